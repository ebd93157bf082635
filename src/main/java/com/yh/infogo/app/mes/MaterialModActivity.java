/*
 * Lets a user create a new material or edit an existing one, sends it through MesService and
 * reacts to the service's result messages. onCreate picks the mode from the "obj_id" extra. With
 * no extra, or an id of 0 or less, it builds the add form at once. With a positive id it shows the
 * loading indicator and asks the service for the record, and mHandler draws the edit form when the
 * record arrives. Both forms check the name and code, parse the sequence, copy the spinner's isUse
 * flag and call insert or update.
 */
package com.yh.infogo.app.mes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.util.YHUtil;

public class MaterialModActivity extends BackActivity {
	private User user;
	private MesService service;
	/**
	 * Stays true unless a positive obj_id was passed, and it decides which form is drawn and which
	 * service call is made.
	 */
	private boolean isAdd;
	/**
	 * Shared by the spinner listener and both save handlers: spinner position 0 means used, any
	 * other position means unused.
	 */
	private boolean isUse;
	/**
	 * Null in add mode; set only when MATER_GETONE_SUCCESS arrives, and the edit form then changes
	 * this same object in place before sending it.
	 */
	private Material material;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(8);
		this.setContentView(R.layout.material_one_mod);
		// 获得Activity传递来的参数
		Bundle extras = getIntent().getBundleExtra("Message");
		int obj_id = 0;
		// 默认激活
		isUse = true;
		//判断是增加还是修改
		isAdd = true;
		if (extras != null) {
			// A missing key gives -1, so no id, -1 and 0 all keep add mode; for example, obj_id 5
			// switches to edit mode.
			obj_id = extras.getInt("obj_id", -1);
			if (obj_id>0) isAdd = false;
		}
		
