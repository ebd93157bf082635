/*
 * Shows the robot configuration list as a grid of cards and lets the user filter, open, delete or
 * add robots. Every server call goes through CfgRobotService, which reports back by posting
 * messages to mHandler. Each resume runs a fixed chain: load areas, then robot types, then fill
 * the filter spinners and run a query whose result is drawn as cards. The areas and types lists
 * are kept in fields because both the spinners and each card look names up in them. Cards are
 * packed into horizontal rows of at most maxNum, and the current row is tracked in addLine.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.Area;
import com.yh.infogo.app.model.NAVIGATION_MODEL;
import com.yh.infogo.app.model.Robot;
import com.yh.infogo.app.model.RobotType;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;

import java.util.List;

/**
 * 
 * 机器人配置查询 
 *
 */
public class CfgRobotActivity extends BackActivity {
	/**
	 * Created in onCreate with the current user and mHandler; all results arrive as handler
	 * messages, not as return values.
	 */
	private CfgRobotService service;
	
	/**
	 * A value of -1 means no filter and is set when position 0 of the matching spinner is chosen;
	 * the value is passed unchanged to service.query.
	 */
	private int selectAreaId = -1;
	private int selectTypeId = -1;
	private List<Area> areas;
	private List<RobotType> types;
	/**
	 * Robots grouped by area from the latest query; replaced on every QUERY_SUCCESS and walked by
	 * showRobots.
	 */
	private List<Area> areaRobots; 
	
	/**
	 * Cards per row, computed once in setMaxNum; bpViewH and bpViewW are the fixed card size in
	 * pixels.
	 */
	private int maxNum;
	private int bpViewH;
	private int bpViewW;
	
