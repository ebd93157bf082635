/*
 * Robolectric tests that drive the main work-platform activity against the stub fleet server held
 * in `server`, covering the robot control and simulation panels, the robot popup, the
 * create-mission popup and the three mission-list popups. Each test logs in, clicks real views,
 * waits for the alert text a step must produce, then reads back the stub's JSON rows to check what
 * the app sent. The helpers find popups through the window list that WindowManagerGlobal keeps,
 * newest last, and tap through input and confirm alerts. `openMap` and `createPopup` wait for
 * asynchronously loaded data before a test touches the views.
 */
package com.yh.infogo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.stub.FleetServer;

/** Robot control and simulation panels, the robot, create-mission and mission-list popups of the main screen. */
public class RobotMissionPopupTest extends AppTestCase {

	@Test
	public void robotControlPanelStopsRunsAndResumesTheChosenRobot() {
		WorkPlatformActivity main = openMap("admin", "123456");
		chooseOperation(main, "小车控制", R.id.mapop_robot_option);
		Spinner robots = (Spinner) main.findViewById(R.id.mapop_robot_option);
		assertEquals(Arrays.asList("AGV-01", "AGV-02"), items(robots));
		TextView log = (TextView) main.findViewById(R.id.mapop_robot_logo);
		// The log is filled by the live update, so the test waits for AGV-01's now_point before it
		// checks the log format.
		waitFor("AGV-01 log", () -> log.getText().toString().contains("\"now_point\":\"1\""));
		// The pattern needs a timestamp, two spaces, then one JSON object that holds
		// bizhang_status 0.
		assertTrue(log.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d  \\{.*\"bizhang_status\":0.*\\}"));

		main.findViewById(R.id.mapop_robot_stop).performClick();
		waitForAlert("发送停止指令成功");
		// By the time the success alert shows, the stub row for robot 1 must already hold STATE 3.
		assertEquals(3, robotState(1).getIntValue("STATE"));
		// The counters change only on a later refresh, so they are awaited rather than asserted at
		// once.
		waitFor("no robot working", () -> "0".equals(text(main, R.id.robot_work_num)));
		main.findViewById(R.id.mapop_robot_run).performClick();
		waitForAlert("发送恢复行走指令成功");
		waitFor("AGV-01 working again", () -> "1".equals(text(main, R.id.robot_work_num)));

		// Index 1 switches the panel to AGV-02, whose log is recognised by now_point 4.
		robots.setSelection(1);
		waitFor("AGV-02 log", () -> log.getText().toString().contains("\"now_point\":\"4\""));
		main.findViewById(R.id.mapop_robot_resumemiss).performClick();
		waitForAlert(string(R.string.workplat_ui_alert_miss_resumeok));
		assertEquals(1, robotState(2).getIntValue("STATE"));
		waitFor("AGV-02 idle", () -> "1".equals(text(main, R.id.robot_idle_num)));
	}

	@Test
	public void robotControlPanelOpensBeforeTheFirstLiveUpdate() {
		// Every real-time state query fails, so no robot ever reaches the panel's spinner.
		server.on("traff/appTraffCmd/queryRobotRealTimeState", (d, r) -> FleetServer.fail("x"));
		WorkPlatformActivity main = login("admin", "123456");
		// The map-rule alert marks that the map has loaded, so the panel opens before any live
		// update has come in.
		waitForAlert(string(R.string.workplat_ui_alert_map_rulegetok));
		chooseOperation(main, "小车控制", R.id.mapop_robot_option);
		assertEquals(0, ((Spinner) main.findViewById(R.id.mapop_robot_option)).getCount());
	}

