/*
 * Public-field holder pairing a display title and icon with an Intent.
 */
package com.jalsaro.ride;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CroppingOption {
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
