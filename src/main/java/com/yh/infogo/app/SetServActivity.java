/*
 * Screen for editing the server address. It fills the IP and port fields from saved settings. Its
 * save button validates them, stores them through YHUtil.bundleServIpPort, re-initialises the
 * socket and closes the screen. Each failed check shows its own alert and leaves the screen open.
 */
package com.yh.infogo.app;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.util.YHUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetServActivity extends BackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.set_servinfo);
		super.setActionBar(getResources().getString(R.string.set_servinfo));
		setLoginNamePwdImage();
		Button bt=(Button) findViewById(R.id.save_servinfo_bt);
		bt.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The IP is checked before the port, so a bad IP is reported first.
				EditText serv_ip=(EditText) findViewById(R.id.serv_ip);
				String ip=serv_ip.getText().toString();
				//判断ip地址格式
				if(!isIP(ip)){
					YHUtil.Alert(SetServActivity.this,getResources().getString(R.string.setserv_alert_ip));
					return;
				}
				EditText serv_port=(EditText) findViewById(R.id.serv_port);
				String port=serv_port.getText().toString();
				try{
					// Example: "8080" passes, "5" fails the 10 to 65535 range, and "abc" throws,
					// which shows the same port alert.
					int p=Integer.parseInt(port);
					if(p<10||p>65535){
						YHUtil.Alert(SetServActivity.this,getResources().getString(R.string.setserv_alert_port));
						return;
					}					
					if(!YHUtil.bundleServIpPort(SetServActivity.this,ip,p)){
						YHUtil.Alert(SetServActivity.this,getResources().getString(R.string.setserv_alert_saveerr));
						return;
					}else{
						YHUtil.Alert(SetServActivity.this,getResources().getString(R.string.setserv_alert_saveok));
						//关闭原有连接，使用新连接
						YHUtil.initSocket(SetServActivity.this);
						// The screen closes only after a successful save.
						finish();
					}				
					
				}catch(NumberFormatException e){
					YHUtil.Alert(SetServActivity.this,getResources().getString(R.string.setserv_alert_port));
				}catch(Exception e){
					// Failures from saving or reconnecting are shown as a save error.
					YHUtil.Alert(SetServActivity.this,getResources().getString(R.string.setserv_alert_saveerr));
				}			
			}
		});
	}
	/*
	 * 判断IP地址的合法性,这里采用了正则表达式的方法来判断
	 * return true，合法
	 */
	public boolean isIP(String addr) {
		// A length of 7 to 15 quickly rejects strings that cannot be dotted quads.
		if(addr.length() < 7 || addr.length() > 15 || "".equals(addr)){
			return false;
		}
		String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
		Pattern pat = Pattern.compile(rexp);
		Matcher mat = pat.matcher(addr);
		boolean ipAddress = mat.matches();
		return ipAddress;
	}
	
	//设置服务器IP和端口输入框的图标和内容
	private void setLoginNamePwdImage() {
		JSONObject servinfo= YHUtil.getBundleServIpPort(this);
		EditText ipText = (EditText) findViewById(R.id.serv_ip);
		ipText.clearFocus();
		Drawable icon = getResources().getDrawable(R.drawable.login_name);
		// setCompoundDrawables uses the drawable's own bounds, so they are set to 28 x 30 before
		// attaching it.
		icon.setBounds(0, 0, 28, 30);
		ipText.setCompoundDrawables(icon, null, null, null); // 设置左图标
		// Without saved settings, the fields keep their layout defaults.
		if(servinfo!=null)
			ipText.setText(servinfo.getString("serv_ip"));
		EditText portText = (EditText) findViewById(R.id.serv_port); 
		portText.clearFocus();
		icon = getResources().getDrawable(R.drawable.login_pwd);
		icon.setBounds(0, 0, 28, 30);
		portText.setCompoundDrawables(icon, null, null, null); 
		if(servinfo!=null)
			portText.setText(""+servinfo.getIntValue("serv_port"));
	}
}
