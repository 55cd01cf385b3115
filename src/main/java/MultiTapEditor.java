import java.util.Timer;

public class MultiTapEditor  implements ScreenController {
   private byte keyOffset=50;
   private final String[] letterGroups={"abc","def","ghi","jkl","mno","pqrs","tuv","wxyz"};
   private final String[] letterGroupsWithDigits={"abc2","def3","ghi4","jkl5","mno6","pqrs7","tuv8","wxyz9"};
   private String[] activeGroups   =   null;
   private String currentGroupText ="";

   private boolean locked=false;
   private int inputType=0;
   private  int tempCursor=0;
   private int lastKey=-1 ;
   private int cycleIndex=0;
   private boolean cyclePending=false;
   private  String text="";
   private String displayText="";
   private String altText="";
   private String altDisplayText="";
   private short minLength;
   private short maxLength;
   private float minValue;
   private float maxValue;
   public char cursorChar='|';
   // 97: main text, 96: alternate text, 100: pending prefix
   private byte activeField;
   private String format=null;
   private int existingLength=-1;
   private Timer cycleTimer=null;
   private Timer repeatTimer=null;
   private Timer commitTimer=null;
   private int cursorPos=0;
   private int altCursorPos=0;

   private boolean allowSpecial=true;
   private boolean atStart=true;
   private String pendingText="";
   private String pendingDisplay="";
   private String lastKeyText="";
   // 0: digits, 1: lower case letters, 2: upper case letters
   private  byte caseMode=1;

   private String inputLabel="abc";
   private StateListener listener=null;
   private short cycleState=-1;
   private short commitState=-1;
   private short repeatState=-1;

   private String resultText="";


   public void setModel(StateListener h){
      this.listener=h;
   }

   public void onShow(){
      if(this.commitState==0){
          clearComposition();
      }    
   }

   public void onHide(){
       if(this.cycleState==0){
          clearSelection();
       }
       if(this.repeatState==0){
          toggleCursorChar();
          this.repeatState=1;
       }
   }

   private void cancelCycleTimer(){
      if(this.cycleTimer!=null){
         this.cycleTimer.cancel();
         this.cycleTimer=null;
      }     
      this.cycleState=-1;
   }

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

    private void startRepeatTimer(){
       this.cancelRepeatTimer();       
       this.repeatTimer=new Timer();
      
       this.repeatTimer.schedule(new ResetTask2(this),300,300);
       this.repeatState=1;

   }

   public void setLayout(short minSize,short maxSize,float minDigit,float maxDigit,String displayVal,int existingSize,int _inputType,boolean _locked,boolean enablePunc){
      
      this.allowSpecial=enablePunc;
      this.minLength=minSize;
      this.maxLength=maxSize;
      this.minValue=minDigit;
      this.maxValue=maxDigit;
      this.format=displayVal;
      this.existingLength=existingSize;
      this.inputType=_inputType;
      this.locked=_locked;
      if(_inputType==1){
         this.caseMode=1;
         this.inputLabel="abc";
         this.activeGroups=letterGroups;
      }else if(_inputType==2){
         this.caseMode=1;
         this.inputLabel="abc";
         this.activeGroups=this.letterGroupsWithDigits;
      }else{
          this.caseMode=0;
          this.inputLabel="123";
          this.activeGroups=this.letterGroupsWithDigits;
      }
      if(_inputType==6){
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


   public void setMode(byte mode){

      this.activeField=mode;
   }

   public void shiftDraftCursor(int width){
      this.altCursorPos+=width;
   }

   public void shiftCursor(int height){
      this.cursorPos+=height;
   }

   public String getFooter(){
        return this.altText;
   }

   public String getHeader(){
      if(this.format!=null){
         return this.resultText;
      }
      return this.text;
   }

   public void setFooter(String s){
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

   public String getTextValue(){
      return this.inputLabel;
   }

   public String getSearchPrefix() {
      return this.pendingDisplay.toLowerCase();
   }

   public String getAltSearchPrefix(){
      return this.pendingText.toLowerCase();
   }

   public void clearSelection(){
      boolean changeListener=false;

      try{
          this.cancelCycleTimer();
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
                    changeListener=true;                     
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
                     changeListener=true;
                 }else{
                     this.altText=this.insertAt(this.altText,new StringBuffer(String.valueOf(commitChar)).toString(),insertPos);
                 }            
                 this.altDisplayText=this.altText;
                 
             }else if(100==this.activeField){
                 String b=this.pendingText;
                 this.pendingText=new StringBuffer(String.valueOf(b)).append(String.valueOf(commitChar)).toString();
                 this.pendingDisplay=this.pendingText;
                 this.cancelCommitTimer(); 
                 this.startCommitTimer();
             }
         }
       }catch(Exception e){
     
       }
      this.cyclePending=false;          
      this.lastKey=-1;
      this.cycleIndex=0;
      this.currentGroupText="";
      this.atStart=true;
       if(changeListener){
           this.listener.setState(2);
       }
   }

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

