/*
 * Holds the map being edited and shown: its points, the lines joining them and the traffic lights
 * on line ends, reached mostly through the lazily created singleton from getInstance. initFromDb
 * swaps in loaded points, lines and lights and restarts point numbering from the largest loaded
 * id. addConnectLinePoint builds lines from pairs of chosen points, and the nearest-point and
 * nearest-line queries map touch coordinates to map items. Pan and zoom calls shift or scale the
 * points and curve control points together, and needSparkle advances one blink step per call.
 * toDbJson writes the map out as fastjson objects using the unscaled initial coordinates.
 */
package com.yh.infogo.app;

import android.graphics.PointF;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.model.RobotRealState;
import com.yh.infogo.app.model.TraffRuleLightPole;
import com.yh.infogo.app.model.TraffRuleLightRed;
import com.yh.infogo.app.util.YHUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 正在使用地图
 */
public class MapInfo {

    /**
     * Singleton slot filled by getInstance; instances made directly through either constructor are
     * not stored here.
     */
    private static MapInfo mapInfo = null;
    private String Name;
    /**
     * Current editing mode; setCurrOperation and needSparkle compare it against T_RULE by index.
     */
    private MAPFUN_CODE currOperation;

    private List<MapPoint> points;
    /**
     * Highest point id handed out so far; generatePointId pre-increments it, and initFromDb raises
     * it to the largest loaded id.
     */
    private int pointSeq = 0;
    private List<MapLine> lines;
    private List<RobotRealState> robotStates;
    /**
     * Line being built by addConnectLinePoint: null before its first point, holds only A after one
     * point, and keeps the finished line after a successful second point until beginConnectLine or
     * delLine clears it.
     */
    private MapLine currConnectLine;
    private int verCode;

    private String imgName;
    private int dbId;
    private int bussAreaId;


    /**
     * 所有信号灯  key:灯的uuid  val:信号灯对象
     */
    private HashMap<String, TrafficLight> lights;

    /**
     * Only dbId is set here; currOperation, the point, line and robot lists and lights all stay
     * null.
     */
    public MapInfo(int dbId) {
        this.dbId = dbId;
    }


