/*
 * Sells one in-app product through the Play Billing client and reports each outcome to an
 * AchatListener. Constructing the manager connects at once; on a successful connection it queries
 * details for the single product ID and hands ready BillingFlowParams to the listener, which
 * launches the purchase. The client then calls onPurchasesUpdated, which, for a completed purchase
 * of that product, marks the full version in GestionSettings and acknowledges the purchase.
 * Connection failures, setup errors, already-owned items and other result codes each go to a
 * separate listener callback.
 */
package com.sylebex.dcad.mathoperations

import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

class BillingManager(context: Context,achatListener:AchatListener)
    : PurchasesUpdatedListener {

    val TAG = "BillingManager"
    var mAchatListener : AchatListener

    var mContext: Context = context

    /**
     * Built before init runs because it is declared above it; this class receives the purchase
     * results as the client's listener.
     */
    var billingClient = BillingClient.newBuilder(context)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    /**
     * The only product queried, and the only one whose purchase unlocks the full version.
     */
    val prodID = "sku_mathops_operations"
    var fakeProdID1= "android.test.purchased"
    val skuList = listOf<String>(prodID)

    /**
     * Property initializers declared above run first, so billingClient and skuList already exist
     * when setupBillingClient uses them.
     */
    init {
        mAchatListener = achatListener
        // pour eviter nullptexception on initialise mAchatListener avant setupbilling
        setupBillingClient()
    }

    /**
     * Receives the outcome of a purchase flow launched with this client; only an OK result holding
     * a purchased item changes stored state.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Log.d(TAG, "onPurchasesUpdated() – billing " + billingResult.responseCode)
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "onPurchasesUpdated() – billing response OK")

            if (purchases != null && purchases!!.size>0) {
                 Log.d(TAG, "sku "+purchases.get(0).skus)
            }
            // Pending purchases are skipped, so unlocking needs state PURCHASED and SKUs that
            // include prodID; a null list gives null here.
            val achat = purchases?.firstOrNull {
                it.purchaseState == Purchase.PurchaseState.PURCHASED && it.skus.contains(prodID)
            }
            if (achat != null) {
                // Unlocking happens before acknowledgement and whatever its outcome; the listener
                // gets no callback on this path.
                var gs: GestionSettings = GestionSettings(mContext)
                gs.setVersionComplete()
                // Skipped for purchases already acknowledged; the result of the acknowledgement is
                // only logged, not acted on.
                if (!achat.isAcknowledged) {
                    val ackParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(achat.purchaseToken)
                        .build()
                    billingClient.acknowledgePurchase(ackParams) { ackResult ->
                        Log.d(TAG, "acknowledgePurchase: " + ackResult.responseCode)
                    }
                }
            } else {
                Log.d(TAG, "onPurchasesUpdated() – achat non finalise")
            }

        }else if(billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
            // An owned item reports success to the listener without touching GestionSettings.
            mAchatListener.onAchatEffectueOuRestore()
        }else {
            // A user cancellation only gets its own log line; it still reaches onResultatAutre
            // like every other code.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                Log.d(TAG, "onPurchasesUpdated() – user cancelled the purchase flow – skipping")
            }
            // Handle any other error codes.
            mAchatListener.onResultatAutre()
            Log.d(TAG, "onPurchasesUpdated() got unknown resultCode: "+billingResult.responseCode)
        }
    }

    /**
     * Connects asynchronously; the results arrive in the callbacks below, which drive the product
     * query and the listener calls.
     */
    private fun setupBillingClient() {
        Log.d(TAG, "setup bc : "+mContext+" - "+mAchatListener+" ?")
        // Establish a connection to Google Play.
        billingClient .startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // The billing client is ready. You can query purchases here.
                Log.d(TAG, "billing setup finished, responseCode: "+billingResult.responseCode+" - "+billingResult.responseCode)
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "BILLING | startConnection | RESULT OK")

                    // Queries a one-time (INAPP) product using the single ID in skuList.
                    val params = SkuDetailsParams
                        .newBuilder()
                        .setSkusList(skuList)
                        .setType(BillingClient.SkuType.INAPP)
                        .build()

                    billingClient .querySkuDetailsAsync(
                        params,
                        object : SkuDetailsResponseListener {
                            // The list is handled before the response code is checked, so a non-OK
                            // code with a non-empty list would trigger both lanceBillingFlow and
                            // onProblemeConnection.
                            override fun onSkuDetailsResponse(
                                responseCode: BillingResult,
                                list: MutableList<SkuDetails>?
                            ) {
                                // Process the result.
                                Log.d(
                                    TAG,
                                    "querySkuDetailsAsync, responseCode: " + responseCode + " - " + responseCode.debugMessage
                                )
                                // A null or empty list is only logged; if the code is OK as well,
                                // the listener hears nothing.
                                if (list != null) {
                                    if (list.size > 0) {
                                        // Only the first SkuDetails builds the flow params, though
                                        // the whole list goes to the listener.
                                        var promoSd = list.get(0)
                                        var billingFlowParams: BillingFlowParams? = null
                                        if (promoSd != null) {
                                            billingFlowParams = BillingFlowParams
                                                .newBuilder()
                                                .setSkuDetails(promoSd)
                                                .build()
                                        }
                                        if (billingFlowParams != null) {
                                            // The listener, not this class, starts the purchase
                                            // screen with these params and this client.
                                            mAchatListener.lanceBillingFlow(
                                                billingClient,billingFlowParams,list!!)
                                        } else {
                                            Log.d(TAG, "?? bill flow param ??")

                                        }
                                    } else {
                                        Log.d(TAG, "list sku vide")
                                    }
                                } else {
                                    Log.d(TAG, "list sku null")
                                }
                                if (responseCode.responseCode != BillingClient.BillingResponseCode.OK) {
                                    Log.d(TAG, "pb recupere list sku")

                                    mAchatListener.onProblemeConnection()
                                }

                            }
                        }
                    )
                } else {
                    Log.d(TAG, "BILLING | startConnection | RESULT: " + billingResult.responseCode)
                    // A failed setup passes the raw billing response code to the listener, and no
                    // product query is made.
                    mAchatListener.onAchatErreur(billingResult.responseCode)

                }

            }

            // No reconnection is attempted; the connection is ended and the listener is told about
            // the problem.
            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "BILLING | onBillingServiceDisconnected | DISCONNECTED")
                // The finally block makes onProblemeConnection run whether or not endConnection
                // throws.
                try {
                    billingClient.endConnection()
                } catch (e: IllegalArgumentException) {
                    //On ne fait rien
                    //Si connexion deja terminée
                } finally {
                    mAchatListener.onProblemeConnection()
                }
            }
        })
    }
}
