/*
 * Screen for searching missions by source, status, area and date range, showing the results as
 * rows of cards in a pull-to-refresh list. Each search first asks MissQueryService for the total
 * count. The count reply reaches mHandler, which shows it and then requests page 0, and each page
 * reply is split into rows for TabListAdapter. More pages load when the list is scrolled near its
 * end. The filter fields, the page counter and the flags isQueryDataOver and isPageEnd are shared
 * between the UI listeners and the handler.
 */
package com.yh.infogo.app.mq;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.Area;
import com.yh.infogo.app.util.YHUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 任务查询
 *
 */
public class MissionQueryActivity  extends BackActivity {

	private MissQueryService service;

	private PullToRefreshListView tabListView;
	private TabListAdapter tabListAdapter;

	/**
	 * isQueryDataOver is false while a count or page request is outstanding, and it gates the
	 * scroll listener so only one page request runs at a time.
	 */
	private boolean isQueryDataOver;
	/**
	 * Becomes true once a page comes back empty, and stops further scroll loading until the next
	 * search resets it.
	 */
	private boolean isPageEnd;
	/**
	 * Page number sent with the next page request. Each new search resets it to 0, and it advances
	 * after every page reply.
	 */
	private int currentPage = 0;
	private TextView date_from;
	private TextView date_to;
	private TextView query;
	private List<Area> areas;// 区域列表
	/**
	 * Together with missSrc and missionStatus, these are the filter values sent to the service. An
	 * empty string or -1 stands for a spinner's all entry.
	 */
	private String missionAreaCode;// 任务的区域
	private String missSrc;
	private int missionStatus ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.mission_query);

		super.setActionBar("任务查询");
		// Must run before any page request, because maxNum is both sent as line_num and used to
		// split results into rows.
		setMaxNum();
		date_from = (TextView) findViewById(R.id.date_from);
		date_to = (TextView) findViewById(R.id.date_to);
		tabListView = (PullToRefreshListView) findViewById(R.id.mission_listview);
		tabListView.setMode(PullToRefreshBase.Mode.BOTH);
		query = (TextView) findViewById(R.id.query);
		missSrc = "";
		missionStatus = -1;
		missionAreaCode = "";
		String curDate = "";
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added. Month and day are then zero-padded to
		// yyyy-MM-dd, so month 3 becomes 03.
		int month = c.get(Calendar.MONTH) + 1;
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

		curDate += year + "-";
		if (month < 10) {
			curDate += "0" + month;
		} else {
			curDate += month;
		}
		curDate += "-";
		if (dayOfMonth < 10) {
			curDate += "0" + dayOfMonth;
		} else {
			curDate += dayOfMonth;
		}
		date_to.setText(curDate);

		isQueryDataOver = true;
		isPageEnd = false;
		currentPage = 0;

		MyApplication app = (MyApplication) getApplication();
		User user =MyApplication.getInstance().getUser_2();
		// Every reply is posted to mHandler. The field initializer has already created it by the
		// time onCreate runs.
		service = new MissQueryService(user, mHandler);
		// Area loading runs alongside the count query. The area spinner is bound only when
		// GETAREA_SUCCESS arrives with the list.
		service.getAreas(MissQueryService.GETAREA_FAIL,
				MissQueryService.GETAREA_SUCCESS);

		bundleEvent();
		// Starts the first search with all filters on their all values and the date fields as
		// currently shown.
		getItemsSum();

	}

	/**
	 * 捆绑下拉列表事件
	 */
	private void bundleMissSrcSpinner() {
		String[] missSrcs = new String[]{"-所有-", "WMS", "APP"};
		ArrayAdapter<String> adapterSrc = new ArrayAdapter<String>(this,
				R.layout.spinner_text, missSrcs);
		adapterSrc.setDropDownViewResource(R.layout.spinner_item);
		Spinner spSrc = (Spinner) findViewById(R.id.misson_src);
		spSrc.setAdapter(adapterSrc);
		spSrc.setSelection(0, true);
		spSrc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// Maps display positions to the mission_src value sent to the server. Position 0
				// clears the filter.
				if(position == 1) {
					MissionQueryActivity.this.missSrc = "1024";
				} else if (position == 2) {
					MissionQueryActivity.this.missSrc = "APP-SERVER";
				} else {
					MissionQueryActivity.this.missSrc = "" ;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 捆绑下拉列表事件
	 */
	private void bundleMissStatusSpinner() {
		String[] missSrcs = new String[]{"-所有-", "未执行", "执行中", "执行完成", "已取消", "异常"};
		ArrayAdapter<String> adapterStatus = new ArrayAdapter<String>(this,
				R.layout.spinner_text, missSrcs);
		adapterStatus.setDropDownViewResource(R.layout.spinner_item);
		Spinner spStatus = (Spinner) findViewById(R.id.misson_status);
		spStatus.setAdapter(adapterStatus);
		spStatus.setSelection(0, true);
		spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// Positions map to status codes that are not in display order: position 4 sends 6
				// and position 5 sends 4. Position 0 sends -1, meaning no status filter.
				if(position == 1) {
					MissionQueryActivity.this.missionStatus = 0;
				} else if (position == 2) {
					MissionQueryActivity.this.missionStatus = 1;
				} else if (position == 3) {
					MissionQueryActivity.this.missionStatus = 2;
				} else if (position == 4) {
					MissionQueryActivity.this.missionStatus = 6;
				} else if (position == 5) {
					MissionQueryActivity.this.missionStatus = 4;
				} else {
					MissionQueryActivity.this.missionStatus = -1;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 捆绑下拉列表事件
	 */
	private void bundleAreaSpinner() {
		ArrayAdapter<String> adapterArea = new ArrayAdapter<String>(this,
				R.layout.spinner_text, service.getAreaNames(areas));
		adapterArea.setDropDownViewResource(R.layout.spinner_item);
		Spinner spArea = (Spinner) findViewById(R.id.map_area);
		spArea.setAdapter(adapterArea);
		spArea.setSelection(0, true);
		spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {
				// Position 0 is the all-areas label from getAreaNames, so area positions are
				// offset by one.
				if (position == 0) {
					MissionQueryActivity.this.missionAreaCode = "";
				} else {
					Area area = areas.get(position - 1);
					MissionQueryActivity.this.missionAreaCode = area.getCode();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Reads one part of a yyyy-MM-dd string. i of 0 gives the year, 1 gives the zero-based month
	 * that DatePicker expects, and anything else gives the day. For month text 09 it strips the
	 * zero and returns 8; for day text 05 it returns 5.
	 */
	private int getDateNum(String date, int i) {
		if (i == 0) {
			return Integer.parseInt(date.split("-")[0]);
		} else if (i == 1) {
			String month = date.split("-")[1];
			if (month.startsWith("0")) {
				return Integer.parseInt(month.replace("0", "")) - 1;
			} else {
				return Integer.parseInt(month) - 1;
			}
		} else {
			String day = date.split("-")[2];
			if (day.startsWith("0")) {
				return Integer.parseInt(day.replace("0", ""));
			} else {
				return Integer.parseInt(day);
			}
		}
	}

	private void bundleEvent() {
		bundleMissSrcSpinner();
		bundleMissStatusSpinner();
		date_from.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MissionQueryActivity.this);
				LinearLayout linearLayout = (LinearLayout) MissionQueryActivity.this
						.getLayoutInflater().inflate(R.layout.date_dialog, null);
				final DatePicker datePicker = (DatePicker) linearLayout
						.findViewById(R.id.date_picker);
				// The picker starts at the date already shown, so the text must parse as
				// yyyy-MM-dd.
				datePicker.setCalendarViewShown(false);
				String d = date_from.getText().toString();
				datePicker.init(getDateNum(d, 0), getDateNum(d, 1),
						getDateNum(d, 2), new DatePicker.OnDateChangedListener() {
							@Override
							public void onDateChanged(DatePicker view,
													  int year, int monthOfYear, int dayOfMonth) {

							}
						});
				builder.setView(linearLayout);
				builder.setTitle("选择开始日期");
				builder.setPositiveButton("确 定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								int year = datePicker.getYear();
								// getMonth is zero-based. The result is written back in the same
								// zero-padded form that getDateNum reads.
								int month = datePicker.getMonth() + 1;
								int dayOfMonth = datePicker.getDayOfMonth();
								String info = "" + year;
								if (month < 10) {
									info += "-0" + month;
								} else {
									info += "-" + month;
								}
								if (dayOfMonth < 10) {
									info += "-0" + dayOfMonth;
								} else {
									info += "-" + dayOfMonth;
								}
								date_from.setText(info);
								dialog.cancel();
							}
						});
				builder.setNegativeButton("取 消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.cancel();
							}
						});
				builder.create().show();
			}
		});
		date_to.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MissionQueryActivity.this);
				final LinearLayout linearLayout = (LinearLayout) MissionQueryActivity.this
						.getLayoutInflater().inflate(R.layout.date_dialog, null);
				final DatePicker datePicker = (DatePicker) linearLayout
						.findViewById(R.id.date_picker);
				datePicker.setCalendarViewShown(false);
				String d = date_to.getText().toString();
				datePicker.init(getDateNum(d, 0), getDateNum(d, 1),
						getDateNum(d, 2), new DatePicker.OnDateChangedListener() {
							@Override
							public void onDateChanged(DatePicker view,
													  int year, int monthOfYear, int dayOfMonth) {
							}
						});
				builder.setView(linearLayout);
				builder.setTitle("选择结束日期");
				builder.setPositiveButton("确 定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								int year = datePicker.getYear();
								// Same formatting as the start-date dialog, so both fields stay
								// readable by getDateNum.
								int month = datePicker.getMonth() + 1;
								int dayOfMonth = datePicker.getDayOfMonth();
								String info = "" + year;
								if (month < 10) {
									info += "-0" + month;
								} else {
									info += "-" + month;
								}
								if (dayOfMonth < 10) {
									info += "-0" + dayOfMonth;
								} else {
									info += "-" + dayOfMonth;
								}
								date_to.setText(info);
								dialog.cancel();
							}
						});
				builder.setNegativeButton("取 消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.cancel();
							}
						});
				builder.create().show();
			}
		});

		tabListView.setOnScrollListener(new AbsListView.OnScrollListener() {// 监听滚动到末尾，加载数据
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// Loads the next page when the last visible row is within two of the end. For
				// example, 10 rows with first 5 and 4 visible gives 9 > 8.
				if (!isPageEnd
						&& (firstVisibleItem + visibleItemCount) > (totalItemCount - 2)
						&& isQueryDataOver) {
					getItemsData();
				}
			}

		});
		tabListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pulling either end restarts the search from page 0 rather than appending
						// more.
						getItemsSum();
					}
				});

		query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is turned back on in the QUERY_SUM_SUCCESS and QUERY_SUM_FAIL
				// branches of the handler.
				query.setEnabled(false);
				getItemsSum();

			}
		});

	}

	// 获取item总数
	private void getItemsSum() {
		// Clearing isQueryDataOver keeps the scroll listener from requesting a page before the
		// count reply triggers page 0.
		isQueryDataOver = false;
		isPageEnd = false;
		currentPage = 0; // 设置页码为0
		// 获取总数，成功后查询第一页
		service.querySum(missionAreaCode, missSrc, missionStatus,
				date_from.getText().toString(), date_to.getText()
						.toString());
	}

	// 获取item数据
	private void getItemsData() {
		isQueryDataOver = false; // 开始查询为false
		// Sends the current page counter, and 3 as page_num.
		service.query(missionAreaCode, missSrc, missionStatus,
				date_from.getText().toString(), date_to.getText()
						.toString(), maxNum, currentPage, 3);
	}

	private int maxNum;
	private int bpViewW;

	/**
	 * 设置item最大条目数
	 */
	private void setMaxNum() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int displayWidth = outMetrics.widthPixels;
		bpViewW = getResources().getDimensionPixelSize(
				R.dimen.mission_one_width);
		// The extra 10 pixels cover the 5-pixel left and right margins that TabListAdapter puts on
		// each card. For example, a width of 1080 and a card width of 300 give 1080 / 310 = 3
		// cards per row. The floor of 1 keeps the modulo in setItemViews from dividing by zero.
		maxNum = displayWidth / (bpViewW + 10);
		if (maxNum < 1) {
			maxNum = 1;
		}
	}

	private void setItemViews(JSONArray orders) {
		// Re-enables scroll loading whether or not the page had data.
		isQueryDataOver = true;

		// An empty or missing array marks the end. The adapter and page counter below are still
		// updated.
		if (orders == null || orders.isEmpty() || orders.size() < 1) {
			YHUtil.Alert(this, "全部获取完成！");
			isPageEnd = true;
		}
		if (tabListAdapter == null) {
			tabListAdapter = new TabListAdapter(bpViewW);
			tabListView.setAdapter(tabListAdapter);
		}
		// A page-0 reply belongs to a new search, so a fresh adapter replaces the old rows instead
		// of appending to them.
		if (currentPage == 0) {
			tabListAdapter = new TabListAdapter(bpViewW);
			tabListView.setAdapter(tabListAdapter);
		}
		if (currentPage == 0) {
			tabListView.getRefreshableView().removeAllViewsInLayout();
		}
		List<JSONArray> items = new ArrayList<JSONArray>();

		JSONArray oneLine = null;
		Log.i("LOGIN", "maxNum:" + maxNum);
		for (int i = 0; orders != null && i < orders.size(); i++) {
			// Splits records into rows of maxNum cards. For example, 7 records with maxNum 3 give
			// rows of 3, 3 and 1.
			if (i % maxNum == 0) {
				oneLine = new JSONArray();
				items.add(oneLine);
			}
			oneLine.add(orders.getJSONObject(i));
		}
		Log.i("LOGIN", "加入items:" + items.size());
		tabListAdapter.addTabListItemObject(items);
		// Advances even after an empty reply; isPageEnd is what stops further loads.
		currentPage = currentPage + 1;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MissQueryService.QUERY_SUCCESS:
					MissionQueryActivity.this.setItemViews((JSONArray) msg.obj);
					// Ends the refresh indicator that a pull started.
					MissionQueryActivity.this.tabListView.onRefreshComplete();
					break;
				case MissQueryService.QUERY_FAIL: {
					YHUtil.Alert(MissionQueryActivity.this, "查询失败！");
					MissionQueryActivity.this.isQueryDataOver = true;
					MissionQueryActivity.this.tabListView.onRefreshComplete();
					break;
				}
				case MissQueryService.QUERY_SUM_SUCCESS:
					TextView textView = (TextView)MissionQueryActivity.this.findViewById(R.id.mission_num);
					textView.setText(""+((Integer)msg.obj).intValue());
					// A successful count always leads straight into loading page 0, which
					// getItemsSum has already reset.
					MissionQueryActivity.this.getItemsData();
					MissionQueryActivity.this.query.setEnabled(true);
					break;
				case MissQueryService.QUERY_SUM_FAIL: {
					YHUtil.Alert(MissionQueryActivity.this, "查询失败！");
					MissionQueryActivity.this.query.setEnabled(true);
					MissionQueryActivity.this.tabListView.onRefreshComplete();
					break;
				}
				case MissQueryService.GETAREA_SUCCESS:
					// Binding the area spinner only here means getAreaNames never runs before the
					// list has arrived.
					MissionQueryActivity.this.areas = (List<Area>) msg.obj;
					MissionQueryActivity.this.bundleAreaSpinner();
					break;
			}
		}
	};
}
