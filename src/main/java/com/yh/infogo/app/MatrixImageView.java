/*
 * Shows a map image that the user pans with one finger and pinch-zooms with two, keeping the
 * marker points in step and forwarding each gesture to a MapOpInterface. onTouch builds the new
 * transform in matrix from a snapshot of the image matrix taken when the gesture began
 * (currentMatrix) plus the total translation or scale so far, then applies it with setImageMatrix.
 * The markers and the operation receive the same changes. The same matrix is inverted to turn
 * screen taps into image coordinates, so taps are reported in both systems. onDraw renders the
 * optional SVG and then lets the operation draw; touches and draws call the operation without a
 * null check, so setOperation must come first.
 */
package com.yh.infogo.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.caverock.androidsvg.SVG;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;
import com.yh.infogo.app.util.YHUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 对Matrix的操作，实现缩放、平移（目前也只有这两个操作）
 */
public class MatrixImageView extends ImageView implements View.OnTouchListener {
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	
	private PointF startPoint = new PointF();	//开始触摸的点
	private Matrix matrix = new Matrix(); 		//当前图片变换的新矩阵
	private Matrix currentMatrix = new Matrix(); 	//初始图（开始操作时的）矩阵（图片变换的初始矩阵）
	/**
	 * Current gesture: 0 for none. It becomes MODE_DRAG when one finger goes down and MODE_ZOOM
	 * once a second finger lands far enough away; a finger lifting resets it to 0.
	 */
	private int mode = 0; 	

	private float startDis; 	//开始距离
	private PointF midPoint; 	//中心点	点
	/**
	 * Drag offset already passed to the markers and the operation, so each move sends only the
	 * change since the previous move.
	 */
	private float moveX, moveY;
	/**
	 * Time and image coordinates of the last press, compared on release to decide whether it was a
	 * tap.
	 */
	private long clickTime = 0L;
	private float[] clickPoint;	//点击的点位置
	private boolean isLockImg;	//是否锁定地图（锁定后不能随意平移和缩放）
	
	/**
	 * The canvas from the first onDraw call, used later by createLine.
	 */
	private Canvas myCanvas = null;
	private SVG svg;
	private List<MapPoint> points = new ArrayList<MapPoint>();
	private List<MapLine> lines = new ArrayList<MapLine>();
	/**
	 * Ends chosen so far for a new line in queryPointSelect; a line is created once both are set.
	 */
	private MapPoint currLineA = null, currLineB = null;
	private boolean addPadd = false;
	private float zoomD = 0;	//缩放比例
	private Context context;
	private Paint paint;
	private MapOpInterface operation;
	private Activity activity;

