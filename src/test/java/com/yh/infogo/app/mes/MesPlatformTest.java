/*
 * Robolectric tests of the MES line platform, the from and to station screens and the mission
 * record screen. Each test acts through taps, popup windows and confirmations and then checks
 * alerts, shown texts and server rows. openPlatform and openMenu log in and keep the work platform
 * in main, so a second screen in the same test reuses that login, and a test that sets main first
 * makes openMenu use that user. Popups are found among the window manager's root views, and steps
 * wait with waitFor because replies and polls arrive asynchronously.
 */
package com.yh.infogo.app.mes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.AppTestCase;
import com.yh.infogo.app.WorkPlatformActivity;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.stub.FleetServer;

import jxl.Sheet;
import jxl.Workbook;

/** The MES line platform, the from and to stations and the MES mission records, from a login. */
public class MesPlatformTest extends AppTestCase {

	/**
	 * Set by openPlatform, by openMenu when still null, or directly by a test that logs in as
	 * another user.
	 */
	private WorkPlatformActivity main;

	// ---- line platform ----

	@Test
	public void platformDrawsLinesAndSendsItsActions() {
		LinePlatformActivity p = openPlatform();
		View from = card(p, 1, true);
		assertEquals("一号线", text(from, R.id.proline_name));
		assertEquals("AGV-01,AGV-02", text(from, R.id.robots_name));
		assertEquals("有料车", text(from, R.id.a_trailer));
		assertEquals("无料车", text(from, R.id.b_trailer));
		assertEquals("二号线", text(card(p, 2, false), R.id.proline_name));

		// trailer B: pick "有料车"
		click(from, R.id.b_trailer);
		// The popup title shows B's current state. Option 0 then sets HAVE_TRAILER_B true.
		View w = popup(p, R.id.options);
		assertEquals("修改B点料车状态(无料车)", text(w, R.id.alert_info));
		((RadioGroup) w.findViewById(R.id.options)).getChildAt(0).performClick();
		click(w, R.id.ok);
		waitForAlert("修改点位料车成功！");
		assertTrue(line(1).getBooleanValue("HAVE_TRAILER_B"));
		// trailer C: OK without a pick sends nothing (the earlier pick is not re-sent)
		click(card(p, 1, false), R.id.c_trailer);
		click(popup(p, R.id.options), R.id.ok);
		waitForAlert("您未选中！");

		// keep-wait and auto-flow
		click(from, R.id.keep_wait);
		click(card(p, 1, false), R.id.auto_flow);
		waitFor("two saves", () -> Collections.frequency(alerts(), "修改成功") == 2);
		assertTrue(platform(1).getBooleanValue("IS_KEEP_WAIT"));
		assertTrue(platform(1).getBooleanValue("IS_AUTO_FLOW"));

		// the to station raises a material call, the from station answers it
		click(card(p, 1, false), R.id.deal_call);
		w = popup(p, R.id.input);
		// The call popup opens with a default message, which is sent unchanged.
		assertEquals("缺料了，赶紧安排！", text(w, R.id.input));
		click(w, R.id.ok);
		waitForAlert("通知发送成功");
		// The call shows on the from card only once a poll brings it.
		waitFor("call shown", () -> card(p, 1, true).findViewById(R.id.call_line).getVisibility() == View.VISIBLE
				&& text(card(p, 1, true), R.id.call_info).equals("缺料了，赶紧安排！"));
		click(card(p, 1, true), R.id.deal_call);
		w = popup(p, R.id.input);
		((EditText) w.findViewById(R.id.input)).setText("十分钟到");
		click(w, R.id.ok);
		waitForAlert("处理成功");
		// After the answer, the to card shows it and the from card hides its call line.
		waitFor("answer shown", () -> text(card(p, 1, false), R.id.response_info).equals("十分钟到")
				&& card(p, 1, true).findViewById(R.id.call_line).getVisibility() == View.GONE);

		// robot buttons: a refused one shows its reason, an allowed one asks and sends
		click(card(p, 1, true), R.id.view_agv);
		// view_agv shows the robot rows that the following taps need.
		click(robot(card(p, 1, true), "AGV-01"), R.id.ab_to_rest);
		waitForAlert("小车已在待命点");
		click(robot(card(p, 1, true), "AGV-02"), R.id.ab_to_rest);
		confirm(p);
		waitForAlert("指令下发成功");
		click(robot(card(p, 1, false), "AGV-01"), R.id.to_d_load);
		confirm(p);
		waitFor("two commands", () -> Collections.frequency(alerts(), "指令下发成功") == 2);
		waitFor("robot and trailer shown", () -> text(robot(card(p, 1, true), "AGV-02"), R.id.now_point).equals("待命点")
				&& text(card(p, 1, false), R.id.d_trailer).equals("无料车"));
		// HAVE_TRAILER_C stays false because the earlier OK sent nothing. Only the B change
		// produced a trailer success alert.
		assertFalse(line(1).getBooleanValue("HAVE_TRAILER_C"));
		assertEquals(1, Collections.frequency(alerts(), "修改点位料车成功！"));
	}

