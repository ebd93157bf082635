/*
 * Holds one robot's assignment to a production line. It can be built in two ways: from a flat
 * configuration row with point ids, mission ids, names and IS_USE, or from a nested status message
 * with ROBOT, ROBOT_INFO, BUTTON and MES_MISSION sections. The two constructors fill mostly
 * separate groups of fields, so any object carries only the part that matches its source. toJson
 * writes back only the numeric configuration part and the IS_USE flag. Callers also read and write
 * the public mission-id fields directly.
 */
package com.yh.infogo.app.mes;

import com.alibaba.fastjson.JSONObject;

public class ProLineRobot {
	/**
	 * Starts true; the configuration-row constructor reads it from IS_USE and toJson writes it
	 * under IS_USE.
	 */
	private boolean isUse=true;
	/**
	 * Set by the configuration constructor only when the row has an ID key, so otherwise it stays
	 * 0, and toJson still writes "ID":0.
	 */
	private  int id;
	private int robotId;
	private String robotName;
	private int proLineId;
	private int areaId;
	private String areaName;
	private String proLineName;
	private int seq;
	private int fromABussPointId;
	/**
	 * Like the other point ids, this comes from fastjson getIntValue, which yields 0 when the key
	 * is missing, so 0 here cannot be told apart from an absent value.
	 */
	private int fromBBussPointId;
	private int toCBussPointId;
	private int toDBussPointId;
	private int toWBussPointId;
	private int fromWBussPointId;
	private String fromABussPointName;
	private String fromBBussPointName;
	private String toCBussPointName;
	private String toDBussPointName;
	private String toWBussPointName;
	private String fromWBussPointName;
	/**
	 * Each public mission-id int is read from a key of exactly the same spelling and written back
	 * under that spelling by toJson. A row lacking a key leaves 0, which toJson then writes out.
	 */
	public int FROM_AR_CFGMISSID;
	public int FROM_BR_CFGMISSID;
	public int FROM_RA_CFGMISSID;
	public int FROM_RB_CFGMISSID;
	public int FROM_RA_AUTO_CFGMISSID;
	public int FROM_RB_AUTO_CFGMISSID;
	public int FROM_RE_CFGMISSID;
	public int FROM_ER_CFGMISSID;
	public int FROM_RI_CFGMISSID;
	public int FROM_RAI_CFGMISSID;
	public int FROM_RBI_CFGMISSID;
	public int FROM_IR_CFGMISSID;
	public int FROM_RAB_CFGMISSID;
	public int FROM_RBA_CFGMISSID;
	public int FROM_FWR_CFGMISSID;
	public int FROMC_RT_CFGMISSID;
	public int FROMC_RAI_CFGMISSID;
	public int FROMC_RBI_CFGMISSID;
	public int FROMC_RAT_CFGMISSID;
	public int FROMC_RBT_CFGMISSID;
	public int FROMC_RW_CFGMISSID;
	public int FROMO_TAR_CFGMISSID;
	public int FROMO_TBR_CFGMISSID;
	
