/*
 * Runnable that advances a CoverView1 slideshow by one cover. It tries each later cover, then
 * wraps to the front, and drops from view.covers every entry whose image fails to decode. It then
 * moves the old image and texts onto overlay views that fade out over the new content. Unless the
 * view is paused, it re-posts a fresh instance with that cover's display time, so each run
 * schedules the next.
 */
package com.netease.pris.hd.view;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;

import com.netease.pris.atom.data.AtomItemInfo;

class CoverViewAdvancer implements Runnable {
	final CoverView1 view;

	CoverViewAdvancer(CoverView1 view) {
		this.view = view;
	}

	@Override
	public void run() {
		// 从当前图片往后递增处理，如果到最后图片没有，再往前处理
		AtomItemInfo first = null;
		Bitmap bitmap = null;
		// When currentCover is not in the list, indexOf gives -1, so the scan starts at index 0.
		int curPos = view.covers.indexOf(view.currentCover) + 1;
		while (curPos < view.covers.size()) {
			first = (AtomItemInfo) view.covers.get(curPos);
			if (view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// 读取摘要图片
				bitmap = view.decodeBitmap(first.getSummary());
				// 如果读取失败，则读取封面图片
				if (bitmap == null) {
					bitmap = view.decodeBitmap(first.getCover());
				}
			} else if (view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// 读取封面图片
				bitmap = view.decodeBitmap(first.getCover());
				// 如果读取失败，则读取摘要图片
				if (bitmap == null) {
					bitmap = view.decodeBitmap(first.getSummary());
				}
			}
			// A failed entry is removed for good. curPos stays put because the removal shifts the
			// next entry into the same index. Example: with [A,B,C] and current B, a failing C
			// leaves [A,B], and the scan moves on to the wrap-around loop.
			if (bitmap == null) {
				view.covers.remove(curPos);
				continue;
			} else {
				break;
			}
		}
		if (bitmap == null) {
			// 第一个通过arrayList.get(0)
			while (view.covers.size() > 0) {
				first = (AtomItemInfo) view.covers.get(0);
				// The wrap stops on reaching the current cover, so the cover already on screen is
				// never decoded again and never removed.
				if (first == view.currentCover) {
					break;
				}
				if (view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// 读取摘要图片
					bitmap = view.decodeBitmap(first.getSummary());
					// 如果读取失败，则读取封面图片
					if (bitmap == null) {
						bitmap = view.decodeBitmap(first.getCover());
					}
				} else if (view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					// 读取封面图片
					bitmap = view.decodeBitmap(first.getCover());
					// 如果读取失败，则读取摘要图片
					if (bitmap == null) {
						bitmap = view.decodeBitmap(first.getSummary());
					}
				}

				if (bitmap == null) {
					view.covers.remove(0);
					continue;
				} else {
					break;
				}
			}
		}
		// 此处有可能为空，因为连续几次重复decodeBitmap都为空，跳出了while
		if (bitmap != null) {
			// 保存上一张图片和文字内容
			view.animationImage.setImageDrawable(view.showImage.getDrawable());
			view.titleAnimationView.setText(view.titleView.getText());
			view.contentAnimationView.setText(view.contentView.getText());
			view.sourceAnimationView.setText(view.sourceView.getText());
			// 得到当前显示图片和文字
			view.nextCover = view.currentCover;
			// nextCover keeps the cover being replaced.
			view.currentCover = first;

			view.showImage.setImageBitmap(bitmap);
			view.titleView.setText(view
					.getTitle(view.currentCover));
			view.contentView.setText(view
					.getContent(view.currentCover));
			view.sourceView
					.setText(view.getSourceText(view.currentCover));

			// 设置平滑切换
			AlphaAnimation animation = new AlphaAnimation(1.f, 0f);
			// A single AlphaAnimation instance is started on all four overlays, so they fade
			// together from fully opaque to transparent over 3000 ms.
			animation.setDuration(3000);
			view.animationImage.startAnimation(animation);
			view.titleAnimationView.startAnimation(animation);
			view.contentAnimationView.startAnimation(animation);
			view.sourceAnimationView.startAnimation(animation);
		}

		// If no new bitmap was found, the current cover still sets the delay for the next attempt.
		if (!view.paused) {
			// 执行下次切换图片
			view.handler.postDelayed(new CoverViewAdvancer(view),
					view.getDisplayTime(view.currentCover));
		}
	}
}
