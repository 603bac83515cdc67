/*
 * Holds QueueItems in five Vectors by priority, guarded by one static lock that every MessageQueue
 * instance shares. insert picks a Vector from the low byte of its flag and wakes waiting threads.
 * take blocks until some Vector is non-empty, then removes an item through poll and removeAt,
 * which treat the five Vectors as one sequence starting with lowQueue. Other methods move items
 * between Vectors (moveLevel, rebalance), calling setLevel on what they re-queue, or pull items
 * out by class or by QueueItem.matches.
 */
package com.netease.util;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * 分等级的消息队列，共5个等级，见<code>Priority</code>。
 * 取出时依次从lowQueue、idleQueue、urgentQueue、defaultQueue、immediateQueue中获取。
 *
 * 带有FLAG_INSERT_FIRST标志时，插入到对应队列的前端，等同于addFirst。
 * @see Priority
 *
 */
public class MessageQueue extends BaseQueue
{
	
	private static final int MIN_SIZE = 1;
	private static final int MEDIUM_SIZE = 6;
	private static final int MAX_SIZE = 12;
	
	/**
	 * 线程安全的数据，<code>Vector</code>
	 */
	Vector lowQueue;
	Vector idleQueue;
	Vector urgentQueue;
	Vector defaultQueue;
	Vector immediateQueue;
	
	/**
	 * Static, so all instances synchronize and notify through the same object, and a notifyAll
	 * from one queue also wakes take() callers on the others.
	 */
	private final static Object[] LOCK = new Object[]{};
	public MessageQueue(){
		lowQueue = new Vector();
		idleQueue = new Vector();
		urgentQueue = new Vector();
		defaultQueue = new Vector();
		immediateQueue = new Vector();
	}
	
	/**
	 * 将source队列中的所有元素设置等级后移动到target队列末尾。
	 * @param source
	 * @param target
	 * @param level
	 */
	private void transferAll(Vector source, Vector target, int level){
		// Appends in source order, setting each item's level first, then empties source. Null
		// entries are moved without a level change.
		QueueItem item;
		for(int index = 0; index < source.size(); index ++){
			item = (QueueItem)source.elementAt(index);
			if(item != null)
				item.setLevel(level);
			target.add(source.elementAt(index));
		}
		source.clear();
	}
	
	/**
	 * 将source中类型为level的元素移动到target队列的前端，保持原有顺序。
	 */
	private void transferLevel(Vector source, Vector target, int level, boolean insertFirst, int queueLevel){
		// When source is the destination itself, its matches stay where they are and keep their
		// level.
		if(source == target)
			return;
		// Matches are collected while walking backwards, so removals do not shift indexes still to
		// visit. Reversing restores their queue order before they go to the front of target.
		List list = new LinkedList();
		QueueItem item;
		for(int index = source.size() - 1; index >= 0; index --){
			item = (QueueItem)source.elementAt(index);
			if(item != null && item.getType() == level){
				source.remove(index);
				item.setLevel(queueLevel);
				list.add(item);
			}
		}
		if(list.size() > 0){
			Collections.reverse(list);
			target.addAll(0, list);
		}
	}
	
	private void transferMatching(Vector source, Vector target, QueueItem item){
		QueueItem src;
		// Walks backwards so remove(index) never skips an element; matches are therefore appended
		// to target in reverse queue order.
		for(int index = source.size() - 1; index >= 0; index --){
			src = (QueueItem)source.elementAt(index);
			if(src.matches(item)){
				source.remove(index);
				target.add(src);
			}
		}
	}
	
	private void transferInstances(Vector source, Vector target, Class clazz){
		QueueItem src;
		// Uses the same backward walk as transferMatching, but selects by runtime class instead of
		// by matches().
		for(int index = source.size() - 1; index >= 0; index --){
			src = (QueueItem)source.elementAt(index);
			if(clazz.isInstance(src)){
				source.remove(index);
				target.add(src);
			}
		}
	}
	
	private Vector selectQueue(int priority){
		Vector queue;
		// Maps IMMEDIATE to immediateQueue, IDLE to urgentQueue, BACKGROUND to idleQueue and LOW
		// to lowQueue; URGENT and any other value go to defaultQueue. insert uses the same
		// mapping.
		switch(priority & 0xff){
			case Priority.PRIORITY_IMMEDIATE:
				queue = immediateQueue;
				break;
			case Priority.PRIORITY_IDLE:
				queue = urgentQueue;
				break;
			case Priority.PRIORITY_BACKGROUND:
				queue = idleQueue;
				break;
			case Priority.PRIORITY_LOW:
				queue = lowQueue;
				break;
			default:
				queue = defaultQueue;
				break;
		}
		return queue;
	}
	
