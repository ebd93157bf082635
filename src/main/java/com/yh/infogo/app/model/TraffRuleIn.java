/*
 * Holds one rule tied to a map line and a point on it. It is built from a JSON record, looks up
 * its line and point by UUID through the MapInfo singleton, and then registers itself on that line
 * in the A or B slot. It owns a list of TraffRuleLightPole entries and may also hold one
 * TraffRuleHoldLine. toJson writes the record back with the line's end point ids and the JSON of
 * each pole. destory tears down the hold line and every pole. toJson reads atLine, atPoint and
 * ctlPoles without null checks, so all three must be set first.
 */
package com.yh.infogo.app.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.MapInfo;
import com.yh.infogo.app.MapLine;
import com.yh.infogo.app.MapPoint;
import com.yh.infogo.app.util.YHUtil;

import java.util.ArrayList;
import java.util.List;

public class TraffRuleIn {
	private List<TraffRuleLightPole> ctlPoles;
	private TraffRuleHoldLine holdLine;
	private String uuid;
	private int id;
	private int LogicMapId;
	private String atLineUuid;
	private MapLine atLine;
	private String atPointUuid;
	private MapPoint atPoint;
	private boolean isHoldLineAll;
	private boolean isA;//是否是进入这条线的A点
	
	public TraffRuleIn(int logicMapId,JSONObject obj){
		// A missing ID, IS_HOLD_ALL or IS_A key reads as fastjson's primitive default, 0 or false.
		id = obj.getIntValue("ID");
		LogicMapId = logicMapId;
		uuid = obj.getString("UUID");
		atLineUuid = obj.getString("LINE_UUID");
		atLine = MapInfo.getInstance().findMapLineByUuid(atLineUuid);
		atPointUuid = obj.getString("POINT_UUID");
		atPoint = MapInfo.getInstance().findMapPointByUuid(atPointUuid);
		isHoldLineAll =  obj.getBooleanValue("IS_HOLD_ALL");
		isA = obj.getBooleanValue("IS_A");
		// If the line lookup gives null, the rule is registered nowhere. Otherwise IS_A true puts
		// it in the line's A slot and false puts it in the B slot.
		if(atLine != null){
			if(isA)
				atLine.setTraffRuleInA(this);
			else
				atLine.setTraffRuleInB(this);
		}
	}
	
	public JSONObject toJson(){
		JSONObject info = new JSONObject();
		info.put("ID", id);
		info.put("LOGIC_MAP_ID", LogicMapId);
		info.put("LINE_UUID",atLineUuid);
		// The point ids of both line ends are written next to the UUIDs.
		info.put("IN_LINE_A",atLine.getA().getPointId());
		info.put("IN_LINE_B",atLine.getB().getPointId());
		info.put("LINE_POINT",atPoint.getPointId());
		info.put("POINT_UUID",atPointUuid);
		info.put("UUID",uuid);
		info.put("IS_A",isA);
		info.put("IS_HOLD_ALL",isHoldLineAll);
		JSONArray poles = new JSONArray();
		for(TraffRuleLightPole pole:ctlPoles){
			poles.add(pole.toJson());
		}
		info.put("POLES",poles);
		return info;
	}
	
	/**
	 * Only a fresh UUID is set here. The line, point and pole list stay null until the setters
	 * fill them.
	 */
	public TraffRuleIn() {
		uuid = YHUtil.getUUID();
	}

	/**
	 * Children are destroyed before their references are dropped. A second call does nothing,
	 * because both fields are already null.
	 */
	public void destory(){
		if(holdLine != null)
			holdLine.destory();
		holdLine = null;
		if(ctlPoles != null){
			for(TraffRuleLightPole r:ctlPoles){
				r.destory();
			}
			ctlPoles.clear();
			ctlPoles = null;
		}
	}
	
	/**
	 * Matches by UUID through isMe, ignoring case. Only the first match is removed, and the break
	 * ends the loop before the iterator sees the changed list. The removed pole is not destroyed.
	 */
	public void delTraffRuleLightPole(TraffRuleLightPole pole){
		for(TraffRuleLightPole r:ctlPoles){
			if(r.isMe(pole.getUuid())){
				ctlPoles.remove(r);
				break;
			}
		}
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getAtLineUuid() {
		return atLineUuid;
	}

	public void setAtLineUuid(String atLineUuid) {
		this.atLineUuid = atLineUuid;
		// This re-resolves the line object so the UUID and the object stay in step. Unlike the
		// constructor, it does not register this rule on the line.
		atLine = MapInfo.getInstance().findMapLineByUuid(atLineUuid);
	}

	public String getAtPointUuid() {
		return atPointUuid;
	}

	public void setAtPointUuid(String atPointUuid) {
		this.atPointUuid = atPointUuid;
		atPoint = MapInfo.getInstance().findMapPointByUuid(atPointUuid);
	}

	public boolean isHoldLineAll() {
		return isHoldLineAll;
	}

	public void setHoldLineAll(boolean isHoldLineAll) {
		this.isHoldLineAll = isHoldLineAll;
		// The pole list is created only when the flag is switched on and no list exists yet.
		// Switching the flag off keeps the existing list.
		if(this.isHoldLineAll && ctlPoles == null)
			ctlPoles = new ArrayList<TraffRuleLightPole>();
	}

	public TraffRuleHoldLine getHoldLine() {
		return holdLine;
	}

	public void setHoldLine(TraffRuleHoldLine holdLine) {
		this.holdLine = holdLine;
	}

	public boolean isA() {
		return isA;
	}

	public void setA(boolean isA) {
		this.isA = isA;
	}

	public List<TraffRuleLightPole> getCtlPoles() {
		return ctlPoles;
	}

	public void setCtlPoles(List<TraffRuleLightPole> ctlPoles) {
		this.ctlPoles = ctlPoles;
	}

	public MapLine getAtLine() {
		return atLine;
	}

	public void setAtLine(MapLine atLine) {
		// Only the object changes here. atLineUuid, which toJson writes as LINE_UUID, keeps its
		// old value.
		this.atLine = atLine;
	}

	public MapPoint getAtPoint() {
		return atPoint;
	}

	public void setAtPoint(MapPoint atPoint) {
		this.atPoint = atPoint;
	}

	public int getLogicMapId() {
		return LogicMapId;
	}

	public void setLogicMapId(int logicMapId) {
		LogicMapId = logicMapId;
	}
	
}
