package com.android.acehk.ebook.eb201405131448224332;

import static com.android.acehk.ebook.eb201405131448224332.ReaderTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bookmarks, the help overlay and the copyright screen, from the reader and the cover. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkHelpCopyrightTest {
	@After
	public void closeReaders() {
		ReaderTestSupport.closeReads();
	}


	/**
	 * Opens the bookmark database through MarkHelper and returns every row with its four stored
	 * columns. No sort order is given, so rows come back in the table's own order. The caller must
	 * close the cursor.
	 */
	private Cursor marks() {
		return new MarkHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().query("markhelper",
				new String[] { "path", "begin", "word", "time" }, null, null, null, null, null);
	}

	@Test
	public void addingABookmarkStoresPathOffsetFirstLineAndTime() throws Exception {
		// Turns one page first, so the bookmark is taken at an offset other than the first page's,
		// and then presses the add button in the bookmark tool popup.
		Read read = openRead();
		forward(read);
		menu(read, R.id.bookBtn3);
		((View) field(read, "toolpop3")).findViewById(R.id.imageBtn3_1).performClick();
		assertEquals("书签添加成功", ShadowToast.getTextOfLatestToast());
		Cursor cur = marks();
		assertTrue(cur.moveToFirst());
		// The row must hold the book path from preferences, the saved page offset and the first
		// line on screen. The time is checked only by shape: a four-digit year, month and day,
		// hours and minutes, then a space and two more digits.
		assertEquals(prefs().getString("path", null), cur.getString(0));
		assertEquals(savedBegin(), cur.getInt(1));
		assertEquals(((BookPageFactory) field(read, "pagefactory")).getFirstLineText(), cur.getString(2));
		assertTrue(cur.getString(3).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d \\d\\d"));
		cur.close();
	}

	@Test
	public void theSameOffsetIsBookmarkedOnlyOnce() throws Exception {
		forward(openRead());
		// The saved offset is keyed by the book path followed by begin, so writing 0 there makes
		// the next reader open on the first page.
		prefs().edit().putInt(prefs().getString("path", null) + "begin", 0).commit();
		Read read = openRead(); // opens on the first page, no page turned yet
		tap(read, 240, 400);
		View add = ((View) field(read, "topWindow")).findViewById(R.id.booktop2);
		// The second click lands on the same offset, so it must be refused with the already-exists
		// toast and leave a single row.
		add.performClick();
		add.performClick();
		assertEquals("该书签已存在", ShadowToast.getTextOfLatestToast());
		Cursor cur = marks();
		assertEquals(1, cur.getCount());
		cur.moveToFirst();
		assertEquals(((BookPageFactory) field(read, "pagefactory")).getFirstLineText(), cur.getString(2));
		cur.close();
	}

	@Test
	public void bookmarkListMovesTheReaderToTheChosenMark() throws Exception {
		Read read = openRead();
		// With no bookmarks yet, the list button only shows the empty-list toast.
		menu(read, R.id.bookBtn3);
		View listButton = ((View) field(read, "toolpop3")).findViewById(R.id.imageBtn3_2);
		listButton.performClick();
		assertEquals("您还没有书签", ShadowToast.getTextOfLatestToast());
		// The centre tap closes the menus before the page turn, and the marked offset is recorded
		// before the bookmark is added.
		tap(read, 240, 400);
		forward(read);
		int marked = savedBegin();
		menu(read, R.id.bookBtn3);
		((View) field(read, "toolpop3")).findViewById(R.id.imageBtn3_1).performClick();
		tap(read, 240, 400);
		// Going back returns to offset 0, so choosing the mark later has to move the reader
		// forward again.
		back(read);
		assertEquals(0, savedBegin());
		menu(read, R.id.bookBtn3);
		listButton.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MarkDialog);
		assertEquals("我的书签", shadowOf(dialog).getTitle());
		ListView list = dialog.findViewById(R.id.markList);
		list.performItemClick(null, 0, 0);
		// Idling the main looper lets work posted by the item click run before the dialog and the
		// reader state are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Choosing the mark moves both the page factory and the saved offset to the bookmarked
		// page.
		assertEquals(marked, ((BookPageFactory) field(read, "pagefactory")).getM_mbBufBegin());
		assertEquals(marked, savedBegin());
		// Reopening the list gives a new dialog, whose close button must dismiss it.
		listButton.performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		again.findViewById(R.id.markClose).performClick();
		assertFalse(again.isShowing());
	}

	@Test
	public void helpOverlayShowsOnFirstReadingAndFromTheTopMenuAndClosesOnATap() throws Exception {
		Read read = openRead();
		// The overlay opens by itself with the first reader. Back does not close it, but a
		// touch-up does.
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help instanceof Readhelp && help.isShowing());
		help.onBackPressed();
		assertTrue(help.isShowing());
		long now = SystemClock.uptimeMillis();
		help.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertFalse(help.isShowing());
		// A second reader shows no new overlay, so the latest dialog is still the first one.
		openRead();
		assertSame(help, ShadowDialog.getLatestDialog());
		tap(read, 240, 400);
		((View) field(read, "topWindow")).findViewById(R.id.booktop3).performClick();
		assertNotSame(help, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog() instanceof Readhelp);
		ShadowDialog.getLatestDialog().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		// Once that overlay is closed by a touch, a centre tap must bring the bottom menu up
		// again.
		tap(read, 240, 400);
		assertTrue(((PopupWindow) field(read, "mPopupWindow")).isShowing());
	}

	@Test
	public void menuKeyOnCoverAndIndexOpensTheCopyrightScreen() throws Exception {
		Cover cover = launchCover().get();
		cover.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(copyright.class.getName(), shadowOf(cover).getNextStartedActivity().getComponent().getClassName());
		bookIndex index = Robolectric.buildActivity(bookIndex.class).setup().get();
		index.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(copyright.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		copyright screen = Robolectric.buildActivity(copyright.class).setup().get();
		TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(screen.getString(R.string.copyright), text.getText().toString());
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}
}
