/*
 * Lays a flat list of AppInfo out as a grid. Each list row is a ViewHolderGroup holding columns
 * ViewHolder cells, and an element's index is row * columns + cell. getView binds a row, registers
 * its group under the row number through addToViewHolder, and fills it with setInfo or, for a
 * partial last row, setLastRowInfo. A download event reaches its cell in two steps: the element's
 * row is found among the visible rows, then the cell keyed by the package name. Subclasses supply
 * the cell view and its child holder, and bind data in setItemInfo and setDownloadItemInfo.
 */
package com.obtatec.aora.market.gui.download;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import biz.AR;
import biz.AR;
import biz.AR;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.market.module.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 能够表示多行多列的适配器的基类 重载此类需要实现相应的抽象方法
 */
public abstract class BucketListAdapter extends DownloadBaseAdapter<BucketListAdapter.ViewHolderGroup> {

	/** The line number */
	protected int rows = 0;
	/** The column number */
	protected int columns = 2;
	/** The context */
	protected Context ctx = null;
	/** The data that display */
	protected List<AppInfo> elements = null;
	/**
	 * Shared by every cell: width 0 with weight 1 makes the cells split the row width evenly.
	 */
	protected LinearLayout.LayoutParams params = null;
	protected ViewHolderGroup holderGroup = null;
	protected int space = 10;
	protected List<ViewHolderGroup> holderGroupsLists = null;
	protected AbsListView absListView;
	private final String Tag = "BucketListAdapter";
	
	public BucketListAdapter(Context context, List<AppInfo> list,
			AbsListView absListView) {
		super(context);
		this.absListView = absListView;
		this.elements = list;
		this.ctx = context;
		rows = getCount();
		params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
	}
	

	public int getColumns() {
		return columns;
	}

	/**
	 * Returns the number of rows by a ceiling division of elements.size() by columns. For example,
	 * 0 elements give 0, 2 give 1, 4 give 2, and 5 give 1 + 5/2 = 3. columns must be at least 1.
	 */
	@Override
	public int getCount() {
		if (elements.size() == 0) {
			return 0;
		}
		if (elements.size() <= columns) {
			return 1;
		}
		if (elements.size() % columns == 0) {
			return elements.size() / columns;
		}
		return 1 + elements.size() / columns;
	}

	protected List<AppInfo> getElements() {
		return elements;
	}

	protected abstract View getItemView();

	protected abstract Object getItemViewHolder();

	@Override
	protected List<ViewHolderGroup> getHoldersList() {
		holderGroupsLists = new ArrayList<ViewHolderGroup>();
		return holderGroupsLists;
	}

