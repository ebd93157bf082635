/*
 * Robot settings held as plain fields filled through setters: identity, network address, type and
 * navigation mode, voltage limits and the physical points. The points come in two shapes, a flat
 * list and per-map groups, and isSingleArea tells which one applies; nothing here checks that the
 * matching list is set.
 */
package com.yh.infogo.app.model;

import java.util.List;

/**
 * 机器人配置
 */
public class Robot {
    private int id; // 机器人ID
    private String agvUUID; // AGV唯一码
    private String name; // 机器人名称
    private int areaId; // 所属区域
    private boolean isOffline; // 是否离线
    private String desc; // 描述
    private String ip; // IP地址
    private int httpPort; // HTTP端口
    private int typeId; // 机器人类型
    private NAVIGATION_MODEL navModel; // 导航方式
    private boolean isSingleArea; // 是否单区域
    /**
     * The four voltage and idle values are stored as given; nothing here checks their order or
     * range, so a work minimum above the charge-over value is kept as is.
     */
    private float voltageWorkMin; // 工作最低电压
    private float voltageChargeOver; // 充电完成电压
    private float voltageIdleMin; // 空闲最低电压
    private int voltageIdleTimeLen; // 空闲时长
    private List<RobotPoint> points; // 单区域时的物理点位
    private List<RobotMap> mapPoints; // 多区域时各地图的物理点位

    /**
     * All numbers start at 0, the flags false, and the texts, navigation mode and both point lists
     * null until set.
     */
    public Robot() {}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAgvUUID(String agvUUID) {
        this.agvUUID = agvUUID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    /**
     * Only a stored flag; nothing in this class changes it.
     */
    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public NAVIGATION_MODEL getNavModel() {
        return navModel;
    }

    public void setNavModel(NAVIGATION_MODEL navModel) {
        this.navModel = navModel;
    }

    public boolean isSingleArea() {
        return isSingleArea;
    }

    public void setSingleArea(boolean isSingleArea) {
        this.isSingleArea = isSingleArea;
    }

    public float getVoltageWorkMin() {
        return voltageWorkMin;
    }

    public void setVoltageWorkMin(float voltageWorkMin) {
        this.voltageWorkMin = voltageWorkMin;
    }

    public float getVoltageChargeOver() {
        return voltageChargeOver;
    }

    public void setVoltageChargeOver(float voltageChargeOver) {
        this.voltageChargeOver = voltageChargeOver;
    }

    public float getVoltageIdleMin() {
        return voltageIdleMin;
    }

    public void setVoltageIdleMin(float voltageIdleMin) {
        this.voltageIdleMin = voltageIdleMin;
    }

    public int getVoltageIdleTimeLen() {
        return voltageIdleTimeLen;
    }

    public void setVoltageIdleTimeLen(int voltageIdleTimeLen) {
        this.voltageIdleTimeLen = voltageIdleTimeLen;
    }

    /**
     * Returns the list object itself, so a caller that changes it changes the robot's points.
     */
    public List<RobotPoint> getPoints() {
        return points;
    }

    public void setPoints(List<RobotPoint> points) {
        this.points = points;
    }

    /**
     * The same holds for the per-map groups; each RobotMap carries its own area id and point list.
     */
    public List<RobotMap> getMapPoints() {
        return mapPoints;
    }

    public void setMapPoints(List<RobotMap> mapPoints) {
        this.mapPoints = mapPoints;
    }
}
