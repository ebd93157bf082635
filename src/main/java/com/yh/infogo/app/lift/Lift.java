/*
 * Holds one lift's state parsed from a JSON object with upper-case keys, including its list of
 * LiftFloor entries. The JSON constructor is the only path that fills the floors, the floor ids,
 * the door state and the obtain name. The no-argument constructor leaves every field at its
 * default, with floors null. toJSON writes a subset of the fields back under the same keys. The
 * getters and setters expose the values to the activity that draws the lift.
 */
package com.yh.infogo.app.lift;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Lift {
    private int id;
    private String name;
    private boolean isObtained;
    private int obtainRobotId;
    private String obtainRobotName;
    private String obtainName;
    private String obtainTime;
    private String releaseTime;
    private int buildingId;
    private String buildName;
    private int bussPointId;
    private String bussPointName;
    private String obtainPersonAccount;
    private String obtainPersonIp;
    /**
     * The JSON constructor does not read this field, so it stays 0 for parsed lifts; the STATUS
     * key fills statusDesc instead.
     */
    private int status;
    private String statusDesc;
    private int nowFloorId;
    private int targetFloorId;
    private boolean isDoorOpen;
    private List<LiftFloor> floors;
    private int obtainType;

    public Lift() {}

    /**
     * Expects data to carry a FLOORS array. The loop re-reads it with getJSONArray on every pass
     * and dereferences it, so the key must be present even for a lift with no floors; an empty
     * array gives an empty list. Missing numeric or boolean keys come back as 0 or false from
     * getIntValue and getBooleanValue, and missing string keys as null.
     */
    public Lift(JSONObject data) {
        this.id = data.getIntValue("ID");
        this.name = data.getString("NAME");
        this.statusDesc = data.getString("STATUS");
        this.isObtained = data.getBooleanValue("IS_OBTAINED");
        this.obtainName = data.getString("OBTAIN_NAME");
        this.obtainRobotId = data.getIntValue("OBTAIN_ROBOTID");
        this.obtainRobotName = data.getString("OBTAIN_ROBOTNAME");
        this.obtainTime = data.getString("OBTAIN_TIME");
        this.releaseTime = data.getString("RELEASE_TIME");
        this.buildingId = data.getIntValue("BUILDING_ID");
        this.buildName = data.getString("BUILDING_NAME");
        this.bussPointId = data.getIntValue("BUSS_POINTID");
        this.bussPointName = data.getString("BUSS_POINTNAME");
        this.obtainPersonAccount = data.getString("OBTAIN_PERSONACCOUNT");
        this.obtainPersonIp = data.getString("OBTAIN_PERSONIP");
        this.nowFloorId = data.getIntValue("NOW_FLOOR_ID");
        this.targetFloorId = data.getIntValue("TARGET_FLOOR_ID");
        this.isDoorOpen = data.getBooleanValue("IS_DOOR_OPEN");
        this.obtainType = data.getIntValue("OBTAIN_TYPE");
        this.floors = new ArrayList<LiftFloor>();
        for(int i=0;i<data.getJSONArray("FLOORS").size();i++) {
            floors.add(new LiftFloor(data.getJSONArray("FLOORS").getJSONObject(i)));
        }
    }

    /**
     * Writes only the id, the name, the robot and person obtain fields, the times, and the
     * building and business-point fields. Floors, door state, floor ids, status, obtain type and
     * obtain name are left out. Because FLOORS is absent, the result cannot be passed back into
     * the JSON constructor, which requires it.
     */
    public JSONObject toJSON() {
        JSONObject data = new JSONObject();
        data.put("ID", this.id);
        data.put("NAME", this.name);
        data.put("OBTAIN_ROBOTID", this.obtainRobotId);
        data.put("OBTAIN_ROBOTNAME", this.obtainRobotName);
        data.put("OBTAIN_TIME", this.obtainTime);
        data.put("RELEASE_TIME", this.releaseTime);
        data.put("IS_OBTAINED", this.isObtained?true:false);
        data.put("BUILDING_NAME", this.buildName);
        data.put("BUILDING_ID", this.buildingId);
        data.put("BUSS_POINTID", this.bussPointId);
        data.put("BUSS_POINTNAME", this.bussPointName);
        data.put("OBTAIN_PERSONACCOUNT", this.obtainPersonAccount);
        data.put("OBTAIN_PERSONIP", this.obtainPersonIp);
        return data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isObtained() {
        return isObtained;
    }

    public void setObtained(boolean isObtained) {
        this.isObtained = isObtained;
    }

    public int getObtainRobotId() {
        return obtainRobotId;
    }

    public void setObtainRobotId(int obtainRobotId) {
        this.obtainRobotId = obtainRobotId;
    }

    public String getObtainRobotName() {
        return obtainRobotName;
    }

    public void setObtainRobotName(String obtainRobotName) {
        this.obtainRobotName = obtainRobotName;
    }

    public String getObtainTime() {
        return obtainTime;
    }

    public void setObtainTime(String obtainTime) {
        this.obtainTime = obtainTime;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public int getId() {
        return id;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(int buildingId) {
        this.buildingId = buildingId;
    }

    public String getBuildName() {
        return buildName;
    }

    public void setBuildName(String buildName) {
        this.buildName = buildName;
    }

    public int getObtainType() {
        return obtainType;
    }

    public void setObtainType(int obtainType) {
        this.obtainType = obtainType;
    }

    public String getObtainPersonAccount() {
        return obtainPersonAccount;
    }

    public void setObtainPersonAccount(String obtainPersonAccount) {
        this.obtainPersonAccount = obtainPersonAccount;
    }

    public String getObtainPersonIp() {
        return obtainPersonIp;
    }

    public void setObtainPersonIp(String obtainPersonIp) {
        this.obtainPersonIp = obtainPersonIp;
    }

    /**
     * Nothing in the class assigns status, so this returns 0.
     */
    public int getStatus() {
        return status;
    }

    public String getObtainName() {
        return obtainName;
    }

    /**
     * Returns the field itself, so callers see and change the same list; it is null for a Lift
     * made with the no-argument constructor.
     */
    public List<LiftFloor> getFloors() {
        return floors;
    }

    /**
     * The activity compares this with LiftFloor.getId(), not with a position in floors.
     */
    public int getNowFloorId() {
        return nowFloorId;
    }

    public int getTargetFloorId() {
        return targetFloorId;
    }

    public boolean isDoorOpen() {
        return isDoorOpen;
    }


}
