/*
 * Keeps one process-wide mirror of the app's activity back stack in a java.util.Stack, with the
 * newest activity as the last element. Callers register activities with push and drop them with
 * remove, finishTop, finishAbove or finishAll. The launch helpers always start the new activity
 * from the current top entry, and CLEAR_TOP is emulated by finishing the entries above the target
 * before launching. finishAllExcept only calls finish and leaves its entries on the stack.
 */
package com.netease.pris.hd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

public class ActivityStack {
    private Stack<Activity> activities;
    private static ActivityStack instance;

    private int enterAnim = android.R.anim.fade_in;
    private int exitAnim = android.R.anim.fade_out;

    /**
     * Created lazily on the first call and held in a static field, so every caller shares the same
     * stack.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    private ActivityStack() {
        activities = new Stack<Activity>();
    }

    /**
     * 将activity从指定的位置移动到栈顶
     * 
     * @param index
     */
    private void bringToFront(int index) {
        // Pushing before removing keeps the old index valid: with [A,B,C] and index 0, push gives
        // [A,B,C,A] and remove(0) gives [B,C,A].
        Activity act = activities.get(index);
        activities.push(act);
        activities.remove(index);
    }

    /**
     * 获取指定Activity的前一个activity。
     * 
     * @param current - 指定的Activity
     * @return 与指定的Activity相邻的前一个Activity¡
     */
    public Activity getPreviousActivity(BaseActivity current) {
        Activity activity = null;

        if (!activities.isEmpty()) {
            // indexOf finds the first occurrence; index 0 or -1 (not stacked) leaves the result
            // null.
            int currentIndex = activities.indexOf(current);
            if (currentIndex > 0) {
                // 移动到指定的Activity之前
                activity = activities.get(currentIndex - 1);
            }
        }

        return activity;

    }

    /**
     * 往栈顶压一个Activity ¡
     * 
     * @param activity - 将Activity置于栈顶
     */
    public void push(Activity activity) {
        // No duplicate check is made, so one instance can be stacked twice; remove and moveToTop
        // use lastIndexOf to act on the newest copy.
        activities.push(activity);
    }

    /**
     * 将栈顶Activity的类和bundle交给其下方的BaseActivity处理
     * 
     * @param bundle
     */
    public void relaunchCurrent(Bundle bundle) {
        // The second-top entry receives the top entry's class; with fewer than two entries
        // getSecondTop returns null and nothing happens.
        Activity act = getSecondTop();
        if (act != null && act instanceof BaseActivity) {
            ((BaseActivity) act).applyExtras(top().getClass(), bundle);
        }
    }

    /**
     * 以默认的参数启动Activity¡
     * 
     * @param c - 要启动的Activity
     */
    public void startActivity(Class c) {
        // A null params makes startActivityWithFlags build a default IntentParams.
        startActivityWithFlags(c, null);
    }

    /**
     * 从栈顶跳过指定数量的Activity后向下关闭Activity，直到遇到指定类的Activity
     * 
     * @param c - 停止关闭的Activity类
     * @param flags - 从栈顶跳过的Activity数量
     */
    public void finishAbove(Class c, int flags) {
        // Starts flags entries below the top and walks down, removing and finishing until an entry
        // whose exact class equals c; subclasses do not stop it, and if nothing matches every
        // entry down to index 0 is finished. Example: [A,B,C,D], c=B, flags=1 gives top=3 and a
        // start at index 2, so C is finished, B stops the loop and D stays. Removing the current
        // index is fine because lower indices do not shift.
        int top = activities.size() - 1;
        for (int index = top - flags; index >= 0; index--) {
            Activity act = activities.get(index);
            if (act.getClass().equals(c)) {
                break;
            }
            activities.remove(index);
            act.finish();
        }
    }

