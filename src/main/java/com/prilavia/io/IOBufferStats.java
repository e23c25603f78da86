/*
 * Keeps cumulative counters of memory block and IO buffer activity and turns them into a periodic
 * text report for the log. The twenty counters are package-private AtomicLongs; this class only
 * reads them. A single instance is built at class load. When the configured interval is positive,
 * it starts a daemon thread that calls init() once and then, every interval seconds, calls get()
 * to append totals, deltas and per-second rates after a header and log them. get() ends with
 * stamp(), which copies each counter into its matching Last field and restarts the delta clock, so
 * each report's deltas cover the time since the previous one. Public getters return the raw
 * counters and two derived byte totals without touching that snapshot state.
 */
package com.prilavia.io;

import com.prilavia.config.Config;
import com.prilavia.trace.Tracer;
import com.prilavia.util.UtlThread;

import java.text.NumberFormat;
import java.util.concurrent.atomic.AtomicLong;

/**
 * IOBufferStats provides statistics on IOBuffer usage (eg. allocations, pooling, etc).
 */
public final class IOBufferStats {

    /**
     * Private class for threaded output of statistics
     */
    private final class StatisticsOutputThread extends Thread {

        /**
         * Reused for every report. The finally block in run() empties it after each pass, so a
         * report never carries text left over from the one before, even when a pass ends in an
         * interrupt.
         */
        private final StringBuilder sb = new StringBuilder();

        /**
         * Constructor method
         */
        StatisticsOutputThread() {
            setName("X-IOBufferStats-Printer");
        }

        @Override
        /**
         * @see java.lang.Runnable#run()
         */
        public final void run() {
            // Called from run(), so it executes on the printer thread itself before any sampling
            // starts.
            UtlThread.setDefaultCPUAffinityMask();
            // init() records startTime and takes the first snapshot, so the first report's deltas
            // and both rate denominators are measured from the moment this thread began, not from
            // class load.
            init();
            // In this class interval only drops to zero in the interrupt handler below, so
            // interrupting the thread is what ends reporting.
            while (interval > 0) {
                try {
                    // interval is in seconds, so a configured value of 30 sleeps 30,000 ms between
                    // reports. The first report therefore comes one full interval after init().
                    Thread.sleep(interval * 1000);
                    // The header goes first, so each log entry opens with the stats tag line and
                    // the report lines follow it.
                    sb.append(prefix);
                    get(sb);
                    // The whole multi-line report is logged as one INFO message through the tracer
                    // configured in the constructor.
                    tracer.log(sb.toString(), Tracer.Level.INFO);
                } catch (InterruptedException e) {
                    // Clearing interval makes the while test fail once the finally block has run,
                    // so an interrupt stops the printer for good; nothing in this class starts it
                    // again.
                    interval = 0;
                } finally {
                    sb.setLength(0);
                }
            }
            // Drops the owner's reference once the loop has exited, so the field does not keep
            // pointing at a finished thread.
            thread = null;
        }
    }

    /**
     * Fixed to "nv.io" by the constructor. The constructor's own type argument goes into name and
     * into prefix instead.
     */
    private final String type;
    private final String name;
    private final String logger;
    /**
     * Built once in the constructor and written at the head of every logged report.
     */
    private final String prefix;
    /**
     * Its level comes from the nv.io.stats.trace property when that property is set, otherwise
     * INFO.
     */
    private final Tracer tracer;
    /**
     * Read from configuration at construction. Zero, which is the default when the property is
     * absent or no property name is given, means no printer thread is started.
     */
    private final int initialInterval;
    /**
     * Shared by every format call in get(). NumberFormat instances are not thread-safe, and get()
     * being synchronized keeps calls on it from overlapping.
     */
    private final NumberFormat format;

    /**
     * Set in the constructor when the printer starts, and cleared by run() when its loop ends.
     */
    private Thread thread;
    /**
     * Seconds between reports. It is copied from initialInterval when the thread starts and set to
     * zero to stop it.
     */
    private int interval;
    /**
     * Set only by init(). It is the base for the lifetime rates, which divide each total by the
     * time since then.
     */
    private long startTime;
    /**
     * Reset by every stamp(). It is the base for the rates over the span since the previous
     * report.
     */
    private long deltaStartTime;

