/*
 * Abstract base binding for the activity_home layout. It exposes the coordinator and divider views
 * and the HomeViewModel variable, and it routes generic variable assignment to setViewModel, which
 * a concrete binding such as ActivityHomeBindingImpl implements.
 */
package com.elnoro.phoenix.ema.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.elnoro.phoenix.ema.viewmodel.home.HomeViewModel;

public abstract class ActivityHomeBinding extends ViewDataBinding {
  public final CoordinatorLayout coordinator;

  public final View divider;

  /**
   * Holds the view model that subclass bindings read; it is null until a view model is set.
   */
  protected HomeViewModel mViewModel;

  protected ActivityHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appbar, CoordinatorLayout coordinator, Toolbar homeToolbar,
      ViewPager2 mainSectionCollectionViewPager, ViewPager2 secondaryPager,
      ConstraintLayout secondaryViewPagerContent, TabLayout sectionListTabs,
      FrameLayout storyDetailFragmentContainer, View divider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coordinator = coordinator;
    this.divider = divider;
  }

  public abstract void setViewModel(HomeViewModel viewModel);

  // Variable id 6 is the viewModel variable; any other id is not one of this layout's.
  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (variableId != 6) return false;
    // A value of another type fails this cast with ClassCastException; null is passed on to
    // setViewModel.
    setViewModel((HomeViewModel) variable);
    return true;
  }
}