	@Test
	public void prepareMaterialViewCallAndCancel() {
		LinePlatformActivity p = openPlatform();
		click(card(p, 1, true), R.id.a_matready);
		View w = matReadyRows(p);
		assertEquals("机型A", text(w, R.id.mech_type));
		ViewGroup rows = (ViewGroup) w.findViewById(R.id.mat_lines);
		// The first material row defaults to M001. A second row switched to from type 1 loads M002
		// asynchronously, and OK stores both rows in order with MAT_STATUS 1.
		assertEquals("M001", ((Spinner) rows.getChildAt(0).findViewById(R.id.material_code)).getSelectedItem());
		((EditText) rows.getChildAt(0).findViewById(R.id.material_num)).setText("5");
		click(w, R.id.mat_add);
		View second = rows.getChildAt(rows.getChildCount() - 1);
		((Spinner) second.findViewById(R.id.from_type)).setSelection(1);
		waitFor("second material", () -> "M002".equals(((Spinner) second.findViewById(R.id.material_code)).getSelectedItem()));
		((EditText) second.findViewById(R.id.material_num)).setText("3");
		((EditText) w.findViewById(R.id.miss_remarks)).setText("早班");
		click(w, R.id.ok);
		waitForAlert("备料成功");
		JSONArray mats = point(1, "A").getJSONArray("MATS");
		assertEquals(1, point(1, "A").getIntValue("MAT_STATUS"));
		// Codes and numbers are read in row order and joined, so one assertion checks both rows.
		assertEquals("M001×5,M002×3", mats.getJSONObject(0).getString("MAT_CODE") + "×" + mats.getJSONObject(0).getString("NUMBER")
				+ "," + mats.getJSONObject(1).getString("MAT_CODE") + "×" + mats.getJSONObject(1).getString("NUMBER"));

		// view the prepared point and call a robot to it
		waitFor("prepared point", () -> card(p, 1, true).findViewById(R.id.a_mat_info).getVisibility() == View.VISIBLE);
		// The info popup lists both rows and the remarks. Calling from it marks the card with the
		// robot that was sent.
		click(card(p, 1, true), R.id.a_mat_info);
		w = popup(p, R.id.close);
		ViewGroup shown = (ViewGroup) w.findViewById(R.id.mat_lines);
		assertEquals(2, shown.getChildCount());
		assertEquals("M002", text(shown.getChildAt(1), R.id.material_code));
		assertEquals("3", text(shown.getChildAt(1), R.id.material_num));
		assertEquals("早班", text(w, R.id.miss_remarks));
		click(w, R.id.call_agv);
		waitForAlert("叫车成功");
		waitFor("robot sent", () -> card(p, 1, true).findViewById(R.id.a_mat_agvset).getVisibility() == View.VISIBLE
				&& text(card(p, 1, true), R.id.a_mat_agvset).equals("AGV-01"));

		// cancel it
		click(card(p, 1, true), R.id.a_mat_agvset);
		// Once a robot is sent, the popup names it and hides call_agv. Cancelling resets
		// MAT_STATUS to 0 and marks mission 4, the first after the three seeded, as cancelled.
		w = popup(p, R.id.close);
		assertEquals("已派车：AGV-01", text(w, R.id.deal_msg));
		assertEquals(View.GONE, w.findViewById(R.id.call_agv).getVisibility());
		click(w, R.id.cancel);
		waitForAlert("取消成功！");
		assertEquals(0, point(1, "A").getIntValue("MAT_STATUS"));
		assertEquals("已取消", server.find("mesMissions", "ID", 4).getString("MES_STATUS"));

		// prepare and call at once
		waitFor("point free", () -> card(p, 1, true).findViewById(R.id.a_matready).getVisibility() == View.VISIBLE);
		click(card(p, 1, true), R.id.a_matready);
		w = matReadyRows(p);
		((EditText) ((ViewGroup) w.findViewById(R.id.mat_lines)).getChildAt(0).findViewById(R.id.material_num)).setText("4");
		// Calling straight from the ready popup both prepares and calls. Each success alert now
		// counts two, the new number is stored, and MAT_STATUS reaches at least 2.
		click(w, R.id.call_agv);
		waitFor("prepared and called", () -> Collections.frequency(alerts(), "叫车成功") == 2);
		assertEquals(2, Collections.frequency(alerts(), "备料成功"));
		assertEquals("4", point(1, "A").getJSONArray("MATS").getJSONObject(0).getString("NUMBER"));
		assertTrue(point(1, "A").getIntValue("MAT_STATUS") >= 2);
	}

