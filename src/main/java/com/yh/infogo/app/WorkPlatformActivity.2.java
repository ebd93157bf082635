package com.yh.infogo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.yh.info.app.mainfunbt.FunService;
import com.yh.info.app.mainfunbt.WorkPlatFunCreateMission;
import com.yh.info.app.mainfunbt.WorkPlatFunMissErr;
import com.yh.info.app.mainfunbt.WorkPlatFunMissExecing;
import com.yh.info.app.mainfunbt.WorkPlatFunMissNoDis;
import com.yh.info.app.mainfunbt.WorkPlatFunRobot;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.mes.LinePlatformActivity;
import com.yh.infogo.app.model.RobotRealState;
import com.yh.infogo.app.model.RobotState;
import com.yh.infogo.app.rt.RobotRealTime;
import com.yh.infogo.app.util.BitMapUtil;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;
import com.yh.infogo.app.util.YHUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WorkPlatformActivity extends Activity implements MapOpInterface,MenuClickInterface {

    private User user;
    private MatrixImageView map; //地图
    private FunService robotService; // Rest服务
    private Bitmap agvImg = null; //agv图标
    private String photoLocalPath; //存放图片
    private List<RobotRealState> robotsPos; // 机器人实时位置
    private int currMapId; //当前地图id
    private float AGV_IMG_SCALE; // 机器人图标比例
    private Dialog loading; //启示加载条
    private WorkPlatformService service; // Rest服务
    private RobotRealTime realTime; //机器人当前位置实时刷新
    private long lastCheckSingleFunTime; //用户获取点击单独功能的时间
    private ImageView saveMap; // 保存地图
    private boolean needGetRobotLog; // 获取机器人日志
    private RobotState robot; // 点击机器人时机器人的状态信息

    private boolean isOpenAutoScale; // 自动按比例缩放地图
    private boolean isLockImg; // 锁定地图

    private RelativeLayout saveMapLine; // 保存地图按钮

    private MapSparkle mapSparkle;
    private CustomWin mywin; // 下拉菜单1
    private CustomWin accountMenu; // 下拉菜单2

    private int screenWidth; // 屏幕宽度
    private String[] funs;
    private Spinner funList;

    private boolean isBindFloatService;
    private ServiceConnection conn;
    private Handler mHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before setContentView; requesting a window feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题
        //横竖屏

        if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT ){
            // Forces landscape when started in portrait; the orientation change can make the
            // system recreate the activity, so this method may run again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        MyApplication myApp = (MyApplication) this.getApplication();
        // A missing login name is only logged; startup continues either way.
        if (MyApplication.getInstance().getUser_2().getLoginName() == null) {
            Log.i("LOGIN", "登录名空");
        } else {
            Log.i("LOGIN", "登录名:" + ((MyApplication) this.getApplication()).getUser_2().getLoginName());
        }

        //自动缩放地图
        String isOpenAutoScaleStr = YHUtil.getValue(this, "isOpenAutoScale");
        // A missing key is saved as "false" and the field keeps its default false; any stored text
        // other than "false", in any case, turns auto scaling on.
        if (isOpenAutoScaleStr == null) {
            YHUtil.saveValue(this, "isOpenAutoScale", "false");
        } else {
            if (isOpenAutoScaleStr.equalsIgnoreCase("false")) {
                isOpenAutoScale = false;
            } else {
                isOpenAutoScale = true;
            }
        }

        //锁定地图
        String isLockImgStr = YHUtil.getValue(this, "isLockImg");
        // Same rule as auto scale: only a stored "false" keeps the map unlocked, and a missing key
        // is written as "false".
        if (isLockImgStr == null) {
            YHUtil.saveValue(this, "isLockImg", "false");
        } else {
            if (isLockImgStr.equalsIgnoreCase("false")) {
                isLockImg = false;
            } else {
                isLockImg = true;
            }
        }

        //获取屏幕分辨率
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;

        service = new WorkPlatformService(((MyApplication) this.getApplication()).getUser_2(), mHandler);
        robotService = new FunService(((MyApplication) this.getApplication()).getUser_2(), mHandler);
        Log.i("LOGIN", "onCreate WorkPlatformActivity");

        // Built once and hidden at once so it can be shown later, for example when saving the map.
        if (loading == null) {
            loading = PublicAlert.addDataLoading(this, false);
            loading.dismiss();
        }
        //获取图标比例
        try {
            // A missing or non-numeric value makes parsing throw, and any such failure falls back
            // to 0.5.
            String robot_img_scale = YHUtil.getValue(this, "ROBOT_IMG_SCALE");
            AGV_IMG_SCALE = Float.parseFloat(robot_img_scale);
        } catch (Exception e) {
            AGV_IMG_SCALE = 0.5f;
        }
        // Writes the value back so later reads find a parseable number, including the 0.5
        // fallback.
        YHUtil.saveValue(this, "ROBOT_IMG_SCALE", AGV_IMG_SCALE + "");
        // The map icon is the resource scaled to 0.3; the clicked-robot icon uses 0.2 and is
        // turned 90 degrees.
        this.agvImg = BitMapUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.agv_1), 0.3f);
        robot = new RobotState();
        robot.setAgvImg(BitMapUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.agv_1), 0.2f));
        robot.setAgvImg(BitMapUtil.rotateBitmap(robot.getAgvImg(), 90));
        //获取地图区域
        service.getMapAreas();

        //加载界面
        setContentView(R.layout.work_platform);

        //隐藏状态栏 从顶部拉出隐藏
        View decorView = getWindow().getDecorView();
        // Content is laid out behind the status bar, which is made transparent and then hidden by
        // the fullscreen flag.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);
        getWindow().setStatusBarColor(0);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        funs = null;
        MyApplication myApplication = (MyApplication) this.getApplication();

        user = MyApplication.getInstance().getUser_2();
        ((TextView) findViewById(R.id.login_name)).setText(user.getRealName());
        ((TextView) findViewById(R.id.menu_right_info)).setText(user.getRealName());
        // Must be set before mapFunBundle, which builds the spinner adapter from this array; a
        // null array makes the adapter constructor throw.
        funs = user.getMapOperFuns();

        funList = (Spinner) this.findViewById(R.id.map_edit_funlist);
        map = (MatrixImageView) findViewById(R.id.map_background);
        map.setActivity(this);
        map.setOperation(this);
        photoLocalPath = Environment.getExternalStorageDirectory() + File.separator + "yh";

        //初始化地图
        bundleResetMap(this.findViewById(R.id.map_reset));
        //绑定地图按钮
        bundleSetMapSrc(this.findViewById(R.id.map_setsrc));
        bundleMapAutoScale(this.findViewById(R.id.map_autoscale));

        //启动线程
        mapSparkle = new MapSparkle();
        mapSparkle.start();

        //绑定地图编辑功能
        mapFunBundle();


        //初期化动画并启动动画
        Animation alpha = new AlphaAnimation(1, 1);
        // Animates from alpha 1 to 1 in zero time with fill after, so the menu button stays fully
        // opaque.
        alpha.setDuration(0);

        alpha.setFillAfter(true);
        findViewById(R.id.menu_main_bt).startAnimation(alpha);


        List<String> menuList = MyApplication.getInstance().getUser_2().getMenuFuns();

        mywin = new CustomWin(this, menuList, this);
        List<String> accontMenuList = new ArrayList<>();
        accontMenuList.add("切换账号");
        accontMenuList.add("退出APP");


        accountMenu = new CustomWin(this, accontMenuList, this);
        findViewById(R.id.menu_main_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each drop-down menu opens anchored below the button that was clicked.
                mywin.showAsDropDown(v);
            }
        });

        findViewById(R.id.account_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountMenu.showAsDropDown(v);
            }
        });

        findViewById(R.id.line_platform).setOnClickListener(new View.OnClickListener() {
            // 跳转到生产线管理界面
            @Override
            public void onClick(View v) {
                // 跳转到线上发料
                Intent intent = new Intent(WorkPlatformActivity.this, LinePlatformActivity.class);
                WorkPlatformActivity.this.startActivity(intent);
            }
        });

        findViewById(R.id.worker_platform_bt).setOnClickListener(new View.OnClickListener() {
            // 跳转到生产线管理界面
            @Override
            public void onClick(View v) {
                // 跳转到线上发料
                Intent intent = new Intent(WorkPlatformActivity.this, LinePlatformActivity.class);
                WorkPlatformActivity.this.startActivity(intent);


            }
        });

        resetMap();
        // 初始化机器人实时位置
        JSONObject ipPort = YHUtil.getBundleServIpPort(this);
        // fastjson's getIntValue yields 0 when the key is absent, so a missing port reaches
        // RobotRealTime as 0.
        String ip = ipPort.getString("serv_ip");
        int port = ipPort.getIntValue("serv_port");

        // Position updates come back through mHandler; init must run before start.
        realTime = new RobotRealTime(ip, port, 10000L, mHandler);
        realTime.init();
        realTime.start();

        bundleMainButtonEvent();


        findViewById(R.id.menu_hiden).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏主菜单栏
                findViewById(R.id.main_menu_all).setVisibility(View.GONE);
                findViewById(R.id.main_title).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.menu_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示主菜单栏
                findViewById(R.id.main_menu_all).setVisibility(View.VISIBLE);
                findViewById(R.id.main_title).setVisibility(View.GONE);
            }
        });

        // Screens 1280 px wide or narrower use the smaller text size so the menu labels fit.
        if (screenWidth <= 1280) {
            setTextViewSise(R.id.map_save_txt, R.dimen.manu_main_txt_size_min);
            setTextViewSise(R.id.work_platform_txt, R.dimen.manu_main_txt_size_min);
            setTextViewSise(R.id.noissue_txt, R.dimen.manu_main_txt_size_min);
            setTextViewSise(R.id.mission_noissue_num, R.dimen.manu_main_txt_size_min);
            setTextViewSise(R.id.execting_txt, R.dimen.manu_main_txt_size_min);
            setTextViewSise(R.id.mission_execting_num, R.dimen.manu_main_txt_size_min);
            setTextViewSise(R.id.err_txt, R.dimen.manu_main_txt_size_min);
            setTextViewSise(R.id.mission_err_num, R.dimen.manu_main_txt_size_min);
            setTextViewSise(R.id.create_txt, R.dimen.manu_main_txt_size_min);
            setTextViewSise(R.id.operation_txt, R.dimen.manu_main_txt_size_min);
        }

        //请求机器人图标
        for (int i = 1; i <= 8; i++) {

            //请求机器人图片
            service.getAgvImg(i);
        }
    }

    /**
     * getDimensionPixelSize already returns pixels, so the size is applied as raw px; a unit like
     * sp here would scale it a second time.
     */
    private void setTextViewSise(int rid, int fontSizeId) {
        TextView textView = (TextView) findViewById(rid);
        textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(fontSizeId));
    }

    private void bindservice() {
        Intent intent = new Intent(WorkPlatformActivity.this, FloatService.class);
        intent.putExtra("from", "ActivityA");
        Log.i("Finn", "ActivityA 执行 bindServiceA");
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(intent, conn, BIND_AUTO_CREATE);
    }

    /**
     * Unbinding a connection that is not bound throws, so the flag guards the call and is cleared
     * so repeat calls do nothing.
     */
    private void unbindservice() {
        if (isBindFloatService) {
            Log.i("Finn", "ActivityA 执行 unbindService");
            unbindService(conn);
            isBindFloatService = false;
        } else {
            Log.i("Finn", "ActivityA 未执行 unbindService");
        }
    }

    /**
     * Relies on user, set earlier in onCreate. A button is hidden when the user lacks its
     * function, and each click handler checks its own preconditions.
     */
    private void bundleMainButtonEvent() {

        // 1.绑定机器人操作
        if (!user.isHaveFun("FUN_ROBOT_OPER")) {
            findViewById(R.id.robot_operation_bt).setVisibility(View.GONE);
        }
        user.setViewFunVisiable("FUN_ROBOT_OPER", findViewById(R.id.robot_operation_bt));

        findViewById(R.id.robot_operation_bt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty or null list and a list whose robots are all deleted give the same
                // alert.
                if (robotsPos == null || robotsPos.isEmpty()) {
                    YHUtil.Alert(WorkPlatformActivity.this, "没有机器人");
                } else {
                    // 是否有机器人未被删除
                    boolean have = false;
                    for (RobotRealState row : robotsPos) {
                        if (!row.isDel()) {
                            have = true;
                            break;
                        }
                    }
                    if (have) {
                        // This is the same list object as robotsPos, deleted entries included.
                        List<RobotRealState> robots = robotsPos;
                        new WorkPlatFunRobot(user, WorkPlatformActivity.this, robots, null, v, null);
                    } else {
                        YHUtil.Alert(WorkPlatformActivity.this, "没有机器人");
                    }
                }
            }
        });

        // 2.绑定 工单创建
        if (!user.isHaveFun("FUN_MISS_CREATE")) {
            findViewById(R.id.mission_create_bt).setVisibility(View.GONE);
        }
        user.setViewFunVisiable("FUN_MISS_CREATE", findViewById(R.id.mission_create_bt));

        findViewById(R.id.mission_create_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs at least one entry; unlike robot operation, deleted entries are not
                // checked here.
                if (robotsPos == null || robotsPos.isEmpty()) {
                    YHUtil.Alert(WorkPlatformActivity.this, "没有机器人");
                } else {
                    new WorkPlatFunCreateMission(currMapId, MyApplication.getInstance().getUser_2(), WorkPlatformActivity.this, robotsPos, v, null);
                }


            }
        });

        // 3.绑定 执行中工单
        user.setViewFunVisiable("FUN_MISS_EXECTING", findViewById(R.id.mission_execting_bt));
        findViewById(R.id.mission_execting_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role id 4 gets an alert instead of the dialog; the same check guards the error
                // and not-issued mission buttons.
                if (user.getRoleId() == 4) {
                    YHUtil.Alert(WorkPlatformActivity.this, "您没有操作权限！");
                } else {
                    new WorkPlatFunMissExecing(MyApplication.getInstance().getUser_2(), WorkPlatformActivity.this, v, currMapId, null);

                }
            }
        });

        // 4.绑定 异常工单
        user.setViewFunVisiable("FUN_MISS_ERR", findViewById(R.id.mission_err_bt));
        findViewById(R.id.mission_err_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.getRoleId() == 4) {
                    YHUtil.Alert(WorkPlatformActivity.this, "您没有操作权限！");
                } else {
                    new WorkPlatFunMissErr(MyApplication.getInstance().getUser_2(), WorkPlatformActivity.this, v, currMapId, null);
                }

            }
        });

        // 5.绑定 未下发的工单
        user.setViewFunVisiable("FUN_MISS_NOISSUE", findViewById(R.id.mission_noissue_bt));
        findViewById(R.id.mission_noissue_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.getRoleId() == 4) {
                    YHUtil.Alert(WorkPlatformActivity.this, "您没有操作权限！");
                } else {
                    new WorkPlatFunMissNoDis(MyApplication.getInstance().getUser_2(), WorkPlatformActivity.this, v, currMapId, null);

                }
            }
        });


    }

    /**
     * Fills the function spinner from funs, selects the first entry, and wires the save and close
     * controls of the edit area.
     */
    private void mapFunBundle() {
        ArrayAdapter<String> adap = new ArrayAdapter<String>(this,
                R.layout.spinner_text, this.funs);
        adap.setDropDownViewResource(R.layout.spinner_item);
        saveMapLine = (RelativeLayout) findViewById(R.id.map_save_line);
        funList.setAdapter(adap);
        funList.setOnItemSelectedListener(new funSelectedListener());
        funList.setVisibility(View.VISIBLE);
        funList.setSelection(0, true);
        // Only the first child of the function content area gets the map show event.
        bundleMapShowEvent(((LinearLayout) findViewById(R.id.funop_content)).getChildAt(0));
        saveMap = (ImageView) findViewById(R.id.map_save_img);

        findViewById(R.id.map_save_line).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new PublicAlert(WorkPlatformActivity.this, "确认保存地图信息？", "取消",
                        "确定", v, new PublicAlertListener() {

                    @Override
                    public void showBefore() {
                    }

                    @Override
                    public void ok(String input) {
                    }

                    @Override
                    public void ok() {
                        // The loading dialog is shown before the save request so the user sees
                        // progress while it runs.
                        loading.show();
                        service.saveMap();

                    }

                    @Override
                    public void dismiss() {

                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        });

        // 关闭功能区域(小三角)
        findViewById(R.id.funop_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the edit area also resets the last single-function click time to 0 and
                // stops robot log requests.
                findViewById(R.id.right_fun).setVisibility(android.view.View.GONE);
                findViewById(R.id.map_save_line).setVisibility(View.GONE);
                lastCheckSingleFunTime = 0;
                Log.i("LOGIN", "隐藏编辑区");
                needGetRobotLog = false;
            }
        });
    }

    /**
     * Acts only when the panel is hidden, so repeated calls while it is visible change nothing;
     * the save row appears only for users with a map edit function.
     */
    private void showMapEditArea() {
        LinearLayout right_fun = (LinearLayout) findViewById(R.id.right_fun);
        if (right_fun.getVisibility() == android.view.View.GONE) {
            right_fun.setVisibility(android.view.View.VISIBLE);
            if (user.haveMapEditFun()) {
                findViewById(R.id.map_save_line).setVisibility(View.VISIBLE);
                Log.i("LOGIN", "显示编辑区");
            }
        }
    }
}
