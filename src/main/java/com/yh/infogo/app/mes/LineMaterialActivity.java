/*
 * Shows production-line materials as a grid of cards, with a spinner to filter them by line.
 * onCreate asks the service for the line list and fixes the card size and cards per row; onResume
 * and the query button then request the materials for the selected line. Every service reply comes
 * back through mHandler, which hides the loading indicator and then fills the spinner, redraws the
 * cards or shows an alert. Each card offers a delete, confirmed by a dialog and followed by a
 * fresh query, and a click opens the edit screen for that record.
 */
package com.yh.infogo.app.mes;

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

public class LineMaterialActivity extends BackActivity {
	private MesService service;
	private User user;
	/**
	 * Row currently being filled with cards. When it is null or already holds maxNum children,
	 * getMyLinearLayout starts a new row.
	 */
	private LinearLayout pointsLine = null;
	private List<ProLine> lines;
	/**
	 * Line filter passed to queryLineMaterials. 0 matches the first spinner entry, all lines.
	 */
	private int selectLineId=0; 
	// 每行放几个位置
	private int maxNum;
	// 每个位置的宽度
	private int bpViewW;
	// 每个位置的高度
	private int bpViewH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 启用ActionBar
    	requestWindowFeature(Window.FEATURE_ACTION_BAR); 
		setContentView(R.layout.line_material);
		super.setActionBar(getResources().getString(R.string.cdmes_linemater_title));
		// user and service must be set here, because onResume runs after onCreate and calls query
		// through service.
		user = ((MyApplication)this.getApplication()).getUser_2();
		service = new MesService(user, mHandler);
		// The service was built with mHandler, which turns this reply into the spinner entries or
		// an alert and finish.
		service.getProLines();
		// 计算每行放几个位置
		setMaxNum();
		bundleQuery();
		findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the edit screen with no extras, unlike a card click, which passes obj_id.
				Intent intent = new Intent(LineMaterialActivity.this, LineMaterialModActivity.class);
				startActivity(intent);
			}
		});
	}
	private void bundleQuery() {
		findViewById(R.id.query).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				query();
			}
		});
	}
	private LinearLayout getMyLinearLayout() {
		LinearLayout point_line = (LinearLayout) findViewById(R.id.linematerial_line);
		if (pointsLine == null || pointsLine.getChildCount() >= maxNum) {
			pointsLine = new LinearLayout(this);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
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
	/**
	 * Shows the indicator that mHandler hides on any reply.
	 */
	private void query() {
		loading.show();
		service.queryLineMaterials(selectLineId);
	}

	

	//显示生产线物料
	private void showLMs(List<LineMaterial> lineMaterials) {		
		LinearLayout point_line = (LinearLayout) findViewById(R.id.linematerial_line);
		point_line.removeAllViews();
		// Without this reset, pointsLine would still point to a row just removed from the layout,
		// and new cards could land in it unseen.
		pointsLine = null;

		for (LineMaterial one : lineMaterials) {
			// Each card gets the fixed size from setMaxNum plus 5px margins, matching the 10px per
			// card reserved there.
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
					this.bpViewW, this.bpViewH);
			layout.setMargins(5, 5, 5, 5);
			getMyLinearLayout().addView(createOneDictionaryView(one), layout);
		}
	}

	// 根据生产线物料创建一个view
	private View createOneDictionaryView(final LineMaterial one) {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// 引用layout
		View card = layoutInflater.inflate(R.layout.line_material_one, null);
		card.setTag(one);
		
		((TextView) card.findViewById(R.id.line_name)).setText(one.getProLineName());
		((TextView) card.findViewById(R.id.mech_type)).setText(one.getMechTypeName());
		((TextView) card.findViewById(R.id.linemater_name)).setText(one.getName());
		((TextView) card.findViewById(R.id.from_floor)).setText(one.getProLineFromName());
		((TextView) card.findViewById(R.id.process_from)).setText(one.getLineProcessFromName());
		((TextView) card.findViewById(R.id.pro_version)).setText(one.getProVersionName());
		((TextView) card.findViewById(R.id.pro_color)).setText(one.getProColorName());
		((TextView) card.findViewById(R.id.mat_code)).setText(one.getMaterialCode());
		((TextView) card.findViewById(R.id.from_type)).setText(one.getFromTypeName());
		((TextView) card.findViewById(R.id.floor_to)).setText(one.getProLineToName());
		((TextView) card.findViewById(R.id.process_to)).setText(one.getLineProcessToName());
		((TextView) card.findViewById(R.id.mat_remarks)).setText(one.getRemarks());
		card.findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The record is deleted only from ok(); cancel and the other callbacks do nothing.
				new PublicAlert(LineMaterialActivity.this,
						getResources().getString(R.string.alert_del),
						getResources().getString(R.string.cancel),
						getResources().getString(R.string.ok),
						v, new PublicAlertListener(){

							@Override
							public void showBefore() {
							}

							@Override
							public void cancel() {
							}

							@Override
							public void ok() {
								loading.show();
								// On LINEMATER_DELETE_SUCCESS the handler runs query again with
								// the current filter.
								service.deleteLineMaterials(one);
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
		card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle(); 
				// obj_id sits inside a Bundle stored under the extra key Message, so the receiver
				// must read that Bundle first.
				bundle.putInt("obj_id",one.getId());
				Intent intent = new Intent(LineMaterialActivity.this, LineMaterialModActivity.class);
				intent.putExtra("Message", bundle);
				startActivity(intent);
			}
		});
		return card;
	}
	
	private void setMaxNum(){
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int w = outMetrics.widthPixels;
		this.bpViewH = getResources().getDimensionPixelSize(R.dimen.cdmes_linemat_height);

		this.bpViewW = getResources().getDimensionPixelSize(R.dimen.cdmes_linemat_width);
		// Reserves 10px per card for the left and right margins of 5. For example, a width of 1080
		// with bpViewW 250 gives 1080 / 260 = 4 cards per row.
		int t = w / (this.bpViewW + 10);
		this.maxNum = t;
		// A card wider than the screen gives 0, which is raised to 1 so each row still holds one
		// card.
		if (this.maxNum < 1) {
			this.maxNum = 1;
		}
	}
	
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// 接收消息并且去更新UI线程上的控件内容
			
			loading.hide();//关闭收取进度

			// loading.hide runs above for every message, including ones this switch ignores.
			switch (msg.what) {				
				case MesService.MATER_GETLINES_FAIL:
					YHUtil.Alert(LineMaterialActivity.this, getResources().getString(R.string.cdmes_linemater_alter_lineerror));
					// Without a line list the filter cannot be built, so the screen closes after
					// the alert.
					finish();
					break;
				case MesService.MATER_GETLINE_SUCCESS:
					lines = (List<ProLine>) msg.obj;					
					showLines();
					break;
				case MesService.LINEMATER_SEARCH_SUCCESS:
					showLMs((List<LineMaterial>) msg.obj);
					break;
				case MesService.LINEMATER_SEARCH_FAIL:
					YHUtil.Alert(LineMaterialActivity.this, getResources().getString(R.string.cdmes_linemater_alert_getfail));
					break;
				case MesService.LINEMATER_DELETE_FAIL:
					YHUtil.Alert(LineMaterialActivity.this, getResources().getString(R.string.cdmes_linemater_alert_delfail));
					break;
				case MesService.LINEMATER_DELETE_SUCCESS:
					YHUtil.Alert(LineMaterialActivity.this, getResources().getString(R.string.cdmes_linemater_alert_delsuccess));
					// Reloads the grid with the filter that is still selected.
					query();
					break;
				default:
					break;
			}
	
		}
	};

	// 生成 生产线列表
	private void showLines() {
		// On a null or empty list the spinner is left unset, and selectLineId stays at its current
		// value.
		if (lines==null || lines.isEmpty()) {
			return;
		}
		// Slot 0 is the all option, so spinner position p maps to lines.get(p - 1). For example,
		// position 2 shows the second line.
		String[] showcodes = new String[lines.size() + 1];
		showcodes[0] = (getResources().getString(R.string.option_all));//"全部"
		for (int i = 0; i < lines.size(); i++) {
			showcodes[i + 1] = lines.get(i).getName() ;
		}
		ArrayAdapter<String> adapterLine = new ArrayAdapter<String>(this,R.layout.spinner_text,showcodes);
		adapterLine.setDropDownViewResource(R.layout.spinner_item);
		Spinner spLine = (Spinner) findViewById(R.id.pro_line);
		spLine.setAdapter(adapterLine);
		spLine.setSelection(0,true);
		// Resets the filter to match the forced selection of the all entry.
		selectLineId=0;
		spLine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// 获取当前选中的生产线ID，第0项为全部
				if (position > 0) {
					// Only updates the filter; the list reloads when the query button is pressed
					// or the screen resumes.
					selectLineId = lines.get(position-1).getId();
				}else{
					selectLineId=0;
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
	}

	
	
}
