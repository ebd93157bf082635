/*
 * Tests of the map editor on the main screen against map 1 of the test server's data: creating and
 * selecting points, connecting and editing lines, saving the map, traffic rules, traffic lights,
 * traffic control areas, the background image and touch handling. Every test goes through openMap,
 * which logs in, waits for the map's last load step and resets the view, so taps at image
 * coordinates land on the seeded points (point 1 at 100/100, point 5 at 400/400). Each action
 * picks an operation in the spinner, taps the map and then reads or fills the panel the operation
 * puts into funop_content.
 */
package com.yh.infogo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.stub.FleetServer;

/** Map editing on the main screen (operation spinner map_edit_funlist), on map 1 of the seed. */
public class MapEditTest extends AppTestCase {

	@Test
	public void createPointWithItsRow() {
		WorkPlatformActivity main = openMap("admin", "123456");
		// Waits until MapInfo reports the create-point operation before tapping.
		op(main, "建    点");
		// A tap on empty map creates a point there and puts its row first in the content area.
		tap(main, 250, 250);
		View row = content(main).getChildAt(0);
		MapPoint p = (MapPoint) row.getTag();
		// Map 1 has six points, so the new one is the seventh and its label defaults to 7.
		assertEquals(7, MapInfo.getInstance().getPoints().size());
		assertEquals("250/250", text(row, R.id.xy));
		assertEquals("7", text(row, R.id.showtext));

		// Shows the move buttons; each press shifts the point by the unit typed in.
		row.findViewById(R.id.move_show).performClick();
		((EditText) row.findViewById(R.id.unit)).setText("10");
		row.findViewById(R.id.move_right).performClick();
		row.findViewById(R.id.move_up).performClick();
		// Right adds 10 to x and up takes 10 from y: 250/250 becomes 260/240.
		assertEquals("260/240", text(row, R.id.xy));

		row.findViewById(R.id.line_xy).performClick();
		// The typed id replaces both the point id and its label.
		answer("42");
		assertEquals(42, p.getPointId());
		assertEquals("42", text(row, R.id.showtext));

		row.findViewById(R.id.del).performClick();
		assertEquals(0, content(main).getChildCount());
		// Deleting removes the row and the point, back to the six seeded points.
		assertEquals(6, MapInfo.getInstance().getPoints().size());
	}

	@Test
	public void selectPointEditsItsPanel() {
		WorkPlatformActivity main = openMap("admin", "123456");
		op(main, "选    点");
		// A tap a few pixels off point 1 at 100/100 still selects it.
		tap(main, 103, 98);
		View panel = content(main).getChildAt(0);
		MapPoint p = (MapPoint) panel.getTag();
		assertEquals("1", text(panel, R.id.seq));
		assertEquals("100/100", text(panel, R.id.logic_xy));
		assertEquals("上料口", text(panel, R.id.logic_showtxt));
		// Point 1 is bound to business point P101, whose name is its label.
		assertEquals("P101", text(panel, R.id.busspoint_code));

		panel.findViewById(R.id.seq_line).performClick();
		answer("11");
		// The sequence is typed through the input alert.
		assertEquals("11", text(panel, R.id.seq));
		panel.findViewById(R.id.logic_showtxt_line).performClick();
		answer("入口");
		assertEquals("入口", text(panel, R.id.logic_showtxt));
		// Spinner positions: show_type 0 gives showType 0, is_show 1 hides the point,
		// have_ctl_radius 0 turns the radius on and shows its line.
		select(panel, R.id.show_type, 0);
		assertEquals(0, p.getShowType());
		select(panel, R.id.is_show, 1);
		assertFalse(p.isShow());
		select(panel, R.id.have_ctl_radius, 0);
		assertEquals(View.VISIBLE, panel.findViewById(R.id.ctl_radius_line).getVisibility());
		panel.findViewById(R.id.ctl_radius_line).performClick();
		answer("1.5");
		assertEquals("1.5", text(panel, R.id.ctl_radius));
		((EditText) panel.findViewById(R.id.unit)).setText("5");
		panel.findViewById(R.id.move_down).performClick();
		// Moving down by 5 adds to y: 100/100 becomes 100/105.
		assertEquals("100/105", text(panel, R.id.logic_xy));

		// The business point: unbound from point 1, then bound to point 2.
		panel.findViewById(R.id.busspoint_change).performClick();
		// Choosing the delete entry unbinds P101 from point 1.
		choose("删除点位编码");
		assertEquals("", text(panel, R.id.busspoint_code));
		// With no business point the label falls back to the sequence, the 11 typed above.
		assertEquals("11", text(panel, R.id.logic_showtxt));
		tap(main, 400, 100);
		// The panel is rebuilt for the newly selected point 2, so it is looked up again.
		panel = content(main).getChildAt(0);
		assertEquals("2", text(panel, R.id.seq));
		panel.findViewById(R.id.busspoint_change).performClick();
		// P101 is free again and offered for point 2; binding it copies its code and name and sets
		// the id 1.
		choose("P101-上料口");
		assertEquals("P101", text(panel, R.id.busspoint_code));
		assertEquals("上料口", text(panel, R.id.logic_showtxt));
		assertEquals(1, ((MapPoint) panel.getTag()).getBussPointId());
	}

