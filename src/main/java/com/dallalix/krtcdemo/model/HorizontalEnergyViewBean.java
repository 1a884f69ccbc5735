/*
 * Pairs a rectangle, allocated up front so it is never null, with an enable flag.
 */
package com.dallalix.krtcdemo.model;

import android.graphics.RectF;

public class HorizontalEnergyViewBean {
    public RectF rect;
    public boolean enable;

    public HorizontalEnergyViewBean() {
        this.rect = new RectF();
    }
}
