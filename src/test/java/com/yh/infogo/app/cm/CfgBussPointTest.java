/*
 * Tests the business-point list and its add and edit screen, reached from the main menu, against
 * the test server. The list is read as cards laid out in rows under points_line, each named by its
 * point_name text. Queries and forms are filled by setting spinner positions and EditText text,
 * idling briefly and then clicking the action, and results are checked in the alerts and in the
 * server's bussPoints table. After the add or edit screen closes, the list is reloaded by pausing
 * and resuming its controller.
 */
package com.yh.infogo.app.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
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

public class CfgBussPointTest extends AppTestCase {

	/** The point list, reached from the main menu, with its first query shown. */
	private ActivityController<CfgBussPointActivity> openList(WorkPlatformActivity main) {
		// The menu click only sends the intent; the test builds the list screen from that captured
		// intent.
		main.clickMenuItem("业务点位");
		Intent i = waitForStarted(main, CfgBussPointActivity.class);
		ActivityController<CfgBussPointActivity> c = Robolectric.buildActivity(CfgBussPointActivity.class, i).setup();
		// The first query ends once at least one card is shown.
		waitFor("point list", () -> !names(c.get()).isEmpty());
		return c;
	}

	/** The names on the point cards, in order. */
	private static List<String> names(Activity a) {
		List<String> out = new ArrayList<>();
		for (View card : cards(a)) {
			out.add(((TextView) card.findViewById(R.id.point_name)).getText().toString());
		}
		return out;
	}

