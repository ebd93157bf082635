/*
 * Sends robot, mission and password requests to the server over SocketClient and reports each
 * outcome to the Handler given at construction. Every public method builds a command head from
 * Protocol.getCmdHead with a route and the stored User, adds a data object, and sends it as a JSON
 * string with an OnResultRec callback. Each callback applies the same checks: a null reply, a
 * nonzero result or a nonzero data.code posts a FAIL what, and anything else posts the matching
 * SUCCESS what, with mission lists or robot info in Message.obj. Robot control replies go through
 * sendRobotCtlRstMsg, which picks the pair for the command that was sent.
 */
package com.yh.info.app.mainfunbt;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.User;
import com.yh.infogo.app.model.Mission;
import com.yh.infogo.app.model.MissionStep;
import com.yh.infogo.app.util.OnResultRec;
import com.yh.infogo.app.util.Protocol;
import com.yh.infogo.app.util.SocketClient;

/**
 * 按钮-----》功能服务类
 *
 */
public class FunService {

	// 功能操作服务
	public final static int MISS_CREATE_FAIL = 110000; // 任务下发失败
	/**
	 * Each request posts one of a FAIL/SUCCESS pair as Message.what, so all values in this class
	 * must stay distinct for a single handleMessage switch to tell them apart.
	 */
	public final static int MISS_CREATE_SUCCESS = 110001; // 任务下发成功

	/**
	 * Only sendRobotCtlRstMsg posts the CTL_ values, and it picks the pair from the ROBOT_APP_CTL
	 * that was sent.
	 */
	public final static int CTL_STOP_FAIL = 110002; // 车辆操作--运行暂停
	public final static int CTL_STOP_SUCCESS = 110003; // 车辆操作--运行暂停
	public final static int CTL_RUN_FAIL = 110004; // 车辆操作--运行恢复
	public final static int CTL_RUN_SUCCESS = 110005; // 车辆操作--运行恢复
	public final static int CTL_RECHARGE_FAIL = 110006; // 车辆操作--去充电
	public final static int CTL_RECHARGE_SUCCESS = 110007; // 车辆操作--去充电
	public final static int CTL_REST_FAIL = 110008; // 车辆操作--去休息
	public final static int CTL_REST_SUCCESS = 110009; // 车辆操作--去休息
	public final static int CTL_OFFLINE_FAIL = 110010; // 车辆操作--下线
	public final static int CTL_OFFLINE_SUCCESS = 110011; // 车辆操作--下线
	public final static int CTL_ONLINE_FAIL = 110012; // 车辆操作--上线
	public final static int CTL_ONLINE_SUCCESS = 110013; // 车辆操作--上线
	/**
	 * The obstacle-avoidance codes use 110032 to 110039, after MISSION_OVER at 110030/110031, and
	 * keep the class-wide pattern of an even FAIL with SUCCESS at FAIL + 1; CLOSE is 110034/110035
	 * while OPEN is 110032/110033.
	 */
	public final static int CTL_BLOCKCLOSE_FAIL = 110034;
	public final static int CTL_BLOCKCLOSE_SUCCESS = 110035;
	public final static int CTL_BLOCKOPEN_FAIL = 110032;
	public final static int CTL_BLOCKOPEN_SUCCESS = 110033;
	public final static int CTL_BLOCKAUTO_FAIL = 110036;
	public final static int CTL_BLOCKAUTO_SUCCESS = 110037;
	public final static int CTL_BLOCKMANU_FAIL = 110038;
	public final static int CTL_BLOCKMANU_SUCCESS = 110039;

	public final static int ROBOT_CURRINFO_FAIL = 110014; // 获取车辆详细信息失败
	public final static int ROBOT_CURRINFO_SUCCESS = 110015; // 获取车辆详细信息成功

	public final static int MISSION_CANCEL_FAIL = 110016; // 取消任务未下发任务
	public final static int MISSION_CANCEL_SUCCESS = 110017; // 取消任务未下发任务

