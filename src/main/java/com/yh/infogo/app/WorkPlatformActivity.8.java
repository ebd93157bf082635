package com.yh.infogo.app;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.TraffLightRedToGreen;
import com.yh.infogo.app.model.TraffRuleIn;
import com.yh.infogo.app.model.TraffRuleLightPole;
import com.yh.infogo.app.model.TraffRuleLightRed;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;
import java.util.ArrayList;
import java.util.List;

public class WorkPlatformActivity extends Activity implements MapOpInterface,MenuClickInterface{
	private User user;
	private WorkPlatformService service;
	private View curr_traff_set_light_red;
	private long lastCheckSingleFunTime;
	private int currMapId;
	
	
	
	
	
	/**
	 * A null line leaves the panel unchanged. Otherwise the light list is rebuilt from scratch,
	 * showing only lights in use at the chosen end.
	 */
	private void lightSelected(MapLine line,boolean isLightA){
		if(line==null)
			return;
		LinearLayout funContent=(LinearLayout)findViewById(R.id.funop_content);
		//设置线的信息和点的信息
		((TextView)funContent.findViewById(R.id.light_line_name)).setText(line.getLineName());
		String pname=line.getB().getPointId()+"";
		if(isLightA)
			pname=line.getA().getPointId()+"";
		((TextView)funContent.findViewById(R.id.light_point_name)).setText(pname);
		//取出灯
		LinearLayout lights=(LinearLayout)funContent.findViewById(R.id.lights);
		lights.removeAllViews();
		List<TrafficLight> mylithts=null;
		if(isLightA&&line.isUseLightsA()){
			mylithts=line.getLightsA();
		}else if((!isLightA)&&line.isUseLightsB()){
			mylithts=line.getLightsB();
		}
		if(mylithts!=null){
			for(TrafficLight one:mylithts){
				if(one.isUse()){
					lights.addView(createLightFunViewOne(one));
				}
			}
		}
	}
	
