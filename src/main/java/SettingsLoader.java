/**
 * Rotates through stored items by category. Each call picks the next item whose category list
 * matches, increments the counter of the previously picked item, and rewrites both the item store
 * and a per-category state string. Items are read from the record named by
 * Config.getItemRecordName as repeated blocks of two UTF strings, a short length and that many
 * bytes. The state record holds category-id pairs joined by "^-"; loadSettings reads the last id
 * through readConfigValue and saves the new one through writeConfigValue.
 */
public class SettingsLoader
{
    private String recordName = null;
    private DataWriter recordWriter = null;
    private ByteStreamReader recordReader = null;

    private boolean openRecordStore()
    {
        boolean res = false;
        recordName = Config.getItemRecordName();



        byte[] buffer = RecordStorage.read(recordName);
        if(buffer != null)
        {
            recordReader = new ByteStreamReader(buffer);
            res = true;
        }




        return res;
    }

    /**
     * Returns an empty AdItem when the item record is missing. Example with matching items A, B, C
     * and last id B: A becomes the fallback, B's counter is incremented and lastId is cleared, so
     * C is picked. With last id C, the loop ends without a next item and the fallback A is used,
     * wrapping round.
     */
    public AdItem loadSettings(String category)
    {
        AdItem profileItem = new AdItem();
        String lastId = null;
        byte[] chosen = null;
        String chosenId = null;
        boolean nextFound = false;



        if(openRecordStore() == true)
        {
            recordWriter = new DataWriter();



            lastId = readConfigValue(category);



            // Every item is copied to the writer, so the store is rebuilt in full; only an item
            // whose counter reached its limit is left out.
            while(recordReader.hasData())
            {
                String categories = recordReader.readUTF();
                String id = recordReader.readUTF();
                short length = recordReader.readShort();
                byte[] record = recordReader.readByteArray(length);



                if(nextFound == false && matchesList(category, categories) == true)
                {
                    if(lastId == null)
                    {
                        chosen = record;
                        chosenId = id;
                        nextFound = true;
                    }
                    else if(lastId != null && lastId.compareTo(id) == 0)
                    {
                        // Once the last id is passed, lastId is null, so the next matching item is
                        // picked by the first branch.
                        record = incrementCounter(record);
                        lastId = null;
                    }
                    else if(chosen == null)
                    {
                        chosen = record;
                        chosenId = id;
                    }
                }



                // A null record here means incrementCounter dropped the item.
                if(record != null)
                {
                    recordWriter.writeUTF(categories);
                    recordWriter.writeUTF(id);
                    recordWriter.writeShortValue(length);
                    recordWriter.write(record);
                }
            }



            closeReader();
            byte[] recordData = recordWriter.toByteArray();
            recordWriter.close();
            recordWriter = null;
            RecordStorage.write(Config.getItemRecordName(), recordData);




            if(chosen != null)
            {
                writeConfigValue(chosenId, category);
                profileItem = parseRecord(chosenId, chosen);
            }
            else
            {
                // This branch runs only when no item matched at all, and it replaces the
                // category's stored id with null.
                if(nextFound == false)
                {
                    writeConfigValue(null, category);
                }
            }
        }
        return profileItem;
    }

    private void closeReader()
    {
        if(recordReader != null)
        {
            recordReader.close();
            recordReader = null;
        }
    }

