/*
 * Keeps per-key lists of string entries in a RecordStorage: record 1 holds comma-separated
 * name|digit flags, and each later record holds a key followed by its entries, all joined by '^'.
 * The open or openStore method opens a store named from a service. The findRecord method then
 * locates a key's record and leaves its index in currentRecordIndex. The removeEntry,
 * replaceEntry, containsEntry and addEntry methods work on that index, so they act on whichever
 * key was looked up last. Entries added under a key listed in selectedKeys are also queued in
 * memory, and flushPending later merges that queue into the records of another opened store.
 */
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Record 1 holds the flag list ("name|0,name|1,..."); every later record
 * holds one key followed by its entries ("key^entry^entry...").
 */
public class RecordListStore {
    /**
     * Key under which addEntry creates a new record; flushPending also reuses it as scratch text.
     */
    private String currentKey;
    /**
     * Record found by the last findRecord: 1 means no match, since record 1 is the flag list, and
     * 0 means nothing has been looked up since opening or reset.
     */
    private int currentRecordIndex;
    /**
     * Last record index that findRecord scans; it is read from the store on open and bumped by
     * addEntry, which assumes each added record takes the next index.
     */
    private int recordCount;
    private RecordStorage store;
    /**
     * A key counts as selected only with commas on both sides, so ",a,b," selects both a and b.
     */
    private String selectedKeys;
    /**
     * Maps each key to its queued entries joined by '^'; addPending creates it and reset drops it.
     */
    private Hashtable pendingEntries;
    /**
     * Set by findRecord; addEntry reads it to decide whether to queue the entry as pending.
     */
    private boolean keySelected;

    public RecordListStore() {
        currentRecordIndex = 0;
        recordCount = 1;
        store = null;
        selectedKeys = null;
        pendingEntries = null;
        keySelected = false;
    }

    public void open(String service, String keys) {
        selectedKeys = keys;
        openStore(service);
    }

    private void openStore(String service) {
        currentRecordIndex = 0;
        recordCount = 1;
        String name = Config.normalize(service);
        try {
            store = new RecordStorage();
            store.open(Config.toStoreName(name), true, false, false);
            // A store with no records gets an empty record 1, so key records always start at index
            // 2.
            recordCount = store.getNumRecords();
            if (recordCount == 0) {
                // reserve record 1 for the flag list
                store.addRecord(new byte[0], 0, 0);
                recordCount++;
            }
        } catch (Exception unused) {
            // The store stays null on failure; methods that test store then return false or do
            // nothing.
            store = null;
        }
    }

    public boolean hasRecord(String key) {
        try {
            if (store != null) {
                if (store.getNumRecords() > 0) {
                    byte[] record = store.getRecord(1);
                    // The leading comma lets the first item match too: "a|0,b|1" becomes
                    // ",a|0,b|1", which contains ",b|" for key b.
                    if (record != null && ("," + new String(record)).indexOf("," + key + "|") >= 0) {
                        return true;
                    }
                }
            }
        } catch (Exception unused) {
        }
        return false;
    }

    public boolean isEnabled(String key) {
        try {
            if (store != null) {
                byte[] record = store.getRecord(1);
                // Commas on both ends match whole items only: ",a|0,b|1," contains ",b|1,", so b
                // is enabled and a is not.
                if (record != null && ("," + new String(record) + ",").indexOf("," + key + "|1,") >= 0) {
                    return true;
                }
            }
        } catch (Exception unused) {
        }
        return false;
    }

    public void setFlag(String key, boolean enabled) {
        String list;
        try {
            if (store != null) {
                byte[] record = store.getRecord(1);
                int i = 0;
                if (enabled) {
                    i = 1;
                }
                // Because of the prefixed comma, this index in the prefixed text equals the key's
                // start in the record itself: in "a|0,b|1", ",b|" is found at 4, where b sits.
                int at = record != null ? ("," + new String(record)).indexOf("," + key + "|") : -1;
                if (at >= 0) {
                    // the flag is listed already: set its value in place
                    list = new String(record);
                    // Keeps everything through "key|" and swaps the single digit after it: at 4
                    // with key b gives "a|0,b|" + 1 + "".
                    list = list.substring(0, at + key.length() + 1) + i + list.substring(at + key.length() + 2);
                } else if (record != null) {
                    // On the empty record that openStore reserves, this yields ",b|1"; the
                    // comma-prefixed lookups still match it.
                    list = new StringBuffer(new String(record)).append(',').append(key).append("|").append(i).toString();
                } else {
                    list = key + "|" + i;
                }
                byte[] bytes = list.getBytes();
                store.setRecord(1, bytes, 0, bytes.length);
            }
        } catch (Exception unused) {
        }
    }

