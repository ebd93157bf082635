/*
 * Edits or creates one line-material record through a chain of asynchronous MesService calls whose
 * replies arrive on mHandler. onCreate asks for the production lines, and each success reply
 * starts the next request: lines, then the three dictionaries, then materials, and in edit mode
 * finally the record itself. So showLineMaterialInfo runs only once lines, dicts and lineMaterial
 * are all set. The spinners write their selected IDs straight into lineMaterial, and the modify
 * button copies the text fields into it before sending an insert or update. A successful save
 * closes the screen, and so does any failure while loading.
 */
package com.yh.infogo.app.mes;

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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.util.YHUtil;

import java.util.List;

public class LineMaterialModActivity extends BackActivity{
	private User user; 
	private MesService service; 
	/**
	 * Dictionary groups from searchDictByCodes; each element has a CODE and a DICTS array whose
	 * entries carry ID and NAME, as read by showSpinner and getSpinnerId.
	 */
	private JSONArray dicts;
	/**
	 * Record bound to the form: a blank one in add mode, or the fetched record in edit mode. The
	 * spinners and the save button change it in place.
	 */
	private LineMaterial lineMaterial;
	private List<ProLine> lines;
	/**
	 * Stays 0 when no bundle is passed; any value that is not positive keeps add mode.
	 */
	private int lineMaterialId = 0;    
    private boolean isAdd;
    /**
     * Filled by the material search reply before the form is shown.
     */
    private List<Material> maters;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR); 
		setContentView(R.layout.line_material_one_mod);

		Bundle bundle = this.getIntent().getBundleExtra("Message");
		isAdd = true;
		if (bundle != null){
			// A missing key yields -1, and only an ID above 0 switches to edit mode, so both 0 and
			// -1 mean add.
			lineMaterialId = bundle.getInt("obj_id", -1); 
			if (lineMaterialId>0)
				isAdd = false;
		}
		
		user = ((MyApplication) this.getApplication()).getUser_2();
	    service = new MesService(user, mHandler); 

	    // Starts the load chain in both modes; mHandler issues the following requests one reply at
	    // a time.
	    service.getProLines();
	    if (isAdd){
	    	super.setActionBar(getResources().getString(R.string.cdmes_linemater_add)); 
	    	((TextView)findViewById(R.id.modify)).setText(getResources().getString(R.string.add));
	    	
	    	// Blank record that the spinners and the save button fill in.
	    	lineMaterial = new LineMaterial();
	    }else{
	    	super.setActionBar(getResources().getString(R.string.cdmes_linemater_mod));
	    	((TextView)findViewById(R.id.modify)).setText(getResources().getString(R.string.modify));

	    	// Shown here and hidden by mHandler when the next reply of any kind arrives.
	    	loading.show();
	    	service.getMaterial(lineMaterialId);
	    } 
	}

	private Handler mHandler = new Handler(){ 
		@Override
		public void handleMessage(Message msg) {  
			// Hidden for every reply, including chain steps where loading was never shown, so no
			// branch has to hide it itself.
			loading.hide();
			switch(msg.what){
			case MesService.LINEMATER_INSERT_SUCCESS: 
				YHUtil.Alert(LineMaterialModActivity.this, getResources().getString(R.string.cdmes_linemater_alert_insertsuccess))  ;  
				finish();	    					
				break; 
			case MesService.LINEMATER_UPDATE_SUCCESS: 
				YHUtil.Alert(LineMaterialModActivity.this, getResources().getString(R.string.cdmes_linemater_alert_updatesuccess))  ;  
				finish();	    					
				break; 
			// Insert and update failures only alert and keep the form open with its values, so the
			// button can be pressed again.
			case MesService.LINEMATER_INSERT_FAIL: 
				YHUtil.Alert(LineMaterialModActivity.this, getResources().getString(R.string.cdmes_linemater_alert_insertfail));
				break; 
			case MesService.LINEMATER_UPDATE_FAIL: 
				YHUtil.Alert(LineMaterialModActivity.this, getResources().getString(R.string.cdmes_linemater_alert_updatefail));
				break; 
			case MesService.MATER_SEARCH_SUCCESS:
				maters = (List<Material>)msg.obj;
				// Add mode has all it needs at this point; edit mode must still fetch the record
				// before the form can show its values.
				if  (isAdd)
					showLineMaterialInfo();
				else
					service.getLineMaterials(lineMaterialId);
		    	break;
			case MesService.MATER_SEARCH_FAIL: 
				YHUtil.Alert(LineMaterialModActivity.this, getResources().getString(R.string.cdmes_mater_alert_getfail));
				finish();	    					
				break;
			case MesService.LINEMATER_GETONE_SUCCESS:
				// The fetched record replaces lineMaterial before the form is drawn, so the
				// spinner preselection follows its stored IDs.
				lineMaterial = (LineMaterial) msg.obj ;  
				showLineMaterialInfo();
		    	break;
			case MesService.LINEMATER_GETONE_FAIL: 
				YHUtil.Alert(LineMaterialModActivity.this, getResources().getString(R.string.cdmes_linemater_alert_getfail));
				finish();	    					
				break;
			case MesService.MATER_GETLINE_SUCCESS:
				lines = (List<ProLine>)msg.obj;
		    	// Only these three groups are requested, and showSpinner is called with exactly
		    	// these codes; a code not requested here would leave its spinner empty.
		    	JSONArray codes = new JSONArray();
		    	codes.add("PRO_VERSION");
		    	codes.add("PRO_COLOR");
		    	codes.add("FROM_TYPE");
		        service.searchDictByCodes(codes);
		    	break; 
			case MesService.MATER_GETLINES_FAIL: 
				YHUtil.Alert(LineMaterialModActivity.this, getResources().getString(R.string.cdmes_linemater_alter_lineerror));
				finish();	    					
				break;
			case MesService.DICT_SEARCH_SUCCESS:
				dicts = (JSONArray)msg.obj;
				// Empty search string; the reply reaches MATER_SEARCH_SUCCESS, the last shared
				// step before add and edit mode split.
				service.searchMaterials("");
		    	break; 
			case MesService.DICT_SEARCH_FAIL: 
				YHUtil.Alert(LineMaterialModActivity.this, getResources().getString(R.string.cdmes_linemater_alter_lineerror));
				finish();	    					
				break;
			}
		} 

	};

	private void showLineMaterialInfo(){
		((EditText)findViewById(R.id.linemater_name)).setText(lineMaterial.getName());
		((TextView)findViewById(R.id.mech_type)).setText(lineMaterial.getMechTypeName());
		((TextView)findViewById(R.id.process_from)).setText(lineMaterial.getLineProcessFromName());
		((TextView)findViewById(R.id.process_to)).setText(lineMaterial.getLineProcessToName());
		((TextView)findViewById(R.id.linemater_code)).setText(lineMaterial.getMaterialCode());
		
		((EditText)findViewById(R.id.mat_remarks)).setText(lineMaterial.getRemarks());
		
		// Runs after the text fields are set, so choosing a line in showLines' listener can
		// overwrite the mech_type, process_from and process_to texts just written from
		// lineMaterial.
		showLines();
		
		showSpinner("PRO_VERSION", R.id.pro_version);
		showSpinner("PRO_COLOR", R.id.pro_color);
		showSpinner("FROM_TYPE", R.id.from_type);
		
		// The click listener is attached here, only once all data has loaded; no listener is set
		// before that.
		findViewById(R.id.modify).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String name = ((EditText)findViewById(R.id.linemater_name)).getText().toString();
				String code = ((EditText)findViewById(R.id.linemater_code)).getText().toString();
				
				// Name is checked before code, so with both empty only the name alert shows;
				// remarks may be empty.
				if (name==null || name.length()<1){
					YHUtil.Alert(LineMaterialModActivity.this, getResources().getString(R.string.cdmes_linemater_namenull));
				}else if (code==null || code.length()<1){
					YHUtil.Alert(LineMaterialModActivity.this, getResources().getString(R.string.cdmes_linemater_codenull));
				}else{
					lineMaterial.setName(name);
					lineMaterial.setMaterialCode(code);
					lineMaterial.setRemarks(((EditText)findViewById(R.id.mat_remarks)).getText().toString());

					// The same object goes to insert or update; only the success reply codes close
					// the screen.
					if (isAdd){
						loading.show();
					    service.insertLineMaterials(lineMaterial); 
					}else{
						loading.show();
					    service.updateLineMaterials(lineMaterial); 
					}
				}
				
			}
		});
	}
	
	private void showLines(){
		// With no lines the spinner gets no adapter and proLineId is left as it was.
		if (lines==null || lines.isEmpty())
			return;
		
    	String[] showcodes = new String[lines.size()];
    	int showIndex = 0;
    	for (int i=0; i<lines.size(); i++){ 
    		showcodes[i] =  lines.get(i).getName();
    		// Example: line IDs [5, 8, 9] with proLineId 8 give showIndex 1; with no match, index
    		// 0 stays selected.
    		if (lineMaterial.getProLineId()==lines.get(i).getId()){
    			showIndex = i;
    		}
    	}
 
    	ArrayAdapter<String> adapterLine = new ArrayAdapter<String>(this, R.layout.spinner_text, showcodes); 
    	adapterLine.setDropDownViewResource(R.layout.spinner_item); 
 
    	Spinner spLine = (Spinner)findViewById(R.id.line); 
    	spLine.setAdapter(adapterLine);
    	spLine.setSelection(showIndex, true);
    	// Writes the preselected line's ID back, so a record whose line was not found is saved
    	// with the first line's ID.
    	lineMaterial.setProLineId(lines.get(showIndex).getId());
    	((TextView)findViewById(R.id.from_floor)).setText(lines.get(showIndex).getFromFloorName());
    	((TextView)findViewById(R.id.floor_to)).setText(lines.get(showIndex).getToFloorName());

    	spLine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){ 
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) { 
				// A user choice updates proLineId and all five labels from the chosen line.
				lineMaterial.setProLineId(lines.get(position).getId());
				((TextView)findViewById(R.id.from_floor)).setText(lines.get(position).getFromFloorName());
				((TextView)findViewById(R.id.floor_to)).setText(lines.get(position).getToFloorName());
				((TextView)findViewById(R.id.mech_type)).setText(lines.get(position).getMechTypeName());
				((TextView)findViewById(R.id.process_from)).setText(lines.get(position).getFromProcessName());
				((TextView)findViewById(R.id.process_to)).setText(lines.get(position).getToPprocessName());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { 
			} 
    	});
	}

	/**
	 * Maps a spinner position to the dictionary ID at that position in the same DICTS order. For
	 * example, position 2 returns DICTS[2].ID. It returns 0 when the code is absent or the position
	 * lies outside DICTS.
	 */
	private int getSpinnerId(String code,int position){
		for (int i=0; i<dicts.size(); i++){
			JSONObject one = dicts.getJSONObject(i);
			// CODE is matched ignoring case, and the first matching group decides the result;
			// later groups with the same code are never read.
			if (one.getString("CODE").equalsIgnoreCase(code)){
				JSONArray mydicts = one.getJSONArray("DICTS");
				return  position < mydicts.size() ? mydicts.getJSONObject(position).getIntValue("ID") : 0;
			}
		}
		return 0;
	}
		
    private void showSpinner(final String code, final int rid){

		// Stays empty when no group has this code, which gives an empty spinner and, through
		// getSpinnerId, an ID of 0.
		String[] showcodes = new String[0];
		int showIndex = 0;
		for (int i=0; i<dicts.size(); i++){
			JSONObject one = dicts.getJSONObject(i);
			if (one.getString("CODE").equalsIgnoreCase(code)){
				JSONArray mydicts = one.getJSONArray("DICTS");
				showcodes = new String[mydicts.size()];
				for (int j=0; j<mydicts.size(); j++){
					showcodes[j] = mydicts.getJSONObject(j).getString("NAME");
					int id = mydicts.getJSONObject(j).getIntValue("ID");
					// Only the branch for this code, and for LINE_PROCESS also this view ID, can
					// match. If several entries share the stored ID the last one wins, and if none
					// does the first entry stays selected.
					if (code.equalsIgnoreCase("PRO_VERSION") && lineMaterial.getProVersionId()==id){
						showIndex = j;
					}else if (code.equalsIgnoreCase("MECH_TYPE") && lineMaterial.getMechTypeId()==id){
						showIndex = j;
					}else if (code.equalsIgnoreCase("PRO_COLOR") && lineMaterial.getProColorId()==id){
						showIndex = j;
					}else if (code.equalsIgnoreCase("FROM_TYPE") && lineMaterial.getFromTypeId()==id){
						showIndex = j;
					}else if (rid==R.id.process_from && code.equalsIgnoreCase("LINE_PROCESS") && lineMaterial.getLineProcessIdFrom()==id){
						showIndex = j;
					}else if (rid==R.id.process_to && code.equalsIgnoreCase("LINE_PROCESS") && lineMaterial.getLineProcessIdTo()==id){
						showIndex = j;
					}
				} 
				// Stops at the first group whose CODE matches.
				break;
			}
		}
					
    	ArrayAdapter<String> adapterDict = new ArrayAdapter<String>(this, R.layout.spinner_text, showcodes); 
    	adapterDict.setDropDownViewResource(R.layout.spinner_item); 
 
    	Spinner spDict = (Spinner)findViewById(rid); 
    	spDict.setAdapter(adapterDict);
    	spDict.setSelection(showIndex, true);
    	
    	// Writes the preselected entry's ID back. Example: a stored PRO_COLOR ID of 7 with entry
    	// IDs [3, 4] leaves index 0, so the ID becomes 3.
    	if (code.equalsIgnoreCase("PRO_VERSION"))
    		lineMaterial.setProVersionId(getSpinnerId(code, showIndex));
    	else if (code.equalsIgnoreCase("MECH_TYPE"))
    		lineMaterial.setMechTypeId(getSpinnerId(code, showIndex));
    	else if (code.equalsIgnoreCase("PRO_COLOR"))
    		lineMaterial.setProColorId(getSpinnerId(code, showIndex));
    	else if (code.equalsIgnoreCase("FROM_TYPE"))
    		lineMaterial.setFromTypeId(getSpinnerId(code, showIndex));
    	else if (rid==R.id.process_from && code.equalsIgnoreCase("LINE_PROCESS"))
    		lineMaterial.setLineProcessIdFrom(getSpinnerId(code, showIndex));
    	else if (rid==R.id.process_to && code.equalsIgnoreCase("LINE_PROCESS"))
    		lineMaterial.setLineProcessIdTo(getSpinnerId(code, showIndex));

    	spDict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){ 
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) { 

				// code and rid are captured per call, so each spinner's listener updates only its
				// own field in lineMaterial.
				if (code.equalsIgnoreCase("PRO_VERSION"))
		    		lineMaterial.setProVersionId(getSpinnerId(code, position));
		    	else if (code.equalsIgnoreCase("MECH_TYPE"))
		    		lineMaterial.setMechTypeId(getSpinnerId(code, position));
		    	else if (code.equalsIgnoreCase("PRO_COLOR"))
		    		lineMaterial.setProColorId(getSpinnerId(code, position));
		    	else if (code.equalsIgnoreCase("FROM_TYPE"))
		    		lineMaterial.setFromTypeId(getSpinnerId(code, position));
		    	else if (rid==R.id.process_from && code.equalsIgnoreCase("LINE_PROCESS"))
		    		lineMaterial.setLineProcessIdFrom(getSpinnerId(code, position));
		    	else if (rid==R.id.process_to && code.equalsIgnoreCase("LINE_PROCESS"))
		    		lineMaterial.setLineProcessIdTo(getSpinnerId(code, position));

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { 
			} 
    	});
    }
}
