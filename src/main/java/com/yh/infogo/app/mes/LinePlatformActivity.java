/*
 * Shows the state of each production line in a call platform screen and lets the operator send
 * trailer, material, AGV and line-status commands for it. A background ProLineRefresh thread asks
 * LinePlatformService for data about every 2 seconds. Replies and command results come back as
 * Message codes to mHandler on the UI thread. show() then reuses or inflates one view per line and
 * one per robot, and rewrites their contents. Each view stores its newest data object as its tag,
 * and click listeners read that tag when they fire. refresLines discards every view whenever the
 * set of lines or robots changes.
 */
package com.yh.infogo.app.mes;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;
import com.yh.infogo.app.util.YHUtil;

import java.util.ArrayList;
import java.util.List;

public class LinePlatformActivity extends BackActivity {
	/**
	 * Message code posted by ProLineRefresh together with a text for the error banner; handled
	 * like the service result codes in mHandler.
	 */
	private static final int MSG_ERR = 1234881;
	private User user;
	private LinePlatformService service;
	private LineBussOperService lineBussOperService;
	
	// 上制程线数据
	private List<LinePlatFormLine> linePlatFormLines;
	// 线路平台
	private LinearLayout line_platform;
	// 外形
	private List<View> lineViews;
	// 机器人外形
	private List<View> robotViews;
	// 刷新线程
	private ProLineRefresh refreshThread;
	// 处理服务返回消息
	private Handler mHandler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Every reply, success or failure, hides the loading indicator that the command
			// handlers show before they send a request.
			loading.hide();
			switch(msg.what){
			case MSG_ERR:
				showErrInfo((String)msg.obj);
				break;
			// Setting canGetData back to true here, on both the fail and success paths, is what
			// lets ProLineRefresh issue its next service.get(); if neither message arrives, no
			// further fetch is made.
			case LinePlatformService.GET_FAIL:
				refreshThread.canGetData = true;
				showErrInfo("获取信息失败！");
				break;
			// The refresh flag is re-armed only after show() has rebuilt or updated the views, so
			// a new fetch never overlaps a render on the UI thread.
			case LinePlatformService.GET_SUCCESS:
				show((List<LinePlatFormLine>)msg.obj);
				refreshThread.canGetData = true;
				hidenErrInfo();
				break;
			case LinePlatformService.TRAILER_CHANGE_FAIL:
				alert("修改点位料车失败！");
				break;
			case LinePlatformService.TRAILER_CHANGE_SUCCESS:
				alert("修改点位料车成功！");
				break;
			case LinePlatformService.MAT_READY_CANCEL_FAIL:
				alert("取消失败");
				break;
			case LinePlatformService.MAT_READY_CANCEL_SUCCESS:
				alert("取消成功");
				break;
			case LinePlatformService.MAT_READY_CALLAGV_FAIL:
				alert("叫车失败");
				break;
			case LinePlatformService.MAT_READY_CALLAGV_SUCCESS:
				alert("叫车成功");
				break;
			case LinePlatformService.SET_AUTO_FLOW_FAIL:
				alert("修改失败");
				break;
			case LinePlatformService.SET_AUTO_FLOW_SUCCESS:
				alert("修改成功");
				break;
			case LinePlatformService.CALL_MAT_FAIL:
				alert("通知发送失败");
				break;
			case LinePlatformService.CALL_MAT_SUCCESS:
				alert("通知发送成功");
				break;
			case LinePlatformService.CALL_RESP_FAIL:
				alert("处理失败");
				break;
			case LinePlatformService.CALL_RESP_SUCCESS:
				alert("处理成功");
				break;
			case LinePlatformService.SET_KEEPWAIT_FAIL:
				alert("修改失败");
				break;
			case LinePlatformService.SET_KEEPWAIT_SUCCESS:
				alert("修改成功");
				break;
			case LinePlatformService.QUERYABMAT_FAIL:
				alert("查询点位备料信息失败！");
				break;
			case LinePlatformService.QUERYABMAT_SUCCESS:
				// The query result JSON is passed to a new LineMatReadyShow that is anchored on
				// the line_platform container; the three A-point or B-point info, call-AGV and
				// AGV-set buttons all end up here.
				new LineMatReadyShow(user, LinePlatformActivity.this,findViewById(R.id.line_platform),(JSONObject)msg.obj);
				break;
			case LinePlatformService.SETLINESTATUS_FAIL:
				alert("修改线路状态失败！");
				break;
			case LinePlatformService.SETLINESTATUS_SUCCESS:
				alert("修改线路状态成功！");
				break;
			case LineBussOperService.BTFROM_FAIL:
				alert("指令下发失败");
				break;
			case LineBussOperService.BTFROM_SUCCESS:
				alert("指令下发成功");
				break;
			case LineBussOperService.BTTO_FAIL:
				alert("指令下发失败");
				break;
			case LineBussOperService.BTTO_SUCCESS:
				alert("指令下发成功");
				break;
			}
		}
		
	};
	/**
	 * The order matters: in showChangeTrailerWin, a pick equal to index 0 sends true (has
	 * trailer), and any other pick sends false.
	 */
	final String[] trailerOptions ={"有料车","无料车"};
	final String[] lineStatusOptions ={"开线","关线"};
	private String trailerOption;
	/**
	 * The refresh thread starts before lineViews and robotViews are created. This works because
	 * its replies are handled by mHandler on this same UI thread, which cannot run until onCreate
	 * returns, and by then both lists exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.line_platform);
		super.setActionBar("叫车平台");
		((TextView)findViewById(R.id.menu_right_info)).setText("账号：");
		findViewById(R.id.logo).setVisibility(View.VISIBLE);
		user = ((MyApplication) getApplication()).getUser_2();
		((TextView)findViewById(R.id.menu_right_info)).setText("账号："+user.getRealName());
		line_platform = (LinearLayout) findViewById(R.id.line_platform);
		// Clears any placeholder children from the layout so that only views created by show() sit
		// in line_platform.
		line_platform.removeAllViews();
		service = new LinePlatformService(mHandler,user);
		lineBussOperService = new LineBussOperService(user,mHandler);
		refreshThread = new ProLineRefresh();
		refreshThread.canGetData = true;
		refreshThread.start();
		lineViews = new ArrayList<View>();
		robotViews = new ArrayList<View>();
	} 
	/**
	 * Renders one fetch result. refresLines runs first because it may wipe every cached view.
	 * After that, each line and robot is looked up in lineViews or robotViews: a miss inflates a
	 * new view and registers it, a hit swaps in the fresh data as its tag. Then the text and
	 * visibility are rewritten in both cases. For example, a new to-side line with no matching
	 * view gets createToView, is added with 16px top margin, and then setToViewInfo fills it.
	 */
	private void show(List<LinePlatFormLine> lines){
		refresLines(lines);
		for(LinePlatFormLine line : lines){
			View v = findLineView(line);
			if (null == v) {
				Log.i("LOGIN","创建制程VIEW");
				if (line.isFrom()) {
					v = createFromView(line);
				} else {
					v = createToView(line);
				}
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.setMargins(5, 16, 5, 5);
				line_platform.addView(v, layout);
				lineViews.add(v);
			} else {
				// The tag replacement must come before setFromViewInfo or setToViewInfo, because
				// setLineViewBasic and every click listener read the line back from the tag.
				v.setTag(null);
				v.setTag(line);
			}
			if (line.isFrom()) {
				setFromViewInfo(v, line);
			} else {
				setToViewInfo(v, line);
			}
			// 机器人
			LinearLayout line_robot_line = (LinearLayout) v.findViewById(R.id.line_robot_line);
			// Robot views go inside the line's own line_robot_line container, so a robot view is
			// always a child of the line view it was created for.
			for (LinePlatFormLineRobot robot : line.getProLineRobots()) {
				View rv = findRobotView(robot);
				if (null == rv) {
					Log.i("LOGIN","创建制程机器人VIEW");
					if (line.isFrom()) {
						rv = createFromRobotView(robot);
					} else {
						rv = createToRobotView(robot);
					}
					LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layout.setMargins(5, 5, 5, 5);
					line_robot_line.addView(rv, layout);
					robotViews.add(rv);
				} else {
					rv.setTag(null);
					rv.setTag(robot);
				}
				setLineRobotBasic(rv, robot);
			}
		}

	}

	/**
	 * Linear search over lineViews; returns null when no cached view matches, which tells show()
	 * to inflate one.
	 */
	private View findLineView(LinePlatFormLine line) {
		View view = null;
		LinePlatFormLine tag = null;
		for(View v : lineViews){
			tag = (LinePlatFormLine)v.getTag();
			// A view is keyed by proLineId plus the from/to side, so the same line id can have one
			// from view and one to view at the same time.
			if(tag.getProLineId() == line.getProLineId() && tag.isFrom() == line.isFrom() ){
				view = v;
				break;
			}
		}
		return view;
	}
	/**
	 * Robot views are keyed by robot id, line id and side together, so one robot listed under two
	 * lines gets two separate views.
	 */
	private View findRobotView(LinePlatFormLineRobot robot) {
		View view = null;
		LinePlatFormLineRobot tag = null;
		for(View v : robotViews){
			tag = (LinePlatFormLineRobot)v.getTag();
			if(tag.getRobotId() == robot.getRobotId() && tag.getProLineId() == robot.getProLineId() && tag.isFrom() == robot.isFrom() ){
				view = v;
				break;
			}
		}
		return view;
	}
	/**
	 * Role id 4 is refused with an alert; every other role passes. Handlers that change state call
	 * this first, while the line open/close and material info buttons do not.
	 */
	private boolean checkPrivilege(){
		 if(user.getRoleId() == 4){
			 alert("您没有操作权限！");
			 return false;
		 }
		 return true;
	}
	/**
	 * Inflates the from-side (A/B point) layout and wires its buttons once. Later refreshes only
	 * replace the tag and rewrite the contents, so these listeners stay attached for the life of
	 * the view.
	 */
	private View createFromView(LinePlatFormLine line){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.line_platform_from, null);
		// The tag is set before any listener is attached; listeners cast view.getTag() at click
		// time, so they see the data of the latest refresh, not the data from creation.
		view.setTag(line);
		// 设置料车监听 
		view.findViewById(R.id.a_trailer).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showChangeTrailerWin(v,"A",(LinePlatFormLine)view.getTag());	
			}
		});
		view.findViewById(R.id.b_trailer).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showChangeTrailerWin(v,"B",(LinePlatFormLine)view.getTag() );	
			}
		});
		
		// 备料
		view.findViewById(R.id.a_matready).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Material preparation is allowed only when the point currently has a trailer,
				// read from the current tag rather than the captured line.
				if(!checkPrivilege()){
					return;
				}
				LinePlatFormLine myLine = (LinePlatFormLine)view.getTag();
				if(myLine.isHaveTrailerA()){
					// Id and name come from the line captured at creation. The id always matches
					// the tag because findLineView reuses a view only for the same proLineId.
					new LineMatReady(user,LinePlatformActivity.this, v, line.getProLineId(),line.getName(),"A");
				}else{
					alert("A点无料车，不能备料！");
				}
				
			}
		});
		view.findViewById(R.id.b_matready).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!checkPrivilege()){
					return;
				}
				LinePlatFormLine myLine = (LinePlatFormLine)view.getTag();
				if(myLine.isHaveTrailerB()){
					new LineMatReady(user,LinePlatformActivity.this, v, line.getProLineId(),line.getName(),"B");
				}else{
					alert("B点无料车，不能备料！");
				}
			}
		});
		
		// 查看备料点位信息
		view.findViewById(R.id.a_mat_info).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinePlatFormLine myLine = (LinePlatFormLine)view.getTag();
				// Sends a point material query; the answer arrives as QUERYABMAT_SUCCESS or
				// QUERYABMAT_FAIL in mHandler.
				service.queryABMat(line.getProLineId(),"A");
			}
		});
		view.findViewById(R.id.a_mat_callagv).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinePlatFormLine myLine = (LinePlatFormLine)view.getTag();
				service.queryABMat(line.getProLineId(),"A");
			}
		});
		view.findViewById(R.id.a_mat_agvset).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinePlatFormLine myLine = (LinePlatFormLine)view.getTag();
				service.queryABMat(line.getProLineId(),"A");
			}
		});
		
		view.findViewById(R.id.b_mat_info).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinePlatFormLine myLine = (LinePlatFormLine)view.getTag();
				service.queryABMat(line.getProLineId(),"B");
			}
		});
		view.findViewById(R.id.b_mat_callagv).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinePlatFormLine myLine = (LinePlatFormLine)view.getTag();
				service.queryABMat(line.getProLineId(),"B");
			}
		});
		view.findViewById(R.id.b_mat_agvset).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinePlatFormLine myLine = (LinePlatFormLine)view.getTag();
				service.queryABMat(line.getProLineId(),"B");
			}
		});
		
		// 回复叫料
		view.findViewById(R.id.deal_call).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!checkPrivilege()){
					return;
				}
				// PublicAlert shows a prefilled reply text; ok(String) gets the text the operator
				// finally sends.
				new PublicAlert(LinePlatformActivity.this, "叫料回复", "马上安排！", "取消", "发送", v, new PublicAlertListener() {
					
					@Override
					public void showBefore() {
						
					}
					
					@Override
					public void ok(String input) {
						service.responseCallMat(((LinePlatFormLine)view.getTag()).getProLineId(), input);
					}
					
					@Override
					public void ok() {
						
					}
					
					@Override
					public void dismiss() {
						
					}
					
					@Override
					public void cancel() {
						
					}
				});
			}
		});
		
		// 保持待命
		final CheckBox keep_wait = (CheckBox) view
				.findViewById(R.id.keep_wait);
		// The checkbox has already toggled when onClick runs, so isChecked() is the requested new
		// state. If the privilege check fails, the box stays toggled on screen until the next
		// refresh rewrites it from isKeepWait().
		keep_wait.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!checkPrivilege()){
					return;
				}
				service.setKeepWait(((LinePlatFormLine)view.getTag()).getProLineId(),
						keep_wait.isChecked());
			}
		});
		// 关线
		view.findViewById(R.id.line_status_close).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinePlatFormLine l= (LinePlatFormLine)view.getTag();
				// LineCloseWin, like LineOpenWin below, receives the user and the line id and
				// handles the status change itself; its result comes back as SETLINESTATUS codes.
				new LineCloseWin(LinePlatformActivity.this, findViewById(R.id.line_platform),user, l.getProLineId());
			}
		});
		// 开线
		view.findViewById(R.id.line_status_open).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinePlatFormLine l= (LinePlatFormLine)view.getTag();
				new LineOpenWin(LinePlatformActivity.this, findViewById(R.id.line_platform),user, l.getProLineId());
			}
		});
		return view ;
	}
	/**
	 * Builds a two-option picker for one trailer point. The title shows the current state, for
	 * example "B" with isHaveTrailerB() true gives the suffix "有料车)". Points C and D are checked
	 * too because the to-side view calls this as well.
	 */
	private void showChangeTrailerWin(View v,final String pointName,final LinePlatFormLine line){
		if(!checkPrivilege()){
			return;
		}
		// Cleared on each open, as LineFrom and LineTo do, so an earlier pick is not sent again.
		trailerOption = null;
		String alertTitle = "修改"+pointName+"点料车状态(";
		
		if( ("A".equalsIgnoreCase(pointName) && line.isHaveTrailerA() ) ||
			("B".equalsIgnoreCase(pointName) && line.isHaveTrailerB() ) || 
			("C".equalsIgnoreCase(pointName) && line.isHaveTrailerC() ) ||
			("D".equalsIgnoreCase(pointName) && line.isHaveTrailerD() )
		   ){
			alertTitle += "有料车)";
		}else {
			alertTitle += "无料车)";
		}
		// PublicAlert calls ok(String) with the picked option and then ok() when confirmed, which
		// is why the pick is kept in a field between the two calls.
		new PublicAlert(LinePlatformActivity.this, alertTitle, trailerOptions, "取消","确定", v, new PublicAlertListener() {
			
			@Override
			public void showBefore() {
				
			}
			
			@Override
			public void ok(String input) {
				// trailerOption carries the option picked in ok(String) over to ok(); null means nothing was
				// picked.
				trailerOption = input;
			}
			@Override
			public void ok() {
				if (trailerOption == null) {
					YHUtil.Alert(LinePlatformActivity.this, "您未选中！");
					return;
				}
				// The loading indicator shown here is hidden by mHandler when
				// TRAILER_CHANGE_SUCCESS or TRAILER_CHANGE_FAIL comes back.
				loading.show();
				if(trailerOptions[0].equalsIgnoreCase(trailerOption)){
					service.changeTrailerStatus(line.getProLineId(), pointName, true);
				}else{
					service.changeTrailerStatus(line.getProLineId(), pointName, false);
				}
			}
			@Override
			public void dismiss() {
				
				
			}
			@Override
			public void cancel() {
				
				
			}
		});
	}
	/**
	 * Rewrites every dynamic part of a from-side view from one line's data. It runs on every
	 * refresh, so each branch sets visibility both ways rather than only hiding, so that a view
	 * reused from an earlier state is fully corrected.
	 */
	private void setFromViewInfo(View view,LinePlatFormLine line){
		if(line.isHiddenA()){
			view.findViewById(R.id.info_a).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.info_a).setVisibility(View.VISIBLE);
		}
		if(line.isHiddenB()){
			view.findViewById(R.id.info_b).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.info_b).setVisibility(View.VISIBLE);
		}
		
		// The keep-wait box is synced from server data only when the line allows it; otherwise it
		// is hidden and its check state is left as it was.
		if(line.isViewKeepWait()){
			if(line.isKeepWait()){
				((CheckBox) view
						.findViewById(R.id.keep_wait)).setChecked(true);
			}else{
				((CheckBox) view
						.findViewById(R.id.keep_wait)).setChecked(false);
			}
			view.findViewById(R.id.keep_wait).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.keep_wait).setVisibility(View.GONE);
		}
		
		// 线路状态
		if(line.isViewLineStatus()){
			view.findViewById(R.id.line_status).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.line_status)).setText(line.getLineStatusDesc());
			// Status deal code 2 is shown green and every other code red.
			if(line.getLineStatusDeal() != 2){
				((TextView)view.findViewById(R.id.line_status)).setTextColor(getResources().getColor(R.color.red));
			}else{
				((TextView)view.findViewById(R.id.line_status)).setTextColor(getResources().getColor(R.color.green));
			}
			view.findViewById(R.id.line_status_line).setVisibility(View.VISIBLE);
			LinearLayout line_status_robots = (LinearLayout)view.findViewById(R.id.line_status_robots);
			// Robot status labels are rebuilt from scratch on each refresh; without removeAllViews
			// they would pile up every 2 seconds.
			line_status_robots.removeAllViews();
			for(LinePlatFormLineRobot robot: line.getProLineRobots()){
				TextView tv = new TextView(this);
				tv.setText(robot.getLineStatusDesc());
				tv.setTextColor(getResources().getColor(R.color.white));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.global_font_size_item_child));
				LinearLayout.LayoutParams layp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layp.setMargins(0, 0, 0, 0);
				line_status_robots.addView(tv, layp);
			}
		}else{
			view.findViewById(R.id.line_status).setVisibility(View.GONE);
			view.findViewById(R.id.line_status_line).setVisibility(View.GONE);
		}
		setLineViewBasic(view);
		((TextView) view.findViewById(R.id.a_flag)).getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
		
		// 设置料车信息
		if(line.isHaveTrailerA()){
			((TextView) view.findViewById(R.id.a_trailer)).setText("有料车");
		}else{
			((TextView) view.findViewById(R.id.a_trailer)).setText("无料车");
		}
		if(line.isHaveTrailerB()){
			((TextView) view.findViewById(R.id.b_trailer)).setText("有料车");
		}else{
			((TextView) view.findViewById(R.id.b_trailer)).setText("无料车");
		}
		
		// A点AGV
		if(line.isAgvReadyA()){
			// Exactly one of the four A-point controls is visible, chosen by precedence: AGV ready
			// (shows the AGV text), then robot called, then material present, otherwise the
			// prepare-material button.
			view.findViewById(R.id.a_matready).setVisibility(View.GONE);
			view.findViewById(R.id.a_mat_info).setVisibility(View.GONE);
			view.findViewById(R.id.a_mat_callagv).setVisibility(View.GONE);
			view.findViewById(R.id.a_mat_agvset).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.a_mat_agvset)).setText(line.getAgvA());
		}else if(line.isCallRobotA()){
			view.findViewById(R.id.a_matready).setVisibility(View.GONE);
			view.findViewById(R.id.a_mat_info).setVisibility(View.GONE);
			view.findViewById(R.id.a_mat_callagv).setVisibility(View.VISIBLE);
			view.findViewById(R.id.a_mat_agvset).setVisibility(View.GONE);
		}else if(line.isHaveMatA()){
			view.findViewById(R.id.a_matready).setVisibility(View.GONE);
			view.findViewById(R.id.a_mat_info).setVisibility(View.VISIBLE);
			view.findViewById(R.id.a_mat_callagv).setVisibility(View.GONE);
			view.findViewById(R.id.a_mat_agvset).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.a_matready).setVisibility(View.VISIBLE);
			view.findViewById(R.id.a_mat_info).setVisibility(View.GONE);
			view.findViewById(R.id.a_mat_callagv).setVisibility(View.GONE);
			view.findViewById(R.id.a_mat_agvset).setVisibility(View.GONE);
		}
				
		// B点AGV
		if(line.isAgvReadyB()){
			// Same precedence as point A: AGV ready, robot called, material present, then the
			// prepare button.
			view.findViewById(R.id.b_matready).setVisibility(View.GONE);
			view.findViewById(R.id.b_mat_info).setVisibility(View.GONE);
			view.findViewById(R.id.b_mat_callagv).setVisibility(View.GONE);
			view.findViewById(R.id.b_mat_agvset).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.b_mat_agvset)).setText(line.getAgvB());
		}else if(line.isCallRobotB()){
			view.findViewById(R.id.b_matready).setVisibility(View.GONE);
			view.findViewById(R.id.b_mat_info).setVisibility(View.GONE);
			view.findViewById(R.id.b_mat_callagv).setVisibility(View.VISIBLE);
			view.findViewById(R.id.b_mat_agvset).setVisibility(View.GONE);
		}else if(line.isHaveMatB()){
			view.findViewById(R.id.b_matready).setVisibility(View.GONE);
			view.findViewById(R.id.b_mat_info).setVisibility(View.VISIBLE);
			view.findViewById(R.id.b_mat_callagv).setVisibility(View.GONE);
			view.findViewById(R.id.b_mat_agvset).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.b_matready).setVisibility(View.VISIBLE);
			view.findViewById(R.id.b_mat_info).setVisibility(View.GONE);
			view.findViewById(R.id.b_mat_callagv).setVisibility(View.GONE);
			view.findViewById(R.id.b_mat_agvset).setVisibility(View.GONE);
		}
		
		// The call row, with the call info text, is visible only while the call is not yet dealt
		// with.
		if(line.isDealed()){
			view.findViewById(R.id.call_line).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.call_line).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.call_info)).setText(line.getCallInfo());
		}
		
	}
	/**
	 * 根据状态设置button背景和事件
	 * @param robot 机器人
	 * @param view
	 * @param rid 按钮ID
	 * @param isValid 是否有效
	 * @param noPriAlter 提示
	 */
	private void setBtBk(final LinePlatFormLineRobot robot,View view,final int rid,boolean isValid,final String noPriAlter){
		// Called on every refresh, so both the background and the listener are replaced each time.
		// The button's look and behaviour always follow the latest isValid flag. A valid button
		// asks for confirmation and then sends the command; an invalid one only shows the
		// server-provided reason.
		if(isValid){
			view.findViewById(rid).setBackground(getResources().getDrawable(R.drawable.bt_bk_s_valid));
			view.findViewById(rid).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!checkPrivilege()){
						return;
					}
					new PublicAlert(LinePlatformActivity.this, "确定要执行指令？",getResources().getString(R.string.cancel),getResources().getString(R.string.ok), v, new PublicAlertListener() {
						
						@Override
						public void showBefore() {
							
						}
						
						@Override
						public void ok(String input) {
							
						}
						
						@Override
						public void ok() {
							loading.show();
							// The command is chosen by button id. Rest and recharge go through
							// btnFrom and the four C/D load or unload combinations go through
							// btnTo. Their results return as BTFROM or BTTO codes.
							if(rid == R.id.ab_to_rest){
								lineBussOperService.btnFrom(robot.getProLineId(), robot.getRobotId(), "TO_REST");
							}else if(rid == R.id.abr_to_recharge){
								lineBussOperService.btnFrom(robot.getProLineId(), robot.getRobotId(), "TO_RECHARGE");
							}else if(rid == R.id.to_c_unload){
								lineBussOperService.btnTo(robot.getProLineId(), robot.getRobotId(), "TO_C_UNLOAD");
							}else if(rid == R.id.to_d_unload){
								lineBussOperService.btnTo(robot.getProLineId(), robot.getRobotId(), "TO_D_UNLOAD");
							}else if(rid == R.id.to_c_load){
								lineBussOperService.btnTo(robot.getProLineId(), robot.getRobotId(), "TO_C_LOAD");
							}else if(rid == R.id.to_d_load){
								lineBussOperService.btnTo(robot.getProLineId(), robot.getRobotId(), "TO_D_LOAD");
							}else if(rid == R.id.to_c_unload_d_load){
								lineBussOperService.btnTo(robot.getProLineId(), robot.getRobotId(), "TO_C_UNLOAD_D_LOAD");
							}else if(rid == R.id.to_d_unload_c_load){
								lineBussOperService.btnTo(robot.getProLineId(), robot.getRobotId(), "TO_D_UNLOAD_C_LOAD");
							}
						}
						
						@Override
						public void dismiss() {
							
						}
						
						@Override
						public void cancel() {
							
						}
					});		
				}
			});
		}else{
			// An invalid button skips the privilege check and shows noPriAlter, the message that
			// setLineRobotBasic passes in from the robot's matching get...Msg().
			view.findViewById(rid).setBackground(getResources().getDrawable(R.drawable.bt_bk_s_invalid));
			view.findViewById(rid).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					YHUtil.Alert(LinePlatformActivity.this, noPriAlter);
				}
			});
		}
	}
	/**
	 * The robot is stored as the tag so that findRobotView can match this view on later refreshes.
	 */
	private View createFromRobotView(LinePlatFormLineRobot robot){
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.line_platform_from_robot, null);
		view.setTag(robot);
		return view;
	}
	private View createToRobotView(LinePlatFormLineRobot robot){
		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.line_platform_to_robot, null);
		view.setTag(robot);
		return view;
	}
	/**
	 * Inflates the to-side (C/D point) layout and wires its listeners once, reading line data from
	 * the tag at click time in the same way as createFromView.
	 */
	private View createToView(LinePlatFormLine line){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.line_platform_to, null);
		view.setTag(line);
		// 设置料车监听
		view.findViewById(R.id.c_trailer).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showChangeTrailerWin(v,"C",(LinePlatFormLine)view.getTag());
			}
		});
		
		view.findViewById(R.id.d_trailer).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showChangeTrailerWin(v,"D",(LinePlatFormLine)view.getTag());
			}
		});
		// 自动流转
		final CheckBox auto_flow = (CheckBox) view.findViewById(R.id.auto_flow);
		auto_flow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!checkPrivilege()){
					return;
				}
				// The clicked checkbox state is sent as the new auto-flow setting; the result
				// returns as SET_AUTO_FLOW codes.
				if(auto_flow.isChecked()){
					service.setAutoFlow(((LinePlatFormLine)view.getTag()).getProLineId(),true);
				}else{
					service.setAutoFlow(((LinePlatFormLine)view.getTag()).getProLineId(),false);
				}
				
			}
		});
		
		// 叫料
		view.findViewById(R.id.deal_call).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!checkPrivilege()){
					return;
				}
				// The prefilled text in the dialog is only a suggestion; ok(String) sends what the
				// operator finally entered.
				new PublicAlert(LinePlatformActivity.this, "下制程叫料", "缺料了，赶紧安排！", "取消", "发送", v, new PublicAlertListener() {
					
					@Override
					public void showBefore() {
						
					}
					
					@Override
					public void ok(String input) {
						service.callMat(((LinePlatFormLine)view.getTag()).getProLineId(), input);
					}

					@Override
					public void ok() {
						
					}
					
					@Override
					public void dismiss() {
						
					}
					
					@Override
					public void cancel() {
						
					}
				});
			}
		});
		
		return view;
	}
	/**
	 * Rewrites the to-side view from one line's data, following the same rule as setFromViewInfo:
	 * each visible element is set on every refresh.
	 */
	private void setToViewInfo(View view,LinePlatFormLine line){
		// 自动流转
		if(line.isCanSetAutoFlow()){
			// The auto-flow box is synced from server data only while the line permits changing
			// it; otherwise it is hidden.
			if(line.isAutoFlow()){
				((CheckBox) view
						.findViewById(R.id.auto_flow)).setChecked(true);
			}else{
				((CheckBox) view
						.findViewById(R.id.auto_flow)).setChecked(false);
			}
			view.findViewById(R.id.auto_flow).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.auto_flow).setVisibility(View.GONE);
		}
		setLineViewBasic(view);
		
		// 设置料车信息
		if(line.isHaveTrailerC()){
			((TextView) view.findViewById(R.id.c_trailer)).setText("有料车");
		}else{
			((TextView) view.findViewById(R.id.c_trailer)).setText("无料车");
		}
		// A null or empty call text clears both the call and the response fields, so a finished
		// call does not leave old text behind on a reused view.
		if(line.isHaveTrailerD()){
			((TextView) view.findViewById(R.id.d_trailer)).setText("有料车");
		}else{
			((TextView) view.findViewById(R.id.d_trailer)).setText("无料车");
		}
		
		// 叫料及回复信息
		if(line.getCallInfo() != null && line.getCallInfo().length() >= 1){
			((TextView) view.findViewById(R.id.call_info)).setText(line.getCallInfo());
			((TextView) view.findViewById(R.id.response_info)).setText(line.getResponseInfo());
		}else{
			((TextView) view.findViewById(R.id.call_info)).setText("");
			((TextView) view.findViewById(R.id.response_info)).setText("");
		}
		// MES信息
		TextView from_mes_info = ((TextView) view.findViewById(R.id.from_mes_info));
		from_mes_info.setText(line.getFromMesInfo());
		// Green marks MES info that the server flags for highlighting; other info is white.
		if(line.isNeedHightLigt()){
			from_mes_info.setTextColor(getResources().getColor(R.color.green));
		}else{
			from_mes_info.setTextColor(getResources().getColor(R.color.white));
		}
		
	}
	/**
	 * Copies one robot's live fields into its view and rebuilds its material list. Codes and
	 * quantities go into two parallel columns filled in the same index order, so row i of each
	 * column belongs to material i. An empty or null list adds one blank TextView to each column.
	 * The command buttons depend on the side: from-side robots get rest and recharge, to-side
	 * robots get the six C/D load and unload actions, each wired by setBtBk.
	 */
	private void setLineRobotBasic(View view,LinePlatFormLineRobot robot){
		// 机器人编号
		((TextView) view.findViewById(R.id.robot)).setText(robot.getName());
		// 电量
		((TextView) view.findViewById(R.id.power)).setText(robot.getPower());
		// 电压
		((TextView) view.findViewById(R.id.voltage)).setText(robot.getVoltage());
		// 运行状态
		((TextView) view.findViewById(R.id.run_status)).setText(robot.getStatus());
		// 机械状态
		((TextView) view.findViewById(R.id.mech_err)).setText(robot.getErr());
		// 障碍物
		((TextView) view.findViewById(R.id.obstacle)).setText(robot.getObstacle());
		// 是否在线
		((TextView) view.findViewById(R.id.online)).setText(robot.getOnLineDesc());
		// 机器人型号
		((TextView) view.findViewById(R.id.model)).setText(robot.getModel());
		// 刷新时间
		((TextView) view.findViewById(R.id.refresh_time)).setText(robot.getRefreshTime());
		// 当前线路
		((TextView) view.findViewById(R.id.now_line)).setText(robot.getCurrLine());
		// 当前点位
		((TextView) view.findViewById(R.id.now_point)).setText(robot.getCurrPoint());
		// 目标点
		((TextView) view.findViewById(R.id.target_point)).setText(robot.getTargetPointId());
		// 执行任务
		((TextView) view.findViewById(R.id.operation)).setText(robot.getOperation());
		// 任务名称
		((TextView) view.findViewById(R.id.miss_name)).setText(robot.getMissName());
		// 任务状态
		((TextView) view.findViewById(R.id.miss_status)).setText(robot.getMissStatus());
		
		((TextView) view.findViewById(R.id.start_time)).setText(robot.getMissExecTime());
		((TextView) view.findViewById(R.id.finish_time)).setText(robot.getMissFinishTime());
		// The material columns are cleared before they are refilled because this runs on every
		// refresh for a reused view.
		LinearLayout matnamelines = ((LinearLayout) view.findViewById(R.id.linematerial_name_lines));
		matnamelines.removeAllViews();
		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each element of getMats() is read as a JSON object with MAT_CODE and, below, MAT_NUMBER
		// keys.
		if(robot.getMats() != null && !robot.getMats().isEmpty()){
			for(int i=0; i< robot.getMats().size(); i++){
				TextView tv = new TextView(this);
				tv.setText(robot.getMats().getJSONObject(i).getString("MAT_CODE"));
				tv.setTextColor(getResources().getColor(R.color.white));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.global_font_size_item_child_child));
				matnamelines.addView(tv, lay);
			}
		}else{
			// One blank TextView keeps the column present when there are no materials.
			TextView tv = new TextView(this);
			tv.setText("");
			matnamelines.addView(tv, lay);
		}
		
		LinearLayout matnumlines = ((LinearLayout) view.findViewById(R.id.linematerial_num_lines));
		matnumlines.removeAllViews();
		if(robot.getMats() != null && !robot.getMats().isEmpty()){
			for(int i=0; i< robot.getMats().size(); i++){
				TextView tv = new TextView(this);
				tv.setText(robot.getMats().getJSONObject(i).getString("MAT_NUMBER"));
				tv.setTextColor(getResources().getColor(R.color.white));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.global_font_size_item_child_child));
				matnumlines.addView(tv, lay);
			}
		}else{
			TextView tv = new TextView(this);
			tv.setText("");
			matnumlines.addView(tv, lay);
		}
		
		
		
		((TextView) view.findViewById(R.id.pull_point)).setText(robot.getMissPullPoint());
		((TextView) view.findViewById(R.id.unload_point)).setText(robot.getMissUnloadPoint());
		((TextView) view.findViewById(R.id.miss_remarks)).setText(robot.getMissDesc());
		// 按钮功能
		if(robot.isFrom()){
			// 待命
			setBtBk(robot,view,R.id.ab_to_rest,robot.isToRest(),robot.getToRestMsg());
			// 回充
			setBtBk(robot,view,R.id.abr_to_recharge,robot.isToRecharge(),robot.getToRechargeMsg());
			
		}else{
			// 卸C
			setBtBk(robot,view,R.id.to_c_unload,robot.isToCUnload(),robot.getToCUnloadMsg());
			// 卸D
			setBtBk(robot,view,R.id.to_d_unload,robot.isToDUnload(),robot.getToDUnloadMsg());
			// 装C
			setBtBk(robot,view,R.id.to_c_load,robot.isToCLoad(),robot.getToCLoadMsg());
			// 装D
			setBtBk(robot,view,R.id.to_d_load,robot.isToDLoad(),robot.getToDLoadMsg());
			// 卸C装D
			setBtBk(robot,view,R.id.to_c_unload_d_load,robot.isToCUnloadDLoad(),robot.getToCUnloadDLoadMsg());
			// 卸D装C
			setBtBk(robot,view,R.id.to_d_unload_c_load,robot.isToDUnloadCLoad(),robot.getToDUnloadCLoadMsg());
		}
		
		
		
	}
	/**
	 * Shared by both sides. The line comes from the view's tag, so the caller must have set or
	 * replaced the tag first, as show() does. Each call attaches a new toggle listener to
	 * view_agv, which replaces the old one.
	 */
	private void setLineViewBasic(View view){
		LinePlatFormLine line = (LinePlatFormLine)view.getTag();
		TextView proline_name = ((TextView) view.findViewById(R.id.proline_name));
		// 线路名称
		proline_name.setText(line.getName());
		// 有机器人靠近
		if(line.isRobotNear()){
			// Green name text marks a line with a robot nearby; otherwise the name is white.
			proline_name.setTextColor(getResources().getColor(R.color.green));
		}else{
			proline_name.setTextColor(getResources().getColor(R.color.white));
		}
		// 机器人
		((TextView) view.findViewById(R.id.robots_name)).setText(line.getRobotsName());
		// 点击显示机器人数据
		view.findViewById(R.id.view_agv).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The details toggle reads the container's current visibility, so it stays correct
				// even though the listener is reattached on each refresh.
				if(view.findViewById(R.id.line_robot_line).getVisibility() == View.GONE){
					((TextView) view.findViewById(R.id.view_agv)).setText("隐藏机器人详情");
					view.findViewById(R.id.line_robot_line).setVisibility(View.VISIBLE);
				}else{
					((TextView) view.findViewById(R.id.view_agv)).setText("显示机器人详情");
					view.findViewById(R.id.line_robot_line).setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * 如果新老数据发生变化，重置
	 * @param lines
	 */
	private void refresLines(List<LinePlatFormLine> lines){
		// Decides whether cached views can be reused for a new fetch. The first result is just
		// stored. Any change in line count, a missing old line id, a changed robot count or a
		// missing robot id triggers resetData, so show() will rebuild everything. For example, old
		// ids {1,2} and new ids {1,3} have equal size, but id 2 is not found, so all views are
		// reset.
		if(linePlatFormLines == null){
			linePlatFormLines = lines;
			return;
		}
		// A count change alone forces a reset, so with equal counts the id checks below also catch
		// a newly added line, since one old id must then be missing.
		if(linePlatFormLines.size() != lines.size()){
			resetData();
			linePlatFormLines = lines;
			return;
		}
		boolean findLine ;
		boolean findRobot ;
		for(LinePlatFormLine oldLine : linePlatFormLines){
			findLine = false;
			for(LinePlatFormLine newLine : lines){
				// Lines are matched by id only, not by side, so a from line and a to line with the
				// same id both satisfy the search for either one.
				if(oldLine.getProLineId() == newLine.getProLineId()){
					findLine = true;
					if(oldLine.getProLineRobots().size() != newLine.getProLineRobots().size()){
						resetData();
						linePlatFormLines = lines;
						return;
					}
					for(LinePlatFormLineRobot oldRobot : oldLine.getProLineRobots()){
						findRobot = false;
						for(LinePlatFormLineRobot newRobot : newLine.getProLineRobots()){
							// Only presence is checked; a robot moved to another position in the
							// list still counts as found.
							if(oldRobot.getRobotId() == newRobot.getRobotId()){
								findRobot = true;
							}
						}
						if(!findRobot){
							resetData();
							linePlatFormLines = lines;
							return;
						} 
					}
				}
			}
			// Even when nothing changed, the stored list stays the old one, and only ids and
			// counts from it are used in later comparisons.
			if(!findLine){
				resetData();
				linePlatFormLines = lines;
				return;
			}
		}
		
	}
	/**
	 * Drops every line and robot view and releases the old data. It must run before the caller
	 * assigns the new list, because it iterates and clears linePlatFormLines, which still holds
	 * the old lines.
	 */
	private void resetData(){
		robotViews.clear();
		lineViews.clear();
		line_platform.removeAllViews();
		for(LinePlatFormLine line : linePlatFormLines){
			line.destory();
		}
		linePlatFormLines.clear();
		linePlatFormLines = null;
		Log.i("LOGIN", "线路发生变化");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing makes the refresh thread stop fetching and post the paused message every 2
		// seconds; onResume is not overridden here, so nothing in this class clears the flag.
		if(refreshThread != null){
			refreshThread.pause = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The thread sees stop only between 2-second sleeps, so it can take up to about that long
		// to exit after the activity is destroyed.
		if(refreshThread != null){
			refreshThread.stop = true;
		}
	}
	/**
	 * 更新信息线程
	 * 默认2秒更新一次数据
	 *
	 */
	class ProLineRefresh extends Thread{
		long lastGetTime;
		volatile boolean stop = false;
		volatile boolean pause = false;
		/**
		 * Handshake flag: the thread clears it before each get(), and only mHandler's GET_SUCCESS
		 * or GET_FAIL sets it again, so at most one fetch is outstanding.
		 */
		volatile boolean canGetData = false;
		@Override
		public void run() {
			// Each pass waits 2 seconds, so a reply arriving in 300ms still leaves the next fetch
			// about 2 seconds after the previous one.
			while(!stop){
				try{
					// While paused, no data is fetched; the error banner is refreshed with the
					// paused text on every 2-second tick until stop is set.
					while(pause && !stop){
						sleep(2 * 1000);
						Message msg = Message.obtain();
						msg.what = MSG_ERR;
						msg.obj = "已暂停获取信息，请返回主界面再次打开工作台！";
						mHandler.sendMessage(msg);
					}
					
				if(canGetData){
					canGetData = false;
					service.get();
				}
				sleep(2 * 1000);
				}catch(Exception e){
					// Any exception in a pass, including an interrupted sleep, posts the paused
					// message, and then the outer loop continues while stop is false.
					Message msg = Message.obtain();
					msg.what = MSG_ERR;
					msg.obj = "已暂停获取信息，请返回主界面再次打开工作台！";
					mHandler.sendMessage(msg);
				}
			}
			// Posted once when the loop ends because stop was set, so the banner shows the paused
			// text after the thread exits.
			Message msg = Message.obtain();
			msg.what = MSG_ERR;
			msg.obj = "已暂停获取信息，请返回主界面再次打开工作台！";
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * The error banner is shown for MSG_ERR texts and failed fetches; hidenErrInfo below hides it
	 * again after the next successful fetch.
	 */
	private void showErrInfo(String msg){
		findViewById(R.id.err_line).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.err_info)).setText(msg);
	}
	private void hidenErrInfo(){
		findViewById(R.id.err_line).setVisibility(View.GONE);
	}
}
