/*
 * Binds rank entries to rows of a ListView, reusing inflated rows through a ViewHolder stored in
 * each view's tag. Rows alternate between two backgrounds; the first three positions show a medal
 * drawable instead of a rank number and each tier gets its own text colour. The holder field is
 * shared state: getView sets it for the current row before setRanklistColor reads it, so that call
 * only works during or after getView.
 */
package com.obtatec.aora.integral.gui.rank;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import biz.AR;
import biz.AR;
import biz.AR;
import biz.AR;

import com.obtatec.aora.integral.module.IntegralRankInfo;

import java.util.List;

public class IntegralRankAdapter extends BaseAdapter {
	private Context mcontext;

	private List<IntegralRankInfo> ranklist;

	/**
	 * Holds the holder of the row most recently bound; setRanklistColor depends on it.
	 */
	private ViewHolder holder;

	public IntegralRankAdapter(Context context, List<IntegralRankInfo> ranklist) {
		super();
		this.mcontext = context;
		this.ranklist = ranklist;
	}

	public int getCount() {
		return ranklist.size();
	}

	@Override
	public Object getItem(int pos) {
		return ranklist.get(pos);
	}

	/**
	 * The row position doubles as the item id.
	 */
	public long getItemId(int pos) {
		return pos;
	}

	class ViewHolder {
		TextView top_id;
		TextView top_rank;
		ImageView top_icon_rank;
		TextView top_gold;

	}


	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the ListView supplies the row layout params.
			view = LayoutInflater.from(mcontext).inflate(AR.layout.ranklist_view,
					null);

			holder.top_rank = (TextView) view.findViewById(AR.id.tv_rank);

			holder.top_id = (TextView) view.findViewById(AR.id.tv_useId);

			holder.top_gold = (TextView) view.findViewById(AR.id.tv_gold);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Odd positions get the ranklist2 colour and even ones white, e.g. position 3 is
		// ranklist2.
		if (position % 2 == 1) {
			view.setBackgroundResource(AR.color.ranklist2);
		} else {
			view.setBackgroundResource(AR.color.white);
		}
		if(position == 0){
			setRanklistColor(mcontext.getResources().getColor(AR.color.rank1));
			// Text is cleared because a recycled row may still carry a rank number from position 3
			// or later.
			holder.top_rank.setText("");
			holder.top_rank.setBackgroundResource(AR.drawable.rank_one);
		}else if(position == 1){
			setRanklistColor(mcontext.getResources().getColor(AR.color.rank2));
			holder.top_rank.setText("");
			holder.top_rank.setBackgroundResource(AR.drawable.rank_two);
		}else if(position == 2){
			setRanklistColor(mcontext.getResources().getColor(AR.color.rank3));
			holder.top_rank.setText("");
			holder.top_rank.setBackgroundResource(AR.drawable.rank_three);
			
		}else{
			setRanklistColor(mcontext.getResources().getColor(AR.color.rank4));
			holder.top_rank.setText(ranklist.get(position).getRankId());
			// Color.alpha(0) yields 0, a transparent background, which removes a medal drawable
			// left on a recycled row.
			holder.top_rank.setBackgroundColor(Color.alpha(0));
		}
		
		
		holder.top_id.setText(ranklist.get(position).getRankSurname());
		holder.top_gold.setText(ranklist.get(position).getRankglod());
		return view;
	}

	/**
	 * Does not notify observers; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setRanklist(List<IntegralRankInfo> ranklist) {
		this.ranklist = ranklist;

	}

	/**
	 * Takes a resolved colour value, not a resource id, and applies it to all three texts of the
	 * current holder.
	 */
	public void setRanklistColor(int id) {
		holder.top_rank.setTextColor(id);
		holder.top_id.setTextColor(id);
		holder.top_gold.setTextColor(id);
	}
}
