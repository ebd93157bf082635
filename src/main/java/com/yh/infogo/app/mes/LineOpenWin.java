/*
 * Shows a popup for opening one production line. The constructor requests the line's status, and
 * when dealMessage gets the success reply, setInfo builds a window that lists each robot with a
 * checkbox and its status text. Pressing ok collects the checked robots' IDs and sends them with
 * proLineId to setLineStatus. Cancel closes the window by dismissing the mask, and so does a
 * success reply to that request; other failures only raise an alert.
 */
package com.yh.infogo.app.mes;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.info.app.mainfunbt.FunShowWindow;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;

public class LineOpenWin extends FunShowWindow {
	private User user;
	private PopupWindow mask;
	private LinePlatformService service;
	private int proLineId;
	private View layout;

	public LineOpenWin(Activity activity, View anchorView, User user, int proLineId){
		super(activity, anchorView, user); 
		service = new LinePlatformService(mHandler, user);  
		
		// Kept for the ok handler, which sends it with the chosen robots.
		this.proLineId = proLineId;
		service.getLineStatusInfo(proLineId);
	}
	
	private void setInfo(JSONObject data){
	    //获得屏幕的宽度
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
	    int width = wm.getDefaultDisplay().getWidth()-70; 

	    LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A new layout is inflated on every call, and the ok handler reads its checkboxes through
	    // this field, so it always sees the latest window.
	    layout = inflater.inflate(R.layout.line_open_win, null);
	     
	    ((TextView)layout.findViewById(R.id.line_name)).setText(data.getString("PROLINE_NAME"));
	    LinearLayout robot_lines = (LinearLayout)layout.findViewById(R.id.robot_lines);
	    robot_lines.removeAllViews();
	    for (int i=0; i<data.getJSONArray("ROBOTS").size(); i++){
	    	JSONObject one = data.getJSONArray("ROBOTS").getJSONObject(i);
	        View v = inflater.inflate(R.layout.line_status_robot, null);
	        CheckBox robot_name = (CheckBox)v.findViewById(R.id.robot_name);
	        // The robot ID is kept as the checkbox tag; the ok handler collects these tags, not
	        // the names.
	        robot_name.setTag(one.getIntValue("ID"));
	        robot_name.setText(one.getString("NAME"));
	        ((TextView)v.findViewById(R.id.robot_status)).setText(one.getString("LINE_STATUS_DESC"));
	        // The per-robot operation control is hidden, so selection happens only through the
	        // checkboxes.
	        v.findViewById(R.id.robot_line_status_op).setVisibility(View.GONE);
	        LinearLayout.LayoutParams layp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
	        robot_lines.addView(v, layp );
	    }
	    
	    //显示的窗口
	    showWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) {
	    	@Override
	        public void dismiss() {
	        	super.dismiss();
	        }
	    };
	     
	 
	    showWindow.setFocusable(true);
	    // mask is the handle that cancel and the success reply dismiss to close the popup.
	    mask = addMask(showWindow, anchorView);
	    
	   layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener(){ 
		
	 		@Override
	 		public void onClick( View v) {
	 			mask.dismiss();
	 		}
	 	  });
	   
	   layout.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener(){ 
		
	 		@Override
	 		public void onClick( View v) {
	 			JSONArray operRobots = new JSONArray();
	 			LinearLayout robot_lines = (LinearLayout)layout.findViewById(R.id.robot_lines);
	 			// Walks every inflated robot row, so the IDs follow the order of the ROBOTS array.
	 			for (int i=0; i<robot_lines.getChildCount(); i++){
	 				CheckBox cb = (CheckBox)robot_lines.getChildAt(i).findViewById(R.id.robot_name);
	 				if (cb.isChecked())
	 					operRobots.add(cb.getTag());
	 			}
	 			
	 			// With nothing checked, no request is sent and the window stays open.
	 			if (operRobots.isEmpty()){
	 				alert("\u8bf7\u9009\u62e9\u5f00\u7ebf\u5c0f\u8f66\uff01");
	 				return;
	 			}
	 			
	 			// The window is not closed here; it closes only when SETLINESTATUS_SUCCESS
	 			// arrives.
	 			service.setLineStatus(proLineId, 1, null, operRobots);
	 		}
	 	  });
	 
	    //设置背景颜色变暗
	    showWindow.setBackgroundDrawable(getDrawable());
	    showWindow.update();
	     
	    //设置好参数之后再show
	    showWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

	}
	
	@Override
	protected void dealMessage(Message msg) { 
		switch(msg.what){ 
		// A failed open leaves the popup open with its checkboxes as they were, so the same
		// selection can be sent again.
		case LinePlatformService.SETLINESTATUS_FAIL :
			alert("\u5f00\u7ebf\u6307\u4ee4\u4e0b\u53d1\u5931\u8d25\uff01");
			break;
		case LinePlatformService.SETLINESTATUS_SUCCESS :
			alert("\u5f00\u7ebf\u6307\u4ee4\u4e0b\u53d1\u6210\u529f\uff01");
			mask.dismiss();
			break;
		case LinePlatformService.GETLINESTATUSINFO_FAIL :
			alert("\u83b7\u53d6\u7ebf\u8def\u72b6\u6001\u5931\u8d25\uff01");
			// the window may not have been shown yet
			if (mask != null)
				mask.dismiss();
			break;
		case LinePlatformService.GETLINESTATUSINFO_SUCCESS :
			// Each success reply inflates and shows a new popup.
			setInfo((JSONObject)msg.obj);
			break;
		}
	}

}
