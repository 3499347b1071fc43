package com.torvato.novusapp;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Runs the first-start language and sound choice, then the main menu, sound options, about, help,
 * the in-game menu, loading, and the exit, quit and resume confirmations, one screen at a time.
 */
public final class MainMenu
{
  // splash
  public static boolean showSplash=false;
  
  
  public static boolean gameLinkEnabled;
  
  // current menu screen
  private int screen;
  
  // selection in current menu
  private int selection;
  
  // save slot restored when returning to the game
  private int savedSlot;
  
  // menu glyphs per screen (-1 means no menu, the main menu is built on load). Order must be the same as screens
  private final int[][] menuItems=
  {
    null,           // main menu
    { 18 },         // sound options
    { -1 },         // about
    { -1 },         // help
    { 21,16,14,22 }, // in-game menu
    { 6 },          // loading
    { -1 },         // exit confirmation
    { -1 },         // quit to main menu confirmation
    { 61 },         // resume after interruption
  };
  
  // top of menu
  private int menuTop;
  
  // row loop index
  private int rowIndex;
  
  // global status flags
  public static boolean musicOn,sfxOn;
  
  // languages
  public static int languageIndex = 0;
  /**
   * 0 while choosing a language, 1 while answering the sound question; update() never moves it
   * past 1.
   */
  private int phase = 0;
  /**
   * Must hold exactly MENU_ROWS entries, since both the cursor wrap and the paint loop use
   * MENU_ROWS as the length.
   */
  private final String[] languageNames = {"English","Français","Italiano","Deutsch","Español"};
  
  
  
  
  // game state to return to from the in-game menu
  private int savedScreen;
  
  // loading status
  int progress;




  
  // repaint flag
  boolean needsRedraw = true;
  
  // screen to return to from sub screens
  private int lastScreen;
  
  
  // cooldown after option to avoid re-enabling
  private int cooldown;

  // screen to return to after an interruption
  int returnScreen;

  // class constructor
  public MainMenu()
  {
    screen=MS_MAIN;
    selection=0;
  }
  
  // load menu
  private void loadMenu()
  {
    // The main menu row is built only once, on first call; until then it is null, so this must run
    // before the main menu is ticked or painted.
    if (menuItems[MS_MAIN]==null)
    {
      try
      {
        // getAppProperty returns null for a missing attribute, so equals throws and the catch
        // turns a missing GameLinkEnabled into false.
        gameLinkEnabled=((MIDlet)NovusMidlet.midlet).getAppProperty("GameLinkEnabled").equals("true");
      }
      catch (Exception e)
      {
        gameLinkEnabled=false;
      }
      
      // check if game link is enabled
      if (gameLinkEnabled)
      {
        // Inserting MM_MASTERLINK at index 5 pushes quit to index 6. Without it there are six rows
        // and quit sits at index 5, which is why tick() treats selection 5 as quit when the link
        // is off.
        menuItems[MS_MAIN]=new int[] { 12,13,14,15,16,MM_MASTERLINK,17 };
      }
      else
      {
        menuItems[MS_MAIN]=new int[] { 12,13,14,15,16,17 };
      }
      
      // get size and set starting position
      menuTop=12+(160-menuItems[MS_MAIN].length*GLYPH_HEIGHT>>1);
    }
  }
  
  
  
  
  


  
  /**
   * Returns true only once the sound question in phase 1 is answered. Phase 0 moves the language
   * cursor, wrapping at both ends.
   */
  public final boolean update() {
      switch (phase) {
        case 0:
      if (Game.upPressed)
      {
        Game.upPressed=false;
        
        // Wraps from 0 to the last row (4).
        if (--languageIndex<0)
        {
          languageIndex=MENU_ROWS-1;
        }
      }
      else if (Game.downPressed)
      {
        Game.downPressed=false;
        
        if (++languageIndex>MENU_ROWS-1)
        {
          languageIndex=0;
        }        
      }
      
      // Both select and OK confirm the language. The main menu rows are built here, before any
      // menu screen is shown.
      if (Game.selectPressed || Game.isOkPressed()) {
        Game.selectPressed = false;
        
        phase++;
        
        loadMenu();
      }
      
      break;
          
      case 1:
        if (Game.isOkPressed()) {
          musicOn = true;
          sfxOn = true;
          return true; 
        } else if (Game.isBackPressed() || Game.selectPressed) {
          Game.selectPressed = false;
          musicOn = false;
          sfxOn = false;
          return true;
          
        }
      
      
      break;
      }
      return false;
  }
  