	public final static int MISSION_EXECTING_FAIL = 110018; // 执行中任务失败
	public final static int MISSION_EXECTING_SUCCESS = 110019; // 执行中任务成功

	public final static int MISSION_NOISSUED_FAIL = 110020; // 未下发任务失败
	public final static int MISSION_NOISSUED_SUCCESS = 110021; // 未下发任务成功

	public final static int MISSION_ERR_FAIL = 110022; // 异常任务失败
	public final static int MISSION_ERR_SUCCESS = 110023; // 异常任务成功

	public final static int ROBOT_POINTXY_UPDATE_FAIL=110024; // 设备pointXY更新
	public final static int ROBOT_POINTXY_UPDATE_SUECCESS=110025;
	
	public final static int ROBOT_BLOCK_OPEN_FAIL=110026;
	public final static int ROBOT_BLOCK_OPEN_SUECCESS=110027;
	public final static int ROBOT_BLOCK_CLOSE_FAIL=110028;
	public final static int ROBOT_BLOCK_CLOSE_SUECCESS=110029;

	public final static int MISSION_OVER_FAIL = 110030; // 执行中任务结束失败
	public final static int MISSION_OVER_SUCCESS = 110031; // 执行中任务结束成功

	public final static int CHECK_SINGLE_PWD_FAIL=110040;
	public final static int CHECK_SINGLE_PWD_SUCCESS=110041;

	/**
	 * Supplies the command head for every request and, in checkSinglePwd, the account name sent
	 * for the password check.
	 */
	private User user; // 登陆用户信息
	/**
	 * Receives every result as Message.what; a Handler delivers on its own Looper's thread, so
	 * results reach handleMessage there whatever thread the socket callback runs on.
	 */
	protected Handler hander; // 处理客户端消息

	/**
	 * hander is dereferenced in every result callback, and checkSinglePwd calls
	 * user.getLoginName(), so neither argument should be null.
	 */
	public FunService(User user, Handler hander) {
		this.user = user;
		this.hander = hander;
	}

	/**
	 * 车辆控制发送指令结果处理
	 * 
	 * @param ctl
	 * @param isSuccess
	 */
	private void sendRobotCtlRstMsg(ROBOT_APP_CTL ctl, boolean isSuccess) {
		// Picks the SUCCESS or FAIL what for the command by comparing codes down an if-else chain;
		// for example BLOCK_OPEN with isSuccess false posts CTL_BLOCKOPEN_FAIL, 110032. All ten
		// ROBOT_APP_CTL constants have a branch, and a constant added to the enum without one here
		// would post nothing, leaving the caller with no reply.
		if (ctl.getCode() == ROBOT_APP_CTL.STOP.getCode()) { // 运动暂停
			if (isSuccess)
				hander.sendEmptyMessage(CTL_STOP_SUCCESS);
			else
				hander.sendEmptyMessage(CTL_STOP_FAIL);
		} else if (ctl.getCode() == ROBOT_APP_CTL.RUN.getCode()) { // 运动恢复
			if (isSuccess)
				hander.sendEmptyMessage(CTL_RUN_SUCCESS);
			else
				hander.sendEmptyMessage(CTL_RUN_FAIL);
		} else if (ctl.getCode() == ROBOT_APP_CTL.RECHARGE.getCode()) { // 去充电
			if (isSuccess)
				hander.sendEmptyMessage(CTL_RECHARGE_SUCCESS);
			else
				hander.sendEmptyMessage(CTL_RECHARGE_FAIL);
		} else if (ctl.getCode() == ROBOT_APP_CTL.REST.getCode()) { // 去休息
			if (isSuccess)
				hander.sendEmptyMessage(CTL_REST_SUCCESS);
			else
				hander.sendEmptyMessage(CTL_REST_FAIL);
		} else if (ctl.getCode() == ROBOT_APP_CTL.ONLINE.getCode()) { // 上线
			if (isSuccess)
				hander.sendEmptyMessage(CTL_ONLINE_SUCCESS);
			else
				hander.sendEmptyMessage(CTL_ONLINE_FAIL);
		} else if (ctl.getCode() == ROBOT_APP_CTL.OFFLINE.getCode()) { // 下线
			if (isSuccess)
				hander.sendEmptyMessage(CTL_OFFLINE_SUCCESS);
			else
				hander.sendEmptyMessage(CTL_OFFLINE_FAIL);
		} else if (ctl.getCode() == ROBOT_APP_CTL.BLOCK_CLOSE.getCode()) { //  关闭避障
			if (isSuccess)
				hander.sendEmptyMessage(CTL_BLOCKCLOSE_SUCCESS);
			else
				hander.sendEmptyMessage(CTL_BLOCKCLOSE_FAIL);
		} else if (ctl.getCode() == ROBOT_APP_CTL.BLOCK_OPEN.getCode()) { //  打开避障
			if (isSuccess)
				hander.sendEmptyMessage(CTL_BLOCKOPEN_SUCCESS);
			else
				hander.sendEmptyMessage(CTL_BLOCKOPEN_FAIL);
		} else if (ctl.getCode() == ROBOT_APP_CTL.BLOCK_AUTO.getCode()) { //  自动避障
			if (isSuccess)
				hander.sendEmptyMessage(CTL_BLOCKAUTO_SUCCESS);
			else
				hander.sendEmptyMessage(CTL_BLOCKAUTO_FAIL);
		} else if (ctl.getCode() == ROBOT_APP_CTL.BLOCK_MANU.getCode()) { //  手动避障
			if (isSuccess)
				hander.sendEmptyMessage(CTL_BLOCKMANU_SUCCESS);
			else
				hander.sendEmptyMessage(CTL_BLOCKMANU_FAIL);
		}

	}

