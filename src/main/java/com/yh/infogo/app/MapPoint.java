/*
 * Models a map point with current screen coordinates, original coordinates and the lines that meet
 * at it. A zoom follows beginScale, scaleset, endScale: while it is active, getX and getY report
 * the position scaled about the pinch midpoint, and endScale writes that position back into x and
 * y. addConnectLine and delConnectLine keep the traffic lights of the other lines joined here in
 * step with the line list. destory deletes every attached line through MapInfo and releases the
 * linked business point.
 */
package com.yh.infogo.app;

import android.graphics.Color;
import android.graphics.PointF;

import com.yh.infogo.app.model.BussPoint;
import com.yh.infogo.app.util.YHUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图点
 *
 */
public class MapPoint extends Sparkle {
	// 点移动时的偏移量
	private float xOffset;
	private float yOffset;

	/**
	 * MapLine reads these fields directly for its midpoint and angle math, so those results ignore
	 * any zoom in progress, whereas getX and getY include it.
	 */
	public float x;// 当前点的坐标
	public float y;// 当前点的坐标
	private float initX;// 当前点的坐标(原始)
	private float initY;// 当前点的坐标(原始)

	private boolean isShow;// m模式 - 是否显示

	private String uuid;// 唯一id
	private boolean isSelected;// 状态 - 是否被选中
	private POINT_TYPE type;// 类型 - 作地图 状态
	private int color;// 颜色 - 作地图 状态

	private int bussPointId;// 实际点资料id
	private int pointId;// 当前点id
	private String showText;// 显示文本 - 地图显示的文本,默认id
	private int showType;// 显示文本的类型

	private int dbId;

	/** 连接到该点的线路 */
	private List<MapLine> lines;

	public static final float FONT_SIZE = 20;
	public static final int FONT_COLOR = Color.argb(255, 255, 0, 0);

	// 父类敏感点半径
	public static final int radius_0 = 4;

	public static final int radius_1 = 7;

	public static final int COLOR_DEFAULT = Color.argb(255, 138, 43, 226);
	public static final int COLOR_SELECTED = Color.argb(255, 255, 0, 0);

	public static final int radius_2 = 7;

	// 根据缩放比例而来
	private float scale;// 缩放比例
	private float scaleStartX, scaleStartY;// 拖动的缩放中开始的 x y
	private PointF midPoint;
	private boolean inScale = false;

	private boolean haveCtlRadius;// 是否开启 控制半径 - 车辆仿真功能
	private String ctlRadius;

