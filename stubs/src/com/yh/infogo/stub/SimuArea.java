/*
 * Stand-in fleet server (not the real one): simu/simuRobot commands, on the "simuRobots" data of
 * stubs/seed/fleet.json (name and navigation from the base "robots").
 */
package com.yh.infogo.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class SimuArea {

	static void register(FleetServer s) {
		s.on("simu/simuRobot/getList", (data, req) -> {
			JSONArray rows = new JSONArray();
			for (Object o : s.table("simuRobots")) {
				JSONObject one = ((JSONObject) o).clone();
				JSONObject robot = s.find("robots", "ID", one.getIntValue("ROBOT_ID"));
				one.put("ROBOT_NAME", robot == null ? "" : robot.getString("ROBOT_NAME"));
				one.put("IS_LASER", robot != null && robot.getIntValue("NAVIGATION_MODEL") == 0);
				rows.add(one);
			}
			return FleetServer.ok("ROBOTS", rows);
		});
		s.on("simu/simuRobot/update", (data, req) -> {
			JSONObject row = s.find("simuRobots", "ROBOT_ID", data.getIntValue("ROBOT_ID"));
			if (row == null) {
				return FleetServer.fail("仿真机器人不存在");
			}
			for (String k : new String[] { "POWER_INIT", "POWER_REDUCE", "NOW_POINT", "MAP_NAME", "PORT", "IS_START",
					"OBSTACLE", "COUNT_PERIOD", "BUTTON", "MECH_ERR" }) {
				if (data.containsKey(k)) {
					row.put(k, data.get(k));
				}
			}
			return FleetServer.ok();
		});
		s.on("simu/simuRobot/start", (data, req) -> setStart(s, data, true));
		s.on("simu/simuRobot/stop", (data, req) -> setStart(s, data, false));
	}

	private static JSONObject setStart(FleetServer s, JSONObject data, boolean start) {
		JSONObject row = s.find("simuRobots", "ROBOT_ID", data.getIntValue("ROBOT_ID"));
		if (row == null) {
			return FleetServer.fail("仿真机器人不存在");
		}
		row.put("IS_START", start);
		return FleetServer.ok();
	}
}
