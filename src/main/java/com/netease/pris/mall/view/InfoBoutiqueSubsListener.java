/*
 * Reacts to server callbacks for the boutique view. Page requests live in requestPositions, which
 * maps task id to tab index. On success the tab's next-page link goes into categoryTitles, and
 * then either the tab's cursor is loaded or InfoBoutiqueLoadTask starts; a failure swaps the
 * footer back to its text row. Subscribe requests live in addedSubIds. Their outcomes show toasts,
 * update the row's subscribe button and wait indicators, and remove the item from subscribedIds. A
 * success with entries also requeries each tab cursor whose category URL the result touches.
 */
package com.netease.pris.mall.view;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.activity.util.ToastUtil;
import com.netease.framework.ThemeHelper;
import com.netease.framework.ui.adapter.CursorLoadTask;
import com.netease.pris.PrisCallback;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.mall.view.adapter.AdapterItemInfo;
import com.netease.pris.mall.view.adapter.InfoBoutiqueAdapter;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.storage.SubscribeCache;
import com.netease.pris.util.ResourceUtils;

final class InfoBoutiqueSubsListener extends PrisCallback {

    final InfoBoutiqueView boutiqueView;

    InfoBoutiqueSubsListener(InfoBoutiqueView view) {
        this.boutiqueView = view;
    }

    @Override
    public void onStringEvent(int arg0, int arg1, String arg2) {
        // The boxed argument makes this a remove by value. It returns true only if the task was
        // pending, so the failure toast shows at most once and unrelated task ids are ignored.
        if (boutiqueView.addedSubIds.remove(Integer.valueOf(arg0))) {
            ToastUtil.showToast(boutiqueView.viewContext, ResourceUtils.getStringId(
                    boutiqueView.viewContext, "mall_add_fail"));
        }
    }

    @Override
    public void onStringFlagEvent(int taskId, int errorCode, String id,
            boolean isE) {
        if (boutiqueView.requestPositions.containsKey(taskId)) {
            // The entry is removed first, so a repeated callback for the same task finds no key
            // and does nothing.
            boutiqueView.requestPositions.remove(taskId);
            if (id != null) {
                boutiqueView.subscribedIds.remove(id);
            }
            // When the footer is present, its loading row is hidden and its get-more text is shown
            // again.
            final View footerView = boutiqueView.findMoreView();
            if (footerView != null) {
                Log.d("TAG", "step 401");
                LinearLayout downView = (LinearLayout) footerView
                        .findViewById(ResourceUtils.getViewId(boutiqueView.viewContext,
                                "linearLayout_get_more_now"));
                TextView getText = (TextView) footerView
                        .findViewById(ResourceUtils.getViewId(boutiqueView.viewContext, "textView_get_more"));
                downView.setVisibility(View.GONE);
                getText.setVisibility(View.VISIBLE);
            }
            boutiqueView.hideProgress();
        }
    }

