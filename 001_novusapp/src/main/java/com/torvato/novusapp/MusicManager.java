package com.torvato.novusapp;

/**
 * Holds a single player slot; every loop runs once, so only players[0] is consulted.
 */
final class MusicManager {

    final String[] themeFiles;
    GameState[] players;
    GameState currentPlayer;

    /**
     * With sound on, starts players[0]; otherwise calls stopPlayers.
     */
    final void playTheme(int theme) {
        if (MainMenu.soundOn) {
            this.startPlayer(this.players[0]);
        } else {
            GameEngine.sound.stopPlayers();
        }
    }

    final void startPlayer(GameState player) {
        if (player == null) {
            return;
        }
        boolean blocking = false;

        for(int index = 0; index < 1; ++index) {
            if (this.players[0] != null && this.players[0].isBlocking()) {
                blocking = true;
                break;
            }
        }

        // A blocking players[0] suppresses the start entirely. Otherwise it acts only when no
        // player is current or the given one is current, and then clears currentPlayer.
        if (blocking) {
            return;
        } else if (this.currentPlayer == null || this.currentPlayer == player) {
            player.onUpdate();

            if (player == this.currentPlayer) {
                this.currentPlayer = null;
            }

        }
    }

    /**
     * Exceptions from onExit are printed, not thrown.
     */
    final void stopPlayers() {
        try {
            for(int index = 0; index < 1; ++index) {
                if (this.players[0] != null) {
                    this.players[0].onExit();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    MusicManager() {
        this.players = new GameState[1];
        this.themeFiles = new String[]{"theme.mid"};
        instance = this;
    }

    static MusicManager instance;
}
