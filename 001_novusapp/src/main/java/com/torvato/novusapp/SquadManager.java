/*
 * Runs the squad side of a turn-based artillery match: up to four teams of units live in cells,
 * indexed by team, unit slot and field. spawnTeam places units on terrain, update advances one
 * tick and draw renders it. update first runs a timed state machine that applies each unit's
 * pending damage and then passes the turn. It then moves every unit under gravity and acts on its
 * state code, from keys or from adjustAim for a CPU team. applyExplosion turns a blast into
 * knockback and pending damage and sets actionTimer so the next update resolves it. Loop indices
 * are fields, so adjustAim reads the teamLoop and unitLoop that update has set.
 */
package com.torvato.novusapp;

public final class SquadManager {
	/**
	 * Living units per team, rebuilt by updateRoundState from field 4 of each slot; reset sets
	 * every entry to 3. Teams with skipTurn set are counted as zero.
	 */
	private int aliveCount[] = new int[4];

	/**
	 * Switches a unit to a sprite type and derives its frame count in field 8 from
	 * frameInfo[type][5], halved when frameInfo[type][6] is positive; for example 6 frames with a
	 * positive flag give 3. The current frame in field 3 is forced back to 0 when the sprite has
	 * fewer than 3 frames or the old index is past the new count, so a stale index from another
	 * animation is never drawn.
	 */
	private void applyUnitType(int team, int unit, int type) {
		cells[team][unit][7] = type;
		if (GameEngine.spriteLoader.frameInfo[type][6] > 0)
			cells[team][unit][8] = GameEngine.spriteLoader.frameInfo[type][5] >> 1;
		else
			cells[team][unit][8] = GameEngine.spriteLoader.frameInfo[type][5];

		if (GameEngine.spriteLoader.frameInfo[type][5] < 3)
			cells[team][unit][3] = 0;

		if (cells[team][unit][3] >= cells[team][unit][8])
			cells[team][unit][3] = 0;
	}

	/**
	 * Steps the frame in field 3 and wraps it at the count in field 8; with a count of 3 the
	 * sequence runs 0, 1, 2, 0. Nothing moves while GameEngine.renderPass is set.
	 */
	private void advanceFrame(int team, int unit) {
		if (GameEngine.renderPass)
			return;

		cells[team][unit][3]++;

		if (cells[team][unit][3] >= cells[team][unit][8])
			cells[team][unit][3] = 0;
	}

	/**
	 * Empties a team before it is spawned: unit count zero, human control, no skipped turn and a
	 * score of zero.
	 */
	public final void resetTeam(int team) {
		unitCounts[team] = 0;
		cpuControlled[team] = false;
		skipTurn[team] = false;
		teamScores[team] = 0;

		// teamOfSlot maps the team to itself, so sprite tables indexed through it pick this team's
		// set. Only the first 8 of the 16 slots are cleared, matching the 8-unit cap in spawnTeam;
		// -100000 in field 4 marks a slot as not alive, and fields 12 and 13 clear the damage
		// display and any pending damage.
		for (teamOfSlot[team] = team, slotIndex = 0; slotIndex < 8; slotIndex++) {
			cells[team][slotIndex][4] = -100000;
			cells[team][slotIndex][12] = 0;
			cells[team][slotIndex][13] = 0;
		}
	}

	/**
	 * Compares the squared distance from the active unit to the point against 9216, a radius of 96
	 * pixels, so no square root is needed; for example dx 60 and dy 70 give 3600 + 4900 = 8500,
	 * which is inside. The deltas are kept in fields.
	 */
	public final boolean isWithinRange(int x, int y, int range) {
		probeDx = x - cells[activeTeam][activeUnit][0];
		probeDy = y - cells[activeTeam][activeUnit][1];
		if (9216 >= probeDx * probeDx + probeDy * probeDy)
			return true;
		else
			return false;
	}

	/**
	 * Places unitsPerTeam new units for the team, each on a random terrain column, and records
	 * whether the team is CPU controlled.
	 */
	public final void spawnTeam(int team, boolean cpu) {
		cpuControlled[team] = cpu;
		skipTurn[team] = false;

		for (attemptIndex = 0; attemptIndex < unitsPerTeam; attemptIndex++) {
			// Find spawn position
			spawnFound = false;
			while (!spawnFound) {
				// Only columns with a positive entry in LandscapeRenderer.columnHeights are tried;
				// otherwise another random column is drawn, with no limit on attempts.
				spawnX = GameEngine.nextRandom(254) + 1;
				if (LandscapeRenderer.columnHeights[spawnX] > 0) {
					scanY = 0;
					// Scans down from the top until any of three neighbouring columns is solid, so
					// a unit is not placed on a one-pixel spike. Because isSolid is false below
					// row 127, a column without ground runs on to the 400 limit.
					while (!isSolid(spawnX + 1, scanY) && scanY < 400
							&& !isSolid(spawnX - 1, scanY) && scanY < 400
							&& !isSolid(spawnX, scanY) && scanY < 400)
						scanY++;
					// Backs up one row so the unit stands in the open pixel right above the
					// ground. A column with no ground ends at 399 and is rejected by the row check
					// below, as is ground in the very top row.
					scanY--;

					bestScore = (255 * 255 + 127 * 127);
					// Only rows from 1 to 93 are accepted; otherwise the search repeats with a new
					// column.
					if (scanY > 0 && scanY < 94 && bestScore >= 256) {
						spawnY = scanY;
						spawnFound = true;
					}
				}
			}
			int points = 100; // Default spawn health
			int target = team;
			// A team holds at most 8 units; later attempts still search for a spot but store
			// nothing.
			if (unitCounts[target] < 8) {
				// unitId packs slot and team as slot | team << 4; slot 2 of team 1 gives 18.
				unitId = unitCounts[target] | target << 4;
				cells[target][unitCounts[target]][0] = spawnX;
				cells[target][unitCounts[target]][1] = spawnY;
				// Field 2 is the facing: 1 for left and 0 for right, as the walking code sets it.
				// It starts random here.
				cells[target][unitCounts[target]][2] = GameEngine.nextRandom(1);
				cells[target][unitCounts[target]][3] = 0;
				cells[target][unitCounts[target]][9] = 0;
				cells[target][unitCounts[target]][4] = points;
				// Field 11 holds the unit's item type, starting at 2. Field 14 at -1 keeps the
				// indicator in draw hidden, since draw shows it only when positive.
				cells[target][unitCounts[target]][11] = 2;
				cells[target][unitCounts[target]][14] = -1;
				cells[target][unitCounts[target]][15] = 0;
				// Starts in the team's walk animation, chosen through teamOfSlot.
				applyUnitType(target, unitCounts[target],
						GameEngine.walkFrames[teamOfSlot[target]]);
				unitCounts[target]++;
			}
		}
	}

