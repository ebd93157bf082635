/*
 * A form that links one more work area to a robot, together with the map code for that area.
 * onCreate reads the robot id and name, shows the name and requests the area list. When the list
 * arrives the handler stores it and builds the spinner, whose listener records the chosen position
 * in addAreaId. The add button checks the selection and the map code, then calls addRobot. On
 * success the screen closes, and on failure it stays open so the user can retry.
 */
package com.yh.infogo.app.cr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.Area;

import java.util.List;

// 增加机器人工作区域页面
public class CfgRobotAreaAddActivity extends BackActivity {

    private CfgRobotAreaService service;
    /**
     * Stays null until GET_AREAS_SUCCESS arrives.
     */
    private List<Area> areas;
    /**
     * Spinner position, not an area id. Position 0 is the placeholder, meaning no area has been
     * chosen.
     */
    private int addAreaId;

    private int robotId;
    private String robotName;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CfgRobotAreaService.GET_AREAS_SUCCESS:
                    areas = (List<Area>) msg.obj;
                    bundleSpinnerTxt();
                    break;
                case CfgRobotAreaService.GET_AREAS_FAIL:
                        alert("获取区域失败");
                    break;
                case CfgRobotAreaService.ADD_ROBOT_AREA_SUCCESS:
                    alert("增加机器人工作区域成功");
                    // Closes the form after a successful add, returning to the screen that opened
                    // it.
                    finish();
                    break;
                case CfgRobotAreaService.ADD_ROBOT_AREA_FAIL:
                    alert("增加机器人工作区域失败");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.robot_area_add);

        String titleName = "增加机器人工作区域";

        Bundle b = getIntent().getBundleExtra("Message");

        this.robotId = b.getInt("robot_id", -1);
        this.robotName = b.getString("robot_name");

        super.setActionBar(titleName);
        MyApplication app = (MyApplication) getApplication();
        User user = app.getInstance().getUser_2();

        service = new CfgRobotAreaService(user, this.mHandler);

        // Starting at 0 makes the add button refuse to submit until a real area is picked.
        this.addAreaId = 0;

        this.bundleAdd();

        TextView txt = (TextView)findViewById(R.id.robot_name);
        txt.setText(this.robotName);

        this.service.getAreas(CfgRobotAreaService.GET_AREAS_FAIL, CfgRobotAreaService.GET_AREAS_SUCCESS);
    }

    private void bundleAdd() {
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the list arrives the spinner has no listener, so addAreaId stays 0 and
                // the still-null areas is never read.
                if(addAreaId == 0) {
                    alert("请选择区域");
                    return ;
                }
                // Shifts past the placeholder: position 2 maps to areas.get(1), the second area.
                final int areaid = areas.get(addAreaId -1).getId();

                EditText et = (EditText)findViewById(R.id.robot_map_name);

                String mapName = et.getText().toString();

                // Only an empty field is rejected; text made only of spaces passes.
                if (mapName.length() < 1) {
                    alert("请填写机器人该工作区域对应的地图编码");
                    return ;
                }

                service.addRobot(robotId, areaid, mapName);
            }
        });
    }
    /**
     * Index 0 holds the placeholder, so spinner positions are one ahead of list indexes.
     */
    public String[] getAreaNames() {
        String []as = new String[areas.size() + 1];
        as[0] = "--请选择区域--";
        int i = 1;
        for(Area m : areas) {
            as[i++] = m.getName();
        }
        return as;
    }

    private void bundleSpinnerTxt() {
        ArrayAdapter<String> adapterArea = new ArrayAdapter<String>(this,
                R.layout.spinner_text, getAreaNames());
        adapterArea.setDropDownViewResource(R.layout.spinner_item);

        Spinner spArea = (Spinner) findViewById(R.id.work_area);
        spArea.setAdapter(adapterArea);
        // 默认显示第一个文本
        spArea.setSelection(0, true);

        spArea.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Stores the position that the add button later converts back to an area.
                addAreaId = position;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
