package com.prilavia.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * A pool of reusable items. get hands out the last item put back, or a new one from the factory.
 *
 * @param <T> - the item type
 */
public final class UtlPool<T extends UtlPool.Item<T>> {

	/**
	 * An item that can live in a pool.
	 */
	public interface Item<T extends Item<T>> {
		/**
		 * Readies the item to be handed out.
		 * @return This item.
		 */
		T init();

		T setPool(UtlPool<T> pool);

		UtlPool<T> getPool();
	}

	/**
	 * Creates the items of a pool.
	 */
	public interface Factory<T> {
		T createItem(Object params);

		T[] createItemArray(int size);
	}

	/**
	 * How a pool is made.
	 */
	public static final class Params {
		private boolean threaded;
		private int initialCapacity = 16;
		private boolean preallocate;

		private Params() { }

		public static Params create() {
			return new Params();
		}

		/**
		 * @param threaded - whether the pool is used from several threads.
		 */
		public Params setThreaded(final boolean threaded) {
			this.threaded = threaded;
			return this;
		}

		public Params setInitialCapacity(final int initialCapacity) {
			this.initialCapacity = initialCapacity;
			return this;
		}

		/**
		 * @param preallocate - whether the pool is filled to its initial capacity when made.
		 */
		public Params setPreallocate(final boolean preallocate) {
			this.preallocate = preallocate;
			return this;
		}
	}

	private final Factory<T> factory;
	private final Deque<T> items;

	private UtlPool(final Factory<T> factory, final Params params) {
		this.factory = factory;
		this.items = params.threaded ? new ConcurrentLinkedDeque<T>() : new ArrayDeque<T>(params.initialCapacity);
		if (params.preallocate) {
			for (int i = 0; i < params.initialCapacity; i++) {
				this.items.push(factory.createItem(null).setPool(this));
			}
		}
	}

	/**
	 * Creates a pool.
	 * @param type - The type of the items.
	 * @param name - The pool's name among those of its type.
	 */
	public static <T extends Item<T>> UtlPool<T> create(final String type, final String name, final Factory<T> factory, final Params params) {
		return new UtlPool<T>(factory, params);
	}

	/**
	 * @param params - Handed to the factory when a new item is needed.
	 * @return An item put back earlier, or a new one, after init().
	 */
	public T get(final Object params) {
		T item = this.items.poll();
		if (item == null) {
			item = this.factory.createItem(params).setPool(this);
		}
		return item.init();
	}

	/**
	 * Takes an item back.
	 */
	public void put(final T item) {
		this.items.push(item);
	}
}
