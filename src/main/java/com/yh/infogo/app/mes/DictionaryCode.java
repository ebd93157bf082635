/*
 * Holds one dictionary entry's code and name, both set once in the constructor; a key missing from
 * the JSON leaves its field null.
 */
package com.yh.infogo.app.mes;

import com.alibaba.fastjson.JSONObject;

/**
 * 字典编码。读取大写键 CODE, NAME
 */
public class DictionaryCode {
	private String code;
	private String name;

	public DictionaryCode(JSONObject json) {
		this.code = json.getString("CODE");
		this.name = json.getString("NAME");
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
