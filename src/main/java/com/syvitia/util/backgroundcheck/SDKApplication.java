/*
 * Application that counts activities that are started but not yet stopped, and copies each change
 * into SDKActivityStatistics so other code can read it without this object. The callbacks are
 * registered only on Lollipop and later; on older versions the count stays 0.
 * RepairTools.fixSomeClassError runs before registration.
 */
package com.syvitia.util.backgroundcheck;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

public class SDKApplication extends Application {
  private int activeActivityCount = 0;

  @Override
  public void onCreate() {
    super.onCreate();
    RepairTools.fixSomeClassError();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override public void onActivityStarted(Activity activity) {
          // Start and stop pair up, so the count returns to 0 once every visible activity has
          // stopped.
          activeActivityCount++;
          SDKActivityStatistics.sharedInstance().setCount(activeActivityCount);
        }

        @Override public void onActivityResumed(Activity activity) {
        }

        @Override public void onActivityPaused(Activity activity) {
        }

        @Override public void onActivityStopped(Activity activity) {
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
   * Writes only the local counter; SDKActivityStatistics keeps its old value until the next start
   * or stop.
   */
  public void setAppCount(int count) {
    this.activeActivityCount = count;
  }
}
