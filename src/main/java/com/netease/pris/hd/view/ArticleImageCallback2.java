/*
 * Fetches article images in the background and tracks which requests are still wanted.
 * requestImage submits an image task with this object as its listener and records the task id in
 * pendingRequests. onSuccess and onFailure act only on ids still recorded, so results that arrive
 * after clear or release are dropped. A success is forwarded as a Message through handler, while a
 * failure removes the matching url from the article's extras map. refreshImage calls a refreshImg
 * script in the web view and drops the pending entry for that type.
 */
package com.netease.pris.hd.view;

import android.os.Handler;
import android.os.Message;

import com.netease.cache2.HttpResponse2;
import com.netease.framework.task.PendingTask;
import com.netease.framework.task.TaskListener;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.transaction.CachedImage;
import com.netease.pris.transaction.ImageTask;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

class ArticleImageCallback2 implements TaskListener
{
    private ArticleContentView view;
    /**
     * Ids of submitted image tasks that are still awaited; every access locks on the list itself.
     */
    private List pendingRequests;

    protected ArticleImageCallback2(ArticleContentView view)
    {
        super();
        this.view = view;
        pendingRequests = new LinkedList();
    }
    
    /**
     * After this, callbacks for tasks submitted earlier find no id and return without acting.
     */
    public void clear()
    {
        synchronized(pendingRequests)
        {
            pendingRequests.clear();
        }
    }

    /**
     * Needs a non-null resp. For type 3 and a cached file at /cache/a.jpg, the script sent is
     * javascript:refreshImg('3','/cache/a.jpg'). Nothing happens when the view, its article result
     * or its web view is missing.
     */
    public void refreshImage(int type, int id, CachedImage resp)
    {
        if (view != null && view.articleResult != null && view.webView!=null)
        {
            HttpResponse2 info = resp.info;
            if (info != null)
            {
                String filePath = info.getFile().toString();
                view.webView.loadUrl("javascript:refreshImg('" + type + "','" + filePath + "')");
            }

            // The extras map is keyed by type; removing the key marks that image as no longer
            // pending. Its own monitor guards it, here and in removeByUrl.
            Map pendingTasks = view.articleResult.getExtras();
            if (pendingTasks == null || pendingTasks.size() == 0)
            {
                return;
            }
            synchronized (pendingTasks)
            {
                pendingTasks.remove(Integer.valueOf(type));
            }
        }

    }

    /**
     * Removes the extras entry whose value equals url; tag and type take no part in the match.
     */
    public void removeByUrl(int tag, int type, String url)
    {
        if (view == null || view.articleResult == null)
        {
            return;
        }

        Map pendingTasks = view.articleResult.getExtras();
        if (url == null || pendingTasks == null)
        {
            return;
        }
        synchronized (pendingTasks)
        {
            Integer key = null;
            Set<Entry<Integer, String>> entrySet = pendingTasks.entrySet();
            for (Entry<Integer, String> entry : entrySet)
            {
                String value = entry.getValue();
                if (value.equals(url))
                {
                    key = entry.getKey();
                    break;
                }
            }

            // Only the first match is removed, so a url stored under two keys leaves one entry
            // behind.
            if (key != null)
            {
                pendingTasks.remove(key);
            }
        }

    }

    /**
     * The id is recorded before submission so that a task finishing at once still finds its id in
     * onSuccess or onFailure.
     */
    public void requestImage(String url, int id)
    {
        PendingTask task = ImageTask.fromUrlAt(url, id, false);
        task.setListener(this);

        synchronized (pendingRequests)
        {
            pendingRequests.add(Integer.valueOf(task.getId()));
        }
        ImageLoader.getInstance().getTaskScheduler().submit(task);
    }

    @Override
    public void onSuccess(int type, int id, int resultId, Object resultData)
    {
        Handler target;
        // Reading handler under the same lock as the removal keeps the two paired: release clears
        // the list before it nulls handler, so a callback whose id was still present also sees a
        // handler.
        synchronized (pendingRequests)
        {
            boolean removed = pendingRequests.remove(Integer.valueOf(resultId));
            target = handler;
            if (!removed)
            {
                return;
            }            
        }
        if (null == resultData) {
            return;
        }
        // what carries type, arg1 the id, arg2 the result id and obj the image data.
        Message message = target.obtainMessage(type, id, resultId, resultData);
        message.sendToTarget();        
    }
    
    Handler handler = new MessageHandler(this);

    public void release()
    {
        // Clearing first means any later callback fails its removal check and returns before it
        // touches handler or view.
        clear();
        view = null;
        handler = null;
    }

    @Override
    public void onFailure(int type, int id, int resultId, Object resultData)
    {
        synchronized (pendingRequests)
        {
            boolean removed = pendingRequests.remove(Integer.valueOf(resultId));
            if (!removed
                    )
            {
                return;
            }
        }

        if (null == resultData)
        {
            return;
        }
        // The failure payload is taken as the image url, which removeByUrl matches against the
        // extras values.
        removeByUrl(resultId, type, (String) resultData);
    }
}
