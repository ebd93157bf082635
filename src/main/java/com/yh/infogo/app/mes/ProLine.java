/*
 * Holds one production line's configuration: its floors, process range, mechanism type and area,
 * plus the business points at its start (A, B, wait, ready) and its end (C, D, wait, LW). The JSON
 * constructor fills every field from upper-case fastjson keys. The setters let callers edit the
 * ids and flags, and toJson writes back those ids, flags and a few names under the same keys.
 * Display names such as the A/B point names, the process names and mechTypeName, and the hidden
 * flags, have no setters and are not written. They exist only when the object was built from JSON.
 */
package com.yh.infogo.app.mes;

import com.alibaba.fastjson.JSONObject;

/**
 * 产线信息，包括楼层、工序、业务库点等。
 */
public class ProLine {
    /**
     * Stays 0 when the source JSON has no ID. toJson treats any value not above 0 as absent and
     * leaves the ID key out.
     */
    private int id; // 产线ID
    private String name; // 产线名称
    private String remarks; // 备注
    private int fromFloorId; // 起始楼层ID
    private int toFloorId; // 结束楼层ID
    private int mechTypeId; // 机械类型ID

    /**
     * Start and end process ids. The matching names have only getters and come solely from
     * FROM_PROCESS_NAME and TO_PROCESS_NAME in the JSON constructor.
     */
    private int fromProcessId;
    private int toProcessId;
    private String mechTypeName; // 机械类型名称

    private String fromFloorName; // 起始楼层名称
    private String toFloorName; // 结束楼层名称
    private int seq; // 顺序
    /**
     * The C and D end points each carry a business point id and name plus a separate line point
     * name. Only the id and the line point name are written by toJson.
     */
    private int toCBussPointId; // 终点C点ID
    private int toDBussPointId; // 终点D点ID
    private String toCLinePointName; // 终点C点名称
    private String toDLinePointName; // 终点D点名称
    private boolean haveTrailerC; // 终点C点是否要拖车
    private boolean haveTrailerD; // 终点D点是否要拖车
    private boolean haveTrailerA; // 起点A点是否要拖车
    private boolean haveTrailerB; // 起点B点是否要拖车
    private String toCBussPointName; // 终点C点业务库点名称
    private String toDBussPointName; // 终点D点业务库点名称
    private int toWaitBussPointId; // 终点等待点
    private int fromWaitBussPointId; // 起点等待点
    private String fromWaitBussPointName; // 起点等待点名称
    private String toWaitBussPointName;
    private int fromReadyBussPointId; // 起点就绪点
    private String fromReadyBussPointName;
    private int toLWBussPointId; // 终点LW点
    private String toLWBussPointName;

    private int areaId; // 产线区域ID
    private String areaName; // 产线区域名称

    private int aBussPointId; // 起点A业务库点ID
    private int bBussPointId; // 起点B业务库点ID
    private String aBussPointName; // 起点A业务库点名称
    private String bBussPointName; // 起点B业务库点名称

    /**
     * Set only from HIDDEN_A and HIDDEN_B, readable through isHiddenA and isHiddenB, and never
     * written back by toJson.
     */
    private boolean hiddenA;
    private boolean hiddenB;
    private String fromProcessName;
    private String toPprocessName;

    /**
     * Leaves ids at 0, flags false and names null, so toJson on an untouched instance omits ID and
     * puts null for name and remarks.
     */
    public ProLine() {

    }