	@Test
	public void closeAndOpenLine() {
		LinePlatformActivity p = openPlatform();
		click(card(p, 1, true), R.id.line_status_close);
		View w = popup(p, R.id.line_close_points_line);
		assertEquals("一号线", text(w, R.id.line_name));
		ViewGroup points = (ViewGroup) w.findViewById(R.id.line_close_points_line);
		assertEquals("上料口,下料口,待命点", texts(points, 0));
		ViewGroup robots = (ViewGroup) w.findViewById(R.id.robot_lines);
		assertEquals("AGV-01", text(robots.getChildAt(0), R.id.robot_name));
		assertEquals("开线", text(robots.getChildAt(0), R.id.robot_status));
		// Refusals in order: no robot checked; both robots with only the first point; one robot
		// with no point. One robot with the first point is then sent.
		click(w, R.id.ok);
		waitForAlert("请选择关线小车！");
		for (int i = 0; i < points.getChildCount(); i++) {
			((CheckBox) points.getChildAt(i)).setChecked(i == 0);
		}
		check(robots, 0, true);
		check(robots, 1, true);
		click(w, R.id.ok);
		waitForAlert("请正确设置关线点位！");
		check(robots, 1, false);
		((CheckBox) points.getChildAt(0)).setChecked(false);
		click(w, R.id.ok);
		waitForAlert("请设置关线点位！");
		((CheckBox) points.getChildAt(0)).setChecked(true);
		click(w, R.id.ok);
		waitForAlert("关线指令下发成功！");
		// The close stores robot 1 as closed and the checked point's name in LINE_CLOSE_POINTS.
		// The card then lists each robot's state.
		assertEquals(0, robotState(1).getIntValue("LINE_STATUS"));
		assertEquals("上料口", platform(1).getString("LINE_CLOSE_POINTS"));
		waitFor("line closed", () -> text(card(p, 1, true), R.id.line_status).equals("关线")
				&& texts((ViewGroup) card(p, 1, true).findViewById(R.id.line_status_robots), 0).equals("AGV-01：已关线,AGV-02：开线"));

		// close one robot
		click(card(p, 1, true), R.id.line_status_close);
		w = popup(p, R.id.line_close_points_line);
		// The second robot row's own button closes that robot at once, without the OK button.
		click(((ViewGroup) w.findViewById(R.id.robot_lines)).getChildAt(1), R.id.robot_line_status_op);
		waitForAlert("强制关线成功！");
		assertEquals(0, robotState(2).getIntValue("LINE_STATUS"));

		// open the line again
		click(card(p, 1, true), R.id.line_status_open);
		// Opening refuses an empty robot choice, then sets both robots' LINE_STATUS to 1.
		View open = popup(p, R.id.robot_lines);
		click(open, R.id.ok);
		waitForAlert("请选择开线小车！");
		check((ViewGroup) open.findViewById(R.id.robot_lines), 0, true);
		check((ViewGroup) open.findViewById(R.id.robot_lines), 1, true);
		click(open, R.id.ok);
		waitForAlert("开线指令下发成功！");
		assertEquals(1, robotState(1).getIntValue("LINE_STATUS"));
		assertEquals(1, robotState(2).getIntValue("LINE_STATUS"));
		waitFor("line open", () -> text(card(p, 1, true), R.id.line_status).equals("开线"));
	}

