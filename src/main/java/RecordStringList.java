/**
 * Keeps named entries in a record store as record pairs: an odd id holds the name, and the next id
 * holds the entry data (a query, an optional address, a list of int ids and an optional list of
 * names). loadStrings reads all names into memory, and the display copy hides a leading "$".
 * removeString, replaceString, loadEntry and saveEntry each open the store, work on one pair and
 * close it again. Emptied pairs are remembered in deletedIds and reused by the next save, and one
 * loaded entry is held in fields that nextId walks.
 */
public class RecordStringList
{
    /**
     * Ids of the loaded or set entry, handed out in order by nextId and dropped once the last one
     * is returned.
     */
    private int ids[] = null;

    private char[] query = null;

    private char[] address = null;

    private String[] names = null;

    private int cursor;

    /**
     * Names exactly as stored, parallel by index to displayValues.
     */
    private String[] values = null;

    /**
     * The same names with one leading "$" removed; removeString, replaceString and loadEntry look
     * names up here.
     */
    private String[] displayValues = null;

    private RecordStorage store = null;

    /**
     * Comma-terminated list of freed name-record ids, such as "3,7," after two removals; saveEntry
     * takes ids from the front.
     */
    private String deletedIds = "";

    /**
     * Record count at the last successful open; every scan stops at this id.
     */
    private int recordCount = 0;

    private String storeName = null;

    /**
     * Name records sit at ids 1, 3, 5 and so on, each followed by its data record.
     */
    private byte firstRecord = 1;

    /**
     * Scans the pairs, adding each non-empty name and noting each empty one as free. The array
     * grows by 10 when full and is trimmed to its exact size at the end; for example, 12 names
     * fill 10 slots, grow to 20, then trim to 12. With no names, values becomes null and
     * displayValues is left as it was.
     */
    public void loadStrings(String storeName)
    {
        this.storeName = Config.normalize(storeName);

        openStore();
        if (store != null)
        {
            byte[] data = null;
            String[] newValues = null;
            int i = 0;
            values = new String[10];
            for (int id = firstRecord; id <= recordCount; id = id + 2)
            {
                data = store.getRecord(id);
                if (data != null && data.length != 0)
                {
                    values[i++] = new String(data);
                    if (values.length == i)
                    {
                        newValues = values;
                        values = new String[i + 10];
                        System.arraycopy(newValues, 0, values, 0, i);
                        newValues = null;
                    }
                }
                else
                {
                    deletedIds = new StringBuffer(String.valueOf(deletedIds)).append(id).append(',').toString();
                }
            }

            if (i > 0)
            {
                if (values.length > i)
                {
                    newValues = values;
                    values = new String[i];
                    System.arraycopy(newValues, 0, values, 0, i);
                    newValues = null;
                }
            }
            else
            {
                values = null;
            }

            closeRecordStore();
            buildDisplayValues();
        }
    }

    /**
     * Strips only the first character, and only when it is "$", so "$$x" shows as "$x".
     */
    private void buildDisplayValues()
    {
        if (values != null)
        {
            int count = values.length;
            displayValues = new String[count];
            for (int i = 0; i < count; i++)
            {
                if (values[i].startsWith("$"))
                {
                    displayValues[i] = values[i].substring(1);
                }
                else
                {
                    displayValues[i] = values[i];
                }
            }
        }
    }

    public String[] getDisplayValues()
    {
        return displayValues;
    }

    /**
     * For ids {5, 9} this returns 5, then 9, then -1. The array is dropped after its last id, but
     * cursor keeps its value until resetCursor.
     */
    public int nextId()
    {
        int id = -1;
        if (ids != null && cursor < ids.length)
        {
            id = ids[cursor++];
            if (cursor == ids.length)
            {
                ids = null;
            }
        }

        return id;
    }

    public void resetCursor()
    {
        ids = null;
        query = null;
        address = null;
        names = null;
        cursor = 0;
    }

