/*
 * Read-only snapshot of one MES task record, built from a fastjson object by string keys and
 * exposed only through getters. Each text field, including the times and the material count, keeps
 * the raw string from the JSON, and is null when its key is missing.
 */
package com.yh.infogo.app.mes;

import com.alibaba.fastjson.JSONObject;

/**
 * 产线任务信息
 */
public class ProLineMesMission {
    private String status; // 任务状态
    private String startMiss; // 起始任务标签
    /**
     * The true default holds only for the no-arg constructor. The JSON constructor always
     * overwrites it from IS_FINISHED.
     */
    private boolean isFinished = true; // 任务是否结束
    private String currMiss; // 当前任务标签
    private String curMissStartTime; // 当前任务创建时间
    private String matLineName; // 物料名称
    private String matNum; // 物料数量
    private String startPoint; // 起始点
    private String endPoint; // 终点
    private String unloadPoint; // 卸货点
    private String remarks; // 备注

    private String finishTime; // 任务结束时间
    private String startTime; // 任务开始时间

    public ProLineMesMission() {

    }

    public ProLineMesMission(JSONObject obj) {
        this.status = obj.getString("MES_STATUS");
        this.startMiss = obj.getString("START_PROLINE_CFGMISS_LABEL");
        this.curMissStartTime = obj.getString("MES_CREATE_TIME");
        this.matLineName = obj.getString("MAT_LINE_NAME");
        this.matNum = obj.getString("MAT_NUMBER");
        this.startPoint = obj.getString("MES_START_POINT");
        // endPoint is filled from MES_UNLOAD_POINT.
        this.endPoint = obj.getString("MES_UNLOAD_POINT");
        this.remarks = obj.getString("MAT_REMARKS");

        this.finishTime = obj.getString("MES_FINISH_TIME");
        this.currMiss = obj.getString("PROLINE_CFGMISS_LABEL");
        this.startTime = obj.getString("MES_EXEC_TIME");
        // getBoolean returns a Boolean that is unboxed into the primitive field, so the JSON
        // object must carry IS_FINISHED.
        this.isFinished = obj.getBoolean("IS_FINISHED");
    }

    public String getStatus() {
        return status;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public String getStartMiss() {
        return startMiss;
    }

    public String getCurrMiss() {
        return currMiss;
    }

    public String getCurMissStartTime() {
        return curMissStartTime;
    }

    public String getMatLineName() {
        return matLineName;
    }

    public String getMatNum() {
        return matNum;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public String getUnloadPoint() {
        return unloadPoint;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getStartTime() {
        return startTime;
    }
}
