/*
 * Growable list: add doubles the array when it is full, so the fifth item grows 4 slots to 8. get
 * only checks against the array length, so an index from size up to that length gives null.
 */
package com.meldador.util;

public final class NodeList {
    public Object[] items = new Object[4];
    private int count = 0;

    public final void add(Object item) {
        // Grow the backing array when it is full
        if (count == items.length) {
            Object[] grown = new Object[count * 2];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }
        items[count++] = item;
    }

    public final Object get(int index) {
        return (items[index]);
    }

    public final int size() {
        return (count);
    }
}
