/*
 * Runnable that advances an OtherCoverView1 slideshow. It finds the next cover whose image loads,
 * first forward and then wrapping from the front, and removes each cover that fails from
 * view.covers. It copies the old image and texts onto overlays and starts a 1000 ms fade. The new
 * content goes on screen when the fade starts, through OtherCoverAnimationListener, and the
 * progress view restarts when it ends. This runnable does not reschedule itself.
 */
package com.netease.pris.hd.view;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;

import com.netease.pris.atom.data.AtomItemInfo;

class OtherCoverAdvancer implements Runnable {
	final OtherCoverView1 view;

	OtherCoverAdvancer(OtherCoverView1 view) {
		this.view = view;
	}

	@Override
	public void run() {
		// A null cover list means there is nothing to advance.
		if (view.covers == null)
			return;
		// 从当前图片往后递增处理，如果到最后图片没有，再往前处理
		AtomItemInfo video = null;
		Bitmap bm = null;
		// A current cover that is not in the list gives index -1, so the search starts at 0.
		int curPos = view.covers.indexOf(view.currentCover) + 1;
		while (curPos < view.covers.size()) {
			video = (AtomItemInfo) view.covers.get(curPos);
			if (view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 读取摘要图片
				bm = view.loadBitmap(video.getSummary());
				// 如果读取失败，则读取封面图片
				if (bm == null) {
					bm = view.loadBitmap(video.getCover());
				}
			} else if (view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// 读取封面图片
				bm = view.loadBitmap(video.getCover());
				// 如果读取失败，则读取摘要图片
				if (bm == null) {
					bm = view.loadBitmap(video.getSummary());
				}
			}
			// Failed covers are removed, and curPos stays put because the next entry shifts into
			// it.
			if (bm == null) {
				view.covers.remove(curPos);
				continue;
			} else {
				break;
			}
		}
		if (bm == null) {
			// 第一个通过arrayList.get(0)
			while (view.covers.size() > 0) {
				video = (AtomItemInfo) view.covers.get(0);
				// The wrap stops at the cover on screen, so it is neither reloaded nor removed.
				if (video == view.currentCover) {
					break;
				}
				if (view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// 读取摘要图片
					bm = view.loadBitmap(video.getSummary());
					// 如果读取失败，则读取封面图片
					if (bm == null) {
						bm = view.loadBitmap(video.getCover());
					}
				} else if (view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					// 读取封面图片
					bm = view.loadBitmap(video.getCover());
					// 如果读取失败，则读取摘要图片
					if (bm == null) {
						bm = view.loadBitmap(video.getSummary());
					}
				}
				if (bm == null) {
					view.covers.remove(0);
					continue;
				} else {
					break;
				}
			}
		}
		// 此处有可能为空，因为连续几次重复loadBitmap都为空，跳出了while
		if (bm != null) {
			// 得到上一张显示图片信息
			view.animationImage.setImageDrawable(view.showImage.getDrawable());
			view.titleAnimationView
					.setText(view.titleView.getText());
			view.contentAnimationView
					.setText(view.contentView.getText());
			view.sourceAnimationView
					.setText(view.sourceView.getText());
			// 得到当前显示图片和文字
			view.animationCover = view.currentCover;
			// animationCover keeps the cover being replaced.
			view.currentCover = video;
			view.showImage.setImageDrawable(view.showImage.getDrawable());
			view.titleView.setText(view.titleView
					.getText());
			view.contentView.setText(view.contentView
					.getText());
			view.sourceView
					.setText(view.sourceView.getText());

			AlphaAnimation animation = new AlphaAnimation(1.f, 0f);
			animation.setDuration(1000);
			// The listener carries the new bitmap and texts and applies them when the fade starts.
			animation.setAnimationListener(new OtherCoverAnimationListener(
					view, bm, view.getTitle(view.currentCover), view
							.getContent(view.currentCover), view
							.getSource(view.currentCover)));
			view.animationImage.startAnimation(animation);
			view.titleAnimationView.startAnimation(animation);
			view.contentAnimationView.startAnimation(animation);
			view.sourceAnimationView.startAnimation(animation);

		}
	}
}
