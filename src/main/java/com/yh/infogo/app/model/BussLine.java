/*
 * Business line held as plain fields set one by one through setters; only the id and name can be
 * read back.
 */
package com.yh.infogo.app.model;

/**
 * 业务路线
 */
public class BussLine {
    private int id; // 路线ID
    private String name; // 路线名称
    private String code; // 路线代码
    private String desc; // 路线描述
    private int areaId; // 所属区域

    /**
     * Nothing is filled in here: id and areaId start at 0 and the texts at null until the setters
     * run.
     */
    public BussLine() {}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }
}
