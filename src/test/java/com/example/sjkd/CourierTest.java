/*
 * Exercises the courier's flow: the grab list seen from a fixed position, grabbing from the
 * details or pickup screen, the verification check before the carried-orders list, and location
 * reports that move an order and deliver it. ids waits for a list adapter and joins each row's id
 * with spaces, so an order check reads like "2 1". row uses ids only for that wait, then renders
 * one row. Order status and coordinates are read back from StandInServer to check what the server
 * stored.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.chs.commondata.AbstractCommonData;
import com.example.sjkd.ui.ClientOrderActivity;
import com.example.sjkd.ui.DingdanDetailsActivity;
import com.example.sjkd.ui.JiedanActivity;
import com.example.sjkd.ui.MainActivity;
import com.example.sjkd.ui.MyActivity;
import com.example.sjkd.ui.QiangdanActivity;
import com.example.sjkd.ui.my.MyOrderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import server.StandInServer;

/** The courier grabs, takes and carries orders. */
public class CourierTest extends AppTest {

	/** Home (at 千佛山) → 接单 */
	static QiangdanActivity grabList() {
		// The courier signs in and reports a fix at the given coordinates, so the list is sorted
		// by distance from that point.
		MainActivity main = HomeTest.locatedAt(COURIER, 36.6420, 117.0380, "历下区");
		click(main, R.id.tv_jiedan);
		return launch(QiangdanActivity.class, awaitStarted(main, QiangdanActivity.class));
	}

	static String ids(BaseActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		await(() -> list.getAdapter() != null);
		String ids = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every adapter item is cast to AbstractCommonData, so a list whose items are of
			// another type would fail here.
			ids += ((AbstractCommonData) list.getAdapter().getItem(i)).getStringValue("id") + " ";
		}
		return ids.trim();
	}

	static View row(BaseActivity screen, int position) {
		// Called only to wait until the adapter is set.
		ids(screen);
		ListView list = (ListView) screen.findViewById(R.id.listview);
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void grabListNearestFirstWithCalls() {
		QiangdanActivity screen = grabList();
		// The nearest order, id 2, comes before order 1.
		assertEquals("2 1", ids(screen));
		click(row(screen, 0), R.id.iv1);
		// button1 is the dialog's positive button; confirming it starts a dial intent for the
		// sender's phone.
		click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), android.R.id.button1);
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals("tel:" + StandInServer.order("2").optString("start_username_tel"), dial.getData().toString());
		ShadowLocationManager gps = shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE));
		// The listener count is taken before leaving, so the check after destroy shows that
		// exactly one location listener was removed.
		int listeners = gps.getLocationUpdateListeners().size();
		screen.onBackPressed();
		destroyFinished(screen);
		assertEquals(listeners - 1, gps.getLocationUpdateListeners().size());
	}

	@Test
	public void grabFromDetailsOnlyWhileOpen() {
		QiangdanActivity screen = grabList();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		ids(screen);
		list.performItemClick(null, 1, 0);
		Intent intent = awaitStarted(screen, DingdanDetailsActivity.class);
		DingdanDetailsActivity details = launch(DingdanDetailsActivity.class, intent);
		// A second details screen is built from the same intent, so it still offers the grab after
		// the first screen has taken the order.
		DingdanDetailsActivity stale = launch(DingdanDetailsActivity.class, intent);
		click(details, R.id.btn_qiangdan);
		awaitText(details, "抢单成功");
		ClientOrderActivity mine = launch(ClientOrderActivity.class, awaitStarted(details, ClientOrderActivity.class));
		// The grabbed order now appears in the courier's own list.
		assertEquals("6 4 1 3 5 8", ids(mine));
		click(stale, R.id.btn_qiangdan);
		awaitText(stale, "该订单已被抢或已取消");
	}

	@Test
	public void pickupPlaceTakesTheOrder() {
		QiangdanActivity screen = grabList();
		click(row(screen, 0), R.id.weizhi);
		JiedanActivity place = launch(JiedanActivity.class, awaitStarted(screen, JiedanActivity.class));
		assertEquals("济南市历下区千佛山", text(place, R.id.address));
		click(place, R.id.btn_jiedan);
		awaitText(place, "抢单成功");
		awaitStarted(place, ClientOrderActivity.class);
		// Taking the order from the pickup screen sets its stored status to 3.
		assertEquals(3, StandInServer.order("2").optInt("status"));
	}

	@Test
	public void carriedOrdersNeedAVerifiedCourier() {
		// Each pair is a phone and the refusal that user sees: one not yet verified, one whose
		// verification failed.
		String[][] users = { { CUSTOMER, "您还未认证" }, { "13700000003", "认证失败" } };
		for (String[] user : users) {
			signIn(user[0]);
			MyActivity my = launch(MyActivity.class);
			click(my, R.id.tv_order1);
			awaitText(my, user[1]);
		}
		signIn(COURIER);
		MyActivity my = launch(MyActivity.class);
		click(my, R.id.tv_order1);
		awaitStarted(my, ClientOrderActivity.class);
	}

	@Test
	public void carryingMovesTheGoodsAndDeliversWithin200m() {
		HomeTest.locatedAt(COURIER, 36.6500, 117.0300, "历下区");
		// The courier's first fix is stored as the carried goods' latitude.
		await(() -> "36.65".equals(StandInServer.order("4").optString("move_address_lat")));
		moveTo(36.6450, 117.0380); // 333 m from 千佛山
		await(() -> "36.645".equals(StandInServer.order("4").optString("move_address_lat")));
		// At 333 m the goods move, but the status stays 4 because delivery needs 200 m or less.
		assertEquals(4, StandInServer.order("4").optInt("status"));
		signIn(CUSTOMER);
		MyOrderActivity orders = SenderOrderTest.orders();
		SenderOrderTest.press(orders, "4", R.id.my_order_list_item_btn1);
		// The sender's button opens the goods-location screen with the latest stored latitude.
		assertEquals("36.645", awaitStarted(orders, com.example.sjkd.ui.HuoWuWeiZhiActivity.class).getStringExtra("lat"));
		signIn(COURIER);
		moveTo(36.6435, 117.0380); // 167 m
		// Within 200 m the status becomes 5, and the sender is then offered 确认收货.
		await(() -> StandInServer.order("4").optInt("status") == 5);
		signIn(CUSTOMER);
		assertEquals("确认收货", SenderOrderTest.offers(SenderOrderTest.orders(), "4"));
	}
}
