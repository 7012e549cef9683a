package com.meldador.core;

public final class GameStatics {
    public static final void cleanup() {
        // Let go of what the screen left behind
        System.gc();
    }
}