	public MatrixImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);
	}

	public void setSVG(SVG svg2) {
		svg = svg2;
		
	}

	/**
	 * Only this constructor stores context and creates paint; the one-argument constructor reaches
	 * them by delegating here.
	 */
	public MatrixImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		setOnTouchListener(this);
		this.context = context;
		paint=new Paint();
	}

	public MatrixImageView(Context context) {
		this(context, null);
		setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// While locked, every touch is consumed and the method returns before the image matrix is
		// reapplied, so the map cannot move; a tap (down and up) still reaches the map operation.
		if (isLockImg) {
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
				onSingleTap(event, action == MotionEvent.ACTION_UP);
			return true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A press takes a snapshot of the current image matrix as the base for this gesture
			// and records the press for tap detection.
			mode = MODE_DRAG;
			moveX = moveY = 0;
			zoomD = 0;
			currentMatrix.set(getImageMatrix());
			startPoint.set(event.getX(), event.getY());			
			onSingleTap(event, false);			
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDis = distance(event);
			// Example: fingers at (100,100) and (130,140) give a distance of 50 and a midpoint of
			// (115,120). A gap of 10 px or less leaves the view in drag mode, which also keeps the
			// later division by startDis away from zero.
			if (startDis > 10f) {
				mode = MODE_ZOOM;
				midPoint = mid(event);
				currentMatrix.set(getImageMatrix()); 
				setCurrPointScaleStart(midPoint);
				operation.zoomStart(midPoint);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == MODE_DRAG) {
				
				// dx and dy are totals since the press, and dx - moveX is the step since the last
				// move. For example, totals of 5 then 12 shift the markers by 5 and then by 7,
				// while the matrix is rebuilt from the base plus the full total each time.
				float dx = event.getX() - startPoint.x; 
				float dy = event.getY() - startPoint.y;
				// 把标记点也要平移				
				setCurrPointXYOffset(dx - moveX, dy - moveY);
				operation.move(dx - moveX, dy - moveY);				
				moveX = dx;
				moveY = dy;
				
				matrix.set(currentMatrix);
				matrix.postTranslate(dx, dy);
			} else if (mode == MODE_ZOOM) {
				float endDis = distance(event);
				if (endDis > 10f) {
					// Scale is relative to the finger gap when the second finger landed, e.g. 50
					// px growing to 100 px gives 2, applied around the fixed midpoint on top of
					// the base matrix.
					float scale = endDis / startDis;
					operation.zoomingScale(scale);
					setCurrPointXYScaleset(scale);
					matrix.set(currentMatrix);
					matrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Release reports a possible tap and ends marker scaling, then falls through to the
			// next case so mode is cleared as well.
			moveX = moveY = zoomD = 0;
			onSingleTap(event, true);
			setCurrPointScaleEnd();
			operation.zoomEnd();
		case MotionEvent.ACTION_POINTER_UP:
			mode = 0;
			moveX = moveY = zoomD = 0;
			break;
		}
		// Applied after every unlocked event, so the image always shows the latest matrix.
		setImageMatrix(matrix);
		return true;
	}

	/**
	 * Straight-line distance between the first two pointers; only reached for two-finger events.
	 */
	private float distance(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	private PointF mid(MotionEvent event) {
		float midX = (event.getX(1) + event.getX(0)) / 2;
		float midY = (event.getY(1) + event.getY(0)) / 2;
		return new PointF(midX, midY);
	}
	
	/**
	 * 把手机屏幕坐标系统一下变成图片坐标系
	 * @param src
	 * @return
	 */
	public float[] xyToInitxy(float[] src) {
		// Inverts the current transform to map a screen point back to image coordinates; mapPoints
		// writes into a new array, so src is left unchanged.
		float[] dst=new float[2];
		Matrix inverseMatrix = new Matrix();
		matrix.invert(inverseMatrix);
		inverseMatrix.mapPoints(dst, src);
		return dst;
	}
	/**
	 * 把地图坐标系中的点变成屏幕坐标（平移缩放偏移后）
	 * @param src
	 * @return
	 */
	public float[] initxyToScreenxy(float[] src ) {				
		// Maps in place: the caller's array is overwritten and the same array is returned.
		matrix.mapPoints(src);
		return src;
	}
	/**
	 * 单击事件
	 * 
	 * @param e
	 * @param isUp
	 */
	public void onSingleTap(MotionEvent e, boolean isUp) {
		// Converts to image space so the tap check compares positions on the map rather than on
		// the screen.
		final float x = e.getX();
		final float y = e.getY();
		float[] dst=new float[2];
		Matrix inverseMatrix = new Matrix();
		matrix.invert(inverseMatrix);
		inverseMatrix.mapPoints(dst, new float[] { x, y });
		float dstX = dst[0];
		float dstY = dst[1];
		if (!isUp) {			
			this.clickPoint = dst;
			this.clickTime = System.currentTimeMillis();			
		} else {
			// up时，判断是不是点击
			if (clickPoint != null) {
				// A tap needs exactly the same image coordinates at release as at press, with
				// under 200 ms between them; only then does the operation receive both screen and
				// image coordinates.
				if (clickPoint[0] == dstX && clickPoint[1] == dstY
						&& System.currentTimeMillis() - this.clickTime < 200) {
					Log.i("LOGIN", "点击位置：x=" + dstX + " y=" + dstY+"  点数："+points.size());
					
					operation.tap(x, y, dstX, dstY);
					this.invalidate();
				}
			}
		}
	}

	/**
	 * When a pinch starts, each marker gets the zoom centre; scaleset follows on each move and
	 * endScale on release.
	 */
	private void setCurrPointScaleStart(PointF midPoint) {
		for (MapPoint p : points) {
			p.beginScale(midPoint);
		}		
	}
	private void setCurrPointScaleEnd() {
		for (MapPoint p : points) {
			p.endScale();
		}		
	}
	private void setCurrPointXYScaleset(float scale) {
		
		
		for (MapPoint p : points) {
			p.scaleset(scale);
		}

	}

	private void setCurrPointXYScaleset( float mscale_x, float mtrans_x, float mscale_y, float mtrans_y) {
		
		for (MapPoint p : points) {
			p.scaleset( mscale_x, mtrans_x, mscale_y, mtrans_y);
		}

	}

	private void setCurrPointXYOffset(float x, float y) {
		for (MapPoint p : points) {
			p.offset( x, y );
		}
		
	}
	/**
	 * Draws on the canvas saved in onDraw, so nothing is drawn before the first draw pass.
	 */
	private void createLine(MapLine line){
		if(myCanvas!=null){
			paint.setColor(line.getColor());
			paint.setStrokeWidth(5);
			myCanvas.drawLine(line.getA().getX(), line.getA().getY(), line.getB().getX(), line.getB().getY(), paint);
			Log.i("LOGIN", "绘制一条线");
		}
	}
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);	
		// The SVG is rendered on every draw, at a fixed 2000 x 800 document size.
		if (svg != null) {
			svg.setDocumentWidth(2000);
			svg.setDocumentHeight(800);
			svg.renderToCanvas(canvas);
			Log.i("LOGIN", "绘制SVG");
		}
		// Keeps only the first canvas received.
		if(myCanvas==null){
			myCanvas = canvas;
		}
		// Every marker is flagged visible on each draw, before the operation paints.
		for (MapPoint p : points) {
			p.setShow(true);
		}
		for (MapLine line : lines) {
		}		
		// Overlay drawing is handed to the operation along with the shared paint.
		operation.draw(canvas,paint);	
	}
	
    /**
     * Rounds to the nearest pixel: 3.3 dp at density 2 gives 6.6 + 0.5 = 7.1, which is cast to 7
     * rather than 6.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    
    
    //获得与点最近的线
    private MapLine getNearLine(MapPoint point){
    	// Picks the line with the largest YHUtil.getDegree value for the point. It returns null
    	// when there are no lines and keeps the earlier line on ties.
    	MapLine tmp=null;
    	double a=0;
    	for(MapLine line:lines){
    		double d=YHUtil.getDegree(line.getA(), line.getB(), point);
    		if(tmp==null){
    			tmp=line;
    			a=d;
    		}
    		else if(d>a){
    			tmp=line;
    			a=d;
    		}
    	}
    	return tmp;
    }
    //获得与点最近的点
    private MapPoint getNearPoint(MapPoint point){
    	// Linear scan for the smallest distance; it returns null for an empty list and keeps the
    	// earlier point on ties.
    	MapPoint tmp=null;
    	float a=0;
    	for(MapPoint p:points){
    		float d=YHUtil.getDistince(point.getX(), point.getY(), p.getX(), p.getY());
    		if(tmp==null){
    			tmp=p;
    			a=d;
    		}
    		else if(d<a){
    			tmp=p;
    			a=d;
    		}
    	}
    	return tmp;
    }
    
    private void queryLineSelect(final MapLine line){
		// Confirming does nothing; cancelling restores the line's default colour and redraws.
		new PublicAlert(context, "确定是否选择该线段", "取消", "确定", this, new PublicAlertListener() {
			public void showBefore() {}
			public void ok() {}
			public void ok(String content) {}
			public void cancel() {
				line.setColor(MapLine.COLOR_DEFAULT);
				MatrixImageView.this.invalidate();
			}
			public void dismiss() {}
		});    	
    }
    
    private void queryPointSelect(final MapPoint theP,final boolean isLine,final boolean isA){
		new PublicAlert(context, "确定是否选择该点", "取消", "确定", this, new PublicAlertListener() {
			public void showBefore() {}
			public void ok() {
				// With isLine set, the confirmed point fills end A or B. Once both ends are set, a
				// line is added, the view is redrawn and both ends are cleared for the next line.
				if(isLine){		
					if(isA)
						currLineA=theP;
					else
						currLineB=theP;
					if(currLineA!=null&& currLineB!=null){
						MapLine line=new MapLine();
						line.setA(currLineA);
						line.setB(currLineB);
						Log.i("LOGIN", "加入了一条线");
						lines.add(line);
						MatrixImageView.this.invalidate();	
						currLineA=null;
						currLineB=null;
					}
				}				
			}				
			public void ok(String content) {}
			public void cancel() {
				// Cancelling undoes the selection: default colour, a redraw, and the pending end
				// cleared.
				theP.setColor(MapPoint.COLOR_DEFAULT);
				MatrixImageView.this.invalidate();	
				if(isLine){		
					if(isA)
						currLineA=null;
					else
						currLineB=null;
				}								
			}
			public void dismiss() {}
		});     	
    }
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setOperation(MapOpInterface operation2) {
		this.operation=operation2;
	}

	/**
	 * While true, onTouch consumes touches without moving or zooming the image.
	 */
	public void setLockImg(boolean isLockImg) {
		this.isLockImg = isLockImg;
		
	}


	
}
