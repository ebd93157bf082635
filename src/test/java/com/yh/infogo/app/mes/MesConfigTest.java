/*
 * Robolectric tests of the MES configuration list and form screens, each reached from a fresh
 * admin login through menu and next. A test waits with waitFor for the asynchronous list loads,
 * then queries, adds, edits and deletes through the screens and checks rows in the server's
 * tables. Several tests keep the row object found after an insert and read it again after the
 * edit, so they rely on the server changing that row in place. save and delete count matching
 * alerts before acting, so an alert left by an earlier step cannot end a later wait.
 */
package com.yh.infogo.app.mes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.AppTestCase;
import com.yh.infogo.app.WorkPlatformActivity;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.stub.FleetServer;

/** The MES configuration screens: dictionaries, materials, line materials, lines, line robots, line templates. */
public class MesConfigTest extends AppTestCase {

	/**
	 * Thirteen dictionary entries load first. Code index 1 then narrows the list to two entries,
	 * and the first card shows the code's name 产品颜色.
	 */
	@Test
	public void dictionariesFilterAddEditDelete() {
		DictActivity list = menu("数据字典", DictActivity.class);
		Spinner codes = (Spinner) list.findViewById(R.id.dict_name);
		waitFor("codes and all entries", () -> codes.getAdapter() != null && cards(list, R.id.dicts_line).size() == 13);
		select(codes, 1);
		query(list, R.id.dicts_line, R.id.dict_name, "黑色", "白色");
		assertEquals("产品颜色", text(cards(list, R.id.dicts_line).get(0), R.id.dictcode_name));

		list.findViewById(R.id.add).performClick();
		DictModActivity add = next(list, DictModActivity.class);
		Spinner code = (Spinner) add.findViewById(R.id.dict_code);
		waitFor("codes", () -> code.getAdapter() != null);
		// Code index 1 on the add form is stored as CODE PRO_COLOR, together with the typed
		// sequence 5, as the row checks below show.
		select(code, 1);
		type(add, R.id.dict_name, "红色");
		type(add, R.id.dict_seq, "5");
		save(add, string(R.string.cdmes_dict_alter_insertsuccess));
		// Kept and read again after the edit below, which must change this same object.
		JSONObject row = server.find("mesDicts", "NAME", "红色");
		assertEquals("PRO_COLOR", row.getString("CODE"));
		assertEquals(5, row.getIntValue("SEQ"));

		query(list, R.id.dicts_line, R.id.dict_name, "黑色", "白色", "红色");
		card(list, R.id.dicts_line, R.id.dict_name, "红色").performClick();
		DictModActivity mod = next(list, DictModActivity.class);
		waitFor("entry", () -> text(mod, R.id.dict_name).equals("红色"));
		assertEquals("产品颜色", text(mod, R.id.dict_codename));
		type(mod, R.id.dict_name, "粉色");
		// Use index 1 is stored as IS_USED false.
		select((Spinner) mod.findViewById(R.id.dict_use), 1);
		save(mod, string(R.string.cdmes_dict_alter_modsuccess));
		assertEquals("粉色", row.getString("NAME"));
		assertFalse(row.getBooleanValue("IS_USED"));

		query(list, R.id.dicts_line, R.id.dict_name, "黑色", "白色", "粉色");
		delete(list, R.id.dicts_line, R.id.dict_name, "粉色", string(R.string.cdmes_dict_alert_delsuccess));
		assertNull(server.find("mesDicts", "NAME", "粉色"));
	}

	@Test
	public void dictionaryListShowsWhenTheCodesComeAfterIt() {
		// The codes reply is held back 500 ms. Object.wait releases server.db meanwhile, so the
		// entry request can be answered first, and the screen must still show all thirteen entries
		// once the codes arrive.
		server.on("cdfskmes/mes/getDoctCodes", (d, r) -> {
			server.db.wait(500);
			return FleetServer.ok("DICT_CODES", server.table("mesDictCodes"));
		});
		DictActivity list = menu("数据字典", DictActivity.class);
		Spinner codes = (Spinner) list.findViewById(R.id.dict_name);
		waitFor("codes and entries", () -> codes.getAdapter() != null && cards(list, R.id.dicts_line).size() == 13);
		assertEquals("V1.0", text(cards(list, R.id.dicts_line).get(0), R.id.dict_name));
	}

