package com.obtatec.aora.market.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import biz.AR;

import com.aora.base.util.StringUtil;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.market.control.PraiseCache;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.module.AppInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A keyed app list reply (K objects under ARRAY) parsed by AnalysisData into AppInfo. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisDataTest {
	private static String item(String pkg, String extra) {
		return "{\"ID\":\"31\",\"ICON_URL\":\"http://127.0.0.1/i.png\",\"NAME\":\"地图\",\"STAR\":\"7\",\"VERSION_NAME\":\"2.1\","
				+ "\"PACKAGE_NAME\":\"" + pkg + "\",\"DOWNLOAD_COUNT\":\"5\",\"IS_OFFICIAL\":\"1\",\"APK_URL\":\"http://127.0.0.1/a.apk\","
				+ "\"DEVELOPER\":\"dev\",\"PRAISE_COUNT\":\"12\",\"INTRO\":\"intro\"" + extra + "}";
	}

	@Test
	public void replyBecomesAppInfos() throws Exception {
		AppInfo update = new AppInfo();
		update.setDifferenceUpgrade(true);
		SoftwareManager.getInstace().getUpdate_softwaresMap().put("com.a", update);
		PraiseCache.savePrise("com.a");
		String reply = "{\"ARRAY\":[" + item("com.a", ",\"INTEGRAL\":8,\"SIZE\":\"2048\",\"ICON_FLAG\":\"2\",\"SOURCE\":\"s\","
				+ "\"PCATID\":1,\"CATALOGID\":4,\"CATALOG_NAME\":\"地图\",\"CATALOG_SUB_ID\":9,\"CATALOG_SUB_NAME\":\"导航\","
				+ "\"CATEGORY_3_ARRAY\":[{\"ID\":\"9\",\"NAME\":\"导航\"},{\"ID\":\"10\",\"NAME\":\"公交\"}]")
				+ "," + item("com.b", ",\"SIZE\":\"x\",\"ICON_FLAG\":\"77\"") + "]}";
		ArrayList<AppInfo> list = AnalysisData.analysisJSonList(reply);
		assertEquals(2, list.size());
		AppInfo a = list.get(0);
		assertEquals("31", a.getSoftId());
		assertEquals("com.a", a.getPackageName());
		assertEquals("2.1", a.getUpdateVersionName());
		assertEquals(3.5f, a.getAppStars(), 0f);
		assertEquals(StringUtil.getFormatSize(2048), a.getSize());
		assertEquals(AR.drawable.icon_flag_hot, a.getIconFlag());
		assertEquals("13", a.getPraiseCount());
		assertTrue(a.isDifferenceUpgrade());
		assertEquals(2, a.getClassifyThree().size());
		assertEquals("导航", a.getClassifyThreeName());
		DownloadInfo d = a.toDownloadInfo();
		assertEquals("http://127.0.0.1/a.apk", d.getUrl());
		assertEquals(2048, d.getSize());
		assertEquals(8, d.getIntegral());
		AppInfo b = list.get(1);
		assertEquals(0, b.getIntegral());
		assertEquals(0f, b.getAppStars(), 0f);
		assertEquals(0, b.getIconFlag());
		assertEquals("", b.getSource());
		assertFalse(b.isPraise());

		assertEquals(0, AnalysisData.analysisJSonList("{\"ARRAY\":\"\"}").size());
		assertNull(AnalysisData.analysisJSonList("{\"ARRAY\":[" + item("com.c", "").replace("\"DEVELOPER\":\"dev\",", "") + "]}"));
	}
}
