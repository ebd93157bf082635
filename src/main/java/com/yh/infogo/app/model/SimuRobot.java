/*
 * Holds the settings of one simulated robot and converts them to and from a JSONObject. toJson and
 * toObj use the same thirteen keys, so every field survives a round trip. Several keys differ from
 * the field names: BUTTON, MECH_ERR, POWER_REDUCE and COUNT_PERIOD.
 */
package com.yh.infogo.app.model;

import com.alibaba.fastjson.JSONObject;

public class SimuRobot {
	private int port;
	private int robotId;
	private String robotName;
	private boolean isLaser;
	private float powerReduceRate;// 衰减速率
	private int countPeriod;// 计算服务的定时周期
	private boolean isStart;
	private int powerInit;// 初始电量
	/**
	 * Starts as an empty string, but toObj replaces it with getString's null when NOW_POINT is
	 * absent.
	 */
	private String now_point = "";// 当前所在点
	private int mechanical_failure_status;// 模拟机械故障
	private int obstacle;// 障碍物
	private int emergency_button;// 急停按钮
	/**
	 * Like now_point, this becomes null after toObj if MAP_NAME is missing.
	 */
	private String map_name = "";// 地图名字
	
	/**
	 * ROBOT_NAME and IS_LASER are written here because toObj reads them. After a round trip,
	 * robotName and isLaser keep their values.
	 */
	public JSONObject toJson() {
		JSONObject obj = new JSONObject();
		obj.put("ROBOT_ID", robotId);
		obj.put("ROBOT_NAME", robotName);
		obj.put("IS_LASER", isLaser);
		obj.put("POWER_INIT", powerInit);
		obj.put("POWER_REDUCE", powerReduceRate);
		obj.put("NOW_POINT", now_point);
		obj.put("MAP_NAME", map_name);
		obj.put("PORT", port);
		obj.put("IS_START", isStart);
		obj.put("OBSTACLE", obstacle);
		obj.put("COUNT_PERIOD", countPeriod);
		obj.put("BUTTON", emergency_button);
		obj.put("MECH_ERR", mechanical_failure_status);
		return obj;
	}
	
	/**
	 * Builds the robot through the no-arg constructor and sets its private fields directly.
	 * Missing numeric keys give 0 and missing booleans give false.
	 */
	public static SimuRobot toObj(JSONObject json) {
		SimuRobot robot = new SimuRobot();
		robot.robotId = json.getIntValue("ROBOT_ID");
		robot.robotName = json.getString("ROBOT_NAME");
		robot.isLaser = json.getBooleanValue("IS_LASER");
		robot.powerInit = json.getIntValue("POWER_INIT");
		robot.powerReduceRate = json.getFloatValue("POWER_REDUCE");
		robot.now_point = json.getString("NOW_POINT");
		robot.map_name = json.getString("MAP_NAME");
		// PORT is read as a plain int, with no range check.
		robot.port = json.getIntValue("PORT");
		robot.isStart = json.getBooleanValue("IS_START");
		robot.obstacle = json.getIntValue("OBSTACLE");
		robot.countPeriod = json.getIntValue("COUNT_PERIOD");
		// BUTTON and MECH_ERR hold the emergency-button and mechanical-failure fields.
		robot.emergency_button = json.getIntValue("BUTTON");
		robot.mechanical_failure_status = json.getIntValue("MECH_ERR");
		return robot;
	}
	
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getRobotId() {
		return robotId;
	}

	public void setRobotId(int robotId) {
		this.robotId = robotId;
	}

	public String getRobotName() {
		return robotName;
	}

	public void setRobotName(String robotName) {
		this.robotName = robotName;
	}

	public float getPowerReduceRate() {
		return powerReduceRate;
	}

	public void setPowerReduceRate(float powerReduceRate) {
		this.powerReduceRate = powerReduceRate;
	}

	public int getCountPeriod() {
		return countPeriod;
	}

	public void setCountPeriod(int countPeriod) {
		this.countPeriod = countPeriod;
	}

	public boolean isStart() {
		return isStart;
	}

	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}
	
	public int getPowerInit() {
		return powerInit;
	}
	
	public void setPowerInit(int powerInit) {
		this.powerInit = powerInit;
	}
	
	public String getNow_point() {
		return now_point;
	}
	
	public void setNow_point(String now_point) {
		this.now_point = now_point;
	}
	
	public int getMechanical_failure_status() {
		return mechanical_failure_status;
	}
	
	public void setMechanical_failure_status(int mechanical_failure_status) {
		this.mechanical_failure_status = mechanical_failure_status;
	}
	
	public int getObstacle() {
		return obstacle;
	}
	
	public void setObstacle(int obstacle) {
		this.obstacle = obstacle;
	}
	
	public int getEmergency_button() {
		return emergency_button;
	}
	
	public void setEmergency_button(int emergency_button) {
		this.emergency_button = emergency_button;
	}
	
	public String getMap_name() {
		return map_name;
	}

	public void setMap_name(String map_name) {
		this.map_name = map_name;
	}

	public boolean isLaser() {
		return isLaser;
	}

	public void setLaser(boolean isLaser) {
		this.isLaser = isLaser;
	}
		
}
