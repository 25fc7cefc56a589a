/*
 * Helpers for the avatar flow: pick an image from the gallery or shoot one into image.jpg, crop it
 * to a 200x200 myportrait.jpg, then read that file back as Base64. All these files sit in
 * gameCenter/portrait on external storage. Also holds a password format check, image loader
 * options, keyboard hiding and a double-click guard whose timestamp is shared by all callers.
 */
package com.obtatec.aora.integral.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;

import biz.AR;

import com.aora.base.util.DLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortraitUtil {
	
	private static final String TAG = "PortraitUtil";
	
	 public static void goAlbum(Activity activity, int requestCode){
		 // Requests a pick of any image type from external media. The chosen Uri comes back in
		 // onActivityResult under requestCode.
		 Intent intent1 = new Intent(Intent.ACTION_PICK,null);  
         intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
         activity.startActivityForResult(intent1, requestCode); 
	 }
	 
	 public static void photoGraph(Activity activity, int requestCode) {
		 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		 // The camera writes its full image to image.jpg, the same file startPhotoZoom falls back
		 // to when given a null Uri.
		 intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(PortraitUtil.getUri("image.jpg")));
		 activity.startActivityForResult(intent, requestCode);
	 }
	 
	 public static File getUri(String fileName) {
        // If getImageUrl returns null, File ignores the null parent and this becomes a bare
        // relative name.
        return new File(getImageUrl(),fileName);
	 }

    /**
     * 设置头像
     */
	 public static void startPhotoZoom(Uri uri , Activity activity ,int requestCode) {
		 if(uri==null){
			 uri = Uri.fromFile(PortraitUtil.getUri("image.jpg"));
		 }
		 Intent intent = new Intent("com.android.camera.action.CROP");
		 intent.setDataAndType(uri, "image/*");
		 // Cropped output goes to myportrait.jpg, the file getImageStream reads. A 1:1 aspect with
		 // 200x200 output gives a square avatar.
		 intent.putExtra("output", Uri.fromFile(PortraitUtil.getUri("myportrait.jpg")));
		 intent.putExtra("crop", "true");
		 intent.putExtra("aspectX", 1);
		 intent.putExtra("aspectY", 1);
		 intent.putExtra("outputX",200);
		 intent.putExtra("outputY",200);

		 activity.startActivityForResult(intent, requestCode);
	 }
	 
	 /**
	  * Returns the Base64 text of myportrait.jpg, or "" on any exception such as a missing file.
	  */
	 public static String getImageStream() {
			try {
				FileInputStream inputStream = new FileInputStream(getUri("myportrait.jpg"));
				int len = inputStream.available();  
		        byte[] buffer = new byte[len];  
		        inputStream.read(buffer);  
		        inputStream.close();  
		        return new String(Base64.encode(buffer, Base64.DEFAULT));
			} catch (Exception e) {
                DLog.e(TAG, " #getImageStream# ",e);
			}
	        return "";
	 } 
	 
	 public static boolean isSDExist() {
	     if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	    	 return true;
	     }
	     return false;
	 }
	 
	 private static File getImageUrl() {
        File cacheDir = new File(new File(Environment.getExternalStorageDirectory(), "gameCenter"), "portrait");
        if (!cacheDir.exists()) {
            // Returns null if mkdirs fails. The .nomedia file is made only when the folder is new,
            // so the media scanner skips these images.
            if (!cacheDir.mkdirs()) {
                DLog.i("Unable to create external cache directory");
                return null;
            }
            // Create ".nomedia" file in application external cache directory
            try {
                new File(cacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                DLog.e(TAG, "Can't create \".nomedia\" file in application external cache directory", e);
            }
        }
        return cacheDir;
    }

    /**
     * 校验密码正则
     */
     public static boolean isSuccessPwd(String pwd){
    	 // Accepts 4 to 16 characters with no whitespace and no CJK ideograph from U+4E00 to
    	 // U+9FA5. For example, "abc" fails on length and "ab cd" fails on the space.
    	 if(pwd.length()>=4 && pwd.length()<=16){
    		 Pattern p = Pattern.compile("[\\s]+");
             Matcher m = p.matcher(pwd);
             if(!m.find()){
            	 Pattern p1=Pattern.compile("[\u4e00-\u9fa5]");
                 Matcher m1 = p1.matcher(pwd);
                 if(!m1.find()){
                	     return true;
                 }
             }
    	 }
         return false;
     }
     
     public static DisplayImageOptions getImageLoaderOptions() {
     	DisplayImageOptions options = null;
         // Shows the default head portrait while loading, for an empty Uri and on failure.
         options = new DisplayImageOptions.Builder()
         .showStubImage(AR.drawable.perfection_head_portrait)
         .showImageForEmptyUri(AR.drawable.perfection_head_portrait)
         .showImageOnFail(AR.drawable.perfection_head_portrait).build();
         return options;
     }
     
     
     //隐藏软键盘
     public static void hideInputMethodManagerKeyStore(Activity act){
    	    InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
    	    if(imm!=null ){
    	        // The keyboard is hidden only when a focused view with a window token exists;
    	        // otherwise nothing happens.
    	        if(act.getCurrentFocus()!=null){
    	            IBinder binder =act.getCurrentFocus().getWindowToken();
    	            if(binder!=null){
    	                imm.hideSoftInputFromWindow(binder,InputMethodManager.HIDE_NOT_ALWAYS);
    	            }
    	        }
    	    }
    	
    }

    /**
     * Shared by every caller, so clicks on different views count against one timestamp. It starts
     * at 0, so the first call returns false.
     */
    private static long lastClickTime;
    /**如果两次点击间隔小于500毫秒*/
    public static boolean isFastDoubleClick() {
        return  isFastDoubleClick(500);
    }

    public static boolean isFastDoubleClick(long time) {
        long time1 = System.currentTimeMillis();
        // The timestamp moves on every call, so steady taps keep the guard on: taps 400 ms apart
        // against 500 return true each time after the first.
        if ( time1 - lastClickTime < time) {
            lastClickTime = time1;
            return true;
        }
        lastClickTime = time1;
        return false;
    }
}
