/*
 * Shows a popup where the user builds a robot mission and submits it. The robot spinner is filled
 * at once from the filtered robot list. The profile and operation spinners are filled later, when
 * CfgMissionService query results arrive through dealMessage. Spinner listeners and the
 * profile/custom toggle write shared fields (robotId, cmfMissionId, operation, isFromProfile),
 * which the create button reads to validate input and build a Mission. Submission, password checks
 * and their results go through the inherited service and handler, and each outcome is reported in
 * dealMessage.
 */
package com.yh.info.app.mainfunbt;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.yh.infogo.app.MapInfo;
import com.yh.infogo.app.User;
import com.yh.infogo.app.cm.CfgMissionService;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.CfgMission;
import com.yh.infogo.app.model.CfgOperation;
import com.yh.infogo.app.model.Mission;
import com.yh.infogo.app.model.MissionStep;
import com.yh.infogo.app.model.RobotRealState;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;

import java.util.ArrayList;
import java.util.List;

public class WorkPlatFunCreateMission extends FunShowWindow {
	
	private View layout;
	private FunCreateMissListener listener;
	/**
	 * True builds the mission from a saved profile, with mission_profile_line shown. False builds
	 * a custom single-step mission that needs a target point code. The isuse_mission_profile click
	 * toggles it.
	 */
	private boolean isFromProfile = true;
	private List<CfgMission> missions;
	private List<CfgOperation> ops;
	private List<RobotRealState> states;
	/**
	 * Id of the profile selected in the mission_profile spinner. It stays 0 until a profile list
	 * arrives and an item is selected, and it is sent as profileId in both modes.
	 */
	private int cmfMissionId;
	/**
	 * 0 stands for the "--不指定--" placeholder entry, which the create handler rejects with a prompt
	 * to pick a robot.
	 */
	private int robotId;
	private PopupWindow mask;
	private String targetPoint;
	/**
	 * Time of the last successful single-function password check. It is 0 until one succeeds, so
	 * the first guarded create always asks for the password.
	 */
	private long lastCheckSingleFunTime = 0;
	private int mapLogicId;
	/**
	 * Operation for the custom step; null while the "--无作业--" placeholder is selected.
	 */
	private CfgOperation operation;
	
	public WorkPlatFunCreateMission(int mapLogicId, User user,Activity activity, List<RobotRealState> states,View v,FunCreateMissListener listener) {
		super(activity,v,user);
		this.mapLogicId = mapLogicId;
		this.listener = listener;
		// Only robots that exist and belong to this user are kept, and this list's order is the
		// robot spinner's order shifted by one.
		this.states = new ArrayList<RobotRealState>();
		for (RobotRealState s : states) {
			if(s.isExist() && user.isMyRobot(s.getId())){
				this.states.add(s);
			}
		}
		
		// show() runs before service is assigned; the create click handler reads service, and a
		// click can only arrive after the constructor has finished.
		show(v);
		service = new FunService(user,mHandler);
	}

