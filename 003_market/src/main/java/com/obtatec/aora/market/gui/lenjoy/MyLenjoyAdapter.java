/*
 * Binds a list of LenjoyInfo shares to rows in an Android list, and handles the actions a user can
 * take on each row. getItemViewType sorts each share by how many shared apps it has, and getView
 * uses that type to inflate one of three grid layouts with 4, 8 or 12 app cells. Type-0 shares
 * whose own type is non-zero use a single-app card instead. Each row's buttons carry their data in
 * view tags, and a small set of shared listeners reads those tags back. The listeners update the
 * in-memory LenjoyInfo objects, the local praise cache and the server through LenjoyNet, or they
 * open other activities. A single PopupWindow built in the constructor is reused to show the
 * explanation for a rejected share.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.StringUtil;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.view.MarketFloateDialogBuilder;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.control.LenjoyPraiseCache;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.module.LenjoyInfo;
import com.obtatec.aora.market.net.LenjoyNet;
import com.obtatec.aora.market.util.MarketAsyncTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * The shared list is changed in place: praise and bad-praise clicks update its entries, and a
 * successful delete removes one, so the caller's list sees the same changes.
 */
public class MyLenjoyAdapter extends BaseAdapter {
	/**
	 * Supplies both the row data and the index lookups made by the click listeners; the listeners
	 * resolve positions against this list at click time.
	 */
	private List<LenjoyInfo> lenjoyInfos;
	private Context mContext;
	private ImageLoaderManager imageLoader = null;
	private DisplayImageOptions appIconOptions = null;
	private DisplayImageOptions appCoverOptions = null;
	/**
	 * Holds the delete-confirmation dialog that is currently open, so the Cancel and Confirm
	 * buttons built inside deleteBtnClickListener can reach it and close it.
	 */
	private Dialog dialog;
	/**
	 * Passed unchanged to every activity this adapter starts (detail, app introduction, boutique),
	 * so those screens get the same data-collection context.
	 */
	private DataCollectInfo datainfo = null ;
	/**
	 * Created once by initWindow and reused for every rejection explanation; showToastWindow only
	 * swaps its text, width and position.
	 */
	private PopupWindow mPopupWindow = null ;
	private View windownView ;
	/**
	 * Both values are used only by showToastWindow to work out the popup width.
	 */
	private int screenW;
	private int marginLeftAndRight;
	/**
	 * Caches the child views of one inflated row so that recycled rows skip findViewById. Fields
	 * starting with app belong to the single-app card; the others belong to the grid layouts.
	 */
	class HolderView {
		RelativeLayout stateLay;
		ImageView boutiqueImg;
		TextView lenjoyState;
		TextView lenjoyDate;
		TextView lenjoyTheme;
		ImageView[] tableRowImageViews;
		TextView[] tableRowTextViews;
		LinearLayout[] tableRowLinearLayouts;
		RelativeLayout lenjoyMoreLay;
		RelativeLayout lenjoySingleLay;
		RelativeLayout itemLay;
		LinearLayout bottomLay;
		LinearLayout praiseLay;
		ImageView praiseImg;
		TextView praiseText;
		LinearLayout badPraiseLay;
		ImageView badPraiseImg;
		TextView badPraiseText;
		LinearLayout commentLay;
		TextView commentText;
		LinearLayout deleteLay;

		RelativeLayout appStateLay;
		ImageView appBoutiqueImg;
		TextView appStateText;
		ImageView appIcon;
		TextView appName;
		ImageView appCoverImg;
		TextView appThemeText;
		TextView appDateText;
		LinearLayout appPraiseLay;
		ImageView appPraiseImg;
		TextView appPraiseText;
		LinearLayout appBadPraiseLay;
		ImageView appBadPraiseImg;
		TextView appBadPraiseText;
		LinearLayout appCommentLay;
		TextView appCommentText;
		LinearLayout appBottomLay;
		LinearLayout appDeleteLay;
		TableLayout lenjoyAppsLay;

		/**
		 * The arrays have room for 12 cells, the size of the largest grid. The type-0 layout fills
		 * slots 0..3, type 1 fills 0..7 and type 2 fills all 12; unused slots stay null.
		 */
		HolderView() {
			tableRowImageViews = new ImageView[12];
			tableRowTextViews = new TextView[12];
			tableRowLinearLayouts = new LinearLayout[12];

		}
	}

	/**
	 * The image options and the popup are built here, once per adapter. initWindow inflates with
	 * mContext, so mContext has to be assigned before it is called.
	 */
	public MyLenjoyAdapter(Context context, List<LenjoyInfo> lenjoyInfos,DataCollectInfo info,int screenW,int marginLeftAndRight) {
		this.mContext = context;
		this.lenjoyInfos = lenjoyInfos;
		this.datainfo = info;
		this.screenW = screenW;
		this.marginLeftAndRight = marginLeftAndRight;
		imageLoader = ImageLoaderManager.getInstance();
		appIconOptions = getImageLoaderAppIconOptions();
		appCoverOptions = getImageLoaderAppCoverOptions();
		initWindow();
	}

	@Override
	public int getCount() {
		return lenjoyInfos.size();
	}

	
	@Override
	public Object getItem(int position) {
		return lenjoyInfos.get(position);
	}

	
	@Override
	public long getItemId(int position) {

		return position;
	}
	
	/**
	 * Declares four view types, which lets the list keep a separate recycle pool per type;
	 * getItemViewType hands out 0, 1 and 2, plus whatever the base adapter returns.
	 */
	@Override
	public int getViewTypeCount() {
		
		return 4;
	}
	/**
	 * Chooses the layout from the number of shared apps. For example, 3 apps gives type 0, 6 gives
	 * type 1 and 10 gives type 2. Zero apps, or more than 12, fall through to the base adapter,
	 * which returns 0.
	 */
	@Override
	public int getItemViewType(int position) {
		
		int count = lenjoyInfos.get(position).getShareAppInfos().size();
		if(count>0){
				if(count<=4){
					return 0;
				}else if(count>4&&count<=8){
					return 1;
				}else if(count>8&&count<=12){
					return 2;
				}
		}
		// BaseAdapter returns 0 here, so these items use the 4-cell layout.
		return super.getItemViewType(position);
	}

