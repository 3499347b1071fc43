/*
 * Loads the label table once, when the class is first used, into the static array that the menus
 * and the soft-key bar index by string id.
 */
package com.torvato.novusapp;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The label table. /strings.txt is UTF-8, one string a line; the line number is the string id.
 */
public final class Resources {
   static String[] levelImages = read("/strings.txt");

   private static String[] read(String name) {
      Vector lines = new Vector();
      try {
         InputStream in = Resources.class.getResourceAsStream(name);
         InputStreamReader reader = new InputStreamReader(in, "UTF-8");
         StringBuffer line = new StringBuffer();
         int c;
         // '\n' ends a line and '\r' is dropped, so LF and CRLF files give the same strings.
         while ((c = reader.read()) != -1) {
            if (c == '\n') {
               lines.addElement(line.toString());
               line.setLength(0);
            } else if (c != '\r') {
               line.append((char) c);
            }
         }
         // The text after the last newline becomes the last entry, an empty one when the file ends
         // in a newline.
         lines.addElement(line.toString());
         reader.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
      String[] table = new String[lines.size()];
      lines.copyInto(table);
      return table;
   }
}
