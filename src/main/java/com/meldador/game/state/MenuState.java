/*
 * Base for screen states. Subclasses must handle enter, exit and both soft keys, and may override
 * the empty key, event, notify and update hooks. The actionId a subclass sets decides what
 * sendAction does.
 */
package com.meldador.game.state;

import com.meldador.core.GameContext;
import com.meldador.game.GameEvents;

public abstract class MenuState {
    public GameEvents listener = null;
    public short actionId;
    
    public abstract void enter();
    public abstract void exit();
    public abstract void onSoftLeft();
    public abstract void onSoftRight();
    
    public void onKeyPressed(int keyId) {

    }

    public void onEventCode(int val) {

    }

    public void onNotify(int id,
            int val) {
 
    }
 
    public void onUpdate() {

    }
    
    public final void sendAction(GameContext gameContext) {
        // A non-negative actionId is the state to switch to. A negative one flags an exit request
        // and switches to state 0x45C.
        if (actionId >= 0) {
            gameContext.setState(actionId);
        } else {
            gameContext.data.exitRequested = true;
            gameContext.setState((short)0x0000045C);
        }
    }
}
