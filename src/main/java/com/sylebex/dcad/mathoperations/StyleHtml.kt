/*
 * Builds, as plain strings, the HTML head and CSS rules that the explanation and exercise pages
 * embed, and measures the window width in dp. Every public style method starts from
 * styleCommunBase, which writes the head and opens a style element. It then adds shared groups
 * through the private builders (colours, heading rows, font sizes) and its own rules for one
 * operation, and finishes by appending "</style>". Explanation pages go through styleCommun, most
 * exercise pages through styleCommunExercice, and the exercise division page straight through
 * styleCommunBase. Sizes derive from taillePolice: digits use taillePolice + 2 and carries
 * taillePolice - 2.
 */
package com.sylebex.dcad.mathoperations

import android.app.Activity
import android.graphics.Point
import android.util.Log

/**
 * Feuilles de styles CSS utilisées par les pages html des explications et des exercices
 */
class StyleHtml {
    /**
     * Log tag for the two width measurements written by largeurFenetre.
     */
    val TAG = "StyleHTML"

    /**
     * Returns the window width in density-independent pixels: widthPixels divided by density from
     * the activity's display metrics. For example, 1080 px at density 2.625 gives about 411.4 dp.
     * The pixel size and the dp height are only logged, never returned.
     */
    fun largeurFenetre(act: Activity) : Float {
        // First measurement: raw pixel size of the default display, used only in the debug log
        // below.
        val size = Point()
        val display = act.windowManager
        display.defaultDisplay.getSize(size)
        val hauteur = size.y
        val largeur = size.x
        Log.d(TAG, "meth1 fenetre : w $largeur - h $hauteur")
        val displayMetrics = act.resources.displayMetrics
        val hauteurDp = displayMetrics.heightPixels / displayMetrics.density
        val largeurDp = displayMetrics.widthPixels / displayMetrics.density
        Log.d(TAG, "meth2 fenetre : w $largeurDp - h $hauteurDp")

        return largeurDp
    }

    /**
     * These colours are interpolated into the CSS strings, so changing one recolours every rule
     * that uses it; rouge, for instance, drives .rouge, .dizaines and the red .selectMultipl of
     * both division pages.
     */
    val rouge = "#CC3333"
    val bleu = "#0000ff"
    val vert = "#447722"
    val orange = "#ff8c00"
    val marron = "#cc0099"
    val violet = "#9900cc"
    /**
     * bleuClair only fills the background of .bouton_text, and grisclair only fills the
     * .selectMultipl background of the addition, subtraction and multiplication pages.
     */
    val bleuClair = "#bdebf8"
    val grisclair = "#eceeee"

    /**
     * En-tête html et styles de base communs à toutes les pages
     */
    private fun styleCommunBase() : String {
        // The result starts with the head element and leaves the style element open; a caller
        // appends more rules and must end with "</style>".
        var style = ""
        style += "<head> <meta charset=\"UTF-8\"> <meta name=\"viewport\" content=\"width=device-width\"> </head> "
        style += "<style type=\"text/css\"> "
        // pour désactiver le menu "outils" sur les iframes lors d'un appui prolongé
        style += "*{-webkit-touch-callout: none; -webkit-user-select: none; } "
        // style des boutons
        style += ".bouton {position:absolute;}"
        // fond quadrillé
        style += "body {background-color:#fff;background-image:linear-gradient(#eee 1px, transparent 1px), "
        //style gros carreaux
        style += "linear-gradient(90deg, #eee 1px, transparent 1px),linear-gradient(#eee 1px, transparent 1px),"
        // The four background-size pairs apply to the four gradient layers in order: the first two
        // repeat every 100px and draw the large squares, the last two every 20px for the small
        // ones, each size with one horizontal and one vertical line.
        style += "linear-gradient(90deg, #eee 1px, transparent 1px);background-size: 100px 100px, 100px 100px, 20px 20px, 20px 20px;"
        // Every layer gets the same -1px offset in both directions, so the small and large grid
        // lines stay aligned with each other.
        style += "background-position:-1px -1px, -1px -1px, -1px -1px, -1px -1px;}"
       // boutons cliquables
        style += ".bouton_text {border: 1px solid black;background-color : $bleuClair;color:black;border-radius: 18px;"
        // nowrap keeps a clickable label on a single line whatever the column width.
        style += "padding-left:2px;padding-right:2px;white-space: nowrap}"
        style += "h1 { text-align: center; }"
        // masque les flèches des champs numériques
        style += "input::-webkit-outer-spin-button,input::-webkit-inner-spin-button {-webkit-appearance: none;margin: 0;}"
        style += ".tableauFlex {display:block ; color:#000000; text-align:center; border-collapse:collapse;}"
        // Any element with class cache is taken out of the layout entirely.
        style += ".cache {display: none;}"
        // suppression du soulignement des liens
        style += "a {text-decoration: none;}"
        return style
    }