    /**
     * Each Last field holds its counter's value as of the latest stamp(). get() subtracts it from
     * the current value to give the change since the previous report, and stamp() then moves it
     * forward.
     */
    private long blockAllocCountLast;
    private long blockAllocBytesLast;
    private long blockReallocCountLast;
    private long blockReallocBytesLast;
    private long blockFreeCountLast;
    private long blockFreeBytesLast;
    private long bufferAllocCountLast;
    private long bufferAllocBytesLast;
    private long bufferPoolAllocCountLast;
    private long bufferPoolAllocBytesLast;
    private long bufferReallocCountLast;
    private long bufferReallocBytesLast;
    private long bufferForkCountLast;
    private long bufferForkBytesLast;
    private long bufferCollectCountLast;
    private long bufferCollectBytesLast;
    private long bufferPoolCountLast;
    private long bufferPoolBytesLast;
    private long bufferPoolEvictCountLast;
    private long bufferPoolEvictBytesLast;

    /**
     * These are cumulative counters, package-private so that only code in com.prilavia.io can update
     * them. This class never resets them, so totals and rates cover the whole life of the process.
     */
    final AtomicLong blockAllocCount = new AtomicLong();
    /**
     * Counters come in Count and Bytes pairs: one holds how many events happened and the other
     * their total size, and get() reports each pair on one line.
     */
    final AtomicLong blockAllocBytes = new AtomicLong();
    final AtomicLong blockReallocCount = new AtomicLong();
    final AtomicLong blockReallocBytes = new AtomicLong();
    final AtomicLong blockFreeCount = new AtomicLong();
    final AtomicLong blockFreeBytes = new AtomicLong();
    final AtomicLong bufferAllocCount = new AtomicLong();
    final AtomicLong bufferAllocBytes = new AtomicLong();
    final AtomicLong bufferPoolAllocCount = new AtomicLong();
    final AtomicLong bufferPoolAllocBytes = new AtomicLong();
    final AtomicLong bufferReallocCount = new AtomicLong();
    final AtomicLong bufferReallocBytes = new AtomicLong();
    final AtomicLong bufferForkCount = new AtomicLong();
    final AtomicLong bufferForkBytes = new AtomicLong();
    final AtomicLong bufferCollectCount = new AtomicLong();
    final AtomicLong bufferCollectBytes = new AtomicLong();
    final AtomicLong bufferPoolCount = new AtomicLong();
    final AtomicLong bufferPoolBytes = new AtomicLong();
    final AtomicLong bufferPoolEvictCount = new AtomicLong();
    final AtomicLong bufferPoolEvictBytes = new AtomicLong();

    /**
     * Built eagerly during class initialization, so the configuration lookups and any thread start
     * happen when IOBufferStats is first loaded rather than inside getInstance().
     */
    private final static IOBufferStats instance = new IOBufferStats("buffer", "nv.io.bufferstats.interval");

    /**
     * Every caller gets this same object; the constructor is private, so no second instance can be
     * made.
     */
    public final static IOBufferStats getInstance() {
        return instance;
    }

    /**
     * Constructor method
     * 
     * @param type the stats name, used in the output prefix
     * @param startProp the config property holding the output interval in seconds
     */
    private IOBufferStats(String type, String startProp) {
        // Stats tracing is keyed under nv.io.stats. Its .trace property chooses the tracer level,
        // and INFO applies when that property is unset.
        logger = "nv.io.stats";
        String level = Config.getValue(logger + ".trace");
        tracer = Tracer.create((level != null) ? Tracer.getLevel(level) : Tracer.Level.INFO);
        // Binds the tracer to the nv.io.stats name before any report is written through it.
        tracer.bind(logger);
        this.type = "nv.io";
        this.name = type;
        // Uses the constructor argument type rather than this.type. For the singleton, "buffer"
        // yields the header [ <nv.io.buffer.stats> STATS] followed by a newline.
        this.prefix =
                new StringBuilder().append("[ <").append(this.type).append(".").append(type).append(".stats").append("> STATS]\n")
                        .toString();
        // A null property name skips the lookup and leaves the interval at zero. Otherwise Config
        // supplies the value, with 0 as the default.
        this.initialInterval = (startProp != null) ? Config.getValue(startProp, 0) : 0;

        // Uses the default locale, so numbers carry that locale's grouping separators; 1234567
        // prints as 1,234,567 in an English locale. get() only formats longs, so the
        // two-fraction-digit limit never shows in its output.
        format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(2);

        // Only a positive interval starts the printer. With zero or a negative value the counters
        // still accumulate and stay readable through the getters, but nothing is logged.
        if (initialInterval > 0) {
            this.interval = initialInterval;
            this.thread = new StatisticsOutputThread();
            // Daemon, so the printer never holds the JVM open at shutdown.
            this.thread.setDaemon(true);
            // start() is the last step, so format, prefix and tracer are already assigned when the
            // new thread runs init() and get() on this object.
            this.thread.start();
        }
    }

