package com.yh.infogo.app;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.yh.info.app.mainfunbt.FunService;
import com.yh.info.app.mainfunbt.ROBOT_APP_CTL;
import com.yh.infogo.app.cm.CfgBussPointActivity;
import com.yh.infogo.app.cm.CfgMissionActivity;
import com.yh.infogo.app.cr.CfgRobotActivity;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.lift.LiftCfgActivity;
import com.yh.infogo.app.mes.DictActivity;
import com.yh.infogo.app.mes.LineCfgMissActivity;
import com.yh.infogo.app.mes.LineFromActivity;
import com.yh.infogo.app.mes.LineMaterialActivity;
import com.yh.infogo.app.mes.LineSettingActivity;
import com.yh.infogo.app.mes.LineToActivity;
import com.yh.infogo.app.mes.MaterialActivity;
import com.yh.infogo.app.mes.MesMissRecordActivity;
import com.yh.infogo.app.mes.ProLineRobotActivity;
import com.yh.infogo.app.model.RobotRealState;
import com.yh.infogo.app.model.SimuRobot;
import com.yh.infogo.app.mq.MissionQueryActivity;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;
import com.yh.infogo.app.util.YHUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Work platform screen. Menu picks from the account window arrive through clickMenuItem, and the
 * map, simulated robot and robot control panels are wired up by the bundle helpers below.
 */
