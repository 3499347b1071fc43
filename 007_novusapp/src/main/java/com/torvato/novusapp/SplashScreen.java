/*
 * Splash screen with a centred logo over a white strip and scrolling text below. loadResources
 * loads the logo, sets a small text area and reads four application properties, keeping the fourth
 * as moreGamesUrl. openLink switches to a larger text area and handles keys. Confirm clears
 * MenuScreen.introActive and requests a reset; back passes moreGamesUrl to platformRequest and
 * clears GameCanvasView.running. paint draws the frame and, once openLink has run, the text.
 */
package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class SplashScreen 
{
	static Image logo;
	static int stage = 1;
	public static String moreGamesUrl;
	static boolean linkRequested = false;
	static int frameCounter;
	public static final void loadResources()
	{
		try
		{
			// A failed load is ignored and leaves logo as it was.
			logo = Image.createImage("/thq-logo_gmgw.png");
		}
		catch (Exception e)
		{
		}
		stage = 1;
		SplashScreen.setupViewport();
		
		try
		{
			((MIDlet)NovusMidlet.instance).getAppProperty("GMG_Property_1");
		}
		catch (Exception e)
		{
		}
		
		try	
		{
			((MIDlet)NovusMidlet.instance).getAppProperty("GMG_Property_2");
		}
		catch (Exception e)
		{
		}
		
		try	
		{
			((MIDlet)NovusMidlet.instance).getAppProperty("GMG_Property_3");
		}
		catch (Exception e)
		{
		}	
			
		try	
			{
				moreGamesUrl = ((MIDlet)NovusMidlet.instance).getAppProperty("GMG_Property_4");
			}
		catch (Exception e)
			{
			}
		
	}
	private static void setupViewport()
	{	
		// Text area is the strip from y 232 to 276, with one entry.
		ScrollMarkers.setArea(2, 232, 176, 44);
		ScrollMarkers.addPoint(143, 0);
	}
	public static final void openLink()
	{
		linkRequested = true;
		// Each call replaces the entries and resets scrolling to 0; this area runs from y 56 to
		// the bottom edge at 320.
		ScrollMarkers.setArea(2, 56, 176, 264);
		ScrollMarkers.addPoint(143, 0);
		if (!linkRequested) return;
		if (GameCanvasView.consumeConfirmKey())
		{
			MenuScreen.introActive = false;	
			GameCanvasView.resetRequested = true;
		}
		if (GameCanvasView.consumeBackKey())
		{
			try 
			{
				((MIDlet)NovusMidlet.instance).platformRequest(moreGamesUrl);
				GameCanvasView.running = false;
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	public static final void paint(Graphics graphics)
	{

	graphics.setColor(0);
	graphics.fillRect(0, 0, 180, 320);
	graphics.setColor(255, 255, 255);
	graphics.fillRect(0, 0, 180, 32);
	// 90 minus half the logo width centres it across the 180 px screen.
	graphics.drawImage(logo, 90 - (logo.getWidth() >> 1), 2, Graphics.LEFT | Graphics.TOP);
	// The 0x1FF mask wraps the counter to 0..511.
	frameCounter++;
	frameCounter &= 0x1FF;
	// Together with the guarded call below, the text is drawn whenever openLink has run; for stage
	// 4 it is drawn outside the try.
	if (linkRequested && stage == 4) ScrollMarkers.drawAll(graphics);

		try
		{
			if (stage != 4 && linkRequested)
				ScrollMarkers.drawAll(graphics);
		}
		catch (Exception e)
		{
		}

		GameCanvasView.mainMenu.paintSoftKeys(graphics, 2, 0);
	}
}
