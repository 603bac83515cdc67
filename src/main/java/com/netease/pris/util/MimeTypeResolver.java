package com.netease.pris.util;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypeResolver
{
    private Map mimeTypes = new HashMap();
    
    public String getMimeType(String filePath)
    {
        String sSuffix = FileUtils.getExtension(filePath);
        String sRet = null;
        if (sSuffix.length() > 0)
        {
            // substring(1) drops the extension's first character for the platform lookup, while
            // the map is searched with the whole extension lower-cased, so keys given to
            // registerMimeType only match if already lower-case.
            sRet = MimeTypeMap.getSingleton().getMimeTypeFromExtension(sSuffix.substring(1));
            if (sRet != null)
                return sRet;
        }
        
        sSuffix = sSuffix.toLowerCase();
        sRet = (String)mimeTypes.get(sSuffix);
        
        return sRet != null ? sRet : "*/*";
    }
    
    public void registerMimeType(String extension, String mimeType)
    {
        mimeType = mimeType != null ? mimeType.toLowerCase() : null;
        mimeTypes.put(extension, mimeType);
    }
}