	/**
	 * The mission-id names are read by the configuration constructor but never written by toJson,
	 * so they are lost on a round trip through toJson. They are null when the row lacks the key.
	 */
	public String FROM_AR_CFGMISSID_NAME;
	public String FROM_BR_CFGMISSID_NAME;
	public String FROM_RA_CFGMISSID_NAME;
	public String FROM_RB_CFGMISSID_NAME;
	public String FROM_RA_AUTO_CFGMISSID_NAME;
	public String FROM_RB_AUTO_CFGMISSID_NAME;
	public String FROM_RE_CFGMISSID_NAME;
	public String FROM_ER_CFGMISSID_NAME;
	public String FROM_RI_CFGMISSID_NAME;
	public String FROM_RAI_CFGMISSID_NAME;
	public String FROM_RBI_CFGMISSID_NAME;
	public String FROM_IR_CFGMISSID_NAME;
	public String FROM_RAB_CFGMISSID_NAME;
	public String FROM_RBA_CFGMISSID_NAME;
	public String FROM_FWR_CFGMISSID_NAME;
	public String FROMC_RAI_CFGMISSID_NAME;
	public String FROMC_RBI_CFGMISSID_NAME;
	public String FROMC_RAT_CFGMISSID_NAME;
	public String FROMC_RBT_CFGMISSID_NAME;
	public String FROMC_RT_CFGMISSID_NAME;
	public String FROMC_RW_CFGMISSID_NAME;
	public String FROMO_TAR_CFGMISSID_NAME;
	public String FROMO_TBR_CFGMISSID_NAME;
	/**
	 * These live status fields are filled only by the status constructor, and only when both the
	 * ROBOT and ROBOT_INFO sections are present. Otherwise the strings stay null and isOnline
	 * stays false.
	 */
	private boolean isOnline;
	private String failDesc;
	private String targetPoint;
	private String targetPointBuss;
	private String nowPoint;
	private String nowPointBuss;
	private String power;
	private String voltage;
	private String updateTime;
	private String statusDesc;
	private String operationDesc;
	private String blockDesc;
	private String mapName;
	private String mapNameBuss;
	/**
	 * fromBt, toBt and mesMiss are created only by the status constructor. Objects built by the
	 * other two constructors return null from their getters.
	 */
	private ProLineFromBt fromBt;
	private ProLineToBt toBt;
	private ProLineMesMission mesMiss;
	/**
	 * These strings serve as keys inside the BUTTON section and match the field names in
	 * ProLineFromBt and ProLineToBt. The status constructor copies them one to one, and each alert
	 * text uses the key plus "_ALERT".
	 */
	public static final String CREATE_MISS="CREATE_MISS";
	public static final String A_TO_B="A_TO_B";
	public static final String B_TO_A="B_TO_A";
	public static final String AUTO_BTN="AUTO_BTN";

	/**
	 * These are keys for the to-side buttons, which the status constructor reads only when isFrom
	 * is false.
	 */
	public static final String TO_C_LOAD="TO_C_LOAD";
	public static final String TO_C_UNLOAD="TO_C_UNLOAD";
	public static final String TO_C_UNLOAD_D_LOAD="TO_C_UNLOAD_D_LOAD";
	public static final String TO_D_LOAD="TO_D_LOAD";
	public static final String TO_D_UNLOAD="TO_D_UNLOAD";
	public static final String TO_D_UNLOAD_C_LOAD="TO_D_UNLOAD_C_LOAD";
	public static final String REST_TO_A="REST_TO_A";
	public static final String REST_TO_B="REST_TO_B";
	public static final String TO_REST="TO_REST";
	public static final String TO_RECHARGE="TO_RECHARGE";

	/**
	 * The same key constants are used by the configuration constructor and by toJson, so a point
	 * id survives a read and a write under one spelling.
	 */
	public static final String FROMA_BUSS_POINT_ID="FROMA_BUSS_POINT_ID";
	public static final String FROMB_BUSS_POINT_ID="FROMB_BUSS_POINT_ID";
	public static final String TOC_BUSS_POINT_ID="TOC_BUSS_POINT_ID";
	public static final String TOD_BUSS_POINT_ID="TOD_BUSS_POINT_ID";
	public static final String TOW_BUSS_POINT_ID="TOW_BUSS_POINT_ID";
	public static final String FROMW_BUSS_POINT_ID="FROMW_BUSS_POINT_ID";
	/**
	 * This constructor leaves every field at its default, with isUse true and the button holders
	 * and mission null.
	 */
	public ProLineRobot() {

	}


