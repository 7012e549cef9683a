/*
 * Stats screen: entering and the left soft key each build a LeaderboardStatsHandler for the
 * context. refresh, called from GameData.requestFinished, writes count rows into element 0x328,
 * hides element 0x34D and shows 0x328. exit cancels any pending request, so its answer is dropped.
 */
package com.meldador.game.state;

import com.meldador.core.GameContext;
import com.meldador.network.LeaderboardStatsHandler;

public final class LeaderboardData extends MenuState {
    private GameContext gameContext;
    public byte count;
    public String[] labels;
    public String[] values;

    public LeaderboardData(GameContext gameContext) {
        super();
        this.gameContext = gameContext;
        actionId = -1;
        count = 0;
    }

    public final void enter() {
        new LeaderboardStatsHandler(gameContext);
    }

    public final void exit() {
        gameContext.data.cancelRequest();
        gameContext.hideElement((short)0x0000034D);
        gameContext.hideElement((short)0x00000328);
    }

    // Ends the loading: the rows as "label: value"
    public final void refresh() {
        StringBuffer rows = new StringBuffer();
        // labels and values need at least count entries; count 2 gives "Players: 2\nNewest player:
        // Carol".
        for (int i = 0; i < count; ++i) {
            if (i > 0)
                rows.append('\n');
            rows.append(labels[i]).append(": ").append(values[i]);
        }
        gameContext.hideElement((short)0x0000034D);
        gameContext.setText(0x00000328, rows.toString());
        gameContext.showElement((short)0x00000328);
    }

    public final void onSoftLeft() {
        new LeaderboardStatsHandler(gameContext);
    }

    public final void onSoftRight() {
        // Returning to an id setState does not know ends the program instead.
        gameContext.setState(gameContext.data.lastState);
    }
}
