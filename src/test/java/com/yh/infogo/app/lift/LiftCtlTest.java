/*
 * Robolectric tests of the lift control screen, driven from a logged-in work platform against the
 * shared server of AppTestCase; the tests edit the server's rows to act as other users and as the
 * moving lift. openLifts opens the screen from the menu and records its controller so closeLifts
 * can tear it down after each test. Each test then taps floors and popups, waits with waitFor for
 * the screen's polls to show the server's state, and checks alerts, status texts, floor icon
 * colours and the lift rows.
 */
package com.yh.infogo.app.lift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.AppTestCase;
import com.yh.infogo.app.WorkPlatformActivity;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.stub.FleetServer;

public class LiftCtlTest extends AppTestCase {

	/**
	 * ARGB ints compared exactly with each floor icon's fill; the traces below show GREEN on the
	 * lift's current floor, RED on its target floor and GREY on every other floor.
	 */
	private static final int GREEN = 0xFF43A047, RED = 0xFFE53935, GREY = 0xFFBDBDBD;

	/**
	 * Controllers still to be torn down; a test that closes its screen itself removes its
	 * controller first, so closeLifts does not pause it a second time.
	 */
	private final List<ActivityController<LiftCfgActivity>> opened = new ArrayList<>();

	/** Lift screens left open would keep polling the next test's stand-in. */
	@After
	public void closeLifts() {
		for (ActivityController<LiftCfgActivity> c : opened) {
			c.pause().stop().destroy();
		}
	}