    /** 初始化为一张新的地图*/
    public MapInfo() {
        // Starts in VIEW mode with empty lists; lights stays null until initFromDb creates it.
        this.currOperation = MAPFUN_CODE.VIEW;
        this.points = new ArrayList<>();
        this.lines = new ArrayList<>();
        this.robotStates = new ArrayList<>();
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized MapInfo getInstance() {
        if (mapInfo == null) {
            mapInfo = new MapInfo();
        }
        return mapInfo;
    }

    /**
     * Copies the area's scalar fields, then adopts pointsDb and linesDb by reference, so later
     * edits through this map also change the caller's lists.
     */
    public void initFromDb(MapInfo mapArea, List<MapPoint> pointsDb, List<MapLine> linesDb, List<TrafficLight> dbLights) {

        this.dbId = mapArea.getDbId();
        this.Name = mapArea.getName();
        this.imgName = mapArea.getImgName();
        this.verCode = mapArea.getVerCode();
        this.bussAreaId = mapArea.getBussAreaId();

        // Old points and lines are destroyed while the old lists are still held, since after the
        // swap below they are no longer reachable through this map.
        for (MapPoint point : this.points) {
            point.destory();
        }
        for (MapLine line : this.lines) {
            line.destory();
        }

        if (this.lights != null) this.lights.clear();

        this.lines.clear();
        this.points.clear();
        this.lights = null;

        this.lines = linesDb;
        this.points = pointsDb;

        // pointSeq ends at the largest loaded point id, e.g. ids 3, 7 and 5 give 7, so the next
        // generatePointId returns 8; with no loaded points pointSeq keeps its previous value.
        int maxSeq = 0;
        for (MapPoint p : pointsDb) {
            if (p.getPointId() > maxSeq) {
                this.pointSeq = p.getPointId();
                maxSeq = this.pointSeq;
            }
        }

        // Lights are keyed by uuid; if two loaded lights share one, the later one replaces the
        // earlier.
        this.lights = new HashMap<>();
        for (TrafficLight light : dbLights) {
            this.lights.put(light.getUuid(), light);
        }

        // Clearing the pending line makes the next addConnectLinePoint start a fresh line.
        this.currConnectLine = null;
    }

    /**
     * 生成一个新的地图点的顺序id
     */
    private synchronized int generatePointId() {
        // Pre-increment, so on a fresh map the first id handed out is 1.
        this.pointSeq++;
        return this.pointSeq;
    }

    /**
     * 准备连接线，用于初始化数据,开始接受连接线的第一个点
     */
    public void beginConnectLine() {
        // Must run before each new line is started, because after a successful link
        // currConnectLine still holds the finished line and the next point would be compared
        // against its A.
        this.currConnectLine = null;
    }

    /**
     * 根据UUID 获取灯信息
     *
     * @return null空 未找到
     */
    public TrafficLight findTrafficLightByUuid(String lightUuid) {
        // lights is only created by initFromDb, so this lookup needs that call first; an unknown
        // uuid returns null.
        return this.lights.get(lightUuid);
    }

    /**
     * 是否连线成功
     *
     * @return false 连线失败；true连线成功
     */
    public boolean addConnectLinePoint(MapPoint point) {
        boolean result = true;
        // Every chosen point is flagged to blink, whether or not the link succeeds; needSparkle
        // later runs and clears that blink.
        point.setNeedSparkle(true);
        // First point of a line: it becomes A and the call reports success without adding anything
        // to lines.
        if (this.currConnectLine == null) {
            this.currConnectLine = new MapLine();
            this.currConnectLine.setA(point);
        } else {
            // Picking A again fails and leaves the pending line holding only A, so the next point
            // is tried against the same A.
            if (this.currConnectLine.getA().isMe(point.getUuid())) {
                result = false;
            } else {
                // Rejects a pair already joined by any line in either direction, comparing uuids
                // case-insensitively; for example, with line P1 to P2 stored, choosing P2 then P1
                // fails.
                for (MapLine line : this.lines) {
                    if (line.getA().getUuid().equalsIgnoreCase(this.currConnectLine.getA().getUuid())
                            && line.getB().getUuid().equalsIgnoreCase(point.getUuid())) {
                        result = false;
                        break;
                    }

                    if (line.getB().getUuid().equalsIgnoreCase(this.currConnectLine.getA().getUuid())
                            && line.getA().getUuid().equalsIgnoreCase(point.getUuid())) {
                        result = false;
                        break;
                    }
                }
                // On success both endpoints get the line, its lights at both ends are set up, and
                // it joins lines.
                if (result) {
                    this.currConnectLine.setB(point);
                    this.currConnectLine.getA().addConnectLine(this.currConnectLine);
                    this.currConnectLine.getB().addConnectLine(this.currConnectLine);
                    this.currConnectLine.initLightsA();
                    this.currConnectLine.initLightsB();
                    this.lines.add(this.currConnectLine);
                }
            }
        }
        return result;
    }

    /**
     * 获取当前正在创建的线，没创建完成之前都是当前的
     */
    public MapLine getCurrConnectLine() {
        return currConnectLine;
    }

    /**
     * True when no line is pending or the pending one has both ends; false only while A is chosen
     * and B is not.
     */
    public boolean isNewLineCreate() {
        if (this.currConnectLine == null)
            return true;

        if (this.currConnectLine.getA() != null
                && this.currConnectLine.getB() != null)
            return true;

        return false;
    }

    /**
     * 删除指定线
     */
    public void delLine(String uuid) {
        // The list is changed inside the loop only right before break, so the iterator is not
        // advanced after the removal.
        for (MapLine line : this.lines) {
            if (line.isMe(uuid)) {
                // Unlinks the line from both endpoints before destroying it.
                if (line.getA() != null) {
                    line.getA().delConnectLine(line);
                }
                if (line.getB() != null) {
                    line.getB().delConnectLine(line);
                }

                line.destory();
                this.lines.remove(line);
                break;
            }
        }
        // A pending line that holds only A is not in lines, so it is matched and cleared here by
        // uuid as well.
        if (this.currConnectLine != null) {
            if (this.currConnectLine.isMe(uuid)) {
                this.currConnectLine.destory();
                this.currConnectLine = null;
            }
        }
    }

    /**
     * 判断是否有闪烁的点或闪烁的线
     */
    public boolean needSparkle() {
        // Advances each active blink by one step per call and returns true while any point, line
        // or light is still blinking or a traffic-rule endpoint is being shown.
        boolean need = false;
        for (MapPoint p : this.points) {
            if (p.isNeedSparkle()) {
                need = true;
                // A point toggles between its type colour and the SPARKLE colour until
                // sparkledTimes reaches sparkleTimes; e.g. with sparkleTimes 4, four calls toggle
                // it and the fifth restores the type colour and clears the flag and counter.
                if (p.getSparkledTimes() < p.getSparkleTimes()) {
                    if (p.getColor() == p.getType().getColor()) {
                        p.setColor(POINT_TYPE.SPARKLE.getColor());
                    } else {
                        p.setColor(p.getType().getColor());
                    }
                    p.setSparkledTimes(p.getSparkledTimes() + 1);
                } else {
                    p.setColor(p.getType().getColor());
                    p.setNeedSparkle(false);
                    p.setSparkledTimes(0);
                }
            }
        }

        for (MapLine line : this.lines) {

            if (line.isNeedSparkle()) {
                need = true;
                if (line.getSparkledTimes() < line.getSparkleTimes()) {
                    if (line.getColor() == line.getType().getColor()) {
                        line.setColor(LINE_TYPE.SPARKLE.getColor());
                    } else {
                        line.setColor(line.getType().getColor());
                    }
                    line.setSparkledTimes(line.getSparkledTimes() + 1);
                } else {
                    line.setColor(line.getType().getColor());
                    line.setNeedSparkle(false);
                    line.setSparkledTimes(0);
                }
            }

            // A-end lights alternate RED and GREEN, and any other current colour goes to RED
            // first. This branch advances the same sparkledTimes counter as the line and B-light
            // branches, so one call advances it once for each active flag on the line.
            if (line.isNeedSparkleLightA()) {
                need = true;
                if (line.getSparkledTimes() < line.getSparkleTimes()) {

                    if (line.getSparkleLightAColor() != LIGHT_TYPE.RED.getColor()) {
                        line.setSparkleLightAColor(LIGHT_TYPE.RED.getColor());
                    } else {
                        line.setSparkleLightAColor(LIGHT_TYPE.GREEN.getColor());
                    }

                    for (TrafficLight light : line.getLightsA()) {
                        light.setColor(line.getSparkleLightAColor());
                    }

                    line.setSparkledTimes(line.getSparkledTimes() + 1);
                } else {
                    // When done, each A-end light returns to its type colour and both the line
                    // flag and the A-light flag are cleared.
                    for (TrafficLight light : line.getLightsA()) {
                        light.setColor(light.getType().getColor());
                    }
                    line.setNeedSparkle(false);
                    line.setNeedSparkleLightA(false);
                    line.setSparkledTimes(0);
                }
            }

            // Same steps as the A end, applied to the B-end lights.
            if (line.isNeedSparkleLightB()) {
                need = true;
                if (line.getSparkledTimes() < line.getSparkleTimes()) {
                    if (line.getSparkleLightBColor() != LIGHT_TYPE.RED.getColor()) {
                        line.setSparkleLightBColor(LIGHT_TYPE.RED.getColor());
                    } else {
                        line.setSparkleLightBColor(LIGHT_TYPE.GREEN.getColor());
                    }

                    for (TrafficLight light : line.getLightsB()) {
                        light.setColor(line.getSparkleLightBColor());
                    }

                    line.setSparkledTimes(line.getSparkledTimes() + 1);
                } else {
                    for (TrafficLight light : line.getLightsB()) {
                        light.setColor(light.getType().getColor());
                    }
                    line.setNeedSparkleLightB(false);
                    line.setNeedSparkle(false);
                    line.setSparkledTimes(0);
                }
            }
        }

        // In T_RULE mode each endpoint that owns a rule with at least one control pole blinks for
        // as long as the mode lasts, with no step limit, so need stays true.
        if (getInstance().getCurrOperation().getIndex() == MAPFUN_CODE.T_RULE.getIndex()) {
            //当前在设置交通规则
            List<MapPoint> toggledPoints = new ArrayList<>();
            for (MapLine line : this.lines) {
                if (line.getTraffRuleInA() != null && line.getTraffRuleInA().getCtlPoles() != null && !line.getTraffRuleInA().getCtlPoles().isEmpty()) {
                    //A点有规则
                    MapPoint p = line.getA();
                    if (!toggledPoints.contains(p)) {
                        toggledPoints.add(p);
                        if (p.getColor() == p.getType().getColor()) {
                            p.setColor(POINT_TYPE.SPARKLE.getColor());
                        } else {
                            p.setColor(p.getType().getColor());
                        }
                    }
                    need = true;
                }
                if (line.getTraffRuleInB() != null && line.getTraffRuleInB().getCtlPoles() != null && !line.getTraffRuleInB().getCtlPoles().isEmpty()) {
                    //B点有规则
                    MapPoint p = line.getB();
                    if (!toggledPoints.contains(p)) {
                        toggledPoints.add(p);
                        if (p.getColor() == p.getType().getColor()) {
                            p.setColor(POINT_TYPE.SPARKLE.getColor());
                        } else {
                            p.setColor(p.getType().getColor());
                        }
                    }
                    need = true;
                }
            }
        }

        return need;
    }

    /**
     * 查找line距离坐标点最近的 可用红绿灯的点
     */
    public MapPoint getNearTrafficLightPoint(MapLine line, float x, float y) {

        // An end counts only if at least one of its lights is in use; a null or empty list counts
        // as no light.
        boolean isAHaveLight = false;
        if (line.getLightsA() != null && !line.getLightsA().isEmpty()) {
            for (TrafficLight l : line.getLightsA()) {
                if (l.isUse()) {
                    isAHaveLight = true;
                    break;
                }
            }
        }

        boolean isBHaveLight = false;
        if (line.getLightsB() != null && !line.getLightsB().isEmpty()) {
            for (TrafficLight l : line.getLightsB()) {
                if (l.isUse()) {
                    isBHaveLight = true;
                    break;
                }
            }
        }

        // -1 marks an end without a usable light.
        float dsToA = -1f;
        float dsToB = -1f;

        if (isAHaveLight) {
            Log.i("LOGIN", "A点有红绿灯:" + line.getA().getPointId());
            dsToA = YHUtil.getDistince(x, y, line.getA().getX(), line.getA().getY());
        }
        if (isBHaveLight) {
            Log.i("LOGIN", "B点有红绿灯:" + line.getB().getPointId());
            dsToB = YHUtil.getDistince(x, y, line.getB().getX(), line.getB().getY());
        }
        Log.i("LOGIN", "dsToA=" + dsToA + "  dsToB=" + dsToB);

        // Neither end has a usable light.
        if (dsToA == dsToB && dsToB == -1) {
            return null;
        }

        // Picks the nearer end among those with usable lights: A at 30 and B at -1 returns A; A at
        // 10 and B at 30 returns A; A at -1 and B at 25 returns B; equal distances return B.
        if (dsToA >= dsToB) {
            return dsToB > -1 ? line.getB() : line.getA();
        } else {
            return dsToA > -1 ? line.getA() : line.getB();
        }

    }

    /**
     * 坐标是否靠近A点
     */
    public boolean isNearLineLightA(float x, float y) {
        // Uses the line chosen by getNearLine and returns true when the point is no farther from A
        // than from B, so a tie counts as near A; with no lines it returns false.
        MapLine line = this.getNearLine(x, y);
        if (line != null) {
            MapPoint a = line.getA();
            MapPoint b = line.getB();

            float da = YHUtil.getDistince(x, y, a.getX(), a.getY());
            float db = YHUtil.getDistince(x, y, b.getX(), b.getY());

            return da > db ? false : true;
        }
        return false;
    }

    /**
     * 查找离当前点最近的线
     */
    public MapLine getNearLine(float x, float y) {
        // Returns the line with the largest YHUtil.getDegree value for its two endpoints and the
        // given coordinates; ties keep the earlier line, and an empty line list gives null.
        MapLine tmp = null;
        double maxDegree = 0;
        for (MapLine line : this.lines) {
            double d = YHUtil.getDegree(
                    new float[]{line.getA().x, line.getA().y},
                    new float[]{line.getB().x, line.getB().y},
                    new float[]{x, y});

            if (tmp == null) {
                tmp = line;
                maxDegree = d;
                continue;
            } else {
                if (d > maxDegree) {
                    tmp = line;
                    maxDegree = d;
                    continue;
                }
            }

        }
        return tmp;
    }

    /**
     * 获取x,y坐标附近的最近的地图点
     */
    public MapPoint getNearPoint(float x, float y) {
        // Linear scan by YHUtil.getDistince with no distance limit, so any non-empty map returns a
        // point; ties keep the earlier point, and an empty list gives null.
        MapPoint tmp = null;
        float minDistance = 0;
        for (MapPoint p : this.points) {
            float d = YHUtil.getDistince(x, y, p.getX(), p.getY());
            if (tmp == null) {
                tmp = p;
                minDistance = d;
            } else {
                if (d < minDistance) {
                    tmp = p;
                    minDistance = d;
                }
            }
        }
        return tmp;
    }

    /**
     * 添加创建点
     */
    public MapPoint addMapPoint(float x, float y, float initX, float initY) {
        // New points get the CREATED type and the next sequence id and are appended, so the uuid
        // lookups find them and toDbJson saves them.
        MapPoint p = new MapPoint(x, y, initX, initY);
        p.setType(POINT_TYPE.CREATED);
        p.setPointId(this.generatePointId());
        this.points.add(p);

        return p;
    }

    /**
     * 在物理地图集合里查找点对象
     *
     * @param uuid 要查找的点的uuid
     * @return 找到的点，未找到null
     */
    public MapPoint findMapPoint(String uuid) {
        // Same linear uuid search as findMapPointByUuid, without its null check on the list.
        for (MapPoint p : this.points) {
            if (p.isMe(uuid)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Pans the map by offsetting each point and, for lines with model 1, the curve control point;
     * a new two-element array is set rather than the old one changed.
     */
    public void move(float dx, float dy) {
        for (MapPoint p : this.points) {
            p.offset(dx, dy);
        }

        for (MapLine line : this.lines) {
            if (line.getModel() == 1) {
                line.setCurvexy(new float[]{line.getCurvexy()[0] + dx, line.getCurvexy()[1] + dy});
            }
        }

    }


    /**
     * 在物理地图集合中移除点对象
     *
     * @param uuid 要移除的点的uuid
     */
    public void removeMapPoint(String uuid) {
        // Break right after remove keeps the loop from touching the modified list; an unknown uuid
        // leaves the list unchanged.
        for (MapPoint p : this.points) {
            if (p.isMe(uuid)) {
                p.destory();
                this.points.remove(p);
                break;
            }
        }
    }

    public int getBussAreaId() {
        return bussAreaId;
    }

    public void setBussAreaId(int bussAreaId) {
        this.bussAreaId = bussAreaId;
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public String getName() {
        return this.Name;
    }

    public void setName(String name) {
        Name = name;
    }


    public MAPFUN_CODE getCurrOperation() {
        return this.currOperation;
    }

    public void setCurrOperation(MAPFUN_CODE currOperation) {

        // Runs only when leaving T_RULE for another mode: restores the type colours of lines,
        // their endpoints and the lights named in rules, which needSparkle toggles only while in
        // T_RULE and would otherwise leave in whatever colour they had.
        if (this.currOperation.getIndex() == MAPFUN_CODE.T_RULE.getIndex()
                && currOperation.getIndex() != MAPFUN_CODE.T_RULE.getIndex()) {
            //离开交通规则设置时恢复线、点和规则中信号灯的颜色
            for (MapLine line : this.lines) {
                line.setColor(line.getType().getColor());
                line.getA().setColor(line.getA().getType().getColor());
                line.getB().setColor(line.getB().getType().getColor());

                if (line.getTraffRuleInA() != null && line.getTraffRuleInA().getCtlPoles() != null) {
                    // Each pole's light reds name lights by uuid; the light is looked up on the
                    // pole's hold line, on its A end when isLineA is true and its B end otherwise.
                    for (TraffRuleLightPole pole : line.getTraffRuleInA().getCtlPoles()) {
                        for (TraffRuleLightRed lightRed : pole.getLightReds()) {
                            MapLine holdLine = pole.getHoldLine();
                            List<TrafficLight> lights;
                            if (pole.isLineA()) {
                                lights = holdLine.getLightsA();
                            } else {
                                lights = holdLine.getLightsB();
                            }
                            for (TrafficLight light : lights) {
                                if (light.isMe(lightRed.getLightUuid())) {
                                    light.setColor(light.getType().getColor());
                                }
                            }
                        }
                    }
                }

                if (line.getTraffRuleInB() != null && line.getTraffRuleInB().getCtlPoles() != null) {
                    for (TraffRuleLightPole pole : line.getTraffRuleInB().getCtlPoles()) {
                        for (TraffRuleLightRed lightRed : pole.getLightReds()) {
                            MapLine holdLine = pole.getHoldLine();
                            List<TrafficLight> lights;
                            if (pole.isLineA()) {
                                lights = holdLine.getLightsA();
                            } else {
                                lights = holdLine.getLightsB();
                            }
                            for (TrafficLight light : lights) {
                                if (light.isMe(lightRed.getLightUuid())) {
                                    light.setColor(light.getType().getColor());
                                }
                            }
                        }
                    }
                }
            }
        }
        // The mode changes only after restoring, because needSparkle reads it and stops the rule
        // blinking as soon as it is no longer T_RULE.
        this.currOperation = currOperation;
    }

    public List<MapPoint> getPoints() {
        return this.points;
    }

    public List<MapLine> getLines() {
        return this.lines;
    }

    /**
     * Returns the first line whose uuid matches; a null list or no match gives null.
     */
    public MapLine findMapLineByUuid(String lineUuid) {
        if (this.lines != null) {
            for (MapLine line : this.lines) {
                if (line.isMe(lineUuid)) {
                    return line;
                }
            }
        }
        return null;
    }

    /**
     * Same search as findMapPoint but tolerates a null point list, as an instance built with
     * MapInfo(int) has.
     */
    public MapPoint findMapPointByUuid(String uuid) {
        if (this.points != null) {
            for (MapPoint p : this.points) {
                if (p.isMe(uuid))
                    return p;
            }
        }
        return null;
    }

    public List<RobotRealState> getRobotStates() {
        return robotStates;
    }

    public void setRobotStates(List<RobotRealState> robotStates) {
        this.robotStates = robotStates;
    }

    public int getVerCode() {
        return verCode;
    }

    public void setVerCode(int verCode) {
        this.verCode = verCode;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    /**
     * 开始多点触控
     */
    public void zoomStart(PointF midPoint) {

        // Call order for a pinch: zoomStart once with the gesture midpoint, zoomingScale for each
        // update, then zoomEnd.
        for (MapPoint p : this.points) {
            p.beginScale(midPoint);
        }

        for (MapLine line : this.lines) {
            line.beginScale(midPoint);
        }
    }


    /**
     * 结束多点触控
     */
    public void zoomEnd() {
        for (MapPoint p : this.points) {
            p.endScale();
        }

        for (MapLine line : this.lines) {
            line.endScale();
        }
    }

    public void zoomingScale(float scale) {
        for (MapPoint p : this.points) {
            p.scaleset(scale);
        }

        // Only model 1 lines are rescaled here, while beginScale and endScale are applied to every
        // line.
        for (MapLine line : this.lines) {
            if (line.getModel() == 1) {
                line.scaleset(scale);
            }
        }
    }

    /**
     * 缩放原始位置
     */
    public void reset() {
        // Ends any scaling and puts each point back at its initial coordinates and each model 1
        // line's curve point back at its initial value, undoing both move and zoom.
        for (MapPoint p : this.points) {
            p.endScale();
            p.x = p.getInitX();
            p.y = p.getInitY();
        }

        for (MapLine line : this.lines) {
            line.endScale();

            if (line.getModel() == 1) {
                line.setCurvexy(line.getCurveInitxy());
            }
        }
    }

    /**
     * Builds the save payload from the unscaled initial coordinates (initX, initY and the initial
     * curve point), so pan and zoom are not stored; each ID key is written only when that item's
     * dbId is nonzero.
     */
    public JSONObject toDbJson() {
        JSONObject mapJson = new JSONObject();
        JSONArray pointsJson = new JSONArray();
        JSONArray linesJson = new JSONArray();

        for (MapPoint point : this.points) {

            JSONObject pJson = new JSONObject();
            if (point.getDbId() != 0) pJson.put("ID", point.getDbId());
            pJson.put("UUID", point.getUuid());
            pJson.put("X", point.getInitX());
            pJson.put("Y", point.getInitY());
            pJson.put("SEQ", point.getPointId());
            pJson.put("TYPE", point.getType().getType());
            pJson.put("IS_SHOW", point.isShow());
            pJson.put("SHOW_TXT", point.getShowText());
            pJson.put("BUSS_POINT_ID", point.getBussPointId());
            pJson.put("HAVE_CTL_RADIUS", point.isHaveCtlRadius());
            pJson.put("CTL_RADIUS", point.getCtlRadius());
            pJson.put("SHOW_TYPE", point.getShowType());
            pointsJson.add(pJson);
        }

        for (MapLine line : this.lines) {
            JSONObject json = new JSONObject();
            if (line.getDbId() != 0) json.put("ID", line.getDbId());
            json.put("UUID", line.getUuid());

            json.put("POINT_A_UUID", line.getA().getUuid());
            json.put("POINT_B_UUID", line.getB().getUuid());

            json.put("MODEL", line.getModel());
            json.put("DIRECTION", line.getDirection().getDirect());
            json.put("CURVE_X", line.getCurveInitxy()[0]);
            json.put("CURVE_Y", line.getCurveInitxy()[1]);
            json.put("IS_USE_LIGHTA", line.isUseLightsA());
            json.put("IS_USE_LIGHTB", line.isUseLightsB());
            json.put("IS_SHOW_LIGHTA", line.isShowLightsA());
            json.put("IS_SHOW_LIGHTB", line.isShowLightsB());
            json.put("TYPE", line.getType().getType());
            json.put("MAX_SPEED", line.getMaxSpeed());
            json.put("CTL_SPEED", line.getCtlSpeed());
            json.put("BLOCK_AUTO", line.isBlockAuto());
            json.put("BLOCK_OPEN", line.isBlockOpen());
            json.put("LINE_LEN", line.getLen());

            // A-end and B-end lights go to separate arrays, each entry carrying IS_A and the uuids
            // of its own line, its point and the line it controls.
            JSONArray lights = new JSONArray();
            for (TrafficLight light : line.getLightsA()) {
                JSONObject lightJson = new JSONObject();
                if (light.getDbId() != 0) lightJson.put("ID", light.getDbId());
                lightJson.put("IS_A", true);
                lightJson.put("UUID", light.getUuid());
                lightJson.put("LOGIC_ATLINE_UUID", light.getAtLine().getUuid());
                lightJson.put("LOGIC_POINT_UUID", light.getPoint().getUuid());
                lightJson.put("LOGIC_CTLLINE_UUID", light.getCtlLine().getUuid());
                lightJson.put("IS_USE", light.isUse());
                lights.add(lightJson);
            }
            json.put("LIGHTA", lights);

            lights = new JSONArray();
            for (TrafficLight light : line.getLightsB()) {
                JSONObject lightJson = new JSONObject();
                if (light.getDbId() != 0) lightJson.put("ID", light.getDbId());
                lightJson.put("IS_A", false);
                lightJson.put("UUID", light.getUuid());
                lightJson.put("LOGIC_ATLINE_UUID", light.getAtLine().getUuid());
                lightJson.put("LOGIC_POINT_UUID", light.getPoint().getUuid());
                lightJson.put("LOGIC_CTLLINE_UUID", light.getCtlLine().getUuid());
                lightJson.put("IS_USE", light.isUse());
                lights.add(lightJson);
            }
            json.put("LIGHTB", lights);
            linesJson.add(json);
        }

        mapJson.put("POINTS", pointsJson);
        mapJson.put("LINES", linesJson);
        // The map-level ID follows the same nonzero rule as points, lines and lights.
        if (dbId != 0) mapJson.put("ID", dbId);
        mapJson.put("NAME", Name);
        mapJson.put("BUSS_AREA_ID", getBussAreaId());

        return mapJson;
    }
}
