/*
 * Runs one step of a book download or catalog job as a composite transaction, choosing its
 * behaviour from the numeric type each static factory passes in. doWork either builds one HTTP
 * request and sends it, or starts child BookTransactions of other types through startChildTask;
 * the children copy the listeners, owner and source url and share one DisplayConfig progress
 * object. Results come back through handleResult, keyed by this transaction's type and the source
 * type of the result, which form chains: 1613 starts 1610, which starts 1611 and then 1612 for the
 * content file; 1602 starts 1603 and 1604, then syncs the catalog, then starts 1609, which starts
 * one 1610 per chapter. Catalog sync compares the parsed ncx with catalog rows in BookStore and
 * downloads new or changed chapters, while onTotalUpdate and onBytesCounted turn download sizes
 * into percentages for ProcessListener objects.
 */
package com.netease.pris.sync;

import android.content.Context;
import android.util.FloatMath;

import com.netease.pris.transaction.BaseProtocolTask;
import com.netease.pris.transaction.CachedImage;
import com.netease.pris.transaction.CompositeTransaction;
import com.netease.pris.transaction.ImageTask;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.transaction.SubscribeSyncTask;
import com.netease.framework.http.HttpRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.PendingTask;
import com.netease.framework.task.RequestTask;
import com.netease.http.cache.CacheManager;
import com.netease.logging.Logger;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomLink;
import com.netease.pris.atom.FeedDocument;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.protocol.DictionaryLinks;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.epub.parse.NcxParser;
import com.netease.pris.reader.page.ChapterInfo;
import com.netease.pris.reader.page.ReadingProgress;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.storage.BookStore;
import com.netease.pris.storage.SubscribeDao;
import com.netease.pris.util.FileUtils;
import com.netease.pris.util.Utils;
import com.netease.stats.StatsListener;
import com.netease.zip.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class BookTransaction extends CompositeTransaction implements
        StatsListener {
    /**
     * Set only when the constructor receives a Subscribe; when book is null and this is set, types
     * 1602 and 1613 add a subscribe clean task and do nothing else.
     */
    Subscribe subscription;
    /**
     * Entry whose links drive the downloads; types 1602 and 1613 replace it with the first entry
     * of a source type 304 AtomResult before running doWork again.
     */
    AtomEntry book;
    /**
     * Last request built by doWork, kept here as it is sent.
     */
    HttpRequest currentRequest;
    /**
     * Progress counters shared by reference with every child started through startChildTask, so
     * all download children of one job add into the same totals.
     */
    DisplayConfig progress;
    /**
     * Elements are cast to ProcessListener in onBytesCounted; may be null, and then no progress is
     * reported.
     */
    List listeners;
    /**
     * Account used for the book record and catalog writes in saveBookRecord and handleResult,
     * while other reads ask RequestManager for the current account.
     */
    String ownerId;
    String sourceUrl;
    /**
     * For type 1609, the chapters still to download, taken from requestParam when that is an
     * ArrayList.
     */
    ArrayList pendingItems;
    /**
     * Counts results received by a type 1609 transaction; compared with the size of pendingItems
     * to decide when the batch is finished.
     */
    int completedCount;
    /**
     * Taken from the AtomEntry id, the String itself or the Subscribe uid; stays null when the
     * constructor gets any other argument.
     */
    String bookId;
    /**
     * Its type depends on the transaction type: a url String for 1600, 1604, 1610 and 1611, null
     * or a String[] of cover keys for the list requests, an ArrayList of ChapterInfo for 1609, and
     * an AtomLink for 1612.
     */
    Object requestParam;
    /**
     * Chapter this transaction fetches; null means the whole book package, which decides where
     * handleResult stores cipher data and files.
     */
    ChapterInfo currentEntry;

    private final String opfExtension = ".opf";
    private final String ncxExtension = ".ncx";
    static final String LOG_TAG = "PRISTransactionBook";
    /**
     * Scale set on the shared progress in type 1613 when a catalog sync will follow the package
     * download, so the package alone tops out at 80 percent.
     */
    static final int MAX_PROGRESS = 80;
    static final int MIN_PROGRESS = 20;

    /**
     * The type goes to the superclass and is read back with getTaskType; the book argument may be
     * an AtomEntry, a String id or a Subscribe.
     */
    protected BookTransaction(List listeners, String userId, String uri,
            Object tag, ChapterInfo chapter, Object book, int transaction) {
        super(transaction);
        this.listeners = listeners;
        this.ownerId = userId;
        this.sourceUrl = uri;
        this.requestParam = tag;
        this.currentEntry = chapter;

        if (book != null) {
            if (book instanceof AtomEntry) {
                this.book = (AtomEntry) book;
                this.bookId = this.book.getId();
            } else if (book instanceof String) {
                this.bookId = (String) book;
            } else if (book instanceof Subscribe) {
                this.subscription = (Subscribe) book;
                this.bookId = subscription.getUid();
            }
        }
    }

    /**
     * Type 1614 builds an rdpc request once service urls are synced; until then it removes itself
     * without a request.
     */
    public static BookTransaction newBookInfoTask(String userId, String uri) {
        return new BookTransaction(null, userId, uri, null, null, null,
                1614);
    }

    /**
     * Tag must be null or a String[]; doWork casts it to cover keys for the book-updated request.
     */
    public static BookTransaction newPurchasedListTask(String userId,
            String uri, Object tag) {
        return new BookTransaction(null, userId, uri, tag, null, null,
                1601);
    }

    /**
     * Type 1605 sends a string-array request for bookId, with tag as the optional String[] of
     * cover keys.
     */
    public static BookTransaction newPurchaseCheckTask(String userId,
            String uri, Object tag, String bookId) {
        return new BookTransaction(null, userId, uri, tag, null, bookId,
                1605);
    }

    /**
     * The cover argument becomes requestParam, which type 1600 casts to String and passes as the
     * request url to createAtomRequest.
     */
    public static BookTransaction newBookContentTask(String userId,
            String uri, String cover, String bookId) {
        return new BookTransaction(null, userId, uri, cover, null, bookId,
                1600);
    }

    /**
     * Same type as the subscribe variant below; the two differ only in whether book or
     * subscription gets set, which decides between a catalog sync and a clean task.
     */
    public static BookTransaction newCatalogSyncTask(List listeners,
            String userId, String uri, AtomEntry book) {
        return new BookTransaction(listeners, userId, uri, null, null, book,
                1602);
    }

    /**
     * With a Subscribe and no AtomEntry, doWork adds a SubscribeSyncTask clean task instead of
     * fetching a catalog.
     */
    public static BookTransaction newSubscribeSyncTask(List listeners,
            String userId, String uri, Subscribe subscribe) {
        return new BookTransaction(listeners, userId, uri, null, null,
                subscribe, 1602);
    }

    /**
     * Chapters should be an ArrayList of ChapterInfo; type 1609 reads it into pendingItems and
     * starts one download child per element.
     */
    public static BookTransaction newBatchDownloadTask(List listeners,
            String userId, String uri, Object chapters, String bookId) {
        return new BookTransaction(listeners, userId, uri, chapters, null,
                bookId, 1609);
    }

    /**
     * Copies a parsed nav point into a catalog entry for this book; the stored row id is found
     * again by chapter id when the chapter is saved.
     */
    private ChapterInfo toCatalogEntry(com.netease.pris.epub.parse.ChapterInfo chapter, String directory) {
        ChapterInfo entry = new ChapterInfo();
        entry.bookId = bookId;
        entry.chapterId = chapter.id;
        entry.title = chapter.title;
        entry.pathPrefix = directory;
        entry.fileName = chapter.fileName;
        entry.md5 = chapter.md5;
        entry.url = chapter.link;
        // Free takes the allowPreview value, which is why syncCatalog compares a stored free flag
        // with a parsed allowPreview.
        entry.free = chapter.allowPreview;
        entry.payStatus = chapter.payStatus;
        return entry;
    }

    /**
     * Children inherit listeners, ownerId and sourceUrl, and addTask places them under this
     * composite, where their results come back through handleResult with their own type as the
     * source type.
     */
    private void startChildTask(Object tag, ChapterInfo chapter,
                                Object book, int transaction) {
        BookTransaction task = new BookTransaction(listeners, ownerId,
                sourceUrl, tag, chapter, book, transaction);
        // Sharing the same DisplayConfig lets every child add to one set of byte counts and
        // percentages.
        task.setDisplayConfig(progress);
        this.addTask((PendingTask) task);
    }

    /**
     * Brings the stored catalog in line with the book's ncx; orders maps chapter id to an Integer
     * pay state from the pay-info child, or is null when the book has no pay link. The ncx is read
     * from the unpacked tree when it exists, otherwise from beside the package. Each chapter is
     * then sorted into deleted, changed or new, stale files and rows are removed, free new
     * chapters are stored directly, and the rest go to a 1609 child; when nothing needs
     * downloading, the book record is saved and success is reported.
     */
    private void syncCatalog(HashMap orders) {
        ArrayList deletedList = new ArrayList();
        ArrayList updatedList = new ArrayList();
        ArrayList insertedList = new ArrayList();
        // True when the unpacked directory already exists, which also decides whether the opf and
        // ncx paths point inside it or beside the package.
        boolean wasInitialized = true;
        String id = this.bookId;
        Context context = RequestManager.getInstance().getContext();
        String bookDirectory = CacheManager.getUserBookDir() + bookId;
        String bookMetaFile = FileUtils.getUnzipDir(bookDirectory);
        String opfPath;
        File unzipDir = new File(bookMetaFile);
        if (!unzipDir.exists()) {
            opfPath = bookDirectory + opfExtension;
            bookMetaFile = bookDirectory + ncxExtension;
            wasInitialized = false;
        } else {
            opfPath = opfPathIn(id, bookMetaFile);
            bookMetaFile = ncxPathIn(id, bookMetaFile);
        }

        NcxParser ncxParser = new NcxParser();
        ncxParser.loadFromPath(bookMetaFile);
        Map freshData = ncxParser.getNavPointMap();
        ArrayList pointList = new ArrayList(freshData.values());
        // An ncx that yields no nav points ends the sync with a failure before any catalog rows
        // are touched.
        if (pointList == null || pointList.size() == 0) {
            Logger.log(LOG_TAG, "doSyncCatalog():pointList==null");
            notifyFailure(0, bookId);
            return;
        }

        int i;
        // ncxDir is the ncx file's directory with its trailing slash, e.g. "a/b/toc.ncx" gives "a/b/".
        String ncxDir = bookMetaFile.substring(0, bookMetaFile.lastIndexOf("/") + 1);
        // The manifest update receives the ncx directory, the parsed points, the ncx file and the
        // opf file that were chosen above.
        BookStore.updateEpubManifest(new File(ncxDir), pointList, new File(bookMetaFile), new File(opfPath));
        // Worked example: orders {"c3": 2} gives chapter c3 pay state 2 and every other point pay
        // state 1; when orders is null, the pay states keep the values the parser set.
        if (orders != null) {
            for (i = 0; i < pointList.size(); i++) {
                com.netease.pris.epub.parse.ChapterInfo info = (com.netease.pris.epub.parse.ChapterInfo) pointList.get(i);
                Integer orderValue = (Integer) orders.get(info.id);
                if (orderValue != null) {
                    info.payStatus = orderValue.intValue();
                } else {
                    info.payStatus = 1;
                }
            }
        }
        ChapterInfo[] bookCatalog;
        ChapterInfo storedChapter;
        String currentAccount = RequestManager.getInstance().getUserAccountOrDefault();
        // Reads the catalog of the current account, which can differ from ownerId used elsewhere
        // in this class.
        bookCatalog = BookStore.getCatalogItems(context, currentAccount, bookId);
        // Stored entries without a matching point are deleted, changed ones are downloaded again.
        if (bookCatalog != null) {
            for (int j = 0; j < bookCatalog.length; j++) {
                storedChapter = bookCatalog[j];
                boolean notOnServer = true;

                for (i = 0; i < pointList.size(); i++) {
                    com.netease.pris.epub.parse.ChapterInfo chapter = (com.netease.pris.epub.parse.ChapterInfo) pointList.get(i);
                    if (storedChapter.chapterId.equals(chapter.id)) {
                        // A stored chapter is downloaded again when its version changed, when it
                        // has just reached payState 2, or when it stopped being free.
                        if (!storedChapter.md5.equals(chapter.md5)
                                || storedChapter.payStatus != 2 && chapter.payStatus == 2
                                || storedChapter.free == 1 && chapter.allowPreview == 0) {
                            updatedList.add(chapter);
                        }
                        // Removing the matched point leaves pointList holding only chapters that
                        // have no stored row, and these are treated as new below.
                        pointList.remove(chapter);
                        notOnServer = false;
                        break;
                    }
                }

                if (notOnServer) {
                    deletedList.add(bookCatalog[j]);
                }
            }
        }
        String chapterDir = null;
        int action = 1;
        // Any difference needs the unpacked package, because the chapter files to delete or
        // replace live under its ncx directory. chapterDir stays null only when all three lists
        // are empty, so the loops below never use it then.
        if (deletedList.size() > 0 || updatedList.size() > 0 || pointList.size() > 0) {
            // Action starts at 1 and drops to 0 only when the package was never unpacked and
            // doUnzip fails, which ends the sync with a failure.
            if (!wasInitialized) {
                action = 0;
                if (doUnzip()) {
                    action = 1;
                }
            }
            if (action == 0) {
                Logger.log(LOG_TAG, "onTransact():doUnZip false");
                notifyFailure(0, this.bookId);
                return;
            }
            chapterDir = ncxPathIn(id, FileUtils.getUnzipDir(bookDirectory));
            // chapterDir keeps the trailing slash, so chapter file names are appended to it
            // directly.
            chapterDir = chapterDir.substring(0, chapterDir.lastIndexOf("/") + 1);
        } else if (!wasInitialized) {
            // Nothing changed and the package was never unpacked: the stored catalog rows and the
            // loose ncx file beside the package are removed.
            BookStore.deleteCatalogForBook(context, currentAccount, bookId);
            File nameFile = new File(bookMetaFile);
            if (nameFile.exists()) {
                nameFile.delete();
            }
        }

        // For each chapter dropped from the server: delete its file, its bookmarks, its notes and
        // finally its catalog row, which is found by row id.
        for (i = 0; i < deletedList.size(); i++) {
            ChapterInfo oldchapter = (ChapterInfo) deletedList.get(i);
            File file1 = new File(chapterDir + oldchapter.fileName);
            if (file1.exists()) {
                file1.delete();
            }
            BookStore.deleteChapterBookmarks(context, currentAccount, bookId, oldchapter.chapterId);
            BookStore.deleteNotesInChapter(context, currentAccount, bookId, oldchapter.chapterId);
            BookStore.deleteCatalogItem(context, currentAccount, bookId, (long)oldchapter.id);
        }

        // Changed chapters lose their old file so the download writes a fresh one, and are queued
        // with the new ones for the 1609 child.
        for (i = 0; i < updatedList.size(); i++) {
            ChapterInfo newchapter = toCatalogEntry((com.netease.pris.epub.parse.ChapterInfo) updatedList.get(i), chapterDir);
            File file1 = new File(chapterDir + newchapter.fileName);
            if (file1.exists()) {
                file1.delete();
            }
            insertedList.add(newchapter);
        }

        if (pointList.size() > 0) {
            List update = new ArrayList();

            for (i = 0; i < pointList.size(); i++) {
                com.netease.pris.epub.parse.ChapterInfo chapter = (com.netease.pris.epub.parse.ChapterInfo) pointList.get(i);
                ChapterInfo chinfo = toCatalogEntry(chapter, chapterDir);

                // Worked example: allowPreview 1 with pay state 1 is only stored as a catalog row,
                // while allowPreview 1 with pay state 2, or allowPreview 0, is queued for
                // download.
                if (isFreeChapter(chapter)) {
                    update.add(chinfo);
                } else {
                    insertedList.add(chinfo);
                }
            }
            if (update.size() > 0) {
                BookStore.insertCatalogItems(context, currentAccount, update);
            }
        }
        // The 1609 child gets the queued ChapterInfo list as requestParam and bookId as its book,
        // so it starts without an AtomEntry.
        if (insertedList.size() > 0) {
            startChildTask(insertedList, null, bookId, 1609);
        } else {
            saveBookRecord();
            notifySuccess(0, this.bookId);
        }
    }

    /**
     * A chapter counts as free when it allows preview and its pay state is not 2.
     */
    private boolean isFreeChapter(com.netease.pris.epub.parse.ChapterInfo chapter) {
        return chapter.allowPreview == 1 && chapter.payStatus != 2;
    }

    /**
     * Type 1608 sends a can-buy status request, with tag as the optional String[] of cover keys.
     */
    public static BookTransaction newRefreshTask(String userId, String uri, Object tag) {
        return new BookTransaction(null, userId, uri, tag, null, null,
                1608);
    }

    /**
     * Type 1606 sends a buy request for bookId, with tag as the optional String[] of cover keys.
     */
    public static BookTransaction newRefreshWithParamTask(String userId,
            String uri, Object tag, String bookId) {
        return new BookTransaction(null, userId, uri, tag, null, bookId,
                1606);
    }

    /**
     * Type 1604 sends an atom request to the cover argument as url, and its response is handled by
     * IdMapTask.
     */
    public static BookTransaction newRefreshBookTask(String userId, String uri,
            String cover, String bookId) {
        return new BookTransaction(null, userId, uri, cover, null, bookId,
                1604);
    }

    /**
     * Type 1613 downloads the book package and may then start a catalog sync child.
     */
    public static BookTransaction newCatalogRefreshTask(List listeners, String userId, String uri, AtomEntry book) {
        return new BookTransaction(listeners, userId, uri, null, null, book,
                1613);
    }

    /**
     * With a Subscribe and no AtomEntry, type 1613 only adds a subscribe clean task.
     */
    public static BookTransaction newSubscribeRefreshTask(List listeners,
                                                          String userId, String uri, Subscribe subscribe) {
        return new BookTransaction(listeners, userId, uri, null, null,
                subscribe, 1613);
    }

    /**
     * Seeds the catalog from the local package only when the current account has no rows for this
     * book: it decrypts the package key, finds the ncx and inserts one row for each nav point. A
     * failed extraction reports failure, and an ncx without points returns without inserting
     * anything.
     */
    private void initCatalog() {
        Context context = RequestManager.getInstance().getContext();
        String userId = RequestManager.getInstance().getUserAccountOrDefault();
        String bookId = this.bookId;
        ChapterInfo[] dbCatalog = BookStore.getCatalogItems(context, userId, bookId);
        if (dbCatalog == null) {
            String orderedId = "";
            ReadingProgress progress = BookStore.getBookRecord(context, userId, bookId);
            // A key is decrypted only when both cipher and nonce are non-empty; otherwise
            // orderedId stays empty and the package is unpacked without a key.
            if (progress != null
                    && (progress.cipher != null && progress.cipher.length() > 0)
                    && (progress.nonce != null && progress.nonce.length() > 0)) {
                orderedId = BookStore.decryptId(progress.cipher,
                        bookId, progress.nonce);
            }
            String bookDirectory = CacheManager.getUserBookDir() + bookId;
            String zipPath = FileUtils.getUnzipDir(bookDirectory);
            File zipFile = new File(zipPath);
            // When the unpacked directory is missing, zipPath becomes the package file: the book
            // directory plus the extension that the book link's mime type maps to.
            if (!zipFile.exists()) {
                zipPath = bookDirectory
                        + DictionaryLinks.extensionForMimeType(book.getBookLink()
                                .getMime());
            }
            String ncxFile = extractNcx(bookId, zipPath, orderedId);
            if (ncxFile == null) {
                Logger.log(LOG_TAG, "doInitCatalog():ncxName==null");
                notifyFailure(0, this.bookId);
            } else {
                NcxParser ncxParser = new NcxParser();
                ncxParser.loadWithKey(ncxFile, orderedId);
                Map newData = ncxParser.getNavPointMap();
                ArrayList pointList = new ArrayList(newData.values());

                if (pointList == null || pointList.size() <= 0) {
                    return;
                }
                List list = new ArrayList();
                for (int i = 0; i < pointList.size(); i++) {
                    com.netease.pris.epub.parse.ChapterInfo point = (com.netease.pris.epub.parse.ChapterInfo) pointList
                            .get(i);
                    // Every seeded row starts with pay state 1 and a null path prefix, so
                    // syncCatalog's later comparison decides what to download.
                    point.payStatus = 1;
                    list.add(toCatalogEntry(point, (String) null));
                }
                BookStore.insertCatalogItems(context, userId, list);
            }
        }
    }

    /**
     * Type 1607 sends a dpc request for bookId, with tag as the optional String[] of cover keys.
     */
    public static BookTransaction newPreviewTask(String userId, String uri,
            Object tag, String bookId) {
        return new BookTransaction(null, userId, uri, tag, null, bookId,
                1607);
    }

    // The opf and ncx files of a book sit in its unpacked tree as bookId.opf and bookId.ncx.
    private String opfPathIn(String id, String dir) {
        return dir + "/" + id + opfExtension;
    }

    private String ncxPathIn(String id, String dir) {
        return dir + "/" + id + ncxExtension;
    }

    /**
     * Returns the ncx of a book, unpacking the package first when zipPath is the package file.
     * Null when it cannot be unpacked.
     */
    private String extractNcx(String id, String zipPath, String key) {
        File zip = new File(zipPath);
        // A directory means the package is already unpacked, so its ncx path is returned without
        // checking that the file exists.
        if (zip.isDirectory()) {
            return ncxPathIn(id, zipPath);
        }
        // The package is always unpacked into the directory derived from the user book directory
        // and id, whatever directory zipPath is in.
        String dir = FileUtils.getUnzipDir(CacheManager.getUserBookDir() + id);
        try {
            if (key != null && key.length() != 0) {
                ZipUtils.unzip(zip, new File(dir), key);
            } else {
                ZipUtils.unzip(zip, new File(dir));
            }
        } catch (IOException ex) {
            return null;
        }
        return ncxPathIn(id, dir);
    }

    // Unpacks the downloaded book package and moves the opf and ncx files into it.
    final boolean doUnzip() {
        Context context = RequestManager.getInstance().getContext();
        String bookId = this.bookId;
        String userName = RequestManager.getInstance().getUserAccountOrDefault();
        String filePath = CacheManager.getUserBookDir() + bookId;
        String catalogPath = FileUtils.getUnzipDir(filePath);
        File catalogDoc = new File(catalogPath);
        // Does the work only when the unpacked directory is missing; an existing directory returns
        // true without any check of its contents.
        if (!catalogDoc.exists()) {
            File packageFile;
            String zipKey = "";
            ReadingProgress pr;
            pr = BookStore.getBookRecord(context, userName, bookId);
            // The key comes from the book record's cipher and nonce, the same values handleResult
            // type 1610 stores for a whole-book fetch.
            if (pr != null) {
                if (pr.cipher != null && pr.cipher.length() > 0
                        && pr.nonce != null && pr.nonce.length() > 0)
                    zipKey = BookStore.decryptId(pr.cipher, bookId, pr.nonce);
            }
            try {
                packageFile = new File(filePath
                        + DictionaryLinks.extensionForMimeType(book.getBookLink()
                                .getMime()));
                if (zipKey != null && zipKey.length() != 0) {
                    ZipUtils.unzip(packageFile, catalogDoc, zipKey);
                } else {
                    ZipUtils.unzip(packageFile, catalogDoc);
                }
            } catch(IOException ex) {
                // An IO failure while unpacking returns false, and syncCatalog then ends with a
                // failure.
                ex.printStackTrace();
                return false;
            }
            String opfName = opfPathIn(bookId, catalogPath);
            String ncxName = ncxPathIn(bookId, catalogPath);

            // The opf and ncx files kept beside the package are moved to the paths opfPathIn and
            // ncxPathIn give inside the unpacked tree; rename results are not checked.
            File opfFile = new File(filePath + opfExtension);
            if (opfFile.exists()) {
                opfFile.renameTo(new File(opfName));
            }

            File ncxFile = new File(filePath + ncxExtension);
            if (ncxFile.exists()) {
                ncxFile.renameTo(new File(ncxName));
            }
        }
        return true;
    }

    /**
     * Marks the book as fully loaded in the record of ownerId and copies the entry's fee type,
     * purchase state and status into it. The pay time only ever grows: a stored 900 stays when the
     * book update time is 700, and a stored 500 becomes 700. A missing record is created with the
     * book's update time, then inserted rather than updated.
     */
    private void saveBookRecord() {
        Context context = RequestManager.getInstance().getContext();
        ReadingProgress pr = BookStore.getBookRecord(context, ownerId, bookId);
        boolean isInserted = false;
        if (pr == null) {
            pr = new ReadingProgress();
            pr.payTime = this.book.getBookUpdateTime();
            isInserted = true;
        }

        pr.percent = 100;
        if (this.book.getBookUpdateTime() > pr.payTime) {
            pr.payTime = this.book.getBookUpdateTime();
        }

        pr.vip = this.book.getBookFeeType();
        pr.payment = this.book.getBookPurchaseState();
        pr.integrity = this.book.getBookStatus();
        // Subscription flags are rebuilt from the current entry only when this transaction was
        // created from a Subscribe.
        if (subscription != null) {
            subscription.setFlags(Subscribe.buildFlags(book));
        }

        if (isInserted)
            BookStore.insertBook(context, ownerId, bookId, pr);
        else
            BookStore.updateBook(context, ownerId, bookId, pr);
        // the download flags are built from the record just stored
        SubscribeDao.updateBookState(context, ownerId, book);
    }

    /**
     * Picks the request task for a response by transaction type: NcxDownloadTask for 1603,
     * IdMapTask for 1604, BookLoadTask for 1605 to 1608, and the superclass task for all other
     * types.
     */
    @Override
    public RequestTask newRequest(Object object, int tag, int priority) {
        RequestTask task = null;
        final int transactionType = getTaskType();
        switch (transactionType) {
        case 1601:
            task = super.newRequest(object, tag, priority);
            break;
        case 1603:
            task = new NcxDownloadTask(this, this, object, tag, priority);
            break;
        case 1604:
            task = new IdMapTask(this, this, object, tag, priority);
            break;
        case 1605:
        case 1606:
        case 1607:
        case 1608:
            task = new BookLoadTask(this, this, object, tag, priority);
            break;
        case 1614:
            task = super.newRequest(object, tag, priority);
            break;
        default:
            task = super.newRequest(object, tag, priority);
            break;
        }
        return task;
    }

    /**
     * Same mapping as the method above, with the Vector cd passed on to each task.
     */
    @Override
    public RequestTask newRequest(Vector cd, Object object, int tag, int priority) {
        RequestTask task = null;
        final int transactionType = getTaskType();
        switch (transactionType) {
        case 1601:
            task = super.newRequest(cd, object, tag, priority);
            break;
        case 1603:
            task = new NcxDownloadTask(this, cd, object, tag, priority);
            break;
        case 1604:
            task = new IdMapTask(this, cd, object, tag, priority);
            break;
        case 1605:
        case 1606:
        case 1607:
        case 1608:
            task = new BookLoadTask(this, cd, object, tag, priority);
            break;
        case 1614:
            task = super.newRequest(cd, object, tag, priority);
            break;
        default:
            task = super.newRequest(cd, object, tag, priority);
            break;
        }
        return task;
    }

    /**
     * Each case either builds one request and breaks to the shared send at the end, or returns
     * early after starting children, adding tasks or requeueing.
     */
    @Override
    public void doWork() {
        PrisRequest httpRequest = null;
        final int transactionType = getTaskType();
        switch (transactionType) {
        case 1600:
            httpRequest = RequestBuilder.createAtomRequest(
                    (String) this.requestParam, this.ownerId,
                    this.sourceUrl);
            break;
        case 1601: {
            // Until service urls are synced, types 1601 and 1604 to 1608 hand this transaction
            // back to RequestManager.executeRequest and return without a request.
            if (!PrisConfig.isServiceUrlSynced()) {
                RequestManager.getInstance().executeRequest((PendingTask) this);
                return;
            } else {
                // Only null or a String[] is accepted here; any other requestParam type throws
                // ClassCastException at the cast.
                String[] coverKeys = this.requestParam == null ? null
                        : (String[]) this.requestParam;
                httpRequest = RequestBuilder.createBookUpdatedRequest(coverKeys);
            }
        }
        break;
        case 1614: {
            // Unlike the list types, 1614 does not requeue when service urls are not synced; it
            // removes itself.
            if (!PrisConfig.isServiceUrlSynced()) {
                removeFromManager();
                return;
            } else {
                httpRequest = RequestBuilder.createRdpcRequest();
            }
        }
        break;
        case 1613: {
            // Without an entry but with a subscription, only the clean task is added and nothing
            // is downloaded.
            if (book == null && subscription != null) {
                this.addTask((PendingTask) SubscribeSyncTask.newCleanForSubscribe(ownerId, sourceUrl, subscription));
            } else {
                // Created on the first run so the 1610 child and everything below it share one
                // progress object.
                if (progress == null) {
                    progress = new DisplayConfig(this);
                }

                Context context = RequestManager.getInstance().getContext();
                String userId = RequestManager.getInstance().getUserAccountOrDefault();
                ReadingProgress pr = BookStore.getBookRecord(context, userId, this.bookId);

                // Worked example: for a subscribed book whose record has pay time 900, update time
                // 700 and needsUpdate true, the original link is used; for an unsubscribed book
                // the preview link is used; otherwise the book link is used.
                AtomLink bookLink = null;
                if (!book.isSubscribed()) {
                    bookLink = book.getLink(ApiAction.EBookPreview);
                } else if (pr != null && pr.payTime > book.getBookUpdateTime() && book.needsUpdate(pr.payTime)) {
                    bookLink = book.getLink(ApiAction.EBookOriginal);
                } else {
                    bookLink = book.getBookLink();
                }

                // A missing link or an empty href ends the job with a failure before any child
                // starts.
                if (bookLink == null || bookLink.getHref() == null || bookLink.getHref().length() <= 0) {
                    Logger.log(LOG_TAG, "onTransact():download link is null");
                    notifyFailure(0, this.bookId);
                    removeFromManager();
                    return;
                }

                // Uses the same condition as handleResult type 1613 uses with source 1610 to start
                // the catalog sync, so the scale is capped only when that sync will follow.
                if (progress != null && book.hasTocCatalog()
                        && (!book.isSubscribed() || book.isSubscribed() && book.useSample())) {
                    progress.scale = MAX_PROGRESS;
                }
                // The 1610 child receives the href as its url, and its result returns here with
                // source type 1610.
                startChildTask(bookLink.getHref(), null, this.bookId,
                        1610);
            }
            return;
        }

        case 1606: {
            if (!PrisConfig.isServiceUrlSynced()) {
                RequestManager.getInstance().executeRequest((PendingTask) this);
                return;
            } else {
                String[] coverKeys = this.requestParam == null ? null
                        : (String[]) this.requestParam;
                httpRequest = RequestBuilder.createBuyBookRequest(bookId, coverKeys);
            }
        }
        break;
        case 1608: {
            if (!PrisConfig.isServiceUrlSynced()) {
                RequestManager.getInstance().executeRequest((PendingTask) this);
                return;
            } else {
                String[] coverKeys = this.requestParam == null ? null
                        : (String[]) this.requestParam;
                httpRequest = RequestBuilder.createCanBuyStatusRequest(coverKeys);
            }
        }
        break;
        case 1607: {
            if (!PrisConfig.isServiceUrlSynced()) {
                RequestManager.getInstance().executeRequest((PendingTask) this);
                return;
            } else {
                String[] coverKeys = this.requestParam == null ? null
                        : (String[]) this.requestParam;
                httpRequest = RequestBuilder.createDpcRequest(bookId, coverKeys);
            }
        }
        break;
        case 1609: {
            // When requestParam is not an ArrayList, pendingItems keeps whatever it already held.
            if (this.requestParam != null
                    && this.requestParam instanceof ArrayList) {
                this.pendingItems = (ArrayList) this.requestParam;
            }

            if (pendingItems.size() > 0) {
                // A fresh DisplayConfig starts at scale 0 with chapterPercent 100; each chapter's
                // total-size report then adds 100 / chapterCount to scale, e.g. 4 chapters add 25
                // each and reach 100.
                if (progress == null) {
                    progress = new DisplayConfig(this);
                    progress.scale = 0.0f;
                    progress.chapterPercent = 100;
                }
                if (progress != null)
                    progress.chapterCount = pendingItems.size();
                // One 1610 child per chapter, each carrying the chapter url and its ChapterInfo;
                // cancellation stops the remaining children from starting.
                for (int i = 0; i < pendingItems.size(); i++) {
                    if (this.isCancelled())
                        break;
                    currentEntry = (ChapterInfo) pendingItems.get(i);
                    startChildTask(currentEntry.url, currentEntry,
                            this.bookId,
                            1610);
                }
            } else {
                notifySuccess(0, this.bookId);
                removeFromManager();
            }
        }
        return;
        case 1610: {
            // A null or empty url means there is nothing to fetch, so it counts as success.
            if (this.requestParam == null
                    || "".equals(this.requestParam)) {
                notifySuccess(0, this.bookId);
                removeFromManager();
                return;
            }
            // The content is written to external storage, so its absence fails the fetch before
            // any request is made.
            if (!Utils.isExternalStorageUsable(true)) {
                Logger.log(LOG_TAG, "onTransact():hasStorage:false");
                notifyFailure(0, this.bookId);
                removeFromManager();
                return;
            }
            // The 1611 child sends the atom request for the url; handleResult type 1610 then reads
            // the feed's cipher, nonce and content link.
            startChildTask(requestParam,
                    currentEntry, this.bookId,
                    1611);
            return;
        }

        case 1611:
            httpRequest = RequestBuilder.createAtomRequest(
                    (String) this.requestParam, this.ownerId,
                    this.sourceUrl);
            break;
        case 1612: {
            // RequestParam must be the content AtomLink chosen by the 1610 handler; this
            // transaction is the ImageTask's StatsListener, which is how onTotalUpdate and
            // onBytesCounted see the download.
            BaseProtocolTask task = ImageTask
                    .forTransaction(((AtomLink) requestParam)
                            .getHref());
            task.setListener((StatsListener) this);
            this.addTask(task);
        }
        return;
        case 1602: {
            if (book == null && subscription != null) {
                this.addTask((PendingTask) SubscribeSyncTask.newCleanForSubscribe(ownerId, sourceUrl, subscription));
                return;
            }
            // The toc request is left to a 1603 child that carries the AtomEntry, so
            // NcxDownloadTask handles its response.
            startChildTask(null, null, book, 1603);
            return;
        }

        case 1603: {
            // The toc link must exist; without it the child fails and removes itself.
            AtomLink tcLnk = this.book
                    .getLink(ApiAction.EBookTocCatalog);
            if (tcLnk == null) {
                Logger.log(LOG_TAG, "onTransact():tocLink == null");
                notifyFailure(0, this.bookId);
                removeFromManager();
                return;
            } else {
                // initCatalog runs before the toc request so a catalog is seeded from the local package
                // when none is stored.
                initCatalog();
                httpRequest = RequestBuilder.createAtomRequest(tcLnk.getHref(), this.ownerId,
                        this.sourceUrl);
            }
        }
        break;

        case 1604:
            // The url in requestParam is the pay-info link, and IdMapTask turns the response into
            // the map that syncCatalog receives.
            if (!PrisConfig.isServiceUrlSynced()) {
                RequestManager.getInstance().executeRequest((PendingTask) this);
                return;
            }
            httpRequest = RequestBuilder.createAtomRequest(
                    (String) this.requestParam, this.ownerId,
                    this.sourceUrl);
            break;

        case 1605: {
            if (!PrisConfig.isServiceUrlSynced()) {
                RequestManager.getInstance().executeRequest((PendingTask) this);
                return;
            } else {
                String[] coverKeys = this.requestParam == null ? null
                        : (String[]) this.requestParam;
                httpRequest = RequestBuilder.createStringArrayRequest(bookId,
                        coverKeys);
            }
            break;
        }

        default:
            break;
        }

        // Types that reach this point without a request, including any unknown type through
        // default, fail with 10006 and leave the manager.
        if (httpRequest == null) {
            Logger.log(LOG_TAG, "onTransact():request is null");
            notifyFailure(10006,
                    this.bookId);
            removeFromManager();
        } else {
            currentRequest = httpRequest;
            this.sendRequest(currentRequest);
        }
    }

    @Override
    public void onRateUpdate(byte cmd, int rate) {

    }

    @Override
    public void onTotalUpdate(byte cmd, long length) {
        // Only download (1612) transactions count progress. Each total-size report adds its length
        // to totalBytes and one chapter's share of chapterPercent to scale.
        if (getTaskType() == 1612) {
            if (progress != null) {
                progress.totalBytes += length;
                if (progress.chapterCount > 0)
                    progress.scale += (float) progress.chapterPercent
                            / progress.chapterCount;
            }
        }
    }

    @Override
    public void handleResult(int errorNo, int sourceType, int page, Object result) {
        // Dispatches first on this transaction's type and then on the source type of the result,
        // which for children matches the type they were started with.
        switch (getTaskType()) {
        case 1602:
            // Source 304: a non-empty AtomResult replaces the entry and reruns doWork, which now
            // takes the path that needs an entry; an empty result, a result of another type, or a
            // cancelled job fails instead.
            if (sourceType == 304) {
                if (result != null && result instanceof AtomResult) {
                    AtomResult atomResult = (AtomResult) result;
                    if (atomResult.entries.size() > 0) {
                        this.book = atomResult.entries
                                .getFirst();
                        if (!this.isCancelled()) {
                            doWork();
                            break;
                        }
                    }
                }
                notifyFailure(0, this.bookId);
                removeFromManager();
            } else if (sourceType == 1603) {
                // After the toc response, a subscribed book gets its pay map first when it has a
                // pay-info link and is synced at once when it does not; an unsubscribed book ends
                // with success and no sync.
                AtomLink payLink = this.book
                        .getLink(ApiAction.EBookPayInfo);
                if (this.book.isSubscribed()) {
                    if (payLink != null) {
                        startChildTask(payLink.getHref(), null,
                                this.bookId,
                                1604);
                    } else {
                        this.syncCatalog(null);
                    }
                } else {
                    notifySuccess(errorNo, this.bookId);
                }
            } else if (sourceType == 1604) {
                // Result is expected to be a HashMap from chapter id to Integer pay state.
                this.syncCatalog((HashMap) result);
            } else if (sourceType == 1609) {
                // The chapter downloads are done, so the book record is marked complete.
                this.saveBookRecord();
                notifySuccess(errorNo, this.bookId);
            }
            break;
        case 1609: {
            // Worked example: with 3 pending chapters the first two results only count, and the
            // third reports success; a cancelled batch reports success on the next result.
            this.completedCount++;
            if (completedCount < this.pendingItems.size()) {
                if (!this.isCancelled()) {
                    break;
                }
            }
            notifySuccess(errorNo, this.bookId);
            break;
        }
        case 1610: {
            // Source here is the 1611 child's AtomResult; its feed carries the cipher text, the
            // nonce and the content link.
            if (result != null && result instanceof AtomResult) {
                FeedDocument entry = ((AtomResult) result).feed;
                if (entry != null) {
                    boolean flag = false;
                    final String bookId = this.bookId;
                    Context context = RequestManager.getInstance().getContext();
                    // Without a chapter, cipher and nonce go to the book record, where doUnzip and
                    // initCatalog read them to decrypt the package key; with a chapter they go to its
                    // catalog row, found by chapterId.
                    if (this.currentEntry == null) {
                        ReadingProgress progress = BookStore.getBookRecord(context, ownerId, bookId);
                        boolean inserted = false;
                        if (progress == null) {
                            progress = new ReadingProgress();
                            inserted = true;
                        }
                        progress.cipher = entry.getCipherText();
                        progress.nonce = entry.getNonce();
                        if (inserted) {
                            flag = BookStore.insertBook(context, ownerId, bookId, progress);
                        } else {
                            flag = BookStore.updateBook(context, ownerId, bookId, progress);
                        }
                    } else {
                        currentEntry.cipher = entry.getCipherText();
                        currentEntry.nonce = entry.getNonce();
                        ChapterInfo dbEntry = BookStore.queryCatalogItem(context, ownerId, bookId, currentEntry.chapterId);
                        if (dbEntry == null) {
                            flag = BookStore.insertCatalogItem(context, ownerId, bookId, currentEntry);
                        } else {
                            currentEntry.id = dbEntry.id;
                            flag = BookStore.updateCatalogItem(context, ownerId, bookId, currentEntry);
                        }
                    }

                    // A failed database write stops the chain with 10007, and no content download
                    // starts.
                    if (!flag) {
                        Logger.log(LOG_TAG, "onChildMessage():update bookCatalog database false");
                        notifyFailure(10007,
                                this.bookId);
                        break;
                    }
                    // The content download becomes a 1612 child that carries the AtomLink and the
                    // same chapter.
                    AtomLink contentLink = entry.findLink(ApiAction.EBookContent);
                    if (contentLink == null) {
                        Logger.log(LOG_TAG,
                                "onChildMessage():BookContent link is null");
                        this.notifyFailure(
                                10007,
                                this.bookId);
                    } else {
                        startChildTask(contentLink, currentEntry,
                                this.bookId,
                                1612);
                    }
                    break;
                }
            }
            // No AtomResult or no feed counts as success without a download.
            notifySuccess(errorNo, this.bookId);
        }
        break;
        case 1612: {
            if (result != null && result instanceof CachedImage) {
                CachedImage cachedImage = (CachedImage) result;
                if (cachedImage.info != null) {
                    final String bookId = this.bookId;
                    Context context = RequestManager.getInstance().getContext();
                    String mimeType = "";
                    // The file extension comes from the link's type, and stays empty when there is
                    // no link.
                    if (this.requestParam != null) {
                        mimeType = DictionaryLinks.extensionForMimeType(((AtomLink) requestParam)
                                .getType());
                    }
                    String fileName = null;
                    // Whole book: makes sure the user book directory exists and deletes any old
                    // unpacked tree, so doUnzip unpacks the new package; the file is then named
                    // book directory plus bookId plus extension.
                    if (this.currentEntry == null) {
                        fileName = CacheManager.getUserBookDir();
                        File fileDir = new File(fileName);
                        if (!fileDir.exists()) {
                            fileDir.mkdirs();
                        } else {
                            File tmpFile = new File(
                                    FileUtils.getUnzipDir(fileName
                                            + bookId));
                            if (tmpFile.exists())
                                FileUtils.deleteDirectory(tmpFile);
                        }
                        fileName = fileName + bookId + mimeType;
                    } else {
                        // Chapter: the file is named path prefix plus chapter id plus extension,
                        // under the directory syncCatalog stored in pathPrefix.
                        fileName = currentEntry.pathPrefix + currentEntry.chapterId
                                + mimeType;
                    }
                    File file = new File(fileName);
                    // Any earlier file at the target path is deleted before the cached download is
                    // moved there.
                    if (file.exists()) {
                        file.delete();
                    }
                    if (cachedImage.info.moveTo(file)) {
                        if (this.currentEntry == null) {
                            // initCatalog builds a catalog only when none is stored, so clearing it
                            // here lets the next catalog sync rebuild it from the new package.
                            BookStore.deleteCatalogForBook(context, ownerId, bookId);
                        }
                        notifySuccess(errorNo, this.bookId);
                    } else {
                        Logger.log(LOG_TAG, "onChildMessage():renameTo is false");
                        notifyFailure(errorNo, this.bookId);
                    }
                    break;
                }
            }
            // A result without cached file info counts as success.
            notifySuccess(errorNo, this.bookId);
        }
        break;
        case 1613:
            // Source 304 is handled as in type 1602: a non-empty AtomResult replaces the entry and
            // reruns doWork, and anything else fails.
            if (sourceType == 304) {
                if (result != null && result instanceof AtomResult) {
                    AtomResult atomResult = (AtomResult) result;
                    if (atomResult.entries.size() > 0) {
                        this.book = atomResult.entries
                                .getFirst();
                        if (!this.isCancelled()) {
                            doWork();
                            break;
                        }
                    }
                }
                notifyFailure(0, this.bookId);
                removeFromManager();
            } else if (sourceType == 1610) {
                // Once the package is downloaded, books with a toc catalog that are unsubscribed
                // or use a sample get a 1602 catalog sync child; the rest only save the book
                // record.
                if (book.hasTocCatalog()
                        && (!book.isSubscribed() || book.isSubscribed() && book.useSample())) {
                    startChildTask(null, null, book, 1602);
                } else {
                    this.saveBookRecord();
                    notifySuccess(errorNo, this.bookId);
                }
            } else if (sourceType == 1602) {
                // The catalog sync child finished, which completes the whole refresh.
                notifySuccess(errorNo, this.bookId);
            }
            break;
        default:
            break;
        }
    }

    /**
     * StartChildTask calls this so a child shares its parent's progress object instead of creating
     * its own.
     */
    public void setDisplayConfig(DisplayConfig progress) {
        this.progress = progress;
    }

    @Override
    public void setTaskManager(AtomResult result) {
        // Tags the result with bookId as its source before the superclass handles it.
        result.setSource(this.bookId);
        super.setTaskManager(result);
    }

    @Override
    public void onBytesCounted(byte cmd, int byteCount) {
        // Only the content download type counts bytes; the other types ignore these reports.
        if (getTaskType() == 1612) {
            if (progress != null) {
                // Only cmd 5 reports add to receivedBytes; reports with other commands can still
                // trigger a notification.
                if (cmd == 5)
                    progress.receivedBytes += byteCount;

                // Listeners are notified once progress has grown by at least 3 percent.
                if (listeners != null) {
                    // Worked example: receivedBytes 430, scale 100, totalBytes 1000 gives 43; with
                    // reportedPercent 40 that reaches 40 + 3, so listeners get "bookId|43" and
                    // reportedPercent becomes 43.
                    int currentProgress = (int) FloatMath.floor(progress.receivedBytes
                            * progress.scale / progress.totalBytes);
                    if (currentProgress >= progress.reportedPercent + 3.0F) {
                        progress.reportedPercent = currentProgress;
                        ReadingProgress pr = BookStore.getBookRecord(
                                RequestManager.getInstance().getContext(), RequestManager
                                .getInstance().getUserAccountOrDefault(),
                                this.bookId);
                        if (pr != null)
                            pr.percent = currentProgress;

                        String s = bookId + "|" + currentProgress;
                        for (int i = 0; i < listeners.size(); i++) {
                            ((ProcessListener) listeners.get(i))
                                    .onStatusChanged(
                                            1,
                                            s);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void handleError(int errorNo, int sourceType, int p, Object result) {
        notifyFailure(errorNo, bookId);
    }
}
