/*
 * Runs TestJSon.main with System.out captured and checks the lines it prints, then checks that
 * JSONStringer returns text only for a closed object.
 */
package test.json;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.belsatia.utils.json.JSONStringer;
import org.junit.Test;

public class JsonTest {

	@Test
	public void testJSonPrintsTheTextTwiceThenTheBeansAsTheyWentIn() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush sends each printed line into the buffer; the finally block puts the real
		// stream back even if main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			TestJSon.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().split("\n");
		// The first two lines must match once their first two characters are dropped.
		assertEquals(lines[0].substring(2), lines[1].substring(2));
		String[] beans = { new Employee2(11, " Tolan", 100).toString(), new Employee2(12, "Selan", 100).toString(),
				new Employee2(13, "Welan", 100).toString(), new Employee2(14, " Telan", 100).toString(),
				new Employee2(15, "Melan", 100).toString() };
		String[] printedBeans = new String[5];
		System.arraycopy(lines, 2, printedBeans, 0, 5);
		assertArrayEquals(beans, printedBeans);
	}

	@Test
	public void jsonStringerGivesTheTextOnlyWhenBalanced() throws Exception {
		assertEquals("{\"a\":1}", new JSONStringer().object().key("a").value(1).endObject().toString());
		// Without endObject the stringer is left unbalanced, and toString returns null.
		assertNull(new JSONStringer().object().key("a").value(1).toString());
	}
}
