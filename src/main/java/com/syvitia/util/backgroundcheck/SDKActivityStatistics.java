/*
 * Process-wide singleton that holds the started-activity count the application classes write;
 * sharedInstance is synchronized, so the first caller creates the one instance.
 */
package com.syvitia.util.backgroundcheck;

public class SDKActivityStatistics {
  private int count;
  private static SDKActivityStatistics instance;

  public static synchronized SDKActivityStatistics sharedInstance() {
    if (instance == null) {
      instance = new SDKActivityStatistics();
    }
    return instance;
  }

  public int getCount() {
    return count;
  }

  public void setCount(int count) {
    this.count = count;
  }
}
