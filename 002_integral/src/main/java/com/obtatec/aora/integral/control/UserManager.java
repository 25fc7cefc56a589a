package com.obtatec.aora.integral.control;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.aora.base.datacollect.BaseCollectManager;
import com.aora.base.util.DLog;
import com.obtatec.aora.integral.gui.login.LoginActivity;
import com.obtatec.aora.integral.module.UserInfo;
import com.obtatec.aora.integral.net.UserLoginNet;
import com.obtatec.aora.integral.util.MarketAsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class UserManager {
	public static final int LOGIN_STATE_LOADING = 1;
	public static final int LOGIN_STATE_LOGGED = 2;
	public static final int LOGIN_STATE_UNLOG = 3;
	public static final int LOGIN_STATE_ACCOUNT_ERRO = 4;
	
	public static UserManager instance;
	Context context;
	private UserInfo info;
	private String errorMsg = "";

	public static UserManager getInstance(Context context) {
		synchronized (UserManager.class) {
			if (instance == null) {
				instance = new UserManager(context);
				resolver = context.getContentResolver();
			}
			return instance;
		}
	}

	private LoginTask loginTask;

	public static ContentResolver resolver;

	ArrayList<OnUserChangeListener> listeners;

	private UserManager(Context context) {
		this.context = context;
		listeners = new ArrayList<OnUserChangeListener>();
	}

	public ArrayList<UserInfo> queryAllUserInfo() {

		Cursor cursor = resolver.query(UserFileProvider.CONTENT_URI,
				UserFileProvider.tableName, null, null, null);
		ArrayList<UserInfo> users = new ArrayList<UserInfo>();
		if (cursor.moveToFirst()) {
			UserInfo userInfo = null;
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				userInfo = new UserInfo();
				userInfo.setID(cursor.getLong(cursor
						.getColumnIndex(UserFileProvider.ID)));
				userInfo.setUSER_NAME(cursor.getString(cursor
						.getColumnIndex(UserFileProvider.NAME)));
				userInfo.setUSER_TYPE_FLAG(cursor.getInt(cursor
						.getColumnIndex(UserFileProvider.FLAG)));
				userInfo.setUSER_PASSWORD(cursor.getString(cursor
						.getColumnIndex(UserFileProvider.PASSWORD)));
				userInfo.setSURNAME(cursor.getString(cursor
						.getColumnIndex(UserFileProvider.SURNAME)));
				userInfo.setICON_URL(cursor.getString(cursor
						.getColumnIndex(UserFileProvider.IMAGE)));
				Log.d("UserManager", userInfo.toString());
				users.add(userInfo);
			}
		}

		cursor.close();
		return users;
	}

	public void deleteUserInfo(int userId) {
		Uri uri = ContentUris.withAppendedId(UserFileProvider.CONTENT_URI,
				userId);
		resolver.delete(uri, null, null);
	}

	public void saveUserInfo(UserInfo info) {

		resolver.insert(UserFileProvider.CONTENT_URI,
				UserFileProvider.changeToContentValues(info));
	}

	public void doLogin(UserInfo info, String oldPassword, String newPassword,
			String rePassword) {
		this.info = info;
		loginTask = new LoginTask();
		loginTask.doExecutor(new String[] { oldPassword, newPassword,
				rePassword });
	}

	public UserInfo queryUserInfo(int userId) {
		Uri uri = ContentUris.withAppendedId(UserFileProvider.CONTENT_URI,
				userId);
		Cursor cursor = resolver.query(uri, UserFileProvider.tableName, null,
				null, null);
		UserInfo userInfo = null;
		if (cursor != null && cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				userInfo = new UserInfo();
				userInfo.setID(cursor.getLong(cursor
						.getColumnIndex(UserFileProvider.ID)));
				userInfo.setUSER_NAME(cursor.getString(cursor
						.getColumnIndex(UserFileProvider.NAME)));
				userInfo.setUSER_TYPE_FLAG(cursor.getInt(cursor
						.getColumnIndex(UserFileProvider.FLAG)));
				userInfo.setUSER_PASSWORD(cursor.getString(cursor
						.getColumnIndex(UserFileProvider.PASSWORD)));
				userInfo.setSURNAME(cursor.getString(cursor
						.getColumnIndex(UserFileProvider.SURNAME)));
				userInfo.setICON_URL(cursor.getString(cursor
						.getColumnIndex(UserFileProvider.IMAGE)));
			}

		}
		if (cursor != null) {
			cursor.close();
		}
		DLog.d("UserManager", "根据userId查询用户信息" + userInfo);
		return userInfo;
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			synchronized (listeners) {
				OnUserChangeListener listener = null;
				for (int i = 0; i < listeners.size(); i++) {
					listener = listeners.get(i);
					if (listener != null)
						listener.onUserChange((UserInfo) msg.obj, msg.what);
				}
			}
		}
	};

	public static Vector<Integer> parseFieldChangeFlags(int intFlags) {
		Vector<Integer> v = new Vector<Integer>();
		int bitMap = intFlags;
		int bitsToCheck = 16;
		int index = 0;
		while (index < bitsToCheck) {
			if (((bitMap & (1 << index)) >> index) == 1) {
				v.add(index);
			}
			++index;
		}
		return v;
	}

	public static int getFieldChangeFlags(int... args) {
		int flags = 0;
		if (args == null || args.length == 0)
			return flags;
		for (int i : args)
			flags |= 1 << i;
		return flags;
	}

	public void reFreshUserInfo(UserInfo info, int what) {
		Message mes = new Message();
		mes.what = what;
		mes.obj = info;
		handler.sendMessage(mes);
	}

	public void reFreshUserInfo(UserInfo info) {
		reFreshUserInfo(info, -1);
	}

	public void addOnIntegralChangeListener(OnUserChangeListener listener) {
		synchronized (listeners) {
			Iterator<OnUserChangeListener> it = listeners.iterator();
			while (it.hasNext()) {
				OnUserChangeListener temp = it.next();
				if (temp == listener)
					return;
			}
			listeners.add(listener);
		}
	}

	public void removeOnIntegralChangeListener(OnUserChangeListener listener) {
		synchronized (listeners) {
			Iterator<OnUserChangeListener> it = listeners.iterator();
			while (it.hasNext()) {
				OnUserChangeListener temp = it.next();
				if (temp == listener) {
					listeners.remove(temp);
					return;
				}
			}
		}
	}

	private class LoginTask extends MarketAsyncTask<String, Integer, Object[]> {
		@Override
		protected void onPreExecute() {
			errorMsg = "网络错误";
			if (info != null) {
				info.setLOGIN_STATE(LOGIN_STATE_LOADING);
				UserStorage.saveUserInfo(context, info);
				getInstance(context).reFreshUserInfo(info);
			}
			super.onPreExecute();
		}

		@Override
		protected Object[] doInBackground(String... params) {
			return UserLoginNet.getLogin(context, info, params[0], params[1],
					params[2]);
		}

		@Override
		protected void onPostExecute(Object[] result) {
			super.onPostExecute(result);
			if (result != null) {
				int result_code = (Integer) result[0];
				errorMsg = (String) result[2];
				if (result_code == 0) {
					UserInfo userInfo = (UserInfo) result[1];
					BaseCollectManager.setuId(userInfo.getID()+"");
					if (userInfo.getLOGIN_STATE() != LOGIN_STATE_ACCOUNT_ERRO) {
						userInfo.setLOGIN_STATE(LOGIN_STATE_LOGGED);
					}
					getInstance(context).reFreshUserInfo(userInfo);
					UserStorage.saveUserInfo(context, userInfo);
					UserStorage.setDefaultUser(context, userInfo.getID());
					Intent intent = new Intent("com.obtatec.aora.integral.gui.login.LOGIN_SUUESS_ACTION");
					context.sendBroadcast(intent);
					DLog.d("UserManager", "登陆成功·······");
				} else {
					if (result_code != 1118) {
						if (result_code == 304) {
							if ((Integer) result[3] == 0) {
								Intent intent = new Intent(context,
										LoginActivity.class);
								context.startActivity(intent);
							}
						}
					}
					UserInfo defaultUserInfo = UserStorage.getDefaultUserInfo(context);
					BaseCollectManager.setuId(defaultUserInfo.getID()+"");
					defaultUserInfo.setLOGIN_STATE(LOGIN_STATE_UNLOG);
					UserStorage.saveUserInfo(context, defaultUserInfo);
					getInstance(context).reFreshUserInfo(defaultUserInfo);
				}
				// result[3] 为0时需要提示errorMsg
				if ((Integer) result[3] == 0) {
					Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
				}
			} else {
				UserInfo defaultUserInfo = UserStorage.getDefaultUserInfo(context);
				BaseCollectManager.setuId(defaultUserInfo.getID()+"");
				defaultUserInfo.setLOGIN_STATE(LOGIN_STATE_UNLOG);
				UserStorage.saveUserInfo(context, defaultUserInfo);
				getInstance(context).reFreshUserInfo(defaultUserInfo);
			}
		}
	}

}