    /**
     * stamp() is called by init() and at the end of get(). The counters are read one by one while
     * other threads may be updating them, so the snapshot is not a single instant across all
     * twenty values.
     */
    private final void stamp() {
        this.deltaStartTime = System.currentTimeMillis();
        this.blockAllocCountLast = blockAllocCount.get();
        this.blockAllocBytesLast = blockAllocBytes.get();
        this.blockReallocCountLast = blockReallocCount.get();
        this.blockReallocBytesLast = blockReallocBytes.get();
        this.blockFreeCountLast = blockFreeCount.get();
        this.blockFreeBytesLast = blockFreeBytes.get();
        this.bufferAllocCountLast = bufferAllocCount.get();
        this.bufferAllocBytesLast = bufferAllocBytes.get();
        this.bufferPoolAllocCountLast = bufferPoolAllocCount.get();
        this.bufferPoolAllocBytesLast = bufferPoolAllocBytes.get();
        this.bufferReallocCountLast = bufferReallocCount.get();
        this.bufferReallocBytesLast = bufferReallocBytes.get();
        this.bufferForkCountLast = bufferForkCount.get();
        this.bufferForkBytesLast = bufferForkBytes.get();
        this.bufferCollectCountLast = bufferCollectCount.get();
        this.bufferCollectBytesLast = bufferCollectBytes.get();
        this.bufferPoolCountLast = bufferPoolCount.get();
        this.bufferPoolBytesLast = bufferPoolBytes.get();
        this.bufferPoolEvictCountLast = bufferPoolEvictCount.get();
        this.bufferPoolEvictBytesLast = bufferPoolEvictBytes.get();
    }

    /**
     * Initialize
     */
    final void init() {
        // startTime is set just before stamp() sets deltaStartTime, so the first report's delta
        // rates and lifetime rates share nearly the same base.
        startTime = System.currentTimeMillis();
        stamp();
    }

