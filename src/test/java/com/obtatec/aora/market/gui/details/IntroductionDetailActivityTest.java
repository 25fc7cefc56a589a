package com.obtatec.aora.market.gui.details;

import static com.obtatec.aora.market.gui.gift.GiftJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectUtil;
import com.aora.base.net.HttpRequest;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.control.SoftWareUpdateManager;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.gui.details.view.FullScreenShotsActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** App details opened by soft id, filled from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class IntroductionDetailActivityTest {
	private Context ctx;

	@Before
	public void setUp() throws Exception {
		int port = StandInServer.ensureStarted(18183).port;
		ctx = RuntimeEnvironment.getApplication();
		DataCollectUtil.init(ctx);
		ImageLoaderManager.getInstance().init(ctx);
		DownloadManager.shareInstance().init(ctx, "download.db", "aoramarket/download");
		SoftWareUpdateManager.getInstance().init(ctx);
		SoftwareManager.getInstace().init(ctx);
		ArrayList<String> addrs = new ArrayList<String>();
		addrs.add("http://127.0.0.1:" + port + "/api");
		HttpRequest.setDefaultHttpRequest(new HttpRequest(addrs));
	}

	private static IntroductionDetailActivity open(String softId) {
		IntroductionDetailActivity.startIntroductionActivityForSoftId(RuntimeEnvironment.getApplication(), softId, null);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return Robolectric.buildActivity(IntroductionDetailActivity.class, next).setup().get();
	}

	@Test
	public void showsNameDescriptionScreenshotsAndMayLike() throws Exception {
		final IntroductionDetailActivity a = open("1");
		final ViewGroup like = (ViewGroup) a.findViewById(AR.id.introduction_detail_like);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return like.getChildCount() > 0;
			}
		});
		assertEquals("俄罗斯方块", ((TextView) a.findViewById(AR.id.introduction_detail_name)).getText().toString());
		assertEquals("经典俄罗斯方块，七种方块随机落下，消除整行得分。",
				((TextView) a.findViewById(AR.id.introduction_detail_description)).getText().toString());
		ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(AR.id.introduction_detail_screenshots)).getChildAt(0);
		assertEquals(2, strip.getChildCount());
		strip.getChildAt(1).performClick();
		Intent full = shadowOf(a).getNextStartedActivity();
		assertEquals(FullScreenShotsActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(1, full.getIntExtra("POSITION", -1));
		assertEquals(2, full.getStringArrayListExtra("SCREENSHOTSURLS").size());
		like.getChildAt(0).performClick();
		assertEquals(IntroductionDetailActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// a sub-category tag opens the category on that tag's own page
		ViewGroup tags = (ViewGroup) a.findViewById(AR.id.introduction_detail_tags);
		TextView last = (TextView) tags.getChildAt(tags.getChildCount() - 1);
		last.performClick();
		Intent cat = shadowOf(a).getNextStartedActivity();
		assertEquals(last.getText().toString(), cat.getStringArrayExtra("CLASSIFY_NAME")[cat.getIntExtra("defaultPage", -1)]);
	}

	@Test
	public void unknownAppShowsTheErrorView() throws Exception {
		final Activity a = open("no-such-id");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(AR.id.baseErrorView).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("", ((TextView) a.findViewById(AR.id.introduction_detail_name)).getText().toString());
	}
}
