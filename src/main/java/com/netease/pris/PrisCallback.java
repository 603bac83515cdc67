/*
 * Turns numbered task events into calls on named hook methods, each of which does nothing until a
 * subclass overrides it. PrisCallbackManager reaches each registered instance on the main thread
 * through one of two public entry points. onCallbackEvent carries failures into handleCallback,
 * and onCallbackDispatch carries successes into handleCallbackData. Both switches key on the same
 * type numbers, so one operation usually maps to a failed hook and a loaded hook, sometimes with a
 * boolean that tells two related types apart. The instance holds no state, and a type missing from
 * a switch is dropped silently.
 */
package com.netease.pris;

import com.netease.pris.transaction.ArticleResourceResult;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.data.ResourceFile;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.pris.protocol.PRISFbResultInfo;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.transaction.CachedImage;

import java.util.LinkedList;
import java.util.List;

public class PrisCallback {
    static final String TAG = "PRISCallback";
    
    /**
     * Failure router. Through PrisCallbackHandler, onFailure(err, type, id, data) arrives here as
     * type, then code = id, then subcode = err. For example, onFailure(-100, 302, 5, "x") becomes
     * type 302, code 5, subcode -100, which reaches onSubscribeItemFailed(5, -100, "x").
     */
    private void handleCallback(int type, int code, int subcode, Object obj) {
        // Subcode 20403 overrides every type: only onAuthFailed fires and the type is never
        // examined.
        if (subcode == 20403) {
            onAuthFailed();
        } else {
            // Only a String payload reaches the text-taking hooks; any other object becomes null
            // here. Types 1605 to 1608 and the AtomEntry check for 317 read the raw obj instead.
            String s = (obj != null && obj instanceof String) ? (String) obj
                    : null;

            switch (type) {
            case 0:
                onServiceUrlsFailed(code, subcode, s);
                break;

            case 1:
                onLoginFailed(code, subcode);
                break;

            case 2:
                onServerSubscribeListFailed(code, subcode, s);
                break;

            case 3:
                onServerRecommendFailed(code, subcode, s);
                break;

            case 4:
            case 5:
                onNotificationFailed(code, subcode, s);
                break;

            case 6:
            case 402:
            case 403:
            case 404:
                // No message text is passed on this path. Both strings are null and the flag is
                // true, which is also exactly what the success path sends when its data is null. A
                // listener therefore cannot tell this failure from an empty success by the
                // arguments alone.
                onPairEvent(code, (String) null, null, true);
                break;

            // Subcode -100 sends these types to onSubscribeItemFailed instead of onStringEvent.
            case 7:
            case 302:
            case 309:
                if (subcode == -100) {
                    onSubscribeItemFailed(code, subcode, s);
                } else {
                    // Every subcode other than -100 lands in the generic string hook, so a
                    // listener that overrides only onSubscribeItemFailed misses all the other
                    // failures of these types.
                    onStringEvent(code, subcode, s);
                }
                break;

            case 8:
            case 901:
                // The flag separates types 8 and 901 (false) from 9 and 903 (true); the success
                // path makes the same split for onArticleListLoaded.
                onArticleListFailed(code, subcode, s, false);
                break;

            case 9:
            case 903:
                onArticleListFailed(code, subcode, s, true);
                break;

            case 10:
            case 900:
            case 902:
                // All three types fail into one hook with no subcode split. On success, 902
                // instead goes straight to onArticleExtraLoaded, while 10 and 900 branch on
                // subcode.
                onArticleFailed(code, subcode, s);
                break;

            case 103:
                // Type 103 passes no payload or subcode to listeners; the boolean alone marks
                // failure (true) against success (false).
                onFlagEvent(code, true);
                break;

            case 300:
            case 307:
            case 308:
                onSubscribeListFailed(code, subcode, s);
                break;

            // Subcode -101 selects onUnsubscribeItemFailed; every other subcode goes to onUnsubscribeFailed.
            case 303:
                if (subcode == -101) {
                    onUnsubscribeItemFailed(code, subcode, s);
                } else {
                    onUnsubscribeFailed(code, subcode, s);
                }
                break;

            case 304:
            case 312:
            case 324:
                // Types 304, 312 and 324 report false, and 316 and 325 report true, through the
                // same hook; onProtocolEventFlag repeats this split on success.
                onStringFlagEvent(code, subcode, s, false);
                break;

            case 305:
                onSubscribesRefreshFailed(code, subcode, s);
                break;

            case 316:
            case 325:
                onStringFlagEvent(code, subcode, s, true);
                break;

            // Both hooks can fire for one event. The entry hook runs first when obj is an
            // AtomEntry, then onSubscribeResourcesDone runs when subcode is 0. Any other obj skips only the
            // entry hook.
            case 317:
                if (obj != null && obj instanceof AtomEntry) {
                    onFeedUpdateFlag(code, (AtomEntry) obj, true);
                }
                if (subcode == 0) {
                    onSubscribeResourcesDone(code);
                }
                break;

            case 322:
                // Categories use the flag to tell type 322 (false) from 323 (true), the same split
                // as onCategoriesEvent on success.
                onCategoriesFailed(code, subcode, s, false);
                break;

            case 323:
                onCategoriesFailed(code, subcode, s, true);
                break;

            case 400:
                onFontListFailed(code, subcode, s);
                break;

            case 401:
                onFontDownloadFailed(code, subcode, s);
                break;

            case 500:
                // Favorites lists report false for type 500 and true for 504, matching
                // onFavoritesLoaded.
                onFavoritesFailed(code, subcode, s, false);
                break;

            case 501:
            case 503:
                onFavoriteAddFailed(code, subcode, s);
                break;

            case 502:
                onFavoriteRemoveFailed(code, subcode, s);
                break;

            case 504:
                onFavoritesFailed(code, subcode, s, true);
                break;

            case 505:
                // Type 505 calls onFavoritesSynced with only the code on both paths, so the hook
                // fires the same way whether the sync succeeded or failed.
                onFavoritesSynced(code);
                break;

            case 600:
                onUserInfoFailed(code, subcode, s);
                break;

            case 601:
                onUserInfoModifyFailed(code, subcode, s);
                break;

            case 603:
                onBalanceFailed(code, subcode, s);
                break;

            case 800:
            case 805:
                // Comment lists report false for 800 and 805 and true for 804 and 806, here and in
                // onCommentsLoaded.
                onCommentsFailed(code, subcode, s, false);
                break;

            case 801:
            case 807:
                onCommentAddFailed(code, subcode, s);
                break;

            case 802:
            case 808:
                onCommentDeleteFailed(code, subcode, s);
                break;

            case 804:
            case 806:
                onCommentsFailed(code, subcode, s, true);
                break;

            case 809:
                // Type 809 gives false and 810 gives true, mirroring onProtocolEventFlagE on
                // success.
                onStringFlagEventE(code, subcode, s, false);
                break;

            case 810:
                onStringFlagEventE(code, subcode, s, true);
                break;

            case 905:
                // Here the payload is null and the flag true; the success path for 905 passes the
                // AtomResult with false.
                onShareArticleLoaded(code, null, true);
                break;

            case 1000:
                onCachedImageFailed(code, subcode, s);
                break;

            case 1001:
                // Type 1001 drops any message text and passes false. Its success path also passes
                // a null payload, so both paths reuse the article list hooks with no data.
                onArticleListFailed(code, subcode, null, false);
                break;

            case 1100:
                // Types 1100 to 1104 map to five feed types with the flag false, and 1105 to 1109
                // map to the same five, in the same order, with true. For example, 1107 gives
                // NetEaseMblog and true. onSearchLoaded uses the same table.
                onSearchFailed(code, subcode, FeedType.Normal, s, false);
                break;

            case 1101:
                onSearchFailed(code, subcode, FeedType.SinaMblog, s, false);
                break;

            case 1102:
                onSearchFailed(code, subcode, FeedType.NetEaseMblog, s, false);
                break;

            case 1103:
                onSearchFailed(code, subcode, FeedType.RSS, s, false);
                break;

            case 1104:
                onSearchFailed(code, subcode, FeedType.QQZone, s, false);
                break;

            case 1105:
                onSearchFailed(code, subcode, FeedType.Normal, s, true);
                break;

            case 1106:
                onSearchFailed(code, subcode, FeedType.SinaMblog, s, true);
                break;

            case 1107:
                onSearchFailed(code, subcode, FeedType.NetEaseMblog, s, true);
                break;

            case 1108:
                onSearchFailed(code, subcode, FeedType.RSS, s, true);
                break;

            case 1109:
                onSearchFailed(code, subcode, FeedType.QQZone, s, true);
                break;

            case 1300:
                onReportFailed(code, subcode, s);
                break;

            case 1500:
                onPraiseFailed(code, subcode, s);
                break;

            case 1501:
                onRatingFailed(code, subcode, s);
                break;

            case 1502:
                onEntryShareFailed(code, subcode, s);
                break;

            case 1600:
                onBookDetailFailed(code, subcode, s);
                break;

            case 1601:
                onEventE(code, subcode, s);
                break;

            case 1602:
                onEventC(code, subcode, s);
                break;

            case 1604:
                onEventD(code, subcode, s);
                break;

            case 1605:
                // Types 1605 to 1608 get the raw object rather than the String-or-null text, so a
                // listener can read a non-String failure payload for these types.
                onObjectEvent(code, subcode, obj);
                break;

            case 1606:
                onObjectEventB(code, subcode, obj);
                break;

            case 1607:
                onObjectEventC(code, subcode, obj);
                break;

            case 1608:
                onObjectEventD(code, subcode, obj);
                break;

            case 1609:
                onEventF(code, subcode, s);
                break;

            case 1613:
                onEventG(code, subcode, s);
                break;

            case 2200:
                onFeedbackFailed(code, subcode, s);
                break;

            // Unlisted types are ignored on failure, including the success-only types 313, 326,
            // 1110, 1400 and 1401.
            default:
                break;
            }
        }
    }
    
