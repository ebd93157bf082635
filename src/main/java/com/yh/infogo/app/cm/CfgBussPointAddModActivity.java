/*
 * Edits one business point, in add mode unless the id passed in the Message bundle is positive.
 * Loading is chained through CfgBussPService and mHandler: in modify mode the point is fetched
 * first and its success triggers getAreas, while add mode fetches the areas directly. Once the
 * areas arrive, bundleSpinnerTxt fills the spinners, preselects the point's area and type, fills
 * the fields and wires the save button, which sends an update or an add. A successful save
 * finishes the activity, and so does a failed load, while a failed save keeps the form open.
 */
package com.yh.infogo.app.cm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.POINT_TYPE;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.Area;
import com.yh.infogo.app.model.BussPoint;

import java.util.ArrayList;
import java.util.List;

public class CfgBussPointAddModActivity extends BackActivity {
	private CfgBussPService service;
	/**
	 * Null in add mode until the save button creates one; in modify mode it holds the point
	 * returned by the service.
	 */
	private BussPoint bp=null;
	private List<POINT_TYPE> pts;
	private List<Area> areas;
	/**
	 * Current spinner choices read by the save button; bundleSpinnerTxt sets them so they have a
	 * value even if the user never touches the spinners.
	 */
	private Area selectArea ;
	private POINT_TYPE selectPointType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.buss_point_modify);
		Bundle bundle = getIntent().getBundleExtra("Message");
		int bussPointId = bundle.getInt("buss_point_id", -1);
		String titleName = this.getResources().getString(R.string.robotpoint_title_add);
		if(bussPointId>0) titleName = this.getResources().getString(R.string.robotpoint_title_modi);
		super.setActionBar(titleName);
		
		// Fixed list of six types; unlike the list screen, spinner positions index this list
		// directly with no offset.
		pts = new ArrayList<POINT_TYPE>();
		pts.add(POINT_TYPE.OPERATION);
		pts.add(POINT_TYPE.RECHARGE);
		pts.add(POINT_TYPE.REST);
		pts.add(POINT_TYPE.ROUTE);
		pts.add(POINT_TYPE.LIFT);
		pts.add(POINT_TYPE.LIFT_AHEAD);

		service=new CfgBussPService(((MyApplication)this.getApplication()).getUser_2(), this.mHandler);
		// Stays visible until the areas load or a load fails.
		loading.show();
		if(bussPointId>0){
			((TextView)findViewById(R.id.add_mdify)).setText("修  改");
			service.getBussPointById(bussPointId);
		}else{
			service.getAreas();
		}
	}
	private void bundleSpinnerTxt(){
		
		ArrayAdapter<String> adapterArea= new ArrayAdapter<String>(this, R.layout.spinner_text, this.service.getMyAreaNames(areas));
		adapterArea.setDropDownViewResource(R.layout.spinner_item);
		Spinner spArea = (Spinner) this.findViewById(R.id.map_area);
		spArea.setAdapter(adapterArea);
		// Defaults to the first area; in modify mode the index of the area whose id matches the
		// point's is used, so areaId 7 found at index 2 selects position 2.
		int pos=0;
		if(bp!=null){
			for(int i=0;i<areas.size();i++){
				if(bp.getAreaId()==areas.get(i).getId()){
					pos=i;break;
				}
			}
		}
		// Needs at least one area, since index 0 is read even when nothing matches.
		selectArea=areas.get(pos);
		spArea.setSelection(pos, true);
		spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectArea=areas.get(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		ArrayAdapter<String> adapterPt= new ArrayAdapter<String>(this, R.layout.spinner_text, this.service.getMyPointTypeNames(pts));
		adapterPt.setDropDownViewResource(R.layout.spinner_item);
		Spinner spPt = (Spinner) this.findViewById(R.id.point_type);
		spPt.setAdapter(adapterPt);
		pos=0;
		// Types are matched by their numeric type code, falling back to the first entry when none
		// matches.
		if(bp!=null){
			for(int i=0;i<pts.size();i++){
				if(bp.getType().getType()==pts.get(i).getType()){
					pos=i;break;
				}
			}
		}
		selectPointType = pts.get(pos);
		spPt.setSelection(pos, true);
		spPt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectPointType = pts.get(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		// Text fields are filled only in modify mode; add mode leaves them blank.
		if(bp!=null){
			((EditText)findViewById(R.id.point_code)).setText(bp.getCode());
			((EditText)findViewById(R.id.point_name)).setText(bp.getName());
			((EditText)findViewById(R.id.point_mapname)).setText(bp.getNameMap());	
			((EditText)findViewById(R.id.nomiss_waittime)).setText(""+bp.getNoMissWaitTime());
			((EditText)findViewById(R.id.point_desc)).setText(bp.getDesc());			
			
		}
		// The save button is wired only after selectArea and selectPointType are set, since it
		// reads them.
		this.bundleButtonEvent();
	}
	private void bundleButtonEvent(){
		findViewById(R.id.add_mdify).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In modify mode the loaded point is edited in place and keeps its id.
				if(bp==null) bp=new BussPoint();
				bp.setCode(((EditText)findViewById(R.id.point_code)).getText().toString());
				bp.setName(((EditText)findViewById(R.id.point_name)).getText().toString());
				bp.setNameMap(((EditText)findViewById(R.id.point_mapname)).getText().toString());	
				// Wait time must be an integer; empty or non-numeric text is rejected and
				// nothing is saved.
				try {
					bp.setNoMissWaitTime(Integer.parseInt(((EditText)findViewById(R.id.nomiss_waittime)).getText().toString()));
				} catch (NumberFormatException e) {
					alert("等待时间必须为整数");
					return;
				}
				bp.setDesc(((EditText)findViewById(R.id.point_desc)).getText().toString());				
				bp.setType(selectPointType);
				bp.setAreaId(selectArea.getId());
				
				// A positive id means the point already exists, so it is updated; otherwise it is
				// added.
				if(bp.getId()>0)
					   service.updateBussPoint(bp);
				else
					   service.addBussPoint(bp);
			}
		});

	}
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CfgBussPService.MSG_GETBP_ONE_FAIL:// loading the point failed
				alert("获取点位信息失败");
				loading.hide();
				CfgBussPointAddModActivity.this.finish();
			break;
			case CfgBussPService.MSG_GETBP_ONE_SUCCESS:// point loaded, now load the areas
				// The areas are requested only after the point arrives, so bundleSpinnerTxt can
				// preselect the point's area and type.
				bp=(BussPoint)msg.obj;
				service.getAreas();
			break;
			case CfgBussPService.MSG_GETAREAS_FAIL:// loading the areas failed
				alert("获取区域失败");
				loading.hide();
				CfgBussPointAddModActivity.this.finish();
			break;
			case CfgBussPService.MSG_GETAREAS_SUCCESS://这里返回的都是区域
				{
					// Both the add and the modify paths end here, hiding the loading indicator
					// shown in onCreate.
					loading.hide();
					areas = (List<Area>)msg.obj;
					bundleSpinnerTxt();
				}
			break;
			// A failed update or add leaves the form open with the entered values for another try.
			case CfgBussPService.MSG_UPDATEBP_FAIL:// update failed
				loading.hide();
				alert("更新点位信息失败");
				break;
			case CfgBussPService.MSG_UPDATEBP_SUCCESS:// update succeeded
				loading.hide();
				alert("更新点位信息成功");
				// Finishing returns to the list screen, whose onResume queries again.
				CfgBussPointAddModActivity.this.finish();
				break;
			case CfgBussPService.MSG_ADDBP_FAIL:// add failed
				loading.hide();
				alert("增加点位信息失败");
				break;
			case CfgBussPService.MSG_ADDBP_SUCCESS:// add succeeded
				loading.hide();
				alert("增加点位信息成功");
				CfgBussPointAddModActivity.this.finish();
				break;
			default:
				break;
			}
		
		}
	};
}
