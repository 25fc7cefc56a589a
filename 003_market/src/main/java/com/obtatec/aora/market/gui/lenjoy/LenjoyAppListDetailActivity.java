/*
 * Shows the detail screen for one shared app list: a header with the author, title, description
 * and one row per shared app with a download button, then a paged comment list, like and dislike
 * counters, and a comment editor that slides up from the bottom. onCreate reads the launch extras
 * and calls doLoadData. initData fills lenjoyDetailInfo and loadMoreInfos from LenjoyNet, and
 * refreshView reads those fields to build the header or append a page. The growing comments list,
 * the loadingData and loadingDataEnd flags, the bar's Boolean tag and replyComment are shared by
 * the list, paging and editor code. finish sends back counts and vote flags once the user has
 * liked, disliked or posted.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
 * Also serves as the click listener for screenshot views, whose Integer tag picks the first image
 * shown in FullScreenShotsActivity.
 */
public class LenjoyAppListDetailActivity extends MarketBaseActivity implements OnClickListener {
	private View headerView = null;
	private TextView likeTv;
	private TextView unLikeTv;
	private TextView commentTv;
	private ImageView likeIv;
	private ImageView unLikeIv;
	/**
	 * Tappable containers around the like, dislike and comment icons; the icon and text views
	 * inside them only display state.
	 */
	private View likeLayer;
	private View unLikeLayer;
	private View commentLayer;
	private LenjoyDetailCommentAdapter adapter;// 内容填充器
	private ArrayList<LenjoyDetailComment> comments;// 评论列表
	private View commentEditBottomBar; // 评论编辑页面底部bar
	private EditText commentEt; // 评论编辑页面输入框
	private TextView sendCommentBtn; // 发送评论按钮
	private View commentEditBg; // 评论编辑页面全局背景
	/**
	 * Non-null only while the editor is open as a reply; the send button then passes this
	 * comment's id, reviewer name and reviewer ID.
	 */
	private LenjoyDetailComment replyComment = null; // 回复用户评论信息
	private int position = 0; // 评论listview位移
	private MarketListView listview;
	/**
	 * Current user, compared with the author's account ID on avatar taps and sent with vote and
	 * comment requests.
	 */
	private UserInfo myInfo;

	/**
	 * Extra keys shared by the start helpers below and onCreate.
	 */
	public final static String KEY_LENJOY_ID = "lenjoy_id";

	public final static String KEY_COMMENT_ID = "comment_id";

	public final static String KEY_IS_EDIT_COMMENT = "is_open_comment_input";

	public final static String KEY_POSITION = "key_position";

	/**
	 * 启动方式，进入大玩详情
	 * 
	 * @param startContext
	 * @param lenjoyId
	 */
	public final static void startLenjoyAppDetail(Context startContext, String lenjoyId, String commentId,
			DataCollectInfo info) {
		// Opens LenjoyAppDetailActivity, not this class, with a comment id; startContext is cast
		// to Activity, so any other Context throws ClassCastException.
		Intent intentToDetail = new Intent(startContext, LenjoyAppDetailActivity.class);
		intentToDetail.putExtra(KEY_LENJOY_ID, lenjoyId);
		intentToDetail.putExtra(KEY_COMMENT_ID, commentId);
		intentToDetail.putExtra("DATACOLLECT_INFO", info);
		((Activity) startContext).startActivityForResult(intentToDetail, 10010);
	}

	/**
	 * Opens this screen; isOpenCommentInput makes setDetailInfo open the editor without animation,
	 * and position is handed back unchanged as "POSITION" in the result from finish.
	 */
	public final static void startLenjoyAppListDetail(Context startContext, String lenjoyId, boolean isOpenCommentInput,
			DataCollectInfo info, int position) {
		Intent intentToDetail = new Intent(startContext, LenjoyAppListDetailActivity.class);
		intentToDetail.putExtra(KEY_LENJOY_ID, lenjoyId);
		intentToDetail.putExtra(KEY_IS_EDIT_COMMENT, isOpenCommentInput);
		intentToDetail.putExtra(KEY_POSITION, position);
		intentToDetail.putExtra("DATACOLLECT_INFO", info);
		((Activity) startContext).startActivityForResult(intentToDetail, 10010);
	}