	@Test
	public void materialsSearchAddEditDelete() {
		MaterialActivity list = menu("物料管理", MaterialActivity.class);
		// Three materials load; the keyword 面 leaves only the one whose name matches.
		waitFor("materials", () -> cards(list, R.id.materials_line).size() == 3);
		type(list, R.id.keywork, "面");
		query(list, R.id.materials_line, R.id.mat_name, "面板");

		list.findViewById(R.id.add).performClick();
		MaterialModActivity add = next(list, MaterialModActivity.class);
		assertEquals(string(R.string.cdmes_mater_add), title(add));
		type(add, R.id.mater_code, "M004");
		// A code without a name and then a name without a code are each refused with their own
		// alert, and no row is inserted.
		add.findViewById(R.id.modify).performClick();
		waitForAlert(string(R.string.cdmes_mater_alert_namenull));
		type(add, R.id.mater_code, "");
		type(add, R.id.mater_name, "螺丝");
		add.findViewById(R.id.modify).performClick();
		waitForAlert(string(R.string.cdmes_mater_alert_codenull));
		assertNull(server.find("materials", "NAME", "螺丝"));
		type(add, R.id.mater_code, "M004");
		// This is the first sequence alert of the test, hence n = 1.
		refusesSeq(add, R.id.mater_seq, 1);
		save(add, string(R.string.cdmes_mater_alert_insertsuccess));
		JSONObject row = server.find("materials", "CODE", "M004");
		assertEquals("螺丝", row.getString("NAME"));

		type(list, R.id.keywork, "M004");
		query(list, R.id.materials_line, R.id.mat_name, "螺丝");
		card(list, R.id.materials_line, R.id.mat_code, "M004").performClick();
		MaterialModActivity mod = next(list, MaterialModActivity.class);
		assertEquals(string(R.string.cdmes_mater_mod), title(mod));
		waitFor("material", () -> text(mod, R.id.mater_name).equals("螺丝"));
		type(mod, R.id.mater_name, "螺母");
		// The sequence alert count runs across the whole test, so this second refusal expects 2.
		refusesSeq(mod, R.id.mater_seq, 2);
		save(mod, string(R.string.cdmes_mater_alert_updatesuccess));
		assertEquals("螺母", row.getString("NAME"));

		query(list, R.id.materials_line, R.id.mat_name, "螺母");
		delete(list, R.id.materials_line, R.id.mat_code, "M004", string(R.string.cdmes_mater_alert_delsuccess));
		assertNull(server.find("materials", "CODE", "M004"));
	}

	@Test
	public void lineMaterialsByLineAddEditDelete() {
		LineMaterialActivity list = menu("产线物料", LineMaterialActivity.class);
		Spinner lines = (Spinner) list.findViewById(R.id.pro_line);
		// Three line materials load. Line index 2 then leaves one, which belongs to 二号线.
		waitFor("lines and line materials", () -> lines.getAdapter() != null && cards(list, R.id.linematerial_line).size() == 3);
		select(lines, 2);
		query(list, R.id.linematerial_line, R.id.linemater_name, "包装盒-黑-V1");
		assertEquals("二号线", text(cards(list, R.id.linematerial_line).get(0), R.id.line_name));

		list.findViewById(R.id.add).performClick();
		LineMaterialModActivity add = next(list, LineMaterialModActivity.class);
		assertEquals(string(R.string.cdmes_linemater_add), title(add));
		waitFor("form", () -> ((Spinner) add.findViewById(R.id.from_type)).getAdapter() != null);
		// Each spinner is set to index 1, and the from type pick fills the floor text. They are
		// stored as PROLINE_ID 2, PRO_VERSION_ID 2, PRO_COLOR_ID 4 and FROM_TYPE_ID 6, and the new
		// row takes ID 4 after the three seeded.
		select((Spinner) add.findViewById(R.id.line), 1);
		select((Spinner) add.findViewById(R.id.pro_version), 1);
		select((Spinner) add.findViewById(R.id.pro_color), 1);
		select((Spinner) add.findViewById(R.id.from_type), 1);
		assertEquals("二楼", text(add, R.id.from_floor));
		type(add, R.id.linemater_name, "面板-白-V2");
		type(add, R.id.linemater_code, "M002");
		save(add, string(R.string.cdmes_linemater_alert_insertsuccess));
		JSONObject row = server.find("lineMaterials", "ID", 4);
		assertEquals(Arrays.asList(2, 2, 4, 6), Arrays.asList(row.getIntValue("PROLINE_ID"), row.getIntValue("PRO_VERSION_ID"),
				row.getIntValue("PRO_COLOR_ID"), row.getIntValue("FROM_TYPE_ID")));

		query(list, R.id.linematerial_line, R.id.linemater_name, "包装盒-黑-V1", "面板-白-V2");
		card(list, R.id.linematerial_line, R.id.linemater_name, "面板-白-V2").performClick();
		LineMaterialModActivity mod = next(list, LineMaterialModActivity.class);
		assertEquals(string(R.string.cdmes_linemater_mod), title(mod));
		waitFor("line material", () -> text(mod, R.id.linemater_name).equals("面板-白-V2"));
		Spinner color = (Spinner) mod.findViewById(R.id.pro_color);
		assertEquals("白色", color.getSelectedItem());
		// Colour index 0 is stored as PRO_COLOR_ID 3 and shown on the card as 黑色 after the next
		// query.
		select(color, 0);
		save(mod, string(R.string.cdmes_linemater_alert_updatesuccess));
		assertEquals(3, row.getIntValue("PRO_COLOR_ID"));

		list.findViewById(R.id.query).performClick();
		// cardText gives null until the card exists, so the wait keeps polling instead of failing.
		waitFor("new colour", () -> "黑色".equals(cardText(list, R.id.linematerial_line, R.id.linemater_name, "面板-白-V2", R.id.pro_color)));
		delete(list, R.id.linematerial_line, R.id.linemater_name, "面板-白-V2", string(R.string.cdmes_linemater_alert_delsuccess));
		assertNull(server.find("lineMaterials", "ID", 4));
	}

