/*
 * Tests the main work screen under Robolectric against the FleetServer test server that
 * AppTestCase provides. Each test logs in, starts WorkPlatformActivity from the intent the login
 * screen sent, and waits for the first map load to end with a success or error alert before it
 * asserts anything. Alerts are read back from the app's shown toasts, and only those whose view
 * belongs to the screen being checked are kept, so counts stay per screen. Commands are swapped or
 * wrapped with server.on to count requests or force failures, and stored rows are edited to steer
 * later polls. Drawing checks render the map onto a bitmap-backed Canvas and read the recorded
 * circles, lines and paths.
 */
package com.yh.infogo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.cm.CfgBussPointActivity;
import com.yh.infogo.app.cm.CfgMissionActivity;
import com.yh.infogo.app.cr.CfgRobotActivity;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.lift.LiftCfgActivity;
import com.yh.infogo.app.mes.DictActivity;
import com.yh.infogo.app.mes.LineCfgMissActivity;
import com.yh.infogo.app.mes.LineFromActivity;
import com.yh.infogo.app.mes.LineMaterialActivity;
import com.yh.infogo.app.mes.LineSettingActivity;
import com.yh.infogo.app.mes.LineToActivity;
import com.yh.infogo.app.mes.MaterialActivity;
import com.yh.infogo.app.mes.MesMissRecordActivity;
import com.yh.infogo.app.mes.ProLineRobotActivity;
import com.yh.infogo.app.mq.MissionQueryActivity;
import com.yh.infogo.stub.FleetServer;

/** The main screen: maps, live robot state, view options, the menus and the alarm window. */
public class WorkPlatformTest extends AppTestCase {

	/**
	 * Set by enter and by the quit test; later tests use it as the context for new main-screen
	 * intents and check whether it is finishing.
	 */
	private LoginActivity loginScreen;
	/**
	 * Only controllers built through openMain are added here, so only those screens are torn down
	 * after each test.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();

	/** Ends the screens this test started, so their map polls do not run on into the next test. */
	@After
	public void endScreens() {
		for (ActivityController<?> c : started) {
			// Runs the lifecycle in order so each screen leaves the resumed state before it is
			// destroyed.
			c.pause().stop().destroy();
		}
	}

	/** Starts the main screen from the intent the login sent and waits until its first map load has ended. */
	private WorkPlatformActivity openMain(Intent intent) {
		// setup() takes the screen through create, start and resume before its first map load is
		// awaited.
		ActivityController<WorkPlatformActivity> c = Robolectric.buildActivity(WorkPlatformActivity.class, intent).setup();
		// Added before the wait, so a screen whose load times out is still destroyed by
		// endScreens.
		started.add(c);
		WorkPlatformActivity main = c.get();
		// The wait accepts any of four ending alerts: rule loaded, rule failed, map init failed or
		// map list failed. A load that fails at getmapinfo, for example, shows only the init-error
		// alert and still ends the wait.
		waitFor("first map load", () -> count(main, R.string.workplat_ui_alert_map_rulegetok) + count(main, R.string.workplat_ui_alert_map_rulegeterr)
				+ count(main, R.string.workplat_ui_alert_map_initerr) + count(main, R.string.workplat_ui_alert_map_geterr) > 0);
		return main;
	}

	/** Logs in as a user does and keeps the login screen that stays below the main screen. */
	private WorkPlatformActivity enter(String account, String pwd) {
		loginScreen = startApp();
		typeLogin(loginScreen, account, pwd);
		// waitForStarted returns the intent the login screen sent, and the main screen is built
		// from that intent.
		return openMain(waitForStarted(loginScreen, WorkPlatformActivity.class));
	}

