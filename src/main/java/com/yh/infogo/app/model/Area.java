/*
 * Area with its robots, business points and business lines. The JSON constructor fills only the
 * four plain fields; the three lists start empty and are filled or replaced through the setters.
 */
package com.yh.infogo.app.model;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域
 */
public class Area {
    private int id; // 区域ID
    private String name; // 区域名称
    private String code; // 区域代码
    private String desc; // 区域描述

    /**
     * The lists start empty rather than null, so callers can add to them at once; a setter
     * replaces the list object itself.
     */
    private List<Robot> robots = new ArrayList<Robot>(); // 区域内机器人
    private List<BussPoint> bps = new ArrayList<BussPoint>(); // 区域内业务点位
    private List<BussLine> bls = new ArrayList<BussLine>(); // 区域内业务路线

    public Area() {}

    public Area(JSONObject op) {
        // The id key is plain ID while the other three carry the AREA_ prefix; a missing ID reads
        // as 0.
        id = op.getIntValue("ID");
        name = op.getString("AREA_NAME");
        code = op.getString("AREA_CODE");
        desc = op.getString("AREA_DESC");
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<Robot> getRobots() {
        return robots;
    }

    public void setRobots(List<Robot> robots) {
        this.robots = robots;
    }

    public List<BussPoint> getBps() {
        return bps;
    }

    public void setBps(List<BussPoint> bps) {
        this.bps = bps;
    }

    public List<BussLine> getBls() {
        return bls;
    }

    public void setBls(List<BussLine> bls) {
        this.bls = bls;
    }
}
