/*
 * Stand-in fleet server (not the real one): cdfskmes/mes commands, on the MES data of
 * stubs/seed/mes.json ("mesDictCodes", "mesDicts", "materials", "proLines", "lineMaterials",
 * "lineRobots", "lineCfgMiss") and base.json's "areas", "robots", "bussPoints"; the mission
 * templates are cfg.json's "cfgMissions". Rows are stored with the keys the app sends; the names a
 * reply shows (dictionary, point, area, robot and template names) are looked up when it is built.
 */
package com.yh.infogo.stub;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

class MesArea {

	static final String[] LINE_POINTS = { "TOC", "TOD", "TO_WAIT", "FROM_WAIT", "F_READY", "TO_LW", "A", "B" };
	static final String[] ROBOT_POINTS = { "FROMA", "FROMB", "TOC", "TOD", "TOW", "FROMW" };

	static void register(FleetServer s) {
		// dictionaries
		s.on("cdfskmes/mes/getDoctCodes", (data, req) -> FleetServer.ok("DICT_CODES", copies(s.table("mesDictCodes"))));
		s.on("cdfskmes/mes/getDicts", (data, req) -> FleetServer.ok("DICTS", dicts(s, null)));
		s.on("cdfskmes/mes/getDictsByCode", (data, req) -> FleetServer.ok("DICTS", dicts(s, data.getString("DICT_CODE"))));
		s.on("cdfskmes/mes/getDictById", (data, req) -> {
			JSONObject d = s.find("mesDicts", "ID", data.getIntValue("DICT_ID"));
			return d == null ? FleetServer.fail("字典不存在") : FleetServer.ok("DICT", dict(s, d));
		});
		s.on("cdfskmes/mes/insertDict", (data, req) -> {
			JSONObject d = data.getJSONObject("DICT");
			if (s.find("mesDictCodes", "CODE", d.getString("CODE")) == null) {
				return FleetServer.fail("字典编码不存在");
			}
			d.remove("CODE_NAME");
			d.put("ID", s.nextId("mesDicts"));
			s.table("mesDicts").add(d);
			return FleetServer.ok();
		});
		s.on("cdfskmes/mes/updateDict", (data, req) -> update(s, "mesDicts", data.getJSONObject("DICT"), "字典不存在", "CODE_NAME"));
		s.on("cdfskmes/mes/deleteDict", (data, req) -> delete(s, "mesDicts", data.getJSONObject("DICT").getIntValue("ID"), "字典不存在"));
		s.on("cdfskmes/mes/queryDict", (data, req) -> {
			JSONArray groups = new JSONArray();
			for (Object code : data.getJSONArray("DICT_CODES")) {
				JSONArray list = new JSONArray();
				for (Object o : dicts(s, (String) code)) {
					JSONObject one = new JSONObject(true);
					one.put("ID", ((JSONObject) o).getIntValue("ID"));
					one.put("NAME", ((JSONObject) o).getString("NAME"));
					list.add(one);
				}
				// every requested code must come back with entries: the spinners read them blindly
				if (list.isEmpty()) {
					return FleetServer.fail("字典" + code + "没有配置");
				}
				JSONObject group = new JSONObject(true);
				group.put("CODE", code);
				group.put("DICTS", list);
				groups.add(group);
			}
			return FleetServer.ok("DICTS", groups);
		});

		// materials
		s.on("cdfskmes/mes/searchMaterials", (data, req) -> {
			JSONArray rows = new JSONArray();
			for (Object o : s.table("materials")) {
				JSONObject m = (JSONObject) o;
				if (RobotCfgArea.matches(data.getString("KEY"), m.get("CODE"), m.get("NAME"))) {
					rows.add(copy(m));
				}
			}
			return FleetServer.ok("MATERIALS", rows);
		});
		s.on("cdfskmes/mes/getMaterial", (data, req) -> {
			JSONObject m = s.find("materials", "ID", data.getIntValue("ID"));
			return m == null ? FleetServer.fail("物料不存在") : FleetServer.ok("MATERIAL", copy(m));
		});
		s.on("cdfskmes/mes/insertMaterial", (data, req) -> {
			JSONObject m = data.getJSONObject("MATERIAL");
			m.put("ID", s.nextId("materials"));
			s.table("materials").add(m);
			return FleetServer.ok();
		});
		s.on("cdfskmes/mes/updateMaterial", (data, req) -> update(s, "materials", data.getJSONObject("MATERIAL"), "物料不存在"));
		s.on("cdfskmes/mes/deleteMaterial", (data, req) -> delete(s, "materials", data.getJSONObject("MATERIAL").getIntValue("ID"), "物料不存在"));

		// production lines
		s.on("cdfskmes/mes/getProLines", (data, req) -> FleetServer.ok("PRO_LINES", lines(s, 0)));
		s.on("cdfskmes/mes/queryProLines", (data, req) -> FleetServer.ok("PRO_LINES", lines(s, data.getIntValue("PRO_LINE_ID"))));
		s.on("cdfskmes/mes/getProLine", (data, req) -> {
			JSONObject l = s.find("proLines", "ID", data.getIntValue("ID"));
			return l == null ? FleetServer.fail("线路不存在") : FleetServer.ok("PRO_LINE", line(s, l));
		});
		s.on("cdfskmes/mes/insertProLine", (data, req) -> {
			JSONObject l = data.getJSONObject("PRO_LINE");
			l.put("ID", s.nextId("proLines"));
			s.table("proLines").add(l);
			return FleetServer.ok();
		});
		s.on("cdfskmes/mes/updateProLine", (data, req) -> update(s, "proLines", data.getJSONObject("PRO_LINE"), "线路不存在"));
		s.on("cdfskmes/mes/deleteProLine", (data, req) -> {
			int id = data.getJSONObject("PRO_LINE").getIntValue("ID");
			JSONObject reply = delete(s, "proLines", id, "线路不存在");
			// its robots, materials and templates go with it
			s.table("lineMaterials").removeIf(o -> ((JSONObject) o).getIntValue("PROLINE_ID") == id);
			s.table("lineRobots").removeIf(o -> ((JSONObject) o).getIntValue("PROLINE_ID") == id);
			s.table("lineCfgMiss").removeIf(o -> ((JSONObject) o).getIntValue("PROLINE_ID") == id);
			return reply;
		});
		s.on("cdfskmes/mes/getProLineAreas", (data, req) -> FleetServer.ok("AREAS", copies(s.table("areas"))));
		s.on("cdfskmes/mes/getProLineBussPoint", (data, req) -> {
			JSONArray rows = new JSONArray();
			for (Object o : s.table("bussPoints")) {
				if (((JSONObject) o).getIntValue("AREA_ID") == data.getIntValue("AREA_ID")) {
					rows.add(copy((JSONObject) o));
				}
			}
			return FleetServer.ok("BUSS_POINTS", rows);
		});

		// line materials
		s.on("cdfskmes/mes/queryLineMaterials", (data, req) -> {
			JSONArray rows = new JSONArray();
			for (Object o : s.table("lineMaterials")) {
				JSONObject lm = (JSONObject) o;
				if (data.getIntValue("LINE_ID") == 0 || lm.getIntValue("PROLINE_ID") == data.getIntValue("LINE_ID")) {
					rows.add(lineMaterial(s, lm));
				}
			}
			return FleetServer.ok("LINE_MATERIALS", rows);
		});
		s.on("cdfskmes/mes/getLineMaterial", (data, req) -> {
			JSONObject lm = s.find("lineMaterials", "ID", data.getIntValue("LINE_MATERIAL_ID"));
			return lm == null ? FleetServer.fail("线路物料不存在") : FleetServer.ok("LINE_MATERIAL", lineMaterial(s, lm));
		});
		s.on("cdfskmes/mes/insertLineMaterials", (data, req) -> {
			JSONObject lm = data.getJSONObject("LINE_MATERIAL");
			JSONObject l = s.find("proLines", "ID", lm.getIntValue("PROLINE_ID"));
			if (l == null) {
				return FleetServer.fail("线路不存在");
			}
			lm.put("ID", s.nextId("lineMaterials"));
			lm.put("CREATE_BY", req.getString("login_name"));
			lm.put("CREATE_TIME", FleetServer.now());
			lm.put("UPDATE_TIME", FleetServer.now());
			s.table("lineMaterials").add(lineMaterialRow(lm, l));
			return FleetServer.ok();
		});
		s.on("cdfskmes/mes/updateLineMaterials", (data, req) -> {
			JSONObject lm = data.getJSONObject("LINE_MATERIAL");
			JSONObject l = s.find("proLines", "ID", lm.getIntValue("PROLINE_ID"));
			if (l == null) {
				return FleetServer.fail("线路不存在");
			}
			lm.put("UPDATE_BY", req.getString("login_name"));
			lm.put("UPDATE_TIME", FleetServer.now());
			lm.remove("CREATE_BY");
			return update(s, "lineMaterials", lineMaterialRow(lm, l), "线路物料不存在");
		});
		s.on("cdfskmes/mes/deleteLineMaterials", (data, req) -> delete(s, "lineMaterials", data.getJSONObject("LINE_MATERIAL").getIntValue("ID"), "线路物料不存在"));

		// line robots
		s.on("cdfskmes/mes/queryProLineRobot", (data, req) -> {
			JSONArray rows = new JSONArray();
			for (Object o : s.table("lineRobots")) {
				JSONObject r = (JSONObject) o;
				if (data.getIntValue("PROLINE_ID") == 0 || r.getIntValue("PROLINE_ID") == data.getIntValue("PROLINE_ID")) {
					rows.add(lineRobot(s, r));
				}
			}
			return FleetServer.ok("PROLINE_ROBOTS", rows);
		});
		s.on("cdfskmes/mes/getProLineRobot", (data, req) -> {
			JSONObject r = s.find("lineRobots", "ID", data.getIntValue("ID"));
			return r == null ? FleetServer.fail("线路机器人不存在") : FleetServer.ok("PROLINE_ROBOT", lineRobot(s, r));
		});
		s.on("cdfskmes/mes/saveProLineRobot", (data, req) -> {
			JSONObject r = data.getJSONObject("PROLINE_ROBOT");
			if (s.find("proLines", "ID", r.getIntValue("PROLINE_ID")) == null || s.find("robots", "ID", r.getIntValue("ROBOT_ID")) == null) {
				return FleetServer.fail("线路或机器人不存在");
			}
			for (Object o : s.table("lineRobots")) {
				JSONObject one = (JSONObject) o;
				if (one.getIntValue("ID") != r.getIntValue("ID") && one.getIntValue("PROLINE_ID") == r.getIntValue("PROLINE_ID")
						&& one.getIntValue("ROBOT_ID") == r.getIntValue("ROBOT_ID")) {
					return FleetServer.fail("该机器人已配置在此线路");
				}
			}
			if (r.getIntValue("ID") > 0) {
				return update(s, "lineRobots", r, "线路机器人不存在");
			}
			r.put("ID", s.nextId("lineRobots"));
			s.table("lineRobots").add(r);
			return FleetServer.ok();
		});
		s.on("cdfskmes/mes/delProLineRobot", (data, req) -> delete(s, "lineRobots", data.getJSONObject("PROLINE_ROBOT").getIntValue("ID"), "线路机器人不存在"));
		s.on("cdfskmes/mes/getAreaRobots", (data, req) -> {
			int area = data.getIntValue("AREA_ID");
			JSONArray rows = new JSONArray();
			for (Object o : s.table("robots")) {
				JSONObject r = (JSONObject) o;
				boolean in = r.getIntValue("AREA_ID") == area;
				for (Object w : s.table("robotWorkAreas")) {
					in |= ((JSONObject) w).getIntValue("ROBOT_ID") == r.getIntValue("ID") && ((JSONObject) w).getIntValue("AREA_ID") == area;
				}
				if (in) {
					JSONObject one = new JSONObject(true);
					one.put("ID", r.getIntValue("ID"));
					one.put("NAME", r.getString("ROBOT_NAME"));
					rows.add(one);
				}
			}
			return FleetServer.ok("ROBOTS", rows);
		});

		// line mission templates
		s.on("cdfskmes/mes/getAreaCfgMiss", (data, req) -> {
			JSONObject l = s.find("proLines", "ID", data.getIntValue("PROLINE_ID"));
			if (l == null) {
				return FleetServer.fail("线路不存在");
			}
			JSONArray rows = new JSONArray();
			for (Object o : s.table("cfgMissions")) {
				JSONObject m = (JSONObject) o;
				if (m.getIntValue("AREA_ID") == l.getIntValue("AREA_ID")) {
					JSONObject one = new JSONObject(true);
					one.put("ID", m.getIntValue("ID"));
					one.put("NAME", m.getString("MISSION_NAME"));
					rows.add(one);
				}
			}
			return FleetServer.ok("AREA_CFGMISS", rows);
		});
		s.on("cdfskmes/mes/queryLineCfgMiss", (data, req) -> {
			JSONArray rows = new JSONArray();
			for (Object o : s.table("lineCfgMiss")) {
				JSONObject c = (JSONObject) o;
				if (data.getIntValue("PROLINE_ID") == 0 || c.getIntValue("PROLINE_ID") == data.getIntValue("PROLINE_ID")) {
					rows.add(cfgMiss(s, c));
				}
			}
			return FleetServer.ok("CFGMISSES", rows);
		});
		s.on("cdfskmes/mes/getLineCfgMiss", (data, req) -> {
			JSONObject c = s.find("lineCfgMiss", "PROLINE_ID", data.getIntValue("PROLINE_ID"));
			return c == null ? FleetServer.fail("线路模板不存在") : FleetServer.ok("CFGMISS", cfgMiss(s, c));
		});
		s.on("cdfskmes/mes/saveLineCfgMiss", (data, req) -> {
			JSONObject c = data.getJSONObject("CFGMISS");
			if (s.find("proLines", "ID", c.getIntValue("PROLINE_ID")) == null) {
				return FleetServer.fail("线路不存在");
			}
			// one template set per line: a new one for a line that has one replaces it
			JSONObject old = c.getIntValue("ID") > 0 ? s.find("lineCfgMiss", "ID", c.getIntValue("ID")) : s.find("lineCfgMiss", "PROLINE_ID", c.getIntValue("PROLINE_ID"));
			if (old != null) {
				c.put("ID", old.getIntValue("ID"));
				old.putAll(c);
			} else {
				c.put("ID", s.nextId("lineCfgMiss"));
				s.table("lineCfgMiss").add(c);
			}
			return FleetServer.ok();
		});
		s.on("cdfskmes/mes/delLineCfgMiss", (data, req) -> delete(s, "lineCfgMiss", data.getJSONObject("CFGMISS").getIntValue("ID"), "线路模板不存在"));
	}

