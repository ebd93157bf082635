/*
 * Drives the mission template screens through Robolectric against the stub fleet server from
 * AppTestCase. Each test logs in as admin, opens the template list from the main menu, then works
 * the list, the add/modify editor or both. Helpers read the UI by walking the card rows and
 * spinners. Stored results are checked by looking the template up in the server's cfgMissions
 * table. Tests that change server behaviour install failing handlers with server.on before the
 * action they cover, and tests that remove seed rows do so before the screen loads them.
 */
package com.yh.infogo.app.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.AppTestCase;
import com.yh.infogo.app.WorkPlatformActivity;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.stub.FleetServer;

public class CfgMissionTest extends AppTestCase {

	private CfgMissionActivity openList() {
		WorkPlatformActivity main = loginAdmin();
		main.clickMenuItem("任务模板");
		CfgMissionActivity list = open(CfgMissionActivity.class, waitForStarted(main, CfgMissionActivity.class));
		// Waits for three cards because the seed data holds three templates; reading earlier could
		// see a half-filled list.
		waitFor("template list", () -> names(list).size() == 3);
		return list;
	}

	private static List<View> cards(Activity a) {
		List<View> out = new ArrayList<>();
		// The container holds row layouts and each row holds cards, so cards are gathered row by
		// row, left to right, the order names() and the list assertions rely on.
		ViewGroup lines = (ViewGroup) a.findViewById(R.id.missions_line);
		for (int i = 0; i < lines.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) lines.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				out.add(row.getChildAt(j));
			}
		}
		return out;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static List<String> names(Activity a) {
		List<String> out = new ArrayList<>();
		for (View card : cards(a)) {
			out.add(text(card, R.id.mission_name));
		}
		return out;
	}

	private static View card(Activity a, String name) {
		for (View card : cards(a)) {
			if (name.equals(text(card, R.id.mission_name))) {
				return card;
			}
		}
		// Listing the shown names in the message tells a failing test what the list held instead.
		throw new AssertionError("no card " + name + " in " + names(a));
	}

	/** Taps a view (add button or card) of the list and opens the editor it starts, its lists loaded. */
	private ActivityController<CfgMissionAddModActivity> openEditor(CfgMissionActivity list, View tap) {
		tap.performClick();
		// setup() runs create, start and resume on the intent the tap started; the controller is
		// returned so a test can drive later lifecycle steps itself.
		ActivityController<CfgMissionAddModActivity> c = Robolectric.buildActivity(CfgMissionAddModActivity.class,
				waitForStarted(list, CfgMissionAddModActivity.class)).setup();
		// The editor's operations field is set once its lists are loaded; until then the step
		// rows' spinners have nothing to select.
		waitFor("editor loaded", () -> ReflectionHelpers.getField(c.get(), "operations") != null);
		return c;
	}

	private static ViewGroup steps(Activity a) {
		return (ViewGroup) a.findViewById(R.id.mission_step_line);
	}

	private static String selected(View v, int spinner) {
		return String.valueOf(((Spinner) v.findViewById(spinner)).getSelectedItem());
	}

	private void select(View v, int spinner, int position) {
		((Spinner) v.findViewById(spinner)).setSelection(position);
		// Idling 50 ms lets the spinner's selection listener run before the next step reads state
		// that depends on it.
		idleFor(50);
	}

	/** Sets a step row: area position, then operation position and description. */
	private void setStep(View step, int area, int operation, String desc) {
		// Area is set first because a step's point or line choices follow its area, as
		// addTemplateWithSteps shows.
		select(step, R.id.buss_area, area);
		select(step, R.id.operation, operation);
		((EditText) step.findViewById(R.id.mission_step_desc)).setText(desc);
	}

	/** A stored step: seq, area, point, line, operation, description. */
	private static List<Object> step(JSONObject s) {
		// fastjson's getIntValue yields 0 for an absent key, so a missing point or line compares
		// as 0; for example (1, 2, 6, 0, 1, "出库口取货") is sequence 1 in area 2 at point 6 with no
		// line.
		return List.of(s.getIntValue("STEP_SEQ"), s.getIntValue("AREA_ID"), s.getIntValue("BUSS_POINT_ID"), s.getIntValue("BUSS_LINE_ID"),
				s.getIntValue("OPERATION_ID"), s.getString("STEP_DESC"));
	}

	private void save(Activity editor) {
		editor.findViewById(R.id.save).performClick();
		// Saving asks for confirmation, so ok in the popup must be clicked before anything is
		// sent.
		popupView(R.id.ok).performClick();
	}

	@Test
	public void listFiltersByAreaAndKeyword() {
		CfgMissionActivity list = openList();
		assertEquals(List.of("上料送下料", "回充电桩", "入库送出库"), names(list));
		assertEquals("已指定机器人", text(card(list, "回充电桩"), R.id.robot_have));
		assertEquals("一号车间", text(card(list, "回充电桩"), R.id.mission_area));
		((Spinner) list.findViewById(R.id.mission_area)).setSelection(2);
		// Area position 2 selects the area that holds only 入库送出库; the query button applies the
		// filter.
		idleFor(50);
		list.findViewById(R.id.query).performClick();
		waitFor("area 2", () -> names(list).equals(List.of("入库送出库")));
		((Spinner) list.findViewById(R.id.mission_area)).setSelection(0);
		((EditText) list.findViewById(R.id.keywork)).setText("充电");
		// The area went back to position 0 before the keyword was typed, so this query filters by
		// keyword alone.
		idleFor(50);
		list.findViewById(R.id.query).performClick();
		waitFor("keyword", () -> names(list).equals(List.of("回充电桩")));
	}

	@Test
	public void addTemplateWithSteps() {
		// an area without lines lists its points for a step, one with lines its lines
		server.table("bussLines").remove(server.find("bussLines", "AREA_ID", 2));
		CfgMissionActivity list = openList();
		CfgMissionAddModActivity add = openEditor(list, list.findViewById(R.id.add)).get();
		((EditText) add.findViewById(R.id.mission_name)).setText("巡检任务");
		((EditText) add.findViewById(R.id.mission_desc)).setText("二号车间巡检");
		// Mission area position 1 is stored as AREA_ID 2 and robot position 1 as ROBOT_ID 3 with
		// ASSIGN_ROBOT true, as checked below.
		select(add.getWindow().getDecorView(), R.id.mission_area, 1);
		select(add.getWindow().getDecorView(), R.id.mission_robot, 1);
		add.findViewById(R.id.add_step).performClick();
		add.findViewById(R.id.add_step).performClick();
		setStep(steps(add).getChildAt(0), 1, 1, "出库口取货");
		select(steps(add).getChildAt(0), R.id.buss_point, 1);
		// Row 1 takes area position 0, which still has lines, so the same spinner offers 主通道 as a
		// line, stored as BUSS_LINE_ID 1 with point 0.
		setStep(steps(add).getChildAt(1), 0, 2, "主通道放货");
		assertEquals("出库口", selected(steps(add).getChildAt(0), R.id.buss_point));
		assertEquals("主通道", selected(steps(add).getChildAt(1), R.id.buss_point));
		save(add);
		waitForAlert("新增成功！");
		// A successful add closes the editor.
		assertTrue(add.isFinishing());

		JSONObject m = server.find("cfgMissions", "MISSION_NAME", "巡检任务");
		assertEquals(2, m.getIntValue("AREA_ID"));
		assertTrue(m.getBooleanValue("ASSIGN_ROBOT"));
		assertEquals(3, m.getIntValue("ROBOT_ID"));
		JSONArray s = m.getJSONArray("CFG_STEPS");
		assertEquals(2, s.size());
		// Sequence numbers follow row order: the first added row is 1, the second 2.
		assertEquals(List.of(1, 2, 6, 0, 1, "出库口取货"), step(s.getJSONObject(0)));
		assertEquals(List.of(2, 1, 0, 1, 2, "主通道放货"), step(s.getJSONObject(1)));

		// The list does not refresh by itself here; pressing query fetches the new template.
		list.findViewById(R.id.query).performClick();
		waitFor("new template listed", () -> names(list).contains("巡检任务"));
	}

	@Test
	public void editTemplateKeepsItsStepsWhenTheScreenComesBack() {
		CfgMissionActivity list = openList();
		ActivityController<CfgMissionAddModActivity> c = openEditor(list, card(list, "回充电桩"));
		CfgMissionAddModActivity mod = c.get();
		View ui = mod.getWindow().getDecorView();
		// The editor fills its step rows after loading the template, so the count is awaited
		// rather than read at once.
		waitFor("steps shown", () -> steps(mod).getChildCount() == 2);
		assertEquals("回充电桩", ((EditText) mod.findViewById(R.id.mission_name)).getText().toString());
		assertEquals("一号车间", selected(ui, R.id.mission_area));
		assertEquals("1-AGV-01", selected(ui, R.id.mission_robot));
		View second = steps(mod).getChildAt(1);
		assertEquals("2", ((EditText) second.findViewById(R.id.mission_step_seq)).getText().toString());
		assertEquals(List.of("主通道", "充电"), List.of(selected(second, R.id.buss_point), selected(second, R.id.operation)));
		// the screen goes to the background and comes back: no second load appends the steps again
		c.pause().stop().restart().start().resume();
		// 1.5 seconds gives any reload started by the lifecycle cycle time to finish before the
		// count is checked.
		idleFor(1500);
		assertEquals(2, steps(mod).getChildCount());
		((EditText) mod.findViewById(R.id.mission_name)).setText("回充电桩2");
		save(mod);
		waitForAlert("修改成功！");
		JSONObject m = server.find("cfgMissions", "ID", 2);
		assertEquals("回充电桩2", m.getString("MISSION_NAME"));
		assertEquals(1, m.getIntValue("ROBOT_ID"));
		JSONArray s = m.getJSONArray("CFG_STEPS");
		assertEquals(List.of(1, 1, 0, 1, 0, "走主通道"), step(s.getJSONObject(0)));
		assertEquals(List.of(2, 1, 0, 1, 3, "充电桩充电"), step(s.getJSONObject(1)));
		// The saved steps keep record IDs 3 and 4.
		assertEquals(List.of(3, 4), List.of(s.getJSONObject(0).getIntValue("ID"), s.getJSONObject(1).getIntValue("ID")));
	}

	@Test
	public void deleteTemplate() {
		CfgMissionActivity list = openList();
		// Delete asks for confirmation through the popup, so ok must be clicked.
		card(list, "回充电桩").findViewById(R.id.del).performClick();
		popupView(R.id.ok).performClick();
		waitForAlert("删除成功！");
		waitFor("template gone", () -> names(list).equals(List.of("上料送下料", "入库送出库")));
		assertNull(server.find("cfgMissions", "ID", 2));
	}

	@Test
	public void templateWithoutNameIsRefused() {
		CfgMissionActivity list = openList();
		CfgMissionAddModActivity add = openEditor(list, list.findViewById(R.id.add)).get();
		// A step row is added so the second save below has a sequence field to clear.
		add.findViewById(R.id.add_step).performClick();
		save(add);
		waitForAlert("请输入任务名称！");
		// The save button stays enabled and the editor stays open, so the user can correct the
		// form and retry.
		assertTrue(add.findViewById(R.id.save).isEnabled());
		assertFalse(add.isFinishing());
		// a step whose sequence number is cleared
		((EditText) add.findViewById(R.id.mission_name)).setText("巡检任务");
		((EditText) steps(add).getChildAt(0).findViewById(R.id.mission_step_seq)).setText("");
		save(add);
		// An empty sequence number is refused in the form; the table still holds its three seed
		// templates afterwards.
		waitForAlert("序号必须是整数");
		assertTrue(add.findViewById(R.id.save).isEnabled());
		assertFalse(add.isFinishing());
		assertEquals(3, server.table("cfgMissions").size());
	}

	@Test
	public void serverErrorsShowTheirAlerts() {
		CfgMissionActivity list = openList();
		// Add and delete now answer with FleetServer.fail, so each such request from the screens
		// gets an error reply.
		server.on("cfg/missionCfg/addMission", (d, r) -> FleetServer.fail("x"));
		server.on("cfg/missionCfg/delMission", (d, r) -> FleetServer.fail("x"));
		CfgMissionAddModActivity add = openEditor(list, list.findViewById(R.id.add)).get();
		((EditText) add.findViewById(R.id.mission_name)).setText("巡检任务");
		save(add);
		waitForAlert("新增失败！");
		assertTrue(add.findViewById(R.id.save).isEnabled());
		assertFalse(add.isFinishing());

		// The list stays reachable behind the open editor, so its delete can be exercised in the
		// same test.
		card(list, "回充电桩").findViewById(R.id.del).performClick();
		popupView(R.id.ok).performClick();
		waitForAlert("删除失败！");
		assertEquals(3, server.table("cfgMissions").size());

		// a template gone from the server: the editor says so and closes
		server.table("cfgMissions").remove(server.find("cfgMissions", "ID", 2));
		// Template 2 was removed from the table just above, so the editor's load of it fails.
		card(list, "回充电桩").performClick();
		CfgMissionAddModActivity gone = open(CfgMissionAddModActivity.class, waitForStarted(list, CfgMissionAddModActivity.class));
		waitForAlert("获取任务信息失败！");
		// After the failed load the editor finishes itself instead of staying open on an empty
		// form.
		assertTrue(gone.isFinishing());
	}
}
