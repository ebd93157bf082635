/*
 * Point categories, each with a numeric code, an opaque ARGB colour, a display label and a
 * description. Lookups go by code or by label and return null when nothing matches.
 */
package com.yh.infogo.app;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public enum  POINT_TYPE {
	CREATED(0,Color.argb(0xff, 0x80, 0x0, 0xFF),"创建","点创建后的颜色"), 
	SELECTED(1, Color.argb(0xff, 0xff, 0, 0),"选中","点被选中时的颜色"),
	ROUTE(2,Color.argb(0xff, 0, 0xff, 0),"行走点","是行走点位时的颜色"),
	OPERATION(3,Color.argb(0xff, 0x80, 0xff, 0x80),"作业点","是操作工位时的颜色"), 
	RECHARGE(4,Color.argb(0xff, 0x80, 0xff, 0xff),"充电点","是充电点位时的颜色"),
	REST(5, Color.argb(0xff, 0, 0, 0xff),"休息区","是休息区点位的颜色"),
	LIFT(6, Color.argb(0xff, 0x80, 0xff, 0x80),"电梯内","是操作工位时的颜色"),
	LIFT_AHEAD(7, Color.argb(0xff, 0x80, 0xff, 0x80),"电梯口","是操作工位时的颜色"),
	/**
	 * Codes skip 8, so type(8) returns null.
	 */
	SPARKLE(9,Color.argb(0xff, 0xff, 0, 0),"闪烁","点位闪烁颜色，在本颜色和点位当前类型之间每秒闪烁")
	;
	
	private int type,color;
	private String name,desc;
	POINT_TYPE(int _type,int _color,String _name,String _desc){
		type=_type;
		color=_color;
		name=_name;
		desc=_desc;
	}
	public int getType() {
		return type;
	}
	public int getColor() {
		return color;
	}
	public String getDesc() {
		return desc;
	}
	public String getName() {
		return name;
	}
	public boolean isMe(int _type) {
		return type == _type;
	}

    public boolean isMe(POINT_TYPE t) {
    	if(t == null)
    		return false;
        return isMe(t.type);
    }
    
    /**
     * Matches the display label ignoring case, not the constant's identifier; a null argument
     * matches nothing and yields null.
     */
    public static POINT_TYPE name(String name) {
        for (POINT_TYPE m : values()) {
            if (m.name.equalsIgnoreCase(name))
                return m;
        }
        return null;
    }

	/**
	 * Returns the first constant with that code; each code appears only once.
	 */
	public static POINT_TYPE type(int pointType) {
        for (POINT_TYPE m : values()) {
            if (m.getType()==pointType)
                return m;
        }
        return null;
	}
	
	/**
	 * Returns a new list in declaration order, so callers may change it without affecting the
	 * enum.
	 */
	public static List<POINT_TYPE> getAllType(){
		List<POINT_TYPE>	types=new ArrayList<POINT_TYPE>();
        for (POINT_TYPE m : values()) {
        	types.add(m);
        }
        return types;
	}
}
