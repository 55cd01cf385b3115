import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The stores a service keeps, called the way ProfileHandler and ProfileParser call them, on the
 * branches ServicesTest does not take: deleting a saved field tuple, removing variables, a long
 * service name, reads past the end (remembered values and favourites: ServicesTest).
 */
public class ServiceStoresTest {

	@Before
	public void install() {
		TestHost.install();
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
	public void variablesPutAfterAClearOrPastAByteOfEntriesAreKept() {
		String name = Config.getVariablesName("Bank");
		KeyValueStore variables = new KeyValueStore();
		variables.load(name);
		variables.put(null, "card", "42");
		variables.clear();
		variables.put(null, "pin", "1234");
		assertEquals("42", variables.lookup("card", false));
		for (int i = 0; i < 130; i++) {
			variables.put(null, "v" + i, "x" + i);
		}

		variables = new KeyValueStore();
		variables.load(name);
		assertEquals("1234", variables.lookup("pin", false));
		assertEquals("x129", variables.lookup("v129", false));
	}

	@Test
	public void aFlagSetAgainTakesItsNewValue() {
		RecordListStore history = new RecordListStore();
		history.open("Shop", null);
		history.setFlag("city", true);
		history.setFlag("city", false);
		assertTrue(history.hasRecord("city"));
		assertFalse(history.isEnabled("city"));
	}

	@Test
	public void aFavouriteKeepsManyStepsANonAsciiNameAndNoAddress() {
		int[] steps = new int[130];
		for (int i = 0; i < steps.length; i++) {
			steps[i] = i + 1;
		}
		RecordStringList favourites = new RecordStringList();
		favourites.loadStrings("Shop");
		favourites.setData(null, steps, "BAL", null);
		favourites.saveEntry("Café");

		favourites = new RecordStringList();
		favourites.loadStrings("Shop");
		assertEquals(1, favourites.loadEntry("Café"));
		assertNull(favourites.getAddress());
		for (int i = 0; i < steps.length; i++) {
			assertEquals(i + 1, favourites.nextId());
		}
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

	@Test(expected = RuntimeException.class)
	public void aTextTooLongToWriteIsNotLeftOutUnnoticed() {
		new DataWriter().writeUTF(new String(new char[70000]).replace('\0', 'a'));
	}
}