	public MapPoint(float x, float y, float initX, float initY) {
		xOffset = 0;
		yOffset = 0;

		this.x = x;
		this.y = y;
		this.initX = initX;
		this.initY = initY;

		isShow = true;

		uuid = YHUtil.getUUID();
		type = POINT_TYPE.CREATED;
		color = type.getColor();

		lines = new ArrayList<MapLine>();

	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public float getX() {
		return inScale ? getScalePX() : x;
	}

	public float getY() {
		return inScale ? getScalePY() : y;
	}

	public int getShowTextLen(String oStr) {
		int len = 0;
		// Counts width in half-width units: a character that YHUtil.isChinese accepts counts 2 and
		// any other counts 1, so one such character plus one ASCII letter gives 3.
		for (int i = 0; i < oStr.length(); i++) {
			if (YHUtil.isChinese(oStr.charAt(i))) {
				len += 2;
			} else {
				len++;
			}
		}
		return len;
	}

	public float getFontX(String fontName) {
		// The arithmetic is done in integers before the subtraction: a length of 3 gives 3 × 7 × 8
		// / 10 = 16 (168 truncated), so the text starts 16 units left of the point.
		return getX() - getShowTextLen(fontName) * 7 * 8 / 10;
	}

	public float getFontY(String fontName) {
		return getY() + 7;
	}

	public float getInitX() {
		return initX;
	}

	public float getInitY() {
		return initY;
	}

	public void setInitX(float initX) {
		this.initX = initX;
	}

	public void setInitY(float intY) {
		this.initY = intY;
	}

	public float getScalePX() {
		// Scales the snapshot about midPoint: start 50, midpoint 40 and scale 1.5 give 50 + 0.5 ×
		// 10 = 55.
		return inScale ? scaleStartX + (scale - 1) * (scaleStartX - midPoint.x)
				: x;
	};

	public float getScalePY() {
		return inScale ? scaleStartY + (scale - 1) * (scaleStartY - midPoint.y)
				: y;
	};

	@Override
	public void scaleset(float scale) {
		this.scale = scale;
	}

	public void offset(float xOffset, float yOffset) {
		this.x += xOffset;
		this.y += yOffset;
	}

	@Override
	public void scaleset(float mscale_x, float mtrans_x, float mscale_y,
			float mtrans_y) {
		// Applies a scale and a translation directly to the current position, so x 10 with scale 2
		// and translation 5 becomes 25. Initial coordinates and any zoom in progress are left as
		// they are.
		this.x = x * mscale_x + 1 * mtrans_x;
		this.y = y * mscale_y + 1 * mtrans_y;
	}

	@Override
	public void beginScale(PointF midPoint) {
		this.scaleStartX = x;
		this.scaleStartY = y;
		this.midPoint = midPoint;
		inScale = true;
	}

	@Override
	public void endScale() {
		if (inScale) {
			// Without a midpoint the zoom is dropped, and x and y keep their pre-zoom values.
			if (midPoint != null) {
				x = getScalePX();
				y = getScalePY();
			}
			inScale = false;
			midPoint = null;
		}
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getUuid() {
		return uuid;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public POINT_TYPE getType() {
		return type;
	}

	public void setType(POINT_TYPE type) {
		this.type = type;
		// The color follows the type and overrides any earlier setColor.
		color = type.getColor();
	}

	public boolean isMe(String uuid) {
		return this.uuid.equalsIgnoreCase(uuid);
	}

	public String getShowText() {
		// Falls back to the point id as text when no text has been set.
		return showText == null ? pointId + "" : showText;
	}

	public void setShowText(String showText) {
		this.showText = showText;
	}

	public int getPointId() {
		return pointId;
	}

	public void setPointId(int pointId) {
		this.pointId = pointId;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getBussPointId() {
		return bussPointId;
	}

	public void setBussPointId(int bussPointId) {
		this.bussPointId = bussPointId;
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	/**
	 * 添加相连线路 - 初始化
	 * 
	 * @param line
	 */
	public void addConnectLineFromInit(MapLine line) {
		// Adds the line without creating any traffic lights, and ignores a line whose uuid is
		// already present.
		boolean have = false;
		for (MapLine _line : lines) {
			if (_line.isMe(line.getUuid())) {
				have = true;
				break;
			}
		}
		if (!have) {
			lines.add(line);
		}
	}

	/**
	 * 添加相连线路 不是 初始化状态
	 * 
	 * 同时针对每个交通灯 自动添加新线对应的控制线闭塞
	 * 
	 * @param line
	 */
	public void addConnectLine(MapLine line) {
		boolean have = false;
		for (MapLine _line : lines) {
			if (_line.isMe(line.getUuid())) {
				have = true;
				break;
			}
		}
		if (!have) {
			// 每个交通灯 自动添加新线对应的控制线闭塞
			for (MapLine oneLine : lines) {
				oneLine.addLightFromLine(this, line);
			}

			lines.add(line);
		}
	}

	public List<MapLine> getLines() {
		return lines;
	}

	/**
	 * 删除相连路径
	 * 
	 * 如有从这个点开始的交通灯 自动删除对应的控制线
	 * 
	 * @param line
	 */
	public void delConnectLine(MapLine line) {
		for (MapLine _line : lines) {
			if (_line.isMe(line.getUuid())) {
				// The loop stops right after the removal, so iteration never continues over the
				// changed list.
				lines.remove(_line);
				break;
			}
		}

		// 每个交通灯 自动删除相关的控制线
		for (MapLine _line : lines) {
			// Each remaining line drops its light at this point that the removed line controlled.
			if (!_line.isMe(line.getUuid())) {
				_line.delLightFromLine(this, line);
			}
		}
	}

	public void destory() {
		midPoint = null;
		// Relies on MapInfo.delLine taking the line off this point's list; if it did not, this
		// loop would not end.
		while (!lines.isEmpty()) {
			MapInfo.getInstance().delLine(lines.get(0).getUuid());
		}
		// Only a positive id links to a business point, which is then marked unused again.
		if (bussPointId > 0) {
			BussPoint bussP = BussPoint.getInstance().getBussPointById(
					bussPointId);
			if (bussP != null) {
				bussP.setUsed(false);
			}
		}

		// After this the point has no line list, so lines must not be added or removed afterwards.
		lines.clear();
		lines = null;
	}

	public boolean isHaveCtlRadius() {
		return haveCtlRadius;
	}

	public void setHaveCtlRadius(boolean isHaveCtlRadius) {
		this.haveCtlRadius = isHaveCtlRadius;
	}

	public String getCtlRadius() {
		return ctlRadius;
	}

	public void setCtlRadius(String str) {
		this.ctlRadius = str;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

}
