package com.obtatec.aora.market.control;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.gui.exercise.ExerciseDetailsActivity;
import com.obtatec.aora.market.module.PopuWindowsPushInfo;
import com.obtatec.aora.market.module.PopuWindowsPushInfoList;
import com.obtatec.aora.market.net.PopuWindowsNet;
import com.obtatec.aora.market.util.MarketAsyncTask;

/**
 * 首页浮动推送图标：有缓存的推送时显示，可拖动（位置保存），点击打开第一条推送（活动或应用）并移出队列
 */
public class IconPushManager {
	private final ImageView pushIcon;
	private Context context;

	public IconPushManager(ImageView pushIcon) {
		this.pushIcon = pushIcon;
	}

	public void checkPushAndShow(Activity a) {
		context = a.getApplicationContext();
		if (pushIcon == null) {
			return;
		}
		PopuWindowsPushInfoList cache = PopuWindowsStorage.getCachInfo(context);
		show(cache);
		if (cache.getResultCode() != 0) {
			new MarketAsyncTask<Void, Void, PopuWindowsPushInfoList>() {
				@Override
				protected PopuWindowsPushInfoList doInBackground(Void... params) {
					PopuWindowsPushInfoList list = PopuWindowsNet.getPushAppInfos(UserStorage.getDefaultUserInfo(context));
					if (list != null && list.getResultCode() == 0) {
						PopuWindowsStorage.saveCachInfo(context, list, false);
						PopuWindowsStorage.setShowPopIcon(context, !list.getPushInfos().isEmpty());
					}
					return list;
				}

				@Override
				protected void onPostExecute(PopuWindowsPushInfoList list) {
					if (list != null && list.getResultCode() == 0) {
						show(list);
					}
				}
			}.doExecutor();
		}
	}

	private void show(final PopuWindowsPushInfoList list) {
		if (!PopuWindowsStorage.isShowPopIcon(context) || list.getPushInfos().isEmpty()) {
			pushIcon.setVisibility(View.GONE);
			return;
		}
		ImageLoaderManager.getInstance().displayImage(list.getPushInfos().get(0).getBannerIconUrl(), pushIcon,
				ImageLoaderManager.getInstance().getImageLoaderOptions());
		int[] xy = PopuWindowsStorage.getCachXY(context);
		if (xy[0] != 0 || xy[1] != 0) {
			pushIcon.setX(xy[0]);
			pushIcon.setY(xy[1]);
		}
		pushIcon.setVisibility(View.VISIBLE);
		pushIcon.setOnTouchListener(new View.OnTouchListener() {
			private float downX, downY, startX, startY;
			private boolean moved;

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = e.getRawX();
					downY = e.getRawY();
					startX = v.getX();
					startY = v.getY();
					moved = false;
					break;
				case MotionEvent.ACTION_MOVE:
					float dx = e.getRawX() - downX, dy = e.getRawY() - downY;
					if (moved || Math.abs(dx) + Math.abs(dy) > 10) {
						moved = true;
						v.setX(startX + dx);
						v.setY(startY + dy);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (moved) {
						PopuWindowsStorage.setCachXy(context, (int) v.getX(), (int) v.getY());
					} else {
						openFirst(v.getContext(), list);
					}
					break;
				}
				return true;
			}
		});
	}

	private void openFirst(Context c, PopuWindowsPushInfoList list) {
		PopuWindowsPushInfo push = list.getPushInfos().remove(0);
		PopuWindowsStorage.saveCachInfo(context, list, true);
		if (list.getPushInfos().isEmpty()) {
			PopuWindowsStorage.setShowPopIcon(context, false);
		}
		show(list);
		DataCollectInfo info = new DataCollectInfo();
		info.setPage("1");
		if (push.getEvaluatInfo() != null) {
			ExerciseDetailsActivity.startExerciseDetailsActivity(c, push.getEvaluatInfo(), info);
		} else if (!push.getApps().isEmpty()) {
			IntroductionDetailActivity.startIntroductionActivity(c, push.getApps().get(0), info);
		}
	}
}