	private static List<View> cards(Activity a) {
		List<View> out = new ArrayList<>();
		ViewGroup lines = (ViewGroup) a.findViewById(R.id.points_line);
		// Cards are collected row by row, so names come out in on-screen reading order.
		for (int i = 0; i < lines.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) lines.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				out.add(row.getChildAt(j));
			}
		}
		return out;
	}

	private static View card(Activity a, String name) {
		for (View card : cards(a)) {
			if (name.equals(((TextView) card.findViewById(R.id.point_name)).getText().toString())) {
				return card;
			}
		}
		// The message lists the names present to help find the mismatch.
		throw new AssertionError("no card " + name + " in " + names(a));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void query(Activity list, int area, int type, String keyword) {
		((Spinner) list.findViewById(R.id.map_area)).setSelection(area);
		((Spinner) list.findViewById(R.id.point_type)).setSelection(type);
		type(list, R.id.keywork, keyword);
		// The 100 ms idle lets work queued by the spinner and text changes run before the query
		// click.
		idleFor(100);
		list.findViewById(R.id.query).performClick();
	}

	@Test
	public void listFiltersByAreaTypeAndKeyword() {
		CfgBussPointActivity list = openList(loginAdmin()).get();
		// All six points, unfiltered, in the server's order.
		assertEquals(List.of("上料口", "下料口", "充电桩", "待命点", "入库口", "出库口"), names(list));
		// Area position 2 leaves only two points.
		query(list, 2, 0, "");
		waitFor("area 2", () -> names(list).equals(List.of("入库口", "出库口")));
		// type spinner: the types of the first result, in order (作业点 0, 1, 2, 3); position 2 = type 1
		query(list, 0, 2, "");
		waitFor("type 1", () -> names(list).equals(List.of("下料口", "出库口")));
		// The keyword filter on its own matches two points.
		query(list, 0, 0, "P20");
		waitFor("keyword", () -> names(list).equals(List.of("入库口", "出库口")));
	}

	@Test
	public void addEditAndDeleteShowInTheList() {
		WorkPlatformActivity main = loginAdmin();
		ActivityController<CfgBussPointActivity> c = openList(main);
		CfgBussPointActivity list = c.get();

		list.findViewById(R.id.add).performClick();
		// open builds the add screen from the intent the list sent.
		CfgBussPointAddModActivity add = open(CfgBussPointAddModActivity.class, waitForStarted(list, CfgBussPointAddModActivity.class));
		// Areas load asynchronously, so the spinner has no adapter until they arrive.
		waitFor("areas", () -> ((Spinner) add.findViewById(R.id.map_area)).getAdapter() != null);
		((Spinner) add.findViewById(R.id.map_area)).setSelection(1);
		((Spinner) add.findViewById(R.id.point_type)).setSelection(1);
		idleFor(100);
		type(add, R.id.point_code, "P203");
		type(add, R.id.point_name, "质检口");
		type(add, R.id.point_mapname, "质检");
		type(add, R.id.nomiss_waittime, "30");
		type(add, R.id.point_desc, "质检点");
		add.findViewById(R.id.add_mdify).performClick();
		waitForAlert("增加点位信息成功");
		assertTrue(add.isFinishing());
		JSONObject bp = server.find("bussPoints", "POINT_CODE", "P203");
		assertEquals("质检口", bp.getString("POINT_NAME"));
		// Area position 1 is saved as AREA_ID 2.
		assertEquals(2, bp.getIntValue("AREA_ID"));
		assertEquals(30, bp.getIntValue("NOMISS_WATITIME"));
		// Pausing and resuming the list makes it query again, which shows the new point.
		c.pause().resume();
		waitFor("new point listed", () -> names(list).contains("质检口"));

		card(list, "质检口").performClick();
		CfgBussPointAddModActivity mod = open(CfgBussPointAddModActivity.class, waitForStarted(list, CfgBussPointAddModActivity.class));
		waitFor("point loaded", () -> "P203".equals(((EditText) mod.findViewById(R.id.point_code)).getText().toString()));
		// The same screen opened from a card is in edit mode, shown by the button label.
		assertEquals("修  改", ((TextView) mod.findViewById(R.id.add_mdify)).getText().toString());
		assertEquals(1, ((Spinner) mod.findViewById(R.id.map_area)).getSelectedItemPosition());
		type(mod, R.id.point_name, "质检台");
		mod.findViewById(R.id.add_mdify).performClick();
		waitForAlert("更新点位信息成功");
		assertEquals("质检台", server.find("bussPoints", "POINT_CODE", "P203").getString("POINT_NAME"));
		c.pause().resume();
		waitFor("renamed point listed", () -> names(list).contains("质检台"));

		card(list, "质检台").findViewById(R.id.del).performClick();
		// Deleting asks for confirmation, and the confirm popup's ok button is clicked.
		popupView(R.id.ok).performClick();
		waitForAlert("删除点位成功！");
		// Back to the original six points, without the deleted one.
		waitFor("point gone", () -> names(list).size() == 6 && !names(list).contains("质检台"));
		assertNull(server.find("bussPoints", "POINT_CODE", "P203"));
	}

	@Test
	public void serverErrorsShowTheirAlerts() {
		CfgBussPointActivity list = openList(loginAdmin()).get();
		server.on("cfg/busspoint/modifypoint", (d, r) -> FleetServer.fail("x"));
		server.on("cfg/busspoint/delete", (d, r) -> FleetServer.fail("x"));
		card(list, "上料口").performClick();
		CfgBussPointAddModActivity mod = open(CfgBussPointAddModActivity.class, waitForStarted(list, CfgBussPointAddModActivity.class));
		waitFor("point loaded", () -> "P101".equals(((EditText) mod.findViewById(R.id.point_code)).getText().toString()));
		String waitTime = ((EditText) mod.findViewById(R.id.nomiss_waittime)).getText().toString();
		// An empty wait time is rejected with an alert before any request is sent.
		type(mod, R.id.nomiss_waittime, "");
		mod.findViewById(R.id.add_mdify).performClick();
		waitForAlert("等待时间必须为整数");
		type(mod, R.id.nomiss_waittime, waitTime);
		mod.findViewById(R.id.add_mdify).performClick();
		waitForAlert("更新点位信息失败");
		// A failed update keeps the edit screen open.
		assertTrue(!mod.isFinishing());

		card(list, "上料口").findViewById(R.id.del).performClick();
		popupView(R.id.ok).performClick();
		waitForAlert("删除点位失败！");
		// A failed delete leaves the row on the server.
		assertNotNull(server.find("bussPoints", "ID", 1));

		// a point gone from the server: the edit screen says so and closes
		server.table("bussPoints").remove(server.find("bussPoints", "ID", 1));
		// The card is still shown because the list was not reloaded after the row was removed on
		// the server.
		card(list, "上料口").performClick();
		CfgBussPointAddModActivity gone = open(CfgBussPointAddModActivity.class, waitForStarted(list, CfgBussPointAddModActivity.class));
		waitForAlert("获取点位信息失败");
		assertTrue(gone.isFinishing());
	}
}
