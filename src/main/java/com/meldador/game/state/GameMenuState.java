/*
 * Runs the name-entry screen. enter() shows its elements and turns input on, and onUpdate() fills
 * the slot's text field once. onKeyPressed() either leaves the screen, or checks and saves the
 * typed name; when online play is on, it also starts a NameSignupHandler request. A rejected
 * signup comes back through resumeInput(), called by NameSignupHandler. The success paths
 * onNameAccepted() and onNameSavedLocally() both set submitted, so the next confirm key moves on
 * to another state. Progress between calls is held in slotIndex, nameSet, submitted and
 * continuing, together with the shared GameData flags inputEnabled and requestPending.
 */
package com.meldador.game.state;

import com.meldador.core.GameContext;
import com.meldador.core.GameStatics;
import com.meldador.game.GameData;
import com.meldador.network.NameSignupHandler;

public final class GameMenuState extends MenuState {
	private GameContext gameContext;
    private NameSignupHandler signupHandler;
    /**
     * 1-based index into gameContext.textFields. Zero or below means no slot is known yet, so
     * onKeyPressed returns at once and onUpdate keeps looking it up.
     */
    private int slotIndex;
    /**
     * Set once the field has been filled, so later onUpdate calls do not overwrite what the user
     * types.
     */
    private boolean nameSet;
    /**
     * True once the name is stored, by the server or locally; from then on the confirm keys leave
     * the screen instead of sending the name again.
     */
    private boolean submitted;
	/**
	 * Set by onNameAccepted when gameId is not 25. It marks one more confirm step, on which
	 * onKeyPressed turns onlineEnabled off before choosing the next state. onSoftLeft does nothing
	 * while it is set.
	 */
	public boolean continuing;
	
    public GameMenuState(GameContext gameContext) {
        super();
		this.gameContext = gameContext;
		// With gameId 25, sendAction switches to state 0x11. Any other game gets -1, which
		// MenuState.sendAction treats as an exit request.
		actionId = (short)(gameContext.data.gameId == 25 ?
		    0x00000011 : -1);
        signupHandler = null;
        slotIndex = -1;
        nameSet = false;
        submitted = false;
        continuing = false;
    }

    public final void enter() {
        gameContext.data.inputEnabled = true;
        gameContext.setText(0x000002F6, gameContext.strings[65]);
        gameContext.showElement((short)0x000003A5);
        gameContext.showElement((short)0x000003B5);
        gameContext.showElement((short)0x000003BF);
        gameContext.showElement((short)0x000003BD);
        gameContext.hideElement((short)0x000003C0);
        gameContext.hideElement((short)0x000003C1);
        gameContext.setText(0x000002FA, " ");
        gameContext.setText(0x000002FB, " ");
        gameContext.setText(0x000002F8, gameContext.strings[3]);
        if (gameContext.data.gameId == 25)
            gameContext.setText(0x000002F9, gameContext.strings[19]);
        else
            gameContext.setText(0x000002F9, gameContext.strings[15]);

        gameContext.showElement((short)0x000003B4);

        // Setting 0 rather than a real slot makes onUpdate read the slot number again from the
        // element data.
        slotIndex = 0;
    }

    public final void exit() {
        // Only a started signup has a busy indicator, a handler and an open request to undo; the
        // request is cancelled through GameData so its pending state is cleared as the screen
        // leaves.
        if (signupHandler != null) {
            gameContext.hideBusy();
            signupHandler = null;
            gameContext.data.cancelRequest();
        }

        gameContext.data.inputEnabled = false;
        gameContext.data.closeInput();
        gameContext.hideElement((short)0x000003A5);
        gameContext.showElement((short)0x000003BE);
        gameContext.hideElement((short)0x000003B5);
        gameContext.hideElement((short)0x000003BF);
        gameContext.hideElement((short)0x000003BD);
        gameContext.hideElement((short)0x000003C0);
        gameContext.hideElement((short)0x000003C1);
        gameContext.hideElement((short)0x000003B4);

        // activeTextField is 1-based like slotIndex. The slot is cleared, and the index reset,
        // only when that slot still holds a field.
        if (gameContext.activeTextField != 0) {
            if (gameContext.textFields[gameContext.activeTextField - 1] != null) {
                gameContext.textFields[gameContext.activeTextField - 1] = null;
                gameContext.activeTextField = 0;
            }
        }
        GameStatics.cleanup();
    }


