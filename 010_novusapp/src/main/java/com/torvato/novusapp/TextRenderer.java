package com.torvato.novusapp;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The string table and the text drawer. The table is one UTF-8 file, one string a line; the line
 * number is the string id. Text is white with a black shadow.
 */
final class TextRenderer {

    private String[] strings = new String[0];
    private final Font[] fonts = {Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL)};

    final void load(String path) {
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
        strings = new String[lines.size()];
        lines.copyInto(strings);
    }

    final String get(int id) {
        return id >= 0 && id < strings.length ? strings[id] : "";
    }

    final void drawString(Graphics g, int id, int x, int y, int anchor, int font) {
        drawText(g, get(id), x, y, anchor, font);
    }

    /** Width of the string in the HUD font. */
    final int stringWidth(int id) {
        return fonts[Game.hudFont].stringWidth(get(id));
    }

    final void drawText(Graphics g, String s, int x, int y, int anchor, int font) {
        g.setFont(fonts[font]);
        g.setColor(0);
        g.drawString(s, x + 1, y + 1, anchor);
        g.setColor(0xFFFFFF);
        g.drawString(s, x, y, anchor);
    }
}
