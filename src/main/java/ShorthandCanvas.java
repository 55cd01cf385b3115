import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShorthandCanvas extends BaseCanvas implements CommandListener{
	boolean		 	paused				= false;
	boolean 		running 			= true;


	private byte		 		screenState  	= -1;
	private int					lastKeyCode;
	private boolean				pendingAction	= false;
	private static ScreenListener2 screenThree = null;  
	private ScreenHandler screenOne = null;
	private MenuView screenFour = null;
	private DialogPresenter screenFive = null;
	private Screen screenSix = null;
	private CanvasScreen screenTwo = null;
	private ListView screenSeven = null;
	private ScreenListener defaultScreen = null;
	private byte pendingScreen = -1;
	private boolean unusedFlag = false;
	
	private  Display		display 			= null;

	private boolean		exitRequested	= false;
	private boolean		allowExit		= true;
	private boolean active = true;
	private boolean toggled = false;
	
	private boolean renderEnabled = true;
	
  public static boolean repaintNeeded=true;
  private boolean pointerHeld=false;
  private byte frameCounter=0;
  private byte pendingKeyDelay=-1;
  

	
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
	
	private void detectSoftKeys()
	{
		int aGameKey;
		getKeyCode( 1 );

		String key = "";
		aGameKey = Config.leftSoftKey > 0 ? -8
				: Config.leftSoftKey - 2;
		try
		{
			key = getKeyName(aGameKey).toUpperCase();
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
	
	public Object createScreen(int screengid) {
		Object result	= null;

		if (0 == screengid)
			result = defaultScreen;
		if (1 == screengid)
		{
			screenOne = new ProfileCanvas();
			this.pendingScreen = this.screenState;
			result = screenOne;
		} 
		else if (2 == screengid) {
			screenTwo = new InboxCanvas();
			this.pendingScreen = this.screenState;
			result	= screenTwo;
		} 		
		else if (3 == screengid) {
			screenThree = new MenuCanvas();
			this.pendingScreen = this.screenState;
			result	= screenThree;
		} 
		else if (4 == screengid) {
			screenFour = new EntryCanvas();
			this.pendingScreen = this.screenState;
			result	= screenFour;			
		}
		else if (5 == screengid) {
			screenFive = new PageCanvas();			
			this.pendingScreen = this.screenState;
			result	= screenFive;			
		}
		else if (6 == screengid) {
			screenSix = new MessageCanvas();
			this.pendingScreen = this.screenState;
			result	= screenSix;			
		}
		else if (7 == screengid) {
			screenSeven = new AnimatedScreen();
			this.pendingScreen = this.screenState;
			result	= screenSeven;			
		}

		screenState	= (byte) screengid;		
		repaintNeeded=true;
		
		return result;
	}
	
	private void releaseScreen()
	{
		if (this.pendingScreen == 0)
		{
			this.defaultScreen.refresh();
			this.defaultScreen = null;
			return;
		}
		
		if (this.pendingScreen == 7)
		{
			this.screenSeven.release();
			this.screenSeven = null;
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
			
			int countsp = 0;
			try {
				DialogRenderer.splashFrames = SpriteLoader.loadSprites(1026);
				Image image = SpriteLoader.getImage(1029);
				BaseCanvas.copyImagePixels(image, DialogRenderer.colorScheme, 0, 1, 1, 1, 1, 1);
				countsp = 1;
			}catch (Exception e) {
			}
			
			try {
				// the fallback image follows the first one when that failed to load
				Image image = SpriteLoader.getImage(1027 + countsp);
				BaseCanvas.copyImagePixels(image, DialogRenderer.fallbackBgColors, 0, 1, 1, 1, 1, 1);				
			}catch (Exception e) {
			}			
			
			SpriteLoader.releaseResources();
			
		} else if(event == 1) {
			repaintNeeded=true;
			setNeedsRepaint(true);
		}else if(event == 2) {
			repaintNeeded=true;
			setNeedsRepaint(true);				
			Services.getMain().refreshScreen();
		}
		else if(event == 5) {
			SoundPlayer.playback.setActive(true);
		} else if(event == 3) {
			Log.debug("ShorthandCanvas->Event Exit IsNotExit "+active);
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

	public void tickGameLogic() {
		beginTick();
		try 
		{
			
			if(!active) {
				exitShorthand();
			}
			
			for(int i=0;i<pointerEventCount() && nextPointerEvent();i++){
				handlePointer();
				repaintNeeded=true;
			}
		    if(pendingKeyDelay>=0){
				if(pendingKeyDelay==0){
					keyPressedCustom(8);
				}
				pendingKeyDelay--;
				repaintNeeded=true;
			}
			
			if (hasKeyEvent()) {
				repaintNeeded=true;
                if (isKey((byte) 15)) {
					keyPressedCustom(15);
                }else if (isKey((byte) 4)) {
					keyPressedCustom(4);
				} else if(isKey((byte) 6)){
					keyPressedCustom(6);	
				}else if (isKey((byte) 1)) {
					keyPressedCustom(1);
				} else if (isKey((byte) 2)) {
					keyPressedCustom(2);
				} else if (isKey((byte) 5)) {
					keyPressedCustom(5);
                    } else if (isKey((byte) 27)) {
                        keyPressedCustom(27);
                    } else if (isKey((byte) 29)) {
                        keyPressedCustom(29);
                    } else if (isKey((byte) 31)) {
                        keyPressedCustom(6);
                    } else if (isKey((byte) 30)) {
                        keyPressedCustom(1);
                    } else if (isKey((byte) 33)) {
                        keyPressedCustom(5);
                    }else if (isKey((byte) 32)) {
                        keyPressedCustom(2);
				}else if (Config.BACK != -1 && this.lastKeyCode == Config.BACK) {
					this.keyPressed(Config.backMappedKey);
				} else if (isKey((byte) 8)) {
					keyPressedCustom(8);
				} else {
					keyPressedCustom(this.lastKeyCode);
				}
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
	private void handlePointer(){
		int x =pointerX();
		int y =pointerY();
	    if(pointerEventType()==1){
	    	pointerHeld=true;
	    }else if(pointerEventType()==3){
	    	try
			{
	    		if(!pointerHeld) return;
	        	boolean lastPointer = false;
				if (this.screenState == 1) {
					lastPointer = this.screenOne.handlePointer(x, y, true);
				} else if (this.screenState == 2) {
					lastPointer = this.screenTwo.pointerEvent(x, y, true);
				} else if (this.screenState == 3) {
					lastPointer = this.screenThree.onTouch(x, y,  true);
				}else if (this.screenState == 4) {
					lastPointer = this.screenFour.tryMove(x, y, true);
				}else if (this.screenState == 5) {
					lastPointer = this.screenFive.handlePointer(x, y, true);
				}else if (this.screenState == 6) {
					lastPointer = this.screenSix.pointerEvent(x, y, true);
				}else if (this.screenState == 7) {
					lastPointer = this.screenSeven.pointerEvent(x, y, true);
				}

				if(!lastPointer) return;

					// a key 8 press is simulated once this delay runs out
					pendingKeyDelay = (byte) Config.pointerConfirmDelay;

	        } catch(Exception e) {
	        }            
	    }else if(pointerEventType()==2){
	    	try
			{
				pointerHeld=false;
	      	 if (this.screenState == 1) {
	    		this.screenOne.handlePointer(x, y, false);
	    	}else if (this.screenState == 2) {
	   			 this.screenTwo.pointerEvent(x, y, false); 
	   		} else if (this.screenState == 3) {
	    		this.screenThree.onTouch(x, y,  false);		
	    	}else if (this.screenState == 4) {
	    		this.screenFour.tryMove(x, y, false);	
	    	}else if (this.screenState == 5) {
    			this.screenFive.handlePointer(x, y, false);	
	   		}else if (this.screenState == 6){
	   			this.screenSix.pointerEvent(x, y, false);
	   		}else if (this.screenState == 7) {
	    		this.screenSeven.pointerEvent(x, y, false);
	    	}
	        } catch(Exception e) {
	        }   
	    }
	}
	public  void keyPressedCustom(final int input) {
		try 
		{
			if (this.screenState == 0) {
				defaultScreen.keyPressed(input);
		    }else if (this.screenState == 1) {
				this.screenOne.keyPressed(input);
		    }else if (this.screenState == 2) {
		    	 this.screenTwo.keyPressed(input);	    	    
		     }else if (this.screenState == 3) {
		    	 this.screenThree.keyPressed(input);	    	    
		     }else if (this.screenState == 4) {
		    	 this.screenFour.keyPressed(input);	    	    
		     }else if (this.screenState == 5) {
		    	 this.screenFive.keyPressed(input);	    	    
		     }else if (this.screenState == 6) {
		    	 this.screenSix.keyPressed(input);	    	    
		     }else if (this.screenState == 7) {
		    	 this.screenSeven.keyPressed(input);	    	    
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
          if(frameCounter<=0) frameCounter = 3;
          frameCounter--;
		}else{
          frameCounter=0;
		}
		if(frameCounter==0){
			if(this.screenState == 0) 
			{
				defaultScreen.paint(g);
				 
			} else if (this.screenState	== 1) {
				repaintNeeded=false;
				screenOne.paint(g);
			} else if (this.screenState == 2) {
				repaintNeeded=false;
				screenTwo.paint(g);
			}else if (this.screenState == 3) {
				repaintNeeded=false;
				screenThree.paint(g);
			}else if (this.screenState == 4) {
				repaintNeeded=false;
				screenFour.paint(g);
			}else if (this.screenState == 5) {
				repaintNeeded=false;
				screenFive.paint(g);
			}else if (this.screenState == 6) {
				repaintNeeded=false;
				screenSix.paint(g);
			}else if (this.screenState == 7) {
				repaintNeeded=false;
				screenSeven.paint(g);
			}
          
		}

			if (this.screenState != -2 && this.screenState != 0)
			{
				if(this.pendingAction){
					this.pendingAction = false;
					Services.getMain().applyUpdate();
				}
			}
		}catch(Exception e){}
	}
	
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
			screenOne.sizeChanged(this.toggled);
		}
		else if (this.screenState == 2)
		{
			screenTwo.sizeChanged(this.toggled);
		}
		else if (this.screenState == 3)
		{
			screenThree.sizeChanged(this.toggled);
		}
		else if (this.screenState == 4)
		{
			screenFour.sizeChanged(this.toggled);
		}
		else if (this.screenState == 5)
		{
			screenFive.sizeChanged(this.toggled);
		}
		else if (this.screenState == 6)
		{
			screenSix.sizeChanged(this.toggled);
		}
		else if (this.screenState == 7)
		{
			screenSeven.sizeChanged(this.toggled);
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

	public void commandAction(Command c, Displayable d) {
		byte i = (byte)c.getPriority();

		
		if (3 == this.screenState)
		{
			byte pressed;
			synchronized (screenThree)
			{
				pressed = this.screenThree.convertCode(i);

				if (pressed > 0)
				{
					display.setCurrent(this);
					if (pressed == 1)
					{
						this.screenThree.keyPressed(Config.leftSoftKey);
					}
					else if (pressed == 2)
					{
				    	if (!this.hasPointerEvents() && !this.hasPointerMotionEvents())
				    	{
				    		this.screenThree.keyPressed(Config.selectKey);
				    	}
					}
				}
			}
			
			return;
		}
		else if (4 == this.screenState)
		{
			byte pressed;
			synchronized (this.screenFour)
			{
				pressed = this.screenFour.mapKey(i);
				if (pressed > 0)
				{
					display.setCurrent(this);
					if (pressed == 1)
					{
						this.screenFour.keyPressed(Config.leftSoftKey);
					}
					else if (pressed == 2)
					{
				    	if (!this.hasPointerEvents() && !this.hasPointerMotionEvents())
				    	{
				    		this.screenFour.keyPressed(Config.selectKey);
				    	}
					}
				}
			}
			
			return;
		}
		
		display.setCurrent(this);
	}



	public void setPendingAction(boolean pendingAction) {
		this.pendingAction = pendingAction;
		repaintNeeded=true;
	}
	
	public void requestExit() {
		this.exitRequested = true;
	}	
}
