/*
 * Routes asynchronous results back into the BookPaymentFlow held in flow, whose fields these
 * handlers read and write directly. Every handler first removes the result's id from
 * flow.resultHistory and does nothing if it was absent, so only results for ids still registered
 * by the flow are acted on. Error handlers log and either call showFailure or pass the code to
 * handleResult. Success handlers update state, resultCode, payInfo, subscribe or selectedIds, call
 * refreshView, and may issue the next request through invokeManager, so the flow advances by
 * chained callbacks. Several ending branches call flowCallback.onFinish and, when flow.enabled,
 * issue request 304 with the current subscribe.
 */
package com.netease.framework.ui.pay;

import com.netease.pris.sync.BookProgress;
import com.netease.logging.Logger;
import com.netease.pris.PrisCallback;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.AtomLink;
import com.netease.pris.atom.PrisError;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.protocol.AtomResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

final class PaymentCallback extends PrisCallback {
    /**
     * Dereferenced without a null check in every handler, so it must be set for the callback's
     * whole life.
     */
    final BookPaymentFlow flow;

    PaymentCallback(BookPaymentFlow flow) {
        this.flow = flow;
    }

    @Override
    public void onEventC(int id, int errorCode, String obj) {
        // Removing the id both tests that the request belongs to the flow and consumes it, so a
        // repeated result with the same id is ignored unless the id is still held in
        // resultHistory.
        if (flow.resultHistory.remove(Integer.valueOf(id))) {
            Logger.debug("BookPaymentFlow", "--onGetBookTocCatalog_Error--");
            Logger.debug("BookPaymentFlow", "###" + "errorCode=" + errorCode);
            flow.showFailure();
        }
    }

    @Override
    public void onEventD(int id, int errorCode, String obj) {
        if (flow.resultHistory.remove(Integer.valueOf(id))) {
            Logger.debug("BookPaymentFlow", "--onGetBookPayInfo_Error--");
            Logger.debug("BookPaymentFlow", "###" + "errorCode=" + errorCode);
            // Unlike onEventC and onEventG, the code and message go to handleResult rather than
            // straight to showFailure, so the reaction depends on that method.
            flow.handleResult(errorCode, obj);
        }
    }

    @Override
    public void onEventG(int id, int errorCode, String obj) {
        if (flow.resultHistory.remove(Integer.valueOf(id))) {
            Logger.debug("BookPaymentFlow", "--onDownloadBookFullBook_Error--");
            Logger.debug("BookPaymentFlow", "###" + "errorCode=" + errorCode);
            flow.showFailure();
        }
    }

    @Override
    public void onObjectEvent(int id, int errorCode, Object result) {
        if (flow.resultHistory.remove(Integer.valueOf(id))) {
            // Ends the flow on this result whatever errorCode holds.
            flow.finishFlow();
        }
    }

    @Override
    public void onStringEvent(int id, int errorCode, String uid) {
        if (flow.resultHistory.remove(Integer.valueOf(id))) {
            Logger.debug("BookPaymentFlow", "--onSubscAdd_Error--");
            Logger.debug("BookPaymentFlow", "###" + "errorCode=" + errorCode);
            flow.showFailure();
        }
    }

    @Override
    public void onStringFlagEvent(int id, int errorCode, String uid, boolean fromCache) {
        if (flow.resultHistory.remove(Integer.valueOf(id))) {
            Logger.debug("BookPaymentFlow", "--onSubsItem_Error--");
            Logger.debug("BookPaymentFlow", "###" + "errorCode=" + errorCode);
            // The error is shown through showFailure unless flow.state is 1, in which case it goes
            // to handleResult like the pay-info errors.
            if (flow.state != 1) {
                flow.showFailure();
            }
            else {
                flow.handleResult(errorCode, uid);
            }
        }
    }

    @Override
    public void onProtocolEvent(int id, AtomResult result) {
        if (flow.resultHistory.remove(Integer.valueOf(id))) {
            // Only the first entry of the result is used.
            AtomEntry entry = (AtomEntry) result.entries.getFirst();
            flow.cacheBookUrl(entry);
        }
    }

