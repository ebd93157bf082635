package com.yh.infogo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caverock.androidsvg.SVG;
import com.yh.info.app.mainfunbt.FunService;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.RobotRealState;
import com.yh.infogo.app.model.RobotRealTimeInfo;
import com.yh.infogo.app.model.RobotState;
import com.yh.infogo.app.rt.RobotRealTime;
import com.yh.infogo.app.util.YHUtil;
import java.util.List;

public class WorkPlatformActivity extends Activity implements MapOpInterface,MenuClickInterface {
	
	private static final int LOCAL_PHOTO = 1001;
	private static final String MAP_PHOTO_NAME = "map_yh.png";
	private static final int SET_SVG_BK = 23000;

	private RobotRealTime realTime;
	private MatrixImageView map;
	private final int GET_RTSTATE_PERIOD = 800;
	private boolean isOpenAutoScale = true;
	private Bitmap autoBitmap;	
	private Matrix autoMatrix;
	private PointF autoPointF;//仅用于测量提供放缩
	private float autoScale;
	private float autoXoff;
	private float autoYoff; 

	private TextView currMapOpTv;//当前地图操作按钮
	private Spinner funList;//地图操作
	private String[] funs;//地图操作选项
	
	private int screenWidth;
	private User user;
	private Dialog loading;
	
	private MapSparkle mapSparkle;//地图刷新线程
	private final static int MAP_SPARKLE = 30000;//地图刷新消息id
	private int currMapId = 0;//当前打开的地图ID
	private CustomWin mywin;
	private CustomWin accountMenu;
	private WorkPlatformService service;
	private FunService robotService;

	private RobotState robot;
	private boolean canGetRobotRealInfo = false;

	private List<MapInfo> mapAreas;
	private List<RobotRealState> robotsPos;
	private JSONObject xlines;
	private SVG svg;
	private String photoLocalPath;

	private View createLineView;
	private View curr_traff_set_light_red;
	private ImageView saveMap;
	private RelativeLayout saveMapLine;

	//图层设置
	private boolean isLockImg = false;
	private boolean isShowLine = false;
	private boolean isShowXLine = false;
	private boolean isShowLineDir = false;
	private boolean isShowPoint = false;
	private boolean isShowPointRun = false;
	private boolean isShowLight = false;
	private boolean isShowBk = true;
	private boolean isShowRobot = true;
	private boolean isShowRobotImg = true;
	private boolean isShowAgvPosP = false;
	private boolean isShowLineBiZhang = false;
	private boolean isShowTraffCtlObtained = true;
	
	private boolean getMapImgOk = false;
	private int currMapOperationMethod = MAPFUN_CODE.VIEW.getIndex();//进入界面时的地图操作方式	
	private boolean needGetRobotLog = false;
	private int getRobotLogRid = 0;				//发送指令获取Robot当前PDU信息
	public static final int QUIT_APP = 30001;
	private long lastCheckSingleFunTime = 0;

  	//用于记录需要选中的机器人Point
  	private String selectRobotPointInput = null; 

	private Bitmap agvImg;
	/**
	 * Scale factor for the robot (agvImg) bitmap drawn on the map.
	 */
	private float AGV_IMG_SCALE;//控制小车图片大小

	private FloatService floatService = null;
	private boolean isBindFloatService = false;

