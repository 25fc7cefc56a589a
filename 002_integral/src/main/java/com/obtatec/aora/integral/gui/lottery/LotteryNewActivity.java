/*
 * Runs the daily draw screen. Each request code passed to doLoadData is the key that initData
 * switches on to fetch data and that refreshView switches on to update the views. The first load
 * builds a horizontal strip of twelve copies of the prize values and turns on shake detection. A
 * button tap or a shake then scrolls the strip to the prize, and the scroll-finished callback
 * shows the result and submits it. The submit reply decides whether the next draw is loaded or the
 * reason no more draws are allowed is shown. lotteryInfo has to be loaded before startLottery
 * runs, because every step after that reads it.
 */
package com.obtatec.aora.integral.gui.lottery;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.AR;

import com.aora.base.util.DLog;
import com.obtatec.aora.integral.control.OnUserChangeListener;
import com.obtatec.aora.integral.control.UserManager;
import com.obtatec.aora.integral.control.UserStorage;
import com.obtatec.aora.integral.gui.lottery.view.LotteryLayout;
import com.obtatec.aora.integral.gui.lottery.view.LotteryScrollFinish;
import com.obtatec.aora.integral.main.MarketBaseActivity;
import com.obtatec.aora.integral.module.LotteryInfo;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.LotteryNewNet;