	/**
	 * 初始化界面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		
		setContentView(R.layout.robot_cfg);

		String titleName = getResources().getString(R.string.robotcfg_title);
		super.setActionBar(titleName);
		
		MyApplication app = (MyApplication)this.getApplication();
		User user = MyApplication.getInstance().getUser_2();
		service = new CfgRobotService(user, mHandler);
		
		//设置最大列数
		setMaxNum();
				
		this.bundleQuery();
		this.bundleAdd();
	}

	private void bundleAdd() {
		findViewById(R.id.add).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CfgRobotActivity.this, CfgRobotAddActivity.class);
				startActivity(intent);
			}
		});
	}
	
	//显示添加或修改界面
	private void addOrModify(int robotid) {
		// The robot id travels in a Bundle stored under the "Message" extra, which is the same
		// wrapping used for the point and area screens below.
		Bundle bundle = new Bundle();
		bundle.putInt("robot_id", robotid);
		Intent intent = new Intent(CfgRobotActivity.this, CfgRobotAddModActivity.class);
		intent.putExtra("Message", bundle);
		startActivity(intent);
	}
	
	//查询机器人
	private void query() {
		loading.show();
		
		// The outer container is emptied below, so the old row is dropped here too; otherwise
		// getMyLinearLayout would keep adding cards to a row that is no longer on screen.
		if(addLine!=null){
			addLine.removeAllViews();
			addLine = null;
		}
		
		LinearLayout point_line = (LinearLayout)findViewById(R.id.robots_line);
		point_line.removeAllViews();
		
		EditText key_work = (EditText) findViewById(R.id.keywork);
		// Uses whatever the spinners last set, for example area -1 and type 4 to list type 4
		// robots in all areas, plus the keyword text.
		service.query(selectAreaId, selectTypeId, key_work.getText().toString());
	}
	
	//查询按钮捆绑事件
	private void bundleQuery() {
		findViewById(R.id.query).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				query();
			}
		});
	}
	
	/**
	 * Needs areas and types to be loaded already, so it is only called from the handler once both
	 * have arrived. Each listener treats position 0 as no filter and shifts the others by one; for
	 * example, position 3 selects areas.get(2).
	 */
	private void bundleSpinnerTxt() {
		/*显示所有区域*/
		ArrayAdapter<String> adapterArea = new ArrayAdapter<String>(this, 
				R.layout.spinner_text, service.getAreaNames(this.areas));
		adapterArea.setDropDownViewResource(R.layout.spinner_item);
		Spinner spArea = (Spinner) findViewById(R.id.robot_area);
		spArea.setAdapter(adapterArea);
		spArea.setSelection(0, true);
		//默认状态全部
	    // 添加事件Spinner事件监听    
		spArea.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				if(position==0) {
					selectAreaId = -1;
				}else {
					selectAreaId = areas.get(position-1).getId();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		/*显示所有机器人类型*/
		ArrayAdapter<String> adapterType = new ArrayAdapter<String>(this, 
				R.layout.spinner_text, service.getPointTypeNames(this.types));
		adapterType.setDropDownViewResource(R.layout.spinner_item);
		Spinner spType = (Spinner) findViewById(R.id.robot_type);
		spType.setAdapter(adapterType);
		spType.setSelection(0, true);    
	    // 添加事件Spinner事件监听    
		spType.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				if(position==0) {
					selectTypeId = -1;
				}else {
					selectTypeId = types.get(position-1).getId();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	/**
	 * 拼装机器人 *
	 */
	private void showRobots() {
		// Robots whose area is not in the loaded areas list get a null from createOneView and are
		// skipped without taking a slot in a row.
		for(Area area : areaRobots) {
			for(Robot robot : area.getRobots()) {
				View one = createOneView(robot);
				if(one==null) {
					continue;
				}
				// Each card is bpViewW wide plus 5 px margins on both sides, so it takes
				// bpViewW+10 across, which is the same divisor setMaxNum uses.
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(bpViewW, bpViewH);
				layout.setMargins(5, 5, 5, 5);
				getMyLinearLayout().addView(one, layout);
			}
		}
	}
	
	private LinearLayout addLine = null;
	
	private LinearLayout getMyLinearLayout() {
        LinearLayout point_line = (LinearLayout)findViewById(R.id.robots_line);
        // A new row is started when there is none yet or the current one is full; with maxNum 3,
        // cards one to three share a row and the fourth opens a second one.
        if(addLine==null||addLine.getChildCount()>=maxNum) {
        	addLine = new LinearLayout(this);
    		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    		layout.setMargins(5, 5, 5, 5);
    		point_line.addView(addLine, layout);
		}
        return addLine;
	}
	
	/**创建机器人视图
	 * @param robot
	 * @return
	 */
	private View createOneView(final Robot robot) {
		View card = null;
		
		// The area is looked up in the list from getAreas, not in areaRobots, and a missing area
		// yields no card at all.
		Area area = service.findAreaById(areas, robot.getAreaId());
		if(area!=null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			card = inflater.inflate(R.layout.robot_cfg_one, null);
			card.setTag(robot);
			if(robot.isSingleArea()) {
				((TextView)card.findViewById(R.id.robot_area)).setText(area.getName());
			}else {
				((TextView)card.findViewById(R.id.robot_area)).setText("多工作区域");
			}
			
			((TextView)card.findViewById(R.id.robot_name)).setText(robot.getName());
			((TextView)card.findViewById(R.id.robot_state)).setText(robot.isOffline()?"离线":"在线");
			// The type name is written only when the id matches a loaded type; otherwise the label
			// keeps its layout text.
			if(service.getRobotTypeById(types, robot.getTypeId())!=null) {
				((TextView)card.findViewById(R.id.robot_type)).setText(service.getRobotTypeById(types, robot.getTypeId()).getName());
			}
			
			((TextView)card.findViewById(R.id.robot_ip)).setText(robot.getIp());
			((TextView)card.findViewById(R.id.robot_desc)).setText(robot.getDesc());
			((TextView)card.findViewById(R.id.navigation_model)).setText(robot.getNavModel().getMsg());
			((TextView)card.findViewById(R.id.voltage_work_min)).setText(""+robot.getVoltageWorkMin());
			((TextView)card.findViewById(R.id.voltage_charge_over)).setText(""+robot.getVoltageChargeOver());
			((TextView)card.findViewById(R.id.voltage_idle_min)).setText(""+robot.getVoltageIdleMin());
			((TextView)card.findViewById(R.id.voltage_idle_timelen)).setText(""+robot.getVoltageIdleTimeLen());
			
			//删除按钮 捆绑事件
			((TextView)card.findViewById(R.id.del)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new PublicAlert(CfgRobotActivity.this, 
							getResources().getString(R.string.alert_del),
							getResources().getString(R.string.cancel), 
							getResources().getString(R.string.ok), 
							v, new PublicAlertListener() {
						@Override
						public void showBefore() {}
						@Override
						public void cancel() {}
						@Override
						public void ok() {
							// Runs only after the user confirms; the outcome comes back as
							// DEL_ROBOT_SUCCESS, which re-queries, or DEL_ROBOT_FAIL.
							loading.show();
							service.delRobot(robot);
						}
						@Override
						public void dismiss() {}
						@Override
						public void ok(String txt) {}
					});
				}
			});
			
			//捆绑显示界面
			card.findViewById(R.id.line_info).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addOrModify(robot.getId());
				}
			});

