/*
 * Pairs robot status type codes with an opaque display color, built by Android's Color.argb from
 * alpha 255 plus red, green and blue parts, and a description. Lookup by type returns the first
 * entry, in declaration order, whose code matches.
 */
package com.yh.infogo.app.model;

import android.graphics.Color;

public enum ROBOT_STATUS_COLOR {
    /**
     * Several types share one color: NONE, WAITING and FAILED all use full red.
     */
    NONE(0, Color.argb(255, 255, 0, 0), "NONE"),
    WAITING(1, Color.argb(255, 255, 0, 0), "WAITING"), RUNING(2, Color.argb(255, 0, 176, 80), "RUNING-浅蓝色"),
    /**
     * Three entries carry type 8, so type(8) returns MAGNETIC_LINE_1, the first of them declared;
     * MAGNETIC_LINE_2 and MANUOFFLINE cannot be reached through that lookup.
     */
    MAGNETIC_LINE_1(8, Color.argb(255, 167, 167, 167), "磁条车线路中间状态颜色，线路中间"),
    MAGNETIC_LINE_2(8, Color.argb(255, 208, 208, 208), "磁条车线路中间状态颜色，线路目标点"),

    SUSPENDED(3, Color.argb(255, 237, 125, 49), "暂停-浅红色"),
    COMPLETED(4, Color.argb(255, 91, 155, 213), "到站-蓝色"),
    FAILED(5, Color.argb(255, 255, 0, 0), "失败-红色"),
    CANCELED(6, Color.argb(255, 91, 155, 213), "取消站点任务-浅蓝色"),
    BLOCK(7, Color.argb(255, 97, 39, 141), "障停"),
    MANUOFFLINE(8, Color.argb(255, 128, 0, 0), "人工离线");

    private int type;
    private int color;
    private String desc;

    private ROBOT_STATUS_COLOR(int type, int color, String desc) {
        this.type = type;
        this.color = color;
        this.desc = desc;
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

    public static ROBOT_STATUS_COLOR type(int type) {
        for (ROBOT_STATUS_COLOR m : ROBOT_STATUS_COLOR.values()) {
            if (m.getType() == type) {
                return m;
            }
        }
        return null;
    }

}