    /**
     * Reads each field by its key with fastjson's value getters. These yield 0 for a missing int
     * and false for a missing boolean, while getString yields null. A partial object therefore
     * gives a partly empty line rather than an exception.
     */
    public ProLine(JSONObject object) {
        this.id = object.getIntValue("ID");
        this.name = object.getString("NAME");
        this.remarks = object.getString("REMARKS");
        this.fromFloorId = object.getIntValue("FROM_FLOOR_ID");
        this.toFloorId = object.getIntValue("TO_FLOOR_ID");
        this.mechTypeId = object.getIntValue("MECH_TYPE_ID");
        this.mechTypeName = object.getString("MECH_TYPE_NAME");
        this.fromProcessId = object.getIntValue("FROM_PROCESS_ID");
        this.fromProcessName = object.getString("FROM_PROCESS_NAME");
        this.toProcessId = object.getIntValue("TO_PROCESS_ID");
        this.toPprocessName = object.getString("TO_PROCESS_NAME");

        this.fromFloorName = object.getString("FROM_FLOOR_NAME");
        this.toFloorName = object.getString("TO_FLOOR_NAME");
        this.seq = object.getIntValue("SEQ");
        this.toCBussPointId = object.getIntValue("TOC_BUSS_POINT_ID");
        this.toDBussPointId = object.getIntValue("TOD_BUSS_POINT_ID");
        // The line point names come from TOC_LINEPOINT_NAME and TOD_LINEPOINT_NAME. They are
        // separate from the business point names read below from TOC_BUSS_POINT_NAME and
        // TOD_BUSS_POINT_NAME.
        this.toCLinePointName = object.getString("TOC_LINEPOINT_NAME");
        this.toDLinePointName = object.getString("TOD_LINEPOINT_NAME");
        this.haveTrailerC = object.getBooleanValue("HAVE_TRAILER_C");
        this.haveTrailerD = object.getBooleanValue("HAVE_TRAILER_D");
        this.haveTrailerA = object.getBooleanValue("HAVE_TRAILER_A");
        this.haveTrailerB = object.getBooleanValue("HAVE_TRAILER_B");
        this.toCBussPointName = object.getString("TOC_BUSS_POINT_NAME");
        this.toDBussPointName = object.getString("TOD_BUSS_POINT_NAME");
        this.toWaitBussPointId = object.getIntValue("TO_WAIT_BUSS_POINT_ID");

        this.fromWaitBussPointId = object.getIntValue("FROM_WAIT_BUSS_POINT_ID");
        this.fromWaitBussPointName = object.getString("FROM_WAIT_BUSS_POINT_NAME");
        this.toWaitBussPointName = object.getString("TO_WAIT_BUSS_POINT_NAME");
        // The ready point uses the F_ prefix rather than FROM_, and toJson writes it under the
        // same F_ key.
        this.fromReadyBussPointId = object.getIntValue("F_READY_BUSS_POINT_ID");
        this.fromReadyBussPointName = object.getString("F_READY_BUSS_POINT_NAME");
        this.toLWBussPointId = object.getIntValue("TO_LW_BUSS_POINT_ID");
        this.toLWBussPointName = object.getString("TO_LW_BUSS_POINT_NAME");

        this.areaId = object.getIntValue("AREA_ID");
        this.areaName = object.getString("AREA_NAME");
        this.aBussPointId = object.getIntValue("A_BUSS_POINT_ID");
        this.bBussPointId = object.getIntValue("B_BUSS_POINT_ID");
        this.aBussPointName = object.getString("A_BUSS_POINT_NAME");
        this.bBussPointName = object.getString("B_BUSS_POINT_NAME");
        // Missing HIDDEN_A or HIDDEN_B keys read as false, so both flags default to false.
        this.hiddenA = object.getBooleanValue("HIDDEN_A");
        this.hiddenB = object.getBooleanValue("HIDDEN_B");

    }

