/*
 * Stand-in fleet server (not the real one): map/logicmap commands, on the "maps" and "xlines"
 * data of stubs/seed/fleet.json (a map's BUSS_POINTS are the base "bussPoints" of its BUSS_AREA_ID).
 */
package com.yh.infogo.stub;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class MapArea {

	static void register(FleetServer s) {
		s.on("map/logicmap/getmaps", (data, req) -> {
			JSONArray maps = new JSONArray();
			for (Object o : s.table("maps")) {
				JSONObject m = (JSONObject) o;
				JSONObject one = new JSONObject(true);
				for (String k : new String[] { "ID", "NAME", "BUSS_AREA_ID", "IMG_PATH", "IMGVER_CODE" }) {
					one.put(k, m.get(k));
				}
				maps.add(one);
			}
			return FleetServer.ok("logic_maps", maps);
		});
		s.on("map/logicmap/getmapimg", (data, req) -> {
			JSONObject m = s.find("maps", "ID", data.getIntValue("logic_map_id"));
			if (m == null) {
				return failBytes("地图不存在");
			}
			return s.file(m.getString("IMG_PATH"));
		});
		s.on("map/logicmap/getAgvImg", (data, req) -> {
			int idx = data.getIntValue("img_idx");
			if (idx < 1 || idx > 8) {
				return failBytes("AGV图片不存在");
			}
			return s.file("agv" + idx + ".png");
		});
		s.on("map/logicmap/getmapinfo", (data, req) -> {
			JSONObject m = s.find("maps", "ID", data.getIntValue("logic_map_id"));
			if (m == null) {
				return FleetServer.fail("地图不存在");
			}
			JSONObject map = m.clone();
			JSONArray bps = new JSONArray();
			for (Object o : s.table("bussPoints")) {
				if (((JSONObject) o).getIntValue("AREA_ID") == m.getIntValue("BUSS_AREA_ID")) {
					bps.add(o);
				}
			}
			map.put("BUSS_POINTS", bps);
			return FleetServer.ok("logic_map", map);
		});
		s.on("map/logicmap/getXLines", (data, req) -> {
			JSONObject all = s.db.getJSONObject("xlines");
			JSONObject x = all == null ? null : all.getJSONObject("" + data.getIntValue("logic_map_id"));
			return FleetServer.ok("XLINES", x == null ? new JSONObject() : x);
		});
		s.on("map/logicmap/update", (data, req) -> {
			JSONObject in = data.getJSONObject("logic_map");
			JSONObject m = in == null ? null : s.find("maps", "ID", in.getIntValue("ID"));
			if (m == null) {
				return FleetServer.fail("地图不存在");
			}
			JSONArray points = in.getJSONArray("POINTS");
			JSONArray lines = in.getJSONArray("LINES");
			if (points == null || lines == null) {
				return FleetServer.fail("地图数据不完整");
			}
			Set<String> uuids = new HashSet<>();
			for (Object o : points) {
				uuids.add(((JSONObject) o).getString("UUID"));
			}
			for (Object o : lines) {
				JSONObject ln = (JSONObject) o;
				if (!uuids.contains(ln.getString("POINT_A_UUID")) || !uuids.contains(ln.getString("POINT_B_UUID"))) {
					return FleetServer.fail("线路端点不存在：" + ln.getString("UUID"));
				}
			}
			// A point, line or light sent without an ID is new and gets a new one.
			int pointId = maxId(s, "POINTS");
			int lineId = maxId(s, "LINES");
			int lightId = maxLightId(s);
			for (Object o : points) {
				JSONObject p = (JSONObject) o;
				if (p.getIntValue("ID") == 0) {
					p.put("ID", ++pointId);
				}
			}
			for (Object o : lines) {
				JSONObject ln = (JSONObject) o;
				if (ln.getIntValue("ID") == 0) {
					ln.put("ID", ++lineId);
				}
				for (String side : new String[] { "LIGHTA", "LIGHTB" }) {
					if (ln.getJSONArray(side) == null) {
						ln.put(side, new JSONArray());
					}
					for (Object l : ln.getJSONArray(side)) {
						if (((JSONObject) l).getIntValue("ID") == 0) {
							((JSONObject) l).put("ID", ++lightId);
						}
					}
				}
			}
			m.put("POINTS", points);
			m.put("LINES", lines);
			if (in.getString("NAME") != null) {
				m.put("NAME", in.getString("NAME"));
			}
			if (in.containsKey("BUSS_AREA_ID")) {
				m.put("BUSS_AREA_ID", in.getIntValue("BUSS_AREA_ID"));
			}
			return FleetServer.ok();
		});
	}

	/** A binary command's error: the text bytes (the client saves whatever comes, then the socket closes). */
	static byte[] failBytes(String msg) {
		return FleetServer.fail(msg).toJSONString().getBytes(Charset.forName("GBK"));
	}

	/** The point of the map with that UUID, or null. */
	static JSONObject point(JSONObject map, String uuid) {
		for (Object o : map.getJSONArray("POINTS")) {
			if (((JSONObject) o).getString("UUID").equalsIgnoreCase(String.valueOf(uuid))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** Every light row (LIGHTA and LIGHTB of every line) of the map. */
	static List<JSONObject> lights(JSONObject map) {
		List<JSONObject> rst = new ArrayList<>();
		for (Object o : map.getJSONArray("LINES")) {
			for (String side : new String[] { "LIGHTA", "LIGHTB" }) {
				for (Object l : ((JSONObject) o).getJSONArray(side)) {
					rst.add((JSONObject) l);
				}
			}
		}
		return rst;
	}

	private static int maxId(FleetServer s, String key) {
		int max = 0;
		for (Object m : s.table("maps")) {
			for (Object o : ((JSONObject) m).getJSONArray(key)) {
				max = Math.max(max, ((JSONObject) o).getIntValue("ID"));
			}
		}
		return max;
	}

	private static int maxLightId(FleetServer s) {
		int max = 0;
		for (Object m : s.table("maps")) {
			for (JSONObject l : lights((JSONObject) m)) {
				max = Math.max(max, l.getIntValue("ID"));
			}
		}
		return max;
	}
}
