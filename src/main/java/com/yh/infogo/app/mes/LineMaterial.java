/*
 * Holds one production-line material record and converts it from and to the upper-case-keyed
 * JSONObject used by the MES service. The JSON constructor fills both the numeric ids and the
 * display names for line, process, color, version and type. toJson writes back only the ids, code,
 * flag, remarks and name, so the display names go one way only. Between the two conversions, the
 * getters and setters let screens show the names and edit the ids.
 */
package com.yh.infogo.app.mes;

import com.alibaba.fastjson.JSONObject;

public class LineMaterial {
	/**
	 * 生产线物料对象
	 */
	
	private int id;
	private String updateBy; //操作者
	/**
	 * Id fields become 0 when the constructor's JSON lacks their key, because fastjson's
	 * getIntValue returns 0 for a missing or null value.
	 */
	private int proLineId;
	private int mechTypeId;
	private int lineProcessIdFrom;
	private int lineProcessIdTo;
	private int proColorId;
	private int proVersionId;
	private int materialId;
	private String materialName;
	private String materialCode;
	private String remarks;
	/**
	 * False when IS_USED is absent, since getBooleanValue returns false for a missing key.
	 */
	private boolean isUsed;
	/**
	 * The name fields from here down are filled only by the JSON constructor or setters and are
	 * not written by toJson, so changing them does not change the JSON it produces.
	 */
	private String proLineName; 
	private String proLineFromName;
	private String proLineToName;
	private String mechTypeName;
	private String lineProcessFromName;
	private String lineProcessToName;
	private String proColorName; 
	private String proVersionName;
	private String createTime;
	private String updateTime;
	private String createBy;
	private String name;
	/**
	 * Not read by the JSON constructor nor written by toJson; it stays 0 unless setIndex is
	 * called.
	 */
	private int index;
	private int fromTypeId;
	private String fromTypeName;
	/**
	 * Leaves every int at 0, isUsed false and every String null, so toJson on such an object sends
	 * ID 0.
	 */
	public LineMaterial() {}

