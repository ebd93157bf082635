/*
 * Lists the robot control commands, codes 0 to 9 with their names, and looks a command up by code.
 * msg(code) and code(code) scan values() in order and return null for a code with no constant;
 * e.g. code(7) gives BLOCK_OPEN and code(10) gives null.
 */
package com.yh.info.app.mainfunbt;

import com.alibaba.fastjson.JSONObject;

/**
 * 车辆指令
 */
public enum ROBOT_APP_CTL {
	STOP(0, "运动暂停"), RUN(1, "运动恢复"), RECHARGE(2, "去充电"), REST(3, "去休息"), ONLINE(
			4, "上线"), OFFLINE(5, "下线"),BLOCK_CLOSE(6,"关闭避障"),BLOCK_OPEN(7,"打开避障"),BLOCK_AUTO(8,"自动避障"),BLOCK_MANU(9,"手动避障");

	private int code; // 指令编码

	private String msg; // 指令名称

	private ROBOT_APP_CTL(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * Wraps only the code, e.g. RECHARGE gives {"code":2}.
	 */
	public JSONObject getCtlJson() {
		JSONObject rst = new JSONObject();
		rst.put("code", code);
		return rst;
	}

	public static String msg(int code) {
		for (ROBOT_APP_CTL m : ROBOT_APP_CTL.values()) {
			if (m.getCode() == code)
				return m.getMsg();
		}
		return null;
	}

	public static ROBOT_APP_CTL code(int code) {
		for (ROBOT_APP_CTL m : ROBOT_APP_CTL.values()) {
			if (m.getCode() == code)
				return m;
		}
		return null;
	}
}
