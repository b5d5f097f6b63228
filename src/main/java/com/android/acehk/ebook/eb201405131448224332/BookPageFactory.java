/*
 * Turns a memory-mapped book file into screen pages. openbook maps the file and puts both page
 * bounds at a start offset. pageDown reads whole paragraphs forward from m_mbBufEnd, wraps each
 * one with Paint.breakText to mVisibleWidth, stops at mLineCount lines and moves m_mbBufEnd back
 * over any text it could not place. pageUp walks paragraphs backwards from m_mbBufBegin to find
 * where the previous page starts. nextPage, prePage and currentPage combine these, storing the
 * result in m_lines for onDraw, and setM_fontSize must run after any change to font size or ad
 * room because mLineCount is computed only there.
 */
package com.android.acehk.ebook.eb201405131448224332;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 分页排版：按字节偏移从书籍文件（GrobalVar.getCharsetName() 编码）里读出段落，按屏幕宽度折行，
 * 一页放满行后画到画布上。m_mbBufBegin 是当前页首字节，m_mbBufEnd 是当前页末字节之后。
 */
public class BookPageFactory {
	private MappedByteBuffer m_mbBuf = null;
	private int m_mbBufLen = 0;
	private int m_mbBufBegin = 0;
	private int m_mbBufEnd = 0;
	/**
	 * Read once at construction and again in openbook, so a charset change in GrobalVar takes
	 * effect when the next book is opened.
	 */
	private String m_strCharsetName = GrobalVar.getCharsetName();
	private Bitmap m_book_bg = null;
	private int mWidth;
	private int mHeight;

	/**
	 * Lines of the page now on screen; when it is empty, onDraw lays the page out again before
	 * drawing.
	 */
	private Vector<String> m_lines = new Vector<String>();

	private int m_fontSize = 24;
	private int m_textColor = Color.rgb(28, 28, 28);
	private int marginWidth = 15; // 左右与边缘的距离
	private int marginHeight = 20; // 上下与边缘的距离
	private int adHeight = 0; // 横幅广告占去的高度
	private int mLineCount; // 每页可以显示的行数
	private float mVisibleWidth; // 绘制内容的宽
	private boolean m_isfirstPage, m_islastPage;
	/**
	 * Parallel lists set from outside: ilist holds chapter byte offsets and slist the matching
	 * titles; both stay null until their setters run, and only getChapterName reads them.
	 */
	private ArrayList<Integer> ilist = null;
	private ArrayList<String> slist = null;

	private Paint mPaint;

