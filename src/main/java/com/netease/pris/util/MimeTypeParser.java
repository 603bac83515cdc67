/*
 * Reads an XML list of extension-to-MIME-type entries, from either a resource parser or a raw
 * stream, into a new MimeTypeResolver. Both public overloads store their parser in the shared
 * field and then run the no-argument parse, which walks every event to the end of the document.
 * Calling that parse directly requires a parser to be set already.
 */
package com.netease.pris.util;

import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The mime-type parser
 */
public class MimeTypeParser {

  private XmlPullParser parser;
  private MimeTypeResolver mimeTypes;

  public static final String ROOT_TAG = "MimeTypes";
  public static final String TYPE_TAG = "type";
  public static final String EXTENSION_ATTR = "extension";
  public static final String MIME_TYPE_ATTR = "mimetype";

  private void readMimeEntry() {
    String extension = parser.getAttributeValue(null, EXTENSION_ATTR);
    String mimeType = parser.getAttributeValue(null, MIME_TYPE_ATTR);
    // A missing attribute arrives here as null and is registered unchanged.
    mimeTypes.registerMimeType(extension, mimeType);
  }

  public MimeTypeResolver parseMimeTypes() throws IOException, XmlPullParserException {

    mimeTypes = new MimeTypeResolver();
    int event = parser.getEventType();
    while (event != XmlResourceParser.END_DOCUMENT) {
      // getName is null for text events, but it is only compared inside the tag branches, where it
      // is set.
      String tag = parser.getName();

      switch (event) {
        case XmlPullParser.START_TAG: {
          // Only 'type' start tags add entries; the root tag and every other element are passed
          // over.
          if (!tag.equals(ROOT_TAG)) {
            if (tag.equals(TYPE_TAG)) {
              readMimeEntry();
            }
          }
          break;
        }

        case XmlPullParser.END_TAG: {
          if (tag.equals(ROOT_TAG)) {
            // nothing
          }
          break;
        }
      }
      event = parser.next();
    }

    return mimeTypes;
  }

  public MimeTypeResolver parseMimeTypes(XmlResourceParser parser) throws IOException, XmlPullParserException {
    this.parser = parser;
    return parseMimeTypes();
  }

  public MimeTypeResolver parseMimeTypes(InputStream stream) throws IOException, XmlPullParserException {
    parser = XmlPullParserFactory.newInstance().newPullParser();
    parser.setInput(new InputStreamReader(stream));
    return parseMimeTypes();
  }



}
