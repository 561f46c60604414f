/*
 * Times a task by recording named marks against a start time and logging each interval.
 */
package com.brarelia.newsappcommon.instrumentation

class StopWatch(private val tag: String, private val details: String) {
    private val markTimes = LinkedHashMap<String, Long>()
    private var start: Long = System.currentTimeMillis()
    var elapsed: Long = 0L
        private set

    fun mark(tag: String) {
        synchronized(this) {
            val current = System.currentTimeMillis()
            markTimes[tag] = System.currentTimeMillis()
            elapsed = current - start
        }
    }

    /**
     * For example, with start at 1000, mark A at 1030 and END at 1100, this logs A: 30ms (30ms
     * elapsed) and END: 70ms (100ms elapsed). Marking a tag again keeps its first position in the
     * LinkedHashMap but replaces its time.
     */
    fun report() {
        mark("END")
        NBCLog.d("TIMING-$tag", "Timing info for $details")
        var last = start
        for (entry in markTimes.entries) {
            NBCLog.d("TIMING-$tag", entry.key + ": "
                    + (entry.value - last) + "ms" + " (" + (entry.value - start) + "ms elapsed)")
            last = entry.value
        }
    }

    fun start() {
        markTimes.clear()
        start = System.currentTimeMillis()
    }
}
