/*
 * Lift floor read once from a JSON object with upper-case keys and read-only after that.
 */
package com.yh.infogo.app.lift;

import com.alibaba.fastjson.JSONObject;

/**
 * 电梯楼层。读取大写键 ID, FLOOR, SHOW_FLOOR
 */
public class LiftFloor {
    private int id;
    private String floor; // 楼层
    private String showFloor; // 显示楼层

    public LiftFloor(JSONObject data) {
        // getIntValue yields 0 when ID is absent, while a missing FLOOR or SHOW_FLOOR stays null.
        this.id = data.getIntValue("ID");
        this.floor = data.getString("FLOOR");
        this.showFloor = data.getString("SHOW_FLOOR");
    }

    public int getId() {
        return id;
    }

    public String getFloor() {
        return floor;
    }

    public String getShowFloor() {
        return showFloor;
    }
}
