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

    public AdItem loadSettings(String category)
    {
        AdItem profileItem = new AdItem();
        String pat = null;
        byte[] fastSet = null;
        String fastTitle = null;
        boolean readFast = false;



        if(openRecordStore() == true)
        {
            recordWriter = new DataWriter();



            pat = readConfigValue(category);



            while(recordReader.hasData())
            {
                String title = recordReader.readUTF();
                String timing = recordReader.readUTF();
                short howMany = recordReader.readShort();
                byte[] record = recordReader.readByteArray(howMany);



                if(readFast == false && matchesList(category, title) == true)
                {
                    if(pat == null)
                    {
                        fastSet = record;
                        fastTitle = timing;
                        readFast = true;
                    }
                    else if(pat != null && pat.compareTo(timing) == 0)
                    {
                        record = incrementCounter(record);
                        pat = null;
                    }
                    else if(fastSet == null)
                    {
                        fastSet = record;
                        fastTitle = timing;
                    }
                }



                if(record != null)
                {
                    recordWriter.writeUTF(title);
                    recordWriter.writeUTF(timing);
                    recordWriter.writeShortValue(howMany);
                    recordWriter.write(record);
                }
            }



            closeReader();
            byte[] recordData = recordWriter.toByteArray();
            recordWriter.close();
            recordWriter = null;
            RecordStorage.write(Config.getItemRecordName(), recordData);




            if(fastSet != null)
            {
                writeConfigValue(fastTitle, category);
                profileItem = parseRecord(fastTitle, fastSet);
            }
            else
            {
                if(readFast == false)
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
        String r = null;
        String settings = Config.readRecordText(Config.getStateRecordName(), false);



        if(settings != null)
        {

            settings = "^-" + settings;

            int start = settings.indexOf("^-" + category);


            if(start >= 0)
            {
                settings = settings.substring(start + 2 + category.length() + 1);
                start = settings.indexOf("^-");



                if(start >= 0)
                {
                    r = settings.substring(0, start);

                }
                else
                {
                    r = settings;

                }
            }
        }
        return r;
    }

    private void writeConfigValue(String data, String category)
    {
        String settings = Config.readRecordText(Config.getStateRecordName(), true);
        String r = "";



        if(settings != null)
        {
            r = settings;
            int start = 0;
            settings = "^-" + settings;
            String keep = settings;

            start = settings.indexOf("^-" + category);


            if(start >= 0)
            {
                settings = settings.substring(start + 2 + category.length() + 1);
                keep = keep.substring(2, start + 2 + category.length() + 1);
                r = keep + data;
                start = settings.indexOf("^-");



                if(start >= 0)
                {
                    r = r + settings.substring(start);

                }
            }
            else
            {
                r = r + "^-" + category + "-" + data;
            }
        }
        else
        {
            r = category + "-" + data;

        }
        RecordStorage.write(Config.getStateRecordName(), r.getBytes());
        r = null;
    }

    private byte[] incrementCounter(byte[] pattern)
    {


        if(pattern != null && pattern.length > 7)
        {
            byte[] buffer = new byte[4];
            int limit = 0;
            int count = 0;
            System.arraycopy(pattern, 0, buffer, 0, 4);

            limit = readInt32(buffer);


            System.arraycopy(pattern, 4, buffer, 0, 4);

            count = readInt32(buffer);
            count++;



            if(limit == count)
            {
                pattern = null;


            }
            else
            {
                buffer = toBytes(count);
                System.arraycopy(buffer, 0, pattern, 4, 4);

                buffer = null;
            }
        }
        return pattern;
    }

    private AdItem parseRecord(String data, byte[] record)
    {
        AdItem profileItem = new AdItem();
        ByteStreamReader str = new ByteStreamReader(record);



        str.readInt();
        str.readInt();


        profileItem.setText(str.readUTF());


        if(str.readBoolean() == true)
        {
            profileItem.setLevel((byte)3);
        }


        record = str.readByteArray(profileItem.getDefaultKind());

        boolean[] included = unpackBits(record);

        record = null;



        if(included[0] == true)
        {

            record = str.readByteArray(profileItem.getDefaultLevel());
            profileItem.setSelections(unpackBits(record));
        }



        if(included[1] == true)
        {

            profileItem.setNumber(str.readUTF());
        }



        if(included[2] == true)
        {

            profileItem.setUrl(str.readUTF());
        }
        profileItem.setMessage(data);
        str.close();
        str = null;

        return profileItem;
    }

    private boolean[] unpackBits(byte[] pattern)
    {
        int length = pattern.length;
        boolean[] res = new boolean[length * 8];
        int pos = 0;



        for(int i = 0; i < length; i++)
        {

            for(int j = 0; j < 8; j++)
            {

                res[pos++] = (pattern[i] & 1 << j) != 0;
            }
        }
        return res;
    }

    private int readInt32(byte[] pattern)
    {
        int res = pattern[0];



        for(int i = 1; i < 4; i++)
        {

            res = (res << 8) + (pattern[i] & 0xFF);
        }
        return res;
    }

    private byte[] toBytes(int value)
    {
        byte[] ret = new byte[4];
        int index = 3;



        for(int i = 0; i < 4; i++)
        {

            ret[index--] = (byte)((value >> (i << 3)));
        }
        return ret;
    }

}
