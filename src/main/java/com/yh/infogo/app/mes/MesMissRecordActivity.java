/*
 * Shows a filterable, paged table of robot material-transport records and exports the same
 * filtered data to Excel. Loading runs in a fixed chain through mHandler: production lines are
 * fetched first, then robots, then the first page of records, so both filter spinners are set up
 * before query runs. The production-line and robot spinners keep their selected IDs in their view
 * tags, with 0 meaning all. The page spinner keeps the current 1-based page in its tag, and
 * pageMax bounds the navigation buttons. Every service reply arrives as a Message on mHandler,
 * which hides the loading indicator and then routes the message by its what code.
 */
package com.yh.infogo.app.mes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.User;
import com.yh.infogo.app.cr.CfgRobotService;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.Area;
import com.yh.infogo.app.model.Robot;
import com.yh.infogo.app.util.ExpportDataBeExcel;
import com.yh.infogo.app.util.YHUtil;

import java.util.Calendar;
import java.util.List;

public class MesMissRecordActivity extends BackActivity {
	private TextView date_from;	
	private TextView date_to;
	private TableLayout tableLayout1;
	
	/**
	 * Toggles for each appended row so row colours alternate; query resets it to true, so the
	 * first data row of each page gets row_2.
	 */
	private boolean isOdd = true;
	
