package com.lanrerel.clashoftanks.sublib.esabatad

data class AugmentedSkuDetails(val sku: String, val originalJson: String)
