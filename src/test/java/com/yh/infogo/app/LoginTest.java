package com.yh.infogo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.widget.Button;
import android.widget.EditText;

import com.yh.infogo.app.demo.R;

public class LoginTest extends AppTestCase {

	@Test
	public void startShowsLoginForm() {
		LoginActivity login = startApp();
		assertNotNull((EditText) login.findViewById(R.id.login_name));
		assertNotNull((EditText) login.findViewById(R.id.login_pwd));
		assertNotNull((Button) login.findViewById(R.id.login_bt));
	}

	@Test
	public void loginOpensMainScreenWithTheUser() {
		WorkPlatformActivity main = loginAdmin();
		User user = MyApplication.getInstance().getUser_2();
		assertTrue(user.isLogin());
		assertEquals("系统管理员", user.getRealName());
		assertEquals(1, user.getRoleId());
		assertTrue(user.isMyRobot(3));
		assertNotNull(main.findViewById(R.id.map_area_option));
	}
}
