/*
 * Lists dictionary entries as tiles, filtered by a dictionary code chosen in a spinner. onCreate
 * measures how many tiles fit in a row, wires the query and add buttons, and asks MesService for
 * the codes. Entries for the current code are requested by onResume and by the query button. The
 * handler either fills the spinner or rebuilds the tile grid from the returned list, and it
 * re-queries after a delete. Tapping a tile or the add button opens DictModActivity, and coming
 * back here runs onResume's fresh query.
 */
package com.yh.infogo.app.mes;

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

public class DictActivity extends BackActivity {
	
	private User user;
	private MesService service;
	/**
	 * maxNum is the number of tiles per row; bpViewW and bpViewH are the tile size in pixels. All
	 * three are set in setMaxNum.
	 */
	private int maxNum,bpViewH,bpViewW;
	/**
	 * The row currently being filled; null means the next tile starts a new row.
	 */
	private LinearLayout pointsLine = null;
	private String selectDictCode;
	private List<DictionaryCode> codes;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		this.setContentView(R.layout.dictionary);
		super.setActionBar(getResources().getString(R.string.cdmes_dict_title));
		
		
		pointsLine = (LinearLayout) this.findViewById(R.id.dicts_line);
		// Must run before any tile is built, since getMyLinearLayout and showDicts read maxNum and
		// the tile size.
		this.setMaxNum();
		
		this.bundleQuery();
		this.user = ((MyApplication) getApplication()).getUser_2();
		service = new MesService(user,mHandler);
		