	@Test
	public void connectLineThenEditIt() {
		WorkPlatformActivity main = openMap("admin", "123456");
		op(main, "连    线");
		// Two taps on points pick the line's A and B ends: point 1, then point 5.
		tap(main, 100, 100);
		tap(main, 400, 400);
		View row = content(main).getChildAt(0);
		assertEquals("1", text(row, R.id.line_a));
		assertEquals("5", text(row, R.id.line_b));
		// Seven seeded lines plus the new one.
		assertEquals(8, MapInfo.getInstance().getLines().size());

		op(main, "选    线");
		// 250/250 is the middle of the new line from 100/100 to 400/400, so the tap selects it; it
		// is the last in the list.
		tap(main, 250, 250);
		View panel = content(main).getChildAt(0);
		MapLine line = MapInfo.getInstance().getLines().get(7);
		assertEquals("1", text(panel, R.id.line_a));
		assertEquals("5", text(panel, R.id.line_b));
		select(panel, R.id.line_direction, 1);
		// Direction position 1 maps to A_2_B.
		assertEquals(LINE_DIRECTION.A_2_B, line.getDirection());
		// Its lights: at A one for each other line of point 1, at B one for each of point 5.
		panel.findViewById(R.id.line_a_light_show).performClick();
		assertEquals(string(R.string.workplat_ui_line_use), text(panel, R.id.line_a_light_showmsg));
		assertEquals(2, ((ViewGroup) panel.findViewById(R.id.line_a_lights)).getChildCount());
		panel.findViewById(R.id.line_b_light_show).performClick();
		assertEquals(3, ((ViewGroup) panel.findViewById(R.id.line_b_lights)).getChildCount());
		select(panel, R.id.line_model, 1);
		assertEquals(1, line.getModel());
		// Model 1 shows the move settings, and turning auto-blocking on shows the block-open line.
		assertEquals(View.VISIBLE, panel.findViewById(R.id.line_model_move).getVisibility());
		select(panel, R.id.line_block_auto, 1);
		assertTrue(line.isBlockAuto());
		assertEquals(View.VISIBLE, panel.findViewById(R.id.block_open_line).getVisibility());
		panel.findViewById(R.id.line_len_line).performClick();
		answer("800");
		assertEquals("800", text(panel, R.id.line_len));
		panel.findViewById(R.id.max_speed_line).performClick();
		answer("1.2");
		assertEquals("1.2", text(panel, R.id.max_speed));
		panel.findViewById(R.id.ctl_speed_line).performClick();
		answer("0.3");
		assertEquals("0.3", text(panel, R.id.ctl_speed));
		// The typed length reaches the line as the number 800.
		assertEquals(800, line.getLen());

		panel.findViewById(R.id.del).performClick();
		assertEquals(0, content(main).getChildCount());
		// Deleting drops it, leaving the seven seeded lines.
		assertEquals(7, MapInfo.getInstance().getLines().size());
	}

