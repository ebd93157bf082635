package com.yh.infogo.app;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;
import com.yh.infogo.app.util.YHUtil;

public class WorkPlatformActivity extends Activity implements MapOpInterface,MenuClickInterface {

	private MatrixImageView map;
	private ImageView saveMap;
	
	/**
	 * Called after a light sequence for an endpoint changes. Every implementation here rebuilds
	 * this panel, refreshes the save icon and redraws.
	 */
	interface lightSeqChangeInterface{
		public  void change();
	}

	/**
	 * Called after an endpoint is moved. The implementations here re-read the line angle and
	 * refresh the save icon.
	 */
	interface moveIngerface{
		public  void move();
	}

	/**
	 * Builds the edit panel for one map line and puts it in funop_content in place of whatever was
	 * there. Every control writes straight into the given line, and most of them then switch the
	 * save icon to map_save_v and redraw the map.
	 */
	private void lineSelected(final MapLine line) {
		final LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = li.inflate(R.layout.mapop_line_select, null);
		LinearLayout funContent = (LinearLayout) findViewById(R.id.funop_content);
		// Clearing first keeps the panel single. This matters because the light-sequence callbacks
		// call this method again to rebuild the panel.
		funContent.removeAllViews();
		
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this,R.layout.spinner_text,LINE_DIRECTION.getAllStr());
		Spinner sp = (Spinner) layout.findViewById(R.id.line_direction);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		sp.setAdapter(adapter);
		sp.setSelection(line.getDirection().getDirect(),true);
		//绑定 Spinner 事件
		sp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner position is passed straight to LINE_DIRECTION.direct, so the order
				// from getAllStr() must match the positions direct() expects.
				line.setDirection(LINE_DIRECTION.direct(position));
				
				// Position 0 marks the line and both endpoints CREATED, and any other direction
				// marks all three ROUTE. Type and color are always set together so the drawing
				// matches the type.
				if (position == 0) {
					line.setType(LINE_TYPE.CREATED);
					line.setColor(LINE_TYPE.CREATED.getColor());
					
					line.getA().setType(POINT_TYPE.CREATED);
					line.getA().setColor(POINT_TYPE.CREATED.getColor());
					
					line.getB().setType(POINT_TYPE.CREATED);
					line.getB().setColor(POINT_TYPE.CREATED.getColor());

				} else {
					line.setType(LINE_TYPE.ROUTE);
					line.setColor(LINE_TYPE.ROUTE.getColor());
					
					line.getA().setType(POINT_TYPE.ROUTE);
					line.getA().setColor(POINT_TYPE.ROUTE.getColor());
					
					line.getB().setType(POINT_TYPE.ROUTE);
					line.getB().setColor(POINT_TYPE.ROUTE.getColor());
				}
				saveMap.setImageResource(R.drawable.map_save_v);
				map.invalidate();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		TextView tv = (TextView)layout.findViewById(R.id.line_a);
		// Concatenating with "" hands setText a String, so a numeric id is never taken as a string
		// resource id.
		tv.setText(""+line.getA().getPointId());
		
		TextView tv1 = (TextView)layout.findViewById(R.id.line_b);
		tv1.setText(""+line.getB().getPointId());
		
