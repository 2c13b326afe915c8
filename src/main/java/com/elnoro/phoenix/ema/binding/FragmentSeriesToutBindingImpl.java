/*
 * Binds a series story list inside a LinearLayout: a title built from the news item's story count,
 * a RecyclerView fed the stories list, and a close button whose click goes to the view model along
 * with the current news. It fills the view fields declared by StoryDetailBinding. Its dirty-flag
 * word uses 0x1 for news, 0x2 for the view model, 0x4 for stories and 0x8 for everything. Setters
 * OR in their bit and request a rebind, and executeBindings takes and clears the word, then runs
 * each step whose mask overlaps it.
 */
package com.elnoro.phoenix.ema.binding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.domain.News;
import com.elnoro.phoenix.ema.generated.callback.ClickCallback;
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem;
import com.elnoro.phoenix.ema.view.fragment.StoryItem;
import com.miamiherald.droid.dolphinsfball.R;

import java.util.List;

public class FragmentSeriesToutBindingImpl extends StoryDetailBinding  implements ClickCallback.ClickCallbackListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // lineSeparator is the only view found by id, in slot 4. Slots 0 to 3 come from binding
        // tags.
        sViewsWithIds.put(R.id.lineSeparator, 4);
    }

    // views
    @NonNull
    private final android.widget.LinearLayout lineLayout;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener clickListener;
    private long dirtyFlags = -1;

    public FragmentSeriesToutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private FragmentSeriesToutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The local field count is 0 because nothing observable is registered, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0
                , (android.view.View) bindings[4]
                , (androidx.recyclerview.widget.RecyclerView) bindings[3]
                , (android.widget.ImageButton) bindings[2]
                , (android.widget.TextView) bindings[1]
        );
        // The root layout in slot 0 receives no bound values; it only has its binding tag cleared.
        this.lineLayout = (android.widget.LinearLayout) bindings[0];
        this.lineLayout.setTag(null);
        this.storiesRecyclerView.setTag(null);
        this.closeButton.setTag(null);
        this.titleText.setTag(null);
        setRootTag(root);
        // The single click callback uses id 1. onClick ignores sourceId because the close button
        // is its only source.
        this.clickListener = new ClickCallback(this, 1);
        invalidateAll();
    }

    /**
     * Sets the architectural MVVM viewModel needed for this architectural MVVM fragment
     *
     * @param viewModel of type StoryDetailViewModel
     */
    @Override
    public void setViewModel(@Nullable com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // No executeBindings step reads bit 0x2, so a new view model only marks the binding as
            // pending. onClick picks it up from the field at click time.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setNews(@Nullable com.elnoro.phoenix.ema.domain.News news) {
        this.news = news;
        synchronized (this) {
            // Bit 0x1 falls only in mask 0x9, so a new news item recomputes the title. The adapter
            // data and the close listener are left as they are.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setStories(@Nullable java.util.List<com.elnoro.phoenix.ema.view.fragment.StoryItem> stories) {
        this.stories = stories;
        synchronized (this) {
            // Bit 0x4 falls only in mask 0xc, so the RecyclerView data is reset and the title is
            // left alone.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 1 is news, 6 viewModel and 7 stories, the ids their setters notify.
        if (variableId == 1) {
            setNews((News) variable);
        } else if (variableId == 6) {
            setViewModel((com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel) variable);
        } else if (variableId == 7) {
            setStories((List<StoryItem>) variable);
        } else {
            // An id outside the three handled ones is reported as unused, and no field or flag
            // changes.
            return false;
        }
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x8 alone lies inside all three masks (0x9, 0xc and 0x8), so one full pass rebinds
            // the title, the list and the listener.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {

        long dirtyFlags = 0;

        synchronized (this) {
            // Taking and zeroing the word under the lock lets setters called mid-bind mark a fresh
            // word instead of being cleared.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // news
        News news = this.news;

        // stories
        List<StoryItem> stories = this.stories;

        // news.storiesTout.stories
        List<LeadItem.Story> newsStoriesToutStories = null;
        // titleText.getResources().getString(R.string.tout_bottom_sheet_title, news.storiesTout.stories.size())
        String titleTextResourcesGetStringStRtoutBottomSheetTitleNewsStoriesToutStoriesSize = null;

        // Example: after only setNews the word is 0x1, and 0x1 & 0x9 is nonzero. A news item whose
        // storiesTout holds three stories then yields getString(tout_bottom_sheet_title, 3). A
        // null news, a null storiesTout or a null list all give a count of 0 instead of failing.
        if ((dirtyFlags & 0x9L) != 0) {
            // news.storiesTout
            LeadItem newsStoriesTout;
            if (news != null) {
                newsStoriesTout = news.getStoriesTout();
            } else {
                newsStoriesTout = null;
            }

            if ((newsStoriesTout) != (null)) {
                newsStoriesToutStories = newsStoriesTout.getStories();
            }

            // news.storiesTout.stories.size()
            int newsStoriesToutStoriesSize = newsStoriesToutStories != null ? newsStoriesToutStories.size() : 0;
            // The count is boxed to an Integer to fill the string resource's format argument.
            titleTextResourcesGetStringStRtoutBottomSheetTitleNewsStoriesToutStoriesSize = this.titleText.getResources().getString(R.string.tout_bottom_sheet_title, Integer.valueOf(newsStoriesToutStoriesSize));
        }
        if ((dirtyFlags & 0xcL) != 0) {
                    // stories may be null and is handed to setAdapterData unchanged.
                    com.elnoro.phoenix.ema.util.ui.BindingAdaptersKt.setAdapterData(this.storiesRecyclerView, stories);
        }
        if ((dirtyFlags & 0x8L) != 0) {
                    // The listener never changes, so attaching it sits behind the full-pass bit
                    // alone.
                    this.closeButton.setOnClickListener(this.clickListener);
        }
        if ((dirtyFlags & 0x9L) != 0) {
                    // Uses the same 0x9 mask as the computation above, so the title is only set on
                    // a pass that just computed it and never with the initial null.
                    androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, titleTextResourcesGetStringStRtoutBottomSheetTitleNewsStoriesToutStoriesSize);
        }
    }

    // callback impls
    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel viewModel = this.viewModel;
        // news
        com.elnoro.phoenix.ema.domain.News news = this.news;

        // viewModel and news are each read once into locals. The root view's context and the news,
        // possibly null, go to onSeriesListClosed, and with no view model the click is ignored.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
                viewModel.onSeriesListClosed(getRoot().getContext(),news);
        }
    }
}
