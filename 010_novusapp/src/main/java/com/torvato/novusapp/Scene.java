package com.torvato.novusapp;

/**
 * The base of the game's scene; the canvas runs it: beginGame once, isLoadingDone every frame
 * until true, then updateFrame and render every frame.
 */
abstract class Scene {
}
