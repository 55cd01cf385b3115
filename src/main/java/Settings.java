import java.util.Calendar;

/*******************************************************************************
 * Application settings
 ******************************************************************************/
public class Settings
{
	// flags (record 1): [1] sound, [2] message details, [3] notice accepted, [5] Inbox reversed,
	// [6] Inbox sort mode, [7] PIN on; texts: 2 PIN, 3 notice, 4 configuration, 5 user name,
	// 7 last service; usage store: per month the uses (updateUsage) and the
	// accesses (recordAccess)
	private static boolean musicEnabled = false;
	private static boolean hintsEnabled = true;
	private static boolean notificationsEnabled = false;
	private static boolean vibrationEnabled = true;
	private static boolean tutorialEnabled = true;
	private static byte difficulty = 0;
	private static boolean lowPowerMode = false;	

	public static boolean advancedMode = false;

	private static String nickname = null;
	private static String displayName = null;
	private static String emailAddress = null;
	private static String phoneNumber = null;
	private static String lastApp = null;
	private static String selectedOption = null;

	private static String deviceId = null;

	// index for the letter code generator
	private static int letterIndex = 0;

	// monthly progress
	private static byte currentMonth = 0;
	private static short currentYear = 0;
	private static short primaryBonus = 0;
	private static short secondaryBonus = 0;
	private static short primaryCount = 0;
	private static short secondaryCount = 0;
	private static short lastSecondaryBonus = 0;
	private static short lastPrimaryBonus = 0;
	private static RecordStorage recordStore = null;
	private static int recordIndex = 0;

	private static boolean ready = false;
	public static boolean pendingSync = false;
	
	public static boolean hasDeviceId()
	{
		deviceId = StringUtil.getDeviceId();
		if (deviceId.length() > 0)
		{
			return true;
		}
		return false;
	}
	
	public static void setReady(boolean isReady)
	{
		ready = isReady;
	}
	
	public static String getUserName()
	{
		if (displayName != null && displayName.length() > 0)
		{
			return displayName;
		}
		return null;
	}
	
	public static void setUserName(String displayName)
	{
		Settings.displayName = displayName;
		writeSetting(5, 0, 0, Settings.displayName);
	}
	
	public static short getUsageTime()
	{
		return lastSecondaryBonus;
	}

	public static short getWarningCount()
	{
		return lastPrimaryBonus;
	}

	public static String getLastApp()
	{
		return lastApp;
	}

	public static void setLastApp(String name)
	{
		lastApp = name;
		writeSetting(7, 0, 0, lastApp);
	}

	public static String getSelectedOption()
	{
		return selectedOption;
	}

	public static short getSecondaryBonus()
	{
		return secondaryBonus;
	}

	public static short getPrimaryBonus()
	{
		return primaryBonus;
	}

	public static boolean isPinEnabled()
	{
		return lowPowerMode;
	}
	
	public static void setPinEnabled(boolean value)
	{
		lowPowerMode = value;
		if (lowPowerMode) {
			writeSetting(1, 7, 1, null);
		}
		else {
			writeSetting(1, 7, 0, null);
		}
	}
	
	public static String getConfigData()
	{
		return phoneNumber;
	}
	
	public static void setConfigData(String phoneNumber)
	{
		Settings.phoneNumber = phoneNumber;
		writeSetting(4, 0, 0, Settings.phoneNumber);
	}
	
	public static String nextLetterCode()
	{
		String letter = "" + (char)('a' + letterIndex);
		letterIndex++;
		if (letterIndex >= 26)
		{
			letterIndex = 0;
		}
		writeSetting(6, 0, 0, "" + letterIndex);
		return letter;
	}

	public static short getAccessCount()
	{
		return primaryCount;
	}

	public static short getSecondaryCount()
	{
		return secondaryCount;
	}

	public static boolean isReversed()
	{
		return advancedMode;
	}

	public static void setReversed(boolean advanced)
	{
		// set mode
		advancedMode = advanced;
		if (advancedMode) {
			writeSetting(1, 5, 1, null);
		}
		else {
			writeSetting(1, 5, 0, null);
		}
	}

	private static RecordStorage openRecordStore(String recordStoreName, boolean b)
	{
		RecordStorage rs = new RecordStorage();
		// open returns true on failure
		if (rs.open(recordStoreName, b, false, false)) {
			rs = null;
		}
		return rs;
	}

