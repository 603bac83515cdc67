/*
 * Finds the cover image of an EPUB from the guide section of its OPF document and hands the
 * result, possibly null, to a BookInfo. loadCover resets state and parses the OPF. During the
 * parse, startElement records the href of a "cover" reference inside guide, or decodes an
 * "other.ms-coverimage-standard" image at once. After the parse, a gif, jpg or jpeg href is
 * decoded directly, and any other href is read as a page by CoverPageHandler, which is given this
 * object.
 */
package com.netease.pris.epub.parse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.pris.reader.io.file.BookEntry;
import com.netease.pris.xml.namespace.XmlNamespaces;
import com.netease.pris.reader.io.xml.XmlAttributes;
import com.netease.pris.reader.io.xml.XmlHandler;
import com.netease.pris.util.text.UrlUtils;

import java.io.InputStream;

/**
 * OPF文档中&lt;guide&gt;部分的处理类
 *
 */
class GuideCoverHandler extends XmlHandler implements XmlNamespaces {

    private static final String GUIDE = "guide";

    private static final String REFERENCE = "reference";

    private static final String COVER = "cover";

    private static final String OTHER_COVER_IMAGE = "other.ms-coverimage-standard";

    private String baseDir;

    private BookInfo callback;

    private boolean inGuide;

    private String coverHref;

    Bitmap coverBitmap;

    String coverPath;

    public GuideCoverHandler(BookInfo callback) {
        this.callback = callback;
    }

    public boolean loadCover(BookEntry entry) {
        // Every href found during the parse is resolved by prefixing this value, so it must be set
        // before read.
        baseDir = UrlUtils.stripSuffixOf(entry);
        inGuide = false;
        coverBitmap = null;
        coverHref = null;
        if (!read(entry)) {
            return false;

        }

        if (coverHref != null) {
            BookEntry coverEntry = BookEntry.fromPath(coverHref);
            if (coverEntry != null) {
                String suffix = coverEntry.getExtension();
                if ("gif".equals(suffix) || "jpg".equals(suffix) || "jpeg".equals(suffix)) {
                    // Decode failures, including OutOfMemoryError, are only printed: coverBitmap
                    // stays null, that null is still passed to the callback and the method returns
                    // true.
                    InputStream in = null;
                    try {
                        in = coverEntry.openStream();
                        coverBitmap = BitmapFactory.decodeStream(in);

                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();

                    } catch (Exception e) {
                        e.printStackTrace();

                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                } else {
                    // coverPath is assigned before the page is read so that CoverPageHandler,
                    // holding this instance, can use it; a failed page parse returns false and
                    // skips the callback.
                    coverPath = UrlUtils.stripSuffixOf(coverEntry);
                    CoverPageHandler contentHandler = new CoverPageHandler(this);
                    if (!contentHandler.read(coverEntry)) {
                        return false;

                    }
                }
            }
        }
        callback.setCoverBitmap(coverBitmap);
        return true;
    }

    @Override
    public boolean startElement(String localName, XmlAttributes attrs) {
        // interned, so the tag constants can be compared by reference
        localName = localName.toLowerCase().intern();
        // The inGuide flag gates reference handling, so reference tags outside guide are ignored.
        if (GUIDE == localName) {
            inGuide = true;

        } else if (inGuide && REFERENCE == localName) {
            String type = attrs.getValue("type");
            if (COVER == type) {
                String href = attrs.getValue("href");
                if (href != null) {
                    // For href "images/c%20v.jpg" the decoded part is "images/c v.jpg", appended
                    // directly to baseDir with no separator added.
                    coverHref = baseDir + UrlUtils.urlDecode(href);
                    return true;

                }
            } else if (OTHER_COVER_IMAGE == type) {
                String href = attrs.getValue("href");
                if (href != null) {
                    InputStream in = null;
                    try {
                        BookEntry coverEntry = BookEntry.fromPath(baseDir + UrlUtils.urlDecode(href));
                        in = coverEntry.openStream();
                        // If a gif or jpg cover href is also found in the same guide, loadCover
                        // decodes it after the parse and replaces this bitmap.
                        coverBitmap = BitmapFactory.decodeStream(in);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception e) {

                            }
                        }
                    }
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean endElement(String localName) {
        boolean handled = false;
        if (GUIDE == localName.toLowerCase()) {
            inGuide = false;
            handled = true;

        }

        return handled;
    }

}
