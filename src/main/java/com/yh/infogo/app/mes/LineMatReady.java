/*
 * Shows a popup for preparing materials at one point of a production line, where the user picks
 * each material through four chained spinners: source, then version, then colour, then code. The
 * constructor asks MesService for the line's material list, and the reply arrives in dealMessage,
 * which stores it in maters and adds the first row. Every spinner list and every lookup reads
 * maters, so no row can be built before that reply. On submit, getSelectMats turns the rows into
 * JSON records and sends them through LinePlatformService.matReady. needCallAgv decides whether a
 * successful reply is followed by a robot call or closes the window.
 */
package com.yh.infogo.app.mes;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.info.app.mainfunbt.FunShowWindow;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.util.YHUtil;

import java.util.ArrayList;
import java.util.List;

public class LineMatReady extends FunShowWindow {
	private PopupWindow mask;
	private User user;
	private View layout;
	private MesService service;
	private int proLineId;
	private String proLineName;
	private String pointName;
	
	private int selectMatIndex = 0;
	
	private int spinnerFromTypeIndex = 0; // 零件来源下拉框选项Index
	private int spinnerVersionIndex = 0; // 产品版本下拉框选项Index
	private int spinnerColorIndex = 0; // 产品颜色下拉框选项Index
	private int spinnerMatCodeIndex = 0; // 物料代码下拉框选项Index
	
	/**
	 * Material records from the query reply, each keyed by FROM_TYPE_NAME, VERSION_NAME,
	 * COLOR_NAME and MAT_CODE. This stays null until QUERYMAT_SUCCESS, and the lookup methods read
	 * it without a null check.
	 */
	private JSONArray maters;

	/**
	 * Both submit buttons set this just before each matReady request, and it is read when
	 * MAT_READY_SUCCESS arrives.
	 */
	private boolean needCallAgv = false; // 记录是否被备料后通知agv的标志，true-需要叫车
	private LinePlatformService platService;
	
	public LineMatReady(User user, Activity ctx, View anchorView, int proLineId, String proLineName, String pointName) {
		super(ctx, anchorView, user);
		this.anchorView = anchorView;
		this.user = user;
		this.proLineId = proLineId;
		// Keeps proLineName up to and including the first "线", then appends the point name and a
		// suffix. For example "A线体" gives idx 1, which yields "A线" + "  " + pointName + "点  备料".
		// If idx is 0 or the character is absent, the name is used unchanged.
		int idx = proLineName.indexOf("线");
		if (idx < 0) idx = proLineName.indexOf("线");
		if (idx > 0) {
			this.proLineName = proLineName.substring(0, idx + 1) + "  " + pointName + "点  备料";
		} else {
			this.proLineName = proLineName;
		}
		this.pointName = pointName;
		
		service = new MesService(user, mHandler);
		platService = new LinePlatformService(mHandler, user);

		// The query is only sent here, and its reply is handled later in dealMessage, which needs
		// the layout that show() creates.
		service.queryLineMatInfo(proLineId);
		
		// show() inflates layout, so it must run before the findViewById calls below.
		show(anchorView);
		
		((TextView) layout.findViewById(R.id.line_name)).setText(this.proLineName);
		((TextView) layout.findViewById(R.id.point_name)).setText(pointName);
	}