	/**
	 * Resolves a blast at a point in two passes, first over the squad's units, then over the
	 * objects held by GameEngine.optionsScreen. Squad units get knockback velocity, the reaction
	 * state 4 and negative pending damage in field 13, which update adds to health only later. If
	 * the active unit was hit, actionTimer starts that resolution on the following ticks.
	 */
	public final void applyExplosion(int explosionX, int explosionY, int radius) {
		// Squared distances for the direct hit radius and the 1.5x outer radius
		rangeSq = radius * radius;
		// With radius 16 the direct radius squared is 256, and the outer radius is 16 + 8 = 24,
		// squared 576.
		rangeSqWide = (radius + (radius >> 1))
				* (radius + (radius >> 1));

		// Iterate over all teams
		teamPass = 0;
		// pushTotal is not reset between teams, so each team's score below gets the running total
		// over every team scanned so far. Damage to the active team counts against the total,
		// damage to others for it.
		pushTotal = 0;
		targetHit = false;

		while (teamPass < teamCount) {
			// Iterate over all units in the current team
			unitPass = 0;
			// Every slot up to unitsPerTeam is scanned, dead or alive; dead units are still
			// thrown, but the field 4 check keeps them from taking damage.
			while (unitPass < unitsPerTeam) {
				// Distance from explosion center to unit base (bottom of unit)
				distSqA = (cells[teamPass][unitPass][0] - explosionX)
						* (cells[teamPass][unitPass][0] - explosionX)
						+ (cells[teamPass][unitPass][1] - explosionY)
						* (cells[teamPass][unitPass][1] - explosionY);

				// Distance from explosion center to unit head (12 pixels above
				// base)
				distSqB = (cells[teamPass][unitPass][0] - explosionX)
						* (cells[teamPass][unitPass][0] - explosionX)
						+ (cells[teamPass][unitPass][1] - 12 - explosionY)
						* (cells[teamPass][unitPass][1] - 12 - explosionY);

				// Case 1: neither base nor head within the direct hit radius
				if (distSqA > rangeSq && distSqB > rangeSq) {
					// Weaker knockback inside the outer radius
					if (distSqA <= rangeSqWide || distSqB <= rangeSqWide) {
						// Determine X velocity direction based on which side of
						// center
						if (cells[teamPass][unitPass][0] < explosionX)
							cells[teamPass][unitPass][5] = -1
									- GameEngine.nextRandom(1);
						else
							cells[teamPass][unitPass][5] = 1
									+ GameEngine.nextRandom(1);

						// Field 6 is vertical velocity, negative for upward, since update adds
						// positive gravity to it.
						cells[teamPass][unitPass][6] = -2
								- GameEngine.nextRandom(2);
						cells[teamPass][unitPass][9] = 4; // State = explosion
															// reaction

						// Flag a hit on the currently active unit
						if (teamPass == activeTeam && unitPass == activeUnit)
							targetHit = true;

						// Apply modest pending damage if unit is alive
						if (cells[teamPass][unitPass][4] >= 0) {
							// Outer ring damage is half the radius plus a random term: 8 plus the
							// draw for radius 16.
							pushAmount = GameEngine.nextRandom(5)
									+ (radius >> 1);
							cells[teamPass][unitPass][13] -= pushAmount;
							// Adjust push totals based on allegiance
							if (teamPass != activeTeam)
								pushTotal += pushAmount;
							else
								pushTotal -= pushAmount;
						}
					}
				} else {
					// Case 2: base or head within the direct hit radius →
					// high-velocity knockback
					if (cells[teamPass][unitPass][0] < explosionX)
						// Hit from the left → bias X velocity left
						cells[teamPass][unitPass][5] = -1
								- GameEngine.nextRandom(2);
					else
						// Hit from the right → bias X velocity right
						cells[teamPass][unitPass][5] = 1
								+ GameEngine.nextRandom(2);

					// Strong upward velocity
					cells[teamPass][unitPass][6] = -4
							- GameEngine.nextRandom(4);

					// State = explosion reaction
					cells[teamPass][unitPass][9] = 4;

					// Flag collision with the active unit
					if (teamPass == activeTeam && unitPass == activeUnit)
						targetHit = true;

					// Apply high pending damage if unit is alive
					if (cells[teamPass][unitPass][4] >= 0) {
						// Direct hit damage is twice the radius plus a random term: 32 plus the
						// draw for radius 16.
						pushAmount = (radius << 1) // double-radius damage baseline
								+ GameEngine.nextRandom(5);
						cells[teamPass][unitPass][13] -= pushAmount;

						// Adjust push totals based on allegiance
						if (teamPass != activeTeam)
							pushTotal += pushAmount;
						else
							pushTotal -= pushAmount;
					}

					if (GameEngine.nextRandom(100) > 50)
						GameEngine.nextRandom(1);
				}
				unitPass++;
			}

			// Apply accumulated team score penalty/bonus based on collateral
			// damage
			teamScores[teamPass] += pushTotal * 94761;
			teamPass++;
		}

		UnitManager unitManager;

		// The second pass reuses UnitManager's aimAngle, aimPower and fallSpeed fields as scratch
		// for the two squared radii and for each object's squared distance.
		unitManager = GameEngine.optionsScreen;

		unitManager.aimAngle = radius * radius;

		unitManager.aimPower = (radius + (radius >> 1)) * (radius + (radius >> 1));

		unitManager.selectedUnit = 0;

		// Objects whose field 2 is zero are skipped. Positions in fields 0 and 1 are 16.16 fixed
		// point, so >> 16 gives whole pixels before they are compared with the blast point.
		while (unitManager.selectedUnit < unitManager.units.length) {
			if (unitManager.units[unitManager.selectedUnit][2] != 0) {
				// Any exception while handling one object is swallowed, so the rest of the array
				// is still processed.
				try {
					unitManager.fallSpeed = ((unitManager.units[unitManager.selectedUnit][0] >> 16) - explosionX)
							* ((unitManager.units[unitManager.selectedUnit][0] >> 16) - explosionX)
							+ ((unitManager.units[unitManager.selectedUnit][1] >> 16) - explosionY)
							* ((unitManager.units[unitManager.selectedUnit][1] >> 16) - explosionY);

					if (unitManager.fallSpeed <= unitManager.aimAngle) {
						// Shift binds looser than subtraction, so each velocity is a whole-pixel
						// value turned into fixed point: a draw of 1 gives (-2 - 1) << 16 =
						// -196608, minus three pixels in 16.16.
						if (unitManager.units[unitManager.selectedUnit][0] >> 16 < explosionX)
							unitManager.units[unitManager.selectedUnit][4] = -2 - GameEngine
									.nextRandom(2) << 16;
						else
							unitManager.units[unitManager.selectedUnit][4] = 2 + GameEngine
									.nextRandom(2) << 16;

						// Upward launch of 12 pixels plus a random term, in 16.16 form.
						unitManager.units[unitManager.selectedUnit][5] = -12 - GameEngine
								.nextRandom(4) << 16;

						// Field 7 is the object type. Types 1, 4 and 7 are removed on any direct
						// hit. Types 5 and 8 lose 20 plus a random amount from field 8 and are
						// removed at zero. Type 9 is removed only when GameEngine.demoScreen.type
						// is 4.
						switch (unitManager.units[unitManager.selectedUnit][7]) {
						case 1:
							// Clearing field 2 deactivates the object. UnitManager.reset then runs
							// at its pixel position, the removal tally in countByType[type][1]
							// grows, and countByType[type][0] is refreshed through countType.
							unitManager.units[unitManager.selectedUnit][2] = 0;

							UnitManager
									.reset(unitManager.units[unitManager.selectedUnit][0] >> 16,
											unitManager.units[unitManager.selectedUnit][1] >> 16);

							unitManager.countByType[1][1]++;

							unitManager.countByType[1][0] = unitManager
									.countType(1);

							break;

						case 4:
							unitManager.units[unitManager.selectedUnit][2] = 0;

							UnitManager
									.reset(unitManager.units[unitManager.selectedUnit][0] >> 16,
											unitManager.units[unitManager.selectedUnit][1] >> 16);

							unitManager.countByType[4][1]++;

							unitManager.countByType[4][0] = unitManager
									.countType(4);

							break;

						case 5:
							// Field 8 is clamped at 0 before removal, so it never stays negative.
							unitManager.units[unitManager.selectedUnit][8] -= 20 + GameEngine
									.nextRandom(20);

							if (unitManager.units[unitManager.selectedUnit][8] <= 0) {
								unitManager.units[unitManager.selectedUnit][8] = 0;

								unitManager.units[unitManager.selectedUnit][2] = 0;

								UnitManager
										.reset(unitManager.units[unitManager.selectedUnit][0] >> 16,
												unitManager.units[unitManager.selectedUnit][1] >> 16);

								unitManager.countByType[5][1]++;

								unitManager.countByType[5][0] = unitManager
										.countType(5);
							}
							break;

						case 7:
							unitManager.units[unitManager.selectedUnit][2] = 0;

							UnitManager
									.reset(unitManager.units[unitManager.selectedUnit][0] >> 16,
											unitManager.units[unitManager.selectedUnit][1] >> 16);

							unitManager.countByType[7][1]++;

							unitManager.countByType[7][0] = unitManager
									.countType(7);
							break;

						case 8:
							unitManager.units[unitManager.selectedUnit][8] -= 20 + GameEngine
									.nextRandom(20);

							if (unitManager.units[unitManager.selectedUnit][8] <= 0) {
								unitManager.units[unitManager.selectedUnit][8] = 0;

								unitManager.units[unitManager.selectedUnit][2] = 0;

								UnitManager
										.reset(unitManager.units[unitManager.selectedUnit][0] >> 16,
												unitManager.units[unitManager.selectedUnit][1] >> 16);

								unitManager.countByType[5][1]++;

								unitManager.countByType[5][0] = unitManager
										.countType(8);
							}
							break;

						case 9:
							if (GameEngine.demoScreen.type == 4) {
								unitManager.units[unitManager.selectedUnit][8] = 0;
								unitManager.units[unitManager.selectedUnit][2] = 0;
								UnitManager
										.reset(unitManager.units[unitManager.selectedUnit][0] >> 16,
												unitManager.units[unitManager.selectedUnit][1] >> 16);
								unitManager.countByType[5][1]++;
								unitManager.countByType[5][0] = unitManager
										.countType(9);
							}
							break;

						default:
							break;
						}

					} else if (unitManager.fallSpeed <= unitManager.aimPower) {
						// Outer ring: the same type handling with a gentler launch, one pixel
						// sideways plus a draw and eight up, and half the damage to types 5 and 8.
						if (unitManager.units[unitManager.selectedUnit][0] >> 16 < explosionX)
							unitManager.units[unitManager.selectedUnit][4] = -1 - GameEngine
									.nextRandom(1) << 16;
						else
							unitManager.units[unitManager.selectedUnit][4] = 1 + GameEngine
									.nextRandom(1) << 16;

						unitManager.units[unitManager.selectedUnit][5] = -8 - GameEngine
								.nextRandom(4) << 16;

						switch (unitManager.units[unitManager.selectedUnit][7]) {
						case 1:
							unitManager.units[unitManager.selectedUnit][2] = 0;

							UnitManager
									.reset(unitManager.units[unitManager.selectedUnit][0] >> 16,
											unitManager.units[unitManager.selectedUnit][1] >> 16);

							unitManager.countByType[1][1]++;

							unitManager.countByType[1][0] = unitManager
									.countType(1);

							break;

						case 4:
							unitManager.units[unitManager.selectedUnit][2] = 0;

							UnitManager
									.reset(unitManager.units[unitManager.selectedUnit][0] >> 16,
											unitManager.units[unitManager.selectedUnit][1] >> 16);

							unitManager.countByType[4][1]++;

							unitManager.countByType[4][0] = unitManager
									.countType(4);

							break;

						case 5:
						// Types 5 and 8 share this branch and pass their own type to countType.
						case 8:
							unitManager.units[unitManager.selectedUnit][8] -= 10 + GameEngine
									.nextRandom(10);

							if (unitManager.units[unitManager.selectedUnit][8] <= 0) {
								unitManager.units[unitManager.selectedUnit][8] = 0;

								unitManager.units[unitManager.selectedUnit][2] = 0;

								UnitManager
										.reset(unitManager.units[unitManager.selectedUnit][0] >> 16,
												unitManager.units[unitManager.selectedUnit][1] >> 16);

								unitManager.countByType[5][1]++;

								unitManager.countByType[5][0] = unitManager
										.countType(unitManager.units[unitManager.selectedUnit][7]);
							}
							break;

						case 7:
							unitManager.units[unitManager.selectedUnit][2] = 0;

							UnitManager
									.reset(unitManager.units[unitManager.selectedUnit][0] >> 16,
											unitManager.units[unitManager.selectedUnit][1] >> 16);

							unitManager.countByType[7][1]++;

							unitManager.countByType[7][0] = unitManager
									.countType(7);
							break;

						default:
							break;
						}
					}

				} catch (Exception ex) {
					// Ignore exceptions
				}
			}

			unitManager.selectedUnit++;
		}

		// Only a hit on the active unit pauses the turn: renderer mode 1, actionTimer 16 for the
		// damage resolution in update, and a camera drag to the active unit. The & 0xF masks keep
		// the indices inside the 16-slot array.
		if (targetHit) {
			GameEngine.landscapeRenderer.mode = 1;
			actionTimer = 16;
			GameEngine.landscapeRenderer.startDragMove(cells[activeTeam & 0xF][activeUnit & 0xF][0],
					cells[activeTeam & 0xF][activeUnit & 0xF][1], 16);
		}
	}