	@Test
	public void platformRefusalsAndServerErrors() {
		LinePlatformActivity p = openPlatform();
		// Point B has no trailer, so preparing there is refused with its alert.
		click(card(p, 1, true), R.id.b_matready);
		waitForAlert("B点无料车，不能备料！");

		// A failing material query shows its alert and closes the prepare popup.
		server.on("cdfskmes/mesPlatform/queryLineMatInfo", (d, r) -> FleetServer.fail("x"));
		click(card(p, 1, true), R.id.a_matready);
		waitForAlert("获取线路物料失败");
		waitFor("popup closed", () -> popups(p, R.id.mat_add).isEmpty());

		server.on("cdfskmes/MesPlatform/changePointTrailer", (d, r) -> FleetServer.fail("x"));
		click(card(p, 1, true), R.id.a_trailer);
		View w = popup(p, R.id.options);
		((RadioGroup) w.findViewById(R.id.options)).getChildAt(1).performClick();
		click(w, R.id.ok);
		waitForAlert("修改点位料车失败！");

		server.on("cdfskmes/mesPlatform/getLineStatusInfo", (d, r) -> FleetServer.fail("x"));
		click(card(p, 1, true), R.id.line_status_close);
		waitForAlert("获取线路状态失败！");

		// A failing platform poll puts its message in the error line.
		server.on("cdfskmes/MesPlatform/get", (d, r) -> FleetServer.fail("x"));
		waitFor("poll error shown", () -> p.findViewById(R.id.err_line).getVisibility() == View.VISIBLE
				&& text(p.findViewById(R.id.err_line), R.id.err_info).equals("获取信息失败！"));
	}

	// ---- from and to stations ----

