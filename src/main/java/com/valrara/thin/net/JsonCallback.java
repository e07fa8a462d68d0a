package com.valrara.thin.net;

/**
 * 同 {@link com.valrara.thin.net.callback.JsonCallback}
 */
public interface JsonCallback extends com.valrara.thin.net.callback.JsonCallback {
}
