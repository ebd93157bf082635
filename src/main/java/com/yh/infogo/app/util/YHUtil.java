/*
 * Static helpers that the rest of the app calls directly, grouped by concern. Several small stores
 * in SharedPreferences hold the server address, login name, password and "remember" flag,
 * arbitrary named string values, and a map area string, each in its own private file. initSocket
 * ties the server store to SocketClient: it reads the saved address, or saves and uses a default,
 * before calling SocketClient.init. Other groups cover a connectivity check that falls back from
 * the active network to Wi-Fi to mobile, a centered custom toast, and bitmap scaling, watermarking
 * and PNG encoding. The rest are 2D geometry on points, dp/px conversion and a CJK character test;
 * screen and action bar sizes are process-wide statics that stay 0 until their setters run.
 */
package com.yh.infogo.app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.MapPoint;
import com.yh.infogo.app.demo.R;

import java.io.ByteArrayOutputStream;
import java.lang.Character.UnicodeBlock;
import java.text.DecimalFormat;
import java.util.List;
import java.util.UUID;

public class YHUtil {

	public static final String LOG_TAG = "LOGIN";
	
	private final static boolean login_ok = false;
	
	// windows宽高
	private static int WIN_SCREEN_WIDTH = 0;
	private static int WIN_SCREEN_HEIGHT = 0;
	// ActionBar高度
	private static int ACTIONBAR_HEIGHT = 0;
	// App版本号
	private static int versionCode = 0;
	
	// 服务器配置信息存储所用配置文件名
	private static final String serv_info = "serv_info";
	/**
	 * Keys inside the serv_info file; bundleServIpPort and getBundleServIpPort must agree on them,
	 * since the reader treats either key missing as "not configured".
	 */
	private static final String serv_ip = "serv_ip";
	private static final String serv_port = "serv_port";
	
	// 登录帐号密码存储所用配置文件名
	private static final String login_info = "login_info";
	/**
	 * Keys inside the login_info file, which also holds login_issave; unbundleLogin clears all of
	 * them at once.
	 */
	private static final String login_name = "login_name";
	private static final String login_pwd = "login_pwd";
	// 登录是否保存密码
	private static final String login_issave = "login_issave";
	
	// 常用变量配置信息
	private static final String comm_value = "comm_value";
	// 地图信息配置文件名
	private static final String map_info = "map_info";
	/**
	 * Single key under which the map area JSON string is kept in the map_info file.
	 */
	private static final String map_info_area = "map_info_area";
	
	/**
	 * 初始化Socket连接
	 */
	public static void initSocket(Context cxt) {
		// 读取本地socket配置
		JSONObject jo = YHUtil.getBundleServIpPort(cxt);
		// getBundleServIpPort returns null when the IP or the port is absent. Writing the default
		// here means later calls read it back from storage instead of landing in this branch
		// again.
		if(jo==null) {
			jo = new JSONObject();
			jo.put("serv_ip", "203.0.113.10");
			jo.put("serv_port", 30005);
			YHUtil.bundleServIpPort(cxt, "203.0.113.10", 30005);
		}
		// The port is read with getIntValue, so the Integer stored in either branch reaches
		// SocketClient as an int.
		SocketClient.init(jo.getString("serv_ip"), jo.getIntValue("serv_port"));
	}
	
