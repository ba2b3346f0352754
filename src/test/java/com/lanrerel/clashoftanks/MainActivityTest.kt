/*
 * Drives MainActivity under Robolectric. It checks the first URL loaded and that JavaScript is on,
 * how links are routed, popup window handling, that the interstitial ad is shown once, and that
 * the timer job ends after destroy.
 */
package com.lanrerel.clashoftanks

import android.content.Intent
import android.webkit.WebView
import com.google.android.gms.ads.InterstitialAd
import kotlinx.coroutines.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun gameLinksAndAds() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // Reads private fields by reflection, so renaming mInterstitialAd or timerJob breaks the
        // test.
        fun field(name: String) = MainActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(activity)
        val webView = activity.findViewById<WebView>(R.id.webview)
        val web = shadowOf(webView)
        assertEquals("https://www.games.example/z/games/clashoftanks/game.html?AndroidFst-x-x-w-a-x-xx", web.lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)

        // A plain https link is claimed (true) without starting any activity.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(webView, "https://a.example/"))
        assertNull(shadowOf(activity).nextStartedActivity)
        web.webViewClient.shouldOverrideUrlLoading(webView, "market://details")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details", intent.dataString)
        // With checking on, Robolectric throws when a started intent has no matching activity, so
        // the repeated market link passes only if the client does not let that exception escape.
        shadowOf(activity.application).checkActivities(true)
        web.webViewClient.shouldOverrideUrlLoading(webView, "market://details")

        // Without a user gesture no window is opened. With one, the anchor URL from the hit test
        // loads into the same WebView.
        assertFalse(web.webChromeClient.onCreateWindow(webView, false, false, null))
        web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://b.example/"))
        web.webChromeClient.onCreateWindow(webView, false, true, null)
        assertEquals("https://b.example/", web.lastLoadedUrl)

        val ad = field("mInterstitialAd") as InterstitialAd
        // Polls up to 500 times at 10 ms, about 5 s, idling the main looper so that posted ad work
        // runs. The stub's show() clears isLoaded, so isLoaded being true afterwards means a new
        // ad was loaded after closing.
        for (i in 1..500) if (ad.shown == 0) Thread.sleep(10).also { ShadowLooper.idleMainLooper() }
        assertEquals(1, ad.shown)
        assertTrue(ad.isLoaded)
        controller.destroy()
        // After destroy, timerJob must finish within 1000 ms, or withTimeout throws and fails the
        // test.
        runBlocking { withTimeout(1000) { (field("timerJob") as Job).join() } }
    }
}
