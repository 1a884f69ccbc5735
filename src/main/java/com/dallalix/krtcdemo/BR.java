/*
 * Holds one public constant, _all, equal to 0, and an empty constructor.
 */
package com.dallalix.krtcdemo;

public class BR {
  public static final int _all = 0;

  public BR() {
  }
}