    @Override
    public void onProtocolEvent(int arg0, AtomResult arg1) {

        if (boutiqueView.addedSubIds != null) {
            // A null result only drops the pending id, with no toast and no UI change.
            if (arg1 == null) {
                boutiqueView.addedSubIds.remove(Integer.valueOf(arg0));
                return;
            }
            if (arg1.entries.size() > 0) {
                AtomEntry item = arg1.entries.getFirst();
                // Only the toast depends on the task being tracked. The button update, the wait
                // indicators and the requery below run for any result that has entries.
                if (boutiqueView.addedSubIds.contains(arg0)) {
                    ToastUtil.showToast(boutiqueView.viewContext,
                            item.isBookType() ? ResourceUtils.getStringId(
                                    boutiqueView.viewContext, "mall_add_ok_book")
                                    : ResourceUtils.getStringId(boutiqueView.viewContext, "mall_add_ok"),
                            android.widget.Toast.LENGTH_SHORT);
                }
                String itemId = item.getId();

                // findViewWithTag compares tags with equals, so whether this key-only
                // AdapterItemInfo finds the button depends on how AdapterItemInfo defines
                // equality.
                AdapterItemInfo tag = new AdapterItemInfo();
                tag.key = itemId;
                boutiqueView.subscribedIds.remove(itemId);
                Button viewWithTag = (Button) boutiqueView.listView.findViewWithTag(tag);
                if (viewWithTag != null) {
                    // The button gets the themed subscribed background, and setClickable(false)
                    // stops it from taking further clicks.
                    viewWithTag.setBackgroundResource(ThemeHelper.getInstance(
                            boutiqueView.viewContext)
                            .resolveColor(ResourceUtils.getDrawableId(boutiqueView.viewContext, "but_icon_subscribed")));
                    viewWithTag.setClickable(false);
                    tag.position = ((AdapterItemInfo) viewWithTag.getTag()).position;
                }
                // All three subscribe outcome paths (success, error result and
                // onSubscribeItemFailed) call setWaitVisible with false and then
                // setWaitVisibleByTag with true for the item id.
                boutiqueView.setWaitVisible(itemId, false);
                boutiqueView.setWaitVisibleByTag(itemId, true);
                boutiqueView.addedSubIds.remove(Integer.valueOf(arg0));
                if (boutiqueView.adapters != null) {
                    // adapters is keyed by tab index. keyAt gives that tab index and valueAt gives
                    // its adapter.
                    for (int i = 0; i < boutiqueView.adapters.size(); i++) {
                        InfoBoutiqueAdapter adapter = (InfoBoutiqueAdapter) boutiqueView.adapters.valueAt(i);
                        int realIndex = boutiqueView.adapters.keyAt(i);
                        // When hasBanner is set, tab k reads child k + 1 of the category; for
                        // example, tab 0 reads child 1.
                        if (boutiqueView.hasBanner) {
                            realIndex = realIndex + 1;
                        }
                        // A missing child or missing adapter is skipped; the first out-of-range index
                        // ends the whole loop. Example: a banner and 3 children; the adapter of tab 2
                        // maps to child 3, so the method returns.
                        if ((realIndex >= 0) && (realIndex < boutiqueView.category.getChildren().length)) {
                            SubCenterCategory subCategory = boutiqueView.category.getChildren()[realIndex];
                            if (subCategory != null && adapter != null) {
                                // Only cursors of sub-categories whose URL the result touches are
                                // requeried, and a null cursor is skipped.
                                if (SubscribeCache.containsUrlHash(arg1, subCategory.getUrl())) {
                                    Cursor cursor = adapter.getCursor();
                                    if (cursor != null) {
                                        cursor.requery();
                                    }
                                }
                            } else {
                                continue;
                            }
                        } else {
                            return;
                        }
                    }
                }
            } else if (arg1.errors.size() > 0 && boutiqueView.addedSubIds.remove(Integer.valueOf(arg0))) {
                ToastUtil.showToast(boutiqueView.viewContext,
                        arg1.errors.getFirst().getDesc(),
                        android.widget.Toast.LENGTH_SHORT);

                String itemId = arg1.errors.getFirst().getId();
                boutiqueView.setWaitVisible(itemId, false);
                boutiqueView.setWaitVisibleByTag(itemId, true);
                boutiqueView.subscribedIds.remove(arg1.errors.getFirst().getId());
            }
        }
    }

    @Override
    public void onProtocolEventFlag(int taskid, AtomResult result, boolean more) {
        if (boutiqueView.requestPositions.containsKey(taskid)) {
            // The stored tab index is read and the entry removed before any work, so a repeated
            // callback for this task is ignored.
            int index = (Integer) boutiqueView.requestPositions.get(taskid);
            boutiqueView.requestPositions.remove(taskid);
            String titleUrl = result.feed.getLinkValue(ApiAction.EPageNext);
            // The next-page link is recorded for the tab even when it is null, and whether or not
            // the tab is still current.
            boutiqueView.categoryTitles.put(index, titleUrl);
            if (more) {
                // When more is set, the cursor is loaded only if the response belongs to the tab
                // now shown. A result for a tab the user has left is recorded but not displayed.
                if (Integer.valueOf(boutiqueView.currentIndex).equals(index)) {
                    InfoBoutiqueAdapter adapter = (InfoBoutiqueAdapter) boutiqueView.adapters.get(index);
                    // A missing or empty next-page link turns off the adapter's footer.
                    if ((titleUrl == null) || (TextUtils.isEmpty(titleUrl))) {
                        adapter.setShowFooter(false);
                    }
                    int realIndex = index;
                    if (boutiqueView.hasBanner) {
                        realIndex = index + 1;
                    }
                    // With a banner the same +1 shift as above applies. An out-of-range child
                    // index skips the load and leaves progress showing.
                    if ((realIndex >= 0) && (realIndex < boutiqueView.category.getChildren().length)) {
                        SubCenterCategory subCategory = boutiqueView.category.getChildren()[realIndex];
                        if (subCategory != null) {
                            CursorLoadTask.load(adapter, subCategory.getUrl(), null);
                            boutiqueView.hideProgress();
                        }
                    }
                }

            } else {
                // Without more, InfoBoutiqueLoadTask runs for the tab whether or not it is the
                // current one.
                new InfoBoutiqueLoadTask(boutiqueView, index).execute();
            }

        }
    }

    @Override
    public void onSubscribeItemFailed(int arg0, int arg1, String arg2) {
        // A tracked failure with an id resets that item's indicators and drops it from
        // subscribedIds. The task stays in addedSubIds and no toast is shown.
        if (boutiqueView.addedSubIds.contains(arg0)) {
            if (arg2 != null) {
                boutiqueView.subscribedIds.remove(arg2);
                boutiqueView.setWaitVisible(arg2, false);
                boutiqueView.setWaitVisibleByTag(arg2, true);
            }
        }
    }

}
