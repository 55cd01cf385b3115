import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Screen that shows a message with links, emoticons, a menu list and a ticker.
 *
 * View modes: 99 message text, 95 menu list, 91 ticker, 101 popup.
 */
public class MessageCanvas 
implements NavigationListener, EntryCallback, Screen, StateListener
{

	/* A reference to the phone number */   
	private String address;

	/* Reference to the status of the message */
	private byte status;

	/* Reference to the current view mode */
	private byte viewMode;

	/* Reference to the previous view mode */
	private byte previousMode;

	private int linesPerPage = 0;
	private int currentPageIndex = 0;
	private int pageActiveBoxHeight = 0;
	private String[] messageLines = null;
	private byte[] linkCount = null;
	private byte currentLink = 0;
	private String dialUrl = null;

	private String[] emoticonArray = {":-)", ";-)", ":-(", ":-D", ":-P", ">:-)"
			, ":-O", ":-X", ":-((", ":-/", ":-&", ":-))", ":->>", ":->", ":O)", "O:-)"};

	/* Reference to the popup */
	private ScreenHandler2 popup = null;
	private ScreenController editor = null;

	/* Reference to the menu list canvas */
	private GameView menuList = null;
	private PageView banner = null;
	private float slideHeight = -1;

	private String rawMessage = null;
	private byte noActions = 0;
	private String infoText = null;
	private int[]  selectedLinkDimensions = null;

	private Font messageFont = null;

	/** Creates a new instance of MessageCanvas */
	public MessageCanvas()
	{
		popup = new GameController(this);
		banner = new BannerController(this);
		menuList = new ListMenu(this);
		editor = Services.getManager();

		editor.setModel(this);

		if (messageFont == null)
			messageFont = DialogRenderer.font;
	} /* End of MessageCanvas() */


	/**
	 * Paints the canvas
	 * 
	 * @param  g Graphics context to paint into
	 */

	public void paint(Graphics g) 
	{
		// The editor is updated before anything is drawn.
		editor.updateCursor();
		editor.updateSearchPrefix();        

		paintBackground(g);

		DialogRenderer.drawFooter(null, g);

		DialogRenderer.drawTitleBar(g);

		paintBody(g);

		/* Empty soft key labels while the popup is busy */
		if (popup.isBusy())
		{
			DialogRenderer.drawOptionBar("", (byte)0xFF, (byte)0xFF, g);
		}
		/* Menu list mode */
		else if (viewMode == 95)
		{
			DialogRenderer.drawOptionBar(AppConfig.appendedTexts[25], 
					GameConstants.leftCommand, 
					GameConstants.rightCommand,
					g);
		}
		else if (viewMode == 101)
		{
			DialogRenderer.drawOptionBar("", 
					GameConstants.leftCommand, 
					GameConstants.rightCommand,
					g);
		}
		else
		{
			DialogRenderer.drawOptionBar("", 
					GameConstants.leftCommand, 
					GameConstants.rightCommand,
					g);
		}

		// The popup is painted last so it covers the rest.
		popup.paint(g);

	} /* End of paint() */


	private void paintBody(Graphics g) 
	{
		/* Set the font to message font */
		g.setFont(messageFont);

		paintText(g);

		// The menu list and ticker use the default font.
		g.setFont(DialogRenderer.font);

		/* Paint the menu list */
		menuList.paint(g, viewMode, previousMode, popup.isBusy());

		/*draw the ticker */
		banner.draw(g, viewMode);
	}


	/** 
	 *Paint the background screen   
	 */
	private void paintBackground(Graphics g) 
	{
		g.setColor(0xffffff);
		g.fillRect(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
	} /* End of paintBackground() */


	/**
	 * Renders the message text
	 */
	private void paintText(Graphics g) 
	{
		int lastLine = 0;

		if (messageLines != null) 
		{
			lastLine = linesPerPage * (currentPageIndex + 1);
			    if (lastLine > messageLines.length) 
			    {
				lastLine = messageLines.length;
			    }

			int totalLinks = 0;
			byte currentLinkCounter = 0;
			byte renderedLinks = 0;
			/* Offset into selectedLinkDimensions for the next drawn link */
			byte dimensionIndex = 0;

			if (linkCount != null) 
			{
			    totalLinks = linkCount[currentPageIndex];
			}

			byte currentHLLink = 0;
			int renderY = GameConstants.titleHeight + GameConstants.footerHeight + 2;
			int line = 0;
			if (slideHeight > -1.0f && !popup.isBusy()) 
			{
				DialogRenderer.drawScrollThumb(g, slideHeight, renderY, (byte)currentPageIndex, pageActiveBoxHeight);
			}
			

			// currentHLLink counts down by the links closed on each line. It reaches 1 on the line
			// holding the selected link, where drawLinkedText highlights it.
			currentHLLink = currentLink;
			currentLinkCounter = 0;
			for (line = currentPageIndex * linesPerPage; line < lastLine; line++) 
			{
				if (totalLinks > 0) 
				{
					renderedLinks = 0;
					// The counter also carries a link left open by an earlier line. Its
					// continuation line is then drawn through drawHighlightedText even without a
					// "<|".
					currentLinkCounter += countOpenTags(messageLines[line]);
					if (currentLinkCounter > 0) 
					{
						renderedLinks = drawHighlightedText(g, messageLines[line],
								renderY, 
								currentHLLink,
								dimensionIndex);
						currentLinkCounter -= renderedLinks;
					} 
					else 
					{
						drawTextRun(g, messageLines[line], 3, renderY);
					}

					// Each closed link used 4 ints (x1, y1, x2, y2) of selectedLinkDimensions. A
					// link still open keeps its slot for the next line.
					dimensionIndex += 4 * renderedLinks;
					currentHLLink -= renderedLinks;
					totalLinks -= renderedLinks;
				} 
				else 
				{
					drawTextRun(g, messageLines[line], 3, renderY);
				}

				renderY += g.getFont().getHeight() + 2;
			} /* End of for(line = currentPageIndex * linesPerPage ; line < lastLine ; line++) */
		} /* End of if(messageLines != null) */
    } /* End of paintText() */


    private void updateScrollStep() 
    {

	    // -1 means a single page and no scroll bar. Example: a box of 180 over 3 pages gives a
	    // 60-pixel step per page.
	    slideHeight = -1;
	    if (linkCount != null && linkCount.length > 1) {
	        /* Calculate the height for the current paging views */
	        slideHeight = linkCount.length;
	        slideHeight = pageActiveBoxHeight / slideHeight;
	    }
	} /* End of updateScrollStep() */


	/**
	 * Draw text in order to print any custom icons used in the text string
	 *
	 * @param g Graphics used in drawing / painting
	 * @param s String that is to be drawn to the screen
	 * @param x Starting x position to draw the text at.
	 * @param y Starting y position to draw the text at.
	 */
	private void drawTextRun(Graphics g, String s, int x, int y)
	{
		/* Set the color to black */
		g.setColor(0x000000);

		String buf = s;

		int pos1 = -1;

		String code = null;

		// Text outside "<!...!>" is drawn as is. The code between the markers is drawn as an
		// emoticon image, or as nothing when it is not in emoticonArray.
		while (buf.length() != 0) 
		{
			pos1 = buf.indexOf("<!");

			/* A start marker without its end marker is plain text */
			if (pos1 >= 0 && buf.indexOf("!>", pos1 + 2) < 0)
				pos1 = -1;

			code = null;

			if (pos1 >= 0) 
			{
				code = buf.substring(0, pos1);
				buf = buf.substring(pos1 + 2);
			} 
			else 
			{
				code = buf;
				buf = "";
			}

			g.drawString(code, x, y, Graphics.TOP | Graphics.LEFT);
			x += g.getFont().stringWidth(code);

			if (pos1 >= 0) 
			{
				pos1 = buf.indexOf("!>");
				code = buf.substring(0, pos1);
				buf = buf.substring(pos1 + 2);
				x += drawEmoticon(g, code, y, x);
			}
		}

	} /* End of drawTextRun() */


	/**
	 *
	 * Draws line of text that contains marked up links.
	 *
	 * @param g Graphics used in drawing / painting
	 * @param s String that is to be drawn to the screen
	 * @param y Y position to draw the text at.
	 * @param rindex Position of the highlighted link counted from this line's first link; 1 highlights that link
	 * @param hlIndex Offset of this line's first link in selectedLinkDimensions
	 *
	 * @return The number of links drawn out
	 */

	private byte drawHighlightedText(Graphics g, String s, int y, byte rindex, byte hlIndex) 
	{
		int pos1 = 0;
		int pos2 = -1;

		byte links = 0;
		boolean showLinks = true;
		int xpos = 3;
		int lastLinkEndPos = -1;

		String buf = s;
		String code = null;

		while (buf.length() > 0) 
		{
			pos1 = buf.indexOf("<|");
			pos2 = buf.indexOf("|>");

			// A "|>" before any "<|" ends a link carried over from the previous line. In that case
			// this branch is skipped, and the text up to the "|>" is drawn as link text.
			if (pos1 >= 0 && (pos2 == -1 || pos2 > pos1)) 
			{
				drawTextRun(g, buf.substring(0, pos1), xpos, y);
				xpos += g.getFont().stringWidth(buf.substring(0, pos1));

				// A link that starts exactly where the previous one ended is moved 2 pixels right
				// so the two do not run together.
				if (lastLinkEndPos == xpos) 
				{
					xpos += 2;
				}

				buf = buf.substring(pos1 + 2);
				showLinks = true;
			}

			pos1 = buf.indexOf("|>");

			if (pos1 >= 0) 
			{
				code = buf.substring(0, pos1);
				drawLinkedText(g, code, xpos, y, rindex);

				// The start corner is written only while its slot is 0, so a link spanning lines
				// keeps the corner of its first line, while the end corner is overwritten on each
				// line. This is why the array is newly allocated whenever the page changes.
				if (showLinks == true && selectedLinkDimensions[hlIndex] == 0) 
				{
					selectedLinkDimensions[hlIndex] = xpos;
					selectedLinkDimensions[hlIndex + 1] = y;
				}

				xpos += g.getFont().stringWidth(buf.substring(0, pos1));
				showLinks = false;
				lastLinkEndPos = xpos;
				selectedLinkDimensions[hlIndex + 2] = xpos;
				selectedLinkDimensions[hlIndex + 3] = y + g.getFont().getHeight();
				hlIndex += 4;
				buf = buf.substring(pos1 + 2);
				rindex--;links++;
			} 
			else if (showLinks == true) 
			{
				// There is a "<|" with no "|>" on this line, so the rest of the line is link text.
				// links is not raised, so the caller keeps this link's slot for the next line.
				drawLinkedText(g, buf, xpos, y, rindex);
				if (selectedLinkDimensions[hlIndex] == 0) 
				{
					selectedLinkDimensions[hlIndex++] = xpos;
					selectedLinkDimensions[hlIndex++] = y;
				}
				buf = "";
			} 
			else 
			{
				drawTextRun(g, buf, xpos, y);
				buf = "";
			}

		} /* End of  while (buf.length() > 0) */

		return links;
	}


	/**
	 *
	 * Renders a link style run of text.
	 * @param g Graphics used in drawing / painting
	 * @param s String that is to be drawn to the screen
	 * @param x Starting x position to draw the text at.
	 * @param y Starting y position to draw the text at.
	 * @param rIndex 1 draws the link highlighted in message mode
	 */

	private void drawLinkedText(Graphics g, String s, int x, int y, byte rIndex) 
	{
		/* Set the color to blue */
		g.setColor(0x0000ff);

		// Only the link with rIndex 1 is filled, and only while the message text has focus.
		if (rIndex == 1) 
		{
			/* Check the highlightMode */
			if (previousMode == 99) 
			{
				g.fillRect(x - 1, y, g.getFont().stringWidth(s) + 1,
						g.getFont().getHeight());

				/* Set the color to white */
				g.setColor(0xffffff);
			}
		}

		/* Draw string */
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
		// The underline sits on the pixel row just below the text.
		g.drawLine(x - 1, y + g.getFont().getHeight(), x - 1 + g.getFont().stringWidth(s), 
		    y + g.getFont().getHeight());

	}


	/**
	 * Returns the width drawn so the caller can advance x, or 0 for an unknown code.
	 */
	private int drawEmoticon(Graphics g, String s, int y, int x)
	{
		int len = emoticonArray.length;

		for (int i = 0 ; i < len ; i++) 
		{
			if (emoticonArray[i].compareTo(s) == 0) 
			{
				return DialogRenderer.drawFrameAt(g, i, x, y - 1);
			}
		}

		/* No matching emoticon */
		return 0;
	}


	/**
	 * Handles key events by passing them to the part of the screen
	 * that belongs to the current view mode.
	 *
	 * @param key The key code of the pressed key.
	 */

	public void keyPressed(int key) 
	{
		if (viewMode == 99) 
		{
			handleKey(key);
		}

		else if (91 == viewMode) 
		{
			banner.keyPressed(key);
		}

		else if (95 == viewMode)
		{
			menuList.keyPressed(key);
		}
		else if (101 == viewMode)
		{
			popup.keyPressed(key);
		}

	}


    public boolean pointerEvent( int x, int y, boolean tap)
    { 
        int i = 0;
        boolean consume = false;

	    // While the popup shows, it gets every pointer event.
	    if (viewMode == 101)
	    {
	            consume = popup.onPointerEvent(x, y, tap);
	    } 
	    else if(y > (GameConstants.titleHeight + GameConstants.footerHeight + 2) && y <= (GameConstants.titleHeight + GameConstants.footerHeight + pageActiveBoxHeight)) 
        {
		        // A pointer in the scroll bar strip on the right, or any drag in the text band,
		        // pages the text instead of picking a link.
		        if (slideHeight > -1.0f && (x >= GameConstants.screenWidth - GameConstants.unsetByteB || !tap)) 
		        {

		            // from_y is the top of the thumb for the current page.
		            float from_y = slideHeight * currentPageIndex + 
		                    (GameConstants.titleHeight + GameConstants.footerHeight + 2);

		            if (y >= from_y  && y <= (from_y + slideHeight))
		            {
		                /* clicked within the current page sliding height */
		                
		            }
		            else
		            {
			            // The page moves by whole slides past the thumb, plus one for a remainder.
			            // Example: slideHeight 40, thumb from 90 to 130. y 140 gives diff 10, no
			            // whole slide plus a remainder, so the page goes +1. y 60 gives diff -70;
			            // the int cast truncates to -1 and the remainder -30 adds nothing, so the
			            // page goes -1.
			            float diff = y - (from_y + slideHeight);
			            int numofpages = (int)(diff / slideHeight);
			            currentPageIndex += numofpages;
			            if ((diff % slideHeight) > 0) 
			                 currentPageIndex ++;
			             
			             currentLink = 0;
			             // Going forward selects the new page's first link, and going back selects
			             // its last link. The dimensions array is renewed because it is kept per
			             // page.
			             if(diff > 0)
			             {
			                 if(linkCount[currentPageIndex] > 0)
			                 {
			                     selectedLinkDimensions = new int[linkCount[currentPageIndex] * 4];
			                     currentLink = 1;
			                 }
			             }
			             else if(linkCount[currentPageIndex] > 0)
			             {
			                 /*Navigated back to a previous page, select its last link*/
			                 currentLink = linkCount[currentPageIndex];
			                 selectedLinkDimensions = new int[currentLink * 4];
			             }	
		            }
		        }
		        else if (linkCount != null && linkCount[currentPageIndex] != 0)
		        {
			        boolean selected = false;
			        int y1, y2, x2, x1;
			        x1 = y1 = x2 = y2 = 0;
			        for (i = 0; i < linkCount[currentPageIndex]; i++) {
			            x1 = selectedLinkDimensions[i * 4];
			            y1 = selectedLinkDimensions[i * 4 + 1];
			            x2 = selectedLinkDimensions[i * 4 + 2];
			            y2 = selectedLinkDimensions[i * 4 + 3];
			            if (y >= y1 && y <= y2) {
			                // A box taller than two lines belongs to a link spanning lines. On its
			                // first line the pointer must be right of x1, on its last line left of
			                // x2, and any x counts in between.
			                if((y2 - y1) > messageFont.getHeight() * 2)
			                {
				                /*First line Linked Text*/
				                if (y1 <= y && (y1 + messageFont.getHeight() + 2) >= y)
				                {
				                    if (x1 <= x) 
				                    {
				                        this.currentLink = (byte)(i + 1);
				                        // A drag only moves the highlight. A tap also marks the
				                        // event as consumed.
				                        selected = tap;
				                        // Setting i to the count ends the loop, also on the path
				                        // without a break.
				                        i = linkCount[currentPageIndex];
				                        break;
				                    }
				                }
				                else if (y2 >= y && (y2 - messageFont.getHeight()) <= y)
				                {
					                if (x2 >= x) {
					                    this.currentLink = (byte)(i + 1);
					                    selected = tap;
					                    i = linkCount[currentPageIndex];
					                    break;
					                }
				                }
				                else
				                {
				                    this.currentLink = (byte)(i + 1);
				                    selected = tap;
				                    i = linkCount[currentPageIndex];
				                    break;
				                }
			                }
			                else
			                {
				                if (x1 <= x && (x2 >= x)) {
				                    this.currentLink = (byte)(i + 1);
				                    selected = tap;
				                    i = linkCount[currentPageIndex];			                
				                }
			                }
			           }
			        }
					if(selected)
					    consume = true;
		        }        
    
        }
            /* Tapping the ticker switches to the ticker view */
        else if (banner.getText() != null && y >= ((GameConstants.screenHeight - (GameConstants.softKeyBarHeight + GameConstants.rowHeight)) ) 
                 && y <= (GameConstants.screenHeight - GameConstants.softKeyBarHeight) )
        {	
                // A tap on an active ticker gives it focus.
                if(banner.isActive() && tap)
                {
                    if(viewMode != 91)
                    {
                        viewMode = 91;
                        previousMode = 91;
                        updateSoftKeys();
                    }
                }    
        }
        else if(y >= (GameConstants.screenHeight - ( GameConstants.softKeyBarHeight )))
        {
            if(tap)
            {
                // In the soft key bar the left and right halves act as the soft keys. The exact
                // middle goes to the right key.
                if (GameConstants.rightCommand >= 0 && x >= (GameConstants.screenWidth / 2))
                    keyPressed(GameConstants.keyRightSoft);
                else if (GameConstants.leftCommand >= 0 && x <= (GameConstants.screenWidth / 2))
                    keyPressed(GameConstants.keyLeftSoft);
            }
        }
        else if (menuList.hasItems() && 
                 (y >= (menuList.getTop() )))
        {
            int minDisplayHeight = menuList.getTop() + (GameConstants.softKeyBarHeight - GameConstants.softKeyBarHeight);
            if(banner.getText() != null)
                minDisplayHeight = minDisplayHeight - GameConstants.rowHeight;


            if(y >= minDisplayHeight )
            {
                viewMode = 95;
                previousMode = 95;
                consume =  menuList.pointerEvent(x, y, tap);
            }
        }
        return consume;
    }



	/**
	 * Handles key events intended for the message processing screen.
	 * Internal navigation using 2way and 4way is handled here, as well as
	 * the options key processing.
	 *
	 * @param key Key that was pressed and that is the reason this method
	 *            was called.
	 */

	private void handleKey(int key)
	{

		if (GameConstants.keyDown == key) 
		{
			if(linkCount == null)
			{
			    /* No links, move on to the next view */
			    focusNext();
			    return;
			}
			else if(linkCount.length > currentPageIndex)
			{

				// Down past the page's last link moves to the next page and selects its first
				// link. On a page without links both values are 0, so this branch is also taken
				// there.
				if (linkCount[currentPageIndex] == this.currentLink) 
				{
					currentPageIndex++;

					// Down past the last page keeps that page and hands focus to the menu list or
					// ticker.
					if (linkCount.length <= currentPageIndex) 
					{
						currentPageIndex--;
						selectedLinkDimensions = new int[linkCount[currentPageIndex] * 4];
						/* Handle the key event to show the menulistcanvas*/
						focusNext();
						return;
					} 

					currentLink = 0;
					if(linkCount[currentPageIndex] > 0)
					{
						selectedLinkDimensions = new int[linkCount[currentPageIndex] * 4];
						currentLink = 1;
					}
				} 
				else 
				{
					if(linkCount[currentPageIndex] > 0)
					{
						currentLink++;
					}
				}
			}
		} 
		else if (GameConstants.keyUp == key) 
		{
			if (currentPageIndex >= 0) 
			{
				// Up steps back through the links, then to the previous page's last link.
				if (currentLink > 1) 
				{
					currentLink--;
				} 
				else if (currentPageIndex > 0) 
				{
					currentPageIndex--;	
					selectedLinkDimensions = new int[linkCount[currentPageIndex] * 4];
					currentLink = linkCount[currentPageIndex];
				}	
			}

			return;
		} 
		else if (GameConstants.keyRight == key) 
		{
			Services.getMain().onItemOption(0, address, 
			(byte) 27);

		} 
		else if (GameConstants.keyLeft == key) 
		{
			Services.getMain().onItemOption(0,address, 
			(byte) 26);

		} 
		else if (GameConstants.keyFire == key) 
		{
			activateSelectedLink();

		} 
		else if (GameConstants.keyLeftSoft == key) 
		{
			if (GameConstants.leftCommand >= 0) 
			{
			    loadStoredMessage();
			}
		} 
		else if (GameConstants.keyRightSoft == key) 
		{
			if (GameConstants.rightCommand >= 0)
			{
			    Services.getMain().onItemOption(0,address, 
			    		GameConstants.rightCommand);
			}
		} 
		else if (key == GameConstants.keyClear) 
		{
		    if(GameConstants.rightCommand == 22)
		    {
		        Services.getMain().onItemOption(0,address, 
		        		GameConstants.rightCommand);
		    }

		}

	} /* End of handleKey() */


	private void loadStoredMessage() 
	{
		byte[] currentMessage = null;
		if (viewMode == 99) 
		{
		    /* Get the message from the message */
			currentMessage = Services.getMain().getOptionCodes(0, address);
		} 
		else if (viewMode == 91) 
		{
			/* Get the message from the messageList */
			currentMessage = Services.getMain().getOptionCodes(-1, null);
		}

		if (currentMessage != null) 
		{
			DialogRenderer.setItemIndices(currentMessage);
			popup.onAction((byte) 93);
			viewMode = 101;
			currentMessage = null;
		}
	}


	/**
	 * Called when one of the softkeys is pressed. 
	 *
	 * @param index The softkey "code" of the pressed softkey.
	 */

	public void onSoftKey(byte option) 
	{
		
		if (previousMode == 99) 
		{
			viewMode = 99;
			Services.getMain().onItemOption(0,address, option);
		} 
		else if (previousMode == 95) 
		{	      
			viewMode = 95;
			Services.getMain().onItemOption(-2,menuList.getText(), option);

		} 
		else if (previousMode == 91) 
		{       
			viewMode = 91;
			Services.getMain().onItemOption(-2,null, option);
		}

		refreshState();

	} /* End of onSoftKey() */


	/**
	 * Steps back to the previous view.
	 *
	 * @return <code>true</code>, if the menu list was left
	 */
	public boolean focusPrevious() 
	{
		boolean retValue = false;

		/* From the menu list go back to the message */
		if (viewMode == 95) 
		{
			retValue = true;
			viewMode = 99;
			previousMode = 99;
		} 
		else if (viewMode == 91) 
		{
			/* From the ticker go back to the menu list if present,
			   or else to the message */
			if (menuList.hasItems()) 
			{
				viewMode = 95;
				previousMode = 95;
			} 
			else 
			{              
				viewMode = 99;
				previousMode = 99;
			}
		} /* End of  if(viewMode == 95) */

		refreshState();
		return retValue;

	} /* End of focusPrevious() */


	/**
	 * Moves to the next view: message, menu list, ticker.
	 *
	 * @return <code>true</code>, if the menu list was left for the ticker
	 */
	public boolean focusNext() 
	{
		boolean retValue = false;
		if (viewMode == 99) 
		{

		    /* From the message go to the menu list if present,
		       else to the ticker if it is active */
			if (menuList.hasItems()) 
			{
				viewMode = 95;
				previousMode = 95;
			} 
			else if (banner.isActive()) 
			{
				viewMode = 91;
				previousMode = 91;
			}

		} 
		else if ((viewMode == 95) && banner.isActive()) 
		{
			/* From the menu list go to the ticker */
			retValue = true;
			viewMode = 91;
			previousMode = 91;
		}

		refreshState();
		return retValue;

	} /* End of focusNext() */


	/**
	 * Updates the soft key state for the current view
	 */
	private void refreshState() 
	{
		// In the three focus views the soft keys come from the mode and the message status.
		if (viewMode == 99 || viewMode == 95 || viewMode == 91) 
		{
			GameConstants.leftCommand = ScreenAssets.getMode();
			GameConstants.rightCommand = status;
		} 
		else if (viewMode == 101) 
		{   
			popup.onHide();
		}
	}


	/** Start the dial method or the webbrowser for URL
	 * @param launchDial Flag set to true to launch dialer
	 */
	private void dialOrOpenUrl(boolean launchDial)
	{
		try 
		{
			if (launchDial) 
			{
			    /* For Tel Link, dial the tel link */
			    if(dialUrl.startsWith("tel"))
			    {
				    // substring(4) drops the "tel:" prefix added in activateSelectedLink.
				    Services.getMain().forwardToSender(address, dialUrl.substring(4));
			        Services.getShorthand().platformRequest(dialUrl);
			    }
			    else
			    {

				    dialUrl = StringUtil.completeUrl(dialUrl);
				    Log.debug("Invoke URL:" + dialUrl);
				    Services.getShorthand().platformRequest(dialUrl);
			    }
			}

		} 
		catch (Exception e) 
		{
			Log.error("Http Load View SMS Canvas " + e.toString());
		}

		// dialUrl is cleared on every path, so the next dialog result goes to dispatchAction.
		dialUrl = null;
	}


	/**
	 * Finds the selected link on a message view and processes that link
	 * accordingly. It relies on currentLink to determine what link we
	 * selected.
	 *
	 * @see #currentLink
	 */
	private void activateSelectedLink() 
	{

		if (linkCount == null || linkCount.length <= currentPageIndex) 
		{
			return;
		}

		if(linkCount[currentPageIndex] > 0)
		{
			int firstLine = -1;
			int currentLnk = currentLink;
			int linkBufPos = 0;
			String lnkBuf = null;
			int lastLine = linesPerPage * (currentPageIndex + 1);

			if (messageLines.length < lastLine) 
			{
				lastLine = messageLines.length;
			}
			int line = linesPerPage * currentPageIndex;

			boolean results = false;

			if (currentLnk > 0) 
			{
				for (; line < lastLine; line++) 
				{
					// Counts "<|" across the page's lines until the currentLink-th one. linkBufPos
					// is then just after it.
					while (currentLnk != 0 && (firstLine = messageLines[line].indexOf("<|",
								linkBufPos)) >= 0) 
					{
						linkBufPos = firstLine + 2;
						results = true;
						/* Seek to the line with the current link and build the text for the
						   link.
						 */
						currentLnk--;
					} /* End of while (currentLnk != 0 && (firstLine = messageLines[line].indexOf("<|", linkBufPos)) >= 0)  */

					if (results) 
					{
						if (currentLnk == 0) 
						{
							// If the link ends on this line, its text is taken and lastLine set to
							// -1 to end the line loop. Otherwise the link runs on, and the next
							// line's text up to "|>" is appended.
							if (messageLines[line].indexOf("|>", linkBufPos) >= 0) 
							{
								if (linkBufPos > 0) 
								{
									lnkBuf = messageLines[line].substring(linkBufPos,
									messageLines[line].indexOf("|>", linkBufPos));
								} 
								else 
								{
									lnkBuf += messageLines[line].substring(0, messageLines[line].indexOf("|>", linkBufPos));
								}

								lastLine = -1;
							} 
							else if (linkBufPos > 0) 
							{
								lnkBuf = messageLines[line].substring(linkBufPos);
							} 
							else 
							{
								lnkBuf += messageLines[line];
							}
						} /* End of if(currentLnk == 0) */
						else 
						{
							results = false;
						}
					} /* End of if(results) */

					linkBufPos = 0;
				} /* End of  for (; line < lastLine ; line++) */

			} /* End of if(currentLnk > 0) */

			if (lnkBuf != null) 
			{
				String lowerLink = lnkBuf.toLowerCase();

				// These are plain substring tests, so any text holding one of these endings counts
				// as a web link.
				if (lowerLink.startsWith("https://") 
			    || lowerLink.startsWith("http://") 
			    || lowerLink.startsWith("www.") || lowerLink.indexOf(".com") >= 0
			    || lowerLink.indexOf(".gov") >= 0
			    || lowerLink.indexOf(".edu") >= 0
			    || lowerLink.indexOf(".biz") >= 0
			    || lowerLink.indexOf(".info") >= 0
			    || lowerLink.indexOf(".name") >= 0
			    || lowerLink.indexOf(".net") >= 0
			    || lowerLink.indexOf(".org") >= 0
			    || lowerLink.indexOf(".pro") >= 0
			    || lowerLink.indexOf(".us") >= 0
			    || lowerLink.indexOf(".in") >= 0
			    || lowerLink.indexOf(".mobi") >= 0) 
				{
					// A web link is stored in dialUrl and confirmed first. onDialogDone opens it
					// only when confirmed.
					dialUrl = lnkBuf;
					DialogRenderer.showMessage(AppConfig.popupMessages[1], AppConfig.headerTexts[9]);
					showPrompt((byte) 5, null);

				}
				else 
				{
					dialUrl = decodeTelLink(lnkBuf);

					if (dialUrl != null) 
					{
						try 
						{
							dialUrl = StringUtil.extractNumber(lnkBuf);

							// On devices using a trunk prefix, a number longer than 8 digits
							// without a leading 0 gets one. Example: "912345678" becomes
							// "tel:0912345678".
							if (Device.usesTrunkPrefix() && dialUrl.length() > 8 && dialUrl.charAt(0) != '0') 
							{
								dialUrl = "tel:0" + dialUrl;
							} 
							else
							{
							    dialUrl = "tel:" + dialUrl;
						    } 
							dialOrOpenUrl(true);
						} 
						catch (Exception e) 
						{}

					}
					else 
					{
						System.out.println(lnkBuf);
						// A link that is neither web nor number is passed on as a selection with
						// its raw text.
						Services.getMain().onItemSelected(0, lnkBuf);
					}
				}

			} //eo, if( lnkBuf != null)

		} /* End of  if(linkCount[currentPageIndex] > 0) */

	} /* End of activateSelectedLink() */

	
	private String decodeTelLink(String link)
	{
	    link = StringUtil.normalize(link);	    
	    if (link.indexOf("<|") == 0 && link.indexOf("|>") == (link.length() - 2))
	    {
	    	return StringUtil.extractNumber(link.substring(2, link.length() - 2));	   
	    }
	    return null;
	}

	/**
	 * Removes carriage returns, marks up emoticons, appends the address and
	 * the label and lays out the text.
	 *
	 * @param labelString Label string appended at the end
	 * @param messageString The actual message body
	 */
	public void setMessage(String labelString, String messageString)
	{
		// Emoticons are marked up before the address and label are added, so those two are never
		// turned into images. rawMessage is kept for relayoutText.
		String s = markupEmoticons(StringUtil.removeAll(messageString, "\r"));

		if (address != null) 
		{
			s += "\n" + StringUtil.formatKey(address);
		}

		if (labelString != null) 
		{
			s = s + "\n" + labelString;
		}

		rawMessage = s;
		layoutText(s);
	}


	/**
	 * Turns textual emoticons into expressions formated as "<!emo!>",
	 * which are later on rendered as images in the message string.
	 * @param text Message string
	 * @return Converted message string
	 */
	private String markupEmoticons(String text) 
	{
		// Each pass works on the output of the earlier ones. The array order therefore decides
		// which entry wins where one contains another, as ":-)" sits inside ":-))".
		String[] emoticon = this.emoticonArray;

		int i = 0;

		/* Get the length */
		int len = emoticon.length;

		/* Scan for the occurrance of smilies in the message.*/
		for (i = 0; i < len; i++) 
		{
			text = StringUtil.replace(text, emoticon[i],
					"<!" + emoticon[i] + "!>");
		}

		return text;
	}


	/**
	 * Splits the message text into lines and pages and counts the links per page.
	 *
	 * @param messageString Message string that is to be displayed.
	 */
	private void layoutText(String messageString) 
	{
		// Takes 2 pixels off the box so the layout matches the 2-pixel gap paintText leaves above
		// the first line. The caller must set pageActiveBoxHeight just before this, as setItem and
		// sizeChanged do, because every call removes another 2.
		pageActiveBoxHeight -= 2;

		String[] split = StringUtil.split(messageString, "\n");
		int line = 0;
		int targetX = 0;
		String currentString = null;
		String restString = null;
		messageLines = new String[10];
		linkCount = new byte[10];

		linesPerPage = 0;
		byte currentLink = 0;
		byte currentLinkPos = 0;
		int currentLinkIndex = -1;
		int lastLineNum = -1;
		int lastY2 = pageActiveBoxHeight;
		int currentPage = 0;
		boolean newline = true;
		boolean nowrap = false;
		boolean softnewline = false;
		int lines = split.length;

		for (line = 0; line < lines; line++) 
		{
			currentString = split[line];
			newline = true;
			targetX = 2;

			if (currentString.length() > 0) 
			{
			    
				while (currentString.length() > 0) 
				{
					int offset = 0;
					int pos = -1;

					pos = currentString.indexOf(" ");

					if (pos >= 0) 
					{
						restString = currentString.substring(0, pos);
						softnewline = true;
					} 
					else 
					{
						restString = currentString;
						softnewline = false;
					}

					// A word is cut before an inner "<|" and after a "|>", so link starts and ends
					// fall on piece boundaries and move between lines with them.
					pos = restString.indexOf("<|");

					if (pos > 0) 
					{
						restString = restString.substring(0, pos);
						softnewline = false;
					}

					pos = restString.indexOf("|>");

					if (pos >= 0 && pos < (restString.length() + 2)) 
					{
						restString = restString.substring(0, pos + 2);
						softnewline = false;
					}

					split[line] = restString;
					int nchar = -1;
					/* Visible text of the word without link and emoticon markers */
					String plainText = StringUtil.removeAll(StringUtil.removeAll(StringUtil.removeAll(StringUtil.removeAll(split[line], "<|"), "|>"), "<!"), "!>");
					// offset is the number of marker characters in the piece. It is used below to
					// tell whether the break cut the piece short.
					offset = split[line].length() - plainText.length();

					if (messageFont.stringWidth(plainText) + targetX > (
								GameConstants.screenWidth - 8)) 
					{
						newline = true;
						nchar = TextUtil.findBreakIndex(plainText, GameConstants.screenWidth - (8 + targetX),
								messageFont);


						// Fewer than 8 characters fit after the text already on the line. The full
						// width is tried instead, so the word starts a new line rather than
						// leaving a short stub.
						if (nchar < 8) 
						{
							nchar = TextUtil.findBreakIndex(plainText, 
										GameConstants.screenWidth -
										8, messageFont);

							if (nchar != plainText.length()) 
							{
								softnewline = false;
							}
						} 
						else 
						{
							// Enough fits, so the first part stays on the current line when that
							// line already holds text, or when nowrap says a pulled-back link must
							// continue here.
							if (targetX > 2 || nowrap) 
							{
								newline = false;
								nowrap = false;
							}

							softnewline = false;
						}

						plainText = plainText.substring(0, nchar);

						// The break cut the piece short, so the piece is trimmed to end at the
						// visible text. The rest stays in currentString for the next pass.
						if ((plainText.length() + offset) != split[line].length()) 
						{
							int index = split[line].indexOf(plainText) + plainText.length();
							split[line] = split[line].substring(0, index);
						}

						// The page is full while a link is still open. The whole link, from the
						// line where it began, is pulled back into currentString so it starts on
						// the next page and is counted there.
						if ((lastY2 - messageFont.getHeight()) <= 0 && currentLinkPos > 0) 
						{

							if (currentLinkPos > 0) 
							{
								/* Find the last link start on the line where the open link began */
								currentLinkIndex = 0;

								// currentLinkIndex ends two past the last "<|" on that line.
								// Cutting at currentLinkIndex - 2 keeps the text before the link
								// on this page.
								while (messageLines[currentLink].indexOf("<|", currentLinkIndex) >= 0) 
								{
									currentLinkIndex = (byte) (messageLines[currentLink]
										.indexOf("<|", currentLinkIndex) + 2);
								}

								if ((currentLinkIndex - 2) > 0) 
								{
									split[line] = messageLines[currentLink]
										.substring(currentLinkIndex - 2);
									messageLines[currentLink] = messageLines[currentLink]
										.substring(0, currentLinkIndex - 2);
								} 
								else 
								{
									split[line] = messageLines[currentLink];
									messageLines[currentLink] = "";
								}

								// The link was counted on this page when its start was placed.
								// That count is taken back, and the link is counted again when its
								// text is laid out anew.
								linkCount[currentPage] -= 1;
								// Lines after the link's start line, up to the last laid-out line,
								// hold the rest of the link. They are emptied but stay in
								// messageLines.
								for (int i = (currentLink + 1) ; i <= lastLineNum ; i++) 
								{
									split[line] += messageLines[i]; 
									messageLines[i] = "";
								}

								if (softnewline) 
								{
									currentString = split[line] + " " + currentString;
								} 
								else 
								{
									currentString = split[line] + currentString;
								}

								split[line] = "";
								plainText = "";
								currentLinkPos = 0;
								currentLink = 0;
								nowrap = true;
							}

							newline = true;
							softnewline = false;

						}
					} /* End of  if (messageFont.stringWidth(plainText) + targetX > (GameConstants.screenWidth - 8 )) */

					/* Calculate the max number of lines in the current page of message view. */
					if (newline) 
					{
						lastLineNum++;
						lastY2 -= (messageFont.getHeight() + 2);

						// A page closes once a line's bottom passes the box. Example: box 100,
						// font height 14, so a step of 16. lastY2 runs 84, 68, 52, 36, 20, 4, -12.
						// The seventh line (index 6) fails, so linesPerPage becomes 6 and that
						// line starts page 1 with lastY2 reset to 84.
						if ((lastY2 + 2) <= 0) 
						{
							lastY2 = pageActiveBoxHeight - 
								(messageFont.getHeight() + 2);

							// Only the first page sets linesPerPage. Every later page is taken to
							// hold the same count, and paintText and activateSelectedLink use it
							// to find a page's lines.
							if (linesPerPage == 0) 
							{
								linesPerPage = lastLineNum;
							}

							currentPage++;
						}

						newline = false;
						targetX = 2;
					} 

					// currentLinkPos is the number of links opened and not yet closed. While it is
					// positive, currentLink holds the line index where the open link began.
					currentLinkPos += countOpenTags(split[line]);
					currentLinkPos -= countCloseTags(split[line]);

					if (currentLinkPos > 0) 
					{
						if (currentLink == 0) 
						{
							currentLink = (byte)lastLineNum;
						}
					} 
					else 
					{
						currentLink = 0;
					}

					targetX += messageFont.stringWidth(plainText);
					/* Cut the consumed part, markers included, off the current string */
					int consumed = currentString.indexOf(split[line]) + split[line].length();
					String piece = currentString.substring(0, consumed);

					if (softnewline) 
					{
						currentString = currentString.substring(consumed + 1);
					}
					else
					{
						currentString = currentString.substring(consumed);
					}

					if (linkCount.length <= currentPage) 
					{
						linkCount = resizeArray(linkCount, currentPage + 10, currentPage);
					}

					// A link is counted on the page where its "<|" lands.
					int opened = countOpenTags(piece);

					if (opened > 0) 
					{
						linkCount[currentPage] += opened;
					}

					if (messageLines.length <= lastLineNum) 
					{
						messageLines = resizeArray(messageLines, lastLineNum + 10, lastLineNum);
					}

					if (messageLines[lastLineNum] == null) 
					{
						messageLines[lastLineNum] = piece;
					} 
					else 
					{
						messageLines[lastLineNum] += piece;
					}

					// The space dropped from currentString is put back on the line, and its width
					// is counted.
					if (softnewline) 
					{
						messageLines[lastLineNum] += ' ';
						targetX += messageFont.charWidth(' ');
					}
				} /* End of  while (currentString.length() > 0) */
			} 
			else if (newline == true) 
			{
				lastLineNum++;
				lastY2 -= (messageFont.getHeight() + 2);

				if ((lastY2 + 2) <= 0) 
				{
					lastY2 = pageActiveBoxHeight - (messageFont.getHeight() + 2);

					if (linesPerPage == 0) 
					{
						linesPerPage = lastLineNum;
					}

					currentPage++;
				}

				if (linkCount.length <= currentPage) 
				{
					linkCount = resizeArray(linkCount, currentPage + 10, currentPage);
				}

				if (messageLines.length <= lastLineNum) 
				{
					messageLines = resizeArray(messageLines, lastLineNum + 10, lastLineNum);
				}

				messageLines[lastLineNum] = "";
			} /* EO else if( newline == true )*/

		} /* End of for(line = 0; line < lines; line++) */

		// An empty message leaves messageLines null, and paintText then draws nothing.
		if (lastLineNum <= 0 && messageLines[0] == null) 
		{
			messageLines = null;
		} 
		else 
		{
			// lastLineNum becomes a line count, and the array is trimmed to it.
			lastLineNum++;

			if (lastLineNum < messageLines.length) 
			{
				messageLines = resizeArray(messageLines, lastLineNum, lastLineNum);
			}

			if (linesPerPage == 0) 
			{
				linesPerPage = lastLineNum;
			}

		}

		// linkCount stays non-null whenever there is more than one page, even with no links,
		// because updateScrollStep uses its length as the page count.
		if (currentPage <= 0 && linkCount[0] <= 0) {
			linkCount = null;
		} 
		else 
		{
			currentPage++;

			if (currentPage < linkCount.length) 
			{
				linkCount = resizeArray(linkCount, currentPage, currentPage);
			}
		}

	} /*  End of layoutText() */


	/**
	 * copyLength must not exceed either array's length.
	 */
	private String[] resizeArray(String[] oldArray, int newSize, int copyLength) {
		String[] newBuf = new String[newSize];

		System.arraycopy(oldArray, 0, newBuf, 0, copyLength);

		return newBuf;
	}


	private byte[] resizeArray(byte[] oldArray, int newSize, int copyLength) {
		byte[] newBuf = new byte[newSize];

		System.arraycopy(oldArray, 0, newBuf, 0, copyLength);

		return newBuf;
	}


	/**
	 * Counts non-overlapping "<|" markers.
	 */
	private byte countOpenTags(String s) {
		int start = 0;
		byte counted = 0;

		while (s.indexOf("<|", start) >= 0) 
		{
			start = s.indexOf("<|", start) + 2;
			counted++;
		}

		return counted;
	}


	private byte countCloseTags(String s) 
	{
		int start = 0;
		byte counted = 0;

		while (s.indexOf("|>", start) >= 0) 
		{
			start = s.indexOf("|>", start) + 2;
			counted++;
		}

		return counted;
	}


	/**
	 * Sets the label text of the screen.
	 *
	 * @param head Label string
	 * @param tail Optional second argument that is appended to
	 *             <code>head</code>, if not <code>null</code>.
	 */
	public void setHeader(String head, String tail) 
	{
		if (tail != null) 
		{
			infoText = head + ", " + tail;
		} 
		else 
		{
			infoText = head;
		}

		DialogRenderer.footerText = DialogRenderer.truncateLabel(infoText, "", 0);

	}


	public void showPrompt(byte code, String text) 
	{
		if (popup.showPrompt(code, text)) 
		{
			viewMode = 101;
		}

	}


	public void showLoading() 
    {
        popup.showLoading();
    }

	private void reset() 
	{
		popup.reset();
		editor.update();
		banner.reset();

		menuList.clear();

		address = null;
		dialUrl = null;
		messageLines = null;
		status = -1;
		slideHeight = -1;
		currentLink = 0;
		previousMode = 0;
		viewMode = 0;
		linkCount = null;
		currentPageIndex = 0;
		linesPerPage = 0;
		selectedLinkDimensions = null;
		rawMessage = null;
		Services.getListener().setPendingAction(false);
		DialogRenderer.footerText = null;
	}


	public void setItem(ProfileItem msg) {
		reset();

		try {
			viewMode = 99;
			previousMode = 99;

			short listTop = (short) (GameConstants.screenHeight - GameConstants.softKeyBarHeight);

			// The box is the screen less title, footer and soft key bar, then one row per action
			// (at most 4) and one for the ticker label. Example: 320 - (30 + 20 + 30) = 240; 3
			// action rows of 20 and the ticker row leave 160.
			pageActiveBoxHeight = GameConstants.screenHeight - (GameConstants.titleHeight + GameConstants.footerHeight +
					GameConstants.softKeyBarHeight);
			address = msg.getUrl();

			noActions = 0;
			menuList.setItems(null, msg.getImages(), null, null, buildWidths(msg.getImages()), true);

			if (menuList.hasItems())
			{
				if(msg.getImages().length < 4)
				    noActions = (byte)msg.getImages().length;
				else
				    noActions = 4;

				listTop -= (noActions * GameConstants.rowHeight);
				pageActiveBoxHeight -= (noActions * GameConstants.rowHeight);
			}

			setHeader(msg.getName(), msg.getDescription());

			status = msg.getStatus();

			GameConstants.rightCommand = status;
			GameConstants.leftCommand = ScreenAssets.getMode();
			banner.show(msg.getLabel(), msg.getType(), status, true);

			if(msg.getLabel()!=null)
			{
				listTop -= GameConstants.rowHeight;
				pageActiveBoxHeight -= GameConstants.rowHeight;
			}
			menuList.setLayout(listTop, noActions, status);

			setMessage(msg.getText(), msg.getMessage());
			updateScrollStep();
		} 
		catch (Exception e) 
		{
			Log.error("ViewCanvas load " + e.toString() + e.getMessage());
		}

		// Runs even after an error above, and selects the first link on page 0.
		if(linkCount != null && linkCount[0] > 0)
		{            
		    currentLink = 1;
		    selectedLinkDimensions = new int[linkCount[0] * 4];
		}

		refreshState();
		ShorthandCanvas.enableRender();
	}


	private int[] buildWidths(String[] icons) 
	{
		int[] widths = null;

		if (icons != null) 
		{
			int len = icons.length;
			widths = new int[len];

			for (int i = 0 ; i < len ; i++) 
			{
				widths[i] = 3;
			}

			return widths;
		}
		else
			return widths;
	}


	public void showHintBox(boolean canOpen) 
	{
		this.viewMode = 101;
		popup.showHintBox(canOpen);
	}


	public void release() 
	{
		reset();
	}


	public void onHintBoxClosed(boolean restore, boolean open) {
		if (restore) {
			restoreMode();
		}

		Services.getMain().onHintBoxClosed(restore);
	}


	public void onDialogDone(boolean confirmed, byte action, boolean restore) {
		if (restore) {
			restoreMode();
		}

		// A pending dialUrl means this dialog was the link confirmation from activateSelectedLink.
		if (dialUrl == null) {
			Services.getMain().dispatchAction(confirmed, action);
		} else {

			/* For Dial URL or Web browser, invoke different path */
			dialOrOpenUrl(confirmed);
		}

	}


	public void restoreMode() {
		viewMode = previousMode;
		refreshState();
	}


	public int getHintY(int hintType) {
		return GameConstants.screenHeight / 2 - GameConstants.hintPanelHeight / 2;
	}


	public void forwardKey(int keyCode) {
	}
	

	public boolean appendSearchKey(int key) {
		return editor.isKeyEnabled(key);
	}

	public String getSearchPrefix() {
		return editor.getSearchPrefix();
	}


	public void showScreen(byte mode) {
		if (mode == 93) {
			viewMode = 101;
			popup.onAction((byte) 93);
		}

	}

	public String getAltSearchPrefix() {
		return editor.getAltSearchPrefix();
	}


	public void onNoMatch() {
		editor.onFocus();
	}

	
	public void setState(int state) {
	}


	public void selectItem(int id, String text)
	{
		if (menuList.hasItems()) 
		{
			Services.getMain().onItemSelected(menuList.getSelectedId(), menuList.getText());
		} 
		else 
		{
			Services.getMain().onItemSelected(-2, null);
		}
	}


	public void updateSoftKeys() {
		return;
	}


	public void showDatePicker() {
	}

	
	public void sizeChanged(boolean toggled) {
		/* Recompute the available heights */
		short listTop = (short) (GameConstants.screenHeight - GameConstants.softKeyBarHeight);
		// Repeats setItem's height computation with the stored action count before the text is
		// laid out again.
		pageActiveBoxHeight = GameConstants.screenHeight - (GameConstants.titleHeight + GameConstants.footerHeight +
				GameConstants.softKeyBarHeight);

		if (menuList.hasItems()) 
		{
			listTop -= (noActions * GameConstants.rowHeight);
			pageActiveBoxHeight -= (noActions * GameConstants.rowHeight);
		}

		if(banner.getText()!=null)
		{
			listTop -= GameConstants.rowHeight;
			pageActiveBoxHeight -= GameConstants.rowHeight;
		}

		menuList.resize(listTop, noActions);

		relayoutText();

		/* Keep the link relayoutText found; on a page without one, take its first link */
		if(linkCount != null && currentPageIndex < linkCount.length && linkCount[currentPageIndex] > 0)
		{            
		    if (currentLink == 0)
		        currentLink = 1;

		    selectedLinkDimensions = new int[linkCount[currentPageIndex] * 4];
		}

		/* Update the scroll step for the new page count */
		updateScrollStep();
		DialogRenderer.footerText = DialogRenderer.truncateLabel(infoText, "", 0);
		popup.sizeChanged();
	}


	/** Lays the text out again and recomputes the selected link */
	private void relayoutText() 
	{
		// Turns page and link into one running link number over the whole message, so the same
		// link is found after the page breaks move. Example: link counts {2, 3}, link 2 on page 1
		// is link 4; with new counts {3, 2} it becomes link 1 on page 1.
		byte link = currentLink;
		for (int i = 0; i < currentPageIndex; i++) 
		{
			link += linkCount[i];
		}

		layoutText(rawMessage);
		int len;

		// With no link selected, currentPageIndex is left as it was.
		if (link > 0 && (len = linkCount.length) > 0) 
		{
			for (int i = 0; link > 0 && i < len; i++) 
			{
				currentPageIndex = i;
				currentLink = (byte)link;
				link -= linkCount[i];
			}
		}
	}


	public void onInput(int maxChars, byte inputType, boolean password) {
	}
	

	/**
	 *  Restore current mode
	 */
	public void onCharTyped (char c, boolean restore, boolean insert)
	{
		if (restore) {
			restoreMode();
		}
		
		if (insert) {
			editor.setChar(viewMode, c);
		}
	}

}
