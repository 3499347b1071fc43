package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * The Graphics of the frame being painted, set by the canvas before each paint.
 */
final class Text {

	static Graphics graphics;
}