    /**
     * Success router, with the same argument order as the failure router. Each case casts data to
     * the type its hook expects. Where a case unboxes, dereferences or indexes the data, a null or
     * wrong value throws before the hook runs. PrisCallbackManager catches that per listener and
     * prints it, so the remaining listeners still run.
     */
    private void handleCallbackData(int type, int code, int subcode, Object data) {
        switch (type) {
        case 0:
            onServiceUrlsLoaded(code);
            break;
            
        case 1:
            // data must be a non-null Integer, because it is unboxed to the int status.
            onLoginDone(code, (Integer) data);
            break;
            
        case 2:
            onServerSubscribeListLoaded(code, (AtomResult) data);
            break;
            
        case 3:
            onServerRecommendLoaded(code, (AtomResult) data);
            break;
            
        case 4:
        case 5:
            onNotificationLoaded(code, (AtomResult) data);
            break;
            
        case 6:
        case 402:
        case 403:
        case 404:
            // A lone String fills only the second argument. Any other non-null value must be a
            // String array of at least two elements, read as the first and second strings; for
            // example, {"a", "b"} gives onPairEvent(code, "a", "b", false).
            if (data != null) {
                if (data instanceof String) {
                    onPairEvent(code, null, (String) data, false);
                } else {
                    String pair[] = (String[]) data;
                    onPairEvent(code, pair[0], pair[1], false);
                }
            } else {
                onPairEvent(code, null, null, true);
            }
            break;

        case 7:
        case 302:
        case 309:
            onProtocolEvent(code, (AtomResult) data);
            break;
            
        case 8:
        case 901:
            onArticleListLoaded(code, (AtomResult) data, false);
            break;
            
        case 9:
        case 903:
            onArticleListLoaded(code, (AtomResult) data, true);
            break;
            
        case 10:
        case 900:
            // Here the subcode, which is the err given to onSuccess, picks among four hooks: 1 for
            // the article, 2 for extra data, 3 for one resource (data must be an
            // ArticleResourceResult) and 4 for all resources done. Any other subcode drops the
            // event; for example, onSuccess(0, 10, 9, r) reaches no hook.
            switch (subcode) {
            case 1:
                onArticleLoaded(code, (AtomResult) data);
                break;
                
            case 2:
                onArticleExtraLoaded(code, (AtomResult) data);
                break;
                
            case 3:
                onArticleResourceLoaded(code, (ArticleResourceResult) data);
                break;
                
            case 4:
                onArticleResourcesDone(code);
                break;
                
            default: break;
            }
            break;
            
        case 103:
            onFlagEvent(code, false);
            break;
            
        case 300:
        case 307:
        case 308:
            onSubscribeListLoaded(code, (AtomResult) data);
            break;
            
        case 303:
            onUnsubscribed(code, (AtomResult) data);
            break;
            
        case 304:
        case 312:
        case 324:
            onProtocolEventFlag(code, (AtomResult) data, false);
            break;
            
        case 305:
            onSubscribesRefreshed(code, (AtomResult) data);
            break;
            
        case 313:
            // Type 313 is a success-only completion signal. It reaches the same
            // onSubscribeResourcesDone hook that type 317 triggers with subcode 0.
            onSubscribeResourcesDone(code);
            break;
            
        case 316:
        case 325:
            onProtocolEventFlag(code, (AtomResult) data, true);
            break;
            
        // As on the string path, the entry hook runs (with flag false) only for an entry: a load
        // with no subscriptions ends with null data (SubscribeLoadTask.doWork). Then onSubscribeResourcesDone
        // for subcode 0.
        case 317:
            if (data instanceof AtomEntry) {
                onFeedUpdateFlag(code, (AtomEntry) data, false);
            }
            if (subcode == 0) {
                onSubscribeResourcesDone(code);
            }
            break;
            
        case 322:
            // data must be a SubCenterCategory array or null; type 322 passes false and 323 passes
            // true.
            onCategoriesEvent(code, (SubCenterCategory[]) data, false);
            break;
            
        case 323:
            onCategoriesEvent(code, (SubCenterCategory[]) data, true);
            break;
            
        case 326:
            onPopularWordsLoaded(code, (String) data);
            break;
            
        case 400:
            onFontListLoaded(code, (List) data);
            break;
            
        case 401:
            onFontDownloaded(code, (ResourceFile) data);
            break;
            
        case 500:
            onFavoritesLoaded(code, (AtomResult) data, false);
            break;
            
        case 501:
        case 503:
            onFavoriteAdded(code, (AtomResult) data);
            break;
            
        case 502:
            onFavoriteRemoved(code, (AtomResult) data);
            break;
            
        case 504:
            onFavoritesLoaded(code, (AtomResult) data, true);
            break;
            
        case 505:
            onFavoritesSynced(code);
            break;
            
        case 600:
            // Unlike the other AtomResult cases, this one calls a method on data, so a null result
            // throws and the listener gets no call.
            onUserInfoLoaded(code, ((AtomResult) data).getUserInfo());
            break;
            
        case 601:
            onUserInfoModified(code);
            break;
            
        case 603:
            onBalanceLoaded(code, (String) data);
            break;
            
        case 800:
        case 805:
            onCommentsLoaded(code, (AtomResult) data, false);
            break;
            
        case 801:
        case 807:
            onCommentAdded(code, (AtomResult) data);
            break;
            
        case 802:
        case 808:
            onCommentDeleted(code, (AtomResult) data);
            break;
            
        case 804:
        case 806:
            onCommentsLoaded(code, (AtomResult) data, true);
            break;
            
        case 809:
            onProtocolEventFlagE(code, (AtomResult) data, false);
            break;
            
        case 810:
            onProtocolEventFlagE(code, (AtomResult) data, true);
            break;
            
        // Type 902 goes straight to onArticleExtraLoaded, the same hook that types 10 and 900 reach
        // with subcode 2.
        case 902:
            onArticleExtraLoaded(code, (AtomResult) data);
            break;
            
        case 905:
            onShareArticleLoaded(code, (AtomResult) data, false);
            break;
            
        case 1000:
            onCachedImageLoaded(code, subcode, (CachedImage) data);
            break;
            
        case 1001:
            // Any data sent with type 1001 is discarded, and the hook gets null.
            onArticleListLoaded(code, null, false);
            break;
            
        case 1100:
            onSearchLoaded(code, FeedType.Normal, (AtomResult) data, false);
            break;
            
        case 1101:
            onSearchLoaded(code, FeedType.SinaMblog, (AtomResult) data, false);
            break;
            
        case 1102:
            onSearchLoaded(code, FeedType.NetEaseMblog, (AtomResult) data, false);
            break;
            
        case 1103:
            onSearchLoaded(code, FeedType.RSS, (AtomResult) data, false);
            break;
            
        case 1104:
            onSearchLoaded(code, FeedType.QQZone, (AtomResult) data, false);
            break;
           
        case 1105:
            onSearchLoaded(code, FeedType.Normal, (AtomResult) data, true);
            break;
            
        case 1106:
            onSearchLoaded(code, FeedType.SinaMblog, (AtomResult) data, true);
            break;
            
        case 1107:
            onSearchLoaded(code, FeedType.NetEaseMblog, (AtomResult) data, true);
            break;
            
        case 1108:
            onSearchLoaded(code, FeedType.RSS, (AtomResult) data, true);
            break;
            
        case 1109:
            onSearchLoaded(code, FeedType.QQZone, (AtomResult) data, true);
            break;
            
        case 1110:
            // Type 1110 has no failure counterpart; its data must be a LinkedList or null.
            onListEvent(code, (LinkedList) data);
            break;
            
        case 1300:
            onReportResult(code, (AtomResult) data);
            break;
            
        case 1400:
        case 1401:
            // Types 1400 and 1401 deliver only the code; the data and subcode are dropped, and
            // neither type appears on the failure path.
            onCodeEvent(code);
            break;
            
        case 1500:
            onPraised(code, (AtomResult) data);
            break;
            
        case 1501:
            onRatingPosted(code, (AtomResult) data);
            break;
            
        case 1502:
            onEntryShared(code, (AtomResult) data);
            break;
            
        case 1600:
            onBookDetailLoaded(code, (AtomResult) data);
            break;
            
        case 1601:
            // Types 1601 to 1613 pass data uncast, so each generic hook receives whatever object
            // the task produced. The hook names do not follow type order: 1606 reaches
            // onGenericEventG while 1607 reaches onGenericEventD.
            onGenericEventF(code, data);
            break;

        case 1602:
            onGenericEvent(code, data);
            break;
            
        case 1604:
            onGenericEventB(code, data);
            break;
            
        case 1605:
            onGenericEventC(code, data);
            break;
            
        case 1606:
            onGenericEventG(code, data);
            break;
            
        case 1607:
            onGenericEventD(code, data);
            break;
            
        case 1608:
            onGenericEventE(code, data);
            break;
            
        case 1609:
            onGenericEventH(code, data);
            break;
            
        case 1613:
            onGenericEventI(code, data);
            break;
            
        case 2200:
            // data must be a PRISFbResultInfo or null.
            onFeedbackResult(code, (PRISFbResultInfo) data);
            break;
            
        default: break;
            
        }
    }
    
