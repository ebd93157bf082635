/*
 * Operation read once from JSON keys ID, NAME and CODE and read-only afterwards.
 */
package com.yh.infogo.app.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 作业操作
 */
public class CfgOperation {
    private int id; // 操作ID
    private String name; // 操作名称
    private String code; // 操作代码

    public CfgOperation(JSONObject op) {
        // A missing ID reads as 0; a missing NAME or CODE stays null.
        id = op.getIntValue("ID");
        name = op.getString("NAME");
        code = op.getString("CODE");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