    /**
     * Append the current statistics, formatted, to the given builder
     */
    final synchronized void get(StringBuilder sb) {
        // currentTime is read once and used for both denominators, so every rate in one report
        // refers to the same instant.
        long currentTime = System.currentTimeMillis();

        // Both spans are in milliseconds: deltaTime runs back to the last stamp() and
        // deltaTotalTime back to init().
        long deltaTime = currentTime - deltaStartTime;
        long deltaTotalTime = currentTime - startTime;
        // Each counter is read once into a local, so its total, delta and rates agree with each
        // other even while other threads keep incrementing the AtomicLong.
        long blockAllocCountCurrent = blockAllocCount.get();
        long blockAllocBytesCurrent = blockAllocBytes.get();
        long blockReallocCountCurrent = blockReallocCount.get();
        long blockReallocBytesCurrent = blockReallocBytes.get();
        long blockFreeCountCurrent = blockFreeCount.get();
        long blockFreeBytesCurrent = blockFreeBytes.get();
        long bufferAllocCountCurrent = bufferAllocCount.get();
        long bufferAllocBytesCurrent = bufferAllocBytes.get();
        long bufferPoolAllocCountCurrent = bufferPoolAllocCount.get();
        long bufferPoolAllocBytesCurrent = bufferPoolAllocBytes.get();
        long bufferReallocCountCurrent = bufferReallocCount.get();
        long bufferReallocBytesCurrent = bufferReallocBytes.get();
        long bufferForkCountCurrent = bufferForkCount.get();
        long bufferForkBytesCurrent = bufferForkBytes.get();
        long bufferCollectCountCurrent = bufferCollectCount.get();
        long bufferCollectBytesCurrent = bufferCollectBytes.get();
        long bufferPoolCountCurrent = bufferPoolCount.get();
        long bufferPoolBytesCurrent = bufferPoolBytes.get();
        long bufferPoolEvictCountCurrent = bufferPoolEvictCount.get();
        long bufferPoolEvictBytesCurrent = bufferPoolEvictBytes.get();

        // Rates are per second: a value times 1000 divided by elapsed milliseconds, in long
        // arithmetic, so fractions are cut off. For example, 7 allocations over 2,000 ms give 7000
        // / 2000 = 3, and 2,500 over 2,000 ms give 1,250.
        String blockAllocCountStr = format.format(blockAllocCountCurrent);
        // A delta is the current value minus the value saved at the last stamp(). With 1,300 now
        // and 1,000 saved, it prints 300.
        String deltaBlockAllocCountStr = format.format(blockAllocCountCurrent - blockAllocCountLast);
        String blockAllocCountRateStr = format.format((blockAllocCountCurrent * 1000) / (deltaTotalTime));
        // A delta rate divides the delta by the time since the last stamp(). A delta of 300 over
        // 1,000 ms prints 300 per second, while the lifetime rate beside it can be far lower if
        // activity has recently increased.
        String deltaBlockAllocCountRateStr = format.format(((blockAllocCountCurrent - blockAllocCountLast) * 1000) / (deltaTime));
        String blockAllocBytesStr = format.format(blockAllocBytesCurrent);
        String deltaBlockAllocBytesStr = format.format(blockAllocBytesCurrent - blockAllocBytesLast);
        String blockAllocBytesRateStr = format.format((blockAllocBytesCurrent * 1000) / (deltaTotalTime));
        String deltaBlockAllocBytesRateStr = format.format(((blockAllocBytesCurrent - blockAllocBytesLast) * 1000) / (deltaTime));
        String blockReallocCountStr = format.format(blockReallocCountCurrent);
        String deltaBlockReallocCountStr = format.format(blockReallocCountCurrent - blockReallocCountLast);
        String blockReallocCountRateStr = format.format((blockReallocCountCurrent * 1000) / (deltaTotalTime));
        String deltaBlockReallocCountRateStr = format.format(((blockReallocCountCurrent - blockReallocCountLast) * 1000) / (deltaTime));
        String blockReallocBytesStr = format.format(blockReallocBytesCurrent);
        String deltaBlockReallocBytesStr = format.format(blockReallocBytesCurrent - blockReallocBytesLast);
        String blockReallocBytesRateStr = format.format((blockReallocBytesCurrent * 1000) / (deltaTotalTime));
        String deltaBlockReallocBytesRateStr = format.format(((blockReallocBytesCurrent - blockReallocBytesLast) * 1000) / (deltaTime));
        String blockFreeCountStr = format.format(blockFreeCountCurrent);
        String deltaBlockFreeCountStr = format.format(blockFreeCountCurrent - blockFreeCountLast);
        String blockFreeCountRateStr = format.format((blockFreeCountCurrent * 1000) / (deltaTotalTime));
        String deltaBlockFreeCountRateStr = format.format(((blockFreeCountCurrent - blockFreeCountLast) * 1000) / (deltaTime));
        String blockFreeBytesStr = format.format(blockFreeBytesCurrent);
        String deltaBlockFreeBytesStr = format.format(blockFreeBytesCurrent - blockFreeBytesLast);
        String blockFreeBytesRateStr = format.format((blockFreeBytesCurrent * 1000) / (deltaTotalTime));
        String deltaBlockFreeBytesRateStr = format.format(((blockFreeBytesCurrent - blockFreeBytesLast) * 1000) / (deltaTime));
        String bufferAllocCountStr = format.format(bufferAllocCountCurrent);
        String deltaBufferAllocCountStr = format.format(bufferAllocCountCurrent - bufferAllocCountLast);
        String bufferAllocCountRateStr = format.format((bufferAllocCountCurrent * 1000) / (deltaTotalTime));
        String deltaBufferAllocCountRateStr = format.format(((bufferAllocCountCurrent - bufferAllocCountLast) * 1000) / (deltaTime));
        String bufferAllocBytesStr = format.format(bufferAllocBytesCurrent);
        String deltaBufferAllocBytesStr = format.format(bufferAllocBytesCurrent - bufferAllocBytesLast);
        String bufferAllocBytesRateStr = format.format((bufferAllocBytesCurrent * 1000) / (deltaTotalTime));
        String deltaBufferAllocBytesRateStr = format.format(((bufferAllocBytesCurrent - bufferAllocBytesLast) * 1000) / (deltaTime));
        String bufferPoolAllocCountStr = format.format(bufferPoolAllocCountCurrent);
        String deltaBufferPoolAllocCountStr = format.format(bufferPoolAllocCountCurrent - bufferPoolAllocCountLast);
        String bufferPoolAllocCountRateStr = format.format((bufferPoolAllocCountCurrent * 1000) / (deltaTotalTime));
        String deltaBufferPoolAllocCountRateStr = format.format(((bufferPoolAllocCountCurrent - bufferPoolAllocCountLast) * 1000) / (deltaTime));
        String bufferPoolAllocBytesStr = format.format(bufferPoolAllocBytesCurrent);
        String deltaBufferPoolAllocBytesStr = format.format(bufferPoolAllocBytesCurrent - bufferPoolAllocBytesLast);
        String bufferPoolAllocBytesRateStr = format.format((bufferPoolAllocBytesCurrent * 1000) / (deltaTotalTime));
        String deltaBufferPoolAllocBytesRateStr = format.format(((bufferPoolAllocBytesCurrent - bufferPoolAllocBytesLast) * 1000)
                / (deltaTime));
        String bufferReallocCountStr = format.format(bufferReallocCountCurrent);
        String deltaBufferReallocCountStr = format.format(bufferReallocCountCurrent - bufferReallocCountLast);
        String bufferReallocCountRateStr = format.format((bufferReallocCountCurrent * 1000) / (deltaTotalTime));
        String deltaBufferReallocCountRateStr = format.format(((bufferReallocCountCurrent - bufferReallocCountLast) * 1000) / (deltaTime));
        String bufferReallocBytesStr = format.format(bufferReallocBytesCurrent);
        String deltaBufferReallocBytesStr = format.format(bufferReallocBytesCurrent - bufferReallocBytesLast);
        String bufferReallocBytesRateStr = format.format((bufferReallocBytesCurrent * 1000) / (deltaTotalTime));
        String deltaBufferReallocBytesRateStr = format.format(((bufferReallocBytesCurrent - bufferReallocBytesLast) * 1000) / (deltaTime));
        String bufferForkCountStr = format.format(bufferForkCountCurrent);
        String deltaBufferForkCountStr = format.format(bufferForkCountCurrent - bufferForkCountLast);
        String bufferForkCountRateStr = format.format((bufferForkCountCurrent * 1000) / (deltaTotalTime));
        String deltaBufferForkCountRateStr = format.format(((bufferForkCountCurrent - bufferForkCountLast) * 1000) / (deltaTime));
        String bufferForkBytesStr = format.format(bufferForkBytesCurrent);
        String deltaBufferForkBytesStr = format.format(bufferForkBytesCurrent - bufferForkBytesLast);
        String bufferForkBytesRateStr = format.format((bufferForkBytesCurrent * 1000) / (deltaTotalTime));
        String deltaBufferForkBytesRateStr = format.format(((bufferForkBytesCurrent - bufferForkBytesLast) * 1000) / (deltaTime));
        String bufferCollectCountStr = format.format(bufferCollectCountCurrent);
        String deltaBufferCollectCountStr = format.format(bufferCollectCountCurrent - bufferCollectCountLast);
        String bufferCollectCountRateStr = format.format((bufferCollectCountCurrent * 1000) / (deltaTotalTime));
        String deltaBufferCollectCountRateStr = format.format(((bufferCollectCountCurrent - bufferCollectCountLast) * 1000) / (deltaTime));
        String bufferCollectBytesStr = format.format(bufferCollectBytesCurrent);
        String deltaBufferCollectBytesStr = format.format(bufferCollectBytesCurrent - bufferCollectBytesLast);
        String bufferCollectBytesRateStr = format.format((bufferCollectBytesCurrent * 1000) / (deltaTotalTime));
        String deltaBufferCollectBytesRateStr = format.format(((bufferCollectBytesCurrent - bufferCollectBytesLast) * 1000) / (deltaTime));
        String bufferPoolCountStr = format.format(bufferPoolCountCurrent);
        String deltaBufferPoolCountStr = format.format(bufferPoolCountCurrent - bufferPoolCountLast);
        String bufferPoolCountRateStr = format.format((bufferPoolCountCurrent * 1000) / (deltaTotalTime));
        String deltaBufferPoolCountRateStr = format.format(((bufferPoolCountCurrent - bufferPoolCountLast) * 1000) / (deltaTime));
        String bufferPoolBytesStr = format.format(bufferPoolBytesCurrent);
        String deltaBufferPoolBytesStr = format.format(bufferPoolBytesCurrent - bufferPoolBytesLast);
        String bufferPoolBytesRateStr = format.format((bufferPoolBytesCurrent * 1000) / (deltaTotalTime));
        String deltaBufferPoolBytesRateStr = format.format(((bufferPoolBytesCurrent - bufferPoolBytesLast) * 1000) / (deltaTime));
        String bufferPoolEvictCountStr = format.format(bufferPoolEvictCountCurrent);
        String deltaBufferPoolEvictCountStr = format.format(bufferPoolEvictCountCurrent - bufferPoolEvictCountLast);
        String bufferPoolEvictCountRateStr = format.format((bufferPoolEvictCountCurrent * 1000) / (deltaTotalTime));
        String deltaBufferPoolEvictCountRateStr = format.format(((bufferPoolEvictCountCurrent - bufferPoolEvictCountLast) * 1000) / (deltaTime));
        String bufferPoolEvictBytesStr = format.format(bufferPoolEvictBytesCurrent);
        String deltaBufferPoolEvictBytesStr = format.format(bufferPoolEvictBytesCurrent - bufferPoolEvictBytesLast);
        String bufferPoolEvictBytesRateStr = format.format((bufferPoolEvictBytesCurrent * 1000) / (deltaTotalTime));
        String deltaBufferPoolEvictBytesRateStr = format.format(((bufferPoolEvictBytesCurrent - bufferPoolEvictBytesLast) * 1000) / (deltaTime));

        // Used bytes = (block alloc − block free) + block realloc + (buffer alloc − (collect +
        // pool)) + pool alloc. With 1,000, 200, 100, 500, 100, 150 and 50, that is 800 + 100 + 250
        // + 50 = 1,200.
        String totalMemoryUsedStr = format.format((blockAllocBytesCurrent - blockFreeBytesCurrent) + blockReallocBytesCurrent +
                                                  (bufferAllocBytesCurrent - (bufferCollectBytesCurrent + bufferPoolBytesCurrent)) +
                                                  bufferPoolAllocBytesCurrent);
        // Pooled bytes = bytes added to the pool minus bytes served from it. With 150 added and 50
        // served, that gives 100.
        String totalMemoryPooledStr = format.format(bufferPoolBytesCurrent - bufferPoolAllocBytesCurrent);

        // The two derived totals lead the report. Each metric line after them reads total(delta),
        // rate(delta rate), bytes(delta), byte rate(delta byte rate), with both rates per second.
        sb.append("Total...........{").append("\n");
        sb.append("...Used {").append(totalMemoryUsedStr).append("}").append("\n");
        sb.append("...Pooled {").append(totalMemoryPooledStr).append("}").append("\n");

        // The block section reports three metrics: alloc, realloc and free.
        sb.append("Memory Blocks..{").append("\n");
        sb.append("...Alloc {").append(blockAllocCountStr).append("(").append(deltaBlockAllocCountStr).append("), ").append(blockAllocCountRateStr).append("(").append(deltaBlockAllocCountRateStr).append("), ").append(blockAllocBytesStr).append("(").append(deltaBlockAllocBytesStr).append("), ").append(blockAllocBytesRateStr).append("(").append(deltaBlockAllocBytesRateStr).append(")").append("}").append("\n");
        sb.append("...Realloc {").append(blockReallocCountStr).append("(").append(deltaBlockReallocCountStr).append("), ").append(blockReallocCountRateStr).append("(").append(deltaBlockReallocCountRateStr).append("), ").append(blockReallocBytesStr).append("(").append(deltaBlockReallocBytesStr).append("), ").append(blockReallocBytesRateStr).append("(").append(deltaBlockReallocBytesRateStr).append(")").append("}").append("\n");
        sb.append("...Free {").append(blockFreeCountStr).append("(").append(deltaBlockFreeCountStr).append("), ").append(blockFreeCountRateStr).append("(").append(deltaBlockFreeCountRateStr).append("), ").append(blockFreeBytesStr).append("(").append(deltaBlockFreeBytesStr).append("), ").append(blockFreeBytesRateStr).append("(").append(deltaBlockFreeBytesRateStr).append(")").append("}").append("\n");
        // The IO buffer section reports seven metrics in a fixed order: alloc, pool alloc,
        // realloc, fork, collect, pool and evict.
        sb.append("IO Buffers..{").append("\n");
        sb.append("...Alloc {").append(bufferAllocCountStr).append("(").append(deltaBufferAllocCountStr).append("), ").append(bufferAllocCountRateStr).append("(").append(deltaBufferAllocCountRateStr).append("), ").append(bufferAllocBytesStr).append("(").append(deltaBufferAllocBytesStr).append("), ").append(bufferAllocBytesRateStr).append("(").append(deltaBufferAllocBytesRateStr).append(")").append("}").append("\n");
        sb.append("...PoolAlloc {").append(bufferPoolAllocCountStr).append("(").append(deltaBufferPoolAllocCountStr).append("), ").append(bufferPoolAllocCountRateStr).append("(").append(deltaBufferPoolAllocCountRateStr).append("), ").append(bufferPoolAllocBytesStr).append("(").append(deltaBufferPoolAllocBytesStr).append("), ").append(bufferPoolAllocBytesRateStr).append("(").append(deltaBufferPoolAllocBytesRateStr).append(")").append("}").append("\n");
        sb.append("...Realloc {").append(bufferReallocCountStr).append("(").append(deltaBufferReallocCountStr).append("), ").append(bufferReallocCountRateStr).append("(").append(deltaBufferReallocCountRateStr).append("), ").append(bufferReallocBytesStr).append("(").append(deltaBufferReallocBytesStr).append("), ").append(bufferReallocBytesRateStr).append("(").append(deltaBufferReallocBytesRateStr).append(")").append("}").append("\n");
        sb.append("...Fork {").append(bufferForkCountStr).append("(").append(deltaBufferForkCountStr).append("), ").append(bufferForkCountRateStr).append("(").append(deltaBufferForkCountRateStr).append("), ").append(bufferForkBytesStr).append("(").append(deltaBufferForkBytesStr).append("), ").append(bufferForkBytesRateStr).append("(").append(deltaBufferForkBytesRateStr).append(")").append("}").append("\n");
        sb.append("...Collect {").append(bufferCollectCountStr).append("(").append(deltaBufferCollectCountStr).append("), ").append(bufferCollectCountRateStr).append("(").append(deltaBufferCollectCountRateStr).append("), ").append(bufferCollectBytesStr).append("(").append(deltaBufferCollectBytesStr).append("), ").append(bufferCollectBytesRateStr).append("(").append(deltaBufferCollectBytesRateStr).append(")").append("}").append("\n");
        sb.append("...Pool {").append(bufferPoolCountStr).append("(").append(deltaBufferPoolCountStr).append("), ").append(bufferPoolCountRateStr).append("(").append(deltaBufferPoolCountRateStr).append("). ").append(bufferPoolBytesStr).append("(").append(deltaBufferPoolBytesStr).append("), ").append(bufferPoolBytesRateStr).append("(").append(deltaBufferPoolBytesRateStr).append(")").append("}").append("\n");
        sb.append("...Evict {").append(bufferPoolEvictCountStr).append("(").append(deltaBufferPoolEvictCountStr).append("), ").append(bufferPoolEvictCountRateStr).append("(").append(deltaBufferPoolEvictCountRateStr).append("). ").append(bufferPoolEvictBytesStr).append("(").append(deltaBufferPoolEvictBytesStr).append("), ").append(bufferPoolEvictBytesRateStr).append("(").append(deltaBufferPoolEvictBytesRateStr).append(")").append("}").append("\n");

        // stamp() runs only after the report is built, so the next call's deltas start from the
        // values shown here. Because it runs inside this synchronized method, two concurrent get()
        // calls never both measure against the same old snapshot.
        stamp();
    }

