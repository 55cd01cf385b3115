/*
 * Edits two buffers: the main field (text shown as displayText, with cursor, target 97) and a
 * draft (draft shown as draftDisplay, with draftCursor, target 96), plus a typed search prefix.
 * Each key passes through translateKey, which runs shift and multi-tap cycling, maps the zero key
 * to a space and applies upper case. Numeric input types instead go through handleDigitKey, which
 * validates and maps the cursor between displayed and raw text. setVisible then rebuilds the
 * display with currency formatting or pattern masking. A blink timer and a commit timer run tasks
 * that report back through the static setters, and setModel must supply a listener before key
 * handling runs.
 */
import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;

public class TextEditor implements ScreenController {
    /**
     * Picks the input behaviour: 1 and 2 take letters, 0, 3, 4 and 6 go through the digit path, 3
     * and 4 are shown as currency (4 with "$"), and 5 opens a date picker instead of typing.
     */
    private int inputType = 0;
    String text = "";
    /**
     * Formatted form of text, with separators or masks, which is why cursor positions differ from
     * positions in text.
     */
    String displayText = "";
    String draft = "";
    String draftDisplay = "";
    short minLength;
    short maxLength;
    float minValue;
    float maxValue;
    /**
     * Swapped between '|' and ' ' by toggleCursorChar to make the cursor blink.
     */
    public char cursorChar = '|';
    /**
     * When non-null, getText returns maskedText, and setVisible masks displayed characters at '*'
     * positions.
     */
    private String pattern = null;
    /**
     * -1 means no shared budget; otherwise this many characters already count against the
     * 160-character limit.
     */
    int usedCount = -1;
    /**
     * Index into displayText, including separators; handleDigitKey and deleteChar subtract
     * countSeparators to reach the matching index in text.
     */
    private int cursor = 0;
    private int draftCursor = 0;
    private String maskedText = "";
    private boolean fixedMode = false;
    private boolean allowDollar = true;
    private StateListener listener = null;
    /**
     * Search characters typed so far; committedText is set to it on each key and read lower-cased
     * by getSearchPrefix.
     */
    private String pendingText = "";
    private String committedText = "";
    /**
     * 96 routes editing to the draft, 97 to the main field, and 100 makes the pound key restart
     * the commit timer.
     */
    private byte target = 0;
    private String caseLabel = "abc";
    /**
     * 0 digits, 1 lower case, 2 upper case; show turns it into caseLabel.
     */
    private byte caseMode = 1;
    /**
     * scheduleCommit sets 1 and cancelCommit sets -1; updateSearchPrefix acts only on 0, which is
     * set through setCommitState.
     */
    private short commitState = 0;
    private short blinkState = 0;
    /**
     * Cycled 0, 1, 2 by the pound key: 1 upper-cases one character and resetShiftIfOnce then drops
     * it to 0; 2 holds upper case.
     */
    private byte shiftState = 0;
    private boolean unusedFlag = false;
    /**
     * Cycled 0, 1, 2 by key code 0: 1 uses keyMap for one key and then returns to 0, 2 keeps using
     * keyMap.
     */
    private byte multiTapState = 0;
    private Hashtable keyMap = new Hashtable();
    /**
     * Maps a key name to the digit string of its position, so handleDigitKey can treat non-numeric
     * keys as digits.
     */
    private Hashtable digitMap = new Hashtable();
    private Hashtable unusedMapA = new Hashtable();
    private Hashtable unusedMapB = new Hashtable();
    private Timer blinkTimer = null;
    private Timer commitTimer = null;

    public TextEditor() {
        // key name / character pairs, separated by '^'
        String mapping = "";
        // Parsed as alternating key name and character; pairs[i + 1] needs an even element count.
        if (mapping != null && mapping.length() > 0) {
            String[] pairs = StringUtil.split(mapping, "^");
            int count = pairs.length;
            int i = 0;
            while (i < count) {
                keyMap.put(pairs[i], pairs[i + 1]);
                i = i + 2;
            }
        }
        // key names mapped to the digit of their position
        String digits = "";
        // Each name maps to its index as text, so the third name maps to "2".
        if (digits != null && digits.length() > 0) {
            String[] elements = StringUtil.split(digits, "^");
            int size = elements.length;
            int j = 0;
            while (j < size) {
                String key = new StringBuffer().append(j).toString();
                digitMap.put(elements[j], key);
                j = j + 1;
            }
        }
    }

