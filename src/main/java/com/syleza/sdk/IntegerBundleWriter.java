/*
 * Writes a value into a Bundle as an int; a Long or other non-Integer value fails the cast.
 */
package com.syleza.sdk;

import android.os.Bundle;

class IntegerBundleWriter extends BundleValueWriter {
    @Override
    void write(Bundle bundle, String key, Object value) {
        bundle.putInt(key, (Integer) value);
    }
}
