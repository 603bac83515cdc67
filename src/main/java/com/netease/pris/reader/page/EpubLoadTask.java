/*
 * Loads one EPUB chapter, lays it out and attaches its notes on a background thread. On the main
 * thread it then caches the chapter in the factory only when this task is still the one recorded
 * for that chapter in pendingLoads.
 */
package com.netease.pris.reader.page;

import android.os.AsyncTask;

import com.netease.logging.Logger;

class EpubLoadTask extends AsyncTask {

    private String chapterId;
    final PageFactory factory;

    EpubLoadTask(PageFactory pageFactory) {
        factory = pageFactory;
    }

    /**
     * args[0] is the chapter id. Nothing is loaded when its prefixed href is null, and any
     * exception during loading, layout or note loading is logged and yields null.
     */
    protected TextLayout loadChapter(String... args) {
        TextLayout layout = null;
        chapterId = args[0];
        try {
            if (BookModel.getInstance().getPrefixedHref(chapterId) != null) {
                layout = PageFactory.loadChapter(factory, chapterId, true);
                PageFactory.layoutChapter(factory, layout);
                PageFactory.loadNotes(factory, layout);
            }
        } catch (Exception e) {
            Logger.d("EpubPageFactory", "load chapter = " + chapterId + " error:" + e.getMessage());
            layout = null;
        }
        return layout;
    }


    protected void onPreExecute() {

    }

    /**
     * The identity check against pendingLoads lets a newer load for the same chapter win. An older
     * task's layout is cleared rather than cached, and when pendingLoads is null the result is
     * left untouched.
     */
    protected void deliverChapter(TextLayout layout) {
        if (factory.pendingLoads != null) {
            if (factory.pendingLoads.get(chapterId) == this) {
                /**
                 * This should be the last task running
                 */
                if (layout != null) {
                    PageFactory.cacheChapter(factory, layout);
                }
                factory.pendingLoads.remove(chapterId);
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
     * Executes on the worker thread; the result reaches deliverChapter through onPostExecute on
     * the main thread.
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
