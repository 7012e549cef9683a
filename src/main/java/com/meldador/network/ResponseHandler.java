/*
 * Called with each fetched response under the context lock; GameData ignores the boolean result.
 */
package com.meldador.network;

public interface ResponseHandler {
    public boolean handleResponse(Response serverResponse);
}
