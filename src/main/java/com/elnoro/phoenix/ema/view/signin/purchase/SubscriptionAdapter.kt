package com.elnoro.phoenix.ema.view.signin.purchase

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import arrow.core.getOrElse
import com.android.billingclient.api.SkuDetails
import com.elnoro.phoenix.ema.binding.SubscriptionItemBinding
import com.elnoro.phoenix.ema.domain.config.subscriptions.Product
import com.elnoro.phoenix.ema.util.common.getEmptyString
import com.elnoro.phoenix.ema.util.ui.DataSink

/**
 * Shows one row per product paired with its SkuDetails and reports purchase button taps to the
 * listener.
 */
class SubscriptionAdapter(
    val clickListener: ClickListener
) : RecyclerView.Adapter<SubscriptionAdapter.ViewHolder>(), DataSink<List<Pair<Product, SkuDetails>>?> {

    private var items: List<Pair<Product, SkuDetails>> = listOf()

    override fun getItemCount(): Int = items.size

    /**
     * A null list is stored as empty, so the item count is zero and nothing is bound; every change
     * redraws the whole list.
     */
    override fun setData(data: List<Pair<Product, SkuDetails>>?) {
        this.items = data ?: listOf()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = SubscriptionItemBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    /**
     * Fills the special offer format with the introductory price of the paired SkuDetails; with no
     * special offer text the result is empty.
     */
    private fun getPriceText(item: Pair<Product, SkuDetails>): String {
        return if (item.first.specialOfferText.nonEmpty()) {
            // Format arguments must match the configured text; a format with no placeholder
            // ignores the argument.
            String.format(item.first.specialOfferText.getOrElse {""}, item.second.introductoryPrice)
        } else {
            String.getEmptyString()
        }
    }

    // Falls back to the product description as the format when no full price text is configured
    private fun getPriceButtonText(item: Pair<Product, SkuDetails>): String {
        return if (item.first.fullPriceText.nonEmpty()){
            String.format(item.first.fullPriceText.getOrElse {""}, item.second.price)
        } else {
            String.format(item.first.description.getOrElse {""}, item.second.price)
        }
    }

    inner class ViewHolder(
        private val binding: SubscriptionItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The click listener captures this item, so rebinding a recycled holder replaces it with
         * the new row's pair.
         */
        fun bind(item: Pair<Product, SkuDetails>) {
            binding.subscriptionProduct = item
            binding.priceText = getPriceButtonText(item)
            binding.descriptionText = getPriceText(item)
            binding.purchaseButton.setOnClickListener {
                clickListener.onItemClick(it, item)
            }
            // Applies the bound values at once so a recycled row never shows the previous item's
            // text.
            binding.executePendingBindings()
        }
    }

    interface ClickListener {
        fun onItemClick(v: View, item: Pair<Product, SkuDetails>)
    }
}