	private User user;
	private MesService service;
	private CfgRobotService robotService;
	private AlertDialog dialog;
	/**
	 * Page count from the last PAGE_SUM reply; next and last-page navigation stop at this value.
	 */
	private int pageMax = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.mes_miss_record);
		super.setActionBar("机器人物料运输统计明细");
		
		date_from = (TextView)findViewById(R.id.date_from);
		date_to = (TextView)findViewById(R.id.date_to);
		
		user = ((MyApplication) getApplication()).getUser_2();
		service = new MesService(user, mHandler);
		// Starts the load chain; the production-line reply in mHandler triggers the robot query,
		// whose reply triggers the first record query.
		service.getProLines();
		
		robotService = new CfgRobotService(user, mHandler);
		
		tableLayout1 = (TableLayout) findViewById(R.id.miss_table);
		tableLayout1.setStretchAllColumns(true);
		
		findViewById(R.id.query).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new search starts again from page 1, and pageMax is reset until the reply
				// brings the real page count.
				findViewById(R.id.page_num).setTag(1);
				pageMax = 1;
				query();
			}
		});
		
		date_from.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MesMissRecordActivity.this);
				LinearLayout datePickerLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.date_dialog,null);
				final DatePicker datePicker = (DatePicker)datePickerLayout.findViewById(R.id.date_picker);
				datePicker.setCalendarViewShown(false);
				String d = date_from.getText().toString();
				// Seeds the picker from the field's yyyy-MM-dd text; getDateNum returns the month
				// zero-based, as DatePicker expects.
				datePicker.init(getDateNum(d, 0), getDateNum(d, 1),
						getDateNum(d, 2), new OnDateChangedListener() {
							public void onDateChanged(DatePicker arg0,
										int arg1, int arg2, int arg3) {
									
								}
						});
				builder.setView(datePickerLayout);
				builder.setTitle("选择开始日期");
				builder.setPositiveButton("确 定", 
						new android.content.DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							int year = datePicker.getYear();
					        // DatePicker months are zero-based, so index 2 becomes 3 and is padded
					        // to "-03"; days under 10 get the same zero padding.
					        int month = datePicker.getMonth()+1;
					        int dayOfMonth = datePicker.getDayOfMonth();
					        String info = year + "";
					        if(month < 10){
					        	info += "-0" + month;
					        }else{
					        	info += "-" + month;
					        }
					        if(dayOfMonth < 10){
					        	info += "-0" + dayOfMonth;
					        }else{
					        	info += "-" + dayOfMonth;
					        }
					        date_from.setText(info);
					        dialog.cancel();
						}
				});
				builder.setNegativeButton("取 消", new android.content.DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
					
				});
				builder.create().show();
			}
		});
		
        date_to.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MesMissRecordActivity.this);
				LinearLayout datePickerLayout = (LinearLayout)getLayoutInflater().inflate(R.layout.date_dialog,null);
				final DatePicker datePicker = (DatePicker)datePickerLayout.findViewById(R.id.date_picker);
				datePicker.setCalendarViewShown(false);
				String d = date_to.getText().toString();
				// Same picker setup as for the start date, but reading and writing the end-date
				// field.
				datePicker.init(getDateNum(d, 0), getDateNum(d, 1),
						getDateNum(d, 2), new OnDateChangedListener() {
							public void onDateChanged(DatePicker arg0,
										int arg1, int arg2, int arg3) {
									
								}
						});
				builder.setView(datePickerLayout);
				builder.setTitle("选择结束日期");
				builder.setPositiveButton("确 定", 
						new android.content.DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							int year = datePicker.getYear();
					        int month = datePicker.getMonth()+1;
					        int dayOfMonth = datePicker.getDayOfMonth();
					        String info = year + "";
					        if(month < 10){
					        	info += "-0" + month;
					        }else{
					        	info += "-" + month;
					        }
					        if(dayOfMonth < 10){
					        	info += "-0" + dayOfMonth;
					        }else{
					        	info += "-" + dayOfMonth;
					        }
					        date_to.setText(info);
					        dialog.cancel();
						}
				});
				builder.setNegativeButton("取 消", new android.content.DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
					
				});
				builder.create().show();
			}
		});
        
        // Builds today's date as yyyy-MM-dd for the end-date field; Calendar.MONTH is zero-based,
        // hence the +1 before padding.
        String curDate = "";
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        curDate += year +"-";
        if (month < 10) {
			curDate += "0" + month;
		} else {
			curDate += month;
		}
        curDate += "-";
        if (day < 10) {
			curDate += "0" + day;
		} else {
			curDate += day;
		}
        date_to.setText(curDate);
        

		
		final Spinner spPage = (Spinner) findViewById(R.id.page_num);
		// The tag holds the current 1-based page that query sends; every navigation control
		// changes this tag before calling query.
		spPage.setTag(1);
		
		spPage.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only queries when the chosen page differs from the tag. When showPageSpinner
				// reselects the current page after a reply, the tag already equals position+1, so
				// the selection does not start a second query.
				int o = (Integer)spPage.getTag();
				if (o != position+1) {
					spPage.setTag(position+1);
					query();
				}
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		findViewById(R.id.page_first).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				spPage.setTag(1);
				query();
			}
		});
		
		findViewById(R.id.page_ahead).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The previous-page button does nothing on page 1.
				int np = (Integer)spPage.getTag();
				if (np > 1) {
					spPage.setTag(np - 1);
					query();
				}
			}
		});
		
		findViewById(R.id.page_next).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int np = (Integer)spPage.getTag();
				
				// The next-page button does nothing once the tag reaches pageMax; with pageMax at
				// 1 after a new search, it waits for the reply.
				if (np < pageMax) {
					spPage.setTag(np + 1);
					query();
				}
			}
		});
		
		findViewById(R.id.page_tail).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Jumps to the last page known from the previous reply.
				spPage.setTag(pageMax);
				query();
			}
		});
		
		findViewById(R.id.export_excel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The export uses the same line, robot and date filters as the table but sends no
				// page number.
				int prolineId = (Integer)findViewById(R.id.pro_line).getTag(); 
				int robotId = (Integer)findViewById(R.id.robot).getTag(); 

				loading.show();
				service.downMesMiss(prolineId, robotId, date_from.getText().toString(), date_to.getText().toString());
			}
		});
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Every reply hides the loading indicator first, whether it is a success or a failure.
			loading.hide();
			switch(msg.what){
				
				// robots loaded
				case CfgRobotService.QUERY_SUCCESS:
					try {
						// The robot reply is a list of areas, and only the robots of the first
						// area are used; any parse or cast error falls into the same failure
						// alert.
						List<Robot> rs = ((Area)((List<?>)msg.obj).get(0)).getRobots();
						for (int i = 0; i < rs.size(); i++) {
							if (!user.isMyRobot(rs.get(i).getId())) {
								// Drops robots the user may not use. Decrementing i after removal
								// re-checks the element that shifted into slot i: removing index 1
								// of [a,b,c] moves c to index 1, and i returns to 1 after the loop
								// increment.
								rs.remove(i--);
							}
						}
						showRobots(rs);
						query();
					} catch (Exception e) {
						Log.e("LOGIN", "robot list handling failed", e);
						alert("机器人查询失败！");
					}
					

					break;
				// robot query failed
				case CfgRobotService.QUERY_FAIL:
						alert("机器人查询失败！");
					break;
					
					
				// production lines loaded
				case MesService.MATER_GETLINE_SUCCESS:
					showLineSelect((List<ProLine>) msg.obj);
					// Robots are requested only after the line spinner is set up, so that query,
					// called from the robot reply, finds a line tag.
					robotService.query(7, 1, "");
				break;

				// no production line available
				case MesService.MATER_GETLINES_FAIL:
					// Without production lines the screen cannot filter, so it shows the error and
					// closes.
					YHUtil.Alert(MesMissRecordActivity.this, getResources().getString(R.string.cdmes_linemater_alter_lineerror));
					MesMissRecordActivity.this.finish();
				break;				
				
				// records loaded
				case MesService.MESMISSION_QUERY_SUCCESS:
					showMesMiss((JSONObject)msg.obj);
					break;
				// record query failed
				case MesService.MESMISSION_QUERY_FAIL:
					alert("查询失败！");
					break;
				// export data loaded
				case MesService.DOWNMESMISS_SUCCESS:
					// Export data comes back as JSON and is written to a file by downExcel.
					downExcel((JSONObject)msg.obj);
					break;
				// export data query failed
				case MesService.DOWNMESMISS_FAIL:
					alert("查询数据失败！");
					break;
			}
		}
	};
	
	/**
	 * Passes the reply's title, sheet name, column headers, column types and record rows to the
	 * exporter, then reports its boolean result to the user.
	 */
	private void downExcel(JSONObject record) {
		if (ExpportDataBeExcel.exportData(record.getString("TITLE"),
				record.getString("SHEET"), record.getJSONArray("TOPIC"),
				record.getJSONArray("TOPIC_TYPE"),
				record.getJSONArray("MESS_MISS"))) {
			alert("导出成功");
		} else {
			alert("导出失败");
		}
	}
  	
	private void query(){
		isOdd = true;
		// Keeps the header row at index 0, clears all data rows, and puts the header back so each
		// page starts from an empty table.
		View title = tableLayout1.getChildAt(0);
		
		tableLayout1.removeAllViews();
		tableLayout1.addView(title);
		
		// The tags hold entity IDs, with 0 meaning all, as set by showLineSelect and showRobots.
		int prolineId = (Integer)findViewById(R.id.pro_line).getTag(); 
		int robotId = (Integer)findViewById(R.id.robot).getTag(); 
		
		int pageNum = (Integer)findViewById(R.id.page_num).getTag();
		
		// The reply arrives in mHandler as MESMISSION_QUERY_SUCCESS, which fills the table through
		// showMesMiss.
		service.queryMessMission(prolineId, robotId, date_from.getText().toString(), date_to.getText().toString(), pageNum);
		
	}
	
	private void showRobots(final List<Robot> robots) {
		
		
		// With no usable robots, the filter falls back to 0 (all) and the spinner is left without
		// entries.
		if(robots == null || robots.isEmpty()) {
			findViewById(R.id.robot).setTag(0);
			return;
		}
		
		// Index 0 is the "all" option, so robot i appears at spinner position i+1.
		final String[] showcodes = new String[robots.size()+1];
		showcodes[0] = getResources().getString(R.string.option_all);
		for(int i =0;i<robots.size();i++){
			showcodes[i + 1] = robots.get(i).getName();
		}
		
		ArrayAdapter<String> adapterRobot = new ArrayAdapter<String>(this, R.layout.spinner_text, showcodes);
		adapterRobot.setDropDownViewResource(R.layout.spinner_item);
		final Spinner spRobot = (Spinner) findViewById(R.id.robot);
		spRobot.setAdapter(adapterRobot);
		spRobot.setSelection(0, true); //默认选中项
		// The tag starts at 0 (all) to match the default selection.
		spRobot.setTag(0);
		spRobot.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps spinner position p back to robots.get(p-1); position 0 means all and stores
				// 0.
				if (position > 0) {
					spRobot.setTag(robots.get(position-1).getId());
				} else {
					spRobot.setTag(0);
				}
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	private void showLineSelect(final List<ProLine> lines) {
		
		// An empty line list leaves the spinner without entries and sets no tag.
		if(lines == null || lines.isEmpty())
			return;
		
		final String[] showcodes = new String[lines.size()+1];
		showcodes[0] = getResources().getString(R.string.option_all);
		for(int i =0;i<lines.size();i++){
			showcodes[i + 1] = lines.get(i).getName();
		}
		
		ArrayAdapter<String> adapterLine = new ArrayAdapter<String>(this, R.layout.spinner_text, showcodes);
		adapterLine.setDropDownViewResource(R.layout.spinner_item);
		final Spinner spLine = (Spinner) findViewById(R.id.pro_line);
		spLine.setAdapter(adapterLine);
		spLine.setSelection(0, true); //默认选中项
		spLine.setTag(0);
		spLine.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position > 0) {
					// Same position mapping as the robot spinner: position p stores the ID of
					// lines.get(p-1), and position 0 stores 0.
					spLine.setTag(lines.get(position-1).getId());
				} else {
					spLine.setTag(0);
				}
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	private void showMesMiss(JSONObject miss){
		JSONArray s = miss.getJSONArray("MESS_MISS");
		
		// Appends one row per record in reply order, after the header that query kept.
		if(s != null && !s.isEmpty()) {
			for(int i =0;i<s.size();i++){
				createRow(s.getJSONObject(i));
			}
		}
		
		((TextView) findViewById(R.id.mission_num)).setText(miss.getString("RECORD_SUM"));
		// RECORD_SUM is shown as text as received, and PAGE_SUM becomes the navigation bound.
		pageMax = miss.getIntValue("PAGE_SUM");
		
		showPageSpinner(miss.getIntValue("PAGE_SUM"));
	}
	
	private void showPageSpinner(int pageSum){
		// With zero pages the page spinner keeps its previous entries.
		if (pageSum == 0) {
			return;
		}
		final String[] showcodes = new String[pageSum];
		for(int i = 0; i < pageSum ; i++){
			showcodes[i] = (i+1)+"";
		}
		
		ArrayAdapter<String> adapterPage = new ArrayAdapter<String>(this, R.layout.spinner_text, showcodes);
		adapterPage.setDropDownViewResource(R.layout.spinner_item);
		final Spinner spPage = (Spinner) findViewById(R.id.page_num);
		spPage.setAdapter(adapterPage);
		
		// Keeps the current page selected if it still exists; otherwise it falls back to page 1
		// and resets the tag. For example, a tag of 5 with 3 pages becomes 1.
		int a = (Integer)spPage.getTag();
		if (a > 0 && a <= pageSum) {
			spPage.setSelection(a-1, true);
		} else {
			spPage.setSelection(0, true); //默认选中项
			spPage.setTag(1);
		}
	}
	
	private void createRow(JSONObject m){
		TableRow row = new TableRow(getApplicationContext());
		
		TextView seq = createTextView(false);
		TextView lineName = createTextView(false);
		TextView lineFrom = createTextView(false);
		TextView lineTo = createTextView(false);
		TextView missId = createTextView(false);
		TextView robot = createTextView(false);
		TextView matCode = createTextView(false);
		TextView matName = createTextView(false);
		TextView mechType = createTextView(false);
		TextView proVersion = createTextView(false);
		TextView proColor = createTextView(false);
		TextView matNum = createTextView(false);
		TextView callAgvTime = createTextView(false);
		TextView mesBy = createTextView(false);
		TextView pullTime = createTextView(false);
		TextView unloadTime = createTextView(false);
		TextView remarks = createTextView(false);
		remarks.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
		
		// Alternates row colours: rows 1, 3, 5… get row_2 and rows 2, 4… get row_1.
		if (isOdd) {
			row.setBackgroundColor(getResources().getColor(R.color.row_2));
			isOdd = false;
		} else {
			row.setBackgroundColor(getResources().getColor(R.color.row_1));
			isOdd = true;
		}
			
		// Columns are added in a fixed order that must match the header row kept in the table.
		seq.setText(m.getString("INDEX"));
		row.addView(seq);
		
		lineName.setText(m.getString("PROLINE_NAME"));
		row.addView(lineName);
		
		lineFrom.setText(m.getString("LINE_FROM"));
		row.addView(lineFrom);
		
		lineTo.setText(m.getString("LINE_TO"));
		row.addView(lineTo);
		
		missId.setText(m.getString("ID"));
		row.addView(missId);
		
		robot.setText(m.getString("ROBOT_NAME"));
		row.addView(robot);
		
		matCode.setText(m.getString("MAT_CODE"));
		row.addView(matCode);
		
		matName.setText(m.getString("MAT_NAME"));
		row.addView(matName);
		
		mechType.setText(m.getString("MECH_TYPE"));
		row.addView(mechType);
		
		proVersion.setText(m.getString("PRO_VERSION"));
		row.addView(proVersion);
		
		proColor.setText(m.getString("PRO_COLOR"));
		row.addView(proColor);
		
		matNum.setText(m.getString("MAT_NUMBER"));
		row.addView(matNum);
		
		callAgvTime.setText(m.getString("CALL_AGV_TIME"));
		row.addView(callAgvTime);
		
		mesBy.setText(m.getString("MES_BY"));
		row.addView(mesBy);
		
		pullTime.setText(m.getString("PULL_TIME"));
		row.addView(pullTime);
		
		unloadTime.setText(m.getString("UNLOAD_TIME"));
		row.addView(unloadTime);
		
		remarks.setText(m.getString("MES_MISS_REMARKS"));
		row.addView(remarks);
		
		// Logs each record's full JSON at info level.
		Log.i("LOGIN", m.toJSONString());
		tableLayout1.addView(row);
	}
	
	/**
	 * Builds one centred, multi-line white cell. Title cells use a pixel size from dimens; the
	 * other cells use setTextSize(9), which is in sp.
	 */
	private TextView createTextView(boolean isTitle){
		TextView v = new TextView(getApplicationContext());
		
		v.setGravity(Gravity.CENTER);
		v.setPadding(1, 10, 1, 10);
		v.setTextColor(getResources().getColor(R.color.white));
		
		if(isTitle){
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.global_font_size_item_child_child));
		}else{
			v.setTextSize(9);
		}
		
		v.setSingleLine(false);
		
		return v;
	}
	
    /**
     * Splits a yyyy-MM-dd string. Type 0 returns the year, type 1 the month minus 1 (zero-based,
     * for DatePicker.init), and any other type the day.
     */
    private int getDateNum(String date, int type){
    	if (type == 0) {
			return Integer.parseInt(date.split("-")[0]);
		}else if (type == 1) {
			String t = date.split("-")[1];
			if (t.startsWith("0")) {
				// Strips a leading zero before parsing, so "07" gives 7 and then 6. Months
				// starting with 1, such as "10", take the other branch and give 9.
				return Integer.parseInt(t.replace("0", "")) - 1;
			} else {
				return Integer.parseInt(t)-1;
			}
		} else {
			String t = date.split("-")[2];
			if (t.startsWith("0")) {
				// A day such as "05" parses as 5; days of 10 and over are parsed directly.
				return Integer.parseInt(t.replace("0", ""));
			} else {
				return Integer.parseInt(t);
			}
		}
    }
}