	public static void initialize()
	{
		// get current year
		Calendar cal = Calendar.getInstance();
		currentYear = (short)cal.get(Calendar.YEAR);
		currentMonth = (byte)cal.get(Calendar.MONTH);

		RecordStorage rs = null;
		rs = openRecordStore(Config.getSettingsStoreName(), true);
		if (rs != null)
		{
			if (rs.getNumRecords() > 0)
			{
				// read settings
				byte[] encodedData = rs.getRecord(1);
				if (encodedData[0] == 1) {
					tutorialEnabled = true;
				}
				else {
					tutorialEnabled = false;
				}
				if (encodedData[1] == 1) {
					musicEnabled = true;
				}
				if (encodedData[2] == 1) {
					hintsEnabled = true;
				}
				else {
					hintsEnabled = false;
				}
				if (encodedData[3] == 1) {
					notificationsEnabled = true;
				}
				if (encodedData[4] == 1) {
					vibrationEnabled = true;
				}
				else {
					vibrationEnabled = false;
				}
				if (encodedData[5] == 1) {
					advancedMode = true;
				}
				difficulty = encodedData[6];
				if (encodedData[7] == 1) {
					lowPowerMode = true;
				}
				else {
					lowPowerMode = false;
				}
				encodedData = rs.getRecord(2);
				if (encodedData != null && encodedData.length > 0)
				{
					nickname = new String(encodedData);
				}
				encodedData = rs.getRecord(3);
				if (encodedData != null && encodedData.length > 0)
				{
					emailAddress = new String(encodedData);
				}
				encodedData = rs.getRecord(4);
				if (encodedData != null && encodedData.length > 0)
				{
					phoneNumber = new String(encodedData);
				}
				encodedData = rs.getRecord(5);
				if (encodedData != null && encodedData.length > 0)
				{
					displayName = new String(encodedData);
				}
				encodedData = rs.getRecord(6);
				if (encodedData != null && encodedData.length > 0)
				{
					letterIndex = Integer.parseInt(new String(encodedData));
				}
				encodedData = rs.getRecord(7);
				if (encodedData != null && encodedData.length > 0)
				{
					lastApp = new String(encodedData);
				}
			}
			else
			{
				// write default settings
				byte[] encoded = {1,0,1,0,1,0,0,0};
				rs.addRecord(encoded, 0, encoded.length);
				
				encoded = new byte[0];
				rs.addRecord(encoded, 0, encoded.length);
				
				encoded = new byte[0];
				rs.addRecord(encoded, 0, encoded.length);
				
				encoded = new byte[0];
				rs.addRecord(encoded, 0, encoded.length);

				encoded = new byte[0];
				rs.addRecord(encoded, 0, encoded.length);

				encoded = new byte[0];
				rs.addRecord(encoded, 0, encoded.length);

				rs.addRecord(encoded, 0, encoded.length);
			}
		
			rs.closeRecordStore();
			rs = null;
		}
	}
	
	private static void writeSetting(int tag, int index, int value, String data)
	{
		RecordStorage rs = null;
		if (tag == 1)
		{
			// flags
			rs = openRecordStore(Config.getSettingsStoreName(), true);
			byte[] encoded = rs.getRecord(1);
			encoded[index] = (byte)value;
			rs.setRecord(tag, encoded, 0, encoded.length);
			rs.closeRecordStore();
			rs = null;
		}
		else if (tag > 1 && tag < 8)
		{
			// data
			byte[] encoded = data.getBytes();
			rs = openRecordStore(Config.getSettingsStoreName(), true);
			rs.setRecord(tag, encoded, 0, encoded.length);
			rs.closeRecordStore();
			rs = null;
		}
	}

	public static String getNoticeText()
	{
		return emailAddress != null ? emailAddress : AppConfig.appendedTexts[26];
	}

	public static void setNoticeText(String address)
	{
		emailAddress = address;
		writeSetting(3, 0, 0, emailAddress);
	}

	public static boolean isVibrationEnabled()
	{
		return vibrationEnabled;
	}

	public static void setVibrationEnabled(boolean enableVibration)
	{
		// set mode
		vibrationEnabled = enableVibration;
		if (vibrationEnabled) {
			writeSetting(1, 4, 1, null);
		}
		else {
			writeSetting(1, 4, 0, null);
		}
	}

	public static boolean isTutorialEnabled()
	{
		return tutorialEnabled;
	}

	public static void setTutorialEnabled(boolean enableTutorial)
	{
		// set mode
		tutorialEnabled = enableTutorial;
		if (tutorialEnabled) {
			writeSetting(1, 0, 1, null);
		}
		else {
			writeSetting(1, 0, 0, null);
		}
	}