	@Test
	public void fromStationTrailersButtonsAndNewMission() {
		LineFromActivity f = openMenu("上料工位", LineFromActivity.class);
		waitFor("robots", () -> ((ViewGroup) f.findViewById(R.id.robot_line)).getChildCount() == 2);
		assertEquals("一号线-注塑起点", text(f.getActionBar().getCustomView(), R.id.title_name));
		assertEquals("有拖车", text(f, R.id.a_trailer));
		assertEquals("无拖车", text(f, R.id.b_trailer));

		// trailer A: the title shows A's own state, also after a change
		click(f.findViewById(R.id.a_trailer_line));
		View w = popup(f, R.id.options);
		assertEquals("修改A点拖车状态(有拖车)", text(w, R.id.alert_info));
		((RadioGroup) w.findViewById(R.id.options)).getChildAt(1).performClick();
		click(w, R.id.ok);
		waitFor("A emptied", () -> text(f, R.id.a_trailer).equals("无拖车"));
		assertFalse(line(1).getBooleanValue("HAVE_TRAILER_A"));
		click(f.findViewById(R.id.a_trailer_line));
		w = popup(f, R.id.options);
		assertEquals("修改A点拖车状态(无拖车)", text(w, R.id.alert_info));
		click(w, R.id.cancel);
		click(f.findViewById(R.id.b_trailer_line));
		w = popup(f, R.id.options);
		assertEquals("修改B点拖车状态(无拖车)", text(w, R.id.alert_info));
		((RadioGroup) w.findViewById(R.id.options)).getChildAt(0).performClick();
		click(w, R.id.ok);
		waitFor("B filled", () -> text(f, R.id.b_trailer).equals("有拖车"));

		// buttons of AGV-02 (standing at A)
		View agv2 = robot(f.findViewById(R.id.robot_line), "AGV-02");
		// Going to A is refused because AGV-02 is already there. Going to B asks first, then
		// stores NOW_POINT_ID 2, which a poll shows as code and name.
		click(agv2, R.id.b_to_a);
		waitForAlert("小车已在A点");
		click(agv2, R.id.a_to_b);
		confirm(f);
		waitForAlert("指令下发成功");
		assertEquals(2, robotState(2).getIntValue("NOW_POINT_ID"));
		waitFor("AGV-02 at B", () -> text(robot(f.findViewById(R.id.robot_line), "AGV-02"), R.id.now_point).equals("P102【下料口】"));

		// a new mission for AGV-01
		click(robot(f.findViewById(R.id.robot_line), "AGV-01"), R.id.create_miss);
		// The mission popup has the robot fixed. Material index 1 becomes LINE_MATERIAL_ID 2, and
		// the mission is stored as ID 4 with robot 1, number 8, FROM_AR and the remarks.
		w = createMission(f);
		assertEquals("AGV-01", text(w, R.id.robot_name));
		Spinner cfgmiss = (Spinner) w.findViewById(R.id.cfgmiss);
		assertEquals("上料送下料", cfgmiss.getAdapter().getItem(0));
		((Spinner) w.findViewById(R.id.material)).setSelection(1);
		idleFor(100);
		((EditText) w.findViewById(R.id.material_num)).setText("8");
		((EditText) w.findViewById(R.id.miss_remarks)).setText("补料");
		click(w, R.id.ok);
		waitForAlert("任务创建成功");
		JSONObject m = server.find("mesMissions", "ID", 4);
		assertEquals("1/2/8/FROM_AR/补料", m.getIntValue("ROBOT_ID") + "/" + m.getIntValue("LINE_MATERIAL_ID") + "/"
				+ m.getIntValue("MAT_NUMBER") + "/" + m.getString("MISSION_NAME") + "/" + m.getString("REMARKS"));
		waitFor("mission shown", () -> {
			View agv1 = robot(f.findViewById(R.id.robot_line), "AGV-01");
			return agv1.findViewById(R.id.curr_miss).getVisibility() == View.VISIBLE && text(agv1, R.id.linematerial_name).equals("面板-白-V2");
		});

		// it is among the mission records
		MesMissRecordActivity rec = openMenu("任务报表", MesMissRecordActivity.class);
		// The records screen reuses main's login. Its count reaches 4, and the first eight cells
		// of the first row are compared.
		waitFor("records", () -> text(rec, R.id.mission_num).equals("4"));
		assertEquals("1,一号线,注塑,装配,4,AGV-01,M002,面板", texts(record(rec, 0), 8));
	}

	@Test
	public void createMissionRefusals() {
		LineFromActivity f = openMenu("上料工位", LineFromActivity.class);
		waitFor("robots", () -> ((ViewGroup) f.findViewById(R.id.robot_line)).getChildCount() == 2);
		click(robot(f.findViewById(R.id.robot_line), "AGV-01"), R.id.create_miss);
		View w = createMission(f);
		((EditText) w.findViewById(R.id.material_num)).setText("");
		click(w, R.id.ok);
		waitForAlert("请输入物料数量");
		assertEquals(1, popups(f, R.id.cfgmiss).size());
		server.on("cdfskmes/MesBussOp/createFromMission", (d, r) -> FleetServer.fail("x"));
		((EditText) w.findViewById(R.id.material_num)).setText("2");
		click(w, R.id.ok);
		waitForAlert("任务创建失败");
		assertEquals(3, server.table("mesMissions").size());
	}

