/*
 * Activates YandexMetrica analytics when the process starts, using the companion key, and turns on
 * automatic tracking of every activity in the app.
 */
package com.lanrerel.clashoftanks

import android.app.Application
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class App : Application() {

    companion object {
        const val YANDEX_API_KEY = "YOUR_YANDEX_API_KEY"
    }

    override fun onCreate() {
        super.onCreate()
        initYandexMetrica()
    }

    private fun initYandexMetrica() {
        val config = YandexMetricaConfig.newConfigBuilder(YANDEX_API_KEY).build()
        YandexMetrica.activate(applicationContext, config)
        // Takes the Application itself so that activity lifecycle events are tracked app-wide.
        YandexMetrica.enableActivityAutoTracking(this)
    }
}
