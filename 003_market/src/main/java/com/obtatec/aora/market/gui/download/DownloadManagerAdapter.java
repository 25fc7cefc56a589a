/*
 * Binds a list of DownloadInfo records to download-manager row views and refreshes that list from
 * the download manager's sorted task list each time the data set changes. Each inflated row keeps
 * its ViewHolder in its tag, and the holder's listeners are rebound to the current record on every
 * bind. Tapping a row opens a panel under it, one row at a time. pushKey holds the package name of
 * the open row and pushView's tag holds its holder, so a rebind can restore the panel and a tap on
 * another row can close the previous one. The delete and detail buttons carry their record in the
 * view tag and share one listener each across all rows.
 */
package com.obtatec.aora.market.gui.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.market.control.MarketPreferences;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.gui.download.view.DownloadNewButton;
import com.obtatec.aora.market.module.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadManagerAdapter extends DownloadBaseAdapter<DownloadManagerAdapter.ViewHolder> {
    private static final String TAG = "DownloadManagerAdapter";
    private List<DownloadInfo>  infosList                 = null;
    private List<ViewHolder>    holdersList               = null;
    /**
     * A detached View used only to hold a tag: the ViewHolder whose panel is open, or null when
     * none is.
     */
    private View                pushView                  = null;
    /**
     * Package name of the row whose panel is open. The empty string means no row is open, and it
     * is compared with equals against each bound record's package name.
     */
    private String              pushKey                   = "";
    private ListView            listView                  = null;
    /**
     * Template for the detail-page record. detailClickListener clones it on each tap, so the
     * position and type set there never change the template.
     */
    private DataCollectInfo     datainfo                  = null;

    public DownloadManagerAdapter(Context context, List<DownloadInfo> infosList, ListView listView) {
        super(context);
        this.infosList = infosList;
        this.listView = listView;
        this.pushView = new View(context);
        setUpdateProgress(true);
        setSort(true);
        datainfo = new DataCollectInfo();
        // This page value is carried into every clone made in detailClickListener.
        datainfo.setPage("10");
    }

    @Override
    public int getCount() {
        // The count always follows the current infosList, which notifyDataSetChanged replaces on
        // each refresh.
        return infosList.size();
    }

    public List<DownloadInfo> getInfosList() {
        return infosList;
    }

    public Object getItem(int position) {
        return infosList.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position. Because the list is re-sorted on each refresh, an id can
        // point to a different record after a reload.
        return position;
    }

    public String getPushKey() {
        return pushKey;
    }

    /**
     * An inflated row gets a holder once and keeps it in its tag, so a recycled view skips the
     * findViewById lookups in ViewHolder.init and is only rebound to the record at this position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = (RelativeLayout) View.inflate(context, AR.layout.download_manage_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The holder is handed to the base adapter under the row's package name before its content
        // is filled in.
        addToViewHolder(infosList.get(position).getPackageName(), holder);
        setDownloadData(holder, infosList.get(position));

        return convertView;
    }

    @Override
    protected List<ViewHolder> getHoldersList() {
        // Each call replaces holdersList with a new empty list and returns it to the base class.
        holdersList = new ArrayList<DownloadManagerAdapter.ViewHolder>();
        return holdersList;
    }

    @Override
    public void notifyDataSetChanged() {
        // The list passed to the constructor is only used until the first refresh. After that,
        // rows always mirror the manager's sorted task list.
        List<DownloadInfo> list = manager.getSortedAllTaskInfo();
        setInfosList(list);
        // The hook runs before the redraw, and super is still called, so the list view also clears
        // its rows when the list is empty.
        if (list.size() == 0) {
            noDownloadTask();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Has no body here; it is called only when a refresh finds no tasks, so a subclass can
     * override it to show an empty state.
     */
    public void noDownloadTask() {

    }

    /**
     * One instance serves every row. The record to delete is read from the button tag that
     * setDownloadData sets on each bind.
     */
    private View.OnClickListener onDeleteListener = new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          DownloadInfo info = (DownloadInfo) v
                                                                  .getTag();
                                                          MarketPreferences pre = MarketPreferences
                                                                  .getInstance(context);
                                                          if (info != null) {
                                                              // In state 3, a tap is ignored while the package is
                                                              // still being installed, so the task is never
                                                              // deleted during installation.
                                                              if (info.getState() == 3) {
                                                                  if (softwareManager
                                                                          .isInstalling(info
                                                                                  .getPackageName())) {
                                                                      DLog.v(TAG, "安装中，不能取消");
                                                                      return;
                                                                  }
                                                              }
                                                              if (info != null) {
                                                                  // The record is deleted along with the preference
                                                                  // value read from MarketPreferences for this
                                                                  // context.
                                                                  manager.deleteDownload(
                                                                          info,
                                                                          pre.getDeleteDownloadPackage());
                                                                  DLog.v(TAG,
                                                                          "downloadmanager delete "
                                                                                  + "用户点击取消下载任务"
                                                                                  + info.getName()
                                                                                  + " "
                                                                                  + info.getPackageName());
                                                              }
                                                          }
                                                      }
                                                  };
    private View.OnClickListener detailClickListener = new View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View v) {
                                                        	  // The tapped record comes from the button tag. Its
                                                        	  // index in the current list becomes the position
                                                        	  // string, for example "2" for the third row, or "-1"
                                                        	  // if the list was replaced and no longer holds it.
                                                        	  DownloadInfo temp= (DownloadInfo) v.getTag();
                                                        	  DataCollectInfo info=datainfo.clone();
                                                        	  info.setPosition((infosList.indexOf(temp)+""));
                                                        	  info.setType("1");
                                                        	  // The detail page is given an AppInfo built from the
                                                        	  // download record's name, size, icon, URL, package
                                                        	  // name and soft id.
                                                        	  AppInfo app=new AppInfo();
                                                        	  app.setName(temp.getName());
                                                        	  app.setSize(temp.getFormatSize());
                                                        	  app.setIconUrl(temp.getIconUrl());
                                                        	  app.setDownloadUrl(temp.getUrl());
                                                        	  app.setPackageName(temp.getPackageName());
                                                        	  app.setSoftId(temp.getSoftId());
                                                        	  IntroductionDetailActivity.startIntroductionActivity(context,app,info);
                                                          }
                                                      };

    @Override
    protected void setDownloadData(ViewHolder holder, DownloadInfo info) {
        imageLoader.displayImage(info.getIconUrl(), holder.icon, options);
        holder.appName.setText(info.getName());
        // Both bars always get the same percent, and only their visibility decides which one
        // shows. State 2 shows stoppresent; every other state shows present.
        holder.stoppresent.setProgress(info.getPercent());
        holder.present.setProgress(info.getPercent());
        if (info.getState() == 2) {
            holder.stoppresent.setVisibility(View.VISIBLE);
            holder.present.setVisibility(View.GONE);
        } else {
            holder.present.setVisibility(View.VISIBLE);
            holder.stoppresent.setVisibility(View.GONE);
        }
        // Below 100 percent the text is "<downloaded>/<total>", for example at 40 percent. At
        // exactly 100 it shows only the total size with a label.
        if (info.getPercent() != 100) {
            holder.size.setText(info.getFormatDownloadSize() + "/" + info.getFormatSize());
        } else {
            holder.size.setText("大小："+info.getFormatSize());
        }
        holder.downloadStateButton.setInfo(info.getPackageName());
        
        // Rows are recycled, so the button listener and the row listener must be pointed at this
        // record on every bind, or a tap would act on the row's previous item.
        holder.listener.setDownloadListenerInfo(info);
        holder.showPushOnClickListener.setViewHolderAndDownloadInfo(holder, info);
        holder.mainLayout.setOnClickListener(holder.showPushOnClickListener);
        holder.downloadStateButton.setOnClickListener(holder.listener);
        holder.delete.setTag(info);
        holder.delete.setOnClickListener(onDeleteListener);
        holder.appInfo.setTag(info);
        holder.appInfo.setOnClickListener(detailClickListener);
        // Panel visibility is rebuilt from pushKey on every bind, so a recycled view shows the
        // panel only if it now holds the open package. The divider uses INVISIBLE rather than
        // GONE, which keeps its space.
        if (getPushKey().equals(info.getPackageName())) {
            holder.pushLayout.setVisibility(View.VISIBLE);
            holder.lineImageView.setVisibility(View.VISIBLE);
        } else {
            holder.pushLayout.setVisibility(View.GONE);
            holder.lineImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * getCount and getView read this reference directly, so the new list takes effect on the next
     * redraw.
     */
    public void setInfosList(List<DownloadInfo> infosList) {
        this.infosList = infosList;
    }

    public void setPushKey(String pushKey) {
        this.pushKey = pushKey;
    }

    /**
     * 
     * 该Adapter的UI holder
     * 
     */
    public class ViewHolder extends DownloadViewHolder {
        public LinearLayout         pushLayout;
        public Button               delete;
        public RelativeLayout       mainLayout;
        public ProgressBar          present;
        public ProgressBar          stoppresent;

        public ImageView            icon;
        public TextView             appName;
        public TextView             size;
        public DownloadNewButton    downloadStateButton;
        public DownloadOnClickListener listener;
        public ShowPushOnClickListener showPushOnClickListener;
        public Button               appInfo;
        public View                 lineImageView;

        /**
         * baseView comes from the base holder; init runs once per inflated row.
         */
        public ViewHolder(View convertView) {
            super(convertView);
            init();
        }

        public void init() {
            pushLayout = (LinearLayout) baseView.findViewById(AR.id.downloadManager_push_lay);
            delete = (Button) baseView.findViewById(AR.id.downloadManager_cancel_button);
            mainLayout = (RelativeLayout) baseView.findViewById(AR.id.downloadManager_mainLay);
            present = (ProgressBar) baseView.findViewById(AR.id.downloadPresent);
            stoppresent = (ProgressBar) baseView.findViewById(AR.id.downloadstopPresent);
            icon = (ImageView) baseView.findViewById(AR.id.downloadManager_soft_icon);
            appName = (TextView) baseView.findViewById(AR.id.downloadManager_AppName);
            size = (TextView) baseView.findViewById(AR.id.downloadManager_packageSize);
            downloadStateButton = (DownloadNewButton) baseView.findViewById(AR.id.downloadManager_button);
            
            appInfo=(Button)baseView.findViewById(AR.id.downloadManager_detail_button);
            // These listener instances live as long as the row view. setDownloadData only swaps
            // the record they act on.
            listener = new DownloadOnClickListener(context);
            showPushOnClickListener = new ShowPushOnClickListener();
            lineImageView = baseView.findViewById(AR.id.split_up_down);
        }
    }

    /**
     * Toggles the panel of the row it is bound to. It shares pushKey and pushView with every other
     * row's listener, so the pair always describes the single open row.
     */
    public class ShowPushOnClickListener implements View.OnClickListener {
        private ViewHolder  holder = null;
        private DownloadInfo info   = null;

        public void onClick(View v) {
            if (holder != null && info != null) {
                // Whatever holder is stored in pushView is closed first, so at most one panel
                // stays open. If that holder has since been rebound to another row, the panel is
                // simply re-derived from pushKey the next time that row is bound.
                ViewHolder tempViewHolder = (ViewHolder) pushView.getTag();
                if (tempViewHolder != null) {
                    tempViewHolder.pushLayout.setVisibility(View.GONE);
                    tempViewHolder.lineImageView.setVisibility(View.INVISIBLE);
                    pushView.setTag(null);
                }
				// show the push layout for a newly tapped item, hide it when the same item is tapped again
				if (!getPushKey().equals(info.getPackageName())) {
					holder.pushLayout.setVisibility(View.VISIBLE);
					holder.lineImageView.setVisibility(View.VISIBLE);
					// The key, the holder and the scroll are set together, so a later tap on any
					// row can find and close this panel.
					setPushKey(info.getPackageName());
					pushView.setTag(holder);
					smoothScroll(info.getPackageName());
				} else {
					holder.pushLayout.setVisibility(View.GONE);
					holder.lineImageView.setVisibility(View.INVISIBLE);
					pushView.setTag(null);
					// Resetting to the empty string means no record's package name matches on
					// later binds.
					setPushKey("");
				}
			}
        }

        /**
         * Called on every bind, so the listener always acts on the record and holder currently
         * shown in its row.
         */
        public void setViewHolderAndDownloadInfo(ViewHolder holder, DownloadInfo info) {
            this.holder = holder;
            this.info = info;
        }
    }

    /**
     * Scrolls only when the opened package is at the first or last visible position; rows in the
     * middle are left in place.
     */
    protected void smoothScroll(String packageName) {
        int curPosition = listView.getFirstVisiblePosition();
        if (infosList.get(curPosition).getPackageName().equals(packageName)) {
        	// The first visible row may be partly cut off at the top, so scrolling to it brings
        	// its opened panel into view.
        	listView.smoothScrollToPosition(curPosition);
        } else {
            int lastPosition = listView.getLastVisiblePosition();
            if (infosList.get(lastPosition).getPackageName().equals(packageName)) {
            	// The scroll is posted so it runs after the list lays out the newly visible panel.
            	// It reads the last visible position again at that time instead of reusing
            	// lastPosition.
            	listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.smoothScrollToPosition(listView.getLastVisiblePosition());
                    }
                });
            }
        }
    }
}
