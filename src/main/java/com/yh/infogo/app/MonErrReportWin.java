/*
 * Popup that lists monitoring alarm reports and lets the user close each one. The constructor asks
 * WorkPlatformService for the reports right away. The service answers through mHandler, and
 * dealMessage turns each result code into either an alert or the popup built by showInfo. Each
 * row's close button sends its report ID to dealMonErrReport; a successful close shows an alert
 * and dismisses the mask window.
 */
package com.yh.infogo.app;

import android.app.Activity;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.info.app.mainfunbt.FunShowWindow;
import com.yh.infogo.app.demo.R;

/**
 * 监控和告警信息
 *
 */


public class MonErrReportWin extends FunShowWindow{
	private LinearLayout eventListLine;//告警事件列表
	private View layout;
	private PopupWindow mask;
	private WorkPlatformService service;
	private User user;
	public MonErrReportWin(Activity context, View anchorView,User user) {
		super(context, anchorView, user);
		//创建WorkPlatformService服务管理，获得告警信息
		service=new WorkPlatformService(user,mHandler);
		service.getMonErrReports();
	}
	
	private void showInfo(JSONArray rps){
		// Builds the popup from the JSON array, one inflated row per report, filled from its
		// ROBOT_NAME, CREATE_TIME, EVENT_NAME and EVENT_KEY fields.
		WindowManager wm=(WindowManager)ctx.getSystemService(ctx.WINDOW_SERVICE);
		int width=wm.getDefaultDisplay().getWidth()-70;		
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
		layout=inflater.inflate(R.layout.mon_err_reports_win,null);
		eventListLine=(LinearLayout)layout.findViewById(R.id.err_event_list);			
		eventListLine.removeAllViews();	   	
		// An empty array shows the no-alarm marker instead of rows.
		if(rps.isEmpty()){
			layout.findViewById(R.id.err_no_flag).setVisibility(LinearLayout.VISIBLE);
		}else{
			layout.findViewById(R.id.err_no_flag).setVisibility(LinearLayout.GONE);
			for(int i=0;i<rps.size();i++){
				JSONObject one=rps.getJSONObject(i);	    	
		    	View v=inflater.inflate(R.layout.mon_err_report_one, null);
		    	((TextView)v.findViewById(R.id.err_robot_name)).setText(one.getString("ROBOT_NAME"));
		    	((TextView)v.findViewById(R.id.err_create_time)).setText(one.getString("CREATE_TIME"));
		    	((TextView)v.findViewById(R.id.err_event_name)).setText(one.getString("EVENT_NAME"));
		    	((TextView)v.findViewById(R.id.err_event_key)).setText(one.getString("EVENT_KEY"));
		    	// The report ID is stored as the button's tag so the click listener can read back
		    	// which report to close.
		    	v.findViewById(R.id.err_deal).setTag(one.getIntValue("ID"));
		    	v.findViewById(R.id.err_deal).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int rid=(Integer)v.getTag();
						service.dealMonErrReport(rid);
					}
				});	    					
		    	LinearLayout.LayoutParams layp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				eventListLine.addView(v,layp);				    	 
			}
		}		
    	showWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT) {
			@Override
			public void dismiss() {
				super.dismiss();
			}
		};
		showWindow.setFocusable(true);
		// The mask returned by addMask is what both the cancel button and a successful close
		// dismiss.
		mask=addMask(showWindow,anchorView);
		layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mask.dismiss();
			}
		});		
		showWindow.setBackgroundDrawable(getDrawable());
		showWindow.update();
		showWindow.showAtLocation(anchorView,Gravity.CENTER,0,0);	    	
	}
	
	protected void dealMessage(Message msg) {
		// Result codes not listed here are ignored.
		switch (msg.what) {
		case WorkPlatformService.MONERRRPT_GET_FAIL://获取告警信息失败
			alert("获取告警信息失败");
			break;
		case WorkPlatformService.MONERRRPT_GET_SUCCESS://获取告警信息成功
			showInfo((JSONArray) msg.obj);
			break;
		case WorkPlatformService.MONERRRPT_DEAL_FAIL://告警信息关闭失败
			alert("告警信息关闭失败");
			break;
		case WorkPlatformService.MONERRRPT_DEAL_SUCCESS://告警信息关闭成功
			alert("告警信息关闭成功");
			mask.dismiss();
			break;		
		}		
	}

}
