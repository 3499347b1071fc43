package com.torvato.novusapp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class NovusMidlet extends MIDlet
{
	public void startApp()
	{
		// startApp runs again on every resume, so only the first call builds the canvas and loop.
		if (Engine.screen == null)
		{
			Engine.screen = new Engine();
			Display.getDisplay(this).setCurrent(Engine.screen);
			new Thread(Engine.screen).start();
		}
	}

	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		Engine.running = false;
	}
}
