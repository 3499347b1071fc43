package com.torvato.novusapp;

/**
 * View and game settings shared by the screen, the renderer and the landscape.
 */
final class Globals {

	/** Moves the camera's look point right of the followed position, in pixels. */
	static int viewOffset;
	static int viewWidth = 176;
	static int viewHeight = 204;

	static int progress;
	static int gameMode;

	/** Particle type of the jet smoke. */
	static int smokeParticle;
}
