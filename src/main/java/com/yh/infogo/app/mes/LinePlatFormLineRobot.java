/*
 * Holds one robot's state as a flat bean that is filled from, and turned back into, a fastjson
 * JSONObject with upper-case keys. The JSONObject constructor copies each key into a field. It
 * turns ID into an int and the BT_* flags into booleans, and keeps every other value as a string.
 * toJson writes the same keys back out, with the exceptions noted there. The fields fall into
 * groups: robot telemetry, location, six command flags each paired with a message, and the current
 * mission. The production-line id and the isFrom flag appear in neither mapping and are set only
 * through their setters.
 */
package com.yh.infogo.app.mes;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Plain mutable holder with no validation or synchronization. Each setter overwrites only its own
 * field, so a flag and its message can be changed independently.
 */
public class LinePlatFormLineRobot {

    //机器人编号
    private int robotId;
    //机器人电量
    private String power;
    //机器人名
    private String name;
    //电池电压
    private String voltage;
    //状态编码
    private String status;
    //状态文字
    private String onLineDesc;
    //模块
    private String model;


    //相关错误码
    private String err;
    //相关障碍状态
    private String obstacle;

    //刷新时间
    private String refreshTime;
    //current line
    private String currLine;
    //current point
    private String currPoint;
    //target point
    private String targetPointId;
    //当前操作
    private String operation;


    /**
     * Each of the six command options below is a pair: a boolean read from a BT_* key and a text
     * read from the matching BT_*_MSG key. The pairs are read and written together, but nothing
     * requires a message to exist when its flag is true.
     */
    private boolean toRest;
    private String toRestMsg;


    private boolean toRecharge;
    private String toRechargeMsg;

    private boolean toCUnloadDLoad;
    private String toCUnloadDLoadMsg;

    private boolean toDUnloadCLoad;
    private String toDUnloadCLoadMsg;

    private boolean toCUnload;
    private String toCUnloadMsg;

    private boolean toDUnload;
    private String toDUnloadMsg;

    private boolean toCLoad;
    private String toCLoadMsg;

    private boolean toDLoad;
    private String toDLoadMsg;

    /**
     * Mission fields are all kept as raw strings, including the times and the material count, so
     * no parsing or format check happens here.
     */
    private String missName;
    private String missStatus;
    private String missExecTime;
    private String missFinishTime;
    private String missMatName;
    private String missMatNum;
    private String missPullPoint;
    private String missUnloadPoint;
    private String missDesc;

    /**
     * Raw array taken from the MATS key; it stays null when the key is absent and is not written
     * back by toJson.
     */
    private JSONArray mats;

    /**
     * Read from LINE_STATUS_DESC but, like mats, only exposed by a getter and never written by
     * toJson.
     */
    private String lineStatusDesc;

    /**
     * Leaves every field at its Java default: robotId 0, all flags false, and all strings and mats
     * null, the same state the JSON constructor produces from an empty object.
     */
    public LinePlatFormLineRobot(){}

