package com.torvato.novusapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.torvato.novusapp.testkit.Phone;

/**
 * The battle's rules on the running game's TurnManager, on flat ground at row 400, while the
 * menu shows: blasts, shields, deaths and turn order, each weapon, mines, crystals, forts,
 * drowning and the CPU's aim and target.
 */
public class BattleRulesTest {

	static TurnManager t;

	/** A new battle of the mode given on flat ground; worms 0, 1 are team 0's, 2, 3 team 1's. */
	static void battle(int mode) {
		for (int i = 0; i < 1024 * 512; i++) {
			BattleScene.cells[i] = (byte) (i >> 10 < 400 ? 1 : 0);
		}
		GameCanvasView.optionsScreen.panelIndex = -1;
		GameLogic.mode = mode;
		Start.seed(1);
		t.setup();
		GameCanvasView.gameWorld.setAim(0);
	}

	static void put(int i, int x) {
		t.wx[i] = x << 8;
		t.wy[i] = 399 << 8;
		t.vx[i] = 0;
		t.vy[i] = 0;
	}

	static int shots(int weapon) {
		int n = 0;
		for (int[] s : t.shots) {
			n += s[4] == weapon ? 1 : 0;
		}
		return n;
	}

	static int[] object(int type, int team) {
		for (int[] o : t.objects) {
			if (o[2] > 0 && o[3] == type && o[4] == team) {
				return o;
			}
		}
		return null;
	}

	static void use(int weapon) {
		t.turnTeam = t.team[t.current];
		t.weapon[t.turnTeam] = weapon;
		t.fireWeapon();
	}

