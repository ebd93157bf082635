/*
 * Shows the given strings as a ListView in a popup window and passes the text of a tapped row to
 * the listener given at construction. The window is as wide as its widest row and as tall as the
 * list, and it is set focusable and outside-touchable.
 */
package com.yh.infogo.app;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.yh.infogo.app.demo.R;

import java.util.List;

/**
 * 下拉菜单：点击某一项时把该项的文字交给 MenuClickInterface
 */
public class CustomWin extends PopupWindow {
	private MenuClickInterface listener;

	public CustomWin(Activity context, List<String> items, MenuClickInterface listener) {
		super(context);
		this.listener = listener;
		ListView list = new ListView(context);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_text, items);
		list.setAdapter(adapter);
		// 宽度取最宽的一项，高度随内容
		int width = 0;
		// Each row is built with no recycled view and measured without limits, so the width is
		// that of the longest text as the spinner_text layout lays it out; an empty list leaves
		// the width at 0.
		for (int i = 0; i < adapter.getCount(); i++) {
			View one = adapter.getView(i, null, list);
			one.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			width = Math.max(width, one.getMeasuredWidth());
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The text comes from the adapter at the tapped position, so it is always one of
				// the strings passed in.
				CustomWin.this.listener.clickMenuItem((String) parent.getItemAtPosition(position));
			}
		});
		setContentView(list);
		// A width of 0, as with no items, falls back to WRAP_CONTENT.
		setWidth(width > 0 ? width : LinearLayout.LayoutParams.WRAP_CONTENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
	}
}