    /**
     * @return total memory in bytes currently used by all in use buffers
     */
    public final long getMemoryBytesUsed() {
        // Gives the same total as the Used line in get(), but reads the counters directly and
        // leaves the delta state alone. With the numbers above, it returns 1,200.
        return (blockAllocBytes.get() + blockReallocBytes.get() - blockFreeBytes.get()
                + (bufferAllocBytes.get() - (bufferCollectBytes.get() + bufferPoolBytes.get())) + bufferPoolAllocBytes.get());
    }

    /**
     * @return total memory in bytes currently pooled
     */
    public final long getMemoryBytesPooled() {
        // Reads the two counters separately, so under concurrent updates the difference can
        // reflect two slightly different moments.
        return (bufferPoolBytes.get() - bufferPoolAllocBytes.get());
    }

    /**
     * @return number of memory blocks allocated
     */
    public final long getBlockAllocCount() {
        // The getters from here on each return one cumulative counter as of the call, independent
        // of the periodic report and of any stamp().
        return blockAllocCount.get();
    }

    /**
     * @return number of bytes allocated
     */
    public final long getBlockAllocBytes() {
        return blockAllocBytes.get();
    }

    /**
     * @return number of memory blocks reallocated
     */
    public final long getBlockReallocCount() {
        return blockReallocCount.get();
    }

