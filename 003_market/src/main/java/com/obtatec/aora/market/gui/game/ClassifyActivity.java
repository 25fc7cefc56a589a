/*
 * Shows one category screen, either apps (type 1, the default) or games (type 2), chosen by the
 * CLASSIFY_TYPE extra that startClassifyActivity puts in. initData fetches a list of category
 * groups for that type. refreshView then builds a header table from the first group, two names per
 * row, and hands the whole list to GameClassifyAdapter. Tapping a header cell goes through
 * itemClicked, which opens ClassifyLableDetailActivity with that category's id and name plus a
 * copy of the page's data-collection info. tryAgain repeats the same load.
 */
package com.obtatec.aora.market.gui.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.module.CategoryInfo;
import com.obtatec.aora.market.net.CategoryNet;

import java.util.ArrayList;

/**
 * 游戏分类首界面
 */
public class ClassifyActivity extends MarketBaseActivity{	
	private ListView listview;//链表视图
	/**
	 * Each element is one group of categories; element 0 also feeds the header table built in
	 * refreshView.
	 */
	private ArrayList<CategoryInfo[]> data;//分类数据
	private GameClassifyAdapter adapter;//适配器
	private View headview;//headerview
	private View footview;//footerview
	private DataCollectInfo  datainfo=null;//统计数据
	private int type=1;//分类类型（1为应用分类，2为游戏分类）
	@Override
	protected void initCenterView() {
		type = getIntent().getIntExtra("CLASSIFY_TYPE", 1);
		// A type other than 1 or 2 leaves the title unchanged, but the value is still passed to
		// CategoryNet.getClassify.
		if (type == 1) {
			titleBarView.setTitle("应用分类");
		} else if (type == 2) {
			titleBarView.setTitle("游戏分类");
		} 
		datainfo=DataCollectManager.getCollectInfo(this);
		setCenterView(AR.layout.game_claasify_fragment);
		listview=(ListView)findViewById(AR.id.game_classify_listview);
		doLoadData();
		
		// Records the visit with no extra key/value pairs, using the info fetched above.
		DataCollectManager.addRecord(datainfo, new String[0]);
	}

	/**
	 * Static launcher: type becomes the CLASSIFY_TYPE read in initCenterView, and info travels as
	 * DATACOLLECT_INFO.
	 */
	public static void startClassifyActivity(int type,Context context,DataCollectInfo info) {
		Intent intent = new Intent(context, ClassifyActivity.class);
		intent.putExtra("CLASSIFY_TYPE", type);
		intent.putExtra("DATACOLLECT_INFO", info);
		context.startActivity(intent);
	}
	@Override
	protected boolean initData(Integer... v) {
		
		data=CategoryNet.getClassify(type);
		// A null or empty result counts as failure, so an empty category list is treated the same
		// as a failed request.
		if(data==null||data.size()==0){
			return false;
		}
		return true;
	}
	/**
	 * 点击该分类按钮
	 * @param data
	 * @param position
	 */
	private void itemClicked(final CategoryInfo[]data,int position){		
		Log.e("test", "点击位置:"+position+",name="+data[position].getSortName());
		// The changes go to the object returned by clone(), not to datainfo, which is cloned again
		// for the adapter in refreshView.
		DataCollectInfo info=datainfo.clone();
		info.setPosition("3");
		info.setAction("");
		info.setType("");
		Intent intent = new Intent(this, ClassifyLableDetailActivity.class);
		intent.putExtra("ID", data[position].getSortId());
		// IS_GAME is always false here, whatever type this screen shows.
		intent.putExtra("IS_GAME", false);
		intent.putExtra("TITLE", data[position].getSortName());
		intent.putExtra("DATACOLLECT_INFO", info);
		startActivity(intent);
	
	}
	@Override
	protected void refreshView(boolean v, Integer... p) {
		if(!v){
			showErrorView();
			return;
		}
		if(data.size()>0){
			// Removing the previous header and footer first keeps repeated loads, for example
			// through tryAgain, from stacking headers.
			if(listview.getHeaderViewsCount()>0&&headview!=null){
				listview.removeHeaderView(headview);
			}
			
			if(listview.getFooterViewsCount()>0&&footview!=null){
				listview.removeFooterView(footview);
			}
			footview=new View(this);
			// On older Android versions headers can only be added while the list has no adapter,
			// so the adapter is cleared here and set again at the end.
			listview.setAdapter(null);
			final CategoryInfo[]info=data.get(0);
			headview=View.inflate(this, AR.layout.classify_headview, null);
			TableLayout tableLay=(TableLayout)headview.findViewById(AR.id.classify_head_tablelayout);
			
			// Row count is length / 2 rounded up: 5 categories give 5/2 = 2 plus 1 for the
			// remainder, so 3 rows, the last holding index 4 and an empty second cell.
			int len=info.length/2;
			if((info.length%2)>0){
				len++;
			}
			for(int i=0;i<len;i++){
				//生成表头中的每一行（2个text）
				final TableRow tablerow= new TableRow(this);
				TableLayout.LayoutParams params=new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
				if(i>0){
					// Each row after the first gets a 1-pixel top margin, leaving a thin gap
					// between rows.
					params.setMargins(0, 1, 0, 0);
				}
				tablerow.setLayoutParams(params);
				tablerow.setOrientation(LinearLayout.HORIZONTAL);
						
				final TextView text1=(TextView)View.inflate(this, AR.layout.classify_lable_textview, null);
				final TextView text2=(TextView)View.inflate(this, AR.layout.classify_lable_textview, null);
				GameClassifyAdapter.initGridTextView(text1,0,0);
				GameClassifyAdapter.initGridTextView(text2,1,0);
				// offset is captured by the listeners below: row i=2 maps its two cells to indexes
				// 4 and 5 of info.
				final int offset=i*2;
				tablerow.addView(text1);
				tablerow.addView(text2);
				if(i*2<info.length){
					text1.setBackgroundColor(Color.WHITE);
					text1.setText(info[i*2].getSortName());
					text1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							itemClicked(info, offset);
						}
					});
				}else{
					// A cell past the end of info keeps the white background but gets no text and
					// no click listener.
					text1.setBackgroundColor(Color.WHITE);
				}
				if((1+i*2)<info.length){
					text2.setBackgroundColor(Color.WHITE);
					text2.setText(info[1+i*2].getSortName());
					text2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							itemClicked(info, offset+1);
						}
					});
				}else{
					text2.setBackgroundColor(Color.WHITE);
				}
				
				tableLay.addView(tablerow);				
			}			
			// false makes the header non-selectable, so list item clicks never fire for it; taps
			// are handled only by the cell listeners.
			listview.addHeaderView(headview,null,false);
		}
		adapter=new GameClassifyAdapter(this,data,false,datainfo.clone());
		listview.setAdapter(adapter);
		
		
	}
	@Override
	protected void tryAgain() {
		doLoadData();		
	}
}
