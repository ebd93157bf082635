/*
 * Stand-in fleet server (not the real one): cfg/robotCfg commands, on "areas", "robotTypes" and
 * "robots" of base.json and "robotPoints" / "robotWorkAreas" of cfg.json.
 */
package com.yh.infogo.stub;

import java.util.Objects;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class RobotCfgArea {

	/** True when keyword is empty or one of the texts contains it. */
	static boolean matches(String keyword, Object... texts) {
		if (keyword == null || keyword.isEmpty()) {
			return true;
		}
		for (Object t : texts) {
			if (t != null && String.valueOf(t).contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	/** A robot point as replied: the stored row plus BUSS_POINT when it is bound. */
	private static JSONObject pointReply(FleetServer s, JSONObject rp) {
		JSONObject p = rp.clone();
		JSONObject bp = s.find("bussPoints", "ID", rp.getIntValue("BUSS_POINT_ID"));
		if (rp.getIntValue("BUSS_POINT_ID") > 0 && bp != null) {
			p.put("BUSS_POINT", bp.clone());
		}
		return p;
	}

	private static void putRobotFields(JSONObject robot, JSONObject data) {
		for (String key : new String[] { "AREA_ID", "ROBOT_NAME", "AGV_TYPEID", "ROBOT_DESC", "IP_ADDR", "NAVIGATION_MODEL",
				"IS_SINGLEAREA", "VOLTAGE_WORK_MIN", "VOLTAGE_CHARGE_OVER", "VOLTAGE_IDLE_MIN", "VOLTAGE_IDLE_TIMELEN" }) {
			if (data.containsKey(key)) {
				robot.put(key, data.get(key));
			}
		}
	}

	static void register(FleetServer s) {
		// (a) area_id/robot_type_id/keyword; (b) area_id -1 and point_type (no robot type); -1 or 0 = all.
		s.on("cfg/robotCfg/query", (data, req) -> {
			int areaId = data.getIntValue("area_id");
			int typeId = data.getIntValue("robot_type_id");
			String keyword = data.getString("keyword");
			JSONArray areas = new JSONArray();
			for (Object o : s.table("areas")) {
				JSONObject area = (JSONObject) o;
				if (areaId > 0 && area.getIntValue("ID") != areaId) {
					continue;
				}
				JSONArray robots = new JSONArray();
				for (Object r : s.table("robots")) {
					JSONObject robot = (JSONObject) r;
					if (robot.getIntValue("AREA_ID") == area.getIntValue("ID")
							&& (typeId <= 0 || robot.getIntValue("AGV_TYPEID") == typeId)
							&& matches(keyword, robot.get("ROBOT_NAME"), robot.get("ROBOT_DESC"), robot.get("IP_ADDR"))) {
						robots.add(robot.clone());
					}
				}
				JSONObject a = area.clone();
				a.put("ROBOTS", robots);
				areas.add(a);
			}
			return FleetServer.ok("AREAS", areas);
		});
		s.on("cfg/robotCfg/getRobotTypes", (data, req) -> FleetServer.ok("ROBOT_TYPES", s.table("robotTypes")));
		s.on("cfg/robotCfg/addRobot", (data, req) -> {
			if (s.find("areas", "ID", data.getIntValue("AREA_ID")) == null) {
				return FleetServer.fail("区域不存在");
			}
			JSONObject robot = new JSONObject(true);
			int id = s.nextId("robots");
			robot.put("ID", id);
			robot.put("AGV_UUID", "agv-uuid-" + id);
			robot.put("IS_OFFLINE", true);
			robot.put("HTTP_PORT", 8080);
			putRobotFields(robot, data);
			s.table("robots").add(robot);
			return FleetServer.ok();
		});
		s.on("cfg/robotCfg/getRobotInfo", (data, req) -> {
			JSONObject robot = s.find("robots", "ID", data.getIntValue("robot_id"));
			if (robot == null) {
				return FleetServer.fail("机器人不存在");
			}
			JSONObject r = robot.clone();
			if (robot.getBooleanValue("IS_SINGLEAREA")) {
				JSONArray points = new JSONArray();
				for (Object o : s.table("robotPoints")) {
					JSONObject rp = (JSONObject) o;
					if (rp.getIntValue("ROBOT_ID") == robot.getIntValue("ID")) {
						points.add(pointReply(s, rp));
					}
				}
				r.put("POINTS", points);
			} else {
				JSONArray maps = new JSONArray();
				for (Object o : s.table("robotWorkAreas")) {
					JSONObject wa = (JSONObject) o;
					if (wa.getIntValue("ROBOT_ID") != robot.getIntValue("ID")) {
						continue;
					}
					JSONObject area = s.find("areas", "ID", wa.getIntValue("AREA_ID"));
					JSONObject m = new JSONObject(true);
					m.put("AREA_ID", wa.getIntValue("AREA_ID"));
					m.put("AREA_NAME", area == null ? "" : area.getString("AREA_NAME"));
					m.put("MAP_NAME", wa.getString("MAP_NAME"));
					JSONArray points = new JSONArray();
					for (Object p : s.table("robotPoints")) {
						JSONObject rp = (JSONObject) p;
						if (rp.getIntValue("ROBOT_ID") == robot.getIntValue("ID") && Objects.equals(wa.getString("MAP_NAME"), rp.getString("MAP_NAME"))) {
							points.add(pointReply(s, rp));
						}
					}
					m.put("POINTS", points);
					maps.add(m);
				}
				r.put("MAP_POINTS", maps);
			}
			return FleetServer.ok("ROBOT", r);
		});
		s.on("cfg/robotCfg/updateRobotMap", (data, req) -> {
			JSONObject robot = s.find("robots", "ID", data.getIntValue("ID"));
			if (robot == null) {
				return FleetServer.fail("机器人不存在");
			}
			JSONArray binds = data.getJSONArray("MAP_POINTS") == null ? new JSONArray() : data.getJSONArray("MAP_POINTS");
			for (Object o : binds) {
				JSONObject rp = s.find("robotPoints", "ID", ((JSONObject) o).getIntValue("ROBOT_POINT_ID"));
				if (rp == null || rp.getIntValue("ROBOT_ID") != robot.getIntValue("ID")) {
					return FleetServer.fail("机器人点位不存在");
				}
			}
			putRobotFields(robot, data);
			for (Object o : binds) {
				JSONObject b = (JSONObject) o;
				s.find("robotPoints", "ID", b.getIntValue("ROBOT_POINT_ID")).put("BUSS_POINT_ID", b.getIntValue("BUSS_POINT_ID"));
			}
			return FleetServer.ok();
		});
		s.on("cfg/robotCfg/deleteRobot", (data, req) -> {
			JSONObject robot = s.find("robots", "ID", data.getIntValue("ID"));
			if (robot == null) {
				return FleetServer.fail("机器人不存在");
			}
			s.table("robots").remove(robot);
			s.table("robotPoints").removeIf(o -> ((JSONObject) o).getIntValue("ROBOT_ID") == data.getIntValue("ID"));
			s.table("robotWorkAreas").removeIf(o -> ((JSONObject) o).getIntValue("ROBOT_ID") == data.getIntValue("ID"));
			return FleetServer.ok();
		});
		s.on("cfg/robotCfg/getAreas", (data, req) -> {
			JSONArray areas = new JSONArray();
			for (Object o : s.table("robotWorkAreas")) {
				JSONObject wa = (JSONObject) o;
				if (wa.getIntValue("ROBOT_ID") == data.getIntValue("ROBOT_ID")) {
					JSONObject area = s.find("areas", "ID", wa.getIntValue("AREA_ID"));
					JSONObject a = new JSONObject(true);
					a.put("AREA_ID", wa.getIntValue("AREA_ID"));
					a.put("AREA_NAME", area == null ? "" : area.getString("AREA_NAME"));
					a.put("MAP_NAME", wa.getString("MAP_NAME"));
					areas.add(a);
				}
			}
			return FleetServer.ok("AREAS", areas);
		});
		s.on("cfg/robotCfg/addArea", (data, req) -> {
			if (s.find("robots", "ID", data.getIntValue("ROBOT_ID")) == null) {
				return FleetServer.fail("机器人不存在");
			}
			if (s.find("areas", "ID", data.getIntValue("AREA_ID")) == null) {
				return FleetServer.fail("区域不存在");
			}
			for (Object o : s.table("robotWorkAreas")) {
				JSONObject wa = (JSONObject) o;
				if (wa.getIntValue("ROBOT_ID") == data.getIntValue("ROBOT_ID") && wa.getIntValue("AREA_ID") == data.getIntValue("AREA_ID")) {
					return FleetServer.fail("机器人已有该工作区域");
				}
			}
			JSONObject wa = new JSONObject(true);
			wa.put("ROBOT_ID", data.getIntValue("ROBOT_ID"));
			wa.put("AREA_ID", data.getIntValue("AREA_ID"));
			wa.put("MAP_NAME", data.getString("MAP_NAME"));
			s.table("robotWorkAreas").add(wa);
			return FleetServer.ok();
		});
		s.on("cfg/robotCfg/delArea", (data, req) -> {
			boolean removed = s.table("robotWorkAreas").removeIf(o -> ((JSONObject) o).getIntValue("ROBOT_ID") == data.getIntValue("ROBOT_ID")
					&& ((JSONObject) o).getIntValue("AREA_ID") == data.getIntValue("AREA_ID"));
			return removed ? FleetServer.ok() : FleetServer.fail("机器人工作区域不存在");
		});
		// have_buss_point: 0 all, 1 bound to a business point, 2 not bound; map_name absent for single-area robots.
		s.on("cfg/robotCfg/queryPoint", (data, req) -> {
			if (s.find("robots", "ID", data.getIntValue("robot_id")) == null) {
				return FleetServer.fail("机器人不存在");
			}
			int have = data.getIntValue("have_buss_point");
			String mapName = data.getString("map_name");
			JSONArray points = new JSONArray();
			for (Object o : s.table("robotPoints")) {
				JSONObject rp = (JSONObject) o;
				boolean bound = rp.getIntValue("BUSS_POINT_ID") > 0;
				if (rp.getIntValue("ROBOT_ID") == data.getIntValue("robot_id")
						&& (mapName == null || mapName.equals(rp.getString("MAP_NAME")))
						&& (have == 0 || (have == 1) == bound)
						&& matches(data.getString("keyword"), rp.get("POINT_CODE"), rp.get("POINT_NAME"))) {
					points.add(pointReply(s, rp));
				}
			}
			return FleetServer.ok("POINTS", points);
		});
		s.on("cfg/robotCfg/addPoint", (data, req) -> {
			if (s.find("robots", "ID", data.getIntValue("ROBOT_ID")) == null) {
				return FleetServer.fail("机器人不存在");
			}
			JSONObject rp = new JSONObject(true);
			rp.put("ID", s.nextId("robotPoints"));
			rp.put("ROBOT_ID", data.getIntValue("ROBOT_ID"));
			rp.put("MAP_NAME", data.getString("MAP_NAME"));
			rp.put("BUSS_POINT_ID", data.getIntValue("BUSS_POINT_ID"));
			rp.put("X", data.getString("X"));
			rp.put("Y", data.getString("Y"));
			rp.put("POINT_CODE", data.getString("POINT_CODE"));
			rp.put("POINT_NAME", data.getString("POINT_NAME"));
			s.table("robotPoints").add(rp);
			return FleetServer.ok();
		});
		s.on("cfg/robotCfg/updatePoint", (data, req) -> {
			JSONObject rp = s.find("robotPoints", "ID", data.getIntValue("ID"));
			if (rp == null) {
				return FleetServer.fail("机器人点位不存在");
			}
			for (String key : new String[] { "MAP_NAME", "BUSS_POINT_ID", "X", "Y", "POINT_CODE", "POINT_NAME" }) {
				if (data.containsKey(key)) {
					rp.put(key, data.get(key));
				}
			}
			return FleetServer.ok();
		});
		s.on("cfg/robotCfg/deletePoint", (data, req) -> {
			JSONObject rp = s.find("robotPoints", "ID", data.getIntValue("ID"));
			if (rp == null) {
				return FleetServer.fail("机器人点位不存在");
			}
			s.table("robotPoints").remove(rp);
			return FleetServer.ok();
		});
		// The robot's point with that code takes the robot's present position.
		s.on("cfg/robotCfg/updateRobotPointXY", (data, req) -> {
			boolean found = false;
			for (Object o : s.table("robotPoints")) {
				JSONObject rp = (JSONObject) o;
				if (rp.getIntValue("ROBOT_ID") == data.getIntValue("ROBOT_ID") && String.valueOf(rp.get("POINT_CODE")).equals(data.getString("POINT_CODE"))) {
					rp.put("X", data.getString("X"));
					rp.put("Y", data.getString("Y"));
					found = true;
				}
			}
			return found ? FleetServer.ok() : FleetServer.fail("机器人点位不存在");
		});
	}
}
