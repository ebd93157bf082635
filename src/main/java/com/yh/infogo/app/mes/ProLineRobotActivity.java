/*
 * Shows production-line robot records as cards laid out in rows, and lets the user filter by line,
 * open a record, add one or delete one. onCreate builds a MesService bound to mHandler and asks it
 * for the lines. Each service reply comes back as a Message to mHandler, which fills the line
 * spinner and then runs query; the query result is drawn by showLines. onResume also calls query,
 * so the list reloads whenever the screen returns. selectLineId is the state shared by the spinner
 * and query, with 0 meaning all lines.
 */
package com.yh.infogo.app.mes;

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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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

/**
 * 产线绑定机器人
 */
public class ProLineRobotActivity extends BackActivity {

	private User user;
	/**
	 * Results of this service arrive later as messages to mHandler; it is created in onCreate, so
	 * query must not run before that.
	 */
	private MesService service;
	/**
	 * Lines from the last successful line reply; spinner position p above 0 maps to lines.get(p -
	 * 1).
	 */
	private List<ProLine> lines;
	/**
	 * Cards per row, computed in setMaxNum and never below 1.
	 */
	private int maxNum;
	/**
	 * Card height and width in pixels, read from dimension resources; every card gets exactly this
	 * size.
	 */
	private int bpViewH;
	private int bpViewW;
	/**
	 * Row currently being filled by getMyLinearLayout; showLines sets it to null so the first card
	 * starts a fresh row.
	 */
	private LinearLayout pointsLine = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.line_robot);
		super.setActionBar("线路机器人");
		user = ((MyApplication) getApplication()).getUser_2();
		// mHandler is a field initialiser, so it already exists when it is passed here.
		service = new MesService(user, mHandler);
		// The line list arrives later as MATER_GETLINE_SUCCESS; a failure closes this screen.
		service.getProLines();
		setMaxNum();
		bundleQuery();
		
		findViewById(R.id.add).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the edit screen with no Message extra is the add case; the card click
				// instead passes obj_id.
				Intent intent = new Intent(ProLineRobotActivity.this,ProLineRobotModActivity.class); 
				startActivity(intent);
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
	 * Returns the row for the next card. It appends a new full-width row with 5px margins to
	 * prolines_line when there is no row yet or the current one already holds maxNum cards; e.g.
	 * with maxNum 4 the fifth card opens a second row.
	 */
	private LinearLayout getMyLinearLayout(){
		LinearLayout point_line = (LinearLayout) findViewById(R.id.prolines_line);
		if(pointsLine == null 
				|| pointsLine.getChildCount()>=maxNum ){
			pointsLine = new LinearLayout(this);
			LayoutParams layout = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layout.setMargins(5, 5, 5, 5);
			point_line.addView(pointsLine,layout);
		}
		return pointsLine;
	}
	
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, so changes made in ProLineRobotModActivity
		// appear; on first start this runs before the lines arrive, with selectLineId still 0.
		query();
	}

	private void query() {
		// mHandler hides this at the top of every message it handles, whatever the outcome.
		loading.show();
		// 0 asks for all lines; otherwise this is the id of the line picked in the spinner.
		service.queryProLineRobot(selectLineId);
	}
	
	private void showLines(List<ProLineRobot> showLines) {
		LinearLayout point_line = (LinearLayout) findViewById(R.id.prolines_line);
		// Old rows are cleared so a reload replaces the cards instead of appending; an empty list
		// leaves the area blank.
		point_line.removeAllViews();
		pointsLine = null;
		for (ProLineRobot one : showLines) {
			// Fixed card size plus 5px on every side, matching the 10px that setMaxNum adds to
			// each card's width.
			LayoutParams layout = new LayoutParams(bpViewW, bpViewH);
			layout.setMargins(5, 5, 5, 5);
			
			getMyLinearLayout().addView(createOneDictionaryView(one), layout);
		}
	}
	
	private View createOneDictionaryView(final ProLineRobot one) {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; its size comes from the LayoutParams that showLines passes to
		// addView.
		View card = mInflater.inflate(R.layout.line_robot_one, null);
		card.setTag(one);
		((TextView) card.findViewById(R.id.area_name)).setText(one.getAreaName());
		((TextView) card.findViewById(R.id.line_name)).setText(one.getProLineName());
		((TextView) card.findViewById(R.id.robot)).setText(one.getRobotName());
		((TextView) card.findViewById(R.id.seq)).setText(""+one.getSeq());
		
		((TextView) card.findViewById(R.id.from_a)).setText(one.getFromABussPointName());
		((TextView) card.findViewById(R.id.from_b)).setText(one.getFromBBussPointName());
		((TextView) card.findViewById(R.id.to_c)).setText(one.getToCBussPointName());
		((TextView) card.findViewById(R.id.to_d)).setText(one.getToDBussPointName());
		((TextView) card.findViewById(R.id.to_w)).setText(one.getToWBussPointName());
		((TextView) card.findViewById(R.id.from_w)).setText(one.getFromWBussPointName());
		
		((TextView) card.findViewById(R.id.FROM_AR_CFGMISSID)).setText(one.FROM_AR_CFGMISSID_NAME);
		((TextView) card.findViewById(R.id.FROM_BR_CFGMISSID)).setText(one.FROM_BR_CFGMISSID_NAME);
		((TextView) card.findViewById(R.id.FROM_RA_CFGMISSID)).setText(one.FROM_RA_CFGMISSID_NAME);
		((TextView) card.findViewById(R.id.FROM_RB_CFGMISSID)).setText(one.FROM_RB_CFGMISSID_NAME);
		((TextView) card.findViewById(R.id.FROM_RA_AUTO_CFGMISSID)).setText(one.FROM_RA_AUTO_CFGMISSID_NAME);
		((TextView) card.findViewById(R.id.FROM_RB_AUTO_CFGMISSID)).setText(one.FROM_RB_AUTO_CFGMISSID_NAME);
		((TextView) card.findViewById(R.id.FROM_RE_CFGMISSID)).setText(one.FROM_RE_CFGMISSID_NAME);
		((TextView) card.findViewById(R.id.FROM_ER_CFGMISSID)).setText(one.FROM_ER_CFGMISSID_NAME);
		((TextView) card.findViewById(R.id.FROM_RI_CFGMISSID)).setText(one.FROM_RI_CFGMISSID_NAME);
		((TextView) card.findViewById(R.id.FROM_RAI_CFGMISSID)).setText(one.FROM_RAI_CFGMISSID_NAME);
		((TextView) card.findViewById(R.id.FROM_RBI_CFGMISSID)).setText(one.FROM_RBI_CFGMISSID_NAME);
		((TextView) card.findViewById(R.id.FROM_IR_CFGMISSID)).setText(one.FROM_IR_CFGMISSID_NAME);
		((TextView) card.findViewById(R.id.FROM_RAB_CFGMISSID)).setText(one.FROM_RAB_CFGMISSID_NAME);
		((TextView) card.findViewById(R.id.FROM_RBA_CFGMISSID)).setText(one.FROM_RBA_CFGMISSID_NAME);
		((TextView) card.findViewById(R.id.FROM_FWR_CFGMISSID)).setText(one.FROM_FWR_CFGMISSID_NAME);
		((TextView) card.findViewById(R.id.FROMC_RAI_CFGMISSID)).setText(one.FROMC_RAI_CFGMISSID_NAME);
		((TextView) card.findViewById(R.id.FROMC_RBI_CFGMISSID)).setText(one.FROMC_RBI_CFGMISSID_NAME);
		((TextView) card.findViewById(R.id.FROMC_RAT_CFGMISSID)).setText(one.FROMC_RAT_CFGMISSID_NAME);
		((TextView) card.findViewById(R.id.FROMC_RBT_CFGMISSID)).setText(one.FROMC_RBT_CFGMISSID_NAME);
		((TextView) card.findViewById(R.id.FROMC_RT_CFGMISSID)).setText(one.FROMC_RT_CFGMISSID_NAME);
		((TextView) card.findViewById(R.id.FROMC_RW_CFGMISSID)).setText(one.FROMC_RW_CFGMISSID_NAME);
		((TextView) card.findViewById(R.id.FROMO_TAR_CFGMISSID)).setText(one.FROMO_TAR_CFGMISSID_NAME);
		((TextView) card.findViewById(R.id.FROMO_TBR_CFGMISSID)).setText(one.FROMO_TBR_CFGMISSID_NAME);
		
		
		// Status label chosen from isUse: 启用 when true, 不启用 otherwise.
		String t;
		if(one.isUse()) {
			t = "启用";
		} else {
			t = "不启用";
		}
		((TextView) card.findViewById(R.id.is_use)).setText(t);
		
		// Delete asks for confirmation first; only the ok callback acts, and the other callbacks
		// do nothing.
		card.findViewById(R.id.del).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new PublicAlert(ProLineRobotActivity.this, getResources()
						.getString(R.string.alert_del), getResources()
						.getString(R.string.cancel), getResources().getString(
						R.string.ok), v, new PublicAlertListener() {
					@Override
					public void showBefore() {
					}

					@Override
					public void cancel() {

					}

					@Override
					public void ok() {
						loading.show();
						// one is the record captured for this card; the outcome returns to
						// mHandler, and success triggers query to redraw.
						service.delProLineRobot(one);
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
		
		// Tapping a card opens the edit screen for its record, with the id stored as obj_id in a
		// Bundle under the Message extra.
		card.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("obj_id", one.getId());
				Intent intent = new Intent(ProLineRobotActivity.this,ProLineRobotModActivity.class); 
				intent.putExtra("Message", bundle);
				startActivity(intent);
			}
		});
		
		return card;
	}
	
	private void setMaxNum() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);// 获取宽与高
		int w = outMetrics.widthPixels;

		bpViewH = getResources().getDimensionPixelSize(
				R.dimen.cdmes_prolinerobot_height);
		bpViewW = getResources().getDimensionPixelSize(
				R.dimen.cdmes_prolinerobot_width);
		
		// The 10 covers each card's 5px left and right margins; e.g. a 1080px screen with 200px
		// cards gives 1080 / 210 = 5 per row.
		int t = w / (bpViewW + 10);
		maxNum = t;
		// Clamp so that a screen narrower than one card still shows one card per row.
		if (maxNum < 1) {
			maxNum = 1;
		}
	}

	
	/**
	 * Filter sent by query; 0 stands for the all option at spinner position 0.
	 */
	private int selectLineId = 0;
	private void showLineSelect() {
		// With no lines, the spinner is left untouched and the filter keeps its current value.
		if (lines == null || lines.isEmpty()) {
			return;
		}
		// One extra slot in front holds the all option, so the array is lines.size() + 1 long.
		String[] showcodes = new String[lines.size() + 1];
		showcodes[0] = getResources().getString(R.string.option_all);
		for (int i = 0; i < lines.size(); i++) {
			showcodes[i+1] = lines.get(i).getName();
		}
		ArrayAdapter<String> adapterLine = new ArrayAdapter<String>(this,
				R.layout.spinner_text, showcodes);
		adapterLine.setDropDownViewResource(R.layout.spinner_item);
		Spinner spLine = (Spinner) findViewById(R.id.pro_line);
		spLine.setAdapter(adapterLine);
		// 默认选中全部
		spLine.setSelection(0,true);
		// Reset together with the selection so the filter matches what the spinner shows.
		selectLineId = 0;
		// 添加事件Spinner事件监听 
		spLine.setOnItemSelectedListener(new OnItemSelectedListener() { 
            @Override 
            public void onItemSelected(AdapterView<?> paret, View v, int position, long id) { 
            	// Position 0 is the all entry; position 2 selects the id of lines.get(1). Choosing
            	// only changes the filter; results refresh on the query button or the next
            	// onResume.
            	if(position>0) {
            		selectLineId = lines.get(position - 1).getId();
            	} else {
            		selectLineId = 0;
            	}
            } 
            @Override 
            public void onNothingSelected(AdapterView<?> paret) { 
            } 
		});
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every reply ends a wait, so the loading indicator is hidden before the message type
			// is checked.
			loading.hide();
			switch (msg.what) {
			case MesService.MATER_GETLINE_SUCCESS:
				// msg.obj is cast unchecked; for this code the service must send a List<ProLine>.
				lines = (List<ProLine>)msg.obj;
				showLineSelect();
				// Runs after the spinner is rebuilt, so the list matches the filter that was reset
				// to all.
				query();
				break;
				
			case MesService.MATER_GETLINES_FAIL:
				YHUtil.Alert(ProLineRobotActivity.this,
						getResources().getString(R.string.cdmes_linemater_alter_lineerror));
				// The screen closes after the alert when the lines cannot be loaded.
				finish();
				break;
			case MesService.PROLINEROBOT_DELETE_SUCCESS:
				YHUtil.Alert(ProLineRobotActivity.this,
						getResources().getString(R.string.cdmes_linesetting_alert_delsuccess));
				// Redraws so the deleted card disappears.
				query();
				break;
			case MesService.PROLINEROBOT_DELETE_FAIL:
				YHUtil.Alert(ProLineRobotActivity.this,
						getResources().getString(R.string.cdmes_linesetting_alert_delfail));
				break;
			case MesService.PROLINEROBOT_QUERY_SUCCESS:
				// Draws the returned records, replacing all current cards.
				showLines((List<ProLineRobot>)msg.obj);
				break;
			case MesService.PROLINEROBOT_QUERY_FAIL:
				YHUtil.Alert(ProLineRobotActivity.this,
						getResources().getString(R.string.cdmes_linesetting_alert_getfail));
				break;
			}
		};
	};
}