	@Test
	public void productionLinesAddEditDelete() {
		LineSettingActivity list = menu("产线设置", LineSettingActivity.class);
		// Two lines load. The first card shows its from floor and its A point by name, not by id.
		waitFor("lines", () -> cards(list, R.id.prolines_line).size() == 2);
		View first = card(list, R.id.prolines_line, R.id.line_name, "一号线");
		assertEquals("一楼", text(first, R.id.floor_from));
		assertEquals("上料口", text(first, R.id.a_busspoint_name));

		list.findViewById(R.id.add).performClick();
		LineSettingModActivity add = next(list, LineSettingModActivity.class);
		waitFor("form", () -> ((Spinner) add.findViewById(R.id.tolw_busspoint)).getAdapter() != null);
		idleFor(300);
		// Both floor spinners at index 1 store 8, mech type index 1 stores 10 and A point index 2
		// stores 2. AREA_ID comes out as 1 without a pick.
		select((Spinner) add.findViewById(R.id.floor_from), 1);
		select((Spinner) add.findViewById(R.id.floor_to), 1);
		select((Spinner) add.findViewById(R.id.mech_type), 1);
		select((Spinner) add.findViewById(R.id.a_busspoint), 2);
		type(add, R.id.line_name, "三号线");
		type(add, R.id.toc_linepoint_name, "C3");
		type(add, R.id.tod_linepoint_name, "D3");
		save(add, string(R.string.cdmes_linesetting_alert_insertsuccess));
		JSONObject row = server.find("proLines", "NAME", "三号线");
		assertEquals(Arrays.asList(8, 8, 10, 2, 1), Arrays.asList(row.getIntValue("FROM_FLOOR_ID"), row.getIntValue("TO_FLOOR_ID"),
				row.getIntValue("MECH_TYPE_ID"), row.getIntValue("A_BUSS_POINT_ID"), row.getIntValue("AREA_ID")));

		query(list, R.id.prolines_line, R.id.line_name, "一号线", "二号线", "三号线");
		View card = card(list, R.id.prolines_line, R.id.line_name, "三号线");
		assertEquals("二楼", text(card, R.id.floor_to));
		card.performClick();
		LineSettingModActivity mod = next(list, LineSettingModActivity.class);
		// The edit form shows the stored ids as selected names. Saving a new name leaves
		// FROM_FLOOR_ID at 8.
		waitFor("line", () -> text(mod, R.id.line_name).equals("三号线") && ((Spinner) mod.findViewById(R.id.a_busspoint)).getAdapter() != null);
		assertEquals("二楼", ((Spinner) mod.findViewById(R.id.floor_from)).getSelectedItem());
		assertEquals("下料口", ((Spinner) mod.findViewById(R.id.a_busspoint)).getSelectedItem());
		type(mod, R.id.line_name, "三号线B");
		save(mod, string(R.string.cdmes_linesetting_alert_updatesuccess));
		assertEquals("三号线B", row.getString("NAME"));
		assertEquals(8, row.getIntValue("FROM_FLOOR_ID"));

		query(list, R.id.prolines_line, R.id.line_name, "一号线", "二号线", "三号线B");
		delete(list, R.id.prolines_line, R.id.line_name, "三号线B", string(R.string.cdmes_linesetting_alert_delsuccess));
		assertNull(server.find("proLines", "NAME", "三号线B"));
	}