	// 设备XY更新
	public void robotXYUpdate(int robotId, String x, String y, String pointCode) {
		// Route and user go into the command head; the coordinates and point code are put as the
		// strings passed in, without parsing.
		JSONObject cmd = Protocol.getCmdHead("cfg/robotCfg/updateRobotPointXY",
				user);
		JSONObject data = new JSONObject();
		// Keys here are upper case, unlike the lower-case robot_id used by the other requests;
		// keep each spelling as written.
		data.put("ROBOT_ID", robotId);
		data.put("X", x);
		data.put("Y", y);
		data.put("POINT_CODE", pointCode);

		cmd.put("data", data);

		// The reply arrives later through OnResultRec, so this method returns before the outcome
		// is known; dealResultOK gets the raw reply text and dealResultFail posts FAIL without
		// inspecting anything.
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				// A null reply is treated like any other failure and posts the FAIL code.
				if (rst == null) {
					hander.sendEmptyMessage(ROBOT_POINTXY_UPDATE_FAIL);
				} else {
					JSONObject rstJson = JSONObject.parseObject(rst);
					// fastjson's getIntValue yields 0 for a missing key, so a reply without result
					// passes this check the same as result 0; only a nonzero value fails here.
					int result = rstJson.getIntValue("result");
					if (result != 0) {
						hander.sendEmptyMessage(ROBOT_POINTXY_UPDATE_FAIL);
					} else {
						// When result is 0 the reply is expected to carry a data object whose own
						// code must also be 0 before SUCCESS is posted; e.g.
						// {"result":0,"data":{"code":1}} posts ROBOT_POINTXY_UPDATE_FAIL.
						JSONObject data = rstJson.getJSONObject("data");
						int code = data.getIntValue("code");
						if (code != 0) {
							hander.sendEmptyMessage(ROBOT_POINTXY_UPDATE_FAIL);
						} else {
							hander.sendEmptyMessage(ROBOT_POINTXY_UPDATE_SUECCESS);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(ROBOT_POINTXY_UPDATE_FAIL);
			}
		});
	}

