/*
 * Builds HTTP requests for a reading service through static factory methods, each returning a
 * PrisRequest or HttpRequest that the caller then sends. Most methods take an endpoint from
 * PrisConfig or from a caller-supplied href, choose a method, set headers and attach a body. The
 * body is usually bytes serialized by AtomXmlCreator and wrapped in a ByteArrayEntity, but some
 * builders write XML in place through XmlStreamWriter, encode a form, compress a bitmap or send a
 * multipart file. Apart from the three public static strings set in the static initializer, the
 * methods share no state; several read the application context through RequestManager's singleton
 * or ShareTextFormatter. Some builders return null when a needed URL or argument is missing, so
 * callers have to check the result.
 */
package com.netease.pris.protocol;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.text.TextUtils;

import com.netease.activity.util.ShareTextFormatter;
import com.netease.pris.transaction.RequestManager;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.HttpRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.http.multipart.EntityPart;
import com.netease.http.multipart.FilePart;
import com.netease.http.multipart.MultipartEntity;
import com.netease.logging.Logger;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.MblogRequest;
import com.netease.pris.atom.VoteDirection;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.atom.data.Subscribe;
import com.netease.note.core.RequestInfo;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.StringUtils;
import com.netease.pris.util.Utils;
import com.netease.stat2.Action;
import com.netease.stat2.ReportInfo;
import com.netease.stat2.StatReporter;
import com.netease.xml.XmlElement;
import com.netease.xml.XmlStreamWriter;
import com.netease.xml.XmlWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Every member is static, so callers use the class through its name without creating an instance.
 */
public class RequestBuilder {

    static final boolean DEBUG_FLAG = false;

    /**
     * These are public and not final, so any code can reassign them. SESSION_ID_KEY is read by
     * createSessionRequest as the PRIS-Session header, so a new value changes every later login
     * request.
     */
    public static String ANONYMOUS_NAME;
    public static String ANONYMOUS_ID;
    public static String SESSION_ID_KEY;

    static {
        // The values are assigned in a static initializer, so they are in place once the class is
        // initialized, before any factory method can read them.
        ANONYMOUS_NAME = "anonymous";
        ANONYMOUS_ID = "anonymous";
        SESSION_ID_KEY = "android_pris_login_seesion_id";
    }

    /**
     * Delegates entirely to AtomXmlCreator.buildFavoriteAddFeed with the given string and returns
     * whatever element that produces; no parsing happens in this class.
     */
    public static XmlElement parseElement(String xmlContent) {
        return AtomXmlCreator.buildFavoriteAddFeed(xmlContent);
    }

    /**
     * Appends a fixed path to the book base URL and uses the one-argument PrisRequest constructor,
     * unlike the POST builders below. The no-cache header asks caches along the way not to answer
     * with a stored copy.
     */
    public static PrisRequest createRdpcRequest() {
        String url = PrisConfig.getBook() + "/getRDPC.atom";
        PrisRequest request = new PrisRequest(url);
        request.addHeader("Accept", "*/*");
        request.addHeader("Cache-Control", "no-cache");
        return request;
    }

    public static PrisRequest createUpdateRequest(AtomEntry entry, XmlElement element,
            String ext, String sig) {
        // The entry's own subscription href is used when present; only a null href falls back to
        // the generic subscribe-add endpoint, and an empty string is not treated as missing.
        String url = entry.getCustomizationSubHref();
        if (url == null) {
            url = PrisConfig.getSubAdd();
        }
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");
        // The body combines the entry's id, title, customization type name and customization id
        // with the optional element and ext, all serialized to bytes by AtomXmlCreator.
        byte[] content = AtomXmlCreator.subscribeBytes(entry.getId(),
                entry.getTitle(),
                entry.getCustomizationTypeName(),
                entry.getCustomizationId(), element, ext);
        // ByteArrayEntity wraps the array as the request body; the Content-Type header set above
        // is what labels that body as Atom XML for the server.
        ByteArrayEntity entity = new ByteArrayEntity(content);
        request.setEntity(entity);
        return request;
    }

    public static PrisRequest createSubscribeRequest(Subscribe subscribe, XmlElement element,
            String ext, String sig) {
        // Uses the same fallback rule as createUpdateRequest: the account token serves as the URL
        // unless it is null, in which case the subscribe-add endpoint is used.
        String url = subscribe.getAccountToken();
        if (url == null) {
            url = PrisConfig.getSubAdd();
        }
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");
        // The field mapping parallels createUpdateRequest: uid takes the id slot, the account type
        // name the type slot and the account name the customization id slot.
        byte[] content = AtomXmlCreator.subscribeBytes(subscribe.getUid(),
                subscribe.getTitle(),
                subscribe.getAccountTypeName(),
                subscribe.getAccountName(), element, ext);
        ByteArrayEntity entity = new ByteArrayEntity(content);
        request.setEntity(entity);
        return request;
    }

