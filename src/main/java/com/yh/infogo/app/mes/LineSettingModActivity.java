/*
 * Creates or edits a production line record. On create it decides between add and edit from the
 * intent bundle, then starts a chain of asynchronous MesService requests whose results all arrive
 * at mHandler. Each success starts the next request: the line (edit only), then areas, then
 * dictionaries, then the chosen area's business points. This way each spinner is filled only after
 * the data it reads is present. Every spinner writes its current choice straight into the shared
 * proLine, and the save button validates the text fields and sends proLine to insert or update.
 */
package com.yh.infogo.app.mes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.Area;
import com.yh.infogo.app.model.BussPoint;
import com.yh.infogo.app.util.YHUtil;

import java.util.List;

public class LineSettingModActivity extends BackActivity{
	private List<ProLine> lines;
	private ProLine proLine;	
	/**
	 * True when no positive line id arrived in the bundle; it picks the title, the button text and
	 * whether saving inserts or updates.
	 */
	private boolean isAdd;
	private User user;
	/**
	 * Stays 0 without a bundle and becomes -1 when the bundle lacks "obj_id"; only a value above 0
	 * switches the screen to edit mode.
	 */
	private int proLineId = 0;
	private MesService service;
	private List<Area> areas;
	private List<BussPoint> bussPoints;
	/**
	 * Dictionary groups, each an object with a "CODE" string and a "DICTS" array of entries
	 * carrying "ID" and "NAME"; showSpinner and getSpinnerId search it by code.
	 */
	private JSONArray dicts;
	
