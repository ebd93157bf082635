/*
 * Enumerates the map screen's operation modes, each pairing a numeric index with a display label;
 * the indices 0 to 10 follow the list documented for MAIN_FUN. Static lookups turn an index or
 * label back into its constant and return null when nothing matches.
 */
package com.yh.infogo.app;

public enum MAPFUN_CODE {
    VIEW(0, "看    图"),
    P_CREATE(1, "建    点"),
    P_SELECT(2, "选    点"),
    L_CREATE(3, "连    线"),
    L_SELECT(4, "选    线"),
    T_RULE(5, "交    规"),
    LIGHT(6, "红 绿 灯"),
    TRACTL(7, "交 管 区"),
    AGVPOINT(8, "AGV定点"),
    MOVROBOT(9, "小车控制"),
    SIMULATION(10, "仿    真");

    private int index;
    private String operation;

    MAPFUN_CODE(int index, String operation) {
        this.index = index;
        this.operation = operation;
    }

    /**
     * Linear scan returning the first constant with this index, e.g. index(3) gives L_CREATE and
     * index(11) gives null.
     */
    public static MAPFUN_CODE index(int index) {
        for (MAPFUN_CODE m : MAPFUN_CODE.values()) {
            if (m.getIndex() == index) {
                return m;
            }
        }
        return null;
    }

    /**
     * Label must match including its inner spaces, so "看图" without them matches nothing; a null
     * argument also yields null.
     */
    public static MAPFUN_CODE operation(String operation) {
        for (MAPFUN_CODE m : MAPFUN_CODE.values()) {
            if (m.operation.equalsIgnoreCase(operation)) {
                return m;
            }
        }
        return null;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Changes the single shared constant, so later index lookups see the new value.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

}