    /**
     * Writes ids, seq, name, remarks, the C/D line point names and the four trailer flags. Floor,
     * process, area and business point names, mechTypeName and the hidden flags are not written.
     */
    public JSONObject toJson() {
        // Keys match the ones the JSON constructor reads, so new ProLine(toJson()) restores every
        // written field. The unwritten names come back null and the hidden flags come back false.
        JSONObject object = new JSONObject();
        // Example: a line with id 0, from the no-arg constructor or from JSON without ID, gives an
        // object with no ID key, while id 5 gives ID=5.
        if (id > 0)
            object.put("ID", id);
        // Unlike ID, name and remarks are put even when they are null.
        object.put("NAME", name);
        object.put("REMARKS", remarks);
        object.put("FROM_FLOOR_ID", fromFloorId);
        object.put("TO_FLOOR_ID", toFloorId);
        object.put("MECH_TYPE_ID", mechTypeId);
        object.put("FROM_PROCESS_ID", fromProcessId);
        object.put("TO_PROCESS_ID", toProcessId);
        object.put("SEQ", seq);
        object.put("TOC_BUSS_POINT_ID", toCBussPointId);
        object.put("TOC_LINEPOINT_NAME", toCLinePointName);
        object.put("HAVE_TRAILER_C", haveTrailerC);
        object.put("TOD_BUSS_POINT_ID", toDBussPointId);
        object.put("TOD_LINEPOINT_NAME", toDLinePointName);
        object.put("HAVE_TRAILER_D", haveTrailerD);
        object.put("TO_WAIT_BUSS_POINT_ID", toWaitBussPointId);

        object.put("AREA_ID", areaId);
        object.put("A_BUSS_POINT_ID", aBussPointId);
        object.put("B_BUSS_POINT_ID", bBussPointId);
        object.put("HAVE_TRAILER_A", haveTrailerA);
        object.put("HAVE_TRAILER_B", haveTrailerB);
        object.put("FROM_WAIT_BUSS_POINT_ID", fromWaitBussPointId);
        object.put("F_READY_BUSS_POINT_ID", fromReadyBussPointId);
        object.put("TO_LW_BUSS_POINT_ID", toLWBussPointId);
        return object;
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

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * Setting a floor id does not update fromFloorName or toFloorName, which have their own
     * setters.
     */
    public int getFromFloorId() {
        return fromFloorId;
    }

    public void setFromFloorId(int fromFloorId) {
        this.fromFloorId = fromFloorId;
    }

    public int getToFloorId() {
        return toFloorId;
    }

    public void setToFloorId(int toFloorId) {
        this.toFloorId = toFloorId;
    }

    public String getFromFloorName() {
        return fromFloorName;
    }

    public void setFromFloorName(String fromFloorName) {
        this.fromFloorName = fromFloorName;
    }

    public String getToFloorName() {
        return toFloorName;
    }

    public void setToFloorName(String toFloorName) {
        this.toFloorName = toFloorName;
    }

    /**
     * Changing a C or D point id leaves the stored business point name as it was, until the
     * matching name setter is called or the object is rebuilt from JSON.
     */
    public int getToCBussPointId() {
        return toCBussPointId;
    }

    public void setToCBussPointId(int toCBussPointId) {
        this.toCBussPointId = toCBussPointId;
    }

    public int getToDBussPointId() {
        return toDBussPointId;
    }

    public void setToDBussPointId(int toDBussPointId) {
        this.toDBussPointId = toDBussPointId;
    }

    public String getToCLinePointName() {
        return toCLinePointName;
    }

    public void setToCLinePointName(String toCLinePointName) {
        this.toCLinePointName = toCLinePointName;
    }

    public String getToDLinePointName() {
        return toDLinePointName;
    }

    public void setToDLinePointName(String toDLinePointName) {
        this.toDLinePointName = toDLinePointName;
    }

    public boolean isHaveTrailerC() {
        return haveTrailerC;
    }

    public void setHaveTrailerC(boolean haveTrailerC) {
        this.haveTrailerC = haveTrailerC;
    }

    public boolean isHaveTrailerD() {
        return haveTrailerD;
    }

    public void setHaveTrailerD(boolean haveTrailerD) {
        this.haveTrailerD = haveTrailerD;
    }

    public String getToCBussPointName() {
        return toCBussPointName;
    }

    public void setToCBussPointName(String toCBussPointName) {
        this.toCBussPointName = toCBussPointName;
    }

    public String getToDBussPointName() {
        return toDBussPointName;
    }

    public void setToDBussPointName(String toDBussPointName) {
        this.toDBussPointName = toDBussPointName;
    }

    /**
     * The end wait point name is kept separately, so this setter alone does not change
     * getToWaitBussPointName.
     */
    public int getToWaitBussPointId() {
        return toWaitBussPointId;
    }

    public void setToWaitBussPointId(int toWaitBussPointId) {
        this.toWaitBussPointId = toWaitBussPointId;
    }

    public String getToWaitBussPointName() {
        return toWaitBussPointName;
    }

    public void setToWaitBussPointName(String toWaitBussPointName) {
        this.toWaitBussPointName = toWaitBussPointName;
    }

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

    /**
     * The A and B point names have no setters, so after setaBussPointId or setbBussPointId the
     * names still describe the ids read from JSON.
     */
    public int getaBussPointId() {
        return aBussPointId;
    }

    public void setaBussPointId(int aBussPointId) {
        this.aBussPointId = aBussPointId;
    }

    public int getbBussPointId() {
        return bBussPointId;
    }

    public void setbBussPointId(int bBussPointId) {
        this.bBussPointId = bBussPointId;
    }

    public String getaBussPointName() {
        return aBussPointName;
    }

    public String getbBussPointName() {
        return bBussPointName;
    }

    public int getFromWaitBussPointId() {
        return fromWaitBussPointId;
    }

    public void setFromWaitBussPointId(int fromWaitBussPointId) {
        this.fromWaitBussPointId = fromWaitBussPointId;
    }

    /**
     * There is no setter for this name, so changing fromWaitBussPointId leaves it pointing at the
     * earlier point.
     */
    public String getFromWaitBussPointName() {
        return fromWaitBussPointName;
    }

    public boolean isHaveTrailerA() {
        return haveTrailerA;
    }

    public void setHaveTrailerA(boolean haveTrailerA) {
        this.haveTrailerA = haveTrailerA;
    }

    public boolean isHaveTrailerB() {
        return haveTrailerB;
    }

    public void setHaveTrailerB(boolean haveTrailerB) {
        this.haveTrailerB = haveTrailerB;
    }

    /**
     * The ready and LW point names likewise have only getters and are not refreshed when these ids
     * change.
     */
    public int getFromReadyBussPointId() {
        return fromReadyBussPointId;
    }

    public void setFromReadyBussPointId(int fromReadyBussPointId) {
        this.fromReadyBussPointId = fromReadyBussPointId;
    }

    public int getToLWBussPointId() {
        return toLWBussPointId;
    }

    public void setToLWBussPointId(int toLWBussPointId) {
        this.toLWBussPointId = toLWBussPointId;
    }

    public String getFromReadyBussPointName() {
        return fromReadyBussPointName;
    }

    public String getToLWBussPointName() {
        return toLWBussPointName;
    }

    public boolean isHiddenA() {
        return hiddenA;
    }

    public boolean isHiddenB() {
        return hiddenB;
    }

    /**
     * mechTypeName has no setter, so after setMechTypeId it still holds the name read from
     * MECH_TYPE_NAME.
     */
    public int getMechTypeId() {
        return mechTypeId;
    }

    public void setMechTypeId(int mechTypeId) {
        this.mechTypeId = mechTypeId;
    }

    public int getFromProcessId() {
        return fromProcessId;
    }

    public void setFromProcessId(int fromProcessId) {
        this.fromProcessId = fromProcessId;
    }

    public int getToProcessId() {
        return toProcessId;
    }

    public void setToProcessId(int toProcessId) {
        this.toProcessId = toProcessId;
    }

    public String getMechTypeName() {
        return mechTypeName;
    }

    public String getFromProcessName() {
        return fromProcessName;
    }

    /**
     * Read from TO_PROCESS_NAME. The getter keeps the field's spelling.
     */
    public String getToPprocessName() {
        return toPprocessName;
    }
}