	/**
	 * Because the list recycles views per type, a non-null convertView always comes from the same
	 * layout as the current type, and its tag holds the HolderView built for that layout. The
	 * per-row data is bound after the holder is ready, and the tags written at the end are what
	 * the shared click listeners read.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		final LenjoyInfo lenjoyInfo = (LenjoyInfo) getItem(position);
		// The type has to be computed the same way as getItemViewType so that the layout branch
		// here matches the recycle pool the list used.
		int type = getItemViewType(position);
		if (type == 0) {
			// Listeners are attached only when a view is first inflated. They are shared and
			// stateless, and each one reads its row's data from tags that are rebound on every
			// call.
			if (convertView == null) {
				holder = new HolderView();
				convertView = View.inflate(mContext,
						AR.layout.my_lenjoy_item_adapter, null);
				holder.lenjoyMoreLay = (RelativeLayout) convertView.findViewById(AR.id.lenjoy_more_lay);
				holder.lenjoySingleLay = (RelativeLayout) convertView.findViewById(AR.id.lenjoy_single_app_lay);
				holder.tableRowImageViews[0] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item1_img);
				holder.tableRowImageViews[1] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item2_img);
				holder.tableRowImageViews[2] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item3_img);
				holder.tableRowImageViews[3] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item4_img);
				holder.tableRowTextViews[0] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item1_text);
				holder.tableRowTextViews[1] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item2_text);
				holder.tableRowTextViews[2] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item3_text);
				holder.tableRowTextViews[3] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item4_text);
				holder.tableRowLinearLayouts[0] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item1_lay);
				holder.tableRowLinearLayouts[1] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item2_lay);
				holder.tableRowLinearLayouts[2] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item3_lay);
				holder.tableRowLinearLayouts[3] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item4_lay);
				
				holder.appIcon = (ImageView) convertView.findViewById(AR.id.my_lenjoy_app_icon);
				holder.appName = (TextView) convertView.findViewById(AR.id.my_lenjoy_app_name);
				holder.appCoverImg = (ImageView) convertView.findViewById(AR.id.my_lenjoy_app_cover_img);
				holder.appThemeText = (TextView) convertView.findViewById(AR.id.my_lenjoy_app_theme);
				holder.appDateText = (TextView) convertView.findViewById(AR.id.my_lenjoy_app_time);
				holder.appStateText = (TextView) convertView.findViewById(AR.id.my_lenjoy_app_state);
				holder.appBoutiqueImg = (ImageView) convertView.findViewById(AR.id.my_lenjoy_app_boutique_img);
				holder.appStateLay = (RelativeLayout) convertView.findViewById(AR.id.my_lenjoy_app_state_lay);
				// The status area of the single-app card uses the same listener as the grid status
				// area, so both need the same set of tags, written further down.
				holder.appStateLay.setOnClickListener(lenjoyStateAndBoutiqueClickListener);
				holder.appPraiseLay = (LinearLayout) convertView.findViewById(AR.id.my_lenjoy_app_praise_btn_lay);
				holder.appPraiseLay.setOnClickListener(praiseBtnClickListener);
				holder.appPraiseImg = (ImageView) convertView.findViewById(AR.id.my_lenjoy_app_praise_img);
				holder.appPraiseText = (TextView) convertView.findViewById(AR.id.my_lenjoy_app_praise_text);
				
				holder.appBadPraiseLay = (LinearLayout) convertView.findViewById(AR.id.my_lenjoy_app_bad_praise_lay);
				holder.appBadPraiseLay.setOnClickListener(badPraiseBtnClickListener);
				holder.appBadPraiseText = (TextView) convertView.findViewById(AR.id.my_lenjoy_app_bad_praise_text);
				holder.appBadPraiseImg = (ImageView) convertView.findViewById(AR.id.my_lenjoy_app_bad_praise_img);
				
				
				holder.appCommentLay = (LinearLayout) convertView.findViewById(AR.id.my_lenjoy_app_comment_lay);
				holder.appCommentLay.setOnClickListener(commentBtnClickListener);
				holder.appCommentText = (TextView) convertView.findViewById(AR.id.my_lenjoy_app_comment_text);
				holder.appBottomLay = (LinearLayout) convertView.findViewById(AR.id.my_lenjoy_app_bottom_lay);
				holder.appDeleteLay = (LinearLayout) convertView.findViewById(AR.id.my_lenjoy_app_delete_lay);
				holder.appDeleteLay.setOnClickListener(deleteBtnClickListener);
				holder.itemLay =  (RelativeLayout) convertView.findViewById(AR.id.my_lenjoy_item_lay);
				holder.bottomLay =  (LinearLayout) convertView.findViewById(AR.id.lenjoy_bottom_lay);
				
				holder.lenjoyState = (TextView) convertView.findViewById(AR.id.my_lenjoy_state);
				holder.boutiqueImg = (ImageView) convertView.findViewById(AR.id.my_lenjoy_boutique_img);
				holder.stateLay = (RelativeLayout) convertView.findViewById(AR.id.my_lenjoy_state_lay);
				holder.stateLay.setOnClickListener(lenjoyStateAndBoutiqueClickListener);
				holder.lenjoyDate = (TextView) convertView.findViewById(AR.id.my_lenjoy_date);
				holder.lenjoyTheme = (TextView) convertView.findViewById(AR.id.lenjoy_theme);
				holder.lenjoyAppsLay = (TableLayout) convertView.findViewById(AR.id.lenjoy_apps_lay);
				holder.praiseLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_praise_btn_lay);
				
				holder.praiseImg = (ImageView) convertView.findViewById(AR.id.lenjoy_praise_img);
				holder.praiseText = (TextView) convertView.findViewById(AR.id.lenjoy_praise_text);
				holder.badPraiseLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_bad_praise_lay);
				holder.badPraiseLay.setOnClickListener(badPraiseBtnClickListener);
				holder.badPraiseText = (TextView) convertView.findViewById(AR.id.lenjoy_bad_praise_text);
				holder.badPraiseImg = (ImageView) convertView.findViewById(AR.id.lenjoy_bad_praise_img);
				holder.commentLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_comment_lay);
				holder.commentLay.setOnClickListener(commentBtnClickListener);
				holder.commentText = (TextView) convertView.findViewById(AR.id.lenjoy_comment_text);
				holder.praiseLay.setOnClickListener(praiseBtnClickListener);
				holder.deleteLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_delete_lay);
				holder.deleteLay.setOnClickListener(deleteBtnClickListener);
				// Only the four cells of this layout exist, so only they get the app click
				// listener.
				for (int i = 0; i < 4; i++) {
					holder.tableRowLinearLayouts[i].setOnClickListener(appClickListener);
				}
				convertView.setTag(holder);

			} else {
				holder = (HolderView) convertView.getTag();
			}
			
			// A type-0 row can show either the grid or the single-app card. A non-zero share type
			// picks the card, and that path returns early without touching the grid fields.
			if(lenjoyInfo.getType()!=0){
				holder.lenjoyMoreLay.setVisibility(View.GONE);
				holder.lenjoySingleLay.setVisibility(View.VISIBLE);
				// The card shows only the first shared app; any other entries in the list are not
				// displayed on this path.
				final AppInfo info = (AppInfo) lenjoyInfo.getShareAppInfos().get(0);
				imageLoader.displayImage(info.getIconUrl(), holder.appIcon,appIconOptions);
				holder.appName.setText(info.getName());
				// An angle of 0 loads the screenshot as is. Any other angle installs a listener
				// that rotates the loaded bitmap before it is shown.
				if(lenjoyInfo.getAppRotateAngle()==0){
					imageLoader.displayImage(lenjoyInfo.getAppScreenShortUrl(), holder.appCoverImg, appCoverOptions);
				}else{
					// Only onLoadingComplete does any work. Failure and cancellation leave the
					// cover options' placeholder in place.
					imageLoader.displayImage(lenjoyInfo.getAppScreenShortUrl(), holder.appCoverImg, appCoverOptions, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							
						}
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							
						}
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if(loadedImage!=null){
								// For angles other than 180, the bitmap is also cropped. An eighth
								// of the width comes off each side and a fifteenth of the height
								// off the top and bottom.
								if(lenjoyInfo.getAppRotateAngle()!=180){
									// crop the borders of the screenshot while rotating it
									Matrix matrix = new Matrix();
									matrix.postRotate(lenjoyInfo.getAppRotateAngle());
									// For example, an 800x1280 bitmap starts at (100, 85), and its
									// region is 800-200 = 600 wide and 1280-170 = 1110 high. That
									// region is then rotated by the matrix.
									Bitmap bmp=Bitmap.createBitmap(loadedImage, loadedImage.getWidth()/8, loadedImage.getHeight()/15, loadedImage.getWidth()-2*loadedImage.getWidth()/8, loadedImage.getHeight()-2*loadedImage.getHeight()/15, matrix, true);
									((ImageView)view).setImageBitmap(bmp);
								}else{
									// At 180 degrees, the whole bitmap is rotated without
									// cropping.
									Matrix matrix = new Matrix();
									matrix.postRotate(lenjoyInfo.getAppRotateAngle());
									Bitmap bmp=Bitmap.createBitmap(loadedImage,0, 0, loadedImage.getWidth(), loadedImage.getHeight(), matrix, true);
									((ImageView)view).setImageBitmap(bmp);
								}
								
							}
						}
						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					});
				}
				
				
				holder.appThemeText.setText(lenjoyInfo.getTheme());
				holder.appDateText.setText(lenjoyInfo.getDate());
				// A boutique share shows its badge instead of the status text. State 0, state 1
				// and any other value each get their own label and colour.
				if(lenjoyInfo.isBoutique()){
					holder.appBoutiqueImg.setVisibility(View.VISIBLE);
					holder.appStateText.setVisibility(View.GONE);
				}else{
					if(lenjoyInfo.getState()==0){
						holder.appStateText.setText("审核中");
						holder.appStateText.setTextColor(Color.parseColor("#ff7200"));
					}else if(lenjoyInfo.getState()==1){
						holder.appStateText.setText("已发布");
						holder.appStateText.setTextColor(Color.parseColor("#09982b"));
					}else{
						holder.appStateText.setText("不通过");
						holder.appStateText.setTextColor(Color.parseColor("#ff0000"));
					}
					holder.appBoutiqueImg.setVisibility(View.GONE);
					holder.appStateText.setVisibility(View.VISIBLE);
				}
				// A liked or disliked share marks the matching icon as pressed and colours its
				// text green; the other icon stays unpressed and grey.
				if(lenjoyInfo.isPraise()){
					holder.appPraiseImg.setImageResource(AR.drawable.praise_down);
					holder.appBadPraiseImg.setImageResource(AR.drawable.bad_praise_up);
					holder.appPraiseText.setTextColor(Color.parseColor("#2e975d"));
					holder.appBadPraiseText.setTextColor(Color.parseColor("#666666"));
					// Writes back into the model: a share the user has liked never shows a count
					// of 0 here. If the server count is 0, it is raised to 1 in the LenjoyInfo
					// itself.
					if(lenjoyInfo.getPraiseCountInt()==0){
						lenjoyInfo.setPraiseCountInt(1);
						lenjoyInfo.setPraiseCount("1");
					}
				}else if(lenjoyInfo.isBadPraise()){
					holder.appBadPraiseImg.setImageResource(AR.drawable.bad_praise_down);
					holder.appPraiseImg.setImageResource(AR.drawable.praise_up);
					holder.appPraiseText.setTextColor(Color.parseColor("#666666"));
					holder.appBadPraiseText.setTextColor(Color.parseColor("#2e975d"));
					if(lenjoyInfo.getBadCount()==0){
						lenjoyInfo.setBadCount(1);
					}
				}else{
					holder.appPraiseImg.setImageResource(AR.drawable.praise_up);
					holder.appBadPraiseImg.setImageResource(AR.drawable.bad_praise_up);
					holder.appPraiseText.setTextColor(Color.parseColor("#666666"));
					holder.appBadPraiseText.setTextColor(Color.parseColor("#666666"));
				}
			
				
				// A non-zero count is shown as a number; zero shows the action's label text
				// instead.
				if(lenjoyInfo.getPraiseCountInt()!=0){
					holder.appPraiseText.setText(lenjoyInfo.getPraiseCountInt()+"");
				}else{
					holder.appPraiseText.setText("赞");
				}
				if(lenjoyInfo.getBadCount()!=0){
					holder.appBadPraiseText.setText(lenjoyInfo.getBadCount()+"");
				}else{
					holder.appBadPraiseText.setText("踩");
				}
				if(lenjoyInfo.getCommentCount()!=0){
					holder.appCommentText.setText(lenjoyInfo.getCommentCount()+"");
				}else{
					holder.appCommentText.setText("评论");
				}
				
				// The plain tag holds the boutique flag. The keyed tags hold the state, the state
				// explanation and the two layouts that lenjoyStateAndBoutiqueClickListener needs
				// to place its popup. The resource ids are used only as tag keys.
				holder.appStateLay.setTag(lenjoyInfo.isBoutique());
				holder.appStateLay.setTag(AR.id.lenjoy_bad_praise_img, lenjoyInfo.getState());
				holder.appStateLay.setTag(AR.id.my_lenjoy_state, lenjoyInfo.getStateExplain());
				holder.appStateLay.setTag(AR.id.my_lenjoy_item_lay, holder.itemLay);
				holder.appStateLay.setTag(AR.id.my_lenjoy_btn, holder.appBottomLay);
				// The praise and bad-praise buttons carry the row position, so their listeners can
				// index into lenjoyInfos. They also carry their own icon and text, so the
				// listeners can update them directly.
				holder.appPraiseLay.setTag(position);
				holder.appPraiseLay.setTag(AR.id.lenjoy_praise_img, holder.appPraiseImg);
				holder.appPraiseLay.setTag(AR.id.lenjoy_praise_text, holder.appPraiseText);
				holder.appBadPraiseLay.setTag(position);
				holder.appBadPraiseLay.setTag(AR.id.lenjoy_bad_praise_img, holder.appBadPraiseImg);
				holder.appBadPraiseLay.setTag(AR.id.lenjoy_bad_praise_text, holder.appBadPraiseText);
				// The comment button carries the share id, the share type that picks the detail
				// screen, and the position passed on as an index.
				holder.appCommentLay.setTag(lenjoyInfo.getId());
				holder.appCommentLay.setTag(AR.id.lenjoy_comment_lay , lenjoyInfo.getType());
				holder.appCommentLay.setTag(AR.id.lenjoy_comment_img , position);
				// The delete button carries the LenjoyInfo object itself, so
				// lenjoyInfos.remove(info) matches by object rather than by position.
				holder.appDeleteLay.setTag(lenjoyInfo);
				// Returning here skips the shared grid binding below, which needs views that only
				// the grid layout filled in.
				return convertView;
				
			}else{
				// A recycled type-0 view may have shown the single-app card last, so both
				// containers are set explicitly every time.
				holder.lenjoyMoreLay.setVisibility(View.VISIBLE);
				holder.lenjoySingleLay.setVisibility(View.GONE);
			}

		} else if(type == 1){
			if (convertView == null) {
				holder = new HolderView();
				convertView = View.inflate(mContext,
						AR.layout.my_lenjoy_item_adapter2, null);
				holder.tableRowImageViews[0] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item1_img);
				holder.tableRowImageViews[1] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item2_img);
				holder.tableRowImageViews[2] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item3_img);
				holder.tableRowImageViews[3] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item4_img);
				holder.tableRowImageViews[4] = (ImageView) convertView.findViewById(AR.id.lenjoy_row2_item1_img);
				holder.tableRowImageViews[5] = (ImageView) convertView.findViewById(AR.id.lenjoy_row2_item2_img);
				holder.tableRowImageViews[6] = (ImageView) convertView.findViewById(AR.id.lenjoy_row2_item3_img);
				holder.tableRowImageViews[7] = (ImageView) convertView.findViewById(AR.id.lenjoy_row2_item4_img);
				holder.tableRowTextViews[0] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item1_text);
				holder.tableRowTextViews[1] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item2_text);
				holder.tableRowTextViews[2] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item3_text);
				holder.tableRowTextViews[3] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item4_text);
				holder.tableRowTextViews[4] = (TextView) convertView.findViewById(AR.id.lenjoy_row2_item1_text);
				holder.tableRowTextViews[5] = (TextView) convertView.findViewById(AR.id.lenjoy_row2_item2_text);
				holder.tableRowTextViews[6] = (TextView) convertView.findViewById(AR.id.lenjoy_row2_item3_text);
				holder.tableRowTextViews[7] = (TextView) convertView.findViewById(AR.id.lenjoy_row2_item4_text);
				holder.tableRowLinearLayouts[0] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item1_lay);
				holder.tableRowLinearLayouts[1] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item2_lay);
				holder.tableRowLinearLayouts[2] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item3_lay);
				holder.tableRowLinearLayouts[3] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item4_lay);
				
				holder.tableRowLinearLayouts[4] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row2_item1_lay);
				holder.tableRowLinearLayouts[5] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row2_item2_lay);
				holder.tableRowLinearLayouts[6] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row2_item3_lay);
				holder.tableRowLinearLayouts[7] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row2_item4_lay);
				
				holder.itemLay =  (RelativeLayout) convertView.findViewById(AR.id.my_lenjoy_item_lay);
				holder.bottomLay =  (LinearLayout) convertView.findViewById(AR.id.lenjoy_bottom_lay);
				holder.boutiqueImg = (ImageView) convertView.findViewById(AR.id.my_lenjoy_boutique_img);
				holder.lenjoyState = (TextView) convertView.findViewById(AR.id.my_lenjoy_state);
				holder.stateLay = (RelativeLayout) convertView.findViewById(AR.id.my_lenjoy_state_lay);
				holder.stateLay.setOnClickListener(lenjoyStateAndBoutiqueClickListener);
				holder.lenjoyDate = (TextView) convertView.findViewById(AR.id.my_lenjoy_date);
				holder.lenjoyTheme = (TextView) convertView.findViewById(AR.id.lenjoy_theme);
				holder.lenjoyAppsLay = (TableLayout) convertView.findViewById(AR.id.lenjoy_apps_lay);
				holder.praiseLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_praise_btn_lay);
				
				holder.praiseImg = (ImageView) convertView.findViewById(AR.id.lenjoy_praise_img);
				holder.praiseText = (TextView) convertView.findViewById(AR.id.lenjoy_praise_text);
				holder.badPraiseLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_bad_praise_lay);
				holder.badPraiseLay.setOnClickListener(badPraiseBtnClickListener);
				holder.badPraiseText = (TextView) convertView.findViewById(AR.id.lenjoy_bad_praise_text);
				holder.badPraiseImg = (ImageView) convertView.findViewById(AR.id.lenjoy_bad_praise_img);
				holder.commentLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_comment_lay);
				holder.commentLay.setOnClickListener(commentBtnClickListener);
				holder.commentText = (TextView) convertView.findViewById(AR.id.lenjoy_comment_text);
				holder.praiseLay.setOnClickListener(praiseBtnClickListener);
				holder.deleteLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_delete_lay);
				holder.deleteLay.setOnClickListener(deleteBtnClickListener);
				// All eight cells of the two-row layout get the shared app listener.
				for (int i = 0; i < 8; i++) {
					holder.tableRowLinearLayouts[i].setOnClickListener(appClickListener);
				}
				convertView.setTag(holder);

			} else {
				holder = (HolderView) convertView.getTag();
			}
			
		}else{
			if (convertView == null) {
				holder = new HolderView();
				convertView = View.inflate(mContext,
						AR.layout.my_lenjoy_item_adapter3, null);
				holder.tableRowImageViews[0] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item1_img);
				holder.tableRowImageViews[1] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item2_img);
				holder.tableRowImageViews[2] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item3_img);
				holder.tableRowImageViews[3] = (ImageView) convertView.findViewById(AR.id.lenjoy_row_item4_img);
				holder.tableRowImageViews[4] = (ImageView) convertView.findViewById(AR.id.lenjoy_row2_item1_img);
				holder.tableRowImageViews[5] = (ImageView) convertView.findViewById(AR.id.lenjoy_row2_item2_img);
				holder.tableRowImageViews[6] = (ImageView) convertView.findViewById(AR.id.lenjoy_row2_item3_img);
				holder.tableRowImageViews[7] = (ImageView) convertView.findViewById(AR.id.lenjoy_row2_item4_img);
				holder.tableRowImageViews[8] = (ImageView) convertView.findViewById(AR.id.lenjoy_row3_item1_img);
				holder.tableRowImageViews[9] = (ImageView) convertView.findViewById(AR.id.lenjoy_row3_item2_img);
				holder.tableRowImageViews[10] = (ImageView) convertView.findViewById(AR.id.lenjoy_row3_item3_img);
				holder.tableRowImageViews[11] = (ImageView) convertView.findViewById(AR.id.lenjoy_row3_item4_img);
				holder.tableRowTextViews[0] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item1_text);
				holder.tableRowTextViews[1] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item2_text);
				holder.tableRowTextViews[2] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item3_text);
				holder.tableRowTextViews[3] = (TextView) convertView.findViewById(AR.id.lenjoy_row_item4_text);
				holder.tableRowTextViews[4] = (TextView) convertView.findViewById(AR.id.lenjoy_row2_item1_text);
				holder.tableRowTextViews[5] = (TextView) convertView.findViewById(AR.id.lenjoy_row2_item2_text);
				holder.tableRowTextViews[6] = (TextView) convertView.findViewById(AR.id.lenjoy_row2_item3_text);
				holder.tableRowTextViews[7] = (TextView) convertView.findViewById(AR.id.lenjoy_row2_item4_text);
				holder.tableRowTextViews[8] = (TextView) convertView.findViewById(AR.id.lenjoy_row3_item1_text);
				holder.tableRowTextViews[9] = (TextView) convertView.findViewById(AR.id.lenjoy_row3_item2_text);
				holder.tableRowTextViews[10] = (TextView) convertView.findViewById(AR.id.lenjoy_row3_item3_text);
				holder.tableRowTextViews[11] = (TextView) convertView.findViewById(AR.id.lenjoy_row3_item4_text);
				holder.tableRowLinearLayouts[0] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item1_lay);
				holder.tableRowLinearLayouts[1] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item2_lay);
				holder.tableRowLinearLayouts[2] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item3_lay);
				holder.tableRowLinearLayouts[3] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row_item4_lay);
				
				holder.tableRowLinearLayouts[4] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row2_item1_lay);
				holder.tableRowLinearLayouts[5] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row2_item2_lay);
				holder.tableRowLinearLayouts[6] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row2_item3_lay);
				holder.tableRowLinearLayouts[7] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row2_item4_lay);
				
				holder.tableRowLinearLayouts[8] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row3_item1_lay);
				holder.tableRowLinearLayouts[9] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row3_item2_lay);
				holder.tableRowLinearLayouts[10] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row3_item3_lay);
				holder.tableRowLinearLayouts[11] = (LinearLayout) convertView.findViewById(AR.id.lenjoy_row3_item4_lay);
				holder.itemLay =  (RelativeLayout) convertView.findViewById(AR.id.my_lenjoy_item_lay);
				holder.bottomLay =  (LinearLayout) convertView.findViewById(AR.id.lenjoy_bottom_lay);
				holder.boutiqueImg = (ImageView) convertView.findViewById(AR.id.my_lenjoy_boutique_img);
				holder.lenjoyState = (TextView) convertView.findViewById(AR.id.my_lenjoy_state);
				holder.stateLay = (RelativeLayout) convertView.findViewById(AR.id.my_lenjoy_state_lay);
				holder.stateLay.setOnClickListener(lenjoyStateAndBoutiqueClickListener);
				holder.lenjoyDate = (TextView) convertView.findViewById(AR.id.my_lenjoy_date);
				holder.lenjoyTheme = (TextView) convertView.findViewById(AR.id.lenjoy_theme);
				holder.lenjoyAppsLay = (TableLayout) convertView.findViewById(AR.id.lenjoy_apps_lay);
				holder.praiseLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_praise_btn_lay);
				
				holder.praiseImg = (ImageView) convertView.findViewById(AR.id.lenjoy_praise_img);
				holder.praiseText = (TextView) convertView.findViewById(AR.id.lenjoy_praise_text);
				holder.badPraiseText = (TextView) convertView.findViewById(AR.id.lenjoy_bad_praise_text);
				holder.badPraiseLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_bad_praise_lay);
				holder.badPraiseLay.setOnClickListener(badPraiseBtnClickListener);
				holder.badPraiseImg = (ImageView) convertView.findViewById(AR.id.lenjoy_bad_praise_img);
				holder.commentLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_comment_lay);
				holder.commentLay.setOnClickListener(commentBtnClickListener);
				holder.commentText = (TextView) convertView.findViewById(AR.id.lenjoy_comment_text);
				holder.praiseLay.setOnClickListener(praiseBtnClickListener);
				holder.deleteLay = (LinearLayout) convertView.findViewById(AR.id.lenjoy_delete_lay);
				holder.deleteLay.setOnClickListener(deleteBtnClickListener);
				// All twelve cells get the shared app listener, matching the size of the
				// HolderView arrays.
				for (int i = 0; i < 12; i++) {
					holder.tableRowLinearLayouts[i].setOnClickListener(appClickListener);
				}
				convertView.setTag(holder);

			} else {
				holder = (HolderView) convertView.getTag();
			}
		}
		
		// This is the grid version of the status and praise binding done for the single-app card
		// above, with the same rules applied to the grid row's views.
		if(lenjoyInfo.isBoutique()){
			holder.boutiqueImg.setVisibility(View.VISIBLE);
			holder.lenjoyState.setVisibility(View.GONE);
		}else{
			// State 0, state 1 and any other value each get a label and colour. The click listener
			// shows an explanation only for state 2 exactly.
			if(lenjoyInfo.getState()==0){
				holder.lenjoyState.setText("审核中");
				holder.lenjoyState.setTextColor(Color.parseColor("#ff7200"));
			}else if(lenjoyInfo.getState()==1){
				holder.lenjoyState.setText("已发布");
				holder.lenjoyState.setTextColor(Color.parseColor("#09982b"));
			}else{
				holder.lenjoyState.setText("不通过");
				holder.lenjoyState.setTextColor(Color.parseColor("#ff0000"));
			}
			holder.boutiqueImg.setVisibility(View.GONE);
			holder.lenjoyState.setVisibility(View.VISIBLE);
		}
		// As with the card, a share the user liked or disliked has its zero count raised to 1 in
		// the model before the number is shown.
		if(lenjoyInfo.isPraise()){
			holder.praiseImg.setImageResource(AR.drawable.praise_down);
			holder.badPraiseImg.setImageResource(AR.drawable.bad_praise_up);
			holder.praiseText.setTextColor(Color.parseColor("#2e975d"));
			holder.badPraiseText.setTextColor(Color.parseColor("#666666"));
			if(lenjoyInfo.getPraiseCountInt()==0){
				lenjoyInfo.setPraiseCountInt(1);
				lenjoyInfo.setPraiseCount("1");
			}
		}else if(lenjoyInfo.isBadPraise()){
			holder.badPraiseImg.setImageResource(AR.drawable.bad_praise_down);
			holder.praiseImg.setImageResource(AR.drawable.praise_up);
			holder.praiseText.setTextColor(Color.parseColor("#666666"));
			holder.badPraiseText.setTextColor(Color.parseColor("#2e975d"));
			if(lenjoyInfo.getBadCount()==0){
				lenjoyInfo.setBadCount(1);
			}
		}else{
			holder.praiseImg.setImageResource(AR.drawable.praise_up);
			holder.badPraiseImg.setImageResource(AR.drawable.bad_praise_up);
			holder.praiseText.setTextColor(Color.parseColor("#666666"));
			holder.badPraiseText.setTextColor(Color.parseColor("#666666"));
		}
	
		
		// A zero count falls back to the action's label instead of showing a number.
		if(lenjoyInfo.getPraiseCountInt()!=0){
			holder.praiseText.setText(lenjoyInfo.getPraiseCountInt()+"");
		}else{
			holder.praiseText.setText("赞");
		}
		if(lenjoyInfo.getBadCount()!=0){
			holder.badPraiseText.setText(lenjoyInfo.getBadCount()+"");
		}else{
			holder.badPraiseText.setText("踩");
		}
		if(lenjoyInfo.getCommentCount()!=0){
			holder.commentText.setText(lenjoyInfo.getCommentCount()+"");
		}else{
			holder.commentText.setText("评论");
		}
		
		// Fills one cell per shared app, starting at slot 0. The count has to fit the layout's
		// cell count for the type chosen above.
		for (int i = 0; i < lenjoyInfo.getShareAppInfos().size(); i++) {
			final AppInfo info = (AppInfo) lenjoyInfo.getShareAppInfos().get(i);
			imageLoader.displayImage(info.getIconUrl(), holder.tableRowImageViews[i],
					appIconOptions);
			holder.tableRowLinearLayouts[i]
					.setBackgroundResource(AR.drawable.lenjoy_app_item_selector);
			holder.tableRowTextViews[i].setText(info.getName());
			holder.tableRowLinearLayouts[i].setVisibility(View.VISIBLE);
			// The AppInfo stored as the cell's tag is what appClickListener opens when the cell is
			// tapped.
			holder.tableRowLinearLayouts[i].setTag(info);
		}
		// hide the unused cells at the end of the grid
		int size = 0 ;
		// The number of trailing cells to hide is the layout's capacity minus the number of apps.
		// For example, 6 apps in the 8-cell layout gives 2.
		if(type==0){
			size = 4-lenjoyInfo.getShareAppInfos().size() ;
		}else if(type==1){
			size = 8-lenjoyInfo.getShareAppInfos().size() ;
		}else{
			size = 12-lenjoyInfo.getShareAppInfos().size() ;
		}
		// Hides cells from the last one backwards, so in the 6-app example slots 7 and 6 are
		// hidden. INVISIBLE keeps each hidden cell's space, so the filled cells stay in their grid
		// positions. Cells left visible by a previous bind are reset by the fill loop above.
		for (int i = 0; i < size; i++) {
			if(type==0){
				holder.tableRowLinearLayouts[3-i]
						.setVisibility(View.INVISIBLE);
			}else if(type==1){
				holder.tableRowLinearLayouts[7-i]
						.setVisibility(View.INVISIBLE);
			}else{
				holder.tableRowLinearLayouts[11-i]
						.setVisibility(View.INVISIBLE);
			}
			
		}
		// These are the same tags as on the card's status area, so one listener serves both
		// layouts. The bottom layout given here is the grid's footer.
		holder.stateLay.setTag(lenjoyInfo.isBoutique());
		holder.stateLay.setTag(AR.id.lenjoy_bad_praise_img, lenjoyInfo.getState());
		holder.stateLay.setTag(AR.id.my_lenjoy_state, lenjoyInfo.getStateExplain());
		holder.stateLay.setTag(AR.id.my_lenjoy_item_lay, holder.itemLay);
		holder.stateLay.setTag(AR.id.my_lenjoy_btn, holder.bottomLay);
		holder.lenjoyDate.setText(lenjoyInfo.getDate());
		// A non-empty list title takes priority over the theme; an empty string falls back to the
		// theme.
		if(!"".equals(lenjoyInfo.getListTitle())){
			holder.lenjoyTheme.setText(lenjoyInfo.getListTitle());
		}else{
			holder.lenjoyTheme.setText(lenjoyInfo.getTheme());
		}
		// The position tags have to be rebound on every call, because a recycled row may have
		// belonged to a different position before.
		holder.praiseLay.setTag(position);
		holder.praiseLay.setTag(AR.id.lenjoy_praise_img, holder.praiseImg);
		holder.praiseLay.setTag(AR.id.lenjoy_praise_text, holder.praiseText);
		holder.badPraiseLay.setTag(position);
		holder.badPraiseLay.setTag(AR.id.lenjoy_bad_praise_img, holder.badPraiseImg);
		holder.badPraiseLay.setTag(AR.id.lenjoy_bad_praise_text, holder.badPraiseText);
		holder.commentLay.setTag(lenjoyInfo.getId());
		holder.commentLay.setTag(AR.id.lenjoy_comment_lay, lenjoyInfo.getType());
		holder.commentLay.setTag(AR.id.lenjoy_comment_img, position);
		// As with the card, the delete button carries the model object that dropMyLenjoy will
		// remove.
		holder.deleteLay.setTag(lenjoyInfo);
		return convertView;
	}
	
	/**
	 * Icons use one placeholder while loading, for an empty URL and on failure. Results are cached
	 * in memory and on disk.
	 */
	private DisplayImageOptions getImageLoaderAppIconOptions() {
		final int resId = AR.drawable.cp_defaulf;
		return new DisplayImageOptions.Builder().showStubImage(resId)
				.showImageForEmptyUri(resId).showImageOnFail(resId)
				.cacheInMemory().cacheOnDisc().build();
	}

