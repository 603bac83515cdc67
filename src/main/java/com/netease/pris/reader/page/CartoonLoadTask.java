/*
 * Loads and lays out one cartoon chapter on a background thread. Back on the main thread, it
 * stores the chapter in the factory only if this task is still the one registered for that chapter
 * in loaderMap.
 */
package com.netease.pris.reader.page;

import android.os.AsyncTask;

import com.netease.logging.Logger;

class CartoonLoadTask extends AsyncTask {

    private String chapterId;
    final CartoonPageFactory factory;

    CartoonLoadTask(CartoonPageFactory pageFactory) {
        factory = pageFactory;
    }

    /**
     * args[0] is the chapter id. A chapter whose prefixed href is null is skipped, and any
     * exception is logged and becomes a null result.
     */
    protected TextLayout loadChapter(String... args) {
        TextLayout layout = null;
        chapterId = args[0];
        try {
            if (BookModel.getInstance().getPrefixedHref(chapterId) != null) {
                layout = CartoonPageFactory.loadChapter(factory, chapterId, true);
                CartoonPageFactory.layoutChapter(factory, layout);
            }
        } catch (Exception e) {
            Logger.d("CartoonPageFactory", "load chapter = " + chapterId + " error:" + e.getMessage());
            layout = null;
        }
        return layout;
    }


    protected void onPreExecute() {

    }

    /**
     * A layout from a task that has been superseded in loaderMap is cleared instead of cached.
     * When loaderMap is null, the layout is neither cached nor cleared.
     */
    protected void deliverChapter(TextLayout layout) {
        if (factory.loaderMap != null) {
            if (factory.loaderMap.get(chapterId) == this) {
                /**
                 * This should be the last task running
                 */
                if (layout != null) {
                    CartoonPageFactory.cacheChapter(factory, layout);
                }
                factory.loaderMap.remove(chapterId);
            } else {
                /**
                 * This task has been replaced by other task, ignore this task
                 */
                if (layout != null) {
                    layout.clear();
                }
            }
        }
    }

    /**
     * Runs loadChapter on the AsyncTask worker thread; onPostExecute then passes the result to
     * deliverChapter on the main thread.
     */
    @Override
    protected Object doInBackground(Object[] params) {

        return loadChapter((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverChapter((TextLayout) result);
    }


}
