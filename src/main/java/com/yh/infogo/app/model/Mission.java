/*
 * Mission assembled through setters from robot, area, priority, optional profile and a list of
 * steps, plus an id string fixed when the object is made.
 */
package com.yh.infogo.app.model;

import com.yh.infogo.app.util.YHUtil;

import java.util.List;

/**
 * 下发的任务
 */
public class Mission {
    private boolean isProfile; // 是否来自任务模板
    private int profileId; // 任务模板ID
    private int priority; // 优先级
    private int robotId; // 机器人ID
    private int areaId; // 区域ID
    /**
     * Set once per object from YHUtil.getUUID() when the Mission is created; with no setter it
     * stays the same for the object's whole life.
     */
    private String uuid = YHUtil.getUUID(); // 任务唯一码，创建时生成
    /**
     * Null until setSteps is called; getSteps returns the list itself, so changes to it show in
     * the Mission.
     */
    private List<MissionStep> steps; // 任务步骤

    public Mission() {}

    public boolean isProfile() {
        return isProfile;
    }

    public void setProfile(boolean isProfile) {
        this.isProfile = isProfile;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getRobotId() {
        return robotId;
    }

    public void setRobotId(int robotId) {
        this.robotId = robotId;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getUuid() {
        return uuid;
    }

    public List<MissionStep> getSteps() {
        return steps;
    }

    public void setSteps(List<MissionStep> steps) {
        this.steps = steps;
    }
}