	/**
	 * Inflates the popup, attaches the mask, wires the buttons and the add-row action, and then
	 * displays the popup centred on anchorView.
	 */
	private void show(View anchorView) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		final int i = wm.getDefaultDisplay().getWidth() - 70;
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.line_mat_ready_new, null);
		showWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT){
			public void dismiss() {
				super.dismiss();
			}
		};
		showWindow.setFocusable(true);
		// Every closing path in this class calls mask.dismiss() rather than dismissing showWindow
		// directly.
		mask = addMask(showWindow, anchorView);
		
		// 事件处理
		layout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mask.dismiss();
			}
		});
		
		// Submits without a robot call. needCallAgv is cleared first, and the popup closes at once
		// without waiting for the matReady reply.
		layout.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 获取选择的物料信息
				JSONArray rst = getSelectMats();
				if (rst == null || rst.isEmpty()) {
					alert("物料选择错误！");
				} else {
					Log.i("LOGIN", "选中物料：" + rst.toJSONString());
					String remarks = ((EditText) layout.findViewById(R.id.miss_remarks)).getText().toString();
					needCallAgv = false;
					platService.matReady(proLineId, pointName, rst, remarks);
					mask.dismiss(); 
				}
			}
		});
		
		// Submits and keeps the popup open. With needCallAgv set, a successful matReady reply
		// triggers matReadyCallRobot, and the window closes on the robot-call reply.
		layout.findViewById(R.id.call_agv).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 获取选择的物料信息
				JSONArray rst = getSelectMats();
				if (rst == null || rst.isEmpty()) {
					alert("物料选择错误！");
				} else {
					Log.i("LOGIN", "选中物料：" + rst.toJSONString());
					String remarks = ((EditText) layout.findViewById(R.id.miss_remarks)).getText().toString();
					needCallAgv = true;
					platService.matReady(proLineId, pointName, rst, remarks);
				}
			}
		});
		// =============== 物料列表 =========================
		((LinearLayout) layout.findViewById(R.id.mat_lines)).removeAllViews(); // 首先清空已存在的物料列表
		// This is ignored until maters has loaded. Each click appends a 1-pixel white ImageView
		// divider and then a new row; getSelectMats skips the dividers because they have no
		// from_type view.
		layout.findViewById(R.id.mat_add).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (maters == null) return;
				LinearLayout lines = (LinearLayout) layout.findViewById(R.id.mat_lines);
				
				ImageView split = new ImageView(ctx);
				LayoutParams splitP = new LayoutParams(1, LayoutParams.MATCH_PARENT);
				split.setBackgroundResource(R.color.white);
				lines.addView(split, splitP);
				lines.addView(createMatOneView());
			}
		});
		
		showWindow.setBackgroundDrawable(getDrawable());
		showWindow.update();
		showWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Walks every child of mat_lines and reads the four spinner choices and the quantity from each
	 * row. findMat then resolves each row to a record. Rows with no matching record are dropped
	 * without notice, so the result is empty when no row matches.
	 */
	private JSONArray getSelectMats() {
		JSONArray rst = new JSONArray();
		
		LinearLayout lines = (LinearLayout) layout.findViewById(R.id.mat_lines);
		String num = "100";
		int matNum = 0;
		for (int i = 0; i < lines.getChildCount(); i++) {
			View v = lines.getChildAt(i);
			if (v.findViewById(R.id.from_type) != null) {
				String fromType = ((Spinner) v.findViewById(R.id.from_type)).getSelectedItem().toString();
				String version = ((Spinner) v.findViewById(R.id.pro_version)).getSelectedItem().toString();
				String color = ((Spinner) v.findViewById(R.id.pro_color)).getSelectedItem().toString();
				String matCode = ((Spinner) v.findViewById(R.id.material_code)).getSelectedItem().toString();;
				String number = ((EditText) v.findViewById(R.id.material_num)).getText().toString();
				
				JSONObject one = findMat(fromType, version, color, matCode);
				if (one != null) {
					// The returned object belongs to maters, so NUMBER is written into a copy.
					// Two rows with the same four selections each keep their own number.
					one = one.clone();
					one.put("NUMBER", number);
					// Keeps the quantity of the first matched row.
					if (++matNum == 1) num = number;
					rst.add(one);
				}
			}
		}
		
		// Saves the quantity under the line id only when exactly one row matched, and
		// createMatOneView pre-fills new rows from that value. For example, one row with 5 saves
		// "5", while two matched rows save nothing.
		if (matNum == 1) {
			YHUtil.saveValue(getCtx(), "" + proLineId, num);
		}
		
		return rst;
	}
	
	/**
	 * Does a linear, case-insensitive search on all four fields and returns the first matching
	 * record from maters itself, or null if none matches.
	 */
	private JSONObject findMat(String fromType, String version, String color, String matCode) {
		for (int i = 0; i < maters.size(); i++) {
			JSONObject one = maters.getJSONObject(i);
			if (one.getString("FROM_TYPE_NAME").equalsIgnoreCase(fromType)
					&& one.getString("VERSION_NAME").equalsIgnoreCase(version)
					&& one.getString("COLOR_NAME").equalsIgnoreCase(color)
					&& one.getString("MAT_CODE").equalsIgnoreCase(matCode)) return one;
		}
		return null;
	}
	
	/**
	 * Builds one selection row. The source spinner gets the distinct sources, and its listener
	 * rebuilds the lower levels. The quantity is pre-filled from the value saved for this line, if
	 * one exists.
	 */
	private View createMatOneView() {
		final View v;
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(R.layout.line_mat_ready_one, null);

		// 物料来源下拉框
		String[] fromTypes = getMatFromTypes();
		ArrayAdapter<String> adapterFromType = new ArrayAdapter<String>(ctx, R.layout.spinner_text, fromTypes);
		adapterFromType.setDropDownViewResource(R.layout.spinner_item);
		Spinner fromTypeSpinner = (Spinner) v.findViewById(R.id.from_type);
		fromTypeSpinner.setAdapter(adapterFromType);
		fromTypeSpinner.setSelection(0, true);
		fromTypeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				spinnerFromTypeIndex = position;
				//初始化产品版本下拉框的内容
				setMatSpinnerVersion(v);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		String value = YHUtil.getValue(getCtx(), "" + proLineId);
		if (value != null) {
			((EditText) v.findViewById(R.id.material_num)).setText(value);
		}
		
		// 根据物料来源显示产品版本下拉框
		setMatSpinnerVersion(v);
		
		return v;
	}
	
	/**
	 * Lists the versions for the row's current source and resets the version spinner to its first
	 * entry. It then refills the colours, which in turn refill the codes, so changing any level
	 * rebuilds every level below it.
	 */
	private void setMatSpinnerVersion(final View v) {
		String fromType = ((Spinner) v.findViewById(R.id.from_type)).getSelectedItem().toString();
		// 零件版本下拉框
		String[] info = getMatProVersion(fromType);
		ArrayAdapter<String> adapterVersions = new ArrayAdapter<String>(ctx, R.layout.spinner_text, info);
		adapterVersions.setDropDownViewResource(R.layout.spinner_item);
		Spinner versionsSpinner = (Spinner) v.findViewById(R.id.pro_version);
		versionsSpinner.setAdapter(adapterVersions);
		versionsSpinner.setSelection(0, true);
		versionsSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				spinnerVersionIndex = position;
				//初始化产品颜色下拉框的内容
				setMatSpinnerColor(v);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		setMatSpinnerColor(v);
	}
	
	/**
	 * Same step for colours, filtered by the current source and version, and then cascading to the
	 * codes.
	 */
	private void setMatSpinnerColor(final View v) {
		String fromType = ((Spinner) v.findViewById(R.id.from_type)).getSelectedItem().toString();
		String version = ((Spinner) v.findViewById(R.id.pro_version)).getSelectedItem().toString();
		// 产品颜色下拉框
		String[] info = getMatProColor(fromType, version);
		ArrayAdapter<String> adapterVersions = new ArrayAdapter<String>(ctx, R.layout.spinner_text, info);
		adapterVersions.setDropDownViewResource(R.layout.spinner_item);
		Spinner versionsSpinner = (Spinner) v.findViewById(R.id.pro_color);
		versionsSpinner.setAdapter(adapterVersions);
		versionsSpinner.setSelection(0, true);
		versionsSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				spinnerVersionIndex = position;
				//初始化物料代码下拉框的内容
				setMatSpinnerMatCode(v);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		setMatSpinnerMatCode(v);
	}
	
	/**
	 * Last level of the chain: codes matching source, version and colour. Its listener triggers no
	 * further rebuild.
	 */
	private void setMatSpinnerMatCode(final View v) {
		String fromType = ((Spinner) v.findViewById(R.id.from_type)).getSelectedItem().toString();
		String version = ((Spinner) v.findViewById(R.id.pro_version)).getSelectedItem().toString();
		String color = ((Spinner) v.findViewById(R.id.pro_color)).getSelectedItem().toString();
		// 物料代码下拉框
		String[] info = getMatCode(fromType, version, color);
		ArrayAdapter<String> adapterVersions = new ArrayAdapter<String>(ctx, R.layout.spinner_text, info);
		adapterVersions.setDropDownViewResource(R.layout.spinner_item);
		Spinner versionsSpinner = (Spinner) v.findViewById(R.id.material_code);
		versionsSpinner.setAdapter(adapterVersions);
		versionsSpinner.setSelection(0, true);
		versionsSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				spinnerVersionIndex = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	/**
	 * Adds the first row without a divider. Rows added later through mat_add get a divider in
	 * front.
	 */
	private void showLineMats() {
		LinearLayout lines = (LinearLayout) layout.findViewById(R.id.mat_lines);

		lines.addView(createMatOneView());
	}
	
	// 识别物料来源
	private String[] getMatFromTypes() {
		// Keeps distinct values in first-seen order, compared without regard to case, and the
		// first spelling wins. For example, sources "A", "a", "B" give ["A", "B"].
		List<String> info = new ArrayList<String>();
		
		for (int i = 0; i < maters.size(); i++) {
			boolean isExists = false;
			for (String one : info) {
				if (one.equalsIgnoreCase(maters.getJSONObject(i).getString("FROM_TYPE_NAME"))) {
					isExists = true;
					break;
				}
			}
			if (!isExists) info.add(maters.getJSONObject(i).getString("FROM_TYPE_NAME"));
		}
		
		String[] rst = new String[info.size()];
		for (int i = 0; i < info.size(); i++) rst[i] = info.get(i);
		return rst;
	}
	
	// 选择物料来源后，选择产品版本
	private String[] getMatProVersion(String fromTypeName) {
		// Same de-duplication, limited to records whose source matches.
		List<String> info = new ArrayList<String>();
		
		for (int i = 0; i < maters.size(); i++) {
			if (maters.getJSONObject(i).getString("FROM_TYPE_NAME").equalsIgnoreCase(fromTypeName)) {
				boolean isExists = false;
				for (String one : info) {
					if (one.equalsIgnoreCase(maters.getJSONObject(i).getString("VERSION_NAME"))) {
						isExists = true;
						break;
					}
				}
				if (!isExists) info.add(maters.getJSONObject(i).getString("VERSION_NAME"));
			}
		}
		
		String[] rst = new String[info.size()];
		for (int i = 0; i < info.size(); i++) rst[i] = info.get(i);
		return rst;
	}
	
	// 选择物料来源/产品版本后，选择产品颜色
	private String[] getMatProColor(String fromTypeName, String proVersion) {
		// Same de-duplication, limited to records matching both source and version.
		List<String> info = new ArrayList<String>();
		
		for (int i = 0; i < maters.size(); i++) {
			if (maters.getJSONObject(i).getString("FROM_TYPE_NAME").equalsIgnoreCase(fromTypeName)
					&& maters.getJSONObject(i).getString("VERSION_NAME").equalsIgnoreCase(proVersion)) {
				boolean isExists = false;
				for (String one : info) {
					if (one.equalsIgnoreCase(maters.getJSONObject(i).getString("COLOR_NAME"))) {
						isExists = true;
						break;
					}
				}
				if (!isExists) info.add(maters.getJSONObject(i).getString("COLOR_NAME"));
			}
		}
		
		String[] rst = new String[info.size()];
		for (int i = 0; i < info.size(); i++) rst[i] = info.get(i);
		return rst;
	}
	
	// 选择物料来源/产品版本/产品颜色后，选择物料代码
	private String[] getMatCode(String fromTypeName, String proVersion, String proColor) {
		// Same de-duplication, limited to records matching source, version and colour.
		List<String> info = new ArrayList<String>();
		
		for (int i = 0; i < maters.size(); i++) {
			if (maters.getJSONObject(i).getString("FROM_TYPE_NAME").equalsIgnoreCase(fromTypeName)
					&& maters.getJSONObject(i).getString("VERSION_NAME").equalsIgnoreCase(proVersion)
					&& maters.getJSONObject(i).getString("COLOR_NAME").equalsIgnoreCase(proColor)) {
				boolean isExists = false;
				for (String one : info) {
					if (one.equalsIgnoreCase(maters.getJSONObject(i).getString("MAT_CODE"))) {
						isExists = true;
						break;
					}
				}
				if (!isExists) info.add(maters.getJSONObject(i).getString("MAT_CODE"));
			}
		}
		
		String[] rst = new String[info.size()];
		for (int i = 0; i < info.size(); i++) rst[i] = info.get(i);
		return rst;
	}
	
	/**
	 * Handles replies from both services. A failed query closes the popup. A failed matReady only
	 * alerts and leaves the popup open for another try. Replies to the robot call close the popup
	 * whether they succeed or fail.
	 */
	protected void dealMessage(Message msg){
		switch (msg.what) {
		case MesService.LINEMATER_SEARCH_FAIL:
			alert("获取线路物料失败");
			mask.dismiss();
			break;
		case MesService.QUERYMAT_FAIL:
			alert("获取线路物料失败");
			mask.dismiss();
			break;
		case MesService.QUERYMAT_SUCCESS:
			JSONObject info = (JSONObject) msg.obj;
			((TextView) layout.findViewById(R.id.mech_type)).setText(info.getString("MECH_TYPE_NAME"));
			((TextView) layout.findViewById(R.id.floor_from)).setText(info.getString("FROM_FLOOR_NAME"));
			((TextView) layout.findViewById(R.id.process_from)).setText(info.getString("FROM_PROCESS_NAME"));
			
			// Replaces the material list before the first row is built from it.
			maters = info.getJSONArray("MATS");
			showLineMats();
			break;
		case LinePlatformService.MAT_READY_FAIL:
			alert("备料失败");
			break;
		case LinePlatformService.MAT_READY_SUCCESS:
			alert("备料成功");
			// Only the call_agv path chains the robot request; after OK the popup has already been
			// asked to close.
			if (needCallAgv) {
				platService.matReadyCallRobot(proLineId, pointName);
			} else {
				mask.dismiss();
			}
			break;
		case LinePlatformService.MAT_READY_CALLAGV_FAIL:
			alert("叫车失败");
			mask.dismiss();
			break;
		case LinePlatformService.MAT_READY_CALLAGV_SUCCESS:
			alert("叫车成功");
			mask.dismiss();
			break;
		}
	}
}
