/*
 * Names the two navigation modes, laser and magnetic, with codes 0 and 1, and converts between
 * codes, enum values and messages.
 */
package com.yh.infogo.app.model;

import com.alibaba.fastjson.JSONObject;

public enum NAVIGATION_MODEL {
    LASER(0, "激光导航"), MAGNETI(1, "磁导航");

    private int code;
    private String msg;

    private NAVIGATION_MODEL(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Builds a new object on each call, so callers may add keys without affecting the enum.
     */
    public JSONObject getMsgJson() {
        JSONObject rst = new JSONObject();
        rst.put("code", code);
        rst.put("msg", msg);
        return rst;
    }

    public static String msg(int code) {
        for (NAVIGATION_MODEL m : NAVIGATION_MODEL.values()) {
            if (m.getCode() == code) {
                return m.getMsg();
            }
        }
        return null;
    }

    /**
     * Any code other than 0 and 1 gives null.
     */
    public static NAVIGATION_MODEL code(int code) {
        for (NAVIGATION_MODEL m : NAVIGATION_MODEL.values()) {
            if (m.getCode() == code) {
                return m;
            }
        }
        return null;
    }
}
