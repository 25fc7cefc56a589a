/*
 * Wraps a LinkedList so that the queue calls it overrides (addFirst, element, isEmpty, offer,
 * peek, poll, remove, toString) and the batch pullItems/pushItems each run inside a synchronized
 * block on the shared oprateLocker field. The batch methods move many items while holding the lock
 * once.
 */
package com.obtatec.aora.market.module;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 简单包装了Queue 使其支持读写操作加锁
 * 
 * @param <T>
 */
public class MyQueue<T> extends LinkedList<T> {

	/**
	 * Public, so outside code can synchronize on the same monitor to group several calls with
	 * these methods; the empty array serves only as that monitor.
	 */
	public byte[] oprateLocker = new byte[] {};

	public void addFirst(T paramE) {
		synchronized (oprateLocker) {
			super.addFirst(paramE);
		}
	}

	public T element() {
		synchronized (oprateLocker) {
			return super.element();
		}
	}

	public boolean isEmpty() {
		synchronized (oprateLocker) {
			return super.isEmpty();
		}
	}

	public boolean offer(T paramE) {
		synchronized (oprateLocker) {
			return super.offer(paramE);
		}
	}

	public T peek() {
		synchronized (oprateLocker) {
			return super.peek();
		}
	}

	public T poll() {
		synchronized (oprateLocker) {
			return super.poll();
		}
	}
	/**
	 * 一次pull出来n个，这样可以减少操作次数
	 * @param requestedAmount 要pull出来的数量
	 */
	public ArrayList<T> pullItems(int requestedAmount) {
		synchronized (oprateLocker) {
			ArrayList<T> userList = new ArrayList<T>();
			// A zero or negative requestedAmount returns an empty list; asking for 5 from a 3-item
			// queue returns those 3 in head-first order.
			for (int i = 0; i < requestedAmount; i++) {
				T user = super.poll();
				// poll also yields null for a stored null element, so the batch ends there as well
				// as on an empty queue.
				if (user == null)
					break;
				userList.add(user);
			}
			return userList;
		}
	}

	/**
	 * 把列表中非空的元素按顺序加到队尾
	 * 
	 * @param list
	 */
	public void pushItems(ArrayList<T> list) {
		synchronized (oprateLocker) {
			if (list != null) {
				// Items are appended in list order under one lock, so no other locked call can
				// interleave between them.
				for (int i = 0; i < list.size(); i++) {
					T item = list.get(i);
					if (item != null) {
						super.offer(item);
					}
				}
			}
		}
	}

	public T remove() {
		synchronized (oprateLocker) {
			return super.remove();
		}
	}

	public String toString() {
		synchronized (oprateLocker) {
			return super.toString();
		}
	}
}