public class LotteryNewActivity extends MarketBaseActivity implements
		OnUserChangeListener {
	private static final int LOAD_DATA_FIRST = 1;// 第一次获取抽奖数据
	private static final int LOAD_DATA_AGAIN = 2;// 再次获取抽奖数据
	private static final int SUBMIT_LOTTERY_DATA = 3;// 向服务器提交抽奖消耗的金币数和获得的金币块数
	private static final int SENSOR_SHAKE = 4;// 检测到可以抽奖
	private static final int GET_GIFT_DATA = 5;// 获取礼包激活码数据
	private static final int LATE_ONE_SCD = 6;// 延迟显示不能抽奖的提示数据
	private TextView curGolds;// 当前金币数
	private TextView curChances;// 剩余抽奖次数
	private TextView resultText;
	private TextView resultBtn;
	private LotteryLayout lotteryLayout;
	private LinearLayout lotteryBtn;
	private Vibrator vibrator;
	/**
	 * Data for the current draw: the prize values, the won value, the cost and the counters. It is
	 * replaced on each load.
	 */
	private LotteryInfo lotteryInfo;
	/**
	 * The server's reply to the last submit, holding the updated gold count, chances and whether
	 * another draw is allowed.
	 */
	private LotteryInfo submitLotteryInfo;
	private UserInfo userInfo;
	private SensorManager sensorManager;
	/**
	 * Both widths stay 0 until the first pre-draw pass measures them, so the scroll math is only
	 * meaningful after the strip has been laid out.
	 */
	private int itemWidth = 0;// 单个item的宽度
	private float initX = 0;
	private int layWidth = 0;// 包含所有item的layout的宽度
	/**
	 * Both indexes point into the prize list, not into the twelve-copy strip. oldId starts at 0 to
	 * match the initial centring on item 0.
	 */
	private int newId = 0;// 本次抽取的幸运物的在单个item中的位置
	private int oldId = 0;// 上次抽取的幸运物的位置
	private boolean isLotterying = false;// 标识是否再抽取奖
	private boolean isGotGift = false;//是否已领取 过礼包
	private int submitRetries = 0;// 本次抽奖结果提交失败后重发的次数
	/**
	 * Set only when a gift is won. Its gift id is used by GET_GIFT_DATA and by the next
	 * LOAD_DATA_AGAIN request.
	 */
	private LotteryInfo lastLotteryInfo;// 最后一次抽奖信息
	/**
	 * Slot 0 holds a status string ("0" means success, "-1" means failure) and slot 1 holds a
	 * message to show.
	 */
	private String[] getGiftMsg = new String[3];//获取礼包数据

	public LotteryNewActivity() {
	}

	/**
	 * The sensor listener stays registered while the screen is in the background, so this flag is
	 * what stops shakes from counting there.
	 */
	private boolean isPause = false;

	@Override
	protected void onPause() {// 避免跳转到其他界面后产生抽奖动作
		super.onPause();
		isPause = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
	}

	/**
	 * Draw start and the delayed notice are both handled on the main thread through this handler,
	 * so the sensor callback never touches views directly.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SENSOR_SHAKE:
				// A shake keeps firing while the phone moves, so any message that arrives while a
				// draw is already scrolling is dropped.
				if (!isLotterying) {
					DLog.i("lotterydev", "检测到手机摇晃,并开始抽奖！！！");
					startLottery();
				}
				break;
			case LATE_ONE_SCD:
				DLog.i("lotterydev", "延迟显示不能抽奖的提示数据");
				// Posted one second after a submit whose reply says no more draws. The reply's
				// numbers pick the text, and the button is disabled even if neither condition
				// matches.
				if (submitLotteryInfo.getCurGolds() < submitLotteryInfo
						.getUseGolds()) {
					resultText.setText("您的金币不足，无法进行抽奖");
				} else if (submitLotteryInfo.getCurChance() <= 0) {
					resultText.setText("您今天的抽奖机会已用完");
				}
				resultText.setVisibility(View.VISIBLE);
				resultBtn.setVisibility(View.GONE);
				lotteryBtn.setClickable(false);
				lotteryBtn.setBackgroundResource(AR.drawable.lottery_btn_dismiss);
				break;
			}
		};
	};

	private OnClickListener lotteryClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isLotterying) {
				return;
			}
			startLottery();
		}
	};
	
	private OnClickListener lotteryResultClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The first tap asks for the gift code and disables the button until the reply
			// arrives. Once the gift has been claimed, a tap opens the gift list screen instead.
			if (!isGotGift) {
				DLog.i("lotterydev", "之前未领取过礼包");
				resultBtn.setClickable(false);
				doLoadData(GET_GIFT_DATA);
			} else {
				Intent mIntent = new Intent("com.obtatec.aora.market.action.MyGiftActivity");
				startActivity(mIntent);
			}
		}
	};

	private void startLottery() {// 先判断抽奖次数、金币以及账户是否被锁定
		userInfo = UserStorage.getDefaultUserInfo(LotteryNewActivity.this);
		// The same frozen-account toast is shown both when the server data forbids drawing and
		// when the stored login state is 4.
		if (!lotteryInfo.isCanLottery() || userInfo.getLOGIN_STATE()==4) {
			Toast.makeText(
					LotteryNewActivity.this,
					"您的帐号已经被冻结,无法进行抽奖,详情请咨询客服",
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (lotteryInfo.getLotteryValues() == null) {
			Toast.makeText(LotteryNewActivity.this, "当前参数有误,请退出重新进入!",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// isLotterying, the disabled back arrow and the disabled button together lock the screen
		// until onLotteryFinished clears them.
		isLotterying = true;
		titleBarView.setBack(false);
		lotteryBtn.setClickable(false);
		lotteryBtn.setBackgroundResource(AR.drawable.lottery_btn_dismiss);
		// The won value is looked up as a string key, so a gift, whose value is -1, matches the
		// "-1" entry that refreshView shows as a gift tile.
		newId = (Integer) lotteryInfo.toLotteryValuesMap().get(
				lotteryInfo.getWinGolds() + "");
		// The distance is always eight full laps plus the signed step from the old index to the
		// new one. Example: 6 values, itemWidth 100, oldId 2 and newId 4 give 4800 + 200 = 5000.
		// oldId 4 and newId 1 give 4800 - 300 = 4500.
		if (newId < oldId) {
			lotteryLayout.smoothScrollBy1((8 * lotteryInfo.getLotteryValues().size()) * itemWidth- (oldId - newId) * itemWidth, 0);
		} else if (newId > oldId) {
			lotteryLayout.smoothScrollBy1((8 * lotteryInfo.getLotteryValues().size()) * itemWidth+ (newId - oldId) * itemWidth, 0);
		} else {
			lotteryLayout.smoothScrollBy1((8 * lotteryInfo.getLotteryValues().size()) * itemWidth, 0);
		}
		// This is the scroll position that centres item newId of the second copy. Example: 6
		// values, item 100, layout 500 and newId 4 give 600 + 400 + 50 - 250 = 800.
		initX = lotteryInfo.getLotteryValues().size() * itemWidth + newId
				* itemWidth + itemWidth / 2 - layWidth / 2;
		lotteryLayout.setInitX((int) initX);
		// The new index becomes the starting point for the next draw's step, because the position
		// handed to setInitX is relative to it.
		oldId = newId;
	}

	private LotteryScrollFinish lotteryScrollFinish = new LotteryScrollFinish() {// 抽奖完毕之后的回调接口实现
		
		@Override
		public void onLotteryFinished() {
			// Unlocks everything that startLottery locked, then shows one of three results. -1
			// means a gift, 0 means nothing won, and any other value is gold.
			isLotterying = false;
			titleBarView.setBack(true);
			if (lotteryInfo.getWinGolds() == -1) {
				resultText.setText("恭喜获得" + lotteryInfo.getGiftName());
				resultBtn.setText("马上领取");
				resultBtn.setVisibility(View.VISIBLE);
				isGotGift = false;
				// The gift draw is kept so that the claim request and the next reload can send its
				// gift id after lotteryInfo has been replaced.
				lastLotteryInfo = lotteryInfo;
			} else if (lotteryInfo.getWinGolds() == 0) {
				resultText.setText("没有抽中金币和礼包，再接再厉吧");
				resultBtn.setVisibility(View.GONE);
			} else {
				resultText
						.setText(String.format("恭喜获得%s金币", lotteryInfo.getWinGolds()));
				resultBtn.setVisibility(View.GONE);
			}
			resultText.setVisibility(View.VISIBLE);
			// Every finished draw is submitted, including one that won nothing, so the server's
			// counters always follow the draws shown.
			doLoadData(SUBMIT_LOTTERY_DATA);
		}
	};
	
	/**
	 * Wraps only the first match of redStr in a yellow font tag. replaceFirst treats redStr as a
	 * regular expression, which a plain number passes through unchanged.
	 */
	public Spanned formatHtmlString(String originStr, String redStr) {
		String result = originStr.replaceFirst(redStr, "<font color=\"#FFEA00\">"
				+ redStr + "</font>");
		return Html.fromHtml(result);
	}

	@Override
	protected void initCenterView() {
		titleBarView.setTitle("每日抽奖");
		setCenterView(AR.layout.lottery_new_layout);
		
		curGolds = (TextView) findViewById(AR.id.lottery_cur_golds_text);
		curChances = (TextView) findViewById(AR.id.lottery_sur_chances);
		resultText = (TextView) findViewById(AR.id.lottery_result_text);
		resultBtn = (TextView) findViewById(AR.id.lottery_result_btn);
		resultText.setVisibility(View.INVISIBLE);
		resultBtn.setVisibility(View.GONE);
		resultBtn.setOnClickListener(lotteryResultClickListener);
		lotteryBtn = (LinearLayout) findViewById(AR.id.lottery_start_lottery_btn);
		lotteryBtn.setOnClickListener(lotteryClickListener);
		lotteryLayout = (LotteryLayout) findViewById(AR.id.lottery_layout);
		lotteryLayout.setOnLotteryFinished(lotteryScrollFinish);
	}

	@Override
	protected boolean initData(Integer... params) {
		// params[0] is the request code given to doLoadData. Returning false makes refreshView
		// take the failure branch for that same code.
		switch (params[0]) {
		case LOAD_DATA_FIRST:
			// The last argument is 0 on the first load, while later reloads may pass the gift id
			// of the last gift win.
			lotteryInfo = LotteryNewNet.getLotteryInfos(userInfo.getID(), userInfo.getUSER_NAME(),userInfo.getUSER_TYPE_FLAG(), Build.MODEL,0);
			if (lotteryInfo == null) {
				return false;
			} else if (lotteryInfo.getLotteryValues() == null) {
				return false;
			} else if (lotteryInfo.getLotteryValues().isEmpty()) {
				return false;
			}
			break;
		case LOAD_DATA_AGAIN:
			lotteryInfo = null;
			if(lastLotteryInfo == null){
				lotteryInfo = LotteryNewNet.getLotteryInfos(userInfo.getID(), userInfo.getUSER_NAME(),userInfo.getUSER_TYPE_FLAG(), Build.MODEL,0);
			}else{
				lotteryInfo = LotteryNewNet.getLotteryInfos(userInfo.getID(), userInfo.getUSER_NAME(),userInfo.getUSER_TYPE_FLAG(), Build.MODEL,lastLotteryInfo.getGiftId());
			}
			if (lotteryInfo == null) {
				return false;
			}
			break;
		case SUBMIT_LOTTERY_DATA:
			if (submitLotteryInfo != null) {
				submitLotteryInfo = null;
			}
			// Sends the won value and the cost of the draw that has just been shown, both taken
			// from lotteryInfo.
			submitLotteryInfo = LotteryNewNet.subMitLotteryData(
					lotteryInfo.getWinGolds(), lotteryInfo.getUseGolds(),
					userInfo.getID(), userInfo.getHAND_KEY(),
					userInfo.getUSER_NAME(), userInfo.getUSER_TYPE_FLAG(),
					userInfo.getIMEI(), Build.MODEL);
			if (submitLotteryInfo == null) {
				return false;
			}
			break;
		case GET_GIFT_DATA:
			DLog.i("lotterydev", "发送请求，获取礼包数据 lastLotteryInfo.getGiftValues()[1]-------->>>"+lastLotteryInfo.getGiftId());
			getGiftMsg = null;
			getGiftMsg = LotteryNewNet.getGiftInfo(lastLotteryInfo.getGiftId(),UserStorage.getDefaultUserInfo(LotteryNewActivity.this),Build.MODEL);
			if(getGiftMsg == null){
				return false;
			}
			DLog.i("lotterydev", "获取礼包数据完成，数据返回getGiftMsg[0]-------->>>" +getGiftMsg[0]);
			// A "-1" status counts as failure here. Any other status goes on to refreshView, which
			// tells "0" apart from an error message.
			if("-1".equals(getGiftMsg[0])){
				return false;
			}
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// While the strip is scrolling, back is ignored so the draw always finishes and gets
		// submitted.
		if (isLotterying) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfo = UserStorage.getDefaultUserInfo(LotteryNewActivity.this);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		UserManager.getInstance(LotteryNewActivity.this)
				.addOnIntegralChangeListener(this);
		// Shake detection is not registered here. refreshView turns it on only after this load
		// succeeds, so a shake can never reach startLottery before lotteryInfo exists.
		doLoadData(LOAD_DATA_FIRST);// 开始加载数据
	}

	@Override
	protected void onDestroy() {
		UserManager.getInstance(LotteryNewActivity.this)
				.removeOnIntegralChangeListener(this);
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
		super.onDestroy();
	}

	private SensorEventListener sensorEventListener = new SensorEventListener() {
		// The threshold is compared against raw accelerometer readings, which include about 9.8
		// from gravity, so only a sharp shake on some axis goes past 19.
		int i = 19;// 摇晃程度的值，越小越灵敏

		@Override
		public void onSensorChanged(SensorEvent sensorEvent) {
			// The draw button is disabled while a draw runs and when no draws remain, so this
			// check covers both cases.
			if (!lotteryBtn.isClickable()) {// 抽奖按钮不可用时不响应摇晃
				return;
			}
			if (!isPause) {
				float[] values = sensorEvent.values;
				float x = values[0];
				float y = values[1];
				float z = values[2];
				if (Math.abs(x) > i || Math.abs(y) > i || Math.abs(z) > i) {
					// The message is posted instead of calling startLottery here, so the handler's
					// isLotterying check decides whether the shake starts a draw.
					vibrator.vibrate(200);
					Message msg = new Message();
					msg.what = SENSOR_SHAKE;
					handler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor paramSensor, int paramInt) {

		}
	};

	@Override
	protected void refreshView(boolean isDataOK, Integer... params) {
		int selectorId = AR.drawable.lottery_new_btn_selector;
		switch (params[0]) {
		case LOAD_DATA_FIRST:
			if (isDataOK) {
				if (sensorManager != null) {
					sensorManager.registerListener(sensorEventListener,
							sensorManager
									.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
							SensorManager.SENSOR_DELAY_NORMAL);
				}
				LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				// Twelve copies leave room for the scroll, which starts in the second copy and
				// travels at most eight laps plus one more list length, so it stays inside the
				// strip.
				for (int i = 0; i < 12 * lotteryInfo.getLotteryValues().size(); i++) {
					View view = View.inflate(this,AR.layout.lottery_view_item_layout, null);
					final TextView textView = (TextView) view.findViewById(AR.id.lottery_item_view);
					if(lotteryInfo.getLotteryValues().get(i % lotteryInfo.getLotteryValues().size()).equals("-1")){
						textView.setText("礼包");
						textView.setBackgroundResource(AR.drawable.lottery_gift_bg);
					}else{
						textView.setText(String.format("%s金币", lotteryInfo.getLotteryValues().get(i% lotteryInfo.getLotteryValues().size())));
					}
					linearLayout.addView(view);
					// Only the first tile gets a pre-draw listener, and the nonzero check makes
					// its measuring body run once.
					if(i == 0){
						textView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){  
				              public boolean onPreDraw() { 
				            	  if(itemWidth !=0){
				            		  return true;
				            	  }
				            	  itemWidth = textView.getWidth();
				            	  layWidth = lotteryLayout.getWidth();
				            	  // Centres item 0 of the second copy. Example: 6 values, item
				            	  // 100, layout 500 give 600 - (250 - 50) = 400, the same as the
				            	  // startLottery formula with newId 0.
				            	  initX = lotteryInfo.getLotteryValues().size()*itemWidth -
				            			  (layWidth/2-itemWidth/2);
				            	  lotteryLayout.setInitX((int) initX);
				            	  lotteryLayout.scrollTo((int)initX, 0);
				            	  return true;  
				              }
				          });
					}
				}
				lotteryLayout.addView(linearLayout);
				loadingView.setVisibility(View.GONE);
				String gole = String.format("当前金币: %s", lotteryInfo.getCurGolds());
				curGolds.setText(formatHtmlString(gole, lotteryInfo.getCurGolds()+""));
				curChances.setText(lotteryInfo.getCurChance() + "");

				// A first draw is always enabled. After that, not enough gold is checked before
				// chances used up, so only one reason is shown.
				if (lotteryInfo.isFirstLottery()) {
					lotteryBtn.setClickable(true);
					lotteryBtn.setBackgroundResource(selectorId);
				} else {
					if (lotteryInfo.getCurGolds() < lotteryInfo.getUseGolds()) {
						resultText.setText("您的金币不足，无法进行抽奖");
						resultText.setVisibility(View.VISIBLE);
						resultBtn.setVisibility(View.GONE);
						lotteryBtn.setClickable(false);
						lotteryBtn.setBackgroundResource(AR.drawable.lottery_btn_dismiss);
					} else if (lotteryInfo.getCurChance() <= 0) {
						resultText.setText("您今天的抽奖机会已用完");
						resultText.setVisibility(View.VISIBLE);
						resultBtn.setVisibility(View.GONE);
						lotteryBtn.setClickable(false);
						lotteryBtn.setBackgroundResource(AR.drawable.lottery_btn_dismiss);
					} else {
						lotteryBtn.setClickable(true);
						lotteryBtn.setBackgroundResource(selectorId);
					}
				}
			} else {
				showErrorView();
			}
			break;
		case LOAD_DATA_AGAIN:
			if (isDataOK) {
				lotteryBtn.setClickable(true);
				lotteryBtn.setBackgroundResource(selectorId);
				String gole = String.format("当前金币: %s", lotteryInfo.getCurGolds());
				curGolds.setText(formatHtmlString(gole, lotteryInfo.getCurGolds()+""));
				curChances.setText(lotteryInfo.getCurChance() + "");
			} else {
				// A failed reload is requested again at once, and there is no retry counter for
				// it.
				doLoadData(LOAD_DATA_AGAIN);
			}
			break;
		case SUBMIT_LOTTERY_DATA:
			if (isDataOK) {
				// The counter is reset so that the next draw's submit gets its own set of retries.
				submitRetries = 0;
				userInfo = UserStorage
						.getDefaultUserInfo(LotteryNewActivity.this);
				userInfo.setCOIN(submitLotteryInfo.getCurGolds() + "");
				userInfo.setREMAIN_LOTTERY(submitLotteryInfo.getCurChance());
				String gole = String.format("当前金币: %s", submitLotteryInfo.getCurGolds());
				curGolds.setText(formatHtmlString(gole, submitLotteryInfo.getCurGolds()+""));
				userInfo.setCOIN(submitLotteryInfo.getCurGolds() + "");
				// The new gold and chance counts are pushed to UserManager and saved, so other
				// screens and the stored user agree with the server reply.
				UserManager.getInstance(LotteryNewActivity.this)
						.reFreshUserInfo(userInfo);
				UserStorage.saveUserInfo(LotteryNewActivity.this, userInfo);
				curChances.setText(submitLotteryInfo.getCurChance() + "");
				if (submitLotteryInfo.isCanLottery()) {
					doLoadData(LOAD_DATA_AGAIN);
				} else {
					// After a gift win, no "cannot draw" notice is scheduled, so the claim text
					// and button stay on screen.
					if(lotteryInfo.getWinGolds() != -1){
						DLog.i("lotterydev","已返回无法抽奖数据,延迟显示");
						handler.sendEmptyMessageDelayed(LATE_ONE_SCD, 1000);//延迟一秒显示不能再抽的数据  
					}
				}
			} else if (submitRetries++ < 3) {
				// A failed submit is sent again with the same win and cost values, at most three times.
				doLoadData(SUBMIT_LOTTERY_DATA);
			} else {
				// Then the user is told and the button stays disabled.
				Toast.makeText(LotteryNewActivity.this, "提交抽奖结果失败,请检查网络后重新进入!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case GET_GIFT_DATA:
			if(isDataOK){
				DLog.i("lotterydev", "成功获取到礼包激活码");
				// A "0" status means the code was granted. Any other status shows the server's
				// message from slot 1 and hides the button.
				if("0".equals(getGiftMsg[0])){
					DLog.i("lotterydev", "有激活码数据" );
					resultText.setText("礼包领取成功");
					resultBtn.setText("我的礼包");
					resultBtn.setClickable(true);
					isGotGift = true;
					resultText.setVisibility(View.VISIBLE);
					resultBtn.setVisibility(View.VISIBLE);
				}else{
					DLog.i("lotterydev", "没有激活码数据,除网络链接失败的其它原因引起的");
					DLog.i("lotterydev", "获取礼包数据失败的原因getGiftMsg[1]------->>"+getGiftMsg[1]);
					resultText.setText(getGiftMsg[1]);
					resultText.setVisibility(View.VISIBLE);
					resultBtn.setVisibility(View.GONE);
				}
			}else{
				DLog.i("lotterydev", "获取礼包激活码失败");
				resultText.setText("领取礼包失败");
				resultBtn.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	protected void tryAgain() {
		// Repeats the whole first load after the error view, which also registers the shake
		// listener again once it succeeds.
		doLoadData(LOAD_DATA_FIRST);
	}

	@Override
	public void onUserChange(UserInfo paramUserInfo, int paramInt) {
		DLog.i("lotterydev", "用户信息改变,更新当前账户金币数和剩余抽奖次数！");
		userInfo = paramUserInfo;
		String gole = String.format("当前金币: %s", userInfo.getCOIN());
		curGolds.setText(formatHtmlString(gole, userInfo.getCOIN()+""));
		curChances.setText(userInfo.getREMAIN_LOTTERY() + "");
	}
}