    /**
     * Expects a non-null object. Keys are matched exactly and case-sensitively, and an absent key
     * yields the default for its type rather than an error.
     */
    public LinePlatFormLineRobot(JSONObject one){
        // getIntValue gives 0 when ID is missing or null and converts a numeric string, so
        // {"ID":"7"} yields 7.
        this.robotId=one.getIntValue("ID");
        // getString turns non-string values into their text form, so a numeric POWER of 85 is
        // stored as "85".
        this.power=one.getString("POWER");
        this.name=one.getString("NAME");
        this.voltage=one.getString("VOLTAGE");
        this.status=one.getString("STATUS");
        this.onLineDesc=one.getString("ONLINE");
        this.model=one.getString("MODEL");
        this.err=one.getString("ERR");
        this.obstacle=one.getString("OBSTACLE");

        // Times such as REFRESH_TIME keep the source's text; no date parsing is done, so their
        // format is whatever the producer sent.
        this.refreshTime=one.getString("REFRESH_TIME");
        this.currLine=one.getString("NOW_LINE");
        this.currPoint=one.getString("NOW_POINT");
        this.targetPointId=one.getString("TARGET_POINTID");
        this.operation=one.getString("OPERATION");

        // getBooleanValue gives false for a missing or null key, so a flag absent from the source
        // reads as disabled.
        this.toRest=one.getBooleanValue("BT_TO_REST");
        this.toRestMsg=one.getString("BT_TO_REST_MSG");
        this.toRecharge=one.getBooleanValue("BT_TO_RECHARGE");
        this.toRechargeMsg=one.getString("BT_TO_RECHARGE_MSG");
        this.toCUnloadDLoad=one.getBooleanValue("BT_CU_DL");
        this.toCUnloadDLoadMsg=one.getString("BT_CU_DL_MSG");
        this.toDUnloadCLoad=one.getBooleanValue("BT_DU_CL");
        this.toDUnloadCLoadMsg=one.getString("BT_DU_CL_MSG");
        this.toCUnload=one.getBooleanValue("BT_CU");
        this.toCUnloadMsg=one.getString("BT_CU_MSG");
        this.toDUnload=one.getBooleanValue("BT_DU");
        this.toDUnloadMsg=one.getString("BT_DU_MSG");
        this.toCLoad=one.getBooleanValue("BT_CL");
        this.toCLoadMsg=one.getString("BT_CL_MSG");
        this.toDLoad=one.getBooleanValue("BT_DL");
        this.toDLoadMsg=one.getString("BT_DL_MSG");

        this.missName=one.getString("MISS_NAME");
        this.missStatus=one.getString("MISS_STATUS");
        this.missExecTime=one.getString("MISS_EXECTIME");
        this.missFinishTime=one.getString("MISS_FINISHTIME");
        this.missMatName=one.getString("MISS_MATNAME");
        this.missMatNum=one.getString("MISS_MATNUM");
        this.missPullPoint=one.getString("MISS_PULLPOINT");
        this.missUnloadPoint=one.getString("MISS_UNLOADPOINT");
        this.missDesc=one.getString("MISS_DESC");
        this.mats=one.getJSONArray("MATS");
        this.lineStatusDesc=one.getString("LINE_STATUS_DESC");

    }

    /**
     * Builds a new object on each call using the keys the constructor reads, except MATS and
     * LINE_STATUS_DESC; proLineId and isFrom are also left out. Feeding the result back into the
     * constructor restores every other field but leaves mats and lineStatusDesc null.
     */
    public JSONObject toJson(){
        JSONObject one=new JSONObject();
        // ID is written as an int, so a robot whose id was never set appears as 0.
        one.put("ID",this.robotId);
        one.put("POWER",this.power);
        one.put("NAME",this.name);
        one.put("VOLTAGE",this.voltage);
        one.put("STATUS",this.status);
        one.put("ONLINE",this.onLineDesc);
        one.put("MODEL",this.model);
        one.put("ERR",this.err);
        one.put("OBSTACLE",this.obstacle);

        one.put("REFRESH_TIME",this.refreshTime);
        one.put("NOW_LINE",this.currLine);
        one.put("NOW_POINT",this.currPoint);
        one.put("TARGET_POINTID",this.targetPointId);
        one.put("OPERATION",this.operation);

        // Flags go out as real booleans, not strings, matching the getBooleanValue reads in the
        // constructor.
        one.put("BT_TO_REST",this.toRest);
        one.put("BT_TO_REST_MSG",this.toRestMsg);
        one.put("BT_TO_RECHARGE",this.toRecharge);
        one.put("BT_TO_RECHARGE_MSG",this.toRechargeMsg);
        one.put("BT_CU_DL",this.toCUnloadDLoad);
        one.put("BT_CU_DL_MSG",this.toCUnloadDLoadMsg);
        one.put("BT_DU_CL",this.toDUnloadCLoad);
        one.put("BT_DU_CL_MSG",this.toDUnloadCLoadMsg);
        one.put("BT_CU",this.toCUnload);
        one.put("BT_CU_MSG",this.toCUnloadMsg);
        one.put("BT_DU",this.toDUnload);
        one.put("BT_DU_MSG",this.toDUnloadMsg);
        one.put("BT_CL",this.toCLoad);
        one.put("BT_CL_MSG",this.toCLoadMsg);
        one.put("BT_DL",this.toDLoad);
        one.put("BT_DL_MSG",this.toDLoadMsg);

        // Null mission strings are put into the map as null values rather than being skipped or
        // replaced with empty text.
        one.put("MISS_NAME",this.missName);
        one.put("MISS_STATUS",this.missStatus);
        one.put("MISS_EXECTIME",this.missExecTime);
        one.put("MISS_FINISHTIME",this.missFinishTime);
        one.put("MISS_MATNAME",this.missMatName);
        one.put("MISS_MATNUM",this.missMatNum);
        one.put("MISS_PULLPOINT",this.missPullPoint);
        one.put("MISS_UNLOADPOINT",this.missUnloadPoint);
        one.put("MISS_DESC",this.missDesc);
        // The returned object holds only primitives and strings taken from this robot, so the
        // caller can edit it without changing any field here.
        return one;
    }

