package com.obtatec.aora.integral.gui;

import static com.obtatec.aora.market.gui.gift.GiftJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.net.HttpRequest;
import com.obtatec.aora.integral.control.UserFileProvider;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.findpwd.FindPasswordActivity;
import com.obtatec.aora.integral.gui.findpwd.ModifyPhoneFirstStep;
import com.obtatec.aora.integral.gui.findpwd.PhoneFindActivity;
import com.obtatec.aora.integral.gui.login.LoginActivity;
import com.obtatec.aora.integral.gui.person.CityActivity;
import com.obtatec.aora.integral.gui.person.PersonActivity;
import com.obtatec.aora.integral.gui.person.PhoneBindActivity;
import com.obtatec.aora.integral.gui.view.ImageVerificationView;
import com.obtatec.aora.integral.gui.person.ProvinceActivity;
import com.obtatec.aora.integral.gui.person.UnbundleActivity;
import com.obtatec.aora.integral.gui.person.UpdatePasswordActivity;
import com.obtatec.aora.integral.gui.register.PerfectionActivity;
import com.obtatec.aora.integral.gui.register.RegisterActivity;
import com.obtatec.aora.integral.module.ProvinceInfo;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.IntegralBaseNet;
import com.obtatec.aora.integral.net.UserCodeNet;
import com.obtatec.aora.integral.net.UserLoginNet;
import com.obtatec.aora.integral.net.UserRegisterNet;
import com.obtatec.aora.integral.util.AmigoDecodeUtils;
import com.obtatec.aora.integral.util.PortraitUtil;
import com.obtatec.aora.market.gui.integral.ManagerActivity;
import com.obtatec.aora.market.gui.main.MainNewActivity;
import com.obtatec.aora.market.gui.manager.MarketSettingActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The account, from the points hub and the settings, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private static final String DEAD = "http://127.0.0.1:1/api";
	private static final String PWD = AmigoDecodeUtils.getAmigoPassWordSha1Hex("123456");
	private static int devices;
	private Context ctx;
	private StandInServer server;
	private Field imei;
	private Object oldImei;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.ensureStarted(18080);
		ctx = RuntimeEnvironment.getApplication();
		UserManager.instance = null;
		integral(server.url("/api"));
		ShadowToast.reset();
		// each test is a phone of its own, so its device account is fresh
		imei = DataCollectUtil.class.getDeclaredField("imei");
		imei.setAccessible(true);
		oldImei = imei.get(null);
		imei.set(null, "8691717" + System.nanoTime() % 100000000 + devices++);
	}

	@After
	public void tearDown() throws Exception {
		imei.set(null, oldImei);
		integral(null);
	}

	/** Points the account client at url (the phone's network; DEAD is none; null leaves it to the next start). */
	static void integral(String url) throws Exception {
		Field f = IntegralBaseNet.class.getDeclaredField("integralHttpRequest");
		f.setAccessible(true);
		f.set(null, null);
		if (url != null) {
			IntegralBaseNet.init(new ArrayList<String>(Arrays.asList(url)));
		}
	}

	static void waitFinish(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	static String toast() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		String t = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return t;
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The activity a started last, created as the system would. */
	static <T extends Activity> T next(Activity a, Class<T> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	String sms(String phone, int flag) throws Exception {
		String code = "";
		for (long end = System.currentTimeMillis() + 15000; code.length() == 0; Thread.sleep(10)) {
			assertTrue("no SMS code", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			InputStream in = new URL(server.url("/sms/" + phone + "?" + flag)).openStream();
			Scanner sc = new Scanner(in, "UTF-8").useDelimiter("\\A");
			code = sc.hasNext() ? sc.next().trim() : "";
			in.close();
		}
		return code;
	}

	/** Waits, as a user waits for the SMS, until screen s holds the code reply in its field f. */
	public static void replied(final Object s, String f) throws Exception {
		final Field field = s.getClass().getDeclaredField(f);
		field.setAccessible(true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !"".equals(field.get(s));
			}
		});
	}

	/** A new account (password 123456) stored as the logged-in user. */
	UserInfo account(String phone) throws Exception {
		Object[] c = UserCodeNet.getCodeReturnResultCode(ctx, 1, phone, "", "");
		UserInfo u = new UserInfo();
		u.setUSER_PASSWORD(PWD);
		u = (UserInfo) UserRegisterNet.getRegister(ctx, 0, phone, u, sms(phone, 1), (String) c[1], "", "")[1];
		UserStorage.saveUserInfo(ctx, u);
		UserStorage.setDefaultUser(ctx, u.getID());
		return u;
	}

	/** The points hub, opened from the home screen's avatar once the start's login is done. */
	ManagerActivity hub() throws Exception {
		MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UserStorage.getDefaultUserInfo(ctx).getLOGIN_STATE() == 2;
			}
		});
		click(main, AR.id.main_title_user_icon);
		return next(main, ManagerActivity.class);
	}

	PersonActivity profile(String phone) throws Exception {
		account(phone);
		ManagerActivity hub = hub();
		click(hub, AR.id.icon_view);
		return next(hub, PersonActivity.class);
	}

	@Test
	public void hubAvatarWithoutPhoneLeadsToLoginAndTheHubShowsTheAccount() throws Exception {
		account("13917170001");
		UserStorage.setDefaultUser(ctx, -1L);
		ManagerActivity hub = hub();
		assertEquals("", UserStorage.getDefaultUserInfo(ctx).getPHONE());
		click(hub, AR.id.icon_view);
		LoginActivity a = next(hub, LoginActivity.class);
		type(a, AR.id.login_phone, "13917170001");
		type(a, AR.id.login_pwd, "123456");
		click(a, AR.id.login_ok);
		waitFinish(a);
		assertEquals("13917170001", UserStorage.getDefaultUserInfo(ctx).getPHONE());
		assertEquals("50", text(hub, AR.id.coin_tv));
	}

	@Test
	public void registerFromLoginScreenWithSmsCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, AR.id.login_register);
		final RegisterActivity a = next(login, RegisterActivity.class);
		type(a, AR.id.register_name1, "13917170002");
		type(a, AR.id.register_pwd1, "abc123");
		click(a, AR.id.register_code_btn);
		replied(a.getSupportFragmentManager().getFragments().get(0), "codeSession");
		String code = sms("13917170002", 1);
		type(a, AR.id.register_code_et, code.equals("000000") ? "111111" : "000000");
		click(a, AR.id.registerok1);
		// the tip first says the code was sent, then gives the register reply
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, AR.id.erro_tips1).equals("短信验证码错误或已过期");
			}
		});
		assertEquals("", text(a, AR.id.register_code_et));
		type(a, AR.id.register_code_et, code);
		click(a, AR.id.registerok1);
		waitFinish(a);
		assertEquals(PerfectionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent()
				.getClassName());
		UserInfo u = UserStorage.getDefaultUserInfo(ctx);
		assertEquals("13917170002", u.getPHONE());
		assertEquals(2, u.getLOGIN_STATE());
	}

	@Test
	public void completeProfileWithAlbumPortraitAndName() throws Exception {
		account("13917170003");
		PerfectionActivity a = Robolectric.buildActivity(PerfectionActivity.class).setup().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(a, AR.id.perfection_image);
		assertEquals("未检测到SD卡", toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		type(a, AR.id.perfection_name, "小红");
		click(a, AR.id.perfectionok);
		assertEquals("请设置头像", toast());
		click(a, AR.id.perfection_image);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(AR.id.dialog_image).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		FileOutputStream out = new FileOutputStream(PortraitUtil.getUri("myportrait.jpg"));
		out.write(new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });
		out.close();
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		click(a, AR.id.perfectionok);
		waitFinish(a);
		assertEquals(PersonActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent()
				.getClassName());
		UserInfo u = UserStorage.getDefaultUserInfo(ctx);
		assertEquals("小红", u.getSURNAME());
		assertTrue(u.getICON_URL(), u.getICON_URL().startsWith(server.url("/files/portrait-")));
	}

	@Test
	public void profileFromHubShowsAndEditsNicknameAndSex() throws Exception {
		final PersonActivity a = profile("13917170004");
		assertEquals("13917170004", text(a, AR.id.person_phone));
		click(a, AR.id.personinfo_tv_surname);
		assertEquals(View.VISIBLE, a.findViewById(AR.id.personinfo_surname).getVisibility());
		type(a, AR.id.personinfo_surname, "一二三四五六七八九十一二三四五");
		click(a, AR.id.personinfo_save);
		assertEquals("请输入1-14个汉字或字符以内的昵称", toast());
		click(a, AR.id.personinfo_tv_surname);
		type(a, AR.id.personinfo_surname, "  阿明 ");
		click(a, AR.id.personinfo_save);
		assertEquals("修改成功", toast());
		assertEquals("阿明", text(a, AR.id.personinfo_tv_surname));
		click(a, AR.id.person_item4);
		ShadowDialog.getLatestDialog().findViewById(AR.id.person_man).performClick();
		assertEquals("修改成功", toast());
		assertEquals("男", text(a, AR.id.person_sex));
		assertEquals("阿明", UserStorage.getDefaultUserInfo(ctx).getSURNAME());
	}

	@Test
	public void regionFromProfileSetsProvinceAndCity() throws Exception {
		PersonActivity p = profile("13917170005");
		HttpRequest net = HttpRequest.getDefaultHttpRequest();
		HttpRequest.setDefaultHttpRequest(new HttpRequest(new ArrayList<String>(Arrays.asList(DEAD))));
		click(p, AR.id.person_item6);
		final ProvinceActivity prov = next(p, ProvinceActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return prov.findViewById(AR.id.baseErrorView).getVisibility() == View.VISIBLE;
			}
		});
		HttpRequest.setDefaultHttpRequest(net);
		click(prov, AR.id.retry_integral_layout);
		final ListView list = (ListView) prov.findViewById(AR.id.address_lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > 1;
			}
		});
		list.performItemClick(null, 2, 2);
		CityActivity city = next(prov, CityActivity.class);
		ProvinceInfo pi = (ProvinceInfo) city.getIntent().getSerializableExtra("provinceInfo");
		ListView cities = (ListView) city.findViewById(AR.id.address_lv);
		cities.performItemClick(null, 1, 1);
		waitFinish(city);
		assertEquals("修改成功", toast());
		assertEquals(pi.name + "-" + pi.citys[1], UserStorage.getDefaultUserInfo(ctx).getADDRES());
		assertEquals(pi.name + "-" + pi.citys[1], text(p, AR.id.person_address));
	}

	@Test
	public void logoutLeavesTheDeviceUser() throws Exception {
		PersonActivity a = profile("13917170006");
		integral(DEAD);
		click(a, AR.id.logout_btn);
		assertEquals("网络不给力，请稍后重试", toast());
		assertFalse(a.isFinishing());
		integral(server.url("/api"));
		click(a, AR.id.logout_btn);
		waitFinish(a);
		assertEquals("注销登录成功", toast());
		UserInfo u = UserStorage.getDefaultUserInfo(ctx);
		assertEquals(1, u.getUSER_TYPE_FLAG());
		assertEquals("", u.getPHONE());
		assertEquals(2, u.getLOGIN_STATE());
	}

	@Test
	public void changePasswordFromProfileChecksTheOldOne() throws Exception {
		PersonActivity p = profile("13917170007");
		click(p, AR.id.person_item3);
		UpdatePasswordActivity a = next(p, UpdatePasswordActivity.class);
		type(a, AR.id.update_pwd_old, "123456");
		type(a, AR.id.update_pwd_new1, "654321");
		type(a, AR.id.update_pwd_new2, "654322");
		click(a, AR.id.updatepwdok);
		assertEquals("新密码两次输入不一致", toast());
		type(a, AR.id.update_pwd_old, "111111");
		type(a, AR.id.update_pwd_new2, "654321");
		click(a, AR.id.updatepwdok);
		assertEquals("原密码错误", toast());
		type(a, AR.id.update_pwd_old, "123456");
		click(a, AR.id.updatepwdok);
		waitFinish(a);
		assertEquals(AmigoDecodeUtils.getAmigoPassWordSha1Hex("654321"), UserStorage.getDefaultUserInfo(ctx)
				.getUSER_PASSWORD());
	}

	@Test
	public void resetForgottenPasswordBySms() throws Exception {
		account("13917170008");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, AR.id.login_find_phone);
		PhoneFindActivity a = next(login, PhoneFindActivity.class);
		type(a, AR.id.find_phone, "13917170008");
		click(a, AR.id.find_phone_code_btn);
		replied(a, "code");
		String code = sms("13917170008", 2);
		type(a, AR.id.find_phone_code_et1, "x" + code);
		click(a, AR.id.findphoneok);
		assertEquals("验证码错误", toast());
		type(a, AR.id.find_phone_code_et1, code);
		click(a, AR.id.findphoneok);
		FindPasswordActivity f = next(a, FindPasswordActivity.class);
		type(f, AR.id.findpwd1, "newpwd1");
		type(f, AR.id.findpwd2, "newpwd2");
		f.resetPassword(null);
		assertEquals("两次输入的新密码不一致", toast());
		type(f, AR.id.findpwd1, "newpwd1");
		type(f, AR.id.findpwd2, "newpwd1");
		f.resetPassword(null);
		waitFinish(f);
		assertEquals("密码重置成功", toast());
		UserInfo u = new UserInfo();
		u.setUSER_TYPE_FLAG(0);
		u.setUSER_NAME("13917170008");
		u.setUSER_PASSWORD(AmigoDecodeUtils.getAmigoPassWordSha1Hex("newpwd1"));
		assertEquals(0, UserLoginNet.getLogin(ctx, u, "0", "", "")[0]);
	}

	@Test
	public void changeBoundPhoneAfterPasswordCheck() throws Exception {
		PersonActivity p = profile("13917170009");
		click(p, AR.id.person_item1);
		ModifyPhoneFirstStep m = next(p, ModifyPhoneFirstStep.class);
		assertEquals("13917170009", text(m, AR.id.curr_phone_tv));
		click(m, AR.id.unbundle_ok);
		assertEquals("*请输入当前密码", text(m, AR.id.erro_tips1));
		type(m, AR.id.unbundle_num, "654321");
		click(m, AR.id.unbundle_ok);
		assertEquals("密码错误", toast());
		type(m, AR.id.unbundle_num, "123456");
		click(m, AR.id.unbundle_ok);
		waitFinish(m);
		UnbundleActivity a = next(m, UnbundleActivity.class);
		type(a, AR.id.input_phone_tv, "13917170010");
		click(a, AR.id.get_golds_date_code_btn);
		// the non-cancelable 获取中 dialog covers the screen until the code reply is in
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
		type(a, AR.id.input_msg_tv, sms("13917170010", 3));
		click(a, AR.id.unbundle_ok);
		waitFinish(a);
		assertEquals("绑定成功", toast());
		assertEquals("13917170010", UserStorage.getDefaultUserInfo(ctx).getPHONE());
		assertEquals("13917170010", text(p, AR.id.person_phone));
	}

	@Test
	public void bindPhoneFromSettingsForTheDeviceUser() throws Exception {
		UserStorage.setDefaultUser(ctx, -1L);
		ManagerActivity hub = hub();
		click(hub, AR.id.title_setting_img);
		MarketSettingActivity s = next(hub, MarketSettingActivity.class);
		click(s, AR.id.setting_bind_phone);
		PhoneBindActivity a = next(s, PhoneBindActivity.class);
		type(a, AR.id.bind_name1, "13917170011");
		click(a, AR.id.bind_code_btn);
		replied(a, "codeSession");
		String code = sms("13917170011", 3);
		click(a, AR.id.bindok1);
		assertEquals("验证码错误", toast());
		type(a, AR.id.bind_code_et, code);
		click(a, AR.id.bindok1);
		waitFinish(a);
		assertEquals("绑定成功", toast());
		UserInfo u = UserStorage.getDefaultUserInfo(ctx);
		assertEquals("13917170011", u.getPHONE());
		assertEquals(1, u.getUSER_TYPE_FLAG());
		click(s, AR.id.setting_bind_phone);
		assertEquals("已绑定手机：13917170011", toast());
	}

	@Test
	public void otherAppsReadTheLoggedInAccount() throws Exception {
		UserInfo me = account("13917170012");
		Cursor c = ctx.getContentResolver().query(UserFileProvider.CONTENT_URI, null, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("13917170012", c.getString(c.getColumnIndex(UserFileProvider.NAME)));
		assertEquals(me.getID(), c.getLong(c.getColumnIndex(UserFileProvider.ID)));
		assertEquals(PWD, c.getString(c.getColumnIndex(UserFileProvider.PASSWORD)));
		c.close();
		c = ctx.getContentResolver().query(ContentUris.withAppendedId(UserFileProvider.CONTENT_URI, me.getID()), null,
				null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("13917170012", c.getString(c.getColumnIndex(UserFileProvider.NAME)));
		c.close();
	}

	@Test
	public void theAccountProviderIsOpenToOtherApps() throws Exception {
		assertTrue(ctx.getPackageManager().resolveContentProvider("com.obtatec.aora.user", 0).exported);
	}

	@Test
	public void registerChecksFieldsThenServerCodesAndAsksForImageCode() throws Exception {
		final RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, AR.id.register_name1, "1391717002");
		type(a, AR.id.register_pwd1, "abc123");
		type(a, AR.id.register_code_et, "123456");
		click(a, AR.id.registerok1);
		assertEquals("请输入正确的11位手机号。", text(a, AR.id.erro_tips1));
		type(a, AR.id.register_name1, "13917170020");
		type(a, AR.id.register_pwd1, "ab c");
		click(a, AR.id.registerok1);
		assertEquals("请输入4-16位字母/数字/字符为登录密码", text(a, AR.id.erro_tips1));
		type(a, AR.id.register_pwd1, "abc123");
		type(a, AR.id.register_code_et, "");
		click(a, AR.id.registerok1);
		assertEquals("请输入验证码。", text(a, AR.id.erro_tips1));
		type(a, AR.id.register_name1, "13800000001");
		click(a, AR.id.register_code_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, AR.id.erro_tips1).equals("该账号已被注册");
			}
		});
		type(a, AR.id.register_name1, "13917170020");
		click(a, AR.id.register_code_btn);
		String first = sms("13917170020", 1);
		click(a, AR.id.register_code_btn);
		while (sms("13917170020", 1).equals(first)) {
			Thread.sleep(10);
		}
		click(a, AR.id.register_code_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(AR.id.verify_view).getVisibility() == View.VISIBLE;
			}
		});
		click(a, AR.id.register_code_btn);
		assertEquals("验证码不能为空", toast());
	}

	@Test
	public void bindAsksForTheImageCodeOnTheThirdCodeRequest() throws Exception {
		UserStorage.setDefaultUser(ctx, -1L);
		PhoneBindActivity a = Robolectric.buildActivity(PhoneBindActivity.class).setup().get();
		type(a, AR.id.bind_name1, "13917170030");
		for (int i = 0; i < 2; i++) {
			String before = i == 0 ? "" : sms("13917170030", 3);
			click(a, AR.id.bind_code_btn);
			while (sms("13917170030", 3).equals(before)) {
				Thread.sleep(10);
			}
		}
		click(a, AR.id.bind_code_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && find(d.getWindow().getDecorView(), ImageVerificationView.class) != null
						&& find(d.getWindow().getDecorView(), ImageVerificationView.class).getVerifyId().length() > 0;
			}
		});
		final Dialog first = ShadowDialog.getLatestDialog();
		first.findViewById(AR.id.btn_3).performClick();
		assertEquals("验证码不能为空", toast());
		assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
	}

	static ImageVerificationView find(View v, Class<ImageVerificationView> c) {
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ImageVerificationView f = find(((ViewGroup) v).getChildAt(i), c);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@Test
	public void changePhoneRefusesOwnAndTakenNumbersAndCommitWithoutCode() throws Exception {
		account("13917170021");
		Intent i = new Intent(ctx, UnbundleActivity.class).putExtra(ModifyPhoneFirstStep.KEY_PASSWORD, PWD);
		final UnbundleActivity a = Robolectric.buildActivity(UnbundleActivity.class, i).setup().get();
		type(a, AR.id.input_phone_tv, "13917170021");
		click(a, AR.id.get_golds_date_code_btn);
		assertEquals("*该号码已被注册!", text(a, AR.id.erro_tips1));
		type(a, AR.id.input_phone_tv, "13800000002");
		click(a, AR.id.get_golds_date_code_btn);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, AR.id.erro_tips1).equals("*该手机号已被其他账号使用");
			}
		});
		type(a, AR.id.input_phone_tv, "13917170022");
		type(a, AR.id.input_msg_tv, "123456");
		click(a, AR.id.unbundle_ok);
		assertEquals("*还没获取到验证码。", text(a, AR.id.erro_tips2));
		assertFalse(a.isFinishing());
	}

	@Test
	public void changePasswordWithoutNetworkSaysSoAndStays() throws Exception {
		PersonActivity p = profile("13917170041");
		click(p, AR.id.person_item3);
		UpdatePasswordActivity a = next(p, UpdatePasswordActivity.class);
		integral(DEAD);
		ShadowToast.reset();
		type(a, AR.id.update_pwd_old, "123456");
		type(a, AR.id.update_pwd_new1, "654321");
		type(a, AR.id.update_pwd_new2, "654321");
		click(a, AR.id.updatepwdok);
		assertEquals("网络不给力，请稍后重试", toast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void changePhoneCodeWithoutNetworkSaysSoAndFreesTheButton() throws Exception {
		account("13917170042");
		Intent i = new Intent(ctx, UnbundleActivity.class).putExtra(ModifyPhoneFirstStep.KEY_PASSWORD, PWD);
		UnbundleActivity a = Robolectric.buildActivity(UnbundleActivity.class, i).setup().get();
		integral(DEAD);
		type(a, AR.id.input_phone_tv, "13917170043");
		click(a, AR.id.get_golds_date_code_btn);
		assertEquals("网络不给力，请稍后重试", toast());
		assertTrue(a.findViewById(AR.id.get_golds_date_code_btn).isEnabled());
		assertEquals("获取验证码", text(a, AR.id.get_golds_date_code_btn));
	}

	@Test
	public void resetPasswordNeedsARegisteredNumberTheSmsCodeAndALetterOrDigitPassword() throws Exception {
		PhoneFindActivity a = Robolectric.buildActivity(PhoneFindActivity.class).setup().get();
		type(a, AR.id.find_phone, "13917170023");
		click(a, AR.id.find_phone_code_btn);
		assertEquals("该手机号未注册", toast());
		account("13917170024");
		Intent i = new Intent(ctx, FindPasswordActivity.class).putExtra("CODE", "000000")
				.putExtra("USERID", "13917170024").putExtra("FLAG", 0);
		FindPasswordActivity f = Robolectric.buildActivity(FindPasswordActivity.class, i).setup().get();
		type(f, AR.id.findpwd1, "abc 123");
		type(f, AR.id.findpwd2, "abc 123");
		f.resetPassword(null);
		assertEquals("请输入6-16位字母或数字的密码", toast());
		type(f, AR.id.findpwd1, "abc123");
		type(f, AR.id.findpwd2, "abc123");
		f.resetPassword(null);
		assertEquals("短信验证码错误或已过期", toast());
		assertFalse(f.isFinishing());
	}

	@Test
	public void userFileKeepsOneAccountWhateverTheId() throws Exception {
		UserManager m = UserManager.getInstance(ctx);
		for (int id = 5; id <= 6; id++) {
			UserInfo u = new UserInfo();
			u.setID(id);
			u.setUSER_NAME("u" + id);
			m.saveUserInfo(u);
		}
		assertEquals(1, m.queryAllUserInfo().size());
		assertEquals("u6", m.queryAllUserInfo().get(0).getUSER_NAME());
		assertEquals("u6", m.queryUserInfo(5).getUSER_NAME());
		m.deleteUserInfo(6);
		assertEquals(0, m.queryAllUserInfo().size());
	}
}
