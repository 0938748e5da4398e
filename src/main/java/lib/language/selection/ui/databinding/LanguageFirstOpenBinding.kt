/*
 * Inflates language_first_open without a parent and looks up each view once, in the manner of
 * generated view binding. A missing id fails at construction with a null error, because the fields
 * are non-null. A root that is not a ConstraintLayout fails the cast in inflate.
 */
package lib.language.selection.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import lib.language.selection.ui.R

/** The views of language_first_open.xml that the screen binds, as view binding gives them. */
class LanguageFirstOpenBinding(val root: ConstraintLayout) {
    /**
     * The same object as root, kept under a second name.
     */
    val container: ConstraintLayout = root
    val background: View = root.findViewById(R.id.background)
    val titleView: TextView = root.findViewById(R.id.titleView)
    val adContainer: FrameLayout = root.findViewById(R.id.adContainer)
    val primaryButton: ImageView = root.findViewById(R.id.primaryButton)
    val secondaryButton: ImageView = root.findViewById(R.id.secondaryButton)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)

    companion object {
        fun inflate(inflater: LayoutInflater): LanguageFirstOpenBinding {
            return LanguageFirstOpenBinding(
                inflater.inflate(R.layout.language_first_open, null) as ConstraintLayout
            )
        }
    }
}