	/**
	 * Taps the menu entry and rebuilds the started screen from the intent the platform sent. It
	 * returns only once the lift spinner holds its two entries, so every test starts with the list
	 * loaded.
	 */
	private ActivityController<LiftCfgActivity> openLifts(WorkPlatformActivity main) {
		main.clickMenuItem("电梯控制");
		ActivityController<LiftCfgActivity> c = Robolectric.buildActivity(LiftCfgActivity.class,
				waitForStarted(main, LiftCfgActivity.class)).setup();
		opened.add(c);
		waitFor("lift list", () -> ((Spinner) c.get().findViewById(R.id.lift_name)).getCount() == 2);
		return c;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The floor icons' colours, in the order shown (lift 1: floors 1, 1.5, 2, 3, 4 = ids 1, 5, 2, 3, 4). */
	private static List<Integer> floors(Activity a) {
		// Each child must have a GradientDrawable background, or the cast throws a
		// ClassCastException.
		ViewGroup line = (ViewGroup) a.findViewById(R.id.lift_floor_lines);
		List<Integer> out = new ArrayList<>();
		for (int i = 0; i < line.getChildCount(); i++) {
			out.add(((GradientDrawable) line.getChildAt(i).getBackground()).getColor().getDefaultColor());
		}
		return out;
	}

	private static View floor(Activity a, int index) {
		return ((ViewGroup) a.findViewById(R.id.lift_floor_lines)).getChildAt(index);
	}

	/**
	 * Looks the row up on each call, so an assertion sees the state left by the last command or
	 * poll.
	 */
	private JSONObject lift1() {
		return server.find("lifts", "ID", 1);
	}

	@Test
	public void listAndLiveStateAreShownWhileTheScreenIsOpen() {
		ActivityController<LiftCfgActivity> c = openLifts(loginAdmin());
		LiftCfgActivity a = c.get();
		assertEquals("1号电梯", ((Spinner) a.findViewById(R.id.lift_name)).getSelectedItem());
		assertEquals("未占用", text(a, R.id.obtain_name));
		assertEquals("已关门", text(a, R.id.door_status));
		assertEquals(List.of(GREEN, GREY, GREY, GREY, GREY), floors(a));

		// someone else takes the lift and sends it to floor 4: the next poll shows it
		synchronized (server.db) {
			// The row is changed while holding server.db, the monitor the server's handlers also
			// use, so a poll sees either none or all of these fields.
			lift1().putAll(JSONObject.parseObject("{IS_OBTAINED:true,OBTAIN_NAME:'worker',OBTAIN_TIME:'2024-05-20 10:00:00',NOW_FLOOR_ID:2,TARGET_FLOOR_ID:4}"));
		}
		waitFor("poll", () -> "worker".equals(text(a, R.id.obtain_name)));
		assertEquals("2024-05-20 10:00:00", text(a, R.id.obtain_time));
		assertEquals(View.VISIBLE, a.findViewById(R.id.obtain_time_line).getVisibility());
		// Floor order is ids 1, 5, 2, 3, 4: current id 2 is at index 2 (GREEN) and target id 4 at
		// index 4 (RED).
		assertEquals(List.of(GREY, GREY, GREEN, GREY, RED), floors(a));
		// Later polls carry the lift to its target, leaving floor id 4 as the only GREEN icon with
		// the door open.
		waitFor("arrived", () -> floors(a).equals(List.of(GREY, GREY, GREY, GREY, GREEN)));
		assertEquals("已开门", text(a, R.id.door_status));

		((Spinner) a.findViewById(R.id.lift_name)).setSelection(1);
		waitFor("lift 2 floors", () -> floors(a).equals(List.of(GREEN, GREY, GREY)));

		// the screen leaves: no more polls reach it
		opened.remove(c);
		c.pause();
		idleFor(300);
		synchronized (server.db) {
			server.find("lifts", "ID", 2).put("NOW_FLOOR_ID", 8);
		}
		// The floors stay as they were through this long idle, which shows that no poll reached
		// the paused screen.
		idleFor(2500);
		assertEquals(List.of(GREEN, GREY, GREY), floors(a));
		c.stop().destroy();
	}

	@Test
	public void sysUserSendsTheLiftToAFloorInBookingMode() {
		LiftCfgActivity a = openLifts(loginAdmin()).get();
		((CheckBox) a.findViewById(R.id.use_model)).setChecked(true);
		// With booking mode on, index 3 is floor id 3. The command sets TARGET_FLOOR_ID 3 and
		// locks the lift, which then moves from id 1 (index 0) to it.
		floor(a, 3).performClick();
		waitForAlert("指令发送成功！");
		assertEquals(3, lift1().getIntValue("TARGET_FLOOR_ID"));
		assertTrue(lift1().getBooleanValue("IS_LOCKED"));
		waitFor("lift on its way", () -> floors(a).equals(List.of(GREEN, GREY, GREY, RED, GREY)));
		waitFor("lift at floor 3", () -> floors(a).equals(List.of(GREY, GREY, GREY, GREEN, GREY)));
		assertEquals("admin", text(a, R.id.obtain_name));
		assertEquals("已开门", text(a, R.id.door_status));
	}

	@Test
	public void userAsksForTheOneTimePasswordAndMayUseOnlyHisFloors() {
		LiftCfgActivity a = openLifts(login("worker", "654321")).get();
		// Index 2 (floor id 2) is outside the worker's floors and is refused at once. Index 3 (id
		// 3) first asks for a code in a popup.
		floor(a, 2).performClick();
		waitForAlert("您的账号没有操作该电梯楼层权限！");

		floor(a, 3).performClick();
		((EditText) popupView(R.id.input)).setText("1111");
		popupView(R.id.ok).performClick();
		waitForAlert("验证码输入错误！");
		floor(a, 3).performClick();
		((EditText) popupView(R.id.input)).setText("1357");
		popupView(R.id.ok).performClick();
		waitForAlert("验证码输入正确，您已可以使用电梯了！");
		// A correct code only allows use and sends no command, so the target stays 0 until the
		// floor is tapped again.
		assertEquals(0, lift1().getIntValue("TARGET_FLOOR_ID"));

		floor(a, 3).performClick();
		waitForAlert("指令发送成功！");
		assertEquals(3, lift1().getIntValue("TARGET_FLOOR_ID"));
		assertEquals("worker", lift1().getString("OBTAIN_NAME"));
		assertFalse(lift1().getBooleanValue("IS_LOCKED"));
	}

	@Test
	public void closeReleasesTheLiftOnlyWhenNotNeeded() {
		LiftCfgActivity a = openLifts(loginAdmin()).get();
		floor(a, 4).performClick();
		waitForAlert("指令发送成功！");
		waitFor("door open", () -> "已开门".equals(text(a, R.id.door_status)));

		a.findViewById(R.id.lift_close).performClick();
		assertEquals("请确认是否还需要使用电梯！", ((TextView) popupView(R.id.alert_info)).getText().toString());
		assertEquals("还需要", ((TextView) popupView(R.id.ok)).getText().toString());
		// Saying the lift is still needed sends one more command, the second success alert, and
		// admin keeps the lift.
		popupView(R.id.ok).performClick();
		waitFor("door closed", () -> "已关门".equals(text(a, R.id.door_status)));
		assertEquals(2, Collections.frequency(alerts(), "指令发送成功！"));
		assertTrue(lift1().getBooleanValue("IS_OBTAINED"));
		assertEquals("admin", text(a, R.id.obtain_name));

		a.findViewById(R.id.lift_close).performClick();
		assertEquals("不需要", ((TextView) popupView(R.id.cancel)).getText().toString());
		// Saying it is not needed sends a third command and releases the lift, which the next poll
		// shows as not taken.
		popupView(R.id.cancel).performClick();
		waitFor("released", () -> "未占用".equals(text(a, R.id.obtain_name)));
		assertFalse(lift1().getBooleanValue("IS_OBTAINED"));
		assertEquals(3, Collections.frequency(alerts(), "指令发送成功！"));
	}

	@Test
	public void failuresAndRefusalsShowTheirAlerts() {
		WorkPlatformActivity main = loginAdmin();
		LiftCfgActivity a = openLifts(main).get();
		// With both handlers failing, the floor tap and the release after closing each show the
		// failure alert.
		server.on("lift/liftDealer/toFloor", (d, r) -> FleetServer.fail("x"));
		server.on("lift/liftDealer/close", (d, r) -> FleetServer.fail("x"));
		floor(a, 2).performClick();
		waitForAlert("指令发送失败！");
		a.findViewById(R.id.lift_close).performClick();
		popupView(R.id.cancel).performClick();
		waitFor("second failure", () -> Collections.frequency(alerts(), "指令发送失败！") == 2);

		// With the query failing too, a newly opened screen shows the query error. Its controller
		// goes into opened so it is torn down after the test.
		server.on("lift/liftDealer/query", (d, r) -> FleetServer.fail("x"));
		main.clickMenuItem("电梯控制");
		opened.add(Robolectric.buildActivity(LiftCfgActivity.class, waitForStarted(main, LiftCfgActivity.class)).setup());
		waitForAlert("查询电梯失败！");
	}

	@Test
	public void roleFourIsRefusedTheScreen() {
		// Role 4 is set on the worker's row before login. The menu tap shows a refusal alert and,
		// after a short idle, no screen has been started.
		server.find("users", "account", "worker").put("roleId", 4);
		WorkPlatformActivity main = login("worker", "654321");
		main.clickMenuItem("电梯控制");
		waitForAlert("您没有操作权限！");
		idleFor(200);
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
