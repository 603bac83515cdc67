/*
 * Binds each cursor row to an ArticleContentView inflated from the articlecontentview layout. The
 * subscription, section name, section key and summary flag given to setData are passed unchanged
 * to every row that bindView fills, so setData must run before rows bind for them to carry those
 * values. getView hands the base class a recycled view only when it is an ArticleContentView;
 * otherwise it passes null so newView inflates a fresh one.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.view.ArticleContentView;

/**
 * Adapter of article recode
 * 
 */
public class ArticleContentCursorAdapter extends CursorAdapter {

	private Subscribe subscribe;
	private String sectionName;
	private String sectionKey;
	private boolean showSummary;

	private LayoutInflater inflater;

	public ArticleContentCursorAdapter(Context context, Cursor c) {
		super(context, c);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ArticleContentCursorAdapter(Context context, Cursor c,
			boolean autoRequery) {
		super(context, c, autoRequery);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Values are shared by all rows; storing them does not rebind rows already on screen.
	 */
	public void setData(Subscribe subscribe, String sectionName,
			boolean showSummary, String sectionKey) {
		this.subscribe = subscribe;
		this.sectionName = sectionName;
		this.showSummary = showSummary;
		this.sectionKey = sectionKey;
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {
		((ArticleContentView) view).resetView();
		((ArticleContentView) view).setArticleData(subscribe, sectionName,
				sectionKey, showSummary, c.getPosition());
		// CursorAdapter has already moved the cursor to the row's position, so the record reads
		// that row.
		ArticleRecord record = new ArticleRecord(c);
		((ArticleContentView) view).setCommentData(record);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any other recycled view would fail the ArticleContentView casts in bindView.
		if (convertView instanceof ArticleContentView) {
			return super.getView(position, convertView, parent);
		} else {
			return super.getView(position, null, parent);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated with a null root, so the layout's root gets no LayoutParams from a parent here.
		return inflater.inflate(R.layout.articlecontentview, null);
	}

}
