package net.selvoro.util.common;

/**
 * The bytes of a fetched resource, the URL they were finally read from, and the fetch time in epoch
 * milliseconds.
 */
public class FetchedFile {

	private String fileURL = null;
	private byte[] fileBytes = null;
	private long fetchTime = -1;

	public String getFileURL() {
		return fileURL;
	}

	public void setFileURL(String fileURL) {
		this.fileURL = fileURL;
	}

	public byte[] getFileBytes() {
		return fileBytes;
	}

	public void setFileBytes(byte[] fileBytes) {
		this.fileBytes = fileBytes;
	}

	public long getFetchTime() {
		return fetchTime;
	}

	public void setFetchTime(long fetchTime) {
		this.fetchTime = fetchTime;
	}
}