	// 获取未下发任务
	public void getMissionNoIssuedByMapid(int mapId) {
		JSONObject cmd = Protocol.getCmdHead(
				"dis/mission/getMissionNoIssuedByMapid", user);
		JSONObject data = new JSONObject();
		// The map is sent as logic_map_id; the three mission-list queries differ only in route and
		// in the what codes they post.
		data.put("logic_map_id", mapId);

		cmd.put("data", data);

		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(MISSION_NOISSUED_FAIL);
				} else {
					JSONObject rstJson = JSONObject.parseObject(rst);
					int result = rstJson.getIntValue("result");
					if (result != 0) {
						hander.sendEmptyMessage(MISSION_NOISSUED_FAIL);
					} else {
						JSONObject data = rstJson.getJSONObject("data");
						int code = data.getIntValue("code");
						if (code != 0) {
							hander.sendEmptyMessage(MISSION_NOISSUED_FAIL);
						} else {
							// Message.obtain reuses a pooled message; obj carries the MISSIONS
							// array from data, or null if the reply has no such key, so the
							// receiver must cast and null-check it.
							Message msg = Message.obtain();
							msg.what = MISSION_NOISSUED_SUCCESS;
							msg.obj = data.getJSONArray("MISSIONS");
							hander.sendMessage(msg);
						}
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(MISSION_NOISSUED_FAIL);
			}
		});
	}

	// 获取异常任务
	public void getMissionErrByMapid(int mapId) {
		JSONObject cmd = Protocol.getCmdHead(
				"dis/mission/getMissionErrByMapid", user);
		JSONObject data = new JSONObject();
		data.put("logic_map_id", mapId);

		cmd.put("data", data);

		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(MISSION_ERR_FAIL);
				} else {
					JSONObject rstJson = JSONObject.parseObject(rst);
					int result = rstJson.getIntValue("result");
					if (result != 0) {
						hander.sendEmptyMessage(MISSION_ERR_FAIL);
					} else {
						JSONObject data = rstJson.getJSONObject("data");
						int code = data.getIntValue("code");
						if (code != 0) {
							hander.sendEmptyMessage(MISSION_ERR_FAIL);
						} else {
							Message msg = Message.obtain();
							msg.what = MISSION_ERR_SUCCESS;
							// Same pattern as the not-issued query: MISSION_ERR_SUCCESS with the
							// MISSIONS array, possibly null, in obj.
							msg.obj = data.getJSONArray("MISSIONS");
							hander.sendMessage(msg);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(MISSION_ERR_FAIL);
			}
		});
	}

	// 获取执行中任务
	public void getMissionExectingByMapid(int mapId) {
		JSONObject cmd = Protocol.getCmdHead(
				"dis/mission/getMissionExectingByMapid", user);
		JSONObject data = new JSONObject();
		data.put("logic_map_id", mapId);

		cmd.put("data", data);

		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(MISSION_EXECTING_FAIL);
				} else {
					JSONObject rstJson = JSONObject.parseObject(rst);
					int result = rstJson.getIntValue("result");
					if (result != 0) {
						hander.sendEmptyMessage(MISSION_EXECTING_FAIL);
					} else {
						JSONObject data = rstJson.getJSONObject("data");
						int code = data.getIntValue("code");
						if (code != 0) {
							hander.sendEmptyMessage(MISSION_EXECTING_FAIL);
						} else {
							Message msg = Message.obtain();
							msg.what = MISSION_EXECTING_SUCCESS;
							// Same pattern again: MISSION_EXECTING_SUCCESS with the MISSIONS array
							// in obj.
							msg.obj = data.getJSONArray("MISSIONS");
							hander.sendMessage(msg);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(MISSION_EXECTING_FAIL);
			}
		});
	}

	// 结束当前任务
	public void overMissionStep(int robotId, int missionId) {
		// Sends the robot and mission ids to the finishMissionStep route; success carries no data,
		// only MISSION_OVER_SUCCESS.
		JSONObject cmd = Protocol.getCmdHead("dis/mission/finishMissionStep",
				user);
		JSONObject data = new JSONObject();
		data.put("robot_id", robotId);
		data.put("mission_id", missionId);

		cmd.put("data", data);

		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(MISSION_OVER_FAIL);
				} else {
					JSONObject rstJson = JSONObject.parseObject(rst);
					int result = rstJson.getIntValue("result");
					if (result != 0) {
						hander.sendEmptyMessage(MISSION_OVER_FAIL);
					} else {
						JSONObject data = rstJson.getJSONObject("data");
						int code = data.getIntValue("code");
						if (code != 0) {
							hander.sendEmptyMessage(MISSION_OVER_FAIL);
						} else {
							hander.sendEmptyMessage(MISSION_OVER_SUCCESS);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(MISSION_OVER_FAIL);
			}
		});
	}

	// 取消任务
	public void cancelMission(int robotId, int missionId) {
		// Uses the same robot_id and mission_id body as overMissionStep, but a different route and
		// the MISSION_CANCEL pair.
		JSONObject cmd = Protocol.getCmdHead("dis/mission/cancelMission", user);
		JSONObject data = new JSONObject();
		data.put("robot_id", robotId);
		data.put("mission_id", missionId);

		cmd.put("data", data);

		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(MISSION_CANCEL_FAIL);
				} else {
					JSONObject rstJson = JSONObject.parseObject(rst);
					int result = rstJson.getIntValue("result");
					if (result != 0) {
						hander.sendEmptyMessage(MISSION_CANCEL_FAIL);
					} else {
						JSONObject data = rstJson.getJSONObject("data");
						int code = data.getIntValue("code");
						if (code != 0) {
							hander.sendEmptyMessage(MISSION_CANCEL_FAIL);
						} else {
							hander.sendEmptyMessage(MISSION_CANCEL_SUCCESS);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(MISSION_CANCEL_FAIL);

			}
		});
	}

	// 车辆详细信息
	public void getRobotCurrInfo(int robotId) {
		JSONObject cmd = Protocol.getCmdHead(
				"traff/appTraffCmd/getRobotCurrInfo", user);
		JSONObject data = new JSONObject();
		data.put("robot_id", robotId);

		cmd.put("data", data);

		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(ROBOT_CURRINFO_FAIL);
				} else {
					JSONObject rstJson = JSONObject.parseObject(rst);
					int result = rstJson.getIntValue("result");
					if (result != 0) {
						hander.sendEmptyMessage(ROBOT_CURRINFO_FAIL);
					} else {
						JSONObject data = rstJson.getJSONObject("data");
						int code = data.getIntValue("code");
						if (code != 0) {
							hander.sendEmptyMessage(ROBOT_CURRINFO_FAIL);
						} else {
							Message msg = Message.obtain();
							msg.what = ROBOT_CURRINFO_SUCCESS;
							// Unlike the list queries, obj holds the whole data object, including
							// its code field, so the receiver reads the robot fields straight from
							// it.
							msg.obj = data;
							hander.sendMessage(msg);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(ROBOT_CURRINFO_FAIL);
			}
		});
	}

	// 车辆控制指令
	public void sendRobotCtlCmd(int robotId, final ROBOT_APP_CTL ctl) {
		// ctl is final so the anonymous callback can use it after this method returns; the server
		// gets its code as ctl_code, e.g. RECHARGE sends 2.
		JSONObject cmd = Protocol.getCmdHead("traff/appTraffCmd/robotControl",
				user);
		JSONObject data = new JSONObject();
		data.put("robot_id", robotId);
		data.put("ctl_code", ctl.getCode());

		cmd.put("data", data);
		// 发送车辆控制指令
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					// Every outcome, failure or success, goes through sendRobotCtlRstMsg with the
					// same ctl, so the posted what matches the command that was sent.
					sendRobotCtlRstMsg(ctl, false);
				} else {
					JSONObject rstJson = JSONObject.parseObject(rst);
					int result = rstJson.getIntValue("result");
					if (result != 0) {
						sendRobotCtlRstMsg(ctl, false);
					} else {
						JSONObject data = rstJson.getJSONObject("data");
						int code = data.getIntValue("code");
						if (code != 0) {
							sendRobotCtlRstMsg(ctl, false);
						} else {
							sendRobotCtlRstMsg(ctl, true);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				sendRobotCtlRstMsg(ctl, false);
			}
		});
	}

	// 创建任务
	public void createMission(Mission mission) {

		JSONObject cmd = Protocol.getCmdHead("dis/mission/create", user);
		JSONObject data = new JSONObject();

		JSONObject missJson = new JSONObject();
		// Mission fields are copied from the Mission model as they are, and desc is always sent
		// empty.
		missJson.put("is_from_profile", mission.isProfile());
		missJson.put("profile_id", mission.getProfileId());
		missJson.put("priority", mission.getPriority());
		missJson.put("robot_id", mission.getRobotId());
		missJson.put("desc", "");
		missJson.put("area_id", mission.getAreaId());
		missJson.put("uuid", mission.getUuid());
		// Steps are only sent for a mission not built from a profile; a profile mission carries no
		// steps key at all, only its profile_id.
		if (!mission.isProfile()) {
			JSONArray stepsJson = new JSONArray();
			// Each step becomes one object in list order; e.g. two steps give a steps array of two
			// objects, each with seq, map_point_seq taken from the point code, operation_code and
			// an empty desc.
			for (MissionStep step : mission.getSteps()) {
				JSONObject stepJson = new JSONObject();
				stepJson.put("seq", step.getSeq());
				stepJson.put("map_point_seq", step.getBussPointCode());
				// A step with no operation sends an empty string in place of the operation's code.
				if (step.getOpera() != null)
					stepJson.put("operation_code", step.getOpera().getCode());
				else
					stepJson.put("operation_code", "");
				stepJson.put("desc", "");
				stepsJson.add(stepJson);
			}
			missJson.put("steps", stepsJson);
		}
		data.put("mission", missJson);
		cmd.put("data", data);

		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {

			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(MISS_CREATE_FAIL);
				} else {
					JSONObject rstJson = JSONObject.parseObject(rst);
					int result = rstJson.getIntValue("result");
					if (result != 0) {
						hander.sendEmptyMessage(MISS_CREATE_FAIL);
					} else {
						JSONObject data = rstJson.getJSONObject("data");
						int code = data.getIntValue("code");
						if (code != 0) {
							hander.sendEmptyMessage(MISS_CREATE_FAIL);
						} else {
							hander.sendEmptyMessage(MISS_CREATE_SUCCESS);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(MISS_CREATE_FAIL);
			}
		});
	}
	
	// 二次密码校验
	public void checkSinglePwd(String funCode, String pwd){
		JSONObject cmd = Protocol.getCmdHead("users/user/checkSinglePwd", user);
		JSONObject data = new JSONObject();
		
		// The account comes from the logged-in user, not from a parameter; funCode and pwd are
		// sent as given.
		data.put("account", user.getLoginName());
		data.put("funcode", funCode);
		data.put("pwd", pwd);
		
		cmd.put("data", data);
		
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec(){
			
			@Override
			public void dealResultOK(String rst) {
				if(rst==null)
					hander.sendEmptyMessage(CHECK_SINGLE_PWD_FAIL);
				else{
					JSONObject rstJson = JSONObject.parseObject(rst);
					int result = rstJson.getIntValue("result");
					if(result!=0){
						hander.sendEmptyMessage(CHECK_SINGLE_PWD_FAIL);
					}else{
						JSONObject data = rstJson.getJSONObject("data");
						int code = data.getIntValue("code");
						if(code!=0){
							hander.sendEmptyMessage(CHECK_SINGLE_PWD_FAIL);
						}else{
							// Only a zero data.code counts as a passed check; every other outcome
							// posts CHECK_SINGLE_PWD_FAIL.
							hander.sendEmptyMessage(CHECK_SINGLE_PWD_SUCCESS);
						}
					}
				}
			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(CHECK_SINGLE_PWD_FAIL);
			}});
	}
}
