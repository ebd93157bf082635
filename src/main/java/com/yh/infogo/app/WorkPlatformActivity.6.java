package com.yh.infogo.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.NAVIGATION_MODEL;
import com.yh.infogo.app.model.ROBOT_STATUS_COLOR;
import com.yh.infogo.app.model.RobotRealState;
import com.yh.infogo.app.util.BitMapUtil;
import com.yh.infogo.app.util.YHUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class WorkPlatformActivity extends Activity implements MapOpInterface,MenuClickInterface{
	private int screenWidth;
	private Bitmap agvImg;
	private float AGV_IMG_SCALE;
	private boolean isShowRobotImg;
	private String photoLocalPath;
	private boolean isShowAgvPosP;
	
	/**
	 * 绘制直线
	 * @param canvas
	 * @param paint
	 * @param line
	 */
	private void drawLineDirect(Canvas canvas,Paint paint,MapLine line){
		PointF A = new PointF(line.getA().getX(),line.getA().getY());
		PointF B = new PointF(line.getB().getX(),line.getB().getY());
		PointF C = new PointF((line.getA().getX()+line.getB().getX())/2,(line.getA().getY()+line.getB().getY())/2);
		float d_ac = YHUtil.getDistince(A.x, A.y, C.x, C.y);
		//计算出A点
		float newAx = C.x - (C.x - A.x)*20/2/d_ac;
		float newAy = C.y + (A.y - C.y)*20/2/d_ac;
		
		float newBx = C.x + (B.x - C.x)*20/2/d_ac;
		float newBy = C.y - (C.y - B.y)*20/2/d_ac;
		
		paint.setColor(LINE_TYPE.BLACK.getColor());
		paint.setStrokeWidth(1);
		canvas.drawLine(newAx, newAy, newBx, newBy, paint);
		
		paint.setColor(LINE_TYPE.SPARKLE.getColor());
		paint.setStrokeWidth(1);
		canvas.drawLine(newAx, newAy, newBx, newBy, paint);
	}

	/**
	 * 绘制向终点的单向线
	 * @param canvas
	 * @param paint
	 * @param line
	 */
	private void drawLineBTri(Canvas canvas,Paint paint,MapLine line){
		PointF A = new PointF(line.getA().getX(),line.getA().getY());
		PointF B = new PointF(line.getB().getX(),line.getB().getY());
		PointF C = new PointF((line.getA().getX()+line.getB().getX())/2,(line.getA().getY()+line.getB().getY())/2);
		float d_ac = YHUtil.getDistince(A.x, A.y, C.x, C.y);
		//计算出A点
		float newAx = C.x - (C.x - A.x)*20/2/d_ac;
		float newAy = C.y + (A.y - C.y)*20/2/d_ac;
		
		float newBx = C.x + (B.x - C.x)*20/2/d_ac;
		float newBy = C.y - (C.y - B.y)*20/2/d_ac;
		
		//画出单向线标识图（顶点在新B点的三角形）
		float D_CB = YHUtil.getDistince(newBx, newBy, B.x, B.y);
		float btH = 6.0f;
		float btW = 3.0f;		//底边的长度的一半
		// The base centre O sits btH back from the tip newB, away from B, so the triangle points
		// toward B. For a 100-long line the tip is 10 past the midpoint and O is 4 past it. Lines
		// of 20 or less put newB on or beyond B, which flips the arrow or makes D_CB 0.
		float DOy = newBy + btH*(newBy - B.y)/D_CB;
		float DOx = newBx - btH*(B.x-newBx)/D_CB;
		// (newB - O)/btH is the unit direction. Turning it 90 degrees and scaling by btW gives the
		// two base corners, so the base is as wide as the height (6).
		float DBx1 = DOx - btW*(newBy - DOy)/btH;//D点到B点的宽度是到O点的高度的一半
		float DBy1 = DOy - btW*(DOx - newBx)/btH;
		float DBx2 = DOx + btW*(newBy - DOy)/btH;
		float DBy2 = DOy + btW*(DOx - newBx)/btH;
		paint.setStrokeWidth(1);
		paint.setColor(Color.RED);
		paint.setStyle(Style.FILL_AND_STROKE);//设置填满 	
		paint.setAntiAlias(true);   
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(newBx,newBy);
        path.lineTo(DBx1,DBy1);
        path.lineTo(DBx2,DBy2);
        path.close();
        canvas.drawPath(path, paint);//三角形
	}

	/**
	 * 绘制AGV当前状态
	 * @param canvas
	 * @param paint
	 * @param robotState
	 */
	private void drawRobotState(Canvas canvas, Paint paint,RobotRealState robotState){
		MapPoint A = robotState.getA();
		MapPoint B = robotState.getB();
		if(A!=null && B!=null){
			float rpx;
			float rpy;
			float ax = A.getX();
			float ay = A.getY();
			float bx = B.getX();
			float by = B.getY();
			int times = 0;//用于绘制AGV磁条运行进度条，当前第几阶段值，0、1、2
			//是否需要绘制AGV磁条运行进度条
			boolean needDrawRunTri = false;
			boolean drawRunTriIsA = false;//进度条是否从A点开始绘制
			// Without the car image this stays 10, so the markers start 5 from the end point.
			int triWidth = 10;//用于计算磁条进度图形的偏移
			// In laser mode the position is interpolated directly: scale 0 is at A and 1 is at B.
			if(robotState.getModel().getCode() == NAVIGATION_MODEL.LASER.getCode()){
				rpx = ax + (bx - ax) * robotState.getDisToAScale();
				rpy = ay + (by - ay) * robotState.getDisToAScale();
			}else{
				//调整AgV车点颜色等属性
				if(robotState.getDisToAScale()<0 || (robotState.getDisToAScale()==0.5 && !isShowAgvPosP)){
					//增加显示AGV磁条动画进度条
					times = robotState.getMagneticLineShowTimes() % 3;//当次该显示哪一阶段
					//如果不显示运行方向的话，则显示三个步骤条
					if(robotState.isShowRunDir()==false && times<3){
						// Without a run direction, all three progress markers are shown at once.
						// times is already below 3, so this always applies.
						times = 2;
					}
					if(A.isMe(robotState.getNearPointUuid())){
						//是A
						if(isShowAgvPosP){
							// Stages 0, 1 and 2 give scales 0, 0.5 and 1, so the car steps from A
							// toward B. The B side below mirrors this as 1, 0.5 and 0.
							robotState.setDisToAScale(0.5f*times);
							if(times==0){
								robotState.setColor(ROBOT_STATUS_COLOR.RUNING);
							}else if(times==1){
								robotState.setColor(ROBOT_STATUS_COLOR.MAGNETIC_LINE_1);
							}else{
								robotState.setColor(ROBOT_STATUS_COLOR.MAGNETIC_LINE_2);
							}
						}else{
							robotState.setDisToAScale(0);
							needDrawRunTri = true;
							drawRunTriIsA = true;
						}
					}else{
						//是B
						if(isShowAgvPosP){
							robotState.setDisToAScale(1-0.5f*times);
							if(times==0){
								robotState.setColor(ROBOT_STATUS_COLOR.RUNING);
							}else if(times==1){
								robotState.setColor(ROBOT_STATUS_COLOR.MAGNETIC_LINE_1);
							}else{
								robotState.setColor(ROBOT_STATUS_COLOR.MAGNETIC_LINE_2);
							}
						}else{
							robotState.setDisToAScale(1);
							needDrawRunTri = true;
							drawRunTriIsA = false;
						}
					}
					if(robotState.getDisToAScale()<0){
						robotState.setColor(ROBOT_STATUS_COLOR.RUNING);
					}
					// Stores 1..3. The % 3 above wraps a stored 3 back to stage 0.
					robotState.setMagneticLineShowTimes(times+1);
				}else{
					robotState.setMagneticLineShowTimes(0);
				}
				rpx = ax + (bx - ax) * robotState.getDisToAScale();
				rpy = ay + (by - ay) * robotState.getDisToAScale();
			}
			if(isShowRobotImg){
				paint.setColor(robotState.getColor().getColor());
				paint.setStrokeWidth(0);
				paint.setStyle(Style.FILL_AND_STROKE);//设置填满
				robotState.getRotate();
				//绘制车的图片，而非一个点
				int agvRid = R.drawable.agv_d1;
				int imgIdx = 1;
				// Indexes outside 1..8 fall back to image 1.
				if(robotState.getImgIdx()>=1 && robotState.getImgIdx()<=8){
					imgIdx = robotState.getImgIdx();
				}
				switch(imgIdx){
				case 1:
					agvRid = R.drawable.agv_d1;
					break;
				case 2:
					agvRid = R.drawable.agv_d2;
					break;
				case 3:
					agvRid = R.drawable.agv_d3;
					break;
				case 4:
					agvRid = R.drawable.agv_d4;
					break;
				case 5:
					agvRid = R.drawable.agv_d5;
					break;
				case 6:
					agvRid = R.drawable.agv_d6;
					break;
				case 7:
					agvRid = R.drawable.agv_d7;
					break;
				case 8:
					agvRid = R.drawable.agv_d8;
					break;
				}
				boolean isDown = false;
				try{
					//从本地目录中获取已下载的图片
					File f = new File(photoLocalPath,"agv_d"+imgIdx+".png");
					if(f.exists()){
						InputStream is = new FileInputStream(f);
						Bitmap bm_orig = BitmapFactory.decodeStream(is);
						agvImg = BitMapUtil.scaleBitmap(bm_orig, AGV_IMG_SCALE);
						isDown = true;
					}
				}catch(Exception e){
				}
				if(!isDown){
					//如未下载，则使用系统自带的图片
					Bitmap bm_orig = BitmapFactory.decodeResource(getResources(), agvRid);
					agvImg = BitMapUtil.scaleBitmap(bm_orig, AGV_IMG_SCALE);
				}
				int w = agvImg.getWidth();
				int h = agvImg.getHeight();
				Log.i("LOGIN","图片序号="+imgIdx);
				// Images 1 and 5 are drawn with 9/10 of their height above the position and give
				// their width as the marker offset. The others are centred and give their height.
				if(imgIdx==1 || imgIdx==5){
					triWidth = w;
				}else{
					triWidth = h;
				}
				if(imgIdx==1 || imgIdx==5){
					canvas.drawBitmap(agvImg, rpx-w/2,rpy-h*9/10,paint);
				}else{
					canvas.drawBitmap(agvImg, rpx-w/2,rpy-h*1/2,paint);
				}
				//在AGV上显示AGV的名称
				String showText = ""+robotState.getName().replace("号", "").replace("号", "");
				paint.setColor(robotState.getColor().getColor());
				if(robotState.getAgvColorIdx()>0){
					ROBOT_STATUS_COLOR rc = ROBOT_STATUS_COLOR.type(robotState.getAgvColorIdx());
					if(rc!=null){
						paint.setColor(rc.getColor());
					}
				}
				paint.setStrokeWidth(0);
				paint.setStyle(Style.FILL_AND_STROKE);//设置填满
				int innerCircle;
				// Screens up to 1280 wide get the smaller circle and text.
				if(screenWidth<=1280){
					innerCircle = dip2px(6);
					paint.setTextSize(16);
				}else{
					innerCircle = dip2px(8);
					paint.setTextSize(20);
				}
				// This uses integer maths. For h = 50 the bitmap top is at rpy - 45 and the label
				// circle is at rpy - 40.
				rpy -= (h*4/5);
				canvas.drawCircle(rpx, rpy, innerCircle, paint);
				paint.setColor(RobotRealState.FONT_COLOR);
				canvas.drawText(showText, robotState.getFontX(rpx, showText), robotState.getFontY(rpy, showText)-2, paint);
			}else{
				paint.setColor(robotState.getColor().getColor());
				paint.setStrokeWidth(0);
				paint.setStyle(Style.FILL_AND_STROKE);//设置填满
				int innerCircle = dip2px(10);
				canvas.drawCircle(rpx, rpy, innerCircle, paint);
				paint.setColor(RobotRealState.FONT_COLOR);
				paint.setTextSize(20);
				String showText = ""+robotState.getName();
				paint.setColor(robotState.getColor().getColor());
				paint.setStrokeWidth(0);
				paint.setStyle(Style.FILL_AND_STROKE);//设置填满
				canvas.drawCircle(rpx, rpy, innerCircle, paint);
				paint.setColor(RobotRealState.FONT_COLOR);
				paint.setTextSize(20);
				canvas.drawText(showText, robotState.getFontX(rpx, showText), robotState.getFontY(rpy, showText), paint);
			}
			if(needDrawRunTri){
				//绘制磁条进度图形
				if(times==0){
					// Each stage also redraws every earlier marker, so stage 2 shows markers 0, 1
					// and 2.
					drawRunTri(canvas, paint, triWidth/2, A, B, drawRunTriIsA,0);
				}else if(times==1){
					drawRunTri(canvas, paint, triWidth/2, A, B, drawRunTriIsA,0);
					drawRunTri(canvas, paint, triWidth/2, A, B, drawRunTriIsA,1);
				}else{
					drawRunTri(canvas, paint, triWidth/2, A, B, drawRunTriIsA,0);
					drawRunTri(canvas, paint, triWidth/2, A, B, drawRunTriIsA,1);
					drawRunTri(canvas, paint, triWidth/2, A, B, drawRunTriIsA,2);
				}
			}
		}
	}
	
	/**
	 * 绘制磁条进度图形
	 * @param canvas
	 * @param paint
	 * @param triWidth	距起点的偏移
	 * @param a
	 * @param b
	 * @param isPlus	是否从a点开始
	 * @param runCount	已经移动到第几个标志
	 */
	private void drawRunTri(Canvas canvas, Paint paint,int triWidth,MapPoint a,MapPoint b,boolean isPlus,int runCount){
		Log.i("LOGIN","显示距离："+triWidth);
		int d = 15;
		PointF A,B;
		// With isPlus false the ends are swapped, so the markers run from b toward a.
		if(isPlus){
			//正向
			A = new PointF(a.getX(), a.getY());
			B = new PointF(b.getX(), b.getY());
		}else{
			A = new PointF(b.getX(), b.getY());
			B = new PointF(a.getX(), a.getY());
		}
		//在AB边上取距离A点分别为偏移、偏移+5、偏移+10的三个点
		float[] C = YHUtil.getToP1Point(A,B, d*runCount + triWidth);
		float[] D = YHUtil.getToP1Point(A,B, 5 + d*runCount + triWidth);
		float[] E = YHUtil.getToP1Point(A,B, 10 + d*runCount + triWidth);
		
		//过C点作AB的垂线，取垂线上C点两侧的点
		float[] AB_O = YHUtil.getP1P2HeightPoint(A, new PointF(C[0],C[1]), 5);
		float[] C_a = new float[2];
		float[] C_b = new float[2];
		C_a[0] = AB_O[0];C_a[1] = AB_O[1];
		C_b[0] = AB_O[2];C_b[1] = AB_O[3];
		paint.setStrokeWidth(1);
		paint.setColor(Color.argb(255, 0, 128, 64));
		paint.setStyle(Style.FILL_AND_STROKE);//设置填满 	
		paint.setAntiAlias(true);   
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        // Tracing E, one side point, D, then the other side point gives an arrowhead with its
        // notch at D.
        path.moveTo(E[0],E[1]);
        path.lineTo(C_a[0],C_a[1]);
        path.lineTo(D[0],D[1]);
        path.lineTo(C_b[0],C_b[1]);
        path.close();
        canvas.drawPath(path, paint);//三角形
	}
	
	/**
	 * 绘制向A点的单向线
	 * @param canvas
	 * @param paint
	 * @param line
	 */
	private void drawLineATri(Canvas canvas,Paint paint,MapLine line){
		PointF A = new PointF(line.getA().getX(),line.getA().getY());
		PointF B = new PointF(line.getB().getX(),line.getB().getY());
		PointF C = new PointF((line.getA().getX()+line.getB().getX())/2,(line.getA().getY()+line.getB().getY())/2);
		float d_ac = YHUtil.getDistince(A.x, A.y, C.x, C.y);
		//计算出A点
		float newAx = C.x - (C.x - A.x)*20/2/d_ac;
		float newAy = C.y + (A.y - C.y)*20/2/d_ac;
		
		float newBx = C.x + (B.x - C.x)*20/2/d_ac;
		float newBy = C.y - (C.y - B.y)*20/2/d_ac;
		//画出单向线标识图（顶点在新A点的三角形）
		float D_CB = YHUtil.getDistince(newAx, newAy, B.x, B.y);
		float btH = 6.0f;
		float btW = 3.0f;		//底边的长度的一半
		// Here O steps btH from the tip newA toward B, so the arrow points at A. newA is L/2 + 10
		// from B, so D_CB is never 0 for a non-zero line.
		float DOy = newAy - btH*(newAy - B.y)/D_CB;
		float DOx = newAx + btH*(B.x-newAx)/D_CB;
		float DBx1 = DOx - btW*(newAy - DOy)/btH;//D点到B点的宽度是到O点的高度的一半
		float DBy1 = DOy - btW*(DOx - newAx)/btH;
		float DBx2 = DOx + btW*(newAy - DOy)/btH;
		float DBy2 = DOy + btW*(DOx - newAx)/btH;
		paint.setStrokeWidth(1);
		paint.setColor(Color.RED);
		paint.setStyle(Style.FILL_AND_STROKE);//设置填满 	
		paint.setAntiAlias(true);   
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(newAx,newAy);
        path.lineTo(DBx1,DBy1);
        path.lineTo(DBx2,DBy2);
        path.close();
        canvas.drawPath(path, paint);//三角形
		
	}

	/**
	 * 绘制点
	 * @param canvas
	 * @param paint
	 * @param p
	 */
	private void drawPoint(Canvas canvas,Paint paint,MapPoint p){
		String showText = "";
		if(p.isShow()==true){
			if(p.getShowText()!=null && p.getShowText().length()>0){
				showText = p.getShowText();
			}else{
				showText = ""+p.getPointId();
			}			
			showText = ""+p.getPointId();
		}
		paint.setColor(p.getColor());
		paint.setStrokeWidth(0);
		paint.setStyle(Style.FILL_AND_STROKE);//设置填满
		int innerCircle;
		// Points that are not shown get a 4 dp dot and no text.
		if(p.isShow()==false){
			innerCircle = dip2px(4);
		}else{
			if(p.getShowType()==1){
				//显示类型为1的点使用创建点的颜色
				paint.setColor(POINT_TYPE.CREATED.getColor());
			}
			if(p.getShowTextLen(showText)<3){
				innerCircle = dip2px(7);
			}else{
				innerCircle = dip2px(7);
			}
		}
		canvas.drawCircle(p.getX(), p.getY(), innerCircle, paint);
		paint.setColor(MapPoint.FONT_COLOR);
		paint.setTextSize(20);
		if(p.isShow()==true){
			if(p.getShowType()==1){
				//显示类型为1的点用白色显示其文字
				showText = p.getShowText();
				paint.setColor(Color.argb(255, 255, 255, 255));
				paint.setTextSize(22);
			}
			canvas.drawText(showText, p.getFontX(showText), p.getFontY(showText), paint);
		}
	}

	/**
	 * 绘制光
	 * @param canvas
	 * @param paint
	 */
	private void drawLight(Canvas canvas, Paint paint,float[] p1,float[] p2,int[] ds){
		//绘制灯杆
		paint.setColor(LIGHT_TYPE.POLE.getColor());
		paint.setStrokeWidth(0);
		canvas.drawLine(p1[0], p1[1], p2[0], p2[1], paint);

		//绘制灯
		int lineNum = ds.length + 1;
		// The pole is split into ds.length + 1 equal parts, with one arc per colour over parts
		// 1..ds.length. The first part gets no arc, and the last arc ends at p2. For 3 colours the
		// arcs cover 1/4-2/4, 2/4-3/4 and 3/4-1. An empty ds draws only the pole.
		for(int k=1;k<lineNum;k++){
			//控制点到弦CD中点的距离为弦长的两倍
			float[] C = new float[2];
			float[] D = new float[2];
			//等分灯杆
			C[0] = p1[0] + (p2[0] - p1[0])*k/lineNum;
			C[1] = p1[1] + (p2[1] - p1[1])*k/lineNum;
			D[0] = p1[0] + (p2[0] - p1[0])*(k+1)/lineNum;
			D[1] = p1[1] + (p2[1] - p1[1])*(k+1)/lineNum;

			float[] middlePoint = new float[2];
			middlePoint[0] = (C[0] + D[0])/2;
			middlePoint[1] = (C[1] + D[1])/2;
			float m_distinct = YHUtil.getDistince(C[0], C[1], D[0], D[1]);
			float curve = 2*m_distinct;
			//求E点坐标
			float E_x = (middlePoint[0]- (D[1] - C[1])*curve/m_distinct);
			float E_y = (middlePoint[1]+ (D[0] - C[0])*curve/m_distinct);

			Path path = new Path();
			path.reset(); 

			// 使用quadTo绘制
			path.moveTo(C[0], C[1]); // 起点C
			// 控制点为E，终点为D
			path.quadTo(E_x, E_y, D[0], D[1]);				
			paint.setAntiAlias(true);
			paint.setColor(ds[k-1]);
			paint.setStyle(Style.FILL_AND_STROKE);
			canvas.drawPath(path, paint);
		}
		
	}

}
