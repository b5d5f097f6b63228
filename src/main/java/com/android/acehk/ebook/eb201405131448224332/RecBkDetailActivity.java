/*
 * Shows one recommended book's details, taken from string extras on the launching Intent, and lets
 * the user start its download or close the screen. onCreate calls initView before setData, and the
 * order matters because setData uses the view fields that initView assigns. The extra keys read
 * here must match the ones RecBkListActivity.onItemClick writes, including the lowercase
 * "bookauthor". The cover image is requested through ImageDownloader with the /adEbook/coverCache
 * path.
 */
package com.android.acehk.ebook.eb201405131448224332;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.utils.ace.ImageDownloader;
import com.utils.ace.OnImageDownload;

public class RecBkDetailActivity extends Activity {
    private TextView nameTx, pbTimeTx, detailsTx, authorTx, downloadCountTx,fileSizeTx,bookPriceTx;
    private ImageView imageView;
    private Button downloadBtn, backBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_details);
        initView();
        setData();

    }

    private void initView() {
        nameTx = (TextView) findViewById(R.id.details_name);
        authorTx = (TextView) findViewById(R.id.details_author);
        detailsTx = (TextView) findViewById(R.id.details_txt);
        // Lets the description TextView scroll inside its own bounds when the text is taller than
        // the view.
        detailsTx.setMovementMethod(ScrollingMovementMethod.getInstance());
        pbTimeTx = (TextView) findViewById(R.id.details_time);
        imageView = (ImageView) findViewById(R.id.details_img);
        downloadBtn = (Button) findViewById(R.id.download_btn);
        backBtn = (Button) findViewById(R.id.back_btn);
        downloadCountTx=(TextView)findViewById(R.id.details_download_count);
        fileSizeTx=(TextView)findViewById(R.id.details_file_size);
        bookPriceTx=(TextView)findViewById(R.id.details_price);
    }

    private void setData() {
        Intent intent = getIntent();

        String name = intent.getStringExtra("bookName");
        String details = intent.getStringExtra("bookDes");
        String pbTime = intent.getStringExtra("bookPbTime");
        String author = intent.getStringExtra("bookauthor");
        String price=intent.getStringExtra("bookPrice");
        String fileSize=intent.getStringExtra("bookSize");
        String downloadCount=intent.getStringExtra("bookDownloadCount");
        String bookDownloadURL = intent.getStringExtra("bookDownloadUrl");
        String imageUrl = intent.getStringExtra("imageUrl");

        nameTx.setText(name);
        detailsTx.setText(details);
        // Each label is a string resource with the raw value appended. A missing extra is null,
        // and Java string concatenation shows it as the text "null".
        pbTimeTx.setText(getString(R.string.book_create_time)+pbTime);
        authorTx.setText(getString(R.string.book_author)+author);
        downloadCountTx.setText(getString(R.string.book_download_count)+downloadCount);
        fileSizeTx.setText(getString(R.string.book_size)+fileSize);
        bookPriceTx.setText(getString(R.string.book_price)+price);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecBkDetailActivity.this.finish();

            }
        });
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap builds a new RecDlApkAutoSetup and passes it the download URL taken
                // from the Intent. The toast then shows that same URL after the begin-download
                // text.
                RecDlApkAutoSetup daasTask = new RecDlApkAutoSetup(RecBkDetailActivity.this);
                daasTask.execute(bookDownloadURL);
                Toast.makeText(RecBkDetailActivity.this,RecBkDetailActivity.this.getString(R.string.book_begin_download)+bookDownloadURL, Toast.LENGTH_SHORT).show();
            }
        });

        ImageDownloader mDownloader = new ImageDownloader();
        String path="/adEbook/coverCache";

        // The success callback is empty, so this screen adds no handling of its own when a
        // download reports success.
        OnImageDownload download = new OnImageDownload() {
            @Override
            public void onDownloadSucc(Bitmap mbitmap, String c_url,ImageView mimageView) {
            }
        };
        // Tags the view with the same URL passed to imageDownload, as RecBkListAdapter.getView
        // does for list rows.
        imageView.setTag(imageUrl);
        mDownloader.imageDownload(imageUrl, imageView,path, this, download);

    }

}