    /**
     * Reached only for failed type 2200; its success pair is onFeedbackResult.
     */
    public void onFeedbackFailed(int code, int subcode, String s) {
        
    }
    
    /**
     * Failed type 1600; its success pair is onBookDetailLoaded.
     */
    public void onBookDetailFailed(int code, int subcode, String s) {
        
    }
    
    public void onEventC(int code, int subcode, String s) {
        
    }
    
    public void onEventD(int code, int subcode, String s) {
        
    }

    public void onEventE(int code, int subcode, String s) {
        
    }
    
    public void onEventF(int code, int subcode, String s) {
        
    }
    
    public void onEventG(int code, int subcode, String s) {
        
    }
    
    /**
     * Takes no arguments, so a listener cannot tell which request or task type was rejected.
     */
    public void onAuthFailed() {
        
    }

    public void onCodeEvent(int code) {
        
    }
    
    /**
     * status is the Integer data of a successful type 1 task. A failure goes to onLoginFailed,
     * with the task's error in the result position.
     */
    public void onLoginDone(int code, int status) {
        
    }
    
    /**
     * Entry point for the failure path. PrisCallbackManager calls it on each registered callback
     * after an onFailure has been posted to the main thread. An override that does not call super
     * bypasses every failure hook.
     */
    public void onCallbackEvent(int callbackType, int code, int subcode, Object obj) {
        handleCallback(callbackType, code, subcode, obj);
    }

