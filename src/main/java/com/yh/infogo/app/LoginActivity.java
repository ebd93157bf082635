/*
 * Runs the login screen. onCreate closes at once if the shared user is already logged in.
 * Otherwise it sets up the form, the remember-password toggle, the server-settings link and a
 * version check. A login tap sends the account and password as a JSON command through
 * SocketClient. The reply callback fills the shared User and posts a result code to mHandler,
 * which updates the views on the main thread. The update check and the APK download follow the
 * same callback-to-handler path, and the loading dialog must exist before any login tap, because
 * the click handler shows it directly.
 */
package com.yh.infogo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.yh.infogo.app.demo.R;
import com.yh.infogo.app.util.NetWorkUtils;
import com.yh.infogo.app.util.OnByteResultRec;
import com.yh.infogo.app.util.OnResultRec;
import com.yh.infogo.app.util.Protocol;
import com.yh.infogo.app.util.PublicAlert;
import com.yh.infogo.app.util.PublicAlertListener;
import com.yh.infogo.app.util.SocketClient;
import com.yh.infogo.app.util.YHUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

/** 登录 */
public class LoginActivity extends Activity {

    private final String LOG_TAG = "LOGIN";

    /**
     * These are the message codes posted to mHandler, together with REFRESH_APP below; each code
     * selects one case in handleMessage.
     */
    private static final int LOGIN_OK = 1001;
    private static final int LOGIN_FAIL = 1002;
    private static final int SOCKET_ERR = 1003;
    private static final int APP_DOWN_OK = 1004;
    private static final int APP_DOWN_FAIL = 1005;
    /** 请求码1. */
    private static final int REQUEST_ONE = 1;
    private static final int REFRESH_APP = 1000;

