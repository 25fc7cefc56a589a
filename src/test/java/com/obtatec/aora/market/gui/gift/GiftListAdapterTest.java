package com.obtatec.aora.market.gui.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import biz.AR;

import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.module.GiftInfo;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gift row layout inflated by GiftListAdapter: its views are found and bound, with the got and empty badges. */
@RunWith(RobolectricTestRunner.class)
public class GiftListAdapterTest {

	@After
	public void tearDown() {
		GiftDataManager.getInstace().clearGiftInfos();
	}

	private static GiftInfo gift(int id, String surplus) {
		GiftInfo g = new GiftInfo();
		g.setId(id);
		g.setName("礼包" + id);
		g.setAppName("应用" + id);
		g.setIconUrl("");
		g.setSurplusCount(surplus);
		return g;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsShowGiftsAndBadges() {
		Context ctx = RuntimeEnvironment.getApplication();
		ImageLoaderManager.getInstance().init(ctx);
		GiftDataManager.getInstace().addGiftInfo(gift(7, "3"));
		GiftListAdapter adapter = new GiftListAdapter(ctx, Arrays.asList(gift(7, "9"), gift(8, "0"), gift(9, "4")));
		ListView parent = new ListView(ctx);

		View row = adapter.getView(0, null, parent);
		assertEquals("应用7", text(row, AR.id.gift_item_appname));
		assertEquals("礼包7", text(row, AR.id.gift_item_name));
		// a gift already got shows the stored copy's surplus and the got badge
		assertEquals("剩余礼包: 3", text(row, AR.id.gift_item_last_count));
		assertEquals(View.VISIBLE, row.findViewById(AR.id.gift_item_got_img).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(AR.id.gift_item_icon).getVisibility());

		View empty = adapter.getView(1, row, parent);
		assertSame(row, empty);
		assertEquals("剩余礼包: 0", text(empty, AR.id.gift_item_last_count));
		assertEquals(View.VISIBLE, empty.findViewById(AR.id.gift_item_got_img).getVisibility());

		View plain = adapter.getView(2, empty, parent);
		assertEquals("剩余礼包: 4", text(plain, AR.id.gift_item_last_count));
		assertEquals(View.GONE, plain.findViewById(AR.id.gift_item_got_img).getVisibility());
	}
}
