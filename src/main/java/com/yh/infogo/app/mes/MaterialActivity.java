/*
 * Lists materials as cards laid out in rows sized to the screen, and supports search, add, edit
 * and delete. Searches and deletes go through MesService, and the results come back to mHandler,
 * which calls showMaterials; a successful delete triggers the same search again. onResume repeats
 * the last search, so the list loads on first show and refreshes after returning from
 * MaterialModActivity, which both the add button and a card click open.
 */
package com.yh.infogo.app.mes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;
import com.yh.infogo.app.util.YHUtil;

import java.util.List;

/**
 * 物料维护
 */
public class MaterialActivity extends BackActivity {

	// 界面
	private List<Material> lines;
	/**
	 * Row currently being filled; null makes getMyLinearLayout start a new row.
	 */
	private LinearLayout pointsLine = null;
	private int bpViewW;
	private int bpViewH;
	/**
	 * Card size in pixels comes from dimension resources, and maxNum is how many cards fit in one
	 * row.
	 */
	private int maxNum;

	// 逻辑
	private String searchKey = "";
	private User user;

	private MesService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.material);
		super.setActionBar(getResources().getString(R.string.cdmes_mater_title));
		// 初始化
		user = ((MyApplication) getApplication()).getUser_2();
		// Service results are delivered to mHandler.
		service = new MesService(user, mHandler);
		// 获取最大宽度
		setMaxNum();
		bundleQuery();
		// 添加物料
		findViewById(R.id.add).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MaterialActivity.this, MaterialModActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 绑定查询
	 */
	private void bundleQuery() {
		findViewById(R.id.query).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The typed key is stored so that onResume and the refresh after a delete repeat
				// the same search.
				loading.show();
				// 查询关键字
				searchKey = ((EditText) findViewById(R.id.keywork)).getText().toString();
				service.searchMaterials(searchKey);
			}
		});
	}

	/**
	 * 获取样式对象
	 * 
	 * @return
	 */
	private LinearLayout getMyLinearLayout() {
		LinearLayout point_line = (LinearLayout) findViewById(R.id.materials_line);
		// A new row is created and appended when none exists yet or the current row already holds
		// maxNum cards.
		if (pointsLine == null || pointsLine.getChildCount() >= maxNum) {
			pointsLine = new LinearLayout(this);
			LayoutParams layout = new LayoutParams(-1, -2);
			layout.setMargins(5, 5, 5, 5);
			point_line.addView(pointsLine, layout);
		}
		return pointsLine;
	}

	/**
	 * 获取最大个数
	 */
	private void setMaxNum() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int w = outMetrics.widthPixels;
		bpViewH = getResources().getDimensionPixelSize(R.dimen.cdmes_mat_height);
		bpViewW = getResources().getDimensionPixelSize(R.dimen.cdmes_mat_width);
		// Each card needs its width plus 10 px for its 5 px left and right margins. For example, a
		// 1080 px screen with 200 px cards gives 1080 / 210 = 5 cards per row.
		maxNum = w / (bpViewW + 10);
		// At least one card goes in each row, even on screens narrower than a card.
		if (maxNum < 1) {
			maxNum = 1;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also runs right after onCreate, so it is the first load as well; no loading
		// indicator is shown for it.
		service.searchMaterials(searchKey);
	}

	/**
	 * 根据物料数据进行显示
	 * 
	 * @param dicts
	 */
	private void showMaterials(List<Material> materials) {
		LinearLayout point_line = (LinearLayout) findViewById(R.id.materials_line);
		point_line.removeAllViews();
		// Reset so the first card starts a fresh row after the old rows are removed.
		pointsLine = null;
		// 开始设置
		int index = 1;
		for (final Material one : materials) {
			// Indexes run from 1 in result order and are shown on each card.
			one.setIndex(index++);
			// 放入
			LayoutParams layout = new LayoutParams(bpViewW, bpViewH);
			layout.setMargins(5, 5, 5, 5);
			getMyLinearLayout().addView(createOneView(one), layout);
		}
	}

	/**
	 * 初始化物料
	 * 
	 * @param one
	 */
	private View createOneView(final Material one) {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View card = mInflater.inflate(R.layout.material_one, null);
		card.setTag(one);
		// 显示
		((TextView) card.findViewById(R.id.index)).setText("" + one.getIndex());
		((TextView) card.findViewById(R.id.mat_code)).setText(one.getCode());
		((TextView) card.findViewById(R.id.mat_name)).setText(one.getName());
		((TextView) card.findViewById(R.id.mat_remarks)).setText(one.getRemarks());
		((TextView) card.findViewById(R.id.mat_seq)).setText(one.getSeq() + "");
		if (one.isUsed()) {
			((TextView) card.findViewById(R.id.mat_isuse)).setText(getResources().getString(R.string.cdmes_dict_isuse_y));
		} else {
			((TextView) card.findViewById(R.id.mat_isuse)).setText(getResources().getString(R.string.cdmes_dict_isuse_n));
		}
		// 事件
		card.findViewById(R.id.del).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				new PublicAlert(MaterialActivity.this, getResources().getString(R.string.alert_del), getResources().getString(R.string.cancel), getResources().getString(R.string.ok), v, new PublicAlertListener() {

					@Override
					public void showBefore() {

					}

					@Override
					public void cancel() {
					}

					@Override
					public void ok() {
						loading.show();
						// 提交到服务进行删除物料操作
						service.deleteMaterial(one);
					}

					@Override
					public void dismiss() {
					}

					@Override
					public void ok(String op) {
					}
				});
			}
		});
		card.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 单击进行修改操作
				Bundle bundle = new Bundle();
				// Only the material id is passed, under the key obj_id inside the Message bundle;
				// the add button opens the same screen with no extras.
				bundle.putInt("obj_id", one.getId());
				// 跳转页面
				Intent intent = new Intent(MaterialActivity.this, MaterialModActivity.class);
				intent.putExtra("Message", bundle);
				startActivity(intent);
			}
		});
		return card;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Hidden for every result; the search started by onResume never showed it.
			loading.hide();
			switch (msg.what) {
			case MesService.MATER_SEARCH_SUCCESS:
				showMaterials((List<Material>) msg.obj);
				break;
			case MesService.MATER_SEARCH_FAIL:
				YHUtil.Alert(MaterialActivity.this, getResources().getString(R.string.cdmes_mater_alert_searchfail));
				// A failed search alerts the user and closes this screen.
				finish();
				break;
			case MesService.MATER_DELETE_FAIL:
				YHUtil.Alert(MaterialActivity.this, getResources().getString(R.string.cdmes_mater_alert_delfail));
				break;
			case MesService.MATER_DELETE_SUCCESS:
				// After a successful delete, the list is reloaded with the last search key.
				YHUtil.Alert(MaterialActivity.this, getResources().getString(R.string.cdmes_mater_alert_delsuccess));
				// 重新查询
				service.searchMaterials(searchKey);
				break;
			}
		}
	};
}