    public void setModel(StateListener model) {
        listener = model;
    }

    /**
     * Clears the search prefix only once the commit state has been set to 0 from outside.
     */
    public void updateSearchPrefix() {
        if (commitState == 0) {
            onFocus();
        }
    }

    /**
     * Toggles once and sets blinkState to 1, so further calls do nothing until blinkState is set
     * back to 0.
     */
    public void updateCursor() {
        if (blinkState == 0) {
            toggleCursorChar();
            blinkState = 1;
        }
    }

    public void onBack() {
        text = "";
        displayText = "";
        maskedText = "";
        cursor = 0;
    }

    public void onNext() {
        draft = "";
        draftDisplay = "";
        draftCursor = 0;
    }

    /**
     * Cancels the pending commit first, so the timer cannot act on the cleared prefix.
     */
    public void onFocus() {
        cancelCommit();
        committedText = "";
        pendingText = "";
    }

    public String getSearchPrefix() {
        return committedText.toLowerCase();
    }

    public String getAltSearchPrefix() {
        return pendingText.toLowerCase();
    }

    /**
     * Seeds the draft with the caption, puts the cursor at its end, restarts blinking and returns
     * to lower case with multi-tap off.
     */
    public void setCaption(String caption) {
        draft = caption;
        draftDisplay = caption;
        draftCursor = caption.length();
        cancelBlink();
        startBlink();
        caseMode = 1;
        multiTapState = 0;
    }

    /**
     * Types 1 and 2 start in lower case, all others in digit mode; type 6 then overrides the
     * bounds to 1 to 11 characters and values 1 to 9999999.
     */
    public void setLayout(short minLen, short maxLen, float minVal, float maxVal,
                          String pattern, int usedCount, int inputType,
                          boolean fixedMode, boolean allowDollar) {
        this.minLength = minLen;
        this.maxLength = maxLen;
        this.minValue = minVal;
        this.maxValue = maxVal;
        this.pattern = pattern;
        this.usedCount = usedCount;
        this.inputType = inputType;
        this.fixedMode = fixedMode;
        this.multiTapState = 0;
        this.allowDollar = allowDollar;
        if (inputType == 1) {
            this.caseMode = 1;
            this.caseLabel = "abc";
        } else if (inputType == 2) {
            this.caseMode = 1;
            this.caseLabel = "abc";
        } else {
            this.caseMode = 0;
            this.caseLabel = "123";
        }
        if (inputType == 6) {
            this.minLength = 1;
            this.maxLength = 11;
            this.minValue = 1.0F;
            this.maxValue = 9999999.0F;
        }
    }

    public void setMode(byte mode) {
        target = mode;
    }

    private void cancelCommit() {
        if (commitTimer != null) {
            commitTimer.cancel();
            commitTimer = null;
        }
        commitState = -1;
    }

    /**
     * The RepeatTask fires once after 2000 ms unless another key restarts the timer.
     */
    private void scheduleCommit() {
        cancelCommit();
        commitTimer = new Timer();
        commitTimer.schedule(new RepeatTask(this), 2000L);
        commitState = 1;
    }

    /**
     * A key that yields text extends the search prefix and restarts the 2-second commit timer,
     * returning true. Keys that yield nothing, such as pound or key 0, still change shift or
     * multi-tap state inside translateKey.
     */
    public boolean isKeyEnabled(int keyCode) {
        String keyText = translateKey(keyCode);
        if (keyText.length() > 0) {
            cancelCommit();
            pendingText = pendingText + keyText;
            committedText = pendingText;
            scheduleCommit();
            return true;
        }
        committedText = pendingText;
        return false;
    }

