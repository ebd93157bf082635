/*
 * Tests of the login screen and the server-setting screen against the test fleet server: saving
 * and checking the server address, the login with its local and server-side errors, the update
 * prompt and the remembered name and password. Each test starts the app through its launcher
 * intent and opens each next screen from the intent the previous one sent.
 */
package com.yh.infogo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yh.infogo.app.demo.R;

public class LoginTest extends AppTestCase {

	/**
	 * The same preferences file, in private mode 0, that startServer fills and the setting screen
	 * saves to.
	 */
	private SharedPreferences servInfo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("serv_info", 0);
	}

	/**
	 * Null until the app has shown any popup.
	 */
	private PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * The tap only records the intent; the setting screen runs once open builds it from that
	 * intent.
	 */
	private SetServActivity openServerSetting(LoginActivity login) {
		login.findViewById(R.id.set_serverip).performClick();
		return open(SetServActivity.class, waitForStarted(login, SetServActivity.class));
	}

	private void typeServer(SetServActivity set, String ip, String port) {
		((EditText) set.findViewById(R.id.serv_ip)).setText(ip);
		((EditText) set.findViewById(R.id.serv_port)).setText(port);
		set.findViewById(R.id.save_servinfo_bt).performClick();
	}

	@Test
	public void serverSettingIsSavedAndUsedByTheNextRequest() {
		// Nothing listens on port + 1, so the later login only gets through if the newly saved
		// port reaches the next request.
		servInfo().edit().putInt("serv_port", port + 1).commit(); // nothing listens there
		LoginActivity login = startApp();
		SetServActivity set = openServerSetting(login);
		// The form opens with the address already stored.
		assertEquals("127.0.0.1", ((EditText) set.findViewById(R.id.serv_ip)).getText().toString());
		typeServer(set, "127.0.0.1", String.valueOf(port));
		assertEquals(string(R.string.setserv_alert_saveok), alerts().get(alerts().size() - 1));
		assertTrue(set.isFinishing());
		assertEquals(port, servInfo().getInt("serv_port", 0));
		typeLogin(login, "admin", "123456");
		waitForStarted(login, WorkPlatformActivity.class);
	}

	@Test
	public void serverSettingRefusesBadAddressAndPort() {
		SetServActivity set = openServerSetting(startApp());
		typeServer(set, "300.1.1.1", "30005");
		typeServer(set, "127.0.0.1", "5");
		// Three bad entries: an address part above 255, port 5, and a port that is not a number;
		// each gives one alert and none is saved.
		typeServer(set, "127.0.0.1", "端口");
		assertEquals(List.of(string(R.string.setserv_alert_ip), string(R.string.setserv_alert_port),
				string(R.string.setserv_alert_port)), alerts());
		assertFalse(set.isFinishing());
		// The port written by startServer is still there.
		assertEquals(port, servInfo().getInt("serv_port", 0));
	}

	@Test
	public void startShowsLoginFormAndLoginOpensMainScreenWithTheUser() {
		LoginActivity login = startApp();
		assertEquals("", ((EditText) login.findViewById(R.id.login_name)).getText().toString());
		typeLogin(login, "admin", "123456");
		Intent next = waitForStarted(login, WorkPlatformActivity.class);
		User user = MyApplication.getInstance().getUser_2();
		assertTrue(user.isLogin());
		assertEquals("系统管理员", user.getRealName());
		assertEquals(1, user.getRoleId());
		// These values come from the server's data for admin.
		assertTrue(user.isMyRobot(3));
		assertNotNull(user.findSysFunCodeByName("退出APP"));
		WorkPlatformActivity main = open(WorkPlatformActivity.class, next);
		assertEquals("系统管理员", ((TextView) main.findViewById(R.id.login_name)).getText().toString());
		// The login screen stays open under the main screen.
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServerMessage() {
		LoginActivity login = startApp();
		typeLogin(login, "", "123456");
		typeLogin(login, "admin", "");
		// Empty fields are refused on the device, one alert each, before any request is sent.
		assertEquals(List.of(string(R.string.login_alert_account), string(R.string.login_alert_pwd)), alerts());
		typeLogin(login, "admin", "bad");
		// A wrong password gets the server's own message as the alert.
		waitForAlert("用户名或密码错误！");
		assertFalse(MyApplication.getInstance().getUser_2().isLogin());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginWithoutServerShowsNetworkError() throws Exception {
		LoginActivity login = startApp();
		// Stopped after the screen is up, so only the login request fails.
		server.stop();
		typeLogin(login, "admin", "123456");
		waitForAlert(string(R.string.login_alert_neterr));
		// The button can be pressed again after the failure.
		assertTrue(login.findViewById(R.id.login_bt).isClickable());
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() {
		// Raising the server's version code to 2 makes the app see a newer version when it starts.
		server.db.getJSONObject("appVersion").put("code", 2);
		LoginActivity login = startApp();
		waitFor("update prompt", () -> latestPopup() != null && latestPopup().isShowing());
		View prompt = latestPopup().getContentView();
		assertEquals("新版本：修复地图显示问题", ((TextView) prompt.findViewById(R.id.alert_info)).getText().toString());
		prompt.findViewById(R.id.ok).performClick();
		// the placeholder package is not signed as this app: the check refuses it
		waitFor("download result", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void sameVersionIsNotOffered() {
		startApp();
		// 1.5 s gives the version check time to come back without a prompt.
		idleFor(1500);
		assertNull(latestPopup());
	}

	@Test
	public void rememberedNameAndPasswordRefillTheFormUntilUnticked() {
		LoginActivity first = startApp();
		// Ticking remember stores the name and password even for a failed login; unticking on the
		// second run clears them, so the third form is empty.
		first.findViewById(R.id.save_pwd).performClick();
		typeLogin(first, "worker", "wrong");
		LoginActivity second = startApp();
		assertEquals("worker", ((EditText) second.findViewById(R.id.login_name)).getText().toString());
		assertEquals("wrong", ((EditText) second.findViewById(R.id.login_pwd)).getText().toString());
		second.findViewById(R.id.save_pwd).performClick();
		typeLogin(second, "worker", "wrong");
		LoginActivity third = startApp();
		assertEquals("", ((EditText) third.findViewById(R.id.login_name)).getText().toString());
	}
}