    /**
     * Single receiver for every MesService reply; the load chain continues here, one request per
     * reply, so the order of the cases below is the order the screen fills.
     */
    private Handler mHandler = new Handler() {  //此方法处理全部请求
        public void handleMessage(Message msg) {
        	// Hides the progress indicator for every message, including intermediate steps of the
        	// load chain.
        	loading.hide();
            switch (msg.what) {
            // Any failure while loading closes the screen after the alert, since the form cannot
            // be built without that data.
            case MesService.DICT_SEARCH_FAIL:  		
            	YHUtil.Alert(LineSettingModActivity.this,getResources().getString(R.string.cdmes_linemater_alter_lineerror));
            	finish();
            	break;
            case MesService.PROLINE_GETONE_FAIL:		
            	YHUtil.Alert(LineSettingModActivity.this,getResources().getString(R.string.cdmes_linesetting_alert_getfail));
            	finish();
            	break;
            // Replaces the previous list because a new area selection reloads points; all eight
            // point spinners are then rebuilt from the new list.
            case MesService.PROLINE_AREABP_SUCCESS:
            	if(bussPoints != null) 
            		bussPoints.clear();
            	bussPoints = null;
            	bussPoints = (List<BussPoint> )msg.obj;
            	showBussPoints();
            	break;
            // Edit mode only: the fetched line replaces proLine before areas load, so showAreas
            // can preselect its saved area.
            case MesService.PROLINE_GETONE_SUCCESS:
            	proLine = (ProLine )msg.obj;
            	service.getProLineAreas();
            	break;
            // Areas are shown first, then the three dictionary groups that showProLineInfo needs
            // are requested in one call.
            case MesService.PROLINE_AREAS_SUCCESS:  
            	areas = (List<Area>)msg.obj;
            	showAreas();
            	JSONArray queryDictCodes = new JSONArray();
            	queryDictCodes.add("LINE_FLOOR"); 
            	queryDictCodes.add("MECH_TYPE");  
            	queryDictCodes.add("LINE_PROCESS"); 
    			service.searchDictByCodes(queryDictCodes);	
            	break;
            case MesService.PROLINE_AREAS_FAIL:
            	YHUtil.Alert(LineSettingModActivity.this,getResources().getString(R.string.cdmes_linesetting_alert_getfail));
            	finish();
            	break;
            case MesService.PROLINE_AREABP_FAIL:
            	YHUtil.Alert(LineSettingModActivity.this,getResources().getString(R.string.cdmes_linesetting_alert_getfail));
            	finish();
            	break;
            case MesService.PROLINE_INSERT_SUCCESS:
            	YHUtil.Alert(LineSettingModActivity.this,getResources().getString(R.string.cdmes_linesetting_alert_insertsuccess));
            	finish();
            	break;
            // Unlike load failures, a failed save keeps the screen open so the user can correct
            // the fields and press the button again.
            case MesService.PROLINE_INSERT_FAIL:
            	YHUtil.Alert(LineSettingModActivity.this,getResources().getString(R.string.cdmes_linesetting_alert_insertfail));
            	break;
            case MesService.PROLINE_UPDATE_SUCCESS:
            	YHUtil.Alert(LineSettingModActivity.this,getResources().getString(R.string.cdmes_linesetting_alert_updatesuccess));
            	finish();
            	break;
            case MesService.PROLINE_UPDATE_FAIL: 
            	YHUtil.Alert(LineSettingModActivity.this,getResources().getString(R.string.cdmes_linesetting_alert_updatefail));
            	break;
            case MesService.DICT_SEARCH_SUCCESS: 
            	dicts = (JSONArray)msg.obj;
            	// Falls back to the first area's id, or 0 when no areas came back, so the point
            	// request always has an area to ask for.
            	int areaId = (areas == null || areas.isEmpty()) ? 0 : areas.get(0).getId();
            	// showAreas has already written the selected area into proLine when areas exist,
            	// so this usually takes proLine's value.
            	if(proLine.getAreaId()>0)
            		areaId = proLine.getAreaId();
            	// Needs dicts to be set above, because every dictionary spinner reads from it;
            	// business points are requested only after the form is built.
            	showProLineInfo();
            	service.getProLineBussPoint(areaId);
            	break;
            default:
            	break;
            }
        } 
    }; 
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.line_setting_one_mod);
		//判断是新增还是更改
		Bundle bundle = getIntent().getBundleExtra("Message");  
        // Defaults to add mode; only a bundle holding a positive "obj_id" turns it off.
        isAdd = true;
        if(bundle != null){
        	proLineId = bundle.getInt("obj_id", -1); //连线点ID，如果有的话就是更改并要去取一个新的
        	if(proLineId>0)
        		isAdd =false;
        }
        user = ((MyApplication)getApplication()).getUser_2();
	    // The service posts its results to mHandler, so this must exist before any request is
	    // made.
	    service = new MesService(user,mHandler);
	    if(isAdd){
	    	super.setActionBar(getResources().getString(R.string.cdmes_linesettingadd_title));
	    	((TextView)findViewById(R.id.modify)).setText(getResources().getString(R.string.add));
	    	proLine = new ProLine();
	    	// Add mode skips fetching a line and starts the chain at the areas step with an empty
	    	// ProLine.
	    	service.getProLineAreas();
	    }else{
	    	super.setActionBar(getResources().getString(R.string.cdmes_linesettingmod_title));
	    	((TextView)findViewById(R.id.modify)).setText(getResources().getString(R.string.modify));
	    	// Shown only in edit mode; mHandler hides it on the first reply.
	    	loading.show();
	    	service.getProLine(proLineId);
	    }
	}
	
	/**
	 * Fills the area spinner and preselects proLine's area; for example, with area ids 5, 8 and 9
	 * and a saved area of 8, showIndex becomes 1. When no id matches, index 0 is chosen and the
	 * first area's id is written into proLine.
	 */
	private void showAreas(){
		if(areas != null && !areas.isEmpty()){	
			String[] showcodes = new String[areas.size()];
			int showIndex = 0;
			for(int i=0; i < areas.size(); i+=1){
				showcodes[i] = areas.get(i).getName();
				if(proLine.getAreaId() == areas.get(i).getId())
        			showIndex = i;
			}
			 ArrayAdapter<String> adapterArea = new ArrayAdapter<String>(LineSettingModActivity.this, R.layout.spinner_text,showcodes);
			 adapterArea.setDropDownViewResource(R.layout.spinner_item);
			 Spinner spArea = (Spinner)findViewById(R.id.area);
			 spArea.setAdapter(adapterArea);
			 spArea.setSelection(showIndex, true);
			 proLine.setAreaId(areas.get(showIndex).getId());
			 // Each new selection stores the area and reloads its business points, which rebuilds
			 // all point spinners through PROLINE_AREABP_SUCCESS.
			 spArea.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
						proLine.setAreaId(areas.get(position).getId());
						service.getProLineBussPoint(areas.get(position).getId());
					}
					public void onNothingSelected(AdapterView<?> parent) {}
			    });
		}
	}

	/**
	 * Builds a two-entry yes/no spinner; isC picks whether it is bound to the C or the D trailer
	 * flag of proLine.
	 */
	private void showTrailerSpinner(int rid, final boolean isC){
		 // Index 0 stands for true and index 1 for false; both the preselection and the listener
		 // rely on this order.
		 String[] showcodes = new String[]{"有","无"};
		 ArrayAdapter<String> adapterTrailer = new ArrayAdapter<String>(LineSettingModActivity.this, R.layout.spinner_text,showcodes);
		 adapterTrailer.setDropDownViewResource(R.layout.spinner_item);
		 Spinner spTrailer = (Spinner)findViewById(rid);
		 spTrailer.setAdapter(adapterTrailer);
		 if(isC){
			 if(proLine.isHaveTrailerC())
				 spTrailer.setSelection(0, true);
			 else
				 spTrailer.setSelection(1, true);
		 }else{
			 if(proLine.isHaveTrailerD())
				 spTrailer.setSelection(0, true);
			 else
				 spTrailer.setSelection(1, true);
		 }
		 spTrailer.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
					if(position == 0){
						if(isC)
							proLine.setHaveTrailerC(true);
						else
							proLine.setHaveTrailerD(true);
					}else{
						if(isC)
							proLine.setHaveTrailerC(false);
						else
							proLine.setHaveTrailerD(false);
					}
				}
				public void onNothingSelected(AdapterView<?> parent) {}
		    });		 
	}
	
	/**
	 * Copies proLine's text values into the fields, builds every dictionary and trailer spinner,
	 * and attaches the save handler. It must run after dicts is loaded.
	 */
	private void showProLineInfo(){
		((EditText)findViewById(R.id.line_name)).setText(proLine.getName());
		((EditText)findViewById(R.id.line_remarks)).setText(proLine.getRemarks());
		((EditText)findViewById(R.id.seq)).setText(""+proLine.getSeq());
		showSpinner("MECH_TYPE",R.id.mech_type);
		showSpinner("LINE_FLOOR",R.id.floor_from);
		showSpinner("LINE_PROCESS",R.id.process_from);
		// The same LINE_PROCESS group feeds two spinners; showSpinner tells them apart by view id.
		showSpinner("LINE_PROCESS",R.id.process_to);
		((EditText)findViewById(R.id.toc_linepoint_name)).setText(proLine.getToCLinePointName());
		((EditText)findViewById(R.id.tod_linepoint_name)).setText(proLine.getToDLinePointName());
		showSpinner("LINE_FLOOR",R.id.floor_to);
		showTrailerSpinner(R.id.c_have_trailer,true);
		showTrailerSpinner(R.id.d_have_trailer,false);
		//保存按钮
		findViewById(R.id.modify).setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {	
				// Validation runs in the order C name, D name, line name, sequence; an early
				// return leaves fields already checked written into proLine.
				String name =  ((EditText)findViewById(R.id.toc_linepoint_name)).getText().toString();
				if(name == null || name.length() < 1){
					YHUtil.Alert(LineSettingModActivity.this, getResources().getString(R.string.cdmes_linesetting_alert_cnamenull));
            		return ;
				}
				proLine.setToCLinePointName(name);
				proLine.setRemarks(((EditText)findViewById(R.id.line_remarks)).getText().toString());
				name =  ((EditText)findViewById(R.id.tod_linepoint_name)).getText().toString();
				if(name == null || name.length() < 1){
					YHUtil.Alert(LineSettingModActivity.this, getResources().getString(R.string.cdmes_linesetting_alert_dnamenull));
            		return ;
				}
				proLine.setToDLinePointName(name);
				
				name =  ((EditText)findViewById(R.id.line_name)).getText().toString();
				if(name == null || name.length() < 1){
					YHUtil.Alert(LineSettingModActivity.this, getResources().getString(R.string.cdmes_linesetting_alert_namenull));
            		return ;
				}
				proLine.setName(name);
        		name = ((EditText)findViewById(R.id.seq)).getText().toString();	
        		// An empty sequence is saved as 0; text such as "12" becomes 12, and non-integer
        		// text alerts and aborts the save.
        		if(name.length() < 1)
        			proLine.setSeq(0);
        		else {
        			try {
        				proLine.setSeq(Integer.parseInt(name));
        			} catch (NumberFormatException e) {
        				YHUtil.Alert(LineSettingModActivity.this, "序号必须是整数");
        				return ;
        			}
        		}
				// The same button inserts or updates depending on the mode fixed in onCreate; the
				// reply arrives at mHandler.
				if(isAdd){
					loading.show();
					service.insertProLine(proLine);
				}else{
	        		loading.show();
					service.updateProLine(proLine);
				}
			}
		});
	}
	
	/**
	 * Builds one business-point spinner whose type code (0 to 7) selects which proLine field it
	 * reads and writes. If the point list is null or empty, the spinner is left untouched and
	 * proLine keeps its value.
	 */
	private void showBussPointSpinner(int rid,final int pointType) {
//		 A点业务点        0
//		 B点业务点        1
//		 到C点业务点      2
//		 到D点业务点      3
//		 到等待业务点      4
//		 从等待业务点      5
//		 从就绪业务点      6
//		 到LW业务点       7	
		if(bussPoints != null && !bussPoints.isEmpty()){	
			// One extra slot at index 0 for the "not configured" entry, so list item k shows at
			// position k+1.
			String[] showcodes = new String[bussPoints.size()+1];
			showcodes[0] = "——不配置——";
			int showIndex = 0;
			// Example: point ids 10, 20, 30 and a saved id of 20 match at i=2, so showIndex is 2
			// and the id written back below is 20.
			for(int i=1; i < bussPoints.size()+1; i+=1){
				showcodes[i] = bussPoints.get(i-1).getName();
				if(pointType == 0 && proLine.getaBussPointId() == bussPoints.get(i-1).getId())
        			showIndex = i;
				if(pointType == 1 && proLine.getbBussPointId() == bussPoints.get(i-1).getId())
        			showIndex = i;
				if(pointType == 2 && proLine.getToCBussPointId() == bussPoints.get(i-1).getId())
        			showIndex = i;
				if(pointType == 3 && proLine.getToDBussPointId() == bussPoints.get(i-1).getId())
        			showIndex = i;
				if(pointType == 4 && proLine.getToWaitBussPointId() == bussPoints.get(i-1).getId())
        			showIndex = i;
				if(pointType == 5 && proLine.getFromWaitBussPointId() == bussPoints.get(i-1).getId())
        			showIndex = i;
				if(pointType == 6 && proLine.getFromReadyBussPointId() == bussPoints.get(i-1).getId())
        			showIndex = i;
				if(pointType == 7 && proLine.getToLWBussPointId() == bussPoints.get(i-1).getId())
        			showIndex = i;
			}
			Log.i("LOGIN", "bussPoints.size()="+bussPoints.size()+" showIndex="+showIndex);
			 ArrayAdapter<String> adapterPoint = new ArrayAdapter<String>(LineSettingModActivity.this, R.layout.spinner_text,showcodes);
			 adapterPoint.setDropDownViewResource(R.layout.spinner_item);
			 Spinner spPoint = (Spinner)findViewById(rid);
			 spPoint.setAdapter(adapterPoint);
			 spPoint.setSelection(showIndex, true);
			 // When nothing matched, showIndex stays 0 and myId 0 is written, clearing a saved id
			 // that is not in the current area's list.
			 int myId = 0;
			 if(showIndex > 0)
				 myId = bussPoints.get(showIndex-1).getId();
			 if(pointType == 0)
				 proLine.setaBussPointId(myId);
			 else if(pointType == 1)
				 proLine.setbBussPointId(myId);
			 else if(pointType == 2)
				 proLine.setToCBussPointId(myId);
			 else if(pointType == 3)
				 proLine.setToDBussPointId(myId);
			 else if(pointType == 4)
				 proLine.setToWaitBussPointId(myId);
			 else if(pointType == 5)
				 proLine.setFromWaitBussPointId(myId);
			 else if(pointType == 6)
				 proLine.setFromReadyBussPointId(myId);
			 else if(pointType == 7)
				 proLine.setToLWBussPointId(myId);
			 // Maps the position back by subtracting one; choosing position 0 stores id 0.
			 spPoint.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
						int myId = 0;
						if(position > 0)
							myId = bussPoints.get(position-1).getId();
						if(pointType == 0)
							 proLine.setaBussPointId(myId);
						 else if(pointType == 1)
							 proLine.setbBussPointId(myId);
						 else if(pointType == 2)
							 proLine.setToCBussPointId(myId);
						 else if(pointType == 3)
							 proLine.setToDBussPointId(myId);
						 else if(pointType == 4)
							 proLine.setToWaitBussPointId(myId);
						 else if(pointType == 5)
							 proLine.setFromWaitBussPointId(myId);
						 else if(pointType == 6)
							 proLine.setFromReadyBussPointId(myId);
						 else if(pointType == 7)
							 proLine.setToLWBussPointId(myId);
					}
					public void onNothingSelected(AdapterView<?> parent) {}
			    });
		}
	}
	
	/**
	 * Rebuilds all eight point spinners from the current bussPoints; each call is tied to a layout
	 * id and a point type.
	 */
	private void showBussPoints(){
		showBussPointSpinner(R.id.a_busspoint,0);
		showBussPointSpinner(R.id.b_busspoint,1);
		showBussPointSpinner(R.id.toc_busspoint,2);
		showBussPointSpinner(R.id.tod_busspoint,3);
		showBussPointSpinner(R.id.towait_busspoint,4);
		showBussPointSpinner(R.id.fromwait_busspoint,5);
		showBussPointSpinner(R.id.fromready_busspoint,6);
		showBussPointSpinner(R.id.tolw_busspoint,7);
	}
	
	/**
	 * Finds the group whose CODE equals dictCode, ignoring case, and returns the ID of its entry
	 * at position; the result is 0 when no group has that code.
	 */
	private int getSpinnerId(String dictCode,int position){
		for(int i =0; i< dicts.size(); i++ ){
			JSONObject one = dicts.getJSONObject(i);
			if(one.getString("CODE").equalsIgnoreCase(dictCode)) {
				JSONArray myDicts = one.getJSONArray("DICTS");
				return myDicts.getJSONObject(position).getIntValue("ID");
			}
		}
		return 0;
	}
	
	/**
	 * Fills a dictionary spinner with the NAME values of group dictCode and preselects the entry
	 * whose ID equals the proLine field chosen by rid and dictCode.
	 */
	private void showSpinner(final String dictCode,final int rid){
		String[] showcodes= null;
		int showIndex = 0;
		for(int i =0; i< dicts.size(); i++ ){
			JSONObject one = dicts.getJSONObject(i);
			if(one.getString("CODE").equalsIgnoreCase(dictCode)) {
				JSONArray myDicts = one.getJSONArray("DICTS");
				showcodes = new String[myDicts.size()];
				for(int j = 0; j < myDicts.size(); j+=1){
					showcodes[j] = myDicts.getJSONObject(j).getString("NAME");
					int id = myDicts.getJSONObject(j).getIntValue("ID");
					// Only the branch matching this rid and code can set showIndex; if several
					// entries share the id, the last one wins.
					if(rid == R.id.floor_from && dictCode.equalsIgnoreCase("LINE_FLOOR") && proLine.getFromFloorId()== id )
	        			showIndex = j;
					else if(rid == R.id.floor_to && dictCode.equalsIgnoreCase("LINE_FLOOR") && proLine.getToFloorId()== id )
	        			showIndex = j;
					else if(rid == R.id.mech_type && dictCode.equalsIgnoreCase("MECH_TYPE") && proLine.getMechTypeId()== id )
	        			showIndex = j;
					else if(rid == R.id.process_from && dictCode.equalsIgnoreCase("LINE_PROCESS") && proLine.getFromProcessId()== id )
	        			showIndex = j;
					else if(rid == R.id.process_to && dictCode.equalsIgnoreCase("LINE_PROCESS") && proLine.getToProcessId()== id )
	        			showIndex = j;
				}
				// Stops after the first group with this code, so later groups with the same code
				// are ignored.
				break;
			}
		}
		
		 ArrayAdapter<String> adapterDict = new ArrayAdapter<String>(LineSettingModActivity.this, R.layout.spinner_text,showcodes);
		 adapterDict.setDropDownViewResource(R.layout.spinner_item);
		 Spinner spDict = (Spinner)findViewById(rid);
		 spDict.setAdapter(adapterDict);
		 spDict.setSelection(showIndex, true);
		 // Writes the shown entry's ID back into proLine right away; when the saved id was not
		 // found, this replaces it with the first entry's ID.
		 if(rid == R.id.floor_from && dictCode.equalsIgnoreCase("LINE_FLOOR"))
			 proLine.setFromFloorId(getSpinnerId(dictCode,showIndex));
		 else if(rid == R.id.floor_to && dictCode.equalsIgnoreCase("LINE_FLOOR"))
			 proLine.setToFloorId(getSpinnerId(dictCode,showIndex));
		 else if(rid == R.id.mech_type && dictCode.equalsIgnoreCase("MECH_TYPE"))
			 proLine.setMechTypeId(getSpinnerId(dictCode,showIndex));
		 else if(rid == R.id.process_from && dictCode.equalsIgnoreCase("LINE_PROCESS"))
			 proLine.setFromProcessId(getSpinnerId(dictCode,showIndex));
		 else if(rid == R.id.process_to && dictCode.equalsIgnoreCase("LINE_PROCESS"))
			 proLine.setToProcessId(getSpinnerId(dictCode,showIndex));
		 spDict.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				// On each change, the new position is turned into a dictionary ID through
				// getSpinnerId and stored in the matching proLine field.
				if(rid == R.id.floor_from && dictCode.equalsIgnoreCase("LINE_FLOOR"))
					 proLine.setFromFloorId(getSpinnerId(dictCode,position));
				 else if(rid == R.id.floor_to && dictCode.equalsIgnoreCase("LINE_FLOOR"))
					 proLine.setToFloorId(getSpinnerId(dictCode,position));
				 else if(rid == R.id.mech_type && dictCode.equalsIgnoreCase("MECH_TYPE"))
					 proLine.setMechTypeId(getSpinnerId(dictCode,position));
				 else if(rid == R.id.process_from && dictCode.equalsIgnoreCase("LINE_PROCESS"))
					 proLine.setFromProcessId(getSpinnerId(dictCode,position));
				 else if(rid == R.id.process_to && dictCode.equalsIgnoreCase("LINE_PROCESS"))
					 proLine.setToProcessId(getSpinnerId(dictCode,position));
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		 });
	}
}
