/*
 * Robolectric tests of the personal-center area. Each test signs in as a customer or a courier,
 * opens MyActivity or one of its sub-screens, drives views by id, and checks the texts, intents
 * and stored values that follow. The helper my() is the usual entry point: it returns only once
 * the profile name has loaded, so later assertions read filled views. pickImage() answers an image
 * request that a screen has just started, so it must be called right after the click that starts
 * that request. Several tests read state kept in App.acd after a screen finishes, then resume
 * MyActivity to see the change.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.example.sjkd.ui.JiedanActivity;
import com.example.sjkd.ui.LoginActivity;
import com.example.sjkd.ui.MainActivity;
import com.example.sjkd.ui.MyActivity;
import com.example.sjkd.ui.my.AboutActivity;
import com.example.sjkd.ui.my.JiageActivity;
import com.example.sjkd.ui.my.MessageActivity;
import com.example.sjkd.ui.my.PingjiaActivity;
import com.example.sjkd.ui.my.ShenfenActivity;
import com.example.sjkd.ui.my.TousuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** 我的. */
public class MyCenterTest extends AppTest {

	/**
	 * Signs in, opens MyActivity and waits until its name view is non-empty. That is taken as the
	 * sign that the profile has loaded.
	 */
	static MyActivity my(String mobile) {
		signIn(mobile);
		MyActivity my = launch(MyActivity.class);
		await(() -> text(my, R.id.name).length() > 0);
		return my;
	}

	/** The device's gallery hands back a picture for the screen's image request. */
	static void pickImage(Activity screen) throws Exception {
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals("image/*", pick.getType());
		// An 8×8 ARGB bitmap compressed to PNG gives a small real image file. deleteOnExit removes
		// the file when the JVM ends.
		File file = File.createTempFile("pic", ".png");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The file Uri is delivered as a RESULT_OK answer to that same request intent, as a
		// gallery would deliver it.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void profileAndPersonalInfo() throws Exception {
		MyActivity my = my(CUSTOMER);
		// The header joins three views with spaces: the name with the role in brackets, the level,
		// and the credit points, here 0.
		assertEquals("小明(会员) LV3 信誉点:0点", text(my, R.id.name) + " " + text(my, R.id.tv_dengji) + " " + text(my, R.id.xinyudian));
		click(my, R.id.img);
		// awaitStarted gives the intent MyActivity started, and launching from it builds
		// PersonalInfoActivity as the app would.
		PersonalInfoActivity info = launch(PersonalInfoActivity.class, awaitStarted(my, PersonalInfoActivity.class));
		click(info, R.id.img);
		pickImage(info);
		type(info, R.id.nickname, "小华");
		click(info, R.id.btn_save);
		// Saving finishes the info screen. Only after that is MyActivity resumed, so it shows the
		// new nickname.
		await(info::isFinishing);
		resume(my);
		awaitText(my, "小华(会员)");
		// The uploaded avatar path must start with /Uploads/head/1_.
		assertTrue(App.acd.getStringValue("headimg").startsWith("/Uploads/head/1_"));
		// A second sign-in, as the courier, shows the role 快递员 in place of 会员.
		assertEquals("老王(快递员)", text(my(COURIER), R.id.name));
	}

	@Test
	public void identityFormThenUnderReview() throws Exception {
		MyActivity my = my(CUSTOMER);
		click(my, R.id.tv_shenfen);
		ShenfenActivity form = launch(ShenfenActivity.class, awaitStarted(my, ShenfenActivity.class));
		// Each row gives the prompt expected while that field is missing, the field's id name and
		// the value to fill in, in the order the form asks for them.
		String[][] steps = { { "请输入真实姓名", "name", "小明" }, { "请输入证件号码", "shenfenzhengnum", "370102199001011234" },
				{ "请输入手机号码", "phone", CUSTOMER } };
		fillAfterRefusals(form, R.id.btn_tijiao, steps);
		click(form, R.id.btn_tijiao);
		// With the three text fields filled, the next refusal asks for the vehicle type.
		awaitText(form, "请输入车型");
		// The first vehicle-list request is made offline to check the network-failure message. The
		// second request, made online, opens the popup list.
		offline();
		click(form, R.id.chexing);
		awaitText(form, "网络连接失败");
		online();
		click(form, R.id.chexing);
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
		await(() -> list.getAdapter() != null);
		// Position 1 in the vehicle list is 三轮车.
		list.performItemClick(null, 1, 1);
		assertEquals("三轮车", text(form, R.id.chexing));
		click(form, R.id.btn_tijiao);
		// Both photos are still required once the vehicle is set. iv1 and iv2 each take one picked
		// image.
		awaitText(form, "请选择照片");
		click(form, R.id.iv1);
		pickImage(form);
		click(form, R.id.iv2);
		pickImage(form);
		click(form, R.id.btn_tijiao);
		awaitText(form, "提交成功,请等待审核");
		// The form closes itself only after a delay, so one second of main-looper time is run
		// before checking isFinishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(form.isFinishing());
		resume(my);
		// identity_status becomes "1" after the submit. With that status, both the identity entry
		// and the orders entry show an in-review message.
		await(() -> "1".equals(App.acd.getStringValue("identity_status")));
		click(my, R.id.tv_shenfen);
		awaitText(my, "认证中");
		click(my, R.id.tv_order1);
		awaitText(my, "身份认证中");
	}

