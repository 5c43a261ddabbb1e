/*
 * Runs a long-multiplication lesson in a WebView. The page is the bundled multiplication.html, and
 * every later change is a JavaScript string built by OperationMultiplication and run with
 * evaluateJavascript. Progress is kept in oper_mult's counters. etapeMultiplication1 and
 * etapeMultiplication2 walk the digit products row by row, and once the row passes
 * etapeFinMultiplication1, etapeAddition walks the column additions. calcule plays the whole
 * sequence through animeCoroutine, pasApas moves the counters one press at a time and lets
 * animeCoroutinePasApas draw that step, and revient clears the page and redraws every earlier step
 * at once.
 */
package com.sylebex.dcad.mathoperations

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.delay

class FragmentMultiplication : FragmentOperation(), InterfaceAnimationMultiplication {

    /**
     * Log tag for the step and coroutine traces below.
     */
    override val TAG="OPMULT"
    /**
     * Holds every step counter and builds every script. It is assigned in onCreateView, so
     * touching it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var oper_mult:OperationMultiplication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base fragment inflates the layout and supplies webVue, the edit texts and the
        // buttons used below. The !! on the next use assumes it returned a view.
        val v=super.onCreateView(inflater, container, savedInstanceState)
        // A fresh OperationMultiplication replaces any previous one each time the view is created,
        // and its counters go with it.
        oper_mult= OperationMultiplication(resources)

        v!!.findViewById<TextView>(R.id.tvSigneOp).setText(R.string.signeMultiplication)

        val fi= requireActivity()
        // Reads multiplication.html from the app assets as text; chargeWebVue then styles and
        // shows it.
        val code=
            chargeFichierAssets(fi,"","multiplication.html")


        chargeWebVue(code)

        // Default operands, with the edit texts filled to match so the form and the fields agree
        // before any typing.
        nombre1 = 75
        nombre2 = 583

        editText1.setText("75")
        editText2.setText("583")

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.bouton_revient_menu).setOnClickListener {
            findNavController().navigate(R.id.multiplication_revient)
        }
        
        view.findViewById<Button>(R.id.bouton_montre_exercices).setOnClickListener {
            findNavController().navigate(R.id.lanceExerciceMultiplication)
        }
    }

    fun chargeWebVue(text:String){
        // Inserts the generated style in front of each literal "<body>" tag. A body tag written
        // with attributes does not match, and the page is then shown without that style.
        val style=StyleHtml().styleSoustraction(taillePolice,largeurFenetre)
        var code2=text.replace("<body>","$style<body>")

        // With a null base URL the page loads as about:blank, so whatever it needs must be inline
        // in the markup.
        webVue.loadDataWithBaseURL(null, code2, "text/html", "utf-8",null);

    }

    /**
     * Returns true when either operand is zero, after showing a dialog and bringing the input form
     * back, so the caller stops. Returns false otherwise and the calculation goes on.
     */
    fun verifieMultiplication0():Boolean
    {
        if ((nombre1 == 0) || (nombre2 == 0)) {
            val builder = AlertDialog.Builder(getContext())
            builder.setTitle(R.string.titre_verifie_division)
            builder.setMessage(R.string.message_verifie_multiplication0)
            // The handler is empty because an AlertDialog button closes the dialog on its own.
            builder.setPositiveButton(
                android.R.string.yes
            ) { dialog, whichButton ->
            }
            builder.show()
            montreVueFormulaire(true)


        return true
    } else return false

}

    override fun nouveauCalcul(){
        super.nouveauCalcul()

        // Resets the drawing for a new calculation on top of what the base class resets.
        val script=oper_mult.nouveauCalculScript()
        webVue.evaluateJavascript(script,null)
    }

