/*
 * Declares no members, so implementing it adds nothing.
 */
package com.meldador.game;

public interface GameEvents {
}
