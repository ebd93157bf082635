/*
 * Creates or edits one production-line robot record through a form of spinners and a sequence
 * field. A positive obj_id in the launching bundle opens edit mode, which fetches the record and
 * then its area's robots and business points and its line's configuration list. Otherwise add mode
 * starts with an empty record and chains the area list, then lines, robots and points, then the
 * line's configurations. Each server answer comes back to mHandler as a message whose code picks
 * the redraw method, and every spinner listener writes its choice straight into the shared
 * proLineRobot. The save button is wired only once business points arrive, and it sends
 * proLineRobot as it stands.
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

import java.lang.reflect.Field;
import java.util.List;

public class ProLineRobotModActivity extends BackActivity {
	/**
	 * The record being built or edited; every spinner listener and the save button read and write
	 * this same object, so it must exist before any list answer is handled.
	 */
	private ProLineRobot proLineRobot;
	private User user;
	private MesService service;
	/**
	 * Stays 0 in add mode; otherwise holds the bundle's obj_id.
	 */
	private int proLineRobotId=0;
	/**
	 * Decides which widgets are visible and whether the config spinners start at the no-config
	 * entry or at the stored IDs.
	 */
	private boolean isAdd;
	/**
	 * Configuration entries for the current line, with noCfg inserted at index 0 so that spinner
	 * position and array index always match.
	 */
	private JSONArray areaCfgMisses;
	private List<Area> areas;
	private List<ProLine> lines;
	/**
	 * Shared first entry of every config spinner; its ID 0 stands for nothing configured.
	 */
	private JSONObject noCfg;
	/**
	 * Robots of the current area as JSON objects, read through their ID and NAME keys.
	 */
	private JSONArray robots;
	/**
	 * Business points of the current area, shared by all six point spinners and replaced on each
	 * answer.
	 */
	private List<BussPoint> bussPoints;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.line_robot_one_mod);

		Bundle bundle = getIntent().getBundleExtra("Message");
		isAdd = true;
		noCfg=new JSONObject();
		noCfg.put("ID", 0);
		noCfg.put("NAME", "--不配置--");
		if (bundle != null) {
			// A missing key gives -1, and both -1 and an explicit 0 fail the check below, so only
			// an ID above 0 opens edit mode.
			proLineRobotId = bundle.getInt("obj_id", -1);
			if (proLineRobotId > 0)
				isAdd = false;
		}

		/** API 级用户对象 */
		user = ((MyApplication) getApplication()).getUser_2();
		// mHandler is handed to the service so each request's result arrives back as a message
		// handled below.
		service = new MesService(user, mHandler);
		if (isAdd) {

			super.setActionBar("新增线路机器人");

			((TextView) findViewById(R.id.modify)).setText(getResources()
					.getString(R.string.add));
			// Add mode lets the user pick area and line from spinners; edit mode hides those
			// spinners and shows the stored names as text, so an existing record keeps its area
			// and line.
			findViewById(R.id.area).setVisibility(View.VISIBLE);
			findViewById(R.id.area_name).setVisibility(View.GONE);
			findViewById(R.id.line).setVisibility(View.VISIBLE);
			findViewById(R.id.line_name).setVisibility(View.GONE);
			// The empty record must exist before the areas answer arrives, because showAreas reads
			// and writes its area ID.
			proLineRobot = new ProLineRobot();
			service.getProLineAreas();
		} else {
			super.setActionBar("修改线路机器人");
			((TextView) findViewById(R.id.modify)).setText(getResources()
					.getString(R.string.modify));
			findViewById(R.id.area).setVisibility(View.GONE);
			findViewById(R.id.area_name).setVisibility(View.VISIBLE);
			findViewById(R.id.line).setVisibility(View.GONE);
			findViewById(R.id.line_name).setVisibility(View.VISIBLE);
			// Hidden again by the first message the handler receives.
			loading.show();
			service.getProLineRobot(proLineRobotId);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Runs for every message, success or failure alike, so any answer ends the loading
			// view.
			loading.hide();
			switch (msg.what) {
			
			case MesService.PROLINECFGMIS_AREACFMS_SUCCESS:
				
				
				areaCfgMisses = (JSONArray) msg.obj;
				if(!isAdd){
					JSONArray array=new JSONArray();
					for(int i=0;i<areaCfgMisses.size();i++){
						JSONObject obj=areaCfgMisses.getJSONObject(i);
					}
				}
				
				// Inserting noCfg first makes spinner position 0 mean ID 0; all 23 config spinners
				// are then rebuilt from this list.
				areaCfgMisses.add(0,noCfg);
				showSpiner();
				break;
			case MesService.PROLINEROBOT_GET_SUCCESS:
				proLineRobot=(ProLineRobot)msg.obj;
				// The three loads run independently and may answer in any order. Each answer's
				// handler reads the ids from proLineRobot, so proLineRobot must be set first.
				service.getAreaRobots(proLineRobot.getAreaId());
				service.getProLineBussPoint(proLineRobot.getAreaId());
				service.getAreaCfgMiss(proLineRobot.getProLineId());
				break;
			case MesService.MATER_GETLINE_SUCCESS:
				// Lines are only requested from showAreas, which runs in add mode.
				lines=(List<ProLine> )msg.obj;
				showLines();
				break;

			case MesService.PROLINE_AREAS_SUCCESS:
				// The first step of the add-mode chain; showAreas goes on to request lines, robots
				// and points.
				areas=(List<Area>)msg.obj;
				showAreas();
				break;
			case MesService.PROLINE_AREAS_FAIL:
				YHUtil.Alert(ProLineRobotModActivity.this,
						"获取业务区域失败！");
				// Without areas nothing can be chosen, so the screen closes.
				finish();
				break;
			case MesService.PROLINEROBOT_SAVE_SUCCESS:
				YHUtil.Alert(ProLineRobotModActivity.this,
						"线路机器人保存成功");
				ProLineRobotModActivity.this.finish();
				
				break;
			case MesService.PROLINECFGMIS_AREACFMS_FAIL:
				YHUtil.Alert(ProLineRobotModActivity.this,
						"系统中没有配置任务模板！");
				break;
			case MesService.PROLINE_AREABP_SUCCESS:
				// Each answer replaces the list and redraws the whole info section, so changing
				// area in add mode resets the six point spinners and rewires the save button.
				if(bussPoints!=null){
					bussPoints.clear();
				}
				bussPoints=null;
				bussPoints=(List<BussPoint>)msg.obj;
				showProLineRobotInfo();
				
				break;
			case MesService.PROLINE_AREABP_FAIL:
				YHUtil.Alert(ProLineRobotModActivity.this,
						"获取区域业务点位失败！");
				finish();
				break;
			case MesService.PROLINEROBOT_GET_FAIL:
				YHUtil.Alert(ProLineRobotModActivity.this,
						"获取线路机器人失败！");
				ProLineRobotModActivity.this.finish();
			
				break;

			case MesService.PROLINEROBOT_AREARBS_SUCCESS:
				// Drawn whenever robots arrive; in add mode this repeats on each area change.
				robots=(JSONArray)msg.obj;
				showRobotSpinner();

				break;
			case MesService.PROLINEROBOT_SAVE_FAIL:
				YHUtil.Alert(ProLineRobotModActivity.this,
						"线路机器人保存失败");
				break;
			case MesService.PROLINEROBOT_AREARBS_FAIL:
				YHUtil.Alert(ProLineRobotModActivity.this,
						"获取区域内机器人失败！");
				break;
			case MesService.MATER_GETLINES_FAIL:
				YHUtil.Alert(ProLineRobotModActivity.this,
						"获取线路失败");
				break;
			default:
				
			}
		}
	};

	/**
	 * Builds one config spinner from areaCfgMisses and binds it, through reflection, to the
	 * proLineRobot field whose name equals name ignoring case. For the binding to hold, name must
	 * match an int field declared in ProLineRobot; otherwise writes are dropped without notice and
	 * reads give 0.
	 */
	private void showSpinnerById(int rid,final String name){
		
		final String[] showcodes = new String[areaCfgMisses.size()];
		int showIndex=0;
		for(int i=0;i<areaCfgMisses.size();i++){
			showcodes[i]=areaCfgMisses.getJSONObject(i).getString("NAME");
		}
		
		
		ArrayAdapter<String> adapterCfgMiss;
		// 将可选内容与ArrayAdapter连接起来
		adapterCfgMiss = new ArrayAdapter<String>(this, R.layout.spinner_text,
				showcodes);
		// 设置下拉列表的风格
		adapterCfgMiss.setDropDownViewResource(R.layout.spinner_item);
		Spinner spCfgMiss = (Spinner) findViewById(rid);

		// 将adapter添加到spinner中
		spCfgMiss.setAdapter(adapterCfgMiss);
		int nid;
		// Add mode stores ID 0 at once, so a new record starts with every config unset; since this
		// reruns on each line change, earlier picks are cleared then too.
		if(isAdd){
			nid=0;
			writeAttributeValue(proLineRobot, name, areaCfgMisses.getJSONObject(nid).getIntValue("ID"));
			showIndex=0;
		}
		else{
			// Edit mode looks up the stored ID, e.g. entry IDs 0, 14, 22 with a stored 22 give
			// showIndex 2; with no match showIndex stays 0 and the field itself is not rewritten
			// here.
			nid=readAttributeValue(proLineRobot, name);
			Log.i("LOGIN", name+"="+nid);
			int j;
			for(j=0;j<areaCfgMisses.size();j++){
				
				if(areaCfgMisses.getJSONObject(j).getIntValue("ID")==nid){
					showIndex=j;
					break;
				}
				
			}
			
			
		}
		spCfgMiss.setSelection(showIndex, true);
		
		spCfgMiss.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// position indexes areaCfgMisses directly because the adapter was built from it in
				// the same order.
				writeAttributeValue(proLineRobot, name, areaCfgMisses.getJSONObject(position).getIntValue("ID"));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	/** 通过反射按字段名（忽略大小写）写入 int 值 */
	private void writeAttributeValue(ProLineRobot obj,String proName,int proValue){
		try{
		 // getDeclaredFields lists only fields declared by the runtime class itself, not inherited
		 // ones; the first case-insensitive name match wins and the loop stops.
		 Class<? extends ProLineRobot> cls = obj.getClass();
	        Field[] fields = cls.getDeclaredFields();
	        for (int i = 0; i < fields.length; i++) {
	            Field field = fields[i];
	            if(field.getName().equalsIgnoreCase(proName)){
	            	// setInt needs a field that accepts an int; any failure lands in the empty
	            	// catch, leaving obj unchanged with no report.
	            	field.setInt(obj, proValue);
	                break;
	            }
	            
	        }
		}catch(Exception e){
			;
		}
	}
	/** 通过反射按字段名（忽略大小写）读取 int 值，失败返回 0 */
	private int readAttributeValue(ProLineRobot obj,String proName){
		try{
		 Class<? extends ProLineRobot> cls = obj.getClass();
	        Field[] fields = cls.getDeclaredFields();
	        for (int i = 0; i < fields.length; i++) {
	            Field field = fields[i];
	            if(field.getName().equalsIgnoreCase(proName)){
	            	Log.i("LOGIN", proName+":="+field.get(obj));
	                // The value passes through toString and parseInt, so a null or non-numeric
	                // field throws, is caught, and the method falls through to 0.
	                return Integer.parseInt(field.get(obj).toString());
	            }
	            
	        }
		}catch(Exception e){
			;
		}
		// Reached when no declared field matches or reading failed.
		return 0;
	}
	private void showLines(){
		if(lines==null||lines.isEmpty())
			return;
		// There is no break, so with duplicate IDs the last match is shown and with none index 0;
		// e.g. IDs 5, 9, 12 and a stored 9 give showIndex 1.
		int showIndex=0;
		String[] showcodes = new String[lines.size()];
		for(int i=0;i<lines.size();i++){
			showcodes[i]=lines.get(i).getName();
			if(proLineRobot.getProLineId()==lines.get(i).getId())
				showIndex=i;
		}
		ArrayAdapter<String> adapterLine;
		// 将可选内容与ArrayAdapter连接起来
		adapterLine = new ArrayAdapter<String>(this, R.layout.spinner_text,
				showcodes);
		// 设置下拉列表的风格
		adapterLine.setDropDownViewResource(R.layout.spinner_item);
		Spinner spLine = (Spinner) findViewById(R.id.line);

		// 将adapter添加到spinner中
		spLine.setAdapter(adapterLine);
		spLine.setSelection(showIndex, true);
		// Writes the shown line back, so proLineRobot holds a listed line even if its previous ID
		// matched none. With no match, the first line is used.
		proLineRobot.setProLineId(lines.get(showIndex).getId());
		// Requesting configurations for the shown line starts the config spinners; the listener
		// repeats this on every later pick.
		service.getAreaCfgMiss(proLineRobot.getProLineId());
		spLine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				proLineRobot.setProLineId(lines.get(position).getId());
				service.getAreaCfgMiss(proLineRobot.getProLineId());
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
	}
	private void showAreas(){
		if(areas==null||areas.isEmpty())
			return;
		// Same matching as showLines: last match wins, no match leaves index 0.
		int showIndex=0;
		String[] showcodes = new String[areas.size()];
		for(int i=0;i<areas.size();i++){
			showcodes[i]=areas.get(i).getName();
			if(proLineRobot.getAreaId()==areas.get(i).getId())
				showIndex=i;
		}
		ArrayAdapter<String> adapterArea;
		// 将可选内容与ArrayAdapter连接起来
		adapterArea = new ArrayAdapter<String>(this, R.layout.spinner_text,
				showcodes);
		// 设置下拉列表的风格
		adapterArea.setDropDownViewResource(R.layout.spinner_item);
		Spinner spArea = (Spinner) findViewById(R.id.area);

		// 将adapter添加到spinner中
		spArea.setAdapter(adapterArea);
		spArea.setSelection(showIndex, true);
		// Records the shown area, then requests robots, lines and business points, whose answers
		// return through mHandler.
		proLineRobot.setAreaId(areas.get(showIndex).getId());
		service.getAreaRobots(areas.get(0).getId());
		service.getProLines();
		service.getProLineBussPoint(areas.get(0).getId());
		spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Changing area reloads robots and points but not lines, so the chosen line and
				// its configurations stay.
				proLineRobot.setAreaId(areas.get(position).getId());
				service.getAreaRobots(areas.get(position).getId());
				service.getProLineBussPoint(areas.get(position).getId());

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
	}
	/**
	 * Rebuilds all 23 config spinners; each string must equal, ignoring case, an int field of
	 * ProLineRobot, since reflection binds by that name.
	 */
	private void showSpiner(){
		showSpinnerById(R.id.FROM_AR_CFGMISSID,"FROM_AR_CFGMISSID");
		showSpinnerById(R.id.FROM_BR_CFGMISSID,"FROM_BR_CFGMISSID");
		showSpinnerById(R.id.FROM_RA_CFGMISSID,"FROM_RA_CFGMISSID");
		showSpinnerById(R.id.FROM_RB_CFGMISSID,"FROM_RB_CFGMISSID");
		showSpinnerById(R.id.FROM_RA_AUTO_CFGMISSID,"FROM_RA_AUTO_CFGMISSID");
		showSpinnerById(R.id.FROM_RB_AUTO_CFGMISSID,"FROM_RB_AUTO_CFGMISSID");
		
		showSpinnerById(R.id.FROM_RE_CFGMISSID,"FROM_RE_CFGMISSID");
		showSpinnerById(R.id.FROM_ER_CFGMISSID,"FROM_ER_CFGMISSID");
		showSpinnerById(R.id.FROM_RI_CFGMISSID,"FROM_RI_CFGMISSID");
		
		showSpinnerById(R.id.FROM_RAI_CFGMISSID,"FROM_RAI_CFGMISSID");
		showSpinnerById(R.id.FROM_RBI_CFGMISSID,"FROM_RBI_CFGMISSID");
		showSpinnerById(R.id.FROM_IR_CFGMISSID,"FROM_IR_CFGMISSID");
		
		showSpinnerById(R.id.FROM_RAB_CFGMISSID,"FROM_RAB_CFGMISSID");
		showSpinnerById(R.id.FROM_RBA_CFGMISSID,"FROM_RBA_CFGMISSID");
		
		showSpinnerById(R.id.FROM_FWR_CFGMISSID,"FROM_FWR_CFGMISSID");
		
		showSpinnerById(R.id.FROMC_RAI_CFGMISSID,"FROMC_RAI_CFGMISSID");
		showSpinnerById(R.id.FROMC_RBI_CFGMISSID,"FROMC_RBI_CFGMISSID");
		
		showSpinnerById(R.id.FROMC_RAT_CFGMISSID,"FROMC_RAT_CFGMISSID");
		showSpinnerById(R.id.FROMC_RBT_CFGMISSID,"FROMC_RBT_CFGMISSID");
		
		showSpinnerById(R.id.FROMC_RT_CFGMISSID,"FROMC_RT_CFGMISSID");
		showSpinnerById(R.id.FROMC_RW_CFGMISSID,"FROMC_RW_CFGMISSID");
		
		showSpinnerById(R.id.FROMO_TAR_CFGMISSID,"FROMO_TAR_CFGMISSID");
		showSpinnerById(R.id.FROMO_TBR_CFGMISSID,"FROMO_TBR_CFGMISSID");
	}
	/**
	 * Fills the text fields and the point and use spinners from proLineRobot, then wires save; it
	 * runs only on a business-point answer, which makes that answer the gate for saving in both
	 * modes.
	 */
	private void showProLineRobotInfo(){
		((TextView)this.findViewById(R.id.line_name)).setText(proLineRobot.getProLineName());
		((TextView)this.findViewById(R.id.area_name)).setText(proLineRobot.getAreaName());
		((EditText)this.findViewById(R.id.seq)).setText(""+proLineRobot.getSeq());
		showBussPointSpinner(R.id.from_a,"FROMA_BUSS_POINT_ID");
		showBussPointSpinner(R.id.from_b,"FROMB_BUSS_POINT_ID");
		showBussPointSpinner(R.id.to_c,"TOC_BUSS_POINT_ID");
		showBussPointSpinner(R.id.to_d,"TOD_BUSS_POINT_ID");
		showBussPointSpinner(R.id.to_w,"TOW_BUSS_POINT_ID");
		showBussPointSpinner(R.id.from_w,"FROMW_BUSS_POINT_ID");
		
		showIsUseSpinner();
		findViewById(R.id.modify).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty text saves 0. Text that is no int is refused.
				String name = ((EditText)ProLineRobotModActivity.this.findViewById(R.id.seq)).getText().toString();
				if(name.length()<1){
					proLineRobot.setSeq(0);
				}else
				{
					try {
						proLineRobot.setSeq(Integer.parseInt(name));
					} catch (NumberFormatException e) {
						YHUtil.Alert(ProLineRobotModActivity.this, "序号必须是整数");
						return;
					}
				}
				// Loading stays up until the save answer; success closes the screen, failure keeps
				// the form for another try.
				loading.show();
				service.saveProLineRobot(proLineRobot);
			}
		});
	}
	private void showIsUseSpinner(){
		String[] showcodes={"启用","不启用"};
		int showIndex;
		// Position 0 means enabled and 1 disabled; the listener maps back the same way.
		if (proLineRobot.isUse())
			showIndex = 0;
		else
			showIndex = 1;
		ArrayAdapter<String> adapterUse;
		// 将可选内容与ArrayAdapter连接起来
		adapterUse = new ArrayAdapter<String>(this,
				R.layout.spinner_text, showcodes);
		// 设置下拉列表的风格
		adapterUse.setDropDownViewResource(R.layout.spinner_item);
		Spinner spUse = (Spinner) findViewById(R.id.is_use);
		// 将adapter添加到spinner中
		spUse.setAdapter(adapterUse);
		spUse.setSelection(showIndex, true);
		spUse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					proLineRobot.setUse(true);
				} else {
					proLineRobot.setUse(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
	}
	private void showRobotSpinner(){
		if(robots==null||robots.isEmpty())
			return;
		// Last matching ID wins; e.g. robot IDs 2, 6 with a stored 6 give index 1.
		int showIndex = 0;
		final String[] showcodes = new String[robots.size()];
		for(int i=0;i<robots.size();i++){
			showcodes[i]=robots.getJSONObject(i).getString("NAME");
			if(proLineRobot.getRobotId()==robots.getJSONObject(i).getIntValue("ID"))
				showIndex=i;
		}

		ArrayAdapter<String> adapterRobot;
		// 将可选内容与ArrayAdapter连接起来
		adapterRobot = new ArrayAdapter<String>(this, R.layout.spinner_text,
				showcodes);
		// 设置下拉列表的风格
		adapterRobot.setDropDownViewResource(R.layout.spinner_item);
		Spinner spRobot = (Spinner) findViewById(R.id.robot);

		// 将adapter添加到spinner中
		spRobot.setAdapter(adapterRobot);
		spRobot.setSelection(showIndex, true);
		// Writes the shown robot back, so a stored ID that matches none is replaced by the first
		// robot's ID before save.
		proLineRobot.setRobotId(robots.getJSONObject(showIndex).getIntValue("ID"));
		spRobot.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				proLineRobot.setRobotId(robots.getJSONObject(position).getIntValue("ID"));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
	}
	/**
	 * Binds one business-point spinner to the proLineRobot field chosen by pointName. An empty or
	 * missing list leaves the spinner unset.
	 */
	private void showBussPointSpinner(int rid,final String pointName){
		if(bussPoints==null||bussPoints.isEmpty())
			return;
		int showIndex = 0;
		// Slot 0 holds the placeholder, so point i sits at position i+1; e.g. point IDs 3, 7 with
		// a stored 7 give showIndex 2.
		final String[] showcodes = new String[bussPoints.size()+1];
		showcodes[0]="--请选择--";
		for(int i=0;i<bussPoints.size();i++){
			showcodes[i+1]=bussPoints.get(i).getName();
			// pointName picks which getter is compared; a name matching none of the six leaves
			// showIndex at 0.
			if(pointName.equalsIgnoreCase("FROMA_BUSS_POINT_ID"))
			if(proLineRobot.getFromABussPointId()==bussPoints.get(i).getId())
				showIndex=i+1;
			if(pointName.equalsIgnoreCase("FROMB_BUSS_POINT_ID"))
				if(proLineRobot.getFromBBussPointId()==bussPoints.get(i).getId())
					showIndex=i+1;
			if(pointName.equalsIgnoreCase("TOC_BUSS_POINT_ID"))
				if(proLineRobot.getToCBussPointId()==bussPoints.get(i).getId())
					showIndex=i+1;
			if(pointName.equalsIgnoreCase("TOD_BUSS_POINT_ID"))
				if(proLineRobot.getToDBussPointId()==bussPoints.get(i).getId())
					showIndex=i+1;
			if(pointName.equalsIgnoreCase("TOW_BUSS_POINT_ID"))
				if(proLineRobot.getToWBussPointId()==bussPoints.get(i).getId())
					showIndex=i+1;
			if(pointName.equalsIgnoreCase("FROMW_BUSS_POINT_ID"))
				if(proLineRobot.getFromWBussPointId()==bussPoints.get(i).getId())
					showIndex=i+1;
		}
		Log.i("LOGIN", "bussPoints.size()="+bussPoints.size()+" showIndex="+showIndex);
		ArrayAdapter<String> adapterPoint;
		// 将可选内容与ArrayAdapter连接起来
		adapterPoint = new ArrayAdapter<String>(this, R.layout.spinner_text,
				showcodes);
		// 设置下拉列表的风格
		adapterPoint.setDropDownViewResource(R.layout.spinner_item);
		Spinner spPoint = (Spinner) findViewById(rid);

		// 将adapter添加到spinner中
		spPoint.setAdapter(adapterPoint);
		spPoint.setSelection(showIndex, true);
		// With the placeholder shown, the stored ID is left as it was; otherwise the matched ID is
		// written back, which keeps it unchanged.
		if(showIndex>0){
			if(pointName.equalsIgnoreCase("FROMA_BUSS_POINT_ID"))
				proLineRobot.setFromABussPointId(bussPoints.get(showIndex-1).getId());
			if(pointName.equalsIgnoreCase("FROMB_BUSS_POINT_ID"))
				proLineRobot.setFromBBussPointId(bussPoints.get(showIndex-1).getId());
			if(pointName.equalsIgnoreCase("TOC_BUSS_POINT_ID"))
				proLineRobot.setToCBussPointId(bussPoints.get(showIndex-1).getId());
			if(pointName.equalsIgnoreCase("TOD_BUSS_POINT_ID"))
				proLineRobot.setToDBussPointId(bussPoints.get(showIndex-1).getId());
			if(pointName.equalsIgnoreCase("TOW_BUSS_POINT_ID"))
				proLineRobot.setToWBussPointId(bussPoints.get(showIndex-1).getId());
			if(pointName.equalsIgnoreCase("FROMW_BUSS_POINT_ID"))
				proLineRobot.setFromWBussPointId(bussPoints.get(showIndex-1).getId());
		}
		spPoint.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The placeholder stores 0, meaning no point; other positions shift back by one to
				// index bussPoints.
				if(position==0){
					if(pointName.equalsIgnoreCase("FROMA_BUSS_POINT_ID"))
						proLineRobot.setFromABussPointId(0);
					if(pointName.equalsIgnoreCase("FROMB_BUSS_POINT_ID"))
						proLineRobot.setFromBBussPointId(0);
					if(pointName.equalsIgnoreCase("TOC_BUSS_POINT_ID"))
						proLineRobot.setToCBussPointId(0);
					if(pointName.equalsIgnoreCase("TOD_BUSS_POINT_ID"))
						proLineRobot.setToDBussPointId(0);
					if(pointName.equalsIgnoreCase("TOW_BUSS_POINT_ID"))
						proLineRobot.setToWBussPointId(0);
					if(pointName.equalsIgnoreCase("FROMW_BUSS_POINT_ID"))
						proLineRobot.setFromWBussPointId(0);
				}else
				{
					int pointIndex=position-1;
					if(pointName.equalsIgnoreCase("FROMA_BUSS_POINT_ID"))
						proLineRobot.setFromABussPointId(bussPoints.get(pointIndex).getId());
					if(pointName.equalsIgnoreCase("FROMB_BUSS_POINT_ID"))
						proLineRobot.setFromBBussPointId(bussPoints.get(pointIndex).getId());
					if(pointName.equalsIgnoreCase("TOC_BUSS_POINT_ID"))
						proLineRobot.setToCBussPointId(bussPoints.get(pointIndex).getId());
					if(pointName.equalsIgnoreCase("TOD_BUSS_POINT_ID"))
						proLineRobot.setToDBussPointId(bussPoints.get(pointIndex).getId());
					if(pointName.equalsIgnoreCase("TOW_BUSS_POINT_ID"))
						proLineRobot.setToWBussPointId(bussPoints.get(pointIndex).getId());
					if(pointName.equalsIgnoreCase("FROMW_BUSS_POINT_ID"))
						proLineRobot.setFromWBussPointId(bussPoints.get(pointIndex).getId());
				}
				

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		


		
	}
}
