/*
 * Holds one shared table of integer resource ids, AttrIds.attrs, filled once when the class is
 * first loaded; the class has no other behaviour.
 */
package com.example.boge;

public final class AttrIds {
  public static final int[] attrs;

  // Styleable attribute id arrays; only the combined one is kept.
  static {
    (new int[1])[0] = 16842931;
    (new int[1])[0] = 16843071;
    (new int[1])[0] = 2130968651;
    // Sixteen ids stored in the order listed; the array reference is final, but its elements can
    // still be written.
    attrs = new int[] {
        2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603,
        2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611
    };
    (new int[1])[0] = 2130968686;
    (new int[1])[0] = 16842948;
    (new int[1])[0] = 2130969746;
    (new int[1])[0] = 2130969599;
    (new int[1])[0] = 2130969316;
    (new int[1])[0] = 2130969315;
    (new int[1])[0] = 2130969326;
    (new int[1])[0] = 2130968968;
    (new int[1])[0] = 2130968692;
    (new int[1])[0] = 16843161;
    (new int[1])[0] = 2130969746;
    (new int[1])[0] = 16842948;
  }
}