   private String selectKeyGroup(int key){
       this.cancelCommitTimer();
      if(key!=this.lastKey){
         this.clearSelection();   
         this.lastKey=key;
         this.cycleIndex=0;
         if(key==GameConstants.highCharCode){
            this.currentGroupText=GameConstants.paddingText;
         }else if(key==49){
            this.currentGroupText=GameConstants.charTable;
         }else if(key==GameConstants.noIndex){
            this.currentGroupText=GameConstants.emptyText;
         }else{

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

   private String keyToDigit(int num) {
     
   if(num>47 && num <58 ){
        this.cancelCommitTimer();
      num-=48;
      return new StringBuffer(String.valueOf(num)).toString();

   }else if (num==42 || num==35){
       return "";
   }else{
       listener.setState(2);
       return "";
   }

   }

   private String translateKey(int num) {
      this.lastKeyText="";
      try {
         if (num == GameConstants.lowCharCode) {
            if (this.caseMode != 0) {
               this.clearSelection();
            } else {
                if(100==this.activeField){             
                   this.cancelCommitTimer();
                   this.startCommitTimer();    
                }    
            }
            this.cycleCaseMode(num);
           
         } else if (this.caseMode == 0) {
            this.lastKeyText = this.keyToDigit(num);
         } else if (num == 49) {
             if(this.inputType==1){
                 this.clearSelection();

             }else{
                 this.lastKeyText = this.selectKeyGroup(num);
             }
         } else if (num == GameConstants.highCharCode) {
             if(inputType==1){
                 GameConstants.paddingText=" ";             
             }else{
                 GameConstants.paddingText=" 0";
             }     
             this.lastKeyText = this.selectKeyGroup(num);
         } else if (GameConstants.noIndex > 0 && num == GameConstants.noIndex) {
             if(this.inputType==1){
                 this.clearSelection();
                 listener.setState(2);
             }else{
                 this.lastKeyText = this.selectKeyGroup(num);
             }   
         } else {
            int j = num -  this.keyOffset;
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
   
   public void cycleCaseMode(int num){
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
       
   public boolean isKeyEnabled(int num){
      boolean toReturn=false;
     
      try {
         if (num >= 0) {
            this.pendingDisplay=this.translateKey(num);  
            if(this.pendingDisplay.length() > 0){
                toReturn=true;
                if(this.caseMode==0){
                    String o=this.pendingText;
                    this.pendingText=new StringBuffer(String.valueOf(o)).append(this.pendingDisplay).toString();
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


   public void setIndex(int num){
      
      try {
         if (num < 0) {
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
                 this.insertNumericDigit(num);
             }else{
                 this.insertDigit(num);
             }

         } else  {
             this.cancelCycleTimer();
             this.atStart=true;
             if(this.inputType == 0 || this.inputType == 6 || this.inputType == 4 || this.inputType == 3){
                  if (num != 42 && num != 35) {
                    listener.setState(2);
                  }
             }else{
                 if (num == 0 && this.caseMode != 0) {
                     this.clearSelection();
                     this.cycleCaseMode(num);                          
                 } else if (num == GameConstants.lowCharCode) {
                     if (caseMode != 0) {
                        this.clearSelection();
                     }
                     this.cycleCaseMode(num);                   
                 }  else {
                     listener.setState(2);
                 }
             }   
         } 

         if (this.text.length() < 2) {
             this.listener.updateSoftKeys();
         }
      } catch (Exception e) {
      }

   }
   
   private void insertDigit(int num){
         int existingSize=0;
         if(this.existingLength!=-1){
             existingSize=this.existingLength;
         }
         int lastPos=cursorPos;
         this.lastKeyText=this.translateKey(num);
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
             String tempfield=this.text;
             this.clearSelection();
             this.displayText=tempfield;
             this.text=tempfield;
             this.cursorPos=lastPos;
             this.setVisible(true);
             listener.setState(2);
         }

   }
   
   private String insertAt(String fieldText,String data,int index){
                 
      if(index>=fieldText.length()){
            return new StringBuffer(String.valueOf(fieldText)).append(data).toString();
      }


      String a=fieldText.substring(0,index);
      String b=fieldText.substring(index);
      fieldText=new StringBuffer(String.valueOf(a)).append(data).append(b).toString();
     
       return fieldText;
   }

   private void insertNumericDigit(int key){
       
       if(key>47 && key <58 ){
          int pos=this.cursorPos-this.countSeparators();
          if(pos<0){
              pos=0;
          }
          String temp=this.insertAt(this.text, new StringBuffer(String.valueOf(key-48)).toString(), pos);
             
          if(this.isValidNumber(temp)){
             this.displayText=temp;
             this.text=this.displayText;
             this.setVisible(true);
          }else{
             if (key == 42 || key == 35) {
                return;
             }
              this.displayText=this.text;
              this.setVisible(true);
             listener.setState(2);
             return;
          }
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
   
   private boolean isValidNumber(String s){
       boolean toReturn=true;
       try{
           double temp=0;
           s=s.trim();
           if(this.inputType==0 || this.inputType==3 || this.inputType==4){
               
               if(s.length() > 0){
                   temp=Double.parseDouble(s);
               }

               if(temp>maxValue || s.length() > maxLength){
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

   public boolean hasOption(int index){
      double temp=0;

      if(this. text.length()>0 &&(index+this.text.length()<=160)){
         temp=Double.parseDouble(text);
      }


      if(this. text.length()>=minLength && temp>=minValue && (index+this.text.length()<=160) ){
         this.setVisible(true);
         if(this.format!=null && this.format.length()>0){
            this.resultText=StringUtil.applyFormat(this.format, this.text);
         }
         return true;
      }
      return false;
   }

   


   public boolean isActive(){

        if(this.text.length()>6 && this.text.length() <12 ){
         if(this.format!=null && this.format.length()>0){
            this.resultText=StringUtil.applyFormat(this.format, this.text);
         }
         return true;
      }
      return false;
   }

   private int countSeparators(){
            int temp=0;
           
            String text=null;
            if(this.displayText.length()>this.cursorPos){
               text=this.displayText.substring(0,this.cursorPos);
            }else{
               text=this.displayText;
            }
            
            int i=0;
            if(6==this.inputType){
                while((i=text.indexOf("-",i))>=0){
                    temp++;
                    i++;
                }
               return temp;
            }else if(4==this.inputType || 3==this.inputType){
                while((i=text.indexOf(",",i))>=0){
                    temp++;
                    i++;
                }
                if(text.indexOf(".")>=0){
                    temp++;
                }        
                if(text.indexOf("$")>=0){
                    temp++;
                }
                if(this.text.length()==2)return ++temp; //make sure the cursor if over the digit
                if(this.text.length()==1)temp+=2; //make sure the cursor if over the digit
            }
            return temp;
       }



   public void setVisible(boolean add){
       String temp=null;
       String format=null;
       int curpos=0;
       if(this.activeField==96){
           temp=this.altText;
           format=this.altDisplayText;
           curpos=this.altCursorPos;
       }else{
            temp=this.text;
            format=this.displayText;
            if(add){
                curpos=cursorPos;
            }else{
                curpos=-1;
            }

       }
       if(this.inputType==3 || this.inputType==4){
           if(temp.length()>0){
               format=this.formatGrouped(temp);
           }
       }else if (this.inputType==6){
           this.maxLength=11;

       }else if(this.format!=null && format.length()>0){
            int len=format.length();
            StringBuffer myString=new StringBuffer();
            for (int i = 0; i < len; i++) {
                if(this.format.compareTo("*")!=0 && this.format.charAt(i)!='*' ){
                    if(Character.isDigit(this.format.charAt(i))){
                       myString.append(format.charAt(i));
                    }
                }else{
                    if((curpos==0 && i==0)|| i==(curpos-1)){ //handled zero starting point
                         myString.append(format.charAt(i));
                    }else{
                        myString.append("*");
                    }
                }
            }
            format=myString.toString();
       }
       if(this.activeField==96){
            this.altDisplayText=format;
       }else{
            this.displayText=format;
            
       }

   }

   private String formatGrouped(String oldString){
      int len=oldString.length();
      StringBuffer a=new StringBuffer(oldString);

      if(len>5){
         int i=3;
         while((len-2)>i){
            a.insert(len-2-i, ",");
            i+=3;
         }
      }else if(len==1){
          a.insert(0, "00");
      }else if(len==2){
          a.insert(0,"0");
      }
      a.insert(a.length()-2,"."); //insert decimal before the last two characters
      if(this.inputType==4)a.insert(0,"$");
      return a.toString();
   }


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

   public void setOffset(int num){
       try{
          if(num<0){
             return;
          }
          int tempPos=this.altCursorPos;
          this.altDisplayText=this.translateKey(num);
          if (this.altText.length() < 30) {
            if(this.altText.length()==0){
                this.listener.updateSoftKeys();
            }
            if(this.caseMode!=0){
                int value=tempPos;
                if (this.altDisplayText.length() > 0 && tempPos == this.altCursorPos) {
                   value--;
                }
                this.altDisplayText=this.insertAt(this.altText, this.altDisplayText, value);
            }else{
                if(this.altDisplayText.length() > 0){
                    this.altText=this.insertAt(this.altText, this.altDisplayText, tempPos);
                    this.altCursorPos++;
                }
                this.altDisplayText=this.altText;            
            
            }
         } else {
            String bak=this.altText;
            this.clearSelection();
            this.altText=bak;
            this.altDisplayText=bak;
            if(bak.length()<tempPos){
                this.altCursorPos=bak.length();
            }else{
                this.altCursorPos=tempPos;
            }
            listener.setState(2);
         }
       }catch(Exception exp){
     
       }
   }

   public void setCaption(String title){
      this.cancelRepeatTimer();
      this.startRepeatTimer();
      this.altDisplayText=title;
      this.altText=title;
      this.altCursorPos=this.altText.length();
      this.caseMode=1;

   }

   
   public void setAlign(byte mode) {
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

   public void setVAlign(byte mode) {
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

   public void addEntry(String r,boolean isPhoneNumber){
       this.cancelCycleTimer();
       this.displayText="";
       this.text="";
       this.cursorPos=0;
       if(r!=null){
          this.displayText=r;
          this.text=r;
          this.setVisible(true);
          this.cursorPos=this.text.length();
          if(isPhoneNumber && cursorPos>160){
              maxLength=(short)cursorPos; //over ride phone number length
          }
       }
   }

  public void finish(){
    this.cancelRepeatTimer();
    this.startRepeatTimer();
  }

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
           tempCursor=cursorPos+1-countSeparators();
           if(tempCursor>0){
             this.text=new StringBuffer(String.valueOf(this.text.substring(0, tempCursor-1))).append(this.text.substring(tempCursor)).toString();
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
                    int temp=0;
                    if(this.inputType==4){
                        temp=1;
                    }
                    if(increment>0 && this.cursorPos > 1+temp){
                        if(this.displayText.charAt(1+temp)==','){
           
                          this.cursorPos+=increment;
                        }
                    }else if(increment<0 && this.cursorPos >3+temp ){
                        if(this.displayText.charAt(3+temp)==','){           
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

   public void commit() {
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

   public void resetState() {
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

   public void refreshView(){
       short sampleMax=this.maxLength;
        if(this.existingLength>=0){
                 if((sampleMax+this.existingLength)>160){
                       sampleMax=(short)(160-this.existingLength);
                 }
                 if(sampleMax<0)sampleMax=1;
           }
      listener.onInput(sampleMax, (byte)inputType, this.isReady());
   }
   
  public String getStatusText(){
      if(this.existingLength>=0){
          return new StringBuffer(String.valueOf((this.existingLength+this.displayText.length()))).append("/").append(String.valueOf(160)).toString();
      }   
      return null;
  }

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

 

   public void setChar(byte mode,char msg){
       if(97==mode){
           this.clearSelection();
           if(this.allowSpecial || '$'!=msg){
              this.text=this.insertAt(this.text, new StringBuffer(String.valueOf(msg)).toString(), this.cursorPos);
           
              this.cursorPos++;
              this.displayText=this.text;
              this.setVisible(true);
             if (this.text.length() < 2) {
               this.listener.updateSoftKeys();
             }
          }
       
       }else if (96==mode){
           this.clearSelection();
           if(this.allowSpecial || '$'!=msg){        
               this.altText=this.insertAt(this.altText, new StringBuffer(String.valueOf(msg)).toString(), this.altCursorPos);
            
               this.altCursorPos++;
               this.altDisplayText=this.altText;
               this.setVisible(true);
               if(this.altText.length()<2){
                   this.listener.updateSoftKeys();
               }
           }
       }else{
            this.cancelCommitTimer(); 
            String temp=this.pendingText;
            this.pendingText=new StringBuffer(String.valueOf(temp)).append(msg).toString();
           this.startCommitTimer(); 
       }
   }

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
