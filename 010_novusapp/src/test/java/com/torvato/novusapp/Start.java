package com.torvato.novusapp;

import com.torvato.novusapp.testkit.Phone;

/** The way into the game that the tests take, and the pilot that lands the craft. */
final class Start {

    /** Starts the MIDlet and waits for the first game to be in play. */
    static LandscapeScene toPlay() throws Exception {
        Phone.start(176, 208);
        Phone.waitFor("the first game", () -> Game.state == Game.PLAYING);
        return Game.scene;
    }

    /** Holds the game between frames while the test moves the craft, then lets it run. */
    static void place(LandscapeScene scene, int x, int y, int velX, int velY) throws Exception {
        hold();
        scene.posX = x << 16;
        scene.posY = y << 16;
        scene.velX = velX;
        scene.velY = velY;
        Game.state = Game.PLAYING;
    }

    /** Holds the game in the menu state until a menu frame has been painted, so no game frame is running. */
    static void hold() throws Exception {
        Game.state = Game.MENU;
        Phone.waitFor("the game held", () -> Phone.count(0, 0, 176, 20, 0x000000) == 176 * 20);
    }

    /**
     * Brakes with the up key as a pilot would: thrust whenever the fall is faster than the speed
     * that can still be stopped above the pad. Returns once the craft has landed or crashed.
     */
    static void land(LandscapeScene scene) throws Exception {
        boolean thrust = false;
        long end = System.currentTimeMillis() + 30000;
        while (LandscapeScene.phase == 1 && System.currentTimeMillis() < end) {
            int left = 300 - (scene.posY >> 16);
            double limit = Math.sqrt(0.25 * Math.max(left, 0)) * 0.7 + 0.3;
            boolean want = scene.velY / 65536.0 > limit;
            if (want != thrust) {
                thrust = want;
                if (thrust) {
                    Phone.display().keyPressed(Phone.UP);
                } else {
                    Phone.display().keyReleased(Phone.UP);
                }
            }
            Thread.sleep(5);
        }
        Phone.display().keyReleased(Phone.UP);
    }
}
