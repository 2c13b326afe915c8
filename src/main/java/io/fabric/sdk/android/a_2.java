package io.fabric.sdk.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Registers activity lifecycle listeners on the application and can unregister all of them at
 * once. Below API 14 it does nothing.
 */
public class a_2 {

  private final Application a;

  private a_3 b;

  public a_2(Context context) {
    // The application context is kept, so registrations outlive any single activity. The cast
    // fails if the context is not an Application.
    this.a = (Application) context.getApplicationContext();
    // Lifecycle callbacks exist only from API 14. Below that, b stays null and every call is a
    // no-op.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      b = new a_3(a);
    }
  }

  /**
   * Returns false when callbacks are unavailable, so the caller can tell that nothing was
   * registered.
   */
  public boolean a(b listener) {
    return b != null && b.a(listener);
  }

  public void a() {
    if(b != null) b.a();
  }

  private static class a_3 {

    private final Application b;
    /**
     * Each registration adds a new wrapper object, so registering the same listener twice yields
     * two callbacks and two deliveries.
     */
    private final Set<Application.ActivityLifecycleCallbacks> a = new HashSet<Application.ActivityLifecycleCallbacks>();

    a_3(Application application) {
      this.b = application;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void a() {
      // Entries stay in the set after they are unregistered.
      for (final Application.ActivityLifecycleCallbacks callbacks : a) {
        b.unregisterActivityLifecycleCallbacks(callbacks);
      }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private boolean a(final b listener) {
      if (b != null) {
        // Forwards every lifecycle event unchanged. The last four events use the listener's no-op
        // defaults unless it overrides them.
        Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {

          @Override
          public void onActivityCreated(Activity activity, Bundle bundle) {
            listener.onActivityCreated(activity, bundle);
          }

          @Override
          public void onActivityStarted(Activity activity) {
            listener.onActivityStarted(activity);
          }

          @Override
          public void onActivityResumed(Activity activity) {
            listener.onActivityResumed(activity);
          }

          @Override
          public void onActivityPaused(Activity activity) {
            listener.onActivityPaused(activity);
          }

          @Override
          public void onActivityStopped(Activity activity) {
            listener.onActivityStopped(activity);
          }

          @Override
          public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            listener.onActivitySaveInstanceState(activity, bundle);
          }

          @Override
          public void onActivityDestroyed(Activity activity) {
            listener.onActivityDestroyed(activity);
          }
        };
        b.registerActivityLifecycleCallbacks(callbacks);
        a.add(callbacks);
        return true;
      }
      return false;
    }

  }

  /**
   * Subclasses must handle created, started and resumed; the other events default to doing
   * nothing.
   */
  public static abstract class b {

    /** Called when the given activity is created. See {@link Application.ActivityLifecycleCallbacks} for details. */
    public abstract void onActivityCreated(Activity activity, Bundle bundle);

    /** Called when the given activity is started. See {@link Application.ActivityLifecycleCallbacks} for details. */
    public abstract void onActivityStarted(Activity activity);

    /** Called when the given activity is resumed. See {@link Application.ActivityLifecycleCallbacks} for details. */
    public abstract void onActivityResumed(Activity activity);

    /** Does nothing by default. See {@link Application.ActivityLifecycleCallbacks} for details. */
    public void onActivityPaused(Activity activity) {
      // Nothing to do here.
    }

    /** Does nothing by default. See {@link Application.ActivityLifecycleCallbacks} for details. */
    public void onActivityStopped(Activity activity) {
      // Nothing to do here.
    }

    /** Does nothing by default. See {@link Application.ActivityLifecycleCallbacks} for details. */
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
      // Nothing to do here.
    }

    /** Does nothing by default. See {@link Application.ActivityLifecycleCallbacks} for details. */
    public void onActivityDestroyed(Activity activity) {
      // Nothing to do here.
    }

  }

}
