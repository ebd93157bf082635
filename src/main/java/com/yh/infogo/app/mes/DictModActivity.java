/*
 * One screen both adds and edits a dictionary entry. onCreate picks the mode from a dict_id inside
 * the Message bundle. In add mode it loads the dictionary codes for a spinner and inserts a new
 * Dictionary. In edit mode it fetches the entry by id, fills the form in show() and updates that
 * same object. The handler fills the form as data arrives, closes the screen when a load fails or
 * a save succeeds, and keeps it open after a failed save so the user can try again.
 */
package com.yh.infogo.app.mes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.util.YHUtil;

import java.util.List;

public class DictModActivity extends BackActivity{
	private User user;
	private MesService service;
	/**
	 * isAdd chooses insert versus update; isUse mirrors the yes/no spinner and is the value that
	 * gets saved.
	 */
	private boolean isAdd,isUse;
	private Dictionary dict;
	private List<DictionaryCode> codes;
	private String selectDictCode;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		this.setContentView(R.layout.dictionary_mod);
		
		Bundle bundle = getIntent().getBundleExtra("Message");
		// By default a new entry is marked in use, and the screen stays in add mode unless a
		// positive id arrives.
		this.isUse = true;
		this.isAdd = true;
		int dictId = 0;
		if(bundle!=null)
		{
			// Yields -1 when the key is missing. Only ids above 0 mean edit, so no bundle, 0 or -1
			// all give add mode, while 7 gives edit.
			dictId = bundle.getInt("dict_id", -1);
			if(dictId>0){
				this.isAdd = false;
			}
		}
		
		user = ((MyApplication) getApplication()).getUser_2();
		service = new MesService(user,mHandler);
		
