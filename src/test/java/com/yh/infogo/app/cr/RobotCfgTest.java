/*
 * Exercises the robot configuration screens against the stub fleet server: the robot list with its
 * filters and delete, the add form, the edit form that binds robot points to business points, a
 * multi-area robot's work areas, and each robot's physical points. Tests move between screens by
 * tapping a card or button and opening the activity that tap started. They then check both the UI
 * and the rows in the server tables. The list controller is kept in a field so a test can pause
 * and resume the list, which makes it query again after a child screen closes. Validation tests
 * step through the checks in the order the forms apply them.
 */
package com.yh.infogo.app.cr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.AppTestCase;
import com.yh.infogo.app.WorkPlatformActivity;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.stub.FleetServer;

import static org.robolectric.Shadows.shadowOf;

/** Robot configuration (menu 机器人设置): robots, their point bindings, work areas and physical points. */
public class RobotCfgTest extends AppTestCase {

	/**
	 * Set by openList; backToList needs this same controller to drive the list's lifecycle.
	 */
	private ActivityController<CfgRobotActivity> list;

	/** Logs in, opens 机器人设置 from the main menu and waits for the robot cards. */
	private CfgRobotActivity openList() {
		WorkPlatformActivity main = loginAdmin();
		main.clickMenuItem("机器人设置");
		// Built as a controller rather than through open() so the list can later be paused and
		// resumed.
		list = Robolectric.buildActivity(CfgRobotActivity.class, waitForStarted(main, CfgRobotActivity.class)).setup();
		// An empty list right after setup only means the query has not answered yet, so the wait
		// is for at least one card.
		waitFor("robot cards", () -> !cards(list.get(), R.id.robots_line).isEmpty());
		return list.get();
	}

	/** Back on the list from a screen that closed: the list resumes and queries again. */
	private void backToList() {
		// Pausing and resuming makes the list query again, so changes saved on a child screen
		// appear.
		list.pause().resume();
	}