	@Test
	public void verifiedCourierSeesHisIdentityReadOnly() {
		signIn(COURIER);
		// The courier account is already verified, so the form shows his data read-only: vehicle
		// 电动车, fields not focusable, and the submit button hidden.
		ShenfenActivity form = launch(ShenfenActivity.class);
		assertEquals("电动车", text(form, R.id.chexing));
		assertFalse(form.findViewById(R.id.name).isFocusable());
		assertEquals(View.INVISIBLE, form.findViewById(R.id.btn_tijiao).getVisibility());
	}

	@Test
	public void shareToEachPlatformAddsPoints() {
		MyActivity my = my(CUSTOMER);
		// Each pass opens the share dialog again and taps one platform: QQ, the qzoom button, then
		// WeChat.
		for (int platform : new int[] { R.id.qq, R.id.qzoom, R.id.weixin }) {
			click(my, R.id.tv_fenxiang);
			click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), platform);
			// The share arrives as an ACTION_CHOOSER that wraps the send intent. The wrapped text
			// ends with the share link.
			Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/Api/index/share"));
		}
		JifenActivity points = launch(JifenActivity.class);
		// After the three shares, the points page shows 215.
		await(() -> "215".equals(text(points, R.id.jifen)));
	}

	@Test
	public void signOutClosesTheScreensAndClearsThePassword() {
		MainActivity main = HomeTest.locatedAt(CUSTOMER);
		MyActivity my = launch(MyActivity.class);
		click(my, R.id.tv_exit);
		// Sign-out finishes the home screen too. It is destroyed here before the login screen is
		// checked.
		destroyFinished(main);
		moveTo(HomeTest.LAT, HomeTest.LNG); // the next fix reaches no closed home screen
		LoginActivity login = launch(LoginActivity.class, awaitStarted(my, LoginActivity.class));
		// Joining phone and password with "/" checks both at once: the phone stays filled and the
		// password is empty.
		assertEquals(CUSTOMER + "/", text(login, R.id.et_phone) + "/" + text(login, R.id.et_password));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Two more seconds pass, and the login screen starts nothing by itself.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void pagesMessagesAndComments() {
		MyActivity my = my(CUSTOMER);
		click(my, R.id.tv_jiage);
		JiageActivity price = launch(JiageActivity.class, awaitStarted(my, JiageActivity.class));
		// The price-info and About screens are web pages loaded by the same getPageInfo call, with
		// type 1 and type 2.
		assertTrue(shadowOf((WebView) price.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("getPageInfo?type=1"));
		AboutActivity about = launch(AboutActivity.class);
		assertTrue(shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("getPageInfo?type=2"));
		signIn(COURIER);
		// Order 1 is first taken as the courier, so the customer then has a message about it.
		JiedanActivity take = launch(JiedanActivity.class, new Intent().putExtra("id", "1"));
		click(take, R.id.btn_jiedan);
		awaitText(take, "抢单成功");
		signIn(CUSTOMER);
		MessageActivity messages = launch(MessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.listview);
		await(() -> list.getAdapter() != null);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("订单已被接单", text(first, R.id.title));
		// The message time is shown as yyyy-MM-dd HH:mm:ss.
		assertTrue(text(first, R.id.time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		PingjiaActivity comments = launch(PingjiaActivity.class);
		awaitText(comments, "送货很快，服务很好");
	}

	@Test
	public void complaint() {
		signIn(CUSTOMER);
		TousuActivity screen = launch(TousuActivity.class);
		// An empty complaint is refused with a prompt before any success message appears.
		click(screen, R.id.btn_tijiao);
		awaitText(screen, "请输入投诉内容");
		type(screen, R.id.content, "快递员迟到");
		click(screen, R.id.btn_tijiao);
		awaitText(screen, "投诉成功");
	}
}