	@Test
	public void saveMapStoresItAndReopeningShowsIt() {
		WorkPlatformActivity main = openMap("admin", "123456");
		op(main, "建    点");
		tap(main, 250, 250);
		op(main, "连    线");
		// Starts the new line at the point just created and ends it at point 5.
		tap(main, 250, 250);
		tap(main, 400, 400);
		// The save asks for confirmation first.
		main.findViewById(R.id.map_save_line).performClick();
		confirm();
		waitForAlert(string(R.string.workplat_ui_alert_map_saveok));

		// Reads map 1 back from the server's data.
		JSONObject map = server.find("maps", "ID", 1);
		assertEquals(7, map.getJSONArray("POINTS").size());
		JSONObject p7 = map.getJSONArray("POINTS").getJSONObject(6);
		assertEquals(250f, p7.getFloatValue("X"), 0);
		// The new point is stored seventh, with its x and sequence 7.
		assertEquals(7, p7.getIntValue("SEQ"));
		JSONArray lines = map.getJSONArray("LINES");
		assertEquals(8, lines.size());
		for (int i = 0; i < 7; i++) {
			// Stored lines keep their ids (m1-l1 is 1 …); only the new one gets a new id.
			assertEquals("m1-l" + (i + 1), lines.getJSONObject(i).getString("UUID"));
			assertEquals(i + 1, lines.getJSONObject(i).getIntValue("ID"));
		}
		// The new line's A end is stored by the new point's UUID.
		assertEquals(p7.getString("UUID"), lines.getJSONObject(7).getString("POINT_A_UUID"));

		// Reopen map 1 through the map spinner (map 2, then map 1 again).
		Spinner maps = main.findViewById(R.id.map_area_option);
		// Every map load adds one of these alerts: the first came from openMap, so map 2 makes two
		// and map 1 three.
		String loaded = string(R.string.workplat_ui_alert_map_initok);
		pick(maps, 1);
		// Waiting on both the count and the id keeps the check from passing on an earlier load.
		waitFor("map 2", () -> count(loaded) == 2 && MapInfo.getInstance().getDbId() == 2);
		assertEquals(2, MapInfo.getInstance().getDbId());
		pick(maps, 0);
		waitFor("map 1", () -> count(loaded) == 3 && MapInfo.getInstance().getDbId() == 1);
		assertEquals(1, MapInfo.getInstance().getDbId());
		assertEquals(7, MapInfo.getInstance().getPoints().size());
		assertEquals(8, MapInfo.getInstance().getLines().size());
		// The reloaded point keeps the x it was saved with.
		assertEquals(250f, MapInfo.getInstance().findMapPointByUuid(p7.getString("UUID")).getInitX(), 0);
	}

