/*
 * Button showing one package's state as text, text colour and background, all looked up in
 * AppStateConstants from a computed appState code. setInfo chooses the code from the download
 * record, from the installed-software state when there is no record, and finally lets the update
 * manager's record override both. The initial code 10 sets the look shown before the first setInfo
 * call.
 */
package com.obtatec.aora.market.gui.download.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.obtatec.aora.market.control.SoftWareUpdateManager;
import com.obtatec.aora.market.control.SoftwareManager;
import com.obtatec.aora.market.gui.download.AppStateConstants;

/**
 * 自定义下载按钮 根据给出的数据包名，显示改软件当前的状态进行显示
 */
public class DownloadNewButton extends Button {
	private DownloadManager manager = null;
	private SoftwareManager softwareManager = null;
	private SoftWareUpdateManager softWareUpdateManager = null;
	private int appState = 10;
	private boolean updateProgress = false;

	public DownloadNewButton(Context context) {
		super(context);
		init(context);
	}

	public DownloadNewButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	private void init(Context context) {
		manager = DownloadManager.shareInstance();
		softwareManager = SoftwareManager.getInstace();
		softWareUpdateManager = SoftWareUpdateManager.getInstance();
		this.setSingleLine();
		this.setTextColor(Color.parseColor(AppStateConstants
				.getAppStateTextColor(appState)));
		this.setText(AppStateConstants.getAppStateText(appState));
		this.setBackgroundResource(AppStateConstants
				.getAppStateBackgroundResource(appState));

	}

	/**
	 * Must be called again whenever the package or its state changes; the look is not refreshed on
	 * its own.
	 */
	public void setInfo(String packageName) {

		DownloadInfo info = manager.queryDownload(packageName);
		// Reset on every call so a code from an earlier package cannot leak into this one.
		appState = 10;

		if (info != null) {

			// A record in state 3 whose package is still installing maps through group 1002; any
			// other record maps through group 1000 with the record's own state.
			if (info.getState() == 3
					&& softwareManager.isInstalling(packageName)) {
				appState = AppStateConstants.getAppState(1002, 0);
			} else {
				appState = AppStateConstants.getAppState(1000, info.getState());
			}

		} else {

			// With no download record, the code comes from group 1001 and the state the software
			// manager reports for the package.
			appState = AppStateConstants
					.getAppState(
							1001,
							softwareManager
									.getSoftwareCurStateByPackageName(packageName));
		}
		
		// A record from the update manager replaces whatever code was chosen above, mapped through
		// group 1000.
		info = softWareUpdateManager.checkHadDownloadAPkFile(packageName);
		if (info != null) {
			appState = AppStateConstants.getAppState(1000, info.getState());
		}

		this.setTextColor(Color.parseColor(AppStateConstants
				.getAppStateTextColor(appState)));
		this.setText(AppStateConstants.getAppStateText(appState));
		this.setBackgroundResource(AppStateConstants
				.getAppStateBackgroundResource(appState));

	}

	public void setProgressBarupdate(boolean update) {
		this.updateProgress = update;
	}
}
