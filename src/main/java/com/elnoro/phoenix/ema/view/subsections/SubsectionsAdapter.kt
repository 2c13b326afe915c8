/*
 * Supplies a list of Section items to a spinner, showing each section name in a closed-state row
 * and in a dropdown row. Both view methods delegate to bindView, which highlights selectedPosition
 * only in the dropdown and prefixes the first entry's title with the string resource all.
 * setSubsections replaces the list and notifies the spinner to redraw.
 */
package com.elnoro.phoenix.ema.view.subsections

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elnoro.phoenix.ema.domain.Section
import com.miamiherald.droid.dolphinsfball.R

class SubsectionsAdapter(activityContext: Context, subsections: List<Section>) : BaseAdapter() {

    private val context = activityContext

    private var subsections: List<Section> = subsections

    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Set by callers and used only for the background of dropdown rows; the default 0 highlights
     * the first entry.
     */
    var selectedPosition = 0

    override fun getCount() = subsections.size

    /**
     * convertView is not used, and a fresh row is inflated on every call.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val newView = inflater.inflate(
            R.layout.spinner_subsections_dropdown_item,
            parent,
            false
        )

        val subsectionDropDownText = newView.findViewById<TextView>(R.id.subsectionDropDownText)

        bindView(
            newView,
            subsectionDropDownText,
            position,
            subsections[position].name.orEmpty(),
            true
        )
        return newView
    }

    override fun getItem(position: Int): Any = subsections[position]

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Reuses convertView when given; bindView resets both background and text, so a recycled row
     * carries nothing over from its previous position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?) =
        (convertView ?: inflater.inflate(
            R.layout.spinner_subsections_item,
            parent,
            false
        )).also {
            val subsectionText = it.findViewById<TextView>(R.id.subsectionText)

            bindView(
                it,
                subsectionText,
                position,
                subsections[position].name.orEmpty(),
                false
            )
        }

    private fun bindView(
        view: View,
        textToSet: TextView,
        position: Int,
        subsectionTitle: String,
        setBackground: Boolean
    ) {
        // setBackground is true only from getDropDownView, so the closed-state row is always
        // white.
        if (setBackground && position == selectedPosition) {
            view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.lighterGray))
        } else {
            view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.white))
        }

        // Position 0 gets the all string, a space, then the title, so a section named News shows
        // as that string followed by " News"; a null name shows as empty.
        if (position == 0) {
            textToSet.text = withAllPrefix(subsectionTitle)
        } else {
            textToSet.text = subsectionTitle
        }
    }

    /**
     * getText returns a CharSequence, and string interpolation turns it into plain text without
     * its styling.
     */
    private fun withAllPrefix(title: String): String = "${
        R.string.all.let { context.resources.getText(it) }
    } $title"

    /**
     * getCount reads the new list size after notifyDataSetChanged; selectedPosition is left
     * unchanged and may point past a shorter list.
     */
    fun setSubsections(subsections: List<Section>) {
        this.subsections = subsections
        notifyDataSetChanged()
    }
}
