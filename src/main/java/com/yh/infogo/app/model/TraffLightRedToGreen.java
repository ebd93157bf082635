/*
 * Links a red light, by uuid, to the map line that turns it green. The JSON constructor resolves
 * that line through MapInfo and only logs when it is not found. toJson then writes the line's
 * endpoint ids alongside the stored uuids. IN_LINE_A and IN_LINE_B are written but never read
 * back.
 */
package com.yh.infogo.app.model;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.MapInfo;
import com.yh.infogo.app.MapLine;
import com.yh.infogo.app.util.YHUtil;

public class TraffLightRedToGreen {
	private int id;
	private String lightRedUuid;
	private String inLineUuid;
	private String uuid;

	private MapLine greenLine;

	public TraffLightRedToGreen() {
		// A new link gets a fresh uuid; the JSON constructor instead takes UUID from the data,
		// which is null when that key is absent.
		this.uuid = YHUtil.getUUID();
	}

	public TraffLightRedToGreen(JSONObject json) {
		if (json.containsKey("ID")) {
			this.id = json.getIntValue("ID");
		}
		this.lightRedUuid = json.getString("LIGHT_RED_UUID");
		this.inLineUuid = json.getString("IN_LINE_UUID");
		// MapInfo must already hold the line; if it does not, greenLine stays null and
		// construction still succeeds.
		greenLine = MapInfo.getInstance().findMapLineByUuid(inLineUuid);
		if (greenLine == null) {
			Log.i("LOGIN", "变绿线没找到");
		}
		this.uuid = json.getString("UUID");
	}
	
	public JSONObject toJson() {
		JSONObject info = new JSONObject();
		info.put("ID", id);
		info.put("LIGHT_RED_UUID", lightRedUuid);
		info.put("IN_LINE_UUID", inLineUuid);
		info.put("UUID", uuid);
		// Requires greenLine to be non-null; an unresolved line makes this throw
		// NullPointerException.
		info.put("IN_LINE_A", greenLine.getA().getPointId());
		info.put("IN_LINE_B", greenLine.getB().getPointId());
		return info;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLightRedUuid() {
		return lightRedUuid;
	}

	public void setLightRedUuid(String lightRedUuid) {
		this.lightRedUuid = lightRedUuid;
	}

	public String getInLineUuid() {
		return inLineUuid;
	}

	public void setInLineUuid(String inLineUuid) {
		this.inLineUuid = inLineUuid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public MapLine getGreenLine() {
		return greenLine;
	}

	public void setGreenLine(MapLine greenLine) {
		this.greenLine = greenLine;
	}

}
