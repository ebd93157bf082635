/*
 * Sends robot physical point commands (query, add, delete, update) over SocketClient as JSON and
 * reports each outcome to the Handler given at construction. Every call builds a command head with
 * Protocol.getCmdHead for its path and adds a data object carrying the account's login name. In
 * its callback, a null reply, a nonzero top-level result or a nonzero code inside data counts as
 * failure. The outcome is posted as the matching message code, with the parsed list attached only
 * on query success. The calls return at once; results arrive later through the handler.
 */
package com.yh.infogo.app.cr;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.User;
import com.yh.infogo.app.main.ApiService;
import com.yh.infogo.app.model.BussPoint;
import com.yh.infogo.app.model.RobotPoint;
import com.yh.infogo.app.util.OnResultRec;
import com.yh.infogo.app.util.Protocol;
import com.yh.infogo.app.util.SocketClient;

import java.util.ArrayList;
import java.util.List;

public class RobotPointService extends ApiService {
	/**
	 * Message codes posted to the handler, a FAIL and a SUCCESS code for each operation; both
	 * activities switch on them.
	 */
	public static final int QUERY_FAIL = 80000;
	public static final int QUERY_SUCCESS = 80001;
	public static final int ADD_FAIL = 80002;
	public static final int ADD_SUCCESS = 80003;

	public static final int DEL_FAIL = 80004;
	public static final int DEL_SUCCESS = 80005;

	public static final int UPDATE_FAIL = 80006;
	public static final int UPDATE_SUCCESS = 80007;

	public RobotPointService(User user, Handler hander) {
		super(user, hander);
	}

	/**
	 * haveBP is sent as have_buss_point, and mapName may be null.
	 */
	public void query(int robotId, String mapName, int haveBP, String keyword) {
		JSONObject cmd = Protocol.getCmdHead("cfg/robotCfg/queryPoint", this.user);
		JSONObject data = new JSONObject();
		data.put("account", this.user.getLoginName());
		data.put("robot_id", robotId);
		data.put("map_name", mapName);
		data.put("have_buss_point", haveBP);
		data.put("keyword", keyword);
		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
			@Override
			public void dealResultOK(String rst) {
				// Failure is decided in three steps: no reply, a nonzero result field, or a
				// nonzero code inside data. Only when all three pass is the POINTS array read.
				if (rst == null) {
					hander.sendEmptyMessage(QUERY_FAIL);
				} else {
					JSONObject response = JSONObject.parseObject(rst);
					if (response.getIntValue("result") != 0) {
						hander.sendEmptyMessage(QUERY_FAIL);
					} else {
						JSONObject data = response.getJSONObject("data");
						if (data.getIntValue("code") == 0) {
							List<RobotPoint> ps = new ArrayList<RobotPoint>();
							JSONArray psJson = data.getJSONArray("POINTS");
							for (int i = 0; i < psJson.size(); i++) {
								ps.add(jsonToRobotPoint(psJson.getJSONObject(i)));
							}
							// Message.obtain takes a message from the pool; the list rides in obj
							// for the activity to cast back.
							Message msg = Message.obtain();
							msg.obj = ps;
							msg.what = QUERY_SUCCESS;
							hander.sendMessage(msg);

						} else {
							hander.sendEmptyMessage(QUERY_FAIL);
						}
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(QUERY_FAIL);
			}
		});

	}