	/** A deep copy, so that the keys a reply adds do not change the stored data. */
	static JSONObject copy(JSONObject row) {
		return JSON.parseObject(row.toJSONString(), Feature.OrderedField);
	}

	static JSONArray copies(JSONArray rows) {
		JSONArray out = new JSONArray();
		for (Object o : rows) {
			out.add(copy((JSONObject) o));
		}
		return out;
	}

	/** Merges the row into the stored row of the same ID (leaving out the given keys). */
	static JSONObject update(FleetServer s, String table, JSONObject row, String missing, String... skip) {
		JSONObject old = s.find(table, "ID", row.getIntValue("ID"));
		if (old == null || row.getIntValue("ID") <= 0) {
			return FleetServer.fail(missing);
		}
		for (String k : skip) {
			row.remove(k);
		}
		old.putAll(row);
		return FleetServer.ok();
	}

	static JSONObject delete(FleetServer s, String table, int id, String missing) {
		JSONObject old = s.find(table, "ID", id);
		if (old == null) {
			return FleetServer.fail(missing);
		}
		s.table(table).remove(old);
		return FleetServer.ok();
	}

	/** The NAME of a row of the table found by ID, or "" (the app shows names without null checks). */
	static String name(FleetServer s, String table, String nameKey, int id) {
		JSONObject row = s.find(table, "ID", id);
		return row == null || row.getString(nameKey) == null ? "" : row.getString(nameKey);
	}

