/*
 * Runs a MIDP game's canvas and main loop. startGameThread launches a thread whose run loop
 * requests a repaint and sleeps, and paint acts as a state machine over the static gamePhase:
 * setup (5), a menu step (6), chunked asset loading behind logos and a progress bar (4), then the
 * menu (1), the screens (3) and the battle world (2), with 7 as an error screen. Key and pointer
 * callbacks only set static flags and coordinates, which other classes poll once per frame through
 * the consume and frame-touch methods. Touch regions live in a flat int table and replay their
 * stored key codes through keyPressed and keyReleased. Sound effects and looping theme music are
 * held as static media Player objects, and nearly all state is static and shared with other
 * classes.
 */
package com.torvato.novusapp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Implements Runnable so that run can serve as the body of the game thread created in
 * startGameThread.
 */
public final class GameCanvasView extends GameCanvas implements Runnable {

    /**
     * Called from handleInput after gamePhase has already changed, so it sets up the phase now
     * current. The menu refreshes its layout, the world lays out its HUD, and phase 3 asks the
     * active screen for its soft keys. Every other phase (4, 5, 6, 7) drops all touch regions.
     */
    private void leavePhase() {
	if (gamePhase == 1) {
	    mainMenu.refreshLayout();
	} else if (gamePhase == 2) {
	    gameWorld.layoutHud();
	} else if (gamePhase == 3) {
	    phaseScreens[activeScreen].drawSoftKeys();
	} else {
	    clearTouchRegions();
	}
    }

    public GameCanvasView() {
	// GameCanvas(false) keeps key events flowing to keyPressed and keyReleased, which this class
	// needs to set its input flags.
	super(false);
    }
    
    /**
     * running must be true before the thread starts, or run would fall straight through its loop.
     */
    public void startGameThread() {
	running = true;
	gameThread = new Thread(this);
	gameThread.start();
    }
    
    /**
     * Loads the game link once on the game thread, then loops until running is cleared. The only
     * place this class clears it is the error screen's left soft key. Any exception inside the
     * loop, including an interrupted sleep, is swallowed and the loop continues.
     */
    public void run() {
	Runtime.getRuntime();
	long lastFrameTimeMs = 0L;
	long lastFrameStartMs = 0L;
	mainMenu.loadGameLink();
	while (running) {
	    try {
		lastFrameStartMs = System.currentTimeMillis();
		repaint();
		lastFrameTimeMs = System.currentTimeMillis() - lastFrameStartMs;
		// Pads each cycle to 50 ms. If the repaint request took 5 ms, the thread sleeps 45 ms. If
		// it took 50 ms or more, it sleeps sleepMillis, which is 60 by default.
		if (lastFrameTimeMs < 50) {
		    Thread.sleep(50 - lastFrameTimeMs);
		} else {
		    Thread.sleep(sleepMillis);
		}
	    } catch (Exception e) {
		/* empty */
	    }
	}
	// Runs only once the loop has ended: it stops the theme and then hands control to the MIDlet
	// held in NovusMidlet.soundPlayer.
	stopMusic();
	NovusMidlet.soundPlayer.exit();
    }
    
    public void paint(Graphics g) {
	// In demo mode with the timer active, four minutes (240000 ms) from the start of the demo
	// replace the game with the link banner.
	if (demoMode && demoTimerActive
		&& (System.currentTimeMillis() - lastInputTime) > 240000L) {
	    // This branch skips handleInput entirely, so phase changes and the touch latch wait until
	    // the banner branch is no longer taken.
	    mainMenu.handleLinkInput(false);
	    mainMenu.paintLinkBanner(g, false);
	} else {
	    // Runs before the re-entry check, so phase-change handling and the per-frame touch latch
	    // happen even when a frame's drawing is skipped.
	    handleInput();
	    try {
		// When a paint is already under way, this call draws nothing at all.
		if (paintInProgress)
		    {}
		else {
		    paintInProgress = true;
		    // Passing g to spriteLoader each frame makes every sprite draw during this paint
		    // target the current Graphics.
		    g.setFont(SaveData.font);
		    spriteLoader.setGraphics(g);
		    // errorCode starts at -1. Once it is set to any positive value, every later frame is
		    // forced into the error screen, whatever phase was running.
		    if (errorCode > 0)
			gamePhase = 7;
		    switch (gamePhase) {
		    // Error screen, drawn at a fixed 180x320 size. Anchor 20 is TOP|LEFT. It reads the raw
		    // left soft-key flag rather than the swap-aware consumeBackKey, and that flag ends the
		    // run loop.
		    case 7:
			g.setColor(255, 0, 0);
			g.fillRect(0, 0, 180, 320);
			g.setColor(0, 0, 0);
			g.drawString("MPSOA:", 2, 2, 20);
			g.drawString(
				new StringBuffer().append("Error code: ").append(errorCode)
					.toString(),
				16, 16, 20);
			g.drawString(
				new StringBuffer().append("Exception: ")
					.append(errorException.getMessage()).toString(),
				16, 32, 20);
			if (consumeSoftKeyLeft())
			    running = false;
			break;
		    case 5:
			// Moving to phase 6 first makes this setup run exactly once. The next handleInput then
			// sees a phase change and clears the touch table created here.
			gamePhase = 6;
			SplashScreen.loadResources();
			initTouchRegions();
			// The four screens are indexed by activeScreen when gamePhase is 3.
			phaseScreens[0] = new GameScreen2();
			phaseScreens[1] = new GameScreen();
			phaseScreens[2] = new LandscapeScreen();
			phaseScreens[3] = new GameScene();
			turnManager.start();
			break;
		    case 6:
			// While updateMenu returns false the menu keeps painting. Once it returns true, the
			// two logos are loaded for phase 4. A failed load is only printed, and the phase still
			// advances.
			if (mainMenu.updateMenu()) {
			    try {
				publisherLogo = Image.createImage("/splashTHQ.png");
				developerLogo = Image.createImage("/worms2008_team17logo.png");
			    } catch (Exception e) {
				e.printStackTrace();
			    }
			    gamePhase = 4;
			} else
			    mainMenu.paintMainMenu(g);
			break;
		    case 4:
			// One asset step runs per frame, so loadStep also acts as a frame counter. Steps 0 to
			// 34 show the first logo and 35 to 69 the second, which is 35 frames each, or about
			// 1.75 s at the 50 ms pace.
			if (loadStep < 35) {
			    g.setColor(16777215);
			    g.fillRect(0, 0, getWidth(), getHeight());
			    // Centres the logo on a fixed 180x320 area. For example, a 120-pixel-wide logo
			    // gets x = (180 - 120) >> 1 = 30.
			    g.drawImage(publisherLogo,
				    (180 - publisherLogo.getWidth()) >> 1,
				    (320 - publisherLogo.getHeight()) >> 1, 20);
			} else if (loadStep < 70) {
			    g.setColor(16777215);
			    g.fillRect(0, 0, getWidth(), getHeight());
			    g.drawImage(developerLogo,
				    (180 - developerLogo.getWidth()) >> 1,
				    (320 - developerLogo.getHeight()) >> 1, 20);
			} else {
			    g.setColor(0);
			    g.fillRect(0, 0, getWidth(), getHeight());
			    g.drawImage(splashBanner, 0, 0, 20);
			    // A main logo wider than 176 pixels gets the larger top offsets of 13 and 55.
			    // Narrower logos use 8 and 40.
			    if (logoMain.getWidth() > 176) {
				g.drawImage(logoTop, 0, 13, 20);
				g.drawImage(logoMain, 0, 55, 20);
			    } else {
				g.drawImage(logoTop, 0, 8, 20);
				g.drawImage(logoMain, 0, 40, 20);
			    }
			    g.setColor(0);
			    // The black frame is 102 wide, leaving a 100-pixel yellow track. Its width equals
			    // loadStep, so it matches loadStepCount of 100: at step 70 the bar is 70 pixels.
			    // The bar is drawn before this frame's step runs.
			    g.fillRect(39, 304, 102, 8);
			    g.setColor(16776960);
			    g.fillRect(40, 305, loadStep, 6);
			}
			// Runs once, on the frame where loadStep reaches loadStepCount. The logos are released
			// and garbage collection is requested before play begins.
			if (loadNextAsset()) {
			    publisherLogo = null;
			    developerLogo = null;
			    System.gc();
			    try {
				// Demo mode is enabled only by a Demo-Enabled application property equal to
				// "true". getAppProperty returns null when the property is absent, and the
				// resulting exception sets demoMode to false.
				demoMode = (((MIDlet) NovusMidlet.soundPlayer)
					.getAppProperty("Demo-Enabled").equals("true"));
			    } catch (Exception e) {
				demoMode = false;
			    }
			    if (demoMode)
				demoTimerActive = false;
			    gamePhase = 1;
			    gameWorld.setOrientation(0);
			    resumeMusic();
			}
			break;
		    case 1:
			mainMenu.tick();
			mainMenu.paint(g);
			break;
		    case 3:
			// mainMenu.pauseAnim acts as a request to return to the menu. The flag is cleared so
			// it fires only once, and nothing else is drawn on that frame.
			if (mainMenu.pauseAnim) {
			    gamePhase = 1;
			    gameWorld.setOrientation(0);
			    mainMenu.pauseAnim = false;
			    break;
			} else {
			    phaseScreens[activeScreen].update();
			    phaseScreens[activeScreen].render(g);
			}
			break;
		    case 2:
			if (mainMenu.pauseAnim) {
			    gamePhase = 1;
			    gameWorld.setOrientation(0);
			    mainMenu.pauseAnim = false;
			    break;
			} else {
			    // inputLocked is cleared on every frame the world updates, just before updateFrame
			    // runs.
			    inputLocked = false;
			    gameWorld.updateFrame();
			    gameWorld.renderFrame(g);
			}
		    }
		    // The flag is also reset in the catch below, so an exception in one frame does not
		    // block every later paint.
		    paintInProgress = false;
		}
	    } catch (Exception e) {
		paintInProgress = false;
		e.printStackTrace();
	    }
	}
    }
    