	public final int getTeamCount() {
		return teamCount;
	}

	public final int getAliveCount(int team) {
		return aliveCount[team];
	}

	/**
	 * Advances the match by one tick in two parts. The first runs only while actionTimer is
	 * positive. Input is blocked and the timer counts down to 1, then a state machine resolves
	 * damage: state 1 finds units with pending damage, state 2 waits for the camera and applies
	 * it, and state 3 holds a death pause. With no pending damage left, it ends the turn. The
	 * second part steps physics and behaviour for every unit.
	 */
	public final void update() {
		try {
			if (actionTimer > 0 && actionTimer != 0) {
				actionsAllowed = false;

				// Each countdown tick puts the machine back to state 1, so resolution always
				// starts with a fresh scan.
				if (actionTimer > 1) {
					actionTimer--;
					state = 1;
				} else {
					stateSwitch: switch (state) {
					case 1:
						// Takes the first unit, in team then slot order, with nonzero pending
						// damage, starts a 16-tick display timer in field 12 and moves the view
						// there. Breaking out of the switch leaves scanTeam and scanUnit on that
						// unit for state 2.
						hasTarget = false;
						scanTeam = 0;
						while (scanTeam < teamCount) {
							scanUnit = 0;
							while (scanUnit < unitsPerTeam) {
								if (cells[scanTeam][scanUnit][13] != 0) {
									hasTarget = true;
									cells[scanTeam][scanUnit][12] = 16;
									targetX = cells[scanTeam][scanUnit][0];
									targetY = cells[scanTeam][scanUnit][1];
									targetTeam = scanTeam;
									targetUnit = scanUnit;

									GameEngine.landscapeRenderer.startTapMove(
											targetX, targetY, 20);
									state = 2;
									if (GameEngine.nextRandom(100) > 50)
										GameEngine.nextRandom(5);
									break stateSwitch;
								}
								scanUnit++;
							}
							scanTeam++;
						}
						// No pending damage remains, so the turn ends: input is restored, the
						// power fill stops, actionTimer clears and the round state is rebuilt
						// before the next team is picked.
						if (!hasTarget) {
							SquadManager squad = GameEngine.hudRenderer;
							if (Controls.isMenuActive())
								GameEngine.demoScreen.startMenu();
							GameEngine.landscapeRenderer.stopFill();
							actionsAllowed = true;
							squad.actionTimer = 0;
							squad.charging = false;

							// updateRoundState recomputes the alive counts and the round-over
							// flags that the hand-off below depends on.
							squad.updateRoundState();

							// setPower receives a fresh random value for the next turn.
							GameEngine.landscapeRenderer.setPower(GameEngine
									.nextRandom(200) - 100);

							squad.updateRoundState();

							// Labelled blocks pick the ending. A normal hand-off breaks out of
							// roundEnd and skips startAim. A finished round skips the hand-off and
							// freezes all units. A failed search sets gameOver and breaks only
							// freezeUnits, so startAim still runs.
							roundEnd: {
								freezeUnits: {
									if (!squad.roundOver) {
										squad.attempts = 0;
										squad.retries = 0;
										// Pass the turn to the next team that still has a living unit
										nextTeam: while (squad.activeTeam < squad.teamCount) {
											// Moves to the next team in turn order, wrapping at
											// teamCount, and steps past one team marked skipTurn.
											squad.activeTeam++;
											if (squad.activeTeam >= squad.teamCount)
												squad.activeTeam = 0;
											if (squad.skipTurn[squad.activeTeam]) {
												squad.activeTeam++;
												if (squad.activeTeam >= squad.teamCount)
													squad.activeTeam = 0;
											}
											// Advances this team's turnCursor, wrapping at
											// unitsPerTeam, until it finds a slot with field 4 at
											// or above 0; that unit becomes active with item type
											// 2. A cursor already at or past unitsPerTeam skips
											// the team at once. After 101 misses the next team is
											// tried, and once more than 10 teams fail, the round
											// and the game are marked over.
											do {
												if (squad.turnCursor[squad.activeTeam] >= squad.unitsPerTeam)
													continue nextTeam;
												squad.turnCursor[squad.activeTeam]++;
												if (squad.turnCursor[squad.activeTeam] >= squad.unitsPerTeam)
													squad.turnCursor[squad.activeTeam] = 0;
												if (squad.cells[squad.activeTeam][squad.turnCursor[squad.activeTeam]][4] >= 0) {
													squad.activeUnit = squad.turnCursor[squad.activeTeam];
													squad.cells[squad.activeTeam][squad.activeUnit][11] = 2;
													break nextTeam;
												}
												squad.attempts++;
											} while (squad.attempts <= 100);
											squad.retries++;
											squad.attempts = 0;
											if (squad.retries > 10) {
												squad.roundOver = true;
												squad.gameOver = true;
												break freezeUnits;
											}
										}
										break roundEnd;
									}
									// Round over: every unit gets state 10, which keeps the walk
									// animation, with a random start frame.
									squad.scanTeamIdx = 0;
									while (squad.scanTeamIdx < squad.teamCount) {
										squad.scanUnitIdx = 0;
										while (squad.scanUnitIdx < squad.unitsPerTeam) {
											squad.cells[squad.scanTeamIdx][squad.scanUnitIdx][9] = 10;
											squad.cells[squad.scanTeamIdx][squad.scanUnitIdx][3] = GameEngine
													.nextRandom(4);
											squad.scanUnitIdx++;
										}
										squad.scanTeamIdx++;
									}
								}
								// startAim receives the game-over flag and the winner found by
								// updateRoundState.
								GameEngine.landscapeRenderer.startAim(squad.gameOver,
										squad.winnerTeam,
										squad.winnerUnit);
							}
							// Every ending recentres the view on the active unit and clears
							// actionTimer, which releases the first part of update.
							GameEngine.landscapeRenderer.startDragMove(getActiveX(),

							getActiveY(), 24);

							actionTimer = 0;
						}
						break;

					// State 2 waits until the sprite loader's centre is within 4 pixels of the
					// target on both axes, then counts the display timer down once per tick.
					case 2:
						if (GameEngine.landscapeRenderer.mode != 3)
							state = 3;

						if (Math.abs((GameEngine.spriteLoader.getCenterX() - targetX)) < 4
								&& Math.abs((GameEngine.spriteLoader.getCenterY() - targetY)) < 4) {
							cells[scanTeam][scanUnit][12]--;
							if (cells[scanTeam][scanUnit][12] == 0) {
								// When the timer runs out, the pending damage is added to field 4
								// and clamped to 0..100. For example, 100 with -37 pending becomes
								// 63, and the machine returns to state 1 for the next unit. A
								// result of 0 starts the dying state 7 and a 20-tick pause in
								// state 3.
								cells[scanTeam][scanUnit][4] += cells[scanTeam][scanUnit][13];
								cells[scanTeam][scanUnit][13] = 0;
								if (cells[scanTeam][scanUnit][4] > 100)
									cells[scanTeam][scanUnit][4] = 100;
								if (cells[scanTeam][scanUnit][4] < 0)
									cells[scanTeam][scanUnit][4] = 0;
								if (cells[scanTeam][scanUnit][4] == 0) {
									state = 3;
									cells[targetTeam][targetUnit][10] = 0;
									cells[targetTeam][targetUnit][9] = 7;
									GameEngine.landscapeRenderer.startTapMove(
											targetX, targetY, 20);
									pauseTimer = 20;
								} else
									state = 1;
							}
						}
						break;

					// After the pause, the dead unit's field 4 becomes -100000, the marker that
					// every alive check rejects, and the scan resumes.
					case 3:
						pauseTimer--;
						if (pauseTimer < 1) {
							state = 1;
							cells[targetTeam][targetUnit][4] = -100000;
						}
						break;

					default:
						break;
					}
				}
			}
		} catch (Exception e) {
			// Exceptions in the resolution phase are printed, and the unit loop below still runs.
			e.printStackTrace();
		}

		// Second part: visits every slot of every team, with stage tracking progress for the error
		// code in the catch.
		teamLoop = 0;
		while (teamLoop < teamCount) {
			unitLoop = 0;
			while (unitLoop < unitsPerTeam) {
				// Once the active unit leaves aiming state 3, aiming ends and all held keys are
				// cleared. The check runs on every iteration, not only for the active unit.
				if (aiming && cells[activeTeam][activeUnit][9] != 3) {
					cells[activeTeam][activeUnit][9] = 0;

					attackPhase = 0;
					aiming = false;
					actionsAllowed = true;

					GameEngine.landscapeRenderer.downHeld = false;
					GameEngine.landscapeRenderer.upHeld = false;
					GameEngine.landscapeRenderer.leftHeld = false;
					GameEngine.landscapeRenderer.rightHeld = false;
					GameEngine.landscapeRenderer.fireHeld = false;
					GameEngine.landscapeRenderer.keyAHeld = false;
					GameEngine.landscapeRenderer.keyBHeld = false;
				}
				try {
					stage = 0;
					// Units in states 14 and 16 skip physics entirely.
					if (cells[teamLoop][unitLoop][9] != 14
							&& cells[teamLoop][unitLoop][9] != 16) {
						fromX = cells[teamLoop][unitLoop][0];
						fromY = cells[teamLoop][unitLoop][1];
						// Inside a solid pixel, the start point is nudged up to 2 px toward an
						// adjacent open pixel. Whether it looks below or above depends on the
						// sign of the vertical velocity.
						if (isSolid(fromX, fromY))
							if (cells[teamLoop][unitLoop][6] < 0) {
								if (!isSolid(fromX, fromY + 1))
									fromY++;
								else if (!isSolid(fromX, fromY + 2))
									fromY += 2;
							} else if (!isSolid(fromX, fromY - 1))
								fromY--;
							else if (!isSolid(fromX, fromY - 2))
								fromY -= 2;
						// Gravity adds 2 to vertical velocity each tick. A result of exactly 1 is
						// raised to 2, so a unit at -1 next moves 2 rather than 1.
						cells[teamLoop][unitLoop][6] += gravity;
						if (cells[teamLoop][unitLoop][6] == 1)
							cells[teamLoop][unitLoop][6] = 2;
						nextX = fromX + cells[teamLoop][unitLoop][5];
						nextY = fromY + cells[teamLoop][unitLoop][6];
						stage = 1;
						// Falling below GameScene.horizonY kills a unit outright: tombstone state
						// 8, field 4 at -100000, and its pending damage and indicators cleared.
						// For the active unit, actionTimer 16 makes the next ticks end the turn.
						if (nextY > GameScene.horizonY
								&& cells[teamLoop][unitLoop][9] != 8) {
							cells[teamLoop][unitLoop][9] = 8;
							cells[teamLoop][unitLoop][3] = 0;
							cells[teamLoop][unitLoop][4] = -100000;
							cells[teamLoop][unitLoop][13] = 0;
							cells[teamLoop][unitLoop][12] = 0;
							cells[teamLoop][unitLoop][14] = -1;
							cells[teamLoop][unitLoop][15] = 0;
							if (teamLoop == activeTeam
									&& unitLoop == activeUnit) {
								GameEngine.hudRenderer.actionTimer = 16;

								GameEngine.landscapeRenderer.startDragMove(
										getActiveX(), getActiveY(), 16);
							}
						}
						stage = 2;
						// findFreeCell tests the path from the start to the next point. When it
						// reports contact, the unit lands at the returned target cell and both
						// velocities are zeroed.
						if (GameEngine.demoScreen.findFreeCell(fromX, fromY,
								nextX, nextY)) {
							// Landing with vertical speed above 24 while alive adds that speed as
							// pending damage, so a speed of 26 costs 26. For the active unit it
							// also starts damage resolution.
							if (cells[teamLoop][unitLoop][6] > 24
									&& cells[teamLoop][unitLoop][4] > 0) {
								cells[teamLoop][unitLoop][13] -= cells[teamLoop][unitLoop][6];

								if (teamLoop == activeTeam
										&& unitLoop == activeUnit) {
									GameEngine.landscapeRenderer.mode = 1;
									actionTimer = 16;
									GameEngine.landscapeRenderer.startDragMove(
											getActiveX(), getActiveY(), 16);
								}
							}
							cells[teamLoop][unitLoop][5] = 0;
							cells[teamLoop][unitLoop][6] = 0;
							isSolid(GameEngine.demoScreen.targetX,
									GameEngine.demoScreen.targetY);
							cells[teamLoop][unitLoop][0] = GameEngine.demoScreen.targetX;
							cells[teamLoop][unitLoop][1] = GameEngine.demoScreen.targetY;
							// Field 19 is cleared on every landing.
							cells[teamLoop][unitLoop][19] = 0;
						} else {
							cells[teamLoop][unitLoop][0] = nextX;
							cells[teamLoop][unitLoop][1] = nextY;
						}
					}
					stage = 3;
					// Field 9 is the state code: 0 idle or walking, 1 after a jump, 3 aiming, 4
					// explosion reaction, 7 dying, 8 tombstone, 10 round over, and 15 uses
					// astroPunchFrames.
					switch (cells[teamLoop][unitLoop][9]) {
					case 0:
						// cooldown is one field shared by all units, so each idle unit steps it
						// down once per tick; jumps need it at 0.
						if (cooldown > 0)
							cooldown--;
						applyUnitType(teamLoop, unitLoop,
								GameEngine.walkFrames[teamOfSlot[teamLoop]]);

						if (teamLoop == activeTeam && unitLoop == activeUnit) {
							if (actionsAllowed) {
								// CPU turn in state 0: all inputs are cleared each tick.
								// attackPhase 0 then picks a target and presses down to enter
								// aiming, which adjustAim drives from there.
								if (cpuControlled[teamLoop]) {
									GameEngine.landscapeRenderer.downHeld = false;
									GameEngine.landscapeRenderer.upHeld = false;
									GameEngine.landscapeRenderer.leftHeld = false;
									GameEngine.landscapeRenderer.rightHeld = false;
									GameEngine.landscapeRenderer.fireHeld = false;
									GameEngine.landscapeRenderer.keyAHeld = false;
									GameEngine.landscapeRenderer.keyBHeld = false;
									switch (attackPhase) {
									default:
										break;

									case 0:
										GameEngine.landscapeRenderer.setPower(0);
										attackPhase = 5;
										GameEngine.nextRandom(5);
										GameEngine.landscapeRenderer.downHeld = false;
										GameEngine.landscapeRenderer.upHeld = false;
										GameEngine.landscapeRenderer.leftHeld = false;
										GameEngine.landscapeRenderer.rightHeld = false;
										GameEngine.landscapeRenderer.fireHeld = false;
										GameEngine.landscapeRenderer.keyAHeld = false;
										GameEngine.landscapeRenderer.keyBHeld = false;
										cells[teamLoop][unitLoop][11] = 2;
										// Looks up the nearest unit from this unit's position,
										// passing its team and 1024. Angles use a 4096-step
										// circle: a target to the right gives an angle near 3700,
										// one to the left near 2200, with up to 400 of random
										// spread.
										if (GameEngine.nearestFinder.findNearest(
												cells[teamLoop][unitLoop][0],
												cells[teamLoop][unitLoop][1],
												teamLoop, 1024)) {
											maxPower = 75 + GameEngine
													.nextRandom(50);
											if (GameEngine.nearestFinder.nearestX > cells[teamLoop][unitLoop][0])
												targetAngle = 3700 - GameEngine
														.nextRandom(400);
											else
												targetAngle = 2200 + GameEngine
														.nextRandom(400);
											// Targets below 3072 start the aim at 2048 facing
											// left, others at 4095 facing right, so holding down
											// turns the aim toward the target in state 3.
											if (targetAngle < 3072) {
												aimAngle = 2048;
												cells[teamLoop][unitLoop][2] = 1;
											} else {
												aimAngle = 4095;
												cells[teamLoop][unitLoop][2] = 0;
											}
											attackPhase = 1;
											GameEngine.landscapeRenderer.downHeld = true;
										}

										break;

									// attackPhase 4 faces the nearest unit found within 10 and
									// presses fire, facing left when none is found, then returns
									// to phase 0.
									case 4:
										if (GameEngine.nearestFinder.findNearest(
												cells[teamLoop][unitLoop][0],
												cells[teamLoop][unitLoop][1],
												teamLoop, 10)) {
											if (cells[teamLoop][unitLoop][0]
													- GameEngine.nearestFinder.nearestX < 0) {
												cells[teamLoop][unitLoop][2] = 0;
												GameEngine.landscapeRenderer.fireHeld = true;
											} else {
												cells[teamLoop][unitLoop][2] = 1;
												GameEngine.landscapeRenderer.fireHeld = true;
											}
										} else {
											cells[teamLoop][unitLoop][2] = 1;
											GameEngine.landscapeRenderer.fireHeld = true;
										}
										attackPhase = 0;
										break;
									}
								}
								// The right soft key opens the item menu for a human-controlled
								// active unit.
								if (teamLoop == activeTeam
										&& unitLoop == activeUnit
										&& actionsAllowed
										&& !cpuControlled[teamLoop]
										&& GameEngine.wasRightSoftPressed()) {
									GameEngine.demoScreen.startMenu();
									GameEngine.landscapeRenderer.mode = 1;
									Controls.nextScreen = 2;
								}

								// While the menu is open, a confirmed choice replaces the item
								// type in field 11, and movement keys are ignored.
								if (Controls.isMenuActive()) {
									if (Controls.isConfirmed())
										cells[teamLoop][unitLoop][11] = GameEngine.demoScreen.consumeSelection();
								} else {
									// Down or up switches the unit to aiming state 3.
									if (GameEngine.landscapeRenderer.downHeld
											|| GameEngine.landscapeRenderer.upHeld)
										cells[teamLoop][unitLoop][9] = 3;
									// Walking moves one pixel and can climb a step of up to 4
									// pixels; if all five heights are solid, the unit stays put. A
									// 3-pixel step puts the unit at nextY - 3. nextX and nextY
									// still hold the result of the physics step above.
									if (GameEngine.landscapeRenderer.leftHeld) {
										aimAngle = 2048;
										advanceFrame(teamLoop, unitLoop);

										cells[teamLoop][unitLoop][2] = 1;
										nextX--;
										if (!isSolid(nextX, nextY)) {
											cells[teamLoop][unitLoop][0] = nextX;

											cells[teamLoop][unitLoop][1] = nextY;
										} else if (!isSolid(nextX,
												nextY - 1)) {
											cells[teamLoop][unitLoop][0] = nextX;
											cells[teamLoop][unitLoop][1] = nextY - 1;
										} else if (!isSolid(nextX,
												nextY - 2)) {
											cells[teamLoop][unitLoop][0] = nextX;
											cells[teamLoop][unitLoop][1] = nextY - 2;
										} else if (!isSolid(nextX,
												nextY - 3)) {
											cells[teamLoop][unitLoop][0] = nextX;
											cells[teamLoop][unitLoop][1] = nextY - 3;
										} else if (!isSolid(nextX,
												nextY - 4)) {
											cells[teamLoop][unitLoop][0] = nextX;
											cells[teamLoop][unitLoop][1] = nextY - 4;
										}
									}
									if (GameEngine.landscapeRenderer.rightHeld) {
										aimAngle = 0;
										advanceFrame(teamLoop, unitLoop);
										nextX++;
										cells[teamLoop][unitLoop][2] = 0;
										if (!isSolid(nextX, nextY)) {
											cells[teamLoop][unitLoop][0] = nextX;
											cells[teamLoop][unitLoop][1] = nextY;
										} else if (!isSolid(nextX,
												nextY - 1)) {
											cells[teamLoop][unitLoop][0] = nextX;
											cells[teamLoop][unitLoop][1] = nextY - 1;
										} else if (!isSolid(nextX,
												nextY - 2)) {
											cells[teamLoop][unitLoop][0] = nextX;
											cells[teamLoop][unitLoop][1] = nextY - 2;
										} else if (!isSolid(nextX,
												nextY - 3)) {
											cells[teamLoop][unitLoop][0] = nextX;
											cells[teamLoop][unitLoop][1] = nextY - 3;
										} else if (!isSolid(nextX,
												nextY - 4)) {
											cells[teamLoop][unitLoop][0] = nextX;
											cells[teamLoop][unitLoop][1] = nextY - 4;
										}
									}
									// Fire in state 0 acts only for some item types. Types 26, 20
									// and 4 spawn their object 16 pixels above the unit with angle
									// 3072 and power 0, while type 3 is a melee strike.
									if (GameEngine.landscapeRenderer.fireHeld) {
										if (cells[teamLoop][unitLoop][11] == 26) {
											GameEngine.landscapeRenderer.requestEnd();
											GameEngine.demoScreen.spawn(
													cells[activeTeam][activeUnit & 15][11],

													cells[activeTeam][activeUnit & 15][0],

													cells[activeTeam][activeUnit & 15][1]

															- 16,

													3072, 0);
										}
										if (cells[teamLoop][unitLoop][11] == 3
												&& Controls.levelCounts[activeTeam][3][0] > 0) {
											// Type 3 needs a charge in Controls.levelCounts for
											// the active team and uses one up.
											Controls.levelCounts[activeTeam][3][0]--;
											int originX = cells[activeTeam][activeUnit & 15][0];
											int originY = cells[activeTeam][activeUnit & 15][1];
											int facing = cells[teamLoop][unitLoop][2];
											// Short-range punch: knocks back units in front of the active unit
											rangeSq = 144;
											rangeSqWide = 324;
											teamPass = 0;
											pushTotal = 0;
											while (teamPass < teamCount) {
												unitPass = 0;
												while (unitPass < unitsPerTeam) {
													if (unitPass != activeUnit
															|| teamPass != activeTeam) {
														distSqA = (cells[teamPass][unitPass][0] - originX)
																* (cells[teamPass][unitPass][0] - originX)
																+ (cells[teamPass][unitPass][1] - originY)
																* (cells[teamPass][unitPass][1] - originY);
														if (distSqA <= rangeSq) {
															deltaX = cells[teamPass][unitPass][0]
																	- originX;
															// Facing 0 hits units with larger x and facing 1
															// units with smaller x; a unit at the same x is
															// never hit.
															if (facing == 0 && deltaX > 0 || facing == 1
																	&& deltaX < 0) {
																if (cells[teamPass][unitPass][0] < originX)
																	cells[teamPass][unitPass][5] = -1
																			- GameEngine
																					.nextRandom(2);
																else
																	cells[teamPass][unitPass][5] = 1
																			+ GameEngine
																					.nextRandom(2);
																cells[teamPass][unitPass][6] = -4
																		- GameEngine
																				.nextRandom(4);
																cells[teamPass][unitPass][9] = 4;
																if (cells[teamPass][unitPass][4] >= 0) {
																	pushAmount = 6 + GameEngine
																			.nextRandom(5);
																	cells[teamPass][unitPass][13] -= pushAmount;
																	if (teamPass != activeTeam)
																		pushTotal += pushAmount;
																	else
																		pushTotal -= pushAmount;
																}
																if (GameEngine.nextRandom(100) > 50)
																	GameEngine.nextRandom(1);
															}
														}
													}
													unitPass++;
												}
												teamScores[teamPass] += pushTotal * 94761;
												teamPass++;
											}

											// The strike always starts damage resolution and
											// recentres on the active unit, whether anything was
											// hit or not.
											GameEngine.landscapeRenderer.mode = 1;
											actionTimer = 16;
											GameEngine.landscapeRenderer.startDragMove(
													cells[activeTeam & 15][activeUnit & 15][0],

													cells[activeTeam & 15][activeUnit & 15][1], 16);
										}
										if (cells[teamLoop][unitLoop][11] == 20) {
											GameEngine.landscapeRenderer.requestEnd();
											GameEngine.demoScreen.spawn(
													cells[activeTeam][activeUnit & 15][11],

													cells[activeTeam][activeUnit & 15][0],

													cells[activeTeam][activeUnit & 15][1]

															- 16,

													3072, 0);
											cells[teamLoop][unitLoop][9] = 0;
										}
										if (cells[teamLoop][unitLoop][11] == 4) {
											GameEngine.landscapeRenderer.requestEnd();
											GameEngine.demoScreen.spawn(
													cells[activeTeam][activeUnit & 15][11],

													cells[activeTeam][activeUnit & 15][0],

													cells[activeTeam][activeUnit & 15][1]

															- 16, 3072, 0);
											cells[teamLoop][unitLoop][9] = 0;
										}
									}
									// Key A jumps forward and key B backward: 4 pixels sideways,
									// 12 up, state 1 and a 32-tick cooldown. The first 12 pixels
									// of the rise are moved here, stopping at the cell
									// findFreeCell returns when something is in the way.
									if (GameEngine.landscapeRenderer.keyAHeld && cooldown == 0) {
										if (cells[teamLoop][unitLoop][2] > 0)
											cells[teamLoop][unitLoop][5] = -4;
										else
											cells[teamLoop][unitLoop][5] = 4;
										cells[teamLoop][unitLoop][6] = -12;
										isJumpStartActive = true;
										cells[teamLoop][unitLoop][9] = 1;
										cooldown = 32;
										if (GameEngine.demoScreen.findFreeCell(
												cells[teamLoop][unitLoop][0],
												cells[teamLoop][unitLoop][1],
												cells[teamLoop][unitLoop][0],
												cells[teamLoop][unitLoop][1]
														+ cells[teamLoop][unitLoop][6])) {
											cells[teamLoop][unitLoop][0] = GameEngine.demoScreen.targetX;

											cells[teamLoop][unitLoop][1] = GameEngine.demoScreen.targetY;
										} else
											cells[teamLoop][unitLoop][1] += cells[teamLoop][unitLoop][6];
									}
									if (GameEngine.landscapeRenderer.keyBHeld && cooldown == 0) {
										if (cells[teamLoop][unitLoop][2] > 0)
											cells[teamLoop][unitLoop][5] = 4;
										else
											cells[teamLoop][unitLoop][5] = -4;
										cells[teamLoop][unitLoop][6] = -12;
										isJumpStartActive = true;
										cells[teamLoop][unitLoop][9] = 1;
										cooldown = 32;
										if (GameEngine.demoScreen.findFreeCell(
												cells[teamLoop][unitLoop][0],
												cells[teamLoop][unitLoop][1],
												cells[teamLoop][unitLoop][0],
												cells[teamLoop][unitLoop][1]
														+ cells[teamLoop][unitLoop][6])) {
											cells[teamLoop][unitLoop][0] = GameEngine.demoScreen.targetX;

											cells[teamLoop][unitLoop][1] = GameEngine.demoScreen.targetY;
										} else
											cells[teamLoop][unitLoop][1] += cells[teamLoop][unitLoop][6];
									}
								}
							}
							break;
						}

						if (GameEngine.nextRandom(10000) > 9995) {
							GameEngine.nextRandom(4);
						}
						break;

					// The jump state returns to idle once both velocities are zero, which a
					// landing sets.
					case 1:
						applyUnitType(teamLoop, unitLoop,
								GameEngine.jumpStartFrames[teamOfSlot[teamLoop]]);

						if (cells[teamLoop][unitLoop][5] == 0
								&& cells[teamLoop][unitLoop][6] == 0) {
							cells[teamLoop][unitLoop][9] = 0;
							cells[teamLoop][unitLoop][10] = 0;
						}
						break;

					// Aiming state for the active unit: facing follows the angle, left for angles
					// between 1024 and 3072.
					case 3:
						if (teamLoop == activeTeam && unitLoop == activeUnit) {
							if (aimAngle > 1024 && aimAngle < 3072)
								cells[teamLoop][unitLoop][2] = 1;
							else
								cells[teamLoop][unitLoop][2] = 0;
							// While charging, power follows the renderer's fill amount and the aim
							// keys are not read.
							if (charging)
								power = GameEngine.landscapeRenderer.getFillAmount();
							else {
								charging = false;
								GameEngine.landscapeRenderer.stopFill();
								power = 0;
								if (teamLoop == activeTeam
										&& unitLoop == activeUnit
										&& actionsAllowed) {
									if (cpuControlled[teamLoop]) {
										GameEngine.landscapeRenderer.downHeld = false;
										GameEngine.landscapeRenderer.upHeld = false;
										GameEngine.landscapeRenderer.leftHeld = false;
										GameEngine.landscapeRenderer.rightHeld = false;
										GameEngine.landscapeRenderer.fireHeld = false;
										GameEngine.landscapeRenderer.keyAHeld = false;
										GameEngine.landscapeRenderer.keyBHeld = false;
										adjustAim();
									} else if (GameEngine.wasRightSoftPressed()) {
										cells[teamLoop][unitLoop][9] = 0;
										GameEngine.demoScreen.startMenu();
										GameEngine.landscapeRenderer.mode = 1;
										Controls.nextScreen = 2;
									}

									if (Controls.isMenuActive()) {
										if (Controls.isConfirmed())
											cells[teamLoop][unitLoop][11] = GameEngine.demoScreen.consumeSelection();
									} else {
										// Down turns the aim one way within the facing half and up
										// the other, 32 steps per tick masked to 0..4095. Facing
										// left keeps the aim in 1025..3071; facing right keeps it
										// in 3073..4095 or 0..1023. For example, facing right at
										// 10, down gives -22 & 4095 = 4074.
										if (GameEngine.landscapeRenderer.downHeld) {
											if (cells[teamLoop][unitLoop][2] == 1) {
												aimAngle += 32;
												aimAngle &= 4095;
												if (aimAngle >= 3072)
													aimAngle = 3071;
											} else {
												aimAngle -= 32;
												aimAngle &= 4095;
												if (aimAngle <= 3072
														&& aimAngle >= 1024)
													aimAngle = 3073;
											}
											aimAngle = aimAngle & 4095;
											aiming = true;
											cells[teamLoop][unitLoop][3] = 0;
										}
										if (GameEngine.landscapeRenderer.upHeld) {
											if (cells[teamLoop][unitLoop][2] == 0) {
												aimAngle += 32;
												aimAngle &= 4095;
												if (aimAngle <= 3072
														&& aimAngle >= 1024)
													aimAngle = 1023;
											} else {
												aimAngle -= 32;
												aimAngle &= 4095;
												if (aimAngle <= 1024)
													aimAngle = 1025;
											}
											aimAngle = aimAngle & 4095;
											aiming = true;
											cells[teamLoop][unitLoop][3] = 0;
										}
										// Walking keys leave aiming and reset the angle to 3072.
										if (GameEngine.landscapeRenderer.leftHeld
												|| GameEngine.landscapeRenderer.rightHeld) {
											cells[teamLoop][unitLoop][9] = 0;
											aiming = false;
											aimAngle = 3072;
										}
									}
								}
								// Crosshair offset from the angle: LandscapeRenderer's cosine and
								// sine scaled down by 11 bits.
								aimOffsetX = LandscapeRenderer.cosine(

								aimAngle) >> 11;

								aimOffsetY = LandscapeRenderer.sine(

								aimAngle) >> 11;
							}
							if (actionsAllowed) {
								if (cpuControlled[teamLoop])
									adjustAim();

								if (GameEngine.landscapeRenderer.fireHeld) {
									// Pressing fire starts a charge; item type 28 instead fires at
									// once with power 0 and locks the fill.
									if (!charging) {
										charging = true;
										GameEngine.landscapeRenderer.startFill();
										power = 0;
										if (cells[teamLoop][unitLoop][11] == 28) {
											GameEngine.landscapeRenderer.requestEnd();
											GameEngine.demoScreen.spawn(
													cells[activeTeam][activeUnit & 15][11],

													cells[activeTeam][activeUnit & 15][0],

													cells[activeTeam][activeUnit & 15][1]

															- 16, aimAngle,

													power);
											aiming = false;
											aimAngle = 3072;
											power = 0;
											charging = false;
											GameEngine.landscapeRenderer.lockFill();
										}
									}
								}
								// Releasing fire during a charge, or reaching power 200, spawns
								// the item 16 pixels above the unit at the current angle and
								// power, then returns the unit to idle.
								if (!GameEngine.landscapeRenderer.fireHeld && charging
										|| power == 200) {
									charging = false;
									GameEngine.landscapeRenderer.lockFill();
									GameEngine.landscapeRenderer.requestEnd();
									GameEngine.demoScreen.spawn(
											cells[activeTeam][activeUnit & 15][11],

											cells[activeTeam][activeUnit & 15][0],

											cells[activeTeam][activeUnit & 15][1]

													- 16, aimAngle, power);
									cells[teamLoop][unitLoop][9] = 0;
									aiming = false;
									aimAngle = 3072;
									power = 0;
									applyUnitType(teamLoop, unitLoop,
											GameEngine.walkFrames[teamOfSlot[teamLoop]]);
								}
							}
						}
						break;

					// The reaction plays until both velocities are zero. For the active unit,
					// attackPhase resets so a CPU turn restarts its plan.
					case 4:
						applyUnitType(teamLoop, unitLoop,
								GameEngine.jumpFrames[teamOfSlot[teamLoop]]);

						advanceFrame(teamLoop, unitLoop);
						if (teamLoop == activeTeam && unitLoop == activeUnit)
							attackPhase = 0;
						if (cells[teamLoop][unitLoop][5] == 0
								&& cells[teamLoop][unitLoop][6] == 0) {
							cells[teamLoop][unitLoop][9] = 0;
							if (teamLoop == activeTeam
									&& unitLoop == activeUnit)
								attackPhase = 0;
							cells[teamLoop][unitLoop][10] = 0;
						}
						break;

					case 7:
						applyUnitType(teamLoop, unitLoop,
								GameEngine.deathFrames[teamOfSlot[teamLoop]]);

						// Dying: field 10 counts ticks and the frame is that count divided by 4,
						// so at 12 ticks the frame reaches 3 and the unit becomes a tombstone. It
						// then explodes with radius 16 where it stands, hitting its neighbours,
						// and actionTimer 32 resolves the new damage.
						cells[teamLoop][unitLoop][10]++;
						cells[teamLoop][unitLoop][3] = cells[teamLoop][unitLoop][10] >> 2;
						if (cells[teamLoop][unitLoop][3] > 2) {
							cells[teamLoop][unitLoop][9] = 8;
							cells[teamLoop][unitLoop][3] = 0;
							cells[teamLoop][unitLoop][4] = -100000;
							cells[teamLoop][unitLoop][14] = -1;
							cells[teamLoop][unitLoop][15] = 0;
							GameEngine.landscapeRenderer.addEffect(
									cells[teamLoop][unitLoop][0],
									cells[teamLoop][unitLoop][1], 16);
							applyExplosion(cells[teamLoop][unitLoop][0],
									cells[teamLoop][unitLoop][1], 16);
							GameEngine.spriteLoader.triggerShake(16);
							GameEngine.landscapeRenderer.mode = 1;
							actionTimer = 32;
							GameEngine.landscapeRenderer.startDragMove(
									cells[teamLoop][unitLoop][0],

									cells[teamLoop][unitLoop][1], 32);
						}
						break;

					case 8:
						applyUnitType(teamLoop, unitLoop,
								GameEngine.tombstoneFrame);
						break;

					case 10:
						applyUnitType(teamLoop, unitLoop,
								GameEngine.walkFrames[teamOfSlot[teamLoop]]);
						break;

					case 15:
						applyUnitType(teamLoop, unitLoop,
								GameEngine.astroPunchFrames[teamOfSlot[teamLoop]]);
						break;

					default:
						break;
					}
					stage = 10;
					// Any unit whose field 4 went negative becomes a tombstone; 0 still counts as
					// alive until the resolution pause sets -100000.
					if (cells[teamLoop][unitLoop][4] < 0) {
						cells[teamLoop][unitLoop][9] = 8;
						cells[teamLoop][unitLoop][14] = -1;
						cells[teamLoop][unitLoop][15] = 0;
						applyUnitType(teamLoop, unitLoop,
								GameEngine.tombstoneFrame);
					}
					// Scratch positions are reset to this unit's current place at the end of each
					// iteration.
					fromX = cells[teamLoop][unitLoop][0];
					fromY = cells[teamLoop][unitLoop][1];
					nextX = fromX;
					nextY = fromY;
					// The jump flag, shared by all units, ends once this unit has no sideways
					// speed and fire is not held, and the walk animation is restored.
					if (isJumpStartActive) {
						if (cells[teamLoop][unitLoop][5] == 0
								&& !GameEngine.landscapeRenderer.fireHeld) {
							isJumpStartActive = false;
							applyUnitType(teamLoop, unitLoop,
									GameEngine.walkFrames[teamOfSlot[teamLoop]]);
						}
					}

					unitLoop++;
				} catch (Exception e) {
					// Any exception aborts the rest of the tick. The error code packs stage + team
					// << 8 + unit << 16, so stage 2, team 1, unit 2 give 2 + 256 + 131072 =
					// 131330.
					GameEngine.setError(stage + (teamLoop << 8)

					+ (unitLoop << 16), e);

					e.printStackTrace();
					return;
				}
			}
			teamLoop++;
		}
	}

