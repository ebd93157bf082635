/*
 * Stand-in fleet server (not the real one): cfg/busspoint commands, on "areas", "bussPoints" and
 * "bussLines" of base.json. Every reply carries "result" (the app unboxes it).
 */
package com.yh.infogo.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class BussPointArea {

	private static final String[] POINT_KEYS = { "POINT_CODE", "POINT_NAME", "POINT_NAME_MAP", "POINT_TYPE", "POINT_DESC", "AREA_ID", "NOMISS_WATITIME" };

	static void register(FleetServer s) {
		s.on("cfg/busspoint/getareas", (data, req) -> FleetServer.ok("AREAS", s.table("areas")));
		// area_id -1 (or 0) = all areas, point_type -1 = all types; keyword on code and names.
		s.on("cfg/busspoint/query", (data, req) -> {
			int areaId = data.getIntValue("area_id");
			int type = data.containsKey("point_type") ? data.getIntValue("point_type") : -1;
			String keyword = data.getString("keyword");
			JSONArray areas = new JSONArray();
			for (Object o : s.table("areas")) {
				JSONObject area = (JSONObject) o;
				if (areaId > 0 && area.getIntValue("ID") != areaId) {
					continue;
				}
				JSONArray points = new JSONArray();
				for (Object p : s.table("bussPoints")) {
					JSONObject bp = (JSONObject) p;
					if (bp.getIntValue("AREA_ID") == area.getIntValue("ID") && (type < 0 || bp.getIntValue("POINT_TYPE") == type)
							&& RobotCfgArea.matches(keyword, bp.get("POINT_CODE"), bp.get("POINT_NAME"), bp.get("POINT_NAME_MAP"))) {
						points.add(bp.clone());
					}
				}
				JSONArray lines = new JSONArray();
				for (Object l : s.table("bussLines")) {
					JSONObject bl = (JSONObject) l;
					if (bl.getIntValue("AREA_ID") == area.getIntValue("ID") && RobotCfgArea.matches(keyword, bl.get("CODE"), bl.get("NAME"))) {
						lines.add(bl.clone());
					}
				}
				JSONObject a = area.clone();
				a.put("BUSS_POINTS", points);
				a.put("BUSS_LINES", lines);
				areas.add(a);
			}
			return FleetServer.ok("AREAS", areas);
		});
		s.on("cfg/busspoint/getpoint", (data, req) -> {
			JSONObject bp = s.find("bussPoints", "ID", data.getIntValue("buss_point_id"));
			return bp == null ? FleetServer.fail("业务点不存在") : FleetServer.ok("BUSS_POINT", bp);
		});
		s.on("cfg/busspoint/addpoint", (data, req) -> {
			JSONObject in = data.getJSONObject("BUSS_POINT");
			if (in == null || s.find("areas", "ID", in.getIntValue("AREA_ID")) == null) {
				return FleetServer.fail("区域不存在");
			}
			JSONObject bp = new JSONObject(true);
			bp.put("ID", s.nextId("bussPoints"));
			for (String key : POINT_KEYS) {
				bp.put(key, in.get(key));
			}
			s.table("bussPoints").add(bp);
			return FleetServer.ok();
		});
		s.on("cfg/busspoint/modifypoint", (data, req) -> {
			JSONObject in = data.getJSONObject("BUSS_POINT");
			JSONObject bp = in == null ? null : s.find("bussPoints", "ID", in.getIntValue("ID"));
			if (bp == null) {
				return FleetServer.fail("业务点不存在");
			}
			if (s.find("areas", "ID", in.getIntValue("AREA_ID")) == null) {
				return FleetServer.fail("区域不存在");
			}
			for (String key : POINT_KEYS) {
				bp.put(key, in.get(key));
			}
			return FleetServer.ok();
		});
		// A deleted business point is also unbound from the robot points that mapped it.
		s.on("cfg/busspoint/delete", (data, req) -> {
			JSONObject bp = s.find("bussPoints", "ID", data.getIntValue("buss_point_id"));
			if (bp == null) {
				return FleetServer.fail("业务点不存在");
			}
			s.table("bussPoints").remove(bp);
			for (Object o : s.table("robotPoints")) {
				JSONObject rp = (JSONObject) o;
				if (rp.getIntValue("BUSS_POINT_ID") == bp.getIntValue("ID")) {
					rp.put("BUSS_POINT_ID", 0);
				}
			}
			return FleetServer.ok();
		});
	}
}
