package com.netease.framework.transaction.account;

import com.netease.pris.storage.WeiboAccountStore;
import com.netease.pris.transaction.ListFetchTransaction;
import com.netease.pris.transaction.RequestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The server side of unbinding a sharing account: the accounts other than the unbound type are
 * uploaded to the SNS sync address (the list upload, type 701), so the server drops that one.
 */
public class UnbindAccountTransaction extends ListFetchTransaction {

    public UnbindAccountTransaction(int type) {
        super(701, remainingAccounts(type));
    }

    private static List remainingAccounts(int type) {
        Map accounts = WeiboAccountStore.loadAccountMap(RequestManager.getInstance().getContext(), null);
        List remaining = new ArrayList();
        if (accounts != null) {
            accounts.remove(String.valueOf(type));
            remaining.addAll(accounts.values());
        }
        return remaining;
    }
}
