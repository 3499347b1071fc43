package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;

/**
 * One static list shared by about, help, the link confirmation and the splash. Every setArea call
 * empties it, so the last caller owns the contents.
 */
public final class ScrollList
{
  // list items
  static int[] itemIds=new int[8];
  static int[] itemOffsets=new int[8];
  
  // number of items
  static int itemCount=0;
  
  // list area
  static int areaX,areaY,areaWidth,areaHeight;
  
  // current scroll progress
  static int scrollY=0;
  
  // loop index
  static int index;
  
  // whether the last painted item was fully visible
  static boolean itemVisible=false;
  
  // add item to list
  public static final void addItem(int id,int offset)
  {
    // Items beyond the 8-slot capacity are dropped silently.
    if (itemCount<itemIds.length)
    {
      itemIds[itemCount]=id;
      itemOffsets[itemCount]=offset;
      
      itemCount++;
    }
  }
  
  // initialize scroller list area
  public static final void setArea(int x,int y,int w,int h)
  {
    // reset array
    itemCount=0;
    
    // set area
    areaX=x;
    // setArea also resets scroll to the top, so reopening a screen starts from the first page.
    areaY=y;
    areaWidth=w;
    areaHeight=h;
    
    // reset scroll position
    scrollY=0;
  }
  
  // scroll list
  public static final void scroll()
  {
    // update scroll position
    if (Game.upPressed)
    {
      // page back
      scrollY+=areaHeight-16;
      
      // limit at first item
      if (scrollY>0)
      {
        // scrollY stays at or below 0. Each page moves by areaHeight-16; for help's 74-pixel area
        // that is 58, leaving 16 pixels of overlap.
        scrollY=0;
      }
    }
    
    // check if next page should be shown
    if (Game.downPressed&&!itemVisible)
    {
      // page forward
      scrollY-=areaHeight-16;
    }
  }
  
  // paint scrolling list items
  public static final void paintList(Graphics g)
  {
    // paint each line within the available area
    for (index=0;index<itemCount;index++)
    {
      // paint item and check if whole item was visible in scroller
      itemVisible=Game.glyphs.drawGlyph(g,itemIds[index],areaX,areaY,areaWidth,areaHeight,Graphics.TOP,Game.normalTone,itemOffsets[index],scrollY);
    }
    
    // check if arrows should be drawn
    if (scrollY<0)
    {
      // Arrows go straight onto Canvas.bufferGraphics in its current colour, not through g.
      drawLeftArrow();
    }
    
    // check if more items to show
    if (!itemVisible)
    {
      // itemVisible holds only the last item's result and comes from the previous paint, which
      // scroll() also relies on.
      drawRightArrow();
    }
  }
  
  // paint items without arrows
  public static final void paintItems(Graphics g)
  {
    // paint each line within the available area
    for (index=0;index<itemCount;index++)
    {
      // paint item and check if whole item was visible in scroller
      itemVisible=Game.glyphs.drawGlyph(g,itemIds[index],areaX,areaY,areaWidth,areaHeight,Graphics.TOP,Game.normalTone,itemOffsets[index],scrollY);
    }
  }

  // draw backwards arrow
  public static final void drawLeftArrow()
  {
    Canvas.bufferGraphics.drawLine(24,158,32,150);
    Canvas.bufferGraphics.drawLine(40,158,32,150);
  }

  // draw forward arrow
  public static final void drawRightArrow()
  {
    Canvas.bufferGraphics.drawLine(88,150,96,158);
    Canvas.bufferGraphics.drawLine(104,150,96,158);
  }
}