	@Test
	public void buildSaveAndDeleteTrafficRule() {
		WorkPlatformActivity main = openMap("admin", "123456");
		op(main, "交    规");
		// The rule panel that the traffic-rule operation puts in the content area.
		View panel = content(main).getChildAt(0);
		// The rule's own delete button (the green rows added below have one with the same id).
		View del = panel.findViewById(R.id.del);
		// The rule at point 2 on line 2-3, holding the lines that leave point 2.
		tap(main, 430, 102);
		assertEquals("2-3", text(panel, R.id.at_line_name));
		assertEquals("2", text(panel, R.id.at_line_point_name));
		// Two lines leave point 2.
		assertEquals(2, ((ViewGroup) panel.findViewById(R.id.obtain_lines)).getChildCount());
		// A pole on line 2-5 at point 2, red light for 2-1, back to green on entering 4-5.
		panel.findViewById(R.id.light_set_use).performClick();
		tap(main, 400, 130);
		ViewGroup poles = panel.findViewById(R.id.traff_set_light_line);
		assertEquals(1, poles.getChildCount());
		assertEquals("2-5", text(poles.getChildAt(0), R.id.ctl_line_name));
		View red = ((ViewGroup) poles.getChildAt(0).findViewById(R.id.traff_set_light_red_line)).getChildAt(0);
		assertEquals("2-1", text(red, R.id.light_line_name));
		// Turns on the red light for 2-1, then picks by tapping 4-5 the line whose entry turns it
		// green again.
		red.findViewById(R.id.light_use).performClick();
		red.findViewById(R.id.resume_green_bt_line).performClick();
		tap(main, 250, 402);
		ViewGroup greens = red.findViewById(R.id.traff_set_light_green_line);
		assertEquals("4-5", text(greens.getChildAt(0), R.id.light_line_name));

		// Saving asks for confirmation.
		panel.findViewById(R.id.save).performClick();
		confirm();
		waitForAlert(string(R.string.workplat_ui_alert_map_rulesaveok));
		// The rule on 2-3 at point 2 is stored with line UUID m1-l2 and point UUID m1-p2.
		JSONObject rule = server.find("traffRules", "LINE_UUID", "m1-l2");
		assertEquals("m1-p2", rule.getString("POINT_UUID"));
		JSONObject pole = rule.getJSONArray("POLES").getJSONObject(0);
		assertEquals("m1-l4", pole.getString("LINE_UUID"));
		JSONObject redLight = pole.getJSONArray("RED_LIGHTS").getJSONObject(0);
		assertEquals("m1-lt9", redLight.getString("LIGHT_UUID"));
		assertEquals("m1-l5", redLight.getJSONArray("TO_GREEN_LINES").getJSONObject(0).getString("IN_LINE_UUID"));

		// The delete button found before the green rows existed, so it is the rule's own.
		del.performClick();
		confirm();
		waitForAlert(string(R.string.workplat_ui_alert_map_ruledelok));
		// After the delete the server has no rule on that line.
		assertEquals(null, server.find("traffRules", "LINE_UUID", "m1-l2"));
		// The map reloads (its rules come last) and still knows its bound business points: every
		// one of area 1 is bound, so point 5, which has none, gets the alert.
		waitFor("map reload", () -> count(string(R.string.workplat_ui_alert_map_rulegetok)) == 2);
		op(main, "选    点");
		MapPoint p5 = MapInfo.getInstance().findMapPointByUuid("m1-p5");
		// Taps point 5 at the coordinates MapInfo reports for it after the reload.
		tap(main, p5.getX(), p5.getY());
		content(main).getChildAt(0).findViewById(R.id.busspoint_change).performClick();
		waitForAlert("没有未使用的点位编码！");
	}

	@Test
	public void lightTurnsGreenAndThePollShowsIt() {
		WorkPlatformActivity main = openMap("admin", "123456");
		op(main, "红 绿 灯");
		// Waits until the poll has delivered m1-lt4 as red, so the panel opened next shows that
		// state.
		waitFor("the red light from the poll", () -> light("m1-lt4").getType() == LIGHT_TYPE.RED);
		tap(main, 430, 102);
		ViewGroup lights = main.findViewById(R.id.lights);
		assertEquals("2-3", text(main, R.id.light_line_name));
		assertEquals("2", text(main, R.id.light_point_name));
		assertEquals(2, lights.getChildCount());
		assertEquals("2->1", text(lights.getChildAt(0), R.id.ctl_line_name));
		// Point 2's first light controls 2->1 and shows red once.
		assertEquals("红1次", text(lights.getChildAt(0), R.id.light_state));

		lights.getChildAt(0).findViewById(R.id.vary_light_green).performClick();
		// The button changes the server's record first; the local light turns green only when a
		// later poll brings it.
		waitFor("green on the server", () -> !server.find("lights", "UUID", "m1-lt4").getBooleanValue("IS_RED"));
		waitFor("green from the poll", () -> light("m1-lt4").getType() == LIGHT_TYPE.GREEN);
		// The panel is built on a tap, so the line is tapped again to show the new state.
		tap(main, 430, 102);
		assertEquals("绿灯", text(lights.getChildAt(0), R.id.light_state));
	}

