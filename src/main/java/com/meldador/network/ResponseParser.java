package com.meldador.network;

public final class ResponseParser {
    public static final TagTree parse(Response serverResponse) {
        // No connection, or not 200: the handlers treat null as a failed request
        if (serverResponse.body == null || serverResponse.status != 200)
            return (null);
        return (TagTree.parse(serverResponse.body));
    }
}
