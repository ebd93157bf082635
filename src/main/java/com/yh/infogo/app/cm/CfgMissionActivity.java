/*
 * Lists configured missions as cards laid out in rows and lets the user filter, add, open or
 * delete them. On create it sizes the grid, wires the buttons and asks CfgMissionService for
 * areas. Every reply comes back through mHandler as a Message whose what is one of the service's
 * codes. Areas must arrive first: their success case fills the area spinner and only then runs the
 * first query, because each card looks up its area name in that list. Deleting re-runs the query,
 * and adding or opening a card hands a mission id to CfgMissionAddModActivity.
 */
package com.yh.infogo.app.cm;

import android.content.Context;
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
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.Area;
import com.yh.infogo.app.model.CfgMission;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;

import java.util.List;

public class CfgMissionActivity extends BackActivity{
	/**
	 * Row currently being filled with cards; null means the next card starts a new row.
	 */
	private LinearLayout addLine=null;
	/**
	 * Cards per row, computed once by setMaxNum and never below 1.
	 */
	private int maxNum;
	private CfgMissionService service;
	private int bpViewW;
	private int bpViewH;
	private List<Area> areas; 
	/**
	 * Area filter sent with each query; -1 stands for the spinner's all-areas entry.
	 */
	private int selectAreaId=-1;
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.mission_cfg); 
        String titleName="任务配置";
        // The title falls back to the fixed text when the user has no MISSION_PROFILE function
        // entry; otherwise that entry's name is used.
        if (MyApplication.getInstance().getUser_2().findSysFunCodeByCode("MISSION_PROFILE")!=null)
        	titleName=MyApplication.getInstance().getUser_2().findSysFunCodeByCode("MISSION_PROFILE").getName();
        super.setActionBar(titleName);
        LinearLayout missions_line=(LinearLayout)findViewById(R.id.missions_line);
        // Starts from an empty container so that only rows built by getMyLinearLayout sit in it.
        missions_line.removeAllViews();
        // mHandler is handed to the service so it can post results back to this screen.
        service=new CfgMissionService(MyApplication.getInstance().getUser_2(),mHandler);
        setMaxNum();
        bundleButtonEvent();
        // The reply lands in mHandler under one of the two codes passed here.
        service.getAreas(CfgMissionService.GET_AREAS_FAIL,CfgMissionService.GET_AREAS_SUCCESS);
    }
    private void bundleButtonEvent(){
    	findViewById(R.id.query).setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				loading.show();
				query();
			}
    	});
    	findViewById(R.id.add).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Bundle data=new Bundle();  
				// An id of -1 tells the add/modify screen to create a new mission rather than load
				// an existing one.
				data.putInt("cfg_mission_id", -1);
				Intent intent=new Intent(CfgMissionActivity.this,CfgMissionAddModActivity.class);  
				intent.putExtra("Message",data); 
				startActivity(intent); 	
			}
    	});
    }
    /**
     * Fits as many cards across the screen as the width allows, counting each card's width plus
     * its 5-pixel margin on both sides. For example, a 1080-pixel screen and 300-pixel cards give
     * 1080/310 = 3 per row. A card wider than the screen gives 0, which is raised to 1.
     */
    private void setMaxNum(){
    	DisplayMetrics outMetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
    	int w=outMetrics.widthPixels;
    	bpViewH=getResources().getDimensionPixelSize(R.dimen.cfg_missiom_height);    
    	bpViewW=getResources().getDimensionPixelSize(R.dimen.cfg_missiom_width);  		
    	int t=w/(bpViewW+10);
    	maxNum=t;
    	if (maxNum<1)
    		maxNum=1;
    }
	private void bundleSpinnerTxt(){
		// One slot more than the areas, because position 0 is the all-areas entry.
		String[] as=new String[areas.size()+1];
		as[0]="--所有区域--";
		int index=1;
		for(Area a:areas){			
			as[index++]=a.getName(); 			
		}
		ArrayAdapter<String> adapterArea = new ArrayAdapter<String>(this, R.layout.spinner_text,as);
		adapterArea.setDropDownViewResource(R.layout.spinner_item);
		Spinner spArea=(Spinner)findViewById(R.id.mission_area);
		spArea.setAdapter(adapterArea);
		spArea.setSelection(0, true);
		spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Spinner positions are shifted by one against the list, so position 2 maps to
				// areas.get(1).
				if (position==0)
					selectAreaId=-1;
				else{
					selectAreaId=areas.get(position-1).getId();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {}		
		});	
	}
    /**
     * Cards are appended in list order, and getMyLinearLayout opens a new row whenever the current
     * one already holds maxNum.
     */
    private void showMissions(List<CfgMission> missions){		
		for(CfgMission a:missions){
			LinearLayout.LayoutParams layout = 
					new LinearLayout.LayoutParams(bpViewW,bpViewH);//设置间距
			layout.setMargins(5, 5,5, 5);
			this.getMyLinearLayout().addView(createOneView(a),layout ) ;
		}  				
    }
    private View createOneView(final CfgMission m){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mission_cfg_one = inflater.inflate(R.layout.mission_cfg_one, null); 
		// Stays empty when the mission's area id matches no loaded area.
		String aName="";
		for(Area a:areas){
			if (m.getAreaId()==a.getId()){
				aName=a.getName();break;
			}
		}
		((TextView)mission_cfg_one.findViewById(R.id.mission_area)).setText(aName); 
		((TextView)mission_cfg_one.findViewById(R.id.mission_name)).setText(m.getName()); 
		((TextView)mission_cfg_one.findViewById(R.id.mission_desc)).setText(m.getDesc()); 
		String s=getResources().getString(R.string.cfgmiss_robotnoset);
		if (m.isAssignRobot())
			s=getResources().getString(R.string.cfgmiss_robotset);
		((TextView)mission_cfg_one.findViewById(R.id.robot_have)).setText(s); 
		// Delete is confirmed in a dialog first, and only ok sends the request. The result arrives
		// in mHandler as DEL_MISSION_SUCCESS or DEL_MISSION_FAIL.
		mission_cfg_one.findViewById(R.id.del).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				new PublicAlert(CfgMissionActivity.this,
						getResources().getString(R.string.alert_del),
						getResources().getString(R.string.cancel),
						getResources().getString(R.string.ok),v,
						new PublicAlertListener(){
							public void showBefore() {}
							public void cancel() {}
							public void ok() {								
								loading.show();
								service.delMission(m.getId());
							}
							public void dismiss() {}
							public void ok(String word) {}
								
						});	
			}
    	});
		// Tapping anywhere else on the card opens the add/modify screen with this mission's id.
		mission_cfg_one.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Bundle data=new Bundle();  
				data.putInt("cfg_mission_id", m.getId());
				Intent intent=new Intent(CfgMissionActivity.this,CfgMissionAddModActivity.class);  
				intent.putExtra("Message",data); 
				startActivity(intent); 	
			}
    	});
		return mission_cfg_one;                               
    }
    /**
     * 获取一个线性布局，如果已满或者没有就新建一个。
     */
    private LinearLayout getMyLinearLayout(){
		// Example with maxNum 3: the first card creates a row and the second and third reuse it.
		// The fourth finds 3 children and starts a new row.
		boolean isAdd=false;
		LinearLayout point_line=(LinearLayout)findViewById(R.id.missions_line);
		if (addLine==null)
			isAdd=true;
		else if (addLine.getChildCount()>=maxNum)
			isAdd=true;
		if (isAdd){
			addLine=new LinearLayout(this);
			LinearLayout.LayoutParams layout = 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);//设置间距
			layout.setMargins(5, 5,5, 5);
			point_line.addView(addLine,layout);	     			
		}
		return addLine;
    }
    private void query()
	{	
		loading.show();
		// Dropping the reference matters: missions_line is cleared below, so without this the next
		// card would go into a row that is no longer on screen.
		if (addLine!=null){
			addLine .removeAllViews();
			addLine=null;
		}
    	LinearLayout missions_line=(LinearLayout)findViewById(R.id.missions_line);
        missions_line.removeAllViews();
        // The keyword is sent as typed, possibly empty; results come back as QUERY_MISSION_SUCCESS
        // or QUERY_MISSION_FAIL.
        service.query(selectAreaId,((EditText)findViewById(R.id.keywork)).getText().toString());
	}
    /**
     * Created while the activity is constructed, so every case here runs on that thread and may
     * touch views.
     */
    private Handler mHandler = new Handler() {   		  
        public void handleMessage(Message msg) { 
        	switch (msg.what) {   
            case CfgMissionService.QUERY_MISSION_FAIL: 
            	loading.hide();
            	alert(getResources().getString(R.string.cfgmiss_query_err));
            	break;
            case CfgMissionService.QUERY_MISSION_SUCCESS: 
            	loading.hide();
            	// The service puts the parsed mission list in obj for this code.
            	List<CfgMission> missions=(List<CfgMission>)msg.obj;
            	showMissions(missions);
            	break;
            case CfgMissionService.DEL_MISSION_FAIL: 
            	loading.hide();
            	alert(getResources().getString(R.string.cfgmiss_del_err));
            	break;
            case CfgMissionService.DEL_MISSION_SUCCESS: 
            	loading.hide();
            	alert(getResources().getString(R.string.cfgmiss_del_ok));
            	// Re-querying rebuilds the cards so the deleted mission disappears.
            	query();
            	break;
            case CfgMissionService.GET_AREAS_FAIL: 
            	loading.hide();
            	alert(getResources().getString(R.string.cfgmiss_getarea_err));
            	// The screen closes because the spinner and the card area names cannot be built
            	// without areas.
            	finish();
            	break;
            case CfgMissionService.GET_AREAS_SUCCESS: 
            	loading.hide();
            	areas=(List<Area>)msg.obj;
            	bundleSpinnerTxt();
            	// The first query runs only here, after areas is set, since createOneView reads
            	// that list.
            	query();
            	break;
        	}
        }
	};	
}