			card.findViewById(R.id.real_point).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("robot_id", robot.getId());
					bundle.putString("robot_name", robot.getName());
					// The flag is decided by comparing navigation model codes with LASER, so any
					// other model is sent as false.
					if(robot.getNavModel().getCode()==NAVIGATION_MODEL.LASER.getCode()) {
						bundle.putBoolean("is_laser", true);  //是否是激光导航
					}else {
						bundle.putBoolean("is_laser", false);  //是否是激光导航
					}

					Intent intent = null;
					// A single-area robot goes straight to its point screen, while a multi-area
					// robot first goes to the area screen.
					if(robot.isSingleArea()) {  //单区域
						intent = new Intent(CfgRobotActivity.this, RobotPointActivity.class);
					}else {  //多区域
						intent = new Intent(CfgRobotActivity.this, CfgRobotAreaActivity.class);
					}
					
					intent.putExtra("Message", bundle);
					startActivity(intent);
				}
			});
		}
		return card;
	}
	
	//计算界面能显示的最大个数
	private void setMaxNum() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;  //界面宽度
	
		bpViewH = getResources().getDimensionPixelSize(R.dimen.robot_cfg_height);
		bpViewW = getResources().getDimensionPixelSize(R.dimen.robot_cfg_width);
				
		// For example, a width of 1080 px and bpViewW of 340 give 1080/350 = 3 cards per row; a
		// screen narrower than one card still gets 1.
		maxNum = width/(bpViewW+10);
		
		if(maxNum<1) {
			maxNum = 1;
		}
	}
	
	@Override
	protected void onResume() {
		// Reloading on every resume means that returning from the add or edit screens re-runs the
		// whole chain and ends in a fresh query.
		service.getAreas(70004, 70005);
		super.onResume();
	}

	/**
	 * Handles the load chain in order: GET_AREAS_SUCCESS requests types, and
	 * GET_ROBOTTYPES_SUCCESS fills the spinners and queries. A failed area or type load closes the
	 * screen, while a failed query or delete only shows an alert.
	 */
	private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
        	int what = msg.what;
        	switch(what) {
			case CfgRobotService.GET_AREAS_SUCCESS:
	        	areas = (List<Area>)msg.obj;
				service.getRobotTypes();
				break;
			case CfgRobotService.GET_ROBOTTYPES_SUCCESS:
				loading.hide();
				types = (List<RobotType>) msg.obj;
				bundleSpinnerTxt();
				query();
				break;
        	case CfgRobotService.GET_ROBOTTYPES_FAIL:
        		loading.hide();
        		alert("获取机器人类型失败");
        		finish();
				break;
        	case CfgRobotService.GET_AREAS_FAIL:
        		loading.hide();
        		alert("获取区域失败");
				finish();
        		break;
        	case CfgRobotService.QUERY_FAIL:
        		loading.hide();
        		alert("机器人查询失败！");
        		break;
			case CfgRobotService.QUERY_SUCCESS:
				loading.hide();
				// The cards were already removed in query(), so the old result is discarded before
				// the new one is drawn.
				if(areaRobots!=null) {
					areaRobots.clear();
					areaRobots = null;
				}
				areaRobots = (List<Area>)msg.obj;
				showRobots();
				break;
			case CfgRobotService.DEL_ROBOT_FAIL:
				loading.hide();
				alert("机器人删除失败！");
				break;
			case CfgRobotService.DEL_ROBOT_SUCCESS:
				loading.hide();
				alert("机器人删除成功！");
				query();
				break;
			default:
				break;
        	}
        };
	};
}
