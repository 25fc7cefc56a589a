/*
 * Shows one gift pack: the gift's web page in an embedded WebView, plus app info, remaining count
 * and, once claimed, the activation code. The gift detail request (LOAD_DATA) is only made after
 * the WebView reports a finished page, gated by flags that onPageStarted and onPageFinished share;
 * initData fetches the data and refreshView writes it to the views. The claim button either shows
 * the code for copying, asks a user with no phone or email to log in or register, or submits a
 * claim (SUBMIT_GET_GIFT_DATA). A claim with result code 0 raises the stored user's gift count and
 * records the gift in GiftDataManager.
 */
package com.obtatec.aora.market.gui.gift;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.login.LoginActivity;
import com.obtatec.aora.integral.gui.register.RegisterActivity;
import com.obtatec.aora.integral.gui.view.MarketFloateDialogBuilder;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.gui.details.IntroductionDetailActivity;
import com.obtatec.aora.market.gui.download.view.DownloadProgressButton;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.module.GiftInfo;
import com.obtatec.aora.market.net.GiftNet;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 礼包详情页
 * 
 */
public class GiftDetailsActivity extends MarketBaseActivity {
    /**
     * Implicit action used by startGiftDetailsActivity, so the activity needs an intent filter for
     * this string to be started that way.
     */
    private static final String ACTION = "com.obtatec.aora.market.action.GiftDetailsActivity";

    /**
     * Request codes passed to doLoadData and switched on in both initData and refreshView;
     * LOAD_DATA fetches the count and code, SUBMIT_GET_GIFT_DATA claims the gift.
     */
    private static final int LOAD_DATA = 1;
    private static final int SUBMIT_GET_GIFT_DATA = 2;

    private DownloadProgressButton appDownloadLayout;

    private WebViewDownloadListener mWebViewDownloadListener;
    private MyWebViewClient mWebViewClient;
    private MyWebChromeClient mWebChromeClient;
    
    private RelativeLayout bottomViewLayout;

    private ImageView giftIcon;
    private TextView appName;
    private TextView appSize;
    private TextView name;
    private TextView endDate;
    private TextView lastCount;
    private TextView code;

    private Button getGiftBtn;

    private WebView webView;

    /**
     * URL from the latest onPageStarted; it stays empty until the first page starts, which makes
     * that first start skip the flag update.
     */
    private String startLoadUrl = "";
    /**
     * URL from the latest onPageFinished, compared with startLoadUrl to tell whether the finished
     * page is the one most recently started.
     */
    private String redirectUrl = "";

    /**
     * Set when a different URL starts before the current load finished; while true, a finished
     * page does not request gift data.
     */
    private boolean isTwiceLoadStared = false;
    /**
     * Set after every onPageFinished, so later finishes skip the data request until onPageStarted
     * clears it.
     */
    private boolean isLoadFinished = false;

    private GiftInfo giftInfo;
    
    private DataCollectInfo datainfo = null;

    /**
     * The GiftInfo extra is read back in initCenterView under the same key and dereferenced there
     * without checks, so it must be supplied.
     */
    public static void startGiftDetailsActivity(Context context, GiftInfo info,
            DataCollectInfo dataCollectInfo) {
        Intent intent = new Intent();
        intent.putExtra("GiftInfo", info);
        intent.putExtra("DATACOLLECT_INFO", dataCollectInfo);
        intent.setAction(ACTION);
        context.startActivity(intent);
    }

