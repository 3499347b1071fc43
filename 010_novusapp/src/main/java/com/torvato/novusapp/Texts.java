package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * The Graphics of the paint in progress, set by the canvas before anything draws text.
 */
final class Texts {

    static Graphics graphics;
}
