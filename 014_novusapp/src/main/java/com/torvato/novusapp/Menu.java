package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * The main menu (a free game, the game of four landings, exit), the pause menu (resume, quit to
 * the main menu), the loading screen and the soft-key icons. Up and down choose, fire or the
 * right soft key takes the choice.
 */
final class Menu {

	static final int MAIN = 1, PAUSE = 2;

	/** The menu shown, or 0 while a game runs. */
	int open;
	int selected;

	/** Leaves the game for the pause menu, with quit chosen when quitSelected. */
	void openPause(boolean quitSelected) {
		open = PAUSE;
		selected = quitSelected ? 1 : 0;
		Game.interrupted = false;
	}

	/** Back to the main menu, with the ended game's mode chosen. */
	void endGame(boolean limited) {
		open = MAIN;
		selected = limited ? 1 : 0;
	}

	void update() {
		int items = open == MAIN ? 3 : 2;
		if (Game.pressed(Game.KEY_UP)) {
			selected = (selected + items - 1) % items;
		}
		if (Game.pressed(Game.KEY_DOWN)) {
			selected = (selected + 1) % items;
		}
		if (!Game.selectPressed()) {
			return;
		}
		if (open == PAUSE) {
			Game.interrupted = false;
			open = selected == 0 ? 0 : MAIN;
			selected = 0;
		} else if (selected == 2) {
			NovusMidlet.midlet.destroyApp(true);
		} else {
			Game.newGame(selected == 1);
			open = 0;
		}
	}

	void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Globals.viewWidth, Globals.viewHeight);
		int x = Globals.viewWidth >> 1;
		Game.font.drawText(g, open == MAIN ? 0 : 4, x, 40, Graphics.TOP | Graphics.HCENTER, 1);
		int first = open == MAIN ? 1 : 5;
		for (int i = 0; i < (open == MAIN ? 3 : 2); i++) {
			if (i == selected) {
				g.setColor(0xA00000);
				g.fillRect(x - 70, 88 + i * 24, 140, 20);
			}
			Game.font.drawText(g, first + i, x, 90 + i * 24, Graphics.TOP | Graphics.HCENTER, 1);
		}
		drawSoftKeys(g, -1, 0);
	}

	void drawLoading(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Globals.viewWidth, Globals.viewHeight);
		int x = Globals.viewWidth >> 1;
		Game.font.drawText(g, 7, x, 80, Graphics.TOP | Graphics.HCENTER, 1);
		g.setColor(0xFFFFFF);
		g.drawRect(x - 51, 109, 101, 7);
		g.setColor(0xFFFF00);
		g.fillRect(x - 50, 110, Game.level.built * 100 / Level.WIDTH, 6);
	}

	/** The right soft key's icon frame at the bottom right; every caller leaves the left corner empty (-1). */
	void drawSoftKeys(Graphics g, int leftIcon, int rightIcon) {
		Game.renderer.drawSprite(g, Game.softKeySprite, Globals.viewWidth - 10, Globals.viewHeight - 2, rightIcon, 0);
	}
}
