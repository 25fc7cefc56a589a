package com.obtatec.aora.market.gui.search;

import static com.obtatec.aora.market.gui.home.BrowseJobsTest.downloaded;
import static com.obtatec.aora.market.gui.home.BrowseJobsTest.find;
import static com.obtatec.aora.market.gui.home.BrowseJobsTest.has;
import static com.obtatec.aora.market.gui.home.BrowseJobsTest.home;
import static com.obtatec.aora.market.gui.home.BrowseJobsTest.rows;
import static com.obtatec.aora.market.gui.home.BrowseJobsTest.seq;
import static com.obtatec.aora.market.gui.home.BrowseJobsTest.texts;
import static com.obtatec.aora.market.gui.home.BrowseJobsTest.waitFor;
import static com.obtatec.aora.market.gui.home.BrowseJobsTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.os.Environment;
import android.content.pm.PackageInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import biz.AR;

import com.aora.base.net.HttpRequest;
import com.obtatec.aora.market.control.MarketPreferences;
import com.obtatec.aora.market.database.LocalSearchDBHelper;
import com.obtatec.aora.market.gui.main.MainNewActivity;
import com.obtatec.aora.market.util.VoiceSearchUtilAora;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** Searching, from the search box of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.ensureStarted(18080);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		// a fresh process: no voice app picked yet
		ReflectionHelpers.setStaticField(VoiceSearchUtilAora.class, "nowPackageName", null);
	}

	/** The home screen's search box, tapped. */
	private SearchActivity search() throws Exception {
		MainNewActivity a = home(null);
		a.mainTitleView.findViewById(AR.id.main_title_search).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity(SearchActivity.class, i).setup().get();
	}

	private static void type(Activity a, String s) {
		((EditText) a.findViewById(AR.id.search_input)).setText(s);
	}

	private static ListView results(final SearchActivity a) throws Exception {
		final ListView list = (ListView) a.findViewById(AR.id.search_result_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE || a.findViewById(AR.id.search_result_empty).getVisibility() == View.VISIBLE;
			}
		});
		return list;
	}

	@Test
	public void keywordSearchShowsMatchingAppsAndRemembersTheKeyword() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !MarketPreferences.DEFAULT_SEARCH_HINT.equals(MarketPreferences.getInstance(RuntimeEnvironment.getApplication()).getSearchHint()[0]);
			}
		});
		SearchActivity a = search();
		type(a, "地图");
		a.findViewById(AR.id.search_btn).performClick();
		ListView list = results(a);
		seq(rows(list), "出行地图");
		assertEquals("地图", MarketPreferences.getInstance(a).getSearcheHistoryList().get(0));
		type(a, "");
		a.findViewById(AR.id.search_btn).performClick();
		String hint = ((EditText) a.findViewById(AR.id.search_input)).getHint().toString();
		assertEquals(hint, ((EditText) a.findViewById(AR.id.search_input)).getText().toString());
		assertEquals(hint, MarketPreferences.getInstance(a).getSearcheHistoryList().get(0));
		results(a);
		type(a, "zzzz");
		a.findViewById(AR.id.search_btn).performClick();
		results(a);
		assertEquals("没有找到与“zzzz”相关的应用", ((TextView) a.findViewById(AR.id.search_result_empty)).getText().toString());
	}

	@Test
	public void fewOtherAppsShowNoBlankTilesAndADownloadRaisesNothing() throws Exception {
		SearchActivity a = search();
		type(a, "天气");
		a.findViewById(AR.id.search_btn).performClick();
		ListView list = results(a);
		assertFalse(rows(list).contains("“天气”"));
		find(list.getAdapter().getView(0, null, list), "安装").performClick();
		downloaded("com.example.weather");
		// the finished download is told to the buttons, then the installer opens
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
	}

	@Test
	public void blankSearchWithoutAHintAsksForWords() throws Exception {
		// opened as a title bar's search opens it, before the home screen has picked a real hint on this phone
		ReflectionHelpers.setStaticField(MarketPreferences.class, "instance", null);
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
		a.findViewById(AR.id.search_btn).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertTrue(MarketPreferences.getInstance(a).getSearcheHistoryList().isEmpty());
	}

	@Test
	public void searchWithoutNetworkSaysSo() throws Exception {
		SearchActivity a = search();
		ArrayList<String> dead = new ArrayList<String>();
		dead.add("http://127.0.0.1:1/api");
		HttpRequest.setDefaultHttpRequest(new HttpRequest(dead));
		try {
			type(a, "天气");
			a.findViewById(AR.id.search_btn).performClick();
			results(a);
			assertEquals("网络不给力，请稍后重试", ((TextView) a.findViewById(AR.id.search_result_empty)).getText().toString());
		} finally {
			HttpRequest.setDefaultHttpRequest(new HttpRequest(new ArrayList<String>(Arrays.asList(server.url("/api")))));
		}
	}

	@Test
	public void offlineDataIsFetchedAtStartAndSuggestsWhileTyping() throws Exception {
		final LocalSearchDBHelper db = new LocalSearchDBHelper(RuntimeEnvironment.getApplication());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return LocalSearchDBHelper.getDataEditTime(RuntimeEnvironment.getApplication()) == 1765500000000L && !db.isEmpty();
			}
		});
		assertTrue(MarketPreferences.getInstance(RuntimeEnvironment.getApplication()).isSearchAtLocal());
		final SearchActivity a = search();
		final AutoCompleteTextView input = (AutoCompleteTextView) a.findViewById(AR.id.search_input);
		input.setText("sai");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return input.getAdapter().getCount() > 0;
			}
		});
		has(texts(input.getAdapter().getView(0, null, null)), "赛车大师");
		input.setText("赛");
		final ListView hints = (ListView) a.findViewById(AR.id.search_fragment_container).findViewById(AR.id.marketListView1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hints.getAdapter() != null && hints.getAdapter().getCount() > 0;
			}
		});
		seq(rows(hints), "赛车");
	}

	@Test
	public void suggestionsComeFromTheNetworkWhenNotSearchingLocally() throws Exception {
		LocalSearchAdapter ad = new LocalSearchAdapter(RuntimeEnvironment.getApplication(), null, false);
		Cursor c = ad.runQueryOnBackgroundThread("赛");
		assertTrue(c.moveToFirst());
		assertEquals("赛车大师", c.getString(c.getColumnIndex("name")));
		HttpRequest.setDefaultHttpRequest(new HttpRequest(new ArrayList<String>(Arrays.asList("http://127.0.0.1:1/api"))));
		try {
			assertNull(ad.runQueryOnBackgroundThread("赛"));
		} finally {
			HttpRequest.setDefaultHttpRequest(new HttpRequest(new ArrayList<String>(Arrays.asList(server.url("/api")))));
		}
	}

	@Test
	public void hotKeywordsHistoryAndRank() throws Exception {
		MarketPreferences.getInstance(RuntimeEnvironment.getApplication()).addSearchHistory("象棋");
		final SearchActivity a = search();
		final GridView hot = (GridView) a.findViewById(AR.id.search_goup1_items_lay);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hot.getAdapter() != null && hot.getAdapter().getCount() > 0;
			}
		});
		String page = texts(a.findViewById(AR.id.search_fragment_container));
		seq(page, "热门搜索", "换一批", "天气", "搜索历史", "清除历史", "象棋");
		a.findViewById(AR.id.search_new_keys_clear_history).performClick();
		assertTrue(MarketPreferences.getInstance(a).getSearcheHistoryList().isEmpty());
		seq(texts(a.findViewById(AR.id.search_fragment_container)), "搜索历史", "暂无搜索历史");
		for (int i = 0; i < hot.getAdapter().getCount(); i++) {
			View key = hot.getAdapter().getView(i, null, hot);
			if (texts(key).equals("天气|")) {
				key.performClick();
			}
		}
		seq(rows(results(a)), "晴天天气");
		a.findViewById(AR.id.search_tab_history).performClick();
		final ListView[] l = new ListView[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				l[0] = (ListView) a.findViewById(AR.id.search_fragment_container).findViewById(AR.id.marketListView1);
				return l[0] != null && l[0].getAdapter() != null;
			}
		});
		seq(rows(l[0]), "天气", "清除搜索历史");
		l[0].performItemClick(null, 1, 1);
		assertTrue(MarketPreferences.getInstance(a).getSearcheHistoryList().isEmpty());
		assertEquals("", rows(l[0]));
		a.findViewById(AR.id.search_tab_rank).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				l[0] = (ListView) a.findViewById(AR.id.search_fragment_container).findViewById(AR.id.marketListView1);
				return l[0] != null && l[0].getAdapter() != null && l[0].getAdapter().getCount() > 2;
			}
		});
		seq(rows(l[0]), "随手记", "快看浏览器");
		l[0].performItemClick(null, 1, 1);
		seq(rows(results(a)), "快看浏览器");
	}

	/** The hot keyword tiles as the grid binds them for the count it was last told. */
	private static String tiles(GridView g) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < g.getCount(); i++) {
			sb.append(texts(g.getAdapter().getView(i, null, g)));
		}
		return sb.toString();
	}

	@Test
	public void changeKeysShowsTheNextKeywords() throws Exception {
		final SearchActivity a = search();
		type(a, "换一批"); // one more hot keyword, so there is a next batch
		a.findViewById(AR.id.search_btn).performClick();
		results(a);
		type(a, "");
		final GridView[] hot = new GridView[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				hot[0] = (GridView) a.findViewById(AR.id.search_goup1_items_lay);
				return hot[0] != null && hot[0].getAdapter() != null && hot[0].getCount() > 0;
			}
		});
		final String shown = tiles(hot[0]);
		// the next batch is fetched at once; until refreshView tells the grid, a layout pass binds the tiles it shows
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		a.findViewById(AR.id.search_new_rank_change_items_btn).performClick();
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertEquals(shown, tiles(hot[0]));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !tiles(hot[0]).equals(shown);
			}
		});
	}

	@Test
	public void voiceSearchRunsOnTheRecognizedWords() throws Exception {
		SearchActivity a = search();
		a.findViewById(AR.id.search_voice).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		has(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "检测到没有安装语音助手", "发现版本：1.3");
		PackageInfo voice = new PackageInfo();
		voice.packageName = "gn.com.voice";
		voice.applicationInfo = new ApplicationInfo();
		voice.applicationInfo.packageName = "gn.com.voice";
		shadowOf(a.getPackageManager()).installPackage(voice);
		a.findViewById(AR.id.search_voice).performClick();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, r.intent.getAction());
		Intent words = new Intent();
		words.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("天气", "填起")));
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, a.findViewById(AR.id.search_result_list).getVisibility());
		a.findViewById(AR.id.search_voice).performClick();
		r = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, words);
		assertEquals("天气", ((EditText) a.findViewById(AR.id.search_input)).getText().toString());
		seq(rows(results(a)), "晴天天气", "精准天气预报");
	}

	@Test
	public void theVoicePlugInAnswersUnderItsOwnKey() throws Exception {
		SearchActivity a = search();
		PackageInfo voice = new PackageInfo();
		voice.packageName = "com.obtatec.aora.voicesearch";
		voice.applicationInfo = new ApplicationInfo();
		voice.applicationInfo.packageName = voice.packageName;
		shadowOf(a.getPackageManager()).installPackage(voice);
		a.findViewById(AR.id.search_voice).performClick();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.obtatec.aora.voicesearch.VoiceSearchDialog", r.intent.getComponent().getClassName());
		Intent words = new Intent();
		words.putStringArrayListExtra("result", new ArrayList<String>(Arrays.asList("象棋")));
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, words);
		seq(rows(results(a)), "中国象棋");
	}
}
