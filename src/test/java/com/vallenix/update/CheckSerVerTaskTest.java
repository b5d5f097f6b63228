/*
 * Drives the update flow against StubServer: the version check started by Cover, the upgrade
 * dialog, the package download with its notification, and the signature check on the package.
 * Because the server is started and reset before every test, download counts and request logs
 * begin empty. upgradeDialog finds the dialog by its title. The tests expect a package that fails
 * the check to be deleted, and no activity to be started to install it.
 */
package com.vallenix.update;

import static com.android.acehk.ebook.eb201405131448224332.ReaderTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.android.acehk.ebook.eb201405131448224332.Cover;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CheckSerVerTaskTest {
	private static final String ID = "eb201405131448224332";
	// DlApkAutoSetup names the local file after the url's last part: "downloadfile?filename=" + package
	private static final String LOCAL_APK = "update/downloadfile?filename=" + ID + ".apk";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		StubServer.reset();
	}

	/**
	 * Returns the first AlertDialog still showing with the expected title, or null; dialogs that
	 * are no longer showing are skipped.
	 */
	private static AlertDialog upgradeDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a null title into "null", so a dialog without a title never
			// matches.
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& "软件升级".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	@Test
	public void coverOffersNewerVersionAndUpdateDownloadsChecksAndCountsIt() throws Exception {
		Robolectric.buildActivity(Cover.class).setup();
		idleUntil(() -> upgradeDialog() != null);
		// The positive button starts the download. The wait then needs exactly one download
		// counted for ID and the toast for the failed check.
		upgradeDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> StubServer.downloadCount(ID) == 1 && ShadowToast.showedToast("安装包校验失败"));

		assertTrue(StubServer.requests().contains("/ace/downloadfile?filename=" + ID + ".apk"));
		List<Notification> notices = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		// get(0) expects the download-complete notification to be the first one posted.
		assertEquals("下载完成！", String.valueOf(notices.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
		// The stand-in package is not signed like this app: deleted, never opened for install.
		assertFalse(new File(app.getFilesDir(), LOCAL_APK).exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void sameVersionAsInstalledIsNotOffered() throws Exception {
		StubServer.setVersion(ID, 1); // the manifest's versionCode
		Activity activity = Robolectric.setupActivity(Activity.class);
		QueryVerPara qvp = new QueryVerPara();
		qvp.setContext(activity);
		qvp.setId(UpdateUtils.getApkName(activity));
		new CheckSerVerTask(new ProgressDialog(activity), qvp, true).execute(UpdateUtils.HOME_URL + "/ace/serviceVersion.action?/");
		// With the server and installed versions both at 1, only the already-latest toast appears
		// and no upgrade dialog is shown.
		idleUntil(() -> ShadowToast.showedToast("已经是最新版本"));
		assertNull(upgradeDialog());
	}

	@Test
	public void alreadyDownloadedPackageNotSignedLikeThisAppIsRefused() throws Exception {
		File apk = new File(app.getFilesDir(), LOCAL_APK);
		// Files.write does not create directories, so the update folder must exist first.
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), "not a package signed like this app".getBytes());
		// The file's current length is passed as the size, so the package counts as already
		// downloaded and goes straight to the check.
		new DlApkAutoSetup(app, apk.length(), null).execute(UpdateUtils.HOME_URL + "/ace/downloadfile?filename=" + ID + ".apk");
		idleUntil(() -> ShadowToast.showedToast("安装包校验失败"));
		// Refusal means both the file is removed and no install activity is started.
		assertFalse(apk.exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
