/*
 * Loads recommended books page by page from a POST endpoint, lists them, and opens
 * RecBkDetailActivity for a tapped row. onCreate starts the first LoadMoreBookListAsyncTask for
 * page 0. Later pages start from the scroll listener through loadMoreData, which advances
 * pageIndex before the task runs, so the request carries the new page. The task posts pageIndex,
 * limit and appGuid off the UI thread. onPostExecute then parses the JSON into the shared
 * adBookList and installs or refreshes the adapter, falling back to cached JSON when page 0 fails.
 * pageIndex, totalPage and isLoading are shared by the UI callbacks and the task, and they drive a
 * footer that reports loading, end and failure.
 */
package com.android.acehk.ebook.eb201405131448224332;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.utils.ace.GetCachedData;
import com.utils.ace.Util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecBkListActivity extends Activity implements AdapterView.OnItemClickListener {
    private ListView bookListview;
    private RecBkListAdapter listAdapter;
    /**
     * The same list instance is handed to RecBkListAdapter, so new rows appear by appending here
     * and then calling notifyDataSetChanged.
     */
    private List<RecBkInfo> adBookList = new ArrayList<>();
    /**
     * Zero-based index of the page to request. After a failed later page, onPostExecute steps it
     * back by one so that the same page is asked for again.
     */
    private int pageIndex = 0;
    /**
     * Page size. It is sent as the limit field and also used to derive totalPage.
     */
    private int limit = 5;
    private int totalItem = 0;
    /**
     * Set only from the page 0 response. While it is 0, loadMoreData never requests another page,
     * because 0 < -1 is false.
     */
    private int totalPage = 0;
    /**
     * Stops scrolling from starting a second page load. loadMoreData sets it, and onPostExecute or
     * showLoadMoreViewFinish clears it.
     */
    private boolean isLoading = false;
    private String appGuid = "";
    private View loadMoreView;
    private ProgressBar loadProgressBar, loadListPb;
    private TextView loadMoreText;
    private TextView loadListText;
    private View loadListCueLayout;
    /**
     * Source of cached JSON, used when the first page can't be fetched or parsed.
     */
    GetCachedData ccd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_list_main);
        initView();
        // Assigned before the task starts, because postLoadMenu sends it with every request.
        appGuid = getString(R.string.appguid);
        LoadMoreBookListAsyncTask task = new LoadMoreBookListAsyncTask();
        task.execute(Util.REQUEST_URL);
    }

    private void initView() {
        ccd = new GetCachedData(getApplicationContext());
        bookListview = (ListView) findViewById(R.id.book_list);
        bookListview.setOnItemClickListener(this);
        // The footer row is inflated once and attached to the ListView only when page 0 is parsed.
        // The methods below switch its text and spinner.
        loadMoreView = View.inflate(this, R.layout.book_list_loadingmore, null);
        loadProgressBar = (ProgressBar) loadMoreView.findViewById(R.id.load_more_pb);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.load_more_message);
        loadListCueLayout = findViewById(R.id.load_list_layout);
        loadListText = (TextView) findViewById(R.id.load_list_message);
        loadListPb = (ProgressBar) findViewById(R.id.load_list_pb);
        // The full-screen cue and its spinner stay up until the first onPostExecute either hides
        // them or replaces the text with the failure message.
        loadListCueLayout.setVisibility(View.VISIBLE);
        loadListPb.setVisibility(View.VISIBLE);
        loadListText.setText(getString(R.string.load_more_book));
        bookListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //检查当前 listview 是滚动状态且用户 滑到底部

                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                    // Only a finger-driven scroll with the last row visible starts a load. Once
                    // the footer is attached, getCount includes it, so seeing the footer is what
                    // counts as reaching the bottom.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (bookListview.getLastVisiblePosition() == bookListview.getCount() - 1) {
                            if (isLoading == false)
                                loadMoreData();
                        }
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    // 加载更多
    private void loadMoreData() {
        // Set before the range check. Even the end-of-list branch therefore goes through
        // showLoadMoreViewFinish, which clears the flag again.
        isLoading = true;
        Log.i("load_booklist", pageIndex + "--<pageIndex>>>totalpage" + totalPage);
        // pageIndex is zero-based, so the last page is totalPage - 1. For example, with totalPage
        // 3, pages 1 and 2 get loaded, and at pageIndex 2 the footer shows the finished text
        // instead.
        if (pageIndex < totalPage - 1) {
            ++pageIndex;
            showLoadMoreView();

            LoadMoreBookListAsyncTask task = new LoadMoreBookListAsyncTask();
            task.execute(Util.REQUEST_URL);
        } else {
            showLoadMoreViewFinish();
        }
    }

    /**
     * Leaves the footer visible, with the spinner hidden and the scroll-to-load prompt shown. This
     * is the footer's idle state between loads.
     */
    private void hideLoadMoreView() {
        loadMoreView.setVisibility(View.VISIBLE);
        loadProgressBar.setVisibility(View.GONE);
        // A padding of 15 undoes the -2000 padding applied when the footer was first attached.
        loadMoreView.setPadding(0, 15, 0, 15);
        loadMoreText.setText(getString(R.string.load_more_book_scroll));
    }

    private void showLoadMoreView() {
        loadMoreView.setVisibility(View.VISIBLE);
        loadMoreView.setPadding(0, 15, 0, 15);
        loadProgressBar.setVisibility(View.VISIBLE);
        loadMoreText.setText(getString(R.string.load_more_book));
    }

    private void showLoadMoreViewFinish() {
        isLoading = false;
        loadMoreView.setVisibility(View.VISIBLE);
        loadMoreView.setPadding(0, 15, 0, 15);
        loadProgressBar.setVisibility(View.GONE);
        loadMoreText.setText(getString(R.string.load_more_finish));
    }

    /**
     * Leaves isLoading alone, because onPostExecute has already cleared it before calling this.
     */
    private void showLoadMoreViewFailed() {
        loadMoreView.setVisibility(View.VISIBLE);
        loadMoreView.setPadding(0, 15, 0, 15);
        loadProgressBar.setVisibility(View.GONE);
        loadMoreText.setText(getString(R.string.load_more_failed));

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The last position is the footer row, which has no entry in adBookList. Every other
        // position indexes adBookList directly, since this class adds no header view.
        if (position != bookListview.getCount() - 1) {

            // These extra keys must match the ones RecBkDetailActivity.setData reads.
            Intent intent = new Intent();
            intent.putExtra("bookName", adBookList.get(position).getBookname());
            intent.putExtra("bookDes", adBookList.get(position).getBookDetails());
            intent.putExtra("bookauthor", adBookList.get(position).getBookauthor());
            intent.putExtra("bookPbTime", adBookList.get(position).getPbTime());
            intent.putExtra("imageUrl", adBookList.get(position).getBookCoverUrl());
            intent.putExtra("bookDownloadUrl", adBookList.get(position).getBookDownloadUrl());
            intent.putExtra("bookPrice", adBookList.get(position).getBookPrice());
            intent.putExtra("bookDownloadCount", adBookList.get(position).getBookDownloadCount());
            intent.putExtra("bookSize", adBookList.get(position).getBookSize());
            intent.setClass(RecBkListActivity.this, RecBkDetailActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared list, which the adapter also references.
        adBookList.clear();
    }

    /**
     * A new instance is created for each page, because an AsyncTask instance can run only once.
     */
    public class LoadMoreBookListAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * postLoadMenu writes this on the background thread and onPostExecute reads it. It stays 0
         * when no response arrives, and 0 counts as failure.
         */
        private int statusCode = 0;


        @Override
        protected void onPostExecute(String result) {

            // Cleared first so that a later scroll can retry, whatever the outcome.
            isLoading = false;
            // Short-circuit evaluation means the body is parsed only when the status is 200. A
            // non-200 response never touches the list.
            if (statusCode != HttpStatus.SC_OK || !setJSONDataToList(result)) {
                // For the first page, cached JSON is tried. If the cache is empty, the cue shows
                // the failure text and the method returns, leaving the cue visible and no adapter
                // installed.
                if (pageIndex == 0) {

                    if (!ccd.getCacheJSONData().equals("")) {
                        String json = ccd.getCacheJSONData();
                        setJSONDataToList(json);
                    } else {
                        loadListCueLayout.setVisibility(View.VISIBLE);
                        loadListPb.setVisibility(View.GONE);
                        loadListText.setText(getString(R.string.load_list_failed));
                        return;
                    }

                }
                // Undoes the increment made in loadMoreData, so the next scroll asks for the same
                // page again.
                if (pageIndex > 0) {
                    pageIndex--;
                }
                // Also reached for page 0 after cached data has been parsed, so the footer ends up
                // showing the failure text in that case too.
                showLoadMoreViewFailed();

            }

            // Hides the initial cue on every path except the empty-cache return above.
            loadListCueLayout.setVisibility(View.GONE);
        }

        private boolean setJSONDataToList(String result) {
            // Items added by this call start at index size. The catch block uses it to drop a
            // partly parsed page.
            int size = adBookList.size();
            try {

                JSONObject webResult = new JSONObject(result);
                // totalPage is a ceiling division. For example, totalItem 12 with limit 5 leaves
                // remainder 2, so totalPage is 12/5 + 1 = 3, while totalItem 10 gives exactly 2.
                if (pageIndex == 0) {
                    totalItem = webResult.getInt("totalItem");
                    int remainder = totalItem % limit;
                    if (remainder == 0) {
                        totalPage = totalItem / limit;
                    } else {
                        totalPage = totalItem / limit + 1;
                    }
                }

                JSONArray appList = webResult.getJSONArray("recommendEbkList");
                for(int i=0;i<appList.length();i++) {
                    JSONObject jobj = appList.getJSONObject(i);

                    RecBkInfo adbook = new RecBkInfo();
                    // The server sends relative cover and download paths, and the Util prefixes
                    // are prepended here before storing them.
                    adbook.setBookCoverUrl(Util.HOME_URL_BOOK_COVER + jobj.getString("bookcover"));
                    adbook.setBookname(jobj.getString("bookname"));
                    adbook.setBookDetails(jobj.getString("bookDes"));
                    adbook.setPbTime(jobj.getString("createTime"));
                    adbook.setBookauthor(jobj.getString("bookauthor"));
                    adbook.setBookSize(jobj.getString("bookSize"));
                    // The server's purchaseCount field fills the download count, and its creater
                    // field fills the uploader.
                    adbook.setBookDownloadCount(jobj.getString("purchaseCount"));
                    adbook.setBookPrice(jobj.getString("price"));
                    adbook.setBookUploader(jobj.getString("creater"));
                    adbook.setBookDownloadUrl(Util.DOWNLOAD_APK_PREFIX_URL + jobj.getString("bookUrl"));
                    adBookList.add(adbook);

                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any missing key or non-JSON body ends up here, including the error strings from
                // doInBackground or postLoadMenu. Clearing the sublist from size onward restores
                // the list to what it was before this call.
                adBookList.subList(size, adBookList.size()).clear();
                return false;
            }
            // Page 0 builds the adapter and attaches the footer. Later pages only notify the
            // adapter that already exists.
            if (pageIndex == 0) {
                listAdapter = new RecBkListAdapter(getApplicationContext(), adBookList, RecBkListActivity.this, bookListview);

                // The large negative padding keeps the footer collapsed until hideLoadMoreView
                // resets it. addFooterView comes before setAdapter because older Android versions
                // reject a footer added after the adapter is set.
                loadMoreView.setPadding(0, -2000, -2000, 0);
                bookListview.addFooterView(loadMoreView);
                bookListview.setAdapter(listAdapter);

                hideLoadMoreView();
            } else {
                listAdapter.notifyDataSetChanged();
                hideLoadMoreView();
            }
            return true;
        }

        @Override
        protected String doInBackground(String... urls) {
            Log.i("loadDemo", "loadDemo-doInBackground");
            String resultStr;

            try {

                // Both execute calls pass Util.REQUEST_URL, so urls[0] is always that address.
                resultStr = postLoadMenu(urls[0]);
            } catch (Exception e) {
                e.printStackTrace();
                // This text is not JSON, so setJSONDataToList fails on it and onPostExecute takes
                // the failure path.
                resultStr = "Unable to retrieve web page. URL may be invalid.";
            }
            return resultStr;
        }

        private String postLoadMenu(String uriAPI) throws Exception {
            Log.i("loadDemo", "loadDemo-postLoadMenu");
            String resultStr;
            HttpPost httpPost = new HttpPost(uriAPI);

            // Both values are in milliseconds: 5 seconds to connect and 5 seconds of silence
            // allowed while reading.
            int TIMEOUT_CONNECTION = 5000;
            int TIMEOUT_SOCKET = 5000;

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECTION);
            HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // pageIndex is read here on the background thread, after loadMoreData has already
            // advanced it.
            params.add(new BasicNameValuePair("pageIndex", "" + pageIndex));
            params.add(new BasicNameValuePair("limit", "" + limit));
            params.add(new BasicNameValuePair("appGuid", "" + appGuid));

            try {
                httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                HttpResponse httpResponse = new DefaultHttpClient(httpParams).execute(httpPost);
                statusCode = httpResponse.getStatusLine().getStatusCode();
                resultStr = retrieveInputStream(httpResponse.getEntity());

            } catch (Exception e) {
                // A network failure produces this non-JSON text. statusCode keeps whatever value
                // it already had, and parsing then fails.
                resultStr = "Fail: ";

            } finally {
                // Runs after the body has been read, so the request is aborted on the success path
                // as well as the failure path.
                httpPost.abort();
            }
            return resultStr;
        }

        protected String retrieveInputStream(HttpEntity httpEntity) {
            // Content-Length is -1 when the server doesn't send it, and a 10000-character buffer
            // is used instead. The body is read in chunks of the buffer size.
            int length = (int) httpEntity.getContentLength();
            if (length < 0) length = 10000;
            StringBuffer stringBuffer = new StringBuffer(length);
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(httpEntity.getContent(), "UTF-8");
                char buffer[] = new char[length];
                int count;
                // A Content-Length of 0 gives a zero-length buffer. The first read then returns 0,
                // and the loop ends with an empty string.
                while ((count = inputStreamReader.read(buffer, 0, length)) > 0) {
                    stringBuffer.append(buffer, 0, count);
                }
            } catch (IllegalStateException e) {
            } catch (IOException e) {
                // Resetting statusCode turns a broken read into a failure in onPostExecute, even
                // after a 200. An IllegalStateException instead returns whatever had been read so
                // far.
                statusCode = 0;
            }
            return stringBuffer.toString();
        }

    }
}
