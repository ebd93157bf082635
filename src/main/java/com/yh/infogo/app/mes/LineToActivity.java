/*
 * Shows one production line's robots and its C and D trailer spots, keeps them current, and sends
 * trailer and robot commands. A ProLineRefresh thread calls service.getToInfo about every 2
 * seconds while canGetData is set. The results arrive in mHandler, which passes them to show and
 * then re-arms canGetData, so a new fetch starts only after the previous one succeeded. show
 * builds the page on the first result, rebuilds the robot cards when the robot list changes, and
 * otherwise updates the cards in place. The lifecycle callbacks pause, resume and stop the thread
 * through its volatile flags.
 */
package com.yh.infogo.app.mes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;
import com.yh.infogo.app.util.YHUtil;

import java.util.ArrayList;
import java.util.List;

public class LineToActivity extends BackActivity {

	private User user;
	/**
	 * One card per robot, in the same order as lineAccount's robots; each card's tag is the
	 * ProLineRobot it was built from, and show uses it to match updates by robot id.
	 */
	private List<View> robotViews;

	private LineBussOperService service;

	private LinearLayout robot_line;

	/**
	 * Last account rendered. It stays null until the first result arrives, which makes show call
	 * initInfo and makes isVaried return true.
	 */
	private ProLineAccount lineAccount;
	private ProLineRefresh refreshThread;