	public Vector findByClass(Class clazz){
		Vector vector = null;
		// A null class returns null rather than an empty Vector, and every found item is removed
		// from the queues.
		if(clazz != null){
			vector = new Vector();
			synchronized (LOCK) {
				transferInstances(lowQueue, vector, clazz);
				transferInstances(idleQueue, vector, clazz);
				transferInstances(urgentQueue, vector, clazz);
				transferInstances(defaultQueue, vector, clazz);
				transferInstances(immediateQueue, vector, clazz);
			}
		}
		return vector;
	}
	
	/**
	 * 获取队列中匹配item的部分
	 * 并将已经获取的内容从队列中删去。
	 * @see QueueItem#isActive()
	 * @param vector
	 * @param item
	 * @return 队列中满足条件的所有<code>QueueItem</code>
	 */
	public Vector collectMatching(Vector vector, QueueItem item){
		if(vector == null)
			vector = new Vector();
		// An inactive item leaves the queues untouched and returns vector as given.
		if(item.isActive())
			synchronized (LOCK) {
				transferMatching(lowQueue, vector, item);
				transferMatching(idleQueue, vector, item);
				transferMatching(urgentQueue, vector, item);
				transferMatching(defaultQueue, vector, item);
				transferMatching(immediateQueue, vector, item);
			}
		return vector;
	}
	
	/**
	 * 将<code>MessageQueue</code>中某一类型的消息调整到另一个等级去
	 * @param level 消息类型，与<code>QueueItem#getType()</code>比较
	 * @param flag 附加标志，可以接受FLAG_INSERT_FIRST以及基本的优先级决定放到哪去
	 * @see Priority
	 */
	public void moveLevel(int level, int flag){
		if(level < 0)
			return;
		// Example: flag FLAG_INSERT_FIRST | PRIORITY_LOW (256 | 4) moves every item whose type
		// equals level to the front of lowQueue, with level 4.
		boolean insertFirst = (flag & Priority.FLAG_INSERT_FIRST) != 0;
		int queueLevel = flag & 0xff;
		synchronized (LOCK) {
			Vector queue = selectQueue(queueLevel);
			// Each transfer puts its matches at the front of the destination, so the source
			// visited last ends up first: with insertFirst, lowQueue's matches lead; without it,
			// immediateQueue's do.
			if(insertFirst){
				transferLevel(immediateQueue, queue, level, insertFirst, queueLevel);
				transferLevel(defaultQueue, queue, level, insertFirst, queueLevel);
				transferLevel(urgentQueue, queue, level, insertFirst, queueLevel);
				transferLevel(idleQueue, queue, level, insertFirst, queueLevel);
				transferLevel(lowQueue, queue, level, insertFirst, queueLevel);
			}
			else{
				transferLevel(lowQueue, queue, level, insertFirst, queueLevel);
				transferLevel(idleQueue, queue, level, insertFirst, queueLevel);
				transferLevel(urgentQueue, queue, level, insertFirst, queueLevel);
				transferLevel(defaultQueue, queue, level, insertFirst, queueLevel);
				transferLevel(immediateQueue, queue, level, insertFirst, queueLevel);
			}
		}
	}
	
	/**
	 * 以PRIORITY_URGENT等级插入消息
	 * @see com.netease.util.QueueItem
	 */
	public void add(QueueItem item){
		// PRIORITY_URGENT falls to the default case, so add places items at the end of
		// defaultQueue.
		insert(item, Priority.PRIORITY_URGENT);
	}
	
	/**
	 * add with priority, including first hint
	 * @param item
	 * @param flag
	 * @see Priority
	 */
	public void insert(QueueItem item, int flag){
		if(item != null){
			// Bit 8 asks for the front of the chosen Vector and the low 8 bits choose it. A null
			// item is ignored and wakes nobody.
			boolean first = (flag & Priority.FLAG_INSERT_FIRST) != 0;
			int level = flag & 0xff;
			synchronized (LOCK) {
				switch(level){
					case Priority.PRIORITY_IMMEDIATE:
						if(first)
							immediateQueue.insertElementAt(item, 0);
						else
							immediateQueue.add(item);
						break;
					case Priority.PRIORITY_IDLE:
						if(first)
							urgentQueue.insertElementAt(item, 0);
						else
							urgentQueue.add(item);
						break;
					case Priority.PRIORITY_BACKGROUND:
						if(first)
							idleQueue.insertElementAt(item, 0);
						else
							idleQueue.add(item);
						break;
					case Priority.PRIORITY_LOW:
						if(first)
							lowQueue.insertElementAt(item, 0);
						else
							lowQueue.add(item);
						break;
					default:
						if(first)
							defaultQueue.insertElementAt(item, 0);
						else
							defaultQueue.add(item);
						break;
				}
				// Wakes threads blocked in take() so they re-check for items.
				LOCK.notifyAll();
			}
		}
	}

	@Override
	public void add(Object object){
		add((QueueItem)object);
	}