    /**
     * Text colour classes; the place-value classes give each digit column a fixed colour: units
     * blue, tens red, hundreds green, thousands violet, ten-thousands marron. The output holds
     * only rules, so it must be appended inside an open style element.
     */
    private fun styleCouleurs() : String {
        var style = ""
        // couleurs des textes
        style += ".rouge {color: $rouge;}"
        style += ".bleu {color: $bleu;}"
        style += ".vert {color: $vert;}"
        style += ".orange {color: $orange;}"
        style += ".marron {color: $marron;}"
        style += ".violet {color: $violet;}"
        style += ".bleu_clair {color: $bleu;}"
        style += ".grisclair {color: #aabbcc;}"
        style += ".unites {color: $bleu;}"
        style += ".dizaines {color: $rouge;}"
        style += ".centaines {color: $vert;}"
        style += ".milliers {color: $violet;}"
        style += ".dixmilliers {color: $marron;}"
        return style
    }

    /**
     * Three heading row levels whose borders thin from 3px to 2px to 1px while the grey background
     * gets lighter.
     */
    private fun styleLignes() : String {
        var style = ""
        // style des lignes
        style += ".grandtitreLigne {background-color : #D1D1D1; border:3px solid black ;}"
        style += ".titreLigne {background-color : #D3D3D3; border:2px solid black ;}"
        style += ".soustitreLigne {background-color : #E5E5E5; border:1px solid black;}"
        return style
    }

    /**
     * Les styles qui sont communs à plusieurs styles
     * @param taillePolice  Taille de la police utilisée dans la page
     * @param largeurFenetre Largeur en dp de l'écran
     */
    private fun styleCommun(taillePolice: Int, largeurFenetre:Int) : String {
        // With taillePolice 16 this gives 18px for inputs and .boutons, 14px for .retenue and 16px
        // for paragraphs.
        val taillePoliceChiffres = taillePolice + 2
        // Groups are concatenated in this order; between rules with equal selectors the later one
        // wins in CSS, so rules appended afterwards by the callers take precedence over these. The
        // style element is still left open.
        var style = styleCommunBase()
        style += styleCouleurs()
        style += styleLignes()
        // style des boutons
        style += "input {font-family: \"Avenir\"; font-size: ${taillePoliceChiffres}px; text-decoration: none;color:#0000AA ; width: 40px;text-align: center;}"
        style += ".boutons {font-family: \"Avenir\"; font-size: ${taillePoliceChiffres}px; text-decoration: none;color:#0000AA; }"
        style += ".retenue {font-family: \"Avenir\"; font-size: ${taillePolice - 2}px;}"
        // suppression des marges dans les paragraphes
        style += ".marge0 {margin:0px;padding:0px;}"
        style += "p {font-size: ${taillePolice}px;}"
        style += ".paragExplic {margin-left:8px;margin-bottom:0px;margin-top:0px;font-size: ${taillePolice}px;}"
        style += ".paragAddition {margin-bottom:0px;font-size: ${taillePolice}px;}"
        return style
    }

    /**
     * Help page: the common explanation styles plus .texteAide at the base font size with 1.5 line
     * height, then the closing style tag.
     */
    fun styleAide(taillePolice: Int, largeurFenetre:Int) : String {
        var style = styleCommun(taillePolice, largeurFenetre)
        style += ".texteAide {font-size: ${taillePolice}px;line-height: 1.5;}"
        style += "</style>"
        return style
    }

