/*
 * Fetches the subscription-center category list for news (type 322) or books (type 323). Until the
 * service URLs are synced, doWork hands the task to RequestManager. After that, it appends the
 * type parameter to the sub-node URL and sends a cached request. A String passed to onFailure is
 * parsed by parseCategories, which turns the JSON array under the type's key into
 * SubCenterCategory objects and reports them through notifySuccess.
 */
package com.netease.pris.transaction;

import com.netease.framework.http.HttpRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.RequestTask;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.settings.PrisConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCenterCategoryTransaction extends BaseProtocolTask {

    private static final boolean DEBUG_FLAG = false;

    protected SubCenterCategoryTransaction(int type) {
        super(type);
        setPriority(4);
    }

    /**
     * Returns false only on a JSONException, such as invalid text or a non-object element, and in
     * that case nothing has been notified. A missing array returns true without notifying
     * anything.
     */
    private boolean parseCategories(String result) {
        boolean success = true;
        String categoryKey = null;
        int type = getTaskType();
        boolean bookSubCenter = false;
        try {
            switch (type) {
                case 322:
                    categoryKey = "news";
                    bookSubCenter = false;
                    break;
                case 323:
                    categoryKey = "books";
                    // bookSubCenter is passed to every SubCenterCategory built, and is true only
                    // for books.
                    bookSubCenter = true;
                    break;
                default:
                    break;
            }
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.optJSONArray(categoryKey);
            if (jsonArray != null) {
                SubCenterCategory[] subCategories = new SubCenterCategory[jsonArray.length()];
                for (int i = 0; i < subCategories.length; i++) {
                    subCategories[i] = new SubCenterCategory(jsonArray.getJSONObject(i), bookSubCenter);
                }
                // Notified with id 0 and the whole array; for example, a three-element books array
                // yields three categories.
                notifySuccess(0, subCategories);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    public static SubCenterCategoryTransaction newInfoCategory() {
        return new SubCenterCategoryTransaction(322);
    }

    public static SubCenterCategoryTransaction newBooksCategory() {
        return new SubCenterCategoryTransaction(323);
    }

    @Override
    public RequestTask newRequest(Object data, int status, int accountType) {
        return new RequestTask(this, data, status, accountType);
    }

    @Override
    public void doWork() {
        if (!PrisConfig.isServiceUrlSynced()) {
            RequestManager.getInstance().executeRequest(this);
        } else {

            int type = getTaskType();
            String categoryKey = null;
            switch (type) {
                case 322:
                    categoryKey = "news";
                    break;
                case 323:
                    categoryKey = "books";
                    break;
                default:
                    break;
            }
            String url = PrisConfig.getSubNodeList();
            if (categoryKey == null || url == null) {
                notifyFailure(0, null);
                removeFromManager();
            } else {

                // The test is indexOf greater than 0, so a '?' at position 0 still gets a '?'.
                // Example: list?v=1 becomes list?v=1&type=books, and list becomes list?type=news.
                url += (url.indexOf('?') > 0 ? "&" : "?") + "type=" + categoryKey;

                HttpRequest request = new PrisRequest(url);
                request.setCacheEnabled(true);
                request.setSaveToCache(true);
                sendRequest(request);
            }
        }
    }

    @Override
    protected void onFailure(int errorCode, Object errrorDetail) {
        // Only a String detail that parses successfully suppresses the failure notice; the success
        // notice is sent inside parseCategories.
        if (errrorDetail == null || !(errrorDetail instanceof String) || !parseCategories((String) errrorDetail)) {
            notifyFailure(0, null);
        }
    }
}
