/*
 * Lets the user compose a list entry: a title, a theme text and a set of chosen apps. The chosen
 * apps are kept in the shared LenjoyCheckedDataManager rather than in this activity, and onResume
 * and refreshGridView re-read them into the grid adapter. The finish button validates the input,
 * disables itself and calls doLoadData(SUBMIT_LENJOY_DATA). initData then sends everything through
 * LenjoyNet and stores the reply in submitRsult, which refreshView later reads to report success
 * or failure. Leaving with any input present asks for confirmation, and abandoning clears the
 * shared selection.
 */
package com.obtatec.aora.market.gui.lenjoy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.aora.base.datacollect.DataCollectInfo;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.view.MarketFloateDialogBuilder;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.market.control.DataCollectManager;
import com.obtatec.aora.market.control.MarketPreferences;
import com.obtatec.aora.market.gui.main.MarketBaseActivity;
import com.obtatec.aora.market.module.AppInfo;
import com.obtatec.aora.market.net.LenjoyNet;

import java.util.List;

public class LenjoyEditActivity extends MarketBaseActivity {
    private GridView showAddAppsGridView; //显示已经添加的list.
    private LenjoyAddAppsAdapter adapter;
    private EditText themeEdit;// 输入框
    /**
     * The same list reference is given to the adapter, so refreshGridView's changes to it show in
     * the grid.
     */
    private List<AppInfo> appInfos;//存储已经被选择的AppInfo
    private TextView finishBtn;//完成按钮
    private EditText titleEdit;//标题输入框
    
    /**
     * Obtained from getInstance, so the selection outlives this screen unless it is cleared on
     * success or on abandoning.
     */
    private LenjoyCheckedDataManager checkedDataManager; 
    private UserInfo userInfo;
    
    private DataCollectInfo datainfo = null;
    
    private final static int SUBMIT_LENJOY_DATA = 2;
    /**
     * Written by initData and read by refreshView: index 0 is a Boolean success flag and index 1 a
     * String message shown on failure.
     */
    private Object[] submitRsult = null;
    private TextView inputTextCount;//输入框字数计数器
    