    /**
     * Style propre à l'addition
     * argument taillePolice : int
     * argument largeurFenetre : en dp
     */
    fun styleAddition(taillePolice: Int, largeurFenetre: Int) : String {
        // Addition explanation page; its rules match styleSoustraction except that the digit and
        // text columns here are 40px wide instead of 60px.
        var style = styleCommun(taillePolice, largeurFenetre)
        val taillePoliceRetenues = taillePolice - 2
        val taillePoliceChiffres = taillePolice + 2

        // propre à addMath
        style += "td,th {font-family: \"Avenir\"; font-size: ${taillePoliceChiffres}px;padding:0;}"
        style += "td.sansbord {border:none;}"
        style += "td.bord {border-top: 2px solid black;}"
        style += "tr.bord {border-top: 2px solid black;}"
        style += "td.petitbord {border-top: 1px solid black;}"
        style += ".petitcalcule {display: inline-block ;vertical-align: top;}"
        style += ".petitcommente {display: inline-block ;vertical-align: top;}"
        style += ".conteneur {display: flex; flex-direction: column; justify-content: center}"
        style += ".selectMultipl {background-color: $grisclair}"
        // Carry inputs here are 30px wide, against 10px on the exercise pages.
        style += ".input_retenue {font-size:${taillePoliceRetenues}px;width:30px;}"
        style += ".retenues td {font-size: ${taillePoliceRetenues}px;}"
        style += ".lignes_operation td {width: 40px;font-size: ${taillePoliceChiffres}px;}"
        style += ".textes_operation td {width: 40px;}"
        // Narrow spacer cells of 5px and sign cells of 20px sit beside the 40px digit columns.
        style += "td.cellulevide {width:5px;}"
        style += "td.cellulesigne {width:20px;}"
        // Closes the style element opened by styleCommunBase; without it the browser would read
        // the markup that follows as CSS text.
        style += "</style>"
        return style
    }

    /**
     * Style propre à la soustraction
     * argument taillePolice : int
     * argument largeurFenetre : en dp
     */
    fun styleSoustraction(taillePolice: Int, largeurFenetre: Int) : String {
        // Same rule set as styleAddition, with the digit and text columns widened to 60px.
        var style = styleCommun(taillePolice, largeurFenetre)
        val taillePoliceRetenues = taillePolice - 2
        val taillePoliceChiffres = taillePolice + 2

        // propre à addMath
        style += "td,th {font-family: \"Avenir\"; font-size: ${taillePoliceChiffres}px;padding:0;}"
        style += "td.sansbord {border:none;}"
        style += "td.bord {border-top: 2px solid black;}"
        style += "tr.bord {border-top: 2px solid black;}"
        style += "td.petitbord {border-top: 1px solid black;}"
        style += ".petitcalcule {display: inline-block ;vertical-align: top;}"
        style += ".petitcommente {display: inline-block ;vertical-align: top;}"
        style += ".conteneur {display: flex; flex-direction: column; justify-content: center}"
        style += ".selectMultipl {background-color: $grisclair}"
        style += ".input_retenue {font-size:${taillePoliceRetenues}px;width:30px;}"
        style += ".retenues td {font-size: ${taillePoliceRetenues}px;}"
        style += ".lignes_operation td {width: 60px;font-size: ${taillePoliceChiffres}px;}"
        style += ".textes_operation td {width: 60px;}"
        style += "td.cellulevide {width:5px;}"
        style += "td.cellulesigne {width:20px;}"
        style += "</style>"
        return style
    }

    /**
     * Style propre à la division
     * @param taillePolice  Taille de la police utilisée dans la page
     */
    fun styleDivision(taillePolice: Int, largeurFenetre: Int) : String {
        // Division explanation page built on styleCommun, so colour classes and paragraph sizes
        // come with it.
        var style = styleCommun(taillePolice, largeurFenetre)
        // Unlike addition and subtraction, .selectMultipl colours the text red instead of shading
        // the background.
        style += ".selectMultipl {color: $rouge}"
        // propre à la division
        style += "td,th {font-family: \"Avenir\"; font-size: ${taillePolice + 2}px;padding:0;}"
        style += "td.sansbord {border:none;}"
        // td.bordbas and td.borddroit give 2px bottom and right borders, .bordbasmoins a 1px
        // bottom border, and td.bord here is only 1px thick where the addition pages use 2px.
        style += "td.bordbas {border-bottom : 2px solid black;}"
        style += "td.borddroit {border-right: 2px solid black;}"
        style += "td.bord {border-top: 1px solid black;}"
        style += ".diviseur {padding-left:10px;text-align:left;}"
        style += ".quotient {padding-left:10px;}"
        style += ".bordbasmoins {border-bottom : 1px solid black;}"
        style += ".petitcalcule {display: inline-block ;vertical-align: top;}"
        style += ".petitcommente {display: inline-block ;vertical-align: top;}"
        style += ".conteneur {display: flex; flex-direction: column; justify-content: center}"
        style += "</style>"
        return style
    }

