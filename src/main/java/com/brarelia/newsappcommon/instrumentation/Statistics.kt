/*
 * Keeps a sliding window of the latest 50 long samples per named set and logs their summary on
 * request.
 */
package com.brarelia.newsappcommon.instrumentation

import java.util.concurrent.ConcurrentHashMap

class Statistics {

    private val windowSize = 50
    private val sampleSets = ConcurrentHashMap<String, MutableList<Long>>()

    private fun sampleSet(setName: String): MutableList<Long> {
        var sampleSet = sampleSets[setName]
        if (sampleSet == null) {
            sampleSet = ArrayList<Long>()
            // putIfAbsent makes concurrent first callers share whichever list was stored first.
            val other = sampleSets.putIfAbsent(setName, sampleSet)
            if (other != null) sampleSet = other
        }
        return sampleSet
    }

    fun addSample(setName: String, value: Long) {
        val sampleSet = sampleSet(setName)
        synchronized(sampleSet) {
            sampleSet.add(value)
            // Removing index 0 drops the oldest sample once the window holds 51.
            if (sampleSet.size > windowSize) {
                sampleSet.removeAt(0)
            }
        }
    }

    fun report(setName: String) {
        // The list is copied under its lock so the statistics below read a stable snapshot. For
        // example, samples 3, 4, 8 give an average of 15/3 = 5 and a median of sorted[1] = 4. With
        // an even count such as 1, 2, 3, 4, the median is the upper middle value, 3. An empty set
        // logs zeros.
        val sampleSet = sampleSet(setName).let { synchronized(it) { ArrayList(it) } }
        val avg = (if (sampleSet.size == 0) 0 else sampleSet.sum() / sampleSet.size)
        val min = sampleSet.minOrNull() ?: 0
        val max = sampleSet.maxOrNull() ?: 0
        val median = if (sampleSet.size != 0) sampleSet.sorted()[sampleSet.size / 2] else 0L
        NBCLog.d("STATS-" + setName, "Samples: " + sampleSet.size
                + ", avg: " + avg
                + ", median: " + median
                + ", max: " + max
                + ", min: " + min
        )
    }
}
