package com.torvato.novusapp;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The string table of the chosen language, the text drawer and the word-wrapped text box. Each
 * language is one UTF-8 file, /lang0.txt to /lang4.txt in the language list's order, one string a
 * line; the line number is the string id. Font 0 is the large one, font 1 the small one. The box's
 * text and area are static (load, setBounds); the instance draws them.
 */
public final class TextPanel {

	/** Draw the versus mark as text 69 instead of vs.png. */
	public static boolean useTextLabels = false;
	private static int pageId = -1, pageX, pageY, pageWidth, pageHeight;
	private static boolean stale = true;

	private final Font[] fonts = { Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE),
			Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL) };
	private int language;
	private String[] strings = new String[0];
	private final Vector lines = new Vector();

	/** The text box's string; the second argument is its first line, 0 at every call. */
	public static void load(int id, int firstLine) {
		pageId = id;
		stale = true;
	}

	public static void setBounds(int x, int y, int width, int height) {
		pageX = x;
		pageY = y;
		pageWidth = width;
		pageHeight = height;
		stale = true;
	}

	public void setLanguage(int index) {
		language = index;
		stale = true;
	}

	void read() {
		Vector read = new Vector();
		try {
			InputStream in = getClass().getResourceAsStream("/lang" + language + ".txt");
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
		stale = true;
	}

	String get(int id) {
		return id >= 0 && id < strings.length ? strings[id] : "";
	}

	/** The width of the string in pixels. */
	public int measure(int id, int font) {
		return fonts[font].stringWidth(get(id));
	}

	/** One line of white text at x, y with the Graphics anchor given; VCENTER centres it on y. */
	public void drawText(Graphics g, int id, int x, int y, int anchor, int font) {
		g.setFont(fonts[font]);
		g.setColor(0xFFFFFF);
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= fonts[font].getHeight() >> 1;
			anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
		}
		g.drawString(get(id), x, y, anchor);
	}

	/** Word-wraps the box's string into lines as wide as its area. */
	public void layoutPage() {
		lines.removeAllElements();
		String text = get(pageId);
		Font font = fonts[1];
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
		stale = false;
	}

	/** Draws the box's lines from the top of its area, laying them out first when they are stale. */
	public void drawPage(Graphics g) {
		if (stale) {
			layoutPage();
		}
		Font font = fonts[1];
		g.setFont(font);
		g.setColor(0xFFFFFF);
		g.setClip(pageX, pageY, pageWidth, pageHeight);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), pageX + (pageWidth >> 1), pageY + i * font.getHeight(),
					Graphics.TOP | Graphics.HCENTER);
		}
		g.setClip(0, 0, 352, 416);
	}

	/** The box on a filled background of the colour given (its alpha byte is not drawn). */
	public void drawPage(Graphics g, int argb) {
		g.setColor(argb);
		g.fillRect(pageX, pageY, pageWidth, pageHeight);
		drawPage(g);
	}
}
