/*
 * Checks the server for a newer build of the running app and, if one is found, offers to download
 * it. doInBackground posts the app id as a form field and returns the body text. statusCode is
 * written there on the worker thread and read in onPostExecute on the UI thread. On a 200 status
 * the JSON body fills serviceVersion, apkSize and downloadUrl, and needUpdate compares
 * serviceVersion with the installed versionCode. Accepting the dialog starts a DlApkAutoSetup
 * download and an UpdateDlCountsTask count request, while isAutoCheck only decides whether the
 * failure and up-to-date toasts appear.
 */
package com.vallenix.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 检查服务器上是否存在新版本
 */
public class CheckSerVerTask extends AsyncTask<String, Void, String> {
	
	/**
	 * This task only dismisses this dialog and never shows it itself.
	 */
	private ProgressDialog pd;
	private Context context;
	private String id;

	/**
	 * Stays 0 when the request throws before a response arrives, and onPostExecute treats that
	 * like any other non-200 status.
	 */
	private int statusCode;
	private int localVersion;
	/**
	 * Stays 0 if the body does not parse, so needUpdate returns false for any installed
	 * versionCode of 0 or more.
	 */
	private int serviceVersion;
	private String updateDeclare;
	private long apkSize;
	private String downloadUrl;
	
	private UpdateNotification notice ;
	private boolean isAutoCheck = false;
	private QueryVerPara qvp;
	
	/**
	 * Copies context, id and notice out of qvp here, and keeps qvp itself so that
	 * updateDownloadCounts can hand it to the counting task.
	 */
	public CheckSerVerTask(ProgressDialog pd, QueryVerPara qvp,boolean isAutoCheck){
		this.pd = pd;
		this.context = qvp.getContext();
		this.id = qvp.getId();
		this.qvp = qvp;
		this.notice = qvp.getNotice();
		this.isAutoCheck = isAutoCheck;
	}
	
	/**
	 * Reads the three keys in order. A missing or mistyped key throws JSONException, which is only
	 * printed, so the fields not yet reached keep their earlier values. Example:
	 * {"version":5,"apkSize":2048,"downloadUrl":"app.apk"} sets 5, 2048 and "app.apk".
	 */
	private void getJsonData(String result){
		try {
			JSONObject webResult;
			webResult = new JSONObject(result);
			serviceVersion = webResult.getInt("version");
			apkSize = webResult.getInt("apkSize");
			downloadUrl = webResult.getString("downloadUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * 网络数据连接完成后显示
     */
    @Override
    protected void onPostExecute(String result) {
		pd.dismiss();
		// Any non-200 status, including 0 from a failed request, ends here without parsing the
		// body.
		if(statusCode != HttpStatus.SC_OK){
			if(isAutoCheck){
				Toast.makeText(context, "获取版本信息失败", Toast.LENGTH_SHORT).show();
			}
		}else{
			getJsonData(result);
			// Example: server version 5 against installed versionCode 4 shows the dialog, while 4
			// against 4 does not.
			if(needUpdate()){
				showDialog();
			}else{
				if(isAutoCheck){
					Toast.makeText(context, "已经是最新版本", Toast.LENGTH_SHORT).show();
				}
			}
		}
    }
 
    /**
     * 后台请求版本信息
     */
    @Override
    protected String doInBackground(String... urls) {
        // Only urls[0] is used. postGetVersion catches its own request errors, so this catch
        // covers steps before its try block, such as the HttpPost constructor rejecting a
        // malformed URI. The returned text is then never parsed, because statusCode is still not
        // 200.
        String response = "";
        try {
        	response = postGetVersion(urls[0]);
        } catch (Exception e) {
            response = "Unable to retrieve web page. URL may be invalid.";
            e.printStackTrace();
        }
        return response;
    }
    
	/**
	 * post方法，uriAPI为要调用的方法地址，参数为应用id
	 * 设置连接信息进行连接
	 */
	private String  postGetVersion(String uriAPI) throws Exception {
		// Builds a new DefaultHttpClient for each call with 5-second connect and read timeouts. On
		// any exception inside the try, the result starts with "Fail: " and statusCode keeps its
		// previous value.
		HttpPost httpPost = new HttpPost(uriAPI);

		int TIMEOUT_CONNECTION = 5000; //连接超时毫秒
		int TIMEOUT_SOCKET = 5000;//读取超时毫秒

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOCKET);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		String response = "";

		try {
			//使用UTF-8编码参数
			httpPost.setHeader("User-Agent", "Mozilla/4.5");
			httpPost.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));

			//请求HTTP连接 
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Recorded before the body is read, so a failed read still leaves the real status for
			// onPostExecute.
			statusCode = httpResponse.getStatusLine().getStatusCode();

			//获得Response的实体对象
			HttpEntity getResEntity = httpResponse.getEntity();
			response = retrieveInputStream(getResEntity);
		} catch (Exception e) {
			Log.e("update", e.toString());
			response="Fail: "+e.getMessage();
		} finally {
			//关闭连接
			httpPost.abort();
		}
		return response;
	}
	
