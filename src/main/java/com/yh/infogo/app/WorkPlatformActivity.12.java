package com.yh.infogo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.MissionStatics;
import com.yh.infogo.app.model.RobotRealState;
import com.yh.infogo.app.model.RobotStateStatic;
import com.yh.infogo.app.model.TraffRuleIn;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;
import java.util.ArrayList;
import java.util.List;

public class WorkPlatformActivity extends Activity implements MapOpInterface ,MenuClickInterface{

	
	private MatrixImageView map;
	private int currMapId;
	
	private List<MapInfo> mapAreas;
	private WorkPlatformService service;
	
	private String[] funs;
	
	private List<RobotRealState> robotsPos;
	private MapSparkle mapSparkle;
	
	private Bitmap agvImg;
	private Dialog loading;
	private Handler mHandler;
	private boolean canGetRobotRealInfo;
	
	private View createLineView;
	private View curr_traff_set_light_red;
	
	private boolean needGetRobotLog;
	private long lastCheckSingleFunTime;
	private int getRobotLogRid;
	
	private boolean isShowTraffCtlObtained;
	
	private void showMapAreaOpton(){
		// Requires at least one map area; index 0 is read unguarded below.
		String[] areas = new String[mapAreas.size()];
		for(int i = 0 ;i < mapAreas.size();i++){
			areas[i] = mapAreas.get(i).getName();
		}
		ArrayAdapter<String> adapter = 
				new ArrayAdapter<String>(this,R.layout.spinner_text,areas);
		Spinner sp = (Spinner) findViewById(R.id.map_area_option);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		sp.setAdapter(adapter); 
		MapInfo.getInstance().setImgName(this.mapAreas.get(0).getImgName());
		MapInfo.getInstance().setDbId(mapAreas.get(0).getDbId());
		// If the saved map info has changed, the image is fetched again. Otherwise the map is
		// rebuilt from stored data.
		if(this.isSavedMapInfoVary(mapAreas.get(0))){
			loading.show();
			service.getMapImg(mapAreas.get(0));
		}else{
			loading.show();
			// Stops the polling thread from requesting robot positions while the map is
			// reinitialised.
			canGetRobotRealInfo = false;
			service.initMapInfo(mapAreas.get(0).getDbId());
			resetMap();
		}
		// A map id already chosen (1 or more) is kept; only an unset id falls back to the first
		// area.
		if(currMapId < 1){
			currMapId = mapAreas.get(0).getDbId();
		}
		sp.setSelection(0, true);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				currMapId = mapAreas.get(position).getDbId();
				if(WorkPlatformActivity.this.isSavedMapInfoVary(mapAreas.get(position))){
					WorkPlatformActivity.this.loading.show();
					// Pauses the sparkle thread so it does not post redraws while the new image
					// loads.
					mapSparkle.pause = true;
					WorkPlatformActivity.this.service.getMapImg(mapAreas.get(position));
				}else{
					loading.show();
					Log.i("LOGIN", "切换地图ID="+currMapId);
					WorkPlatformActivity.this.service.initMapInfo(mapAreas.get(position).getDbId());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}});
	}
	
	private void showMissionStatics(MissionStatics st){
		TextView textView = (TextView)this.findViewById(R.id.mission_execting_num);
		// Concatenating with "" passes a CharSequence to setText. An int argument would select the
		// resource-id overload instead.
		textView.setText(""+st.getExecting());
		TextView errText = (TextView)this.findViewById(R.id.mission_err_num);
		errText.setText(""+st.getErr());
		TextView noissText = (TextView)this.findViewById(R.id.mission_noissue_num);
		noissText.setText(""+st.getNoIssue());
	}
	
	private void showRobotNumInfo(RobotStateStatic st){
		TextView text=(TextView)this.findViewById(R.id.robot_num_sum);
		text.setText(""+st.getRobotSum());
		
		TextView text2=(TextView)this.findViewById(R.id.robot_connect_num);
		text2.setText(""+st.getOnlineSum());
		TextView text2_=(TextView)this.findViewById(R.id.robot_disconnect_num);
		text2_.setText(""+st.getOfflineSum());
		
		TextView text3=(TextView)this.findViewById(R.id.robot_work_num);
		text3.setText(""+st.getWorkingSum());
		TextView text4=(TextView)this.findViewById(R.id.robot_net_num);
		text4.setText(""+st.getNetModelSum());
		
		TextView text5=(TextView)this.findViewById(R.id.robot_idle_num);
		text5.setText(""+st.getIdleSum());
		TextView text6=(TextView)this.findViewById(R.id.robot_recharge_num);
		text6.setText(""+st.getRechargeSum());
		
		TextView text7=(TextView)this.findViewById(R.id.power_1_num);
		text7.setText(""+st.getBattery0Sum());
		TextView text8=(TextView)this.findViewById(R.id.power_2_num);
		text8.setText(""+st.getBattery1Sum());
		TextView text9=(TextView)this.findViewById(R.id.power_3_num);
		text9.setText(""+st.getBattery2Sum());
		TextView text10=(TextView)this.findViewById(R.id.power_4_num);
		text10.setText(""+st.getBattery3Sum());
	}

	private void changeMapVareRobotRealTimePos(){
		if(robotsPos == null || robotsPos.isEmpty() || MapInfo.getInstance().getPoints().isEmpty()){
			return;
		}
		// Undoes any scaling and re-bases every robot on its init coordinates plus the current
		// shift of the first map point. Exist is cleared until the next real-time update sets it
		// again.
		MapPoint p1 = MapInfo.getInstance().getPoints().get(0);
		for(RobotRealState rl : this.robotsPos){
			rl.setX(rl.getInitX());
			rl.setY(rl.getInitY());
			rl.endScale();
			rl.setExist(false);
			if(p1 != null){
				rl.offset(p1.getX() - p1.getInitX(), p1.getY() - p1.getInitY());
			}
		}
	}
	
	
	private void showRobotRealTimePos(List<RobotRealState> rs){
		if(robotsPos == null){
			robotsPos = new ArrayList<RobotRealState>();
		}
		if(rs == null || rs.isEmpty() || MapInfo.getInstance().getPoints().isEmpty()){
			for(RobotRealState rl : this.robotsPos){
				rl.setCanShow(false);
			}
			return;
		}
		MapPoint p1 = MapInfo.getInstance().getPoints().get(0);
		// Robots missing from the new list stay in robotsPos, flagged deleted and hidden, so they
		// reappear with their old fields if they come back.
		for(RobotRealState rl : this.robotsPos){
			boolean isDel = true;
			for(RobotRealState r : rs){
				if(r.getId() == rl.getId()){
					isDel = false;
					break;
				}
			}
			rl.setDel(isDel);
			if(isDel){
				rl.setCanShow(false);
			}
		}
		// Returns rather than skips: once an incoming robot reports isInScale, it and every later
		// entry in this batch are left unapplied until the next update.
		for(RobotRealState r : rs){
			boolean isNew = true;
			if(r.isInScale()){
				return;
			}
			for(RobotRealState rl : this.robotsPos){
				if(r.getId() == rl.getId()){
					isNew = false;
					rl.setExist(true);
					rl.setName(r.getName());
					rl.setAgvColorIdx(r.getAgvColorIdx());
					rl.setShowRunDir(r.isShowRunDir());
					//robot_cant_show
					if(!r.isCanShow()){
						rl.setCanShow(r.isCanShow());
						rl.setOnline(false);
						continue;
					}
					if(!r.isOnline()){
						rl.setOnline(false);
						continue;
					}
					// Entering state 2, or moving to a different near point, restarts the
					// magnetic-line display count.
					if(rl.getState() != 2 && r.getState() == 2){
						rl.setMagneticLineShowTimes(0);
					}
					if(rl.getNearPointUuid() != null && !rl.getNearPointUuid().equalsIgnoreCase(r.getNearPointUuid())){
						rl.setMagneticLineShowTimes(0);
						Log.i("LOGIN", "点位切换重新设置");
					}
					rl.setCanShow(r.isCanShow());
					rl.setOnline(true);

					rl.setAngle(r.getAngle());
					rl.setBattery(r.getBattery());
					rl.setNearPointUuid(r.getNearPointUuid());
					// Positions are kept twice: init coordinates come from the server, and x/y are
					// init plus the shift of the first map point. For example, if p1 has init
					// (100,50) and current (130,40), a robot at init (200,80) is drawn at
					// (230,70).
					float f = r.getInitX() - rl.getInitX();
					float f1 = r.getInitY() - rl.getInitY();
					rl.setInitX(r.getInitX());
					rl.setInitY(r.getInitY());
					rl.setOnLineAUuid(r.getOnLineAUuid());
					rl.setOnLineBUuid(r.getOnLineBUuid());
					rl.setDisToAScale(r.getDisToAScale());
					rl.setRotate(r.getRotate());
					rl.setImgIdx(r.getImgIdx());
					rl.setA(r.getA());
					rl.setB(r.getB());
					// x and y are overwritten from the new init values before the offset is
					// applied, so the offset never accumulates across updates.
					rl.x = r.getInitX();
					rl.y = r.getInitY();
					if(p1 != null){
						rl.offset(p1.getX() - p1.getInitX(), p1.getY() - p1.getInitY());
					}
					
					rl.setRobotX(r.getRobotX());
					rl.setRobotY(r.getRobotY());
					rl.setSpeed(r.getSpeed());
					rl.setState(r.getState());
					rl.setColor(r.getColor());
				}
				
			}
			// New robots are added even when offline, but their x/y are set from the map offset
			// only if they are online and a first map point exists.
			if(isNew){
				r.setExist(true);
				r.setAgvImg(agvImg);
				
				if(r.isOnline()){
					if(p1!=null){
						r.x = r.getInitX();
						r.y = r.getInitY();
						r.offset(p1.getX() - p1.getInitX(), p1.getY() - p1.getInitY());
					}
				}
				this.robotsPos.add(r);
				
			}
			
		}
	}
	private float autoXoff;
	private float autoYoff;
	private PointF autoPointF;
	private float autoScale;
	private Bitmap autoBitmap;
	private boolean isLockImg;
	
	private void setAutoScale(){
		// Order matters: the bitmap must be in place before the move, and the zoom must run start,
		// scale, end before the redraw and lock. Any exception leaves the map as it was at that
		// point.
		try{
			map.setImageBitmap(autoBitmap);
			this.move(autoXoff, autoYoff);
			this.zoomStart(autoPointF);
			this.zoomingScale(autoScale);
			Log.i("LOGIN", "缩放倍数："+autoScale);
			this.zoomEnd();
			map.invalidate();
			map.setLockImg(isLockImg);
		}catch(Exception e){
			
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
			int orientation = getResources().getConfiguration().orientation;
		}
	}
	
	class MapSparkle extends Thread{
		boolean stop =false;
		boolean pause = false;
		boolean isGetRMInfo=false;
		@Override
		public void run() {
			// Polls every 800 ms until stop is set. An interrupted sleep just shortens that tick.
			while(!stop){
				try{
					this.sleep(800);
				}catch(Exception e){
					
				}
				if(pause){
					continue;
				}
				//闪烁
				if(MapInfo.getInstance().needSparkle()){
					Message message=new Message();
					// 30000 is the handler's message code for a sparkle redraw.
					message.what=30000;
					mHandler.sendMessage(message);
				}
				int currOpIdx = MapInfo.getInstance().getCurrOperation().getIndex();
				int rule_idx = MAPFUN_CODE.T_RULE.getIndex();
				//机器人实时位置
				if(canGetRobotRealInfo && currMapId > 0){
					service.getRobotRealTimeInfo(currMapId);
					canGetRobotRealInfo = false;
				}
				
				// Sent on every tick while the robot-move panel is open.
				if(needGetRobotLog){
					service.getRobotCurrInfo(getRobotLogRid);
				}
				
			}
		}
		
	}
	
	class funSelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			Log.i("LOGIN", "选中："+position+"  "+funs[position]);
			Log.i("LOGIN", "文字："+((TextView)view).getText().toString());
			// The operation is resolved from the item's displayed text, not from its position.
			MAPFUN_CODE selectFun = MAPFUN_CODE.operation(((TextView)view).getText().toString());
			int index = selectFun.getIndex();
			LinearLayout funContent = (LinearLayout)findViewById(R.id.funop_content);
			// Reset on every selection, even when the same operation is reselected: the pending
			// traffic rule stored in the tag, the red-light view, log polling and the
			// single-function timer.
			funContent.setTag(null);
			curr_traff_set_light_red = null;
			needGetRobotLog = false;
			lastCheckSingleFunTime = 0;
			// The panel is rebuilt only when the operation actually changes. The current operation
			// is still written below in every case.
			if(index != MapInfo.getInstance().getCurrOperation().getIndex()){
				funContent.removeAllViews();
				LayoutInflater inflater =  
						(LayoutInflater)WorkPlatformActivity.this.getSystemService(  
								Context.LAYOUT_INFLATER_SERVICE);
				if(index == MAPFUN_CODE.VIEW.getIndex()){
					View layout = inflater.inflate(R.layout.mapop_view, null);
					WorkPlatformActivity.this.bundleResetMap(layout.findViewById(R.id.map_reset));
					WorkPlatformActivity.this.bundleSetMapSrc(layout.findViewById(R.id.map_setsrc));
					WorkPlatformActivity.this.bundleMapAutoScale(layout.findViewById(R.id.map_autoscale));
					bundleMapShowEvent(layout);
					funContent.addView(layout);
				}else if(index == MAPFUN_CODE.T_RULE.getIndex()){
					View layout = inflater.inflate(R.layout.traff_set, null);
					layout.findViewById(R.id.save).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(final View v) {
							// The rule being edited lives in the content view's tag. Null, for
							// example after switching function, means save does nothing.
							final TraffRuleIn ruleIn = (TraffRuleIn)((LinearLayout)findViewById(R.id.funop_content)).getTag();
							if(ruleIn != null){
								Log.i("LOGIN", ruleIn.toJson().toJSONString());
								new PublicAlert(WorkPlatformActivity.this, "确认保存交规？", "取消", "确定", v,
										new PublicAlertListener() {
											@Override
											public void showBefore() {

											}

											@Override
											public void cancel() {

											}

											@Override
											public void ok() {
												loading.show();
												WorkPlatformActivity.this.service.saveTraffRuleIn(ruleIn);
											}

											@Override
											public void dismiss() {

											}

											@Override
											public void ok(String input) {

											}
										});
							}
						}});
					layout.findViewById(R.id.del).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(final View v) {
							final TraffRuleIn ruleIn = (TraffRuleIn)((LinearLayout)findViewById(R.id.funop_content)).getTag();
							if(ruleIn != null){
								new PublicAlert(WorkPlatformActivity.this, "确认删除交规？", "取消", "确定", v,
										new PublicAlertListener() {
											@Override
											public void showBefore() {

											}

											@Override
											public void cancel() {

											}

											@Override
											public void ok() {
												loading.show();
												WorkPlatformActivity.this.service.deleteTraffRuleIn(ruleIn.getUuid());
											}

											@Override
											public void dismiss() {

											}

											@Override
											public void ok(String input) {

											}
										});
							}
						}});
					funContent.addView(layout);
				}else if(index == MAPFUN_CODE.LIGHT.getIndex()){
					View layout = inflater.inflate(R.layout.mapop_light_op, null);
					funContent.addView(layout);
				}else if(index == MAPFUN_CODE.TRACTL.getIndex()){
					View layout = inflater.inflate(R.layout.mapop_tractl, null);
					layout.findViewById(R.id.tractl_obtained).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							// Chooses whether the fetched traffic-control info is shown as
							// obtained or released. The chosen label turns green and the other
							// black.
							isShowTraffCtlObtained = true;
							service.getTraffCtlInfo(currMapId);
							LinearLayout as = (LinearLayout)v.getParent(); 
							((TextView)as.findViewById(R.id.tractl_released)).setTextColor(
									getResources().getColor(R.color.global_font_color_black_11));
							((TextView)as.findViewById(R.id.tractl_obtained)).setTextColor(
									getResources().getColor(R.color.global_font_color_green));
						}});
					layout.findViewById(R.id.tractl_released).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							isShowTraffCtlObtained = false;
							service.getTraffCtlInfo(currMapId);
							LinearLayout as = (LinearLayout)v.getParent(); 
							((TextView)as.findViewById(R.id.tractl_obtained)).setTextColor(
									getResources().getColor(R.color.global_font_color_black_11));
							((TextView)as.findViewById(R.id.tractl_released)).setTextColor(
									getResources().getColor(R.color.global_font_color_green));
						}});
					funContent.addView(layout);
					// Loads traffic-control info as soon as the panel opens, before either label
					// is tapped.
					service.getTraffCtlInfo(currMapId);
				}else if(index == MAPFUN_CODE.MOVROBOT.getIndex()){
					View layout = inflater.inflate(R.layout.mapop_robot, null);
					bundleMapOpRobotEvent(layout);
					// Turns on per-tick robot info polling in MapSparkle for getRobotLogRid.
					needGetRobotLog = true;
					funContent.addView(layout);
				}else if(index == MAPFUN_CODE.SIMULATION.getIndex()){
					View layout = inflater.inflate(R.layout.mapop_simu, null);
					bundleMapOpSimu(layout);
					funContent.addView(layout);
				}
				// Switching operation restarts line connection and drops any line being created.
				MapInfo.getInstance().beginConnectLine();
				createLineView = null;
				map.invalidate();
				
			}
			MapInfo.getInstance().setCurrOperation(MAPFUN_CODE.index(index));
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	}
	
	
	interface lightSeqChangeInterface{
		public void change();
	}
	interface moveIngerface{
		public void move();
	}
}