		if(isAdd)
		{
			super.setActionBar(getResources().getString(R.string.cdmes_dictadd_title));
			showAddView();
		}else{
			super.setActionBar(getResources().getString(R.string.cdmes_dictmodi_title));
			loading.show();
			// The form is built only when DICT_GETONE_SUCCESS arrives, in show().
			service.getDictById(dictId);
		}
	}
	
	private void showAddView(){
		service.getDictCodes();
		this.showSpinnerIsUse();
		// Add mode shows the code spinner and hides the read-only code name, since a new entry
		// needs a chosen code.
		this.findViewById(R.id.dict_code).setVisibility(View.VISIBLE);
		this.findViewById(R.id.dict_codename).setVisibility(View.GONE);
		((TextView)this.findViewById(R.id.modify)).setText(
				this.getResources().getString(R.string.add));
		
		this.findViewById(R.id.modify).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Dictionary d = new Dictionary();
				d.setCode(selectDictCode);
				String dictName = ((EditText)findViewById(R.id.dict_name)).getText().toString();
				if(dictName == null ||dictName.length()<1)
				{
					YHUtil.Alert(DictModActivity.this, getResources().getString(R.string.cdmes_dict_alter_namenull));
					return;
				}
				d.setName(dictName);
				
				d.setRemarks(((EditText)findViewById(R.id.dict_remarks)).getText().toString());
				
				// An empty sequence is saved as 0 and "12" is saved as 12, while "1.5" or "a"
				// shows an alert and nothing is sent.
				String s = ((EditText)findViewById(R.id.dict_seq)).getText().toString();
				if(s.length()<1)
				{
					d.setSeq(0);
				}else{
					try{
						d.setSeq(Integer.parseInt(s));
					}catch(NumberFormatException e){
						YHUtil.Alert(DictModActivity.this, "序号必须是整数");
						return;
					}
				}
				
				d.setUsed(isUse);
				loading.show();
				service.insertDict(d);
			}
		});
	}
	
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Hidden first, so every outcome below clears the loading indicator.
			loading.hide();
			switch (msg.what) {
			case MesService.DICTCODE_QUERY_FAIL:
				YHUtil.Alert(DictModActivity.this, getResources().getString(R.string.cdmes_dict_alter_queryfail));
				// Without the codes the form cannot be filled, so the screen closes; a failed
				// entry fetch below does the same.
				finish();
				break;
			case MesService.DICTCODE_QUERY_SUCCESS:
				  codes = (List<DictionaryCode>)msg.obj;
				   showSpinner();
				break;
			case MesService.DICT_GETONE_FAIL:
				YHUtil.Alert(DictModActivity.this, getResources().getString(R.string.cdmes_dict_alter_getfail));
				finish();
				break;
			case MesService.DICT_GETONE_SUCCESS:
				dict = (Dictionary)msg.obj;
				show();
			break;
			case MesService.DICT_UPDATE_FAIL:
				YHUtil.Alert(DictModActivity.this, getResources().getString(R.string.cdmes_dict_alter_modfail));
				break;
			case MesService.DICT_UPDATE_SUCCESS:
				YHUtil.Alert(DictModActivity.this, getResources().getString(R.string.cdmes_dict_alter_modsuccess));
				// Closing returns to DictActivity, whose onResume re-queries and shows the saved
				// entry.
				finish();
				break;
			case MesService.DICT_INSERT_FAIL:
				YHUtil.Alert(DictModActivity.this, getResources().getString(R.string.cdmes_dict_alter_insertfail));
				break;
			case MesService.DICT_INSERT_SUCCESS:
				YHUtil.Alert(DictModActivity.this, getResources().getString(R.string.cdmes_dict_alter_insertsuccess));
				finish();
				break;
			default:
				break;
			}
		}
	};
	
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

		Spinner spDict = (Spinner) this.findViewById(R.id.dict_code);
		spDict.setAdapter(adapterDict);
		spDict.setSelection(0, true);
		// Set directly because the listener below is attached after setSelection and does not
		// report this first pick.
		selectDictCode  = codes.get(0).getCode();
		spDict.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectDictCode = codes.get(position).getCode();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void showSpinnerIsUse(){
		// Position 0 means in use and position 1 means not in use; the listener maps positions
		// back the same way.
		String[] useItems =new String[2];
		useItems[0] = getResources().getString(R.string.cdmes_dict_isuse_y);
		useItems[1]= getResources().getString(R.string.cdmes_dict_isuse_n);
		ArrayAdapter<String> adapterUse = new ArrayAdapter<String>(this, R.layout.spinner_text, useItems);
		adapterUse.setDropDownViewResource(R.layout.spinner_item);

		Spinner spUse = (Spinner) this.findViewById(R.id.dict_use);
		spUse.setAdapter(adapterUse);
		
		// In edit mode the fetched entry's flag decides the selection; in add mode dict is still
		// null and the default of true stays.
		if(dict!=null)
		{
			isUse = dict.isUsed();
		}
		if(isUse)
		{
			spUse.setSelection(0, true);
		}else{
			spUse.setSelection(1, true);
		}
		
		spUse.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position==0)
				{
					isUse = true;
				}else{
					isUse = false;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Edit mode shows the code name as plain text, fills the fields from the fetched entry, then
	 * wires the button to update it.
	 */
	private void show(){
		((TextView)this.findViewById(R.id.dict_codename)).setText(dict.getCodeName());
		
		((EditText)this.findViewById(R.id.dict_name)).setText(dict.getName());
		((EditText)this.findViewById(R.id.dict_remarks)).setText(dict.getRemarks());
		((EditText)this.findViewById(R.id.dict_seq)).setText(dict.getSeq()+"");
		
		showSpinnerIsUse();
		
		
		this.findViewById(R.id.modify).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String dictName = ((EditText)findViewById(R.id.dict_name)).getText().toString();
				if(dictName == null ||dictName.length()<1)
				{
					YHUtil.Alert(DictModActivity.this, getResources().getString(R.string.cdmes_dict_alter_namenull));
					return;
				}
				// Edits the fetched object in place, so any field not on the form is sent back
				// exactly as it was fetched.
				dict.setName(dictName);
				
				dict.setRemarks(((EditText)findViewById(R.id.dict_remarks)).getText().toString());
				
				String s = ((EditText)findViewById(R.id.dict_seq)).getText().toString();
				if(s.length()<1)
				{
					dict.setSeq(0);
				}else{
					try{
						dict.setSeq(Integer.parseInt(s));
					}catch(NumberFormatException e){
						YHUtil.Alert(DictModActivity.this, "序号必须是整数");
						return;
					}
				}
				
				dict.setUsed(isUse);
				loading.show();
				service.updateDict(dict);
			}
		});
	}
}
