package com.yh.infogo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caverock.androidsvg.SVG;
import com.yh.info.app.mainfunbt.FunService;
import com.yh.info.app.mainfunbt.ROBOT_APP_CTL;
import com.yh.info.app.mainfunbt.WorkPlatFunCreateMission;
import com.yh.info.app.mainfunbt.WorkPlatFunMissErr;
import com.yh.info.app.mainfunbt.WorkPlatFunMissExecing;
import com.yh.info.app.mainfunbt.WorkPlatFunMissNoDis;
import com.yh.info.app.mainfunbt.WorkPlatFunRobot;
import com.yh.infogo.app.cm.CfgBussPointActivity;
import com.yh.infogo.app.cm.CfgMissionActivity;
import com.yh.infogo.app.cr.CfgRobotActivity;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.lift.LiftCfgActivity;
import com.yh.infogo.app.mes.DictActivity;
import com.yh.infogo.app.mes.LineCfgMissActivity;
import com.yh.infogo.app.mes.LineFromActivity;
import com.yh.infogo.app.mes.LineMaterialActivity;
import com.yh.infogo.app.mes.LinePlatformActivity;
import com.yh.infogo.app.mes.LineSettingActivity;
import com.yh.infogo.app.mes.LineToActivity;
import com.yh.infogo.app.mes.MaterialActivity;
import com.yh.infogo.app.mes.MesMissRecordActivity;
import com.yh.infogo.app.mes.ProLineRobotActivity;
import com.yh.infogo.app.model.BussPoint;
import com.yh.infogo.app.model.MissionStatics;
import com.yh.infogo.app.model.NAVIGATION_MODEL;
import com.yh.infogo.app.model.ROBOT_STATUS_COLOR;
import com.yh.infogo.app.model.RobotRealState;
import com.yh.infogo.app.model.RobotRealTimeInfo;
import com.yh.infogo.app.model.RobotStateStatic;
import com.yh.infogo.app.model.SimuRobot;
import com.yh.infogo.app.model.TraffLightRedToGreen;
import com.yh.infogo.app.model.TraffRuleIn;
import com.yh.infogo.app.model.TraffRuleLightPole;
import com.yh.infogo.app.model.TraffRuleLightRed;
import com.yh.infogo.app.mq.MissionQueryActivity;
import com.yh.infogo.app.rt.RobotRealTime;
import com.yh.infogo.app.util.BitMapUtil;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;
import com.yh.infogo.app.util.YHUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Work platform screen. Menu picks from the account window arrive through clickMenuItem, and the
 * map, simulated robot and robot control panels are wired up by the bundle helpers below.
 *
 * Work screen that hosts the map view. Its options panel toggles map display flags and edits the
 * robot image scale.
 *
 * Hosts the map editor. MatrixImageView reports taps, pans and zooms through MapOpInterface, and
 * draw() paints lines, lights, points and robots from the MapInfo singleton.
 *
 * Map editing screen. It creates and deletes points and lines, nudges them by a typed unit, and
 * keeps a control row for each item in funop_content. Every edit redraws the map and sets the save
 * button to map_save_v.
 */
public class WorkPlatformActivity extends Activity implements MapOpInterface,MenuClickInterface {
	private static final int LOCAL_PHOTO = 1001;
	private static final String MAP_PHOTO_NAME = "map_yh.png";
	private static final int SET_SVG_BK = 23000;

	/**
	 * Connects to the server ip and port read from YHUtil.getBundleServIpPort. onCreate builds it
	 * with 10000L and mHandler, then calls init() and start() in that order.
	 */
	private RobotRealTime realTime;
	private MatrixImageView map;
	/**
	 * Same value as the literal 800 ms sleep between MapSparkle cycles.
	 */
	private final int GET_RTSTATE_PERIOD = 800;
	/**
	 * Read in onCreate from the isOpenAutoScale preference, where any stored text other than
	 * "false" (in any case) counts as true. When this is true, the TRAFF_RULE_GET_SUCCESS reply
	 * calls setAutoScale, provided resetMap produced an autoBitmap.
	 */
	private boolean isOpenAutoScale = true;
	/**
	 * The PNG background scaled to fit the screen, built in resetMap. It is set to null for an SVG
	 * background, so the auto-scale step in mHandler is skipped for SVG maps.
	 */
	private Bitmap autoBitmap;	
	/**
	 * Holds the uniform fit scale that resetMap uses to create autoBitmap.
	 */
	private Matrix autoMatrix;
	private PointF autoPointF;//仅用于测量提供放缩
	/**
	 * autoScale, autoXoff and autoYoff are written together with autoPointF in resetMap and
	 * replayed by setAutoScale: the map is first panned by the offsets, then zoomed by autoScale
	 * around autoPointF.
	 */
	private float autoScale;
	private float autoXoff;
	private float autoYoff; 

	private TextView currMapOpTv;//当前地图操作按钮
	/**
	 * Its adapter is built from funs in mapFunBundle. funSelectedListener maps the chosen item's
	 * text, not its position, to a MAPFUN_CODE.
	 */
	private Spinner funList;//地图操作
	private String[] funs;//地图操作选项
	
	/**
	 * Display width in pixels, read in onCreate. A width of 1280 or less selects smaller menu text
	 * in onCreate and smaller robot labels and circles in drawRobotState.
	 */
	private int screenWidth;
	/**
	 * The logged-in user. It decides which buttons show, which robots count as the user's own, and
	 * whether a light change needs a password.
	 */
	private User user;
	/**
	 * Progress dialog built hidden in onCreate. It is shown before map loads, map saves and
	 * traffic-rule saves or deletes, and the matching mHandler replies dismiss or hide it.
	 */
	private Dialog loading;
	
	private MapSparkle mapSparkle;//地图刷新线程
	private final static int MAP_SPARKLE = 30000;//地图刷新消息id
	private int currMapId = 0;//当前打开的地图ID
	/**
	 * Main-menu popup listing user.getMenuFuns(). It and accountMenu report picks to
	 * clickMenuItem, which dismisses both popups first.
	 */
	private CustomWin mywin;
	private CustomWin accountMenu;
	/**
	 * Sends map, rule, robot and simulation requests. It is built in onCreate with the user and
	 * mHandler, so each result arrives as a Message handled on the UI thread.
	 */
	private WorkPlatformService service;
	/**
	 * Sends robot STOP and RUN commands. Its CTL_* results also go to mHandler.
	 */
	private FunService robotService;

	/**
	 * Built in onCreate with the agv_1 image scaled to 0.2 and turned 90 degrees.
	 */
	private RobotRealState robot;
	/**
	 * Gate for robot-position polling. MapSparkle writes it from its own thread and the UI thread
	 * writes it too, hence volatile. MapSparkle clears it before calling getRobotRealTimeInfo, and
	 * mHandler sets it again on MSG_GET_RBRT_SUCCESS or MSG_GET_RBRT_FAIL, so a new request goes
	 * out only after the previous one has answered. It starts false and only
	 * MSG_GETMAPINFO_SUCCESS first sets it, so no polling happens before a map is loaded.
	 */
	private volatile boolean canGetRobotRealInfo = false;

	/**
	 * Map areas from MSG_GETMAPAREAS_SUCCESS. A list position matches the same position in the
	 * map_area_option spinner.
	 */
	private List<MapInfo> mapAreas;
	/**
	 * Robots seen so far, kept across updates. showRobotRealTimePos updates known ids in place,
	 * appends new ones, and flags robots missing from the latest reply as deleted instead of
	 * removing them. The pan and zoom callbacks move every entry.
	 */
	private List<RobotRealState> robotsPos;
	/**
	 * Line uuids from GET_XLINES_SUCCESS. drawLine hides the stroke and direction marks of a
	 * directed line whose uuid is a key, unless isShowXLine is on.
	 */
	private JSONObject xlines;
	private SVG svg;
	/**
	 * External storage folder "yh". It holds the map background files named by
	 * MapInfo.getImgName() and the robot icons agv_d1.png to agv_d8.png that drawRobotState looks
	 * for.
	 */
	private String photoLocalPath;

	/**
	 * Panel for the line being connected in L_CREATE mode. lineCreate inflates it on the first
	 * endpoint and fills it on later taps, and funSelectedListener sets it back to null when the
	 * operation changes.
	 */
	private View createLineView;
	/**
	 * The red-light row that is currently choosing lines that turn its light green. While this is
	 * non-null, a tap in T_RULE mode adds the tapped line as a green line for that row instead of
	 * choosing a rule point. funSelectedListener clears it.
	 */
	private View curr_traff_set_light_red;
	/**
	 * Save icon: every map edit sets map_save_v, and MSG_SAVEMAP_SUCCESS sets map_save_g.
	 */
	private ImageView saveMap;
	private RelativeLayout saveMapLine;

	//图层设置
	private boolean isLockImg = false;
	/**
	 * Layer switches read by draw() and its helpers and flipped by the rows in bundleMapShowEvent.
	 * Only isOpenAutoScale and isLockImg are saved to preferences; these flags return to the
	 * values below on each launch.
	 */
	private boolean isShowLine = false;
	private boolean isShowXLine = false;
	private boolean isShowLineDir = false;
	private boolean isShowPoint = false;
	private boolean isShowPointRun = false;
	private boolean isShowLight = false;
	/**
	 * Read by resetMap: when false, a PNG background is not decoded and the image is cleared,
	 * while an SVG background is loaded either way.
	 */
	private boolean isShowBk = true;
	private boolean isShowRobot = true;
	/**
	 * True draws each robot as its icon plus a small labelled circle; false draws a larger
	 * coloured dot with the name.
	 */
	private boolean isShowRobotImg = true;
	/**
	 * Changes how non-laser robots near a point are placed. True steps the drawn position along
	 * the line in half-line moves; false pins it to the near end and draws progress arrows.
	 */
	private boolean isShowAgvPosP = false;
	/**
	 * Shows a text mark at the middle of straight lines that have auto block on and block closed.
	 */
	private boolean isShowLineBiZhang = false;
	/**
	 * Filter for showTraffCtlInfo: true lists only obtained traffic-control areas, false lists
	 * only released ones.
	 */
	private boolean isShowTraffCtlObtained = true;
	
	/**
	 * Set once a map image has been downloaded or found cached. From then on, draw() paints the
	 * color_type legend bitmap at the top-left corner.
	 */
	private boolean getMapImgOk = false;
	private int currMapOperationMethod = MAPFUN_CODE.VIEW.getIndex();//进入界面时的地图操作方式	
	/**
	 * While true, every MapSparkle cycle calls getRobotCurrInfo for getRobotLogRid, with no gate.
	 * It is set when the robot panel opens or its spinner picks a robot, and cleared by
	 * funSelectedListener and by closing the panel.
	 */
	private volatile boolean needGetRobotLog = false;
	/**
	 * 0 until the robot spinner picks a robot. The resume, stop and run buttons all send this id.
	 */
	private volatile int getRobotLogRid = 0;				//发送指令获取Robot当前PDU信息
	public static final int QUIT_APP = 30001;
	/**
	 * Time in milliseconds of the last successful password check. For 120000 ms after it, the
	 * light buttons change lights without asking again. It is reset to 0 on a failed check, on a
	 * function change and when the panel is closed.
	 */
	private long lastCheckSingleFunTime = 0;

  	//用于记录需要选中的机器人Point
  	private String selectRobotPointInput = null; 

	/**
	 * Current robot icon. drawRobotState overwrites it for each robot it draws, and
	 * showRobotRealTimePos gives its current value to newly seen robots.
	 */
	private Bitmap agvImg;
	/**
	 * Comes from the ROBOT_IMG_SCALE preference and is 0.5 when that is missing or not a number.
	 * The scale row in the view panel changes it, and the next draw uses the new value.
	 */
	private float AGV_IMG_SCALE;//控制小车图片大小

	/**
	 * Bound through conn; bindservice starts the binding and unbindservice ends it.
	 */
	private FloatService floatService = null;
	/**
	 * Set by the conn callbacks and cleared by unbindservice, so unbindService runs only while a
	 * binding is recorded.
	 */
	private boolean isBindFloatService = false;

