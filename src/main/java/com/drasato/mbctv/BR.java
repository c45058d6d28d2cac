/*
 * Integer ids for bindable properties, matching the names in DataBinderMapperImpl's reverse
 * lookup.
 */
package com.drasato.mbctv;

public class BR {
  public static final int _all = 0;

  public static final int visible = 1;
}