    private void cancelBlink() {
        blinkState = -1;
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }
    }

    /**
     * TimeoutTask runs at once and then every 300 ms until cancelBlink.
     */
    private void startBlink() {
        cancelBlink();
        blinkTimer = new Timer();
        blinkTimer.schedule(new TimeoutTask(this), 0L, 300L);
        blinkState = 1;
    }

    public boolean isReady() {
        if (pattern != null) {
            return true;
        }
        return false;
    }

    public void clearSelection() {
        return;
    }

    /**
     * Needs at least minLength characters and room for maxSize more within 160; on success it also
     * refreshes maskedText for getText.
     */
    public boolean canEnter(int maxSize) {
        if (text.length() >= minLength && maxSize + text.length() <= 160) {
            if (pattern != null && pattern.length() > 0) {
                maskedText = StringUtil.applyFormat(pattern, text);
            }
            return true;
        }
        return false;
    }

    /**
     * Text must parse as a number, since parseDouble throws on other text. Empty text counts as 0,
     * so it passes only when minLength and minValue allow zero. Success re-renders the display and
     * refreshes maskedText.
     */
    public boolean hasOption(int maxSize) {
        double currentValue = 0;
        if (text.length() > 0 && maxSize + text.length() <= 160) {
            currentValue = Double.parseDouble(text);
        }
        if (text.length() >= minLength && currentValue >= minValue && maxSize + text.length() <= 160) {
            setVisible(true);
            if (pattern != null && pattern.length() > 0) {
                maskedText = StringUtil.applyFormat(pattern, text);
            }
            return true;
        }
        return false;
    }

    public char getChar() {
        return cursorChar;
    }

    public int getCursor() {
        return cursor;
    }

    public int getDraftCursor() {
        return draftCursor;
    }

    public void shiftDraftCursor(int offset) {
        draftCursor = draftCursor + offset;
    }

    public void shiftCursor(int offset) {
        cursor = cursor + offset;
    }

    public String getDraft() {
        return draft;
    }

    /**
     * maskedText is refreshed only by canEnter, hasOption and isActive, so it can lag behind text.
     */
    public String getText() {
        if (pattern != null) {
            return maskedText;
        }
        return text;
    }

    public void setText(String value) {
        text = value;
    }

    public String getLabel() {
        return draftDisplay;
    }

    public void setHint(String value) {
        draftDisplay = value;
    }

    public String getCaption() {
        return displayText;
    }

    public void setValue(String value) {
        displayText = value;
    }

    public String getModeLabel() {
        return "";
    }

    /**
     * Example: usedCount 40 and a 12-character display give "52/160"; with no budget it returns
     * null.
     */
    public String getStatusText() {
        if (usedCount >= 0) {
            int count = usedCount + displayText.length();
            return new StringBuffer(String.valueOf(count)).append("/160").toString();
        }
        return null;
    }

    /**
     * Letter types go upper case while shift is one-shot or locked and otherwise lower; all other
     * types use digit mode.
     */
    public void updateCaseMode(int keyCode) {
        if (inputType == 1 || inputType == 2) {
            if (shiftState == 2 || shiftState == 1) {
                caseMode = 2;
            } else {
                caseMode = 1;
            }
        } else {
            caseMode = 0;
        }
        show();
    }

    public void show() {
        if (caseMode == 0) {
            caseLabel = "123";
        } else if (caseMode == 1) {
            caseLabel = "abc";
        } else if (caseMode == 2) {
            caseLabel = "ABC";
        }
        if (caseMode == 3) {
            caseLabel = "Abc";
        }
    }

    /**
     * fixedMode hands input to the listener and type 5 opens the date picker. Otherwise a key is
     * accepted only below maxLength and within the 160 budget, with usedCount -1 counting as 0.
     * Letter types insert the translated key at the cursor; digit types use handleDigitKey. At the
     * limit, any key except pound reports state 2.
     */
    public void typeKey(int keyCode) {
        if (fixedMode) {
            refreshView();
            return;
        }
        if (inputType == 5) {
            listener.showDatePicker();
            return;
        }
        int otherChars = usedCount;
        if (usedCount == -1) {
            otherChars = 0;
        }
        if (text.length() < maxLength && otherChars + text.length() < 160) {
            if (inputType != 0 && inputType != 6 &&
                    inputType != 4 && inputType != 3) {
                // displayText briefly holds the translated key, then is reset to text and
                // re-rendered.
                displayText = translateKey(keyCode);
                if (displayText.length() > 0) {
                    text = insertAt(text, displayText, cursor);
                    cursor++;
                }
                displayText = text;
                setVisible(true);
            } else {
                handleDigitKey(keyCode);
            }
        } else if (keyCode != GameConstants.poundKey) {
            listener.setState(2);
        }
        // Soft keys are refreshed while text is empty or one character long, where the available
        // actions can change.
        if (text.length() < 2) {
            listener.updateSoftKeys();
        }
    }

    /**
     * Key 0 only cycles multi-tap, and pound only cycles shift, so both return an empty string.
     * The zero key becomes a space. Other keys come from keyMap in multi-tap mode or from the
     * canvas key name, and are upper-cased in case mode 2. Every key except 0 and pound ends a
     * one-shot shift.
     */
    private String translateKey(int keyCode) {
        String keyText = "";
        if (keyCode == 0) {
            cycleMultiTap();
            return keyText;
        }
        if (keyCode == GameConstants.poundKey) {
            cycleShift();
            if (100 == target) {
                cancelCommit();
                scheduleCommit();
            }
            updateCaseMode(keyCode);
            return keyText;
        }
        if (keyCode == GameConstants.zeroKey) {
            keyText = " ";
        } else {
            if (multiTapState != 0) {
                keyText = lookupMapped(keyCode, keyText);
            } else {
                keyText = ((Canvas) Services.getListener()).getKeyName(keyCode);
            }
            if (keyText.length() > 0) {
                // input type 1 rejects keys outside the letter range
                if ((1 == inputType) && (keyCode <= 64 || keyCode > 122 || keyCode >= 91 && keyCode <= 96)) {
                    listener.setState(2);
                    keyText = "";
                }
                if (caseMode == 2) {
                    keyText = keyText.toUpperCase();
                }
            }
        }
        resetShiftIfOnce(keyCode);
        return keyText;
    }

    private void cycleMultiTap() {
        if (multiTapState == 0) {
            multiTapState = 1;
            return;
        } else if (multiTapState == 1) {
            multiTapState = 2;
            return;
        } else if (multiTapState == 2) {
            multiTapState = 0;
            return;
        }
    }

    /**
     * The lower-cased key name is looked up; unknown names give an empty string. The one-shot
     * state 1 ends after this lookup.
     */
    private String lookupMapped(int keyCode, String keyText) {
        String keyName = ((Canvas) Services.getListener()).getKeyName(keyCode).toLowerCase();
        if (keyMap.containsKey(keyName)) {
            keyText = (String) keyMap.get(keyName);
        } else {
            keyText = "";
        }
        if (multiTapState == 1) {
            multiTapState = 0;
        }
        return keyText;
    }

    private void cycleShift() {
        if (shiftState == 0) {
            shiftState = 1;
            return;
        } else if (shiftState == 1) {
            shiftState = 2;
            return;
        } else if (shiftState == 2) {
            shiftState = 0;
            return;
        }
    }

    private void resetShiftIfOnce(int keyCode) {
        if (shiftState == 1) {
            shiftState = 0;
            updateCaseMode(keyCode);
        }
    }

    /**
     * Caps the length at the remaining budget: maxLength 50 with usedCount 140 gives 20. A
     * usedCount of 170 gives -10, which is raised to 1.
     */
    public void refreshView() {
        short maxLen = maxLength;
        if (usedCount >= 0) {
            if (usedCount + maxLen > 160) {
                maxLen = (short) (160 - usedCount);
            }
            if (maxLen < 0) {
                maxLen = 1;
            }
        }
        listener.onInput(maxLen, (byte) inputType, isReady());
    }

    /**
     * An index at or past the end appends: inserting "X" at 1 in "abc" gives "aXbc", and at 5
     * gives "abcX".
     */
    private String insertAt(String base, String inserted, int index) {
        String result;
        if (index >= base.length()) {
            result = base + inserted;
        } else {
            String prefix = base.substring(0, index);
            String suffix = base.substring(index);
            result = prefix + inserted + suffix;
        }
        return result;
    }

    /**
     * Codes outside 46–57 are mapped through digitMap by key name to KEY_NUM0 plus the digit. The
     * digit goes into text at the cursor minus the separators before it, and the result must pass
     * isValid. Failing keys, or non-digit keys other than pound, report state 2.
     */
    private void handleDigitKey(int keyCode) {
        if (keyCode < 46 || keyCode > 57) {
            String keyName = ((Canvas) Services.getListener()).getKeyName(keyCode);
            if (digitMap.containsKey(keyName.toLowerCase())) {
                String digit = (String) digitMap.get(keyName.toLowerCase());
                keyCode = Canvas.KEY_NUM0 + Integer.parseInt(digit);
            }
        }

        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            String digitText = new StringBuffer(String.valueOf(keyCode - Canvas.KEY_NUM0)).toString();
            int offset = cursor;
            int separators = countSeparators();
            offset = offset - separators;
            if (offset < 0) {
                offset = 0;
            }
            String candidate = insertAt(text, digitText, offset);
            if (isValid(candidate)) {
                displayText = candidate;
                text = candidate;
                setVisible(true);
                // The first digit puts the cursor at the display's end. Later digits let
                // moveCursor step over a newly added comma before moving one right.
                if (text.length() == 1) {
                    cursor = displayText.length();
                } else if (cursor != displayText.length()) {
                    moveCursor(1, 0);
                    cursor = cursor + 1;
                }
                displayText = text;
                setVisible(true);
            } else {
                listener.setState(2);
            }
        } else if (GameConstants.poundKey != keyCode) {
            listener.setState(2);
            return;
        }
    }

    /**
     * Types 0, 3 and 4 reject a value above maxValue or text longer than maxLength; types 1 and 2
     * check length only. Any exception, such as a failed parse, gives false.
     */
    private boolean isValid(String currentText) {
        try {
            boolean valid = true;
            double value = 0;
            currentText = currentText.trim(); // remove any whitespace
            if (inputType == 0 || inputType == 3
                    || inputType == 4) {
                if (currentText.length() > 0) {
                    value = Double.parseDouble(currentText);
                }
                if (value > maxValue) {
                    valid = false;
                }
                if (currentText.length() > maxLength) {
                    valid = false;
                }
            } else if (inputType == 2 || inputType == 1) {
                if (currentText.length() > maxLength) {
                    valid = false;
                } else if (inputType == 6) {
                    if (currentText.startsWith("1")) {
                        if (currentText.length() > 10) {
                            valid = false;
                        }
                    } else if (currentText.length() > 9) {
                        valid = false;
                    }
                }
            }
            return valid;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Counts the formatting characters in displayText before the cursor: dashes for type 6, and
     * for currency the commas plus one for '.', one for '$' and the padding zeros. Example: text
     * "5" shows as "$0.05"; a cursor at 5 counts '.', '$' and two zeros, giving 4, so the raw
     * index is 1.
     */
    private int countSeparators() {
        String subText = null;
        if (displayText.length() > cursor) {
            subText = displayText.substring(0, cursor);
        } else {
            subText = displayText;
        }
        int index = 0;
        int count = 0;
        if (6 == inputType) {
            while ((index = subText.indexOf("-", index)) >= 0) {
                count = count + 1;
                index = index + 1;
            }
        } else if (4 == inputType || inputType == 3) {
            while ((index = subText.indexOf(",", index)) >= 0) {
                count = count + 1;
                index = index + 1;
            }
            if (subText.indexOf(".") >= 0) {
                count = count + 1;
            }
            if (subText.indexOf("$") >= 0) {
                count = count + 1;
            }
            if (text.length() == 2) {
                count = count + 1;
            } else if (text.length() == 1) {
                count = count + 2;
            }
        }
        return count;
    }

    /**
     * Renders the draft when target is 96, otherwise the main text, where a false argument masks
     * every position. Currency types are reformatted from raw text. Type 6 only fixes maxLength at
     * 11. A pattern masks '*' positions, except the character just typed, keeps digit positions
     * and drops the rest. Example: pattern "**99", text "1234", cursor 2 gives "*234". Unless the
     * pattern is "*", it must be at least as long as the text.
     */
    public void setVisible(boolean cursorMode) {
        String chars = null;
        String shown = null;
        int displayIndex = 0;
        if (target == 96) {
            chars = draft;
            shown = draftDisplay;
            displayIndex = draftCursor;
        } else {
            chars = text;
            shown = displayText;
            if (cursorMode) {
                displayIndex = cursor;
            } else {
                displayIndex = -1;
            }
        }
        if (inputType == 4 || inputType == 3) {
            if (chars.length() > 0) {
                shown = formatCurrency(chars);
            }
        } else if (inputType == 6) {
            maxLength = 11;
        } else if (pattern != null && shown.length() > 0) {
            int length = shown.length();
            StringBuffer buffer = new StringBuffer();
            int i = 0;
            while (i < length) {
                if (pattern.compareTo("*") == 0 ||
                        pattern.charAt(i) == '*') {
                    if (displayIndex == 0 && i == 0 || i == displayIndex - 1) {
                        buffer.append(shown.charAt(i));
                    } else {
                        buffer.append("*");
                    }
                } else if (Character.isDigit(pattern.charAt(i))) {
                    buffer.append(shown.charAt(i));
                }
                i = i + 1;
            }
            shown = buffer.toString();
        }

        if (target == 96) {
            draftDisplay = shown;
        } else {
            displayText = shown;
        }
    }

    /**
     * Inserts a comma every three digits, counted left from the last two digits, pads to at least
     * three digits, then adds the decimal point. Examples: "1234567" gives "12,345.67", and "5"
     * gives "0.05". Type 4 adds a leading "$".
     */
    private String formatCurrency(String rawValue) {
        int length = rawValue.length();
        StringBuffer buffer = new StringBuffer(rawValue);
        if (length > 5) {
            int index = 3;
            int position = length - 2;
            while (position > index) {
                buffer.insert(position - index, ",");
                index = index + 3;
            }
        } else if (length == 1) {
            buffer.insert(0, "00");
        } else if (length == 2) {
            buffer.insert(0, "0");
        }
        buffer.insert(buffer.length() - 2, ".");
        if (inputType == 4) {
            buffer.insert(0, "$");
        }
        return buffer.toString();
    }

    /**
     * True for 7 to 11 characters; on success it also refreshes maskedText.
     */
    public boolean isActive() {
        if (text.length() > 6 && text.length() < 12) {
            if (pattern != null && pattern.length() > 0) {
                maskedText = StringUtil.applyFormat(pattern, text);
            }
            return true;
        }
        return false;
    }

    /**
     * With expandMax, maxLength grows to fit initial text longer than 160 characters.
     */
    public void addEntry(String initialText, boolean expandMax) {
        displayText = "";
        text = "";
        cursor = 0;
        if (initialText != null) {
            displayText = initialText;
            text = initialText;
            cursor = text.length();
            if (expandMax && cursor > 160) {
                maxLength = (short) cursor;
            }
        }
    }

    public void finish() {
        cancelBlink();
        startBlink();
    }

    /**
     * The draft holds at most 30 characters; a full draft reports state 2 for any key except
     * pound, and the first character refreshes the soft keys.
     */
    public void typeDraftKey(int keyCode) {
        String keyText = translateKey(keyCode);
        if (keyText.length() > 0) {
            if (draft.length() < 30) {
                draftDisplay = insertAt(draft, keyText, draftCursor);
                draft = draftDisplay;
                draftCursor = draftCursor + 1;
                if (draft.length() == 1) {
                    listener.updateSoftKeys();
                    return;
                }
            } else if (keyCode != GameConstants.poundKey) {
                listener.setState(2);
            }
        }
    }

    /**
     * Modes other than 96 and 97 clear nothing but still refresh the soft keys.
     */
    public void clearField(byte mode) {
        if (96 == mode) {
            draftDisplay = "";
            draft = "";
            draftCursor = 0;
        } else if (97 == mode) {
            displayText = "";
            text = "";
            cursor = 0;
        }
        listener.updateSoftKeys();
    }

    /**
     * Removes the character before draftCursor in the draft; mode 97 deletes in the main field.
     */
    public void backspace(byte mode) {
        if (96 == mode) {
            if (draft.length() > 0 && draftCursor > 0) {
                String prefix = draft.substring(0, draftCursor - 1);
                String suffix = draft.substring(draftCursor);
                draft = prefix + suffix;
                draftCursor = draftCursor - 1;
            }
            draftDisplay = draft;
        } else if (97 == mode) {
            deleteChar();
        }
        listener.updateSoftKeys();
    }

    /**
     * Type 5 clears the whole field. In fixedMode the character before the cursor and everything
     * after it are dropped. Otherwise the cursor steps back, the separators before it are
     * subtracted to find the raw index, and that character is removed. Example: text "12345" shown
     * as "123.45" with cursor 6 becomes "1234", shown as "12.34".
     */
    private void deleteChar() {
        if (inputType == 5) {
            displayText = "";
            text = "";
            cursor = 0;
        } else {
            if (fixedMode) {
                if (cursor > 0) {
                    cursor--;
                    text = text.substring(0, cursor);
                    displayText = text;
                }
            } else if (text.length() > 0 && cursor > 0) {
                int steps = -1;
                int position = cursor;
                cursor = cursor - 1;
                position = position + steps;
                int adjustment = countSeparators();
                position = position - adjustment;
                String suffix = text.substring(position + 1);
                text = text.substring(0, position);
                text = text + suffix;
                displayText = text;
                setVisible(true);
                moveCursor(steps, 0);
                // For digit types other than 0, text under three characters is padded on display,
                // so the cursor goes to the end.
                if (inputType != 1 && inputType != 2
                        && inputType != 0 && text.length() < 3) {
                    cursor = displayText.length();
                }
            }
        }
    }

    /**
     * Adjusts the cursor by offset when it sits next to a separator. Inclusion 0, used after
     * edits, checks only the first comma position: index 1 (2 with "$") when growing, 3 (4) when
     * shrinking. Inclusion 1, used by the arrow keys, checks the character at the cursor for '.'
     * or ','. Past the display's end the cursor is clamped to it.
     */
    private void moveCursor(int offset, int inclusion) {
        int index = cursor;
        if (index > 0 && offset < 0) {
            index = index + offset;
        }
        if (displayText.length() > index) {
            if (6 == inputType) {
                if (displayText.charAt(index) == '-') {
                    cursor = cursor + offset;
                    return;
                }
            } else if (inputType == 3 || inputType == 4) {
                if (inclusion == 0) {
                    int prefix = 0;
                    if (inputType == 4) {
                        prefix = 1;
                    }
                    if (offset > 0 && cursor > (1 + prefix)) {
                        if (displayText.charAt((1 + prefix)) == ',') {
                            cursor = cursor + offset;
                            return;
                        }
                    } else if (offset < 0 && cursor > (3 + prefix)) {
                        if (displayText.charAt((3 + prefix)) == ',') {
                            cursor = cursor + offset;
                            return;
                        }
                    }
                } else if (displayText.charAt(index) == '.' ||
                        displayText.charAt(index) == ',') {
                    cursor = cursor + offset;
                    return;
                }
            }
        } else {
            cursor = displayText.length();
        }
    }

    /**
     * For digit types other than 0, a multi-character field steps left and skips a separator; a
     * one-character field moves only from position 5, the end of "$0.05".
     */
    public void cursorLeft() {
        if (target == 97) {
            if (fixedMode) {
                refreshView();
                return;
            }
            if (5 != inputType && cursor > 0) {
                if (inputType == 1 || inputType == 2 || inputType == 0) {
                    cursor--;
                    return;
                } else {
                    if (text.length() > 1) {
                        cursor--;
                        moveCursor(-1, 1);
                        return;
                    } else if (cursor == 5) {
                        cursor--;
                        return;
                    }
                }
            }
        } else {
            if (draftCursor > 0) {
                draftCursor--;
            }
        }
    }

    /**
     * Letter types and type 0 step one place; other types first let moveCursor skip a separator.
     */
    public void cursorRight() {
        if (target == 97) {
            if (fixedMode) {
                refreshView();
                return;
            }
            if (5 != inputType && displayText.length() > cursor) {
                if (1 == inputType || 2 == inputType
                        || inputType == 0) {
                    cursor++;
                } else {
                    moveCursor(1, 1);
                    cursor++;
                }
            }
        } else {
            if (draftCursor < draftDisplay.length()) {
                draftCursor++;
            }
        }
    }

    public void toggleCursorChar() {
        if (cursorChar == ' ') {
            cursorChar = '|';
        } else {
            cursorChar = ' ';
        }
    }

    /**
     * Like addEntry, without the maxLength expansion.
     */
    public void setTitle(String label) {
        displayText = "";
        text = "";
        cursor = 0;
        if (label != null) {
            displayText = label;
            text = label;
            cursor = text.length();
        }
    }

    public void setStatus(String hint) {
        draftDisplay = "";
        draft = "";
        draftCursor = 0;
        if (hint != null) {
            draftDisplay = hint;
            draft = hint;
            draftCursor = draft.length();
        }
    }

    /**
     * Resets every field for new input and restarts blinking. maxLength becomes 0, so typeKey
     * rejects keys until setLayout sets new bounds.
     */
    public void update() {
        cancelCommit();
        startBlink();
        draftCursor = 0;
        cursor = 0;
        maskedText = "";
        draftDisplay = "";
        draft = "";
        displayText = "";
        text = "";
        maxLength = 0;
        minLength = 0;
        maxValue = 0;
        minValue = 0;
        pattern = null;
        pendingText = "";
        committedText = "";
        fixedMode = false;
        allowDollar = true;
        caseMode = 1;
        caseLabel = "abc";
        unusedFlag = false;
        multiTapState = 0;
        shiftState = 0;
        cursorChar = '|';
    }

    /**
     * Mode 97 inserts into the main field, 96 into the draft, and any other mode extends the
     * search prefix and restarts the commit timer. '$' is refused when allowDollar is false.
     */
    public void setChar(byte mode, char val) {
        if (mode == 97) {
            if (allowDollar || '$' != val) {
                text = insertAt(text, new StringBuffer(String.valueOf(val)).toString(), cursor);
                cursor = cursor + 1;
                displayText = text;
                setVisible(true);
                if (text.length() < 2) {
                    listener.updateSoftKeys();
                    return;
                }
            }
        } else if (mode == 96) {
            if (allowDollar || '$' != val) {
                draft = insertAt(draft, new StringBuffer(String.valueOf(val)).toString(), draftCursor);
                draftCursor = draftCursor + 1;
                draftDisplay = draft;
                setVisible(true);
                if (draft.length() < 2) {
                    listener.updateSoftKeys();
                    return;
                }
            }
        } else {
            cancelCommit();
            pendingText = pendingText + val;
            scheduleCommit();
        }
    }

    /**
     * The static setters and getter let code outside the class read target and set the blink and
     * commit states.
     */
    static void setBlinkState(TextEditor editor, short blinkState) {
        editor.blinkState = blinkState;
    }

    static byte getTarget(TextEditor editor) {
        return editor.target;
    }

    static void setCommitState(TextEditor editor, short commitState) {
        editor.commitState = commitState;
    }
}
