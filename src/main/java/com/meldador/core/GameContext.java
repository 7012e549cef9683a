/*
 * Loads the numbered text table from strings.properties and the layout from layout.txt into a flat
 * int array of RECORD-sized blocks, then keeps the current screen state and renders the visible
 * elements as text. setState exits the old MenuState, records its id in data.lastState and enters
 * the new one. draw calls onUpdate on the current state before building the text, so a state must
 * be set first. Phone.main and the request thread in GameData lock this object around state
 * changes and drawing.
 */
package com.meldador.core;

import com.meldador.game.GameData;
import com.meldador.game.state.GameMenuState;
import com.meldador.game.state.LeaderboardData;
import com.meldador.game.state.MenuState;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;

public final class GameContext {
    // Record of one element: id, parent, visible, ..., text-field slot at 9
    private static final int RECORD = 10;
    public static final short NAME_STATE = (short)0x00000030;
    public static final short STATS_STATE = (short)0x00000031;

    public GameData data;
    public String[] strings;
    public MenuState current;
    /**
     * One RECORD-sized block per layout line: +0 id, +1 parent id (0 at top level), +2 visible
     * flag, +9 text-field slot; +3 to +8 stay 0.
     */
    public int[] elementData;
    public TextField[] textFields;
    /**
     * 1-based slot of the field last shown, 0 when none; Phone writes typed lines to
     * textFields[activeTextField - 1].
     */
    public int activeTextField;
    public short stateId;
    private String[] texts;
    private boolean busy;

    public GameContext() throws IOException {
        Properties table = new Properties();
        try (InputStream in = GameContext.class.getResourceAsStream("strings.properties")) {
            table.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        // A key that is not a number throws NumberFormatException; keys 0, 5 and 622 give a
        // 623-entry table with nulls between.
        int size = 0;
        for (String key : table.stringPropertyNames())
            size = Math.max(size, Integer.parseInt(key) + 1);
        strings = new String[size];
        for (String key : table.stringPropertyNames())
            strings[Integer.parseInt(key)] = table.getProperty(key);

        String[] lines;
        try (InputStream in = GameContext.class.getResourceAsStream("layout.txt")) {
            lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n");
        }
        elementData = new int[lines.length * RECORD];
        int offset = 0;
        int slots = 0;
        for (int i = 0; i < lines.length; ++i) {
            String record = lines[i].replaceAll("#.*", "").trim();
            if (record.length() == 0)
                continue;
            String[] columns = record.split("\\s+");
            // Integer.decode takes decimal or 0x-prefixed hex, so a layout value may be written
            // either way.
            elementData[offset] = Integer.decode(columns[0]).intValue();
            elementData[offset + 1] = Integer.decode(columns[1]).intValue();
            elementData[offset + 2] = Integer.decode(columns[2]).intValue();
            elementData[offset + 9] = Integer.decode(columns[3]).intValue();
            // The field array is as long as the highest slot number, so slots 1 and 3 give three
            // entries, reached as textFields[slot - 1].
            slots = Math.max(slots, elementData[offset + 9]);
            offset += RECORD;
        }
        elementData = Arrays.copyOf(elementData, offset);
        texts = new String[offset / RECORD];
        textFields = new TextField[slots];
        data = new GameData(this);
    }

    /**
     * Returns the offset of the first record with that id, not its index, e.g. 20 for the third
     * record; an unknown id throws.
     */
    public final int findElement(int id) {
        for (int offset = 0; offset < elementData.length; offset += RECORD) {
            if (elementData[offset] == id)
                return (offset);
        }
        throw new IllegalArgumentException("No element 0x" + Integer.toHexString(id));
    }

    public final void setText(int id, String text) {
        texts[findElement(id) / RECORD] = text;
    }

    /**
     * A field is created on its first show and kept afterwards, so hiding and showing again keeps
     * the typed text; showing a field makes it the active one.
     */
    public final void showElement(short id) {
        int offset = findElement(id);
        int slot = elementData[offset + 9];
        elementData[offset + 2] = 1;
        if (slot > 0) {
            if (textFields[slot - 1] == null)
                textFields[slot - 1] = new TextField();
            activeTextField = slot;
        }
    }

    public final void hideElement(short id) {
        elementData[findElement(id) + 2] = 0;
    }

    public final void showBusy() {
        busy = true;
    }

    public final void hideBusy() {
        busy = false;
    }

    /**
     * On the first call nothing exits and lastState keeps the value read from settings. For an id
     * it does not know, stateId still changes, but current stays the exited state and enter is not
     * called, so Phone's loop stops.
     */
    public final void setState(short id) {
        if (current != null) {
            current.exit();
            data.lastState = stateId;
        }
        stateId = id;
        if (id == NAME_STATE)
            current = new GameMenuState(this);
        else if (id == STATS_STATE)
            current = new LeaderboardData(this);
        else {
            // a screen of the rest of the game, not part of this program
            data.exitRequested = true;
            return;
        }
        current.enter();
    }

    // Updates the screen shown, then returns it as text: a line for each
    // visible element with its own text, its field and the texts inside it
    public final String draw() {
        current.onUpdate();
        StringBuffer sb = new StringBuffer("----\n");
        for (int offset = 0; offset < elementData.length; offset += RECORD) {
            // Only visible top-level records start a line; their children are added to it below.
            if (elementData[offset + 1] != 0 || elementData[offset + 2] == 0)
                continue;
            StringBuffer line = new StringBuffer();
            append(line, texts[offset / RECORD]);
            TextField field = (elementData[offset + 9] > 0) ?
                textFields[elementData[offset + 9] - 1] : null;
            if (field != null)
                append(line, "[" + field.getText() + (field.editing ? "_]" : "]"));
            // Visible children, found by their parent id, go after the field, e.g. "Title | [Bob_]
            // | hint".
            for (int child = 0; child < elementData.length; child += RECORD) {
                if (elementData[child + 1] == elementData[offset] && elementData[child + 2] != 0)
                    append(line, texts[child / RECORD]);
            }
            if (line.length() > 0)
                sb.append(line).append('\n');
        }
        if (busy)
            sb.append("(busy)\n");
        return (sb.toString());
    }

    private static final void append(StringBuffer line, String text) {
        if (text == null || text.trim().length() == 0)
            return;
        if (line.length() > 0)
            line.append(" | ");
        line.append(text);
    }
}
