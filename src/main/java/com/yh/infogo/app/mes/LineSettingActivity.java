/*
 * Shows production line records as cards laid out in rows, and lets the user filter, add, edit or
 * delete them. On create it asks MesService for the list of lines. When that list arrives, it
 * fills the filter spinner and runs the first query. Each query sends selectLineId to the service,
 * and the reply rebuilds the card rows. MesService replies arrive as messages on mHandler, which
 * clears the loading indicator before acting on them. Both the add button and a tap on a card open
 * LineSettingModActivity, and onResume queries again when the user comes back.
 */
package com.yh.infogo.app.mes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;
import com.yh.infogo.app.util.YHUtil;

import java.util.List;

public class LineSettingActivity extends BackActivity {
	private LinearLayout pointsLine = null;
	private int maxNum;
	private int bpViewW;
	private int bpViewH;
	private User user;
	private MesService service;
	private List<ProLine> lines;
	private int selectLineId = 0;
	/**
	 * Receives every MesService reply on the UI thread and hides loading before looking at
	 * msg.what, so even an unhandled code clears the indicator.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			loading.hide();
			switch (msg.what) {
			case MesService.MATER_GETLINE_SUCCESS:
				// msg.obj holds the list, cast unchecked; it is kept so the spinner listener can
				// map positions back to line ids.
				lines = (List<ProLine>) msg.obj;
				showLineSelect();
				query();
				break;
			case MesService.MATER_GETLINES_FAIL:
				YHUtil.Alert(LineSettingActivity.this,
						getResources().getString(
								R.string.cdmes_linemater_alter_lineerror));
				// If the line list cannot be loaded, the screen shows the alert and then closes,
				// so there is no filter without lines.
				finish();
				break;

			case MesService.PROLINE_SEARCH_SUCCESS:
				showLines((List<ProLine>) msg.obj);
				break;
			case MesService.PROLINE_SEARCH_FAIL:
				YHUtil.Alert(LineSettingActivity.this,
						getResources().getString(
								R.string.cdmes_linesetting_alert_getfail));
				break;
			case MesService.PROLINE_DELETE_SUCCESS:
				YHUtil.Alert(LineSettingActivity.this,
						getResources().getString(
								R.string.cdmes_linesetting_alert_delsuccess));
				// Querying again rebuilds all cards, so the deleted record's card disappears.
				query();
				break;
			case MesService.PROLINE_DELETE_FAIL:
				YHUtil.Alert(LineSettingActivity.this,
						getResources().getString(
								R.string.cdmes_linesetting_alert_delfail));
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.line_setting);
		super.setActionBar(getResources().getString(
				R.string.cdmes_linesetting_title));
		user = ((MyApplication) this.getApplication()).getUser_2();
		service = new MesService(user, mHandler);
		// The call is asynchronous and its result comes back through mHandler, which then queries.
		// onResume also queries right after onCreate, so the first opening can send two queries.
		service.getProLines();
		// Must run before any showLines, because card size and row capacity come from here.
		setMaxNum();
		bundleQuery();
		findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LineSettingActivity.this,
						LineSettingModActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * 绑定查询按钮
	 * 
	 */
	private void bundleQuery() {
		findViewById(R.id.query).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				query();
			}
		});
	}

	/**
	 * 根据需要获取当前的线性布局
	 * 
	 */
	private LinearLayout getMyLinearLayout() {
		LinearLayout point_line = (LinearLayout) findViewById(R.id.prolines_line);
		// Starts a new row when none exists or the current one is full. With maxNum 3 and 7 cards,
		// the rows hold 3, 3 and 1.
		if (pointsLine == null || pointsLine.getChildCount() >= maxNum) {
			pointsLine = new LinearLayout(this);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setMargins(5, 5, 5, 5);
			point_line.addView(pointsLine, layout);
		}
		return pointsLine;
	}

	@Override
	protected void onResume() {
		super.onResume();
		query();
	}

	// 查询
	private void query() {
		// Stays visible until mHandler gets the reply.
		loading.show();
		// 0 stands for the spinner's first "all" entry; otherwise it is the chosen line's id.
		service.queryProLines(selectLineId);
	}

	/**
	 * 显示查询结果
	 * 
	 * @param showLines
	 */
	private void showLines(List<ProLine> showLines) {
		LinearLayout point_line = (LinearLayout) findViewById(R.id.prolines_line);
		// Clearing the container and nulling pointsLine together makes the first card open a fresh
		// row. Without the reset it would land in a detached row.
		point_line.removeAllViews();
		pointsLine = null;
		for (ProLine one : showLines) {
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					bpViewW, bpViewH);
			layout.setMargins(5, 5, 5, 5);
			getMyLinearLayout().addView(createOneDictionaryView(one), layout);
		}
	}

	/**
	 * 构建生产线的显示View
	 * 
	 * @param one
	 * @return
	 */
	private View createOneDictionaryView(final ProLine one) {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; showLines supplies the fixed size and margins when it adds
		// the card.
		View card = mInflater.inflate(R.layout.line_setting_one, null);
		card.setTag(one);
		((TextView) card.findViewById(R.id.area_name)).setText(one
				.getAreaName());
		((TextView) card.findViewById(R.id.line_name)).setText(one
				.getName());
		((TextView) card.findViewById(R.id.mech_type)).setText(one
				.getMechTypeName());
		((TextView) card.findViewById(R.id.floor_from)).setText(one
				.getFromFloorName());
		((TextView) card.findViewById(R.id.process_from)).setText(one
				.getFromProcessName());
		((TextView) card.findViewById(R.id.floor_to)).setText(one
				.getToFloorName());
		((TextView) card.findViewById(R.id.process_to)).setText(one
				.getToPprocessName());
		((TextView) card.findViewById(R.id.seq)).setText(""
				+ one.getSeq());
		((TextView) card.findViewById(R.id.remarks)).setText(one
				.getRemarks());
		((TextView) card.findViewById(R.id.toc_linepoint_name))
				.setText(one.getToCLinePointName());
		((TextView) card.findViewById(R.id.toc_busspoint_name))
				.setText(one.getToCBussPointName());
		((TextView) card.findViewById(R.id.toc_havetrailer))
				.setText(one.isHaveTrailerC() ? "有" : "无");
		((TextView) card.findViewById(R.id.tod_linepoint_name))
				.setText(one.getToDLinePointName());
		((TextView) card.findViewById(R.id.tod_busspoint_name))
				.setText(one.getToDBussPointName());
		((TextView) card.findViewById(R.id.tod_havetrailer))
				.setText(one.isHaveTrailerD() ? "有" : "无");
		((TextView) card.findViewById(R.id.a_busspoint_name))
				.setText(one.getaBussPointName());
		((TextView) card.findViewById(R.id.b_busspoint_name))
				.setText(one.getbBussPointName());

		((TextView) card.findViewById(R.id.towait_busspoint_name))
				.setText(one.getToWaitBussPointName());
		((TextView) card.findViewById(R.id.fromwait_busspoint_name))
				.setText(one.getFromWaitBussPointName());
		((TextView) card.findViewById(R.id.fromready_busspoint_name))
				.setText(one.getFromReadyBussPointName());
		((TextView) card.findViewById(R.id.tolw_busspoint_name))
				.setText(one.getToLWBussPointName());

		// Deletion asks for confirmation first, and only the ok callback sends it. The record
		// `one` is captured from the enclosing call.
		card.findViewById(R.id.del).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new PublicAlert(LineSettingActivity.this,
								getResources()
										.getString(R.string.alert_del),
								getResources().getString(R.string.cancel),
								getResources().getString(R.string.ok), v,
								new PublicAlertListener() {
									@Override
									public void showBefore() {
									}

									@Override
									public void cancel() {
									}

									@Override
									public void ok() {
										loading.show();
										// Success shows an alert and queries again; failure only
										// shows an alert.
										service.deleteProLine(one);
									}

									@Override
									public void dismiss() {
									}

									@Override
									public void ok(String input) {

									}
								});
					}
				});

		// Opens the edit screen with the record id under "obj_id" inside the "Message" bundle. The
		// add button opens the same screen with no extras.
		card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("obj_id", one.getId());
				Intent intent = new Intent(LineSettingActivity.this,
						LineSettingModActivity.class);
				intent.putExtra("Message", bundle);
				startActivity(intent);
			}
		});

		return card;
	}

	/**
	 * 设置一行中最大数量生产线数量
	 */
	private void setMaxNum() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int w = outMetrics.widthPixels;
		bpViewH = getResources().getDimensionPixelSize(
				R.dimen.cdmes_proline_height);
		bpViewW = getResources().getDimensionPixelSize(
				R.dimen.cdmes_proline_width);
		// Each card takes its width plus 10 px for its 5 px left and right margins. On a 1080 px
		// screen with 300 px cards, 1080 / 310 gives 3 per row.
		int t = w / (bpViewW + 10);
		maxNum = t;
		// Keeps at least one card per row when the screen is narrower than a single card.
		if (maxNum < 1) {
			maxNum = 1;
		}
	}
	
	/**
	 * 显示生产线选择下拉框
	 */
	private void showLineSelect() {
		// With no lines, the spinner is left unset and selectLineId keeps its current value.
		if (lines == null || lines.isEmpty()) {
			return;
		}
		// Slot 0 holds the "all" label, so each line name is shifted up by one.
		String[] showcodes = new String[lines.size() + 1];
		showcodes[0] = getResources().getString(R.string.option_all);
		for (int i = 0; i < lines.size(); i++) {
			showcodes[i + 1] = lines.get(i).getName();
		}
		// 将可选内容与ArrayAdapter连接起来
		ArrayAdapter<String> adapterLine = new ArrayAdapter<String>(this,
				R.layout.spinner_text, showcodes);
		// 设置下拉列表的风格
		adapterLine.setDropDownViewResource(R.layout.spinner_item);
		Spinner spLine = (Spinner) findViewById(R.id.pro_line);
		spLine.setAdapter(adapterLine);
		// Resets the filter to "all". Changing the selection does not query by itself; the query
		// button or onResume applies it.
		spLine.setSelection(0, true);
		selectLineId = 0;
		spLine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position > 0) {
					// Undoes the one-slot shift: position 2 maps to lines.get(1).
					selectLineId = lines.get(position - 1).getId();
				} else {
					selectLineId = 0;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
