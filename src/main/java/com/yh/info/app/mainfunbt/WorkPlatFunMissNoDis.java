/*
 * Shows a centered popup that lists the missions not yet issued for one map and lets the user
 * cancel them. The constructor asks FunService for the missions of logMapId and then builds the
 * popup. The service replies as Messages to dealMessage, which fills the list, reports cancel
 * results or records a password check. Each row's cancel button either asks for a permission
 * password through checkSinglePwd, or asks for confirmation and calls cancelMission. Passing the
 * password check only records its time, so the user has to press cancel again to reach the
 * confirmation.
 */
package com.yh.info.app.mainfunbt;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;

public class WorkPlatFunMissNoDis extends FunShowWindow {
    private FunMissExecingListener listener;
    private View layout;
    private PopupWindow mask;
    private FunService service;
    /**
     * Time in milliseconds of the last successful permission password check. Because it starts at
     * 0, the first press prompts for a password whenever one is required.
     */
    private long lastCheckSingleFunTime = 0;

    private int logMapId;

    public WorkPlatFunMissNoDis(User user, Activity ctx, View anchorView, int logMapId, FunMissExecingListener listener) {
        super(ctx, anchorView, user);
        this.logMapId = logMapId;
        this.listener = listener;
        // The service reports back through mHandler. The request goes out before show() inflates
        // layout, which showInfo later reads.
        service = new FunService(user, mHandler);
        service.getMissionNoIssuedByMapid(logMapId);
        show(anchorView);
    }

    private void show(final View anchorView) {
        WindowManager manager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        int width = manager.getDefaultDisplay().getWidth();
        width = width - 70;

        LayoutInflater mLayoutInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = mLayoutInflater.inflate(R.layout.work_platform_fun_missexecing, null);

        // The popup is sized to its content.
        showWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            public void dismiss() {
                super.dismiss();
            }
        };

        // The back button and a successful cancel both close through this returned mask, not
        // through showWindow directly.
        mask = this.addMask(showWindow, anchorView);
        layout.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mask.dismiss();
            }
        });

        showWindow.setBackgroundDrawable(getDrawable());
        showWindow.update();
        showWindow.showAtLocation(anchorView, Gravity.CENTER, 0,
                0);
        Log.i("LOGIN", "执行中任务显示");
    }

    private void showInfo(JSONArray info) {
        LinearLayout line = (LinearLayout) layout.findViewById(R.id.missions_line);
        // Old rows are removed first so a repeated result does not duplicate them. An empty array
        // adds no rows and reveals the mission_no view instead.
        line.removeAllViews();
        if (info.isEmpty()) {
            layout.findViewById(R.id.mission_no).setVisibility(View.VISIBLE);
        } else {
            for (int i = 0; i < info.size(); i++) {
                line.addView(createOneMissView(info.getJSONObject(i)));
            }
        }
    }

    private View createOneMissView(final JSONObject mission) {
        LayoutInflater mLayoutInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = mLayoutInflater.inflate(R.layout.work_platform_fun_missone, null);
        // The row falls back to UUID when MISSION_APP_NAME is null or empty.
        if (mission.getString("MISSION_APP_NAME") != null && mission.getString("MISSION_APP_NAME").length() > 0) {
            ((TextView) v.findViewById(R.id.mission_id)).setText(mission.getString("MISSION_APP_NAME"));
        } else {
            ((TextView) v.findViewById(R.id.mission_id)).setText(mission.getString("UUID"));
        }

        ((TextView) v.findViewById(R.id.mission_priority)).setText(mission.getIntValue("PRIORITY") + "");
        ((TextView) v.findViewById(R.id.mission_create_time)).setText(mission.getString("ISSUE_TIME"));
        ((TextView) v.findViewById(R.id.mission_steps)).setText(mission.getString("STEPS"));
        ((TextView) v.findViewById(R.id.mission_robot)).setText(mission.getString("ROBOT_NAME"));
        // Execution details are hidden in these rows.
        v.findViewById(R.id.mission_execting_info).setVisibility(View.GONE);

        // Without FUN_MISS_NOISSUE rights the button is hidden, but its listener is still attached
        // below.
        if (!user.canOperFun("FUN_MISS_NOISSUE")) {
            v.findViewById(R.id.mission_cancel).setVisibility(View.GONE);
        }
        v.findViewById(R.id.mission_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ask for the permission password unless it was verified recently
                if (user.operFunNeedPwd("FUN_MISS_NOISSUE")
                        && ((System.currentTimeMillis() - lastCheckSingleFunTime) > 120000000)) {
                    // The threshold of 120000000 ms is 120000 s, about 33.3 hours. This dialog
                    // only verifies the password. On success dealMessage stamps
                    // lastCheckSingleFunTime, and the next press takes the confirmation branch.
                    PublicAlert publicAlert = new PublicAlert(ctx, "请输入密码", "", "取消", "确定",
                            anchorView, new PublicAlertListener() {
                        @Override
                        public void showBefore() {

                        }

                        @Override
                        public void cancel() {

                        }

                        @Override
                        public void ok() {

                        }

                        @Override
                        public void dismiss() {

                        }

                        @Override
                        public void ok(String edString) {
                            // The result comes back as CHECK_SINGLE_PWD_SUCCESS or
                            // CHECK_SINGLE_PWD_FAIL.
                            service.checkSinglePwd("FUN_MISS_NOISSUE", edString) ;
                        }
                    });
                } else {
                    // This branch is taken when no password is needed or the last check is newer
                    // than the threshold. For example, a check made 10 minutes ago is 600000 ms
                    // old, which is well under 120000000.
                    PublicAlert publicAlert = new PublicAlert(ctx, "确认取消任务？", "取消", "确定", anchorView, new PublicAlertListener() {
                        @Override
                        public void showBefore() {

                        }

                        @Override
                        public void cancel() {

                        }

                        @Override
                        public void ok() {
                            // Sends the row's ROBOT_ID and mission ID. fastjson's getIntValue
                            // yields 0 for a missing key.
                            service.cancelMission(mission.getIntValue("ROBOT_ID"),
                                    mission.getIntValue("ID"));
                        }

                        @Override
                        public void dismiss() {

                        }

                        @Override
                        public void ok(String edString) {

                        }
                    });
                }
            }
        });

        return v;
    }

    @Override
    protected void dealMessage(Message msg) {
        switch (msg.what) {
            case FunService.MISSION_NOISSUED_SUCCESS: {
                // msg.obj carries the mission array, and each object in it becomes one row.
                JSONArray info = (JSONArray) msg.obj;
                showInfo(info);
                break;
            }
            case FunService.MISSION_NOISSUED_FAIL: {
                alert("获取任务失败");
                break;
            }
            case FunService.MISSION_CANCEL_SUCCESS: {
                alert("任务取消成功");
                // The popup closes with its mask after a successful cancel, so the list is not
                // refreshed in place.
                mask.dismiss();
                break;
            }
            case FunService.MISSION_CANCEL_FAIL: {
                alert("任务取消失败");
                break;
            }
            case FunService.CHECK_SINGLE_PWD_SUCCESS: {
                alert("权限密码验证成功！");
                // Starts the window during which the cancel button skips the password prompt.
                lastCheckSingleFunTime = System.currentTimeMillis();
                break;
            }
            case FunService.CHECK_SINGLE_PWD_FAIL: {
                alert("权限密码验证失败！");
                break;
            }
            // Any other message code is ignored.
            default: {
                break;
            }
        }
    }
}
