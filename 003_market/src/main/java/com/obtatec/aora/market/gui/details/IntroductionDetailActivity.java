package com.obtatec.aora.market.gui.details;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.gui.details.view.FullScreenShotsActivity;
import com.obtatec.aora.market.gui.details.view.IntroductionGradeLayout;
import com.obtatec.aora.market.gui.details.view.ScreenShotHorizontalScrollView;
import com.obtatec.aora.market.gui.details.view.ScreenShotsImageView;
import com.obtatec.aora.market.gui.download.view.DownloadProgressButton;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.gui.share.ShareActivity;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.module.AuthenticateItem;
import com.obtatec.aora.market.module.CategoryInfo;
import com.obtatec.aora.market.module.PermissionInfo;
import com.obtatec.aora.market.net.IntroductionDetailNet;
import com.obtatec.aora.market.net.IntroductionScreenShotsNet;
import com.obtatec.aora.market.net.MaylikeNet;
import com.obtatec.aora.market.util.BannerstartUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用详情：头部信息、下载、截图、介绍、评分、分类、权限、猜你喜欢
 */
public class IntroductionDetailActivity extends MarketBaseActivity {
	private static final String TAG = "IntroductionDetailActivity";
	private static final String APP_INFO = "APP_INFO";
	private static final String SOFT_ID = "SOFT_ID";
	private static final String DATACOLLECT_INFO = "DATACOLLECT_INFO";
	private static final int LOAD_DETAIL = 0;
	private static final int LOAD_MORE = 1;

	private AppInfo fromInfo;
	private String softId;
	private AppInfo detail;
	private ArrayList<String> hdShots;
	private List<AppInfo> likes;
	private DataCollectInfo datainfo;
	private DownloadProgressButton downloadBtn;

	public static void startIntroductionActivity(Context context, AppInfo appInfo, DataCollectInfo datainfo) {
		Intent intent = new Intent(context, IntroductionDetailActivity.class);
		intent.putExtra(APP_INFO, appInfo);
		start(context, intent, datainfo);
	}

	public static void startIntroductionActivityForSoftId(Context context, String softId, DataCollectInfo datainfo) {
		Intent intent = new Intent(context, IntroductionDetailActivity.class);
		intent.putExtra(SOFT_ID, softId);
		start(context, intent, datainfo);
	}