	/**
	 * CPU aiming driven by attackPhase, called from aiming state 3 for the unit at teamLoop and
	 * unitLoop. Phase 1 holds down to turn the aim and snaps it to targetAngle once it has passed
	 * the target or stopped moving. Phase 2 holds fire until power reaches maxPower - 2. Phase 3
	 * releases every key, which the aiming code treats as a release and fires, and returns to
	 * phase 0.
	 */
	private void adjustAim() {
		switch (attackPhase) {
		case 0:
			lastAngle = 0;
			return;

		case 1:
			break;

		case 2:
			GameEngine.landscapeRenderer.downHeld = false;
			GameEngine.landscapeRenderer.upHeld = false;
			GameEngine.landscapeRenderer.leftHeld = false;
			GameEngine.landscapeRenderer.rightHeld = false;
			GameEngine.landscapeRenderer.fireHeld = true;
			if (power >= maxPower - 2) {
				power = maxPower;
				attackPhase = 3;
			}
			return;

		case 3:
			GameEngine.landscapeRenderer.downHeld = false;
			GameEngine.landscapeRenderer.upHeld = false;
			GameEngine.landscapeRenderer.leftHeld = false;
			GameEngine.landscapeRenderer.rightHeld = false;
			GameEngine.landscapeRenderer.fireHeld = false;
			GameEngine.landscapeRenderer.keyAHeld = false;
			GameEngine.landscapeRenderer.keyBHeld = false;
			attackPhase = 0;
			return;

		default:
			return;
		}

		// Turn the aim towards the chosen target angle
		GameEngine.landscapeRenderer.downHeld = true;
		GameEngine.landscapeRenderer.upHeld = false;
		GameEngine.landscapeRenderer.leftHeld = false;
		GameEngine.landscapeRenderer.rightHeld = false;
		GameEngine.landscapeRenderer.fireHeld = false;
		GameEngine.landscapeRenderer.keyAHeld = false;
		GameEngine.landscapeRenderer.keyBHeld = false;
		// Facing is set from the side of the target angle, left for 1024 to 3072.
		if (targetAngle >= 1024 && targetAngle <= 3072)
			cells[teamLoop][unitLoop][2] = 1;
		else
			cells[teamLoop][unitLoop][2] = 0;
		if (cells[teamLoop][unitLoop][2] == 0) {
			if (aimAngle < targetAngle) {
				attackPhase = 2;
				aimAngle = targetAngle;
			}
		} else if (aimAngle > targetAngle) {
			attackPhase = 2;
			aimAngle = targetAngle;
		}
		// lastAngle catches a stalled aim, such as one held at a clamp limit, so phase 2 still
		// begins.
		if (lastAngle == aimAngle) {
			attackPhase = 2;
			aimAngle = targetAngle;
		}
		lastAngle = aimAngle;
	}