	/**
	 * Same launch from a Fragment, so the result is delivered to that fragment's onActivityResult
	 * instead of its activity's.
	 */
	public final static void startLenjoyAppListDetailByFragment(Fragment startContext, String lenjoyId,
			boolean isOpenCommentInput, DataCollectInfo info, int position) {
		Intent intentToDetail = new Intent(startContext.getActivity(), LenjoyAppListDetailActivity.class);
		intentToDetail.putExtra(KEY_LENJOY_ID, lenjoyId);
		intentToDetail.putExtra(KEY_IS_EDIT_COMMENT, isOpenCommentInput);
		intentToDetail.putExtra(KEY_POSITION, position);
		intentToDetail.putExtra("DATACOLLECT_INFO", info);
		((Fragment) startContext).startActivityForResult(intentToDetail, 10010);
	}

	private TextView titleTv; //文章标题
	private TextView descTv; //文章描述
	private CircleCornerImageView userIconIv;
	private TextView userNameTv;
	private TextView editDateTv;
	private LinearLayout appListContent; //分享App布局

	/**
	 * Must run after listview is found and before setAdapter, because the header is added to the
	 * list here and older Android versions reject headers added after an adapter is set.
	 */
	private void initHeadview() {
		// With a null root the attachToRoot flag has no effect and the inflated header view itself
		// is returned.
		headerView = LayoutInflater.from(this).inflate(AR.layout.lenjoy_app_list_introduction_header_layout, null,
				true);
		appListContent = (LinearLayout) headerView.findViewById(AR.id.lenjoy_detail_app_list_content);
		userIconIv = (CircleCornerImageView) headerView.findViewById(AR.id.lenjoy_user_icon);
		userNameTv = (TextView) headerView.findViewById(AR.id.lenjoy_user_name);
		userIconIv.setOnClickListener(userDetailBtnClickListener);
		userNameTv.setOnClickListener(userDetailBtnClickListener);

		editDateTv = (TextView) headerView.findViewById(AR.id.lenjoy_date);
		titleTv = (TextView) headerView.findViewById(AR.id.detail_app_title);
		descTv = (TextView) headerView.findViewById(AR.id.detail_app_description);
		titleBarView.setTitle("享列详情");
		titleBarView.setRightViewVisibility();
		listview.addHeaderView(headerView);
	}

	/**
	 * Load types, passed as the first element of the doLoadData varargs.
	 */
	private static final int LOAD_LIST_DATA = 1;

	private static final int LOAD_LIST_MORE = 2;

	/**
	 * Page size for comment requests; a page shorter than this means the server has no more.
	 */
	private static final int LOAD_HOTGAME_DATA_COUNT = 20;

	public void onCreate(Bundle savedInstanceState) {
		// Extras and the user are read before super.onCreate, so lenjoyId, commentID and myInfo
		// are already set for anything the base class starts; commentID stays null when the extra
		// is absent.
		Intent intent = this.getIntent();
		lenjoyId = intent.getStringExtra(KEY_LENJOY_ID);
		isEditComment = intent.getBooleanExtra(KEY_IS_EDIT_COMMENT, false);
		jumpPosition = intent.getIntExtra(KEY_POSITION, 0);
		if (intent.hasExtra(KEY_COMMENT_ID)) {
			commentID = intent.getStringExtra(KEY_COMMENT_ID);
		}
		myInfo = UserStorage.getDefaultUserInfo(this);
		super.onCreate(savedInstanceState);
		doLoadData(LOAD_LIST_DATA);
	}

	@Override
	protected boolean initData(Integer... loadType) {
		// The first load fetches the detail and the first comment page at offset 0; this branch
		// returns false, so refreshView decides success by checking the two fields for null.
		if (loadType[0] == LOAD_LIST_DATA) {
			lenjoyDetailInfo = LenjoyNet.getLenjoyDetailInfo(lenjoyId);
			loadMoreInfos = LenjoyNet.getLenjoyDetailCommentList(lenjoyId, 0, LOAD_HOTGAME_DATA_COUNT);
		} else {
			// The previous page was already copied into comments with addAll, so clearing it does
			// not remove any displayed comment.
			if (loadMoreInfos != null) {
				loadMoreInfos.clear();
				loadMoreInfos = null;
			}
			// loadType[1] is the offset, the number of comments held so far; for example, after
			// two full pages it is 40. A non-null page returns true.
			loadMoreInfos = LenjoyNet.getLenjoyDetailCommentList(lenjoyId, (Integer) loadType[1],
					LOAD_HOTGAME_DATA_COUNT);
			if (loadMoreInfos != null)
				return true;
		}
		return false;
	}

