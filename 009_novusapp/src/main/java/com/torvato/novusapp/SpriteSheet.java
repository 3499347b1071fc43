package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The marker sprites by id, drawn onto the renderer's target: 4 the post base, 5 the corner flag. */
public final class SpriteSheet {
  Image[] images = new Image[6];

  public SpriteSheet() {
    for (int id = 4; id < 6; ++id) {
      try {
        images[id] = Image.createImage("/sprite" + id + ".png");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Draws sprite id standing on (x, y) in screen pixels, centred on x. Each marker is a single
   * frame, so the frame and row arguments are 0 at every call.
   */
  public final void draw(int id, int frame, int row, int x, int y, int transform) {
    Image image = images[id];
    Game.horizonRenderer.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, Graphics.HCENTER | Graphics.BOTTOM);
  }
}