    /**
     * The only success hook that also receives the subcode, which for type 1000 is the err given
     * to onSuccess.
     */
    public void onCachedImageLoaded(int code, int subcode, CachedImage image) {
        
    }
    
    public void onSearchFailed(int code, int subcode, FeedType type, String s, boolean changed) {
        
    }
    
    /**
     * Failed type 1605 reaches this hook with the raw object; a successful 1605 goes to
     * onGenericEventC instead.
     */
    public void onObjectEvent(int code, int subcode, Object obj) {
        
    }
    
    /**
     * Failure hook for types 7, 302 and 309 whenever the subcode is not -100.
     */
    public void onStringEvent(int code, int subcode, String s) {
        
    }
    
    public void onStringFlagEvent(int code, int subcode, String s, boolean flag) {
        
    }
    
    public void onArticleResourceLoaded(int code, ArticleResourceResult payload) {
        
    }
    
    public void onSearchLoaded(int code, FeedType type, AtomResult payload, boolean changed) {
        
    }
    
    public void onFeedUpdate(int code, AtomEntry entry) {
        
    }
    
    /**
     * Called for type 317 only when the object is an AtomEntry. changed is true on failure and
     * false on success, and the call comes before any onSubscribeResourcesDone for the same event.
     */
    public void onFeedUpdateFlag(int code, AtomEntry entry, boolean changed) {
        
    }
    
