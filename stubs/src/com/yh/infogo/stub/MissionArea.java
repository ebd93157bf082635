/*
 * Stand-in fleet server (not the real one): dis/mission commands, on the "missions" data of
 * stubs/seed/fleet.json (with the base "robots" and "areas", the "maps" of the same file and the
 * "cfgMissions" profiles).
 * A mission's STATUS: 0 not issued, 1 executing, 2 finished, 3 paused, 4 error, 6 cancelled.
 */
package com.yh.infogo.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class MissionArea {

	private static final String[] STATUS_NAMES = { "未执行", "正在执行", "已执行完成", "暂停", "出错待人工处理", "取消中", "取消完成", "异常终止" };

	static void register(FleetServer s) {
		s.on("dis/mission/create", (data, req) -> {
			JSONObject in = data.getJSONObject("mission");
			if (in == null || s.find("robots", "ID", in.getIntValue("robot_id")) == null) {
				return FleetServer.fail("机器人不存在");
			}
			if (in.getIntValue("priority") < 0 || in.getIntValue("priority") > 9) {
				return FleetServer.fail("优先级应在0到9间");
			}
			JSONObject m = new JSONObject(true);
			m.put("ID", s.nextId("missions"));
			m.put("UUID", in.getString("uuid"));
			JSONArray steps = in.getJSONArray("steps");
			if (in.getBooleanValue("is_from_profile")) {
				JSONObject profile = s.find("cfgMissions", "ID", in.getIntValue("profile_id"));
				if (profile == null) {
					return FleetServer.fail("任务模板不存在");
				}
				m.put("MISSION_APP_NAME", profile.getString("MISSION_NAME"));
				steps = profile.getJSONArray("CFG_STEPS");
			} else {
				m.put("MISSION_APP_NAME", "");
			}
			if (steps == null || steps.isEmpty()) {
				return FleetServer.fail("任务没有步骤");
			}
			JSONObject map = s.find("maps", "BUSS_AREA_ID", in.getIntValue("area_id"));
			m.put("MISSION_SRC", "APP-SERVER");
			m.put("MAP_ID", map == null ? 0 : map.getIntValue("ID"));
			m.put("AREA_ID", in.getIntValue("area_id"));
			m.put("ROBOT_ID", in.getIntValue("robot_id"));
			m.put("STATUS", 0);
			m.put("PRIORITY", in.getIntValue("priority"));
			m.put("STEPS", steps.size());
			m.put("CURR_STEP", 0);
			m.put("CREATE_TIME", FleetServer.now());
			m.put("ISSUE_TIME", m.getString("CREATE_TIME"));
			m.put("CURR_STEP_ISSUETIME", "");
			m.put("EXEC_START_TIME", "");
			m.put("EXEC_END_TIME", "");
			m.put("STEP_LIST", steps);
			s.table("missions").add(m);
			return FleetServer.ok();
		});
		s.on("dis/mission/cancelMission", (data, req) -> {
			JSONObject m = s.find("missions", "ID", data.getIntValue("mission_id"));
			if (m == null) {
				return FleetServer.fail("任务不存在");
			}
			int status = m.getIntValue("STATUS");
			if (status == 2 || status >= 5) {
				return FleetServer.fail("任务已结束");
			}
			m.put("STATUS", 6);
			m.put("EXEC_END_TIME", FleetServer.now());
			robotIdle(s, m);
			return FleetServer.ok();
		});
		s.on("dis/mission/finishMissionStep", (data, req) -> {
			JSONObject m = s.find("missions", "ID", data.getIntValue("mission_id"));
			if (m == null) {
				return FleetServer.fail("任务不存在");
			}
			int status = m.getIntValue("STATUS");
			if (status != 1 && status != 3 && status != 4) {
				return FleetServer.fail("任务不在执行中");
			}
			m.put("CURR_STEP", m.getIntValue("CURR_STEP") + 1);
			if (m.getIntValue("CURR_STEP") >= m.getIntValue("STEPS")) {
				m.put("STATUS", 2);
				m.put("EXEC_END_TIME", FleetServer.now());
				robotIdle(s, m);
			} else {
				m.put("STATUS", 1);
				m.put("CURR_STEP_ISSUETIME", FleetServer.now());
				robotIdle(s, m);
			}
			return FleetServer.ok();
		});
		s.on("dis/mission/getMissionExectingByMapid", (data, req) -> byMap(s, data, 1));
		s.on("dis/mission/getMissionErrByMapid", (data, req) -> byMap(s, data, 4));
		s.on("dis/mission/getMissionNoIssuedByMapid", (data, req) -> byMap(s, data, 0));
		s.on("dis/mission/queryMissionSum", (data, req) -> {
			int sum = 0;
			for (Object o : s.table("missions")) {
				if (matches(s, (JSONObject) o, data)) {
					sum++;
				}
			}
			return FleetServer.ok("MISSION_SUM", sum);
		});
		s.on("dis/mission/queryMission", (data, req) -> {
			// One request is page_num pages of line_num missions; page_no counts requests. Newest first.
			int size = Math.max(1, data.getIntValue("line_num")) * Math.max(1, data.getIntValue("page_num"));
			int from = data.getIntValue("page_no") * size;
			JSONArray rows = new JSONArray();
			JSONArray all = s.table("missions");
			int n = 0;
			for (int i = all.size() - 1; i >= 0; i--) {
				JSONObject m = all.getJSONObject(i);
				if (!matches(s, m, data)) {
					continue;
				}
				if (n >= from && n < from + size) {
					JSONObject one = row(s, m);
					JSONObject area = s.find("areas", "ID", m.getIntValue("AREA_ID"));
					one.put("AREA_NAME", area == null ? "" : area.getString("AREA_NAME"));
					int status = m.getIntValue("STATUS");
					one.put("STATUS", status >= 0 && status < STATUS_NAMES.length ? STATUS_NAMES[status] : "" + status);
					rows.add(one);
				}
				n++;
			}
			return FleetServer.ok("MISSIONS", rows);
		});
	}

	/** A reply row of a stored mission: a copy with the robot's name, without the step list. */
	static JSONObject row(FleetServer s, JSONObject m) {
		JSONObject one = m.clone();
		one.remove("STEP_LIST");
		one.put("ROBOT_NAME", TraffArea.robotName(s, m.getIntValue("ROBOT_ID")));
		return one;
	}

	private static JSONObject byMap(FleetServer s, JSONObject data, int status) {
		JSONArray rows = new JSONArray();
		for (Object o : s.table("missions")) {
			JSONObject m = (JSONObject) o;
			if (m.getIntValue("MAP_ID") == data.getIntValue("logic_map_id") && m.getIntValue("STATUS") == status) {
				rows.add(row(s, m));
			}
		}
		return FleetServer.ok("MISSIONS", rows);
	}

	/** The filters of queryMissionSum/queryMission: mission_src, area_code, date_from, date_to (yyyy-MM-dd) and status (-1 = all). */
	private static boolean matches(FleetServer s, JSONObject m, JSONObject data) {
		String src = data.getString("mission_src");
		if (src != null && !src.isEmpty() && !src.equals(m.getString("MISSION_SRC"))) {
			return false;
		}
		String areaCode = data.getString("area_code");
		if (areaCode != null && !areaCode.isEmpty()) {
			JSONObject area = s.find("areas", "ID", m.getIntValue("AREA_ID"));
			if (area == null || !areaCode.equals(area.getString("AREA_CODE"))) {
				return false;
			}
		}
		String day = String.valueOf(m.getString("CREATE_TIME"));
		day = day.length() > 10 ? day.substring(0, 10) : day;
		String from = data.getString("date_from");
		String to = data.getString("date_to");
		if (from != null && !from.isEmpty() && day.compareTo(from) < 0 || to != null && !to.isEmpty() && day.compareTo(to) > 0) {
			return false;
		}
		int status = data.containsKey("status") ? data.getIntValue("status") : -1;
		return status == -1 || m.getIntValue("STATUS") == status;
	}

	/** A working or alarmed robot whose mission ended or moved on works again, or goes idle without a mission. */
	private static void robotIdle(FleetServer s, JSONObject m) {
		JSONObject rs = s.find("robotStates", "ROBOT_ID", m.getIntValue("ROBOT_ID"));
		if (rs != null && (rs.getIntValue("STATE") == 2 || rs.getIntValue("STATE") == 5)) {
			rs.put("STATE", TraffArea.idleOrWorking(s, rs));
			rs.put("FAIL_STATUS", 0);
		}
	}
}