	/**
	 * Cover screenshots use the same caching rules as icons, with their own placeholder.
	 */
	private DisplayImageOptions getImageLoaderAppCoverOptions() {
		final int resId = AR.drawable.lenjoy_dafalut;
		return new DisplayImageOptions.Builder().showStubImage(resId)
				.showImageForEmptyUri(resId).showImageOnFail(resId)
				.cacheInMemory().cacheOnDisc().build();
	}
	
	/**
	 * Reads the three tags set in getView. A share of type 0 opens the app-list detail screen, and
	 * any other type opens the single-app detail screen. Both get the id as a string, plus the row
	 * index.
	 */
	private OnClickListener commentBtnClickListener = new OnClickListener() {

		
		@Override
		public void onClick(View v) {
			int id = (Integer) v.getTag();
			int type = (Integer) v.getTag(AR.id.lenjoy_comment_lay);
			int index = (Integer) v.getTag(AR.id.lenjoy_comment_img);
			if(type == 0){
				LenjoyAppListDetailActivity.startLenjoyAppListDetail(mContext, id+"", true,datainfo,index);
			}else{
				LenjoyAppDetailActivity.startLenjoyAppDetail(mContext, id+"", true,datainfo,index);
			}
			
		}
	};
	
	/**
	 * Likes a share at most once. It updates the model, the local cache, the server and the
	 * visible button straight away, without rebinding the list.
	 */
	private OnClickListener praiseBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			// If the cache holds either kind of vote for this share id, the click does nothing.
			// This stops a second vote of either kind.
			if (LenjoyPraiseCache.checkIsCacheBadPraise2(lenjoyInfos.get(index).getId())||LenjoyPraiseCache.checkIsCachePraise(lenjoyInfos.get(index).getId())) {
				return;
			}
			ImageView praiseImg = (ImageView) v.getTag(AR.id.lenjoy_praise_img);
			TextView praiseText = (TextView) v.getTag(AR.id.lenjoy_praise_text);
			
