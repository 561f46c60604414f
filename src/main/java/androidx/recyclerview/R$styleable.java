/*
 * Groups integer attribute IDs into styleable arrays. For the RecyclerView array it also gives
 * named index constants, so a value read from a typed attribute array can be fetched by position.
 */
package androidx.recyclerview;

public abstract class R$styleable
{
  /**
   * Each array lists attribute IDs in a fixed order, and any index constant that refers into an
   * array depends on that order.
   */
  public static int[] ColorStateListItem = { 16843173, 16843551, 16844359, 2130968633, 2130969222 };
  public static int[] FontFamily = { 2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120 };
  public static int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969112, 2130969121, 2130969122, 2130969123, 2130969838 };
  public static int[] GradientColor = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
  public static int[] GradientColorItem = { 16843173, 16844052 };
  public static int[] RecyclerView = { 16842948, 16842987, 16842993, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969231, 2130969546, 2130969612, 2130969627 };
  /**
   * Each RecyclerView_ constant is a position in the RecyclerView array above; for example,
   * RecyclerView_spanCount = 10 selects its eleventh entry, 2130969612.
   */
  public static int RecyclerView_android_clipToPadding = 1;
  public static int RecyclerView_android_descendantFocusability = 2;
  public static int RecyclerView_android_orientation = 0;
  public static int RecyclerView_fastScrollEnabled = 3;
  public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
  public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
  public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
  public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
  public static int RecyclerView_layoutManager = 8;
  public static int RecyclerView_reverseLayout = 9;
  public static int RecyclerView_spanCount = 10;
  public static int RecyclerView_stackFromEnd = 11;
}
