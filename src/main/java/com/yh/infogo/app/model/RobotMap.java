/*
 * Groups a robot's physical points by area map, tagging the group with the area id and name.
 */
package com.yh.infogo.app.model;

import java.util.List;

/**
 * 机器人在某一区域地图上的点位
 */
public class RobotMap {
    private int areaId; // 区域ID
    private String areaName; // 区域名称
    private String mapName; // 地图名称
    private List<RobotPoint> points; // 物理点位

    /**
     * points stays null until setPoints; getPoints then returns that same list object.
     */
    public RobotMap() {}

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public List<RobotPoint> getPoints() {
        return points;
    }

    public void setPoints(List<RobotPoint> points) {
        this.points = points;
    }
}
