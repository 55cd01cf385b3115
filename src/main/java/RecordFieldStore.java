/*
 * Stores '^'-joined field values per key in a RecordStorage, one record per key, laid out as a
 * count byte, the key in UTF, then that many UTF value strings. load parses a catalog of each
 * key's field names and opens the store. setField fills a key's fields one by one in
 * currentValues, and saveRecord appends the finished string unless it is already stored, also
 * keeping it as the selection under an entry key. getValues, selectKey and the get methods read
 * values back, either plainly or through a "[field]" template. Keys flagged '1' in the catalog are
 * also queued in memory, and commit followed by flushAll copies that queue into a store reopened
 * with a new catalog.
 */
import java.util.Enumeration;
import java.util.Hashtable;

public class RecordFieldStore {
    /**
     * Catalog text built by load: each entry is a flag character, the key, "|^", the '^'-separated
     * field names and "^|". A '1' just before a key marks keys whose saves are also queued.
     */
    private String catalog = null;
    /**
     * Key whose fields setField is currently filling; "" when no record is in progress.
     */
    private String currentKey = "";
    /**
     * In-progress value string: the field names joined by '^', each replaced by its value as
     * setField supplies it. Unset slots therefore still hold the field name.
     */
    private String currentValues = "";
    /**
     * Value strings of the record last read by readKeys, in stored order; clearKey nulls single
     * slots.
     */
    private String[] recordKeys = null;
    /**
     * Selected entries as String[]{entry key, value string} pairs with unique entry keys, grown
     * and shrunk by copying.
     */
    private Object[] entries = null;
    /**
     * Temporary array shared by several methods for split or parsed fields; each method assigns it
     * before reading, so no value carries between calls.
     */
    private String[] scratch = null;
    /**
     * Number of fields of the in-progress record still unset; setField saves the record when it
     * reaches 0, and close sets it to -1.
     */
    private int pendingCount = 0;
    /**
     * Store id of the record matched by the last findRecord, or 0 when none matched; later writes
     * go to this id.
     */
    private int recordId = 0;
    /**
     * Upper bound of the id scan in findRecord, taken from the store's record count on open and
     * raised when saveRecord adds a record.
     */
    private int recordCount = 1;
    private RecordStorage store = null;
    /**
     * Queue keyed by record key. Each value is a String[3]: the value strings joined by "|^|", the
     * index lists joined by "||", and the catalog field list for the key at the time it was first
     * queued.
     */
    private Hashtable pendingWrites = null;
    /**
     * '^'-separated positions from the filter for the in-progress key that are still unset.
     * replaceValue removes a position once its field is set, and checkMatch lets only these
     * positions stay unset.
     */
    private String pendingIndexes = null;
    /**
     * Key of the in-progress record as read by checkMatch, saveRecord and queuePending;
     * commitPending leaves it, while saveRecord resets it to "".
     */
    private String pendingKey = null;
    /**
     * Set by parseFields and extractPart from the catalog flag character, and reused inside
     * flushAll as a per-value "not yet stored" flag.
     */
    private boolean matched = false;
    /**
     * Filter text from load, in the catalog's layout, whose entries list per key the positions
     * that may be left unset; read by extractTail.
     */
    private String source = null;
    /**
     * Entry key given to setField; saveRecord stores the finished value string as the selection
     * under it.
     */
    private String pendingTail = null;

