package com.torvato.novusapp;

/**
 * Created by the canvas; no member of it is used.
 */
public final class ResourceManager {
}