	/**
	 * Copies each known key into its field, and String fields become null when their key is
	 * absent. ID is read only when the key exists, so a missing ID leaves id at 0. A null json
	 * throws NullPointerException on the first containsKey call.
	 */
	public LineMaterial(JSONObject json) {
		if(json.containsKey("ID")){
			this.id = json.getIntValue("ID");
		}
		this.updateBy = json.getString("UPDATE_BY");
		this.proLineId = json.getIntValue("PROLINE_ID");
		this.mechTypeId = json.getIntValue("MECH_TYPE_ID");
		this.lineProcessIdFrom =json.getIntValue("LINE_PROCESS_ID_FROM");		
		this.lineProcessIdTo = json.getIntValue("LINE_PROCESS_ID_TO");
		this.proColorId = json.getIntValue("PRO_COLOR_ID");
		this.proVersionId = json.getIntValue("PRO_VERSION_ID");
		this.materialId = json.getIntValue("MATERIAL_ID");
		this.materialName = json.getString("MATERIAL_NAME");
		this.materialCode = json.getString("MATERIAL_CODE");
		this.remarks = json.getString("REMARKS");
		this.isUsed = json.getBooleanValue("IS_USED");
		this.proLineName = json.getString("PROLINE_NAME");
		this.proLineFromName = json.getString("PROLINE_NAME_FROM");
		this.proLineToName = json.getString("PROLINE_NAME_TO");
		// Display-name keys differ from their id keys, e.g. MECH_TYPE pairs with MECH_TYPE_ID and
		// LINE_PROCESS_FROM with LINE_PROCESS_ID_FROM.
		this.mechTypeName = json.getString("MECH_TYPE");
		this.lineProcessFromName= json.getString("LINE_PROCESS_FROM");
		this.lineProcessToName = json.getString("LINE_PROCESS_TO");
		this.proColorName=json.getString("PRO_COLOR");
		this.proVersionName=json.getString("PRO_VERSION");
		this.createTime=json.getString("CREATE_TIME");
		this.updateTime = json.getString("UPDATE_TIME");
		this.createBy = json.getString("CREATE_BY");
		this.updateBy = json.getString("UPDATE_BY");
		this.name = json.getString("NAME");
		this.fromTypeId=json.getIntValue("FROM_TYPE_ID");
		this.fromTypeName=json.getString("FROM_TYPE_NAME");
	}
	/**
	 * Builds a new JSONObject on each call. The ints and the boolean are boxed, and a null String
	 * field is still put under its key as a null value.
	 */
	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		// ID is written even when it is 0, for example for an object built with the no-argument
		// constructor.
		json.put("ID",this.id);
		json.put("CREATE_BY",this.createBy);
		json.put("UPDATE_BY",this.updateBy);
		json.put("IS_USED",this.isUsed);
		json.put("PROLINE_ID",this.proLineId);
		json.put("MECH_TYPE_ID", this.mechTypeId);
		json.put("LINE_PROCESS_ID_FROM", this.lineProcessIdFrom);
		json.put("PRO_VERSION_ID",this.proVersionId);
		json.put("PRO_COLOR_ID",this.proColorId);		
		json.put("LINE_PROCESS_ID_TO",this.lineProcessIdTo);
		json.put("MATERIAL_CODE",this.materialCode);
		json.put("FROM_TYPE_ID",this.fromTypeId);
		json.put("REMARKS",this.remarks);
		// MATERIAL_ID carries the material id read from the constructor JSON.
		json.put("MATERIAL_ID",this.materialId);
		json.put("NAME",this.name);
		return json;
	}
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public String getUpdateBy() {
		return updateBy;
	}

	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}

	public int getProLineId() {
		return proLineId;
	}

	public void setProLineId(int proLineId) {
		this.proLineId = proLineId;
	}

	public String getProLineName() {
		return proLineName;
	}

	public void setProLineName(String proLineName) {
		this.proLineName = proLineName;
	}

	public int getMechTypeId() {
		return mechTypeId;
	}

	public void setMechTypeId(int mechTypeId) {
		this.mechTypeId= mechTypeId;
	}

	public String getMechTypeName() {
		return mechTypeName;
	}

	public void setMechTypeName(String mechTypeName) {
		this.mechTypeName = mechTypeName;
	}

	public int getLineProcessIdFrom() {
		return lineProcessIdFrom;
	}

	public void setLineProcessIdFrom(int lineProcessIdFrom) {
		this.lineProcessIdFrom = lineProcessIdFrom;
	}
	public String getLineProcessFromName() {
		return lineProcessFromName;
	}

	public void setLineProcessFromName(String lineProcessFromName) {
		this.lineProcessFromName = lineProcessFromName;
	}

	public int getLineProcessIdTo() {
		return lineProcessIdTo;
	}

	public void setLineProcessIdTo(int lineProcessIdTo) {
		this.lineProcessIdTo=lineProcessIdTo;
	}

	public String getLineProcessToName() {
		return lineProcessToName;
	}

	public void setLineProcessToName(String lineProcessToName) {
		this.lineProcessToName = lineProcessToName;
	}

	public int getProVersionId() {
		return proVersionId;
	}

	public void setProVersionId(int proVersionId) {
		this.proVersionId= proVersionId;
	}
	public String getProVersionName() {
		return proVersionName;
	}

	public void setProVersionName(String proVersionName) {
		this.proVersionName = proVersionName;
	}

	public int getProColorId() {
		return proColorId;
	}

	public void setProColorId(int proColorId) {
		this.proColorId=proColorId;
	}

	public String getProColorName() {
		return proColorName;
	}

	public void setProColorName(String proColorName) {
		this.proColorName = proColorName; 
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	/**
	 * The accessor pair is isUsed/setUsed, so bean tools see the property as used rather than
	 * isUsed.
	 */
	public boolean isUsed() {
		return isUsed;
	}

	public void setUsed(boolean isUsed) {
		this.isUsed=isUsed;
	}
	public int getMaterialId() {
		return materialId;
	}

	public void setMaterialId(int materialId) {
		this.materialId = materialId;
	}
	/**
	 * A plain holder filled only through setIndex; nothing in this class reads it.
	 */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getProLineFromName() {
		return proLineFromName;
	}

	public void setProLineFromName(String proLineFromName) {
		this.proLineFromName = proLineFromName;
	}

	public String getProLineToName() {
		return proLineToName;
	}

	public void setProLineToName(String proLineToName) {
		this.proLineToName = proLineToName;
	}

	public String getMaterialName() {
		return materialName;
	}

	public void setMaterialName(String materialName) {
		this.materialName = materialName;
	}

	public String getMaterialCode() {
		return materialCode;
	}

	public void setMaterialCode(String materialCode) {
		this.materialCode=materialCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name=name;
	}

	/**
	 * Sent as FROM_TYPE_ID by toJson, unlike fromTypeName, which is only read in.
	 */
	public int getFromTypeId() {
		return fromTypeId;
	}

	public void setFromTypeId(int fromTypeId) {
		this.fromTypeId=fromTypeId;
	}
	/**
	 * Returns the value read from FROM_TYPE_NAME. No setter exists for it, so it changes only
	 * through the JSON constructor.
	 */
	public String getFromTypeName() {
		return fromTypeName;
	}


}
