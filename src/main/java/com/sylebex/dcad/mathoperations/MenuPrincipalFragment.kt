/*
 * Shows the main menu of arithmetic exercises and gates two of them behind a purchase. Addition
 * and subtraction always navigate to their screens; multiplication and division navigate only when
 * GestionSettings reports the full version, and otherwise open a buy dialog. The dialog's buy
 * button creates a BillingManager with this fragment as its AchatListener. The purchase result
 * then comes back through the listener overrides, which close the dialog, show a toast and, on
 * success, store the full version. The dialog is kept in myDialog so those callbacks can close it.
 */
package com.sylebex.dcad.mathoperations

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 */
class MenuPrincipalFragment : Fragment(), AchatListener {

    val TAG : String = "MenuPrincipal"

    lateinit var menuAddition : Button
    lateinit var menuSoustraction : Button
    lateinit var menuMultiplication : Button
    lateinit var menuDivision : Button

    /**
     * Reassigned on every createDial call, so dismissDialogAchat always acts on the most recently
     * created dialog.
     */
    lateinit var myDialog : AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root : View = inflater.inflate(R.layout.fragment_menu_principal, container, false)

        menuAddition = root.findViewById(R.id.menuAddition)
        menuAddition.setOnClickListener() {
            findNavController().navigate(R.id.ouvreAddition)
        }
        menuSoustraction = root.findViewById(R.id.menuSoustraction)
        menuSoustraction.setOnClickListener() {
            findNavController().navigate(R.id.ouvreSoustraction)
        }
        menuMultiplication = root.findViewById(R.id.menuMultiplication)
        menuMultiplication.setOnClickListener() {
            // The check runs on each click, so a purchase made while this view exists unlocks the
            // button without rebuilding the view.
            if (testVersionComplete()) {
                findNavController().navigate(R.id.ouvreMultiplication)
            } else {
                createDial()
            }
        }
        menuDivision = root.findViewById(R.id.menuDivision)
        menuDivision.setOnClickListener() {
            if (testVersionComplete()) {
                findNavController().navigate(R.id.ouvreDivision)
            } else {
                createDial()
            }
        }

        return root
    }

    fun testVersionComplete() : Boolean {
        // When the fragment has no context, settings is null and the method returns false, so the
        // gated operations stay locked.
        val settings : GestionSettings? = context?.let { GestionSettings(it) }
        if (settings != null) {
            return settings.isVersionComplete()
        }
        return false
    }

    fun createDial() {
        val builder = AlertDialog.Builder(context)
        // buy button resource
        val acheter = resources.getString(R.string.bouton_acheter)
        // cancel button resource
        val annuler = resources.getString(R.string.bouton_annuler)
        // message resource
        val message = resources.getString(R.string.message_acheter)

        // The null listeners are replaced in the show listener below, because getButton returns
        // the button only once the dialog is shown. A listener set directly on the button also
        // stops the default dismiss-on-click, so the dialog stays open during the purchase.
        builder.setPositiveButton(acheter, null)
        builder.setNegativeButton(annuler, null)
        builder.setMessage(message)

        myDialog = builder.create()
        myDialog.setOnShowListener { dialogInterface ->
            val bouton = myDialog.getButton(AlertDialog.BUTTON_POSITIVE)

            bouton.setOnClickListener {
                // The listener passed here is this fragment, so the purchase outcome arrives
                // through the AchatListener overrides below.
                BillingManager(requireContext().applicationContext, this as AchatListener)
            }
        }

        // Touching outside does not close the dialog; only the cancel button or a purchase
        // callback does.
        myDialog.setCanceledOnTouchOutside(false)
        myDialog.show()

    }

    override fun onAchatErreur(result: Int) {
        dismissDialogAchat()
        val message = resources.getString(R.string.message_erreur_acheter)
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    override fun onProblemeConnection() {
        dismissDialogAchat()
        val message = resources.getString(R.string.message_achat_pb_connection)
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    override fun onAchatEffectueOuRestore() {
        dismissDialogAchat()
        // Stores the full version, so testVersionComplete returns true for multiplication and
        // division from now on.
        GestionSettings(requireActivity().applicationContext).setVersionComplete()
        val message = resources.getString(R.string.message_achat_effectue)
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    override fun onResultatAutre() {
        dismissDialogAchat()
    }

    override fun lanceBillingFlow(billingcl: BillingClient,
                                  billingparams: BillingFlowParams,
                                  skuDetailsList: List<SkuDetails>) {
        // Only the first product is logged; the purchase itself uses billingparams as prepared by
        // the caller.
        val detailList = skuDetailsList.get(0);
        Log.d(TAG, detailList.title + " - sku : " + detailList.sku +
                " - description : " + detailList.description + " - " + detailList.price)

        // launchBillingFlow needs the hosting Activity, hence requireActivity rather than the
        // context.
        billingcl.launchBillingFlow(requireActivity(), billingparams)
    }

    fun dismissDialogAchat() {
        // si la boite de dialogue est toujours affichée
        if (myDialog.isShowing) {
            // on l'arrête
            myDialog.dismiss()
        }
    }
}