    /**
     * Removes the first in-memory entry whose display text matches. It then empties both records
     * of the stored pair with that raw name and adds the pair's id to the free list. If nothing in
     * memory matches, the store is still searched with the given text.
     */
    public boolean removeString(String value)
    {
        boolean removed = false;
        String[] newValues = null;
        openStore();
        int count;
        if (store != null && values != null && (count = values.length) > 0)
        {
            int index = 0;
            do
            {
                if (index >= count)
                    break;
                if (value.compareTo(displayValues[index]) == 0)
                {
                    removed = true;
                    count--;
                    // From here the raw stored form, including any "$", is what the store scan
                    // compares.
                    value = values[index];
                    if (values.length > 1)
                    {
                        newValues = values;
                        values = new String[count];
                        System.arraycopy(newValues, 0, values, 0, index);
                        // For example, removing index 1 of three names copies index 0, then copies
                        // index 2 into position 1.
                        System.arraycopy(newValues, index + 1, values, index, count - index);
                        newValues = displayValues;
                        displayValues = new String[count];
                        System.arraycopy(newValues, 0, displayValues, 0, index);
                        System.arraycopy(newValues, index + 1, displayValues, index, count - index);
                        newValues = null;
                    }
                    else
                    {
                        values = null;
                        displayValues = null;
                    }
                    break;
                }
                index++;
            } while (true);

            byte[] data = null;
            for (int id = firstRecord; id <= recordCount; id = id + 2)
            {
                data = store.getRecord(id);
                if (data == null || data.length <= 0 || value.compareTo(new String(data)) != 0)
                {
                    continue;
                }

                deletedIds = (new StringBuffer(String.valueOf(deletedIds))).append(id).append(",").toString();
                data = new byte[0];
                // Both records are kept but emptied, so ids stay stable and later scans skip them
                // as zero-length.
                store.setRecord(id, data, 0, 0);
                store.setRecord(id + 1, data, 0, 0);
                break;
            }

            data = null;
        }

        closeRecordStore();
        return removed;
    }

    /**
     * Replaces any previous store reference. On failure store is null, callers skip their work and
     * recordCount keeps its old value.
     */
    private void openStore()
    {
        store = new RecordStorage();
        // open reports true when the store could not be opened
        if (store.open(Config.getStoreName(storeName), true, false, false))
        {
            store = null;
        }
        else
        {
            recordCount = store.getNumRecords();
        }
    }

    /**
     * The same text goes into both arrays, so no "$" is stripped for names added this way.
     */
    private boolean addValue(String value)
    {
        if (values == null)
        {
            values = new String[1];
            displayValues = new String[1];
            values[0] = value;
            displayValues[0] = value;
        }
        else
        {
            int length = values.length;
            String[] newValues = values;
            values = new String[length + 1];
            System.arraycopy(newValues, 0, values, 0, length);
            newValues = displayValues;
            displayValues = new String[length + 1];
            System.arraycopy(newValues, 0, displayValues, 0, length);
            values[length] = value;
            displayValues[length] = value;
            newValues = null;
        }

        return true;
    }

    /**
     * Renames the first entry whose display text matches, keeping a "$" prefix if the raw name had
     * one. Only the name record of the matching pair is rewritten; its data record is untouched.
     */
    public void replaceString(String oldValue, String newValue)
    {
        openStore();
        if (store != null)
        {
            int count;
            if (values != null && (count = values.length) > 0)
            {
                int i = 0;
                do
                {
                    if (i >= count)
                    {
                        break;
                    }

                    if (oldValue.compareTo(displayValues[i]) == 0)
                    {
                        displayValues[i] = newValue;
                        if (values[i].startsWith("$"))
                        {
                            // Both names get the prefix, so the store scan below matches the raw
                            // record and writes the prefixed new name.
                            newValue = (new StringBuffer("$")).append(newValue).toString();
                            oldValue = (new StringBuffer("$")).append(oldValue).toString();
                        }
                        values[i] = newValue;
                        break;
                    }
                    i++;
                } while (true);

                byte[] data = null;
                for (int id = firstRecord; id <= recordCount; id = id + 2)
                {
                    data = store.getRecord(id);
                    if (data != null && data.length > 0 && oldValue.compareTo(new String(data)) == 0)
                    {
                        data = newValue.getBytes();
                        store.setRecord(id, data, 0, data.length);
                        break;
                    }
                    else
                    {
                        continue;
                    }
                }

                data = null;
            }

            closeRecordStore();
        }
    }

