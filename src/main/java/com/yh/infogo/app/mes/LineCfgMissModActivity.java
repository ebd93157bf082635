/*
 * Builds a form that creates or edits one line template: onCreate picks add or edit mode and asks
 * MesService for data, and mHandler takes each reply and starts the next step. In add mode the
 * chain is line list, then showLines, then the first line's area templates, then showSpiner. In
 * edit mode it is the stored template, then its line's area templates, then showSpiner.
 * showSpinnerById fills each dropdown from areaCfgMisses and copies selections into lineCfgMiss
 * through the reflection helpers. The modify button sends lineCfgMiss to saveLineCfgMiss, and a
 * success reply closes the screen.
 */
package com.yh.infogo.app.mes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.util.YHUtil;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Screen for adding or editing one ProLineCfgMiss. It is in edit mode only when the "obj_id" extra
 * is positive. Every dropdown on the page is bound by name to an int field of lineCfgMiss.
 */
public class LineCfgMissModActivity extends BackActivity {
	/**
	 * Stays 0 without a bundle and becomes -1 when the bundle lacks "obj_id"; any value of 0 or
	 * less keeps add mode.
	 */
	private int lineCfgMissId = 0;
	private User user;
	private MesService service;
	private ProLineCfgMiss lineCfgMiss;
	private List<ProLine> lines;
	private JSONArray areaCfgMisses;
	/**
	 * Placeholder entry with ID 0 that is put in front of every area list, so dropdown position 0
	 * means not configured.
	 */
	private JSONObject noCfg;
	/**
	 * Set once in onCreate; decides whether dropdowns start from stored ids (edit) or write 0 into
	 * every field (add).
	 */
	private boolean isAdd;
	@SuppressWarnings("deprecation")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading.hide();
			switch (msg.what) {
			case MesService.MATER_GETLINES_FAIL:
				YHUtil.Alert(LineCfgMissModActivity.this, "获得线路失败！");
				finish();
				break;
			case MesService.MATER_GETLINE_SUCCESS:
				lines = (List<ProLine>) msg.obj;
				showLines();
				// showLines returns without touching the spinner on a null or empty list, so this
				// check alone decides whether to close; otherwise the first line's templates are
				// requested, which matches the selection showLines just made.
				if (lines == null || lines.isEmpty()) {
					YHUtil.Alert(LineCfgMissModActivity.this, "系统中没有配置线路！");
					finish();
				} else
					service.getAreaCfgMiss(lines.get(0).getId());
				break;
			case MesService.PROLINECFGMISS_GET_FAIL:
				YHUtil.Alert(LineCfgMissModActivity.this, "获得线路模板失败！");
				finish();
				break;
			// Only alerts, so the screen stays open with the dropdowns left unfilled.
			case MesService.PROLINECFGMIS_AREACFMS_FAIL:
				YHUtil.Alert(LineCfgMissModActivity.this, "系统中没有配置任务模板！");
				break;
			case MesService.PROLINECFGMISS_GET_SUCCESS:
				lineCfgMiss = (ProLineCfgMiss) msg.obj;
				// In edit mode the area list is loaded only after the template arrives.
				// showSpinnerById then reads its stored ids from lineCfgMiss.
				service.getAreaCfgMiss(lineCfgMiss.getProLineId());
				((TextView) findViewById(R.id.line_name)).setText(lineCfgMiss
						.getProLineName());
				break;
			case MesService.PROLINECFGMISS_SAVE_FAIL:
				YHUtil.Alert(LineCfgMissModActivity.this, "线路模板保存失败！");
				break;
			case MesService.PROLINECFGMISS_SAVE_SUCCESS:
				YHUtil.Alert(LineCfgMissModActivity.this, "线路模板保存成功！");
				finish();
				break;
			case MesService.PROLINECFGMIS_AREACFMS_SUCCESS:
				areaCfgMisses = (JSONArray) msg.obj;
				if (!isAdd) {
					JSONArray newd = new JSONArray();
					for (int i = 0; i < areaCfgMisses.size(); i++) {
						JSONObject one = areaCfgMisses.getJSONObject(i);
					}
				}
				// Prepending noCfg shifts server entries by one, so spinner position p maps to
				// element p; e.g. server [A(ID 5), B(ID 7)] becomes [none(0), A, B], and picking
				// position 2 writes 7.
				areaCfgMisses.add(0, noCfg);
				// Rebuilds every dropdown; in add mode this also resets every template field to 0,
				// so choosing another line clears earlier picks.
				showSpiner();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.line_cfgmiss_one_mod);
		// All extras come from the bundle stored under "Message".
		Bundle b = getIntent().getBundleExtra("Message");
		this.isAdd = true;
		noCfg = new JSONObject();
		noCfg.put("ID", 0);
		noCfg.put("NAME", "--不配置--");
		if (b != null) {
			lineCfgMissId = b.getInt("obj_id", -1);
			if (lineCfgMissId > 0)
				this.isAdd = false;
		}
		user = ((MyApplication) getApplication()).getUser_2();
		// Passing mHandler makes every request below answer through handleMessage.
		service = new MesService(user, mHandler);
		if (this.isAdd) {
			super.setActionBar("新增线路模板");
			((TextView) findViewById(R.id.modify)).setText(getResources()
					.getString(R.string.add));
			// Only add mode creates lineCfgMiss here. In edit mode it stays null until reply 140051.
			lineCfgMiss = new ProLineCfgMiss();
			findViewById(R.id.line_name).setVisibility(View.GONE);
			findViewById(R.id.line).setVisibility(View.VISIBLE);
			// No loading indicator in add mode; the reply goes to the line-list case of the
			// handler.
			this.service.getProLines();
		} else {
			super.setActionBar("修改线路模板");
			((TextView) findViewById(R.id.modify)).setText(getResources()
					.getString(R.string.modify));
			findViewById(R.id.line_name).setVisibility(View.VISIBLE);
			findViewById(R.id.line).setVisibility(View.GONE);
			loading.show();
			// The reply fills lineCfgMiss and then requests the area templates of its line.
			this.service.getLineCfgMiss(lineCfgMissId);
		}
		findViewById(R.id.modify).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves whatever lineCfgMiss holds at click time; the result comes back as the
				// save success or fail message.
				service.saveLineCfgMiss(lineCfgMiss);
			}
		});
	}

	/**
	 * Shows line names in list order, so spinner position i is lines.get(i); selects the first
	 * line and stores its id before the listener is attached.
	 */
	private void showLines() {
		if (this.lines == null || this.lines.isEmpty())
			return;
		String[] showcodes = new String[this.lines.size()];
		for (int i = 0; i < this.lines.size(); i++) {
			ProLine one = this.lines.get(i);
			showcodes[i] = one.getName();
		}
		ArrayAdapter<String> adapterLine = new ArrayAdapter<String>(this,
				R.layout.spinner_text, showcodes);
		adapterLine.setDropDownViewResource(R.layout.spinner_item);
		Spinner spLine = (Spinner) findViewById(R.id.line);
		spLine.setAdapter(adapterLine);
		spLine.setSelection(0, true);
		lineCfgMiss.setProLineId(this.lines.get(0).getId());
		spLine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Each new line selection stores its id and requests that line's area templates,
				// whose reply rebuilds all dropdowns.
				lineCfgMiss.setProLineId(lines.get(position).getId());
				service.getAreaCfgMiss(lineCfgMiss.getProLineId());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Each call passes a view id and the lineCfgMiss field of the same name. The field is matched
	 * ignoring case. This runs only after reply 140057 has set areaCfgMisses.
	 */
	private void showSpiner() {
		showSpinnerById(R.id.FROM_ACDA_CFGMISSID, "FROM_ACDA_CFGMISSID");
		showSpinnerById(R.id.FROM_ADCA_CFGMISSID, "FROM_ADCA_CFGMISSID");
		showSpinnerById(R.id.FROM_BCDB_CFGMISSID, "FROM_BCDB_CFGMISSID");
		showSpinnerById(R.id.FROM_BDCB_CFGMISSID, "FROM_BDCB_CFGMISSID");
		showSpinnerById(R.id.FROM_AW_CFGMISSID, "FROM_AW_CFGMISSID");
		showSpinnerById(R.id.FROM_BW_CFGMISSID, "FROM_BW_CFGMISSID");
		showSpinnerById(R.id.FROM_AW_AUTO_CFGMISSID, "FROM_AW_AUTO_CFGMISSID");
		showSpinnerById(R.id.FROM_BW_AUTO_CFGMISSID, "FROM_BW_AUTO_CFGMISSID");
		showSpinnerById(R.id.FROM_AB_CFGMISSID, "FROM_AB_CFGMISSID");
		showSpinnerById(R.id.FROM_BA_CFGMISSID, "FROM_BA_CFGMISSID");
		showSpinnerById(R.id.FROM_AR_CFGMISSID, "FROM_AR_CFGMISSID");
		showSpinnerById(R.id.FROM_BR_CFGMISSID, "FROM_BR_CFGMISSID");
		showSpinnerById(R.id.FROM_RA_CFGMISSID, "FROM_RA_CFGMISSID");
		showSpinnerById(R.id.FROM_RB_CFGMISSID, "FROM_RB_CFGMISSID");
		showSpinnerById(R.id.FROM_RA_AUTO_CFGMISSID, "FROM_RA_AUTO_CFGMISSID");
		showSpinnerById(R.id.FROM_RB_AUTO_CFGMISSID, "FROM_RB_AUTO_CFGMISSID");
		showSpinnerById(R.id.FROM_RE_CFGMISSID, "FROM_RE_CFGMISSID");
		showSpinnerById(R.id.FROM_AE_CFGMISSID, "FROM_AE_CFGMISSID");
		showSpinnerById(R.id.FROM_BE_CFGMISSID, "FROM_BE_CFGMISSID");
		showSpinnerById(R.id.FROM_ER_CFGMISSID, "FROM_ER_CFGMISSID");
		showSpinnerById(R.id.TO_WCDA_CFGMISSID, "TO_WCDA_CFGMISSID");
		showSpinnerById(R.id.TO_WCDB_CFGMISSID, "TO_WCDB_CFGMISSID");
		showSpinnerById(R.id.TO_WDCA_CFGMISSID, "TO_WDCA_CFGMISSID");
		showSpinnerById(R.id.TO_WDCB_CFGMISSID, "TO_WDCB_CFGMISSID");
		showSpinnerById(R.id.TO_WCW_CFGMISSID, "TO_WCW_CFGMISSID");
		showSpinnerById(R.id.TO_WDW_CFGMISSID, "TO_WDW_CFGMISSID");
		showSpinnerById(R.id.TO_WCA_CFGMISSID, "TO_WCA_CFGMISSID");
		showSpinnerById(R.id.TO_WCB_CFGMISSID, "TO_WCB_CFGMISSID");
		showSpinnerById(R.id.TO_WDA_CFGMISSID, "TO_WDA_CFGMISSID");
		showSpinnerById(R.id.TO_WDB_CFGMISSID, "TO_WDB_CFGMISSID");

		showSpinnerById(R.id.FROM_ABW_CFGMISSID, "FROM_ABW_CFGMISSID");
		showSpinnerById(R.id.FROM_BAW_CFGMISSID, "FROM_BAW_CFGMISSID");

		showSpinnerById(R.id.FROM_ABW_AUTO_CFGMISSID,
				"FROM_ABW_AUTO_CFGMISSID");

		showSpinnerById(R.id.FROM_BAW_AUTO_CFGMISSID,
				"FROM_BAW_AUTO_CFGMISSID");
		showSpinnerById(R.id.FROM_FWA_CFGMISSID, "FROM_FWA_CFGMISSID");
		showSpinnerById(R.id.FROM_FWB_CFGMISSID, "FROM_FWB_CFGMISSID");
		showSpinnerById(R.id.FROM_IA_CFGMISSID, "FROM_IA_CFGMISSID");
		showSpinnerById(R.id.FROM_IB_CFGMISSID, "FROM_IB_CFGMISSID");
		showSpinnerById(R.id.FROM_AI_CFGMISSID, "FROM_AI_CFGMISSID");
		showSpinnerById(R.id.FROM_BI_CFGMISSID, "FROM_BI_CFGMISSID");
		showSpinnerById(R.id.TO_WCFW_CFGMISSID, "TO_WCFW_CFGMISSID");
		showSpinnerById(R.id.TO_WDFW_CFGMISSID, "TO_WDFW_CFGMISSID");
		showSpinnerById(R.id.TO_WCDFW_CFGMISSID, "TO_WCDFW_CFGMISSID");
		showSpinnerById(R.id.TO_WDCFW_CFGMISSID, "TO_WDCFW_CFGMISSID");

		showSpinnerById(R.id.FROMC_IAI_CFGMISSID, "FROMC_IAI_CFGMISSID");
		showSpinnerById(R.id.FROMC_IBI_CFGMISSID, "FROMC_IBI_CFGMISSID");
		showSpinnerById(R.id.FROMC_AT_CFGMISSID, "FROMC_AT_CFGMISSID");
		showSpinnerById(R.id.FROMC_BT_CFGMISSID, "FROMC_BT_CFGMISSID");
		showSpinnerById(R.id.TOC_CT_CFGMISSID, "TOC_CT_CFGMISSID");
		showSpinnerById(R.id.TOC_DT_CFGMISSID, "TOC_DT_CFGMISSID");
		showSpinnerById(R.id.FROMO_TAW_CFGMISSID, "FROMO_TAW_CFGMISSID");
		showSpinnerById(R.id.FROMO_TBW_CFGMISSID, "FROMO_TBW_CFGMISSID");
		showSpinnerById(R.id.FROMO_IA_CFGMISSID, "FROMO_IA_CFGMISSID");
		showSpinnerById(R.id.FROMO_IB_CFGMISSID, "FROMO_IB_CFGMISSID");
		showSpinnerById(R.id.TOO_TCFW_CFGMISSID, "TOO_TCFW_CFGMISSID");
		showSpinnerById(R.id.TOO_TDFW_CFGMISSID, "TOO_TDFW_CFGMISSID");
	}

	/**
	 * Builds one dropdown of template names from areaCfgMisses and binds it to the lineCfgMiss
	 * field matching name; name is final so the listener can use it.
	 */
	private void showSpinnerById(int rid, final String name) {
		String[] showcodes = new String[this.areaCfgMisses.size()];
		for (int i = 0; i < this.areaCfgMisses.size(); i++) {
			JSONObject one = this.areaCfgMisses.getJSONObject(i);
			showcodes[i] = one.getString("NAME");
		}

		ArrayAdapter<String> adapterCfgMiss = new ArrayAdapter<String>(this,
				R.layout.spinner_text, showcodes);
		adapterCfgMiss.setDropDownViewResource(R.layout.spinner_item);
		Spinner spCfgMiss = (Spinner) findViewById(rid);
		spCfgMiss.setAdapter(adapterCfgMiss);
		int showIndex = 0;
		if (!this.isAdd) {
			// Returns 0 when the field is missing or unreadable, which matches noCfg's ID, so that
			// case also selects position 0.
			int nid = readAttributeValue(this.lineCfgMiss, name);
			Log.i("LOGIN", name + "=" + nid);
			// Linear search for the stored id; with no match showIndex stays 0, so an id missing
			// from the list shows as not configured.
			for (int i = 0; i < this.areaCfgMisses.size(); i++) {
				JSONObject one = this.areaCfgMisses.getJSONObject(i);
				if (one.getIntValue("ID") == nid) {
					showIndex = i;
					break;
				}
			}
		} else {
			// Element 0 is noCfg at this point, so add mode writes 0 into each field.
			writeAttributeValue(this.lineCfgMiss, name, this.areaCfgMisses
					.getJSONObject(0).getIntValue("ID"));
			showIndex = 0;
		}
		spCfgMiss.setSelection(showIndex, true);
		spCfgMiss.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Every later pick copies the chosen entry's ID into the bound field.
				writeAttributeValue(
						lineCfgMiss,
						name,
						areaCfgMisses.getJSONObject(position).getIntValue(
								"ID"));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Looks only at fields declared on the object's runtime class, not inherited ones, and writes
	 * the first whose name matches ignoring case.
	 */
	private void writeAttributeValue(ProLineCfgMiss obj, String proName,
			int value) {
		try {
			Class<?> ownerClass = obj.getClass();
			Field[] properties = ownerClass.getDeclaredFields();
			for (int i = 0; i < properties.length; i++) {
				Field field = properties[i];
				String key = field.getName();
				if (key.equalsIgnoreCase(proName)) {
					field.setInt(obj, value);
					return;
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Same field lookup as writeAttributeValue; the value is turned to text and parsed back to
	 * int.
	 */
	private int readAttributeValue(ProLineCfgMiss obj, String proName) {
		try {
			Class<?> ownerClass = obj.getClass();
			Field[] properties = ownerClass.getDeclaredFields();
			for (int i = 0; i < properties.length; i++) {
				Field field = properties[i];
				String key = field.getName();
				if (key.equalsIgnoreCase(proName)) {
					Log.i("LOGIN", proName + ":=" + field.get(obj));
					return Integer.parseInt(field.get(obj).toString());
				}
			}
		} catch (Exception e) {

		}
		return 0;
	}
}
