/*
 * Robot type as an id and name pair filled through setters; both start as 0 and null.
 */
package com.yh.infogo.app.model;

/**
 * 机器人类型
 */
public class RobotType {
    private int id; // 类型ID
    private String name; // 类型名称

    public RobotType() {}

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
}
