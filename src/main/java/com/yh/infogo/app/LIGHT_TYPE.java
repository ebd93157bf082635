/*
 * Maps integer light-state codes to a draw color and a description. type() turns a stored code
 * back into a constant, and isMe() compares codes. RED and SPARKLE share the same pure red.
 */
package com.yh.infogo.app;

import android.graphics.Color;

public enum LIGHT_TYPE {
    INVALID(0, Color.argb(0xFF, 0x80, 0, 0xFF), "未启用"), 
    RED(1, Color.argb(0xFF, 255, 0, 0), "红灯"), 
    GREEN(2, Color.argb(0xFF, 0, 255, 0), "绿灯"), 
    POLE(3, Color.argb(0xFF, 255, 255, 0), "杆子颜色"), 
    SPARKLE(9, Color.argb(0xFF, 255, 0, 0), "闪烁色");
    
    /** 类型. */
    private int type;
    /** Color */
    private int color;
    /** 描述. */
    private String desc;

    /** 构造. */
    private LIGHT_TYPE(int type, int color, String desc) {
        this.type = type;
        this.color = color;        
        this.desc = desc;
    }
    
    /** 是我们定义的类型吗？ */
    public boolean isMe(LIGHT_TYPE t) {
        // A null argument counts as no match rather than throwing.
        if (t == null) return false;
        return isMe(t.type);
    }

    /** 是我们定义的类型吗？ */
    public boolean isMe(int type) {
        return this.type == type;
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
    
    /** 由type获取 LIGHT_TYPE */
    public static LIGHT_TYPE type(int type) { 
        // Scans the constants in order. A code that is not listed, such as 5, returns null, so
        // callers must check the result.
        for (LIGHT_TYPE m : LIGHT_TYPE.values()) { 
            if (m.getType() == type) return m;
        } 
        return null;
    } 
}