	static JSONArray dicts(FleetServer s, String code) {
		JSONArray rows = new JSONArray();
		for (Object o : s.table("mesDicts")) {
			JSONObject d = (JSONObject) o;
			if (code == null || code.equalsIgnoreCase(d.getString("CODE"))) {
				rows.add(dict(s, d));
			}
		}
		rows.sort((a, b) -> ((JSONObject) a).getIntValue("SEQ") - ((JSONObject) b).getIntValue("SEQ"));
		return rows;
	}

	static JSONObject dict(FleetServer s, JSONObject d) {
		JSONObject one = copy(d);
		JSONObject code = s.find("mesDictCodes", "CODE", d.getString("CODE"));
		one.put("CODE_NAME", code == null ? "" : code.getString("NAME"));
		return one;
	}

	static JSONArray lines(FleetServer s, int id) {
		JSONArray rows = new JSONArray();
		for (Object o : s.table("proLines")) {
			if (id == 0 || ((JSONObject) o).getIntValue("ID") == id) {
				rows.add(line(s, (JSONObject) o));
			}
		}
		return rows;
	}

	/** A copy of a stored line with the names the ProLine model reads. */
	static JSONObject line(FleetServer s, JSONObject l) {
		JSONObject pl = copy(l);
		pl.put("MECH_TYPE_NAME", name(s, "mesDicts", "NAME", l.getIntValue("MECH_TYPE_ID")));
		pl.put("FROM_PROCESS_NAME", name(s, "mesDicts", "NAME", l.getIntValue("FROM_PROCESS_ID")));
		pl.put("TO_PROCESS_NAME", name(s, "mesDicts", "NAME", l.getIntValue("TO_PROCESS_ID")));
		pl.put("FROM_FLOOR_NAME", name(s, "mesDicts", "NAME", l.getIntValue("FROM_FLOOR_ID")));
		pl.put("TO_FLOOR_NAME", name(s, "mesDicts", "NAME", l.getIntValue("TO_FLOOR_ID")));
		pl.put("AREA_NAME", name(s, "areas", "AREA_NAME", l.getIntValue("AREA_ID")));
		for (String p : LINE_POINTS) {
			pl.put(p + "_BUSS_POINT_NAME", name(s, "bussPoints", "POINT_NAME", l.getIntValue(p + "_BUSS_POINT_ID")));
		}
		return pl;
	}

