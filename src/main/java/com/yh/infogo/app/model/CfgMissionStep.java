/*
 * Carries one configured mission step row, mapping JSON keys to fields in the constructor and back
 * in toJson with the same eight keys. A step refers to its mission, point, line and operation only
 * by integer id, and a missing id reads as 0.
 */
package com.yh.infogo.app.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 任务配置步骤
 */
public class CfgMissionStep {
    private int id;
    private int missionId; // 任务ID
    private int seq; // 任务步骤步骤序号，执行时按从小到大顺序执行
    private int bussPointId; // 业务点位
    private int bussLineId; // 业务线路
    private int operationId; // 执行操作
    private String desc; // 描述
    private int areaId; // 区域

    public CfgMissionStep() {}

    public CfgMissionStep(JSONObject op) {
        // ID is optional on input, so a step built from JSON without it is written out with ID 0.
        if (op.containsKey("ID")) {
            this.id = op.getIntValue("ID");
        }

        this.missionId = op.getIntValue("MISSION_ID");
        // This class does not sort by STEP_SEQ, so two steps given the same value get no order
        // from it.
        this.seq = op.getIntValue("STEP_SEQ");

        this.bussPointId = op.getIntValue("BUSS_POINT_ID");

        this.bussLineId = op.getIntValue("BUSS_LINE_ID");

        this.operationId = op.getIntValue("OPERATION_ID");
        this.desc = op.getString("STEP_DESC");
        this.areaId = op.getIntValue("AREA_ID");
    }

    /**
     * Mirrors the constructor: building a step from this output restores every field, since both
     * sides use the same eight keys.
     */
    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        o.put("MISSION_ID", missionId);
        o.put("STEP_SEQ", seq);
        o.put("BUSS_POINT_ID", bussPointId);
        o.put("BUSS_LINE_ID", bussLineId);
        o.put("OPERATION_ID", operationId);
        o.put("STEP_DESC", desc);
        o.put("ID", id);
        o.put("AREA_ID", areaId);
        return o;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMissionId() {
        return missionId;
    }

    public void setMissionId(int missionId) {
        this.missionId = missionId;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getBussPointId() {
        return bussPointId;
    }

    public void setBussPointId(int bussPointId) {
        this.bussPointId = bussPointId;
    }

    public int getOperationId() {
        return operationId;
    }

    public void setOperationId(int operationId) {
        this.operationId = operationId;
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

    public int getBussLineId() {
        return bussLineId;
    }

    public void setBussLineId(int bussLineId) {
        this.bussLineId = bussLineId;
    }

}