	@Test
	public void lightNeedsTheOneTimePassword() {
		// Unlike admin above, the worker account is asked for a code before switching a light.
		WorkPlatformActivity main = openMap("worker", "654321");
		op(main, "红 绿 灯");
		tap(main, 430, 102);
		// The red button of the second light at point 2.
		View red = ((ViewGroup) main.findViewById(R.id.lights)).getChildAt(1).findViewById(R.id.vary_light_red);
		red.performClick();
		assertEquals("请输入密码", text(popup(), R.id.title));
		// A wrong code gives an error alert and changes nothing.
		answer("0000");
		waitForAlert("验证码输入错误！");
		red.performClick();
		// After the accepted code the same button works without asking again.
		answer("1357");
		waitForAlert("验证码输入正确，您已可以操作红绿灯！");
		// m1-lt5 has no record on the server until it is first switched.
		assertEquals(null, server.find("lights", "UUID", "m1-lt5"));
		red.performClick();
		waitFor("red on the server", () -> server.find("lights", "UUID", "m1-lt5") != null);
		// The press created the record as red, and the poll then brings that into MapInfo.
		assertTrue(server.find("lights", "UUID", "m1-lt5").getBooleanValue("IS_RED"));
		waitFor("red from the poll", () -> light("m1-lt5").getType() == LIGHT_TYPE.RED);
	}

	@Test
	public void trafficControlAreasByTabAndRelease() {
		WorkPlatformActivity main = openMap("admin", "123456");
		op(main, "交 管 区");
		ViewGroup areas = main.findViewById(R.id.tractl_areas);
		// The list opens on the obtained tab with one area, its holder and the time it was taken.
		waitFor("obtained areas", () -> areas.getChildCount() == 1);
		assertEquals("一号路口交管区", text(areas.getChildAt(0), R.id.tractl_code));
		assertEquals("AGV-01", text(areas.getChildAt(0), R.id.tractl_obtained_code));
		assertEquals("08:30:00", text(areas.getChildAt(0), R.id.tractl_obtained_time));
		// The released tab lists the other area and labels its time as the release time.
		main.findViewById(R.id.tractl_released).performClick();
		waitFor("released areas", () -> areas.getChildCount() == 1
				&& text(areas.getChildAt(0), R.id.tractl_code).equals("充电区交管区"));
		assertEquals("释放时间", text(areas.getChildAt(0), R.id.tractl_time_text));

		main.findViewById(R.id.tractl_obtained).performClick();
		waitFor("obtained areas", () -> areas.getChildCount() == 1
				&& text(areas.getChildAt(0), R.id.tractl_code).equals("一号路口交管区"));
		// Releasing shows the success alert, empties the refreshed list and clears IS_OBTAINED on
		// the server.
		areas.getChildAt(0).findViewById(R.id.tractl_release_area).performClick();
		waitForAlert("释放交管区成功");
		waitFor("the list refreshed", () -> areas.getChildCount() == 0);
		assertFalse(server.find("traffCtls", "ID", 1).getBooleanValue("IS_OBTAINED"));
	}