	@Test
	public void blastsWeaponsModesTurnsAndTheCpu() throws Exception {
		Start.toMainMenu();
		t = GameCanvasView.turnManager;

		// A blast digs a crater, hurts by distance, halved behind the team's shield generator, and throws.
		battle(6);
		put(0, 300);
		put(1, 600);
		put(2, 340);
		put(3, 800);
		t.blast(340, 392, 24, 40);
		assertFalse(TurnManager.solid(340, 405));
		assertEquals("out of reach", 100, t.hp[0]);
		assertEquals("halved by the shield", 100 - 40 * 31 / 32 / 2, t.hp[2]);
		assertTrue("thrown", t.vy[2] < 0);
		int[] shield = object(TurnManager.SHIELD, 1);
		t.blast(shield[0], shield[1] - 12, 10, 100);
		assertFalse(t.shielded(1));
		t.blast(800, 391, 24, 40);
		assertEquals("full damage without it", 60, t.hp[3]);

		// A worm at 0 health dies once all settles; the turn passes to the other team's living worm.
		t.hp[2] = 0;
		t.state = 2;
		for (int n = 0; n < 300 && t.turnTeam == 0; n++) {
			t.update();
		}
		assertTrue(t.dead[2]);
		assertEquals(1, t.turnTeam);
		assertEquals(3, t.current);
		assertEquals(600, t.timer);

		// Laser: the first worm on the line; punch: the worm ahead, thrown away.
		t.current = 0;
		t.dir[0] = 1;
		t.aim = 0;
		put(0, 300);
		put(3, 360);
		use(TurnManager.LASER);
		assertEquals(30, t.hp[3]);
		put(3, 315);
		use(TurnManager.PUNCH);
		assertEquals(0, t.hp[3]);
		assertTrue(t.vx[3] > 0);

		// Teleport and girder at the cursor; backflip throws backwards.
		t.cursorX = 500;
		t.cursorY = 300;
		use(TurnManager.TELEPORT);
		assertEquals(500, t.wx[0] >> 8);
		t.cursorX = 200;
		t.cursorY = 380;
		use(TurnManager.GIRDER);
		assertTrue(TurnManager.solid(200, 380));
		put(0, 300);
		use(TurnManager.BACKFLIP);
		assertTrue(t.vx[0] < 0 && t.vy[0] < 0);

		// Excavator digs a tunnel ahead as the worm walks; jetpack lifts while up is held.
		put(0, 150);
		use(TurnManager.EXCAVATOR);
		for (int n = 0; n < 40; n++) {
			t.update();
		}
		assertTrue(t.wx[0] >> 8 > 180);
		assertFalse(TurnManager.solid(165, 395));
		put(0, 150);
		use(TurnManager.JETPACK);
		GameCanvasView.upPressed = true;
		for (int n = 0; n < 20; n++) {
			t.update();
		}
		GameCanvasView.upPressed = false;
		assertTrue(t.wy[0] >> 8 < 390);

		// Cluster bomb and banana throw 4 and 5 fragments; airstrike drops 3 missiles; the sheep walks.
		battle(2);
		t.explode(new int[] { 500 << 8, 390 << 8, 0, 0, TurnManager.CLUSTER, 0, 16, 25, 0 });
		assertEquals(4, shots(TurnManager.FRAGMENT));
		t.explode(new int[] { 500 << 8, 390 << 8, 0, 0, TurnManager.BANANA, 0, 28, 40, 0 });
		assertEquals(9, shots(TurnManager.FRAGMENT));
		battle(2);
		put(0, 300);
		t.cursorX = 700;
		use(TurnManager.AIRSTRIKE);
		assertEquals(3, shots(TurnManager.MISSILE));
		battle(2);
		put(0, 100);
		put(1, 400);
		put(2, 700);
		put(3, 900);
		t.dir[0] = 1;
		use(TurnManager.SHEEP);
		int[] sheep = t.shots[0];
		for (int n = 0; n < 20; n++) {
			t.moveShot(sheep, false);
		}
		assertEquals(128, sheep[0] >> 8);
		t.moveShot(sheep, true);
		assertEquals("fire sets it off", -1, sheep[4]);

		// A mine arms, then goes off under a worm.
		battle(2);
		put(0, 100);
		put(1, 200);
		put(2, 800);
		put(3, 900);
		t.addObject(600, TurnManager.ARMED_MINE, -1, 1);
		put(1, 604);
		for (int n = 0; n < 40; n++) {
			t.updateObjects();
		}
		assertEquals("arming", 100, t.hp[1]);
		t.updateObjects();
		assertTrue(t.hp[1] < 100);

		// Drowning: a worm that lands on ground under the water line dies there.
		for (int y = 400; y < 480; y++) {
			BattleScene.carveVertical(900, y, y);
		}
		put(3, 900);
		for (int n = 0; n < 100 && !t.dead[3]; n++) {
			t.moveWorm(3);
		}
		assertTrue(t.dead[3]);

		// The CPU finds an angle and power that land on the nearest enemy.
		put(0, 500);
		put(1, 100);
		put(2, 700);
		t.current = 2;
		t.turnTeam = 1;
		t.plan();
		assertEquals(TurnManager.BAZOOKA, t.weapon[1]);
		assertEquals(-1, t.dir[2]);
		assertTrue(t.simulate(t.aim, t.cpuCharge, 500, 393) < 16);

		// Surrender: the other team wins.
		t.current = 0;
		use(TurnManager.SURRENDER);
		assertTrue(t.checkOver());
		assertEquals(1, t.winner);

		// Of three teams, the CPU aims past the one that surrendered at the nearest still in the battle.
		battle(2);
		MenuScreen.optionValues = new int[] { 0, 2, 2, 1 };
		GameCanvasView.optionsScreen.panelIndex = 13;
		t.setup();
		put(0, 550);
		put(1, 560);
		put(2, 500);
		put(4, 300);
		put(5, 950);
		t.current = 0;
		use(TurnManager.SURRENDER);
		t.current = 2;
		t.turnTeam = 1;
		t.plan();
		assertEquals(-1, t.dir[2]);
		assertTrue(t.simulate(t.aim, t.cpuCharge, 300, 393) < 16);

		// Crystals: two picked up win; forts: a fort destroyed puts its team out.
		battle(5);
		put(0, 100);
		put(1, 200);
		put(3, 900);
		put(2, 384);
		t.updateObjects();
		put(2, 512);
		t.updateObjects();
		assertEquals(2, t.crystals[1]);
		assertTrue(t.checkOver());
		assertEquals(1, t.winner);
		battle(7);
		assertFalse(t.checkOver());
		int[] fort = object(TurnManager.FORT, 1);
		t.blast(fort[0], fort[1] - 12, 10, 200);
		assertTrue(t.checkOver());
		assertEquals(0, t.winner);
		Phone.shows("the menu runs on", 40, Start.rowY(0, 7) - 12, 100, 14, 0xFF0000);
	}
}
