// Stand-in for TopOn's ad info, status and error types.
package com.anythink.core.api

class ATAdInfo(val networkFirmId: Int, val networkPlacementId: String?, val ecpm: Double, val currency: String?)

class ATAdStatusInfo(val isLoading: Boolean, val isReady: Boolean)

/**
 * Keeps only the full error text, while TopOn's AdError also gives a code and a description.
 */
class AdError(val fullErrorInfo: String)
