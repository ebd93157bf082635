/*
 * Represents one pole record bound to a map line and a point on that line. It owns a list of
 * TraffRuleLightRed entries that are looked up by light UUID, ignoring case. The no-arg
 * constructor gives a fresh UUID and an empty list. The JSON constructor resolves the line and
 * point through MapInfo but leaves lightReds null, so setLightReds must run before toJson or any
 * lookup. destory tears down every entry and drops all references.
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

//灯控台
public class TraffRuleLightPole {
	/**
	 * If two entries share a light UUID, lookup and removal only ever see the earlier one.
	 */
	private List<TraffRuleLightRed> lightReds;
	private String uuid;
	private int id;
	private MapLine holdLine;
	private MapPoint holdLinePoint;
	private boolean isLineA;
	
	public TraffRuleLightPole(){
		uuid = YHUtil.getUUID();
		lightReds = new ArrayList<TraffRuleLightRed>();
	}

	public TraffRuleLightPole(JSONObject obj){
		// ID is optional. When it is absent, id stays 0.
		if(obj.containsKey("ID"))
			id = obj.getIntValue("ID");
		uuid = obj.getString("UUID");
		// A UUID with no matching line or point leaves the field null. toJson dereferences both
		// fields.
		holdLine = MapInfo.getInstance().findMapLineByUuid(obj.getString("LINE_UUID"));
		holdLinePoint = MapInfo.getInstance().findMapPointByUuid(obj.getString("POINT_UUID"));
		isLineA = obj.getBooleanValue("IS_LINE_A");
	}
	
	public JSONObject toJson(){
		JSONObject info = new JSONObject();
		info.put("ID", id);
		info.put("UUID", uuid);
		info.put("IS_LINE_A",isLineA);
		info.put("LINE_UUID",holdLine.getUuid());
		info.put("POINT_UUID",holdLinePoint.getUuid());
		// Both end point ids of the held line are written, plus the point id.
		info.put("POLE_LINE_A",holdLine.getA().getPointId());
		info.put("POLE_LINE_B",holdLine.getB().getPointId());
		info.put("POLE_LINE_POINT",holdLinePoint.getPointId());
		JSONArray lrs = new JSONArray();
		for(TraffRuleLightRed light:lightReds){
			lrs.add(light.toJson());
		}
		info.put("RED_LIGHTS", lrs);
		return info;
	}
	
	public boolean isLightInReds(String lightUuid){
		for(TraffRuleLightRed l:lightReds){
			// Matching ignores case, so an entry with "ABC" matches a query of "abc". A null query
			// returns false, since equalsIgnoreCase(null) is false.
			if(l.getLightUuid().equalsIgnoreCase(lightUuid)){
				return true;
			}
		}
		return false;
	}
	
	public TraffRuleLightRed getTraffRuleLightRed(String lightUuid){
		for(TraffRuleLightRed l:lightReds){
			if(l.getLightUuid().equalsIgnoreCase(lightUuid)){
				return l;
			}
		}
		return null;
	}
	/**
	 * Only the first match is removed, and the break stops iteration right after remove. When
	 * nothing matches, the list is unchanged. The removed entry is not destroyed.
	 */
	public void dealTraffRuleLightRed(String lightUuid){
		for(TraffRuleLightRed l:lightReds){
			if(l.getLightUuid().equalsIgnoreCase(lightUuid)){
				lightReds.remove(l);
				break;
			}
		}
	}
	/**
	 * Each entry is destroyed before the list is cleared and set to null. A second call only nulls
	 * fields that are already null.
	 */
	public void destory(){
		if(lightReds != null){
			for(TraffRuleLightRed r:lightReds){
				r.destory();
			}
			lightReds.clear();
		}
		holdLine = null;
		holdLinePoint = null;
		lightReds = null;
	}
	
	public MapLine getHoldLine() {
		return holdLine;
	}

	public void setHoldLine(MapLine holdLine) {
		this.holdLine = holdLine;
	}

	public MapPoint getHoldLinePoint() {
		return holdLinePoint;
	}

	public void setHoldLinePoint(MapPoint holdLinePoint) {
		this.holdLinePoint = holdLinePoint;
	}

	public List<TraffRuleLightRed> getLightReds() {
		return lightReds;
	}

	public void setLightReds(List<TraffRuleLightRed> lightReds) {
		this.lightReds = lightReds;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	public boolean isMe(String uuid){
		// Compares ignoring case. The uuid field must be non-null, and a null argument returns
		// false.
		return this.uuid.equalsIgnoreCase(uuid);
	}

	public boolean isLineA() {
		return isLineA;
	}

	public void setLineA(boolean isLineA) {
		this.isLineA = isLineA;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