    /**
     * 携带Extras启动一个Activity,并监听该Activity发过来的启动结果
     * 
     * @param c - 要启动的Activity
     * @param requestCode - 用于在返回结果时标识不同的调用
     * @param extras - 需要传递的数据包
     */
    public void startActivityForResult(Class c, int requestCode, Bundle extras) {
        // With an empty stack nothing is launched and no error is raised.
        if (activities.size() > 0) {
            Activity current = activities.lastElement();
            Intent intent = new Intent(current, c);
            if (extras != null) {
                intent.putExtras(extras);
            }
            // The result goes to the top activity's onActivityResult with this requestCode.
            current.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 启动指定activity，并指定要传入的参数¡
     * 
     * @param c - 要启动的Activity
     * @param params - 启动参数（标志、extras、是否关闭当前Activity）
     */
    public void startActivityWithFlags(Class c, IntentParams params) {
        if (activities.size() > 0) {
            if (params == null) {
                // 使用默认参数
                params = new IntentParams();
            }
            Activity current = activities.lastElement();
            // 含CLEAR_TOP时改为SINGLE_TOP|REORDER_TO_FRONT，并关闭目标Activity之上的Activity
            if ((params.flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                params.flags &= ~Intent.FLAG_ACTIVITY_CLEAR_TOP;
                params.flags |= Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
                // Skipping one entry keeps the captured current activity alive so it can still
                // call startActivity below.
                finishAbove(c, 1);
            }
            Intent intent = new Intent(current, c);
            intent.addFlags(params.flags);
            if (params.extras != null) {
                intent.putExtras(params.extras);
            }
            current.startActivity(intent);
            // 启动下一个Activity并设置淡入淡出效果
            try {
                // Looked up by reflection; any exception is swallowed, so the default transition
                // stays.
                java.lang.reflect.Method overridePendingTransition = Activity.class
                        .getMethod("overridePendingTransition",
                                new Class[] { int.class, int.class });
                overridePendingTransition.invoke(current, enterAnim, exitAnim);
            } catch (Exception e) {
            }
            // finishFlag finishes the launching activity but does not pop it from this stack.
            if (params.finishFlag) {
                current.finish();
            }
        }
    }

    /**
     * 关闭所有除指定classType之外的Activity。
     * 
     * @param classTypes - Activity类名，如果Activity想保留，那么将该Activity的类名放入该集合
     */
    public void finishAllExcept(HashSet<Class> classTypes) {
        int count = activities.size();
        Activity activity;
        List<Activity> removeList = new ArrayList<Activity>();
        // Matching is by exact class, so subclasses of a kept class are still finished; victims
        // are collected first and finished afterwards.
        for (int index = count - 1; index >= 0; index--) {
            activity = activities.elementAt(index);
            if (!classTypes.contains(activity.getClass())) {
                removeList.add(activity);
            }
        }
        for (Activity removed : removeList) {
            removed.finish();
        }

    }

    /**
     * 获取当前活动的Activity数量
     * 
     * @return
     */
    public int size() {
        return activities.size();
    }

    /**
     * 移除指定的Activity
     * 
     * @param activity - 要移除的Activity实例
     */
    public void remove(Activity activity) {
        if (!activities.isEmpty()) {
            // lastIndexOf removes the newest copy; an unknown activity changes nothing.
            int index = activities.lastIndexOf(activity);
            if (index >= 0) {
                activities.remove(index);
            }
        }
    }

    /**
     * 关闭最顶端的一个Activity
     */
    public void finishTop() {
        int count = activities.size();
        if (count > 0) {
            Activity topActivity = activities.lastElement();
            // The entry is popped before finish is called.
            activities.remove(count - 1);
            topActivity.finish();
        }
    }

    /**
     * 将栈中指定的Activity移动到栈顶¡
     * 
     * @param activity - 要移动到栈顶的Activity
     */
    public void moveToTop(Activity activity) {
        int index = activities.lastIndexOf(activity);
        if (index != -1) {
            activities.remove(index);
            activities.push(activity);
        }
    }

    /**
     * 关闭所有的Activity
     */
    public void finishAll() {
        int count = activities.size();
        Activity activity;
        // Activities are finished from the top down, then the whole stack is cleared at once.
        for (int index = count - 1; index >= 0; index--) {
            activity = activities.elementAt(index);
            activity.finish();
        }
        activities.clear();
    }

    /**
     * 获取当前最顶部的activity
     * 
     * @return Activity
     */
    public Activity top() {
        return this.activities.size() > 0 ? activities.lastElement() : null;
    }

    /**
     * Returns null when fewer than two entries are stacked.
     */
    public Activity getSecondTop() {
        int size = this.activities.size();
        if (size >= 2) {
            return this.activities.get(size - 2);
        }
        return null;
    }

    /**
     * True exactly when getSecondTop would return non-null.
     */
    public boolean hasPrevious() {
        int size = this.activities.size();
        return size >= 2;
    }
}
