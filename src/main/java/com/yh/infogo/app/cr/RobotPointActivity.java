/*
 * Lists a robot's physical points as cards laid out in rows, filtered by a map name, a
 * mapped/unmapped spinner and a keyword, and lets the user add, edit or delete them. onCreate
 * reads the robot from the launching intent, builds a RobotPointService bound to mHandler and
 * wires the buttons. onResume runs query, and the service's reply arrives on mHandler, which hands
 * the list to showPoint to rebuild the rows. Adding and editing both open
 * RobotPointAddModActivity, and returning from it calls onResume again, so the list is fetched
 * anew after each change. Deleting asks for confirmation first, then re-queries on success.
 */
package com.yh.infogo.app.cr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.RobotPoint;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;

import java.util.List;

public class RobotPointActivity extends BackActivity {

	private RobotPointService service;
	private int robotId;
	private String robotName;
	private String mapName;
	private boolean isLaser;

	/**
	 * Cards per row, computed once in setMaxNum from the screen width; getMyLinearLayout starts a
	 * new row when the current one reaches it.
	 */
	private int maxNum;

	/**
	 * Card size in pixels from dimension resources, applied to each card's layout params in
	 * showPoint.
	 */
	private int bpViewW;
	private int bpViewH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		this.setContentView(R.layout.robot_point_cfg);
		Bundle bundle = this.getIntent().getBundleExtra("Message");
		this.robotId = bundle.getInt("robot_id", -1);
		this.robotName = bundle.getString("robot_name");
		this.isLaser = bundle.getBoolean("is_laser");
		// Null when no map is given; the title then omits the map, and the null is passed as is to
		// the query and to the edit screen.
		this.mapName = bundle.getString("map_name", null);
		String titleName = "机器人(" + this.robotName + ")物理点位配置";
		if (mapName != null) {
			titleName = "机器人(" + this.robotName + "-地图" + mapName + ")物理点位配置";
		}
		super.setActionBar(titleName);
		MyApplication application = (MyApplication) this.getApplication();
		User user = application.getInstance().getUser_2();
		// mHandler is a field initializer, so it already exists here; the service posts every
		// reply to it.
		service = new RobotPointService(user, mHandler);
		// Must run before any query, since showPoint sizes cards from the values it sets.
		this.setMaxNum();
		this.bundleQuery();
		this.bundleAdd();
		this.bundleSpinnerTxt();
		LinearLayout point_line = (LinearLayout) findViewById(R.id.points_line);
		point_line.removeAllViews();
	}

	/**
	 * Builds one card for a point and keeps the point as its tag. Tapping the delete control
	 * confirms and deletes; tapping the info area opens the edit screen for this point.
	 */
	private View createOneView(final RobotPoint bp) {
		LayoutInflater inflater = (LayoutInflater) RobotPointActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View card = inflater.inflate(R.layout.robot_point, null);
		card.setTag(bp);
		((TextView) card.findViewById(R.id.robot_point_code)).setText(bp
				.getCode());
		((TextView) card.findViewById(R.id.robot_point_x)).setText(bp
				.getX());
		((TextView) card.findViewById(R.id.robot_point_y)).setText(bp
				.getY());
		// Coordinates are only entered for laser robots, so the X/Y line is hidden otherwise.
		if (!this.isLaser) {
			card.findViewById(R.id.robot_point_line).setVisibility(
					View.GONE);
		}
		((TextView) card.findViewById(R.id.robot_point_name)).setText(bp
				.getName());
		// A point with no mapped business point shows a fixed "unmapped" label instead of a name.
		if (bp.getBussPoint() != null) {
			((TextView) card.findViewById(R.id.robot_buss_point_name))
					.setText(bp.getBussPoint().getName());
		} else {
			((TextView) card.findViewById(R.id.robot_buss_point_name))
					.setText("未映射");
		}

		card.findViewById(R.id.del).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						new PublicAlert(RobotPointActivity.this, RobotPointActivity.this
								.getResources().getString(R.string.alert_del),
								RobotPointActivity.this.getResources().getString(
										R.string.cancel),
								RobotPointActivity.this.getResources().getString(R.string.ok), v, new PublicAlertListener() {
									public void showBefore() {
									}

									public void ok(String text) {
									}

									public void ok() {
										// Hidden again by mHandler on either delete outcome.
										RobotPointActivity.this.loading.show();
										service.del(bp.getRobotId(), bp);
									}

									public void dismiss() {
									}

									public void cancel() {
									}
								});
					}
				});

		card.findViewById(R.id.line_info).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						addOrModify(bp);
					}
				});
		return card;
	}

	/**
	 * The row currently being filled; null means the next card starts a new row.
	 */
	private LinearLayout addLine = null;

	/**
	 * Returns the row for the next card, appending a fresh full-width row under points_line when
	 * there is none yet or the current one already holds maxNum cards; with maxNum 5, the sixth
	 * card opens a second row.
	 */
	private LinearLayout getMyLinearLayout() {
		LinearLayout point_line = (LinearLayout) findViewById(R.id.points_line);
		if (this.addLine == null || this.addLine.getChildCount() >= maxNum) {
			this.addLine = new LinearLayout(this);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setMargins(5, 5, 5, 5);
			point_line.addView(this.addLine, layout);
		}
		return this.addLine;
	}

	private void showPoint(List<RobotPoint> ps) {
		LinearLayout point_line = (LinearLayout) findViewById(R.id.points_line);
		// Clearing and nulling addLine makes the first card of the new list start a new row
		// instead of joining a row that was just removed.
		point_line.removeAllViews();
		if (this.addLine != null) {
			this.addLine.removeAllViews();
		}
		this.addLine = null;
		Log.i("LOGIN", "显示物理点位");
		for (RobotPoint p : ps) {
			Log.i("LOGIN", "显示物理点位:" + p.getCode());
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(this.bpViewW,
					this.bpViewH);
			layout.setMargins(5, 5, 5, 5);
			this.getMyLinearLayout().addView(this.createOneView(p), layout);
		}

	}

	/**
	 * Spinner position sent as have_buss_point, 0 to 2 in the order of the spinner's three labels.
	 * Changing the spinner does not query; the value takes effect on the next query.
	 */
	private int selectHaveBP = 0;

	private void query() {
		service.query(robotId, this.mapName, this.selectHaveBP,
				((EditText) findViewById(R.id.keywork)).getText().toString());
	}

	/**
	 * A null bp means add: id 0 is passed, and the edit screen switches to modify only for an id
	 * above 0. Otherwise the point's fields are passed so the form opens filled in. The map name
	 * goes under MAP_NAME, not the map_name key this screen itself reads.
	 */
	private void addOrModify(RobotPoint bp) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_laser", this.isLaser);
		if (bp == null) {
			bundle.putInt("robot_point_id", 0);
		} else {
			bundle.putInt("robot_point_id", bp.getId());
			bundle.putString("X", bp.getX());
			bundle.putString("Y", bp.getY());
			bundle.putString("CODE", bp.getCode());
			bundle.putString("NAME", bp.getName());
			bundle.putInt("BUSS_POINT_ID", bp.getBussPointId());
		}
		bundle.putString("MAP_NAME", this.mapName);
		bundle.putInt("robot_id", this.robotId);
		bundle.putString("robot_name", this.robotName);
		Intent intent = new Intent(this, RobotPointAddModActivity.class);
		intent.putExtra("Message", bundle);
		startActivity(intent);
	}

	private void bundleAdd() {
		this.findViewById(R.id.add).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addOrModify(null);
			}
		});
	}

	private void bundleQuery() {
		findViewById(R.id.query).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				query();
			}
		});
	}

	/**
	 * Example: a 1080-pixel-wide screen with 200-pixel cards gives 1080 / 210 = 5 per row; the
	 * extra 10 matches the 5-pixel margins on each side of a card.
	 */
	private void setMaxNum() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int w = outMetrics.widthPixels;
		int bpViewH = this.getResources().getDimensionPixelSize(R.dimen.robot_point_height);
		int bpViewW = this.getResources().getDimensionPixelSize(R.dimen.robot_point_width);
		this.bpViewW = bpViewW;
		this.bpViewH = bpViewH;
		// number of point views that fit in one row, at least one
		maxNum = w / (bpViewW + 10);
		if (maxNum < 1) {
			maxNum = 1;
		}
	}

	/**
	 * Created on the thread that constructs the activity, so service replies are handled there and
	 * may update views. Codes not listed are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case RobotPointService.DEL_FAIL:
					loading.hide();
					alert("机器人物理点位删除失败！");
					break;
				case RobotPointService.DEL_SUCCESS:
					loading.hide();
					alert("机器人物理点位删除成功！");
					// Re-queries with the current filters so the deleted card disappears.
					query();
					break;
				case RobotPointService.QUERY_FAIL:
					alert("机器人物理点位查询失败！");
					break;
				case RobotPointService.QUERY_SUCCESS: {
					List<RobotPoint> ps = (List<RobotPoint>) msg.obj;
					showPoint(ps);
					break;
				}
			}
		}
	};

	private void bundleSpinnerTxt() {
		String[] strArea = new String[] { "--全部--", "已映射逻辑地图", "未映射逻辑地图" };
		ArrayAdapter<String> adapterBind = new ArrayAdapter<String>(this, R.layout.spinner_text, strArea);
		adapterBind.setDropDownViewResource(R.layout.spinner_item);
		Spinner spBind = (Spinner) findViewById(R.id.have_busspoint);
		spBind.setAdapter(adapterBind);
		spBind.setSelection(0, true);// 默认选中项
		spBind.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				selectHaveBP = position;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Runs on first display and on every return from the edit screen, so the list reflects adds
	 * and changes.
	 */
	protected void onResume() {
		super.onResume();
		this.query();
	}

}
