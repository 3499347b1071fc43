package com.torvato.novusapp;

/**
 * The text box: the area and the string id that TextRenderer.layoutPage wraps and drawPage draws.
 */
public final class SoundFx {
	public static int x, y, width, height;
	public static int textId;
	/** Draws text 69 in place of /vs.png between the team panels. */
	public static boolean useTextVersus;

	public static void setTextArea(int x, int y, int width, int height) {
		SoundFx.x = x;
		SoundFx.y = y;
		SoundFx.width = width;
		SoundFx.height = height;
	}

	/** The second value is the page to start at; every caller shows the first page (0). */
	public static void loadText(int id, int page) {
		textId = id;
	}
}
