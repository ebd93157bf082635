/*
 * Lists the route directions, each with a numeric code, an image resource name and a label.
 * direct() turns a stored code back into a constant, and getAllStr() gives the labels for display.
 */
package com.yh.infogo.app;

/** 线路方向*/
public enum LINE_DIRECTION { 
    /**
     * NO has no image name, so getImgName() returns null for it.
     */
    NO(0,  null      , "未设置"), 
    A_2_B(1,   "traffic_arrow_0", "A->B"),
    B_2_A(2,   "traffic_arrow_1", "B->A"), 
    ALL(3,  "traffic_arrow_2",    "双    向");
    private int      direct;    
    private String   imgName;  
    private String   desc;   
    private LINE_DIRECTION(int direct, String imgName, String desc){
        this.direct = direct;
        this.imgName = imgName;
        this.desc = desc;
    }
    
    /** 获取显示的字符串 */
    public static String[] getAllStr() {
        // The labels follow codes 0 to 3 in order, so an index into this array equals the direct
        // code.
        String str[] = { NO.desc,A_2_B.desc, B_2_A.desc, ALL.desc};
        return str;
    }
    
    /** 由direct获取LINE_DIRECTION */
    public static LINE_DIRECTION direct(int direct) { 
        for (LINE_DIRECTION m : LINE_DIRECTION.values()) { 
            if (m.getDirect() == direct) return m;
        } 
        return null;
    }
    
    /** Getter */
    public int getDirect() {
        return direct;
    }
    
    /** Setter */
    public void setDirect(int direct) {
        this.direct = direct;
    }
    /** Getter */
    public String getImgName() {
        return imgName;
    }
    /** Setter */
    public void setImgName(String imgName) {
        this.imgName = imgName;
    }
    /** Getter */
    public String getDesc() {
        return desc;
    }
    /** Setter */
    public void setDesc(String desc) {
        this.desc = desc;
    }   
}
