package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/** The Graphics of the frame being painted; Game sets it before anything is drawn. */
final class Screen {
    static Graphics graphics;
}
