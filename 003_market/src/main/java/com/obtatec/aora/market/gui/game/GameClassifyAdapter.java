/*
 * Feeds a list of category groups to a list view, one group per row, skipping the first group in
 * the data list. In each group, element 0 is shown as an icon button and the remaining elements
 * are laid out two per row in a table. The table is rebuilt each time the row view is bound, since
 * row views are reused. Tapping the icon or a filled grid cell calls itemClicked, which opens
 * ClassifyDetailActivity with the ids and names of the whole group and the tapped element's index
 * as the default page.
 */
package com.obtatec.aora.market.gui.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.module.CategoryInfo;

import java.util.ArrayList;

public class GameClassifyAdapter extends BaseAdapter {

	Context context;
	ArrayList<CategoryInfo[]> data;
	int textSize = 0;
	int textPadding = 0;
	boolean isGame = true;
	private DataCollectInfo datainfo = null;
	public GameClassifyAdapter(Context con, ArrayList<CategoryInfo[]> data,
			boolean isGame,DataCollectInfo datainfo) {
		this.datainfo =datainfo;
		this.context = con;
		this.data = data;
		this.isGame = isGame;
		// 8 scaled pixels converted to pixels; adding 0.5 makes the int cast round to nearest
		// instead of truncating.
		textSize = (int) (0.5f + 8 * context.getResources().getDisplayMetrics().scaledDensity);
		textPadding = 1+context.getResources().getDimensionPixelSize(
				AR.dimen.dip14);

	}

	public static void initGridTextView(TextView tv, int leftMargin,
			int rightMargin) {
		tv.setBackgroundColor(Color.WHITE);
		tv.setSingleLine(false);
		// Width 10 with weight 1 makes the two cells of a row share its width equally; the 1-pixel
		// left margin given to the second cell leaves a thin divider.
		TableRow.LayoutParams params = new TableRow.LayoutParams(10, ViewGroup.LayoutParams.FILL_PARENT);
		params.weight = 1;
		params.setMargins(leftMargin, 0, rightMargin, 0);
		tv.setLayoutParams(params);
		tv.setGravity(Gravity.CENTER);

	}

	@Override
	public int getCount() {

		// Null or fewer than two groups gives no rows; otherwise there is one row per group after
		// the first, e.g. 4 groups give 3 rows.
		return (data != null && data.size() >= 2) ? (data.size() - 1) : 0;
	}

	@Override
	public CategoryInfo[] getItem(int position) {
		// Offsets by one to match getCount, so position 0 shows data.get(1).
		return data.get(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context,
					AR.layout.game_classify_list_item, null);
		}
		refreshViews(convertView, position);
		return convertView;
	}

	private void refreshViews(View convertView, int position) {

		CategoryInfo[] tempData = getItem(position);

		final CategoryInfo[] itemData = tempData;

		ImageView ivFirstIcon = (ImageView) convertView
				.findViewById(AR.id.first_classify);
		if (tempData.length > 0) {
			CategoryInfo cfi = tempData[0];

			ImageLoaderManager.getInstance().displayImage(
					cfi.getSortIcon(),
					ivFirstIcon,
					ImageLoaderManager.getInstance()
							.getImageLoaderOptions());
			convertView.findViewById(AR.id.first_button).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							itemClicked(itemData, 0);
						}
					});
		}

		TableLayout tableLayout = (TableLayout) convertView
				.findViewById(AR.id.table_layout);

		// The row view may be recycled, so table rows left from its previous group are cleared
		// first.
		tableLayout.removeAllViews();
		if (itemData.length == 1) {
			return;
		}
		ArrayList<CategoryInfo> gridData = new ArrayList<CategoryInfo>();
		for (int i = 1; i < itemData.length; i++) {
			gridData.add(itemData[i]);
		}
		int gridDataSize = gridData.size();

		// Two cells per row, rounded up: 5 sub-categories give 2 + 1 = 3 rows, and the last row
		// has an empty right cell.
		int rows = gridDataSize / 2;
		if (gridData.size() % 2 > 0) {
			// 不是二的倍数
			rows += 1;
		}
		for (int i = 0; i < rows; i++) {

			// offset indexes gridData, which starts at group element 1, so the cells pass offset +
			// 1 and offset + 2 as indices into the whole group; in the row with offset 4, the left
			// cell opens element 5.
			final int offset = i * 2;
			TableRow tr = new TableRow(context);
			TableLayout.LayoutParams tlayoutParams = new TableLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// Rows after the first get a 1-pixel top margin as a separator.
			if (i > 0) {
				tlayoutParams.setMargins(0, 1, 0, 0);
			}
			
			tr.setLayoutParams(tlayoutParams);
			tr.setOrientation(LinearLayout.HORIZONTAL);

			TextView tv0 = (TextView) View.inflate(context,
					AR.layout.classify_grid_textview, null);
			TextView tv1 = (TextView) View.inflate(context,
					AR.layout.classify_grid_textview, null);
			initGridTextView(tv0, 0, 0);
			initGridTextView(tv1, 1, 0);

			tr.addView(tv0);
			tr.addView(tv1);
			
			if (i * 2 < gridData.size()) {

				tv0.setBackgroundColor(Color.WHITE);
				tv0.setText(gridData.get(i * 2).getSortName());
				tv0.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						itemClicked(itemData, offset + 1);

					}
				});
			} else {
				tv0.setBackgroundColor(Color.WHITE);
			}

			if (1 + i * 2 < gridData.size()) {

				tv1.setBackgroundColor(Color.WHITE);
				tv1.setText(gridData.get(1 + i * 2).getSortName());
				tv1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						itemClicked(itemData, offset + 2);

					}
				});
			} else {
				tv1.setBackgroundColor(Color.WHITE);
			}

			tableLayout.addView(tr);
		}

	}

	private void itemClicked(CategoryInfo[] categoryInfo, int defaultPage) {
		// id and name are parallel arrays over the whole group, so defaultPage indexes both.
		String[] id = new String[categoryInfo.length];
		String[] name = new String[categoryInfo.length];
		for (int i = 0; i < categoryInfo.length; i++) {
			id[i] = categoryInfo[i].getSortId();
			name[i] = categoryInfo[i].getSortName();
		}
		Intent intent = new Intent(context, ClassifyDetailActivity.class);
		intent.putExtra("defaultPage", defaultPage);

		// TITLE takes the group's first name before name[0] is overwritten with a fixed label, so
		// the title keeps the parent category's name while the first CLASSIFY_NAME entry does not.
		intent.putExtra("TITLE", name[0]);
		intent.putExtra("CLASSIFY_ID", id);
		name[0] = "\u5168\u90e8";
		intent.putExtra("CLASSIFY_NAME", name);
		intent.putExtra("IS_GAME", isGame);
		intent.putExtra("DATACOLLECT_INFO", datainfo);
		context.startActivity(intent);
	}

}
