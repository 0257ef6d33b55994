/*
 * Drives the account, recharge, withdraw and points screens under Robolectric against
 * StandInServer, signed in as the customer. account() opens the account screen from the profile
 * screen and waits for the loaded balance. first() waits until a list's adapter has rows and
 * renders the first one. The tests check the validation messages and the effects kept on the
 * server, such as the user's stored money.
 */
package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.sjkd.ui.MyActivity;
import com.example.sjkd.ui.my.ChongzhiActivity;
import com.example.sjkd.ui.my.TixianActivity;
import com.example.sjkd.ui.my.ZhanghuActivity;

import org.junit.Test;

import java.time.Duration;

import server.StandInServer;

/** 我的账户, 充值, 提现, 我的积分. */
public class AccountPointsTest extends AppTest {

	/** 我的 → 我的账户, with the balance loaded. */
	static ZhanghuActivity account() {
		signIn(CUSTOMER);
		MyActivity my = launch(MyActivity.class);
		click(my, R.id.tv_zhanghu);
		// Robolectric only records the intent of a started screen, so the test builds that screen
		// itself from the captured intent.
		ZhanghuActivity account = launch(ZhanghuActivity.class, awaitStarted(my, ZhanghuActivity.class));
		awaitText(account, "100.00");
		return account;
	}

	/** The first record a list shows: title, amount, time. */
	static String first(BaseActivity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// await keeps running the main looper until the server's reply has filled the adapter.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		// Only the length of the time text is compared, 19 in these tests, so the assertion holds
		// whatever time the record carries.
		return text(row, R.id.title) + " " + text(row, R.id.content) + " "
				+ text(row, R.id.time).length();
	}

	@Test
	public void accountAndUnpaidRecharge() {
		ZhanghuActivity account = account();
		assertEquals(View.VISIBLE, account.findViewById(R.id.yuan).getVisibility());
		assertEquals("订单支付 -40.00 19", first(account));
		click(account, R.id.btn_chongzhi);
		ChongzhiActivity recharge = launch(ChongzhiActivity.class, awaitStarted(account, ChongzhiActivity.class));
		click(recharge, R.id.btn_pay);
		// The first tap, with no amount entered, must show the prompt instead of sending anything.
		awaitText(recharge, "请输入充值金额");
		type(recharge, R.id.et, "50");
		click(recharge, R.id.btn_pay);
		awaitText(recharge, "支付未完成：暂无可用的支付服务");
		// With no payment service the recharge is not completed, so the stored balance stays at
		// 100.00.
		assertEquals("100.00", StandInServer.user(CUSTOMER).optString("money"));
	}

	@Test
	public void withdrawByWechatAndCard() {
		ZhanghuActivity account = account();
		click(account, R.id.btn_tixian);
		TixianActivity withdraw = launch(TixianActivity.class, awaitStarted(account, TixianActivity.class));
		// Each step is an amount and its expected message: empty, more than the 100.00 balance,
		// then a valid 30 with no method chosen yet.
		String[][] steps = { { "", "请输入金额" }, { "500", "余额不足,请正确输入" }, { "30", "请选择支付方式" } };
		for (String[] step : steps) {
			type(withdraw, R.id.et, step[0]);
			click(withdraw, R.id.btn_tixian);
			awaitText(withdraw, step[1]);
		}
		// Choosing the second radio button leads to the card screen, which receives the amount 30
		// as its money extra.
		RadioGroup methods = (RadioGroup) withdraw.findViewById(R.id.rg);
		((RadioButton) methods.getChildAt(1)).setChecked(true);
		click(withdraw, R.id.btn_tixian);
		assertEquals("30", awaitStarted(withdraw, TixianCardActivity.class).getStringExtra("money"));
		((RadioButton) methods.getChildAt(0)).setChecked(true);
		// The first radio button leads to the other withdraw screen with the weixin extra set to
		// "1".
		click(withdraw, R.id.btn_tixian);
		Intent wechat = awaitStarted(withdraw, TixianOtherActivity.class);
		assertEquals("1", wechat.getStringExtra("weixin"));
		TixianOtherActivity details = launch(TixianOtherActivity.class, wechat);
		click(details, R.id.btn_tijiao);
		awaitText(details, "请填写完整信息");
		type(details, R.id.card, "wx_xiaoming");
		type(details, R.id.name, "小明");
		click(details, R.id.btn_tijiao);
		awaitText(details, "提现申请已提交");
		// The details screen moves on only after a delay, so the looper clock is advanced by one
		// second before the next started screen is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(ZhanghuActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		// Resuming the account screen makes it load again: 100.00 minus 30 gives 70.00.
		resume(account);
		awaitText(account, "70.00");
		assertEquals("提现 -30.00 19", first(account));
	}

	@Test
	public void pointsAndTheirRecords() {
		signIn(CUSTOMER);
		JifenActivity points = launch(JifenActivity.class);
		awaitText(points, "200");
		// The points screen shows the total of 200 and, first, a +105 record.
		assertEquals("完成订单奖励 +105 19", first(points));
	}
}