    /**
     * Stops the theme when the canvas is hidden. showNotify does not clear hidden and does not
     * restart the music.
     */
    public void hideNotify() {
	hidden = true;
	try {
	    if (themePlayer != null)
		themePlayer.stop();
	} catch (MediaException mediaException) {
	    /* empty */
	}
    }
    
    /**
     * Clears the held-key flags so that a key released while the canvas was hidden does not stay
     * pressed. The soft-key flags and touch state are left as they are.
     */
    public void showNotify() {
	keyOnePressed = false;
	keySevenPressed = false;
	keyNine = false;
	upPressed = false;
	downPressed = false;
	leftPressed = false;
	rightPressed = false;
	firePressed = false;
    }
    
    /**
     * Returns a value in 0..n-1 for positive n. Java's % keeps the sign of the dividend, so a
     * negative remainder is shifted up: nextInt -7 with n 5 gives -2, then 3. n of 0 returns 0
     * instead of dividing by zero.
     */
    public static final int randomInt(int n) {
	if (n == 0)
	    return 0;
	int i = random.nextInt() % n;
	if (i < 0)
	    i += n;
	return i;
    }
    
    /**
     * Records a press as flags that other code polls. Pressing one soft key clears the other, so
     * at most one soft key is pending. The number keys map directly: 2 up, 4 left, 5 fire, 6
     * right, 8 down, and 1, 7 and 9 get their own flags. #, *, 0 and 3 are ignored.
     */
    protected void keyPressed(int keyCode) {
	lastKeyCode = keyCode;
	switch (lastKeyCode) {
	case -7:
	    softKeyLeftPressed = true;
	    softKeyRightPressed = false;
	    break;
	case -6:
	    softKeyLeftPressed = false;
	    softKeyRightPressed = true;
	    break;
	default:
	    lastGameAction = getGameAction(lastKeyCode);
	    switch (lastKeyCode) {
	    case -7:
		softKeyRightPressed = false;
		softKeyLeftPressed = true;
		break;
	    case -6:
		softKeyRightPressed = true;
		softKeyLeftPressed = false;
		break;
	    case 35:
		/* empty */
		break;
	    case 42:
		/* empty */
		break;
	    case 48:
		/* empty */
		break;
	    case 49:
		keyOnePressed = true;
		break;
	    case 50:
		upPressed = true;
		break;
	    case 51:
		/* empty */
		break;
	    case 52:
		leftPressed = true;
		break;
	    case 53:
		firePressed = true;
		break;
	    case 54:
		rightPressed = true;
		break;
	    case 55:
		keySevenPressed = true;
		break;
	    case 56:
		downPressed = true;
		break;
	    case 57:
		keyNine = true;
		break;
	    case -3:
	    case -2:
	    case -4:
	    default:
		// Any other key falls back to its game action: UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8.
		// Number keys never reach this mapping.
		switch (lastGameAction) {
		case 1:
		    upPressed = true;
		    break;
		case 2:
		    leftPressed = true;
		    break;
		case 6:
		    downPressed = true;
		    break;
		case 5:
		    rightPressed = true;
		    break;
		case 8:
		    firePressed = true;
		    break;
		}
		break;
	    }
	}
    }
    
    /**
     * Mirrors keyPressed, except that releasing either soft key clears both soft-key flags. A
     * soft-key press is therefore lost if it is released before some code consumes it.
     */
    protected void keyReleased(int keyCode) {
	lastKeyCode = keyCode;
	switch (lastKeyCode) {
	case -7:
	    softKeyLeftPressed = false;
	    softKeyRightPressed = false;
	    break;
	case -6:
	    softKeyLeftPressed = false;
	    softKeyRightPressed = false;
	    break;
	default:
	    lastGameAction = getGameAction(lastKeyCode);
	    switch (lastKeyCode) {
	    case -7:
		softKeyRightPressed = false;
		softKeyLeftPressed = false;
		break;
	    case -6:
		softKeyRightPressed = false;
		softKeyLeftPressed = false;
		break;
	    case 35:
		/* empty */
		break;
	    case 42:
		/* empty */
		break;
	    case 48:
		/* empty */
		break;
	    case 49:
		keyOnePressed = false;
		break;
	    case 50:
		upPressed = false;
		break;
	    case 51:
		/* empty */
		break;
	    case 52:
		leftPressed = false;
		break;
	    case 53:
		firePressed = false;
		break;
	    case 54:
		rightPressed = false;
		break;
	    case 55:
		keySevenPressed = false;
		break;
	    case 56:
		downPressed = false;
		break;
	    case 57:
		keyNine = false;
		break;
	    case -3:
	    case -2:
	    case -4:
	    default:
		switch (lastGameAction) {
		case 1:
		    upPressed = false;
		    break;
		case 2:
		    leftPressed = false;
		    break;
		case 6:
		    downPressed = false;
		    break;
		case 5:
		    rightPressed = false;
		    break;
		case 8:
		    firePressed = false;
		    break;
		}
		break;
	    }
	}
    }
    
