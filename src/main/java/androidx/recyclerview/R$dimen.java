/*
 * Integer resource IDs for the fast-scroll thickness, margin and minimum range dimensions.
 */
package androidx.recyclerview;

public abstract class R$dimen
{
  public static int fastscroll_default_thickness = 2131165440;
  public static int fastscroll_margin = 2131165441;
  public static int fastscroll_minimum_range = 2131165442;
}
