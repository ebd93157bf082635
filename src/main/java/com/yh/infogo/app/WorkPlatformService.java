/*
 * Client-side wrapper for the robot-traffic server's command API: each public method builds a JSON
 * request with Protocol.getCmdHead for the held user, sends it through SocketClient, and turns the
 * reply into a what-code posted to the Handler given at construction. Replies are judged in two
 * layers: a non-zero top-level "result" fails, and for most commands a non-zero "data.code" fails
 * too. Successful replies either post an empty message or attach a parsed payload in Message.obj.
 * initMapInfo rebuilds the MapInfo and BussPoint singletons from a map reply, and
 * getRobotRealTimeInfo updates traffic light colours on that rebuilt map. The map-rule and
 * map-save calls read MapInfo's database id, so they depend on a map having been loaded first.
 */
package com.yh.infogo.app;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.model.BussPoint;
import com.yh.infogo.app.model.MissionStatics;
import com.yh.infogo.app.model.RobotRealState;
import com.yh.infogo.app.model.RobotRealTimeInfo;
import com.yh.infogo.app.model.RobotStateStatic;
import com.yh.infogo.app.model.SimuRobot;
import com.yh.infogo.app.model.TraffLightRedToGreen;
import com.yh.infogo.app.model.TraffRuleIn;
import com.yh.infogo.app.model.TraffRuleLightPole;
import com.yh.infogo.app.model.TraffRuleLightRed;
import com.yh.infogo.app.util.OnByteResultRec;
import com.yh.infogo.app.util.OnResultRec;
import com.yh.infogo.app.util.Protocol;
import com.yh.infogo.app.util.SocketClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-request state apart from the user and handler, so several requests can be in flight
 * at once; replies are told apart only by their what-code, not by which call sent them.
 */
public class WorkPlatformService {
	/**
	 * Supplies the command head for every request and the login name sent as "account";
	 * getMapAreas also clears its login flag when the server rejects the map list.
	 */
	private User user;
	/**
	 * Receives every outcome of every request. Each method posts exactly one message per reply:
	 * either a success code or the matching failure code, except initMapInfo and saveMap, whose
	 * transport failures post MSG_ERROR instead.
	 */
	private Handler hander;
	/**
	 * What-codes run from 50000 to 50047 in fail/success pairs. The order inside a pair is not
	 * uniform: from SIMU_GETLIST onwards success takes the even code and fail the odd, the reverse
	 * of the earlier pairs, so a handler must match each constant by name and not by parity.
	 */
	public static final int MSG_ERROR=50000;
	public static final int MSG_GETMAPAREAS_SUCCESS=50001;
	public static final int MSG_GETMAPIMG_SUCCESS=50002;
	public static final int MSG_GETMAPIMG_FAIL=50003;
	public static final int MSG_SAVEMAP_SUCCESS=50004;
	public static final int MSG_SAVEMAP_FAIL=50005;
	public static final int MSG_GETMAPINFO_FAIL=50006;
	public static final int MSG_GETMAPINFO_SUCCESS=50007;
	public static final int MSG_GET_RBRT_FAIL=50008;//实时状态
	public static final int MSG_GET_RBRT_SUCCESS=50009;
	public static final int TRAFF_RULE_SAVE_FAIL=50010;//保存交通管理
	public static final int TRAFF_RULE_SAVE_SUCCESS=50011;
	public static final int TRAFF_RULE_GET_FAIL=50012;//查询交通管理
	public static final int TRAFF_RULE_GET_SUCCESS=50013;
	public static final int LIGHT_VARY_FAIL=50014;//红绿灯状态改变
	public static final int LIGHT_VARY_SUCCESS=50015;
	public static final int TRAFF_RULE_DEL_FAIL=50016;//删除交通管理
	public static final int TRAFF_RULE_DEL_SUCCESS=50017;
	public static final int TRAFF_CTL_GET_FAIL=50018;//获取临时交通管制
	public static final int TRAFF_CTL_GET_SUCCESS=50019;
	public static final int TRAFF_CTL_RELEASE_FAIL=50020;//释放临时交通管制
	public static final int TRAFF_CTL_RELEASE_SUCCESS=50021;
	public static final int ROBOT_CURRINFO_FAIL=50022;//获取机器人实时状态
	public static final int ROBOT_CURRINFO_SUCCESS=50023;
	public static final int ROBOT_MOVE_FAIL=50024;//机器人前进或后退
	public static final int ROBOT_MOVE_SUCCESS=50025;
	public static final int ROBOT_RESUMEMISS_FAIL=50026;//机器人从前进或后退转为按原任务运动
	public static final int ROBOT_RESUMEMISS_SUCCESS=50027;
	public static final int SIMU_GETLIST_SUCCESS=50028;//获取测试或假机器人列表
	public static final int SIMU_GETLIST_FAIL=50029;
	public static final int SIMU_UPDATE_SUCCESS=50030;//修改假机器人
	public static final int SIMU_UPDATE_FAIL=50031;
	public static final int SIMU_START_SUCCESS=50032;//启动假机器人
	public static final int SIMU_START_FAIL=50033;
	public static final int SIMU_STOP_SUCCESS=50034;//停止假机器人
	public static final int SIMU_STOP_FAIL=50035;
	public static final int CHECK_SINGLE_PWD_FAIL=50036;//验证单项权限码
	public static final int CHECK_SINGLE_PWD_SUCCESS=50037;
	public static final int RESTART_FAIL=50038;//重新启动系统
	public static final int RESTART_SUCCESS=50039;
	public static final int GET_XLINES_FAIL=50040;
	public static final int GET_XLINES_SUCCESS=50041;
	public static final int GET_AGVIMG_FAIL=50042;
	public static final int GET_AGVIMG_SUCCESS=50043;
	public static final int MONERRRPT_GET_FAIL=50044;
	public static final int MONERRRPT_GET_SUCCESS=50045;
	public static final int MONERRRPT_DEAL_FAIL=50046;
	public static final int MONERRRPT_DEAL_SUCCESS=50047;
	/**
	 * The handler is kept by reference and used from inside the SocketClient callbacks, so it must
	 * stay valid for as long as any request started here can still answer.
	 */
	public WorkPlatformService(User user,Handler h){
		this.user=user;
		this.hander=h;
	}
	
