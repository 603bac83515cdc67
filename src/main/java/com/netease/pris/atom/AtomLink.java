/*
 * Models an Atom link element and turns its rel attribute into an ApiAction that tells callers
 * what the link is for. When a rel attribute is added through addAttributeNode, parseRel runs and
 * its result is cached in linkType. getLinkType returns that cache or, if it was never set, parses
 * getRel() on demand. parseRel dispatches on the first character of rel and then compares whole
 * strings, with a nested dispatch for the long pris_ action names. The other getters return
 * attribute text or convert it to numbers, a boolean or a timestamp.
 */
package com.netease.pris.atom;

import com.netease.xml.XmlAttribute;
import com.netease.xml.XmlElement;

import java.util.Date;

public class AtomLink extends XmlElement {

    /**
     * Rel values for cover images, paging, related content and book pages; parseRel compares each
     * in full after its first-character dispatch.
     */
    static final String coverImageHorizontal = "x-cover-image-horizontal";

    static final String relPrevious = "previous";

    static final String relNext = "next";

    static final String relFirst = "first";

    static final String relLast = "last";

    static final String relRelated = "related";

    static final String relWeibo = "weibo";

    static final String relTemplate = "template";

    static final String relSearchAssociate = "searchAssociate";

    static final String relBookDetail = "book_detail";

    static final String relBookReview = "bookreview";

    static final String relBookPreview = "book_preview";

    static final String relBookSample = "book_sample";

    static final String relBookOriginal = "book_original";

    static final String relBookContent = "book_content";

    static final String relBookPayInfo = "book_payinfo";

    static final String relTocCatalog = "toc_catalog";

    static final String relBuyHardCopy = "buy_hardcopy";

    /**
     * Action names, most of the form pris_*, which parseRel also accepts as rel values; for pris_
     * names the character just after the five-character prefix picks the branch, e.g. 'u' for the
     * four user actions.
     */
    public static final String actionLogin = "pris_login";

    public static final String actionCoverImage = "pris_coverImage";

    public static final String actionUserGet = "pris_userGet";

    public static final String actionUserModifyInfo = "pris_userModifyInfo";

    public static final String actionUserModifyIcon = "pris_userModifyIcon";

    public static final String actionUserModifyPassword = "pris_userModifyPassword";

    public static final String actionSubList = "pris_subList";

    public static final String actionSubRecommend = "pris_subRecommend";

    public static final String actionSubGet = "pris_subGet";

    public static final String actionSubAdd = "pris_subAdd";

    public static final String actionSubDel = "pris_subDel";

    public static final String actionSubGetSummary = "pris_subGetSummary";

    public static final String actionSubRefresh = "pris_subRefresh";

    public static final String actionIllegalReport = "pris_illegalReport";

    public static final String actionFavoriteAdd = "pris_favoriteAdd";

    public static final String actionFavoriteDel = "pris_favoriteDel";

    public static final String actionFavoriteGet = "pris_favoriteGet";

    public static final String actionStatisticsReport = "pris_statisticsReport";

    public static final String actionInfoGet = "pris_infoGet";

    public static final String actionSaveSubSequence = "pris_SaveSubSequence";

    public static final String actionExtra = "pris_extra";

    public static final String actionSubPreview = "sub_preview";

    public static final String actionFont = "pris_font";

    public static final String actionSearchEngine = "pris_searchEngine";

    public static final String actionErrReport = "pris_errReport";

    public static final String actionShortUrl = "pris_shortUrl";

    public static final String actionYoudaoReaderAuth = "pris_youdaoReaderAuth";

    public static final String actionSnsSync = "pris_snsSync";

    public static final String actionBookCapability = "pris_bookCapability";

    public static final String actionAddBookToCart = "pris_addBookToCart";

    public static final String actionBook = "pris_book";

    public static final String actionSubNodeList = "pris_subNodeList";

