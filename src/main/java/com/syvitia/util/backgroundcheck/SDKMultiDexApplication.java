/*
 * Same started-activity counting as SDKApplication, built on MultiDexApplication: each start adds
 * one and each stop subtracts one, and every change is copied into SDKActivityStatistics.
 * Registration happens only on Lollipop and later, so on older versions the count remains 0.
 * RepairTools.fixSomeClassError runs before registration.
 */
package com.syvitia.util.backgroundcheck;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

public class SDKMultiDexApplication extends MultiDexApplication {
  private int activeActivityCount = 0;

  @Override
  public void onCreate() {
    super.onCreate();
    RepairTools.fixSomeClassError();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override public void onActivityStarted(Activity activity) {
          activeActivityCount++;
          SDKActivityStatistics.sharedInstance().setCount(activeActivityCount);
        }

        @Override public void onActivityResumed(Activity activity) {
        }

        @Override public void onActivityPaused(Activity activity) {
        }

        @Override public void onActivityStopped(Activity activity) {
          // With two activities started and one stopped, the count is 1; it reaches 0 only when
          // none is started.
          activeActivityCount--;
          SDKActivityStatistics.sharedInstance().setCount(activeActivityCount);
        }

        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override public void onActivityDestroyed(Activity activity) {
        }
      });
    }
  }

  public int getAppCount() {
    return activeActivityCount;
  }

  /**
   * Changes only this counter; the shared statistics object is updated on the next lifecycle
   * event.
   */
  public void setAppCount(int count) {
    this.activeActivityCount = count;
  }
}
