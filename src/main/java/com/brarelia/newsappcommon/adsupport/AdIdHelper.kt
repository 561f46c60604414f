/*
 * Reads the device's advertising id and limit-ad-tracking flag, from either the Amazon secure
 * settings or Google Play services. The Play id is cached in playAdvertisingId, so a failed load
 * hands back the last good id. Both lookups write limitAdTracking, so it holds whichever source
 * answered last. The Rx wrapper runs the blocking Play lookup on the IO scheduler and passes the
 * cached id to a callback.
 */
package com.brarelia.newsappcommon.adsupport

import android.app.Application
import android.provider.Settings

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.brarelia.newsappcommon.instrumentation.NBCLog

import rx.Observable
import rx.Observer
import rx.schedulers.Schedulers

class AdIdHelper(private val application: Application) {
    /**
     * Written only by loadPlayDeviceAdvertisingId, and only on success; null until a Play lookup
     * succeeds.
     */
    var playAdvertisingId: String? = null
        private set

    var limitAdTracking: Boolean? = null
        private set

    /**
     * Unlike the Play id, this result is not cached. If the limit flag setting is absent, getInt
     * throws after result is assigned, so the id is still returned and limitAdTracking keeps its
     * old value.
     */
    fun getAmazonAdvertisingId(): String? {
        var result: String? = null
        try {
            result = Settings.Secure.getString(application.contentResolver, "advertising_id")
            limitAdTracking = Settings.Secure.getInt(application.contentResolver, "limit_ad_tracking") != 0
            NBCLog.i("AdIdHelper", "Retrieved Amazon ad id $result")
        } catch (e: Exception) {
            NBCLog.e("AdIdHelper", "", e)
        }
        return result
    }

    /** Returns the GPS advertising id.
     * @return The GPS advertising id, or the last known one if it could not be loaded
     */
    fun loadPlayDeviceAdvertisingId(): String? {
            try {
                // Blocking IPC into Play services. On the main thread it throws, and the catch
                // leaves the cached id in place.
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application)
                NBCLog.i("AdIdHelper", "Retrieved Play ad id ${adInfo.id}")
                playAdvertisingId = adInfo.id
                limitAdTracking = adInfo.isLimitAdTrackingEnabled
            } catch (e: Exception) {
                NBCLog.e("AdIdHelper", "", e)
            }
        return playAdvertisingId
    }


    @JvmOverloads
    fun rxLoadPlayDeviceAdvertisingId(action: ((playAdId: String?) -> Unit)? = null) {
        Observable.create<String> { s ->
            s.onNext(loadPlayDeviceAdvertisingId())
            s.onCompleted()
        }.subscribeOn(Schedulers.io()).subscribe(object : Observer<String> {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable?) {
                e?.printStackTrace()
            }

            override fun onNext(s: String?) {
                // This passes the cached field rather than s; both hold the same value here.
                action?.invoke(playAdvertisingId)
            }
        })
    }
}
