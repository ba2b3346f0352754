/*
 * Hosts the game page in a WebView and tries to show an interstitial ad on a fixed timer while the
 * activity lives. onCreate requests the first ad and installs a listener that requests another
 * after each close while shouldLoadAds is true. It also starts a ticker coroutine under timerJob
 * that switches to the main thread to show the ad if it has loaded. The WebView gets JavaScript,
 * cookies, DOM storage and multi-window support; new-window requests are loaded into the same
 * view, and non-http links are handed to other apps. Lifecycle callbacks pause and resume the
 * WebView, gate ad reloading between onStart and onStop, and cancel the timer in onDestroy.
 */
package com.lanrerel.clashoftanks

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import java.time.LocalDateTime
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {


    /**
     * Assigned in onCreate before the listener or the timer can touch it.
     */
    private lateinit var mInterstitialAd: InterstitialAd

    var isInit = false
    /**
     * Toggled by onStart and onStop and read only in onAdClosed, so no new ad is requested while
     * the activity is stopped; the timer itself keeps ticking.
     */
    private var shouldLoadAds: Boolean = true
    /**
     * Parent of both the ticker channel and the coroutine reading it, so one cancel in onDestroy
     * stops both.
     */
    private val timerJob = Job()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        MobileAds.initialize(this) { }
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        mInterstitialAd.loadAd(AdRequest.Builder().build())


        // The listener only reloads after a close, so an ad that fails to load is not retried
        // here.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                if (shouldLoadAds) {
                    mInterstitialAd.loadAd(AdRequest.Builder().build())
                }
            }
        }

        // Local function captured by the timer coroutine; showing must happen on the main thread,
        // hence the Dispatchers.Main launch below.
        fun showInterstitial() {
            // Show the ad if it's ready. Otherwise just log it.
            if (mInterstitialAd.isLoaded) {
                mInterstitialAd.show()
            } else {
                Log.e("TAG", "The interstitial wasn't loaded yet.")
            }
        }

        // Delay 60000 ms with initial delay 0: the first tick arrives at once, usually before the
        // first ad has loaded, so it only logs; later ticks come every 60 s.
        val fixedRateTimer = ticker(60_000, 0, timerJob)
        GlobalScope.launch(timerJob) {
            for (event in fixedRateTimer) {
                // The current time is only read on API 26 and up, where LocalDateTime exists.
                Log.e("TAG", when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                        LocalDateTime.now()
                    }
                    else -> {
                    }
                }.toString())
                // Child of the timer coroutine, so a pending show is cancelled along with
                // timerJob.
                launch(Dispatchers.Main) {
                    showInterstitial()
                }
            }
        }

        webview.loadUrl("https://www.games.example/z/games/clashoftanks/game.html?AndroidFst-x-x-w-a-x-xx")

        // Enable Javascript
        val webSettings = webview.settings
        webSettings.javaScriptEnabled = true

        // Same view as the synthetic webview property, so both settings objects configure one
        // WebView.
        val myWebView = findViewById<WebView>(R.id.webview)
        val mWebSettings = myWebView.settings

        CookieManager.getInstance().setAcceptCookie(true)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are a per-WebView setting available from API 21.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webview,true)
        }

        // Configure the WebView settings
        mWebSettings.javaScriptEnabled = true
        mWebSettings.setAppCacheEnabled(true)
        mWebSettings.cacheMode = WebSettings.LOAD_DEFAULT
        mWebSettings.setAppCachePath(cacheDir?.path)
        mWebSettings.blockNetworkImage = false
        mWebSettings.loadsImagesAutomatically = true
        mWebSettings.useWideViewPort = true
        mWebSettings.loadWithOverviewMode = true
        // Together with multiple-window support below, window.open and target links reach
        // onCreateWindow instead of being ignored.
        mWebSettings.javaScriptCanOpenWindowsAutomatically = true
        mWebSettings.setAllowFileAccess(false);
        mWebSettings.setDomStorageEnabled(true)
        mWebSettings.setSupportMultipleWindows(true)
        mWebSettings.loadWithOverviewMode = true
        mWebSettings.allowContentAccess = true
        mWebSettings.setGeolocationEnabled(true)
        mWebSettings.setAppCacheEnabled(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebSettings.allowUniversalAccessFromFileURLs = false;
            mWebSettings.allowFileAccessFromFileURLs = false
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWebSettings.safeBrowsingEnabled = true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebSettings.mediaPlaybackRequiresUserGesture = false
        }



        webview.webChromeClient = object : WebChromeClient() {


                // Uses the hit test of the last touch, so the URL is that of the link that was
                // tapped; if there is none, nothing loads. Returning false reports that no window
                // was made, so resultMsg is never sent.
                override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUser: Boolean, resultMsg: Message?): Boolean {
                    // Load the link target in the same WebView instead of opening a new window
                    val hitTestResult = view!!.getHitTestResult()
                    val data = hitTestResult.extra

                    view.loadUrl(data ?: return false)
                    return false
                }
            }

        webview.webViewClient = object : WebViewClient() {
            // Throws if the url is null. Every URL that reaches here is consumed: an https link is
            // only logged and the page stays put, while a scheme such as market: goes to an
            // ACTION_VIEW intent.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                if (url!!.startsWith("http")) {
                    Log.e("LOG_TAG", "shouldOverrideUrlLoading URL1: $url ")

                } else {
                    val intent = Intent(Intent.ACTION_VIEW)
                    // Needed so the target app opens in its own task.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                    intent.data = Uri.parse(url)
                    // If no installed app handles the scheme, the link is silently dropped.
                    try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
                }
                // Return true to tell the WebView not to load the URL
                return true
            }
        }
    }



    /**
     * Pauses WebView timers and media before the activity pauses.
     */
    override fun onPause() {
        webview.onPause()
        super.onPause()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Also pauses the WebView here and stops ad reloads until onStart.
     */
    override fun onStop() {
        webview.onPause()
        shouldLoadAds = false;
        super.onStop()
    }

    /**
     * Only affects the next onAdClosed; no ad request is made here.
     */
    override fun onStart() {
        shouldLoadAds = true
        super.onStart()

    }

    override fun onResume() {
        webview.onResume()
        super.onResume()
    }

    /**
     * Stops the ticker and its loop so no show is attempted after the activity is gone.
     */
    override fun onDestroy() {
        timerJob.cancel()
        super.onDestroy()
    }

}
