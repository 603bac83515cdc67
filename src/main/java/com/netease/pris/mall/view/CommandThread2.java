/*
 * Worker thread that runs CursorLoadTask commands one at a time from a Vector used as a queue. add
 * pushes to the front and notifies, and take blocks while the queue is empty and then pops the
 * front, so the newest command runs first. shutdown clears running and wakes a waiting take so the
 * loop can exit. Each pass ends with a 200 ms sleep.
 */
package com.netease.pris.mall.view;

import com.netease.logging.Logger;

import java.util.Vector;

class CommandThread2 extends Thread {
    Vector queue = new Vector();
    
    boolean running = true;
    
    final BookRankView7 rankView;
    
    public CommandThread2(BookRankView7 rankView) {
            super();
            this.rankView = rankView;
    }
    
    public CursorLoadTask take() {
            synchronized (queue) {
                    // This is a single wait, not a loop. After a spurious wakeup or a shutdown the
                    // queue can still be empty, so take returns null and run skips the step.
                    if (queue.size() == 0) {
                            try {
                                    queue.wait();
                            } catch (InterruptedException e) {
                                    e.printStackTrace();
                            }
                    }
                    CursorLoadTask task = null;
                    
                    if (queue.size() > 0) {
                            task = (CursorLoadTask)queue.remove(0);
                    }
                    return task;
            }
    }
    
    public void add(CursorLoadTask command) {
            synchronized (queue) {
                    // Inserting at index 0 makes the queue last-in first-out; for example, adding
                    // A then B runs B before A.
                    queue.add(0, command);
                    queue.notify();
            }
    }
    
    public void shutdown() {
            this.running = false;
            synchronized (queue) {
                    queue.notify();
            }
    }
    
    @Override
    public void run() {
            Logger.debug("TAG","CommandThread run");
            while (running) {
                    CursorLoadTask task = take();
                    if (task != null) {
                            task.run();
                    }
                    
                    try {
                            Thread.sleep(200);
                    } catch (InterruptedException e) {
                            e.printStackTrace();
                    }
            }
    }
}
