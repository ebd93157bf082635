/*
 * Collects a new robot's settings and sends them to the server through CfgRobotService, whose
 * replies reach mHandler as messages. onCreate starts an area load; the handler then requests
 * robot types and, once both are present, fills the two spinners with their first entries
 * preselected. Spinner and radio listeners record the choices in fields, and the save button reads
 * the text fields, checks them, builds a Robot and calls addRobot. Success closes the screen,
 * while a failure re-enables the save button for another try.
 */
package com.yh.infogo.app.cr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.Area;
import com.yh.infogo.app.model.NAVIGATION_MODEL;
import com.yh.infogo.app.model.Robot;
import com.yh.infogo.app.model.RobotType;

import java.util.List;

/**
 * 
 * 新增机器人配置
 *
 */
public class CfgRobotAddActivity extends BackActivity {
	private CfgRobotService service;
	
	private View saveButton;
	/**
	 * Stays 0 until the spinners are filled and then holds the first entry's id; a save made
	 * before the lists arrive, or with an empty list, sends 0.
	 */
	private int selectAreaId = 0;
	private int selectTypeId = 0;
	private List<Area> areas;
	private List<RobotType> types;
	
	//多工作区域
	private RadioButton single_area_is;
	private RadioButton single_area_no;
	
	/**
	 * This is the navigation spinner position, 0 for the LASER entry and 1 for MAGNETI, and it is
	 * turned into a model by NAVIGATION_MODEL.code when saving.
	 */
	private int navigationMode;
	
