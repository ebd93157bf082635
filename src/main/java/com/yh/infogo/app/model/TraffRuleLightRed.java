/*
 * Holds one entry that links a light, by its UUID, to a hold line, a point on it, and the pole
 * that owns it. It also holds a list of TraffLightRedToGreen rules. The JSON constructor takes the
 * owning pole as an argument, resolves the line and point through MapInfo, and leaves toGreenRules
 * null, so that list must be set before toJson or dealGreenLine. toJson takes POLE_UUID from the
 * pole and nests each to-green rule under TO_GREEN_LINES. destory clears the list and drops the
 * map references but keeps the pole.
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

public class TraffRuleLightRed {
	private int id;
	private String ruleUuid;
	/**
	 * This is the key that TraffRuleLightPole matches against, ignoring case, in its lookups.
	 */
	private String lightUuid;
	private int lightId;
	private String uuid;
	private List<TraffLightRedToGreen> toGreenRules;
	/**
	 * Stored apart from holdLine. setHoldLineUuid changes only this string and does not re-resolve
	 * the line.
	 */
	private String holdLineUuid;
	private MapLine holdLine;
	private MapPoint holdLinePoint;
	private boolean isLineA;
	/**
	 * Back-reference to the owning pole, read by toJson for POLE_UUID.
	 */
	private TraffRuleLightPole pole;

	/**
	 * Only the UUID and an empty rule list are set. The pole, line and point stay null until their
	 * setters run, and toJson needs all three.
	 */
	public TraffRuleLightRed(){
		uuid = YHUtil.getUUID();
		toGreenRules = new ArrayList<TraffLightRedToGreen>();
	}
	
	public TraffRuleLightRed(TraffRuleLightPole pole,JSONObject obj){
		// ID is optional. When it is absent, id stays 0.
		if(obj.containsKey("ID"))
			id = obj.getIntValue("ID");
		ruleUuid = obj.getString("RULE_UUID");
		holdLineUuid = obj.getString("HOLD_LINE_UUID");
		holdLine = MapInfo.getInstance().findMapLineByUuid(holdLineUuid);
		holdLinePoint = MapInfo.getInstance().findMapPointByUuid(obj.getString("HOLD_POINT_UUID"));
		this.pole = pole;
		isLineA = obj.getBooleanValue("IS_LINE_A");
		lightUuid = obj.getString("LIGHT_UUID");
		uuid = obj.getString("UUID");
	}
	
	public JSONObject toJson(){
		JSONObject info = new JSONObject();
		info.put("ID", id);
		info.put("RULE_UUID", ruleUuid);
		// HOLD_LINE_UUID comes from the stored string, while HOLD_POINT_UUID comes from the
		// resolved point object.
		info.put("HOLD_LINE_UUID",holdLineUuid);
		info.put("HOLD_POINT_UUID",holdLinePoint.getUuid());
		info.put("POLE_UUID",pole.getUuid());
		info.put("IS_LINE_A",isLineA);
		// The end point ids of the held line follow.
		info.put("HOLD_LINE_A",holdLine.getA().getPointId());
		info.put("HOLD_LINE_B",holdLine.getB().getPointId());
		info.put("HOLD_LINE_POINT",holdLinePoint.getPointId());
		info.put("LIGHT_UUID", lightUuid);
		info.put("UUID", uuid);
		JSONArray gs = new JSONArray();
		// Rules are written in list order.
		for(TraffLightRedToGreen g:toGreenRules){
			gs.add(g.toJson());
		}
		info.put("TO_GREEN_LINES", gs);
		return info;
	}
	
	/**
	 * Matches the rule's own UUID, ignoring case, and removes only the first match. When nothing
	 * matches, the list is unchanged. The removed rule is not destroyed.
	 */
	public void dealGreenLine(String greenLineUuid){
		for(TraffLightRedToGreen g:toGreenRules){
			if(g.getUuid().equalsIgnoreCase(greenLineUuid)){
				toGreenRules.remove(g);
				break;//如果不break 会出现ConcurrentModificationException
			}
		}
	}
	
	/**
	 * The pole reference is kept. Calling this again only nulls fields that are already null.
	 */
	public void destory(){
		if(toGreenRules != null)
			toGreenRules.clear();
		toGreenRules = null;
		holdLine = null;
		holdLinePoint = null;
	}
	
	public boolean isMe(String uuid){
		// Compares ignoring case. The uuid field must be non-null, and a null argument returns
		// false.
		return this.uuid.equalsIgnoreCase(uuid);
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRuleUuid() {
		return ruleUuid;
	}

	public void setRuleUuid(String ruleUuid) {
		this.ruleUuid = ruleUuid;
	}

	public String getHoldLineUuid() {
		return holdLineUuid;
	}

	public void setHoldLineUuid(String holdLineUuid) {
		this.holdLineUuid = holdLineUuid;
	}

	public boolean isLineA() {
		return isLineA;
	}

	public void setLineA(boolean isLineA) {
		this.isLineA = isLineA;
	}

	public int getLightId() {
		return lightId;
	}

	public void setLightId(int lightId) {
		this.lightId = lightId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public List<TraffLightRedToGreen> getToGreenRules() {
		return toGreenRules;
	}

	public void setToGreenRules(List<TraffLightRedToGreen> toGreenRules) {
		this.toGreenRules = toGreenRules;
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

	public TraffRuleLightPole getPole() {
		return pole;
	}

	public void setPole(TraffRuleLightPole pole) {
		this.pole = pole;
	}

	public String getLightUuid() {
		return lightUuid;
	}

	public void setLightUuid(String lightUuid) {
		this.lightUuid = lightUuid;
	}
	
}
