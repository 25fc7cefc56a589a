/*
 * Activity for a coin-exchange discount screen with a title-bar coin count and drop-down menu, a
 * header of three featured items and an expandable list of discount items. onCreate registers this
 * activity for user changes and starts a load with code 0. initData fetches zone info, the
 * discount list and the header items from ExchangeNet and keeps them in fields. refreshView then
 * fills the header and list, or shows the error view, and tryAgain repeats the load.
 * jumpToExchange is shared by the header buttons and the list adapter and routes an item to an
 * exchange screen by its itemType.
 */
package com.obtatec.aora.market.gui.integral;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.obtatec.aora.integral.control.OnUserChangeListener;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.address.AddressEditActivity;
import com.obtatec.aora.integral.gui.centre.ExchangeRecordActivity;
import com.obtatec.aora.integral.gui.exchange.ItemExchangeMain;
import com.obtatec.aora.integral.gui.exchange.PhoneChargesExchange;
import com.obtatec.aora.integral.gui.exchange.QCoinExchange;
import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.module.IntegralExchangeItemInfo;
import com.obtatec.aora.integral.module.ProvinceInfo;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.ExchangeNet;
import com.obtatec.aora.integral.util.Util;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.ImageLoaderManager;
import com.obtatec.aora.market.gui.call.CallExchange;
import com.obtatec.aora.market.gui.view.MarketExpandListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DisCountCenter extends MarketBaseActivity implements OnClickListener, OnUserChangeListener {
    DisCountCenterAdapter adapter;
    private DataCollectInfo collectInfo = null;

    /**
     * Never assigned, so it keeps Java's default of 0, the only load code that initData and
     * refreshView act on.
     */
    private static int LOAD_MAIN_DATA;

    MarketExpandListView listview;
    ArrayList<IntegralExchangeItemInfo> listData;
    ArrayList<ProvinceInfo> zoneInfo;
    View headerView;

    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

    TextView currCoinTv;
    View menuLayer;
    View menuBg;
    ImageView showMenuBtn;
    TextView addressBtn;
    TextView recordBtn;

    /**
     * Filled from the first three header items in order: headData goes to the item slot, headData1
     * to the call slot and headData2 to the Q-coin slot.
     */
    IntegralExchangeItemInfo headData;
    IntegralExchangeItemInfo headData1;
    IntegralExchangeItemInfo headData2;
    DisplayImageOptions options;

    /**
     * Needs listData to exist first, which initListData ensures in initCenterView and tryAgain.
     */
    private void addAllNetData(ArrayList<IntegralExchangeItemInfo> netData) {
        listData.addAll(netData);
    }

    private void hideMenu() {
        // Collapses the menu background vertically from full height to zero, pivoting on its top
        // centre.
        ScaleAnimation dismissMenuAn = new ScaleAnimation(1, 1, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0);
        dismissMenuAn.setDuration(150);
        // The layer is hidden at 145 ms, just before the 150 ms animation ends; this animation has
        // no fillAfter, so the background would otherwise spring back to full size while still
        // visible.
        menuBg.postDelayed(new Runnable() {

            @Override
            public void run() {
                menuLayer.setVisibility(View.GONE);
            }
        }, 145);
        menuBg.startAnimation(dismissMenuAn);
    }

    private void initListData() {
        // The list is created only once and the same instance is kept across retries.
        if (listData == null) {
            listData = new ArrayList<IntegralExchangeItemInfo>();
        }

    }

    private static void itemClick(Context context, IntegralExchangeItemInfo integralExchangeItemInfo, ArrayList<ProvinceInfo> zoneInfo,
            DataCollectInfo collectInfo) {

        // The item type 3 screen is started for result with request code 1561, which
        // onActivityResult checks. Because of the cast, context must be an Activity.
        Intent itemExchangeIntent = new Intent(context, ItemExchangeMain.class);
        itemExchangeIntent.putExtra("DATACOLLECT_INFO", collectInfo);
        itemExchangeIntent.putExtra("exchange_info", integralExchangeItemInfo);
        itemExchangeIntent.putExtra("zone_info", zoneInfo);
        ((Activity) context).startActivityForResult(itemExchangeIntent, 1561);
    }

    public static void jumpToExchange(Context context, IntegralExchangeItemInfo integralItemInfo, ArrayList<ProvinceInfo> zoneInfo,
            DataCollectInfo collectInfo) {
        // Nothing opens unless Util.isOfficialUserInfo approves the current user, and an itemType
        // other than 1 to 4 is ignored.
        if (Util.isOfficialUserInfo(context)) {
            if (integralItemInfo.itemType == 1) {
                qqClick(context, integralItemInfo, zoneInfo, collectInfo);
            } else if (integralItemInfo.itemType == 2) {
                phoneClick(context, integralItemInfo, zoneInfo, collectInfo);
            } else if (integralItemInfo.itemType == 3) {
                itemClick(context, integralItemInfo, zoneInfo, collectInfo);
            } else if (integralItemInfo.itemType == 4) {
                // Type 4 passes only the item id and realPrice, without the collect info or zone
                // list that the other types receive.
                Intent emailIntent = new Intent(context, CallExchange.class);
                emailIntent.putExtra("COMMODITY_ID", integralItemInfo.itemId);
                emailIntent.putExtra("COMMODITY_PRICE", integralItemInfo.realPrice);
                context.startActivity(emailIntent);
            }
        }

    }

    private static void phoneClick(Context context, IntegralExchangeItemInfo integralExchangeItemInfo, ArrayList<ProvinceInfo> zoneInfo,
            DataCollectInfo collectInfo) {
        Intent phoneExchangeIntent = new Intent(context, PhoneChargesExchange.class);
        phoneExchangeIntent.putExtra("DATACOLLECT_INFO", collectInfo);
        phoneExchangeIntent.putExtra("exchange_info", integralExchangeItemInfo);
        phoneExchangeIntent.putExtra("zone_info", zoneInfo);
        context.startActivity(phoneExchangeIntent);
    }

    private static void qqClick(Context context, IntegralExchangeItemInfo integralExchangeItemInfo, ArrayList<ProvinceInfo> zoneInfo,
            DataCollectInfo collectInfo) {
        Intent qqExchangeIntent = new Intent(context, QCoinExchange.class);
        qqExchangeIntent.putExtra("DATACOLLECT_INFO", collectInfo);
        qqExchangeIntent.putExtra("exchange_info", integralExchangeItemInfo);
        qqExchangeIntent.putExtra("zone_info", zoneInfo);
        context.startActivity(qqExchangeIntent);
    }

    private void showMenu() {

        // The layer is shown first, then the background grows from zero to full height; fillAfter
        // keeps it at full size once the animation ends.
        menuLayer.setVisibility(View.VISIBLE);
        ScaleAnimation showMenuAn = new ScaleAnimation(1, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0);
        showMenuAn.setFillAfter(true);
        showMenuAn.setDuration(150);
        menuBg.startAnimation(showMenuAn);
    }

    @Override
    protected void initCenterView() {
        // The visit is recorded with the data-collection manager before the layout is set.
        collectInfo = DataCollectManager.getCollectInfo(this);
        DataCollectManager.addRecord(collectInfo);
        setCenterView(AR.layout.integral_exchang_discount);
        setTitleBarViewVisibility(true);
        titleBarView.setTitle("金币市集");
        View view = View.inflate(this, AR.layout.address_button_content, null);
        currCoinTv = (TextView) view.findViewById(AR.id.curr_coin_tv);

        showMenuBtn = (ImageView) view.findViewById(AR.id.integral_exchange_menu_btn);
        showMenuBtn.setOnClickListener(this);
        // The title bar's right side is cleared so it holds only the inflated coin count and menu
        // button.
        titleBarView.getRightView().removeAllViews();
        titleBarView.getRightView().addView(view);
        // These views come from the activity content set by setCenterView above, not from the
        // title-bar view.
        addressBtn = (TextView) findViewById(AR.id.adress_btn);
        recordBtn = (TextView) findViewById(AR.id.record_btn);

        menuLayer = findViewById(AR.id.menu_layer);
        menuBg = findViewById(AR.id.menu_bg);

        addressBtn.setOnClickListener(this);
        recordBtn.setOnClickListener(this);
        menuLayer.setOnClickListener(this);

        listview = (MarketExpandListView) findViewById(AR.id.discount_list);
        headerView = View.inflate(this, AR.layout.integral_tmall_headerview, null);
        // The header is added as not selectable here; the adapter is only attached later in
        // refreshView.
        listview.addHeaderView(headerView, null, false);
        initListData();

        // currCoinTv is updated only through onUserChange, which onCreate registered.
        UserManager.getInstance(this).reFreshUserInfo(UserStorage.getDefaultUserInfo(this));

    }

    @Override
    protected boolean initData(Integer... params) {
        // Only code 0 loads anything; any other code returns true with no work done.
        switch (params[0]) {
        case 0:
            zoneInfo = ExchangeNet.getZoneInfo();
            ArrayList<IntegralExchangeItemInfo> itemInfos = ExchangeNet.getDisCountItemList();
            UserInfo userInfo = UserStorage.getDefaultUserInfo(this);
            // The header list is fetched for the default stored user's name and type flag.
            ArrayList<IntegralExchangeItemInfo> headItemInfos = ExchangeNet.getExchangeItemList(userInfo.USER_NAME,
                    userInfo.USER_TYPE_FLAG);
            // The header shows three items
            if (headItemInfos != null && headItemInfos.size() > 2) {
                headData = headItemInfos.get(0);
                headData1 = headItemInfos.get(1);
                headData2 = headItemInfos.get(2);
            }
            // The load fails if the discount list or zone info is null, or if fewer than three
            // header items arrived. For example, with two header items headData stays null, false
            // is returned and refreshView shows the error view. The discount items are appended
            // only on success.
            if (itemInfos == null || headData == null || headData2 == null || zoneInfo == null) {
                return false;
            } else {
                addAllNetData(itemInfos);
                return true;
            }

        default:
            break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the item exchange screen returns result 9890, the activity restarts itself with its
        // own intent so everything reloads.
        if (requestCode == 1561 && 9890 == resultCode) {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The address and record buttons close the menu when tapped, the menu button toggles it by
        // its current visibility, and a tap on the layer outside the menu closes it.
        if (v == addressBtn) {
            Intent addressEditIntent = new Intent(this, AddressEditActivity.class);
            startActivity(addressEditIntent);
            hideMenu();
        } else if (v == showMenuBtn) {
            if (menuLayer.getVisibility() == View.VISIBLE) {
                hideMenu();
            } else {
                showMenu();
            }
        } else if (v == menuLayer) {
            hideMenu();
        } else if (v == recordBtn) {
            hideMenu();
            Intent exchangeRecordActivityIntent = new Intent(this, ExchangeRecordActivity.class);
            startActivity(exchangeRecordActivityIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The same default drawable is used while loading, for an empty URL and on failure, and
        // images are cached in memory and on disc.
        int defultImg = AR.drawable.discount_item_icon_def;
        UserManager.getInstance(this).addOnIntegralChangeListener(this);
        options = new DisplayImageOptions.Builder().showStubImage(defultImg).showImageForEmptyUri(defultImg).showImageOnFail(defultImg).cacheInMemory()
                .cacheOnDisc().build();
        super.onCreate(savedInstanceState);

        doLoadData(LOAD_MAIN_DATA);

    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate so UserManager stops calling onUserChange on this
        // destroyed activity.
        UserManager.getInstance(this).removeOnIntegralChangeListener(this);
        adapter = null;
        super.onDestroy();
    }

    @Override
    public void onUserChange(UserInfo user, int type) {
        // The change type is ignored; any user change just rewrites the coin count.
        currCoinTv.setText(user.getCOIN());
    }

    @Override
    protected void refreshView(boolean isSucc, Integer... params) {
        switch (params[0]) {
        case 0:
            if (isSucc) {
                // The header slots map to the fetched items out of index order: the item slot gets
                // index 0, the Q-coin slot index 2 and the call slot index 1.
                ImageView itemIcon = (ImageView) headerView.findViewById(AR.id.item_icon);
                TextView itemName = (TextView) headerView.findViewById(AR.id.item_name);
                TextView itemRealPrice = (TextView) headerView.findViewById(AR.id.item_real_price);

                ImageView qcoinIcon = (ImageView) headerView.findViewById(AR.id.qcoin_icon);
                TextView qcoinName = (TextView) headerView.findViewById(AR.id.qcoin_name);
                TextView qcoinRealPrice = (TextView) headerView.findViewById(AR.id.qcoin_real_price);

                ImageView callIcon = (ImageView) headerView.findViewById(AR.id.call_icon);
                TextView callName = (TextView) headerView.findViewById(AR.id.call_name);
                TextView callRealPrice = (TextView) headerView.findViewById(AR.id.call_real_price);

                ImageLoaderManager.getInstance().displayImage(headData.iconUrl, itemIcon, options);
                ImageLoaderManager.getInstance().displayImage(headData2.iconUrl, qcoinIcon, options);
                ImageLoaderManager.getInstance().displayImage(headData1.iconUrl, callIcon, options);
                itemName.setText(headData.name);
                qcoinName.setText(headData2.name);
                callName.setText(headData1.name);
                // The header shows the price field, while a type 4 exchange passes realPrice to
                // CallExchange.
                itemRealPrice.setText(headData.price);
                qcoinRealPrice.setText(headData2.price);
                callRealPrice.setText(headData1.price);

                // Each button sends its slot's item through jumpToExchange, so the login check and
                // the itemType routing apply here too.
                headerView.findViewById(AR.id.qcoin_exchange_btn).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        jumpToExchange(DisCountCenter.this, headData2, zoneInfo, collectInfo);
                    }
                });
                headerView.findViewById(AR.id.item_exchange_btn).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        jumpToExchange(DisCountCenter.this, headData, zoneInfo, collectInfo);
                    }
                });
                headerView.findViewById(AR.id.call_exchange_btn).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        jumpToExchange(DisCountCenter.this, headData1, zoneInfo, collectInfo);
                    }
                });

                // Tapping anywhere on a slot's layer forwards to that slot's button with
                // performClick, so both run the same handler.
                headerView.findViewById(AR.id.item_exchange_layer).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        headerView.findViewById(AR.id.item_exchange_btn).performClick();
                    }
                });
                headerView.findViewById(AR.id.qcoin_exchange_layer).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        headerView.findViewById(AR.id.qcoin_exchange_btn).performClick();
                    }
                });
                headerView.findViewById(AR.id.call_exchange_layer).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        headerView.findViewById(AR.id.call_exchange_btn).performClick();
                    }
                });

                // The adapter is built on the accumulated listData, and every group is expanded; N
                // groups lead to N expandGroup calls.
                adapter = new DisCountCenterAdapter(this, listData, zoneInfo, collectInfo);
                listview.setAdapter(adapter);
                int N = adapter.getGroupCount();
                for (int i = 0; i < N; i++) {
                    listview.expandGroup(i);
                }
            } else {
                // tryAgain starts a new load of the same data after this error.
                showErrorView();
            }
            break;

        }
    }

    @Override
    protected void tryAgain() {
        // Makes sure the list exists and reloads with code 0 before handing off to the base class.
        initListData();
        doLoadData(LOAD_MAIN_DATA);
        super.tryAgain();
    }

}
