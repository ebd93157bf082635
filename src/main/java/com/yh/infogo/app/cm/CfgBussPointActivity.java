/*
 * Lists configured business points as cards laid out in rows that fit the screen width, and
 * filters them with an area spinner, a point-type spinner and a keyword box. onCreate sizes the
 * rows and wires the buttons. onResume, the query button and a successful delete each run query,
 * which clears the cards and asks CfgBussPService for data. The service replies through mHandler:
 * on success the area list is replaced, point types are gathered into pts, the spinners are bound
 * once and showPoints rebuilds the rows. Tapping a card or the add button opens
 * CfgBussPointAddModActivity, and the reload in onResume shows its changes on return.
 */
package com.yh.infogo.app.cm;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.POINT_TYPE;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.Area;
import com.yh.infogo.app.model.BussPoint;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;

import java.util.ArrayList;
import java.util.List;

public class CfgBussPointActivity extends BackActivity {
	private CfgBussPService service;
	private List<POINT_TYPE> pts;
	private List<Area> areas;
	/**
	 * Cards per row, computed once in setMaxNum from the screen width and never below 1.
	 */
	private int maxNum;
	private int bpViewW;
	private int bpViewH;
	/**
	 * Set after the first successful query so the spinners are built only once and keep the user's
	 * choice across reloads.
	 */
	private boolean spinnerBundled;
	/**
	 * Both ids are -1 while the first spinner entry is chosen, and both are passed with the
	 * keyword to queryBussPoint.
	 */
	private int selectAreaId=-1;
	private int selectPtId=-1;
	/**
	 * Row currently being filled by getMyLinearLayout; null forces a new row for the next card.
	 */
	private LinearLayout pointsLine=null; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.buss_point_cfg);
		String titleName = "点位配置";
		// The action bar keeps the fixed title when the user has no BUSS_POINT function code.
		if(((MyApplication)this.getApplication()).getUser_2().findSysFunCodeByCode("BUSS_POINT")!=null){
			titleName = ((MyApplication)this.getApplication()).getUser_2().findSysFunCodeByCode("BUSS_POINT").getName();
		}
		super.setActionBar(titleName);
		LinearLayout point_line = (LinearLayout)findViewById(R.id.points_line);
		point_line.removeAllViews();
		spinnerBundled=false;
		// Must run before any card is added, since getMyLinearLayout compares the row size against
		// maxNum.
		setMaxNum();
		pts = new ArrayList<POINT_TYPE>();
		// The service is handed mHandler, which receives the query and delete results handled
		// below.
		service=new CfgBussPService(((MyApplication)this.getApplication()).getUser_2(), this.mHandler);
		bundleQuery();
		bundleAdd();
	}
	@Override
	protected void onResume() {
		// Querying here also refreshes the list after returning from the add/modify screen.
		query();
		super.onResume();
	}
	private void bundleQuery(){
		findViewById(R.id.query).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				query();
			}
		});
	}
	private void bundleAdd(){
		findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CfgBussPointActivity.this.addOrModify(-1);
			}
		});
	}
	/**
	 * bpId -1 opens the editor in add mode; a positive id opens it to modify that point.
	 */
	private void addOrModify(int bpId){
		Bundle bundle = new Bundle();		
		bundle.putInt("buss_point_id", bpId);
		Intent intent = new Intent(this,CfgBussPointAddModActivity.class);
		intent.putExtra("Message", bundle);
		this.startActivity(intent);
	}
	/**
	 * The loading indicator is hidden by mHandler when the result or the error arrives.
	 */
	private void query(){
		this.loading.show();
		
		// Both the current row and the container are emptied so the reply builds its rows from
		// scratch.
		if(pointsLine!=null){
			pointsLine.removeAllViews();
			pointsLine=null;
		}
		LinearLayout point_line = (LinearLayout)findViewById(R.id.points_line);
		point_line.removeAllViews();
		this.service.queryBussPoint(selectAreaId, selectPtId, ((EditText)findViewById(R.id.keywork)).getText().toString());
	}
	private void bundleSpinnerTxt(){
		if(!this.spinnerBundled){
			ArrayAdapter<String> adapterArea= new ArrayAdapter<String>(this, R.layout.spinner_text, this.service.getAreaNames(areas));
			adapterArea.setDropDownViewResource(R.layout.spinner_item);
			Spinner spArea = (Spinner) this.findViewById(R.id.map_area);
			spArea.setAdapter(adapterArea);
			spArea.setSelection(0, true);
			spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 maps to -1, so later positions are shifted by one into areas:
					// position 3 reads areas.get(2).
					if(position==0) selectAreaId=-1;
					else selectAreaId=areas.get(position-1).getId();
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			
			ArrayAdapter<String> adapterPt= new ArrayAdapter<String>(this, R.layout.spinner_text, this.service.getPointTypeNames(pts));
			adapterPt.setDropDownViewResource(R.layout.spinner_item);
			Spinner spPt = (Spinner) this.findViewById(R.id.point_type);
			spPt.setAdapter(adapterPt);
			spPt.setSelection(0, true);
			spPt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Same offset as the area spinner: position 0 means -1, position n reads
					// pts.get(n-1).
					if(position==0) selectPtId=-1;
					else selectPtId=pts.get(position-1).getType();
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			this.spinnerBundled=true;
		}
	}
	private void setMaxNum() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int w = outMetrics.widthPixels;
		bpViewH= this.getResources().getDimensionPixelSize(R.dimen.buss_point_height);
		bpViewW=this.getResources().getDimensionPixelSize(R.dimen.buss_point_width);
		// Each card takes its width plus a 5px margin on both sides; a 1080px screen with 250px
		// cards gives 1080/260 = 4 cards per row, and a card wider than the screen still gets 1.
		int t=w/(bpViewW+10);// 5px margin on each side
		maxNum=t;
		if(maxNum<1) maxNum=1;
	}
	private LinearLayout getMyLinearLayout(){
		LinearLayout point_line = (LinearLayout)findViewById(R.id.points_line);
		// A new row starts when none exists or the current one already holds maxNum cards; with
		// maxNum 4 the fifth card opens a second row.
		if(pointsLine==null||pointsLine.getChildCount()>=maxNum){
			pointsLine=new LinearLayout(this);
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			layout.setMargins(5, 5, 5, 5);			
			point_line.addView(pointsLine,layout);		
		}
		return pointsLine;
	}
	/**
	 * Cards are added area by area in list order, each at the fixed card size with 5px margins.
	 */
	private void showPoints(){
		for(Area a:this.areas){
			for(final BussPoint p:a.getBps()){
			    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(bpViewW,bpViewH);
			    layout.setMargins(5, 5, 5, 5);
			    getMyLinearLayout().addView(createOnePointView(p),layout);
			}
		}
		
	}
	private View createOnePointView(final BussPoint bp){
		View buss_point=null;
		Area area = service.findAreaById(this.areas, bp.getAreaId());
		// The card is built only when the point's area is found in the loaded list; otherwise null
		// is returned.
		if(area!=null){
			buss_point = ((LayoutInflater)this.getSystemService("layout_inflater")).inflate(R.layout.buss_point,null);
			buss_point.setTag(bp);
			((TextView)buss_point.findViewById(R.id.point_area)).setText(area.getName());
			((TextView)buss_point.findViewById(R.id.point_type)).setText(bp.getType().getName());
			((TextView)buss_point.findViewById(R.id.point_code)).setText(bp.getCode());
			((TextView)buss_point.findViewById(R.id.point_name)).setText(bp.getName());
			((TextView)buss_point.findViewById(R.id.point_mapname)).setText(bp.getNameMap());	
			((TextView)buss_point.findViewById(R.id.nomiss_waittime)).setText(""+bp.getNoMissWaitTime());
			((TextView)buss_point.findViewById(R.id.point_desc)).setText(bp.getDesc());
			
			// Delete asks for confirmation first; only ok shows loading and sends the delete,
			// whose outcome arrives in mHandler.
			buss_point.findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new PublicAlert(CfgBussPointActivity.this,CfgBussPointActivity.this.getResources().getString(R.string.alert_del), CfgBussPointActivity.this.getResources().getString(R.string.cancel),
							CfgBussPointActivity.this.getResources().getString(R.string.ok),v,new PublicAlertListener() {
						@Override
						public void showBefore() {
							
						}
						@Override
						public void ok() {
							CfgBussPointActivity.this.loading.show();
							CfgBussPointActivity.this.service.deleteBussPoint(bp.getId());
						}
						@Override
						public void cancel() {}
						@Override
						public void dismiss() {}
						@Override
						public void ok(String input) {}
					});
				}
			});
			// Tapping the card body opens the editor for this point's id.
			buss_point.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CfgBussPointActivity.this.addOrModify(bp.getId());
				}
			});
		}
		return buss_point;
	}
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CfgBussPService.MSG_GETBP_ERROR:// query failed
				loading.hide();
				alert("获取信息失败！");
				break;
			case CfgBussPService.MSG_GETBP_SUCCESS:// query succeeded, obj holds the areas with their points
				loading.hide();
				// The previous list is cleared and dropped before the list from msg.obj replaces
				// it.
				if(CfgBussPointActivity.this.areas!=null){
					CfgBussPointActivity.this.areas.clear();
					CfgBussPointActivity.this.areas=null;
				}
				CfgBussPointActivity.this.areas = (List<Area>)msg.obj;
				// Every point's type is passed to addPOINT_TYPE together with pts, which feeds the
				// type spinner.
				for(Area a:CfgBussPointActivity.this.areas){
					for(BussPoint p:a.getBps()){
						CfgBussPointActivity.this.service.addPOINT_TYPE(CfgBussPointActivity.this.pts, p.getType());
					}
				}
				// The current row is reset so showPoints starts a fresh row instead of filling the
				// old one.
				if(CfgBussPointActivity.this.pointsLine!=null){
					CfgBussPointActivity.this.pointsLine.removeAllViews();
					CfgBussPointActivity.this.pointsLine=null;
				}
				// Spinners are bound before the cards are drawn; on later replies bundleSpinnerTxt
				// does nothing.
				CfgBussPointActivity.this.bundleSpinnerTxt();
				CfgBussPointActivity.this.showPoints();
				break;
			case CfgBussPService.MSG_DELBP_FAIL://删除信息失败
				loading.hide();
				alert("删除点位失败！");
				break;
			case CfgBussPService.MSG_DELBP_SUCCESS:// delete succeeded
				// Reloads the list so the deleted card disappears.
				CfgBussPointActivity.this.query();
				loading.hide();
				alert("删除点位成功！");
				break;
			default:
				break;
			}
		
		}
	};
}
