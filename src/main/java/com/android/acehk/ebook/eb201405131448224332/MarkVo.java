/*
 * Value object for one bookmark; only getWord does any work, trimming the stored text to its
 * range.
 */
package com.android.acehk.ebook.eb201405131448224332;

/**
 * 一条书签：首行文字（显示 textStart 到 textEnd 之间的部分）、偏移、添加时间和书籍路径。
 */
public class MarkVo {
	private String word;
	private int textStart;
	private int textEnd;
	private int begin;
	private String time;
	private String path;

	public MarkVo(String word, int textStart, int textEnd, int begin, String time, String path) {
		this.word = word;
		this.textStart = textStart;
		this.textEnd = textEnd;
		this.begin = begin;
		this.time = time;
		this.path = path;
	}

	public String getWord() {
		// Both bounds are clamped to the text: for "hello" with textStart 2 and textEnd 10 it
		// returns "llo", and with textStart 7 it returns "".
		int end = Math.min(textEnd, word.length());
		return word.substring(Math.min(textStart, end), end);
	}

	public int getBegin() {
		return begin;
	}

	public String getTime() {
		return time;
	}
}