    override fun calcule() {
        super.calcule()

        // A zero operand ends here, before any script runs or any job starts.
        if(verifieMultiplication0())return

        //anime :
        if (animeJob==null) {
            var script = oper_mult.montrePartieAnimation(true)
            montreBoutonMontreExplications(true)
            script += oper_mult.montrePartieExplication(false)
            // The panel toggles and the operand setup go out as one concatenated script, so they
            // take effect together.
            script += oper_mult.prepareCalculScript(nombre1, nombre2)
            webVue.evaluateJavascript(script, null)

            initAnimeJob()
        }else if (!animeJob!!.isActive) {
            var script = oper_mult.montrePartieAnimation(true)
            montreBoutonMontreExplications(true)
            script += oper_mult.montrePartieExplication(false)
            script += oper_mult.prepareCalculScript(nombre1, nombre2)
            webVue.evaluateJavascript(script, null)

            initAnimeJob()
        }
    }

    override fun pasApas(){
        super.pasApas()

        if(verifieMultiplication0())return

        // On the first press the flag is still false, so the buttons are set for step mode and the
        // button is relabelled. The first job then draws the step at the current counters without
        // advancing them.
        if(!oper_mult.pasApas) {
            toggleBoutonCalcule(false)
            toggleBoutonQuitter(true)
            toggleBoutonRevient(true)
            toggleBoutonRAZ(false)
            montreBoutonMontreExplications(true)

            boutonPasApas.setText(R.string.boutonSuivant)

            var script = oper_mult.montrePartieAnimation(true)
            script += oper_mult.montrePartieExplication(false)
            script += oper_mult.preparePasApasScript(nombre1, nombre2)
            webVue.evaluateJavascript(script, null)

            initAnimePasApasJob()
        }else{
            // libre tells whether the previous step job is done. When no job exists yet, the press
            // counts as free.
            var libre:Boolean=false
            if(animeEtapeJob!=null){
                if(!animeEtapeJob!!.isActive){
                    libre=true
                }
                else {
                    libre=false
                    // A press while a step is still animating is dropped, with only a log line.
                    Log.d(TAG,"occupe ...")
                }
            }
            else{
                libre=true
            }

            if(libre) {
                //on lance l'animation de l'etape en cours :
                if (oper_mult.etapeMultiplication1 <= oper_mult.etapeFinMultiplication1) {

                    oper_mult.etapeMultiplication2 = oper_mult.etapeMultiplication2 + 1

                    if (oper_mult.etapeMultiplication2 > oper_mult.etapeFinMultiplication2) {
                        oper_mult.etapeMultiplication1 = oper_mult.etapeMultiplication1 + 1
                        oper_mult.etapeMultiplication2 = 1
                    }

                    toggleBoutonRevient(true)
                    initAnimePasApasJob()
                } else if (oper_mult.etapeAddition <= oper_mult.etapeFinAddition) {
                    toggleBoutonRevient(true)
                    initAnimePasApasJob()
                    oper_mult.etapeAddition = oper_mult.etapeAddition + 1
                }
            }
        }
    }



