/*
 * List adapter in which each item is one row of mission records, held as a JSONArray and drawn as
 * a set of cards with a fixed pixel width. The activity appends rows through addTabListItemObject
 * and builds a new adapter when it starts over. getView rebuilds every card of a row on each call.
 */
package com.yh.infogo.app.mq;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务队列列表适配器
 *
 */
public class TabListAdapter extends BaseAdapter {
	private List<JSONArray> items;
	private int oneViewWidth;

	public TabListAdapter(int oneViewWidth) {
		this.oneViewWidth = oneViewWidth;
		items = new ArrayList<JSONArray>();
	}

	/**
	 * Appends rather than replaces, then notifies the list so the new rows appear after the
	 * existing ones.
	 */
	public void addTabListItemObject(List<JSONArray> addItems) {
		if (items == null) {
			items = new ArrayList<JSONArray>();
		}
		items.addAll(addItems);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout view = null;
		// The row container is reused, but its cards are removed and inflated again for the
		// current row, so a reused view never keeps another row's records.
		if (convertView == null) {
			view = (LinearLayout) LayoutInflater.from(parent.getContext())
					.inflate(R.layout.mission_view_hodler, null);
		} else {
			view = (LinearLayout) convertView;
		}

		JSONArray data = items.get(position);
		view.removeAllViews();
		for (int i = 0; i < data.size(); i++) {
			// Each card shows fields read by key from its record; getString gives null for a
			// missing key.
			JSONObject one = data.getJSONObject(i);
			View oneView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.mission_view_one, null);

			TextView vm_area = (TextView) oneView.findViewById(R.id.mission_area);
			vm_area.setText(one.getString("AREA_NAME"));

			TextView vm_mission_name = (TextView) oneView.findViewById(R.id.mission_name);
			vm_mission_name.setText(one.getString("MISSION_APP_NAME"));

			TextView vm_uuid = (TextView) oneView.findViewById(R.id.mission_id);
			vm_uuid.setText(one.getString("UUID"));

			TextView vm_createtime = (TextView) oneView.findViewById(R.id.mission_createtime);
			vm_createtime.setText(one.getString("CREATE_TIME"));

			TextView vm_status = (TextView) oneView.findViewById(R.id.mission_status);
			vm_status.setText(one.getString("STATUS"));

			TextView vm_robot = (TextView) oneView.findViewById(R.id.mission_robot);
			vm_robot.setText(one.getString("ROBOT_NAME"));

			TextView vm_exec_created_time = (TextView) oneView.findViewById(R.id.mission_execstarttime);
			vm_exec_created_time.setText(one.getString("EXEC_START_TIME"));

			TextView vm_exec_end_created_time = (TextView) oneView.findViewById(R.id.mission_execendtime);
			vm_exec_end_created_time.setText(one.getString("EXEC_END_TIME"));

			// Card width comes from the activity's dimension. The 5-pixel margin on each side is
			// what setMaxNum allows for when choosing how many cards fit in a row.
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					oneViewWidth, LinearLayout.LayoutParams.WRAP_CONTENT);// 设置宽高
			layout.setMargins(5, 5, 5, 5);
			view.addView(oneView, layout);
		}
		return view;
	}
}
