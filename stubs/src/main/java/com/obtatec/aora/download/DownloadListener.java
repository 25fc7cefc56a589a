// Stand-in for the maker's download engine: callbacks, always on the main thread.
package com.obtatec.aora.download;

public interface DownloadListener {

	/** percent 0..100 of info */
	void onProgress(int percent, DownloadInfo info);

	/** state: 0 waiting, 1 downloading, 2 stopped, 3 finished, 4 error */
	void onStateChange(int state, DownloadInfo info);

	/** action: 100 task added, 101 task removed */
	void onTaskCountChanged(int action, DownloadInfo info);
}
