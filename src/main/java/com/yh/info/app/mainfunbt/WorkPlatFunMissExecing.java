/*
 * Shows a popup listing the missions fetched by getMissionExectingByMapid for one map, with a
 * cancel button on each row. The constructor sends the fetch, then inflates and shows the window.
 * The MISSION_EXECTING_SUCCESS reply in dealMessage hands the JSON array to showInfo, which adds
 * one row view per object. A confirmed cancel sends that row's robot and mission ids through the
 * same service. A successful cancel closes the popup.
 */
package com.yh.info.app.mainfunbt;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;

public class WorkPlatFunMissExecing extends FunShowWindow {
	
	private View layout;
	private PopupWindow mask;
	private FunMissExecingListener listener;
	private int logMapId;
	/**
	 * This class's own FunService instance, serving both the list fetch and the cancel requests.
	 */
	private FunService service;
	/**
	 * Kept here so createOneMissView can check the user's permission on each row.
	 */
	private User user;
	
	public WorkPlatFunMissExecing(User user,Activity activity,View v,int mapLogicId,FunMissExecingListener listener) {
		super(activity,v,user);
		this.logMapId = mapLogicId;
		this.listener = listener;
		this.user = user;
		
		service = new FunService(user,mHandler);
		// Fetched before show(); showInfo needs layout from show(), so the reply must be handled
		// after show() has run.
		service.getMissionExectingByMapid(mapLogicId);
		show(v);
	}

	private void show(View v) {
		WindowManager wManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		int width = wManager.getDefaultDisplay().getWidth() - 70;
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.work_platform_fun_missexecing, null);
		showWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT) {
			@Override
			public void dismiss() {
				super.dismiss();
			}
		};
		mask = addMask(showWindow,v);
		
		layout.findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mask.dismiss();
			}
		});
		
		showWindow.setBackgroundDrawable(getDrawable());
		showWindow.update();
		showWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		Log.i("LOGIN",  "执行中任务显示");
	}
	
	private void showInfo(JSONArray info){
		LinearLayout line = (LinearLayout) layout.findViewById(R.id.missions_line);
		// Removing old rows first means a repeated result replaces the list instead of appending
		// to it.
		line.removeAllViews();
		// The array is read without a null check; an empty array shows the mission_no marker.
		if(info.isEmpty()){
			layout.findViewById(R.id.mission_no).setVisibility(View.VISIBLE);
		}else{
			for (int i = 0; i < info.size(); i++) {
				line.addView(createOneMissView(info.getJSONObject(i)));
			}
		}
	}
	
	private View createOneMissView(final JSONObject mission){
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.work_platform_fun_missone, null);

		// The label is MISSION_APP_NAME, or UUID when the name is null or empty.
		if(mission.getString("MISSION_APP_NAME") != null && mission.getString("MISSION_APP_NAME").length() > 0){
			((TextView)v.findViewById(R.id.mission_id)).setText(mission.getString("MISSION_APP_NAME"));
		}else{
			((TextView)v.findViewById(R.id.mission_id)).setText(mission.getString("UUID"));
		}
		((TextView)v.findViewById(R.id.mission_priority)).setText(""+mission.getIntValue("PRIORITY"));
		((TextView)v.findViewById(R.id.mission_create_time)).setText(mission.getString("ISSUE_TIME"));
		((TextView)v.findViewById(R.id.mission_steps)).setText(mission.getString("STEPS"));
		((TextView)v.findViewById(R.id.mission_robot)).setText(mission.getString("ROBOT_NAME"));
		((TextView)v.findViewById(R.id.mission_curr_step)).setText(mission.getString("CURR_STEP"));
		((TextView)v.findViewById(R.id.mission_curr_step_btime)).setText(mission.getString("CURR_STEP_ISSUETIME"));
		
		// This screen gates the cancel button on FUN_MISS_CREATE and hides it when that permission
		// is missing.
		if(!user.canOperFun("FUN_MISS_CREATE")){
			v.findViewById(R.id.mission_cancel).setVisibility(View.GONE);
		}
		v.findViewById(R.id.mission_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//确认取消
				new PublicAlert(ctx, "确认取消任务？", "取消", "确定",anchorView, new PublicAlertListener() {
					@Override public void showBefore(){}
					@Override public void cancel() {}
					@Override public void dismiss() {}
					@Override
					public void ok() {
						// Missing ROBOT_ID or ID keys become 0, since fastjson's getIntValue
						// returns 0 for absent keys.
						service.cancelMission(mission.getIntValue("ROBOT_ID"),mission.getIntValue("ID"));
					}
					@Override
					public void ok(String input) {}});
				
			}
		});
		
		return v;
	}

	@Override
	protected void dealMessage(Message m) {
		switch (m.what) {
		case FunService.MISSION_CANCEL_FAIL://任务取消失败
			alert("任务取消失败");
			break;
		case FunService.MISSION_CANCEL_SUCCESS://任务取消成功
			alert("任务取消成功");
			// The popup closes after a successful cancel; the list is not fetched again.
			mask.dismiss();
			break;
		case FunService.MISSION_EXECTING_FAIL://获取任务失败
			alert("获取任务失败");
			break;
		case FunService.MISSION_EXECTING_SUCCESS://获取任务返回
			// The payload is expected to be the fastjson array of running missions.
			JSONArray info = (JSONArray)m.obj;
			showInfo(info);
			break;
		}
	}
}
