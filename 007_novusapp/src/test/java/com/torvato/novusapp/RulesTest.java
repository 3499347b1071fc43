package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** The rules the jobs rest on, checked on the running game's own objects; last the error screen. */
public class RulesTest {

	static int top(int x) {
		int y = 0;
		while (y < 512 && BattleScene.getCellValue(x, y) != 0) {
			y++;
		}
		return y;
	}

	@Test
	public void terrainRecordsMinigameSlipsTextAndTheErrorScreen() throws Exception {
		Start.toMainMenu();

		// The landscape: ground laid, then carved deeper in the four regions, then drawn in strips.
		BattleScene world = GameCanvasView.gameWorld;
		world.pause();
		assertFalse(world.runGenerationStep());
		int[] before = new int[1024];
		for (int x = 0; x < 1024; x++) {
			before[x] = top(x);
		}
		int calls = 1;
		int deeper = 0;
		while (!world.runGenerationStep()) {
			calls++;
		}
		assertEquals("22 steps fill the loading bar", 21, calls);
		for (int x = 0; x < 1024; x++) {
			assertTrue("carving only opens ground", top(x) >= before[x]);
			deeper += top(x) > before[x] ? 1 : 0;
		}
		assertTrue("the carve reaches most columns", deeper > 512);
		TurnManager turns = GameCanvasView.turnManager;
		assertTrue(turns.checkCollision(300, 0, 300, 511));
		assertEquals(300, turns.tileX);
		assertEquals("the first solid cell going down", top(300), turns.tileY);
		assertFalse("the sky holds nothing", turns.checkCollision(0, 5, 1023, 5));

		// The save record: version 1 restores the progress; any other version is no save.
		RecordStore store = RecordStore.openRecordStore("WORMS2008RMS", true);
		byte[] record = new byte[512];
		record[0] = 1;
		record[1] = 5;
		record[5] = 6;
		record[13] = 1;
		record[14] = 1;
		record[18] = 1;
		store.addRecord(record, 0, 512);
		assertTrue(MenuScreen.loadRecord());
		assertEquals(5, MenuScreen.currentLevel);
		assertTrue(MenuScreen.soundOn);
		assertFalse(MenuScreen.musicOn);
		record[0] = 2;
		store = RecordStore.openRecordStore("WORMS2008RMS", false);
		store.setRecord(1, record, 0, 512);
		assertFalse(MenuScreen.loadRecord());
		RecordStore.deleteRecordStore("WORMS2008RMS");
		MenuScreen.currentLevel = 0;

		// Missile defence: a missile off either side is freed.
		GameScreen.enemyMissiles[0] = new int[] {-10 << 16, 100 << 16, 0, 1 << 16, 90, 300, 0};
		GameScreen.interceptors[0] = new int[] {200 << 16, 100 << 16, 1 << 16, -1 << 16, 90, 0, 0};
		((GameScreen) GameCanvasView.phaseScreens[1]).updateMissiles();
		assertEquals(0, GameScreen.enemyMissiles[0][3]);
		assertEquals(0, GameScreen.interceptors[0][3]);

		// Invaders: a falling brick's own frame wraps after 17.
		GameScreen2 invaders = new GameScreen2();
		invaders.start(false);
		invaders.aimCol = 0;
		invaders.aimRow = 0;
		invaders.bricks[5][4] = new int[] {100, 100, 16, 5, 0, 0, 0, 0};
		invaders.update();
		assertEquals(0, invaders.bricks[5][4][2]);

		// Lander: a new game starts flying, whatever phase the last one was left in.
		LandscapeScreen.phase = 3;
		new LandscapeScreen().start(false);
		assertEquals(1, LandscapeScreen.phase);

		// Paragraphs: true once the last line is inside the area.
		javax.microedition.lcdui.Graphics g = Image.createImage(180, 320).getGraphics();
		assertTrue(GameCanvasView.levelLoader.drawParagraph(g, 20, 4, 16, 172, 100, 16, 0, 0, 0));
		assertFalse(GameCanvasView.levelLoader.drawParagraph(g, 124, 4, 16, 172, 100, 16, 0, 0, 0));

		// The error screen: red with the code, the right soft key ends the game.
		GameCanvasView.errorException = new Exception("test");
		GameCanvasView.errorCode = 3;
		Phone.waitFor("the error screen", () -> Phone.count(0, 0, 180, 320, 0xFF0000) > 40000);
		assertEquals(7, GameCanvasView.gamePhase);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor("the game loop to end", () -> !GameCanvasView.gameThread.isAlive());
	}
}
