/*
 * Carries the result of one conditional GET through plain getters and setters that do no checks. A
 * field that is never set keeps its initial value: null for the bytes, redirect URL and ETag, and
 * -1 for the response code and Last-Modified.
 */
package net.selvoro.util.common;

/**
 * The body of a conditional GET with its response code, redirect URL, Last-Modified (epoch
 * milliseconds, -1 when absent) and ETag.
 */
public class FileBytesWithHTTPHeaderFields {

	private byte[] fileBytes = null;
	/**
	 * -1 is not an HTTP status, so it shows that no response code was stored.
	 */
	private int httpResponseCode = -1;
	private String redirectURL = null;
	private long lastModified = -1;
	private String eTag = null;

	public byte[] getFileBytes() {
		return fileBytes;
	}

	public void setFileBytes(byte[] fileBytes) {
		this.fileBytes = fileBytes;
	}

	public int getHttpResponseCode() {
		return httpResponseCode;
	}

	public void setHttpResponseCode(int httpResponseCode) {
		this.httpResponseCode = httpResponseCode;
	}

	public String getRedirectURL() {
		return redirectURL;
	}

	public void setRedirectURL(String redirectURL) {
		this.redirectURL = redirectURL;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public String getETag() {
		return eTag;
	}

	public void setETag(String eTag) {
		this.eTag = eTag;
	}
}
