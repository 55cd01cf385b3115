/*
 * Turns phone keypad presses into text using multi-tap entry, where repeated presses of one key
 * cycle through that key's letter group. Keys enter through typeKey for the main field
 * (activeField 97), typeDraftKey for the alternate field (96) and isKeyEnabled for the pending
 * prefix (100). All three go through translateKey, which calls either selectKeyGroup or
 * keyToDigit. A cycled letter is only shown in displayText or altDisplayText until clearSelection
 * commits it; a different key, a cursor move, backspace or the cycle timer triggers that commit.
 * The timers only set the cycleState, commitState and repeatState flags, and the work happens when
 * updateCursor or updateSearchPrefix later sees a flag equal to 0. The listener from setModel must
 * be set before keys arrive, because many error paths call listener.setState(2) without checking
 * for null.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;

public class MultiTapEditor  implements ScreenController {
   /**
    * Subtracted from key codes in translateKey, so KEY_NUM2 maps to index 0 ("abc") and KEY_NUM9
    * maps to index 7 ("wxyz").
    */
   private byte keyOffset=Canvas.KEY_NUM2;
   private final String[] letterGroups={"abc","def","ghi","jkl","mno","pqrs","tuv","wxyz"};
   /**
    * Each group ends with its key's own digit, so pressing key 5 four times cycles j, k, l, 5.
    */
   private final String[] letterGroupsWithDigits={"abc2","def3","ghi4","jkl5","mno6","pqrs7","tuv8","wxyz9"};
   /**
    * Chosen by setLayout; selectKeyGroup indexes into it and returns "" for any index past its
    * end.
    */
   private String[] activeGroups   =   null;
   /**
    * Characters that the current key cycles through; empty when no letter is pending.
    */
   private String currentGroupText ="";

   private boolean locked=false;
   /**
    * Type 1 allows letters only and type 2 allows letters with digits. Types 0, 3, 4 and 6 go
    * through insertNumericDigit, types 3 and 4 are rendered by formatGrouped, and type 5 opens the
    * date picker.
    */
   private int inputType=0;
   /**
    * Index into text once the formatting separators are removed; set and used only by deleteChar.
    */
   private  int textPos=0;
   /**
    * Key whose group is cycling; -1 makes the next press of any key start a new character instead
    * of advancing the cycle.
    */
   private int lastKey=-1 ;
   private int cycleIndex=0;
   /**
    * True from the first press of a key until clearSelection commits or clearComposition discards
    * the shown letter.
    */
   private boolean cyclePending=false;
   /**
    * Committed characters, while displayText is what gets drawn and may also hold the pending
    * letter, grouping separators or '*' masking; altText and altDisplayText play the same roles
    * for field 96.
    */
   private  String text="";
   private String displayText="";
   private String altText="";
   private String altDisplayText="";
   private short minLength;
   private short maxLength;
   private float minValue;
   private float maxValue;
   /**
    * Toggled between '|' and ' ' by toggleCursorChar on each repeat-timer tick, which makes the
    * cursor blink.
    */
   public char cursorChar='|';
   // 97: main text, 96: alternate text, 100: pending prefix
   private byte activeField;
   /**
    * A non-null value makes isReady true and makes getText return resultText; setVisible also uses
    * it as a per-character mask.
    */
   private String format=null;
   /**
    * -1 turns off the shared budget; any other value is added to the text length and checked
    * against 160 total characters.
    */
   private int existingLength=-1;
   private Timer cycleTimer=null;
   private Timer repeatTimer=null;
   private Timer commitTimer=null;
   private int cursorPos=0;
   private int altCursorPos=0;

   /**
    * When false, a '$' coming from a key cycle or from setChar is not inserted.
    */
   private boolean allowSpecial=true;
   /**
    * While false, toggleCursorChar holds the cursor blank, so it stops blinking while a
    * multi-letter cycle waits to commit.
    */
   private boolean atStart=true;
   /**
    * Committed prefix for field 100; pendingDisplay adds the letter still cycling, and lastKeyText
    * holds the last result of translateKey.
    */
   private String pendingText="";
   private String pendingDisplay="";
   private String lastKeyText="";
   // 0: digits, 1: lower case letters, 2: upper case letters
   private  byte caseMode=1;

   private String inputLabel="abc";
   private StateListener listener=null;
   /**
    * Each flag is -1 when its timer is cancelled and 1 when armed. updateCursor and
    * updateSearchPrefix act only on 0, which no method in this class assigns; the static setters
    * at the end allow other classes to write it.
    */
   private short cycleState=-1;
   private short commitState=-1;
   private short repeatState=-1;

   /**
    * Filled by StringUtil.applyFormat only inside canEnter, hasOption and isActive, so getText
    * returns "" for a formatted field until one of those has run.
    */
   private String resultText="";


   public void setModel(StateListener listener){
      this.listener=listener;
   }

   /**
    * Polled; once the commit flag reads 0, the prefix typed in field 100 and any cycling letter
    * are discarded.
    */
   public void updateSearchPrefix(){
      if(this.commitState==0){
          clearComposition();
      }    
   }

   /**
    * Polled; commits the cycling letter once the cycle flag reads 0. For the blink, the flag is
    * set back to 1 after each toggle, so each 0 causes exactly one toggle.
    */
   public void updateCursor(){
       if(this.cycleState==0){
          clearSelection();
       }
       if(this.repeatState==0){
          toggleCursorChar();
          this.repeatState=1;
       }
   }

   /**
    * Resets the flag even when no timer exists, so a stale 0 cannot trigger a commit later.
    */
   private void cancelCycleTimer(){
      if(this.cycleTimer!=null){
         this.cycleTimer.cancel();
         this.cycleTimer=null;
      }     
      this.cycleState=-1;
   }

   /**
    * One-shot 1000 ms timer that does not cancel an earlier one; selectKeyGroup clears the old
    * timer first, through clearSelection for a new key or through cancelCycleTimer for a repeat
    * press.
    */
   private void startCycleTimer(){
      this.cycleTimer=new Timer();   
      this.cycleTimer.schedule(new PollTask(this),1000);
      this.cycleState=1;
   }
   
   private void cancelCommitTimer(){
      if(this.commitTimer!=null){
         this.commitTimer.cancel();
         this.commitTimer=null;
      }     
      this.commitState=-1;
   }

   /**
    * One-shot 2000 ms timer; it cancels the previous one first, so only the last key of the prefix
    * counts.
    */
   private void startCommitTimer(){
      this.cancelCommitTimer();    
      this.commitTimer=new Timer();     
      this.commitTimer.schedule(new ResetTask(this),2000);
      this.commitState=1;
   }    
    
    
   private void cancelRepeatTimer(){
      this.repeatState=-1;
      if(this.repeatTimer!=null){
         this.repeatTimer.cancel();
         this.repeatTimer=null;
      }
   }

    /**
     * Fixed-rate timer that fires every 300 ms after an initial 300 ms delay, driving the cursor
     * blink.
     */
    private void startRepeatTimer(){
       this.cancelRepeatTimer();       
       this.repeatTimer=new Timer();
      
       this.repeatTimer.schedule(new ResetTask2(this),300,300);
       this.repeatState=1;

   }

   /**
    * Types 1 and 2 start in lower-case letter mode, and all other types start in digit mode with
    * label "123". Type 6 then overrides the caller's limits with a length of 1 to 11 and a value
    * of 1 to 9999999.
    */
   public void setLayout(short minSize,short maxSize,float minValue,float maxValue,String format,int existingSize,int inputType,boolean locked,boolean allowSpecial){
      
      this.allowSpecial=allowSpecial;
      this.minLength=minSize;
      this.maxLength=maxSize;
      this.minValue=minValue;
      this.maxValue=maxValue;
      this.format=format;
      this.existingLength=existingSize;
      this.inputType=inputType;
      this.locked=locked;
      if(inputType==1){
         this.caseMode=1;
         this.inputLabel="abc";
         this.activeGroups=letterGroups;
      }else if(inputType==2){
         this.caseMode=1;
         this.inputLabel="abc";
         this.activeGroups=this.letterGroupsWithDigits;
      }else{
          this.caseMode=0;
          this.inputLabel="123";
          this.activeGroups=this.letterGroupsWithDigits;
      }
      if(inputType==6){
         this.minLength=1;
         this.maxLength=11;
         this.minValue=1;
         this.maxValue=9999999;
      }
   }


   public boolean isReady(){
      if(this.format!=null) {
         return true;
      }  
      return false;
   }

   /**
    * onBack empties the main field; onNext empties the draft field; onFocus drops any uncommitted
    * letter and the prefix without committing them.
    */
   public void onBack(){
      this.text="";
      this.displayText="";
      this.resultText="";
      this.cursorPos=0;
   }

   public void onNext(){
      this.altText="";
      this.altDisplayText="";
      this.altCursorPos=0;
   }

   public void onFocus(){
      this.clearComposition();
   }

   public int getCursor(){
      return this.cursorPos;
   }

   public int getDraftCursor(){
      return this.altCursorPos;

   }


   /**
    * Only 96, 97 and 100 are handled as fields; with any other value, show sets an empty label and
    * clearSelection commits nothing.
    */
   public void setMode(byte mode){

      this.activeField=mode;
   }

   /**
    * The offset is added without clamping, so callers must keep the cursor within 0 to the field
    * length.
    */
   public void shiftDraftCursor(int offset){
      this.altCursorPos+=offset;
   }

   public void shiftCursor(int offset){
      this.cursorPos+=offset;
   }

   public String getDraft(){
        return this.altText;
   }

   public String getText(){
      if(this.format!=null){
         return this.resultText;
      }
      return this.text;
   }

   public void setText(String s){
      this.text=s;
   }

   public String getLabel(){
      return this.altDisplayText;
   }

   public void setHint(String s){
      this.altDisplayText=s;
   }


   public String getCaption(){
      return this.displayText;

   }

   public void setValue(String msg){
      this.displayText=msg;
   }

   public String getModeLabel(){
      return this.inputLabel;
   }

   /**
    * Includes the letter still cycling, while getAltSearchPrefix returns only committed prefix
    * characters.
    */
   public String getSearchPrefix() {
      return this.pendingDisplay.toLowerCase();
   }

   public String getAltSearchPrefix(){
      return this.pendingText.toLowerCase();
   }

   /**
    * Commits the cycling character into the active field, upper-casing it in caseMode 2. In field
    * 97, selectKeyGroup already advanced the cursor when the cycle began, so the letter goes at
    * cursorPos-1: with text "ab", cursor 2 and key 2 pressed, the cursor becomes 3 and 'a' is
    * inserted at index 2, giving "aba". A refused '$' pulls the cursor back to that slot instead.
    * In field 100 the letter is appended to pendingText and the commit timer restarts.
    */
   public void clearSelection(){
      boolean refused=false;

      try{
          this.cancelCycleTimer();
         // The check on cycleIndex keeps charAt in range.
         if(this.currentGroupText.length()>0 && this.cyclePending&& this.currentGroupText.length()>this.cycleIndex ){
             this.cancelCommitTimer();  
             char commitChar=this.currentGroupText.charAt(this.cycleIndex);
             if (this.caseMode == 2){
                 commitChar = Character.toUpperCase(commitChar);
             }
             
             int insertPos=0;
             if(97==this.activeField){
                 if(this.cursorPos>0){
                     insertPos=this.cursorPos-1;
                 }
                 if(this.allowSpecial==false && '$'==commitChar){
                    this.cursorPos=insertPos;
                    refused=true;                     
                 }else{
                    this.text = this.insertAt(this.text, new StringBuffer(String.valueOf(commitChar)).toString(), insertPos);
                 }
                 this.displayText=this.text;
                 this.setVisible(true);
             }else if(96==this.activeField){
                 if(this.altCursorPos>0){
                     insertPos=this.altCursorPos-1;
                 }
                 if(this.allowSpecial==false &&'$'==commitChar ){
                     this.altCursorPos=insertPos;
                     refused=true;
                 }else{
                     this.altText=this.insertAt(this.altText,new StringBuffer(String.valueOf(commitChar)).toString(),insertPos);
                 }            
                 this.altDisplayText=this.altText;
                 
             }else if(100==this.activeField){
                 this.pendingText=new StringBuffer(String.valueOf(this.pendingText)).append(String.valueOf(commitChar)).toString();
                 this.pendingDisplay=this.pendingText;
                 this.cancelCommitTimer(); 
                 this.startCommitTimer();
             }
         }
       }catch(Exception e){
     
       }
      // These resets run even after a swallowed exception, so a failed commit still clears the
      // cycle. The refusal signal is sent only after the state is clean.
      this.cyclePending=false;          
      this.lastKey=-1;
      this.cycleIndex=0;
      this.currentGroupText="";
      this.atStart=true;
       if(refused){
           this.listener.setState(2);
       }
   }

   /**
    * Unlike clearSelection, this discards the cycling letter and also empties the prefix of field
    * 100.
    */
   private void clearComposition(){
      this.cancelCycleTimer();
      this.cancelCommitTimer();    
      this.currentGroupText="";
      this.cycleIndex=0;
      this.lastKey=-1;
      this.atStart=true;
      this.cyclePending=false;
      this.pendingDisplay="";
      this.pendingText="";
      
   }

   /**
    * Here key is either a raw code (zeroKey, KEY_NUM1, noIndex) or an index into activeGroups. A
    * new key commits the previous letter, loads its group and advances the cursor once to reserve
    * a slot for the letter. A repeat press advances cycleIndex and wraps: on "abc", presses 1 to 3
    * give a, b, c and press 4 gives a again. The cycle timer restarts each time, so the letter
    * commits 1000 ms after the last press.
    */
   private String selectKeyGroup(int key){
       this.cancelCommitTimer();
      if(key!=this.lastKey){
         this.clearSelection();   
         this.lastKey=key;
         this.cycleIndex=0;
         if(key==GameConstants.zeroKey){
            this.currentGroupText=GameConstants.zeroKeyChars;
         }else if(key==Canvas.KEY_NUM1){
            this.currentGroupText=GameConstants.charTable;
         }else if(key==GameConstants.noIndex){
            this.currentGroupText=GameConstants.emptyText;
         }else{

             // Only the upper bound is checked here; translateKey filters out negative indexes
             // before calling.
             if(this.activeGroups.length<=key){
                 this.atStart=true;
                 return "";
             }
             this.currentGroupText=this.activeGroups[key];
         }
         this.cyclePending=true;
       
         if(96==this.activeField){
             this.altCursorPos++;
         }else if(97==this.activeField){
            this.cursorPos++;
         }   
      }else{
          this.cancelCycleTimer();
          this.atStart=true;      
          this.cycleIndex++;
          if(this.currentGroupText.length()<=this.cycleIndex){
             this.cycleIndex=0;     
          }   
      }
      // A one-character group cannot cycle, so lastKey is cleared and the next press of the same
      // key starts a new character.
      if(this.currentGroupText.length() == 1){
         this.lastKey=-1;//do not support double press for double character
         this.atStart=true;
      }else{
          this.atStart=false;
      }
      this.startCycleTimer();
      if(this.currentGroupText.length()>this.cycleIndex ){
         return new StringBuffer(String.valueOf(this.currentGroupText.charAt(this.cycleIndex))).toString();
       }else{
          return "";
       }
   }

   /**
    * In digit mode, KEY_NUM7 minus KEY_NUM0 gives 7, which returns "7". '*' and '#' return ""
    * silently, and any other code signals the listener. The commit timer is cancelled because
    * isKeyEnabled restarts it after appending the digit.
    */
   private String keyToDigit(int keyCode) {
     
   if(keyCode>=Canvas.KEY_NUM0 && keyCode<=Canvas.KEY_NUM9 ){
        this.cancelCommitTimer();
      keyCode-=Canvas.KEY_NUM0;
      return new StringBuffer(String.valueOf(keyCode)).toString();

   }else if (keyCode==Canvas.KEY_STAR || keyCode==Canvas.KEY_POUND){
       return "";
   }else{
       listener.setState(2);
       return "";
   }

   }

   /**
    * Routes one key to a character string, which is empty when the key adds nothing. '#' switches
    * case mode, committing any cycling letter first. In digit mode on field 100 it instead
    * restarts the commit timer, so the prefix survives the switch. A letter key is mapped by
    * subtracting keyOffset: code 53 minus 50 gives 3, which selects "jkl".
    */
   private String translateKey(int keyCode) {
      this.lastKeyText="";
      try {
         if (keyCode == GameConstants.poundKey) {
            if (this.caseMode != 0) {
               this.clearSelection();
            } else {
                if(100==this.activeField){             
                   this.cancelCommitTimer();
                   this.startCommitTimer();    
                }    
            }
            this.cycleCaseMode(keyCode);
           
         } else if (this.caseMode == 0) {
            this.lastKeyText = this.keyToDigit(keyCode);
         } else if (keyCode == Canvas.KEY_NUM1) {
             if(this.inputType==1){
                 this.clearSelection();

             }else{
                 this.lastKeyText = this.selectKeyGroup(keyCode);
             }
         } else if (keyCode == GameConstants.zeroKey) {
             // Writes a shared static before cycling: type 1 gets only a space on key 0, and other
             // types get a space followed by '0'.
             if(inputType==1){
                 GameConstants.zeroKeyChars=" ";             
             }else{
                 GameConstants.zeroKeyChars=" 0";
             }     
             this.lastKeyText = this.selectKeyGroup(keyCode);
         } else if (GameConstants.noIndex > 0 && keyCode == GameConstants.noIndex) {
             if(this.inputType==1){
                 this.clearSelection();
                 listener.setState(2);
             }else{
                 this.lastKeyText = this.selectKeyGroup(keyCode);
             }   
         } else {
            int j = keyCode -  this.keyOffset;
            if (j >= 0) {
               this.lastKeyText = this.selectKeyGroup(j);
               if (this.caseMode == 2) {
               this.lastKeyText = this.lastKeyText.toUpperCase();
               }
            } else {
               this.clearSelection();
            }
         }
      } catch (Exception e) {
         Log.debug("Error Occured getKeyValue " + e.toString()+" currsorpos "+this.cursorPos);
      }

      return this.lastKeyText;
   }
   
   /**
    * With field 96 or type 2 the order is 0 → 1 → 2 → 0 (digits, lower, upper). Type 1 skips
    * digits and goes 1 → 2 → 1. For any other type, show then forces caseMode back to 0 on fields
    * 97 and 100.
    */
   public void cycleCaseMode(int keyCode){
      ++this.caseMode;
      if(this.activeField==96 || this.inputType==2){
        if(this.caseMode>2){
            this.caseMode=0;
        }
      }else if(this.inputType==1){
        if(this.caseMode>2){
            this.caseMode=1;
        }else if(this.caseMode==0){
            this.caseMode=1;
        }    
      }
      this.show();
   }


   public void show(){
        if(this.activeField==100 || this.activeField==96 || this.activeField==97){
            if(this.inputType==1 || this.inputType==2 || this.activeField==96){
                if(this.caseMode==0){
                    this.inputLabel="123";
                }else if(this.caseMode==1){
                    this.inputLabel="abc";
                }else if(this.caseMode==2){
                    this.inputLabel="ABC";
                }
            }else{
                this.inputLabel="123";
                this.caseMode=0;
            }
        }else{
            this.inputLabel="";
        }
   }
       
   /**
    * Builds the search prefix for field 100 and returns true only when the key produced a
    * character. In digit mode the digit is appended to pendingText at once and the 2000 ms commit
    * timer restarts. In letter mode pendingDisplay shows the committed prefix plus the cycling
    * letter, and clearSelection appends that letter later.
    */
   public boolean isKeyEnabled(int keyCode){
      boolean toReturn=false;
     
      try {
         if (keyCode >= 0) {
            this.pendingDisplay=this.translateKey(keyCode);  
            if(this.pendingDisplay.length() > 0){
                toReturn=true;
                if(this.caseMode==0){
                    this.pendingText=new StringBuffer(String.valueOf(this.pendingText)).append(this.pendingDisplay).toString();
                    this.pendingDisplay=this.pendingText;
                    this.cancelCommitTimer(); 
                    this.startCommitTimer();
                }else{
                    this.pendingDisplay=new StringBuffer(String.valueOf(this.pendingText)).append(this.pendingDisplay).toString();
                   
                }
            }else{
                this.pendingDisplay=this.pendingText;
            }
         }
      }catch(Exception e){
      }
         
       return toReturn;

   }


   /**
    * Entry point for the main field. A key is accepted only while text is shorter than maxLength
    * and existingLength plus the text length stays under 160. For example, with existingLength
    * 150, a ninth character is allowed, but a tenth is refused because 150 + 10 reaches 160. When
    * the field is full, letter types still accept '#' to change case because that adds nothing;
    * other keys signal the listener.
    */
   public void typeKey(int keyCode){
      
      try {
         if (keyCode < 0) {
            return;
         }  
         
         if(this.locked){
           this.refreshView();
           return;
         }
         
         if (this.inputType == 5) {
            this.listener.showDatePicker();
            return;
         }  

         int existingSize=0;
         if(this.existingLength>=0){
             existingSize=this.existingLength;
         }
         if (this.text.length() < maxLength && (existingSize+this.text.length())<160) {      
             if(this.inputType == 0 || this.inputType == 6 || this.inputType == 4 || this.inputType == 3){
                 this.insertNumericDigit(keyCode);
             }else{
                 this.insertDigit(keyCode);
             }

         } else  {
             this.cancelCycleTimer();
             this.atStart=true;
             if(this.inputType == 0 || this.inputType == 6 || this.inputType == 4 || this.inputType == 3){
                  if (keyCode != Canvas.KEY_STAR && keyCode != Canvas.KEY_POUND) {
                    listener.setState(2);
                  }
             }else{
                 if (keyCode == 0 && this.caseMode != 0) {
                     this.clearSelection();
                     this.cycleCaseMode(keyCode);                          
                 } else if (keyCode == GameConstants.poundKey) {
                     if (caseMode != 0) {
                        this.clearSelection();
                     }
                     this.cycleCaseMode(keyCode);                   
                 }  else {
                     listener.setState(2);
                 }
             }   
         } 

         // Runs while the field holds fewer than two characters, so the soft keys follow the field
         // becoming empty or non-empty.
         if (this.text.length() < 2) {
             this.listener.updateSoftKeys();
         }
      } catch (Exception e) {
      }

   }
   
   /**
    * translateKey runs first and may commit the previous letter and advance cursorPos. A digit
    * goes straight into text. A letter is only placed into displayText, one slot before the cursor
    * where selectKeyGroup reserved space. For example, text "ab" with key 2 pressed twice shows
    * "aba" and then "abb", while text stays "ab". If the limit is reached, text and cursor go back
    * to their state before the key.
    */
   private void insertDigit(int keyCode){
         int existingSize=0;
         if(this.existingLength!=-1){
             existingSize=this.existingLength;
         }
         int lastPos=cursorPos;
         this.lastKeyText=this.translateKey(keyCode);
         if ( this.text.length() < maxLength  && (existingSize+this.text.length())<160){
               int pos=this.cursorPos;
               if(this.lastKeyText.length()>0){
                  
                   if (this.caseMode == 0) {
                        this.text = this.insertAt(this.text, this.lastKeyText, pos);
                        this.displayText = this.text;
                        this.cursorPos++;
                     } else {
                        if (pos == this.cursorPos) {
                         pos--;
                        }
                        
                        this.displayText=this.insertAt(this.text, this.lastKeyText, pos);
                        
                     }
               }else{
                   this.displayText=this.text;
               }
               this.setVisible(true);      
         }else{
             String savedText=this.text;
             this.clearSelection();
             this.displayText=savedText;
             this.text=savedText;
             this.cursorPos=lastPos;
             this.setVisible(true);
             listener.setState(2);
         }

   }
   
   /**
    * Appends when index is at or past the end; otherwise it splits the string, so inserting "c" at
    * index 2 of "abd" gives "abcd".
    */
   private String insertAt(String fieldText,String inserted,int index){
                 
      if(index>=fieldText.length()){
            return new StringBuffer(String.valueOf(fieldText)).append(inserted).toString();
      }


      String prefix=fieldText.substring(0,index);
      String suffix=fieldText.substring(index);
      fieldText=new StringBuffer(String.valueOf(prefix)).append(inserted).append(suffix).toString();
     
       return fieldText;
   }

   /**
    * Maps the display cursor back to an index in the raw text by removing the separators before
    * it. For example, a type 6 display of "12-3" with the cursor at 4 has one '-', so the digit
    * goes at raw index 3. A candidate that fails isValidNumber restores the display and signals
    * the listener.
    */
   private void insertNumericDigit(int keyCode){
       
       if(keyCode>=Canvas.KEY_NUM0 && keyCode<=Canvas.KEY_NUM9 ){
          int pos=this.cursorPos-this.countSeparators();
          if(pos<0){
              pos=0;
          }
          String candidate=this.insertAt(this.text, new StringBuffer(String.valueOf(keyCode-Canvas.KEY_NUM0)).toString(), pos);
             
          if(this.isValidNumber(candidate)){
             this.displayText=candidate;
             this.text=this.displayText;
             this.setVisible(true);
          }else{
             if (keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
                return;
             }
              this.displayText=this.text;
              this.setVisible(true);
             listener.setState(2);
             return;
          }
          // After the first digit the display can be longer than the text: type 3 shows "5" as
          // "0.05", so the cursor jumps to 4 at the end.
          if(this.text.length()==1){//special case for the first characters
              this.cursorPos=this.displayText.length();
          }else {
              if(this.cursorPos!=this.displayText.length()){
                  moveCursor(1,0);
                  this.cursorPos++;            
              }
              
             
          }
          this.displayText=this.text;
          this.setVisible(true);

       }

   }
   
   /**
    * Types 0, 3 and 4 parse the trimmed text as a double, treating empty text as 0, and fail above
    * maxValue or maxLength. With maxValue 100, adding '5' to "10" gives 105 and is refused. Types
    * 1 and 2 check length only, other types pass, and a parse error counts as invalid.
    */
   private boolean isValidNumber(String s){
       boolean toReturn=true;
       try{
           double value=0;
           s=s.trim();
           if(this.inputType==0 || this.inputType==3 || this.inputType==4){
               
               if(s.length() > 0){
                   value=Double.parseDouble(s);
               }

               if(value>maxValue || s.length() > maxLength){
                   toReturn=false;
               }               
           }else if(this.inputType==2 || this.inputType==1){
                if(s.length() > maxLength){
                    toReturn=false;
                }else if(this.inputType==6){
                    
                    if(s.startsWith("1")){
                        if(s.length() > 10){
                            toReturn=false;
                        }                 
                    }else {
                        if(s.length() > 9){
                            toReturn=false;
                        }                 
                    }
                }
           } 
       }catch(Exception e){
         toReturn=false;
       }
       return toReturn;

   }


   /**
    * Accepts when the length lies between minLength and maxLength, and refreshes resultText from
    * the format first.
    */
   public boolean canEnter(int index){
      boolean toReturn=false;

           if(this.text.length()>=minLength && this.text.length()<=maxLength ){
              if(this.format!=null && this.format.length()>0){
                  this.resultText=StringUtil.applyFormat(this.format, this.text);
              }
              return true;
          }
      return toReturn;
   }

   /**
    * Index plays the role of existingLength, so the text fits when index plus its length stays
    * within 160. Empty text counts as 0, and non-numeric text makes parseDouble throw
    * NumberFormatException to the caller.
    */
   public boolean hasOption(int index){
      double value=0;

      if(this. text.length()>0 &&(index+this.text.length()<=160)){
         value=Double.parseDouble(text);
      }


      if(this. text.length()>=minLength && value>=minValue && (index+this.text.length()<=160) ){
         this.setVisible(true);
         if(this.format!=null && this.format.length()>0){
            this.resultText=StringUtil.applyFormat(this.format, this.text);
         }
         return true;
      }
      return false;
   }

   


   /**
    * True for 7 to 11 characters; it also refreshes resultText.
    */
   public boolean isActive(){

        if(this.text.length()>6 && this.text.length() <12 ){
         if(this.format!=null && this.format.length()>0){
            this.resultText=StringUtil.applyFormat(this.format, this.text);
         }
         return true;
      }
      return false;
   }

   /**
    * Counts formatting characters in displayText before the cursor. Type 6 counts '-'. Types 3 and
    * 4 count commas plus one each for '.' and '$', and add 1 or 2 for the leading zeros
    * formatGrouped pads short text with. For example, text "5" shown as "0.05" with the cursor at
    * 4 gives 1 + 2 = 3, so the raw index is 1.
    */
   private int countSeparators(){
            int count=0;
           
            String subText=null;
            if(this.displayText.length()>this.cursorPos){
               subText=this.displayText.substring(0,this.cursorPos);
            }else{
               subText=this.displayText;
            }
            
            int i=0;
            if(6==this.inputType){
                while((i=subText.indexOf("-",i))>=0){
                    count++;
                    i++;
                }
               return count;
            }else if(4==this.inputType || 3==this.inputType){
                while((i=subText.indexOf(",",i))>=0){
                    count++;
                    i++;
                }
                if(subText.indexOf(".")>=0){
                    count++;
                }        
                if(subText.indexOf("$")>=0){
                    count++;
                }
                if(this.text.length()==2)return ++count; //make sure the cursor if over the digit
                if(this.text.length()==1)count+=2; //make sure the cursor if over the digit
            }
            return count;
       }



   /**
    * Passing false sets displayIndex to -1, which masks every '*' position.
    */
   public void setVisible(boolean cursorMode){
       String chars=null;
       String shown=null;
       int displayIndex=0;
       if(this.activeField==96){
           chars=this.altText;
           shown=this.altDisplayText;
           displayIndex=this.altCursorPos;
       }else{
            chars=this.text;
            shown=this.displayText;
            if(cursorMode){
                displayIndex=cursorPos;
            }else{
                displayIndex=-1;
            }

       }
       if(this.inputType==3 || this.inputType==4){
           if(chars.length()>0){
               shown=this.formatGrouped(chars);
           }
       }else if (this.inputType==6){
           this.maxLength=11;

       }else if(this.format!=null && shown.length()>0){
            int len=shown.length();
            StringBuffer buffer=new StringBuffer();
            for (int i = 0; i < len; i++) {
                if(this.format.compareTo("*")!=0 && this.format.charAt(i)!='*' ){
                    if(Character.isDigit(this.format.charAt(i))){
                       buffer.append(shown.charAt(i));
                    }
                }else{
                    if((displayIndex==0 && i==0)|| i==(displayIndex-1)){ //handled zero starting point
                         buffer.append(shown.charAt(i));
                    }else{
                        buffer.append("*");
                    }
                }
            }
            shown=buffer.toString();
       }
       if(this.activeField==96){
            this.altDisplayText=shown;
       }else{
            this.displayText=shown;
            
       }

   }

   /**
    * Treats the last two digits as cents and inserts commas from right to left, so earlier inserts
    * don't shift later positions. "1234567" becomes "12,345.67", "123456" becomes "1,234.56", "12"
    * becomes "0.12" and "5" becomes "0.05". Type 4 adds a leading '$'.
    */
   private String formatGrouped(String rawValue){
      int len=rawValue.length();
      StringBuffer buffer=new StringBuffer(rawValue);

      if(len>5){
         int i=3;
         while((len-2)>i){
            buffer.insert(len-2-i, ",");
            i+=3;
         }
      }else if(len==1){
          buffer.insert(0, "00");
      }else if(len==2){
          buffer.insert(0,"0");
      }
      buffer.insert(buffer.length()-2,"."); //insert decimal before the last two characters
      if(this.inputType==4)buffer.insert(0,"$");
      return buffer.toString();
   }


   /**
    * Null clears the main field; otherwise the text is loaded with the cursor at its end.
    * setStatus does the same for the draft field.
    */
   public void setTitle(String title){
      this.displayText="";
      this.text="";
      this.cursorPos=0;     
      if (title != null) {
         this.displayText=title;
         this.text = title;
         this.cursorPos = this.text.length();
      }
      this.atStart=true;
   }

   public void setStatus(String status){
     
      this.altDisplayText="";
      this.altText="";
      this.altCursorPos=0;     
      if (status != null) {
         this.altDisplayText=status;
         this.altText = status;
         this.altCursorPos = this.altText.length();
      }
      this.atStart=true;
   }

   public char getChar(){
      return cursorChar;
   }

   /**
    * Blinks only when atStart is true; during a multi-letter cycle the cursor stays blank.
    */
   public void toggleCursorChar(){
       if(atStart){
           if(this.cursorChar==' '){
            this.cursorChar='|';
           }else{
            this.cursorChar=' ';
           }
       }else{
           this.cursorChar=' ';
       }
   }

   /**
    * Draft field entry, limited to 30 characters; altDisplayText holds the translated key for a
    * moment. lastPos is read before translateKey: if a new key started a cycle, the cursor has
    * moved, so the letter goes at lastPos. If the same key repeats, the cursor has not moved, so
    * it goes at lastPos-1. For example, "hi" with key 2 pressed twice shows "hia" and then "hib".
    */
   public void typeDraftKey(int keyCode){
       try{
          if(keyCode<0){
             return;
          }
          int lastPos=this.altCursorPos;
          this.altDisplayText=this.translateKey(keyCode);
          if (this.altText.length() < 30) {
            if(this.altText.length()==0){
                this.listener.updateSoftKeys();
            }
            if(this.caseMode!=0){
                int insertPos=lastPos;
                if (this.altDisplayText.length() > 0 && lastPos == this.altCursorPos) {
                   insertPos--;
                }
                this.altDisplayText=this.insertAt(this.altText, this.altDisplayText, insertPos);
            }else{
                if(this.altDisplayText.length() > 0){
                    this.altText=this.insertAt(this.altText, this.altDisplayText, lastPos);
                    this.altCursorPos++;
                }
                this.altDisplayText=this.altText;            
            
            }
         } else {
            String savedText=this.altText;
            this.clearSelection();
            this.altText=savedText;
            this.altDisplayText=savedText;
            if(savedText.length()<lastPos){
                this.altCursorPos=savedText.length();
            }else{
                this.altCursorPos=lastPos;
            }
            listener.setState(2);
         }
       }catch(Exception exp){
     
       }
   }

   /**
    * Loads the draft text with the cursor at its end, selects lower-case letters and restarts the
    * blink timer.
    */
   public void setCaption(String title){
      this.cancelRepeatTimer();
      this.startRepeatTimer();
      this.altDisplayText=title;
      this.altText=title;
      this.altCursorPos=this.altText.length();
      this.caseMode=1;

   }

   
   /**
    * Commits any cycling letter before clearing field 96 or 97; with any other mode it only
    * commits. Clearing field 97 also makes it the active field.
    */
   public void clearField(byte mode) {
      this.clearSelection();
      if(96==mode){
         this.altDisplayText="";
         this.altText="";
         this.altCursorPos=0;
      }else if(97==mode){
         this.activeField=mode;
         this.displayText="";
         this.text="";
         this.cursorPos=0;
      }
      this.listener.updateSoftKeys();
   }

   /**
    * Committing first means backspace removes the letter just cycled rather than losing it. In the
    * draft, "abc" with the cursor at 2 becomes "ac" with the cursor at 1.
    */
   public void backspace(byte mode) {
         this.clearSelection();
         if(96==mode){
             if(this.altText.length()>0 && this.altCursorPos>0){
                 this.altText=new StringBuffer(String.valueOf(this.altText.substring(0, this.altCursorPos-1))).append(this.altText.substring(this.altCursorPos)).toString();
                 this.altCursorPos--;
             }
             this.altDisplayText=this.altText;   


         }else if(97==mode){
            this.deleteChar();
         }
         this.listener.updateSoftKeys();
   }

   /**
    * A phone number longer than 160 characters raises maxLength to its length.
    */
   public void addEntry(String initialText,boolean isPhoneNumber){
       this.cancelCycleTimer();
       this.displayText="";
       this.text="";
       this.cursorPos=0;
       if(initialText!=null){
          this.displayText=initialText;
          this.text=initialText;
          this.setVisible(true);
          this.cursorPos=this.text.length();
          if(isPhoneNumber && cursorPos>160){
              maxLength=(short)cursorPos; //over ride phone number length
          }
       }
   }

  /**
   * Restarts the cursor blink timer.
   */
  public void finish(){
    this.cancelRepeatTimer();
    this.startRepeatTimer();
  }

   /**
    * In locked mode the text is cut at the new cursor, dropping everything after it. Otherwise the
    * character before the cursor is removed in raw-text terms: display "12-34" with text "1234"
    * and the cursor at 5 moves the cursor to 4, finds one separator, gives textPos 4 and leaves
    * "123". Formatted types with under three characters put the cursor at the end of the padded
    * display.
    */
   private void deleteChar(){

      if(this.inputType==5){
         this.displayText="";
         this.text="";
         this.cursorPos=0;
         return;
      }

       if(this.locked){
          if(this.cursorPos>0){
              this.cursorPos--;            
              this.text=this.text.substring(0,this.cursorPos);
              this.displayText=this.text;
             return;
          }
       }else if (this.text.length()>0 && this.cursorPos>0){
           cursorPos--;
           textPos=cursorPos+1-countSeparators();
           if(textPos>0){
             this.text=new StringBuffer(String.valueOf(this.text.substring(0, textPos-1))).append(this.text.substring(textPos)).toString();
           }
           this.displayText=this.text;
           this.setVisible(true);         
           moveCursor(-1,0);
            
            if(this.inputType==2 || this.inputType==1 || this.inputType==0 ){
                    //don't lock the cursor at the end 
            }else if(this.text.length()<3){
                cursorPos=this.displayText.length();

                }
      }
   }
   
   /**
    * Moves cursorPos one more step when it lands on a formatting character. oldIndex 0 comes from
    * typing and deleting, which check commas only at fixed positions offset by one for '$'.
    * oldIndex 1 comes from the arrow keys, which skip any '.' or ','. Past the end of the display,
    * the cursor snaps to the end.
    */
   private void moveCursor(int increment,int oldIndex){
        int index=this.cursorPos;  
        if(index>0 && increment < 0){
            index+=increment;
        }
        if(this.displayText.length()>index){
            if(6==this.inputType){
                if(this.displayText.charAt(index)=='-'){//move the cursor to the other side of the seperator
                    this.cursorPos+=increment;
                }
            }else if(inputType == 3 || inputType == 4){
                if(oldIndex==0){
                    int prefix=0;
                    if(this.inputType==4){
                        prefix=1;
                    }
                    if(increment>0 && this.cursorPos > 1+prefix){
                        if(this.displayText.charAt(1+prefix)==','){
           
                          this.cursorPos+=increment;
                        }
                    }else if(increment<0 && this.cursorPos >3+prefix ){
                        if(this.displayText.charAt(3+prefix)==','){           
                          this.cursorPos+=increment;
                        }
                    }
                }else{
                    if(this.displayText.charAt(index)=='.'|| this.displayText.charAt(index)==','){    
                        this.cursorPos+=increment;
                    }
                }
            }
        }else{
            this.cursorPos=this.displayText.length();
        }
   }

   /**
    * For formatted types with one character, a type 4 display such as "$0.05" has length 5, so the
    * cursor moves only from that end position. At position 0, atStart is set so the cursor blinks.
    */
   public void cursorLeft() {
      if(97==this.activeField){
         if(this.locked){
           this.refreshView();
           return;
         }
         if(5==this.inputType){
             //do nothing(no move for currency)
         }else  if(this.cursorPos>0){
            if(this.inputType==2 || this.inputType==1 || this.inputType==0){
                this.clearSelection();
                this.cursorPos--;
            }else{            
                if(this.text.length()>1){
                    this.cursorPos--;
                    moveCursor(-1,1);
                }else if(this.cursorPos==5){
                       this.cursorPos--;
                }          
            }
         }else{
             this.atStart=true;
         }

      }else if(this.altCursorPos>0){
         this.clearSelection();
         this.altCursorPos--;
      }
   }

   /**
    * With the cursor at the end of a pending letter, such as text "ab" shown as "aba" with the
    * cursor at 3, the display is longer than the text, so the letter is committed.
    */
   public void cursorRight() {
      if(97==this.activeField){
         if(this.locked){
            this.refreshView();
            return;
         }
         if(5==this.inputType){   
         }else if(this.displayText.length()>this.cursorPos){
            if(1==inputType || this.inputType==2 || this.inputType==0){
                this.clearSelection();
                this.cursorPos++;
            }else{
                moveCursor(1,1);
                this.cursorPos++;
            }
         }else if(this.displayText.length()>this.text.length()){
              this.clearSelection();
         }
      }else{
         if(this.altCursorPos<this.altDisplayText.length() ){
            this.clearSelection();
            this.altCursorPos++;
         }
      }
   }

   /**
    * Reports the maximum length capped by the 160 budget: maxLength 100 with existingLength 120
    * gives 40. A negative result becomes 1.
    */
   public void refreshView(){
       short maxLen=this.maxLength;
        if(this.existingLength>=0){
                 if((maxLen+this.existingLength)>160){
                       maxLen=(short)(160-this.existingLength);
                 }
                 if(maxLen<0)maxLen=1;
           }
      listener.onInput(maxLen, (byte)inputType, this.isReady());
   }
   
  /**
   * With existingLength 20 and a five-character display this gives "25/160"; it returns null when
   * no budget is tracked.
   */
  public String getStatusText(){
      if(this.existingLength>=0){
          return new StringBuffer(String.valueOf((this.existingLength+this.displayText.length()))).append("/").append(String.valueOf(160)).toString();
      }   
      return null;
  }

   /**
    * Resets everything to defaults and restarts the blink timer. maxLength becomes 0, so typeKey
    * refuses every key until setLayout sets limits again.
    */
   public void update(){

      this.cancelCommitTimer();
      this.cancelCycleTimer();
      this.startRepeatTimer();
      this.atStart=true;
      this.lastKey=-1 ;
      this.cycleIndex=0;
      this.cursorChar='|';
      this.inputLabel="abc";
      this.allowSpecial=true;
      this.cursorPos=0;
      this.altCursorPos=0;
      this.cyclePending=false;
      
      this.pendingText="";
      this.pendingDisplay="";
      this.resultText="";
      this.altDisplayText="";
      this.altText="";
      this.displayText="";
      this.text="";
      this.caseMode=1;
      this.maxLength=0;
      this.minLength=0;
      this.maxValue=0;
      this.minValue=0;
      this.format=null;
      this.existingLength=-1;
   }

 

   /**
    * Inserts a character directly, bypassing multi-tap, after committing any cycling letter; a
    * disallowed '$' is dropped without a signal. For field 100 the character is appended to
    * pendingText and the commit timer restarts.
    */
   public void setChar(byte mode,char ch){
       if(97==mode){
           this.clearSelection();
           if(this.allowSpecial || '$'!=ch){
              this.text=this.insertAt(this.text, new StringBuffer(String.valueOf(ch)).toString(), this.cursorPos);
           
              this.cursorPos++;
              this.displayText=this.text;
              this.setVisible(true);
             if (this.text.length() < 2) {
               this.listener.updateSoftKeys();
             }
          }
       
       }else if (96==mode){
           this.clearSelection();
           if(this.allowSpecial || '$'!=ch){        
               this.altText=this.insertAt(this.altText, new StringBuffer(String.valueOf(ch)).toString(), this.altCursorPos);
            
               this.altCursorPos++;
               this.altDisplayText=this.altText;
               this.setVisible(true);
               if(this.altText.length()<2){
                   this.listener.updateSoftKeys();
               }
           }
       }else{
            this.cancelCommitTimer(); 
            this.pendingText=new StringBuffer(String.valueOf(this.pendingText)).append(ch).toString();
           this.startCommitTimer(); 
       }
   }

   /**
    * Package-level setters and getter that let other classes write the timer flags polled by
    * updateCursor and updateSearchPrefix, and read the active field.
    */
   static void setCycleState(MultiTapEditor editor,short state){
      editor.cycleState=state;
   }

   static void setCommitState(MultiTapEditor editor,short state){
      editor.commitState=state;
   }

   static void setRepeatState(MultiTapEditor editor,short state){
      editor.repeatState=state;
   }

   static byte getActiveField(MultiTapEditor editor){
      return editor.activeField;
   }

}