	/**
	 * Starts a 60-second countdown from the system clock.
	 */
	public final void startTimer(int seconds) {
		lastTick = System.currentTimeMillis();
		startTime = lastTick;
		deadline = lastTick + 60 * 1000;
		remainingMillis = deadline - lastTick;
	}

	/**
	 * Moves the deadline by the whole gap when more than idleLimit, 1000 ms, has passed since the
	 * last call, so time away is not charged; shorter gaps count against the clock.
	 */
	public final void resumeTimer() {
		lastTick = System.currentTimeMillis();
		if (lastTick - startTime > idleLimit)
			deadline += lastTick - startTime;
		remainingMillis = deadline - lastTick;
		startTime = lastTick;
	}

	/**
	 * Truncates toward zero, so 59999 ms left reads as 59 seconds.
	 */
	public final int getRemainingSeconds() {
		return (int) (remainingMillis / 1000L);
	}

	/**
	 * The world is 256 x 128 pixels. Nothing outside counts as solid, and inside, only pixel
	 * state 0 is solid.
	 */
	public static boolean isSolid(int x, int y) {
		if (x > 255 || x < 0)
			return false;
		if (y > 127 || y < 0)
			return false;
		if (LandscapeRenderer.pixelState(x, y) == 0)
			return true;
		else
			return false;
	}