  // paint language and sound selection screen
  public final void paintOptions(Graphics g)
  {
    g.setColor(0x000000);
    g.fillRect(0,0,128,160);
    switch (phase) {
      case 0:
        // Rows are MENU_HEIGHT apart from y=12, so row 4 sits at 12+4*24=108.
        for (int i = 0 ; i < MENU_ROWS ; i++) {
          if (i == languageIndex) {
            g.setColor(0xBBBBFF);
          } else {
            g.setColor(0x444466);
          }
          if (i == languageIndex) {
            g.setColor(0xBBBBFF);
          } else {
            g.setColor(0x444466);
          }
          g.drawString(languageNames[i],64,12+(i * MENU_HEIGHT),TOP_CENTER);
        }
        
        paintSoftKeys(g,SOFT_KEY_NONE,SOFT_KEY_OK);
      
      break;
      
      case 1:
        // Yellow line figure for the sound question. The soft keys below match update(): cancel
        // turns sound off, OK turns it on.
        g.setColor(0xFFFF00);
	g.drawLine(54, 70, 54, 90);
        g.drawLine(54, 70, 74, 70);
        g.drawLine(54, 90, 74, 90);
        g.drawLine(74, 70, 84, 60);
        g.drawLine(74, 90, 84, 100);
        g.drawLine(74, 70, 84, 60);
        g.drawLine(84, 60, 84, 100);
        
	paintSoftKeys(g,SOFT_KEY_CANCEL,SOFT_KEY_OK);

        
        break;
        
    }
  }
  
  // open in-game menu
  public final void openOptions(boolean reset)
  {
    // setup view
    needsRedraw=true;

    // remember return screen
    savedScreen=Game.state;

    // set view state
    Game.state=GS_MENU;
    // savedScreen now holds the state the menu was opened from, so this must be called from
    // outside GS_MENU or the return point becomes the menu itself.
    screen=MS_MENU;

    // reset selection
    selection=0;
    
    
    // center menu vertically
    menuTop=12+(160-menuItems[screen].length*GLYPH_HEIGHT>>1);

    // clear pending interruption
    Game.screenChangePending=false;

    // apply state
    Game.refreshAudio();
  }
  
    // open main menu
  public final void openMainMenu(boolean reset)
  {
    // setup view
    needsRedraw=true;
    // Unlike openOptions, this leaves savedScreen untouched.
    Game.state=GS_MENU;
    screen=MS_MAIN;

    // reset selection
    selection=0;

    // center menu vertically
    menuTop=12+(160-menuItems[screen].length*GLYPH_HEIGHT>>1);
    
    // apply state
    Game.refreshAudio();
  }
  
  // read game link url
  public final void readGameLinkUrl()
  {
    // gameLinkUrl ends up null when the attribute is missing or the read throws, and every later
    // link step checks for null.
    try
    {
      Game.gameLinkUrl=((MIDlet)NovusMidlet.midlet).getAppProperty("Game-Link");
    }
    catch (Exception e)
    {
      Game.gameLinkUrl=null;
    }
  }
  
