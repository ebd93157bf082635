/*
 * Holds the state of one production line as it travels in JSON: two parallel slot groups, A and B,
 * each with trailer, material, robot-call and AGV fields, plus call, auto-flow and line-status
 * fields and a list of LinePlatFormLineRobot children. The JSON constructor fills every field from
 * upper-case keys and builds the child robots, stamping each with this line's id and isFrom flag.
 * toJson writes most fields back under the same keys and nests the robots under ROBOTS. destory
 * empties and drops the robot list, and toJson still works after it, emitting an empty ROBOTS
 * array.
 */
package com.yh.infogo.app.mes;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LinePlatFormLine{
	
	/**
	 * Read from the "ID" key and copied into every robot the JSON constructor builds; a later
	 * setProLineId does not update robots already in the list.
	 */
	private int proLineId;
	private String name;
	private String robotsName ;
	private boolean isRobotNear;
	/**
	 * Copied into each child robot at construction, like proLineId; setFrom afterwards changes
	 * only the line, not its robots.
	 */
	private boolean isFrom;
	private boolean viewKeepWait  ;
	private boolean keepWait  ;
	private boolean haveTrailerA  ;
	private boolean haveMatA ;
	/**
	 * Material name and number are kept as strings and are null when the JSON lacks MAT_NAME_A or
	 * MAT_NUM_A.
	 */
	private String matNameA ;
	private String matNumA  ;
	private boolean isCallRobotA ;
	private boolean isAgvReadyA  ;
	private String agvA ;
	private boolean haveTrailerB ;
	private boolean haveMatB  ;
	private String matNameB ;
	private String matNumB ;
	private boolean isCallRobotB ;
	private boolean isAgvReadyB ;
	private String agvB ;
	private boolean haveTrailerC ; //过空
	private boolean haveTrailerD ; //下料口有空
	private String callInfo ;
	private boolean isDealed;
	private String responseInfo  ;
	private boolean canSetAutoFlow ;
	private boolean isAutoFlow   ;
	/**
	 * This field and the seven read-only fields after it have getters but no setters, and toJson
	 * writes none of them, so their values come only from the JSON constructor.
	 */
	private String fromMesInfo ;
	private boolean needHightLigt ;
	private boolean hiddenA  ;
	private boolean hiddenB  ;
	private boolean viewLineStatus;
	/**
	 * An int code read with getIntValue, so a missing LINE_STATUS key gives 0.
	 */
	private int lineStatus  ;
	private String lineStatusDesc ;
	private int lineStatusDeal;
	private String lineClosePoints;
	private String lineCloseAllPoints;
	/**
	 * Null after the no-arg constructor or after destory; toJson and destory both check for null
	 * before using it.
	 */
	private List<LinePlatFormLineRobot> proLineRobots; 
	
	
	/**
	 * Leaves every field at its Java default, with proLineRobots null, so toJson on such an object
	 * yields ID 0, false flags, null strings and an empty ROBOTS array.
	 */
	public LinePlatFormLine (){
		
	}
	
	
	/**
	 * Clears the list before dropping the reference, so any caller still holding it through
	 * getProLineRobots also sees it empty.
	 */
	public void destory(){
		if(proLineRobots!= null){
			proLineRobots.clear();
		}
		proLineRobots = null;
	}
	
	/**
	 * getBooleanValue and getIntValue turn a missing key into false or 0, and getString turns it
	 * into null, so a sparse input object still builds a line with default values.
	 */
	public LinePlatFormLine (JSONObject json){
		proLineId = json.getIntValue("ID");
		name = json.getString("NAME");
		robotsName  = json.getString("ROBOTS_NAME");
		isRobotNear = json.getBooleanValue("IS_ROBOT_NEAR");
		isFrom  = json.getBooleanValue("IS_FROM");
		viewKeepWait  = json.getBooleanValue("IS_VIEW_KEEPWAIT");
		keepWait  = json.getBooleanValue("IS_KEEP_WAIT");
		haveTrailerA  = json.getBooleanValue("IS_HAVE_TRAILER_A");
		haveMatA = json.getBooleanValue("HAVE_MAT_A");
		matNameA = json.getString("MAT_NAME_A");
		matNumA  = json.getString("MAT_NUM_A");
		isCallRobotA = json.getBooleanValue("IS_CALL_ROBOT_A");
		isAgvReadyA  = json.getBooleanValue("IS_AGV_READY_A");
		agvA = json.getString("AGV_A");
		haveTrailerB = json.getBooleanValue("IS_HAVE_TRAILER_B");
		haveMatB  = json.getBooleanValue("HAVE_MAT_B");
		matNameB = json.getString("MAT_NAME_B");
		matNumB = json.getString("MAT_NUM_B");
		isCallRobotB = json.getBooleanValue("IS_CALL_ROBOT_B");
		isAgvReadyB = json.getBooleanValue("IS_AGV_READY_B");
		agvB = json.getString("AGV_B");
		haveTrailerC = json.getBooleanValue("IS_HAVE_TRAILER_C");
		haveTrailerD = json.getBooleanValue("IS_HAVE_TRAILER_D");
		callInfo = json.getString("CALL_INFO");
		isDealed = json.getBooleanValue("IS_DEALED");
		responseInfo = json.getString("RESPONSE_INFO");  
		canSetAutoFlow = json.getBooleanValue("CAN_SET_AUTOFLOW");
		isAutoFlow = json.getBooleanValue("IS_AUTO_FLOW"); 
		fromMesInfo = json.getString("FROM_MES_INFO");
		needHightLigt  = json.getBooleanValue("NEED_HIGHT_LIGHT");
		hiddenA  = json.getBooleanValue("HIDDEN_A"); 
		hiddenB  = json.getBooleanValue("HIDDEN_B");
		viewLineStatus = json.getBooleanValue("VIEW_LINE_STATUS");
		lineStatus = json.getIntValue("LINE_STATUS");
		lineStatusDesc  = json.getString("LINE_STATUS_DESC");
		lineStatusDeal =  json.getIntValue("LINE_STATUS_DEAL");
		lineClosePoints = json.getString("LINE_CLOSE_POINTS");
		lineCloseAllPoints = json.getString("LINE_CLOSE_ALLPOINTS");

		// The input must carry a ROBOTS array; an empty array gives a line with no robots.
		JSONArray ROBOTS = json.getJSONArray("ROBOTS");
		proLineRobots = new  ArrayList<LinePlatFormLineRobot>();
		// Robots are added in array order, so the order of ROBOTS in toJson matches the order of
		// the input.
		for(int i = 0; i < ROBOTS.size(); i++){
			LinePlatFormLineRobot one = new LinePlatFormLineRobot(ROBOTS.getJSONObject(i));
			// Stamping the id and isFrom here lets each robot carry its owning line's values
			// without a back reference to this object.
			one.setProLineId(proLineId);
			one.setFrom(isFrom);
			proLineRobots.add(one);
		}
	}
	/**
	 * Builds a new JSONObject on each call using the constructor's keys, so a line built from JSON
	 * and written back keeps those keys, while FROM_MES_INFO, NEED_HIGHT_LIGHT, HIDDEN_A,
	 * HIDDEN_B, LINE_STATUS_DESC, LINE_STATUS_DEAL and both LINE_CLOSE keys are left out.
	 */
	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		json.put("ID", proLineId);
		json.put("NAME", name);
		json.put("ROBOTS_NAME" ,robotsName);
		json.put("IS_ROBOT_NEAR",isRobotNear);
		json.put("IS_FROM",isFrom );
		// These getters only return the field, so the value written is the same as in the lines
		// that put the field directly.
		json.put("IS_VIEW_KEEPWAIT",this.isViewKeepWait());
		json.put("IS_KEEP_WAIT",this.isKeepWait());
		json.put("IS_HAVE_TRAILER_A",this.isHaveTrailerA());
		json.put("HAVE_MAT_A",haveMatA);
		json.put("MAT_NAME_A" ,matNameA);
		json.put("MAT_NUM_A", matNumA);
		json.put("IS_CALL_ROBOT_A",isCallRobotA);
		json.put("IS_AGV_READY_A",isAgvReadyA);
		json.put("AGV_A", agvA);
		json.put("IS_HAVE_TRAILER_B", this.isHaveTrailerB());	
		json.put("HAVE_MAT_B",haveMatB);
		json.put("MAT_NAME_B" ,matNameB);
		json.put("MAT_NUM_B", matNumB);
		json.put("IS_CALL_ROBOT_B",isCallRobotB);
		json.put("IS_AGV_READY_B",isAgvReadyB);
		json.put("AGV_B", agvB);
		json.put("IS_HAVE_TRAILER_C", this.isHaveTrailerC());	
		json.put("IS_HAVE_TRAILER_D", this.isHaveTrailerD());	
		json.put("CALL_INFO" ,callInfo);
		json.put("IS_DEALED",isDealed);
		json.put("RESPONSE_INFO" ,responseInfo);
		json.put("CAN_SET_AUTOFLOW",canSetAutoFlow);
		json.put("IS_AUTO_FLOW",isAutoFlow);
		json.put("VIEW_LINE_STATUS",this.isViewLineStatus());
		json.put("LINE_STATUS",lineStatus);
		// A fresh array is built each time from the robots' own toJson, so later edits to the
		// returned JSON do not reach the robot objects.
		JSONArray ROBOTS = new JSONArray();
		// With the list null, for example after destory, the loop is skipped and ROBOTS is written
		// as an empty array instead of being left out.
		if(proLineRobots!=null){
			Iterator<LinePlatFormLineRobot> iter = proLineRobots.iterator();
			for(;iter.hasNext();){
				LinePlatFormLineRobot one = iter.next();
				ROBOTS.add(one.toJson());
			}
		}
		json.put("ROBOTS", ROBOTS);
		return json;
	}
	
	
	public int getProLineId() {
		return proLineId;
	}

	public void setProLineId(int proLineId) {
		this.proLineId = proLineId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRobotsName() {
		return robotsName;
	}

	public void setRobotsName(String robotsName) {
		this.robotsName = robotsName;
	}

	public boolean isRobotNear() {
		return isRobotNear;
	}

	public void setRobotNear(boolean isRobotNear) {
		this.isRobotNear = isRobotNear;
	}
	
	public boolean isFrom() {
		return isFrom;
	}

	public void setFrom(boolean isFrom) {
		this.isFrom = isFrom;
	}

	public boolean isViewKeepWait() {
		return viewKeepWait;
	}

	public void setViewKeepWait(boolean viewKeepWait) {
		this.viewKeepWait = viewKeepWait;
	}

	public boolean isKeepWait() {
		return keepWait;
	}

	public void setKeepWait(boolean keepWait) {
		this.keepWait = keepWait;
	}


	public boolean isHaveTrailerA() {
		return haveTrailerA;
	}

	public void setHaveTrailerA(boolean haveTrailerA) {
		this.haveTrailerA = haveTrailerA;
	}

	public boolean isHaveMatA() {
		return haveMatA;
	}

	public void setHaveMatA(boolean haveMatA) {
		this.haveMatA = haveMatA;
	}

	public String getMatNameA() {
		return matNameA;
	}

	public void setMatNameA(String matNameA) {
		this.matNameA = matNameA;
	}

	public String getMatNumA() {
		return matNumA;
	}

	public void setMatNumA(String matNumA) {
		this.matNumA = matNumA;
	}

	public boolean isCallRobotA() {
		return isCallRobotA;
	}

	public void setCallRobotA(boolean isCallRobotA) {
		this.isCallRobotA = isCallRobotA;
	}

	public boolean isHaveTrailerB() {
		return haveTrailerB;
	}

	public void setHaveTrailerB(boolean haveTrailerB) {
		this.haveTrailerB = haveTrailerB;
	}

	public boolean isHaveMatB() {
		return haveMatB;
	}

	public void setHaveMatB(boolean haveMatB) {
		this.haveMatB = haveMatB;
	}

	public String getMatNameB() {
		return matNameB;
	}

	public void setMatNameB(String matNameB) {
		this.matNameB = matNameB;
	}

	public String getMatNumB() {
		return matNumB;
	}

	public void setMatNumB(String matNumB) {
		this.matNumB = matNumB;
	}

	public boolean isCallRobotB() {
		return isCallRobotB;
	}

	public void setCallRobotB(boolean isCallRobotB) {
		this.isCallRobotB = isCallRobotB;
	}

	public String getCallInfo() {
		return callInfo;
	}

	public void setCallInfo(String callInfo) {
		this.callInfo = callInfo;
	}

	public boolean isDealed() {
		return isDealed;
	}

	public void setDealed(boolean isDealed) {
		this.isDealed = isDealed;
	}

	public String getResponseInfo() {
		return responseInfo;
	}

	public void setResponseInfo(String responseInfo) {
		this.responseInfo = responseInfo;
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

	public boolean isAutoFlow() {
		return isAutoFlow;
	}

	public void setAutoFlow(boolean isAutoFlow) {
		this.isAutoFlow = isAutoFlow;
	}

	public boolean isCanSetAutoFlow() {
		return canSetAutoFlow;
	}

	public void setCanSetAutoFlow(boolean canSetAutoFlow) {
		this.canSetAutoFlow = canSetAutoFlow;
	}

	/**
	 * Returns the live list, not a copy, so adding or removing robots through it changes what
	 * toJson emits for this line.
	 */
	public List<LinePlatFormLineRobot> getProLineRobots() {
		return proLineRobots;
	}

	/**
	 * Stores the given list by reference, and unlike the JSON constructor it does not set
	 * proLineId or isFrom on the robots it contains.
	 */
	public void setProLineRobots(List<LinePlatFormLineRobot> proLineRobots) {
		this.proLineRobots = proLineRobots;
	}

	public boolean isAgvReadyA() {
		return isAgvReadyA;
	}

	public void setAgvReadyA(boolean isAgvReadyA) {
		this.isAgvReadyA = isAgvReadyA;
	}

	public String getAgvA() {
		return agvA;
	}

	public void setAgvA(String agvA) {
		this.agvA = agvA;
	}

	public boolean isAgvReadyB() {
		return isAgvReadyB;
	}

	public void setAgvReadyB(boolean isAgvReadyB) {
		this.isAgvReadyB = isAgvReadyB;
	}

	public String getAgvB() {
		return agvB;
	}

	public void setAgvB(String agvB) {
		this.agvB = agvB;
	}
	
	public String getFromMesInfo() {
		return fromMesInfo;
	}

	/**
	 * needHightLigt, hiddenA and hiddenB have no setters and default to false when their keys are
	 * absent from the constructor's input.
	 */
	public boolean isNeedHightLigt() {
		return needHightLigt;
	}

	public boolean isHiddenA() {
		return hiddenA;
	}

	public boolean isHiddenB() {
		return hiddenB;
	}
	

	public boolean isViewLineStatus() {
		return viewLineStatus;
	}

	public void setViewLineStatus(boolean viewLineStatus) {
		this.viewLineStatus = viewLineStatus;
	}

	public int getLineStatus() {
		return lineStatus;
	}

	public void setLineStatus(int lineStatus) {
		this.lineStatus = lineStatus;
	}

	/**
	 * Null when LINE_STATUS_DESC was absent; the text is stored as given and is not derived from
	 * lineStatus.
	 */
	public String getLineStatusDesc() {
		return lineStatusDesc;
	}

	/**
	 * Both close-point values are returned as the raw strings read from JSON, with no parsing
	 * here.
	 */
	public String getLineClosePoints() {
		return lineClosePoints;
	}

	public String getLineCloseAllPoints() {
		return lineCloseAllPoints;
	}

	/**
	 * An int read with getIntValue, so it is 0 when LINE_STATUS_DEAL is absent, and it is never
	 * written back by toJson.
	 */
	public int getLineStatusDeal() {
		return lineStatusDeal;
	}

}
