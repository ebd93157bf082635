/*
 * Stand-in fleet server (not the real one): users/user and cfg/AppVersion commands, on the
 * "users" and "appVersion" data of stubs/seed/users.json.
 */
package com.yh.infogo.stub;

import com.alibaba.fastjson.JSONObject;

class UserArea {

	static void register(FleetServer s) {
		s.on("users/user/login", (data, req) -> {
			JSONObject user = s.find("users", "account", data.getString("account"));
			JSONObject reply = FleetServer.ok();
			JSONObject d = reply.getJSONObject("data");
			if (user == null || !user.getString("pwd").equals(data.getString("pwd"))) {
				d.put("result", 1);
				d.put("msg", "用户名或密码错误！");
				return reply;
			}
			d.put("result", 0);
			d.put("msg", "登录成功");
			for (String key : new String[] { "nickName", "roleId", "is_sys", "funList", "robots", "funOper", "lifts" }) {
				d.put(key, user.get(key));
			}
			user.put("lastLoginIp", req.getString("login_ip"));
			return reply;
		});
		s.on("users/user/checkSinglePwd", (data, req) -> {
			JSONObject user = s.find("users", "account", data.getString("account"));
			if (user == null || !String.valueOf(user.get("singlePwd")).equals(data.getString("pwd"))) {
				return FleetServer.fail("验证码错误");
			}
			return FleetServer.ok();
		});
		s.on("users/user/restart", (data, req) -> {
			s.db.put("restarts", s.db.getIntValue("restarts") + 1);
			return FleetServer.ok();
		});
		s.on("cfg/AppVersion/isNeedUpate", (data, req) -> {
			JSONObject version = s.db.getJSONObject("appVersion");
			JSONObject info = new JSONObject(true);
			info.put("need_update", version.getIntValue("code") > data.getIntValue("app_code"));
			info.put("content", version.getString("content"));
			return FleetServer.ok("version_info", info);
		});
		s.on("cfg/AppVersion/getNewApp", (data, req) -> s.file(s.db.getJSONObject("appVersion").getString("file")));
	}
}
