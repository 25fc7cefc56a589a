/*
 * Shows one shared-app post: its author, the shared app with a download button and screenshots,
 * like and dislike buttons, and a paged list of comments that users can add to or reply to from a
 * sliding input bar. Setup reads the launch extras, builds the views in initCenterView and asks
 * the base class to load with LOAD_LIST_DATA. initData fetches data into fields, and refreshView
 * applies those fields through setDetailInfo for the first load, or appends a page for
 * LOAD_LIST_MORE. Likes, dislikes and sent comments set flags that finish() turns into a result
 * for the caller.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.view.MarketFloateDialogBuilder;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.control.LenjoyPraiseCache;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.gui.details.view.FullScreenShotsActivity;
import com.obtatec.aora.market.gui.details.view.ScreenShotHorizontalScrollView;
import com.obtatec.aora.market.gui.details.view.ScreenShotsImageView;
import com.obtatec.aora.market.gui.download.view.DownloadProgressButton;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.gui.view.CircleCornerImageView;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener;
import com.obtatec.aora.integral.gui.view.LoadMoreScrollListener.setOnScrollToEndListener;
import com.obtatec.aora.integral.gui.view.LoadMoreView;
import com.obtatec.aora.market.gui.view.MarketListView;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.module.LenjoyDetailComment;
import com.obtatec.aora.market.module.LenjoyDetailInfo;
import com.obtatec.aora.market.net.LenjoyNet;
import com.obtatec.aora.market.util.MarketAsyncTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The activity is its own click listener only for the screenshot views built in
 * setScreenShotsData. Other views get the named listener fields below.
 */