	@Override
	protected void initCenterView() {
		// Records a view event for this lenjoy id on the data-collection info that later launches
		// and the comment task reuse.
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

		likeLayer.setOnClickListener(likeBtnClickListener);
		unLikeLayer.setOnClickListener(unLikeBtnClickListener);
		commentLayer.setOnClickListener(commentBtnClickListener);
		// The Boolean tag means a slide animation is running; it must be set here because pop,
		// close and onBackPressed cast it.
		commentEditBottomBar.setTag(false);
		// The empty listener makes the bar clickable, so taps on it are consumed instead of
		// reaching the background behind, whose listener closes the editor.
		commentEditBottomBar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		commentEditBg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeCommentEditLayer(200);
			}
		});

		sendCommentBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String text = commentEt.getText().toString();
				// getText().toString() does not return null, so the empty-string test is what
				// blocks sending blank comments.
				if (text != null && !text.equals("")) {
					SendCommentTask task = new SendCommentTask(LenjoyAppListDetailActivity.this);
					if (replyComment != null) {
						task.doExecutor(lenjoyId, text, replyComment.getId(), replyComment.getReviewer(),
								replyComment.getReviewerID());
					} else {
						task.doExecutor(lenjoyId, text, null, null, null);
					}
				} else {
					Toast.makeText(LenjoyAppListDetailActivity.this, "请输入评论内容",Toast.LENGTH_SHORT).show();
				}
			}
		});

		listview = (MarketListView) findViewById(AR.id.marketListView1);
		listview.setDividerHeight(0);

		// Tapping retry on the footer goes through the same guarded paging path as scrolling to
		// the end.
		loadMoreView = new LoadMoreView(this) {
			public void tryAgain() {
				loadMoreData();
			}
		};
		initHeadview();
		listview.addFooterView(loadMoreView, null, false);

		// Until setDetailInfo passes the real list, the adapter holds a single blank
		// LenjoyDetailComment; if the first page is empty, setComments is never called and that
		// blank entry stays.
		ArrayList<LenjoyDetailComment> list = new ArrayList<LenjoyDetailComment>();
		list.add(new LenjoyDetailComment());
		comments = new ArrayList<LenjoyDetailComment>();
		adapter = new LenjoyDetailCommentAdapter(LenjoyAppListDetailActivity.this, list, datainfo);
		listview.setHeaderDividersEnabled(false);
		listview.setAdapter(adapter);

		// Scrolling to the end of the list requests the next comment page through loadMoreData.
		listview.setOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true,
				new setOnScrollToEndListener() {
					public void loadMoreWhenScrollToEnd() {
						loadMoreData();
					}
				}));

		listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int clickPosition, long arg3) {
				// 列表第0项为头部，评论从第1项开始
				if (clickPosition < 1 || clickPosition - 1 >= comments.size()) {
					return;
				}
				// Kept so that, when the input gains focus, the list scrolls back to the row being
				// replied to.
				position = clickPosition;
				replyComment = comments.get(position - 1);
				popCommentEditLayer(200);
				commentEt.setHint("@" + replyComment.getReviewer() + ":");
			}
		});
		commentEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View arg0, boolean hasFocus) {
				// Losing focus hides the keyboard; gaining focus during a reply restores the list
				// to the stored row, because the keyboard may have moved it.
				if (!hasFocus) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputMethodManager.isActive())
						inputMethodManager.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
				} else {
					if (replyComment != null) {
						listview.setSelection(position);
						return;
					}
				}
			}
		});
	}

	/**
	 * 弹出评论编辑页面
	 * 
	 * @param duration
	 *            动画时间
	 * */
	private void popCommentEditLayer(long duration) {
		// 判断当前动画状态
		if ((Boolean) commentEditBottomBar.getTag()) {
			// A running slide in either direction blocks a new one, so repeated taps cannot stack
			// animations.
			return;
		}
		// The background is shown first so taps outside the bar close the editor during and after
		// the slide.
		commentEditBg.setVisibility(View.VISIBLE);
		if (duration > 0) {
			// Slides the bar from one full bar height below its place (Y 1 to 0, relative to
			// itself); fillAfter keeps it at the end position.
			TranslateAnimation show = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
			show.setDuration(duration);
			show.setRepeatCount(0);
			show.setFillAfter(true);
			show.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation arg0) {
					commentEditBottomBar.setTag(true);
				}

				public void onAnimationRepeat(Animation arg0) {
				}

				// Focus and the keyboard are requested only after the slide, and the tag is
				// cleared so close can run again.
				public void onAnimationEnd(Animation arg0) {
					commentEditBottomBar.setTag(false);
					commentEt.setFocusable(true);
					commentEt.setFocusableInTouchMode(true);
					commentEt.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(commentEt, 0);
				}
			});
			commentEditBottomBar.clearAnimation();
			commentEditBottomBar.startAnimation(show);
		} else if (duration == 0) {
			commentEt.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(commentEt, 0);
		}
	}

	/**
	 * 关闭评论编辑页面
	 * 
	 * @param duration
	 *            动画时间
	 * */
	private void closeCommentEditLayer(long duration) {
		// 判断当前动画状态
		if ((Boolean) commentEditBottomBar.getTag()) {
			// Ignored while a slide runs, so a close cannot cut off an opening animation.
			return;
		}
		if (duration > 0) {
			// Slides the bar down by its own height (Y 0 to 1), the reverse of the pop animation.
			TranslateAnimation show = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
			show.setDuration(duration);
			show.setRepeatCount(0);
			show.setFillBefore(true);
			show.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation arg0) {
					commentEditBottomBar.setTag(true);
				}

				public void onAnimationRepeat(Animation arg0) {
				}

				// All editor state is reset only when the slide ends: background hidden, hint and
				// text cleared, reply target dropped, keyboard hidden.
				public void onAnimationEnd(Animation arg0) {
					commentEditBg.setVisibility(View.GONE);
					commentEt.setHint(null);
					commentEt.setText("");
					replyComment = null;
					commentEditBottomBar.setTag(false);
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputMethodManager.isActive())
						inputMethodManager.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
				}
			});
			commentEditBottomBar.clearAnimation();
			commentEditBottomBar.startAnimation(show);
		} else {
			commentEditBg.setVisibility(View.GONE);
		}
	}

	private OnClickListener userDetailBtnClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			// The user id is turned into a string so it can be compared with the author's account
			// ID; a match opens the user's own page, otherwise the author's page with name and
			// icon.
			if (String.valueOf(myInfo.getID()).equals(lenjoyDetailInfo.getUserAccountID())) {
				// 点击头像进入我的详情
				MyLenjoyActivity.startMyLenjoyActivity(LenjoyAppListDetailActivity.this, datainfo);
			} else {
				// 点击头像进入其他用户详情
				LenjoyUserDetailActivity.startLenjoyUserDetailActivity(LenjoyAppListDetailActivity.this, datainfo,
						lenjoyDetailInfo.getUserAccountID(), lenjoyDetailInfo.getUserSurname(),
						lenjoyDetailInfo.getUserIconUrl());
			}

		}
	};

	private OnClickListener likeBtnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// A cached like or dislike for this item blocks both buttons, so each item takes at
			// most one vote from this device.
			if (LenjoyPraiseCache.checkIsCacheBadPraise2(lenjoyDetailInfo.getId())
					|| LenjoyPraiseCache.checkIsCachePraise(lenjoyDetailInfo.getId())) {
				return;
			}
			ImageView likeImg = (ImageView) findViewById(AR.id.lenjoy_app_detail_like_img);
			TextView likeText = (TextView) findViewById(AR.id.lenjoy_app_detail_like_tv);
			// The request runs on a background thread, but the cache, count and icon update at
			// once without waiting for it; for example, a count of 12 shows 13 right away.
			lenjoyDetailInfo.setPraise(true);
			doPraise(lenjoyDetailInfo.getId(), myInfo);
			LenjoyPraiseCache.savePrise(lenjoyDetailInfo.getId());
			lenjoyDetailInfo.setPraiseCountInt(lenjoyDetailInfo.getPraiseCountInt() + 1);
			// The display string is rebuilt through StringUtil.getDownloadNumber from the new
			// integer count.
			lenjoyDetailInfo.setPraiseCount(StringUtil.getDownloadNumber(lenjoyDetailInfo.getPraiseCountInt() + ""));
			likeImg.setImageResource(AR.drawable.praise_down);
			likeText.setText(lenjoyDetailInfo.getPraiseCountInt() + "");
			likeText.setTextColor(Color.parseColor("#2d975d"));
			// Marks that finish must return a result so the caller can refresh this item.
			isBackResultCode = true;
			isClickPraise = true;
		}
	};

	/**
	 * Set by a vote or a posted comment; finish returns a result only when this is true.
	 */
	private boolean isBackResultCode;

	/**
	 * Tell the caller which vote was cast during this visit, not the stored vote state.
	 */
	private boolean isClickPraise;

	private boolean isClickBadPraise;

	private OnClickListener unLikeBtnClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (LenjoyPraiseCache.checkIsCacheBadPraise2(lenjoyDetailInfo.getId())
					|| LenjoyPraiseCache.checkIsCachePraise(lenjoyDetailInfo.getId())) {
				return;
			}
			ImageView unLikeImg = (ImageView) findViewById(AR.id.lenjoy_app_detail_unlike_img);
			TextView unLikeText = (TextView) findViewById(AR.id.lenjoy_app_detail_unlike_tv);
			// Mirrors the like handler, but only the integer bad count is kept, with no formatted
			// string.
			lenjoyDetailInfo.setBadPraise(true);
			doBadPraise(lenjoyDetailInfo.getId(), myInfo);
			LenjoyPraiseCache.saveBadPrise(lenjoyDetailInfo.getId());
			lenjoyDetailInfo.setBadCount(lenjoyDetailInfo.getBadCount() + 1);
			unLikeImg.setImageResource(AR.drawable.bad_praise_down);
			unLikeText.setText(lenjoyDetailInfo.getBadCount() + "");
			unLikeText.setTextColor(Color.parseColor("#2d975d"));
			isBackResultCode = true;
			isClickBadPraise = true;
		}

	};

	private OnClickListener commentBtnClickListener = new OnClickListener() {
		public void onClick(View v) {
			popCommentEditLayer(200);
		}
	};

	private LenjoyDetailInfo lenjoyDetailInfo = null;

	private String lenjoyId = "";

	/**
	 * Called only after both the detail and the first comment page have loaded; it fills the
	 * header, appends the first page, chooses the vote visuals and labels, and optionally opens
	 * the editor.
	 */
	private void setDetailInfo() {
		int praiseUp = AR.drawable.praise_up;
		int badPraiseDown = AR.drawable.bad_praise_down;
		int praiseDown = AR.drawable.praise_down;
		int badPraiseUp = AR.drawable.bad_praise_up;
		int defaultIconId = AR.drawable.lenjoy_default_icon;

		userIconIv.displayImage(lenjoyDetailInfo.getUserIconUrl(), defaultIconId);

		ImageLoaderManager imageLoader = ImageLoaderManager.getInstance();
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(defaultIconId)
				.showImageForEmptyUri(defaultIconId).showImageOnFail(defaultIconId).cacheInMemory().cacheOnDisc()
				.build();
		if (lenjoyDetailInfo.getShareAppInfos() != null) {
			// Each shared app adds two children to appListContent, a divider and then its row; for
			// example, three apps give six children, which onDestroy walks.
			for (int i = 0; i < lenjoyDetailInfo.getShareAppInfos().size(); i++) {
				final AppInfo shareApp = lenjoyDetailInfo.getShareAppInfos().get(i);
				View contentView = View.inflate(this, AR.layout.lenjoy_app_list_app_item, null);

				ImageView appicon = (ImageView) contentView.findViewById(AR.id.detail_app_icon);
				TextView appname = (TextView) contentView.findViewById(AR.id.detail_app_name);
				DownloadProgressButton downloadApp = (DownloadProgressButton) contentView
						.findViewById(AR.id.detail_act_button);
				imageLoader.displayImage(shareApp.getIconUrl(), appicon, options);
				appname.setText(shareApp.getName());
				downloadApp.setInfo(shareApp.getPackageName());
				downloadApp.setDownloadInfo(shareApp.toDownloadInfo(), datainfo);
				// Tapping a row outside its download button opens that app's introduction screen.
				contentView.findViewById(AR.id.detail_header_app).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						IntroductionDetailActivity.startIntroductionActivity(LenjoyAppListDetailActivity.this,
								shareApp, datainfo);
					}
				});
				// A 1-pixel full-width line, added before every row including the first.
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
				// 添加行分隔线
				View dividerView = new View(this);
				dividerView.setBackgroundColor(0xffe3e3e3);
				appListContent.addView(dividerView, lp);
				appListContent.addView(contentView);
			}
		}
		userNameTv.setText(lenjoyDetailInfo.getUserSurname());
		editDateTv.setText(lenjoyDetailInfo.getDate());

		// The title view is hidden when the title is null or empty, so no blank line is left.
		if (lenjoyDetailInfo.getListTitle() == null || lenjoyDetailInfo.getListTitle().equals("")) {
			titleTv.setVisibility(View.GONE);
		} else {
			titleTv.setVisibility(View.VISIBLE);
			titleTv.setText(lenjoyDetailInfo.getListTitle());
		}

		descTv.setText(lenjoyDetailInfo.getTheme());
		if (loadMoreInfos != null) {
			if (!loadMoreInfos.isEmpty()) {
				comments.addAll(loadMoreInfos);
				adapter.setComments(comments);
			}
			// A short first page ends paging at once, and the end view replaces the footer even
			// when there are no comments; for example, 7 comments ends the list.
			if (loadMoreInfos.size() < LOAD_HOTGAME_DATA_COUNT) {
				loadingDataEnd = true;
				listview.removeFooterView(loadMoreView);
				listview.addLoadEndView(this);
			}
			adapter.notifyDataSetChanged();
			// The +1 skips the header row; for example, a comment at index 4 is list row 5. Only
			// the first page is searched.
			if (commentID != null) {
				if (getContainsIndex(commentID) > -1) {
					listview.setSelection(1 + getContainsIndex(commentID));
				}
			}
		}
		// A like takes precedence over a dislike when choosing the icons and text colours.
		if (lenjoyDetailInfo.isPraise()) {
			likeIv.setImageResource(praiseDown);
			unLikeIv.setImageResource(badPraiseUp);
			likeTv.setTextColor(Color.parseColor("#2e975d"));
			unLikeTv.setTextColor(Color.parseColor("#666666"));
			// 已点赞但点赞数为0时，点赞数至少显示为1
			if (lenjoyDetailInfo.getPraiseCountInt() == 0) {
				lenjoyDetailInfo.setPraiseCountInt(1);
				lenjoyDetailInfo.setPraiseCount("1");
			}
		} else if (lenjoyDetailInfo.isBadPraise()) {
			unLikeIv.setImageResource(badPraiseDown);
			likeIv.setImageResource(praiseUp);
			likeTv.setTextColor(Color.parseColor("#666666"));
			unLikeTv.setTextColor(Color.parseColor("#2e975d"));
			// 已点踩但点踩数为0时，点踩数至少显示为1
			if (lenjoyDetailInfo.getBadCount() == 0) {
				lenjoyDetailInfo.setBadCount(1);
			}
		} else {
			likeIv.setImageResource(praiseUp);
			unLikeIv.setImageResource(badPraiseUp);
			likeTv.setTextColor(Color.parseColor("#666666"));
			unLikeTv.setTextColor(Color.parseColor("#666666"));
		}
		// A zero count shows a word label instead of "0".
		if (lenjoyDetailInfo.getPraiseCountInt() != 0) {
			likeTv.setText(lenjoyDetailInfo.getPraiseCountInt() + "");
		} else {
			likeTv.setText("赞");
		}
		if (lenjoyDetailInfo.getBadCount() != 0) {
			unLikeTv.setText(lenjoyDetailInfo.getBadCount() + "");
		} else {
			unLikeTv.setText("踩");
		}
		refreshCommentsListCount();
		// Opens the editor with duration 0, so the input gets focus and the keyboard without the
		// slide.
		if (isEditComment) {
			popCommentEditLayer(0);
		}
	}

	private void refreshCommentsListCount() {
		// With no comments on the server it shows the label; otherwise it shows the server total,
		// not the number of loaded comments.
		if (lenjoyDetailInfo == null || lenjoyDetailInfo.getCommentCount() == 0) {
			commentTv.setText("评论");
		} else {
			commentTv.setText(lenjoyDetailInfo.getCommentCount() + "");
		}
	}

	@Override
	protected void refreshView(boolean result, Integer... loadType) {
		// Both the detail and the first page must be present; otherwise the error view is shown
		// and tryAgain repeats the full load.
		if (loadType[0] == LOAD_LIST_DATA) {
			if (lenjoyDetailInfo != null && loadMoreInfos != null) {
				setDetailInfo();
			} else
				showErrorView();
		} else if (loadType[0] == LOAD_LIST_MORE) {
			// A failed page shows the retry button, and loadMoreData refuses to page while it is
			// shown.
			if (result) {
				if (loadMoreInfos.size() != 0) {
					comments.addAll(loadMoreInfos);
					adapter.notifyDataSetChanged();
					DLog.d("LenjoyAppDetailActivity", "LoadMoreAsyncTask loadingData end" + loadMoreInfos.size());
				}
				// Here the end view is added only when some comments exist, unlike the first-load
				// path.
				if (loadMoreInfos.size() < LOAD_HOTGAME_DATA_COUNT) {
					loadingDataEnd = true;
					listview.removeFooterView(loadMoreView);
					if (comments != null && !comments.isEmpty())
						listview.addLoadEndView(this);
					adapter.notifyDataSetChanged();
				}

			} else {
				loadMoreView.showTryAgainButton(true);
			}
			// Cleared for both outcomes so the next scroll or retry can request a page.
			loadingData = false;
		}
		// Runs after every load, including failed ones; the method itself handles a null
		// lenjoyDetailInfo.
		refreshCommentsListCount();
	}

	@Override
	protected void tryAgain() {
		doLoadData(LOAD_LIST_DATA);
	}

	/**
	 * Linear scan by id; returns -1 when either argument is null or no loaded comment matches.
	 */
	private int getContainsIndex(String commentId) {
		if (commentId != null && comments != null) {
			for (int i = 0; i < comments.size(); i++) {
				if (commentId.equals(comments.get(i).getId())) {
					return i;
				}
			}
		}
		return -1;
	}

	private ArrayList<LenjoyDetailComment> loadMoreInfos;
	private LoadMoreView loadMoreView = null;

	private void loadMoreData() {
		// Skips the request while a page is in flight, after the last page, or while the retry
		// button is shown; the offset is the count of comments already held.
		if (comments == null || loadingData || loadingDataEnd || loadMoreView.isShowTryAgain())
			return;
		loadingData = true;
		doLoadData(LOAD_LIST_MORE, comments.size());
	}

	@Override
	public void onClick(View v) {
		// The tag is unboxed before the screenshot check, so any view using this listener must
		// carry an Integer tag.
		int id = (Integer) v.getTag();

		if (lenjoyDetailInfo == null || lenjoyDetailInfo.getShortCutImgs() == null
				|| lenjoyDetailInfo.getShortCutImgs().size() == 0) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, FullScreenShotsActivity.class);
		intent.putExtra("POSITION", id);
		intent.putStringArrayListExtra("SCREENSHOTSURLS", lenjoyDetailInfo.getShortCutImgs());
		startActivity(intent);
	}

	/**
	 * Holds either the progress dialog or the network-error dialog, so each task step can dismiss
	 * whichever is showing.
	 */
	private Dialog dialog;

	/**
	 * 发送评论线程
	 * */
	class SendCommentTask extends MarketAsyncTask<String, Void, Object[]> {
		/**
		 * Filled from the doExecutor arguments in doInBackground; onPostExecute reads sendText and
		 * reviewer to build the local comment.
		 */
		String sendId = "";
		String sendText = "";
		String commentId = "";
		String reviewer = "";
		String reviewerID = "";
		Context context;

		public SendCommentTask(Context context) {
			super();
			this.context = context;
		}

		/**
		 * Arguments are ordered lenjoyId, text, parent comment id, reviewer name, reviewer ID; the
		 * request gets all but the reviewer name, which is only kept for display.
		 */
		protected Object[] doInBackground(String... params) {
			sendId = params[0];
			sendText = params[1];
			commentId = params[2];
			reviewer = params[3];
			reviewerID = params[4];
			return LenjoyNet.sendComment(context, params[0], params[1], params[2], params[4]);
		}

		@Override
		protected void onPostExecute(Object[] result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			// A null result offers a dialog with a button that opens the system Settings screen.
			if (result == null) {
				MarketFloateDialogBuilder builder = new MarketFloateDialogBuilder(context);
				builder.setMessage(context.getString(AR.string.network_error));
				builder.setCancelable(true);
				builder.setLeftButton("取消", new OnClickListener() {
					public void onClick(View v) {
					}
				});
				builder.setMidButton("设置网络", new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
						context.startActivity(intent);
					}
				});
				dialog = builder.crteate();
				builder.show();
			} else {
				// result[0] is a Boolean success flag; result[1] is the new comment id on success
				// or the message to show on failure.
				boolean isSuccess = (Boolean) result[0];
				if (isSuccess) {
					// The editor closes before the list changes, and its animation end clears the
					// text and the outer replyComment.
					closeCommentEditLayer(200);
					LenjoyDetailComment replyComment = new LenjoyDetailComment((String) result[1], sendText,
							myInfo.getSURNAME(), String.valueOf(myInfo.getID()), reviewer, "刚刚", myInfo.getICON_URL(),
							Build.MODEL);
					// The new comment is inserted at the top, shown as "刚刚" with this device's
					// model, and the server total is raised by one without reloading.
					comments.add(0, replyComment);
					adapter.setComments(comments);
					adapter.notifyDataSetChanged();
					lenjoyDetailInfo.setCommentCount(lenjoyDetailInfo.getCommentCount() + 1);
					refreshCommentsListCount();
					isBackResultCode = true;
					Toast.makeText(context, "评论成功！", Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(context, (String) result[1], Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// Dismisses any earlier dialog, then shows a progress dialog that neither back nor an
			// outside tap can cancel.
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			dialog = new Dialog(context, AR.style.Theme_Dialog);
			dialog.setContentView(AR.layout.my_progress_dialog);
			TextView tv = (TextView) dialog.findViewById(AR.id.tv);
			tv.setText("正在提交评论，请稍后");
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			// The submit event is recorded on a clone with its own type and action.
			DataCollectInfo info = datainfo.clone();
			info.setType("10");
			info.setAction("4");
			DataCollectManager.addRecord(info);
			super.onPreExecute();
		}
	}

	private int jumpPosition = 0;
	private String commentID;

	@Override
	public void onBackPressed() {
		// While the editor is open, back only closes it, or does nothing during a slide, and never
		// leaves the screen.
		if (commentEditBg.getVisibility() == View.VISIBLE) {
			if (!(Boolean) commentEditBottomBar.getTag()) {
				closeCommentEditLayer(200);
			}
			return;
		}
		super.onBackPressed();
	}

	/**
	 * 作用:重写返回方法
	 * */
	public void finish() {
		// Only set after a vote or a posted comment; POSITION echoes the launch position so the
		// caller can update that list item.
		if (isBackResultCode) {
			DLog.i("appdev", "LenjoyAppListDetailActivity,设置回调值......");
			Intent intent = new Intent();
			intent.putExtra("POSITION", jumpPosition);
			intent.putExtra("COMMENT_COUNT", lenjoyDetailInfo.getCommentCount());
			intent.putExtra("IS_PRAISE", isClickPraise);
			intent.putExtra("IS_BAD_PRAISE", isClickBadPraise);
			this.setResult(10001000, intent);
		}
		super.finish();
	}

	/**
	 * 是否打开话语权编辑
	 * */
	private boolean isEditComment;

	/**
	 * A fire-and-forget thread whose response is ignored; the like is already cached and shown
	 * locally.
	 */
	private void doPraise(final int lenjoyId, final UserInfo userInfo) {
		new Thread(new Runnable() {
			public void run() {
				LenjoyNet.doParise(lenjoyId, userInfo.getUSER_NAME(), userInfo.getIMEI(), Build.MODEL,
						userInfo.getUSER_TYPE_FLAG());
			}
		}).start();
	}

	/**
	 * Fire-and-forget like doPraise; the local dislike state does not depend on this response.
	 */
	private void doBadPraise(final int lenjoyId, final UserInfo userInfo) {
		new Thread(new Runnable() {
			public void run() {
				LenjoyNet.doBadParise(lenjoyId, userInfo.getUSER_NAME(), userInfo.getIMEI(), Build.MODEL,
						userInfo.getUSER_TYPE_FLAG());
			}

		}).start();
	}

	private DataCollectInfo datainfo = null;

	@Override
	protected void onDestroy() {
		// Divider views have no download button, so the null check skips them and onDestory runs
		// only on app rows.
		for (int i = 0; i < appListContent.getChildCount(); i++) {
			DownloadProgressButton downloadBtn = (DownloadProgressButton) appListContent.getChildAt(i).findViewById(
					AR.id.detail_act_button);
			if (downloadBtn != null)
				downloadBtn.onDestory();
		}
		super.onDestroy();
	}

}
