public interface ScreenController {
	void setStatus(String text);
	void updateSearchPrefix();
	void updateCursor();
	void refreshView();
	String getSearchPrefix();
	String getAltSearchPrefix();
	void onFocus();
	void setLayout(short minLength, short maxLength, float minValue,
			float maxValue, String format, int existingLength, int inputType,
			boolean locked, boolean allowDollar);
	void setModel(StateListener model);
	void setMode(byte mode);
	void onBack();
	void onNext();
	boolean isKeyEnabled(int key);
	boolean isReady();
	String getModeLabel();
	void update();
	boolean hasOption(int index);
	boolean isActive();
	String getLabel();
	void setHint(String text);
	void setCaption(String text);
	String getCaption();
	void setValue(String text);
	boolean canEnter(int index);
	
	String getStatusText();
	String getDraft();
	String getText();
	void setText(String text); 
	void shiftDraftCursor(int offset);
	void shiftCursor(int offset);
	int getCursor();
	int getDraftCursor();
	char getChar();
	void clearField(byte mode);
	void backspace(byte mode);
	void clearSelection();
	void cursorLeft();

	void cursorRight();

	void typeKey(int keyCode);

	void typeDraftKey(int keyCode);
	void setVisible(boolean visible); 
	
	void show();
	void setTitle(String title);
	void addEntry(String initialText, boolean expandMax);
	void finish();
	void setChar(byte mode, char c);

}
