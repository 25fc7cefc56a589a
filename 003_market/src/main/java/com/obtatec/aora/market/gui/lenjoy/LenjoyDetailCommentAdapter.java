/*
 * Binds a list of comments on an item to list rows, using two row layouts: a blank placeholder row
 * and a full comment row. For full rows, getView fills a cached ViewHolder with the reviewer,
 * date, text and device model, and loads the user icon. When a comment has a reply name, it
 * prefixes "@name: " and colours that prefix. Tapping the icon or the reviewer name opens the
 * current user's own page when the reviewer ID matches theirs, and otherwise opens that reviewer's
 * detail page, passing along the shared DataCollectInfo.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.gui.view.CircleCornerImageView;
import com.obtatec.aora.market.module.LenjoyDetailComment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class LenjoyDetailCommentAdapter extends BaseAdapter {
    
    private List<LenjoyDetailComment> comments;
    private Context context;
    /**
     * Holds the item bound by the latest getView call and is overwritten on every bind, so it only
     * reflects the most recently bound row.
     */
    private LenjoyDetailComment comment;
    /**
     * Replaced in the constructor by the pixel size of the dip10 dimension; 30 is only the value
     * held before that.
     */
    int dip10px = 30;
    float blankItemTextSize = 36.0F;
    private DataCollectInfo datainfo = null;
    
    
    /**
     * The context must be an Activity, because the constructor casts it to read the display width;
     * an Application context here throws ClassCastException.
     */
    public LenjoyDetailCommentAdapter(Context context , List<LenjoyDetailComment> comments, DataCollectInfo dataInfo) {
        this.comments = comments;
        this.context = context;
        datainfo = dataInfo;
        // Worked example for the scaling below: a 720px-wide display gives 36 * 720 / 1080 = 24.0.
        // The division is done in float, so widths that are not a multiple of 1080 keep their
        // fraction.
        dip10px = context.getResources().getDimensionPixelSize(AR.dimen.dip10);
        
        // scale the blank item text size by screen width relative to a 1080px reference
        blankItemTextSize = 36.0F*(((Activity)context).getWindowManager().getDefaultDisplay().getWidth()/1080.0F);
    }
    
    public List<LenjoyDetailComment> getComments() {
        return comments;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks for items or views and getItem is
        // never called on null.
        if (comments == null) {
            return 0;
        }
        return comments.size();
    }

    @Override
    public LenjoyDetailComment getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Blank rows inflate a fresh layout on every call and ignore convertView. Because
        // getViewTypeCount reports two types, a recycled convertView reaching the else branch was
        // built by that branch and carries a ViewHolder tag.
        if (getItemViewType(position) == 0) {
            return View.inflate(context, AR.layout.lenjoy_app_detail_comment_blank_item, null);
        } else {
            ViewHolder holder;
            if (convertView == null) {
                convertView = (RelativeLayout)View.inflate(context, AR.layout.lenjoy_detail_comments_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            comment = getItem(position);
            holder.comment_reviewer.setText(comment.getReviewer());
            holder.comment_date.setText(comment.getDate());
            
            if(comment.getReply_name() != null && !comment.getReply_name().equals(""))
            {
                String reply_prefix = "@" +comment.getReply_name() + ": ";
                SpannableStringBuilder lenjoyReplyString = new SpannableStringBuilder( reply_prefix + comment.getContent());
                // The span ends at length()-1, so the trailing space stays uncoloured. For reply
                // name "Ann", the prefix "@Ann: " has length 6 and the colour covers indices 0 to
                // 5, that is "@Ann:". The comment text after it keeps the default colour.
                lenjoyReplyString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")),
                        0, reply_prefix.length()-1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.comment_content.setText(lenjoyReplyString);
            }
            else{
                holder.comment_content.setText(comment.getContent());
            }
           
            holder.model_number.setText(comment.getModel_number());
            holder.icon.displayImage(comment.getUserIcon(), AR.drawable.lenjoy_default_icon);
            // Both listeners capture only the position and look the comment up when clicked. A
            // list swapped in through setComments is therefore read at click time.
            holder.icon.setOnClickListener(new UserDetailBtnClickListener(position));
            holder.comment_reviewer.setOnClickListener(new UserDetailBtnClickListener(position));
            return convertView;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The blank flag maps each item to type 0 or 1, which must stay below getViewTypeCount().
        if (getItem(position).isBlankItem()) {
            return 0;
        } else {
            return 1;
        }
    }

    class UserDetailBtnClickListener implements View.OnClickListener {
        private int position;
        
        public UserDetailBtnClickListener(int position) {
            this.position = position;
        }
        
        @Override
        public void onClick(View v) {
            UserInfo ui = UserStorage.getDefaultUserInfo(context);
            LenjoyDetailComment comment = comments.get(position);
            // Changes the DataCollectInfo shared with the owner of this adapter, so the tapped
            // position is carried into whichever activity starts next.
            datainfo.setPosition(position+"");
            // The user ID is turned into a String to match the reviewer ID's form. A tap on one's
            // own comment goes to the personal page instead of the generic user page.
            if(String.valueOf(ui.getID()).equals(comment.getReviewerID())){
                MyLenjoyActivity.startMyLenjoyActivity(context, datainfo);
            }else{
                LenjoyUserDetailActivity.startLenjoyUserDetailActivity(context, datainfo, comment.getReviewerID(), comment.getReviewer(), comment.getUserIcon());
            }
        }
    }

    static class ViewHolder {
        public TextView comment_reviewer;
        public TextView comment_date;
        public TextView comment_content;
        public TextView model_number;
        public CircleCornerImageView icon;
        
        public ViewHolder(View view) {
            comment_reviewer = (TextView) view.findViewById(AR.id.comment_reviewer);
            comment_date = (TextView) view.findViewById(AR.id.comment_date);
            comment_content = (TextView) view.findViewById(AR.id.comment_content);
            model_number = (TextView) view.findViewById(AR.id.model_number);
            icon = (CircleCornerImageView) view.findViewById(AR.id.comment_icon);
        }
    }
    
    public void setComments(List<LenjoyDetailComment> comments) {
        this.comments = comments;
    }

    /**
     * Shows the default icon while loading, for an empty URI and on failure, and caches results in
     * memory and on disc.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(AR.drawable.lenjoy_default_icon)
            .showImageForEmptyUri(AR.drawable.lenjoy_default_icon)
            .showImageOnFail(AR.drawable.lenjoy_default_icon)
            .cacheInMemory()
            .cacheOnDisc()
            .build();
}