    public void onFontDownloaded(int code, ResourceFile payload) {
        
    }
    
    /**
     * info comes from getUserInfo on the type 600 AtomResult, not from the raw data.
     */
    public void onUserInfoLoaded(int code, UserInfo info) {
        
    }
    
    public void onFeedbackResult(int code, PRISFbResultInfo payload) {
        
    }
    
    /**
     * Success hook for types 7, 302 and 309; their failures go to onStringEvent or
     * onSubscribeItemFailed.
     */
    public void onProtocolEvent(int code, AtomResult payload) {
        
    }
    
    public void onProtocolEventFlag(int code, AtomResult payload, boolean changed) {
        
    }
    
    public void onGenericEvent(int code, Object obj) {
        
    }
    
    /**
     * text is the data of success type 603, cast to String.
     */
    public void onBalanceLoaded(int code, String text) {
        
    }
    
    public void onFlagEvent(int code, boolean changed) {
        
    }
    
    /**
     * Reached by types 6, 402, 403 and 404 on both paths. changed is true only in calls whose two
     * strings are both null: failures, and successes with null data.
     */
    public void onPairEvent(int code, String str1, String str2, boolean changed) {
        
    }
    
    public void onListEvent(int code, LinkedList list) {
        
    }
    
    public void onFontListLoaded(int code, List list) {
        
    }
    
