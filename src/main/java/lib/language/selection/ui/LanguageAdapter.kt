/*
 * Renders a shared list of LanguageItem as language_item rows, keeping the selection in the items
 * rather than in the views. Binding copies the flag, the name and the selected flag into a
 * recycled holder. A tap rewrites every item's flag, redraws all rows and then reports the tapped
 * code.
 */
package lib.language.selection.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale

/**
 * Shows the given list, which the caller may still fill, one row a language. Tapping a row
 * makes it the only selected one and tells the listener.
 */
class LanguageAdapter(
    val context: Context,
    val items: MutableList<LanguageItem>,
    val listener: LanguageSelectionListener
) : RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val flag: ImageView = view.findViewById(R.id.flag)
        val name: TextView = view.findViewById(R.id.name)
        val mark: RadioButton = view.findViewById(R.id.mark)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.language_item, parent, false))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.flag.setImageResource(item.flag)
        holder.name.text = item.name
        holder.mark.isChecked = item.isSelected()
        // The listener is set again on every bind, so a recycled row always acts for the item it
        // shows now.
        holder.itemView.setOnClickListener {
            for (other in items) {
                // Items are compared by identity, so only the tapped object stays selected even if
                // another item has the same code.
                other.setSelected(other === item)
            }
            notifyDataSetChanged()
            // isSystem compares only the language part: code "pt" on a pt-BR device gives "pt" on
            // both sides, so it is true.
            listener.onLanguageSelected(item.code(), Locale(item.code()).language == Locale.getDefault().language)
        }
    }
}