	/**
	 * Copies a configuration row into the fields. Missing int keys become 0, missing strings
	 * become null, and IS_USE is read last, which replaces the true default.
	 */
	public ProLineRobot(JSONObject obj) {
		// The guard only keeps id at 0 when the key is absent. It has the same effect as an
		// unguarded getIntValue, since that also yields 0 for a missing key.
		if(obj.containsKey("ID")) {
			this.id=obj.getIntValue("ID");
		}

		this.robotId=obj.getIntValue("ROBOT_ID");
		this.robotName=obj.getString("ROBOT_NAME");
		this.proLineId=obj.getIntValue("PROLINE_ID");
		this.areaId=obj.getIntValue("AREA_ID");
		this.areaName=obj.getString("AREA_NAME");
		this.proLineName=obj.getString("PROLINE_NAME");
		this.seq=obj.getIntValue("SEQ");
		this.fromABussPointId=obj.getIntValue(FROMA_BUSS_POINT_ID);
		this.fromBBussPointId=obj.getIntValue(FROMB_BUSS_POINT_ID);

		this.toCBussPointId=obj.getIntValue(TOC_BUSS_POINT_ID);
		this.toDBussPointId=obj.getIntValue(TOD_BUSS_POINT_ID);
		this.toWBussPointId=obj.getIntValue(TOW_BUSS_POINT_ID);
		this.fromWBussPointId=obj.getIntValue(FROMW_BUSS_POINT_ID);
		this.fromABussPointName=obj.getString("FROMA_BUSS_POINT_NAME");
		this.fromBBussPointName=obj.getString("FROMB_BUSS_POINT_NAME");
		this.toCBussPointName=obj.getString("TOC_BUSS_POINT_NAME");
		this.toDBussPointName=obj.getString("TOD_BUSS_POINT_NAME");
		this.toWBussPointName=obj.getString("TOW_BUSS_POINT_NAME");
		this.fromWBussPointName=obj.getString("FROMW_BUSS_POINT_NAME");

		this.FROM_AR_CFGMISSID=obj.getIntValue("FROM_AR_CFGMISSID");
		this.FROM_BR_CFGMISSID=obj.getIntValue("FROM_BR_CFGMISSID");
		this.FROM_RA_CFGMISSID=obj.getIntValue("FROM_RA_CFGMISSID");
		this.FROM_RB_CFGMISSID=obj.getIntValue("FROM_RB_CFGMISSID");
		this.FROM_RA_AUTO_CFGMISSID=obj.getIntValue("FROM_RA_AUTO_CFGMISSID");
		this.FROM_RB_AUTO_CFGMISSID=obj.getIntValue("FROM_RB_AUTO_CFGMISSID");
		this.FROM_RE_CFGMISSID=obj.getIntValue("FROM_RE_CFGMISSID");
		this.FROM_ER_CFGMISSID=obj.getIntValue("FROM_ER_CFGMISSID");
		this.FROM_RI_CFGMISSID=obj.getIntValue("FROM_RI_CFGMISSID");
		this.FROM_RAI_CFGMISSID=obj.getIntValue("FROM_RAI_CFGMISSID");
		this.FROM_RBI_CFGMISSID=obj.getIntValue("FROM_RBI_CFGMISSID");
		this.FROM_IR_CFGMISSID=obj.getIntValue("FROM_IR_CFGMISSID");
		this.FROM_RAB_CFGMISSID=obj.getIntValue("FROM_RAB_CFGMISSID");
		this.FROM_RBA_CFGMISSID=obj.getIntValue("FROM_RBA_CFGMISSID");
		this.FROM_FWR_CFGMISSID=obj.getIntValue("FROM_FWR_CFGMISSID");
		this.FROMC_RT_CFGMISSID=obj.getIntValue("FROMC_RT_CFGMISSID");
		this.FROMC_RAI_CFGMISSID=obj.getIntValue("FROMC_RAI_CFGMISSID");
		this.FROMC_RBI_CFGMISSID=obj.getIntValue("FROMC_RBI_CFGMISSID");
		this.FROMC_RAT_CFGMISSID=obj.getIntValue("FROMC_RAT_CFGMISSID");
		this.FROMC_RBT_CFGMISSID=obj.getIntValue("FROMC_RBT_CFGMISSID");
		this.FROMC_RW_CFGMISSID=obj.getIntValue("FROMC_RW_CFGMISSID");
		this.FROMO_TAR_CFGMISSID=obj.getIntValue("FROMO_TAR_CFGMISSID");
		this.FROMO_TBR_CFGMISSID=obj.getIntValue("FROMO_TBR_CFGMISSID");
		
		this.FROM_AR_CFGMISSID_NAME=obj.getString("FROM_AR_CFGMISSID_NAME");
		this.FROM_BR_CFGMISSID_NAME=obj.getString("FROM_BR_CFGMISSID_NAME");
		this.FROM_RA_CFGMISSID_NAME=obj.getString("FROM_RA_CFGMISSID_NAME");
		this.FROM_RB_CFGMISSID_NAME=obj.getString("FROM_RB_CFGMISSID_NAME");
		this.FROM_RA_AUTO_CFGMISSID_NAME=obj.getString("FROM_RA_AUTO_CFGMISSID_NAME");
		this.FROM_RB_AUTO_CFGMISSID_NAME=obj.getString("FROM_RB_AUTO_CFGMISSID_NAME");
		this.FROM_RE_CFGMISSID_NAME=obj.getString("FROM_RE_CFGMISSID_NAME");
		this.FROM_ER_CFGMISSID_NAME=obj.getString("FROM_ER_CFGMISSID_NAME");
		this.FROM_RI_CFGMISSID_NAME=obj.getString("FROM_RI_CFGMISSID_NAME");
		this.FROM_RAI_CFGMISSID_NAME=obj.getString("FROM_RAI_CFGMISSID_NAME");
		this.FROM_RBI_CFGMISSID_NAME=obj.getString("FROM_RBI_CFGMISSID_NAME");
		this.FROM_IR_CFGMISSID_NAME=obj.getString("FROM_IR_CFGMISSID_NAME");
		this.FROM_RAB_CFGMISSID_NAME=obj.getString("FROM_RAB_CFGMISSID_NAME");
		this.FROM_RBA_CFGMISSID_NAME=obj.getString("FROM_RBA_CFGMISSID_NAME");
		this.FROM_FWR_CFGMISSID_NAME=obj.getString("FROM_FWR_CFGMISSID_NAME");
		this.FROMC_RAI_CFGMISSID_NAME=obj.getString("FROMC_RAI_CFGMISSID_NAME");
		this.FROMC_RBI_CFGMISSID_NAME=obj.getString("FROMC_RBI_CFGMISSID_NAME");
		this.FROMC_RAT_CFGMISSID_NAME=obj.getString("FROMC_RAT_CFGMISSID_NAME");
		this.FROMC_RBT_CFGMISSID_NAME=obj.getString("FROMC_RBT_CFGMISSID_NAME");
		this.FROMC_RT_CFGMISSID_NAME=obj.getString("FROMC_RT_CFGMISSID_NAME");
		this.FROMC_RW_CFGMISSID_NAME=obj.getString("FROMC_RW_CFGMISSID_NAME");
		this.FROMO_TAR_CFGMISSID_NAME=obj.getString("FROMO_TAR_CFGMISSID_NAME");
		this.FROMO_TBR_CFGMISSID_NAME=obj.getString("FROMO_TBR_CFGMISSID_NAME");

		// A row without IS_USE yields false here, so the robot ends up marked unused even though
		// the field starts true.
		this.isUse=obj.getBooleanValue("IS_USE");

	}

