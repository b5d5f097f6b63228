/*
 * Plain holder for the values a version query takes; each getter returns what its setter last
 * stored, or null before the setter runs.
 */
package com.vallenix.update;

import android.content.Context;

/**
 * @Description 版本查询参数：上下文、应用id和更新通知
 */
public class QueryVerPara {
	private Context context;
	private String id;
	private UpdateNotification notice;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public UpdateNotification getNotice() {
		return notice;
	}

	public void setNotice(UpdateNotification notice) {
		this.notice = notice;
	}
}
