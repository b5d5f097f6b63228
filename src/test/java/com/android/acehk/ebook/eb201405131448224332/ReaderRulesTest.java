/*
 * Checks the rules under the reader's features. These are how IndexParser finds chapter headings
 * and stores their byte offsets, how changeBegin rounds offsets and where the share gate stops the
 * progress bar. They also check that BookPageFactory pages forward and back to the same offsets.
 * Book text is written in UTF-16BE to the file the reader uses, and that charset is a static
 * global set before and after every test, so one test can switch to UTF-8. Index rows are read
 * back as offset:title strings.
 */
package com.android.acehk.ebook.eb201405131448224332;

import static com.android.acehk.ebook.eb201405131448224332.ReaderTestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the reader's jobs rest on: index offsets, the share gate, offset rounding and pagination. */
@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {
	@After
	public void closeReaders() {
		ReaderTestSupport.closeReads();
		// One test switches the charset to UTF-8, and this reset keeps that from reaching the next
		// test.
		GrobalVar.setCharsetName("UTF-16BE");
	}

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void charset() {
		GrobalVar.setCharsetName("UTF-16BE");
	}

	private File bookFile(String text) throws Exception {
		// Overwrites the reader's book file, named by the charset string resource, in .system
		// under the files directory.
		File file = new File(context.getFilesDir(), ".system/" + context.getString(R.string.charset));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-16BE"));
		}
		return file;
	}

	/**
	 * Reads every chapter index row as begin:word, in the table's own order.
	 */
	private List<String> indexRows() {
		List<String> rows = new ArrayList<String>();
		Cursor cur = new IndexHelper(context).getReadableDatabase().query("indexhelper",
				new String[] { "begin", "word" }, null, null, null, null, null);
		while (cur.moveToNext()) {
			rows.add(cur.getInt(0) + ":" + cur.getString(1));
		}
		cur.close();
		return rows;
	}

	@Test
	public void patternIndexSkipsSentencesLongLinesAndHeadingsWithin500Bytes() throws Exception {
		StringBuilder longLine = new StringBuilder();
		for (int i = 0; i < 300; i++) {
			longLine.append('字');
		}
		// Each character takes 2 bytes. 前言\n is 6 bytes, so 第一章 starts at 6. 第二章 follows at 20,
		// within 500 bytes, and is not indexed. The 300-character line is 602 bytes and the
		// sentence is 18 more, which puts 第四章 at 654.
		bookFile("前言\n第一章 开始\n第二章 太近\n" + longLine + "\n他读到了第三章。\n第四章 够远\n");
		assertEquals("1", new IndexParser(context).IndexSearch());
		assertEquals(List.of("6:第一章 开始", "654:第四章 够远"), indexRows());
	}

	@Test
	public void markedIndexTakesHashLinesAndFindsNoneInTheBook() throws Exception {
		bookFile("####序\n正文\n####第二回\n");
		assertEquals("1", new IndexParser(context).buildIndex_new());
		// ####序\n takes 12 bytes and 正文\n takes 6, so 第二回 starts at 18. Titles are stored without
		// the marks.
		assertEquals(List.of("0:序", "18:第二回"), indexRows());
		IndexParser parser = new IndexParser(context);
		// After loadfile, the same method returns 0 because the loaded text has no #### lines.
		parser.loadfile();
		assertEquals("0", parser.buildIndex_new());
	}

	@Test
	public void bothIndexesFindEveryHeadingAtItsByteOffsetWithSingleByteNewlines() throws Exception {
		StringBuilder text = new StringBuilder();
		List<String> rows = new ArrayList<String>(), searched = new ArrayList<String>();
		for (int i = 1; i <= 8; i++) {
			// Offsets are UTF-8 byte counts of all the earlier text. A heading line is 12 bytes
			// and each 光。 line is 7, so chapter 2 starts at 12 + 80 × 7 = 572.
			int at = text.toString().getBytes("UTF-8").length;
			rows.add(at + ":第" + i + "章");
			searched.add(at + ":####第" + i + "章");
			text.append("####第").append(i).append("章\n");
			for (int j = 0; j < 80; j++) {
				text.append("光。\n");
			}
		}
		Files.write(bookFile("").toPath(), text.toString().getBytes("UTF-8"));
		GrobalVar.setCharsetName("UTF-8");
		assertEquals("1", new IndexParser(context).buildIndex_new());
		assertEquals("1", new IndexParser(context).IndexSearch());
		// The buildIndex_new rows come first with the marks removed, followed by the IndexSearch
		// rows, which keep ####.
		rows.addAll(searched);
		assertEquals(rows, indexRows());
	}

	@Test
	public void changeBeginRoundsDownToFourBytes() {
		Read read = new Read();
		bookIndex index = new bookIndex();
		// Positive offsets drop to a multiple of 4, so 4099 loses 3 and becomes 4096. Both 0 and
		// -3 come back unchanged. Read and bookIndex must agree on every case.
		int[][] cases = { { 4099, 4096 }, { 10, 8 }, { 11, 8 }, { 12, 12 }, { 0, 0 }, { -3, -3 } };
		for (int[] c : cases) {
			assertEquals(c[1], read.changeBegin(c[0]));
			assertEquals(c[1], index.changeBegin(c[0]));
		}
	}

	private boolean seekTo(Read read, SeekBar seekBar, int percent) {
		// The toast is cleared first, so any toast after release means the gate refused the jump.
		ShadowToast.reset();
		seekBar.setProgress(percent);
		read.onStopTrackingTouch(seekBar);
		return ShadowToast.getTextOfLatestToast() == null;
	}

	@Test
	public void shareGateAllowsUpToTheFourthChapterOrTwentyPercentOrAllAfterSharing() throws Exception {
		Read read = openRead();
		menu(read, R.id.bookBtn4);
		SeekBar seekBar = ((View) field(read, "toolpop4")).findViewById(R.id.seekBar4);
		// the fourth chapter is indexed at 2382 of 4632 bytes: 51.4 %
		assertTrue(seekTo(read, seekBar, 51));
		// 52 % is past the fourth chapter, so the jump is refused with the share toast.
		assertFalse(seekTo(read, seekBar, 52));
		assertEquals("亲，分享之后才能继续阅读哦~~", ShadowToast.getTextOfLatestToast());
		// With noIndex set, the limit becomes 20 % instead of the fourth chapter.
		prefs().edit().putBoolean("noIndex", true).commit();
		assertTrue(seekTo(read, seekBar, 20));
		assertFalse(seekTo(read, seekBar, 21));
		// After sharing, any position is allowed.
		prefs().edit().putBoolean("haveshare", true).commit();
		assertTrue(seekTo(read, seekBar, 90));
	}

	@Test
	public void pagesRunFromFirstToLastAndBackAndRelayFromAnyOffset() throws Exception {
		StringBuilder text = new StringBuilder();
		// Eighty numbered paragraphs give several pages at size 25 on a 480 × 800 page.
		for (int i = 0; i < 80; i++) {
			text.append("第").append(i).append("段，灯塔的光一圈一圈扫过海面，照亮了回家的路。\n");
		}
		File file = bookFile(text.toString());
		BookPageFactory factory = new BookPageFactory(480, 800);
		factory.setM_fontSize(25);
		factory.openbook(file.getPath(), 0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// A first draw lays out the page. prePage at the start must leave the factory on the first
		// page.
		factory.onDraw(canvas);
		factory.prePage();
		assertTrue(factory.isfirstPage());
		List<Integer> begins = new ArrayList<Integer>();
		// Records each page's start until nextPage reports the last page. Turning back must then
		// revisit those starts in reverse.
		while (true) {
			begins.add(factory.getM_mbBufBegin());
			factory.nextPage();
			if (factory.islastPage()) {
				break;
			}
		}
		assertTrue(begins.size() > 3);
		for (int i = begins.size() - 2; i >= 0; i--) {
			factory.prePage();
			assertEquals((int) begins.get(i), factory.getM_mbBufBegin());
		}
		// The text is UTF-16BE, so a character index times 2 gives its byte offset.
		int offset = text.indexOf("第40段") * 2;
		// Setting both begin and end to the offset makes the next draw lay out a page from there.
		// currentPage must then keep that start.
		factory.setM_mbBufBegin(offset);
		factory.setM_mbBufEnd(offset);
		factory.onDraw(canvas);
		assertTrue(factory.getFirstLineText().startsWith("第40段"));
		factory.currentPage();
		assertEquals(offset, factory.getM_mbBufBegin());
		assertTrue(factory.getFirstLineText().startsWith("第40段"));
	}
}