	@Test
	public void productionLineRefusesEmptyPointAndLineNames() {
		LineSettingActivity list = menu("产线设置", LineSettingActivity.class);
		// The empty add form is refused in a fixed order: C point name, then D point name, then
		// line name. Each refusal keeps the form open and the table at two lines.
		list.findViewById(R.id.add).performClick();
		LineSettingModActivity add = next(list, LineSettingModActivity.class);
		waitFor("form", () -> ((Spinner) add.findViewById(R.id.tolw_busspoint)).getAdapter() != null);
		add.findViewById(R.id.modify).performClick();
		waitForAlert(string(R.string.cdmes_linesetting_alert_cnamenull));
		type(add, R.id.toc_linepoint_name, "C3");
		add.findViewById(R.id.modify).performClick();
		waitForAlert(string(R.string.cdmes_linesetting_alert_dnamenull));
		type(add, R.id.tod_linepoint_name, "D3");
		add.findViewById(R.id.modify).performClick();
		waitForAlert(string(R.string.cdmes_linesetting_alert_namenull));
		assertEquals(2, server.table("proLines").size());
		assertFalse(add.isFinishing());
	}

	@Test
	public void lineRobotsByLineAddEditDelete() {
		ProLineRobotActivity list = menu("产线小车", ProLineRobotActivity.class);
		Spinner lines = (Spinner) list.findViewById(R.id.pro_line);
		// Three line robots load, and line index 1 leaves AGV-01 and AGV-02.
		waitFor("lines and robots", () -> lines.getAdapter() != null && cards(list, R.id.prolines_line).size() == 3);
		// The lines reply sends a second query for all lines; let it land before one line is queried.
		idleFor(300);
		select(lines, 1);
		query(list, R.id.prolines_line, R.id.robot, "AGV-01", "AGV-02");
		assertEquals("上料送下料", text(cards(list, R.id.prolines_line).get(0), R.id.FROM_AR_CFGMISSID));

		// Robot index 2 is saved as ROBOT_ID 3 in a new row with ID 4. Template index 1 is saved
		// as FROM_AR_CFGMISSID 1, and use index 1 as IS_USE false.
		addLineRobot(list, 2);
		waitForAlert("线路机器人保存成功");
		JSONObject row = server.find("lineRobots", "ID", 4);
		assertEquals(Arrays.asList(1, 3, 1), Arrays.asList(row.getIntValue("PROLINE_ID"), row.getIntValue("ROBOT_ID"), row.getIntValue("FROM_AR_CFGMISSID")));
		assertFalse(row.getBooleanValue("IS_USE"));

		query(list, R.id.prolines_line, R.id.robot, "AGV-01", "AGV-02", "AGV-03");
		View card = card(list, R.id.prolines_line, R.id.robot, "AGV-03");
		assertEquals("不启用", text(card, R.id.is_use));
		card.performClick();
		ProLineRobotModActivity mod = next(list, ProLineRobotModActivity.class);
		Spinner ar = (Spinner) mod.findViewById(R.id.FROM_AR_CFGMISSID);
		waitFor("line robot", () -> ar.getAdapter() != null && ((Spinner) mod.findViewById(R.id.is_use)).getAdapter() != null);
		assertEquals("不启用", ((Spinner) mod.findViewById(R.id.is_use)).getSelectedItem());
		// Template index 2 stores 2, which the card shows as 回充电桩 after the next query, while
		// IS_USE stays false.
		select(ar, 2);
		refusesSeq(mod, R.id.seq, 1);
		save(mod, "线路机器人保存成功");
		assertEquals(2, row.getIntValue("FROM_AR_CFGMISSID"));
		assertFalse(row.getBooleanValue("IS_USE"));

		list.findViewById(R.id.query).performClick();
		waitFor("new template", () -> "回充电桩".equals(cardText(list, R.id.prolines_line, R.id.robot, "AGV-03", R.id.FROM_AR_CFGMISSID)));
		// The delete alert checked here is the production line screen's delete string.
		delete(list, R.id.prolines_line, R.id.robot, "AGV-03", string(R.string.cdmes_linesetting_alert_delsuccess));
		assertNull(server.find("lineRobots", "ID", 4));
	}

