import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Record 1 holds the flag list ("name|0,name|1,..."); every later record
 * holds one key followed by its entries ("key^entry^entry...").
 */
public class RecordListStore {
    private String currentKey;
    private int currentRecordIndex;
    private int recordCount;
    private RecordStorage store;
    private String selectedKeys;
    private Hashtable pendingEntries;
    private boolean keySelected;

    public RecordListStore() {
        currentRecordIndex = 0;
        recordCount = 1;
        store = null;
        selectedKeys = null;
        pendingEntries = null;
        keySelected = false;
    }

    public void open(String str, String str2) {
        selectedKeys = str2;
        openStore(str);
    }

    private void openStore(String str) {
        currentRecordIndex = 0;
        recordCount = 1;
        String name = Config.normalize(str);
        try {
            store = new RecordStorage();
            store.open(Config.toStoreName(name), true, false, false);
            recordCount = store.getNumRecords();
            if (recordCount == 0) {
                // reserve record 1 for the flag list
                store.addRecord(new byte[0], 0, 0);
                recordCount++;
            }
        } catch (Exception unused) {
            store = null;
        }
    }

    public boolean hasRecord(String str) {
        try {
            if (store != null) {
                if (store.getNumRecords() > 0) {
                    byte[] record = store.getRecord(1);
                    if (record != null && ("," + new String(record)).indexOf("," + str + "|") >= 0) {
                        return true;
                    }
                }
            }
        } catch (Exception unused) {
        }
        return false;
    }

    public boolean isEnabled(String str) {
        try {
            if (store != null) {
                byte[] record = store.getRecord(1);
                if (record != null && ("," + new String(record) + ",").indexOf("," + str + "|1,") >= 0) {
                    return true;
                }
            }
        } catch (Exception unused) {
        }
        return false;
    }

    public void setFlag(String str, boolean z) {
        String str2;
        try {
            if (store != null) {
                byte[] record = store.getRecord(1);
                int i = 0;
                if (z) {
                    i = 1;
                }
                int at = record != null ? ("," + new String(record)).indexOf("," + str + "|") : -1;
                if (at >= 0) {
                    // the flag is listed already: set its value in place
                    str2 = new String(record);
                    str2 = str2.substring(0, at + str.length() + 1) + i + str2.substring(at + str.length() + 2);
                } else if (record != null) {
                    str2 = new StringBuffer(new String(record)).append(',').append(str).append("|").append(i).toString();
                } else {
                    str2 = str + "|" + i;
                }
                byte[] bytes = str2.getBytes();
                store.setRecord(1, bytes, 0, bytes.length);
            }
        } catch (Exception unused) {
        }
    }

    private byte[] findRecord(String str) {
        byte[] bArr = null;
        currentRecordIndex = 1;
        if (store != null) {
            if (selectedKeys != null && selectedKeys.indexOf(new StringBuffer().append(',').append(str).append(',').toString()) >= 0) {
                keySelected = true;
            } else {
                keySelected = false;
            }
            try {
                for (int i2 = 2; i2 <= recordCount; i2++) {
                    bArr = store.getRecord(i2);
                    String str3 = new String(bArr);
                    if (str3.length() > 0 && (str3.startsWith(new StringBuffer().append(str).append("^").toString()) || str3.compareTo(str) == 0)) {
                        currentRecordIndex = i2;
                        break;
                    }
                    bArr = null;
                }
            } catch (Exception unused) {
                bArr = null;
                currentRecordIndex = 1;
            }
        }
        return bArr;
    }

    public String[] getEntries(String str) {
        currentKey = str;
        String[] strArr = null;
        byte[] findRecord = findRecord(str);
        if (findRecord != null) {
            String str2 = new String(findRecord);
            if (str2.compareTo(str) != 0) {
                strArr = StringUtil.split(str2.substring(str.length() + 1), "^");
            }
        }
        return strArr;
    }

    public void removeEntry(String str) {
        if (currentRecordIndex > 0) {
            try {
                byte[] record = store.getRecord(currentRecordIndex);
                String str2 = new String(record);
                if (str2.length() <= 0) {
                    return;
                }
                int indexOf = new StringBuffer().append('^').append(str2).append('^').toString().indexOf(new StringBuffer().append('^').append(str).append('^').toString());
                if (indexOf < 0) {
                    return;
                }
                String str3;
                if (indexOf + 1 + str.length() < str2.length()) {
                    str3 = new StringBuffer().append(str2.substring(0, indexOf)).append(str2.substring(indexOf + 1 + str.length())).toString();
                } else {
                    str3 = str2.substring(0, indexOf - 1);
                }
                byte[] bytes = str3.getBytes();
                store.setRecord(currentRecordIndex, bytes, 0, bytes.length);
            } catch (Exception unused) {
            }
        }
    }

    public boolean replaceEntry(String str, String str2) {
        try {
            byte[] record = store.getRecord(currentRecordIndex);
            String str3 = new String(record);
            if (str3.length() <= 0) {
                return false;
            }
            int indexOf = new StringBuffer().append('^').append(str3).append('^').toString().indexOf(new StringBuffer().append('^').append(str).append('^').toString());
            if (indexOf < 0) {
                return false;
            }
            if (indexOf + 1 + str.length() < str3.length()) {
                str3 = new StringBuffer().append(str3.substring(0, indexOf)).append(str2).append(str3.substring(indexOf + str.length())).toString();
            } else {
                str3 = new StringBuffer().append(str3.substring(0, indexOf)).append(str2).toString();
            }
            record = str3.getBytes();
            store.setRecord(currentRecordIndex, record, 0, record.length);
            return true;
        } catch (Exception unused) {
            return false;
        }
    }

