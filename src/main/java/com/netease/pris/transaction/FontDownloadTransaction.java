/*
 * Downloads the font list (type 400) or a single font file (type 401). Both types wait for the
 * service url sync by handing themselves back to RequestManager. For the list, onFailure turns an
 * XmlElement reply into ResourceFile entries, saves them in FontStore and reports them. For a
 * single font, an ImageTask fetches the file, and handleResult checks it against the font's md5,
 * moves it into the fonts directory and records the path.
 */
package com.netease.pris.transaction;

import com.netease.cache2.HttpResponse2;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.RequestTask;
import com.netease.http.cache.CacheManager;
import com.netease.logging.Logger;
import com.netease.pris.atom.data.ResourceFile;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.storage.FontStore;
import com.netease.pris.util.StringUtils;
import com.netease.xml.XmlElement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class FontDownloadTransaction extends CompositeTransaction {

	ResourceFile font;

	protected FontDownloadTransaction(int type) {
		super(type);
	}

	public static FontDownloadTransaction createForFont(ResourceFile font) {
		FontDownloadTransaction t = new FontDownloadTransaction(401);
		t.font = font;
		return t;
	}

	public static FontDownloadTransaction createForFontList() {
		return new FontDownloadTransaction(400);
	}

	@Override
	public RequestTask newRequest(Object javaData, int startTime, int endTime) {
		// Only the list type with endTime 0 uses ParseStreamTask. Every other case uses the
		// parent's request task.
		if (endTime == 0 && getTaskType() == 400)
			return new ParseStreamTask(this, javaData, startTime, endTime);
		else
			return super.newRequest(javaData, startTime, endTime);
	}

	@Override
	public void doWork() {
		// Until service urls are synced, the task goes back to RequestManager instead of building
		// a request.
		if (!PrisConfig.isServiceUrlSynced()) {
			RequestManager.getInstance().executeRequest(this);
			return;
		}
		PrisRequest request = null;
		switch (getTaskType()) {
		case 400:
			request = new PrisRequest(PrisConfig.getFont());
			break;
		case 401:
			// The font file is fetched by a child task, whose result comes back through
			// handleResult.
			addTask(ImageTask.fromUrlOptions(font.getUrl(), false, false, false));
			return;
		}

		// Reached only for a task type other than 400 or 401.
		if (request == null) {
			notifyFailure(0, null);
			removeFromManager();
		} else {
			sendRequest(request);
		}

	}

	@Override
	public void handleResult(int index, int requestIndex, int baseContext,
			Object data) {

		if (getTaskType() == 401 && data != null
				&& data instanceof CachedImage) {
			CachedImage info = (CachedImage) data;
			if (info.info != null) {

				// Creates the fonts directory if needed before a file is moved into it.
				File dir = new File(CacheManager.getFontsDir());

				if (!dir.exists()) {
					dir.mkdirs();
				}

				HttpResponse2 conn = info.info;
				conn.refresh();
				InputStream is = null;
				try {
					is = info.info.getInputStream();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// keep the downloaded font only if its checksum matches
				if (is != null && StringUtils.matchesMd5(is, font.getMd5())) {
					// The new file name is the cache entry's name plus .ttf.
					File newFile = new File(dir, conn.getName() + ".ttf");
					if (conn.moveTo(newFile)) {
						font.setFilePath(newFile.getPath());
						FontStore.updatePath(RequestManager.getInstance()
								.getContext(), font.getName(),
								font.getFilePath());
						notifySuccess(index, font);
						// The entry is released only after a successful move. A checksum mismatch
						// or a failed move deletes it instead.
						conn.release();
						return;
					} else {
						Logger.d("pris font", "rename failed");
						conn.delete();
					}
				} else {
					conn.delete();
				}
			}
		}
		// Every outcome other than a stored font, including a failed checksum, reports success
		// with null data.
		notifySuccess(index, null);
	}

	@Override
	public void handleError(int index, int requestIndex, int baseContext,
			Object data) {
		notifyFailure(index, data);
	}

	@Override
	protected void onFailure(int code, Object data) {
		switch (getTaskType()) {
		case 400:
			if (data != null && data instanceof XmlElement) {
				List<XmlElement> fontNodes = ((XmlElement) data)
						.getChildren("font");
				if (fontNodes != null) {
					List<ResourceFile> fontList = new LinkedList<ResourceFile>();
					for (XmlElement x : fontNodes) {
						fontList.add(new ResourceFile(x));
					}
					FontStore.insertFonts(RequestManager.getInstance()
							.getContext(), fontList);
					notifySuccess(code, fontList);
					return;
				}
			}
		// A list reply without font children, or any other type, falls through to this case and
		// reports null.
		default:
			notifySuccess(code, null);
		}
	}
}
