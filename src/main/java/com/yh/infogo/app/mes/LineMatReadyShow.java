/*
 * Shows an existing material-preparation record, passed in as a JSONObject, in a read-only popup.
 * The popup shows the header fields, the remarks, an optional handling message, and one text row
 * for each entry in MATS. Cancel and robot-call actions go through LinePlatformService after a
 * role check. Which of those two buttons are visible depends on MAT_STATUS and on the user's role.
 * Replies arrive in dealMessage: failures only alert, while successes close the popup.
 */
package com.yh.infogo.app.mes;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yh.info.app.mainfunbt.FunShowWindow;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;

public class LineMatReadyShow extends FunShowWindow {
	private PopupWindow mask;
	private User user;
	private View layout;
	private MesService service;
	private int proLineId;
	private String proLineName;
	private String pointName;
	
	private JSONObject mat;

	private LinePlatformService platService;
	
	public LineMatReadyShow(User user, Activity ctx, View anchorView, JSONObject mat) {
		super(ctx, anchorView, user);
		this.anchorView = anchorView;
		this.user = user;
		this.proLineId = mat.getIntValue("PROLINE_ID");
		this.pointName = mat.getString("POINT_NAME");
		this.proLineName = mat.getString("TITLE_NAME");
		service = new MesService(user, mHandler);
		platService = new LinePlatformService(mHandler, user);

		show(anchorView);
		
		((TextView) layout.findViewById(R.id.line_name)).setText(this.proLineName);
		
		// The message is shown only when it is longer than one character, so null, empty or
		// single-character text hides the view.
		if (mat.getString("DEAL_MSG") != null && mat.getString("DEAL_MSG").length() > 1) {
			((TextView) layout.findViewById(R.id.deal_msg)).setText(mat.getString("DEAL_MSG"));
			layout.findViewById(R.id.deal_msg).setVisibility(View.VISIBLE);
		} else {
			layout.findViewById(R.id.deal_msg).setVisibility(View.GONE);
		}
		
		// mat must be assigned before showLineMats, which reads it.
		this.mat = mat;
		int mesStatus = mat.getIntValue("MAT_STATUS");
		// At status 2 or higher the robot-call button is hidden. At status 3 or higher the cancel
		// button is also hidden unless the user has the system role. For example, status 3 for an
		// ordinary user hides both buttons, and status 2 hides only the robot call.
		if (mesStatus >= 2) layout.findViewById(R.id.call_agv).setVisibility(View.GONE);
		if (mesStatus >= 3 && !user.isSysRole()) layout.findViewById(R.id.cancel).setVisibility(View.GONE);
		
		showLineMats();
	}

	private void show(View anchorView) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		final int i = wm.getDefaultDisplay().getWidth() - 70;
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.line_mat_ready_v, null);
		showWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT){
			public void dismiss() {
				super.dismiss();
			}
		};
		showWindow.setFocusable(true);
		mask = addMask(showWindow, anchorView);
		
		// 事件处理
		layout.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mask.dismiss();
			}
		});
		
		showWindow.setBackgroundDrawable(getDrawable());
		showWindow.update();
		showWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
	}

	private View createMatOneView(JSONObject mat) {
		final View v;
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(R.layout.line_mat_ready_v_one, null);
		
		((TextView) v.findViewById(R.id.from_type)).setText(mat.getString("FROM_TYPE_NAME"));
		((TextView) v.findViewById(R.id.pro_version)).setText(mat.getString("VERSION_NAME"));
		((TextView) v.findViewById(R.id.pro_color)).setText(mat.getString("COLOR_NAME"));
		((TextView) v.findViewById(R.id.material_code)).setText(mat.getString("MAT_CODE"));
		((TextView) v.findViewById(R.id.material_num)).setText(mat.getString("NUMBER"));
		
		return v;
	}
	
	/**
	 * Fills the header and remarks, clears any earlier rows, adds one text row for each MATS
	 * entry, and wires the cancel and robot-call buttons.
	 */
	private void showLineMats() {
		((TextView) layout.findViewById(R.id.mech_type)).setText(mat.getString("MECH_TYPE_NAME"));
		((TextView) layout.findViewById(R.id.floor_from)).setText(mat.getString("FROM_FLOOR_NAME"));
		((TextView) layout.findViewById(R.id.process_from)).setText(mat.getString("FROM_PROCESS_NAME"));
		((TextView) layout.findViewById(R.id.miss_remarks)).setText(mat.getString("MISS_REMARKS"));

		LinearLayout lines = (LinearLayout) layout.findViewById(R.id.mat_lines);
		lines.removeAllViews();
		for (int i = 0; i < mat.getJSONArray("MATS").size(); i++) {
			lines.addView(createMatOneView(mat.getJSONArray("MATS").getJSONObject(i)));
		}
		
		layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 权限校验
				if (checkPrivilege()) {
					platService.matReadyCancel(proLineId, pointName);
				}
			}
		});
		
		layout.findViewById(R.id.call_agv).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 权限校验
				if (checkPrivilege()) {
					platService.matReadyCallRobot(proLineId, pointName);
				}
			}
		});
	}
	
	/**
	 * Role id 4 is refused with an alert; every other role passes.
	 */
	private boolean checkPrivilege() {
		if (user.getRoleId() == 4) {
			alert("您没有操作权限！");
			return false;
		}else {
			return true;
		}
	}
	
	protected void dealMessage(Message msg){
		switch (msg.what) {
		case LinePlatformService.MAT_READY_FAIL:
			alert("备料失败！");
			break;
		case LinePlatformService.MAT_READY_SUCCESS:
			alert("备料成功！");
			mask.dismiss();
			break;
		case LinePlatformService.MAT_READY_CANCEL_FAIL:
			alert("取消失败！");
			break;
		case LinePlatformService.MAT_READY_CANCEL_SUCCESS:
			alert("取消成功！");
			mask.dismiss();
			break;
		case LinePlatformService.MAT_READY_CALLAGV_FAIL:
			alert("叫车失败");
			break;
		case LinePlatformService.MAT_READY_CALLAGV_SUCCESS:
			alert("叫车成功");
			mask.dismiss();
			break;
		}
	}
}
