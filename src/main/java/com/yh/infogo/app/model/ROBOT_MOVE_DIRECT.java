/*
 * Lists the four move directions, forward, back, left and right, as codes 0 to 3 with display
 * messages, and converts codes to values or messages.
 */
package com.yh.infogo.app.model;

import com.alibaba.fastjson.JSONObject;

public enum ROBOT_MOVE_DIRECT {
    AHEAD(0, "前进"), BACK(1, "后退"), LEFT(2, "左移"), RIGHT(3, "右移");

    private int code;
    private String msg;

    private ROBOT_MOVE_DIRECT(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JSONObject getMsgJson() {
        JSONObject rst = new JSONObject();
        rst.put("code", code);
        rst.put("msg", msg);
        return rst;
    }

    /**
     * Linear scan over the four values; an unknown code such as 4 returns null rather than
     * throwing.
     */
    public static String msg(int code) {
        for (ROBOT_MOVE_DIRECT m : ROBOT_MOVE_DIRECT.values()) {
            if (m.getCode() == code) {
                return m.getMsg();
            }
        }
        return null;
    }

    /**
     * code(2) returns LEFT; no match gives null.
     */
    public static ROBOT_MOVE_DIRECT code(int code) {
        for (ROBOT_MOVE_DIRECT m : ROBOT_MOVE_DIRECT.values()) {
            if (m.getCode() == code) {
                return m;
            }
        }
        return null;
    }

}
