/*
 * Stores a value in a Bundle under its key as a String.
 */
package com.syleza.sdk;

import android.os.Bundle;

class StringBundleWriter extends BundleValueWriter {
    @Override
    void write(Bundle bundle, String key, Object value) {
        bundle.putString(key, (String) value);
    }
}