    /**
     * Read-and-clear, so one press is acted on exactly once. Later calls return false until the
     * key is pressed again.
     */
    public static final boolean consumeSoftKeyRight() {
	if (softKeyRightPressed) {
	    softKeyRightPressed = false;
	    return true;
	}
	return false;
    }
    
    public static final boolean consumeSoftKeyLeft() {
	if (softKeyLeftPressed) {
	    softKeyLeftPressed = false;
	    return true;
	}
	return false;
    }
    
    /**
     * swapSoftKeys, true by default, chooses which soft key means back. When it is true the right
     * flag (code -6) counts, and when false the left flag (-7). consumeConfirmKey uses the
     * opposite one.
     */
    public static final boolean consumeBackKey() {
	if (swapSoftKeys) {
	    if (softKeyRightPressed) {
		softKeyRightPressed = false;
		return true;
	    }
	    return false;
	}
	if (softKeyLeftPressed) {
	    softKeyLeftPressed = false;
	    return true;
	}
	return false;
    }
    
    public static final boolean consumeConfirmKey() {
	if (swapSoftKeys) {
	    if (softKeyLeftPressed) {
		softKeyLeftPressed = false;
		return true;
	    }
	    return false;
	}
	if (softKeyRightPressed) {
	    softKeyRightPressed = false;
	    return true;
	}
	return false;
    }
    
