package com.example.sjkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.example.sjkd.ui.LoginActivity;
import com.example.sjkd.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** The shared test helper: the stand-in server, launching screens, waiting for replies, reading what a screen shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final String CUSTOMER = "13800000001", COURIER = "13900000002", PASSWORD = "123456";
	private static final String PROXY_PORT = System.getProperty("http.proxyPort");

	/** The network is down until the test ends: requests cannot connect. */
	public static void offline() {
		System.setProperty("http.proxyPort", "1");
	}

	@After
	public void online() {
		System.setProperty("http.proxyPort", PROXY_PORT);
	}

	@Before
	public void freshState() throws Exception {
		StandInServer.start();
		StandInServer.reset();
		for (Field f : App.class.getFields()) {
			if (f.getType() == String.class && !Modifier.isFinal(f.getModifiers()) && !f.getName().equals("roleName")) {
				f.set(null, null);
			}
		}
		App.acd = null;
		App.ok = false;
		App.isAutoLogin = true;
		App.isFristLocation = true;
		controllers.clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** The user comes back to the screen. */
	public static void resume(Activity activity) {
		controllers.get(activity).pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The system destroys a screen that has finished. */
	public static void destroyFinished(Activity activity) {
		assertTrue(activity.isFinishing());
		controllers.get(activity).pause().stop().destroy();
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, null);
	}

	/** Runs the main looper until the condition holds (replies of the stand-in server come on the main thread). */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Every text the screen shows, the HUD's included. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Waits until the screen shows the text. */
	public static void awaitText(Activity activity, String text) {
		try {
			await(() -> texts(activity).contains(text));
		} catch (AssertionError e) {
			throw new AssertionError("no " + text + " in " + texts(activity));
		}
	}

	public static void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	public static void click(View root, int id) {
		root.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps submit once per step: each refusal { message, field id name, value } shows, then the field is filled. */
	public static void fillAfterRefusals(Activity form, int submit, String[][] steps) {
		for (String[] step : steps) {
			click(form, submit);
			awaitText(form, step[0]);
			type(form, form.getResources().getIdentifier(step[1], "id", form.getPackageName()), step[2]);
		}
	}

	public static void type(Activity activity, int id, String text) {
		type(activity.getWindow().getDecorView(), id, text);
	}

	public static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits for the screen to start another one and returns its intent. */
	public static Intent awaitStarted(Activity activity, Class<?> cls) {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** The device reports a fix, a minute after the last (the app asks for one a minute). */
	public static void moveTo(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** Picks a place on the send (tv_ji) or receive (tv_shou) address screen: types, takes the first tip, 确定. */
	public static void chooseAddress(MainActivity main, int tv, String typed) {
		click(main, tv);
		Intent intent = shadowOf(main).getNextStartedActivity();
		Class<? extends BaseActivity> cls = tv == R.id.tv_ji ? CopyAddressActivity.class : CopyAddress_1Activity.class;
		chooseOn(launch(cls, intent), typed);
		resume(main);
	}

	public static void chooseOn(BaseActivity screen, String typed) {
		AutoCompleteTextView add = (AutoCompleteTextView) screen.findViewById(R.id.add);
		add.setText(typed);
		await(() -> add.getAdapter() != null && add.getAdapter().getCount() > 0);
		add.setText(add.getAdapter().getItem(0).toString());
		add.getOnItemClickListener().onItemClick(null, null, 0, 0);
		click(screen, R.id.btn_next);
		assertTrue(screen.isFinishing());
	}

	/** Signs in on the login screen and opens the home screen. */
	public static MainActivity signIn(String mobile) {
		App.isAutoLogin = false; // as after 退出: no automatic sign-in with the saved account
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// screens started before this sign-in are not looked at
		}
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.et_phone, mobile);
		type(login, R.id.et_password, PASSWORD);
		click(login, R.id.btn_login);
		return launch(MainActivity.class, awaitStarted(login, MainActivity.class));
	}
}
