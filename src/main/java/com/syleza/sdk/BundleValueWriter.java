package com.syleza.sdk;

import android.os.Bundle;

/**
 * Puts one JSON value into a Bundle with the put method of its type. SdkUtils.jsonToBundle picks
 * the writer by the value's class.
 */
abstract class BundleValueWriter {
    abstract void write(Bundle bundle, String key, Object value);
}
