/*
 * Shows a list of app-name hints and narrows it by prefix through its own Filter. The first
 * filtering run copies the current list into mOriginalValues, and every later run filters that
 * copy, so a list passed to setmObjects afterwards is shown but never filtered. publishResults
 * swaps mObjects for the result, and getCount, getItem and getView all read from mObjects.
 */
package com.obtatec.aora.market.gui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import java.util.ArrayList;
import java.util.List;

public class SearchHintAdapter extends BaseAdapter implements Filterable {

	private List<String> mObjects;
	private Context mContext;
	private ArrayFilter mFilter;
	private ArrayList<String> mOriginalValues;
	private final Object mLock = new Object();
	/**
	 * Caps the matches per filtering run; a value of zero or less means no cap.
	 */
	private int maxMatch = 100;
	public static final int ALL = -1;

	public SearchHintAdapter(Context context, List<String> appNames) {
		this.mContext = context;
		mObjects = appNames;
	}

	@Override
	public int getCount() {
		return this.mObjects.size();
	}

	/**
	 * <p>
	 * An array filter constrains the content of the array adapter with a
	 * prefix. Each item in the array is tested against the prefix. If an item
	 * starts with the prefix, the item is accepted. If not, the item is
	 * removed.
	 * </p>
	 */
	private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// The snapshot is taken once, under the lock, and later runs read from it instead of
			// from mObjects.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<String>(mObjects);// 初始化
				}
			}

			// A null or empty prefix restores a copy of the whole snapshot.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<String> list;
				synchronized (mLock) {
					list = new ArrayList<String>(mOriginalValues);
				}
				results.values = list;
				results.count = list.size();
			} else {
				// Only the prefix is lowercased, and each value is compared as stored, so a match
				// depends on the case the values already have.
				String prefixString = prefix.toString().toLowerCase();

				ArrayList<String> values = mOriginalValues;
				int count = values.size();

				ArrayList<String> newValues = new ArrayList<String>(count);
				for (int i = 0; i < count; i++) {
					String value = values.get(i);
					if (value.startsWith(prefixString)) {
						newValues.add(value);// 过滤掉不符合的
					}
					// With maxMatch 100 and ALL -1 the test is size > 99, so the loop stops once
					// 100 matches are collected.
					if (maxMatch > 0 && newValues.size() > ALL + maxMatch)
						break;
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence prefix,
				FilterResults results) {
			if (results != null) {
				mObjects = (List<String>) results.values;
				// When nothing matches, the list is invalidated instead of just being told of a
				// change.
				if (results.count > 0) {
					SearchHintAdapter.this.notifyDataSetChanged();
				} else {
					SearchHintAdapter.this.notifyDataSetInvalidated();
				}
			}
		}
	}

	@Override
	public Filter getFilter() {
		if (this.mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	@Override
	public String getItem(int position) {

		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getPosition(String item) {
		return mObjects.indexOf(item);
	}

	private ViewHolder holder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (convertView == null) {
			v = (RelativeLayout) View.inflate(mContext,
					AR.layout.search_hint, null);
			// The holder looks up the text view once, when the row is inflated, and is kept in the
			// view's tag for reuse.
			holder = new ViewHolder(v);
			holder.setAppName(holder.getAppName());
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}

		holder.appName.setText(this.getItem(position).toString());
		return v;
	}

	static class ViewHolder {

		private final View baseView;

		public TextView appName;

		public ViewHolder(View v) {
			baseView = v;
		}

		public TextView getAppName() {
			return (TextView) baseView.findViewById(AR.id.searchHintText);
		}

		public void setAppName(TextView appName) {
			this.appName = appName;
		}
	}

	public List<String> getmObjects() {
		return mObjects;
	}

	public void setmObjects(List<String> mObjects) {
		this.mObjects = mObjects;
	}
}