	@Test
	public void simulatedRobotIsEditedStartedAndStopped() {
		WorkPlatformActivity main = openMap("admin", "123456");
		chooseOperation(main, "仿    真", R.id.simurobot_areas);
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.simurobot_areas);
		// Three child rows are expected, and the second of them is read as AGV-02.
		waitFor("simulated robots", () -> rows.getChildCount() == 3);
		View row = rows.getChildAt(1);
		assertEquals("AGV-02", text(row, R.id.simu_robotname));
		// Each line click opens an input alert, and `answer` fills it in and taps ok.
		row.findViewById(R.id.power_init_line).performClick();
		answer("60");
		row.findViewById(R.id.power_reduce_line).performClick();
		answer("0.8");
		row.findViewById(R.id.now_point_line).performClick();
		answer("5");
		// The typed value is shown in the row before the update is sent.
		assertEquals("60", text(row, R.id.power_init));
		row.findViewById(R.id.simu_update).performClick();
		waitForAlert(string(R.string.workplat_ui_alert_sim_updateok));
		// `stored` is the stub's row itself, so the later start and stop asserts see its changes
		// without a new lookup.
		JSONObject stored = server.find("simuRobots", "ROBOT_ID", 2);
		assertEquals(60, stored.getIntValue("POWER_INIT"));
		assertEquals(0.8f, stored.getFloatValue("POWER_REDUCE"), 0.001f);
		assertEquals("5", stored.getString("NOW_POINT"));