	// 悬浮窗服务的绑定回调
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			isBindFloatService = true;
			// The cast holds when FloatService returns its MyBinder from onBind in the same
			// process.
			FloatService.MyBinder myBinder = (FloatService.MyBinder) binder;
			floatService = myBinder.getService();
			Log.i("Orla", "ActivityA - onServiceConnected");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Android calls this when the service's connection is lost, not on a normal unbind.
			// The flag is cleared so that unbindservice skips unbindService.
			isBindFloatService = false;
			Log.i("Orla", "ActivityA - onServiceDisconnected");
		}
	};

	/**
	 * Created with no Looper argument while the activity is built on the UI thread, so it runs on
	 * the main looper and each case below may touch views. The services, RobotRealTime and
	 * MapSparkle are all given this handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each case is one request outcome. Many only call YHUtil.Alert and leave state alone;
			// the map-loading and polling cases move the loading chain forward.
			switch (msg.what) {
			// Posted by MapSparkle while MapInfo needs sparkle; the only action is a redraw.
			case MAP_SPARKLE:
				Log.i("LOGIN", "MAIN MSG MAP_SPARKLE");
				if ( map != null ) {
					map.invalidate();
				}
				
				break;
			
			case WorkPlatformService.MSG_ERROR:
			
				Log.i("LOGIN", "MAIN MSG MSG_ERROR");
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_geterr));
		
				break;

			case WorkPlatformService.MSG_GETMAPAREAS_SUCCESS:
				Log.i("LOGIN", "MAIN MSG MSG_GETMAPAREAS_SUCCESS");
				// Unchecked cast of the area list the service puts in msg.obj. A null or empty
				// list falls through to the alert after the if block.
				mapAreas = (List<MapInfo>) msg.obj;
				if ( mapAreas != null && !mapAreas.isEmpty() ) {
					Log.i("LOGIN", "地图个数：" + mapAreas.size() + "  " + mapAreas.get(0).getName());
					// The break inside the block skips the alert below.
					showMapAreaOpton();
					break;
				}
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_geterr));
				break;

			case WorkPlatformService.MSG_GETMAPIMG_SUCCESS: {
				Log.i("LOGIN", "MAIN MSG MSG_GETMAPIMG_SUCCESS");
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_getbgok));
				MapInfo m = (MapInfo) msg.obj;
				// The view is reset first: the map info reply replaces MapInfo's points and lines
				// on the socket thread, which must not meet reset() going through them.
				resetMap();
				// initMapInfo and getXLines answer later with MSG_GETMAPINFO_* and
				// GET_XLINES_SUCCESS, and loading stays shown until the map info reply.
				// saveMapInfo records the name, version and image name, so isSavedMapInfoVary can
				// skip this download next time.
				service.initMapInfo(m.getDbId());
				service.getXLines(m.getDbId());
				saveMapInfo(m);
				// Turns on the legend drawing in draw().
				getMapImgOk = true;
				break;
			}

			case WorkPlatformService.MSG_GETMAPIMG_FAIL:
				Log.i("LOGIN", "MAIN MSG MSG_GETMAPIMG_FAIL");
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_getbgerr));
				// Resumes the map thread that a map switch paused before downloading.
				mapSparkle.pause = false;
				loading.dismiss();
				break;

			case WorkPlatformService.MSG_SAVEMAP_SUCCESS:
				Log.i("LOGIN", "MAIN MSG MSG_SAVEMAP_SUCCESS");
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_saveok));
				// Back to the unchanged icon until the next edit.
				saveMap.setImageResource(R.drawable.map_save_g);
				loading.dismiss();
				break;

			case WorkPlatformService.MSG_SAVEMAP_FAIL:
				Log.i("LOGIN", "MAIN MSG MSG_SAVEMAP_FAIL");
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_saveerr));
				loading.dismiss();
				break;

			case WorkPlatformService.MSG_GETMAPINFO_FAIL:
				Log.i("LOGIN", "MAIN MSG MSG_GETMAPINFO_FAIL");
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_initerr));
				loading.dismiss();
				// Also resumes MapSparkle, but robot polling stays off because canGetRobotRealInfo
				// is not set here.
				mapSparkle.pause = false;
				break;

			case WorkPlatformService.MSG_GETMAPINFO_SUCCESS:
				Log.i("LOGIN", "MAIN MSG MSG_GETMAPINFO_SUCCESS");
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_initok));
				loading.dismiss();
				// Robots are moved back to their initial coordinates and re-offset for the new map
				// before the view is rebuilt.
				changeMapVareRobotRealTimePos();
				mapSparkle.pause = false;
				// Selecting item 0 goes through funSelectedListener when the selection changes,
				// which may rebuild the function panel.
				funList.setSelection(0, true);
				resetMap();
				// resetMap created a new MatrixImageView, so the lock setting is applied to it
				// again.
				map.setLockImg(isLockImg);
				map.invalidate();
				// Robot polling starts on the next MapSparkle cycle.
				canGetRobotRealInfo = true;
				// The TRAFF_RULE_GET_SUCCESS reply to this request is where auto-scale is applied,
				// so the fit happens after the rules arrive.
				service.getTraffRuleIn(MapInfo.getInstance().getDbId());
				break;

			case WorkPlatformService.MSG_GET_RBRT_FAIL:
				// Re-opens the gate so the next cycle retries. The red account_menu background
				// marks the failed poll until a later success restores buss_point_bk.
				canGetRobotRealInfo = true;
				findViewById(R.id.account_menu).setBackgroundResource(R.color.red);
				break;

			case WorkPlatformService.MSG_GET_RBRT_SUCCESS: {
				RobotRealTimeInfo info = (RobotRealTimeInfo) msg.obj;
				// Fills the robot counts, positions and mission totals from one reply, redraws,
				// then re-opens the polling gate.
				showRobotNumInfo(info.getStateStatic());
				showRobotRealTimePos(info.getRobotStates());
				showMissionStatics(info.getMissionStatics());
				map.invalidate();
				canGetRobotRealInfo = true;
				findViewById(R.id.account_menu).setBackgroundResource(R.drawable.buss_point_bk);
				break;
			}

			// Rule save and delete replies hide loading; rule fetch replies leave it alone.
			case WorkPlatformService.TRAFF_RULE_SAVE_FAIL:
				loading.hide();
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_rulesaveerr));
				Log.i("LOGIN", "交规保存失败");
				break;

			case WorkPlatformService.TRAFF_RULE_SAVE_SUCCESS:
				loading.hide();
				Log.i("LOGIN", "交规保存成功");
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_rulesaveok));
				break;

			case WorkPlatformService.TRAFF_RULE_GET_FAIL:
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_rulegeterr));
				Log.i("LOGIN", getResources().getString(R.string.workplat_ui_alert_map_rulegeterr));
				break;

			case WorkPlatformService.TRAFF_RULE_GET_SUCCESS:
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_rulegetok));
				Log.i("LOGIN", getResources().getString(R.string.workplat_ui_alert_map_rulegetok));
				// Skipped for SVG backgrounds, where resetMap leaves autoBitmap null, and when
				// auto-scale is switched off.
				if ( autoBitmap != null && isOpenAutoScale ) {
					setAutoScale();
				}
				break;

			case WorkPlatformService.TRAFF_RULE_DEL_FAIL:
				loading.hide();
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_ruledelerr));
				break;

			case WorkPlatformService.TRAFF_RULE_DEL_SUCCESS:
				loading.hide();
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_ruledelok));
				// 重新加载当前打开的地图
				for (MapInfo mp : mapAreas) {
					if ( mp.getDbId() == currMapId ) {
						service.initMapInfo(mp.getDbId());
						break;
					}
				}
				break;

			// Traffic-control area replies answer getTraffCtlInfo and releaseTraffCtl.
			case WorkPlatformService.TRAFF_CTL_GET_FAIL:
				YHUtil.Alert(WorkPlatformActivity.this, "获取交管区信息失败");
				break;

			case WorkPlatformService.TRAFF_CTL_GET_SUCCESS:
				// showTraffCtlInfo filters the list by isShowTraffCtlObtained.
				showTraffCtlInfo((JSONArray) msg.obj);
				break;

			case WorkPlatformService.TRAFF_CTL_RELEASE_FAIL:
				YHUtil.Alert(WorkPlatformActivity.this, "释放交管区失败");
				break;

			case WorkPlatformService.TRAFF_CTL_RELEASE_SUCCESS:
				YHUtil.Alert(WorkPlatformActivity.this, "释放交管区成功");
				// Refreshes the list after a release.
				service.getTraffCtlInfo(currMapId);
				break;

			case WorkPlatformService.ROBOT_CURRINFO_SUCCESS: {
				// The log view exists only while the robot panel is in funop_content, so
				// findViewById may return null. The reply is shown only when AGV_INFO holds
				// PDU_INFO, as UPDATE_TIME followed by the PDU_INFO JSON text.
				TextView robotLog = (TextView) findViewById(R.id.mapop_robot_logo);
				JSONObject logInfo = (JSONObject) msg.obj;
				if ( robotLog != null && logInfo != null && logInfo.containsKey("AGV_INFO")
						&& logInfo.getJSONObject("AGV_INFO").containsKey("PDU_INFO") ) {
					String showMsg = logInfo.getJSONObject("AGV_INFO").getString("UPDATE_TIME");
					showMsg = showMsg + "  " + logInfo.getJSONObject("AGV_INFO").getJSONObject("PDU_INFO").toJSONString();
					robotLog.setText(showMsg);
				}
				break;
			}

			case WorkPlatformService.ROBOT_MOVE_FAIL:
				YHUtil.Alert(WorkPlatformActivity.this, "移动失败");
				break;

			case WorkPlatformService.ROBOT_RESUMEMISS_FAIL:
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_miss_resumeerr));
				break;

			case WorkPlatformService.ROBOT_RESUMEMISS_SUCCESS:
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_miss_resumeok));
				break;

			case WorkPlatformService.SIMU_GETLIST_SUCCESS:
				// Raw list cast; the service puts SimuRobot entries in msg.obj.
				showMapOpSimuRobots((List) msg.obj);
				break;

			case WorkPlatformService.SIMU_GETLIST_FAIL:
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_sim_geterr));
				break;

			case WorkPlatformService.SIMU_UPDATE_SUCCESS:
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_sim_updateok));
				break;

			case WorkPlatformService.SIMU_UPDATE_FAIL:
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_sim_updateerr));
				break;

			case WorkPlatformService.SIMU_START_SUCCESS:
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_sim_startok));
				break;

			case WorkPlatformService.SIMU_START_FAIL:
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_sim_starterr));
				break;

			case WorkPlatformService.SIMU_STOP_SUCCESS:
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_sim_stopok));
				break;

			case WorkPlatformService.SIMU_STOP_FAIL:
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_sim_stoperr));
				break;

			case WorkPlatformService.CHECK_SINGLE_PWD_FAIL:
				YHUtil.Alert(WorkPlatformActivity.this, "验证码输入错误！");
				// Zero makes the next light press ask for the password again.
				lastCheckSingleFunTime = 0;
				break;

			case WorkPlatformService.CHECK_SINGLE_PWD_SUCCESS:
				YHUtil.Alert(WorkPlatformActivity.this, "验证码输入正确，您已可以操作红绿灯！");
				// Starts the 120000 ms window in which the light buttons act without a password.
				// The check does not change the light itself, so the user presses the light button
				// again.
				lastCheckSingleFunTime = System.currentTimeMillis();
				break;

			case WorkPlatformService.RESTART_FAIL:
				YHUtil.Alert(WorkPlatformActivity.this, "后台重启失败！");
				break;

			case WorkPlatformService.RESTART_SUCCESS:
				YHUtil.Alert(WorkPlatformActivity.this, "后台正在重启中。。。！");
				break;

			case WorkPlatformService.GET_XLINES_SUCCESS:
				// Replaces the set that drawLine reads; the next redraw uses it.
				xlines = (JSONObject) msg.obj;
				break;

			// Replies to robotService.sendRobotCtlCmd from the stop and run buttons.
			case FunService.CTL_STOP_SUCCESS:
				YHUtil.Alert(WorkPlatformActivity.this, "发送停止指令成功");
				break;
			case FunService.CTL_STOP_FAIL:
				YHUtil.Alert(WorkPlatformActivity.this, "发送停止指令失败");
				break;
			case FunService.CTL_RUN_SUCCESS:
				YHUtil.Alert(WorkPlatformActivity.this, "发送恢复行走指令成功");
				break;
			case FunService.CTL_RUN_FAIL:
				YHUtil.Alert(WorkPlatformActivity.this, "发送恢复行走指令失败");
				break;

			default:
				break;
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android requires window features to be requested first.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题
        //横竖屏

        if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT ){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        MyApplication myApp = (MyApplication) this.getApplication();
        // Only logs the login name; a null name changes nothing.
        if (MyApplication.getInstance().getUser_2().getLoginName() == null) {
            Log.i("LOGIN", "登录名空");
        } else {
            Log.i("LOGIN", "登录名:" + ((MyApplication) this.getApplication()).getUser_2().getLoginName());
        }

        //自动缩放地图
        String isOpenAutoScaleStr = YHUtil.getValue(this, "isOpenAutoScale");
        if (isOpenAutoScaleStr == null) {
            // On first run the preference is created with the text false.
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
        // Same rule as above: any stored value other than false means the map is locked.
        // bundleMapShowEvent later pushes this value to the map view.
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
        // Pixel width, read once here; later rotation does not update screenWidth.
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;

        // Both services must exist before getMapAreas below and before MapSparkle starts, because
        // MapSparkle calls service from its own thread.
        service = new WorkPlatformService(((MyApplication) this.getApplication()).getUser_2(), mHandler);
        robotService = new FunService(((MyApplication) this.getApplication()).getUser_2(), mHandler);
        Log.i("LOGIN", "onCreate WorkPlatformActivity");

        // Built once and dismissed straight away, so it can be shown later with show().
        if (loading == null) {
            loading = PublicAlert.addDataLoading(this, false);
            loading.dismiss();
        }
        //获取图标比例
        try {
            // A missing or non-numeric value throws, so both cases fall back to 0.5. The result is
            // saved back, so the preference always holds a number afterwards; for example, a
            // stored "abc" becomes 0.5 and "0.5" is written.
            String robot_img_scale = YHUtil.getValue(this, "ROBOT_IMG_SCALE");
            AGV_IMG_SCALE = Float.parseFloat(robot_img_scale);
        } catch (Exception e) {
            AGV_IMG_SCALE = 0.5f;
        }
        YHUtil.saveValue(this, "ROBOT_IMG_SCALE", AGV_IMG_SCALE + "");
        // Starting icon at 0.3 scale. drawRobotState replaces it with the AGV_IMG_SCALE icon on
        // the first robot draw.
        this.agvImg = BitMapUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.agv_1), 0.3f);
        robot = new RobotRealState();
        robot.setAgvImg(BitMapUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.agv_1), 0.2f));
        robot.setAgvImg(BitMapUtil.rotateBitmap(robot.getAgvImg(), 90));
        //获取地图区域
        service.getMapAreas();

        //加载界面
        setContentView(R.layout.work_platform);

        //隐藏状态栏 从顶部拉出隐藏
        View decorView = getWindow().getDecorView();
        // Lays the content under the status bar; FLAG_FULLSCREEN below then hides the bar.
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
        // Operation names for the spinner. mapFunBundle needs them, and funList, to be set before
        // it runs.
        funs = user.getMapOperFuns();

        funList = (Spinner) this.findViewById(R.id.map_edit_funlist);
        // This first view is later replaced: resetMap inflates a new work_platform_map into
        // map_area and points map at it.
        map = (MatrixImageView) findViewById(R.id.map_background);
        map.setActivity(this);
        map.setOperation(this);
        // The same folder that isSavedMapInfoVary checks for cached images.
        photoLocalPath = Environment.getExternalStorageDirectory() + File.separator + "yh";

        //初始化地图
        bundleResetMap(this.findViewById(R.id.map_reset));
        //绑定地图按钮
        bundleSetMapSrc(this.findViewById(R.id.map_setsrc));
        // These bind the three view buttons in the main layout; funSelectedListener binds the same
        // actions again on the copies in the VIEW panel.
        bundleMapAutoScale(this.findViewById(R.id.map_autoscale));

        //启动线程
        mapSparkle = new MapSparkle();
        // Started once here. onPause and onResume toggle pause, and onDestroy or an account switch
        // sets stop.
        mapSparkle.start();

        //绑定地图编辑功能
        mapFunBundle();


        //初期化动画并启动动画
        Animation alpha = new AlphaAnimation(1, 1);
        // Opacity from 1 to 1 with zero duration and fillAfter leaves the menu button fully
        // opaque.
        alpha.setDuration(0);

        alpha.setFillAfter(true);
        findViewById(R.id.menu_main_bt).startAnimation(alpha);


        List<String> menuList = MyApplication.getInstance().getUser_2().getMenuFuns();

        // Both popups take this activity as their listener, so picks come back to clickMenuItem.
        mywin = new CustomWin(this, menuList, this);
        List<String> accontMenuList = new ArrayList<>();
        accontMenuList.add("切换账号");
        accontMenuList.add("退出APP");


        accountMenu = new CustomWin(this, accontMenuList, this);
        findViewById(R.id.menu_main_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu drops down under the button that opened it.
                mywin.showAsDropDown(v);
            }
        });

        findViewById(R.id.account_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountMenu.showAsDropDown(v);
            }
        });

        // This button and worker_platform_bt both open LinePlatformActivity.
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

        // Builds the map view before any area is known. If MapInfo has no image name yet, the view
        // starts empty but still has its listeners attached.
        resetMap();
        // 初始化机器人实时位置
        JSONObject ipPort = YHUtil.getBundleServIpPort(this);
        // The RobotRealTime connection below uses this server address.
        String ip = ipPort.getString("serv_ip");
        int port = ipPort.getIntValue("serv_port");

        realTime = new RobotRealTime(ip, port, 10000L, mHandler);
        realTime.init();
        realTime.start();

        // Needs user set above, because it checks permissions for each button.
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

        // Screens 1280 px wide or less get the min text size for the menu labels and mission
        // counters.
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
     * Applies a dimension resource as the text size of the TextView with id rid; the view must
     * exist in the current layout.
     */
    private void setTextViewSise(int rid, int fontSizeId) {
        TextView textView = (TextView) findViewById(rid);
        // getDimensionPixelSize already converts the dimension to pixels, so the size is set in
        // COMPLEX_UNIT_PX; setting it in sp would scale it a second time.
        textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(fontSizeId));
    }

    private void bindservice() {
        Intent intent = new Intent(WorkPlatformActivity.this, FloatService.class);
        intent.putExtra("from", "ActivityA");
        Log.i("Finn", "ActivityA 执行 bindServiceA");
        // BIND_AUTO_CREATE creates the service if it is not running; the result arrives in conn.
        bindService(intent, conn, BIND_AUTO_CREATE);
    }

    private void unbindservice() {
        // unbindService throws for a connection that is not bound, so the flag is checked first.
        if (isBindFloatService) {
            Log.i("Finn", "ActivityA 执行 unbindService");
            unbindService(conn);
            isBindFloatService = false;
        } else {
            Log.i("Finn", "ActivityA 未执行 unbindService");
        }
    }

    /**
     * Wires the five main buttons. The first two are hidden when the user lacks the function and
     * are then passed to setViewFunVisiable. The three mission buttons rely on setViewFunVisiable
     * alone and also check role id 4 at click time.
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
                // An empty or null list and a list without a robot that the popup keeps (not
                // deleted, the user's own) give the same alert.
                if (robotsPos == null || robotsPos.isEmpty()) {
                    YHUtil.Alert(WorkPlatformActivity.this, "没有机器人");
                } else {
                    // 是否有机器人未被删除
                    boolean have = false;
                    // One robot that is not deleted and belongs to the user is enough. The whole
                    // list, deleted entries included, goes to WorkPlatFunRobot.
                    for (RobotRealState row : robotsPos) {
                        if (!row.isDel() && user.isMyRobot(row.getId())) {
                            have = true;
                            break;
                        }
                    }
                    if (have) {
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
                // Only checks that the list is non-empty, so deleted robots and other users'
                // robots still count here.
                if (robotsPos == null || robotsPos.isEmpty()) {
                    YHUtil.Alert(WorkPlatformActivity.this, "没有机器人");
                } else {
                    // currMapId is passed so the mission is made for the open map.
                    new WorkPlatFunCreateMission(currMapId, MyApplication.getInstance().getUser_2(), WorkPlatformActivity.this, robotsPos, v, null);
                }


            }
        });

        // 3.绑定 执行中工单
        user.setViewFunVisiable("FUN_MISS_EXECTING", findViewById(R.id.mission_execting_bt));
        findViewById(R.id.mission_execting_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Role id 4 gets an alert instead of the panel. The same check guards the error
                // and not-issued mission buttons below.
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
     * Fills the operation spinner from funs and wires the save and close controls.
     * bundleMapShowEvent is bound on the panel already in the layout, which is funop_content's
     * first child.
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
        bundleMapShowEvent(((LinearLayout) findViewById(R.id.funop_content)).getChildAt(0));
        saveMap = (ImageView) findViewById(R.id.map_save_img);

        findViewById(R.id.map_save_line).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks for confirmation, and only ok() acts: it shows loading and calls saveMap,
                // whose reply is MSG_SAVEMAP_SUCCESS or MSG_SAVEMAP_FAIL.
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
                // Closing the panel also ends the password window and stops robot log polling.
                findViewById(R.id.right_fun).setVisibility(android.view.View.GONE);
                findViewById(R.id.map_save_line).setVisibility(View.GONE);
                lastCheckSingleFunTime = 0;
                Log.i("LOGIN", "隐藏编辑区");
                needGetRobotLog = false;
            }
        });
    }

    /**
     * Acts only when the panel is hidden. Users without map edit rights get the panel without the
     * save row.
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

	@Override
	public void clickMenuItem(String itemName) {
		Log.i("LOGIN", "点击：" + itemName);
		mywin.dismiss();	
		accountMenu.dismiss();
		if(itemName.equalsIgnoreCase("切换账号"))
		{//切换账号：停止闪烁线程并关闭当前界面
			// Stops MapSparkle before finishing; the thread ends after its current sleep.
			if(mapSparkle != null)
				mapSparkle.stop = true;
			
			finish();
		}
		else
		{
			MyApplication myApp = (MyApplication)getApplication();
			SysFunCode fun = MyApplication.getInstance()
					.getUser_2().findSysFunCodeByName(itemName);
			if(fun != null)
			{
				Log.i("LOGIN", "功能编码：" + fun.getCode());
				if(fun.isMeByCode("MAP"))
				{//__编辑地图__
					Log.i("LOGIN", "功能编码是地图");
					this.showMapEditArea();
				}
				else if(fun.isMeByCode("ROBOT"))
				{//__机器人设置__
					Intent intent=new Intent(this, CfgRobotActivity.class);
					this.startActivity(intent);
				}
				else if(fun.isMeByCode("BUSS_POINT"))
				{//__点位设置__		
					Intent intent=new Intent(this, CfgBussPointActivity.class);
					startActivity(intent);
				}
				else if(fun.isMeByCode("MISSION_PROFILE"))
				{//__任务设置__
					Intent intent=new Intent(this, CfgMissionActivity.class);
					startActivity(intent);
				}
				else if(fun.isMeByCode("MISSION_QUERY"))
				{//__任务执行查询__
					Intent intent=new Intent(this, MissionQueryActivity.class);
					startActivity(intent);
				}
				else if(fun.isMeByCode("REPORT"))
				{//__报表__
					Intent intent=new Intent(this, MesMissRecordActivity.class);
					startActivity(intent);
				}
				else if(fun.isMeByCode("LIFT_CTL"))
				{//__电梯控制__
					// Role id 4 gets an alert instead of the lift screen.
					if(user.getRoleId() == 4)
						YHUtil.Alert(this, "您没有操作权限！");
					else
					{
						Intent intent=new Intent(this, LiftCfgActivity.class);
						this.startActivity(intent);
					}
				}
				else if(fun.isMeByCode("DICTIONARY"))
				{//__字典____
					Intent intent=new Intent(this, DictActivity.class);
					this.startActivity(intent);
				}
				else if(fun.isMeByCode("LINE_MATERIALS"))
				{//__产线物料____
					Intent intent=new Intent(this, LineMaterialActivity.class);
					this.startActivity(intent);
				}
				else if(fun.isMeByCode("MATERIALS"))
				{//__物料设置____
					Intent intent=new Intent(this, MaterialActivity.class);
					this.startActivity(intent);
				}
				else if(fun.isMeByCode("LINE_SETTING"))
				{//___产线设置__
					Intent intent=new Intent(this, LineSettingActivity.class);
					this.startActivity(intent);
				}
				else if(fun.isMeByCode("LINE_FROM"))
				{//___产线起始点__
					Intent intent=new Intent(this, LineFromActivity.class);
					this.startActivity(intent);
				}
				else if(fun.isMeByCode("LINE_TO"))
				{//___产线目的地__
					Intent intent=new Intent(this, LineToActivity.class);
					this.startActivity(intent);
				}
				else if(fun.isMeByCode("LINE_CFGMISS"))
				{//_配置产线任务__
					Intent intent=new Intent(this, LineCfgMissActivity.class);
					this.startActivity(intent);
				}	
				else if(fun.isMeByCode("LINE_ROBOT"))
				{//__产线可用机器人
					Intent intent=new Intent(this, ProLineRobotActivity.class);
					this.startActivity(intent);
				}
				else if(fun.isMeByCode("INFOGO_RESTART"))
				{//INFOGO RESTART
					// The reply comes back as RESTART_SUCCESS or RESTART_FAIL.
					service.restart();	
				}	
				else if(fun.isMeByCode("APP_QUIT"))
				{
					// Marks the user as quitting, closes this screen and the login screen, then
					// ends the process with System.exit(0), so nothing after it runs.
					user.setQuit(true);
					finish();
					user.getLoginActivity().finish();
					System.exit(0);						
				}
				else
				{
					Log.i("LOGIN", "功能编码？");
				}
			}
		}	
	}
		
	/**
	 * Asks for the simulated robots and empties the list in the new panel. The
	 * SIMU_GETLIST_SUCCESS reply fills the list through showMapOpSimuRobots.
	 */
	private void bundleMapOpSimu(View layout)
	{
		//获取模拟机器人列表
		service.simuGetList();
		//清空列表
		LinearLayout simuRobotList = (LinearLayout)layout.
				findViewById(R.id.simurobot_areas);
		simuRobotList.removeAllViews();
	}
	
	private void showMapOpSimuRobots(List<SimuRobot> simuRobots)
	{
		//显示
		LinearLayout simuRobotList = (LinearLayout)findViewById(R.id.simurobot_areas);
		simuRobotList.removeAllViews();
		//添加子布局
		for(SimuRobot r : simuRobots)
		{
			simuRobotList.addView(createSimuRobotView(r));
		}	
	}
	
	/**
	 * Builds one row for a simulated robot. The SimuRobot is kept as the row's tag and every
	 * handler reads it back, so edits change that object in memory. Nothing reaches the server
	 * until the update button sends it with simUpdate.
	 */
	private View createSimuRobotView(SimuRobot simuRobot)
	{
		//获取布局
		LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);	
		final View layout = inflater.inflate(R.layout.mapop_simu_one, null);	
		layout.setTag(simuRobot);
		((TextView)layout.findViewById(R.id.simu_robotname))
				.setText(simuRobot.getRobotName());
		
		((TextView)layout.findViewById(R.id.power_init)).
		setText("" + simuRobot.getPowerInit());
		
		((TextView)layout.findViewById(R.id.power_reduce)).
		setText("" + simuRobot.getPowerReduceRate());
		
		((TextView)layout.findViewById(R.id.now_point))
				.setText(simuRobot.getNow_point());
		
		((TextView)layout.findViewById(R.id.map_name))
				.setText(simuRobot.getMap_name());
		
		// The start/stop label follows isStart: a running robot shows the stop text.
		if(simuRobot.isStart())
			((TextView)layout.findViewById(R.id.simu_exec))
			.setText(getResources().getString(R.string.workplat_ui_simu_stop));
		else
			((TextView)layout.findViewById(R.id.simu_exec))
			.setText(getResources().getString(R.string.workplat_ui_simu_start));
		
		// For robots that are not laser-guided, the map-name row is relabelled as the current
		// line.
		if(!simuRobot.isLaser())
			((TextView)layout.findViewById(R.id.map_name_label)).
			setText(getResources().getString(
					R.string.workplat_ui_simu_robot_nowline));
		
		layout.findViewById(R.id.simu_robot_more)
		.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Toggles the extra detail row and its open/close label.
				if(layout.findViewById(R.id.robot_line).getVisibility() == View.GONE)
				{
					((TextView)layout.findViewById(R.id.simu_robot_more))
					.setText(getResources().getString
							(R.string.workplat_ui_simu_robot_more_close));
					layout.findViewById(R.id.robot_line)
					.setVisibility(View.VISIBLE);
				}
				else
				{
					((TextView)layout.findViewById(R.id.simu_robot_more))
					.setText(getResources().getString
							(R.string.workplat_ui_simu_robot_more_open));
					layout.findViewById(R.id.robot_line)
					.setVisibility(View.GONE);
				}
				
			}
		});
		
		layout.findViewById(R.id.power_init_line)
				.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				SimuRobot p = (SimuRobot)layout.getTag();
				new PublicAlert(WorkPlatformActivity.this,
						"设置机器人初始电量",
						"" + p.getPowerInit(), 
						"取消", 
						"确定", 
						layout, 
						new PublicAlertListener(){
					@Override
					public void showBefore() {}
					@Override
					public void cancel() {}
					@Override
					public void ok() {}
					@Override
					public void dismiss() {}
					@Override
					public void ok(String input) {	
						// Non-numeric input throws and is ignored, leaving the old value.
						if(input != null)
						{
							try{
								SimuRobot p = (SimuRobot)layout.getTag();
								
								p.setPowerInit(Integer.parseInt(input));
								((TextView)layout.findViewById(R.id.power_init)).
								setText("" + p.getPowerInit());
							}catch(Exception e){}
						}
					}
				});
			
			}
		});
		
		layout.findViewById(R.id.power_reduce_line)
		.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			SimuRobot p = (SimuRobot)layout.getTag();
			new PublicAlert(WorkPlatformActivity.this,
					"设置机器人电量每分钟衰减",
					"" + p.getPowerReduceRate(), 
					"取消", 
					"确定", 
					layout, 
					new PublicAlertListener(){
				@Override
				public void showBefore() {}
				@Override
				public void cancel() {}
				@Override
				public void ok() {}
				@Override
				public void dismiss() {}
				@Override
				public void ok(String input) {	
					if(input != null)
					{
						try{
							SimuRobot p = (SimuRobot)layout.getTag();
							// Stored as a float per minute, for example "0.5"; bad input is
							// ignored.
							p.setPowerReduceRate(Float.parseFloat(input));
							((TextView)layout.findViewById(R.id.power_reduce)).
							setText("" + p.getPowerReduceRate());
						}catch(Exception e){}
					}
				}
			});
		
		}
	});		
		layout.findViewById(R.id.now_point_line)
				.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				SimuRobot p = (SimuRobot)layout.getTag();
				new PublicAlert(WorkPlatformActivity.this,
						"设置机器人起始点位",
						"" + p.getNow_point(), 
						"取消", 
						"确定", 
						layout, 
						new PublicAlertListener(){
					@Override
					public void showBefore() {}
					@Override
					public void cancel() {}
					@Override
					public void ok() {}
					@Override
					public void dismiss() {}

					@Override
					public void ok(String input) {	
						if(input != null)
						{
							try{
								SimuRobot p = (SimuRobot)layout.getTag();
								
								// Any text is accepted as the start point.
								p.setNow_point(input);
								((TextView)layout.findViewById(R.id.now_point)).
									setText(p.getNow_point());
							}catch(Exception e){}
						}
					}
				});
			}
		});
		
		layout.findViewById(R.id.map_name_line)
		.setOnClickListener(new View.OnClickListener() {				
	@Override
	public void onClick(View v) {
		SimuRobot p = (SimuRobot)layout.getTag();
		new PublicAlert(WorkPlatformActivity.this,
				"设置机器人起始线路",
				"" + p.getMap_name(), 
				"取消", 
				"确定", 
				layout, 
				new PublicAlertListener(){
			@Override
			public void showBefore() {}
			@Override
			public void cancel() {}
			@Override
			public void ok() {}
			@Override
			public void dismiss() {}
			@Override
			public void ok(String input) {	
				if(input != null)
				{
					try{
						SimuRobot p = (SimuRobot)layout.getTag();
						p.setMap_name(input);
						
						((TextView)layout.findViewById(R.id.map_name)).
							setText(p.getMap_name());
					}catch(Exception e){}
				}
			}
		});
	}
	});
		
		layout.findViewById(R.id.simu_update)
				.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Sends every edited value of this robot in one request.
				service.simUpdate((SimuRobot)layout.getTag());		
			}
		});
		
		layout.findViewById(R.id.simu_exec)
				.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// The flag flips at once, without waiting for the SIMU_START_* or SIMU_STOP_*
				// reply, and the label below follows the new value.
				SimuRobot r = (SimuRobot)layout.getTag();
				if(r.isStart())
				{
					service.simuStop(r.getRobotId());
					r.setStart(false);
				}
				else
				{
					service.simuStart(r.getRobotId());
					r.setStart(true);
				}
				
				if(r.isStart())
					((TextView)layout.findViewById(R.id.simu_exec))
					.setText(getResources().
							getString(R.string.workplat_ui_simu_stop));
				else
					((TextView)layout.findViewById(R.id.simu_exec))
					.setText(getResources().
							getString(R.string.workplat_ui_simu_start));
			}
		});
		
		return layout;
	}
	//机器人控制
	private void bundleMapOpRobotEvent(View layout)
	{
		//机器人列表
		if(robotsPos == null)
			robotsPos = new ArrayList<RobotRealState>();
		// Fills the robot spinner with the user's robots that are not deleted. The list is walked
		// twice with the same filter: once to size the array and once to fill it. Example:
		// robotsPos holding A (deleted), B (mine), C (not mine) and D (mine) gives [B, D].
		int robotNum = 0;
		for(RobotRealState rs : robotsPos)
		{
			if(rs.isDel())
				continue;
			if(user.isMyRobot(rs.getId()))
			{
				Log.i("LOGIN", "是我的机器人：" + rs.getId());
				robotNum ++;
			}
		}
		
		String[] rotots = new String[robotNum];
		int index = 0;
		for(RobotRealState rs : robotsPos)
		{
			if(rs.isDel())
				continue;
			if(user.isMyRobot(rs.getId()))
			{
				rotots[index ++] = rs.getName();
			}
		}
		ArrayAdapter<String>	adapter = new ArrayAdapter<String>(
				this,  R.layout.spinner_text , rotots);
        adapter.setDropDownViewResource(R.layout.spinner_item);  
       
        // The spinner's list is a snapshot; robots that appear later show only after the panel is
        // opened again.
        final Spinner robotSpinner = (Spinner)layout.findViewById(R.id.mapop_robot_option); 
        robotSpinner.setAdapter(adapter);
        robotSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
		   @Override
		    public void onItemSelected(AdapterView<?> parent, View view,
		    		int position, long id) {
			   // A selection turns log polling on. The position is mapped back to a robot id with
			   // the same filter used for the names, so in the example position 1 gives D's id.
			   needGetRobotLog = true;
			   //机器人列表选择改变
				int index = 0;
				for(RobotRealState rs : robotsPos)
				{
					if(rs.isDel())
						continue;
					if(user.isMyRobot(rs.getId()))
					{
						if(position == index)
						{//选择项被找到，则记录该选中机器人
							getRobotLogRid = rs.getId();		
							break;
						}
						index ++;
					}
				}		    		
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) 
		    {
		    }
		});
        
        layout.findViewById(R.id.mapop_robot_resumemiss)
        		.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Uses getRobotLogRid, which is 0 until the spinner has picked a robot; the stop
				// and run buttons below do the same.
				service.robotResume(getRobotLogRid);
			}
		});
        
        layout.findViewById(R.id.mapop_robot_stop)
			.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					robotService.sendRobotCtlCmd(getRobotLogRid,
							ROBOT_APP_CTL.STOP);
				}
			});
        layout.findViewById(R.id.mapop_robot_run)
			.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					robotService.sendRobotCtlCmd(getRobotLogRid, ROBOT_APP_CTL.RUN);
				}
			}); 
	}
	
	//自适应
	private void bundleMapAutoScale(View v)
	{
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// resetMap first returns the view to the unscaled image, so the fit is not applied
				// on top of an earlier pan or zoom; setAutoScale then applies it.
				resetMap();
				map.invalidate();
				setAutoScale();		
				Log.i("LOGIN", "自适应");
			}
		});
	}
	private void bundleSetMapSrc(View v)
	{
		v.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				setMapSrc();	
			}
		});
	}
	/**
	 * Request code for the image picker started by setMapSrc.
	 */
	private static final int REQUEST_CODE_1001 = 1001;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri;
		String picturePath = null;
		switch (requestCode) {
			case REQUEST_CODE_1001:
				Cursor cursor = null;
				try {
					if (data != null && data.getData() != null) {	//判断是否选择了图片
			            uri = data.getData();			//获取图片Uri
			            try {
							String[] filePathColumn = { MediaStore.Images.Media.DATA };
							cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
							// A null cursor throws here, which takes the uri.getPath() fallback in
							// the catch.
							cursor.moveToFirst();
											
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							picturePath = cursor.getString(columnIndex);
							cursor.close();
							cursor = null;					
			            }catch (Exception e) {							
							e.printStackTrace();
							picturePath = uri.getPath();
							Log.i("测试", picturePath);
						} finally {
							if (cursor != null) 
							{
								try {
									cursor.close();
								} catch (Exception e) {
								}
							}
						}
					} else {					
						return;
					}				
				}catch (Exception e) {
					return;
				} 
				break;
		}
		//复制所选图片为本地地图文件
		try {
			File dir = new File(photoLocalPath);
			if(!dir.exists())
				dir.mkdirs();
			// The pick is copied over the open map's image file, which resetMap reads, so each new
			// pick replaces the previous map image.
			File photoFile = new File(photoLocalPath, MapInfo.getInstance().getImgName());
			photoFile.deleteOnExit();
			photoFile.createNewFile();
			
			FileInputStream inputStream = new FileInputStream(picturePath);
			try {
			FileOutputStream fos = new FileOutputStream(photoFile);
			try {
			// Copies one byte at a time until read() returns -1 at the end of the stream.
			int temp1 = inputStream.read();
			while(temp1 != -1)
			{							
				fos.write(temp1);
				temp1 = inputStream.read();
			}
			fos.flush();
			} finally {
				fos.close();
			}
			} finally {
				inputStream.close();
			}
			// Rebuilds the view so the new file is shown.
			resetMap();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Opens the gallery picker only when external storage is mounted, because the copy is written
	 * there. Launch errors, such as no app to pick with, are dropped.
	 */
	private void setMapSrc(){			
		String status = Environment.getExternalStorageState();	
		Log.i("LOGIN", "status=" + status); 
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			try {
				Intent albumIntent = new Intent(Intent.ACTION_PICK,null); 
				albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(albumIntent, REQUEST_CODE_1001);
			} catch (Exception e) {
			}
		}
	}	
	private void bundleResetMap(View v)
	{
		v.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				resetMap();	
			}
		});
	}

    /**
     * Sets each check image from its flag and binds a click that flips the flag and redraws. The
     * clicks look the image up again under funop_content, so the layout must sit inside it. For
     * the show-* rows a true flag shows login_check_normal and false shows login_check_select; the
     * auto-scale and lock rows show select for true.
     */
    private void bundleMapShowEvent(View layout) {
        if (!isOpenAutoScale) {
            ((ImageView) layout.findViewById(R.id.mapop_view_autoscale_line_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_autoscale_line_img)).setImageResource(R.drawable.login_check_select);
        }
        layout.findViewById(R.id.mapop_view_autoscale_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("LOGIN","点击线路显示控制："+isShowLine);
                // Saved as text so that onCreate reads it on the next launch; the map itself is
                // not rescaled until an auto-scale step runs.
                if (isOpenAutoScale) {
                    isOpenAutoScale = false;
                    YHUtil.saveValue(WorkPlatformActivity.this, "isOpenAutoScale", "false");
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_autoscale_line_img)).setImageResource(R.drawable.login_check_normal);
                } else {
                    isOpenAutoScale = true;
                    YHUtil.saveValue(WorkPlatformActivity.this, "isOpenAutoScale", "true");
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_autoscale_line_img)).setImageResource(R.drawable.login_check_select);
                }
                map.invalidate();
            }
        });

        if (isShowLine) {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_line_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_line_img)).setImageResource(R.drawable.login_check_select);
        }
        layout.findViewById(R.id.mapop_view_show_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("LOGIN","点击线路显示控制："+isShowLine);
                if (isShowLine) {
                    isShowLine = false;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_line_img)).setImageResource(R.drawable.login_check_select);
                } else {
                    isShowLine = true;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_line_img)).setImageResource(R.drawable.login_check_normal);
                }
                map.invalidate();
            }
        });

        if (!isLockImg) {
            ((ImageView) layout.findViewById(R.id.mapop_view_lock_line_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_lock_line_img)).setImageResource(R.drawable.login_check_select);
        }
        // Pushes the lock state onto the current map view, which resetMap may have replaced.
        if (map != null)
            map.setLockImg(isLockImg);
        layout.findViewById(R.id.mapop_view_lock_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("LOGIN","点击线路显示控制："+isShowLine);
                if (isLockImg) {
                    isLockImg = false;
                    YHUtil.saveValue(WorkPlatformActivity.this, "isLockImg", "false");
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_lock_line_img)).setImageResource(R.drawable.login_check_normal);
                } else {
                    isLockImg = true;
                    YHUtil.saveValue(WorkPlatformActivity.this, "isLockImg", "true");
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_lock_line_img)).setImageResource(R.drawable.login_check_select);
                }
                if (map != null)
                    map.setLockImg(isLockImg);
                map.invalidate();
            }
        });

        if (isShowXLine) {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_xline_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_xline_img)).setImageResource(R.drawable.login_check_select);
        }
        layout.findViewById(R.id.mapop_view_show_xline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("LOGIN","点击线路显示控制："+isShowLineDir);
                if (isShowXLine) {
                    isShowXLine = false;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_xline_img)).setImageResource(R.drawable.login_check_select);
                } else {
                    isShowXLine = true;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_xline_img)).setImageResource(R.drawable.login_check_normal);
                }
                map.invalidate();
            }
        });

        if (isShowLineDir) {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_line_dir_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_line_dir_img)).setImageResource(R.drawable.login_check_select);
        }
        layout.findViewById(R.id.mapop_view_show_line_direction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("LOGIN","点击线路显示控制："+isShowLineDir);
                if (isShowLineDir) {
                    isShowLineDir = false;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_line_dir_img)).setImageResource(R.drawable.login_check_select);
                } else {
                    isShowLineDir = true;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_line_dir_img)).setImageResource(R.drawable.login_check_normal);
                }
                map.invalidate();
            }
        });

        if (isShowLight) {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_light_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_light_img)).setImageResource(R.drawable.login_check_select);
        }
        layout.findViewById(R.id.mapop_view_show_light).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowLight) {
                    isShowLight = false;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_light_img)).setImageResource(R.drawable.login_check_select);

                } else {
                    isShowLight = true;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_light_img)).setImageResource(R.drawable.login_check_normal);
                }
                map.invalidate();
            }
        });

        if (isShowLineBiZhang) {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_bizhang_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_bizhang_img)).setImageResource(R.drawable.login_check_select);
        }
        layout.findViewById(R.id.mapop_view_show_bizhang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowLineBiZhang) {
                    isShowLineBiZhang = false;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_bizhang_img)).setImageResource(R.drawable.login_check_select);

                } else {
                    isShowLineBiZhang = true;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_bizhang_img)).setImageResource(R.drawable.login_check_normal);
                }
                map.invalidate();
            }
        });

        if (isShowPoint) {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_point_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_point_img)).setImageResource(R.drawable.login_check_select);
        }
        layout.findViewById(R.id.mapop_view_show_point).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowPoint) {
                    isShowPoint = false;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_point_img)).setImageResource(R.drawable.login_check_select);
                } else {
                    isShowPoint = true;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_point_img)).setImageResource(R.drawable.login_check_normal);
                }
                map.invalidate();
            }
        });

        if (isShowPointRun) {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_point_run_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_point_run_img)).setImageResource(R.drawable.login_check_select);
        }
        layout.findViewById(R.id.mapop_view_show_point_run).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowPointRun) {
                    isShowPointRun = false;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_point_run_img)).setImageResource(R.drawable.login_check_select);
                } else {
                    isShowPointRun = true;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_point_run_img)).setImageResource(R.drawable.login_check_normal);
                }
                map.invalidate();
            }
        });

        if (isShowBk) {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_bk_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_bk_img)).setImageResource(R.drawable.login_check_select);
        }
        layout.findViewById(R.id.mapop_view_show_bk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowBk) {
                    isShowBk = false;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_bk_img)).setImageResource(R.drawable.login_check_select);
                } else {
                    isShowBk = true;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_bk_img)).setImageResource(R.drawable.login_check_normal);
                }
                // The background row calls resetMap instead of invalidate, because resetMap is
                // where isShowBk decides whether the PNG is decoded.
                resetMap();
            }
        });

        if (isShowRobot) {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_robot_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_robot_img)).setImageResource(R.drawable.login_check_select);
        }
        layout.findViewById(R.id.mapop_view_show_robot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowRobot) {
                    isShowRobot = false;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_robot_img)).setImageResource(R.drawable.login_check_select);
                } else {
                    isShowRobot = true;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_robot_img)).setImageResource(R.drawable.login_check_normal);
                }
                map.invalidate();
            }
        });


        if (isShowRobotImg) {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_robot_type_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_robot_type_img)).setImageResource(R.drawable.login_check_select);
        }
        if (isShowAgvPosP) {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_robotpos_type_img)).setImageResource(R.drawable.login_check_normal);
        } else {
            ((ImageView) layout.findViewById(R.id.mapop_view_show_robotpos_type_img)).setImageResource(R.drawable.login_check_select);
        }
        layout.findViewById(R.id.mapop_view_show_robot_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowRobotImg) {
                    isShowRobotImg = false;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_robot_type_img)).setImageResource(R.drawable.login_check_select);
                } else {
                    isShowRobotImg = true;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_robot_type_img)).setImageResource(R.drawable.login_check_normal);
                }
                map.invalidate();
            }
        });
        layout.findViewById(R.id.mapop_view_show_robotpos_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowAgvPosP) {
                    isShowAgvPosP = false;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_robotpos_type_img)).setImageResource(R.drawable.login_check_select);
                } else {
                    isShowAgvPosP = true;
                    ((ImageView) findViewById(R.id.funop_content).findViewById(R.id.mapop_view_show_robotpos_type_img)).setImageResource(R.drawable.login_check_normal);
                }
                map.invalidate();
            }
        });


        // Fall back to 0.5 when the stored scale is missing or not a number
        String robotImgScale = YHUtil.getValue(WorkPlatformActivity.this, "ROBOT_IMG_SCALE");
        try {
            Double.parseDouble(robotImgScale);
        } catch (Exception e) {
            robotImgScale = "0.5";
        }
        YHUtil.saveValue(WorkPlatformActivity.this, "ROBOT_IMG_SCALE", robotImgScale);
        ((TextView) layout.findViewById(R.id.robot_img_scale)).setText(robotImgScale);


        layout.findViewById(R.id.mapop_view_robot_img_scale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View fun_v) {
                // The dialog starts from the stored preference text. Valid input updates the
                // field, the preference and the label, and the next draw rescales the icons with
                // it.
                new PublicAlert(WorkPlatformActivity.this, "修改小车图片比例", "" + YHUtil.getValue(WorkPlatformActivity.this, "ROBOT_IMG_SCALE"),
                        "取消", "确定", fun_v, new PublicAlertListener() {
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
                    public void ok(String input) {
                        try {
                            if (input != null && input.length() >= 1) {
                                // Empty input only logs; non-numeric input throws and is caught,
                                // leaving the scale unchanged.
                                AGV_IMG_SCALE = Float.parseFloat(input);
                                YHUtil.saveValue(WorkPlatformActivity.this, "ROBOT_IMG_SCALE", input);
                                ((TextView) findViewById(R.id.funop_content).findViewById(R.id.robot_img_scale)).setText(input);
                            } else {
                                Log.i("LOGIN", "input 空");
                            }
                        } catch (Exception e) {
                            Log.i("LOGIN", "异常修改点位");
                        }
                    }
                });
            }
        });

    }

    /**
     * Clears MapInfo, throws away the map view and inflates a fresh work_platform_map into
     * map_area, then loads the open map's image file from photoLocalPath. Any failure, such as a
     * missing file, is logged and leaves an empty map that still has its listeners.
     */
    private void resetMap(){
        MapInfo.getInstance().reset();
        LinearLayout maparea =  this.findViewById(R.id.map_area);
        maparea.removeAllViews();
        final LayoutInflater flater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = flater.inflate(R.layout.work_platform_map, null);
        // The field now points at the new view, so callers that use map after resetMap get this
        // one.
        map = null;
        map = (MatrixImageView) layout.findViewById(R.id.map_background);
        File dir = new File(photoLocalPath);
        if(dir.exists()){
            try{
                if(MapInfo.getInstance().getImgName()!=null){
                    File photoFile = new File(photoLocalPath, MapInfo.getInstance().getImgName());
                    Log.i("LOGIN","地图名："+MapInfo.getInstance().getImgName());
                    FileInputStream photoStream = new FileInputStream(photoFile);
                    try{

                    // SVG files go to setSVG. autoBitmap is cleared so auto-scale is skipped for
                    // them.
                    if(MapInfo.getInstance().getImgName().endsWith(".svg")){
                        Log.i("LOGIN","设置SVG图片1");
                        svg = SVG.getFromInputStream(photoStream);
                        map.setSVG(svg);
                        autoBitmap = null;
                        Log.i("LOGIN","设置SVG图片");
                    }else{
                        Log.i("LOGIN","设置PNG图片");
                        if(isShowBk){
                            Bitmap bitmap = BitmapFactory.decodeStream(photoStream);

                            DisplayMetrics outMetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                            float xScale;
                            float yScale;
                            Log.i("LOGIN","图片w="+bitmap.getWidth()+" h="+bitmap.getHeight());
                            // Fits by the tighter side. Example: a 1000x500 image on a 1920x1080
                            // screen has ratio 2 > 1.78, so the scale is 1920/1000 = 1.92; a
                            // 500x1000 image would scale by 1080/1000 = 1.08.
                            if(bitmap.getWidth() * 1.0f / bitmap.getHeight() > outMetrics.widthPixels * 1.0f / outMetrics.heightPixels){
                                xScale=outMetrics.widthPixels*1.0f/bitmap.getWidth();
                                yScale = xScale;
                                autoScale = xScale;
                                Log.i("LOGIN","宽度标准扩展");
                            }else{
                                yScale=outMetrics.heightPixels*1.0f/bitmap.getHeight();
                                xScale = yScale;
                                autoScale = yScale;
                                Log.i("LOGIN","高度标准扩展");
                            }
                            int w=outMetrics.widthPixels;
                            // h is the image height at screen width, in integer pixels. Example:
                            // 500*1920/1000 = 960, so autoPointF = (960, 480), autoXoff =
                            // (1920-1000)/2 = 460 and autoYoff = (960-500)/2 = 230, all by integer
                            // division.
                            int h=bitmap.getHeight()*w/bitmap.getWidth();
                            Log.i("LOGIN","新 w="+w+" h="+h);

                            autoMatrix=new Matrix();
                            autoMatrix.postScale(xScale,yScale);
                            autoBitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), autoMatrix, false);
                            autoPointF=new PointF(w/2, h/2);
                            autoXoff=(w-bitmap.getWidth())/2;
                            autoYoff=(h-bitmap.getHeight())/2;
                            // The view gets the unscaled bitmap; the scaled autoBitmap is used
                            // only by setAutoScale.
                            map.setImageBitmap(bitmap);
                        }else{
                            map.setImageBitmap(null);
                        }
                    }
                    }finally{
                        // Closed even when decoding throws.
                        photoStream.close();
                    }
                }
            } catch (Exception e) {
                Log.i("LOGIN","resetMap异常："+e.getLocalizedMessage());
            }
        }

        // The operation callbacks are attached whether or not an image was loaded.
        map.setActivity(this);
        map.setOperation(this);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        maparea.addView(layout, lp);

        map.invalidate();
    }

    /**
     * Refills the area list in the traffic-control panel. An area is shown only when its
     * IS_OBTAINED matches isShowTraffCtlObtained; with the flag true, an entry whose IS_OBTAINED
     * is false is skipped. Errors, such as the panel not being on screen, are ignored.
     */
    private void showTraffCtlInfo(JSONArray traffCtls){
        try{
            LinearLayout funop = this.findViewById(R.id.funop_content);
            LinearLayout cts = funop.findViewById(R.id.tractl_areas);
            cts.removeAllViews();
            for(int i=0;i<traffCtls.size();i++){
                //判断要不要显示该通行证
                if(isShowTraffCtlObtained&&!traffCtls.getJSONObject(i).getBooleanValue("IS_OBTAINED")){
                }else if(!isShowTraffCtlObtained&&traffCtls.getJSONObject(i).getBooleanValue("IS_OBTAINED")){
                }else{
                    View one = createOneTraffCtlView(traffCtls.getJSONObject(i));
                    cts.addView(one);
                }
            }
        }catch (Exception ignored){ }
    }

    /**
     * Builds one area row. UPDATE_TIME is cut after its first T, so a value like "xT08:15:00"
     * shows "08:15:00". A released area hides the holder row and relabels the time as the release
     * time.
     */
    private View createOneTraffCtlView(JSONObject one){
        final LayoutInflater flater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = flater.inflate(R.layout.mapop_tractl_one, null);
        ((TextView)layout.findViewById(R.id.tractl_code)).setText(one.getString("TRAFFCTL_NAME"));
        String tt = one.getString("UPDATE_TIME");
        if(tt!=null&&tt.indexOf("T")>-1){tt = tt.substring(tt.indexOf("T")+1,tt.length());}
        ((TextView)layout.findViewById(R.id.tractl_obtained_time)).setText(tt);
        ((TextView)layout.findViewById(R.id.tractl_obtained_code)).setText(one.getString("OBTAINED_CODE"));
        ((TextView)layout.findViewById(R.id.tractl_code)).setText(one.getString("TRAFFCTL_NAME"));
        //判断是否占用
        if(!one.getBooleanValue("IS_OBTAINED")){
            layout.findViewById(R.id.tractl_obtained_line).setVisibility(View.GONE);
            ((TextView)layout.findViewById(R.id.tractl_time_text)).setText("释放时间");
        }
        TextView tractl_release_area = layout.findViewById(R.id.tractl_release_area);
        // The area ID is kept as text on the release button and parsed back on click. The reply is
        // TRAFF_CTL_RELEASE_*, and its success refreshes the list.
        tractl_release_area.setTag(""+one.getIntValue("ID"));
        tractl_release_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //手动释放
                int tractl_id=Integer.parseInt((String) v.getTag());
                service.releaseTraffCtl(tractl_id);
            }
        });
        return layout;
    }
    /**
     * Turns the previously highlighted operation text back to normal, if one was recorded.
     */
    private void cancelMaopOpTvBefore(){
        if(currMapOpTv!=null){
            resetMapOpTv(currMapOpTv, false);
        }
    }

    /**
     * Selected text is red and fake-bold; other text is white and normal.
     */
    private void resetMapOpTv(TextView tv, boolean isSelected) {
        if(isSelected){
            tv.setTextColor(this.getResources().getColor(R.color.red));
            tv.getPaint().setFakeBoldText(true);//加粗
        }else{
            tv.setTextColor(this.getResources().getColor(R.color.white));
            tv.getPaint().setFakeBoldText(false);//取消加粗
        }
    }

    /**
     * Sizes map_background to keep the map_backgound drawable's aspect ratio inside the screen
     * area not taken by right_fun. areaH comes from widthPixels minus the panel width and areaW
     * from heightPixels minus the panel height. Example: a 1920x1080 screen with the panel
     * measured 400 wide and 0 high gives areaH 1520 and areaW 1080. A 1000x500 drawable has
     * mapScale 2 ≥ 1080/1520, so areaH becomes 1080*500/1000 = 540 and the view is 1080x540.
     */
    private void setMapBackGround() {
        LinearLayout rightArea = this.findViewById(R.id.right_fun);
        rightArea.measure(0,0);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        Log.i("LOGIN","屏幕：w="+outMetrics.heightPixels+" h="+outMetrics.widthPixels);
        Log.i("LOGIN","测绘右侧区域：w="+rightArea.getMeasuredHeight()+" h="+rightArea.getMeasuredWidth());
        int areaH = outMetrics.widthPixels - rightArea.getMeasuredWidth();
        int areaW = outMetrics.heightPixels - rightArea.getMeasuredHeight();
        float lineScale = (float)areaW/(float)areaH;
        Log.i("LOGIN","测绘到区域：areaW="+areaW+" areaH="+areaH);
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;//只读边,不读内容
        // Only the size is read here; no bitmap is kept.
        BitmapFactory.decodeResource(getResources(), R.drawable.map_backgound,newOpts);
        int mapH = newOpts.outHeight;
        int mapW = newOpts.outWidth;
        Log.i("LOGIN","测绘到图片：mapW="+mapW+" mapH="+mapH);
        ImageView bk = this.findViewById(R.id.map_background);
        int d_h = areaW*mapH/mapW;
        float mapScale = (float)mapW/(float)mapH;
        if(mapScale>=lineScale){//图宽度对齐
            areaH = areaW*mapH/mapW;
        }else{//图高度对齐
            areaW = areaH*mapW/mapH;
        }
        Log.i("LOGIN","设置图片：w="+areaW+" h="+areaH);
        bk.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams bkLay = new LinearLayout.LayoutParams(areaW,areaH);
        Log.i("LOGIN","设置布局：mapW="+bkLay.width+" mapH="+bkLay.height);
        bk.setLayoutParams(bkLay);
        bk.setBackgroundResource(R.drawable.map_backgound);
        bk.measure(0,0);
        Log.i("LOGIN","实际：w="+bk.getMeasuredWidth()+" h="+bk.getMeasuredHeight());
    }

    /**
     * Measures a layout outside a layout pass and returns its measured height when isH is true,
     * else its width. A positive layout height is measured EXACTLY, otherwise as UNSPECIFIED.
     * Missing LayoutParams are treated as match-parent width and wrap-content height.
     */
    public static float getRealHeight(RelativeLayout llayout, boolean isH){
        ViewGroup.LayoutParams params = llayout.getLayoutParams();
        if(params==null){params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);}
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int heightSpec;
        if (params.height > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        llayout.measure(widthSpec, heightSpec);
        return isH?(float) llayout.getMeasuredHeight():(float)llayout.getMeasuredWidth();
    }

    @Override
    public void tap(float x, float y,float initx, float inity) {
        // Acts on a tap according to MapInfo's current operation. x and y are screen coordinates,
        // and initx and inity are the map's initial coordinates for the same spot. Other
        // operations ignore taps.
        if(MapInfo.getInstance().getCurrOperation().getIndex()==MAPFUN_CODE.P_CREATE.getIndex()){		//添加点
            pointCreate(x, y, initx, inity);
        }else if(MapInfo.getInstance().getCurrOperation().getIndex()==MAPFUN_CODE.P_SELECT.getIndex()){	//选点
            Log.i("LOGIN","选点："+x);
            MapPoint p = MapInfo.getInstance().getNearPoint(x,y);
            if(p!=null){
                pointSelected(p);
            }
        }else if(MapInfo.getInstance().getCurrOperation().getIndex()==MAPFUN_CODE.L_CREATE.getIndex()){	//连接线
            lineCreate(x, y, initx, inity);
        }else if(MapInfo.getInstance().getCurrOperation().getIndex()==MAPFUN_CODE.L_SELECT.getIndex()){	//选线
            Log.i("LOGIN","选线："+x);
            MapLine line = MapInfo.getInstance().getNearLine(x,y);
            if(line!=null){
                lineSelected(line);
            }
        }else if(MapInfo.getInstance().getCurrOperation().getIndex()==MAPFUN_CODE.T_RULE.getIndex()){	//交规
            Log.i("LOGIN","交规：："+x);
            MapLine line = MapInfo.getInstance().getNearLine(x,y);
            if(line!=null){
                // With no red-light row waiting, the tap picks a rule point and needs a light
                // point near it. With a row waiting, the tapped line becomes that row's green line
                // and no point is needed.
                if(curr_traff_set_light_red==null){
                    MapPoint p = MapInfo.getInstance().getNearTrafficLightPoint(line,x,y);
                    if(p!=null)
                        traffSet(line,p);
                }else{
                    traffSet(line,null);
                }
            }
        }else if(MapInfo.getInstance().getCurrOperation().getIndex()==MAPFUN_CODE.LIGHT.getIndex()){	//红绿灯
            Log.i("LOGIN","红绿灯：："+x);
            MapLine line = MapInfo.getInstance().getNearLine(x,y);
            if(line!=null){
                // The isNearLineLightA flag picks the A-end or B-end lights in lightSelected.
                lightSelected(line,MapInfo.getInstance().isNearLineLightA(x, y));
            }
        }
    }

    @Override
    public void move(float x, float y) {
        // Pans MapInfo, and every robot moves by the same offset so it stays aligned with the
        // lines.
        MapInfo.getInstance().move(x, y);
        //机器人跟随平移
        if(robotsPos!=null){
            for (RobotRealState r:robotsPos) {
                r.offset(x, y);
            }
        }
    }

    @Override
    public void zoomStart(PointF midPoint) {
        // The same midpoint is given to every robot, so MapInfo and the robots scale around one
        // centre; zoomingScale and zoomEnd follow the same pattern.
        MapInfo.getInstance().zoomStart(midPoint);
        if(robotsPos!=null){
            for (RobotRealState r:robotsPos) {
                r.beginScale(midPoint);
            }
        }
    }

    @Override
    public void zoomingScale(float scale) {
        MapInfo.getInstance().zoomingScale(scale);
        //机器人跟随缩放
        if(robotsPos!=null){
            for (RobotRealState r:robotsPos) {
                r.scaleset(scale);
            }
        }
    }

    @Override
    public void zoomEnd() {
        MapInfo.getInstance().zoomEnd();
        //机器人结束缩放
        if(robotsPos!=null){
            for (RobotRealState r:robotsPos) {
                r.endScale();
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint){//画图层
        // Painting order sets the layering: legend, then lines and lights, then points, then
        // robots on top. Any exception ends this frame's drawing and is only logged.
        try{
            //画图片
            if(getMapImgOk){
                // The legend is decoded from resources on each draw, at scale 1.
                canvas.drawBitmap(BitMapUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.color_type), 1), 0, 0, paint);
            }
            //画线
            for (MapLine line: MapInfo.getInstance().getLines()){
                drawLine(canvas, paint, line);
            }
            //画点
            if(isShowPoint){
                for (MapPoint p: MapInfo.getInstance().getPoints()){
                    // Route-type points show only while isShowPointRun is on.
                    if(!isShowPointRun && POINT_TYPE.ROUTE.isMe(p.getType())){
                        continue;
                    }
                    drawPoint(canvas, paint,p);
                }
            }

            //机器人位置
            if(robotsPos!=null && isShowRobot) {
                for (RobotRealState rs:robotsPos) {
                    // Robots flagged deleted or not showable are skipped.
                    if(rs.isCanShow() && !rs.isDel()){
                        drawRobotState(canvas, paint, rs);
                    }
                }
            } else {
                Log.i("LOGIN","没有机器人");
            }
        }catch (Exception e){
            Log.i("LOGIN","画图异常"+e.getLocalizedMessage());
        }
    }

    /**
     * Draws one line with the shared paint, so each branch sets the colour and width it needs.
     * Model 0 is straight, with optional direction marks, block text and traffic lights. Any other
     * model is a quadratic curve through getCurvexy(), with no lights.
     */
    private void drawLine(Canvas canvas, Paint paint, MapLine line) {
        paint.setColor(line.getColor());
        paint.setStrokeWidth(1);
        if(line.getModel()==0){
            //画路线
            if(isShowLine){
                // Undirected lines keep their own colour and ignore xlines; directed lines are
                // recoloured by direction type.
                if(line.getDirection().getDirect()==LINE_DIRECTION.NO.getDirect()){
                    canvas.drawLine(line.getA().getX(),line.getA().getY(),line.getB().getX(),line.getB().getY(),paint);
                }else{
                    if(line.getDirection().getDirect()==LINE_DIRECTION.ALL.getDirect()){
                        paint.setColor(LINE_TYPE.DIIECT_ALL.getColor());
                    }else if(line.getDirection().getDirect()==LINE_DIRECTION.B_2_A.getDirect()
                            || line.getDirection().getDirect()==LINE_DIRECTION.A_2_B.getDirect()){
                        paint.setColor(LINE_TYPE.DIIECT_SINGLE.getColor());
                    }
                    // A directed line listed in xlines is drawn only while isShowXLine is on.
                    // Before xlines arrives, every line is drawn.
                    if(isShowXLine||xlines==null||!xlines.containsKey(line.getUuid())){
                        canvas.drawLine(line.getA().getX(),line.getA().getY(),line.getB().getX(),line.getB().getY(),paint);
                    }
                    if(isShowLineDir && (isShowXLine||xlines==null||!xlines.containsKey(line.getUuid()))){
                        drawLineDirect(canvas,paint,line);
                        // B_2_A and ALL get the arrow toward A, and A_2_B and ALL get the arrow
                        // toward B, so a two-way line shows both.
                        if(line.getDirection().getDirect()==LINE_DIRECTION.ALL.getDirect()
                                || line.getDirection().getDirect()==LINE_DIRECTION.B_2_A.getDirect()){
                            drawLineATri(canvas, paint, line);
                        }
                        if(line.getDirection().getDirect()==LINE_DIRECTION.ALL.getDirect()
                                || line.getDirection().getDirect()==LINE_DIRECTION.A_2_B.getDirect()){
                            drawLineBTri(canvas, paint, line);
                        }
                    }
                }
                //显示闭障标志
                if(isShowLineBiZhang && line.isBlockAuto() && !line.isBlockOpen()){
                    // The label sits at the midpoint of A and B.
                    canvas.drawText("关闭",(line.getA().getX() + line.getB().getX())/2,(line.getA().getY() + line.getB().getY())/2,paint);
                }
            }
            //画红绿灯
            if(isShowLight){
                float lightOffset=60;//灯距端点的距离
                float lightH=0;//灯的长度
                // The lights use the scaled point positions, while the line stroke uses getX/getY.
                float AX= line.getA().getScalePX();
                float AY= line.getA().getScalePY();
                float BX= line.getB().getScalePX();
                float BY= line.getB().getScalePY();
                float d_ab =YHUtil.getDistince(AX,AY,BX,BY);
                // A line shorter than twice the 60 px offset gets a third of its length instead,
                // so the A and B lights never cross. For example, d_ab=90 gives lightOffset=30, with lights
                // at 30 and 60 from A. A zero-length line makes the float divisions below yield
                // NaN or infinity rather than throw.
                if(d_ab<2*lightOffset){
                    lightOffset = d_ab/3;
                }
                //开始画图
                if(line.isUseLightsA() && line.isShowLightsA() && line.getLightsA().size()>0){
                    LIGHT_TYPE[] rgs = new LIGHT_TYPE[line.getLightsA().size()];
                    int[] rgsColor = new int[line.getLightsA().size()];
                    for (int i = 0; i < line.getLightsA().size(); i++) {
                        // Each light adds 15 px to the pole, so two lights give a 30 px pole.
                        lightH+=15;
                        rgs[i] = line.getLightsA().get(i).getType();
                        rgsColor[i] = line.getLightsA().get(i).getColor();
                    }
                    float[] Aa = new float[2];
                    float[] Ab = new float[2];
                    Aa[0]=AX+(BX-AX)*lightOffset/d_ab;
                    Aa[1]=AY+(BY-AY)*lightOffset/d_ab;
                    // Ab is Aa moved lightH at right angles to AB, since |A-Aa| equals lightOffset. For
                    // example, A=(0,0), B=(100,0), lightOffset=60 and lightH=30 give Aa=(60,0) and
                    // Ab=(60,-30).
                    Ab[0] = Aa[0] - (AY-Aa[1])*lightH/lightOffset;
                    Ab[1] = Aa[1] + (AX-Aa[0])*lightH/lightOffset;
                    // The A-side base point is stored on the line.
                    line.setLightsAxy(Aa);
                    drawLight(canvas, paint, Aa, Ab, rgsColor);
                }
                lightH=0;
                if(line.isUseLightsB() && line.isShowLightsB() && line.getLightsB().size()>0){
                    LIGHT_TYPE[] rgs = new LIGHT_TYPE[line.getLightsB().size()];
                    int[] rgsColor = new int[line.getLightsB().size()];
                    for (int i = 0; i < line.getLightsB().size(); i++){
                        lightH+=15;
                        rgs[i] = line.getLightsB().get(i).getType();
                        rgsColor[i] = line.getLightsB().get(i).getColor();
                    }
                    float[] Ba = new float[2];
                    float[] Bb = new float[2];
                    Ba[0]=BX-(BX-AX)*lightOffset/d_ab;
                    Ba[1]=BY-(BY-AY)*lightOffset/d_ab;
                    // Mirrors the A-side rule and lands on the other side of the line. Example:
                    // A=(0,0), B=(100,0), lightOffset=60 and one light (lightH=15) give Ba=(40,0)
                    // and Bb=(40,15), while the A pole points toward negative y.
                    Bb[0]=Ba[0]-(BY-Ba[1])*lightH/lightOffset;
                    Bb[1]=Ba[1]+(BX-Ba[0])*lightH/lightOffset;
                    line.setLightsBxy(Ba);
                    drawLight(canvas, paint, Ba, Bb, rgsColor);
                }
            }
        }else{
            //画曲线
            if(isShowLine){
                Path path=new Path();
                path.reset();
                path.moveTo(line.getA().getX(),line.getA().getY());
                // getCurvexy() is the control point, which the curve-move buttons shift.
                path.quadTo(line.getCurvexy()[0],line.getCurvexy()[1],line.getB().getX(),line.getB().getY());
                paint.setAntiAlias(true);
                if(line.getDirection().getDirect()==LINE_DIRECTION.ALL.getDirect()){
                    paint.setColor(LINE_TYPE.DIIECT_ALL.getColor());
                }else if(line.getDirection().getDirect()==LINE_DIRECTION.B_2_A.getDirect()
                        || line.getDirection().getDirect()==LINE_DIRECTION.A_2_B.getDirect()){
                    paint.setColor(LINE_TYPE.DIIECT_SINGLE.getColor());
                }else{
                    paint.setColor(line.getColor());
                }
                // STROKE is set because earlier drawing can leave the shared paint in
                // FILL_AND_STROKE, which would fill the area under the curve.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1);
                canvas.drawPath(path, paint);
            }
        }
    }

	/**
	 * 绘制直线
	 * @param canvas
	 * @param paint
	 * @param line
	 */
	private void drawLineDirect(Canvas canvas,Paint paint,MapLine line){
		// Draws a 20 px segment centred on the midpoint C, running 10 px toward A and 10 px toward
		// B; d_ac is half the line length. Example: A=(0,0), B=(100,0) gives C=(50,0) and a
		// segment from (40,0) to (60,0). A zero-length line divides zero by zero and yields NaN
		// coordinates.
		PointF A = new PointF(line.getA().getX(),line.getA().getY());
		PointF B = new PointF(line.getB().getX(),line.getB().getY());
		PointF C = new PointF((line.getA().getX()+line.getB().getX())/2,(line.getA().getY()+line.getB().getY())/2);
		float d_ac = YHUtil.getDistince(A.x, A.y, C.x, C.y);
		//计算出A点
		float newAx = C.x - (C.x - A.x)*20/2/d_ac;
		float newAy = C.y + (A.y - C.y)*20/2/d_ac;
		
		float newBx = C.x + (B.x - C.x)*20/2/d_ac;
		float newBy = C.y - (C.y - B.y)*20/2/d_ac;
		
		paint.setColor(LINE_TYPE.BLACK.getColor());
		paint.setStrokeWidth(1);
		canvas.drawLine(newAx, newAy, newBx, newBy, paint);
		
		// The second stroke uses the same width and coordinates, so it covers the black one.
		paint.setColor(LINE_TYPE.SPARKLE.getColor());
		paint.setStrokeWidth(1);
		canvas.drawLine(newAx, newAy, newBx, newBy, paint);
	}

	/**
	 * 绘制向终点的单向线
	 * @param canvas
	 * @param paint
	 * @param line
	 */
	private void drawLineBTri(Canvas canvas,Paint paint,MapLine line){
		// Adds a filled red triangle whose tip is the B end of the centre segment and whose 6
		// px-deep, 6 px-wide base lies back toward A. Example: A=(0,0), B=(100,0) gives the tip
		// (60,0), the base centre (54,0) and the corners (54,3) and (54,-3).
		PointF A = new PointF(line.getA().getX(),line.getA().getY());
		PointF B = new PointF(line.getB().getX(),line.getB().getY());
		PointF C = new PointF((line.getA().getX()+line.getB().getX())/2,(line.getA().getY()+line.getB().getY())/2);
		float d_ac = YHUtil.getDistince(A.x, A.y, C.x, C.y);
		//计算出A点
		float newAx = C.x - (C.x - A.x)*20/2/d_ac;
		float newAy = C.y + (A.y - C.y)*20/2/d_ac;
		
		float newBx = C.x + (B.x - C.x)*20/2/d_ac;
		float newBy = C.y - (C.y - B.y)*20/2/d_ac;
		
		//画出单向线标识图（顶点在新B点的三角形）
		float D_CB = YHUtil.getDistince(newBx, newBy, B.x, B.y);
		float btH = 6.0f;
		float btW = 3.0f;		//底边的长度的一半
		float DOy = newBy + btH*(newBy - B.y)/D_CB;
		float DOx = newBx - btH*(B.x-newBx)/D_CB;
		float DBx1 = DOx - btW*(newBy - DOy)/btH;//D点到B点的宽度是到O点的高度的一半
		float DBy1 = DOy - btW*(DOx - newBx)/btH;
		float DBx2 = DOx + btW*(newBy - DOy)/btH;
		float DBy2 = DOy + btW*(DOx - newBx)/btH;
		paint.setStrokeWidth(1);
		paint.setColor(Color.RED);
		paint.setStyle(Style.FILL_AND_STROKE);//设置填满 	
		paint.setAntiAlias(true);   
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(newBx,newBy);
        path.lineTo(DBx1,DBy1);
        path.lineTo(DBx2,DBy2);
        path.close();
        canvas.drawPath(path, paint);//三角形
	}

	/**
	 * 绘制AGV当前状态
	 * @param canvas
	 * @param paint
	 * @param robotState
	 */
	private void drawRobotState(Canvas canvas, Paint paint,RobotRealState robotState){
		// Draws one robot between its line ends A and B; without both ends nothing is drawn. The
		// drawn point is A plus the A-to-B vector times getDisToAScale(), so 0.25 on A=(0,0),
		// B=(100,0) gives (25,0).
		MapPoint A = robotState.getA();
		MapPoint B = robotState.getB();
		if(A!=null && B!=null){
			float rpx;
			float rpy;
			float ax = A.getX();
			float ay = A.getY();
			float bx = B.getX();
			float by = B.getY();
			int times = 0;//用于绘制AGV磁条运行进度条，当前第几阶段值，0、1、2
			//是否需要绘制AGV磁条运行进度条
			boolean needDrawRunTri = false;
			boolean drawRunTriIsA = false;//进度条是否从A点开始绘制
			int triWidth = 10;//用于计算磁条进度图形的偏移
			// Laser robots use the server's ratio as it is.
			if(robotState.getModel().getCode() == NAVIGATION_MODEL.LASER.getCode()){
				rpx = ax + (bx - ax) * robotState.getDisToAScale();
				rpy = ay + (by - ay) * robotState.getDisToAScale();
			}else{
				//调整AgV车点颜色等属性
				if(robotState.getDisToAScale()<0 || (robotState.getDisToAScale()==0.5 && !isShowAgvPosP)){
					//增加显示AGV磁条动画进度条
					times = robotState.getMagneticLineShowTimes() % 3;//当次该显示哪一阶段
					//如果不显示运行方向的话，则显示三个步骤条
					if(robotState.isShowRunDir()==false && times<3){
						times = 2;
					}
					// The magnetic animation runs when the ratio is negative, or exactly 0.5 with
					// isShowAgvPosP off. times cycles through 0, 1, 2 and is forced to 2 when the
					// run direction is hidden. Near A with isShowAgvPosP on, the ratio becomes 0,
					// 0.5 or 1 for times 0, 1, 2, moving the icon from A toward B and changing its
					// colour; with it off, the icon stays at A and progress arrows are drawn.
					if(A.isMe(robotState.getNearPointUuid())){
						//是A
						if(isShowAgvPosP){
							robotState.setDisToAScale(0.5f*times);
							if(times==0){
								robotState.setColor(ROBOT_STATUS_COLOR.RUNING);
							}else if(times==1){
								robotState.setColor(ROBOT_STATUS_COLOR.MAGNETIC_LINE_1);
							}else{
								robotState.setColor(ROBOT_STATUS_COLOR.MAGNETIC_LINE_2);
							}
						}else{
							robotState.setDisToAScale(0);
							needDrawRunTri = true;
							drawRunTriIsA = true;
						}
					}else{
						//是B
						if(isShowAgvPosP){
							// Near B the steps run the other way: 1, 0.5, 0.
							robotState.setDisToAScale(1-0.5f*times);
							if(times==0){
								robotState.setColor(ROBOT_STATUS_COLOR.RUNING);
							}else if(times==1){
								robotState.setColor(ROBOT_STATUS_COLOR.MAGNETIC_LINE_1);
							}else{
								robotState.setColor(ROBOT_STATUS_COLOR.MAGNETIC_LINE_2);
							}
						}else{
							robotState.setDisToAScale(1);
							needDrawRunTri = true;
							drawRunTriIsA = false;
						}
					}
					if(robotState.getDisToAScale()<0){
						robotState.setColor(ROBOT_STATUS_COLOR.RUNING);
					}
					// The counter moves to the next stage for the following call.
					robotState.setMagneticLineShowTimes(times+1);
				}else{
					// Outside the animation case, the counter restarts at 0.
					robotState.setMagneticLineShowTimes(0);
				}
				rpx = ax + (bx - ax) * robotState.getDisToAScale();
				rpy = ay + (by - ay) * robotState.getDisToAScale();
			}
			if(isShowRobotImg){
				paint.setColor(robotState.getColor().getColor());
				paint.setStrokeWidth(0);
				paint.setStyle(Style.FILL_AND_STROKE);//设置填满
				robotState.getRotate();
				//绘制车的图片，而非一个点
				int agvRid = R.drawable.agv_d1;
				int imgIdx = 1;
				// An icon index outside 1 to 8 falls back to 1.
				if(robotState.getImgIdx()>=1 && robotState.getImgIdx()<=8){
					imgIdx = robotState.getImgIdx();
				}
				switch(imgIdx){
				case 1:
					agvRid = R.drawable.agv_d1;
					break;
				case 2:
					agvRid = R.drawable.agv_d2;
					break;
				case 3:
					agvRid = R.drawable.agv_d3;
					break;
				case 4:
					agvRid = R.drawable.agv_d4;
					break;
				case 5:
					agvRid = R.drawable.agv_d5;
					break;
				case 6:
					agvRid = R.drawable.agv_d6;
					break;
				case 7:
					agvRid = R.drawable.agv_d7;
					break;
				case 8:
					agvRid = R.drawable.agv_d8;
					break;
				}
				boolean isDown = false;
				try{
					//从本地目录中获取已下载的图片
					File f = new File(photoLocalPath,"agv_d"+imgIdx+".png");
					// A downloaded agv_dN.png in photoLocalPath is used before the built-in
					// drawable; a read error falls back to the drawable.
					if(f.exists()){
						InputStream is = new FileInputStream(f);
						Bitmap bm_orig;
						try{
							bm_orig = BitmapFactory.decodeStream(is);
						}finally{
							is.close();
						}
						// Both sources are scaled by AGV_IMG_SCALE and stored in agvImg; the icon
						// is decoded again on every draw.
						agvImg = BitMapUtil.scaleBitmap(bm_orig, AGV_IMG_SCALE);
						isDown = true;
					}
				}catch(Exception e){
				}
				if(!isDown){
					//如未下载，则使用系统自带的图片
					Bitmap bm_orig = BitmapFactory.decodeResource(getResources(), agvRid);
					agvImg = BitMapUtil.scaleBitmap(bm_orig, AGV_IMG_SCALE);
				}
				int w = agvImg.getWidth();
				int h = agvImg.getHeight();
				Log.i("LOGIN","图片序号="+imgIdx);
				// Icons 1 and 5 use their width for the marker offset and are drawn with the robot
				// point 9/10 of the way down the image; the others use their height and are
				// centred on the point.
				if(imgIdx==1 || imgIdx==5){
					triWidth = w;
				}else{
					triWidth = h;
				}
				if(imgIdx==1 || imgIdx==5){
					canvas.drawBitmap(agvImg, rpx-w/2,rpy-h*9/10,paint);
				}else{
					canvas.drawBitmap(agvImg, rpx-w/2,rpy-h*1/2,paint);
				}
				//在AGV上显示AGV的名称
				String showText = ""+robotState.getName().replace("号", "").replace("号", "");
				paint.setColor(robotState.getColor().getColor());
				// A positive agvColorIdx replaces the status colour when ROBOT_STATUS_COLOR.type
				// finds a match.
				if(robotState.getAgvColorIdx()>0){
					ROBOT_STATUS_COLOR rc = ROBOT_STATUS_COLOR.type(robotState.getAgvColorIdx());
					if(rc!=null){
						paint.setColor(rc.getColor());
					}
				}
				paint.setStrokeWidth(0);
				paint.setStyle(Style.FILL_AND_STROKE);//设置填满
				int innerCircle;
				if(screenWidth<=1280){
					innerCircle = dip2px(6);
					paint.setTextSize(16);
				}else{
					innerCircle = dip2px(8);
					paint.setTextSize(20);
				}
				// The name circle sits 4/5 of the icon height above the robot point.
				rpy -= (h*4/5);
				canvas.drawCircle(rpx, rpy, innerCircle, paint);
				paint.setColor(RobotRealState.FONT_COLOR);
				canvas.drawText(showText, robotState.getFontX(rpx, showText), robotState.getFontY(rpy, showText)-2, paint);
			}else{
				paint.setColor(robotState.getColor().getColor());
				paint.setStrokeWidth(0);
				paint.setStyle(Style.FILL_AND_STROKE);//设置填满
				int innerCircle = dip2px(10);
				canvas.drawCircle(rpx, rpy, innerCircle, paint);
				paint.setColor(RobotRealState.FONT_COLOR);
				paint.setTextSize(20);
				String showText = ""+robotState.getName();
				paint.setColor(robotState.getColor().getColor());
				paint.setStrokeWidth(0);
				paint.setStyle(Style.FILL_AND_STROKE);//设置填满
				canvas.drawCircle(rpx, rpy, innerCircle, paint);
				paint.setColor(RobotRealState.FONT_COLOR);
				paint.setTextSize(20);
				canvas.drawText(showText, robotState.getFontX(rpx, showText), robotState.getFontY(rpy, showText), paint);
			}
			// Draws times+1 arrows, each 15 px further along, starting half the icon size from the
			// end the robot is pinned to.
			if(needDrawRunTri){
				//绘制磁条进度图形
				if(times==0){
					drawRunTri(canvas, paint, triWidth/2, A, B, drawRunTriIsA,0);
				}else if(times==1){
					drawRunTri(canvas, paint, triWidth/2, A, B, drawRunTriIsA,0);
					drawRunTri(canvas, paint, triWidth/2, A, B, drawRunTriIsA,1);
				}else{
					drawRunTri(canvas, paint, triWidth/2, A, B, drawRunTriIsA,0);
					drawRunTri(canvas, paint, triWidth/2, A, B, drawRunTriIsA,1);
					drawRunTri(canvas, paint, triWidth/2, A, B, drawRunTriIsA,2);
				}
			}
		}
	}
	
	/**
	 * 绘制磁条进度图形
	 * @param canvas
	 * @param paint
	 * @param triWidth	距起点的偏移
	 * @param a
	 * @param b
	 * @param isPlus	是否从a点开始
	 * @param runCount	已经移动到第几个标志
	 */
	private void drawRunTri(Canvas canvas, Paint paint,int triWidth,MapPoint a,MapPoint b,boolean isPlus,int runCount){
		// Draws one green chevron along the line from the start end, which is A when isPlus and B
		// otherwise. Marker runCount sits d*runCount + triWidth from the start; with triWidth 20,
		// marker 1 has C at 35, D at 40 and E at 45. The closed shape runs E, the first side point
		// of C, D, then the second side point, with the side points from getP1P2HeightPoint at 5.
		Log.i("LOGIN","显示距离："+triWidth);
		int d = 15;
		PointF A,B;
		if(isPlus){
			//正向
			A = new PointF(a.getX(), a.getY());
			B = new PointF(b.getX(), b.getY());
		}else{
			A = new PointF(b.getX(), b.getY());
			B = new PointF(a.getX(), a.getY());
		}
		//在AB边上取距离A点分别为偏移、偏移+5、偏移+10的三个点
		float[] C = YHUtil.getToP1Point(A,B, d*runCount + triWidth);
		float[] D = YHUtil.getToP1Point(A,B, 5 + d*runCount + triWidth);
		float[] E = YHUtil.getToP1Point(A,B, 10 + d*runCount + triWidth);
		
		//过C点作AB的垂线，取垂线上C点两侧的点
		float[] AB_O = YHUtil.getP1P2HeightPoint(A, new PointF(C[0],C[1]), 5);
		float[] C_a = new float[2];
		float[] C_b = new float[2];
		C_a[0] = AB_O[0];C_a[1] = AB_O[1];
		C_b[0] = AB_O[2];C_b[1] = AB_O[3];
		paint.setStrokeWidth(1);
		paint.setColor(Color.argb(255, 0, 128, 64));
		paint.setStyle(Style.FILL_AND_STROKE);//设置填满 	
		paint.setAntiAlias(true);   
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(E[0],E[1]);
        path.lineTo(C_a[0],C_a[1]);
        path.lineTo(D[0],D[1]);
        path.lineTo(C_b[0],C_b[1]);
        path.close();
        canvas.drawPath(path, paint);//三角形
	}
	
	/**
	 * 绘制向A点的单向线
	 * @param canvas
	 * @param paint
	 * @param line
	 */
	private void drawLineATri(Canvas canvas,Paint paint,MapLine line){
		// Mirror of drawLineBTri, with the tip at the A end of the centre segment and the 6 px
		// base offset measured toward B. Example: A=(0,0), B=(100,0) gives the tip (40,0), the
		// base centre (46,0) and the corners (46,-3) and (46,3).
		PointF A = new PointF(line.getA().getX(),line.getA().getY());
		PointF B = new PointF(line.getB().getX(),line.getB().getY());
		PointF C = new PointF((line.getA().getX()+line.getB().getX())/2,(line.getA().getY()+line.getB().getY())/2);
		float d_ac = YHUtil.getDistince(A.x, A.y, C.x, C.y);
		//计算出A点
		float newAx = C.x - (C.x - A.x)*20/2/d_ac;
		float newAy = C.y + (A.y - C.y)*20/2/d_ac;
		
		float newBx = C.x + (B.x - C.x)*20/2/d_ac;
		float newBy = C.y - (C.y - B.y)*20/2/d_ac;
		//画出单向线标识图（顶点在新A点的三角形）
		float D_CB = YHUtil.getDistince(newAx, newAy, B.x, B.y);
		float btH = 6.0f;
		float btW = 3.0f;		//底边的长度的一半
		float DOy = newAy - btH*(newAy - B.y)/D_CB;
		float DOx = newAx + btH*(B.x-newAx)/D_CB;
		float DBx1 = DOx - btW*(newAy - DOy)/btH;//D点到B点的宽度是到O点的高度的一半
		float DBy1 = DOy - btW*(DOx - newAx)/btH;
		float DBx2 = DOx + btW*(newAy - DOy)/btH;
		float DBy2 = DOy + btW*(DOx - newAx)/btH;
		paint.setStrokeWidth(1);
		paint.setColor(Color.RED);
		paint.setStyle(Style.FILL_AND_STROKE);//设置填满 	
		paint.setAntiAlias(true);   
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(newAx,newAy);
        path.lineTo(DBx1,DBy1);
        path.lineTo(DBx2,DBy2);
        path.close();
        canvas.drawPath(path, paint);//三角形
		
	}

	/**
	 * 绘制点
	 * @param canvas
	 * @param paint
	 * @param p
	 */
	private void drawPoint(Canvas canvas,Paint paint,MapPoint p){
		// Draws one point as a filled circle. A hidden point is a 4 dp dot with no label. A shown
		// point is 7 dp and labelled with its point id, except that show type 1 uses the CREATED
		// colour and draws its showText in white at 22 px.
		String showText = "";
		if(p.isShow()==true){
			if(p.getShowText()!=null && p.getShowText().length()>0){
				showText = p.getShowText();
			}else{
				showText = ""+p.getPointId();
			}			
			showText = ""+p.getPointId();
		}
		paint.setColor(p.getColor());
		paint.setStrokeWidth(0);
		paint.setStyle(Style.FILL_AND_STROKE);//设置填满
		int innerCircle;
		if(p.isShow()==false){
			innerCircle = dip2px(4);
		}else{
			if(p.getShowType()==1){
				//显示类型为1的点使用创建点的颜色
				paint.setColor(POINT_TYPE.CREATED.getColor());
			}
			if(p.getShowTextLen(showText)<3){
				innerCircle = dip2px(7);
			}else{
				innerCircle = dip2px(7);
			}
		}
		canvas.drawCircle(p.getX(), p.getY(), innerCircle, paint);
		paint.setColor(MapPoint.FONT_COLOR);
		paint.setTextSize(20);
		if(p.isShow()==true){
			if(p.getShowType()==1){
				//显示类型为1的点用白色显示其文字
				showText = p.getShowText();
				paint.setColor(Color.argb(255, 255, 255, 255));
				paint.setTextSize(22);
			}
			canvas.drawText(showText, p.getFontX(showText), p.getFontY(showText), paint);
		}
	}

	/**
	 * 绘制光
	 * @param canvas
	 * @param paint
	 */
	private void drawLight(Canvas canvas, Paint paint,float[] p1,float[] p2,int[] ds){
		//绘制灯杆
		paint.setColor(LIGHT_TYPE.POLE.getColor());
		// Draws the pole from p1 to p2, then one filled arc per colour. With n colours the pole is
		// cut into n+1 parts and arc k joins the k-th cut to the (k+1)-th, so the first part next
		// to the line stays bare. Example: two colours give arcs from 1/3 to 2/3 and from 2/3 to
		// p2.
		paint.setStrokeWidth(0);
		canvas.drawLine(p1[0], p1[1], p2[0], p2[1], paint);

		//绘制灯
		int lineNum = ds.length + 1;
		for(int k=1;k<lineNum;k++){
			//控制点到弦CD中点的距离为弦长的两倍
			float[] C = new float[2];
			float[] D = new float[2];
			//等分灯杆
			C[0] = p1[0] + (p2[0] - p1[0])*k/lineNum;
			C[1] = p1[1] + (p2[1] - p1[1])*k/lineNum;
			D[0] = p1[0] + (p2[0] - p1[0])*(k+1)/lineNum;
			D[1] = p1[1] + (p2[1] - p1[1])*(k+1)/lineNum;

			float[] middlePoint = new float[2];
			middlePoint[0] = (C[0] + D[0])/2;
			middlePoint[1] = (C[1] + D[1])/2;
			float m_distinct = YHUtil.getDistince(C[0], C[1], D[0], D[1]);
			float curve = 2*m_distinct;
			//求E点坐标
			float E_x = (middlePoint[0]- (D[1] - C[1])*curve/m_distinct);
			float E_y = (middlePoint[1]+ (D[0] - C[0])*curve/m_distinct);

			Path path = new Path();
			path.reset(); 

			// 使用quadTo绘制
			path.moveTo(C[0], C[1]); // 起点C
			// 控制点为E，终点为D
			path.quadTo(E_x, E_y, D[0], D[1]);				
			paint.setAntiAlias(true);
			paint.setColor(ds[k-1]);
			paint.setStyle(Style.FILL_AND_STROKE);
			canvas.drawPath(path, paint);
		}
		
	}

	/**
	 * Called after a light's order changes. The callbacks in lineSelected rebuild the line panel,
	 * mark the map unsaved and redraw.
	 */
	interface lightSeqChangeInterface{
		public  void change();
	}

	/**
	 * Called by bundlePointMove after each nudge, once the point has its new position.
	 */
	interface moveIngerface{
		public  void move();
	}

	private void lineSelected(final MapLine line) {
		// Replaces the panel with the line editor and makes the line flash. Every control edits
		// the MapLine returned by MapInfo directly, and most of them mark the map unsaved and
		// redraw.
		final LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = li.inflate(R.layout.mapop_line_select, null);
		LinearLayout funContent = (LinearLayout) findViewById(R.id.funop_content);
		funContent.removeAllViews();
		
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this,R.layout.spinner_text,LINE_DIRECTION.getAllStr());
		Spinner sp = (Spinner) layout.findViewById(R.id.line_direction);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		sp.setAdapter(adapter);
		// The spinner position equals getDirect(). Position 0 marks the line and both ends as
		// CREATED; any other direction marks them as ROUTE.
		sp.setSelection(line.getDirection().getDirect(),true);
		//绑定 Spinner 事件
		sp.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				line.setDirection(LINE_DIRECTION.direct(position));
				
				if (position == 0) {
					line.setType(LINE_TYPE.CREATED);
					line.setColor(LINE_TYPE.CREATED.getColor());
					
					line.getA().setType(POINT_TYPE.CREATED);
					line.getA().setColor(POINT_TYPE.CREATED.getColor());
					
					line.getB().setType(POINT_TYPE.CREATED);
					line.getB().setColor(POINT_TYPE.CREATED.getColor());

				} else {
					line.setType(LINE_TYPE.ROUTE);
					line.setColor(LINE_TYPE.ROUTE.getColor());
					
					line.getA().setType(POINT_TYPE.ROUTE);
					line.getA().setColor(POINT_TYPE.ROUTE.getColor());
					
					line.getB().setType(POINT_TYPE.ROUTE);
					line.getB().setColor(POINT_TYPE.ROUTE.getColor());
				}
				saveMap.setImageResource(R.drawable.map_save_v);
				map.invalidate();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		TextView tv = (TextView)layout.findViewById(R.id.line_a);
		tv.setText(""+line.getA().getPointId());
		
		TextView tv1 = (TextView)layout.findViewById(R.id.line_b);
		tv1.setText(""+line.getB().getPointId());
		
		layout.findViewById(R.id.line_a_move_show).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(layout.findViewById(R.id.line_a_move).getVisibility()==View.VISIBLE){
					layout.findViewById(R.id.line_a_move).setVisibility(View.GONE);
					((ImageView)layout.findViewById(R.id.line_a_move_showimg)).setImageResource(R.drawable.login_check_normal);
				}else{
					layout.findViewById(R.id.line_a_move).setVisibility(View.VISIBLE);
					((ImageView)layout.findViewById(R.id.line_a_move_showimg)).setImageResource(R.drawable.login_check_select);
				}
			}
		});
		
		if(line.isUseLightsA()){
			((ImageView)layout.findViewById(R.id.line_a_light_showimg)).setImageResource(R.drawable.login_check_select);
			((TextView)layout.findViewById(R.id.line_a_light_showmsg)).setText(getResources().getString(R.string.workplat_ui_line_use));
			// The A-end light list is built from the line's state. Its change callback re-runs
			// lineSelected, which rebuilds the whole panel.
			showLineLightsView((LinearLayout)layout.findViewById(R.id.line_a_lights), 
												line,line.getA(),true,new lightSeqChangeInterface(){
				public void change(){
					lineSelected(line);
					saveMap.setImageResource(R.drawable.map_save_v);
					map.invalidate();
				}
			});
		}else{
			((ImageView)layout.findViewById(R.id.line_a_light_showimg)).setImageResource(R.drawable.login_check_normal);
			((TextView)layout.findViewById(R.id.line_a_light_showmsg)).setText(getResources().getString(R.string.workplat_ui_line_nouse));
			showLineLightsView((LinearLayout)layout.findViewById(R.id.line_a_lights),line,line.getA(),false,new lightSeqChangeInterface(){
				public void change(){
					lineSelected(line);
					saveMap.setImageResource(R.drawable.map_save_v);
					map.invalidate();
				}
			});
		}
		layout.findViewById(R.id.line_a_light_show).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A line with no A-end lights cannot switch them on. Switching them on also sets
				// the A lights flashing.
				if(line.getLightsA()==null ||line.getLightsA().isEmpty()){
					YHUtil.Alert(WorkPlatformActivity.this, "A点没有连接其他线路");
				}else{
					if(!line.isUseLightsA()){
						((ImageView)layout.findViewById(R.id.line_a_light_showimg)).setImageResource(R.drawable.login_check_select);
						((TextView)layout.findViewById(R.id.line_a_light_showmsg)).setText(getResources().getString(R.string.workplat_ui_line_use));
						line.setUseLightsA(true);
						line.setNeedSparkleLightA(true);
						showLineLightsView((LinearLayout)layout.findViewById(R.id.line_a_lights),
								            line, line.getA(), true, new lightSeqChangeInterface(){
							   public void change(){
								   lineSelected(line);
								   saveMap.setImageResource(R.drawable.map_save_v);
								   map.invalidate();
							   }
						});
						map.invalidate();
					}else{
						((ImageView)layout.findViewById(R.id.line_a_light_showimg)).setImageResource(R.drawable.login_check_normal);
						((TextView)layout.findViewById(R.id.line_a_light_showmsg)).
						        setText(getResources().getString(R.string.workplat_ui_line_nouse));
						line.setUseLightsA(false);
						
						showLineLightsView((LinearLayout)layout.findViewById(R.id.line_a_lights),
								line, line.getA(), false, new lightSeqChangeInterface(){
							   public void change(){
								   lineSelected(line);
								   saveMap.setImageResource(R.drawable.map_save_v);
								   map.invalidate();
							   }
						});
						map.invalidate();
					}
				}
			}
		});
		
		if(line.isUseLightsB()){
			((ImageView)layout.findViewById(R.id.line_b_light_showimg)).setImageResource(R.drawable.login_check_select);
			((TextView)layout.findViewById(R.id.line_b_light_showmsg)).setText(getResources().getString(R.string.workplat_ui_line_use));
			
			showLineLightsView((LinearLayout)layout.findViewById(R.id.line_b_lights), line, line.getB(), true,
					new lightSeqChangeInterface(){
				public void change(){
					lineSelected(line);
					saveMap.setImageResource(R.drawable.map_save_v);
					map.invalidate();
				}
			});
		}else{
			((ImageView)layout.findViewById(R.id.line_b_light_showimg)).setImageResource(R.drawable.login_check_normal);
			((TextView)layout.findViewById(R.id.line_b_light_showmsg)).setText(getResources().getString(R.string.workplat_ui_line_nouse));
			
			showLineLightsView((LinearLayout)layout.findViewById(R.id.line_b_lights), line, line.getB(), false,
					new lightSeqChangeInterface(){
				public void change(){
					lineSelected(line);
					saveMap.setImageResource(R.drawable.map_save_v);
					map.invalidate();
				}
			});
		}
		layout.findViewById(R.id.line_b_light_show).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(line.getLightsB()==null ||line.getLightsB().isEmpty()){
					YHUtil.Alert(WorkPlatformActivity.this, "B点没有连接其他线路");
				}else{
					
					if(!line.isUseLightsB()){
						((ImageView)layout.findViewById(R.id.line_b_light_showimg)).setImageResource(R.drawable.login_check_select);
						((TextView)layout.findViewById(R.id.line_b_light_showmsg)).setText(getResources().getString(R.string.workplat_ui_line_use));
						line.setUseLightsB(true);
						line.setNeedSparkleLightB(true);
						showLineLightsView((LinearLayout)layout.findViewById(R.id.line_b_lights),
								line, line.getB(), true, new lightSeqChangeInterface(){
							   public void change(){
								   lineSelected(line);
								   saveMap.setImageResource(R.drawable.map_save_v);
								   map.invalidate();
							   }
						});
						map.invalidate();
					}else{
						((ImageView)layout.findViewById(R.id.line_b_light_showimg)).setImageResource(R.drawable.login_check_normal);
						((TextView)layout.findViewById(R.id.line_b_light_showmsg)).
						         setText(getResources().getString(R.string.workplat_ui_line_nouse));
						
						line.setUseLightsB(false);
						showLineLightsView((LinearLayout)layout.findViewById(R.id.line_b_lights),
								line, line.getB(), false, new lightSeqChangeInterface(){
							   public void change(){
								   lineSelected(line);
								   saveMap.setImageResource(R.drawable.map_save_v);
								   map.invalidate();
							   }
						});
						map.invalidate();
					}
				}
			}
		});
		
		layout.findViewById(R.id.line_b_move_show).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(layout.findViewById(R.id.line_b_move).getVisibility()==View.VISIBLE){
					layout.findViewById(R.id.line_b_move).setVisibility(View.GONE);
					((ImageView)layout.findViewById(R.id.line_b_move_showimg)).setImageResource(R.drawable.login_check_normal);
				}else{
					layout.findViewById(R.id.line_b_move).setVisibility(View.VISIBLE);
					((ImageView)layout.findViewById(R.id.line_b_move_showimg)).setImageResource(R.drawable.login_check_select);
				}
			}
		});
		
		// Each move row carries its end point as the tag that bundlePointMove reads, and each
		// nudge refreshes the angle.
		layout.findViewById(R.id.line_a_move).setTag(line.getA());
		bundlePointMove(layout.findViewById(R.id.line_a_move), new moveIngerface(){
			public void move(){
				TextView angle = (TextView)layout.findViewById(R.id.line_angle);
				angle.setText(""+line.getAngle());
				saveMap.setImageResource(R.drawable.map_save_v);
			}
		});
		
		layout.findViewById(R.id.line_b_move).setTag(line.getB());
		bundlePointMove(layout.findViewById(R.id.line_b_move), new moveIngerface(){
			public void move(){
				TextView angle = (TextView)layout.findViewById(R.id.line_angle);
				angle.setText(""+line.getAngle());
				saveMap.setImageResource(R.drawable.map_save_v);
			}
		});
	
		
		TextView angle = (TextView)layout.findViewById(R.id.line_angle);
		angle.setText(""+line.getAngle());
		
		ArrayAdapter<String> adaptermodel = new ArrayAdapter<String>(
				this,R.layout.spinner_text,
				new String[]{getResources().getString(R.string.workplat_ui_line_straight),
						     getResources().getString(R.string.workplat_ui_line_curve)});
		Spinner spmodel = (Spinner) layout.findViewById(R.id.line_model);
		adaptermodel.setDropDownViewResource(R.layout.spinner_item);
		spmodel.setAdapter(adaptermodel);
		// Model 0 is straight and hides the curve-move row; model 1 is a curve.
		if(line.getModel()==0){
			spmodel.setSelection(0, true);
			layout.findViewById(R.id.line_model_move).setVisibility(View.GONE);
		}else{
			spmodel.setSelection(1, true);
			layout.findViewById(R.id.line_model_move).setVisibility(View.VISIBLE);
		}
		spmodel.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				line.setModel(position);
				if(position==0){
					layout.findViewById(R.id.line_model_move).setVisibility(View.GONE);
				}else{
					layout.findViewById(R.id.line_model_move).setVisibility(View.VISIBLE);
				}
				saveMap.setImageResource(R.drawable.map_save_v);
				map.invalidate();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// The curve row carries the line itself, which bundleLineMove reads.
		layout.findViewById(R.id.line_model_move).setTag(line);
		bundleLineMove(layout.findViewById(R.id.line_model_move),
				      new moveIngerface(){
					public void move(){
						
					}
		});
		
		ArrayAdapter<String> adapterblockauto = new ArrayAdapter<String>(
				this,R.layout.spinner_text,
				new String[]{getResources().getString(R.string.workplat_ui_off),
						     getResources().getString(R.string.workplat_ui_on)});
		Spinner spblockauto = (Spinner) layout.findViewById(R.id.line_block_auto);
		adapterblockauto.setDropDownViewResource(R.layout.spinner_item);
		spblockauto.setAdapter(adapterblockauto);
		// Spinner position 1 means auto block is on, and only then is the open/closed row shown.
		if(line.isBlockAuto()){
			spblockauto.setSelection(1, true);
			layout.findViewById(R.id.block_open_line).setVisibility(View.VISIBLE);
		}else{
			spblockauto.setSelection(0, true);
			layout.findViewById(R.id.block_open_line).setVisibility(View.GONE);
		}
		spblockauto.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(position==0){
					line.setBlockAuto(false);
					layout.findViewById(R.id.block_open_line).setVisibility(View.GONE);
				}else{
					line.setBlockAuto(true);
					layout.findViewById(R.id.block_open_line).setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	
		ArrayAdapter<String> adapterblockblock = new ArrayAdapter<String>(
				this,R.layout.spinner_text,
				new String[]{"打开","关闭"});
		Spinner spblockblock = (Spinner) layout.findViewById(R.id.line_block_open);
		adapterblockblock.setDropDownViewResource(R.layout.spinner_item);
		spblockblock.setAdapter(adapterblockblock);
		// Here position 0 means open and 1 means closed.
		if(line.isBlockOpen()){
			spblockblock.setSelection(0, true);
		}else{
			spblockblock.setSelection(1, true);
		}

		spblockblock.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(position==0){
					line.setBlockOpen(true);
				}else{
					line.setBlockOpen(false);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		layout.findViewById(R.id.del).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes the line from MapInfo and removes its panel.
				MapInfo.getInstance().delLine(line.getUuid());
				LinearLayout funContent = (LinearLayout) findViewById(R.id.funop_content);
				funContent.removeView(layout);
				saveMap.setImageResource(R.drawable.map_save_v);
				map.invalidate();
			}
		});
		
		((TextView)layout.findViewById(R.id.max_speed)).setText(line.getMaxSpeed());
		((TextView)layout.findViewById(R.id.ctl_speed)).setText(line.getCtlSpeed());
		((TextView)layout.findViewById(R.id.line_len)).setText(""+line.getLen());
		
		layout.findViewById(R.id.line_len_line).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 new PublicAlert(WorkPlatformActivity.this,getResources().getString(R.string.workplat_ui_line_len_alter),""+line.getLen(),"取消","确定",layout,
							new PublicAlertListener(){
								public void showBefore(){
								};
								public void cancel(){
								};
								public void ok(){
								};
								public void dismiss(){
								};
								public void ok(String input) {
									if(input!=null){
										try{
											// The length must be a whole number; the error text
											// asks for centimetres.
											line.setLen(Integer.parseInt(input));
											((TextView)layout.findViewById(R.id.line_len)).setText(input);
										}catch(Exception e){
											YHUtil.Alert(WorkPlatformActivity.this, "请正确输入线路长度(厘米)"+input);
										}
									}
								}
					});
			}
		});
		
		layout.findViewById(R.id.max_speed_line).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 new PublicAlert(WorkPlatformActivity.this,"修改线路最高限速(m/s)",line.getMaxSpeed()==null?"":line.getMaxSpeed(),"取消","确定",layout,
							new PublicAlertListener(){
								public void showBefore(){
								};
								public void cancel(){
								};
								public void ok(){
								};
								public void dismiss(){
								};
								public void ok(String input) {
									if(input!=null){
										try{
											// An empty value is allowed; otherwise it must parse
											// as a float. It is stored as the typed text.
											if(input.length()>0){
												Float.parseFloat(input);
											}
											line.setMaxSpeed(input);
											((TextView)layout.findViewById(R.id.max_speed)).setText(line.getMaxSpeed());
										}catch(Exception e){
											YHUtil.Alert(WorkPlatformActivity.this, "请正确输入线路最高限速(m/s)");
										}
									}
								}
					});
			}
		});
		
		layout.findViewById(R.id.ctl_speed_line).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 new PublicAlert(WorkPlatformActivity.this,"修改线路会车限速(m/s)",line.getCtlSpeed()==null?"":line.getCtlSpeed(),"取消","确定",layout,
							new PublicAlertListener(){
								public void showBefore(){
								};
								public void cancel(){
								};
								public void ok(){
								};
								public void dismiss(){
								};
								public void ok(String input) {
									if(input!=null){
										try{
											if(input.length()>0){
												Float.parseFloat(input);
											}
											line.setCtlSpeed(input);
											((TextView)layout.findViewById(R.id.ctl_speed)).setText(line.getCtlSpeed());
										}catch(Exception e){
											YHUtil.Alert(WorkPlatformActivity.this, "请正确输入线路会车限速(m/s)");
										}
									}
								}
					});
			}
		});

		funContent.addView(layout);
		// Makes the line flash, so MapSparkle sends MAP_SPARKLE redraws.
		line.setNeedSparkle(true);
		map.invalidate();
	}

	/**
	 * Fills the LIGHT panel with the line name, the point id of the chosen end, and one control
	 * row for each light in use on that end. An end whose lights are switched off shows no rows.
	 */
	private void lightSelected(MapLine line,boolean isLightA){
		if(line==null)
			return;
		LinearLayout funContent=(LinearLayout)findViewById(R.id.funop_content);
		//设置线的信息和点的信息
		((TextView)funContent.findViewById(R.id.light_line_name)).setText(line.getLineName());
		String pname=line.getB().getPointId()+"";
		if(isLightA)
			pname=line.getA().getPointId()+"";
		((TextView)funContent.findViewById(R.id.light_point_name)).setText(pname);
		//取出灯
		LinearLayout lights=(LinearLayout)funContent.findViewById(R.id.lights);
		lights.removeAllViews();
		List<TrafficLight> mylithts=null;
		if(isLightA&&line.isUseLightsA()){
			mylithts=line.getLightsA();
		}else if((!isLightA)&&line.isUseLightsB()){
			mylithts=line.getLightsB();
		}
		if(mylithts!=null){
			for(TrafficLight one:mylithts){
				if(one.isUse()){
					lights.addView(createLightFunViewOne(one));
				}
			}
		}
	}
	
	/**
	 * Builds one light control row; red lights show their red count. Both buttons call
	 * varyLightState for currMapId, with true for red and false for green.
	 */
	private View createLightFunViewOne(final TrafficLight light){
		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View lightview=inflater.inflate(R.layout.mapop_light_op_one, null);
		((TextView)lightview.findViewById(R.id.ctl_line_name)).setText(light.getCtlLineName());
		if(LIGHT_TYPE.RED.isMe(light.getType())){
			((TextView)lightview.findViewById(R.id.light_state)).setText("红"+light.getRedNum()+"次");
		}else{
			((TextView)lightview.findViewById(R.id.light_state)).setText(light.getType().getDesc());
		}
		lightview.findViewById(R.id.vary_light_green).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final  View v) {
				Log.i("LOGIN", "currMapId="+currMapId);
				// Sys-role users, and users allowed this function without a password, change the
				// light at once. Others must pass checkSinglePwd, after which presses within
				// 120000 ms act directly. For example, a check at time t lets a press at t+90 s
				// through but not one at t+130 s.
				if(user.isSysRole()||(user.canOperFun("vary_light_state")&&!user.operFunNeedPwd("vary_light_state"))){
					service.varyLightState(currMapId, light.getUuid(), false);
				}else{
					if((System.currentTimeMillis()-lastCheckSingleFunTime)>1000*60*2){
						new PublicAlert(WorkPlatformActivity.this,"请输入密码","","取消","确定",v,new PublicAlertListener() {
							@Override
							public void showBefore(){}
							@Override
							public void cancel() {}
							@Override
							public void dismiss() {}
							@Override
							public void ok() {}
							@Override
							public void ok(String input) {
								service.checkSinglePwd("vary_light_state", input);
							}
						});
					}else
						service.varyLightState(currMapId, light.getUuid(), false);
				}
			}
		});
		lightview.findViewById(R.id.vary_light_red).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if(user.isSysRole()||(user.canOperFun("vary_light_state")&&!user.operFunNeedPwd("vary_light_state"))){
					service.varyLightState(currMapId, light.getUuid(), true);
				}else{
					// 1000*120 is the same 120000 ms window the green button uses.
					if((System.currentTimeMillis()-lastCheckSingleFunTime)>1000*120){
						new PublicAlert(WorkPlatformActivity.this,"请输入密码","","取消","确定",v,new PublicAlertListener() {
							@Override
							public void showBefore(){}
							@Override
							public void cancel() {}
							@Override
							public void dismiss() {}
							@Override
							public void ok() {}
							@Override
							public void ok(String input) {
								service.checkSinglePwd("vary_light_state", input);
							}
						});
					}else
						service.varyLightState(currMapId, light.getUuid(), true);
				}
			}
		});
		return lightview;
	}
	
	
	
	/**
	 * Builds the traffic rule in the T_RULE panel from a tapped line; the rule being edited is the
	 * funop_content tag. With a red-light row waiting, the line is added as that row's green line.
	 * With no rule yet, the rule at the tapped line end is taken or created and shown. With a rule
	 * present, a tap in set-light mode may add a light pole.
	 */
	private void traffSet(MapLine line,MapPoint point){
		if(MapInfo.getInstance().getCurrOperation().getIndex()!=MAPFUN_CODE.T_RULE.getIndex()){
			Log.i("LOGIN","当前地图操作:"+MAPFUN_CODE.index(MapInfo.getInstance().getCurrOperation().getIndex()).getOperation());
			return;
		}
		final LinearLayout funContent=(LinearLayout)findViewById(R.id.funop_content);
		TraffRuleIn ruleIn=(TraffRuleIn)funContent.getTag();
		if(curr_traff_set_light_red!=null){
			Log.i("LOGIN","red not null");
			TraffRuleLightRed tlr=(TraffRuleLightRed)curr_traff_set_light_red.getTag();
			LinearLayout traff_set_light_green_line=(LinearLayout)curr_traff_set_light_red.findViewById(R.id.traff_set_light_green_line);
			TraffLightRedToGreen greenLine=new TraffLightRedToGreen();
			greenLine.setGreenLine(line);
			greenLine.setLightRedUuid(tlr.getUuid());
			greenLine.setInLineUuid(line.getUuid());
			tlr.getToGreenRules().add(greenLine);
			View traff_set_light_green_layout=createTraffCtlToGreen(tlr, greenLine);
			traff_set_light_green_line.addView(traff_set_light_green_layout);
		}else{
			boolean isA=false;
			Log.i("LOGIN","11");
			// isA tells whether the tapped point is the line's A end, which picks getTraffRuleInA
			// or getTraffRuleInB.
			if(line.getA().isMe(point.getUuid())){
				isA=true;
			}
			if(ruleIn==null){
				Log.i("LOGIN","22");
				if(isA){
					ruleIn=line.getTraffRuleInA();
					if(ruleIn==null){
						// A new rule holds all lines by default and is attached to the line end at
						// once, before it is saved.
						ruleIn=new TraffRuleIn();
						ruleIn.setA(true);
						ruleIn.setHoldLineAll(true);
						line.setTraffRuleInA(ruleIn);
						ruleIn.setLogicMapId(MapInfo.getInstance().getDbId());
						ruleIn.setAtLineUuid(line.getUuid());
						ruleIn.setAtPointUuid(point.getUuid());
						ruleIn.setAtLine(line);
						ruleIn.setAtPoint(point);
					}else{
						Log.i("LOGIN","A点有交规");
					}
				}else{
					ruleIn=line.getTraffRuleInB();
					if(ruleIn==null){
						ruleIn=new TraffRuleIn();
						ruleIn.setHoldLineAll(true);
						ruleIn.setA(false);
						line.setTraffRuleInB(ruleIn);
						ruleIn.setLogicMapId(MapInfo.getInstance().getDbId());
						ruleIn.setAtLineUuid(line.getUuid());
						ruleIn.setAtPointUuid(point.getUuid());
						ruleIn.setAtLine(line);
						ruleIn.setAtPoint(point);
					}else{
						Log.i("LOGIN","B点有交规");
					}
				}
				Log.i("LOGIN","33");
				List<TraffRuleLightPole> poles=ruleIn.getCtlPoles();
				if(poles==null){
					poles=new ArrayList<TraffRuleLightPole>();
					ruleIn.setCtlPoles(poles);
				}
				((TextView)funContent.findViewById(R.id.is_at_point_selected)).setTextColor(getResources().getColor(R.color.white));
				((TextView)funContent.findViewById(R.id.at_line_name)).setText(new StringBuilder(String.valueOf(line.getA().getPointId())).append("-").append(line.getB().getPointId()).toString());
				((TextView)funContent.findViewById(R.id.at_line_point_name)).setText(point.getPointId()+"");
				LinearLayout obtain_lines=(LinearLayout)funContent.findViewById(R.id.obtain_lines);
				obtain_lines.removeAllViews();
				if(ruleIn.isHoldLineAll()){
					((ImageView)funContent.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_select);
				}else{
					((ImageView)funContent.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_normal);
				}
				LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Lists the other lines a robot may leave the point by. Example: if the point is
				// another line's A end and that line is A_2_B, it is listed as point-B; if that
				// line is B_2_A, it is not listed.
				for(MapLine ctlline:point.getLines()){
					//要显示的线要在点上又不为本身，有俩种可能，1：点是起点/线是AB，2：点是终点/线是BA，其中0是无法达到的
					if((!ctlline.isMe(line.getUuid()))&&ctlline.getDirection()!=LINE_DIRECTION.NO){
						if(ctlline.getDirection()==LINE_DIRECTION.ALL||(ctlline.getA().isMe(point.getUuid())?(ctlline.getDirection()!=LINE_DIRECTION.B_2_A):(ctlline.getDirection()!=LINE_DIRECTION.A_2_B))){
							View ctlLineLayout=inflater.inflate(R.layout.mapop_light_one, null);
							String lineName=point.getPointId()+"-";
							if(ctlline.getA().isMe(point.getUuid())){
								lineName+=ctlline.getB().getPointId();
							}else{
								lineName+=ctlline.getA().getPointId();
							}
							((TextView)ctlLineLayout.findViewById(R.id.light_line_name)).setText(lineName);
							((ImageView)ctlLineLayout.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_select);
							((TextView)ctlLineLayout.findViewById(R.id.light_use_showmsg)).setText("占有");
							obtain_lines.addView(ctlLineLayout);
						}
					}
				}
				//======================交规设置操作杆子设置===============
				LinearLayout traff_set_light_line=(LinearLayout)funContent.findViewById(R.id.traff_set_light_line);
				traff_set_light_line.removeAllViews();
				Log.i("LOGIN","交规杆子数："+ruleIn.getCtlPoles().size());
				// Poles are listed only while the rule holds all lines.
				if(ruleIn.isHoldLineAll()){
					for(TraffRuleLightPole pole:ruleIn.getCtlPoles()){
						View poleView=createTraffCtlPole(ruleIn, pole);
						traff_set_light_line.addView(poleView);
					}
				}
				// Toggles between select-light and set-light. The label text itself is the mode
				// that the existing-rule branch compares, so the two string resources must stay
				// distinct.
				funContent.findViewById(R.id.light_set_use).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TextView is_light_set_selected=((TextView)funContent.findViewById(R.id.is_light_set_selected));
						if(is_light_set_selected.getText().toString().equalsIgnoreCase(getResources().getString(R.string.workplat_ui_traff_selectlight))){
							((ImageView)funContent.findViewById(R.id.light_set_selected_showimg)).setImageResource(R.drawable.login_check_select);
							is_light_set_selected.setText(getResources().getString(R.string.workplat_ui_traff_setlight));
							is_light_set_selected.setTextColor(getResources().getColor(R.color.white));
						}else{
							((ImageView)funContent.findViewById(R.id.light_set_selected_showimg)).setImageResource(R.drawable.login_check_normal);
							is_light_set_selected.setText(getResources().getString(R.string.workplat_ui_traff_selectlight));
							is_light_set_selected.setTextColor(getResources().getColor(R.color.white));
						}
					}
				});
				// Storing the rule as the tag makes the next tap take the existing-rule branch and
				// lets the save and delete buttons find it.
				funContent.setTag(ruleIn);
			}else{
				//先判断交规中的杆子中有没有当前 
				boolean haveLightInUse=false;
				// Acts only in set-light mode. A pole already on this line and point, a side with
				// its lights switched off, or a side with no light in use adds nothing.
				if(((TextView)funContent.findViewById(R.id.is_light_set_selected)).getText().toString().equalsIgnoreCase(getResources().getString(R.string.workplat_ui_traff_setlight))){
					for(TraffRuleLightPole pole:ruleIn.getCtlPoles()){
						if(pole.getHoldLine().isMe(line.getUuid())&&pole.getHoldLinePoint().isMe(point.getUuid())){
							return;
						}
					}
					if(isA){
						if(line.getLightsA()==null||!line.isUseLightsA())
							return;
						for(TrafficLight li:line.getLightsA()){
							if(li.isUse()){
								haveLightInUse=true;
								Log.i("LOGIN","灯："+li.getUuid());
								break;
							}
						}
					}else{
						if(line.getLightsB()==null||!line.isUseLightsB())
							return;
						for(TrafficLight li:line.getLightsB()){
							if(li.isUse()){
								haveLightInUse=true;
								Log.i("LOGIN","灯："+li.getUuid());
								break;
							}
						}
					}
					if(haveLightInUse){
						TraffRuleLightPole newLightPole=new TraffRuleLightPole();
						newLightPole.setHoldLine(line);
						newLightPole.setHoldLinePoint(point);
						newLightPole.setLineA(isA);
						ruleIn.getCtlPoles().add(newLightPole);
						LinearLayout traff_set_light_line=(LinearLayout)funContent.findViewById(R.id.traff_set_light_line);
						View view=createTraffCtlPole(ruleIn, newLightPole);
						traff_set_light_line.addView(view);
					}
				}
			}
		}
	}

    private void createTraffCtlPoleLightRedCtlLine(final TraffRuleIn myRuleIn, final TraffRuleLightPole pole, LinearLayout traff_set_light_red_line) {
        // Adds a row to traff_set_light_red_line for each light in use on the pole's side. A row
        // already tied to a red rule from getTraffRuleLightRed carries that rule as its tag and
        // lists its green lines.
        List<TrafficLight> tls = null;
        if (pole.isLineA()) {
            tls = pole.getHoldLine().getLightsA();
        } else {
            tls = pole.getHoldLine().getLightsB();
        }
        if (tls != null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            for (final TrafficLight tl : tls) {
                if (tl.isUse()) {
                    final View lightLayout = inflater.inflate(R.layout.traff_set_light_red, null);
                    String s1 = pole.getHoldLinePoint().getPointId()+"-";
                    String lineName = "";
                    // The name starts at the pole point and runs to the other end of the
                    // controlled line.
                    if(tl.getCtlLine().getA().isMe(pole.getHoldLinePoint().getUuid())){
                        lineName=tl.getCtlLine().getA().getPointId()+"-"+tl.getCtlLine().getB().getPointId();
                    }else{
                        lineName=tl.getCtlLine().getB().getPointId()+"-"+tl.getCtlLine().getA().getPointId();
                    }
                    ((TextView) lightLayout.findViewById(R.id.light_line_name)).setText(lineName);

                    TraffRuleLightRed tlr = pole.getTraffRuleLightRed(tl.getUuid());
                    LinearLayout traff_set_light_green_line = lightLayout.findViewById(R.id.traff_set_light_green_line);
                    traff_set_light_green_line.removeAllViews();
                    if (tlr != null) {
                        //显示一些东西
                        lightLayout.setTag(tlr);
                        ((ImageView) lightLayout.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_select);
                        lightLayout.findViewById(R.id.to_green_line).setVisibility(View.VISIBLE);
                        for (TraffLightRedToGreen greenLine : tlr.getToGreenRules()) {
                            View traff_set_light_green_layout = createTraffCtlToGreen(tlr, greenLine);
                            traff_set_light_green_line.addView(traff_set_light_green_layout);
                        }
                    } else {
                        lightLayout.findViewById(R.id.to_green_line).setVisibility(View.GONE);
                        ((ImageView) lightLayout.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_normal);
                    }

                    //点击事件
                    lightLayout.findViewById(R.id.resume_green_bt_line).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.i("LOGIN", "点击恢复绿灯");
                            // Only one row can be choosing green lines at a time, so a different
                            // waiting row is reset before this one changes.
                            if (curr_traff_set_light_red != null) {
                                TraffRuleLightRed oldLightRed = (TraffRuleLightRed) curr_traff_set_light_red.getTag();
                                TraffRuleLightRed currLightRed = (TraffRuleLightRed) lightLayout.getTag();
                                if (oldLightRed == null || currLightRed == null || !oldLightRed.getUuid().equalsIgnoreCase(currLightRed.getUuid())) {
                                    //将之前的设置 点击这个的不设置进入状态
                                    TextView resume_green_bt_showmsg_old = curr_traff_set_light_red.findViewById(R.id.resume_green_bt_showmsg);
                                    resume_green_bt_showmsg_old.setText(getResources().getString(R.string.workplat_ui_traff_refreshlightgreen));
                                    resume_green_bt_showmsg_old.setTextColor(getResources().getColor(R.color.white));
                                    ((ImageView) curr_traff_set_light_red.findViewById(R.id.resume_green_bt_showimg)).setImageResource(R.drawable.login_check_normal);
                                    Log.i("LOGIN", "curr_traff_set_light_red非空");
                                }
                            }
                            TextView resume_green_bt_showmsg = lightLayout.findViewById(R.id.resume_green_bt_showmsg);
                            Log.i("LOGIN", "当前文字：" + resume_green_bt_showmsg.getText().toString());
                            // The label text is the state: the refresh text means idle, so a click
                            // enters choosing mode and stores this row in
                            // curr_traff_set_light_red, and a second click leaves it.
                            if (resume_green_bt_showmsg.getText().toString().equalsIgnoreCase(getResources().getString(R.string.workplat_ui_traff_refreshlightgreen))) {
                                //进入选择状态
                                resume_green_bt_showmsg.setText(getResources().getString(R.string.workplat_ui_traff_linelighttogreen));
                                resume_green_bt_showmsg.setTextColor(getResources().getColor(R.color.white));
                                ((ImageView) lightLayout.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_select);
                                ((ImageView) lightLayout.findViewById(R.id.resume_green_bt_showimg)).setImageResource(R.drawable.login_check_select);
                                curr_traff_set_light_red = lightLayout;
                                Log.i("LOGIN", "设置成：选择进入线路恢复绿灯");
                            } else {
                                //退出选择状态
                                resume_green_bt_showmsg.setText(getResources().getString(R.string.workplat_ui_traff_refreshlightgreen));
                                resume_green_bt_showmsg.setTextColor(getResources().getColor(R.color.white));
                                ((ImageView) lightLayout.findViewById(R.id.resume_green_bt_showimg)).setImageResource(R.drawable.login_check_normal);
                                curr_traff_set_light_red = null;
                                Log.i("LOGIN", "设置成：进入线路恢复绿灯");
                            }
                        }
                    });
                    lightLayout.findViewById(R.id.light_use).setTag(tl);
                    lightLayout.findViewById(R.id.light_use).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TrafficLight tl = (TrafficLight) v.getTag();
                            // Toggles the light's red rule on the pole. Removing it also clears
                            // any waiting row, whichever row that is. Adding builds a
                            // TraffRuleLightRed tied to the rule, the pole, the controlled line
                            // and the light, and stores it as the row tag.
                            if (pole.isLightInReds(tl.getUuid())) {
                                //设置为不用了
                                ((ImageView) lightLayout.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_normal);
                                pole.dealTraffRuleLightRed(tl.getUuid());
                                lightLayout.findViewById(R.id.to_green_line).setVisibility(View.GONE);

                                //同时删除这个绿灯 将当前恢复绿灯控制体还原
                                if (curr_traff_set_light_red != null) {
                                    TextView resume_green_bt_showmsg_old = curr_traff_set_light_red.findViewById(R.id.resume_green_bt_showmsg);
                                    resume_green_bt_showmsg_old.setText(getResources().getString(R.string.workplat_ui_traff_refreshlightgreen));
                                    resume_green_bt_showmsg_old.setTextColor(getResources().getColor(R.color.white));
                                    ((ImageView) curr_traff_set_light_red.findViewById(R.id.resume_green_bt_showimg)).setImageResource(R.drawable.login_check_normal);
                                    curr_traff_set_light_red = null;
                                }
                            } else {
                                TraffRuleLightRed tlr = new TraffRuleLightRed();
                                tlr.setRuleUuid(myRuleIn.getUuid());
                                tlr.setHoldLine(tl.getCtlLine());
                                tlr.setHoldLineUuid(tl.getCtlLine().getUuid());
                                tlr.setHoldLinePoint(pole.getHoldLinePoint());
                                tlr.setPole(pole);
                                // lineA records whether the pole point is the controlled line's A
                                // end.
                                if (tl.getCtlLine().getA().isMe(pole.getHoldLinePoint().getUuid())) {
                                    //在a
                                    tlr.setLineA(true);
                                } else {
                                    tlr.setLineA(false);
                                }
                                tlr.setLightUuid(tl.getUuid());
                                pole.getLightReds().add(tlr);
                                lightLayout.setTag(tlr);
                                lightLayout.findViewById(R.id.to_green_line).setVisibility(View.VISIBLE);
                                ((ImageView) lightLayout.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_select);
                            }
                        }
                    });
                    traff_set_light_red_line.addView(lightLayout);
                }
            }
        }
    }

    /**
     * One green-line row. Delete removes the green line from the red rule by uuid and removes the
     * row from its parent.
     */
    private View createTraffCtlToGreen(TraffRuleLightRed lightRed, TraffLightRedToGreen greenLine) {
        LayoutInflater inflaterGreen = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View traff_set_light_green_layout = inflaterGreen.inflate(R.layout.traff_set_light_green, null);
        String lname = greenLine.getGreenLine().getA().getPointId() + "-" + greenLine.getGreenLine().getB().getPointId();
        ((TextView) traff_set_light_green_layout.findViewById(R.id.light_line_name)).setText(lname);
        traff_set_light_green_layout.findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightRed.dealGreenLine(greenLine.getUuid());
                LinearLayout p = (LinearLayout) traff_set_light_green_layout.getParent();
                p.removeView(traff_set_light_green_layout);
            }
        });
        return traff_set_light_green_layout;
    }


    private View createTraffCtlPole(final TraffRuleIn myRuleIn, final TraffRuleLightPole pole) {

        // Builds a pole row with its red-light rows below it. Delete removes the pole from the
        // rule, calls destory, removes the row, and clears a waiting red-light row that belonged
        // to this pole.
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View lightLayout = inflater.inflate(R.layout.traff_set_light, null);
        lightLayout.setTag(pole);
        Log.i("LOGIN", "poleuuid=" + pole.getHoldLine().getUuid());
        ((TextView) lightLayout.findViewById(R.id.ctl_line_name)).setText(pole.getHoldLine().getA().getPointId() + "-" + pole.getHoldLine().getB().getPointId());
        ((TextView) lightLayout.findViewById(R.id.ctl_line_point_name)).setText(pole.getHoldLinePoint().getPointId() + "");
        lightLayout.findViewById(R.id.ctl_line_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraffRuleLightPole r = (TraffRuleLightPole) lightLayout.getTag();
                myRuleIn.delTraffRuleLightPole(r);
                r.destory();
                LinearLayout traff_set_light_line = (LinearLayout) lightLayout.getParent();

                traff_set_light_line.removeView(lightLayout);

                //同时删除这个绿灯
                if (curr_traff_set_light_red != null) {
                    TraffRuleLightRed tlr = (TraffRuleLightRed) curr_traff_set_light_red.getTag();
                    if (tlr.getPole().isMe(r.getUuid())) {
                        //还原
                        curr_traff_set_light_red = null;
                    }
                }
            }
        });
        LinearLayout traff_set_light_red_line = lightLayout.findViewById(R.id.traff_set_light_red_line);
        traff_set_light_red_line.removeAllViews();

        createTraffCtlPoleLightRedCtlLine(myRuleIn, pole, (LinearLayout) lightLayout.findViewById(R.id.traff_set_light_red_line));

        return lightLayout;
    }


    /**
     * 设置交通灯控制顺序
     */
    private void showLineLightsView(LinearLayout view, final MapLine line, final MapPoint point, boolean isShow, final lightSeqChangeInterface change) {
        // Rebuilds the light list for one end of a line; with isShow false it stays empty.
        // lightNum counts the other lines at the point, and lights maps each light's name
        // (point->other end) to the light.
        view.removeAllViews();
        if (isShow) {
            int lightNum = 0;
            final Map<String, TrafficLight> lights = new HashMap<String, TrafficLight>();
            for (final MapLine lineOne : point.getLines()) {
                if (lineOne.isMe(line.getUuid())) {
                    continue;
                }
                lightNum++;
            }
            List<TrafficLight> allLights = null;
            if (line.getA().isMe(point.getUuid())) {
                for (final TrafficLight light : line.getLightsA()) {
                    lights.put(getLineNameByPointid(line, light.getCtlLine(), point), light);
                }
                allLights = line.getLightsA();
            } else {
                for (final TrafficLight light : line.getLightsB()) {
                    lights.put(getLineNameByPointid(line, light.getCtlLine(), point), light);
                }
                allLights = line.getLightsB();
            }
            //获取到了灯的情况 开始处理
            for (final TrafficLight lightOne : allLights) {
                final MapLine lineOne = lightOne.getCtlLine();
                if (lineOne.isMe(line.getUuid())) {
                    continue;
                }
                final View mapop_light_one = getLightOneView(line, lineOne, point);
                String lineName = getLineNameByPointid(line, lineOne, point);
                if (mapop_light_one != null) {
                    // With no other lines, the rows are skipped.
                    if (lightNum <= 0) {
                        continue;
                    }
                    //设置交通灯相位顺序的点击事件
                    final int _lightNum = lightNum;
                    final String _findLineName = lineName;
                    mapop_light_one.findViewById(R.id.light_line_change).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //进行线选择
                            String[] lineNames = new String[_lightNum - 1];
                            int index = 0;
                            for (String key : lights.keySet()) {
                                if (key.equalsIgnoreCase(_findLineName)) {
                                    continue;
                                }
                                lineNames[index++] = key;
                            }
                            new PublicAlert(WorkPlatformActivity.this, "红绿灯[" + _findLineName + "]序号调整为:", lineNames, "取消", "确定", mapop_light_one, new PublicAlertListener() {
                                @Override
                                public void showBefore() {
                                    selectRobotPointInput = null;
                                }

                                @Override
                                public void cancel() {
                                }

                                @Override
                                public void ok() {
                                    // The pick is applied only when ok(String) stored one.
                                    // changeLightSeq gets this light's name and the chosen one,
                                    // and change rebuilds the panel.
                                    if (selectRobotPointInput != null) {
                                        line.changeLightSeq(point, _findLineName, selectRobotPointInput);
                                        change.change();
                                    }
                                }

                                @Override
                                public void dismiss() {
                                }

                                @Override
                                public void ok(String select) {
                                    selectRobotPointInput = select;
                                }
                            });
                        }
                    });
                    view.addView(mapop_light_one);
                }
            }
        }
    }

    private String getLineNameByPointid(MapLine atLine, MapLine ctlLine, MapPoint myPoint) {
        MapPoint oPoint = null;
        // Names a line from myPoint's side as "myId->otherId"; for example, point 5 on a line
        // whose ends are 5 and 9 gives "5->9". Returns null when the line does not touch myPoint.
        if (ctlLine.getA().isMe(myPoint.getUuid())) {
            //这个点是开始节点则完全按照A->B
            oPoint = ctlLine.getB();
        } else if (ctlLine.getB().isMe(myPoint.getUuid())) {
            //这个点是结束节点则完全按照B->A
            oPoint = ctlLine.getA();
        } else {
            return null;
        }
        return myPoint.getPointId() + "->" + oPoint.getPointId();
    }

    private View getLightOneView(MapLine atLine, final MapLine ctlLine, final MapPoint myPoint) {
        // Row for the light that atLine keeps at myPoint for ctlLine. Its use toggle switches the
        // light between in use as GREEN and unused as INVALID, then redraws.
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        final View mapop_light_one = inflater.inflate(R.layout.mapop_light_one, null);
        TextView light_line_name = mapop_light_one.findViewById(R.id.light_line_name);
        light_line_name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        light_line_name.setText(getLineNameByPointid(atLine, ctlLine, myPoint));
        final TrafficLight light = atLine.getTrafficLightByPointCtlLine(myPoint, ctlLine);
        if (light.isUse()) {
            ((ImageView) mapop_light_one.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_select);
            ((TextView) mapop_light_one.findViewById(R.id.light_use_showmsg)).setText(getResources().getString(R.string.workplat_ui_line_use));
        } else {
            ((ImageView) mapop_light_one.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_normal);
            ((TextView) mapop_light_one.findViewById(R.id.light_use_showmsg)).setText(getResources().getString(R.string.workplat_ui_line_nouse));
        }
        mapop_light_one.findViewById(R.id.light_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (light.isUse()) {
                    ((ImageView) mapop_light_one.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_normal);
                    ((TextView) mapop_light_one.findViewById(R.id.light_use_showmsg)).setText(getResources().getString(R.string.workplat_ui_line_nouse));
                    light.setUse(false);
                    light.setType(LIGHT_TYPE.INVALID);
                    map.invalidate();
                } else {
                    ((ImageView) mapop_light_one.findViewById(R.id.light_use_showimg)).setImageResource(R.drawable.login_check_select);
                    ((TextView) mapop_light_one.findViewById(R.id.light_use_showmsg)).setText(getResources().getString(R.string.workplat_ui_line_use));
                    light.setUse(true);
                    light.setType(LIGHT_TYPE.GREEN);
                    map.invalidate();
                }
            }
        });

        return mapop_light_one;
    }

	private void pointSelected(final MapPoint p){
		// Replaces the panel with the editor for a tapped point, marks the point selected and
		// flashing, and keeps it as the layout tag. The handlers change the MapPoint in place, and
		// most of them set the unsaved icon.
		LayoutInflater inflater =(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.mapop_point_select,  null);
		
		LinearLayout funContent =(LinearLayout)this.findViewById(R.id.funop_content);
		funContent.removeAllViews();
		funContent.addView(layout);
		p.setNeedSparkle(true);
		p.setSelected(true);
		layout.setTag(p);
		
		final TextView seq = (TextView)layout.findViewById(R.id.seq);
		seq.setText(p.getPointId()+"");
		View seq_line = layout.findViewById(R.id.seq_line);
		seq_line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MapPoint p=(MapPoint)layout.getTag();
				if(p!=null){
					new PublicAlert(WorkPlatformActivity.this, "修改点位序号", p.getPointId()+"", "取消", "确定",layout,  new PublicAlertListener() {
						@Override
						public void showBefore() {
							selectRobotPointInput = null;
						}
						@Override
						public void ok() {
						}
						@Override
						public void cancel() {
						}
						@Override
						public void dismiss() {
						}
						@Override
						public void ok(String input) {
							try{
								// Empty input only logs; a non-integer throws and is caught,
								// leaving the id unchanged.
								if(input!=null&&input.length()>=1){
									MapPoint p=(MapPoint)layout.getTag();
									Log.i("LOGIN", "p="+p.getPointId()+"  input="+input);
									p.setPointId(Integer.parseInt(input));
									seq.setText(p.getPointId()+"");
									Log.i("LOGIN", "p="+p.getPointId()+"  input="+input);
									saveMap.setImageResource(R.drawable.map_save_v);
									map.invalidate();
								}else{
									Log.i("LOGIN", "input 空");
								}
							}catch (Exception e) {
								Log.i("LOGIN", "异常修改点位");
							}
						}
						
					});
				}
			}
		});
		
		final TextView logic_xy = (TextView)layout.findViewById(R.id.logic_xy);
		// Shows the initial coordinates, cut to whole numbers.
		logic_xy.setText((int)p.getInitX()+"/"+(int)p.getInitY());
		
		final TextView showtxt = (TextView)layout.findViewById(R.id.logic_showtxt);
		showtxt.setText(p.getShowText());
		View logic_showtxt_line = layout.findViewById(R.id.logic_showtxt_line);
		logic_showtxt_line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MapPoint p=(MapPoint)layout.getTag();
				if(p!=null){
					new PublicAlert(WorkPlatformActivity.this, "修改点位显示名称", p.getShowText()+"", "取消", "确定",layout,  new PublicAlertListener() {
						@Override
						public void showBefore() {
						}
						@Override
						public void ok() {
						}
						@Override
						public void cancel() {
						}
						@Override
						public void dismiss() {
						}
						@Override
						public void ok(String input) {
							if(input!=null){
								try{
									MapPoint p=(MapPoint)layout.getTag();
									p.setShowText(input);
									showtxt.setText(p.getShowText());
									saveMap.setImageResource(R.drawable.map_save_v);
									map.invalidate();
								}catch (Exception e) {
									
								}
							}
						}
						
					});
				}
			}
		});
		
		
		View move_show = layout.findViewById(R.id.move_show);
		move_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (layout.findViewById(R.id.move).getVisibility() == View.VISIBLE){
					layout.findViewById(R.id.move).setVisibility(View.GONE);
					((ImageView)layout.findViewById(R.id.move_showimg)).setImageResource(R.drawable.login_check_normal);
				} else {
					layout.findViewById(R.id.move).setVisibility(View.VISIBLE);
					((ImageView)layout.findViewById(R.id.move_showimg)).setImageResource(R.drawable.login_check_select);
				}
			}
		});
		
		
		TextView del = (TextView)layout.findViewById(R.id.del);
		del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the point clears the whole panel.
				MapInfo.getInstance().removeMapPoint(p.getUuid());
				LinearLayout funContent =(LinearLayout)WorkPlatformActivity.this.findViewById(R.id.funop_content);
				funContent.removeAllViews();
				
				saveMap.setImageResource(R.drawable.map_save_v);
				map.invalidate();
			}
		});
		
		final EditText unit = (EditText)layout.findViewById(R.id.unit);
		
		View move_left = layout.findViewById(R.id.move_left);
		move_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String s = unit.getText().toString();
				// A move is applied only when the unit field holds a number. The unit is in the same
				// coordinates as p.x and p.y.
				if(isUnit(s)){
					float mu = Float.parseFloat(s);
					float[] src = new float[]{p.x-mu, p.y};
					float[] init =map.xyToInitxy(src);
					p.setInitX(init[0]);
					p.setInitY(init[1]);
					p.x = p.x-mu;
					
					logic_xy.setText((int)p.getInitX()+"/"+(int)p.getInitY());
					saveMap.setImageResource(R.drawable.map_save_v);
					map.invalidate();
				}
			}
		});
		View move_right = layout.findViewById(R.id.move_right);
		move_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String s = unit.getText().toString();
				if(isUnit(s)){
					float mu = Float.parseFloat(s);
					// Same as the left move but adds mu to x. Down adds to y and up subtracts,
					// since screen y grows downward.
					float[] src = new float[]{p.x+mu, p.y};
					float[] init =map.xyToInitxy(src);
					p.setInitX(init[0]);
					p.setInitY(init[1]);
					p.x = p.x+mu;
					logic_xy.setText((int)p.getInitX()+"/"+(int)p.getInitY());
					saveMap.setImageResource(R.drawable.map_save_v);
					map.invalidate();
				}
			}
		});
		View move_down = layout.findViewById(R.id.move_down);
		move_down.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String s = unit.getText().toString();
				if(isUnit(s)){
					float mu = Float.parseFloat(s);
					float[] src = new float[]{p.x, p.y+mu};
					float[] init =map.xyToInitxy(src);
					p.setInitX(init[0]);
					p.setInitY(init[1]);
					p.y = p.y+mu;
					logic_xy.setText((int)p.getInitX()+"/"+(int)p.getInitY());
					saveMap.setImageResource(R.drawable.map_save_v);
					map.invalidate();
				}
			}
		});
		View move_up = layout.findViewById(R.id.move_up);
		move_up.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String s = unit.getText().toString();
				if(isUnit(s)){
					float mu = Float.parseFloat(s);
					float[] src = new float[]{p.x,p.y-mu};
					float[] init =map.xyToInitxy(src);
					p.setInitX(init[0]);
					p.setInitY(init[1]);
					p.y = p.y-mu;
					logic_xy.setText((int)p.getInitX()+"/"+(int)p.getInitY());
					saveMap.setImageResource(R.drawable.map_save_v);
					map.invalidate();
				}
			}
		});
		
		

		//序号显示名称 选择
		ArrayAdapter<String> adaptershowtype = new ArrayAdapter<String>(this, R.layout.spinner_text, new String[]{"序号","名称"});
		Spinner spshowtype = (Spinner) layout.findViewById(R.id.show_type);
		adaptershowtype.setDropDownViewResource(R.layout.spinner_item);
		spshowtype.setAdapter(adaptershowtype);
		// Position 0 shows the point id and position 1 the show text, as drawPoint reads it.
		spshowtype.setSelection(p.getShowType(), true);
		spshowtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				p.setShowType(position);
				map.invalidate();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		//显示隐藏 选择
		ArrayAdapter<String> adaptermodel = new ArrayAdapter<String>(this, R.layout.spinner_text, new String[]{"显示","隐藏"});
		Spinner spmodel = (Spinner) layout.findViewById(R.id.is_show);
		adaptermodel.setDropDownViewResource(R.layout.spinner_item);
		spmodel.setAdapter(adaptermodel);
		if(p.isShow()){
			spmodel.setSelection(0, true);
		}else{
			spmodel.setSelection(1, true);
		}
		spmodel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position==0){
					p.setShow(true);
					saveMap.setImageResource(R.drawable.map_save_v);
				}else{
					p.setShow(false);
					saveMap.setImageResource(R.drawable.map_save_v);
				}
				map.invalidate();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		
		

		//配置点位编码
		BussPoint bp = BussPoint.getInstance().getBussPointById(p.getBussPointId());
		// A bound business point also sets the point's type.
		if(bp!=null){
			((TextView)layout.findViewById(R.id.busspoint_code)).setText(bp.getCode());
			((TextView)layout.findViewById(R.id.busspoint_name)).setText(bp.getName());
			((TextView)layout.findViewById(R.id.busspoint_desc)).setText(bp.getDesc());
			p.setType(bp.getType());		
		}
		
		
		// The free codes are read once, when the panel opens.
		final List<BussPoint> bpNoUsed = BussPoint.getInstance().getNoUsedPoints();
		TextView busspotchange = (TextView)layout.findViewById(R.id.busspoint_change);
		busspotchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens when there is a free code, or when the point already has a code
				// to remove; the first option removes it.
				if(bpNoUsed.isEmpty()&&p.getBussPointId()==0){
					YHUtil.Alert(WorkPlatformActivity.this, "没有未使用的点位编码！");
				}else{
					String[] optoins =new String[bpNoUsed.size()+1];
					optoins[0]="删除点位编码";
					for(int i=0;i<bpNoUsed.size();i++){
						optoins[i+1]=bpNoUsed.get(i).getCode()+"-"+bpNoUsed.get(i).getName();
					}
					new PublicAlert(WorkPlatformActivity.this, "选择点位编码", optoins, "取消", "确定",layout,  new PublicAlertListener() {
						@Override
						public void showBefore() {
							selectRobotPointInput=null;
						}
						@Override
						public void ok() {
							if(selectRobotPointInput!=null){
								saveMap.setImageResource(R.drawable.map_save_v);
								// Removing frees the old code, clears the labels, and returns the
								// point to its id text, the CREATED type and business id 0.
								if(selectRobotPointInput.equalsIgnoreCase("删除点位编码")){
									BussPoint bp = BussPoint.getInstance().getBussPointById(p.getBussPointId());
									if(bp!=null){
										bp.setUsed(false);
									}
									((TextView) layout.findViewById(R.id.busspoint_code)).setText("");
									((TextView) layout.findViewById(R.id.busspoint_name)).setText("");
									((TextView) layout.findViewById(R.id.busspoint_desc)).setText("");
									
									p.setShowText(p.getPointId()+"");
									p.setType(POINT_TYPE.CREATED);
									p.setBussPointId(0);
									
									((TextView) layout.findViewById(R.id.logic_showtxt)).setText(p.getShowText());
									
								}else{
									for(int i=0;i<bpNoUsed.size();i++){
										String str=bpNoUsed.get(i).getCode()+"-"+bpNoUsed.get(i).getName();
										// The choice is matched by its "code-name" text. The old
										// code is freed, the new one is marked used, and its map
										// name, if any, becomes the show text.
										if(str.equalsIgnoreCase(selectRobotPointInput)){
											BussPoint bp = BussPoint.getInstance().getBussPointById(p.getBussPointId());
											if(bp!=null){
												bp.setUsed(false);
											}
											bpNoUsed.get(i).setUsed(true);
											p.setBussPointId(bpNoUsed.get(i).getId());
											p.setType(bpNoUsed.get(i).getType());
											if(bpNoUsed.get(i).getNameMap()!=null&&bpNoUsed.get(i).getNameMap().length()>0){
												p.setShowText(bpNoUsed.get(i).getNameMap());
											}
											((TextView) layout.findViewById(R.id.busspoint_code)).setText(bpNoUsed.get(i).getCode());
											((TextView) layout.findViewById(R.id.busspoint_name)).setText(bpNoUsed.get(i).getName());
											((TextView) layout.findViewById(R.id.busspoint_desc)).setText(bpNoUsed.get(i).getDesc());
											((TextView) layout.findViewById(R.id.logic_showtxt)).setText(p.getShowText());
											map.invalidate();
											break;
										}
									}
								}
							}
						}
						@Override
						public void cancel() {}
						@Override
						public void dismiss() {}
						@Override
						public void ok(String input) {
							selectRobotPointInput = input;
						}
					});
				}
				
				
				
			}
		});
		
		ArrayAdapter<String> adapterCtlRadius= new ArrayAdapter<String>(this, R.layout.spinner_text, new String[]{"有","无"});
		Spinner spCtlRadius = (Spinner) layout.findViewById(R.id.have_ctl_radius);
		adapterCtlRadius.setDropDownViewResource(R.layout.spinner_item);
		spCtlRadius.setAdapter(adapterCtlRadius);
		final TextView ctl_radius = (TextView)layout.findViewById(R.id.ctl_radius);
		// Position 0 turns the radius on and shows its row; position 1 turns it off and hides the
		// row.
		spCtlRadius.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
					MapPoint p=(MapPoint)layout.getTag();
					if(position==0){//有
						p.setHaveCtlRadius(true);
						layout.findViewById(R.id.ctl_radius_line).setVisibility(View.VISIBLE);
						ctl_radius.setText(p.getCtlRadius());
					}else{//无
						p.setHaveCtlRadius(false);
						layout.findViewById(R.id.ctl_radius_line).setVisibility(View.GONE);
					}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		if(p.isHaveCtlRadius()){
			spCtlRadius.setSelection(0, true);
		}else{
			spCtlRadius.setSelection(1, true);
		}
		
		
		layout.findViewById(R.id.ctl_radius_line).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MapPoint p=(MapPoint)layout.getTag();
				if(p!=null){
					new PublicAlert(WorkPlatformActivity.this, "修改点位防碰半径(米)", p.getCtlRadius()==null?"":p.getCtlRadius(), "取消", "确定",layout,  new PublicAlertListener() {
						@Override
						public void showBefore() {
						}
						@Override
						public void ok() {
						}
						@Override
						public void cancel() {
						}
						@Override
						public void dismiss() {
						}
						@Override
						public void ok(String input) {
							if(input!=null){
								try{
									// Empty input is allowed; otherwise it must parse as a float.
									// The value is kept as text.
									if(input.length()>0){
										Float.parseFloat(input);
									}
									MapPoint p=(MapPoint)layout.getTag();
									p.setCtlRadius(input);
									ctl_radius.setText(p.getCtlRadius());
								}catch (Exception e) {
									YHUtil.Alert(WorkPlatformActivity.this, "请输入半径,单位米");
								}
							}
						}
						
					});
				}
			}
		});
		
		
		map.invalidate();
	}

	private void lineCreate(float x,float y,float initx,float inity) {
    	// Builds a line from two taps on points in L_CREATE mode; a tap away from any point does
    	// nothing. When MapInfo starts a new line, a fresh panel is added; addConnectLinePoint
    	// then fills A, and on the second tap B.
    	MapPoint p= MapInfo.getInstance().getNearPoint(x, y);
    	if (p!=null) {
    		p.setSelected(true);
    		if (MapInfo.getInstance().isNewLineCreate()) {
    			MapInfo.getInstance().beginConnectLine();
    			LinearLayout funContent=(LinearLayout) findViewById(R.id.funop_content);
    			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			createLineView=layoutInflater.inflate(R.layout.mapop_line_create, null);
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
    			// Once B is set, the map is marked unsaved and B's move row is bound; before that,
    			// only A's row is bound.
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
        			createLineView.findViewById(R.id.line_a_move).setTag(line.getA());
        			bundlePointMove(createLineView.findViewById(R.id.line_a_move),new moveIngerface() {
						@Override
						public void move() {
							TextView angle=(TextView) createLineView.findViewById(R.id.line_angle);
			    			angle.setText(""+MapInfo.getInstance().getCurrConnectLine().getAngle());
						}
					});
    			}
    			// The uuid is captured now, so delete removes this line even after later lines are
    			// started.
    			final String lineUuid=line.getUuid();
    			createLineView.findViewById(R.id.del).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MapInfo.getInstance().delLine(lineUuid);
						
						LinearLayout funContent=(LinearLayout) findViewById(R.id.funop_content);
						// The del button's tag is its own panel, so only that panel is removed.
						funContent.removeView((View)v.getTag());
		    			saveMap.setImageResource(R.drawable.map_save_v);
		    			
		    			map.invalidate();
					}
				});
    			map.invalidate();
    		}
    	}
	}
	
	private void pointCreate(float x,float y,float initx,float inity) {
		// Adds a point at the tap in P_CREATE mode and appends its panel without clearing earlier
		// ones. Each new point keeps its panel until it is deleted or the operation changes.
		saveMap.setImageResource(R.drawable.map_save_v);
		MapPoint p=MapInfo.getInstance().addMapPoint(x, y,initx,inity);
		p.setSelected(true);
		LinearLayout funContent=(LinearLayout) findViewById(R.id.funop_content);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout=layoutInflater.inflate(R.layout.mapop_point_create, null);
		layout.setTag(p);
		TextView tvX=(TextView) layout.findViewById(R.id.xy);
		// Shows the initial coordinates, cut to whole numbers.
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
				if (isUnit(s)) {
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
				if (isUnit(s)) {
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
				if (isUnit(s)) {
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
				if (isUnit(s)) {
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
									// never applied. The input alert calls only ok(String), which
									// records the text and applies it through ok().
									selectRobotPointInput=null;
								}
								
								@Override
								public void ok(String input) {
									selectRobotPointInput=input;
									ok();
								}
								
								@Override
								public void ok() {
									if (selectRobotPointInput!=null) {
										try {
											MapPoint p=(MapPoint) layout.getTag();
											p.setPointId(Integer.parseInt(selectRobotPointInput));
											TextView tv=(TextView) layout.findViewById(R.id.showtext);
											tv.setText(p.getPointId()+"");
											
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
	
	private void bundleLineMove(View layout,moveIngerface mi) {
		// Binds the four arrows of a curve row to shift the line's control point by the typed
		// unit. The screen point and its initial-coordinate twin from map.xyToInitxy are stored
		// together so they agree.
		final EditText unit=(EditText) layout.findViewById(R.id.unit);
		layout.findViewById(R.id.move_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String s=unit.getText().toString();
				if (isUnit(s)) {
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
				if (isUnit(s)) {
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
				if (isUnit(s)) {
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
				if (isUnit(s)) {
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
	
	private void bundlePointMove(View layout,moveIngerface mi) {
		// Binds the four arrows of a move row to nudge the point stored as the row's tag, then
		// calls mi so the panel can refresh. The row's tag must be set before this call.
		final EditText unit=(EditText) layout.findViewById(R.id.unit);
		layout.findViewById(R.id.move_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MapPoint p=(MapPoint) layout.getTag();
				String s=unit.getText().toString();
				if (isUnit(s)) {
					float mu=Float.parseFloat(s);
					// The initial coordinates are worked out from the proposed screen position
					// before p.x changes. That keeps the stored init position and the screen
					// position in step. Empty or non-numeric text does nothing.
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
				if (isUnit(s)) {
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
				if (isUnit(s)) {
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
				if (isUnit(s)) {
					float mu=Float.parseFloat(s);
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
		// Resources.getIdentifier returns 0 when no resource matches.
		int id = getResources().getIdentifier(strId, type,
				packageName);

		return id;

	}

	private boolean isUnit(String s) {
		// Float.parseFloat trims spaces and accepts forms such as "1e2" or "NaN", so those pass as
		// units too.
		try {
			Float.parseFloat(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public int dip2px(float dpValue) {
		// Rounds to the nearest pixel: with density 1.5, 7 dp gives 10.5 + 0.5 = 11 px.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	@Override
	protected void onPause() {
		// The thread keeps running but skips each cycle while paused; onResume clears the flag.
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
		
		// The thread exits after its current 800 ms sleep.
		mapSparkle.stop=true;
		
	}
	
	private void saveMapInfo(MapInfo map) {
		// Stores NAME, IMGVER_CODE and IMG_PATH under the map's dbId in one JSON object kept by
		// YHUtil. The entry for that key is added or replaced and other keys are kept; for
		// example, dbId 3 is stored under "3".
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
	 * ignoring case, and the version code exactly. The image file (IMG_PATH) must also exist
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
					File photoFile = new File(path, map.getImgName());
					if (photoFile.exists()) {
						r=false;
					}
				}
			}
		}
		
		return r;
	}

	private void showMapAreaOpton(){
		// Fills the area spinner and opens the first area. MapInfo gets its image name and dbId
		// first, so resetMap reads the right cached file. If the saved info differs or the file is
		// missing, the image is downloaded; otherwise map info and xlines are requested directly.
		String[] areas = new String[mapAreas.size()];
		for(int i = 0 ;i < mapAreas.size();i++){
			areas[i] = mapAreas.get(i).getName();
		}
		ArrayAdapter<String> adapter = 
				new ArrayAdapter<String>(this,R.layout.spinner_text,areas);
		Spinner sp = (Spinner) findViewById(R.id.map_area_option);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		sp.setAdapter(adapter); 
		MapInfo.getInstance().setImgName(this.mapAreas.get(0).getImgName());
		MapInfo.getInstance().setDbId(mapAreas.get(0).getDbId());
		if(this.isSavedMapInfoVary(mapAreas.get(0))){
			loading.show();
			service.getMapImg(mapAreas.get(0));
		}else{
			loading.show();
			canGetRobotRealInfo = false;
			// Reset before the request, as on a downloaded image (50002): the reply replaces the
			// points on the socket thread.
			resetMap();
			service.initMapInfo(mapAreas.get(0).getDbId());
			service.getXLines(mapAreas.get(0).getDbId());
			getMapImgOk = true;
		}
		// Only the first call sets currMapId; later changes come from the spinner.
		if(currMapId < 1){
			currMapId = mapAreas.get(0).getDbId();
		}
		sp.setSelection(0, true);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				// A switch sets currMapId at once, so polling uses the new map. A download pauses
				// MapSparkle until a later map reply resumes it.
				currMapId = mapAreas.get(position).getDbId();
				if(WorkPlatformActivity.this.isSavedMapInfoVary(mapAreas.get(position))){
					WorkPlatformActivity.this.loading.show();
					mapSparkle.pause = true;
					WorkPlatformActivity.this.service.getMapImg(mapAreas.get(position));
				}else{
					loading.show();
					Log.i("LOGIN", "切换地图ID="+currMapId);
					WorkPlatformActivity.this.service.initMapInfo(mapAreas.get(position).getDbId());
					WorkPlatformActivity.this.service.getXLines(mapAreas.get(position).getDbId());
					getMapImgOk = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}});
	}
	
	private void showMissionStatics(MissionStatics st){
		// Writes the executing, error and not-issued mission counts to the main bar.
		TextView textView = (TextView)this.findViewById(R.id.mission_execting_num);
		textView.setText(""+st.getExecting());
		TextView errText = (TextView)this.findViewById(R.id.mission_err_num);
		errText.setText(""+st.getErr());
		TextView noissText = (TextView)this.findViewById(R.id.mission_noissue_num);
		noissText.setText(""+st.getNoIssue());
	}
	
	private void showRobotNumInfo(RobotStateStatic st){
		// Copies each RobotStateStatic count into its own TextView in the status bar.
		TextView text=(TextView)this.findViewById(R.id.robot_num_sum);
		text.setText(""+st.getRobotSum());
		
		TextView text2=(TextView)this.findViewById(R.id.robot_connect_num);
		text2.setText(""+st.getOnlineSum());
		TextView text2_=(TextView)this.findViewById(R.id.robot_disconnect_num);
		text2_.setText(""+st.getOfflineSum());
		
		TextView text3=(TextView)this.findViewById(R.id.robot_work_num);
		text3.setText(""+st.getWorkingSum());
		TextView text4=(TextView)this.findViewById(R.id.robot_net_num);
		text4.setText(""+st.getNetModelSum());
		
		TextView text5=(TextView)this.findViewById(R.id.robot_idle_num);
		text5.setText(""+st.getIdleSum());
		TextView text6=(TextView)this.findViewById(R.id.robot_recharge_num);
		text6.setText(""+st.getRechargeSum());
		
		TextView text7=(TextView)this.findViewById(R.id.power_1_num);
		text7.setText(""+st.getBattery0Sum());
		TextView text8=(TextView)this.findViewById(R.id.power_2_num);
		text8.setText(""+st.getBattery1Sum());
		TextView text9=(TextView)this.findViewById(R.id.power_3_num);
		text9.setText(""+st.getBattery2Sum());
		TextView text10=(TextView)this.findViewById(R.id.power_4_num);
		text10.setText(""+st.getBattery3Sum());
	}

	private void changeMapVareRobotRealTimePos(){
		// Puts every known robot back at its initial coordinates, ends any zoom on it, marks it as
		// not existing, and moves it by the first map point's offset from its initial place.
		// Example: a first point at initial (100,50) drawn at (160,80) shifts a robot at (10,10)
		// to (70,40). Nothing happens without robots or points.
		if(robotsPos == null || robotsPos.isEmpty() || MapInfo.getInstance().getPoints().isEmpty()){
			return;
		}
		MapPoint p1 = MapInfo.getInstance().getPoints().get(0);
		for(RobotRealState rl : this.robotsPos){
			rl.setX(rl.getInitX());
			rl.setY(rl.getInitY());
			rl.endScale();
			rl.setExist(false);
			if(p1 != null){
				rl.offset(p1.getX() - p1.getInitX(), p1.getY() - p1.getInitY());
			}
		}
	}
	
	
	private void showRobotRealTimePos(List<RobotRealState> rs){
		// Merges a server reply into robotsPos. An empty reply, or a map with no points, hides
		// every robot. Robots missing from the reply are flagged deleted and hidden.
		if(robotsPos == null){
			robotsPos = new ArrayList<RobotRealState>();
		}
		if(rs == null || rs.isEmpty() || MapInfo.getInstance().getPoints().isEmpty()){
			for(RobotRealState rl : this.robotsPos){
				rl.setCanShow(false);
			}
			return;
		}
		MapPoint p1 = MapInfo.getInstance().getPoints().get(0);
		for(RobotRealState rl : this.robotsPos){
			boolean isDel = true;
			for(RobotRealState r : rs){
				if(r.getId() == rl.getId()){
					isDel = false;
					break;
				}
			}
			rl.setDel(isDel);
			if(isDel){
				rl.setCanShow(false);
			}
		}
		for(RobotRealState r : rs){
			boolean isNew = true;
			// A robot marked in scale ends the whole update here, so robots later in the reply are
			// not merged this time.
			if(r.isInScale()){
				return;
			}
			for(RobotRealState rl : this.robotsPos){
				if(r.getId() == rl.getId()){
					isNew = false;
					rl.setExist(true);
					rl.setName(r.getName());
					rl.setAgvColorIdx(r.getAgvColorIdx());
					rl.setShowRunDir(r.isShowRunDir());
					//robot_cant_show
					if(!r.isCanShow()){
						rl.setCanShow(r.isCanShow());
						rl.setOnline(false);
						continue;
					}
					if(!r.isOnline()){
						rl.setOnline(false);
						continue;
					}
					// The animation counter restarts when the robot enters state 2 or its near
					// point changes.
					if(rl.getState() != 2 && r.getState() == 2){
						rl.setMagneticLineShowTimes(0);
					}
					if(rl.getNearPointUuid() != null && !rl.getNearPointUuid().equalsIgnoreCase(r.getNearPointUuid())){
						rl.setMagneticLineShowTimes(0);
						Log.i("LOGIN", "点位切换重新设置");
					}
					rl.setCanShow(r.isCanShow());
					rl.setOnline(true);

					rl.setAngle(r.getAngle());
					rl.setBattery(r.getBattery());
					rl.setNearPointUuid(r.getNearPointUuid());
					float f = r.getInitX() - rl.getInitX();
					float f1 = r.getInitY() - rl.getInitY();
					rl.setInitX(r.getInitX());
					rl.setInitY(r.getInitY());
					rl.setOnLineAUuid(r.getOnLineAUuid());
					rl.setOnLineBUuid(r.getOnLineBUuid());
					rl.setDisToAScale(r.getDisToAScale());
					rl.setRotate(r.getRotate());
					rl.setImgIdx(r.getImgIdx());
					rl.setA(r.getA());
					rl.setB(r.getB());
					// The position is rebuilt from the initial coordinates plus the first point's
					// offset, the same rule changeMapVareRobotRealTimePos uses.
					rl.x = r.getInitX();
					rl.y = r.getInitY();
					if(p1 != null){
						rl.offset(p1.getX() - p1.getInitX(), p1.getY() - p1.getInitY());
					}
					
					rl.setRobotX(r.getRobotX());
					rl.setRobotY(r.getRobotY());
					rl.setSpeed(r.getSpeed());
					rl.setState(r.getState());
					rl.setColor(r.getColor());
				}
				
			}
			// A new robot gets the current icon and, if it is online, its offset position; it is
			// added even when offline.
			if(isNew){
				r.setExist(true);
				r.setAgvImg(agvImg);
				
				if(r.isOnline()){
					if(p1!=null){
						r.x = r.getInitX();
						r.y = r.getInitY();
						r.offset(p1.getX() - p1.getInitX(), p1.getY() - p1.getInitY());
					}
				}
				this.robotsPos.add(r);
				
			}
			
		}
	}
	
	private void setAutoScale(){
		// Replays the fit from resetMap through the same pan and zoom calls the view uses, so
		// robots move with the map: pan by autoXoff and autoYoff, then zoom around autoPointF by
		// autoScale. Errors are ignored.
		try{
			map.setImageBitmap(autoBitmap);
			this.move(autoXoff, autoYoff);
			this.zoomStart(autoPointF);
			this.zoomingScale(autoScale);
			Log.i("LOGIN", "缩放倍数："+autoScale);
			this.zoomEnd();
			map.invalidate();
			// Re-applies the lock after the programmatic zoom.
			map.setLockImg(isLockImg);
		}catch(Exception e){
			
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
			int orientation = getResources().getConfiguration().orientation;
		}
	}
	
	/**
	 * Background loop that drives redraws and polling every 800 ms. stop and pause are volatile
	 * because the UI thread sets them. The service methods are called from this thread, and their
	 * replies come back through mHandler.
	 */
	class MapSparkle extends Thread{
		volatile boolean stop =false;
		volatile boolean pause = false;
		boolean isGetRMInfo=false;
		@Override
		public void run() {
			while(!stop){
				try{
					// Interruptions are ignored; stop is checked after each sleep.
					this.sleep(800);
				}catch(Exception e){
					
				}
				if(pause){
					continue;
				}
				//闪烁
				if(MapInfo.getInstance().needSparkle()){
					// Redraws from this thread happen only while something on the map flashes.
					Message message=new Message();
					message.what=MAP_SPARKLE;
					mHandler.sendMessage(message);
				}
				int currOpIdx = MapInfo.getInstance().getCurrOperation().getIndex();
				int rule_idx = MAPFUN_CODE.T_RULE.getIndex();
				//机器人实时位置
				if(canGetRobotRealInfo && currMapId > 0){
					// Cleared before the request so the next cycle sends nothing until mHandler
					// re-opens the gate.
					canGetRobotRealInfo = false;
					service.getRobotRealTimeInfo(currMapId);
				}
				
				if(needGetRobotLog){
					// Sent every cycle while the robot panel wants a log, without waiting for
					// replies.
					service.getRobotCurrInfo(getRobotLogRid);
				}
				
			}
		}
		
	}
	
	/**
	 * Rebuilds the function panel when the map-operation spinner changes. The operation comes from
	 * the item's text through MAPFUN_CODE.operation, so the spinner text must match the operation
	 * names.
	 */
	class funSelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			Log.i("LOGIN", "选中："+position+"  "+funs[position]);
			Log.i("LOGIN", "文字："+((TextView)view).getText().toString());
			MAPFUN_CODE selectFun = MAPFUN_CODE.operation(((TextView)view).getText().toString());
			int index = selectFun.getIndex();
			LinearLayout funContent = (LinearLayout)findViewById(R.id.funop_content);
			// Every selection drops the panel's rule, any waiting red-light row, robot log polling
			// and the password window.
			funContent.setTag(null);
			curr_traff_set_light_red = null;
			needGetRobotLog = false;
			lastCheckSingleFunTime = 0;
			// The panel is rebuilt only for a new operation. Point and line operations get an
			// empty panel that taps then fill.
			if(index != MapInfo.getInstance().getCurrOperation().getIndex()){
				funContent.removeAllViews();
				LayoutInflater inflater =  
						(LayoutInflater)WorkPlatformActivity.this.getSystemService(  
								Context.LAYOUT_INFLATER_SERVICE);
				if(index == MAPFUN_CODE.VIEW.getIndex()){
					View layout = inflater.inflate(R.layout.mapop_view, null);
					WorkPlatformActivity.this.bundleResetMap(layout.findViewById(R.id.map_reset));
					WorkPlatformActivity.this.bundleSetMapSrc(layout.findViewById(R.id.map_setsrc));
					WorkPlatformActivity.this.bundleMapAutoScale(layout.findViewById(R.id.map_autoscale));
					bundleMapShowEvent(layout);
					funContent.addView(layout);
				}else if(index == MAPFUN_CODE.T_RULE.getIndex()){
					View layout = inflater.inflate(R.layout.traff_set, null);
					layout.findViewById(R.id.save).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(final View v) {
							// The rule comes from the panel tag that traffSet sets; without one,
							// the button does nothing.
							final TraffRuleIn ruleIn = (TraffRuleIn)((LinearLayout)findViewById(R.id.funop_content)).getTag();
							if(ruleIn != null){
								Log.i("LOGIN", ruleIn.toJson().toJSONString());
								new PublicAlert(WorkPlatformActivity.this, "确认保存交规？", "取消", "确定", v,
										new PublicAlertListener() {
											@Override
											public void showBefore() {

											}

											@Override
											public void cancel() {

											}

											@Override
											public void ok() {
												loading.show();
												WorkPlatformActivity.this.service.saveTraffRuleIn(ruleIn);
											}

											@Override
											public void dismiss() {

											}

											@Override
											public void ok(String input) {

											}
										});
							}
						}});
					layout.findViewById(R.id.del).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(final View v) {
							final TraffRuleIn ruleIn = (TraffRuleIn)((LinearLayout)findViewById(R.id.funop_content)).getTag();
							if(ruleIn != null){
								new PublicAlert(WorkPlatformActivity.this, "确认删除交规？", "取消", "确定", v,
										new PublicAlertListener() {
											@Override
											public void showBefore() {

											}

											@Override
											public void cancel() {

											}

											@Override
											public void ok() {
												loading.show();
												WorkPlatformActivity.this.service.deleteTraffRuleIn(ruleIn.getUuid());
											}

											@Override
											public void dismiss() {

											}

											@Override
											public void ok(String input) {

											}
										});
							}
						}});
					funContent.addView(layout);
				}else if(index == MAPFUN_CODE.LIGHT.getIndex()){
					View layout = inflater.inflate(R.layout.mapop_light_op, null);
					funContent.addView(layout);
				}else if(index == MAPFUN_CODE.TRACTL.getIndex()){
					View layout = inflater.inflate(R.layout.mapop_tractl, null);
					layout.findViewById(R.id.tractl_obtained).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							// Switches the list to obtained areas, fetches it again and highlights
							// this tab.
							isShowTraffCtlObtained = true;
							service.getTraffCtlInfo(currMapId);
							LinearLayout as = (LinearLayout)v.getParent(); 
							((TextView)as.findViewById(R.id.tractl_released)).setTextColor(
									getResources().getColor(R.color.global_font_color_black_11));
							((TextView)as.findViewById(R.id.tractl_obtained)).setTextColor(
									getResources().getColor(R.color.global_font_color_green));
						}});
					layout.findViewById(R.id.tractl_released).setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							isShowTraffCtlObtained = false;
							service.getTraffCtlInfo(currMapId);
							LinearLayout as = (LinearLayout)v.getParent(); 
							((TextView)as.findViewById(R.id.tractl_obtained)).setTextColor(
									getResources().getColor(R.color.global_font_color_black_11));
							((TextView)as.findViewById(R.id.tractl_released)).setTextColor(
									getResources().getColor(R.color.global_font_color_green));
						}});
					funContent.addView(layout);
					// Fetches the list as soon as the panel opens.
					service.getTraffCtlInfo(currMapId);
				}else if(index == MAPFUN_CODE.MOVROBOT.getIndex()){
					View layout = inflater.inflate(R.layout.mapop_robot, null);
					bundleMapOpRobotEvent(layout);
					// Starts log polling for getRobotLogRid at once.
					needGetRobotLog = true;
					funContent.addView(layout);
				}else if(index == MAPFUN_CODE.SIMULATION.getIndex()){
					View layout = inflater.inflate(R.layout.mapop_simu, null);
					bundleMapOpSimu(layout);
					funContent.addView(layout);
				}
				// Drops any line connection in progress and its panel.
				MapInfo.getInstance().beginConnectLine();
				createLineView = null;
				map.invalidate();
				
			}
			// Set after the panel is built, so the next tap acts in the new mode; it also runs
			// when the operation did not change.
			MapInfo.getInstance().setCurrOperation(MAPFUN_CODE.index(index));
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
		
	}
}
