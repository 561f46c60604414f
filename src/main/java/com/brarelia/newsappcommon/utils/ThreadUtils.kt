package com.brarelia.newsappcommon.utils

import java.util.concurrent.FutureTask

/**
 * Wraps the action so that it runs at most once; calling the result again throws.
 */
fun once(action: () -> Unit): () -> Unit {
    var runs = 0
    val task = FutureTask<Unit> {
        if (runs > 0) {
            throw IllegalStateException("once didn't work")
        }

        action()
        runs++
    }
    return {
        // FutureTask.run executes the body on the first call only; later calls do nothing.
        task.run()
        task.get() // rethrows any failure of the action
    }
}

/**
 * As [once], for a set-up that may call the result again from inside its own run (a table's
 * set-up reading and rewriting its rows): that call goes on without waiting for itself.
 */
@JvmName("onceReentrant")
fun (() -> Unit).once(): () -> Unit {
    var owner: Thread? = null
    val task = once { owner = Thread.currentThread(); try { this() } finally { owner = null } }
    return { if (owner !== Thread.currentThread()) task() }
}
