/*
 * Shows the work areas already configured for one robot as rows of cards, each card with a delete
 * button and a button that opens that area's points. onCreate reads the robot id, name and laser
 * flag from the "Message" bundle and creates the service with this activity's handler. It then
 * works out how many cards fit in a row, wires the buttons, and asks for both the area list and
 * the robot's areas. Service results come back only as messages to mHandler, which draws the
 * cards, fills the spinner, or reloads the list after a delete. query clears the rows and the
 * current-row pointer so that each response builds the grid from empty.
 */
package com.yh.infogo.app.cr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.Area;

import java.util.List;

// 机器人区域信息配置
public class CfgRobotAreaActivity extends BackActivity {

    /**
     * Sends requests and reports each outcome only as a message to mHandler, never by return
     * value.
     */
    private CfgRobotAreaService service;
    /**
     * Row that is currently being filled with cards. It is shared by query and getMyLinearLayout,
     * and null means the next card starts a new row.
     */
    private LinearLayout addLine = null;

    // 每行最多显示的个数，区域视图大小
    private int maxNum, bpViewH, bpViewW;
    /**
     * Set to -1 when the bundle has no "robot_id".
     */
    private int robotId;
    private String robotName;
    private boolean isLaser;

    /**
     * Maps service result codes to screen updates. The loading indicator is hidden on robot-area
     * and delete results, which are the requests that showed it; area-list results neither show
     * nor hide it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CfgRobotAreaService.GET_ROBOT_AREAS_SUCCESS:
                    loading.hide();
                    showInfo((JSONArray)msg.obj);
                    break;
                case CfgRobotAreaService.GET_ROBOT_AREAS_FAIL:
                    alert("获取区域失败");
                    loading.hide();
                    break;
                case CfgRobotAreaService.GET_AREAS_SUCCESS:
                    bundleSpinnerTxt((List<Area>) msg.obj);
                    break;
                case CfgRobotAreaService.GET_AREAS_FAIL:
                        alert("获取区域失败");
                    break;
                case CfgRobotAreaService.DEL_ROBOT_AREA_SUCCESS:
                    alert("删除成功");
                    loading.hide();
                    // Reloading after a successful delete is what makes the removed card
                    // disappear, because nothing removes the card view directly.
                    query();
                    break;
                case CfgRobotAreaService.DEL_ROBOT_AREA_FAIL:
                    alert("删除失败");
                    loading.hide();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.robot_area);

        String titleName = "机器人工作区域配置";

        // The caller must supply a "Message" bundle: getBundleExtra gives null without it, and the
        // reads below would then throw.
        Bundle b = getIntent().getBundleExtra("Message");

        this.robotId = b.getInt("robot_id", -1);
        this.robotName = b.getString("robot_name");
        this.isLaser = b.getBoolean("is_laser");

        super.setActionBar(titleName);
        MyApplication app = (MyApplication) getApplication();
        User user = app.getInstance().getUser_2();

        service = new CfgRobotAreaService(user, this.mHandler);

        // Must run before any card is laid out, because showInfo and getMyLinearLayout read the
        // card size and maxNum that it sets.
        setMaxNum();

        this.bundleQuery();
        this.bundleAdd();

        // Fills the work_area spinner (GET_AREAS_SUCCESS).
        this.service.getAreas(CfgRobotAreaService.GET_AREAS_FAIL, CfgRobotAreaService.GET_AREAS_SUCCESS);
        // The robot's areas arrive later as GET_ROBOT_AREAS_SUCCESS or GET_ROBOT_AREAS_FAIL in
        // mHandler.
        this.query();
    }

    /**
     * Opens the add screen, passing the same "Message" bundle keys that the add screen reads.
     */
    private void bundleAdd() {
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("robot_id", robotId);
                b.putString("robot_name", robotName);
                Intent intent = new Intent(CfgRobotAreaActivity.this, CfgRobotAreaAddActivity.class);
                intent.putExtra("Message", b);
                startActivity(intent);
            }
        });
    }

    /**
     * Clears both addLine and every row before the request. Otherwise the response's cards would
     * be appended after the cards already on screen.
     */
    private void query() {
        loading.show();
        if (this.addLine != null) {
            this.addLine.removeAllViews();
            this.addLine = null;
        }

        LinearLayout robots_line = (LinearLayout)findViewById(R.id.areas_line);
        robots_line.removeAllViews();

        this.service.getRobotAreas(this.robotId);
    }
    /**
     * Returns one more name than there are areas, with a placeholder at index 0, so spinner
     * position p stands for areas.get(p - 1). For example, two areas A and B give ["--所有区域--",
     * "A", "B"].
     */
    public String[] getAreaNames(List<Area> areas) {
        String []as = new String[areas.size() + 1];
        as[0] = "--所有区域--";
        int i = 1;
        for(Area m : areas) {
            as[i++] = m.getName();
        }
        return as;
    }

    /**
     * Builds the work_area spinner from the area list delivered by GET_AREAS_SUCCESS.
     */
    private void bundleSpinnerTxt(List<Area> areas) {
        ArrayAdapter<String> adapterArea = new ArrayAdapter<String>(this,
                R.layout.spinner_text, getAreaNames(areas));
        adapterArea.setDropDownViewResource(R.layout.spinner_item);

        Spinner spArea = (Spinner) findViewById(R.id.work_area);
        spArea.setAdapter(adapterArea);
        // 默认显示第一个文本
        spArea.setSelection(0, true);

        spArea.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void bundleQuery() {
        findViewById(R.id.query).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                query();
            }
        });
    }

    /**
     * Example: a screen 1080 px wide and a card 200 px wide give 1080 / (200 + 10) = 5 cards per
     * row. The extra 10 px covers the 5 px left and right margins that showInfo puts on each card.
     */
    private void setMaxNum() {
        DisplayMetrics dm = new DisplayMetrics();

        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int w = dm.widthPixels;

        this.bpViewH = getResources().getDimensionPixelSize(R.dimen.robot_area_cfg_height);
        this.bpViewW = getResources().getDimensionPixelSize(R.dimen.robot_area_cfg_width);
        this.maxNum = w / (this.bpViewW + 10);
        // A card wider than the screen would make the division 0, so at least one card per row is
        // kept.
        if (this.maxNum < 1)
            this.maxNum = 1;
    }

    /**
     * Returns the current row, or first appends a new full-width horizontal row to areas_line when
     * there is no row yet or the current one already holds maxNum cards. With maxNum 3, seven
     * cards end up in rows of 3, 3 and 1.
     */
    private LinearLayout getMyLinearLayout() {
        LinearLayout point_line = (LinearLayout) findViewById(R.id.areas_line);

        if (addLine == null || addLine.getChildCount() >= maxNum) {
            addLine = new LinearLayout(this);
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setMargins(5, 5, 5, 5);
            point_line.addView(addLine, layout);
        }

        return addLine;
    }

    /**
     * Adds one fixed-size card, bpViewW by bpViewH, for each JSON object in order. An empty array
     * adds nothing, so the grid stays empty.
     */
    private void showInfo(JSONArray areas) {
        for(int i = 0; i < areas.size(); i++) {
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(this.bpViewW, this.bpViewH);
            layout.setMargins(5, 5, 5, 5);
            getMyLinearLayout().addView(createOneView(areas.getJSONObject(i)),
                    layout);
        }
    }

    /**
     * Inflates one card and shows its AREA_NAME and MAP_NAME, then binds the delete and point
     * buttons to that card's own values.
     */
    private View createOneView(JSONObject one) {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.robot_area_one, null);

        ((TextView) view.findViewById(R.id.robot_area)).setText(one
                .getString("AREA_NAME"));

        ((TextView) view.findViewById(R.id.robot_map_name)).setText(one
                .getString("MAP_NAME"));

        // getIntValue gives 0 when AREA_ID is absent. These values are final so the click
        // listeners below keep this card's values.
        final int areaid = one.getIntValue("AREA_ID");
        final String mapName = one.getString("MAP_NAME");

        view.findViewById(R.id.del).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loading indicator stays until mHandler receives the delete result.
                        loading.show();
                        service.delRobot(robotId, areaid);
                    }
                });

        // Opens the point screen for this robot, passing this card's map name and the robot's
        // laser flag.
        view.findViewById(R.id.real_point).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("robot_id", robotId);
                b.putString("robot_name", robotName);
                b.putString("map_name", mapName);
                b.putBoolean("is_laser", isLaser);
                Intent intent = new Intent(CfgRobotAreaActivity.this, RobotPointActivity.class);
                intent.putExtra("Message", b);
                startActivity(intent);
            }
        });
        return view;
    }
}
