package com.torvato.novusapp;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * String table of the chosen language and the text drawer. Each language is one UTF-8 file,
 * /lang0.txt to /lang4.txt in the order of the language picker's flags, one string a line; the
 * line number is the string id. Text is white; font 0 is the only font.
 */
public final class TextRenderer {

	private static final int LINE_HEIGHT = 14;
	private String[] strings = new String[0];
	private int language = -1;
	private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/** The wrapped lines of the Dialog text and the text and width they were made for. */
	private final Vector lines = new Vector();
	private int linesId = -1, linesWidth = -1;

	public final void setLanguage(int lang) {
		if (lang == language) {
			return;
		}
		Vector table = new Vector();
		try {
			InputStream in = getClass().getResourceAsStream("/lang" + lang + ".txt");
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
		language = lang;
		linesId = -1;
	}

	String get(int id) {
		return id >= 0 && id < strings.length ? strings[id] : "";
	}

	/**
	 * One line of text. Every caller passes y at the middle of the line (a label at the middle of
	 * its 14 px bar, a title at 10 in its band), with TOP or VCENTER, which Graphics.drawString does
	 * not take for text: the line is drawn half its height higher.
	 */
	public final void drawString(Graphics g, int id, int x, int y, int anchor, int font) {
		y -= this.font.getHeight() >> 1;
		anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
		g.setFont(this.font);
		g.setColor(0xffffff);
		g.drawString(get(id), x, y, anchor);
	}

	public final int stringWidth(int id, int font) {
		return this.font.stringWidth(get(id));
	}

	/** Word-wraps the Dialog text to the Dialog width; does nothing while neither changed. */
	public final void layoutPage() {
		if (linesId == Dialog.textId && linesWidth == Dialog.width) {
			return;
		}
		linesId = Dialog.textId;
		linesWidth = Dialog.width;
		lines.removeAllElements();
		String text = get(Dialog.textId);
		int start = 0;
		while (start < text.length()) {
			// The longest run of whole words that fits; a word wider than the box stands alone.
			int end = start;
			int next = text.indexOf(' ', start);
			while (true) {
				int wordEnd = next < 0 ? text.length() : next;
				if (end > start && font.substringWidth(text, start, wordEnd - start) > Dialog.width) {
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

	/** The wrapped lines, centred in the Dialog box from its top; lines past its bottom are cut. */
	public final void drawPage(Graphics g) {
		g.setFont(font);
		g.setColor(0xffffff);
		g.setClip(Dialog.x, Dialog.y, Dialog.width, Dialog.height);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), Dialog.x + (Dialog.width >> 1), Dialog.y + i * LINE_HEIGHT,
					Graphics.TOP | Graphics.HCENTER);
		}
		g.setClip(0, 0, 208, 208);
	}

	/** A dark box with a white frame at the Dialog bounds, holding the wrapped Dialog text. */
	public final void drawBox(Graphics g) {
		layoutPage();
		g.setColor(0x000040);
		g.fillRect(Dialog.x, Dialog.y, Dialog.width, Dialog.height);
		g.setColor(0xffffff);
		g.drawRect(Dialog.x, Dialog.y, Dialog.width - 1, Dialog.height - 1);
		int top = Dialog.y + ((Dialog.height - lines.size() * LINE_HEIGHT) >> 1);
		g.setFont(font);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), Dialog.x + (Dialog.width >> 1), top + i * LINE_HEIGHT,
					Graphics.TOP | Graphics.HCENTER);
		}
	}
}