	public final int getX(int team, int unit) {
		return cells[team][unit][0];
	}

	public final int getY(int team, int unit) {
		return cells[team][unit][1];
	}

	/**
	 * The & 15 mask keeps the slot index within the 16 slots per team.
	 */
	public final int getActiveX() {
		return cells[activeTeam][activeUnit & 15][0];
	}

	public final int getActiveY() {
		return cells[activeTeam][activeUnit & 15][1];
	}

	/**
	 * Returns the active unit's item type, or 0 if the indices are out of range.
	 */
	public final int getActiveType() {
		try {
			return cells[activeTeam][activeUnit][11];
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Sets up a two-team, three-unit match: alive counts, per-team dirX values and turn cursors
	 * start fresh.
	 */
	public final void reset(int par1, int par2, int par3, int par4, int par5,

	int par6) {
		charging = false;
		teamCount = 2;
		unitsPerTeam = 3;

		aliveCount[0] = 3;
		aliveCount[1] = 3;
		aliveCount[2] = 3;
		aliveCount[3] = 3;

		dirX[0] = 0;
		turnCursor[0] = 0;

		dirX[1] = 1;
		turnCursor[1] = 0;

		dirX[2] = -1;
		turnCursor[2] = 0;

		dirX[3] = -1;
		turnCursor[3] = 0;
	}

	/**
	 * Returns the first living unit whose box contains the point, encoded as (team << 8) + unit,
	 * or -1 if none does; team 1 slot 2 gives 258. The box runs 3 pixels to each side and from 14
	 * above to 3 below the unit's position, edges excluded.
	 */
	public final int findUnitAt(int minX, int maxX, int px, int py) {
		probeTeam = 0;
		while (probeTeam < teamCount) {
			probeUnit = 0;
			while (probeUnit < unitsPerTeam) {
				if (((-1 != probeTeam || -1 != probeUnit))
						&& cells[probeTeam][probeUnit][4] >= 0) {
					hitLeft = cells[probeTeam][probeUnit][0] - 3;
					hitTop = cells[probeTeam][probeUnit][1] - 14;
					hitRight = cells[probeTeam][probeUnit][0] + 3;
					hitBottom = cells[probeTeam][probeUnit][1] + 3;
					if (px > hitLeft && px < hitRight && py > hitTop

							&& py < hitBottom)

						return (probeTeam << 8) + probeUnit;
				}
				probeUnit++;
			}
			probeTeam++;
		}
		return -1;
	}

	/**
	 * Rebuilds the alive counts and round flags. With no team alive the game is over. With one
	 * team alive the round ends: that team wins, and winnerUnit becomes the highest of slots 0 to
	 * 3 with field 4 above 0.
	 */
	private void updateRoundState() {
		aliveCount[0] = 0;
		aliveCount[1] = 0;
		aliveCount[2] = 0;
		aliveCount[3] = 0;

		aliveTeams = 0;
		scanUnitIdx = 0;
		winnerTeam = -1;
		gameOver = false;
		roundOver = false;
		for (scanTeamIdx = 0; scanTeamIdx < teamCount; scanTeamIdx++) {
			if (!skipTurn[scanTeamIdx]) {
				for (scanUnitIdx = 0; scanUnitIdx < unitsPerTeam; scanUnitIdx++) {
					if (cells[scanTeamIdx][scanUnitIdx][4] >= 0)
						aliveCount[scanTeamIdx] += 1;
				}
			}
			if (aliveCount[scanTeamIdx] > 0) {
				aliveTeams++;
				lastAliveTeam = scanTeamIdx;
			}
		}
		if (aliveTeams == 0) {
			gameOver = true;
			roundOver = true;
		}
		if (aliveTeams == 1) {
			roundOver = true;
			winnerTeam = lastAliveTeam;
			if (cells[winnerTeam][0][4] > 0)
				winnerUnit = 0;
			if (cells[winnerTeam][1][4] > 0)
				winnerUnit = 1;
			if (cells[winnerTeam][2][4] > 0)
				winnerUnit = 2;
			if (cells[winnerTeam][3][4] > 0)
				winnerUnit = 3;
		}
	}

	/**
	 * Draws in two passes so the crosshair lands between them. The first pass draws each spawned
	 * unit's sprite, with a marker above units of skipTurn teams. The second draws labels,
	 * indicators and the active-unit arrow.
	 */
	public final void draw() {
		for (drawTeam = 0; drawTeam < teamCount; drawTeam++) {
			for (drawUnit = 0; drawUnit < unitCounts[drawTeam]; drawUnit++) {
				// Without braces, the skipTurn check governs only the marker; the unit sprite
				// below is drawn for every team.
				if (skipTurn[drawTeam])

				GameEngine.spriteLoader.drawImage(0,

				cells[drawTeam][drawUnit][0],

				cells[drawTeam][drawUnit][1] - 12, 0, 0);

				// Sprite type, frame and facing come from fields 7, 3 and 2.
				GameEngine.spriteLoader.drawImage(cells[drawTeam][drawUnit][7],

				cells[drawTeam][drawUnit][0],

				cells[drawTeam][drawUnit][1],

				cells[drawTeam][drawUnit][3],

				cells[drawTeam][drawUnit][2]);
			}
		}
		if (aiming)

		GameEngine.spriteLoader.drawImage(GameEngine.crosshairFrame,

		cells[activeTeam][activeUnit & 15][0] + aimOffsetX,

		cells[activeTeam][activeUnit & 15][1]

		+ aimOffsetY, 0, 0);
		for (drawTeam = 0; drawTeam < teamCount; drawTeam++) {
			for (drawUnit = 0; drawUnit < unitCounts[drawTeam]; drawUnit++) {
				// While ammo is positive the active unit gets an arrow that bobs with (16 - ammo)
				// & 7, since minus binds tighter than &: 64 gives 0 and 63 gives 1. Each draw uses
				// one step of ammo.
				if (drawTeam == activeTeam && activeUnit == drawUnit
						&& ammo > 0) {
					GameEngine.spriteLoader.drawImage(GameEngine.arrowFrame,

					cells[drawTeam][drawUnit][0],

					cells[drawTeam][drawUnit][1] - 24

					- (16 - ammo & 7), 0, 0);
					switch (drawTeam) {
					default:
						break;

					case 0:
						unitImage = GameEngine.trailColorRed;
						break;

					case 1:
						unitImage = GameEngine.trailColorBlue;
						break;

					case 2:
						unitImage = GameEngine.trailColorYellow;
						break;

					case 3:
						unitImage = GameEngine.trailColorCyan;
						break;
					}
					ammo--;
				}
				// Field 14 drives an indicator beside the unit, placed by facing. Below 16 its
				// frame is field 14 divided by 4; from 16 on it shows frame 3 plus a second image
				// above, using the low 16 bits of field 15.
				if (cells[drawTeam][drawUnit][14] > 0) {
					if (cells[drawTeam][drawUnit][2] == 0)
						spriteOffsetX = 26;
					else
						spriteOffsetX = 16;
					if (cells[drawTeam][drawUnit][14] < 16)
						GameEngine.spriteLoader.drawImage(0,

						cells[drawTeam][drawUnit][0] + spriteOffsetX,

						cells[drawTeam][drawUnit][1] - 16, cells[drawTeam][drawUnit][14] >> 2, 0);
					else {
						GameEngine.spriteLoader.drawImage(0,

						cells[drawTeam][drawUnit][0] + spriteOffsetX,

						cells[drawTeam][drawUnit][1] - 16, 3, 0);
						GameEngine.spriteLoader.drawImage(0,

						cells[drawTeam][drawUnit][0] + spriteOffsetX,

						cells[drawTeam][drawUnit][1] - 25, cells[drawTeam][drawUnit][15] & 65535, 0);
					}
				}
				// unitImage picks the team colour for the health label.
				switch (drawTeam) {
				default:
					break;

				case 0:
					unitImage = GameEngine.trailColorRed;
					break;

				case 1:
					unitImage = GameEngine.trailColorBlue;
					break;

				case 2:
					unitImage = GameEngine.trailColorYellow;
					break;

				case 3:
					unitImage = GameEngine.trailColorCyan;
					break;
				}
				if (cells[drawTeam][drawUnit][9] == 14)
					GameEngine.spriteLoader.drawNumberAt((int) ((0L - System
							.currentTimeMillis()) / 1000L),

					cells[drawTeam][drawUnit][0] + 16,

					cells[drawTeam][drawUnit][1] - 8,

					GameEngine.trailColorRed);

				if (cells[drawTeam][drawUnit][4] >= 0)
					GameEngine.spriteLoader.drawNumberAt(cells[drawTeam][drawUnit][4],
							cells[drawTeam][drawUnit][0],
							cells[drawTeam][drawUnit][1] - 24, unitImage);

				// Pending damage floats upward as field 12 counts down: y - (48 - 3 * t) puts it
				// at the unit's y when t is 16 and 45 pixels above at t = 1.
				if (cells[drawTeam][drawUnit][12] > 0) {

					GameEngine.spriteLoader.drawNumberAt(cells[drawTeam][drawUnit][13],
							cells[drawTeam][drawUnit][0],
							cells[drawTeam][drawUnit][1]
									- (48 - cells[drawTeam][drawUnit][12] * 3), GameEngine.trailColorYellow);
				}
			}
		}
	}

	/**
	 * Unit table of 4 teams × 16 slots × 20 fields. Fields used here: 0 and 1 position, 2 facing,
	 * 3 frame, 4 health, 5 and 6 velocity, 7 sprite type, 8 frame count, 9 state, 10 dying tick
	 * counter, 11 item type, 12 damage display timer, 13 pending damage, 14 and 15 indicator
	 * values, and 19, cleared on landing.
	 */
	int cells[][][] = new int[4][16][20];

	private int attemptIndex;

	private int spawnX;

	private int spawnY;

	private int scanY;

	private int bestScore;

	private boolean spawnFound = false;

	/**
	 * Static, so one score table is shared by every instance.
	 */
	private static int teamScores[] = new int[8];

	private int unitId;

	private int dirX[] = new int[4];

	private int turnCursor[] = new int[4];

	private int lastAliveTeam, aliveTeams, winnerTeam = -1, winnerUnit = -1;

	/**
	 * Static phase of the CPU plan: 0 choose a target, 1 turn the aim, 2 charge, 3 release; phase
	 * 4 is also handled in the idle state.
	 */
	static int attackPhase = 0;

	/**
	 * Aim direction on a 4096-step circle, kept in 0..4095.
	 */
	int aimAngle;

	boolean aiming = false;
	boolean menuRequested;

	int activeTeam = 0;

	int activeUnit = 0;

	private int unitCounts[] = new int[4];

	private int slotIndex;

	/**
	 * Static map from team to the sprite set used for its animations.
	 */
	static int teamOfSlot[] = new int[4];

	private int targetTeam;

	private int targetUnit;

	/**
	 * Gap in milliseconds beyond which resumeTimer moves the deadline.
	 */
	private long idleLimit = 1000L;

	/**
	 * Progress marker in update, packed into the error code.
	 */
	private int stage;

	private long lastTick = 0L;

	private long startTime = 0L;

	private long deadline = 0L;

	private long remainingMillis = 0L;

	/**
	 * Added to vertical velocity each tick.
	 */
	static int gravity = 2;

	/**
	 * Static gate for input and CPU moves, false while damage is being resolved.
	 */
	static boolean actionsAllowed = true;

	private boolean isJumpStartActive = false;

	private int teamLoop;

	private int unitLoop;

	/**
	 * Nonzero while damage resolution in update runs; it counts down to 1 first.
	 */
	public int actionTimer;

	boolean skipTurn[] = new boolean[4];

	int teamCount;

	private int targetX;

	private int targetY;

	private int lastAngle = 0;

	private boolean cpuControlled[] = new boolean[4];

	int unitsPerTeam;

	/**
	 * Resolution state machine: 1 scan, 2 apply, 3 death pause.
	 */
	private int state;

	private int pauseTimer = 0;

	/**
	 * Steps left for the bobbing arrow in draw.
	 */
	int ammo = 64;

	private int scanTeam;

	private int scanUnit;

	private boolean hasTarget = false;

	private boolean charging = false;

	private boolean targetHit;

	private boolean gameOver = false;

	private boolean roundOver = false;

	private int attempts = 0, retries = 0;

	private int spriteOffsetX;

	private int drawTeam;

	private int drawUnit;

	private int unitImage;

	private int aimOffsetX;

	private int aimOffsetY;

	private int nextX, nextY;

	private int teamPass = 0;

	private int unitPass = 0;

	private int deltaX;

	private int probeTeam;

	private int probeUnit;

	private int hitLeft;

	private int hitTop;

	private int hitRight;

	private int hitBottom;

	private int scanTeamIdx;

	private int scanUnitIdx;

	private int distSqA, distSqB;

	private int rangeSq;

	private int rangeSqWide;

	private int pushTotal = 0, maxPower, targetAngle;

	private int pushAmount = 0;

	private int fromX;

	private int fromY;

	/**
	 * Shared jump cooldown in ticks.
	 */
	private int cooldown = 0;

	/**
	 * Current charge; reaching 200 fires the shot.
	 */
	private int power;

	private int probeDx;

	private int probeDy;
}
