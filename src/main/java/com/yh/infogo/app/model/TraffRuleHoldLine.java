/*
 * Ties a traffic rule to a map line by their uuids, serializes those ids to JSON, and owns a list
 * of TraffRuleLightRed that destory tears down. Only the no-arg constructor creates the list; the
 * JSON constructor leaves it null.
 */
package com.yh.infogo.app.model;

import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.util.YHUtil;

import java.util.ArrayList;
import java.util.List;

public class TraffRuleHoldLine {
	private int id;
	private String uuid;
	private String ruleUuid;
	private String lineUuid;

	/**
	 * Not written by toJson, so it does not survive serialization.
	 */
	private List<TraffRuleLightRed> lightReds;

	public TraffRuleHoldLine() {
		this.uuid = YHUtil.getUUID();
		this.lightReds = new ArrayList<TraffRuleLightRed>();
	}

	public TraffRuleHoldLine(JSONObject json) {
		// ID stays 0 when absent.
		if (json.containsKey("ID")) {
			this.id = json.getIntValue("ID");
		}
		this.uuid = json.getString("UUID");
		this.ruleUuid = json.getString("RULE_UUID");
		this.lineUuid = json.getString("LINE_UUID");
	}

	public JSONObject toJson() {
		JSONObject info = new JSONObject();
		info.put("ID", id);
		info.put("RULE_UUID", ruleUuid);
		info.put("LINE_UUID", lineUuid);
		info.put("UUID", uuid);
		return info;
	}

	/**
	 * Calls destory on each light and then drops the list, so a second call, or a call on a
	 * JSON-built instance, does nothing.
	 */
	public void destory() {
		if (lightReds != null) {
			for (TraffRuleLightRed r : lightReds) {
				r.destory();
			}
			lightReds.clear();
			lightReds = null;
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

	public String getRuleUuid() {
		return ruleUuid;
	}

	public void setRuleUuid(String ruleUuid) {
		this.ruleUuid = ruleUuid;
	}

	public String getLineUuid() {
		return lineUuid;
	}

	public void setLineUuid(String lineUuid) {
		this.lineUuid = lineUuid;
	}
}
