/*
 * Shows a popup for closing one production line. The constructor asks LinePlatformService for the
 * line's status, and dealMessage builds the popup through setInfo when that succeeds. The popup
 * lists close points as checkboxes, all checked at first, and one row per robot with its own
 * forced-close button. OK gathers the checked points and robots, checks them and sends a
 * setLineStatus request. Success replies for that request and for a forced close dismiss the
 * window through mask.
 */
package com.yh.infogo.app.mes;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

public class LineCloseWin extends FunShowWindow {
	private LinePlatformService service;
	private int proLineId;
	private User user;
	private View layout;
	/**
	 * Popup returned by addMask; stays null until setInfo has built the window.
	 */
	private PopupWindow mask;

	public LineCloseWin(Activity ctx, View anchorView, User user, int proLineId) {
		super(ctx, anchorView, user);
		this.service = new LinePlatformService(mHandler, user);
		this.proLineId = proLineId;

		// Nothing is shown until this request's success reply reaches dealMessage.
		this.service.getLineStatusInfo(this.proLineId);
	}

	private void setInfo(JSONObject data) {
		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth() - 70;
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		layout = inflater.inflate(R.layout.line_close_win, null);
		TextView line_name = (TextView) layout.findViewById(R.id.line_name);
		line_name.setText(data.getString("PROLINE_NAME"));

		LinearLayout line_close_points_line = (LinearLayout) layout
				.findViewById(R.id.line_close_points_line);
		line_close_points_line.removeAllViews();
		JSONObject one;
		int index;
		// Each point string becomes a checked checkbox whose tag is that string, which OK later
		// collects; weight 1 splits the row evenly between points.
		for (index = 0; index < data.getJSONArray("LINE_CLOSE_ALLPOINTS")
				.size(); index++) {
			String n = data.getJSONArray("LINE_CLOSE_ALLPOINTS").getString(
					index);
			CheckBox cb = new CheckBox(ctx);
			cb.setChecked(true);
			cb.setText(n);
			cb.setTag(n);
			cb.setTextColor(ctx.getResources().getColor(R.color.white));
			cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources()
					.getDimensionPixelSize(R.dimen.global_font_size_item));
			cb.setButtonDrawable(ctx.getResources().getDrawable(
					R.drawable.check_style));
			cb.setPadding(10, 0, 0, 0);
			LinearLayout.LayoutParams layp = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layp.weight = 1;
			line_close_points_line.addView(cb, layp);
		}

		LinearLayout robot_lines = (LinearLayout) layout
				.findViewById(R.id.robot_lines);
		robot_lines.removeAllViews();
		for (index = 0; index < data.getJSONArray("ROBOTS").size(); index++) {
			one = data.getJSONArray("ROBOTS").getJSONObject(index);
			View v = inflater.inflate(R.layout.line_status_robot, null);
			CheckBox robot_name = ((CheckBox) v.findViewById(R.id.robot_name));
			// The robot ID tag here is what OK collects for each checked robot.
			robot_name.setTag(one.getIntValue("ID"));
			robot_name.setText(one.getString("NAME"));
			((TextView) v.findViewById(R.id.robot_status)).setText(one
					.getString("LINE_STATUS_DESC"));
			LinearLayout.LayoutParams layp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			v.findViewById(R.id.robot_line_status_op).setTag(
					one.getIntValue("ID"));
			v.findViewById(R.id.robot_line_status_op).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Reads the robot ID from the button's tag and sends a forced close
							// for that robot only, whatever the checkbox states are.
							int robotId = (Integer) v.getTag();
							service.closeLineRobot(proLineId, robotId);
						}
					});
			robot_lines.addView(v, layp);
		}

		// 创建PopupWindow对象
		showWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT) {
			@Override
			public void dismiss() {
				super.dismiss();
			}
		};
		showWindow.setFocusable(true);
		mask = addMask(showWindow, anchorView);

		layout.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mask.dismiss();
					}
				});
		layout.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Point tags are the point strings and robot tags are Integer IDs, so the two
				// lists hold different types.
				LinearLayout line_close_points_line = (LinearLayout) layout
						.findViewById(R.id.line_close_points_line);
				JSONArray lineClosePoints = new JSONArray();
				for (int i = 0; i < line_close_points_line.getChildCount(); i++) {
					CheckBox cb = (CheckBox) line_close_points_line
							.getChildAt(i);
					if (cb.isChecked())
						lineClosePoints.add(cb.getTag());
				}
				JSONArray operRobots = new JSONArray();
				LinearLayout robot_lines = (LinearLayout) layout
						.findViewById(R.id.robot_lines);
				for (int i = 0; i < robot_lines.getChildCount(); i++) {
					CheckBox cb = ((CheckBox) robot_lines.getChildAt(i)
							.findViewById(R.id.robot_name));
					if (cb.isChecked())
						operRobots.add(cb.getTag());
				}
				// Checks run in order: at least one point, at least one robot, then no more robots
				// than points; e.g. 2 robots with 1 point gives the third alert.
				if (lineClosePoints.isEmpty())
					alert("请设置关线点位！");
				else if (operRobots.isEmpty())
					alert("请选择关线小车！");
				else if (operRobots.size() > lineClosePoints.size())
					alert("请正确设置关线点位！");
				else
					service.setLineStatus(proLineId, 0, lineClosePoints,
							operRobots);
			}
		});

		// 获取背景drawable,设置PopupWindow的背景
		showWindow.setBackgroundDrawable(getDrawable());
		showWindow.update();
		// 在屏幕中央显示PopupWindow
		showWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void dealMessage(Message msg) {
		switch (msg.what) {
		case LinePlatformService.SETLINESTATUS_FAIL:
			alert("关线指令下发失败！");
			break;
		case LinePlatformService.SETLINESTATUS_SUCCESS:
			// Only success closes the window; on failure it stays open so the user can retry.
			alert("关线指令下发成功！");
			mask.dismiss();
			break;
		case LinePlatformService.GETLINESTATUSINFO_FAIL:
			alert("获取线路状态失败！");
			// the window has not been built yet when the status request fails
			if (mask != null)
				mask.dismiss();
			break;
		// Builds and shows the popup from the status data; each success reply builds a new one.
		case LinePlatformService.GETLINESTATUSINFO_SUCCESS:
			setInfo((JSONObject) msg.obj);
			break;
		case LinePlatformService.CLOSELINEROBOT_FAIL:
			alert("强制关线失败！");
			break;
		// A forced close also closes the whole window.
		case LinePlatformService.CLOSELINEROBOT_SUCCESS:
			alert("强制关线成功！");
			mask.dismiss();
			break;
		}
	}

}
