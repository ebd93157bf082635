package com.yh.infogo.app;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;
import com.yh.infogo.app.util.YHUtil;

import java.io.File;

/**
 * Map editing screen. It creates and deletes points and lines, nudges them by a typed unit, and
 * keeps a control row for each item in funop_content. Every edit redraws the map and sets the save
 * button to map_save_v.
 */
public class WorkPlatformActivity extends Activity implements MapOpInterface,

MenuClickInterface {

	private MapSparkle mapSparkle;
    private MatrixImageView map;
	private ImageView saveMap;
	private String selectRobotPointInput;
	
	/**
	 * Callback run after an endpoint has been nudged, so the line row can refresh its angle.
	 */
	interface moveIngerface {
		void move();
	} 
	
	private View createLineView;
	/**
	 * Adds the point nearest to (x, y) to the line being built. The first point of a new line
	 * inflates its row. Later points fill in B, show the angle, and rebind the move controls to B.
	 * If no point is near, or addConnectLinePoint refuses the point, nothing changes.
	 */
	private void lineCreate(float x,float y,float initx,float inity) {
    	MapPoint p= MapInfo.getInstance().getNearPoint(x, y);
    	if (p!=null) {
    		p.setSelected(true);
    		if (MapInfo.getInstance().isNewLineCreate()) {
    			MapInfo.getInstance().beginConnectLine();
    			LinearLayout funContent=(LinearLayout) findViewById(R.id.funop_content);
    			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			createLineView=layoutInflater.inflate(R.layout.mapop_line_create, null);
    			// The delete button carries its own row view, so its handler can remove the whole
    			// row.
    			createLineView.findViewById(R.id.del).setTag(createLineView);
    			funContent.addView(createLineView);
    		}
    		boolean addOk=MapInfo.getInstance().addConnectLinePoint(p);
    		if (addOk) {
    			MapLine line=MapInfo.getInstance().getCurrConnectLine();
    			TextView tv=(TextView) createLineView.findViewById(R.id.line_a);
    			tv.setText(""+line.getA().getPointId());
    			createLineView.findViewById(R.id.line_a_move_show).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (createLineView.findViewById(R.id.line_a_move).getVisibility()==View.VISIBLE) {
							createLineView.findViewById(R.id.line_a_move).setVisibility(View.GONE);
							((ImageView) createLineView.findViewById(R.id.line_a_move_showimg)).setImageResource(R.drawable.login_check_normal);
						} else {
							createLineView.findViewById(R.id.line_a_move).setVisibility(View.VISIBLE);
							((ImageView) createLineView.findViewById(R.id.line_a_move_showimg)).setImageResource(R.drawable.login_check_select);
						}
					}
				});
    			createLineView.findViewById(R.id.line_b_move_show).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (createLineView.findViewById(R.id.line_b_move).getVisibility()==View.VISIBLE) {
							createLineView.findViewById(R.id.line_b_move).setVisibility(View.GONE);
							((ImageView) createLineView.findViewById(R.id.line_b_move_showimg)).setImageResource(R.drawable.login_check_normal);
						} else {
							createLineView.findViewById(R.id.line_b_move).setVisibility(View.VISIBLE);
							((ImageView) createLineView.findViewById(R.id.line_b_move_showimg)).setImageResource(R.drawable.login_check_select);
						}
					}
				});
    			if (line.getB()!=null) {
    				saveMap.setImageResource(R.drawable.map_save_v);
    				TextView tv1=(TextView) createLineView.findViewById(R.id.line_b);
        			tv1.setText(""+line.getB().getPointId());
        			createLineView.findViewById(R.id.line_b_move).setTag(line.getB());
        			bundlePointMove(createLineView.findViewById(R.id.line_b_move),new moveIngerface() {
						@Override
						public void move() {
							TextView angle=(TextView) createLineView.findViewById(R.id.line_angle);
			    			angle.setText(""+MapInfo.getInstance().getCurrConnectLine().getAngle());
						}
					});
        			TextView angle=(TextView) createLineView.findViewById(R.id.line_angle);
        			angle.setText(""+line.getAngle());
    			} else {
        			// Until B exists, only endpoint A can be nudged. Each nudge refreshes the
        			// angle shown for the current line.
        			createLineView.findViewById(R.id.line_a_move).setTag(line.getA());
        			bundlePointMove(createLineView.findViewById(R.id.line_a_move),new moveIngerface() {
						@Override
						public void move() {
							TextView angle=(TextView) createLineView.findViewById(R.id.line_angle);
			    			angle.setText(""+MapInfo.getInstance().getCurrConnectLine().getAngle());
						}
					});
    			}
    			// Captured once, so delete removes this line even after another line becomes
    			// current.
    			final String lineUuid=line.getUuid();
    			createLineView.findViewById(R.id.del).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MapInfo.getInstance().delLine(lineUuid);
						
						LinearLayout funContent=(LinearLayout) findViewById(R.id.funop_content);
						funContent.removeView((View)v.getTag());
		    			saveMap.setImageResource(R.drawable.map_save_v);
		    			
		    			map.invalidate();
					}
				});
    			map.invalidate();
    		}
    	}
	}
	
	/**
	 * Adds a point at screen (x, y) and initial (initx, inity), then builds its control row. The
	 * row's tag holds the point, and every handler reads the point back from that tag.
	 */
	private void pointCreate(float x,float y,float initx,float inity) {
		saveMap.setImageResource(R.drawable.map_save_v);
		MapPoint p=MapInfo.getInstance().addMapPoint(x, y,initx,inity);
		p.setSelected(true);
		LinearLayout funContent=(LinearLayout) findViewById(R.id.funop_content);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout=layoutInflater.inflate(R.layout.mapop_point_create, null);
		layout.setTag(p);
		TextView tvX=(TextView) layout.findViewById(R.id.xy);
		// Shows the initial coordinates cut to whole numbers, for example 12.9/40.2 shows as
		// 12/40.
		tvX.setText(((int)initx)+"/"+((int)inity));
		layout.findViewById(R.id.move_show).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (layout.findViewById(R.id.move).getVisibility()==View.VISIBLE) {
					layout.findViewById(R.id.move).setVisibility(View.GONE);
					((ImageView) layout.findViewById(R.id.move_showimg)).setImageResource(R.drawable.login_check_normal);
				} else {
					layout.findViewById(R.id.move).setVisibility(View.VISIBLE);
					((ImageView) layout.findViewById(R.id.move_showimg)).setImageResource(R.drawable.login_check_select);
				}
			}
		});
		TextView del=(TextView) layout.findViewById(R.id.del);
		del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MapPoint p=(MapPoint) layout.getTag();
				MapInfo.getInstance().removeMapPoint(p.getUuid());
				
				LinearLayout funContent=(LinearLayout) findViewById(R.id.funop_content);
				funContent.removeView(layout);
    			saveMap.setImageResource(R.drawable.map_save_v);
    			
    			map.invalidate();
			}
		});
		final EditText unit=(EditText) layout.findViewById(R.id.unit);
		layout.findViewById(R.id.move_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MapPoint p=(MapPoint) layout.getTag();
				String s=unit.getText().toString();
				if (s.length()>=1) {
					float mu=Float.parseFloat(s);
					float [] src={p.x-mu,p.y};
					float [] init=map.xyToInitxy(src);
					p.setInitX(init[0]);
					p.setInitY(init[1]);
					p.x-=mu;
					tvX.setText(((int)p.getInitX())+"/"+((int)p.getInitY()));
	    			saveMap.setImageResource(R.drawable.map_save_v);
	    			
	    			map.invalidate();
				}
			}
		});
		layout.findViewById(R.id.move_right).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MapPoint p=(MapPoint) layout.getTag();
				String s=unit.getText().toString();
				if (s.length()>=1) {
					float mu=Float.parseFloat(s);
					float [] src={p.x+mu,p.y};
					float [] init=map.xyToInitxy(src);
					p.setInitX(init[0]);
					p.setInitY(init[1]);
					p.x+=mu;
					tvX.setText(((int)p.getInitX())+"/"+((int)p.getInitY()));
	    			saveMap.setImageResource(R.drawable.map_save_v);
	    			
	    			map.invalidate();
				}
			}
		});
		layout.findViewById(R.id.move_down).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MapPoint p=(MapPoint) layout.getTag();
				String s=unit.getText().toString();
				if (s.length()>=1) {
					float mu=Float.parseFloat(s);
					float [] src={p.x,p.y+mu};
					float [] init=map.xyToInitxy(src);
					p.setInitX(init[0]);
					p.setInitY(init[1]);
					p.y+=mu;
					tvX.setText(((int)p.getInitX())+"/"+((int)p.getInitY()));
	    			saveMap.setImageResource(R.drawable.map_save_v);
	    			
	    			map.invalidate();
				}
			}
		});
		layout.findViewById(R.id.move_up).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MapPoint p=(MapPoint) layout.getTag();
				String s=unit.getText().toString();
				if (s.length()>=1) {
					float mu=Float.parseFloat(s);
					float [] src={p.x,p.y-mu};
					float [] init=map.xyToInitxy(src);
					p.setInitX(init[0]);
					p.setInitY(init[1]);
					p.y-=mu;
					tvX.setText(((int)p.getInitX())+"/"+((int)p.getInitY()));
	    			saveMap.setImageResource(R.drawable.map_save_v);
	    			
	    			map.invalidate();
				}
			}
		});
		TextView showtext=(TextView) layout.findViewById(R.id.showtext);
		showtext.setText(p.getShowText());
		layout.findViewById(R.id.line_xy).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MapPoint p=(MapPoint) layout.getTag();
				if (p!=null) {
					p.setSelected(true);
					new PublicAlert(WorkPlatformActivity.this,"修改点位编号","" + p.getPointId() ,
		    				"取消","确定",layout,
		    				new PublicAlertListener() {
								@Override
								public void showBefore() {
									// The input is cleared first so text from an earlier dialog is
									// never applied. ok(String) records the text and ok() applies
									// it.
									selectRobotPointInput=null;
								}
								
								@Override
								public void ok(String input) {
									selectRobotPointInput=input;
								}
								
								@Override
								public void ok() {
									if (selectRobotPointInput!=null) {
										try {
											MapPoint p=(MapPoint) layout.getTag();
											// If the text is not an integer, the exception is
											// swallowed and the point id stays unchanged.
											p.setPointId(Integer.parseInt(selectRobotPointInput));
											TextView tv=(TextView) layout.findViewById(R.id.showtext);
											tv.setText(p.getShowText());
											
											saveMap.setImageResource(R.drawable.map_save_v);
							                map.invalidate();
										} catch (Exception e) {
										}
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
			}
		});
		
		funContent.addView(layout);
    	map.invalidate();
	}
	
	/**
	 * Nudges the curve control point of the MapLine held in the row's tag. A new array is built,
	 * converted to initial coordinates and stored in both forms, so the line's own array is not
	 * edited in place.
	 */
	private void bundleLineMove(View layout,moveIngerface mi) {
		final EditText unit=(EditText) layout.findViewById(R.id.unit);
		layout.findViewById(R.id.move_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String s=unit.getText().toString();
				if (s.length()>=1) {
					float mu=Float.parseFloat(s);
					float [] src=new float[2];
					MapLine line=(MapLine) layout.getTag();
					src[0]=line.getCurvexy()[0]-mu;
					src[1]=line.getCurvexy()[1];
					float [] init=map.xyToInitxy(src);
					line.setCurveInitxy(init);
					line.setCurvexy(src);
					Log.i("LOGIN", "绘制曲线左移：x=" + line.getCurvexy()[0] + " y=" + line.getCurvexy()[1] + " MODEL=" + line.getModel());
					map.invalidate();
				}
			}
		});
		layout.findViewById(R.id.move_right).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String s=unit.getText().toString();
				if (s.length()>=1) {
					float mu=Float.parseFloat(s);
					float [] src=new float[2];
					MapLine line=(MapLine) layout.getTag();
					src[0]=line.getCurvexy()[0]+mu;
					src[1]=line.getCurvexy()[1];
					float [] init=map.xyToInitxy(src);
					line.setCurveInitxy(init);
					line.setCurvexy(src);
					map.invalidate();
				}
			}
		});
		layout.findViewById(R.id.move_down).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String s=unit.getText().toString();
				if (s.length()>=1) {
					float mu=Float.parseFloat(s);
					float [] src=new float[2];
					MapLine line=(MapLine) layout.getTag();
					src[0]=line.getCurvexy()[0];
					src[1]=line.getCurvexy()[1]+mu;
					float [] init=map.xyToInitxy(src);
					line.setCurveInitxy(init);
					line.setCurvexy(src);
					map.invalidate();
				}
			}
		});
		layout.findViewById(R.id.move_up).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String s=unit.getText().toString();
				if (s.length()>=1) {
					float mu=Float.parseFloat(s);
					float [] src=new float[2];
					MapLine line=(MapLine) layout.getTag();
					src[0]=line.getCurvexy()[0];
					src[1]=line.getCurvexy()[1]-mu;
					float [] init=map.xyToInitxy(src);
					line.setCurveInitxy(init);
					line.setCurvexy(src);
					map.invalidate();
				}
			}
		});
	}
	
	/**
	 * Binds the four nudge buttons in a row whose tag must be a MapPoint. Each press moves the
	 * point by the float in the row's unit field, then calls mi.move() so the owning row can
	 * refresh figures that depend on the point.
	 */
	private void bundlePointMove(View layout,moveIngerface mi) {
		final EditText unit=(EditText) layout.findViewById(R.id.unit);
		layout.findViewById(R.id.move_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MapPoint p=(MapPoint) layout.getTag();
				String s=unit.getText().toString();
				if (s.length()>=1) {
					float mu=Float.parseFloat(s);
					// The initial coordinates are worked out from the proposed screen position
					// before p.x changes. That keeps the stored init position and the screen
					// position in step. Empty text does nothing; any other text goes straight to
					// Float.parseFloat.
					float [] src={p.x-mu,p.y};
					float [] init=map.xyToInitxy(src);
					p.setInitX(init[0]);
					p.setInitY(init[1]);
					p.x-=mu;
					mi.move();
	    			saveMap.setImageResource(R.drawable.map_save_v);
	    			
	    			map.invalidate();
				}
			}
		});
		layout.findViewById(R.id.move_right).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MapPoint p=(MapPoint) layout.getTag();
				String s=unit.getText().toString();
				if (s.length()>=1) {
					float mu=Float.parseFloat(s);
					float [] src={p.x+mu,p.y};
					float [] init=map.xyToInitxy(src);
					p.setInitX(init[0]);
					p.setInitY(init[1]);
					p.x+=mu;
					mi.move();
	    			saveMap.setImageResource(R.drawable.map_save_v);
	    			
	    			map.invalidate();
				}
			}
		});
		layout.findViewById(R.id.move_down).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MapPoint p=(MapPoint) layout.getTag();
				String s=unit.getText().toString();
				if (s.length()>=1) {
					float mu=Float.parseFloat(s);
					float [] src={p.x,p.y+mu};
					float [] init=map.xyToInitxy(src);
					p.setInitX(init[0]);
					p.setInitY(init[1]);
					p.y+=mu;
					mi.move();
	    			saveMap.setImageResource(R.drawable.map_save_v);
	    			
	    			map.invalidate();
				}
			}
		});
		layout.findViewById(R.id.move_up).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MapPoint p=(MapPoint) layout.getTag();
				String s=unit.getText().toString();
				if (s.length()>=1) {
					float mu=Float.parseFloat(s);
					// Up subtracts from y because screen y grows downward. For example, y=200 with
					// unit 5 becomes 195.
					float [] src={p.x,p.y-mu};
					float [] init=map.xyToInitxy(src);
					p.setInitX(init[0]);
					p.setInitY(init[1]);
					p.y-=mu;
					mi.move();
	    			saveMap.setImageResource(R.drawable.map_save_v);
	    			
	    			map.invalidate();
				}
			}
		});
	}
	
	private int getIdFromR(String strId, String type, String packageName) {
		// Android returns 0 when no resource of that name and type exists.
		int id = getResources().getIdentifier(strId, type,
				packageName);

		return id;

	}

	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5, 3dp gives
		// 4.5+0.5 = 5 rather than 4.
		return (int) (dpValue * scale + 0.5f);
	}
	
	@Override
	protected void onPause() {
		// Pausing sets the sparkle flag so the animation idles while the activity is hidden.
		// onResume clears it again.
		mapSparkle.pause=true;

		super.onPause();
	}

	@Override
	protected void onResume() {
		mapSparkle.pause=false;

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Setting stop after super.onDestroy ends the sparkle for good. Unlike pause, it is never
		// cleared here.
		mapSparkle.stop=true;
		
	}
	
	/**
	 * Merges this map's name, version code and image name into the stored JSON under its dbId.
	 * Entries for other maps are kept, and an existing entry for this dbId is replaced. If nothing
	 * is stored yet, a new object is started.
	 */
	private void saveMapInfo(MapInfo map) {
		JSONObject r=new JSONObject();
		r.put("NAME", map.getName());
		r.put("IMGVER_CODE", map.getVerCode());
		r.put("IMG_PATH", map.getImgName());
		
		String s=YHUtil.getMapAreaInfo(this);
		JSONObject saved=null;
		if (s==null) {
			saved=new JSONObject();
		} else {
			saved=JSONObject.parseObject(s);
		}
		saved.put(""+map.getDbId(), r);
		YHUtil.saveMapAreaInfo(this, saved.toJSONString());
	}
	
	/**
	 * Returns false only when the stored entry for this dbId matches the name and IMG_PATH
	 * ignoring case, and the version code exactly. A file named after the map must also exist
	 * under the external "yh" folder. Any other case, including no stored data, returns true.
	 */
	private boolean isSavedMapInfoVary(MapInfo map) {
		boolean r=true;
		String s=YHUtil.getMapAreaInfo(this);
		if (s!=null) {
			String key=""+map.getDbId();
			JSONObject j=JSONObject.parseObject(s);
			if (j.containsKey(key)) {
				JSONObject m=j.getJSONObject(key);
				if (m.getString("NAME").equalsIgnoreCase(map.getName()) && 
						m.getString("IMG_PATH").equalsIgnoreCase(map.getImgName()) &&
						m.getIntValue("IMGVER_CODE")==map.getVerCode()) {
					String path = Environment
							.getExternalStorageDirectory() + File.separator + "yh";
					// The file is looked up by the map name, not by IMG_PATH.
					File photoFile = new File(path, map.getName());
					if (photoFile.exists()) {
						r=false;
					}
				}
			}
		}
		
		return r;
	}

}
