package com.yh.infogo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yh.infogo.app.demo.R;
import com.yh.infogo.stub.FleetServer;

/**
 * Shared steps of the job tests: a fresh stand-in fleet server on a free loopback port, the app
 * pointed at it through its own server setting (serv_info, as SetServActivity saves it), the login
 * as a user does it, and waiting for the replies that the socket threads hand to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected FleetServer server;
	protected int port;
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = new FleetServer(new File("stubs"));
		port = server.start(0);
		RuntimeEnvironment.getApplication().getSharedPreferences("serv_info", 0).edit()
				.putString("serv_ip", "127.0.0.1").putInt("serv_port", port).commit();
	}

	@After
	public void stopServer() throws Exception {
		// Screens still alive would keep polling (MapSparkle, lift, MES) into the next test.
		for (ActivityController<?> c : started) {
			if (!c.get().isDestroyed()) {
				c.destroy();
			}
		}
		server.stop();
	}

	/** Runs the main looper until the condition holds, for at most 30 s. */
	protected void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + "; alerts: " + alerts());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the main looper run for the given time (replies that must NOT come, polls). */
	protected void idleFor(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The texts of every alert (YHUtil.Alert toasts) shown so far, oldest first. */
	protected List<String> alerts() {
		List<String> texts = new ArrayList<>();
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			View v = t.getView();
			TextView info = v == null ? null : (TextView) v.findViewById(R.id.alterinfo);
			if (info != null) {
				texts.add(info.getText().toString());
			}
		}
		return texts;
	}

	/** The view with this id in the newest shown window that holds one (a popup over the screen). */
	protected static View popupView(int id) {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View v = windows.get(i).findViewById(id);
			if (v != null && windows.get(i).isShown()) {
				return v;
			}
		}
		throw new AssertionError("no popup with view " + id);
	}

	/** Waits until an alert with this text shows. */
	protected void waitForAlert(String text) {
		waitFor("alert " + text, () -> alerts().contains(text));
	}

	protected String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Starts the launcher activity that the manifest names, as the system does. */
	protected LoginActivity startApp() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		return open(LoginActivity.class, launch);
	}

	/** Fills the login form and taps the login button. */
	protected void typeLogin(LoginActivity login, String account, String pwd) {
		((EditText) login.findViewById(R.id.login_name)).setText(account);
		((EditText) login.findViewById(R.id.login_pwd)).setText(pwd);
		login.findViewById(R.id.login_bt).performClick();
	}

	/** The next activity the given one started, waited for. */
	protected Intent waitForStarted(Activity from, Class<?> target) {
		Intent[] found = new Intent[1];
		waitFor(target.getSimpleName() + " to start", () -> {
			Intent i = shadowOf(from).getNextStartedActivity();
			if (i != null && i.getComponent().getClassName().equals(target.getName())) {
				found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Starts the activity from the intent another one sent, as the system would. */
	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started.add(c);
		return c.get();
	}

	/** Starts the app, logs in and opens the main screen, as a user does. */
	protected WorkPlatformActivity login(String account, String pwd) {
		LoginActivity login = startApp();
		typeLogin(login, account, pwd);
		Intent next = waitForStarted(login, WorkPlatformActivity.class);
		assertEquals(account, MyApplication.getInstance().getUser_2().getLoginName());
		return open(WorkPlatformActivity.class, next);
	}

	protected WorkPlatformActivity loginAdmin() {
		return login("admin", "123456");
	}
}
