/*
 * Grid cursor adapter that binds each Subscribe row as a category card when isDisplayable is true,
 * and as a subscription item otherwise. A subscription item shows a subscribe button, or a spinner
 * when its uid is in pendingIds. Items with an account replace the rating and reader count with
 * status text, colored by binding status. Images are always requested, after a placeholder is set.
 * getItem moves the shared cursor to build a Subscribe.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.netease.framework.ThemeHelper;
import com.netease.framework.ui.adapter.EntryViewHolder;
import com.netease.framework.ui.adapter.MultiItemCursorAdapter;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.util.ResourceUtils;

import java.util.HashSet;

public class InfoCategorysAdapter extends MultiItemCursorAdapter {

	OnItemClickListener clickListener;
	protected OnItemLongClickListener actionListener;
	/**
	 * Uids with a subscription in progress; bindItem calls contains on this set without a null
	 * check, so it must not be null.
	 */
	protected HashSet pendingIds;

	
	public InfoCategorysAdapter(HashSet pendingIds,Context context, int showType,int listItemResId,int colum, Cursor cursor) {
		super(context, showType, listItemResId, colum, cursor);
		// bindItem casts each holder to InfoCategorysAdapter$MyViewHodler, so this name must match
		// that class.
		setViewClass("com.netease.pris.mall.view.adapter.InfoCategorysAdapter$MyViewHodler");
		this.pendingIds = pendingIds;
	}
	

	@Override
	protected void bindItem(Cursor cursor, int i, int j, EntryViewHolder viewHolder) {
		InfoCategorysAdapter$MyViewHodler holder = (InfoCategorysAdapter$MyViewHodler)viewHolder;
		Subscribe subscribe = new Subscribe(cursor, 1);
		if(subscribe.isDisplayable()){
			holder.subItemView.setVisibility(View.GONE);
			holder.categoryView.setVisibility(View.VISIBLE);
			holder.titleView.setText(subscribe.getTitle());
			holder.descView.setText(subscribe.getContent());
			StringBuilder sb = new StringBuilder();
			holder.coverImage.setTag(sb);
			ImageView iv = holder.coverImage;
			iv.setImageResource(ResourceUtils.getDrawableId(context, "source_icon_nopic"));
			// Unlike InfoBoutiqueAdapter, this adapter requests the image whatever the idle flag
			// is.
			ImageLoader.getInstance().loadImage(sb, 1, subscribe.getDisplayImage(),
		            new CategoryCoverCallback(this, iv), 
		           	 2, 0);
		}else{
			holder.subItemView.setVisibility(View.VISIBLE);
			holder.categoryView.setVisibility(View.GONE);
			// The button tag holds the uid and cursor position, and the spinner tag holds the uid
			// followed by "wait".
			AdapterItemInfo info = new AdapterItemInfo();
			info.key = subscribe.getUid();
			info.position = cursor.getPosition();
			holder.addButton.setTag(info);
			AdapterItemInfo waitInfo = new AdapterItemInfo();
			waitInfo.key = subscribe.getUid()+"wait";
			holder.waitProgress.setTag(waitInfo);
			// A pending uid swaps the add button for the spinner.
			if(pendingIds.contains(subscribe.getUid())){
				holder.addButton.setVisibility(View.GONE);
				holder.waitProgress.setVisibility(View.VISIBLE);
			}else{
				holder.addButton.setVisibility(View.VISIBLE);
				holder.waitProgress.setVisibility(View.GONE);
			}
			//add button
			if(subscribe.isSubscribed()){
				holder.addButton.setBackgroundResource(
						ThemeHelper.getInstance(context).resolveColor(ResourceUtils.getDrawableId(context, "but_icon_subscribed")));
				holder.addButton.setClickable(false);
			}else{

				holder.addButton.setBackgroundResource(
						ThemeHelper.getInstance(context).resolveColor(ResourceUtils.getDrawableId(context, "but_icon_add_bg")));
				holder.addButton.setClickable(true);
				holder.addButton.setOnClickListener(new CategorySubscribeListener(this,subscribe));
			}
			
			//big title
			holder.subTitle.setText(subscribe.getTitle());
			if(subscribe.hasAccount()){
				//weibo
				holder.subReadCount.setVisibility(View.GONE);
				holder.subRating.setVisibility(View.GONE);
				holder.subUpdateCountView.setVisibility(View.VISIBLE);
				// Unbound shows the setting text in the unbound color on both views, bound shows
				// the content in the bound colors, and expired shows the expired message in the
				// expire color; any other status leaves the texts unchanged.
				if(subscribe.isAccountLinked()){//账号已经绑定
					switch(subscribe.getBindingStatus()){
					case STATUS_UNBOUND:
						//待设置
						holder.subUpdateCountView.setText(ResourceUtils.getString(context, "weibo_un_setting_text"));
						// Colors are looked up by resource name at runtime and then resolved
						// through ThemeHelper.
						int id = context.getResources().getIdentifier("weibo_setting_item_username_unbound_text_color", "color", context.getPackageName());
						holder.subTitle.setTextColor(ThemeHelper.getInstance(context).getColor(id));
						holder.subUpdateCountView.setTextColor(ThemeHelper.getInstance(context).getColor(id));
						break;
					case STATUS_BOUND:
						//用户名称
						id = context.getResources().getIdentifier("weibo_setting_item_thirdpart_text_color", "color", context.getPackageName());
						holder.subTitle.setTextColor(ThemeHelper.getInstance(context).getColor(id));
						id = context.getResources().getIdentifier("weibo_setting_item_username_bound_text_color", "color", context.getPackageName());
						holder.subUpdateCountView.setTextColor(ThemeHelper.getInstance(context).getColor(id));
						holder.subUpdateCountView.setText(subscribe.getContent());
						break;
					case STATUS_EXPIRED:
						//token过期
						id = context.getResources().getIdentifier("weibo_setting_item_thirdpart_text_color", "color", context.getPackageName());
						holder.subTitle.setTextColor(ThemeHelper.getInstance(context).getColor(id));
						holder.subUpdateCountView.setText(ResourceUtils.getString(context, "weibo_token_expired"));
						id = context.getResources().getIdentifier("weibo_setting_expire_item_color", "color", context.getPackageName());
						holder.subUpdateCountView.setTextColor(ThemeHelper.getInstance(context).getColor(id));
						break;
					}
				}else{
					// An unlinked account shows its content text, with null or empty shown as an
					// empty string.
					String sContent = subscribe.getContent();
					sContent = TextUtils.isEmpty(sContent) ? "" : sContent;
					holder.subUpdateCountView.setText(sContent);
				}
			}else{
				holder.subRating.setVisibility(View.VISIBLE);
				holder.subUpdateCountView.setVisibility(View.GONE);
				holder.subRating.setNumStars(5);
				holder.subRating.setRating(subscribe.getRank());
				holder.subReadCount.setVisibility(View.VISIBLE);
		        // A negative subscriber count is shown as 0.
		        int nCount = subscribe.getSubCount() > 0 ? subscribe.getSubCount(): 0;
		        holder.subReadCount.setText(ResourceUtils.getFormattedString(
		        		context,"subscribe_people_count_format_text", nCount));
			}
			StringBuilder sb = new StringBuilder();
			ImageView iv = holder.subImage;
			iv.setImageResource(ResourceUtils.getDrawableId(context, "source_icon_nopic"));
			iv.setTag(sb);
			ImageLoader.getInstance().loadImage(sb, 1, subscribe.getDisplayImage(),
		            new CategoryIconCallback(this, iv), 
		           	 2, 0);
		}
		// Only cells bound after setClickListener get a click listener.
		if(clickListener!=null){
			viewHolder.entryLayout.setOnClickListener(new CategoryClickListener(this, subscribe));
		}
	}

	public void setClickListener(OnItemClickListener l) {
		clickListener = l;
	}
	
	public void setActionListener(OnItemLongClickListener l) {
		actionListener = l;
	}

	@Override
	public Object getItem(int n) {
		// Returns null for a negative position, a null cursor, or any exception thrown while
		// moving the cursor or building the Subscribe.
		Object item = null;
		try {
			if( n >= 0 && cursor != null ) {
				// This moves the shared cursor, so any later reader sees the new position.
				cursor.moveToPosition(n);
				item = new Subscribe(cursor, 1);
			}
		} catch (Exception e) {
			item = null;
		}
		
		return item;
	}
	
}
