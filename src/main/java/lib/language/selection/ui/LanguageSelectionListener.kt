/*
 * The adapter fires this callback on each row tap, after it has redrawn the new selection.
 */
package lib.language.selection.ui

interface LanguageSelectionListener {
    /**
     * Called when the user taps a language; isSystem tells whether it is the device's language.
     */
    fun onLanguageSelected(language: String, isSystem: Boolean)
}
