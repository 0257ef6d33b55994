/*
 * Tests the home screen. Locating sets the district label, the area ids and the banners; the area
 * picker changes them; the address screens fill the send and receive addresses and their
 * coordinates; and the price follows weight and distance. locatedAt signs in, reports a device fix
 * with moveTo and waits for the district label, which the screen shows followed by three spaces.
 * pick taps one item in each of the picker's three dialogs. Other tests check the refusal
 * messages, the grab entry that needs a verified courier and the exit on a second back press.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.example.sjkd.ui.MainActivity;
import com.example.sjkd.ui.NextActivity;
import com.example.sjkd.ui.QiangdanActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.webkit.WebView;

/** The home screen. */
public class HomeTest extends AppTest {
	static final double LAT = 36.6613, LNG = 117.0210; // 泉城广场, 历下区

	static int banners(MainActivity main) {
		ViewPagerEx pager = (ViewPagerEx) main.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
		// getRealCount counts each banner once, even though the pager adapter repeats them; the
		// result is 0 while the slider has no adapter.
		return pager.getAdapter() == null ? 0 : ((InfinitePagerAdapter) pager.getAdapter()).getRealCount();
	}

	static MainActivity locatedAt(String mobile) {
		return locatedAt(mobile, LAT, LNG, "历下区");
	}

	static MainActivity locatedAt(String mobile, double lat, double lng, String district) {
		MainActivity main = signIn(mobile);
		moveTo(lat, lng);
		awaitText(main, district + "   ");
		return main;
	}

	/** Picks province, city and district in the picker's three lists. */
	static void pick(int province, int city, int district) {
		for (int index : new int[] { province, city, district }) {
			// Each tap reads the latest dialog, because after each choice the picker shows the
			// next list in a new dialog.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		}
	}

	@Test
	public void locationShowsTheDistrictItsBannersAndABannerPage() {
		MainActivity main = locatedAt(CUSTOMER);
		// Locating sets the province, city and district ids to 1, 11 and 111.
		assertEquals("1/11/111", App.fa_id1 + "/" + App.fa_id2 + "/" + App.fa_id3);
		await(() -> banners(main) == 2);
		SliderLayout slider = (SliderLayout) main.findViewById(R.id.slider);
		slider.getCurrentSlider().getView().performClick();
		Intent web = awaitStarted(main, WebActivity.class);
		WebActivity page = launch(WebActivity.class, web);
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		// The banner page URL contains the district id 111 followed by an underscore.
		assertTrue(url, url.startsWith("http://203.0.113.10:8080/Uploads/page/111_"));
	}

	@Test
	public void areaPickerShowsTheDistrictAndItsBanners() {
		MainActivity main = locatedAt(CUSTOMER);
		click(main, R.id.tv_right);
		// The second province's first district has two banners; picking the first province's
		// second district then clears them to none.
		pick(1, 0, 0);
		awaitText(main, "玄武区   ");
		await(() -> banners(main) == 2);
		click(main, R.id.tv_right);
		pick(0, 0, 1);
		awaitText(main, "市中区   ");
		await(() -> banners(main) == 0);
	}

	@Test
	public void addressScreensTakeATipAndItsCoordinates() {
		MainActivity main = locatedAt(CUSTOMER);
		chooseAddress(main, R.id.tv_ji, "泉城");
		// The chosen tip is shown with a trailing space, and its coordinates are kept in App
		// fields as strings.
		assertEquals("泉城广场 ", text(main, R.id.tv_ji));
		assertEquals("36.6613", App.fa_lat);
		chooseAddress(main, R.id.tv_shou, "大明");
		assertEquals("大明湖 ", text(main, R.id.tv_shou));
		assertEquals("117.023", App.shou_lng);
	}

	@Test
	public void addressScreenRefusals() {
		CopyAddressActivity screen = launch(CopyAddressActivity.class);
		click(screen, R.id.btn_next);
		awaitText(screen, "请选择地址");
		click(screen, R.id.rl);
		pick(0, 0, 0);
		// Choosing in the picker fills the address line with the province, city and district
		// names.
		assertEquals("山东省济南市历下区", text(screen, R.id.address));
		click(screen, R.id.btn_next);
		awaitText(screen, "请输入小区");
		type(screen, R.id.add, "没有这个地方");
		click(screen, R.id.btn_next);
		// Text that matches no tip is refused.
		awaitText(screen, "请输入正确的地址");
	}

	@Test
	public void priceFollowsTheWeight() {
		MainActivity main = locatedAt(CUSTOMER);
		click(main, R.id.iv_jia);
		// The plus button refuses to act until a send address and then a receive address are
		// chosen.
		awaitText(main, "请先选择寄货地址");
		chooseAddress(main, R.id.tv_ji, "泉城");
		click(main, R.id.iv_jia);
		awaitText(main, "请先选择收货地址");
		chooseAddress(main, R.id.tv_shou, "大明");
		// With both addresses chosen and weight 1, the price is 10.00 and the distance 1.53.
		await(() -> "10.00".equals(text(main, R.id.price)));
		assertEquals("1.53", text(main, R.id.meter));
		// The minus button does not lower the weight below 1.
		click(main, R.id.iv_jian);
		assertEquals("1", text(main, R.id.num));
		type(main, R.id.num, "0");
		click(main, R.id.btn_next);
		awaitText(main, "请先选择重量");
		type(main, R.id.num, "7");
		// A weight of 7 gives 12.00, and one more tap up to 8 gives 13.00, which is passed to the
		// next screen.
		await(() -> "12.00".equals(text(main, R.id.price)));
		click(main, R.id.iv_jia);
		await(() -> "13.00".equals(text(main, R.id.price)));
		click(main, R.id.btn_next);
		Intent next = awaitStarted(main, NextActivity.class);
		assertEquals("泉城广场 ", next.getStringExtra("start_address"));
		assertEquals("大明湖 ", next.getStringExtra("end_address"));
		assertEquals("13.00", next.getStringExtra("price"));
		assertEquals("8", next.getStringExtra("num"));
		// offline points the HTTP proxy at port 1, so the next price request cannot connect and
		// shows the network error.
		offline();
		click(main, R.id.iv_jia);
		awaitText(main, "网络连接失败");
	}

	@Test
	public void areaNotOpenHasNoPrice() {
		MainActivity main = locatedAt(CUSTOMER, 36.0950, 120.4690, "崂山区");
		// This district has id 122. The distance stays 0.00 there, and going to the next step is
		// refused.
		assertEquals("122", App.fa_id3);
		chooseAddress(main, R.id.tv_ji, "石老");
		chooseAddress(main, R.id.tv_shou, "石老");
		await(() -> "0.00".equals(text(main, R.id.meter)));
		click(main, R.id.btn_next);
		awaitText(main, "该地区暂未开通！");
	}

	@Test
	public void grabOrdersNeedsAVerifiedCourier() {
		MainActivity main = signIn(CUSTOMER);
		click(main, R.id.tv_jiedan);
		awaitText(main, "请到个人中心进行身份认证");
		MainActivity courier = signIn(COURIER);
		click(courier, R.id.tv_jiedan);
		awaitStarted(courier, QiangdanActivity.class);
	}

	@Test
	public void backTwiceExits() {
		MainActivity main = signIn(CUSTOMER);
		main.onBackPressed();
		// The first back press only shows a toast and leaves the screen open; the second one
		// finishes it.
		assertEquals("再次按返回退出", ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
