/*
 * Holds fleet-wide robot counters read from one JSON object, and can write them back out under the
 * same keys. Each counter is independent; nothing checks that the online, offline or battery
 * counts add up to robotSum.
 */
package com.yh.infogo.app.model;

import com.alibaba.fastjson.JSONObject;

public class RobotStateStatic {
	private int robotSum = 0;
	private int onlineSum = 0;
	private int offlineSum = 0;
	private int workingSum = 0;
	private int netModelSum = 0;
	private int pauseSum = 0;
	private int idleSum = 0;
	private int rechargeSum = 0;
	private int alarmSum = 0;
	private int battery0Sum = 0;
	private int battery1Sum = 0;
	private int battery2Sum = 0;
	private int battery3Sum = 0;
	
	public RobotStateStatic() {
		
	}
	
	/**
	 * A missing key reads as 0 through fastjson's getIntValue, so a partial object leaves those
	 * counters at zero.
	 */
	public RobotStateStatic(JSONObject json) {
		robotSum = json.getIntValue("SUM");
		onlineSum = json.getIntValue("ONLINE");
		offlineSum = json.getIntValue("OFFLINE");
		workingSum = json.getIntValue("WORKING");
		pauseSum = json.getIntValue("PAUSE");
		idleSum = json.getIntValue("IDLE");
		rechargeSum = json.getIntValue("RECHARGE");
		alarmSum = json.getIntValue("ALARM");
		battery0Sum = json.getIntValue("BATTERY_0");
		battery1Sum = json.getIntValue("BATTERY_1");
		battery2Sum = json.getIntValue("BATTERY_2");
		battery3Sum = json.getIntValue("BATTERY_3");
		// NETMODEL is read last, but key order does not matter; toJson writes the same key.
		netModelSum = json.getIntValue("NETMODEL");
	}
	
	/**
	 * Writes the same keys the JSON constructor reads, so a toJson-then-constructor round trip
	 * keeps every counter.
	 */
	public JSONObject toJson() {
		JSONObject rst = new JSONObject();
		rst.put("SUM", robotSum);
		rst.put("ONLINE", onlineSum);
		rst.put("OFFLINE", offlineSum);
		rst.put("WORKING", workingSum);
		rst.put("PAUSE", pauseSum);
		rst.put("IDLE", idleSum);
		rst.put("RECHARGE", rechargeSum);
		rst.put("ALARM", alarmSum);
		rst.put("BATTERY_0", battery0Sum);
		rst.put("BATTERY_1", battery1Sum);
		rst.put("BATTERY_2", battery2Sum);
		rst.put("BATTERY_3", battery3Sum);
		rst.put("NETMODEL", netModelSum);
		return rst;
	}

	public int getRobotSum() {
		return robotSum;
	}

	/**
	 * Setters accept any int, including negatives, with no validation.
	 */
	public void setRobotSum(int robotSum) {
		this.robotSum = robotSum;
	}

	public int getOnlineSum() {
		return onlineSum;
	}

	public void setOnlineSum(int onlineSum) {
		this.onlineSum = onlineSum;
	}

	public int getWorkingSum() {
		return workingSum;
	}

	public void setWorkingSum(int workingSum) {
		this.workingSum = workingSum;
	}

	public int getPauseSum() {
		return pauseSum;
	}

	public void setPauseSum(int pauseSum) {
		this.pauseSum = pauseSum;
	}

	public int getIdleSum() {
		return idleSum;
	}

	public void setIdleSum(int idleSum) {
		this.idleSum = idleSum;
	}

	public int getRechargeSum() {
		return rechargeSum;
	}

	public void setRechargeSum(int rechargeSum) {
		this.rechargeSum = rechargeSum;
	}

	public int getAlarmSum() {
		return alarmSum;
	}

	public void setAlarmSum(int alarmSum) {
		this.alarmSum = alarmSum;
	}

	/**
	 * The four battery counters are stored and serialized separately under BATTERY_0 to BATTERY_3.
	 */
	public int getBattery0Sum() {
		return battery0Sum;
	}

	public void setBattery0Sum(int battery0Sum) {
		this.battery0Sum = battery0Sum;
	}

	public int getBattery1Sum() {
		return battery1Sum;
	}

	public void setBattery1Sum(int battery1Sum) {
		this.battery1Sum = battery1Sum;
	}

	public int getBattery2Sum() {
		return battery2Sum;
	}

	public void setBattery2Sum(int battery2Sum) {
		this.battery2Sum = battery2Sum;
	}

	public int getBattery3Sum() {
		return battery3Sum;
	}

	public void setBattery3Sum(int battery3Sum) {
		this.battery3Sum = battery3Sum;
	}

	public int getOfflineSum() {
		return offlineSum;
	}

	public void setOfflineSum(int offlineSum) {
		this.offlineSum = offlineSum;
	}

	public int getNetModelSum() {
		return netModelSum;
	}

	public void setNetModelSum(int netModelSum) {
		this.netModelSum = netModelSum;
	}
	
	
}
