/*
 * Builds XML request bodies, mostly Atom feeds and entries that also use a pris namespace, and
 * serializes each one into a byte array. Each serializer creates a ByteArrayOutputStream with an
 * XmlStreamWriter, assembles an XmlElement tree through the private helpers, points the writer at
 * the root with setCurrent, and calls writeAll once the tree is complete. Every entry made by
 * createEntryElement carries a pris:devinfo element holding the device id, which is read from
 * PhoneUtil using the RequestManager singleton's context, so RequestManager must be usable before
 * these methods run. Several of the list builders drop items whose id is "-1".
 */
package com.netease.pris.protocol;

import com.netease.pris.transaction.RequestManager;
import com.netease.note.core.RequestInfo;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.AtomUpdated;
import com.netease.pris.atom.FeedDocument;
import com.netease.pris.atom.MblogRequest;
import com.netease.pris.atom.VoteDirection;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.StringUtils;
import com.netease.xml.XmlElement;
import com.netease.xml.XmlStreamWriter;
import com.netease.xml.XmlWriter;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AtomXmlCreator {
    static String TAG = "ATOMXMLCreator";

    /**
     * Creates a feed root that declares the Atom default namespace and the pris prefix, then
     * appends children in a fixed order: optional header, optional id, title, optional
     * pris:devinfo, author and optional self link. The title child is always created. The author
     * element is always present, but it gets a name child only when authName is non-null. A null
     * devInfo leaves out the devinfo element, which favoriteDeleteBytes relies on.
     */
    private static XmlElement buildFeed(XmlElement header, String fid,
            String title, String authName, String link, String devInfo) {
        XmlElement root = new XmlElement("feed");
        root.addAttribute("xmlns", "http://www.w3.org/2005/Atom");
        root.addAttribute("xmlns:pris", "http://www.163.com/pris/1.0");
        if (header != null) {
            root.addChild(header);
        }
        if (fid != null) {
            root.createChild("id", fid);
        }
        root.createChild("title", title);
        if (devInfo != null) {
            XmlElement info = root.addEmptyChild("pris:devinfo");
            info.addAttribute("id", devInfo);
        }
        XmlElement author = root.addEmptyChild("author");
        if (authName != null) {
            author.createChild("name", authName);
        }
        if (link != null) {
            XmlElement linkElement = root.addEmptyChild("link");
            linkElement.addAttribute("rel", "self");
            linkElement.addAttribute("type", "application/atom+xml");
            linkElement.addAttribute("href", link);
        }
        return root;
    }

    /**
     * Wraps request.entries in a feed. The authName parameter becomes the feed title. When
     * request.feed is non-null, its id text becomes the feed id and its author name becomes the
     * feed author. When it is null, both are left out. The title parameter is reused as each
     * entry's author name, so a null title produces entries with no author element.
     */
    private static XmlElement buildSubscriptionFeed(AtomResult request,
            XmlElement header, String authName, String title, String link) {
        XmlElement root;
        if (request.feed == null) {
            root = buildFeed(header, null, authName, null, link,
                    getDeviceId());
        } else {
            root = buildFeed(header, request.feed.getIdText(), authName,
                    request.feed.getAuthorName(), link, getDeviceId());
        }

        Iterator<AtomEntry> it = request.entries.iterator();
        while (it.hasNext()) {
            AtomEntry entry = it.next();
            // Items with id "-1" are not sent. getId() must be non-null here, or equals throws a
            // NullPointerException.
            if (entry.getId().equals("-1")) {
                continue;
            }
            XmlElement subElement = createEntryElement(entry.getId(),
                    entry.getTitle(), title);
            // A pris:customization element is added only when the entry reports one. Its type
            // attribute is always set, but its id attribute is added only when a customization id
            // exists.
            if (entry.hasCustomization() == true) {
                XmlElement customizationElement = subElement
                        .addEmptyChild("pris:customization");
                customizationElement.addAttribute("type",
                        entry.getCustomizationTypeName());
                if (entry.getCustomizationId() != null) {
                    customizationElement.addAttribute("id",
                            entry.getCustomizationId());
                }
            }
            root.addChild(subElement);
        }

        return root;
    }

    /**
     * Builds an empty favorite-add feed with the fixed title, the given author and the
     * /favorite/add.atom self link. It contains no entries.
     */
    static XmlElement buildFavoriteAddFeed(String authName) {
        return buildFeed(null, null, "添加收藏", authName, "/favorite/add.atom",
                getDeviceId());
    }

    /**
     * Creates a namespaced entry through createEntry, so it carries an updated timestamp and
     * devinfo. The mblog element is then appended after those children. Here title fills the entry
     * title and authName fills the entry author name.
     */
    private static XmlElement buildEntryWithContent(String id,
            MblogRequest mblog, String title, String authName) {
        XmlElement root = createEntry(id, title, authName);
        root.addChild(mblog);
        return root;
    }

    /**
     * Does the same job as buildSubscriptionFeed but for Subscribe items, with no feed id or feed
     * author. Each item's uid becomes the entry id, and the title parameter becomes the entry
     * author name. Account type and account name are written into the same pris:customization
     * element that buildSubscriptionFeed uses.
     */
    private static XmlElement buildSubscribeFeed(
            List<Subscribe> subscriptionRequest, XmlElement header,
            String authName, String title, String link) {
        XmlElement root = buildFeed(header, null, authName, null, link,
                getDeviceId());
        Iterator<Subscribe> it = subscriptionRequest.iterator();
        while (it.hasNext()) {
            Subscribe subscribe = it.next();
            // Items with uid "-1" are skipped. A null uid would throw a NullPointerException here.
            if (subscribe.getUid().equals("-1")) {
                continue;
            }
            XmlElement subElement = createEntryElement(subscribe.getUid(),
                    subscribe.getTitle(), title);
            if (subscribe.hasAccount() == true) {
                XmlElement accountElement = subElement
                        .addEmptyChild("pris:customization");
                accountElement.addAttribute("type", subscribe.getAccountTypeName());
                if (subscribe.getAccountName() != null) {
                    accountElement.addAttribute("id", subscribe.getAccountName());
                }
            }
            root.addChild(subElement);
        }
        return root;
    }

    /**
     * Queried again on every call. A feed with N entries therefore asks PhoneUtil for the id N + 1
     * times: once for the feed and once per entry.
     */
    private static String getDeviceId() {
        return PhoneUtil.getUniqueId(RequestManager.getInstance()
                .getContext());
    }

    /**
     * Unlike the other serializers, this one places data under a FeedDocument node and writes from
     * that document node rather than from data itself.
     */
    static byte[] toXmlBytes(XmlElement data) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement document = new FeedDocument();
        document.addChild(data);

        writer.setCurrent(document);
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * Sends a single AtomEntry to /favorite/add.atom. The feed has the fixed title and no author
     * name, and atomServer becomes the entry's author name.
     */
    static byte[] favoriteAddBytes(AtomEntry entry, String atomServer) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement root = buildFeed(null, null, "添加收藏", null,
                "/favorite/add.atom", getDeviceId());
        writer.setCurrent(root);
        XmlElement subElement = createEntryElement(entry.getId(),
                entry.getTitle(), atomServer);
        root.addChild(subElement);
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * Works like favoriteAddBytes but takes its entry id from the ArticleRecord uid.
     */
    static byte[] favoriteAddDataBytes(ArticleRecord entry, String atomServer) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement root = buildFeed(null, null, "添加收藏", null,
                "/favorite/add.atom", getDeviceId());
        writer.setCurrent(root);
        XmlElement subElement = createEntryElement(entry.getUid(),
                entry.getTitle(), atomServer);
        root.addChild(subElement);
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * Produces a standalone entry with a null id, no title and no author. It still contains the
     * devinfo element, an updated timestamp and the mblog element.
     */
    static byte[] contentBytes(MblogRequest mblog) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement root = buildEntryWithContent(null, mblog, null, null);

        writer.setCurrent(root);
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * Adds type="update" to the element returned by info.clone() and serializes that element as
     * the document root.
     */
    public static byte[] userInfoUpdateBytes(UserInfo info) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement root = info.clone();
        root.addAttribute("type", "update");
        writer.setCurrent(root);
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * Builds the subscription feed with the fixed feed title and the /mysubscription.php self
     * link. The title parameter becomes each entry's author name.
     */
    static byte[] subscriptionBytes(AtomResult request, XmlElement header,
            String title) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement root = buildSubscriptionFeed(request, header, "我的订阅", title,
                "/mysubscription.php");
        writer.setCurrent(root);
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * The mblog element is passed as the header, so it becomes the first child of the feed, ahead
     * of id and title. The link is /sub/del.atom.
     */
    static byte[] subscriptionDeleteBytes(AtomResult request,
            MblogRequest mblog, String title) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement root = buildSubscriptionFeed(request, mblog, "删除我的订阅",
                title, "/sub/del.atom");
        writer.setCurrent(root);
        writer.writeAll();
        return xmlBuffer.toByteArray();

    }

    /**
     * Has no header. It posts the bundle's entries to /favorite/add.atom with the fixed
     * add-favorite title.
     */
    static byte[] favoriteAddFromBundleBytes(AtomResult request, String title) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement root = buildSubscriptionFeed(request, null, "添加收藏", title,
                "/favorite/add.atom");
        writer.setCurrent(root);
        writer.writeAll();
        return xmlBuffer.toByteArray();

    }

    /**
     * Writes a flat sub_sources element with one id child per entry, without any Atom namespace,
     * and skips ids equal to "-1". For example, ids "7", "-1" and "9" produce two id children, "7"
     * and "9".
     */
    static byte[] subSourcesBytes(AtomResult feeds, String source, String from) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement root = new XmlElement("sub_sources");
        writer.setCurrent(root);
        Iterator<AtomEntry> it = feeds.entries.iterator();
        while (it.hasNext()) {
            AtomEntry entry = it.next();
            if (entry.getId().equals("-1")) {
                continue;
            }
            root.createChild("id", entry.getId());
        }
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * Passes null devInfo, so the feed itself has no pris:devinfo, while the entry still gets one
     * from createEntryElement. The entry has no title element, and the title parameter becomes the
     * entry's author name.
     */
    static byte[] favoriteDeleteBytes(String id, String title) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement root = buildFeed(null, null, "删除我的收藏", null,
                "/favorite/del.atom", null);
        writer.setCurrent(root);
        XmlElement entryElement = createEntryElement(id, null, title);
        root.addChild(entryElement);
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * Produces a standalone entry with the fixed entry title. The title parameter becomes the
     * author name, and the content child is appended after the updated timestamp.
     */
    static byte[] commentBytes(String entryId, String title, String content) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement entry = createEntry(entryId, "Atom-Powered Robots Run Amok",
                title);
        writer.setCurrent(entry);
        entry.createChild("content", content);
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * The ranking is written with Float.toString. For example, 4.5f becomes "4.5" and 3f becomes
     * "3.0".
     */
    static byte[] rankingBytes(String entryId, String title, String content,
            float ranking) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement entry = createEntry(entryId, "Atom-Powered Robots Run Amok",
                title);
        writer.setCurrent(entry);
        entry.createChild("content", content);
        XmlElement rankingElement = entry.addEmptyChild("pris:ranking");
        rankingElement.addAttribute("value", Float.toString(ranking));
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * Only VoteDirection.EUp produces action="up". Every other value, including null, produces
     * action="down".
     */
    static byte[] bumpBytes(String entryId, String title, String content,
            VoteDirection direction) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement entry = createEntry(entryId, "Atom-Powered Robots Run Amok",
                title);
        writer.setCurrent(entry);
        entry.createChild("content", content);
        if (direction == VoteDirection.EUp) {
            XmlElement rankingElement = entry.addEmptyChild("pris:bump");
            rankingElement.addAttribute("action", "up");
        } else {
            XmlElement rankingElement = entry.addEmptyChild("pris:bump");
            rankingElement.addAttribute("action", "down");
        }
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * The mblog element becomes the feed header, and the feed carries no title text, author name
     * or link. The entry is built directly rather than through createEntryElement, so it has no
     * devinfo of its own. The parameters map as follows: author becomes the id child, iscomment
     * becomes a text content child, and title becomes the is_comment child. Each of these children
     * is written only when its parameter is non-null.
     */
    static byte[] entryBytes(String author, String iscomment, String title,
            MblogRequest mblog) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement root = buildFeed(mblog, null, null, null, null, getDeviceId());
        writer.setCurrent(root);

        XmlElement entry = new XmlElement("entry");
        if (author != null) {
            XmlElement idElement = new XmlElement("id", author);
            entry.addChild(idElement);
        }
        if (iscomment != null) {
            XmlElement contentElement = new XmlElement("content", iscomment);
            contentElement.addAttribute("type", "text");
            entry.addChild(contentElement);
        }
        if(title != null) {
            XmlElement commentElement = new XmlElement("is_comment", title);
            entry.addChild(commentElement);
        }
        root.addChild(entry);
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * Copies targetState verbatim into the action attribute of pris:sharing, after the content
     * child.
     */
    static byte[] sharingBytes(String entryId, String title, String content,
            String targetState) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement entry = createEntry(entryId, "Atom-Powered Robots Run Amok",
                title);
        writer.setCurrent(entry);
        entry.createChild("content", content);
        XmlElement sharingElement = entry.addEmptyChild("pris:sharing");
        sharingElement.addAttribute("action", targetState);
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * The from parameter appears twice: as the feed author name and as the entry author name. A
     * customization element is written only when customType is non-null, and its id attribute only
     * when accountName is also non-null.
     */
    public static byte[] subscribeBytes(String id, String title,
            String customType, String accountName, XmlElement header,
            String from) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement root = buildFeed(header, null, "我的订阅", from,
                "/customNode/subscribe.atom", getDeviceId());
        writer.setCurrent(root);
        XmlElement entryElement = createEntryElement(id, title, from);
        if (customType != null) {
            XmlElement customizationElement = entryElement
                    .addEmptyChild("pris:customization");
            customizationElement.addAttribute("type", customType);
            if (accountName != null) {
                customizationElement.addAttribute("id", accountName);
            }
        }
        root.addChild(entryElement);
        writer.writeAll();
        return xmlBuffer.toByteArray();

    }

    /**
     * The resulting child order is id, the fixed title, author/name (from author), devinfo,
     * updated, mblog, then the optional cid, then a content child. The content child holds the
     * title parameter.
     */
    static byte[] commentEntryBytes(String id, String author, String title,
            String cid, MblogRequest mblog) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement root = buildEntryWithContent(id, mblog,
                "Atom-Powered Robots Run Amok", author);
        if (cid != null) {
            root.createChild("cid", cid);
        }
        writer.setCurrent(root);
        root.createChild("content", title);
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * Writes one book element whose id attribute is userIp, with one s child per entry in ids. A
     * null or empty array yields a book element with no children. For example, {"a", "b"} gives
     * two s children with ids "a" and "b".
     */
    public static byte[] booksBytes(String userIp, String[] ids) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);

        XmlElement root = new XmlElement("books");
        XmlElement xml1 = root.addEmptyChild("book");
        xml1.addAttribute("id", userIp);
        if (ids != null && ids.length > 0) {
            for (int i = 0; i < ids.length; i++) {
                XmlElement xml2 = xml1.addEmptyChild("s");
                xml2.addAttribute("id", ids[i]);
            }
        }

        writer.setCurrent(root);
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * The link parameter becomes each entry's title, and the title parameter becomes both the feed
     * author and each entry's author name. Every entry that is not skipped receives the same
     * text-typed content.
     */
    static byte[] reportBytes(LinkedList<AtomEntry> entries, String link,
            String content, String title) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement root = buildFeed(null, null, "举报非法源", title,
                "/article/ilg.atom", getDeviceId());
        writer.setCurrent(root);
        Iterator<AtomEntry> it = entries.iterator();
        while (it.hasNext()) {
            AtomEntry entry = it.next();
            if (entry.getId().equals("-1")) {
                continue;
            }
            XmlElement entryElement = createEntryElement(entry.getId(),
                    link, title);
            root.addChild(entryElement);
            // Both checks are needed. The updated child is written only when the entry has an
            // updated value and that value carries a non-null date.
            if (entry.hasUpdated()) {
                if (entry.getUpdated().getDate() != null) {
                    entryElement
                            .createChild("updated", entry.getUpdatedTimeText());
                }
            }
            XmlElement contentElement = entryElement.createChild("content",
                    content);
            contentElement.addAttribute("type", "text");
        }
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * Returns null rather than an empty document when the list is null or empty, so callers must
     * handle a null body. Each RequestInfo becomes one account element, whose type name comes from
     * WeiboAccount.toName and whose version is taken from getVersion. Each k/v info child is added
     * only when its source field is non-empty according to StringUtils.isEmpty.
     */
    public static byte[] accountsBytes(List<RequestInfo> requestInfos) {
        if (requestInfos == null || requestInfos.size() == 0) {
            return null;
        }
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);

        XmlElement root = new XmlElement("accounts");
        for (int i = 0; i < requestInfos.size(); i++) {
            RequestInfo info = requestInfos.get(i);
            XmlElement xml1 = new XmlElement("account");
            xml1.addAttribute("type", WeiboAccount.toName(info.getType()));
            xml1.addAttribute("ver", String.valueOf(info.getVersion()));

            if (!StringUtils.isEmpty(info.getUrl())) {
                XmlElement xml2 = new XmlElement("info");
                xml2.addAttribute("k", "id");
                xml2.addAttribute("v", info.getUrl());
                xml1.addChild(xml2);
            }

            if (!StringUtils.isEmpty(info.getContent())) {
                XmlElement xml2 = new XmlElement("info");
                // A type of -3 selects the urs key for the content. Any other type selects token.
                if (info.getType() == -3) {
                    xml2.addAttribute("k", "urs");
                } else {
                    xml2.addAttribute("k", "token");
                }
                xml2.addAttribute("v", info.getContent());
                xml1.addChild(xml2);
            }

            if (!StringUtils.isEmpty(info.getDigest())) {
                XmlElement xml2 = new XmlElement("info");
                // The same -3 test chooses between the password and token_secret keys for the
                // digest.
                if (info.getType() == -3) {
                    xml2.addAttribute("k", "password");
                } else {
                    xml2.addAttribute("k", "token_secret");
                }
                xml2.addAttribute("v", info.getDigest());
                xml1.addChild(xml2);
            }

            if (!StringUtils.isEmpty(info.getTitle())) {
                XmlElement xml2 = new XmlElement("info");
                xml2.addAttribute("k", "nickname");
                xml2.addAttribute("v", info.getTitle());
                xml1.addChild(xml2);
            }

            if (!StringUtils.isEmpty(info.getSummary())) {
                XmlElement xml2 = new XmlElement("info");
                xml2.addAttribute("k", "profile_url");
                xml2.addAttribute("v", info.getSummary());
                xml1.addChild(xml2);
            }

            if (!StringUtils.isEmpty(info.getPath())) {
                XmlElement xml2 = new XmlElement("info");
                xml2.addAttribute("k", "image_url");
                xml2.addAttribute("v", info.getPath());
                xml1.addChild(xml2);
            }
            root.addChild(xml1);
        }

        writer.setCurrent(root);
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * Posts the Subscribe list to /sub/list.atom under the fixed feed title. The entry author
     * argument is null, so no entry gets an author element, and the string parameter is not read.
     */
    static byte[] subscribeListBytes(
            List<Subscribe> subRequestLinkedList,
            XmlElement xmlElement, String string) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement root = buildSubscribeFeed(subRequestLinkedList, xmlElement,
                "我的订阅", null, "/sub/list.atom");
        writer.setCurrent(root);
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * Unlike subSourcesBytes, this method skips items whose uid is null rather than items whose id
     * is "-1".
     */
    static byte[] subSourcesFromListBytes(List<Subscribe> feeds,
            String source, String from) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement root = new XmlElement("sub_sources");
        writer.setCurrent(root);
        Iterator<Subscribe> it = feeds.iterator();
        while (it.hasNext()) {
            Subscribe entry = it.next();
            if (entry.getUid() != null) {
                root.createChild("id", entry.getUid());
            }
        }
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * Writes one book element per id directly under books, with no owner element in between. A
     * null or empty array yields an empty books element.
     */
    public static byte[] booksBytesFromArray(String[] ids) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);

        XmlElement root = new XmlElement("books");
        if (ids != null && ids.length > 0) {
            for (int i = 0; i < ids.length; i++) {
                XmlElement xml2 = root.addEmptyChild("book");
                xml2.addAttribute("id", ids[i]);
            }
        }
        writer.setCurrent(root);
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * Lists the bundle at /sub/list.atom. Null is passed as the entry author, so the entries carry
     * no author element.
     */
    static byte[] listSubscriptionBytes(AtomResult request,
            XmlElement header, String title) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement root = buildSubscriptionFeed(request, header, "我的订阅", null,
                "/sub/list.atom");
        writer.setCurrent(root);
        writer.writeAll();
        return xmlBuffer.toByteArray();

    }

    /**
     * Has no header. It posts the bundle's entries to /favorite/del.atom with the fixed
     * delete-favorite title.
     */
    static byte[] favoriteDeleteFromBundleBytes(AtomResult request,
            String title) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement root = buildSubscriptionFeed(request, null, "删除我的收藏", title,
                "/favorite/del.atom");
        writer.setCurrent(root);
        writer.writeAll();
        return xmlBuffer.toByteArray();

    }

    /**
     * The root comes from writer.startElement rather than a standalone XmlElement. The old and new
     * children are added to it before writeAll runs.
     */
    static byte[] modifyPasswordBytes(String old, String newPass) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement root = writer.startElement("userinfo", null);
        root.addAttribute("type", "modifypassword");
        root.createChild("old", old);
        root.createChild("new", newPass);
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * Produces a standalone timestamped entry whose content child holds the status string.
     */
    static byte[] updateContentBytes(String entryId, String title,
            String status) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement entry = createEntry(entryId, "Atom-Powered Robots Run Amok",
                title);
        writer.setCurrent(entry);
        entry.createChild("content", status);
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * Works like reportBytes but for a single entry id, and never writes an updated child.
     */
    static byte[] reportEntryBytes(String entryId, String link, String content,
            String title) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);
        XmlElement root = buildFeed(null, null, "举报非法源", title,
                "/article/ilg.atom", getDeviceId());
        writer.setCurrent(root);
        XmlElement entryElement = createEntryElement(entryId, link, title);
        root.addChild(entryElement);
        XmlElement contentElement = entryElement.createChild("content",
                content);
        contentElement.addAttribute("type", "text");
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }

    /**
     * Has the same shape as booksBytes, but the per-id children are named d instead of s.
     */
    public static byte[] booksDetailBytes(String userId, String[] ids) {
        ByteArrayOutputStream xmlBuffer = new ByteArrayOutputStream();
        XmlWriter writer = new XmlStreamWriter(xmlBuffer);

        XmlElement root = new XmlElement("books");
        XmlElement xml1 = root.addEmptyChild("book");
        xml1.addAttribute("id", userId);
        if (ids != null && ids.length > 0) {
            for (int i = 0; i < ids.length; i++) {
                XmlElement xml2 = xml1.addEmptyChild("d");
                xml2.addAttribute("id", ids[i]);
            }
        }
        writer.setCurrent(root);
        writer.writeAll();
        return xmlBuffer.toByteArray();
    }
    
    /**
     * Because this entry is a document root on its own, it declares the Atom and pris namespaces
     * itself. It is stamped with the current time, formatted by AtomUpdated.formatDate, as an
     * updated child placed after devinfo.
     */
    private static XmlElement createEntry(String id, String title, String from) {
        XmlElement entry = createEntryElement(id, title, from);
        entry.addAttribute("xmlns", "http://www.w3.org/2005/Atom");
        entry.addAttribute("xmlns:pris", "http://www.163.com/pris/1.0");

        Date now = Calendar.getInstance().getTime();
        entry.createChild("updated", AtomUpdated.formatDate(now));
        return entry;
    }

    /**
     * Always creates an id child and a pris:devinfo child. A title child is added only for a
     * non-null title, and an author element with a name child only for a non-null from.
     */
    private static XmlElement createEntryElement(String id, String title,
            String from) {
        XmlElement entry = new XmlElement("entry");
        entry.createChild("id", id);
        if (title != null) {
            entry.createChild("title", title);
        }
        if (from != null) {
            XmlElement authorElement = entry.addEmptyChild("author");
            authorElement.createChild("name", from);
        }
        XmlElement deviceElement = entry.addEmptyChild("pris:devinfo");
        deviceElement.addAttribute("id", getDeviceId());
        return entry;
    }
}
