package com.torvato.novusapp;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One looping MIDI theme played through javax.microedition.media. A handset or host that cannot
 * play it leaves the game silent: every media failure is swallowed.
 */
final class SoundPlayer extends GameState {

	private Player player;

	SoundPlayer(String fileName) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream("/" + fileName), "audio/midi");
			player.realize();
			player.prefetch();
			player.setLoopCount(-1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void setVolume(int level) {
		try {
			((VolumeControl) player.getControl("VolumeControl")).setLevel(level);
		} catch (Exception e) {
		}
	}

	/**
	 * Starts the theme.
	 */
	void onUpdate() {
		try {
			player.start();
		} catch (Exception e) {
		}
	}

	/**
	 * True while the theme plays, so MusicManager does not start it twice.
	 */
	boolean isBlocking() {
		return player != null && player.getState() == Player.STARTED;
	}

	void onExit() {
		try {
			player.stop();
		} catch (Exception e) {
		}
	}
}
