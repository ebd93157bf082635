/*
 * Stand-in fleet server (not the real one): cdfskmes/MesPlatform, cdfskmes/mesPlatform and cdfskmes/MesBussOp commands.
 * State (stubs/seed/mes.json): "lineAccounts" (which lines an account works on, USER_TYPE 1 = from
 * station A/B, 2 = to station C/D), "linePlatforms" (per line: keep-wait, auto-flow, open/closed,
 * material call, and per point A/B the prepared materials with MAT_STATUS 0 none, 1 prepared,
 * 2 robot called, 3 robot sent), "mesRobotStates" (per robot: power, point, operation, line status)
 * and "mesMissions" (MES mission records). The trailer flags are the HAVE_TRAILER_A..D of the line.
 * A robot is busy while it has an unfinished mission; the to station's unload buttons finish it.
 */
package com.yh.infogo.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class MesPlatformArea {

	static final String[] FROM_BUTTONS = { "A_TO_B", "B_TO_A", "TO_REST", "TO_RECHARGE", "CREATE_MISS" };
	static final String[] TO_BUTTONS = { "AUTO_BTN", "TO_C_UNLOAD", "TO_D_UNLOAD", "TO_C_LOAD", "TO_D_LOAD", "TO_C_UNLOAD_D_LOAD", "TO_D_UNLOAD_C_LOAD" };
	static final String[] TOPIC = { "序号", "线路", "起点制程", "终点制程", "任务编号", "机器人", "物料编码", "物料名称", "机型", "版本", "颜色", "数量", "叫车时间", "下单人", "拉料时间", "卸料时间", "备注" };
	static final String[] RECORD_KEYS = { "INDEX", "PROLINE_NAME", "LINE_FROM", "LINE_TO", "ID", "ROBOT_NAME", "MAT_CODE", "MAT_NAME", "MECH_TYPE", "PRO_VERSION", "PRO_COLOR", "MAT_NUMBER", "CALL_AGV_TIME", "MES_BY", "PULL_TIME", "UNLOAD_TIME", "MES_MISS_REMARKS" };
	static final int PAGE_SIZE = 10;

	static void register(FleetServer s) {
		// ---- platform (LinePlatformActivity) ----
		s.on("cdfskmes/MesPlatform/get", (data, req) -> {
			JSONArray platforms = new JSONArray();
			for (Object o : s.table("lineAccounts")) {
				JSONObject a = (JSONObject) o;
				JSONObject l = s.find("proLines", "ID", a.getIntValue("PROLINE_ID"));
				if (l != null && a.getString("ACCOUNT").equalsIgnoreCase(data.getString("ACCOUNT"))) {
					assign(s, l, "A");
					assign(s, l, "B");
					platforms.add(platform(s, l, a.getIntValue("USER_TYPE") == 1));
				}
			}
			return FleetServer.ok("PLATFORMS", platforms);
		});
		s.on("cdfskmes/MesPlatform/changePointTrailer", (data, req) -> changeTrailer(s, data));
		s.on("cdfskmes/MesBussOp/changeTrailerStatus", (data, req) -> changeTrailer(s, data));
		s.on("cdfskmes/MesPlatform/setKeepWait", (data, req) -> setFlag(s, data, "IS_KEEP_WAIT"));
		s.on("cdfskmes/MesPlatform/setAutoFlow", (data, req) -> setFlag(s, data, "IS_AUTO_FLOW"));
		s.on("cdfskmes/MesPlatform/callMat", (data, req) -> {
			JSONObject p = state(s, data.getIntValue("PROLINE_ID"));
			if (p == null) {
				return FleetServer.fail("线路不存在");
			}
			p.put("CALL_INFO", data.getString("CALL_MSG"));
			p.put("RESPONSE_INFO", "");
			p.put("IS_DEALED", false);
			return FleetServer.ok();
		});
		s.on("cdfskmes/MesPlatform/responseCallMat", (data, req) -> {
			JSONObject p = state(s, data.getIntValue("PROLINE_ID"));
			if (p == null) {
				return FleetServer.fail("线路不存在");
			}
			p.put("RESPONSE_INFO", data.getString("RESPONSE_MSG"));
			p.put("IS_DEALED", true);
			return FleetServer.ok();
		});
		s.on("cdfskmes/mesPlatform/queryLineMatInfo", (data, req) -> {
			JSONObject l = s.find("proLines", "ID", data.getIntValue("PROLINE_ID"));
			if (l == null) {
				return FleetServer.fail("线路不存在");
			}
			JSONObject pl = MesArea.line(s, l);
			JSONArray mats = new JSONArray();
			for (Object o : s.table("lineMaterials")) {
				if (((JSONObject) o).getIntValue("PROLINE_ID") == l.getIntValue("ID")) {
					JSONObject lm = MesArea.lineMaterial(s, (JSONObject) o);
					JSONObject m = new JSONObject(true);
					m.put("LINE_MATERIAL_ID", lm.getIntValue("ID"));
					m.put("NAME", lm.getString("NAME"));
					m.put("FROM_TYPE_NAME", lm.getString("FROM_TYPE_NAME"));
					m.put("VERSION_NAME", lm.getString("PRO_VERSION"));
					m.put("COLOR_NAME", lm.getString("PRO_COLOR"));
					m.put("MAT_CODE", lm.getString("MATERIAL_CODE") == null ? "" : lm.getString("MATERIAL_CODE"));
					mats.add(m);
				}
			}
			if (mats.isEmpty()) {
				return FleetServer.fail("线路没有配置物料");
			}
			JSONObject info = new JSONObject(true);
			info.put("MECH_TYPE_NAME", pl.getString("MECH_TYPE_NAME"));
			info.put("FROM_FLOOR_NAME", pl.getString("FROM_FLOOR_NAME"));
			info.put("FROM_PROCESS_NAME", pl.getString("FROM_PROCESS_NAME"));
			info.put("MATS", mats);
			return FleetServer.ok("LINE_MAT", info);
		});
		s.on("cdfskmes/MesPlatform/matReadyMuti", (data, req) -> {
			JSONObject l = s.find("proLines", "ID", data.getIntValue("PROLINE_ID"));
			JSONObject pt = point(s, data);
			if (l == null || pt == null) {
				return FleetServer.fail("线路或点位不存在");
			}
			if (!l.getBooleanValue("HAVE_TRAILER_" + data.getString("POINT_NAME"))) {
				return FleetServer.fail(data.getString("POINT_NAME") + "点无料车，不能备料");
			}
			if (pt.getIntValue("MAT_STATUS") >= 2) {
				return FleetServer.fail("已叫车，不能再备料");
			}
			JSONArray mats = data.getJSONArray("LINE_MATERIALS");
			if (mats == null || mats.isEmpty()) {
				return FleetServer.fail("没有选择物料");
			}
			for (Object o : mats) {
				try {
					if (Integer.parseInt(((JSONObject) o).getString("NUMBER")) <= 0) {
						return FleetServer.fail("物料数量错误");
					}
				} catch (NumberFormatException e) {
					return FleetServer.fail("物料数量错误");
				}
			}
			pt.put("MATS", mats);
			pt.put("REMARKS", data.getString("REMARKS"));
			pt.put("MAT_STATUS", 1);
			pt.put("DEAL_MSG", "已备料，等待叫车");
			return FleetServer.ok();
		});
		s.on("cdfskmes/MesPlatform/matReadyCallRobot", (data, req) -> {
			JSONObject l = s.find("proLines", "ID", data.getIntValue("PROLINE_ID"));
			JSONObject pt = point(s, data);
			if (l == null || pt == null) {
				return FleetServer.fail("线路或点位不存在");
			}
			if (pt.getIntValue("MAT_STATUS") != 1) {
				return FleetServer.fail(pt.getIntValue("MAT_STATUS") == 0 ? "未备料，不能叫车" : "已叫车");
			}
			String name = data.getString("POINT_NAME");
			String at = MesArea.name(s, "bussPoints", "POINT_NAME", l.getIntValue(name + "_BUSS_POINT_ID"));
			// one mission record per prepared material; a free robot of the line takes them all
			for (Object o : pt.getJSONArray("MATS")) {
				JSONObject m = (JSONObject) o;
				JSONObject miss = mission(s, l.getIntValue("ID"), 0, m.getIntValue("LINE_MATERIAL_ID"), m.getIntValue("NUMBER"), req);
				miss.put("MISSION_NAME", "MAT_READY_" + name);
				miss.put("MISSION_LABEL", name + "点备料叫车");
				miss.put("POINT_NAME", name);
				miss.put("START_POINT", at);
				miss.put("REMARKS", pt.getString("REMARKS"));
				miss.put("MES_STATUS", "等待派车");
			}
			pt.put("MAT_STATUS", 2);
			pt.put("DEAL_MSG", "已叫车，等待空闲小车");
			assign(s, l, name);
			return FleetServer.ok();
		});
		s.on("cdfskmes/MesPlatform/matReadyCancel", (data, req) -> {
			JSONObject l = s.find("proLines", "ID", data.getIntValue("PROLINE_ID"));
			JSONObject pt = point(s, data);
			if (l == null || pt == null) {
				return FleetServer.fail("线路或点位不存在");
			}
			if (pt.getIntValue("MAT_STATUS") == 0) {
				return FleetServer.fail("没有备料");
			}
			for (Object o : s.table("mesMissions")) {
				JSONObject m = (JSONObject) o;
				if (m.getIntValue("PROLINE_ID") == l.getIntValue("ID") && data.getString("POINT_NAME").equals(m.getString("POINT_NAME")) && !m.getBooleanValue("IS_FINISHED")) {
					m.put("IS_FINISHED", true);
					m.put("MES_STATUS", "已取消");
					m.put("FINISH_TIME", FleetServer.now());
					if (m.getIntValue("ROBOT_ID") > 0) {
						JSONObject st = robotState(s, m.getIntValue("ROBOT_ID"));
						st.put("STATUS_DESC", "空闲");
						st.put("OPERA_DESC", "任务已取消");
						st.put("TARGET_POINT_ID", 0);
					}
				}
			}
			clearPoint(pt);
			return FleetServer.ok();
		});
		s.on("cdfskmes/mesPlatform/queryABMatinfo", (data, req) -> {
			JSONObject l = s.find("proLines", "ID", data.getIntValue("PROLINE_ID"));
			JSONObject pt = point(s, data);
			if (l == null || pt == null) {
				return FleetServer.fail("线路或点位不存在");
			}
			JSONObject pl = MesArea.line(s, l);
			JSONObject info = new JSONObject(true);
			info.put("PROLINE_ID", l.getIntValue("ID"));
			info.put("POINT_NAME", data.getString("POINT_NAME"));
			info.put("TITLE_NAME", l.getString("NAME"));
			info.put("DEAL_MSG", pt.getString("DEAL_MSG"));
			info.put("MAT_STATUS", pt.getIntValue("MAT_STATUS"));
			info.put("MECH_TYPE_NAME", pl.getString("MECH_TYPE_NAME"));
			info.put("FROM_FLOOR_NAME", pl.getString("FROM_FLOOR_NAME"));
			info.put("FROM_PROCESS_NAME", pl.getString("FROM_PROCESS_NAME"));
			info.put("MISS_REMARKS", pt.getString("REMARKS"));
			info.put("MATS", MesArea.copy(pt).getJSONArray("MATS"));
			return FleetServer.ok("POINT_MAT", info);
		});
		s.on("cdfskmes/mesPlatform/getLineStatusInfo", (data, req) -> {
			JSONObject l = s.find("proLines", "ID", data.getIntValue("PROLINE_ID"));
			if (l == null) {
				return FleetServer.fail("线路不存在");
			}
			JSONArray robots = new JSONArray();
			for (JSONObject r : lineRobots(s, l.getIntValue("ID"))) {
				JSONObject one = new JSONObject(true);
				one.put("ID", r.getIntValue("ROBOT_ID"));
				one.put("NAME", MesArea.name(s, "robots", "ROBOT_NAME", r.getIntValue("ROBOT_ID")));
				one.put("LINE_STATUS_DESC", robotLineStatus(s, r.getIntValue("ROBOT_ID")));
				robots.add(one);
			}
			JSONArray points = new JSONArray();
			for (int id : closePoints(l)) {
				points.add(MesArea.name(s, "bussPoints", "POINT_NAME", id));
			}
			return FleetServer.ok("PROLINE_NAME", l.getString("NAME"), "LINE_CLOSE_ALLPOINTS", points, "ROBOTS", robots);
		});
		s.on("cdfskmes/MesPlatform/setLineStatus", (data, req) -> {
			JSONObject l = s.find("proLines", "ID", data.getIntValue("PROLINE_ID"));
			if (l == null) {
				return FleetServer.fail("线路不存在");
			}
			int status = data.getIntValue("LINE_STATUS");
			JSONArray robots = data.getJSONArray("OPER_ROBOTS");
			JSONArray points = data.getJSONArray("LINE_CLOSE_POINTS");
			if (robots == null || robots.isEmpty() || status == 0 && (points == null || points.size() < robots.size())) {
				return FleetServer.fail("关线点位或小车设置错误");
			}
			for (Object r : robots) {
				if (lineRobot(s, l.getIntValue("ID"), (Integer) r) == null) {
					return FleetServer.fail("小车不在此线路");
				}
			}
			for (int i = 0; i < robots.size(); i++) {
				JSONObject st = robotState(s, robots.getIntValue(i));
				st.put("LINE_STATUS", status == 0 ? 0 : 1);
				st.put("OPERA_DESC", status == 0 ? "关线" : "开线");
				if (status == 0) {
					// each closing robot parks on one of the chosen points
					for (int id : closePoints(l)) {
						if (MesArea.name(s, "bussPoints", "POINT_NAME", id).equals(points.getString(i))) {
							st.put("NOW_POINT_ID", id);
						}
					}
				}
			}
			JSONObject p = state(s, l.getIntValue("ID"));
			p.put("LINE_STATUS", status == 0 ? 0 : 1);
			p.put("LINE_CLOSE_POINTS", status == 0 ? String.join(",", points.toJavaList(String.class)) : "");
			return FleetServer.ok();
		});
		s.on("cdfskmes/mesPlatform/setLineRobotClose", (data, req) -> {
			if (lineRobot(s, data.getIntValue("PROLINE_ID"), data.getIntValue("ROBOT_ID")) == null) {
				return FleetServer.fail("线路机器人不存在");
			}
			JSONObject st = robotState(s, data.getIntValue("ROBOT_ID"));
			st.put("LINE_STATUS", 0);
			st.put("OPERA_DESC", "强制关线");
			return FleetServer.ok();
		});

		// ---- MES mission records (MesMissRecordActivity) ----
		s.on("cdfskmes/mesPlatform/queryMesMiss", (data, req) -> {
			List<JSONObject> rows = records(s, data);
			int page = Math.max(1, data.getIntValue("PAGE_NUM"));
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
				list.add(rows.get(i));
			}
			JSONObject record = new JSONObject(true);
			record.put("MESS_MISS", list);
			record.put("RECORD_SUM", rows.size());
			record.put("PAGE_SUM", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
			return FleetServer.ok("RECORD", record);
		});
		s.on("cdfskmes/mesPlatform/downMesMiss", (data, req) -> {
			JSONArray lines = new JSONArray();
			for (JSONObject r : records(s, data)) {
				JSONArray one = new JSONArray();
				for (String k : RECORD_KEYS) {
					one.add(r.getString(k) == null ? "" : r.getString(k));
				}
				lines.add(one);
			}
			JSONArray types = new JSONArray();
			for (String t : TOPIC) {
				JSONObject one = new JSONObject(true);
				one.put("NAME", t);
				one.put("TYPE", t.equals("序号") || t.equals("任务编号") || t.equals("数量") ? 1 : 0);
				types.add(one);
			}
			JSONObject record = new JSONObject(true);
			record.put("TITLE", "MES任务记录_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".xls");
			record.put("SHEET", "MES任务记录");
			record.put("TOPIC", TOPIC);
			record.put("TOPIC_TYPE", types);
			record.put("MESS_MISS", lines);
			return FleetServer.ok("RECORD", record);
		});

		// ---- from / to stations (LineFromActivity, LineToActivity) ----
		s.on("cdfskmes/MesBussOp/getFromInfo", (data, req) -> account(s, data.getString("ACCOUNT"), true));
		s.on("cdfskmes/MesBussOp/getToInfo", (data, req) -> account(s, data.getString("ACCOUNT"), false));
		s.on("cdfskmes/MesBussOp/btnFrom", (data, req) -> button(s, data, FROM_BUTTONS));
		s.on("cdfskmes/MesBussOp/btnTo", (data, req) -> button(s, data, TO_BUTTONS));
		s.on("cdfskmes/MesBussOp/getFromCreateMissID", (data, req) -> {
			JSONObject r = lineRobot(s, data.getIntValue("PROLINE_ID"), data.getIntValue("ROBOT_ID"));
			if (r == null) {
				return FleetServer.fail("线路机器人不存在");
			}
			// the robot's configured templates: MISSION_NAME is the slot (FROM_AR …), the label its template
			JSONArray list = new JSONArray();
			for (String k : r.keySet()) {
				if (k.endsWith("_CFGMISSID") && r.getIntValue(k) > 0) {
					JSONObject one = new JSONObject(true);
					one.put("MISSION_LABEL", MesArea.name(s, "cfgMissions", "MISSION_NAME", r.getIntValue(k)));
					one.put("MISSION_NAME", k.substring(0, k.length() - "_CFGMISSID".length()));
					list.add(one);
				}
			}
			return FleetServer.ok("MISSION_LIST", list);
		});
		s.on("cdfskmes/MesBussOp/createFromMission", (data, req) -> {
			JSONObject l = s.find("proLines", "ID", data.getIntValue("PROLINE_ID"));
			JSONObject r = lineRobot(s, data.getIntValue("PROLINE_ID"), data.getIntValue("ROBOT_ID"));
			JSONObject lm = s.find("lineMaterials", "ID", data.getIntValue("LINE_MATERIAL_ID"));
			if (l == null || r == null) {
				return FleetServer.fail("线路机器人不存在");
			}
			if (lm == null) {
				return FleetServer.fail("线路物料不存在");
			}
			String slot = data.getString("MISSION_NAME");
			if (slot == null || r.getIntValue(slot + "_CFGMISSID") <= 0) {
				return FleetServer.fail("机器人没有配置该任务模板");
			}
			if (data.getIntValue("MATERIAL_NUM") <= 0) {
				return FleetServer.fail("物料数量错误");
			}
			String why = buttons(s, l, r).getString("CREATE_MISS_ALERT");
			if (!why.isEmpty()) {
				return FleetServer.fail(why);
			}
			String label = MesArea.name(s, "cfgMissions", "MISSION_NAME", r.getIntValue(slot + "_CFGMISSID"));
			JSONObject miss = mission(s, l.getIntValue("ID"), r.getIntValue("ROBOT_ID"), lm.getIntValue("ID"), data.getIntValue("MATERIAL_NUM"), req);
			miss.put("MISSION_NAME", slot);
			miss.put("MISSION_LABEL", label);
			miss.put("START_POINT", MesArea.name(s, "bussPoints", "POINT_NAME", at(r, "FROMA", l, "A")));
			miss.put("REMARKS", data.getString("REMARKS"));
			miss.put("PULL_TIME", FleetServer.now());
			JSONObject st = robotState(s, r.getIntValue("ROBOT_ID"));
			st.put("STATUS_DESC", "执行任务");
			st.put("OPERA_DESC", label);
			return FleetServer.ok();
		});
	}

	// ---- state rows ----

	/** The platform state of a line (made with defaults for a line that has none), or null for an unknown line. */
	static JSONObject state(FleetServer s, int lineId) {
		if (s.find("proLines", "ID", lineId) == null) {
			return null;
		}
		JSONObject p = s.find("linePlatforms", "PROLINE_ID", lineId);
		if (p == null) {
			p = new JSONObject(true);
			p.put("PROLINE_ID", lineId);
			p.put("LINE_STATUS", 1);
			p.put("IS_DEALED", true);
			p.put("POINT_A", clearPoint(new JSONObject(true)));
			p.put("POINT_B", clearPoint(new JSONObject(true)));
			s.table("linePlatforms").add(p);
		}
		return p;
	}

	static JSONObject point(FleetServer s, JSONObject data) {
		JSONObject p = state(s, data.getIntValue("PROLINE_ID"));
		return p == null ? null : p.getJSONObject("POINT_" + data.getString("POINT_NAME"));
	}

	static JSONObject clearPoint(JSONObject pt) {
		pt.put("MAT_STATUS", 0);
		pt.put("MATS", new JSONArray());
		pt.put("REMARKS", "");
		pt.put("DEAL_MSG", "");
		pt.put("AGV_ROBOT_ID", 0);
		return pt;
	}

	static JSONObject robotState(FleetServer s, int robotId) {
		JSONObject st = s.find("mesRobotStates", "ROBOT_ID", robotId);
		if (st == null) {
			st = new JSONObject(true);
			st.put("ROBOT_ID", robotId);
			st.put("POWER", "80%");
			st.put("VOLTAGE", "50.0V");
			st.put("STATUS_DESC", "空闲");
			st.put("OPERA_DESC", "待命");
			st.put("LINE_STATUS", 1);
			s.table("mesRobotStates").add(st);
		}
		return st;
	}

	static String robotLineStatus(FleetServer s, int robotId) {
		return robotState(s, robotId).getIntValue("LINE_STATUS") == 0 ? "已关线" : "开线";
	}

	/** The line's robots in use, by SEQ. */
	static List<JSONObject> lineRobots(FleetServer s, int lineId) {
		List<JSONObject> rows = new ArrayList<>();
		for (Object o : s.table("lineRobots")) {
			JSONObject r = (JSONObject) o;
			if (r.getIntValue("PROLINE_ID") == lineId && r.getBooleanValue("IS_USE")) {
				rows.add(r);
			}
		}
		rows.sort((a, b) -> a.getIntValue("SEQ") - b.getIntValue("SEQ"));
		return rows;
	}

	static JSONObject lineRobot(FleetServer s, int lineId, int robotId) {
		for (JSONObject r : lineRobots(s, lineId)) {
			if (r.getIntValue("ROBOT_ID") == robotId) {
				return r;
			}
		}
		return null;
	}

	/** The robot's own point for the slot, else the line's. */
	static int at(JSONObject robot, String robotKey, JSONObject line, String lineKey) {
		int id = robot.getIntValue(robotKey + "_BUSS_POINT_ID");
		return id > 0 ? id : line.getIntValue(lineKey + "_BUSS_POINT_ID");
	}

	static List<Integer> closePoints(JSONObject l) {
		List<Integer> ids = new ArrayList<>();
		for (String p : new String[] { "A", "B", "FROM_WAIT", "F_READY" }) {
			int id = l.getIntValue(p + "_BUSS_POINT_ID");
			if (id > 0 && !ids.contains(id)) {
				ids.add(id);
			}
		}
		return ids;
	}

	static JSONObject running(FleetServer s, int robotId) {
		for (Object o : s.table("mesMissions")) {
			JSONObject m = (JSONObject) o;
			if (m.getIntValue("ROBOT_ID") == robotId && !m.getBooleanValue("IS_FINISHED")) {
				return m;
			}
		}
		return null;
	}

	/** The robot's newest mission on the line, or null. */
	static JSONObject latest(FleetServer s, int lineId, int robotId) {
		JSONObject last = null;
		for (Object o : s.table("mesMissions")) {
			JSONObject m = (JSONObject) o;
			if (m.getIntValue("ROBOT_ID") == robotId && m.getIntValue("PROLINE_ID") == lineId) {
				last = m;
			}
		}
		return last;
	}

	static JSONObject mission(FleetServer s, int lineId, int robotId, int lineMaterialId, int number, JSONObject req) {
		JSONObject m = new JSONObject(true);
		m.put("ID", s.nextId("mesMissions"));
		m.put("PROLINE_ID", lineId);
		m.put("ROBOT_ID", robotId);
		m.put("LINE_MATERIAL_ID", lineMaterialId);
		m.put("MAT_NUMBER", number);
		m.put("POINT_NAME", "");
		m.put("UNLOAD_POINT", "");
		m.put("MES_BY", req.getString("login_name"));
		m.put("CALL_AGV_TIME", FleetServer.now());
		m.put("PULL_TIME", "");
		m.put("UNLOAD_TIME", "");
		m.put("FINISH_TIME", "");
		m.put("MES_STATUS", "执行中");
		m.put("IS_FINISHED", false);
		s.table("mesMissions").add(m);
		return m;
	}

	/** A called point gets the first free robot of the line that is open and online. */
	static void assign(FleetServer s, JSONObject l, String name) {
		JSONObject pt = state(s, l.getIntValue("ID")).getJSONObject("POINT_" + name);
		if (pt.getIntValue("MAT_STATUS") != 2) {
			return;
		}
		for (JSONObject r : lineRobots(s, l.getIntValue("ID"))) {
			JSONObject robot = s.find("robots", "ID", r.getIntValue("ROBOT_ID"));
			JSONObject st = robotState(s, r.getIntValue("ROBOT_ID"));
			if (robot == null || robot.getBooleanValue("IS_OFFLINE") || st.getIntValue("LINE_STATUS") == 0 || running(s, r.getIntValue("ROBOT_ID")) != null) {
				continue;
			}
			for (Object o : s.table("mesMissions")) {
				JSONObject m = (JSONObject) o;
				if (m.getIntValue("PROLINE_ID") == l.getIntValue("ID") && name.equals(m.getString("POINT_NAME")) && m.getIntValue("ROBOT_ID") == 0 && !m.getBooleanValue("IS_FINISHED")) {
					m.put("ROBOT_ID", r.getIntValue("ROBOT_ID"));
					m.put("PULL_TIME", FleetServer.now());
					m.put("MES_STATUS", "执行中");
				}
			}
			pt.put("MAT_STATUS", 3);
			pt.put("AGV_ROBOT_ID", r.getIntValue("ROBOT_ID"));
			pt.put("DEAL_MSG", "已派车：" + robot.getString("ROBOT_NAME"));
			st.put("STATUS_DESC", "执行任务");
			st.put("OPERA_DESC", "去" + name + "点取料");
			st.put("TARGET_POINT_ID", at(r, "FROM" + name, l, name));
			return;
		}
	}

	// ---- buttons ----

	/** Every button of a line robot: KEY (may it be pressed) and KEY_ALERT (why not, else ""). */
	static JSONObject buttons(FleetServer s, JSONObject l, JSONObject r) {
		int robotId = r.getIntValue("ROBOT_ID");
		JSONObject robot = s.find("robots", "ID", robotId);
		JSONObject st = robotState(s, robotId);
		boolean busy = running(s, robotId) != null;
		boolean haveC = l.getBooleanValue("HAVE_TRAILER_C");
		boolean haveD = l.getBooleanValue("HAVE_TRAILER_D");
		int now = st.getIntValue("NOW_POINT_ID");
		String common = state(s, l.getIntValue("ID")).getIntValue("LINE_STATUS") == 0 || st.getIntValue("LINE_STATUS") == 0 ? "线路已关闭"
				: robot == null || robot.getBooleanValue("IS_OFFLINE") ? "小车离线" : null;
		String idle = common != null ? common : busy ? "小车有未完成任务" : null;
		String loaded = common != null ? common : !busy ? "小车没有待卸物料" : null;
		JSONObject b = new JSONObject(true);
		set(b, "A_TO_B", idle != null ? idle : now == at(r, "FROMB", l, "B") ? "小车已在B点" : null);
		set(b, "B_TO_A", idle != null ? idle : now == at(r, "FROMA", l, "A") ? "小车已在A点" : null);
		set(b, "TO_REST", idle != null ? idle : now == at(r, "FROMW", l, "FROM_WAIT") ? "小车已在待命点" : null);
		set(b, "TO_RECHARGE", idle);
		set(b, "CREATE_MISS", idle);
		set(b, "TO_C_UNLOAD", loaded != null ? loaded : haveC ? "C点已有料车" : null);
		set(b, "TO_D_UNLOAD", loaded != null ? loaded : haveD ? "D点已有料车" : null);
		set(b, "TO_C_LOAD", idle != null ? idle : !haveC ? "C点无料车" : null);
		set(b, "TO_D_LOAD", idle != null ? idle : !haveD ? "D点无料车" : null);
		set(b, "TO_C_UNLOAD_D_LOAD", loaded != null ? loaded : haveC ? "C点已有料车" : !haveD ? "D点无料车" : null);
		set(b, "TO_D_UNLOAD_C_LOAD", loaded != null ? loaded : haveD ? "D点已有料车" : !haveC ? "C点无料车" : null);
		set(b, "AUTO_BTN", loaded != null ? loaded : haveC && haveD ? "C、D点都有料车" : null);
		return b;
	}

	static void set(JSONObject b, String key, String why) {
		b.put(key, why == null);
		b.put(key + "_ALERT", why == null ? "" : why);
	}

	/** btnFrom / btnTo: does what the button says when its flag allows it. */
	static JSONObject button(FleetServer s, JSONObject data, String[] allowed) {
		JSONObject l = s.find("proLines", "ID", data.getIntValue("PROLINE_ID"));
		JSONObject r = lineRobot(s, data.getIntValue("PROLINE_ID"), data.getIntValue("ROBOT_ID"));
		String name = data.getString("BUTTON_NAME");
		if (l == null || r == null) {
			return FleetServer.fail("线路机器人不存在");
		}
		if (name == null || !java.util.Arrays.asList(allowed).contains(name) || name.equals("CREATE_MISS")) {
			return FleetServer.fail("未知指令：" + name);
		}
		JSONObject b = buttons(s, l, r);
		if (!b.getBooleanValue(name)) {
			return FleetServer.fail(b.getString(name + "_ALERT"));
		}
		JSONObject st = robotState(s, r.getIntValue("ROBOT_ID"));
		int c = at(r, "TOC", l, "TOC");
		int d = at(r, "TOD", l, "TOD");
		String desc;
		int to;
		switch (name) {
		case "A_TO_B": desc = "A点到B点"; to = at(r, "FROMB", l, "B"); break;
		case "B_TO_A": desc = "B点到A点"; to = at(r, "FROMA", l, "A"); break;
		case "TO_REST": desc = "去待命点"; to = at(r, "FROMW", l, "FROM_WAIT"); break;
		case "TO_RECHARGE":
			desc = "去充电";
			to = st.getIntValue("NOW_POINT_ID");
			for (Object o : s.table("bussPoints")) {
				JSONObject bp = (JSONObject) o;
				if (bp.getIntValue("AREA_ID") == l.getIntValue("AREA_ID") && bp.getIntValue("POINT_TYPE") == 2) {
					to = bp.getIntValue("ID");
					break;
				}
			}
			break;
		case "TO_C_LOAD": desc = "C点装车"; to = c; l.put("HAVE_TRAILER_C", false); break;
		case "TO_D_LOAD": desc = "D点装车"; to = d; l.put("HAVE_TRAILER_D", false); break;
		case "TO_C_UNLOAD_D_LOAD": desc = "卸C装D"; to = d; finish(s, l, r, "C"); l.put("HAVE_TRAILER_D", false); break;
		case "TO_D_UNLOAD_C_LOAD": desc = "卸D装C"; to = c; finish(s, l, r, "D"); l.put("HAVE_TRAILER_C", false); break;
		case "TO_D_UNLOAD": desc = "D点卸车"; to = d; finish(s, l, r, "D"); break;
		case "AUTO_BTN":
			String p = l.getBooleanValue("HAVE_TRAILER_C") ? "D" : "C";
			desc = "自动卸" + p;
			to = p.equals("C") ? c : d;
			finish(s, l, r, p);
			break;
		default: desc = "C点卸车"; to = c; finish(s, l, r, "C"); break;
		}
		st.put("OPERA_DESC", desc);
		st.put("STATUS_DESC", name.equals("TO_RECHARGE") ? "充电中" : "空闲");
		st.put("NOW_POINT_ID", to);
		st.put("TARGET_POINT_ID", 0);
		return FleetServer.ok();
	}

	/** Unloading at C or D ends the robot's missions, puts the trailer on that point and frees the A/B point it came from. */
	static void finish(FleetServer s, JSONObject l, JSONObject r, String at) {
		String point = MesArea.name(s, "bussPoints", "POINT_NAME", at(r, "TO" + at, l, "TO" + at));
		for (Object o : s.table("mesMissions")) {
			JSONObject m = (JSONObject) o;
			if (m.getIntValue("ROBOT_ID") == r.getIntValue("ROBOT_ID") && !m.getBooleanValue("IS_FINISHED")) {
				m.put("IS_FINISHED", true);
				m.put("MES_STATUS", "已完成");
				m.put("UNLOAD_POINT", point);
				m.put("UNLOAD_TIME", FleetServer.now());
				m.put("FINISH_TIME", FleetServer.now());
				String from = m.getString("POINT_NAME");
				JSONObject line = s.find("proLines", "ID", m.getIntValue("PROLINE_ID"));
				if (("A".equals(from) || "B".equals(from)) && line != null) {
					clearPoint(state(s, line.getIntValue("ID")).getJSONObject("POINT_" + from));
					line.put("HAVE_TRAILER_" + from, false);
				}
			}
		}
		l.put("HAVE_TRAILER_" + at, true);
	}

	// ---- replies ----

	static JSONObject changeTrailer(FleetServer s, JSONObject data) {
		JSONObject l = s.find("proLines", "ID", data.getIntValue("PROLINE_ID"));
		String p = data.getString("POINT_NAME");
		if (l == null || !"A".equals(p) && !"B".equals(p) && !"C".equals(p) && !"D".equals(p)) {
			return FleetServer.fail("线路或点位不存在");
		}
		l.put("HAVE_TRAILER_" + p, data.getBooleanValue("HAVE_TRAILER"));
		return FleetServer.ok();
	}

	static JSONObject setFlag(FleetServer s, JSONObject data, String key) {
		JSONObject p = state(s, data.getIntValue("PROLINE_ID"));
		if (p == null) {
			return FleetServer.fail("线路不存在");
		}
		p.put(key, data.getBooleanValue(key));
		return FleetServer.ok();
	}

	/** One platform card (pf) of a line, as the from (A/B) or the to (C/D) station. */
	static JSONObject platform(FleetServer s, JSONObject l, boolean isFrom) {
		int lineId = l.getIntValue("ID");
		JSONObject p = state(s, lineId);
		JSONObject pf = new JSONObject(true);
		pf.put("ID", lineId);
		pf.put("NAME", l.getString("NAME"));
		pf.put("IS_FROM", isFrom);
		pf.put("IS_VIEW_KEEPWAIT", true);
		pf.put("IS_KEEP_WAIT", p.getBooleanValue("IS_KEEP_WAIT"));
		for (String x : new String[] { "A", "B" }) {
			JSONObject pt = p.getJSONObject("POINT_" + x);
			int status = pt.getIntValue("MAT_STATUS");
			List<String> codes = new ArrayList<>();
			List<String> nums = new ArrayList<>();
			for (Object o : pt.getJSONArray("MATS")) {
				codes.add(((JSONObject) o).getString("MAT_CODE"));
				nums.add(((JSONObject) o).getString("NUMBER"));
			}
			pf.put("IS_HAVE_TRAILER_" + x, l.getBooleanValue("HAVE_TRAILER_" + x));
			pf.put("HAVE_MAT_" + x, status >= 1);
			pf.put("MAT_NAME_" + x, String.join(",", codes));
			pf.put("MAT_NUM_" + x, String.join(",", nums));
			pf.put("IS_CALL_ROBOT_" + x, status == 2);
			pf.put("IS_AGV_READY_" + x, status == 3);
			pf.put("AGV_" + x, status == 3 ? MesArea.name(s, "robots", "ROBOT_NAME", pt.getIntValue("AGV_ROBOT_ID")) : "");
			pf.put("HIDDEN_" + x, l.getBooleanValue("HIDDEN_" + x));
		}
		pf.put("IS_HAVE_TRAILER_C", l.getBooleanValue("HAVE_TRAILER_C"));
		pf.put("IS_HAVE_TRAILER_D", l.getBooleanValue("HAVE_TRAILER_D"));
		pf.put("CALL_INFO", p.getString("CALL_INFO") == null ? "" : p.getString("CALL_INFO"));
		pf.put("IS_DEALED", p.getBooleanValue("IS_DEALED"));
		pf.put("RESPONSE_INFO", p.getString("RESPONSE_INFO") == null ? "" : p.getString("RESPONSE_INFO"));
		pf.put("CAN_SET_AUTOFLOW", true);
		pf.put("IS_AUTO_FLOW", p.getBooleanValue("IS_AUTO_FLOW"));
		pf.put("VIEW_LINE_STATUS", true);
		pf.put("LINE_STATUS", p.getIntValue("LINE_STATUS"));
		pf.put("LINE_STATUS_DESC", p.getIntValue("LINE_STATUS") == 0 ? "关线" : "开线");
		pf.put("LINE_STATUS_DEAL", 2);
		pf.put("LINE_CLOSE_POINTS", p.getString("LINE_CLOSE_POINTS") == null ? "" : p.getString("LINE_CLOSE_POINTS"));
		List<String> all = new ArrayList<>();
		for (int id : closePoints(l)) {
			all.add(MesArea.name(s, "bussPoints", "POINT_NAME", id));
		}
		pf.put("LINE_CLOSE_ALLPOINTS", String.join(",", all));

		List<String> names = new ArrayList<>();
		List<String> coming = new ArrayList<>();
		boolean near = false;
		JSONArray robots = new JSONArray();
		for (JSONObject r : lineRobots(s, lineId)) {
			int robotId = r.getIntValue("ROBOT_ID");
			JSONObject robot = s.find("robots", "ID", robotId);
			JSONObject st = robotState(s, robotId);
			JSONObject b = buttons(s, l, r);
			String name = MesArea.name(s, "robots", "ROBOT_NAME", robotId);
			names.add(name);
			int now = st.getIntValue("NOW_POINT_ID");
			near |= isFrom ? now == at(r, "FROMA", l, "A") || now == at(r, "FROMB", l, "B") : now == at(r, "TOC", l, "TOC") || now == at(r, "TOD", l, "TOD");
			JSONObject one = new JSONObject(true);
			one.put("ID", robotId);
			one.put("NAME", name);
			one.put("POWER", st.getString("POWER"));
			one.put("VOLTAGE", st.getString("VOLTAGE"));
			one.put("STATUS", st.getString("STATUS_DESC"));
			one.put("ONLINE", robot != null && !robot.getBooleanValue("IS_OFFLINE") ? "在线" : "离线");
			one.put("MODEL", robot == null ? "" : MesArea.name(s, "robotTypes", "NAME", robot.getIntValue("AGV_TYPEID")));
			one.put("ERR", "正常");
			one.put("OBSTACLE", "无");
			one.put("REFRESH_TIME", FleetServer.now());
			one.put("NOW_LINE", l.getString("NAME"));
			one.put("NOW_POINT", MesArea.name(s, "bussPoints", "POINT_NAME", now));
			one.put("TARGET_POINTID", MesArea.name(s, "bussPoints", "POINT_NAME", st.getIntValue("TARGET_POINT_ID")));
			one.put("OPERATION", st.getString("OPERA_DESC"));
			String[][] bts = { { "BT_TO_REST", "TO_REST" }, { "BT_TO_RECHARGE", "TO_RECHARGE" }, { "BT_CU_DL", "TO_C_UNLOAD_D_LOAD" }, { "BT_DU_CL", "TO_D_UNLOAD_C_LOAD" },
					{ "BT_CU", "TO_C_UNLOAD" }, { "BT_DU", "TO_D_UNLOAD" }, { "BT_CL", "TO_C_LOAD" }, { "BT_DL", "TO_D_LOAD" } };
			for (String[] bt : bts) {
				one.put(bt[0], b.getBooleanValue(bt[1]));
				one.put(bt[0] + "_MSG", b.getString(bt[1] + "_ALERT"));
			}
			JSONObject m = latest(s, lineId, robotId);
			if (m != null) {
				JSONObject lm = record(s, m);
				one.put("MISS_NAME", m.getString("MISSION_LABEL"));
				one.put("MISS_STATUS", m.getString("MES_STATUS"));
				one.put("MISS_EXECTIME", m.getString("PULL_TIME"));
				one.put("MISS_FINISHTIME", m.getString("FINISH_TIME"));
				one.put("MISS_MATNAME", lm.getString("MAT_NAME"));
				one.put("MISS_MATNUM", m.getString("MAT_NUMBER"));
				one.put("MISS_PULLPOINT", m.getString("START_POINT"));
				one.put("MISS_UNLOADPOINT", m.getString("UNLOAD_POINT"));
				one.put("MISS_DESC", m.getString("REMARKS"));
			}
			JSONArray mats = new JSONArray();
			for (Object o : s.table("mesMissions")) {
				JSONObject mm = (JSONObject) o;
				if (mm.getIntValue("ROBOT_ID") == robotId && !mm.getBooleanValue("IS_FINISHED")) {
					JSONObject mat = new JSONObject(true);
					mat.put("MAT_CODE", record(s, mm).getString("MAT_CODE"));
					mat.put("MAT_NUMBER", mm.getString("MAT_NUMBER"));
					mats.add(mat);
					coming.add(name + "送料：" + mat.getString("MAT_CODE") + "×" + mat.getString("MAT_NUMBER"));
				}
			}
			one.put("MATS", mats);
			one.put("LINE_STATUS_DESC", name + "：" + robotLineStatus(s, robotId));
			robots.add(one);
		}
		pf.put("ROBOTS_NAME", String.join(",", names));
		pf.put("IS_ROBOT_NEAR", near);
		pf.put("FROM_MES_INFO", coming.isEmpty() ? "暂无来料" : String.join("；", coming));
		pf.put("NEED_HIGHT_LIGHT", !coming.isEmpty());
		pf.put("ROBOTS", robots);
		return pf;
	}

	/** getFromInfo / getToInfo: the account's from (or to) line with its robots (pa). */
	static JSONObject account(FleetServer s, String account, boolean isFrom) {
		JSONObject a = null;
		for (Object o : s.table("lineAccounts")) {
			JSONObject one = (JSONObject) o;
			if (one.getString("ACCOUNT").equalsIgnoreCase(account) && one.getIntValue("USER_TYPE") == (isFrom ? 1 : 2)
					&& s.find("proLines", "ID", one.getIntValue("PROLINE_ID")) != null) {
				a = one;
				break;
			}
		}
		if (a == null) {
			return FleetServer.fail(isFrom ? "账号没有绑定起点线路" : "账号没有绑定终点线路");
		}
		JSONObject l = s.find("proLines", "ID", a.getIntValue("PROLINE_ID"));
		JSONObject pl = MesArea.line(s, l);
		JSONObject user = s.find("users", "account", account);
		JSONObject pa = new JSONObject(true);
		pa.put("ID", a.getIntValue("ID"));
		pa.put("USER_ID", 0);
		pa.put("PROLINE_ID", l.getIntValue("ID"));
		pa.put("USER_TYPE", a.getIntValue("USER_TYPE"));
		pa.put("ACCOUNT_PROLINE_FROM_NAME", l.getString("NAME") + "-" + pl.getString("FROM_PROCESS_NAME") + "起点");
		pa.put("ACCOUNT_PROLINE_TO_NAME", l.getString("NAME") + "-" + pl.getString("TO_PROCESS_NAME") + "终点");
		pa.put("PROLINE", pl);
		JSONObject nick = new JSONObject(true);
		nick.put("NICK_NAME", user == null ? account : user.getString("nickName"));
		pa.put("ACCOUNT", nick);
		JSONArray pages = new JSONArray();
		for (JSONObject r : lineRobots(s, l.getIntValue("ID"))) {
			int robotId = r.getIntValue("ROBOT_ID");
			JSONObject robot = s.find("robots", "ID", robotId);
			JSONObject st = robotState(s, robotId);
			JSONObject info = new JSONObject(true);
			info.put("FAIL_DESC", "无");
			JSONObject target = s.find("bussPoints", "ID", st.getIntValue("TARGET_POINT_ID"));
			JSONObject now = s.find("bussPoints", "ID", st.getIntValue("NOW_POINT_ID"));
			info.put("TARGET_POINT", target == null ? "" : target.getString("POINT_CODE"));
			info.put("TARGET_POINT_BUSSNAME", target == null ? "" : target.getString("POINT_NAME"));
			info.put("NOW_POINT", now == null ? "" : now.getString("POINT_CODE"));
			info.put("NOW_POINT_BUSSNAME", now == null ? "" : now.getString("POINT_NAME"));
			info.put("POWER", st.getString("POWER"));
			info.put("VOLTAGE", st.getString("VOLTAGE"));
			info.put("UPDATE_TIME", FleetServer.now());
			info.put("STATUS_DESC", st.getString("STATUS_DESC"));
			info.put("OPERA_DESC", st.getString("OPERA_DESC"));
			info.put("BLOCK_DESC", "无");
			info.put("MAP_NAME", MesArea.name(s, "areas", "AREA_NAME", l.getIntValue("AREA_ID")));
			info.put("NOW_LINE_NAME", l.getString("NAME"));
			info.put("IS_ONLINE", robot != null && !robot.getBooleanValue("IS_OFFLINE"));
			JSONObject rb = new JSONObject(true);
			rb.put("ROBOT_ID", robotId);
			rb.put("ROBOT_NAME", MesArea.name(s, "robots", "ROBOT_NAME", robotId));
			rb.put("ROBOT_INFO", info);
			JSONObject page = new JSONObject(true);
			page.put("PROLINE_ID", l.getIntValue("ID"));
			page.put("ROBOT", rb);
			JSONObject all = buttons(s, l, r);
			JSONObject b = new JSONObject(true);
			for (String k : isFrom ? FROM_BUTTONS : TO_BUTTONS) {
				b.put(k, all.getBooleanValue(k));
				b.put(k + "_ALERT", all.getString(k + "_ALERT"));
			}
			page.put("BUTTON", b);
			JSONObject m = latest(s, l.getIntValue("ID"), robotId);
			if (m != null) {
				JSONObject mm = new JSONObject(true);
				mm.put("IS_FINISHED", m.getBooleanValue("IS_FINISHED"));
				mm.put("MES_STATUS", m.getString("MES_STATUS"));
				mm.put("START_PROLINE_CFGMISS_LABEL", m.getString("MISSION_LABEL"));
				mm.put("MES_CREATE_TIME", m.getString("CALL_AGV_TIME"));
				mm.put("MAT_LINE_NAME", MesArea.name(s, "lineMaterials", "NAME", m.getIntValue("LINE_MATERIAL_ID")));
				mm.put("MAT_NUMBER", m.getString("MAT_NUMBER"));
				mm.put("MES_START_POINT", m.getString("START_POINT"));
				mm.put("MES_UNLOAD_POINT", m.getString("UNLOAD_POINT"));
				mm.put("MAT_REMARKS", m.getString("REMARKS"));
				mm.put("MES_FINISH_TIME", m.getString("FINISH_TIME"));
				mm.put("PROLINE_CFGMISS_LABEL", m.getString("MISSION_LABEL"));
				mm.put("MES_EXEC_TIME", m.getString("PULL_TIME"));
				page.put("MES_MISSION", mm);
			}
			pages.add(page);
		}
		pa.put("PAGEINFO", pages);
		return FleetServer.ok("PROLINE_ACCOUNT", pa);
	}

	/** One record row of a mission (the keys of queryMesMiss). */
	static JSONObject record(FleetServer s, JSONObject m) {
		JSONObject l = s.find("proLines", "ID", m.getIntValue("PROLINE_ID"));
		JSONObject pl = l == null ? new JSONObject() : MesArea.line(s, l);
		JSONObject lmRow = s.find("lineMaterials", "ID", m.getIntValue("LINE_MATERIAL_ID"));
		JSONObject lm = lmRow == null ? new JSONObject() : MesArea.lineMaterial(s, lmRow);
		JSONObject r = new JSONObject(true);
		r.put("PROLINE_NAME", pl.getString("NAME"));
		r.put("LINE_FROM", pl.getString("FROM_PROCESS_NAME"));
		r.put("LINE_TO", pl.getString("TO_PROCESS_NAME"));
		r.put("ID", m.getIntValue("ID"));
		r.put("ROBOT_NAME", MesArea.name(s, "robots", "ROBOT_NAME", m.getIntValue("ROBOT_ID")));
		r.put("MAT_CODE", lm.getString("MATERIAL_CODE") == null ? "" : lm.getString("MATERIAL_CODE"));
		r.put("MAT_NAME", lm.getString("MATERIAL_NAME") == null || lm.getString("MATERIAL_NAME").isEmpty() ? lm.getString("NAME") : lm.getString("MATERIAL_NAME"));
		r.put("MECH_TYPE", lm.getString("MECH_TYPE"));
		r.put("PRO_VERSION", lm.getString("PRO_VERSION"));
		r.put("PRO_COLOR", lm.getString("PRO_COLOR"));
		r.put("MAT_NUMBER", m.getIntValue("MAT_NUMBER"));
		r.put("CALL_AGV_TIME", m.getString("CALL_AGV_TIME"));
		r.put("MES_BY", m.getString("MES_BY"));
		r.put("PULL_TIME", m.getString("PULL_TIME"));
		r.put("UNLOAD_TIME", m.getString("UNLOAD_TIME"));
		r.put("MES_MISS_REMARKS", m.getString("REMARKS"));
		return r;
	}

	/** The records matching line, robot (0 = all) and the days DATE_FROM..DATE_TO of the call time, newest first, numbered. */
	static List<JSONObject> records(FleetServer s, JSONObject data) {
		String from = data.getString("DATE_FROM");
		String to = data.getString("DATE_TO");
		List<JSONObject> rows = new ArrayList<>();
		for (int i = s.table("mesMissions").size() - 1; i >= 0; i--) {
			JSONObject m = s.table("mesMissions").getJSONObject(i);
			String day = m.getString("CALL_AGV_TIME") == null ? "" : m.getString("CALL_AGV_TIME").substring(0, Math.min(10, m.getString("CALL_AGV_TIME").length()));
			if ((data.getIntValue("PROLINE_ID") == 0 || m.getIntValue("PROLINE_ID") == data.getIntValue("PROLINE_ID"))
					&& (data.getIntValue("ROBOT_ID") == 0 || m.getIntValue("ROBOT_ID") == data.getIntValue("ROBOT_ID"))
					&& (from == null || from.length() != 10 || day.compareTo(from) >= 0)
					&& (to == null || to.length() != 10 || day.compareTo(to) <= 0)) {
				JSONObject r = record(s, m);
				r.put("INDEX", rows.size() + 1);
				rows.add(r);
			}
		}
		return rows;
	}
}
