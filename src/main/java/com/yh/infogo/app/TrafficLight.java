/*
 * Models a light placed at a map point on one line that governs another line, identified by a
 * generated uuid, with a type that sets its color. A new light starts unused, with the INVALID
 * type and that type's color. A name built from the point ids of the control line gives a second
 * way to match a light.
 */
package com.yh.infogo.app;

import com.yh.infogo.app.util.YHUtil;

public class TrafficLight {
	public static final int POLE_LEN_ONE=15;
	public static final int DISTANCE_P=60;
	private String uuid;
	private MapPoint point;
	private MapLine atLine;
	private MapLine ctlLine;
	private LIGHT_TYPE type;
	private int color;
	private int id;
	private String name;
	private int dbId;
	private int redNum;
	private boolean isUse;
	
	public boolean isUse() {
		return isUse;
	}

	public void setUse(boolean isUse) {
		this.isUse = isUse;
	}

	public LIGHT_TYPE getType() {
		return type;
	}

	public void setType(LIGHT_TYPE type) {
		this.type = type;
		// Color follows the type here; setColor can later set it to something else.
		this.color=type.getColor();
	}

	public TrafficLight(MapPoint point,MapLine atLine,MapLine ctlLine)
	{
		this.uuid=YHUtil.getUUID();
		this.point=point;
		this.atLine=atLine;
		this.ctlLine=ctlLine;
		this.isUse=false;
		this.type=LIGHT_TYPE.INVALID;
		this.color=this.type.getColor();
	}
	public String getUuid() {
		return uuid;
	}
	public MapPoint getPoint() {
		return point;
	}
	public MapLine getAtLine() {
		return atLine;
	}
	public MapLine getCtlLine() {
		return ctlLine;
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}
	
	public boolean isMe(String uuid)
	{
		return this.uuid.equalsIgnoreCase(uuid);
	}
	
	public String getCtlLineName()
	{
		// Name runs from this light's point to the other end of ctlLine. With point id 3 at end A
		// and id 7 at end B it yields 3->7. When the point is not end A, end A is taken as the
		// other end.
		String lineName=this.point.getPointId()+"->";
		if(this.ctlLine.getA().isMe(this.point.getUuid()))
		{
			lineName+=this.ctlLine.getB().getPointId();
		}
		else
		{
			lineName+=this.ctlLine.getA().getPointId();
		}
		return lineName;
	}
	
	public boolean isMeByCtlLineName(String ctlLineName)
	{
		return this.getCtlLineName().equalsIgnoreCase(ctlLineName);
	}

	public int getRedNum() {
		return redNum;
	}

	public void setRedNum(int redNum) {
		this.redNum = redNum;
	}
	/**
	 * Drops all references, after which getCtlLineName cannot work, so call it only when the light
	 * is discarded.
	 */
	public void destory()
	{
		this.point=null;
		this.atLine=null;
		this.ctlLine=null;
		this.type=null;
	}
}