	/**
	 * Builds the object from a status message. isFrom decides which button holder is filled from
	 * BUTTON. For example, isFrom=true with BUTTON {"A_TO_B":true} gives fromBt.A_TO_B true, while
	 * toBt keeps its defaults. The configuration fields stay at 0 or null.
	 */
	public ProLineRobot(JSONObject json,boolean isFrom) {
		JSONObject sonObj;

		// A message without ROBOT leaves robotId at 0 and robotName null, and it skips all
		// ROBOT_INFO fields.
		sonObj=json.getJSONObject("ROBOT");
		if(sonObj!=null) {
			this.robotId=sonObj.getIntValue("ROBOT_ID");
			this.robotName=sonObj.getString("ROBOT_NAME");

			JSONObject sson=sonObj.getJSONObject("ROBOT_INFO");
			if(sson!=null) {

				// PROLINE_ID is read from the outer message, not from ROBOT_INFO. It is still only
				// reached when ROBOT_INFO exists, so a message lacking that section leaves
				// proLineId at 0.
				this.proLineId=json.getIntValue("PROLINE_ID");
				this.failDesc=sson.getString("FAIL_DESC");
				this.targetPoint=sson.getString("TARGET_POINT");
				this.targetPointBuss=sson.getString("TARGET_POINT_BUSSNAME");
				this.nowPoint=sson.getString("NOW_POINT");
				this.nowPointBuss=sson.getString("NOW_POINT_BUSSNAME");
				this.power=sson.getString("POWER");
				this.voltage=sson.getString("VOLTAGE");
				this.updateTime=sson.getString("UPDATE_TIME");
				this.statusDesc=sson.getString("STATUS_DESC");
				this.operationDesc=sson.getString("OPERA_DESC");
				this.blockDesc=sson.getString("BLOCK_DESC");
				this.mapName=sson.getString("MAP_NAME");
				this.mapNameBuss=sson.getString("NOW_LINE_NAME");
				this.isOnline=sson.getBooleanValue("IS_ONLINE");

			}
		}
		sonObj=json.getJSONObject("BUTTON");
		// Both holders are created before BUTTON is checked. After this constructor getFromBt and
		// getToBt are never null, even if BUTTON is missing.
		this.fromBt=new ProLineFromBt();
		this.toBt=new ProLineToBt();
		if(sonObj!=null) {
			// Only one side is read. The holder for the other side keeps whatever defaults its
			// no-arg constructor sets.
			if(isFrom) {
				this.fromBt.A_TO_B=sonObj.getBooleanValue(A_TO_B);
				this.fromBt.TO_REST=sonObj.getBooleanValue(TO_REST);
				this.fromBt.CREATE_MISS=sonObj.getBooleanValue(CREATE_MISS);
				this.fromBt.TO_RECHARGE=sonObj.getBooleanValue(TO_RECHARGE);
				this.fromBt.B_TO_A=sonObj.getBooleanValue(B_TO_A);

				this.fromBt.A_TO_B_ALERT=sonObj.getString("A_TO_B_ALERT");
				this.fromBt.TO_REST_ALERT=sonObj.getString("TO_REST_ALERT");
				this.fromBt.CREATE_MISS_ALERT=sonObj.getString("CREATE_MISS_ALERT");
				this.fromBt.TO_RECHARGE_ALERT=sonObj.getString("TO_RECHARGE_ALERT");
				this.fromBt.B_TO_A_ALERT=sonObj.getString("B_TO_A_ALERT");
			}else {

				this.toBt.AUTO_BTN=sonObj.getBooleanValue(AUTO_BTN);
				this.toBt.TO_C_LOAD=sonObj.getBooleanValue(TO_C_LOAD);
				this.toBt.TO_C_UNLOAD=sonObj.getBooleanValue(TO_C_UNLOAD);
				this.toBt.TO_C_UNLOAD_D_LOAD=sonObj.getBooleanValue(TO_C_UNLOAD_D_LOAD);
				this.toBt.TO_D_LOAD=sonObj.getBooleanValue(TO_D_LOAD);
				this.toBt.TO_D_UNLOAD=sonObj.getBooleanValue(TO_D_UNLOAD);
				this.toBt.TO_D_UNLOAD_C_LOAD=sonObj.getBooleanValue(TO_D_UNLOAD_C_LOAD);
				this.toBt.AUTO_BTN_ALERT=sonObj.getString("AUTO_BTN_ALERT");
				this.toBt.TO_C_LOAD_ALERT=sonObj.getString("TO_C_LOAD_ALERT");
				this.toBt.TO_C_UNLOAD_ALERT=sonObj.getString("TO_C_UNLOAD_ALERT");
				this.toBt.TO_C_UNLOAD_D_LOAD_ALERT=sonObj.getString("TO_C_UNLOAD_D_LOAD_ALERT");
				this.toBt.TO_D_LOAD_ALERT=sonObj.getString("TO_D_LOAD_ALERT");
				this.toBt.TO_D_UNLOAD_ALERT=sonObj.getString("TO_D_UNLOAD_ALERT");
				this.toBt.TO_D_UNLOAD_C_LOAD_ALERT=sonObj.getString("TO_D_UNLOAD_C_LOAD_ALERT");

			}
		}
		// mesMiss is never null after this constructor. An absent MES_MISSION section yields an
		// empty ProLineMesMission rather than null.
		sonObj=json.getJSONObject("MES_MISSION");
		if(sonObj!=null) {

			this.mesMiss=new ProLineMesMission(sonObj);
		}else {
			this.mesMiss=new ProLineMesMission();
		}


	}