	@Test
	public void lineRobotAlreadyOnTheLineIsRefused() {
		ProLineRobotActivity list = menu("产线小车", ProLineRobotActivity.class);
		// The robot at index 0 is refused, so the save fails and the table keeps its three rows.
		addLineRobot(list, 0);
		waitForAlert("线路机器人保存失败");
		assertEquals(3, server.table("lineRobots").size());
	}

	@Test
	public void lineTemplatesByLineEditDelete() {
		LineCfgMissActivity list = menu("产线任务", LineCfgMissActivity.class);
		Spinner lines = (Spinner) list.findViewById(R.id.pro_line);
		// Two templates load. Line index 2 leaves 二号线's, and line index 1 leaves 一号线's, whose form
		// then loads the template lists.
		waitFor("lines and templates", () -> lines.getAdapter() != null && cards(list, R.id.prolines_line).size() == 2);
		// The lines reply sends a second query for all lines; let it land before one line is queried.
		idleFor(300);
		select(lines, 2);
		query(list, R.id.prolines_line, R.id.line_name, "二号线");
		assertEquals("入库送出库", text(cards(list, R.id.prolines_line).get(0), R.id.FROM_AB_CFGMISSID));

		select(lines, 1);
		query(list, R.id.prolines_line, R.id.line_name, "一号线");
		cards(list, R.id.prolines_line).get(0).performClick();
		LineCfgMissModActivity mod = next(list, LineCfgMissModActivity.class);
		Spinner br = (Spinner) mod.findViewById(R.id.FROM_BR_CFGMISSID);
		waitFor("templates", () -> br.getAdapter() != null);
		assertEquals("一号线", text(mod, R.id.line_name));
		assertEquals("回充电桩", ((Spinner) mod.findViewById(R.id.FROM_RE_CFGMISSID)).getSelectedItem());
		// BR template index 1 stores 1, while the untouched RE template keeps 2.
		select(br, 1);
		save(mod, "线路模板保存成功！");
		JSONObject row = server.find("lineCfgMiss", "PROLINE_ID", 1);
		assertEquals(Arrays.asList(1, 2), Arrays.asList(row.getIntValue("FROM_BR_CFGMISSID"), row.getIntValue("FROM_RE_CFGMISSID")));

		list.findViewById(R.id.query).performClick();
		waitFor("new template", () -> "上料送下料".equals(cardText(list, R.id.prolines_line, R.id.line_name, "一号线", R.id.FROM_BR_CFGMISSID)));
		delete(list, R.id.prolines_line, R.id.line_name, "一号线", "删除线路模板成功！");
		assertNull(server.find("lineCfgMiss", "PROLINE_ID", 1));
	}

	@Test
	public void saveFailuresShowTheirAlertsAndKeepTheForm() {
		// Inserts fail on the server. The empty name is still refused with its own alert, and the
		// failed insert leaves the form open with the table at three rows.
		server.on("cdfskmes/mes/insertLineMaterials", (d, r) -> FleetServer.fail("x"));
		LineMaterialActivity list = menu("产线物料", LineMaterialActivity.class);
		list.findViewById(R.id.add).performClick();
		LineMaterialModActivity add = next(list, LineMaterialModActivity.class);
		waitFor("form", () -> ((Spinner) add.findViewById(R.id.from_type)).getAdapter() != null);
		add.findViewById(R.id.modify).performClick();
		waitForAlert(string(R.string.cdmes_linemater_namenull));
		type(add, R.id.linemater_name, "新物料");
		type(add, R.id.linemater_code, "M009");
		add.findViewById(R.id.modify).performClick();
		waitForAlert(string(R.string.cdmes_linemater_alert_insertfail));
		assertFalse(add.isFinishing());
		assertEquals(3, server.table("lineMaterials").size());
	}

