/*
 * Covers login, automatic sign-in, registration and password reset through the real screens, by
 * typing into fields, tapping buttons and waiting for the texts shown. tryLogin, submit and
 * requestCode bundle the repeated steps. requestCode returns the SMS code StandInServer recorded
 * for the phone, so a later submission can pass verification or fail it on purpose. assertSignsIn
 * clears App.acd and App.isAutoLogin so that each login starts fresh instead of reusing the saved
 * account.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.example.sjkd.ui.ForgetPsActivity;
import com.example.sjkd.ui.LoginActivity;
import com.example.sjkd.ui.MainActivity;
import com.example.sjkd.ui.RegisterActivity;

import org.junit.Test;

import java.time.Duration;

import server.StandInServer;

/** Login, register, forgotten password. */
public class AccountTest extends AppTest {

	private static void tryLogin(LoginActivity login, String phone, String password, String shown) {
		type(login, R.id.et_phone, phone);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		awaitText(login, shown);
	}

	@Test
	public void loginOpensHomeAndTheSavedAccountSignsInByItself() {
		LoginActivity login = launch(LoginActivity.class);
		tryLogin(login, CUSTOMER, PASSWORD, "登录成功");
		awaitStarted(login, MainActivity.class);
		// After a successful login, App.acd holds the signed-in user's data, including the mobile
		// number.
		assertEquals(CUSTOMER, App.acd.getStringValue("mobile"));

		// With App.acd cleared but auto sign-in still on, a new login screen must start the home
		// screen without any input.
		App.acd = null;
		LoginActivity again = launch(LoginActivity.class);
		awaitStarted(again, MainActivity.class);
		assertNotNull(App.acd);
	}

	@Test
	public void loginRefusals() {
		LoginActivity login = launch(LoginActivity.class);
		tryLogin(login, "", PASSWORD, "请输入手机号");
		tryLogin(login, CUSTOMER, "", "请输入密码");
		tryLogin(login, CUSTOMER, "wrong", "密码错误");
		assertNotNull(login.findViewById(R.id.btn_login));
		// Each refusal keeps the user on the login screen, and no other screen has been started.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	/** Asks for a code, then submits phone, code and passwords on a register or reset screen. */
	private static void submit(Activity screen, String phone, String code, String password, String password1, String shown) {
		type(screen, R.id.et_phone, phone);
		type(screen, R.id.et_ma, code);
		type(screen, R.id.et_password, password);
		type(screen, R.id.et_password1, password1);
		click(screen, R.id.btn_login);
		awaitText(screen, shown);
	}

	private static String requestCode(Activity screen, String phone) {
		type(screen, R.id.et_phone, phone);
		click(screen, R.id.btn_ma);
		awaitText(screen, "验证码已发送");
		return StandInServer.lastSmsCode(phone);
	}

	private static void assertSignsIn(String phone, String password, String shown) {
		App.acd = null;
		App.isAutoLogin = false; // as after 退出: the saved account does not sign in by itself
		tryLogin(launch(LoginActivity.class), phone, password, shown);
	}

	@Test
	public void registerThenSignIn() {
		RegisterActivity register = launch(RegisterActivity.class);
		String code = requestCode(register, "13600000009");
		submit(register, "13600000009", code, "abc123", "abc123", "注册成功");
		// The success message shows before the screen finishes, and finishing waits for a delay.
		assertFalse(register.isFinishing());
		// Advancing the main looper by one second runs the delayed finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(register.isFinishing());
		assertSignsIn("13600000009", "abc123", "登录成功");
	}

	@Test
	public void registerRefusals() {
		RegisterActivity register = launch(RegisterActivity.class);
		click(register, R.id.btn_ma);
		awaitText(register, "请输入手机号");
		String code = requestCode(register, "13600000008");
		submit(register, "13600000008", code, "abc123", "abc124", "两次密码不一致");
		// The wrong code always differs from the real one: if the real code is "000000" the test
		// sends "111111", otherwise "000000".
		submit(register, "13600000008", code.equals("000000") ? "111111" : "000000", "abc123", "abc123", "验证码错误");
		// A number that is already registered is refused even with a valid code.
		submit(register, CUSTOMER, code, "abc123", "abc123", "该手机号已注册");
	}

	@Test
	public void forgottenPasswordResetsIt() {
		ForgetPsActivity forget = launch(ForgetPsActivity.class);
		click(forget, R.id.btn_ma);
		awaitText(forget, "请输入手机号");
		String code = requestCode(forget, CUSTOMER);
		submit(forget, CUSTOMER, code, "new456", "new457", "两次密码不一致");
		submit(forget, CUSTOMER, code, "new456", "new456", "密码重置成功");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(forget.isFinishing());
		assertSignsIn(CUSTOMER, "new456", "登录成功");
		// After the reset the old PASSWORD no longer works.
		assertSignsIn(CUSTOMER, PASSWORD, "密码错误");
	}
}