    public int getRobotId() {
        return robotId;
    }

    public void setRobotId(int robotId) {
        this.robotId = robotId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getVoltage() {
        return voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public String getObstacle() {
        return obstacle;
    }

    public void setObstacle(String obstacle) {
        this.obstacle = obstacle;
    }

    public String getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }

    public String getCurrLine() {
        return currLine;
    }

    public void setCurrLine(String currLine) {
        this.currLine = currLine;
    }

    public String getCurrPoint() {
        return currPoint;
    }

    public void setCurrPoint(String currPoint) {
        this.currPoint = currPoint;
    }

    public String getTargetPointId() {
        return targetPointId;
    }

    public void setTargetPointId(String targetPointId) {
        this.targetPointId = targetPointId;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public boolean isToCUnloadDLoad() {
        return toCUnloadDLoad;
    }

    public void setToCUnloadDLoad(boolean toCUnloadDLoad) {
        this.toCUnloadDLoad = toCUnloadDLoad;
    }

    public String getToCUnloadDLoadMsg() {
        return toCUnloadDLoadMsg;
    }

    public void setToCUnloadDLoadMsg(String toCUnloadDLoadMsg) {
        this.toCUnloadDLoadMsg = toCUnloadDLoadMsg;
    }

    public boolean isToDUnloadCLoad() {
        return toDUnloadCLoad;
    }

    public void setToDUnloadCLoad(boolean toDUnloadCLoad) {
        this.toDUnloadCLoad = toDUnloadCLoad;
    }

    public String getToDUnloadCLoadMsg() {
        return toDUnloadCLoadMsg;
    }

    public void setToDUnloadCLoadMsg(String toDUnloadCLoadMsg) {
        this.toDUnloadCLoadMsg = toDUnloadCLoadMsg;
    }

    public boolean isToCUnload() {
        return toCUnload;
    }

    public void setToCUnload(boolean toCUnload) {
        this.toCUnload = toCUnload;
    }

    public String getToCUnloadMsg() {
        return toCUnloadMsg;
    }

    public void setToCUnloadMsg(String toCUnloadMsg) {
        this.toCUnloadMsg = toCUnloadMsg;
    }

    public boolean isToDUnload() {
        return toDUnload;
    }

    public void setToDUnload(boolean toDUnload) {
        this.toDUnload = toDUnload;
    }

    public String getToDUnloadMsg() {
        return toDUnloadMsg;
    }

    public void setToDUnloadMsg(String toDUnloadMsg) {
        this.toDUnloadMsg = toDUnloadMsg;
    }

    public boolean isToCLoad() {
        return toCLoad;
    }

    public void setToCLoad(boolean toCLoad) {
        this.toCLoad = toCLoad;
    }

    public String getToCLoadMsg() {
        return toCLoadMsg;
    }

    public void setToCLoadMsg(String toCLoadMsg) {
        this.toCLoadMsg = toCLoadMsg;
    }

    public boolean isToDLoad() {
        return toDLoad;
    }

    public void setToDLoad(boolean toDLoad) {
        this.toDLoad = toDLoad;
    }

    public String getToDLoadMsg() {
        return toDLoadMsg;
    }

    public void setToDLoadMsg(String toDLoadMsg) {
        this.toDLoadMsg = toDLoadMsg;
    }

    public boolean isToRest() {
        return toRest;
    }

    public void setToRest(boolean toRest) {
        this.toRest = toRest;
    }

    public String getToRestMsg() {
        return toRestMsg;
    }

    public void setToRestMsg(String toRestMsg) {
        this.toRestMsg = toRestMsg;
    }

    public boolean isToRecharge() {
        return toRecharge;
    }

    public void setToRecharge(boolean toRecharge) {
        this.toRecharge = toRecharge;
    }

    public String getToRechargeMsg() {
        return toRechargeMsg;
    }

    public void setToRechargeMsg(String toRechargeMsg) {
        this.toRechargeMsg = toRechargeMsg;
    }

    public String getMissName() {
        return missName;
    }

    public void setMissName(String missName) {
        this.missName = missName;
    }

    public String getMissStatus() {
        return missStatus;
    }

    public void setMissStatus(String missStatus) {
        this.missStatus = missStatus;
    }

    public String getMissExecTime() {
        return missExecTime;
    }

    public void setMissExecTime(String missExecTime) {
        this.missExecTime = missExecTime;
    }

    public String getMissFinishTime() {
        return missFinishTime;
    }

    public void setMissFinishTime(String missFinishTime) {
        this.missFinishTime = missFinishTime;
    }

    public String getMissMatName() {
        return missMatName;
    }

    public void setMissMatName(String missMatName) {
        this.missMatName = missMatName;
    }

    public String getMissMatNum() {
        return missMatNum;
    }

    public void setMissMatNum(String missMatNum) {
        this.missMatNum = missMatNum;
    }

    public String getMissPullPoint() {
        return missPullPoint;
    }

    public void setMissPullPoint(String missPullPoint) {
        this.missPullPoint = missPullPoint;
    }

    public String getMissUnloadPoint() {
        return missUnloadPoint;
    }

    public void setMissUnloadPoint(String missUnloadPoint) {
        this.missUnloadPoint = missUnloadPoint;
    }

    public String getMissDesc() {
        return missDesc;
    }

    public void setMissDesc(String missDesc) {
        this.missDesc = missDesc;
    }

    public String getOnLineDesc() {
        return onLineDesc;
    }

    public void setOnLineDesc(String onLineDesc) {
        this.onLineDesc = onLineDesc;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /**
     * The line id is outside the JSON mapping; it starts at 0 and changes only through
     * setProLineId.
     */
    private int proLineId;

    public int getProLineId() {
        return proLineId;
    }

    public void setProLineId(int proLineId) {
        this.proLineId = proLineId;
    }

    /**
     * Likewise outside the JSON mapping, and false until setFrom is called.
     */
    private boolean isFrom;

    public boolean isFrom() {
        return isFrom;
    }

    /**
     * Named setFrom to pair with the boolean getter isFrom.
     */
    public void setFrom(boolean from) {
        isFrom = from;
    }

    /**
     * Returns the stored array itself, so changes made through it are seen by later callers of
     * this getter. There is no setter, so the value can only come from the JSON constructor.
     */
    public JSONArray getMats() {
        return mats;
    }

    /**
     * Read-only after construction: only the JSON constructor assigns it.
     */
    public String getLineStatusDesc() {
        return lineStatusDesc;
    }
}