    /**
     * Schedules the sub-steps of one digit product on the main looper at growing delays and
     * returns the last delay, so a caller can chain the next step after it. Example with
     * tempsAnimation at 500 and no carry: select at 500, comment at 1000, deselect at 1500,
     * returns 1500.
     */
    fun anime_multiplication_i(rang1:Int,rang2:Int):Long{
        // temps is both the first delay and the step size added for each later sub-step.
        val temps=oper_mult.tempsAnimation
        val listeResIntermediaireOrig=oper_mult.getListeResIntermediaire(rang1,"orig")
        val listeResIntermediaireOrigAvecRetenue=oper_mult.getListeResIntermediaire(rang1,"orig_ret")

        var temps_total=0L

        var script=""

        // rang2 is 1-based. When the two lists differ at this index, a carry was added into this
        // product; a value of 10 or more passes a carry on.
        val res_orig=listeResIntermediaireOrig[rang2-1]
        val res_ret=listeResIntermediaireOrigAvecRetenue[rang2-1]

        // Every sub-step is posted to the main looper because WebView calls must run on the UI
        // thread. All delays count from this call, so the steps follow one another by time alone
        // and nothing waits on anything else.
        Handler(Looper.getMainLooper()).postDelayed({
            script=oper_mult.sous_etape1_multiplication_i_selectChiffres(rang1,rang2)
            webVue.evaluateJavascript(script,null)
        },temps)
        temps_total+=temps+oper_mult.tempsAnimation

        Handler(Looper.getMainLooper()).postDelayed({
            script=oper_mult.sous_etape2_multiplication_i_AjouteCommentaire(rang1,rang2)
            webVue.evaluateJavascript(script,null)
        },temps_total)

        // Worked case with tempsAnimation 500, an incoming carry and res_ret 12 in the last
        // column: select at 500, comment at 1000, carry at 1500, carry out at 2000, last-column
        // carry at 2500, deselect at 3000. The method returns 3000.
        if(res_orig != res_ret) {
            temps_total += oper_mult.tempsAnimation
            Handler(Looper.getMainLooper()).postDelayed({
                script = oper_mult.sous_etape3_multiplication_i_AjouteRetenue(rang1, rang2)
                webVue.evaluateJavascript(script, null)
            }, temps_total)
        }

        if (res_ret >= 10) {
            temps_total += oper_mult.tempsAnimation
            Handler(Looper.getMainLooper()).postDelayed({
                script = oper_mult.sous_etape4_multiplication_i_renvoieRetenue(rang1, rang2)
                webVue.evaluateJavascript(script, null)

            }, temps_total)

            // The last column has no column to its left, so its outgoing carry gets a step of its
            // own.
            if(rang2==oper_mult.etapeFinMultiplication2){
                temps_total+=oper_mult.tempsAnimation
                Handler(Looper.getMainLooper()).postDelayed({
                    script = oper_mult.sous_etape5_multiplication_i_renvoieRetenue_dernColonne(rang1, rang2)
                    webVue.evaluateJavascript(script, null)

                }, temps_total)
            }
        }
            temps_total+=oper_mult.tempsAnimation
            Handler(Looper.getMainLooper()).postDelayed({
                script=oper_mult.sous_etape6_multiplication_i_deselectChiffres(rang1,rang2)
                webVue.evaluateJavascript(script,null)
            },temps_total)

        return temps_total
    }

    /**
     * Draws the same sub-steps as anime_multiplication_i, but at once and with no delays, to
     * rebuild a cleared page. A missing list entry counts as 0, which skips both carry steps. It
     * returns 0 because nothing is left pending.
     */
    fun anime_multiplication_i_revient(rang1:Int,rang2:Int):Long{
        val listeResIntermediaireOrig=oper_mult.getListeResIntermediaire(rang1,"orig")
        val listeResIntermediaireOrigAvecRetenue=oper_mult.getListeResIntermediaire(rang1,"orig_ret")

        val res_orig=if(listeResIntermediaireOrig.size>rang2-1) listeResIntermediaireOrig[rang2-1] else 0
        val res_ret=if(listeResIntermediaireOrigAvecRetenue.size>rang2-1) listeResIntermediaireOrigAvecRetenue[rang2-1] else 0

        var script=oper_mult.sous_etape1_multiplication_i_selectChiffres(rang1,rang2)
        webVue.evaluateJavascript(script,null)

        script=oper_mult.sous_etape2_multiplication_i_AjouteCommentaire(rang1,rang2)
        webVue.evaluateJavascript(script,null)
        if(res_orig !=res_ret) {
            script = oper_mult.sous_etape3_multiplication_i_AjouteRetenue(rang1, rang2)
            webVue.evaluateJavascript(script, null)
        }

        if (res_ret >= 10) {
            script = oper_mult.sous_etape4_multiplication_i_renvoieRetenue(rang1, rang2)
            webVue.evaluateJavascript(script, null)
            if (rang2 == oper_mult.etapeFinMultiplication2) {
                script = oper_mult.sous_etape5_multiplication_i_renvoieRetenue_dernColonne(rang1, rang2)
                webVue.evaluateJavascript(script, null)
            }
        }

        script = oper_mult.sous_etape6_multiplication_i_deselectChiffres(rang1, rang2)
        webVue.evaluateJavascript(script, null)

        return 0

    }

