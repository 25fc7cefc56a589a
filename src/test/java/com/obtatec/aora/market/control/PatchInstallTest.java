package com.obtatec.aora.market.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.obtatec.aora.download.DownloadInfo;
import com.obtatec.aora.download.DownloadManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A downloaded update patch (.zip) is merged with the installed APK and the result goes to the system installer. */
@RunWith(RobolectricTestRunner.class)
public class PatchInstallTest {
	private HttpServer server;

	@After
	public void stop() {
		server.stop(0);
	}

	private static void reset(Class<?> c, String field) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void patchMergedAndInstallerOpened() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Properties cfg = new Properties();
		InputStream in = getClass().getClassLoader().getResourceAsStream("com/android/tools/test_config.properties");
		cfg.load(in);
		in.close();
		File old = new File(app.getFilesDir(), "old.apk");
		Files.copy(Paths.get(cfg.getProperty("android_resource_apk")), old.toPath(), StandardCopyOption.REPLACE_EXISTING);
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.p";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		pi.applicationInfo.sourceDir = old.getPath();
		shadowOf(app.getPackageManager()).installPackage(pi);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(bos);
		z.putNextEntry(new ZipEntry("assets/channel.ini"));
		z.write("patched".getBytes("UTF-8"));
		z.putNextEntry(new ZipEntry("delete.list"));
		z.write("assets/market.properties\n".getBytes("UTF-8"));
		z.close();
		final byte[] patch = bos.toByteArray();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/p.zip", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				ex.sendResponseHeaders(200, patch.length);
				OutputStream os = ex.getResponseBody();
				os.write(patch);
				os.close();
			}
		});
		server.start();

		// one market instance listening to the shared download engine, as in the running app
		Field lf = DownloadManager.class.getDeclaredField("listeners");
		lf.setAccessible(true);
		((Collection<?>) lf.get(DownloadManager.shareInstance())).clear();
		reset(SoftwareManager.class, "instace");
		reset(ApkInstallManager.class, "instance");
		SoftwareManager.getInstace().init(app);
		shadowOf(app).clearNextStartedActivities();

		DownloadManager.shareInstance().addDownload(new DownloadInfo("P", "com.example.p",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/p.zip", "", patch.length, "9", 0));
		Intent install = null;
		long deadline = System.currentTimeMillis() + 20000;
		while (install == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				if (Intent.ACTION_VIEW.equals(next.getAction())) {
					install = next;
				}
			}
		}
		assertNotNull(install);
		File merged = new File(ApkInstallManager.getInstance(app).newApkPath, "com.example.p.apk");
		assertEquals(merged.getPath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
		ZipFile zf = new ZipFile(merged);
		InputStream ch = zf.getInputStream(zf.getEntry("assets/channel.ini"));
		assertEquals("patched", new String(ch.readAllBytes(), "UTF-8"));
		assertNull(zf.getEntry("assets/market.properties"));
		assertNotNull(zf.getEntry("AndroidManifest.xml"));
		zf.close();
	}
}