    private byte[] findRecord(String key) {
        byte[] record = null;
        // A miss keeps index 1, which addEntry treats as "create a new record".
        currentRecordIndex = 1;
        if (store != null) {
            if (selectedKeys != null && selectedKeys.indexOf(new StringBuffer().append(',').append(key).append(',').toString()) >= 0) {
                keySelected = true;
            } else {
                keySelected = false;
            }
            try {
                for (int i = 2; i <= recordCount; i++) {
                    record = store.getRecord(i);
                    String text = new String(record);
                    // A record matches only when it is exactly "key" or starts with "key^", so key
                    // "ab" does not match "abc^x"; a bare key is what saveKey writes.
                    if (text.length() > 0 && (text.startsWith(new StringBuffer().append(key).append("^").toString()) || text.compareTo(key) == 0)) {
                        currentRecordIndex = i;
                        break;
                    }
                    // Clearing here makes a scan without a match return null.
                    record = null;
                }
            } catch (Exception unused) {
                record = null;
                currentRecordIndex = 1;
            }
        }
        return record;
    }

    public String[] getEntries(String key) {
        currentKey = key;
        String[] entries = null;
        byte[] record = findRecord(key);
        if (record != null) {
            String text = new String(record);
            // A record holding only the key has no entries and yields null.
            if (text.compareTo(key) != 0) {
                // Skips "key^": for key k and record "k^x^y", the rest "x^y" is split on '^'.
                entries = StringUtil.split(text.substring(key.length() + 1), "^");
            }
        }
        return entries;
    }