    /**
     * Checks both forms, so a stored "$a" is found whether asked for as "a" or "$a".
     */
    public boolean containsString(String value)
    {
        int length;
        if (displayValues == null || (length = displayValues.length) <= 0)
        {
            return false;
        }

        for (int i = 0; i < length; i++)
        {
            if (displayValues[i].compareTo(value) == 0)
            {
                return true;
            }
            if (values[i].compareTo(value) == 0)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Maps a display name to its raw stored name, or returns null when it is absent.
     */
    private String findValue(String value)
    {
        int length = 0;
        if (displayValues == null || (length = displayValues.length) <= 0)
        {
            return null;
        }
        for (int i = 0; i < length; i++)
        {
            if (displayValues[i].compareTo(value) == 0)
            {
                return values[i];
            }
        }

        return null;
    }

    /**
     * Clears the current entry, then loads the data record paired with the named entry. It returns
     * that entry's first id, or -1 if the name is unknown, the store fails or there are no ids.
     * The scan does not stop at a match, so when two pairs share a name the later one is loaded.
     */
    public int loadEntry(String value)
    {
        int id = -1;

        resetCursor();
        if ((value = findValue(value)) != null)
        {
            openStore();
            if (store != null)
            {
                byte[] data = null;
                for (id = firstRecord; id <= recordCount; id = id + 2)
                {
                    data = store.getRecord(id);
                    if (data == null || data.length <= 0 || value.compareTo(new String(data)) != 0)
                    {
                        continue;
                    }

                    data = store.getRecord(id + 1);
                    if (data == null)
                    {
                        continue;
                    }

                    ByteStreamReader reader = new ByteStreamReader(data);
                    query = reader.readUTF().toCharArray();
                    if (reader.readBoolean())
                    {
                        address = reader.readUTF().toCharArray();
                    }

                    // Each count is a single byte read as 0 to 255, matching what saveEntry
                    // writes.
                    int arraySize = reader.readByte() & 0xFF;
                    ids = new int[arraySize];
                    for (int i = 0; i < arraySize; i++)
                    {
                        ids[i] = reader.readInt();
                    }

                    arraySize = reader.readByte() & 0xFF;
                    if (arraySize > 0)
                    {
                        names = new String[arraySize];
                        for (int i = 0; i < arraySize; i++)
                        {
                            names[i] = reader.readUTF();
                        }
                    }

                    reader.close();
                    reader = null;
                }

                closeRecordStore();
            }
            // The cursor stays at 0, so the first nextId call returns this same id again.
            if (ids != null && ids.length > 0)
            {
                return ids[0];
            }
        }

        return -1;
    }

    public String getQuery()
    {
        return String.valueOf(query);
    }

    public String[] getNames()
    {
        return names;
    }

    public String getAddress()
    {
        return address != null ? String.valueOf(address) : null;
    }

    /**
     * Sets the entry to save. query must not be null, while address and fields may be; the id
     * array is kept as given.
     */
    public void setData(String address, int[] entryIds, String query, String[] fields)
    {
        this.address = address != null ? address.toCharArray() : null;
        ids = entryIds;
        this.query = query.toCharArray();
        names = fields;
    }

    /**
     * Serializes the held entry and stores it under the given name, reusing the first freed pair
     * if one exists and otherwise appending. Returns true without writing when no query is held.
     * On success the name joins the in-memory list, and in either case the entry fields are
     * cleared.
     */
    public boolean saveEntry(String name)
    {
        boolean success = true;
        if (query != null)
        {
            DataWriter writer = new DataWriter();
            if (writer != null)
            {
                writer.writeUTF(String.valueOf(query));
                if (address != null)
                {
                    writer.writeBoolean(true);
                    writer.writeUTF(String.valueOf(address));
                }
                else
                {
                    writer.writeBoolean(false);
                }

                // ids must be set here. Each count is written as one byte, so a list must stay
                // within 255 items for loadEntry to read back the same count.
                int count = ids.length;
                writer.writeByte(count);
                for (int index = 0; index < count; index++)
                {
                    writer.writeInt(ids[index]);
                }

                if (names != null)
                {
                    count = names.length;
                    writer.writeByte(count);
                    for (int index = 0; index < count; index++)
                    {
                        writer.writeUTF(names[index]);
                    }

                }
                else
                {
                    writer.writeByte(0);
                }

                byte[] data = writer.toByteArray();
                byte[] nameData = name.getBytes();
                openStore();
                if (store != null)
                {
                    if (deletedIds.indexOf(",") >= 0)
                    {
                        // reuse the first freed record pair
                        int comma = deletedIds.indexOf(",");
                        // For example, a deletedIds of "5,9," yields id 5 and leaves "9,".
                        int id = Integer.parseInt(deletedIds.substring(0, comma));
                        deletedIds = deletedIds.substring(comma + 1);
                        store.setRecord(id, nameData, 0, nameData.length);
                        store.setRecord(id + 1, data, 0, data.length);
                    }
                    else
                    {
                        // The name is added before the data so the data lands on the id after its
                        // name, as the scans expect.
                        store.addRecord(nameData, 0, nameData.length);
                        store.addRecord(data, 0, data.length);
                    }
                    closeRecordStore();
                }
                else
                {
                    success = false;
                }

                resetCursor();
                if (success)
                    addValue(name);
            }
            else
            {
                success = false;
            }

            writer.close();
        }

        return success;
    }

    private void closeRecordStore()
    {
        if (store != null)
        {
            store.closeRecordStore();
            store = null;
        }
    }

    /**
     * Forgets everything held in memory, including the free list, so later saves append until
     * loadStrings runs again.
     */
    public void clear() {
        closeRecordStore();
        ids = null;
        query = null;
        address = null;
        names = null;
        values = null;
        displayValues = null;
        deletedIds = "";
        storeName = null;
    }

}