    /**
     * Les styles qui sont communs à plusieurs styles
     * @param taillePolice  Taille de la police utilisée dans la page
     */
    private fun styleCommunExercice(taillePolice: Int, largeurFenetre:Int) : String {
        // Exercise counterpart of styleCommun: inputs get a 0.5px blue border and a 2px margin and
        // no text colour, the groups are appended in a different order, and the .paragExplic and
        // .paragAddition classes are absent. Like styleCommun, it leaves the style element open.
        var style = styleCommunBase()
        val taillePoliceChiffres = taillePolice + 2
        // style des boutons
        style += "input {font-family: \"Avenir\"; font-size: ${taillePoliceChiffres}px; text-decoration: none;width: 40px;"
        style += "border:0.5px solid $bleu ;text-align: center;margin:2px;}"
        style += ".boutons {font-family: \"Avenir\"; font-size: ${taillePoliceChiffres}px; text-decoration: none;color:#0000AA; }"
        style += ".retenue {font-family: \"Avenir\"; font-size: ${taillePolice - 2}px;}"
        style += styleLignes()
        style += styleCouleurs()
        style += "td.cellulevide {width:5px;}"
        // suppression des marges dans les paragraphes
        style += ".marge0 {margin:0px;padding:0px;}"
        style += "p {font-size: ${taillePolice}px;}"
        return style
    }

    /**
     * Style propre à l'addition
     * @param taillePolice  Taille de la police utilisée dans la page
     */
    fun styleExerciceAddition(taillePolice: Int, largeurFenetre: Int) : String {
        // With taillePolice 16, carries get 14px and digits 18px.
        val taillePoliceRetenues = taillePolice - 2
        val taillePoliceChiffres = taillePolice + 2
        // Exercise addition page built on styleCommunExercice, with cells and columns like the
        // explanation page apart from the carry inputs and the _form variants.
        var style = styleCommunExercice(taillePolice, largeurFenetre)
        // propre à addMath
        style += "td,th {font-family: \"Avenir\"; font-size: ${taillePoliceChiffres}px;padding:0;}"
        style += "td.sansbord {border:none;}"
        style += "td.bord {border-top: 2px solid black;}"
        style += "tr.bord {border-top: 2px solid black;}"
        style += "td.petitbord {border-top: 1px solid black;}"
        style += ".petitcalcule {display: inline-block ;vertical-align: top;}"
        style += ".petitcommente {display: inline-block ;vertical-align: top;}"
        style += ".conteneur {display: flex; flex-direction: column; justify-content: center}"
        style += ".selectMultipl {background-color: $grisclair}"
        style += ".retenues td {font-size: ${taillePoliceRetenues}px;}"
        // Carry inputs are 10px wide and grey, much narrower than the 30px of the explanation
        // pages.
        style += ".input_retenue {font-size: ${taillePoliceRetenues}px;width:10px;color:grey}"
        style += ".lignes_operation td {width: 40px;font-size: ${taillePoliceChiffres}px;}"
        // The _form variants strip padding and margin from their cells.
        style += ".lignes_operation_form td {font-size: ${taillePoliceChiffres}px;padding:0px;margin:0px;}"
        style += ".textes_operation td {width: 40px;}"
        style += ".textes_operation_form td {margin:0px;}"
        style += "td.cellulevide {width:5px;}"
        style += "</style>"
        return style
    }

    /**
     * Style propre à la soustraction
     * @param taillePolice  Taille de la police utilisée dans la page
     */
    fun styleExerciceSoustraction(taillePolice: Int, largeurFenetre: Int) : String {
        // Same as the exercise addition page except for the 60px digit columns, .textes_operation
        // cells with only a zero margin and no width, and no spacer rule of its own, the one from
        // styleCommunExercice still applying.
        val taillePoliceRetenues = taillePolice - 2
        val taillePoliceChiffres = taillePolice + 2
        var style = styleCommunExercice(taillePolice, largeurFenetre)
        // propre à addMath
        style += "td,th {font-family: \"Avenir\"; font-size: ${taillePoliceChiffres}px;padding:0;}"
        style += "td.sansbord {border:none;}"
        style += "td.bord {border-top: 2px solid black;}"
        style += "tr.bord {border-top: 2px solid black;}"
        style += "td.petitbord {border-top: 1px solid black;}"
        style += ".petitcalcule {display: inline-block ;vertical-align: top;}"
        style += ".petitcommente {display: inline-block ;vertical-align: top;}"
        style += ".conteneur {display: flex; flex-direction: column; justify-content: center}"
        style += ".selectMultipl {background-color: $grisclair}"
        style += ".retenues td {font-size: ${taillePoliceRetenues}px;}"
        style += ".input_retenue {font-size: ${taillePoliceRetenues}px;width:10px;color:grey}"
        style += ".lignes_operation td {width: 60px;font-size: ${taillePoliceChiffres}px;}"
        style += ".lignes_operation_form td {font-size: ${taillePoliceChiffres}px;padding:0px;margin:0px;}"
        style += ".textes_operation td {margin:0px}"
        style += ".textes_operation_form td {margin:0px;}"
        style += "</style>"
        return style
    }

