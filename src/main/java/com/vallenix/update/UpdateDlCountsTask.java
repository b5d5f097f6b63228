/*
 * Posts the app id to a counting endpoint in the background, so the server can record one more
 * download. It uses the same request steps as CheckSerVerTask: a new client with 5-second
 * timeouts, the id as a UTF-8 form field, the status kept in statusCode, and the body read by
 * retrieveInputStream.
 */
package com.vallenix.update;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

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

/**
 * @Description 添加应用下载计数
 */
public class UpdateDlCountsTask extends AsyncTask<String, Void, String> {
	
	private Context context;

	private String id;
	/**
	 * Written on the worker thread, and stays 0 when the request throws before a response arrives.
	 */
	private int statusCode;

	/**
	 * Takes only the context and the id from qvi.
	 */
	public UpdateDlCountsTask(QueryVerPara qvi){
		this.context = qvi.getContext();
		this.id = qvi.getId();
	}
	
	
    /**
     * 网络数据连接完成后执行
     */
    @Override
    protected void onPostExecute(String result) {
		if(statusCode != HttpStatus.SC_OK){
		}
    }
 
    /**
     * 后台提交下载计数
     */
    @Override
    protected String doInBackground(String... urls) {
        // Only urls[0] is used. This catch covers errors raised before updateCounts' own try
        // block, such as the HttpPost constructor rejecting a malformed URI.
        String response = "";
        try {
        	response = updateCounts(urls[0]);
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
	private String updateCounts(String uriAPI) throws Exception {
		// Any exception inside the try becomes a "Fail: " result instead of propagating, and the
		// request is aborted in every case.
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
			// Recorded before the body is read, so a failed read still keeps the real status.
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
	 * Uses the declared Content-Length as both the capacity and the chunk size, or 10000 when it
	 * is unknown. Example: a 120-byte body is usually read in one 120-char chunk, and a declared 0
	 * returns "". Read errors are only logged, so the text may be partial.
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
	
}