    @Override
    public void onProtocolEventFlag(int id, AtomResult result, boolean refromCache) {
        AtomLink link;
        if (flow.resultHistory.remove(Integer.valueOf(id)))
            if (result.errors != null && result.errors.size() > 0 && ((PrisError)result.errors.getFirst()).getReason() == 102) {
                flow.state = 5;
                flow.resultCode = 4;
                flow.refreshView();
            } else {
                AtomEntry entry = (AtomEntry) result.entries.getFirst();
                // When the entry's fee type differs from the cached subscribe's book type,
                // flow.subscribe is rebuilt from the entry, so later requests such as 304 carry
                // the fresh data.
                if (entry != null && entry.getBookFeeType() != flow.subscribe.getBookType()) {
                    flow.subscribe = new Subscribe(entry);
                }
                // In state 1 the fee type picks the next step: type 0, or no EBookPayInfo link,
                // ends the flow with resultCode 3; type 1 issues 1604 with the link's href; type 2
                // issues 1606 with the entry id; any other type issues nothing.
                if (flow.state == 1) {
                    link = entry.getLink(ApiAction.EBookPayInfo);
                    if (entry.getBookFeeType() == 0 || link == null) {
                        flow.state = 5;
                        flow.resultCode = 3;
                        flow.refreshView();
                        if (flow.flowCallback != null) {
                            flow.flowCallback.onFinish();
                        }
                        if (flow.enabled) {
                            flow.invokeManager(304, null, null, flow.subscribe);
                        }
                    } else if (entry.getBookFeeType() == 1) {
                        flow.invokeManager(1604, null, link.getHref(), entry.getId());
                    } else if (entry.getBookFeeType() == 2) {
                        flow.invokeManager(1606, null, null, entry.getId());
                    }
                } else if (entry.isSubscribed()) {
                    flow.pending = true;
                    flow.cacheBookUrl(entry);
                    if (entry.getDownloadState() == 8) {
                        flow.invokeManager(1613, null, null, entry);
                    } else {
                        flow.invokeManager(1602, null, null, entry);
                    }
                } else if (entry.isSubscribable()) {
                    flow.pending = true;
                    flow.invokeManager(302, entry, null, null);
                }
            }
    }

    @Override
    public void onGenericEvent(int id, Object obj) {
        if (flow.resultHistory.remove(Integer.valueOf(id))) {
            // The payload is ignored; only the id match matters.
            flow.onPurchaseFinished();
        }
    }

    @Override
    public void onObjectEventC(int id, int errorCode, Object obj) {
        if (flow.resultHistory.remove(Integer.valueOf(id))) {
            Logger.debug("BookPaymentFlow", "--onGetBookGetPrice_Error--");
            Logger.debug("BookPaymentFlow", "###" + "errorCode=" + errorCode);
            // Handled like onEventD: the code and payload go to handleResult.
            flow.handleResult(errorCode, obj);
        }
    }

