/*
 * Holds the runtime form of one mission step: the point or line it uses, the operation, its
 * execution state, and its issue and finish times. Unlike the configuration classes it has no JSON
 * mapping, so every field is filled through setters; until then the object fields are null,
 * isIssued is false and seq is 0.
 */
package com.yh.infogo.app.model;

public class MissionStep {
    private int id;
    private int seq; // 任务步骤执行顺序，按从小到大执行
    private BussPoint bPoint; // 业务点位
    private CfgOperation opera; // 执行的操作
    /**
     * Null until setState is called; there is no NOEXEC default.
     */
    private MISSSTEP_STATE state; // 执行状态
    private boolean isIssued; // 是否已下发执行
    /**
     * Times are kept as strings, so this class does no parsing or ordering on them.
     */
    private String issueTime; // 下发时间
    private String finishTime; // 任务完成时间
    /**
     * Stored apart from bPoint as its own string; nothing here keeps the code and the object
     * matched, and the same holds for bussLineCode and lPoint.
     */
    private String bussPointCode;

    private BussLine lPoint; // 业务路线
    private String bussLineCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public BussPoint getbPoint() {
        return bPoint;
    }

    public void setbPoint(BussPoint bPoint) {
        this.bPoint = bPoint;
    }

    public CfgOperation getOpera() {
        return opera;
    }

    public void setOpera(CfgOperation opera) {
        this.opera = opera;
    }

    public MISSSTEP_STATE getState() {
        return state;
    }

    public void setState(MISSSTEP_STATE state) {
        this.state = state;
    }

    public boolean isIssued() {
        return isIssued;
    }

    public void setIssued(boolean isIssued) {
        this.isIssued = isIssued;
    }

    public String getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getBussPointCode() {
        return bussPointCode;
    }

    public void setBussPointCode(String bussPointCode) {
        this.bussPointCode = bussPointCode;
    }

    public BussLine getlPoint() {
        return lPoint;
    }

    public void setlPoint(BussLine lPoint) {
        this.lPoint = lPoint;
    }

    public String getBussLineCode() {
        return bussLineCode;
    }

    public void setBussLineCode(String bussLineCode) {
        this.bussLineCode = bussLineCode;
    }

}