    /**
     * Commas become '^', and each span from a ':' up to but not including the next '|' is cut;
     * when no '|' follows, the rest of the text is dropped. For example, "1a:x|^n,c^|" becomes
     * "1a|^n^c^|". Exceptions, including those from opening the store, are swallowed, and a null
     * fields leaves catalog, source and store unchanged.
     */
    public void load(String fields, String filter, String storeName) {
        try {
            if (fields != null) {
                String buffer = fields.replace(',', '^');
                source = filter;
                while (buffer.indexOf(":") >= 0) {
                    String head = buffer.substring(0, buffer.indexOf(":"));
                    int tail = buffer.indexOf("|", buffer.indexOf(":"));
                    if (tail >= 0) {
                        head = new StringBuffer(String.valueOf(head)).append(buffer.substring(tail)).toString();
                    }
                    buffer = head;
                }
                catalog = buffer;
                openStore(Config.toStoreName(storeName), true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drops the in-progress record, loaded values and selections without saving anything; catalog,
     * filter, store, queue and recordCount stay as they are.
     */
    public void reset() {
        currentKey = "";
        currentValues = "";
        recordKeys = null;
        entries = null;
        scratch = null;
        pendingCount = 0;
        recordId = 0;
        pendingIndexes = null;
        pendingKey = null;
        matched = false;
        pendingTail = null;
    }

    /**
     * A failure to open leaves store null. saveRecord treats that as queue-only mode, and
     * findRecord treats it as "no record".
     */
    private void openStore(String name, boolean create) {
        try {
            store = new RecordStorage();
            store.open(name, create, false, false);
            recordCount = store.getNumRecords();
        } catch (Exception e) {
            store = null;
        }
    }

    /**
     * Scans ids 1 through recordCount and compares the key that follows the leading count byte.
     * recordId is reset to 0 first, so it names a record only when one matches; records that come
     * back null are skipped.
     */
    private byte[] findRecord(String key) {
        byte[] record = null;
        recordId = 0;
        if (store == null) {
            return null;
        }
        try {
            for (int i = 1; i <= recordCount; i++) {
                record = store.getRecord(i);
                if (record != null) {
                    // each record starts with a count byte followed by its key
                    ByteStreamReader reader = new ByteStreamReader(record);
                    reader.readByte();
                    if (reader.readUTF().compareTo(key) == 0) {
                        recordId = i;
                        return record;
                    }
                    // Cleared so that a scan ending without a match returns null.
                    record = null;
                    reader.close();
                }
            }
        } catch (Exception e) {
        }
        return record;
    }

    /**
     * Any in-progress record is settled first and saved only if its unset fields are allowed. Then
     * the selection under pivot is dropped, and sourceKey's stored values are loaded into
     * recordKeys, where selectKey can later pick one by position. Returns null when the key has no
     * record or no values.
     */
    public String[] getValues(String pivot, String sourceKey, String template) {
        commitPending();
        String[] fieldNames = null;
        removeEntry(pivot);
        readKeys(sourceKey);
        if (template != null) {
            fieldNames = formatValues(sourceKey, template);
        } else {
            fieldNames = plainKeys(sourceKey);
        }
        return fieldNames;
    }

    /**
     * For each stored value, every "[name]" in the template gets the value at name's position in
     * sourceKey's catalog field list, or nothing when that value is "||"; every "null" substring
     * is then removed. Example: fields city and zip, value "Oslo^||" and template "[city] [zip]"
     * give "Oslo ".
     */
    private String[] formatValues(String sourceKey, String template) {
        String[] values = null;
        int total;
        if (recordKeys == null || (total = recordKeys.length) <= 0) {
            return values;
        }
        String[] names = null;
        values = new String[total];
        names = parseFields(sourceKey);
        String[] fieldValues = null;
        int size = names.length;
        for (int i = 0; i < total; i++) {
            fieldValues = StringUtil.split(recordKeys[i], "^");
            String line = template;
            for (int j = 0; j < size; j++) {
                if (line.indexOf(new StringBuffer("[").append(names[j]).append("]").toString()) >= 0
                        && fieldValues[j].compareTo("||") != 0) {
                    line = StringUtil.replace(
                          line,
                          new StringBuffer("[").append(names[j]).append("]").toString(),
                          fieldValues[j]);
                } else {
                    line = StringUtil.replace(
                          line,
                          new StringBuffer("[").append(names[j]).append("]").toString(),
                          "");
                }
            }
            values[i] = StringUtil.replace(line, "null", "");
        }
        names = null;
        fieldValues = null;
        return values;
    }

    /**
     * Decides whether an incomplete record may be saved. Every still-unset slot, recognised
     * because it still equals its field name, must be a position left in pendingIndexes, and each
     * such slot is rewritten to the "||" empty marker. Example: fields a^b^c, positions "2" and
     * values "x^y^c" become "x^y^||", and the result is true.
     */
    private boolean checkMatch() {
        if (pendingKey == null) {
            return false;
        }
        if (currentValues.length() <= 0) {
            return false;
        }
        if (pendingIndexes.length() <= 0) {
            return false;
        }
        String[] selectorSet = StringUtil.split(pendingIndexes, "^");
        // More unset fields than listed positions means some unset field cannot be one of the
        // allowed ones.
        if (pendingCount > selectorSet.length) {
            return false;
        }
        boolean ok = true;
        scratch = parseFields(pendingKey);
        String[] values = StringUtil.split(currentValues, "^");
        int length = scratch.length;
        // When value and field counts differ, no slot is checked and the result stays true.
        if (length == values.length) {
            for (int i = 0; i < length; i++) {
                if (values[i].compareTo(scratch[i]) == 0) {
                    if (new StringBuffer("^").append(pendingIndexes).append("^").toString().indexOf(new StringBuffer("^").append(i).append("^").toString()) < 0) {
                        ok = false;
                        break;
                    }
                    currentValues = StringUtil.replace(currentValues, scratch[i], "||");
                }
            }
        }
        scratch = null;
        return ok;
    }

    /**
     * Loads the value strings of sourceKey's record into recordKeys and sets recordId through
     * findRecord; the count byte is masked to 0..255. recordKeys stays null when the record is
     * missing, holds no values, or cannot be read.
     */
    private void readKeys(String sourceKey) {
        recordKeys = null;
        try {
            byte[] storedKeys = findRecord(sourceKey);
            if (storedKeys == null) {
                return;
            }
            ByteStreamReader reader = new ByteStreamReader(storedKeys);
            int total = reader.readByte() & 0xFF;
            String ignored = reader.readUTF();
            if (total > 0) {
                recordKeys = new String[total];
                for (int i = 0; i < total; i++) {
                    recordKeys[i] = reader.readUTF();
                }
            }
            reader.close();
            reader = null;
            storedKeys = null;
        } catch (Exception e) {
        }
    }

    /**
     * Renders each stored value for display: "||" markers are removed, '^' separators become
     * spaces and "null" text is dropped, so "Ann^||" becomes "Ann ".
     */
    private String[] plainKeys(String sourceKey) {
        String[] values = null;
        int total;
        if (recordKeys == null || (total = recordKeys.length) <= 0) {
            return values;
        }
        values = new String[total];
        for (int i = 0; i < total; i++) {
            values[i] = StringUtil.replace(recordKeys[i], "||", "");
            values[i] = values[i].replace('^', ' ');
            values[i] = StringUtil.replace(values[i], "null", "");
        }
        return values;
    }

    /**
     * Removes the first pair whose entry key equals pivot by copying the parts before and after it
     * into an array one shorter; removing index 1 of three keeps elements 0 and 2.
     */
    private void removeEntry(String pivot) {
        int size;
        if (entries == null || (size = entries.length) <= 0) {
            return;
        }
        scratch = null;
        for (int i = 0; i < size; i++) {
            scratch = (String[]) entries[i];
            if (scratch[0].compareTo(pivot) == 0) {
                Object[] previous = entries;
                size--;
                entries = new Object[size];
                System.arraycopy(previous, 0, entries, 0, i);
                System.arraycopy(previous, i + 1, entries, i, size - i);
                previous = null;
                break;
            }
        }
        scratch = null;
    }

    /**
     * Makes the loaded value at index the selection under pivot, replacing any earlier one;
     * indexes past the end and cleared slots are ignored.
     */
    public void selectKey(String pivot, int index) {
        if (recordKeys != null) {
            if (index < recordKeys.length) {
                if (recordKeys[index] != null) {
                    putEntry(pivot, recordKeys[index]);
                }
            }
        }
    }

    /**
     * Keeps entry keys unique: a pair with the same key is replaced in place; otherwise the array
     * grows by one and the pair is appended.
     */
    private void putEntry(String sourceKey, String key) {
        String[] fresh = new String[] {sourceKey, key};
        int idx = -1;
        if (entries != null) {
            idx = indexOfEntry(sourceKey);
            if (idx >= 0) {
                entries[idx] = fresh;
            } else {
                int size = entries.length;
                Object[] previous = entries;
                entries = new Object[size + 1];
                System.arraycopy(previous, 0, entries, 0, size);
                entries[size] = fresh;
                previous = null;
            }
        } else {
            entries = new Object[] {fresh};
        }
    }

    /**
     * Linear search by entry key; -1 when it is absent or there are no entries.
     */
    private int indexOfEntry(String pivot) {
        if (entries != null) {
            int size = entries.length;
            String[] pair = null;
            for (int i = 0; i < size; i++) {
                pair = (String[]) entries[i];
                if (pair[0].compareTo(pivot) == 0) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Returns the selection under pivot, or null when there is none. With a template, field names
     * come from the catalog key formed by pivot up to its first ':', so entry keys carrying a ':'
     * suffix still find their field list; placeholders are filled as in formatValues. Without a
     * template, the value is rendered as in plainKeys.
     */
    public String getValue(String pivot, String template) {
        String result = null;
        int size;
        if (entries != null && (size = entries.length) > 0) {
            scratch = null;
            for (int i = 0; i < size; i++) {
                scratch = (String[]) entries[i];
                if (scratch[0].compareTo(pivot) == 0) {
                    result = scratch[1];
                    if (template != null) {
                        int delim = pivot.indexOf(":");
                        if (delim >= 0) {
                            pivot = pivot.substring(0, delim);
                        }
                        String[] fields = parseFields(pivot);
                        int size2 = fields.length;
                        String[] fieldValues = StringUtil.split(result, "^");
                        String line = template;
                        for (int j = 0; j < size2; j++) {
                            if (line.indexOf(new StringBuffer("[").append(fields[j]).append("]").toString()) >= 0
                                    && fieldValues[j].compareTo("||") != 0) {
                                line = StringUtil.replace(
                                        line,
                                        new StringBuffer("[").append(fields[j]).append("]").toString(),
                                        fieldValues[j]);
                            } else {
                                line = StringUtil.replace(
                                        line,
                                        new StringBuffer("[").append(fields[j]).append("]").toString(),
                                        "");
                            }
                        }
                        result = StringUtil.replace(line, "null", "");
                        fields = null;
                        fieldValues = null;
                    } else {
                        result = StringUtil.replace(result, "||", "").replace('^', ' ');
                        result = StringUtil.replace(result, "null", "");
                    }
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Returns the raw selection under pivot, or null. uniqueFlag applies the plainKeys rendering
     * and nullFlag removes "null" text, each independently.
     */
    public String getEntry(String pivot, boolean nullFlag, boolean uniqueFlag) {
        String result = null;
        int size;
        if (entries != null && (size = entries.length) > 0) {
            scratch = null;
            for (int i = 0; i < size; i++) {
                scratch = (String[]) entries[i];
                if (scratch[0].compareTo(pivot) == 0) {
                    if (uniqueFlag) {
                        result = StringUtil.replace(scratch[1], "||", "").replace('^', ' ');
                    } else {
                        result = scratch[1];
                    }
                    if (nullFlag) {
                        result = StringUtil.replace(result, "null", "");
                    }
                    break;
                }
            }
            scratch = null;
        }
        return result;
    }

    /**
     * Looks up one field of the selection under pivot: the field's position in the catalog list
     * for pivot, without any ':' suffix, picks the '^'-separated value. Returns "" for a "||"
     * marker or, with nullFlag, for "null", and null when the selection or field name is missing.
     * Example: fields name^city, selection "Ann^Oslo" and "city" give "Oslo".
     */
    public String getIndexedValue(String pivot, String fieldName, boolean nullFlag) {
        String result = null;
        int size;
        if (entries == null || (size = entries.length) <= 0) {
            return result;
        }
        scratch = null;
        String searchKey = pivot;
        if (searchKey.indexOf(":") >= 0) {
            searchKey = searchKey.substring(0, searchKey.indexOf(":"));
        }
        for (int i = 0; i < size; i++) {
            scratch = (String[]) entries[i];
            if (scratch[0].compareTo(pivot) == 0) {
                String stored = scratch[1];
                scratch = parseFields(searchKey);
                int total = scratch.length;
                int j = 0;
                while (true) {
                    if (j >= total) {
                        break;
                    }
                    if (scratch[j].compareTo(fieldName) == 0) {
                        // scratch switches from names to values here; the loop breaks right after,
                        // so the names are not read again.
                        scratch = StringUtil.split(stored, "^");
                        if (scratch[j].compareTo("||") != 0) {
                            if (nullFlag && scratch[j].compareTo("null") == 0) {
                                result = "";
                                break;
                            }
                            result = scratch[j];
                        } else {
                            result = "";
                        }
                        break;
                    }
                    j++;
                }
                break;
            }
        }
        scratch = null;
        return result;
    }

    /**
     * Fills one field of the record for pivot. A different pivot first settles the previous record
     * through commitPending, then starts a value string of pivot's field names joined by '^', with
     * pendingCount set to the field count and pendingIndexes taken from the filter. Each call
     * decrements pendingCount even when field is not found, and the record is saved at 0. Example:
     * fields name^city, "name"→"Ann" gives "Ann^city", then "city"→"Oslo" saves "Ann^Oslo".
     */
    public void setField(String pivot, String field, String value, String entryKey) {
        if (currentKey == null || currentKey.compareTo(pivot) != 0) {
            commitPending();
            currentKey = pivot;
            pendingKey = pivot;
            pendingTail = entryKey;
            currentValues = "";
            scratch = parseFields(pivot);
            pendingIndexes = extractTail(pivot);
            pendingCount = scratch.length;
            if (currentValues.length() == 0) {
                currentValues = new StringBuffer(String.valueOf(currentValues)).append(scratch[0]).toString();
                for (int i = 1; i < pendingCount; i++) {
                    currentValues = new StringBuffer(String.valueOf(currentValues)).append("^").append(scratch[i]).toString();
                }
            }
            scratch = null;
        }
        replaceValue(field, value);
        pendingCount -= 1;
        if (pendingCount == 0) {
            saveRecord(currentKey, currentValues, pendingTail);
        }
    }

    /**
     * Saves an unfinished record only when checkMatch accepts it. Either way pendingCount,
     * currentKey and currentValues are cleared, so the next setField starts a fresh record.
     * Returns whether a save happened.
     */
    private boolean commitPending() {
        boolean saved = false;
        if (pendingCount > 0 && checkMatch()) {
            saveRecord(pendingKey, currentValues, pendingTail);
            saved = true;
        }
        pendingCount = 0;
        currentKey = "";
        currentValues = "";
        return saved;
    }

    /**
     * Replaces the first occurrence of oldValue in currentValues. The number of '^' before that
     * spot is its field position, and that position is then removed from pendingIndexes. Example:
     * with "0^2" and a value set at position 0, "^0^" is found in "^0^2^" at 0, so "0^" is cut and
     * "2" remains.
     */
    private void replaceValue(String oldValue, String newValue) {
        int position = currentValues.indexOf(oldValue);
        if (position >= 0) {
            int index = currentValues.indexOf("^");
            byte step = 0;
            while (index >= 0 && index < position) {
                index = currentValues.indexOf("^", index + 1);
                step++;
            }
            currentValues = new StringBuffer(String.valueOf(currentValues.substring(0, position))).append(newValue).append(currentValues.substring(position + oldValue.length())).toString();
            // Wrapping both sides in '^' matches whole positions, so 1 does not match inside 12;
            // the offset in the wrapped text equals the position's start in pendingIndexes.
            int match = new StringBuffer("^").append(pendingIndexes).append("^").toString().indexOf(new StringBuffer("^").append(step).append("^").toString());
            if (match >= 0) {
                int end = match + String.valueOf(step).length();
                // A position followed by more text is cut along with its trailing '^'; otherwise
                // everything from its start is cut.
                if (end < pendingIndexes.length()) {
                    pendingIndexes = new StringBuffer(String.valueOf(pendingIndexes.substring(0, match))).append(pendingIndexes.substring(end + 1)).toString();
                } else {
                    pendingIndexes = pendingIndexes.substring(0, match);
                }
            }
        }
    }

    /**
     * Reads the position list for scratchKey from the filter the way parseFields reads the
     * catalog: the text after key "|^" up to the next "^|", or, if there is none, up to the final
     * character, which is dropped. Returns "" when there is no filter or no entry, or when that
     * text starts with '|'. Example: filter "a|^1^3^|" gives "1^3" for "a".
     */
    private String extractTail(String scratchKey) {
        String result = "";
        int marker;
        int end;
        if (source != null && (marker = source.indexOf(new StringBuffer(String.valueOf(scratchKey)).append("|^").toString())) >= 0 && (result = source.substring(marker + scratchKey.length() + 2)).length() > 0) {
            if ((end = result.indexOf("^|")) >= 0) {
                if (result.charAt(0) != '|') {
                    result = result.substring(0, end);
                } else {
                    result = "";
                }
            } else {
                result = result.substring(0, result.length() - 1);
            }
        }
        return result;
    }

    /**
     * Returns sourceKey's field names from the catalog split on '^', or null when there is no
     * catalog or no entry. As a side effect, matched records whether the character before the key
     * is '1'. Example: catalog "1a|^n^c^|" gives {"n","c"} for "a" and sets matched.
     */
    private String[] parseFields(String sourceKey) {
        if (catalog == null) {
            return null;
        }
        int position = catalog.indexOf(new StringBuffer(String.valueOf(sourceKey)).append("|^").toString());
        if (position < 0) {
            return null;
        }
        if (catalog.charAt(position - 1) == '1') {
            matched = true;
        } else {
            matched = false;
        }
        String body = catalog.substring(position + sourceKey.length() + 2);
        int end = body.indexOf("^|");
        if (end >= 0) {
            body = body.substring(0, end);
        } else {
            body = body.substring(0, body.length() - 1);
        }
        return StringUtil.split(body, "^");
    }

    /**
     * Same lookup as parseFields but returns the unsplit field list; flushAll compares it with the
     * list saved at queue time to detect a changed field layout.
     */
    private String extractPart(String sourceKey) {
        String result = "";
        if (catalog == null) {
            return result;
        }
        int position = catalog.indexOf(new StringBuffer(String.valueOf(sourceKey)).append("|^").toString());
        if (position < 0) {
            // unknown keys are returned unchanged
            return sourceKey;
        }
        if (catalog.charAt(position - 1) == '1') {
            matched = true;
        } else {
            matched = false;
        }
        String body = catalog.substring(position + sourceKey.length() + 2);
        int end = body.indexOf("^|");
        if (end >= 0) {
            result = body.substring(0, end);
        } else {
            result = body.substring(0, body.length() - 1);
        }
        return result;
    }

    /**
     * Deletes the loaded value at index by nulling it and rewriting the record through flushKeys,
     * which writes currentKey as the record key, so pivot must be the key the values were loaded
     * for. The in-progress record is then discarded; when the slot is already null, currentKey is
     * simply left as pivot.
     */
    public void clearKey(String pivot, int index) {
        if (recordKeys != null) {
            if (index < recordKeys.length) {
                currentKey = pivot;
                if (recordKeys[index] != null) {
                    recordKeys[index] = null;
                    flushKeys();
                    currentValues = "";
                    currentKey = "";
                    pendingCount = 0;
                }
            }
        }
    }

    /**
     * Loads the record for key value and removes every stored value equal to the raw selection
     * under pivot, rewriting the header with the new count. A record holding one value is
     * rewritten with no values. Nothing is written when the record or the selection is missing.
     */
    public void replaceKey(String pivot, String value) {
        readKeys(value);
        String current = getEntry(pivot, false, false);
        if (recordKeys != null && current != null) {
            int total = recordKeys.length;
            int active = 0;
            DataWriter buffer = new DataWriter();
            try {
                if (total > 1) {
                    for (int i = 0; i < total; i++) {
                        if (recordKeys[i].compareTo(current) != 0) {
                            buffer.writeUTF(recordKeys[i]);
                            active++;
                        }
                    }
                    if (recordId > 0) {
                        byte[] stored = buffer.toByteArray();
                        buffer = new DataWriter();
                        buffer.writeByte(active);
                        buffer.writeUTF(value);
                        buffer.write(stored);
                    }
                } else {
                    buffer.writeByte(0);
                    buffer.writeUTF(value);
                }
                recordKeys = null;
                byte[] output = buffer.toByteArray();
                buffer.close();
                buffer = null;
                store.setRecord(recordId, output, 0, output.length);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Overwrites sourceKey's record, if there is one, with a header of count 0 and the key,
     * dropping all values while keeping its id.
     */
    public void resetRecord(String sourceKey) {
        if (findRecord(sourceKey) != null) {
            DataWriter buffer = new DataWriter();
            try {
                buffer.writeByte(0);
                buffer.writeUTF(sourceKey);
                byte[] output = buffer.toByteArray();
                buffer.close();
                buffer = null;
                store.setRecord(recordId, output, 0, output.length);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reopens one field of the record being filled for pivot: value must equal a field name, whose
     * slot is set back to that name, and pendingCount grows by one. Ignored unless a record is in
     * progress for pivot and value is non-empty. Example: fields name^city and "Ann^city" with one
     * field left; "name" gives "name^city" with two left.
     */
    public void updateField(String pivot, String value) {
        if (pendingCount > 0) {
            if (currentKey != null) {
                if (currentKey.compareTo(pivot) == 0) {
                    if (value.length() > 0) {
                        scratch = parseFields(pivot);
                        int total = scratch.length;
                        String buffer = currentValues;
                        currentValues = "";
                        boolean found = false;
                        for (int i = 0; i < total; i++) {
                            if (scratch[i].compareTo(value) == 0) {
                                scratch = StringUtil.split(buffer, "^");
                                scratch[i] = value;
                                currentValues = scratch[0];
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            for (int j = 1; j < total; j++) {
                                currentValues = new StringBuffer(String.valueOf(currentValues)).append("^").append(scratch[j]).toString();
                            }
                            pendingCount += 1;
                        } else {
                            // No field name matched, so the saved text is put back unchanged.
                            currentValues = buffer;
                        }
                        scratch = null;
                    }
                }
            }
        }
    }

    /**
     * Same as setField, with the same arguments.
     */
    public void putValue(String pivot, String field, String value, String entryKey) {
        setField(pivot, field, value, entryKey);
    }

    /**
     * Without a store, only the queue is fed, for a flagged pendingKey. Otherwise the values
     * become the selection under the entry key and are appended to sourceKey's record unless that
     * exact string is already stored; a new key gets a new record with count 1. In every path the
     * in-progress state is cleared and true is returned.
     */
    private boolean saveRecord(String sourceKey, String values, String pivot) {
        if (store == null) {
            if (hasFlag(pendingKey)) {
                queuePending(pendingKey, values, pendingIndexes);
            }
            currentValues = "";
            currentKey = "";
            pendingKey = "";
            pendingCount = 0;
            return true;
        }
        putEntry(pivot, values);
        boolean stored = true;
        byte[] existing = findRecord(sourceKey);
        if (existing != null) {
            ByteStreamReader reader = new ByteStreamReader(existing);
            try {
                int count = reader.readByte() & 0xFF;
                String unused = reader.readUTF();
                for (int i = 0; i < count; i++) {
                    if (reader.readUTF().compareTo(values) == 0) {
                        stored = false;
                        break;
                    }
                }
            } catch (Exception e) {
            }
            reader.close();
            reader = null;
        }
        if (stored) {
            DataWriter buffer = new DataWriter();
            try {
                if (existing != null) {
                    // The count byte is raised in place and the whole old record copied, so the
                    // new value lands after the existing ones.
                    existing[0] += 1;
                    buffer.write(existing);
                    buffer.writeUTF(values);
                    byte[] output = buffer.toByteArray();
                    store.setRecord(recordId, output, 0, output.length);
                } else {
                    buffer.writeByte(1);
                    buffer.writeUTF(sourceKey);
                    buffer.writeUTF(values);
                    byte[] output = buffer.toByteArray();
                    store.addRecord(output, 0, output.length);
                    // The new id is taken as the store's record count, and recordCount follows it
                    // so later scans reach this record.
                    recordId = store.getNumRecords();
                    recordCount = recordId;
                }
            } catch (Exception e) {
            }
            buffer.close();
            buffer = null;
        }
        if (hasFlag(pendingKey)) {
            queuePending(pendingKey, values, pendingIndexes);
        }
        currentValues = "";
        currentKey = "";
        pendingKey = "";
        pendingCount = 0;
        return true;
    }

    /**
     * True when the catalog holds sourceKey followed by '|' and the character before it is '1'.
     */
    private boolean hasFlag(String sourceKey) {
        int position = -1;
        if (catalog == null) {
            return false;
        }
        position = catalog.indexOf(new StringBuffer(String.valueOf(sourceKey)).append("|").toString());
        if (position >= 0) {
            if (catalog.charAt(position - 1) == '1') {
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrites record recordId from the non-null entries of recordKeys, with a fresh count byte
     * and currentKey as its key. Does nothing without a store or a matched record, and errors are
     * swallowed.
     */
    private void flushKeys() {
        int total = 0;
        if (store == null) {
            return;
        }
        try {
            total = recordKeys.length;
            int active = 0;
            DataWriter buffer = new DataWriter();
            for (int i = 0; i < total; i++) {
                if (recordKeys[i] != null) {
                    buffer.writeUTF(recordKeys[i]);
                    active++;
                }
            }
            if (recordId > 0) {
                byte[] stored = buffer.toByteArray();
                buffer = new DataWriter();
                buffer.writeByte(active);
                buffer.writeUTF(currentKey);
                buffer.write(stored);
                byte[] output = buffer.toByteArray();
                store.setRecord(recordId, output, 0, output.length);
            }
            buffer.close();
            buffer = null;
        } catch (Exception e) {
        }
    }

    /**
     * Adds a value string and its third argument, the pending index list at the call sites, to
     * sourceKey's queue entry, skipping a value already queued. "|^|" around both sides makes the
     * check match whole items: queued "a^b|^|c^d" already holds "c^d". The catalog field list is
     * recorded only when the key is first queued.
     */
    private void queuePending(String sourceKey, String value, String pivot) {
        String[] buffer = null;
        if (pendingWrites == null) {
            pendingWrites = new Hashtable();
        }
        scratch = null;
        if (pendingWrites.containsKey(sourceKey)) {
            scratch = (String[]) pendingWrites.get(sourceKey);
            if (new StringBuffer("|^|").append(scratch[0]).append("|^|").toString().indexOf(new StringBuffer("|^|").append(value).append("|^|").toString()) >= 0) {
                return;
            }
            scratch[0] = new StringBuffer(String.valueOf(scratch[0])).append("|^|").append(value).toString();
            scratch[1] = new StringBuffer(String.valueOf(scratch[1])).append("||").append(pivot).toString();
            pendingWrites.remove(sourceKey);
        } else {
            buffer = new String[] {value, pivot, extractPart(sourceKey)};
            scratch = buffer;
        }
        pendingWrites.put(sourceKey, scratch);
        scratch = null;
    }

    /**
     * Settles the in-progress record, then closes the store only when something has been queued,
     * returning true only in that case.
     */
    public boolean commit() {
        commitPending();
        if (pendingWrites != null) {
            closeStore();
            return true;
        }
        return false;
    }

    /**
     * Copies queued values into the store named by storeName, with catalog and filter reloaded
     * from fields and filter. A key is processed only if its field list in the new catalog is
     * unchanged. A value with "||" markers is dropped unless the new filter's list for that key
     * contains the list queued with it, and values already stored are skipped. Accepted values are
     * appended with the count byte raised by their number, or added as a new record.
     */
    public void flushAll(String storeName, String fields, String filter) {
        int available = 0;
        byte[] existing = null;
        String[] parts = null;
        String[] tailParts = null;
        String[] fieldNames = null;
        byte count = 0;
        if (catalog == null) {
            return;
        }
        // The key enumeration comes from the queue, which load leaves in place.
        Enumeration iterator = pendingWrites.keys();
        load(fields, filter, storeName);
        while (iterator.hasMoreElements()) {
            existing = null;
            currentKey = (String) iterator.nextElement();
            pendingIndexes = extractPart(currentKey);
            parts = (String[]) pendingWrites.get(currentKey);
            if (pendingIndexes != null && pendingIndexes.compareTo(parts[2]) == 0) {
                pendingIndexes = extractTail(currentKey);
                readKeys(currentKey);
                tailParts = StringUtil.split(parts[0], "|^|");
                pendingCount = (byte) tailParts.length;
                fieldNames = StringUtil.split(parts[1], "||");
                try {
                    if (recordKeys != null) {
                        available = recordKeys.length;
                    }
                    DataWriter buffer = new DataWriter();
                    if (recordId > 0) {
                        existing = store.getRecord(recordId);
                        buffer.write(existing);
                    } else {
                        buffer.writeByte(0);
                        buffer.writeUTF(currentKey);
                    }
                    count = 0;
                    for (int i = 0; i < pendingCount; i++) {
                        // matched is reused here to mean the current value is not already stored.
                        matched = true;
                        if (tailParts[i].indexOf("||") >= 0) {
                            byte fieldCount = (byte) StringUtil.split(fieldNames[i], "^").length;
                            // The test does not depend on j: the value is dropped when the queued
                            // index list does not occur in the new filter list.
                            for (int j = 0; j < fieldCount; j++) {
                                if (pendingIndexes.indexOf(fieldNames[i]) == -1) {
                                    tailParts[i] = null;
                                    break;
                                }
                            }
                        }
                        if (tailParts[i] != null) {
                            for (int j = 0; j < available; j++) {
                                if (recordKeys[j].compareTo(tailParts[i]) == 0) {
                                    matched = false;
                                    break;
                                }
                            }
                            if (matched) {
                                count++;
                                buffer.writeUTF(tailParts[i]);
                            }
                        }
                    }
                    // With an existing record its header is in the copied bytes; otherwise a count
                    // of 0 was written. Either way output[0] is raised by the number of values
                    // written.
                    if (count > 0) {
                        if (existing != null) {
                            byte[] output = buffer.toByteArray();
                            output[0] += count;
                            store.setRecord(recordId, output, 0, output.length);
                        } else {
                            byte[] output = buffer.toByteArray();
                            output[0] += count;
                            store.addRecord(output, 0, output.length);
                        }
                    }
                    buffer.close();
                    buffer = null;
                } catch (Exception e) {
                }
            }
        }
        // Closing leaves store null, and a null currentKey makes the next setField start a fresh
        // record.
        closeStore();
        iterator = null;
        currentKey = null;
    }

    /**
     * store becomes null only after a successful close; exceptions are swallowed.
     */
    private void closeStore() {
        try {
            if (store == null) {
                return;
            }
            store.closeRecordStore();
            store = null;
        } catch (Exception e) {
        }
    }

    /**
     * Closes the store and drops the queue, catalog and loaded data. pendingCount of -1 keeps
     * commitPending and updateField from acting on the old record.
     */
    public void close() {
        try {
            closeStore();
            if (pendingWrites != null) {
                pendingWrites.clear();
                pendingWrites = null;
            }
            currentValues = null;
            recordKeys = null;
            entries = null;
            catalog = null;
            pendingCount = -1;
            currentKey = null;
        } catch (Exception e) {
        }
    }
}
