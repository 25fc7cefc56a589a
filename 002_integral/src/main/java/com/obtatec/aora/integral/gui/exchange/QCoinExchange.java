/*
 * Lets the user spend coins on Q coins: type how many, then the QQ number twice. Every edit of the
 * count field, and every user update from UserManager, reruns checkRemainMoney. That check
 * compares count times price with the coin balance, toggles the commit button and refreshes the
 * hint showing the largest count affordable. commit checks the input and starts ExchangeTask,
 * which calls ExchangeNet in the background behind a progress dialog. On success it clears the
 * fields and saves, broadcasts and re-hints from the returned balance.
 */
package com.obtatec.aora.integral.gui.exchange;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.obtatec.aora.integral.control.OnUserChangeListener;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.module.IntegralExchangeItemInfo;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.ExchangeNet;
import com.obtatec.aora.integral.util.MarketAsyncTask;

/**
 * Q币兑换
 * 
 * 
 */
public class QCoinExchange extends MarketBaseActivity implements OnUserChangeListener, OnTouchListener {
    /**
     * Intent extra whose realPrice, parsed as an int, is the coin cost of one Q coin.
     */
    IntegralExchangeItemInfo exchangeInfo;
    EditText QQ1;
    EditText QQ2;
    EditText qCoin;

    Button commitBtn;
    TextView realPriceTv;
    TextView currCoin;
    /**
     * Cached parsed price, reused for hints after a successful exchange.
     */
    int realPrice;
    ProgressDialog pd;

