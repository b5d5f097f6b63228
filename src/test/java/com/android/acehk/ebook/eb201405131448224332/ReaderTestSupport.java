package com.android.acehk.ebook.eb201405131448224332;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the app as a reader would: first launch through Cover, then Read, taps on the page and menus. */
public final class ReaderTestSupport {
	private ReaderTestSupport() {
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ebConfig", Context.MODE_PRIVATE);
	}

	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// The app's tasks run on real background threads, so the wait is on the wall clock: 15
		// seconds, then the test fails.
		long deadline = System.currentTimeMillis() + 15000;
		// Idle once before the first check so work already posted to the main thread has run.
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			// Sleeping lets the background threads move on; the idle that follows delivers
			// whatever they posted.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Launches Cover, as a new process would with no ad yet, and waits for its first-launch copy and index task and its update check. */
	public static ActivityController<Cover> launchCover() throws Exception {
		GrobalVar.setAdReceived(0);
		GrobalVar.setAdShowed(0);
		GrobalVar.setAdclicked(0);
		ActivityController<Cover> cover = Robolectric.buildActivity(Cover.class).setup();
		idleUntil(() -> prefs().getBoolean("isInit", false));
		finishTasks();
		return cover;
	}

	/** Waits for the app's tasks queued so far, which run one after another, and hands their results to the screen. */
	static void finishTasks() throws Exception {
		// The serial executor runs tasks one at a time in queue order, so this no-op finishes only
		// after every task queued before it.
		FutureTask<Void> queuedLast = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(queuedLast);
		// Blocks until the no-op has run, so all earlier tasks are done.
		queuedLast.get();
		// Their results are posted to the main looper, so idle it to hand them to the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static final List<ActivityController<Read>> reads = new ArrayList<ActivityController<Read>>();

	static Read openRead() throws Exception {
		return openRead(null);
	}

	static Read openRead(Intent intent) throws Exception {
		// Read relies on the first-launch setup that Cover does, which sets isInit.
		if (!prefs().getBoolean("isInit", false)) {
			launchCover();
		}
		ActivityController<Read> read = Robolectric.buildActivity(Read.class, intent).setup();
		reads.add(read);
		// the reader's ad timer runs on real time; ad tests tick it themselves (AdvertisingTest)
		Advertising adver = field(read.get(), "adver");
		// Stopping the timer here keeps a real-time ad timer from acting during a reader test.
		if (adver != null) {
			adver.cancelTimer();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return read.get();
	}

	/** Destroys the readers a test opened, which stops their ad timers before the next test. */
	static void closeReads() {
		for (ActivityController<Read> read : reads) {
			// The full pause, stop and destroy sequence runs the reader's own teardown.
			read.pause().stop().destroy();
		}
		reads.clear();
	}

	static int savedBegin() {
		// The key is the saved book path followed by "begin". The result is -1 when nothing has
		// been saved.
		return prefs().getInt(prefs().getString("path", null) + "begin", -1);
	}

	static void tap(Read read, float x, float y) {
		// The page is the first child of readlayout, and it receives the touches.
		View page = ((ViewGroup) read.findViewById(R.id.readlayout)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// An up 50 ms after a down at the same point makes a tap.
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void forward(Read read) {
		// A tap near the right edge of the 480-wide page turns forward.
		tap(read, 440, 100);
	}

	static void back(Read read) {
		// A tap near the left edge turns back.
		tap(read, 40, 100);
	}

	/** Opens the reader's menus with a tap in the centre of the 480x800 page, then a footer button. */
	static void menu(Read read, int bookBtnId) {
		tap(read, 240, 400);
		((View) field(read, "popupWindow")).findViewById(bookBtnId).performClick();
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			// getDeclaredField looks only at the owner's own class, not its superclasses.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			// The cast is unchecked: a wrong T fails only at the caller, with a
			// ClassCastException.
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
