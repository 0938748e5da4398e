/*
 * Carries one row's data, with a selected flag that the adapter changes in place on the shared
 * object.
 */
package lib.language.selection.ui

/**
 * One language of the list: its code, its name as shown, its flag drawable and whether it is
 * selected.
 */
class LanguageItem(
    private val code: String,
    val name: String,
    val flag: Int,
    private var selected: Boolean
) {
    fun code(): String = code

    fun isSelected(): Boolean = selected

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }
}
