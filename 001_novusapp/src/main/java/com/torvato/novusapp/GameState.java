/*
 * Base game state whose hooks do nothing and which reports itself as never blocking.
 */
package com.torvato.novusapp;

class GameState {
    void onEnter() {
    }

    void onUpdate() {
    }

    boolean isBlocking() {
        return false;
    }

    void onExit() {
    }

    void onKey(int k) {
    }

    void setVolume(int level) {
    }
}
