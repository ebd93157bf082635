/*
 * Base for popup windows that hold the current Activity, the logged-in User, an anchor view, and
 * fields for a FunService and a PopupWindow that are not set here. Messages reaching mHandler are
 * passed to the subclass's dealMessage, where FAIL/SUCCESS codes are handled. It also offers an
 * alert helper, a dimming mask popup, and a transparent background drawable.
 */
package com.yh.info.app.mainfunbt;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.util.YHUtil;

/**
 * 按钮-----》最基础的显示，（设置背景显示、mask增加、主要的消息处理）
 *
 */
public abstract class FunShowWindow {
	protected PopupWindow showWindow; // 显示窗口
	protected FunService service;
	protected Activity ctx;
	protected User user;
	protected View anchorView;

	/**
	 * 消息处理
	 */
	protected Handler mHandler = new Handler() {
		// The no-argument Handler binds to the Looper of the constructing thread and throws if
		// that thread has none, so instances must be created on a thread with a Looper, such as
		// the main thread; each message is passed unchanged to dealMessage.
		@Override
		public void handleMessage(Message msg) {
			dealMessage(msg);
		}
	};

	public FunShowWindow(Activity ctx, View anchorView, User user) {
		this.ctx = ctx;
		this.user = user;
		this.anchorView = anchorView;
	}

	public Activity getCtx() {
		return ctx;
	}

	// 消息的处理--子定义
	protected abstract void dealMessage(Message msg);

	// 封装消息弹出
	protected void alert(String info) {
		YHUtil.Alert(ctx, info);
	}

	// 增加覆盖层
	protected PopupWindow addMask(final PopupWindow win, View view) {
		// Builds a full-screen mask popup whose dismiss also dismisses win, so any way of closing
		// the mask, a tap on it or a touch outside, closes both.
		View maskView = new LinearLayout(ctx);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		final PopupWindow maskWindow = new 	PopupWindow(maskView,
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT) {
						@Override
						public void dismiss() {
							super.dismiss();
							win.dismiss();
							Log.i("覆盖层", "消失");
						}
				};
		maskView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("覆盖层", "点击");
					maskWindow.dismiss();
				}
			});
		// Black at alpha 0.5 dims whatever is behind the mask.
		maskView.setBackgroundResource(R.color.black);
		maskView.setAlpha(0.5f);
		maskWindow.setFocusable(true);
		maskWindow.setBackgroundDrawable(getDrawable());
		maskWindow.setOutsideTouchable(true);
		// The mask is shown at once, centered over view's window; win itself is not shown here.
		maskWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

		return maskWindow;
	}

	// 透明背景
	protected Drawable getDrawable(){
	    // An oval ShapeDrawable painted with the transparent color, used as the mask's background,
	    // so it draws nothing visible.
	    ShapeDrawable bgdrawable=new ShapeDrawable(new OvalShape());
	    bgdrawable.getPaint().setColor 
	    (ctx.getResources().getColor(android.R.color.transparent)); 
	    return bgdrawable;
	   }
}
