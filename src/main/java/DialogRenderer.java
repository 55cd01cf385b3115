/*
 * Draws the dialog and menu chrome of a MIDP screen from static state: title bar, footer, soft-key
 * bar, scrolling status line, hint box, a paged message box with scrollbar, a pop-up item list and
 * a symbol picker grid. Each widget has a setup call (setupLayout, showMessage, setHintText,
 * setItemIndices, initGrid) that measures text with the shared font and stores sizes in static
 * fields or Config. A draw method then reads those sizes, and key or pointer handlers move the
 * cursors and scroll offsets that the next draw uses. Skin sprite frames are drawn when loaded;
 * otherwise plain filled rectangles stand in. All geometry comes from Config, so setupLayout must
 * run once the screen size is known and before any drawing.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogRenderer 
{
	/**
	 * X position of the status bar's scrolling text; it starts at the screen width so the text
	 * enters from the right edge, and drawStatusBar moves it 2 pixels left per call.
	 */
	private static int scrollX = 0;	
	
	/**
	 * 8 is the value of Font.SIZE_SMALL; getFontSize only replaces it when Config.fontSize is 0 or
	 * 16.
	 */
	private static int fontSize = 8;
	private static int fontFace = Font.FACE_PROPORTIONAL;
	
	/**
	 * Built during static initialization, so it depends on fontSize and fontFace being declared
	 * above it; getFontSize reads Config.fontSize at class-load time, and style 0 is
	 * Font.STYLE_PLAIN.
	 */
	public static Font font = Font.getFont(getFontFace(), 0, getFontSize());
	/**
	 * drawFooter draws nothing while this is null.
	 */
	public static String footerText = null;
	
	//------------- item list -----------------------------------
	public static byte[] itemIndices;
	/**
	 * Row inside the visible window, not an index into itemIndices; the chosen entry is
	 * itemIndices[selectedItemRow + listScrollOffset].
	 */
	private static byte selectedItemRow = 0;
	
	//------------- message box ---------------------------------
	private static short boxTop = 0;
	/**
	 * Vertical extent of the message box, set by setupLayout, resetMessageState and showMessage,
	 * and also read by hitTestMessage and setHintText.
	 */
	private static short boxHeight = 0;
	
	//------------- symbol grid ---------------------------------
	private static short gridRows = 0;
	/**
	 * Number of columns that fit across the grid; a value of 0 marks the grid layout as not yet
	 * computed, which initGrid checks.
	 */
	private static short gridCols = 0;
	/**
	 * Absolute row across all symbols, not the visible row; the shown page is gridCursorRow /
	 * gridRows.
	 */
	private static short gridCursorRow = 0;
	private static short gridCursorCol = 0;
	
	//------------- message box ---------------------------------
	private static String[] messageLines = null;
	private static String messageTitle = null;
	/**
	 * Index of the first displayed message line; it moves in steps of linesPerPage, so it always
	 * sits on a page boundary.
	 */
	private static byte messageScrollLine = 0;
	/**
	 * Page size in lines, taken from TextUtil.lineCount right after showMessage wraps the text.
	 */
	private static byte linesPerPage = 0;
	/**
	 * Frame arrays indexed by Config frame constants; a null array makes each draw method fall
	 * back to filled rectangles.
	 */
	public static SpriteFrame[] skinFrames = null;
	public static SpriteFrame[] iconFrames = null;
	public static SpriteFrame[] splashFrames = null;
	
	//------------- hint box-----------------
	public static String dialogText = null;
	/**
	 * Wrapped lines filled by setHintText and drawn by drawHintPanel.
	 */
	public static String[] hintLines = null;
	/**
	 * Raw message kept so reshowMessage can wrap it again with current sizes.
	 */
	private static String messageText = null;
	
	
	//--------------- tables -------------------------------
	private static char[] symbolChars = "#()_-+@*/:$!?'%-&'.\",\\!=;<>`~|][}{".toCharArray();
	/**
	 * Side length in pixels of one square grid cell.
	 */
	private static short gridCellSize = 0;
	/**
	 * Total rows needed for all symbols, i.e. symbol count divided by gridCols rounded up.
	 */
	private static short gridRowCount = 0;
	/**
	 * Number of list rows shown at once, capped at the item count.
	 */
	private static short listVisibleCount = 0;
	/**
	 * Index of the item shown in the first visible list row.
	 */
	private static short listScrollOffset = 0;
	
	//------------- backdrop -----------------------------------
	public static int[] fallbackBgColors = new int[1];
	/**
	 * Fill color behind the splash sprite.
	 */
	public static int[] colorScheme = { 0x21519C };
	

	/**
	 * Runs initScreen first because every later step reads Config sizes from it. It grows
	 * popupRowHeight by the font height plus 4 and scrollBarWidth by 5 with +=, so a second call
	 * enlarges them again. Any exception from the sizing step is swallowed, leaving boxTop and
	 * boxHeight at their previous values.
	 */
	public static void setupLayout()
	{	
		AppConfig.initScreen();
		scrollX = Config.screenWidth;	
		Config.popupRowHeight += 4 + font.getHeight();
		Config.scrollBarWidth += 5;
		try {
			computeLayoutSizes();
			// The default message box starts half a row below the title bar and spans visibleRows
			// - 1 rows; e.g. titleHeight 20 and rowHeight 24 give boxTop 32.
			boxTop = (short) (Config.titleHeight + Config.rowHeight / 2);
			boxHeight = (short)((Config.visibleRows - 1) * Config.rowHeight);
		}catch(Exception e){	}
		
		
	}	
	
	/**
	 * Restarts the status ticker at the right edge, for use when the scrolled text changes.
	 */
	public static void resetScroll()
	{
		scrollX = Config.screenWidth;
	}
	
	/**
	 * Draws the bar sprite or a gray strip, then a left element: the loaded background image, or
	 * after a failed load the skin icon or a 5-pixel strip. extraWidth records that element's
	 * width so the title text begins 2 pixels after it.
	 */
	public static void drawTitleBar(Graphics g)
	{
		g.setFont(font);
		
		if(skinFrames != null) {
			skinFrames[Config.barFrame].draw(g, 0, 0, 0);
		} else {
    		g.setColor( 0xB8B8B8 );
    		g.fillRect( 0, 0, Config.screenWidth, Config.titleHeight );
		}

		// Used when nothing is drawn on the left, such as while the background is neither loaded
		// nor failed; the title then starts at x 4.
		int extraWidth = 2;		
		if(ScreenAssets.getBackground() != null) {
			g.drawImage(ScreenAssets.getBackground(), 0, ( Config.titleHeight - ScreenAssets.getBackground().getHeight() ) / 2, Graphics.TOP | Graphics.LEFT);
			extraWidth = ScreenAssets.getBackground().getWidth();
		} else if(ScreenAssets.backgroundFailed ) {
			if(skinFrames != null) {
	        	if(Device.isTitleIconEnabled()) {
	        		// Vertical icon position traced with numbers: titleHeight 20, frame height 16
	        		// and getFlippedY(0) 1 give 20 - 18 = 2, halved to 1; a negative result first
	        		// gets getFlippedY(0) added back once.
	        		int posY = ( Config.titleHeight - (skinFrames[Config.iconFrame].height + 
				    	 		skinFrames[Config.iconFrame].getFlippedY(0) * 2 ) );
		    	    
		    	    if(posY < 0)
		    	    	posY += skinFrames[Config.iconFrame].getFlippedY(0);
		    	    if(posY != 0)
		    	    	posY = posY / 2;
		    	    skinFrames[Config.iconFrame].draw(g, 0, posY, 0);
		    	    extraWidth = skinFrames[Config.iconFrame].width;
	        	}
			} else {
			    g.setColor(0xB8B8B8);
				g.fillRect(0, 0, 5, Config.titleHeight); 
				extraWidth = 5;
			}
		}

		// Title text color; the title is only drawn when ScreenAssets supplies one.
		g.setColor(0x554344);
		if(ScreenAssets.getTitle()!= null)
			g.drawString(ScreenAssets.getTitle(), extraWidth + 2, (Config.titleHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Maps Config.fontSize onto MIDP sizes: 0 becomes 0 (SIZE_MEDIUM) and 16 becomes SIZE_LARGE,
	 * while any other value keeps the current field, initially SIZE_SMALL. The mapping is stored
	 * back into fontSize as a side effect.
	 */
	public static int getFontSize()
	{
		if(Config.fontSize == 0)
			fontSize = 0;
		else if(Config.fontSize == 16)
			fontSize = Font.SIZE_LARGE;
		return fontSize;
	}
	
	public static int getFontFace()
	{
		return fontFace;
	}
	
	/**
	 * Draws the icon frame at x 0, centered in a row of rowHeight using the frame width for the
	 * offset, and returns the horizontal space used so callers can place text after it; without
	 * sprites a 5-pixel white strip stands in.
	 */
	public static int drawSideIcon(Graphics g, int posY)
	{
		if(skinFrames != null) {
			skinFrames[Config.iconFrame].draw(g, 0, 
		    		posY + (Config.rowHeight - skinFrames[Config.iconFrame].width ) / 2, 0);
			return skinFrames[Config.iconFrame].width;
		}
		//--------------------- no sprite---
		g.setColor(0xFFFFFF);
		g.fillRect(0, posY + (Config.rowHeight - Config.titleHeight) / 2, 
				5, Config.titleHeight);
		return 5;
	}
	
	/**
	 * Leaves text unchanged when text, subStr and extraSpace fit within screen width minus 8.
	 * Otherwise it keeps the longest prefix that fits beside subStr and replaces its last three
	 * characters with "...", so the dots reuse their space instead of reserving more.
	 */
	public static String truncateLabel(String text, String subStr, int extraSpace)
	{
		if(Config.screenWidth - 8 < font.stringWidth(text + subStr)+ extraSpace) {
			
			// adjust width: - item text, string subStr, end point
			int maxTextWidth = -(font.stringWidth(subStr)+ extraSpace)
									+ (Config.screenWidth - 8);
			
			// loop through string
			int i = text.length();
			// Example: screen 128, subStr 20 pixels, extraSpace 10 gives a limit of 120 - 30 = 90;
			// if 15 characters fit in 90 pixels, the result is the first 12 plus "...".
			while(font.stringWidth(text.substring(0, i)) > maxTextWidth)
				--i;
			
			return (text.substring(0, i - 3) +  "...");
		}
		return text;	
	}	
	
	//---------------------------------------------------------------------
	public static void drawFooter(String rightStr, Graphics g)
	{
		if(footerText != null) {
			if(skinFrames != null)
				skinFrames[Config.barFrame].draw(g, 0, Config.titleHeight, 0);
			else {
				g.setColor(0xB8B8B8);
				g.fillRect(0, Config.titleHeight , Config.screenWidth, Config.footerHeight);
			}
			g.setColor(0x554344);
			g.setFont( font );		
			
			g.drawString(footerText, 2, Config.titleHeight
						 + (Config.footerHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			// ----------------------------------------------------
			if(rightStr != null) {
				g.drawString(rightStr, Config.screenWidth - 2, Config.titleHeight
						 + (Config.footerHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.RIGHT);
			}
		}
	}
	
	//-----------------------------------------------------------------------
	public static int drawFrameAt(Graphics g, int frame, int posX, int posY)
	{
		if(iconFrames != null) {
			iconFrames[frame].draw(g, posX, posY, 0);
			return iconFrames[frame].width;
		}
		return 0;
	}
	
	//-----------------------------------------------------------------------
	public static void drawRowBackground(int posY, int row, Graphics g)
	{
		if(skinFrames != null && skinFrames[Config.highlightFrame] != null) {
	    	skinFrames[Config.highlightFrame].draw(g, 0, 
	    			posY + Config.rowHeight *row, 0);
	    	return;
		}
	    g.setColor(0x00FF00);
		g.fillRect(0, posY + Config.rowHeight *row, Config.screenWidth, Config.titleHeight);
	}
	
	//-------------------------------------------------------------------------
	public static void drawCenteredFrame(Graphics g, int frame)
	{
	  	if(skinFrames != null && skinFrames[Config.animationFrame] != null)
	    	skinFrames[Config.animationFrame + frame].draw(g, 
	    			(Config.screenWidth - skinFrames[Config.animationFrame].width ) / 2,
	    			(Config.endY - skinFrames[Config.animationFrame].height ) / 2, 0);
	}
	
	// centered on the size of the animationFrame frame
	public static void drawCenteredFrameAlt(Graphics g, int frame)
	{
	  	// Loading frames are indexed from loadingFrame but positioned with the animation frame's
	  	// size, so both sequences are centered at the same point.
	  	if(skinFrames != null && skinFrames[Config.loadingFrame] != null)
	    	skinFrames[Config.loadingFrame + frame ].draw(g, 
	    			(Config.screenWidth - skinFrames[Config.animationFrame].width ) / 2,
	    			(Config.endY - skinFrames[Config.animationFrame].height ) / 2, 0);
	}
	
	//---------------------------------------------------------------------------
	public static void drawPopupLabel(Graphics g,  byte tick)
	{
		if(tick < 0)
			return;
		if(	skinFrames != null && skinFrames[Config.loadingFrame] != null ) {
			
			// Popup height is the font height, raised to the sprite height plus 2 when the sprite
			// is taller.
			int popupHeight = g.getFont().getHeight();

			if(popupHeight < skinFrames[Config.loadingFrame].height)
				popupHeight = skinFrames[Config.loadingFrame].height + 2;
			
			// Width holds the sprite, the label with "..." and 4 pixels of padding; the box is
			// centered on screen width and endY.
			int popupWidth = skinFrames[Config.loadingFrame].width +
						     g.getFont().stringWidth(AppConfig.appendedTexts[15] + "...") + 4;		
			
			//-------------------- popup frame ---------------------------------------------	
			g.setColor(0xffffff);
			g.fillRect( (Config.screenWidth - popupWidth) / 2,  
					(Config.endY - popupHeight)/2, 
					popupWidth, popupHeight - 1);
		
			g.setColor(0x0);
			g.drawRect( (Config.screenWidth - popupWidth) / 2, 
					(Config.endY - popupHeight) / 2,  
					popupWidth, popupHeight - 1);			
			//-------------------------------------------------------------------------
			skinFrames[Config.loadingFrame + tick / 15].draw(g,  
					(Config.screenWidth - popupWidth) / 2 + 1,  
					(Config.endY - popupHeight) / 2 + 1,  0);
			// The label starts one space after the sprite, at the same left edge the sprite uses
			// plus its width.
			g.drawString(" " + AppConfig.appendedTexts[15] + "...", 
					(Config.screenWidth - popupWidth) / 2  + 1 + skinFrames[Config.loadingFrame].width, 
					((Config.endY - (popupHeight - g.getFont().getHeight())) / 2) + 1, 
					Graphics.TOP | Graphics.LEFT);
		}
	}

	//----------------------------------------------------------------------------
	//-----------------  find linebreak index
	public static int findWrapIndex(String mainStr, boolean backwards, int cursorPos)
	{
		int borderStringWidth = Config.screenWidth - (2 + font.charWidth('|'));
		int lineBreak = -1;
		if(font.stringWidth(mainStr) > borderStringWidth) {
			
			if(backwards) {
				String leftText = mainStr.substring(0, cursorPos);
				
				if(font.stringWidth(leftText) > borderStringWidth) {
					lineBreak = TextUtil.findBreakIndex((new 
						StringBuffer(leftText)).reverse().toString(), borderStringWidth, font);
				}
			} else {
				String rightText = mainStr.substring(cursorPos);
				
				if(font.stringWidth(rightText) > borderStringWidth) {
					
					lineBreak = TextUtil.findBreakIndex(rightText, borderStringWidth, font);
					
					
				} else {
					if(font.stringWidth(rightText) > font.stringWidth(mainStr) % borderStringWidth) {
						lineBreak = rightText.length();
					}
				}
				
			}
			
		}
		
		return lineBreak;
	}
	
	//---- split text into multiple lines ----------------
	
	private static String[] wrapText(String text, int borderStrWidth)
	{
		String[] lines = null;
		
		if(font.stringWidth(text) > borderStrWidth)
		{

			int lineCount = 0;
			lines = new String[ 5 ];
			int breakIndex = 0;
			while(text.length() > 0)
			{
				if(lineCount >= lines.length) {
					
					lines = TextUtil.resizeArray(lines, lineCount, lineCount + 5);					
					
				}
				breakIndex = TextUtil.findBreakIndex(text, borderStrWidth, font);

    			// Each pass cuts the text at the break, so the loop advances only while
    			// findBreakIndex returns a positive index.
    			lines[lineCount++] = text.substring(0, breakIndex);
    			text = text.substring(breakIndex);

				
			}
			if(lineCount > 0 && lineCount < lines.length) {
				lines = TextUtil.resizeArray(lines, lineCount, lineCount);
			}		
		}
		else
			lines = new String[] { text } ;
		return lines;
	}
	// ---------- draw item row for options menu
	public static void drawItemRow(int borderColor, String mainString, char cursorChar, String suffix, int posY, int splitPosition, int items, Graphics g)
	{
		g.setFont(font);
		// background
		g.setColor(0xffffff);
		g.fillRect(1, posY, Config.screenWidth - 1, (Config.rowHeight * items) - 1);
		g.setColor(1,3,2);
		if(items > 1) {
			//1) split, into two lines
			drawSplitLine(mainString, cursorChar, posY, splitPosition, g);
		} else {
			drawWrappedLine(mainString, cursorChar, suffix, posY, splitPosition, g);
		}
		// border
		g.setColor(borderColor);
		g.drawRect(0, posY, Config.screenWidth, Config.rowHeight * items - 1);
	}
	
	//----------------------------------------------------------------------------------------
	private static void drawWrappedLine(String optionMain, char cursorChar, String suffix, int posY, int splitIndex, Graphics g)
	{
		int borderStrWidth = Config.screenWidth - (2 + font.charWidth('|'));
		
		//==== string wrap=====================================
		
		String[] lines = wrapText(optionMain, borderStrWidth);
		
		//======================================================
		
		int linesPassed = 0;
		int line = 0;
		int lineOffset = splitIndex;
		
		// find the wrapped line holding the cursor and the cursor offset in it
		while(splitIndex > 0)
		{
			if(lines.length > linesPassed) {
				lineOffset = splitIndex;
				splitIndex -= lines[linesPassed++].length();
			}
		}
		if(linesPassed > 0)
			line = linesPassed - 1;
		splitIndex = lineOffset;
		// Text is vertically centered in one row; a non-null suffix is joined to the cursor line
		// with "-" before drawing.
		int textPosY = posY + (Config.rowHeight - font.getHeight()) / 2;	
		
		//-- line combine ---------------
		
		if(suffix!= null)
			lines[line] = lines[line]+ "-"+ suffix;

		
		//------ draw string -----
		
		g.drawString(lines[line].substring(0, splitIndex), 2, textPosY, Graphics.TOP | Graphics.LEFT);
	
		//------ cursor -----------
		
		g.drawChar(cursorChar, 2 + font.stringWidth(lines[line].substring(0, splitIndex)), textPosY, Graphics.TOP | Graphics.LEFT);
		// The remainder after the cursor is offset by the width of '|' whatever cursorChar is,
		// matching the width reserved for the cursor in every wrap calculation.
		g.drawString(lines[line].substring(splitIndex), 2 + font.stringWidth(lines[line].substring(0, splitIndex)) + 
					 g.getFont().charWidth('|'), textPosY, Graphics.TOP | Graphics.LEFT);
		
		lines = null;
	}
	
	/**
	 * Shows long text across two rows starting 2 pixels below posY. When the prefix before the
	 * cursor fits, the first row keeps the cursor and the tail after the first break goes to the
	 * second row. Otherwise the row before the cursor is drawn right-aligned on top and the cursor
	 * row below it.
	 */
	private static void drawSplitLine(String optionMain, char cursorChar, int posY, int splitIndex, Graphics g)
	{
		int borderStrWidth = Config.screenWidth - (2 + font.charWidth('|'));

	    //------ draw string if wider than the row -----
	    posY+= 2;
	    if(font.stringWidth(optionMain) > borderStrWidth)
	    {
		    String part = optionMain.substring(0, splitIndex);
	    	if(font.stringWidth(part) <= borderStrWidth) {
		    
		    	int linePartIndex = TextUtil.findBreakIndex(optionMain, borderStrWidth, font);	        
				g.drawString(optionMain.substring(linePartIndex), 2, posY + (2 + font.getHeight()), Graphics.TOP | Graphics.LEFT);
				optionMain = optionMain.substring(0, linePartIndex);
		    	
	    	} else {

	    		// Example: width 100 and prefix width 130 leave 30; the reversed prefix is broken
	    		// at 30 pixels, say 4 characters, raised to 5, so the top row ends 5 characters
	    		// before the cursor and the cursor sits after 5 characters on the second row. A
	    		// prefix width that is an exact multiple of 100 skips this split.
	    		if(font.stringWidth(part) % borderStrWidth != 0 ) {
		    	
	    			int linePartIndex = TextUtil.findBreakIndex((new StringBuffer(part)).reverse().toString(), font.stringWidth(part) % borderStrWidth, font);
	    			++linePartIndex;
	    			int index = splitIndex - linePartIndex;
	    			
	    			g.drawString(optionMain.substring(0, index), borderStrWidth + 1, posY, Graphics.TOP | Graphics.RIGHT);
	    			part = optionMain.substring(index);
	    			optionMain = part;
	    			splitIndex = linePartIndex;
	    			posY+= (2 + font.getHeight());
		    	
	    		}				
	    	}
	    	//--------------------------------------------------------------------
	        part = optionMain.substring(0, splitIndex);
	     
	        g.drawString(part, 2, posY, Graphics.TOP | Graphics.LEFT);
									
	        //------ cursor -----------
	        g.drawChar(cursorChar, 2 + font.stringWidth(part), posY, Graphics.TOP | Graphics.LEFT);
	        g.drawString(optionMain.substring(splitIndex), (2 + font.stringWidth(part) + g.getFont().charWidth('|')), posY, Graphics.TOP | Graphics.LEFT);
	             
	        return;
	            
	   } else {
						
			//------ draw string -----
			String part = optionMain.substring(0, splitIndex);
			g.drawString(part, 2, posY, Graphics.TOP | Graphics.LEFT);
										
			//------ cursor -----------
			g.drawChar(cursorChar, 2 + font.stringWidth(part), posY, Graphics.TOP | Graphics.LEFT);
			g.drawString(optionMain.substring(splitIndex), (2 + font.stringWidth(part) + g.getFont().charWidth('|')), posY, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	//-----------------------------------------------------------------------------
	//---------- draw status bar -----------------------------
	public static void drawStatusBar(String text, byte state, boolean highlighted, Graphics g, boolean scrollEnabled)
	{
		if(highlighted == true )
			g.setColor(0x00CA00);
		else
			g.setColor(0xFFFF80);
		int posY = Config.endY - (Config.softKeyBarHeight + Config.rowHeight);
		g.fillRect(0, posY, Config.screenWidth , Config.rowHeight);
		g.setColor(1,3,2);
		int posX = 0;
		
		if(state == 0 || state == 2) {
			int stringWidth = font.stringWidth(text);
			posX = Config.screenWidth / 2 - stringWidth / 2;
		}
		if(state == 1 || state == 3) {

			int stringWidth = font.stringWidth(text);
			if(scrollEnabled) {
				
				// The ticker moves 2 pixels per call until the text's right end reaches x 0, then
				// restarts at the screen width; e.g. a 60-pixel text resets once scrollX reaches
				// -60.
				if(scrollX + stringWidth > 0)
					scrollX-= 2;
				else
					scrollX = Config.screenWidth;
				
			}
			posX = scrollX;
			
		}

		g.drawString(text, posX, posY + (Config.rowHeight - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
	}
	
	// =============chatbox ==================================	
	public static void drawHintBox(Graphics g)
	{
		try { 
			if(dialogText != null) {
				int hintHeight = Config.hintBoxHeight;	
			
				int posX = Config.screenWidth / 2 - Config.hintBoxWidth / 2;
			
				//------ string --------------------------------------------
				String textBuffer[] = TextUtil.splitLines(dialogText, 0, Config.hintBoxWidth,
							                  Config.hintBoxHeight, font);			
				
				int bufferLength = textBuffer.length;
				
				// chatbox height -------------------------------------------
				int textHeight = (bufferLength + 1) * font.getHeight() + 2 * bufferLength;
				
				// The height grows with content: 3 lines at font height 12 need 4 * 12 + 6 = 54,
				// which stays below a default of (12 + 2) * 4 + 2 = 58, so 58 is kept.
				if(textHeight > Config.hintBoxHeight)
					hintHeight = textHeight;
				int posY = Config.endY - (Config.softKeyBarHeight + hintHeight);
			
				//--------- draw box -------------------------------------
				g.setColor(0xD0D0D0);
				g.fillRect(posX, posY, Config.hintBoxWidth, g.getFont().getHeight() + 2);
				g.setColor(0xFDE2BB);
				g.fillRect(posX, posY + (g.getFont().getHeight() + 2), 
						   Config.hintBoxWidth, hintHeight -(g.getFont().getHeight() + 2));
				g.setColor(0x554344);
	                          
				int posY1 = posY + font.getHeight() + 2;
			
				for(int i = 0; i < bufferLength; ++i)
				{
					g.drawString(textBuffer[i], posX, posY1, Graphics.TOP | Graphics.LEFT);
					posY1+= font.getHeight() + 2;            
				}
			}
		} catch( Exception e ) {
		}
	}
	
	// ==================================================================
	public static void scrollMessage(int key)
	{
		if(key == Config.keyDown)
		{
			if(messageScrollLine < (messageLines.length - linesPerPage)) {
				messageScrollLine+= linesPerPage;
			}	
			
		} else if(key == Config.keyUp)
		{
			if(messageScrollLine > 0)
				messageScrollLine-= linesPerPage;
		}
	}
	
	/**
	 * Clears message state and restores the default box: height is endY minus the title bar,
	 * soft-key bar and footerHeight * lineGap, and the top sits under the title bar, moved down
	 * half a row when lineGap > 0.
	 */
	public static void resetMessageState() 
	{
		messageScrollLine = 0;
		linesPerPage = 0;
		messageLines = null;
		messageTitle = null;
		messageText = null;
		boxHeight = (short) (Config.endY - (Config.titleHeight + Config.softKeyBarHeight + 
				Config.footerHeight * Config.lineGap));
		boxTop = Config.titleHeight;
		if(Config.lineGap > 0)
			boxTop+= Config.rowHeight / 2;
	}
	
	/**
	 * Resets state, then wraps text to the screen width minus scrollbar and margin, within the box
	 * height minus header and footer rows. TextUtil.lineCount is read right after splitLines to
	 * get the page size. The box then shrinks to fit one page and is centered on endY; a missing
	 * title uses appendedTexts[16], and exceptions are swallowed.
	 */
	public static void showMessage(String text, String title)
	{
		try {
			resetMessageState();	
			
		    messageScrollLine = 0;
		    messageText = text;
		    linesPerPage = 0;
		    
			messageLines = TextUtil.splitLines(messageText, 2, Config.screenWidth - (Config.scrollBarWidth + Config.dialogMargin),
							           boxHeight - 2 * Config.popupRowHeight, font);
		    
		    
            linesPerPage = (byte) TextUtil.lineCount;
            
            if (messageText.length() > 2) {
    			// Example: font height 12, popupRowHeight 20 and 4 lines give 48 + 40 + 8 = 96
    			// pixels. Texts of 2 characters or fewer get a fixed 3-line body.
    			boxHeight = (short) (((font.getHeight() * linesPerPage) +
    						2 * Config.popupRowHeight) + linesPerPage * 2);
            } else {
    			boxHeight = (short) (((font.getHeight() * 3) +
    						2 * Config.popupRowHeight) + (3 * 2));
            }	    
			boxTop = (short) ((Config.endY - boxHeight) / 2);
	        
			if(title != null)
				messageTitle= title;
			else
				messageTitle= AppConfig.appendedTexts[16];
		
		}catch(Exception e) { 
		}
	}
	
	//--
	public static void reshowMessage() 
	{
		if (messageText != null) {
			showMessage(messageText, messageTitle);
		}
	}
	
	//--- set dimensions -----------------------
	public static void computeLayoutSizes() {
		Config.hintBoxWidth = (short)(Config.screenWidth - Config.dialogMargin);
		Config.hintBoxHeight = (byte) ((font.getHeight() + 2) * 4 + 2);		
	}
	
	/**
	 * Draws a white box with a blue title header. When lines exist it adds a gray footer with the
	 * option labels and a highlight behind the selected one, a scrollbar when there is more than
	 * one page, and the current page's lines. The outer and divider rectangles and the left label
	 * are only drawn when leftOption is non-negative. Exceptions are logged.
	 */
	public static void drawMessageBox(Graphics g, byte leftOption, byte rightOption, boolean leftSelected) 
	{
		
		try {
			g.setFont(font);
	     
		    //---------- dialog box ---------------------------
			g.setColor(0xffffff);		
					
		    g.fillRect((Config.dialogMargin / 2), boxTop, Config.screenWidth - Config.dialogMargin, boxHeight);
			g.setColor(0x1E90FF);		
			g.fillRect((Config.dialogMargin / 2), boxTop, Config.screenWidth - Config.dialogMargin, Config.popupRowHeight);
						
			byte textX = (byte) (Config.dialogMargin / 2);
			g.setColor(0xFFFAFA);
			g.drawString(messageTitle, textX + 2, boxTop + (Config.popupRowHeight - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);   		
		    // lower area ---------------------------------
						
			if ( messageLines != null ) {
				//-----------------  dialog footer --------------------------------
				
				g.setColor(0xA9A9A9);		
	            g.fillRect((Config.dialogMargin / 2), boxTop + boxHeight - Config.popupRowHeight, Config.screenWidth - Config.dialogMargin, Config.popupRowHeight);			
				//------- left soft / right soft
				if(leftOption >= 0) {
					String softString = String.valueOf(AppConfig.optionNames[leftOption]);
	            	int softX = measureOptionX( leftSelected, leftOption, rightOption );
					
						
					int spriteX = 0;
					int stringLength = 0;
						
					// A lone short option (under 4 characters, no right option) widens the
					// highlight by 8 pixels on each side.
					if(rightOption == -1 && softString.length() < 4) {
	            		stringLength = 8;
	            	}
	            	
	            	// With the left option selected the highlight starts 2 pixels before the left
	            	// label; otherwise it is sized from the right option's name and starts 2
	            	// pixels right of center.
	            	if(leftSelected) {
						spriteX =  softX - 2;
					} else {
						softString = String.valueOf(AppConfig.optionNames[rightOption]);
						spriteX = Config.screenWidth / 2 + 2;
					}
								
					g.setColor(0xc8c8c8);
						
	            	g.fillRect(spriteX - stringLength, boxTop + boxHeight - Config.popupRowHeight + 1,
							    font.stringWidth(softString) + 4 + stringLength * 2, Config.popupRowHeight - 1);
	            	
				//        --------------------- frame rect--------------------------
					g.setColor(0x0);
					g.drawRect(Config.dialogMargin / 2, boxTop, Config.screenWidth - (Config.dialogMargin + 1), boxHeight);
						
					g.drawRect(Config.dialogMargin / 2, boxTop + Config.popupRowHeight, 
	        			Config.screenWidth - (Config.dialogMargin + 1), (boxTop + boxHeight - Config.popupRowHeight) - (boxTop + Config.popupRowHeight));
					
					g.drawString(AppConfig.optionNames[leftOption], softX, boxTop + boxHeight - 
						(Config.popupRowHeight + g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				}	
				//---- right soft ------------------------
				 
				if(rightOption >= 0) {
					g.drawString(AppConfig.optionNames[rightOption], Config.screenWidth / 2 + 4, boxTop + boxHeight - 
							(Config.popupRowHeight + g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				}
				//--------------------------------------------------------------
				
				int textPosY = boxTop + Config.popupRowHeight;
				
				// i is the exclusive end of the visible lines, clipped to the line count, and page
				// is its 1-based page; with 12 lines, 5 per page and scroll 10, i becomes 12 and
				// page 2 + 1 = 3.
				int i = messageScrollLine + linesPerPage;
				
				if(i > messageLines.length ) {
					i = messageLines.length;
				}
			
				int page = i / linesPerPage;
				
				if((i % linesPerPage) != 0 )
					page+= 1;				
					
				// The scrollbar appears only when lines exist above or below the page. Its thumb
				// is the text area divided by the page count rounded up (3 for 12 lines of 5) and
				// sits (page - 1) thumbs down.
				if(messageScrollLine > 0 || i < messageLines.length) {
	 						
					int pageCount = (messageLines.length / linesPerPage);
					if((messageLines.length % linesPerPage) != 0 )
						pageCount+= 1;
	 						
					int scrollHeight = (boxHeight + 2 - (2 * Config.popupRowHeight)) / pageCount;
	 						
					// -------------- draw scrollbar --------------------
						
					textX+= Config.scrollBarWidth;
						
					// textX is moved by the scrollbar width only while drawing, so the bar's x is
					// the box's right inner edge; it is moved back before the text is drawn.
					g.setColor(0xC8C8C8);
					g.fillRect(Config.screenWidth - textX, textPosY, 
							Config.scrollBarWidth, boxHeight - (2 * Config.popupRowHeight));
					g.setColor(0x483D8B);
					g.fillRect(Config.screenWidth - textX, textPosY + (page - 1) * scrollHeight, 
							   Config.scrollBarWidth, scrollHeight);
					g.setColor(0);
					g.drawRect(Config.screenWidth - textX, textPosY, 
							Config.scrollBarWidth, boxHeight - (2 * Config.popupRowHeight));
						
				// --------------------------------------------------
					textX-= Config.scrollBarWidth;
				} 
		        
				g.setColor(0);
				// Lines start 1 pixel below the header and step by font height + 2; a null entry
				// is skipped but still takes its row.
				textPosY+= 1;
		        // draw string
		        for(int j = messageScrollLine; j < i; ++j)
		        {
		        	if(messageLines[j] != null)
		        		g.drawString(messageLines[j], textX + 2, textPosY, Graphics.TOP | Graphics.LEFT);
		        	textPosY+=(font.getHeight() + 2);
		        }
		        
			} else {
				g.setColor( 0 );
			}
		}catch(Exception e){ 
			Log.write("draw Message Box" + e.toString()); 
		}
	}
	
	/**
	 * Returns the left label's x: centered when it is the only option, or right-aligned 2 pixels
	 * left of center when a right option exists. Example: screen 128 and label width 30 give 49
	 * alone or 32 in a pair.
	 */
	private static int measureOptionX(boolean leftSelected, byte leftOption, byte  rightOption )
	{
		int stringWidth = font.stringWidth(String.valueOf(AppConfig.optionNames[leftOption]));
		int optionXPosition;
		if(leftSelected) {
			if(rightOption == -1) {
            	optionXPosition = Config.screenWidth / 2 - stringWidth / 2;
			} else {
				optionXPosition = Config.screenWidth / 2 - (2 + stringWidth);
			}
        }
		else
			optionXPosition = Config.screenWidth / 2 - (2 + stringWidth) ;      
        
		return optionXPosition;
	}
	
	/**
	 * Returns -1 for no option hit, 0 for the left zone and 1 for the right zone. A touch in the
	 * text area of a multi-page message scrolls it by pages as a side effect and still returns -1;
	 * touches above or below the box return -1 at once.
	 */
	public static byte hitTestMessage(int x, int y, byte leftOption, byte rightOption, boolean tap) 
	{
		
		//-- hit outside  box--------------
		byte zone = -1;	
		
		if(y < boxTop || y >= (boxTop + boxHeight) ) {
				return zone;
		}
		
		if(x >= (Config.dialogMargin / 2) && x <= (Config.screenWidth - (Config.dialogMargin / 2))  ) {
			
			if((y >= (boxTop + Config.popupRowHeight)) && y <= ((boxTop + 
					  boxHeight) - Config.popupRowHeight)) {
			
			
				//---- scroll area ------------------------------
				if(linesPerPage < messageLines.length) {
                    if((x >= Config.screenWidth - (Config.dialogMargin / 2 + Config.scrollBarWidth)) ||
                       (!tap && x >= Config.dialogMargin / 2) ) {
                        
                        if(x <= Config.screenWidth - (Config.dialogMargin / 2)) {                            
                            int scrollingPos = boxTop + Config.popupRowHeight;
                            // Page and thumb height come from integer division before conversion
                            // to float. A touch exactly on the thumb's top or bottom edge changes
                            // nothing.
                            float page = (messageScrollLine / linesPerPage);
                            
                            if((messageScrollLine % linesPerPage) != 0 )
                                page+= 1;
                            
                            int pageCount = (messageLines.length / linesPerPage);
                            if( (messageLines.length % linesPerPage) > 0)
                                pageCount+= 1;
                            float thumbHeight = ((boxHeight - (2 * Config.popupRowHeight)) / pageCount);
                            
                            scrollingPos = (int) (scrollingPos + page * thumbHeight);
                            //--------------------------------------------------------------------
                            if( y == scrollingPos || y == scrollingPos + thumbHeight) {
                                
                            } else { // hit point is outside current scrollbar
                                // Distance is measured from the thumb's bottom. With the thumb at
                                // 40 to 70 and page height 30, y 85 gives 15 and y 100 gives 30,
                                // each scrolling down one page, while y 20 gives -50, truncated to
                                // -1 with no positive remainder, scrolling up one page.
                                float diffY = (int) ( y - (scrollingPos + thumbHeight));                       
                                int index = (int) (diffY / thumbHeight); 
                                byte savedLine = messageScrollLine;
        
                                messageScrollLine+= linesPerPage * index;
                                if( diffY % thumbHeight > 0) 
                                    messageScrollLine+= linesPerPage;
        
                                // A jump past the last line restores the previous position, and
                                // one before the first line clamps to 0; both return -1.
                                if(messageScrollLine >= messageLines.length) {
                                    messageScrollLine = savedLine;
                                    return zone;
                                }
                            
                                if(messageScrollLine < 0) {
                                    messageScrollLine = 0;
                                    return zone;
                                }
                            }
                        }
                    }                    
				}
			} else if((y >= (boxTop + boxHeight) - Config.popupRowHeight &&
				y <= boxTop + boxHeight)) { 
				
				if((x >= Config.dialogMargin / 2) && (x <= (Config.screenWidth -
					(Config.dialogMargin / 2)))) {
				
					//============= snap to left / right soft ===================================
					if(leftOption >= 0) {
					
						font.stringWidth(String.valueOf(AppConfig.optionNames[leftOption]));
						int rightWidth = 0;
						int rightX = -1;
						int leftWidth;
						int leftX;
							
						// One option gets a centered zone half the inner width wide: screen 128
						// and margin 8 give quarter 30 and x 34 to 94. Two options split at
						// center, with left 34 to 64 and right 64 to 128 (including 4 extra
						// pixels); the left zone is tested first, so x 64 returns 0.
						if(rightOption == -1) {
							int quarter = (Config.screenWidth - Config.dialogMargin) / 4;
							leftWidth = quarter + quarter;
							leftX = quarter + Config.dialogMargin / 2;
						} else {
							int quarter = (Config.screenWidth - Config.dialogMargin) / 4;
							int center = Config.screenWidth / 2;
							rightX = center;
							rightWidth = center - Config.dialogMargin / 2;
							leftX = quarter + Config.dialogMargin / 2;
							leftWidth = center - leftX;
						}			
						if(x >= leftX && x <= (leftX + leftWidth)) {
							zone = 0;
						} else {
							if(x >= rightX && x <= (rightX + rightWidth) + 4) {						
								zone = 1;
							}
						}
					}
				}
			}
		}
		//=====================================================
		return zone;
	}

	//------------------------------------------------------------------------------------
	//---------------- draw scrollbar -----------------------
	public static void drawScrollThumb(Graphics g, float scrollStep, int top, short firstIndex, int barHeight)
	{
		g.setColor(0xC8C8C8);
		g.fillRect(Config.screenWidth - Config.scrollBarWidth, top, Config.scrollBarWidth, barHeight);
		g.setColor(0x483D8B);
		g.fillRect(Config.screenWidth - Config.scrollBarWidth, (int) (top + scrollStep * firstIndex), Config.scrollBarWidth, (int) scrollStep);
		g.setColor(0);
		g.drawRect(Config.screenWidth - Config.scrollBarWidth, top, Config.scrollBarWidth, barHeight );				
	}

	/**
	 * Wraps text within a height taken from the current boxHeight, so the result depends on the
	 * last message layout. The panel height fits all lines plus the header, with a 3-line minimum:
	 * font 12 and popupRowHeight 20 give 62 for 2 lines and 76 for 4.
	 */
	public static void setHintText(String text) 
	{
		hintLines = TextUtil.splitLines(text, 2, Config.screenWidth - (Config.dialogMargin / 2 + Config.scrollBarWidth),
				boxHeight - Config.popupRowHeight, font);
		if(hintLines.length > 2) {
			Config.hintPanelHeight = ((font.getHeight() * hintLines.length) +
				    2 * hintLines.length) + Config.popupRowHeight;
		} else {
			Config.hintPanelHeight = ((font.getHeight() * 3) + 6) + Config.popupRowHeight;	
		}	
	}

	/**
	 * Draws at the caller's y using hintPanelHeight from setHintText, with a header labeled
	 * appendedTexts[8]. Text starts below the header, pushed down by scrollBarWidth as spacing.
	 */
	public static void drawHintPanel(int panelY, Graphics g)
	{
        
	    // draw background  
	    g.setColor(0xffffff);// white background
		g.fillRect((Config.dialogMargin / 2), panelY, Config.screenWidth - Config.dialogMargin, Config.hintPanelHeight);
		
		g.setColor(0x5858FA);
		g.fillRect((Config.dialogMargin / 2), panelY, Config.screenWidth - Config.dialogMargin, Config.popupRowHeight);
		
		g.setColor(0xffffff);		
        g.drawString( AppConfig.appendedTexts[8] , (Config.dialogMargin / 2) + 2, panelY + (Config.popupRowHeight - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

		//------ draw frame ---------
		g.setColor(0);
		g.drawRect((Config.dialogMargin / 2), panelY, Config.screenWidth - Config.dialogMargin, Config.hintPanelHeight - 1);
		//-- header line -------
		g.drawRect((Config.dialogMargin / 2), panelY, Config.screenWidth - Config.dialogMargin, Config.popupRowHeight);		
		int posY = panelY + (Config.popupRowHeight + Config.scrollBarWidth);		
		
		drawHintLines((Config.dialogMargin / 2) + 2, posY, g);
	}
	
	//==================================================================================

	//------------- draw help lines ---------------------
	private static void drawHintLines( int posX, int posY, Graphics g)
	{
		if( hintLines != null ) {
			int bufferLength = hintLines.length;		
			for(int i = 0; i < bufferLength; ++i)
			{
				g.drawString(hintLines[i], posX, posY, Graphics.TOP | Graphics.LEFT);
				posY+= (font.getHeight() + 2);            
			}
		}
	}

	/**
	 * Bottom bar: the left label starts at softKeyInset, the right label is right-aligned
	 * softKeyInset from the edge, and centerText is centered. A negative option index leaves that
	 * side empty; centerText must be non-null for drawString.
	 */
	public static void drawOptionBar(String centerText, byte leftOption, byte rightOption, Graphics g)
	{
		if(skinFrames != null)
			skinFrames[Config.barFrame].draw(g, 0, Config.endY - Config.softKeyBarHeight, 0);
		else {
			g.setColor(0xB8B8B8);
			g.fillRect(0, Config.endY - Config.softKeyBarHeight, Config.screenWidth , Config.titleHeight);
		}

        g.setColor(0x232323);

		if(leftOption >= 0) {
			g.drawString(AppConfig.optionNames[leftOption], Config.softKeyInset, Config.endY - ((Config.softKeyBarHeight + font.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
		}	
		
		g.drawString(centerText, Config.screenWidth / 2 - font.stringWidth(centerText) / 2,
				      Config.endY - ((Config.softKeyBarHeight + font.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
		
		if(rightOption >= 0) {
			g.drawString(AppConfig.optionNames[rightOption], Config.screenWidth - Config.softKeyInset, Config.endY - ((Config.softKeyBarHeight + font.getHeight()) / 2), Graphics.TOP | Graphics.RIGHT);	
		}		
	}

	/**
	 * Returns true when the point falls within the list rows and not right of endX + 2. A drag on
	 * a scrolling list sets the scroll offset to the row under the finger, rounded up and clamped
	 * to the maximum; a tap selects that row, clamped to the last visible one. Example: rows 20
	 * pixels from y 100 with a drag at y 145 give row 2, remainder 5, offset 3.
	 */
	public static boolean handleListPointer( int x, int y, boolean tap )
	{
		boolean hit = false;
		int listHeight = (Config.endY - (Config.titleHeight + Config.softKeyBarHeight)) / 
			Config.popupRowHeight;
		int listY1 = (Config.endY - Config.softKeyBarHeight);
		int entryCount = itemIndices.length;
		if(listHeight > entryCount) 
			listHeight = entryCount;
		int listY0 = listY1 - (listHeight * Config.popupRowHeight);
		if(y >= listY0 && y <= (Config.endY - Config.softKeyBarHeight) && 
		   x <= Config.endX + 2) {
			hit = true;
			int diffY = y - listY0;
			int rowOffset = diffY / Config.popupRowHeight;
			if(listVisibleCount < itemIndices.length && 
			   tap == false) {
				// change scrolling offset
				listScrollOffset = (short) rowOffset;
				
				if( diffY % Config.popupRowHeight > 0 )
						++listScrollOffset;
			    
				// check upper limit
				if(listScrollOffset >= 
				      (itemIndices.length - listVisibleCount)) {
					listScrollOffset = (short) (itemIndices.length - 
				    		listVisibleCount);
				}
			} else { // set selected value
				selectedItemRow = (byte) rowOffset;
			    
				if(selectedItemRow >= listVisibleCount)
						selectedItemRow = (byte) (listVisibleCount - 1);
			}
		}
		return hit;
	}	
	
    /**
     * Resets the cursor and scroll, and sets the list width endX to the widest option name plus 3,
     * capped at the screen width minus 3. The visible count is the number of popup rows that fit
     * between the title bar and soft-key bar, capped at the item count. Each entry is an index
     * into AppConfig.optionNames; null clears the list with endX 0.
     */
    public static void setItemIndices(byte[] itemArray)
    {// --- reset positions
    	selectedItemRow = 0;
    	listVisibleCount = 0;
    	listScrollOffset = 0;
    	itemIndices = itemArray;
    	Config.endX = 0;
    	if ( itemIndices != null ) 
    	{
    		int itemLength = itemIndices.length;
    		String name = null;
    		int maxWidth = 0;
    		for(int i = 0; i < itemLength; ++i)
    		{
    		name = String.valueOf( AppConfig.optionNames[itemIndices[i]] );
    		if(font.stringWidth(name ) > maxWidth)
    			maxWidth = font.stringWidth(name );
    		}
    		if(Config.screenWidth <= maxWidth)
    			Config.endX = (short) (Config.screenWidth - 3);
    		else
    			Config.endX = (short) (maxWidth + 3);
    	
    	    listVisibleCount = (short) ((Config.endY - (Config.titleHeight + Config.softKeyBarHeight)) / Config.popupRowHeight);
    	    if(listVisibleCount > itemLength)
    		  listVisibleCount = (short) itemLength;
    	}
    }
    
    /**
     * Reruns the measurement for the same list against the current font and Config sizes, keeping
     * the items but resetting selection and scroll.
     */
    public static void reloadItemList()
    {
    	if ( itemIndices != null ) 
    	{
    		setItemIndices( itemIndices );
    	}
    }
    
	//------------------ draw selection  -----------
	public static void drawItemList(Graphics g)
	{
		if ( itemIndices != null ) 
    	{
		int posY = Config.endY - (Config.titleHeight + Config.softKeyBarHeight);
		g.setColor(0xC8C8C8);
		
		posY-= (listVisibleCount * Config.popupRowHeight - Config.softKeyBarHeight);
		g.fillRect(0, posY, Config.endX + 2, listVisibleCount * Config.popupRowHeight );	
		g.setColor(0xDA8505);
		g.fillRect(0, posY + selectedItemRow * Config.popupRowHeight, Config.endX + 2, Config.popupRowHeight );			
		
		//-- string ---
		g.setColor(0x232323);
		posY+= (Config.popupRowHeight - g.getFont().getHeight()) / 2;		
		
		for(int i = 0; i < listVisibleCount; ++i)
		{
		 	g.drawString(AppConfig.optionNames[itemIndices[i + listScrollOffset]], 
		 		3, posY, Graphics.TOP | Graphics.LEFT); 	
		 	posY+= Config.popupRowHeight;
		}
		}
		
	}
	
	/**
	 * Returns the option index stored in itemIndices under the cursor, so a list must have been
	 * set first.
	 */
	public static byte getSelectedItem()
	{
		return itemIndices[selectedItemRow + listScrollOffset];
	}
	
	//---------------------------------------------
	public static void moveListCursor( int key )
	{
		if(key == Config.keyUp) {
			if(selectedItemRow == 0) {
				//----- get offset 
				if(listScrollOffset > 0) {
					--listScrollOffset;					
				} else {
					selectedItemRow = (byte) (listVisibleCount - 1);    
                    
					if(listVisibleCount < itemIndices.length ) {
						//----- this is the bottom
						listScrollOffset = (short) (itemIndices.length - listVisibleCount);
					}
				}
			} else {
				if(selectedItemRow > 0) {
					--selectedItemRow;
				}
			}
		} else if(key == Config.keyDown) {
			if( selectedItemRow < listVisibleCount) {

				++selectedItemRow;
				if(selectedItemRow == listVisibleCount) {
				
					--selectedItemRow;
					if(listVisibleCount < itemIndices.length) {
						
						if(listScrollOffset < (itemIndices.length - listVisibleCount)) {
							++listScrollOffset;
						} else {
							if(listScrollOffset > 0) {
								
								listScrollOffset = 0;
								selectedItemRow = 0;								
							}
						}
					} else {
						selectedItemRow = 0;
					}
				}
			}
		}
		
	}	

	//-------------- draw backdrop -----------------
	public static void drawSplash(Graphics g)
	{
		if(splashFrames != null) {
			g.setColor( colorScheme[0] ); 
			g.fillRect( 0, 0, Config.screenWidth, Config.endY );		
			splashFrames[0].draw( g, (Config.screenWidth>>1)  - ( (splashFrames[0].getWidth(0)>>1)-splashFrames[0].getFlippedX(0) ), (Config.endY>>1) - ( (splashFrames[0].getHeight(0)>>1)- splashFrames[0].getFlippedY(0) ), 0 );			
		}
	}
	
	/**
	 * When the icon is loaded, the screen is filled with its top-left pixel color read as a 1x1
	 * region, so the centered image blends into its surround. After a failed load,
	 * fallbackBgColors[0] and the first skin frame are used; while neither holds, nothing is
	 * drawn.
	 */
	public static void drawBackdrop(Graphics g)
	{
		if(ScreenAssets.getIcon() != null) {
			
			// fill the screen with the icon's top-left pixel color
			int[] pixel = new int[1];
			BaseCanvas.copyImagePixels(ScreenAssets.getIcon(), 
					pixel, 0, 1, 0, 0, 1, 1);
			g.setColor(pixel[0]);
			g.fillRect(0, 0, Config.screenWidth, Config.endY);

			g.drawImage(ScreenAssets.getIcon(), Config.screenWidth / 2 , Config.endY / 2, Graphics.VCENTER | Graphics.HCENTER);
		} else {
			if(ScreenAssets.iconFailed) {
				g.setColor(fallbackBgColors[0]);
				g.fillRect(0, 0, Config.screenWidth, Config.endY);
				if(skinFrames != null)
					skinFrames[0].draw(g, (Config.screenWidth>>1)  - ( (skinFrames[0].getWidth(0)>>1)- skinFrames[0].getFlippedX(0)),
							(Config.endY>>1) - ( (skinFrames[0].getHeight(0)>>1) - skinFrames[0].getFlippedY(0) ), 0 );	
			}
		}
	}
	
	//========================= symbol box ===================================
	
	public static void initGrid() 
	{
		gridCursorCol = 0;
		gridCursorRow = 0;

		if(gridCols == 0) {
		
		int availableHeight = Config.endY - (Config.titleHeight + Config.softKeyBarHeight + 
						 Config.footerHeight + Config.popupRowHeight);
//		determine maximal cellsize for scrollbox 
		gridRows = (short)(font.getHeight() * Config.tickLimit);
		gridCols = (short)(font.charWidth('<') * Config.tickLimit);
//		cell heigt and width should be equal:		
		if(gridRows > gridCols)
				gridRows = gridCols;
		else
				gridCols = gridRows;
		gridCellSize = gridCols;
		
		gridRows = (short)(availableHeight / gridCols);
			
		gridCols = (short)((Config.screenWidth - (Config.dialogMargin + Config.scrollBarWidth)) / gridCols);
		
		gridRowCount = (short) (symbolChars.length / gridCols);
		if((symbolChars.length % gridCols) != 0)
				gridRowCount += 1;
		}
			
	}
	
	/**
	 * Forces the layout to be computed again, but only if initGrid has already run once.
	 */
	public static void resetGrid() 
	{
		if(gridCols != 0) {
			gridCols = 0;
			initGrid();
		}
	}
	
	//--------------------- draw symbol box -----------------------
	public static void drawSymbolGrid(Graphics g)
	{
		boolean scrollEnabled = false;
		
		if(symbolChars.length > (gridCols * gridRows) ) {
			scrollEnabled = true;
		}
		
		byte scrollBarWidth = Config.scrollBarWidth;
	    
		int width = (gridCols * gridCellSize);

		int height = (gridCellSize * gridRows) + (Config.popupRowHeight + 1);
		
		int posY = ((Config.endY - height) / 2 );
		int posX = (Config.screenWidth - Config.dialogMargin / 2 - width) / 2;
		
		if(scrollEnabled == false) {
			posX+= (Config.scrollBarWidth / 2);
			scrollBarWidth = 0;
		}
		
	    g.setColor(0x0);
		g.fillRect(posX, posY, width + scrollBarWidth, height);
		
		g.setColor(0x1E90FF);		
		g.fillRect(posX, posY, width + scrollBarWidth, Config.popupRowHeight);

		// header --------------
						
		g.setColor(0xFFFAFA);
		g.drawString( AppConfig.appendedTexts[17] + "..", posX + 2, posY + (Config.popupRowHeight - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);   		

        g.setColor(0xffffff);		
		
		g.drawRect(posX, posY, width + scrollBarWidth, height );
		
	//------------- draw scrollthumb --------------------------
	
	    if(scrollEnabled) {
	    	int pageHeight = symbolChars.length / (gridCols * gridRows);
	    	if((symbolChars.length % (gridCols * gridRows)) != 0)
				pageHeight+= 1;
			
	    	pageHeight = (height - Config.popupRowHeight) / pageHeight;
			// The thumb is the cell area divided by the page count and sits page-number thumbs
			// down, the page number coming from integer division of the cursor row.
			int dstY = (int) ((float)pageHeight * (gridCursorRow / gridRows));
	    	g.setColor(0xC8C8C8);
	    	g.fillRect( posX + width, posY + Config.popupRowHeight, 
	    	    		Config.scrollBarWidth, height - Config.popupRowHeight);
	    	g.setColor(0x483D8B);
	    	g.fillRect(posX + width, posY + Config.popupRowHeight + dstY, 
	    			Config.scrollBarWidth, pageHeight);
	    	g.setColor(0xffffff);
	    	g.drawRect(posX + width, posY + Config.popupRowHeight, Config.scrollBarWidth, height - Config.popupRowHeight);

	    }	

	    // symbolIndex starts one before the page's first symbol because it is incremented before
	    // each use; e.g. gridRows 4, 6 columns and cursor row 5 give page 1 and start 23.
	    int symbolIndex = (gridCursorRow / gridRows) * (gridCols * gridRows) - 1;
		//--- draw grid
		int gridPosY = posY + Config.popupRowHeight;
		
		for(int i = 0; i < gridRows; ++i)
		{
		    
		    int gridX = posX;
			int halfCell = gridCellSize / 2;

			for(int j = 0; j < gridCols; ++j)
			{
				
			    ++symbolIndex;
			    if(symbolChars.length > symbolIndex) {
			        
			    byte halfChar = (byte) (font.charWidth(symbolChars[symbolIndex]) / 2);
			    
					// The cursor cell is matched by absolute index, filled orange with a black
					// character, and the color returns to white for the following cells.
					if(gridCursorRow * gridCols + gridCursorCol == symbolIndex) {
						
						g.setColor(0xFFCC66);
						g.fillRect(gridX, gridPosY, gridCellSize, gridCellSize);
						g.setColor(0);
						g.drawChar(symbolChars[symbolIndex], gridX + halfCell - halfChar, 
						           gridPosY + (gridCellSize / 2) - (Config.popupRowHeight - 1) / 2, 
							       Graphics.TOP | Graphics.LEFT);
	            		g.setColor(0xffffff);					                                                                 

					} else {
						
						g.drawChar(symbolChars[symbolIndex], gridX + halfCell - halfChar, 
						           gridPosY + (gridCellSize / 2) - (Config.popupRowHeight - 1) / 2, 
							       Graphics.TOP | Graphics.LEFT);
						
					}
					
			        
			        g.drawRect(gridX, gridPosY, gridCellSize, gridCellSize);
			        
			    } else {
			        // Setting j and i to their bounds ends both loops once the symbols run out.
			        j = gridCols ;
			    	i = gridRows;
			    }
			    
				gridX+= gridCellSize;				
			}
			gridPosY+= gridCellSize;
		}
	}	

	/**
	 * Rebuilds drawSymbolGrid's geometry to test the touch. In the scrollbar (or anywhere in the
	 * box on a drag while scrolling) it jumps whole pages and returns false. Otherwise it moves
	 * the cursor to the touched cell and returns true only if that cell holds a symbol; invalid
	 * moves are undone.
	 */
	public static boolean handleGridPointer(int x, int y, boolean tap)
	{
		boolean hit = false;
		//--------- determine finger position on virtual cursor --------------
		boolean scrollEnabled = false;		
		
		if(symbolChars.length > (gridCols * gridRows) ) {
			scrollEnabled = true;
		}
		
		byte scrollBarWidth = Config.scrollBarWidth;
	    
		int width = (gridCols * gridCellSize);
	    
		int height = (gridCellSize * gridRows) + Config.popupRowHeight;
		
		int posY = ( (Config.endY - height) / 2 );
		int posX = (Config.screenWidth - Config.dialogMargin / 2 - width) / 2;
		
		if(scrollEnabled == false) {
			posX+= (Config.scrollBarWidth / 2);
			scrollBarWidth = 0;
		}
		
		if(x >= posX && y >= posY + Config.popupRowHeight && x <= 
			(posX + width + scrollBarWidth) && y <= posY + height) {
			
			if(scrollEnabled && ((x >= posX + width) || !tap && x >= posX) &&
			   x <= posX + width + scrollBarWidth) {
				//---- check fire event for scrollbar------------------
				int pageHeight = symbolChars.length / (gridCols * gridRows);
				if((symbolChars.length % (gridCols * gridRows)) != 0)
					pageHeight+= 1;
					
				pageHeight = (height - Config.popupRowHeight) / pageHeight;
				float thumbY = posY + Config.popupRowHeight + gridCursorRow / gridRows * pageHeight;
			
				//----------- differ ------------
				if( y != thumbY && y != thumbY + pageHeight ) {
					//--- move cursor ----------------------------------------------
					int diffY = (int) (y - thumbY);
					// The page count uses integer division before widening: thumb at 50, page 30
					// and y 95 give 45, 1 page, so (1 - 1) pages are added and the remainder 15
					// adds one page of rows.
					float pages = diffY / pageHeight; 
					short savedRow = gridCursorRow;
					
					gridCursorRow+= (int) ((pages - 1.0f) * gridRows);
					
					if( diffY % pageHeight > 0)
						gridCursorRow+= gridRows;
					
					if(gridCursorRow * gridCols + gridCursorCol >= symbolChars.length) {
						
						gridCursorRow = savedRow;
					}
				}
			} else {
				//-- check dragged cursor ----------------
				short page = (short) (gridCursorRow / gridRows);
                // Distances are measured from the bottom and right of the cursor cell. Example:
                // cell 18, grid top 60 and cursor on visible row 0 give a bottom of 78; y 100 is
                // 22 below, 1 row plus a remainder, so the cursor moves 2 rows to the row spanning
                // 96 to 114.
                short cellsY = (short) (gridCursorRow - gridRows * page + 1);
				
                float diffY = y - (posY + Config.popupRowHeight + cellsY * gridCellSize);
					
				int index = (int) (diffY / gridCellSize);
				short savedRow = gridCursorRow;
					
				gridCursorRow+= index;
            
				if( diffY % gridCellSize > 0 )
							++gridCursorRow;
            
				if(gridCursorRow >= gridRowCount) {
					
					gridCursorRow = savedRow;
					return false;
				}
        
				float diffX = x - (posX + ((gridCursorCol + 1) * gridCellSize));
	
				index = (int) (diffX / gridCellSize);
				 
				short savedCol = gridCursorCol;
				gridCursorCol+= index;
				
				if( diffX % gridCellSize > 0 )
					++gridCursorCol;
				if(gridCursorRow * gridCols + gridCursorCol >= symbolChars.length) {
					
					gridCursorCol = savedCol;
					gridCursorRow = savedRow;
				} else {
					hit = true;
				}
			}
		}
		return hit;
	}
	
	/**
	 * Arrow moves wrap around the grid. Down past the last row returns to row 0, and landing
	 * beyond the last symbol clamps the column. Up from row 0 goes to the last row, clamped. Left
	 * from column 0 goes to the previous row's end, or from the first cell to the last symbol.
	 * Right past the last symbol returns to the first cell.
	 */
	public static void moveGridCursor(int key)
	{
		int symbolCount = symbolChars.length;
		
		if(key == Config.keyDown) {
			++gridCursorRow;
			if(gridCursorRow >= gridRowCount) {
				gridCursorRow = 0;
			} else if((gridCursorRow * gridCols + gridCursorCol) >= symbolCount) {
				// Example: 20 symbols and 6 columns leave indices 18 and 19 on row 3; Down from
				// row 2, column 4 gives 22 >= 20, so the column becomes 20 - 18 - 1 = 1.
				gridCursorCol = (short) (symbolCount - (gridCursorRow * gridCols) - 1);
			}
		} else if(key == Config.keyUp) {
			--gridCursorRow;		
			if(gridCursorRow < 0) {
				gridCursorRow = (short) (gridRowCount - 1);
				if((symbolCount - (gridCursorRow * gridCols) - 1) < gridCursorCol) {
					gridCursorCol = (short) (symbolCount - (gridCursorRow * gridCols) - 1);
				}
			}
		} else if(key == Config.keyLeft) {
			--gridCursorCol;
			if(gridCursorCol < 0) {
				if(gridCursorRow == 0) {
					gridCursorRow = (short) (gridRowCount - 1);
					gridCursorCol = (short) (symbolCount - (gridCursorRow * gridCols) - 1);
				} else {
					--gridCursorRow;
					gridCursorCol = (short) (gridCols - 1);
				}				
			}
		} else if(key == Config.keyRight) {
			++gridCursorCol;
			if((gridCursorCol + gridCursorRow * gridCols) > symbolCount - 1) {
				gridCursorCol = 0;
				gridCursorRow = 0;
			} else if(gridCursorCol > (gridCols - 1)) {
				gridCursorCol = 0;
				++gridCursorRow;
			}
		}	
	}	
	
	/**
	 * Index is column plus row times columns; the cursor handlers keep it below the symbol count.
	 */
	public static char getSelectedSymbol()
	{
		return symbolChars[gridCursorCol + gridCursorRow * gridCols];
	}	
	
	/**
	 * Loads the image with the given name.
	 */
	public static Image loadImage(String filename) {
		return ImageLoader.load(filename);
	}	
}