	/** The cards laid out in rows under the container. */
	private static List<View> cards(Activity a, int container) {
		// Flattened row by row, left to right, since the container holds row layouts that hold the
		// cards.
		List<View> out = new ArrayList<>();
		ViewGroup lines = (ViewGroup) a.findViewById(container);
		for (int i = 0; i < lines.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) lines.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				out.add(row.getChildAt(j));
			}
		}
		return out;
	}

	private static List<String> texts(List<View> views, int id) {
		List<String> out = new ArrayList<>();
		for (View v : views) {
			out.add(((TextView) v.findViewById(id)).getText().toString());
		}
		return out;
	}

	private static View card(Activity a, int container, int id, String text) {
		for (View v : cards(a, container)) {
			if (((TextView) v.findViewById(id)).getText().toString().equals(text)) {
				return v;
			}
		}
		throw new AssertionError("no card " + text);
	}

	private static List<String> robotNames(Activity a) {
		return texts(cards(a, R.id.robots_line), R.id.robot_name);
	}

	private static List<String> radios(Activity a, int group) {
		return radios(a.findViewById(group));
	}

	/** The texts of a RadioGroup's buttons. */
	private static List<String> radios(View group) {
		// Each child is read as a TextView, as radio buttons are; texts come out in button order.
		ViewGroup g = (ViewGroup) group;
		List<String> out = new ArrayList<>();
		for (int i = 0; i < g.getChildCount(); i++) {
			out.add(((TextView) g.getChildAt(i)).getText().toString());
		}
		return out;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Picks a spinner entry as a user does; the listener runs on the next layout. */
	private static void select(Activity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static int count(Activity a, int spinner) {
		Spinner s = (Spinner) a.findViewById(spinner);
		// Returns 0 while the spinner has no adapter yet, so waitFor conditions can poll a screen
		// whose lists have not loaded.
		return s.getAdapter() == null ? 0 : s.getAdapter().getCount();
	}

	private <T extends Activity> T openFrom(Activity from, View button, Class<T> type) {
		button.performClick();
		// The target activity is opened from the intent the tap started.
		return open(type, waitForStarted(from, type));
	}

	private int areaCount() {
		// Area spinners are compared to this; map_area must list exactly one entry per row of the
		// areas table.
		return server.table("areas").size();
	}

	@Test
	public void listShowsRobotsFiltersAndDeletes() {
		CfgRobotActivity a = openList();
		List<String> all = new ArrayList<>();
		for (Object r : server.table("robots")) {
			all.add(((JSONObject) r).getString("ROBOT_NAME"));
		}
		List<String> shown = robotNames(a);
		// Both lists are sorted so the check ignores the order the cards are laid out in.
		Collections.sort(all);
		Collections.sort(shown);
		assertEquals(all, shown);
		View agv3 = card(a, R.id.robots_line, R.id.robot_name, "AGV-03");
		// A robot not tied to a single area shows 多工作区域 instead of an area name, while AGV-01
		// shows its area.
		assertEquals("多工作区域", ((TextView) agv3.findViewById(R.id.robot_area)).getText().toString());
		assertEquals("激光叉车", ((TextView) agv3.findViewById(R.id.robot_type)).getText().toString());
		assertEquals("激光导航", ((TextView) agv3.findViewById(R.id.navigation_model)).getText().toString());
		assertEquals("一号车间", ((TextView) card(a, R.id.robots_line, R.id.robot_name, "AGV-01").findViewById(R.id.robot_area)).getText().toString());

		// Area position 1 together with type position 2 leaves only AGV-02.
		select(a, R.id.robot_area, 1);
		select(a, R.id.robot_type, 2);
		a.findViewById(R.id.query).performClick();
		waitFor("AGV-02 alone", () -> robotNames(a).equals(Arrays.asList("AGV-02")));

		// Both spinners go back to position 0, so the next query filters by the keyword 04 alone.
		select(a, R.id.robot_area, 0);
		select(a, R.id.robot_type, 0);
		type(a, R.id.keywork, "04");
		a.findViewById(R.id.query).performClick();
		waitFor("AGV-04 alone", () -> robotNames(a).equals(Arrays.asList("AGV-04")));

		card(a, R.id.robots_line, R.id.robot_name, "AGV-04").findViewById(R.id.del).performClick();
		popupView(R.id.ok).performClick();
		waitForAlert("机器人删除成功！");
		assertNull(server.find("robots", "ID", 4));
		// The keyword filter is still 04, so once AGV-04 is deleted the refreshed list has no
		// cards.
		waitFor("empty list", () -> robotNames(a).isEmpty());
	}

	@Test
	public void addRobotSavesItAndTheListShowsIt() {
		CfgRobotActivity a = openList();
		CfgRobotAddActivity add = openFrom(a, a.findViewById(R.id.add), CfgRobotAddActivity.class);
		// Both spinners are filled from the server tables; map_area has no extra first entry,
		// unlike work_area later.
		waitFor("area and type spinners", () -> count(add, R.id.map_area) == areaCount() && count(add, R.id.robot_type) == server.table("robotTypes").size());
		type(add, R.id.robot_name, "AGV-09");
		type(add, R.id.robot_ip, "127.0.0.1");
		type(add, R.id.robot_desc, "新车");
		// Marking the robot multi-area stores IS_SINGLEAREA false, which the list later shows as
		// 多工作区域.
		add.findViewById(R.id.single_area_no).performClick();
		select(add, R.id.navigation_model, 1);
		// Spinner positions map to stored values: map_area 1 saves AREA_ID 2, robot_type 1 saves
		// AGV_TYPEID 2 and navigation_model 1 saves 1, which the card shows as 磁导航.
		select(add, R.id.map_area, 1);
		select(add, R.id.robot_type, 1);
		type(add, R.id.voltage_work_min, "45.5");
		type(add, R.id.voltage_charge_over, "54");
		type(add, R.id.voltage_idle_min, "47");
		type(add, R.id.voltage_idle_timelen, "20");
		add.findViewById(R.id.add_mdify).performClick();
		waitForAlert("新增机器人成功");
		assertTrue(add.isFinishing());

		JSONObject r = server.find("robots", "ROBOT_NAME", "AGV-09");
		assertEquals(2, r.getIntValue("AREA_ID"));
		assertEquals(2, r.getIntValue("AGV_TYPEID"));
		assertEquals(1, r.getIntValue("NAVIGATION_MODEL"));
		assertFalse(r.getBooleanValue("IS_SINGLEAREA"));
		assertEquals(45.5f, r.getFloatValue("VOLTAGE_WORK_MIN"), 0.001);
		assertEquals(20, r.getIntValue("VOLTAGE_IDLE_TIMELEN"));

		// The add screen has finished, so AGV-09 appears only after the list resumes and queries
		// again.
		backToList();
		waitFor("AGV-09 card", () -> robotNames(a).contains("AGV-09"));
		View card = card(a, R.id.robots_line, R.id.robot_name, "AGV-09");
		assertEquals("多工作区域", ((TextView) card.findViewById(R.id.robot_area)).getText().toString());
		assertEquals("磁导航", ((TextView) card.findViewById(R.id.navigation_model)).getText().toString());
	}

	@Test
	public void addRobotRefusesEmptyNameBadVoltageAndServerError() {
		CfgRobotActivity a = openList();
		CfgRobotAddActivity add = openFrom(a, a.findViewById(R.id.add), CfgRobotAddActivity.class);
		waitFor("spinners", () -> count(add, R.id.map_area) == areaCount() && count(add, R.id.robot_type) == server.table("robotTypes").size());
		View save = add.findViewById(R.id.add_mdify);
		// Checks run in order: name, then minimum working voltage, then number parsing, so each
		// save stops at the first missing or bad field.
		save.performClick();
		waitForAlert("请设置机器人名称！");
		type(add, R.id.robot_name, "AGV-09");
		save.performClick();
		waitForAlert("请设置机器人最低工作电压！");
		// abc cannot be read as a number, so the save is refused with 设置错误 even though the other
		// voltages are valid.
		type(add, R.id.voltage_work_min, "abc");
		type(add, R.id.voltage_charge_over, "54");
		type(add, R.id.voltage_idle_min, "47");
		type(add, R.id.voltage_idle_timelen, "20");
		save.performClick();
		waitForAlert("设置错误");
		assertTrue(save.isEnabled());

		// From here the add request itself fails: the form stays open with save enabled and no
		// AGV-09 row is stored.
		server.on("cfg/robotCfg/addRobot", (d, r) -> FleetServer.fail("x"));
		type(add, R.id.voltage_work_min, "45");
		save.performClick();
		waitForAlert("新增机器人失败");
		assertTrue(save.isEnabled());
		assertFalse(add.isFinishing());
		assertNull(server.find("robots", "ROBOT_NAME", "AGV-09"));
	}

	private CfgRobotAddModActivity openEdit(CfgRobotActivity a, String robot) {
		// Tapping the card's info area, not the card as a whole, opens the edit form.
		View info = card(a, R.id.robots_line, R.id.robot_name, robot).findViewById(R.id.line_info);
		CfgRobotAddModActivity edit = openFrom(a, info, CfgRobotAddModActivity.class);
		// The form counts as loaded once the name field shows the robot, so the radio groups are
		// read only after that.
		waitFor("robot form", () -> ((EditText) edit.findViewById(R.id.robot_name)).getText().toString().equals(robot));
		return edit;
	}

	@Test
	public void editRobotBindsPointsAndReopeningShowsThem() {
		CfgRobotActivity a = openList();
		CfgRobotAddModActivity edit = openEdit(a, "AGV-01");
		// Bound points read as robot point code and business point name; the remaining group lists
		// unbound business points, so 下料口 is absent while 102 holds it.
		assertEquals(Arrays.asList("101--上料口", "102--下料口"), radios(edit, R.id.map_point_robot));
		assertTrue(radios(edit, R.id.map_point_remain).contains("充电桩"));
		assertFalse(radios(edit, R.id.map_point_remain).contains("下料口"));

		// unbind 102 from 下料口
		((RadioGroup) edit.findViewById(R.id.map_point_robot)).check(10002);
		// Button 10002 in the bound group is the 102--下料口 entry; map_point_del unbinds the checked
		// entry in the form only, before any save.
		edit.findViewById(R.id.map_point_del).performClick();
		assertEquals(Arrays.asList("101--上料口"), radios(edit, R.id.map_point_robot));
		// The unbound business point moves back to the remaining group.
		assertTrue(radios(edit, R.id.map_point_remain).contains("下料口"));

		// bind robot point 103 to 充电桩
		((RadioGroup) edit.findViewById(R.id.map_point_remain)).check(10003);
		edit.findViewById(R.id.map_point_add).performClick();
		// Binding asks in a popup which physical point the chosen business point maps to; options
		// read as id-code-name.
		assertEquals("选择业务点充电桩映射物理点", ((TextView) popupView(R.id.alert_info)).getText().toString());
		List<String> options = radios(popupView(R.id.options));
		assertTrue(options.contains("2-102-下料位"));
		((RadioGroup) popupView(R.id.options)).check(10000 + options.indexOf("3-103-充电位"));
		popupView(R.id.ok).performClick();
		assertEquals(Arrays.asList("101--上料口", "103--充电桩"), radios(edit, R.id.map_point_robot));
		// The choice does not outlive the bind.
		edit.findViewById(R.id.map_point_add).performClick();
		// The bind cleared the remaining group's choice, so a second add without a new choice is
		// refused.
		waitForAlert("请先选择未映射逻辑地图点位");

		edit.findViewById(R.id.add_mdify).performClick();
		waitForAlert("更新机器人信息成功");
		// Only the save sends the changes: robot point 2 loses its business point (0) and robot
		// point 3 maps to business point 3.
		assertEquals(0, server.find("robotPoints", "ID", 2).getIntValue("BUSS_POINT_ID"));
		assertEquals(3, server.find("robotPoints", "ID", 3).getIntValue("BUSS_POINT_ID"));

		backToList();
		// Reopening after the list requery shows the bindings as the server now holds them.
		CfgRobotAddModActivity again = openEdit(a, "AGV-01");
		waitFor("bindings", () -> radios(again, R.id.map_point_robot).equals(Arrays.asList("101--上料口", "103--充电桩")));
	}

	@Test
	public void multiAreaRobotShowsTheBindingsOfTheSelectedArea() {
		CfgRobotActivity a = openList();
		CfgRobotAddModActivity edit = openEdit(a, "AGV-03");
		// The form opens on the robot's first work area; choosing area position 1 reloads both
		// groups for area 2.
		waitFor("area 1 bindings", () -> radios(edit, R.id.map_point_robot).equals(Arrays.asList("101--充电桩")));
		select(edit, R.id.map_area, 1);
		waitFor("area 2 bindings", () -> radios(edit, R.id.map_point_robot).equals(Arrays.asList("201--入库口")));
		assertTrue(radios(edit, R.id.map_point_remain).contains("出库口"));
		assertFalse(radios(edit, R.id.map_point_remain).contains("入库口"));
	}

	private JSONObject workArea(int robot, int area) {
		// Linear scan of the stub table; returns null when the robot has no row for that area.
		for (Object o : server.table("robotWorkAreas")) {
			JSONObject wa = (JSONObject) o;
			if (wa.getIntValue("ROBOT_ID") == robot && wa.getIntValue("AREA_ID") == area) {
				return wa;
			}
		}
		return null;
	}

	@Test
	public void workAreasOfAMultiAreaRobot() {
		CfgRobotActivity a = openList();
		View points = card(a, R.id.robots_line, R.id.robot_name, "AGV-03").findViewById(R.id.real_point);
		// For this multi-area robot the real_point button opens its work area list, whereas
		// AGV-01's opens its points directly.
		CfgRobotAreaActivity areas = openFrom(a, points, CfgRobotAreaActivity.class);
		waitFor("area cards", () -> cards(areas, R.id.areas_line).size() == 2);
		assertEquals(Arrays.asList("map-A01", "map-A02"), texts(cards(areas, R.id.areas_line), R.id.robot_map_name));
		// work_area has one more entry than there are areas: position 0 is the no-area entry that
		// the add form refuses.
		waitFor("work_area spinner", () -> count(areas, R.id.work_area) == areaCount() + 1);

		// Deleting a work area goes through without a confirmation popup, unlike deleting a robot.
		card(areas, R.id.areas_line, R.id.robot_area, "二号车间").findViewById(R.id.del).performClick();
		waitForAlert("删除成功");
		waitFor("one card", () -> texts(cards(areas, R.id.areas_line), R.id.robot_area).equals(Arrays.asList("一号车间")));
		assertNull(workArea(3, 2));

		CfgRobotAreaAddActivity add = openFrom(areas, areas.findViewById(R.id.add), CfgRobotAreaAddActivity.class);
		// The add form shows the name of the robot whose areas are listed.
		assertEquals("AGV-03", ((TextView) add.findViewById(R.id.robot_name)).getText().toString());
		waitFor("areas", () -> count(add, R.id.work_area) == areaCount() + 1);
		// Position 2 is area 2 because position 0 is the no-area entry; it is the area just
		// deleted, and adding it again succeeds.
		select(add, R.id.work_area, 2);
		type(add, R.id.robot_map_name, "map-B02");
		add.findViewById(R.id.add).performClick();
		waitForAlert("增加机器人工作区域成功");
		assertTrue(add.isFinishing());
		assertEquals("map-B02", workArea(3, 2).getString("MAP_NAME"));

		// The area list is not resumed here, so query is pressed to fetch the new card.
		areas.findViewById(R.id.query).performClick();
		waitFor("new card", () -> texts(cards(areas, R.id.areas_line), R.id.robot_map_name).equals(Arrays.asList("map-A01", "map-B02")));

		// the points of one map only
		View mapPoints = card(areas, R.id.areas_line, R.id.robot_map_name, "map-A01").findViewById(R.id.real_point);
		// Opened from a map card, the point list shows only that map's points: 101 and 104 of
		// AGV-03's.
		RobotPointActivity rp = openFrom(areas, mapPoints, RobotPointActivity.class);
		waitFor("map-A01 points", () -> texts(cards(rp, R.id.points_line), R.id.robot_point_code).equals(Arrays.asList("101", "104")));
	}

	@Test
	public void workAreaAddRefusesMissingAreaMapNameAndServerError() {
		CfgRobotActivity a = openList();
		View points = card(a, R.id.robots_line, R.id.robot_name, "AGV-03").findViewById(R.id.real_point);
		CfgRobotAreaActivity areas = openFrom(a, points, CfgRobotAreaActivity.class);
		CfgRobotAreaAddActivity add = openFrom(areas, areas.findViewById(R.id.add), CfgRobotAreaAddActivity.class);
		waitFor("areas", () -> count(add, R.id.work_area) == areaCount() + 1);
		View save = add.findViewById(R.id.add);
		// With position 0 still selected the area check fires first, then the map name check.
		save.performClick();
		waitForAlert("请选择区域");
		select(add, R.id.work_area, 1);
		save.performClick();
		waitForAlert("请填写机器人该工作区域对应的地图编码");
		type(add, R.id.robot_map_name, "map-A09");
		// No failing handler is installed, yet this add of map-A09 for area 1, which AGV-03
		// already has a row for, is refused and nothing is stored.
		save.performClick();
		waitForAlert("增加机器人工作区域失败");
		assertFalse(add.isFinishing());
		assertNull(server.find("robotWorkAreas", "MAP_NAME", "map-A09"));
	}

	@Test
	public void physicalPointsFilterAddEditDelete() {
		CfgRobotActivity a = openList();
		View real = card(a, R.id.robots_line, R.id.robot_name, "AGV-01").findViewById(R.id.real_point);
		real.performClick();
		// Kept as a controller so the point list can be paused and resumed to query again after
		// each child form closes.
		ActivityController<RobotPointActivity> c = Robolectric.buildActivity(RobotPointActivity.class, waitForStarted(a, RobotPointActivity.class)).setup();
		RobotPointActivity p = c.get();
		waitFor("4 points", () -> texts(cards(p, R.id.points_line), R.id.robot_point_code).equals(Arrays.asList("101", "102", "103", "104")));
		assertEquals("上料口", ((TextView) card(p, R.id.points_line, R.id.robot_point_code, "101").findViewById(R.id.robot_buss_point_name)).getText().toString());
		// A point with no business point shows 未映射 in place of a name.
		assertEquals("未映射", ((TextView) card(p, R.id.points_line, R.id.robot_point_code, "103").findViewById(R.id.robot_buss_point_name)).getText().toString());

		// have_busspoint position 1 keeps mapped points and position 2 unmapped ones; with the
		// keyword 充电 only 103 remains.
		select(p, R.id.have_busspoint, 1);
		p.findViewById(R.id.query).performClick();
		waitFor("mapped", () -> texts(cards(p, R.id.points_line), R.id.robot_point_code).equals(Arrays.asList("101", "102")));
		select(p, R.id.have_busspoint, 2);
		type(p, R.id.keywork, "充电");
		p.findViewById(R.id.query).performClick();
		waitFor("unmapped 充电", () -> texts(cards(p, R.id.points_line), R.id.robot_point_code).equals(Arrays.asList("103")));
		// Filters are reset so the later requeries list every point and the new one can be found.
		select(p, R.id.have_busspoint, 0);
		type(p, R.id.keywork, "");

		RobotPointAddModActivity add = openFrom(p, p.findViewById(R.id.add), RobotPointAddModActivity.class);
		type(add, R.id.point_code, "105");
		type(add, R.id.point_name, "装货位");
		type(add, R.id.point_x, "2.5");
		type(add, R.id.point_y, "7.25");
		add.findViewById(R.id.add_mdify).performClick();
		waitForAlert("增加点位成功");
		JSONObject row = server.find("robotPoints", "POINT_CODE", "105");
		// Coordinates are stored as the typed strings, so 2.5 and 7.25 read back unchanged; the
		// new point belongs to the list's robot, ID 1.
		assertEquals("2.5", row.getString("X"));
		assertEquals("7.25", row.getString("Y"));
		assertEquals(1, row.getIntValue("ROBOT_ID"));

		// Pause and resume make the point list query again now that the add form has closed.
		c.pause().resume();
		waitFor("new card", () -> texts(cards(p, R.id.points_line), R.id.robot_point_code).contains("105"));
		View card = card(p, R.id.points_line, R.id.robot_point_code, "105");
		assertEquals("7.25", ((TextView) card.findViewById(R.id.robot_point_y)).getText().toString());

		RobotPointAddModActivity edit = openFrom(p, card.findViewById(R.id.line_info), RobotPointAddModActivity.class);
		assertEquals("装货位", ((EditText) edit.findViewById(R.id.point_name)).getText().toString());
		// The same form serves editing; its button label shows it was opened for an existing
		// point.
		assertEquals("修  改", ((TextView) edit.findViewById(R.id.add_mdify)).getText().toString());
		type(edit, R.id.point_name, "卸货位");
		type(edit, R.id.point_x, "3");
		edit.findViewById(R.id.add_mdify).performClick();
		waitForAlert("修改点位成功");
		// row is the object the stub table holds and the edit shows on it, so the stored row is
		// updated in place.
		assertEquals("卸货位", row.getString("POINT_NAME"));
		assertEquals("3", row.getString("X"));

		c.pause().resume();
		waitFor("renamed", () -> texts(cards(p, R.id.points_line), R.id.robot_point_name).contains("卸货位"));
		card(p, R.id.points_line, R.id.robot_point_code, "105").findViewById(R.id.del).performClick();
		popupView(R.id.ok).performClick();
		waitForAlert("机器人物理点位删除成功！");
		assertNull(server.find("robotPoints", "POINT_CODE", "105"));
		waitFor("card gone", () -> !texts(cards(p, R.id.points_line), R.id.robot_point_code).contains("105"));
	}

	@Test
	public void pointFormRulesAndServerError() {
		CfgRobotActivity a = openList();
		// AGV-02 navigates by magnet: no coordinates to type, a new point goes with X and Y "0"
		View real2 = card(a, R.id.robots_line, R.id.robot_name, "AGV-02").findViewById(R.id.real_point);
		RobotPointActivity p2 = openFrom(a, real2, RobotPointActivity.class);
		RobotPointAddModActivity add2 = openFrom(p2, p2.findViewById(R.id.add), RobotPointAddModActivity.class);
		// For AGV-02 the coordinate line is hidden, and a point saved without coordinates gets X
		// stored as "0".
		assertEquals(View.GONE, add2.findViewById(R.id.point_line).getVisibility());
		type(add2, R.id.point_code, "109");
		add2.findViewById(R.id.add_mdify).performClick();
		waitForAlert("增加点位成功");
		assertEquals("0", server.find("robotPoints", "POINT_CODE", "109").getString("X"));

		View real = card(a, R.id.robots_line, R.id.robot_name, "AGV-01").findViewById(R.id.real_point);
		RobotPointActivity p = openFrom(a, real, RobotPointActivity.class);
		RobotPointAddModActivity add = openFrom(p, p.findViewById(R.id.add), RobotPointAddModActivity.class);
		View save = add.findViewById(R.id.add_mdify);
		// The point form checks code, then X, then Y, stopping at the first empty field.
		save.performClick();
		waitForAlert("请设置点位编码，该点位编码将作为和小车通信的点位编码");
		type(add, R.id.point_code, "105");
		save.performClick();
		waitForAlert("请设置机器人在该点的X坐标");
		type(add, R.id.point_x, "1");
		save.performClick();
		waitForAlert("请设置机器人在该点的Y坐标");
		// The failing handler goes in only once all fields are valid, so the last save reaches the
		// server, gets the failure alert, leaves save enabled and stores no point 105.
		server.on("cfg/robotCfg/addPoint", (d, r) -> FleetServer.fail("x"));
		type(add, R.id.point_y, "1");
		save.performClick();
		waitForAlert("增加点位失败");
		assertTrue(save.isEnabled());
		assertNull(server.find("robotPoints", "POINT_CODE", "105"));
	}
}
