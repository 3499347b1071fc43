/*
 * Abstract screen contract: start resets, update ticks, render draws; leaving is allowed by
 * default.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

abstract class BaseScreen 
{
	abstract void start(boolean attract);


	abstract void update();

	abstract void render(Graphics graphics);
	
	public boolean canLeave() {	return true; }
	abstract void drawSoftKeys();
}