	/**
	 * 获取当前进程名称
	 * @param cxt Context
	 * @param pid 进程ID
	 * @return 进程名称
	 */
	public static String getProcessName(Context cxt, int pid) { 
	       ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE); 
	       List<RunningAppProcessInfo> runningApps = am.getRunningAppProcesses(); 
	       // getRunningAppProcesses can return null, which is passed on as null; a list with no
	       // matching pid also yields null below.
	       if (runningApps == null) { 
	           return null; 
	       } 
	       for (RunningAppProcessInfo procInfo : runningApps) { 
	           if (procInfo.pid == pid) { 
	               return procInfo.processName; 
	           } 
	       } 
	       return null; 
	}
	
	// 判断是否有应用安装
	public static boolean isAvilible(Context context, String packageName){
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        // Linear scan over every installed package, comparing names case-insensitively; the result
        // is true on the first match.
        for(int i = 0; i < pinfo.size(); i++){
            if(pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }
	
	/**
	 * These size fields are never filled in by this class; callers must run the setters first, or
	 * the getters return 0.
	 */
	public static int getWIN_SCREEN_WIDTH() {
		return WIN_SCREEN_WIDTH;
	}

	public static void setWIN_SCREEN_WIDTH(int wINSCREENWIDTH) {
		WIN_SCREEN_WIDTH = wINSCREENWIDTH;
	}

	public static int getWIN_SCREEN_HEIGHT() {
		return WIN_SCREEN_HEIGHT;
	}

	public static void setWIN_SCREEN_HEIGHT(int wINSCREENHEIGHT) {
		WIN_SCREEN_HEIGHT = wINSCREENHEIGHT;
	}

	public static int getACTIONBAR_HEIGHT() {
		return ACTIONBAR_HEIGHT;
	}

	public static void setACTIONBAR_HEIGHT(int aCTIONBARHEIGHT) {
		ACTIONBAR_HEIGHT = aCTIONBARHEIGHT;
	}

	/**
	 * 服务器IP端口保存到配置文件
	 * @param ctx Context
	 * @param servIp IP地址
	 * @param port 端口号
	 * @return 是否成功
	 */
	public static boolean bundleServIpPort(Context ctx, String servIp, int port) {
		SharedPreferences sp = ctx.getSharedPreferences(serv_info, Context.MODE_PRIVATE);  
		Editor editor = sp.edit();  
        // clear() drops every key in serv_info before writing. The IP is committed first, and the
        // port is written only if that commit succeeded. If the second commit fails, the IP is
        // stored without a port, and getBundleServIpPort then reports no configuration because the
        // port reads as -1.
        editor.clear();
        editor.putString(serv_ip, servIp);
        if(editor.commit()){
        	editor.putInt(serv_port, port);
        	return editor.commit();
        }
		return false;
	}
	
	/**
	 * UUID 全球唯一码
	 * @return UUID
	 */
	public static String getUUID() {
		UUID uuid = UUID.randomUUID();  
		String re = uuid.toString();
		// A UUID string has 36 characters, including 4 hyphens; removing them leaves 32 hex
		// digits.
		re = re.replace("-", "");
		return re;
	}
	
	/**
	 * 获取本地配置文件中的服务器IP端口
	 * @param ctx Context
	 * @return JSONObject:serv_ip/serv_port，未配置时为null
	 */
	public static JSONObject getBundleServIpPort(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(serv_info, Context.MODE_PRIVATE);
		String servIp = sp.getString(serv_ip, null);
		if (servIp != null){
			// -1 is the "missing" sentinel, so a port actually saved as -1 would also count as
			// unconfigured and make the method return null.
			int servPort = sp.getInt(serv_port, -1);
			if (servPort != -1){
				JSONObject jo = new JSONObject();
				jo.put("serv_ip", servIp);
				jo.put("serv_port", servPort);
				return jo;
			}
		}
		return null;
	}
	
	/**
	 * 保存常用变量信息
	 * @param ctx Context
	 * @param key 变量名
	 * @param _value 变量值
	 */
	public static void saveValue(Context ctx, String key, String _value) {
		SharedPreferences sp = ctx.getSharedPreferences(comm_value, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		// No clear() here, so other keys in comm_value are kept; the commit result is discarded
		// and the caller cannot tell if the write failed.
		editor.putString(key, _value);
		editor.commit();
	}
	
	/**
	 * 获取本地保存的常用变量信息
	 * @param ctx Context
	 * @param key 变量名
	 * @return 变量值
	 */
	public static String getValue(Context ctx, String key) {
		SharedPreferences sp = ctx.getSharedPreferences(comm_value, Context.MODE_PRIVATE);
		// Returns null for a key that was never saved.
		String _value = sp.getString(key, null);
		return _value;
	}
	
	/**
	 * 保存地图区域信息到本地
	 * @param ctx Context
	 * @param mapareas 地图区域信息。json串
	 */
	public static void saveMapAreaInfo(Context ctx, String mapareas) {
		SharedPreferences sp = ctx.getSharedPreferences(map_info, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(map_info_area, mapareas);
		editor.commit();
	}
	
	/**
	 * 获取本地保存的地图区域信息
	 * @param ctx Context
	 * @return 地图区域信息
	 */
	public static String getMapAreaInfo(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(map_info, Context.MODE_PRIVATE);
		// Returns null until saveMapAreaInfo has been called at least once.
		String mapInfo = sp.getString(map_info_area, null);
		return mapInfo;
	}
	
	/**
	 * 登录帐号密码保存到配置文件
	 * @param ctx Context
	 * @param loginName 登录帐号
	 * @param pwd 登录密码
	 * @return 是否成功
	 */
	public static boolean bundleLoginNamePwd(Context ctx, String loginName, String pwd) {
		SharedPreferences sp = ctx.getSharedPreferences(login_info, Context.MODE_PRIVATE);  
		Editor editor = sp.edit();  
        // Unlike the server save, nothing is cleared, so login_issave survives. The name is
        // committed first, and the password is written only after that commit succeeds.
        editor.putString(login_name, loginName);
        if(editor.commit()){
        	editor.putString(login_pwd, pwd);
        	return editor.commit();
        }
		return false;
	}
	/**
	 * Stores the remember-password flag in the same file as the credentials, so unbundleLogin
	 * resets it to the default as well.
	 */
	public static void bundleLoginSave(Context ctx, boolean isSave) {
		SharedPreferences sp = ctx.getSharedPreferences(login_info, Context.MODE_PRIVATE);  
		Editor editor = sp.edit();
        editor.putBoolean(login_issave, isSave);
        editor.commit();
	}
	/**
	 * 是否记住密码登录
	 * @param ctx Context
	 * @return 是否记住密码登录
	 */
	public static boolean isBundleSavePwd(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(login_info, Context.MODE_PRIVATE);  
		// Defaults to false when the flag was never written.
		boolean b = sp.getBoolean(login_issave, false);
		return b;
	}
	
	/**
	 * 获取本地保存的登录帐号名
	 * @param ctx Context
	 * @return 登录帐号名
	 */
	public static String getBundleLoginName(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(login_info, Context.MODE_PRIVATE);  
		// The login getters default to an empty string, not null, so callers can use the result
		// without a null check.
		String loginName = sp.getString(login_name, "");
		return loginName;
	}
	
	/**
	 * 获取本地保存的登录帐号密码
	 * @param ctx Context
	 * @return 登录密码
	 */
	public static String getBundleLoginPwd(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(login_info, Context.MODE_PRIVATE);  
		String loginPwd = sp.getString(login_pwd, "");
		return loginPwd;
	}
	
	/**
	 * 清空本地保存的登录帐号信息
	 * @param ctx Context
	 */
	public static void unbundleLogin(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(login_info, Context.MODE_PRIVATE);  
		Editor editor = sp.edit();
		// Removes the name, the password and the save flag in one commit.
		editor.clear();
		editor.commit();
	}
	
	/**
     * 判断网络，wifi，gsm,cdma网络是否可用
     * 
     * @param context
     * @return boolean
     */
    public static boolean isNetworkConnected(Context context) {
    	boolean flag = false;
		Log.i("网络判断","开始");
		// A null context skips every check and the method returns false.
		if(context!=null){
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
	        // When an active network exists, its isAvailable() alone decides the result. Only when
	        // there is no active network does the check fall through to Wi-Fi and then mobile.
	        if (mNetworkInfo != null) {
	        	Log.i("网络判断","Network可用="+mNetworkInfo.isAvailable());
	            return mNetworkInfo.isAvailable();
	        }else{
	        	flag = isWifiConnected(context);
	        }
		}
        return flag;
    }
    /**
     * 检测Wifi状态
     * 
     * @param context
     * @return boolean
     */
    private static boolean isWifiConnected(Context context) {
    	boolean flag = false;
    	if(context!=null){
    		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo mWiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    		// A non-null Wi-Fi info decides the result even if it reports unavailable; mobile is
    		// queried only when the Wi-Fi info is null.
    		if (mWiFiNetworkInfo != null) {
    			Log.i("网络判断","Wifi可用="+mWiFiNetworkInfo.isAvailable());
    			return mWiFiNetworkInfo.isAvailable();
    		}else{
    			flag = isMobileConnected(context);
    		}
    	}
        return flag;
    }
    
    /**
     * 检测GPRS/CDMA/EVDO状态
     * 
     * @param context
     * @return boolean
     */
    private static boolean isMobileConnected(Context context) {
    	boolean flag = false;
    	if(context!=null){
    		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    		// This is the last fallback: with no mobile info the method returns false.
    		if (mMobileNetworkInfo != null) {
    			Log.i("网络判断","Mobile可用="+mMobileNetworkInfo.isAvailable());
    			return mMobileNetworkInfo.isAvailable();
    		}else{
    			Log.i("网络判断","mMobileNetworkInfo空");
    		}
    	}
        return flag;
    }
	
	/** 
	  * 居中显示自定义布局的提示
	  * @param act Activity
	  * @param info 提示内容
	  */
    public static void Alert(Activity act,String info){
    	LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// Inflating with a null root means the layout's own root attributes are not applied; the
		// layout must contain a TextView with id alterinfo.
		View layout = inflater.inflate(R.layout.global_alert,null);
		TextView alterinfo = (TextView) layout.findViewById(R.id.alterinfo);
		alterinfo.setText(info);
		// No setDuration call, so the toast keeps its default duration and is centered with zero
		// offset.
		Toast toast = new Toast(act);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.show();
    }
	
	/** 
	  * 按目标宽度等比例缩放加载bitmap
	  * @param picPath 图片路径
	  * @param reqw 目标宽度
	  */
    public static Bitmap scaleBitmap(String picPath,int reqw){
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only fills outWidth and outHeight, without allocating pixels, so the
			// sample size can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picPath, options);
			// This is roughly the ceiling of outWidth/reqw, with reqw truncated to tens. Example:
			// outWidth 2500, reqw 1000 gives 2500/100 = 25, then 25%10 ≠ 0 gives 2+1 = 3. Likewise
			// outWidth 4000 gives 40, which is exactly 4.
			int rst = options.outWidth/(reqw/10);
			rst = (rst%10==0)?rst/10:(rst/10)+1;
			// If outWidth is below reqw/10 the division gives 0; a sample size of 1 then decodes
			// at full size.
			rst = (rst>0)?rst:1;
			options.inSampleSize = rst;
			options.inJustDecodeBounds = false;
			// The second pass decodes the pixels with the chosen sample size; it returns null if
			// the file cannot be decoded.
			Bitmap d = BitmapFactory.decodeFile(picPath, options);
			return d;
    }
    
	/** 
	  * 转换价格
	  * @param price
	  */
    public static String getPriceText(double price){
    	String rst = "";
    	// "0.00" always gives two decimals and keeps a zero integer part: 3.5 gives "￥3.50", 0.5
    	// gives "￥0.50".
    	DecimalFormat df = new DecimalFormat("0.00");
    	rst = "￥"+rst+df.format(price);
    	return rst;
    }
    
    /**
     * 
     * @param photo 原图片资源
     * @param watermarkbitmap 水印图片资源
     * @param mTextWatermark 文字资源
     * @return Bitmap 返回加水印的图片
     */
    public static Bitmap watermarkBitmap(Bitmap photo, Bitmap watermarkbitmap, String mTextWatermark){ 
    	// A null photo gives null. Otherwise the result is a new ARGB_8888 bitmap of the same
    	// size, and the photo and the watermark bitmap are only read.
    	if(photo == null){ 
    		return null; 
    	}else{ 
    		int photoW = photo.getWidth(); 
    		int photoH = photo.getHeight(); 
    		Bitmap icon = Bitmap.createBitmap(photoW, photoH, Config.ARGB_8888);  
    		Canvas cv = new Canvas(icon);  
    		cv.drawBitmap(photo, 0, 0, null);
    		Paint paint = new Paint();
    		if(watermarkbitmap!=null){
    			// 加入图片 
        		int iconW = watermarkbitmap.getWidth(); 
        		int iconH = watermarkbitmap.getHeight();
        		// Alpha 50 of 255 draws the watermark faintly. Its top-left corner goes at
        		// (photoW−iconW+5, photoH−iconH+5); for a 100×100 photo and a 20×20 icon that is
        		// (85,85).
        		paint.setAlpha(50);
        		cv.drawBitmap(watermarkbitmap, photoW - iconW+5, photoH - iconH+5, paint);
    		}
    		if(mTextWatermark!=null){
	    		// 加入文字 
	    		String familyName = "宋体"; 
	    		Typeface font = Typeface.create(familyName, Typeface.BOLD); 
	    		TextPaint textPaint = new TextPaint(); 
	    		textPaint.setColor(Color.RED); 
	    		textPaint.setTypeface(font); 
	    		textPaint.setTextSize(12);
	    		// The StaticLayout wraps the text to the photo width. The canvas is not
	    		// translated, so the red bold text, sized 12 px, is drawn from the top-left
	    		// corner.
	    		StaticLayout layout = new StaticLayout(mTextWatermark, textPaint, photoW, Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
	    		layout.draw(cv); 
    		}
    		// save and restore are called with no drawing between them, so the canvas state is the
    		// same after them.
    		cv.save(Canvas.ALL_SAVE_FLAG);// 保存 
    		cv.restore();// 恢复 
    		return icon; 
    	} 
    }

    /**
     * 将Bitmap压缩为PNG格式的字节数组
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	// PNG is lossless, so the quality value 100 does not change the output; the bytes are
    	// whatever the stream collected.
    	bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
    	return baos.toByteArray();
    } 
	/**
	 * 已知P1，P2两点坐标，求以P1为原点，沿其所在直线，
	 * 到P1的距离为 d_p1 的点 p0的坐标
	 * @param p1 float[] P1
	 * @param p2 float[] P2
	 * @param d_p1 float d_p1
	 */
	public static float[] getToP1Point(float[] p1, float[] p2, float d_p1){
		float[] p = new float[2];
		float d_p1p2 = getDistince(p1, p2);
		// Moves from p1 toward p2 by the fraction d_p1/|P1P2|. Example: p1 (0,0), p2 (3,4), d_p1
		// 10 gives distance 5 and the point (6,8). A negative d_p1 goes away from p2. Identical p1
		// and p2 divide by 0 and give NaN or infinite coordinates, not an exception.
		p[0] = p1[0]+(p2[0]-p1[0])*d_p1/d_p1p2;
		p[1] = p1[1]+(p2[1]-p1[1])*d_p1/d_p1p2;
		return p;
	}
	/**
	 * 已知P1，P2两点坐标，求以P1为原点，沿其所在直线，
	 * 到P1的距离为 d_p1 的点 p0的坐标
	 * @param p1 PointF P1
	 * @param p2 PointF P2
	 * @param d_p1 float d_p1
	 */
	public static float[] getToP1Point(PointF p1, PointF p2, float d_p1){
		// The PointF overloads copy the coordinates into new arrays and delegate, so results match
		// the array versions exactly.
		return getToP1Point(new float[]{p1.x,p1.y}, new float[]{p2.x,p2.y}, d_p1);
	}
	
	/**
	 * 已知P1，P2两点坐标，求过P2且垂直于P1P2的直线上，
	 * 到P2的距离为 d_height 的两个点坐标
	 * @param p1 float[] P1
	 * @param p2 float[] P2
	 * @param d_height float d_height
	 * @return float[]{x3,y3,x4,y4}
	 */
	public static float[] getP1P2HeightPoint(float[] p1, float[] p2, float d_height){
		float[] p = new float[4];
		float[] p3 = new float[2];
		float[] p4 = new float[2];
		float d_p1p2 = getDistince(p1, p2);
		// The offset is the unit normal (−dy, dx)/|P1P2| times d_height, added for p3 and
		// subtracted for p4. Example: p1 (0,0), p2 (3,4), d_height 5 gives p3 (−1,7) and p4 (7,1),
		// both 5 away from p2.
		p3[0] = p2[0]-(p2[1]-p1[1])*d_height/d_p1p2;
		p3[1] = p2[1]+(p2[0]-p1[0])*d_height/d_p1p2;
		p4[0] = p2[0]+(p2[1]-p1[1])*d_height/d_p1p2;
		p4[1] = p2[1]-(p2[0]-p1[0])*d_height/d_p1p2;
		p[0] = p3[0];
		p[1] = p3[1];
		p[2] = p4[0];
		p[3] = p4[1];
		return p;
	}
	/**
	 * 已知P1，P2两点坐标，求过P2且垂直于P1P2的直线上，
	 * 到P2的距离为 d_height 的两个点坐标
	 * @param p1 PointF P1
	 * @param p2 PointF P2
	 * @param d_height float d_height
	 * @return float[]{x3,y3,x4,y4}
	 */
	public static float[] getP1P2HeightPoint(PointF p1, PointF p2, float d_height){
		return getP1P2HeightPoint(new float[]{p1.x,p1.y},new float[]{p2.x,p2.y},d_height);
	}
	
	/**
	 * 获取两点之间的直线距离
	 * @param p1 第一个点(float[x,y])
	 * @param p2 第二个点(float[x,y])
	 * @return float 直线距离
	 */
	public static float getDistince(float[] p1, float[] p2){
		return getDistince(p1[0],p1[1],p2[0],p2[1]);
	}
	/**
	 * 获取两点之间的直线距离
	 * @param x1 第一个点X坐标
	 * @param y1 第一个点Y坐标
	 * @param x2 第二个点X坐标
	 * @param y2 第二个点Y坐标
	 * @return float 直线距离
	 */
	public static float getDistince(float x1, float y1, float x2, float y2){
		// Identical points return 0 directly; any other pair gives the Euclidean distance,
		// computed in float.
		if(x1 == x2 && y1 == y2){
			return 0;
		}else{
			float d = (x1-x2)*(x1-x2)+(y1-y2)*(y1-y2);
			return (float) Math.sqrt(d);
		}
	}
	
	public static int dip2px(Context context, float dpValue) { 
		final float scale = context.getResources().getDisplayMetrics().density; 
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives
		// 4.5+0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f); 
	} 
	public static int px2dip(Context cxt, int _px){
        DisplayMetrics metric = cxt.getResources().getDisplayMetrics();
		// Divides by density, truncated. Example: 20 at density 2 gives 10.
		int dip = (int) (_px / metric.density);
		return dip;
	}
	
	/**
	 * 获取以p为顶点、p1与p2为两端的夹角（单位：度）
	 * 根据余弦定理求得出
	 * @param p1 float(x,y)P1
	 * @param p2 float(x,y)P2
	 * @param p float(x,y)P
	 */
	public static float getDegree(float[] p1, float[] p2, float[] p){
		// Three points on one horizontal line return 0 without computing any distances.
		if(p1[1] == p2[1] && p2[1] == p[1]){
			return 0;
		}else{
			// p到p1的距离
			double p_p1 = Math.sqrt((p[0]-p1[0])*(p[0]-p1[0])+(p[1]-p1[1])*(p[1]-p1[1]));
			// p到p2的距离
			double p_p2 = Math.sqrt((p[0]-p2[0])*(p[0]-p2[0])+(p[1]-p2[1])*(p[1]-p2[1]));
			
			double p1_p2 = Math.sqrt((p1[0]-p2[0])*(p1[0]-p2[0])+(p1[1]-p2[1])*(p1[1]-p2[1]));
			// Law of cosines, cos = (a²+b²−c²)/(2ab), with acos converted from radians to degrees.
			// Example: p (0,0), p1 (1,0), p2 (0,1) gives a = b = 1, c = √2, cos 0 and 90°. If p
			// coincides with either end, the result is 0.
			return (p_p1!=0&&p_p2!=0)?(float) (180*(Math.acos((p_p1*p_p1+p_p2*p_p2-p1_p2*p1_p2)/(2*p_p1*p_p2))/Math.PI)):0;
		}
	}
	
	/**
	 * 获取以p为顶点、p1与p2为两端的夹角（单位：度）
	 * 根据余弦定理求得出
	 * @param p1 MapPoint(x,y)P1
	 * @param p2 MapPoint(x,y)P2
	 * @param p MapPoint(x,y)P
	 */
	public static double getDegree(MapPoint p1, MapPoint p2, MapPoint p){
		// p到p1的距离
		double p_p1 = Math.sqrt((p.x-p1.x)*(p.x-p1.x)+(p.y-p1.y)*(p.y-p1.y));
		// p到p2的距离
		double p_p2 = Math.sqrt((p.x-p2.x)*(p.x-p2.x)+(p.y-p2.y)*(p.y-p2.y));
		
		double p1_p2 = Math.sqrt((p1.x-p2.x)*(p1.x-p2.x)+(p1.y-p2.y)*(p1.y-p2.y));
		// This overload has no guards. If p equals p1 or p2, the ratio is 0/0 and the result is
		// NaN rather than 0.
		return 180*(Math.acos((p_p1*p_p1+p_p2*p_p2-p1_p2*p1_p2)/(2*p_p1*p_p2))/Math.PI);
	}
	
	/**
     * 判断该char是否为汉字或中文标点
     * @param c char
     */
	public static boolean isChinese(char c) {
       UnicodeBlock ub = UnicodeBlock.of(c);
       // True for CJK ideographs, including Extension A and compatibility ideographs, and for
       // general, CJK and halfwidth/fullwidth punctuation blocks. This means fullwidth Latin
       // letters such as U+FF21 also return true. A single char cannot hold ideographs outside the
       // Basic Multilingual Plane.
       if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
          || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
          || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
          || ub == UnicodeBlock.GENERAL_PUNCTUATION
          || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
          || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
          return true;
       }
       return false;
}
	
}