    public void onCategoriesEvent(int code, SubCenterCategory[] categories, boolean changed) {
        
    }
    
    public void onSecondaryEvent() {
        
    }
    
    /**
     * Fires for success type 313, and for type 317 on either path when the subcode is 0.
     */
    public void onSubscribeResourcesDone(int code) {
        
    }
    
    public void onGenericEventB(int code, Object obj) {
        
    }
    
    public void onPopularWordsLoaded(int code, String text) {
        
    }
    
    public void onFeedEventB(int code, AtomEntry entry) {
        
    }
    
    public void onProtocolEventB(int subcode, AtomResult payload) {
        
    }
    
    public void onFavoritesLoaded(int code, AtomResult payload, boolean flag) {
        
    }
    
    public void onLoginFailed(int code, int result) {
        
    }
    
    public void onObjectEventB(int code, int subcode, Object obj) {
        
    }
    
    public void onServerSubscribeListFailed(int code, int subcode, String text) {
        
    }
    
    public void onCategoriesFailed(int code, int subcode, String text, boolean changed) {
        
    }
    
    /**
     * Entry point for the success path. PrisCallbackManager calls it on each registered callback
     * after an onSuccess has been posted to the main thread.
     */
    public void onCallbackDispatch(int callbackType, int code, int subcode, Object payload) {
        handleCallbackData(callbackType, code, subcode, payload);
    }
    