public class LenjoyAppDetailActivity extends MarketBaseActivity implements
		OnClickListener {
	/**
	 * Launch extra holding a comment id; once the first page is loaded, the list scrolls to that
	 * comment if it is on that page.
	 */
	public static final String KEY_COMMENT_ID = "comment_id";
	public static final String KEY_LENJOY_ID = "lenjoy_id";
	/**
	 * When true, the comment input bar opens without animation as soon as the detail is shown.
	 */
	public static final String KEY_IS_EDIT_COMMENT = "is_open_comment_input";
	/**
	 * Launch extra read into jumpPosition.
	 */
	public static final String KEY_POSITION = "key_position";

	/**
	 * The position this instance was opened with; finish() returns it as POSITION.
	 */
	private int jumpPosition = 0; // 独立的跳转position

	private LenjoyDetailInfo lenjoyDetailInfo = null;

	// 评论数据源
	private ArrayList<LenjoyDetailComment> comments;
	/**
	 * Holds only the most recently fetched page. comments holds everything loaded so far, and each
	 * page is appended to it.
	 */
	private ArrayList<LenjoyDetailComment> loadMoreInfos;
	/**
	 * Starts with a one-item placeholder list. It is switched to comments only once a non-empty
	 * page arrives.
	 */
	private LenjoyDetailCommentAdapter adapter;
	private MarketListView listview;
	private View headerView;
	/**
	 * The comment being replied to, or null for a top-level comment. It is cleared when the input
	 * bar finishes closing.
	 */
	private LenjoyDetailComment replyComment = null;
	/**
	 * List row of replyComment, counting the header as row 0. It is used to scroll back to that
	 * comment when the input gains focus.
	 */
	private int position = 0;
	private LoadMoreView loadMoreView = null;
	private final int LOAD_LIST_DATA = 1;
	private final int LOAD_LIST_MORE = 2;
	/**
	 * Page size for paging. A page shorter than this means the last comment has been loaded.
	 */
	private final int LOAD_HOTGAME_DATA_COUNT = 20;

	private View likeLayer;
	private ImageView likeIv;
	private TextView likeTv;
	private View unLikeLayer;
	private ImageView unLikeIv;
	private TextView unLikeTv;
	private View commentLayer;
	private TextView commentTv;
	private View commentEditBottomBar;
	private View commentEditBg;
	private EditText commentEt;

	private TextView sendCommentBtn;

	private ImageView appIconIv;
	private TextView userNameTv;
	private CircleCornerImageView userIconIv;
	private TextView editDateTv;
	private TextView appNameTv;
	private TextView descTv;

	private DownloadProgressButton downloadBtn;
	/**
	 * Options for screenshots: the default screenshot drawable is shown while loading, for an
	 * empty URL and on failure.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(
					AR.drawable.soft_introduction_default_screenshot)
			.showImageForEmptyUri(
					AR.drawable.soft_introduction_default_screenshot)
			.showImageOnFail(
					AR.drawable.soft_introduction_default_screenshot)
			.cacheInMemory().cacheOnDisc().build();

	private ScreenShotHorizontalScrollView shortCutImgs;

	private String lenjoyId = "";

	private DataCollectInfo datainfo = null;

	private boolean isEditComment = false;
	/**
	 * Set by a like, a dislike or a successfully sent comment. Only then does finish() return a
	 * result.
	 */
	private boolean isBackResultCode = false;
	private boolean isClickPraise = false; // 是否点击了点赞
	private boolean isClickBadPraise = false;

	private String commentID = null;

	private UserInfo myInfo = null;

	private Dialog dialog;

	/**
	 * The context must be an Activity, because it is cast to one in order to start this screen for
	 * a result.
	 */
	public static final void startLenjoyAppDetail(Context context,
			String lenjoyId, String commentID, DataCollectInfo datainfo) {
		Intent intent = new Intent(context, LenjoyAppDetailActivity.class);
		intent.putExtra(KEY_LENJOY_ID, lenjoyId);
		intent.putExtra(KEY_COMMENT_ID, commentID);
		intent.putExtra("DATACOLLECT_INFO", datainfo);
		((Activity) context).startActivityForResult(intent, 10010);
	}

	/**
	 * Variant for list screens: passes the edit flag and the caller's row position, which finish()
	 * sends back.
	 */
	public static final void startLenjoyAppDetail(Context context,
			String lenjoyId, boolean isEditComment, DataCollectInfo datainfo,
			int position) {
		Intent intent = new Intent(context, LenjoyAppDetailActivity.class);
		intent.putExtra(KEY_LENJOY_ID, lenjoyId);
		intent.putExtra(KEY_IS_EDIT_COMMENT, isEditComment);
		intent.putExtra(KEY_POSITION, position);
		intent.putExtra("DATACOLLECT_INFO", datainfo);
		((Activity) context).startActivityForResult(intent, 10010);
	}

	/**
	 * Same as the variant above, but the result is delivered to the fragment rather than its host
	 * activity.
	 */
	public static final void startLenjoyAppDetailByFragment(
			Fragment fragment, String lenjoyId, boolean isEditComment,
			DataCollectInfo datainfo, int position) {
		Intent intent = new Intent(fragment.getActivity(),
				LenjoyAppDetailActivity.class);
		intent.putExtra(KEY_LENJOY_ID, lenjoyId);
		intent.putExtra(KEY_IS_EDIT_COMMENT, isEditComment);
		intent.putExtra(KEY_POSITION, position);
		intent.putExtra("DATACOLLECT_INFO", datainfo);
		fragment.startActivityForResult(intent, 10010);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The extras are read before super.onCreate, so lenjoyId and the flags are already set for
		// any setup the base class runs.
		Intent intent = getIntent();
		lenjoyId = intent.getStringExtra(KEY_LENJOY_ID);
		isEditComment = intent.getBooleanExtra(KEY_IS_EDIT_COMMENT, false);
		jumpPosition = intent.getIntExtra(KEY_POSITION, 0);
		// Without the extra, commentID stays null and no scrolling to a comment happens.
		if (intent.hasExtra(KEY_COMMENT_ID)) {
			commentID = intent.getStringExtra(KEY_COMMENT_ID);
		}
		myInfo = UserStorage.getDefaultUserInfo(this);

		super.onCreate(savedInstanceState);
		doLoadData(LOAD_LIST_DATA);
	}

	/**
	 * params[0] is the load kind; for LOAD_LIST_MORE, params[1] is the offset, equal to the number
	 * of comments already loaded. For example, after one full page of 20 the next request asks for
	 * 20 comments starting at offset 20.
	 */
	@Override
	protected boolean initData(Integer... params) {
		// 首次加载详情和第一页评论
		if (params[0] == LOAD_LIST_DATA) {
			// The first load returns false whatever happens; refreshView decides success by
			// checking these two fields for null.
			lenjoyDetailInfo = LenjoyNet.getLenjoyDetailInfo(lenjoyId);
			loadMoreInfos = LenjoyNet.getLenjoyDetailCommentList(lenjoyId, 0, 20);

		} else {
			// The previous page is dropped here; refreshView has already appended it to comments.
			if (loadMoreInfos != null) {
				loadMoreInfos.clear();
				loadMoreInfos = null;
			}
			loadMoreInfos = LenjoyNet.getLenjoyDetailCommentList(lenjoyId,
					params[1], LOAD_HOTGAME_DATA_COUNT);
			if (loadMoreInfos != null) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected void initCenterView() {
		// The shared collect info is tagged with this screen's action and the post id. It is later
		// handed to the adapter, the download button and the activities opened from here.
		datainfo = DataCollectManager.getCollectInfo(this);
		datainfo.setAction("9");
		DataCollectManager.addRecord(datainfo, "vid", lenjoyId);

		setCenterView(AR.layout.lenjoy_app_introduction_main_layout);
		likeTv = (TextView) findViewById(AR.id.lenjoy_app_detail_like_tv);
		unLikeTv = (TextView) findViewById(AR.id.lenjoy_app_detail_unlike_tv);
		commentTv = (TextView) findViewById(AR.id.lenjoy_app_detail_comment_tv);
		likeIv = (ImageView) findViewById(AR.id.lenjoy_app_detail_like_img);
		unLikeIv = (ImageView) findViewById(AR.id.lenjoy_app_detail_unlike_img);
		likeLayer = findViewById(AR.id.lenjoy_app_detail_like_lay);
		unLikeLayer = findViewById(AR.id.lenjoy_app_detail_unlike_lay);
		commentLayer = findViewById(AR.id.lenjoy_app_detail_comment_lay);
		commentEditBottomBar = findViewById(AR.id.lenjoy_app_detail_comment_edit_layer);
		commentEditBg = findViewById(AR.id.lenjoy_app_detail_comment_edit_layer_bg);
		commentEt = (EditText) findViewById(AR.id.lenjoy_app_detail_comment_et);
		sendCommentBtn = (TextView) findViewById(AR.id.lenjoy_app_detail_comment_commit_btn);

		// These three handlers read lenjoyDetailInfo and assume the detail has loaded.
		likeLayer.setOnClickListener(likeBtnClickListener);
		unLikeLayer.setOnClickListener(unLikeBtnClickListener);
		commentLayer.setOnClickListener(commentBtnClickListener);
		// The tag is a Boolean that is true while the bar's slide animation runs. It must be set
		// before the first pop or close, because both cast it to Boolean.
		commentEditBottomBar.setTag(false);
		// Taps on the bar are consumed so they do not fall through to the background, whose click
		// listener closes the bar.
		commentEditBottomBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 消费该点击事件，不要接触事件
			}
		});
		// Tapping outside the bar, on the dimmed background, slides the input closed.
		commentEditBg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeCommentEditLayer(200);
			}
		});
		sendCommentBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String text = (commentEt.getText()).toString();

				// Blank input is rejected before any dialog or network work starts.
				if (text == null || text.equals("")) {
					Toast.makeText(LenjoyAppDetailActivity.this, "请输入评论内容",
							Toast.LENGTH_SHORT).show();
					return;
				}

				SendCommentTask task = new SendCommentTask(
						LenjoyAppDetailActivity.this);
				// The five arguments must match doInBackground's order: post id, text, replied
				// comment id, reviewer name and reviewer id. Nulls mark a top-level comment.
				if (replyComment != null) {
					task.doExecutor(lenjoyId, text, replyComment.getId(),
							replyComment.getReviewer(),
							replyComment.getReviewerID());
				} else {
					task.doExecutor(lenjoyId, text, null, null, null);
				}

			}
		});

		// header
		listview = (MarketListView) findViewById(AR.id.marketListView1);
		listview.setDividerHeight(0);
		headerView = LayoutInflater.from(this).inflate(
				AR.layout.lenjoy_app_introduction_header_layout, null, true);

		userIconIv = (CircleCornerImageView) headerView
				.findViewById(AR.id.lenjoy_user_icon);
		userNameTv = (TextView) headerView
				.findViewById(AR.id.lenjoy_user_name);
		userIconIv.setOnClickListener(userDetailBtnClickListener);
		userNameTv.setOnClickListener(userDetailBtnClickListener);
		editDateTv = (TextView) headerView.findViewById(AR.id.lenjoy_date);
		appIconIv = (ImageView) headerView.findViewById(AR.id.detail_app_icon);
		appNameTv = (TextView) headerView.findViewById(AR.id.detail_app_name);
		descTv = (TextView) headerView
				.findViewById(AR.id.detail_app_description);
		downloadBtn = (DownloadProgressButton) headerView
				.findViewById(AR.id.detail_act_button);
		shortCutImgs = (ScreenShotHorizontalScrollView) headerView
				.findViewById(AR.id.lenjoy_detail_screen_shot);

		titleBarView.setTitle("享APP详情");
		titleBarView.setRightViewVisibility();

		// The retry button on the footer goes through the same guarded path as scrolling to the
		// end.
		loadMoreView = new LoadMoreView(this) {
			@Override
			public void tryAgain() {
				loadMoreData();
			}
		};

		// 添加头布局
		listview.addHeaderView(headerView);
		// The footer is not selectable. It is removed, and an end marker may be added, once a
		// short page shows there is no more data.
		listview.addFooterView(loadMoreView, null, false);
		// 适配器先使用只含一个空评论的占位列表
		ArrayList<LenjoyDetailComment> list = new ArrayList<LenjoyDetailComment>();
		// The adapter shows a single empty comment until real comments arrive. An empty first page
		// leaves that placeholder in place.
		list.add(new LenjoyDetailComment());
		comments = new ArrayList<LenjoyDetailComment>();
		adapter = new LenjoyDetailCommentAdapter(this, list, datainfo);
		listview.setHeaderDividersEnabled(false);
		listview.setAdapter(adapter);
		// Reaching the bottom of the list asks for the next page. loadMoreData ignores the request
		// while a load is running, after the end, or while retry is shown.
		listview.setOnScrollListener(new LoadMoreScrollListener(
				ImageLoader.getInstance(), true, true,
				new setOnScrollToEndListener() {
					@Override
					public void loadMoreWhenScrollToEnd() {
						loadMoreData();
					}
				}));
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 头布局或占位项不对应任何评论
				if (position < 1 || position > comments.size()) {
					return;
				}
				// Row 0 is the header, so row N holds comments.get(N - 1). For example, tapping
				// row 1 replies to the newest comment.
				LenjoyAppDetailActivity.this.position = position;
				replyComment = comments.get(position - 1);

				popCommentEditLayer(200);
				commentEt.setHint("@" + replyComment.getReviewer());
			}
		});
		// 软键盘开启事件
		commentEt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Losing focus hides the soft keyboard if it is active.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(commentEt.getWindowToken(),
								0);
					}
				} else {
					// On focus while replying, the replied comment is scrolled into view.
					if (replyComment != null) {
						listview.setSelection(position);
					}
				}
			}

		});
	}

	/**
	 * obj repeats the arguments given to doLoadData, so obj[0] tells which load finished. The
	 * comment counter is refreshed for both kinds.
	 */
	@Override
	protected void refreshView(boolean loadSuccess, Integer... obj) {
		if (obj[0] == LOAD_LIST_DATA) {
			// Either part missing makes the whole first load count as failed, and the error view
			// is shown; tryAgain repeats the load.
			if (lenjoyDetailInfo == null || loadMoreInfos == null) {
				showErrorView();
			} else {
				setDetailInfo();
			}
		} else if (obj[0] == LOAD_LIST_MORE) {
			if (loadSuccess) {
				// An empty page adds nothing, but it still ends paging through the size check
				// below.
				if (loadMoreInfos.size() != 0) {
					comments.addAll(loadMoreInfos);
				    adapter.notifyDataSetChanged();
					DLog.d("LenjoyAppDetailActivity", "LoadMoreAsyncTask loadingData end"+loadMoreInfos.size());
				}
				// For example, with 45 comments the pages hold 20, 20 and 5. The 5 is below the
				// page size, so paging stops and the footer is swapped for the end marker.
				if (loadMoreInfos.size() < LOAD_HOTGAME_DATA_COUNT) {
						loadingDataEnd = true;
						listview.removeFooterView(loadMoreView);
						if (comments != null && !comments.isEmpty()) {
							listview.addLoadEndView(LenjoyAppDetailActivity.this);
						}
						adapter.notifyDataSetChanged();
				}
			} else {
				// A failed page leaves loadingDataEnd unchanged and shows retry, which blocks
				// automatic loading until the user retries.
				loadMoreView.showTryAgainButton(true);
			}
			// The in-flight flag is cleared whatever the outcome, so the next scroll to the end
			// can start a new load.
			loadingData = false;
		}

		refreshCommentsListCount();
	}

	@Override
	protected void tryAgain() {
		doLoadData(LOAD_LIST_DATA);
	}

	/**
	 * Each guard stops a duplicate or pointless request. loadingData is set before the load starts
	 * so that scroll events arriving meanwhile are ignored.
	 */
	private void loadMoreData() {
		if (comments == null) {
			return;
		}
		if (loadingData) {
			return;
		}
		if (loadingDataEnd) {

			return;
		}
		if (loadMoreView.isShowTryAgain()) {
			return;
		}

		loadingData = true;

		doLoadData(LOAD_LIST_MORE, comments.size());
	}

	/**
	 * Runs after a successful first load; both lenjoyDetailInfo and loadMoreInfos are non-null
	 * here.
	 */
	private void setDetailInfo() {
		
		int likeIcon = AR.drawable.praise_up;
		int badIcon = AR.drawable.bad_praise_up;
		int defaultLogo = AR.drawable.lenjoy_default_icon;
		setScreenShotsData();// 设置截图
		userIconIv.displayImage(lenjoyDetailInfo.getUserIconUrl(), defaultLogo);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(defaultLogo).showImageForEmptyUri(defaultLogo)
				.showImageOnFail(defaultLogo).cacheInMemory().cacheOnDisc()
				.build();

		// Expects the post to carry at least one shared app; only the first one is shown and
		// offered for download.
		final AppInfo shareApp = lenjoyDetailInfo.getShareAppInfos().get(0);
		ImageLoaderManager.getInstance().displayImage(shareApp.getIconUrl(),
				appIconIv, options);
		userNameTv.setText(lenjoyDetailInfo.getUserSurname());
		editDateTv.setText(lenjoyDetailInfo.getDate());
		appNameTv.setText(shareApp.getName());
		descTv.setText(lenjoyDetailInfo.getTheme());
		downloadBtn.setInfo(shareApp.getPackageName());
		downloadBtn.setDownloadInfo(shareApp.toDownloadInfo(), datainfo);
		headerView.findViewById(AR.id.detail_header_app).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						IntroductionDetailActivity.startIntroductionActivity(
								LenjoyAppDetailActivity.this, shareApp,
								datainfo);
					}
				});

		// The first page goes into comments and replaces the placeholder list only if it is
		// non-empty.
		if (loadMoreInfos != null) {
			if (!loadMoreInfos.isEmpty()) {
				comments.addAll(loadMoreInfos);
				adapter.setComments(comments);
			}

			// Unlike the paging path, the end marker is added here even when there are no
			// comments.
			if (loadMoreInfos.size() < LOAD_HOTGAME_DATA_COUNT) {
				loadingDataEnd = true;
				listview.removeFooterView(loadMoreView);
				listview.addLoadEndView(LenjoyAppDetailActivity.this);
				
			}

			adapter.notifyDataSetChanged();

			// The header takes row 0, so a comment found at index i sits at row i + 1.
			if (commentID != null && getContainsIndex(commentID) > -1)
				listview.setSelection(1 + getContainsIndex(commentID));
		}

		// Liked, disliked and neither each set both icons and both text colors. The marked button
		// gets the highlighted color and the other gets the plain one.
		if (lenjoyDetailInfo.isPraise()) {
			likeIv.setImageResource(AR.drawable.praise_down);
			unLikeIv.setImageResource(badIcon);
			likeTv.setTextColor(Color.parseColor("#2e975d"));
			unLikeTv.setTextColor(Color.parseColor("#666666"));
			// A post already marked as liked is shown with a count of at least 1, so the number
			// agrees with the marked state.
			if (lenjoyDetailInfo.getPraiseCountInt() == 0) {
				lenjoyDetailInfo.setPraiseCountInt(1);
				lenjoyDetailInfo.setPraiseCount("1");
			}

		} else if (lenjoyDetailInfo.isBadPraise()) {
			unLikeIv.setImageResource(AR.drawable.bad_praise_down);
			likeIv.setImageResource(likeIcon);
			likeTv.setTextColor(Color.parseColor("#666666"));
			unLikeTv.setTextColor(Color.parseColor("#2e975d"));
			if (lenjoyDetailInfo.getBadCount() == 0) {
				lenjoyDetailInfo.setBadCount(1);
			}
		} else {
			likeIv.setImageResource(likeIcon);
			unLikeIv.setImageResource(badIcon);
			likeTv.setTextColor(Color.parseColor("#666666"));
			unLikeTv.setTextColor(Color.parseColor("#666666"));
		}
		// A zero count shows the button's label instead of a number.
		if (lenjoyDetailInfo.getPraiseCountInt() == 0) {
			likeTv.setText("赞");
		} else {
			likeTv.setText(lenjoyDetailInfo.getPraiseCountInt() + "");
		}
		if (lenjoyDetailInfo.getBadCount() == 0) {
			unLikeTv.setText("踩");
		} else {
			unLikeTv.setText(lenjoyDetailInfo.getBadCount() + "");
		}

		refreshCommentsListCount();
		// The input is opened without animation when the screen was launched for editing.
		if (isEditComment) {
			popCommentEditLayer(0);
		}
	}

	private void setScreenShotsData() {
		// This is a dimension resource id. getDimension turns it into pixels for each image's
		// padding.
		int padding = AR.dimen.dip12;
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);

		if (lenjoyDetailInfo == null) {
			return;
		}
		ArrayList<String> imgs = lenjoyDetailInfo.getShortCutImgs();
		if (imgs == null) {
			return;
		}

		for (int i = 0; i < imgs.size(); i++) {
			ScreenShotsImageView img = new ScreenShotsImageView(this);

			// 取出截图的宽高
			img.setLayoutParams(new LayoutParams((int) getResources()
					.getDimension(AR.dimen.screen_shot_img_width),
					(int) getResources().getDimension(AR.dimen.screen_shot_img_height)));
			int left_padding = (int) getResources().getDimension(padding);
			int right_padding = (int) getResources().getDimension(padding);
			// The last image gets right padding as well only when there are three or more
			// screenshots; every other image gets left padding only.
			if ((i == imgs.size() - 1) && imgs.size() >= 3) {
				// 截图不少于3张时，最后一张右侧也留边距
				img.setPadding(left_padding,2, left_padding, right_padding);
			} else {
				img.setPadding(left_padding, 2, 0, right_padding);
			}

			img.setScaleType(ScaleType.FIT_XY);
			img.setOnClickListener(this);
			// The index tag tells onClick which screenshot to open full screen.
			img.setTag(i);
			img.setImageDrawable(getResources().getDrawable(
					AR.drawable.soft_introduction_default_screenshot));
			ImageLoaderManager.getInstance().displayImage(imgs.get(i), img,
					options);
			ll.addView(img);
		}
		// Previous content is cleared so that a repeated first load does not stack a second row of
		// screenshots.
		shortCutImgs.removeAllViews();
		shortCutImgs.addView(ll);
	}

	@Override
	public void onClick(View v) {

		// Only screenshot views carry an Integer tag and use this listener; the tag is the
		// starting index for the full-screen viewer.
		int position = (Integer) v.getTag();
		if (lenjoyDetailInfo == null) {
			return;
		}
		ArrayList<String> screenShotUrls = lenjoyDetailInfo.getShortCutImgs();
		if (screenShotUrls == null || screenShotUrls.size() == 0) {
			return;
		}

		Intent i = new Intent();
		i.setClass(this, FullScreenShotsActivity.class);
		i.putExtra("POSITION", position);
		i.putStringArrayListExtra("SCREENSHOTSURLS",
				(ArrayList) screenShotUrls);
		startActivity(i);

	}

	/**
	 * Tapping the author's name or icon opens the user's own post list when the viewer is the
	 * author, and otherwise that author's detail page.
	 */
	private OnClickListener userDetailBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The viewer's numeric ID is turned into a string to compare it with the author's
			// account ID.
			if (String.valueOf(myInfo.getID()).equals(
					lenjoyDetailInfo.getUserAccountID())) {
				MyLenjoyActivity.startMyLenjoyActivity(
						LenjoyAppDetailActivity.this, datainfo);
				return;
			}
			LenjoyUserDetailActivity.startLenjoyUserDetailActivity(
					LenjoyAppDetailActivity.this, datainfo,
					lenjoyDetailInfo.getUserAccountID(),
					lenjoyDetailInfo.getUserSurname(),
					lenjoyDetailInfo.getUserIconUrl());
		}
	};

	/**
	 * A post already liked or disliked in the local cache cannot be liked again, so each user can
	 * mark a post only once.
	 */
	private OnClickListener likeBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 如果已经被点过赞或者已经被踩过，点击赞无效
			if (LenjoyPraiseCache.checkIsCacheBadPraise2(
					lenjoyDetailInfo.getId())
					|| LenjoyPraiseCache.checkIsCachePraise(lenjoyDetailInfo
							.getId())) {
				return;
			}

			ImageView iv = (ImageView) findViewById(AR.id.lenjoy_app_detail_like_img);
			TextView tv = (TextView) findViewById(AR.id.lenjoy_app_detail_like_tv);

			lenjoyDetailInfo.setPraise(true);

			// The server call runs on its own thread and its result is ignored. The cache entry
			// and the count below change straight away, so the change stays even if the request
			// fails.
			doPraise(lenjoyDetailInfo.getId(), myInfo);
			LenjoyPraiseCache.savePrise(lenjoyDetailInfo.getId());
			// The raw count drives the display, while praiseCount keeps the formatted string from
			// StringUtil.getDownloadNumber.
			lenjoyDetailInfo.setPraiseCountInt(lenjoyDetailInfo
					.getPraiseCountInt() + 1);
			lenjoyDetailInfo.setPraiseCount(StringUtil
					.getDownloadNumber(lenjoyDetailInfo.getPraiseCountInt()
							+ ""));
			iv.setImageResource(AR.drawable.praise_down);
			tv.setText(lenjoyDetailInfo.getPraiseCountInt() + "");
			tv.setTextColor(Color.parseColor("#2d975d"));

			// Both flags are reported by finish() so the caller can update its row.
			isBackResultCode = true;
			isClickPraise = true;
		}
	};

	/**
	 * Mirrors the like handler, except that the dislike count has no formatted string.
	 */
	private OnClickListener unLikeBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 如果已经被点过赞或者已经被踩过，点击踩无效
			if (LenjoyPraiseCache.checkIsCacheBadPraise2(
					lenjoyDetailInfo.getId())
					|| LenjoyPraiseCache.checkIsCachePraise(lenjoyDetailInfo
							.getId())) {
				return;
			}

			ImageView iv = (ImageView) findViewById(AR.id.lenjoy_app_detail_unlike_img);
			TextView tv = (TextView) findViewById(AR.id.lenjoy_app_detail_unlike_tv);

			lenjoyDetailInfo.setBadPraise(true);
			doBadPraise(lenjoyDetailInfo.getId(), myInfo);
			LenjoyPraiseCache.saveBadPrise(lenjoyDetailInfo.getId());
			lenjoyDetailInfo.setBadCount(lenjoyDetailInfo.getBadCount() + 1);
			iv.setImageResource(AR.drawable.bad_praise_down);
			tv.setText(lenjoyDetailInfo.getBadCount() + "");
			tv.setTextColor(Color.parseColor("#2d975d"));

			isBackResultCode = true;
			isClickBadPraise = true;
		}
	};

	private OnClickListener commentBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			popCommentEditLayer(200);
		}
	};

	/**
	 * The bar slides up from one bar height below its place to its place. Only when the slide ends
	 * does the input get focus and the keyboard appear.
	 */
	private void popCommentEditLayer(long durationMillis) {
		// Ignored while a slide is running, which the Boolean tag reports.
		if ((Boolean) commentEditBottomBar.getTag() == false) {
			commentEditBg.setVisibility(View.VISIBLE);
			if (durationMillis > 0) {
				TranslateAnimation mHiddenAction = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
				mHiddenAction.setDuration(durationMillis);
				mHiddenAction.setRepeatCount(0);
				mHiddenAction.setFillAfter(true);
				mHiddenAction.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						commentEditBottomBar.setTag(true);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						commentEditBottomBar.setTag(false);
						commentEt.setFocusable(true);
						commentEt.setFocusableInTouchMode(true);
						commentEt.requestFocus();
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(commentEt, 0);
					}
				});
				commentEditBottomBar.clearAnimation();
				commentEditBottomBar.startAnimation(mHiddenAction);
			} else if (durationMillis == 0) {
				commentEt.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(commentEt, 0);
			}
		}
	}

	/**
	 * Slides the bar down by its own height. When the slide ends, the hint, text and reply target
	 * are cleared and the keyboard is hidden. It returns at once while a slide is running.
	 */
	private void closeCommentEditLayer(long durationMillis) {
		if ((Boolean) commentEditBottomBar.getTag()) {
			return;
		}
		if (durationMillis > 0) {
			TranslateAnimation mHiddenAction = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
					TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
			mHiddenAction.setDuration(durationMillis);
			mHiddenAction.setRepeatCount(0);
			mHiddenAction.setFillBefore(true);
			mHiddenAction.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					commentEditBottomBar.setTag(true);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Reply state is reset only after the slide, so the text stays visible while
					// the bar moves out.
					commentEditBg.setVisibility(View.GONE);
					commentEt.setHint(null);
					commentEt.setText("");
					replyComment = null;
					commentEditBottomBar.setTag(false);
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputManager.isActive()) {
						inputManager.hideSoftInputFromWindow(
								commentEt.getWindowToken(), 0);
					}
				}
			});
			commentEditBottomBar.clearAnimation();
			commentEditBottomBar.startAnimation(mHiddenAction);
		} else {
			// With a zero duration only the background is hidden, and the typed text and reply
			// target are kept.
			commentEditBg.setVisibility(View.GONE);
		}
	}

	/**
	 * Posts a comment. A blocking progress dialog is shown while it runs, and on success the new
	 * comment is inserted at the top of the list. The activity-wide dialog field is shared by the
	 * progress dialog and the network-error dialog.
	 */
	class SendCommentTask extends MarketAsyncTask<String, Void, Object[]> {
		String sendId = "";
		String sendText = "";
		String commentId = "";
		String reviewer = "";
		String reviewerID = "";
		Context context = null;

		public SendCommentTask(Context context) {
			this.context = context;
		}

		@Override
		protected Object[] doInBackground(String... params) {
			sendId = params[0];
			sendText = params[1];
			commentId = params[2];
			reviewer = params[3];
			reviewerID = params[4];
			// The reviewer name is not sent; it is kept only for building the local copy of the
			// comment.
			return LenjoyNet.sendComment(context, params[0], params[1],
					params[2], params[4]);
		}

		@Override
		protected void onPostExecute(Object[] result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A null result is treated as a network failure. It opens a dialog with a cancel
			// button and a button that opens the system settings.
			if (result == null) {
				MarketFloateDialogBuilder builder = new MarketFloateDialogBuilder(
						context);
				builder.setMessage(context.getString(AR.string.network_error));
				builder.setCancelable(true);
				builder.setLeftButton("取消", new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				builder.setMidButton("设置网络", new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent("android.settings.SETTINGS");
						context.startActivity(mIntent);
					}
				});
				dialog = builder.crteate();
				builder.show();
				return;
			}
			// result[0] is the success flag. result[1] is the new comment's id on success, or the
			// message to show on failure.
			if ((Boolean) (result[0])) {
				closeCommentEditLayer(200);
				// The local copy uses the signed-in user's name, id and icon, the device model,
				// and a fixed display time, so no reload is needed.
				LenjoyDetailComment comment = new LenjoyDetailComment(
						(String) result[1], sendText, myInfo.getSURNAME(),
						myInfo.getID() + "", reviewer, "刚刚", myInfo
								.getICON_URL(), Build.MODEL);
				// New comments go to index 0, so the newest comment is shown first.
				comments.add(0, comment);
				adapter.setComments(comments);
				adapter.notifyDataSetChanged();
				// The post's comment total is raised locally, and the counter in the bottom bar
				// shows it.
				lenjoyDetailInfo
						.setCommentCount(lenjoyDetailInfo.getCommentCount() + 1);
				refreshCommentsListCount();
				isBackResultCode = true;
				Toast.makeText(context, "评论成功！", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, (String) result[1], Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		protected void onPreExecute() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			dialog = new Dialog(context, AR.style.Theme_Dialog);
			dialog.setContentView(AR.layout.my_progress_dialog);
			TextView tv = (TextView) dialog.findViewById(AR.id.tv);
			tv.setText("正在提交评论，请稍后");
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// A clone is changed here, so the shared datainfo keeps its own type and action.
			DataCollectInfo mDataCollectInfo = datainfo.clone();
			mDataCollectInfo.setType("10");
			mDataCollectInfo.setAction("4");
			DataCollectManager.addRecord(mDataCollectInfo);
			super.onPreExecute();
		}
	}

	/**
	 * Fire-and-forget: a new thread per call, and the server's answer is not read.
	 */
	private void doPraise(final int id, final UserInfo userInfo) {
		new Thread(new Runnable() {
			public void run() {
				LenjoyNet.doParise(id, userInfo.getUSER_NAME(),
						userInfo.getIMEI(), Build.MODEL,
						userInfo.getUSER_TYPE_FLAG());
			}
		}).start();
	}

	private void doBadPraise(final int id, final UserInfo userInfo) {
		new Thread(new Runnable() {
			public void run() {
				LenjoyNet.doBadParise(id, userInfo.getUSER_NAME(),
						userInfo.getIMEI(), Build.MODEL,
						userInfo.getUSER_TYPE_FLAG());
			}
		}).start();
	}

	/**
	 * Linear search by comment id over the loaded comments. It returns -1 for a null id, a null
	 * list or no match.
	 */
	private int getContainsIndex(String id) {
		if (id == null || comments == null) {
			return -1;
		}
		for (int i = 0; i < comments.size(); i++) {
			String mId = comments.get(i).getId();
			if (id.equals(mId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Called after every load and every sent comment so the counter stays current.
	 */
	private void refreshCommentsListCount() {
		if (lenjoyDetailInfo == null || lenjoyDetailInfo.getCommentCount() == 0) {
			commentTv.setText("评论");
		} else {
			// Once the server count is nonzero this shows the server total, not the number of
			// loaded comments.
			commentTv.setText(lenjoyDetailInfo.getCommentCount() + "");
		}
	}

	@Override
	protected void onDestroy() {
		// The download button is released before the base class tears the activity down.
		downloadBtn.onDestory();
		super.onDestroy();
	}

	@Override
	public void finish() {
		// With no like, dislike or comment, no result is set, and the caller gets the default
		// result.
		if (isBackResultCode) {
			DLog.i("dev_one", "LenjoyAppDetailActivity,设置回调值......");
			Intent intent = new Intent();
			// Returns the position from the launch extras, so a list caller can find the row to
			// update.
			intent.putExtra("POSITION", jumpPosition);
			intent.putExtra("COMMENT_COUNT",
					lenjoyDetailInfo.getCommentCount());
			intent.putExtra("IS_PRAISE", isClickPraise);
			intent.putExtra("IS_BAD_PRAISE", isClickBadPraise);
			// The caller must check for this same result code to read the extras.
			setResult(10001000, intent);
		}
		super.finish();
	}

	@Override
	public void onBackPressed() {
		DLog.i("dev_two", "The backKey is called !");
		// Back closes an open input bar instead of leaving the screen. While the bar is sliding,
		// back is ignored.
		if (commentEditBg.getVisibility() == View.VISIBLE) {
			if (!(Boolean) commentEditBottomBar.getTag()) {
				closeCommentEditLayer(200);
			}
		} else {
			super.onBackPressed();
		}

	}

}
