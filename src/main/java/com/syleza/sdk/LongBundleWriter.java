/*
 * Stores a value in a Bundle as a long, unboxed from Long.
 */
package com.syleza.sdk;

import android.os.Bundle;

class LongBundleWriter extends BundleValueWriter {
    @Override
    void write(Bundle bundle, String key, Object value) {
        bundle.putLong(key, (Long) value);
    }
}
