// Stand-in for Yandex Metrica (not served here): no server; keeps its config.
package com.yandex.metrica

import android.app.Application
import android.content.Context

class YandexMetricaConfig(val apiKey: String) {
    class Builder(val apiKey: String) { fun build() = YandexMetricaConfig(apiKey) }
    companion object { fun newConfigBuilder(apiKey: String) = Builder(apiKey) }
}

object YandexMetrica {
    var config: YandexMetricaConfig? = null

    fun activate(context: Context, config: YandexMetricaConfig) { this.config = config }

    /**
     * Does nothing here, unlike the real SDK.
     */
    fun enableActivityAutoTracking(application: Application) {}
}
