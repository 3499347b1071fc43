package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Shows a link screen before the menu. Its list area and item share ScrollList with the menu.
 */
public final class SplashScreen
{
  // current stage
  static int stage=1;

  // url opened from the splash
  public static String linkUrl;
  
  // link activation
  static boolean launchPending=false;

  // current frame
  static int frame;

  // prepare splash screen
  public static final void init()
  {
    // preload logo
    try
    {
      Image.createImage("/thq-logo_gmgw.png");
    }
    catch (Exception e)
    {
    }
    
    // set first stage
    stage=1;
    
    // set up list area
    setupLogo();

    // master properties
    try
    {
      ((MIDlet)NovusMidlet.midlet).getAppProperty("GMG_Property_1");
    }
    catch (Exception e)
    {
    }

    try
    {
      ((MIDlet)NovusMidlet.midlet).getAppProperty("GMG_Property_2");
    }
    catch (Exception e)
    {
    }

    try
    {
      ((MIDlet)NovusMidlet.midlet).getAppProperty("GMG_Property_3");
    }
    catch (Exception e)
    {
    }

    try
    {
      // linkUrl stays null when the attribute is missing.
      linkUrl=((MIDlet)NovusMidlet.midlet).getAppProperty("GMG_Property_4");
    }
    catch (Exception e)
    {
    }
  }

  // set logo mode
  private static void setupLogo()
  {
    // set area
    ScrollList.setArea(2,156,124,44);

    // add link
    ScrollList.addItem(72,0);
  }

  // launch link
  public static final void launchLink()
  {
    
      // set active flag
      launchPending=true;

      // Called every tick while showSplash is set, so the list is rebuilt and its scroll reset
      // each time.
      ScrollList.setArea(2,56,124,104);
      ScrollList.addItem(72,0);

      // check if ok pressed
      if (launchPending)
      {
        // back to menu
        if (Game.isBackPressed())
        {
          // Back and OK are both checked, so both can act in the same tick.
          MainMenu.showSplash=false;
          
          
          // repaint uis
          Game.mainMenu.needsRedraw=true;
        }
        
        // open link and cancel
        if (Game.isOkPressed())
        {
          // linkActive is cleared only when platformRequest does not throw.
          try
          {
            // open url
            ((MIDlet)NovusMidlet.midlet).platformRequest(linkUrl);
            
            // deactivate
            Game.linkActive=false;
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          
          
        }
      }
    
  }

  // show splash screen
  public static final void paintSplash(Graphics g)
  {
    // clear screen
    g.setColor(0x000000);
    g.fillRect(0,0,128,160);

    // update frame counter
    frame++;
    // Keeps frame in 0..511; 511+1 wraps to 0.
    frame&=511;

    if (launchPending&&stage==4)
    {
      ScrollList.paintItems(g);
    }

    try
    {
      // draw link active
      if (stage!=4&&launchPending)
      {
        ScrollList.paintItems(g);
      }
    }
    catch (Exception e)
    {
    }

    // Literal 2 and 0 are SOFT_KEY_BACK and SOFT_KEY_OK in MainMenu.
    Game.mainMenu.paintSoftKeys(g,2,0);
  }
}
