package com.yh.infogo.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caverock.androidsvg.SVG;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.model.RobotRealState;
import com.yh.infogo.app.util.BitMapUtil;
import com.yh.infogo.app.util.YHUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

/**
 * Hosts the map editor. MatrixImageView reports taps, pans and zooms through MapOpInterface, and
 * draw() paints lines, lights, points and robots from the MapInfo singleton.
 */
public class WorkPlatformActivity extends Activity
    implements MapOpInterface, MenuClickInterface{

    private float autoScale;//自适应比例
    private Matrix autoMatrix;
    private PointF autoPointF;
    private float autoXoff=0;
    private float autoYoff=0;
    private Bitmap autoBitmap;

    private WorkPlatformService service;
    private MatrixImageView map;
    private boolean getMapImgOk=false;
    private SVG svg;
    private String photoLocalPath;
    private JSONObject xlines;
    private View curr_traff_set_light_red;

    private boolean isShowLine = false;
    private boolean isShowXLine= false;
    private boolean isShowLineDir = false;
    private boolean isShowPoint = false;
    private boolean isShowPointRun = false;
    private boolean isShowLight = false;
    private boolean isShowBk = false;				//是否显示图片背景
    private boolean isShowRobot;					//是否显示机器人
    private boolean isShowLineBiZhang = false;			//是否显示路线被闭障
    private boolean isShowTraffCtlObtained = false;			//是否显示通行证

    private List<RobotRealState> robotsPos;

    private void resetMap(){
        // Map state is cleared before a fresh view is inflated, so no shapes from the previous map
        // remain.
        MapInfo.getInstance().reset();
        LinearLayout maparea =  this.findViewById(R.id.map_area);
        maparea.removeAllViews();
        final LayoutInflater flater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = flater.inflate(R.layout.work_platform_map, null);
        map = null;
        map = (MatrixImageView) layout.findViewById(R.id.map_background);
        File dir = new File(photoLocalPath);
        // Without the directory, the map view is still attached below, just with no image.
        if(dir.exists()){
            try{
                if(MapInfo.getInstance().getImgName()!=null){
                    File photoFile = new File(photoLocalPath, MapInfo.getInstance().getImgName());
                    Log.i("LOGIN","地图名："+MapInfo.getInstance().getImgName());
                    FileInputStream photoStream = new FileInputStream(photoFile);

                    // The format is chosen only by a case-sensitive ".svg" suffix. Every other
                    // name is decoded as a raster image, shown only when isShowBk is set.
                    if(MapInfo.getInstance().getImgName().endsWith(".svg")){
                        Log.i("LOGIN","设置SVG图片1");
                        svg = SVG.getFromInputStream(photoStream);
                        map.setSVG(svg);
                        Log.i("LOGIN","设置SVG图片");
                    }else{
                        Log.i("LOGIN","设置PNG图片");
                        if(isShowBk){
                            Bitmap bitmap = BitmapFactory.decodeStream(photoStream);

                            DisplayMetrics outMetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                            float xScale;
                            float yScale;
                            Log.i("LOGIN","图片w="+bitmap.getWidth()+" h="+bitmap.getHeight());
                            // Fit the wider side: when the bitmap's aspect exceeds the screen's,
                            // scale by width, otherwise by height. For example, 2000x1000 on a
                            // 1080x1920 screen gives 2.0 > 0.5625, so the scale is 0.54.
                            if(bitmap.getWidth() * 1.0f / bitmap.getHeight() > outMetrics.widthPixels * 1.0f / outMetrics.heightPixels){
                                xScale=outMetrics.widthPixels*1.0f/bitmap.getWidth();
                                yScale = xScale;
                                autoScale = xScale;
                                Log.i("LOGIN","宽度标准扩展");
                            }else{
                                yScale=outMetrics.heightPixels*1.0f/bitmap.getHeight();
                                xScale = yScale;
                                autoScale = yScale;
                                Log.i("LOGIN","高度标准扩展");
                            }
                            int w=outMetrics.widthPixels;
                            // Height keeping the bitmap's aspect at full screen width, in integer
                            // math: 2000x1000 gives w=1080 and h=540.
                            int h=bitmap.getHeight()*w/bitmap.getWidth();
                            Log.i("LOGIN","新 w="+w+" h="+h);

                            autoMatrix=new Matrix();
                            autoMatrix.postScale(xScale,yScale);
                            autoBitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), autoMatrix, false);
                            autoPointF=new PointF(w/2, h/2);
                            // Integer halves of the size difference: (1080-2000)/2 = -460.
                            autoXoff=(w-bitmap.getWidth())/2;
                            autoYoff=(h-bitmap.getHeight())/2;
                            map.setImageBitmap(bitmap);
                        }else{
                            map.setImageBitmap(null);
                        }
                    }
                    photoStream.close();
                }
            } catch (Exception e) {
                Log.i("LOGIN","resetMap异常："+e.getLocalizedMessage());
            }
        }

        // The map is wired to this activity even when loading the image failed.
        map.setActivity(this);
        map.setOperation(this);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        maparea.addView(layout, lp);

        map.invalidate();
    }

    private void showTraffCtlInfo(JSONArray traffCtls){
        try{
            LinearLayout funop = this.findViewById(R.id.funop_content);
            LinearLayout cts = funop.findViewById(R.id.tractl_areas);
            cts.removeAllViews();
            for(int i=0;i<traffCtls.size();i++){
                //判断要不要显示该通行证
                if(isShowTraffCtlObtained&&!traffCtls.getJSONObject(i).getBooleanValue("IS_OBTAINED")){
                }else if(!isShowTraffCtlObtained&&traffCtls.getJSONObject(i).getBooleanValue("IS_OBTAINED")){
                }else{
                    View one = createOneTraffCtlView(traffCtls.getJSONObject(i));
                    cts.addView(one);
                }
            }
        }catch (Exception ignored){ }
    }

    private View createOneTraffCtlView(JSONObject one){
        final LayoutInflater flater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = flater.inflate(R.layout.mapop_tractl_one, null);
        ((TextView)layout.findViewById(R.id.tractl_code)).setText(one.getString("TRAFFCTL_NAME"));
        String tt = one.getString("UPDATE_TIME");
        // Only the part after the first "T" is kept, so "dateThh:mm:ss" shows "hh:mm:ss". A value
        // without "T" shows whole.
        if(tt!=null&&tt.indexOf("T")>-1){tt = tt.substring(tt.indexOf("T")+1,tt.length());}
        ((TextView)layout.findViewById(R.id.tractl_obtained_time)).setText(tt);
        ((TextView)layout.findViewById(R.id.tractl_obtained_code)).setText(one.getString("OBTAINED_CODE"));
        ((TextView)layout.findViewById(R.id.tractl_code)).setText(one.getString("TRAFFCTL_NAME"));
        //判断是否占用
        if(!one.getBooleanValue("IS_OBTAINED")){
            // Unobtained rows hide the obtained line and relabel the time as release time.
            layout.findViewById(R.id.tractl_obtained_line).setVisibility(View.GONE);
            ((TextView)layout.findViewById(R.id.tractl_time_text)).setText("释放时间");
        }
        TextView tractl_release_area = layout.findViewById(R.id.tractl_release_area);
        // The ID is stored as a String tag so the click handler can parse it back.
        tractl_release_area.setTag(""+one.getIntValue("ID"));
        tractl_release_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //手动释放
                int tractl_id=Integer.parseInt((String) v.getTag());
                service.releaseTraffCtl(tractl_id);
            }
        });
        return layout;
    }

    private TextView currMapOpTv;
    /**
     * Only one operation label is highlighted; the previous one is restored to white first.
     */
    private void cancelMaopOpTvBefore(){
        if(currMapOpTv!=null){
            resetMapOpTv(currMapOpTv, false);
        }
    }

    private void resetMapOpTv(TextView tv, boolean isSelected) {
        if(isSelected){
            tv.setTextColor(this.getResources().getColor(R.color.red));
            tv.getPaint().setFakeBoldText(true);//加粗
        }else{
            tv.setTextColor(this.getResources().getColor(R.color.white));
            tv.getPaint().setFakeBoldText(false);//取消加粗
        }
    }

    private void setMapBackGround() {
        LinearLayout rightArea = this.findViewById(R.id.right_fun);
        rightArea.measure(0,0);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        Log.i("LOGIN","屏幕：w="+outMetrics.heightPixels+" h="+outMetrics.widthPixels);
        Log.i("LOGIN","测绘右侧区域：w="+rightArea.getMeasuredHeight()+" h="+rightArea.getMeasuredWidth());
        int areaH = outMetrics.widthPixels - rightArea.getMeasuredWidth();
        int areaW = outMetrics.heightPixels - rightArea.getMeasuredHeight();
        float lineScale = (float)areaW/(float)areaH;
        Log.i("LOGIN","测绘到区域：areaW="+areaW+" areaH="+areaH);
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;//只读边,不读内容
        // Only the resource's size is read here. No pixels are decoded.
        BitmapFactory.decodeResource(getResources(), R.drawable.map_backgound,newOpts);
        int mapH = newOpts.outHeight;
        int mapW = newOpts.outWidth;
        Log.i("LOGIN","测绘到图片：mapW="+mapW+" mapH="+mapH);
        ImageView bk = this.findViewById(R.id.map_background);
        int d_h = areaW*mapH/mapW;
        float mapScale = (float)mapW/(float)mapH;
        // The map keeps its own aspect inside the free area. For example, area 1000x800 (1.25) and
        // map 2000x1000 (2.0) give a height of 1000*1000/2000 = 500.
        if(mapScale>=lineScale){//图宽度对齐
            areaH = areaW*mapH/mapW;
        }else{//图高度对齐
            areaW = areaH*mapW/mapH;
        }
        Log.i("LOGIN","设置图片：w="+areaW+" h="+areaH);
        bk.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams bkLay = new LinearLayout.LayoutParams(areaW,areaH);
        Log.i("LOGIN","设置布局：mapW="+bkLay.width+" mapH="+bkLay.height);
        bk.setLayoutParams(bkLay);
        bk.setBackgroundResource(R.drawable.map_backgound);
        bk.measure(0,0);
        Log.i("LOGIN","实际：w="+bk.getMeasuredWidth()+" h="+bk.getMeasuredHeight());
    }

    /**
     * Measures a layout outside a pass. Missing params count as MATCH_PARENT by WRAP_CONTENT. The
     * height is exact when fixed and positive, otherwise unspecified so the content decides it.
     */
    public static float getRealHeight(RelativeLayout llayout, boolean isH){
        ViewGroup.LayoutParams params = llayout.getLayoutParams();
        if(params==null){params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);}
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int heightSpec;
        if (params.height > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        llayout.measure(widthSpec, heightSpec);
        return isH?(float) llayout.getMeasuredHeight():(float)llayout.getMeasuredWidth();
    }

    @Override
    public void tap(float x, float y,float initx, float inity) {
        // Taps are routed by the current map operation. Select modes act only when something lies
        // near the tap.
        if(MapInfo.getInstance().getCurrOperation().getIndex()==MAPFUN_CODE.P_CREATE.getIndex()){		//添加点
            pointCreate(x, y, initx, inity);
        }else if(MapInfo.getInstance().getCurrOperation().getIndex()==MAPFUN_CODE.P_SELECT.getIndex()){	//选点
            Log.i("LOGIN","选点："+x);
            MapPoint p = MapInfo.getInstance().getNearPoint(x,y);
            if(p!=null){
                pointSelected(p);
            }
        }else if(MapInfo.getInstance().getCurrOperation().getIndex()==MAPFUN_CODE.L_CREATE.getIndex()){	//连接线
            lineCreate(x, y, initx, inity);
        }else if(MapInfo.getInstance().getCurrOperation().getIndex()==MAPFUN_CODE.L_SELECT.getIndex()){	//选线
            Log.i("LOGIN","选线："+x);
            MapLine line = MapInfo.getInstance().getNearLine(x,y);
            if(line!=null){
                lineSelected(line);
            }
        }else if(MapInfo.getInstance().getCurrOperation().getIndex()==MAPFUN_CODE.T_RULE.getIndex()){	//交规
            Log.i("LOGIN","交规：："+x);
            MapLine line = MapInfo.getInstance().getNearLine(x,y);
            if(line!=null){
                // With no pending red-light view, the nearest light point on the line is used.
                // Otherwise the pending setting is applied with no point.
                if(curr_traff_set_light_red==null){
                    MapPoint p = MapInfo.getInstance().getNearTrafficLightPoint(line,x,y);
                    if(p!=null)
                        traffSet(line,p);
                }else{
                    traffSet(line,null);
                }
            }
        }else if(MapInfo.getInstance().getCurrOperation().getIndex()==MAPFUN_CODE.LIGHT.getIndex()){	//红绿灯
            Log.i("LOGIN","红绿灯：："+x);
            MapLine line = MapInfo.getInstance().getNearLine(x,y);
            if(line!=null){
                lightSelected(line,MapInfo.getInstance().isNearLineLightA(x, y));
            }
        }
    }

    @Override
    public void move(float x, float y) {
        // The map moves first, then robots shift by the same amount so they stay on it.
        MapInfo.getInstance().move(x, y);
        //机器人跟随平移
        if(robotsPos!=null){
            for (RobotRealState r:robotsPos) {
                r.offset(x, y);
            }
        }
    }

    @Override
    public void zoomStart(PointF midPoint) {
        // Robots must see start, scale and end in the same order as the map, or their positions
        // drift from it.
        MapInfo.getInstance().zoomStart(midPoint);
        if(robotsPos!=null){
            for (RobotRealState r:robotsPos) {
                r.beginScale(midPoint);
            }
        }
    }

    @Override
    public void zoomingScale(float scale) {
        MapInfo.getInstance().zoomingScale(scale);
        //机器人跟随缩放
        if(robotsPos!=null){
            for (RobotRealState r:robotsPos) {
                r.scaleset(scale);
            }
        }
    }

    @Override
    public void zoomEnd() {
        MapInfo.getInstance().zoomEnd();
        //机器人结束缩放
        if(robotsPos!=null){
            for (RobotRealState r:robotsPos) {
                r.endScale();
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint){//画图层
        // An exception stops the rest of this frame's layers and is only logged.
        try{
            //画图片
            if(getMapImgOk){
                canvas.drawBitmap(BitMapUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.color_type), 1), 0, 0, paint);
            }
            //画线
            for (MapLine line: MapInfo.getInstance().getLines()){
                drawLine(canvas, paint, line);
            }
            //画点
            if(isShowPoint){
                for (MapPoint p: MapInfo.getInstance().getPoints()){
                    // Route points are skipped unless isShowPointRun is set.
                    if(!isShowPointRun && POINT_TYPE.ROUTE.isMe(p.getType())){
                        continue;
                    }
                    drawPoint(canvas, paint,p);
                }
            }

            //机器人位置
            if(robotsPos!=null && isShowRobot) {
                for (RobotRealState rs:robotsPos) {
                    // Robots marked not showable or deleted are skipped.
                    if(rs.isCanShow() && !rs.isDel()){
                        drawRobotState(canvas, paint, rs);
                    }
                }
            } else {
                Log.i("LOGIN","没有机器人");
            }
        }catch (Exception e){
            Log.i("LOGIN","画图异常"+e.getLocalizedMessage());
        }
    }

    private void drawLine(Canvas canvas, Paint paint, MapLine line) {
        paint.setColor(line.getColor());
        paint.setStrokeWidth(1);
        // Model 0 is a straight segment and the only kind that carries traffic lights. Any other
        // model is a quadratic curve through getCurvexy.
        if(line.getModel()==0){
            //画路线
            if(isShowLine){
                if(line.getDirection().getDirect()==LINE_DIRECTION.NO.getDirect()){
                    canvas.drawLine(line.getA().getX(),line.getA().getY(),line.getB().getX(),line.getB().getY(),paint);
                }else{
                    if(line.getDirection().getDirect()==LINE_DIRECTION.ALL.getDirect()){
                        // The direction colour replaces the line colour set above.
                        paint.setColor(LINE_TYPE.DIIECT_ALL.getColor());
                    }else if(line.getDirection().getDirect()==LINE_DIRECTION.B_2_A.getDirect()
                            || line.getDirection().getDirect()==LINE_DIRECTION.A_2_B.getDirect()){
                        paint.setColor(LINE_TYPE.DIIECT_SINGLE.getColor());
                    }
                    // A directed line whose uuid is in xlines stays hidden unless isShowXLine is
                    // set. With no xlines, every line shows. Lines with no direction are drawn
                    // whatever xlines holds.
                    if(isShowXLine||xlines==null||!xlines.containsKey(line.getUuid())){
                        canvas.drawLine(line.getA().getX(),line.getA().getY(),line.getB().getX(),line.getB().getY(),paint);
                    }
                    // Arrows appear only where the line itself was drawn.
                    if(isShowLineDir && (isShowXLine||xlines==null||!xlines.containsKey(line.getUuid()))){
                        drawLineDirect(canvas,paint,line);
                        // ALL gets a triangle at both ends, B_2_A only at A, and A_2_B only at B.
                        if(line.getDirection().getDirect()==LINE_DIRECTION.ALL.getDirect()
                                || line.getDirection().getDirect()==LINE_DIRECTION.B_2_A.getDirect()){
                            drawLineATri(canvas, paint, line);
                        }
                        if(line.getDirection().getDirect()==LINE_DIRECTION.ALL.getDirect()
                                || line.getDirection().getDirect()==LINE_DIRECTION.A_2_B.getDirect()){
                            drawLineBTri(canvas, paint, line);
                        }
                    }
                }
                //显示闭障标志
                if(isShowLineBiZhang && line.isBlockAuto() && !line.isBlockOpen()){
                    // The closed label sits at the midpoint of AB.
                    canvas.drawText("关闭",(line.getA().getX() + line.getB().getX())/2,(line.getA().getY() + line.getB().getY())/2,paint);
                }
            }
            //画红绿灯
            if(isShowLight){
                float bp=60;//灯距端点的距离
                float lightH=0;//灯的长度
                float AX= line.getA().getScalePX();
                float AY= line.getA().getScalePY();
                float BX= line.getB().getScalePX();
                float BY= line.getB().getScalePY();
                float d_ab =YHUtil.getDistince(AX,AY,BX,BY);
                // A line shorter than twice the 60 px offset gets a third of its length instead,
                // so the A and B lights never cross. For example, d_ab=90 gives bp=30, with lights
                // at 30 and 60 from A. A zero-length line makes the float divisions below yield
                // NaN or infinity rather than throw.
                if(d_ab<2*bp){
                    bp = d_ab/3;
                }
                //开始画图
                if(line.isUseLightsA() && line.isShowLightsA() && line.getLightsA().size()>0){
                    LIGHT_TYPE[] rgs = new LIGHT_TYPE[line.getLightsA().size()];
                    int[] rgsColor = new int[line.getLightsA().size()];
                    for (int i = 0; i < line.getLightsA().size(); i++) {
                        // Each light adds 15 px of height, so two lights make a 30 px bar.
                        lightH+=15;
                        rgs[i] = ((TrafficLight) line.getLightsA().get(i)).getType();
                        rgsColor[i] = ((TrafficLight) line.getLightsA().get(i)).getColor();
                    }
                    float[] Aa = new float[2];
                    float[] Ab = new float[2];
                    Aa[0]=AX+(BX-AX)*bp/d_ab;
                    Aa[1]=AY+(BY-AY)*bp/d_ab;
                    // Ab is Aa moved lightH at right angles to AB, since |A-Aa| equals bp. For
                    // example, A=(0,0), B=(100,0), bp=60 and lightH=30 give Aa=(60,0) and
                    // Ab=(60,-30).
                    Ab[0] = Aa[0] - (AY-Aa[1])*lightH/bp;
                    Ab[1] = Aa[1] + (AX-Aa[0])*lightH/bp;
                    // The anchor is written back to the line on every draw, so it follows the
                    // current pan and zoom.
                    line.setLightsAxy(Aa);
                    drawLight(canvas, paint, Aa, Ab, rgsColor);
                }
                // Reset here so the B bar counts only B's lights.
                lightH=0;
                if(line.isUseLightsB() && line.isShowLightsB() && line.getLightsB().size()>0){
                    LIGHT_TYPE[] rgs = new LIGHT_TYPE[line.getLightsB().size()];
                    int[] rgsColor = new int[line.getLightsB().size()];
                    for (int i = 0; i < line.getLightsB().size(); i++){
                        lightH+=15;
                        rgs[i] = ((TrafficLight) line.getLightsB().get(i)).getType();
                        rgsColor[i] = ((TrafficLight) line.getLightsB().get(i)).getColor();
                    }
                    float[] Ba = new float[2];
                    float[] Bb = new float[2];
                    Ba[0]=BX-(BX-AX)*bp/d_ab;
                    Ba[1]=BY-(BY-AY)*bp/d_ab;
                    // The turn is taken from the Ba→B direction, which points opposite to A's, so
                    // B's lights stand on the other side. With the same numbers, Ba=(40,0) and
                    // Bb=(40,30).
                    Bb[0]=Ba[0]-(BY-Ba[1])*lightH/bp;
                    Bb[1]=Ba[1]+(BX-Ba[0])*lightH/bp;
                    line.setLightsBxy(Ba);
                    drawLight(canvas, paint, Ba, Bb, rgsColor);
                }
            }
        }else{
            //画曲线
            if(isShowLine){
                Path path=new Path();
                path.reset();
                path.moveTo(line.getA().getX(),line.getA().getY());
                path.quadTo(line.getCurvexy()[0],line.getCurvexy()[1],line.getB().getX(),line.getB().getY());
                // Anti-alias and STROKE style stay on the shared paint for everything drawn after
                // this curve.
                paint.setAntiAlias(true);
                if(line.getDirection().getDirect()==LINE_DIRECTION.ALL.getDirect()){
                    paint.setColor(LINE_TYPE.DIIECT_ALL.getColor());
                }else if(line.getDirection().getDirect()==LINE_DIRECTION.B_2_A.getDirect()
                        || line.getDirection().getDirect()==LINE_DIRECTION.A_2_B.getDirect()){
                    paint.setColor(LINE_TYPE.DIIECT_SINGLE.getColor());
                }else{
                    paint.setColor(line.getColor());
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1);
                canvas.drawPath(path, paint);
            }
        }
    }
}
