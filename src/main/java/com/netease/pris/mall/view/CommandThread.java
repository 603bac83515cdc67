/*
 * Runs posted load tasks one at a time on its own thread. post and take share a Vector guarded by
 * its own monitor. The run loop takes a task, executes it, sleeps 200 ms and repeats while running
 * is set; shutdown clears that flag and wakes a waiting take.
 */
package com.netease.pris.mall.view;

import java.util.Vector;

import com.netease.logging.Logger;

class CommandThread extends Thread
{
    final BookRankView9 view;
  Vector queue = new Vector();
  boolean running = true;

  public CommandThread(BookRankView9   view) {
      super();
      this.view = view;
  }

  public CursorLoadTask2 take()
  {
    synchronized (this.queue) {
      // Waits once; after a wake with an empty queue, such as from shutdown, it returns null.
      if (this.queue.size() == 0) {
        try {
          this.queue.wait();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
      }
      CursorLoadTask2 task;
      if (this.queue.size() > 0) {
        task = (CursorLoadTask2)this.queue.remove(0);
      } else {
        task = null;
      }
      return task;
    }
  }

  public void post(CursorLoadTask2 task)
  {
    synchronized (this.queue)
    {
      // Insertion at the front makes the most recently posted task run first.
      this.queue.add(0, task);
      this.queue.notify();
    }
  }

  public void shutdown()
  {
    this.running = false;
    synchronized (this.queue)
    {
      // The wake lets take return null so the loop sees running cleared.
      this.queue.notify();
    }
  }

  @Override
  public void run()
  {
      Logger.debug("TAG", "CommandThread run");
      while (this.running) {
          CursorLoadTask2 task = take();
          if (task != null) {
              task.execute();
          }
          try {
              // A fixed 200 ms pause follows every pass, with or without a task.
              Thread.sleep(200L);
          }
          catch (InterruptedException e) {
              e.printStackTrace();
          }
      }
  }
}
