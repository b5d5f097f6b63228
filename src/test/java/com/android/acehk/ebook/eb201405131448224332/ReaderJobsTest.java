/*
 * Walks through the reader's jobs across its activities under Robolectric. These cover the cover's
 * first launch, the chapter index, page turning and the end of the book. They also cover the menus
 * and their tool popups for font size, brightness, background, progress and keeping the screen on,
 * plus the share gate. Tests act through the ReaderTestSupport helpers and private fields, then
 * check toasts, started intents, window attributes and the preferences where the reader keeps its
 * state, such as the per-book offset, font size, light, night, background and haveshare.
 */
package com.android.acehk.ebook.eb201405131448224332;

import static com.android.acehk.ebook.eb201405131448224332.ReaderTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The reader's jobs, each from the app's start as a reader meets them. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
	@After
	public void closeReaders() {
		ReaderTestSupport.closeReads();
	}


	@Test
	public void firstLaunchCopiesTheBookBuildsTheIndexAndShowsBothButtons() throws Exception {
		Cover cover = launchCover().get();
		// Launching the cover copies the bundled book to the path saved in preferences. The size
		// check only shows that the copy holds real text.
		assertTrue(new File(prefs().getString("path", "")).length() > 4000);
		assertEquals(View.VISIBLE, cover.findViewById(R.id.btn_start_reading).getVisibility());
		assertEquals(View.VISIBLE, cover.findViewById(R.id.btn_index).getVisibility());
		assertEquals(View.GONE, cover.findViewById(R.id.btn_start_reading2).getVisibility());
		// The introduction shows the first 86 characters of the description followed by an
		// ellipsis.
		String description = cover.getString(R.string.discription);
		assertEquals(description.substring(0, 86) + "……",
				((TextView) cover.findViewById(R.id.introduct)).getText().toString());
		cover.findViewById(R.id.btn_start_reading).performClick();
		assertEquals(Read.class.getName(), shadowOf(cover).getNextStartedActivity().getComponent().getClassName());
		Cover again = Robolectric.buildActivity(Cover.class).setup().get(); // the index is built: one start button
		assertEquals(View.GONE, again.findViewById(R.id.btn_start_reading2).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.btn_start_reading).getVisibility());
	}

	@Test
	public void chapterIndexListsTitlesHighlightsTheChoiceAndOpensReadThere() throws Exception {
		launchCover();
		bookIndex index = Robolectric.buildActivity(bookIndex.class).setup().get();
		ListView list = index.findViewById(R.id.indexId);
		// The bundled book gives six chapter rows. Picking the third starts the reader, with the
		// full title list passed in the intent.
		assertEquals(6, list.getAdapter().getCount());
		list.performItemClick(null, 2, 2);
		Intent intent = shadowOf(index).getNextStartedActivity();
		assertEquals("第三章 少年阿海", intent.getStringArrayListExtra("slist").get(2));
		View row = list.getAdapter().getView(2, null, list);
		// The chosen row gets this highlight colour as its background.
		assertEquals(0xFFFFF5D6, ((ColorDrawable) row.findViewById(R.id.LinearLayoutButton).getBackground()).getColor());
		// IndexParser stores 1554, where the heading starts, and the choice is rounded to 1552
		assertEquals(1552, savedBegin());
		// Opening the reader with that intent lands on the rounded offset. The footer, read
		// through the private getChapterName, names the same chapter.
		Read read = openRead(intent);
		BookPageFactory factory = field(read, "pagefactory");
		assertEquals(1552, factory.getM_mbBufBegin());
		Method footer = BookPageFactory.class.getDeclaredMethod("getChapterName");
		footer.setAccessible(true);
		assertEquals("第三章 少年阿海", footer.invoke(factory));
	}

	@Test
	public void tapsTurnPagesAndTheOffsetIsSavedPerBook() throws Exception {
		Read read = openRead();
		// Going back on the first page does not move; it only shows the first-page toast.
		back(read);
		assertEquals("当前是第一页", ShadowToast.getTextOfLatestToast());
		forward(read);
		int second = savedBegin();
		assertTrue(second > 0);
		forward(read);
		// Each forward turn raises the saved offset. A back turn restores the exact earlier value,
		// and a new reader opens there.
		assertTrue(savedBegin() > second);
		back(read);
		assertEquals(second, savedBegin());
		assertEquals(second, ((BookPageFactory) field(openRead(), "pagefactory")).getM_mbBufBegin());
	}

	@Test
	public void lastPageSaysSoAndOpensTheRecommendedList() throws Exception {
		launchCover();
		// haveshare is set so the share gate cannot stop the turns early. The loop ends at the
		// last-page toast or after 30 turns.
		prefs().edit().putBoolean("haveshare", true).commit();
		Read read = openRead();
		for (int i = 0; i < 30 && !"已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()); i++) {
			forward(read);
		}
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		// Turning past the last page also starts the recommended list.
		assertEquals(RecBkListActivity.class.getName(),
				shadowOf(read).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void centreTapTogglesTheMenus() throws Exception {
		Read read = openRead();
		// A centre tap shows the bottom, top and left menus, and a tool button adds its own popup
		// on top of them.
		tap(read, 240, 400);
		assertTrue(((PopupWindow) field(read, "mPopupWindow")).isShowing());
		assertTrue(((PopupWindow) field(read, "mtopWindow")).isShowing());
		assertTrue(((PopupWindow) field(read, "mleftWindow")).isShowing());
		((View) field(read, "popupWindow")).findViewById(R.id.bookBtn3).performClick();
		assertTrue(((PopupWindow) field(read, "mToolpop3")).isShowing());
		// Idling lets layout run before the tool strip's height is read against 64 dp.
		shadowOf(Looper.getMainLooper()).idle();
		float dp = read.getResources().getDisplayMetrics().density;
		assertEquals(Math.round(64 * dp), ((View) field(read, "toolpop")).getHeight()); // a strip, not a layer over the page
		// A second centre tap hides the menus along with the open tool popup.
		tap(read, 240, 400);
		assertFalse(((PopupWindow) field(read, "mPopupWindow")).isShowing());
		assertFalse(((PopupWindow) field(read, "mToolpop3")).isShowing());
	}

	@Test
	public void fontSizeRelaysThePageFromTheSameOffsetAndIsSaved() throws Exception {
		Read read = openRead();
		forward(read);
		// The second page's start at the default size is kept. The reader then goes back to offset
		// 0 before the size changes.
		int atDefaultSize = savedBegin();
		back(read);
		menu(read, R.id.bookBtn1);
		SeekBar seekBar = ((View) field(read, "toolpop1")).findViewById(R.id.seekBar1);
		// Progress 25 saves size 40 and lays out the page again from the same offset 0.
		seekBar.setProgress(25);
		assertEquals(40, prefs().getInt("size", 0));
		assertEquals(0, ((BookPageFactory) field(read, "pagefactory")).getM_mbBufBegin());
		tap(read, 240, 400);
		forward(read);
		// A larger font fits less text on a page, so the next page starts before the old one did.
		assertTrue(savedBegin() < atDefaultSize);
		menu(read, R.id.bookBtn1);
		// Reopening the tool shows the saved progress and leaves the saved size alone.
		assertEquals(25, seekBar.getProgress());
		assertEquals(40, prefs().getInt("size", 0));
	}

	@Test
	public void fontSizeScalesWithTheScreenWidthAndTheBarKeepsItsPlace() throws Exception {
		// The screen width is a static global, so the finally block resets it to keep other tests
		// at 480 px.
		GrobalVar.setScreenWidth(720);
		try {
			Read read = openRead();
			View tool = ((View) field(read, "popupWindow")).findViewById(R.id.bookBtn1);
			tap(read, 300, 400); // the centre of a 720 px wide page
			tool.performClick();
			SeekBar seekBar = ((View) field(read, "toolpop1")).findViewById(R.id.seekBar1);
			seekBar.setProgress(10);
			assertEquals(38, prefs().getInt("size", 0)); // 25 at 480 px, times 1.5 rounded up
			// Two taps close and then reopen the menus before the tool is shown again.
			tap(read, 300, 400);
			tap(read, 300, 400);
			tool.performClick();
			assertEquals(10, seekBar.getProgress());
			assertEquals(38, prefs().getInt("size", 0));
		} finally {
			GrobalVar.setScreenWidth(480);
		}
	}

	@Test
	public void backKeyClosesTheMenusThenTheReaderAndVolumeKeysGoToTheSystem() throws Exception {
		Read read = openRead();
		tap(read, 240, 400);
		// With the menus open, back is consumed and only closes them. Volume keys return false,
		// leaving them to the system. A second back finishes the reader.
		assertTrue(read.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(((PopupWindow) field(read, "mPopupWindow")).isShowing());
		assertFalse(read.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(read.isFinishing());
		read.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(read.isFinishing());
	}

	@Test
	public void brightnessAndNightModeAreAppliedAndSaved() throws Exception {
		Read read = openRead();
		menu(read, R.id.bookBtn2);
		View tool = field(read, "toolpop2");
		((SeekBar) tool.findViewById(R.id.seekBar2)).setProgress(2);
		assertEquals(0.3f, read.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(3, prefs().getInt("light", 0));
		tool.findViewById(R.id.imageBtn2).performClick();
		assertTrue(prefs().getBoolean("night", false));
		((View) field(read, "topWindow")).findViewById(R.id.booktop1).performClick();
		assertFalse(prefs().getBoolean("night", true));
	}

	@Test
	public void choosingABackgroundSavesItAndLeavesNightMode() throws Exception {
		launchCover();
		// Night mode is saved as on before the reader opens. Picking the third background saves 3
		// and turns night mode off.
		prefs().edit().putBoolean("night", true).commit();
		Read read = openRead();
		menu(read, R.id.bookBtn5);
		((View) field(read, "readBkg")).findViewById(R.id.stylebg3).performClick();
		assertEquals(3, prefs().getInt("bkg", 0));
		assertFalse(prefs().getBoolean("night", true));
	}

	@Test
	public void progressShowsThePercentAndJumpsOnRelease() throws Exception {
		launchCover();
		// haveshare lifts the share gate so the progress bar can reach the end of the book.
		prefs().edit().putBoolean("haveshare", true).commit();
		Read read = openRead();
		menu(read, R.id.bookBtn4);
		View tool = field(read, "toolpop4");
		TextView label = tool.findViewById(R.id.markEdit4);
		assertEquals("0%", label.getText().toString());
		SeekBar seekBar = tool.findViewById(R.id.seekBar4);
		seekBar.setProgress(50);
		assertEquals("50%", label.getText().toString());
		// Moving the bar only updates the label; the jump happens on release. At 50 % the reader
		// moves to half the buffer length, rounded by changeBegin.
		read.onStopTrackingTouch(seekBar);
		BookPageFactory factory = field(read, "pagefactory");
		assertEquals(read.changeBegin(factory.getM_mbBufLen() / 2), factory.getM_mbBufBegin());
		seekBar.setProgress(100);
		read.onStopTrackingTouch(seekBar);
		// At 100 % the offset stays inside the book and is saved, so the next forward turn reports
		// the last page.
		assertTrue(factory.getM_mbBufBegin() < factory.getM_mbBufLen());
		assertEquals(factory.getM_mbBufBegin(), savedBegin());
		tap(read, 240, 400);
		forward(read);
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void keepScreenOnTogglesTheWakeLock() throws Exception {
		Read read = openRead();
		tap(read, 240, 400);
		// The fourth top button toggles the soLight preference and the wake lock together.
		View keepOn = ((View) field(read, "topWindow")).findViewById(R.id.booktop4);
		keepOn.performClick();
		assertTrue(prefs().getBoolean("soLight", false));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		keepOn.performClick();
		assertFalse(prefs().getBoolean("soLight", true));
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void shareGateStopsAtTheFourthChapterUntilShared() throws Exception {
		Read read = openRead();
		// Without sharing, forward turns stop at the share toast. The loop gives up after 30
		// turns.
		for (int i = 0; i < 30 && !"亲，分享之后才能继续阅读哦~~".equals(ShadowToast.getTextOfLatestToast()); i++) {
			forward(read);
		}
		assertEquals("亲，分享之后才能继续阅读哦~~", ShadowToast.getTextOfLatestToast());
		int stopped = savedBegin();
		// The stop point must lie past 2381/4632 of the copied file's length.
		assertTrue(stopped * 100f / new File(prefs().getString("path", "")).length() > 2381 * 100f / 4632);
		((View) field(read, "leftWindow")).findViewById(R.id.shareBtn).performClick();
		assertTrue(prefs().getBoolean("haveshare", false));
		Intent share = shadowOf(read).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/getShare/"));
		tap(read, 240, 400);
		forward(read);
		assertTrue(savedBegin() > stopped);
	}
}