    /**
     * Performs one loading step per call, chosen by loadStep, and returns true once all
     * loadStepCount (100) steps have been counted. An exception escaping a step skips the
     * increment and returns false, so that same step is attempted again on the next call.
     */
    public boolean loadNextAsset() {
	try {
	    switch (loadStep) {
	    case 0:
		loadSoundEffects();
		break;
	    case 1:
		arrowImageId = spriteLoader.loadSprite("worms_arrow.png", 16, 24);
		break;
	    case 2:
		// The main logo file name ends with the value of MenuScreen.mainCursor followed by .png.
		logoMain = Image.createImage(new StringBuffer()
			.append("/wormsASO_splash_logo_").append(MenuScreen.mainCursor)
			.append(".png").toString());
		logoTop = Image.createImage("/wormsASO_splash_logo_top.png");
		break;
	    case 3:
		crosshairImageId = spriteLoader.loadSprite("worms_crosshair.png", 24, 24);
		splashBanner = Image.createImage("/wormsASO_splash.png");
		break;
	    case 4:
		// Indices 0 to 3 of each animation array hold one variant each. Steps 4 to 10 fill index
		// 0, steps 12 to 19 index 1, 20 to 27 index 2, and 28 to 35 index 3. Indices 4 to 7 are
		// not set here.
		moveFrames[0] = spriteLoader.loadSprite("worms2008_norm_move_X17Y19.png", 17,
			19);
		bigHitFrames[0] = spriteLoader
			.loadSprite("worms_normworm_bighit_XY25.png", 25, 25);
		break;
	    case 5:
		jumpFrames[0] = spriteLoader.loadSprite("worms_normworm_jump_X10Y25.png", 10,
			25);
		deathFrames[0] = spriteLoader
			.loadSprite("worms_normworm_death_X19Y24.png", 19, 24);
		break;
	    case 6:
		rocketAimFrames[0] = spriteLoader
			.loadSprite("worms2008_norm_rocketaim_X18Y20.png", 18, 20);
		winFrames[0] = spriteLoader.loadSprite("worms_norm_win_X17Y32.png", 17, 32);
		break;
	    case 7:
		timeFragFrames[0] = spriteLoader.loadSprite("worms_timefrag_norm.png", 14,
			19);
		clusterFragFrames[0] = spriteLoader.loadSprite("worms_clusterfrag_norm.png",
			18, 21);
		break;
	    case 8:
		robosheepFrames[0] = spriteLoader.loadSprite("worms_robosheep_norm.png", 17,
			21);
		teleportFrames[0] = spriteLoader
			.loadSprite("worms_norm_teleport_XY21.png", 21, 21);
		break;
	    case 9:
		backflipFrames[0] = spriteLoader.loadSprite("worms_norm_backflip_XY25.png",
			25, 25);
		laserRifleFrames[0] = spriteLoader
			.loadSprite("worms_norm_laserrifle_X22Y19.png", 22, 19);
		break;
	    case 10:
		jetpackFrames[0] = spriteLoader.loadSprite("worms_norm_jetpack_X16Y25.png",
			16, 25);
		astroPunchFrames[0] = spriteLoader.loadSprite("worms_astropunch_norm.png", 17,
			19);
		break;
	    case 11:
		excavatorFrames[0] = spriteLoader.loadSprite("worms_excavator_norm.png", 23,
			24);
		// Copies every index-0 id into indices 1 to 3. This gives those slots a usable sprite id
		// before their own sheets are loaded in steps 12 to 35.
		moveFrames[1] = moveFrames[0];
		bigHitFrames[1] = bigHitFrames[0];
		jumpFrames[1] = jumpFrames[0];
		deathFrames[1] = deathFrames[0];
		rocketAimFrames[1] = rocketAimFrames[0];
		winFrames[1] = winFrames[0];
		timeFragFrames[1] = timeFragFrames[0];
		clusterFragFrames[1] = clusterFragFrames[0];
		robosheepFrames[1] = robosheepFrames[0];
		teleportFrames[1] = teleportFrames[0];
		backflipFrames[1] = backflipFrames[0];
		laserRifleFrames[1] = laserRifleFrames[0];
		jetpackFrames[1] = jetpackFrames[0];
		astroPunchFrames[1] = astroPunchFrames[0];
		excavatorFrames[1] = excavatorFrames[0];
		moveFrames[2] = moveFrames[0];
		bigHitFrames[2] = bigHitFrames[0];
		jumpFrames[2] = jumpFrames[0];
		deathFrames[2] = deathFrames[0];
		rocketAimFrames[2] = rocketAimFrames[0];
		winFrames[2] = winFrames[0];
		timeFragFrames[2] = timeFragFrames[0];
		clusterFragFrames[2] = clusterFragFrames[0];
		robosheepFrames[2] = robosheepFrames[0];
		teleportFrames[2] = teleportFrames[0];
		backflipFrames[2] = backflipFrames[0];
		laserRifleFrames[2] = laserRifleFrames[0];
		jetpackFrames[2] = jetpackFrames[0];
		astroPunchFrames[2] = astroPunchFrames[0];
		excavatorFrames[2] = excavatorFrames[0];
		moveFrames[3] = moveFrames[0];
		bigHitFrames[3] = bigHitFrames[0];
		jumpFrames[3] = jumpFrames[0];
		deathFrames[3] = deathFrames[0];
		rocketAimFrames[3] = rocketAimFrames[0];
		winFrames[3] = winFrames[0];
		timeFragFrames[3] = timeFragFrames[0];
		clusterFragFrames[3] = clusterFragFrames[0];
		robosheepFrames[3] = robosheepFrames[0];
		teleportFrames[3] = teleportFrames[0];
		backflipFrames[3] = backflipFrames[0];
		laserRifleFrames[3] = laserRifleFrames[0];
		jetpackFrames[3] = jetpackFrames[0];
		astroPunchFrames[3] = astroPunchFrames[0];
		excavatorFrames[3] = excavatorFrames[0];
		break;
	    case 12:
		moveFrames[1] = spriteLoader.loadSprite("worms_rockworm_move_X18Y19.png", 18,
			19);
		bigHitFrames[1] = spriteLoader
			.loadSprite("worms_rockworm_bighit_XY25.png", 25, 25);
		break;
	    case 13:
		jumpFrames[1] = spriteLoader.loadSprite("worms_rockworm_jump_X11Y25.png", 11,
			25);
		deathFrames[1] = spriteLoader
			.loadSprite("worms_rockworm_death_X19Y24.png", 19, 24);
		break;
	    case 14:
		rocketAimFrames[1] = spriteLoader
			.loadSprite("worms_rockworm_rocketaim_X18Y20.png", 18, 20);
		winFrames[1] = spriteLoader.loadSprite("worms_rockworm_win_X17Y32.png", 17, 32);
		break;
	    case 15:
		timeFragFrames[1] = spriteLoader.loadSprite("worms_timefrag_rockworm.png",
			15, 19);
		clusterFragFrames[1] = spriteLoader
			.loadSprite("worms_clusterfrag_rockworm.png", 19, 21);
		break;
	    case 16:
		robosheepFrames[1] = spriteLoader
			.loadSprite("worms_robosheep_rockworm.png", 18, 21);
		teleportFrames[1] = spriteLoader
			.loadSprite("worms_rockworm_teleport_XY2.png", 21, 21);
		break;
	    case 17:
		backflipFrames[1] = spriteLoader
			.loadSprite("worms_rockworm_backflip_XY25.png", 25, 25);
		laserRifleFrames[1] = spriteLoader
			.loadSprite("worms_rockworm_laserrifle_X22Y19.png", 22, 19);
		break;
	    case 18:
		jetpackFrames[1] = spriteLoader.loadSprite("worms_rockworm_jetpack_X16Y25.png",
			16, 25);
		astroPunchFrames[1] = spriteLoader.loadSprite("worms_astropunch_rockworm.png",
			17, 19);
		break;
	    case 19:
		excavatorFrames[1] = spriteLoader
			.loadSprite("worms_excavator_rockworm.png", 23, 24);
		break;
	    case 20:
		moveFrames[2] = spriteLoader.loadSprite("worms_cestoda_move_X19Y23.png", 19,
			23);
		bigHitFrames[2] = spriteLoader
			.loadSprite("worms_cestoda_bighit_XY29.png", 29, 29);
		break;
	    case 21:
		jumpFrames[2] = spriteLoader.loadSprite("worms_cestoda_jump_X13Y29.png", 13,
			29);
		deathFrames[2] = spriteLoader
			.loadSprite("worms_cestoda_death_X21Y29.png", 21, 29);
		break;
	    case 22:
		rocketAimFrames[2] = spriteLoader
			.loadSprite("worms_cestoda_rocketaim_X22Y23.png", 22, 23);
		winFrames[2] = spriteLoader.loadSprite("worms_cestoda_win_X17Y35.png", 17, 35);
		break;
	    case 23:
		timeFragFrames[2] = spriteLoader.loadSprite("worms_timefrag_cestoda.png", 14,
			23);
		clusterFragFrames[2] = spriteLoader
			.loadSprite("worms_clusterfrag_cestoda.png", 18, 23);
		break;
	    case 24:
		robosheepFrames[2] = spriteLoader
			.loadSprite("worms_robosheep_cestoda.png", 17, 23);
		teleportFrames[2] = spriteLoader
			.loadSprite("worms_cestoda_teleport_X22Y24.png", 22, 24);
		break;
	    case 25:
		backflipFrames[2] = spriteLoader
			.loadSprite("worms_cestoda_backflip_XY32.png", 32, 32);
		laserRifleFrames[2] = spriteLoader
			.loadSprite("worms_cestoda_laserrifle_XY23.png", 23, 23);
		break;
	    case 26:
		jetpackFrames[2] = spriteLoader
			.loadSprite("worms_cestoda_jetpack_X16Y29.png", 16, 29);
		astroPunchFrames[2] = spriteLoader.loadSprite("worms_astropunch_cestoda.png",
			19, 23);
		break;
	    case 27:
		excavatorFrames[2] = spriteLoader
			.loadSprite("worms_excavator_cestoda.png", 25, 26);
		break;
	    case 28:
		moveFrames[3] = spriteLoader.loadSprite("worms_W800_move_X17Y21.png", 17, 21);
		bigHitFrames[3] = spriteLoader
			.loadSprite("worms_W800_bighit_XY26.png", 26, 26);
		break;
	    case 29:
		jumpFrames[3] = spriteLoader.loadSprite("worms_W800_jump_X10Y27.png", 10, 27);
		deathFrames[3] = spriteLoader
			.loadSprite("worms_W800_death_X19Y26.png", 19, 26);
		break;
	    case 30:
		rocketAimFrames[3] = spriteLoader
			.loadSprite("worms_W800_rocketaim_X18Y21.png", 18, 21);
		winFrames[3] = spriteLoader.loadSprite("worms_W800_win_X17Y34.png", 17, 34);
		break;
	    case 31:
		timeFragFrames[3] = spriteLoader.loadSprite("worms_timefrag_W800.png", 14, 21);
		clusterFragFrames[3] = spriteLoader
			.loadSprite("worms_clusterfrag_W800.png", 18, 21);
		break;
	    case 32:
		robosheepFrames[3] = spriteLoader.loadSprite("worms_robosheep_W800.png", 17,
			21);
		teleportFrames[3] = spriteLoader
			.loadSprite("worms_W800_teleport_XY21.png", 21, 21);
		break;
	    case 33:
		backflipFrames[3] = spriteLoader.loadSprite("worms_W800_backflip_XY27.png", 27,
			27);
		laserRifleFrames[3] = spriteLoader
			.loadSprite("worms_W800_laserrifle_X22Y21.png", 22, 21);
		break;
	    case 34:
		jetpackFrames[3] = spriteLoader.loadSprite("worms_W800_jetpack_X16Y27.png", 16,
			27);
		astroPunchFrames[3] = spriteLoader.loadSprite("worms_astropunch_W800.png", 17,
			21);
		break;
	    case 35:
		excavatorFrames[3] = spriteLoader.loadSprite("worms_excavator_W800.png", 23,
			24);
		break;
	    case 36:
		impactFragImageId = spriteLoader
			.loadSprite("worms_impactfrag_frames.png", 12, 12);
		break;
	    case 37:
		gravestoneImageId = spriteLoader.loadSprite("sf_rip.png", 14, 20);
		break;
	    case 38:
		explosionImageId = spriteLoader
			.loadSprite("worm_largeexplosion_X57Y63.png", 57, 63);
		break;
	    case 39:
		rocketFlameImageId = spriteLoader
			.loadSprite("worm_rocketflame_XY09.png", 9, 9);
		break;
	    case 40:
		saucerImageId = spriteLoader.loadSprite("worms_saucer_X40Y32.png", 40, 32);
		break;
	    case 41:
		iconStripImageId = spriteLoader
			.loadSprite("worms_wiiiconstrip24px.png", 24, 24);
		break;
	    case 42:
		timeFragImageId = spriteLoader.loadSprite("worms_timefrag_frames.png", 14, 14);
		break;
	    case 44:
		proxMineOffImageId = spriteLoader
			.loadSprite("worms_proxmineoff_XY11.png", 11, 11);
		break;
	    case 45:
		clusterFragImageId = spriteLoader
			.loadSprite("worms_clusterfrag_frames.png", 15, 15);
		break;
	    case 46:
		bananaImageId = spriteLoader.loadSprite("worms_bananasmall_XY13.png", 13, 13);
		break;
	    case 47:
		try {
		    // Steps 47, 49 and 50 catch their own exceptions. Unlike other steps, a failure here
		    // is printed and the step still counts, so it is never attempted again.
		    gameWorld.capImage = Image.createImage("/landscape2_backdrop.png");
		    // The backdrop is wrapped as a single-frame Sprite whose frame size is the whole
		    // image.
		    gameWorld.backdropSprite = new Sprite(gameWorld.capImage,
			    gameWorld.capImage.getWidth(),
			    gameWorld.capImage.getHeight());
		    gameWorld.cannonImage = Image.createImage("/worms_landscape2cap.png");
		} catch (Exception e) {
		    e.printStackTrace();
		}
		break;
	    case 49:
		try {
		    gameWorld.skyImage = Image.createImage("/worms_waterFG02_X64Y16.png");
		    new Sprite(gameWorld.skyImage,
			    gameWorld.skyImage.getWidth(),
			    gameWorld.skyImage.getHeight());
		} catch (Exception e) {
		    e.printStackTrace();
		}
		break;
	    case 50:
		try {
		    gameWorld.spareImage = Image.createImage("/worms_waterBG02_X64Y16.png");
		    new Sprite(gameWorld.spareImage,
			    gameWorld.spareImage.getWidth(),
			    gameWorld.spareImage.getHeight());
		} catch (Exception e) {
		    e.printStackTrace();
		}
		break;
	    case 51:
		BattleScene.buildTrigTables();
		break;
	    case 52:
		// Each loadWormSprite call fills the numbered slot given as its first argument, with three
		// slots per step from 1 to 15. The same file may be loaded into more than one slot.
		gameWorld.loadWormSprite(1, "landscape1_tile.png");
		gameWorld.loadWormSprite(2, "worms_landscape06_obj01.png");
		gameWorld.loadWormSprite(3, "landscape3_object1.png");
		break;
	    case 53:
		gameWorld.loadWormSprite(4, "landscape2_tile.png");
		gameWorld.loadWormSprite(5, "worms_moon_object01.png");
		gameWorld.loadWormSprite(6, "worms_moon_object02.png");
		break;
	    case 54:
		gameWorld.loadWormSprite(7, "landscape3_tile.png");
		gameWorld.loadWormSprite(8, "landscape3_object1.png");
		gameWorld.loadWormSprite(9, "landscape3_object2.png");
		break;
	    case 55:
		gameWorld.loadWormSprite(10, "landscape4_tile.png");
		gameWorld.loadWormSprite(11, "worms_moon_object01.png");
		gameWorld.loadWormSprite(12, "worms_moon_object02.png");
		break;
	    case 56:
		gameWorld.loadWormSprite(13, "landscape5_tile.png");
		gameWorld.loadWormSprite(14, "worms_moon_object01.png");
		gameWorld.loadWormSprite(15, "worms_moon_object02.png");
		break;
	    case 57:
		fortressImageId = spriteLoader.loadSprite("worms_fortress00.png", 28, 40);
		break;
	    case 58:
		shieldGenImageId = spriteLoader.loadSprite("worms_shieldgen00.png", 24, 32);
		break;
	    case 60:
		proxMineOnImageId = spriteLoader.loadSprite("worms_proxmineon_XY11.png", 11,
			11);
		break;
	    case 61:
		thoughtBalloonImageId = spriteLoader
			.loadSprite("worms_thoughtballoon_X32Y30.png", 32, 30);
		break;
	    case 62:
		thoughtIconsImageId = spriteLoader
			.loadSprite("worms_thoughticons_X13Y16.png", 13, 16);
		break;
	    case 63:
		crateImageId = spriteLoader.loadSprite("worms_crate_X26Y22.png", 26, 22);
		break;
	    case 66:
		oilDrumImageId = spriteLoader.loadSprite("worms_oildrum_X22Y24.png", 22, 24);
		break;
	    case 67:
		dropCrateImageId = spriteLoader
			.loadSprite("worms_dropcrate_frames.png", 54, 44);
		break;
	    case 68:
		healthImageId = spriteLoader.loadSprite("worms_health_X26Y22.png", 26, 22);
		break;
	    case 69:
		thoughtBalloonImageId = spriteLoader
			.loadSprite("worms_thoughtballoon_X32Y30.png", 32, 30);
		break;
	    case 70:
		thoughtIconsImageId = spriteLoader
			.loadSprite("worms_thoughticons_X13Y16.png", 13, 16);
		break;
	    case 71:
		particleImageIds[0][0] = spriteLoader
			.loadSprite("worms_landscape1particle_2px.png", 2, 2);
		particleImageIds[0][1] = spriteLoader
			.loadSprite("worms_landscape1particle_4px.png", 4, 4);
		particleImageIds[0][2] = spriteLoader
			.loadSprite("worms_landscape1particle_6px.png", 6, 6);
		particleImageIds[0][3] = spriteLoader
			.loadSprite("worms_landscape1particle_8px.png", 8, 8);
		break;
	    case 72:
		particleImageIds[1][0] = spriteLoader
			.loadSprite("worms_landscape2particle_2px.png", 2, 2);
		particleImageIds[1][1] = spriteLoader
			.loadSprite("worms_landscape2particle_4px.png", 4, 4);
		particleImageIds[1][2] = spriteLoader
			.loadSprite("worms_landscape2particle_6px.png", 6, 6);
		particleImageIds[1][3] = spriteLoader
			.loadSprite("worms_landscape2particle_8px.png", 8, 8);
		break;
	    case 73:
		particleImageIds[2][0] = spriteLoader
			.loadSprite("worms_landscape3particle_2px.png", 2, 2);
		particleImageIds[2][1] = spriteLoader
			.loadSprite("worms_landscape3particle_4px.png", 4, 4);
		particleImageIds[2][2] = spriteLoader
			.loadSprite("worms_landscape3particle_6px.png", 6, 6);
		particleImageIds[2][3] = spriteLoader
			.loadSprite("worms_landscape3particle_8px.png", 8, 8);
		break;
	    case 74:
		particleImageIds[3][0] = spriteLoader
			.loadSprite("worms_landscape4particle_2px.png", 2, 2);
		particleImageIds[3][1] = spriteLoader
			.loadSprite("worms_landscape4particle_4px.png", 4, 4);
		particleImageIds[3][2] = spriteLoader
			.loadSprite("worms_landscape4particle_6px.png", 6, 6);
		particleImageIds[3][3] = spriteLoader
			.loadSprite("worms_landscape4particle_8px.png", 8, 8);
		break;
	    case 75:
		// Row 4 of the particle table reuses row 2's four sprite ids instead of loading new
		// sheets.
		particleImageIds[4][0] = particleImageIds[2][0];
		particleImageIds[4][1] = particleImageIds[2][1];
		particleImageIds[4][2] = particleImageIds[2][2];
		particleImageIds[4][3] = particleImageIds[2][3];
		break;
	    case 76:
		atomPackImageId = spriteLoader.loadSprite("worms_atompack_frames.png", 11, 16);
		break;
	    case 77:
		robosheepImageId = spriteLoader.loadSprite("worms_robosheep_frames.png", 18,
			18);
		break;
	    case 78:
		greenFontImageId = spriteLoader.loadSprite("worms_gamefont_green.png", 12, 12);
		redFontImageId = spriteLoader.loadSprite("worms_gamefont_red.png", 12, 12);
		cyanFontImageId = spriteLoader.loadSprite("worms_gamefont_cyan.png", 12, 12);
		yellowFontImageId = spriteLoader.loadSprite("worms_gamefont_yellow.png", 12,
			12);
		baseFontImageId = spriteLoader.loadSprite("worms_gamefont.png", 12, 12);
		break;
	    case 79:
		// Uses the same MenuScreen.mainCursor value that chose the main logo in step 2.
		levelLoader.load(MenuScreen.mainCursor);
		break;
	    case 80:
		annelCrystalImageId = spriteLoader
			.loadSprite("worms_annelcrystal_X18Y21.png", 18, 21);
		break;
	    case 81:
		saucerPlatformImageId = spriteLoader
			.loadSprite("worms_saucerplatform_XY32.png", 32, 32);
		break;
	    case 82:
		airstrikeMissileImageId = spriteLoader
			.loadSprite("worms_airstrike_missile.png", 11, 13);
		break;
	    case 83:
		gameWorld.overlayImage = Image.createImage("/worms_girderH_X32Y08.png");
		break;
	    case 88:
		numberStripImageId = spriteLoader
			.loadSprite("worms_numberstrip_big.png", 18, 18);
		break;
	    case 90:
		surrenderFlagImageId = spriteLoader
			.loadSprite("worms_surrenderflag_X54Y27.png", 54, 27);
		break;
	    case 91:
		modeIconsImageId = spriteLoader.loadSprite("modeicons.png", 43, 43);
		gameWorld.crosshairSprite = new Sprite(Image.createImage("/touchcircle.png"),
			62, 62);
		gameWorld.arrowSprite = new Sprite(Image.createImage("/toucharrow.png"), 45,
			45);
		// Puts the reference pixel at the frame centre, 31,31 for a 62x62 frame. Positioning by
		// reference pixel then centres the circle on a point, while the other two touch sprites
		// keep their top-left reference.
		gameWorld.crosshairSprite.defineReferencePixel(
			gameWorld.crosshairSprite.getWidth() >> 1,
			gameWorld.crosshairSprite.getHeight() >> 1);
		gameWorld.markerSprite = new Sprite(Image.createImage("/touchship.png"), 39,
			39);
		break;
	    }
	    // The counter advances even for step numbers with no case, so every value from 0 to 99
	    // uses up one call and one frame.
	    loadStep++;
	    if (loadStep >= loadStepCount)
		return true;
	    return false;
	} catch (Exception e) {
	    return false;
	}
    }
    
