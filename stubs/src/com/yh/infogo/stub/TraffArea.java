/*
 * Stand-in fleet server (not the real one): traff/appTraffCmd commands, on the "robotStates",
 * "lights", "traffRules", "traffCtls" and "monErrReports" data of stubs/seed/fleet.json (with the
 * base "robots" and the "maps" and "missions" of the same file).
 * A robot state's STATE: 1 idle, 2 working, 3 paused, 4 recharging, 5 alarm.
 */
package com.yh.infogo.stub;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class TraffArea {

	private static final String[] STATE_NAMES = { "", "空闲", "运行中", "暂停", "充电中", "告警" };
	/** YH_ROBOT_STATUS (the app's ROBOT_STATUS_COLOR) per STATE: idle shows "arrived", paused "suspended", else running. */
	private static final int[] STATE_COLORS = { 4, 4, 2, 3, 2, 5 };

	static void register(FleetServer s) {
		s.on("traff/appTraffCmd/queryRobotRealTimeState", (data, req) -> {
			// WPS asks for one map (logic_map_id); RobotRealTime asks with area_id (0 = all).
			JSONArray states = new JSONArray();
			JSONObject st = new JSONObject(true);
			for (String k : new String[] { "SUM", "ONLINE", "OFFLINE", "WORKING", "PAUSE", "IDLE", "RECHARGE", "ALARM",
					"BATTERY_0", "BATTERY_1", "BATTERY_2", "BATTERY_3", "NETMODEL" }) {
				st.put(k, 0);
			}
			JSONArray lightsStatus = new JSONArray();
			JSONObject ms = new JSONObject(true);
			ms.put("EXECTING", 0);
			ms.put("ERR", 0);
			ms.put("NO_ISSUE", 0);
			for (Object o : s.table("maps")) {
				JSONObject map = (JSONObject) o;
				if (data.containsKey("logic_map_id") ? map.getIntValue("ID") != data.getIntValue("logic_map_id")
						: data.getIntValue("area_id") != 0 && map.getIntValue("BUSS_AREA_ID") != data.getIntValue("area_id")) {
					continue;
				}
				for (Object r : s.table("robotStates")) {
					JSONObject rs = (JSONObject) r;
					if (rs.getIntValue("MAP_ID") != map.getIntValue("ID")) {
						continue;
					}
					states.add(realState(s, rs, map));
					count(st, rs);
				}
				for (Object m : s.table("missions")) {
					JSONObject mi = (JSONObject) m;
					if (mi.getIntValue("MAP_ID") == map.getIntValue("ID")) {
						int status = mi.getIntValue("STATUS");
						String k = status == 1 ? "EXECTING" : status == 4 ? "ERR" : status == 0 ? "NO_ISSUE" : null;
						if (k != null) {
							ms.put(k, ms.getIntValue(k) + 1);
						}
					}
				}
				for (JSONObject l : MapArea.lights(map)) {
					JSONObject state = s.find("lights", "UUID", l.getString("UUID"));
					JSONObject one = new JSONObject(true);
					one.put("UUID", l.getString("UUID"));
					one.put("IS_RED", state != null && state.getBooleanValue("IS_RED"));
					one.put("RED_NUM", state == null ? 0 : state.getIntValue("RED_NUM"));
					lightsStatus.add(one);
				}
			}
			return FleetServer.ok("ROBOT_STATE_STATIC", st, "MISSIONS_STATIC", ms, "ROBOT_REAL_STATES", states,
					"LIGHTS_STATUS", lightsStatus);
		});
		s.on("traff/appTraffCmd/getMapTraffRule", (data, req) -> {
			JSONArray rules = new JSONArray();
			for (Object o : s.table("traffRules")) {
				if (((JSONObject) o).getIntValue("LOGIC_MAP_ID") == data.getIntValue("LOGIC_MAP_ID")) {
					rules.add(o);
				}
			}
			return FleetServer.ok("TRAFF_RULE_INS", rules);
		});
		s.on("traff/appTraffCmd/createTraffRule", (data, req) -> {
			JSONObject rule = data.getJSONObject("TRAFF_RULE_IN");
			JSONObject map = s.find("maps", "ID", data.getIntValue("LOGIC_MAP_ID"));
			if (map == null) {
				return FleetServer.fail("地图不存在");
			}
			if (rule == null || !hasLine(map, rule.getString("LINE_UUID")) || MapArea.point(map, rule.getString("POINT_UUID")) == null) {
				return FleetServer.fail("交规线路或节点不存在");
			}
			rule.put("LOGIC_MAP_ID", map.getIntValue("ID"));
			JSONObject old = s.find("traffRules", "UUID", rule.getString("UUID"));
			if (old != null) {
				rule.put("ID", old.getIntValue("ID"));
				s.table("traffRules").remove(old);
			} else {
				rule.put("ID", s.nextId("traffRules"));
			}
			s.table("traffRules").add(rule);
			return FleetServer.ok();
		});
		s.on("traff/appTraffCmd/deleteTraffRule", (data, req) -> {
			JSONObject rule = s.find("traffRules", "UUID", data.getString("RULE_UUID"));
			if (rule == null || rule.getIntValue("LOGIC_MAP_ID") != data.getIntValue("LOGIC_MAP_ID")) {
				return FleetServer.fail("交规不存在");
			}
			s.table("traffRules").remove(rule);
			return FleetServer.ok();
		});
		s.on("traff/appTraffCmd/varyLithtState", (data, req) -> {
			JSONObject map = s.find("maps", "ID", data.getIntValue("logic_map_id"));
			String uuid = data.getString("light_uuid");
			boolean found = false;
			for (JSONObject l : map == null ? new java.util.ArrayList<JSONObject>() : MapArea.lights(map)) {
				found |= l.getString("UUID").equalsIgnoreCase(uuid);
			}
			if (!found) {
				return FleetServer.fail("红绿灯不存在");
			}
			JSONObject state = s.find("lights", "UUID", uuid);
			if (state == null) {
				state = new JSONObject(true);
				state.put("UUID", uuid);
				s.table("lights").add(state);
			}
			boolean red = data.getBooleanValue("id_red");
			state.put("IS_RED", red);
			state.put("RED_NUM", red ? 1 : 0);
			return FleetServer.ok();
		});
		s.on("traff/appTraffCmd/getTraffCtlInfo", (data, req) -> {
			JSONArray ctls = new JSONArray();
			for (Object o : s.table("traffCtls")) {
				if (((JSONObject) o).getIntValue("MAP_ID") == data.getIntValue("logic_map_id")) {
					ctls.add(o);
				}
			}
			return FleetServer.ok("AREA_TRAFFCTLS", ctls);
		});
		s.on("traff/appTraffCmd/releaseTraffCtlByApp", (data, req) -> {
			JSONObject ctl = s.find("traffCtls", "ID", data.getIntValue("traffctl_id"));
			if (ctl == null) {
				return FleetServer.fail("交管区不存在");
			}
			if (!ctl.getBooleanValue("IS_OBTAINED")) {
				return FleetServer.fail("交管区未被占用");
			}
			ctl.put("IS_OBTAINED", false);
			ctl.put("OBTAINED_CODE", "");
			ctl.put("UPDATE_TIME", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
			return FleetServer.ok();
		});
		s.on("traff/appTraffCmd/getRobotCurrInfo", (data, req) -> {
			JSONObject rs = s.find("robotStates", "ROBOT_ID", data.getIntValue("robot_id"));
			if (rs == null) {
				return FleetServer.fail("机器人不存在");
			}
			JSONObject map = s.find("maps", "ID", rs.getIntValue("MAP_ID"));
			JSONObject real = realState(s, rs, map);
			JSONObject pdu = new JSONObject(true);
			pdu.put("bizhang_status", rs.getIntValue("BIZHANG_STATUS"));
			pdu.put("x", real.getString("ROBOT_X"));
			pdu.put("y", real.getString("ROBOT_Y"));
			JSONObject near = map == null ? null : MapArea.point(map, real.getString("NEAR_POINT"));
			pdu.put("now_point", near == null ? "" : near.getString("SEQ"));
			JSONObject agv = new JSONObject(true);
			agv.put("UPDATE_TIME", FleetServer.now());
			agv.put("PDU_INFO", pdu.toJSONString());
			JSONObject reply = FleetServer.ok("STATUS", statusName(rs), "BATTERY", rs.getString("BATTERY"), "SPEED",
					rs.getString("SPEED"), "ASSIST_BLOCK_AUTO", rs.getBooleanValue("ASSIST_BLOCK_AUTO"), "AGV_INFO", agv);
			JSONObject miss = runningMission(s, rs.getIntValue("ROBOT_ID"));
			if (miss != null) {
				reply.getJSONObject("data").put("MISSION", MissionArea.row(s, miss));
			}
			return reply;
		});
		s.on("traff/appTraffCmd/robotControl", (data, req) -> {
			JSONObject rs = s.find("robotStates", "ROBOT_ID", data.getIntValue("robot_id"));
			if (rs == null) {
				return FleetServer.fail("机器人不存在");
			}
			switch (data.getIntValue("ctl_code")) {
			case 0:
				rs.put("STATE", 3);
				break;
			case 1:
				rs.put("STATE", idleOrWorking(s, rs));
				break;
			case 2:
				rs.put("STATE", 4);
				break;
			case 3:
				rs.put("STATE", 1);
				break;
			case 4:
				rs.put("IS_ONLINE", true);
				rs.put("IS_MANUOFFLINE", false);
				break;
			case 5:
				rs.put("IS_ONLINE", false);
				rs.put("IS_MANUOFFLINE", true);
				break;
			case 6:
				rs.put("BIZHANG_STATUS", 1);
				break;
			case 7:
				rs.put("BIZHANG_STATUS", 0);
				break;
			case 8:
				rs.put("ASSIST_BLOCK_AUTO", true);
				break;
			case 9:
				rs.put("ASSIST_BLOCK_AUTO", false);
				break;
			default:
				return FleetServer.fail("未知控制指令");
			}
			return FleetServer.ok();
		});
		s.on("traff/appTraffCmd/resumeFromMove", (data, req) -> {
			JSONObject rs = s.find("robotStates", "ROBOT_ID", data.getIntValue("robot_id"));
			if (rs == null) {
				return FleetServer.fail("机器人不存在");
			}
			rs.put("MANUAL_MOVE", false);
			rs.put("STATE", idleOrWorking(s, rs));
			return FleetServer.ok();
		});
		s.on("traff/appTraffCmd/moveRobot", (data, req) -> {
			JSONObject rs = s.find("robotStates", "ROBOT_ID", data.getIntValue("robot_id"));
			if (rs == null) {
				return FleetServer.fail("机器人不存在");
			}
			rs.put("MANUAL_MOVE", true);
			rs.put("MOVE_DIRECTION", data.getIntValue("direction"));
			rs.put("SPEED", data.getString("speed"));
			return FleetServer.ok();
		});
		s.on("traff/appTraffCmd/getMonErrReports", (data, req) -> {
			JSONArray reports = new JSONArray();
			for (Object o : s.table("monErrReports")) {
				JSONObject r = (JSONObject) o;
				if (!r.getBooleanValue("IS_DEALT")) {
					JSONObject one = r.clone();
					one.put("ROBOT_NAME", robotName(s, r.getIntValue("ROBOT_ID")));
					reports.add(one);
				}
			}
			return FleetServer.ok("REPORTS", reports);
		});
		s.on("traff/appTraffCmd/dealMonErrReport", (data, req) -> {
			JSONObject r = s.find("monErrReports", "ID", data.getIntValue("ID"));
			if (r == null) {
				return FleetServer.fail("告警信息不存在");
			}
			r.put("IS_DEALT", true);
			return FleetServer.ok();
		});
	}

	/** A reply row of a stored robot state: name and navigation from the robot, position from its line. */
	private static JSONObject realState(FleetServer s, JSONObject rs, JSONObject map) {
		JSONObject one = rs.clone();
		JSONObject robot = s.find("robots", "ID", rs.getIntValue("ROBOT_ID"));
		one.put("ROBOT_NAME", robotName(s, rs.getIntValue("ROBOT_ID")));
		one.put("NAVIGATION_MODEL", robot == null ? 0 : robot.getIntValue("NAVIGATION_MODEL"));
		one.put("YH_ROBOT_STATUS", STATE_COLORS[Math.max(0, Math.min(5, rs.getIntValue("STATE")))]);
		JSONObject a = map == null ? null : MapArea.point(map, rs.getString("ON_LINE_A"));
		JSONObject b = map == null ? null : MapArea.point(map, rs.getString("ON_LINE_B"));
		if (a != null && b != null) {
			float k = rs.getFloatValue("DIS_TO_A_SCALE");
			float x = a.getFloatValue("X") + (b.getFloatValue("X") - a.getFloatValue("X")) * k;
			float y = a.getFloatValue("Y") + (b.getFloatValue("Y") - a.getFloatValue("Y")) * k;
			one.put("MAP_X", x);
			one.put("MAP_Y", y);
			// The robot's own coordinates in metres (one image pixel = 2 cm).
			one.put("ROBOT_X", String.format("%.2f", x / 50));
			one.put("ROBOT_Y", String.format("%.2f", y / 50));
			one.put("DIS_TO_A", (float) Math.hypot(b.getFloatValue("X") - a.getFloatValue("X"), b.getFloatValue("Y") - a.getFloatValue("Y")) * 2 * k);
			one.put("NEAR_POINT", k < 0.5f ? a.getString("UUID") : b.getString("UUID"));
		}
		return one;
	}

	private static void count(JSONObject st, JSONObject rs) {
		st.put("SUM", st.getIntValue("SUM") + 1);
		boolean online = rs.getBooleanValue("IS_ONLINE") && !rs.getBooleanValue("IS_MANUOFFLINE");
		add(st, online ? "ONLINE" : "OFFLINE");
		if (online) {
			int state = rs.getIntValue("STATE");
			if (state == 5 || rs.getIntValue("FAIL_STATUS") > 0) {
				add(st, "ALARM");
			} else if (state >= 1 && state <= 4) {
				add(st, new String[] { "IDLE", "WORKING", "PAUSE", "RECHARGE" }[state - 1]);
			}
			if (rs.getBooleanValue("NET_MODEL")) {
				add(st, "NETMODEL");
			}
		}
		float battery = rs.getFloatValue("BATTERY");
		add(st, "BATTERY_" + (battery < 25 ? 0 : battery < 50 ? 1 : battery < 75 ? 2 : 3));
	}

	private static void add(JSONObject st, String k) {
		st.put(k, st.getIntValue(k) + 1);
	}

	private static String statusName(JSONObject rs) {
		if (!rs.getBooleanValue("IS_ONLINE") || rs.getBooleanValue("IS_MANUOFFLINE")) {
			return "离线";
		}
		return STATE_NAMES[Math.max(0, Math.min(5, rs.getIntValue("STATE")))];
	}

	static String robotName(FleetServer s, int robotId) {
		JSONObject robot = s.find("robots", "ID", robotId);
		return robot == null ? "" : robot.getString("ROBOT_NAME");
	}

	/** The robot's mission in progress (executing, paused or waiting on an error), or null. */
	static JSONObject runningMission(FleetServer s, int robotId) {
		for (Object o : s.table("missions")) {
			JSONObject m = (JSONObject) o;
			int status = m.getIntValue("STATUS");
			if (m.getIntValue("ROBOT_ID") == robotId && (status == 1 || status == 3 || status == 4)) {
				return m;
			}
		}
		return null;
	}

	/** 2 (working) when the robot has a mission in progress, else 1 (idle). */
	static int idleOrWorking(FleetServer s, JSONObject rs) {
		return runningMission(s, rs.getIntValue("ROBOT_ID")) != null ? 2 : 1;
	}

	private static boolean hasLine(JSONObject map, String uuid) {
		for (Object o : map.getJSONArray("LINES")) {
			if (((JSONObject) o).getString("UUID").equalsIgnoreCase(String.valueOf(uuid))) {
				return true;
			}
		}
		return false;
	}
}