	/**
	 * 初始化界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		
		setContentView(R.layout.robot_cfg_modify_base);
		
		super.setActionBar(getResources().getString(R.string.robotcfg_title_add));
		
		MyApplication app = (MyApplication)this.getApplication();
		User user = MyApplication.getInstance().getUser_2();
		service = new CfgRobotService(user, mHandler);
		
		// Loaded once per screen here, unlike the list screen, which reloads on every resume.
		this.service.getAreas(70004, 70005);
		saveButton = findViewById(R.id.add_mdify);
		navigationMode = 0;
		
		this.bundleSingleArea();
		this.bundleSave();
	}

	//是否多工作区域
	private void bundleSingleArea() {
		/*导航模式*/
		String[] nms = new String[]{NAVIGATION_MODEL.LASER.getMsg(), NAVIGATION_MODEL.MAGNETI.getMsg()};
		ArrayAdapter<String> adapterNm = new ArrayAdapter<String>(this, 
				R.layout.spinner_text, nms); 
		adapterNm.setDropDownViewResource(R.layout.spinner_item);
		Spinner spNm = (Spinner) findViewById(R.id.navigation_model);
		spNm.setAdapter(adapterNm);
		// Preselects the stored position, which is 0 and therefore the LASER entry.
		spNm.setSelection(this.navigationMode, true);    
	    // 添加事件Spinner事件监听    
		spNm.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				navigationMode = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		single_area_is = (RadioButton)findViewById(R.id.single_area_is);
		single_area_no = (RadioButton)findViewById(R.id.single_area_no);
		// Each button clears the other by hand, and the area picker is shown only for single-area
		// robots; selectAreaId is still sent when multi-area is chosen.
		single_area_is.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				single_area_is.setChecked(true);
				single_area_no.setChecked(false);
				findViewById(R.id.area_select).setVisibility(View.VISIBLE);
			}
		});
		single_area_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				single_area_is.setChecked(false);
				single_area_no.setChecked(true);
				findViewById(R.id.area_select).setVisibility(View.GONE);
			}
		});
	}

	//提交新增
	private void bundleSave() {
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every rejection path below turns the button back on. A request that is sent
				// leaves it off until ADD_ROBOT_FAIL re-enables it or ADD_ROBOT_SUCCESS closes the
				// screen.
				saveButton.setEnabled(false); //防止快速点击
				
				String robot_name = ((EditText) findViewById(R.id.robot_name)).getText().toString();
				String robot_ip = ((EditText) findViewById(R.id.robot_ip)).getText().toString();
				String robot_desc = ((EditText) findViewById(R.id.robot_desc)).getText().toString();
				//电压配置
				String voltageWorkMin = ((EditText) findViewById(R.id.voltage_work_min)).getText().toString();
				String voltageChargeOver = ((EditText) findViewById(R.id.voltage_charge_over)).getText().toString();
				String voltageIdleMin = ((EditText) findViewById(R.id.voltage_idle_min)).getText().toString();
				String voltageIdleTimeLen = ((EditText) findViewById(R.id.voltage_idle_timelen)).getText().toString();
				
				// Checks run in this order and stop at the first empty field. Fields are
				// checked for being non-empty, and IP and description may be left empty.
				if(robot_name==null||robot_name.length()<1) {
			       alert("请设置机器人名称！");
			       saveButton.setEnabled(true);
				}else {
					if(voltageWorkMin.length()<1) {
						alert("请设置机器人最低工作电压！");
						saveButton.setEnabled(true);
					}else {
						if(voltageChargeOver.length()<1) {
							alert("请设置机器人充满电电压！");
							saveButton.setEnabled(true);
						}else {
							if(voltageIdleMin.length()<1) {
								alert("请设置休息点去充电电压！");
								saveButton.setEnabled(true);
							}else {
								if(voltageIdleTimeLen.length()<1) {
									alert("请设置休息点检测电压时长！");
									saveButton.setEnabled(true);
								}else {
									Robot robot = new Robot();
									robot.setAreaId(selectAreaId); //默认选中第一个区域
									robot.setTypeId(selectTypeId); //默认选中第一个种类
									robot.setName(robot_name);
									robot.setDesc(robot_desc);
									robot.setIp(robot_ip);
									// The radio state alone decides singleArea; if neither button
									// was ever clicked, whatever the layout checks decides it.
									if(single_area_is.isChecked()) { robot.setSingleArea(true); }
									else { robot.setSingleArea(false); }
									robot.setNavModel(NAVIGATION_MODEL.code(navigationMode));
									// For example, "12.5" parses as a voltage, but the idle time
									// length must be a whole number, so "30.5" or "abc" lands in
									// the catch.
									try {
										robot.setVoltageWorkMin(Float.parseFloat(voltageWorkMin));
										robot.setVoltageChargeOver(Float.parseFloat(voltageChargeOver));
										robot.setVoltageIdleMin(Float.parseFloat(voltageIdleMin));
										robot.setVoltageIdleTimeLen(Integer.parseInt(voltageIdleTimeLen));
									} catch (NumberFormatException e) {
										// Not a number: refused as on the edit screen, nothing is sent.
										alert("设置错误");
										saveButton.setEnabled(true);
										return;
									}
									// The outcome arrives as ADD_ROBOT_SUCCESS or ADD_ROBOT_FAIL
									// on mHandler.
									service.addRobot(robot);
								}
							}
						}
					}
				}
			}
		});
	}
	
    /**
     * Called once, after both lists have arrived, from the GET_ROBOTTYPES_SUCCESS case.
     */
    private void bundleSpinnerTxt() {
		/*显示所有区域*/
		ArrayAdapter<String> adapterArea = new ArrayAdapter<String>(this, 
				R.layout.spinner_text, service.getMyAreaNames(this.areas));
		adapterArea.setDropDownViewResource(R.layout.spinner_item);
		Spinner spArea = (Spinner) findViewById(R.id.map_area);
		spArea.setAdapter(adapterArea);
		spArea.setSelection(0, true);
		// An empty area list is reported. Unlike the query screen there is no "all" entry, so
		// position n maps to areas[n].
		if(areas.isEmpty()) { alert("获取区域失败"); }
		else { selectAreaId = areas.get(0).getId(); }  //默认为第一个
	    // 添加事件Spinner事件监听    
		spArea.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				selectAreaId = areas.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		/*显示所有机器人类型*/
		ArrayAdapter<String> adapterType = new ArrayAdapter<String>(this, 
				R.layout.spinner_text, service.getMyPointTypeNames(this.types));
		adapterType.setDropDownViewResource(R.layout.spinner_item);
		Spinner spType = (Spinner) findViewById(R.id.robot_type);
		spType.setAdapter(adapterType);
		spType.setSelection(0, true);    
		// An empty type list is reported; position n maps directly to types[n].
		if(types.isEmpty()) { alert("获取机器人类型失败"); }
		else { selectTypeId = types.get(0).getId(); }  //默认为第一个
	    // 添加事件Spinner事件监听    
		spType.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				selectTypeId = types.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Runs the same area-then-type chain as the list screen, but stops at filling the spinners
	 * instead of querying. Load failures close the screen.
	 */
	private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
        	int what = msg.what;
        	switch(what) {
        	case CfgRobotService.GET_AREAS_SUCCESS:
	        	areas = (List<Area>)msg.obj;
				service.getRobotTypes();
	        	break;
        	case CfgRobotService.GET_AREAS_FAIL:
        		loading.hide();
	        	alert("获取区域失败");
				finish();
	        	break;
			case CfgRobotService.GET_ROBOTTYPES_SUCCESS:
				loading.hide();
				types = (List<RobotType>) msg.obj;
				bundleSpinnerTxt();
				break;
        	case CfgRobotService.GET_ROBOTTYPES_FAIL:
        		loading.hide();
        		alert("获取机器人类型失败");
				finish();
				break;
			case CfgRobotService.ADD_ROBOT_SUCCESS:
				loading.hide();
				alert("新增机器人成功");
				// Back on the list screen, its onResume reloads and re-queries, so the new robot
				// shows up there.
				finish();
				break;
			case CfgRobotService.ADD_ROBOT_FAIL:
				loading.hide();
				alert("新增机器人失败");
				saveButton.setEnabled(true);
				break;
			default:
				break;
        	}
        };
	};
}