    /**
     * Builds each path as "/" + name + ".wav" and loads it through the resource loader of
     * NovusMidlet.soundPlayer's class. soundPlayers[i] matches soundNames[i]. A failed load leaves
     * that slot null, which playSound checks before use. The shared resourceStream field is
     * overwritten on each pass.
     */
    public static final void loadSoundEffects() {
	for (int i = 0; i < 12; i++) {
	    try {
		resourceStream = (NovusMidlet.soundPlayer.getClass()
			.getResourceAsStream(new StringBuffer().append("/").append(soundNames[i])
				.append(".").append("wav").toString()));
		soundPlayers[i] = Manager.createPlayer(resourceStream, "audio/x-wav");
	    } catch (MediaException mediaException) {
		/* empty */
	    } catch (Exception e) {
		/* empty */
	    }
	}
	// The theme is created only when none exists, so calling this again does not replace a player
	// that is already loaded.
	if (themePlayer == null)
	    loadThemeMusic();
    }
    
    /**
     * Realizing and prefetching in advance leaves start with less work to do later. A loop count
     * of -1 makes the theme repeat indefinitely. Media and IO failures leave themePlayer null, and
     * its callers check for that.
     */
    private static void loadThemeMusic() {
	try {
	    resourceStream = NovusMidlet.soundPlayer.getClass()
		    .getResourceAsStream("/theme.mid");
	    themePlayer = Manager.createPlayer(resourceStream, "audio/midi");
	    themePlayer.realize();
	    themePlayer.prefetch();
	    themePlayer.setLoopCount(-1);
	} catch (MediaException mediaexception) {
	    /* empty */
	} catch (IOException ioexception) {
	    /* empty */
	}
    }
    