    /**
     * In-memory state of the remember-password toggle. It is only saved when login is tapped, and
     * then decides whether credentials are stored or cleared.
     */
    private boolean isSavePwd;
    private Dialog loading;
    private HashMap updateXml;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);

        // Runs before the update check and any login request in this screen, both of which send
        // through SocketClient.
        YHUtil.initSocket(LoginActivity.this);

        Log.i(LOG_TAG, NetWorkUtils.getLocalIpAddress(this));

        //设置服务器
        TextView setServ = (TextView) findViewById(R.id.set_serverip);
        setServ.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        MyApplication application = ((MyApplication) getApplication());
        // A shared user that is already logged in leaves this screen nothing to do, so it closes
        // without building the form.
        if (MyApplication.getInstance().getUser_2().isLogin()) {
            finish();// 关闭登录页面
        } else {// 否则从头开始登录的流程，直到首页
            // The dialog is created once and hidden at once. The login click shows it, and
            // mHandler dismisses it on success, failure or a network error.
            if (loading == null) {
                loading = PublicAlert.addDataLoading(this, false);
                loading.dismiss();
            }

            // 获取系统分辨率
            YHUtil.setWIN_SCREEN_WIDTH(getResources().getDisplayMetrics().widthPixels);
            YHUtil.setWIN_SCREEN_HEIGHT(getResources().getDisplayMetrics().heightPixels);

            // 获取标题头的高度
            TypedValue tv = new TypedValue();
            // resolveAttribute returns false when the theme has no actionBarSize, and then the
            // stored height is left unchanged.
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                YHUtil.setACTIONBAR_HEIGHT(TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics()));
            }

            setLoginNamePwdImage();
            Log.i(LOG_TAG, "是否保存密码：" + YHUtil.isBundleSavePwd(LoginActivity.this));
            // isSavePwd is set from the stored flag before savePwdDealer installs its click
            // handler, so the first tap flips the saved state rather than a default.
            if (YHUtil.isBundleSavePwd(LoginActivity.this)) {
                isSavePwd = true;
            } else {
                isSavePwd = false;
            }
            savePwdDealer();
            loginButton();

            setServInfo();

            // 检测更新
            haveNewApp();

            // ////////查看设备信息//////////
            DisplayMetrics outMetrics = new DisplayMetrics();
            // These metrics are only logged.
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

            int w = outMetrics.widthPixels;
            Log.i(LOG_TAG, "w=" + (w + "  h=" + (outMetrics.heightPixels)));
        }
    }

    /** 设置服务器IP和端口信息 */
    private void setServInfo() {
        // Opens SetServActivity without finishing, so returning lands back on this form.
        TextView set = (TextView) findViewById(R.id.set_serverip);
        set.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 跳转页面
                Intent intent = new Intent(LoginActivity.this, SetServActivity.class);                
                startActivity(intent);
            }
        });
    }

    /** 设置登录用户名，密码框的提示图片 */
    private void setLoginNamePwdImage() {
        EditText nameText = (EditText) findViewById(R.id.login_name);
        nameText.clearFocus();
        Drawable icon = getResources().getDrawable(R.drawable.login_name);
        // Fixed bounds of 28 by 30 pixels are required, because setCompoundDrawables, unlike its
        // WithIntrinsicBounds variant, draws nothing for a drawable without bounds.
        icon.setBounds(0, 0, 28, 30);
        nameText.setCompoundDrawables(icon, null, null, null); // 设置左图标

        EditText pwdText = (EditText) findViewById(R.id.login_pwd);
        pwdText.clearFocus();
        icon = getResources().getDrawable(R.drawable.login_pwd);
        icon.setBounds(0, 0, 28, 30);
        pwdText.setCompoundDrawables(icon, null, null, null); // 设置左图标
    }

    /** 默认显示及点击 */
    private void savePwdDealer() {
        LinearLayout line = (LinearLayout) findViewById(R.id.save_pwd);
        final ImageView savePwdImg = (ImageView) findViewById(R.id.login_pwd_save);
        final EditText edLoginName = (EditText) findViewById(R.id.login_name);
        final EditText edLoginPwd = (EditText) findViewById(R.id.login_pwd);

        // When the saved flag is set, the stored name and password prefill the fields and the
        // checkbox icon shows as checked.
        if (YHUtil.isBundleSavePwd(LoginActivity.this)) {
            savePwdImg.setImageResource(R.drawable.login_check_select);
            edLoginName.setText(YHUtil.getBundleLoginName(LoginActivity.this));
            edLoginPwd.setText(YHUtil.getBundleLoginPwd(LoginActivity.this));
            Log.i(LOG_TAG, "保存的用户：" + YHUtil.getBundleLoginName(LoginActivity.this));
        } else {
            savePwdImg.setImageResource(R.drawable.login_check_normal);
        }

        // A tap on the row only flips the flag and the icon; nothing is written until login is
        // tapped.
        line.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Log.i(LOG_TAG, "点击记住密码");
                if (isSavePwd) {
                    savePwdImg.setImageResource(R.drawable.login_check_normal);
                    isSavePwd = false;
                } else {
                    savePwdImg.setImageResource(R.drawable.login_check_select);
                    isSavePwd = true;
                }
            }
        });
    }

    private void loginButton() {
        final Button login = (Button) findViewById(R.id.login_bt);

        final EditText edLoginName = (EditText) findViewById(R.id.login_name);
        final EditText edLoginPwd = (EditText) findViewById(R.id.login_pwd);

        // 点击登录
        Log.i(LOG_TAG, "点击登录1");
        login.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The button is disabled at once so repeated taps send no duplicate requests. Each
                // outcome enables it again: a failed check does so directly, dealResultFail does
                // so itself, and every other path posts to mHandler, which enables it first.
                login.setClickable(false);

                // ////////保存用户名和密码////////////////
                YHUtil.bundleLoginSave(LoginActivity.this, isSavePwd);
                if (isSavePwd) {
                    YHUtil.bundleLoginNamePwd(LoginActivity.this, edLoginName.getText().toString(), edLoginPwd.getText().toString());
                    Log.i(LOG_TAG,
                            "保存密码：" + YHUtil.isBundleSavePwd(LoginActivity.this) + " " + YHUtil.getBundleLoginName(LoginActivity.this));
                } else {
                    YHUtil.unbundleLogin(LoginActivity.this);
                }

                // ///////////判断是否正确///////
                if (edLoginName.getText().toString().length() < 1) {
                    YHUtil.Alert(LoginActivity.this, getResources().getString(R.string.login_alert_account));
                    login.setClickable(true);
                } else if (edLoginPwd.getText().toString().length() < 1) {
                    YHUtil.Alert(LoginActivity.this, getResources().getString(R.string.login_alert_pwd));
                    login.setClickable(true);
                } else {// 判断注册用户是否正确
                    loading.show();

                    // The request puts the account and pwd under data, inside the header that
                    // Protocol builds for the users/user/login command.
                    JSONObject cmd = Protocol.getCmdHead("users/user/login", null);
                    JSONObject data = new JSONObject();
                    data.put("account", edLoginName.getText().toString());
                    data.put("pwd", edLoginPwd.getText().toString());
                    cmd.put("data", data);

                    final String sendMsg = cmd.toJSONString();
                    SocketClient.sendMsg(sendMsg, new OnResultRec() {
                        public void dealResultOK(String rstInfo) {
                            Message message = Message.obtain();
                            // 处理结果
                            if (rstInfo == null) {
                                message.obj = getResources().getString(R.string.login_alert_err);
                                message.what = LOGIN_FAIL;
                                mHandler.sendMessage(message);
                            } else {
                                try {
                                    JSONObject rst = JSONObject.parseObject(rstInfo);
                                    MyApplication appforuser = (MyApplication) getApplication();
                                    User user = MyApplication.getInstance().getUser_2();
                                    // The reply has two result levels: the outer result and
                                    // data.result. Both must be 0 to succeed. A failure shows the
                                    // outer msg in the first case and data.msg in the second.
                                    if (rst.getIntValue("result") != 0) {
                                        user.setLogin(false);
                                        message.what = LOGIN_FAIL;
                                        message.obj = rst.getString("msg");
                                        mHandler.sendMessage(message);
                                    } else {
                                        JSONObject data = rst.getJSONObject("data");
                                        message.obj = data.getString("msg");
                                        if (data.getIntValue("result") != 0) {
                                            message.what = LOGIN_FAIL;
                                            mHandler.sendMessage(message);
                                        } else {
                                            JSONObject.parseObject(sendMsg);
                                            // The shared User is filled from the form fields and
                                            // from the reply's data: nickname, role id, system
                                            // flag, and the function, robot, operation and lift
                                            // arrays. This happens before LOGIN_OK is posted, so
                                            // the next screen can read them.
                                            user.setLoginName(edLoginName.getText().toString());
                                            String loginName = user.getLoginName();
                                            MyApplication appforLog = (MyApplication) getApplication();
                                            Log.i(LOG_TAG, "登录名：" + loginName + " app:" + MyApplication.getInstance().getUser_2().getLoginName());
                                            user.setLoginPwd(edLoginPwd.getText().toString());
                                            user.setLogin(true);
                                            user.setRealName(data.getString("nickName"));
                                            user.setRoleId(data.getIntValue("roleId"));
                                            user.setSysRole(data.getBooleanValue("is_sys"));

                                            user.setFunList(data.getJSONArray("funList"));

                                            user.setMyRobots(data.getJSONArray("robots"));

                                            user.setMyFunOpers(data.getJSONArray("funOper"));
                                            user.setMyLiftFloors(data.getJSONArray("lifts"));

                                            message.what = LOGIN_OK;
                                            mHandler.sendMessage(message);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.i("登录", String.valueOf(e.getLocalizedMessage()));
                                    message.obj = getResources().getString(R.string.login_alert_err);
                                    message.what = LOGIN_FAIL;
                                    mHandler.sendMessage(message);
                                }
                            }

                        }

                        // Reached when no reply arrives. The network-error alert is shown by
                        // mHandler.
                        public void dealResultFail() {
                            mHandler.sendEmptyMessage(SOCKET_ERR);
                            login.setClickable(true);
                        }

                    });

                }
            }
        });
    }

    private void loginDealer() {        
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so messages posted
     * from socket callbacks are handled there, where views may be touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            final Button login = (Button) findViewById(R.id.login_bt);
            // Every message enables the login button again, including update and download
            // messages.
            login.setClickable(true);

            switch (msg.what) {
            case REFRESH_APP:
                refreshAPP((JSONObject) msg.obj);
                break;

            case LOGIN_OK:
                Log.i(LOG_TAG, "启动WorkPlatformActivity");

                MyApplication appforLoginNull = (MyApplication) getApplication();
                if (MyApplication.getInstance().getUser_2().getLoginName() == null) { 
                    Log.i(LOG_TAG, "启动前登录名空");
                } else {
                    MyApplication appforLog = (MyApplication) getApplication();
                    Log.i(LOG_TAG, "启动前登录名" + MyApplication.getInstance().getUser_2().getLoginName());
                }
                MyApplication app2 = (MyApplication) getApplication();
                // Before opening WorkPlatformActivity, the user is marked logged in again, this
                // device's IP is recorded and a reference to this activity is kept on the user.
                MyApplication.getInstance().getUser_2().setLogin(true);

                MyApplication appforIP = (MyApplication) getApplication();
                MyApplication.getInstance().getUser_2().setMyIp(NetWorkUtils.getLocalIpAddress(LoginActivity.this));

                MyApplication appforme = (MyApplication) getApplication();
                MyApplication.getInstance().getUser_2().setLoginActivity(LoginActivity.this);

                // This activity is not finished here, so it stays beneath the work screen.
                Intent intent = new Intent(LoginActivity.this, WorkPlatformActivity.class);                
                startActivity(intent);
                if (loading != null)
                    loading.dismiss();
                break;

            case LOGIN_FAIL:
                if (loading != null)
                    loading.dismiss();
                // msg.obj holds the text chosen in the login callback, either from the server or
                // the fallback string.
                YHUtil.Alert(LoginActivity.this, msg.obj.toString());
                break;

            case SOCKET_ERR:
                if (loading != null)
                    loading.dismiss();
                YHUtil.Alert(LoginActivity.this, getResources().getString(R.string.login_alert_neterr));
                break;

            case APP_DOWN_OK:
                Toast.makeText(LoginActivity.this, "下载完成，准备安装", Toast.LENGTH_LONG).show();
                // installApp checks the downloaded file before handing it to the installer.
                installApp();                
                break;

            case APP_DOWN_FAIL:
                Toast.makeText(LoginActivity.this, "下载失败", Toast.LENGTH_LONG).show();
                break;

            default:
                break;
            }
        }
    };

    /** 消息弹窗 */
    private void refreshAPP(JSONObject appVersion) {
        // 弹窗
        new PublicAlert(this, appVersion.getString("content"), getResources().getString(R.string.cancel), getResources().getString(
                R.string.soft_update_updatebtn), findViewById(R.id.login_name), new PublicAlertListener() {

            @Override
            public void showBefore() {

            }

            @Override
            public void ok() {
                // Only the confirm button acts, and it starts the download; the other callbacks do
                // nothing.
                update();
            }

            @Override
            public void ok(String content) {

            }

            @Override
            public void cancel() {

            }

            @Override
            public void dismiss() {

            }
        });
    }

    protected void onResume() {
        super.onResume();
    }

    /** 下载文件 */
    public void update() {
        Toast.makeText(this, "开始下载新版本", Toast.LENGTH_LONG).show();

        JSONObject cmd = Protocol.getCmdHead("cfg/AppVersion/getNewApp", null);
        JSONObject data = new JSONObject();
        cmd.put("data", data);
        // The reply bytes are saved as info_go.apk in a yh folder on external storage. The outcome
        // is posted to mHandler, where APP_DOWN_OK leads to installApp.
        SocketClient.sendMsgGetImgSave(cmd.toJSONString(), Environment.getExternalStorageDirectory()
                + File.separator + "yh", "info_go.apk", new OnByteResultRec() {

            @Override
            public void dealResultOK() {
                mHandler.sendEmptyMessage(APP_DOWN_OK);
            }

            @Override
            public void dealResultFail() {
                mHandler.sendEmptyMessage(APP_DOWN_FAIL);
            }
        });
    }

    /** 安装app */
    private void installApp() {
        // This must be the same folder and file name that update() saves to.
        File apkfile = new File(Environment.getExternalStorageDirectory() + File.separator + "yh", "info_go.apk");
        if (apkfile.exists()) {
            // A file whose package name or signing certificates differ from the installed app is
            // deleted and reported as a failed download, not installed.
            if (!isSignedAsThisApp(apkfile)) {
                apkfile.delete();
                Toast.makeText(LoginActivity.this, "下载失败", Toast.LENGTH_LONG).show();
                return;
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            startActivity(i);
        }        
    }

    /** 安装包是否为本应用且签名与当前安装的一致 */
    private boolean isSignedAsThisApp(File apkfile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // Unreadable archive info, no signatures or a different package name all lead to a
            // reject.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares each Signature by its bytes, so the count and order of
            // certificates must match exactly.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /** 获取是否更新 */
    public void haveNewApp() {
        JSONObject cmd = Protocol.getCmdHead("cfg/AppVersion/isNeedUpate", null);
        JSONObject data = new JSONObject();
        try {
            // Sends the installed versionCode as app_code. If getPackageInfo throws, the empty
            // catch below skips the check silently.
            data.put("app_code", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            cmd.put("data", data);
            SocketClient.sendMsg(cmd.toJSONString(), new OnResultRec() {
                @Override
                public void dealResultOK(String rst) {
                    // Only a reply with result 0, data.code 0 and version_info.need_update true
                    // posts REFRESH_APP carrying version_info, whose content is shown in the
                    // prompt. Any other reply is ignored.
                    if (rst != null) {
                        JSONObject rstJ = JSONObject.parseObject(rst);
                        if (rstJ.getIntValue("result") == 0) {
                            JSONObject data = rstJ.getJSONObject("data");
                            if (data.getIntValue("code") == 0) {
                                JSONObject version = data.getJSONObject("version_info");
                                if (version.getBooleanValue("need_update")) {
                                    Message message = Message.obtain();
                                    message.what = REFRESH_APP;
                                    message.obj = version;
                                    mHandler.sendMessage(message);
                                }
                            }
                        }
                    }
                }

                @Override
                public void dealResultFail() {

                }
            });
        } catch (Exception e) {

        }

    }

    /** 结果返回 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理结果
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
