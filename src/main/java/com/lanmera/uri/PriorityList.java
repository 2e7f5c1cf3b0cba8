/*
 * Keeps values in a linked list sorted by descending priority, each wrapped in an entry with its
 * priority. get, set, size and iteration expose only the values. insert places a new value before
 * the first entry of strictly lower priority. add uses the default priority, and positional add is
 * refused.
 */
package com.lanmera.uri;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.function.Consumer;

/**
 * 带优先级的列表，默认的优先级为0，大的优先级具备最高的优先权
 */
public class PriorityList<T> extends AbstractList<T> {

	private static class PriorityEntry<T> {

		T value;
		int priority;

		PriorityEntry(T value, int priority) {
			this.value = value;
			this.priority = priority;
		}
	}

	private final LinkedList<PriorityEntry<T>> entries;
	private final int defaultPriority;

	public PriorityList(int defaultPriority) {
		entries = new LinkedList<>();
		this.defaultPriority = defaultPriority;
	}

	public PriorityList() {
		this(0);
	}

	/**
	 * Example: priorities [5,3,3] and a new 3 pass all three entries and go last, giving
	 * [5,3,3,3]. A new 4 stops at the first 3, steps back, and lands at index 1, giving [5,4,3,3].
	 */
	public boolean insert(T value, int priority) {
		final PriorityEntry<T> entry = new PriorityEntry<>(value, priority);
		if(!entries.isEmpty()) {
			final ListIterator<PriorityEntry<T>> iterator = entries.listIterator();
			while(iterator.hasNext()) {
				PriorityEntry<T> item = iterator.next();
				if(item.priority < priority) {
					iterator.previous();
					iterator.add(entry);
					return true;
				}
			}
			// No lower entry was found, so the new one ties for lowest and goes last, after equal
			// priorities.
			entries.addLast(entry);
		} else {
			entries.add(entry);
		}
		return true;
	}

	@Deprecated
	@Override
	public void add(int index, T element) {
		// Position is decided by priority, so inserting at an index is refused.
		throw new UnsupportedOperationException("不支持添加到指定位置");
	}

	@Override
	public boolean add(T value) {
		return insert(value, defaultPriority);
	}

	@Override
	public boolean remove(Object object) {
		final Iterator<PriorityEntry<T>> iterator = entries.iterator();
		while(iterator.hasNext()){
			// Matches by reference (==), not equals, and removes only the first match.
			if(iterator.next().value == object) {
				iterator.remove();
				return true;
			}
		}
		return false;
	}

	@Override
	public int size() {
		return entries.size();
	}

	@Override
	public T get(int index) {
		return entries.get(index).value;
	}

	@Override
	public T set(int index, T element) {
		final PriorityEntry<T> entry = entries.get(index);
		final T prev = entry.value;
		// Only the value changes; the entry keeps its priority, so the order is not recomputed.
		entry.value = element;
		return prev;
	}

	@Override
	public Iterator<T> iterator() {
		return new PriorityIterator();
	}

	private class PriorityIterator implements Iterator<T> {

		private final ListIterator<PriorityEntry<T>> cursor;

		public PriorityIterator() {
			this(0);
		}

		public PriorityIterator(int index) {
			cursor = entries.listIterator(index);
		}

		@Override
		public boolean hasNext() {
			return cursor.hasNext();
		}

		public T next() {
			final PriorityEntry<T> entry = cursor.next();
			return entry.value;
		}

		@Override
		public void remove() {
			cursor.remove();
		}

		/**
		 * 遍历list，仅支持api version >= 24
		 * @param action
		 */
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void forEachRemaining(Consumer<? super T> action) {
			cursor.forEachRemaining(new Consumer<PriorityEntry<T>>() {

				@Override
				public void accept(PriorityEntry<T> tPriorityEntry) {
					// Unwraps each entry so the action sees only the value.
					action.accept(tPriorityEntry.value);
				}
			});
		}
	}

}