    @Override
    protected void initCenterView() {
        titleBarView.setTitle(getString(AR.string.exchange_qcoin));
        titleBarView.getRightView().setVisibility(View.GONE);
        setCenterView(AR.layout.qcoin_exchange);
        qCoin = (EditText) findViewById(AR.id.exchange_number);
        QQ1 = (EditText) findViewById(AR.id.qq_num);
        QQ2 = (EditText) findViewById(AR.id.qq_num_again);
        qCoin.setOnTouchListener(this);
        QQ1.setOnTouchListener(this);
        QQ2.setOnTouchListener(this);

        commitBtn = (Button) findViewById(AR.id.commitbtn);
        commitBtn.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                commit();
            }
        });
        qCoin.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Runs the check on every keystroke against the stored default user, so the button
            // follows the typed count.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkRemainMoney(UserStorage.getDefaultUserInfo(QCoinExchange.this));
            }

        });
        realPriceTv = (TextView) findViewById(AR.id.price);
        realPrice = Integer.valueOf(exchangeInfo.realPrice);
        // E.g. realPrice 30 shows "1Q币=30金币".
        realPriceTv.setText("1Q币=" + realPrice + "金币");

        currCoin = (TextView) findViewById(AR.id.curr_coin);
        UserInfo userInfo = UserStorage.findUserInfoAtFiles(this, UserStorage.getDefaultUser(this));
        if (userInfo != null) {
            UserManager.getInstance(this).reFreshUserInfo(userInfo);
        }
        // A price of zero or less gets an empty hint so the division below never runs with a zero
        // divisor. Example: 250 coins at price 30 hints 8, and under 30 coins shows the "not
        // enough" hint.
        if (realPrice <= 0) {
            qCoin.setHint("");
        } else if (userInfo != null && Integer.parseInt(userInfo.getCOIN()) >= realPrice) {
            qCoin.setHint("最多兑换"+Integer.parseInt(userInfo.getCOIN())/realPrice + "个Q币");
        } else {
            qCoin.setHint("您金币不足以兑换");
        }
    }

    /**
     * 检查金币是否足够兑换输入的Q币数
     * 
     * @param userInfo
     */
    private void checkRemainMoney(UserInfo userInfo) {
        String currText = qCoin.getEditableText().toString();
        int currQCoin;
        // An empty field counts as zero Q coins, so clearing the field re-enables commit.
        if (currText.equals("")) {
            currQCoin = 0;
        } else {
            currQCoin = Integer.valueOf(currText);
        }

        int commitPrice = Integer.valueOf(exchangeInfo.realPrice);
        int currCoin = Integer.valueOf(userInfo.getCOIN());

        // Example: 9 Q coins at price 30 need 270 coins, so a balance of 250 disables commit and
        // toasts.
        if (currQCoin * commitPrice > currCoin) {
            commitBtn.setEnabled(false);
            Toast.makeText(this, "您金币数不够哦！", Toast.LENGTH_LONG).show();
        } else {
            commitBtn.setEnabled(true);
        }
        // The same zero-price guard as in initCenterView. The hint here uses the balance passed
        // in, not the stored one.
        if(commitPrice>0){
            qCoin.setHint("最多可兑换" + (currCoin / commitPrice) + "Q币");
        } else {
            qCoin.setHint("");
        }
    }

    private void commit() {
        // A login state of 4 stops the exchange with the freeze_account message.
        if (UserStorage.getDefaultUserInfo(this).getLOGIN_STATE() == 4) {
            Toast.makeText(this, getString(AR.string.freeze_account, "进行兑换"), Toast.LENGTH_LONG).show();
            return;
        }
        String qCoinCount = qCoin.getEditableText().toString();
        // Empty text or a count of zero is rejected before any request is made.
        if (qCoinCount == null || qCoinCount.equals("") || Integer.valueOf(qCoinCount) == 0) {
            qCoin.setError(getString(AR.string.tost_qcoin_input_erro));
            qCoin.requestFocus();
            return;
        }
        String qq1 = QQ1.getEditableText().toString();
        // Only a QQ number shorter than 5 characters is rejected, and the confirm field must match
        // it exactly.
        if (qq1 == null || qq1.length() < 5) {
            QQ1.setError(getString(AR.string.tost_qq_input_erro));
            QQ1.requestFocus();
            return;
        }
        if (!qq1.equals(QQ2.getEditableText().toString())) {
            QQ2.setError(getString(AR.string.tost_qq_compare_erro));
            QQ2.requestFocus();
            return;
        }
        // 发起网络请求
        new ExchangeTask().doExecutor();
    }

    @Override
    protected boolean initData(Integer... from) {
        return false;
    }

    @Override
    protected void refreshView(boolean result, Integer... from) {
    }

    private class ExchangeTask extends MarketAsyncTask<Integer, Integer, String[]> {

        protected String[] doInBackground(Integer... params) {
            UserInfo default_user = UserStorage.findUserInfoAtFiles(QCoinExchange.this,
                    UserStorage.getDefaultUser(QCoinExchange.this));
            if (default_user == null) {
                return new String[] { "2", "", getString(AR.string.exchange_erro_no_user) };
            }
            // The count is sent as the raw field text, already checked nonzero in commit.
            return ExchangeNet.exchangeQCoin(exchangeInfo, default_user, QQ1.getEditableText().toString(), qCoin
                    .getEditableText().toString());
        }

        @Override
        protected void onPreExecute() {
            // Closes any leftover dialog before showing a new, non-cancellable one.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            pd = new ProgressDialog(QCoinExchange.this);
            pd.setCancelable(false);
            pd.setMessage(getString(AR.string.exchanging));
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String[] r) {
            super.onPostExecute(r);
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // A null result means no response was received, so only the connect_erro toast is
            // shown.
            if (r == null) {
                Toast.makeText(QCoinExchange.this, AR.string.connect_erro, Toast.LENGTH_SHORT).show();
                return;
            }
            // Status "0" is the success path, where r[1] is the new balance. r[2] is the message
            // shown on either path.
            if (r[0].equals("0")) {
                // Clearing the count fires the TextWatcher, which checks a count of zero against
                // the balance stored before this update.
                qCoin.setText("");
                QQ1.setText("");
                QQ2.setText("");
                Toast.makeText(QCoinExchange.this, r[2], Toast.LENGTH_SHORT).show();
                UserInfo user = UserStorage.findUserInfoAtFiles(QCoinExchange.this,
                        UserStorage.getDefaultUser(QCoinExchange.this));
                if (user != null) {
                    user.setCOIN(r[1]);

                    // Saved first so later checks that read UserStorage use the new balance, then
                    // broadcast so onUserChange refreshes the display.
                    UserStorage.saveUserInfo(QCoinExchange.this, user);
                    UserManager.getInstance(QCoinExchange.this).reFreshUserInfo(user,
                            UserManager.getFieldChangeFlags(5));
                    // Recomputes the hint from the returned balance with the same zero-price
                    // guard, e.g. 100 coins at price 30 hints 3.
                    if (realPrice <= 0) {
                        qCoin.setHint("");
                    } else if (Integer.parseInt(user.getCOIN()) >= realPrice) {
                        qCoin.setHint("最多兑换"+Integer.parseInt(user.getCOIN())/realPrice + "个Q币");
                    } else {
                        qCoin.setHint("您金币不足以兑换");
                    }
                }
            } else {
                Toast.makeText(QCoinExchange.this, r[2], Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate because initCenterView dereferences exchangeInfo.realPrice.
        exchangeInfo = (IntegralExchangeItemInfo) getIntent().getSerializableExtra("exchange_info");
        super.onCreate(savedInstanceState);
        this.doLoadData();
        // Registered here and removed in onDestroy, so updates stop once the activity is gone.
        UserManager.getInstance(this).addOnIntegralChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        UserManager.getInstance(this).removeOnIntegralChangeListener(this);
        // Closes a dialog still showing so it does not outlive the activity.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onDestroy();
    }

    public boolean onTouch(View arg0, MotionEvent event) {
        // Touching any input clears all three error marks. Returning false leaves focus and cursor
        // handling to the EditText.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            qCoin.setError(null);
            QQ1.setError(null);
            QQ2.setError(null);
        }
        return false;
    }

    public void onUserChange(UserInfo userInfo, int changeField) {
        // Called by UserManager on user changes; refreshes the shown balance, the commit button
        // and the hint.
        currCoin.setText(userInfo.COIN);
        checkRemainMoney(userInfo);
    }

}
