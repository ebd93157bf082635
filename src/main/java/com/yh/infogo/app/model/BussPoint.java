/*
 * Holds one business point read from a database row and, through one shared instance, the full
 * list of such points. Callers get the shared object from getInstance, fill it with
 * init(JSONArray), then look points up by id or ask for those not marked as used. Only the shared
 * instance gets a points list; objects built from a JSON row leave it null, so the list methods
 * belong on getInstance().
 */
package com.yh.infogo.app.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.POINT_TYPE;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务点位
 */
public class BussPoint {
    public static final String ALL = "--所有点位--";
    private int id; // 点位ID
    private String name; // 点位名称
    private String nameMap;// 地图点位名称

    private String code; // 点位代码
    private String desc; // 点位描述
    private int areaId; // 所属区域
    private POINT_TYPE type; // 点位类型
    private int noMissWaitTime; // 空车等待超时

    private boolean isUsed;// 是否被使用

    private List<BussPoint> points; // 列表

    /**
     * volatile, so a thread that sees a non-null instance in getInstance also sees its points list
     * already set.
     */
    private static volatile BussPoint instance = null;

    /**
     * Synchronized and checked again, so two threads that both pass the null test in getInstance
     * still create only one holder; the list is set before the holder is published.
     */
    private synchronized static void init() {
        if (instance == null) {
            BussPoint holder = new BussPoint();
            holder.points = new ArrayList<BussPoint>();
            instance = holder;
        }
    }

    public static BussPoint getInstance() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    // 采用数据库同步方式，一次性读取该表数据，生成Object列表， 其他地方需要时引用该列表
    public BussPoint() {}

    /**
     * Maps one row's columns onto the fields; fastjson's getIntValue gives 0 and getString gives
     * null for a missing key. Every point starts unused.
     */
    public BussPoint(JSONObject op) {
        id = op.getIntValue("ID");
        name = op.getString("POINT_NAME");
        nameMap = op.getString("POINT_NAME_MAP");
        code = op.getString("POINT_CODE");
        desc = op.getString("POINT_DESC");
        areaId = op.getIntValue("AREA_ID");
        type = POINT_TYPE.type(op.getIntValue("POINT_TYPE"));
        noMissWaitTime = op.getIntValue("NOMISS_WATITIME");
        isUsed = false;
    }

    /**
     * Replaces rather than appends: the list is cleared first, so calling this twice with a 3-row
     * array leaves 3 points, in array order.
     */
    public void init(JSONArray array) {
        this.destory();
        for (int i = 0; i < array.size(); i++) {
            this.points.add(new BussPoint(array.getJSONObject(i)));
        }
    }

    /**
     * Linear search in load order; if two rows share an id the first loaded wins, and an unknown
     * id returns null.
     */
    public BussPoint getBussPointById(int bussPointId) {
        for (BussPoint p : points) {
            if (p.getId() == bussPointId) {
                return p;
            }
        }
        return null;
    }

    /**
     * Builds a new list on each call, so callers may change it without touching the shared list,
     * though the point objects inside are shared.
     */
    public List<BussPoint> getNoUsedPoints() {
        List<BussPoint> mypoints = new ArrayList<BussPoint>();
        for (BussPoint p : points) {
            if (p.isUsed == false) {
                mypoints.add(p);
            }
        }
        return mypoints;
    }

    private void destory() {
        this.points.clear();
    }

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

    public String getNameMap() {
        return nameMap;
    }

    public void setNameMap(String nameMap) {
        this.nameMap = nameMap;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public POINT_TYPE getType() {
        return type;
    }

    public void setType(POINT_TYPE type) {
        this.type = type;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public void setUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    public int getNoMissWaitTime() {
        return noMissWaitTime;
    }

    public void setNoMissWaitTime(int noMissWaitTime) {
        this.noMissWaitTime = noMissWaitTime;
    }

}
