package com.obtatec.aora.market.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.gui.exercise.ExerciseDetailsActivity;
import com.obtatec.aora.market.gui.game.ClassifyDetailActivity;
import com.obtatec.aora.market.gui.lenjoy.LenjoyAppDetailActivity;
import com.obtatec.aora.market.gui.lenjoy.LenjoyAppListDetailActivity;
import com.obtatec.aora.market.gui.special.ExerciseInfomationActivity;
import com.obtatec.aora.market.gui.special.SpecialInfomationActivity;
import com.obtatec.aora.market.gui.special.SuperSpecialActivity;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.module.CategoryInfo;
import com.obtatec.aora.market.module.EvaluatInfo;
import com.obtatec.aora.market.module.LenjoyInfo;
import com.obtatec.aora.market.module.RecommendAdInfo;

import java.util.List;

/**
 * 打开广告位/分类。广告类型：1 应用(id=软件id)，2 专题(id=专题id)，3 网页(content=网址)，
 * 4 资讯(content=网址)，5 活动(content=EvaluatInfo)，7 超级专题(content=网址)，8 乐享(content=LenjoyInfo)
 */
public class BannerstartUtil {
	public static final int TYPE_APP = 1;
	public static final int TYPE_SPECIAL = 2;
	public static final int TYPE_WEB = 3;
	public static final int TYPE_INFORMATION = 4;
	public static final int TYPE_EXERCISE = 5;
	public static final int TYPE_SUPER_SPECIAL = 7;
	public static final int TYPE_LENJOY = 8;

	public static void startBannerDetails(RecommendAdInfo ad, Context c, DataCollectInfo info) {
		Object content = ad.getContent();
		switch (ad.getType()) {
		case TYPE_APP:
			info.setType("1");
			IntroductionDetailActivity.startIntroductionActivityForSoftId(c, ad.getId(), info);
			break;
		case TYPE_SPECIAL: {
			info.setType("2");
			Intent intent = new Intent(c, SpecialInfomationActivity.class);
			intent.putExtra("specialId", ad.getId());
			intent.putExtra("DATACOLLECT_INFO", info);
			start(c, intent);
			break;
		}
		case TYPE_WEB:
			start(c, new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(content))));
			DataCollectManager.addRecord(info, "vid", ad.getId());
			break;
		case TYPE_INFORMATION:
		case TYPE_SUPER_SPECIAL: {
			info.setType(ad.getType() == TYPE_INFORMATION ? "7" : "9");
			Intent intent = new Intent(c, ad.getType() == TYPE_INFORMATION ? ExerciseInfomationActivity.class
					: SuperSpecialActivity.class);
			intent.putExtra("skipUrl", String.valueOf(content));
			intent.putExtra("vid", ad.getId());
			intent.putExtra("NAME", ad.getName());
			intent.putExtra("DATACOLLECT_INFO", info);
			start(c, intent);
			break;
		}
		case TYPE_EXERCISE:
			info.setType("5");
			if (content instanceof EvaluatInfo) {
				ExerciseDetailsActivity.startExerciseDetailsActivity(c, (EvaluatInfo) content, info);
			}
			break;
		case TYPE_LENJOY:
			if (content instanceof LenjoyInfo && c instanceof Activity) {
				LenjoyInfo lenjoy = (LenjoyInfo) content;
				if (lenjoy.getType() == 0) {
					LenjoyAppListDetailActivity.startLenjoyAppListDetail(c, lenjoy.getId() + "", false, info, 0);
				} else {
					LenjoyAppDetailActivity.startLenjoyAppDetail(c, lenjoy.getId() + "", false, info, 0);
				}
			}
			break;
		default:
			DLog.w("BannerstartUtil", "unknown banner type " + ad.getType());
			break;
		}
	}

	/** 打开应用所属分类：第三级分类为标签页，默认页为应用所在的那一个 */
	public static void startClassify(Context c, AppInfo app, DataCollectInfo info) {
		startClassify(c, app, String.valueOf(app.getClassifyThreeId()), info);
	}

	/** 打开应用所属分类，默认页为第三级分类threeId */
	public static void startClassify(Context c, AppInfo app, String threeId, DataCollectInfo info) {
		List<CategoryInfo> three = app.getClassifyThree();
		int size = three == null ? 0 : three.size();
		String[] ids = new String[size + 1];
		String[] names = new String[size + 1];
		ids[0] = String.valueOf(app.getClassifyId());
		names[0] = "\u5168\u90e8";
		int defaultPage = 0;
		for (int i = 0; i < size; i++) {
			ids[i + 1] = three.get(i).getSortId();
			names[i + 1] = three.get(i).getSortName();
			if (ids[i + 1].equals(threeId)) {
				defaultPage = i + 1;
			}
		}
		Intent intent = new Intent(c, ClassifyDetailActivity.class);
		intent.putExtra("defaultPage", defaultPage);
		intent.putExtra("TITLE", app.getClassifyName());
		intent.putExtra("CLASSIFY_ID", ids);
		intent.putExtra("CLASSIFY_NAME", names);
		intent.putExtra("IS_GAME", app.getClassify() == 2);
		intent.putExtra("DATACOLLECT_INFO", info);
		start(c, intent);
	}

	private static void start(Context c, Intent intent) {
		if (!(c instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			c.startActivity(intent);
		} catch (Exception e) {
			DLog.e("BannerstartUtil", "start()#", e);
		}
	}
}
