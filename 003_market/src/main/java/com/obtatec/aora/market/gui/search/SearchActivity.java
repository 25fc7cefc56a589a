package com.obtatec.aora.market.gui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.MarketPreferences;
import com.obtatec.aora.market.gui.search.view.MarketAutoCompleteTextView;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.SearchResultInfo;
import com.obtatec.aora.market.net.SearchResultNet;
import com.obtatec.aora.market.util.MarketAsyncTask;
import com.obtatec.aora.market.util.VoiceSearchUtilAora;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索：热词/排行/历史，输入时联想，按关键字（或语音）搜索并分页显示结果
 */
public class SearchActivity extends FragmentActivity implements SearchResultInterface,
		SearchNewKeysRankFragment.KeyClickCallback {
	private static final int PAGE_SIZE = 20;
	private MarketAutoCompleteTextView input;
	private MarketListView resultList;
	private TextView resultEmpty;
	private View fragmentContainer;
	private LoadMoreView loadMoreView;
	private SearchResultInfo resultInfo;
	private SearchResultAdapter resultAdapter;
	private SearchHintFragment hintFragment;
	private MarketPreferences preferences;
	private DataCollectInfo action;
	private String keyword;
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AR.layout.search_activity);
		preferences = MarketPreferences.getInstance(this);
		action = DataCollectManager.getCollectInfo(this);
		fragmentContainer = findViewById(AR.id.search_fragment_container);
		resultList = (MarketListView) findViewById(AR.id.search_result_list);
		resultEmpty = (TextView) findViewById(AR.id.search_result_empty);
		input = (MarketAutoCompleteTextView) findViewById(AR.id.search_input);
		input.setHint(preferences.getCurSearchHint());
		input.setAdapter(new LocalSearchAdapter(this, action, preferences.isSearchAtLocal()));
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().trim().equals(keyword)) {
					return;
				}
				showPage(s.length() == 0 ? SearchNewKeysRankFragment.newInstance(SearchActivity.this) : hintFragment);
				hintFragment.refreshData(s.toString().trim());
			}
		});
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		input.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showResult(input.getText().toString());
			}
		});
		View.OnClickListener clicks = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == AR.id.search_back) {
					finish();
				} else if (id == AR.id.search_btn) {
					search();
				} else if (id == AR.id.search_voice) {
					VoiceSearchUtilAora.startVoiceSearch(SearchActivity.this);
				} else if (id == AR.id.search_tab_keys) {
					showPage(SearchNewKeysRankFragment.newInstance(SearchActivity.this));
				} else if (id == AR.id.search_tab_rank) {
					showPage(new SearchRankFragment());
				} else if (id == AR.id.search_tab_history) {
					showPage(new SearchHistoryFragment());
				}
			}
		};
		int[] ids = { AR.id.search_back, AR.id.search_btn, AR.id.search_voice, AR.id.search_tab_keys,
				AR.id.search_tab_rank, AR.id.search_tab_history };
		for (int id : ids) {
			findViewById(id).setOnClickListener(clicks);
		}
		hintFragment = new SearchHintFragment();
		List<String> hints = new ArrayList<String>(preferences.getSearcheHistoryList());
		hints.addAll(Arrays.asList(preferences.getSearchHint()));
		hintFragment.setAdapter(new SearchHintAdapter(this, hints));
		loadMoreView = new LoadMoreView(this) {
			@Override
			public void tryAgain() {
				load();
			}
		};
		resultList.setOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true,
				new LoadMoreScrollListener.setOnScrollToEndListener() {
					@Override
					public void loadMoreWhenScrollToEnd() {
						if (!loading && resultInfo != null && !resultInfo.isDataEnd() && !loadMoreView.isShowTryAgain()) {
							load();
						}
					}
				}));
		showPage(SearchNewKeysRankFragment.newInstance(this));
	}

	private void showPage(Fragment fragment) {
		resultList.setVisibility(View.GONE);
		resultEmpty.setVisibility(View.GONE);
		fragmentContainer.setVisibility(View.VISIBLE);
		getSupportFragmentManager().beginTransaction().replace(AR.id.search_fragment_container, fragment)
				.commitAllowingStateLoss();
	}

	/** 搜索输入框的内容，为空时搜索提示词（默认占位提示除外） */
	private void search() {
		String key = input.getText().toString().trim();
		if (key.length() == 0 && input.getHint() != null && !MarketPreferences.DEFAULT_SEARCH_HINT.equals(input.getHint().toString())) {
			key = input.getHint().toString().trim();
		}
		if (key.length() == 0) {
			Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
			return;
		}
		showResult(key);
	}

	@Override
	public void showResult(String key) {
		hideInputMethodManagerKeyStore(this);
		keyword = key;
		input.setText(key);
		input.setSelection(key.length());
		input.dismissDropDown();
		preferences.addSearchHistory(key);
		if (resultAdapter != null) {
			resultAdapter.unregisterListener();
		}
		resultInfo = new SearchResultInfo();
		resultAdapter = null;
		fragmentContainer.setVisibility(View.GONE);
		resultEmpty.setVisibility(View.GONE);
		resultList.setVisibility(View.GONE);
		load();
	}

	private void load() {
		loading = true;
		final SearchResultInfo info = resultInfo;
		final String key = keyword;
		new MarketAsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return SearchResultNet.getSearchResult(SearchActivity.this, info, key,
						info.getResultApps().size(), PAGE_SIZE);
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				if (info != resultInfo) {
					return;
				}
				loading = false;
				if (resultAdapter == null) {
					if (!ok || info.getResultApps().isEmpty()) {
						resultEmpty.setText(ok ? "没有找到与“" + key + "”相关的应用" : "网络不给力，请稍后重试");
						resultEmpty.setVisibility(View.VISIBLE);
						return;
					}
					resultAdapter = new SearchResultAdapter(SearchActivity.this, info, action) {
						@Override
						public void onItemViewClick(String tag) {
							showResult(tag);
						}
					};
					resultAdapter.setQueryString(key);
					resultList.removeFooterView(loadMoreView);
					resultList.removeLoadEndView();
					resultList.addFooterView(loadMoreView, null, false);
					resultList.setAdapter(resultAdapter);
					resultList.setVisibility(View.VISIBLE);
				} else if (!ok) {
					loadMoreView.showTryAgainButton(true);
				}
				if (info.isDataEnd()) {
					resultList.removeFooterView(loadMoreView);
					resultList.addLoadEndView(SearchActivity.this);
				}
				resultAdapter.notifyDataSetChanged();
			}
		}.doExecutor();
	}

	@Override
	public void onItemViewClick(String key, boolean isHistory) {
		showResult(key);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ArrayList<String> words = VoiceSearchUtilAora.getSearchResult(requestCode, resultCode, data);
		if (words != null && !words.isEmpty()) {
			showResult(words.get(0));
		}
	}

	@Override
	protected void onDestroy() {
		if (resultAdapter != null) {
			resultAdapter.unregisterListener();
		}
		super.onDestroy();
	}

	/** 隐藏输入法键盘 */
	public static void hideInputMethodManagerKeyStore(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
