/*
 * Integer view ids; tag_adapter_helper keys the helper stored on row views.
 */
package com.dalsarix.adapter;

public final class R$id {
  public static final int item_touch_helper_previous_elevation=2131296785;
  public static final int tag_adapter_helper=2131297414;
}
