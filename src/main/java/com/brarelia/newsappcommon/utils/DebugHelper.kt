package com.brarelia.newsappcommon.utils

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Displays debugging information stored in a list view. List items may be added to the view by
 * posting a MessageEvent via the EventBus.
 */
class DebugHelper(private val eventBus: EventBus) {
    private val timeForDebug = SimpleDateFormat("HH:mm:ss", Locale.US)

    private val debugAdapter = DebugAdapter()
    private var debugView: RecyclerView? = null

    @Suppress("unused")
    fun onEventMainThread(event: DisplayEvent) {
        // With no view set the event is dropped; the visibility is not remembered for a later
        // setDebugView.
        debugView?.visibility = if (event.display) View.VISIBLE else View.GONE
    }

    @Suppress("unused")
    fun onEventMainThread(event: MessageEvent) {
        // Newest message goes to index 0, e.g. "[14:03:22] loaded". Messages arriving without a
        // view are still kept and appear once a view is set.
        debugAdapter.items.add(0, "[" + timeForDebug.format(Date()) + "] " + event.message)
        debugAdapter.notifyDataSetChanged()
    }

    /**
     * Register this debug helper with the EventBus, allowing it to receive MessageEvents sent via
     * the EventBus.
     */
    fun register() {
        // Sticky registration also delivers the most recent sticky DisplayEvent and MessageEvent
        // posted before this call.
        eventBus.registerSticky(this)
    }

    /**
     * Remove the current debug view. New messages will not be displayed until a new debug view is
     * set using setDebugView.
     */
    fun removeDebugView() {
        debugView = null
    }

    /**
     * Set the view which displays the debug messages.
     *
     * @param view the custom view which will display debugging information
     */
    fun setDebugView(view: RecyclerView) {
        // The same adapter is reused for every view, so the message history carries over.
        view.adapter = debugAdapter
        debugView = view
    }

    /**
     * Event used to display or hide this debug helper on screen.
     */
    class DisplayEvent(val display: Boolean)

    /**
     * Event used to relate a message to display on screen.
     */
    class MessageEvent(val message: String)

    class DebugAdapter : RecyclerView.Adapter<DebugViewHolder>() {
        val items = mutableListOf<String>()

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(vh: DebugViewHolder, position: Int) {
            vh.textView.text = items[position]
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DebugViewHolder {
            val textView = TextView(parent.context)
            textView.setTextColor(ContextCompat.getColor(textView.context, android.R.color.white))

            return DebugViewHolder(textView)
        }
    }

    class DebugViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
}