		layout.findViewById(R.id.line_a_move_show).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(layout.findViewById(R.id.line_a_move).getVisibility()==View.VISIBLE){
					layout.findViewById(R.id.line_a_move).setVisibility(View.GONE);
					((ImageView)layout.findViewById(R.id.line_a_move_showimg)).setImageResource(R.drawable.login_check_normal);
				}else{
					layout.findViewById(R.id.line_a_move).setVisibility(View.VISIBLE);
					((ImageView)layout.findViewById(R.id.line_a_move_showimg)).setImageResource(R.drawable.login_check_select);
				}
			}
		});
		
		if(line.isUseLightsA()){
			((ImageView)layout.findViewById(R.id.line_a_light_showimg)).setImageResource(R.drawable.login_check_select);
			((TextView)layout.findViewById(R.id.line_a_light_showmsg)).setText(getResources().getString(R.string.workplat_ui_line_use));
			showLineLightsView((LinearLayout)layout.findViewById(R.id.line_a_lights), 
												line,line.getA(),true,new lightSeqChangeInterface(){
				public void change(){
					// Rebuilding the whole panel picks up the new sequence. lineSelected clears
					// funop_content first, so panels do not pile up.
					lineSelected(line);
					saveMap.setImageResource(R.drawable.map_save_v);
					map.invalidate();
				}
			});
		}else{
			((ImageView)layout.findViewById(R.id.line_a_light_showimg)).setImageResource(R.drawable.login_check_normal);
			((TextView)layout.findViewById(R.id.line_a_light_showmsg)).setText(getResources().getString(R.string.workplat_ui_line_nouse));
			showLineLightsView((LinearLayout)layout.findViewById(R.id.line_a_lights),line,line.getA(),false,new lightSeqChangeInterface(){
				public void change(){
					lineSelected(line);
					saveMap.setImageResource(R.drawable.map_save_v);
					map.invalidate();
				}
			});
		}
		layout.findViewById(R.id.line_a_light_show).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty light list only shows an alert, and the use flag is left
				// unchanged.
				if(line.getLightsA()==null ||line.getLightsA().isEmpty()){
					YHUtil.Alert(WorkPlatformActivity.this, "A点没有连接其他线路");
				}else{
					if(!line.isUseLightsA()){
						((ImageView)layout.findViewById(R.id.line_a_light_showimg)).setImageResource(R.drawable.login_check_select);
						((TextView)layout.findViewById(R.id.line_a_light_showmsg)).setText(getResources().getString(R.string.workplat_ui_line_use));
						line.setUseLightsA(true);
						// The sparkle flag is raised only when lights are switched on. Switching
						// them off does not clear it.
						line.setNeedSparkleLightA(true);
						showLineLightsView((LinearLayout)layout.findViewById(R.id.line_a_lights),
								            line, line.getA(), true, new lightSeqChangeInterface(){
							   public void change(){
								   lineSelected(line);
								   saveMap.setImageResource(R.drawable.map_save_v);
								   map.invalidate();
							   }
						});
						map.invalidate();
					}else{
						((ImageView)layout.findViewById(R.id.line_a_light_showimg)).setImageResource(R.drawable.login_check_normal);
						((TextView)layout.findViewById(R.id.line_a_light_showmsg)).
						        setText(getResources().getString(R.string.workplat_ui_line_nouse));
						line.setUseLightsA(false);
						
						showLineLightsView((LinearLayout)layout.findViewById(R.id.line_a_lights),
								line, line.getA(), false, new lightSeqChangeInterface(){
							   public void change(){
								   lineSelected(line);
								   saveMap.setImageResource(R.drawable.map_save_v);
								   map.invalidate();
							   }
						});
						map.invalidate();
					}
				}
			}
		});
		
		if(line.isUseLightsB()){
			((ImageView)layout.findViewById(R.id.line_b_light_showimg)).setImageResource(R.drawable.login_check_select);
			((TextView)layout.findViewById(R.id.line_b_light_showmsg)).setText(getResources().getString(R.string.workplat_ui_line_use));
			
			showLineLightsView((LinearLayout)layout.findViewById(R.id.line_b_lights), line, line.getB(), true,
					new lightSeqChangeInterface(){
				public void change(){
					lineSelected(line);
					saveMap.setImageResource(R.drawable.map_save_v);
					map.invalidate();
				}
			});
		}else{
			((ImageView)layout.findViewById(R.id.line_b_light_showimg)).setImageResource(R.drawable.login_check_normal);
			((TextView)layout.findViewById(R.id.line_b_light_showmsg)).setText(getResources().getString(R.string.workplat_ui_line_nouse));
			
			showLineLightsView((LinearLayout)layout.findViewById(R.id.line_b_lights), line, line.getB(), false,
					new lightSeqChangeInterface(){
				public void change(){
					lineSelected(line);
					saveMap.setImageResource(R.drawable.map_save_v);
					map.invalidate();
				}
			});
		}
		layout.findViewById(R.id.line_b_light_show).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as for A: lights can only be toggled when B has connected lines.
				if(line.getLightsB()==null ||line.getLightsB().isEmpty()){
					YHUtil.Alert(WorkPlatformActivity.this, "B点没有连接其他线路");
				}else{
					
					if(!line.isUseLightsB()){
						((ImageView)layout.findViewById(R.id.line_b_light_showimg)).setImageResource(R.drawable.login_check_select);
						((TextView)layout.findViewById(R.id.line_b_light_showmsg)).setText(getResources().getString(R.string.workplat_ui_line_use));
						line.setUseLightsB(true);
						line.setNeedSparkleLightB(true);
						showLineLightsView((LinearLayout)layout.findViewById(R.id.line_b_lights),
								line, line.getB(), true, new lightSeqChangeInterface(){
							   public void change(){
								   lineSelected(line);
								   saveMap.setImageResource(R.drawable.map_save_v);
								   map.invalidate();
							   }
						});
						map.invalidate();
					}else{
						((ImageView)layout.findViewById(R.id.line_b_light_showimg)).setImageResource(R.drawable.login_check_normal);
						((TextView)layout.findViewById(R.id.line_b_light_showmsg)).
						         setText(getResources().getString(R.string.workplat_ui_line_nouse));
						
						line.setUseLightsB(false);
						showLineLightsView((LinearLayout)layout.findViewById(R.id.line_b_lights),
								line, line.getB(), false, new lightSeqChangeInterface(){
							   public void change(){
								   lineSelected(line);
								   saveMap.setImageResource(R.drawable.map_save_v);
								   map.invalidate();
							   }
						});
						map.invalidate();
					}
				}
			}
		});
		
		layout.findViewById(R.id.line_b_move_show).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(layout.findViewById(R.id.line_b_move).getVisibility()==View.VISIBLE){
					layout.findViewById(R.id.line_b_move).setVisibility(View.GONE);
					((ImageView)layout.findViewById(R.id.line_b_move_showimg)).setImageResource(R.drawable.login_check_normal);
				}else{
					layout.findViewById(R.id.line_b_move).setVisibility(View.VISIBLE);
					((ImageView)layout.findViewById(R.id.line_b_move_showimg)).setImageResource(R.drawable.login_check_select);
				}
			}
		});
		
		// The tag carries the endpoint that bundlePointMove acts on, so it has to be set before
		// the binding.
		layout.findViewById(R.id.line_a_move).setTag(line.getA());
		bundlePointMove(layout.findViewById(R.id.line_a_move), new moveIngerface(){
			public void move(){
				TextView angle = (TextView)layout.findViewById(R.id.line_angle);
				angle.setText(""+line.getAngle());
				saveMap.setImageResource(R.drawable.map_save_v);
			}
		});
		
		layout.findViewById(R.id.line_b_move).setTag(line.getB());
		bundlePointMove(layout.findViewById(R.id.line_b_move), new moveIngerface(){
			public void move(){
				TextView angle = (TextView)layout.findViewById(R.id.line_angle);
				angle.setText(""+line.getAngle());
				saveMap.setImageResource(R.drawable.map_save_v);
			}
		});
	
		
		TextView angle = (TextView)layout.findViewById(R.id.line_angle);
		angle.setText(""+line.getAngle());
		
		ArrayAdapter<String> adaptermodel = new ArrayAdapter<String>(
				this,R.layout.spinner_text,
				new String[]{getResources().getString(R.string.workplat_ui_line_straight),
						     getResources().getString(R.string.workplat_ui_line_curve)});
		Spinner spmodel = (Spinner) layout.findViewById(R.id.line_model);
		adaptermodel.setDropDownViewResource(R.layout.spinner_item);
		spmodel.setAdapter(adaptermodel);
		// Model 0 is straight, and any other value is shown as curve at position 1. The line move
		// control is only visible for a curve.
		if(line.getModel()==0){
			spmodel.setSelection(0, true);
			layout.findViewById(R.id.line_model_move).setVisibility(View.GONE);
		}else{
			spmodel.setSelection(1, true);
			layout.findViewById(R.id.line_model_move).setVisibility(View.VISIBLE);
		}
		spmodel.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The model is stored as the spinner position: 0 means straight, 1 means curve.
				line.setModel(position);
				if(position==0){
					layout.findViewById(R.id.line_model_move).setVisibility(View.GONE);
				}else{
					layout.findViewById(R.id.line_model_move).setVisibility(View.VISIBLE);
				}
				saveMap.setImageResource(R.drawable.map_save_v);
				map.invalidate();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// The tag carries the line that bundleLineMove acts on.
		layout.findViewById(R.id.line_model_move).setTag(line);
		bundleLineMove(layout.findViewById(R.id.line_model_move),
				      new moveIngerface(){
					public void move(){
						
					}
		});
		
		ArrayAdapter<String> adapterblockauto = new ArrayAdapter<String>(
				this,R.layout.spinner_text,
				new String[]{getResources().getString(R.string.workplat_ui_off),
						     getResources().getString(R.string.workplat_ui_on)});
		Spinner spblockauto = (Spinner) layout.findViewById(R.id.line_block_auto);
		adapterblockauto.setDropDownViewResource(R.layout.spinner_item);
		spblockauto.setAdapter(adapterblockauto);
		if(line.isBlockAuto()){
			spblockauto.setSelection(1, true);
			layout.findViewById(R.id.block_open_line).setVisibility(View.VISIBLE);
		}else{
			spblockauto.setSelection(0, true);
			layout.findViewById(R.id.block_open_line).setVisibility(View.GONE);
		}
		// Position 0 is off and 1 is on. The open/closed row is only shown while auto is on.
		spblockauto.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(position==0){
					line.setBlockAuto(false);
					layout.findViewById(R.id.block_open_line).setVisibility(View.GONE);
				}else{
					line.setBlockAuto(true);
					layout.findViewById(R.id.block_open_line).setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	
		ArrayAdapter<String> adapterblockblock = new ArrayAdapter<String>(
				this,R.layout.spinner_text,
				new String[]{"打开","关闭"});
		Spinner spblockblock = (Spinner) layout.findViewById(R.id.line_block_open);
		adapterblockblock.setDropDownViewResource(R.layout.spinner_item);
		spblockblock.setAdapter(adapterblockblock);
		// The order here is the reverse of the auto spinner: position 0 means open (true) and 1
		// means closed.
		if(line.isBlockOpen()){
			spblockblock.setSelection(0, true);
		}else{
			spblockblock.setSelection(1, true);
		}

		spblockblock.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(position==0){
					line.setBlockOpen(true);
				}else{
					line.setBlockOpen(false);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		layout.findViewById(R.id.del).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The line is removed from MapInfo by uuid, and then only this panel is taken off
				// the screen.
				MapInfo.getInstance().delLine(line.getUuid());
				LinearLayout funContent = (LinearLayout) findViewById(R.id.funop_content);
				funContent.removeView(layout);
				saveMap.setImageResource(R.drawable.map_save_v);
				map.invalidate();
			}
		});
		
		((TextView)layout.findViewById(R.id.max_speed)).setText(line.getMaxSpeed());
		((TextView)layout.findViewById(R.id.ctl_speed)).setText(line.getCtlSpeed());
		((TextView)layout.findViewById(R.id.line_len)).setText(""+line.getLen());
		
		layout.findViewById(R.id.line_len_line).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Only ok(String) acts. The other callbacks are no-ops.
				 new PublicAlert(WorkPlatformActivity.this,getResources().getString(R.string.workplat_ui_line_len_alter),""+line.getLen(),"取消","确定",layout,
							new PublicAlertListener(){
								public void showBefore(){
								};
								public void cancel(){
								};
								public void ok(){
								};
								public void dismiss(){
								};
								public void ok(String input) {
									// Null input is ignored. Non-numeric or out-of-int-range text
									// throws inside parseInt and shows an alert that echoes the
									// input, leaving the length unchanged.
									if(input!=null){
										try{
											line.setLen(Integer.parseInt(input));
											((TextView)layout.findViewById(R.id.line_len)).setText(input);
										}catch(Exception e){
											YHUtil.Alert(WorkPlatformActivity.this, "请正确输入线路长度(厘米)"+input);
										}
									}
								}
					});
			}
		});
		
		layout.findViewById(R.id.max_speed_line).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 new PublicAlert(WorkPlatformActivity.this,"修改线路最高限速(m/s)",line.getMaxSpeed()==null?"":line.getMaxSpeed(),"取消","确定",layout,
							new PublicAlertListener(){
								public void showBefore(){
								};
								public void cancel(){
								};
								public void ok(){
								};
								public void dismiss(){
								};
								public void ok(String input) {
									if(input!=null){
										try{
											// An empty string is accepted and stored as empty.
											// Non-empty text must parse as a float, for example
											// "1.5", but the original string is stored rather than
											// the parsed value.
											if(input.length()>0){
												Float.parseFloat(input);
											}
											line.setMaxSpeed(input);
											((TextView)layout.findViewById(R.id.max_speed)).setText(line.getMaxSpeed());
										}catch(Exception e){
											YHUtil.Alert(WorkPlatformActivity.this, "请正确输入线路最高限速(m/s)");
										}
									}
								}
					});
			}
		});
		
		layout.findViewById(R.id.ctl_speed_line).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 new PublicAlert(WorkPlatformActivity.this,"修改线路会车限速(m/s)",line.getCtlSpeed()==null?"":line.getCtlSpeed(),"取消","确定",layout,
							new PublicAlertListener(){
								public void showBefore(){
								};
								public void cancel(){
								};
								public void ok(){
								};
								public void dismiss(){
								};
								public void ok(String input) {
									if(input!=null){
										try{
											// Same rule as for max speed: empty is accepted, and
											// anything else must parse as a float before it is
											// stored unchanged.
											if(input.length()>0){
												Float.parseFloat(input);
											}
											line.setCtlSpeed(input);
											((TextView)layout.findViewById(R.id.ctl_speed)).setText(line.getCtlSpeed());
										}catch(Exception e){
											YHUtil.Alert(WorkPlatformActivity.this, "请正确输入线路会车限速(m/s)");
										}
									}
								}
					});
			}
		});

		// The panel is attached only after every control is bound.
		funContent.addView(layout);
		// Marks the selected line to flash on the next redraw.
		line.setNeedSparkle(true);
		map.invalidate();
	}

}
