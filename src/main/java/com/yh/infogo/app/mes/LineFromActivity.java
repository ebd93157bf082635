/*
 * Runs an Android screen for one production line. It shows the trailer state at points A and B and
 * one panel per robot with its status, buttons and mission details, and it lets the operator
 * change trailer state and send robot commands. A background ProLineRefresh thread asks
 * LineBussOperService for page data, and the results come back through mHandler, which calls
 * show() and then sets the thread's canGetData flag again, so a new fetch starts only after a
 * successful result has been shown. The lifecycle callbacks pause, resume and stop that thread.
 */
package com.yh.infogo.app.mes;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;
import com.yh.infogo.app.util.YHUtil;

import java.util.ArrayList;
import java.util.List;

//工位页面
public class LineFromActivity extends BackActivity{
	private LineBussOperService service;
	private LinearLayout robot_line;
	/**
	 * The account currently displayed; it stays null until the first page result arrives, which is
	 * how show() and isVaried() detect the first load.
	 */
	private ProLineAccount lineAccount;
	private User user;
	/**
	 * Inflated robot panels in display order, each tagged with the ProLineRobot it was built from.
	 */
	private List<View> robotViews;
	private TextToSpeech tts;
	private ProLineRefresh refreshThread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.line_from);
		super.setActionBar("工位操作");
    	((TextView)findViewById(R.id.menu_right_info)).setText("工号：");
		robot_line=(LinearLayout)findViewById(R.id.robot_line);
		
		this.user=((MyApplication)getApplication()).getUser_2();
		// The service reports back through mHandler, so its results are handled on the main
		// thread. It must exist before the refresh thread starts, because run() calls it.
		service=new LineBussOperService(user,mHandler);
		
		refreshThread=new ProLineRefresh();
		// Setting the flag before start makes the first loop pass fetch at once instead of waiting
		// for a result.
		refreshThread.canGetData=true;
		refreshThread.start();
	}
	/**
	 * Text picked in the open trailer dialog through ok(String); null means nothing is selected
	 * yet.
	 */
	private String trailerOption;
	/**
	 * Runs once, from show() on the first result, to set the title, the account label and the
	 * trailer button handlers. It also creates robotViews, which show() later clears, so it must
	 * run before any rebuild.
	 */
	private void initInfo(final ProLineAccount newProlineAccount){
		robotViews=new ArrayList<View>();
		setActionBar(newProlineAccount.getPageFromTitle());
    	((TextView)findViewById(R.id.menu_right_info)).setText("工号："+newProlineAccount.getAccountName());
		robot_line.removeAllViews();
		
		// options[0] is the value that means "trailer present" when the choice is compared in
		// ok().
		final String[] options=new String[]{"有拖车","无拖车"};
		findViewById(R.id.a_trailer_line).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View arg0) {
				// Both trailer dialogs share trailerOption; clearing it on each open keeps an earlier pick
				// from being sent.
				trailerOption=null;
				String alertTitle="修改A点拖车状态(";
				// Reads lineAccount instead of the captured account, because show() updates its
				// trailer flags in place, so the title shows the latest state.
				if(lineAccount.getProLine().isHaveTrailerA()){
					alertTitle+="有拖车)";
				}else{
					alertTitle+="无拖车)";
				}
				new PublicAlert(LineFromActivity.this,alertTitle, 
						options, "取消", "确定", arg0, new PublicAlertListener() {
							
							@Override
							public void showBefore() {
								
							}
							
							@Override
							public void cancel() {
								
							}
							
							@Override
							public void ok() {
								if(trailerOption==null){
									YHUtil.Alert(LineFromActivity.this, "您未选中！");
								}else{
									loading.show();
									// Any selection other than options[0] is sent as "no trailer".
									if(options[0].equalsIgnoreCase(trailerOption)){//有拖车
										service.changeTrailerStatus(newProlineAccount.getProLineId(),"A",true);
									}else{//无拖车
										service.changeTrailerStatus(newProlineAccount.getProLineId(),"A",false);
									}
								}
								
							}
							
							@Override
							public void dismiss() {
								
							}
							
							@Override
							public void ok(String text) {
								trailerOption=text;
							}
						});
			}
		});
		// Same flow as point A, but for point B.
		findViewById(R.id.b_trailer_line).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View arg0) {
				trailerOption=null;
				String alertTitle="修改B点拖车状态(";
				if(lineAccount.getProLine().isHaveTrailerB()){
					alertTitle+="有拖车)";
				}else{
					alertTitle+="无拖车)";
				}
				new PublicAlert(LineFromActivity.this,
						alertTitle, 
						options, "取消", "确定", arg0, new PublicAlertListener() {
							
							@Override
							public void showBefore() {
								
							}
							
							@Override
							public void cancel() {
								
							}
							
							@Override
							public void ok() {
								if(trailerOption==null){
									YHUtil.Alert(LineFromActivity.this, "您未选中！");
								}else{
									loading.show();
									if(options[0].equalsIgnoreCase(trailerOption)){//有拖车
										service.changeTrailerStatus(newProlineAccount.getProLineId(),"B",true);
									}else{//无拖车
										service.changeTrailerStatus(newProlineAccount.getProLineId(),"B",false);
									}
								}
								
							}
							
							@Override
							public void dismiss() {
								
							}
							
							@Override
							public void ok(String text) {
								trailerOption=text;
							}
						});
			}
		});
	}
	/**
	 * Called on the main thread for each successful page result. It rebuilds all robot panels when
	 * the robot list changed; otherwise it updates the existing panels in place.
	 */
	private void show(final ProLineAccount newProlineAccount){
		if(lineAccount==null){
			initInfo(newProlineAccount);
		}
		// Trailer labels are refreshed on every result, whichever branch runs below.
		if(newProlineAccount.getProLine().isHaveTrailerA()){
			((TextView)findViewById(R.id.a_trailer)).setText("有拖车");
		}else{
			((TextView)findViewById(R.id.a_trailer)).setText("无拖车");
		}
		if(newProlineAccount.getProLine().isHaveTrailerB()){
			((TextView)findViewById(R.id.b_trailer)).setText("有拖车");
		}else{
			((TextView)findViewById(R.id.b_trailer)).setText("无拖车");
		}
		if(isVaried(newProlineAccount)){		//rebuild view
			//remove old
			if(lineAccount!=null){
				// The old account is released before the new one replaces it.
				lineAccount.destory();
				lineAccount=null;
			}
			lineAccount=newProlineAccount;
			robot_line.removeAllViews();
			robotViews.clear();

			//add new
			for(ProLineRobot one:lineAccount.getProLineRobots()){
				Log.i("LOGIN", "显示机器人："+one.getRobotName());
				View v=createRobotView(one);
				LinearLayout.LayoutParams layout=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.setMargins(5, 5, 5, 5);
				robot_line.addView(v, layout);
				robotViews.add(v);
			}
		}else{			//just reset data && proLine && proLineRobot
			// Only the trailer flags are copied into the kept account; its robot objects and the
			// view tags stay as first built, and panels are refilled directly from the new data.
			lineAccount.getProLine().setHaveTrailerA(newProlineAccount.getProLine().isHaveTrailerA());
			lineAccount.getProLine().setHaveTrailerB(newProlineAccount.getProLine().isHaveTrailerB());
			if(robotViews!=null&&!robotViews.isEmpty()){
				for(View view:robotViews){
					ProLineRobot tag=(ProLineRobot) view.getTag();
					for(ProLineRobot one:newProlineAccount.getProLineRobots()){
						//only refresh the view that belongs to this robot
						if(tag.getRobotId()==one.getRobotId()){
							setRobotView(view,one);
							setMesMissView(view,one.getMesMiss());
							break;
						}
					}
				}
			}
		}
		
	}
	/**
	 * Polling loop that wakes every 2 s; the flags are volatile because the main thread writes
	 * them while this thread reads them.
	 */
	class ProLineRefresh extends Thread{
		volatile boolean stop=false;
		volatile boolean pause=false;
		volatile boolean canGetData=false;
		public void run(){
			while (!stop) {
				try {
					// While paused, it sleeps in 2 s steps but still leaves once stop is set.
					while(pause&&!stop){//暂停
						sleep(2000);
					}
					if(canGetData){
						// Cleared before the request so later passes don't resend it; mHandler
						// sets it again only after a successful page result.
						canGetData=false;
						service.getFromInfo();
					}
					Log.i("LOGIN", "循环");
					sleep(2000);	
				} catch (Exception e) {
					// Any exception, including an interrupted sleep, just starts the next pass.
					continue;
				}
				
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(refreshThread!=null){
			refreshThread.pause=true;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(refreshThread!=null){
			refreshThread.pause=false;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(refreshThread!=null){
			// The thread notices this after its current sleep, up to about 2 s later.
			refreshThread.stop=true;
		}
	}
	
	/**
	 * Fills a panel's text fields from one robot. Map and point values show as code followed by
	 * the business name in 【】.
	 */
	private void setRobotView(View view,ProLineRobot one){
		//一些显示
		((TextView)view.findViewById(R.id.robot)).setText(one.getRobotName());
		((TextView)view.findViewById(R.id.power)).setText(one.getPower());
		((TextView)view.findViewById(R.id.voltage)).setText(one.getVoltage());
		((TextView)view.findViewById(R.id.run_status)).setText(one.getStatusDesc());
		((TextView)view.findViewById(R.id.mech_err)).setText(one.getFailDesc());
		((TextView)view.findViewById(R.id.obstacle)).setText(one.getBlockDesc());
		((TextView)view.findViewById(R.id.refresh_time)).setText(one.getUpdateTime());
		((TextView)view.findViewById(R.id.now_line)).setText(one.getMapName()+"【"+one.getMapNameBuss()+"】");
		((TextView)view.findViewById(R.id.now_point)).setText(one.getNowPoint()+"【"+one.getNowPointBuss()+"】");
		((TextView)view.findViewById(R.id.target_point)).setText(one.getTargetPoint()+"【"+one.getTargetPointBuss()+"】");
		((TextView)view.findViewById(R.id.operation)).setText(one.getOperationDesc());
		
		// When no button data is present, the buttons keep the background and handler from the
		// previous refresh.
		if(one.getFromBt()!=null){
			setBtBk(one,view, R.id.a_to_b,one.getFromBt().A_TO_B,one.getFromBt().A_TO_B_ALERT);
			setBtBk(one,view, R.id.b_to_a,one.getFromBt().B_TO_A,one.getFromBt().B_TO_A_ALERT);
			setBtBk(one,view, R.id.create_miss,one.getFromBt().CREATE_MISS,one.getFromBt().CREATE_MISS_ALERT);
			setBtBk(one,view,R.id.ab_to_rest,one.getFromBt().TO_REST,one.getFromBt().TO_REST_ALERT);
			setBtBk(one,view,R.id.abr_to_recharge,one.getFromBt().TO_RECHARGE,one.getFromBt().TO_RECHARGE_ALERT);
		}
	}
	/**
	 * The current-mission block is hidden once the mission is finished. The past-mission fields
	 * are filled every time.
	 */
	private void setMesMissView(View view,ProLineMesMission one){
		if(one.isFinished()){
			view.findViewById(R.id.curr_miss).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.curr_miss).setVisibility(View.VISIBLE);
		}
		//当前任务
		((TextView)view.findViewById(R.id.curr_miss_name)).setText(one.getCurrMiss());
		((TextView)view.findViewById(R.id.curr_miss_start_time)).setText(one.getCurMissStartTime());
		
		//过往任务
		((TextView)view.findViewById(R.id.miss_name)).setText(one.getStartMiss());
		((TextView)view.findViewById(R.id.miss_status)).setText(one.getStatus());
		((TextView)view.findViewById(R.id.start_time)).setText(one.getStartTime());
		((TextView)view.findViewById(R.id.finish_time)).setText(one.getFinishTime());
		((TextView)view.findViewById(R.id.linematerial_name)).setText(one.getMatLineName());
		((TextView)view.findViewById(R.id.linematerial_num)).setText(one.getMatNum());
		((TextView)view.findViewById(R.id.start_point)).setText(one.getStartPoint());
		((TextView)view.findViewById(R.id.end_point)).setText(one.getEndPoint());
		((TextView)view.findViewById(R.id.miss_remarks)).setText(one.getRemarks());
	}
	/**
	 * Inflates without a parent because show() supplies the layout params when adding the panel.
	 * The tag is what the in-place refresh uses to find this robot again.
	 */
	private View createRobotView(ProLineRobot one){
		LayoutInflater factory=(LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view=factory.inflate(R.layout.line_from_robot, null);
		setRobotView(view, one);

		setMesMissView(view, one.getMesMiss());
		view.setTag(one);
		return view;
	}
	/**
	 * isValid picks both the background and the click behaviour; a disabled button shows
	 * noPriAlter instead. Each refresh replaces the earlier listener.
	 */
	private void setBtBk(final ProLineRobot one,View view,final int rid,boolean isValid,final String noPriAlter){
		if(isValid){
			view.findViewById(rid).setBackground(this.getResources().getDrawable(R.drawable.bt_valid_bk));
			view.findViewById(rid).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					// Mission creation opens its own dialog instead of the confirmation prompt, so
					// create_miss never reaches the command mapping in ok().
					if(rid==R.id.create_miss){
						new CreateMission(user,LineFromActivity.this,v,lineAccount.getProLineId(), one.getProLineName(), one.getRobotId(), one.getRobotName());
					}else{
						new PublicAlert(LineFromActivity.this, "确定要执行指令？", LineFromActivity.this.getResources().getString(R.string.cancel), LineFromActivity.this.getResources().getString(R.string.ok), v,new PublicAlertListener() {
							
							@Override
							public void showBefore() {
								
							}
							
							@Override
							public void cancel() {
								
							}
							
							@Override
							public void ok() {
								loading.show();
								// Maps the button id to the command string sent for this robot on
								// the current line.
								if(rid==R.id.a_to_b){
									service.btnFrom(lineAccount.getProLineId(), one.getRobotId(),"A_TO_B");
								}else if(rid==R.id.b_to_a){
									service.btnFrom(lineAccount.getProLineId(), one.getRobotId(),"B_TO_A");
								}else if(rid==R.id.ab_to_rest){
									service.btnFrom(lineAccount.getProLineId(), one.getRobotId(),"TO_REST");
								}else if(rid==R.id.abr_to_recharge){
									service.btnFrom(lineAccount.getProLineId(), one.getRobotId(),"TO_RECHARGE");
								}
							}
							
							@Override
							public void dismiss() {
								
							}
							
							@Override
							public void ok(String text) {
								
							}
						});
					}
					
				}
			});
		}else{
			view.findViewById(rid).setBackground(this.getResources().getDrawable(R.drawable.bt_invalid_bk));
			view.findViewById(rid).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					YHUtil.Alert(LineFromActivity.this, noPriAlter);
				}
			});
		}
	}
	/**
	 * Hides the loading indicator for every message, including the background refresh results.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			loading.hide();
			switch(msg.what){
			case LineBussOperService.GET_FROMPAGE_SUCCESS:
				LineFromActivity.this.show((ProLineAccount)msg.obj);
				// Re-arms polling only after a successful page has been shown.
				refreshThread.canGetData=true;
				break;
			case LineBussOperService.BTFROM_FAIL:
				YHUtil.Alert(LineFromActivity.this, "指令下发失败");
				break;
			case LineBussOperService.BTFROM_SUCCESS:
				YHUtil.Alert(LineFromActivity.this, "指令下发成功");
				break;
			}
		};
	};
	/**
	 * Returns true when nothing is shown yet, when the robot count differs, or when any position
	 * holds a different robot id. For example, old ids [1,2] and new ids [2,1] give true and force
	 * a rebuild, while [1,2] and [1,2] give false.
	 */
	private boolean isVaried(ProLineAccount newProlineAccount){
		if(lineAccount==null){
			return true;
		}else{
			if(lineAccount.getProLineRobots().size()==newProlineAccount.getProLineRobots().size()){
				for(int i=0;i<lineAccount.getProLineRobots().size();i++){
					if(lineAccount.getProLineRobots().get(i).getRobotId()!=newProlineAccount.getProLineRobots().get(i).getRobotId()){
						return true;
					}
				}
				return false;
			}else{
				return true;
			}
		}
	}
}
