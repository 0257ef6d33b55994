/*
 * Robolectric tests of the customer's own order list, MyOrderActivity, reached from MyActivity.
 * The helpers read the list through its adapter: ids() waits for an adapter and lists the order
 * ids in display order, row() renders one order's row, and offers() joins the texts a row shows.
 * Any click that makes the screen reload is paired with setting the adapter to null. The next
 * ids() call then waits for the new adapter rather than reading the old one. Each test drives one
 * row button and checks the screen, the next intent or the order record in StandInServer.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.chs.commondata.AbstractCommonData;
import com.example.sjkd.ui.DingdanDetailsActivity;
import com.example.sjkd.ui.HuoWuWeiZhiActivity;
import com.example.sjkd.ui.MainActivity;
import com.example.sjkd.ui.MyActivity;
import com.example.sjkd.ui.my.MyOrderActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/** The sender's orders. */
public class SenderOrderTest extends AppTest {

	/** 我的 → 我发的订单 */
	static MyOrderActivity orders() {
		MyActivity my = launch(MyActivity.class);
		click(my, R.id.tv_order);
		return launch(MyOrderActivity.class, awaitStarted(my, MyOrderActivity.class));
	}

	/** The order ids the list shows, once it has loaded. */
	static List<String> ids(MyOrderActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.my_order_list);
		// A set adapter means the list has loaded. Every item is an AbstractCommonData, and its id
		// field is collected in list order.
		await(() -> list.getAdapter() != null);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((AbstractCommonData) list.getAdapter().getItem(i)).getStringValue("id"));
		}
		return ids;
	}

	/** The row of an order, as the list shows it now. */
	static View row(MyOrderActivity screen, String id) {
		ListView list = (ListView) screen.findViewById(R.id.my_order_list);
		// Rows are rendered fresh from the adapter at the id's position. An id not in the list
		// gives position -1.
		int position = ids(screen).indexOf(id);
		return list.getAdapter().getView(position, null, list);
	}

	/** What a row offers: its visible button's text, and the refund note. */
	static String offers(MyOrderActivity screen, String id) {
		View row = row(screen, id);
		// Only visible parts count: the refund note first, then button 1, then button 2, joined
		// without spaces. An empty result means the row shows none of them.
		String out = row.findViewById(R.id.tuikuan).getVisibility() == View.VISIBLE ? text(row, R.id.tuikuan) : "";
		for (int[] b : new int[][] { { R.id.my_order_list_item_layout_btn1, R.id.my_order_list_item_btn1 },
				{ R.id.my_order_list_item_layout_btn2, R.id.my_order_list_item_btn2 } }) {
			out += row.findViewById(b[0]).getVisibility() == View.VISIBLE ? text(row, b[1]) : "";
		}
		return out;
	}

	/** Clicks a row's button; the list then reloads. */
	static View press(MyOrderActivity screen, String id, int button) {
		View row = row(screen, id);
		// After the click, the adapter is cleared so the next ids() waits for the reloaded list.
		// The returned row is the old view.
		click(row, button);
		((ListView) screen.findViewById(R.id.my_order_list)).setAdapter(null);
		return row;
	}

	@Test
	public void listTabsAndButtons() {
		signIn(CUSTOMER);
		MyOrderActivity screen = orders();
		// The all tab lists every order, in this display order.
		assertEquals("[6, 4, 2, 7, 1, 3, 5, 8]", ids(screen).toString());
		View row = row(screen, "6");
		assertEquals("济南市历下区千佛山", text(row, R.id.fa_address));
		assertEquals("7kg", text(row, R.id.kg));
		// Each entry pairs an order id with its expected offers. "id:" is prefixed to the actual
		// text as well, so a mismatch names the order.
		String[] offers = { "2:取消订单", "3:确认取件", "4:查看位置", "5:确认收货", "6:评价", "7:退款中重新发布", "8:已评价" };
		for (String o : offers) {
			assertEquals(o, o.split(":")[0] + ":" + offers(screen, o.split(":")[0]));
		}
		String[] tabs = { "[2, 1, 3]", "[4, 5]", "[6, 8]", "[7]" };
		int[] buttons = { R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5 };
		// The adapter is cleared before each tab click, so ids() reads that tab's list rather than
		// the previous one.
		for (int i = 0; i < tabs.length; i++) {
			((ListView) screen.findViewById(R.id.my_order_list)).setAdapter(null);
			click(screen, buttons[i]);
			assertEquals(tabs[i], ids(screen).toString());
		}
	}

	static void cancel(MyOrderActivity screen, View row, String reason) {
		// Button 1 opens the cancel popup, which has a reason field.
		click(row, R.id.my_order_list_item_btn1);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		type(pop, R.id.desc, reason);
		((ListView) screen.findViewById(R.id.my_order_list)).setAdapter(null);
		// The adapter was cleared just before this submit, since a successful cancel reloads the
		// list.
		click(pop, R.id.btn_tijiao);
	}

	@Test
	public void cancelWithAReason() {
		signIn(CUSTOMER);
		MyOrderActivity screen = orders();
		// This row view is kept from before the cancel and reused afterwards.
		View stale = row(screen, "2");
		cancel(screen, stale, "买错了");
		awaitText(screen, "取消成功");
		assertEquals("退款中重新发布", offers(screen, "2"));
		// A second cancel goes through the old row. The wait ends once no 加载中... remains, and the
		// stored reason is still the first one.
		cancel(screen, stale, "again");
		await(() -> !texts(screen).contains("加载中..."));
		assertEquals("买错了", StandInServer.order("2").optString("cancel_desc"));
	}

	@Test
	public void confirmPickupThenViewWhereTheGoodsAre() {
		signIn(CUSTOMER);
		MyOrderActivity screen = orders();
		// On order 3, button 2 confirms pickup. After that, the row offers 查看位置 on button 1.
		press(screen, "3", R.id.my_order_list_item_btn2);
		awaitText(screen, "确认成功");
		assertEquals("查看位置", offers(screen, "3"));
		press(screen, "3", R.id.my_order_list_item_btn1);
		Intent where = awaitStarted(screen, HuoWuWeiZhiActivity.class);
		// The position screen gets the order's start_address_lat as its lat extra.
		assertEquals(StandInServer.order("3").optString("start_address_lat"), where.getStringExtra("lat"));
		HuoWuWeiZhiActivity goods = launch(HuoWuWeiZhiActivity.class, where);
		// The address view shows a heading line, then latitude and longitude on their own lines
		// with four decimals each.
		assertEquals("货物当前位置\n纬度：36.6750\n经度：117.0230", text(goods, R.id.address));
	}

	@Test
	public void confirmReceiptThenComment() {
		signIn(CUSTOMER);
		MyOrderActivity screen = orders();
		// On order 5, button 1 confirms receipt. Button 2 then opens the comment popup.
		press(screen, "5", R.id.my_order_list_item_btn1);
		awaitText(screen, "确认收货成功");
		assertEquals("评价", offers(screen, "5"));
		click(row(screen, "5"), R.id.my_order_list_item_btn2);
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// An empty comment is refused with 请评价. The row is then pressed again to get a fresh
		// popup.
		click(pop, R.id.btn_tijiao);
		awaitText(screen, "请评价");
		press(screen, "5", R.id.my_order_list_item_btn2);
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		type(pop, R.id.pingjia, "很好");
		click(pop, R.id.btn_tijiao);
		awaitText(screen, "评价成功");
		assertEquals("已评价", offers(screen, "5"));
		// A commented order has status 9 on the server.
		assertEquals(9, StandInServer.order("5").optInt("status"));
	}

	@Test
	public void republishFillsTheHomeScreen() {
		HomeTest.locatedAt(CUSTOMER);
		MyOrderActivity screen = orders();
		// Order 7's button 2 opens MainActivity filled with both addresses of that order, and the
		// price 10.00 follows.
		click(row(screen, "7"), R.id.my_order_list_item_btn2);
		MainActivity main = launch(MainActivity.class, awaitStarted(screen, MainActivity.class));
		assertEquals("济南市历下区泉城广场 → 济南市历下区大明湖", text(main, R.id.tv_ji) + " → " + text(main, R.id.tv_shou));
		await(() -> "10.00".equals(text(main, R.id.price)));
	}

	@Test
	public void callAndDetails() {
		signIn(CUSTOMER);
		MyOrderActivity screen = orders();
		click(row(screen, "1"), R.id.iv2);
		// iv2 asks before dialing the receiver's number, end_username_tel. The positive button
		// then starts ACTION_DIAL with a tel: Uri of that number.
		assertEquals("确定拨打" + StandInServer.order("1").optString("end_username_tel") + "?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), android.R.id.button1);
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:" + StandInServer.order("1").optString("end_username_tel"),
				dial.getAction() + " " + dial.getData());
		ListView list = (ListView) screen.findViewById(R.id.my_order_list);
		// A tap on order 1's row opens its details: addresses, vehicle and 立即取件, with the grab
		// button hidden.
		list.performItemClick(null, ids(screen).indexOf("1"), 0);
		DingdanDetailsActivity details = launch(DingdanDetailsActivity.class, awaitStarted(screen, DingdanDetailsActivity.class));
		awaitText(details, "立即取件");
		assertEquals("济南市历下区泉城广场 济南市历下区大明湖 电动车", text(details, R.id.start_address) + " " + text(details, R.id.end_address)
				+ " " + text(details, R.id.fanshi));
		assertEquals(View.GONE, details.findViewById(R.id.btn_qiangdan).getVisibility());
		// Relaunched from the same intent while offline, the details screen shows the
		// network-failure message.
		offline();
		awaitText(launch(DingdanDetailsActivity.class, details.getIntent()), "网络连接失败");
	}
}