  // update url launcher
  public final void handleLink(boolean menu)
  {
    // While the confirmation is open, OK calls platformRequest and clears linkActive even if the
    // request throws. Back only closes the confirmation.
    if (Game.linkOpening)
    {
      if (Game.isOkPressed())
      {
        if (Game.gameLinkUrl!=null)
        {
          try
          {
            ((MIDlet)NovusMidlet.midlet).platformRequest(Game.gameLinkUrl);
          }
          catch (Exception e)
          {
          }
          
          Game.linkActive=false;
        }
      }
      else if (Game.isBackPressed())
      {
        Game.linkOpening=false;
        needsRedraw=true;
      }
    }
    else if (menu)
    {
      if (Game.isAltPressed())
      {
        // A pending click stops tick() from calling handleLink and makes paintMenu draw the normal
        // items instead of the overlay.
        Game.lastClickTime=System.currentTimeMillis();
        Game.clickPending=true;
        needsRedraw=true;
      }
      else if (Game.canOpenLink() && Game.gameLinkUrl!=null)
      {
        // setArea empties the shared list, so repeated calls always leave exactly one item.
        ScrollList.setArea(2,56,124,104);
        ScrollList.addItem(72,0);
        Game.linkOpening=true;
        
        needsRedraw=true;
        
      }
    }
    else
    {
      // check if link deactivated
      if (Game.isAltPressed())
      {
        Game.linkActive=false;
      }
      else if (Game.canOpenLink() && Game.gameLinkUrl!=null)
      {
        ScrollList.setArea(2,56,124,104);
        ScrollList.addItem(72,0);
        Game.linkOpening=true;
        needsRedraw=true;
      }
    }
  }
  
  // draw game link overlay
  public final void paintOverlay(Graphics g,boolean menu)
  {
    // not paint static graphics if option overlay is used
    if (!menu)
    {
      // clear screen
      g.setClip(0,0,128,160);
      g.setColor(0x000000);
      g.fillRect(0,0,128,160);

      // draw logo
      g.drawImage(Game.logoImage,64,0,TOP_CENTER);
    }

    // check if opening link
    if (Game.linkOpening)
    {
      ScrollList.paintList(g);
      paintSoftKeys(g,SOFT_KEY_BACK,SOFT_KEY_OK);
    }
    else
    {
      // show message header
      Game.glyphs.drawGlyph(g,73,64,80,TOP_CENTER,Game.dimTone);

      // show link if any
      if (Game.gameLinkUrl!=null)
      {
        // The link line is drawn only when a URL was read.
        Game.glyphs.drawGlyph(g,74,2,158,BOTTOM_LEFT,Game.normalTone);
      }

      // game menu?
      if (menu)
      {
        Game.glyphs.drawGlyph(g,75,64,120,TOP_CENTER,Game.dimTone);
        Game.glyphs.drawGlyph(g,77,126,158,BOTTOM_RIGHT,Game.normalTone);
      }
      else
      {
        Game.glyphs.drawGlyph(g,76,64,120,TOP_CENTER,Game.dimTone);

        // show back
        Game.glyphs.drawGlyph(g,78,126,158,BOTTOM_RIGHT,Game.normalTone);
      }
    }
  }