			UserInfo userInfo = UserStorage.getDefaultUserInfo(mContext);
			// The flag is set before the network call so that later rebinds in getView show the
			// pressed state, whatever the outcome of the request.
			lenjoyInfos.get(index).setPraise(true);
			doPraise(lenjoyInfos.get(index).getId(), userInfo);
			LenjoyPraiseCache.savePrise(lenjoyInfos.get(index).getId());
			// Both count fields are raised: the int is used for display here and in getView, and
			// the string is a formatted copy made by StringUtil.getDownloadNumber.
			lenjoyInfos.get(index).setPraiseCountInt(lenjoyInfos.get(index).getPraiseCountInt()+1);
			lenjoyInfos.get(index).setPraiseCount(StringUtil.getDownloadNumber(lenjoyInfos.get(index).getPraiseCountInt()+""));
			praiseImg.setImageResource(AR.drawable.praise_down);
			praiseText.setText(lenjoyInfos.get(index).getPraiseCountInt()+"");
			praiseText.setTextColor(Color.parseColor("#2d975d"));
			// Tells MyLenjoyActivity that a praise was added, using its own broadcast helper.
			MyLenjoyActivity.sendUpdateBroadcast(mContext, "MyLenjoyActivity_ADD_PRAISE");
		}
	};

	/**
	 * Works like the praise listener but for dislikes. It shares the same guard, so a share that
	 * already has either vote is not changed. Unlike praise, it sends no update broadcast.
	 */
	private OnClickListener badPraiseBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			if (LenjoyPraiseCache.checkIsCacheBadPraise2(lenjoyInfos.get(index).getId())||LenjoyPraiseCache.checkIsCachePraise(lenjoyInfos.get(index).getId())) {
				return;
			}
			ImageView praiseImg = (ImageView) v.getTag(AR.id.lenjoy_bad_praise_img);
			TextView praiseText = (TextView) v.getTag(AR.id.lenjoy_bad_praise_text);
			UserInfo userInfo = UserStorage.getDefaultUserInfo(mContext);
			lenjoyInfos.get(index).setBadPraise(true);
			doBadPraise(lenjoyInfos.get(index).getId(), userInfo);
			// Saving to the cache makes the guard at the top block any later vote on this share.
			LenjoyPraiseCache.saveBadPrise(lenjoyInfos.get(index).getId());
			lenjoyInfos.get(index).setBadCount(lenjoyInfos.get(index).getBadCount()+1);
			praiseImg.setImageResource(AR.drawable.bad_praise_down);
			praiseText.setText(lenjoyInfos.get(index).getBadCount()+"");
			praiseText.setTextColor(Color.parseColor("#2d975d"));
			
		}
	};
	
	/**
	 * Asks for confirmation before deleting. The share to delete comes from the button's tag and
	 * is captured for the Confirm handler.
	 */
	private OnClickListener deleteBtnClickListener = new OnClickListener() {
		
		
		@Override
		public void onClick(View v) {
			final LenjoyInfo lenjoyInfo = (LenjoyInfo) v.getTag();
			// Cancelable is false, so the dialog closes only through one of its two buttons.
			MarketFloateDialogBuilder builder = new MarketFloateDialogBuilder(
					mContext);
			builder.setMessage("是否删除你的乐享大作");
			builder.setCancelable(false);
			builder.setLeftButton("取消", new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog field is assigned only after both buttons are built, so the null
					// check covers the time before show.
					if (dialog != null) {
						dialog.cancel();
					}
				}
			});
			// Closes the dialog first, then starts the delete with the stored default user.
			builder.setRightButton("确定", new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.cancel();
					}
					final UserInfo userInfo = UserStorage.getDefaultUserInfo(mContext);
					dropMyLenjoy(userInfo, lenjoyInfo);
				}
			});
			// The dialog is stored in the field before it is shown, so both button handlers can
			// close it.
			dialog = builder.crteate();
			dialog.show();
		
		}
	};
	
	
	/**
	 * Runs the delete request off the UI thread and then updates the list, the user's stored share
	 * count and the user manager on success.
	 */
	private void dropMyLenjoy(final UserInfo userInfo , final LenjoyInfo info){
		new MarketAsyncTask<Integer, Void, Object[]>() {

			@Override
			protected Object[] doInBackground(Integer... params) {
				// The network call is expected to return an Object[] in which slot 0 is a Boolean
				// success flag and slot 1 is a message string.
				return LenjoyNet.dropMyLenjoy(userInfo.getUSER_NAME(), userInfo.getUSER_TYPE_FLAG(),
						Build.MODEL, userInfo.getHAND_KEY(), info.getId());
				
			}

			@Override
			protected void onPostExecute(Object[] obj) {
				super.onPostExecute(obj);
				// The defaults cover a null result: success is false and the network-failure
				// message is shown.
				Boolean success = false;
				String str = "网络连接失败";
				if(obj != null){
					success = (Boolean) obj[0];
					str = (String) obj[1];
				}
				// On success, a count-update broadcast is sent, the share is removed by object
				// identity, and the list is redrawn.
				if (success) {
					MyLenjoyActivity.sendUpdateBroadcast(mContext, "MyLenjoyActivity_UPDATE_COUNT");
					Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
					lenjoyInfos.remove(info) ;
					notifyDataSetChanged() ;
					// The user's share count is lowered by one and saved locally. The user manager
					// is then refreshed so that other parts of the app see the new total.
					userInfo.setLENJOY_COUNT(userInfo.getLENJOY_COUNT()-1);
					UserStorage.saveUserInfo(mContext, userInfo);
					UserManager.getInstance(mContext).reFreshUserInfo(userInfo);
				}else{
					// A non-blank server message is shown as is; a blank one is replaced by a
					// generic delete-failure message.
					if(!"".equals(str.trim())){
						Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
					}
				}
				
			}
		}.execute();
		
	}
	
	/**
	 * Opens the introduction screen for the AppInfo stored on the tapped grid cell in getView.
	 */
	private OnClickListener appClickListener = new OnClickListener() {

		
		@Override
		public void onClick(View v) {
			AppInfo app = (AppInfo) v.getTag();
			IntroductionDetailActivity.startIntroductionActivity(mContext, app , datainfo);
			
		}
	};
	
	/**
	 * On a status area, a boutique share opens the boutique screen. A non-boutique share with
	 * state 2 shows its explanation in the popup. Any other state does nothing.
	 */
	private OnClickListener lenjoyStateAndBoutiqueClickListener  = new OnClickListener() {
		
		
		@Override
		public void onClick(View v) {
			// The plain tag is the boutique Boolean written in getView; the keyed tags hold the
			// rest.
			boolean flag = (Boolean) v.getTag();
			if(!flag){
				int state = (Integer) v.getTag(AR.id.lenjoy_bad_praise_img);
				// Only state exactly 2 shows the popup. Other values that getView labels with the
				// red status text still do nothing here.
				if(state == 2){
					final String str = (String) v.getTag(AR.id.my_lenjoy_state);
					RelativeLayout itemLay = (RelativeLayout) v.getTag(AR.id.my_lenjoy_item_lay);
					LinearLayout bottomLay = (LinearLayout) v.getTag(AR.id.my_lenjoy_btn);
					int[] location = new int[2];
					// The popup's reference y is the bottom edge of the tapped status area on
					// screen. showToastWindow then raises the popup above that point.
					v.getLocationOnScreen(location);
					showToastWindow(bottomLay,str,0,location[1]+v.getHeight(),itemLay);
					
				}else{
					return ;
				}
				
			}else{
				// Boutique shares open the boutique list, whatever their state.
				LenjoyBoutiqueActivity.startLenjoyBoutiqueActivity(mContext,datainfo);
			}
			
			
		}
	};
	
	/**
	 * Sends the dislike on a bare background thread. The result is ignored, and the local state
	 * has already been changed by the caller.
	 */
	private void doBadPraise(final int appId, final UserInfo userInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				LenjoyNet.doBadParise(appId, userInfo
						.getUSER_NAME(), userInfo.getIMEI(),
						Build.MODEL, userInfo
								.getUSER_TYPE_FLAG());
			}
		}).start();
	}
	
	/**
	 * Sends the like in the same fire-and-forget way as doBadPraise.
	 */
	private void doPraise(final int appId, final UserInfo userInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				LenjoyNet.doParise(appId, userInfo.getUSER_NAME(),
						userInfo.getIMEI(), Build.MODEL,
						userInfo.getUSER_TYPE_FLAG());
			}
		}).start();
	}
	
	
	/**
	 * Builds the reusable popup once, with its content inflated from the toast layout and sized to
	 * wrap its content. showToastWindow sets the width later.
	 */
	private void initWindow() {
		
		windownView = View.inflate(mContext, AR.layout.my_lenjoy_toast, null);
		mPopupWindow = new PopupWindow(windownView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The popup does not take touches itself, but it is marked as touchable outside its
		// bounds.
		mPopupWindow.setTouchable(false);
		mPopupWindow.setOutsideTouchable(true);
		// An empty BitmapDrawable is set as the background; on older Android versions, PopupWindow
		// needs a background before outside touches can dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));
	}

	/**
	 * Shows the explanation text in the shared popup. It is aligned to the row's left edge and
	 * placed just above the given y value.
	 */
	private void showToastWindow(View parentView,String text,int x,int y, RelativeLayout bigLayout) {
		int [] p = new int[2] ;
		bigLayout.getLocationOnScreen(p);
		TextView txt = (TextView) mPopupWindow.getContentView().findViewById(AR.id.my_lenjoy_toast_text);
		txt.setText(text);
		LinearLayout ll = (LinearLayout) mPopupWindow.getContentView().findViewById(AR.id.my_lenjoy_toast_lay);
		// The width is the screen width minus both list margins minus the dp4 dimension. For
		// example, with screenW 1080, marginLeftAndRight 30 and dp4 at 12 px, the width is
		// 1080-60-12 = 1008.
		mPopupWindow.setWidth(screenW - 2 * marginLeftAndRight - (int)mContext.getResources().getDimension(AR.dimen.dp4));
		// x is the row's left edge on screen plus dp2. y is the given bottom edge, minus the toast
		// layout's height, minus dip18, which lifts the popup over the status area.
		mPopupWindow.showAtLocation(parentView, Gravity.TOP | Gravity.LEFT,p[0]+(int)mContext.getResources().getDimension(AR.dimen.dp2),y-ll.getLayoutParams().height-(int)mContext.getResources().getDimension(AR.dimen.dip18)); // 设置layout在PopupWindow中显示的位置
	}

}