	/** Opens the add form of a line robot on 一号线 with the robot at the given place of area 1, not enabled, and saves. */
	private void addLineRobot(ProLineRobotActivity list, int robot) {
		list.findViewById(R.id.add).performClick();
		ProLineRobotModActivity add = next(list, ProLineRobotModActivity.class);
		// Picks are made only after all four spinners have adapters. The indexes then map to the
		// robot list, the second use entry and the second template.
		waitFor("form", () -> ((Spinner) add.findViewById(R.id.robot)).getAdapter() != null
				&& ((Spinner) add.findViewById(R.id.line)).getAdapter() != null && ((Spinner) add.findViewById(R.id.is_use)).getAdapter() != null
				&& ((Spinner) add.findViewById(R.id.FROM_AR_CFGMISSID)).getAdapter() != null);
		idleFor(300);
		select((Spinner) add.findViewById(R.id.robot), robot);
		select((Spinner) add.findViewById(R.id.is_use), 1);
		// The shown first line is not picked again: its templates are listed without a pick.
		select((Spinner) add.findViewById(R.id.FROM_AR_CFGMISSID), 1);
		add.findViewById(R.id.modify).performClick();
	}

	/** A sequence number past the int range is refused with the n-th alert and the form stays; then the field is cleared (saved as 0). */
	private void refusesSeq(Activity form, int id, int n) {
		// 99999999999 is larger than Integer.MAX_VALUE (2147483647), so it is refused. The count
		// is read right after the click and includes every such alert of the test, which is why
		// the caller passes n.
		type(form, id, "99999999999");
		form.findViewById(R.id.modify).performClick();
		assertEquals(n, count("序号必须是整数"));
		assertFalse(form.isFinishing());
		// Cleared so the caller's next save is not refused again.
		type(form, id, "");
	}

	private <T extends Activity> T menu(String funName, Class<T> type) {
		// Logs in again on each call, so every test starts from its own work platform.
		WorkPlatformActivity main = loginAdmin();
		main.clickMenuItem(funName);
		return next(main, type);
	}

	private <T extends Activity> T next(Activity from, Class<T> type) {
		// Waits for the intent the previous screen started and opens the new screen from it.
		return open(type, waitForStarted(from, type));
	}

	private void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		// Runs 50 ms of main looper time so the selection listener, and work it posts within that
		// time, runs before the next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String title(Activity a) {
		return text(a.getActionBar().getCustomView(), R.id.title_name);
	}

	/** The cards of a list screen: the views in the rows of its container. */
	private static List<View> cards(Activity a, int container) {
		// Containers hold rows of cards. The list runs row by row, in child order within each row.
		List<View> out = new ArrayList<>();
		ViewGroup rows = (ViewGroup) a.findViewById(container);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				out.add(row.getChildAt(j));
			}
		}
		return out;
	}

	private static List<String> texts(Activity a, int container, int id) {
		List<String> out = new ArrayList<>();
		for (View c : cards(a, container)) {
			out.add(text(c, id));
		}
		return out;
	}

	private static View card(Activity a, int container, int id, String text) {
		for (View c : cards(a, container)) {
			if (text(c, id).equals(text)) {
				return c;
			}
		}
		// Fails with the texts that are shown, so a missing card is easy to tell apart from a
		// wrong one.
		throw new AssertionError("no card " + text + " in " + texts(a, container, id));
	}

	/** The text of view id on the card whose keyId shows key, or null while there is none. */
	private static String cardText(Activity a, int container, int keyId, String key, int id) {
		for (View c : cards(a, container)) {
			if (text(c, keyId).equals(key)) {
				return text(c, id);
			}
		}
		return null;
	}

	/** Taps query and waits until the cards show these texts. */
	private void query(Activity a, int container, int id, String... expected) {
		a.findViewById(R.id.query).performClick();
		// Compares whole lists, so order and count must match, not only presence.
		waitFor("cards " + Arrays.toString(expected), () -> texts(a, container, id).equals(Arrays.asList(expected)));
	}

	/** Taps the form's save button and waits for the alert and the form to close. */
	private void save(Activity form, String alert) {
		// Counting first means an earlier identical alert cannot end the wait, and the form must
		// also be finishing.
		int before = count(alert);
		form.findViewById(R.id.modify).performClick();
		waitFor(alert, () -> count(alert) > before && form.isFinishing());
	}

	/** Taps the card's delete button, confirms, and waits for the alert and for the card to go. */
	private void delete(Activity a, int container, int id, String text, String alert) {
		int before = count(alert);
		card(a, container, id, text).findViewById(R.id.del).performClick();
		// The confirmation is taken from the newest popup window the application shows.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ok).performClick();
		waitFor(alert, () -> count(alert) > before && !texts(a, container, id).contains(text));
	}

	private int count(String alert) {
		int n = 0;
		for (String s : alerts()) {
			n += s.equals(alert) ? 1 : 0;
		}
		return n;
	}
}