    @Override
    public void onGenericEventB(int id, Object obj) {
        if (flow.resultHistory.remove(Integer.valueOf(id))) {
            // A payload that is not a HashMap counts as failure.
            if (obj == null || !(obj instanceof java.util.HashMap)) {
                Logger.debug("BookPaymentFlow", "onGetBookPayInfo():obj==null");
                flow.showFailure();
            } else {
                // Keys are chapter ids (String) and values are Integer statuses. Ids with status 0 or
                // 3 are collected as selectable. paid starts true only when the flow has a chapter;
                // any status for that chapter clears it, and status 1 also marks it unavailable.
                HashMap payMap = (HashMap) obj;
                boolean paid = flow.book != null;
                boolean unavailable = false;
                flow.selectedIds = new ArrayList();
                Set keys = payMap.keySet();
                String key;
                for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
                    key = (String) iterator.next();
                    // Each value is unboxed directly, so a missing value throws
                    // NullPointerException and a non-Integer one throws ClassCastException.
                    int status = ((Integer) payMap.get(key)).intValue();
                    if (status == 0 || status == 3) {
                        flow.selectedIds.add(key);
                    }
                    if (flow.book != null && key.equals(flow.book.chapterId)) {
                        if (status == 1) {
                            paid = false;
                            unavailable = true;
                        } else {
                            paid = false;
                        }
                    }
                }
                // The flow ends when nothing is selectable, or when the flow's chapter is not
                // among the selectable ids. resultCode is then 3 if that chapter had status 1, 4
                // if it was absent from the map (paid stayed true), else 2. Example: map
                // {"c1":1,"c2":0} with chapter c1 gives selectedIds [c2], unavailable true, so
                // resultCode 3.
                if (flow.selectedIds.size() <= 0 || (flow.book != null && (flow.book == null || !flow.selectedIds.contains(flow.book.chapterId)))) {
                    flow.state = 5;
                    if (unavailable) {
                        flow.resultCode = 3;
                    } else if (paid) {
                        flow.resultCode = 4;
                    } else {
                        flow.resultCode = 2;
                    }
                    flow.refreshView();
                    if (flow.flowCallback != null) {
                        flow.flowCallback.onFinish();
                    }
                    if (flow.enabled) {
                        flow.invokeManager(304, null, null, flow.subscribe);
                    }
                } else {
                    // Otherwise every selectable id is sent with request 1606 and the subscribe
                    // uid; the order follows HashMap iteration, which is unspecified.
                    String ids[] = new String[flow.selectedIds.size()];
                    flow.selectedIds.toArray(ids);
                    flow.invokeManager(1606, null, ids, flow.subscribe.getUid());
                }
            }
        }
    }

    @Override
    public void onObjectEventB(int id, int errorCode, Object obj) {
        if (flow.resultHistory.remove(Integer.valueOf(id))) {
            Logger.debug("BookPaymentFlow", "--onGetBookBuy_Error--");
            Logger.debug("BookPaymentFlow", "###" + "errorCode=" + errorCode);
            // A missing or non-BookProgress payload sets state 5 without touching payInfo;
            // refreshView still runs below.
            if (obj == null || !(obj instanceof BookProgress)) {
                flow.state = 5;
            } else {
                flow.payInfo = (BookProgress) obj;
                // A current index of 679 moves to state 4; any other value moves to state 5, and
                // when getResultCode returns 680 to 683 the flow also calls onFinish and, if
                // enabled, issues 304.
                if (flow.payInfo.getCurrentIndex() == 679) {
                    flow.state = 4;
                } else {
                    flow.state = 5;
                    if (flow.payInfo != null) {
                        switch (flow.getResultCode()) {
                            case 680:
                            case 681:
                            case 682:
                            case 683:
                                if (flow.flowCallback != null) {
                                    flow.flowCallback.onFinish();
                                }
                                if (flow.enabled) {
                                    flow.invokeManager(304, null, null, flow.subscribe);
                                }
                                break;
                        }
                    }
                }
            }
            // Runs on every path of this handler so the view reflects the new state.
            flow.refreshView();
        }
    }

    @Override
    public void onGenericEventC(int id, Object oj) {
        if (flow.resultHistory.remove(Integer.valueOf(id))) {
            if (flow.flowCallback != null) {
                // The observer gets onReset before finishFlow runs.
                flow.flowCallback.onReset();
            }
            flow.finishFlow();
        }
    }

    @Override
    public void onGenericEventG(int id, Object obj) {
        if (flow.resultHistory.remove(Integer.valueOf(id))) {
            // A BookProgress result stores payInfo, sets state 6, refreshes, then calls onFinish
            // and, if enabled, issues 304; anything else only sets state 5 and refreshes, with no
            // observer call.
            if (obj == null || !(obj instanceof BookProgress)) {
                flow.state = 5;
                flow.refreshView();
            } else {
                flow.payInfo = (BookProgress) obj;
                flow.state = 6;
                flow.refreshView();
                if (flow.flowCallback != null) {
                    flow.flowCallback.onFinish();
                }
                if (flow.enabled) {
                    flow.invokeManager(304, null, null, flow.subscribe);
                }
            }
        }
    }

    @Override
    public void onGenericEventD(int id, Object obj) {
        if (flow.resultHistory.remove(Integer.valueOf(id))) {
            if (obj == null || !(obj instanceof BookProgress)) {
                // Without a BookProgress the flow is finished instead of being shown in an error
                // state.
                flow.finishFlow();
            } else {
                flow.payInfo = (BookProgress) obj;
                // For book type 1 the subscribe uid key is removed from the stored progress before
                // state 2 is shown.
                if (flow.subscribe.getBookType() == 1) {
                    flow.payInfo.removeKey(flow.subscribe.getUid());
                }
                flow.state = 2;
                flow.refreshView();
            }
        }
    }

    @Override
    public void onGenericEventI(int id, Object obj) {
        if (flow.resultHistory.remove(Integer.valueOf(id))) {
            flow.onPurchaseFinished();
        }
    }
}
