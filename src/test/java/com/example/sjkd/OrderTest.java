/*
 * Robolectric tests of placing an order. NextActivity collects sender, receiver, goods, vehicle,
 * pickup time, invoice and points. Its 提交 button opens a confirmation popup, whose btn_start goes
 * on to TijiaoOrderActivity, and that screen sends the order. Most tests start through next(),
 * which signs in, launches NextActivity with fixed addresses and a price, and waits until the
 * user's points have loaded. fill() sets every required field and the first vehicle, so confirm()
 * afterwards yields the summary text. The last test runs from the home screen through to the
 * server and checks the stored order and the points left.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.example.sjkd.ui.MainActivity;
import com.example.sjkd.ui.NextActivity;

import org.json.JSONObject;

import java.lang.reflect.Field;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Placing an order on NextActivity and TijiaoOrderActivity. */
public class OrderTest extends AppTest {

	/** The device's contacts: one person with one number. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Answers every query with exactly one row and ignores the projection, selection and sort.
		 * A path starting with /contacts gives the person (id 7 and a name); any other path gives
		 * the phone number.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = uri.getPath().startsWith("/contacts")
					? new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME })
					: new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
			c.addRow(uri.getPath().startsWith("/contacts") ? new Object[] { 7, "张三" } : new Object[] { "13512345678" });
			return c;
		}
		public String getType(Uri uri) { return null; }
		/**
		 * Writes are not supported: insert gives null, and delete and update change no rows.
		 */
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The addresses carry a trailing space. Price and distance are strings, as the screen receives
	 * them, and the parcel count starts at "1".
	 */
	static NextActivity next(String mobile, String price) {
		signIn(mobile);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NextActivity.class);
		intent.putExtra("start_address", "泉城广场 ").putExtra("end_address", "大明湖 ").putExtra("price", price)
				.putExtra("meter", "1.53").putExtra("num", "1");
		return awaitPoints(launch(NextActivity.class, intent));
	}

	/** Waits until NextActivity has the user's points (its 积分抵扣 reads them). */
	static NextActivity awaitPoints(NextActivity next) {
		// integral is private in NextActivity, so it is read by reflection. The wait ends once the
		// field holds anything other than the empty string. A renamed field fails the test with an
		// AssertionError.
		await(() -> {
			try {
				Field integral = NextActivity.class.getDeclaredField("integral");
				integral.setAccessible(true);
				return !"".equals(integral.get(next));
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		return next;
	}

	static View popup() {
		// Reads the latest popup on each call, so a call made after a new popup appears returns
		// that new popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static void chooseVehicle(NextActivity next, int position) {
		click(next, R.id.rl_peisong);
		ListView list = (ListView) popup().findViewById(R.id.listView);
		// The vehicle list comes from the server. Three items are expected before one is clicked.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		list.performItemClick(null, position, position);
	}

	static void fill(NextActivity next) {
		type(next, R.id.name, "小明");
		type(next, R.id.phone, "13800000001");
		type(next, R.id.name1, "小李");
		type(next, R.id.phone1, "13600000000");
		type(next, R.id.type, "文件");
		// Vehicle position 0 is chosen, so a confirm() after fill() passes every field check.
		chooseVehicle(next, 0);
	}

	/** 提交 on NextActivity: the confirmation popup's text. */
	static String confirm(NextActivity next) {
		click(next, R.id.btn_tijiao);
		// text_info holds the summary lines, which end with the invoice, points and total lines.
		return text(popup(), R.id.text_info);
	}

	@Test
	public void contactsFillSenderAndReceiver() {
		// Registers Contacts under the contacts authority, so the contact lookups below are
		// answered by it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		NextActivity next = next(CUSTOMER, "10.00");
		click(next, R.id.iv1);
		Intent pick = shadowOf(next).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// After the pick, the name and number land in the receiver fields, while the sender name
		// stays empty.
		shadowOf(next).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		assertEquals("张三", text(next, R.id.name1));
		assertEquals("13512345678", text(next, R.id.phone1));
		assertEquals("", text(next, R.id.name));
	}

	@Test
	public void pickupTimeComesFromTheDateAndTimePickers() {
		NextActivity next = next(CUSTOMER, "10.00");
		// Pickup defaults to now, with the time view hidden. Choosing wait shows the time view.
		assertTrue(((RadioButton) next.findViewById(R.id.now)).isChecked());
		assertEquals(View.INVISIBLE, next.findViewById(R.id.time).getVisibility());
		((RadioButton) next.findViewById(R.id.wait)).setChecked(true);
		assertEquals(View.VISIBLE, next.findViewById(R.id.time).getVisibility());
		fill(next);
		confirm(next);
		click(popup(), R.id.btn_start);
		// Choosing wait without a time is refused once the confirmation popup's btn_start is
		// pressed.
		awaitText(next, "请输入时间");
		click(next, R.id.time);
		// Dialogs are scanned for the date type first and the time type second, and the positive
		// button of each match is pressed. The time dialog must already be shown when the second
		// scan runs.
		for (Class<?> type : new Class<?>[] { DatePickerDialog.class, TimePickerDialog.class }) {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (type.isInstance(d)) {
					click(d.getWindow().getDecorView(), android.R.id.button1);
				}
			}
		}
		assertFalse(text(next, R.id.time).isEmpty());
		confirm(next);
		click(popup(), R.id.btn_start);
		String time = shadowOf(next).getNextStartedActivity().getStringExtra("time");
		// The time extra passed on may have one or more digits for month, day, hour and minute.
		assertTrue(time, time.matches("\\d{4}-\\d+-\\d+ \\d+:\\d+"));
	}

	@Test
	public void vehicleInvoiceTipAndPoints() {
		// This user has too few points for the deduction. The price is 65.
		NextActivity next = next("13700000003", "65");
		chooseVehicle(next, 2);
		assertEquals("面包车", text(next, R.id.peisong));
		click(next, R.id.rl_fapiao);
		View invoice = popup();
		click(invoice, R.id.tv_publish);
		assertEquals("请输入发票名称", ShadowToast.getTextOfLatestToast());
		type(invoice, R.id.fapiao_name, "某公司");
		click(invoice, R.id.tv_publish);
		assertEquals("请输入邮寄地址", ShadowToast.getTextOfLatestToast());
		// The count starts at 1, so one minus gives 0. Two plus give 2, and the total becomes 65 +
		// 2 = 67.0.
		click(next, R.id.tv_jian);
		assertEquals("0", text(next, R.id.num));
		click(next, R.id.tv_jia);
		click(next, R.id.tv_jia);
		assertEquals("2", text(next, R.id.num));
		assertEquals("67.0", text(next, R.id.total));
		((CheckBox) next.findViewById(R.id.cb)).setChecked(true);
		// With too few points, the box is unchecked again after the message.
		awaitText(next, "您的积分不足！");
		assertFalse(((CheckBox) next.findViewById(R.id.cb)).isChecked());
	}

	@Test
	public void offlinePointsAndVehicles() {
		signIn(CUSTOMER);
		offline();
		// Offline, with no wait for the points, checking the box gives the same too-few-points
		// message.
		NextActivity next = launch(NextActivity.class, new Intent().putExtra("price", "10.00"));
		((CheckBox) next.findViewById(R.id.cb)).setChecked(true);
		awaitText(next, "您的积分不足！");
		assertFalse(((CheckBox) next.findViewById(R.id.cb)).isChecked());
		click(next, R.id.rl_peisong);
		awaitText(next, "网络连接失败");
	}

	@Test
	public void submitAsksForEachFieldInTurn() {
		NextActivity next = next(CUSTOMER, "10.00");
		// A one-digit phone such as 1 still moves the form on to the next prompt.
		String[][] steps = { { "请输入寄件人姓名", "name", "小明" }, { "请输入寄件人电话", "phone", "1" },
				{ "请输入收件人姓名", "name1", "小李" }, { "请输入收件人电话", "phone1", "2" }, { "请输入物品名称", "type", "文件" } };
		fillAfterRefusals(next, R.id.btn_tijiao, steps);
		click(next, R.id.btn_tijiao);
		// With all text fields set, the next refusal is for the missing delivery method.
		awaitText(next, "请选择配送方式");
	}

	@Test
	public void totalWithInvoiceAndPoints() {
		NextActivity next = next(CUSTOMER, "10.00");
		fill(next);
		// Price 10.00 plus one step gives 11.00. Points take 1.00 off (10.00). The invoice adds
		// 1.70 both with points (11.70) and without them (12.70).
		click(next, R.id.tv_jia);
		assertTrue(confirm(next).endsWith("是否开发票：否\n是否抵扣积分：否\n总价：11.00元"));
		((CheckBox) next.findViewById(R.id.cb)).setChecked(true);
		assertTrue(confirm(next).endsWith("是否抵扣积分：是\n总价：10.00元"));
		click(next, R.id.rl_fapiao);
		// The invoice popup needs both a name and an address before tv_publish accepts it.
		type(popup(), R.id.fapiao_name, "某公司");
		type(popup(), R.id.fapiao_address, "济南");
		click(popup(), R.id.tv_publish);
		assertTrue(confirm(next).endsWith("是否开发票：是\n是否抵扣积分：是\n总价：11.70元"));
		((CheckBox) next.findViewById(R.id.cb)).setChecked(false);
		assertTrue(confirm(next).endsWith("是否开发票：是\n是否抵扣积分：否\n总价：12.70元"));
	}

	@Test
	public void submitStoresTheOrderAndClearsTheHomeScreen() throws Exception {
		MainActivity main = HomeTest.locatedAt(CUSTOMER);
		chooseAddress(main, R.id.tv_ji, "泉城");
		chooseAddress(main, R.id.tv_shou, "大明");
		// Once both addresses are chosen, the home screen shows the price 10.00.
		await(() -> "10.00".equals(text(main, R.id.price)));
		click(main, R.id.btn_next);
		NextActivity next = awaitPoints(launch(NextActivity.class, awaitStarted(main, NextActivity.class)));
		((CheckBox) next.findViewById(R.id.cb)).setChecked(true);
		// The points box was checked just above, so the 9.00 total is the price 10.00 less the
		// 1.00 deduction.
		fill(next);
		confirm(next);
		click(popup(), R.id.btn_start);
		TijiaoOrderActivity submit = launch(TijiaoOrderActivity.class, awaitStarted(next, TijiaoOrderActivity.class));
		assertTrue(text(submit, R.id.info).contains("寄件人：小明 13800000001"));
		assertEquals("总价：9.00元", text(submit, R.id.total));
		String ticket = App.acd.getStringValue("ticket");
		// The saved ticket is replaced so the server refuses the submit with 请重新登录. It is then
		// restored so the second submit goes through.
		App.acd.putStringValue("ticket", "expired");
		click(submit, R.id.btn_tijiao);
		awaitText(submit, "请重新登录");
		App.acd.putStringValue("ticket", ticket);
		click(submit, R.id.btn_tijiao);
		// On success, the submit screen starts MainActivity and finishes.
		Intent home = awaitStarted(submit, MainActivity.class);
		assertTrue(App.ok && submit.isFinishing());
		// The new order is read back from StandInServer as id 9, with status 2, the pickup
		// latitude, the goods name and the 9.00 amount.
		JSONObject order = StandInServer.order("9");
		assertEquals(2, order.getInt("status"));
		assertEquals("36.6613", order.getString("start_address_lat"));
		assertEquals("文件", order.getString("goods_name"));
		assertEquals("9.00", order.getString("goods_amount"));
		// The customer's points read 199 both on the server and on the points page.
		assertEquals(199, StandInServer.user(CUSTOMER).getInt("integral"));
		MainActivity back = launch(MainActivity.class, home);
		// The home screen reopened from that intent has both address fields empty.
		assertEquals("", text(back, R.id.tv_ji) + text(back, R.id.tv_shou));
		JifenActivity points = launch(JifenActivity.class);
		await(() -> "199".equals(text(points, R.id.jifen)));
	}
}
