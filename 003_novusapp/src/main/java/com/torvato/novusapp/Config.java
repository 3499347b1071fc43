package com.torvato.novusapp;

/**
 * Built once by the SpriteRenderer constructor; this port keeps no settings in it.
 */
public final class Config {
}
