package com.bralarel.selforder.theme;

public final class ClickThrottle
{
  private static long lastClickTime;

  // Returns true when called again within 500 ms of the last accepted click.
  public static synchronized boolean isRapidClick()
  {
    long now = System.currentTimeMillis();
    boolean bool;
    if (now - lastClickTime < 500L)
    {
      bool = true;
    }
    else
    {
      // Rejected clicks don't move lastClickTime, so steady tapping still gets one accepted click
      // every 500 ms.
      lastClickTime = now;
      bool = false;
    }
    return bool;
  }
}
