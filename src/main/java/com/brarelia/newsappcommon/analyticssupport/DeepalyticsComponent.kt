/*
 * Sends analytics events as JSON POST requests to a configured insights URL and keeps failed ones
 * for a later retry. Event subclasses capture their fields when constructed. trackEvent serializes
 * one with the ObjectMapper and posts it on a background scheduler, with the user id as a header.
 * On success it replays every stored event through trackEvent and then clears the list. A failed
 * request, whether a transport error or a non-success HTTP code, adds the event to storedEvents,
 * which both callers and the scheduler thread touch.
 */
package com.brarelia.newsappcommon.analyticssupport

import android.os.Build
import android.content.SharedPreferences

import com.fasterxml.jackson.databind.ObjectMapper
import com.brarelia.newsappcommon.injection.D
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.rx.ReportErrorObserver
import com.brarelia.newsappcommon.utils.DeviceInfoUtils
import com.brarelia.newsappcommon.utils.SimplePriorityScheduler

import java.io.IOException
import java.util.Locale
import java.util.TimeZone

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import rx.Observable
import rx.Scheduler
import rx.schedulers.Schedulers

/**
 * Public facade for sending Event object using Deepalytics backend.
 */
class DeepalyticsComponent(private val objectMapper: ObjectMapper,
                           private val client: OkHttpClient,
                           private val util: EventTrackerUtil,
                           prefs: SharedPreferences) {
    private val userIdPrefKey = "deepalyticsUserId";

    // Events that failed to send; they are resent after the next successful request
    internal val storedEvents = object: ArrayList<DeepalyticsComponent.Event>() {
        override fun add(element: Event): Boolean {
            // Once the list holds more than 1000 events, each add first removes the range from
            // size-100 up to size-1, end exclusive. At size 1001 that removes indices 901 through
            // 999, which is 99 events, so the list drops to 902 before the new event is appended.
            if (size > 1000) {
                removeRange(size - 100, size - 1)
            }
            return super.add(element)
        }
    }

    private val JSON = MediaType.parse("application/json; charset=utf-8");

    private val priorityManager = SimplePriorityScheduler("Deepalytics")
    /**
     * Every request runs on this scheduler, so the blocking execute() call holds a thread of the
     * priority-1 executor, not the caller's thread.
     */
    private val scheduler = Schedulers.from(priorityManager.executorWithPriority(1));

    /**
     * Read once when the component is created and sent as the ss header on each request.
     */
    var userId: String = D.I().userIdUtils.userId

    /**
     * e names the event kind and time holds the creation moment in epoch milliseconds, so an event
     * resent from storedEvents keeps its original time.
     */
    open class Event(val e: String) {
        var time: Long = System.currentTimeMillis();

        override fun toString(): String {
            var s = toSimpleString();
            // declaredFields lists only the fields of the runtime class itself. For a subclass
            // such as IamEvent, the output shows its own fields but not the inherited e and time.
            // isAccessible is set because the backing fields are private.
            this.javaClass.declaredFields.forEach {
                it.isAccessible = true;
                s += ", ${it.name}: ${it.get(this)}";
            }
            return s;
        }

        fun toSimpleString(): String {
            return "${this.javaClass.simpleName}@${Integer.toHexString(this.hashCode())}";
        }

    }

    class IamEvent(val iam: String,
                   val adid: String?) : Event("iam") {
        /**
         * Each of these values is read once, when the event is constructed, not when it is sent.
         */
        val device: String = Build.MANUFACTURER
        val model: String = Build.MODEL
        val os: String = "android"
        val osver: String = Build.VERSION.RELEASE
        val app: String = D.I().appVals.deepalyticsAppName
        val ver: String = D.I().application.packageManager.getPackageInfo(D.I().application.packageName, 0).versionName
        val build: Int = D.I().application.packageManager.getPackageInfo(D.I().application.packageName, 0).versionCode
        val tz: String = TimeZone.getDefault().getDisplayName(Locale.US)
        val locale: Locale = D.I().application.resources.configuration.locale
        val ua: String = DeviceInfoUtils.getBrowserUserAgent();
    }

    class ExitEvent() : Event("exit");

    class RequestEvent(val n: String,
                       val res: String,
                       val type: String?) : Event("request")

    class RequestSuccessEvent(val n: String,
                              val etag: String?,
                              val code: String?) : Event("requestSuccess")

    class RequestErrorEvent(val n: String,
                            val error: String?,
                            val code: String?) : Event("requestError")

    class VideoStartEvent(val n: String?,
                          val title: String?,
                          val pl: String?,
                          val pos: Int,
                          val src: String?,
                          val res: String?) : Event("videoStart");

    class VideoStateEvent(val n: String?,
                          val state: String?,
                          offsetMs: Long) : Event("videoState") {
        enum class State {
            playing,
            buffering,
            finished,
            paused
        }
        val tos: Double;
        init {
            // tos is the offset in seconds, so an offsetMs of 2500 gives 2.5.
            tos = offsetMs / 1000.0;
        }
    }

    class TemplatesUpdatedEvent(val n: String?) : Event("templatesUpdated")

    class TemplatesErrorEvent(val error: String?) : Event("templatesError")

    class StoryOpenEvent(val n: String?) : Event("storyOpen")

    class StoryLoadedEvent(val res: String?,
                           val start: Double,
                           val pv: Double,
                           val loaded: Double) : Event("storyLoaded")

    class StoryErrorEvent(val n: String?,
                           val error: String?) : Event("storyError")

    /**
     * sending events in async thread when an insights URL is configured.
     */
    fun trackEvent(event: Event) {
        /**
         * With no insights URL configured, the event is dropped rather than stored, so nothing is
         * queued for later.
         */
        if (util.getConfig().insightsUrl.isNullOrEmpty()) {
            return;
        }
        Observable.create<Response> {
            subscriber ->
                NBCLog.i("Analytics","sending request Deepalytics event " + event);
                // OkHttp's execute() blocks on the scheduler thread and throws only on transport
                // failures. HTTP error codes are passed to onError so the event is stored.
                val response = client.newCall(Request.Builder()
                        .url(util.getConfig().insightsUrl!!)
                        .addHeader("ss", userId)
                        .post(RequestBody.create(JSON, objectMapper.writeValueAsString(event)))
                        .build()).execute()
                if (response.isSuccessful) {
                    subscriber.onNext(response)
                    subscriber.onCompleted()
                } else {
                    response.close()
                    subscriber.onError(IOException("HTTP " + response.code()))
                }
            }
                .subscribeOn(scheduler)
                .subscribe(object: ReportErrorObserver<Response>("deepalyticsEvent", {
                    // Runs only after a successful request. Each stored event goes back through
                    // trackEvent, which queues a new asynchronous request. clear() runs right
                    // after queuing them, and any resend that fails is added back by its own
                    // onError.
                    if (storedEvents.size > 0) {
                        storedEvents.forEach { trackEvent(it) }
                        storedEvents.clear()
                    }
                    // Closes the successful response; error responses are closed before onError is
                    // called.
                    it.close()
                }) {
                    override fun onError(e: Throwable) {
                        // The base handler runs first, then the event is logged and kept for
                        // replay after the next successful request.
                        super.onError(e)
                        NBCLog.i("Analytics","storing Deepalytics event: " + event.toSimpleString() + ", on error: " + e)
                        storedEvents.add(event)
                    }
                })
    };

}
