/*
 * Parses a downloaded account list and reconciles it with the accounts stored locally for the
 * current user. convertDataToString takes the raw data as bytes or a stream and feeds it through
 * OpdsContentHandler, whose AccountInfoParser fills a map of remote accounts. Each remote account
 * is then compared with the local map, which is keyed by account type. Remote entries that win are
 * saved or deleted locally, and local ones that win are gathered through owner2.addValidItem into
 * a list that replaces the task's data. Task type 700 also gathers local accounts the server
 * lacks, and type 701 applies every remote entry whose version matches the local one.
 */
package com.netease.pris.transaction;

import com.netease.note.core.RequestInfo;
import com.netease.framework.task.PendingTask;
import com.netease.framework.task.RequestTask;
import com.netease.pris.protocol.OpdsContentHandler;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.pris.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ParseTask extends RequestTask {
    final ListFetchTransaction owner2;

    public ParseTask(ListFetchTransaction owner, PendingTask groupTask, Object result, int type, int subType) {
        super(groupTask, result, type, subType);
        owner2 = owner;
    }

    @Override
    public void convertDataToString() {
        if (getData() == null) {
            return;
        }
        byte[] bytes = null;
        if (getData() instanceof byte[]) {
            bytes = (byte[]) getData();
        } else if (getData() instanceof InputStream) {
            bytes = Utils.readAllBytes((InputStream) getData());

        } else {
            // Data of any other type is left as it is.
            return;
        }
        HashMap<String, RequestInfo> infos = new HashMap<String, RequestInfo>();
        try {
            AccountInfoParser accountInfoParser = new AccountInfoParser(this, infos);
            OpdsContentHandler parser = new OpdsContentHandler(accountInfoParser);
            parser.parseStream(new ByteArrayInputStream(bytes));
            ArrayList<RequestInfo> localAccouts = new ArrayList<RequestInfo>();
            Map<String, RequestInfo> appInfos = WeiboAccountStore.loadAccountMap(RequestManager.getInstance()
                    .getContext(), RequestManager.getInstance().getUserAccountOrDefault());
            if (infos != null && infos.size() > 0) {
                if (appInfos != null && appInfos.size() > 0) {
                    for (RequestInfo info : infos.values()) {
                        // The local map is keyed by the type as a string, so the remote type is
                        // converted to match.
                        RequestInfo local = appInfos.get(String.valueOf(info.getType()));
                        if (local != null) {
                            // With differing versions only the local copy can win, and only when
                            // its version is higher; when the remote version is higher, nothing is
                            // saved or gathered.
                            if (info.getVersion() != local.getVersion()) {
                                if (info.getVersion() < local.getVersion()) {
                                    owner2.addValidItem(localAccouts, local);
                                }
                            } else if (owner2.getTaskType() == 701 || info.getTimestamp() > local.getTimestamp()) {// 同步微博数据
                                if (info.isDirty()) {
                                    WeiboAccountStore.deleteAccount(RequestManager.getInstance().getContext(),
                                            info.getType());
                                } else {
                                    WeiboAccountStore.saveAccount(RequestManager.getInstance().getContext(),
                                            RequestManager.getInstance().getUserAccountOrDefault(), info);
                                }
                            } else if (info.getTimestamp() < local.getTimestamp()) {
                                owner2.addValidItem(localAccouts, local);
                            }
                            // Matched accounts leave the local map, so only local-only ones remain
                            // for the 700 pass below.
                            appInfos.remove(String.valueOf(local.getType()));
                        } else {
                            // A remote-only account is saved only when its version equals
                            // WeiboAccount.getAuthType for its type and it is not dirty.
                            if (info.getVersion() == WeiboAccount.getAuthType(info.getType()) && !info.isDirty()) {
                                WeiboAccountStore.saveAccount(
                                        RequestManager.getInstance().getContext(),
                                        RequestManager.getInstance().getUserAccountOrDefault(), info);
                            }
                        }
                    }
                    if (owner2.getTaskType() == 700) {// 本地存在但远程没有的账号
                        for (RequestInfo info : appInfos.values()) {
                            owner2.addValidItem(localAccouts, info);
                        }
                    }
                } else {
                    for (RequestInfo info : infos.values()) {
                        if (info.getVersion() == WeiboAccount.getAuthType(info.getType()) && !info.isDirty()) {
                            WeiboAccountStore.saveAccount(RequestManager.getInstance().getContext(),
                                    RequestManager.getInstance().getUserAccountOrDefault(), info);
                        }
                    }
                }
            } else if (owner2.getTaskType() == 700) {
                if (appInfos != null && appInfos.size() > 0) {
                    for (RequestInfo info : appInfos.values()) {
                        owner2.addValidItem(localAccouts, info);
                    }
                }
            }
            setData(localAccouts);
        } catch (Exception e) {
            // Any parse or storage error sets mode 1 and code 0, and the data is left unconverted.
            setModeAndCode(1, 0);
        }
    }
}
