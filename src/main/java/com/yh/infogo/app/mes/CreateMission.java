/*
 * Popup form that creates a mission for one production line and robot. The constructor starts two
 * lookups and then inflates and shows the popup: the line's materials come from MesService and the
 * robot's mission templates come from LineBussOperService. Result codes from both services are
 * handled in dealMessage, which fills one spinner per list; the spinners record the user's picks
 * in two index fields. The OK button reads those indexes plus the quantity and remarks fields and
 * asks LineBussOperService to create the mission, whose outcome also comes back to dealMessage.
 */
package com.yh.infogo.app.mes;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.yh.info.app.mainfunbt.FunShowWindow;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;

import java.util.List;

public class CreateMission extends FunShowWindow {
	private User user;
	private PopupWindow mask;
	private View layout,anchorView;
	private MesService service;
	private LineBussOperService operService;
	private List<LineMaterial> maters;
	private JSONArray cfgMissIds;
	/**
	 * Indexes into maters and cfgMissIds. Both start at 0, so the first entry counts as chosen
	 * when the user never touches a spinner.
	 */
	private int selectMatIndex=0,selectCfgMissIndes=0;
	
	private int proLineId,robotId;
	private String proLineName,robotName;
	public CreateMission(User user,
			Activity ctx, 
			View anchorView,
			int proLineId,String proLineName,
			int robotId,String robotName)
	{
		super(ctx, anchorView, user);
		
		this.anchorView = anchorView;
		this.user = user;
		this.proLineId = proLineId;
		this.proLineName = proLineName;
		this.robotId = robotId;
		this.robotName = robotName;
		
		// Both services get the same handler, so their result codes share the one switch in
		// dealMessage.
		service  = new MesService(this.user, mHandler);
		operService = new LineBussOperService(this.user, mHandler);
		
		service.queryLineMaterials(proLineId);
		operService.getFromCreateMissID(proLineId, robotId);
		
		// show() inflates layout, so it has to run before the two findViewById calls below, which
		// would otherwise find layout still null.
		show(anchorView);
		
		((TextView)layout.findViewById(R.id.line_name)).setText(proLineName);
		((TextView)layout.findViewById(R.id.robot_name)).setText(robotName);
	}

	private void show(View anchor) {
		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth() - 70;

		LayoutInflater lif = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = lif.inflate(R.layout.line_create_mission, null);

		showWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT) {

			@Override
			public void dismiss() {
				super.dismiss();
			}
		};
		showWindow.setFocusable(true);
		mask = this.addMask(showWindow, anchor);
		
		layout.findViewById(R.id.cancel).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Closing goes through the mask returned by addMask, the same call used after a
				// load failure or a successful create.
				mask.dismiss();
			}
		});
		
		layout.findViewById(R.id.ok).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Does nothing until both lists have arrived, and keeps a stale index from reading
				// past the end of a shorter list.
				if (cfgMissIds == null || maters == null || selectCfgMissIndes >= cfgMissIds.size() || selectMatIndex >= maters.size()) return;
				// The template is sent by its MISSION_NAME even though the spinner showed
				// MISSION_LABEL; the material is sent by its id.
				String missName = cfgMissIds.getJSONObject(selectCfgMissIndes).getString("MISSION_NAME");
				int matId = maters.get(selectMatIndex).getId();
				String num = ((EditText)layout.findViewById(R.id.material_num)).getText().toString();
				String remarks = ((EditText)layout.findViewById(R.id.miss_remarks)).getText().toString();
				
				// Integer.parseInt throws on an empty or non-numeric quantity such as "" or "5kg",
				// so the alert fires and the popup stays open; any exception from
				// createFromMission lands in the same catch.
				try{
					operService.createFromMission(proLineId, robotId,matId, missName, Integer.parseInt(num), remarks);
					mask.dismiss();
				}catch(Exception e)
				{
					alert("请输入物料数量");
				}
			}
		});
		showWindow.setBackgroundDrawable(this.getDrawable());
		showWindow.update();
		showWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
	
	private void showLMs()
	{
		// One display name per material, in the order of maters, so a spinner position is directly
		// an index into maters; with three materials, picking the second sets selectMatIndex to 1.
		String[] showcodes = new String[maters.size()];
		for (int i = 0; i < maters.size(); i++) {
			showcodes[i] = maters.get(i).getName();
		}
		ArrayAdapter<String> adapterMaterial = new ArrayAdapter<String>(ctx, R.layout.spinner_text, showcodes);
		adapterMaterial.setDropDownViewResource(R.layout.spinner_item);

		Spinner spMaterial = (Spinner) layout.findViewById(R.id.material);
		spMaterial.setAdapter(adapterMaterial);
		// The listener is attached only after this selection, so the first pick relies on
		// selectMatIndex already being 0.
		spMaterial.setSelection(0, true);
		spMaterial.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectMatIndex = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	private void showMiss()
	{
		// Labels are taken from MISSION_LABEL of each JSON object in array order, so a position
		// maps straight to an index in cfgMissIds.
		String[] showcodes = new String[cfgMissIds.size()];
		for (int i = 0; i < cfgMissIds.size(); i++) {
			showcodes[i] = cfgMissIds.getJSONObject(i).getString("MISSION_LABEL");
		}
		ArrayAdapter<String> adapterCfgMiss = new ArrayAdapter<String>(ctx, R.layout.spinner_text, showcodes);
		adapterCfgMiss.setDropDownViewResource(R.layout.spinner_item);

		Spinner spCfgMiss = (Spinner) layout.findViewById(R.id.cfgmiss);
		spCfgMiss.setAdapter(adapterCfgMiss);
		spCfgMiss.setSelection(0, true);
		spCfgMiss.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				selectCfgMissIndes = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * If either list fails to load, the popup closes because no mission can be built. A failed
	 * create only alerts and leaves the form open for another try.
	 */
	protected void dealMessage(Message msg) {
		switch (msg.what) {
		case MesService.LINEMATER_SEARCH_FAIL:
			alert("获取线路物料失败");
			mask.dismiss();
			break;
		case MesService.LINEMATER_SEARCH_SUCCESS:
			maters = (List<LineMaterial>) msg.obj;
			showLMs();
			break;	
		case LineBussOperService.GETMISSLIST_FAIL:
			alert("获取机器人线路任务模板失败");
			mask.dismiss();
			break;
		case LineBussOperService.GETMISSLIST_SUCCESS:
			cfgMissIds = (JSONArray)msg.obj;
			showMiss();
			break;
		case LineBussOperService.CREATEMISS_FAIL:
			alert("任务创建失败");
			break;
		case LineBussOperService.CREATEMISS_SUCCESS:
			alert("任务创建成功");
			mask.dismiss();
			break;
		default:
			break;
		}
	}
}
