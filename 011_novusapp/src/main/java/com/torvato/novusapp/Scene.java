package com.torvato.novusapp;

/**
 * The base of a screen the frame loop drives: one update() and one render() each frame.
 */
public abstract class Scene {
}
