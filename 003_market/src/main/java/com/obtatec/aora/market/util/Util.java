/*
 * Static helpers for the market. The download gates check network state, the mobile-data size
 * limit and free internal storage. When a check fails it starts a dialog activity and returns
 * false; when it passes it returns true so the caller can go on. Each dialog is started with
 * FLAG_ACTIVITY_NEW_TASK, so a non-activity context can show it. The other helpers stand alone:
 * cache directory choice, ringer mode, status bar height, launching another app, starting the
 * auto-update service and comparing URL hosts.
 */
package com.obtatec.aora.market.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.aora.base.util.DLog;
import com.aora.base.util.NetUtil;
import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.market.control.AutoUpdateService;
import com.obtatec.aora.market.control.MarketPreferences;
import com.obtatec.aora.market.gui.view.GprsLimtDialog;
import com.obtatec.aora.market.gui.view.MemoryDialog;
import com.obtatec.aora.integral.gui.view.NetErrorDialogActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class Util {
    private static final String TAG = "Util";

    /**
     * Maps full-width characters to half-width. 12288 (the ideographic space) becomes 32, and
     * 65281–65374 shift down by 65248 to 33–126. For example, 'Ａ' (65313) becomes 'A' (65). A null
     * input throws.
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280&& c[i] < 65375)
            c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * @Description: 如果是gprs，并且文件大小超过限制，提示用户下载
     * @return boolean
     */
    public static boolean checkGprslimt(Context context, long totalSize, DownloadInfo downloadInfo) {
        // The size limit applies only when the download manager reports a valid network and the
        // net mode is not "WIFI"; otherwise the download is allowed.
        if (DownloadManager.shareInstance().isbNetworkValid()
                && (!NetUtil.getNetMode(context).equals("WIFI"))) {
            int downsize = MarketPreferences.getInstance(context).getDownloadMaxSize();
            DLog.w("checkGprslimt", downsize + "");
            // downsize is in megabytes. For example, 5 gives 5*1024*1024 = 5242880 bytes, and a
            // file of that size or more is blocked. The limit is skipped when the
            // getDownloadGprslimt preference is true.
            if (!MarketPreferences.getInstance(context).getDownloadGprslimt()
                    && totalSize >= downsize * 1024 * 1024) {
                Util.showGprsLimtDialog(context, downloadInfo);
                return false;
            }
        }
        return true;
    }

    public static boolean checkMemorySize(Context context, DownloadInfo downloadInfo) {
        // Measures free space on the internal data partition, not external storage. An example
        // with 4096-byte blocks and 5000 free blocks gives 20480000 bytes. That is below the
        // 20971520-byte (20 MB) threshold, so the memory dialog opens.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blocSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        // 空闲空间小于20M，提示用户。
        if (blocSize * blocks < 1024 * 1024 * 20) {
            showMemoryDialog(context, downloadInfo);
            return false;
        }
        return true;
    }

    /**
     * @Description: 检查网络状态，弹出网络对话框
     * @param @param context
     * @return boolean
     */
    public static boolean checkNetworkValid(Context context) {
        if (!DownloadManager.shareInstance().isbNetworkValid()) {
            // The application context is enough here because the dialog activity is started with
            // FLAG_ACTIVITY_NEW_TASK.
            Util.showNetErrorDialog(context.getApplicationContext());
            return false;
        }
        return true;
    }

    /**
     * @Description: 用反射机制调用 setOverScrollMode(OVER_SCROLL_NEVER)，关闭弹性滑动效果
     * @param @param v
     * @return void
     * @throws
     */
    public static void disableScrollMode(View v) {
        // Reflection lets this run on platforms where setOverScrollMode and OVER_SCROLL_NEVER do
        // not exist; any exception is printed and the view is left as it was.
        try {
            // 得到该对象的Class对象
            Class cls = v.getClass();
            /*
             * Method中存储了某方法的所有信息，使用Class的getMethod方法得到该Method的对象 该方法的第一个参数表示获取方法的名字，
             * 第二个参数为方法参数的类型列表，类型就写在类后直接加 .class即可(若无参数则不写)
             */
            Method method = cls.getMethod("setOverScrollMode", int.class);
            /*
             * Java中的属性Field，若用getField方法，则只能获取public 的属性。
             */
            Field constant_id = cls.getField("OVER_SCROLL_NEVER");
            /*
             * 将该属性的Field对象通过该对象的get方法得到该属性对象，并存储在Object中
             */
            Object property = constant_id.get(v);
            /*
             * invoke方法，该方法返回Object对象，参数对应前边get和method的参数（v不能少） 该操作实现的功能实际上在源码中表示为
             * v.setOverScrollMode(int)
             */
            method.invoke(v, (Integer) property);

        }

        catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Uses aoramarket/manage on external storage when it is mounted. It falls back to the internal
     * cache dir when storage is unmounted or the folder cannot be created.
     */
    public static File getCacheDirectory(Context context) {
        File appCacheDir = null;
        String extStorageState = Environment.getExternalStorageState();
        if (extStorageState.equals(Environment.MEDIA_MOUNTED)) {
            appCacheDir = getExternalCacheDir(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        return appCacheDir;
    }

    /**
     * A fixed folder under the external storage root, not Context.getExternalCacheDir. The
     * .nomedia file is only created when the folder is newly made, and failing to create it only
     * logs; the folder is still returned.
     */
    private static File getExternalCacheDir(Context context) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(),
                "aoramarket"), "manage");
        if (!dataDir.exists()) {
            if (!dataDir.mkdirs()) {
                DLog.i("Unable to create external cache directory");
                return null;
            }
            try {
                new File(dataDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                DLog.i("Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return dataDir;
    }

    /**
     * 获取铃声当前的状态
     * 
     * @param context
     * @return
     */
    public static int getRingerState(Context context) {
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // One of the AudioManager.RINGER_MODE_* values.
        int ringerMode = audioManager.getRingerMode();
        return ringerMode;
    }

    /**
     * 获取状态栏高度
     * 
     * @param activity
     * @return
     */
    public static int getStatBarHeight(Activity activity) {
        // 在全屏情况下为0
        // 在非全屏情况下为状态栏高度
        if (Util.isActivityFullScreen(activity)) {
            return 0;
        } else {
            int statusBarHeight = 0;
            int statusBarHeight2 = 0;
            try {
                // Reads the internal status_bar_height resource id by reflection and converts it
                // to pixels; any failure leaves the height at 0.
                Class<?> local = Class.forName("com.android.internal.R$dimen");
                Object o = local.newInstance();
                statusBarHeight2 = Integer.parseInt(local.getField("status_bar_height").get(o)
                        .toString());
                statusBarHeight = activity.getResources().getDimensionPixelSize(statusBarHeight2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return statusBarHeight;
        }

    }

    /**
     * 判断Activity是否全屏
     * 
     * @param acitivity
     * @return
     */
    public static boolean isActivityFullScreen(Activity acitivity) {
        LayoutParams lp = acitivity.getWindow().getAttributes();
        if ((lp.flags & LayoutParams.FLAG_FULLSCREEN) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts AutoUpdateService only when the active network is Wi-Fi, passing isRefresh in the
     * "IS_IN" extra. With no active network nothing happens.
     */
    public static void isWifiNetToAutoUpdata(Context context, boolean isRefresh) {
        ConnectivityManager connecMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = connecMgr.getActiveNetworkInfo();
        boolean isWIFIValid = (netWorkInfo != null && netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI);
        if (isWIFIValid) {
            Intent i = new Intent();
            i.putExtra("IS_IN", isRefresh);
            i.setClass(context, AutoUpdateService.class);
            context.startService(i);
        }
    }

    /**
     * 根据包名启动apk
     * 
     * @param packageName 包名
     * @param context 当前Activity
     */
    public static void launchAppByPkgName(String packageName, Context context) {
        if (packageName == null || packageName.equals("")) {
            return;
        }
        Intent i = null;
        try {
            // Throws if the package is not installed; this and any other exception in the block
            // are only logged.
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            i = new Intent(Intent.ACTION_MAIN, null);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.setPackage(pi.packageName);

            // Looks for launcher activities inside the package. If there are none, it falls back
            // to the package manager's launch intent for the package.
            List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(i, 0);
            if (apps.isEmpty()) {
                String pkgName = pi.applicationInfo.packageName;
                i = context.getPackageManager().getLaunchIntentForPackage(pkgName);
                context.startActivity(i);
                return;
            }
            // Only the first launcher activity found is started. NEW_TASK is needed because
            // context need not be an activity, and the IS_FROME_MARKET extra marks the launch as
            // coming from the market.
            ResolveInfo ri = apps.iterator().next();
            if (ri != null) {
                String packageName_ = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;

                Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.putExtra("IS_FROME_MARKET", true);
                ComponentName cn = new ComponentName(packageName_, className);

                launchIntent.setComponent(cn);
                context.startActivity(launchIntent);
            }

        } catch (Exception e) {
            DLog.e("MenuAoraAppAdapter", "openApk()#Exception=", e);
        }
    }

    /**
     * 设置铃声
     * 
     * @param context
     * @param state 声音状态,0,静音,1,静音拔出震动,2正常
     */
    public static void setRingerState(Context context, int state) {
        AudioManager audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        // The RINGER_MODE values are 0 silent, 1 vibrate and 2 normal. Silent and normal turn
        // vibration off for both notifications and the ringer, and vibrate turns it on. The ringer
        // mode itself is set last, for every state.
        if (state == AudioManager.RINGER_MODE_SILENT) {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
                    AudioManager.VIBRATE_SETTING_OFF);
            audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                    AudioManager.VIBRATE_SETTING_OFF);
        } else if (state == AudioManager.RINGER_MODE_VIBRATE) {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
                    AudioManager.VIBRATE_SETTING_ON);
            audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                    AudioManager.VIBRATE_SETTING_ON);
        } else {
            audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
                    AudioManager.VIBRATE_SETTING_OFF);
            audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                    AudioManager.VIBRATE_SETTING_OFF);
        }
        audioManager.setRingerMode(state);
    }

    /**
     * The DownloadInfo travels in the "DOWNLOADINFO" extra so the dialog can act on that download.
     */
    public static void showGprsLimtDialog(Context context, DownloadInfo downloadInfo) {
        Intent intent = new Intent();
        intent.setClass(context, GprsLimtDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("DOWNLOADINFO", downloadInfo);
        context.startActivity(intent);
    }

    public static void showMemoryDialog(Context context, DownloadInfo downloadInfo) {
        Intent intent = new Intent();
        intent.setClass(context, MemoryDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("DOWNLOADINFO", downloadInfo);
        context.startActivity(intent);
    }

    /**
     * @Description: 显示当前网络状态
     * @param @param context
     * @return void
     * @throws
     */
    public static void showNetErrorDialog(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NetErrorDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * @Description: 显示当前网络状态
     * @param @param context
     * @return void
     * @throws
     */
    public static void showNetErrorDialog2(Context context) {
        // Starts the same activity with the same flag as showNetErrorDialog.
        Intent intent = new Intent();
        intent.setClass(context, NetErrorDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 两个网址的主机是否相同：带本地接口的网页只在本站内跳转，站外的链接交给浏览器
     */
    public static boolean isSameHost(String url, String other) {
        // Hosts are compared after trimming, with case counted. A null argument gives false. Two
        // strings without a host, such as "a.html" and "b.html", both yield null and count as the
        // same host.
        return url != null && other != null
                && TextUtils.equals(Uri.parse(url.trim()).getHost(), Uri.parse(other.trim()).getHost());
    }
}