    public void removeEntry(String entry) {
        if (currentRecordIndex > 0) {
            try {
                byte[] record = store.getRecord(currentRecordIndex);
                String text = new String(record);
                if (text.length() <= 0) {
                    return;
                }
                // Wrapping both sides in '^' matches whole entries only; the index found in the
                // wrapped text equals the entry's start in the record: "^k^x^y^" holds "^x^" at 2,
                // where x sits.
                int indexOf = new StringBuffer().append('^').append(text).append('^').toString().indexOf(new StringBuffer().append('^').append(entry).append('^').toString());
                if (indexOf < 0) {
                    return;
                }
                String updated;
                // If entries follow, the entry and its trailing '^' are cut: removing x from
                // "k^x^y" gives "k^" + "y".
                if (indexOf + 1 + entry.length() < text.length()) {
                    updated = new StringBuffer().append(text.substring(0, indexOf)).append(text.substring(indexOf + 1 + entry.length())).toString();
                } else {
                    // For the last entry, its leading '^' is cut instead: removing y (index 4)
                    // from "k^x^y" gives "k^x".
                    updated = text.substring(0, indexOf - 1);
                }
                byte[] bytes = updated.getBytes();
                store.setRecord(currentRecordIndex, bytes, 0, bytes.length);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Uses the record from the last lookup without checking the index; any failure returns false.
     */
    public boolean replaceEntry(String entry, String replacement) {
        try {
            byte[] record = store.getRecord(currentRecordIndex);
            String text = new String(record);
            if (text.length() <= 0) {
                return false;
            }
            int indexOf = new StringBuffer().append('^').append(text).append('^').toString().indexOf(new StringBuffer().append('^').append(entry).append('^').toString());
            if (indexOf < 0) {
                return false;
            }
            if (indexOf + 1 + entry.length() < text.length()) {
                // Substitutes only the entry text and keeps the '^' after it: x in "k^x^y" becomes
                // "k^R^y".
                text = new StringBuffer().append(text.substring(0, indexOf)).append(replacement).append(text.substring(indexOf + entry.length())).toString();
            } else {
                // Last entry: "k^x^y" with y replaced becomes "k^x^R".
                text = new StringBuffer().append(text.substring(0, indexOf)).append(replacement).toString();
            }
            record = text.getBytes();
            store.setRecord(currentRecordIndex, record, 0, record.length);
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    public boolean containsEntry(String entry) {
        try {
            if (currentRecordIndex < 0) {
                return false;
            }
            byte[] record = store.getRecord(currentRecordIndex);
            String text = new String(record);
            if (text.length() <= 0) {
                return false;
            }
            if (new StringBuffer().append('^').append(text).append('^').toString().indexOf(new StringBuffer().append('^').append(entry).append('^').toString()) >= 0) {
                return true;
            }
            return false;
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Looks the key up first, then removes the entry the same way removeEntry does.
     */
    public void removeEntryFrom(String key, String entry) {
        byte[] record = findRecord(key);
        if (record != null) {
            String updated;
            String text = new String(record);
            try {
                int indexOf = new StringBuffer().append('^').append(text).append('^').toString().indexOf(new StringBuffer().append('^').append(entry).append('^').toString());
                if (indexOf < 0) {
                    return;
                }
                if (indexOf + 1 + entry.length() < text.length()) {
                    updated = new StringBuffer().append(text.substring(0, indexOf)).append(text.substring(indexOf + 1 + entry.length())).toString();
                } else {
                    updated = text.substring(0, indexOf - 1);
                }
                byte[] bytes = updated.getBytes();
                store.setRecord(currentRecordIndex, bytes, 0, bytes.length);
            } catch (Exception unused) {
            }
        }
    }

    public void saveKey(String key) {
        currentKey = key;
        // When the key has a record, it is overwritten with the bare key, which drops all its
        // entries; without a record nothing is written.
        if (findRecord(key) != null) {
            try {
                byte[] bytes = key.getBytes();
                store.setRecord(currentRecordIndex, bytes, 0, bytes.length);
            } catch (Exception unused) {
            }
        }
    }

    public void addEntry(String entry) {
        // Skips null and the text "null" in any letter case.
        if (entry != null && entry.toLowerCase().compareTo("null") != 0) {
            try {
                if (currentRecordIndex > 1) {
                    byte[] record = store.getRecord(currentRecordIndex);
                    String text = new String(record);
                    // Appending '^' lets a last entry match; an entry that is already listed is
                    // not stored twice.
                    if (new StringBuffer().append(text).append('^').toString().indexOf(new StringBuffer().append('^').append(entry).append('^').toString()) == -1) {
                        byte[] bytes = new StringBuffer().append(text).append('^').append(entry).toString().getBytes();
                        store.setRecord(currentRecordIndex, bytes, 0, bytes.length);
                    }
                } else {
                    // No record was found for currentKey, so a new "key^entry" record is added,
                    // and its index is taken to be the bumped recordCount.
                    recordCount++;
                    byte[] bytes2 = new StringBuffer().append(currentKey).append('^').append(entry).toString().getBytes();
                    store.addRecord(bytes2, 0, bytes2.length);
                    currentRecordIndex = recordCount;
                }
            } catch (Exception unused) {
            }
            // The entry is queued even if it was already stored; addPending drops duplicates
            // within the queue.
            if (keySelected) {
                addPending(entry);
            }
        }
    }

    private void closeRecordStore() {
        try {
            if (store != null) {
                store.closeRecordStore();
                store = null;
            }
        } catch (Exception unused) {
        }
    }

    public void addPending(String entry) {
        if (pendingEntries == null) {
            pendingEntries = new Hashtable();
        }
        // Merges into the key's queued list unless the entry is already in it, e.g. "x" plus "y"
        // becomes "x^y".
        if (pendingEntries.containsKey(currentKey)) {
            String pending = (String) pendingEntries.get(currentKey);
            if (new StringBuffer().append('^').append(pending).append('^').toString().indexOf(new StringBuffer().append('^').append(entry).append('^').toString()) >= 0) {
                return;
            }
            pendingEntries.remove(currentKey);
            entry = new StringBuffer().append(pending).append('^').append(entry).toString();
        }
        pendingEntries.put(currentKey, entry);
    }

    public void reset() {
        closeRecordStore();
        if (pendingEntries != null) {
            pendingEntries.clear();
            pendingEntries = null;
        }
        // keySelected is left as it is and is set again by the next findRecord.
        currentRecordIndex = 0;
        recordCount = 1;
        currentKey = null;
        selectedKeys = null;
    }

    public void addEntryForKey(String key, String entry) {
        // The lookup is redone only when the key changes, so consecutive entries for one key
        // append to the record created or found first.
        if (currentKey == null || currentKey.compareTo(key) != 0) {
            currentKey = key;
            findRecord(key);
        }
        addEntry(entry);
    }

    public void flushPending(String service, String keyList) {
        // Requires queued entries, as hasPending reports; the keys are read before the store for
        // the target service is opened.
        Enumeration keys = pendingEntries.keys();
        openStore(service);
        while (keys.hasMoreElements()) {
            currentKey = (String) keys.nextElement();
            // Only queued keys that appear in keyList with commas on both sides are written.
            if (keyList.indexOf(new StringBuffer().append(',').append(currentKey).append(',').toString()) >= 0) {
                String[] entries = StringUtil.split((String) pendingEntries.get(currentKey), "^");
                byte[] existing = findRecord(currentKey);
                int length = entries.length;
                StringBuffer buffer;
                if (existing != null) {
                    // The existing record text is copied and then gets a trailing '^', so the
                    // duplicate check below also matches its last entry.
                    currentKey = new String(existing);
                    buffer = new StringBuffer(currentKey);
                    currentKey = new StringBuffer().append(currentKey).append('^').toString();
                    for (int i = 0; i < length; i++) {
                        if (currentKey.indexOf(new StringBuffer().append('^').append(entries[i]).append('^').toString()) == -1) {
                            buffer.append("^").append(entries[i]);
                        }
                    }
                } else {
                    buffer = new StringBuffer(currentKey);
                    for (int i = 0; i < length; i++) {
                        buffer.append("^").append(entries[i]);
                    }
                }
                currentKey = buffer.toString();
                byte[] bytes = currentKey.getBytes();
                try {
                    // A found record is rewritten in place; otherwise the merged record is
                    // appended, after a "0" record whenever the store is empty.
                    if (currentRecordIndex > 1) {
                        store.setRecord(currentRecordIndex, bytes, 0, bytes.length);
                    } else {
                        if (store.getNumRecords() == 0) {
                            String placeholder = "0";
                            store.addRecord(placeholder.getBytes(), 0, placeholder.getBytes().length);
                        }
                        store.addRecord(bytes, 0, bytes.length);
                    }
                } catch (Exception unused) {
                }
            }
        }
        // Closes the store, but the pending entries are kept.
        closeRecordStore();
    }

    public boolean hasPending() {
        // Closes the store as a side effect before reporting whether anything was ever queued.
        closeRecordStore();
        return pendingEntries != null ? true : false;
    }
}
