/*
 * Drives an entry screen made of an item list, an optional one- or two-line input field, an
 * optional banner and a popup layer, and sends keys and taps to whichever part has focus. Focus is
 * a state byte in currentState: 95 list, 97 input field, 96 in-place editing of a list row, 91
 * banner and 101 while the popup owns input, while nextState remembers where to return when the
 * popup closes. setModel resets everything, lays out rows from an EntrySnapshot and picks the
 * first focus. paint then draws the layers bottom to top, and updateSoftKeys rewrites the shared
 * Config soft-key commands for the focused part. For full text or date entry it opens a native
 * LCDUI TextBox or DateField form, and mapKey applies the chosen command to the model once the
 * form returns.
 */
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class EntryCanvas implements NavigationListener, EntryCallback, StateListener, MenuView{
        
    /**
     * Text model obtained from Services. The constructor hands this canvas to it, and nearly every
     * edit, cursor move and caption read goes through it.
     */
    private ScreenController model = null;
    /**
     * Popup layer. While it is busy the option bar is drawn empty, and in state 101 keys and taps
     * go only to it.
     */
    private ScreenHandler2 popup = null;
    private GameView list = null;
    private PageView banner = null;
    
    /**
     * Input kind copied from the record. It picks the TextBox constraint, the check used by
     * commitInput, whether list items are trimmed, and whether search patterns get a '/' (type 2).
     */
    private int inputType = 0;
    /**
     * Character distance returned by findWrapIndex, used to move the cursor one wrapped line in a
     * two-line field.
     */
    private int cursorOffset = 0;
    /**
     * pendingFinish is a one-shot flag. paint consumes it once state 97 is reached and opens the
     * editor through model.refreshView.
     */
    private boolean hasInput,editable, pendingFinish;
    /**
     * savedCommand is the record's right soft-key command, put back whenever the caption or label
     * is empty.
     */
    private byte savedCommand,currentState,nextState;
    
    
    /**
     * Used length from the record. -1 means none, so the footer gets no counter and commitInput
     * checks index 0.
     */
    int itemIndex = -1;

    Display display = null;
    DateField dateField = null;
    Form form = null;
    TextBox textBox = null;
    /**
     * Number of text rows in the input field, 1 or 2. It scales the tap band and enables wrapped
     * up/down moves.
     */
    byte lineCount = 1;
    /**
     * Top y of the input field. It stays 0 when there is no input, and the list tap test reads 0
     * as no lower limit.
     */
    private short inputTop = 0;

 
    /**
     * Length, value, hint and multiline limits stored by setLayout. setupInput passes them to the
     * model when the input field gains focus.
     */
    private short minLength = 0;
    private short maxLength = 160;
    private float minValue = 0;
    private float maxValue = 160;
    private String hint = null;
    private boolean multiline = false;
    
    /**
     * Rows left for the list after the title, input rows and banner have each taken one.
     */
    private byte remainingRows = 0;
    /**
     * Record title, kept so sizeChanged can rebuild the truncated footer text.
     */
    private String text = null;
    
    
    public EntryCanvas() {
        
        // The model must exist before the list, banner and popup, which are each built with this
        // canvas.
        model = Services.getManager();
        model.setModel(this);
        
        popup = new GameController(this);
        list = new ListMenu(this);
        
        banner = new BannerController(this);
    }
    
    
    
    /**
     * Order matters: the model's cursor and search prefix are refreshed first, then background,
     * frame and footer, then the list, input and banner layers, then the option bar, and the popup
     * is painted last so it lies on top.
     */
    public void paint(Graphics g){
        
        model.updateCursor();
        model.updateSearchPrefix();
 
        paintBackground(g);
        
        
        DialogRenderer.drawBackdrop(g);
        DialogRenderer.drawTitleBar(g);
        DialogRenderer.drawFooter(model.getStatusText(),g);
        paintLayers(g);

        
        // A busy popup gets a blank option bar with both commands -1. Otherwise states 96 and 97
        // show the model's mode label, 101 shows no label, and every other state shows a fixed
        // text from AppConfig.
        if(popup.isBusy()){
            DialogRenderer.drawOptionBar("",(byte)-1,(byte)-1,g);
        }else{
            if(currentState == 96 || 
                    97 == currentState){
                DialogRenderer.drawOptionBar(model.getModeLabel(),Config.leftCommand,Config.rightCommand,g);
            }else{
                if(currentState == 101){
                    DialogRenderer.drawOptionBar("",Config.leftCommand,Config.rightCommand,g);
                }else{
                    DialogRenderer.drawOptionBar(AppConfig.appendedTexts[25],Config.leftCommand,Config.rightCommand,g);

                }
            }
        }
        
        
        popup.paint(g);
        
        // opens the editor once after loading, if requested
        if(pendingFinish && currentState == 97){
            // The flag is cleared before refreshView so the editor opens only once, even though
            // paint runs again and again.
            pendingFinish = false;
            model.refreshView();
        }
        
    }
    
    
    private void paintBackground(Graphics g){
        
        // Fills the whole screen with a solid blue before anything else is drawn.
        g.setColor(0x21519c);
        g.fillRect(0, 0, Config.screenWidth,Config.screenHeight);

    }
        
    
    
    private void paintLayers(Graphics g){
        
        // The list gets both states and the popup's busy flag so it can decide its own highlight.
        // The input field and banner are drawn over it.
        list.paint(g, currentState, nextState, popup.isBusy());
        paintInputField(g);
        banner.draw(g,currentState);
        
        
        if(96 == currentState){
            
            try {
                
                // In state 96 the draft row is drawn over the selected list row at top + cursor *
                // rowHeight. For example, top 40, cursor 2 and rowHeight 20 give y 80.
                DialogRenderer.drawItemRow(0xff35f3,
                        model.getLabel(),model.getChar(),list.getText(),
                        list.getTop()+list.getCursor()*Config.rowHeight,
                        model.getDraftCursor(),
                        lineCount,g);

            }catch(Exception e){
                // If drawing the draft fails, the label is copied into the caption instead of
                // letting paint throw.
                model.setCaption( model.getLabel());
            }
        }
        
    }

    
    private void paintInputField(Graphics g){

        // The field is highlighted and shows the cursor character only while nextState is 97.
        // Otherwise it is drawn in colour 0 with a blank character.
        if(hasInput){
            try{
                if(97 == nextState ){
                    
                    DialogRenderer.drawItemRow(0xff35f3,model.getCaption(),model.getChar(),null,
                            inputTop,
                            model.getCursor(),
                            lineCount,g);
                }else{
                    DialogRenderer.drawItemRow(0,
                            model.getCaption(),' ',
                            null,
                            inputTop,
                            model.getCursor(),
                            lineCount,g);
                }
            }catch( Exception e ){
                // A drawing failure is handled by passing the caption to model.addEntry with
                // false, so paint does not throw.
                model.addEntry(model.getCaption(), false);
            }
        }
    }
    
    
    
    /**
     * Keys go to the part that owns focus. In state 0, or any state not listed, keys are ignored.
     */
    public void keyPressed(int keyCode) {
        
        if(currentState == 95){
            list.keyPressed(keyCode);
        }else
            if(currentState == 91){
                banner.keyPressed(keyCode);
            }else
                if(currentState == 96){
                  handleSoftKey(keyCode);
                }else
                    if(currentState == 97){
                        handleNavigationKey(keyCode);
                    }else
                        if(currentState == 101){
                            popup.keyPressed(keyCode);
                        }
        
     }
    
    
    
    public boolean pointerEvent(int x, int y, boolean tap) {
        // Stays false unless the popup or the list handles the event.
        boolean handled = false;
        
        // Checks run in this order: popup state, the input field's band of lineCount rows, the
        // banner row just above the soft-key bar, the soft-key bar, and then the list area. The
        // first band that matches wins.
        if(101 == currentState){
            handled = popup.onPointerEvent(x, y, tap);
        }else
            if (hasInput && y >= inputTop && y <= inputTop + Config.rowHeight*lineCount) {
                
                // Tapping the input row while it lacks focus moves focus to it the same way
                // focusNext does from the list.
                if (tap && currentState != 97) {
                    model.onFocus();

                    nextState = 97;
                    currentState = 97;
                    model.setMode(currentState);

                    setupInput();
                    updateSoftKeys();
                    pendingFinish = editable;
                }
                
                
            }else 
                if(banner.getText() != null &&
                                y >= (Config.screenHeight - (Config.softKeyBarHeight+Config.rowHeight)) && 
                                y <= Config.screenHeight - (Config.softKeyBarHeight)){
                    // The banner row is the band between screenHeight - (softKeyBarHeight +
                    // rowHeight) and screenHeight - softKeyBarHeight. For example, 320, 30 and 20
                    // give y 270 to 290.
                    if(banner.isActive()){
                        if(tap && currentState != 91){
                            currentState = 91;
                            nextState = 91;
                            updateSoftKeys();
                        }
                    }
                 }else
                    if(y >= Config.screenHeight - (Config.softKeyBarHeight)){

                        // soft-key area: right half triggers the right key, left half the left key
                        if(tap){
                            // x exactly at screenWidth / 2 fires the right key when a right
                            // command exists, and the left key otherwise. With width 240, x 120
                            // goes right.
                            if(Config.rightCommand >= 0 && x >= Config.screenWidth/2){
                                keyPressed(Config.keyRightSoft);
                            }else
                                if(Config.leftCommand >=0 && x <= Config.screenWidth/2){
                                    keyPressed(Config.keyLeftSoft);
                                }

                          }

                    }else
                        if(list.hasItems()){
                            
                            // List taps count only from the list top down to the input field, or
                            // anywhere below the top when there is no input field (inputTop 0).
                            if(y >= list.getTop() && (y <= inputTop || inputTop == 0)){
                                currentState = 95;
                                nextState = 95;
                                handled = list.pointerEvent(x,y,tap);
                            }
                        }
                
        
        return handled;
    }
    
    
    public boolean focusNext() {
        // Returns true only when focus leaves the list. Moving from the input field to the banner
        // still returns false.
        boolean valid = false;
        
        if(currentState == 95){
            
            if(hasInput ){
               
                valid = true;
                
                // Entering the input field sets the model mode and the input limits before the
                // soft keys are recomputed, because updateSoftKeys reads the caption in state 97.
                model.onFocus();
                
                nextState = 97;
                currentState = 97;

                model.setMode(currentState);
                
                setupInput();
                updateSoftKeys();
                   
                pendingFinish = editable;

            }else{
                if(banner.isActive()){
                    valid = true;
                    nextState = 91;
                    currentState = 91;
                    updateSoftKeys();
                }
            }
            
        }else
            if(currentState == 97){
                if(banner.isActive()){
                    // setState(0) sends key-release 0 to the popup before focus moves to the
                    // banner.
                    setState(0);
                    nextState = 91;
                    currentState = 91;
                    updateSoftKeys();
                }
            }
        

        return valid; 
    }
    
    
    /**
     * Moves focus upward: from the input field to the list, or from the banner to the input field,
     * falling back to the list. Always returns false.
     */
    public boolean focusPrevious() {

            
            if(currentState == 97){
                if(list.hasItems()){
                    
                    setState(0);
                    nextState = 95;
                    currentState = 95;
                    
                    // The model is switched to list mode with open limits before the list selects
                    // its last row, so focus enters the list from below.
                    setupSelect();
                    
                    updateSoftKeys();
                    list.selectLast();
                }
            }else if(currentState == 91){
                if(hasInput){
                    nextState = 97;
                    currentState = 97;
                    model.setMode(currentState);
                    updateSoftKeys();
                }else
                    if(list.hasItems()){
                        nextState = 95;
                        currentState = 95;
                        updateSoftKeys();
                    }
            }
            
     return false;   
    }
    
    
    private void sendText(){        
        // Runs only when a left command is set. It builds a byte pattern from the option codes: a
        // wildcard form when the caption has text, a slash form when it is empty. It then opens
        // popup action 93 and moves focus to state 101.
        if(Config.leftCommand >= 0){
            byte[] result = Services.getMain().getOptionCodes(-1,null);
            
            if(model.getCaption().length() > 0){
                result = wrapWildcard(result);
            }else{
                result = prefixSlash(result);
            }
            
            // The popup opens only when a pattern was built. Otherwise state and focus are left as
            // they were.
            if(result != null){
                DialogRenderer.setItemIndices(result);

                popup.onAction((byte)93);        
                currentState = 101;
            }
        }
    }
    
    
    // prefixes '*' (and '/' for path input), or gives "*" / "*." without input
    private byte[] wrapWildcard(byte[] data){
        byte[] result = null;
        
        if(data != null){
            int offset = 1;
            
            if(inputType == 2){
               result = new byte[data.length+2];
               result[1] = '/';
               offset ++;
            }else{
                result = new byte[data.length+1];
            }
            result[0] = '*';
            System.arraycopy(data, 0, result, offset, data.length);
            data = null;
        }else{
            if(inputType == 2){
                result = new byte[2];
                result[0] = '*';
                result[1] = '.';
            }else
                result = new byte[]{'*'};
        } 

        return result;
    }
    
    
    
    /**
     * Type 2 input with data "ab" gives "/ab". Other types return the data unchanged. Null data
     * gives "/" for every type.
     */
    private byte[] prefixSlash(byte[] data){
        byte[] result = data;
        
        if(data != null){
            if(inputType == 2){
                result = new byte[data.length+1];
                result[0] = '/';
                System.arraycopy(data, 0, result, 1, data.length);
                data = null;
            }
        }else
            result = new byte[]{'/'};
        
        return result;
    }
    
    
    
    /**
     * Handles keys while a list row is being edited in place (state 96). Command 42 on the right
     * soft key calls clearField, command 18 calls backspace, and any other command confirms. Right
     * and left move the draft cursor within the label's length, up and down are swallowed, and any
     * other key is typed into the draft.
     */
    private void handleSoftKey(int keyCode){
        
        if(Config.keyRightSoft == keyCode){
            
            if(Config.rightCommand == 42){
                setState(0);
                model.clearField(nextState);
            }else
                if(Config.rightCommand == 18){
                    setState(0);
                    model.backspace(currentState);
                }else
                    if(Config.rightCommand >= 0){
                        confirmSelection(keyCode);
                    }

        }else
            
        if(Config.indexA == keyCode){
                // This key deletes only when one of the soft keys currently carries command 18.
                if(Config.rightCommand == 18 || Config.leftCommand == 18){
                setState(0);
                model.backspace(currentState);
                }
        }else
            if(Config.keyLeftSoft == keyCode){
                
                
                // The left soft key backspaces when it carries 18, or when the right key carries
                // 42. updateSoftKeys sets that 42/18 pair whenever the label is non-empty.
                if(Config.leftCommand >= 0){
                    if(Config.leftCommand == 18){
                        setState(0);
                        model.backspace(currentState);
                    }else
                        if(Config.rightCommand == 42){
                            setState(0);
                            model.backspace(currentState);
                        }
                }
                
            }else
                if(Config.keyFire == keyCode){
                    confirmSelection(keyCode);
                }else
                    if(keyCode == Config.keyClear){
                        if(Config.rightCommand == 18 || Config.leftCommand == 18){
                            setState(0);
                            model.backspace(currentState);
                        }else
                            if(Config.rightCommand == 22){
                                confirmSelection(keyCode);
                            }
                    }else
                      if(Config.keyRight == keyCode){
                          // Moves the draft cursor right only while it is left of the label's end,
                          // so it stays within 0..label length.
                          if(model.getDraftCursor() < model.getLabel().length()){
                            model.clearSelection();
                            model.shiftDraftCursor(1);
                          }
                      }else
                          if(Config.keyLeft == keyCode){
                              if(model.getDraftCursor() > 0){
                                model.clearSelection();
                                model.shiftDraftCursor(-1);
                              }
                          }else
                              if(Config.keyUp == keyCode || Config.keyDown == keyCode){
                                  
                              }else{
                                // Any key not matched above, including digits, is typed into the
                                // draft.
                                model.typeDraftKey(keyCode);
                          }
        
    }
       
 
    
        /**
         * Leaving state 96 returns focus to the list. Fire reports a custom command with the
         * selected id, row text and draft, while the right soft key or clear reports an item
         * option with the right command, and model.onNext follows. In state 97 the model text is
         * reported with the right command and model.onBack follows. Soft keys are refreshed in
         * every case.
         */
        private void confirmSelection(int keyCode){
            setState(0);
            model.clearSelection();

            if(96 == currentState){
                nextState = 95;
                currentState = 95;


                if(keyCode == Config.keyFire){
                    Services.getMain().onCustomCommand(list.getSelectedId(),list.getText(),model.getDraft());
                }else if(keyCode == Config.keyRightSoft || keyCode == Config.keyClear){
                    Services.getMain().onItemOption(list.getSelectedId(),model.getDraft(),Config.rightCommand);
                }
                
                model.onNext();
                
                
            }else if(97 == currentState){
                Services.getMain().onItemOption(0,model.getText(),Config.rightCommand);
                model.onBack();
            }

            updateSoftKeys();
           
        }
        


    /**
     * Handles keys while the input field has focus (state 97). The model mode is set again on each
     * key because popups and list focus change it.
     */
    private void handleNavigationKey(int keyCode){
        
        model.setMode(currentState);

        if(Config.keyDown == keyCode){
            model.clearSelection();
            // In a two-line field, a wrap offset of 0 or more moves the cursor one wrapped line. A
            // negative result means there is no further line, so focus moves to the next part
            // instead.
            if(lineCount > 1){
                cursorOffset = DialogRenderer.findWrapIndex(model.getText(), false, model.getCursor());
                if(cursorOffset >= 0){
                    model.shiftCursor(cursorOffset);
                }else{
                    focusNext();
                }
            }else{
                focusNext();
            }
        }else
            if(Config.keyUp == keyCode){
                model.clearSelection();
                
                if(lineCount > 1){
                    
                    //Find the index of the next word behind the cursor.
                    cursorOffset = DialogRenderer.findWrapIndex(model.getText(), true, model.getCursor());
                    
                    if(cursorOffset >= 0){

                        // The offset is negated because findWrapIndex returns a distance, and up
                        // moves the cursor backward.
                        model.shiftCursor(-cursorOffset);
                    }else{
                        focusPrevious();
                    }
                }else{
                    focusPrevious();
                }
                
            }else
                if(Config.keyRightSoft == keyCode){
                    
                    if(Config.rightCommand >= 0){
                        if(Config.rightCommand == 42){
                            setState(0);
                            model.clearField(nextState);
                        }else
                            if(Config.rightCommand == 18){
                                setState(0);
                                model.backspace(currentState);
                            }else
                                confirmSelection(keyCode);
                    }
                    
                }else
                    if(Config.keyLeftSoft == keyCode){
                        
                        // On the left soft key, 18 backspaces and 42 clears the field. Any other
                        // command starts a search by building a pattern in sendText.
                        if(Config.leftCommand >= 0){
                            
                            if(Config.leftCommand == 18){
                                setState(0);
                                model.backspace(currentState);
                            }else
                                if(Config.leftCommand == 42){
                                    setState(0);
                                    model.clearField(currentState);
                                }else{
                                    model.clearSelection();
                                    sendText();
                                }
                        }
                    }else
                        if(Config.indexA == keyCode){
                            if(Config.leftCommand == 18 || Config.rightCommand == 18){
                                setState(0);
                                model.backspace(currentState);
                            }
                        }else
                            if(Config.keyLeft == keyCode){
                                model.cursorLeft();
                            }else
                                if(Config.keyRight == keyCode){
                                    model.cursorRight();
                                }else
                                    if(Config.keyFire == keyCode){

                                        setState(0);

                                        // A passing commit only refreshes the soft keys. A failing
                                        // one reopens the editor for editable records, and
                                        // otherwise sends key-release state 2 to the popup.
                                        if(commitInput()){
                                            updateSoftKeys();
                                        }else
                                            if(editable){
                                                model.refreshView();
                                            }else{
                                                setState(2);
                                            }
                                    }else
                                        if(Config.keyClear == keyCode){
                                            // Clear confirms when the right command is 22.
                                            // Otherwise it backspaces only if either soft key
                                            // carries 18.
                                            if(Config.rightCommand == 22){
                                                confirmSelection(keyCode);
                                            }else
                                                if(Config.rightCommand == 18 || Config.leftCommand == 18){
                                                    setState(0);
                                                    model.backspace(currentState);
                                                }
                                        }else{
                                            setState(0);
                                            // Every other key is passed to the model as typed
                                            // input.
                                            model.typeKey(keyCode);

                                        }
        
    }
    
    
    
    /**
     * Passes a key straight to the model as typed input, whatever the focus state.
     */
    public void forwardKey(int keyCode){
        model.typeKey(keyCode);
    }
    
    
    
    public int getHintY(int hintType){
        int y = 0;

        // Hint type 2 with the input focused sits one hint panel above the field: inputTop 270 and
        // hintPanelHeight 40 give y 230. Every other case asks the list.
        if(97 == currentState && hintType == 2 ){
            y = (inputTop-Config.hintPanelHeight);
        }else{
            y = list.getHintY(hintType);
        }
            
            
        return y;
    }
    
    
    
    // Shows a date picker form.
    public void showDatePicker(){
        
        // The date field starts at the current time. mapKey reads it back when command 0 arrives
        // for a non-editable record.
        Date d = new Date();
        
        display = null;
                
        dateField = new DateField("",DateField.DATE);
        dateField.setDate(d);
        form = new Form(Device.getTitle());
        form.append(dateField);
        // Both commands are EXIT with priorities 0 and 1, using option names 7 and 8. The shared
        // listener from Services receives them.
        form.addCommand(new Command(AppConfig.optionNames[7],Command.EXIT,0));
        form.addCommand(new Command(AppConfig.optionNames[8],Command.EXIT,1));
	form.setCommandListener(Services.getListener());
        display = Display.getDisplay(Services.getShorthand());
        
        display.setCurrent(form);
        
        // Soft keys are refreshed after the native form becomes current.
        updateSoftKeys();
        
    }
  
    
    
    /**
    *    @param maxChars (max-length allowed for text)
     * @param inputType   the type of the text-box or sub-type
    *    @param password masks the input as a password
    */
    public void onInput(int maxChars, byte inputType,boolean password){
        display = null;
        // Password wins over the type. Otherwise types 1 and 2 accept any text, 3 and 4 numeric, 6
        // a phone number, and every other type falls back to numeric. The inputType parameter
        // shadows the field here.
        if(password){
            textBox = new TextBox(DialogRenderer.footerText,
                    model.getText(),maxChars,TextField.PASSWORD);
            textBox.setConstraints(TextField.PASSWORD);
        }else{
            if(inputType == 1 || inputType == 2){
               textBox = new TextBox(DialogRenderer.footerText,model.getText(),maxChars,TextField.ANY);
                textBox.setConstraints(TextField.ANY);
            }else
                if(inputType == 3 || inputType == 4){
                    textBox = new TextBox(DialogRenderer.footerText,model.getText(),maxChars,TextField.NUMERIC);
                    textBox.setConstraints(TextField.NUMERIC);
                }else
                if(inputType == 6){
                    textBox = new TextBox(DialogRenderer.footerText,model.getText(),maxChars,TextField.PHONENUMBER);
                    textBox.setConstraints(TextField.PHONENUMBER);
                }else{
                    textBox = new TextBox(DialogRenderer.footerText,model.getText(),maxChars,TextField.NUMERIC);
                    textBox.setConstraints(TextField.NUMERIC);
            }
        }
        

        // The music flag swaps the priorities of OK (option 7) and EXIT (option 22). mapKey swaps
        // command codes 0 and 1 under the same flag.
        if(Config.musicEnabled){
            textBox.addCommand(new Command(AppConfig.optionNames[ 7], Command.OK,0));
            textBox.addCommand(new Command(AppConfig.optionNames[22],Command.EXIT,1));
        }else{
            textBox.addCommand(new Command(AppConfig.optionNames[22],Command.EXIT,0));
            textBox.addCommand(new Command(AppConfig.optionNames[7],Command.OK,1));
        }
        
        // The vibrate flag adds a third command, option 42, at priority 2. mapKey answers command
        // 2 by emptying the box and showing it again.
        if(Config.vibrateEnabled){
            textBox.addCommand(new Command(AppConfig.optionNames[42],Command.ITEM,2));
        }
  
	textBox.setCommandListener(Services.getListener());
        
        display = Display.getDisplay(Services.getShorthand());
        display.setCurrent(textBox);
        updateSoftKeys();
        
    }
 
    
    /**
     * Checks the field for its input type and reports it. Types 1 and 2 use canEnter, types 0, 3
     * and 4 use hasOption, type 6 uses isActive, and type 5 needs non-empty text. On success it
     * sends text 0 to onItemSelected, with the model text when the model is ready (followed by
     * onBack) and the caption otherwise. Any other type returns true without reporting anything.
     */
    private boolean commitInput(){
        boolean valid = true;   
        
        int index = itemIndex;
        
        // -1 means no used length, so index 0 is checked instead.
        if(itemIndex == -1)
            index = 0;
 
        if(inputType == 1 || inputType == 2){
            
            model.clearSelection();
            valid = model.canEnter(index);
            
            if(valid){
                if(model.isReady()){
                    Services.getMain().onItemSelected(0, model.getText());
                    model.onBack();
                }else{
                    Services.getMain().onItemSelected(0, model.getCaption());
                }
            }
        }else
        if(inputType == 0 || inputType == 4  || inputType == 3){

            valid = model.hasOption(index);
            
            if(valid){
                if(model.isReady()){
                    Services.getMain().onItemSelected(0, model.getText());
                    model.onBack();
                }else{
                    Services.getMain().onItemSelected(0, model.getCaption());
                }
            }
        }else
            if(inputType == 6 ){
                valid = model.isActive();

                if(valid){
                    Services.getMain().onItemSelected(0, model.getText());
                }
                
            }else 
                if( inputType == 5 ){
                    valid = model.getText().length() > 0;
                    
                    if(valid){
                        Services.getMain().onItemSelected(0, model.getText());
                    }
                }
		return valid;
    }
    

    /**
     * Sets the shared Config soft-key commands for the focused part and then asks the model to
     * show itself. In state 97 the left command comes from the screen mode. A non-empty caption
     * with mode -1 gives left 18 and right 42, a non-empty caption with any other mode gives right
     * 18, and an empty caption puts savedCommand back on the right.
     */
    public void updateSoftKeys(){
            
        if(95 == currentState ){
           
                list.updateSoftKeys();
        }else
            if(97 == currentState){
                Config.leftCommand = ScreenAssets.getMode();
                
                
                if(model.getCaption().length() > 0){
                    if(Config.leftCommand == -1){
                        Config.rightCommand = 42;
                        Config.leftCommand = 18;
                    }else{
                            Config.rightCommand = 18;
                    }
                }else{
                    Config.rightCommand = savedCommand;
                }
                
            }else
                if(96 == currentState ){
                    // In state 96 a non-empty label gives the 18/42 pair. An empty label restores
                    // the record's right command and hides the left one with -1.
                    if(model.getLabel().length() >0){
                        Config.rightCommand = 42;
                        Config.leftCommand = 18;
                    }else{
                        Config.rightCommand = savedCommand;
                        Config.leftCommand = -1;
                    }
            }else
                if( 91 == currentState ){
                    banner.updateSoftKeys();
                }else
                    if(101 == currentState){
                        // In popup state the popup is notified through onHide rather than the
                        // commands being set here.
                        popup.onHide();
                    }

            if(model != null){
                model.show();
            }
    }
    
    
    
    /**
     * Only stores the limits. They reach the model on the next setupInput, when the input field
     * gains focus.
     */
    public void setLayout(short minLen, short maxLen,
            float minVal, float maxVal,
            String start, boolean isMultiline){
        minLength = minLen;
        maxLength = maxLen;
        minValue = minVal;
        maxValue = maxVal;
        hint = start;
        multiline = isMultiline;
    }
    
    
    
    public void removeItem(int index, String value){
        list.removeItem(index,value);
    }

    
    
    /**
     * Focus moves to the popup only if it accepts the prompt. nextState is kept so closing it can
     * restore focus.
     */
    public void showPrompt(byte command, String text){
       
        if(popup.showPrompt(command,text))
            currentState = 101;
    }

    
    public void showLoading() {
        popup.showLoading();
    }
    
    public void select(String item) {
        
        list.select(item,-3);
    }
    
    

    /**
     * Starts in-place editing of a row. The label becomes both the model's hint and text, and
     * state 96 is set in both fields so restoreMode comes back here. The soft keys then become
     * backspace/clear, or the saved command when the label is empty.
     */
    public void editItem(int level, String label) {
        
        model.setHint(label);
        model.setText(label);
        
        nextState= 96;
        currentState = 96;
        model.setMode(currentState);
        
        updateSoftKeys();
    }
    /**
     * nextState is left alone so onHintBoxClosed can return focus to where it was.
     */
    public void showHintBox(boolean canOpen){        
        currentState = 101;
        popup.showHintBox(canOpen);
    }


    /**
     * Returns every part and field to its starting value and drops the native form and text box.
     * State 0 ignores keys until setModel picks a focus. The listener's pending action is also
     * cleared.
     */
    private void reset(){
        model.update();
        list.clear();
        banner.reset();
        
        popup.reset();
        
        
       if(form != null){
            form.deleteAll();
            form = null;
       }
       
       if(textBox != null){
            textBox = null;
        }

        itemIndex = -1;
        inputType = 0;
        cursorOffset = 0;
        lineCount = 1;
        hasInput = false;
        
        editable = false;
        pendingFinish = false;
        
        inputTop = 0;
        
        currentState = 0;
        savedCommand = 0;
        
        nextState = 0;
        
        dateField = null;
        
        Services.getListener().setPendingAction(false);
    }
    
    
       public void setOption(String option, boolean valid){
            model.addEntry(option,valid);
        }
    


      /**
       * Builds the screen from a record. It starts from visibleRows and titleHeight, and a title
       * takes one row and adds footerHeight to the top. The input field takes one row above the
       * soft-key bar, a second line takes another row, and a banner takes one more. Focus goes to
       * the input field first, but items override that and give focus to the list.
       */
      public void setModel(EntrySnapshot record){
          
          reset();

          remainingRows = Config.visibleRows;
          short top = Config.titleHeight;


          try{

              text = record.getTitle();
              
              editable = record.isEditable();
              
              if(text != null){
                  remainingRows--;
                  top += Config.footerHeight;
                  itemIndex = record.getUsedLength();
                  if(itemIndex >= 0){
                      // With a used length the footer is truncated to leave room for a "160/160"
                      // counter. Otherwise it is truncated with no reserve.
                      DialogRenderer.footerText = DialogRenderer.truncateLabel(text,"160/160",0);
                  }else{
                    DialogRenderer.footerText = DialogRenderer.truncateLabel(text,"",0);
                  }
              }

            inputType = record.getInputType();

            hasInput  = record.hasInput();

            if(hasInput){
                
                // Called before layout whenever the record has an input field, ahead of inputTop
                // and setLayout.
                model.finish();
                
                inputTop = (short)(Config.screenHeight - (Config.softKeyBarHeight+Config.rowHeight));
                setLayout( record.getMinWidth(), record.getMaxWidth(), record.getMinValue(), record.getMaxValue(),    record.getHint(), record.isDollarAllowed());

                remainingRows--;
                
                if(record.hasSecondLine()){
                    lineCount = 2;
                    remainingRows--;
                    // A second line raises the field by 6 + (2 * fontHeight - rowHeight). With
                    // screenHeight 320, soft-key bar 30, rowHeight 20 and font 16, inputTop goes
                    // from 270 to 252, and a banner then lowers it to 232.
                    inputTop -= 6+((2*DialogRenderer.font.getHeight())-Config.rowHeight);
                }else{
                    lineCount = 1;
                }

            }

            if(record.getBannerText() != null){
                remainingRows--;
                inputTop -= Config.rowHeight;
                banner.show(
                        record.getBannerText(),
                        record.getBannerLevel(),
                            record.getCommand(),
                            false);
                
            }

            if(hasInput){

                currentState = 97;
                nextState= 97;
                
                // The input limits are pushed to the model here. List focus below replaces them
                // when items exist.
                setupInput();

            }
            
            // The list receives the raw items together with trimmed display versions. trimItems
            // runs each item through the model, which overwrites the model's text.
            list.setItems(null, record.getItems(), trimItems(record.getItems()),record.getIndices(),null,false);
            if(list.hasItems()){
                currentState = 95;
                nextState= 95;
                setupSelect();
             }

        }catch(Exception e){
              // A loading failure is logged, and list layout and soft keys still run afterwards.
              Log.write("EntryCanvas load "+e.toString()+e.getMessage());
            }

         list.setLayout(top,remainingRows,record.getCommand());
         
         Config.leftCommand = ScreenAssets.getMode();
         // The record's command becomes both the live right command and savedCommand, which
         // updateSoftKeys puts back whenever the caption or label is empty.
         savedCommand =  Config.rightCommand = record.getCommand();
         model.show();
         updateSoftKeys();
         
         // Items, or no input field, force list focus. Otherwise an editable auto-edit record sets
         // pendingFinish, and paint then opens the editor once.
         if(list.hasItems() || !hasInput){
            currentState = 95;
            nextState= 95;
         }else if(editable && record.isAutoEdit()){
             pendingFinish = true;
         }

         ShorthandCanvas.enableRender();
    }
    
    
   
    /**
     * Puts the model in input mode 97 with the record's limits, used length, type, editable flag
     * and multiline flag.
     */
    private void setupInput(){
            model.setMode((byte)97);
            model.setLayout(minLength,maxLength,minValue,maxValue,hint,itemIndex,inputType,editable, multiline);
    }
    
    
    
    /**
     * Puts the model in list mode 100 with open limits: length 0 to 32767, values up to
     * Float.MAX_VALUE, no hint, index -1, not editable.
     */
    private void setupSelect(){
            model.setMode((byte)100);
            model.setLayout((short)0, (short)32767,0,Float.MAX_VALUE,null,-1,inputType,false,true);
    }
    
    
    
    /**
     * Returns null for a null or empty list and for numeric types 3 and 4. For other types each
     * item is trimmed, loaded into the model without showing it, and replaced by the caption the
     * model derives. onBack runs once after the loop.
     */
    private String[] trimItems(String[] optionList){
        String[] result = null;
        int count;
        
        if(optionList != null && optionList.length > 0){
            count = optionList.length;
            
            if(inputType != 4 && inputType != 3 ){
                
                result = new String[count];
                System.arraycopy(optionList,0,result, 0, count);

                for(int i = 0;i<count;i++){
                    result[i] = result[i].trim();
                   
                    model.setText(result[i]);
                    model.setValue(result[i]);
                    model.setVisible(false);
                    result[i] = model.getCaption();
                }
                model.onBack();
            }
            
        }
        
        return result;
    }
    
        
    
    public void release(){
        try{
            // Reset errors are logged so releasing the screen does not throw.
            reset(); 
        }catch(Exception e){
            Log.write("Entry Canvas Unload Error "+e.toString());
        }
    }
    
    
    
   /**
    * Applies a native-screen command and returns a result code. A non-editable record (the date
    * form) takes the formatted date on command 0, drops the form and returns 3. An editable record
    * returns 1 for command 1 after storing the trimmed text as title, 0 for command 2 after
    * clearing the box, and 2 otherwise. For example, with the music flag on, command 0 becomes 1,
    * so the text is taken and 1 is returned.
    */
   public byte mapKey(byte command){
        byte result = 3;
        
        try{
                if(!editable){
                    if(command == 0){
                        // The date's millisecond time is passed as a decimal string to
                        // TextUtil.formatDate, and the trimmed result becomes the model title.
                        String date = TextUtil.formatDate(""+dateField.getDate().getTime());
                        model.setTitle(date.trim());
                    }
                    if(form != null){
                        form.deleteAll();
                        form = null;
                    }
                }else{
                    // swapped soft-key layout
                    if(Config.musicEnabled){
                        if(command == 0){
                            command = 1;
                        }else if(command == 1){
                            command = 0;
                        }
                    }
                    if(command == 1){
                        model.setTitle(textBox.getString().trim());
                        textBox = null;
                        result = 1;
                    }else if(command == 2){
                        // Command 2 empties the box and keeps it current, returning early without
                        // clearing display or refreshing soft keys.
                        textBox.setString(""); 
                        display.setCurrent(textBox);
                        return 0;
                    }else
                        result = 2;

                }
        }catch (Exception ex) {
                // Failures are logged, and display is still cleared and soft keys refreshed below.
                Log.write("Command Action Exception "+ex.toString());
            }

        display = null;
        updateSoftKeys();
        
        return result;
    }
  



    public void onHintBoxClosed(boolean restore, boolean open) {
        // When restoring, focus returns to the saved nextState before the main handler learns
        // whether to open.
        if(restore){
            currentState = nextState;
            updateSoftKeys();
        }
         Services.getMain().onHintBoxClosed(open);
         
    }



    public void onSoftKey(byte option) {

         // Option 42 clears the field only when returning to state 97 or 96. Other options restore
         // focus first and then report the option with context: the input text, the selected row,
         // or null for an empty list or the banner.
         if(option == 42){
             if(nextState == 97 ||
                     nextState == 96){
                 
                model.clearField(nextState);
                restoreMode();
              }
        }else
            
            if(nextState == 97){

                restoreMode();
                Services.getMain().onItemOption(0,model.getText(),option);

            }else if(nextState == 95){
                restoreMode();
                if(list.hasItems()){
                       Services.getMain().onItemOption(list.getSelectedId(),list.getText(),option);
                }else{
                    Services.getMain().onItemOption(0,null,option);
                }
            }else if(nextState == 91){
                restoreMode();
                Services.getMain().onItemOption(0,null,option);
                
            }
   }

   
    public void onDialogDone(boolean confirmed,byte action,boolean restore){
        if(restore){
            // Focus is restored before dispatch so the main handler sees the screen in its
            // restored state.
            currentState = nextState;
            updateSoftKeys();
        }
        
        Services.getMain().dispatchAction(confirmed, action);
        
    }
    
    public void restoreMode(){
        currentState = nextState;
        
        // Returning to state 96 calls editItem again with the selected row's text, reloading the
        // draft from the list.
        if(nextState == 96){
        
        editItem(list.getSelectedId(), list.getText());
        }
        updateSoftKeys();
        
    }
    
    public void setState(int state){
        // Forwards a key-release state to the popup. 0 is sent before most edits, and 2 after a
        // failed commit on a non-editable record.
        popup.onKeyRelease(state);
    }
    
public boolean appendSearchKey(int keyCode) {
        return model.isKeyEnabled( keyCode);
    }



    public String getSearchPrefix() {
        return model.getSearchPrefix();
    }



    /**
     * Only mode 93 is handled, by opening that popup action and moving focus to it. Other modes do
     * nothing.
     */
    public void showScreen(byte mode) {
        
        if(mode == 93){
            currentState = 101;
            popup.onAction((byte)93);
        }
        
    }



    public String getAltSearchPrefix() {
        return model.getAltSearchPrefix();
    }


public void onNoMatch() {
        model.onFocus();
    }



    public void selectItem(int index, String text) {
        
        // Reports the list's own selection only while the list has focus. An empty list reports id
        // -2 with null text.
        if(currentState == 95){
            if(list.hasItems()){
                Services.getMain().onItemSelected(list.getSelectedId(),list.getText());
            }else{
                Services.getMain().onItemSelected(-2,null);
            }
        }

    }



    /**
     * Repeats the setModel layout with the current flags and banner.isActive. Unlike setModel, it
     * counts the title row from a non-null footerText, and lineCount stays as it was. The list is
     * resized before the popup is told.
     */
    public void sizeChanged(boolean toggled) {
        
        remainingRows = Config.visibleRows;

        short top = Config.titleHeight;


            if(itemIndex >= 0){
                  DialogRenderer.footerText = DialogRenderer.truncateLabel(text,"160/160",0);
            }else{
                DialogRenderer.footerText = DialogRenderer.truncateLabel(text,"",0);
            }

            if(DialogRenderer.footerText != null){
                  remainingRows--;
                  top += Config.footerHeight;
              }


              if(hasInput){

                  remainingRows--;

                  inputTop = (short)(Config.screenHeight - (Config.softKeyBarHeight+Config.rowHeight));
                  if(lineCount == 2){

                     remainingRows--;
                    // Same lift as setModel: for example, 270 - (6 + 32 - 20) = 252 for font
                    // height 16 and rowHeight 20.
                    inputTop -= 6+((2*DialogRenderer.font.getHeight())-Config.rowHeight);

                  }


              }

              if(banner.isActive()){

                  remainingRows--;
                  inputTop -= Config.rowHeight;
                }

            list.resize(top,remainingRows);
        
         popup.sizeChanged();

    }



    public void onCharTyped(char c, boolean restore, boolean insert) {
        // Focus is restored before the character is inserted so setChar receives the restored
        // state.
        if(restore){
            currentState = nextState;
            updateSoftKeys();
        }
        if(insert){
            model.setChar(currentState,c);
        }
        
    }


}
