/*
 * Provides a reference-counted XString base whose instances can be recycled through a UtlPool,
 * plus a factory that decides from settings whether to pool them. Each factory constructor fixes
 * the initial length and native flag, and may build a pool whose PoolFactory calls the subclass's
 * create hook. create(boolean) either takes an item from that pool and resets its mutability and
 * ownership count, or builds a fresh instance when there is no pool. Holders call acquire to add
 * an owner and dispose to drop one. Once the count reaches zero and a pool was set through
 * setPool, the instance is put back into that pool.
 */
package com.prilavia.lang;

import com.prilavia.config.Config;
import com.prilavia.util.UtlPool;
import com.prilavia.util.UtlProps;
import com.prilavia.util.UtlReferenceTracker;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base implementation for pooled XStrings.
 *
 * @param <T> - the refinement type
 */
public abstract class XAbstractPooledString<T extends XAbstractPooledString<T>> extends XString implements UtlPool.Item<T> {

	protected abstract static class PooledStringFactory<T extends XAbstractPooledString<T>> implements XString.Factory<T> {
		private final class PoolFactory implements UtlPool.Factory<T> {
			public PoolFactory() { }

			/*
			 * (non-Javadoc)
			 * @see com.prilavia.util.UtlPool.Factory#createItem(java.lang.Object)
			 */
			@Override
			public T createItem(final Object params) {
				// Every pool item is built mutable with the factory's native flag and initial
				// length, and the params argument is ignored; create(boolean) overwrites
				// mutability after the item leaves the pool.
				return create(isNative, true, stringLength);
			}

			/*
			 * (non-Javadoc)
			 * @see com.prilavia.util.UtlPool.Factory#createItemArray(int)
			 */
			@Override
			public T[] createItemArray(final int size) {
				return newArray(size);
			}
		}

		private final int stringLength;
		private final boolean isNative;
		private final UtlPool<T> pool;

		/**
		 * Config keys are prefixed with the type's binary name, so a type a.B reads
		 * a.B.initialLength. Pool enablement falls back to the global nv.pool.shouldpool flag and
		 * then to true. getType and getDefaultInitialStringLength run during construction, so
		 * subclass overrides must not depend on subclass fields.
		 */
		protected PooledStringFactory() {
			// read env-specific properties
			final String typeName = getType().getName();
			final String poolName = "default";
			this.stringLength = Config.getValue(typeName + "." + "initialLength", getDefaultInitialStringLength());
			this.isNative = Config.getValue(typeName + "." + "isNative", XString.isNativeXStringEnabled());
			final boolean pooled = Config.getValue(typeName + "." + "pool.enabled", Config.getValue("nv.pool.shouldpool", true));
			final boolean threaded = Config.getValue(typeName + "." + "pool.threaded", true);
			final int preallocationCount = Config.getValue(typeName + "." + "pool.preallocateCount", 0);

			// setup pool if configured
			if(pooled) {
				final UtlPool.Params params = UtlPool.Params.create().setThreaded(threaded);
				// Preallocation is requested only for a positive count; zero or a negative value
				// keeps the pool's default capacity with no preallocation.
				if(preallocationCount > 0) {
					params.setInitialCapacity(preallocationCount);
					params.setPreallocate(true);
				}

				// create the pool
				this.pool = UtlPool.create(getTypeName(), poolName, new PoolFactory(), params);
			} else {
				this.pool = null;
			}
		}
		
		/**
		 * Reads the same settings as the no-argument constructor, but from props with unprefixed
		 * keys such as initialLength. A null map falls back to the defaults, and the pool is
		 * registered under the given name.
		 */
		protected PooledStringFactory(String name, Map<String, Object> props) {
			this.stringLength = props != null ? UtlProps.getValue(props, "initialLength", getDefaultInitialStringLength()) : getDefaultInitialStringLength();
			this.isNative = props != null ? UtlProps.getValue(props, "isNative", XString.isNativeXStringEnabled()) : XString.isNativeXStringEnabled();
			final boolean pooled = props != null ? UtlProps.getValue(props, "pool.enabled", Config.getValue("nv.pool.shouldpool", true)) : Config.getValue("nv.pool.shouldpool", true);

			// setup pool if configured
			if(pooled) {
				final boolean threaded = props != null ? UtlProps.getValue(props, "pool.threaded", true) : true;
				final int preallocationCount = props != null ? UtlProps.getValue(props, "pool.preallocateCount", 0) : 0;
				final UtlPool.Params params = UtlPool.Params.create().setThreaded(threaded);
				if(preallocationCount > 0) {
					params.setInitialCapacity(preallocationCount);
					params.setPreallocate(true);
				}

				// create the pool
				this.pool = UtlPool.create(getTypeName(), name, new PoolFactory(), params);
			} else {
				this.pool = null;
			}
		}