	/** A new line material takes the line's machine type and processes (the screen never sets them). */
	static JSONObject lineMaterialRow(JSONObject lm, JSONObject line) {
		if (lm.getIntValue("MECH_TYPE_ID") == 0) {
			lm.put("MECH_TYPE_ID", line.getIntValue("MECH_TYPE_ID"));
		}
		if (lm.getIntValue("LINE_PROCESS_ID_FROM") == 0) {
			lm.put("LINE_PROCESS_ID_FROM", line.getIntValue("FROM_PROCESS_ID"));
		}
		if (lm.getIntValue("LINE_PROCESS_ID_TO") == 0) {
			lm.put("LINE_PROCESS_ID_TO", line.getIntValue("TO_PROCESS_ID"));
		}
		return lm;
	}

	/** A copy of a stored line material with the names the LineMaterial model reads. */
	static JSONObject lineMaterial(FleetServer s, JSONObject lm) {
		JSONObject one = copy(lm);
		JSONObject l = s.find("proLines", "ID", lm.getIntValue("PROLINE_ID"));
		JSONObject pl = l == null ? new JSONObject() : line(s, l);
		one.put("PROLINE_NAME", pl.getString("NAME"));
		one.put("PROLINE_NAME_FROM", pl.getString("FROM_FLOOR_NAME"));
		one.put("PROLINE_NAME_TO", pl.getString("TO_FLOOR_NAME"));
		one.put("MECH_TYPE", name(s, "mesDicts", "NAME", lm.getIntValue("MECH_TYPE_ID")));
		one.put("LINE_PROCESS_FROM", name(s, "mesDicts", "NAME", lm.getIntValue("LINE_PROCESS_ID_FROM")));
		one.put("LINE_PROCESS_TO", name(s, "mesDicts", "NAME", lm.getIntValue("LINE_PROCESS_ID_TO")));
		one.put("PRO_COLOR", name(s, "mesDicts", "NAME", lm.getIntValue("PRO_COLOR_ID")));
		one.put("PRO_VERSION", name(s, "mesDicts", "NAME", lm.getIntValue("PRO_VERSION_ID")));
		one.put("FROM_TYPE_NAME", name(s, "mesDicts", "NAME", lm.getIntValue("FROM_TYPE_ID")));
		JSONObject m = s.find("materials", "CODE", lm.getString("MATERIAL_CODE"));
		one.put("MATERIAL_ID", m == null ? 0 : m.getIntValue("ID"));
		one.put("MATERIAL_NAME", m == null ? "" : m.getString("NAME"));
		return one;
	}

