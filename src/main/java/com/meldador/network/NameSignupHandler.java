/*
 * Sends the typed name to the server for signup and reports the result to the name screen. The
 * constructor URL-encodes localName, registers itself as responseHandler and sends the request.
 * handleResponse treats a positive tag-1 code with a tag-2 message as a rejection: it shows the
 * message and hands control to GameMenuState.resumeInput(). Otherwise, when the code is 0, a
 * tag-13 name is stored as remoteName, and the request ends with requestFinished(2) on success or
 * 0 on failure.
 */
package com.meldador.network;

import com.meldador.core.GameContext;
import com.meldador.game.state.GameMenuState;

public final class NameSignupHandler implements ResponseHandler {
	private GameContext gameContext;

	public NameSignupHandler(GameContext gameContext) {
		this.gameContext = gameContext;
		String url =
			"http://server.example"
			+ "/gameserver"
			+ "/game_users/create_user";
		String parameters = 
			"?sessionid=" + gameContext.data.sessionId
			+ "&username=" + UrlEncoder.urlEncode(gameContext.data.localName);
		gameContext.data.responseHandler = this;
		gameContext.data.sendRequest(url + parameters);
		gameContext.setText(0x0000031B, "Attempting name signup");
	}

	public final boolean handleResponse(Response serverResponse) {
        TagTree root = ResponseParser.parse(serverResponse);

        int responseErrorCode = 0;
        if (root != null) {
            TagTree node = root.findChild(1, null);
            TagTree textNode = null;

            if (node != null) {
                responseErrorCode = node.getIntValue();
                if (responseErrorCode > 0) {
                    textNode = root.findChild(2, null);
                    if (textNode != null) {
                    	gameContext.hideBusy();
                    	// Code 111 gets a fixed message from the strings table; any other code
                    	// shows the server's own text.
                    	if (responseErrorCode == 111)
                    		gameContext.setText(0x000002FA,
                    		    gameContext.strings[615]);
                    	else
                    		gameContext.setText(0x000002FA,
                    		    textNode.getValue());
                        gameContext.showElement((short)0x000003C0);
                        ((GameMenuState)gameContext.data.screen.current).resumeInput();
                        return (false);
                    }
                }
            }

            node = root.findChild(0x0d, null);
            if (node != null) {
                if (responseErrorCode == 0) {
                    gameContext.data.remoteName = node.getValue();
                    gameContext.data.saveNames();
                }
            }

            // A positive code that comes without a tag-2 message also ends here, with
            // requestFinished(0).
            if (responseErrorCode == 0) {
                gameContext.data.requestFinished(2);
            } else {
                gameContext.data.requestFinished(0);
            }
        } else {
            gameContext.data.requestFinished(0);
        }

		return (false);
	}
}