    /**
     * Finishes a signup the server accepted. The name the server returned in remoteName is copied
     * into localName, and both are saved.
     */
    public final void onNameAccepted() {
        submitted = true;
        continuing = false;

        gameContext.data.requestPending = false;
        gameContext.data.inputEnabled = false;
        if (signupHandler != null) {
            gameContext.hideBusy();
            signupHandler = null;
        }

        gameContext.hideElement((short)0x000003BF);
        gameContext.hideElement((short)0x000003BE);
        gameContext.hideElement((short)0x000003BD);
        gameContext.hideElement((short)0x000003C0);

        gameContext.data.localName = gameContext.data.remoteName;
        gameContext.data.saveNames();

        gameContext.setText(0x000002F8, gameContext.strings[3]);
        gameContext.showElement((short)0x000003B4);

        // For gameId 25 the screen is done after this. Other games set continuing, so the next
        // confirm key runs the continuing branch of onKeyPressed.
        if (gameContext.data.gameId == 25) {
            gameContext.setText(0x000002F9, gameContext.strings[19]);
            gameContext.setText(0x000002FB, gameContext.strings[429]);
        } else {
            continuing = true;
            gameContext.setText(0x000002F8, gameContext.strings[192]);
            gameContext.setText(0x000002F9, gameContext.strings[15]);
            gameContext.setText(0x000002FB, gameContext.strings[425]);
        }

        gameContext.showElement((short)0x000003C1);
    }

    /**
     * Called by NameSignupHandler after the server rejects the name. It restores the prompt texts
     * and clears submitted and requestPending, so the user can edit the name and confirm again.
     */
    public final void resumeInput() {
        gameContext.hideBusy();
        gameContext.setText(0x000002F8, gameContext.strings[3]);

        if (gameContext.data.gameId == 25)
            gameContext.setText(0x000002F9, gameContext.strings[19]);
        else
            gameContext.setText(0x000002F9, gameContext.strings[15]);

        submitted = false;
        gameContext.data.inputEnabled = true;
        gameContext.data.requestPending = false;
    }

    /**
     * Offline match for onNameAccepted, but the copy runs the other way: the typed localName
     * becomes remoteName. continuing stays false, so the next confirm goes straight to the score
     * check.
     */
    public final void onNameSavedLocally() {
        gameContext.data.remoteName = gameContext.data.localName;
        gameContext.data.saveNames();
        gameContext.data.requestPending = false;
        gameContext.data.inputEnabled = false;
        gameContext.hideBusy();
        submitted = true;
        continuing = false;

        gameContext.hideElement((short)0x000003BF);
        gameContext.hideElement((short)0x000003BE);
        gameContext.hideElement((short)0x000003BD);
        gameContext.hideElement((short)0x000003C0);

        gameContext.setText(0x000002F8, gameContext.strings[3]);
        gameContext.setText(0x000002FA, " ");
        gameContext.showElement((short)0x000003B4);

        if (gameContext.data.gameId == 25)
            gameContext.setText(0x000002F9, gameContext.strings[19]);
        else
            gameContext.setText(0x000002F9, gameContext.strings[15]);

        gameContext.setText(0x000002FB, gameContext.strings[428]);
        gameContext.showElement((short)0x000003C1);
    }