	/** The alerts this screen showed (screens of earlier tests may still be answering). */
	private List<String> alertsOf(Activity screen) {
		List<String> texts = new ArrayList<>();
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			// Toasts with no custom view are skipped, as are toasts from other screens, because
			// the shown-toast list covers the whole app.
			if (t.getView() != null && t.getView().getContext() == screen) {
				// Each alert is read from its alterinfo TextView, so every toast kept here must
				// have that view.
				texts.add(((TextView) t.getView().findViewById(R.id.alterinfo)).getText().toString());
			}
		}
		return texts;
	}

	private int count(Activity screen, int alert) {
		// Counts exact matches of the resource text, so after two map loads the rule-loaded alert
		// counts 2.
		return Collections.frequency(alertsOf(screen), string(alert));
	}

	private void waitForMapOpened(WorkPlatformActivity main, int n) {
		// Each finished map load adds one rule-loaded alert, so the n-th load is done once the
		// count reaches n.
		waitFor("map load " + n, () -> count(main, R.string.workplat_ui_alert_map_rulegetok) >= n);
	}

	/** Picks a spinner entry as a user does (Robolectric would otherwise also call the listener itself). */
	private void select(Spinner spinner, int position) {
		// The property is set only around this one call and cleared in finally, so other spinner
		// calls keep Robolectric's default behavior.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			spinner.setSelection(position);
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	private String text(WorkPlatformActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Counts the requests of a command (those matching msgId when given) and serves them as before. */
	private AtomicInteger countRequests(String url, String msgId) throws Exception {
		// The current handler is captured before it is replaced, because the wrapper delegates to
		// it. A second call on the same url wraps the wrapper.
		FleetServer.Command real = server.command(url);
		AtomicInteger n = new AtomicInteger();
		server.on(url, (d, r) -> {
			// A null msgId counts every request, and otherwise only requests whose msg_id field
			// matches.
			if (msgId == null || msgId.equals(r.getString("msg_id"))) {
				n.incrementAndGet();
			}
			return real.run(d, r);
		});
		return n;
	}

	private ShadowLegacyCanvas drawLayers(WorkPlatformActivity main) {
		// A fresh 2000 by 1000 canvas each time, so its shadow history holds only this draw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888));
		main.draw(canvas, new Paint());
		return Shadow.extract(canvas);
	}

	private int mapWidth(WorkPlatformActivity main) {
		// Expects the background ImageView to hold a BitmapDrawable; any other drawable fails the
		// cast.
		return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.map_background)).getDrawable()).getBitmap().getWidth();
	}

	private static boolean drawnAt(List<Float> xs, float x) {
		for (float f : xs) {
			// The 0.01 tolerance absorbs float rounding, such as an interpolated robot position.
			if (Math.abs(f - x) < 0.01f) {
				return true;
			}
		}
		return false;
	}

	/** The map layers with lines shown (directed lines listed by getXLines stay hidden). */
	private ShadowLegacyCanvas drawWithLines(WorkPlatformActivity main) {
		// One click turns line display on from its starting state, so each screen must call this
		// only once.
		main.findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_line).performClick();
		return drawLayers(main);
	}

	private static boolean drewPathIn(ShadowLegacyCanvas c, int color) {
		for (int i = 0; i < c.getPathPaintHistoryCount(); i++) {
			// Colors are compared with their alpha, so 0xffe6e6e6 matches only an opaque fill of
			// that shade.
			if (c.getDrawnPathPaint(i).getColor() == color) {
				return true;
			}
		}
		return false;
	}

	private int icon(WorkPlatformActivity main, int id) {
		// Identifies an icon by the resource it was loaded from, which changes when a toggle swaps
		// its image.
		return shadowOf(((ImageView) main.findViewById(R.id.funop_content).findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String pref(String key) {
		// Mode 0 is MODE_PRIVATE; a key never written gives null.
		return RuntimeEnvironment.getApplication().getSharedPreferences("comm_value", 0).getString(key, null);
	}

	private PopupWindow latestPopup() {
		// This is the most recent popup in the whole app, which may still be one from an earlier
		// click.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private void clickPopupItem(String item) {
		ListView list = (ListView) latestPopup().getContentView();
		for (int i = 0; i < list.getCount(); i++) {
			// Menu items are compared as strings with equals against the adapter's items.
			if (item.equals(list.getItemAtPosition(i))) {
				// Clicks with a null view and uses the position as the id; the handler must not
				// rely on the view argument.
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Reached only if no adapter entry equals the label.
		throw new AssertionError("no menu item " + item);
	}

	@Test
	public void mapListOpensFirstMapAndSpinnerOpensTheOther() {
		WorkPlatformActivity main = enter("admin", "123456");
		Spinner maps = (Spinner) main.findViewById(R.id.map_area_option);
		// The two maps come from the server's maps table, in list order.
		assertEquals(2, maps.getCount());
		assertEquals("一号车间地图", maps.getItemAtPosition(0));
		assertEquals("二号车间地图", maps.getItemAtPosition(1));
		// The exact order of alerts for a first open: background, then map init, then traffic
		// rule.
		assertEquals(List.of(string(R.string.workplat_ui_alert_map_getbgok), string(R.string.workplat_ui_alert_map_initok),
				string(R.string.workplat_ui_alert_map_rulegetok)), alertsOf(main));
		// MapInfo is a singleton, so it shows whichever map the last screen loaded.
		assertEquals(1, MapInfo.getInstance().getDbId());
		assertEquals(6, MapInfo.getInstance().getPoints().size());
		assertTrue(((ImageView) main.findViewById(R.id.map_background)).getDrawable() instanceof BitmapDrawable);

		// Position 1 is the second map, and selecting it starts a full second load.
		select(maps, 1);
		waitForMapOpened(main, 2);
		// The second map's background is fetched, not reused from the first.
		assertEquals(2, count(main, R.string.workplat_ui_alert_map_getbgok));
		assertEquals(2, MapInfo.getInstance().getDbId());
		assertEquals("map2.svg", MapInfo.getInstance().getImgName());
		// Auto-scale is on, but map 1's picture scale is not applied to the SVG map's points.
		for (MapPoint p : MapInfo.getInstance().getPoints()) {
			// A zero delta demands exact equality, so any applied scale would fail this check.
			assertEquals(p.getInitX(), p.getX(), 0f);
			assertEquals(p.getInitY(), p.getY(), 0f);
		}
		// The SVG background is drawn on every redraw, not only on the first one.
		View view = main.findViewById(R.id.map_background);
		// Two separate draws, each on a fresh canvas, so a path found in the second proves the
		// background was drawn again.
		for (int i = 0; i < 2; i++) {
			Canvas canvas = new Canvas(Bitmap.createBitmap(2000, 800, Bitmap.Config.ARGB_8888));
			view.draw(canvas);
			assertTrue("SVG drawn at draw " + i, drewPathIn(Shadow.extract(canvas), 0xffe6e6e6));
		}
	}

	@Test
	public void cachedUnchangedMapOpensFromItsFileAndNewVersionDownloads() throws Exception {
		// commit() writes synchronously, so auto-scale is already on when the first screen reads
		// it.
		RuntimeEnvironment.getApplication().getSharedPreferences("comm_value", 0).edit().putString("isOpenAutoScale", "true").commit();
		// Counting starts before login so the first screen's download is included.
		AtomicInteger downloads = countRequests("map/logicmap/getmapimg", null);
		WorkPlatformActivity first = enter("admin", "123456");
		assertEquals(1, downloads.get());
		// The first screen's bitmap width, kept to compare with the width loaded from the file.
		int width = mapWidth(first);
		ShadowLegacyCanvas downloaded = drawWithLines(first);

		// The app starts the main screen again: the unchanged map opens from its file.
		WorkPlatformActivity again = openMain(new Intent(loginScreen, WorkPlatformActivity.class));
		assertEquals(List.of(string(R.string.workplat_ui_alert_map_initok), string(R.string.workplat_ui_alert_map_rulegetok)),
				alertsOf(again));
		assertEquals(1, downloads.get());
		// Same width means the cached file gives the same picture and scale as the download.
		assertEquals(width, mapWidth(again));
		ShadowLegacyCanvas cached = drawWithLines(again);
		assertTrue(downloaded.getDescription().contains("drawable/color_type"));
		assertTrue(cached.getDescription().contains("drawable/color_type"));
		assertTrue(downloaded.getLinePaintHistoryCount() > 0);
		// The cached screen draws as many lines as the downloaded one, and that count is above
		// zero.
		assertEquals(downloaded.getLinePaintHistoryCount(), cached.getLinePaintHistoryCount());

		// A new image version on the server is downloaded again.
		server.find("maps", "ID", 1).put("IMGVER_CODE", 2);
		WorkPlatformActivity third = openMain(new Intent(loginScreen, WorkPlatformActivity.class));
		assertEquals(1, count(third, R.string.workplat_ui_alert_map_getbgok));
		assertEquals(2, downloads.get());
	}

	@Test
	public void mapErrorRepliesShowTheirAlerts() throws Exception {
		// Kept so the real handler can be put back once the first failure has been checked.
		FleetServer.Command mapInfo = server.command("map/logicmap/getmapinfo");
		server.on("map/logicmap/getmapinfo", (d, r) -> FleetServer.fail("x"));
		WorkPlatformActivity main = enter("admin", "123456");
		// With map info failing, the first load ends at the init-error alert.
		assertEquals(1, count(main, R.string.workplat_ui_alert_map_initerr));

		server.on("map/logicmap/getmapinfo", mapInfo);
		server.on("traff/appTraffCmd/getMapTraffRule", (d, r) -> FleetServer.fail("x"));
		// Map info now succeeds but the rule call fails, so this load shows init success and then
		// the rule error.
		select((Spinner) main.findViewById(R.id.map_area_option), 1);
		waitFor("rule alert", () -> count(main, R.string.workplat_ui_alert_map_rulegeterr) == 1);
		assertEquals(1, count(main, R.string.workplat_ui_alert_map_initok));

		server.on("map/logicmap/getmaps", (d, r) -> FleetServer.fail("x"));
		// With the map list failing, the new screen shows only the list-error alert.
		WorkPlatformActivity again = openMain(new Intent(loginScreen, WorkPlatformActivity.class));
		assertEquals(List.of(string(R.string.workplat_ui_alert_map_geterr)), alertsOf(again));
		// A failed map list also leaves the user marked as not logged in.
		assertFalse(MyApplication.getInstance().getUser_2().isLogin());
	}

	@Test
	public void liveStateShowsTheStandInsRobotsAndLights() throws Exception {
		// Counts only the real-time requests whose msg_id is "realtime".
		AtomicInteger realTime = countRequests("traff/appTraffCmd/queryRobotRealTimeState", "realtime");
		WorkPlatformActivity main = enter("admin", "123456");
		// The total count is the first counter waited for; the others come from the same poll.
		waitFor("counters", () -> "2".equals(text(main, R.id.robot_num_sum)));
		assertEquals("2", text(main, R.id.robot_connect_num));
		assertEquals("0", text(main, R.id.robot_disconnect_num));
		assertEquals("1", text(main, R.id.robot_work_num));
		assertEquals("1", text(main, R.id.robot_recharge_num));
		assertEquals("0", text(main, R.id.robot_idle_num));
		assertEquals("2", text(main, R.id.robot_net_num));
		assertEquals("1", text(main, R.id.power_2_num));
		assertEquals("1", text(main, R.id.power_4_num));
		assertEquals("1", text(main, R.id.mission_execting_num));
		assertEquals("1", text(main, R.id.mission_noissue_num));
		// AGV-01 (laser) at 0.4 of m1-p1 → m1-p2; AGV-02 (magnetic, scale 1) at m1-p4.
		MapPoint p1 = MapInfo.getInstance().findMapPointByUuid("m1-p1");
		MapPoint p2 = MapInfo.getInstance().findMapPointByUuid("m1-p2");
		MapPoint p4 = MapInfo.getInstance().findMapPointByUuid("m1-p4");
		ShadowLegacyCanvas c = drawLayers(main);
		List<Float> robotXs = new ArrayList<>();
		for (int i = 0; i < c.getCirclePaintHistoryCount(); i++) {
			robotXs.add(c.getDrawnCircle(i).centerX);
		}
		// For points at x 100 and 300, for example, the expected center is 100 + 200 × 0.4 = 180.
		assertTrue(robotXs.toString(), drawnAt(robotXs, p1.getX() + (p2.getX() - p1.getX()) * 0.4f));
		assertTrue(robotXs.toString(), drawnAt(robotXs, p4.getX()));
		// The light object is kept, and it is later checked to change in place.
		TrafficLight lt4 = MapInfo.getInstance().findTrafficLightByUuid("m1-lt4");
		assertEquals(LIGHT_TYPE.RED, lt4.getType());
		assertEquals(LIGHT_TYPE.GREEN, MapInfo.getInstance().findTrafficLightByUuid("m1-lt5").getType());

		// The next polls follow the stand-in's stored state.
		server.find("lights", "UUID", "m1-lt4").put("IS_RED", false);
		// STATE 1 on robot 2 is what raises the idle count to 1 in the next poll.
		server.find("robotStates", "ROBOT_ID", 2).put("STATE", 1);
		waitFor("idle robot", () -> "1".equals(text(main, R.id.robot_idle_num)));
		// The same poll that changed the counters has also turned the kept light green.
		assertEquals(LIGHT_TYPE.GREEN, lt4.getType());

		// A failed poll turns the account menu red; the next good one restores it.
		JSONObject bad = server.find("robotStates", "ROBOT_ID", 1).clone();
		bad.put("BATTERY", "x");
		server.table("robotStates").add(bad);
		View account = main.findViewById(R.id.account_menu);
		int red = main.getResources().getColor(R.color.red);
		// The menu counts as red only if its background is a ColorDrawable of exactly the red
		// resource color.
		BooleanSupplier menuRed = () -> account.getBackground() instanceof ColorDrawable && ((ColorDrawable) account.getBackground()).getColor() == red;
		waitFor("red account menu", menuRed);
		// Removing the bad row lets the next poll succeed again.
		server.table("robotStates").remove(bad);
		waitFor("restored account menu", () -> shadowOf(account.getBackground()).getCreatedFromResId() == R.drawable.buss_point_bk);

		// With the server down the menu turns red; back on the same port, the polls follow it again.
		server.stop();
		waitFor("red account menu, server down", menuRed);
		// Changed while the server is down, so an idle count of 0 after restart proves the polls
		// read the server again.
		server.find("robotStates", "ROBOT_ID", 2).put("STATE", 4);
		// Restarted on the same port, so the app's stored server address still points to it.
		server.start(port);
		waitFor("counters after restart", () -> "0".equals(text(main, R.id.robot_idle_num)));
		waitFor("restored account menu after restart", () -> shadowOf(account.getBackground()).getCreatedFromResId() == R.drawable.buss_point_bk);

		// RobotRealTime's one connection was answered all along.
		waitFor("real-time replies", () -> realTime.get() >= 10);
	}

	@Test
	public void viewOptionsFlipAndKeepTheirSettings() {
		WorkPlatformActivity main = enter("admin", "123456");
		// Waits for the first robot state so the robot layer has circles to count later.
		waitFor("robots", () -> "2".equals(text(main, R.id.robot_num_sum)));
		View panel = main.findViewById(R.id.funop_content);
		assertNotNull(panel.findViewById(R.id.mapop_view_show_point));

		// Every display toggle flips its icon, and back.
		int[][] toggles = { { R.id.mapop_view_show_line, R.id.mapop_view_show_line_img }, { R.id.mapop_view_show_xline, R.id.mapop_view_show_xline_img },
				{ R.id.mapop_view_show_line_direction, R.id.mapop_view_show_line_dir_img }, { R.id.mapop_view_show_light, R.id.mapop_view_show_light_img },
				{ R.id.mapop_view_show_bizhang, R.id.mapop_view_show_bizhang_img }, { R.id.mapop_view_show_point, R.id.mapop_view_show_point_img },
				{ R.id.mapop_view_show_point_run, R.id.mapop_view_show_point_run_img }, { R.id.mapop_view_show_bk, R.id.mapop_view_show_bk_img },
				{ R.id.mapop_view_show_robot, R.id.mapop_view_show_robot_img }, { R.id.mapop_view_show_robot_type, R.id.mapop_view_show_robot_type_img },
				{ R.id.mapop_view_show_robotpos_type, R.id.mapop_view_show_robotpos_type_img } };
		// Each pair holds the clickable row id and its icon id; two clicks must return the icon to
		// where it started.
		for (int[] t : toggles) {
			int before = icon(main, t[1]);
			panel.findViewById(t[0]).performClick();
			assertTrue(icon(main, t[1]) != before);
			panel.findViewById(t[0]).performClick();
			assertEquals(before, icon(main, t[1]));
		}
		// The flags change what is drawn: points (off at start) appear, robots disappear.
		int circles = drawLayers(main).getCirclePaintHistoryCount();
		panel.findViewById(R.id.mapop_view_show_point).performClick();
		// Turning points on adds circles.
		assertTrue(drawLayers(main).getCirclePaintHistoryCount() > circles);
		panel.findViewById(R.id.mapop_view_show_point).performClick();
		// Points go back off before robots are hidden, so the smaller count reflects the robots
		// alone.
		panel.findViewById(R.id.mapop_view_show_robot).performClick();
		assertTrue(drawLayers(main).getCirclePaintHistoryCount() < circles);

		// Auto-scale and lock are kept in the comm_value preferences (auto-scale starts on).
		panel.findViewById(R.id.mapop_view_autoscale_line).performClick();
		assertEquals("false", pref("isOpenAutoScale"));
		assertEquals(R.drawable.login_check_normal, icon(main, R.id.mapop_view_autoscale_line_img));
		panel.findViewById(R.id.mapop_view_autoscale_line).performClick();
		assertEquals("true", pref("isOpenAutoScale"));
		assertEquals(R.drawable.login_check_select, icon(main, R.id.mapop_view_autoscale_line_img));
		// Lock starts off, and one click turns it on.
		assertEquals("false", pref("isLockImg"));
		panel.findViewById(R.id.mapop_view_lock_line).performClick();
		assertEquals("true", pref("isLockImg"));
		assertEquals(R.drawable.login_check_select, icon(main, R.id.mapop_view_lock_line_img));

		// Robot image scale: typed in the input alert, kept and shown.
		panel.findViewById(R.id.mapop_view_robot_img_scale).performClick();
		// The scale input opens as the newest popup, and it is filled and confirmed there.
		View alert = latestPopup().getContentView();
		((EditText) alert.findViewById(R.id.input)).setText("0.8");
		alert.findViewById(R.id.ok).performClick();
		assertEquals("0.8", pref("ROBOT_IMG_SCALE"));
		assertEquals("0.8", text(panel, R.id.robot_img_scale));

		// Reset puts the map picture and points back as loaded; auto-fit scales both to the screen.
		MapPoint p1 = MapInfo.getInstance().findMapPointByUuid("m1-p1");
		panel.findViewById(R.id.map_reset).performClick();
		// Reset restores the loaded picture, whose width is 800, and each point's initial
		// coordinates.
		assertEquals(800, mapWidth(main));
		assertEquals(p1.getInitX(), p1.getX(), 0f);
		// Auto-fit changes both the picture width and the point positions.
		panel.findViewById(R.id.map_autoscale).performClick();
		assertTrue(mapWidth(main) != 800);
		assertTrue(p1.getX() != p1.getInitX());
	}

	@Test
	public void mainMenuOpensEachScreen() {
		WorkPlatformActivity main = enter("admin", "123456");
		main.findViewById(R.id.menu_main_bt).performClick();
		ListView list = (ListView) latestPopup().getContentView();
		assertTrue(latestPopup().isShowing());
		// The menu holds 16 items, and the first one enters map editing.
		assertEquals(16, list.getCount());
		assertEquals("地图编辑", list.getItemAtPosition(0));

		Object[][] screens = { { "机器人设置", CfgRobotActivity.class }, { "业务点位", CfgBussPointActivity.class },
				{ "任务模板", CfgMissionActivity.class }, { "任务查询", MissionQueryActivity.class },
				{ "任务报表", MesMissRecordActivity.class }, { "电梯控制", LiftCfgActivity.class }, { "数据字典", DictActivity.class },
				{ "物料管理", MaterialActivity.class }, { "产线物料", LineMaterialActivity.class },
				{ "产线设置", LineSettingActivity.class }, { "上料工位", LineFromActivity.class }, { "下料工位", LineToActivity.class },
				{ "产线任务", LineCfgMissActivity.class }, { "产线小车", ProLineRobotActivity.class } };
		for (Object[] s : screens) {
			// Picking an item closes the menu, so it is opened again for each screen.
			main.findViewById(R.id.menu_main_bt).performClick();
			clickPopupItem((String) s[0]);
			assertFalse(latestPopup().isShowing());
			// Each click must start the listed screen class.
			waitForStarted(main, (Class<?>) s[1]);
		}

		// The right-hand edit panel stays hidden until map editing is chosen.
		assertEquals(View.GONE, main.findViewById(R.id.right_fun).getVisibility());
		main.clickMenuItem("地图编辑");
		assertEquals(View.VISIBLE, main.findViewById(R.id.right_fun).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.map_save_line).getVisibility());

		main.clickMenuItem("重启后台");
		waitForAlert("后台正在重启中。。。！");
		// The backend restart request is counted by the server in db "restarts".
		assertEquals(1, server.db.getIntValue("restarts"));
	}

	@Test
	public void accountMenuSwitchesAccountAndMenuBarHidesAndShows() throws Exception {
		WorkPlatformActivity main = enter("admin", "123456");
		// Hiding the menu bar shows the title bar in its place, and showing the menu reverses
		// this.
		main.findViewById(R.id.menu_hiden).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.main_menu_all).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_title).getVisibility());
		main.findViewById(R.id.menu_show).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_menu_all).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_title).getVisibility());

		main.clickMenuItem("地图编辑");
		// Closing the panel hides both the panel and the map save row.
		main.findViewById(R.id.funop_close).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.right_fun).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.map_save_line).getVisibility());

		main.findViewById(R.id.account_menu).performClick();
		ListView list = (ListView) latestPopup().getContentView();
		assertEquals(List.of("切换账号", "退出APP"), List.of(list.getItemAtPosition(0), list.getItemAtPosition(1)));
		// Switching account finishes only the main screen; the login screen below it stays.
		clickPopupItem("切换账号");
		assertTrue(main.isFinishing());
		assertFalse(loginScreen.isFinishing());
		// The private mapSparkle thread is read by reflection to check that it ends once the
		// screen finishes.
		Field f = WorkPlatformActivity.class.getDeclaredField("mapSparkle");
		f.setAccessible(true);
		Thread sparkle = (Thread) f.get(main);
		waitFor("MapSparkle to stop", () -> !sparkle.isAlive());
	}

	/** A login screen that stops APP_QUIT where it ends the process: its finish() is the last step before System.exit. */
	public static class QuitStopLogin extends LoginActivity {
		@Override
		public void finish() {
			super.finish();
			// Throws only once the user is marked as quitting, and only after super.finish(), so
			// the screen is already finishing; account switching is not affected.
			if (MyApplication.getInstance().getUser_2().isQuit()) {
				throw new QuitStop();
			}
		}
	}

	/**
	 * Unchecked, so it passes up through the click handlers to the test.
	 */
	static class QuitStop extends RuntimeException {
	}

	@Test
	public void quitAppMarksTheUserAndFinishesBothScreens() {
		// Built directly from the subclass, so this screen is the login screen that receives the
		// quit finish.
		loginScreen = Robolectric.buildActivity(QuitStopLogin.class).setup().get();
		typeLogin(loginScreen, "admin", "123456");
		WorkPlatformActivity main = openMain(waitForStarted(loginScreen, WorkPlatformActivity.class));
		main.findViewById(R.id.account_menu).performClick();
		try {
			clickPopupItem("退出APP");
			// Reached only if the click returned without the quit path throwing.
			throw new AssertionError("APP_QUIT did not reach the login screen's finish");
		} catch (QuitStop expected) {
			// System.exit(0) comes next.
		}
		assertTrue(MyApplication.getInstance().getUser_2().isQuit());
		assertTrue(main.isFinishing());
		assertTrue(loginScreen.isFinishing());
	}

	private List<View> reportRows() {
		View content = latestPopup().getContentView();
		// The report rows are the children of err_event_list in the latest popup.
		LinearLayout rows = (LinearLayout) content.findViewById(R.id.err_event_list);
		List<View> r = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			r.add(rows.getChildAt(i));
		}
		return r;
	}

	@Test
	public void alarmWindowListsReportsAndDealsOne() {
		WorkPlatformActivity main = enter("admin", "123456");
		User user = MyApplication.getInstance().getUser_2();
		View anchor = main.findViewById(R.id.menu_main_bt);
		// Creating the window starts the report fetch and shows the popup.
		new MonErrReportWin(main, anchor, user);
		// The popup appears before its list, so the wait checks both.
		waitFor("reports", () -> latestPopup() != null && latestPopup().getContentView().findViewById(R.id.err_event_list) != null);
		List<View> rows = reportRows();
		assertEquals(2, rows.size());
		assertEquals("AGV-03", text(rows.get(0), R.id.err_robot_name));
		assertEquals("障碍物停车超时", text(rows.get(0), R.id.err_event_name));
		assertEquals("OBSTACLE_TIMEOUT", text(rows.get(0), R.id.err_event_key));
		assertEquals("2024-05-20 07:45:30", text(rows.get(0), R.id.err_create_time));

		rows.get(0).findViewById(R.id.err_deal).performClick();
		waitForAlert("告警信息关闭成功");
		// Dealing the first report marks row 1 as dealt on the server.
		assertTrue(server.find("monErrReports", "ID", 1).getBooleanValue("IS_DEALT"));
		// Kept so the wait below can require a new popup, not the closed one.
		PopupWindow before = latestPopup();
		assertFalse(before.isShowing());
		new MonErrReportWin(main, anchor, user);
		waitFor("reports again", () -> latestPopup() != before && latestPopup().getContentView().findViewById(R.id.err_event_list) != null);
		// Only the undealt report is listed when the window opens again.
		assertEquals(1, reportRows().size());
		assertEquals("AGV-02", text(reportRows().get(0), R.id.err_robot_name));

		// Dealing a report the server no longer has, and a failed list, show their alerts.
		server.table("monErrReports").remove(server.find("monErrReports", "ID", 2));
		reportRows().get(0).findViewById(R.id.err_deal).performClick();
		waitForAlert("告警信息关闭失败");
		// With the list command failing, a new window shows the fetch-failure alert.
		server.on("traff/appTraffCmd/getMonErrReports", (d, r) -> FleetServer.fail("x"));
		new MonErrReportWin(main, anchor, user);
		waitForAlert("获取告警信息失败");
	}
}