  // handle menu update
  public final void tick()
  {
    // interrupted: show resume screen
    if (Game.screenChangePending&&screen!=MS_RESUME)
    {
      // Guarding on MS_RESUME keeps a second interruption from overwriting returnScreen with the
      // resume screen itself.
      returnScreen=screen;
      switchScreen(MS_RESUME);
      Game.screenChangePending=false;
    }

    // update any unlock timer
    if (cooldown>0)
    {
      // Counts down once per tick; music toggling is blocked until it reaches 0.
      cooldown--;
    }
    
    // check if splash link is shown
    if (showSplash&&screen!=MS_RESUME)
    {
      // The splash, then the link overlay, take all input ahead of the menu. The resume screen is
      // exempt from both.
      SplashScreen.launchLink();
    }
    else if (Game.gameLinkEnabled&&!Game.clickPending&&screen!=MS_RESUME)
    {
      handleLink(true);
    }
    else
    {
      // check current option screen
      switch (screen)
      {
        // A first entry of -1 marks a screen with no selectable rows. Elsewhere, selection wraps
        // within the current screen's row count.
        default:
          // handle movement
          if (menuItems[screen][0]!=-1)
          {
            // move up
            if (Game.upPressed)
            {
              Game.upPressed=false;
              
              if (--selection<0)
              {
                selection=menuItems[screen].length-1;
              }
              
              // trigger repaint
              needsRedraw=true;
            }
            
            // move down
            else if (Game.downPressed)
            {
              Game.downPressed=false;
              
              if (++selection>=menuItems[screen].length)
              {
                selection=0;
              }
              
              // trigger repaint
              needsRedraw=true;
            }
          }

          break;

        case MS_NOVUS:
        case MS_THANKS:
          // Up and down are not cleared here because ScrollList.scroll() reads the same flags.
          if (Game.upPressed||Game.downPressed)
          {
            needsRedraw=true;
          }

          ScrollList.scroll();
          break;

        case MS_LOADING:
          // check if done
          if (Game.saveData.isComplete())
          {
            // paintMenu returns early once the state is GS_GAME.
            Game.state=GS_GAME;

            // start playing
            Game.stopMusic();
          }
          else
          {
            // One step per tick until saving or loading completes. The bar is 4 pixels per step,
            // so progress 25 fills the 100-pixel interior.
            progress++;
            needsRedraw=true;
          }
          
          
          break;

        case MS_EXIT:
        case MS_QUIT:
          if (Game.upPressed||Game.downPressed)
          {
            needsRedraw=true;
          }

          ScrollList.scroll();
          break;
      }

      // check if ok pressed
      if (Game.isOkPressed()||Game.selectPressed)
      {
        // Only the select flag is cleared here.
        Game.selectPressed=false;

        switch (screen)
        {
          case MS_MAIN:
            // update highlighted selection
            switch (selection)
            {
              // handle master link
              case 5:
              // Index 5 is the master link only when the link row was built; otherwise it is the
              // quit row.
              if (gameLinkEnabled)
              {
                showSplash=true;
              }
              else
              {
                navigate(MS_EXIT);
              }
              break;
              // enter new game
              case 0:
                // navigate to MS_LOADING already calls resetProgress. progress is zeroed here so
                // the bar starts empty.
                navigate(MS_LOADING);
                progress=0;
                GameSettings.mode=NG_NEW;
                break;

              // continue game
              case 1:
                navigate(MS_LOADING);
                progress=0;
                GameSettings.mode=NG_CONTINUE;
                break;

              // sound options
              case 2:
                navigate(MS_OPTIONS);
                break;

              // about
              case 3:
                // setScrollArea must come before addItem, because setArea empties the list.
                setScrollArea();
                ScrollList.addItem(67,0);
                switchScreen(MS_NOVUS);
                break;

              // help
              case 4:
                setScrollArea();
                ScrollList.addItem(64,0);
                switchScreen(MS_THANKS);
                break;

              // quit
              case 6:
                navigate(MS_EXIT);
                break;
            }

            break;

          case MS_OPTIONS:
            needsRedraw=true;

            // update highlighted selection
            switch (selection)
            {
              case 0: // music
                // Toggles at most once every 25 ticks. Turning music on refreshes audio; turning
                // it off reapplies the game state.
                if (cooldown==0)
                {
                  musicOn=!musicOn;
                  if (musicOn)
                  {
                    Game.refreshAudio();
                  }
                  else
                  {
                    Game.stopMusic();
                  }

                  cooldown=25;
                }
                break;
                
              case 1: // sfx
                sfxOn=!sfxOn;
                break;
                
            }

            break;
            
          case MS_MENU:
            switch (selection)
            {
              // return to game
              case 0:
                // Clearing the pending flag keeps tick() from jumping straight to the resume
                // screen.
                Game.screenChangePending=false;
                Game.state=savedScreen;

                // apply state
                Game.stopMusic();

                // restore selected level
                Game.saveData.loadSlot(savedSlot);
                break;

              // help
              case 1:
                setScrollArea();
                ScrollList.addItem(64,0);
                switchScreen(MS_THANKS);
                break;

              // sound options
              case 2:
                navigate(MS_OPTIONS);
                break;

              // quit to main menu
              case 3:
                navigate(MS_QUIT);
                break;
            }

            break;

          case MS_EXIT:
            Game.linkActive=false;
            break;
          
          case MS_QUIT:
            // Goes through openMainMenu rather than switchScreen, so lastScreen is left as it was.
            Game.state=GS_MENU;
            openMainMenu(false);
            break;

          case MS_RESUME:
            needsRedraw=true;
            // Assigned directly instead of through switchScreen, so lastScreen stays intact and a
            // later Back still goes to the right screen. Example: returnScreen 0 with 6 rows gives
            // menuTop 12+((160-84)>>1)=50.
            screen=returnScreen;
            Game.refreshAudio();
            selection=0;
            menuTop=12+(160-menuItems[screen].length*GLYPH_HEIGHT>>1);
            break;
        } 
      }
      
      // check if back pressed
      else if (Game.isBackPressed())
      {
        // depending on current menu screen
        switch (screen)
        {
          // lastScreen is the main menu or the in-game menu, whichever opened the options.
          case MS_OPTIONS:
            navigate(lastScreen);
            break;
          // About is reached only from the main menu.
          case MS_NOVUS:
            switchScreen(MS_MAIN);
            break;
          case MS_THANKS:
            navigate(lastScreen);
            break;
          case MS_MENU:
            // return to game
            Game.screenChangePending=false;
            Game.state=savedScreen;

            // apply state
            Game.stopMusic();

            // restore selected level
            Game.saveData.loadSlot(savedSlot);
            break;
          case MS_EXIT:
            switchScreen(MS_MAIN);
            break;
          // Quit confirmation is reached only from the in-game menu, stored in lastScreen.
          case MS_QUIT:
            navigate(lastScreen);
            break;
        }
      }
    }
  }
  
