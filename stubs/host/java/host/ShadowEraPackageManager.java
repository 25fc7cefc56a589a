package host;

import android.content.pm.PackageInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.res.android.ApkAssetsCache;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * The phone's part: like Android, an archive's package info is read from the file as it is now. Robolectric keeps the
 * first load of each path, so an APK downloaded again to the same path was still judged by the old file.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowEraPackageManager extends ShadowApplicationPackageManager {
	@Implementation
	@Override
	protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
		ApkAssetsCache.put(archiveFilePath, false, 0, -1);
		return super.getPackageArchiveInfo(archiveFilePath, flags);
	}
}
