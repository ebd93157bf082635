/*
 * Shows per-line records of type ProLineCfgMiss as fixed-size cards arranged in rows, with a
 * spinner to filter them by production line. onCreate binds a MesService to the current user and
 * mHandler, asks it for the line list and works out how many cards fit in one row. Every service
 * reply comes back to mHandler as a Message code, which either alerts, redraws the cards, or fills
 * the spinner and queries again. selectLineId is shared between the spinner listener and query(),
 * and decides which line is requested, with 0 sent for the first spinner entry.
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
import android.view.ViewGroup;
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

public class LineCfgMissActivity extends BackActivity {
	
	private MesService service;
	private User user;
	/**
	 * Number of cards per row, never below 1; set by setMaxNum before any card is drawn.
	 */
	private int maxNum; 
	/**
	 * Card height and width in pixels, read from dimension resources and used as each card's
	 * layout size.
	 */
	private int bpViewH; 
	private int bpViewW;
	/**
	 * Row currently being filled; null means the next card must start a new row.
	 */
	private LinearLayout pointsLine = null;
	/**
	 * Lines delivered by the service; spinner position p maps to element p - 1 because position 0
	 * is the extra "all" entry.
	 */
	private List<ProLine> lines;
	private int selectLineId = 0;
	
	/**
	 * Every reply hides the loading indicator first, whatever its code, so each request started
	 * with loading.show() ends with it hidden.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			loading.hide();
			switch(msg.what){
			case MesService.MATER_GETLINES_FAIL:
				// Without the line list the screen cannot offer a filter, so after the alert the
				// activity closes itself.
				YHUtil.Alert(LineCfgMissActivity.this, getResources().getString(R.string.cdmes_linemater_alter_lineerror));
				finish();
				break;
			case MesService.PROLINECFGMISS_QUERY_FAIL:
				YHUtil.Alert(LineCfgMissActivity.this, "\u83b7\u53d6\u7ebf\u8def\u6a21\u677f\u5931\u8d25\uff01");
				break;
			case MesService.PROLINECFGMISS_QUERY_SUCCESS:
				showLines((List<ProLineCfgMiss>)msg.obj);
				break;
			case MesService.PROLINECFGMISS_DELETE_SUCCESS:
				YHUtil.Alert(LineCfgMissActivity.this, "\u5220\u9664\u7ebf\u8def\u6a21\u677f\u6210\u529f\uff01");
				// Querying again rebuilds the card list, so the deleted card disappears.
				query();
				break;
			case MesService.PROLINECFGMISS_DELETE_FAIL:
				YHUtil.Alert(LineCfgMissActivity.this, "\u5220\u9664\u7ebf\u8def\u6a21\u677f\u5931\u8d25\uff01");
				break;
			case MesService.MATER_GETLINE_SUCCESS:
				lines = (List<ProLine>)msg.obj;
				// showLineSelect resets selectLineId to 0 before this query; if the list is empty
				// it returns early and the previous selection is kept.
				showLineSelect();
				query();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.line_cfgmiss);
		super.setActionBar("\u7ebf\u8def\u6a21\u677f");
		user = ((MyApplication)this.getApplication()).getUser_2();
		service = new MesService(user, mHandler);
		service.getProLines();
		// Must run before showLines, which sizes each card from bpViewW and bpViewH. onResume also
		// calls query(), so a first query is already running when the line list arrives and
		// triggers another.
		setMaxNum();
		
		bundleQuery();
		//增加线路模板
		findViewById(R.id.add).setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// No extras are put here, so the editor is opened without an "obj_id", unlike a
				// tap on a card.
				Intent intent = new Intent(LineCfgMissActivity.this,LineCfgMissModActivity.class);	
				startActivity(intent);
			}
		});
	}
	
	
	
	/**
	 * The query button only re-sends the request with whatever selectLineId the spinner last set;
	 * changing the spinner alone does not refresh.
	 */
	private void bundleQuery(){
		findViewById(R.id.query).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				query();
			}
		});
	}
	
	/**
	 * Returns the row to add a card to, appending a new horizontal LinearLayout to prolines_line
	 * when there is no row yet or the current one holds maxNum children. With maxNum 3 and 7 cards
	 * the rows get 3, 3 and 1 cards.
	 */
	private LinearLayout getMyLinearLayout()
	{
		LinearLayout point_line = (LinearLayout)findViewById(R.id.prolines_line);
		if(pointsLine == null || pointsLine.getChildCount() >= maxNum){
			pointsLine = new LinearLayout(this);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.setMargins(5, 5, 5, 5);
			point_line.addView(pointsLine,layout);
		}
		return pointsLine;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		query();
	}
	
	private void query(){
		loading.show();
		service.queryLineCfgMiss(selectLineId);
	}
	
	/**
	 * Clears every row and resets pointsLine, so the first card opens a fresh row instead of being
	 * added to a row that was just removed from the screen. An empty list leaves the area blank.
	 */
	private void showLines(List<ProLineCfgMiss> showLines){
		LinearLayout point_line = (LinearLayout)findViewById(R.id.prolines_line);
		point_line.removeAllViews();
		pointsLine = null;
		for(final ProLineCfgMiss one : showLines){
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(bpViewW,bpViewH);
			layout.setMargins(5, 5, 5, 5);
			getMyLinearLayout().addView(createOneDictionaryView(one),layout);
		}
	}
	
	/**
	 * Inflates one card, fills each text view from the matching *_NAME field of the record, and
	 * wires delete and open actions that capture this record.
	 */
	private View createOneDictionaryView(final ProLineCfgMiss one){
		View card = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.line_cfgmiss_one, null);
		card.setTag(one);
		((TextView)card.findViewById(R.id.area_name)).setText(one.getAreaName());
		((TextView)card.findViewById(R.id.line_name)).setText(one.getProLineName());
		((TextView)card.findViewById(R.id.FROM_ACDA_CFGMISSID)).setText(one.FROM_ACDA_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_ADCA_CFGMISSID)).setText(one.FROM_ADCA_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_BCDB_CFGMISSID)).setText(one.FROM_BCDB_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_BDCB_CFGMISSID)).setText(one.FROM_BDCB_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_AW_CFGMISSID)).setText(one.FROM_AW_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_BW_CFGMISSID)).setText(one.FROM_BW_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_AW_AUTO_CFGMISSID)).setText(one.FROM_AW_AUTO_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_BW_AUTO_CFGMISSID)).setText(one.FROM_BW_AUTO_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_AB_CFGMISSID)).setText(one.FROM_AB_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_BA_CFGMISSID)).setText(one.FROM_BA_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_AR_CFGMISSID)).setText(one.FROM_AR_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_BR_CFGMISSID)).setText(one.FROM_BR_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_RA_CFGMISSID)).setText(one.FROM_RA_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_RB_CFGMISSID)).setText(one.FROM_RB_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_RA_AUTO_CFGMISSID)).setText(one.FROM_RA_AUTO_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_RB_AUTO_CFGMISSID)).setText(one.FROM_RB_AUTO_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_RE_CFGMISSID)).setText(one.FROM_RE_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_AE_CFGMISSID)).setText(one.FROM_AE_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_BE_CFGMISSID)).setText(one.FROM_BE_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_ER_CFGMISSID)).setText(one.FROM_ER_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.TO_WCDA_CFGMISSID)).setText(one.TO_WCDA_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.TO_WCDB_CFGMISSID)).setText(one.TO_WCDB_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.TO_WDCA_CFGMISSID)).setText(one.TO_WDCA_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.TO_WDCB_CFGMISSID)).setText(one.TO_WDCB_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.TO_WCW_CFGMISSID)).setText(one.TO_WCW_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.TO_WDW_CFGMISSID)).setText(one.TO_WDW_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.TO_WCA_CFGMISSID)).setText(one.TO_WCA_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.TO_WCB_CFGMISSID)).setText(one.TO_WCB_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.TO_WDA_CFGMISSID)).setText(one.TO_WDA_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.TO_WDB_CFGMISSID)).setText(one.TO_WDB_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_ABW_CFGMISSID)).setText(one.FROM_ABW_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_BAW_CFGMISSID)).setText(one.FROM_BAW_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_ABW_AUTO_CFGMISSID)).setText(one.FROM_ABW_AUTO_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_BAW_AUTO_CFGMISSID)).setText(one.FROM_BAW_AUTO_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_FWA_CFGMISSID)).setText(one.FROM_FWA_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_FWB_CFGMISSID)).setText(one.FROM_FWB_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_IA_CFGMISSID)).setText(one.FROM_IA_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_IB_CFGMISSID)).setText(one.FROM_IB_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_AI_CFGMISSID)).setText(one.FROM_AI_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROM_BI_CFGMISSID)).setText(one.FROM_BI_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.TO_WCFW_CFGMISSID)).setText(one.TO_WCFW_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.TO_WDFW_CFGMISSID)).setText(one.TO_WDFW_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.TO_WCDFW_CFGMISSID)).setText(one.TO_WCDFW_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.TO_WDCFW_CFGMISSID)).setText(one.TO_WDCFW_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROMC_IAI_CFGMISSID)).setText(one.FROMC_IAI_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROMC_IBI_CFGMISSID)).setText(one.FROMC_IBI_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROMC_AT_CFGMISSID)).setText(one.FROMC_AT_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROMC_BT_CFGMISSID)).setText(one.FROMC_BT_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.TOC_CT_CFGMISSID)).setText(one.TOC_CT_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.TOC_DT_CFGMISSID)).setText(one.TOC_DT_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROMO_TAW_CFGMISSID)).setText(one.FROMO_TAW_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROMO_TBW_CFGMISSID)).setText(one.FROMO_TBW_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROMO_IA_CFGMISSID)).setText(one.FROMO_IA_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.FROMO_IB_CFGMISSID)).setText(one.FROMO_IB_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.TOO_TCFW_CFGMISSID)).setText(one.TOO_TCFW_CFGMISSID_NAME);
		((TextView)card.findViewById(R.id.TOO_TDFW_CFGMISSID)).setText(one.TOO_TDFW_CFGMISSID_NAME);
		// Delete goes through a confirmation dialog; only its ok() callback acts, and the other
		// callbacks do nothing.
		card.findViewById(R.id.del).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				new PublicAlert(LineCfgMissActivity.this,
						getResources().getString(R.string.alert_del), 
						getResources().getString(R.string.cancel), 
						getResources().getString(R.string.ok), 
						v, 
						new PublicAlertListener(){
					public void ok() {
						loading.show();
						// The whole record is sent; the outcome returns to mHandler as
						// PROLINECFGMISS_DELETE_SUCCESS or PROLINECFGMISS_DELETE_FAIL.
						service.delLineCfgMiss(one);
					}
					public void ok(String msg) {
					}
					public void showBefore() {
					}
					public void cancel() {
					}
					public void dismiss() {
					}
				});
			}
		});
		card.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The line id travels as "obj_id" inside a Bundle that is itself stored as the
				// extra named "Message".
				Bundle bundle =new Bundle();
				bundle.putInt("obj_id", one.getProLineId());
				Intent intent = new Intent(LineCfgMissActivity.this,LineCfgMissModActivity.class);
				intent.putExtra("Message",bundle);	
				startActivity(intent);
			}
		});
		return card;
	}
	
	/**
	 * Counts how many cards fit across the screen. The extra 10 pixels cover the 5-pixel margin
	 * set on each side of a card. With a 1080-pixel width and 250-pixel cards, 1080 / 260 = 4 per
	 * row; a card wider than the screen gives 0, which is raised to 1.
	 */
	private void setMaxNum()
	{
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int w = outMetrics.widthPixels;
		this.bpViewH = this.getResources().getDimensionPixelSize(R.dimen.cdmes_prolinecfgmiss_height);
		this.bpViewW = this.getResources().getDimensionPixelSize(R.dimen.cdmes_prolinecfgmiss_width);
		int t = w / (this.bpViewW + 10);
		maxNum = t;
		if(maxNum < 1 ){
			maxNum = 1;
		}
	}
	
	/**
	 * Builds the spinner labels with the "all" string at index 0 followed by each line name in
	 * list order; a null or empty list leaves the spinner untouched.
	 */
	private void showLineSelect(){
		if(lines == null || lines.isEmpty()){
			return;
		}
		String [] showcodes = new String[lines.size() + 1];
		showcodes[0] = getResources().getString(R.string.option_all);
		for(int i = 0; i < lines.size(); i++){
			showcodes[i + 1] = lines.get(i).getName();
		}
		ArrayAdapter<String> adapterLine = new ArrayAdapter<String>(this, R.layout.spinner_text, showcodes);
		adapterLine.setDropDownViewResource(R.layout.spinner_item);
		Spinner spLine = (Spinner) super.findViewById(R.id.pro_line);
		spLine.setAdapter(adapterLine);
		// The filter goes back to the first entry each time lines load, and selectLineId is set to
		// match.
		spLine.setSelection(0, true);
		this.selectLineId = 0;
		spLine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 sends 0; any other position shifts back by one, so position 2 selects
				// lines.get(1).getId().
				if (position > 0) {
					selectLineId = lines.get(position - 1).getId();
				}else{
					selectLineId = 0;
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
	}
	

}
