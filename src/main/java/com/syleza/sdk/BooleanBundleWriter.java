/*
 * Writes a value into a Bundle as a boolean; a non-Boolean value fails the cast.
 */
package com.syleza.sdk;

import android.os.Bundle;

class BooleanBundleWriter extends BundleValueWriter {
    @Override
    void write(Bundle bundle, String key, Object value) {
        bundle.putBoolean(key, (Boolean) value);
    }
}
