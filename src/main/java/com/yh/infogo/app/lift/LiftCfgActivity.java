/*
 * Shows the lifts the current user can see and lets them send a lift to a floor or close it,
 * through a LiftService whose replies arrive as Handler messages. onCreate asks for the lift list;
 * the reply fills a spinner and makes the first lift showLift. A background thread then polls that
 * lift once a second, and each reply redraws the door, obtain and floor views. Floor taps and the
 * close button pass the same permission and password gate, where a correct password opens a
 * 120-second window held in lastCheckSingleFunTime. onResume, onPause and onDestroy drive the
 * poller through its volatile flags.
 */
package com.yh.infogo.app.lift;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.yh.infogo.app.BackActivity;
import com.yh.infogo.app.MyApplication;
import com.yh.infogo.app.User;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;
import com.yh.infogo.app.util.YHUtil;

import java.util.List;

public class LiftCfgActivity extends BackActivity {

    /**
     * Set in onCreate and read by the click handlers and showCurrLiftInfo, so those must not run
     * before onCreate.
     */
    private User user;
    private LiftService service;
    private Handler mHandler;
    /**
     * The lift currently on screen. It stays null until the list reply arrives, and the poller and
     * the close button check for that.
     */
    private Lift showLift;
    private int screenWidth;
    public LiftCfgActivity() {
      //定义服务查询的相应和查询条件
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case LiftService.QUERY_SUCCESS: //电梯列表查询
                        // Replaces the spinner contents and resets showLift to the first lift of
                        // the new list.
                        showLiftInfo((List<Lift>)msg.obj);
                        break;
                    case LiftService.QUERYONE_SUCCESS: //电梯信息查询
                        // A reply for a lift other than showLift is dropped, but the screen is
                        // still redrawn. For example, if the user switched from lift 3 to lift 5
                        // and lift 3's poll answer arrives late, lift 5 stays shown.
                        if(showLift == null) {
                            showLift = (Lift)msg.obj;
                        }else {
                            if(showLift.getId() == ((Lift)msg.obj).getId()) {
                                showLift = (Lift)msg.obj;
                            }
                        }
                        showCurrLiftInfo();
                        break;
                    case LiftService.QUERY_FAIL: //电梯信息查询错误
                        YHUtil.Alert(LiftCfgActivity.this, getResources().getString(R.string.liftctl_alert_query_fail));
                        break;
                    case LiftService.OBTAIN_SUCCESS:
                        YHUtil.Alert(LiftCfgActivity.this, getResources().getString(R.string.liftctl_alert_cmd_success));
                        break;
                    case LiftService.OBTAIN_FAIL:
                        YHUtil.Alert(LiftCfgActivity.this, getResources().getString(R.string.liftctl_alert_cmd_fail));
                        break;
                    case LiftService.RELEASE_SUCCESS:
                        YHUtil.Alert(LiftCfgActivity.this, getResources().getString(R.string.liftctl_alert_cmd_success));
                        break;
                    case LiftService.RELEASE_FAIL:
                        YHUtil.Alert(LiftCfgActivity.this, getResources().getString(R.string.liftctl_alert_cmd_fail));
                        break;
                    case LiftService.OPEN_SUCCESS:
                        YHUtil.Alert(LiftCfgActivity.this, getResources().getString(R.string.liftctl_alert_cmd_success));
                        break;
                    case LiftService.OPEN_FAIL:
                        YHUtil.Alert(LiftCfgActivity.this, getResources().getString(R.string.liftctl_alert_cmd_fail));
                        break;
                    case LiftService.CLOSE_SUCCESS:
                        YHUtil.Alert(LiftCfgActivity.this, getResources().getString(R.string.liftctl_alert_cmd_success));
                        break;
                    case LiftService.CLOSE_FAIL:
                        YHUtil.Alert(LiftCfgActivity.this, getResources().getString(R.string.liftctl_alert_cmd_fail));
                        break;
                    case LiftService.TOFLOOR_SUCCESS:
                        YHUtil.Alert(LiftCfgActivity.this, getResources().getString(R.string.liftctl_alert_cmd_success));
                        break;
                    case LiftService.TOFLOOR_FAIL:
                        YHUtil.Alert(LiftCfgActivity.this, getResources().getString(R.string.liftctl_alert_cmd_fail));
                        break;
                    //上次单用功能密码检查是否成功时间
                    case LiftService.CHECK_SINGLE_PWD_FAIL:
                        YHUtil.Alert(LiftCfgActivity.this, "验证码输入错误！");
                        // Resetting to 0 makes the next gated action prompt again, since the
                        // current time minus 0 exceeds 120000 ms.
                        lastCheckSingleFunTime = 0;
                        break;
                    case LiftService.CHECK_SINGLE_PWD_SUCCESS:
                        YHUtil.Alert(LiftCfgActivity.this, "验证码输入正确，您已可以使用电梯了！");
                        // Starts the 120000 ms window, so gated actions within two minutes of this
                        // moment skip the prompt. The action that raised the prompt is not resent,
                        // so the user has to tap again.
                        lastCheckSingleFunTime = System.currentTimeMillis();
                        break;
                }
            }
        };
    }

    /**
     * A value of 0 means there is no valid password check. Every gated click compares this with
     * System.currentTimeMillis.
     */
    private long lastCheckSingleFunTime  = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.lift_ctrl);
        super.setActionBar(getResources().getString(R.string.liftctl_title));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        // The user comes from the application object, and the service posts every reply to
        // mHandler.
        user = ((MyApplication) this.getApplication()).getUser_2();
        service = new LiftService(user,mHandler);
        // Asks for the lift list, which the QUERY_SUCCESS reply puts into the spinner. No per-lift
        // poll is sent until then, because showLift is still null.
        service.query();
        this.bundleEvent();
        // Screens 1280 px wide or narrower get the smaller child font on the labels and on the
        // use-mode checkbox.
        if(screenWidth<=1280) {
            setTextViewSise(R.id.liftctl_name_txt, R.dimen.global_font_size_item_child_child);
            setTextViewSise(R.id.liftctl_door_txt, R.dimen.global_font_size_item_child_child);
            setTextViewSise(R.id.door_status, R.dimen.global_font_size_item_child_child);
            setTextViewSise(R.id.liftctl_obtain_name_txt, R.dimen.global_font_size_item_child_child);
            setTextViewSise(R.id.obtain_name, R.dimen.global_font_size_item_child_child);
            setTextViewSise(R.id.liftctl_obtain_time_txt, R.dimen.global_font_size_item_child_child);
            setTextViewSise(R.id.obtain_time, R.dimen.global_font_size_item_child_child);
            CheckBox cb = (CheckBox) findViewById(R.id.use_model);
            cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.global_font_size_item_child_child));
        }

    }

    /**
     * Applies the dimension resource as a raw pixel size, so its value is used as already scaled
     * for density.
     */
    private void setTextViewSise(int rid, int size_rid) {
        TextView tv = (TextView) findViewById(rid);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(size_rid));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A thread that exists and was not stopped is resumed by clearing pause. On the first
        // resume, or after stop was set, a fresh thread is started. onCreate runs before onResume,
        // so service is set by the time the thread first polls.
        if(synThread!= null && !synThread.stop) {
            synThread.pause = false;
        }else {
            synThread = new synLiftInfo();
            synThread.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(synThread!= null) {
            // This only pauses polling; the thread keeps waking every second.
            synThread.pause = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(synThread!= null) {
            // The loop sees stop only after its current sleep, so one more query can be sent in
            // roughly the second after destroy.
            synThread.stop = true;
        }
    }

    private synLiftInfo synThread;
    /**
     * Polls showLift about once a second, and each reply comes back as QUERYONE_SUCCESS on the
     * handler. Exceptions from sleep or query are swallowed, so an interrupt does not end the
     * loop; only stop does.
     */
    class synLiftInfo extends Thread {

        volatile boolean stop = false;
        volatile boolean pause = false;
        @Override
        public void run() {
            while (!stop) {
                try {
                    Thread.sleep(1000);
                    if(!pause) {
                        if(showLift!=null) {
                            service.query(showLift.getId());
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private void showLiftInfo(final List<Lift> lifts) {
        // A null or empty list returns with no spinner items and showLift unchanged, so the poller
        // stays idle if no lift was ever set.
        if(lifts==null || lifts.isEmpty()) {
            return;
        }
        //显示电梯列表
        String[] items = new String[lifts.size()];
        // Labels come from the lift names in list order, so a spinner position indexes straight
        // back into lifts.
        for(int i=0;i<lifts.size();i++) {
            items[i] = lifts.get(i).getName();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, R.layout.spinner_text, items);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        Spinner liftSpinner = (Spinner) findViewById(R.id.lift_name);
        liftSpinner.setAdapter(adapter);
        // The first lift is drawn directly here; the listener attached below handles later
        // selections.
        showLift = lifts.get(0);
        liftSpinner.setSelection(0, true);
        showCurrLiftInfo();
        liftSpinner
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // The newly selected lift shows its cached state at once, and the poller
                        // uses its id on the next pass.
                        showLift = lifts.get(position);
                        showCurrLiftInfo();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    /**
     * Callers set showLift before calling this. It redraws the whole panel, and the obtain-time
     * row is shown only for an obtained lift. The floor row is emptied and rebuilt on every call,
     * which happens once per poll reply, so the floor views and their click listeners are
     * recreated about every second.
     */
    private void showCurrLiftInfo() {
        if(showLift.isObtained()) {
            ((TextView)findViewById(R.id.obtain_name)).setText(showLift.getObtainName());
            ((TextView)findViewById(R.id.obtain_time)).setText(showLift.getObtainTime());
            findViewById(R.id.obtain_time_line).setVisibility(View.VISIBLE);
            if(user.getLoginName().equalsIgnoreCase(showLift.getObtainName())) {
            }
        }else {
            ((TextView)findViewById(R.id.obtain_name)).setText(getResources().getString(R.string.liftctl_obtain_no));
            findViewById(R.id.obtain_time_line).setVisibility(View.GONE);
        }
        if(showLift.isDoorOpen()) {
            ((TextView)findViewById(R.id.door_status)).setText(getResources().getString(R.string.liftctl_door_open));
        }else {
            ((TextView)findViewById(R.id.door_status)).setText(getResources().getString(R.string.liftctl_door_closed));
        }

        LinearLayout line = (LinearLayout)this.findViewById(R.id.lift_floor_lines);
        line.removeAllViews();
        for (int i = 0; i < showLift.getFloors().size(); i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every floor after the first gets a 50 px left gap, and the first sits flush.
            if (i != 0) {
                lp.setMargins(50, 0, 0, 0);
            }
            Log.i("LOGIN", "显示楼层："+showLift.getFloors().get(i).getShowFloor());
            line.addView(createFloorView(showLift.getFloors().get(i)),lp);
        }
    }

    /**
     * The background is set in the order default, target, current, so the last match wins: with
     * both the current and the target floor equal to this floor's id, the tile is green. Only the
     * show-floor labels 1, 1.5, 2, 3 and 4 get a number image; any other label leaves the tile
     * with a background only.
     */
    private View createFloorView(final LiftFloor floor) {
        ImageView floorView = new ImageView(this);
        floorView.setBackground(getResources().getDrawable(R.drawable.lift_floor));
        if(showLift.getTargetFloorId() == floor.getId()) {
            floorView.setBackground(getResources().getDrawable(R.drawable.lift_floor_red));
        }
        if(showLift.getNowFloorId() == floor.getId()) {
            floorView.setBackground(getResources().getDrawable(R.drawable.lift_floor_green));
        }
        if(floor.getShowFloor().equalsIgnoreCase("1")) {
            floorView.setImageResource(R.drawable.floor1);
        }else if(floor.getShowFloor().equalsIgnoreCase("1.5")) {
            floorView.setImageResource(R.drawable.floor15);
        }else if(floor.getShowFloor().equalsIgnoreCase("2")) {
            floorView.setImageResource(R.drawable.floor2);
        }else if(floor.getShowFloor().equalsIgnoreCase("3")) {
            floorView.setImageResource(R.drawable.floor3);
        }else if(floor.getShowFloor().equalsIgnoreCase("4")) {
            floorView.setImageResource(R.drawable.floor4);
        }
        floorView.setPadding(20, 20, 20, 20);
        floorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The gate runs in this order: the privilege check, then the per-floor permission
                // unless the user has the system role, then the password window. A system-role
                // user skips both user checks and goes straight to toFloor.
                if(!checkCtlPrivilege()) //检查是否有电梯权限
                    return;
                if(!user.isSysRole() && !user.isMyLiftFloor(showLift.getId(), floor.getId())) { //检查是否有改楼层的权限操作权限
                    alert("您的账号没有操作该电梯楼层权限！");
                    return;
                }
                if(!user.isSysRole() && (!user.canOperFun("lift_operation") || user.operFunNeedPwd("lift_operation"))) {//检查是否有门禁单用功能权限和是否需要密码
                    // If more than 120000 ms have passed since the last correct password, a prompt
                    // is shown. The entered value is only checked, and the return below drops the
                    // floor request, so the user taps the floor again after the success alert.
                    if(System.currentTimeMillis() - lastCheckSingleFunTime > 120000) {
                        //若需要密码则提示验证码验证
                        new PublicAlert(LiftCfgActivity.this, "请输入密码", "", "取消", "确定", v,new PublicAlertListener() {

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
                            public void ok(String value) {
                                //调用服务验证密码合法性
                                service.checkSinglePwd("lift_operation", value);
                            }
                        });
                        return;
                    }
                }
                // The use_model checkbox is read at click time and passed as the third argument.
                service.toFloor(showLift.getId(),floor.getId(), ((CheckBox)findViewById(R.id.use_model)).isChecked());
            }
        });
        return floorView;
    }

    /**
     * Text-tile form of createFloorView, with the same colour order. It is labelled with
     * getFloor() in bold black at the largest global font size. Its click gate has no per-floor
     * permission check, so only the privilege check and the password window apply before toFloor.
     */
    private View createFloorView2(final LiftFloor floor) {
        TextView tv = new TextView(this);
        tv.setBackground(getResources().getDrawable(R.drawable.lift_floor));

        if(showLift.getTargetFloorId() == floor.getId()) {
            tv.setBackground(getResources().getDrawable(R.drawable.lift_floor_red));
        }
        if(showLift.getNowFloorId() == floor.getId()) {
            tv.setBackground(getResources().getDrawable(R.drawable.lift_floor_green));
        }
        tv.setText(floor.getFloor());
        tv.setTextColor(Color.rgb(0, 0, 0));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.global_font_size_max));
        tv.getPaint().setFakeBoldText(true);
        tv.setGravity(Gravity.CENTER);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(!checkCtlPrivilege()) //检查是否有电梯权限
                    return;
                if(!user.isSysRole() && (!user.canOperFun("lift_operation") || user.operFunNeedPwd("lift_operation"))) {//检查是否有门禁单用功能权限和是否需要密码
                    if(System.currentTimeMillis() - lastCheckSingleFunTime > 120000) {
                        //若需要密码则提示验证码验证
                        new PublicAlert(LiftCfgActivity.this, "请输入密码", "", "取消", "确定", v,new PublicAlertListener() {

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
                            public void ok(String value) {
                                //调用服务验证密码合法性
                                service.checkSinglePwd("lift_operation", value);
                            }
                        });
                        return;
                    }
                }
                service.toFloor(showLift.getId(),floor.getId(), ((CheckBox)findViewById(R.id.use_model)).isChecked());
            }
        });
        return tv;
    }

    /**
     * Returns true on every call, so the checks that follow it decide access.
     */
    private boolean checkCtlPrivilege() {
        return true;
    }

    /**
     * Wires the close button, which does nothing until the list reply has set showLift. A
     * non-system user must own the whole lift (isMyLift, not the per-floor check) and pass the
     * same password window as the floor tiles.
     */
    private void bundleEvent() {
        findViewById(R.id.lift_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(showLift!=null && checkCtlPrivilege()) {
                    if(!user.isSysRole() && !user.isMyLift(showLift.getId())) {
                        alert("您的账号没有操作该电梯楼层权限！");
                        return;
                    }
                    if(!user.isSysRole() && (!user.canOperFun("lift_operation") || user.operFunNeedPwd("lift_operation"))) {
                        // When the window has expired, the prompt replaces the confirmation and no
                        // close is sent on this press; after a correct password the user presses
                        // close again.
                        if(System.currentTimeMillis() - lastCheckSingleFunTime > 120000) {
                            new PublicAlert(LiftCfgActivity.this, "请输入密码", "", "取消", "确定", v,new PublicAlertListener() {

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
                                public void ok(String value) {
                                    service.checkSinglePwd("lift_operation", value);
                                }
                            });
                        }else {
                            // Within the window the user confirms whether the lift is still
                            // needed. The cancel and ok callbacks differ only in the flag passed
                            // to close: true from cancel, false from ok.
                            new PublicAlert(LiftCfgActivity.this, "请确认是否还需要使用电梯！", "不需要", "还需要", v,new PublicAlertListener() {

                                @Override
                                public void showBefore() {
                                }

                                @Override
                                public void cancel() {
                                    service.close(showLift.getId(),true);
                                }

                                @Override
                                public void ok() {
                                    service.close(showLift.getId(),false);
                                }

                                @Override
                                public void dismiss() {
                                }

                                @Override
                                public void ok(String value) {
                                }
                            });
                        }
                    }else {
                        // Users who need no password get the same confirmation dialog directly:
                        // the system role, or those allowed the function without a password.
                        new PublicAlert(LiftCfgActivity.this, "请确认是否还需要使用电梯！", "不需要", "还需要", v,new PublicAlertListener() {

                            @Override
                            public void showBefore() {
                            }

                            @Override
                            public void cancel() {
                                service.close(showLift.getId(),true);
                            }

                            @Override
                            public void ok() {
                                service.close(showLift.getId(),false);
                            }

                            @Override
                            public void dismiss() {
                            }

                            @Override
                            public void ok(String value) {
                            }
                        });
                    }
                }
            }
        });
    }
}