	/**
	 * Writes the configuration part as a new JSONObject: ids, seq, the six point ids, IS_USE and
	 * the mission-id ints. Area, names, status and buttons are not written. Feeding the result to
	 * the configuration constructor restores the written values but leaves the names null.
	 */
	public JSONObject toJson() {
		JSONObject child=new JSONObject();
		child.put("ID", id);
		child.put("PROLINE_ID", proLineId);
		child.put("ROBOT_ID", robotId);
		child.put("SEQ", seq);
		child.put(FROMA_BUSS_POINT_ID, fromABussPointId);
		child.put(FROMB_BUSS_POINT_ID, fromBBussPointId);

		child.put(TOC_BUSS_POINT_ID, toCBussPointId);
		child.put(TOD_BUSS_POINT_ID, toDBussPointId);
		child.put(TOW_BUSS_POINT_ID, toWBussPointId);
		child.put(FROMW_BUSS_POINT_ID, fromWBussPointId);

		// IS_USE is written as a boolean, which the configuration constructor reads back with
		// getBooleanValue.
		child.put("IS_USE", isUse);
		child.put("FROM_AR_CFGMISSID", FROM_AR_CFGMISSID);
		child.put("FROM_BR_CFGMISSID", FROM_BR_CFGMISSID);
		child.put("FROM_RA_CFGMISSID", FROM_RA_CFGMISSID);
		child.put("FROM_RB_CFGMISSID", FROM_RB_CFGMISSID);
		child.put("FROM_RA_AUTO_CFGMISSID", FROM_RA_AUTO_CFGMISSID);
		child.put("FROM_RB_AUTO_CFGMISSID", FROM_RB_AUTO_CFGMISSID);
		child.put("FROM_RE_CFGMISSID", FROM_RE_CFGMISSID);
		child.put("FROM_ER_CFGMISSID", FROM_ER_CFGMISSID);
		child.put("FROM_RI_CFGMISSID", FROM_RI_CFGMISSID);
		child.put("FROM_RAI_CFGMISSID", FROM_RAI_CFGMISSID);
		child.put("FROM_RBI_CFGMISSID", FROM_RBI_CFGMISSID);
		child.put("FROM_IR_CFGMISSID", FROM_IR_CFGMISSID);
		child.put("FROM_RAB_CFGMISSID", FROM_RAB_CFGMISSID);
		child.put("FROM_RBA_CFGMISSID", FROM_RBA_CFGMISSID);
		child.put("FROM_FWR_CFGMISSID", FROM_FWR_CFGMISSID);
		child.put("FROMC_RAI_CFGMISSID", FROMC_RAI_CFGMISSID);
		child.put("FROMC_RBI_CFGMISSID", FROMC_RBI_CFGMISSID);
		child.put("FROMC_RAT_CFGMISSID", FROMC_RAT_CFGMISSID);
		child.put("FROMC_RBT_CFGMISSID", FROMC_RBT_CFGMISSID);
		child.put("FROMC_RT_CFGMISSID", FROMC_RT_CFGMISSID);
		child.put("FROMC_RW_CFGMISSID", FROMC_RW_CFGMISSID);
		child.put("FROMO_TAR_CFGMISSID", FROMO_TAR_CFGMISSID);
		child.put("FROMO_TBR_CFGMISSID", FROMO_TBR_CFGMISSID);
		return child;
	}