	private static void start(Context context, Intent intent, DataCollectInfo datainfo) {
		if (datainfo != null) {
			intent.putExtra(DATACOLLECT_INFO, datainfo);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doLoadData(LOAD_DETAIL);
	}

	@Override
	protected void initCenterView() {
		datainfo = DataCollectManager.getCollectInfo(this);
		fromInfo = (AppInfo) getIntent().getSerializableExtra(APP_INFO);
		softId = getIntent().getStringExtra(SOFT_ID);
		setCenterView(AR.layout.introduction_detail_main);
		downloadBtn = (DownloadProgressButton) findViewById(AR.id.introduction_detail_download);
		setTitleBarViewVisibility(true);
		titleBarView.setTitle(fromInfo != null && !TextUtils.isEmpty(fromInfo.getName()) ? fromInfo.getName() : "应用详情");
		ImageView share = new ImageView(this);
		share.setImageResource(AR.drawable.title_share);
		share.setPadding(0, 0, getResources().getDimensionPixelSize(AR.dimen.dip10), 0);
		share.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (detail != null) {
					String url = TextUtils.isEmpty(detail.getWapUrl()) ? detail.getDownloadUrl() : detail.getWapUrl();
					ShareActivity.share(IntroductionDetailActivity.this, "推荐应用《" + detail.getName() + "》 " + url, url,
							detail.getName());
				}
			}
		});
		titleBarView.setRightView(share);
	}

	@Override
	protected boolean initData(Integer... params) {
		if (params[0] == LOAD_DETAIL) {
			if (fromInfo != null && !TextUtils.isEmpty(fromInfo.getPackageName())) {
				detail = IntroductionDetailNet.getInstroductionDetailForPackageName(fromInfo.getPackageName());
			} else {
				detail = IntroductionDetailNet.getInstroductionDetailForSoftId(fromInfo != null ? fromInfo.getSoftId() : softId);
			}
			// 出错的返回也解析出一个空的AppInfo
			return detail != null && !TextUtils.isEmpty(detail.getName());
		}
		hdShots = IntroductionScreenShotsNet.getIntroductionScreenShots(detail.getSoftId());
		likes = MaylikeNet.getMayBeLikeList(detail.getPackageName());
		return true;
	}

	@Override
	protected void refreshView(boolean result, Integer... params) {
		if (params[0] == LOAD_MORE) {
			showMayLike();
			return;
		}
		if (!result) {
			showErrorView();
			return;
		}
		DLog.d(TAG, "detail of " + detail.getPackageName());
		titleBarView.setTitle(detail.getName());
		ImageLoaderManager.getInstance().displayImage(detail.getIconUrl(),
				(ImageView) findViewById(AR.id.introduction_detail_icon), ImageLoaderManager.getInstance().getImageLoaderOptions());
		((TextView) findViewById(AR.id.introduction_detail_name)).setText(detail.getName());
		((RatingBar) findViewById(AR.id.introduction_detail_stars)).setRating(detail.getAppStars());
		((TextView) findViewById(AR.id.introduction_detail_info)).setText("下载：" + detail.getDownload_region() + "  大小："
				+ detail.getSize() + "\n版本：" + detail.getUpdateVersionName() + "  " + detail.getProulgateTime()
				+ "\n开发者：" + detail.getDeveloper() + "  赞：" + detail.getPraiseCount());
		((TextView) findViewById(AR.id.introduction_detail_flags)).setText(getFlags());
		LinearLayout auth = (LinearLayout) findViewById(AR.id.introduction_detail_authenticate);
		for (AuthenticateItem item : detail.getAuthenticateItems()) {
			ImageView icon = new ImageView(this);
			int size = getResources().getDimensionPixelSize(AR.dimen.dip12) * 2;
			auth.addView(icon, new LinearLayout.LayoutParams(size, size));
			ImageLoaderManager.getInstance().displayImage(item.getIconUrl(), icon,
					ImageLoaderManager.getInstance().getImageLoaderOptions());
			TextView name = new TextView(this);
			name.setText(item.getName());
			auth.addView(name);
		}
		downloadBtn.setAppInfo(detail, datainfo.clone());
		downloadBtn.setInfo(detail.getPackageName());
		if (fromInfo != null && fromInfo.getvId() != 0) {
			downloadBtn.setVid(fromInfo.getvId() + "");
		}
		setScreenShots();
		((TextView) findViewById(AR.id.introduction_detail_description)).setText(detail.getDescription());
		((IntroductionGradeLayout) findViewById(AR.id.introduction_detail_grade)).setDataInfo(detail.getComment());
		setLink(AR.id.introduction_detail_video, detail.getVideoUrl());
		setLink(AR.id.introduction_detail_wap, detail.getWapUrl());
		setTags();
		StringBuilder permissions = new StringBuilder();
		for (PermissionInfo p : detail.getPermission()) {
			permissions.append(p.getPermissionTitle()).append("：").append(p.getPermissionDescrible()).append('\n');
		}
		((TextView) findViewById(AR.id.introduction_detail_permission)).setText(permissions.toString().trim());
		doLoadData(LOAD_MORE);
	}

	private String getFlags() {
		StringBuilder flags = new StringBuilder();
		flags.append(detail.isOfficial() ? "官方  " : "").append(detail.isSatety() ? "安全  " : "")
				.append(detail.isNotAD() ? "无广告  " : "").append(detail.isVirus() ? "有病毒  " : "")
				.append(detail.isPlugin() ? "含插件  " : "").append(detail.isFree() ? "免费" : "收费");
		if (detail.getIntegral() > 0) {
			flags.append("  送").append(detail.getIntegral()).append("金币");
		}
		return flags.toString();
	}

	private void setScreenShots() {
		ArrayList<String> shots = detail.getScreenShotsUrlNotHD().isEmpty() ? detail.getScreenShotsUrl()
				: detail.getScreenShotsUrlNotHD();
		LinearLayout ll = new LinearLayout(this);
		int padding = getResources().getDimensionPixelSize(AR.dimen.dip12);
		for (int i = 0; i < shots.size(); i++) {
			ScreenShotsImageView img = new ScreenShotsImageView(this);
			img.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(
					AR.dimen.screen_shot_img_width), getResources().getDimensionPixelSize(AR.dimen.screen_shot_img_height)));
			img.setPadding(i == 0 ? 0 : padding, 2, 0, 2);
			img.setScaleType(ScaleType.FIT_XY);
			img.setImageResource(AR.drawable.soft_introduction_default_screenshot);
			img.setTag(i);
			img.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(IntroductionDetailActivity.this, FullScreenShotsActivity.class);
					i.putExtra("POSITION", (Integer) v.getTag());
					i.putStringArrayListExtra("SCREENSHOTSURLS",
							hdShots != null && !hdShots.isEmpty() ? hdShots : detail.getScreenShotsUrl());
					startActivity(i);
				}
			});
			ImageLoaderManager.getInstance().displayImage(shots.get(i), img,
					ImageLoaderManager.getInstance().getImageLoaderOptions());
			ll.addView(img);
		}
		ScreenShotHorizontalScrollView strip = (ScreenShotHorizontalScrollView) findViewById(AR.id.introduction_detail_screenshots);
		strip.removeAllViews();
		strip.addView(ll);
	}

	private void setLink(int id, final String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		View link = findViewById(id);
		link.setVisibility(View.VISIBLE);
		link.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					DLog.e(TAG, "setLink()#no app for " + url, e);
				}
			}
		});
	}

	private void setTags() {
		LinearLayout tags = (LinearLayout) findViewById(AR.id.introduction_detail_tags);
		List<String> names = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();
		if (!TextUtils.isEmpty(detail.getClassifyName())) {
			names.add(detail.getClassifyName());
			ids.add(String.valueOf(detail.getClassifyThreeId()));
		}
		for (CategoryInfo c : detail.getClassifyThree()) {
			names.add(c.getSortName());
			ids.add(c.getSortId());
		}
		for (int i = 0; i < names.size(); i++) {
			final String id = ids.get(i);
			TextView tag = new TextView(this);
			tag.setText(names.get(i));
			tag.setPadding(0, 4, getResources().getDimensionPixelSize(AR.dimen.dip12), 4);
			tag.setTextColor(0xFF1E88E5);
			tag.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					BannerstartUtil.startClassify(IntroductionDetailActivity.this, detail, id, datainfo.clone());
				}
			});
			tags.addView(tag);
		}
	}

	private void showMayLike() {
		if (likes == null || likes.isEmpty()) {
			return;
		}
		findViewById(AR.id.introduction_detail_like_title).setVisibility(View.VISIBLE);
		LinearLayout row = (LinearLayout) findViewById(AR.id.introduction_detail_like);
		int size = getResources().getDimensionPixelSize(AR.dimen.dip12) * 4;
		for (final AppInfo app : likes) {
			LinearLayout item = new LinearLayout(this);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setPadding(0, 0, getResources().getDimensionPixelSize(AR.dimen.dip10), 0);
			ImageView icon = new ImageView(this);
			item.addView(icon, new LinearLayout.LayoutParams(size, size));
			ImageLoaderManager.getInstance().displayImage(app.getIconUrl(), icon,
					ImageLoaderManager.getInstance().getImageLoaderOptions());
			TextView name = new TextView(this);
			name.setSingleLine();
			name.setMaxWidth(size + size / 2);
			name.setText(app.getName());
			item.addView(name);
			item.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startIntroductionActivity(IntroductionDetailActivity.this, app, datainfo.clone());
				}
			});
			row.addView(item);
		}
	}

	@Override
	protected void tryAgain() {
		doLoadData(LOAD_DETAIL);
	}

	@Override
	protected void onDestroy() {
		if (downloadBtn != null) {
			downloadBtn.onDestory();
		}
		super.onDestroy();
	}
}
