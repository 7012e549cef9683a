package com.meldador.network;

public final class Response {
    // HTTP status, and the body bytes (null when the request failed)
    public final int status;
    public final byte[] body;

    public Response(int status, byte[] body) {
        this.status = status;
        this.body = body;
    }
}
