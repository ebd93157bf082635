/*
 * Stand-in fleet server (not the real one): lift/liftDealer commands, on "lifts" of cfg.json (each
 * lift with its FLOORS {ID, FLOOR, SHOW_FLOOR}). toFloor sets TARGET_FLOOR_ID and marks the lift
 * obtained by the caller's account (IS_LOCKED: the app's booking mode); the next query shows the
 * lift on its way, the one after shows it arrived (NOW_FLOOR_ID, door open).
 */
package com.yh.infogo.stub;

import com.alibaba.fastjson.JSONObject;

class LiftArea {

	/** A lift that was sent to a floor is on its way the first time anyone looks, and there (door open) the next. */
	private static JSONObject arrive(JSONObject lift) {
		if (lift.getIntValue("TARGET_FLOOR_ID") > 0 && lift.getIntValue("NOW_FLOOR_ID") != lift.getIntValue("TARGET_FLOOR_ID")) {
			if (lift.getBooleanValue("MOVING")) {
				lift.put("NOW_FLOOR_ID", lift.getIntValue("TARGET_FLOOR_ID"));
				lift.put("IS_DOOR_OPEN", true);
			}
			lift.put("MOVING", !lift.getBooleanValue("MOVING"));
		}
		return lift;
	}

	private static void obtain(JSONObject lift, JSONObject req) {
		lift.put("IS_OBTAINED", true);
		lift.put("OBTAIN_NAME", req.getString("login_name"));
		lift.put("OBTAIN_PERSONACCOUNT", req.getString("login_name"));
		lift.put("OBTAIN_PERSONIP", req.getString("login_ip"));
		lift.put("OBTAIN_TIME", FleetServer.now());
	}

	private static void release(JSONObject lift) {
		lift.put("IS_OBTAINED", false);
		lift.put("OBTAIN_NAME", "");
		lift.put("OBTAIN_PERSONACCOUNT", "");
		lift.put("OBTAIN_PERSONIP", "");
		lift.put("RELEASE_TIME", FleetServer.now());
	}

	static void register(FleetServer s) {
		s.on("lift/liftDealer/query", (data, req) -> {
			for (Object o : s.table("lifts")) {
				arrive((JSONObject) o);
			}
			return FleetServer.ok("LIFTS", s.table("lifts"));
		});
		s.on("lift/liftDealer/queryOne", (data, req) -> {
			JSONObject lift = s.find("lifts", "ID", data.getIntValue("LIFT_ID"));
			return lift == null ? FleetServer.fail("电梯不存在") : FleetServer.ok("LIFT", arrive(lift));
		});
		s.on("lift/liftDealer/toFloor", (data, req) -> {
			JSONObject lift = s.find("lifts", "ID", data.getIntValue("LIFT_ID"));
			if (lift == null) {
				return FleetServer.fail("电梯不存在");
			}
			boolean found = false;
			for (Object o : lift.getJSONArray("FLOORS")) {
				found |= ((JSONObject) o).getIntValue("ID") == data.getIntValue("LIFT_FLOOR_ID");
			}
			if (!found) {
				return FleetServer.fail("楼层不存在");
			}
			obtain(lift, req);
			lift.put("IS_LOCKED", data.getBooleanValue("IS_LOCKED"));
			lift.put("TARGET_FLOOR_ID", data.getIntValue("LIFT_FLOOR_ID"));
			lift.put("IS_DOOR_OPEN", false);
			return FleetServer.ok();
		});
		// RELEASE_CTL true: the caller needs the lift no more, so it is released after closing.
		s.on("lift/liftDealer/close", (data, req) -> {
			JSONObject lift = s.find("lifts", "ID", data.getIntValue("LIFT_ID"));
			if (lift == null) {
				return FleetServer.fail("电梯不存在");
			}
			lift.put("IS_DOOR_OPEN", false);
			if (data.getBooleanValue("RELEASE_CTL")) {
				release(lift);
			}
			return FleetServer.ok();
		});
		s.on("lift/liftDealer/open", (data, req) -> {
			JSONObject lift = s.find("lifts", "ID", data.getIntValue("LIFT_ID"));
			if (lift == null) {
				return FleetServer.fail("电梯不存在");
			}
			lift.put("IS_DOOR_OPEN", true);
			return FleetServer.ok();
		});
		s.on("lift/liftDealer/obtain", (data, req) -> {
			JSONObject lift = s.find("lifts", "ID", data.getIntValue("LIFT_ID"));
			if (lift == null) {
				return FleetServer.fail("电梯不存在");
			}
			obtain(lift, req);
			return FleetServer.ok();
		});
		s.on("lift/liftDealer/release", (data, req) -> {
			JSONObject lift = s.find("lifts", "ID", data.getIntValue("LIFT_ID"));
			if (lift == null) {
				return FleetServer.fail("电梯不存在");
			}
			release(lift);
			return FleetServer.ok();
		});
	}
}
