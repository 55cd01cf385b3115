public interface ScreenController {
	void setStatus(String text);
	void onShow();
	void onHide();
	void refreshView();
	String getSearchPrefix();
	String getAltSearchPrefix();
	void onFocus();
	void setLayout(short startX, short startY, float zeroByte,
			float maxDelay, String text, int labelType, int key,
			boolean setPostprocessors, boolean shiftChars);
	void setModel(StateListener _model);
	void setMode(byte mode);
	void onBack();
	void onNext();
	boolean isKeyEnabled(int key);
	boolean isReady();
	String getTextValue();
	void update();
	boolean hasOption(int _option);
	boolean isActive();
	String getLabel();
	void setHint(String _text);
	void setCaption(String _text);
	String getCaption();
	void setValue(String _text);
	boolean canEnter(int key);
	
	String getStatusText();
	String getFooter();
	String getHeader();
	void setFooter(String s); 
	void setWidth(int pw);
	void setHeight(int ph);
	int getWidth();
	int getHeight();
	char getChar();
	void setAlign(byte align);
	void setVAlign(byte vAlign);
	void clearSelection();
	void commit();

	void resetState();

	void setIndex(int idx);

	void setOffset(int ofs);
	void setVisible(boolean visible); 
	
	void show();
	void setTitle(String title);
	void addEntry(String message, boolean at);
	void finish();
	void setChar(byte a, char b);

}
