/*
 * Keeps incoming text as serialized records in one Hashtable shared by all instances, and matches
 * each new text against the stored records. The text may be split into numbered parts. fetch calls
 * resolve, which uses findBest to pick a stored record under the text's title. A plain text
 * finishes the record at once. A numbered part goes into its slot and the record is stored again
 * until every expected part has arrived; then the parts are joined. A first part with no match is
 * stored by saveHeader. serializeRecord, saveParts and saveHeader write one shared field layout
 * that load reads back, and RecordIndex keeps per-service counters.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class ItemCache {
    /**
     * Static, so every instance sees the same records. Values are serialized byte arrays, and keys
     * have the form sequence-timestamp-group.
     */
    private static Hashtable entries = new Hashtable();
    private byte format = 3;
    private RecordIndex indexStore = null;
    private int sequence = 0;

    public ItemCache() {
        this.indexStore = new RecordIndex();
    }

    public byte[] serializeRecord(AdConfig record) {
        byte[] data = null;
        DataWriter writer = new DataWriter();
        if (writer != null) {
            writer.writeUTF(record.getAddress());
            writer.writeBoolean(record.isEnabled());
            writer.writeBoolean(record.isVisible());
            if (record.getDescription() != null) {
                writer.writeUTF(record.getDescription());
            } else {
                writer.writeUTF("");
            }
            writer.writeUTF(record.getService());
            if (record.getName() != null) {
                writer.writeBoolean(true);
                writer.writeUTF(record.getName());
            } else {
                writer.writeBoolean(false);
            }
            if (record.getKeywords() != null) {
                writer.writeBoolean(true);
                writer.writeUTF(record.getKeywords());
            } else {
                writer.writeBoolean(false);
            }
            if (record.getExclusions() != null) {
                writer.writeBoolean(true);
                writer.writeUTF(record.getExclusions());
            } else {
                writer.writeBoolean(false);
            }
            writer.writeByte(0);
            data = writer.toByteArray();
            writer.close();
            writer = null;
        }
        return data;
    }

    /**
     * A null name makes a new key. A given name, such as the existing key that saveParts and
     * saveHeader pass, overwrites the entry stored under it. Null data stores nothing and returns
     * null.
     */
    public String store(byte[] data, String group, String name) {
        if (data != null) {
            String key;
            if (name == null) {
                // Generated key format: sequence-timestamp-group
                this.sequence++;
                key = new StringBuffer(String.valueOf(this.sequence)).append("-").append(new Date().getTime()).append("-").append(group).toString();
                // The counter is used before this check, so keys run 1 to 10001 and then start
                // again at 1.
                if (this.sequence > 10000) {
                    this.sequence = 0;
                }
            } else {
                key = name;
            }
            entries.put(key, data);
            return key;
        }
        return null;
    }

    public void remove(String key) {
        if (entries.size() > 0 && entries.containsKey(key)) {
            entries.remove(key);
        }
    }

    /**
     * Drops everything up to the first dash and splits the rest at its next dash. For
     * "7-1000-news" this gives ["1000", "news"]; a group that contains dashes keeps them. The key
     * needs at least two dashes, as generated keys have.
     */
    private String[] splitKey(String key) {
        String[] parts = new String[2];
        String rest = key.substring(key.indexOf("-") + 1);
        int dashIndex = rest.indexOf("-");
        parts[0] = rest.substring(0, dashIndex);
        parts[1] = rest.substring(dashIndex + 1);
        return parts;
    }

    public String[] fetch(String address, String title, String text, String element, String service) {
        AdConfig record = resolve(address, title, text, element, service);
        if (record != null) {
            return toStringArray(record);
        }
        return null;
    }

    /**
     * Fills eight of the nine slots in this order: address, service, the single or joined text,
     * name, age in seconds (only when above 0), an empty string (only when visible), "1" (only
     * when enabled) and the expected part count (only when above 1). Slots that are not set stay
     * null.
     */
    public String[] toStringArray(AdConfig record) {
        String[] parts = new String[9];
        parts[0] = record.getAddress();
        parts[1] = record.getService();
        parts[2] = record.getParts()[0];
        parts[3] = record.getName();
        if (record.getAge() > 0) {
            parts[4] = new StringBuffer().append(record.getAge()).toString();
        }
        if (record.isVisible()) {
            parts[5] = "";
        }
        if (record.isEnabled()) {
            parts[6] = "1";
        }
        if (record.getExpectedParts() > 1) {
            parts[7] = new StringBuffer(String.valueOf(record.getExpectedParts())).toString();
        }
        return parts;
    }

    /**
     * A matched record is removed from entries first. An unfinished multipart record is then
     * stored again under the same key by saveParts; a finished or single record is returned and
     * not kept.
     */
    private AdConfig resolve(String address, String title, String text, String element, String service) {
        AdConfig record = null;
        String[] parts = null;
        AdConfig current = findBest(title, text);
        if (current != null) {
            // An empty stored service is filled from the caller's service before the counters
            // change, so the count goes to that service. The first counter counts named records
            // and the second counts unnamed ones.
            if (current.getService().length() == 0) {
                current.setService(service);
            }
            if (current.getName() != null) {
                this.indexStore.updateCounters(current.getService(), true);
            } else {
                this.indexStore.updateCounters(current.getService(), false);
            }
            entries.remove(current.getKey());
            if (current.getPartNumber() > 0) {
                parts = current.getParts();
                // A record from saveHeader already has parts and an expected count. Only a record
                // with neither, such as one written by serializeRecord, gets a new array here,
                // sized from the part count just parsed.
                if (parts == null && current.getExpectedParts() == 0) {
                    current.setExpectedParts(current.getPartCount());
                    parts = new String[current.getPartCount()];
                }
                current.setReceivedParts((byte) (current.getReceivedParts() + 1));
                parts[current.getPartNumber() - 1] = current.getText();
                current.setParts(parts);
                parts = null;
                // partNumber is 1-based, so part 2 of 3 fills slot 1. With 3 expected and 2
                // already received, this part makes 3 and the parts are joined; otherwise null is
                // returned.
                if (current.getReceivedParts() == current.getExpectedParts()) {
                    record = joinParts(current);
                } else {
                    saveParts(current);
                }
            } else {
                current.setParts(new String[]{current.getText()});
                record = current;
            }
        } else {
            // A text without a title is filed under AppConfig.appVersion, and the counters are not
            // updated.
            if (title == null) {
                title = AppConfig.appVersion;
            } else {
                this.indexStore.updateCounters(service, false);
            }
            AdConfig fresh = new AdConfig();
            fresh.setTitle(title);
            fresh.setService(service);
            fresh.setAddress(address);
            record = parseSpec(text, fresh);
            // A numbered part of a multipart text with no stored match becomes a header, and
            // nothing is returned yet. Its label becomes the description, which later parts must
            // match in lower case.
            if (record.getPartCount() != 1 && record.getPartNumber() > 0) {
                record.setDescription(record.getLabel());
                saveHeader(record.getText(), record);
                record = null;
            } else {
                record.setParts(new String[]{record.getText()});
            }
        }
        return record;
    }

    /**
     * Returns every key when title is null, otherwise only keys whose group equals title exactly.
     * Returns null when entries is empty or nothing matches; an array sized for all entries is cut
     * down to the matched count.
     */
    private String[] listKeys(String title) {
        String[] keys = null;
        if (entries.size() > 0) {
            Enumeration enumeration = entries.keys();
            int count = 0;
            String[] parts = null;
            int size = entries.size();
            keys = new String[size];
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                parts = splitKey(key);
                if (title == null || parts[1].compareTo(title) == 0) {
                    keys[count] = key;
                    count++;
                }
            }
            if (count > 0) {
                if (count < size) {
                    String[] matched = keys;
                    keys = new String[count];
                    System.arraycopy(matched, 0, keys, 0, count);
                    matched = null;
                }
                return keys;
            }
            return null;
        }
        return keys;
    }

    /**
     * Each stored record is re-parsed with the new text, so its part number, count and label
     * describe the incoming text while its other fields are the stored ones. A record is a
     * candidate when all of these hold: a numbered part's label matches the record's description;
     * the part fits the expected count; a record that already holds parts accepts only numbered
     * parts; the part's slot is still empty; and the text hits no exclusion.
     */
    private AdConfig findBest(String title, String text) {
        AdConfig best = null;
        AdConfig bestWithKeywords = null;
        int count = 0;
        String[] keys = listKeys(title);
        if (!(keys == null || (count = keys.length) <= 0)) {
            Calendar now = Calendar.getInstance();
            Date date = new Date();
            long age = 0;
            int index = count - 1;
            while (index >= 0) {
                AdConfig loaded = load(keys[index]);
                if (loaded != null) {
                    AdConfig current = parseSpec(text, loaded);
                    byte partNumber = current.getPartNumber();
                    if ((partNumber <= 0 || current.getLabel().compareTo(current.getDescription().toLowerCase()) == 0)
                            && (current.getExpectedParts() <= 0 || current.getPartCount() == current.getExpectedParts() || partNumber <= current.getExpectedParts())
                            && (current.getReceivedParts() <= 0 || partNumber != 0)
                            && (partNumber <= 0 || current.getReceivedParts() <= 0 || current.getParts()[partNumber - 1] == null)
                            && passesExclusions(current.getExclusions(), current.getText())) {
                        // Age is the seconds since the key's timestamp, so a key made 90000 ms ago
                        // gives 90.
                        date.setTime(Long.parseLong(splitKey(keys[index])[0]));
                        age = (now.getTime().getTime() - date.getTime()) / 1000;
                        current.setAge((int) age);
                        // A record with keywords counts only when the text contains all of them,
                        // and any such match wins over records without keywords. In each group the
                        // first candidate is kept, unless a later one is a part for a record that
                        // already holds parts.
                        if (current.getKeywords() == null) {
                            if (best == null) {
                                best = current;
                            } else if (partNumber > 0 && current.getReceivedParts() > 0) {
                                best = current;
                            }
                        } else if (containsAllTokens(current.getKeywords(), current.getText())) {
                            if (bestWithKeywords == null) {
                                bestWithKeywords = current;
                            } else if (partNumber > 0 && current.getReceivedParts() > 0) {
                                bestWithKeywords = current;
                            }
                        }
                        current = null;
                    }
                }
                index--;
            }
        }
        if (bestWithKeywords != null) {
            return bestWithKeywords;
        }
        return best;
    }

    /**
     * Looks for the optional prefix only in the first 18 characters, so the closing parenthesis
     * must lie within them. The trimmed text, with the prefix removed, becomes the record text.
     * For example, "(1/3a)Hello" gives part 1, count 3, label "a" and text "Hello"; "(2/3)Hi"
     * gives part 2, count 3 and no label.
     */
    private AdConfig parseSpec(String spec, AdConfig config) {
        int position;
        int position2;
        String val = spec;
        if (val.length() > 18) {
            val = val.substring(0, 18);
        }
        spec = spec.trim();
        // Optional prefix of the form "(partNumber/partCount[label])"
        if (val.charAt(0) == '(' && (position = val.indexOf(41, 1)) >= 0 && (position2 = val.substring(0, position).indexOf(47)) >= 0) {
            config.setPartNumber(Byte.parseByte(val.substring(1, position2)));
            // Whenever any character lies between the slash and the last character before the
            // parenthesis, that last character is the label; otherwise the single character before
            // the parenthesis is the count.
            String substring = spec.substring(position2 + 1, position - 1);
            if (substring.length() == 0) {
                substring = spec.substring(position2 + 1, position);
            } else {
                config.setLabel(spec.substring(position - 1, position));
            }
            config.setPartCount(Byte.parseByte(substring));
            spec = spec.substring(position + 1);
        }
        config.setText(spec);
        return config;
    }

    /**
     * Exclusions are comma-separated and are matched case-insensitively as substrings. Any hit
     * rejects the text, and null exclusions let every text pass.
     */
    private boolean passesExclusions(String exclusions, String text) {
        if (exclusions != null) {
            text = text.toLowerCase();
            String[] part = StringUtil.split(exclusions.toLowerCase(), ",");
            if (part != null) {
                for (int i = 0; i < part.length; i++) {
                    if (text.indexOf(part[i]) >= 0) {
                        return false;
                    }
                }
                return true;
            }
        }
        return true;
    }

    /**
     * "sale,shoes" matches "Big SHOES sale" but not "big shoes", since every token must appear.
     */
    private boolean containsAllTokens(String required, String text) {
        text = text.toLowerCase();
        String[] part = StringUtil.split(required.toLowerCase(), ",");
        if (part != null) {
            for (int i = 0; i < part.length; i++) {
                if (text.indexOf(part[i]) < 0) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Joins the slots in order and skips empty ones, giving a one-element array: ["Hel", null,
     * "lo"] becomes "Hello".
     */
    private AdConfig joinParts(AdConfig record) {
        String[] parts = record.getParts();
        byte expectedParts = record.getExpectedParts();
        String[] joined = new String[]{""};
        for (int i = 0; i < expectedParts; i++) {
            if (parts[i] != null) {
                joined[0] = new StringBuffer(String.valueOf(joined[0])).append(parts[i]).toString();
            }
        }
        record.setParts(joined);
        return record;
    }

    /**
     * Uses serializeRecord's layout up to the exclusions, then the expected count and one (1-based
     * number, text) pair for each filled slot, so load puts each part back in its own slot. The
     * description must not be null here.
     */
    private void saveParts(AdConfig record) {
        DataWriter writer = new DataWriter();
        if (writer != null) {
            writer.writeUTF(record.getAddress());
            writer.writeBoolean(record.isEnabled());
            writer.writeBoolean(record.isVisible());
            writer.writeUTF(record.getDescription());
            writer.writeUTF(record.getService());
            if (record.getName() != null) {
                writer.writeBoolean(true);
                writer.writeUTF(record.getName());
            } else {
                writer.writeBoolean(false);
            }
            if (record.getKeywords() != null) {
                writer.writeBoolean(true);
                writer.writeUTF(record.getKeywords());
            } else {
                writer.writeBoolean(false);
            }
            if (record.getExclusions() != null) {
                writer.writeBoolean(true);
                writer.writeUTF(record.getExclusions());
            } else {
                writer.writeBoolean(false);
            }
            byte expectedParts = record.getExpectedParts();
            writer.writeSignedByte(expectedParts);
            String[] parts = record.getParts();
            for (int i = 0; i < expectedParts; i++) {
                if (parts[i] != null) {
                    writer.writeByte(((byte) i) + 1);
                    writer.writeUTF(parts[i]);
                }
            }
            byte[] data = writer.toByteArray();
            writer.close();
            store(data, record.getTitle(), record.getKey());
        }
    }

    /**
     * Writes a first part in the same layout: no name, keywords or exclusions, the part count
     * where load expects the expected count, and this part as the single pair. load therefore sees
     * one received part.
     */
    public void saveHeader(String text, AdConfig record) {
        DataWriter writer = new DataWriter();
        if (writer != null) {
            writer.writeUTF(record.getAddress());
            writer.writeBoolean(record.isEnabled());
            writer.writeBoolean(record.isVisible());
            writer.writeUTF(record.getDescription());
            writer.writeUTF(record.getService());
            writer.writeBoolean(false);
            writer.writeBoolean(false);
            writer.writeBoolean(false);
            writer.writeSignedByte(record.getPartCount());
            writer.writeSignedByte(record.getPartNumber());
            writer.writeUTF(text);
            byte[] data = writer.toByteArray();
            writer.close();
            writer = null;
            store(data, record.getTitle(), record.getKey());
        }
    }

    /**
     * Takes the title from the key's group. Parts are read as pairs into their 1-based slots; if a
     * read fails, the catch keeps the slots already read and count holds how many pairs succeeded.
     */
    private AdConfig load(String key) {
        if (key != null) {
            byte[] data = (byte[]) entries.get(key);
            ByteStreamReader reader = new ByteStreamReader(data);
            if (reader != null) {
                AdConfig record = new AdConfig();
                record.setTitle(splitKey(key)[1]);
                record.setAddress(reader.readUTF());
                record.setEnabled(reader.readBoolean());
                record.setVisible(reader.readBoolean());
                record.setDescription(reader.readUTF());
                record.setService(reader.readUTF());
                if (reader.readBoolean()) {
                    record.setName(reader.readUTF());
                }
                if (reader.readBoolean()) {
                    record.setKeywords(reader.readUTF());
                }
                if (reader.readBoolean()) {
                    record.setExclusions(reader.readUTF());
                }
                byte expectedParts = reader.readByte();
                record.setExpectedParts(expectedParts);
                if (expectedParts > 0) {
                    byte count = 0;
                    String[] parts = new String[expectedParts];
                    try {
                        for (int idx = 0; idx < expectedParts; idx++) {
                            parts[reader.readByte() - 1] = reader.readUTF();
                            count++;
                        }
                    } catch (Exception e) {
                    }
                    record.setParts(parts);
                    record.setReceivedParts(count);
                    parts = null;
                }
                record.setKey(key);
                reader.close();
                reader = null;
                return record;
            }
        }
        return null;
    }

    /**
     * entries is static, so this empties the records of every instance; the sequence restarts at
     * 0.
     */
    public void clear() {
        if (this.indexStore != null) {
            this.indexStore.release();
            this.indexStore = null;
        }
        entries.clear();
        this.sequence = 0;
    }
}
