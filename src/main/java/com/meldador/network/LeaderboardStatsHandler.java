/*
 * Asks the server for the session's leaderboard statistics and fills the current LeaderboardData
 * screen with label and value pairs. The constructor updates the screen, registers itself as
 * GameData.responseHandler and sends the request. handleResponse then parses the reply into a
 * TagTree. On an error or empty reply it ends the request with requestFinished(0); otherwise it
 * builds the arrays from the tag-128 children.
 */
package com.meldador.network;

import com.meldador.core.GameContext;
import com.meldador.game.state.LeaderboardData;

public final class LeaderboardStatsHandler implements ResponseHandler {
	private GameContext gameContext;
	
	public LeaderboardStatsHandler(GameContext gameContext) {
		this.gameContext = gameContext;
		gameContext.hideElement((short)0x00000328);
		gameContext.setText(0x000002D0, gameContext.strings[237]);
		gameContext.showElement((short)0x0000034D);
        String url = 
            "http://server.example"
            + "/gameserver"
            + "/leaderboard/get_stats";
        String parameters =
            "?sessionid=" + gameContext.data.sessionId;
        gameContext.data.responseHandler = this;
        gameContext.data.sendRequest(url + parameters);
	}
	
	public final boolean handleResponse(Response serverResponse) {
        TagTree root = ResponseParser.parse(serverResponse);
        TagTree node;

        if (root != null) {
            node = root.findChild(2, null);
            // A tag-2 child together with a positive tag-1 code marks an error reply.
            if (node != null && root.findChild(1, null).getIntValue() > 0) {
                gameContext.data.requestFinished(0);
                return (false);
            } else {
                node = root.findChild(3, null);
                LeaderboardData leaderboardScreen = (LeaderboardData) gameContext.data.screen.current;
                // count is reset before the size check, so a reply without tag 3 leaves the screen
                // showing no rows.
                leaderboardScreen.count = 0;
                if (node == null) {
                    gameContext.data.requestFinished(0);
                    return (false);
                }

                int rows = 0;
                for (TagTree row = root.findChild(128, null); row != null;
                        row = root.findChild(128, row))
                    ++rows;
                // The row count is the smaller of the tag-3 value and the number of tag-128
                // children, never below zero. Tag 3 of 5 with 3 rows gives 3; an empty tag-3 value
                // reads as -1 and gives 0.
                int size = Math.max(0, Math.min(node.getIntValue(), rows));

                String[] labels = new String[size];
                String[] values = new String[size];

                TagTree last = null;
                int ix = 0;
                do {
                    last = root.findChild(128, last);
                    if (last != null) {
                        // Labels come from consecutive strings starting at index 252, one per row;
                        // each value is the text of the row's tag-2 child.
                        labels[ix] = gameContext.strings[ix + 252];
                        values[ix] =
                            last.findChild(2, null).getValue();
                        ++ix;
                    }
                } while (last != null && ix < size);

                leaderboardScreen.labels = labels;
                leaderboardScreen.values = values;
                leaderboardScreen.count = (byte)(labels.length);
                leaderboardScreen.refresh();
            }
        } else {
            gameContext.data.requestFinished(0);
        }
		
		return (false);
	}
}
