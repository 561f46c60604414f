/*
 * A dispatcher thread takes queued tasks highest priority first and hands each to the
 * single-thread executor registered for that priority. Callers get an Executor from
 * executorWithPriority, whose execute wraps each runnable to record its wait in a DelayData and
 * then report latency at most every reportFreq milliseconds.
 */
package com.brarelia.newsappcommon.utils

import android.util.SparseArray
import com.brarelia.newsappcommon.instrumentation.NBCLog
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.PriorityBlockingQueue
import kotlin.concurrent.thread

/**
 * Simple Scheduler that only cares about priority.
 *
 * Queued tasks are taken in priority order and handed to a single-thread executor per priority.
 */
class SimplePriorityScheduler(private val threadName: String) {
    /**
     * The dispatcher looks executors up with !!, so a priority must be registered through
     * executorWithPriority before its tasks are dequeued.
     */
    private val executors = SparseArray<Executor>()
    internal val runQueue = PriorityBlockingQueue<PrioritizedRunnable>()

    init {
        // Non-daemon thread that loops until interrupted; take blocks while the queue is empty.
        thread(start = true, name = threadName, isDaemon = false) {
            try {
                while (true) {
                    val task = runQueue.take() // blocks until a task is available
                    executors.get(task.priority)!!.execute(task)
                }

            } catch (ie: InterruptedException) {
                NBCLog.d("LegacyModelStore", "Shutting down priority scheduler")
            }
        }
    }

    internal class PrioritizedRunnable(val priority: Int, private val r: Runnable) : Runnable, Comparable<PrioritizedRunnable> {
        /**
         * For priorities 5 and 1, 5.compareTo(1) is 1, negated to -1, so 5 leaves the queue first.
         */
        override fun compareTo(other: PrioritizedRunnable): Int {
            // Higher priority first. Equal priorities have no defined order.
            return -priority.compareTo(other.priority)
        }

        override fun run() {
            r.run()
        }

    }


    internal val datas = ArrayList<DelayData>()

    class DelayData(val priority: Int, count: Int = 0, delay: Long = 0, max: Long = 0) {
        var count = count
            private set
        var delay = delay
            private set
        var max = max
            private set

        fun addDelay(delayMs: Long) {
            count++
            delay += delayMs
            max = Math.max(max, delayMs)
        }
    }

    private var lastReport = 0L
    private val reportFreq = 5000L

    /**
     * An entry with no events averages 0 rather than dividing by zero.
     */
    internal fun maybeReport() {
        if (System.currentTimeMillis() > lastReport + reportFreq) {
            lastReport = System.currentTimeMillis()
            NBCLog.d("Scheduler-$threadName", "Latency States:")
            datas.forEach {
                val averageDelay = if (it.count == 0) 0L else it.delay / it.count
                NBCLog.d("Scheduler-$threadName", "[ Pri ${it.priority} | ${it.count} events | Avg ${averageDelay}ms | Max ${it.max}ms ] ")
            }
        }

    }

    fun executorWithPriority(priority: Int): Executor {
        val exec = object : Executor {
            private val delayData = DelayData(priority)

            init {
                datas += delayData
            }

            override fun execute(runnable: Runnable) {
                val timeMark = System.currentTimeMillis()
                // The wait runs from this call until the wrapper starts on its priority's thread,
                // covering both the queue and that executor's backlog.
                runQueue.add(PrioritizedRunnable(priority) {
                    val endTime = System.currentTimeMillis()
                    delayData.addDelay(endTime-timeMark)

                    runnable.run()

                    maybeReport()
                })
            }
        }
        // Registering the same priority again replaces its executor and adds another DelayData;
        // the number also becomes the worker thread's Java priority.
        executors.put(
            priority, Executors.newSingleThreadExecutor { runnable ->
                Thread(runnable, "$threadName($priority)").apply {
                    this.priority = priority
                }
            }
        )
        return exec
    }
}
