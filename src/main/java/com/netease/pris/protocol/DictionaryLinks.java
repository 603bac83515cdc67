/*
 * Builds web links for looking up selected text. Translation and dictionary links are made with
 * HttpRequest, and search links come from a configured template. Helpers also map book MIME types
 * to file extensions and check formats and hosts against configured values. All methods are static
 * and keep no state.
 */
package com.netease.pris.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.netease.constants.PrisConstants;
import com.netease.framework.http.HttpRequest;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.util.DeviceInfo;
import com.netease.pris.util.PhoneUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class DictionaryLinks {
	public static final int SOURCE_DEFAULT = 0;
	public static final int SOURCE_BAIDU = 1;
	public static final int SOURCE_WIKIPEDIA = 2;
	public static final int SOURCE_YOUDAO = 3;
	public static final int SOURCE_BAIDUBAIKE = 4;
	/**
	 * Maps a SOURCE_* code to the name sent as the from parameter; codes without a case, such as
	 * SOURCE_DEFAULT, give null.
	 */
	private static String sourceName(int source)
	{
		String name = null;
		
		switch(source)
		{
			case SOURCE_BAIDU : 
				name = "baidu";
				break;
			case SOURCE_WIKIPEDIA : 
				name = "wikipedia";
				break;
			case SOURCE_YOUDAO : 
				name = "youdao";
				break;
			case SOURCE_BAIDUBAIKE:
			    name = "baidubaike";
			    break;
		}
		
		return name;
	}

	public static String buildTranslateUrl(Context context, String content) {
		// Null or empty text yields null instead of a link.
		if (TextUtils.isEmpty(content))
			return null;
		HttpRequest req = new HttpRequest("http://dict.youdao.com/dp/fy");	
		req.addParam("i", content);
		req.addParam("keyfrom", "YOUR_KEYFROM");
		req.addParam("vendor", "yuedu");
		req.addParam("imei", PhoneUtil.getUniqueId(context));
		req.addParam("mid", DeviceInfo.getMid());
		req.addParam("model", PhoneUtil.getModel());
		req.buildUrl();
		
		return req.getUrl();		
	}	
	
	public static String buildSearchUrl(String content) {
		return buildSearchUrlFrom(content, SOURCE_DEFAULT);
	}
		
	public static String buildSearchUrlFrom(String content, int from)
	{
		// A null template is returned unchanged as null.
		String url = PrisConfig.getSearchEngine();
		
		if(url != null)
		{		    
			if(url.startsWith("/")) {
				url = "http://books.example" + url;
			}
			else if (!url.startsWith("http://")) {
				url = "http://" + url;
			}
			
			try {
				// Only the {searchTerms} placeholder is replaced, with the UTF-8 form-encoded
				// text; for example, "a b" becomes "a+b".
				url = url.replace("{searchTerms}", URLEncoder.encode(content, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// The from parameter is joined with & when the link already has a query, and otherwise
			// starts one with ?; with SOURCE_YOUDAO, x?q=1 ends as x?q=1&from=youdao.
			if(from > SOURCE_DEFAULT) {
				String search_from = sourceName(from);
				if(url.indexOf('?') >= 0) {
					url += "&";
				}
				else {
					url += "?";
				}				
				url += "from=" + search_from;
			}
		}		
		
		return url;
	}
	
	public static String buildDictionaryUrl(Context context, String content) {
		if (TextUtils.isEmpty(content))
			return null;
		HttpRequest req = new HttpRequest("http://dict.youdao.com/dp/dp");
		req.addParam("q", content);
		req.addParam("le", "");
		req.addParam("keyfrom", "YOUR_KEYFROM");
		req.addParam("vendor", "yuedu");
		req.addParam("imei", PhoneUtil.getUniqueId(context));
		req.addParam("mid", DeviceInfo.getMid());
		req.addParam("model", PhoneUtil.getModel());
		req.buildUrl();
		
		return req.getUrl();		
	}		
	
	public static String extensionForMimeType(String mimeType) {
		String ext = "";
		if(mimeType != null && mimeType.length() !=0 ) {
			// The type is compared in lower case, so APPLICATION/PDF also gives .pdf; unknown,
			// null or empty types give an empty string.
			String cmpMimeType = mimeType.toLowerCase(Locale.ROOT);
			if (cmpMimeType.equals("application/prisbookcontainer")) {
				ext =  ".prisbookcontainer";
			} else if (cmpMimeType.equals("application/epub+zip")) {
				ext =  ".epub";
			} else if (cmpMimeType.equals("application/pdf")) {
				ext =  ".pdf";
			} else if (cmpMimeType.equals("application/prismag")) {
				ext =  ".prismag";
			}
		}
		
		return ext;
	}
	
    public static boolean isSupportedFormat(String format) {
        boolean isSupported = false;
        // Linear scan with an exact, case-sensitive match; format must not be null.
        for(int i = 0; i < PrisConstants.bookMimeTypes.length; i ++) {
            if(format.equals(PrisConstants.bookMimeTypes[i])) {
                isSupported = true;
                break;
            }
        }
        
        return isSupported;
    }

	public static boolean matchesSearchHost(String url) {
		// True when url occurs anywhere in the cached capability string, not only as a whole host;
		// false when nothing is cached.
		String osdUrl = PrisConfig.getCachedBookCapability();
		if (osdUrl != null) {
			if (osdUrl.indexOf(url) != -1)
				return true;
		}
		return false;
	}

	private static boolean isAlphaDash(String str) {
		// Accepts only ASCII letters and '-'; null gives false, and an empty string gives true.
		if (str == null)
			return false;
		for (int i = 0; i < str.length(); ++i) {
			char c = str.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| c == '-') {
				continue;
			}
			return false;
		}
		return true;
	}

}