		// The same button toggles: the first click starts the robot and relabels the button with
		// the stop text, and the second click stops it.
		row.findViewById(R.id.simu_exec).performClick();
		waitForAlert(string(R.string.workplat_ui_alert_sim_startok));
		assertTrue(stored.getBooleanValue("IS_START"));
		assertEquals(string(R.string.workplat_ui_simu_stop), text(row, R.id.simu_exec));
		row.findViewById(R.id.simu_exec).performClick();
		waitForAlert(string(R.string.workplat_ui_alert_sim_stopok));
		assertFalse(stored.getBooleanValue("IS_START"));
	}

	@Test
	public void robotPopupShowsTheRobotAndSendsItsControls() {
		WorkPlatformActivity main = openMap("admin", "123456");
		main.findViewById(R.id.robot_operation_bt).performClick();
		View pop = popup(R.id.robot_select);
		waitFor("AGV-01 info", () -> "运行中".equals(text(pop, R.id.robot_state)));
		assertEquals("82", text(pop, R.id.robot_battery));
		assertEquals("0.8", text(pop, R.id.robot_speed));
		assertEquals("上料送下料", text(pop, R.id.mission_id));
		assertEquals(View.VISIBLE, pop.findViewById(R.id.mission_have).getVisibility());
		assertFalse(((CheckBox) pop.findViewById(R.id.robot_assist_block)).isChecked());

		// Each row gives the view to click, the success alert it must raise, the robotState field
		// it changes and the value expected afterwards. The rows share one robot row and run in
		// order, so for example stop leaves STATE 3 and the following run sets it to 2.
		Object[][] controls = { { R.id.robot_recharge, "发送去充电指令成功", "STATE", 4 },
				{ R.id.robot_rest, "发送去休息指令成功", "STATE", 1 }, { R.id.robot_stop, "发送停止指令成功", "STATE", 3 },
				{ R.id.robot_run, "发送恢复行走指令成功", "STATE", 2 }, { R.id.robot_offline, "发送离线指令成功", "IS_MANUOFFLINE", true },
				{ R.id.robot_online, "发送上线指令成功", "IS_MANUOFFLINE", false },
				{ R.id.robot_block_close, "发送关闭避障指令成功", "BIZHANG_STATUS", 1 },
				{ R.id.robot_block_open, "发送打开避障指令成功", "BIZHANG_STATUS", 0 },
				{ R.id.robot_assist_block, "设置手动避障指令成功", "ASSIST_BLOCK_AUTO", false } };
		for (Object[] c : controls) {
			pop.findViewById((Integer) c[0]).performClick();
			waitForAlert((String) c[1]);
			// The alert text serves as the assertion message, so a failing row names its control.
			assertEquals((String) c[1], c[3], robotState(1).get(c[2]));
		}

		assertEquals(View.VISIBLE, pop.findViewById(R.id.robot_point_update_line).getVisibility());
		pop.findViewById(R.id.robot_point_update).performClick();
		// The point-update input is titled with the robot's coordinates and prefilled with its
		// current point "1"; answering "103" must save x 4.40 and y 2.00 onto the stub point with
		// ID 3.
		assertEquals("x=4.40  y=2.00", text(popup(R.id.input), R.id.title));
		assertEquals("1", text(popup(R.id.input), R.id.input));
		answer("103");
		waitForAlert("更新点位成功");
		JSONObject point = server.find("robotPoints", "ID", 3);
		assertEquals("4.40", point.getString("X"));
		assertEquals("2.00", point.getString("Y"));

		assertEquals(View.VISIBLE, pop.findViewById(R.id.robot_log_line).getVisibility());
		pop.findViewById(R.id.robot_log).performClick();
		// The log opens as a Dialog rather than a popup window, so it is read through
		// ShadowDialog.
		Dialog log = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) log.findViewById(R.id.alert_info)).getText().toString()
				.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d:  \\{.*\"now_point\":\"1\"\\}"));
	}

	@Test
	public void robotPopupNeedsOneOfTheUsersRobotsOnTheMap() {
		// worker owns AGV-01 and AGV-02 (map 1); map 2 has AGV-03 and AGV-04 (offline).
		WorkPlatformActivity main = openMap("worker", "654321");
		((Spinner) main.findViewById(R.id.map_area_option)).setSelection(1);
		// Both checks are needed: the map id can switch before map 2's robots have loaded, and the
		// disconnect count of 1 shows that they have.
		waitFor("robots of map 2", () -> MapInfo.getInstance().getDbId() == 2 && "1".equals(text(main, R.id.robot_disconnect_num)));
		main.findViewById(R.id.robot_operation_bt).performClick();
		waitForAlert("没有机器人");
		// With no robot of the user's on map 2, the popup must not open at all.
		assertNull(shown(R.id.robot_select));
	}

	@Test
	public void robotPopupCancelsTheMissionAndFinishesAManualStep() {
		WorkPlatformActivity main = openMap("admin", "123456");
		main.findViewById(R.id.robot_operation_bt).performClick();
		View pop = popup(R.id.robot_select);
		waitFor("AGV-01 mission", () -> "上料送下料".equals(text(pop, R.id.mission_id)));
		pop.findViewById(R.id.mission_cancel).performClick();
		confirm("确认取消任务？");
		waitForAlert("取消任务成功");
		// Cancelling sets the mission row's STATUS to 6 and switches the popup to its no-mission
		// view.
		assertEquals(6, mission(1).getIntValue("STATUS"));
		assertEquals(View.VISIBLE, pop.findViewById(R.id.mission_no).getVisibility());

		// AGV-02's not-issued mission is under way now.
		synchronized (server.db) {
			mission(2).put("STATUS", 1);
		}
		((Spinner) pop.findViewById(R.id.robot_select)).setSelection(1);
		// Selecting AGV-02 must load the mission that was just set to STATUS 1.
		waitFor("AGV-02 mission", () -> "M20240520002".equals(text(pop, R.id.mission_id)));
		pop.findViewById(R.id.mission_over_manual).performClick();
		waitForAlert("手动完成任务成功");
		assertEquals(2, mission(2).getIntValue("STATUS"));
		// A manual finish is expected to leave STATUS 2 and CURR_STEP 1.
		assertEquals(1, mission(2).getIntValue("CURR_STEP"));
	}

	@Test
	public void robotPopupAsksTheOneTimePasswordAndShowsARefusal() {
		WorkPlatformActivity main = openMap("worker", "654321");
		main.findViewById(R.id.robot_operation_bt).performClick();
		View pop = popup(R.id.robot_select);
		waitFor("AGV-01 info", () -> "运行中".equals(text(pop, R.id.robot_state)));
		// For this user the first control click asks for a one-time password instead of sending
		// the command.
		pop.findViewById(R.id.robot_stop).performClick();
		answer("0000");
		waitForAlert("权限密码验证失败！");
		pop.findViewById(R.id.robot_stop).performClick();
		answer("1357");
		waitForAlert("权限密码验证成功！");
		// An accepted password alone sends nothing, so STATE stays 2 until stop is clicked again,
		// this time with no prompt.
		assertEquals(2, robotState(1).getIntValue("STATE"));
		pop.findViewById(R.id.robot_stop).performClick();
		waitForAlert("发送停止指令成功");
		assertEquals(3, robotState(1).getIntValue("STATE"));

		// Any failing control request must surface as the failure alert.
		server.on("traff/appTraffCmd/robotControl", (d, r) -> FleetServer.fail("x"));
		pop.findViewById(R.id.robot_run).performClick();
		waitForAlert("发送恢复行走指令失败");
	}

	@Test
	public void createMissionFromTemplateAndCustomStoresItNotIssued() {
		WorkPlatformActivity main = openMap("admin", "123456");
		main.findViewById(R.id.mission_create_bt).performClick();
		View pop = createPopup();
		assertEquals(Arrays.asList("上料送下料", "回充电桩"), items(spinner(pop, R.id.mission_profile)));
		assertEquals(Arrays.asList("--无作业--", "取货", "放货", "充电", "等待"), items(spinner(pop, R.id.operation)));
		// Index 0 of the robot list is a placeholder, so index 1 is AGV-01 and index 2 is AGV-02.
		assertEquals(Arrays.asList("--不指定--", "AGV-01", "AGV-02"), items(spinner(pop, R.id.robot_select)));
		spinner(pop, R.id.robot_select).setSelection(1);
		spinner(pop, R.id.mission_profile).setSelection(1);
		((EditText) pop.findViewById(R.id.priority)).setText("5");
		pop.findViewById(R.id.create).performClick();
		waitForAlert("任务下发成功");
		// A successful creation closes the popup.
		assertNull(shown(R.id.create));
		JSONObject m = lastMission();
		assertEquals("回充电桩", m.getString("MISSION_APP_NAME"));
		// The template mission is stored with STATUS 0, ROBOT_ID 1, priority 5 and map 1.
		assertEquals(Arrays.asList(0, 1, 5, 1), Arrays.asList(m.get("STATUS"), m.get("ROBOT_ID"), m.get("PRIORITY"), m.get("MAP_ID")));

		main.findViewById(R.id.mission_create_bt).performClick();
		View custom = createPopup();
		// This click switches the popup to a custom mission built from a point and an operation.
		custom.findViewById(R.id.isuse_mission_profile).performClick();
		((EditText) custom.findViewById(R.id.point_code)).setText("3");
		((EditText) custom.findViewById(R.id.priority)).setText("2");
		// Operation index 2, the third entry, is stored as operation_code UNLOAD on the single
		// step.
		spinner(custom, R.id.operation).setSelection(2);
		spinner(custom, R.id.robot_select).setSelection(2);
		custom.findViewById(R.id.create).performClick();
		// Both creations raise the same alert, so the count must reach two before the second one
		// counts as done.
		waitFor("second mission", () -> Collections.frequency(alerts(), "任务下发成功") == 2);
		assertNull(shown(R.id.create));
		m = lastMission();
		assertEquals(Arrays.asList(0, 2, 2), Arrays.asList(m.get("STATUS"), m.get("ROBOT_ID"), m.get("PRIORITY")));
		JSONObject step = m.getJSONArray("STEP_LIST").getJSONObject(0);
		assertEquals("3", step.getString("map_point_seq"));
		assertEquals("UNLOAD", step.getString("operation_code"));
		// The counter must reach 3 once both new missions are stored.
		waitFor("three not issued", () -> "3".equals(text(main, R.id.mission_noissue_num)));
	}

	@Test
	public void createMissionRefusesBadInputAndShowsAServerRefusal() {
		WorkPlatformActivity main = openMap("admin", "123456");
		// The row count taken here shows later that rejected input created nothing.
		int before = server.table("missions").size();
		main.findViewById(R.id.mission_create_bt).performClick();
		View pop = createPopup();
		EditText priority = (EditText) pop.findViewById(R.id.priority);
		priority.setText("5");
		pop.findViewById(R.id.create).performClick();
		// Validation runs in order: the robot is checked first, then the priority, which must be 0
		// to 9 so 10 fails, then the target point in custom mode.
		waitForAlert("请选择机器人");
		spinner(pop, R.id.robot_select).setSelection(1);
		priority.setText("10");
		pop.findViewById(R.id.create).performClick();
		waitForAlert("请设置优先级在0到9间");
		pop.findViewById(R.id.isuse_mission_profile).performClick();
		priority.setText("5");
		pop.findViewById(R.id.create).performClick();
		waitForAlert("请设置目标节点");
		// The idle gives any stray create request time to arrive before the count is compared.
		idleFor(200);
		assertEquals(before, server.table("missions").size());

		// With creation failing, the popup must stay open so the input can be sent again.
		server.on("dis/mission/create", (d, r) -> FleetServer.fail("x"));
		((EditText) pop.findViewById(R.id.point_code)).setText("3");
		pop.findViewById(R.id.create).performClick();
		waitForAlert("任务下发失败");
		assertNotNull(shown(R.id.create));
	}

	@Test
	public void executingAndErrorListsCancelTheirMission() {
		WorkPlatformActivity main = openMap("admin", "123456");
		main.findViewById(R.id.mission_execting_bt).performClick();
		View row = missionRow("上料送下料");
		assertEquals("AGV-01", text(row, R.id.mission_robot));
		// The list and its mask each count as one popup window.
		assertEquals("list and its mask", 2, popups());
		row.findViewById(R.id.mission_cancel).performClick();
		confirm("确认取消任务？");
		waitForAlert("任务取消成功");
		assertEquals(6, mission(1).getIntValue("STATUS"));
		assertEquals("popup and mask closed", 0, popups());
		main.findViewById(R.id.mission_execting_bt).performClick();
		// Reopening with nothing executing must show the empty view and no rows.
		View empty = popup(R.id.missions_line);
		waitFor("no executing mission", () -> empty.findViewById(R.id.mission_no).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ViewGroup) empty.findViewById(R.id.missions_line)).getChildCount());
		empty.findViewById(R.id.back).performClick();
		assertEquals(0, popups());

		((Spinner) main.findViewById(R.id.map_area_option)).setSelection(1);
		// Map 2 carries one error mission, which is awaited before its list is opened.
		waitFor("map 2 with its error mission", () -> "1".equals(text(main, R.id.mission_err_num)));
		main.findViewById(R.id.mission_err_bt).performClick();
		row = missionRow("入库送出库");
		assertEquals("AGV-03", text(row, R.id.mission_robot));
		row.findViewById(R.id.mission_cancel).performClick();
		confirm("确认取消任务？");
		// The second cancel raises the same alert, so it is counted.
		waitFor("second cancel", () -> Collections.frequency(alerts(), "任务取消成功") == 2);
		assertEquals(6, mission(3).getIntValue("STATUS"));
		assertEquals("popup and mask closed", 0, popups());
	}

	@Test
	public void notIssuedListAsksThePasswordBeforeCancelling() {
		WorkPlatformActivity main = openMap("worker", "654321");
		main.findViewById(R.id.mission_noissue_bt).performClick();
		View row = missionRow("M20240520002");
		assertEquals("AGV-02", text(row, R.id.mission_robot));
		row.findViewById(R.id.mission_cancel).performClick();
		// The password is accepted but nothing is cancelled yet, so STATUS stays 0 until the
		// confirm.
		answer("1357");
		waitForAlert("权限密码验证成功！");
		assertEquals(0, mission(2).getIntValue("STATUS"));
		row.findViewById(R.id.mission_cancel).performClick();
		confirm("确认取消任务？");
		waitForAlert("任务取消成功");
		assertEquals(6, mission(2).getIntValue("STATUS"));
		assertEquals("popup and mask closed", 0, popups());
		waitFor("none not issued", () -> "0".equals(text(main, R.id.mission_noissue_num)));
	}

	@Test
	public void roleFourIsRefusedTheMissionLists() {
		// The stub user is given role 4 before login, so the app reads the new role.
		server.find("users", "account", "worker").put("roleId", 4);
		WorkPlatformActivity main = openMap("worker", "654321");
		for (int bt : new int[] { R.id.mission_execting_bt, R.id.mission_err_bt, R.id.mission_noissue_bt }) {
			main.findViewById(bt).performClick();
		}
		// After idling, each of the three clicks must have raised the refusal and no list may be
		// shown.
		idleFor(300);
		assertEquals(3, Collections.frequency(alerts(), "您没有操作权限！"));
		assertNull(shown(R.id.missions_line));
	}

	/** Logs in and waits until the first map shows its two robots. */
	private WorkPlatformActivity openMap(String account, String pwd) {
		WorkPlatformActivity main = login(account, pwd);
		// Map 1 counts as ready once its robot total reads 2.
		waitFor("robots of map 1", () -> "2".equals(text(main, R.id.robot_num_sum)));
		return main;
	}

	/** Opens the map edit area, picks a map operation in its spinner and waits for the operation's panel. */
	private void chooseOperation(WorkPlatformActivity main, String name, int panelView) {
		main.clickMenuItem("地图编辑");
		// The operation's index is taken from the user's operation list, which is assumed to match
		// the spinner's order.
		List<String> funs = Arrays.asList(MyApplication.getInstance().getUser_2().getMapOperFuns());
		Spinner sp = (Spinner) main.findViewById(R.id.map_edit_funlist);
		int i = funs.indexOf(name);
		// The listener reads the picked item's view (Robolectric's setSelection hands it null).
		sp.getOnItemSelectedListener().onItemSelected(sp, sp.getAdapter().getView(i, null, sp), i, i);
		waitFor(name + " panel", () -> main.findViewById(panelView) != null);
	}

	/** Every window now shown (activities, popups, masks), oldest first. */
	private List<View> windows() {
		// Idling first lets pending UI work run, so the list reflects the windows actually shown.
		idleFor(50);
		return new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
	}

	/** The number of popup windows (popups, alerts and their masks) now shown. */
	private int popups() {
		int n = 0;
		for (View w : windows()) {
			// Popups, alerts and masks have PopupDecorView roots, which the activity window does
			// not.
			n += w.getClass().getSimpleName().equals("PopupDecorView") ? 1 : 0;
		}
		return n;
	}

	/** The newest shown window holding a view with this id, or null. */
	private View shown(int id) {
		List<View> all = windows();
		// The walk runs from the end, so the newest matching window wins.
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).findViewById(id) != null) {
				return all.get(i);
			}
		}
		return null;
	}

	/**
	 * Waits until a window holding the id appears; the one-slot array carries the result out of
	 * the lambda, which can capture only effectively final locals.
	 */
	private View popup(int id) {
		View[] found = new View[1];
		waitFor("popup with " + id, () -> (found[0] = shown(id)) != null);
		return found[0];
	}

	/** Types into the newest input alert and taps its ok. */
	private void answer(String input) {
		View alert = popup(R.id.input);
		((EditText) alert.findViewById(R.id.input)).setText(input);
		alert.findViewById(R.id.ok).performClick();
	}

	private void confirm(String question) {
		View alert = popup(R.id.alert_info);
		// The alert's text must equal the expected question before ok is tapped.
		assertEquals(question, text(alert, R.id.alert_info));
		alert.findViewById(R.id.ok).performClick();
	}

	/** The create-mission popup once its templates and operations have come. */
	private View createPopup() {
		View pop = popup(R.id.create);
		// The popup is ready only when both spinners hold their expected counts: two templates and
		// five operations, placeholder included.
		waitFor("templates and operations", () -> spinner(pop, R.id.mission_profile).getCount() == 2
				&& spinner(pop, R.id.operation).getCount() == 5);
		return pop;
	}

	/** The only row of the newest mission list popup, checked by its name. */
	private View missionRow(String name) {
		ViewGroup rows = (ViewGroup) popup(R.id.missions_line).findViewById(R.id.missions_line);
		// The rows load asynchronously, so the single row is awaited before its name is checked.
		waitFor("mission row", () -> rows.getChildCount() == 1);
		assertEquals(name, text(rows.getChildAt(0), R.id.mission_id));
		return rows.getChildAt(0);
	}

	private static Spinner spinner(View v, int id) {
		return (Spinner) v.findViewById(id);
	}

	private static List<String> items(Spinner s) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < s.getCount(); i++) {
			// String.valueOf turns each adapter item into text, yielding "null" for a null item.
			items.add(String.valueOf(s.getItemAtPosition(i)));
		}
		return items;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(WorkPlatformActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private JSONObject robotState(int robotId) {
		return server.find("robotStates", "ROBOT_ID", robotId);
	}

	private JSONObject mission(int id) {
		return server.find("missions", "ID", id);
	}

	private JSONObject lastMission() {
		// The newest mission is the last row of the stub's missions table.
		return server.table("missions").getJSONObject(server.table("missions").size() - 1);
	}
}
