/*
 * Builds the URL used to fetch an image at a target width and height, choosing a crop position
 * from face-detection results in a JSON object. URLs on the reader host keep their own server and
 * get a param= suffix whose axis value, 0 to 10, places the largest face. Other URLs are wrapped
 * in an image proxy URL whose cgra value names the best-scoring of three candidate crops. Both
 * paths keep a default crop when status is not 0 or no faces are listed.
 */
package com.netease.image.crop;

import android.util.Log;

import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageUrlBuilder {
	public static final String readerHost = "http://books.media.example";
	public static final String imagePrefix;
	private static float containBonus = 2f;
	static {
		// millis&0x3F is 0 to 63, so host is 0 to 23; the letter is 'a' to 'c' from host/8 and the
		// digit '1' to '8' from its low three bits, e.g. host 13 gives "b6".
		int host = (int)((System.currentTimeMillis()&0x3F) % 24);

		StringBuffer sb = new StringBuffer();
		sb.append("http://proxy").append((char)((host/8)+'a')).append((char)((host&7)+'1'))
		.append(".cdn.example/image?url=");
        imagePrefix = sb.toString();
	}

	private static float faceScore(FaceRect faceRect, Rect2 dstRect) {
		Rect2 rectFace = faceRect.toRect();
		float score = 0;
		// intersectRect clips rectFace in place, so a partial score is the overlapping area: a 100
		// by 100 face half outside the crop scores 5000, and a fully inside one scores 20000.
		if (dstRect.containsRect(rectFace)) {
			score = rectFace.area() * containBonus;
		} else if (rectFace.intersectRect(dstRect)) {
			score = rectFace.area();
		}
		return score;

	}

	public static String buildImageUrl(String url, int width, int height,
			final JSONObject json) {
		if (isReaderUrl(url)) {
			String cgra = "%ds%d&axis=2";
			// reader host: crop parameters are appended to the url
			if (json.optInt("status") == 0) {
				int pic_width  	= json.optInt("pic_width");
				int pic_height 	= json.optInt("pic_height");
				int numberFaces	= json.optInt("nDetectedFaces");

				if (pic_width > 0 && pic_height > 0 && numberFaces > 0) {
					JSONArray locFaces = json.optJSONArray("locationOfFaces");
					if (locFaces != null) {
						int nFaces = locFaces.length();
						// True when the target is at least as wide, relative to its height, as the
						// picture, so the picture fills the width and its height is cropped.
						boolean byWidth = (width * pic_height >= height * pic_width);

						FaceRect largest = null;
						for (int i=0; i<nFaces; i++){
							JSONObject jsonFace = locFaces.optJSONObject(i);
							FaceRect rc =  new FaceRect(jsonFace);
							// Only the largest face by area is used on this path.
							if (largest == null
									|| (rc.width * rc.height) > (largest.width * largest.height)) {
								largest = rc;
							}
						}
						if (largest != null) {
							int faceCenter = 0;
							int dstSize = 0;
							int axis;

							if (byWidth != false) {
								// Visible span along the cropped axis in picture pixels, e.g. a
								// 200x100 target on a 1000x2000 picture gives 100*1000/200 = 500.
								dstSize = height * pic_width / width;
								faceCenter = largest.y + (largest.height >> 1);
							} else {
								dstSize = width * pic_height / height;
								faceCenter = largest.x + (largest.width >> 1);
							}
							// Start of that span in tenths of the target's cropped dimension,
							// clamped to 0..10; with that picture, a face centred at y 900 gives
							// (900-250)*10/100 = 65, clamped to 10.
							axis = (faceCenter - (dstSize >> 1)) * 10 / (byWidth ? height : width);
							if (axis < 0) {
								axis = 0;
							} else if (axis > 10) {
								axis = 10;
							}
							if (byWidth != false) {
								cgra = "%ds%d&axis="+axis;
							} else {
								cgra = "%ds%d&xaxis="+axis;
							}

							// The reader host prefix is replaced by a fixed server address,
							// keeping the rest of the path.
							url = "http://203.0.113.201" + url.substring(readerHost.length());
						}
					}
				}
			}
			// Without usable faces the format keeps axis=2, so a 200x100 target gets
			// param=200s100&axis=2.
			return appendParams(url, cgra, width, height);
		}

		String cgra = "TOP_CENTER";
		// other hosts: cropped through the image proxy
		if (json.optInt("status") == 0) {
			int pic_width  	= json.optInt("pic_width");
			int pic_height 	= json.optInt("pic_height");
			int numberFaces	= json.optInt("nDetectedFaces");

			if (pic_width > 0 && pic_height > 0 && numberFaces > 0) {
				JSONArray locFaces = json.optJSONArray("locationOfFaces");
				if (locFaces != null) {
					int nFaces = locFaces.length();
					boolean byWidth = (width * pic_height >= height * pic_width);

					List<CropCandidate> candidates = makeCandidates(pic_width, pic_height, width, height, byWidth);

					for (int i=0; i<nFaces; i++) {
						JSONObject jsonFace = locFaces.optJSONObject(i);
						FaceRect faceRect = new FaceRect(jsonFace);
						for (CropCandidate pos : candidates) {
							accumulateScore(pos, faceRect);
						}
					}

					float bestScore = 0;

					for (CropCandidate pos : candidates) {
						// A candidate wins only by beating the current best by more than 4, so the
						// first winner must score above 4 and near ties keep the earlier position;
						// otherwise TOP_CENTER stays.
						if (pos.score > bestScore + 4) {
							bestScore = pos.score;
							cgra = pos.position;
						}
					}
				}
			}
		}
		Log.e("getImageUrl", "cgra: "+cgra+"url: "+url+" width: "+width+" height: "+height);

		Log.w("getImageUrl", "json: "+json.toString());
		return buildProxyUrl(url, cgra, width, height);
	}

	private static String buildProxyUrl(String url, String cgra, int width, int height) {
		url = URLEncoder.encode(url);
		// The source URL is encoded to sit inside the query; the crop box equals the target size.
		return imagePrefix + String.format("%s&w=%d&h=%d&cw=%d&ch=%d&cgra=%s&sbc=0&fill=0&gif=1",
				url, width, height, width, height, cgra);
	}

	private static List<CropCandidate> makeCandidates(int iw, int ih, int dw, int dh, boolean byWidth) {
		List<CropCandidate> candiates = new LinkedList<CropCandidate>();
		if (byWidth) {
			// 利用系统默认的，从上到下，图片宽度填充满，去掉多余的部分
			int ch = (dh * iw) / dw;
			int half = (ih - ch) >> 1;
			candiates.add(new CropCandidate("TOP_CENTER", 0, 0, iw, ch));
			candiates.add(new CropCandidate("CENTER", 0, half, iw, half+ch));
			candiates.add(new CropCandidate("BOTTOM_CENTER", 0, ih-ch, iw, ih));

		} else {
			int cw = (dw * ih) / dh; // 利用系统默认的，从左到右，图片高度填充满，去掉多余的部分
			int half = (iw-cw) >> 1;
			candiates.add(new CropCandidate("CENTER", half, 0, half+cw, ih));
			candiates.add(new CropCandidate("LEFT_CENTER", 0, 0, cw, ih));
			candiates.add(new CropCandidate("RIGHT_CENTER", iw-cw, 0, iw, ih));
		}
		return candiates;
	}

	private static void accumulateScore(CropCandidate pos, FaceRect faceRect ) {
		pos.score += faceScore(faceRect, pos.rect);
	}

	private static boolean isReaderUrl(String url) {
		// Compares the interned prefix by identity, which matches because the constant readerHost
		// is interned; the URL must be longer than the host plus one character.
		return (url!=null && url.length() > (readerHost.length() + 1) &&
				url.substring(0, readerHost.length()).intern() == readerHost);
	}

	private static String appendParams(String url, String paramFormat, int width, int height) {
		// param= is added only when it is absent after the last '?', so "a?b=1" becomes
		// "a?b=1&param=..." and a URL already carrying param= is returned unchanged.
		int q = url.lastIndexOf("?");
		if (q < 0) { // no question mark
			url = url + "?" + String.format("param="+paramFormat, width, height);
		} else if (url.indexOf("param=", q) < 0) { // no param=
			url = url + "&" + String.format("param="+paramFormat, width, height);
		}
		return url;
	}
}
