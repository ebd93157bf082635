/*
 * Shows a popup in which the user picks one of their own robots, views its live status and current
 * mission, and sends it control commands. The constructor filters the robot list and creates a
 * FunService bound to the inherited mHandler, then builds the window. Picking a robot asks the
 * service for its current info. The reply reaches dealMessage, which hands it to showInfo to fill
 * the views and rebind the mission, obstacle-mode and point buttons. Guarded actions first ask for
 * a password when needed, and lastCheckSingleFunTime, set only in dealMessage, decides that.
 */
package com.yh.info.app.mainfunbt;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.Mission;
import com.yh.infogo.app.model.RobotRealState;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor must run in this order: states and service are used by the listeners that show
 * installs, so show is called last.
 */
public class WorkPlatFunRobot extends FunShowWindow {
	private User user;
	private View layout;
	private PopupWindow mask;
	private FunRobotOpListener listener;
	private List<RobotRealState> states;
	private Mission mission;
	/**
	 * The robot that every command and mission action targets. It is first set to the first entry
	 * and then changed by the spinner.
	 */
	private RobotRealState robotSelected = null;
	// 上次单功能密码验证成功的时间
	private long lastCheckSingleFunTime = 0;

	/**
	 * Keeps only robots that are not deleted and that user.isMyRobot accepts. For example, three
	 * robots where one is deleted leave two spinner entries.
	 */
	public WorkPlatFunRobot(User user, Activity ctx,
			List<RobotRealState> states, Mission mission, View anchorView,
			FunRobotOpListener listener) {
		super(ctx, anchorView,user);
		this.mission = mission;
		this.states = new ArrayList<RobotRealState>();
		for (RobotRealState state : states) {
			if (!state.isDel() && user.isMyRobot(state.getId())) {
				this.states.add(state);
			}
		}
		this.listener = listener;
		this.user = user;
		// The service reports its results to mHandler, and those replies arrive in dealMessage.
		this.service = new FunService(user, this.mHandler);
		this.show(anchorView);
	}

