/*
 * Turns an inflated layout's root view into its generated binding object. A static table maps each
 * of this app's layout resource ids to a case number; getDataBinder switches on that number and
 * then on the root view's tag to pick the binding class for the matching layout folder variant.
 * getLayoutId goes the other way, from a tag to a resource id, by reflection on R.layout. Layouts
 * not in the table yield null or 0, and collectDependencies adds the library's base adapters
 * mapper.
 */
package com.elnoro.phoenix.ema;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elnoro.phoenix.ema.binding.AccountLookupFragmentBindingImpl;
import com.elnoro.phoenix.ema.binding.ActivityHomeBindingImpl;
import com.elnoro.phoenix.ema.binding.CreateAccountBinding2;
import com.elnoro.phoenix.ema.binding.FragmentResetPasswordBindingImpl;
import com.elnoro.phoenix.ema.binding.FragmentSeriesToutBindingImpl;
import com.elnoro.phoenix.ema.binding.FragmentSignInBindingImpl;
import com.elnoro.phoenix.ema.binding.HomeContentBindingImpl;
import com.elnoro.phoenix.ema.binding.HomeFragmentBindingImpl;
import com.elnoro.phoenix.ema.binding.OnboardingDialogBindingImpl;
import com.elnoro.phoenix.ema.binding.OnboardingFragmentBindingImpl;
import com.elnoro.phoenix.ema.binding.PaywallSignInBindingImpl;
import com.elnoro.phoenix.ema.binding.PaywallSignInCompanionBindingImpl;
import com.elnoro.phoenix.ema.binding.PurchaseBinding;
import com.elnoro.phoenix.ema.binding.SeriesToutItemBindingImpl;
import com.elnoro.phoenix.ema.binding.StopPanelBinding;
import com.elnoro.phoenix.ema.binding.SubscriptionItemBindingImpl;
import com.miamiherald.droid.dolphinsfball.R;

import java.util.ArrayList;
import java.util.List;

public class LayoutBinderMapper extends DataBinderMapper {

  /**
   * Keys are R.layout ids and values 1 to 14 select a case in getDataBinder; SparseIntArray.get
   * returns 0 for a missing key, which is why 0 is never used as a case number.
   */
  private static final SparseIntArray layoutIdLookup;

  static {
    // Initial capacity 14 matches the fourteen entries put below, so the array does not grow
    // during static setup.
    layoutIdLookup = new SparseIntArray(14);
    layoutIdLookup.put(R.layout.activity_home, 1);
    layoutIdLookup.put(R.layout.activity_onboarding, 2);
    layoutIdLookup.put(R.layout.fragment_account_lookup, 3);
    layoutIdLookup.put(R.layout.fragment_create_account, 4);
    layoutIdLookup.put(R.layout.fragment_create_account_stop_panel, 5);
    layoutIdLookup.put(R.layout.fragment_purchase, 6);
    layoutIdLookup.put(R.layout.fragment_reset_password, 7);
    layoutIdLookup.put(R.layout.fragment_series_tout, 8);
    layoutIdLookup.put(R.layout.fragment_sign_in, 9);
    layoutIdLookup.put(R.layout.fragment_stop_paywall, 10);
    layoutIdLookup.put(R.layout.fragment_subscriber_only_paywall, 11);
    layoutIdLookup.put(R.layout.partial_onboarding_new_changes, 12);
    layoutIdLookup.put(R.layout.series_tout_item, 13);
    layoutIdLookup.put(R.layout.subscription_item, 14);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // For a layout outside the table this reads 0, which skips the switch and returns null to mean
    // this mapper does not handle the layout.
    int localizedLayoutId = layoutIdLookup.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A root view with no tag cannot be matched to a folder variant, so this fails with a
      // RuntimeException instead of guessing.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        // activity_home has three folder variants, each built as a different binding class: the
        // default folder gives ActivityHomeBindingImpl, layout-sw600dp gives
        // HomeFragmentBindingImpl and layout-sw600dp-land gives HomeContentBindingImpl. For
        // example, a tag of layout-sw600dp/activity_home_0 returns a HomeFragmentBindingImpl.
        case  1: {
          if ("layout/activity_home_0".equals(tag)) {
            return new ActivityHomeBindingImpl(bindingComponent, view);
          }
          if ("layout-sw600dp/activity_home_0".equals(tag)) {
            return new HomeFragmentBindingImpl(bindingComponent, view);
          }
          if ("layout-sw600dp-land/activity_home_0".equals(tag)) {
            return new HomeContentBindingImpl(bindingComponent, view);
          }
          // A tag that names none of the three variants, such as one from another layout folder,
          // is rejected rather than bound to the wrong class.
          throw new IllegalArgumentException("The tag for activity_home is invalid. Received: " + tag);
        }
        // Cases 2 to 14 each accept only the default-folder tag of their layout and throw
        // IllegalArgumentException with the received tag otherwise.
        case  2: {
          if ("layout/activity_onboarding_0".equals(tag)) {
            return new OnboardingFragmentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_onboarding is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/fragment_account_lookup_0".equals(tag)) {
            return new AccountLookupFragmentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_account_lookup is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/fragment_create_account_0".equals(tag)) {
            return new CreateAccountBinding2(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_create_account is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/fragment_create_account_stop_panel_0".equals(tag)) {
            return new StopPanelBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_create_account_stop_panel is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/fragment_purchase_0".equals(tag)) {
            return new PurchaseBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_purchase is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/fragment_reset_password_0".equals(tag)) {
            return new FragmentResetPasswordBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_reset_password is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/fragment_series_tout_0".equals(tag)) {
            return new FragmentSeriesToutBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_series_tout is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/fragment_sign_in_0".equals(tag)) {
            return new FragmentSignInBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_sign_in is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/fragment_stop_paywall_0".equals(tag)) {
            return new PaywallSignInCompanionBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_stop_paywall is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/fragment_subscriber_only_paywall_0".equals(tag)) {
            return new PaywallSignInBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_subscriber_only_paywall is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/partial_onboarding_new_changes_0".equals(tag)) {
            return new OnboardingDialogBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for partial_onboarding_new_changes is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/series_tout_item_0".equals(tag)) {
            return new SeriesToutItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for series_tout_item is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/subscription_item_0".equals(tag)) {
            return new SubscriptionItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for subscription_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layouts not in the table, because every tabled case above either returns a
    // binding or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // Returns null for a null or empty array; otherwise only the first view's tag is checked, and
    // a missing tag on a tabled layout throws.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdLookup.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A root tag reads "<layout folder>/<layout name>_0"; every folder variant maps to the one layout id,
    // and a tag of no layout here reads back as 0.
    if (tag == null || tag.indexOf('/') < 0 || tag.lastIndexOf('_') < 0) {
      return 0;
    }
    try {
      // Worked example: for layout-sw600dp/activity_home_0 the text between the first slash and
      // the last underscore is activity_home, and that R.layout field's value is returned. A name
      // with no such field throws NoSuchFieldException, which is caught below and returned as 0.
      return R.layout.class.getField(tag.substring(tag.indexOf('/') + 1, tag.lastIndexOf('_'))).getInt(null);
    } catch (ReflectiveOperationException e) {
      return 0;
    }
  }

  @Override
  public String convertBrIdToString(int localId) {
    // No binding variable of this app is looked up by name.
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list holds exactly one mapper, the library's base adapters mapper, which the data
    // binding runtime consults alongside this one.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
