/*
 * Declares the view fields and the news, stories, view model and handler slots for
 * FragmentSeriesToutBindingImpl. That subclass implements the three abstract setters with
 * dirty-flag tracking and rebinds. setHandler, by contrast, is implemented here as a plain store
 * with no rebind request. The getters return whatever the last setter call stored, which is null
 * before any call.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoro.phoenix.ema.domain.News;
import com.elnoro.phoenix.ema.view.fragment.SeriesToutAdapter;
import com.elnoro.phoenix.ema.view.fragment.StoryItem;
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel;

import java.util.List;

public abstract class StoryDetailBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView storiesRecyclerView;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final TextView titleText;

    protected News news;

    protected List<StoryItem> stories;

    protected StoryDetailViewModel viewModel;

    protected SeriesToutAdapter.ClickListener handler;

    /**
     * lineSeparator is accepted but not stored, so only the list, the close button and the title
     * are reachable as fields.
     */
    protected StoryDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
            View lineSeparator, RecyclerView storiesRecyclerView, ImageButton closeButton,
            TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.storiesRecyclerView = storiesRecyclerView;
        this.closeButton = closeButton;
        this.titleText = titleText;
    }

    public abstract void setNews(@Nullable News news);

    public abstract void setViewModel(@Nullable StoryDetailViewModel viewModel);

    public abstract void setStories(@Nullable List<StoryItem> stories);

    /**
     * Sets no dirty bit and requests no rebind, so views bound from other values are not refreshed
     * by this call.
     */
    public void setHandler(@Nullable SeriesToutAdapter.ClickListener handler) {
        this.handler = handler;
    }

    /**
     * Returns the last value passed to setNews, or null before any call.
     */
    public News getNews() {
        return news;
    }

    public List<StoryItem> getStories() {
        return stories;
    }

    public StoryDetailViewModel getViewModel() {
        return viewModel;
    }

    public SeriesToutAdapter.ClickListener getHandler() {
        return handler;
    }

}