	// 悬浮窗服务的绑定回调
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			isBindFloatService = true;
			// The cast holds only for a FloatService bound in this process, where the returned
			// IBinder is its own MyBinder.
			FloatService.MyBinder myBinder = (FloatService.MyBinder) binder;
			floatService = myBinder.getService();
			Log.i("Orla", "ActivityA - onServiceConnected");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; floatService still holds the old reference.
			isBindFloatService = false;
			Log.i("Orla", "ActivityA - onServiceDisconnected");
		}
	};

	/**
	 * Created during field initialisation on the main thread, so this Handler uses the main Looper
	 * and every case below may touch views directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MAP_SPARKLE:
				Log.i("LOGIN", "MAIN MSG MAP_SPARKLE");
				if ( map != null ) {
					map.invalidate();
				}
				
				break;
			
			case 50000:
			
				Log.i("LOGIN", "MAIN MSG MSG_ERROR");
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_geterr));
		
				break;

			case 50001:
				Log.i("LOGIN", "MAIN MSG MSG_GETMAPAREAS_SUCCESS");
				mapAreas = (List<MapInfo>) msg.obj;
				// The break is inside the branch, so the alert is shown only when the list is null
				// or empty.
				if ( mapAreas != null && !mapAreas.isEmpty() ) {
					Log.i("LOGIN", "地图个数：" + mapAreas.size() + "  " + mapAreas.get(0).getName());
					showMapAreaOpton();
					break;
				}
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_geterr));
				break;

			case 50002: {
				Log.i("LOGIN", "MAIN MSG MSG_GETMAPIMG_SUCCESS");
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_getbgok));
				MapInfo m = (MapInfo) msg.obj;
				// Map info and extra lines are requested before the map is marked ready. The
				// loading dialog stays up until the init reply (50006/50007) dismisses it.
				service.initMapInfo(m.getDbId());
				service.getXLines(m.getDbId());
				saveMapInfo(m);
				getMapImgOk = true;
				resetMap();
				break;
			}

			case 50003:
				Log.i("LOGIN", "MAIN MSG MSG_GETMAPIMG_FAIL");
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_getbgerr));
				// Restarts the map refresh thread so the view keeps redrawing even though no map
				// image was loaded.
				mapSparkle.pause = false;
				loading.dismiss();
				break;

			case 50004:
				Log.i("LOGIN", "MAIN MSG MSG_SAVEMAP_SUCCESS");
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_saveok));
				saveMap.setImageResource(R.drawable.map_save_g);
				loading.dismiss();
				break;

			case 50005:
				Log.i("LOGIN", "MAIN MSG MSG_SAVEMAP_FAIL");
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_saveerr));
				loading.dismiss();
				break;

			case 50006:
				Log.i("LOGIN", "MAIN MSG MSG_GETMAPINFO_FAIL");
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_initerr));
				loading.dismiss();
				// Same as 50003: resume refreshing so a failed init leaves the old map drawn.
				mapSparkle.pause = false;
				break;

			case 50007:
				Log.i("LOGIN", "MAIN MSG MSG_GETMAPINFO_SUCCESS");
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_initok));
				loading.dismiss();
				changeMapVareRobotRealTimePos();
				mapSparkle.pause = false;
				// Resetting the operation spinner to index 0 before resetMap() puts each newly
				// opened map in the first operation mode.
				funList.setSelection(0, true);
				resetMap();
				map.setLockImg(isLockImg);
				map.invalidate();
				// Polling for real-time robot state starts only after the map is fully
				// initialised. Traffic rules are requested last, so their reply finds the map
				// already set up.
				canGetRobotRealInfo = true;
				service.getTraffRuleIn(MapInfo.getInstance().getDbId());
				break;

			case 50008:
				// Both this case and 50009 set the gate back to true, so polling continues whether
				// or not the last request succeeded. The red menu background stays until a 50009
				// reply restores it.
				canGetRobotRealInfo = true;
				findViewById(R.id.account_menu).setBackgroundResource(R.color.red);
				break;

			case 50009: {
				RobotRealTimeInfo info = (RobotRealTimeInfo) msg.obj;
				showRobotNumInfo(info.getStateStatic());
				showRobotRealTimePos(info.getRobotStates());
				showMissionStatics(info.getMissionStatics());
				map.invalidate();
				canGetRobotRealInfo = true;
				findViewById(R.id.account_menu).setBackgroundResource(R.drawable.buss_point_bk);
				break;
			}

			case 50010:
				loading.hide();
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_rulesaveerr));
				Log.i("LOGIN", "交规保存失败");
				break;

			case 50011:
				loading.hide();
				Log.i("LOGIN", "交规保存成功");
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_rulesaveok));
				break;

			case 50012:
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_rulegeterr));
				Log.i("LOGIN", getResources().getString(R.string.workplat_ui_alert_map_rulegeterr));
				break;

			case 50013:
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_rulegetok));
				Log.i("LOGIN", getResources().getString(R.string.workplat_ui_alert_map_rulegetok));
				// Auto-scaling runs only once a bitmap exists and the option is on. Otherwise the
				// rules reply just shows a message.
				if ( autoBitmap != null && isOpenAutoScale ) {
					setAutoScale();
				}
				break;

			case 50016:
				loading.hide();
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_map_ruledelerr));
				break;

			case 50017:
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

			case 50018:
				YHUtil.Alert(WorkPlatformActivity.this, "获取交管区信息失败");
				break;

			case 50019:
				showTraffCtlInfo((JSONArray) msg.obj);
				break;

			case 50020:
				YHUtil.Alert(WorkPlatformActivity.this, "释放交管区失败");
				break;

			case 50021:
				YHUtil.Alert(WorkPlatformActivity.this, "释放交管区成功");
				// Fetches the traffic-control list again so the released area drops off the
				// display.
				service.getTraffCtlInfo(currMapId);
				break;

			case 50023: {
				TextView robotLog = (TextView) findViewById(R.id.mapop_robot_logo);
				JSONObject logInfo = (JSONObject) msg.obj;
				// AGV_INFO and PDU_INFO are both checked before use. UPDATE_TIME is not checked,
				// so a missing value shows up as the text "null" in front of the PDU data.
				if ( robotLog != null && logInfo != null && logInfo.containsKey("AGV_INFO")
						&& logInfo.getJSONObject("AGV_INFO").containsKey("PDU_INFO") ) {
					String showMsg = logInfo.getJSONObject("AGV_INFO").getString("UPDATE_TIME");
					showMsg = showMsg + "  " + logInfo.getJSONObject("AGV_INFO").getJSONObject("PDU_INFO").toJSONString();
					robotLog.setText(showMsg);
				}
				break;
			}

			case 50024:
				YHUtil.Alert(WorkPlatformActivity.this, "移动失败");
				break;

			case 50026:
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_miss_resumeerr));
				break;

			case 50027:
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_miss_resumeok));
				break;

			case 50028:
				showMapOpSimuRobots((List) msg.obj);
				break;

			case 50029:
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_sim_geterr));
				break;

			case 50030:
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_sim_updateok));
				break;

			case 50031:
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_sim_updateerr));
				break;

			case 50032:
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_sim_startok));
				break;

			case 50033:
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_sim_starterr));
				break;

			case 50034:
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_sim_stopok));
				break;

			case 50035:
				YHUtil.Alert(WorkPlatformActivity.this, getResources().getString(R.string.workplat_ui_alert_sim_stoperr));
				break;

			case 50036:
				YHUtil.Alert(WorkPlatformActivity.this, "验证码输入错误！");
				// Zero clears the stamp of the last correct code entry.
				lastCheckSingleFunTime = 0;
				break;

			case 50037:
				YHUtil.Alert(WorkPlatformActivity.this, "验证码输入正确，您已可以操作红绿灯！");
				// Records when the code was accepted; the traffic-light operations are gated on
				// this time.
				lastCheckSingleFunTime = System.currentTimeMillis();
				break;

			case 50038:
				YHUtil.Alert(WorkPlatformActivity.this, "后台重启失败！");
				break;

			case 50039:
				YHUtil.Alert(WorkPlatformActivity.this, "后台正在重启中。。。！");
				break;

			case 50041:
				// Kept for drawing extra lines; requested together with map info in 50002.
				xlines = (JSONObject) msg.obj;
				break;

			// Results of sending stop and resume-walking commands.
			case 110003:
				YHUtil.Alert(WorkPlatformActivity.this, "发送停止指令成功");
				break;
			case 110002:
				YHUtil.Alert(WorkPlatformActivity.this, "发送停止指令失败");
				break;
			case 110005:
				YHUtil.Alert(WorkPlatformActivity.this, "发送恢复行走指令成功");
				break;
			case 110004:
				YHUtil.Alert(WorkPlatformActivity.this, "发送恢复行走指令失败");
				break;

			default:
				break;
			}
		}
	};

	
}
