/*
 * Finds date expressions in free text and turns each matched string into day, month and year parts
 * measured against a base time. getInstance builds one shared object whose constructor compiles
 * every static pattern, so no method can be used before getInstance has run once. getDateStrings
 * scans the text with two broad patterns, literal dates first and relative phrases second, and
 * keys each match by its start offset. interpretDateString then tests one matched string against
 * the narrower patterns in a fixed order and fills a DateParts from the first branch that fits, or
 * returns null. discardTimePartFromDatetimeString removes clock times from a matched string.
 */
package net.selvoro.util.common;

import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DateFinder {

	/**
	 * The one shared instance, created on the first getInstance call while singletonLock is held.
	 */
	private static DateFinder dateFinder = null;

	private static Pattern patLiteral; /* This is a parent pattern which matches literal dates */
	private static Pattern patRelative; /* This is a parent pattern that matches relative dates: defined with keywords such as "next ... " */

	/* Individual Patterns - used to interpret a matched date string */
	private static Pattern patDDMMYYYY;
	private static Pattern patYYYYMMDD;
	private static Pattern patInYYYY;
	private static Pattern patNextWeekMonthYear;
	private static Pattern patDayMonthYear01;
	private static Pattern patMonthYear01;
	private static Pattern patMonthDayYear01;
	/**
	 * Used only with matches(), which tests the whole string, to keep "<month>", "<month> <day>"
	 * and "<month> <token> <yyyy>" out of the month-year branch of interpretDateString.
	 */
	private static Pattern patMonthDayForm;

	/* Individual Patterns - used to interpret a matched date string */
	private static Pattern patTomorrow;
	private static Pattern patNextNYears;
	private static Pattern patNYearsFromNow;
	private static Pattern patMonthOnly;
	private static Pattern patMonthAndDay;

	private static final Logger LOGGER = LogManager.getLogger(DateFinder.class);

	/**
	 * Guards the lazy creation of dateFinder so that two threads calling getInstance together
	 * build only one instance.
	 */
	private static final Object singletonLock = new Object();

	/**
	 * Private, so instances come only from getInstance; each construction compiles the static
	 * patterns again.
	 */
	private DateFinder() {
		initializePatterns();
	}

	/**
	 * The first call constructs the object and compiles the patterns; later calls return the same
	 * object.
	 */
	public static DateFinder getInstance() {
		synchronized (singletonLock) {
			if (dateFinder == null) {
				dateFinder = new DateFinder();
			}
		}
		return dateFinder;
	}

	private static void initializePatterns() {

		/* Parent Pattern (Literal) */
		String regexpLiteral = "(\\A|\\W+|\\s+)(" +
				/* yyyy/mm/dd Or yyyy-mm-dd Or yyyy.mm.dd */
				"([0-9]{4}(/|-|\\.)([0123]?[0-9]{1})(/|-|\\.)([0123]?[0-9]{1}))" + "|" +

				/* 12th November, 2017 */
				"((([0123]?[0-9]{1})(st|nd|rd|th)?\\s+" +
				"(January|February|March|April|May|June|July|August|September|October|November|December|Jan\\.?|Feb\\.?|Mar\\.?|Apr\\.?|May|Jun\\.?|Jul\\.?|Aug\\.?|Sep\\.?|Oct\\.?|Nov\\.?|Dec\\.?),?" +
				"(\\s+([0-9]{4}|'?[0-9]{2}))?)" + "|" +

				/* November 23 06:20:59.20599 Or September 10 06:20 pm */
				"(January|February|March|April|May|June|July|August|September|October|November|December|Jan\\.?|Feb\\.?|Mar\\.?|Apr\\.?|May|Jun\\.?|Jul\\.?|Aug\\.?|Sep\\.?|Oct\\.?|Nov\\.?|Dec\\.?)" +
				"[ -/]+[0-9]{1,2}[ -/,]+[0-9]{1,2}\\:[0-9]{2}\\s*(?:am|pm)?" + "|" +

				/* February 03, 1891 */
				/* November 10th, 2012 */
				/* September 2017 */
				/* January 26, 2010 */
				"(January|February|March|April|May|June|July|August|September|October|November|December|Jan\\.?|Feb\\.?|Mar\\.?|Apr\\.?|May|Jun\\.?|Jul\\.?|Aug\\.?|Sep\\.?|Oct\\.?|Nov\\.?|Dec\\.?)" +
				"(\\s+([0123]?[0-9]{1})(st|nd|rd|th)?)?,?\\s+([0-9]{4}|'?[0-9]{2})?)" + "|" +

				/* dd/mm/yyyy Or dd-mm-yy Or dd.mm.yyyy */
				"(([0123]?[0-9]{1})(/|-|\\.)([0123]?[0-9]{1})(/|-|\\.)([0-9]{4}|[0-9]{2}))" + "|" +

				/* yy/mm/dd Or yy-mm-dd Or yy.mm.dd */
				"([0-9]{2}(/|-|\\.)([0123]?[0-9]{1})(/|-|\\.)([0123]?[0-9]{1}))" + "|" +

				/* January, 1891 */
				/* November 09, 1989 */
				/* November, 09, 1989 */
				"(january|february|march|april|may|june|july|august|september|october|november|december|jan\\.?|feb\\.?|mar\\.?|apr\\.?|may|jun\\.?|jul\\.?|aug\\.?|sep\\.?|oct\\.?|nov\\.?|dec\\.?),?" +
				"(\\s+([0-9]{4}|'?[0-9]{2})))" + "(?=\\W|\\z)";

		// Group 1 is the boundary before the date and group 2 the whole date alternation. The
		// boundary after it is a lookahead, so the separator stays for the next date.
		// getDateStrings reads group 2 and its start, so no capturing group may be added ahead of
		// it. The last alternative lists months in lowercase and relies on CASE_INSENSITIVE to
		// match "NOVEMBER, 1989". Inside the brackets, " -/" is a range from space to slash, so
		// commas, periods, apostrophes and other punctuation also count as separators.
		patLiteral = Pattern.compile(regexpLiteral, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

		/* Parent Pattern (Relative) */
		String regexRelative = "(\\A|\\W+|\\s+)(tomorrow|" +
				"(next ((one|two|three|four|five|six|seven|eight|nine|ten|1|2|3|4|5|6|7|8|9|10) )?(((year|years)?)|((quarter|quarters)?)|((month|months)?)|((week|weeks)?)))" + "|" +
				"(((one|two|three|four|five|six|seven|eight|nine|ten|1|2|3|4|5|6|7|8|9|10) )((year(s)?)|(quarter(s)?)|(month(s)?)|(week(s)?))(( from now)|( later)))" + "|" +
				"((in|until|till|to|scheduled for|set for|year) [0-9]{4}))" + "(?=\\W|\\z)";

		// Group 2 holds the whole phrase, keyword included, for example "in 2019" or "two weeks
		// later". Every unit after "next" is optional, so "next" alone also matches, provided it
		// is followed by a non-word character or the end of the text.
		patRelative = Pattern.compile(regexRelative, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);

		/* Individual Patterns */
		String strPatDDMMYYYY = "(?:\\A|\\W+)\\d{1,2}[.\\/-]{1}\\d{1,2}[.\\/-]{1}((\\d{2})|(\\d{4}))";
		String strPatYYYYMMDD = "(?:\\A|\\W+)\\d{4}[.\\/-]{1}\\d{1,2}[.\\/-]{1}\\d{1,2}";
		String strPatInYYYY = "((in|until|till|to|scheduled for|set for|year) [0-9]{4})";
		String strPatNextWeekMonthYear = "next (week|month|year|quarter)";
		String strPatDayMonthYear01 = "(([0123]?[0-9]{1})(st|nd|rd|th)?\\s+" +
				"(january|february|march|april|may|june|july|august|september|october|november|december|jan\\.?|feb\\.?|mar\\.?|apr\\.?|may|jun\\.?|jul\\.?|aug\\.?|sep\\.?|oct\\.?|nov\\.?|dec\\.?),?" +
				"(\\s+([0-9]{4}|'?[0-9]{2}))?)";
		String strPatMonthYear01 = "((?:\\A|\\W+)(january|february|march|april|may|june|july|august|september|october|november|december|jan\\.?|feb\\.?|mar\\.?|apr\\.?|may|jun\\.?|jul\\.?|aug\\.?|sep\\.?|oct\\.?|nov\\.?|dec\\.?),?" +
				"(\\s+([0-9]{4}|'?[0-9]{2}))?)";
		String strPatMonthDayYear01 = "((january|february|march|april|may|june|july|august|september|october|november|december|jan\\.?|feb\\.?|mar\\.?|apr\\.?|may|jun\\.?|jul\\.?|aug\\.?|sep\\.?|oct\\.?|nov\\.?|dec\\.?)" +
				"(\\s+([0123]?[0-9]{1})(st|nd|rd|th)?)?,?\\s+([0-9]{4}|'?[0-9]{2})?)";

		String strTomorrow = "tomorrow";
		String strNextNYears = "(next ((one|two|three|four|five|six|seven|eight|nine|ten|1|2|3|4|5|6|7|8|9|10) )" +
				"(((year|years)?)|((quarter|quarters)?)|((month|months)?)|((week|weeks)?)))";
		String strNYearsFromNow = "(((one|two|three|four|five|six|seven|eight|nine|ten|1|2|3|4|5|6|7|8|9|10) )" +
				"((year(s)?)|(quarter(s)?)|(month(s)?)|(week(s)?))(( from now)|( later)))";
		String strMonthOnly = "(january|february|march|april|may|june|july|august|september|october|november|december|jan\\.?|feb\\.?|" +
				"mar\\.?|apr\\.?|may|jun\\.?|jul\\.?|aug\\.?|sep\\.?|oct\\.?|nov\\.?|dec\\.?)";
		String strMonthAndDay = "((january|february|march|april|may|june|july|august|september|october|november|december|jan\\.?|feb\\.?|" +
				"mar\\.?|apr\\.?|may|jun\\.?|jul\\.?|aug\\.?|sep\\.?|oct\\.?|nov\\.?|dec\\.?)" +
				"(\\s+([0123]?[0-9]{1})(st|nd|rd|th)?)" +
				"(?: [0-9]{1,2}\\:[0-9]{2}\\s*(?:am|pm)?)?)";

		/* Compile Individual Patterns */
		patDDMMYYYY = Pattern.compile(strPatDDMMYYYY, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		patYYYYMMDD = Pattern.compile(strPatYYYYMMDD, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		patInYYYY = Pattern.compile(strPatInYYYY, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		patNextWeekMonthYear = Pattern.compile(strPatNextWeekMonthYear, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		patDayMonthYear01 = Pattern.compile(strPatDayMonthYear01, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		patMonthYear01 = Pattern.compile(strPatMonthYear01, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		patMonthDayYear01 = Pattern.compile(strPatMonthDayYear01, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		// Compiled without flags, unlike the others, since it only tests token shapes and holds no
		// letters. "november 1989" does not match because "1989" is neither a one- or two-digit
		// day nor followed by a year, so that string stays in the month-year branch.
		patMonthDayForm = Pattern.compile("\\S+(\\s+(\\S+\\s+[0-9]{4}|[0-9]{1,2}(st|nd|rd|th)?))?");

		patTomorrow = Pattern.compile(strTomorrow, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		patNextNYears = Pattern.compile(strNextNYears, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		patNYearsFromNow = Pattern.compile(strNYearsFromNow, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		patMonthOnly = Pattern.compile(strMonthOnly, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
		patMonthAndDay = Pattern.compile(strMonthAndDay, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
	}

	/* For Testing Purpose Only */
	public static void main(String[] args) {

		// Runs the full pipeline over sample text: find every match, interpret it against the
		// current time, log it, then print it with its time part removed.
		DateFinder df = DateFinder.getInstance();

		String inputText = "NAME: DOE, JANE A. NUMBER:\n"
				+ "ADMITTED: 9-16-92 DISCHARGED: 9-27-92\n"
				+ "ATTENDING \\PHYSICIAN: M.D. Fever 102 - NOV 23 07:20:59.20599924th NOV 07:20 am \n"
				+ "23rd NOV 06:20";

		Map<Integer, String> alldates = df.getDateStrings(inputText);

		Iterator<Map.Entry<Integer, String>> iter = alldates.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<Integer, String> mapentry = iter.next();
			Integer index = mapentry.getKey();
			String matchedString = mapentry.getValue();
			DateParts dateparts = df.interpretDateString(System.currentTimeMillis(), matchedString);

			LOGGER.debug("Found Match at index: " + index + ", Matched String: \"" + matchedString + "\" {DateParts:" + dateparts + "}");
			System.out.println(df.discardTimePartFromDatetimeString(matchedString));
		}

		System.out.println("--- " + df.discardTimePartFromDatetimeString("NOV 23 06:20:59.205999"));
	}

	/* Returns all matched substrings. The map key is index (position) of the matched substring */
	public Map<Integer, String> getDateStrings(String content) {
		// Insertion order is kept, so literal matches come first in text order and relative
		// matches follow. A relative match starting at the same offset as a literal one replaces
		// its string but keeps the earlier position in the order. Null content gives an empty map.
		Map<Integer, String> dates = new LinkedHashMap<>();

		if (content != null) {
			Matcher matLiteral = patLiteral.matcher(content);
			while (matLiteral.find()) {
				if (matLiteral.groupCount() > 1) {
					String date = matLiteral.group(2);
					dates.put(matLiteral.start(2), date);
				}
			}

			// A separate pass over the same text, so a phrase such as "in 2019" can be reported
			// here even when a literal match overlaps it.
			Matcher matRelative = patRelative.matcher(content);
			while (matRelative.find()) {
				if (matRelative.groupCount() > 1) {
					String date = matRelative.group(2);
					dates.put(matRelative.start(2), date);
				}
			}
		}
		return dates;
	}

	/**
	 * Removes each run of space-to-slash separators followed by h:mm, optional :ss and a fraction,
	 * then an optional lowercase am or pm; for example "NOV 23 06:20:59.205999" becomes "NOV 23".
	 * No case flag is set, so an uppercase "PM" stays in the result.
	 */
	public String discardTimePartFromDatetimeString(String datetime) {
		return (datetime.replaceAll("[ -/]+[0-9]{1,2}\\:[0-9]{2}(?:\\:[0-9]{2}(?:\\.[0-9]+)?)?\\s*(?:am|pm)?", "").trim());
	}

	/**
	 * Returns null when no branch fits, when a branch's checks fail, or, after logging, when an
	 * exception is thrown. A negative baseDate leaves the calendar at the current time.
	 */
	public DateParts interpretDateString(long baseDate, String dateStr) {

		DateParts dateParts = null;

		char[] unwantedChar = { ',' };

		int baseYear = -1;
		int baseMonth = -1;
		int baseDay = -1;
		// A new GregorianCalendar starts at the current time, which is the base whenever baseDate
		// is negative.
		GregorianCalendar baseGregCal = new GregorianCalendar();

		/* trim commas from the start and end */
		dateStr = dateStr.toLowerCase().trim();
		dateStr = CommonUtil.trimCharacters(unwantedChar, dateStr);

		if (baseDate >= 0) {
			baseGregCal.setTimeInMillis(baseDate);
		}

		// MONTH is zero-based in GregorianCalendar, so one is added to get 1 to 12; every branch
		// below reads months in that range.
		baseYear = baseGregCal.get(GregorianCalendar.YEAR);
		baseMonth = baseGregCal.get(GregorianCalendar.MONTH) + 1;
		baseDay = baseGregCal.get(GregorianCalendar.DAY_OF_MONTH);

		// Branches are tried in order and the first pattern that finds a match decides the result,
		// so moving a branch changes how strings are read. For example, the month-year test must
		// come before the month-day-year test, because the month-year branch leaves out the forms
		// that patMonthDayForm matches.
		try {
			if ((patDDMMYYYY.matcher(dateStr)).find()) {
				// Splitting on runs of separators gives day, month and year. A two-digit year gets
				// the first two digits of the base year: with a base year starting "20", "92"
				// becomes 2092.
				String[] strDateParts = dateStr.split("[.\\/-]+");

				int dd = Integer.parseInt(strDateParts[0]);
				int mm = Integer.parseInt(strDateParts[1]);
				String strYYYY = strDateParts[2];

				if (strYYYY.length() == 2) {
					strYYYY = (baseYear + "").substring(0, 2) + strDateParts[2];
				}

				int yyyy = Integer.parseInt(strYYYY);

				// Both parts must be 1 to 31 before the swap test. For "9-16-92", dd is 9 and mm
				// is 16, so the swap gives day 16 and month 9; "13/14/20" swaps to month 13 and
				// returns null.
				if (dd < 1 || dd > 31 || mm < 1 || mm > 31) {
					return null;
				}
				if (mm > 12) {
					int temp = dd;
					dd = mm;
					mm = temp;
				}
				if (mm > 12) {
					return null;
				}

				dateParts = new DateParts();
				dateParts.setDD(dd);
				dateParts.setMM(mm);
				dateParts.setYYYY(yyyy);
				return dateParts;
			} else if ((patYYYYMMDD.matcher(dateStr)).find()) {
				// A single separator is split here; the year comes first and a two-digit year is
				// not widened.
				String[] strDateParts = dateStr.split("[.\\/-]");

				int yyyy = Integer.parseInt(strDateParts[0]);
				int mm = Integer.parseInt(strDateParts[1]);
				int dd = Integer.parseInt(strDateParts[2]);

				if (dd < 1 || dd > 31 || mm < 1 || mm > 31) {
					return null;
				}
				if (mm > 12) {
					int temp = dd;
					dd = mm;
					mm = temp;
				}
				if (mm > 12) {
					return null;
				}

				dateParts = new DateParts();
				dateParts.setDD(dd);
				dateParts.setMM(mm);
				dateParts.setYYYY(yyyy);
				return dateParts;
			} else if ((patInYYYY.matcher(dateStr)).find()) {
				// The year is the last space-separated token, so "scheduled for 2020" yields 2020
				// and the keyword is dropped.
				String[] strDateParts = dateStr.split(" ");
				int yyyy = Integer.parseInt(strDateParts[strDateParts.length - 1]);
				dateParts = new DateParts();
				dateParts.setYYYY(yyyy);
				return dateParts;
			} else if ((patNextWeekMonthYear.matcher(dateStr)).find()) {
				// Token 1 must be exactly the singular unit. Plural words such as "weeks" match
				// none of the cases, and dateParts stays null.
				String[] strDateParts = dateStr.split("\\s+");

				if (strDateParts[1].equals("year")) {
					dateParts = new DateParts();
					dateParts.setYYYY(baseYear + 1);
					return dateParts;
				} else if (strDateParts[1].equals("month")) {
					dateParts = new DateParts();
					if (baseMonth == 12) {
						dateParts.setMM(1);
						dateParts.setYYYY(baseYear + 1);
						return dateParts;
					} else {
						dateParts.setMM(baseMonth + 1);
						dateParts.setYYYY(baseYear);
						return dateParts;
					}
				} else if (strDateParts[1].equals("month")) {
					dateParts = new DateParts();
					if (baseMonth == 12) {
						dateParts.setMM(1);
						dateParts.setYYYY(baseYear + 1);
						return dateParts;
					} else {
						dateParts.setMM(baseMonth + 1);
						dateParts.setYYYY(baseYear);
						return dateParts;
					}
				} else if (strDateParts[1].equals("week")) {
					dateParts = new DateParts();
					// From day 25 on, next week is treated as falling in the next month; for
					// example, base day 27 of month 12 gives month 1 of the following year.
					if (baseDay >= 25) {
						if (baseMonth == 12) {
							dateParts.setMM(1);
							dateParts.setYYYY(baseYear + 1);
							return dateParts;
						} else {
							dateParts.setMM(baseMonth + 1);
							dateParts.setYYYY(baseYear);
							return dateParts;
						}
					} else {
						dateParts.setMM(baseMonth);
						dateParts.setYYYY(baseYear);
						return dateParts;
					}
				} else if (strDateParts[1].equals("quarter")) {
					dateParts = new DateParts();
					// Adds three months with rollover: base month 11 gives month 2 of the next
					// year, and base month 5 gives month 8.
					if (baseMonth >= 10) {
						dateParts.setMM(baseMonth - 9);
						dateParts.setYYYY(baseYear + 1);
						return dateParts;
					} else {
						dateParts.setMM(baseMonth + 3);
						dateParts.setYYYY(baseYear);
					}
				}

				return dateParts;
			} else if ((patDayMonthYear01.matcher(dateStr)).find()) {
				String[] strDateParts = dateStr.split("\\s+");

				// A day-month-year string splits into three tokens: day with optional suffix,
				// month, then year. The third token must be four characters long, so a two-digit
				// or apostrophe year leaves dateParts null.
				if (strDateParts.length == 3) {

					if (strDateParts[2].length() == 4) {
						dateParts = new DateParts();
						dateParts.setYYYY(Integer.parseInt(strDateParts[2]));
						int monthNumber = getMonthNumber(strDateParts[1]);
						if (monthNumber != -1) {
							dateParts.setMM(monthNumber);
							String day = strDateParts[0];
							int dayNumber = getDayNumber(day);
							if (dayNumber != -1) {
								dateParts.setDD(dayNumber);
							}
						}
					}
				} else if (strDateParts.length == 2) {

					// A two-token form is accepted only if the day token has at most two
					// characters, or at most four when it ends in st, nd, rd or th, so "23rd nov"
					// gives day 23 of month 11 in the base year.
					if (strDateParts[0].length() <= 2 || (strDateParts[0].length() <= 4 && (strDateParts[0].endsWith("st") || strDateParts[0].endsWith("nd") || strDateParts[0].endsWith("rd") || strDateParts[0].endsWith("th")))) {
						dateParts = new DateParts();
						dateParts.setYYYY(baseYear);
						int monthNumber = getMonthNumber(strDateParts[1]);
						if (monthNumber != -1) {
							dateParts.setMM(monthNumber);
							int dayNumber = getDayNumber(strDateParts[0]);
							if (dayNumber != -1) {
								dateParts.setDD(dayNumber);
							}
						}
					} else {
						LOGGER.error("Not Matched #1: " + dateStr);
					}
				}

				return dateParts;
			} else if ((patMonthYear01.matcher(dateStr)).find() && !(patMonthDayForm.matcher(dateStr)).matches()) {
				// "<month> <day> <yyyy>" and "<month> <day>" are left to the month-day-year branch below,
				// and a lone month to the month-only branch.
				String[] strDateParts = dateStr.split("\\s+");

				// "november 1989" splits into two tokens: month 11 and year 1989, with no day set.
				if (strDateParts.length == 2) {

					if (strDateParts[1].length() == 4) {
						dateParts = new DateParts();
						dateParts.setYYYY(Integer.parseInt(strDateParts[1]));
						int monthNumber = getMonthNumber(strDateParts[0]);
						if (monthNumber != -1) {
							dateParts.setMM(monthNumber);
						}
					}
				} else if ((patMonthAndDay.matcher(dateStr)).find()) {

					// Reached by strings with more than two tokens, such as "nov 23 07:20", where
					// the time keeps patMonthDayForm from matching; the month and day come from
					// the first two tokens and the year is the base year.
					if (strDateParts.length >= 3) {

						int monthNumber = getMonthNumber(strDateParts[0]);
						if (monthNumber != -1) {
							int dayNumber = getDayNumber(strDateParts[1]);
							if (dayNumber != -1) {
								dateParts = new DateParts();
								dateParts.setYYYY(baseYear);
								dateParts.setMM(monthNumber);
								dateParts.setDD(dayNumber);
							}
						}
					}
				}
				return dateParts;
			} else if ((patMonthDayYear01.matcher(dateStr)).find()) {
				// "november 23" also arrives here, because the optional day group is skipped and
				// "23" satisfies the two-digit year part of patMonthDayYear01.
				String[] strDateParts = dateStr.split("\\s+");

				if (strDateParts.length == 3) {

					if (strDateParts[2].length() == 4) {
						dateParts = new DateParts();
						dateParts.setYYYY(Integer.parseInt(strDateParts[2]));
						int monthNumber = getMonthNumber(strDateParts[0]);
						if (monthNumber != -1) {
							dateParts.setMM(monthNumber);
							String day = strDateParts[1];
							int dayNumber = getDayNumber(day);
							if (dayNumber != -1) {
								dateParts.setDD(dayNumber);
							}
						}
					}
				} else if (strDateParts.length == 2) {

					// For two tokens, a short second token is read as the day in the base year. A
					// four-character token, such as "1989", is read as a year with no day, as the
					// else branch below does.
					if (strDateParts[1].length() <= 2 || (strDateParts[1].length() <= 4 && (strDateParts[1].endsWith("st") || strDateParts[1].endsWith("nd") || strDateParts[1].endsWith("rd") || strDateParts[1].endsWith("th")))) {
						dateParts = new DateParts();
						dateParts.setYYYY(baseYear);
						int monthNumber = getMonthNumber(strDateParts[0]);
						if (monthNumber != -1) {
							dateParts.setMM(monthNumber);
							int dayNumber = getDayNumber(strDateParts[1]);
							if (dayNumber != -1) {
								dateParts.setDD(dayNumber);
							}
						}
					} else {
						if (strDateParts[1].length() == 4) {
							dateParts = new DateParts();
							dateParts.setYYYY(Integer.parseInt(strDateParts[1]));
							int monthNumber = getMonthNumber(strDateParts[0]);
							if (monthNumber != -1) {
								dateParts.setMM(monthNumber);
							}
						} else {
							LOGGER.error("Not Matched #2: " + dateStr);
						}
					}
				}
				return dateParts;
			} else if ((patTomorrow.matcher(dateStr)).find()) {
				dateParts = new DateParts();

				// Checks whether the base day is the last day of its month, using isLeapYear for
				// February. If it is, tomorrow is day 1 of the next month; base day 28 of month 2
				// in a non-leap year gives day 1 of month 3. Any other day simply adds one.
				if ((baseDay == 31 && (baseMonth == 1 || baseMonth == 3 || baseMonth == 5 || baseMonth == 7 || baseMonth == 8 || baseMonth == 10 || baseMonth == 12)) ||
						(baseDay == 30 && (baseMonth == 4 || baseMonth == 6 || baseMonth == 9 || baseMonth == 11)) ||
						(baseDay == 29 && baseMonth == 2 && isLeapYear(baseYear)) ||
						(baseDay == 28 && baseMonth == 2 && !isLeapYear(baseYear))) {

					dateParts.setDD(1);

					if (baseMonth == 12) {
						dateParts.setMM(1);
						dateParts.setYYYY(baseYear + 1);
						return dateParts;
					} else {
						dateParts.setMM(baseMonth + 1);
						dateParts.setYYYY(baseYear);
						return dateParts;
					}
				} else {
					dateParts.setDD(baseDay + 1);
					dateParts.setMM(baseMonth);
					dateParts.setYYYY(baseYear);
					return dateParts;
				}
			} else if ((patNextNYears.matcher(dateStr)).find()) {
				// "next two weeks" splits into "next", "two" and "weeks"; the count is token 1 and
				// the unit is token 2.
				String[] strDateParts = dateStr.split("\\s+");

				if (strDateParts.length == 3 && (strDateParts[2].equals("year") || strDateParts[2].equals("years") || strDateParts[2].equals("quarter") || strDateParts[2].equals("quarters") || strDateParts[2].equals("month") || strDateParts[2].equals("months") || strDateParts[2].equals("week") || strDateParts[2].equals("weeks"))) {
					int numUnits = -1;

					// Digits are parsed directly and words go through
					// convertSingleDigitNumberInWordsToNumber, whose -1 for an unknown word skips
					// the calculation.
					if (isNumeric(strDateParts[1])) {
						numUnits = Integer.parseInt(strDateParts[1]);
					} else {
						numUnits = convertSingleDigitNumberInWordsToNumber(strDateParts[1]);
					}

					if (numUnits != -1) {
						// The calendar is set to the base date and the offset is added, so a
						// lenient calendar rolls the month and year over. Two weeks adds 14 days,
						// and one quarter adds three months.
						GregorianCalendar gregcal = new GregorianCalendar();

						gregcal.set(GregorianCalendar.DAY_OF_MONTH, baseDay);
						gregcal.set(GregorianCalendar.MONTH, baseMonth - 1);
						gregcal.set(GregorianCalendar.YEAR, baseYear);

						if (strDateParts[2].startsWith("year")) {
							gregcal.add(GregorianCalendar.YEAR, numUnits);
						} else if (strDateParts[2].startsWith("quarter")) {
							gregcal.add(GregorianCalendar.MONTH, 3 * numUnits);
						} else if (strDateParts[2].startsWith("month")) {
							gregcal.add(GregorianCalendar.MONTH, numUnits);
						} else if (strDateParts[2].startsWith("week")) {
							gregcal.add(GregorianCalendar.DATE, 7 * numUnits);
						}

						dateParts = new DateParts();
						dateParts.setDD(gregcal.get(GregorianCalendar.DAY_OF_MONTH));
						dateParts.setMM(gregcal.get(GregorianCalendar.MONTH) + 1);
						dateParts.setYYYY(gregcal.get(GregorianCalendar.YEAR));
						return dateParts;
					}
				}
				return dateParts;
			} else if ((patNYearsFromNow.matcher(dateStr)).find()) {
				String[] strDateParts = dateStr.split("\\s+");

				// "three months from now" splits into four tokens and "two weeks later" into
				// three; the count is token 0 and the unit is token 1.
				if ((strDateParts.length == 4 || strDateParts.length == 3) && (strDateParts[1].equals("year") || strDateParts[1].equals("years") || strDateParts[1].equals("quarter") || strDateParts[1].equals("quarters") || strDateParts[1].equals("month") || strDateParts[1].equals("months") || strDateParts[1].equals("week") || strDateParts[1].equals("weeks"))) {
					int numUnits = -1;

					if (isNumeric(strDateParts[0])) {
						numUnits = Integer.parseInt(strDateParts[0]);
					} else {
						numUnits = convertSingleDigitNumberInWordsToNumber(strDateParts[0]);
					}

					if (numUnits != -1) {
						GregorianCalendar gregcal = new GregorianCalendar();

						gregcal.set(GregorianCalendar.DAY_OF_MONTH, baseDay);
						gregcal.set(GregorianCalendar.MONTH, baseMonth - 1);
						gregcal.set(GregorianCalendar.YEAR, baseYear);

						if (strDateParts[1].startsWith("year")) {
							gregcal.add(GregorianCalendar.YEAR, numUnits);
						} else if (strDateParts[1].startsWith("quarter")) {
							gregcal.add(GregorianCalendar.MONTH, 3 * numUnits);
						} else if (strDateParts[1].startsWith("month")) {
							gregcal.add(GregorianCalendar.MONTH, numUnits);
						} else if (strDateParts[1].startsWith("week")) {
							gregcal.add(GregorianCalendar.DATE, 7 * numUnits);
						}

						dateParts = new DateParts();
						dateParts.setDD(gregcal.get(GregorianCalendar.DAY_OF_MONTH));
						dateParts.setMM(gregcal.get(GregorianCalendar.MONTH) + 1);
						dateParts.setYYYY(gregcal.get(GregorianCalendar.YEAR));
					}
				}
				return dateParts;
			} else if ((patMonthOnly.matcher(dateStr)).find()) {

				// The whole string must be a month name, so this yields a month only for a lone
				// month token such as "nov." or "november".
				int monthNumber = getMonthNumber(dateStr);
				if (monthNumber != -1) {
					dateParts = new DateParts();
					dateParts.setMM(monthNumber);
					dateParts.setYYYY(baseYear);
				}
				return dateParts;
			} else if ((patMonthAndDay.matcher(dateStr)).find()) {
				// Only a bare "<month> <day>" of exactly two tokens gives a result, with the year
				// taken from the base date.
				String[] strDateParts = dateStr.split("\\s+");

				if (strDateParts.length == 2) {
					int monthNumber = getMonthNumber(strDateParts[0]);
					if (monthNumber != -1) {
						int dayNumber = getDayNumber(strDateParts[1]);
						if (dayNumber != -1) {
							dateParts = new DateParts();
							dateParts.setDD(dayNumber);
							dateParts.setMM(monthNumber);
							dateParts.setYYYY(baseYear);
						}
					}
				}
				return dateParts;
			} else {
				LOGGER.error("Not Matched #3: " + dateStr);
				return dateParts;
			}
		} catch (Exception ex) {
			// A failed parse or a missing token in any branch ends up here; dateParts is returned
			// as it stood when the exception was thrown.
			LOGGER.error(ex.getMessage(), ex);
		}
		return dateParts;
	}

	/**
	 * Accepts a three-letter abbreviation with or without a period, or a full name with or without
	 * a trailing comma. Any other spelling returns -1, so "nov," or "sept" gives -1.
	 */
	private int getMonthNumber(String monthName) {
		int monthNumber = -1;
		String monthNameLower = monthName.toLowerCase();
		if (monthNameLower.equals("jan") || monthNameLower.equals("jan.") || monthNameLower.equals("january") || monthNameLower.equals("january,")) {
			monthNumber = 1;
		} else if (monthNameLower.equals("feb") || monthNameLower.equals("feb.") || monthNameLower.equals("february") || monthNameLower.equals("february,")) {
			monthNumber = 2;
		} else if (monthNameLower.equals("mar") || monthNameLower.equals("mar.") || monthNameLower.equals("march") || monthNameLower.equals("march,")) {
			monthNumber = 3;
		} else if (monthNameLower.equals("apr") || monthNameLower.equals("apr.") || monthNameLower.equals("april") || monthNameLower.equals("april,")) {
			monthNumber = 4;
		} else if (monthNameLower.equals("may") || monthNameLower.equals("may,")) {
			monthNumber = 5;
		} else if (monthNameLower.equals("jun") || monthNameLower.equals("jun.") || monthNameLower.equals("june") || monthNameLower.equals("june,")) {
			monthNumber = 6;
		} else if (monthNameLower.equals("jul") || monthNameLower.equals("jul.") || monthNameLower.equals("july") || monthNameLower.equals("july,")) {
			monthNumber = 7;
		} else if (monthNameLower.equals("aug") || monthNameLower.equals("aug.") || monthNameLower.equals("august") || monthNameLower.equals("august,")) {
			monthNumber = 8;
		} else if (monthNameLower.equals("sep") || monthNameLower.equals("sep.") || monthNameLower.equals("september") || monthNameLower.equals("september,")) {
			monthNumber = 9;
		} else if (monthNameLower.equals("oct") || monthNameLower.equals("oct.") || monthNameLower.equals("october") || monthNameLower.equals("october,")) {
			monthNumber = 10;
		} else if (monthNameLower.equals("nov") || monthNameLower.equals("nov.") || monthNameLower.equals("november") || monthNameLower.equals("november,")) {
			monthNumber = 11;
		} else if (monthNameLower.equals("dec") || monthNameLower.equals("dec.") || monthNameLower.equals("december") || monthNameLower.equals("december,")) {
			monthNumber = 12;
		}
		return monthNumber;
	}

	/**
	 * Returns -1 when the remaining text is not an integer; no range is checked, so "45th" gives
	 * 45.
	 */
	private int getDayNumber(String strDay) {
		int dayNumber = -1;

		String strDayNum = strDay;
		char[] unwantedChar = { ',' };

		strDayNum = CommonUtil.trimCharacters(unwantedChar, strDayNum);

		// Removes a two-letter ordinal suffix after the end commas are trimmed, so "23rd," becomes
		// "23".
		if ((strDayNum.endsWith("st") || strDayNum.endsWith("nd") || strDayNum.endsWith("rd") || strDayNum.endsWith("th"))) {
			strDayNum = strDayNum.substring(0, strDayNum.length() - 2).trim();
		} else {
			strDayNum = strDayNum.trim();
		}

		try {
			dayNumber = Integer.parseInt(strDayNum);
		} catch (Exception ex) {
			LOGGER.error(ex.getMessage() + " - " + strDay, ex);
		}

		return dayNumber;
	}

	/**
	 * Maps the words one to ten onto 1 to 10, ignoring case and surrounding spaces; any other word
	 * gives -1.
	 */
	private int convertSingleDigitNumberInWordsToNumber(String numberInWords) {
		int num = -1;
		numberInWords = numberInWords.toLowerCase().trim();
		if (numberInWords.equals("one")) {
			num = 1;
		} else if (numberInWords.equals("two")) {
			num = 2;
		} else if (numberInWords.equals("three")) {
			num = 3;
		} else if (numberInWords.equals("four")) {
			num = 4;
		} else if (numberInWords.equals("five")) {
			num = 5;
		} else if (numberInWords.equals("six")) {
			num = 6;
		} else if (numberInWords.equals("seven")) {
			num = 7;
		} else if (numberInWords.equals("eight")) {
			num = 8;
		} else if (numberInWords.equals("nine")) {
			num = 9;
		} else if (numberInWords.equals("ten")) {
			num = 10;
		}
		return num;
	}

	/**
	 * A year divisible by 4 is a leap year unless it is divisible by 100 but not by 400, so 1900
	 * is not a leap year and 2000 is.
	 */
	private boolean isLeapYear(int year) {
		boolean leapYear = false;
		if (year % 4 == 0) {
			if (year % 400 == 0) {
				leapYear = true;
			} else if (year % 100 != 0) {
				leapYear = true;
			}
		}
		return leapYear;
	}

	/**
	 * Only the ASCII digits 0 to 9 count. An empty string counts as numeric because the loop never
	 * runs.
	 */
	private boolean isNumeric(String str) {
		boolean numeric = true;
		for (int i = 0; i < str.length(); i++) {
			int asciiCode = str.charAt(i);
			if (asciiCode < (int) '0' || asciiCode > (int) '9') {
				numeric = false;
				break;
			}
		}
		return numeric;
	}
}