    @Override
    protected void initCenterView() {
        titleBarView.setTitle("编辑享列");
        titleBarView.setOnBackListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Closes at once only when no app is checked and both text fields are exactly
                // empty; otherwise the confirmation dialog decides. onBackPressed applies the same
                // rule.
                if (checkedDataManager.getCheckedAppInfos().isEmpty()&&"".equals(themeEdit.getText().toString())&&"".equals(titleEdit.getText().toString())) {
                    finish();
                } else {
                    showExitDialog();
                }
                
            }
        });
        
        // Must be assigned before init(), which reads the checked list through it.
        checkedDataManager = LenjoyCheckedDataManager.getInstance();
        datainfo = DataCollectManager.getCollectInfo(this);
        DataCollectManager.addRecord(datainfo, new String[0]);
        setCenterView(AR.layout.lenjoy_edit_activity);
        init();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected boolean initData(Integer... param) {
        switch (param[0]) {
        
        case SUBMIT_LENJOY_DATA:
            // Title and theme are trimmed before sending, and the device model is sent along with
            // the user's name, type flag, key and the checked apps.
            submitRsult = LenjoyNet.submitLenjoyData(titleEdit.getText().toString().trim(), themeEdit.getText().toString().trim(), userInfo.getUSER_NAME(), userInfo.getUSER_TYPE_FLAG(), Build.MODEL, userInfo.HAND_KEY, checkedDataManager.getCheckedAppInfos());
            // A null reply makes initData return false, and submitRsult is left null for this
            // round.
            if(submitRsult == null)
            {
                return false;
            }
        default:
            break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (checkedDataManager.getCheckedAppInfos().isEmpty()&&"".equals(themeEdit.getText().toString())&&"".equals(titleEdit.getText().toString())) {
            super.onBackPressed();
        } else {
            showExitDialog();
        }
    }
    
    @Override
    protected void refreshView(boolean netWorkOk, Integer... param) {
        
        switch (param[0]) {
        case SUBMIT_LENJOY_DATA:
            if(netWorkOk)
            {
                // On success the locally stored lenjoy count goes up by one and is saved and
                // pushed to UserManager. The selection and theme are cleared, the user's own page
                // opens, and this screen finishes.
                if((Boolean)submitRsult[0])
                {
                    UserInfo user = UserStorage.getDefaultUserInfo(this);
                    user.setLENJOY_COUNT(1 + user.getLENJOY_COUNT());
                    UserStorage.saveUserInfo(this, user);
                    UserManager.getInstance(this).reFreshUserInfo(user);
                    Toast.makeText(this, "乐享成功", Toast.LENGTH_SHORT)
                    .show();
                    checkedDataManager.clearCheckedAppInfos();
                    refreshGridView();
                    themeEdit.setText("");
                    MyLenjoyActivity.startMyLenjoyActivity(this, datainfo);
                    // A clone is recorded with action "4", so the shared datainfo keeps its own
                    // action for later records.
                    DataCollectInfo dataInfo = datainfo.clone();
                    dataInfo.setAction("4");
                    DataCollectManager.addRecord(dataInfo, new String[0]);
                    this.finish();
                }
                else
                {
                    // Both failure paths make the finish button clickable again, undoing the
                    // setClickable(false) done before submitting.
                    finishBtn.setClickable(true);
                    Toast.makeText(this, (String)submitRsult[1], Toast.LENGTH_SHORT)
                    .show();
                }
            }
            else
            {
                finishBtn.setClickable(true);
                Toast.makeText(this, "网络错误,乐享失败", Toast.LENGTH_SHORT)
                        .show();
            }
        default:
            break;
        }
        
    }
    
    /**
     * 重新设置appInfos的值，刷新视图
     */
    private void refreshGridView() {
        appInfos = checkedDataManager.getCheckedAppInfos();
        adapter.setAppInfos(appInfos);
        // Below 12 checked apps, an empty AppInfo is inserted at index 0 as an extra first cell;
        // at 12 none is added. With 5 apps checked, the grid list holds 6 entries.
        if (checkedDataManager.getCheckedAppInfosCount() < 12) {
            appInfos.add(0, new AppInfo());
        }
        adapter.notifyDataSetChanged();
    }
    
    private void init() {
        userInfo = UserStorage.getDefaultUserInfo(this);
        View finishLay = View.inflate(this, AR.layout.lenjoy_list_edit_finish_layout, null);
        finishBtn = (TextView) finishLay.findViewById(AR.id.lenjoy_list_edit_finish_text);
        finishBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // The title is rejected if it trims to empty or its raw length is outside 5..20. A
                // 4-character title fails, and so do 6 spaces, because they trim to empty.
                if("".equals(titleEdit.getText().toString().trim())||titleEdit.getText().length()<5||titleEdit.getText().length()>20)
                {
                    Toast toast = Toast.makeText(LenjoyEditActivity.this, "请输入5-20个字数的享列标题", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if("".equals(themeEdit.getText().toString().trim())||themeEdit.getText().length()<20)
                {
                    Toast toast = Toast.makeText(LenjoyEditActivity.this, "请输入大于20个字数的主题", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if(checkedDataManager.getCheckedAppInfos().isEmpty() ||checkedDataManager.getCheckedAppInfos().size()>12||checkedDataManager.getCheckedAppInfos().size()<4) {
                    Toast toast = Toast.makeText(LenjoyEditActivity.this, "请选择4-12个App", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    // Disabling the button stops a second tap from starting another submit until
                    // refreshView turns it back on after a failure.
                    finishBtn.setClickable(false);
                    doLoadData(SUBMIT_LENJOY_DATA);
                }
                
            }
        });
        titleBarView.setRightView(finishLay);
        showAddAppsGridView = (GridView) findViewById(AR.id.lenjoy_edit_show_add_apps_lay);
        appInfos = checkedDataManager.getCheckedAppInfos();
        adapter = new LenjoyAddAppsAdapter(this, appInfos);
        showAddAppsGridView.setAdapter(adapter);
        
        titleEdit = (EditText) findViewById(AR.id.lenjoy_list_title_input);
        titleEdit.requestFocus();
        
        inputTextCount = (TextView) findViewById(AR.id.lenjoy_edit_input_text_count);
        themeEdit = (EditText) findViewById(AR.id.lenjoy_edit_input);
        themeEdit.setHint(MarketPreferences.getInstance(this).getLenjoyListHint());
        themeEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter turns red below 20 characters, the same minimum the finish button
                // enforces for the theme.
                if(s.length()<20){
                    inputTextCount.setTextColor(Color.RED);
                }else{
                    inputTextCount.setTextColor(getResources().getColor(AR.color.title_bg_color));
                }
                inputTextCount.setText(s.length()+"");
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    
    private void showExitDialog() {
        MarketFloateDialogBuilder builder = new MarketFloateDialogBuilder(this);
        builder.setMessage("您的乐享大作还没完成，确定要放弃吗？");
        builder.setCancelable(true);
        builder.setLeftButton("继续大作", new OnClickListener() {

            @Override
            public void onClick(View v) {
                DLog.i("devtag", "继续大作!!");
            }
        });
        builder.setRightButton("放弃", new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clearing the shared selection here means the abandoned apps do not come back the
                // next time this screen opens.
                checkedDataManager.clearCheckedAppInfos();
                finish();
            }

            
        });
        builder.show();
    }
    
    public static void startLenjoyEditActivity(Context context, DataCollectInfo dataInfo) {
        Intent intent = new Intent();
        intent.setClass(context, LenjoyEditActivity.class);
        // The collection info travels under the key "DATACOLLECT_INFO".
        intent.putExtra("DATACOLLECT_INFO", dataInfo);
        context.startActivity(intent);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the shared selection every time the activity returns to the foreground, so apps
        // chosen elsewhere appear in the grid.
        refreshGridView();
    }
}