    public void onFavoritesSynced(int code) {
        
    }
    
    public void onGenericEventC(int code, Object obj) {
        
    }
    
    public void onProtocolEventC(int code, AtomResult payload) {
        
    }
    
    public void onShareArticleLoaded(int code, AtomResult payload, boolean changed) {
        
    }
    
    public void onObjectEventC(int code, int subcode, Object obj) {
        
    }
    
    public void onServerRecommendFailed(int code, int subcode, String text) {
        
    }
    
    public void onFavoritesFailed(int code, int subcode, String text, boolean changed) {
        
    }
    
    /**
     * Success type 10 or 900 with subcode 4; it receives no payload.
     */
    public void onArticleResourcesDone(int code) {
        
    }
    
    public void onGenericEventD(int code, Object obj) {
        
    }
    
    public void onServerSubscribeListLoaded(int code, AtomResult payload) {
        
    }
    
    public void onCommentsLoaded(int code, AtomResult payload, boolean changed) {
        
    }
    
    public void onObjectEventD(int code, int subcode, Object obj) {
        
    }
    
    public void onSubscribeListFailed(int code, int subcode, String text) {
        
    }
    
    public void onCommentsFailed(int code, int subcode, String text, boolean changed) {
        
    }
    
    public void onUserInfoModified(int code) {
        
    }
    
    public void onGenericEventE(int code, Object obj) {
        
    }
    
    public void onServerRecommendLoaded(int code, AtomResult payload) {
        
    }
    
    public void onProtocolEventFlagE(int code, AtomResult payload, boolean changed) {
        
    }
    
    /**
     * Reached only with subcode -100, for failed types 7, 302 and 309.
     */
    public void onSubscribeItemFailed(int code, int subcode, String text) {
        
    }
    
    public void onStringFlagEventE(int code, int subcode, String text, boolean changed) {
        
    }
    
    public void onServiceUrlsLoaded(int code) {
        
    }
    
    public void onGenericEventF(int code, Object obj) {
        
    }
    
    /**
     * Shared by success types 300, 307 and 308, so the listener cannot tell them apart.
     */
    public void onSubscribeListLoaded(int code, AtomResult payload) {
        
    }
    
    /**
     * changed is true for types 9 and 903, and the payload is always null for type 1001.
     */
    public void onArticleListLoaded(int code, AtomResult payload, boolean changed) {
        
    }
    
    /**
     * Failed type 303 with any subcode except -101; success goes to onUnsubscribed.
     */
    public void onUnsubscribeFailed(int code, int subcode, String text) {
        
    }
    
