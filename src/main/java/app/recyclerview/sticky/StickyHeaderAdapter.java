/*
 * Defines the adapter contract for sticky headers: subclasses create one header holder, bind it by
 * header id, and map each item position to its header id.
 */
package app.recyclerview.sticky;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class StickyHeaderAdapter<SVH extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder> extends
        RecyclerView.Adapter<VH> {

    public abstract SVH onCreateHeaderViewHolder(ViewGroup parent);

    public abstract void onBindHeaderViewHolder(SVH viewholder, int headerId);

    public abstract int getHeaderId(int position);
}
