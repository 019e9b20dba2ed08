package net.selvoro.util.common;

import java.util.GregorianCalendar;

/**
 * Day, month and year read from one date string; a part that was not found stays -1. date is set
 * only when all three parts are known.
 */
public class DateParts {

	private int DD = -1;
	private int MM = -1;
	private int YYYY = -1;
	private GregorianCalendar date = null;

	public int getDD() {
		return DD;
	}

	public void setDD(int dD) {
		DD = dD;
	}

	public int getMM() {
		return MM;
	}

	public void setMM(int mM) {
		MM = mM;
	}

	public int getYYYY() {
		return YYYY;
	}

	public void setYYYY(int yYYY) {
		YYYY = yYYY;
	}

	public GregorianCalendar getDate() {
		return date;
	}

	public void setDate(GregorianCalendar date) {
		this.date = date;
	}

	@Override
	public String toString() {
		return "DD=" + DD + ", MM=" + MM + ", YYYY=" + YYYY;
	}
}
