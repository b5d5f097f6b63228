/*
 * Finds the launcher activity from the package manager's launch intent and builds it with that
 * intent. It then pumps the main looper in 50 ms steps until the "ebConfig" preferences hold
 * isInit true or 15 seconds pass, waits about 2 seconds more, prints every visible text, and draws
 * the decor view into a PNG.
 */
package com.android.acehk.ebook.eb201405131448224332;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The start command (README): starts the stub server, launches the launcher activity the way Android does,
 * lets its first-launch work finish, prints the texts on screen and writes target/cover.png.
 * Its name keeps it out of `mvn test`; it runs only when named with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		StubServer.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
		// If isInit never becomes true, the run goes on after 15 seconds and reports whatever is
		// on screen.
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline
				&& !context.getSharedPreferences("ebConfig", 0).getBoolean("isInit", false)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// 再给更新检查一点时间
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		printTexts(activity.getWindow().getDecorView());
		// The shown-dialogs list also keeps dismissed dialogs, so only those still showing are
		// printed.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("== dialog ==");
				printTexts(dialog.getWindow().getDecorView());
			}
		}
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the image matches the screen
		// Robolectric set up.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/cover.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/cover.png");
	}

	/**
	 * Walks the tree depth first, skipping any view that is not VISIBLE together with all of its
	 * children, and prints each TextView, or subclass, with non-empty text.
	 */
	private void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
