package com.torvato.novusapp;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * String table of the chosen language and the text drawer (GameCanvas.textRenderer); its static
 * side holds the page that the page screens show. Each language is one UTF-8 file, /lang0.txt to
 * /lang4.txt in the flag picker's order, one string a line; the line number is the string id.
 */
public final class ScreenManager {

    private static int pageId = -1;
    private static int pageStart;
    private static int pageX, pageY, pageWidth, pageHeight;

    private int language;
    private String[] strings = new String[0];
    private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /** The current page cut into lines by layoutPage. */
    private final Vector lines = new Vector();
    private int laidOutId = -1;

    /** Selects the page text for the page screens, from character start on. */
    public static void loadPage(int textId, int start) {
        pageId = textId;
        pageStart = start;
    }

    public static void setPageArea(int x, int y, int width, int height) {
        pageX = x;
        pageY = y;
        pageWidth = width;
        pageHeight = height;
    }

    /** Takes the language 0 to 4; GameCanvas.applyLanguage loads its strings. */
    public void setLanguage(int lang) {
        language = lang;
    }

    final void load() {
        Vector table = new Vector();
        try {
            InputStream in = getClass().getResourceAsStream("/lang" + language + ".txt");
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            while ((c = reader.read()) != -1) {
                if (c == '\n') {
                    table.addElement(line.toString());
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            table.addElement(line.toString());
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        strings = new String[table.size()];
        table.copyInto(strings);
        laidOutId = -1;
    }

    String get(int id) {
        return id >= 0 && id < strings.length ? strings[id] : "";
    }

    /**
     * One line in white. Every caller passes TOP|HCENTER with y at the middle of the line (a
     * header at 10 in its bar, a team name at the middle of its 14 px band), so the line is drawn
     * half its height higher. Id -1 draws nothing.
     */
    public void drawText(Graphics g, int id, int x, int y, int anchor, int fontId) {
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.drawString(get(id), x, y - (font.getHeight() >> 1), anchor);
    }

    public int textWidth(int id, int fontId) {
        return font.stringWidth(get(id));
    }

    /** Cuts the page into the longest runs of whole words that fit the page area. */
    public void layoutPage() {
        if (laidOutId == pageId) {
            return;
        }
        laidOutId = pageId;
        lines.removeAllElements();
        String text = get(pageId);
        int start = pageStart;
        while (start < text.length()) {
            int end = start;
            int next = text.indexOf(' ', start);
            while (true) {
                int wordEnd = next < 0 ? text.length() : next;
                if (end > start && font.substringWidth(text, start, wordEnd - start) > pageWidth) {
                    break;
                }
                end = wordEnd;
                if (next < 0) {
                    break;
                }
                next = text.indexOf(' ', next + 1);
            }
            lines.addElement(text.substring(start, end));
            start = end + 1;
        }
    }

    /** The laid-out lines from the top of the page area, centred, clipped to the area. */
    public void drawPage(Graphics g) {
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.setClip(pageX, pageY, pageWidth, pageHeight);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), pageX + (pageWidth >> 1), pageY + i * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
        }
        g.setClip(0, 0, 128, 128);
    }
}
