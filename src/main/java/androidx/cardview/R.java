package androidx.cardview;

public final class R {
  private R() {}

  public static final class attr {
    public static final int cardBackgroundColor = 0x7f04009f;

    /**  Corner radius  *
     */
    public static final int cardCornerRadius = 0x7f0400a0;

    /**  cardview default style  *
     */
    public static final int cardViewStyle = 0x7f0400a6;

    /**  Elevation size  *
     */
    public static final int cardElevation = 0x7f0400a1;

    /**  Should prevent corner  overlap *
     */
    public static final int cardPreventCornerOverlap = 0x7f0400a4;

    /**  Should add padding to compat  *
     */
    public static final int cardUseCompatPadding = 0x7f0400a5;

    /**  padding size *
     */
    public static final int contentPadding = 0x7f040108;

    /**  padding size  *
     */
    public static final int contentPaddingBottom = 0x7f040109;

    public static final int cardMaxElevation = 0x7f0400a3;

    /**  padding size  *
     */
    public static final int contentPaddingTop = 0x7f04010c;

    /**  padding size  *
     */
    public static final int contentPaddingRight = 0x7f04010b;

    /**  padding size  *
     */
    public static final int contentPaddingLeft = 0x7f04010a;

    private attr() {}
  }

  public static final class color {
    public static final int cardview_dark_background = 0x7f06003a;

    public static final int cardview_light_background = 0x7f06003b;

    public static final int cardview_shadow_start_color = 0x7f06003d;

    public static final int cardview_shadow_end_color = 0x7f06003c;

    private color() {}
  }

  public static final class dimen {
    public static final int cardview_default_radius = 0x7f07005a;

    public static final int cardview_compat_inset_shadow = 0x7f070058;

    public static final int cardview_default_elevation = 0x7f070059;

    private dimen() {}
  }

  public static final class style {
    public static final int CardView_Light = 0x7f1200e8;

    public static final int Base_CardView = 0x7f120010;

    public static final int CardView = 0x7f1200e6;

    public static final int CardView_Dark = 0x7f1200e7;

    private style() {}
  }

  public static final class styleable {
    public static final int[] CardView = { 0x0101013f, 0x01010140, 0x7f04009f, 0x7f0400a0, 0x7f0400a1, 0x7f0400a3, 0x7f0400a4, 0x7f0400a5, 0x7f0400a7, 0x7f0400a8, 0x7f040108, 0x7f040109, 0x7f04010a, 0x7f04010b, 0x7f04010c };

    public static final int CardView_card_title = 0x00000009;

    public static final int CardView_contentPaddingBottom = 0x0000000b;

    public static final int CardView_android_minHeight = 0x00000001;

    public static final int CardView_cardCornerRadius = 0x00000003;

    public static final int CardView_cardElevation = 0x00000004;

    public static final int CardView_contentPadding = 0x0000000a;

    public static final int CardView_android_minWidth = 0x00000000;

    public static final int CardView_cardPreventCornerOverlap = 0x00000006;

    public static final int CardView_contentPaddingLeft = 0x0000000c;

    public static final int CardView_cardBackgroundColor = 0x00000002;

    public static final int CardView_contentPaddingTop = 0x0000000e;

    public static final int CardView_cardMaxElevation = 0x00000005;

    public static final int CardView_contentPaddingRight = 0x0000000d;

    public static final int CardView_cardUseCompatPadding = 0x00000007;

    public static final int CardView_card_empty_image = 0x00000008;

    private styleable() {}
  }
}
