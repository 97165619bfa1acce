/*
 * Holds the app's text sizes as mutable static ints that views read when they are built;
 * KaiTaiDialog, for example, uses uiSize3 for its title and uiSize4 for labels and keys.
 * applyScale rescales them all once for small screens. Views created before that call keep the
 * unscaled values, so it must run before the UI is built. A lock-guarded flag makes every later
 * call return without changing anything.
 */
package com.bralarel.selforder.theme;

import android.app.Activity;

import com.bralarel.lib.spring.SpringEx;

public final class UiScale
{
  /**
   * These defaults apply on screens taller than 480 pixels. On smaller screens each value is cut
   * to 80% and truncated.
   */
  public static int uiSize1 = 25;
  public static int uiSize5 = 25;
  public static int uiSize10 = 25;
  public static int uiSize11 = 25;
  public static int uiSize12 = 25;
  public static int uiSize13 = 25;
  /**
   * Copies uiSize5's value, 25, during class initialisation because uiSize5 is declared above.
   * Afterwards the two fields are independent and each is scaled on its own, so both end at 20 on
   * small screens.
   */
  public static int uiSize14 = UiScale.uiSize5;
  public static int uiSize15 = UiScale.uiSize5;
  public static int uiSize16 = 18;
  public static int uiSize17 = 25;
  public static int uiSize18 = 25;
  public static int uiSize19 = 25;
  public static int uiSize2 = 14;
  public static int uiSize20 = 25;
  public static int uiSize21 = 25;
  public static int uiSize22 = UiScale.uiSize5;
  public static int uiSize23 = UiScale.uiSize5;
  public static int uiSize24 = 18;
  public static int uiSize25 = 25;
  public static int uiSize26 = 25;
  public static int uiSize27 = 25;
  public static int uiSize28 = 25;
  public static int uiSize29 = 20;
  public static int uiSize3 = 40;
  public static int uiSize30 = 25;
  public static int uiSize31 = 25;
  public static int uiSize32 = 16;
  public static int uiSize33 = 20;
  public static int uiSize34 = 20;
  public static int uiSize35 = 20;
  public static int uiSize36 = 20;
  public static int uiSize37 = 20;
  public static int uiSize38 = 25;
  public static int uiSize39 = 18;
  public static int uiSize4 = 22;
  public static int uiSize40 = 16;
  public static int uiSize41 = 20;
  public static int uiSize42 = 20;
  public static int uiSize43 = 20;
  public static int uiSize44 = 20;
  public static int uiSize45 = 20;
  public static int uiSize46 = 20;
  public static int uiSize47 = 18;
  public static int uiSize48 = 16;
  public static int uiSize49 = 20;
  public static int uiSize50 = 20;
  public static int uiSize51 = 20;
  public static int uiSize52 = 20;
  public static int uiSize53 = 20;
  public static int uiSize54 = 20;
  public static int uiSize55 = 18;
  public static int uiSize56 = 16;
  public static int uiSize57 = 20;
  public static int uiSize58 = 20;
  public static int uiSize59 = 20;
  public static int uiSize6 = 25;
  public static int uiSize60 = 20;
  public static int uiSize61 = 20;
  public static int uiSize62 = 20;
  public static int uiSize63 = 18;
  public static int uiSize64 = 16;
  public static int uiSize65 = 20;
  public static int uiSize66 = 20;
  public static int uiSize67 = 20;
  public static int uiSize68 = 20;
  public static int uiSize69 = 20;
  /**
   * Also takes 25 from uiSize5, which is declared earlier in the file.
   */
  public static int uiSize7 = UiScale.uiSize5;
  public static int uiSize70 = 25;
  public static int uiSize71 = 18;
  public static int uiSize72 = 16;
  public static int uiSize73 = 20;
  public static int uiSize74 = 20;
  public static int uiSize75 = 20;
  public static int uiSize76 = 20;
  public static int uiSize8 = 18;
  public static int uiSize9 = 25;
  /**
   * Set on the first applyScale call, before any size changes, so every later call is skipped even
   * if the first one found a tall screen.
   */
  private static boolean scaled = false;
  /**
   * Guards only the reads and writes of scaled; the scaling itself runs outside this lock.
   */
  private static Object scaleLock = new Object();