    /**
     * @return number of bytes reallocated
     */
    public final long getBlockReallocBytes() {
        return blockReallocBytes.get();
    }

    /**
     * @return number of memory blocks freed
     */
    public final long getBlockFreeCount() {
        return blockFreeCount.get();
    }

    /**
     * @return number of bytes freed
     */
    public final long getBlockFreeBytes() {
        return blockFreeBytes.get();
    }

    /**
     * @return number of IOBuffer allocations
     */
    public final long getBufferAllocCount() {
        return bufferAllocCount.get();
    }

    /**
     * @return number of bytes allocated in IOBuffer allocations
     */
    public final long getBufferAllocBytes() {
        return bufferAllocBytes.get();
    }

    /**
     * @return number of IOBuffer allocations served from the pool
     */
    public final long getBufferPoolAllocCount() {
        // Pool-served bytes are added in the used total and subtracted in the pooled total, so
        // bytes served from the pool move from one figure to the other.
        return bufferPoolAllocCount.get();
    }

    /**
     * @return number of bytes in IOBuffer allocations served from the pool
     */
    public final long getBufferPoolAllocBytes() {
        return bufferPoolAllocBytes.get();
    }

    /**
     * @return number of IOBuffer reallocations
     */
    public final long getBufferReallocCount() {
        return bufferReallocCount.get();
    }