	protected DisplayMetrics getScreen() {
		return context.getResources().getDisplayMetrics();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		rows = getCount();
		ViewHolderGroup holder;
		
		if (convertView==null) {
			// Only a newly inflated row builds its cells; a recycled row keeps the cells it was
			// built with and is only re-bound.
			convertView = View.inflate(ctx, AR.layout.double_view_bg, null);
			holder = new ViewHolderGroup(convertView);
			holder.setList(holder.getList());
			convertView.setTag(holder);
		}else{
			holder = (ViewHolderGroup) convertView.getTag();
		}		
		// Keys the group by its row number as a string. A recycled group is re-keyed in place, and
		// the key check in addToViewHolder keeps it from being added twice.
		addToViewHolder(position+"", holder);
		
		// When elements.size() is not a multiple of columns, only the last row is partial; for
		// example, 5 elements in 2 columns leave row 2 holding one element.
		if (elements.size()%columns==0) {//能够整除
			holder.setInfo(position);
		}else{//不能整除
			if (position==rows-1) {//最后一行了
				holder.setLastRowInfo(position);
			}else{
				holder.setInfo(position);
			}
		}
		// A single row gets the top background, because position 0 is tested first.
		if (position==0) {
			holder.layout.setBackgroundResource(AR.drawable.list_up_bg);
		}else if (position == rows-1) {
			holder.layout.setBackgroundResource(AR.drawable.list_down_bg);
		}else {
			holder.layout.setBackgroundResource(AR.drawable.list_center_bg);
		}
		return convertView;
	}

	
	@Override
	protected ViewHolderGroup matchingTheRightHolder(DownloadInfo info) {
		
		if (holdersList.size()==0) {
			return null;
		}
		
		int realPosition = -1;
		// Scans only the element indexes of the visible rows; with 2 columns and rows 3 to 5
		// visible, that is indexes 6 to 11. Indexes past the end are clamped to the last element.
		// A match at index 9 gives row 9 / 2 = 4, which becomes realPosition only if it lies
		// within the visible range. The group keyed "4" is then returned.
		int firstIndex = absListView.getFirstVisiblePosition() * columns;
		int lastIndex = (absListView.getLastVisiblePosition() + 1) * columns;
		for (int i = firstIndex; i < lastIndex; i++) {
			int index = i;
			if (index>= elements.size()) {
				index = elements.size() - 1;
			}
			if (info.getPackageName().equals(elements.get(index).getPackageName())) {
				int start = absListView.getFirstVisiblePosition();
				int end = absListView.getLastVisiblePosition();
				int n = index / columns;
				while (start <= end) {
					if (start == n) {
						realPosition = start;
						break;
					}
					start++;
				}
				break;
			}
		}
		if (realPosition == -1) {
			return null;
		} else {
			// This override is needed because group keys are row numbers, not the package names
			// that the base matching compares against.
			for (int i = 0; i < holdersList.size(); i++) {
				if (holdersList.get(i).getKey().equals(realPosition + "")) {
					return holdersList.get(i);
				}
			}
		}
		return null;
	}
	
	
	@Override
	protected void setDownloadData(ViewHolderGroup holder, DownloadInfo info) {
		// Within the matched row, the cell keyed by the package name receives the update; if no
		// cell matches, nothing changes.
		for (ViewHolder h : holder.list) {
			if (h.getKey().equals(info.getPackageName())) {
				setDownloadItemInfo(info, h.baseView);
				break;
			}
		}
	}
	
	
	protected abstract void setDownloadItemInfo(DownloadInfo info, View view);

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setElements(List<AppInfo> elements) {
		this.elements = elements;
		rows = getCount();
	}

	protected abstract void setItemInfo(int position, AppInfo info, View view);
	


/**
 * 
 * 多行多列的支持 holder
 *
 */
public final class ViewHolderGroup extends DownloadViewHolder {
		public LinearLayout layout = null;
		public View baseView = null;
		public List<ViewHolder> list = null;

		public ViewHolderGroup(View view) {
			super(view);
			this.baseView = view;
			layout = (LinearLayout) view.findViewById(AR.id.doubleHorizontalLayout);
		}

		/**
		 * Each call creates columns new cells, and each cell's constructor adds another item view
		 * to layout, so this must run only once per inflated row.
		 */
		public List<ViewHolder> getList() {
			list = new ArrayList<BucketListAdapter.ViewHolder>();
			for (int i = 0; i < columns; i++) {
				ViewHolder holder = new ViewHolder(layout,i);	
				list.add(holder);
			}
			return list;
		}

		/**
		 * 
		 * @param index : 行的位置
		 */
		public void setInfo(int index) {
			// index is a row. With more than one column, cell k shows element k + index * columns;
			// for example, row 2 with 3 columns shows elements 6, 7 and 8. Every cell is made
			// visible again because a recycled group may have been a partial last row. With one
			// column the element index equals the row, and visibility is left unchanged.
			if (list == null || list.size() == 0) {
				return;
			}
			int temp = 0;
			for (ViewHolder holder : list) {
				if (getColumns() == 1) {
					holder.setInfo(index, elements.get(index));
				}else{
					int realIndex = temp + (index * columns);
					holder.setInfo(realIndex, elements.get(realIndex));
					list.get(temp).setVisibility(true);
				}
				temp++;
			}
		}

