/**
 * Keeps string keys, each with a value and an optional alternate value, in three parallel arrays
 * backed by one RecordStorage record. The record holds a count byte, then for each entry a flag,
 * the alternate if the flag is true, the key and the value. put changes an existing entry in place
 * and rewrites the whole record only when something differs, or appends a new entry to the stored
 * bytes; remove shifts the arrays down and rewrites everything. load must run first, since it sets
 * the record name that every write uses; clear drops only the in-memory copy, and the next put
 * reloads it.
 */
public class KeyValueStore
{
	private String[] keys = null;

	private String[] values = null;

	private String[] altValues = null;

	private int count;

	private String storeName = null;

	public void load(String name)
	{
		this.storeName = name;
		byte[] data = RecordStorage.read(this.storeName);
		if (data != null)
		{
			ByteStreamReader reader = new ByteStreamReader(data);
			// Masking with 0xFF reads the count as 0 to 255.
			this.count = reader.readByte() & 0xFF;
			this.keys = new String[this.count];
			this.values = new String[this.count];
			this.altValues = new String[this.count];
			for (int i = 0; i < this.count; ++i)
			{
				if (reader.readBoolean())
				{
					this.altValues[i] = reader.readUTF();
				}
				else
				{
					this.altValues[i] = null;
				}
				this.keys[i] = reader.readUTF();
				this.values[i] = reader.readUTF();
			}
			reader.close();
		}
		else
		{
			// With no record, the store starts empty with room for four entries.
			this.count = 0;
			this.keys = new String[4];
			this.values = new String[4];
			this.altValues = new String[4];
		}
	}

	public String lookup(String key, boolean preferAlt)
	{
		String result = null;
		if (this.keys != null && this.count > 0)
		{
			// Example: "abc.itemText" is looked up as "abc"; any other suffix keeps the whole key.
			int dot = key.indexOf(".");
			if (dot >= 0
					&& key.substring(dot + 1).compareTo("itemText") == 0)
			{
				key = key.substring(0, dot);
			}
			for (int i = 0; i < this.count; ++i)
			{
				if (key.compareTo(this.keys[i]) == 0)
				{
					// The first matching key wins; preferAlt returns the alternate only when one
					// is stored, otherwise the value.
					if (preferAlt && this.altValues[i] != null)
					{
						return this.altValues[i];
					}
					return this.values[i];
				}
			}
		}
		// Null when the store is empty or no key matches.
		return result;
	}

	public void put(String altValue, String key, String value)
	{
		if (this.keys == null)
		{
			// after clear() or before load: read the stored entries first
			this.load(this.storeName);
		}
		if (this.keys != null)
		{
			for (int i = 0; i < this.count; ++i)
			{
				if (key.compareTo(this.keys[i]) == 0)
				{
					// Compares the value and every null combination of the alternate, so an
					// unchanged entry causes no write.
					if (this.values[i].compareTo(value) != 0
							|| (altValue == null && this.altValues[i] != null)
							|| (altValue != null && this.altValues[i] == null)
							|| (altValue != null && this.altValues[i] != null && this.altValues[i]
									.compareTo(altValue) != 0))
					{
						this.values[i] = value;
						this.altValues[i] = altValue;
						this.saveAll();
					}
					return;
				}
			}
		}
		// Grows four slots past count when full: count 4 in arrays of length 4 gives new arrays of
		// length 8.
		if (this.keys.length <= this.count)
		{
			String[] previous = this.keys;
			this.keys = new String[this.count + 4];
			System.arraycopy(previous, 0, this.keys, 0, this.count);
			previous = this.values;
			this.values = new String[this.count + 4];
			System.arraycopy(previous, 0, this.values, 0, this.count);
			previous = this.altValues;
			this.altValues = new String[this.count + 4];
			System.arraycopy(previous, 0, this.altValues, 0, this.count);
		}
		this.keys[this.count] = key;
		this.values[this.count] = value;
		this.altValues[this.count] = altValue;
		++this.count;
		// Writes only the new entry, since count was raised before this call and it sits at count
		// - 1.
		this.appendEntry();
	}

	public boolean remove(String key)
	{
		if (this.keys != null)
		{
			for (int i = 0; i < this.count; ++i)
			{
				if (this.keys[i].compareTo(key) == 0)
				{
					String[] previous = this.keys;
					// Array lengths stay the same while later entries move down one: removing
					// index 1 of 3 keeps entry 0 and copies entry 2 into slot 1.
					this.keys = new String[previous.length];
					System.arraycopy(previous, 0, this.keys, 0, i);
					System.arraycopy(
						previous,
						i + 1,
						this.keys,
						i,
						this.count - (i + 1));
					previous = this.values;
					this.values = new String[previous.length];
					System.arraycopy(previous, 0, this.values, 0, i);
					System.arraycopy(
						previous,
						i + 1,
						this.values,
						i,
						this.count - (i + 1));
					previous = this.altValues;
					this.altValues = new String[previous.length];
					System.arraycopy(previous, 0, this.altValues, 0, i);
					System.arraycopy(
						previous,
						i + 1,
						this.altValues,
						i,
						this.count - (i + 1));
					--this.count;
					this.saveAll();
					return true;
				}
			}
		}
		return false;
	}

	private void saveAll()
	{
		// An empty store deletes its record rather than writing a count of 0.
		if (this.count > 0)
		{
			DataWriter writer = new DataWriter();
			// The count goes out as one byte, matching the masked read in load.
			writer.writeByte(this.count);
			for (int i = 0; i < this.count; ++i)
			{
				if (this.altValues[i] != null)
				{
					writer.writeBoolean(true);
					writer.writeUTF(this.altValues[i]);
				}
				else
				{
					writer.writeBoolean(false);
				}
				writer.writeUTF(this.keys[i]);
				writer.writeUTF(this.values[i]);
			}
			byte[] data = writer.toByteArray();
			writer.close();
			RecordStorage.write(this.storeName, data);
		}
		else
		{
			RecordStorage.delete(this.storeName);
		}
	}

	private void appendEntry()
	{
		// Appends the newest entry to the stored bytes instead of rewriting them all: a record of
		// 2 entries gets its count raised to 3 and the new fields added after the old ones; with
		// no record, a new one starting at count 1 is written.
		byte[] stored = RecordStorage.read(this.storeName);
		DataWriter writer = new DataWriter();
		if (stored != null)
		{
			// the first byte holds the entry count
			stored[0]++;
			writer.write(stored);
		}
		else
		{
			writer.writeByte(1);
		}
		if (this.altValues[this.count - 1] != null)
		{
			writer.writeBoolean(true);
			writer.writeUTF(this.altValues[this.count - 1]);
		}
		else
		{
			writer.writeBoolean(false);
		}
		writer.writeUTF(this.keys[this.count - 1]);
		writer.writeUTF(this.values[this.count - 1]);
		byte[] data = writer.toByteArray();
		writer.close();
		RecordStorage.write(this.storeName, data);
	}

	/**
	 * Only the in-memory arrays are dropped; the stored record is left as it is.
	 */
	public void clear()
	{
		this.values = null;
		this.keys = null;
		this.altValues = null;
		this.count = 0;
	}
}