	/**
	 * 根据绝对Index，删除元素
	 * @param index
	 * @return
	 */
	@Override
	public QueueItem removeAt(int index){
		synchronized (LOCK) {
			// index is absolute across the queues in take order. Example with sizes low 2, idle 0,
			// urgent 1: index 2 becomes 0 after lowQueue and idleQueue and removes urgentQueue's
			// head. A negative or out-of-range index returns null.
			if(index >= 0){
				if(index < lowQueue.size())
					return (QueueItem)lowQueue.remove(index);
				index -= lowQueue.size();
				if(index < idleQueue.size())
					return (QueueItem)idleQueue.remove(index);
				index -= idleQueue.size();
				if(index < urgentQueue.size())
					return (QueueItem)urgentQueue.remove(index);
				index -= urgentQueue.size();
				if(index < defaultQueue.size())
					return (QueueItem)defaultQueue.remove(index);
				index -= defaultQueue.size();
				if(index < immediateQueue.size())
					return (QueueItem)immediateQueue.remove(index);
			}
			return null;
		}
	}
	
	/**
	 * 删除指定元素
	 */
	public boolean removeItem(QueueItem item){
		boolean removed = false;
		if(item != null){
			synchronized (LOCK) {
				// The || chain stops at the first Vector that held the item, so only one
				// occurrence is removed.
				removed = lowQueue.remove(item) ||
					idleQueue.remove(item) ||
					urgentQueue.remove(item) ||
					defaultQueue.remove(item) ||
					immediateQueue.remove(item);
			}
		}
		return removed;
	}

	/**
	 * 删除元素。
	 * @see com.netease.util.BaseQueue
	 * @see com.netease.util.MessageQueue#removeItem(QueueItem)
	 */
	@Override
	public boolean removeItem(Object object){
		return removeItem((QueueItem)object);
	}
	
	/**
	 * 获取队列中匹配item的部分
	 * 并将已经获取的内容从队列中删去。
	 * @see MessageQueue#collectMatching
	 * @param item
	 * @return 队列中满足条件的所有<code>QueueItem</code>
	 */
	public Vector getMatching(QueueItem item){
		return collectMatching(new Vector(), item);
	}
	
	/**
	 * 消除所有等级上的消息队列，同时唤醒线程
	 */
	@Override
	public void clear(){
		synchronized (LOCK) {
			lowQueue.clear();
			idleQueue.clear();
			urgentQueue.clear();
			defaultQueue.clear();
			immediateQueue.clear();
			LOCK.notifyAll();
		}
	}
	
	/* （非 Javadoc）
	 * @see com.netease.util.BaseQueue#take()
	 */
	@Override
	public QueueItem take(){
		synchronized (LOCK) {
			// Waits until this queue holds an item: the shared LOCK also wakes it for inserts into
			// other queues, and clear() or a spurious wakeup leaves it empty. Only an interrupt
			// (HttpEngine.cancelAll) ends the wait early, and poll then returns null.
			while(defaultQueue.size() == 0 && immediateQueue.size() == 0 &&
					urgentQueue.size() == 0 && idleQueue.size() == 0 &&
					lowQueue.size() == 0){
				try{
					LOCK.wait();
				}
				catch(InterruptedException e){
					Thread.currentThread().interrupt();
					break;
				}
			}
			return poll();
		}
	}

	/*
	 * (非 Javadoc)
	 * @see com.netease.util.BaseQueue#poll()
	 */
	@Override
	public QueueItem poll() {
		synchronized (LOCK) {
			// Does not block: returns the head of the first non-empty Vector, or null when all are
			// empty.
			return removeAt(0);
		}
	}
	
	/**
	 * 重新布局，将所有等级的消息合并到immediateQueue中
	 */
	public void rebalance(){
		synchronized (LOCK) {
			// immediateQueue is first emptied into defaultQueue so that its former items come
			// last. The final order is low, idle, urgent, old default, old immediate, all with
			// level PRIORITY_IMMEDIATE.
			transferAll(immediateQueue, defaultQueue, Priority.PRIORITY_URGENT);
			transferAll(lowQueue, immediateQueue, Priority.PRIORITY_IMMEDIATE);
			transferAll(idleQueue, immediateQueue, Priority.PRIORITY_IMMEDIATE);
			transferAll(urgentQueue, immediateQueue, Priority.PRIORITY_IMMEDIATE);
			transferAll(defaultQueue, immediateQueue, Priority.PRIORITY_IMMEDIATE);
		}
	}

	/**
	 * Frees the spare capacity of the five queues (after clear()).
	 */
	public void trim(){
		synchronized (LOCK) {
			lowQueue.trimToSize();
			idleQueue.trimToSize();
			urgentQueue.trimToSize();
			defaultQueue.trimToSize();
			immediateQueue.trimToSize();
		}
	}
}