    /**
     * Called on each update; it returns at once unless input is enabled. Its real work runs once,
     * the first time both a slot number and its text field are available.
     */
    public final void onUpdate() {
        int nameChoice = 0;
        
        if (!gameContext.data.inputEnabled)
            return;
        
        // The slot may not be known yet when enter() runs, so it is looked up again on every call
        // until it is positive.
        if (slotIndex <= 0)
            slotIndex = gameContext.elementData[gameContext.findElement(0x000003BF) + 9];
        
        if (slotIndex <= 0)
            return;
        
        if (slotIndex >= 1
            && !nameSet 
            && gameContext.textFields[slotIndex - 1] != null) {

            String remoteName = gameContext.data.remoteName;
            String localName = gameContext.data.localName;
            String tempName = gameContext.data.tempName;

            String toSet = null;

            boolean onlineEnabled = gameContext.data.onlineEnabled;

            // Set before the field is filled, so every later call skips this block.
            nameSet = true;

            // Pick which stored name to prefill the text field with
            if (onlineEnabled && localName.compareTo("No Name") != 0)
                nameChoice = 1;
            else if (onlineEnabled && localName.compareTo("No Name") == 0
                && tempName.compareTo("No Name") != 0) nameChoice = 2;
            else if (remoteName.compareTo(localName) != 0
                && localName.compareTo("No Name") != 0)
                nameChoice = 1;
            else if (remoteName.compareTo("No Name") == 0
                && localName.compareTo("No Name") != 0) nameChoice = 1;
            else if (remoteName.compareTo("No Name") != 0) nameChoice = 0;
            else
                nameChoice = 3;

            // Worked cases: online with a set localName gives 1 (local name). Online with
            // localName unset but tempName set gives 2. Offline with remote "A" and local "B"
            // gives 1. Offline with both "A" gives 0. With every name "No Name" the result is 3,
            // an empty field.
            switch (nameChoice) {
                case 0:
                    toSet = remoteName;
                    break;
                case 1:
                    toSet = localName;
                    break;

                case 2:
                    toSet = tempName;
                    break;

                default:
                    toSet = "";
            }

            gameContext.showElement((short)0x000003BF);
            gameContext.textFields[slotIndex - 1].setText(toSet);

            if (gameContext.data.gameId == 25) {
                gameContext.setText(0x000002F9, gameContext.strings[19]);
                gameContext.showElement((short)0x000003B4);
            }
        }
    }

