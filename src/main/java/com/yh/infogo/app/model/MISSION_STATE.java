/*
 * Lists the states a mission can be in, each with an integer code and a display message, and
 * converts between them. Lookups by code scan the values in order; codes 0 to 7 are each used
 * once.
 */
package com.yh.infogo.app.model;

import com.alibaba.fastjson.JSONObject;

public enum MISSION_STATE {
    NOEXEC(0, "未执行"), EXECUTING(1, "正在执行"), FINISHED(2, "已执行完成"),
    PAUSE(3, "暂停"), ERRWAIT(4, "出错待人工处理"), CANCELLING(5, "取消中"),
    CANCELLED(6, "取消完成"), STOP(7,"异常终止");

    private int code;
    private String msg;

    private MISSION_STATE(int code, String msg) {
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
     * Returns null for any code outside 0 to 7, for example msg(9).
     */
    public static String msg(int code) {
        for (MISSION_STATE m : MISSION_STATE.values()) {
            if (m.getCode() == code) {
                return m.getMsg();
            }
        }
        return null;
    }

    /**
     * code(5) returns CANCELLING; an unknown code returns null, so callers must check before
     * calling methods on the result.
     */
    public static MISSION_STATE code(int code) {
        for (MISSION_STATE m : MISSION_STATE.values()) {
            if (m.getCode() == code) {
                return m;
            }

        }
        return null;
    }

}