	@Test
	public void toStationTrailersAndLoadUnloadButtons() {
		// AGV-01 is carrying a load
		JSONObject load = server.find("mesMissions", "ID", 1).clone();
		// ID 4 follows the three seeded missions. Unfinished and running, it becomes AGV-01's
		// current load.
		load.put("ID", 4);
		load.put("IS_FINISHED", false);
		load.put("MES_STATUS", "执行中");
		server.table("mesMissions").add(load);

		LineToActivity t = openMenu("下料工位", LineToActivity.class);
		waitFor("robots", () -> ((ViewGroup) t.findViewById(R.id.robot_line)).getChildCount() == 2);
		assertEquals("一号线-装配终点", text(t.getActionBar().getCustomView(), R.id.title_name));
		assertEquals("无拖车", text(t, R.id.c_trailer));
		assertEquals("有拖车", text(t, R.id.d_trailer));

		click(t.findViewById(R.id.d_trailer_line));
		// Option 1 empties D, and the to station confirms with its own change alert.
		View w = popup(t, R.id.options);
		assertEquals("修改D点拖车状态(有拖车)", text(w, R.id.alert_info));
		((RadioGroup) w.findViewById(R.id.options)).getChildAt(1).performClick();
		click(w, R.id.ok);
		waitForAlert("修改车位状态成功");
		waitFor("D emptied", () -> text(t, R.id.d_trailer).equals("无拖车"));

		View agv2 = robot(t.findViewById(R.id.robot_line), "AGV-02");
		// AGV-02 has no load and C has no trailer, so both of its buttons are refused without
		// asking.
		click(agv2, R.id.to_c_unload);
		waitForAlert("小车没有待卸物料");
		click(agv2, R.id.to_c_load);
		waitForAlert("C点无料车");

		View agv1 = robot(t.findViewById(R.id.robot_line), "AGV-01");
		assertEquals(View.VISIBLE, agv1.findViewById(R.id.curr_miss).getVisibility());
		// Unloading AGV-01 completes mission 4, fills C and hides its current mission. AGV-02 can
		// then load from C, which empties it again.
		click(agv1, R.id.to_c_unload);
		confirm(t);
		waitForAlert("指令下发成功");
		assertEquals("已完成", server.find("mesMissions", "ID", 4).getString("MES_STATUS"));
		waitFor("unloaded at C", () -> text(t, R.id.c_trailer).equals("有拖车")
				&& robot(t.findViewById(R.id.robot_line), "AGV-01").findViewById(R.id.curr_miss).getVisibility() == View.GONE);
		click(robot(t.findViewById(R.id.robot_line), "AGV-02"), R.id.to_c_load);
		confirm(t);
		waitFor("C loaded", () -> Collections.frequency(alerts(), "指令下发成功") == 2 && text(t, R.id.c_trailer).equals("无拖车"));
	}

	// ---- mission records ----

