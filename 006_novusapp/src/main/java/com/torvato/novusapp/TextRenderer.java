package com.torvato.novusapp;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The string table of the chosen language and the text drawer. Each language is one UTF-8 file,
 * /lang0.txt to /lang4.txt in the language picker's order, one string a line; the line number is
 * the string id. Font 0 is the normal one, font 1 the smaller one for labels too wide for it.
 */
public final class TextRenderer {

	private static final int COLOR = 0xFFFFFF;
	private final Font[] fonts = { Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
			Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL) };
	private String[] strings = new String[0];
	private int language = -1;
	/** The text box's lines, as layoutPage wrapped them, and what they were wrapped from. */
	private final Vector lines = new Vector();
	private int pageId = -1, pageWidth, pageLanguage;

	public void setLanguage(int index) {
		if (index == language) {
			return;
		}
		language = index;
		Vector read = new Vector();
		try {
			InputStream in = getClass().getResourceAsStream("/lang" + index + ".txt");
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			while ((c = reader.read()) != -1) {
				if (c == '\n') {
					read.addElement(line.toString());
					line.setLength(0);
				} else if (c != '\r') {
					line.append((char) c);
				}
			}
			read.addElement(line.toString());
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		strings = new String[read.size()];
		read.copyInto(strings);
	}

	String get(int id) {
		return id >= 0 && id < strings.length ? strings[id] : "";
	}

	public int textWidth(int id, int font) {
		return fonts[font].stringWidth(get(id));
	}

	/**
	 * One line of text at x, y with the Graphics anchor given; VCENTER centres it on y.
	 */
	public void drawText(Graphics g, int id, int x, int y, int anchor, int font) {
		g.setFont(fonts[font]);
		g.setColor(COLOR);
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= fonts[font].getHeight() >> 1;
			anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
		}
		g.drawString(get(id), x, y, anchor);
	}

	/** Word-wraps the text box's string into lines as wide as its area. */
	public void layoutPage() {
		lines.removeAllElements();
		pageId = SoundFx.textId;
		pageWidth = SoundFx.width;
		pageLanguage = language;
		String text = get(pageId);
		Font font = fonts[0];
		int start = 0;
		while (start < text.length()) {
			// The longest run of whole words that fits; a word wider than the box stands alone.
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

	/** Draws the text box's lines from the top of its area, laying them out first when stale. */
	public void drawPage(Graphics g) {
		if (pageId != SoundFx.textId || pageWidth != SoundFx.width || pageLanguage != language) {
			layoutPage();
		}
		Font font = fonts[0];
		g.setFont(font);
		g.setColor(COLOR);
		g.setClip(SoundFx.x, SoundFx.y, SoundFx.width, SoundFx.height);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), SoundFx.x + (SoundFx.width >> 1), SoundFx.y + i * font.getHeight(),
					Graphics.TOP | Graphics.HCENTER);
		}
		g.setClip(0, 0, 320, 240);
	}

	/** The text box on a filled background of the colour given (its alpha byte is not drawn). */
	public void drawFrame(Graphics g, int argb) {
		g.setColor(argb);
		g.fillRect(SoundFx.x, SoundFx.y, SoundFx.width, SoundFx.height);
		drawPage(g);
	}
}
