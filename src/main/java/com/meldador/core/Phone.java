/*
 * Reads stdin a line at a time, turns the five key words into calls on the current MenuState and
 * other lines into text for the active field, then prints the redrawn screen. The initial screen
 * is chosen by the first argument.
 */
package com.meldador.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/*
 * The terminal standing in for the phone: prints the screen, and reads
 * keys (ok, back, left, right, action) and typed text, a line each.
 */
public final class Phone {
    public static final String handleLine(GameContext context, String line) {
        int slot = context.activeTextField;

        if (line.equals("ok"))
            context.current.onKeyPressed(0x00800000);
        else if (line.equals("back"))
            context.current.onKeyPressed(0x01000000);
        else if (line.equals("left"))
            context.current.onSoftLeft();
        else if (line.equals("right"))
            context.current.onSoftRight();
        else if (line.equals("action"))
            context.current.sendAction(context);
        else if (context.data.inputEnabled && slot > 0 && context.textFields[slot - 1] != null)
            context.textFields[slot - 1].setText(line);
        return (context.draw());
    }

    public static void main(String[] args) throws IOException {
        GameContext context = new GameContext();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;

        // The lock keeps a request thread in GameData from handling an answer or drawing in the
        // middle of this.
        synchronized (context) {
            context.setState((args.length > 0 && args[0].equals("stats")) ?
                GameContext.STATS_STATE : GameContext.NAME_STATE);
            System.out.print(context.draw());
        }
        while (!context.data.exitRequested && (line = in.readLine()) != null) {
            synchronized (context) {
                System.out.print(handleLine(context, line));
            }
        }
        // Masking stops a negative short from sign-extending, so 0x8 prints as "state 0x0008".
        if (context.data.exitRequested)
            System.out.println(String.format("state 0x%04X", context.stateId & 0xFFFF));
    }
}