		/**
		 * Takes every setting directly and consults neither Config nor a property map.
		 */
		protected PooledStringFactory(final String name, final int stringLength, final boolean isNative, final boolean pooled,
				final int preallocationCount, final boolean threaded) {
			this.stringLength = stringLength;
			this.isNative = isNative;

			// setup pool if configured
			if(pooled) {
				final UtlPool.Params params = UtlPool.Params.create().setThreaded(threaded);
				if(preallocationCount > 0) {
					params.setInitialCapacity(preallocationCount);
					params.setPreallocate(true);
				}

				// create the pool
				this.pool = UtlPool.create(getTypeName(), name, new PoolFactory(), params);
			} else {
				this.pool = null;
			}
		}

		/**
		 * Names the pool by the canonical name, which for a nested class uses dots, while the
		 * Config keys above use getName with a dollar sign.
		 */
		protected String getTypeName() {
			return getType().getCanonicalName();
		}

		protected abstract Class<T> getType();

		/**
		 * Must return a new instance; it serves both the pool's PoolFactory and the unpooled path
		 * of create(boolean).
		 */
		protected abstract T create(final boolean isNative, final boolean mutable, final int initialLength);

		protected abstract T[] newArray(final int length);

		protected int getDefaultInitialStringLength() {
			return 0;
		}

		public final boolean getIsNative() {
			return this.isNative;
		}

		public final int getStringLength() {
			return this.stringLength;
		}

		public final UtlPool<T> getPool() {
			return this.pool;
		}

		@Override
		public final T[] createArray(final int size) {
			return newArray(size);
		}

		@Override
		public final T create() {
			return create(true);
		}

		@Override
		public final T create(final String s) {
			return create(s, false);
		}

		@Override
		public final T create(final boolean mutable) {
			// A pooled item's count was left at 0 by dispose, so it is set back to 1 and the
			// tracker reinitialized. The unpooled path relies on the field initializer's count of
			// 1 instead.
			if(this.pool != null) {
				final T rc = this.pool.get(null);
				rc.mutable = mutable;
				rc.ownershipCount.set(1);
				if(rc.refTracker != null) rc.refTracker.onInit(1);
				return rc;
			}

			return create(this.isNative, mutable, this.stringLength);
		}

		@Override
		public final T create(final String s, final boolean mutable) {
			// Obtains the instance first and then fills it, so a pooled item is reused before
			// initialize; create(String) delegates here with mutable set to false.
			final T rc = create(mutable);
			rc.initialize(s);
			return rc;
		}

		@Override
		public final T create(final XString s, final boolean mutable) {
			final T rc = create(mutable);
			rc.initializeFrom(s);
			return rc;
		}
	}

	/**
	 * Starts at 1 for the creator; acquire adds one owner and dispose removes one.
	 */
	protected final AtomicInteger ownershipCount = new AtomicInteger(1);
	protected final UtlReferenceTracker refTracker;
	/**
	 * Stays null until setPool is called, and while null dispose neither recycles the instance nor
	 * throws on extra disposals.
	 */
	private UtlPool<T> pool;


	/**
	 * A tracker exists only when tracking is enabled for the runtime class, and it records the
	 * initial count of 1.
	 */
	protected XAbstractPooledString(final boolean isNative, final boolean mutable, final int stringLength) {
		super(isNative, mutable, stringLength);
		if(UtlReferenceTracker.enabled(this.getClass())) {
			this.refTracker = new UtlReferenceTracker(this);
			this.refTracker.onInit(1);
		}
		else {
			this.refTracker = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.prilavia.util.UtlPool.Item#init()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final T init() {
		// Clears the initialized flag before reset and returns this cast to T for chaining.
		this.initialized = false;
		this.reset();
		return (T) this;
	}

	/*
	 * (non-Javadoc)
	 * @see com.prilavia.util.UtlPool.Item#setPool(com.prilavia.util.UtlPool)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final T setPool(final UtlPool<T> pool) {
		this.pool = pool;
		return (T) this;
	}

	@Override
	public final UtlPool<T> getPool() {
		return this.pool;
	}
	
	@SuppressWarnings("unchecked")
	public final T acquire() {
		// The count is incremented before the check, so a result of 1 or less means the owner
		// count was already 0 or negative. For example, 0 becomes 1 and throws, but the count
		// stays at 1.
		final int val = this.ownershipCount.incrementAndGet();
		if(this.refTracker != null) this.refTracker.onAcquire(val);
		if(val <= 1) throw new IllegalStateException("attempt to acquire an already disposed " + getClass().getCanonicalName());
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public final void dispose() {
		// With a pool set, a count going from 1 to 0 returns the instance to the pool, and 0 to -1
		// throws. Without a pool the count can go negative with no error.
		final int val = this.ownershipCount.decrementAndGet();
		if(this.refTracker != null) this.refTracker.onDispose(val);
		if(val < 0 && this.pool != null) throw new IllegalStateException("attempt to dispose an already disposed " + getClass().getCanonicalName());
		if(val == 0 && this.pool != null) {
			this.pool.put((T) this);
		}
	}

	public final int getOwnershipCount() {
		return this.ownershipCount.get();
	}
}
