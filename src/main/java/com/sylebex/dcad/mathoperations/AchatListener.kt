/*
 * Callbacks through which billing code reports back: a purchase flow ready to launch, connection
 * problems, setup errors, an owned or restored purchase, and other results.
 */
package com.sylebex.dcad.mathoperations

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails

interface AchatListener {

    fun lanceBillingFlow(billingcl: BillingClient, billingparams: BillingFlowParams, skuDetailsList: List<SkuDetails>)
    fun onProblemeConnection()
    fun onAchatErreur(result: Int)

    fun onAchatEffectueOuRestore()

    fun onResultatAutre()
}
