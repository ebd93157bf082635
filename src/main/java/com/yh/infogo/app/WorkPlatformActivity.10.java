package com.yh.infogo.app;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.BussPoint;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;
import com.yh.infogo.app.util.YHUtil;
import java.util.List;

public class WorkPlatformActivity extends Activity implements MapOpInterface,MenuClickInterface{
	
	private MatrixImageView map;
	private ImageView saveMap;
	private String selectRobotPointInput;

	/**
	 * Builds the edit panel for point p in funop_content, replacing any earlier panel, and marks p
	 * as selected and sparkling.
	 */
	private void pointSelected(final MapPoint p){
		LayoutInflater inflater =(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.mapop_point_select,  null);
		
		LinearLayout funContent =(LinearLayout)this.findViewById(R.id.funop_content);
		funContent.removeAllViews();
		funContent.addView(layout);
		p.setNeedSparkle(true);
		p.setSelected(true);
		// Most handlers read the point back from this tag. The move, delete, spinner and code
		// handlers use the captured p instead.
		layout.setTag(p);
		
		final TextView seq = (TextView)layout.findViewById(R.id.seq);
		seq.setText(p.getPointId()+"");
		View seq_line = layout.findViewById(R.id.seq_line);
		seq_line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MapPoint p=(MapPoint)layout.getTag();
				if(p!=null){
					new PublicAlert(WorkPlatformActivity.this, "修改点位序号", p.getPointId()+"", "取消", "确定",layout,  new PublicAlertListener() {
						@Override
						public void showBefore() {
							selectRobotPointInput = null;
						}
						@Override
						public void ok() {
						}
						@Override
						public void cancel() {
						}
						@Override
						public void dismiss() {
						}
						@Override
						public void ok(String input) {
							try{
								// Non-numeric input throws in parseInt and lands in the catch
								// below, leaving the point id unchanged. Empty input only logs.
								if(input!=null&&input.length()>=1){
									MapPoint p=(MapPoint)layout.getTag();
									Log.i("LOGIN", "p="+p.getPointId()+"  input="+input);
									p.setPointId(Integer.parseInt(input));
									seq.setText(p.getPointId()+"");
									Log.i("LOGIN", "p="+p.getPointId()+"  input="+input);
									// Every edit switches the save icon to map_save_v. The
									// show-type spinner below does not.
									saveMap.setImageResource(R.drawable.map_save_v);
									map.invalidate();
								}else{
									Log.i("LOGIN", "input 空");
								}
							}catch (Exception e) {
								Log.i("LOGIN", "异常修改点位");
							}
						}
						
					});
				}
			}
		});
		
		final TextView logic_xy = (TextView)layout.findViewById(R.id.logic_xy);
		// The (int) casts truncate, so 12.7/3.9 shows as 12/3.
		logic_xy.setText((int)p.getInitX()+"/"+(int)p.getInitY());
		
		final TextView showtxt = (TextView)layout.findViewById(R.id.logic_showtxt);
		showtxt.setText(p.getShowText());
		View logic_showtxt_line = layout.findViewById(R.id.logic_showtxt_line);
		logic_showtxt_line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MapPoint p=(MapPoint)layout.getTag();
				if(p!=null){
					new PublicAlert(WorkPlatformActivity.this, "修改点位显示名称", p.getShowText()+"", "取消", "确定",layout,  new PublicAlertListener() {
						@Override
						public void showBefore() {
						}
						@Override
						public void ok() {
						}
						@Override
						public void cancel() {
						}
						@Override
						public void dismiss() {
						}
						@Override
						public void ok(String input) {
							// Any non-null text, including empty, becomes the show text.
							if(input!=null){
								try{
									MapPoint p=(MapPoint)layout.getTag();
									p.setShowText(input);
									showtxt.setText(p.getShowText());
									saveMap.setImageResource(R.drawable.map_save_v);
									map.invalidate();
								}catch (Exception e) {
									
								}
							}
						}
						
					});
				}
			}
		});
		
		
		View move_show = layout.findViewById(R.id.move_show);
		move_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (layout.findViewById(R.id.move).getVisibility() == View.VISIBLE){
					layout.findViewById(R.id.move).setVisibility(View.GONE);
					((ImageView)layout.findViewById(R.id.move_showimg)).setImageResource(R.drawable.login_check_normal);
				} else {
					layout.findViewById(R.id.move).setVisibility(View.VISIBLE);
					((ImageView)layout.findViewById(R.id.move_showimg)).setImageResource(R.drawable.login_check_select);
				}
			}
		});
		
		
		TextView del = (TextView)layout.findViewById(R.id.del);
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The point is removed by uuid and the panel is emptied, so no handler here acts
				// on it again.
				MapInfo.getInstance().removeMapPoint(p.getUuid());
				LinearLayout funContent =(LinearLayout)WorkPlatformActivity.this.findViewById(R.id.funop_content);
				funContent.removeAllViews();
				
				saveMap.setImageResource(R.drawable.map_save_v);
				map.invalidate();
			}
		});
		
		final EditText unit = (EditText)layout.findViewById(R.id.unit);
		
		View move_left = layout.findViewById(R.id.move_left);
		move_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String s = unit.getText().toString();
				// A move is applied only when the unit field is non-empty. The unit is in the same
				// coordinates as p.x and p.y.
				if(s.length()>=1){
					float mu = Float.parseFloat(s);
					// The new initial coordinates come from the shifted position before p.x is
					// updated, so both stay in step. For example, p.x 100 with unit 5 converts
					// {95, p.y}, then p.x becomes 95.
					float[] src = new float[]{p.x-mu, p.y};
					float[] init =map.xyToInitxy(src);
					p.setInitX(init[0]);
					p.setInitY(init[1]);
					p.x = p.x-mu;
					
					logic_xy.setText((int)p.getInitX()+"/"+(int)p.getInitY());
					saveMap.setImageResource(R.drawable.map_save_v);
					map.invalidate();
				}
			}
		});
		View move_right = layout.findViewById(R.id.move_right);
		move_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String s = unit.getText().toString();
				if(s.length()>=1){
					float mu = Float.parseFloat(s);
					float[] src = new float[]{p.x+mu, p.y};
					float[] init =map.xyToInitxy(src);
					p.setInitX(init[0]);
					p.setInitY(init[1]);
					p.x = p.x+mu;
					logic_xy.setText((int)p.getInitX()+"/"+(int)p.getInitY());
					saveMap.setImageResource(R.drawable.map_save_v);
					map.invalidate();
				}
			}
		});
		View move_down = layout.findViewById(R.id.move_down);
		move_down.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String s = unit.getText().toString();
				if(s.length()>=1){
					float mu = Float.parseFloat(s);
					// Down adds the unit to y and up subtracts it.
					float[] src = new float[]{p.x, p.y+mu};
					float[] init =map.xyToInitxy(src);
					p.setInitX(init[0]);
					p.setInitY(init[1]);
					p.y = p.y+mu;
					logic_xy.setText((int)p.getInitX()+"/"+(int)p.getInitY());
					saveMap.setImageResource(R.drawable.map_save_v);
					map.invalidate();
				}
			}
		});
		View move_up = layout.findViewById(R.id.move_up);
		move_up.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String s = unit.getText().toString();
				if(s.length()>=1){
					float mu = Float.parseFloat(s);
					float[] src = new float[]{p.x,p.y-mu};
					float[] init =map.xyToInitxy(src);
					p.setInitX(init[0]);
					p.setInitY(init[1]);
					p.y = p.y-mu;
					logic_xy.setText((int)p.getInitX()+"/"+(int)p.getInitY());
					saveMap.setImageResource(R.drawable.map_save_v);
					map.invalidate();
				}
			}
		});
		
		

		//序号显示名称 选择
		ArrayAdapter<String> adaptershowtype = new ArrayAdapter<String>(this, R.layout.spinner_text, new String[]{"序号","名称"});
		Spinner spshowtype = (Spinner) layout.findViewById(R.id.show_type);
		adaptershowtype.setDropDownViewResource(R.layout.spinner_item);
		spshowtype.setAdapter(adaptershowtype);
		// The spinner index is the show type itself, so the order of the two labels must match the
		// show-type values 0 and 1.
		spshowtype.setSelection(p.getShowType(), true);
		spshowtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				p.setShowType(position);
				map.invalidate();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		//显示隐藏 选择
		ArrayAdapter<String> adaptermodel = new ArrayAdapter<String>(this, R.layout.spinner_text, new String[]{"显示","隐藏"});
		Spinner spmodel = (Spinner) layout.findViewById(R.id.is_show);
		adaptermodel.setDropDownViewResource(R.layout.spinner_item);
		spmodel.setAdapter(adaptermodel);
		// Index 0 means shown and 1 means hidden, matching the label order and the handler below.
		if(p.isShow()){
			spmodel.setSelection(0, true);
		}else{
			spmodel.setSelection(1, true);
		}
		spmodel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position==0){
					p.setShow(true);
					saveMap.setImageResource(R.drawable.map_save_v);
				}else{
					p.setShow(false);
					saveMap.setImageResource(R.drawable.map_save_v);
				}
				map.invalidate();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		
		

		//配置点位编码
		BussPoint bp = BussPoint.getInstance().getBussPointById(p.getBussPointId());
		if(bp!=null){
			((TextView)layout.findViewById(R.id.busspoint_code)).setText(bp.getCode());
			((TextView)layout.findViewById(R.id.busspoint_name)).setText(bp.getName());
			((TextView)layout.findViewById(R.id.busspoint_desc)).setText(bp.getDesc());
			// A bound code's type is copied onto the point each time the panel opens.
			p.setType(bp.getType());		
		}
		
		
		// This list is taken once when the panel opens. Codes bound or released later in this
		// panel are not reflected in it.
		final List<BussPoint> bpNoUsed = BussPoint.getInstance().getNoUsedPoints();
		TextView busspotchange = (TextView)layout.findViewById(R.id.busspoint_change);
		busspotchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The warning shows only when no free code exists and the point has none bound (id
				// 0). A bound point with no free codes still gets a dialog, listing only the
				// delete entry.
				if(bpNoUsed.isEmpty()&&p.getBussPointId()==0){
					YHUtil.Alert(WorkPlatformActivity.this, "没有未使用的点位编码！");
				}else{
					String[] optoins =new String[bpNoUsed.size()+1];
					optoins[0]="删除点位编码";
					for(int i=0;i<bpNoUsed.size();i++){
						optoins[i+1]=bpNoUsed.get(i).getCode()+"-"+bpNoUsed.get(i).getName();
					}
					new PublicAlert(WorkPlatformActivity.this, "选择点位编码", optoins, "取消", "确定",layout,  new PublicAlertListener() {
						@Override
						public void showBefore() {
							// The choice is cleared before showing, so ok() with nothing picked
							// changes nothing. ok(String) records the pick and ok() applies it.
							selectRobotPointInput=null;
						}
						@Override
						public void ok() {
							if(selectRobotPointInput!=null){
								saveMap.setImageResource(R.drawable.map_save_v);
								// Removing the code releases it, resets the show text to the point
								// id, sets the type to CREATED and sets the id to 0, the value
								// that means unbound.
								if(selectRobotPointInput.equalsIgnoreCase("删除点位编码")){
									BussPoint bp = BussPoint.getInstance().getBussPointById(p.getBussPointId());
									if(bp!=null){
										bp.setUsed(false);
									}
									((TextView) layout.findViewById(R.id.busspoint_code)).setText("");
									((TextView) layout.findViewById(R.id.busspoint_name)).setText("");
									((TextView) layout.findViewById(R.id.busspoint_desc)).setText("");
									
									p.setShowText(p.getPointId()+"");
									p.setType(POINT_TYPE.CREATED);
									p.setBussPointId(0);
									
									((TextView) layout.findViewById(R.id.logic_showtxt)).setText(p.getShowText());
									
								}else{
									for(int i=0;i<bpNoUsed.size();i++){
										String str=bpNoUsed.get(i).getCode()+"-"+bpNoUsed.get(i).getName();
										if(str.equalsIgnoreCase(selectRobotPointInput)){
											// The previously bound code is released before the new
											// one is marked used, so a point never holds two
											// codes.
											BussPoint bp = BussPoint.getInstance().getBussPointById(p.getBussPointId());
											if(bp!=null){
												bp.setUsed(false);
											}
											bpNoUsed.get(i).setUsed(true);
											p.setBussPointId(bpNoUsed.get(i).getId());
											p.setType(bpNoUsed.get(i).getType());
											// The show text is replaced only when the code has a
											// non-empty map name. Otherwise the current text is
											// kept.
											if(bpNoUsed.get(i).getNameMap()!=null&&bpNoUsed.get(i).getNameMap().length()>0){
												p.setShowText(bpNoUsed.get(i).getNameMap());
											}
											((TextView) layout.findViewById(R.id.busspoint_code)).setText(bpNoUsed.get(i).getCode());
											((TextView) layout.findViewById(R.id.busspoint_name)).setText(bpNoUsed.get(i).getName());
											((TextView) layout.findViewById(R.id.busspoint_desc)).setText(bpNoUsed.get(i).getDesc());
											((TextView) layout.findViewById(R.id.logic_showtxt)).setText(p.getShowText());
											map.invalidate();
											break;
										}
									}
								}
							}
						}
						@Override
						public void cancel() {}
						@Override
						public void dismiss() {}
						@Override
						public void ok(String input) {
							selectRobotPointInput = input;
						}
					});
				}
				
				
				
			}
		});
		
		ArrayAdapter<String> adapterCtlRadius= new ArrayAdapter<String>(this, R.layout.spinner_text, new String[]{"有","无"});
		Spinner spCtlRadius = (Spinner) layout.findViewById(R.id.have_ctl_radius);
		adapterCtlRadius.setDropDownViewResource(R.layout.spinner_item);
		spCtlRadius.setAdapter(adapterCtlRadius);
		final TextView ctl_radius = (TextView)layout.findViewById(R.id.ctl_radius);
		// The listener is attached before the initial selection below, so that selection also sets
		// the visibility of ctl_radius_line.
		spCtlRadius.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
					MapPoint p=(MapPoint)layout.getTag();
					if(position==0){//有
						p.setHaveCtlRadius(true);
						layout.findViewById(R.id.ctl_radius_line).setVisibility(View.VISIBLE);
						ctl_radius.setText(p.getCtlRadius());
					}else{//无
						p.setHaveCtlRadius(false);
						layout.findViewById(R.id.ctl_radius_line).setVisibility(View.GONE);
					}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		if(p.isHaveCtlRadius()){
			spCtlRadius.setSelection(0, true);
		}else{
			spCtlRadius.setSelection(1, true);
		}
		
		
		layout.findViewById(R.id.ctl_radius_line).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MapPoint p=(MapPoint)layout.getTag();
				if(p!=null){
					new PublicAlert(WorkPlatformActivity.this, "修改点位防碰半径(米)", ""+p.getCtlRadius()==null?"":p.getCtlRadius(), "取消", "确定",layout,  new PublicAlertListener() {
						@Override
						public void showBefore() {
						}
						@Override
						public void ok() {
						}
						@Override
						public void cancel() {
						}
						@Override
						public void dismiss() {
						}
						@Override
						public void ok(String input) {
							if(input!=null){
								try{
									// Empty input is accepted and stored, clearing the radius.
									// Non-empty input must parse as a float, otherwise the alert
									// shows and the radius is unchanged. The radius is stored as
									// text.
									if(input.length()>0){
										Float.parseFloat(input);
									}
									MapPoint p=(MapPoint)layout.getTag();
									p.setCtlRadius(input);
									ctl_radius.setText(p.getCtlRadius());
								}catch (Exception e) {
									YHUtil.Alert(WorkPlatformActivity.this, "请输入半径,单位米");
								}
							}
						}
						
					});
				}
			}
		});
		
		
		// Redraws so the new selection and sparkle become visible.
		map.invalidate();
	}
	
}