		this.user = ((MyApplication)getApplication()).getUser_2();
		// The service is given mHandler, so every fetch, insert and update result comes back
		// through handleMessage below.
		service = new MesService(user, mHandler);
		//开始绘制界面
		if (isAdd) {
			// 设置界面
			super.setActionBar(this.getResources().getString(R.string.cdmes_mater_add));
			// 显示界面
			showAddView();
		} else {
			// 设置界面
			super.setActionBar(this.getResources().getString(R.string.cdmes_mater_mod));
			// 通信过程
			loading.show();
			// The edit form is drawn only after the record arrives; until then the loading
			// indicator covers the screen.
			service.getMaterial(obj_id);
		}
	}
	/**
	 * 新增视图
	 */
	private void showAddView() {
		//设置是否使用下拉菜单
		showSpinnerIsUse();
		//修改按钮
		((TextView)findViewById(R.id.modify)).setText(this.getResources().getString(R.string.add));
		findViewById(R.id.modify).setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View view) {
			//新建对象
				Material d = new Material();
				//获取名称
				String name = ((EditText)findViewById(R.id.mater_name)).getText().toString();
				// An empty name stops the save with an alert before anything is sent; the code
				// check below works the same way.
				if (name==null||name.length()<1) {
					YHUtil.Alert(MaterialModActivity.this, MaterialModActivity.this.getResources().getString(R.string.cdmes_mater_alert_namenull));
					return;
				}
				//获取代码
				String code = ((EditText)findViewById(R.id.mater_code)).getText().toString();
				if (code==null||code.length()<1) {
					YHUtil.Alert(MaterialModActivity.this, MaterialModActivity.this.getResources().getString(R.string.cdmes_mater_alert_codenull));
					return;
				}
				//设置名称
				d.setName(name);
				//设置代码
				d.setCode(code);
				//获取备注
				d.setRemarks(((EditText)findViewById(R.id.mater_remarks)).getText().toString());
				//获取序号
				String seq = ((EditText)findViewById(R.id.mater_seq)).getText().toString();
				// Empty text stores 0; text that is no int is refused.
				if (seq.length()<1) d.setSeq(0);
				else {
					try {
						// For example, "12" stores 12, while "1a" or a number outside int range
						// throws, shows the alert and sends nothing.
						d.setSeq(Integer.parseInt(seq));
					} catch (NumberFormatException e) {
						YHUtil.Alert(MaterialModActivity.this, "序号必须是整数");
						return;
					}
				}
				//获取是否有效
				d.setUsed(isUse);
				//通信过程
				loading.show();
				// Loading stays visible until mHandler receives the insert result.
				service.insertMaterial(d);
			}
		});
	}
	
	/**
	 * 显示是否使用的下拉菜单
	 */
	private void showSpinnerIsUse() {
		String[] dataIsUse = new String[] {
			this.getResources().getString(R.string.cdmes_dict_isuse_y),
			this.getResources().getString(R.string.cdmes_dict_isuse_n)
		};
		ArrayAdapter<String> adapterUse = new ArrayAdapter<String>(this,  
				R.layout.spinner_text, dataIsUse);        
		adapterUse.setDropDownViewResource(R.layout.spinner_item);
		Spinner spUse = (Spinner)findViewById(R.id.mater_use);
		spUse.setAdapter(adapterUse);
		//已有数据时直接获取激活状态
		if (material != null) {
			// In edit mode the spinner starts from the loaded record's state; in add mode isUse
			// keeps its default of true.
			isUse = material.isUsed();
		}
		// The selection is set before the listener is attached, and the listener only mirrors the
		// position into isUse, so the flag stays in step with what the spinner shows.
		if (isUse==true) spUse.setSelection(0, true);
		else spUse.setSelection(1, true);
		//消息响应事件
		spUse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				if (position==0) {
					//设置为使用
					isUse = true;
				} else {
					//设置为不使用
					isUse = false;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	/**
	 * 显示数据
	 */
	private void show() {
		//设置代码
		((TextView)findViewById(R.id.mater_code)).setText(material.getCode());
		//设置名称
		((EditText)findViewById(R.id.mater_name)).setText(material.getName());
		//设置备注
		((EditText)findViewById(R.id.mater_remarks)).setText(material.getRemarks());
		//设置序号
		((EditText)findViewById(R.id.mater_seq)).setText(material.getSeq()+"");
		//显示是否可用
		showSpinnerIsUse();
		//修改按钮
		findViewById(R.id.modify).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//获取名称
				String name = ((EditText)findViewById(R.id.mater_name)).getText().toString();
				if (name==null||name.length()<1) {
					YHUtil.Alert(MaterialModActivity.this, MaterialModActivity.this.getResources().getString(R.string.cdmes_mater_alert_namenull));
					return;
				}
				//获取代码
				String code = ((EditText)findViewById(R.id.mater_code)).getText().toString();
				if (code==null||code.length()<1) {
					YHUtil.Alert(MaterialModActivity.this, MaterialModActivity.this.getResources().getString(R.string.cdmes_mater_alert_codenull));
					return;
				}
				//设置名称
				material.setName(name);
				//设置代码
				material.setCode(code);
				//设置备注
				material.setRemarks(((EditText)findViewById(R.id.mater_remarks)).getText().toString());
				//获取序号
				String seq = ((EditText)findViewById(R.id.mater_seq)).getText().toString();
				// Same sequence rule as the add form: empty text stores 0 and text that is not an
				// int is refused.
				if (seq.length()<1) material.setSeq(0);
				else {
					try {
						material.setSeq(Integer.parseInt(seq));
					} catch (NumberFormatException e) {
						YHUtil.Alert(MaterialModActivity.this, "序号必须是整数");
						return;
					}
				}
				//设置是否可用
				material.setUsed(isUse);
				//通信过程
				loading.show();
				// The object sent is the loaded record, already changed in place. After a failed
				// update it keeps the edited values while the screen stays open.
				service.updateMaterial(material);
			}
		});
	}

	//数据传递和消息显示
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message, unknown codes included, so each service reply clears the
			// indicator.
			loading.hide();
			switch (msg.what) {
			// 显示获取的对象
			case MesService.MATER_GETONE_SUCCESS:
				// The cast relies on the service putting a Material in obj for this code.
				material = (Material)msg.obj;
				show();
				break;
			// 获取对象失败
			case MesService.MATER_GETONE_FAIL:
				YHUtil.Alert(MaterialModActivity.this, MaterialModActivity.this
						.getResources().getString(R.string.cdmes_mater_alert_getfail));
						// The screen closes after a failed fetch, since there is no record to
						// edit.
						MaterialModActivity.this.finish();
				break;
			// 新增成功
			case MesService.MATER_INSERT_SUCCESS:
				YHUtil.Alert(MaterialModActivity.this, MaterialModActivity.this
						.getResources().getString(R.string.cdmes_mater_alert_insertsuccess));
						MaterialModActivity.this.finish();
				break;
			// 新增失败
			case MesService.MATER_INSERT_FAIL:
				YHUtil.Alert(MaterialModActivity.this, MaterialModActivity.this
						.getResources().getString(R.string.cdmes_mater_alert_insertfail));
				// On failure the screen stays open with the entered values, so the user can press
				// the button again.
				break;
			// 更新ok
			case MesService.MATER_UPDATE_SUCCESS:
				YHUtil.Alert(MaterialModActivity.this, MaterialModActivity.this
						.getResources().getString(R.string.cdmes_mater_alert_updatesuccess));
				MaterialModActivity.this.finish();
				break;
			// 更新fail
			case MesService.MATER_UPDATE_FAIL:
				YHUtil.Alert(MaterialModActivity.this, MaterialModActivity.this
						.getResources().getString(R.string.cdmes_mater_alert_updatefail));
				break;
			//不执行操作
			default:
				// Unknown codes only hide the loading indicator.
				break;
			}
		}
	};
}