    /**
     * Attribute names read by the getters below through getChildValue.
     */
    public static final String attrHref = "href";

    public static final String attrWidth = "width";

    public static final String attrHeight = "height";

    public static final String attrRel = "rel";

    public static final String attrType = "type";

    public static final String attrHreflang = "hreflang";

    public static final String attrTitle = "title";

    public static final String attrLength = "length";

    public static final String attrAutodownload = "autodownload";

    public static final String attrMime = "mime";

    public static final String attrSubmime = "submime";

    public static final String attrUpdated = "updated";

    public static final String attrUpdatemode = "updatemode";

    /**
     * More rel values; parseRel also returns the alternate type EAlernate when rel is missing or
     * empty.
     */
    static final String relAlternate = "alternate";

    static final String relSearch = "search";

    static final String relComments = "comments";

    static final String relEdit = "edit";

    static final String coverStanza = "x-stanza-cover-image";

    static final String coverStanzaThumbnail = "x-stanza-cover-image-thumbnail";

    static final String coverImageVertical = "x-cover-image-vertical";

    /**
     * Type cached by addAttributeNode when a rel attribute arrives; while it is null, getLinkType
     * parses rel itself.
     */
    ApiAction linkType;

    public AtomLink() {
        super("link");
    }

    /**
     * Maps a rel string to an ApiAction: null or empty gives EAlernate, and an unmatched value
     * gives EUnknown. The outer switch on the first character only narrows the candidates, and
     * each branch still needs an exact, case-sensitive equals match. For example, "abc" enters
     * case 'a', fails all three comparisons, breaks out and ends as EUnknown.
     */
    private ApiAction parseRel(String rel) {
        if (rel != null && rel.length() > 0) {
            switch (rel.charAt(0)) {
                // 'a' covers alternate, the short ad rel and the add-to-cart action name.
                case 'a':
                    if (rel.equals(relAlternate)) {
                        return ApiAction.EAlernate;
                    } else if (rel.equals("ad")) {
                        return ApiAction.EAd;
                    } else if (rel.equals(actionAddBookToCart)) {
                        return ApiAction.EAddBookToCart;
                    }
                    break;
                case 'c':
                    if (rel.equals(relComments)) {
                        return ApiAction.EComment;
                    }
                    break;
                // 'b' holds the book_* rels and bookreview, each mapped to its book-related
                // action.
                case 'b':
                    if (rel.equals(relBookDetail)) {
                        return ApiAction.EBookDetail;
                    } else if (rel.equals(relBookReview)) {
                        return ApiAction.EBookReview;
                    } else if (rel.equals(relBookPreview)) {
                        return ApiAction.EBookPreview;
                    } else if (rel.equals(relBookSample)) {
                        return ApiAction.EBookSample;
                    } else if (rel.equals(relBookOriginal)) {
                        return ApiAction.EBookOriginal;
                    } else if (rel.equals(relBookContent)) {
                        return ApiAction.EBookContent;
                    } else if (rel.equals(relBookPayInfo)) {
                        return ApiAction.EBookPayInfo;
                    } else if (rel.equals(relBuyHardCopy)) {
                        return ApiAction.EBookBuyHardCopy;
                    } else if (rel.equals(actionBookCapability)) {
                        return ApiAction.EBookCapability;
                    } else if (rel.equals(actionBook)) {
                        return ApiAction.EBook;
                    }
                    break;
                // 's' covers search, searchAssociate and sub_preview, an action constant that has
                // no pris_ prefix.
                case 's':
                    if (rel.equals(relSearch)) {
                        return ApiAction.ESearch;
                    } else if (rel.equals(actionSubPreview)) {
                        return ApiAction.ESubPreview;
                    } else if (rel.equals(relSearchAssociate)) {
                        return ApiAction.ESearchAssociate;
                    }
                    break;
                case 'e':
                    if (rel.equals(relEdit)) {
                        return ApiAction.EEdit;
                    }
                    break;
                // relLast is the only paging rel starting with 'l'; first, next and previous are
                // handled in their own letters.
                case 'l':
                    if (rel.equals(actionLogin)) {
                        return ApiAction.ELogin;
                    } else if (rel.equals(relLast)) {
                        return ApiAction.EPageLast;
                    }
                    break;
                case 'p':
                    // A pris_ name longer than the prefix is resolved entirely by the inner
                    // switch. The break after it skips the relPrevious check, so an unmatched name
                    // such as "pris_xyz" ends as EUnknown. A bare "pris_" and other p-words fall
                    // through to the relPrevious comparison.
                    if (rel.startsWith("pris_") && rel.length() > 5) {
                        // Index 5 is the first character after the prefix:
                        // "pris_userGet".charAt(5) is 'u', which leads to the user branch. Case
                        // matters, so 'S' for pris_SaveSubSequence is a separate case from 's'.
                        switch (rel.charAt(5)) {
                            case 'e':
                                // actionExtra
                                if (rel.equals(actionExtra)) {
                                    return ApiAction.EPRISExtra;
                                }

                                // actionErrReport
                                if (rel.equals(actionErrReport)) {
                                    return ApiAction.EErrReport;
                                }
                                break;
                            case 's':
                                // dispatch on the third character from the end
                                switch (rel.charAt(rel.length() - 3)) {
                                    case 'A':
                                        // actionSubAdd
                                        if (rel.equals(actionSubAdd)) {
                                            return ApiAction.ESubAdd;
                                        }
                                        break;
                                    case 'D':
                                        // actionSubDel
                                        if (rel.equals(actionSubDel)) {
                                            return ApiAction.ESubDel;
                                        }
                                        break;
                                    case 'G':
                                        // actionSubGet
                                        if (rel.equals(actionSubGet)) {
                                            return ApiAction.ESubGet;
                                        }
                                        break;
                                    case 'a':
                                        // actionSubGetSummary
                                        if (rel.equals(actionSubGetSummary)) {
                                            return ApiAction.ESubGetSummary;
                                        }
                                        break;
                                    // "pris_subRecommend" (…end) and "pris_subRefresh" (…esh) both
                                    // have 'e' third from the end, so both full comparisons are
                                    // tried in turn.
                                    case 'e':
                                        // actionSubRecommend
                                        if (rel.equals(actionSubRecommend)) {
                                            return ApiAction.ESubRecommend;
                                        }
                                        // actionSubRefresh
                                        if (rel.equals(actionSubRefresh)) {
                                            return ApiAction.ESubRefresh;
                                        }
                                        break;
                                    // Three names share 'i' here: …ist in pris_subList and
                                    // pris_subNodeList, and …ine in pris_searchEngine.
                                    case 'i':
                                        // actionSubList
                                        if (rel.equals(actionSubList)) {
                                            return ApiAction.ESubList;
                                        }
                                        // actionSearchEngine
                                        if (rel.equals(actionSearchEngine)) {
                                            return ApiAction.ESearchEngine;
                                        }
                                        // actionSubNodeList
                                        if (rel.equals(actionSubNodeList)) {
                                            return ApiAction.ESubNodeList;
                                        }
                                        break;
                                    // "pris_statisticsReport" ends in …ort, so its key is 'o'.
                                    case 'o':
                                        // pris_statisticsReport;

                                        if (rel.equals(actionStatisticsReport)) {
                                            return ApiAction.EStatisticsReport;
                                        }
                                        break;
                                    // "pris_shortUrl" ends in …Url, so its key is the upper-case
                                    // 'U', distinct from any lower-case 'u'.
                                    case 'U':
                                        // actionShortUrl
                                        if (rel.equals(actionShortUrl)) {
                                            return ApiAction.EShortUrl;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            // The four user actions share 'u'; pris_userGet maps to EUserInfo and
                            // pris_userModifyIcon to EUserModifyUserIcon.
                            case 'u':
                                // actionUserGet
                                if (rel.equals(actionUserGet)) {
                                    return ApiAction.EUserInfo;
                                }

                                // actionUserModifyInfo
                                if (rel.equals(actionUserModifyInfo)) {
                                    return ApiAction.EUserModifyInfo;
                                }

                                // actionUserModifyIcon
                                if (rel.equals(actionUserModifyIcon)) {
                                    return ApiAction.EUserModifyUserIcon;
                                }

                                // actionUserModifyPassword
                                if (rel.equals(actionUserModifyPassword)) {
                                    return ApiAction.EUserModifyPassword;
                                }

                                break;
                            // Index 5 is 'f' for the three favourite actions and for pris_font;
                            // pris_favoriteGet maps to RFavoriteGet.
                            case 'f':
                                // actionFavoriteAdd
                                if (rel.equals(actionFavoriteAdd)) {
                                    return ApiAction.EFavoriteAdd;
                                }

                                // actionFavoriteDel
                                if (rel.equals(actionFavoriteDel)) {
                                    return ApiAction.EFavoriteDel;
                                }

                                // actionFavoriteGet
                                if (rel.equals(actionFavoriteGet)) {
                                    return ApiAction.RFavoriteGet;
                                }

                                // actionFont
                                if (rel.equals(actionFont)) {
                                    return ApiAction.EPrisFont;
                                }
                                break;
                            // pris_illegalReport and pris_infoGet both have 'i' at index 5 and are
                            // told apart by full comparison.
                            case 'i':
                                // actionIllegalReport
                                if (rel.equals(actionIllegalReport)) {
                                    return ApiAction.EIllegalReport;
                                }

                                // actionInfoGet
                                if (rel.equals(actionInfoGet)) {
                                    return ApiAction.EInfoGet;
                                }
                                break;
                            // Upper-case 'S' at index 5 separates pris_SaveSubSequence from the
                            // lower-case 's' group above.
                            case 'S':
                                // actionSaveSubSequence;
                                if (rel.equals(actionSaveSubSequence)) {
                                    return ApiAction.ESaveSubSequence;
                                }
                                break;
                            case 'y':
                                // actionYoudaoReaderAuth;
                                if (rel.equals(actionYoudaoReaderAuth)) {
                                    return ApiAction.EYoudaoReaderAuth;
                                }
                                break;
                            case 'a':
                                // actionAddBookToCart
                                if (rel.equals(actionAddBookToCart)) {
                                    return ApiAction.EAddBookToCart;
                                }
                                break;
                            // pris_bookCapability and pris_book share 'b'; equals keeps the
                            // shorter name from matching the longer one and the reverse.
                            case 'b':
                                // actionBookCapability
                                if (rel.equals(actionBookCapability)) {
                                    return ApiAction.EBookCapability;
                                }

                                // actionBook
                                if (rel.equals(actionBook)) {
                                    return ApiAction.EBook;
                                }
                                break;
                            case 'l':
                                // actionLogin
                                if (rel.equals(actionLogin)) {
                                    return ApiAction.ELogin;
                                }
                                break;
                            // pris_coverImage maps to ECnverImage.
                            case 'c':
                                // actionCoverImage
                                if (rel.equals(actionCoverImage)) {
                                    return ApiAction.ECnverImage;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // Reached only for p-words that are not pris_ names longer than five
                    // characters, such as "previous".
                    if (rel.equals(relPrevious)) {
                        return ApiAction.EPagePre;
                    }
                    break;
                case 'n':
                    if (rel.equals(relNext)) {
                        return ApiAction.EPageNext;
                    } else if (rel.equals(actionCoverImage)) {
                        return ApiAction.ECnverImage;
                    }
                    break;
                case 'f':
                    if (rel.equals(relFirst)) {
                        return ApiAction.EPageFirst;
                    }
                    break;
                case 'r':
                    if (rel.equals(relRelated)) {
                        return ApiAction.ERelated;
                    }
                    break;
                // toc_catalog and template share 't' and map to EBookTocCatalog and ETemplate.
                case 't':
                    if (rel.equals(relTocCatalog)) {
                        return ApiAction.EBookTocCatalog;
                    } else if (rel.equals(relTemplate)) {
                        return ApiAction.ETemplate;
                    }
                    break;
                // The Stanza cover rels and the vertical and horizontal cover rels all begin with
                // x-, so this one branch holds all four cover variants.
                case 'x':
                    if (rel.equals(coverStanza)) {
                        return ApiAction.EConver;
                    } else if (rel.equals(coverStanzaThumbnail)) {
                        return ApiAction.EConverThumbnail;
                    } else if (rel.equals(coverImageVertical)) {
                        return ApiAction.ECoverVertical;
                    } else if (rel.equals(coverImageHorizontal)) {
                        return ApiAction.ECoverHorizontal;
                    }
                    break;
                // This case has no break, so it runs into default, which only breaks; an unmatched
                // w-word still ends as EUnknown.
                case 'w':
                    if (rel.equals(relWeibo)) {
                        return ApiAction.EWeibo;
                    }
                default:
                    break;
            }
            // Every branch whose comparisons all fail breaks out to here.
            return ApiAction.EUnknown;
        } else {
            // A link with no rel, or an empty one, is treated as alternate.
            return ApiAction.EAlernate;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.netease.xml.XmlElement#addAttributeNode(com.netease.xml.XmlAttribute)
     */
    @Override
    public void addAttributeNode(XmlAttribute attrib) {
        // The attribute is stored first. Only a rel attribute then updates the cached linkType, so
        // adding rel a second time replaces the earlier type.
        super.addAttributeNode(attrib);
        if (attrRel.equals(attrib.getName())) {
            linkType = parseRel(attrib.getValue());
        }
    }

    public final String getHref() {
        return getChildValue(attrHref);
    }

    /**
     * Width and height use 0 as the default passed to getInt.
     */
    public int getWidth() {
        return getInt(AtomLink.attrWidth, 0);
    }

    public int getHeight() {
        return getInt(AtomLink.attrHeight, 0);
    }

    public final String getRel() {
        return getChildValue(attrRel);
    }

    public final String getType() {
        return getChildValue(attrType);
    }

    public final String getHreflang() {
        return getChildValue(attrHreflang);
    }

    public final String getTitle() {
        return getChildValue(attrTitle);
    }

    /**
     * Length is returned as raw text, not parsed into a number.
     */
    public final String getLength() {
        return getChildValue(attrLength);
    }

    /**
     * Parses the updated attribute with the shared DateUtil format and returns epoch milliseconds
     * from Date.getTime. Any exception, such as from a missing value or a text that does not fit
     * the format, is swallowed and 0 is returned.
     */
    public final long getUpdated() {
        long uriValue = 0;
        try {
            Date d = com.netease.util.DateUtil.getDateFormat().parse(getChildValue(attrUpdated));
            uriValue = d.getTime();
        } catch (Exception e) {
        }
        return uriValue;
    }

    /**
     * Update mode falls back to 0 through getInt.
     */
    public final int getUpdateMode() {
        return getInt(attrUpdatemode, 0);
    }

    /**
     * True only when autodownload reads as the integer 1; 0, 2 and the default 0 all give false.
     */
    public final boolean isAutodownload() {
        return getInt(attrAutodownload, 0) == 1;
    }

    public final String getMime() {
        return getChildValue(attrMime);
    }

    public final String getSubmime() {
        return getChildValue(attrSubmime);
    }

    /**
     * Prefers the type cached when rel was added. Otherwise it parses the current rel text, so a
     * link built without addAttributeNode still gets a type.
     */
    public ApiAction getLinkType() {
        if (linkType != null) {
            return linkType;
        }
        return parseRel(getRel());
    }
}