    /**
     * Chains the addition steps: each step's total time plus the short delay passes before the
     * counter is raised and the next step is scheduled. It stops once the counter passes
     * etapeFinAddition.
     */
    fun animeAddition(){
        if(oper_mult.etapeAddition<=oper_mult.etapeFinAddition) {
            // On the last step anime_addition_i returns 0. The final counter raise then comes
            // after tempsAnimationCourt alone, even though that step's deselect and closing
            // comment are still queued.
            val tempsEtape=anime_addition_i(oper_mult.etapeAddition)
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                oper_mult.etapeAddition = oper_mult.etapeAddition+1
                animeAddition() }, tempsEtape+oper_mult.tempsAnimationCourt)
        }
    }

    /**
     * Example with tempsAnimation 500 and no carry: select at 500, result and comment at 1000,
     * deselect at 1500, and the method returns 1500. A carry pushes the deselect to 2000. On the
     * last step the closing comment shares the deselect time and the method returns 0.
     */
    fun anime_addition_i(etape:Int):Long{
        val temps=oper_mult.tempsAnimation

        var script=""
        val etape_fin=oper_mult.etapeFinAddition

        Handler(Looper.getMainLooper()).postDelayed({
            script=oper_mult.sous_etape1_addition_i_selectChiffres(etape)
            webVue.evaluateJavascript(script, null)
        }, temps)
        var temps_t=temps+oper_mult.tempsAnimation

        Handler(Looper.getMainLooper()).postDelayed({
            script=oper_mult.sous_etape2_addition_i_resultat_original_et_commentaire(etape);
            webVue.evaluateJavascript(script, null)
        }, temps_t)

        // Steps are 1-based. A result that differs from the one with carry means a carry step is
        // shown.
        if(oper_mult.listeResultats[etape-1]!= oper_mult.listeResultatsAdditionOriginalAvecRetenue[etape-1]){

            temps_t+=oper_mult.tempsAnimation

            Handler(Looper.getMainLooper()).postDelayed({
                script=oper_mult.sous_etape3_addition_i_retenue(etape);
                webVue.evaluateJavascript(script, null)

            }, temps_t)
        }
        temps_t+=oper_mult.tempsAnimation


        Handler(Looper.getMainLooper()).postDelayed({
            script=oper_mult.sous_etape4_addition_i_deselectChiffres(etape)
            webVue.evaluateJavascript(script, null)
        }, temps_t)


        if(etape==etape_fin){
            //ajoute explication derniere etape du calcul :
            Handler(Looper.getMainLooper()).postDelayed({
                script=oper_mult.sous_etape1_addition_i_finCommentaire(etape);
                webVue.evaluateJavascript(script, null)

            }, temps_t)
            // The reset comes after all posts have been scheduled, so only the returned value
            // changes, not the timing.
            temps_t=0L

        }
        return temps_t

    }


    /**
     * Immediate counterpart of anime_addition_i, used to rebuild after clearing. etape must be a
     * 1-based index valid in both result lists.
     */
    fun anime_addition_i_revient(etape:Int):Long{
        val etape_fin=oper_mult.etapeFinAddition
        var script=oper_mult.sous_etape1_addition_i_selectChiffres(etape)
        webVue.evaluateJavascript(script, null)

        script= oper_mult.sous_etape2_addition_i_resultat_original_et_commentaire(etape);
        webVue.evaluateJavascript(script, null)

        if(oper_mult.listeResultats[etape-1]!= oper_mult.listeResultatsAdditionOriginalAvecRetenue[etape-1]){
            script=oper_mult.sous_etape3_addition_i_retenue(etape);
            webVue.evaluateJavascript(script, null)
        }
        script=oper_mult.sous_etape4_addition_i_deselectChiffres(etape)
        webVue.evaluateJavascript(script, null)

        if(etape==etape_fin){
            //ajoute explication derniere etape du calcul :
            script=oper_mult.sous_etape1_addition_i_finCommentaire(etape);
            webVue.evaluateJavascript(script, null)

        }

        return 0

    }

    override fun quitter(){
        super.quitter()
        // Clearing the flag makes the next pasApas press take the setup branch again.
        oper_mult.pasApas = false
        toggleBoutonRevient(false)
        toggleBoutonRAZ(true)
        toggleBoutonQuitter(false)
        toggleBoutonCalcule(true)

        boutonPasApas.setText(R.string.boutonPasApas)

    }

    /**
     * Rather than removing only the last drawn step, this clears the whole page and redraws every
     * step that comes before the current position.
     */
    override fun revient(){
        super.revient()
        toggleBoutonCalcule(false)

        var script=oper_mult.clearAllScript()
        webVue.evaluateJavascript(script,null)

        Log.d(TAG,"revient1 : m1 "+oper_mult.etapeMultiplication1+" - m2 "+oper_mult.etapeMultiplication2+" - add "+oper_mult.etapeAddition)


        //si addition il y a deja, on commence par reculer l'addition :
        if(oper_mult.etapeAddition>1){
            toggleBoutonRevient(true)
            if(oper_mult.etapeAddition>oper_mult.etapeFinAddition){
                oper_mult.etapeAddition = oper_mult.etapeFinAddition
            }
            oper_mult.etapeAddition = oper_mult.etapeAddition-1

            //puis on relance toutes les multiplications :
            for(ligne in 1..oper_mult.etapeFinMultiplication1){
                for(colonne in 1..oper_mult.etapeFinMultiplication2){
                    anime_multiplication_i_revient(ligne,colonne)
                }
            }

            //on relance toutes les additions
            for(et in 1..oper_mult.etapeAddition){
                anime_addition_i_revient(et)
            }

        }else{
            //sinon si l'addition n'a pas ete faite, on recule le precedent calcul :
                if (oper_mult.etapeMultiplication1 <= oper_mult.etapeFinMultiplication1) {
                    toggleBoutonRevient(true)
                    // At row 1, column 1 nothing precedes, so step mode is left. From any other
                    // row's first column, the position moves to the last column of the previous
                    // row, and everything through that cell is redrawn.
                    if(oper_mult.etapeMultiplication2==1){
                        if(oper_mult.etapeMultiplication1==1) {
                            //get out if nothing to revert !
                            quitter()
                        }else {
                            oper_mult.etapeMultiplication1 = oper_mult.etapeMultiplication1 - 1
                            oper_mult.etapeMultiplication2 = oper_mult.etapeFinMultiplication2
                            if(oper_mult.etapeMultiplication1>=1)
                                 boucleAnimationsMultRevient()

                        }
                    }
                    else if(oper_mult.etapeMultiplication2<=oper_mult.etapeFinMultiplication2){
                        // Example: (2,3) becomes (2,2), so all of row 1 and then row 2, columns 1
                        // and 2, are redrawn.
                        oper_mult.etapeMultiplication2 = oper_mult.etapeMultiplication2 - 1
                        if(oper_mult.etapeMultiplication2>=1)
                                boucleAnimationsMultRevient()
                        else{//on boucle les lignes precedentes :
                            for(ligne in 1..oper_mult.etapeMultiplication1-1){
                                for(colonne in 1..oper_mult.etapeFinMultiplication2){
                                    anime_multiplication_i_revient(ligne,colonne)
                                }
                            }
                        }

                    }

                } else {
                    // The row is past the end, meaning all products were drawn and addition has
                    // not gone beyond its first step. The position goes back to the last cell, and
                    // every product is redrawn.
                    toggleBoutonRevient(true)
                    oper_mult.etapeMultiplication1 = oper_mult.etapeMultiplication1 - 1
                    oper_mult.etapeMultiplication2 = oper_mult.etapeFinMultiplication2
                    boucleAnimationsMultRevient()
                }
            }
    }

    /**
     * Redraws in row order every cell up to the current row and column inclusive. Example at (2,2)
     * with etapeFinMultiplication2 at 3: (1,1), (1,2), (1,3), (2,1), (2,2).
     */
    fun boucleAnimationsMultRevient(){
        if((oper_mult.etapeMultiplication1==1)) {
            for (colonne in 1..oper_mult.etapeMultiplication2) {
                anime_multiplication_i_revient(1, colonne)
            }
        }
        else{
            for(ligne in 1..oper_mult.etapeMultiplication1-1){
                for(colonne in 1..oper_mult.etapeFinMultiplication2){
                    anime_multiplication_i_revient(ligne,colonne)
                }
            }
            for (colonne in 1..oper_mult.etapeMultiplication2) {
                anime_multiplication_i_revient(oper_mult.etapeMultiplication1, colonne)
            }
        }
    }


    /**
     * Plays the whole calculation for calcule, waiting tempsAnimationCourt before each drawn step.
     */
    override suspend fun animeCoroutine(){
        Log.d(TAG,"anime coroutine1 : "+oper_mult.etapeMultiplication2+" - "+oper_mult.etapeMultiplication1)

        val temp=oper_mult.tempsAnimationCourt

        // The loop ends at the break after the last addition step, or when the job is cancelled,
        // since delay throws CancellationException on a cancelled job.
        while(animeJob!!.isActive){

            if(oper_mult.etapeMultiplication1<=oper_mult.etapeFinMultiplication1) {
                if(oper_mult.etapeMultiplication2<=oper_mult.etapeFinMultiplication2) {
                    Log.d(TAG,"anime coroutine2 : "+oper_mult.etapeMultiplication2+" - "+oper_mult.etapeMultiplication1)

                    delay(temp)
                    anime_multiplication_i_coroutine(webVue,oper_mult)


                }
            }


            // Advances to the next cell. With etapeFinMultiplication1 at 2 and
            // etapeFinMultiplication2 at 3, cell (2,3) becomes (3,1), and later passes skip the
            // products.
            if(oper_mult.etapeMultiplication1<=oper_mult.etapeFinMultiplication1) {
                    oper_mult.etapeMultiplication2 = oper_mult.etapeMultiplication2 + 1
                    if (oper_mult.etapeMultiplication2 > oper_mult.etapeFinMultiplication2) {
                        oper_mult.etapeMultiplication1 = oper_mult.etapeMultiplication1 + 1
                        oper_mult.etapeMultiplication2 = 1
                }
            }else {

                // The first pass after the products only sets the counter to 1 without drawing, so
                // addition step 1 is drawn on the next pass.
                if (oper_mult.etapeAddition == 0)
                    oper_mult.etapeAddition = 1
                else if (oper_mult.etapeAddition <= oper_mult.etapeFinAddition) {
                    delay(temp)
                    anime_addition_i_coroutine(webVue,oper_mult)
                    oper_mult.etapeAddition = oper_mult.etapeAddition + 1
                }

                // Breaks as soon as the last addition step has been drawn and counted.
                if(oper_mult.etapeAddition>oper_mult.etapeFinAddition)break
            }
        }
    }

    override fun clearAll(){
        // Wipes everything drawn on the page; the counters in oper_mult are left as they are.
        val script=oper_mult.clearAllScript()
        webVue.evaluateJavascript(script,null)
    }

    /**
     * Draws exactly the step at the current counters and never moves them, because pasApas does
     * that. It draws a product while the row is in range, and otherwise the addition step at
     * etapeAddition until it passes etapeFinAddition.
     */
    override suspend fun animeCoroutinePasApas(){
        if(oper_mult.etapeMultiplication1<=oper_mult.etapeFinMultiplication1) {
            if (oper_mult.etapeMultiplication2 <= oper_mult.etapeFinMultiplication2) {
                anime_multiplication_i_coroutine(webVue,oper_mult)
            }
        }

        if(oper_mult.etapeMultiplication1>oper_mult.etapeFinMultiplication1) {
            if (oper_mult.etapeAddition <= oper_mult.etapeFinAddition){
                anime_addition_i_coroutine(webVue,oper_mult)
            }
        }
    }


}
