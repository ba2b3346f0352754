/*
 * Holds a SKU id together with the raw JSON needed to rebuild SkuDetails.
 */
package com.lanrerel.clashoftanks.sublib.database

data class AugmentedSkuDetails(val sku: String, val originalJson: String)