    @Override
    protected void initCenterView() {
        giftInfo = (GiftInfo) getIntent().getSerializableExtra("GiftInfo");
        
        datainfo = DataCollectManager.getCollectInfo(this);
        // The type and action codes tag this view record; the vid and app_id pairs identify which
        // gift and app were viewed.
        datainfo.setType("12");
        datainfo.setAction("9");
        DataCollectManager.addRecord(datainfo, "vid",String.valueOf(giftInfo.getId()), "app_id", giftInfo.getAppId()+"");
        
        // Both must be set before refreshView's LOAD_DATA case passes them to displayImage.
        imageLoader = ImageLoaderManager.getInstance();
        options = getImageLoaderOptions();
        
        setCenterView(AR.layout.gift_details_activity);
        webView = (WebView) findViewById(AR.id.gift_webview);
        
        webView.getSettings().setJavaScriptEnabled(true);
        
        mWebViewDownloadListener = new WebViewDownloadListener();
        mWebViewClient = new MyWebViewClient();
        mWebChromeClient = new MyWebChromeClient();
        
        // Listeners are attached before loadUrl so the first page's callbacks reach
        // MyWebViewClient, whose onPageFinished starts the LOAD_DATA request.
        webView.setDownloadListener(mWebViewDownloadListener);
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(mWebChromeClient);
        
        // Only the page is loaded here; the count and code arrive later, once onPageFinished
        // accepts this load.
        webView.loadUrl(giftInfo.getSkipUrl().trim());
        
        setTitleBarViewVisibility(true);
        titleBarView.setTitle(this.getString(AR.string.gift_infomation));

        giftIcon = (ImageView) findViewById(AR.id.gift_icon);
        appName = (TextView) findViewById(AR.id.gift_app_name);
        appSize = (TextView) findViewById(AR.id.gift_app_size);

        appDownloadLayout = (DownloadProgressButton) findViewById(AR.id.gift_download_lay);

        name = (TextView) findViewById(AR.id.gift_name);
        endDate = (TextView) findViewById(AR.id.gift_end_date);
        lastCount = (TextView) findViewById(AR.id.gift_last_count);
        code = (TextView) findViewById(AR.id.gift_auth_code);

        getGiftBtn = (Button) findViewById(AR.id.get_gift_btn);
        getGiftBtn.setOnClickListener(giftBtnOnClickListener);
        
        bottomViewLayout = (RelativeLayout)findViewById(AR.id.gift_app_info_lay);
        bottomViewLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Cloned so that setting model 5 changes only this click's record and not the
                // shared datainfo also handed to the download button.
                DataCollectInfo dataCollectInfo = datainfo.clone();
                dataCollectInfo.setModel("5");
                IntroductionDetailActivity.startIntroductionActivityForSoftId(GiftDetailsActivity.this, giftInfo.getAppId()+"", dataCollectInfo);
            }
        });
        
        appDownloadLayout.setInfo(giftInfo.getAppPackageName()); 
        appDownloadLayout.setAppInfo(giftInfo.toAppInfo(), datainfo);

        appDownloadLayout.setVid(giftInfo.getId()+"");
    }

    /**
     * Network step for both request codes; the boolean tells whether the response was usable.
     */
    @Override
    protected boolean initData(Integer... params) {
        switch (params[0]) {
            case LOAD_DATA:
                // Entry 0 is the surplus count and entry 1 the code: for example ["15", "ABC"]
                // sets surplus 15, code ABC and gotGift true, while ["15", ""] sets gotGift false.
                List<String> StartDateAndLastCountAndCode = GiftNet
                        .getGiftDetailsInfo(giftInfo.getId(),
                                UserStorage.getDefaultUserInfo(this),
                                android.os.Build.MODEL);
                // Fewer than two entries, including none, return false and leave giftInfo
                // unchanged.
                if (StartDateAndLastCountAndCode.isEmpty()
                        || StartDateAndLastCountAndCode.size() < 2) {
                    return false;
                } else {
                    giftInfo.setSurplusCount(StartDateAndLastCountAndCode
                            .get(0));
                    giftInfo.setCode(StartDateAndLastCountAndCode.get(1));
                    // An empty code means the gift is not yet claimed by this user; any other
                    // string marks it claimed.
                    if (!"".equals(giftInfo.getCode())) {
                        giftInfo.setGotGift(true);
                    } else {
                        giftInfo.setGotGift(false);
                    }
                    
                    return true;
                }
            // A result code of -1 returns false and copies nothing; any other code copies all four
            // fields and returns true, leaving refreshView to tell success (0) from refusal.
            case SUBMIT_GET_GIFT_DATA:
                GiftInfo giftData = GiftNet.submitGetGiftInfo(
                        giftInfo.getId(), UserStorage.getDefaultUserInfo(this),
                        android.os.Build.MODEL);
                if (giftData.getGetGiftResultCode() == -1) {
                    return false;
                } else {
                    giftInfo.setSurplusCount(giftData.getSurplusCount());
                    giftInfo.setCode(giftData.getCode());
                    giftInfo.setGetGiftResultCode(giftData.getGetGiftResultCode());
                    giftInfo.setFailedMsg(giftData.getFailedMsg());
                    return true;
                }
        }
        // Reached only for request codes other than the two above, which count as success.
        return true;
    }

    @Override
    protected void refreshView(boolean netResult, Integer... params) {
        switch (params[0]) {
            case LOAD_DATA:
                if (netResult) {
                    imageLoader.displayImage(giftInfo.getIconUrl(), giftIcon,
                            options);
                    appName.setText(giftInfo.getAppName());
                    appSize.setText(giftInfo.getAppSize());
                    name.setText(giftInfo.getName());
                    endDate.setText(String.format("截止时间: %s",
                            giftInfo.getEndTime()));
                    lastCount.setText(String.format("剩余礼包: %s",
                            giftInfo.getSurplusCount()));
                    // A claimed gift switches the button to copy mode and shows the code line; an
                    // unclaimed one shows the claim label and hides it.
                    if (giftInfo.isGotGift()) {
                        getGiftBtn.setText("复制激活码");
                        getGiftBtn
                                .setBackgroundResource(AR.drawable.gift_copy_btn);
                        code.setText(String.format("激活码: %s", giftInfo.getCode()));
                        code.setVisibility(View.VISIBLE);
                    } else {
                        getGiftBtn.setText("马上领取");
                        getGiftBtn
                                .setBackgroundResource(AR.drawable.download_1_bg);
                        code.setVisibility(View.GONE);
                    }
                } else {
                    showErrorView();
                }
                break;
            case SUBMIT_GET_GIFT_DATA:
                // Re-enabled for every submit outcome, undoing the setClickable(false) done before
                // the request so the user can try again.
                getGiftBtn.setClickable(true);
                if (netResult) {
                    // Result code 0 is the only success here; any other code shows the server's
                    // failedMsg.
                    if (giftInfo.getGetGiftResultCode() == 0) {
                        // 用户领取礼包成功，则用户的礼包数量加1
                        UserInfo userInfo = UserStorage
                                .getDefaultUserInfo(GiftDetailsActivity.this);
                        // The stored count is read, raised by one and saved, then the same
                        // UserInfo is passed to UserManager.
                        userInfo.setGIFT_COUNT(userInfo.getGIFT_COUNT() + 1);
                        UserStorage.saveUserInfo(GiftDetailsActivity.this, userInfo);
                        UserManager.getInstance(GiftDetailsActivity.this)
                                .reFreshUserInfo(userInfo);
                        getGiftBtn.setText("复制激活码");
                        getGiftBtn.setBackgroundResource(AR.drawable.gift_copy_btn);
                        lastCount.setText(String.format("剩余礼包: %s",
                                giftInfo.getSurplusCount()));
                        code.setText(String
                                .format("激活码: %s", giftInfo.getCode()));
                        code.setVisibility(View.VISIBLE);
                        // Marks the gift claimed so the next press opens the copy dialog instead
                        // of submitting again, and stores it in the shared GiftDataManager map
                        // under its id.
                        giftInfo.setGotGift(true);
                        GiftDataManager.getInstace().addGiftInfo(giftInfo);
                    } else {
                        Toast.makeText(GiftDetailsActivity.this, giftInfo.getFailedMsg(),Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(GiftDetailsActivity.this, "获取礼包失败！！！",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void tryAgain() {
        super.tryAgain();
        webView.loadUrl(giftInfo.getSkipUrl().trim());
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first; only the first back event (repeat count 0) is
        // consumed, and with no history the key goes to the base class.
        if (webView.canGoBack()) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Trims the content before putting it on the clipboard through the text-only ClipboardManager
     * API.
     */
    private void copy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(content.trim());
    }
    
    /**
     * Three paths: a claimed gift shows its code with a copy button; a user whose phone and email
     * are both empty gets a login or register prompt; otherwise the claim is submitted.
     */
    private View.OnClickListener giftBtnOnClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (giftInfo.isGotGift()) {
                final MarketFloateDialogBuilder builder = new MarketFloateDialogBuilder(GiftDetailsActivity.this);
                builder.setMessage("激活码: " + giftInfo.getCode());
                builder.setCancelable(true);
                builder.setMidButton("复制", new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        copy(giftInfo.getCode(), GiftDetailsActivity.this);
                        DLog.i("devuser", "成功复制了激活码！！！");
                    }
                });
                builder.show();
            } else {
                UserInfo userInfo = UserStorage.getDefaultUserInfo(GiftDetailsActivity.this);
                // Both fields empty means no submit happens; the dialog offers cancel, login and
                // register instead.
                if (userInfo.getPHONE().equals("") && userInfo.getEMAIL().equals("")) {
                    MarketFloateDialogBuilder builder = new MarketFloateDialogBuilder(GiftDetailsActivity.this);
                    builder.setMessage("请先升级为正式帐号,方便将礼包绑定到您的帐号并使用!");
                    builder.setCancelable(true);
                    
                    View view = View.inflate(GiftDetailsActivity.this, AR.layout.gift_dialog_bottom_view, null);
                    Button cancelBtn = (Button) view.findViewById(AR.id.upgrade_user_dialog_cancle_btn);
                    Button loginBtn = (Button) view.findViewById(AR.id.upgrade_user_dialog_login_btn);
                    Button upgradeBtn = (Button) view.findViewById(AR.id.upgrade_user_dialog_uptreade_btn);
                    
                    builder.setBottomView(view);
                    
                    // The dialog is built before the button listeners are set so each listener can
                    // dismiss this final instance before starting the next screen.
                    final Dialog dialog = builder.crteate();
                    
                    cancelBtn.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    
                    loginBtn.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(GiftDetailsActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    });
                    
                    upgradeBtn.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(GiftDetailsActivity.this, RegisterActivity.class);
                            startActivity(intent);
                        }
                    });

                    dialog.show();
                } else {
                    // Disabled to block duplicate submits while the request runs; refreshView's
                    // SUBMIT_GET_GIFT_DATA case enables it again.
                    getGiftBtn.setClickable(false);
                    doLoadData(SUBMIT_GET_GIFT_DATA);
                }
            }
        }
    };
    
    /**
     * WebView下载监听器
     */
    private class WebViewDownloadListener implements DownloadListener{

        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype,
                long contentLength) {
            // Hands any download link from the page to whichever app handles ACTION_VIEW for that
            // URL instead of downloading inside the WebView; with no matching app, startActivity
            // throws ActivityNotFoundException.
            Intent intent = new Intent("android.intent.action.VIEW",  Uri.parse(url)); 
            GiftDetailsActivity.this.startActivity(intent); 
        }
        
    }
    
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    }
    
    private class MyWebViewClient extends WebViewClient{
        /**
         * Loads every URL the page navigates to in this same WebView and returns true, so
         * navigation stays inside the activity and each new load passes through onPageStarted.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
        
        /**
         * Requests gift data only when the finished URL is the last one started and neither
         * isTwiceLoadStared nor isLoadFinished is set. Example: onPageStarted(A) then
         * onPageFinished(A) requests LOAD_DATA; a second onPageFinished(A) does nothing because
         * isLoadFinished is now true.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DLog.i("devuser", "加载网页完成！！ url----->>>" + url);
            //加载的最终url（主要是获取重定向后的url，方便于判断加载情况）
            redirectUrl = url;

            if(startLoadUrl.equals(redirectUrl)){
                //只要在最后重定向的url已经加载完了，然后开始请求礼包数据~
                if(!isTwiceLoadStared && !isLoadFinished){
                    DLog.i("devuser", "请求礼包数据！！！");
                    doLoadData(LOAD_DATA);
                }
            }

            //这里设置网页加载结束
            isLoadFinished = true;
        }
        
        /**
         * Decides whether a new load clears the flags: the first start only records its URL; a
         * start of the same URL, or any start after a finish, clears both; a different URL
         * starting before the last one finished sets isTwiceLoadStared. Example: after A finished,
         * starting B clears both flags, so B's finish requests data.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            DLog.i("devuser", "开始加载网页！url------>>>" + url);
            
            if(!"".equals(startLoadUrl)){
                if(startLoadUrl.equals(url) || isLoadFinished){
                    //不管有没有重定向，只要跳转的URL总是相同的，我们认为是第一次加载网页，或者网页已经加载完成的情况下，开始新地址的网页加载~
                    isTwiceLoadStared = false;
                    isLoadFinished = false;
                }else{
                    //给不同的网址的第二次网页加载开始作个标记~
                    isTwiceLoadStared = true;
                }
            }
            //网页开始加载之前都给起始加载URL赋值~
            startLoadUrl = url;
        }
        
        /**
         * Only logs; a page error changes none of the load flags and does not show the error view.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            DLog.i("devuser", "加载出错！！！");
        }
    }
    
    /**
     * Calls the download button's onDestory before the base teardown; the null check covers a
     * destroy that comes before initCenterView assigned it.
     */
    @Override
    protected void onDestroy() {
        if ( appDownloadLayout != null) {
            appDownloadLayout.onDestory();
        }
        super.onDestroy();
    }
    
    /** 图片异步加载*/
    private ImageLoaderManager imageLoader = null;
    private DisplayImageOptions  options = null;
    /**
     * One drawable serves as placeholder, empty-URL image and failure image, and loaded icons are
     * cached in memory and on disk for reuse.
     */
    private DisplayImageOptions getImageLoaderOptions() {
        int defaultId = AR.drawable.cp_defaulf;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showStubImage(defaultId)
        .showImageForEmptyUri(defaultId)
        .showImageOnFail(defaultId)
        .cacheInMemory()
        .cacheOnDisc().build();
        return options;
    }
}