  // navigate to another option screen
  private void navigate(int screen)
  {
    switchScreen(screen);
  }

  // make specific option screen selected
  private void switchScreen(int screen)
  {
    // trigger repaint
    needsRedraw=true;

    // update return point
    switch (screen)
    {
      // Only these targets are reachable from both the main and the in-game menu, so only they
      // record where Back returns. This must read this.screen before it is overwritten below.
      case MS_OPTIONS:
      case MS_THANKS:
      case MS_QUIT:
        lastScreen=this.screen;
        break;
    }

    // update screen
    this.screen=screen;

    // reset selection
    selection=0;
    
    // center menu vertically
    menuTop=12+(160-menuItems[this.screen].length*GLYPH_HEIGHT>>1);

    // check if resetting game
    if (screen==MS_LOADING)
    {
      // Every entry to the loading screen resets save progress first.
      Game.saveData.resetProgress();
    }
  }

  // paint menu items
  public final void paintMenu(Graphics g)
  {
    // check splash
    if (showSplash&&screen!=MS_RESUME)
    {
      // The splash repaints every frame, ignoring needsRedraw.
      SplashScreen.paintSplash(g);
    }
    else if (needsRedraw||Game.redrawRequested)
    {
      // Flags are cleared before the GS_GAME check, so a pending redraw is used up even when
      // nothing is drawn.
      needsRedraw=false;
      Game.redrawRequested=false;

      // game paints its own screen
      if (Game.state==GS_GAME)
      {
        return;
      }
      
      // clear screen
      g.setClip(0,0,128,160);
      g.setColor(0x000000);
      g.fillRect(0,0,128,160);

      // draw logo
      g.drawImage(Game.logoImage,64,0,TOP_CENTER);
      
      
      // check if gamelink incoming
      if (Game.gameLinkEnabled&&!Game.clickPending&&screen!=MS_RESUME)
      {
        paintOverlay(g,true);
      }
      else
      {
        paintItems(g);

        // check current screen
        switch (screen)
        {
          case MS_MAIN:
            // draw keys
            paintSoftKeys(g,SOFT_KEY_NONE,SOFT_KEY_OK);
        
            break;

          case MS_OPTIONS:
            // draw keys
            paintSoftKeys(g,SOFT_KEY_BACK,SOFT_KEY_TOGGLE);
        
            break;
            
          case MS_NOVUS:
            // draw scroller list
            ScrollList.paintList(g);
            
            // draw title and keys
            g.setColor(0xFFFF00);
            // 33 is Graphics.BOTTOM|Graphics.HCENTER.
            g.drawString(NovusMidlet.title,64,158,33);
            paintSoftKeys(g,SOFT_KEY_BACK,SOFT_KEY_NONE);
        
            break;

          case MS_THANKS:
            // draw scroller list
            ScrollList.paintList(g);
            
            // draw keys
            paintSoftKeys(g,SOFT_KEY_BACK,SOFT_KEY_NONE);
        
            break;

          case MS_MENU:
            // draw keys
            paintSoftKeys(g,SOFT_KEY_BACK,SOFT_KEY_OK);

            break;

          case MS_LOADING:
             // draw progressbar frame
      g.setColor(0x2244);
      g.fillRect(13,144,102,8);
          
      // draw progress
      g.setColor(0xFFFF00);
      g.fillRect(14,145,progress*4,6); 
            
            
            
            // draw keys
            paintSoftKeys(g,SOFT_KEY_NONE,SOFT_KEY_NONE);
        
            break;

          case MS_EXIT:
          case MS_QUIT:
            // draw confirmation question
            Game.glyphs.drawGlyph(g,62,64,80,TOP_CENTER,Game.dimTone);

            // draw keys
            paintSoftKeys(g,SOFT_KEY_CANCEL,SOFT_KEY_OK);
        
            break;

          case MS_RESUME:
            // draw keys
            paintSoftKeys(g,SOFT_KEY_NONE,SOFT_KEY_OK);

            break;
        }
      }
    }
  }
  
