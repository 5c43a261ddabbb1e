/*
 * Generates JavaScript source strings that look up DOM elements by id or by class name and then
 * change their innerHTML, their input value or their CSS classes. Text values pass through
 * litteralJS, so each one is emitted as an escaped, double-quoted JS string literal. The generated
 * snippets declare variables with let. Wrapping each one with fonctionScript gives it its own
 * scope before the snippets are concatenated.
 */
package com.sylebex.dcad.mathoperations

open class ScriptsBase {
    // Placeholder value meaning "leave innerHTML unchanged"
    val caractereBidon = "@"

    /**
     * Removals run before additions, each in list order. Passing caractereBidon as valeur changes
     * only the classes.
     */
    fun scriptModifieElement(nomElement:String, valeur:String, removeClasses:List<String>, addClasses:List<String>, prefixeNomElement:String=""):String{
        // The prefix changes only the JS variable name and not the id that is looked up. Two
        // snippets for the same id can therefore share a scope without colliding.
        var script = "let element$prefixeNomElement$nomElement = document.getElementById('$nomElement');"
        script += "if (element$prefixeNomElement$nomElement == null){javascript_bridge.debug('variable -element-$prefixeNomElement-$nomElement-"
        script += " est null');}"

        if (valeur!=caractereBidon) {
            script += "element$prefixeNomElement$nomElement.innerHTML = ${litteralJS(valeur)};"
        }

        if (removeClasses.size>0){
            for (clas in removeClasses) {
                script += "element$prefixeNomElement$nomElement.classList.remove('$clas');"
            }
        }
        if (addClasses.size>0){
            for (clas in addClasses) {
                script += "element$prefixeNomElement$nomElement.classList.add('$clas');"
            }
        }
        return script
    }

    fun scriptAjouteInnerHTML(nomElement:String, ajouteString:String):String{
        var script = "let element$nomElement = document.getElementById('$nomElement'); "
        script += "if (element$nomElement == null){javascript_bridge.debug('variable -element-$nomElement- est null');}"
        // The fixed name temp means two of these snippets in one unwrapped scope would redeclare
        // it.
        script += "let temp = element$nomElement.innerHTML; "

        script += "element$nomElement.innerHTML = temp + ${litteralJS(ajouteString)};"

        return script
    }

    /**
     * Redeclaring a let variable in the same scope is a JS syntax error, so the function scope
     * keeps repeated generated names apart.
     */
    fun fonctionScript(textFonction:String): String{
        return "(function() {$textFonction})();"
    }

    /**
     * For example, the text a"b followed by a newline becomes the literal "a\"b\n", with the quote
     * and the newline escaped.
     */
    private fun litteralJS(valeur:String):String {
        val sb = StringBuilder("\"")
        for (c in valeur) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '"' -> sb.append("\\\"")
                '\'' -> sb.append("\\'")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                else -> if (c < ' ') sb.append(String.format("\\u%04x", c.code)) else sb.append(c)
            }
        }
        sb.append("\"")
        return sb.toString()
    }

    fun scriptModifieInputElement(nomElement:String, valeur:String, prefixeNomElement:String=""):String {
        var script = "let element$prefixeNomElement$nomElement = document.getElementById('$nomElement');"
        script += "if (element$prefixeNomElement$nomElement == null){javascript_bridge.debug('variable -element-$prefixeNomElement-$nomElement-"
        script += " est null');}"
        // Unlike scriptModifieElement, there is no caractereBidon check here, so the value is
        // always written.
        script += "element$prefixeNomElement$nomElement.value = ${litteralJS(valeur)};"
        return script
    }

    fun scriptModifieElementsParClasse(nomClasse:String, removeClasses:List<String>, addClasses:List<String>):String{
        var script = "let elements$nomClasse = document.getElementsByClassName('$nomClasse');"

        // One JS loop is emitted per listed class, and every removal loop comes before any
        // addition loop.
        if (removeClasses.size>0){
            for (clas in removeClasses) {
                script += "for (let i=0; i<elements$nomClasse.length; i++) {"
                script += "elements$nomClasse[i].classList.remove('$clas');}"
            }
        }
        if (addClasses.size>0){
            for (clas in addClasses) {
                script += "for (let i=0; i<elements$nomClasse.length; i++) {"
                script += "elements$nomClasse[i].classList.add('$clas');}"
            }
        }
        return script
    }
}
