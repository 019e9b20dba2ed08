package net.selvoro.util.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class DateFinderTest {

	private static final DateFinder DF = DateFinder.getInstance();
	/** 15 March 2024. */
	private static final long BASE = new GregorianCalendar(2024, 2, 15).getTimeInMillis();

	static String parts(String dateStr) {
		DateParts dp = DF.interpretDateString(BASE, dateStr);
		return dp == null ? null : dp.getDD() + "/" + dp.getMM() + "/" + dp.getYYYY();
	}

	@Test
	public void findsLiteralAndRelativeDates() {
		Map<Integer, String> expected = new LinkedHashMap<>();
		expected.put(5, "2017-11-12");
		expected.put(20, "12th November, 2017");
		expected.put(47, "September 2017");
		expected.put(68, "tomorrow");
		expected.put(90, "next 2 years");
		expected.put(104, "12/11/2017");
		assertEquals(expected, DF.getDateStrings("Seen 2017-11-12, on 12th November, 2017 and in September 2017. Come tomorrow, or plan for next 2 years; 12/11/2017"));
	}

	@Test
	public void findsADateRightAfterAnother() {
		Map<Integer, String> expected = new LinkedHashMap<>();
		expected.put(7, "12/11/2017");
		expected.put(19, "13/11/2017");
		expected.put(34, "14/11/2017");
		assertEquals(expected, DF.getDateStrings("Dates: 12/11/2017, 13/11/2017 and 14/11/2017"));

		Map<Integer, String> relative = DF.getDateStrings("Come tomorrow, next month. Then plan for next 2 years, in 2030.");
		assertEquals("next month", relative.get(15));
		assertEquals("in 2030", relative.get(55));
		assertEquals("1 month later", DF.getDateStrings("Recheck 1 month later.").get(8));
	}

	@Test
	public void interpretsEachBranch() {
		assertEquals("12/11/2017", parts("12/11/2017"));
		assertEquals("16/9/2092", parts("9-16-92"));
		assertNull(parts("13-14-20"));
		assertEquals("12/11/2017", parts("2017-11-12"));
		assertEquals("-1/-1/2030", parts("in 2030"));
		assertEquals("-1/-1/2025", parts("next year"));
		assertEquals("-1/4/2024", parts("next month"));
		assertEquals("-1/3/2024", parts("next week"));
		assertEquals("-1/6/2024", parts("next quarter"));
		assertEquals("12/11/2017", parts("12th November, 2017"));
		assertEquals("23/11/2024", parts("23rd nov"));
		assertEquals("-1/9/2017", parts("September 2017"));
		assertEquals("23/11/2024", parts("nov 23 07:20 am"));
		assertEquals("16/3/2024", parts("tomorrow"));
		assertEquals("15/3/2026", parts("next 2 years"));
		assertEquals("15/6/2024", parts("3 months from now"));
		assertEquals("15/3/2025", parts("1 year from now"));
		assertEquals("-1/11/2024", parts("November"));
	}

	@Test
	public void keepsTheYearOfAMonthFirstDate() {
		assertEquals("26/1/2010", parts("January 26, 2010"));
		assertEquals("5/5/2015", parts("May 5, 2015"));
		assertEquals("23/11/2019", parts("Nov 23, 2019"));
	}

	@Test
	public void readsAMonthAndDayInTheBaseYear() {
		assertEquals("26/1/2024", parts("Jan 26"));
		assertEquals("5/12/2024", parts("Dec 05"));
	}

	@Test
	public void discardsTheTimePart() {
		assertEquals("NOV 23", DF.discardTimePartFromDatetimeString("NOV 23 06:20:59.205999"));
		assertEquals("September 10", DF.discardTimePartFromDatetimeString("September 10 06:20 pm"));
	}
}