  // draw menu items
  private void paintItems(Graphics g)
  {
    // skip blank menus
    if (menuItems[screen][0]==-1)
    {
      return;
    }
    
    // paint options lines
    for (rowIndex=0;rowIndex<menuItems[screen].length;rowIndex++)
    {
      // music state markers in sound options
      if (screen==MS_OPTIONS&&rowIndex<2)
      {
        // Both edge markers of an options row show green when music is on and red when it is off.
        if (musicOn)
        {
          g.setColor(0x00FF00);
        }
        else
        {
          g.setColor(0xFF0000);
        }
        
        g.fillRect(120,menuTop+(rowIndex*GLYPH_HEIGHT)-16,6,16);
        g.fillRect(2,menuTop+(rowIndex*GLYPH_HEIGHT)-16,6,16);
      }
      
      if (rowIndex==selection)
      {
        Game.glyphs.drawGlyph(g,menuItems[screen][selection],64,menuTop+rowIndex*GLYPH_HEIGHT,TOP_CENTER,Game.selectedTone);
      }
      else
      {
        // The master link row is drawn dim unless it is selected.
        if (menuItems[screen][rowIndex]==MM_MASTERLINK)
        {
          Game.glyphs.drawGlyph(g,menuItems[screen][rowIndex],64,menuTop+rowIndex*GLYPH_HEIGHT,TOP_CENTER,Game.dimTone);
        }
        else
        {
          Game.glyphs.drawGlyph(g,menuItems[screen][rowIndex],64,menuTop+rowIndex*GLYPH_HEIGHT,TOP_CENTER,Game.normalTone);
        }
      }
    }
  }
  
  // draw soft key icons
  public final void paintSoftKeys(Graphics g,int left,int right)
  {
    // need to reset canvas when other clip has been set
    g.setClip(0,0,128,160);

    // draw each soft key at position depending on left or right hand used
    if (left!=SOFT_KEY_NONE)
    {
      // check if keys are swapped
      if (Game.softKeysSwapped)
      {
        // Swapped keys put the left action's icon on the right side and vice versa.
        paintSoftKey(g,left,SOFT_KEY_L_RIGHT);
      }
      else
      {
        paintSoftKey(g,left,SOFT_KEY_L_LEFT);
      }
    }

    if (right!=SOFT_KEY_NONE)
    {
      // check if keys are swapped
      if (Game.softKeysSwapped)
      {
        paintSoftKey(g,right,SOFT_KEY_L_LEFT);
      }
      else
      {
        paintSoftKey(g,right,SOFT_KEY_L_RIGHT);
      }
    }
  }
  
