// Stand-in for Google Mobile Ads (not served here): no ad server; a loaded ad shows and closes.
package com.google.android.gms.ads

import android.content.Context

object MobileAds { fun initialize(context: Context, listener: () -> Unit) = listener() }

class AdRequest { class Builder { fun build() = AdRequest() } }

abstract class AdListener { open fun onAdClosed() {} }

class InterstitialAd(context: Context) {
    var adUnitId = ""
    var adListener: AdListener? = null
    var isLoaded = false
    var shown = 0

    /**
     * Loads at once, unlike the real network load.
     */
    fun loadAd(request: AdRequest) { isLoaded = true }

    fun show() {
        shown++
        isLoaded = false
        adListener?.onAdClosed()
    }
}