  // Runs once; on screens at most 480 px high all sizes are shrunk to 80%.
  public static void applyScale(Activity activity)
  {
    // Only the first call gets past here. The flag is set before scaling, so a repeat call skips
    // the whole block.
    if (!isScaled())
    {
      synchronized (scaleLock)
      {
        scaled = true;
      }
      // This assignment happens on the first call, whatever the screen height.
      SpringEx.curApkType = 4;
      // Uses the default display's height in pixels. A screen exactly 480 high is scaled too.
      if (activity.getWindowManager().getDefaultDisplay().getHeight() <= 480)
      {
        // Each size becomes 80% of itself, truncated toward zero: 25 becomes 20, uiSize4's 22
        // gives 17.6 and becomes 17, uiSize2's 14 gives 11.2 and becomes 11, and uiSize3's 40
        // becomes 32.
        uiSize1 = (int)(0.8D * uiSize1);
        uiSize2 = (int)(0.8D * uiSize2);
        uiSize3 = (int)(0.8D * uiSize3);
        uiSize4 = (int)(0.8D * uiSize4);
        uiSize5 = (int)(0.8D * uiSize5);
        uiSize6 = (int)(0.8D * uiSize6);
        uiSize7 = (int)(0.8D * uiSize7);
        uiSize8 = (int)(0.8D * uiSize8);
        uiSize9 = (int)(0.8D * uiSize9);
        uiSize10 = (int)(0.8D * uiSize10);
        uiSize11 = (int)(0.8D * uiSize11);
        uiSize12 = (int)(0.8D * uiSize12);
        uiSize13 = (int)(0.8D * uiSize13);
        uiSize14 = (int)(0.8D * uiSize14);
        uiSize15 = (int)(0.8D * uiSize15);
        uiSize16 = (int)(0.8D * uiSize16);
        uiSize17 = (int)(0.8D * uiSize17);
        uiSize18 = (int)(0.8D * uiSize18);
        uiSize19 = (int)(0.8D * uiSize19);
        uiSize20 = (int)(0.8D * uiSize20);
        uiSize21 = (int)(0.8D * uiSize21);
        uiSize22 = (int)(0.8D * uiSize22);
        uiSize23 = (int)(0.8D * uiSize23);
        uiSize24 = (int)(0.8D * uiSize24);
        uiSize25 = (int)(0.8D * uiSize25);
        uiSize26 = (int)(0.8D * uiSize26);
        uiSize27 = (int)(0.8D * uiSize27);
        uiSize28 = (int)(0.8D * uiSize28);
        uiSize29 = (int)(0.8D * uiSize29);
        uiSize30 = (int)(0.8D * uiSize30);
        uiSize31 = (int)(0.8D * uiSize31);
        uiSize32 = (int)(0.8D * uiSize32);
        uiSize33 = (int)(0.8D * uiSize33);
        uiSize34 = (int)(0.8D * uiSize34);
        uiSize35 = (int)(0.8D * uiSize35);
        uiSize36 = (int)(0.8D * uiSize36);
        uiSize37 = (int)(0.8D * uiSize37);
        uiSize38 = (int)(0.8D * uiSize38);
        uiSize39 = (int)(0.8D * uiSize39);
        uiSize40 = (int)(0.8D * uiSize40);
        uiSize41 = (int)(0.8D * uiSize41);
        uiSize42 = (int)(0.8D * uiSize42);
        uiSize43 = (int)(0.8D * uiSize43);
        uiSize44 = (int)(0.8D * uiSize44);
        uiSize45 = (int)(0.8D * uiSize45);
        uiSize46 = (int)(0.8D * uiSize46);
        uiSize47 = (int)(0.8D * uiSize47);
        uiSize48 = (int)(0.8D * uiSize48);
        uiSize49 = (int)(0.8D * uiSize49);
        uiSize50 = (int)(0.8D * uiSize50);
        uiSize51 = (int)(0.8D * uiSize51);
        uiSize52 = (int)(0.8D * uiSize52);
        uiSize53 = (int)(0.8D * uiSize53);
        uiSize54 = (int)(0.8D * uiSize54);
        uiSize55 = (int)(0.8D * uiSize55);
        uiSize56 = (int)(0.8D * uiSize56);
        uiSize57 = (int)(0.8D * uiSize57);
        uiSize58 = (int)(0.8D * uiSize58);
        uiSize59 = (int)(0.8D * uiSize59);
        uiSize60 = (int)(0.8D * uiSize60);
        uiSize61 = (int)(0.8D * uiSize61);
        uiSize62 = (int)(0.8D * uiSize62);
        uiSize63 = (int)(0.8D * uiSize63);
        uiSize64 = (int)(0.8D * uiSize64);
        uiSize65 = (int)(0.8D * uiSize65);
        uiSize66 = (int)(0.8D * uiSize66);
        uiSize67 = (int)(0.8D * uiSize67);
        uiSize68 = (int)(0.8D * uiSize68);
        uiSize69 = (int)(0.8D * uiSize69);
        uiSize70 = (int)(0.8D * uiSize70);
        uiSize71 = (int)(0.8D * uiSize71);
        uiSize72 = (int)(0.8D * uiSize72);
        uiSize73 = (int)(0.8D * uiSize73);
        uiSize74 = (int)(0.8D * uiSize74);
        uiSize75 = (int)(0.8D * uiSize75);
        // The list covers uiSize1 through uiSize76. A new size field must be added here as well,
        // or it stays unscaled on small screens.
        uiSize76 = (int)(0.8D * uiSize76);
      }
    }
  }

  /**
   * Reads the flag under the same lock that applyScale uses to set it.
   */
  private static boolean isScaled()
  {
    synchronized (scaleLock)
    {
      boolean bool = scaled;
      return bool;
    }
  }
}
