package com.obtatec.aora.market.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.obtatec.aora.market.database.SoftwareManagerDB;
import com.obtatec.aora.market.module.AppInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SoftwareManager's update and ignore lists are loaded from SoftwareManagerDB and written back to it. */
@RunWith(RobolectricTestRunner.class)
public class SoftwareManagerUpdateListTest {
	private Context ctx;
	private SoftwareManagerDB db;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		resetSingleton(SoftwareManager.class, "instace");
		resetSingleton(MarketPreferences.class, "instance");
		install("com.example.a");
		install("com.example.b");
		db = new SoftwareManagerDB(ctx);
	}

	@After
	public void tearDown() {
		db.close();
	}

	private static void resetSingleton(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	private void install(String pkg) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = 1;
		pi.versionName = "1.0";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		shadowOf(ctx.getPackageManager()).installPackage(pi);
	}

	private static AppInfo update(String pkg, boolean prompt) {
		AppInfo a = new AppInfo();
		a.setPackageName(pkg);
		a.setSoftId("id-" + pkg);
		a.setUpdateVersionName("2.0");
		a.setDownloadUrl("http://127.0.0.1/" + pkg + ".apk");
		a.setUpdateApkSize(1234L);
		a.setSameSign(true);
		a.setCurState(SoftwareManager.UPDATE);
		a.setPromptUpgreade(prompt);
		return a;
	}

	private AppInfo stored(String pkg) {
		for (AppInfo a : db.queryAll()) {
			if (a.getPackageName().equals(pkg)) {
				return a;
			}
		}
		return null;
	}

	@Test
	public void listsFollowDatabaseAndMovesArePersisted() throws Exception {
		Map<String, AppInfo> rows = new HashMap<String, AppInfo>();
		rows.put("com.example.a", update("com.example.a", true));
		rows.put("com.example.b", update("com.example.b", false));
		rows.put("com.example.gone", update("com.example.gone", true));
		db.insertList(rows);

		SoftwareManager sm = SoftwareManager.getInstace();
		sm.init(ctx);
		assertEquals(1, sm.getUpdateSoftwaresCount());
		assertEquals("2.0", sm.getUpdate_softwaresMap().get("com.example.a").getUpdateVersionName());
		assertEquals(1234L, sm.getUpdate_softwaresMap().get("com.example.a").getUpdateApkSize());
		assertTrue(sm.getIgnore_softwaresMap().containsKey("com.example.b"));
		// a row for an app that is no longer installed is dropped from the database
		assertEquals(null, stored("com.example.gone"));

		sm.changeUpdateToIgnore("com.example.a");
		AppInfo b = sm.getIgnore_softwaresMap().get("com.example.b");
		b.setPromptUpgreade(true);
		sm.updateAppInfoToDatabase(b);
		assertFalse(stored("com.example.a").isPromptUpgreade());
		assertTrue(stored("com.example.b").isPromptUpgreade());

		resetSingleton(SoftwareManager.class, "instace");
		SoftwareManager again = SoftwareManager.getInstace();
		again.init(ctx);
		assertTrue(again.getIgnore_softwaresMap().containsKey("com.example.a"));
		assertTrue(again.getUpdate_softwaresMap().containsKey("com.example.b"));
		assertEquals(2, db.queryAll().size());
	}
}
