/*
 * Builds centred modal popups on Android and reports the user's choice through a
 * PublicAlertListener. Each constructor first calls listener.showBefore(), then inflates a layout
 * and fills its text views. It wires the cancel and ok views to close the popup and notify the
 * listener, then shows showWindow over contentView. Three constructors first lay a
 * half-transparent black full-screen mask window under the popup via addMask; the ok-only one
 * shows without a mask. The static methods build AlertDialog-based ok and loading dialogs instead,
 * and they touch no instance state.
 */
package com.yh.infogo.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yh.infogo.app.demo.R;

/*******************************************************
 * 弹出层
 *
 ******************************************************/
public class PublicAlert {
    /**
     * The popup built by whichever constructor ran; its dismiss override always tells
     * listener.dismiss() before closing the window.
     */
    private final PopupWindow showWindow;
    private final PublicAlertListener listener;
    /**
     * Kept so getDrawable can resolve a colour, so it must be assigned before getDrawable is
     * called.
     */
    private Context ctx;

    /*
     * 有单选的弹出框
     * */
    public PublicAlert(Context ctx, String alterInfo, final String[] options, String cancelText, String okText, View contentView, final PublicAlertListener listener) {
        this.ctx = ctx;
        this.listener = listener;
        // Runs before any view exists, so the listener can prepare state ahead of the popup
        // appearing.
        listener.showBefore();

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        int i = wm.getDefaultDisplay().getWidth() - 70;
        LayoutInflater mLayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mLayoutInflater.inflate(R.layout.public_alert_radio, null);
        showWindow = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT) {
            @Override
            public void dismiss() {
                listener.dismiss();
                super.dismiss();
            }
        };
        // The mask is shown here, before showWindow is shown at the end of the constructor, so the
        // popup stacks above the dimmed layer.
        final PopupWindow mask = addMask(showWindow, ctx, contentView);
        //展示的信息
        TextView info = (TextView) layout.findViewById(R.id.alert_info);
        info.setText(alterInfo);
        //选择项
        RadioGroup optionsRadioGroup = (RadioGroup) layout.findViewById(R.id.options);
        // Clears any buttons the layout already holds, so the group contains exactly one button
        // per entry in options.
        optionsRadioGroup.removeAllViews();
        for (int i1 = 0; i1 < options.length; i1++) {
            RadioButton r = getRadioButton(ctx, options[i1]);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 10;
            // Each button id is its option index plus 10000, which lets the checked-change
            // listener map back to the array; for example, index 2 gets id 10002.
            r.setId(i1 + 10000);
            optionsRadioGroup.addView(r, layoutParams);
        }
        optionsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.i("LOGIN", "选中：" + checkedId);
                // Picking an option reports it straight away through ok(String) without closing
                // the popup; id 10002 minus 10000 gives options[2].
                listener.ok(options[checkedId - 10000]);
            }
        });
        //取消
        TextView cancel = (TextView) layout.findViewById(R.id.cancel);
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindow.dismiss();
                // Dismissing the mask also calls win.dismiss() through addMask's override.
                mask.dismiss();
                listener.cancel();
            }
        });
        //确定
        TextView ok = (TextView) layout.findViewById(R.id.ok);
        ok.setText(okText);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindow.dismiss();
                mask.dismiss();
                // The plain ok() is used here, so the chosen option reaches the listener only
                // through the radio callback.
                listener.ok();
            }
        });
        showWindow.setBackgroundDrawable(getDrawable());
        showWindow.update();
        // Shown centred on contentView's window, so contentView must already be attached to a
        // window.
        showWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }
    /**
     * Confirmation popup with a message plus cancel and ok.
     */
    public PublicAlert(Context ctx, String alertInfo, String cancelText, String okText, View contentView, final PublicAlertListener listener) {
        this.ctx = ctx;
        this.listener = listener;
        listener.showBefore();

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        int i = wm.getDefaultDisplay().getWidth() - 70;
        LayoutInflater mLayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Uses the public_alert_query layout, which must contain alert_info, cancel and ok views.
        View layout = mLayoutInflater.inflate(R.layout.public_alert_query, null);
        showWindow = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT) {
            @Override
            public void dismiss() {
                listener.dismiss();
                super.dismiss();
            }
        };
        final PopupWindow mask = addMask(showWindow, ctx, contentView);
        //展示的信息
        TextView infoTV = (TextView) layout.findViewById(R.id.alert_info);
        infoTV.setText(alertInfo);
        //取消
        TextView cancel = (TextView) layout.findViewById(R.id.cancel);
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindow.dismiss();
                mask.dismiss();
                listener.cancel();
            }
        });
        //确定
        TextView ok = (TextView) layout.findViewById(R.id.ok);
        ok.setText(okText);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindow.dismiss();
                mask.dismiss();
                listener.ok();
            }
        });
        showWindow.setBackgroundDrawable(getDrawable());
        showWindow.update();
        // The mask was already shown by addMask, so this popup appears above it.
        showWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    /*
     * 有输入的提示框
     * */
    public PublicAlert(Context ctx, String titleName, String inputInfo, String cancelText, String okText, View contentView, final PublicAlertListener listener) {
        this.ctx = ctx;
        this.listener = listener;
        listener.showBefore();

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        int i = wm.getDefaultDisplay().getWidth() - 70;
        LayoutInflater mLayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mLayoutInflater.inflate(R.layout.public_alert_input, null);
        showWindow = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT) {
            @Override
            public void dismiss() {
                listener.dismiss();
                super.dismiss();
            }
        };
        //弹出层获得焦点
        showWindow.setFocusable(true);
        final PopupWindow mask = addMask(showWindow, ctx, contentView);
        //标题
        final TextView title = (TextView) layout.findViewById(R.id.title);
        title.setText(titleName);
        //输入的展示
        final EditText infoEd = (EditText) layout.findViewById(R.id.input);
        // Pre-fills the field, so ok returns this text unchanged if the user edits nothing.
        infoEd.setText(inputInfo);
        //取消
        TextView cancel = (TextView) layout.findViewById(R.id.cancel);
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindow.dismiss();
                mask.dismiss();
                listener.cancel();
            }
        });
        //确定
        TextView ok = (TextView) layout.findViewById(R.id.ok);
        ok.setText(okText);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindow.dismiss();
                mask.dismiss();
                // The text is read at click time, so the listener gets whatever the user has
                // typed.
                listener.ok(infoEd.getText().toString());
            }
        });
        showWindow.setBackgroundDrawable(getDrawable());
        showWindow.update();
        showWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    /*
     * 只有确定按钮的提示框
     * */
    public PublicAlert(Context ctx, String alertInfo, String okText, View contentView, final PublicAlertListener listener) {
        this.ctx = ctx;
        this.listener = listener;
        listener.showBefore();

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // Popup width is the screen width minus 70 pixels, and unlike the other constructors this
        // one passes it to the PopupWindow.
        int width = wm.getDefaultDisplay().getWidth() - 70;
        LayoutInflater mLayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = mLayoutInflater.inflate(R.layout.public_alert_ok, null);
        // This constructor adds no mask, so the screen behind stays undimmed.
        showWindow = new PopupWindow(layout, width, WindowManager.LayoutParams.WRAP_CONTENT) {
            @Override
            public void dismiss() {
                listener.dismiss();
                super.dismiss();
            }
        };
        //展示的信息
        TextView infoTV = (TextView) layout.findViewById(R.id.alert_info);
        infoTV.setText(alertInfo);
        //确定
        TextView ok = (TextView) layout.findViewById(R.id.ok);
        ok.setText(okText);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindow.dismiss();
                // Only ok() is reported; there is no cancel path here, apart from a tap outside,
                // which reaches listener.dismiss() through the override.
                listener.ok();
            }
        });

        showWindow.setFocusable(true);
        // With focus and outside touch enabled, tapping outside closes the popup through the
        // dismiss override.
        showWindow.setOutsideTouchable(true);
        showWindow.setBackgroundDrawable(getDrawable());
        showWindow.update();
        showWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    /*
     * 只有确定按钮的提示框，dialog实现
     * */
    public static Dialog getDialogAlertOk(Activity ctx, String alertInfo, String okText) {
        View layout = ((LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.public_alert_ok, null);
        //展示的信息
        TextView infoTV = (TextView) layout.findViewById(R.id.alert_info);
        infoTV.setText(alertInfo);
        //确定
        TextView ok = (TextView) layout.findViewById(R.id.ok);
        ok.setText(okText);
        // The AlertDialog is created without a view; the inflated layout is attached after show().
        final Dialog dialog = new AlertDialog.Builder(ctx).create();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().getAttributes();
        dialog.show();
        // Content is set after show(), because AlertDialog installs its own layout while showing
        // and would replace an earlier setContentView.
        dialog.getWindow().setContentView(layout);
        return dialog;
    }
    /*
     * 只有确定按钮的提示框，dialog实现
     * */
    public static Dialog getDialogAlertOk(Activity ctx, String alertInfo, String okText, final PublicAlertListener listener) {
        View layout = ((LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.public_alert_ok, null);
        //展示的信息
        TextView infoTV = (TextView) layout.findViewById(R.id.alert_info);
        infoTV.setText(alertInfo);
        //确定
        TextView ok = (TextView) layout.findViewById(R.id.ok);
        ok.setText(okText);
        final Dialog dialog = new AlertDialog.Builder(ctx).create();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dialog closes, so it still sees the dialog as
                // showing.
                listener.ok();
                dialog.dismiss();
            }
        });
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().getAttributes();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        return dialog;
    }

    /**
     * 设置PopupWindow的背景
     */
    private Drawable getDrawable() {
        ShapeDrawable bgdrawable = new ShapeDrawable(new OvalShape());
        bgdrawable.getPaint().setColor(ctx.getResources().getColor(android.R.color.transparent));
        return bgdrawable;
    }

    /*
     *   加载数据提示框
     * */
    public static Dialog addDataLoading(Activity ctx, boolean clickDimiss) {
        View layout = ((LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_data_loading, null);
        final Dialog dialog = new AlertDialog.Builder(ctx).create();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().getAttributes();
        dialog.show();
        dialog.getWindow().setContentView(layout);
        //是否可以取消
        dialog.setCanceledOnTouchOutside(clickDimiss);
        return dialog;
    }

    /**
     * Shows a full-screen black view at half opacity centred on view, and returns its window.
     * Dismissing the mask also dismisses win. A tap on the mask closes both, without calling the
     * listener's cancel.
     */
    private PopupWindow addMask(final PopupWindow win, Context ctx, View view) {
        View maskView = new LinearLayout(ctx);
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final PopupWindow maskWindow = new PopupWindow(
                maskView, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT) {
            @Override
            public void dismiss() {
                // Closing the mask always closes the popup it guards, so the popup cannot outlive
                // its dim layer.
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
        maskView.setBackgroundResource(R.color.black);
        maskView.setAlpha(0.5f);
        // Focus and outside touch let the mask take the taps that would otherwise reach the screen
        // behind it.
        maskWindow.setFocusable(true);
        maskWindow.setBackgroundDrawable(getDrawable());
        maskWindow.setOutsideTouchable(true);
        maskWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        return maskWindow;
    }

    /**
     * Builds one option button with 12-unit text in the red colour resource.
     */
    private static RadioButton getRadioButton(Context ctx, String txt) {
        LayoutInflater systemService = (LayoutInflater) ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        RadioButton r = new RadioButton(ctx);
        r.setText(txt);
        r.setTextSize(12);
        r.setTextColor(ctx.getResources().getColor(R.color.red));
        return r;
    }

}