    /**
     * Favorite-add POST whose body is the article record plus ext, serialized by
     * AtomXmlCreator.favoriteAddDataBytes.
     */
    public static PrisRequest createEntityRequest(ArticleRecord entity, String ext, String sig) {
        String url = PrisConfig.getFavoriteAdd();
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");
        byte[] content = AtomXmlCreator.favoriteAddDataBytes(entity, ext);
        ByteArrayEntity byteEntity = new ByteArrayEntity(content);
        request.setEntity(byteEntity);
        return request;
    }

    public static PrisRequest createUserInfoRequest(UserInfo usrInfo, String ext, String sig) {
        String url = PrisConfig.getPrisUserModifyInfo();
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        // Unlike most POST builders in this class, no Content-Type header is set here; only a
        // no-cache header is added, after the entity.
        byte[] content = AtomXmlCreator.userInfoUpdateBytes(usrInfo);
        ByteArrayEntity entity = new ByteArrayEntity(content);
        request.setEntity(entity);
        request.addHeader("Cache-Control", "no-cache");
        return request;
    }

    public static PrisRequest createItemRequest(AtomResult result, XmlElement modifyList, String ext,
            String sig) {
        // Sends the whole subscription result together with the modify list in one body to the
        // subscribe-add endpoint.
        String url = PrisConfig.getSubAdd();
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");
        byte[] content = AtomXmlCreator.subscriptionBytes(result, modifyList, ext);
        ByteArrayEntity entity = new ByteArrayEntity(content);
        request.setEntity(entity);
        return request;
    }

    public static PrisRequest createOrderRequest(AtomResult orderedList, MblogRequest items,
            String ext, String sig) {
        // Targets the subscribe-delete endpoint; the ordered list and the items both go into the
        // single body built by subscriptionDeleteBytes.
        String url = PrisConfig.getSubDel();
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");
        byte[] content = AtomXmlCreator.subscriptionDeleteBytes(orderedList, items, ext);
        ByteArrayEntity entity = new ByteArrayEntity(content);
        request.setEntity(entity);
        return request;
    }

    public static PrisRequest createBookRequest(AtomResult item, String ext, String sig) {
        // Favorite-delete POST built from a whole AtomResult; createCatalogRequest targets the
        // same endpoint but builds its body from a namespace and an id.
        String url = PrisConfig.getFavoriteDel();
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");
        byte[] content = AtomXmlCreator.favoriteDeleteFromBundleBytes(item, ext);
        ByteArrayEntity entity = new ByteArrayEntity(content);
        request.setEntity(entity);
        return request;
    }

    // Posts the element when one is given, otherwise issues a plain request.
    public static PrisRequest createElementRequest(String href, XmlElement element, String ext,
            String sig) {
        PrisRequest request;
        // Only the POST branch sets the Atom Content-Type header; the fallback request has neither
        // that header nor an entity.
        if (element != null) {
            request = new PrisRequest(href, HttpMethod.POST);
            request.addHeader("Content-Type", "application/atom+xml");
            byte[] content = AtomXmlCreator.toXmlBytes(element);
            ByteArrayEntity entity = new ByteArrayEntity(content);
            request.setEntity(entity);
        } else {
            request = new PrisRequest(href);
        }
        return request;
    }

    // Posts the data when it is given, otherwise issues a plain request.
    public static PrisRequest createMblogPostRequest(String href, MblogRequest data, String ext,
            String sig) {
        PrisRequest request;
        if (data != null) {
            request = new PrisRequest(href, HttpMethod.POST);
            request.addHeader("Content-Type", "application/atom+xml");
            // The cast to XmlElement throws ClassCastException at run time if data is not actually
            // an XmlElement.
            byte[] content = AtomXmlCreator.toXmlBytes((XmlElement) data);
            ByteArrayEntity entity = new ByteArrayEntity(content);
            request.setEntity(entity);
        } else {
            request = new PrisRequest(href);
        }
        return request;
    }

    public static PrisRequest createSessionRequest(String ext, String sig) {
        // The login request carries no-cache, the session key as the PRIS-Session header, and the
        // device's unique id as the did parameter.
        String url = PrisConfig.getPrisLogin();
        PrisRequest request = new PrisRequest(url);
        request.addHeader("Cache-Control", "no-cache");
        request.addHeader("PRIS-Session", SESSION_ID_KEY);
        // The context comes from RequestManager's singleton at the moment this builder runs, and
        // PhoneUtil derives the device id from that context.
        String uniqueId = PhoneUtil.getUniqueId(RequestManager.getInstance().getContext());
        request.addParam("did", uniqueId);
        return request;
    }

