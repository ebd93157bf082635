/*
 * Tests the mission query screen against the stub fleet server. Each UI test logs in as admin,
 * opens the screen from the main menu and waits for the area spinner to fill. It then drives the
 * filter spinners, the date dialog, the query button and list scrolling, and reads the count label
 * and the cards from the list's adapter. "All fetched" alerts build up over a whole test, so each
 * scroll waits for a running total of them. The last test calls the count service directly and
 * records the codes that its Handler receives.
 */
package com.yh.infogo.app.mq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yh.infogo.app.AppTestCase;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.WorkPlatformActivity;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.stub.FleetServer;

public class MissionQueryTest extends AppTestCase {

	/**
	 * Filters pick area positions by index, so the area spinner must hold more than one entry
	 * before any test sets it.
	 */
	private MissionQueryActivity openQuery() {
		WorkPlatformActivity main = loginAdmin();
		main.clickMenuItem("任务查询");
		MissionQueryActivity a = open(MissionQueryActivity.class, waitForStarted(main, MissionQueryActivity.class));
		waitFor("areas", () -> ((Spinner) a.findViewById(R.id.map_area)).getCount() > 1);
		return a;
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.mission_listview)).getRefreshableView();
	}

	/** The mission ids (UUID) on the list's cards, in order. */
	private static List<String> uuids(Activity a) {
		ListAdapter adapter = list(a).getAdapter();
		List<String> out = new ArrayList<>();
		// The adapter is null before the first load, which gives an empty list; each row is a List
		// of mission JSONObjects, and rows of any other type add nothing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			if (row instanceof List) {
				for (Object m : (List<?>) row) {
					out.add(((JSONObject) m).getString("UUID"));
				}
			}
		}
		return out;
	}

	private static String count(Activity a) {
		return ((TextView) a.findViewById(R.id.mission_num)).getText().toString();
	}

	/**
	 * Spinner positions are indexes into each spinner's entries, not server codes; the 100 ms idle
	 * gives the selection callbacks time to run before the next click.
	 */
	private void filter(Activity a, int src, int status, int area) {
		((Spinner) a.findViewById(R.id.misson_src)).setSelection(src);
		((Spinner) a.findViewById(R.id.misson_status)).setSelection(status);
		((Spinner) a.findViewById(R.id.map_area)).setSelection(area);
		idleFor(100);
	}

	/**
	 * Counts every such alert shown so far in the test, not only those since the last query.
	 */
	private int allFetched() {
		return Collections.frequency(alerts(), "全部获取完成！");
	}

	/** Scrolls the list to its last row (before the footer), as a user does, until the n-th "all fetched" shows. */
	private void scrollToEnd(Activity a, int n) {
		waitFor("all pages", () -> {
			// getCount() - 2 is the last row before the footer; setting it on every poll keeps
			// asking for the next page until the n-th alert appears.
			list(a).setSelection(list(a).getCount() - 2);
			return allFetched() == n;
		});
	}

	@Test
	public void countAndPagesFillTheList() {
		// one more mission, created today from the main screen
		JSONObject m = server.find("missions", "ID", 2).clone();
		m.putAll(JSONObject.parseObject("{ID:7,UUID:'M-TODAY',STATUS:1}"));
		m.put("CREATE_TIME", FleetServer.now());
		server.table("missions").add(m);
		MissionQueryActivity a = openQuery();
		waitFor("count", () -> "7".equals(count(a)));
		// Only three missions come on the first page, so the other four can arrive only through
		// scrolling.
		waitFor("first page", () -> uuids(a).size() == 3);
		scrollToEnd(a, 1);
		assertEquals(List.of("M-TODAY", "M20240520006", "M20240519005", "M20240519004", "M20240520003", "M20240520002", "M20240520001"), uuids(a));
		ListAdapter adapter = list(a).getAdapter();
		// The list wraps the app's adapter (for header and footer rows); unwrapping lets getView
		// build a real mission card.
		while (adapter instanceof android.widget.WrapperListAdapter) {
			adapter = ((android.widget.WrapperListAdapter) adapter).getWrappedAdapter();
		}
		View card = adapter.getView(0, null, list(a));
		ViewGroup first = (ViewGroup) ((ViewGroup) card).getChildAt(0);
		assertEquals("M-TODAY", ((TextView) first.findViewById(R.id.mission_id)).getText().toString());
		// STATUS 1 is set above and shows as this label, while robot and area are the values
		// copied from mission 2.
		assertEquals("正在执行", ((TextView) first.findViewById(R.id.mission_status)).getText().toString());
		assertEquals("AGV-02", ((TextView) first.findViewById(R.id.mission_robot)).getText().toString());
		assertEquals("一号车间", ((TextView) first.findViewById(R.id.mission_area)).getText().toString());
	}

	@Test
	public void filtersNarrowTheCountAndTheList() {
		MissionQueryActivity a = openQuery();
		// Loading the first list fully first means this query's completion is the second alert,
		// hence n = 2 below.
		scrollToEnd(a, 1);
		filter(a, 0, 5, 0); // 异常 = status 4
		a.findViewById(R.id.query).performClick();
		waitFor("errors", () -> "1".equals(count(a)));
		scrollToEnd(a, 2);
		assertEquals(List.of("M20240520003"), uuids(a));

		filter(a, 2, 0, 2); // APP-SERVER in 二号车间
		a.findViewById(R.id.query).performClick();
		waitFor("app in area 2", () -> "1".equals(count(a)));
		scrollToEnd(a, 3);
		assertEquals(List.of("M20240519005"), uuids(a));

		filter(a, 0, 0, 0);
		a.findViewById(R.id.date_from).performClick();
		// DatePicker months are zero-based, so month 4 is May, as the label check confirms.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.date_picker)).updateDate(2024, 4, 20);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(50);
		assertEquals("2024-05-20", ((TextView) a.findViewById(R.id.date_from)).getText().toString());
		a.findViewById(R.id.query).performClick();
		waitFor("from 05-20", () -> "4".equals(count(a)));
		scrollToEnd(a, 4);
		assertEquals(List.of("M20240520006", "M20240520003", "M20240520002", "M20240520001"), uuids(a));
	}

	@Test
	public void failedPageOrCountShowsTheFailure() {
		MissionQueryActivity a = openQuery();
		scrollToEnd(a, 1);
		// Only the page request fails here; the count request still answers, and "1" matches the
		// status-4 filter.
		server.on("dis/mission/queryMission", (d, r) -> FleetServer.fail("x"));
		filter(a, 0, 5, 0);
		a.findViewById(R.id.query).performClick();
		waitForAlert("查询失败！");
		assertEquals("1", count(a));

		// Page and count now both fail; with the unfiltered query the count would otherwise
		// change, so "1" shows the old count is kept.
		server.on("dis/mission/queryMissionSum", (d, r) -> FleetServer.fail("x"));
		filter(a, 0, 0, 0);
		a.findViewById(R.id.query).performClick();
		// Counts failure alerts over the whole test: one from the first query, so this waits for a
		// second.
		waitFor("second failure", () -> Collections.frequency(alerts(), "查询失败！") == 2);
		assertEquals("1", count(a));
		// The query button must be usable again after the failures.
		assertTrue(a.findViewById(R.id.query).isEnabled());
	}

	@Test
	public void countWithoutReplyIsReportedAsACountFailure() {
		loginAdmin();
		// An empty byte reply stands for a count request that gets no answer.
		server.on("dis/mission/queryMissionSum", (d, r) -> new byte[0]);
		List<Integer> codes = new ArrayList<>();
		// The handler runs on the main looper, so waitFor must let that looper run before a code
		// can arrive; each message's what is recorded in order.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add(msg.what);
			}
		};
		new MissQueryService(MyApplication.getInstance().getUser_2(), h).querySum("", "", -1, "", "");
		waitFor("reply", () -> !codes.isEmpty());
		// Exactly one message is expected, the count-failure code, with no success code before or
		// after it.
		assertEquals(List.of(MissQueryService.QUERY_SUM_FAIL), codes);
	}
}