		this.findViewById(R.id.add).setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(DictActivity.this, DictModActivity.class);
			        startActivity(intent);
				}	
			});
		
		loading.show();
		service.getDictCodes();
	}
	
	
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case MesService.DICTCODE_QUERY_FAIL:
				YHUtil.Alert(DictActivity.this, getResources().getString(R.string.cdmes_dict_alter_queryfail));
				break;
			case MesService.DICTCODE_QUERY_SUCCESS:
				codes = (List<DictionaryCode>)msg.obj;
				showSpinner();
				break;
			case MesService.DICT_QUERY_SUCCESS:
				  showDicts((List<Dictionary>)msg.obj);
				break;
			case MesService.DICT_QUERY_FAIL:
				  YHUtil.Alert(DictActivity.this, getResources().getString(R.string.cdmes_dict_alter_queryfail));
					break;
			case MesService.DICT_DELETE_FAIL:
				  YHUtil.Alert(DictActivity.this, getResources().getString(R.string.cdmes_dict_alert_delfail));
					break;
			case MesService.DICT_DELETE_SUCCESS:
				  YHUtil.Alert(DictActivity.this, getResources().getString(R.string.cdmes_dict_alert_delsuccess));
				  // Reloads the list for the same code so the deleted tile disappears.
				  service.queryDicts(selectDictCode);
					break;
			default:
				break;
			}
			// Runs after every message, so the loading indicator is cleared whichever result code
			// arrives.
			loading.hide();
		}
	};
	
	/**
	 * Wraps tiles into rows by appending a new horizontal LinearLayout to the dicts_line container
	 * once the current row holds maxNum children. With maxNum 3, tiles one to three share a row
	 * and the fourth opens a second row.
	 */
	private LinearLayout getMyLinearLayout()
	{
        LinearLayout point_line =(LinearLayout)this.findViewById(R.id.dicts_line);
        if(pointsLine == null || pointsLine.getChildCount() >=maxNum )
        {
        	pointsLine = new LinearLayout(this);
        	LayoutParams   layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    		layout.setMargins(5, 5, 5, 5);
            point_line.addView(pointsLine,layout);
        }
        return pointsLine;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		loading.show();
		// Re-queries on every resume so that changes made in DictModActivity show up on return.
		service.queryDicts(selectDictCode);
	}
	
	private void bundleQuery()
	{
		this.findViewById(R.id.query).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loading.show();
				service.queryDicts(selectDictCode);
			}
		});
	}

	private void showSpinner(){
		if(codes == null || codes.isEmpty())
		{
			return;
		}
		
		String[] showcodes = new String[codes.size()];
		for (int i = 0; i < codes.size(); i++) {
			showcodes[i] = codes.get(i).getName();
		}
		ArrayAdapter<String> adapterDict = new ArrayAdapter<String>(this, R.layout.spinner_text, showcodes);
		adapterDict.setDropDownViewResource(R.layout.spinner_item);

		Spinner spDict = (Spinner) this.findViewById(R.id.dict_name);
		spDict.setAdapter(adapterDict);
		spDict.setSelection(0, true);
		// Set directly because the listener is attached only after setSelection, so it does not
		// report this first pick.
		selectDictCode  = codes.get(0).getCode();
		spDict.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Spinner positions follow the order of codes, so position indexes straight into
				// the list.
				selectDictCode = codes.get(position).getCode();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Matches codes ignoring case. Returns "" when no code matches or the codes have not arrived
	 * yet (the two queries run on separate sockets), so the tile shows an empty code name.
	 */
	private String getDictCodeName(String code)
	{
		if(codes == null) return "";
		for(DictionaryCode one:codes)
		{
			if(one.getCode().equalsIgnoreCase(code))
			{
				return one.getName();
			}
		}
		return "";
	}
	
	private void showDicts(List<Dictionary> dicts)
	{
		LinearLayout   point_line =(LinearLayout)this.findViewById(R.id.dicts_line);
		// Removing all rows and nulling pointsLine makes the first tile open a fresh row instead
		// of being added to a row that was just removed.
		point_line.removeAllViews();
		pointsLine = null;
		for(final Dictionary one : dicts){
			// The tile reads getCodeName, so the name is filled in before the view is built.
			one.setCodeName( getDictCodeName(one.getCode()));
	    	LayoutParams layout = new LayoutParams(bpViewW, bpViewH);
			layout.setMargins(5, 5, 5, 5);
			getMyLinearLayout().addView( createOneDictionaryView(one),layout);
		}
	}
	
	private View createOneDictionaryView(final Dictionary one){
		LayoutInflater lif = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View  buss_point = lif.inflate(R.layout.dictionary_one, null);
		buss_point.setTag(one);
		
		((TextView)buss_point.findViewById(R.id.dictcode_name)).setText(one.getCodeName());
		
		((TextView)buss_point.findViewById(R.id.dict_name)).setText(one.getName());
		((TextView)buss_point.findViewById(R.id.dict_remarks)).setText(one.getRemarks());
		((TextView)buss_point.findViewById(R.id.dict_seq)).setText(one.getSeq()+"");
		
		if(one.isUsed())
		{
			((TextView)buss_point.findViewById(R.id.dict_use)).setText(getResources().getString(R.string.cdmes_dict_isuse_y));
		}else{
			((TextView)buss_point.findViewById(R.id.dict_use)).setText(getResources().getString(R.string.cdmes_dict_isuse_n));
		}
		
		
		buss_point.findViewById(R.id.del).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Deletion starts only from the no-argument ok() confirm callback; the other
				// PublicAlert callbacks do nothing here.
				new PublicAlert(DictActivity.this,
						getResources().getString(R.string.alert_del),
						getResources().getString(R.string.cancel),
						getResources().getString(R.string.ok),
						v, new PublicAlertListener(){
							@Override
							public void showBefore() {
							}
							@Override
							public void ok(String select) {
							}
							@Override
							public void ok() {
								loading.show();
								service.deleteDict(one);
							}
							@Override
							public void dismiss() {
								
							}
							@Override
							public void cancel() {
							}});
			}
		});
		
		buss_point.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Bundle bundle=new Bundle();
				// DictModActivity reads "dict_id" from the "Message" bundle and switches to edit
				// mode for ids above 0. The add button sends no bundle, which gives add mode.
				bundle.putInt("dict_id", one.getId());
				Intent intent =new Intent(DictActivity.this, DictModActivity.class);
				intent.putExtra("Message", bundle);
		        startActivity(intent);
			}
		});
		
		return buss_point;
	}
	
	private void setMaxNum()
	{
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int w = outMetrics.widthPixels;

		
		bpViewH = getResources().getDimensionPixelSize(
				R.dimen.cdmes_dict_height);
		bpViewW = getResources().getDimensionPixelSize(
				R.dimen.cdmes_dict_width);
		
		// Each tile takes its width plus a 5 px margin on both sides. A width of 1080 and a tile
		// width of 200 give 1080 / 210 = 5 tiles per row.
		int t =w/(bpViewW+10);
		
		this.maxNum = t;
		// Clamped to 1 so that a tile wider than the screen still gets a row of its own.
		if(this.maxNum<1){
			this.maxNum =1;
		}
	}
}