	/**
	 * Also sends the point's id, which RobotPointAddModActivity leaves at 0 or below for a new
	 * point.
	 */
	public void add(int robotId, RobotPoint point) {
		JSONObject cmd = Protocol.getCmdHead("cfg/robotCfg/addPoint", user);
		JSONObject data = new JSONObject();
		data.put("ID", point.getId());
		data.put("account", this.user.getLoginName());
		data.put("ROBOT_ID", robotId);
		data.put("MAP_NAME", point.getMapName());
		data.put("BUSS_POINT_ID", point.getBussPointId());
		data.put("X", point.getX());
		data.put("Y", point.getY());
		data.put("POINT_CODE", point.getCode());
		data.put("POINT_NAME", point.getName());

		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(ADD_FAIL);
				} else {
					JSONObject response = JSONObject.parseObject(rst);
					if (response.getIntValue("result") != 0) {
						hander.sendEmptyMessage(ADD_FAIL);
					} else {
						JSONObject data = response.getJSONObject("data");
						if (data.getIntValue("code") != 0) {
							hander.sendEmptyMessage(ADD_FAIL);
						} else {
							hander.sendEmptyMessage(ADD_SUCCESS);
						}
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(ADD_FAIL);
			}
		});

	}

	/**
	 * Sends the point's ID along with its other fields; unlike add and update, it sends no map
	 * name.
	 */
	public void del(int robotId, RobotPoint point) {
		JSONObject cmd = Protocol.getCmdHead("cfg/robotCfg/deletePoint", user);
		JSONObject data = new JSONObject();
		data.put("ID", point.getId());
		data.put("account", this.user.getLoginName());
		data.put("ROBOT_ID", robotId);
		data.put("BUSS_POINT_ID", point.getBussPointId());
		data.put("X", point.getX());
		data.put("Y", point.getY());
		data.put("POINT_CODE", point.getCode());
		data.put("POINT_NAME", point.getName());

		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(DEL_FAIL);
				} else {
					JSONObject response = JSONObject.parseObject(rst);
					if (response.getIntValue("result") != 0) {
						hander.sendEmptyMessage(DEL_FAIL);
					} else {
						JSONObject data = response.getJSONObject("data");
						if (data.getIntValue("code") != 0) {
							hander.sendEmptyMessage(DEL_FAIL);
						} else {
							hander.sendEmptyMessage(DEL_SUCCESS);
						}
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(DEL_FAIL);
			}
		});

	}

	/**
	 * Same fields as add, under the update path; the id is the one the point was listed with.
	 */
	public void update(int robotId, RobotPoint point) {
		JSONObject cmd = Protocol.getCmdHead("cfg/robotCfg/updatePoint", user);
		JSONObject data = new JSONObject();
		data.put("ID", point.getId());
		data.put("account", this.user.getLoginName());

		data.put("MAP_NAME", point.getMapName());
		data.put("ROBOT_ID", robotId);
		data.put("BUSS_POINT_ID", point.getBussPointId());
		data.put("X", point.getX());
		data.put("Y", point.getY());
		data.put("POINT_CODE", point.getCode());
		data.put("POINT_NAME", point.getName());
		cmd.put("data", data);
		SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
			@Override
			public void dealResultOK(String rst) {
				if (rst == null) {
					hander.sendEmptyMessage(UPDATE_FAIL);
				} else {
					JSONObject response = JSONObject.parseObject(rst);
					if (response.getIntValue("result") != 0) {
						hander.sendEmptyMessage(UPDATE_FAIL);
					} else {
						JSONObject data = response.getJSONObject("data");
						if (data.getIntValue("code") != 0) {
							hander.sendEmptyMessage(UPDATE_FAIL);
						} else {
							hander.sendEmptyMessage(UPDATE_SUCCESS);
						}
					}
				}

			}

			@Override
			public void dealResultFail() {
				hander.sendEmptyMessage(UPDATE_FAIL);
			}
		});

	}

	/**
	 * Maps one entry of the POINTS array to a RobotPoint. fastjson's getIntValue gives 0 for a
	 * missing key, and getString gives null.
	 */
	public RobotPoint jsonToRobotPoint(JSONObject json) {
		RobotPoint p = new RobotPoint();
		p.setId(json.getIntValue("ID"));
		p.setRobotId(json.getIntValue("ROBOT_ID"));
		p.setBussPointId(json.getIntValue("BUSS_POINT_ID"));
		p.setX(json.getString("X"));
		p.setY(json.getString("Y"));
		p.setCode(json.getString("POINT_CODE"));
		p.setName(json.getString("POINT_NAME"));
		// The business point is set only when BUSS_POINT is present and has an ID; otherwise it is
		// not set here, and the list shows the point as unmapped.
		if (json.containsKey("BUSS_POINT")) {
			if (json.getJSONObject("BUSS_POINT").containsKey("ID")) {
				p.setBussPoint(new BussPoint(json.getJSONObject("BUSS_POINT")));
			}
		}
		return p;
	}
}