	public BookPageFactory(int w, int h) {
		mWidth = w;
		mHeight = h;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Align.LEFT);
		// Fixed at construction, so a 480 px wide screen gives 450 px for text.
		mVisibleWidth = mWidth - marginWidth * 2;
		setM_fontSize(m_fontSize);
	}

	public void openbook(String strFilePath, int begin) throws IOException {
		File book_file = new File(strFilePath);
		long lLen = book_file.length();
		m_mbBufLen = (int) lLen;
		RandomAccessFile raf = new RandomAccessFile(book_file, "r");
		// The mapping stays usable after the file is closed, so only m_mbBuf keeps the book's
		// bytes.
		m_mbBuf = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, lLen);
		raf.close();
		m_strCharsetName = GrobalVar.getCharsetName();
		// With begin equal to end and no lines, the next onDraw lays the page out from begin
		// through currentPage.
		m_mbBufBegin = begin;
		m_mbBufEnd = begin;
		m_lines.clear();
	}

	/** UTF-16 的字符占两个字节，其他编码按字节找换行符。 */
	private int charStep() {
		return m_strCharsetName.startsWith("UTF-16") ? 2 : 1;
	}

	/**
	 * For UTF-16 this reads bytes i and i + 1, so i must leave room for a whole character; other
	 * charsets test byte i alone, which in UTF-8 never matches inside a multi-byte character.
	 */
	private boolean isNewline(int i) {
		if (m_strCharsetName.equals("UTF-16LE")) {
			return m_mbBuf.get(i) == 0x0a && m_mbBuf.get(i + 1) == 0x00;
		}
		if (m_strCharsetName.equals("UTF-16BE")) {
			return m_mbBuf.get(i) == 0x00 && m_mbBuf.get(i + 1) == 0x0a;
		}
		return m_mbBuf.get(i) == 0x0a;
	}

	/** 读出 nFromPos 之前的一段（含段尾换行符）。 */
	protected byte[] readParagraphBack(int nFromPos) {
		int step = charStep();
		// Starts one character before nFromPos so the newline ending the wanted paragraph is
		// skipped. Example with "ab\ncd\n" and nFromPos 6: i goes 5, 4, 3, 2, finds the newline at
		// 2, steps to 3 and returns "cd\n".
		int i = nFromPos - step;
		while (i > 0) {
			i -= step;
			if (isNewline(i)) {
				i += step;
				break;
			}
		}
		// When nFromPos is 0, i starts at minus one character and the loop never runs; clamping
		// makes the result an empty array.
		if (i < 0) {
			i = 0;
		}
		return readBytes(i, nFromPos);
	}

	/** 读出从 nFromPos 开始的一段（含段尾换行符）。 */
	protected byte[] readParagraphForward(int nFromPos) {
		int step = charStep();
		int i = nFromPos;
		// Stops after the first newline, which is included. For "ab\ncd" from 0 this returns
		// "ab\n", from 3 it returns "cd" (no newline at end of file), and from m_mbBufLen an empty
		// array.
		while (i + step <= m_mbBufLen) {
			boolean newline = isNewline(i);
			i += step;
			if (newline) {
				break;
			}
		}
		return readBytes(nFromPos, i);
	}

	/**
	 * Uses absolute get, so the buffer's position is never moved and reads at any offset stay
	 * independent.
	 */
	private byte[] readBytes(int from, int to) {
		byte[] buf = new byte[to - from];
		for (int j = 0; j < buf.length; j++) {
			buf[j] = m_mbBuf.get(from + j);
		}
		return buf;
	}

	/** 从 m_mbBufEnd 起排满一页，m_mbBufEnd 移到这页最后一个字之后。 */
	protected Vector<String> pageDown() throws IOException {
		String strParagraph = "";
		Vector<String> lines = new Vector<String>();
		// Each pass handles one paragraph; the loop ends when the page is full or the file is used
		// up, so the last page may hold fewer lines.
		while (lines.size() < mLineCount && m_mbBufEnd < m_mbBufLen) {
			byte[] paraBuf = readParagraphForward(m_mbBufEnd);
			m_mbBufEnd += paraBuf.length;
			strParagraph = new String(paraBuf, m_strCharsetName);
			String strReturn = "";
			// "\r\n" is checked first because it also contains "\n"; strReturn keeps the stripped
			// ending so its bytes can be handed back below.
			if (strParagraph.indexOf("\r\n") != -1) {
				strReturn = "\r\n";
				strParagraph = strParagraph.replaceAll("\r\n", "");
			} else if (strParagraph.indexOf("\n") != -1) {
				strReturn = "\n";
				strParagraph = strParagraph.replaceAll("\n", "");
			}
			// A paragraph that was only a line ending still takes one empty line, so blank lines
			// show on the page.
			if (strParagraph.length() == 0) {
				lines.add(strParagraph);
			}
			while (strParagraph.length() > 0) {
				// breakText measures forward and returns how many characters fit in mVisibleWidth
				// at the current text size.
				int nSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
				lines.add(strParagraph.substring(0, nSize));
				strParagraph = strParagraph.substring(nSize);
				if (lines.size() >= mLineCount) {
					break;
				}
			}
			// 本段没有排完，剩下的留到下一页
			if (strParagraph.length() != 0) {
				// Gives back the bytes of the unplaced text plus its line ending. Example in a
				// one-byte charset: "abcdef\n" is 7 bytes, only "abc" fits before the page is
				// full, so m_mbBufEnd moves +7 then -4 and points at "d".
				m_mbBufEnd -= (strParagraph + strReturn).getBytes(m_strCharsetName).length;
			}
		}
		return lines;
	}

	/** 从 m_mbBufBegin 向前退一页，m_mbBufBegin 移到上一页的首字节。 */
	protected void pageUp() throws IOException {
		if (m_mbBufBegin < 0) {
			m_mbBufBegin = 0;
		}
		Vector<String> lines = new Vector<String>();
		String strParagraph = "";
		while (lines.size() < mLineCount && m_mbBufBegin > 0) {
			Vector<String> paraLines = new Vector<String>();
			byte[] paraBuf = readParagraphBack(m_mbBufBegin);
			m_mbBufBegin -= paraBuf.length;
			strParagraph = new String(paraBuf, m_strCharsetName);
			// Both ending forms are removed because the lines here are only counted and measured;
			// the bytes come from paraBuf.length.
			strParagraph = strParagraph.replaceAll("\r\n", "").replaceAll("\n", "");
			if (strParagraph.length() == 0) {
				paraLines.add(strParagraph);
			}
			while (strParagraph.length() > 0) {
				int nSize = mPaint.breakText(strParagraph, true, mVisibleWidth, null);
				paraLines.add(strParagraph.substring(0, nSize));
				strParagraph = strParagraph.substring(nSize);
			}
			// Each earlier paragraph goes in front, so the lines stay in reading order.
			lines.addAll(0, paraLines);
		}
		// 多出来的行在最前面那一段的开头，去掉它们，页首随之后移
		while (lines.size() > mLineCount) {
			// The loop above stops as soon as the count reaches mLineCount, so the extra lines
			// always come from the earliest paragraph and never take all of it; its newline stays
			// on the page and the removed lines carry no line ending. Example: 20 lines gathered,
			// the earliest paragraph adds 7, mLineCount 24, so 3 lines are removed.
			m_mbBufBegin += lines.remove(0).getBytes(m_strCharsetName).length;
		}
		// Callers then run pageDown, which lays the page out forward from the new start.
		m_mbBufEnd = m_mbBufBegin;
	}

	public void prePage() throws IOException {
		// At the start of the book only the flag changes; the current lines stay as they are.
		if (m_mbBufBegin <= 0) {
			m_mbBufBegin = 0;
			m_isfirstPage = true;
			return;
		}
		m_isfirstPage = false;
		m_lines.clear();
		pageUp();
		m_lines = pageDown();
	}

	public void nextPage() throws IOException {
		// At end of file the current page stays and only the last-page flag is set.
		if (m_mbBufEnd >= m_mbBufLen) {
			m_islastPage = true;
			return;
		}
		m_islastPage = false;
		m_lines.clear();
		// The next page starts exactly where the current one ended.
		m_mbBufBegin = m_mbBufEnd;
		m_lines = pageDown();
	}

	/** 从当前页首重新排这一页，用于字号、偏移改变之后。 */
	public void currentPage() throws IOException {
		m_mbBufEnd = m_mbBufBegin;
		m_lines = pageDown();
	}

	/** 画出当前页；页首和页尾相同时说明偏移刚被设置，先从页首排版。 */
	public void onDraw(Canvas c) {
		// Catches both a freshly opened book and offsets set by setM_mbBufBegin and setM_mbBufEnd;
		// if layout fails, the trace is logged and whatever lines exist are drawn.
		if (m_lines.size() == 0 || m_mbBufBegin == m_mbBufEnd) {
			try {
				currentPage();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (m_book_bg == null) {
			c.drawColor(Color.WHITE);
		} else {
			c.drawBitmap(m_book_bg, null, new Rect(0, 0, mWidth, mHeight), null);
		}
		mPaint.setTextSize(m_fontSize);
		mPaint.setColor(m_textColor);
		int y = marginHeight;
		for (String strLine : m_lines) {
			// Lines are spaced 1.25 times the font size: at 24 px each step is 30 px, so the first
			// baseline is at 20 + 30 = 50.
			y += m_fontSize + m_fontSize / 4;
			c.drawText(strLine, marginWidth, y, mPaint);
		}
		// 页脚：章节名和阅读百分比
		mPaint.setTextSize(m_fontSize * 2 / 3);
		// Progress counts from the page start: begin 5000 in a 200000-byte book gives 0.025, shown
		// as "2.5%".
		float fPercent = (float) (m_mbBufBegin * 1.0 / m_mbBufLen);
		String strPercent = new DecimalFormat("#0.0").format(fPercent * 100) + "%";
		// The footer baseline sits 5 px above the area kept for the ad.
		int footY = mHeight - adHeight - 5;
		c.drawText(getChapterName(), marginWidth, footY, mPaint);
		c.drawText(strPercent, mWidth - marginWidth - (int) mPaint.measureText(strPercent), footY, mPaint);
		// The size is put back because pageDown's breakText measures with mPaint, and a
		// footer-sized paint would wrap lines too wide.
		mPaint.setTextSize(m_fontSize);
	}

	/** 当前页所在章节的标题，没有目录时为书名。目录偏移像阅读器那样按 4 字节向下取整后再比较。 */
	private String getChapterName() {
		String name = GrobalVar.getIndexName();
		if (ilist != null && slist != null) {
			// Offsets are rounded down to a multiple of 4 (1027 becomes 1024), and the title kept
			// is the last one at or before the page start; ilist must be in ascending order
			// because the loop stops at the first entry past the page.
			for (int i = 0; i < ilist.size() && ilist.get(i) / 4 * 4 <= m_mbBufBegin; i++) {
				name = slist.get(i);
			}
		}
		return name;
	}

	/** 横幅广告出现时让出页面底部。 */
	public void ModifyforShowAd() {
		// The banner takes 75/480 of the width: 480 px gives 75 px, 720 px gives 112 px. The call
		// below then recomputes the line count.
		adHeight = mWidth * 75 / 480;
		setM_fontSize(m_fontSize);
	}

	/** 广告关闭后恢复整页排版。 */
	public void ModifyforCloseAd() {
		adHeight = 0;
		setM_fontSize(m_fontSize);
	}

	public void setM_fontSize(int m_fontSize) {
		this.m_fontSize = m_fontSize;
		mPaint.setTextSize(m_fontSize);
		float visibleHeight = mHeight - marginHeight * 2 - adHeight - m_fontSize; // 绘制内容的高
		// Example for 480 x 800 at font 24 with no ad: 800 - 40 - 0 - 24 = 736 px, divided by 30
		// px lines gives 24; with a 75 px ad it gives 661 / 30 = 22 lines.
		mLineCount = (int) (visibleHeight / (m_fontSize + m_fontSize / 4));
	}

	public void setBgBitmap(Bitmap BG) {
		m_book_bg = BG;
	}

	public void setM_textColor(int m_textColor) {
		this.m_textColor = m_textColor;
	}

	public void setIlist(ArrayList<Integer> ilist) {
		this.ilist = ilist;
	}

	public void setSlist(ArrayList<String> slist) {
		this.slist = slist;
	}

	public boolean isfirstPage() {
		return m_isfirstPage;
	}

	public boolean islastPage() {
		return m_islastPage;
	}

	public String getFirstLineText() {
		// Returns "" when no page has been laid out yet.
		return m_lines.size() > 0 ? m_lines.get(0) : "";
	}

	public int getM_mbBufBegin() {
		return m_mbBufBegin;
	}

	public void setM_mbBufBegin(int m_mbBufBegin) {
		// Nothing is laid out again here; onDraw does that only when m_lines is empty or begin
		// equals end, so set the end to the same offset or call currentPage afterwards.
		this.m_mbBufBegin = m_mbBufBegin;
	}

	public void setM_mbBufEnd(int m_mbBufEnd) {
		this.m_mbBufEnd = m_mbBufEnd;
	}

	public int getM_mbBufLen() {
		return m_mbBufLen;
	}
}
