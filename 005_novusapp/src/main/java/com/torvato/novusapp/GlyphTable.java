package com.torvato.novusapp;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * String table of the chosen language and the text drawer. Each language is one UTF-8 file,
 * /lang0.txt to /lang4.txt in MainMenu.languageNames order, one string a line; the line number
 * is the string id.
 */
public final class GlyphTable {

	private String[] strings = new String[0];
	private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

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

	String get(int id) {
		return id >= 0 && id < strings.length ? strings[id] : "";
	}

	/** One line of text at x, y with the Graphics anchor given. */
	public final void drawGlyph(Graphics g, int id, int x, int y, int anchor, int tone) {
		g.setFont(font);
		g.setColor(tone);
		g.drawString(get(id), x, y, anchor);
	}

	/**
	 * Word-wraps the text into the box, moved by offset + scrollY (both 0 or below) and clipped to
	 * the box. Returns true when the end of the text lies inside the box. The clip is the whole
	 * screen again afterwards, and the colour stays set for the caller.
	 */
	public final boolean drawGlyph(Graphics g, int id, int x, int y, int w, int h, int anchor, int tone, int offset,
			int scrollY) {
		String text = get(id);
		g.setFont(font);
		g.setColor(tone);
		g.setClip(x, y, w, h);
		int lineY = y + offset + scrollY;
		int start = 0;
		while (start < text.length()) {
			// The longest run of whole words that fits; a word wider than the box stands alone.
			int end = start;
			int next = text.indexOf(' ', start);
			while (true) {
				int wordEnd = next < 0 ? text.length() : next;
				if (end > start && font.substringWidth(text, start, wordEnd - start) > w) {
					break;
				}
				end = wordEnd;
				if (next < 0) {
					break;
				}
				next = text.indexOf(' ', next + 1);
			}
			g.drawSubstring(text, start, end - start, x, lineY, Graphics.TOP | Graphics.LEFT);
			lineY += font.getHeight();
			start = end + 1;
		}
		g.setClip(0, 0, 128, 160);
		return lineY <= y + h;
	}
}