    /**
     * MenuScreen.soundOn decides between playing and stopping. When it is on, the theme starts
     * only if it was loaded.
     */
    public static final void resumeMusic() {
	if (!MenuScreen.soundOn) {
	    stopMusic();
	} else {
	    try {
		if (themePlayer != null)
		    themePlayer.start();
	    } catch (MediaException mediaException) {
		/* empty */
	    }
	}
    }
    
    public static final void stopMusic() {
	try {
	    if (themePlayer != null)
		themePlayer.stop();
	} catch (MediaException mediaexception) {
	    /* empty */
	}
    }
    
    public static final void playSound(int i) {
	// Sounds play only while MenuScreen.musicOn is true, and a negative index is a no-op. For
	// example, sound 2 started at t=1000 and requested again at 1400 is ignored, but at 1700 it is
	// stopped and started again.
	if (MenuScreen.musicOn) {
	    try {
		if (i < 0)
		    return;
		// A different sound always cuts off the last one. The same sound cannot restart within 600
		// ms of its last start. lastSoundIndex holds the index of the last sound started. An index
		// of 12 or more throws inside the try and is ignored.
		if (i != lastSoundIndex
			|| System.currentTimeMillis() - lastSoundTime > 600L) {
		    // lastSoundIndex starts at 0, so the first call stops slot 0 if it was loaded, which
		    // is harmless.
		    if (soundPlayers[lastSoundIndex] != null)
			soundPlayers[lastSoundIndex].stop();
		    if (soundPlayers[i] != null) {
			soundPlayers[i].start();
			lastSoundIndex = i;
			lastSoundTime = System.currentTimeMillis();
		    }
		}
	    } catch (Exception exception) {
		/* empty */
	    }
	}
    }
    
