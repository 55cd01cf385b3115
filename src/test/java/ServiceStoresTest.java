import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The stores a service keeps, called the way ProfileHandler and ProfileParser call them:
 * remembered field values, saved field tuples, favourites and variables.
 */
public class ServiceStoresTest {

	@Before
	public void install() {
		TestHost.install();
	}

	@Test
	public void remembersFieldValues() {
		RecordListStore history = new RecordListStore();
		history.open("Shop", null);
		assertFalse(history.hasRecord("city")); // first use: ask "remember?"
		history.setFlag("city", true);
		assertTrue(history.isEnabled("city"));
		assertNull(history.getEntries("city"));
		history.addEntry("Oslo");
		history.addEntry("Bergen");
		history.addEntry("Oslo");
		history.reset();

		history.open("Shop", null);
		assertTrue(history.hasRecord("city"));
		assertArrayEquals(new String[] { "Oslo", "Bergen" }, history.getEntries("city"));
		assertTrue(history.replaceEntry("Oslo", "Tromso"));
		history.removeEntry("Bergen");
		assertArrayEquals(new String[] { "Tromso" }, history.getEntries("city"));
	}

	@Test
	public void savesFieldTuples() {
		RecordFieldStore tuples = new RecordFieldStore();
		tuples.load("0addr|,street,city,|", null, "Shop");
		tuples.setField("addr", "street", "Main St", "addr");
		tuples.setField("addr", "city", "Oslo", "addr");
		tuples.close();

		tuples = new RecordFieldStore();
		tuples.load("0addr|,street,city,|", null, "Shop");
		assertArrayEquals(new String[] { "Main St, Oslo" }, tuples.getValues("addr", "addr", "[street], [city]"));
		tuples.selectKey("addr", 0);
		assertEquals("To Oslo", tuples.getValue("addr", "To [city]"));
		assertEquals("Main St", tuples.getIndexedValue("addr", "street", true));
		tuples.clearKey("addr", 0);
		assertNull(tuples.getValues("addr", "addr", null));
	}

	@Test
	public void savesFavourites() {
		RecordStringList favourites = new RecordStringList();
		favourites.loadStrings("Shop");
		favourites.setData("12345", new int[] { 4, 9 }, "BAL [card]", new String[] { "card", "1234" });
		assertTrue(favourites.saveEntry("Balance"));

		favourites = new RecordStringList();
		favourites.loadStrings("Shop");
		assertArrayEquals(new String[] { "Balance" }, favourites.getDisplayValues());
		assertEquals(4, favourites.loadEntry("Balance"));
		assertEquals("BAL [card]", favourites.getQuery());
		assertEquals("12345", favourites.getExtra());
		assertArrayEquals(new String[] { "card", "1234" }, favourites.getNames());
		assertEquals(4, favourites.nextId());
		assertEquals(9, favourites.nextId());
		assertEquals(-1, favourites.nextId());

		favourites.replaceString("Balance", "My balance");
		favourites.loadStrings("Shop");
		assertArrayEquals(new String[] { "My balance" }, favourites.getDisplayValues());
		assertTrue(favourites.removeString("My balance"));
		favourites = new RecordStringList();
		favourites.loadStrings("Shop");
		assertNull(favourites.getDisplayValues());
		assertEquals(-1, favourites.loadEntry("My balance"));
	}

	@Test
	public void keepsVariablesWithTheirMaskedText() {
		String name = Config.getVariablesName("Bank");
		KeyValueStore variables = new KeyValueStore();
		variables.load(name);
		assertNull(variables.lookup("pin", true));
		variables.put("****", "pin", "1234"); // ProfileParser.setMaskedValue
		variables.put(null, "card", "42");

		variables = new KeyValueStore();
		variables.load(name);
		assertEquals("****", variables.lookup("pin", true));
		assertEquals("1234", variables.lookup("pin", false));
		assertEquals("42", variables.lookup("card.itemText", true));
		variables.remove("pin");
		variables.remove("card");
		assertNull(RecordStorage.read(name));
	}

	@Test
	public void aServiceWithALongNameKeepsThreeSeparateStores() {
		String service = "A service with a name of forty-one chars";
		RecordListStore history = new RecordListStore();
		history.open(service, null);
		history.setFlag("city", true);
		history.getEntries("city");
		history.addEntry("Oslo");
		RecordFieldStore tuples = new RecordFieldStore();
		tuples.load("0addr|,street,city,|", null, service);
		tuples.setField("addr", "street", "Main St", "addr");
		tuples.setField("addr", "city", "Oslo", "addr");
		RecordStringList favourites = new RecordStringList();
		favourites.loadStrings(service);
		favourites.setData(null, new int[] { 4 }, "BAL", null);
		favourites.saveEntry("Balance");

		history.reset();
		history.open(service, null);
		assertArrayEquals(new String[] { "Oslo" }, history.getEntries("city"));
		favourites = new RecordStringList();
		favourites.loadStrings(service);
		assertArrayEquals(new String[] { "Balance" }, favourites.getDisplayValues());
		tuples = new RecordFieldStore();
		tuples.load("0addr|,street,city,|", null, service);
		assertArrayEquals(new String[] { "Main St Oslo" }, tuples.getValues("addr", "addr", null));
	}

	@Test
	public void readsStopAtTheEndOfTheData() {
		DataWriter writer = new DataWriter();
		writer.writeUTF("abc");
		ByteStreamReader reader = new ByteStreamReader(writer.toByteArray());
		assertEquals("abc", reader.readUTF());
		assertFalse(reader.hasData());
		assertTrue(new ByteStreamReader().loadData("missing")); // true: nothing stored
	}
}
