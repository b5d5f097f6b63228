/*
 * Copies the book from a raw resource into a private file and builds its chapter index in the
 * indexhelper table. loadfile must run first: it rewrites the book line by line in the resource's
 * charset, ending each line with "\n", and saves that charset and the path to the "ebConfig"
 * preferences. buildIndex_new and IndexSearch reread the copy, sum each line's encoded length to
 * get its byte offset, and insert (path, offset, title) rows. Both return "1" once any row is
 * stored and "0" when none is; buildIndex_new returns "2" if an insert throws.
 */
package com.android.acehk.ebook.eb201405131448224332;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IndexParser {
	private IndexHelper indexHelper; // 数据库管理类
	private Context context;
	private SharedPreferences sp;
	private String mPath = "";


	public IndexParser(Context con) {
		this.context = con;
		sp=context.getApplicationContext().getSharedPreferences("ebConfig",
				Context.MODE_PRIVATE);
		File path = context.getFilesDir();    
		File ebook = new File(path + "/.system");
		if (!ebook.exists()) {
			ebook.mkdirs();
		}
		// The copy lives in the .system folder under the app's files directory, named by the
		// charset string resource.
		mPath = ebook + "/" + context.getString(R.string.charset);
		
		indexHelper = new IndexHelper(context);
	}
	
	  
	
	/** 将文件复制 到指定位置 */
	public void loadfile() {
		FileOutputStream out;
		InputStreamReader isr;
		try {
			out = new FileOutputStream(mPath);
			InputStream InStrm = context.getResources().openRawResource(R.raw.book0);
			String inCharsetName = context.getString(R.string.charsetname);
			GrobalVar.setCharsetName(inCharsetName);
			sp.edit().putString("CharsetName", inCharsetName).commit();
			sp.edit().putString("path", mPath).commit();
			InStrm.reset();
			
			isr = new InputStreamReader(InStrm, inCharsetName);
			BufferedReader bufferedIn = new BufferedReader(isr);
			BufferedWriter bufferedOut = new BufferedWriter( 
					  new OutputStreamWriter(out,inCharsetName)); 
			String tmpStr = bufferedIn.readLine();
			while (tmpStr != null) {
				// readLine drops the terminator, so every line, empty or not, is written back with
				// a single "\n"; "\r\n" endings become "\n", which the later offset sums rely on.
				if(tmpStr.equals("")){
					tmpStr = "\n";
				}else{
					tmpStr += "\n";
				}
				bufferedOut.write(tmpStr);
				tmpStr = bufferedIn.readLine();
			}
			bufferedOut.flush();
			bufferedIn.close();
			bufferedOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	public String buildIndex_new() {
		int begin = 0;
		int len = 0;
		int success = 0;
		File book_file = new File(mPath);
		long fileSize = book_file.length();
		SQLiteDatabase db = indexHelper.getWritableDatabase();
		BufferedReader br = null;
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(new FileInputStream(
					mPath), GrobalVar.getCharsetName());
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		}
		try {
			br = new BufferedReader(isr);
			String tmpStr = null;
			String word = null;
			tmpStr = br.readLine();
			// Each line counts its bytes plus those of the "\n" that loadfile ends it with, so begin
			// is the byte offset where the line starts and len is the file size at the last line.
			int nl = "\n".getBytes(GrobalVar.getCharsetName()).length;
			if(tmpStr.equals("")){
				len = nl;
			}else{
				len = tmpStr.getBytes(GrobalVar.getCharsetName()).length+nl;
			}
			// 把准备工作做完后，才是真正开始运算。
			while (tmpStr != null && len <= fileSize) {
				// A line containing "####" is an entry: the markers are removed and the rest
				// becomes the title, stored with the offset where the line starts.
				int indx = tmpStr.indexOf("####");
				if(indx != -1){
					word = tmpStr.replaceAll("####", "");
					if (success != 1) {
						success = 1;
						GrobalVar.setNoIndex(false);
						sp.edit().putBoolean("noIndex", false).commit();
					}
					try {
						db.execSQL(
								"insert into indexhelper (path ,begin,word) values (?,?,?)",
								new String[] { mPath, begin + "", word });
					} catch (SQLException sqlE) {
						// A failed insert ends the scan and turns the result to "2", even if
						// earlier entries were stored.
						success = 2;
						break;
					} catch (Exception e) {
						success = 2;
						break;
					}
				}

				// Example with UTF-16BE, where "\n" is 2 bytes: a first line "ab" gives len 6, so
				// the next line "c" begins at 6 and len becomes 10.
				begin = len;

				tmpStr = br.readLine();
				if(tmpStr == null || tmpStr.equals("")){
					len += nl;
				}else{
					len += tmpStr.getBytes(GrobalVar.getCharsetName()).length+nl;
				}

			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

		return success + "";
	}
	
	
	
	public String IndexSearch() {
		int begin = 0;
		int len = 0;
		int success = 0;
		File book_file = new File(mPath);
		long fileSize = book_file.length();
		SQLiteDatabase db = indexHelper.getWritableDatabase();
		BufferedReader br = null;
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(new FileInputStream(
					mPath), GrobalVar.getCharsetName());
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		}
		try {
			br = new BufferedReader(isr);
			String tmpStr = null;
			String word = null;

			tmpStr = br.readLine();
			
			int nl = "\n".getBytes(GrobalVar.getCharsetName()).length; // bytes of loadfile's "\n"
			if(tmpStr.equals("")){
				len = nl;
			}else{
				len = tmpStr.getBytes(GrobalVar.getCharsetName()).length+nl;
			}
			
			int lastBegin = 0; //上一个目录的偏移位置
			// Matches at most 10 leading characters, then 第, one to seven digits or Chinese
			// numerals, optional spaces, and one of 章 节 篇 卷 回 部.
			String reg = "^[\\s\\S]{0,10}第(\\d|一|二|三|四|五|六|七|八|九|十|百|千){1,7}\\s*(章|节|篇|卷|回|部)([\\s\\S]*)";
			
			Pattern pattern = Pattern.compile(reg);
			// 把准备工作做完后，才是真正开始运算。
			while (tmpStr != null && len <= fileSize) {
				// Only lines under 40 characters that do not end in 。 or ” are tested, which keeps
				// ordinary sentences out.
				if(tmpStr.length() < 40 && !(tmpStr.endsWith("。") || tmpStr.endsWith("”"))){
					Matcher matcher = pattern.matcher(tmpStr);
					//保证两个相邻目录的间距大于500个字节，这里是为了保证一个章节的长度
					if (matcher.find() && (lastBegin == 0 || begin - lastBegin > 500)) {
						lastBegin = begin;
						
						word = tmpStr;
						
	
						if (success != 1) {
							success = 1;
							GrobalVar.setNoIndex(false);
							sp.edit().putBoolean("noIndex", false).commit();
						}
	
						// An insert failure here goes to the outer catch, ending the scan but
						// leaving the result as it was.
						db.execSQL(
								"insert into indexhelper (path ,begin,word) values (?,?,?)",
								new String[] { mPath, begin + "", word });
					}
				}

				begin = len;

				tmpStr = br.readLine();
				if(tmpStr == null || tmpStr.equals("")){
					len += nl;
				}else{
					len += tmpStr.getBytes(GrobalVar.getCharsetName()).length+nl;
				}

			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

		return success + "";
	}
}
