package com.torvato.novusapp;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * String table of the chosen language and the text drawer. Each language is one UTF-8 file,
 * /lang0.txt to /lang4.txt in flag order, one string a line; the line number is the string id.
 * Text is drawn with the small bold system font in the colour of the font sprite id passed in
 * (the font sheets themselves are blank placeholders). A y with a TOP anchor is the baseline,
 * as the menus' touch boxes and icons sit above it.
 */
public final class SaveData {

    public static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static int fontHeight = 12;

    private String[] strings = new String[0];

    public final void load(int language) {
        Vector lines = new Vector();
        try {
            InputStream in = getClass().getResourceAsStream("/lang" + language + ".txt");
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            while ((c = reader.read()) != -1) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            lines.addElement(line.toString());
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        strings = new String[lines.size()];
        lines.copyInto(strings);
    }

    String get(int textId) {
        return textId >= 0 && textId < strings.length ? strings[textId] : "";
    }

    static int colourOf(int fontSpriteId) {
        if (fontSpriteId == GameCanvasView.redFontImageId) {
            return 0xFF0000;
        }
        if (fontSpriteId == GameCanvasView.greenFontImageId) {
            return 0x00C000;
        }
        if (fontSpriteId == GameCanvasView.yellowFontImageId) {
            return 0xFFFF00;
        }
        if (fontSpriteId == GameCanvasView.cyanFontImageId) {
            return 0x00FFFF;
        }
        return 0xFFFFFF;
    }

    private static void draw(Graphics g, String text, int x, int y, int anchor, int fontSpriteId) {
        if ((anchor & Graphics.TOP) != 0) {
            anchor = anchor - Graphics.TOP + Graphics.BASELINE;
        }
        g.setFont(font);
        g.setColor(colourOf(fontSpriteId));
        g.drawString(text, x, y, anchor);
    }

    public final void drawText(Graphics g, int textId, int x, int y, int anchor, int fontSpriteId) {
        draw(g, get(textId), x, y, anchor, fontSpriteId);
    }

    /**
     * The highlighted menu row; its colour comes from the font passed in.
     */
    public final void drawSelected(Graphics g, int textId, int x, int y, int anchor, int fontSpriteId) {
        drawText(g, textId, x, y, anchor, fontSpriteId);
    }

    public final int getTextWidth(int textId) {
        return font.stringWidth(get(textId));
    }

    /**
     * One digit with its top-left at x, y.
     */
    public final void drawGlyph(Graphics g, int digit, int x, int y, int fontSpriteId) {
        g.setFont(font);
        g.setColor(colourOf(fontSpriteId));
        g.drawChar((char) ('0' + digit), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Word-wraps the text from char startOffset into the area, lineHeight apart, moved down by
     * scrollY (0 or less) and clipped to the area. Returns true when the last line lies inside
     * the area. The clip is the whole screen again afterwards.
     */
    public final boolean drawParagraph(Graphics g, int textId, int areaX, int areaY, int areaW, int areaH,
            int lineHeight, int fontSpriteId, int startOffset, int scrollY) {
        String text = get(textId);
        g.setFont(font);
        g.setColor(colourOf(fontSpriteId));
        g.setClip(areaX, areaY, areaW, areaH);
        int lineY = areaY + scrollY;
        int start = startOffset;
        while (start < text.length()) {
            // The longest run of whole words that fits; a word wider than the area stands alone.
            int end = start;
            int next = text.indexOf(' ', start);
            while (true) {
                int wordEnd = next < 0 ? text.length() : next;
                if (end > start && font.substringWidth(text, start, wordEnd - start) > areaW) {
                    break;
                }
                end = wordEnd;
                if (next < 0) {
                    break;
                }
                next = text.indexOf(' ', next + 1);
            }
            g.drawSubstring(text, start, end - start, areaX + (areaW >> 1), lineY, Graphics.TOP | Graphics.HCENTER);
            lineY += lineHeight;
            start = end + 1;
        }
        g.setClip(0, 0, 180, 320);
        return lineY <= areaY + areaH;
    }
}
