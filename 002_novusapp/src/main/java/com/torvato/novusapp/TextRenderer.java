package com.torvato.novusapp;

import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The string table and the text drawer. /strings.txt is UTF-8, one string a line; the line
 * number is the string id. A font id picks a font and colour: 0 HUD and menu rows, 1 paragraphs,
 * 2 the selected menu row.
 */
final class TextRenderer {
    static final Font[] FONTS = {Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM)};
    static final int[] COLORS = {0xFFFF00, 0xFFFFFF, 0xFF0000};

    String[] strings = new String[0];

    final void load() {
        Vector lines = new Vector();
        try {
            InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream("/strings.txt"), "UTF-8");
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

    final String get(int id) {
        return id >= 0 && id < strings.length ? strings[id] : "";
    }

    final void drawText(Graphics g, int id, int x, int y, int anchor, int font) {
        drawString(g, get(id), x, y, anchor, font);
    }

    final void drawString(Graphics g, String text, int x, int y, int anchor, int font) {
        g.setFont(FONTS[font]);
        g.setColor(COLORS[font]);
        g.drawString(text, x, y, anchor);
    }

    /** Width of the text in the HUD font. */
    final int textWidth(int id) {
        return FONTS[0].stringWidth(get(id));
    }

    /**
     * Word-wraps the text into the box, lineHeight apart, starting yOffset + scroll below its top
     * and clipped to it. Returns true when the end of the text lies inside the box. The clip is
     * the whole view again afterwards.
     */
    final boolean drawBlock(Graphics g, int id, int x, int y, int width, int height, int lineHeight, int font, int yOffset, int scroll) {
        String text = get(id);
        Font f = FONTS[font];
        g.setFont(f);
        g.setColor(COLORS[font]);
        g.setClip(x, y, width, height);
        int lineY = y + yOffset + scroll;
        int start = 0;
        while (start < text.length()) {
            // The longest run of whole words that fits; a word wider than the box stands alone.
            int end = start;
            int next = text.indexOf(' ', start);
            while (true) {
                int wordEnd = next < 0 ? text.length() : next;
                if (end > start && f.substringWidth(text, start, wordEnd - start) > width)
                    break;
                end = wordEnd;
                if (next < 0)
                    break;
                next = text.indexOf(' ', next + 1);
            }
            g.drawSubstring(text, start, end - start, x, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += lineHeight;
            start = end + 1;
        }
        g.setClip(0, 0, Globals.viewWidth, Globals.viewHeight);
        return lineY <= y + height;
    }
}
