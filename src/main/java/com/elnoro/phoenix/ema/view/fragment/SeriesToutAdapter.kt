/*
 * Feeds a list of StoryItem rows into a RecyclerView. setData swaps in the whole list and redraws
 * it, each row is inflated through its data binding, and a tap on a row passes that row's item to
 * the ClickListener given at construction. The untyped DataSink entry point casts its value to a
 * nullable StoryItem list and forwards it.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnoro.phoenix.ema.binding.SeriesToutItemBinding
import com.elnoro.phoenix.ema.util.ui.DataSink

class SeriesToutAdapter(val clickListener: SeriesToutAdapter.ClickListener) : RecyclerView.Adapter<SeriesToutAdapter.ViewHolder>(), DataSink<Any?> {

    interface ClickListener {
        fun onStoryClick(v: View, product: StoryItem)
    }
    private var data: List<StoryItem> = emptyList()


    override fun setData(data : Any?) {
        setData(data as List<StoryItem>?)
    }

    fun setData(data: List<StoryItem>?) {
        // A null list becomes an empty one, so getItemCount returns 0 instead of failing.
        this.data = data ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: SeriesToutAdapter.ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeriesToutAdapter.ViewHolder {
        val seriesToutItemBinding: SeriesToutItemBinding =  SeriesToutItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(seriesToutItemBinding)
    }

    inner class ViewHolder(val binding: SeriesToutItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: StoryItem) {
            binding.story = item
            binding.root.setOnClickListener {
                clickListener.onStoryClick(it, item)
            }
            // Flushes the binding at once, so a recycled row shows its new story before it is laid
            // out.
            binding.executePendingBindings()
        }


    }

}
