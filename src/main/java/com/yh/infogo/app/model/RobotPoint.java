/*
 * Physical point of a robot with its coordinates, code, name and map, and its link to a business
 * point kept twice: as an id and as the object.
 */
package com.yh.infogo.app.model;

/**
 * 机器人物理点位
 */
public class RobotPoint {
    private int id; // 点位ID
    private int robotId; // 机器人ID
    private int bussPointId; // 绑定的业务点位ID，0为未绑定
    /**
     * Coordinates are kept as text and are not parsed here.
     */
    private String x; // X坐标
    private String y; // Y坐标
    private String code; // 点位代码
    private String name; // 点位名称
    private String mapName; // 地图名称
    private BussPoint bussPoint; // 绑定的业务点位

    public RobotPoint() {}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRobotId() {
        return robotId;
    }

    public void setRobotId(int robotId) {
        this.robotId = robotId;
    }

    public int getBussPointId() {
        return bussPointId;
    }

    /**
     * The id and the object are separate fields: setting one leaves the other as it was, so a
     * point can hold id 5 with a null bussPoint until setBussPoint runs.
     */
    public void setBussPointId(int bussPointId) {
        this.bussPointId = bussPointId;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public BussPoint getBussPoint() {
        return bussPoint;
    }

    public void setBussPoint(BussPoint bussPoint) {
        this.bussPoint = bussPoint;
    }
}
