package com.torvato.novusapp;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * String table and text drawer. The table is one UTF-8 resource, one string a line, the line
 * number being the string id. A font id picks the colour the text is drawn in.
 */
public final class TextRenderer {

    static final int HUD = 0, PARAGRAPH = 1, SHADOW = 2;
    private static final int[] COLOURS = {0xFFFF00, 0xFFFFFF, 0x000000};

    private String[] table = new String[0];
    private final Font face = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public final void load(String path) {
        Vector lines = new Vector();
        try {
            InputStream in = getClass().getResourceAsStream(path);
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
        table = new String[lines.size()];
        lines.copyInto(table);
    }

    final String get(int id) {
        return id >= 0 && id < table.length ? table[id] : "";
    }

    private void use(Graphics g, int fontId) {
        g.setFont(face);
        g.setColor(COLOURS[fontId]);
    }

    /** One line of string id at x, y with the Graphics anchor given. */
    public final void draw(Graphics g, int id, int x, int y, int anchor, int fontId) {
        use(g, fontId);
        g.drawString(get(id), x, y, anchor);
    }

    public final int getWidth(int id) {
        return face.stringWidth(get(id));
    }

    /** One glyph: a digit 0..9 or 10 for '-', centred on x with its top at y. */
    public final void drawBlock(Graphics g, int glyph, int x, int y, int fontId) {
        use(g, fontId);
        g.drawChar(glyph == 10 ? '-' : (char) ('0' + glyph), x, y, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Word-wraps string id into the width w and draws its lines lineHeight apart from y + yOffset
     * + scroll, clipped to the box. Returns true when the last line lies inside the box. The clip
     * is the whole screen again afterwards.
     */
    public final boolean drawScrolling(Graphics g, int id, int x, int y, int w, int h, int lineHeight, int fontId,
            int yOffset, int scroll) {
        String text = get(id);
        use(g, fontId);
        g.setClip(x, y, w, h);
        int lineY = y + yOffset + scroll;
        int start = 0;
        while (start < text.length()) {
            // The longest run of whole words that fits; a word wider than the box stands alone.
            int end = start;
            int next = text.indexOf(' ', start);
            while (true) {
                int wordEnd = next < 0 ? text.length() : next;
                if (end > start && face.substringWidth(text, start, wordEnd - start) > w) {
                    break;
                }
                end = wordEnd;
                if (next < 0) {
                    break;
                }
                next = text.indexOf(' ', next + 1);
            }
            g.drawSubstring(text, start, end - start, x, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += lineHeight;
            start = end + 1;
        }
        g.setClip(0, 0, 352, 416);
        return lineY <= y + h;
    }
}