    /**
     * Appends an eight-int record at touchDataLength. initTouchRegions must have run first, which
     * happens in phase 5. The 240-int table holds 30 records, and adding a 31st throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final void addTouchRegion(int keyCode1, int keyCode2, int x,
					    int y, int width, int height,
					    int handler) {
	touchRegionData[touchDataLength + 0] = keyCode1; // first key code (0 = none)
	touchRegionData[touchDataLength + 1] = keyCode2; // second key code (0 = none)
	touchRegionData[touchDataLength + 2] = x; // x
	touchRegionData[touchDataLength + 3] = y; // y
	touchRegionData[touchDataLength + 4] = width; // width
	touchRegionData[touchDataLength + 5] = height; // height
	touchRegionData[touchDataLength + 6] = handler; // handler (1 menu, 2 world, 3 turn manager)
	touchRegionData[touchDataLength + 7] = 0; // data
	touchDataLength += 8;
    }
    
    /**
     * After the append, touchDataLength - 8 is the start of the new record, so the data lands in
     * its slot 7. With three regions, touchDataLength is 24 and the data goes to index 23.
     */
    public static final void addTouchRegionWithData(int keyCode1, int keyCode2,
						    int x, int y, int width,
						    int height, int handler,
						    int data) {
	addTouchRegion(keyCode1, keyCode2, x, y, width, height, handler);
	touchRegionData[touchDataLength - 8 + 7] = data;
    }
    
    private static void initTouchRegions() {
	// 240 ints is room for 30 records of eight ints each.
	touchRegionData = new int[240];
	touchDataLength = 0;
    }
    
    /**
     * Resets only the length. Old records stay in the array but lie past the length, so they are
     * no longer scanned.
     */
    public static final void clearTouchRegions() {
	touchDataLength = 0;
    }
    
    /**
     * Scans records in insertion order and stops at the first one containing the point, whether or
     * not its handler accepts. Bounds are half-open: a region at x 10 with width 20 covers x 10 to
     * 29. If it is accepted, the previous region's keys are released and this region's keys are
     * pressed, so a tap behaves like a key press. The touch point is stored in every case.
     */
    public void pointerPressed(int x, int y) {
	if (touchRegionData != null) {
	    for (int offset = 0; offset < touchDataLength; offset += 8) {
		if (touchRegionData[offset + 2] <= x
		    && (touchRegionData[offset + 2]
			+ touchRegionData[offset + 4]) > x
		    && touchRegionData[offset + 3] <= y
		    && (touchRegionData[offset + 3]
			+ touchRegionData[offset + 5]) > y) {
		    if (dispatchTouchAction(offset / 8,
					    touchRegionData[offset + 6],
					    touchRegionData[offset + 7])) {
			if (pendingTouchIndex != -1) {
			    if (touchRegionData[pendingTouchIndex
						+ 0] != 0)
				keyReleased(touchRegionData[pendingTouchIndex
							    + 0]);
			    if (touchRegionData[pendingTouchIndex
						+ 1] != 0)
				keyReleased(touchRegionData[pendingTouchIndex
							    + 1]);
			}
			// pendingTouchIndex stores the record's int offset, a multiple of 8, not its region
			// number. The region number, offset / 8, is passed to dispatchTouchAction.
			pendingTouchIndex = offset;
			if (touchRegionData[pendingTouchIndex + 0]
			    != 0)
			    keyPressed(touchRegionData[offset + 0]);
			if (touchRegionData[pendingTouchIndex + 1]
			    != 0)
			    keyPressed(touchRegionData[offset + 1]);
		    }
		    break;
		}
	    }
	}
	touchX = x;
	touchY = y;
    }
    
    /**
     * When a drag leaves the held region, its keys are released and the region is dropped. Moving
     * back inside does not press them again; only a new pointerPressed can.
     */
    public void pointerDragged(int x, int y) {
	touchX = x;
	touchY = y;
	if (pendingTouchIndex != -1) {
	    if ((touchRegionData[pendingTouchIndex + 2] > x
		 || (touchRegionData[pendingTouchIndex + 2]
		     + touchRegionData[pendingTouchIndex + 4]) <= x)
		|| (touchRegionData[pendingTouchIndex + 3] > y
		    || (touchRegionData[pendingTouchIndex + 3]
			+ touchRegionData[pendingTouchIndex + 5]) <= y)) {
		if (touchRegionData[pendingTouchIndex + 0] != 0)
		    keyReleased(touchRegionData[pendingTouchIndex + 0]);
		if (touchRegionData[pendingTouchIndex + 1] != 0)
		    keyReleased(touchRegionData[pendingTouchIndex + 1]);
		pendingTouchIndex = -1;
	    }
	}
    }
    
    /**
     * Releases the held region's keys. -1 in touchX and touchY means no pointer is down, which
     * hasFrameTouch reports as no touch.
     */
    public void pointerReleased(int x, int y) {
	if (pendingTouchIndex != -1) {
	    if (touchRegionData[pendingTouchIndex + 0] != 0)
		keyReleased(touchRegionData[pendingTouchIndex + 0]);
	    if (touchRegionData[pendingTouchIndex + 1] != 0)
		keyReleased(touchRegionData[pendingTouchIndex + 1]);
	}
	pendingTouchIndex = -1;
	touchX = -1;
	touchY = -1;
    }
    
    /**
     * These read the copy latched by handleInput at the start of each paint. All code in one frame
     * therefore sees the same point, even while pointer callbacks update touchX and touchY.
     */
    public static final boolean hasFrameTouch() {
	return lockedTouchX > -1;
    }
    
    public static final int getFrameTouchX() {
	return lockedTouchX;
    }
    
    public static final int getFrameTouchY() {
	return lockedTouchY;
    }
    
    /**
     * Clears only the per-frame copy. If the pointer is still down, the next handleInput latches
     * it again.
     */
    public static final void clearFrameTouch() {
	lockedTouchX = -1;
	lockedTouchY = -1;
    }
    
    /**
     * Clears the held flags and touch state directly without calling keyReleased. The soft-key
     * flags are left untouched.
     */
    public static final void clearInputState() {
	keyOnePressed = false;
	keySevenPressed = false;
	keyNine = false;
	upPressed = false;
	downPressed = false;
	leftPressed = false;
	rightPressed = false;
	firePressed = false;
	touchX = -1;
	touchY = -1;
	pendingTouchIndex = -1;
    }
    
    public static final boolean isTouchActive() {
	return pendingTouchIndex != -1;
    }
    
    /**
     * A phase change is detected by comparing gamePhase with the value seen on the last frame.
     * resetRequested forces the same setup without a phase change, and if both happen leavePhase
     * runs twice. The touch point is then latched for the frame.
     */
    private void handleInput() {
	if (gamePhase != lastGamePhase) {
	    leavePhase();
	    lastGamePhase = gamePhase;
	}
	if (resetRequested) {
	    leavePhase();
	    resetRequested = false;
	}
	lockedTouchX = touchX;
	lockedTouchY = touchY;
    }
    
    /**
     * The action code comes from slot 6 of the record: 1 goes to the menu, 2 to the world and 3 to
     * the turn manager, each with the record's data. Any other code accepts. The returned value
     * decides whether pointerPressed presses the region's keys.
     */
    private boolean dispatchTouchAction(int index, int action, int data) {
	if (action == 1)
	    return mainMenu.selectItem(data);
	if (action == 2)
	    return gameWorld.shouldSkip(data);
	if (action == 3)
	    return turnManager.isReady(data);
	return true;
    }
    