	/** A copy of a stored line robot with the names the ProLineRobot model reads. */
	static JSONObject lineRobot(FleetServer s, JSONObject r) {
		JSONObject one = templateNames(s, r);
		JSONObject l = s.find("proLines", "ID", r.getIntValue("PROLINE_ID"));
		one.put("ROBOT_NAME", name(s, "robots", "ROBOT_NAME", r.getIntValue("ROBOT_ID")));
		one.put("PROLINE_NAME", l == null ? "" : l.getString("NAME"));
		one.put("AREA_ID", l == null ? 0 : l.getIntValue("AREA_ID"));
		one.put("AREA_NAME", l == null ? "" : name(s, "areas", "AREA_NAME", l.getIntValue("AREA_ID")));
		for (String p : ROBOT_POINTS) {
			one.put(p + "_BUSS_POINT_NAME", name(s, "bussPoints", "POINT_NAME", r.getIntValue(p + "_BUSS_POINT_ID")));
		}
		return one;
	}

	static JSONObject cfgMiss(FleetServer s, JSONObject c) {
		JSONObject one = templateNames(s, c);
		JSONObject l = s.find("proLines", "ID", c.getIntValue("PROLINE_ID"));
		one.put("PROLINE_NAME", l == null ? "" : l.getString("NAME"));
		one.put("AREA_NAME", l == null ? "" : name(s, "areas", "AREA_NAME", l.getIntValue("AREA_ID")));
		return one;
	}

	/** A copy with X_CFGMISSID_NAME (the template's name) beside every X_CFGMISSID. */
	static JSONObject templateNames(FleetServer s, JSONObject row) {
		JSONObject one = copy(row);
		for (Map.Entry<String, Object> e : row.entrySet()) {
			if (e.getKey().endsWith("_CFGMISSID")) {
				one.put(e.getKey() + "_NAME", name(s, "cfgMissions", "MISSION_NAME", row.getIntValue(e.getKey())));
			}
		}
		return one;
	}
}