    public void onArticleListFailed(int code, int subcode, String text, boolean changed) {
        
    }
    
    public void onGenericEventG(int code, Object obj) {
        
    }
    
    public void onUnsubscribed(int code, AtomResult payload) {
        
    }
    
    /**
     * Reached only for failed type 303 with subcode -101.
     */
    public void onUnsubscribeItemFailed(int code, int subcode, String text) {
        
    }
    
    public void onGenericEventH(int code, Object obj) {
        
    }
    
    /**
     * Success pair of onSubscribesRefreshFailed, both for type 305.
     */
    public void onSubscribesRefreshed(int code, AtomResult payload) {
        
    }
    
    public void onSubscribesRefreshFailed(int code, int subcode, String text) {
        
    }
    
    public void onGenericEventI(int code, Object obj) {
        
    }
    
    /**
     * Types 501 and 503 share this hook and onFavoriteAddFailed.
     */
    public void onFavoriteAdded(int code, AtomResult payload) {
        
    }
    
    public void onFavoriteAddFailed(int code, int subcode, String text) {
        
    }
    
    public void onFavoriteRemoved(int code, AtomResult payload) {
        
    }
    
    public void onFavoriteRemoveFailed(int code, int subcode, String text) {
        
    }
    
    public void onArticleLoaded(int code, AtomResult payload) {
        
    }
    
    public void onFontListFailed(int code, int subcode, String text) {
        
    }
    
    public void onArticleExtraLoaded(int code, AtomResult payload) {
        
    }
    
    public void onFontDownloadFailed(int code, int subcode, String text) {
        
    }
    
    /**
     * Types 801 and 807 share this hook; 802 and 808 share onCommentDeleted and
     * onCommentDeleteFailed.
     */
    public void onCommentAdded(int code, AtomResult payload) {
        
    }
    
    public void onArticleFailed(int code, int subcode, String text) {
        
    }
    
    public void onCommentDeleted(int code, AtomResult payload) {
        
    }
    
    /**
     * Failed type 1000; unlike its success hook, it gets the message text but no image.
     */
    public void onCachedImageFailed(int code, int subcode, String text) {
        
    }
    
    public void onNotificationLoaded(int code, AtomResult payload) {
        
    }
    
    public void onStringEventO(int code, int subcode, String text) {
        
    }
    
    public void onReportResult(int code, AtomResult payload) {
        
    }
    
    public void onUserInfoFailed(int code, int subcode, String text) {
        
    }
    
    public void onPraised(int code, AtomResult payload) {
        
    }
    
    public void onBalanceFailed(int code, int subcode, String text) {
        
    }
    
    public void onRatingPosted(int code, AtomResult payload) {
        
    }
    
    public void onCommentAddFailed(int code, int subcode, String text) {
        
    }
    
    public void onEntryShared(int code, AtomResult payload) {
        
    }
    
    public void onCommentDeleteFailed(int code, int subcode, String text) {
        
    }
    
    public void onBookDetailLoaded(int code, AtomResult payload) {
        
    }
    
    /**
     * Types 4 and 5 share this hook and onNotificationLoaded, so the type is not visible to the
     * listener.
     */
    public void onNotificationFailed(int code, int subcode, String text) {
        
    }
    
    public void onUserInfoModifyFailed(int code, int subcode, String text) {
        
    }
    
    public void onReportFailed(int code, int subcode, String text) {
        
    }
    
    /**
     * Failed types 1500, 1501 and 1502 pair with onPraised, onRatingPosted and onEntryShared
     * respectively.
     */
    public void onPraiseFailed(int code, int subcode, String text) {

    }

    public void onRatingFailed(int code, int subcode, String text) {

    }

    public void onEntryShareFailed(int code, int subcode, String text) {

    }

    /**
     * Failed type 0; the success side, onServiceUrlsLoaded, receives only the code.
     */
    public void onServiceUrlsFailed(int code, int subcode, String text) {

    }
}
