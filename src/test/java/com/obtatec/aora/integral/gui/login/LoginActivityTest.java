package com.obtatec.aora.integral.gui.login;

import static com.obtatec.aora.market.gui.gift.GiftJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import biz.AR;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.net.HttpRequest;
import com.obtatec.aora.integral.control.OnUserChangeListener;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.AccountJobsTest;
import com.obtatec.aora.integral.gui.person.UpdatePasswordActivity;
import com.obtatec.aora.integral.gui.register.PerfectionActivity;
import com.obtatec.aora.integral.gui.register.RegisterActivity;
import com.obtatec.aora.integral.gui.view.ImageVerificationView;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.IntegralBaseNet;
import com.obtatec.aora.integral.util.AmigoDecodeUtils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Issue 7: login's rules through LoginActivity, and the password hash register and change-password send. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private static int port;
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		port = StandInServer.ensureStarted(18181).port;
		ctx = RuntimeEnvironment.getApplication();
		DataCollectUtil.init(ctx);
		ArrayList<String> addrs = new ArrayList<String>();
		addrs.add("http://127.0.0.1:" + port + "/api");
		Field f = IntegralBaseNet.class.getDeclaredField("integralHttpRequest");
		f.setAccessible(true);
		f.set(null, null);
		IntegralBaseNet.init(addrs);
		HttpRequest.setDefaultHttpRequest(new HttpRequest(addrs));
	}

	@After
	public void tearDown() throws Exception {
		Field f = IntegralBaseNet.class.getDeclaredField("integralHttpRequest");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String toastAfter(final String before) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				String t = ShadowToast.getTextOfLatestToast();
				return t != null && !t.equals(before);
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	private LoginActivity login(String phone, String pwd) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, AR.id.login_phone, phone);
		type(a, AR.id.login_pwd, pwd);
		a.findViewById(AR.id.login_ok).performClick();
		return a;
	}

	/** Registers through RegisterActivity's phone page, as a user would. */
	private void register(String phone, String pwd) throws Exception {
		final RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		type(a, AR.id.register_name1, phone);
		type(a, AR.id.register_pwd1, pwd);
		a.findViewById(AR.id.register_code_btn).performClick();
		String code = "";
		for (long end = System.currentTimeMillis() + 15000; code.length() == 0; Thread.sleep(10)) {
			assertTrue("no SMS code", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			InputStream in = new URL("http://127.0.0.1:" + port + "/sms/" + phone + "?1").openStream();
			Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A");
			code = sc.hasNext() ? sc.next().trim() : "";
			in.close();
		}
		AccountJobsTest.replied(a.getSupportFragmentManager().getFragments().get(0), "codeSession");
		type(a, AR.id.register_code_et, code);
		a.findViewById(AR.id.registerok1).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertEquals(PerfectionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyFieldIsRefused() {
		LoginActivity a = login("", "123456");
		assertEquals("手机号和密码不能为空", ShadowToast.getTextOfLatestToast());
		a = login("13600000009", "");
		assertEquals("手机号和密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndThen1118AsksForImageCode() throws Exception {
		register("13600000001", "abc123");
		String last = ShadowToast.getTextOfLatestToast();
		for (int i = 0; i < 2; i++) {
			LoginActivity a = login("13600000001", "wrong" + i);
			last = toastAfter(last);
			assertEquals("密码错误", last);
			assertEquals(View.GONE, a.findViewById(AR.id.verify_view).getVisibility());
			ShadowToast.reset();
			last = null;
		}
		LoginActivity a = login("13600000001", "wrong2");
		toastAfter(null);
		final ImageVerificationView v = (ImageVerificationView) a.findViewById(AR.id.verify_view);
		assertEquals(View.VISIBLE, v.getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return v.getVerifyId().length() > 0;
			}
		});
		ShadowToast.reset();
		a.findViewById(AR.id.login_ok).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void successStoresUserAndTellsListeners() throws Exception {
		register("13600000002", "abc123");
		UserStorage.setDefaultUser(ctx, -1L);
		final List<UserInfo> told = new ArrayList<UserInfo>();
		UserManager.getInstance(ctx).addOnIntegralChangeListener(new OnUserChangeListener() {
			public void onUserChange(UserInfo info, int type) {
				told.add(info);
			}
		});
		final List<Intent> got = new ArrayList<Intent>();
		ctx.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				got.add(i);
			}
		}, new IntentFilter("com.obtatec.aora.integral.gui.login.LOGIN_SUUESS_ACTION"));
		final LoginActivity a = login("13600000002", "abc123");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		UserInfo u = UserStorage.getDefaultUserInfo(ctx);
		assertEquals("13600000002", u.getUSER_NAME());
		assertEquals(2, u.getLOGIN_STATE());
		assertEquals(u.getID(), UserStorage.getDefaultUser(ctx));
		assertEquals(1, told.size());
		assertEquals("13600000002", told.get(0).getUSER_NAME());
		assertEquals(1, got.size());
	}

	@Test
	public void registerAndChangePasswordSendTheSha1Hash() throws Exception {
		assertEquals("7c4a8d09ca3762af61e59520943dc26494f8941b", AmigoDecodeUtils.getAmigoPassWordSha1Hex("123456"));
		register("13600000003", "123456");
		assertEquals(AmigoDecodeUtils.getAmigoPassWordSha1Hex("123456"), UserStorage.getDefaultUserInfo(ctx).getUSER_PASSWORD());
		final Activity up = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
		type(up, AR.id.update_pwd_old, "123456");
		type(up, AR.id.update_pwd_new1, "654321");
		type(up, AR.id.update_pwd_new2, "654321");
		up.findViewById(AR.id.updatepwdok).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return up.isFinishing();
			}
		});
		ShadowToast.reset();
		login("13600000003", "123456");
		assertEquals("密码错误", toastAfter(null));
		final LoginActivity a = login("13600000003", "654321");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertEquals("13600000003", UserStorage.getDefaultUserInfo(ctx).getUSER_NAME());
	}
}