	private View createLightFunViewOne(final TrafficLight light){
		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View lightview=inflater.inflate(R.layout.mapop_light_op_one, null);
		((TextView)lightview.findViewById(R.id.ctl_line_name)).setText(light.getCtlLineName());
		if(LIGHT_TYPE.RED.isMe(light.getType())){
			((TextView)lightview.findViewById(R.id.light_state)).setText("红"+light.getRedNum()+"次");
		}else{
			((TextView)lightview.findViewById(R.id.light_state)).setText(light.getType().getDesc());
		}
		lightview.findViewById(R.id.vary_light_green).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final  View v) {
				Log.i("LOGIN", "currMapId="+currMapId);
				if(user.isSysRole()||(user.canOperFun("vary_light_state")&&!user.operFunNeedPwd("vary_light_state"))){
					// Passing false asks for green. The red button below passes true for the same
					// light.
					service.varyLightState(currMapId, light.getUuid(), false);
				}else{
					// Both buttons accept a password entered within the last 1000*60*2 = 120000 ms
					// (two minutes) without asking again, measured from lastCheckSingleFunTime.
					// System roles, and users who may use vary_light_state without a password,
					// never see the prompt.
					if((System.currentTimeMillis()-lastCheckSingleFunTime)>1000*60*2){
						new PublicAlert(WorkPlatformActivity.this,"请输入密码","","取消","确定",v,new PublicAlertListener() {
							@Override
							public void showBefore(){}
							@Override
							public void cancel() {}
							@Override
							public void dismiss() {}
							@Override
							public void ok() {}
							@Override
							public void ok(String input) {
								service.checkSinglePwd("vary_light_state", input);
							}
						});
					}else
						service.varyLightState(currMapId, light.getUuid(), false);
				}
			}
		});
		lightview.findViewById(R.id.vary_light_red).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if(user.isSysRole()||(user.canOperFun("vary_light_state")&&!user.operFunNeedPwd("vary_light_state"))){
					service.varyLightState(currMapId, light.getUuid(), true);
				}else{
					// 1000*120 is the same two-minute window as the green button. Keep the two
					// values equal.
					if((System.currentTimeMillis()-lastCheckSingleFunTime)>1000*120){
						new PublicAlert(WorkPlatformActivity.this,"请输入密码","","取消","确定",v,new PublicAlertListener() {
							@Override
							public void showBefore(){}
							@Override
							public void cancel() {}
							@Override
							public void dismiss() {}
							@Override
							public void ok() {}
							@Override
							public void ok(String input) {
								service.checkSinglePwd("vary_light_state", input);
							}
						});
					}else
						service.varyLightState(currMapId, light.getUuid(), true);
				}
			}
		});
		return lightview;
	}
	
	
	
	private void traffSet(MapLine line,MapPoint point){
		// Traffic rules are edited only while T_RULE is the current map operation. Any other
		// operation is logged and the click is ignored.
		if(MapInfo.getInstance().getCurrOperation().getIndex()!=MAPFUN_CODE.T_RULE.getIndex()){
			Log.i("LOGIN","当前地图操作:"+MAPFUN_CODE.index(MapInfo.getInstance().getCurrOperation().getIndex()).getOperation());
			return;
		}
		final LinearLayout funContent=(LinearLayout)findViewById(R.id.funop_content);
		TraffRuleIn ruleIn=(TraffRuleIn)funContent.getTag();
		// While a red-light rule view is selected, each clicked line is appended as one more
		// to-green target of that rule. Clicking the same line twice adds two entries.
		if(curr_traff_set_light_red!=null){
			Log.i("LOGIN","red not null");
			TraffRuleLightRed tlr=(TraffRuleLightRed)curr_traff_set_light_red.getTag();
			LinearLayout traff_set_light_green_line=(LinearLayout)curr_traff_set_light_red.findViewById(R.id.traff_set_light_green_line);
			TraffLightRedToGreen greenLine=new TraffLightRedToGreen();
			greenLine.setGreenLine(line);
			greenLine.setLightRedUuid(tlr.getUuid());
			greenLine.setInLineUuid(line.getUuid());
			tlr.getToGreenRules().add(greenLine);
			View traff_set_light_green_layout=createTraffCtlToGreen(tlr, greenLine);
			traff_set_light_green_line.addView(traff_set_light_green_layout);
		}else{
			boolean isA=false;
			Log.i("LOGIN","11");
			// isA is true when the clicked point is this line's A end. It picks which end's rule
			// and lights are used.
			if(line.getA().isMe(point.getUuid())){
				isA=true;
			}
			// No rule is stored on the panel tag yet, so this first click opens the rule for this
			// end of the line. If the end has no rule, a new one is created with every connected
			// line held.
			if(ruleIn==null){
				Log.i("LOGIN","22");
				if(isA){
					ruleIn=line.getTraffRuleInA();
					if(ruleIn==null){
						ruleIn=new TraffRuleIn();
						ruleIn.setA(true);
						ruleIn.setHoldLineAll(true);
						line.setTraffRuleInA(ruleIn);
						ruleIn.setLogicMapId(MapInfo.getInstance().getDbId());
						ruleIn.setAtLineUuid(line.getUuid());
						ruleIn.setAtPointUuid(point.getUuid());
						ruleIn.setAtLine(line);
						ruleIn.setAtPoint(point);
					}else{
						Log.i("LOGIN","A点有交规");
					}
				}else{
					ruleIn=line.getTraffRuleInB();
					if(ruleIn==null){
						ruleIn=new TraffRuleIn();
						ruleIn.setHoldLineAll(true);
						ruleIn.setA(false);
						line.setTraffRuleInB(ruleIn);
						ruleIn.setLogicMapId(MapInfo.getInstance().getDbId());
						ruleIn.setAtLineUuid(line.getUuid());
						ruleIn.setAtPointUuid(point.getUuid());
						ruleIn.setAtLine(line);
						ruleIn.setAtPoint(point);
					}else{
						Log.i("LOGIN","B点有交规");
					}
				}
				Log.i("LOGIN","33");
				List<TraffRuleLightPole> poles=ruleIn.getCtlPoles();
				// The pole list is created up front so the size log and the loops below can read
				// it on a new rule.
				if(poles==null){
					poles=new ArrayList<TraffRuleLightPole>();
					ruleIn.setCtlPoles(poles);
				}
				((TextView)funContent.findViewById(R.id.is_at_point_selected)).setTextColor(getResources().getColor(R.color.white));
				((TextView)funContent.findViewById(R.id.at_line_name)).setText(new StringBuilder(String.valueOf(line.getA().getPointId())).append("-").append(line.getB().getPointId()).toString());
				((TextView)funContent.findViewById(R.id.at_line_point_name)).setText(point.getPointId()+"");
				LinearLayout obtain_lines=(LinearLayout)funContent.findViewById(R.id.obtain_lines);
				obtain_lines.removeAllViews();
				if(ruleIn.isHoldLineAll()){
					((ImageView)funContent.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_select);
				}else{
					((ImageView)funContent.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_normal);
				}
				LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				for(MapLine ctlline:point.getLines()){
					//要显示的线要在点上又不为本身，有俩种可能，1：点是起点/线是AB，2：点是终点/线是BA，其中0是无法达到的
					if((!ctlline.isMe(line.getUuid()))&&ctlline.getDirection()!=LINE_DIRECTION.NO){
						// A connected line is listed only if traffic can leave the point along it.
						// An ALL line always can. From its A end, B_2_A is excluded; from its B
						// end, A_2_B is excluded.
						if(ctlline.getDirection()==LINE_DIRECTION.ALL||(ctlline.getA().isMe(point.getUuid())?(ctlline.getDirection()!=LINE_DIRECTION.B_2_A):(ctlline.getDirection()!=LINE_DIRECTION.A_2_B))){
							View ctlLineLayout=inflater.inflate(R.layout.mapop_light_one, null);
							String lineName=point.getPointId()+"-";
							if(ctlline.getA().isMe(point.getUuid())){
								lineName+=ctlline.getB().getPointId();
							}else{
								lineName+=ctlline.getA().getPointId();
							}
							((TextView)ctlLineLayout.findViewById(R.id.light_line_name)).setText(lineName);
							((ImageView)ctlLineLayout.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_select);
							((TextView)ctlLineLayout.findViewById(R.id.light_use_showmsg)).setText("占有");
							obtain_lines.addView(ctlLineLayout);
						}
					}
				}
				//======================交规设置操作杆子设置===============
				LinearLayout traff_set_light_line=(LinearLayout)funContent.findViewById(R.id.traff_set_light_line);
				traff_set_light_line.removeAllViews();
				Log.i("LOGIN","交规杆子数："+ruleIn.getCtlPoles().size());
				// Saved poles are shown only when the rule holds all lines. A new rule always
				// starts with holdLineAll set.
				if(ruleIn.isHoldLineAll()){
					for(TraffRuleLightPole pole:ruleIn.getCtlPoles()){
						View poleView=createTraffCtlPole(ruleIn, pole);
						traff_set_light_line.addView(poleView);
					}
				}
				funContent.findViewById(R.id.light_set_use).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TextView is_light_set_selected=((TextView)funContent.findViewById(R.id.is_light_set_selected));
						// The label text acts as the toggle state. Its text flips between the
						// select-light string and the set-light string.
						if(is_light_set_selected.getText().toString().equalsIgnoreCase(getResources().getString(R.string.workplat_ui_traff_selectlight))){
							((ImageView)funContent.findViewById(R.id.light_set_selected_showimg)).setImageResource(R.drawable.login_check_select);
							is_light_set_selected.setText(getResources().getString(R.string.workplat_ui_traff_setlight));
							is_light_set_selected.setTextColor(getResources().getColor(R.color.white));
						}else{
							((ImageView)funContent.findViewById(R.id.light_set_selected_showimg)).setImageResource(R.drawable.login_check_normal);
							is_light_set_selected.setText(getResources().getString(R.string.workplat_ui_traff_selectlight));
							is_light_set_selected.setTextColor(getResources().getColor(R.color.white));
						}
					}
				});
				// Storing the rule on the panel makes later clicks go to the pole-adding branch
				// below.
				funContent.setTag(ruleIn);
			}else{
				//先判断交规中的杆子中有没有当前 
				boolean havePle=false;
				// Poles are added only while the label shows the set-light string.
				if(((TextView)funContent.findViewById(R.id.is_light_set_selected)).getText().toString().equalsIgnoreCase(getResources().getString(R.string.workplat_ui_traff_setlight))){
					for(TraffRuleLightPole pole:ruleIn.getCtlPoles()){
						// A pole for this line and point already exists, so nothing is added.
						if(pole.getHoldLine().isMe(line.getUuid())&&pole.getHoldLinePoint().isMe(point.getUuid())){
							return;
						}
					}
					if(isA){
						if(line.getLightsA()==null||!line.isUseLightsA())
							return;
						for(TrafficLight li:line.getLightsA()){
							if(li.isUse()){
								havePle=true;
								Log.i("LOGIN","灯："+li.getUuid());
								break;
							}
						}
					}else{
						if(line.getLightsB()==null||!line.isUseLightsB())
							return;
						for(TrafficLight li:line.getLightsB()){
							if(li.isUse()){
								havePle=true;
								Log.i("LOGIN","灯："+li.getUuid());
								break;
							}
						}
					}
					// A pole is added only when this end of the line has lights enabled and at
					// least one light in use.
					if(havePle){
						TraffRuleLightPole newLightPole=new TraffRuleLightPole();
						newLightPole.setHoldLine(line);
						newLightPole.setHoldLinePoint(point);
						newLightPole.setLineA(isA);
						ruleIn.getCtlPoles().add(newLightPole);
						LinearLayout traff_set_light_line=(LinearLayout)funContent.findViewById(R.id.traff_set_light_line);
						View view=createTraffCtlPole(ruleIn, newLightPole);
						traff_set_light_line.addView(view);
					}
				}
			}
		}
	}
	
	
}