    private boolean matchesList(String category, String list)
    {
        String[] items = StringUtil.split(list, ",");
        int length = 0;
        boolean ret = false;



        if(items != null && (length = items.length) > 0)
        {
            for(int i = 0; i < length; i++)
            {

                // An item also matches any category when an entry of its list equals
                // AppConfig.appendedTexts[3].
                if(category.compareTo(items[i]) == 0 || AppConfig.appendedTexts[3].compareTo(items[i]) == 0)
                {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    private String readConfigValue(String category)
    {
        String value = null;
        String settings = Config.readRecordText(Config.getStateRecordName(), false);



        if(settings != null)
        {

            // Prefixing "^-" lets the first pair be found by the same search as later ones.
            // Example: "news-7^-sport-3" with category "sport" gives index 8. The substring from 8
            // + 2 + 5 + 1 = 16 is "3", and with no further "^-" the value is "3".
            settings = "^-" + settings;

            int start = settings.indexOf("^-" + category);


            if(start >= 0)
            {
                settings = settings.substring(start + 2 + category.length() + 1);
                start = settings.indexOf("^-");



                if(start >= 0)
                {
                    value = settings.substring(0, start);

                }
                else
                {
                    value = settings;

                }
            }
        }
        return value;
    }

    private void writeConfigValue(String id, String category)
    {
        String settings = Config.readRecordText(Config.getStateRecordName(), true);
        String state = "";



        if(settings != null)
        {
            state = settings;
            int start = 0;
            settings = "^-" + settings;
            String keep = settings;

            start = settings.indexOf("^-" + category);


            if(start >= 0)
            {
                settings = settings.substring(start + 2 + category.length() + 1);
                // keep is the original text up to and including "category-", so the new id
                // replaces only the old one and the rest from the next "^-" is appended. Example:
                // "news-7^-sport-3^-x-1" with sport and id 4 becomes "news-7^-sport-4^-x-1".
                keep = keep.substring(2, start + 2 + category.length() + 1);
                state = keep + id;
                start = settings.indexOf("^-");



                if(start >= 0)
                {
                    state = state + settings.substring(start);

                }
            }
            else
            {
                // A category not yet stored is added at the end; with no state record at all, the
                // text is just "category-id".
                state = state + "^-" + category + "-" + id;
            }
        }
        else
        {
            state = category + "-" + id;

        }
        RecordStorage.write(Config.getStateRecordName(), state.getBytes());
        state = null;
    }

    private byte[] incrementCounter(byte[] record)
    {


        // Records of 7 bytes or fewer are returned unchanged. Example: limit 3 and count 2 give
        // count 3, which equals the limit, so null is returned and the item is dropped. With count
        // 1, the new count 2 is written back into bytes 4 to 7.
        if(record != null && record.length > 7)
        {
            byte[] buffer = new byte[4];
            int limit = 0;
            int count = 0;
            System.arraycopy(record, 0, buffer, 0, 4);

            limit = readInt32(buffer);


            System.arraycopy(record, 4, buffer, 0, 4);

            count = readInt32(buffer);
            count++;



            if(limit == count)
            {
                record = null;


            }
            else
            {
                buffer = toBytes(count);
                System.arraycopy(buffer, 0, record, 4, 4);

                buffer = null;
            }
        }
        return record;
    }

    private AdItem parseRecord(String id, byte[] record)
    {
        AdItem profileItem = new AdItem();
        ByteStreamReader reader = new ByteStreamReader(record);



        // Skips the limit and count ints that precede the item text.
        reader.readInt();
        reader.readInt();


        profileItem.setText(reader.readUTF());


        if(reader.readBoolean() == true)
        {
            profileItem.setLevel((byte)3);
        }


        // The number of flag bytes comes from getDefaultKind; bits 0, 1 and 2 mark whether
        // selections, a number and a URL follow, in that order.
        record = reader.readByteArray(profileItem.getDefaultKind());

        boolean[] included = unpackBits(record);

        record = null;



        if(included[0] == true)
        {

            record = reader.readByteArray(profileItem.getDefaultLevel());
            profileItem.setSelections(unpackBits(record));
        }



        if(included[1] == true)
        {

            profileItem.setNumber(reader.readUTF());
        }



        if(included[2] == true)
        {

            profileItem.setUrl(reader.readUTF());
        }
        profileItem.setMessage(id);
        reader.close();
        reader = null;

        return profileItem;
    }

    private boolean[] unpackBits(byte[] bytes)
    {
        int length = bytes.length;
        boolean[] res = new boolean[length * 8];
        int pos = 0;



        for(int i = 0; i < length; i++)
        {

            for(int j = 0; j < 8; j++)
            {

                // Bits are taken lowest first: byte 0x05 gives true, false, true, then five false
                // values.
                res[pos++] = (bytes[i] & 1 << j) != 0;
            }
        }
        return res;
    }

    private int readInt32(byte[] bytes)
    {
        // Big-endian, with the first byte sign-extended so negative values survive; bytes 00 00 01
        // 02 give 258.
        int res = bytes[0];



        for(int i = 1; i < 4; i++)
        {

            res = (res << 8) + (bytes[i] & 0xFF);
        }
        return res;
    }

    private byte[] toBytes(int value)
    {
        byte[] ret = new byte[4];
        int index = 3;



        for(int i = 0; i < 4; i++)
        {

            // Writes the lowest byte into the last slot, so 258 becomes 00 00 01 02, the inverse
            // of readInt32.
            ret[index--] = (byte)((value >> (i << 3)));
        }
        return ret;
    }

}
