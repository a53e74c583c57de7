/*
 * Writes a value into a Bundle as a double; it must be a Double.
 */
package com.syleza.sdk;

import android.os.Bundle;

class DoubleBundleWriter extends BundleValueWriter {
    @Override
    void write(Bundle bundle, String key, Object value) {
        bundle.putDouble(key, (Double) value);
    }
}