	private void show(View anchorView) {
		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth() - 70;

		this.layout = ((LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.work_platform_fun_robot, null);

		showWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT) {
			@Override
			public void dismiss() {
				super.dismiss();
			}
		};
		this.mask = addMask(showWindow, anchorView);

		// The names are built from the filtered list, so spinner position i matches this.states
		// index i.
		String[] rotots = new String[this.states.size()];

		for (int i = 0; i < this.states.size(); i++) {
			rotots[i] = this.states.get(i).getName();
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
				R.layout.spinner_text, rotots);
		// 第三步：为适配器设置下拉列表下拉时的菜单样式，可以不设置
		adapter.setDropDownViewResource(R.layout.spinner_item);
		Spinner rs = (Spinner) layout.findViewById(R.id.robot_select);
		// 第四步：将适配器添加到下拉列表上
		rs.setAdapter(adapter);
		// 第五步：为下拉列表设置各种事件的响应，这个事件响应会接收到用户所选中的啊个内容
		rs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View parent,
					int position, long arg3) {
				// This states is the filtered field, not the constructor argument, so the spinner
				// position indexes the same list that built the names. Each selection asks for
				// fresh info, and the reply is rendered by showInfo.
				robotSelected = states.get(position);
				service.getRobotCurrInfo(robotSelected.getId());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// 第六步：设置下拉列表的默认显示，默认选中第一个
		rs.setSelection(0, true);
		// Reads the first entry directly, so this.states must be non-empty here. It makes commands
		// target a robot before any selection callback has run.
		robotSelected = states.get(0);

		layout.findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Back dismisses the mask window returned by addMask rather than
						// showWindow itself.
						mask.dismiss();
					}
				});

		// Each button is bound to one fixed command constant. Its result comes back as a matching
		// CTL_*_SUCCESS or CTL_*_FAIL message.
		this.bundleRobotCtlCmd(R.id.robot_stop, ROBOT_APP_CTL.STOP);
		this.bundleRobotCtlCmd(R.id.robot_run, ROBOT_APP_CTL.RUN);
		this.bundleRobotCtlCmd(R.id.robot_recharge, ROBOT_APP_CTL.RECHARGE);
		this.bundleRobotCtlCmd(R.id.robot_rest, ROBOT_APP_CTL.REST);
		this.bundleRobotCtlCmd(R.id.robot_offline, ROBOT_APP_CTL.OFFLINE);
		this.bundleRobotCtlCmd(R.id.robot_online, ROBOT_APP_CTL.ONLINE);
		this.bundleRobotCtlCmd(R.id.robot_block_close,
				ROBOT_APP_CTL.BLOCK_CLOSE);
		this.bundleRobotCtlCmd(R.id.robot_block_open, ROBOT_APP_CTL.BLOCK_OPEN);
		showWindow.setBackgroundDrawable(getDrawable());
		showWindow.update();
		showWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

	}

	/**
	 * Binds a button to one command. The permission check comes first, then an optional password
	 * prompt, and only otherwise is the command sent.
	 */
	private void bundleRobotCtlCmd(int rid, final ROBOT_APP_CTL ctl) {
		layout.findViewById(rid).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!user.canOperFun("FUN_ROBOT_OPER")) {
							alert("您没有操作权限！");
							return;
						}
						// anchorView here is the inherited field, not the parameter of show. A
						// null value is only logged and does not stop the click.
						if(anchorView == null)
						{
							Log.i("LOGIN", "anchorView空");
						}

						// A prompt is required when the function needs a password and more than
						// 120000000 ms, about 33 hours, have passed since the last successful
						// check. A successful check only records the time, so the user must tap
						// again to send the command.
						if (user.operFunNeedPwd("FUN_ROBOT_OPER")&&(System.currentTimeMillis()-WorkPlatFunRobot.this.lastCheckSingleFunTime)>120000000) {
							new PublicAlert(ctx, "请输入密码",
									"", "取消", "确定",anchorView, new PublicAlertListener() {
										@Override
										public void showBefore() {
										}

										@Override
										public void cancel() {
										}

										@Override
										public void ok() {
										}

										@Override
										public void dismiss() {
										}

										@Override
										public void ok(String input) {
											service.checkSinglePwd(
													"FUN_ROBOT_OPER", input);
										}
									});
						} else {
							// Without a selected robot the click does nothing.
							if (robotSelected != null){
								service.sendRobotCtlCmd(robotSelected.getId(),
										ctl);
							}
						}
					}
				});
	}

	/**
	 * Runs once for each ROBOT_CURRINFO_SUCCESS reply. Every call replaces the click listeners set
	 * by the previous reply, so the buttons always act on the latest mission ID and coordinates.
	 */
	private void showInfo(JSONObject info) {
		((TextView) layout.findViewById(R.id.robot_state)).setText(info
				.getString("STATUS"));
		((TextView) layout.findViewById(R.id.robot_battery)).setText(info
				.getString("BATTERY"));
		((TextView) layout.findViewById(R.id.robot_speed)).setText(info
				.getString("SPEED"));
		CheckBox robot_assist_block = (CheckBox) layout
				.findViewById(R.id.robot_assist_block);
		// The mapping is inverted: ASSIST_BLOCK_AUTO true leaves the box unchecked, so a checked
		// box means manual mode.
		if (info.getBooleanValue("ASSIST_BLOCK_AUTO")) {
			robot_assist_block.setChecked(false);
		} else {
			robot_assist_block.setChecked(true);
		}
		robot_assist_block.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox ck = (CheckBox) v;
				// isChecked already reflects the new state after the click, so checking the box
				// sends BLOCK_MANU and unchecking it sends BLOCK_AUTO.
				if (ck.isChecked()) {
					service.sendRobotCtlCmd(robotSelected.getId(),
							ROBOT_APP_CTL.BLOCK_MANU);
				} else {
					service.sendRobotCtlCmd(robotSelected.getId(),
							ROBOT_APP_CTL.BLOCK_AUTO);
				}
			}
		});

		if (info.containsKey("MISSION")) {
			JSONObject miss = info.getJSONObject("MISSION");
			layout.findViewById(R.id.mission_no).setVisibility(View.GONE);
			layout.findViewById(R.id.mission_have).setVisibility(
					View.VISIBLE);

			// A non-empty MISSION_APP_NAME is preferred as the label.
			if (miss.containsKey("MISSION_APP_NAME")
					&& miss.getString("MISSION_APP_NAME").length() > 0) {
				((TextView) layout.findViewById(R.id.mission_id)).setText(miss
						.getString("MISSION_APP_NAME"));
			} else {
				// Without a name, a UUID longer than 20 characters is replaced by the numeric ID.
				// For example, a 36-character UUID shows ID, while a 12-character one is shown as
				// is.
				if (miss.getString("UUID").length() > 20)
					((TextView) layout.findViewById(R.id.mission_id))
							.setText(miss.getString("ID"));
				else
					((TextView) layout.findViewById(R.id.mission_id))
							.setText(miss.getString("UUID"));
			}

			((TextView) layout.findViewById(R.id.mission_create_time))
					.setText(miss.getString("ISSUE_TIME"));
			((TextView) layout.findViewById(R.id.mission_priority))
					.setText(miss.getString("PRIORITY"));
			((TextView) layout.findViewById(R.id.mission_steps))
					.setText(miss.getString("STEPS"));
			((TextView) layout.findViewById(R.id.mission_curr_step))
					.setText(miss.getString("CURR_STEP"));
			((TextView) layout.findViewById(R.id.mission_curr_step_btime))
					.setText(miss.getString("CURR_STEP_ISSUETIME"));
			// fastjson's getIntValue gives 0 when ID is missing. The value is captured for the
			// cancel and finish listeners below.
			final int missionId = miss.getIntValue("ID");
			// This only hides the button, and visibility is never restored in this code. The click
			// listener itself does not check the permission.
			if (!user.canOperFun("FUN_ROBOT_OPER")) {
				layout.findViewById(R.id.mission_cancel).setVisibility(
						View.GONE);
			}
			layout.findViewById(R.id.mission_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The same password window applies as for robot commands. A successful
							// check again only records the time.
							if (user.operFunNeedPwd("FUN_ROBOT_OPER")&&(System.currentTimeMillis()-WorkPlatFunRobot.this.lastCheckSingleFunTime)>120000000) {
								new PublicAlert(ctx,
										"请输入密码", "", "取消", "确定",anchorView,
										new PublicAlertListener() {
											@Override
											public void showBefore() {
											}

											@Override
											public void cancel() {
											}

											@Override
											public void ok() {
											}

											@Override
											public void dismiss() {
											}

											@Override
											public void ok(String input) {
												service.checkSinglePwd(
														"FUN_ROBOT_OPER", input);
											}
										});
							} else {
								// Cancelling needs a second confirmation. The result arrives as
								// MISSION_CANCEL_SUCCESS or MISSION_CANCEL_FAIL.
								new PublicAlert(ctx,
										"确认取消任务？", "取消", "确定",anchorView,
										new PublicAlertListener() {
											@Override
											public void showBefore() {
											}

											@Override
											public void cancel() {
											}

											@Override
											public void ok() {
												service.cancelMission(
														robotSelected.getId(),
														missionId);
											}

											@Override
											public void dismiss() {
											}

											@Override
											public void ok(String input) {
											}
										});
							}
						}
					});
			if (!user.canOperFun("FUN_ROBOT_OPER")) {
				layout.findViewById(R.id.mission_over_manual).setVisibility(
						View.GONE);
			}
			layout.findViewById(R.id.mission_over_manual).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (user.operFunNeedPwd("FUN_ROBOT_OPER")&&(System.currentTimeMillis()-WorkPlatFunRobot.this.lastCheckSingleFunTime)>120000000) {
								new PublicAlert(ctx,
										"请输入密码", "", "取消", "确定",anchorView,
										new PublicAlertListener() {
											@Override
											public void showBefore() {
											}

											@Override
											public void cancel() {
											}

											@Override
											public void ok() {
											}

											@Override
											public void dismiss() {
											}

											@Override
											public void ok(String input) {
												service.checkSinglePwd(
														"FUN_ROBOT_OPER", input);
											}
										});
							} else {
								// Unlike cancel, finishing the current step is sent at once with
								// no confirmation dialog.
								service.overMissionStep(robotSelected.getId(),
										missionId);
							}
						}
					});
		} else {

			layout.findViewById(R.id.mission_no).setVisibility(
					View.VISIBLE);
			layout.findViewById(R.id.mission_have)
					.setVisibility(View.GONE);
		}
		// AGV_INFO is read unconditionally, so every reply is expected to carry it.
		Log.i("LOGIN", "AGV_INFO:"+info.getJSONObject("AGV_INFO").toJSONString());
		if(info.getJSONObject("AGV_INFO").containsKey("PDU_INFO"))
		{
			// A bizhang_status of 1 shows "closed" in red, and any other value, including a
			// missing one, shows "open" in green.
			if (info.getJSONObject("AGV_INFO").getJSONObject("PDU_INFO").getIntValue("bizhang_status")==1) {
				((TextView) layout.findViewById(R.id.robot_bizhang_status)).setText("已关闭");
				((TextView) layout.findViewById(R.id.robot_bizhang_status)).setTextColor(ctx.getResources().getColor(R.color.red));
			}else
			{
				((TextView) layout.findViewById(R.id.robot_bizhang_status)).setText("已打开");
				((TextView) layout.findViewById(R.id.robot_bizhang_status)).setTextColor(ctx.getResources().getColor(R.color.green));
			}
			
			// The log text is UPDATE_TIME, then a colon and two spaces, then the raw PDU_INFO
			// string. It is built only when PDU_INFO exists, so the log button keeps any earlier
			// listener otherwise.
			final String robotLog = info.getJSONObject("AGV_INFO").getString("UPDATE_TIME")+":  "+info.getJSONObject("AGV_INFO").getString("PDU_INFO");
			layout.findViewById(R.id.robot_log).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PublicAlert.getDialogAlertOk(ctx, robotLog, "返回");
				}
			});
		}else
		{
			((TextView) layout.findViewById(R.id.robot_bizhang_status)).setText("");
		}
		
		
		// The function codes are matched case-insensitively. A match only makes the line visible;
		// nothing hides it again on a later reply.
		boolean havePrivelege = false;
		for (int j = 0; j < user.getFunList().size(); j++) {
			if (user.getFunList().get(j).getCode().equalsIgnoreCase("AGV_LOG")) {
				havePrivelege = true;
				break;
			}
		}
		if (havePrivelege) {
			layout.findViewById(R.id.robot_log_line).setVisibility(
					View.VISIBLE);
		}
		havePrivelege = false;
		// If PDU_INFO is missing or cannot be parsed, the code exits here without a message. In
		// that case the point-update button is left without a listener for this reply.
		try
		{
		for (int j = 0; j < user.getFunList().size(); j++) {
			if (user.getFunList().get(j).getCode().equalsIgnoreCase("AGV_POINT_U")) {
				havePrivelege = true;
				break;
			}
		}
		if (havePrivelege) {
			layout.findViewById(R.id.robot_point_update_line).setVisibility(
					View.VISIBLE);
		}
		// PDU_INFO is held as a JSON string inside AGV_INFO, so it is parsed a second time here to
		// read x, y and now_point.
		JSONObject pduInfo = JSONObject.parseObject(info.getJSONObject("AGV_INFO").getString("PDU_INFO"));
		final String x = pduInfo.getString("x");
		final String y = pduInfo.getString("y");
		final String nowPoint = pduInfo.getString("now_point");
		layout.findViewById(R.id.robot_point_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog shows the current coordinates as its title and passes now_point as
				// its second argument.
				String pos = "x="+x+"  y="+y;
				new PublicAlert(ctx,pos, nowPoint,
						"返回", "确定", anchorView,
						new PublicAlertListener() {
							@Override
							public void showBefore() {
							}

							@Override
							public void cancel() {
							}

							@Override
							public void ok() {
							}

							@Override
							public void dismiss() {
							}

							@Override
							public void ok(String input) {
								// The text entered in the dialog is sent together with the
								// captured x and y for the currently selected robot.
								service.robotXYUpdate(robotSelected.getId(), x, y, input);
							}
						});
				
			}
		});
		}catch(Exception e)
		{
			// On failure the listener is removed, so a button bound for an earlier robot or reply
			// cannot send stale coordinates.
			layout.findViewById(R.id.robot_point_update).setOnClickListener(null);
		}
	}

	@Override
	protected void dealMessage(Message msg) {
		// Most codes only show an alert. Three cases change state: current info is rendered, a
		// cancelled mission switches to the no-mission panel, and a passed password check records
		// its time. Codes not listed are ignored.
		switch (msg.what) {
		case FunService.CTL_STOP_SUCCESS:
			alert("发送停止指令成功");
			break;
		case FunService.CTL_STOP_FAIL:
			alert("发送停止指令失败");
			break;
		case FunService.CTL_RUN_SUCCESS:
			alert("发送恢复行走指令成功");
			break;
		case FunService.CTL_RUN_FAIL:
			alert("发送恢复行走指令失败");
			break;
		case FunService.CTL_RECHARGE_SUCCESS:
			alert("发送去充电指令成功");
			break;
		case FunService.CTL_RECHARGE_FAIL:
			alert("发送去充电指令失败");
			break;
		case FunService.CTL_REST_SUCCESS:
			alert("发送去休息指令成功");
			break;
		case FunService.CTL_REST_FAIL:
			alert("发送去休息指令失败");
			break;
		case FunService.CTL_OFFLINE_SUCCESS:
			alert("发送离线指令成功");
			break;
		case FunService.CTL_OFFLINE_FAIL:
			alert("发送离线指令失败");
			break;
		case FunService.CTL_ONLINE_SUCCESS:
			alert("发送上线指令成功");
			break;
		case FunService.CTL_ONLINE_FAIL:
			alert("发送上线指令失败");
			break;
		case FunService.ROBOT_CURRINFO_FAIL:
			alert("获取信息失败");
			break;
		case FunService.ROBOT_CURRINFO_SUCCESS:
			JSONObject info = (JSONObject) msg.obj;
			showInfo(info);
			break;
		case FunService.MISSION_CANCEL_FAIL:
			alert("取消任务失败");
			break;
		case FunService.MISSION_CANCEL_SUCCESS:
			alert("取消任务成功");
			// This hides the mission panel locally without fetching the robot info again.
			layout.findViewById(R.id.mission_no).setVisibility(
					View.VISIBLE);
			layout.findViewById(R.id.mission_have).setVisibility(
					View.GONE);
			break;
	
		case FunService.ROBOT_POINTXY_UPDATE_FAIL:
			alert("更新点位失败");
			break;
		case FunService.ROBOT_POINTXY_UPDATE_SUECCESS:
			alert("更新点位成功");
			break;
		case FunService.MISSION_OVER_FAIL:
			alert("手动完成任务失败");
			break;
		case FunService.MISSION_OVER_SUCCESS:
			alert("手动完成任务成功");
			break;

		case FunService.CTL_BLOCKOPEN_FAIL:
			alert("发送打开避障指令失败");
			break;
		case FunService.CTL_BLOCKOPEN_SUCCESS:
			alert("发送打开避障指令成功");
			break;

		case FunService.CTL_BLOCKCLOSE_FAIL:
			alert("发送关闭避障指令失败");
			break;
		case FunService.CTL_BLOCKCLOSE_SUCCESS:
			alert("发送关闭避障指令成功");
			break;

		case FunService.CTL_BLOCKAUTO_SUCCESS:
			alert("设置自动避障指令成功");
			break;
		case FunService.CTL_BLOCKAUTO_FAIL:
			alert("设置自动避障指令失败");
			break;

		case FunService.CTL_BLOCKMANU_SUCCESS:
			alert("设置手动避障指令成功");
			break;
		case FunService.CTL_BLOCKMANU_FAIL:
			alert("设置手动避障指令失败");
			break;

		case FunService.CHECK_SINGLE_PWD_FAIL:
			alert("权限密码验证失败！");
			break;
		case FunService.CHECK_SINGLE_PWD_SUCCESS:
			alert("权限密码验证成功！");
			// This time opens the window in which the guarded actions skip the password prompt.
			this.lastCheckSingleFunTime  = System.currentTimeMillis();
			break;
		}
	}
}
