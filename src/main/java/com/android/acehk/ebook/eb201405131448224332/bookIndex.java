package com.android.acehk.ebook.eb201405131448224332;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class bookIndex extends Activity {
    /**
     * Static, so the path read by the latest onCreate is shared by every instance of this screen.
     */
    private static String bookPath = null;
    private static int begin;
    private ListView indexList;
    private SharedPreferences sp;
    private IndexAdapter indexAdapter;
    /**
     * Parallel to ilist: index i of both lists describes the same row, and both stay null when the
     * table has no rows.
     */
    private ArrayList<String> slist = null;
    private ArrayList<Integer> ilist = null;
    private IndexHelper indexHelper;
    private Intent it;
    private boolean isInit = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myindex);
        indexHelper = new IndexHelper(this);// 用于创建数据库
        indexList = (ListView) findViewById(R.id.indexId);
        sp = getSharedPreferences("ebConfig", MODE_PRIVATE);
        bookPath = sp.getString("path", null);
        isInit = sp.getBoolean("isInit", false);
        // Without the flag the list is left empty and no click listener is set.
        if (isInit) {
            loadIndexAdapter();
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            it = new Intent();
            it.setClass(bookIndex.this, copyright.class);
            startActivity(it);
        }

        return super.onKeyUp(keyCode, event);
    }

    public void loadIndexAdapter() {
        loadIndex();
        // The adapter is built only on the first call; later calls keep the existing one and only
        // reset the listener.
        if (indexAdapter == null) {
            indexAdapter = new IndexAdapter(this, slist);
            indexList.setAdapter(indexAdapter);
            if (slist != null && slist.size() > 0) {
                // Scrolls back to the position stored through GrobalVar.setLoginTag on the last
                // tap.
                indexList.setSelection(GrobalVar.getLoginTag());
            }
        }
        indexList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        begin = ilist.get(position);
                        // 登陆记录
                        GrobalVar.setLoginTag(position);
                        indexAdapter.notifyDataSetInvalidated();
                        // Negative offsets are neither rounded nor saved, but Read is still
                        // started with the lists.
                        if (begin >= 0) {
                            begin = changeBegin(begin);
                            // The key joins the path and "begin", so for path "book.txt" it is
                            // "book.txtbegin".
                            sp.edit().putInt(bookPath + "begin", begin)
                                    .commit();
                        }
                        it = new Intent();

                        it.setClass(bookIndex.this, Read.class);
                        it.putExtra("bookPath", bookPath);
                        it.putExtra("ilist", ilist);
                        it.putExtra("slist", slist);
                        startActivity(it);
                    }

                });
    }

    public void loadIndex() {
        SQLiteDatabase db = indexHelper.getReadableDatabase();
        String[] col = {"begin", "word"};

        Cursor cur = db.query("indexhelper", col, null, null, null, null, null);

        Integer num = cur.getCount();
        // An empty table only shows a toast and leaves slist and ilist as they were.
        if (num == 0) {
            Toast.makeText(bookIndex.this, "该书还没有标识目录", Toast.LENGTH_SHORT)
                    .show();
        } else {
            slist = new ArrayList<String>();
            ilist = new ArrayList<Integer>();
            while (cur.moveToNext()) {
                String s1 = cur.getString(cur.getColumnIndex("word"));
                int b1 = cur.getInt(cur.getColumnIndex("begin"));
                slist.add(s1);
                ilist.add(b1);
            }
        }
        db.close();
        cur.close();
    }

    /**
     * Adds one row; begin is bound as its decimal string, and any failure is reported only by a
     * toast.
     */
    public void insertDb(String bookPath, int begin, String word) {
        SQLiteDatabase db = indexHelper.getWritableDatabase();

        String sql = "insert into indexhelper (path ,begin,word) values (?,?,?)";
        Object[] bindArgs = {bookPath, begin + "", word};
        try {
            db.execSQL(sql, bindArgs);
            db.close();
        } catch (SQLException e) {
            Toast.makeText(bookIndex.this, "创建目录失败", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(bookIndex.this, "创建目录失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rounds a non-negative offset down to a multiple of four, e.g. 10 % 4 is 2, so 10 becomes 8,
     * while 12 is returned unchanged.
     */
    public int changeBegin(int begin) {
        if (begin % 4 == 1) {

            begin = begin - 1;
        } else if (begin % 4 == 2) {
            begin = begin - 2;
        } else if (begin % 4 == 3) {
            begin = begin - 3;
        }

        return begin;
    }

}