    public static PrisRequest createImageUploadRequest(String ext, String sig, Bitmap img,
            String format) {
        String url = PrisConfig.getPrisUserModifyIcon();
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        CompressFormat compFormat = null;
        try {
            if (format == null) {
                format = "image/jpg";
            }
            // CompressFormat.valueOf takes an enum constant name such as JPEG or PNG, so the MIME
            // subtype is upper-cased to match it. A subtype with no constant, like "jpg" in the
            // default "image/jpg", makes it throw. The catch then leaves compFormat null, so the
            // JPEG branch below runs and sets the Content-Type header itself.
            compFormat = CompressFormat.valueOf(
                    format.substring(format.indexOf('/') + 1).toUpperCase(Locale.US));
            // Reached only when valueOf succeeded, so the caller's own format becomes the header:
            // image/png gives subtype PNG, CompressFormat.PNG and header image/png. A format with
            // no slash makes indexOf return -1, so the whole string is upper-cased, e.g. png gives
            // PNG and the header png.
            request.addHeader("Content-Type", format);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The whole compressed image is held in memory before it is wrapped. Quality 100 is passed
        // in both branches; Android's compressor ignores quality for lossless PNG.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // In the fallback the body is JPEG and the header is image/jpg, so body and header agree
        // even when the caller's format could not be mapped to a CompressFormat.
        if (compFormat == null) {
        	img.compress(CompressFormat.JPEG, 100, stream);
        	request.addHeader("Content-Type", "image/jpg");
        } else {
        	img.compress(compFormat, 100, stream);
        }
        ByteArrayEntity entity = new ByteArrayEntity(stream.toByteArray());
        request.setEntity(entity);
        return request;
    }


    public static PrisRequest createEntryRequest(String href, String idText, VoteDirection vote,
            String summary, String ext, String sig) {
        // POSTs an Atom entry carrying the id, ext, summary and vote direction; the content type
        // names the entry subtype.
        PrisRequest request = new PrisRequest(href, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml;type=entry");
        byte[] content = AtomXmlCreator.bumpBytes(idText, ext, summary, vote);
        ByteArrayEntity entity = new ByteArrayEntity(content);
        request.setEntity(entity);
        return request;
    }

    public static PrisRequest createSearchRequest(String href, String query,MblogRequest data,int startPage , String ext, String sig) {
    	// Fills the URI template placeholders. A startPage below 1 is clamped, so 0 or -3 becomes
    	// 1 while 4 stays 4, and a placeholder missing from href leaves the string unchanged.
    	String searchUrl = href.replace("{startPage?}", (""+ (startPage < 1 ? 1 : startPage)));
    	// The single-argument URLEncoder.encode uses the platform default charset and turns spaces
    	// into plus signs, so "a b" becomes a+b. The query must not be null, or encode throws
    	// NullPointerException.
    	searchUrl = searchUrl.replace("{searchTerms}",  URLEncoder.encode(query));
        PrisRequest request ;
        // Makes the same POST-or-plain choice as createMblogPostRequest, but against the filled-in
        // search URL instead of the raw href.
        if (data != null) {
        	request = new PrisRequest(searchUrl, HttpMethod.POST);
            request.addHeader("Content-Type", "application/atom+xml");
            byte[] content = AtomXmlCreator.toXmlBytes((XmlElement) data);
            ByteArrayEntity entity = new ByteArrayEntity(content);
            request.setEntity(entity);
        }else {
        	request = new PrisRequest(searchUrl);
		}
        return request;
    }

    public static PrisRequest createDeleteRequest(String href, String tag,MblogRequest entry , String ext, String sig) {
        // id and op=del are added as request parameters while the entry is also serialized as the
        // body; no Content-Type header is set on this request.
        PrisRequest request = new PrisRequest(href, HttpMethod.POST);
        request.addParam("id", tag);
        request.addParam("op", "del");
        byte[] content = AtomXmlCreator.contentBytes(entry);
        ByteArrayEntity entity = new ByteArrayEntity(content);
        request.setEntity(entity);
        return request;
    }

    public static PrisRequest createEditRequest(String href,String idText, MblogRequest entry, String title,   String summary , String sig) {
    	// POSTs one Atom body built by entryBytes from the id, title, summary and entry.
    	PrisRequest request = new PrisRequest(href, HttpMethod.POST);
    	request.addHeader("Content-Type", "application/atom+xml");
    	byte[] content = AtomXmlCreator.entryBytes(idText, title,summary,entry);
    	ByteArrayEntity entity = new ByteArrayEntity(content);
    	request.setEntity(entity);
    	return request;
    }
    
    public static PrisRequest createGetRequest(String href,String ext, String sig) {
    	// Plain request to href with no headers and no body.
    	return new PrisRequest(href);
    }
    public static PrisRequest createRemoveIdRequest(String href, String idText,
            String ext, String sig) {
        // Deletion is expressed only through the id and op=del parameters; this POST carries no
        // entity.
        PrisRequest request = new PrisRequest(href, HttpMethod.POST);
        request.addParam("id", idText);
        request.addParam("op", "del");
        return request;
    }

    public static PrisRequest createEntryPostRequest(String href, String idText, String ext,
            String summary, String sig) {
        // ext, summary and idText are passed to commentBytes in that order, which differs from
        // this method's parameter order.
        PrisRequest request = new PrisRequest(href, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml;type=entry");
        byte[] content = AtomXmlCreator.commentBytes(ext, summary, idText);
        ByteArrayEntity entity = new ByteArrayEntity(content);
        request.setEntity(entity);
        return request;
    }

    public static PrisRequest createRatingRequest(String href, String idText, String urlText,
            float rating, String ext, String sig) {
        // The float rating reaches rankingBytes unchanged, together with the id, ext and URL text.
        PrisRequest request = new PrisRequest(href, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml;type=entry");
        byte[] content = AtomXmlCreator.rankingBytes(idText, ext, urlText, rating);
        ByteArrayEntity entity = new ByteArrayEntity(content);
        request.setEntity(entity);
        return request;
    }

    public static PrisRequest createBatchRequest(String href, String idText, String ext,
            MblogRequest entries, String title, String summary, String sig) {
        // Builds the same kind of entry body as createEntryPostRequest, with a title and the
        // entries added.
        PrisRequest request = new PrisRequest(href, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml;type=entry");
        byte[] content = AtomXmlCreator.commentEntryBytes(ext, summary, idText, title, entries);
        ByteArrayEntity entity = new ByteArrayEntity(content);
        request.setEntity(entity);
        return request;
    }

    public static PrisRequest createUpdateEntryRequest(String href, String idText, String ext,
            String summary, String title, String sig) {
        // Arguments go to sharingBytes as id, title, ext, summary, which is not the order of this
        // method's own parameters.
        PrisRequest request = new PrisRequest(href, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml;type=entry");
        byte[] content = AtomXmlCreator.sharingBytes(idText, title, ext, summary);
        ByteArrayEntity entity = new ByteArrayEntity(content);
        request.setEntity(entity);
        return request;
    }

    public static PrisRequest createStringArrayRequest(String ext, String[] books) {
        // POSTs the book id array with ext to the book base URL itself, without the path suffixes
        // used by the other book builders.
        PrisRequest request = new PrisRequest(
                PrisConfig.getBook(), HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");
        byte[] content = AtomXmlCreator.booksBytes(ext, books);
        ByteArrayEntity entity = new ByteArrayEntity(content);
        request.setEntity(entity);
        return request;
    }

    public static PrisRequest createLinkedListRequest(LinkedList<AtomEntry> list, String name,
            String id, String content, String email) {
        // Report POST whose body is built from the entry list, name, id and content by
        // reportBytes.
        String url = PrisConfig.getIllegalReport();
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");
        byte[] data = AtomXmlCreator.reportBytes(list, name, id, content);
        ByteArrayEntity entity = new ByteArrayEntity(data);
        request.setEntity(entity);
        return request;
    }

    public static PrisRequest createListUploadRequest(List<RequestInfo> accounts) {
        // Sends the accounts, serialized by accountsBytes, to the SNS sync endpoint.
        String uploadUrl = PrisConfig.getSnsSync();
        PrisRequest request = new PrisRequest(uploadUrl, HttpMethod.POST);
        byte[] content = AtomXmlCreator.accountsBytes(accounts);
        ByteArrayEntity entity = new ByteArrayEntity(content);
        request.setEntity(entity);
        request.addHeader("Content-Type", "application/atom+xml");
        return request;
    }

    public static PrisRequest createListWithXmlRequest(List<Subscribe> ids, XmlElement group,
            String ext, String sig) {
        // Refresh POST whose body combines the subscription list with the group element.
        String url = PrisConfig.getSubRefresh();
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");
        byte[] content = AtomXmlCreator.subscribeListBytes(ids, group, ext);
        ByteArrayEntity entity = new ByteArrayEntity(content);
        request.setEntity(entity);
        return request;
    }

    public static PrisRequest createReportRequest(List<String> users, ReportInfo deviceInfo,
            int netState, int interval, int totalStorage) {
        String url = PrisConfig.getStatisticsReport();
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");
        // The XML is built here rather than by AtomXmlCreator: a tree rooted at reports is
        // assembled first, then emitted into the in-memory stream.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(stream);
        // The root holds six device fields, then one offline_report with net, sources, hide/times
        // and result children.
        XmlElement reports = writer.startElement("reports", null);
        reports.createChild("account", deviceInfo.getAccount());
        reports.createChild("id", deviceInfo.getUserId());
        reports.createChild("os", deviceInfo.getOs());
        reports.createChild("os_version", deviceInfo.getOsVersion());
        reports.createChild("ver", deviceInfo.getVersion());
        reports.createChild("product", deviceInfo.getProduct());
        XmlElement report = reports.createChild("offline_report", null);
        report.createChild("net", String.valueOf(netState));
        XmlElement sources = report.createChild("sources", null);
        // Each user string becomes one source child; an empty list leaves sources with no
        // children, and a null list throws NullPointerException in the for-each.
        for (String src : users) {
            sources.createChild("source", src);
        }
        XmlElement hide = report.createChild("hide", null);
        hide.createChild("times", String.valueOf(interval));
        // The three int arguments are written as decimal text, e.g. interval 30 gives times "30"
        // and totalStorage 2048 gives result "2048".
        report.createChild("result", String.valueOf(totalStorage));
        // writeAll runs before toByteArray so that the stream holds the finished document when its
        // bytes are copied into the entity.
        writer.writeAll();
        ByteArrayEntity entity = new ByteArrayEntity(stream.toByteArray());
        request.setEntity(entity);
        return request;
    }

    public static PrisRequest createBookUpdatedRequest(String[] fileMd5s) {
        String url = PrisConfig.getBook() + "/getBookUpdated.atom";
        // POSTs the file MD5 strings, serialized by booksBytesFromArray, to the book updated-check
        // path.
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");
        byte[] content = AtomXmlCreator.booksBytesFromArray(fileMd5s);
        ByteArrayEntity entity = new ByteArrayEntity(content);
        request.setEntity(entity);
        return request;
    }

    public static HttpRequest createErrorReportRequest(int errorcode, String url, String ext) {
        PrisRequest request = null;
        String errUrl = PrisConfig.getErrReport();
        // Returns null when PrisConfig has no error-report URL, so callers must handle a null
        // request.
        if (errUrl != null) {
            request = new PrisRequest(errUrl, HttpMethod.POST);
            request.addHeader("Content-Type", "application/atom+xml");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            XmlWriter writer = new XmlStreamWriter(stream);
            XmlElement errors = writer.startElement("errors", null);
            // The http element carries code and href as attributes and ext as its text, e.g.
            // errorcode 404 gives code="404".
            XmlElement http = errors.addEmptyChild("http");
            http.addAttribute("code", String.valueOf(errorcode));
            http.addAttribute("href", url);
            http.setValue(ext);
            writer.writeAll();
            ByteArrayEntity entity = new ByteArrayEntity(stream.toByteArray());
            request.setEntity(entity);
        }
        return request;
    }

    public static HttpRequest createFeedbackRequest(long id, String name, String title, String content, String fileId) {
    	String url = "http://feedback.example/ft/commentInner.fb";
    	// Form-encoded POST to a fixed feedback URL, built as a plain HttpRequest rather than a
    	// PrisRequest.
    	HttpRequest request = new HttpRequest(url, HttpMethod.POST);
    	request.addHeader("Content-Type", "application/x-www-form-urlencoded");
    	// X-User-Agent carries the device model taken from android.os.Build.
    	request.addHeader("X-User-Agent", android.os.Build.MODEL);
    	String resolution = Utils.getScreenResolution(RequestManager.getInstance()
                .getContext());
        String androidVersion = "androidPad/" + android.os.Build.VERSION.RELEASE;
    	String client = Utils.getAppVersionName(RequestManager.getInstance().getContext());
        List<NameValuePair> params = new ArrayList<NameValuePair>();
    	params.add(new BasicNameValuePair("feedbackId", String.valueOf(id)));
    	params.add(new BasicNameValuePair("productId", "YOUR_PRODUCT_ID"));
    	// Joins screen resolution, OS string and app version with semicolons: for resolution R,
    	// release V and client C the value is R;androidPad/V;PRIS/C.
    	params.add(new BasicNameValuePair("resolution", resolution + ";" +  androidVersion + ";" +"PRIS/" + client));
    	params.add(new BasicNameValuePair("userName", name));
    	// title is sent only when it is non-null; userName and content are always added.
    	if(title != null) {
    		params.add(new BasicNameValuePair("title", title));
    	}
    	params.add(new BasicNameValuePair("content", content));
    	// A non-null fileId adds the uploaded file reference with the same fixed file name that
    	// createLogUploadRequest uploads.
    	if (fileId != null) {
    		params.add(new BasicNameValuePair("fileId", fileId));
    		params.add(new BasicNameValuePair("fileName", "pris_log.zip"));
    	}
    	UrlEncodedFormEntity entity;
		try {
			// Parameters are encoded as GB2312. If the charset is unsupported, the exception is
			// only printed and the request is returned without an entity.
			entity = new UrlEncodedFormEntity(params, "GB2312");
			request.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	return request;
    }

    public static HttpRequest createStatReportRequest(Action action, String id, String meta) {
        // Delegates construction to StatReporter.report, passing null for the two middle
        // arguments, then adds no-cache to the returned request.
        HttpRequest request = StatReporter
                .report(action, id, null, null, meta);
        request.addHeader("Cache-Control", "no-cache");
        return request;
    }

    public static HttpRequest createSourceRequest(String id, boolean isNight, boolean isVerical) {
        String mainHost = PrisConfig.getPrisShortUrl();
        PrisRequest request = null;
        // Returns null when either the short-URL host or the id is missing; nurl=1 and ourl=1 are
        // added only when their flags are true.
        if (mainHost != null && id != null) {
            request = new PrisRequest(mainHost);
            request.addParam("sourceid", id);
            if (isNight) {
                request.addParam("nurl", "1");
            }
            if (isVerical) {
                request.addParam("ourl", "1");
            }
        }
        return request;
    }

    public static HttpRequest createSubmitListRequest(List<Subscribe> deletes,
			String ext, String sig) {
    	 String url = PrisConfig.getSaveSubSequence();
    	 PrisRequest request = new PrisRequest(url, HttpMethod.POST);
    	 request.addHeader("Content-Type", "application/atom+xml");
         // Unlike most builders here, both ext and sig are passed on, into the body built by
         // subSourcesFromListBytes.
         byte[] content = AtomXmlCreator.subSourcesFromListBytes(deletes, ext, sig);
         ByteArrayEntity entity = new ByteArrayEntity(content);
         request.setEntity(entity);
         return request;
	}

	public static PrisRequest createServiceUrlRequest() {
        // Uses a fixed service-URL address and does not read any endpoint from PrisConfig.
        return new PrisRequest("http://reader.example/getServiceUrl.atom");
    }

    public static PrisRequest createFetchRequest(AtomResult subscribeList, XmlElement groups, String ext, String sig) {
		// Refresh POST like createListWithXmlRequest, but the body is built from an AtomResult and
		// groups by listSubscriptionBytes.
		String newUrl = PrisConfig.getSubRefresh();
		PrisRequest request = new PrisRequest(newUrl, HttpMethod.POST);
		request.addHeader("Content-Type", "application/atom+xml");
		byte[] content = AtomXmlCreator.listSubscriptionBytes(subscribeList, groups, ext);
		ByteArrayEntity entity = new ByteArrayEntity(content);
		request.setEntity(entity);
		return request;
	}

    public static PrisRequest createUsernameRequest(String name) {
        String url = PrisConfig.getPrisUserGet();
        // User lookup sent with the username parameter and no-cache.
        PrisRequest request = new PrisRequest(url);
        request.addHeader("Accept", "*/*");
        request.addHeader("Cache-Control", "no-cache");
        request.addParam("username", name);
        return request;
    }

   
    
    public static PrisRequest createEntityPostRequest(String href, MblogRequest entry, String summary , String sig) {
    	// Sends the same contentBytes body as createDeleteRequest, but with an Atom Content-Type
    	// and without the id and op parameters.
    	PrisRequest request = new PrisRequest(href, HttpMethod.POST);
    	request.addHeader("Content-Type", "application/atom+xml");
    	byte[] content = AtomXmlCreator.contentBytes(entry);
    	ByteArrayEntity entity = new ByteArrayEntity(content);
    	request.setEntity(entity);
    	return request;
    }

    public static PrisRequest createProtocolRequest(String type, String version) {
        String url = PrisConfig.getPrisSubList();
        PrisRequest request = new PrisRequest(url);
        // Sends a fixed protocol parameter to the subscription-list endpoint.
        request.addParam("protocol", "1.2.2");
        return request;
    }

    public static PrisRequest createCatalogRequest(String namespace, String id,
            String chapters) {
        // Favorite-delete built from only a namespace and an id; createBookRequest hits the same
        // endpoint with a whole AtomResult.
        String url = PrisConfig.getFavoriteDel();
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");
        byte[] content = AtomXmlCreator.favoriteDeleteBytes(namespace, id);
        ByteArrayEntity entity = new ByteArrayEntity(content);
        request.setEntity(entity);
        return request;
    }

    public static PrisRequest createPutEditRequest(String href, String ext, String title,
            String summary, String cdata) {
        // This is the only builder that uses PUT; op=edit is added as a parameter alongside an
        // entry body built from ext, title and cdata.
        PrisRequest request = new PrisRequest(href, HttpMethod.PUT);
        request.addHeader("Content-Type", "application/atom+xml;type=entry");
        byte[] content = AtomXmlCreator.updateContentBytes(ext, title, cdata);
        ByteArrayEntity entity = new ByteArrayEntity(content);
        request.setEntity(entity);
        request.addParam("op", "edit");
        return request;
    }

    public static PrisRequest createBuyBookRequest(String ext, String[] bookIds) {
    	// Uses the same body builder as createStringArrayRequest, sent to the buy path instead.
    	String url = PrisConfig.getBook() + "/buyBook.atom";
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");
        byte[] content = AtomXmlCreator.booksBytes(ext, bookIds);
        ByteArrayEntity entity = new ByteArrayEntity(content);
        request.setEntity(entity);
        return request;
    }
    
    public static PrisRequest createCanBuyStatusRequest(String[] books) {
        // Uses the same body shape as createBookUpdatedRequest, sent to the can-buy status path.
        String url = PrisConfig.getBook() + "/getCanBuyStatus.atom";
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");
        byte[] content = AtomXmlCreator.booksBytesFromArray(books);
        ByteArrayEntity entity = new ByteArrayEntity(content);
        request.setEntity(entity);
        return request;
    }

	public static HttpRequest createSubmitRequest(AtomResult item, String serverTime, String mid) {
		// Save-sequence POST whose body is built from an AtomResult, the server time and mid.
		String url = PrisConfig.getSaveSubSequence();
		PrisRequest request = new PrisRequest(url, HttpMethod.POST);
		request.addHeader("Content-Type", "application/atom+xml");
        byte[] content = AtomXmlCreator.subSourcesBytes(item, serverTime, mid);
        ByteArrayEntity entity = new ByteArrayEntity(content);
        request.setEntity(entity);
		return request;
	}

    public static HttpRequest createArticleRequest(String href, boolean isNight, boolean isVerical) {
        String mainHost = PrisConfig.getPrisShortUrl();
        PrisRequest request = null;
        // Mirrors createSourceRequest but sends articleid; returns null when the host or href is
        // missing.
        if (mainHost != null && href != null) {
            request = new PrisRequest(mainHost);
            request.addParam("articleid", href);
            if (isNight) {
                request.addParam("nurl", "1");
            }
            if (isVerical) {
                request.addParam("ourl", "1");
            }
        }
        return request;
    }

    public static PrisRequest createMidRequest(String mid, String easyreadId) {
        String url = PrisConfig.getSubRecommend();
        PrisRequest request = new PrisRequest(url);
        // mid comes from StringUtils.getMid for the app context and is added only when non-empty;
        // TextUtils.isEmpty treats null and an empty string alike.
        String m = StringUtils.getMid(RequestManager.getInstance().getContext());
        if (!TextUtils.isEmpty(m)) {
            request.addParam("mid", m);
        }
        return request;
    }

    public static PrisRequest createAtomRequest(String url, String ext, String sig) {
        // Plain request to url carrying an Atom Content-Type header but no body.
        PrisRequest request = new PrisRequest(url);
        request.addHeader("Content-Type", "application/atom+xml");
        return request;
    }

	public static PrisRequest createSyncRequest(String xmlns, String id,
			String title, String content, String extras) {
		// Report POST to the illegal-report endpoint; the body is built from namespace, id, title
		// and content by reportEntryBytes.
		String url = PrisConfig.getIllegalReport();
		PrisRequest request = new PrisRequest(url, HttpMethod.POST);
		request.addHeader("Content-Type", "application/atom+xml");
		byte[] data = AtomXmlCreator.reportEntryBytes(xmlns, id, title, content);
		ByteArrayEntity entity = new ByteArrayEntity(data);
		request.setEntity(entity);
		return request;
	}

	public static PrisRequest createDpcRequest(String txt, String[] books) {
        // POSTs the text value and the book ids to the DPC path of the book base URL.
        String url = PrisConfig.getBook() + "/getDPC.atom";
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");
        byte[] content = AtomXmlCreator.booksDetailBytes(txt, books);
        ByteArrayEntity entity = new ByteArrayEntity(content);
        request.setEntity(entity);
        return request;
	}

	public static HttpRequest createLogUploadRequest() {
		String url = "http://feedback.example/ft/file.fb?op=up";
		PrisRequest request = new PrisRequest(url, HttpMethod.POST);
		FilePart part = null;
		File upload = null;
		// The zipped log is looked up first, and the file object is fetched only when it exists;
		// otherwise upload stays null.
		boolean hasZip = Logger.isLogAvailable("pris_log.zip");
		if(hasZip) {
			upload = Logger.getLogFile("pris_log.zip");
			Logger.log("createPostLogReqeust upload=", upload.toString());
		} else {
			Logger.log("createPostLogReqeust()", "zip fail");
		}
		try {
			// The form field is Filedata and the file name pris_log.zip, which matches the
			// fileName that createFeedbackRequest sends.
			part = new FilePart("Filedata", "pris_log.zip", upload, "application/zip", null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The multipart body holds exactly one part, the log file part built above.
		MultipartEntity entity = new MultipartEntity(new EntityPart[]{part});
		request.setEntity(entity);
		return request;
	}

	public static HttpRequest createHelpRequest(String msgid) {
		String url = PrisConfig.getInfoGet();
        PrisRequest request = null;
        // Returns null without an info URL; id, mid and msgid are each added only when non-null,
        // and the context comes from ShareTextFormatter rather than RequestManager.
        if (url != null) {
            request = new PrisRequest(url);
            String uid = PhoneUtil.getUniqueId(ShareTextFormatter.getAppContext());
            if (uid != null) {
                request.addParam("id", uid);
            }
            String mid = StringUtils.getMid(ShareTextFormatter.getAppContext());
            if (mid != null) {
                request.addParam("mid", mid);
            }
            if (msgid != null){
                request.addParam("msgid", msgid);
            }
        }
        return request;
	}

	public static HttpRequest createUrlRequest(String url, boolean isNight, boolean isVerical) {
        String mainHost = PrisConfig.getPrisShortUrl();
        PrisRequest request = null;
        // A third variant of the short-URL builder that sends the url parameter; returns null when
        // the host or url is missing.
        if (mainHost != null && url != null) {
            request = new PrisRequest(mainHost);
            request.addParam("url", url);
            if (isNight) {
                request.addParam("nurl", "1");
            }
            if (isVerical) {
                request.addParam("ourl", "1");
            }
        }
        return request;
	}

	public static PrisRequest createDefaultRequest() {
		String url = PrisConfig.getSnsSync();
        // Plain request to the SNS sync endpoint with an Atom Content-Type header.
        PrisRequest request = new PrisRequest(url);
        request.addHeader("Content-Type", "application/atom+xml");
        return request;
	}

	public static PrisRequest createUrlOnlyRequest(String categories) {
        // The argument itself is used as the request URL.
        return new PrisRequest(categories);
	}

	public static PrisRequest createPathRequest(String id, String copyright) {
        // Requests the fixed favorite-get endpoint from PrisConfig.
        return new PrisRequest(PrisConfig.getFavoriteGet());
	}

	public static PrisRequest createRawRequest(String suid, String id, String rank) {
        // suid itself is used as the request URL.
        return new PrisRequest(suid);
	}

	public static PrisRequest createPostOnlyRequest(String namespace, String id) {
        String url = PrisConfig.getFavoriteAdd();
        // POST with an Atom Content-Type header but no entity attached.
        PrisRequest request = new PrisRequest(url, HttpMethod.POST);
        request.addHeader("Content-Type", "application/atom+xml");
        return request;
	}

	public static PrisRequest createPlainRequest(String role, String id, String mblog) {
        // role itself is used as the request URL.
        String url = role;
        PrisRequest request = new PrisRequest(url);
        request.addHeader("Content-Type", "application/atom+xml");
        return request;
	}

	public static PrisRequest createRandRequest(String feedid, String favid) {
		String url = PrisConfig.getSubSummary();
		PrisRequest request = new PrisRequest(url);
		request.addHeader("Cache-Control", "no-cache");

		StringBuffer rand = new StringBuffer();
		Random rd = new Random();
		// The rand value is the current time in milliseconds followed by a random int that may be
		// negative, e.g. time 1000 and int -42 give "1000-42". This makes each request URL differ.
		rand.append(System.currentTimeMillis()).append(rd.nextInt());
		request.addParam("rand", rand.toString());
		return request;
	}

	public static PrisRequest createBareRequest(String url, String ext, String sig) {
        // Behaves the same as createAtomRequest: url with an Atom Content-Type and no body.
        PrisRequest request = new PrisRequest(url);
        request.addHeader("Content-Type", "application/atom+xml");
        return request;
	}

	public static PrisRequest createHostRequest(String ext, String sig) {
        // Requests the fixed cover-image endpoint from PrisConfig.
        return new PrisRequest(PrisConfig.getPrisCoverImage());
	}

	public static PrisRequest createSimpleRequest(String message, String id, String state) {
        // message itself is used as the request URL.
        String url = message;
        PrisRequest request = new PrisRequest(url);
        request.addHeader("Content-Type", "application/atom+xml");
        return request;
	}

	public static PrisRequest createHeaderRequest(String truncated, String documentId) {
        // Requests the book-capability endpoint with an Atom Content-Type header.
        String url = PrisConfig.getBookCapability();
        PrisRequest request = new PrisRequest(url);
        request.addHeader("Content-Type", "application/atom+xml");
        return request;
	}

	public static PrisRequest createAtomOnlyRequest(String field, String id, String xmls) {
        // field itself is used as the request URL.
        String url = field;
        PrisRequest request = new PrisRequest(url);
        request.addHeader("Content-Type", "application/atom+xml");
        return request;
	}

	public static PrisRequest createAtomGetRequest(String url, String feedid, String favid) {
        // url is requested as-is with an Atom Content-Type header.
        PrisRequest request = new PrisRequest(url);
        request.addHeader("Content-Type", "application/atom+xml");
        return request;
	}

	public static PrisRequest createAtomFetchRequest(String url, String feedid, String favid) {
        // Same shape as createAtomGetRequest: url as-is with an Atom Content-Type header.
        PrisRequest request = new PrisRequest(url);
        request.addHeader("Content-Type", "application/atom+xml");
        return request;
	}

	public static PrisRequest createEpubRequest(String src, String dir, String eulId) {
        PrisRequest request = null;
        // Uses the three-argument constructor with an explicit GET and false, and the
        // Accept-Encoding header asks the server for deflate only.
        request = new PrisRequest(src, HttpMethod.GET, false);
        request.addHeader("Content-Type", "application/epub+zip");
        request.addHeader("Accept-Encoding", "deflate");
        return request;
    }
}