	/**
	 * Sends an empty data object; the outcome is only success or failure, with no payload. Like
	 * every call here it returns at once and reports later through the handler.
	 */
	public void restart(){
		JSONObject send=Protocol.getCmdHead("users/user/restart", this.user);
		JSONObject data=new JSONObject();
		send.put("data", data);

		SocketClient.sendMsg(send.toJSONString(), new OnResultRec(){
			public void dealResultOK(String rst) {
				// A null reply string is treated like a transport failure, so the handler sees the
				// same RESTART_FAIL whether the socket failed or the server sent nothing.
				if(rst==null){
					WorkPlatformService.this.hander.sendEmptyMessage(RESTART_FAIL);
				}else {
					JSONObject json=JSONObject.parseObject(rst);
					// fastjson's getIntValue yields 0 for a missing key, so a reply with no
					// "result" field passes this first check and is then judged by data.code
					// alone.
					if(json.getIntValue("result")!=0){
						WorkPlatformService.this.hander.sendEmptyMessage(RESTART_FAIL);
					}else{
						if(json.getJSONObject("data").getIntValue("code")!=0){
							WorkPlatformService.this.hander.sendEmptyMessage(RESTART_FAIL);
						}else{
							WorkPlatformService.this.hander.sendEmptyMessage(RESTART_SUCCESS);
						}
					}					
				}
			}
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(RESTART_FAIL);
			}	
		});
	}
	
	/**
	 * Verifies a per-function password for the logged-in account; funCode names the function being
	 * unlocked. Success and failure carry no payload, so the caller keeps its own note of which
	 * funCode it asked about.
	 */
	public void checkSinglePwd(String funCode,String pwd){
		JSONObject send=Protocol.getCmdHead("users/user/checkSinglePwd", this.user);
		JSONObject data=new JSONObject();
		data.put("account", user.getLoginName());
		data.put("funcode", funCode);
		data.put("pwd", pwd);
		send.put("data", data);

		SocketClient.sendMsg(send.toJSONString(), new OnResultRec(){
			public void dealResultOK(String rst) {
				if(rst==null){
					WorkPlatformService.this.hander.sendEmptyMessage(CHECK_SINGLE_PWD_FAIL);
				}else {
					JSONObject json=JSONObject.parseObject(rst);
					if(json.getIntValue("result")!=0){
						WorkPlatformService.this.hander.sendEmptyMessage(CHECK_SINGLE_PWD_FAIL);
					}else{
						if(json.getJSONObject("data").getIntValue("code")!=0){
							WorkPlatformService.this.hander.sendEmptyMessage(CHECK_SINGLE_PWD_FAIL);
						}else{
							WorkPlatformService.this.hander.sendEmptyMessage(CHECK_SINGLE_PWD_SUCCESS);
						}
					}					
				}
			}
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(CHECK_SINGLE_PWD_FAIL);
			}	
		});
	}
	
	/**
	 * Fetches the simulated-robot list and posts it as a List of SimuRobot in Message.obj on
	 * success.
	 */
	public void simuGetList(){
		JSONObject send=Protocol.getCmdHead("simu/simuRobot/getList", this.user);
		JSONObject data =new JSONObject();
		send.put("data", data);

		SocketClient.sendMsg(send.toJSONString(), new OnResultRec(){
			public void dealResultOK(String rst) {
				if(rst==null){
					WorkPlatformService.this.hander.sendEmptyMessage(SIMU_GETLIST_FAIL);
				}else {
					JSONObject json=JSONObject.parseObject(rst);
					if(json.getIntValue("result")!=0){
						WorkPlatformService.this.hander.sendEmptyMessage(SIMU_GETLIST_FAIL);
					}else{
						// The data object is reused below for both the code check and the ROBOTS
						// array, so the array must sit inside the same "data" object that holds
						// "code".
						JSONObject data=json.getJSONObject("data");
						if(data.getIntValue("code")!=0){
							WorkPlatformService.this.hander.sendEmptyMessage(SIMU_GETLIST_FAIL);
						}else{
							Message message=Message.obtain();	
							message.what=SIMU_GETLIST_SUCCESS;
							List<SimuRobot> list=new ArrayList<SimuRobot>();
							// The ROBOTS array is looked up again on every pass; an empty array
							// yields an empty list that is still posted as SIMU_GETLIST_SUCCESS,
							// so the caller must treat zero robots as a valid answer.
							for(int i=0;i<data.getJSONArray("ROBOTS").size();i++){
								list.add(SimuRobot.toObj(data.getJSONArray("ROBOTS").getJSONObject(i)));
							}
							message.obj =list;
							WorkPlatformService.this.hander.sendMessage(message);
						}
					}					
				}
			}
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(SIMU_GETLIST_FAIL);
			}	
		});
	}
	
	/**
	 * The whole request body is the robot's own toJson output, with no account field added, unlike
	 * most commands here.
	 */
	public void simUpdate(SimuRobot robot){
		JSONObject send=Protocol.getCmdHead("simu/simuRobot/update", this.user);
		JSONObject data =robot.toJson();
		send.put("data", data);

		SocketClient.sendMsg(send.toJSONString(), new OnResultRec(){
			public void dealResultOK(String rst) {
				if(rst==null){
					WorkPlatformService.this.hander.sendEmptyMessage(SIMU_UPDATE_FAIL);
				}else {
					JSONObject json=JSONObject.parseObject(rst);
					if(json.getIntValue("result")!=0){
						WorkPlatformService.this.hander.sendEmptyMessage(SIMU_UPDATE_FAIL);
					}else{
						JSONObject data=json.getJSONObject("data");
						if(data.getIntValue("code")!=0){
							WorkPlatformService.this.hander.sendEmptyMessage(SIMU_UPDATE_FAIL);
						}else{
							WorkPlatformService.this.hander.sendEmptyMessage(SIMU_UPDATE_SUCCESS);
						}
					}					
				}
			}
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(SIMU_UPDATE_FAIL);
			}	
		});
	}
	
	/**
	 * Stops the simulated robot with this id; the id is sent under the upper-case key ROBOT_ID,
	 * while the traffic commands further down use lower-case robot_id.
	 */
	public void simuStop(int robotId){
		JSONObject send=Protocol.getCmdHead("simu/simuRobot/stop", this.user);
		JSONObject data=new JSONObject();
		data.put("ROBOT_ID", robotId);
		send.put("data", data);

		SocketClient.sendMsg(send.toJSONString(), new OnResultRec(){
			public void dealResultOK(String rst) {
				if(rst==null){
					WorkPlatformService.this.hander.sendEmptyMessage(SIMU_STOP_FAIL);
				}else {
					JSONObject json=JSONObject.parseObject(rst);
					if(json.getIntValue("result")!=0){
						WorkPlatformService.this.hander.sendEmptyMessage(SIMU_STOP_FAIL);
					}else{
						if(json.getJSONObject("data").getIntValue("code")!=0){
							WorkPlatformService.this.hander.sendEmptyMessage(SIMU_STOP_FAIL);
						}else{
							WorkPlatformService.this.hander.sendEmptyMessage(SIMU_STOP_SUCCESS);
						}
					}					
				}
			}
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(SIMU_STOP_FAIL);
			}	
		});
	}
	
	/**
	 * Mirror of simuStop with the start command; the two share the same reply handling and differ
	 * only in path and what-codes.
	 */
	public void simuStart(int robotId){
		JSONObject send=Protocol.getCmdHead("simu/simuRobot/start", this.user);
		JSONObject data=new JSONObject();
		data.put("ROBOT_ID", robotId);
		send.put("data", data);

		SocketClient.sendMsg(send.toJSONString(), new OnResultRec(){
			public void dealResultOK(String rst) {
				if(rst==null){
					WorkPlatformService.this.hander.sendEmptyMessage(SIMU_START_FAIL);
				}else {
					JSONObject json=JSONObject.parseObject(rst);
					if(json.getIntValue("result")!=0){
						WorkPlatformService.this.hander.sendEmptyMessage(SIMU_START_FAIL);
					}else{
						if(json.getJSONObject("data").getIntValue("code")!=0){
							WorkPlatformService.this.hander.sendEmptyMessage(SIMU_START_FAIL);
						}else{
							WorkPlatformService.this.hander.sendEmptyMessage(SIMU_START_SUCCESS);
						}
					}					
				}
			}
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(SIMU_START_FAIL);
			}	
		});
		
	}
	
	/**
	 * Asks the server to put the robot back on its original mission after a manual move started by
	 * robotMove; the two calls use the same robot_id key.
	 */
	public void robotResume(int robotId){
		JSONObject send=Protocol.getCmdHead("traff/appTraffCmd/resumeFromMove", this.user);
		JSONObject data=new JSONObject();
		data.put("robot_id", robotId);
		send.put("data", data);

		SocketClient.sendMsg(send.toJSONString(), new OnResultRec(){
			public void dealResultOK(String rst) {
				if(rst==null){
					WorkPlatformService.this.hander.sendEmptyMessage(ROBOT_RESUMEMISS_FAIL);
				}else {
					JSONObject json=JSONObject.parseObject(rst);
					if(json.getIntValue("result")!=0){
						WorkPlatformService.this.hander.sendEmptyMessage(ROBOT_RESUMEMISS_FAIL);
					}else{
						if(json.getJSONObject("data").getIntValue("code")!=0){
							WorkPlatformService.this.hander.sendEmptyMessage(ROBOT_RESUMEMISS_FAIL);
						}else{
							WorkPlatformService.this.hander.sendEmptyMessage(ROBOT_RESUMEMISS_SUCCESS);
						}
					}					
				}
			}
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(ROBOT_RESUMEMISS_FAIL);
			}	
		});
		
	}

	/**
	 * Sends a manual move; direction and speed are passed through unchecked, so their ranges are
	 * whatever the server accepts, and a rejected value only comes back as ROBOT_MOVE_FAIL.
	 */
	public void robotMove(int robotId,int direction,float speed){
		JSONObject send=Protocol.getCmdHead("traff/appTraffCmd/moveRobot", this.user);
		JSONObject data=new JSONObject();
		data.put("robot_id", robotId);
		data.put("direction", direction);
		data.put("speed", speed);
		send.put("data", data);

		SocketClient.sendMsg(send.toJSONString(), new OnResultRec(){
			public void dealResultOK(String rst) {
				if(rst==null){
					WorkPlatformService.this.hander.sendEmptyMessage(ROBOT_MOVE_FAIL);
				}else {
					JSONObject json=JSONObject.parseObject(rst);
					if(json.getIntValue("result")!=0){
						WorkPlatformService.this.hander.sendEmptyMessage(ROBOT_MOVE_FAIL);
					}else{
						if(json.getJSONObject("data").getIntValue("code")!=0){
							WorkPlatformService.this.hander.sendEmptyMessage(ROBOT_MOVE_FAIL);
						}else{
							WorkPlatformService.this.hander.sendEmptyMessage(ROBOT_MOVE_SUCCESS);
						}
					}					
				}
			}
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(ROBOT_MOVE_FAIL);
			}	
		});
		
	}
	
	/**
	 * Queries one robot's current state and, on success, hands the raw reply data object to the
	 * handler without mapping it to a model class.
	 */
	public void getRobotCurrInfo(int robotId){
		JSONObject send=Protocol.getCmdHead("traff/appTraffCmd/getRobotCurrInfo", this.user);
		JSONObject data=new JSONObject();
		data.put("robot_id", robotId);
		send.put("data", data);

		SocketClient.sendMsg(send.toJSONString(), new OnResultRec(){
			public void dealResultOK(String rst) {
				if(rst==null){
					WorkPlatformService.this.hander.sendEmptyMessage(ROBOT_CURRINFO_FAIL);
				}else {
					JSONObject json=JSONObject.parseObject(rst);
					if(json.getIntValue("result")!=0){
						WorkPlatformService.this.hander.sendEmptyMessage(ROBOT_CURRINFO_FAIL);
					}else{
						JSONObject data=json.getJSONObject("data");
						if(data.getIntValue("code")!=0){
							WorkPlatformService.this.hander.sendEmptyMessage(ROBOT_CURRINFO_FAIL);
						}else{
							Message mm=Message.obtain();
							mm.what=ROBOT_CURRINFO_SUCCESS;
							// Message.obj is the whole "data" object, still including its "code"
							// field, so the receiver reads the robot fields straight from this
							// JSON.
							mm.obj=data;
							WorkPlatformService.this.hander.sendMessage(mm);
						}
					}					
				}
			}
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(ROBOT_CURRINFO_FAIL);
			}	
		});
		
	}
	
	/**
	 * Releases one temporary traffic control by id. Unlike the commands above, parsing is wrapped
	 * in try so a malformed reply or a missing "data" object ends as TRAFF_CTL_RELEASE_FAIL
	 * instead of an exception in the callback.
	 */
	public void releaseTraffCtl(int id){
		JSONObject send=Protocol.getCmdHead("traff/appTraffCmd/releaseTraffCtlByApp", this.user);
		JSONObject data=new JSONObject();
		data.put("account", user.getLoginName());
		data.put("traffctl_id", id);
		send.put("data", data);		
		SocketClient.sendMsg(send.toJSONString(), new OnResultRec(){
			public void dealResultOK(String rstInfo) {
				if(rstInfo==null){
					WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_CTL_RELEASE_FAIL);
				}else {
					try{
						JSONObject rst=JSONObject.parseObject(rstInfo);
						if(rst.getIntValue("result")!=0){
							WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_CTL_RELEASE_FAIL);
						}else{
							if(rst.getJSONObject("data").getIntValue("code")!=0){
								WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_CTL_RELEASE_FAIL);
							}else{
								WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_CTL_RELEASE_SUCCESS);
							}
						}
					}catch(Exception e){
						WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_CTL_RELEASE_FAIL);
					}					
				}
			}
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_CTL_RELEASE_FAIL);
			}	
		});
		
	}
	
	/**
	 * Reads the temporary traffic controls of one logic map. The success payload is the
	 * AREA_TRAFFCTLS JSONArray, or null if the server omits it, since getJSONArray does not throw
	 * on a missing key.
	 */
	public void getTraffCtlInfo(int mapId){
		JSONObject send=Protocol.getCmdHead("traff/appTraffCmd/getTraffCtlInfo", this.user);
		JSONObject data=new JSONObject();
		data.put("account", user.getLoginName());
		data.put("logic_map_id", mapId);
		send.put("data", data);		
		SocketClient.sendMsg(send.toJSONString(), new OnResultRec(){
			public void dealResultOK(String rstInfo) {
				if(rstInfo==null){
					WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_CTL_GET_FAIL);
				}else {
					try{
						JSONObject rst=JSONObject.parseObject(rstInfo);
						if(rst.getIntValue("result")!=0){
							WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_CTL_GET_FAIL);
						}else{
							if(rst.getJSONObject("data").getIntValue("code")!=0){
								WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_CTL_GET_FAIL);
							}else{
								Message mm=Message.obtain();
								mm.obj=rst.getJSONObject("data").getJSONArray("AREA_TRAFFCTLS");
								mm.what=TRAFF_CTL_GET_SUCCESS;
								WorkPlatformService.this.hander.sendMessage(mm);
							}
						}
					}catch(Exception e){
						WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_CTL_GET_FAIL);
					}					
				}
			}
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_CTL_GET_FAIL);
			}	
		});
		
	}
	
	/**
	 * Requests a light switch on a map; the light is named by its UUID and the colour by the
	 * boolean flag. Nothing local changes here; the map's light colours are refreshed by
	 * getRobotRealTimeInfo.
	 */
	public void varyLightState(int mapId,String lightUuid,boolean isRed){
		JSONObject send=Protocol.getCmdHead("traff/appTraffCmd/varyLithtState", this.user);
		JSONObject data=new JSONObject();
		data.put("account", user.getLoginName());
		data.put("logic_map_id", mapId);
		data.put("light_uuid", lightUuid);
		data.put("id_red", isRed);
		send.put("data", data);		
		SocketClient.sendMsg(send.toJSONString(), new OnResultRec(){
			public void dealResultOK(String rstInfo) {
				if(rstInfo==null){
					WorkPlatformService.this.hander.sendEmptyMessage(LIGHT_VARY_FAIL);
				}else {
					try{
						JSONObject rst=JSONObject.parseObject(rstInfo);
						if(rst.getIntValue("result")!=0){
							WorkPlatformService.this.hander.sendEmptyMessage(LIGHT_VARY_FAIL);
						}else{
							if(rst.getJSONObject("data").getIntValue("code")!=0){
								WorkPlatformService.this.hander.sendEmptyMessage(LIGHT_VARY_FAIL);
							}else{
								WorkPlatformService.this.hander.sendEmptyMessage(LIGHT_VARY_SUCCESS);
							}
						}
					}catch(Exception e){
						WorkPlatformService.this.hander.sendEmptyMessage(LIGHT_VARY_FAIL);
					}					
				}
			}
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(LIGHT_VARY_FAIL);
			}	
		});
		
	}
	
	/**
	 * Polls the real-time state of a map and builds a RobotRealTimeInfo from three parts: robot
	 * state statistics, mission statistics and the per-robot state list. As a side effect it
	 * recolours matching traffic lights on the MapInfo singleton, so it expects initMapInfo to
	 * have loaded the same map.
	 */
	public void getRobotRealTimeInfo(int mapId){
		JSONObject send=Protocol.getCmdHead("traff/appTraffCmd/queryRobotRealTimeState", this.user);
		JSONObject data=new JSONObject();
		data.put("account", user.getLoginName());
		data.put("logic_map_id", mapId);
		send.put("data", data);		
		SocketClient.sendMsg(send.toJSONString(), new OnResultRec(){
			public void dealResultOK(String rstInfo) {
				if(rstInfo==null){
					WorkPlatformService.this.hander.sendEmptyMessage(MSG_GET_RBRT_FAIL);
				}else {
					try{
						JSONObject rst=JSONObject.parseObject(rstInfo);
						if(rst.getIntValue("result")!=0){
							WorkPlatformService.this.hander.sendEmptyMessage(MSG_GET_RBRT_FAIL);
						}else{
							if(rst.getJSONObject("data").getIntValue("code")!=0){
								WorkPlatformService.this.hander.sendEmptyMessage(MSG_GET_RBRT_FAIL);
							}else{
								// The info object is filled in full before being posted; any
								// missing section throws inside the try and turns the whole poll
								// into MSG_GET_RBRT_FAIL, so no partly filled info reaches the
								// handler.
								RobotRealTimeInfo info=new RobotRealTimeInfo();
								info.setStateStatic(new RobotStateStatic(rst.getJSONObject("data").getJSONObject("ROBOT_STATE_STATIC")));
								info.setMissionStatics(new MissionStatics(rst.getJSONObject("data").getJSONObject("MISSIONS_STATIC")));
								JSONArray ROBOT_REAL_STATES=rst.getJSONObject("data").getJSONArray("ROBOT_REAL_STATES");
								List<RobotRealState> rss=new ArrayList<RobotRealState>();
								for(int i=0;i<ROBOT_REAL_STATES.size();i++){
									rss.add(new RobotRealState(ROBOT_REAL_STATES.getJSONObject(i)));
								}
								info.setRobotStates(rss);
								// LIGHTS_STATUS entries update the map in place rather than being
								// copied into info, so the UI sees light changes through MapInfo,
								// not through the message.
								JSONArray LIGHTS_STATUS=rst.getJSONObject("data").getJSONArray("LIGHTS_STATUS");
								for(int i=0;i<LIGHTS_STATUS.size();i++){
									JSONObject j=LIGHTS_STATUS.getJSONObject(i);
									// Entries with no UUID key are skipped silently; they cannot
									// be matched to a light on the map.
									if(j.containsKey("UUID")){
										boolean isRed=j.getBooleanValue("IS_RED");
										TrafficLight m=MapInfo.getInstance().findTrafficLightByUuid(j.getString("UUID"));
										// Only lights that are on the current map, have a point
										// and are in use are touched. A light reported by the
										// server but absent from MapInfo, for example after
										// switching maps, is ignored rather than failing the poll.
										if(m!=null && m.getPoint()!=null && m.isUse()){
											m.setRedNum(j.getIntValue("RED_NUM"));
											// Colour and type are set together from IS_RED, so a
											// red entry makes the light RED in both fields and any
											// other value makes it GREEN; RED_NUM is stored
											// whatever the colour.
											if(j.getBooleanValue("IS_RED")){
												m.setColor(LIGHT_TYPE.RED.getColor());
												m.setType(LIGHT_TYPE.RED);
											}else{
												m.setColor(LIGHT_TYPE.GREEN.getColor());
												m.setType(LIGHT_TYPE.GREEN);
											}
										}
									}
								}
								Message mm=Message.obtain();
								mm.what=MSG_GET_RBRT_SUCCESS;
								mm.obj=info;
								WorkPlatformService.this.hander.sendMessage(mm);
							}
						}
					}catch(Exception e){
						// Any exception, including one thrown while updating lights, is logged and
						// reported as a normal poll failure.
						Log.i("LOGIN", String.valueOf(e.getLocalizedMessage()));
						WorkPlatformService.this.hander.sendEmptyMessage(MSG_GET_RBRT_FAIL);
					}					
				}
			}
			public void dealResultFail() {
				//不提示
				WorkPlatformService.this.hander.sendEmptyMessage(MSG_GET_RBRT_FAIL);
			}	
		});
		
	}
	
	/**
	 * Loads one logic map in three passes over the reply: points first, then lines joined to their
	 * end points by UUID, then each line's A- and B-side lights resolved against both lists. Only
	 * when every reference resolves are the results installed into MapInfo and BussPoint and
	 * MSG_GETMAPINFO_SUCCESS posted. Any unresolved UUID logs which reference failed, posts
	 * MSG_GETMAPINFO_FAIL and returns.
	 */
	public void initMapInfo(int mapId){
		JSONObject send=Protocol.getCmdHead("map/logicmap/getmapinfo", this.user);
		JSONObject data=new JSONObject();
		data.put("account", user.getLoginName());
		data.put("logic_map_id", mapId);
		send.put("data", data);
		String sendMsg = send.toJSONString();
		SocketClient.sendMsg(sendMsg,new OnResultRec(){
			public void dealResultOK(String rstInfo) {
				if(rstInfo==null){
					WorkPlatformService.this.hander.sendEmptyMessage(MSG_GETMAPINFO_FAIL);
				}else {
					// Only the top-level result is checked here; data.code is not consulted for
					// this command.
					JSONObject rst=JSONObject.parseObject(rstInfo);
					if(rst.getIntValue("result")!=0){
						WorkPlatformService.this.hander.sendEmptyMessage(MSG_GETMAPINFO_FAIL);
					}else{
						JSONObject data=rst.getJSONObject("data");
						JSONObject logic_map=data.getJSONObject("logic_map");
						JSONArray POINTS=logic_map.getJSONArray("POINTS");
						JSONArray LINES=logic_map.getJSONArray("LINES");
						//第一步构建空img区域
						MapInfo mapArea=new MapInfo();
						mapArea.setDbId(logic_map.getIntValue("ID"));
						mapArea.setName(logic_map.getString("NAME"));
						mapArea.setBussAreaId(logic_map.getIntValue("BUSS_AREA_ID"));
						mapArea.setImgName(logic_map.getString("IMG_PATH"));
						mapArea.setVerCode(logic_map.getIntValue("IMGVER_CODE"));
						//构建节点
						List<MapPoint> points=new ArrayList<MapPoint>();
						List<TrafficLight> mapLights=new ArrayList<TrafficLight>();
						for(int i=0;i<POINTS.size();i++){
							JSONObject one=POINTS.getJSONObject(i);
							// The server X and Y are passed twice to the constructor, so the point
							// starts with both coordinate pairs equal to the stored position.
							MapPoint point=new MapPoint(one.getFloatValue("X"),one.getFloatValue("Y"),one.getFloatValue("X"),one.getFloatValue("Y"));
							point.setDbId(one.getIntValue("ID"));
							point.setUuid(one.getString("UUID"));
							point.setPointId(one.getIntValue("SEQ"));
							point.setType(POINT_TYPE.type(one.getIntValue("TYPE")));
							point.setShow(one.getBooleanValue("IS_SHOW"));
							point.setShowText(one.getString("SHOW_TXT"));
							point.setBussPointId(one.getIntValue("BUSS_POINT_ID"));
							// Colour is taken from the type just set, so setType must stay before
							// this line or the point would get the colour of its old type.
							point.setColor(point.getType().getColor());
							point.setHaveCtlRadius(one.getBooleanValue("HAVE_CTL_RADIUS"));
							point.setCtlRadius(one.getString("CTL_RADIUS"));
							point.setShowType(one.getIntValue("SHOW_TYPE"));
							// Every loaded point and line starts without sparkle, so nothing is
							// highlighted right after a load.
							point.setNeedSparkle(false);
							points.add(point);
						}
						//构建连接线
						List<MapLine> lines=new ArrayList<MapLine>();
						for(int i=0;i<LINES.size();i++){
							JSONObject one=LINES.getJSONObject(i);
							MapLine line=new MapLine();
							line.setDbId(one.getIntValue("ID"));
							line.setUuid(one.getString("UUID"));
							// Lookup is a linear scan over all points built so far. Because all
							// points are built before any line, a line may reference any point in
							// POINTS regardless of order.
							MapPoint p=WorkPlatformService.this.getMapPointByuuidlist(one.getString("POINT_A_UUID"), points);
							if(p==null){
								Log.i("LOGIN", "1  POINT_A_UUID未找到"+one.getString("POINT_A_UUID"));
								WorkPlatformService.this.hander.sendEmptyMessage(MSG_GETMAPINFO_FAIL);;
								return;
							}
							line.setA(p);
							p=WorkPlatformService.this.getMapPointByuuidlist(one.getString("POINT_B_UUID"), points);
							if(p==null){
								Log.i("LOGIN", "2  POINT_B_UUID未找到"+one.getString("POINT_B_UUID"));
								WorkPlatformService.this.hander.sendEmptyMessage(MSG_GETMAPINFO_FAIL);;
								return;
							}
							line.setB(p);
							line.setModel(one.getIntValue("MODEL"));
							line.setDirection(LINE_DIRECTION.direct(one.getIntValue("DIRECTION")));
							// Two separate arrays are made so that changing the current curve
							// point later does not also move the initial one kept for comparison.
							line.setCurveInitxy(new float[]{one.getFloatValue("CURVE_X"),one.getFloatValue("CURVE_Y")});
							line.setCurvexy(new float[]{one.getFloatValue("CURVE_X"),one.getFloatValue("CURVE_Y")});						
							line.setUseLightsA(one.getBooleanValue("IS_USE_LIGHTA"));
							line.setUseLightsB(one.getBooleanValue("IS_USE_LIGHTB"));
							line.setShowLightsA(one.getBooleanValue("IS_SHOW_LIGHTA"));
							line.setShowLightsB(one.getBooleanValue("IS_SHOW_LIGHTB"));
							line.setType(LINE_TYPE.type(one.getIntValue("TYPE")));
							line.setMaxSpeed(one.getString("MAX_SPEED"));
							line.setCtlSpeed(one.getString("CTL_SPEED"));
							line.setBlockAuto(one.getBooleanValue("BLOCK_AUTO"));
							line.setBlockOpen(one.getBooleanValue("BLOCK_OPEN"));
							line.setLen(one.getIntValue("LINE_LEN"));
							line.setColor(line.getType().getColor());
							//点数据设置
							line.getA().addConnectLineFromInit(line);
							line.getB().addConnectLineFromInit(line);	
							line.setNeedSparkle(false);				
							lines.add(line);
						}
						//构建连接线红绿灯
						Log.i("LOGIN", "扫描红绿灯");
						// A second pass is needed because a light on one line may name another
						// line as its control line, and that line may come later in LINES; only
						// after the first pass are all lines available for lookup.
						for(int i=0;i<LINES.size();i++){
							JSONObject one=LINES.getJSONObject(i);
							MapLine line=WorkPlatformService.this.getMapLineByuuidlist(one.getString("UUID"), lines);
							if(line==null){
								Log.i("LOGIN", "3 红绿灯线路未找到"+one.getString("UUID"));
								WorkPlatformService.this.hander.sendEmptyMessage(MSG_GETMAPINFO_FAIL);;
								return;
							}
							List<TrafficLight> lights=new ArrayList<TrafficLight>();
							for(int j=0;j<one.getJSONArray("LIGHTA").size();j++){
								JSONObject l=one.getJSONArray("LIGHTA").getJSONObject(j);
								MapPoint lp=WorkPlatformService.this.getMapPointByuuidlist(l.getString("LOGIC_POINT_UUID"), points);
								if(lp==null){
									Log.i("LOGIN", "4 红绿灯A LOGIC_POINT_UUID未找到"+l.getString("LOGIC_POINT_UUID"));
									WorkPlatformService.this.hander.sendEmptyMessage(MSG_GETMAPINFO_FAIL);;
									return;
								}		
								MapLine atL=WorkPlatformService.this.getMapLineByuuidlist(l.getString("LOGIC_ATLINE_UUID"), lines);
								// The light's own line must be the line being processed. For
								// example a LIGHTA entry under line L1 whose LOGIC_ATLINE_UUID
								// names L2 fails the whole load, even if L2 exists.
								if(atL==null||atL.isMe(one.getString("UUID"))==false){
									Log.i("LOGIN", "5 红绿灯A LOGIC_ATLINE_UUID未找到"+l.getString("LOGIC_ATLINE_UUID"));
									WorkPlatformService.this.hander.sendEmptyMessage(MSG_GETMAPINFO_FAIL);;
									return;
								}
								MapLine ctlL=WorkPlatformService.this.getMapLineByuuidlist(l.getString("LOGIC_CTLLINE_UUID"), lines);
								if(ctlL==null){
									Log.i("LOGIN", "6 红绿灯A LOGIC_CTLLINE_UUID未找到"+l.getString("LOGIC_CTLLINE_UUID"));
									WorkPlatformService.this.hander.sendEmptyMessage(MSG_GETMAPINFO_FAIL);;
									return;
								}
								// The light links its point, its own line and the line it
								// controls; the control line may be any line on the map, including
								// this one.
								TrafficLight light=new TrafficLight(lp,atL,ctlL);
								light.setDbId(l.getIntValue("ID"));
								if(l.containsKey("UUID")){
									light.setUuid(l.getString("UUID"));
								}
								// In-use lights start GREEN; lights not in use keep the type
								// TrafficLight sets by default. getRobotRealTimeInfo later updates
								// only the in-use ones.
								light.setUse(l.getBooleanValue("IS_USE"));
								if(light.isUse()){
									light.setType(LIGHT_TYPE.GREEN);
								}
								// mapLights gathers every light from both sides of every line;
								// this flat list is what initFromDb receives and what
								// findTrafficLightByUuid later searches.
								mapLights.add(light);
								lights.add(light);
							}
							line.setLightsA(lights);
							// A new list is made for the B side, so the A-side list just stored on
							// the line is not shared with or changed by the B side.
							lights=new ArrayList<TrafficLight>();
							for(int j=0;j<one.getJSONArray("LIGHTB").size();j++){
								JSONObject l=one.getJSONArray("LIGHTB").getJSONObject(j);
								MapPoint lp=WorkPlatformService.this.getMapPointByuuidlist(l.getString("LOGIC_POINT_UUID"), points);
								if(lp==null){
									Log.i("LOGIN", "7 红绿灯B LOGIC_POINT_UUID未找到"+l.getString("LOGIC_POINT_UUID"));
									WorkPlatformService.this.hander.sendEmptyMessage(MSG_GETMAPINFO_FAIL);;
									return;
								}			
								MapLine atL=WorkPlatformService.this.getMapLineByuuidlist(l.getString("LOGIC_ATLINE_UUID"), lines);
								if(atL==null||atL.isMe(one.getString("UUID"))==false){
									Log.i("LOGIN", "8 红绿灯B LOGIC_ATLINE_UUID未找到"+l.getString("LOGIC_ATLINE_UUID"));
									WorkPlatformService.this.hander.sendEmptyMessage(MSG_GETMAPINFO_FAIL);;
									return;
								}
								MapLine ctlL=WorkPlatformService.this.getMapLineByuuidlist(l.getString("LOGIC_CTLLINE_UUID"), lines);
								if(ctlL==null){
									Log.i("LOGIN", "9 红绿灯B LOGIC_CTLLINE_UUID未找到"+l.getString("LOGIC_CTLLINE_UUID"));
									WorkPlatformService.this.hander.sendEmptyMessage(MSG_GETMAPINFO_FAIL);;
									return;
								}
								TrafficLight light=new TrafficLight(lp,atL,ctlL);
								light.setDbId(l.getIntValue("ID"));
								if(l.containsKey("UUID")){
									light.setUuid(l.getString("UUID"));
								}
								light.setUse(l.getBooleanValue("IS_USE"));
								if(light.isUse()){
									light.setType(LIGHT_TYPE.GREEN);
								}
								mapLights.add(light);
								lights.add(light);
							}
							line.setLightsB(lights);
						}
						
						//构建真实点和线
						// Reached only when every line end and light reference resolved. Each
						// earlier return posts MSG_GETMAPINFO_FAIL and leaves BussPoint and the
						// MapInfo singleton as they were, so no half-built map is installed. The
						// old points are destroyed here, before the business points are loaded, so
						// the business points they release are not those of the new list.
						MapInfo.getInstance().initFromDb(mapArea,points,lines,mapLights);	
						//添加业务点源数据
						BussPoint busspoint=BussPoint.getInstance();
						// The business point singleton is rebuilt from this map's BUSS_POINTS
						// before the used flags below are set, so the flags refer to the new list.
						busspoint.init(logic_map.getJSONArray("BUSS_POINTS"));		
						//点判断哪些被用					
						for(MapPoint point:points){
							BussPoint mybussp=busspoint.getBussPointById(point.getBussPointId());
							if(mybussp!=null){
								mybussp.setUsed(true);
							}
						}
						// Success carries no payload; the loaded map is read from
						// MapInfo.getInstance().
						WorkPlatformService.this.hander.sendEmptyMessage(MSG_GETMAPINFO_SUCCESS);
					}					
				}
			}
			// A transport failure posts MSG_ERROR, not MSG_GETMAPINFO_FAIL, so the handler tells a
			// failed connection apart from a bad map reply.
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(MSG_ERROR);
			}	
		});
	}

	/**
	 * Returns the first line for which isMe accepts the UUID, or null when none does; with
	 * duplicate UUIDs the earlier line in the list always wins.
	 */
	private MapLine getMapLineByuuidlist(String uuid, List<MapLine> lines) {
		MapLine line=null;
		for(MapLine l:lines){
			if(l.isMe(uuid)){
				line=l;
				break;
			}
		}
		return line;
	}

	/**
	 * Same first-match scan over points; a null result is what makes initMapInfo abort the load.
	 */
	private MapPoint getMapPointByuuidlist(String uuid, List<MapPoint> points) {
		MapPoint point=null;
		for(MapPoint l:points){
			if(l.isMe(uuid)){
				point=l;
				break;
			}
		}
		return point;
	}
	
	/**
	 * The request sends the MapInfo singleton's id, while logMapId is only handed to each
	 * TraffRuleIn built from the reply. For each rule the nesting is walked in full: poles, their
	 * red lights, and each red light's to-green lines.
	 */
	public void getTraffRuleIn(int logMapId){
		JSONObject send=Protocol.getCmdHead("traff/appTraffCmd/getMapTraffRule", this.user);
		JSONObject data =new JSONObject();
		data.put("account", user.getLoginName());
		data.put("LOGIC_MAP_ID", MapInfo.getInstance().getDbId());
		send.put("data", data);
	
		SocketClient.sendMsg(send.toJSONString(), new OnResultRec(){
			public void dealResultOK(String rstInfo) {
				if(rstInfo==null){
					WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_RULE_GET_FAIL);
				}else {
					try{
						JSONObject rst=JSONObject.parseObject(rstInfo);
						if(rst.getIntValue("result")!=0){
							WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_RULE_GET_FAIL);
						}else{
							if(rst.getJSONObject("data").getIntValue("code")!=0){
								WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_RULE_GET_FAIL);
							}else{
								JSONObject data=rst.getJSONObject("data");
								JSONArray TRAFF_RULE_INS=data.getJSONArray("TRAFF_RULE_INS");
								for(int i=0;i<TRAFF_RULE_INS.size();i++){
									TraffRuleIn rule=new TraffRuleIn(logMapId,TRAFF_RULE_INS.getJSONObject(i));
									JSONArray POLES=TRAFF_RULE_INS.getJSONObject(i).getJSONArray("POLES");								
									List<TraffRuleLightPole> poles=new ArrayList<TraffRuleLightPole>();
									for(int j=0;j<POLES.size();j++){
										
										// Poles are built only for rules whose isHoldLineAll is
										// true; for any other rule the loop runs but adds nothing,
										// and the rule gets an empty pole list.
										if(rule.isHoldLineAll()){//不论进入线，直接添加
											TraffRuleLightPole pole=new TraffRuleLightPole(POLES.getJSONObject(j));
											JSONArray RED_LIGHTS=POLES.getJSONObject(j).getJSONArray("RED_LIGHTS");
											List<TraffRuleLightRed> lightReds=new ArrayList<TraffRuleLightRed>();
											for(int k=0;k<RED_LIGHTS.size();k++){
												// Each red light is given its parent pole, so the
												// pole must be built before its lights, and
												// setLightReds is called only after all of them are
												// created.
												TraffRuleLightRed lightRed=new TraffRuleLightRed(pole,RED_LIGHTS.getJSONObject(k));
												JSONArray TO_GREEN_LINES=RED_LIGHTS.getJSONObject(k).getJSONArray("TO_GREEN_LINES");
												List<TraffLightRedToGreen> greenLines=new ArrayList<TraffLightRedToGreen>();
												for(int n=0;n<TO_GREEN_LINES.size();n++){
													greenLines.add(new TraffLightRedToGreen(TO_GREEN_LINES.getJSONObject(n)));
												}
												lightRed.setToGreenRules(greenLines);
												lightReds.add(lightRed);
											}
											pole.setLightReds(lightReds);
											poles.add(pole);
										}										
									}
									rule.setCtlPoles(poles);								
								}
								// Success carries no payload; the parsed rules are passed on only
								// through what the TraffRuleIn objects themselves do.
								WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_RULE_GET_SUCCESS);;
							}
						}
					} catch(Exception e){
						WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_RULE_GET_FAIL);
					}
				}
			}
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_RULE_GET_FAIL);
			}	
		});
	}
	
	
	/**
	 * Deletes a rule by UUID on the map currently held by MapInfo; no map id is taken as a
	 * parameter.
	 */
	public void deleteTraffRuleIn(String ruleUuid){
		JSONObject send=Protocol.getCmdHead("traff/appTraffCmd/deleteTraffRule", this.user);
		JSONObject data =new JSONObject();
		data.put("account", user.getLoginName());
		data.put("LOGIC_MAP_ID", MapInfo.getInstance().getDbId());
		data.put("RULE_UUID", ruleUuid);
		send.put("data", data);
	
		SocketClient.sendMsg(send.toJSONString(), new OnResultRec(){
			public void dealResultOK(String rstInfo) {
				if(rstInfo==null){
					WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_RULE_DEL_FAIL);
				}else {
					try{
						JSONObject rst=JSONObject.parseObject(rstInfo);
						if(rst.getIntValue("result")!=0){
							WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_RULE_DEL_FAIL);
						}else{
							if(rst.getJSONObject("data").getIntValue("code")!=0){
								WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_RULE_DEL_FAIL);
							}else{
								WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_RULE_DEL_SUCCESS);;
							}
						}
					}catch(Exception e){
						WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_RULE_DEL_FAIL);
					}					
				}
			}
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_RULE_DEL_FAIL);
			}	
		});
	}
	
	/**
	 * Creates a rule on the current MapInfo map; the rule is sent nested under TRAFF_RULE_IN
	 * rather than as the whole data object.
	 */
	public void saveTraffRuleIn(TraffRuleIn rule){
		JSONObject send=Protocol.getCmdHead("traff/appTraffCmd/createTraffRule", this.user);
		JSONObject data =new JSONObject();
		data.put("account", user.getLoginName());
		data.put("LOGIC_MAP_ID", MapInfo.getInstance().getDbId());
		data.put("TRAFF_RULE_IN", rule.toJson());
		send.put("data", data);
	
		SocketClient.sendMsg(send.toJSONString(), new OnResultRec(){
			public void dealResultOK(String rstInfo) {
				if(rstInfo==null){
					WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_RULE_SAVE_FAIL);
				}else {
					try{
						JSONObject rst=JSONObject.parseObject(rstInfo);
						if(rst.getIntValue("result")!=0){
							WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_RULE_SAVE_FAIL);
						}else{
							if(rst.getJSONObject("data").getIntValue("code")!=0){
								WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_RULE_SAVE_FAIL);
							}else{
								WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_RULE_SAVE_SUCCESS);;
							}
						}
					}catch(Exception e){
						WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_RULE_SAVE_FAIL);
					}					
				}
			}
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(TRAFF_RULE_SAVE_FAIL);
			}	
		});
	}
	
	/**
	 * Downloads an AGV image and saves it under the "yh" folder of external storage. For example
	 * imgIdx 3 is written as agv_d3.png; the handler gets only a success or fail code and reads
	 * the file from that path.
	 */
	public void getAgvImg(int imgIdx){
		//发送消息
		JSONObject send=Protocol.getCmdHead("map/logicmap/getAgvImg", this.user);
		JSONObject data=new JSONObject();
		data.put("account", user.getLoginName());
		data.put("img_idx", imgIdx);
		send.put("data", data);
		
		String sendMsg = send.toJSONString();
		// Saving is done inside SocketClient; this class only chooses the folder and file name.
		SocketClient.sendMsgGetImgSave(sendMsg,Environment.getExternalStorageDirectory()+File.separator+"yh","agv_d"+imgIdx+".png", new OnByteResultRec(){
			public void dealResultOK() {
				WorkPlatformService.this.hander.sendEmptyMessage(GET_AGVIMG_SUCCESS);;
			}
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(GET_AGVIMG_FAIL);;
			}	
		});
	}
		
	/**
	 * Uploads the whole map held in MapInfo, as built by its toDbJson, so any edits must already
	 * be applied to the singleton before calling.
	 */
	public void saveMap(){
		JSONObject send=Protocol.getCmdHead("map/logicmap/update", this.user);
		JSONObject data=new JSONObject();
		data.put("account", user.getLoginName());
		data.put("logic_map", MapInfo.getInstance().toDbJson());
		send.put("data", data);		
		String sendMsg = send.toJSONString();
		SocketClient.sendMsg(sendMsg, new OnResultRec(){
			public void dealResultOK(String rstInfo) {
				if(rstInfo==null){
					WorkPlatformService.this.hander.sendEmptyMessage(MSG_SAVEMAP_FAIL);
				}else {
					try{
						JSONObject rst=JSONObject.parseObject(rstInfo);
						if(rst.getIntValue("result")!=0){
							WorkPlatformService.this.hander.sendEmptyMessage(MSG_SAVEMAP_FAIL);
						}else{
							if(rst.getJSONObject("data").getIntValue("code")!=0){
								WorkPlatformService.this.hander.sendEmptyMessage(MSG_SAVEMAP_FAIL);
							}else{
								WorkPlatformService.this.hander.sendEmptyMessage(MSG_SAVEMAP_SUCCESS);
							}
						}
					} catch(Exception e){
						WorkPlatformService.this.hander.sendEmptyMessage(MSG_SAVEMAP_FAIL);
					}
				}
			}
			// As in initMapInfo, a transport failure posts MSG_ERROR rather than MSG_SAVEMAP_FAIL.
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(MSG_ERROR);
			}	
		});
	}
	
	/**
	 * Downloads the map's background image into the "yh" folder, named by the map's image name, so
	 * maps with the same image name share one file.
	 */
	public void getMapImg(final MapInfo map) {
		//发送消息
		JSONObject send=Protocol.getCmdHead("map/logicmap/getmapimg", this.user);
		JSONObject data=new JSONObject();
		data.put("account", user.getLoginName());
		data.put("logic_map_id", map.getDbId());
		send.put("data", data);
		
		String sendMsg = send.toJSONString();
		SocketClient.sendMsgGetImgSave(sendMsg,Environment.getExternalStorageDirectory()+File.separator+"yh",map.getImgName(), new OnByteResultRec(){
			public void dealResultOK() {
				Message message=Message.obtain();
				message.what=MSG_GETMAPIMG_SUCCESS;
				// The same MapInfo passed in is returned in Message.obj, letting the handler tell
				// which map's image arrived when several are requested.
				message.obj=map;
				WorkPlatformService.this.hander.sendMessage(message);
			}
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(MSG_GETMAPIMG_FAIL);;
			}	
		});
	
		
	}

	/**
	 * Fetches the list of logic maps and posts a List of MapInfo on success. Every failure,
	 * including a null reply and a parse error, posts MSG_ERROR; one Message object is obtained up
	 * front and filled by whichever branch runs.
	 */
	public void getMapAreas() {
		//发送消息
		JSONObject send=Protocol.getCmdHead("map/logicmap/getmaps", this.user);
		JSONObject data=new JSONObject();
		data.put("account", user.getLoginName());
		send.put("data", data);
		String sendMsg = send.toJSONString();
		SocketClient.sendMsg(sendMsg,new OnResultRec(){
			public void dealResultOK(String rstInfo) {
				Message m=Message.obtain();
				if(rstInfo==null){
					m.what=MSG_ERROR;
					WorkPlatformService.this.hander.sendMessage(m);
				}else {
					try{
						JSONObject rst=JSONObject.parseObject(rstInfo);
						if(rst.getIntValue("result")==0){
							JSONArray logic_maps=rst.getJSONObject("data").getJSONArray("logic_maps");
							List<MapInfo> maps=new ArrayList<MapInfo>();
							for(int i=0;i<logic_maps.size();i++){
								JSONObject one=logic_maps.getJSONObject(i);
								// Entries carry only id, name, business area, image path and
								// image version. Points and lines come later from initMapInfo.
								MapInfo map=new MapInfo(one.getIntValue("ID"));
								map.setName(one.getString("NAME"));
								map.setBussAreaId(one.getIntValue("BUSS_AREA_ID"));
								map.setImgName(one.getString("IMG_PATH"));
								map.setVerCode(one.getIntValue("IMGVER_CODE"));
								maps.add(map);
							}
							m.obj=maps;
							m.what=MSG_GETMAPAREAS_SUCCESS;
							WorkPlatformService.this.hander.sendMessage(m);;
						}else{
							// A rejected map list is taken as a lost login: the user's login flag
							// is cleared before MSG_ERROR is posted, unlike the null-reply and
							// exception branches, which leave it untouched.
							WorkPlatformService.this.user.setLogin(false);
							m.what=MSG_ERROR;
							WorkPlatformService.this.hander.sendMessage(m);;
						}
					}catch(Exception e){
						m.what=MSG_ERROR;
						WorkPlatformService.this.hander.sendMessage(m);;
					}					
				}
			}
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(MSG_ERROR);;
			}
		});
		
	}
	
	/**
	 * Fetches the XLINES object for a logic map; only the top-level result is checked, and
	 * data.code is not read.
	 */
	public void getXLines(int logicMapId){
		JSONObject send=Protocol.getCmdHead("map/logicmap/getXLines", this.user);
		JSONObject data=new JSONObject();
		data.put("account", user.getLoginName());
		data.put("logic_map_id", logicMapId);
		send.put("data", data);
		String sendMsg = send.toJSONString();
		SocketClient.sendMsg(sendMsg,new OnResultRec(){
			public void dealResultOK(String rstInfo) {
				Message m=Message.obtain();
				if(rstInfo==null){
					m.what=WorkPlatformService.GET_XLINES_FAIL;
					WorkPlatformService.this.hander.sendMessage(m);
				}else {
					try{
						JSONObject rst=JSONObject.parseObject(rstInfo);
						if(rst.getIntValue("result")==0){
							// The payload is a JSONObject rather than an array, and is null when
							// XLINES is absent; the message is still posted as success.
							m.obj=rst.getJSONObject("data").getJSONObject("XLINES");
							m.what=WorkPlatformService.GET_XLINES_SUCCESS;
							WorkPlatformService.this.hander.sendMessage(m);
						}else{
							m.what=WorkPlatformService.GET_XLINES_FAIL;
							WorkPlatformService.this.hander.sendMessage(m);
						}
					}catch(Exception e){
						m.what=WorkPlatformService.GET_XLINES_FAIL;;
						WorkPlatformService.this.hander.sendMessage(m);
					}					
				}
			}
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(WorkPlatformService.GET_XLINES_FAIL);
			}
		});
	}
	
	
	/**
	 * Fetches monitoring error reports and posts the REPORTS JSONArray on success; the data object
	 * sent is empty and carries no account.
	 */
	public void getMonErrReports(){
		JSONObject send=Protocol.getCmdHead("traff/appTraffCmd/getMonErrReports", this.user);
		JSONObject data=new JSONObject();
		send.put("data", data);
		String sendMsg = send.toJSONString();
		SocketClient.sendMsg(sendMsg,new OnResultRec(){
			public void dealResultOK(String rstInfo) {
				Message m=Message.obtain();
				if(rstInfo==null){
					m.what=WorkPlatformService.MONERRRPT_GET_FAIL;
					WorkPlatformService.this.hander.sendMessage(m);
				}else {
					try{
						JSONObject rst=JSONObject.parseObject(rstInfo);
						if(rst.getIntValue("result")==0){
							// Only the top-level result decides success here, so a reply without
							// REPORTS still posts MONERRRPT_GET_SUCCESS, with a null obj.
							m.obj=rst.getJSONObject("data").getJSONArray("REPORTS");
							m.what=WorkPlatformService.MONERRRPT_GET_SUCCESS;
							WorkPlatformService.this.hander.sendMessage(m);
						}else{
							m.what=WorkPlatformService.MONERRRPT_GET_FAIL;
							WorkPlatformService.this.hander.sendMessage(m);
						}
					}catch(Exception e){
						m.what=WorkPlatformService.MONERRRPT_GET_FAIL;;
						WorkPlatformService.this.hander.sendMessage(m);
					}					
				}
			}
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(WorkPlatformService.MONERRRPT_GET_FAIL);
			}
		});
	}
	
	/**
	 * Marks one error report as handled by its ID; the outcome is a bare success or fail code, so
	 * the caller should refetch the reports to see the change.
	 */
	public void dealMonErrReport(int rid){
		JSONObject send=Protocol.getCmdHead("traff/appTraffCmd/dealMonErrReport", this.user);
		JSONObject data=new JSONObject();
		data.put("ID", rid);
		send.put("data", data);
		String sendMsg = send.toJSONString();
		SocketClient.sendMsg(sendMsg,new OnResultRec(){
			public void dealResultOK(String rstInfo) {
				Message m=Message.obtain();
				if(rstInfo==null){
					m.what=WorkPlatformService.MONERRRPT_DEAL_FAIL;
					WorkPlatformService.this.hander.sendMessage(m);
				}else {
					try{
						JSONObject rst=JSONObject.parseObject(rstInfo);
						// As with the report list, success depends only on the top-level result,
						// and data.code is not examined.
						if(rst.getIntValue("result")==0){
							m.what=WorkPlatformService.MONERRRPT_DEAL_SUCCESS;
							WorkPlatformService.this.hander.sendMessage(m);
						}else{
							m.what=WorkPlatformService.MONERRRPT_DEAL_FAIL;
							WorkPlatformService.this.hander.sendMessage(m);
						}
					}catch(Exception e){
						m.what=WorkPlatformService.MONERRRPT_DEAL_FAIL;;
						WorkPlatformService.this.hander.sendMessage(m);
					}					
				}
			}
			public void dealResultFail() {
				WorkPlatformService.this.hander.sendEmptyMessage(WorkPlatformService.MONERRRPT_DEAL_FAIL);
			}
		});
	}

}
