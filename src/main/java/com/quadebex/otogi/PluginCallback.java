/*
 * Callback with one success method taking any result object and one failure method taking a
 * message.
 */
package com.quadebex.otogi;

public interface PluginCallback {

    public void onSuccess(Object result);
    public void onError(String message);
}
