package com.torvato.novusapp;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The 240 x 320 canvas and loop that show the scene effects one at a time; each key press steps
 * to the next effect.
 */
public final class Engine extends GameCanvas implements Runnable
{
	public static Engine screen;
	public static SceneEffects effects;

	static Random randomizer = new Random();

	/** 0..5 the waving flag of that colour set, 6 rain, 7 snow, 8 picture scroller, 9 fireworks. */
	static int effect;
	static int scrollMode;
	static boolean running;
	static boolean stepPressed;

	public Graphics graphics;

	public Engine()
	{
		super(false);
		setFullScreenMode(true);
		graphics = getGraphics();

		SceneEffects.initSineTable();
		effects = new SceneEffects();
		effects.initPalette();

		try
		{
			effects.loadTexture(0, Image.createImage("/texture0.png"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		effects.loadSceneData(0, "/scene0.dat");
		effects.loadSceneData(1, "/scene1.dat");
	}

	/** A whole number in 0..n-1. */
	public static int random(int n)
	{
		return randomizer.nextInt(n);
	}

	protected void keyPressed(int keyCode)
	{
		stepPressed = true;
	}

	public void run()
	{
		running = true;

		while (running)
		{
			if (stepPressed)
			{
				stepPressed = false;
				effect = (effect + 1) % 10;

				if (effect == 6 || effect == 7)
				{
					effects.initParticles(128, effect - 6);
				}
				else if (effect == 8)
				{
					scrollMode = 0;
					SceneEffects.initScroll(scrollMode, 16, 0xFFFF00, 0xFF0000, 0x0000FF, 0x00FFFF);
				}
			}

			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, 320);

			if (effect < 6)
			{
				effects.drawWaves(graphics, effect, 120, 160, 0, 0, 0, 49152, 49152, 65536);
			}
			else if (effect < 8)
			{
				effects.updateParticles(0, 0, 0);
				effects.drawParticles();
			}
			else if (effect == 8)
			{
				// A picture that has slid out (state 3) restarts with the next of the four modes.
				if (SceneEffects.state == 3)
				{
					scrollMode = (scrollMode + 1) & 3;
					SceneEffects.initScroll(scrollMode, 16, 0xFFFF00, 0xFF0000, 0x0000FF, 0x00FFFF);
				}

				SceneEffects.drawScroller(graphics);
			}
			else
			{
				effects.updateSparkBursts();
				effects.drawSparks(graphics);
			}

			flushGraphics();

			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
}