    /**
     * @return number of bytes allocated due to IOBuffer reallocations
     */
    public final long getBufferReallocBytes() {
        return bufferReallocBytes.get();
    }

    /**
     * @return number of IOBuffer forks
     */
    public final long getBufferForkCount() {
        return bufferForkCount.get();
    }

    /**
     * @return number of bytes due to IOBuffer forks
     */
    public final long getBufferForkBytes() {
        return bufferForkBytes.get();
    }

    /**
     * @return number of IOBuffers collected
     */
    public final long getBufferCollectCount() {
        return bufferCollectCount.get();
    }

    /**
     * @return number of bytes in collected IOBuffers
     */
    public final long getBufferCollectBytes() {
        return bufferCollectBytes.get();
    }

    /**
     * @return number of IOBuffers added to the pool
     */
    public final long getBufferPoolCount() {
        return bufferPoolCount.get();
    }

    /**
     * @return number of bytes added to the pool
     */
    public final long getBufferPoolBytes() {
        // These bytes work the other way round: they are subtracted in the used total and counted
        // in the pooled total.
        return bufferPoolBytes.get();
    }

    /**
     * @return number of IOBuffers evicted from the pool
     */
    public final long getBufferPoolEvictCount() {
        return bufferPoolEvictCount.get();
    }

    /**
     * @return number bytes in IOBuffers evicted from the pool
     */
    public final long getBufferPoolEvictBytes() {
        // Evicted bytes enter neither derived byte total; they appear only on the Evict report
        // line and here.
        return bufferPoolEvictBytes.get();
    }
}