public class WorkPlatformActivity extends Activity 
			implements MapOpInterface,MenuClickInterface {

	private User user;	
	private MapSparkle mapSparkle;	
	private String photoLocalPath;	
	private FunService robotService;
	private WorkPlatformService service;
	private MatrixImageView map;
	private List<RobotRealState> robotsPos;	
	private boolean needGetRobotLog;
	private int getRobotLogRid;
	private CustomWin accountMenu;	
	private CustomWin mywin;		
	@Override
	public void clickMenuItem(String itemName) {
		Log.i("LOGIN", "点击：" + itemName);
		// Both windows are dismissed before any branch runs, so both must already exist when a
		// menu item is clicked.
		mywin.dismiss();	
		accountMenu.dismiss();
		if(itemName.equalsIgnoreCase("切换账号"))
		{//切换账号：停止闪烁线程并关闭当前界面
			// The flash thread may not exist yet. Setting its stop flag lets it end before the
			// screen closes.
			if(mapSparkle != null)
				mapSparkle.stop = true;
			
			finish();
		}
		else
		{
			MyApplication myApp = (MyApplication)getApplication();
			// Looks the function up by its displayed name. An unknown name gives null, and the
			// click then does nothing further.
			SysFunCode fun = MyApplication.getInstance()
					.getUser_2().findSysFunCodeByName(itemName);
			if(fun != null)
			{
				Log.i("LOGIN", "功能编码：" + fun.getCode());
				// Codes are tested in order and the first match wins. An unmatched code is only
				// logged.
				if(fun.isMeByCode("MAP"))
				{//__编辑地图__
					Log.i("LOGIN", "功能编码是地图");
					this.showMapEditArea();
				}
				else if(fun.isMeByCode("ROBOT"))
				{//__机器人设置__
					Intent intent=new Intent(this, CfgRobotActivity.class);
					this.startActivity(intent);
				}
				else if(fun.isMeByCode("BUSS_POINT"))
				{//__点位设置__		
					Intent intent=new Intent(this, CfgBussPointActivity.class);
					startActivity(intent);
				}
				else if(fun.isMeByCode("MISSION_PROFILE"))
				{//__任务设置__
					Intent intent=new Intent(this, CfgMissionActivity.class);
					startActivity(intent);
				}
				else if(fun.isMeByCode("MISSION_QUERY"))
				{//__任务执行查询__
					Intent intent=new Intent(this, MissionQueryActivity.class);
					startActivity(intent);
				}
				else if(fun.isMeByCode("REPORT"))
				{//__报表__
					Intent intent=new Intent(this, MesMissRecordActivity.class);
					startActivity(intent);
				}
				else if(fun.isMeByCode("LIFT_CTL"))
				{//__电梯控制__
					// Role id 4 gets an alert instead of the lift screen.
					if(user.getRoleId() == 4)
						YHUtil.Alert(this, "您没有操作权限！");
					else
					{
						Intent intent=new Intent(this, LiftCfgActivity.class);
						this.startActivity(intent);
					}
				}
				else if(fun.isMeByCode("DICTIONARY"))
				{//__字典____
					Intent intent=new Intent(this, DictActivity.class);
					this.startActivity(intent);
				}
				else if(fun.isMeByCode("LINE_MATERIALS"))
				{//__产线物料____
					Intent intent=new Intent(this, LineMaterialActivity.class);
					this.startActivity(intent);
				}
				else if(fun.isMeByCode("MATERIALS"))
				{//__物料设置____
					Intent intent=new Intent(this, MaterialActivity.class);
					this.startActivity(intent);
				}
				else if(fun.isMeByCode("LINE_SETTING"))
				{//___产线设置__
					Intent intent=new Intent(this, LineSettingActivity.class);
					this.startActivity(intent);
				}
				else if(fun.isMeByCode("LINE_FROM"))
				{//___产线起始点__
					Intent intent=new Intent(this, LineFromActivity.class);
					this.startActivity(intent);
				}
				else if(fun.isMeByCode("LINE_TO"))
				{//___产线目的地__
					Intent intent=new Intent(this, LineToActivity.class);
					this.startActivity(intent);
				}
				else if(fun.isMeByCode("LINE_CFGMISS"))
				{//_配置产线任务__
					Intent intent=new Intent(this, LineCfgMissActivity.class);
					this.startActivity(intent);
				}	
				else if(fun.isMeByCode("LINE_ROBOT"))
				{//__产线可用机器人
					Intent intent=new Intent(this, ProLineRobotActivity.class);
					this.startActivity(intent);
				}
				else if(fun.isMeByCode("INFOGO_RESTART"))
				{//INFOGO RESTART
					service.restart();	
				}	
				else if(fun.isMeByCode("APP_QUIT"))
				{
					// The quit flag is set before the login screen is finished, and System.exit
					// then ends the process.
					user.setQuit(true);
					finish();
					user.getLoginActivity().finish();
					System.exit(0);						
				}
				else
				{
					Log.i("LOGIN", "功能编码？");
				}
			}
		}	
	}
		
	private void bundleMapOpSimu(View layout)
	{
		//获取模拟机器人列表
		service.simuGetList();
		//清空列表
		LinearLayout mAerl = (LinearLayout)layout.
				findViewById(R.id.simurobot_areas);
		// Clears old rows right away. New rows are added only in showMapOpSimuRobots.
		mAerl.removeAllViews();
	}
	
	private void showMapOpSimuRobots(List<SimuRobot> simuRobots)
	{
		//显示
		LinearLayout mAerl = (LinearLayout)findViewById(R.id.simurobot_areas);
		// Clearing first keeps repeated list results from stacking duplicate rows.
		mAerl.removeAllViews();
		//添加子布局
		for(SimuRobot r : simuRobots)
		{
			mAerl.addView(createSimuRobotView(r));
		}	
	}
	
	private View createSimuRobotView(SimuRobot simuRobot)
	{
		//获取布局
		LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);	
		final View layout = inflater.inflate(R.layout.mapop_simu_one, null);	
		// The row carries its SimuRobot as its tag. Every listener below reads it back, so edits
		// change that same object, and simu_update sends it as edited.
		layout.setTag(simuRobot);
		((TextView)layout.findViewById(R.id.simu_robotname))
				.setText(simuRobot.getRobotName());
		
		((TextView)layout.findViewById(R.id.power_init)).
		setText("" + simuRobot.getPowerInit());
		
		((TextView)layout.findViewById(R.id.power_reduce)).
		setText("" + simuRobot.getPowerReduceRate());
		
		((TextView)layout.findViewById(R.id.now_point))
				.setText(simuRobot.getNow_point());
		
		((TextView)layout.findViewById(R.id.map_name))
				.setText(simuRobot.getMap_name());
		
		if(simuRobot.isStart())
			((TextView)layout.findViewById(R.id.simu_exec))
			.setText(getResources().getString(R.string.workplat_ui_simu_stop));
		else
			((TextView)layout.findViewById(R.id.simu_exec))
			.setText(getResources().getString(R.string.workplat_ui_simu_start));
		
		// Robots that are not laser robots relabel the map name field as a line.
		if(!simuRobot.isLaser())
			((TextView)layout.findViewById(R.id.map_name_label)).
			setText(getResources().getString(
					R.string.workplat_ui_simu_robot_nowline));
		
		layout.findViewById(R.id.simu_robot_more)
		.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Only GONE counts as collapsed. Any other visibility collapses the row on click.
				if(layout.findViewById(R.id.robot_line).getVisibility() == View.GONE)
				{
					((TextView)layout.findViewById(R.id.simu_robot_more))
					.setText(getResources().getString
							(R.string.workplat_ui_simu_robot_more_close));
					layout.findViewById(R.id.robot_line)
					.setVisibility(View.VISIBLE);
				}
				else
				{
					((TextView)layout.findViewById(R.id.simu_robot_more))
					.setText(getResources().getString
							(R.string.workplat_ui_simu_robot_more_open));
					layout.findViewById(R.id.robot_line)
					.setVisibility(View.GONE);
				}
				
			}
		});
		
		layout.findViewById(R.id.power_init_line)
				.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				SimuRobot p = (SimuRobot)layout.getTag();
				new PublicAlert(WorkPlatformActivity.this,
						"设置机器人初始电量",
						"" + p.getPowerInit(), 
						"取消", 
						"确定", 
						layout, 
						new PublicAlertListener(){
					@Override
					public void showBefore() {}
					@Override
					public void cancel() {}
					@Override
					public void ok() {}
					@Override
					public void dismiss() {}
					@Override
					public void ok(String input) {	
						if(input != null)
						{
							try{
								SimuRobot p = (SimuRobot)layout.getTag();
								
								// Non-integer input such as "80.5" throws and is swallowed, so the
								// value and its text stay as they were.
								p.setPowerInit(Integer.parseInt(input));
								((TextView)layout.findViewById(R.id.power_init)).
								setText("" + p.getPowerInit());
							}catch(Exception e){}
						}
					}
				});
			
			}
		});
		
		layout.findViewById(R.id.power_reduce_line)
		.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
			SimuRobot p = (SimuRobot)layout.getTag();
			new PublicAlert(WorkPlatformActivity.this,
					"设置机器人电量每分钟衰减",
					"" + p.getPowerReduceRate(), 
					"取消", 
					"确定", 
					layout, 
					new PublicAlertListener(){
				@Override
				public void showBefore() {}
				@Override
				public void cancel() {}
				@Override
				public void ok() {}
				@Override
				public void dismiss() {}
				@Override
				public void ok(String input) {	
					if(input != null)
					{
						try{
							SimuRobot p = (SimuRobot)layout.getTag();
							// Accepts decimals such as "0.5". Unparsable input is dropped
							// silently.
							p.setPowerReduceRate(Float.parseFloat(input));
							((TextView)layout.findViewById(R.id.power_reduce)).
							setText("" + p.getPowerReduceRate());
						}catch(Exception e){}
					}
				}
			});
		
		}
	});		
		layout.findViewById(R.id.now_point_line)
				.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				SimuRobot p = (SimuRobot)layout.getTag();
				new PublicAlert(WorkPlatformActivity.this,
						"设置机器人起始点位",
						"" + p.getNow_point(), 
						"取消", 
						"确定", 
						layout, 
						new PublicAlertListener(){
					@Override
					public void showBefore() {}
					@Override
					public void cancel() {}
					@Override
					public void ok() {}
					@Override
					public void dismiss() {}

					@Override
					public void ok(String input) {	
						if(input != null)
						{
							try{
								SimuRobot p = (SimuRobot)layout.getTag();
								
								p.setNow_point(input);
								((TextView)layout.findViewById(R.id.now_point)).
									setText(p.getNow_point());
							}catch(Exception e){}
						}
					}
				});
			}
		});
		
		layout.findViewById(R.id.map_name_line)
		.setOnClickListener(new View.OnClickListener() {				
	@Override
	public void onClick(View v) {
		SimuRobot p = (SimuRobot)layout.getTag();
		new PublicAlert(WorkPlatformActivity.this,
				"设置机器人起始线路",
				"" + p.getMap_name(), 
				"取消", 
				"确定", 
				layout, 
				new PublicAlertListener(){
			@Override
			public void showBefore() {}
			@Override
			public void cancel() {}
			@Override
			public void ok() {}
			@Override
			public void dismiss() {}
			@Override
			public void ok(String input) {	
				if(input != null)
				{
					try{
						SimuRobot p = (SimuRobot)layout.getTag();
						p.setMap_name(input);
						
						((TextView)layout.findViewById(R.id.map_name)).
							setText(p.getMap_name());
					}catch(Exception e){}
				}
			}
		});
	}
	});
		
		layout.findViewById(R.id.simu_update)
				.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				service.simUpdate((SimuRobot)layout.getTag());		
			}
		});
		
		layout.findViewById(R.id.simu_exec)
				.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				SimuRobot r = (SimuRobot)layout.getTag();
				// Toggles the robot. The local start flag flips right after the request is sent,
				// and the button text then follows that flag.
				if(r.isStart())
				{
					service.simuStop(r.getRobotId());
					r.setStart(false);
				}
				else
				{
					service.simuStart(r.getRobotId());
					r.setStart(true);
				}
				
				if(r.isStart())
					((TextView)layout.findViewById(R.id.simu_exec))
					.setText(getResources().
							getString(R.string.workplat_ui_simu_stop));
				else
					((TextView)layout.findViewById(R.id.simu_exec))
					.setText(getResources().
							getString(R.string.workplat_ui_simu_start));
			}
		});
		
		return layout;
	}
	//机器人控制
	private void bundleMapOpRobotEvent(View layout)
	{
		//机器人列表
		int robotNum = 0;
		for(RobotRealState rs : robotsPos)
		{
			if(rs.isDel())
				continue;
			if(user.isMyRobot(rs.getId()))
			{
				Log.i("LOGIN", "是我的机器人：" + rs.getId());
				robotNum ++;
			}
		}
		
		// Sized by the first pass, so this loop must skip exactly the same robots (deleted ones,
		// and ones that are not the user's). If the two filters differ, the array gets null slots
		// or the index runs past its end.
		String[] rotots = new String[robotNum];
		int index = 0;
		for(RobotRealState rs : robotsPos)
		{
			if(rs.isDel())
				continue;
			if(user.isMyRobot(rs.getId()))
			{
				rotots[index ++] = rs.getName();
			}
		}
		ArrayAdapter<String>	adapter = new ArrayAdapter<String>(
				this,  R.layout.spinner_text , rotots);
        adapter.setDropDownViewResource(R.layout.spinner_item);  
       
        final Spinner rs = (Spinner)layout.findViewById(R.id.mapop_robot_option); 
        rs.setAdapter(adapter);
        rs.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
        {
		   @Override
		    public void onItemSelected(AdapterView<?> parent, View view,
		    		int position, long id) {
			   // Set on every selection, including the one made when the adapter is first
			   // attached.
			   needGetRobotLog = true;
			   //机器人列表选择改变
				int index = 0;
				for(RobotRealState rs : robotsPos)
				{
					if(rs.isDel())
						continue;
					if(user.isMyRobot(rs.getId()))
					{
						// Position counts only the robots that were put in the spinner, so index
						// moves only for those. For example, with robotsPos [A deleted, B mine, C
						// other, D mine] the spinner shows [B, D], and position 1 picks D.
						if(position == index)
						{//选择项被找到，则记录该选中机器人
							getRobotLogRid = rs.getId();		
							break;
						}
						index ++;
					}
				}		    		
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) 
		    {
		    }
		});
        
        layout.findViewById(R.id.mapop_robot_resumemiss)
        		.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Acts on the last selected robot id. Until a selection arrives, the field holds
				// its default 0.
				service.robotResume(getRobotLogRid);
			}
		});
        
        layout.findViewById(R.id.mapop_robot_stop)
			.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Uses the same selected id as the resume button.
					robotService.sendRobotCtlCmd(getRobotLogRid,
							ROBOT_APP_CTL.STOP);
				}
			});
        layout.findViewById(R.id.mapop_robot_run)
			.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					robotService.sendRobotCtlCmd(getRobotLogRid, ROBOT_APP_CTL.RUN);
				}
			}); 
	}
	
	//自适应
	private void bundleMapAutoScale(View v)
	{
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reset and redraw come first, then the auto scale is applied.
				resetMap();
				map.invalidate();
				setAutoScale();		
				Log.i("LOGIN", "自适应");
			}
		});
	}
	private void bundleSetMapSrc(View v)
	{
		v.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				setMapSrc();	
			}
		});
	}
	/**
	 * Links the picker started in setMapSrc to the branch in onActivityResult.
	 */
	private static final int REQUEST_CODE_1001 = 1001;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri;
		String picturePath = null;
		switch (requestCode) {
			case REQUEST_CODE_1001:
				Cursor cursor = null;
				try {
					// A cancelled pick returns no data, so the method returns before the copy and
					// the current map file stays.
					if (data != null && data.getData() != null) {	//判断是否选择了图片
			            uri = data.getData();			//获取图片Uri
			            try {
							String[] filePathColumn = { MediaStore.Images.Media.DATA };
							cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
							// A null cursor or a missing row throws here, and the catch falls back
							// to the raw Uri path.
							cursor.moveToFirst();
											
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							picturePath = cursor.getString(columnIndex);
							cursor.close();
							// Nulled after closing so the finally block does not close it a second
							// time.
							cursor = null;					
			            }catch (Exception e) {							
							e.printStackTrace();
							picturePath = uri.getPath();
							Log.i("测试", picturePath);
						} finally {
							if (cursor != null) 
							{
								try {
									cursor.close();
								} catch (Exception e) {
								}
							}
						}
					} else {					
						return;
					}				
				}catch (Exception e) {
					return;
				} 
				break;
		}
		//复制所选图片为本地地图文件
		try {
			File dir = new File(photoLocalPath);
			if(!dir.exists())
				dir.mkdirs();
			// The pick is always copied to the same file name, so each new pick replaces the
			// previous map image.
			File photoFile = new File(photoLocalPath, "map_yh.png");
			// The file is removed only when the VM exits normally.
			photoFile.deleteOnExit();
			// Returns false if the file already exists. The stream below truncates it either way.
			photoFile.createNewFile();
			
			FileOutputStream fos = new FileOutputStream(photoFile);							
			FileInputStream inputStream = new FileInputStream(picturePath);						 
			// Copies one byte per call until read returns -1 at end of file.
			int temp1 = inputStream.read();
			while(temp1 != -1)
			{							
				fos.write(temp1);
				temp1 = inputStream.read();
			}
			fos.flush();
			fos.close();
			inputStream.close();
			// Runs only when the whole copy finished without an exception.
			resetMap();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setMapSrc(){			
		String status = Environment.getExternalStorageState();	
		Log.i("LOGIN", "status=" + status); 
		// With no mounted external storage the picker is never opened and nothing is shown.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			try {
				Intent albumIntent = new Intent(Intent.ACTION_PICK,null); 
				albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(albumIntent, REQUEST_CODE_1001);
			} catch (Exception e) {
			}
		}
	}	
	private void bundleResetMap(View v)
	{
		v.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				resetMap();	
			}
		});
	}

}
