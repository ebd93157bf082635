/*
 * Maps integer line-state codes to a draw color and a description, and type() turns a code back
 * into a constant. The codes are not contiguous: they run 0 to 3, then 9, 10 and 11.
 */
package com.yh.infogo.app;

import android.graphics.Color;

public enum LINE_TYPE {
    CREATED(0, Color.argb(0xFF, 0xFF, 0x80, 0xFF), "创建后的颜色"), 
    SELECTED(1, Color.argb(0xFF, 0xFF, 0x80, 0x80), "被选中时的颜色"), 
    ROUTE(2, Color.argb(0xFF, 83, 125, 200), "是行走线时的颜色"), 
    BLACK(3, Color.argb(0xFF, 0, 0, 0), "黑色底线颜色"), 
    SPARKLE(9, Color.argb(0xFF, 255, 0, 0), "点位闪烁颜色，在本颜色和点位当前类型之间每秒闪烁"),
    
    //绿色线路
    DIIECT_SINGLE(10, Color.argb(0xFF, 57, 116, 69), "线路单向"),
    /**
     * Both direction types share one green, so the color alone does not tell one-way lines from
     * two-way lines.
     */
    DIIECT_ALL(11, Color.argb(0xFF, 57, 116, 69), "线路双向");
    
    /** 类型. */
    private int type;
    /** Color */
    private int color;
    /** 描述. */
    private String desc;

    /** 构造. */
    private LINE_TYPE(int type, int color, String desc) {
        this.type = type;
        this.color = color;        
        this.desc = desc;
    }

    /** 获取type. */
    public int getType() {
        return this.type;
    }
   
    /** 获取color */
    public int getColor() {
        return this.color;
    }
    
    /** 获取desc. */
    public String getDesc() {
        return this.desc;
    }
    
    /** 由type获取LINE_TYPE */
    public static LINE_TYPE type(int type) { 
        // Returns null for any code that is not listed, such as 4.
        for (LINE_TYPE m : LINE_TYPE.values()) { 
            if (m.getType() == type) return m;
        } 
        return null;
    } 
}
