/*
 * Base holder for section list rows; each subclass fills its recycled item view in bind.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class SectionViewHolderBase<T>(
    itemView : View,
    isLead: Boolean = false
)
    : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(item: T)

}
