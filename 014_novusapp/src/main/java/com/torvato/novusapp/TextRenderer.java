package com.torvato.novusapp;

import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The string table and the text drawer. The table is one UTF-8 file, one string a line; the line
 * number is the string id. Font id 0 is the game's small white text, 1 the menu's yellow one.
 */
final class TextRenderer {

	private final Font[] fonts = {Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL),
			Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM)};
	private final int[] colours = {0xFFFFFF, 0xFFFF00};
	private String[] strings = new String[0];

	void load(String path) {
		Vector lines = new Vector();
		try {
			InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream(path), "UTF-8");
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
		return textId < strings.length ? strings[textId] : "";
	}

	void drawText(Graphics g, int textId, int x, int y, int anchor, int font) {
		drawString(g, get(textId), x, y, anchor, font);
	}

	/** Text with a black shadow one pixel down and right, so it reads on any background. */
	void drawString(Graphics g, String text, int x, int y, int anchor, int font) {
		g.setFont(fonts[font]);
		g.setColor(0);
		g.drawString(text, x + 1, y + 1, anchor);
		g.setColor(colours[font]);
		g.drawString(text, x, y, anchor);
	}

	/** Width of the text in the game's font. */
	int textWidth(int textId) {
		return fonts[0].stringWidth(get(textId));
	}
}