    public boolean containsEntry(String str) {
        try {
            if (currentRecordIndex < 0) {
                return false;
            }
            byte[] record = store.getRecord(currentRecordIndex);
            String str2 = new String(record);
            if (str2.length() <= 0) {
                return false;
            }
            if (new StringBuffer().append('^').append(str2).append('^').toString().indexOf(new StringBuffer().append('^').append(str).append('^').toString()) >= 0) {
                return true;
            }
            return false;
        } catch (Exception unused) {
            return false;
        }
    }

    public void removeEntryFrom(String str, String str2) {
        byte[] findRecord = findRecord(str);
        if (findRecord != null) {
            String str3;
            String str4 = new String(findRecord);
            try {
                int indexOf = new StringBuffer().append('^').append(str4).append('^').toString().indexOf(new StringBuffer().append('^').append(str2).append('^').toString());
                if (indexOf < 0) {
                    return;
                }
                if (indexOf + 1 + str2.length() < str4.length()) {
                    str3 = new StringBuffer().append(str4.substring(0, indexOf)).append(str4.substring(indexOf + 1 + str2.length())).toString();
                } else {
                    str3 = str4.substring(0, indexOf - 1);
                }
                byte[] bytes = str3.getBytes();
                store.setRecord(currentRecordIndex, bytes, 0, bytes.length);
            } catch (Exception unused) {
            }
        }
    }

    public void saveKey(String str) {
        currentKey = str;
        if (findRecord(str) != null) {
            try {
                byte[] bytes = str.getBytes();
                store.setRecord(currentRecordIndex, bytes, 0, bytes.length);
            } catch (Exception unused) {
            }
        }
    }

    public void addEntry(String str) {
        if (str != null && str.toLowerCase().compareTo("null") != 0) {
            try {
                if (currentRecordIndex > 1) {
                    byte[] record = store.getRecord(currentRecordIndex);
                    String stringBuffer = new String(record);
                    if (new StringBuffer().append(stringBuffer).append('^').toString().indexOf(new StringBuffer().append('^').append(str).append('^').toString()) == -1) {
                        byte[] bytes = new StringBuffer().append(stringBuffer).append('^').append(str).toString().getBytes();
                        store.setRecord(currentRecordIndex, bytes, 0, bytes.length);
                    }
                } else {
                    recordCount++;
                    byte[] bytes2 = new StringBuffer().append(currentKey).append('^').append(str).toString().getBytes();
                    store.addRecord(bytes2, 0, bytes2.length);
                    currentRecordIndex = recordCount;
                }
            } catch (Exception unused) {
            }
            if (keySelected) {
                addPending(str);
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

    public void addPending(String str) {
        if (pendingEntries == null) {
            pendingEntries = new Hashtable();
        }
        if (pendingEntries.containsKey(currentKey)) {
            String stringBuffer = (String) pendingEntries.get(currentKey);
            if (new StringBuffer().append('^').append(stringBuffer).append('^').toString().indexOf(new StringBuffer().append('^').append(str).append('^').toString()) >= 0) {
                return;
            }
            pendingEntries.remove(currentKey);
            str = new StringBuffer().append(stringBuffer).append('^').append(str).toString();
        }
        pendingEntries.put(currentKey, str);
    }

    public void reset() {
        closeRecordStore();
        if (pendingEntries != null) {
            pendingEntries.clear();
            pendingEntries = null;
        }
        currentRecordIndex = 0;
        recordCount = 1;
        currentKey = null;
        selectedKeys = null;
    }

    public void addEntryForKey(String str, String str2) {
        if (currentKey == null || currentKey.compareTo(str) != 0) {
            currentKey = str;
            findRecord(str);
        }
        addEntry(str2);
    }

    public void flushPending(String str, String str2) {
        Enumeration keys = pendingEntries.keys();
        openStore(str);
        while (keys.hasMoreElements()) {
            currentKey = (String) keys.nextElement();
            if (str2.indexOf(new StringBuffer().append(',').append(currentKey).append(',').toString()) >= 0) {
                String[] entries = StringUtil.split((String) pendingEntries.get(currentKey), "^");
                byte[] existing = findRecord(currentKey);
                int length = entries.length;
                StringBuffer buffer;
                if (existing != null) {
                    currentKey = new String(existing);
                    buffer = new StringBuffer(currentKey);
                    currentKey = new StringBuffer().append(currentKey).append('^').toString();
                    for (int i2 = 0; i2 < length; i2++) {
                        if (currentKey.indexOf(new StringBuffer().append('^').append(entries[i2]).append('^').toString()) == -1) {
                            buffer.append("^").append(entries[i2]);
                        }
                    }
                } else {
                    buffer = new StringBuffer(currentKey);
                    for (int i3 = 0; i3 < length; i3++) {
                        buffer.append("^").append(entries[i3]);
                    }
                }
                currentKey = buffer.toString();
                byte[] bytes = currentKey.getBytes();
                try {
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
        closeRecordStore();
    }

    public boolean hasPending() {
        closeRecordStore();
        return pendingEntries != null ? true : false;
    }
}
