/*
 * Plays a one-player battle on the emulated phone, checking each step through the game's shared
 * static objects and by counting screen pixels. It checks the seeded map first, then a whole turn:
 * free look, walking, jumping, aiming, charging and firing a missile. After that it checks the
 * CPU's reply, the new timer and wind, and a turn ended by the timer. Each step waits for team 0's
 * active unit to take keys again, because the game runs on its own thread.
 */
package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/** One player against the CPU: the level, moving, aiming, firing, the CPU's turn and the timer. */
public class BattleTest {

	@Test
	public void onePlayerAgainstTheCpu() throws Exception {
		// toBattle seeds the game's Random before the game starts, so the map and its objects are
		// the same on every run.
		Start.toBattle(0);
		SquadManager squads = GameEngine.hudRenderer;
		GameScene scene = GameEngine.landscapeRenderer;

		// Counts every cell of the 256 x 128 map whose state is not 1; the other tests treat state
		// 1 as open, so this is the ground.
		int solid = 0;
		for (int x = 0; x < 256; x++) {
			for (int y = 0; y < 128; y++) {
				solid += LandscapeRenderer.pixelState(x, y) == 1 ? 0 : 1;
			}
		}
		// Ground must cover more than 2000 of the 32768 cells and leave more than 2000 open.
		assertTrue("a landscape with land and sky: " + solid, solid > 2000 && solid < 256 * 128 - 2000);
		// Sums field 2 of every map object by its type in field 7. The array has 16 slots, so each
		// type must be below 16.
		int[] objects = new int[16];
		for (int[] unit : GameEngine.optionsScreen.units) {
			objects[unit[7]] += unit[2];
		}
		assertEquals("two mines", 2, objects[0]);
		assertEquals("two crates", 2, objects[1]);
		assertEquals("two oil drums", 2, objects[4]);
		for (int team = 0; team < 2; team++) {
			for (int unit = 0; unit < 3; unit++) {
				// Field 4 of every unit of both teams starts at 100; the map objects test reads a
				// drop in it as damage.
				assertEquals(100, squads.cells[team][unit][4]);
			}
		}

		Start.turnOf(0);
		// The turn timer starts at 60 seconds. The lower bound leaves room for the time spent
		// waiting for the turn.
		assertTrue(squads.getRemainingSeconds() > 50 && squads.getRemainingSeconds() <= 60);

		// The health box is drawn 10 px left of the unit and 24 px above it, 2 px higher on
		// screen. At least 48 red pixels must show in a 16 x 10 area there.
		int labelX = GameEngine.spriteLoader.toScreenX(squads.getActiveX()) - 10;
		int labelY = GameEngine.spriteLoader.toScreenY(squads.getActiveY() - 24) - 2;
		Phone.waitFor("the health box over the unit in view", () -> Phone.count(labelX, labelY, 16, 10, 0xFF0000) >= 48);

		// Key 1 switches the scene to free look, where the arrows move the view instead of the
		// unit.
		Phone.press('1');
		Phone.waitFor("free look", () -> scene.mode == GameScene.MODE_MENU);
		int viewX = GameEngine.spriteLoader.getCenterX();
		Start.hold(Phone.LEFT, 400);
		// The view must move more than 16 px left, while the turn stays with team 0.
		Phone.waitFor("the view scrolled", () -> GameEngine.spriteLoader.getCenterX() < viewX - 16);
		assertEquals("the unit stays", 0, squads.activeTeam);
		// Key 1 again leaves free look.
		Phone.press('1');
		Start.turnOf(0);

		int x = squads.getActiveX();
		Start.hold(Phone.LEFT, 150);
		Thread.sleep(200);
		// If the unit has not moved after 200 ms, it is walking against something on its left, so
		// the test tries walking right.
		if (squads.getActiveX() == x) {
			Start.hold(Phone.RIGHT, 150);
		}
		Phone.waitFor("a walk", () -> squads.getActiveX() != x);

		Start.turnOf(0);
		int y = squads.getActiveY();
		// Key 7 jumps. Screen y grows downward, so the unit must rise more than 3 px.
		Start.hold('7', 150);
		Phone.waitFor("a jump", () -> squads.getActiveY() < y - 3);

		// Lets the jump land before the next turnOf.
		Thread.sleep(1500);
		Start.turnOf(0);
		int angle = squads.aimAngle;
		Start.hold(Phone.UP, 500);
		Phone.waitFor("the crosshair turns", () -> squads.aimAngle != angle);

		// levelCounts[team][2][0] is team 0's stock of weapon 2, the missile.
		int missiles = Controls.levelCounts[0][2][0];
		// The charge grows only while fire is held. It is released once the fill passes 60, and
		// the shot should then use a missile.
		Phone.display().keyPressed(Phone.FIRE);
		Phone.waitFor("the charge", () -> scene.getFillAmount() > 60);
		Phone.display().keyReleased(Phone.FIRE);
		Phone.waitFor("the missile fired", () -> Controls.levelCounts[0][2][0] < missiles && GameEngine.demoScreen.type == 2);

		int cpuMissiles = Controls.levelCounts[1][2][0];
		Phone.waitFor("the CPU's turn", () -> squads.activeTeam == 1);
		// The wind is 0 while the CPU has its turn.
		assertEquals("no wind on the CPU's turn", 0, scene.getPower());
		Phone.waitFor("the CPU fires", () -> Controls.levelCounts[1][2][0] < cpuMissiles);

		Start.turnOf(0);
		assertTrue("a new timer", squads.getRemainingSeconds() >= 57);
		int newWind = scene.getPower();
		// Each new turn draws a new wind between -100 and 100.
		assertTrue("a wind of -100..100 again", newWind >= -100 && newWind <= 100);

		// The private deadline is moved to one second from now, so the timer runs out without
		// waiting a full minute.
		Field deadline = SquadManager.class.getDeclaredField("deadline");
		deadline.setAccessible(true);
		deadline.setLong(squads, System.currentTimeMillis() + 1000);
		Phone.waitFor("the timer ends the turn", () -> squads.activeTeam == 1);
	}
}
