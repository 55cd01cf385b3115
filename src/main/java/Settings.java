/*
 * Keeps application preferences and monthly usage counts in static fields and mirrors them into
 * two record stores. initialize must run first: it records the current month and year, then either
 * loads the settings store (record 1 holds eight flag bytes, records 2 to 7 hold texts) or seeds
 * it with default flags and six empty records. Each setter updates its field and then calls
 * writeSetting, which rewrites one byte of record 1 or replaces a whole text record. recordAccess
 * and updateUsage raise a pending counter and call saveProgress, which adds it into the progress
 * store's record for the current month and then the counter is cleared.
 */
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
	private static boolean soundEnabled = false;
	private static boolean detailEnabled = true;
	private static boolean accepted = false;
	/**
	 * Stored at flag byte 4 of record 1; the default flags seed it as on.
	 */
	private static boolean vibrationEnabled = true;
	/**
	 * Stored at flag byte 0 of record 1 and reloaded from that byte whenever the store already has
	 * records.
	 */
	private static boolean tutorialEnabled = true;
	/**
	 * Raw byte from flag byte 6; any value is kept as written, with no range check.
	 */
	private static byte sortMode = 0;
	private static boolean pinEnabled = false;	

	/**
	 * Public, and also flipped by setSortMode, so callers can see a direction change without
	 * calling isReversed.
	 */
	public static boolean inboxReversed = false;

	private static String pin = null;
	private static String displayName = null;
	private static String noticeText = null;
	private static String configData = null;
	private static String lastApp = null;
	private static String selectedOption = null;

	private static String deviceId = null;

	// index for the letter code generator
	private static int letterIndex = 0;

	// monthly progress
	private static byte currentMonth = 0;
	/**
	 * Together with currentMonth (Calendar's zero-based month), picks which progress record counts
	 * as the current one; set by initialize and rolled forward in saveProgress.
	 */
	private static short currentYear = 0;
	/**
	 * Pending increments: recordAccess and updateUsage set one of these to 1 only while their
	 * saveProgress call runs.
	 */
	private static short newAccesses = 0;
	private static short newUses = 0;
	/**
	 * Counts saveProgress calls that had a pending access, or else a pending use; an access takes
	 * precedence when both are pending.
	 */
	private static short accessCount = 0;
	private static short useCount = 0;
	/**
	 * Month totals as last computed by saveProgress; monthUses already includes the pending use,
	 * while monthAccesses excludes the pending access.
	 */
	private static short monthUses = 0;
	private static short monthAccesses = 0;
	/**
	 * Progress store handle, held only while saveProgress runs and set back to null afterwards.
	 */
	private static RecordStorage recordStore = null;
	/**
	 * Caches the record number of the current month's progress record so later saves read only
	 * that record; 0 means not yet known.
	 */
	private static int recordIndex = 0;

	private static boolean ready = false;
	public static boolean pendingSync = false;
	
	public static boolean hasDeviceId()
	{
		// Stores the id from StringUtil.getDeviceId and reports whether it is non-empty.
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
		// Unset and empty names both come back as null, so callers have a single absent case.
		if (displayName != null && displayName.length() > 0)
		{
			return displayName;
		}
		return null;
	}
	
	public static void setUserName(String displayName)
	{
		Settings.displayName = displayName;
		// Persists at once: record 5 is replaced with the name's bytes.
		writeSetting(5, 0, 0, Settings.displayName);
	}
	
	public static short getMonthUses()
	{
		return monthUses;
	}

	public static short getMonthAccesses()
	{
		return monthAccesses;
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

	public static short getNewUses()
	{
		return newUses;
	}

	public static short getNewAccesses()
	{
		return newAccesses;
	}

	public static boolean isPinEnabled()
	{
		return pinEnabled;
	}
	
	public static void setPinEnabled(boolean value)
	{
		pinEnabled = value;
		if (pinEnabled) {
			// Flag byte 7 of record 1 mirrors the new state as 1 or 0.
			writeSetting(1, 7, 1, null);
		}
		else {
			writeSetting(1, 7, 0, null);
		}
	}
	
	public static String getConfigData()
	{
		return configData;
	}
	
	public static void setConfigData(String configData)
	{
		Settings.configData = configData;
		writeSetting(4, 0, 0, Settings.configData);
	}
	
	public static String nextLetterCode()
	{
		// Yields 'a' for index 0 up to 'z' for 25; e.g. index 25 returns 'z' and wraps to 0, so
		// the next call returns 'a'.
		String letter = "" + (char)('a' + letterIndex);
		letterIndex++;
		if (letterIndex >= 26)
		{
			letterIndex = 0;
		}
		// The advanced index is saved as decimal text in record 6, so the sequence continues after
		// a restart when initialize parses it back.
		writeSetting(6, 0, 0, "" + letterIndex);
		return letter;
	}

	public static short getAccessCount()
	{
		return accessCount;
	}

	public static short getUseCount()
	{
		return useCount;
	}

	public static boolean isReversed()
	{
		return inboxReversed;
	}

	public static void setReversed(boolean reversed)
	{
		// set mode
		inboxReversed = reversed;
		if (inboxReversed) {
			writeSetting(1, 5, 1, null);
		}
		else {
			writeSetting(1, 5, 0, null);
		}
	}

	private static RecordStorage openRecordStore(String recordStoreName, boolean create)
	{
		RecordStorage rs = new RecordStorage();
		// open returns true on failure
		if (rs.open(recordStoreName, create, false, false)) {
			// Discards the instance so a failed open reaches callers as null, which they must
			// check.
			rs = null;
		}
		return rs;
	}

	public static void initialize()
	{
		// get current year
		Calendar cal = Calendar.getInstance();
		currentYear = (short)cal.get(Calendar.YEAR);
		// Month is Calendar's zero-based value (January is 0); saveProgress compares both fields
		// against stored progress records.
		currentMonth = (byte)cal.get(Calendar.MONTH);

		RecordStorage rs = null;
		// Created if absent, so a first run takes the else branch and seeds the defaults.
		rs = openRecordStore(Config.getSettingsStoreName(), true);
		if (rs != null)
		{
			// Any existing records are assumed to follow the seven-record layout written by the
			// else branch, read by fixed numbers 1 to 7.
			if (rs.getNumRecords() > 0)
			{
				// read settings
				byte[] encodedData = rs.getRecord(1);
				// Flags 0, 2, 4 and 7 are assigned both ways, while 1, 3 and 5 are only raised to
				// true, so a stored 0 leaves those at their field defaults.
				if (encodedData[0] == 1) {
					tutorialEnabled = true;
				}
				else {
					tutorialEnabled = false;
				}
				if (encodedData[1] == 1) {
					soundEnabled = true;
				}
				if (encodedData[2] == 1) {
					detailEnabled = true;
				}
				else {
					detailEnabled = false;
				}
				if (encodedData[3] == 1) {
					accepted = true;
				}
				if (encodedData[4] == 1) {
					vibrationEnabled = true;
				}
				else {
					vibrationEnabled = false;
				}
				if (encodedData[5] == 1) {
					inboxReversed = true;
				}
				sortMode = encodedData[6];
				if (encodedData[7] == 1) {
					pinEnabled = true;
				}
				else {
					pinEnabled = false;
				}
				encodedData = rs.getRecord(2);
				// Empty text records, as seeded, leave fields at their defaults; e.g. noticeText
				// stays null, so getNoticeText falls back to its built-in text.
				if (encodedData != null && encodedData.length > 0)
				{
					pin = new String(encodedData);
				}
				encodedData = rs.getRecord(3);
				if (encodedData != null && encodedData.length > 0)
				{
					noticeText = new String(encodedData);
				}
				encodedData = rs.getRecord(4);
				if (encodedData != null && encodedData.length > 0)
				{
					configData = new String(encodedData);
				}
				encodedData = rs.getRecord(5);
				if (encodedData != null && encodedData.length > 0)
				{
					displayName = new String(encodedData);
				}
				encodedData = rs.getRecord(6);
				if (encodedData != null && encodedData.length > 0)
				{
					// Record 6 holds the letter index as decimal text from nextLetterCode; e.g.
					// "3" resumes at 'd'.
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
				// Defaults turn tutorial (0), details (2) and vibration (4) on and leave sound,
				// notice acceptance, reversed order, sort mode and PIN at 0; record numbers follow
				// insertion order, so this becomes record 1.
				rs.addRecord(encoded, 0, encoded.length);
				
				// Records 2 to 6 start empty, and initialize skips empty records when loading.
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

				// Reuses the empty array to create record 7, completing the layout writeSetting
				// expects for tags 2 to 7.
				rs.addRecord(encoded, 0, encoded.length);
			}
		
			// The store is closed after loading or seeding; every later write reopens it.
			rs.closeRecordStore();
			rs = null;
		}
	}
	
	/**
	 * tag selects the record: 1 patches one byte of the flag record at index with value cast to a
	 * byte, 2 to 7 replace that whole record with the bytes of data, and any other tag does
	 * nothing.
	 */
	private static void writeSetting(int tag, int index, int value, String data)
	{
		RecordStorage rs = null;
		if (tag == 1)
		{
			// flags
			rs = openRecordStore(Config.getSettingsStoreName(), true);
			// Reads, modifies and rewrites the full flag record, so index must lie within its
			// eight bytes and initialize must already have created record 1.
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
			// Text uses the platform default charset, matching the new String(bytes) decoding in
			// initialize.
			rs = openRecordStore(Config.getSettingsStoreName(), true);
			rs.setRecord(tag, encoded, 0, encoded.length);
			rs.closeRecordStore();
			rs = null;
		}
	}

	public static String getNoticeText()
	{
		// A stored notice wins; otherwise entry 26 of AppConfig.appendedTexts is returned without
		// being stored.
		return noticeText != null ? noticeText : AppConfig.appendedTexts[26];
	}

	public static void setNoticeText(String text)
	{
		noticeText = text;
		writeSetting(3, 0, 0, noticeText);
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
		return pin;
	}

	public static boolean isAccepted()
	{
		return accepted;
	}

	public static boolean isDetailEnabled()
	{
		return detailEnabled;
	}

	public static boolean isSoundEnabled()
	{
		return soundEnabled;
	}

	public static void setPin(String value)
	{
		pin = value;
		// Record 2 holds the PIN's bytes independently of the on/off flag that setPinEnabled
		// writes.
		writeSetting(2, 0, 0, pin);
	}

	public static void setAccepted(boolean enabled)
	{
		accepted = enabled;
		if (accepted) {
			writeSetting(1, 3, 1, null);
		}
		else {
			writeSetting(1, 3, 0, null);
		}
	}

	public static void setDetailEnabled(boolean value)
	{
		detailEnabled = value;
		if (detailEnabled) {
			writeSetting(1, 2, 1, null);
		}
		else {
			writeSetting(1, 2, 0, null);
		}
	}

	public static void setSoundEnabled(boolean enabled)
	{
		soundEnabled = enabled;
		if (soundEnabled) {
			writeSetting(1, 1, 1, null);
		}
		else {
			writeSetting(1, 1, 0, null);
		}
	}

	public static byte getSortMode()
	{
		return sortMode;
	}

	public static void setSortMode(byte mode)
	{
		sortMode = mode;
		// mode goes to flag byte 6 unchanged.
		writeSetting(1, 6, sortMode, null);
		
		// Each call also flips the reversed flag and persists it at flag byte 5, so choosing the
		// same mode twice returns to the original direction.
		inboxReversed = !inboxReversed;
		if (inboxReversed) {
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
			// Rolls the tracked period to today's month and year so the search below looks for
			// that month's record.
			if (currentMonth != cal.get(Calendar.MONTH) || currentYear != cal.get(Calendar.YEAR))
			{
				currentMonth = (byte)cal.get(Calendar.MONTH);
				currentYear = (short)cal.get(Calendar.YEAR);
			}
	
			// count the pending bonus
			if (newAccesses > 0) {
				accessCount++;
			}
			else if (newUses > 0) {
				useCount++;
			}
	
			// Nothing is written when neither a use nor an access is pending, e.g. on a direct
			// call outside recordAccess or updateUsage.
			if (newAccesses <= 0 && newUses <= 0) {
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
				short useTotal = 0;
				short accessTotal = 0;
				
				boolean found = false;
				boolean looping = true;
				int index = 1;
				// Without a cached index every record from 1 to the count is scanned; with one,
				// the range shrinks to that single record.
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
					// Each record holds month, year, uses and accesses in the order the writer
					// below stores them.
					if (recordStore.getRecord(index) != null)
					{
						ByteStreamReader reader = new ByteStreamReader(recordStore.getRecord(index));
						byte recordMonth = reader.readByte();
						short recordYear = reader.readShort();
						if (currentMonth == recordMonth && recordYear == currentYear)
						{
							// Stops at the first match and remembers its number for later saves.
							found = true;
							looping = false;
							useTotal += reader.readShort();
							accessTotal += reader.readShort();
							recordIndex = index;
						}
						reader.close();
						reader = null;
					}
					index++;
				}
	
				// increment totals
				useTotal += newUses;
				// Example: a stored 4 uses and 2 accesses plus one pending access give monthUses 4
				// and monthAccesses 2, then 4 uses and 3 accesses are written.
				monthUses = useTotal;
				monthAccesses = accessTotal;
				accessTotal += newAccesses;

				// update store
				DataWriter writer = new DataWriter();
				// The month is read from the calendar again while the year comes from currentYear;
				// after the rollover above both match today.
				writer.writeSignedByte((byte)cal.get(Calendar.MONTH));
				writer.writeShortValue(currentYear);
				writer.writeShortValue(useTotal);
				writer.writeShortValue(accessTotal);
				encodedData = writer.toByteArray();
				// An existing month record is rewritten in place; otherwise a new one is appended
				// and, because record numbers grow with each add, the new count is its number.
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
			// Resetting to null makes the next save reopen the store.
			recordStore = null;
		}
		catch (Exception e)
		{
		}
	}

	public static void recordAccess()
	{
		// Cleared after saving so a later updateUsage call is not counted as an access too.
		newAccesses = 1;
		saveProgress();
		newAccesses = 0;
	}

	public static void updateUsage()
	{
		// Same pattern for uses: pending only during this save, then cleared.
		newUses = 1;
		saveProgress();
		newUses = 0;
	}
}