	public static String getPin()
	{
		return nickname;
	}

	public static boolean isAccepted()
	{
		return notificationsEnabled;
	}

	public static boolean isDetailEnabled()
	{
		return hintsEnabled;
	}

	public static boolean isSoundEnabled()
	{
		return musicEnabled;
	}

	public static void setPin(String value)
	{
		nickname = value;
		writeSetting(2, 0, 0, nickname);
	}

	public static void setAccepted(boolean enabled)
	{
		notificationsEnabled = enabled;
		if (notificationsEnabled) {
			writeSetting(1, 3, 1, null);
		}
		else {
			writeSetting(1, 3, 0, null);
		}
	}

	public static void setDetailEnabled(boolean value)
	{
		hintsEnabled = value;
		if (hintsEnabled) {
			writeSetting(1, 2, 1, null);
		}
		else {
			writeSetting(1, 2, 0, null);
		}
	}

	public static void setSoundEnabled(boolean enableMusic)
	{
		musicEnabled = enableMusic;
		if (musicEnabled) {
			writeSetting(1, 1, 1, null);
		}
		else {
			writeSetting(1, 1, 0, null);
		}
	}

	public static byte getSortMode()
	{
		return difficulty;
	}

	public static void setSortMode(byte level)
	{
		difficulty = level;
		writeSetting(1, 6, difficulty, null);
		
		advancedMode = !advancedMode;
		if (advancedMode) {
			writeSetting(1, 5, 1, null);
		}
		else {
			writeSetting(1, 5, 0, null);
		}
	}

	public static void saveProgress()
	{
		try
		{
			// check current month and year
			Calendar cal = Calendar.getInstance();
			if (currentMonth != cal.get(Calendar.MONTH) || currentYear != cal.get(Calendar.YEAR))
			{
				currentMonth = (byte)cal.get(Calendar.MONTH);
				currentYear = (short)cal.get(Calendar.YEAR);
			}
	
			// count the pending bonus
			if (primaryBonus > 0) {
				primaryCount++;
			}
			else if (secondaryBonus > 0) {
				secondaryCount++;
			}
	
			if (primaryBonus <= 0 && secondaryBonus <= 0) {
				return;
			}
			
			if (recordStore != null) {
				synchronized (recordStore) {
					recordStore = openRecordStore(Config.getProgressStoreName(), true);
				}
			}
			else {
				recordStore = openRecordStore(Config.getProgressStoreName(), true);
			}

			if (recordStore != null)
			{
				short secondaryTotal = 0;
				short primaryTotal = 0;
				
				boolean found = false;
				boolean looping = true;
				int index = 1;
				int last = recordStore.getNumRecords();
				if (recordIndex > 0)
				{
					// skip to last found index
					index = recordIndex;
					last = recordIndex;
				}
				byte[] encodedData = null;
				while (index <= last && looping)
				{
					if (recordStore.getRecord(index) != null)
					{
						ByteStreamReader reader = new ByteStreamReader(recordStore.getRecord(index));
						byte recordMonth = reader.readByte();
						short recordYear = reader.readShort();
						if (currentMonth == recordMonth && recordYear == currentYear)
						{
							found = true;
							looping = false;
							secondaryTotal += reader.readShort();
							primaryTotal += reader.readShort();
							recordIndex = index;
						}
						reader.close();
						reader = null;
					}
					index++;
				}
	
				// increment totals
				secondaryTotal += secondaryBonus;
				lastSecondaryBonus = secondaryTotal;
				lastPrimaryBonus = primaryTotal;
				primaryTotal += primaryBonus;

				// update store
				DataWriter writer = new DataWriter();
				writer.writeSignedByte((byte)cal.get(Calendar.MONTH));
				writer.writeShortValue(currentYear);
				writer.writeShortValue(secondaryTotal);
				writer.writeShortValue(primaryTotal);
				encodedData = writer.toByteArray();
				if (found)
				{	
					recordStore.setRecord(recordIndex, encodedData, 0, encodedData.length);
				}
				else
				{
					recordStore.addRecord(encodedData, 0, encodedData.length);
					recordIndex = recordStore.getNumRecords();
				}
				writer.close();
				writer = null;
			}

			// clean up
			recordStore.closeRecordStore();
			recordStore = null;
		}
		catch (Exception e)
		{
		}
	}

	public static void recordAccess()
	{
		primaryBonus = 1;
		saveProgress();
		primaryBonus = 0;
	}

	public static void updateUsage()
	{
		secondaryBonus = 1;
		saveProgress();
		secondaryBonus = 0;
	}
}
