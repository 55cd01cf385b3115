/*
 * Drives one full-screen canvas that hands input, painting and resize notices to one of eight
 * screen objects, picked by the byte screenState (0 to 7). createScreen builds a new screen for
 * ids 1 to 7 and stores the id it replaced in pendingScreen; the next renderFrame releases that
 * screen before painting. tickGameLogic drains pointer events, counts down a simulated FIRE press
 * and maps at most one key event per tick to keyPressedCustom. handleEvent loads sprites and sound
 * on event 0, handles exit on 3 and resize on 4, and always forwards to the base class. The static
 * repaintNeeded flag gates painting and is shared by every instance.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShorthandCanvas extends BaseCanvas implements CommandListener{
	boolean		 	paused				= false;
	boolean 		running 			= true;


	/**
	 * Starts at -1 until the constructor sets 0; only values 0 to 7 route keys, pointer input,
	 * painting and sizeChanged to a screen, and any other value reaches none of them.
	 */
	private byte		 		screenState  	= -1;
	private int					lastKeyCode;
	private boolean				pendingAction	= false;
	/**
	 * Static, so it is shared across instances; commandAction also locks on this object while it
	 * is in use.
	 */
	private static ScreenListener2 menuCanvas = null;  
	private ScreenHandler profileCanvas = null;
	private MenuView entryCanvas = null;
	private DialogPresenter pageCanvas = null;
	private Screen messageCanvas = null;
	private CanvasScreen inboxCanvas = null;
	private ListView animatedScreen = null;
	private ScreenListener defaultScreen = null;
	/**
	 * Id of the screen that the last createScreen call replaced, or -1 when there is none;
	 * renderFrame reads it once and resets it.
	 */
	private byte pendingScreen = -1;
	private boolean unusedFlag = false;
	
	private  Display		display 			= null;

	/**
	 * Set by requestExit, but tickGameLogic acts on it only in a tick with no key event.
	 */
	private boolean		exitRequested	= false;
	/**
	 * Together with active, lets event 3 run the exit path; it is cleared after that run and set
	 * again after any key event.
	 */
	private boolean		allowExit		= true;
	/**
	 * Once false, every tick and every frame call exitShorthand, which sends event 3 again.
	 */
	private boolean active = true;
	private boolean toggled = false;
	
	private boolean renderEnabled = true;
	
  public static boolean repaintNeeded=true;
  private boolean pointerHeld=false;
  private byte frameCounter=0;
  /**
   * -1 means idle. Example: a value of 2 is seen as 2, 1 and 0 on three ticks, FIRE is sent on the
   * third, and it then rests at -1.
   */
  private byte pendingKeyDelay=-1;
  

	
	/**
	 * Registers with Services before showing the canvas, and starts in state 0 with a
	 * ScreenUpdater as the default screen.
	 */
	public ShorthandCanvas(Shorthand midlet) {
		
		super(midlet);
		Services.setup(midlet, this);
		display	= Display.getDisplay(midlet);
		setNeedsRepaint(true);
		display.setCurrent(this);
		screenState = 0;

		detectSoftKeys();

		defaultScreen = new ScreenUpdater();
	}
	
	/**
	 * The key code asked about is -8 when Config.leftSoftKey is positive, else leftSoftKey - 2
	 * (for example -6 gives -8). If its name holds SOFT or SELECTION and also "3", a third soft
	 * key is flagged. Any exception, such as a null name, leaves the flag unchanged.
	 */
	private void detectSoftKeys()
	{
		int keyCode;
		getKeyCode( UP );

		String key = "";
		keyCode = Config.leftSoftKey > 0 ? -8
				: Config.leftSoftKey - 2;
		try
		{
			key = getKeyName(keyCode).toUpperCase();
			if ((key.indexOf("SOFT") >= 0) || (key.indexOf("SELECTION") >= 0))
			{
				if (key.indexOf("3") >= 0) //第三个软键被找到
				{
					Config.hasThirdSoftKey = true;
				}
			}
		}
		catch (Exception ex)
		{
		}
	}
	
	/**
	 * Each call for ids 1 to 7 builds a fresh instance that replaces the field and records the old
	 * id; id 0 returns the existing defaultScreen without touching pendingScreen. Example: from
	 * state 3, createScreen(5) gives pendingScreen 3 and screenState 5.
	 */
	public Object createScreen(int screenId) {
		Object result	= null;

		if (0 == screenId)
			result = defaultScreen;
		if (1 == screenId)
		{
			profileCanvas = new ProfileCanvas();
			this.pendingScreen = this.screenState;
			result = profileCanvas;
		} 
		else if (2 == screenId) {
			inboxCanvas = new InboxCanvas();
			this.pendingScreen = this.screenState;
			result	= inboxCanvas;
		} 		
		else if (3 == screenId) {
			menuCanvas = new MenuCanvas();
			this.pendingScreen = this.screenState;
			result	= menuCanvas;
		} 
		else if (4 == screenId) {
			entryCanvas = new EntryCanvas();
			this.pendingScreen = this.screenState;
			result	= entryCanvas;			
		}
		else if (5 == screenId) {
			pageCanvas = new PageCanvas();			
			this.pendingScreen = this.screenState;
			result	= pageCanvas;			
		}
		else if (6 == screenId) {
			messageCanvas = new MessageCanvas();
			this.pendingScreen = this.screenState;
			result	= messageCanvas;			
		}
		else if (7 == screenId) {
			animatedScreen = new AnimatedScreen();
			this.pendingScreen = this.screenState;
			result	= animatedScreen;			
		}

		// Set even for ids outside 0 to 7, in which case result is null and no screen receives
		// input.
		screenState	= (byte) screenId;		
		repaintNeeded=true;
		
		return result;
	}
	
	/**
	 * Only ids 0 and 7 are released and set to null here; the other screen fields are simply
	 * overwritten by the next createScreen.
	 */
	private void releaseScreen()
	{
		if (this.pendingScreen == 0)
		{
			this.defaultScreen.release();
			this.defaultScreen = null;
			return;
		}
		
		if (this.pendingScreen == 7)
		{
			this.animatedScreen.release();
			this.animatedScreen = null;
		}
	}
	
	public void handleEvent(int event) {
		// ===========initialize the layers with the right images=====
		if (event == 0) {
			
			DialogRenderer.skinFrames = SpriteLoader.loadSprites(1025);
			DialogRenderer.iconFrames = SpriteLoader.loadSprites(1024);
			
			SoundPlayer.playback = new MediaPlayerQueue(this, 10);
			SoundPlayer.playback.loadSound(3, 2048, 1, 0);
			SoundPlayer.playback.setActive(true);
			
			// Becomes 1 only when the splash frames and image 1029 both load without an exception,
			// so the next load reads image 1028; otherwise it reads 1027.
			int offset = 0;
			try {
				DialogRenderer.splashFrames = SpriteLoader.loadSprites(1026);
				Image image = SpriteLoader.getImage(1029);
				BaseCanvas.copyImagePixels(image, DialogRenderer.colorScheme, 0, 1, 1, 1, 1, 1);
				offset = 1;
			}catch (Exception e) {
			}
			
			try {
				// the fallback image follows the first one when that failed to load
				Image image = SpriteLoader.getImage(1027 + offset);
				BaseCanvas.copyImagePixels(image, DialogRenderer.fallbackBgColors, 0, 1, 1, 1, 1, 1);				
			}catch (Exception e) {
			}			
			
			// Called after every load above, whether or not those loads succeeded.
			SpriteLoader.releaseResources();
			
		} else if(event == 1) {
			repaintNeeded=true;
			setNeedsRepaint(true);
		}else if(event == 2) {
			repaintNeeded=true;
			setNeedsRepaint(true);				
			Services.getMain().showLoading();
		}
		else if(event == 5) {
			SoundPlayer.playback.setActive(true);
		} else if(event == 3) {
			Log.debug("ShorthandCanvas->Event Exit IsNotExit "+active);
			// The first event 3 passes because active starts true; allowExit is raised around the
			// exit call and then cleared.
			if(active || allowExit) {				
				allowExit=true;
				active=false;
				Services.getMain().exitShorthand();
				allowExit=false;
			}
		} else if (event == 4) {
			repaintNeeded=true;
			renderEnabled=true;
			frameCounter=1;
			this.toggleState();
		} 
		super.handleEvent(event);
	}
	
	public static void enableRender(){
		repaintNeeded=true;
	}
	public static void disableRender(){
    repaintNeeded=false;		
			
	}

	/**
	 * Exit check first, then pointer events, then the FIRE countdown, then at most one key event;
	 * any exception is logged so the tick loop survives.
	 */
	public void tickGameLogic() {
		beginTick();
		try 
		{
			
			if(!active) {
				exitShorthand();
			}
			
			// Stops at the reported count, or sooner when nextPointerEvent returns false.
			for(int i=0;i<pointerEventCount() && nextPointerEvent();i++){
				handlePointer();
				repaintNeeded=true;
			}
		    if(pendingKeyDelay>=0){
				if(pendingKeyDelay==0){
					keyPressedCustom(FIRE);
				}
				pendingKeyDelay--;
				repaintNeeded=true;
			}
			
			if (hasKeyEvent()) {
				repaintNeeded=true;
                // The first match wins. Codes 30 to 33 map to DOWN, UP, RIGHT and LEFT, and an
                // unmatched key is passed on as the raw lastKeyCode.
                if (isKey((byte) Config.keyClear)) {
					keyPressedCustom(Config.keyClear);
                }else if (isKey((byte) 4)) {
					keyPressedCustom(4);
				} else if(isKey((byte) DOWN)){
					keyPressedCustom(DOWN);	
				}else if (isKey((byte) UP)) {
					keyPressedCustom(UP);
				} else if (isKey((byte) LEFT)) {
					keyPressedCustom(LEFT);
				} else if (isKey((byte) RIGHT)) {
					keyPressedCustom(RIGHT);
                    } else if (isKey((byte) Config.keyLeftSoft)) {
                        keyPressedCustom(Config.keyLeftSoft);
                    } else if (isKey((byte) Config.keyRightSoft)) {
                        keyPressedCustom(Config.keyRightSoft);
                    } else if (isKey((byte) 31)) {
                        keyPressedCustom(DOWN);
                    } else if (isKey((byte) 30)) {
                        keyPressedCustom(UP);
                    } else if (isKey((byte) 33)) {
                        keyPressedCustom(RIGHT);
                    }else if (isKey((byte) 32)) {
                        keyPressedCustom(LEFT);
				}else if (Config.BACK != -1 && this.lastKeyCode == Config.BACK) {
					this.keyPressed(Config.backMappedKey);
				} else if (isKey((byte) FIRE)) {
					keyPressedCustom(FIRE);
				} else {
					keyPressedCustom(this.lastKeyCode);
				}
				// Any handled key re-arms the exit path in handleEvent.
				allowExit=true;
                } else if (exitRequested) {           
					exitRequested=false;
					exitShorthand();
                }
            } catch(Exception e) {
				Log.debug("tickGameLogic error "+e.toString());
			}		
	}

	
	public void onShow() {
	    showNotify();
		display.setCurrent(this);
	}
	protected void keyPressed(int keyCode) 
	{
		this.lastKeyCode = keyCode;
		super.keyPressed(keyCode);
	}
	/**
	 * Type 1 sets pointerHeld. Type 3 sends the point with true only while pointerHeld is set, and
	 * starts the FIRE countdown when the screen reports a hit. Type 2 clears pointerHeld and sends
	 * the point with false. Exceptions are dropped.
	 */
	private void handlePointer(){
		int x =pointerX();
		int y =pointerY();
	    if(pointerEventType()==1){
	    	pointerHeld=true;
	    }else if(pointerEventType()==3){
	    	try
			{
	    		if(!pointerHeld) return;
	        	boolean selected = false;
				if (this.screenState == 1) {
					selected = this.profileCanvas.handlePointer(x, y, true);
				} else if (this.screenState == 2) {
					selected = this.inboxCanvas.pointerEvent(x, y, true);
				} else if (this.screenState == 3) {
					selected = this.menuCanvas.onTouch(x, y,  true);
				}else if (this.screenState == 4) {
					selected = this.entryCanvas.pointerEvent(x, y, true);
				}else if (this.screenState == 5) {
					selected = this.pageCanvas.handlePointer(x, y, true);
				}else if (this.screenState == 6) {
					selected = this.messageCanvas.pointerEvent(x, y, true);
				}else if (this.screenState == 7) {
					selected = this.animatedScreen.pointerEvent(x, y, true);
				}

				if(!selected) return;

					// a FIRE press is simulated once this delay runs out
					pendingKeyDelay = Config.pointerConfirmDelay;

	        } catch(Exception e) {
	        }            
	    }else if(pointerEventType()==2){
	    	try
			{
				pointerHeld=false;
	      	 if (this.screenState == 1) {
	    		this.profileCanvas.handlePointer(x, y, false);
	    	}else if (this.screenState == 2) {
	   			 this.inboxCanvas.pointerEvent(x, y, false); 
	   		} else if (this.screenState == 3) {
	    		this.menuCanvas.onTouch(x, y,  false);		
	    	}else if (this.screenState == 4) {
	    		this.entryCanvas.pointerEvent(x, y, false);	
	    	}else if (this.screenState == 5) {
    			this.pageCanvas.handlePointer(x, y, false);	
	   		}else if (this.screenState == 6){
	   			this.messageCanvas.pointerEvent(x, y, false);
	   		}else if (this.screenState == 7) {
	    		this.animatedScreen.pointerEvent(x, y, false);
	    	}
	        } catch(Exception e) {
	        }   
	    }
	}
	/**
	 * Routes by screenState; states outside 0 to 7 drop the input, and screen exceptions are
	 * logged rather than passed on.
	 */
	public  void keyPressedCustom(final int input) {
		try 
		{
			if (this.screenState == 0) {
				defaultScreen.keyPressed(input);
		    }else if (this.screenState == 1) {
				this.profileCanvas.keyPressed(input);
		    }else if (this.screenState == 2) {
		    	 this.inboxCanvas.keyPressed(input);	    	    
		     }else if (this.screenState == 3) {
		    	 this.menuCanvas.keyPressed(input);	    	    
		     }else if (this.screenState == 4) {
		    	 this.entryCanvas.keyPressed(input);	    	    
		     }else if (this.screenState == 5) {
		    	 this.pageCanvas.keyPressed(input);	    	    
		     }else if (this.screenState == 6) {
		    	 this.messageCanvas.keyPressed(input);	    	    
		     }else if (this.screenState == 7) {
		    	 this.animatedScreen.keyPressed(input);	    	    
		     }
			
		} catch (Exception e) 
		{			
			Log.debug("ShorthandCanvas keyPressedCustom Exception "+e.toString());
		}
		
	}
	public void exitShorthand() {
		Log.debug("ShorthandCanvas->exitShorthand");
		sendEvent(3);
	}
		
	/**
	 * The release of a replaced screen happens before the repaint gate, so it runs even on frames
	 * that draw nothing.
	 */
	public void renderFrame(Graphics g ) 
	{
		try
		{
			if(!active) {
				exitShorthand();
				return;
			}
			
			if(this.pendingScreen >= 0)
			{
				releaseScreen();
				this.pendingScreen = -1;
			}
		  if(!renderEnabled || !repaintNeeded ) return;
		  
		// on devices needing it, only every third frame is drawn
		if(Device.needsFrameSkip()){
          // Example: the counter goes from 0 to 3 to 2 (no draw), then 1, then 0 (draw), so only
          // every third frame is painted.
          if(frameCounter<=0) frameCounter = 3;
          frameCounter--;
		}else{
          frameCounter=0;
		}
		if(frameCounter==0){
			if(this.screenState == 0) 
			{
				// Unlike states 1 to 7, state 0 leaves repaintNeeded set, so it keeps painting on
				// every drawn frame.
				defaultScreen.paint(g);
				 
			} else if (this.screenState	== 1) {
				repaintNeeded=false;
				profileCanvas.paint(g);
			} else if (this.screenState == 2) {
				repaintNeeded=false;
				inboxCanvas.paint(g);
			}else if (this.screenState == 3) {
				repaintNeeded=false;
				menuCanvas.paint(g);
			}else if (this.screenState == 4) {
				repaintNeeded=false;
				entryCanvas.paint(g);
			}else if (this.screenState == 5) {
				repaintNeeded=false;
				pageCanvas.paint(g);
			}else if (this.screenState == 6) {
				repaintNeeded=false;
				messageCanvas.paint(g);
			}else if (this.screenState == 7) {
				repaintNeeded=false;
				animatedScreen.paint(g);
			}
          
		}

			// The pending hint appears only on states other than 0 and -2, and pendingAction is
			// cleared once it has been shown.
			if (this.screenState != -2 && this.screenState != 0)
			{
				if(this.pendingAction){
					this.pendingAction = false;
					Services.getMain().showPendingHint();
				}
			}
		}catch(Exception e){}
	}
	
	/**
	 * Each call flips toggled and passes the new value to the current screen's sizeChanged.
	 */
	private void toggleState()
	{
		this.toggled = !this.toggled;
		//避免按键缓存而连续发出2个事件
		Config.lastKeyState = 0;
		resetKeys();
		if (this.screenState == 0)
		{
			defaultScreen.sizeChanged(this.toggled);
		}
		else if (this.screenState == 1)
		{
			profileCanvas.sizeChanged(this.toggled);
		}
		else if (this.screenState == 2)
		{
			inboxCanvas.sizeChanged(this.toggled);
		}
		else if (this.screenState == 3)
		{
			menuCanvas.sizeChanged(this.toggled);
		}
		else if (this.screenState == 4)
		{
			entryCanvas.sizeChanged(this.toggled);
		}
		else if (this.screenState == 5)
		{
			pageCanvas.sizeChanged(this.toggled);
		}
		else if (this.screenState == 6)
		{
			messageCanvas.sizeChanged(this.toggled);
		}
		else if (this.screenState == 7)
		{
			animatedScreen.sizeChanged(this.toggled);
		}
	}
	
	protected void pointerDragged(int x, int y) {
		super.pointerDragged(x, y);
	}

	protected void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
	}
	protected void pointerReleased(int x, int y) {
		super.pointerReleased(x, y);
	}

	/**
	 * Only states 3 and 4 translate the command priority. A result of 1 presses the left soft key,
	 * and 2 presses the select key only on devices without pointer support; results of 0 or less
	 * leave the display alone. Every other state just shows this canvas again.
	 */
	public void commandAction(Command c, Displayable d) {
		byte priority = (byte)c.getPriority();

		
		if (3 == this.screenState)
		{
			byte result;
			// Locks on the screen so the translation and the key press run as one step against
			// that object.
			synchronized (menuCanvas)
			{
				result = this.menuCanvas.convertCode(priority);

				if (result > 0)
				{
					display.setCurrent(this);
					if (result == 1)
					{
						this.menuCanvas.keyPressed(Config.leftSoftKey);
					}
					else if (result == 2)
					{
				    	if (!this.hasPointerEvents() && !this.hasPointerMotionEvents())
				    	{
				    		this.menuCanvas.keyPressed(Config.selectKey);
				    	}
					}
				}
			}
			
			return;
		}
		else if (4 == this.screenState)
		{
			byte result;
			synchronized (this.entryCanvas)
			{
				result = this.entryCanvas.mapKey(priority);
				if (result > 0)
				{
					display.setCurrent(this);
					if (result == 1)
					{
						this.entryCanvas.keyPressed(Config.leftSoftKey);
					}
					else if (result == 2)
					{
				    	if (!this.hasPointerEvents() && !this.hasPointerMotionEvents())
				    	{
				    		this.entryCanvas.keyPressed(Config.selectKey);
				    	}
					}
				}
			}
			
			return;
		}
		
		display.setCurrent(this);
	}



	/**
	 * Also sets repaintNeeded so that renderFrame runs and can show the hint.
	 */
	public void setPendingAction(boolean pendingAction) {
		this.pendingAction = pendingAction;
		repaintNeeded=true;
	}
	
	public void requestExit() {
		this.exitRequested = true;
	}	
}