	/**
	 * Option picked in the open trailer dialog. It is reset to null each time a dialog opens so
	 * that ok() can tell nothing was picked.
	 */
	private String trailerOption;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The indicator is hidden for every result type, since each command path shows it
			// before calling the service.
			loading.hide();
			switch (msg.what) {
			case LineBussOperService.GET_TOPAGE_SUCCESS:
				show((ProLineAccount) msg.obj);
				// 可以允许再次获取信息
				refreshThread.canGetData = true;
				break;
			case LineBussOperService.CHANGETRAILER_SUCCESS:
				YHUtil.Alert(LineToActivity.this, "修改车位状态成功");
				break;
			case LineBussOperService.CHANGETRAILER_FAIL:
				YHUtil.Alert(LineToActivity.this, "修改车位状态失败");
				break;
			case LineBussOperService.BTTO_SUCCESS:
				YHUtil.Alert(LineToActivity.this, "指令下发成功");
				break;
			case LineBussOperService.BTTO_FAIL:
				YHUtil.Alert(LineToActivity.this, "指令下发失败");
				break;
			}
		}
	};

	/**
	 * 获取信息线程
	 */
	class ProLineRefresh extends Thread {

		/**
		 * All three flags are written from the UI thread and read by the loop, hence volatile.
		 */
		volatile boolean stop = false;
		volatile boolean pause = false;
		volatile boolean canGetData = false;

		@Override
		public void run() {
			while (!stop) {
				// Any exception thrown in this block, including from sleep or getToInfo, is caught
				// and ignored, and the loop goes on.
				try {
					// While paused, the loop waits in 2-second steps but still checks stop, so
					// onDestroy also ends a paused thread.
					while (pause && !stop) {
						Thread.sleep(2000);
					}
					if (canGetData) {
						// The flag is cleared before the call, so no second request starts until
						// the handler sets it again after a successful result.
						canGetData = false;
						service.getToInfo();
					}
					Log.i("LOGIN", "循环");
					// This sleep sets the polling interval: after the flag is re-armed, the next
					// fetch comes at most about 2 seconds later.
					Thread.sleep(2000);
				} catch (Exception e) {

				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.line_to);
		super.setActionBar("工位操作");
		TextView menu_right_info = (TextView) findViewById(R.id.menu_right_info);
		menu_right_info.setText("工号：");
		robot_line = (LinearLayout) findViewById(R.id.robot_line);
		user = ((MyApplication) getApplication()).getUser_2();
		// The service receives mHandler, and every result handled above comes back through it.
		service = new LineBussOperService(user, mHandler);

		// 启动异步线程
		refreshThread = new ProLineRefresh();
		// Set before start so the first pass of the loop fetches at once instead of waiting.
		refreshThread.canGetData = true;
		refreshThread.start();
	}

	/**
	 * 初始化
	 * 
	 * @param newProlineAccount
	 */
	private void initInfo(final ProLineAccount newProlineAccount) {
		// Runs only on the first result. It sets the title and account name and wires the C and D
		// trailer buttons once.
		robotViews = new ArrayList<View>();
		setActionBar(newProlineAccount.getPageToTitle());
		TextView menu_right_info = (TextView) findViewById(R.id.menu_right_info);
		menu_right_info.setText("工号：" + newProlineAccount.getAccountName());
		robot_line.removeAllViews();
		// Index 0 means a trailer is present; ok() sends true only when the pick equals it, and
		// any other pick sends false.
		final String[] options = new String[] { "有拖车", "无拖车" };
		findViewById(R.id.c_trailer_line).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(final View v) {
						// Cleared so that a choice from an earlier dialog is not reused.
						trailerOption = null;
						String p = "修改C点拖车状态";
						// The dialog title shows the current state from lineAccount, whose trailer
						// flags show keeps up to date.
						if (lineAccount.getProLine().isHaveTrailerC()) {
							p += "(有拖车)";
						} else {
							p += "(无拖车)";
						}
						new PublicAlert(LineToActivity.this, p, options, "取消",
								"确定", v, new PublicAlertListener() {

									@Override
									public void showBefore() {
									}

									@Override
									public void cancel() {
									}

									@Override
									public void ok() {
										if (trailerOption == null) {
											YHUtil.Alert(LineToActivity.this,
													"您未选中！");
											return;
										} else {
											loading.show();
											if (options[0]
													.equalsIgnoreCase(trailerOption)) {
												// The line id comes from the account captured when
												// initInfo ran, not from the latest result.
												service.changeTrailerStatus(
														newProlineAccount
																.getProLineId(),
														"C", true);
											} else {
												service.changeTrailerStatus(
														newProlineAccount
																.getProLineId(),
														"C", false);
											}
										}
									}

									@Override
									public void dismiss() {
									}

									@Override
									public void ok(String op) {
										// The dialog calls this when an option is selected; the
										// choice is kept for ok().
										trailerOption = op;
									}
								});
					}
				});
		// Same flow as the C button, but it reads and changes point D.
		findViewById(R.id.d_trailer_line).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(final View v) {
						trailerOption = null;
						String p = "修改D点拖车状态";
						if (lineAccount.getProLine().isHaveTrailerD()) {
							p += "(有拖车)";
						} else {
							p += "(无拖车)";
						}
						new PublicAlert(LineToActivity.this, p, options, "取消",
								"确定", v, new PublicAlertListener() {

									@Override
									public void showBefore() {

									}

									@Override
									public void cancel() {
									}

									@Override
									public void ok() {
										if (trailerOption == null) {
											YHUtil.Alert(LineToActivity.this,
													"您未选中！");
											return;
										} else {
											loading.show();
											if (options[0]
													.equalsIgnoreCase(trailerOption)) {
												service.changeTrailerStatus(
														newProlineAccount
																.getProLineId(),
														"D", true);
											} else {
												service.changeTrailerStatus(
														newProlineAccount
																.getProLineId(),
														"D", false);
											}
										}
									}

									@Override
									public void dismiss() {
									}

									@Override
									public void ok(String op) {
										trailerOption = op;
									}
								});
					}
				});
	}

	/**
	 * Example: a first result with robot ids [1,2] initialises the page and builds two cards. A
	 * later [1,2] updates those cards in place, while [2,1] or [1,2,3] rebuilds all cards.
	 */
	private void show(final ProLineAccount newProlineAccount) {
		if (lineAccount == null) {
			initInfo(newProlineAccount);
		}
		// 设置拖车状态
		if (newProlineAccount.getProLine().isHaveTrailerC()) {
			((TextView) findViewById(R.id.c_trailer)).setText("有拖车");
		} else {
			((TextView) findViewById(R.id.c_trailer)).setText("无拖车");
		}
		if (newProlineAccount.getProLine().isHaveTrailerD()) {
			((TextView) findViewById(R.id.d_trailer)).setText("有拖车");
		} else {
			((TextView) findViewById(R.id.d_trailer)).setText("无拖车");
		}
		// 如果实体已经变化，将重新绘制机器人部分
		if (isVaried(newProlineAccount)) {
			// 清除
			if (lineAccount != null) {
				// The old account's destory is called before it is replaced by the new one.
				lineAccount.destory();
				lineAccount = null;
			}
			lineAccount = newProlineAccount;
			robot_line.removeAllViews();
			robotViews.clear();
			// 开始绘制
			for (ProLineRobot robot : lineAccount.getProLineRobots()) {
				Log.i("LOGIN", "显示机器人：" + robot.getRobotName());
				View v = createRobotView(robot);
				// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each card fills the width and is
				// as tall as its content.
				LayoutParams layout = new LayoutParams(-1, -2);
				layout.setMargins(5, 5, 5, 5);
				robot_line.addView(v, layout);
				robotViews.add(v);
			}
		} else {
			// 更新
			lineAccount.getProLine().setHaveTrailerC(
					newProlineAccount.getProLine().isHaveTrailerC());
			lineAccount.getProLine().setHaveTrailerD(
					newProlineAccount.getProLine().isHaveTrailerD());
			// 更新数据
			if (robotViews == null || robotViews.isEmpty()) {
				return;
			} else {
				for (View view : robotViews) {
					ProLineRobot tag = (ProLineRobot) view.getTag();
					for (ProLineRobot one : newProlineAccount
							.getProLineRobots()) {
						// 只更新与该视图对应的机器人
						if (one.getRobotId() == tag.getRobotId()) {
							// Refreshing a card also rebinds its command buttons with listeners
							// that capture the new robot data.
							setRobotView(view, one);
							setMesMissView(view, one.getMesMiss());
							break;
						}
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (refreshThread != null) {
			// Clearing pause lets the waiting loop resume polling within one 2-second step.
			refreshThread.pause = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (refreshThread != null) {
			// The thread stays alive but stops fetching while the page is hidden.
			refreshThread.pause = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (refreshThread != null) {
			// The loop sees stop after its current sleep and exits, within about 2 seconds.
			refreshThread.stop = true;
		}
	}

	/**
	 * 设置MES任务部分
	 * 
	 * @param view
	 * @param one
	 */
	private void setMesMissView(View view, ProLineMesMission one) {
		// The current-mission block is hidden once the mission is finished; the other fields are
		// filled either way.
		if (one.isFinished()) {
			view.findViewById(R.id.curr_miss).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.curr_miss).setVisibility(View.VISIBLE);
		}
		((TextView) view.findViewById(R.id.curr_miss_name)).setText(one
				.getCurrMiss());
		((TextView) view.findViewById(R.id.curr_miss_start_time)).setText(one
				.getCurMissStartTime());
		((TextView) view.findViewById(R.id.miss_name)).setText(one
				.getStartMiss());
		((TextView) view.findViewById(R.id.miss_status)).setText(one
				.getStatus());
		((TextView) view.findViewById(R.id.start_time)).setText(one
				.getStartTime());
		((TextView) view.findViewById(R.id.finish_time)).setText(one
				.getFinishTime());
		((TextView) view.findViewById(R.id.linematerial_name)).setText(one
				.getMatLineName());
		((TextView) view.findViewById(R.id.linematerial_num)).setText(one
				.getMatNum());
		((TextView) view.findViewById(R.id.start_point)).setText(one
				.getStartPoint());
		((TextView) view.findViewById(R.id.end_point)).setText(one
				.getEndPoint());
		((TextView) view.findViewById(R.id.miss_remarks)).setText(one
				.getRemarks());
	}

	/**
	 * 设置机器人部分
	 * 
	 * @param view
	 * @param one
	 */
	private void setRobotView(View view, ProLineRobot one) {
		((TextView) view.findViewById(R.id.robot)).setText(one.getRobotName());
		((TextView) view.findViewById(R.id.power)).setText(one.getPower());
		((TextView) view.findViewById(R.id.voltage)).setText(one.getVoltage());
		((TextView) view.findViewById(R.id.run_status)).setText(one
				.getStatusDesc());
		((TextView) view.findViewById(R.id.mech_err)).setText(one
				.getFailDesc());
		((TextView) view.findViewById(R.id.obstacle)).setText(one
				.getBlockDesc());
		((TextView) view.findViewById(R.id.refresh_time)).setText(one
				.getUpdateTime());
		((TextView) view.findViewById(R.id.now_line)).setText(one.getMapName()
				+ "【" + one.getMapNameBuss() + "】");
		((TextView) view.findViewById(R.id.now_point)).setText(one
				.getNowPoint() + "【" + one.getNowPointBuss() + "】");
		((TextView) view.findViewById(R.id.target_point)).setText(one
				.getTargetPoint() + "【" + one.getTargetPointBuss() + "】");
		((TextView) view.findViewById(R.id.operation)).setText(one
				.getOperationDesc());
		// 按钮部分
		if (one.getFromBt() != null) {
			// Buttons are configured only when getFromBt() is non-null. Each button's enabled flag
			// and message come from getToBt().
			setBtBk(one, view, R.id.auto_btn, one.getToBt().AUTO_BTN,
					one.getToBt().AUTO_BTN_ALERT);
			setBtBk(one, view, R.id.to_c_unload, one.getToBt().TO_C_UNLOAD,
					one.getToBt().TO_C_UNLOAD_ALERT);
			setBtBk(one, view, R.id.to_c_load, one.getToBt().TO_C_LOAD,
					one.getToBt().TO_C_LOAD_ALERT);
			setBtBk(one, view, R.id.to_c_unload_d_load,
					one.getToBt().TO_C_UNLOAD_D_LOAD, one.getToBt()
							.TO_C_UNLOAD_D_LOAD_ALERT);
			setBtBk(one, view, R.id.to_d_unload, one.getToBt().TO_D_UNLOAD,
					one.getToBt().TO_D_UNLOAD_ALERT);
			setBtBk(one, view, R.id.to_d_load, one.getToBt().TO_D_LOAD,
					one.getToBt().TO_D_LOAD_ALERT);
			setBtBk(one, view, R.id.to_d_unload_c_load,
					one.getToBt().TO_D_UNLOAD_C_LOAD, one.getToBt()
							.TO_D_UNLOAD_C_LOAD_ALERT);
		}
	}

	/**
	 * 创建View
	 * 
	 * @param one
	 */
	private View createRobotView(ProLineRobot one) {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so show supplies the layout params when it adds the card.
		View view = mInflater.inflate(R.layout.line_to_robot, null);
		// 从one对象里获取数据
		setRobotView(view, one);
		setMesMissView(view, one.getMesMiss());
		// show uses this tag to match later updates to the card by robot id.
		view.setTag(one);
		return view;
	}

	/**
	 * 设置按钮
	 * 
	 * @param one
	 * @param view
	 * @param rid
	 * @param isValid
	 * @param noPriAlter
	 */
	private void setBtBk(final ProLineRobot one, final View view,
			final int rid, boolean isValid, final String noPriAlter) {
		// isValid chooses between a button that asks for confirmation and sends a command, and one
		// that only shows noPriAlter when tapped.
		if (isValid) {
			view.findViewById(rid).setBackground(
					getResources().getDrawable(R.drawable.bt_valid_bk));
			view.findViewById(rid).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					new PublicAlert(LineToActivity.this, "确定要执行指令？",
							getResources().getString(R.string.cancel),
							getResources().getString(R.string.ok), v,
							new PublicAlertListener() {

								@Override
								public void showBefore() {
								}

								@Override
								public void cancel() {
								}

								@Override
								public void ok() {
									loading.show();
									// The command string sent to btnTo is chosen by the button's
									// view id; for example, R.id.to_c_load sends TO_C_LOAD for
									// this robot on the current line.
									if (rid == R.id.auto_btn) {
										service.btnTo(
												lineAccount.getProLineId(),
												one.getRobotId(), "AUTO_BTN");
									} else if (rid == R.id.to_c_unload) {
										service.btnTo(
												lineAccount.getProLineId(),
												one.getRobotId(),
												"TO_C_UNLOAD");
									} else if (rid == R.id.to_d_unload) {
										service.btnTo(
												lineAccount.getProLineId(),
												one.getRobotId(),
												"TO_D_UNLOAD");
									} else if (rid == R.id.to_c_load) {
										service.btnTo(
												lineAccount.getProLineId(),
												one.getRobotId(), "TO_C_LOAD");
									} else if (rid == R.id.to_d_load) {
										service.btnTo(
												lineAccount.getProLineId(),
												one.getRobotId(), "TO_D_LOAD");
									} else if (rid == R.id.to_c_unload_d_load) {
										service.btnTo(
												lineAccount.getProLineId(),
												one.getRobotId(),
												"TO_C_UNLOAD_D_LOAD");
									} else if (rid == R.id.to_d_unload_c_load) {
										service.btnTo(
												lineAccount.getProLineId(),
												one.getRobotId(),
												"TO_D_UNLOAD_C_LOAD");
									}
								}

								@Override
								public void dismiss() {
								}

								@Override
								public void ok(String op) {
								}
							});
				}
			});
		} else {
			view.findViewById(rid).setBackground(
					getResources().getDrawable(R.drawable.bt_invalid_bk));
			view.findViewById(rid).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					YHUtil.Alert(LineToActivity.this, noPriAlter);
				}
			});
		}
	}

	/**
	 * 是否数据有变化
	 * 
	 * @param newProlineAccount
	 * @return
	 */
	private boolean isVaried(ProLineAccount newProlineAccount) {
		// Having no current account counts as a change, which forces the first full draw.
		if (lineAccount == null) {
			return true;
		} else {
			// Robots are compared by id, position by position: [1,2] against [1,2] is unchanged,
			// [1,2] against [2,1] is changed, and lists of different sizes are always changed.
			if (lineAccount.getProLineRobots().size() == newProlineAccount
					.getProLineRobots().size()) {
				for (int i = 0; i < lineAccount.getProLineRobots().size(); i++) {
					if (lineAccount.getProLineRobots().get(i).getRobotId() != newProlineAccount
							.getProLineRobots().get(i).getRobotId()) {
						return true;
					}
				}
				return false;
			} else {
				return true;
			}
		}
	}
}
