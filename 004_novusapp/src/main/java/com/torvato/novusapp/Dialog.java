package com.torvato.novusapp;

/**
 * The text box that GameCore.text wraps and draws: its bounds and the string shown in it.
 */
public final class Dialog {

	static int x, y, width, height;
	static int textId = -1;

	public static void setBounds(int x, int y, int w, int h) {
		Dialog.x = x;
		Dialog.y = y;
		Dialog.width = w;
		Dialog.height = h;
	}

	/** The string id shown in the box; font 0 is the only font. */
	public static void setText(int id, int font) {
		textId = id;
	}
}
