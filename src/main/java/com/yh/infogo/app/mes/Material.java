/*
 * Material record read from JSON and written back with the same six keys, plus an index that only
 * the screens use. Setters cover every field except the id.
 */
package com.yh.infogo.app.mes;

import com.alibaba.fastjson.JSONObject;

/**
 * 物料。构造函数读取、toJson()写出同一组大写键：ID, CODE, NAME, REMARKS, SEQ, IS_USED
 */
public class Material {
	private int id;
	private String code;
	private String name;
	private String remarks;
	private int seq;
	private boolean isUsed;
	private int index; // 界面显示序号，不在JSON中

	public Material() {}

	/**
	 * Reading from JSON leaves index at 0; it has to be set afterwards. Absent numbers read as 0,
	 * absent texts as null.
	 */
	public Material(JSONObject json) {
		this.id = json.getIntValue("ID");
		this.code = json.getString("CODE");
		this.name = json.getString("NAME");
		this.remarks = json.getString("REMARKS");
		this.seq = json.getIntValue("SEQ");
		this.isUsed = json.getBooleanValue("IS_USED");
	}

	/**
	 * index is not written, so a Material rebuilt from this JSON has index 0 again; one made with
	 * the no-arg constructor writes ID 0.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put("ID", this.id);
		json.put("CODE", this.code);
		json.put("NAME", this.name);
		json.put("REMARKS", this.remarks);
		json.put("SEQ", this.seq);
		json.put("IS_USED", this.isUsed);
		return json;
	}

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public boolean isUsed() {
		return isUsed;
	}

	public void setUsed(boolean isUsed) {
		this.isUsed = isUsed;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
