package com.obtatec.aora.market.gui.special;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.module.PrefectureInfo;

import java.util.List;

/**
 * 专题列表：图片和标题，点击打开专题（网页专题打开网页）
 */
public class ExerciseRecomendAdapter extends BaseAdapter {
	private Context context;
	private List<PrefectureInfo> infos;
	private DataCollectInfo datainfo;

	public ExerciseRecomendAdapter(Context context, List<PrefectureInfo> infos, DataCollectInfo datainfo) {
		this.context = context;
		this.infos = infos;
		this.datainfo = datainfo;
	}

	public void setPrefectureInfos(List<PrefectureInfo> infos) {
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return infos == null ? 0 : infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, AR.layout.exercise_recomend_item, null);
		}
		final PrefectureInfo info = infos.get(position);
		ImageView pic = (ImageView) convertView.findViewById(AR.id.exercise_recomend_pic);
		((TextView) convertView.findViewById(AR.id.exercise_recomend_title)).setText(info.getTitle());
		ImageLoaderManager.getInstance().displayImage(info.getPicUrl(), pic,
				ImageLoaderManager.getInstance().getImageLoaderOptions());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataCollectInfo action = datainfo == null ? new DataCollectInfo() : datainfo.clone();
				Intent intent;
				if (info.getSkipUrl().length() > 0) {
					action.setType("9");
					intent = new Intent(context, SuperSpecialActivity.class);
					intent.putExtra("skipUrl", info.getSkipUrl());
					intent.putExtra("vid", String.valueOf(info.getId()));
					intent.putExtra("NAME", info.getTitle());
				} else {
					action.setType("2");
					intent = new Intent(context, SpecialInfomationActivity.class);
					intent.putExtra("specialId", String.valueOf(info.getId()));
				}
				intent.putExtra("DATACOLLECT_INFO", action);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