	/**
	 * Returns null after destory, and also for objects not built by the status constructor.
	 */
	public ProLineFromBt getFromBt() {
		return fromBt;
	}

	public int getRobotId() {
		return robotId;
	}

	public String getFailDesc() {
		return failDesc;
	}



	public String getTargetPoint() {
		return targetPoint;
	}


	public String getPower() {
		return power;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public String getRobotName() {
		return robotName;
	}

	public String getOperationDesc() {
		return operationDesc;
	}

	public String getBlockDesc() {
		return blockDesc;
	}



	/**
	 * Mirrors ROBOT_INFO.IS_ONLINE. It is false whenever that section was absent.
	 */
	public boolean isOnline() {
		return isOnline;
	}

	public String getMapName() {
		return mapName;
	}


	/**
	 * Only fromBt is cleared. toBt and mesMiss keep their references, so getToBt and getMesMiss
	 * still return them after this call.
	 */
	public void destory() {
		this.fromBt=null;
	}


	/**
	 * nowPoint and targetPoint hold the raw point strings, while the matching Buss getters return
	 * the business names from the *_BUSSNAME keys.
	 */
	public String getNowPoint() {
		return nowPoint;
	}


	public String getTargetPointBuss() {
		return targetPointBuss;
	}


	public String getNowPointBuss() {
		return nowPointBuss;
	}


	/**
	 * Filled from ROBOT_INFO.NOW_LINE_NAME, not from a map key.
	 */
	public String getMapNameBuss() {
		return mapNameBuss;
	}


	public ProLineToBt getToBt() {
		return toBt;
	}
	public int getSeq() {
		return seq;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
	public int getProLineId() {
		return proLineId;
	}
	public void setProLineId(int proLineId) {
		this.proLineId = proLineId;
	}
	public int getAreaId() {
		return areaId;
	}
	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
	public int getFromABussPointId() {
		return fromABussPointId;
	}
	public void setFromABussPointId(int fromABussPointId) {
		this.fromABussPointId = fromABussPointId;
	}
	public int getFromBBussPointId() {
		return fromBBussPointId;
	}
	public void setFromBBussPointId(int fromBBussPointId) {
		this.fromBBussPointId = fromBBussPointId;
	}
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
	/**
	 * There is no setter, so id comes only from the configuration constructor's ID key and
	 * otherwise stays 0.
	 */
	public int getId() {
		return id;
	}
	public String getAreaName() {
		return areaName;
	}
	public String getFromABussPointName() {
		return fromABussPointName;
	}
	public String getFromBBussPointName() {
		return fromBBussPointName;
	}
	public String getToCBussPointName() {
		return toCBussPointName;
	}
	public String getToDBussPointName() {
		return toDBussPointName;
	}
	public void setRobotId(int robotId) {
		this.robotId = robotId;
	}
	public String getProLineName() {
		return proLineName;
	}
	public int getToWBussPointId() {
		return toWBussPointId;
	}
	public void setToWBussPointId(int toWBussPointId) {
		this.toWBussPointId = toWBussPointId;
	}
	public String getToWBussPointName() {
		return toWBussPointName;
	}
	/**
	 * Defaults to true for the no-arg and status constructors. The configuration constructor sets
	 * it to false when the row lacks IS_USE.
	 */
	public boolean isUse() {
		return isUse;
	}
	/**
	 * The value set here is what toJson writes under IS_USE.
	 */
	public void setUse(boolean isUse) {
		this.isUse = isUse;
	}

	/**
	 * Set only by the status constructor. It is null for objects from the other constructors.
	 */
	public ProLineMesMission getMesMiss() {
		return mesMiss;
	}
	/**
	 * Read from and written under FROMW_BUSS_POINT_ID. It is 0 when the row lacked that key.
	 */
	public int getFromWBussPointId() {
		return fromWBussPointId;
	}
	public void setFromWBussPointId(int fromWBussPointId) {
		this.fromWBussPointId = fromWBussPointId;
	}
	public String getFromWBussPointName() {
		return fromWBussPointName;
	}


	/**
	 * Returned as the string found in ROBOT_INFO.VOLTAGE without parsing. It is null when the
	 * status sections were absent.
	 */
	public String getVoltage() {
		return voltage;
	}





}