  // draw single softkey depending on type
  private void paintSoftKey(Graphics g,int key,int x)
  {
    // get key color and orientation
    switch (key)
    {
      // Every icon fits in rows 148 to 158; x is the icon's left edge (2 or 116).
      case SOFT_KEY_NONE:
        break;
        
      case SOFT_KEY_OK:
        g.setColor(0x00FF00);
        g.drawLine(x,154,x+4,158);
        g.drawLine(x+4,158,x+10,148);

        break;
        
      case SOFT_KEY_CANCEL:
        g.setColor(0xFF0000);
        g.drawLine(x,148,x+10,158);
        g.drawLine(x,158,x+10,148);

        break;
        
      case SOFT_KEY_BACK:
        g.setColor(0x0044FF);            
        g.drawLine(x,158,x+10,158);
        g.drawLine(x+10,158,x+10,148);
        g.drawLine(x,148,x+10,148);
        g.drawLine(x,148,x,153);
        g.drawLine(x,153,x-2,150);
        g.drawLine(x,153,x+2,150);

        break;
        
      case SOFT_KEY_TOGGLE:
        g.setColor(0xFFFF00);
        g.drawLine(x,158,x+10,158);
        g.drawLine(x+10,158,x+10,153);
        g.drawLine(x+10,153,x+8,156);
        g.drawLine(x+10,153,x+12,156);

        g.setColor(0xFC8003);
        g.drawLine(x,148,x+10,148);
        g.drawLine(x,148,x,153);
        g.drawLine(x,153,x-2,150);
        g.drawLine(x,153,x+2,150);

        break;
        
    }
  }
  
  
  // scroller list for about and help
  private void setScrollArea()
  {
    ScrollList.setArea(0,62,128,74);
  }
  
  /**
   * Written to GameSettings.mode to tell loading whether to start or continue.
   */
  private static final int NG_NEW=2;
  private static final int NG_CONTINUE=6;

  // game states
  private static final int GS_MENU=1;
  /**
   * Compared against and written to Game.state, so it must match the values Game uses.
   */
  private static final int GS_GAME=2;

  /**
   * Row spacing for menus, also used to centre them through menuTop.
   */
  private static final int GLYPH_HEIGHT=14;
  
  private static final int TOP_CENTER=Graphics.TOP|Graphics.HCENTER;
  private static final int BOTTOM_LEFT=Graphics.BOTTOM|Graphics.LEFT;
  private static final int BOTTOM_RIGHT=Graphics.BOTTOM|Graphics.RIGHT;
  private static final int MENU_HEIGHT=24;
  
  /**
   * Must equal languageNames.length.
   */
  private static final int MENU_ROWS=5;

  // menu screens
  private static final int MS_MAIN=0;
  /**
   * These values index menuItems, so their order must match that array.
   */
  private static final int MS_OPTIONS=1;
  private static final int MS_NOVUS=2;
  private static final int MS_THANKS=3;
  private static final int MS_MENU=4;
  private static final int MS_LOADING=5;
  private static final int MS_EXIT=6;
  private static final int MS_QUIT=7;
  private static final int MS_RESUME=8;

  /**
   * Glyph id inserted into the main menu when the game link is enabled.
   */
  private static final int MM_MASTERLINK=71;

  // soft key types
  private static final int SOFT_KEY_NONE=-1;
  /**
   * SplashScreen passes 2 and 0 as literals, so these values must not change.
   */
  private static final int SOFT_KEY_OK=0;
  private static final int SOFT_KEY_CANCEL=1;
  private static final int SOFT_KEY_BACK=2;
  private static final int SOFT_KEY_TOGGLE=3;

  // soft key positions
  private static final int SOFT_KEY_L_LEFT=2;
  private static final int SOFT_KEY_L_RIGHT=116;
}