	private void show(View v) {
		WindowManager wManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		int width = wManager.getDefaultDisplay().getWidth() - 70;
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.work_platform_fun_createmission, null);
		showWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT) {
			@Override
			public void dismiss() {
				super.dismiss();
			}
		};
		showWindow.setFocusable(true);
		// The back button and a successful create dismiss this mask rather than showWindow
		// directly.
		mask = addMask(showWindow,v);
		layout.findViewById(R.id.mission_customize_line).setVisibility(View.GONE);
		layout.findViewById(R.id.mission_profile_line).setVisibility(View.VISIBLE);
		
		// Swaps the visible input line, the check icon and isFromProfile together, so the shown
		// mode always matches the mode the create handler uses.
		layout.findViewById(R.id.isuse_mission_profile).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(layout.findViewById(R.id.mission_customize_line).getVisibility() == View.GONE){
					layout.findViewById(R.id.mission_customize_line).setVisibility(View.VISIBLE);
					layout.findViewById(R.id.mission_profile_line).setVisibility(View.GONE);
					((ImageView)layout.findViewById(R.id.line_a_light_showimg)).setImageResource(R.drawable.login_check_normal);
					isFromProfile = false;
				}else{
					layout.findViewById(R.id.mission_customize_line).setVisibility(View.GONE);
					layout.findViewById(R.id.mission_profile_line).setVisibility(View.VISIBLE);
					((ImageView)layout.findViewById(R.id.line_a_light_showimg)).setImageResource(R.drawable.login_check_select);
					isFromProfile = true;
				}
			}
		});

		showRobots();
		
		//任务下发
		createMissionBundle();
		
		// Both requests report back through mHandler; QUERY_MISSION_SUCCESS and GET_OPERAS_SUCCESS
		// in dealMessage then fill the profile and operation spinners.
		CfgMissionService missService = new CfgMissionService(user,mHandler);
		missService.query(MapInfo.getInstance().getBussAreaId(),"");
		missService.getOperaions();
		layout.findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mask.dismiss();
			}
		});
		
		showWindow.setBackgroundDrawable(getDrawable());
		showWindow.update();
		showWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	private void createMissionBundle(){
		layout.findViewById(R.id.create).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!user.canOperFun("FUN_MISS_CREATE")){
					alert("您没有下发任务权限！");
					return ;
				}
				//验证单独功能授权密码
				if(user.operFunNeedPwd("FUN_MISS_CREATE")
						&& (System.currentTimeMillis() - lastCheckSingleFunTime) > 1000 * 60 * 2000){
					new PublicAlert(ctx, "请输入密码", "", "取消", "确定",anchorView, new PublicAlertListener() {
						@Override public void showBefore(){}
						@Override public void cancel() {}
						@Override
						public void ok() {}
						@Override
						public void dismiss() {}
						@Override
						public void ok(String input) {
							service.checkSinglePwd("FUN_MISS_CREATE",input);
						}});
					// Nothing is submitted here; a correct password only records the time in
					// dealMessage, and the user must press create again.
					return ;
				}
				
				String pri = ((EditText)layout.findViewById(R.id.priority)).getText().toString();
				String point_code = ((EditText)layout.findViewById(R.id.point_code)).getText().toString();
				
				// Checks run in a fixed order: point code (custom mode only), then robot, then a
				// non-empty priority. Only the first failure is reported.
				if(!isFromProfile && (point_code == null || point_code.length() < 1)){
					alert("请设置目标节点");
					return ;
				}else if(robotId <= 0){
					alert("请选择机器人");
					return ;
				}else if(pri == null || pri.length() < 1){
					alert("请设置任务优先级");
					return ;
				}
				int priority = 0;
				try {
					priority = Integer.parseInt(pri);
					// Example: "12" parses but fails the 0–9 range; "a" throws
					// NumberFormatException, which the catch reports as an unset priority.
					if(priority < 0 || priority > 9){
						alert("请设置优先级在0到9间");
						return ;
					}
				} catch (Exception e) {
					alert("请设置任务优先级");
					return ;
				}
				Mission m = new Mission();
				m.setProfile(isFromProfile);
				m.setPriority(priority);
				m.setAreaId(MapInfo.getInstance().getBussAreaId());
				m.setRobotId(robotId);
				// The profile id is set even in custom mode, where it is whatever the profile
				// spinner last selected, or 0.
				m.setProfileId(cmfMissionId);
				// A custom mission is a single step with seq 1, the selected operation (possibly
				// null) and the typed point code.
				if(!isFromProfile){//自定义
					MissionStep ms = new MissionStep();
					ms.setSeq(1);
					ms.setOpera(operation);
					ms.setBussPointCode(((EditText)layout.findViewById(R.id.point_code)).getText().toString());
					List<MissionStep> steps = new ArrayList<MissionStep>();
					steps.add(ms);
					m.setSteps(steps);
				}
				// The outcome comes back as MISS_CREATE_SUCCESS or MISS_CREATE_FAIL in
				// dealMessage.
				service.createMission(m);
			}
		});
	}
	
	private void showOperation(){
		String[] info = null;
		if(ops != null && !ops.isEmpty()){
			// Slot 0 holds the placeholder, so the array is one longer than ops; with 3 operations
			// it has 4 entries.
			info = new String[ops.size() + 1];
			info[0] = "--无作业--";
			for (int i = 0; i < ops.size(); i++) {
				info[i+1] = ops.get(i).getName();
			}
		}else{
			info = new String[]{"--无作业--"};
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.spinner_text, info);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		Spinner rs = (Spinner) layout.findViewById(R.id.operation);
		rs.setAdapter(adapter);
		rs.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				if(position == 0){
					operation = null ;
				}else{
					// Shifts back by one for the placeholder: position 2 selects ops.get(1).
					operation = ops.get(position-1);
				}
			}
			@Override public void onNothingSelected(AdapterView<?> parent) {}
		});
		rs.setSelection(0, true); // 默认选中首项
	}
	
	private void showRobots(){
		String[] rotots = null;
		if(states != null && !states.isEmpty()){
			// Same placeholder layout as the operation spinner: 2 robots give a 3-entry array.
			rotots = new String[states.size() + 1];
			rotots[0] = "--不指定--";
			for (int i = 0; i < states.size(); i++) {
				rotots[i+1] = states.get(i).getName();
			}
		}else{
			rotots = new String[]{"--不指定--"};
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.spinner_text, rotots);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		Spinner rs = (Spinner) layout.findViewById(R.id.robot_select);
		rs.setAdapter(adapter);
		rs.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				if(position == 0){
					robotId = 0 ;
				}else{
					// Position 1 maps to states.get(0), so any real robot yields its own id, and
					// only the placeholder yields 0.
					robotId = states.get(position-1).getId();
				}
			}
			@Override public void onNothingSelected(AdapterView<?> parent) {}
		});
		rs.setSelection(0, true); // 默认选中首项
	}

	private void showMissionProlfe(){
		// With no profiles the spinner is left unfilled and cmfMissionId stays at its previous
		// value (0 initially).
		if(missions == null || missions.isEmpty()){
			return ;
		}
		String[] info = null;
		info = new String[missions.size()];
		for (int i = 0; i < missions.size(); i++) {
			info[i] = missions.get(i).getName();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.spinner_text, info);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		Spinner rs = (Spinner) layout.findViewById(R.id.mission_profile);
		rs.setAdapter(adapter);
		rs.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// This spinner has no placeholder, so positions map straight to missions indexes.
				cmfMissionId = missions.get(position).getId();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		rs.setSelection(0, true); // 默认选中首项
	}

	@Override
	protected void dealMessage(Message m) {
		switch (m.what) {
		case FunService.MISS_CREATE_FAIL://任务下发失败
			alert("任务下发失败");
			break;
		case FunService.MISS_CREATE_SUCCESS://任务下发成功
			// Only success closes the popup; on failure it stays open so the user can retry.
			mask.dismiss();
			alert("任务下发成功");
			break;
		case FunService.CHECK_SINGLE_PWD_FAIL://密码验证失败
			alert("权限密码验证失败！");
			break;
		case FunService.CHECK_SINGLE_PWD_SUCCESS://密码验证成功
			alert("权限密码验证成功！");
			// Starts the window in which the create handler skips the password prompt.
			lastCheckSingleFunTime = System.currentTimeMillis();
			break;
		case CfgMissionService.QUERY_MISSION_SUCCESS://任务配置列表
			// Unchecked cast: the message payload is expected to be a List<CfgMission>.
			missions = (List<CfgMission>)m.obj;
			showMissionProlfe();
			break;
		case CfgMissionService.GET_OPERAS_SUCCESS://作业列表
			ops = (List<CfgOperation>)m.obj;
			showOperation();
			break;
		}
	}
}