    /**
     * Style propre à la multiplication
     * @param taillePolice  Taille de la police utilisée dans la page
     */
    fun styleExerciceMultiplication(taillePolice: Int, largeurFenetre: Int) : String {
        val taillePoliceRetenues = taillePolice - 2
        val taillePoliceChiffres = taillePolice + 2
        // Same rules as the exercise addition page plus .boiteResultat.
        var style = styleCommunExercice(taillePolice, largeurFenetre)
        // propre à addMath
        style += "td,th {font-family: \"Avenir\"; font-size: ${taillePoliceChiffres}px;padding:0;}"
        style += "td.sansbord {border:none;}"
        style += "td.bord {border-top: 2px solid black;}"
        style += "tr.bord {border-top: 2px solid black;}"
        style += "td.petitbord {border-top: 1px solid black;}"
        style += ".petitcalcule {display: inline-block ;vertical-align: top;}"
        style += ".petitcommente {display: inline-block ;vertical-align: top;}"
        style += ".conteneur {display: flex; flex-direction: column; justify-content: center}"
        style += ".selectMultipl {background-color: $grisclair}"
        style += ".retenues td {font-size: ${taillePoliceRetenues}px;}"
        style += ".input_retenue {font-size: ${taillePoliceRetenues}px;width:10px;color:grey}"
        style += ".lignes_operation td {width: 40px;font-size: ${taillePoliceChiffres}px;}"
        // Result box 80px wide, twice a digit column.
        style += ".boiteResultat {width: 80px;}"
        style += ".lignes_operation_form td {font-size: ${taillePoliceChiffres}px;padding:0px;margin:0px;}"
        style += ".textes_operation td {width: 40px;}"
        style += ".textes_operation_form td {margin:0px;}"
        style += "td.cellulevide {width:5px;}"
        style += "</style>"
        return style
    }

    /**
     * Style propre à la division
     * @param taillePolice  Taille de la police utilisée dans la page
     */
    fun styleExerciceDivision(taillePolice: Int, largeurFenetre: Int) : String {
        // Built straight on styleCommunBase, so no colour classes such as .rouge or .dizaines, no
        // p font size and no .retenue rule come with it; inputs are 30px wide and coloured
        // #0000AA.
        var style = styleCommunBase()
        val taillePoliceChiffres = taillePolice + 2
        // Styles propres à la division exercice
        // style des boutons
        style += "input {font-family: \"Avenir\"; font-size: ${taillePoliceChiffres}px; text-decoration: none;color:#0000AA ; "
        style += "border:0.5px solid $bleu ;margin:2px; width: 30px;text-align: center;}"
        style += ".boutons {font-family: \"Avenir\"; font-size: ${taillePoliceChiffres}px; text-decoration: none;color:#0000AA; }"
        style += styleLignes()
        // suppression des marges dans les paragraphes
        style += ".marge0 {margin:0px;padding:0px;}"
        // propre aux calculs en division
        style += "td,th {font-family: \"Avenir\"; font-size: ${taillePolice + 2}px;padding:0;}"
        style += "td.sansbord {border:none;}"
        style += "td.bordbas {border-bottom : 2px solid black;}"
        style += "td.borddroit {border-right: 2px solid black;}"
        style += "tr.bord {border-top: 2px solid black;}"
        style += "td.petitbord {border-top: 1px solid black;}"
        style += ".diviseur {padding-left:10px;text-align:left;}"
        style += ".quotient {padding-left:10px;}"
        style += ".bordbasmoins {border-bottom : 1px solid black;}"
        // Red text for .selectMultipl, as on the division explanation page.
        style += ".selectMultipl {color: $rouge}"
        style += ".petitcalcule {display: inline-block ;vertical-align: top;}"
        style += ".petitcommente {display: inline-block ;vertical-align: top;}"
        style += ".conteneur {display: flex; flex-direction: column; justify-content: center}"
        // Digit columns are 60px wide, as on the subtraction pages.
        style += ".lignes_operation td {width: 60px;font-size: ${taillePolice + 2}px;}"
        style += ".lignes_operation_form td {font-size: ${taillePolice + 2}px;padding:0px;margin:0px;}"
        style += ".texte_operation td {width: 60px;}"
        style += ".texte_operation_form td {margin:0px;}"
        // Closes the style element; every public method ends this way.
        style += "</style>"
        return style
    }


}