	@Test
	public void pickedGalleryImageBecomesTheMapBackground() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WorkPlatformActivity main = openMap("admin", "123456");
		// The seeded background is 800 px wide.
		assertEquals(800, background(main).getWidth());
		main.findViewById(R.id.map_setsrc).performClick();
		// The button starts a pick for a result; the test answers it with a file URI.
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File image = new File("stubs/files/agv1.png").getAbsoluteFile();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		idleFor(50);
		// After a short idle the picked image, 32 px wide, is the background.
		assertEquals(32, background(main).getWidth());
	}

	@Test
	public void lockedMapStillTakesTapsButNoDrag() {
		WorkPlatformActivity main = openMap("admin", "123456");
		// Locks the map view before choosing the create-point operation.
		main.findViewById(R.id.mapop_view_lock_line).performClick();
		op(main, "建    点");
		View map = main.findViewById(R.id.map_background);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 350, 350, 0));
		// A press at 300/300 dragged to 350/350 while locked.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 350, 350, 0));
		// Point 1 stays at x 100, so the view did not move, and the gesture created no point.
		assertEquals(100f, MapInfo.getInstance().findMapPointByUuid("m1-p1").getX(), 0);
		assertEquals(0, content(main).getChildCount());
		// A plain tap still creates a point at 250/250.
		tap(main, 250, 250);
		assertEquals("250/250", text(content(main).getChildAt(0), R.id.xy));
	}

	@Test
	public void pinchWithFingersCloserThan10pxIsIgnoredAndTheFirstFingerDrags() {
		WorkPlatformActivity main = openMap("admin", "123456");
		View map = main.findViewById(R.id.map_background);
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		// The second finger comes down 5 px from the first, which the test expects not to count as
		// a pinch.
		map.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 305));
		map.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, 250, 400));
		// Only the first finger's move from 300 to 250 counts, as a drag: point 1 goes from x 100
		// to 50.
		assertEquals(50f, MapInfo.getInstance().findMapPointByUuid("m1-p1").getX(), 0);
	}

	/** Two fingers on the map, both at y 300. */
	private static MotionEvent fingers(long t, int action, float x0, float x1) {
		// Pointer ids 0 and 1, both at y 300 with the given x values.
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		props[1].id = 1;
		coords[0].x = x0;
		coords[1].x = x1;
		coords[0].y = coords[1].y = 300;
		// Two pointers, no meta or button state, precision 1, device 0, and no edge flags, source
		// or flags.
		return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void serverErrorsShowTheirAlerts() {
		WorkPlatformActivity main = openMap("admin", "123456");
		// These handlers now answer with a failure, so each of the three actions below shows its
		// error alert.
		server.on("map/logicmap/update", (d, r) -> FleetServer.fail("x"));
		server.on("traff/appTraffCmd/createTraffRule", (d, r) -> FleetServer.fail("x"));
		server.on("traff/appTraffCmd/releaseTraffCtlByApp", (d, r) -> FleetServer.fail("x"));
		main.findViewById(R.id.map_save_line).performClick();
		confirm();
		waitForAlert(string(R.string.workplat_ui_alert_map_saveerr));

		op(main, "交    规");
		tap(main, 430, 102);
		content(main).getChildAt(0).findViewById(R.id.save).performClick();
		confirm();
		waitForAlert(string(R.string.workplat_ui_alert_map_rulesaveerr));

		op(main, "交 管 区");
		ViewGroup areas = main.findViewById(R.id.tractl_areas);
		waitFor("obtained areas", () -> areas.getChildCount() == 1);
		areas.getChildAt(0).findViewById(R.id.tractl_release_area).performClick();
		waitForAlert("释放交管区失败");
		// The failed release leaves the area obtained on the server.
		assertTrue(server.find("traffCtls", "ID", 1).getBooleanValue("IS_OBTAINED"));
	}

	@Test
	public void wrongInputIsRefused() {
		WorkPlatformActivity main = openMap("admin", "123456");
		op(main, "选    线");
		// Selects the seeded line under 250/102.
		tap(main, 250, 102);
		View panel = content(main).getChildAt(0);
		panel.findViewById(R.id.line_len_line).performClick();
		answer("abc");
		// A bad length repeats the typed text in its alert and keeps 600.
		waitForAlert("请正确输入线路长度(厘米)abc");
		assertEquals("600", text(panel, R.id.line_len));
		panel.findViewById(R.id.max_speed_line).performClick();
		answer("fast");
		waitForAlert("请正确输入线路最高限速(m/s)");
		// A bad speed keeps 1.0.
		assertEquals("1.0", text(panel, R.id.max_speed));

		op(main, "选    点");
		tap(main, 400, 100);
		panel = content(main).getChildAt(0);
		select(panel, R.id.have_ctl_radius, 0);
		panel.findViewById(R.id.ctl_radius_line).performClick();
		answer("far");
		waitForAlert("请输入半径,单位米");
		// A bad radius keeps 0.
		assertEquals("0", text(panel, R.id.ctl_radius));
		String xy = text(panel, R.id.logic_xy);
		((EditText) panel.findViewById(R.id.unit)).setText(".");
		panel.findViewById(R.id.move_down).performClick();
		// A unit of "." is not a number, so the move leaves the coordinates as they were.
		assertEquals(xy, text(panel, R.id.logic_xy));
	}

	/** Logs in, waits for map 1 (its traffic rules come last), opens the edit area and resets the view. */
	private WorkPlatformActivity openMap(String account, String pwd) {
		WorkPlatformActivity main = login(account, pwd);
		waitForAlert(string(R.string.workplat_ui_alert_map_rulegetok));
		// Opens the map editing area as a menu pick would.
		main.clickMenuItem("地图编辑");
		// The operation the map opens in (the shared MapInfo keeps the last one of an earlier screen).
		op(main, "看    图");
		// 复位: the auto-fit moved the points; the reset shows them at the map's own coordinates.
		main.findViewById(R.id.map_reset).performClick();
		// Lets the reset reach the view before any tap.
		idleFor(50);
		return main;
	}

	private void op(WorkPlatformActivity main, String name) {
		Spinner sp = main.findViewById(R.id.map_edit_funlist);
		// Picks each item whose text matches; an unknown name picks nothing, and the wait below
		// then runs its full 30 s and fails.
		for (int i = 0; i < sp.getCount(); i++) {
			if (name.equals(sp.getItemAtPosition(i))) {
				pick(sp, i);
			}
		}
		// MAPFUN_CODE.operation maps the same label to the operation MapInfo should switch to.
		waitFor(name, () -> MapInfo.getInstance().getCurrOperation() == MAPFUN_CODE.operation(name));
	}

	/** A pick on a spinner: its listener gets the item's view (Robolectric's setSelection passes null). */
	private static void pick(Spinner sp, int i) {
		// The position is also passed as the row id.
		sp.getOnItemSelectedListener().onItemSelected(sp, sp.getAdapter().getView(i, null, sp), i, i);
	}

	/** A tap on the map view at image coordinates (the view's matrix is the identity). */
	private void tap(WorkPlatformActivity main, float x, float y) {
		View map = main.findViewById(R.id.map_background);
		long t = SystemClock.uptimeMillis();
		// Down and up at one spot, so the map takes it as a tap.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		// Gives the handlers a moment on the main looper.
		idleFor(20);
	}

	private LinearLayout content(WorkPlatformActivity main) {
		// The area where each operation puts its row or panel.
		return main.findViewById(R.id.funop_content);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void select(View root, int spinnerId, int position) {
		pick((Spinner) root.findViewById(spinnerId), position);
		// Lets the listener's follow-up work run.
		idleFor(50);
	}

	private void confirm() {
		// Presses OK on the newest popup, the confirmation the last action asked for.
		popup().findViewById(R.id.ok).performClick();
		idleFor(20);
	}

	/**
	 * Alerts pile up over a test, so this counts every copy of one text so far.
	 */
	private int count(String alert) {
		int n = 0;
		for (String a : alerts()) {
			n += a.equals(alert) ? 1 : 0;
		}
		return n;
	}

	private static TrafficLight light(String uuid) {
		// Looks the light up in the shared MapInfo, which the polling updates.
		return MapInfo.getInstance().findTrafficLightByUuid(uuid);
	}

	private static Bitmap background(WorkPlatformActivity main) {
		// The bitmap the map view currently draws.
		return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.map_background)).getDrawable()).getBitmap();
	}

	private View popup() {
		PopupWindow win = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Fails when the newest popup is already closed.
		assertTrue(win.isShowing());
		return win.getContentView();
	}

	/** Types into the open input alert and confirms it. */
	private void answer(String input) {
		// The input alert is the newest popup.
		View alert = popup();
		((EditText) alert.findViewById(R.id.input)).setText(input);
		alert.findViewById(R.id.ok).performClick();
		idleFor(20);
	}

	/** Picks an option of the open choice alert and confirms it. */
	private void choose(String option) {
		View alert = popup();
		ViewGroup options = alert.findViewById(R.id.options);
		// Clicks the option whose text matches; with no match OK is still pressed.
		for (int i = 0; i < options.getChildCount(); i++) {
			RadioButton r = (RadioButton) options.getChildAt(i);
			if (option.equals(r.getText().toString())) {
				r.performClick();
			}
		}
		alert.findViewById(R.id.ok).performClick();
		idleFor(20);
	}
}
