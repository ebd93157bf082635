/*
 * Stand-in fleet server (not the real one): cfg/missionCfg commands, on "cfgMissions" (mission
 * templates, each with its CFG_STEPS) and "operations" of cfg.json.
 */
package com.yh.infogo.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class MissionCfgArea {

	/** Sets the template's fields from the request and replaces its steps with the request's STEPS. */
	private static void save(FleetServer s, JSONObject mission, JSONObject data) {
		for (String key : new String[] { "MISSION_NAME", "MISSION_DESC", "AREA_ID", "ASSIGN_ROBOT", "ROBOT_ID" }) {
			mission.put(key, data.get(key));
		}
		int stepId = 0;
		for (Object o : s.table("cfgMissions")) {
			for (Object st : ((JSONObject) o).getJSONArray("CFG_STEPS")) {
				stepId = Math.max(stepId, ((JSONObject) st).getIntValue("ID"));
			}
		}
		JSONArray steps = new JSONArray();
		for (Object o : data.getJSONArray("STEPS") == null ? new JSONArray() : data.getJSONArray("STEPS")) {
			JSONObject in = (JSONObject) o;
			JSONObject step = new JSONObject(true);
			step.put("ID", in.getIntValue("ID") > 0 ? in.getIntValue("ID") : ++stepId);
			step.put("MISSION_ID", mission.getIntValue("ID"));
			for (String key : new String[] { "STEP_SEQ", "BUSS_POINT_ID", "BUSS_LINE_ID", "OPERATION_ID" }) {
				step.put(key, in.getIntValue(key));
			}
			step.put("STEP_DESC", in.getString("STEP_DESC"));
			step.put("AREA_ID", in.getIntValue("AREA_ID"));
			steps.add(step);
		}
		steps.sort((a, b) -> ((JSONObject) a).getIntValue("STEP_SEQ") - ((JSONObject) b).getIntValue("STEP_SEQ"));
		mission.put("CFG_STEPS", steps);
	}

	static void register(FleetServer s) {
		// area_id -1 (or 0) = all; keyword on name and description.
		s.on("cfg/missionCfg/query", (data, req) -> {
			int areaId = data.getIntValue("area_id");
			JSONArray missions = new JSONArray();
			for (Object o : s.table("cfgMissions")) {
				JSONObject m = (JSONObject) o;
				if ((areaId <= 0 || m.getIntValue("AREA_ID") == areaId)
						&& RobotCfgArea.matches(data.getString("keyword"), m.get("MISSION_NAME"), m.get("MISSION_DESC"))) {
					JSONObject row = m.clone();
					row.remove("CFG_STEPS");
					missions.add(row);
				}
			}
			return FleetServer.ok("CFG_MISSIONS", missions);
		});
		s.on("cfg/missionCfg/get", (data, req) -> {
			JSONObject m = s.find("cfgMissions", "ID", data.getIntValue("cfg_mission_id"));
			return m == null ? FleetServer.fail("任务模板不存在") : FleetServer.ok("CFG_MISSION", m);
		});
		s.on("cfg/missionCfg/addMission", (data, req) -> {
			JSONObject m = new JSONObject(true);
			m.put("ID", s.nextId("cfgMissions"));
			save(s, m, data);
			s.table("cfgMissions").add(m);
			return FleetServer.ok();
		});
		s.on("cfg/missionCfg/updateMission", (data, req) -> {
			JSONObject m = s.find("cfgMissions", "ID", data.getIntValue("ID"));
			if (m == null) {
				return FleetServer.fail("任务模板不存在");
			}
			save(s, m, data);
			return FleetServer.ok();
		});
		s.on("cfg/missionCfg/delMission", (data, req) -> {
			JSONObject m = s.find("cfgMissions", "ID", data.getIntValue("cfg_mission_id"));
			if (m == null) {
				return FleetServer.fail("任务模板不存在");
			}
			s.table("cfgMissions").remove(m);
			return FleetServer.ok();
		});
		s.on("cfg/missionCfg/getOperations", (data, req) -> FleetServer.ok("OPERATIONS", s.table("operations")));
	}
}