	/**
	 * Uses the declared Content-Length both as the StringBuffer capacity and as the chunk size per
	 * read, falling back to 10000 when the length is unknown (-1). Example: a 350-byte body gives
	 * a 350-char buffer, while a declared length of 0 reads nothing and returns "". Read errors
	 * are only logged, so a partial body can be returned.
	 */
	protected String retrieveInputStream(HttpEntity httpEntity) {
		// the entity holds the content
		int length = (int) httpEntity.getContentLength();
		 // if the length is not set
		 if (length < 0) length = 10000;
		  // use length to limit the buffer
		 StringBuffer stringBuffer =new StringBuffer(length);
		 try {
		  InputStreamReader inputStreamReader =new InputStreamReader(httpEntity.getContent(),HTTP.UTF_8);
		  char buffer[] =new char[length];
		  int count;
		  // fill the buffer with data chunk by chunk and append to string
		  while ((count = inputStreamReader.read(buffer, 0, length)) > 0) {
		   stringBuffer.append(buffer, 0, count);
		  }
		 } catch (UnsupportedEncodingException e) {
			 Log.e("update", e.toString());
		 } catch (IllegalStateException e) {
			 Log.e("update", e.toString());
		 } catch (IOException e) {
			 Log.e("update", e.toString());
		 }

		 return stringBuffer.toString();
	}
	
    /**
     * The update button starts the download task and then the count task. Both are asynchronous,
     * so the order only decides which one starts first.
     */
    private void showDialog() {
    	AlertDialog.Builder alert = new AlertDialog.Builder(context);
    	alert.setTitle("软件升级")
    	.setMessage("发现新版本,建议立即更新使用！")
    	.setPositiveButton("更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateApk();
				updateDownloadCounts();
			}
    	}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
    		public void onClick(DialogInterface dialog, int whichButton) {
    			dialog.dismiss();
    		}
    	});
    	alert.create().show();
    }
    
    /**
     * Progress callbacks from the download are posted to the UI thread, which is running this
     * click handler, so showProgressNotice always runs before the first progress update.
     */
    private void updateApk(){
//    	下载apk地址
		String urls = UpdateUtils.HOME_URL + "/ace/downloadfile?filename=" + downloadUrl;
//    	开始下载应用
		DlApkAutoSetup downLoadTask = new DlApkAutoSetup(context,apkSize,notice);
		downLoadTask.execute(new String[]{urls});
//    	开始显示通知进展
		if(notice != null){
			notice.showProgressNotice();
		}
    }

    /**
     * Only a strictly greater server version counts as an update.
     */
    private boolean needUpdate(){
    	getLocalVersion();
    	boolean isUpdate = false;
    	if(serviceVersion > localVersion){
			isUpdate = true;
		}
    	return isUpdate;
    }
    
    /**
     * 从包信息中取出本机版本号
     */
    private void getLocalVersion(){
		PackageInfo packageInfo;
		try {
			packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
			localVersion = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 点击更新以后执行更新下载计数
     */
    private void updateDownloadCounts(){
//    	下载计数地址
		String urls = UpdateUtils.HOME_URL + "/ace/downloadApkCount.action?";
//		应用服务器取该应用下载计数加一
		UpdateDlCountsTask addCounts = new UpdateDlCountsTask(qvp);
		addCounts.execute(new String[]{urls});
    }
    
}
