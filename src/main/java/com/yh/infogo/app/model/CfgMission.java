/*
 * Carries one configured mission row: it is built from a JSON object whose keys match the column
 * names, and toJson writes the same six keys back. The steps list is neither read by the JSON
 * constructor nor written by toJson, so it is filled separately through setSteps.
 */
package com.yh.infogo.app.model;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class CfgMission {
    private int id;
    private String name;
    private String desc;
    private int areaId; // 所属区域
    private boolean isAssignRobot;// 是否指定机器人执行
    private int robotId;// 指定执行的机器人编号

    private List<CfgMissionStep> steps;

    public CfgMission() {}

    public CfgMission(JSONObject op) {
        // ID is read only when present, so a new mission without the key keeps id 0, and toJson
        // then sends ID 0.
        if (op.containsKey("ID")) {
            this.id = op.getIntValue("ID");
        }

        this.name = op.getString("MISSION_NAME");
        this.desc = op.getString("MISSION_DESC");
        this.areaId = op.getIntValue("AREA_ID");
        // getBooleanValue gives false for a missing key, so a row without ASSIGN_ROBOT counts as
        // not tied to a robot; a missing ROBOT_ID gives 0.
        this.isAssignRobot = op.getBooleanValue("ASSIGN_ROBOT");
        this.robotId = op.getIntValue("ROBOT_ID");
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        o.put("ID", id);
        o.put("MISSION_NAME", name);
        o.put("MISSION_DESC", desc);
        o.put("AREA_ID", areaId);
        o.put("ASSIGN_ROBOT", isAssignRobot);
        o.put("ROBOT_ID", robotId);
        return o;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public boolean isAssignRobot() {
        return isAssignRobot;
    }

    public void setAssignRobot(boolean isAssignRobot) {
        this.isAssignRobot = isAssignRobot;
    }

    public int getRobotId() {
        return robotId;
    }

    public void setRobotId(int robotId) {
        this.robotId = robotId;
    }

    public List<CfgMissionStep> getSteps() {
        return steps;
    }

    public void setSteps(List<CfgMissionStep> steps) {
        this.steps = steps;
    }

}