    /**
     * Two key codes leave the screen and three confirm; any other code falls through the switch
     * and does nothing. Both groups need a known slot holding a text field.
     */
    public final void onKeyPressed(int keyId) {
        GameData game = gameContext.data;

        if (slotIndex <= 0)
            return;

        if (gameContext.textFields[slotIndex - 1] == null)
            return;

        switch (keyId) {
            // keys that leave the screen
            case 0x01000000:
            case 0x02000000:
                // Leaving is blocked while requestPending is set, that is between starting a
                // signup and its reply.
                if (game.requestPending)
                    return;

                if (game.gameId == 25) {
                    game.exitMode = 1;
                    gameContext.setState((short)0x00000011);
                    return;
                }

                gameContext.setState((short)0x0000002b);
                break;
            // keys that confirm the entry
            case 0x00800000:
            case 0x04000000:
            case 0x00020000:
                // After a save, the confirm keys move on instead of sending again. submitted alone
                // means the name is done; submitted together with continuing means onNameAccepted
                // asked for one more step.
                if (submitted || continuing) {

                    if (submitted && !continuing) {
                        game.exitMode = 1;

                        if (game.gameId == 25) {
                            gameContext.setState((short)0x00000011);
                            return;
                        }

                        // State 8 needs all of these: online scores exist or play is offline; when
                        // online, onlineBest equals score; localBest equals score; and neither
                        // localBest nor score is 9999. Every other case goes to state 7. Example:
                        // offline with localBest 120 and score 120 gives 8, while score 130 gives
                        // 7.
                        if (game.onlineBest != -1 || game.localBest != 9999
                            || !game.onlineEnabled) {
                            if (game.onlineBest != game.score
                                && game.onlineEnabled) {
                                gameContext.setState((short)0x00000007);
                            } else if (game.localBest != game.score) {
                                gameContext.setState((short)0x00000007);
                            } else if (game.localBest == 9999
                                || game.score == 9999) {
                                gameContext.setState((short)0x00000007);
                            } else {
                                gameContext.setState((short)0x00000008);
                            }
                        } else {
                            gameContext.setState((short)0x00000007);
                        }
                        return;
                    } // if (submitted && !continuing)
                    else if (submitted && continuing) {

                        continuing = false;
                        // onlineEnabled is switched off on this path. State 8 needs a score equal
                        // to a localBest other than 9999; otherwise the next state is 7.
                        game.onlineEnabled = false;
                        if (game.localBest != 9999
                            && game.score != 9999
                            && game.score == game.localBest) {
                            gameContext.setState((short)0x00000008);
                            return;
                        }
                        gameContext.setState((short)0x00000007);
                        return;
                    }
                } // end if (submitted || continuing)

                {
                    String name;

                    // continuing without submitted falls through the block above and stops here,
                    // as does a confirm while a request is pending.
                    if (submitted || continuing || game.requestPending)
                        return;

                    // The field is finished and input turned off before the text is read. Input
                    // comes back on only if the check below fails.
                    gameContext.textFields[slotIndex - 1].finishEditing();
                    game.inputEnabled = false;
                    name = gameContext.textFields[slotIndex - 1].getText().trim();

                    // The check applies after trimming: "  abc " trims to 3 characters and passes,
                    // while "ab" is rejected with an error message and input turned back on.
                    if (name.length() < 3 || name.length() > 7) {
                        gameContext.setText(0x000002FA, gameContext.strings[222]);
                        gameContext.showElement((short)0x000003C0);
                        game.inputEnabled = true;
                        return;
                    }

                    // The name is stored in localName and saved before the online check, so both
                    // paths start from it; NameSignupHandler reads localName to build its request.
                    game.localName = name;
                    game.saveNames();
                    game.inputEnabled = false;

                    if (!gameContext.data.onlineEnabled) {
                        submitted = true;
                        onNameSavedLocally();
                        return;
                    }

                    // Any earlier handler is dropped first. The NameSignupHandler constructor
                    // sends the request and registers itself as GameData.responseHandler.
                    if (signupHandler != null) {
                        gameContext.hideBusy();
                        signupHandler = null;
                    }

                    signupHandler = new NameSignupHandler(gameContext);
                    gameContext.showBusy();
                    // requestPending blocks leaving and confirming again until the reply is
                    // handled.
                    game.requestPending = true;
                    gameContext.setText(0x000002FA, gameContext.strings[66]);
                    gameContext.setText(0x000002F8, "");
                    gameContext.setText(0x000002F9, "");
                    gameContext.showElement((short)0x000003C0);
                }
        } // end switch
    } // end method

    public final void onSoftLeft() {
        int status = gameContext.data.exitMode;
        
        // While continuing, this key does nothing. Otherwise exitMode 0 or 1 picks the target
        // state, and any other value does nothing.
        if (continuing)
            return;
        
        if (status == 0) {
            gameContext.setState((short)0x00000491);
            return;
        }

        if (status == 1) {
            gameContext.setState((short)0x000003BC);
        }
    }

    public final void onSoftRight() {
        int status = gameContext.data.exitMode;

        // Coming from state 0x26 resets exitMode to 0, so that path always uses the mode-0 target.
        if (gameContext.data.lastState == 0x26) {
            status = 0;
            gameContext.data.exitMode = 0;
        }

        if (status == 0) {
            gameContext.setState((short)0x00000490);
            return;
        }

        if (status == 1) {
            gameContext.setState((short)0x000003B8);
        }
    }
}
