import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogRenderer 
{
	private static int scrollX = 0;	
	
	private static int fontSize = 8;
	private static int fontFace = Font.FACE_PROPORTIONAL;
	
	public static Font font = Font.getFont(getFontFace(), 0, getFontSize());
	public static String footerText = null;
	
	//------------- item list -----------------------------------
	public static byte[] itemIndices;
	private static byte selectedItemRow = 0;
	
	//------------- message box ---------------------------------
	private static short boxTop = 0;
	private static short boxHeight = 0;
	
	//------------- symbol grid ---------------------------------
	private static short gridRows = 0;
	private static short gridCols = 0;
	private static short gridCursorRow = 0;
	private static short gridCursorCol = 0;
	
	//------------- message box ---------------------------------
	private static String[] messageLines = null;
	private static String messageTitle = null;
	private static byte messageScrollLine = 0;
	private static byte linesPerPage = 0;
	public static SpriteFrame[] skinFrames = null;
	public static SpriteFrame[] iconFrames = null;
	public static SpriteFrame[] splashFrames = null;
	
	//------------- hint box-----------------
	public static String dialogText = null;
	public static String[] hintLines = null;
	private static String messageText = null;
	
	
	//--------------- tables -------------------------------
	private static char[] symbolChars = "#()_-+@*/:$!?'%-&'.\",\\!=;<>`~|][}{".toCharArray();
	private static short gridCellSize = 0;
	private static short gridRowCount = 0;
	private static short listVisibleCount = 0;
	private static short listScrollOffset = 0;
	
	//------------- backdrop -----------------------------------
	public static int[] fallbackBgColors = new int[1];
	public static int[] colorScheme = { 0x21519C };
	

	public static void setupLayout()
	{	
		AppConfig.initScreen();
		scrollX = Config.startY;	
		Config.zeroInt += 4 + font.getHeight();
		Config.zeroByte += 5;
		try {
			computeLayoutSizes();
			boxTop = (short) (Config.minDelay + Config.maxDelay / 2);
			boxHeight = (short)((Config.retryCount - 1) * Config.maxDelay);
		}catch(Exception e){	}
		
		
	}	
	
	public static void resetScroll()
	{
		scrollX = Config.startY;
	}
	
	public static void drawTitleBar(Graphics g)
	{
		g.setFont(font);
		
		if(skinFrames != null) {
			skinFrames[Config.dirCount].draw(g, 0, 0, 0);
		} else {
    		g.setColor( 0xB8B8B8 );
    		g.fillRect( 0, 0, Config.startY, Config.minDelay );
		}

		int extraWidth = 2;		
		if(ScreenAssets.getBackground() != null) {
			g.drawImage(ScreenAssets.getBackground(), 0, ( Config.minDelay - ScreenAssets.getBackground().getHeight() ) / 2, Graphics.TOP | Graphics.LEFT);
			extraWidth = ScreenAssets.getBackground().getWidth();
		} else if(ScreenAssets.backgroundFailed ) {
			if(skinFrames != null) {
	        	if(Device.isTitleIconEnabled()) {
	        		int posY = ( Config.minDelay - (skinFrames[Config.itemCount].height + 
				    	 		skinFrames[Config.itemCount].getFlippedY(0) * 2 ) );
		    	    
		    	    if(posY < 0)
		    	    	posY += skinFrames[Config.itemCount].getFlippedY(0);
		    	    if(posY != 0)
		    	    	posY = posY / 2;
		    	    skinFrames[Config.itemCount].draw(g, 0, posY, 0);
		    	    extraWidth = skinFrames[Config.itemCount].width;
	        	}
			} else {
			    g.setColor(0xB8B8B8);
				g.fillRect(0, 0, 5, Config.minDelay); 
				extraWidth = 5;
			}
		}

		g.setColor(0x554344);
		if(ScreenAssets.getTitle()!= null)
			g.drawString(ScreenAssets.getTitle(), extraWidth + 2, (Config.minDelay - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
	}

	public static int getFontSize()
	{
		if(Config.slotCount == 0)
			fontSize = 0;
		else if(Config.slotCount == 16)
			fontSize = Font.SIZE_LARGE;
		return fontSize;
	}
	
	public static int getFontFace()
	{
		return fontFace;
	}
	
	public static int drawSideIcon(Graphics g, int posY)
	{
		if(skinFrames != null) {
			skinFrames[Config.itemCount].draw(g, 0, 
		    		posY + (Config.maxDelay - skinFrames[Config.itemCount].width ) / 2, 0);
			return skinFrames[Config.itemCount].width;
		}
		//--------------------- no sprite---
		g.setColor(0xFFFFFF);
		g.fillRect(0, posY + (Config.maxDelay - Config.minDelay) / 2, 
				5, Config.minDelay);
		return 5;
	}
	
	public static String truncateLabel(String text, String subStr, int extraSpace)
	{
		if(Config.startY - 8 < font.stringWidth(text + subStr)+ extraSpace) {
			
			// adjust width: - item text, string subStr, end point
			int borderSubStrWidth = -(font.stringWidth(subStr)+ extraSpace)
									+ (Config.startY - 8);
			
			// loop through string
			int i = text.length();
			while(font.stringWidth(text.substring(0, i)) > borderSubStrWidth)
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
				skinFrames[Config.dirCount].draw(g, 0, Config.minDelay, 0);
			else {
				g.setColor(0xB8B8B8);
				g.fillRect(0, Config.minDelay , Config.startY, Config.startDelay);
			}
			g.setColor(0x554344);
			g.setFont( font );		
			
			g.drawString(footerText, 2, Config.minDelay
						 + (Config.startDelay - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			// ----------------------------------------------------
			if(rightStr != null) {
				g.drawString(rightStr, Config.startY - 2, Config.minDelay
						 + (Config.startDelay - font.getHeight()) / 2, Graphics.TOP | Graphics.RIGHT);
			}
		}
	}
	
	//-----------------------------------------------------------------------
	public static int drawFrameAt(Graphics g, int lineNumber, int posX, int posY)
	{
		if(iconFrames != null) {
			iconFrames[lineNumber].draw(g, posX, posY, 0);
			return iconFrames[lineNumber].width;
		}
		return 0;
	}
	
	//-----------------------------------------------------------------------
	public static void drawRowBackground(int posY, int lineNumber, Graphics g)
	{
		if(skinFrames != null && skinFrames[Config.stepSize] != null) {
	    	skinFrames[Config.stepSize].draw(g, 0, 
	    			posY + Config.maxDelay *lineNumber, 0);
	    	return;
		}
	    g.setColor(0x00FF00);
		g.fillRect(0, posY + Config.maxDelay *lineNumber, Config.startY, Config.minDelay);
	}
	
	//-------------------------------------------------------------------------
	public static void drawCenteredFrame(Graphics g, int lineNumber)
	{
	  	if(skinFrames != null && skinFrames[Config.rowCount] != null)
	    	skinFrames[Config.rowCount + lineNumber].draw(g, 
	    			(Config.startY - skinFrames[Config.rowCount].width ) / 2,
	    			(Config.endY - skinFrames[Config.rowCount].height ) / 2, 0);
	}
	
	// centered on the size of the rowCount frame
	public static void drawCenteredFrameAlt(Graphics g, int lineNumber)
	{
	  	if(skinFrames != null && skinFrames[Config.colCount] != null)
	    	skinFrames[Config.colCount + lineNumber ].draw(g, 
	    			(Config.startY - skinFrames[Config.rowCount].width ) / 2,
	    			(Config.endY - skinFrames[Config.rowCount].height ) / 2, 0);
	}
	
	//---------------------------------------------------------------------------
	public static void drawPopupLabel(Graphics g,  byte dispelMask)
	{
		if(dispelMask < 0)
			return;
		if(	skinFrames != null && skinFrames[Config.colCount] != null ) {
			
			int popupHeight = g.getFont().getHeight();

			if(popupHeight < skinFrames[Config.colCount].height)
				popupHeight = skinFrames[Config.colCount].height + 2;
			
			int popupWidth = skinFrames[Config.colCount].width +
						     g.getFont().stringWidth(AppConfig.appendedTexts[15] + "...") + 4;		
			
			//-------------------- popup frame ---------------------------------------------	
			g.setColor(0xffffff);
			g.fillRect( (Config.startY - popupWidth) / 2,  
					(Config.endY - popupHeight)/2, 
					popupWidth, popupHeight - 1);
		
			g.setColor(0x0);
			g.drawRect( (Config.startY - popupWidth) / 2, 
					(Config.endY - popupHeight) / 2,  
					popupWidth, popupHeight - 1);			
			//-------------------------------------------------------------------------
			skinFrames[Config.colCount + dispelMask / 15].draw(g,  
					(Config.startY - popupWidth) / 2 + 1,  
					(Config.endY - popupHeight) / 2 + 1,  0);
			g.drawString(" " + AppConfig.appendedTexts[15] + "...", 
					(Config.startY - popupWidth) / 2  + 1 + skinFrames[Config.colCount].width, 
					((Config.endY - (popupHeight - g.getFont().getHeight())) / 2) + 1, 
					Graphics.TOP | Graphics.LEFT);
		}
	}

	//----------------------------------------------------------------------------
	//-----------------  find linebreak index
	public static int findWrapIndex(String mainStr, boolean labelActive, int cursorPos)
	{
		int borderStringWidth = Config.startY - (2 + font.charWidth('|'));
		int lineBreak = -1;
		if(font.stringWidth(mainStr) > borderStringWidth) {
			
			if(labelActive) {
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
		g.fillRect(1, posY, Config.startY - 1, (Config.maxDelay * items) - 1);
		g.setColor(1,3,2);
		if(items > 1) {
			//1) split, into two lines
			drawSplitLine(mainString, cursorChar, posY, splitPosition, g);
		} else {
			drawWrappedLine(mainString, cursorChar, suffix, posY, splitPosition, g);
		}
		// border
		g.setColor(borderColor);
		g.drawRect(0, posY, Config.startY, Config.maxDelay * items - 1);
	}
	
	//----------------------------------------------------------------------------------------
	private static void drawWrappedLine(String optionMain, char cursorChar, String suffix, int posY, int splitIndex, Graphics g)
	{
		int borderStrWidth = Config.startY - (2 + font.charWidth('|'));
		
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
		int textPosY = posY + (Config.maxDelay - font.getHeight()) / 2;	
		
		//-- line combine ---------------
		
		if(suffix!= null)
			lines[line] = lines[line]+ "-"+ suffix;

		
		//------ draw string -----
		
		g.drawString(lines[line].substring(0, splitIndex), 2, textPosY, Graphics.TOP | Graphics.LEFT);
	
		//------ cursor -----------
		
		g.drawChar(cursorChar, 2 + font.stringWidth(lines[line].substring(0, splitIndex)), textPosY, Graphics.TOP | Graphics.LEFT);
		g.drawString(lines[line].substring(splitIndex), 2 + font.stringWidth(lines[line].substring(0, splitIndex)) + 
					 g.getFont().charWidth('|'), textPosY, Graphics.TOP | Graphics.LEFT);
		
		lines = null;
	}
	
	private static void drawSplitLine(String optionMain, char cursorChar, int posY, int splitIndex, Graphics g)
	{
		int borderStrWidth = Config.startY - (2 + font.charWidth('|'));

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
		int posY = Config.endY - (Config.endDelay + Config.maxDelay);
		g.fillRect(0, posY, Config.startY , Config.maxDelay);
		g.setColor(1,3,2);
		int posX = 0;
		
		if(state == 0 || state == 2) {
			int stringWidth = font.stringWidth(text);
			posX = Config.startY / 2 - stringWidth / 2;
		}
		if(state == 1 || state == 3) {

			int stringWidth = font.stringWidth(text);
			if(scrollEnabled) {
				
				if(scrollX + stringWidth > 0)
					scrollX-= 2;
				else
					scrollX = Config.startY;
				
			}
			posX = scrollX;
			
		}

		g.drawString(text, posX, posY + (Config.maxDelay - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
	}
	
	// =============chatbox ==================================	
	public static void drawHintBox(Graphics g)
	{
		try { 
			if(dialogText != null) {
				int chatboxHeight = Config.stepCount;	
			
				int posX = Config.startY / 2 - Config.hintBoxWidth / 2;
			
				//------ string --------------------------------------------
				String textBuffer[] = TextUtil.splitLines(dialogText, 0, Config.hintBoxWidth,
							                  Config.stepCount, font);			
				
				int bufferLength = textBuffer.length;
				
				// chatbox height -------------------------------------------
				int chatBoxHeight = (bufferLength + 1) * font.getHeight() + 2 * bufferLength;
				
				if(chatBoxHeight > Config.stepCount)
					chatboxHeight = chatBoxHeight;
				int posY = Config.endY - (Config.endDelay + chatboxHeight);
			
				//--------- draw box -------------------------------------
				g.setColor(0xD0D0D0);
				g.fillRect(posX, posY, Config.hintBoxWidth, g.getFont().getHeight() + 2);
				g.setColor(0xFDE2BB);
				g.fillRect(posX, posY + (g.getFont().getHeight() + 2), 
						   Config.hintBoxWidth, chatboxHeight -(g.getFont().getHeight() + 2));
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
	public static void scrollMessage(int messageLength)
	{
		if(messageLength == Config.lengthLimit)
		{
			if(messageScrollLine < (messageLines.length - linesPerPage)) {
				messageScrollLine+= linesPerPage;
			}	
			
		} else if(messageLength == Config.indexD)
		{
			if(messageScrollLine > 0)
				messageScrollLine-= linesPerPage;
		}
	}
	
	public static void resetMessageState() 
	{
		messageScrollLine = 0;
		linesPerPage = 0;
		messageLines = null;
		messageTitle = null;
		messageText = null;
		boxHeight = (short) (Config.endY - (Config.minDelay + Config.endDelay + 
				Config.startDelay * Config.lineGap));
		boxTop = (short) Config.minDelay;
		if(Config.lineGap > 0)
			boxTop+= Config.maxDelay / 2;
	}
	
	public static void showMessage(String text, String title)
	{
		try {
			resetMessageState();	
			
		    messageScrollLine = 0;
		    messageText = text;
		    linesPerPage = 0;
		    
			messageLines = TextUtil.splitLines(messageText, 2, Config.startY - (Config.zeroByte + Config.lineHeight),
							           boxHeight - 2 * Config.zeroInt, font);
		    
		    
            linesPerPage = (byte) TextUtil.lineCount;
            
            if (messageText.length() > 2) {
    			boxHeight = (short) (((font.getHeight() * linesPerPage) +
    						2 * Config.zeroInt) + linesPerPage * 2);
            } else {
    			boxHeight = (short) (((font.getHeight() * 3) +
    						2 * Config.zeroInt) + (3 * 2));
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
		Config.hintBoxWidth = (short)(Config.startY - Config.lineHeight);
		Config.stepCount = (byte) ((font.getHeight() + 2) * 4 + 2);		
	}
	
	public static void drawMessageBox(Graphics g, byte type, byte type2, boolean lSoft) 
	{
		
		try {
			g.setFont(font);
	     
		    //---------- dialog box ---------------------------
			g.setColor(0xffffff);		
					
		    g.fillRect((Config.lineHeight / 2), boxTop, Config.startY - Config.lineHeight, boxHeight);
			g.setColor(0x1E90FF);		
			g.fillRect((Config.lineHeight / 2), boxTop, Config.startY - Config.lineHeight, Config.zeroInt);
						
			byte textX = (byte) (Config.lineHeight / 2);
			g.setColor(0xFFFAFA);
			g.drawString(messageTitle, textX + 2, boxTop + (Config.zeroInt - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);   		
		    // lower area ---------------------------------
						
			if ( messageLines != null ) {
				//-----------------  dialog footer --------------------------------
				
				g.setColor(0xA9A9A9);		
	            g.fillRect((Config.lineHeight / 2), boxTop + boxHeight - Config.zeroInt, Config.startY - Config.lineHeight, Config.zeroInt);			
				//------- left soft / right soft
				if(type >= 0) {
					String softString = String.valueOf(AppConfig.optionNames[type]);
	            	int softX = measureOptionX( lSoft, type, type2 );
					
						
					int spriteX = 0;
					int stringLength = 0;
						
					if(type2 == -1 && softString.length() < 4) {
	            		stringLength = 8;
	            	}
	            	
	            	if(lSoft) {
						spriteX =  softX - 2;
					} else {
						softString = String.valueOf(AppConfig.optionNames[type2]);
						spriteX = Config.startY / 2 + 2;
					}
								
					g.setColor(0xc8c8c8);
						
	            	g.fillRect(spriteX - stringLength, boxTop + boxHeight - Config.zeroInt + 1,
							    font.stringWidth(softString) + 4 + stringLength * 2, Config.zeroInt - 1);
	            	
				//        --------------------- frame rect--------------------------
					g.setColor(0x0);
					g.drawRect(Config.lineHeight / 2, boxTop, Config.startY - (Config.lineHeight + 1), boxHeight);
						
					g.drawRect(Config.lineHeight / 2, boxTop + Config.zeroInt, 
	        			Config.startY - (Config.lineHeight + 1), (boxTop + boxHeight - Config.zeroInt) - (boxTop + Config.zeroInt));
					
					g.drawString(AppConfig.optionNames[type], softX, boxTop + boxHeight - 
						(Config.zeroInt + g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				}	
				//---- right soft ------------------------
				 
				if(type2 >= 0) {
					g.drawString(AppConfig.optionNames[type2], Config.startY / 2 + 4, boxTop + boxHeight - 
							(Config.zeroInt + g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				}
				//--------------------------------------------------------------
				
				int textPosY = boxTop + Config.zeroInt;
				
				int i = messageScrollLine + linesPerPage;
				
				if(i > messageLines.length ) {
					i = messageLines.length;
				}
			
				int lines = i / linesPerPage;
				
				if((i % linesPerPage) != 0 )
					lines+= 1;				
					
				if(messageScrollLine > 0 || i < messageLines.length) {
	 						
					int borderLines = (messageLines.length / linesPerPage);
					if((messageLines.length % linesPerPage) != 0 )
						borderLines+= 1;
	 						
					int scrollHeight = (boxHeight + 2 - (2 * Config.zeroInt)) / borderLines;
	 						
					// -------------- draw scrollbar --------------------
						
					textX+= Config.zeroByte;
						
					g.setColor(0xC8C8C8);
					g.fillRect(Config.startY - textX, textPosY, 
							Config.zeroByte, boxHeight - (2 * Config.zeroInt));
					g.setColor(0x483D8B);
					g.fillRect(Config.startY - textX, textPosY + (lines - 1) * scrollHeight, 
							   Config.zeroByte, scrollHeight);
					g.setColor(0);
					g.drawRect(Config.startY - textX, textPosY, 
							Config.zeroByte, boxHeight - (2 * Config.zeroInt));
						
				// --------------------------------------------------
					textX-= Config.zeroByte;
				} 
		        
				g.setColor(0);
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
	
	private static int measureOptionX(boolean xFirst, byte optionTypePrimary, byte  optToCompare )
	{
		int stringWidth = font.stringWidth(String.valueOf(AppConfig.optionNames[optionTypePrimary]));
		int optionXPosition;
		if(xFirst) {
			if(optToCompare == -1) {
            	optionXPosition = Config.startY / 2 - stringWidth / 2;
			} else {
				optionXPosition = Config.startY / 2 - (2 + stringWidth);
			}
        }
		else
			optionXPosition = Config.startY / 2 - (2 + stringWidth) ;      
        
		return optionXPosition;
	}
	
	public static byte hitTestMessage(int strtX, int strtY, byte leftOption, byte rightOption, boolean lSoftKey) 
	{
		
		//-- hit outside  box--------------
		byte zone = -1;	
		
		if(strtY < boxTop || strtY >= (boxTop + boxHeight) ) {
				return zone;
		}
		
		if(strtX >= (Config.lineHeight / 2) && strtX <= (Config.startY - (Config.lineHeight / 2))  ) {
			
			if((strtY >= (boxTop + Config.zeroInt)) && strtY <= ((boxTop + 
					  boxHeight) - Config.zeroInt)) {
			
			
				//---- scroll area ------------------------------
				if(linesPerPage < messageLines.length) {
                    if((strtX >= Config.startY - (Config.lineHeight / 2 + Config.zeroByte)) ||
                       (!lSoftKey && strtX >= Config.lineHeight / 2) ) {
                        
                        if(strtX <= Config.startY - (Config.lineHeight / 2)) {                            
                            int scrollingPos = boxTop + Config.zeroInt;
                            float vIndex = (messageScrollLine / linesPerPage);
                            
                            if((messageScrollLine % linesPerPage) != 0 )
                                vIndex+= 1;
                            
                            int linesN = (messageLines.length / linesPerPage);
                            if( (messageLines.length % linesPerPage) > 0)
                                linesN+= 1;
                            float vHeight = ((boxHeight - (2 * Config.zeroInt)) / linesN);
                            
                            scrollingPos = (int) (scrollingPos + vIndex * vHeight);
                            //--------------------------------------------------------------------
                            if( strtY == scrollingPos || strtY == scrollingPos + vHeight) {
                                
                            } else { // hit point is outside current scrollbar
                                float diffY = (int) ( strtY - (scrollingPos + vHeight));                       
                                int index = (int) (diffY / vHeight); 
                                byte savedLine = messageScrollLine;
        
                                messageScrollLine+= linesPerPage * index;
                                if( diffY % vHeight > 0) 
                                    messageScrollLine+= linesPerPage;
        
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
			} else if((strtY >= (boxTop + boxHeight) - Config.zeroInt &&
				strtY <= boxTop + boxHeight)) { 
				
				if((strtX >= Config.lineHeight / 2) && (strtX <= (Config.startY -
					(Config.lineHeight / 2)))) {
				
					//============= snap to left / right soft ===================================
					if(leftOption >= 0) {
					
						font.stringWidth(String.valueOf(AppConfig.optionNames[leftOption]));
						int rightWidth = 0;
						int rightX = -1;
						int leftWidth;
						int leftX;
							
						if(rightOption == -1) {
							int quarter = (Config.startY - Config.lineHeight) / 4;
							leftWidth = quarter + quarter;
							leftX = quarter + Config.lineHeight / 2;
						} else {
							int quarter = (Config.startY - Config.lineHeight) / 4;
							int center = Config.startY / 2;
							rightX = center;
							rightWidth = center - Config.lineHeight / 2;
							leftX = quarter + Config.lineHeight / 2;
							leftWidth = center - leftX;
						}			
						if(strtX >= leftX && strtX <= (leftX + leftWidth)) {
							zone = 0;
						} else {
							if(strtX >= rightX && strtX <= (rightX + rightWidth) + 4) {						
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
	public static void drawScrollThumb(Graphics g, float strtValue, int itemOffset, short lnNumber, int messageWHeight)
	{
		g.setColor(0xC8C8C8);
		g.fillRect(Config.startY - Config.zeroByte, itemOffset, Config.zeroByte, messageWHeight);
		g.setColor(0x483D8B);
		g.fillRect(Config.startY - Config.zeroByte, (int) ((float) itemOffset + strtValue * lnNumber), Config.zeroByte, (int) strtValue);
		g.setColor(0);
		g.drawRect(Config.startY - Config.zeroByte, itemOffset, Config.zeroByte, messageWHeight );				
	}

	public static void setHintText(String strThing) 
	{
		hintLines = TextUtil.splitLines(strThing, 2, Config.startY - (Config.lineHeight / 2 + Config.zeroByte),
				boxHeight - Config.zeroInt, font);
		if(hintLines.length > 2) {
			Config.frameDelay = (short) (((font.getHeight() * hintLines.length) +
				    2 * hintLines.length) + Config.zeroInt);
		} else {
			Config.frameDelay = (short) (((font.getHeight() * 3) + 6) + Config.zeroInt);	
		}	
	}

	public static void drawHintPanel(int strtY, Graphics g)
	{
        
	    // draw background  
	    g.setColor(0xffffff);// white background
		g.fillRect((Config.lineHeight / 2), strtY, Config.startY - Config.lineHeight, Config.frameDelay);
		
		g.setColor(0x5858FA);
		g.fillRect((Config.lineHeight / 2), strtY, Config.startY - Config.lineHeight, Config.zeroInt);
		
		g.setColor(0xffffff);		
        g.drawString( AppConfig.appendedTexts[8] , (Config.lineHeight / 2) + 2, strtY + (Config.zeroInt - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

		//------ draw frame ---------
		g.setColor(0);
		g.drawRect((Config.lineHeight / 2), strtY, Config.startY - Config.lineHeight, Config.frameDelay - 1);
		//-- header line -------
		g.drawRect((Config.lineHeight / 2), strtY, Config.startY - Config.lineHeight, Config.zeroInt);		
		int posY = strtY + (Config.zeroInt + Config.zeroByte);		
		
		drawHintLines((Config.lineHeight / 2) + 2, posY, g);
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

	public static void drawOptionBar(String roughBuffer, byte softKeyRight, byte softKeyMiddle, Graphics g)
	{
		if(skinFrames != null)
			skinFrames[Config.dirCount].draw(g, 0, Config.endY - Config.endDelay, 0);
		else {
			g.setColor(0xB8B8B8);
			g.fillRect(0, Config.endY - Config.endDelay, Config.startY , Config.minDelay);
		}

        g.setColor(0x232323);

		if(softKeyRight >= 0) {
			g.drawString(AppConfig.optionNames[softKeyRight], Config.tickByte, Config.endY - ((Config.endDelay + font.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
		}	
		
		g.drawString(roughBuffer, Config.startY / 2 - font.stringWidth(roughBuffer) / 2,
				      Config.endY - ((Config.endDelay + font.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
		
		if(softKeyMiddle >= 0) {
			g.drawString(AppConfig.optionNames[softKeyMiddle], Config.startY - Config.tickByte, Config.endY - ((Config.endDelay + font.getHeight()) / 2), Graphics.TOP | Graphics.RIGHT);	
		}		
	}

	public static boolean handleListPointer( int strtX, int strtY, boolean isDragged )
	{
		boolean hit = false;
		int listHeight = (Config.endY - (Config.minDelay + Config.endDelay)) / 
			Config.zeroInt;
		int listY1 = (Config.endY - Config.endDelay);
		int entryCount = itemIndices.length;
		if(listHeight > entryCount) 
			listHeight = entryCount;
		int listY0 = listY1 - (listHeight * Config.zeroInt);
		if(strtY >= listY0 && strtY <= (Config.endY - Config.endDelay) && 
		   strtX <= Config.endX + 2) {
			hit = true;
			int diffY = strtY - listY0;
			int rowOffset = (int) (diffY / Config.zeroInt);
			if(listVisibleCount < itemIndices.length && 
			   isDragged == false) {
				// change scrolling offset
				listScrollOffset = (short) rowOffset;
				
				if( (int) (diffY % Config.zeroInt) > 0 )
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
    		int strtWidth = 0;
    		for(int i = 0; i < itemLength; ++i)
    		{
    		name = String.valueOf( AppConfig.optionNames[itemIndices[i]] );
    		if(font.stringWidth(name ) > strtWidth)
    			strtWidth = font.stringWidth(name );
    		}
    		if(Config.startY <= strtWidth)
    			Config.endX = (short) (Config.startY - 3);
    		else
    			Config.endX = (short) (strtWidth + 3);
    	
    	    listVisibleCount = (short) ((Config.endY - (Config.minDelay + Config.endDelay)) / Config.zeroInt);
    	    if(listVisibleCount > itemLength)
    		  listVisibleCount = (short) itemLength;
    	}
    }
    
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
		int strtY = Config.endY - (Config.minDelay + Config.endDelay);
		g.setColor(0xC8C8C8);
		
		strtY-= (listVisibleCount * Config.zeroInt - Config.endDelay);
		g.fillRect(0, strtY, Config.endX + 2, listVisibleCount * Config.zeroInt );	
		g.setColor(0xDA8505);
		g.fillRect(0, strtY + selectedItemRow * Config.zeroInt, Config.endX + 2, Config.zeroInt );			
		
		//-- string ---
		g.setColor(0x232323);
		strtY+= (Config.zeroInt - g.getFont().getHeight()) / 2;		
		
		for(int i = 0; i < listVisibleCount; ++i)
		{
		 	g.drawString(AppConfig.optionNames[itemIndices[i + listScrollOffset]], 
		 		3, strtY, Graphics.TOP | Graphics.LEFT); 	
		 	strtY+= Config.zeroInt;
		}
		}
		
	}
	
	public static byte getSelectedItem()
	{
		return itemIndices[selectedItemRow + listScrollOffset];
	}
	
	//---------------------------------------------
	public static void moveListCursor( int replyID )
	{
		if(replyID == Config.indexD) {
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
		} else if(replyID == Config.lengthLimit) {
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
			g.fillRect( 0, 0, Config.startY, Config.endY );		
			splashFrames[0].draw( g, (Config.startY>>1)  - ( (splashFrames[0].getWidth(0)>>1)-splashFrames[0].getFlippedX(0) ), (Config.endY>>1) - ( (splashFrames[0].getHeight(0)>>1)- splashFrames[0].getFlippedY(0) ), 0 );			
		}
	}
	
	public static void drawBackdrop(Graphics g)
	{
		if(ScreenAssets.getIcon() != null) {
			
			// fill the screen with the icon's top-left pixel color
			int[] pixel = new int[1];
			BaseCanvas.copyImagePixels(ScreenAssets.getIcon(), 
					pixel, 0, 1, 0, 0, 1, 1);
			g.setColor(pixel[0]);
			g.fillRect(0, 0, Config.startY, Config.endY);

			g.drawImage(ScreenAssets.getIcon(), Config.startY / 2 , Config.endY / 2, Graphics.VCENTER | Graphics.HCENTER);
		} else {
			if(ScreenAssets.iconFailed) {
				g.setColor(fallbackBgColors[0]);
				g.fillRect(0, 0, Config.startY, Config.endY);
				if(skinFrames != null)
					skinFrames[0].draw(g, (Config.startY>>1)  - ( (skinFrames[0].getWidth(0)>>1)- skinFrames[0].getFlippedX(0)),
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
		
		int strtY = Config.endY - (Config.minDelay + Config.endDelay + 
						 Config.startDelay + Config.zeroInt);
//		determine maximal cellsize for scrollbox 
		gridRows = (short)(font.getHeight() * Config.tickLimit);
		gridCols = (short)(font.charWidth('<') * Config.tickLimit);
//		cell heigt and width should be equal:		
		if(gridRows > gridCols)
				gridRows = gridCols;
		else
				gridCols = gridRows;
		gridCellSize = gridCols;
		
		gridRows = (short)(strtY / gridCols);
			
		gridCols = (short)((Config.startY - (Config.lineHeight + Config.zeroByte)) / gridCols);
		
		gridRowCount = (short) (symbolChars.length / gridCols);
		if((symbolChars.length % gridCols) != 0)
				gridRowCount += 1;
		}
			
	}
	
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
		
		byte scrollBarWidth = Config.zeroByte;
	    
		int width = (gridCols * gridCellSize);

		int height = (gridCellSize * gridRows) + (Config.zeroInt + 1);
		
		int posY = ((Config.endY - height) / 2 );
		int posX = (Config.startY - Config.lineHeight / 2 - width) / 2;
		
		if(scrollEnabled == false) {
			posX+= (Config.zeroByte / 2);
			scrollBarWidth = 0;
		}
		
	    g.setColor(0x0);
		g.fillRect(posX, posY, width + scrollBarWidth, height);
		
		g.setColor(0x1E90FF);		
		g.fillRect(posX, posY, width + scrollBarWidth, Config.zeroInt);

		// header --------------
						
		g.setColor(0xFFFAFA);
		g.drawString( AppConfig.appendedTexts[17] + "..", posX + 2, posY + (Config.zeroInt - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);   		

        g.setColor(0xffffff);		
		
		g.drawRect(posX, posY, width + scrollBarWidth, height );
		
	//------------- draw scrollthumb --------------------------
	
	    if(scrollEnabled) {
	    	int pageHeight = symbolChars.length / (gridCols * gridRows);
	    	if((symbolChars.length % (gridCols * gridRows)) != 0)
				pageHeight+= 1;
			
	    	pageHeight = (short) ((height - Config.zeroInt) / pageHeight);
			int dstY = (int) ((float)pageHeight * (gridCursorRow / gridRows));
	    	g.setColor(0xC8C8C8);
	    	g.fillRect( posX + width, posY + Config.zeroInt, 
	    	    		Config.zeroByte, height - Config.zeroInt);
	    	g.setColor(0x483D8B);
	    	g.fillRect(posX + width, posY + Config.zeroInt + dstY, 
	    			Config.zeroByte, pageHeight);
	    	g.setColor(0xffffff);
	    	g.drawRect(posX + width, posY + Config.zeroInt, Config.zeroByte, height - Config.zeroInt);

	    }	

	    int symbolIndex = (gridCursorRow / gridRows) * (gridCols * gridRows) - 1;
		//--- draw grid
		int gridPosY = posY + Config.zeroInt;
		
		for(int i = 0; i < gridRows; ++i)
		{
		    
		    int gridX = posX;
			int halfCell = gridCellSize / 2;

			for(int j = 0; j < gridCols; ++j)
			{
				
			    ++symbolIndex;
			    if(symbolChars.length > symbolIndex) {
			        
			    byte halfChar = (byte) (font.charWidth(symbolChars[symbolIndex]) / 2);
			    
					if(gridCursorRow * gridCols + gridCursorCol == symbolIndex) {
						
						g.setColor(0xFFCC66);
						g.fillRect(gridX, gridPosY, gridCellSize, gridCellSize);
						g.setColor(0);
						g.drawChar(symbolChars[symbolIndex], gridX + halfCell - halfChar, 
						           gridPosY + (gridCellSize / 2) - (Config.zeroInt - 1) / 2, 
							       Graphics.TOP | Graphics.LEFT);
	            		g.setColor(0xffffff);					                                                                 

					} else {
						
						g.drawChar(symbolChars[symbolIndex], gridX + halfCell - halfChar, 
						           gridPosY + (gridCellSize / 2) - (Config.zeroInt - 1) / 2, 
							       Graphics.TOP | Graphics.LEFT);
						
					}
					
			        
			        g.drawRect(gridX, gridPosY, gridCellSize, gridCellSize);
			        
			    } else {
			        j = gridCols ;
			    	i = gridRows;
			    }
			    
				gridX+= gridCellSize;				
			}
			gridPosY+= gridCellSize;
		}
	}	

	public static boolean handleGridPointer(int strtX, int strtY, boolean isDragged)
	{
		boolean hit = false;
		//--------- determine finger position on virtual cursor --------------
		boolean scrollEnabled = false;		
		
		if(symbolChars.length > (gridCols * gridRows) ) {
			scrollEnabled = true;
		}
		
		byte scrollBarWidth = Config.zeroByte;
	    
		int width = (gridCols * gridCellSize);
	    
		int height = (gridCellSize * gridRows) + Config.zeroInt;
		
		int posY = ( (Config.endY - height) / 2 );
		int posX = (Config.startY - Config.lineHeight / 2 - width) / 2;
		
		if(scrollEnabled == false) {
			posX+= (Config.zeroByte / 2);
			scrollBarWidth = 0;
		}
		
		if(strtX >= posX && strtY >= posY + Config.zeroInt && strtX <= 
			(posX + width + scrollBarWidth) && strtY <= posY + height) {
			
			if(scrollEnabled && ((strtX >= posX + width) || !isDragged && strtX >= posX) &&
			   strtX <= posX + width + scrollBarWidth) {
				//---- check fire event for scrollbar------------------
				int pageHeight = symbolChars.length / (gridCols * gridRows);
				if((symbolChars.length % (gridCols * gridRows)) != 0)
					pageHeight+= 1;
					
				pageHeight = (height - Config.zeroInt) / pageHeight;
				float thumbY = posY + Config.zeroInt + gridCursorRow / gridRows * pageHeight;
			
				//----------- differ ------------
				if( strtY != thumbY && strtY != thumbY + pageHeight ) {
					//--- move cursor ----------------------------------------------
					int diffY = (int) (strtY - thumbY);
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
                short cellsY = (short) (gridCursorRow - gridRows * page + 1);
				
                float diffY = strtY - (posY + Config.zeroInt + cellsY * gridCellSize);
					
				int index = (int) (diffY / gridCellSize);
				short savedRow = gridCursorRow;
					
				gridCursorRow+= index;
            
				if( diffY % gridCellSize > 0 )
							++gridCursorRow;
            
				if(gridCursorRow >= gridRowCount) {
					
					gridCursorRow = savedRow;
					return false;
				}
        
				float diffX = strtX - (posX + ((gridCursorCol + 1) * gridCellSize));
	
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
	
	public static void moveGridCursor(int keyValue)
	{
		int symbolCount = symbolChars.length;
		
		if(keyValue == Config.lengthLimit) {
			++gridCursorRow;
			if(gridCursorRow >= gridRowCount) {
				gridCursorRow = 0;
			} else if((gridCursorRow * gridCols + gridCursorCol) >= symbolCount) {
				gridCursorCol = (short) (symbolCount - (gridCursorRow * gridCols) - 1);
			}
		} else if(keyValue == Config.indexD) {
			--gridCursorRow;		
			if(gridCursorRow < 0) {
				gridCursorRow = (short) (gridRowCount - 1);
				if((symbolCount - (gridCursorRow * gridCols) - 1) < gridCursorCol) {
					gridCursorCol = (short) (symbolCount - (gridCursorRow * gridCols) - 1);
				}
			}
		} else if(keyValue == Config.indexE) {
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
		} else if(keyValue == Config.indexF) {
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
