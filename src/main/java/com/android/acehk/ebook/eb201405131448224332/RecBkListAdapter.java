/*
 * Binds adBookList to book_list_item rows showing name, time and author. Each row's cover is
 * loaded through ImageDownloader, and its button starts a RecDlApkAutoSetup download. The list
 * reference comes from RecBkListActivity, so items the activity appends show up once it calls
 * notifyDataSetChanged. Rows are recycled through a BookInfo holder stored as the view's tag.
 */
package com.android.acehk.ebook.eb201405131448224332;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.utils.ace.ImageDownloader;
import com.utils.ace.OnImageDownload;

import java.util.ArrayList;
import java.util.List;

public class RecBkListAdapter extends BaseAdapter {

    private List<RecBkInfo> adBookList = new ArrayList<>();

    private LayoutInflater mInflater;
    ImageDownloader mDownloader;
    Context mContext;
    Activity mActivity;
    ListView bookListView;

    /**
     * This constructor leaves mActivity and bookListView null. The activity uses the four-argument
     * form, whose mActivity is passed on to imageDownload.
     */
    public RecBkListAdapter(Context acontext, List<RecBkInfo> mList) {
        mInflater = LayoutInflater.from(acontext);
        mContext = acontext;
        adBookList = mList;
    }

    public RecBkListAdapter(Context acontext, List<RecBkInfo> mList, Activity mActivity, ListView listView) {
        mInflater = LayoutInflater.from(acontext);
        adBookList = mList;
        this.mActivity = mActivity;
        mContext = acontext;
        bookListView = listView;
    }

    @Override
    public int getCount() {
        return adBookList.size();
    }

    /**
     * Returns the position rather than the book. RecBkListActivity.onItemClick reads adBookList
     * directly instead.
     */
    @Override
    public Object getItem(int itemId) {
        return itemId;
    }

    @Override
    public long getItemId(int itemId) {
        return itemId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookInfo bookInfo;
        // A new row is inflated only when no recycled view is offered. Otherwise the holder saved
        // in the tag saves repeated findViewById calls.
        if (convertView == null) {
            bookInfo = new BookInfo();
            convertView = mInflater.inflate(R.layout.book_list_item, null);
            bookInfo.bookImage = (ImageView) convertView.findViewById(R.id.list_item_image);
            bookInfo.bookName = (TextView) convertView.findViewById(R.id.book_name);
            bookInfo.bookTime = (TextView) convertView.findViewById(R.id.book_time);
            bookInfo.downloadBtn = (Button) convertView.findViewById(R.id.item_download_btn);
            bookInfo.bookAuthor = (TextView) convertView.findViewById(R.id.book_author);
            convertView.setTag(bookInfo);
        } else {

            bookInfo = (BookInfo) convertView.getTag();
        }
        bookInfo.bookName.setText(adBookList.get(position).getBookname());
        bookInfo.bookTime.setText(mContext.getString(R.string.book_create_time) + adBookList.get(position).getPbTime());
        bookInfo.bookAuthor.setText(mContext.getString(R.string.book_author) + adBookList.get(position).getBookauthor());
        // A new listener on each bind ties the button to the current position, so a recycled row
        // never downloads the book it showed before.
        bookInfo.downloadBtn.setOnClickListener(new MyButtonOnClickListener(position));

        // Created lazily on the first bind and reused for every row after that.
        if (mDownloader == null) {
            mDownloader = new ImageDownloader();
        }
        // Tags the image view with its cover URL before requesting the image, as
        // RecBkDetailActivity does.
        bookInfo.bookImage.setTag(adBookList.get(position).getBookCoverUrl());

        mDownloader.imageDownload(adBookList.get(position).getBookCoverUrl(), bookInfo.bookImage, "/adEbook/coverCache", mActivity, download);

        return convertView;
    }

    OnImageDownload download = new OnImageDownload() {
        @Override
        public void onDownloadSucc(Bitmap mbitmap, String c_url, ImageView mimageView) {
            // Sets the bitmap on whichever ImageView the downloader hands back.
            mimageView.setImageBitmap(mbitmap);
        }
    };

    class BookInfo {
        Button downloadBtn;
        ImageView bookImage;
        TextView bookName;
        TextView bookTime;
        TextView bookAuthor;
    }

    class MyButtonOnClickListener implements View.OnClickListener {
        int position;

        MyButtonOnClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // The download URL is looked up when the button is clicked, using the captured
            // position.
            String urls = adBookList.get(position).getBookDownloadUrl();
            RecDlApkAutoSetup daasTask = new RecDlApkAutoSetup(mContext);
            daasTask.execute(urls);
            Toast.makeText(mContext, mContext.getString(R.string.book_begin_download), Toast.LENGTH_SHORT).show();

        }
    }
}