	@Test
	public void missionRecordsFilterPageAndExport() throws Exception {
		// 12 records: the 3 of the seed and 9 more of line 1
		for (int i = 4; i <= 12; i++) {
			JSONObject m = server.find("mesMissions", "ID", 1).clone();
			m.put("ID", i);
			server.table("mesMissions").add(m);
		}
		MesMissRecordActivity rec = openMenu("任务报表", MesMissRecordActivity.class);
		waitFor("records", () -> text(rec, R.id.mission_num).equals("12"));
		TableLayout table = (TableLayout) rec.findViewById(R.id.miss_table);
		// Eleven rows means a header and ten records per page. Page 2 therefore holds the last two
		// records (3 rows) and starts at sequence 11.
		assertEquals(11, table.getChildCount());
		assertEquals("全部,一号线,二号线", items((Spinner) rec.findViewById(R.id.pro_line)));
		assertEquals("全部,AGV-05", items((Spinner) rec.findViewById(R.id.robot)));

		// page 2
		click(rec.findViewById(R.id.page_next));
		waitFor("page 2", () -> table.getChildCount() == 3 && cell(rec, 0).equals("11"));

		// line and robot filters
		select(rec, R.id.pro_line, 2);
		click(rec.findViewById(R.id.query));
		waitFor("line 2", () -> table.getChildCount() == 2 && text(rec, R.id.mission_num).equals("1"));
		assertEquals("二号线", cell(rec, 1));
		select(rec, R.id.robot, 1);
		click(rec.findViewById(R.id.query));
		waitFor("robot 5", () -> table.getChildCount() == 1 && text(rec, R.id.mission_num).equals("0"));

		// dates: from 2024-12-03
		select(rec, R.id.pro_line, 0);
		select(rec, R.id.robot, 0);
		click(rec.findViewById(R.id.date_from));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.date_picker)).updateDate(2024, 11, 3);
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("2024-12-03", text(rec, R.id.date_from));
		click(rec.findViewById(R.id.query));
		// One record remains on or after that day, with 3 in cell 4.
		waitFor("from 12-03", () -> table.getChildCount() == 2 && cell(rec, 4).equals("3"));

		// export what the filters select
		File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
		// The export writes one .xls file into Pictures. Its sheet holds the header and the one
		// filtered record, and jxl's getCell takes the column first, then the row.
		dir.mkdirs();
		click(rec.findViewById(R.id.export_excel));
		waitForAlert("导出成功");
		File[] files = dir.listFiles((x, n) -> n.startsWith("MES任务记录_") && n.endsWith(".xls"));
		assertEquals(1, files.length);
		Workbook book = Workbook.getWorkbook(files[0]);
		Sheet sheet = book.getSheet("MES任务记录");
		assertEquals(2, sheet.getRows());
		assertEquals("序号|二号线|AGV-03|40", sheet.getCell(0, 0).getContents() + "|" + sheet.getCell(1, 1).getContents() + "|"
				+ sheet.getCell(5, 1).getContents() + "|" + sheet.getCell(11, 1).getContents());
		book.close();
	}

	@Test
	public void missionRecordsOfAUserWithoutRobotsInTheAreaListEveryRobot() {
		// The worker gets no robot list, yet the query is not narrowed by robot. A fourth record
		// added to the server shows up, and export still succeeds.
		main = login("worker", "654321");
		MesMissRecordActivity rec = openMenu("任务报表", MesMissRecordActivity.class);
		waitFor("records", () -> text(rec, R.id.mission_num).equals("3"));
		assertNull(((Spinner) rec.findViewById(R.id.robot)).getAdapter());
		server.table("mesMissions").add(server.find("mesMissions", "ID", 1).clone().fluentPut("ID", 4));
		click(rec.findViewById(R.id.query));
		waitFor("all robots' records", () -> text(rec, R.id.mission_num).equals("4"));
		new File(Environment.getExternalStorageDirectory(), "Pictures").mkdirs();
		click(rec.findViewById(R.id.export_excel));
		waitForAlert("导出成功");
	}

	@Test
	public void missionRecordErrors() {
		// With queries failing, the screen alerts on opening, and export alerts with its own
		// message.
		server.on("cdfskmes/mesPlatform/queryMesMiss", (d, r) -> FleetServer.fail("x"));
		server.on("cdfskmes/mesPlatform/downMesMiss", (d, r) -> FleetServer.fail("x"));
		MesMissRecordActivity rec = openMenu("任务报表", MesMissRecordActivity.class);
		waitForAlert("查询失败！");
		click(rec.findViewById(R.id.export_excel));
		waitForAlert("查询数据失败！");

		// If the lines cannot be loaded, the screen closes itself after its alert.
		server.on("cdfskmes/mes/getProLines", (d, r) -> FleetServer.fail("x"));
		MesMissRecordActivity none = openMenu("任务报表", MesMissRecordActivity.class);
		waitFor("screen closed", () -> none.isFinishing());
		assertTrue(alerts().contains(string(R.string.cdmes_linemater_alter_lineerror)));
	}

	// ---- helpers ----

	private LinePlatformActivity openPlatform() {
		main = loginAdmin();
		click(main.findViewById(R.id.line_platform));
		LinePlatformActivity p = open(LinePlatformActivity.class, waitForStarted(main, LinePlatformActivity.class));
		waitFor("line cards", () -> card(p, 1, true) != null && card(p, 1, false) != null && card(p, 2, false) != null);
		return p;
	}

	private <T extends Activity> T openMenu(String funName, Class<T> type) {
		// Logs in as admin only when no test has set main yet.
		if (main == null) {
			main = loginAdmin();
		}
		main.clickMenuItem(funName);
		return open(type, waitForStarted(main, type));
	}

	/** The card of a line on the platform (from or to side), or null. */
	private View card(LinePlatformActivity p, int lineId, boolean from) {
		ViewGroup all = (ViewGroup) p.findViewById(R.id.line_platform);
		for (int i = 0; i < all.getChildCount(); i++) {
			// Each card's tag is its LinePlatFormLine, which gives the line id and the side.
			LinePlatFormLine l = (LinePlatFormLine) all.getChildAt(i).getTag();
			if (l.getProLineId() == lineId && l.isFrom() == from) {
				return all.getChildAt(i);
			}
		}
		return null;
	}

	private View robot(View parent, String name) {
		// Takes either a station's robot_line list itself or a platform card that holds
		// line_robot_line. Rows are matched by their robot text.
		ViewGroup rows = parent instanceof ViewGroup && parent.getId() == R.id.robot_line ? (ViewGroup) parent
				: (ViewGroup) parent.findViewById(R.id.line_robot_line);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (text(rows.getChildAt(i), R.id.robot).equals(name)) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no robot " + name);
	}

	/** The shown popup windows (PopupWindow roots) that hold a view with this id, oldest first. */
	private List<View> popups(Activity a, int id) {
		List<View> found = new ArrayList<>();
		for (View w : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews()) {
			// Matched by class name prefix, so PopupWindow's nested root view classes count too.
			if (w.getClass().getName().startsWith("android.widget.PopupWindow") && w.findViewById(id) != null) {
				found.add(w);
			}
		}
		return found;
	}

	/** The newest popup holding a view with this id, waited for. */
	private View popup(Activity a, int id) {
		waitFor("popup", () -> !popups(a, id).isEmpty());
		List<View> all = popups(a, id);
		// The last one in window manager order is the most recently added.
		return all.get(all.size() - 1);
	}

	/** Confirms the "确定要执行指令？" question. */
	private void confirm(Activity a) {
		View w = popup(a, R.id.alert_info);
		assertEquals("确定要执行指令？", text(w, R.id.alert_info));
		click(w, R.id.ok);
	}

	/** The LineMatReady popup once its first material row is there. */
	private View matReadyRows(Activity a) {
		View w = popup(a, R.id.mat_add);
		// Rows are added after the popup appears, so waiting for the popup alone is not enough.
		waitFor("material rows", () -> ((ViewGroup) w.findViewById(R.id.mat_lines)).getChildCount() > 0);
		return w;
	}

	/** The CreateMission popup once both of its lists are there. */
	private View createMission(Activity a) {
		View w = popup(a, R.id.cfgmiss);
		waitFor("mission lists", () -> ((Spinner) w.findViewById(R.id.material)).getAdapter() != null
				&& ((Spinner) w.findViewById(R.id.cfgmiss)).getAdapter() != null);
		return w;
	}

	private View record(MesMissRecordActivity rec, int row) {
		// Child 0 of the table is its header, hence the + 1.
		return ((TableLayout) rec.findViewById(R.id.miss_table)).getChildAt(row + 1);
	}

	/** The text of a column of the first record row. */
	private String cell(MesMissRecordActivity rec, int col) {
		return ((TextView) ((ViewGroup) record(rec, 0)).getChildAt(col)).getText().toString();
	}

	private void select(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		// Idles so the selection listener runs before the next query tap.
		idleFor(100);
	}

	private void check(ViewGroup robots, int row, boolean on) {
		((CheckBox) robots.getChildAt(row).findViewById(R.id.robot_name)).setChecked(on);
	}

	private void click(View v) {
		v.performClick();
		// Every tap idles 50 ms so work it posts runs before the next step.
		idleFor(50);
	}

	private void click(View parent, int id) {
		click(parent.findViewById(id));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of the first max (0: all) children, comma separated. */
	private static String texts(View group, int max) {
		ViewGroup g = (ViewGroup) group;
		List<String> out = new ArrayList<>();
		// max 0 means no limit. Every counted child must be a TextView, and CheckBox qualifies.
		for (int i = 0; i < g.getChildCount() && (max == 0 || i < max); i++) {
			out.add(((TextView) g.getChildAt(i)).getText().toString());
		}
		return String.join(",", out);
	}

	private static String items(Spinner s) {
		List<String> out = new ArrayList<>();
		// Needs an adapter; a spinner without one throws a NullPointerException here.
		for (int i = 0; i < s.getAdapter().getCount(); i++) {
			out.add(String.valueOf(s.getAdapter().getItem(i)));
		}
		return String.join(",", out);
	}

	private JSONObject line(int id) {
		return server.find("proLines", "ID", id);
	}

	private JSONObject platform(int lineId) {
		return server.find("linePlatforms", "PROLINE_ID", lineId);
	}

	private JSONObject point(int lineId, String name) {
		// Each point is a nested object under POINT_ plus its name, for example POINT_A for point
		// A.
		return platform(lineId).getJSONObject("POINT_" + name);
	}

	private JSONObject robotState(int robotId) {
		return server.find("mesRobotStates", "ROBOT_ID", robotId);
	}
}