		public void setLastRowInfo(int index) {
			// Fills the first elements.size() % columns cells. For example, with 5 elements in 2
			// columns, row 2 has leaving 1: cell 0 shows element 4 and cell 1 is hidden. Showing
			// every cell before hiding the rest undoes any hiding left on a recycled group.
			int leaving = elements.size() % columns;

			int i = 0;
			for (i = 0; i < leaving; i++) {
				ViewHolder v = list.get(i);
				int realIndex = i+(index * columns);
				v.setInfo(realIndex,elements.get(realIndex));
			}
			int size = columns;
			if (leaving!=0) {
				for (int k = 0; k < columns; k++) {
					list.get(k).setVisibility(true);
				}
				for (int j = i; j < size; j++) {
					list.get(j).setVisibility(false);
				}
			}					
		}

		public void setList(List<ViewHolder> list) {
			this.list = list;
		}
	}

	/**
	 * 构造一个元素的实体类，包括该元素的布局参数的设定
	 * 
	 */
	public class ViewHolder {
		/**
		 * One grid cell inside a row's layout; index is its column position, which
		 * setItemLayoutParams uses to choose a gravity.
		 */
		public View baseView = null;
		/** 对应应用的包名 */
		public String key = null;
		public LinearLayout layout = null;
		public Object childViewHolder = null;
		public int index = 0;

		public ViewHolder(LinearLayout l, int i) {
			this.layout = l;
			this.index = i;
			// The subclass's getItemView and getItemViewHolder are called once per cell, so each
			// cell gets its own view and child holder.
			baseView = getItemView();
			baseView.setLayoutParams(params);
			layout.addView(baseView);
			childViewHolder = getItemViewHolder();
		}

		private void setItemLayoutParams(View view ,int grivity){
			if (view instanceof RelativeLayout) {
				((RelativeLayout)view).setGravity(grivity);
			}else if (view instanceof LinearLayout) {
				((LinearLayout)view).setGravity(grivity);
			}
		}
		
		
		
		
		public String getKey() {
			return key;
		}

		public void setInfo(int position, AppInfo info) {
			setKey(info.getPackageName());
			// The child holder is stored as the view's tag before setItemInfo runs, so the
			// subclass can fetch it from the view.
			baseView.setTag(childViewHolder);
			setItemInfo(position, info,baseView);
		}
		
		  /**
		   * 根据实际个数，动态调整item宽度 
		   */
		public void setItemLayoutParams() {
			// Acts only when the column count is odd and above 1. With 3 columns centerColumn is
			// 1: cell 0 aligns right, cell 1 centers and cell 2 gets no gravity. Each cell gets a
			// fixed width of screen width / columns and a height of 100 pixels. The shared params
			// field is replaced, so cells built afterwards use this size too.
			if (columns % 2 == 0 || columns <= 1){
				return;
			}
			int centerColumn = (columns -1)/2;
			
			params =new LinearLayout.LayoutParams(getScreen().widthPixels/columns,100);
			
			if (index < centerColumn) {
				setItemLayoutParams(baseView,Gravity.RIGHT);
			}else if (index == centerColumn) {
				setItemLayoutParams(baseView, Gravity.CENTER_HORIZONTAL);
			}else{
				setItemLayoutParams(baseView,Gravity.NO_GRAVITY);
			}
			baseView.setLayoutParams(params);
		}
		
		public void setKey(String key) {
			this.key = key;
		}

		/**
		 * 设置某个具体的item是否显示,是为了解决不能整除的问题
		 * 
		 * @param flag
		 */
		public void setVisibility(boolean flag) {
			// Uses GONE rather than INVISIBLE, so a hidden cell takes no space in the row.
			if (flag) {
				baseView.setVisibility(View.VISIBLE);
			} else {
				baseView.setVisibility(View.GONE);
			}
		}
	}
}