    /**
     * Sleep time used when a loop cycle already took 50 ms or more.
     */
    public static int sleepMillis = 60;
    public static boolean swapSoftKeys = true;
    public static long lastInputTime = 0L;
    public static boolean demoMode = false;
    public static boolean demoTimerActive = false;
    public static boolean sfxMuted = false;
    public static String lastMessage = null;
    public static Thread gameThread;
    public static boolean running;
    public static TitleScreen titleScreen = new TitleScreen();
    public static BattleScene gameWorld = new BattleScene();
    public static BlockDecoder terrainCarver = new BlockDecoder();
    public static AudioManager audioEngine = new AudioManager();
    public static ResourceManager resourceManager = new ResourceManager();
    /**
     * Starts at 5 so that the first paint runs the one-time setup. Phases: 1 menu, 2 world, 3
     * screen, 4 loading, 5 setup, 6 menu step, 7 error.
     */
    public static int gamePhase = 5;
    /**
     * -1 differs from every phase value, so the first handleInput always runs leavePhase.
     */
    public static int lastGamePhase = -1;
    public static SpriteRenderer spriteLoader = new SpriteRenderer();
    public static MenuScreen mainMenu = new MenuScreen();
    public static OptionsScreen optionsScreen = new OptionsScreen();
    public static TurnManager turnManager = new TurnManager();
    public static ScrollMarkers scrollMarkers = new ScrollMarkers();
    /**
     * Filled during phase 5 and indexed by activeScreen while gamePhase is 3, so activeScreen must
     * stay in 0..3.
     */
    public static BaseScreen[] phaseScreens = new BaseScreen[4];
    public static SplashScreen splashScreen = new SplashScreen();
    public static int activeScreen;
    public static Image splashBanner;
    public static Image logoMain;
    public static Image logoTop;
    public static Image publisherLogo;
    public static Image developerLogo;
    public static boolean inputLocked = false;
    /**
     * Any value above 0 switches paint to the error screen, which shows errorException's message.
     */
    public static int errorCode = -1;
    public static Exception errorException;
    // Guards paint() against re-entry.
    static boolean paintInProgress = false;
    public static boolean hidden = false;
    /**
     * Shared generator behind randomInt, seeded from the clock when the class loads.
     */
    static Random random = new Random(System.currentTimeMillis() | 0xface0ffL);
    /**
     * Held flags: keyPressed sets them, while keyReleased, showNotify and clearInputState clear
     * them. Code may read them on any frame.
     */
    static boolean leftPressed;
    static boolean rightPressed;
    static boolean upPressed;
    static boolean downPressed;
    static boolean firePressed;
    static boolean keyOnePressed;
    static boolean keySevenPressed;
    static boolean keyNine;
    /**
     * Latched flags, cleared by the consume methods when read and by any soft-key release.
     */
    static boolean softKeyRightPressed;
    static boolean softKeyLeftPressed;
    static int lastGameAction;
    static int lastKeyCode;
    public static InputStream resourceStream;
    static int arrowImageId;
    static int crosshairImageId;
    /**
     * Each entry is a sprite id returned by spriteLoader.loadSprite. Indices 0 to 3 are filled by
     * loadNextAsset.
     */
    static int[] moveFrames = new int[8];
    static int[] bigHitFrames = new int[8];
    static int[] jumpFrames = new int[8];
    static int[] deathFrames = new int[8];
    static int[] rocketAimFrames = new int[8];
    static int[] winFrames = new int[8];
    static int[] flinchFrames = new int[8];
    static int[] timeFragFrames = new int[8];
    static int[] clusterFragFrames = new int[8];
    static int[] spareFrames = new int[8];
    static int[] robosheepFrames = new int[8];
    static int[] teleportFrames = new int[8];
    static int[] backflipFrames = new int[8];
    static int[] spareFrames2 = new int[8];
    static int[] laserRifleFrames = new int[8];
    static int[] jetpackFrames = new int[8];
    static int[] astroPunchFrames = new int[8];
    static int[] excavatorFrames = new int[8];
    static int gravestoneImageId;
    static int explosionImageId;
    static int impactFragImageId;
    static int rocketFlameImageId;
    static int timeFragImageId;
    static int spareImageId1;
    static int proxMineOffImageId;
    static int proxMineOnImageId;
    static int clusterFragImageId;
    static int bananaImageId;
    static int spareImageId2;
    static int robosheepImageId;
    static int atomPackImageId;
    static int saucerImageId;
    static int iconStripImageId;
    static int thoughtBalloonImageId;
    static int thoughtIconsImageId;
    /**
     * Indexed by landscape row 0 to 4, then by sheet 0 to 3 from the smallest to the largest
     * particle. Row 4 shares row 2's ids.
     */
    static int[][] particleImageIds = new int[5][4];
    static int crateImageId;
    static int spareImageId3;
    static int oilDrumImageId;
    static int dropCrateImageId;
    static int healthImageId;
    static int greenFontImageId;
    static int redFontImageId;
    static int yellowFontImageId;
    static int cyanFontImageId;
    static int baseFontImageId;
    static int annelCrystalImageId;
    static int saucerPlatformImageId;
    static int fortressImageId;
    static int shieldGenImageId;
    static int airstrikeMissileImageId;
    static int spareImageId4;
    static int numberStripImageId;
    static int surrenderFlagImageId;
    static int modeIconsImageId;
    /**
     * Counts the asset steps run so far and drives the loading screen. Loading ends when it
     * reaches loadStepCount.
     */
    int loadStep = 0;
    int loadStepCount = 100;
    public static SaveData levelLoader = new SaveData();
    static String[] loadedNames = new String[0];
    static String[] pendingNames = new String[0];
    static String[] cachedNames = new String[0];
    public static Player themePlayer;
    public static int lastSoundIndex;
    /**
     * Parallel to soundNames, so playSound(1) starts the player loaded from the second name.
     */
    public static Player[] soundPlayers = new Player[12];
    public static String[] soundNames
	= { "jump", "explosion", "bip", "sheep", "drown", "crate", "missile",
	    "teleport", "punch", "ow", "shield", "atompack" };
    /**
     * Time of the last sound start, used with lastSoundIndex for the 600 ms repeat guard.
     */
    private static long lastSoundTime = 0L;
    private static int[] touchRegionData;
    private static int touchDataLength;
    /**
     * Int offset of the record whose keys the pointer is holding down, or -1 when none is held.
     */
    private static int pendingTouchIndex = -1;
    /**
     * Live pointer position, updated by the pointer callbacks, with -1 meaning none.
     */
    private static int touchX = -1;
    private static int touchY = -1;
    /**
     * Per-frame copy of touchX and touchY made by handleInput.
     */
    private static int lockedTouchX = -1;
    private static int lockedTouchY = -1;
    /**
     * Setting this makes the next handleInput rerun the current phase's leavePhase setup.
     */
    public static boolean resetRequested;
    // Set when a custom-game slider is tapped; nothing reads it.
    public static boolean selectionChanged;
    
    static {
	Font.getFont(0, 1, 8);
	Font.getFont(64, 0, 8);
	int[][] directions = { { -1, -1 }, { 1, -1 }, { -1, 1 }, { 1, 1 },
			       { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 } };
    }
}
