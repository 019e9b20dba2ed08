/*
 * Joins strings, strips chosen characters from string ends, and downloads a URL's whole response
 * into memory. Each single-shot fetch opens a connection, sets timeouts, User-Agent and redirect
 * handling, reads the body in 2048-byte chunks into a ByteArrayOutputStream while enforcing
 * maxFileSize (-1 disables the limit), and wraps the bytes in a FetchedFile or a
 * FileBytesWithHTTPHeaderFields. Retry overloads call a single-shot fetch in a loop and sleep
 * between failed attempts. When following is on, fetchFile and fetchFileEx hand redirects to https
 * targets over to fetchFileHttps and fetchFileHttpsEx. Network and I/O errors are printed to
 * System.err and rethrown, while TLS setup errors are printed and swallowed; no mutable state is
 * shared.
 */
package net.selvoro.util.common;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

//This class implements some common file fetching and
//basic string trimming functions

public class CommonUtil
{
    /**
     * Connect timeout in milliseconds for the overloads that take no timeout arguments, used
     * directly or through their retry wrappers: the four-argument fetch, fetchWithPost, fetchHttps
     * and fetchHttpsWithPost.
     */
    private static final int URL_CONNECTION_DEFAULT_CONNECT_TIMEOUT = 30000;  //30 seconds
    /**
     * Read timeout in milliseconds used with the connect timeout; it bounds each blocking read on
     * the response stream, not the whole download, so a slow body that keeps sending bytes can
     * take longer than this in total.
     */
    private static final int URL_CONNECTION_DEFAULT_READ_TIMEOUT = 30000;  //30 seconds

    /**
     * Joins the non-empty elements with separator. A null array gives null and a zero-length array
     * gives "", but a non-empty array whose elements are all null or "" also gives null because
     * strOutput is never assigned. Example: {"a", null, "", "b"} with "," skips the middle two and
     * returns "a,b".
     */
    public static String stringArrayToString(String[] strArray, String separator)
    {
        String strOutput = null;
        
        if(strArray == null)
        {
            return strOutput;
        }
        
        if(strArray.length < 1)
        {
            strOutput = "";
            return strOutput;
        }
               
        for(int i = 0; i < strArray.length; i++)
        {            
            // Null and zero-length elements are skipped entirely, so they add no separator; a
            // blank such as " " has length 1 and is kept.
            if(strArray[i] != null && strArray[i].length() != 0)
            {
                // The first kept element starts the result without a separator; each later one is
                // appended after separator, building a new String per element.
                if(strOutput == null)
                {
                    strOutput = strArray[i];
                }
                else
                {
                    strOutput = strOutput + separator + strArray[i];
                }
            }
        }
        
        return strOutput;
    }
    
    /**
     * Applies the same rules as stringArrayToString to a List: null gives null, an empty list
     * gives "", a list of only null or empty strings gives null, and elements keep list order.
     * Example: ["x", "", "y"] with "; " returns "x; y".
     */
    public static String stringListToString(List<String> strList, String separator)
    {
        String strOutput = null;
        
        if(strList == null)
        {
            return strOutput;
        }
        
        if(strList.size() < 1)
        {
            strOutput = "";
            return strOutput;
        }
               
        for(int i = 0; i < strList.size(); i++)
        {            
            // Elements are read by index with get(i), up to three times each; the list itself is
            // not changed.
            if(strList.get(i) != null && strList.get(i).length() != 0)
            {
                if(strOutput == null)
                {
                    strOutput = strList.get(i);
                }
                else
                {
                    strOutput = strOutput + separator + strList.get(i);
                }
            }
        }
        
        return strOutput;
    }
    
    /**
     * Linear scan that returns on the first match; charArray must be non-null because its length
     * is read unguarded, and a zero-length array gives false. The trimming methods use it to test
     * one end character at a time.
     */
    public static boolean charArrayContainsChar(char[] charArray, char ch)
    {
        for(int i = 0; i < charArray.length; i++)
        {
            if(charArray[i] == ch)
            {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Strips any run of characters from charactersToTrim off the start, then off the end, and
     * finally applies String.trim, which removes leading and trailing characters at or below the
     * space character. Example with {'-'}: "-- ab --" loses "--" on the left, stops at the space,
     * loses "--" on the right to give " ab ", and trim then returns "ab". The order matters:
     * "\t-a" with {'-'} stops at the tab, so trim yields "-a" with the dash kept.
     */
    public static String trimCharacters(char[] charactersToTrim, String str)
    {
        String trimmedString = str;
        
        // Null or empty str is returned as given, and a null set returns str without even the
        // final trim, so " x " stays " x ".
        if(trimmedString == null || trimmedString.length() == 0 || charactersToTrim == null)
        {
            return trimmedString;
        }
        
        // charAt(0) is valid here because str was checked non-empty and the loop body returns as
        // soon as the string becomes empty.
        while (charArrayContainsChar(charactersToTrim, trimmedString.charAt(0)))
        {
            trimmedString = trimmedString.substring(1);
            
            if(trimmedString.length() == 0)
            {
                // An input made only of trim characters, such as "---" with {'-'}, returns "" here
                // before the right-hand pass.
                return trimmedString;
            }
        }
        
        if(trimmedString.length() == 0)
        {
            return trimmedString;
        }
        
        // The right-hand pass drops the last character while it is in the set; length - 1 is a
        // valid index because the string is non-empty at this point.
        while (charArrayContainsChar(charactersToTrim, trimmedString.charAt(trimmedString.length() - 1)))
        {
            trimmedString = trimmedString.substring(0, trimmedString.length() - 1);
            
            if (trimmedString.length() == 0)
            {
                return trimmedString;
            }
        }

        trimmedString = trimmedString.trim();  //Finally, remember to call trim
        
        return trimmedString;
    }
    
    /**
     * Works like trimCharacters but removes at most maxCharactersToTrimLeft characters from the
     * start and at most maxCharactersToTrimRight from the end before the final trim; a limit of
     * zero or less skips that side. Example with {'-'}, "--ab--" and limits 1 and 1: the left pass
     * leaves "-ab--", the right pass leaves "-ab-", and trim keeps "-ab-".
     */
    public static String trimCharacters(char[] charactersToTrim, String str, int maxCharactersToTrimLeft, int maxCharactersToTrimRight)
    {
        String trimmedString = str;
        
        if(trimmedString == null || trimmedString.length() == 0 || charactersToTrim == null)
        {
            return trimmedString;
        }
        
        int trimCountLeft = 0;
        
        // Both the count and set membership are tested before each removal, so the loop stops at
        // the limit or at the first character outside the set, whichever comes first.
        while (trimCountLeft < maxCharactersToTrimLeft && charArrayContainsChar(charactersToTrim, trimmedString.charAt(0)))
        {
            trimmedString = trimmedString.substring(1);
            
            trimCountLeft++;
            
            // Leaving here once the limit is reached skips the emptiness test below; the check
            // after the loop then catches an emptied string, so "--" with a left limit of 2
            // returns "" there.
            if(trimCountLeft >= maxCharactersToTrimLeft)
            {
                break;
            }
            
            if(trimmedString.length() == 0)
            {
                return trimmedString;
            }
        }
        
        // Stops before the right-hand pass when the left pass consumed everything, since
        // charAt(length - 1) would fail on "".
        if(trimmedString.length() == 0)
        {
            return trimmedString;
        }
        
        int trimCountRight = 0;
        
        // The right side keeps its own counter, so the left limit never reduces how much may be
        // removed on the right.
        while (trimCountRight < maxCharactersToTrimRight && charArrayContainsChar(charactersToTrim, trimmedString.charAt(trimmedString.length() - 1)))
        {
            trimmedString = trimmedString.substring(0, trimmedString.length() - 1);
            
            trimCountRight++;
            
            if(trimCountRight >= maxCharactersToTrimRight)
            {
                break;
            }
            
            if (trimmedString.length() == 0)
            {
                return trimmedString;
            }
        }

        trimmedString = trimmedString.trim();  //Finally, remember to call trim
        
        return trimmedString;
    }
    
    /**
     * Removes leading characters in the set without a limit, then trims both ends with
     * String.trim; trailing set characters stay unless trim removes them. Example with {'0'}: "007
     * " loses both zeros and then the space, giving "7".
     */
    public static String trimCharactersLeft(char[] charactersToTrim, String str)
    {
        String trimmedString = str;
        
        if(trimmedString == null || trimmedString.length() == 0 || charactersToTrim == null)
        {
            return trimmedString;
        }
        
        while (charArrayContainsChar(charactersToTrim, trimmedString.charAt(0)))
        {
            trimmedString = trimmedString.substring(1);
            
            // Breaking rather than returning sends an emptied string through trim, which leaves ""
            // unchanged, so the result matches an early return.
            if(trimmedString.length() == 0)
            {
                break;
            }
        }
        
        trimmedString = trimmedString.trim();  //Finally, remember to call trim
        
        return trimmedString;
    }
    
    /**
     * Removes trailing characters in the set without a limit, then applies String.trim. Example
     * with {'.', '!'}: "Done!.." becomes "Done", while "Done! " stops at the trailing space and
     * trim returns "Done!".
     */
    public static String trimCharactersRight(char[] charactersToTrim, String str)
    {
        String trimmedString = str;
        
        if(trimmedString == null || trimmedString.length() == 0 || charactersToTrim == null)
        {
            return trimmedString;
        }
        
        // The string is non-empty on entry and after each removal, thanks to the early return
        // below, so length - 1 is always a valid index.
        while (charArrayContainsChar(charactersToTrim, trimmedString.charAt(trimmedString.length() - 1)))
        {
            trimmedString = trimmedString.substring(0, trimmedString.length() - 1);
            
            if (trimmedString.length() == 0)
            {
                return trimmedString;
            }
        }

        trimmedString = trimmedString.trim();  //Finally, remember to call trim
        
        return trimmedString;
    }
    
    /**
     * Performs the same linear search as charArrayContainsChar, written with a flag and a break;
     * it also needs a non-null array and returns false for a zero-length one.
     */
    public static boolean arrayContainsValue(char[] inputch, char c)
    {
        boolean found = false;

        for (int i = 0; i < inputch.length; i++)
        {
            if (inputch[i] == c)
            {
                found = true;
                break;
            }
        }
            
        return found;
    }
    
    /**
     * Collects the distinct characters of input in order of first appearance, since LinkedHashSet
     * keeps insertion order and ignores repeats. Example: "hello" gives [h, e, l, o]. A null input
     * fails on input.length(), and "" gives an empty set.
     */
    public static Set<Character> stringToSetOfCharacters(String input)
    {
        Set<Character> chset = new LinkedHashSet<Character>();
       
        for(int i = 0; i < input.length(); i++)
        {
            // Autoboxing turns each char into a Character so it can be stored in the set.
            Character ch = input.charAt(i);
            chset.add(ch);
        }
        
        return chset;
    }
    
    /**
     * Captures the text printStackTrace would print by sending it into a PrintWriter over an
     * in-memory StringWriter and reading back what accumulated. ex must be non-null. The text
     * includes the class, message and frames, plus any causes and suppressed exceptions that
     * Throwable prints.
     */
    public static String getStackTraceAsString(Throwable ex)
    {
        String stackTrace = "";
        
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
     
        ex.printStackTrace(printWriter);
        stackTrace = stringWriter.toString();
        
        return stackTrace;
    }
    
    /**
     * Downloads the whole resource at strFileURL with the default timeouts. http and https go
     * through HttpURLConnection with the redirect flag, ftp goes through a plain URLConnection,
     * and any other scheme falls through to an empty FetchedFile. An empty body returns null, a
     * body over maxFileSize throws UnsupportedFileSizeException, and network errors are logged and
     * rethrown.
     */
    public static FetchedFile fetch(String strFileURL, String strUserAgent, long maxFileSize, boolean followRedirects) throws UnsupportedFileSizeException, SocketTimeoutException, SocketException, FileNotFoundException, IOException
    {
        InputStream urlStream = null;
        FetchedFile fetchedfile = new FetchedFile();

        try
        {            
            // A malformed URL makes this constructor throw MalformedURLException, an IOException,
            // so it is logged under the general server or connection error message.
            URL url = new URL(strFileURL);
         
            if(url.getProtocol().equalsIgnoreCase("http") || url.getProtocol().equalsIgnoreCase("https"))
            {
                HttpURLConnection urlConnection = null;
                urlConnection = (HttpURLConnection)url.openConnection();            
                urlConnection.setConnectTimeout(URL_CONNECTION_DEFAULT_CONNECT_TIMEOUT);
                urlConnection.setReadTimeout(URL_CONNECTION_DEFAULT_READ_TIMEOUT);
                // When this is true, HttpURLConnection follows redirects itself within one scheme;
                // it does not switch between http and https, so the body of such a redirect
                // response is what gets read.
                urlConnection.setInstanceFollowRedirects(followRedirects);
                urlConnection.setRequestProperty("User-Agent", strUserAgent);
                urlConnection.setAllowUserInteraction(false);

                // getInputStream sends the request and waits for the status; a missing resource
                // such as a 404 throws FileNotFoundException and other error statuses throw
                // IOException, and the catch blocks below log and rethrow both.
                urlStream = urlConnection.getInputStream();

                // getContentLength gives -1 when the length is unknown, and -1 always passes the
                // header check below, so only the running total can stop such a download.
                long contentLength = urlConnection.getContentLength();

                // A maxFileSize of -1 disables both the header check and the running check. With
                // maxFileSize 1000 and a header of 5000, the download stops here before any body
                // is read.
                if (maxFileSize != -1)
                {
                    if (contentLength > maxFileSize)
                    {
                        throw new UnsupportedFileSizeException("Content-Length = " + contentLength + " !");
                    }
                }

                // 10240 bytes is only a starting capacity; the stream grows as chunks are written.
                ByteArrayOutputStream barrostream = new ByteArrayOutputStream(10240);
                int totalBytes = 0;

                byte[] buffer = new byte[2048];

                // The first read is taken outside the loop so an empty body can be detected before
                // anything is stored.
                int iBytes = urlStream.read(buffer);

                if (iBytes == -1)
                {
                    // An empty body gives null, while an unsupported scheme gives an empty
                    // FetchedFile; the finally block still closes urlStream.
                    return null;
                }
                else
                {
                    barrostream.write(buffer, 0, iBytes);
                    totalBytes += iBytes;
                }

                // read returns -1 at end of stream and may fill less than the 2048-byte buffer, so
                // only iBytes bytes are copied each time.
                while (iBytes != -1)
                {
                    iBytes = urlStream.read(buffer);

                    if (iBytes != -1)
                    {
                        barrostream.write(buffer, 0, iBytes);
                        totalBytes += iBytes;

                        // The running total is tested after every later chunk. With maxFileSize
                        // 5000 and full 2048-byte reads, the totals run 2048, 4096 and 6144, and
                        // the third chunk throws.
                        if (maxFileSize != -1)
                        {
                            if (totalBytes > maxFileSize)
                            {
                                throw new UnsupportedFileSizeException("File size exceeds " + maxFileSize + " bytes !");
                            }
                        }
                    }
                }

                // getURL is read after the body, so when redirects were followed it can give the
                // address the connection ended at rather than strFileURL.
                fetchedfile.setFileURL(urlConnection.getURL().toExternalForm());
                fetchedfile.setFileBytes(barrostream.toByteArray());
                // The fetch time is in milliseconds since the epoch, taken after the body is
                // complete.
                fetchedfile.setFetchTime(System.currentTimeMillis());

                barrostream.close();
                barrostream = null;

                urlConnection = null;

                return fetchedfile;
            }
            else if(url.getProtocol().equalsIgnoreCase("ftp"))
            {
                URLConnection urlConnection = null;
                // The ftp branch uses a plain URLConnection, which has no redirect switch, so
                // followRedirects has no effect here.
                urlConnection = url.openConnection();            
                urlConnection.setConnectTimeout(URL_CONNECTION_DEFAULT_CONNECT_TIMEOUT);
                urlConnection.setReadTimeout(URL_CONNECTION_DEFAULT_READ_TIMEOUT);
                urlConnection.setRequestProperty("User-Agent", strUserAgent);
                urlConnection.setAllowUserInteraction(false);

                urlStream = urlConnection.getInputStream();

                long contentLength = urlConnection.getContentLength();

                if (maxFileSize != -1)
                {
                    if (contentLength > maxFileSize)
                    {
                        throw new UnsupportedFileSizeException("Content-Length = " + contentLength + " !");
                    }
                }

                // The ftp path repeats the HTTP reading steps: the same header and running size
                // checks, and null for an empty file.
                ByteArrayOutputStream barrostream = new ByteArrayOutputStream(10240);
                int totalBytes = 0;

                byte[] buffer = new byte[2048];

                int iBytes = urlStream.read(buffer);

                if (iBytes == -1)
                {
                    return null;
                }
                else
                {
                    barrostream.write(buffer, 0, iBytes);
                    totalBytes += iBytes;
                }

                while (iBytes != -1)
                {
                    iBytes = urlStream.read(buffer);

                    if (iBytes != -1)
                    {
                        barrostream.write(buffer, 0, iBytes);
                        totalBytes += iBytes;

                        if (maxFileSize != -1)
                        {
                            if (totalBytes > maxFileSize)
                            {
                                throw new UnsupportedFileSizeException("File size exceeds " + maxFileSize + " bytes !");
                            }
                        }
                    }
                }

                fetchedfile.setFileURL(urlConnection.getURL().toExternalForm());
                fetchedfile.setFileBytes(barrostream.toByteArray());
                fetchedfile.setFetchTime(System.currentTimeMillis());

                barrostream.close();
                barrostream = null;

                urlConnection = null;

                return fetchedfile;
            }
        }
        catch(SocketTimeoutException ste)
        {
            // Timeouts are always logged, even for robots.txt, unlike the other failure kinds
            // below.
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ste.getMessage());
            System.err.println("[Socket Timeout] " + strFileURL);
            // The caught exception object itself is rethrown, so callers and retry wrappers see
            // the original type and message.
            throw ste;
        }
        catch(SocketException se)
        {
            // A URL ending in "/robots.txt" fails quietly on connection, not-found and other I/O
            // errors; the exception is still rethrown either way.
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + se.getMessage());
                System.err.println("[Connection Error] " + strFileURL);
            }
            throw se;
        }
        catch(FileNotFoundException fnfe)
        {
            // FileNotFoundException and SocketException are both IOExceptions, so their handlers
            // must precede the general one, as the compiler requires.
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + fnfe.getMessage());
                System.err.println("[File Not Found] " + strFileURL);
            }
            throw fnfe;
        }
        catch(IOException ioe)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioe.getMessage());
                System.err.println("[Server / Connection Error Or Access Denied] " + strFileURL);
            }
            throw ioe;
        }
        finally
        {
            // finally runs on every exit, including the return statements inside try, so the
            // response stream is closed after the body is copied or after an exception.
            if (urlStream != null)
            {
                try
                {
                    urlStream.close();
                }
                catch (IOException ioe)
                {
                    // A failure to close is only printed; it does not replace the result or an
                    // exception that is already leaving the method.
                    System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioe.getMessage());
                    ioe.printStackTrace();
                }
            }
        }
        
        return fetchedfile;  //Unsupported protocol: empty FetchedFile
    }
    
    /**
     * Follows the same flow as the four-argument fetch but with caller-supplied timeouts in
     * milliseconds; the timeout-aware retry overloads repeat this method.
     */
    public static FetchedFile fetch(String strFileURL, String strUserAgent, long maxFileSize, boolean followRedirects, int connectTimeout, int readTimeout) throws UnsupportedFileSizeException, SocketTimeoutException, SocketException, FileNotFoundException, IOException
    {
        InputStream urlStream = null;
        FetchedFile fetchedfile = new FetchedFile();

        try
        {            
            URL url = new URL(strFileURL);
         
            if(url.getProtocol().equalsIgnoreCase("http") || url.getProtocol().equalsIgnoreCase("https"))
            {
                HttpURLConnection urlConnection = null;
                urlConnection = (HttpURLConnection)url.openConnection();            
                // URLConnection treats 0 as no timeout and rejects negative values with
                // IllegalArgumentException, which is not an IOException, so it passes these catch
                // blocks unlogged.
                urlConnection.setConnectTimeout(connectTimeout);
                urlConnection.setReadTimeout(readTimeout);
                urlConnection.setInstanceFollowRedirects(followRedirects);
                urlConnection.setRequestProperty("User-Agent", strUserAgent);
                urlConnection.setAllowUserInteraction(false);

                urlStream = urlConnection.getInputStream();

                long contentLength = urlConnection.getContentLength();

                if (maxFileSize != -1)
                {
                    if (contentLength > maxFileSize)
                    {
                        throw new UnsupportedFileSizeException("Content-Length = " + contentLength + " !");
                    }
                }

                ByteArrayOutputStream barrostream = new ByteArrayOutputStream(10240);
                int totalBytes = 0;

                byte[] buffer = new byte[2048];

                int iBytes = urlStream.read(buffer);

                if (iBytes == -1)
                {
                    return null;
                }
                else
                {
                    barrostream.write(buffer, 0, iBytes);
                    totalBytes += iBytes;
                }

                while (iBytes != -1)
                {
                    iBytes = urlStream.read(buffer);

                    if (iBytes != -1)
                    {
                        barrostream.write(buffer, 0, iBytes);
                        totalBytes += iBytes;

                        if (maxFileSize != -1)
                        {
                            if (totalBytes > maxFileSize)
                            {
                                throw new UnsupportedFileSizeException("File size exceeds " + maxFileSize + " bytes !");
                            }
                        }
                    }
                }

                fetchedfile.setFileURL(urlConnection.getURL().toExternalForm());
                fetchedfile.setFileBytes(barrostream.toByteArray());
                fetchedfile.setFetchTime(System.currentTimeMillis());

                barrostream.close();
                barrostream = null;

                urlConnection = null;

                return fetchedfile;
            }
            else if(url.getProtocol().equalsIgnoreCase("ftp"))
            {
                URLConnection urlConnection = null;
                urlConnection = url.openConnection();            
                // The ftp branch also takes the caller's timeouts, so both schemes honour the same
                // limits.
                urlConnection.setConnectTimeout(connectTimeout);
                urlConnection.setReadTimeout(readTimeout);
                urlConnection.setRequestProperty("User-Agent", strUserAgent);
                urlConnection.setAllowUserInteraction(false);

                urlStream = urlConnection.getInputStream();

                long contentLength = urlConnection.getContentLength();

                if (maxFileSize != -1)
                {
                    if (contentLength > maxFileSize)
                    {
                        throw new UnsupportedFileSizeException("Content-Length = " + contentLength + " !");
                    }
                }

                ByteArrayOutputStream barrostream = new ByteArrayOutputStream(10240);
                int totalBytes = 0;

                byte[] buffer = new byte[2048];

                int iBytes = urlStream.read(buffer);

                if (iBytes == -1)
                {
                    return null;
                }
                else
                {
                    barrostream.write(buffer, 0, iBytes);
                    totalBytes += iBytes;
                }

                while (iBytes != -1)
                {
                    iBytes = urlStream.read(buffer);

                    if (iBytes != -1)
                    {
                        barrostream.write(buffer, 0, iBytes);
                        totalBytes += iBytes;

                        if (maxFileSize != -1)
                        {
                            if (totalBytes > maxFileSize)
                            {
                                throw new UnsupportedFileSizeException("File size exceeds " + maxFileSize + " bytes !");
                            }
                        }
                    }
                }

                fetchedfile.setFileURL(urlConnection.getURL().toExternalForm());
                fetchedfile.setFileBytes(barrostream.toByteArray());
                fetchedfile.setFetchTime(System.currentTimeMillis());

                barrostream.close();
                barrostream = null;

                urlConnection = null;

                return fetchedfile;
            }
        }
        catch(SocketTimeoutException ste)
        {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ste.getMessage());
            System.err.println("[Socket Timeout] " + strFileURL);
            throw ste;
        }
        catch(SocketException se)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + se.getMessage());
                System.err.println("[Connection Error] " + strFileURL);
            }
            throw se;
        }
        catch(FileNotFoundException fnfe)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + fnfe.getMessage());
                System.err.println("[File Not Found] " + strFileURL);
            }
            throw fnfe;
        }
        catch(IOException ioe)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioe.getMessage());
                System.err.println("[Server / Connection Error Or Access Denied] " + strFileURL);
            }
            throw ioe;
        }
        finally
        {
            if (urlStream != null)
            {
                try
                {
                    urlStream.close();
                }
                catch (IOException ioe)
                {
                    System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioe.getMessage());
                    ioe.printStackTrace();
                }
            }
        }
        
        return fetchedfile;  //Unsupported protocol: empty FetchedFile
    }
    
    //Set retries based on maxRetries and the default retry interval
    public static FetchedFile fetch(String strFileURL, String strUserAgent, long maxFileSize, boolean followRedirects, int connectTimeout, int readTimeout, int maxRetries) throws UnsupportedFileSizeException,
            SocketTimeoutException, SocketException, FileNotFoundException, IOException, InterruptedException
    {
        // Retries the six-argument fetch on any IOException, with up to maxRetries extra attempts
        // and a fixed wait between them; a null or empty result is returned at once without a
        // retry. Example: maxRetries 2 allows three calls, and the third failure is rethrown after
        // two waits. maxRetries 0 gives one call and no wait.
        int retryWaitMS = 10000;  //Wait for 10 seconds between retries - By default
        int attempts = 0;
        
        while (true)
        {
            try
            {
                return fetch(strFileURL, strUserAgent, maxFileSize, followRedirects, connectTimeout, readTimeout);
            }
            catch (IOException ioex)
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioex.getMessage());
                ioex.printStackTrace();
                // attempts counts failures so far; the exception is rethrown once the count
                // exceeds maxRetries, so a negative maxRetries also allows just the one call.
                attempts++;
                if (attempts > maxRetries)
                {
                    throw ioex;
                }

                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + "Attempting page fetch again (Retry " + attempts + ") after " + ((double) retryWaitMS / 1000) + " seconds: " + strFileURL);
                // Thread.sleep blocks the calling thread; an interrupt ends the retries with
                // InterruptedException instead of the last IOException.
                Thread.sleep(retryWaitMS);
            }
        }   
    }
    
    //Set retries based on maxRetries and retryIntervalSeconds
    public static FetchedFile fetch(String strFileURL, String strUserAgent, long maxFileSize, boolean followRedirects, int connectTimeout, int readTimeout, int maxRetries, int retryIntervalSeconds) throws UnsupportedFileSizeException,
            SocketTimeoutException, SocketException, FileNotFoundException, IOException, InterruptedException
    {
        // Seconds become milliseconds through int arithmetic: a value of 3 waits 3000 ms, and the
        // log line prints 3.0 seconds.
        int retryWaitMS = retryIntervalSeconds*1000;
        int attempts = 0;
        
        while (true)
        {
            try
            {
                // Each attempt opens a fresh connection through the six-argument fetch, which has
                // already logged the failure before this wrapper logs it again with a stack trace.
                return fetch(strFileURL, strUserAgent, maxFileSize, followRedirects, connectTimeout, readTimeout);
            }
            catch (IOException ioex)
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioex.getMessage());
                ioex.printStackTrace();
                attempts++;
                if (attempts > maxRetries)
                {
                	throw ioex;
                }

                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + "Attempting page fetch again (Retry " + attempts + ") after " + ((double) retryWaitMS / 1000) + " seconds: " + strFileURL);
                Thread.sleep(retryWaitMS);
            }
        }   
    }
    
    /**
     * Sends formParameters as a URL-encoded name=value body in a POST and reads the whole response
     * as fetch does, with the default timeouts. Only http and https are handled; any other scheme
     * returns an empty FetchedFile.
     */
    public static FetchedFile fetchWithPost(String strFileURL, String strUserAgent, long maxFileSize, boolean followRedirects, Map<String, String> formParameters) throws UnsupportedFileSizeException, SocketTimeoutException, SocketException, FileNotFoundException, IOException
    {
        InputStream urlStream = null;
        FetchedFile fetchedfile = new FetchedFile();

        try
        {            
            URL url = new URL(strFileURL);
         
            if(url.getProtocol().equalsIgnoreCase("http") || url.getProtocol().equalsIgnoreCase("https"))
            {           
                HttpURLConnection urlConnection = null;
                urlConnection = (HttpURLConnection)url.openConnection();            
                urlConnection.setConnectTimeout(URL_CONNECTION_DEFAULT_CONNECT_TIMEOUT);
                urlConnection.setReadTimeout(URL_CONNECTION_DEFAULT_READ_TIMEOUT);
                // The request method must be set before getOutputStream opens the connection; an
                // unknown method would throw ProtocolException, an IOException.
                urlConnection.setRequestMethod("POST");
                urlConnection.setInstanceFollowRedirects(followRedirects);
                urlConnection.setRequestProperty("User-Agent", strUserAgent);
                // Output must be enabled for getOutputStream below to be allowed.
                urlConnection.setDoOutput(true);

                String queryString = "";
                
                boolean first = true;
                
                // Pairs are joined in the map's iteration order, so a LinkedHashMap keeps the
                // caller's order while a HashMap promises none. An empty map sends an empty body,
                // and a null map fails here.
                Iterator<Map.Entry<String,String>> formParametersIterator = formParameters.entrySet().iterator();
                
                while(formParametersIterator.hasNext())
                {
                    Map.Entry<String,String> formParameterObject = formParametersIterator.next();
                    String parameter = formParameterObject.getKey();
                    String parameterValue = formParameterObject.getValue();
                    
                    // first suppresses a leading "&", so n pairs produce n - 1 separators.
                    if(first)
                    {
                        first = false;
                    }
                    else
                    {
                        queryString += "&";
                    }
                        
                    // URLEncoder in UTF-8 turns spaces into "+" and reserved characters into %XX
                    // escapes: {"q": "a b", "t": "x&y"} gives "q=a+b&t=x%26y". A null key or value
                    // throws NullPointerException here.
                    String urlEncodedParameter = URLEncoder.encode(parameter, "UTF-8");
                    String urlEncodedParameterValue = URLEncoder.encode(parameterValue, "UTF-8");
                    
                    queryString += urlEncodedParameter + "=" + urlEncodedParameterValue;
                }

                urlConnection.setAllowUserInteraction(false);
                
                // getOutputStream opens the connection and sends the request headers, so every
                // request setting has to be made before this point.
                OutputStream urlOutStream = urlConnection.getOutputStream();    
                BufferedWriter buffWriter = new BufferedWriter(new OutputStreamWriter(urlOutStream, "UTF-8"));

                buffWriter.write(queryString);
                buffWriter.flush();
                // The body is flushed and closed before getInputStream, which then reads the
                // response to this POST.
                buffWriter.close();
                urlOutStream.close();

                urlStream = urlConnection.getInputStream();

                long contentLength = urlConnection.getContentLength();
                
                if(maxFileSize != -1)
                {
                    if(contentLength > maxFileSize)
                    {
                        throw new UnsupportedFileSizeException("Content-Length = " + contentLength + " !");
                    }
                }
                
                ByteArrayOutputStream barrostream = new ByteArrayOutputStream(10240);
                int totalBytes = 0;
                
                byte[] buffer = new byte[2048];

                int iBytes = urlStream.read(buffer);

                if(iBytes == -1)
                {
                    return null;
                }
                else
                {
                    barrostream.write(buffer, 0, iBytes);
                    totalBytes += iBytes;
                }
 
                while(iBytes != -1)
                {
                    iBytes = urlStream.read(buffer);
                    
                    if(iBytes != -1)
                    {
                        barrostream.write(buffer, 0, iBytes);
                        totalBytes += iBytes;
                        
                        if(maxFileSize != -1)
                        {
                            if(totalBytes > maxFileSize)
                            {
                                throw new UnsupportedFileSizeException("File size exceeds " + maxFileSize +" bytes !");
                            }
                        }
                    }
                }

                fetchedfile.setFileURL(urlConnection.getURL().toExternalForm());
                fetchedfile.setFileBytes(barrostream.toByteArray());
                fetchedfile.setFetchTime(System.currentTimeMillis());

                barrostream.close();
                barrostream = null;

                urlConnection = null;

                return fetchedfile;
            }
        }
        catch(SocketTimeoutException ste)
        {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ste.getMessage());
            System.err.println("[Socket Timeout] " + strFileURL);
            throw ste;
        }
        catch(SocketException se)
        {
            if (strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + se.getMessage());
                System.err.println("[Connection Error] " + strFileURL);
            }
            throw se;
        }
        catch(FileNotFoundException fnfe)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + fnfe.getMessage());
                System.err.println("[File Not Found] " + strFileURL);
            }
            throw fnfe;
        }
        catch(IOException ioe)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioe.getMessage());
                System.err.println("[Server / Connection Error Or Access Denied] " + strFileURL);
            }
            throw ioe;
        }
        finally
        {
            if(urlStream != null)
            {
                try
                {
                    urlStream.close();
                }
                catch(IOException ioex)
                {
                    System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioex.getMessage());
                    ioex.printStackTrace();
                }
            }
        }
        
        return fetchedfile;  //Unsupported protocol: empty FetchedFile
    }
    
    //Set retries based on maxRetries and the default retry interval
    public static FetchedFile fetch(String strFileURL, String strUserAgent, long maxFileSize, boolean followRedirects, int maxRetries) throws UnsupportedFileSizeException, SocketTimeoutException, SocketException, FileNotFoundException, IOException, InterruptedException
    {
        // Wraps the four-argument fetch, so every attempt also uses the default timeouts;
        // maxRetries 1 means at most two requests with one wait between them.
        int retryWaitMS = 10000;  //Wait for 10 seconds between retries - By default
        int attempts = 0;
        
        while (true)
        {
            try
            {
                return fetch(strFileURL, strUserAgent, maxFileSize, followRedirects);
            }
            catch (IOException ioex)
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioex.getMessage());
                ioex.printStackTrace();
                attempts++;
                if (attempts > maxRetries)
                {
                    throw ioex;
                }

                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + "Attempting page fetch again (Retry " + attempts + ") after " + ((double) retryWaitMS / 1000) + " seconds: " + strFileURL);
                Thread.sleep(retryWaitMS);
            }
        }   
    }

    //Set retries based on maxRetries and the default retry interval
    public static FetchedFile fetchWithPost(String strFileURL, String strUserAgent, long maxFileSize, boolean followRedirects, Map<String, String> formParameters, int maxRetries) throws UnsupportedFileSizeException, SocketTimeoutException, SocketException, FileNotFoundException, IOException, InterruptedException
    {
        // Each retry rebuilds and re-sends the whole POST body, so if an earlier attempt failed
        // after the server had received it, the form can arrive more than once.
        int retryWaitMS = 10000;  //Wait for 10 seconds between retries - By default
        int attempts = 0;

        while (true)
        {
            try
            {
                return fetchWithPost(strFileURL, strUserAgent, maxFileSize, followRedirects, formParameters);
            }
            catch (IOException ioex)
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioex.getMessage());
                ioex.printStackTrace();
                attempts++;
                if (attempts > maxRetries)
                {
                    throw ioex;
                }

                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + "Attempting page fetch again (Retry " + attempts + ") after " + ((double) retryWaitMS / 1000) + " seconds: " + strFileURL);
                Thread.sleep(retryWaitMS);
            }
        }
    }
    
    //Returns bytes of file with responseCode, lastModified and eTag from http headers (Returns null if not modified or on empty Input Stream)
    //HTTPS redirects are fetched with fetchFileHttps
    public static FileBytesWithHTTPHeaderFields fetchFile(String strFileURL, String strUserAgent, long maxFileSize, boolean followRedirects, int connectTimeout, int readTimeout, long lastModified, String eTag, boolean disconnect) throws UnsupportedFileSizeException, SocketTimeoutException, SocketException, FileNotFoundException, IOException
    {
        // Performs a conditional GET that returns the body with its status code, Last-Modified and
        // ETag, so a caller can pass those values back as lastModified and eTag on the next call.
        // It returns null for 304 Not Modified, for an empty body, and for a scheme other than
        // http or https. An unfollowed 301, 302, 303 or 307 with a Location header gives a result
        // holding only the redirect. disconnect chooses whether the connection is disconnected
        // when the call ends.
        FileBytesWithHTTPHeaderFields fbwri = null;
        InputStream urlStream = null;
        byte[] fileBytes = null;
        String strRedirLocation = null;
        URL redirURL = null;
        int httpResponseCode = -1;
        HttpURLConnection urlConnection = null;

        try
        {
            URL url = new URL(strFileURL);

            if (url.getProtocol().equalsIgnoreCase("http") || url.getProtocol().equalsIgnoreCase("https"))
            {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(connectTimeout);
                urlConnection.setReadTimeout(readTimeout);
                urlConnection.setInstanceFollowRedirects(followRedirects);
                urlConnection.setRequestProperty("User-Agent", strUserAgent);
                
                // A null eTag sends no If-None-Match header; any non-null value is sent as given.
                if (eTag != null)
                {
                    urlConnection.setRequestProperty("If-None-Match", eTag);  //Send If-None-Match eTag header if present
                }
                
                // -1 means no stored date; any other value is taken as milliseconds since the
                // epoch and sent as the If-Modified-Since header.
                if (lastModified != -1)
                {
                    urlConnection.setIfModifiedSince(lastModified);  //Sends If-Modified-Since header.
                }
                
                urlConnection.setAllowUserInteraction(false);

                // A status of 400 or above throws here, so only lower statuses reach the 304 and
                // redirect checks below.
                urlStream = urlConnection.getInputStream();  
                
                // The status is read after getInputStream, which has already received the
                // response, so this makes no second request.
                httpResponseCode = urlConnection.getResponseCode();
                
                // A 304 carries no new content; the stream is read to its end so it is fully
                // consumed before finally closes it and null is returned.
                if (httpResponseCode == HttpURLConnection.HTTP_NOT_MODIFIED)	// 304
                {
                    //Content Not Updated and Not Modified
					
                    //Consume remaining bytes
                    while (urlStream.read() != -1);

                    return null;
                }
                else if (httpResponseCode == HttpURLConnection.HTTP_MOVED_TEMP || httpResponseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || httpResponseCode == HttpURLConnection.HTTP_SEE_OTHER || httpResponseCode == 307) // 302, 301, 303, 307
                {
                    //Check Redirect Header Location
                    strRedirLocation = urlConnection.getHeaderField("Location");

                    // A redirect without a Location header is handled as a normal response: its
                    // body is read below and no redirect URL is set.
                    if (strRedirLocation != null)
                    {
                        redirURL = new URL(url, strRedirLocation);  //Relative URL resolution and conversion to absolute 
                        
                        //Specially log
                        System.err.println(new GregorianCalendar().toZonedDateTime() + " => WARNING !! Found Redirect => " + strRedirLocation + " on " + strFileURL);

                        // With following off, the caller gets only the status and the absolute
                        // target, with no body, Last-Modified or ETag.
                        if (followRedirects == false)
                        {
                            //Consume remaining bytes
                            while (urlStream.read() != -1);
                            
                            fbwri = new FileBytesWithHTTPHeaderFields();
                            fbwri.setFileBytes(null);
                            fbwri.setHttpResponseCode(httpResponseCode);
                            fbwri.setRedirectURL(redirURL.toExternalForm());

                            return fbwri;  //Return Redirect Location
                        }

                        // With following on, a 3xx that still arrives here was not followed by
                        // HttpURLConnection, as happens when an http page points at https. An
                        // https target is fetched by fetchFileHttps with the same conditional
                        // headers, and its result is returned as it is; any other target falls
                        // through, and its 3xx body is returned with the redirect URL.
                        if (redirURL.getProtocol().equalsIgnoreCase("https") && followRedirects)
                        {
                            // Exceptions from the delegated call pass through this method's catch
                            // blocks and are logged again under the original URL; the finally
                            // block then closes the first connection.
                            return fetchFileHttps(redirURL.toExternalForm(), strUserAgent, maxFileSize, connectTimeout, readTimeout, lastModified, eTag, followRedirects, disconnect);  //Process HTTPS Redirected URL
                        }
                    }
                }
                
                // A missing or unparsable Last-Modified yields -1, the same value that means no
                // date when it is passed back as lastModified; a missing ETag yields null, which
                // likewise sends no If-None-Match.
                long lastModifiedFromHeader = urlConnection.getHeaderFieldDate("Last-Modified", -1);  //default value of -1
                String eTagFromHeader = urlConnection.getHeaderField("ETag");

                long contentLength = urlConnection.getContentLength();

                if (maxFileSize != -1)
                {
                    if (contentLength > maxFileSize)
                    {
                        throw new UnsupportedFileSizeException("Content-Length = " + contentLength + " !");
                    }
                }

                //Read InputStream Bytes
                ByteArrayOutputStream barrostream = new ByteArrayOutputStream(10240);
                int totalBytes = 0;

                byte[] buffer = new byte[2048];

                int iBytes = urlStream.read(buffer);

                // An empty body also returns null, as 304 does, so a null result alone does not
                // say which of the two happened.
                if (iBytes == -1)
                {
                    return null;
                }
                else
                {
                    barrostream.write(buffer, 0, iBytes);
                    totalBytes += iBytes;
                }

                while (iBytes != -1)
                {
                    iBytes = urlStream.read(buffer);

                    if (iBytes != -1)
                    {
                        barrostream.write(buffer, 0, iBytes);
                        totalBytes += iBytes;

                        if (maxFileSize != -1)
                        {
                            if (totalBytes > maxFileSize)
                            {
                                throw new UnsupportedFileSizeException("File size exceeds " + maxFileSize + " bytes !");
                            }
                        }
                    }
                }

                fileBytes = barrostream.toByteArray();
                barrostream.close();
                barrostream = null;

                fbwri = new FileBytesWithHTTPHeaderFields();
                fbwri.setFileBytes(fileBytes);
                fbwri.setHttpResponseCode(httpResponseCode);
                fbwri.setLastModified(lastModifiedFromHeader);
                fbwri.setETag(eTagFromHeader);
                // redirURL is set only when a 3xx with a Location fell through above, which tells
                // the caller the body came from a redirect response.
                if (redirURL != null)
                {
                    fbwri.setRedirectURL(redirURL.toExternalForm());
                }

                return fbwri;    
            }
        }
        catch (SocketTimeoutException ste)
        {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ste.getMessage());
            System.err.println("[Socket Timeout] " + strFileURL);
            throw ste;
        }
        catch (SocketException se)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + se.getMessage());
                System.err.println("[Connection Error] " + strFileURL);
            }
            throw se;
        }
        catch (FileNotFoundException fnfe)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + fnfe.getMessage());
                System.err.println("[File Not Found] " + strFileURL);
            }
            throw fnfe;
        }
        catch (IOException ioe)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioe.getMessage());
                System.err.println("[Server / Connection Error Or Access Denied] " + strFileURL);
            }
            throw ioe;
        }
        finally
        {
            // The disconnect runs before the stream is closed, on every exit path, and only when
            // the caller asked for it.
            if (disconnect && urlConnection != null)
            {
                urlConnection.disconnect();
            }

            if (urlStream != null)
            {
                try
                {
                    urlStream.close();
                }
                catch (IOException ioex)
                {
                    System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioex.getMessage());
                    ioex.printStackTrace();
                }
            }
        }
        
        return fbwri;
    }
    
    //Returns bytes of file with responseCode, lastModified and eTag from http headers (Returns null if not modified)
    //HTTPS redirects are fetched with fetchFileHttpsEx
    //Throw EOFException if InputStream is empty
    public static FileBytesWithHTTPHeaderFields fetchFileEx(String strFileURL, String strUserAgent, long maxFileSize, boolean followRedirects, int connectTimeout, int readTimeout, long lastModified, String eTag, boolean disconnect)
            throws UnsupportedFileSizeException, SocketTimeoutException, SocketException, FileNotFoundException, IOException, EOFException
    {
        // Performs the same conditional GET as fetchFile with two differences: an empty body
        // throws EOFException instead of returning null, so null means only a 304 or an
        // unsupported scheme, and https redirect targets go to fetchFileHttpsEx.
        FileBytesWithHTTPHeaderFields fbwri = null;
        InputStream urlStream = null;
        byte[] fileBytes = null;
        String strRedirLocation = null;
        URL redirURL = null;
        int httpResponseCode = -1;
        HttpURLConnection urlConnection = null;

        try
        {
            URL url = new URL(strFileURL);

            if (url.getProtocol().equalsIgnoreCase("http") || url.getProtocol().equalsIgnoreCase("https"))
            {
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(connectTimeout);
                urlConnection.setReadTimeout(readTimeout);
                urlConnection.setInstanceFollowRedirects(followRedirects);
                urlConnection.setRequestProperty("User-Agent", strUserAgent);
                
                if (eTag != null)
                {
                    urlConnection.setRequestProperty("If-None-Match", eTag);  //Send If-None-Match eTag header if present
                }
                
                if (lastModified != -1)
                {
                    urlConnection.setIfModifiedSince(lastModified);  //Sends If-Modified-Since header.
                }
                
                urlConnection.setAllowUserInteraction(false);

                urlStream = urlConnection.getInputStream();  
                
                httpResponseCode = urlConnection.getResponseCode();
                
                if (httpResponseCode == HttpURLConnection.HTTP_NOT_MODIFIED)	// 304
                {
                    //Content Not Updated and Not Modified
					
                    //Consume remaining bytes
                    while (urlStream.read() != -1);

                    return null;
                }
                else if (httpResponseCode == HttpURLConnection.HTTP_MOVED_TEMP || httpResponseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || httpResponseCode == HttpURLConnection.HTTP_SEE_OTHER || httpResponseCode == 307) // 302, 301, 303, 307
                {
                    //Check Redirect Header Location
                    strRedirLocation = urlConnection.getHeaderField("Location");

                    if (strRedirLocation != null)
                    {
                        redirURL = new URL(url, strRedirLocation);  //Relative URL resolution and conversion to absolute 
                        
                        //Specially log
                        System.err.println(new GregorianCalendar().toZonedDateTime() + " => WARNING !! Found Redirect => " + strRedirLocation + " on " + strFileURL);

                        if (followRedirects == false)
                        {
                            //Consume remaining bytes
                            while (urlStream.read() != -1);
                            
                            fbwri = new FileBytesWithHTTPHeaderFields();
                            fbwri.setFileBytes(null);
                            fbwri.setHttpResponseCode(httpResponseCode);
                            fbwri.setRedirectURL(redirURL.toExternalForm());

                            return fbwri;  //Return Redirect Location
                        }

                        if (redirURL.getProtocol().equalsIgnoreCase("https") && followRedirects)
                        {
                            // The Ex variant is used so that an empty body at the redirect target
                            // also ends in EOFException.
                            return fetchFileHttpsEx(redirURL.toExternalForm(), strUserAgent, maxFileSize, connectTimeout, readTimeout, lastModified, eTag, followRedirects, disconnect);  //Process HTTPS Redirected URL
                        }
                    }
                }
                
                long lastModifiedFromHeader = urlConnection.getHeaderFieldDate("Last-Modified", -1);  //default value of -1
                String eTagFromHeader = urlConnection.getHeaderField("ETag");

                long contentLength = urlConnection.getContentLength();

                if (maxFileSize != -1)
                {
                    if (contentLength > maxFileSize)
                    {
                        throw new UnsupportedFileSizeException("Content-Length = " + contentLength + " !");
                    }
                }

                //Read InputStream Bytes
                ByteArrayOutputStream barrostream = new ByteArrayOutputStream(10240);
                int totalBytes = 0;

                byte[] buffer = new byte[2048];

                int iBytes = urlStream.read(buffer);

                if (iBytes == -1)
                {
                    // EOFException is an IOException, so the general handler below catches it,
                    // prints it unless the URL ends in "/robots.txt", and rethrows it to the
                    // caller.
                    throw new EOFException("Empty InputStream: " + strFileURL);
                }
                else
                {
                    barrostream.write(buffer, 0, iBytes);
                    totalBytes += iBytes;
                }

                while (iBytes != -1)
                {
                    iBytes = urlStream.read(buffer);

                    if (iBytes != -1)
                    {
                        barrostream.write(buffer, 0, iBytes);
                        totalBytes += iBytes;

                        if (maxFileSize != -1)
                        {
                            if (totalBytes > maxFileSize)
                            {
                                throw new UnsupportedFileSizeException("File size exceeds " + maxFileSize + " bytes !");
                            }
                        }
                    }
                }

                fileBytes = barrostream.toByteArray();
                barrostream.close();
                barrostream = null;

                fbwri = new FileBytesWithHTTPHeaderFields();
                fbwri.setFileBytes(fileBytes);
                fbwri.setHttpResponseCode(httpResponseCode);
                fbwri.setLastModified(lastModifiedFromHeader);
                fbwri.setETag(eTagFromHeader);
                if (redirURL != null)
                {
                    fbwri.setRedirectURL(redirURL.toExternalForm());
                }

                return fbwri;    
            }
        }
        catch (SocketTimeoutException ste)
        {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ste.getMessage());
            System.err.println("[Socket Timeout] " + strFileURL);
            throw ste;
        }
        catch (SocketException se)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + se.getMessage());
                System.err.println("[Connection Error] " + strFileURL);
            }
            throw se;
        }
        catch (FileNotFoundException fnfe)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + fnfe.getMessage());
                System.err.println("[File Not Found] " + strFileURL);
            }
            throw fnfe;
        }
        catch (IOException ioe)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioe.getMessage());
                System.err.println("[Server / Connection Error Or Access Denied] " + strFileURL);
            }
            throw ioe;
        }
        finally
        {
            if (disconnect && urlConnection != null)
            {
                urlConnection.disconnect();
            }

            if (urlStream != null)
            {
                try
                {
                    urlStream.close();
                }
                catch (IOException ioex)
                {
                    System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioex.getMessage());
                    ioex.printStackTrace();
                }
            }
        }
        
        return fbwri;
    }  //End of method - fetchFileEx()

    //Returns bytes of fetched resource with responseCode, lastModified and eTag from http headers (Returns null if not modified, on empty Input Stream or SSL setup error)
    //This method verifies the server with the platform's default trust managers
    public static FileBytesWithHTTPHeaderFields fetchFileHttps(String strFileURL, String strUserAgent, long maxFileSize, int connectTimeout, int readTimeout, long lastModified, String eTag, boolean followHttpsRedirects, boolean disconnect) throws UnsupportedFileSizeException, SocketTimeoutException, SocketException, FileNotFoundException, IOException
    {
        // Performs a conditional GET over https only, with a TLS context built on each call. Like
        // fetchFile it returns the status, body, Last-Modified and ETag, and null for a 304 or an
        // empty body; it also returns null for a non-https URL and when the TLS context cannot be
        // created. It does not pass redirects on to another method: a redirect the platform
        // follows gives the final page, and one it does not follow comes back with its body and
        // redirect URL.
        FileBytesWithHTTPHeaderFields fbwri = null;
        InputStream urlStream = null;
        byte[] fileBytes = null;
        String strRedirLocation = null;
        URL redirURL = null;
        int httpResponseCode = -1;
        HttpsURLConnection urlConnection = null;

        try
        {           
            URL url = new URL(strFileURL);

            if (url.getProtocol().equalsIgnoreCase("https"))
            {
                // Requesting "TLS" can throw NoSuchAlgorithmException, which is caught below and
                // not rethrown.
                SSLContext context = SSLContext.getInstance("TLS");

                // Null arguments make init use the default key managers, trust managers and random
                // source, so the server certificate is checked against the platform's default
                // trust store.
                context.init(null, null, null);

                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(connectTimeout);
                urlConnection.setReadTimeout(readTimeout);
                urlConnection.setInstanceFollowRedirects(followHttpsRedirects);
                urlConnection.setRequestProperty("User-Agent", strUserAgent);
                urlConnection.setAllowUserInteraction(false);
                // The socket factory is set on this connection only, before it connects.
                urlConnection.setSSLSocketFactory(context.getSocketFactory());
                
                if (eTag != null)
                {
                    urlConnection.setRequestProperty("If-None-Match", eTag);  //Send If-None-Match eTag header if present
                }
                
                if (lastModified != -1)
                {
                    urlConnection.setIfModifiedSince(lastModified);  //Sends If-Modified-Since header.
                }

                urlStream = urlConnection.getInputStream();
                
                httpResponseCode = urlConnection.getResponseCode();

                if (httpResponseCode == HttpURLConnection.HTTP_NOT_MODIFIED)	// 304
                {
                    //Content Not Updated and Not Modified
					
                    //Consume remaining bytes
                    while (urlStream.read() != -1);

                    return null;
                }
                else if (httpResponseCode == HttpURLConnection.HTTP_MOVED_TEMP || httpResponseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || httpResponseCode == HttpURLConnection.HTTP_SEE_OTHER || httpResponseCode == 307) // 302, 301, 303, 307
                {
                    //Check Redirect Header Location
                    strRedirLocation = urlConnection.getHeaderField("Location");

                    if (strRedirLocation != null)
                    {
                        redirURL = new URL(url, strRedirLocation);  //Relative URL resolution and conversion to absolute 
                        
                        //Specially log
                        System.err.println(new GregorianCalendar().toZonedDateTime() + " => WARNING !! Found Redirect => " + strRedirLocation + " on " + strFileURL);

                        // followHttpsRedirects also decides here whether an unfollowed 3xx comes
                        // back without a body or falls through to have its body read.
                        if (followHttpsRedirects == false)
                        {
                            //Consume remaining bytes
                            while (urlStream.read() != -1);
                            
                            fbwri = new FileBytesWithHTTPHeaderFields();
                            fbwri.setFileBytes(null);
                            fbwri.setHttpResponseCode(httpResponseCode);
                            fbwri.setRedirectURL(redirURL.toExternalForm());

                            return fbwri;  //Return Redirect Location
                        }
                    }
                }
                
                long lastModifiedFromHeader = urlConnection.getHeaderFieldDate("Last-Modified", -1);  //default value of -1
                String eTagFromHeader = urlConnection.getHeaderField("ETag");

                long contentLength = urlConnection.getContentLength();
                
                if(maxFileSize != -1)
                {
                    if(contentLength > maxFileSize)
                    {
                        throw new UnsupportedFileSizeException("Content-Length = " + contentLength + " !");
                    }
                }
                
                ByteArrayOutputStream barrostream = new ByteArrayOutputStream(10240);
                int totalBytes = 0;
                
                byte[] buffer = new byte[2048];

                int iBytes = urlStream.read(buffer);

                if(iBytes == -1)
                {
                    return null;
                }
                else
                {
                    barrostream.write(buffer, 0, iBytes);
                    totalBytes += iBytes;
                }
 
                while(iBytes != -1)
                {
                    iBytes = urlStream.read(buffer);
                    
                    if(iBytes != -1)
                    {
                        barrostream.write(buffer, 0, iBytes);
                        totalBytes += iBytes;
                        
                        if(maxFileSize != -1)
                        {
                            if(totalBytes > maxFileSize)
                            {
                                throw new UnsupportedFileSizeException("File size exceeds " + maxFileSize + " bytes !");
                            }
                        }
                    }
                }

                fileBytes = barrostream.toByteArray();
                barrostream.close();
                barrostream = null;

                fbwri = new FileBytesWithHTTPHeaderFields();
                fbwri.setFileBytes(fileBytes);
                fbwri.setHttpResponseCode(httpResponseCode);
                fbwri.setLastModified(lastModifiedFromHeader);
                fbwri.setETag(eTagFromHeader);
                if (redirURL != null)
                {
                    fbwri.setRedirectURL(redirURL.toExternalForm());
                }

                return fbwri;
            }
        }
        catch (SocketTimeoutException ste)
        {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ste.getMessage());
            System.err.println("[Socket Timeout] " + strFileURL);
            throw ste;
        }
        catch (SocketException se)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + se.getMessage());
                System.err.println("[Connection Error] " + strFileURL);
            }
            throw se;
        }
        catch (FileNotFoundException fnfe)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + fnfe.getMessage());
                System.err.println("[File Not Found] " + strFileURL);
            }
            throw fnfe;
        }
        catch (IOException ioe)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioe.getMessage());
                System.err.println("[Server / Connection Error Or Access Denied] " + strFileURL);
            }
            throw ioe;
        }
        catch(NoSuchAlgorithmException ex)
        {
            // The TLS setup failure is printed but not rethrown, so control leaves the try and the
            // method returns fbwri, which is still null.
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
            ex.printStackTrace();
        }
        catch(KeyManagementException ex)
        {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
            ex.printStackTrace();
        }
        finally
        {
            if (disconnect && urlConnection != null)
            {
                urlConnection.disconnect();
            }

            if(urlStream != null)
            {
                try
                {
                    urlStream.close();
                }
                catch(IOException ioex)
                {
                    System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioex.getMessage());
                    ioex.printStackTrace();
                }
            }
        }
        
        return fbwri;
    }
    
    //Returns bytes of file with responseCode, lastModified and eTag from http headers (Returns null if not modified or on SSL setup error)
    //This method verifies the server with the platform's default trust managers
    //Throws EOFException if InputStream is empty
    public static FileBytesWithHTTPHeaderFields fetchFileHttpsEx(String strFileURL, String strUserAgent, long maxFileSize, int connectTimeout, int readTimeout, long lastModified, String eTag, boolean followHttpsRedirects, boolean disconnect)
            throws UnsupportedFileSizeException, SocketTimeoutException, SocketException, FileNotFoundException, IOException, EOFException
    {
        // Works as the https-only counterpart of fetchFileEx: an empty body throws EOFException,
        // while a 304, a non-https URL or a TLS setup failure returns null, and redirects are not
        // delegated further.
        FileBytesWithHTTPHeaderFields fbwri = null;
        InputStream urlStream = null;
        byte[] fileBytes = null;
        String strRedirLocation = null;
        URL redirURL = null;
        int httpResponseCode = -1;
        HttpsURLConnection urlConnection = null;

        try
        {           
            URL url = new URL(strFileURL);

            if (url.getProtocol().equalsIgnoreCase("https"))
            {
                SSLContext context = SSLContext.getInstance("TLS");

                // This is the same default-trust context as in fetchFileHttps, rebuilt on every
                // call.
                context.init(null, null, null);

                urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(connectTimeout);
                urlConnection.setReadTimeout(readTimeout);
                urlConnection.setInstanceFollowRedirects(followHttpsRedirects);
                urlConnection.setRequestProperty("User-Agent", strUserAgent);
                urlConnection.setAllowUserInteraction(false);
                urlConnection.setSSLSocketFactory(context.getSocketFactory());

                if (eTag != null)
                {
                    urlConnection.setRequestProperty("If-None-Match", eTag);  //Send If-None-Match eTag header if present
                }

                if (lastModified != -1)
                {
                    urlConnection.setIfModifiedSince(lastModified);  //Sends If-Modified-Since header.
                }

                // As in the plain HTTP methods, error statuses throw here, and the TLS handshake
                // also happens during this call, so certificate failures surface as IOExceptions
                // in the handlers below.
                urlStream = urlConnection.getInputStream();

                httpResponseCode = urlConnection.getResponseCode();
                
                
                if (httpResponseCode == HttpURLConnection.HTTP_NOT_MODIFIED)	// 304
                {
                    //Content Not Updated and Not Modified
					
                    //Consume remaining bytes
                    while (urlStream.read() != -1);

                    return null;
                }
                else if (httpResponseCode == HttpURLConnection.HTTP_MOVED_TEMP || httpResponseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || httpResponseCode == HttpURLConnection.HTTP_SEE_OTHER || httpResponseCode == 307) // 302, 301, 303, 307
                {
                    //Check Redirect Header Location
                    strRedirLocation = urlConnection.getHeaderField("Location");

                    if (strRedirLocation != null)
                    {
                        redirURL = new URL(url, strRedirLocation);  //Relative URL resolution and conversion to absolute 
                        
                        //Specially log
                        System.err.println(new GregorianCalendar().toZonedDateTime() + " => WARNING !! Found Redirect => " + strRedirLocation + " on " + strFileURL);

                        if (followHttpsRedirects == false)
                        {
                            //Consume remaining bytes
                            while (urlStream.read() != -1);
                            
                            fbwri = new FileBytesWithHTTPHeaderFields();
                            fbwri.setFileBytes(null);
                            fbwri.setHttpResponseCode(httpResponseCode);
                            fbwri.setRedirectURL(redirURL.toExternalForm());

                            return fbwri;  //Return Redirect Location
                        }
                    }
                }
                
                long lastModifiedFromHeader = urlConnection.getHeaderFieldDate("Last-Modified", -1);  //default value of -1
                String eTagFromHeader = urlConnection.getHeaderField("ETag");

                long contentLength = urlConnection.getContentLength();
                
                if(maxFileSize != -1)
                {
                    if(contentLength > maxFileSize)
                    {
                        throw new UnsupportedFileSizeException("Content-Length = " + contentLength + " !");
                    }
                }
                
                ByteArrayOutputStream barrostream = new ByteArrayOutputStream(10240);
                int totalBytes = 0;
                
                byte[] buffer = new byte[2048];

                int iBytes = urlStream.read(buffer);

                if(iBytes == -1)
                {
                    // As in fetchFileEx, the EOFException goes through the general IOException
                    // handler and reaches the caller.
                    throw new EOFException("Empty InputStream: " + strFileURL);
                }
                else
                {
                    barrostream.write(buffer, 0, iBytes);
                    totalBytes += iBytes;
                }
 
                while(iBytes != -1)
                {
                    iBytes = urlStream.read(buffer);
                    
                    if(iBytes != -1)
                    {
                        barrostream.write(buffer, 0, iBytes);
                        totalBytes += iBytes;
                        
                        if(maxFileSize != -1)
                        {
                            if(totalBytes > maxFileSize)
                            {
                                throw new UnsupportedFileSizeException("File size exceeds " + maxFileSize + " bytes !");
                            }
                        }
                    }
                }

                fileBytes = barrostream.toByteArray();
                barrostream.close();
                barrostream = null;

                fbwri = new FileBytesWithHTTPHeaderFields();
                fbwri.setFileBytes(fileBytes);
                fbwri.setHttpResponseCode(httpResponseCode);
                fbwri.setLastModified(lastModifiedFromHeader);
                fbwri.setETag(eTagFromHeader);
                if (redirURL != null)
                {
                    fbwri.setRedirectURL(redirURL.toExternalForm());
                }

                return fbwri;
            }
        }
        catch (SocketTimeoutException ste)
        {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ste.getMessage());
            System.err.println("[Socket Timeout] " + strFileURL);
            throw ste;
        }
        catch (SocketException se)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + se.getMessage());
                System.err.println("[Connection Error] " + strFileURL);
            }
            throw se;
        }
        catch (FileNotFoundException fnfe)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + fnfe.getMessage());
                System.err.println("[File Not Found] " + strFileURL);
            }
            throw fnfe;
        }
        catch (IOException ioe)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioe.getMessage());
                System.err.println("[Server / Connection Error Or Access Denied] " + strFileURL);
            }
            throw ioe;
        }
        catch(NoSuchAlgorithmException ex)
        {
            // As in fetchFileHttps, TLS setup errors leave fbwri null as the return value.
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
            ex.printStackTrace();
        }
        catch(KeyManagementException ex)
        {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
            ex.printStackTrace();
        }
        finally
        {
            if (disconnect && urlConnection != null)
            {
                urlConnection.disconnect();
            }

            if(urlStream != null)
            {
                try
                {
                    urlStream.close();
                }
                catch(IOException ioex)
                {
                    System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioex.getMessage());
                    ioex.printStackTrace();
                }
            }
        }
        
        return fbwri;
    }
    
    //This method verifies the server with the platform's default trust managers
    public static FetchedFile fetchHttps(String strFileURL, String strUserAgent, long maxFileSize, boolean followRedirects) throws UnsupportedFileSizeException, SocketTimeoutException, SocketException, FileNotFoundException, IOException
    {
        // Works as the https-only form of fetch, with the default timeouts and a per-call TLS
        // context that uses the platform defaults. It returns null on an empty body and an empty
        // FetchedFile for a non-https URL or a TLS setup failure; unlike fetchFileHttps it has no
        // disconnect option.
        InputStream urlStream = null;
        FetchedFile fetchedfile = new FetchedFile();

        try
        {           
            URL url = new URL(strFileURL);
         
            // An http URL is not upgraded; it skips this branch and yields the empty FetchedFile.
            if(url.getProtocol().equalsIgnoreCase("https"))
            {
                SSLContext context = SSLContext.getInstance("TLS");

                context.init(null, null, null);

                HttpsURLConnection urlConnection = null;
                urlConnection = (HttpsURLConnection)url.openConnection();
                urlConnection.setConnectTimeout(URL_CONNECTION_DEFAULT_CONNECT_TIMEOUT);
                urlConnection.setReadTimeout(URL_CONNECTION_DEFAULT_READ_TIMEOUT);
                urlConnection.setInstanceFollowRedirects(followRedirects);
                urlConnection.setRequestProperty("User-Agent", strUserAgent);
                urlConnection.setAllowUserInteraction(false);
                urlConnection.setSSLSocketFactory(context.getSocketFactory());

                urlStream = urlConnection.getInputStream();

                long contentLength = urlConnection.getContentLength();
                
                if(maxFileSize != -1)
                {
                    if(contentLength > maxFileSize)
                    {
                        throw new UnsupportedFileSizeException("Content-Length = " + contentLength + " !");
                    }
                }
                
                ByteArrayOutputStream barrostream = new ByteArrayOutputStream(10240);
                int totalBytes = 0;
                
                byte[] buffer = new byte[2048];

                int iBytes = urlStream.read(buffer);

                if(iBytes == -1)
                {
                    return null;
                }
                else
                {
                    barrostream.write(buffer, 0, iBytes);
                    totalBytes += iBytes;
                }
 
                while(iBytes != -1)
                {
                    iBytes = urlStream.read(buffer);
                    
                    if(iBytes != -1)
                    {
                        barrostream.write(buffer, 0, iBytes);
                        totalBytes += iBytes;
                        
                        if(maxFileSize != -1)
                        {
                            if(totalBytes > maxFileSize)
                            {
                                throw new UnsupportedFileSizeException("File size exceeds " + maxFileSize +" bytes !");
                            }
                        }
                    }
                }

                fetchedfile.setFileURL(urlConnection.getURL().toExternalForm());
                fetchedfile.setFileBytes(barrostream.toByteArray());
                fetchedfile.setFetchTime(System.currentTimeMillis());

                barrostream.close();
                barrostream = null;

                urlConnection = null;

                return fetchedfile;
            }
        }
        catch(SocketTimeoutException ste)
        {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ste.getMessage());
            System.err.println("[Socket Timeout] " + strFileURL);
            throw ste;
        }
        catch(SocketException se)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + se.getMessage());
                System.err.println("[Connection Error] " + strFileURL);
            }
            throw se;
        }
        catch(FileNotFoundException fnfe)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + fnfe.getMessage());
                System.err.println("[File Not Found] " + strFileURL);
            }
            throw fnfe;
        }
        catch(IOException ioe)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioe.getMessage());
                System.err.println("[Server / Connection Error Or Access Denied] " + strFileURL);
            }
            throw ioe;
        }
        catch(NoSuchAlgorithmException ex)
        {
            // Swallowed TLS errors fall through to the final return, which gives the FetchedFile
            // created at the start with nothing set.
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
            ex.printStackTrace();
        }
        catch(KeyManagementException ex)
        {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
            ex.printStackTrace();
        }
        finally
        {
            if(urlStream != null)
            {
                try
                {
                    urlStream.close();
                }
                catch(IOException ioex)
                {
                    System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioex.getMessage());
                    ioex.printStackTrace();
                }
            }
        }
        
        return fetchedfile;
    }
    
    //Set retries based on maxRetries and the default retry interval
    public static FetchedFile fetchHttps(String strFileURL, String strUserAgent, long maxFileSize, boolean followRedirects, int maxRetries) throws UnsupportedFileSizeException, SocketTimeoutException, SocketException, FileNotFoundException, IOException, InterruptedException
    {
        // Wraps the four-argument fetchHttps; because fetchHttps returns an empty FetchedFile on
        // TLS setup errors instead of throwing, those errors are not retried.
        int retryWaitMS = 10000;  //Wait for 10 seconds between retries - By default
        int attempts = 0;
        
        while (true)
        {
            try
            {
                return fetchHttps(strFileURL, strUserAgent, maxFileSize, followRedirects);
            }
            catch (IOException ioex)
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioex.getMessage());
                ioex.printStackTrace();
                attempts++;
                if (attempts > maxRetries)
                {
                    throw ioex;
                }

                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + "Attempting page fetch again (Retry " + attempts + ") after " + ((double) retryWaitMS / 1000) + " seconds: " + strFileURL);
                Thread.sleep(retryWaitMS);
            }
        }   
    }
    
    //Set retries based on maxRetries and retryIntervalSeconds
    public static FetchedFile fetchHttps(String strFileURL, String strUserAgent, long maxFileSize, boolean followRedirects, int maxRetries, int retryIntervalSeconds) throws UnsupportedFileSizeException, SocketTimeoutException, SocketException, FileNotFoundException, IOException, InterruptedException
    {
        // Works like the previous wrapper but with a caller-chosen interval: retryIntervalSeconds
        // 0 retries at once, and a negative value makes Thread.sleep throw
        // IllegalArgumentException on the first retry.
        int retryWaitMS = retryIntervalSeconds*1000;
        int attempts = 0;
        
        while (true)
        {
            try
            {
                return fetchHttps(strFileURL, strUserAgent, maxFileSize, followRedirects);
            }
            catch (IOException ioex)
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioex.getMessage());
                ioex.printStackTrace();
                attempts++;
                if (attempts > maxRetries)
                {
                	throw ioex;
                }

                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + "Attempting page fetch again (Retry " + attempts + ") after " + ((double) retryWaitMS / 1000) + " seconds: " + strFileURL);
                Thread.sleep(retryWaitMS);
            }
        }   
    }
    
    //This method verifies the server with the platform's default trust managers
    public static FetchedFile fetchHttpsWithPost(String strFileURL, String strUserAgent, long maxFileSize, boolean followRedirects, Map<String, String> formParameters) throws UnsupportedFileSizeException, SocketTimeoutException, SocketException, FileNotFoundException, IOException
    {
        // Sends URL-encoded form pairs in a POST over https only, with the default timeouts and a
        // per-call TLS context. Its results match fetchHttps: null for an empty body, and an empty
        // FetchedFile for a non-https URL or a TLS setup failure.
        InputStream urlStream = null;
        FetchedFile fetchedfile = new FetchedFile();

        try
        {           
            URL url = new URL(strFileURL);
            
            if(url.getProtocol().equalsIgnoreCase("https"))
            {         
                SSLContext context = SSLContext.getInstance("TLS");
            
                context.init(null, null, null);
                
                HttpsURLConnection urlConnection = null;
                urlConnection = (HttpsURLConnection)url.openConnection();
                urlConnection.setConnectTimeout(URL_CONNECTION_DEFAULT_CONNECT_TIMEOUT);
                urlConnection.setReadTimeout(URL_CONNECTION_DEFAULT_READ_TIMEOUT);
                // The method, doOutput and socket factory are all set before getOutputStream
                // below, which is where the connection and TLS handshake start.
                urlConnection.setRequestMethod("POST");
                urlConnection.setInstanceFollowRedirects(followRedirects);
                urlConnection.setRequestProperty("User-Agent", strUserAgent);
                urlConnection.setAllowUserInteraction(false);
                urlConnection.setSSLSocketFactory(context.getSocketFactory());
                urlConnection.setDoOutput(true);

                String queryString = "";
                
                boolean first = true;
                
                // formParameters must be non-null; its entries are encoded and joined exactly as
                // in fetchWithPost.
                Iterator<Map.Entry<String,String>> formParametersIterator = formParameters.entrySet().iterator();
                
                while(formParametersIterator.hasNext())
                {
                    Map.Entry<String,String> formParameterObject = formParametersIterator.next();
                    String parameter = formParameterObject.getKey();
                    String parameterValue = formParameterObject.getValue();
                    
                    if(first)
                    {
                        first = false;
                    }
                    else
                    {
                        queryString += "&";
                    }
                        
                    String urlEncodedParameter = URLEncoder.encode(parameter, "UTF-8");
                    String urlEncodedParameterValue = URLEncoder.encode(parameterValue, "UTF-8");
                    
                    queryString += urlEncodedParameter + "=" + urlEncodedParameterValue;
                }

                OutputStream urlOutStream = urlConnection.getOutputStream();    
                BufferedWriter buffWriter = new BufferedWriter(new OutputStreamWriter(urlOutStream, "UTF-8"));

                buffWriter.write(queryString);
                buffWriter.flush();
                buffWriter.close();
                urlOutStream.close();

                urlStream = urlConnection.getInputStream();

                long contentLength = urlConnection.getContentLength();
                
                if(maxFileSize != -1)
                {
                    if(contentLength > maxFileSize)
                    {
                        throw new UnsupportedFileSizeException("Content-Length = " + contentLength + " !");
                    }
                }
                
                ByteArrayOutputStream barrostream = new ByteArrayOutputStream(10240);
                int totalBytes = 0;
                
                byte[] buffer = new byte[2048];

                int iBytes = urlStream.read(buffer);

                if(iBytes == -1)
                {
                    return null;
                }
                else
                {
                    barrostream.write(buffer, 0, iBytes);
                    totalBytes += iBytes;
                }
 
                while(iBytes != -1)
                {
                    iBytes = urlStream.read(buffer);
                    
                    if(iBytes != -1)
                    {
                        barrostream.write(buffer, 0, iBytes);
                        totalBytes += iBytes;
                        
                        if(maxFileSize != -1)
                        {
                            if(totalBytes > maxFileSize)
                            {
                                throw new UnsupportedFileSizeException("File size exceeds " + maxFileSize +" bytes !");
                            }
                        }
                    }
                }

                fetchedfile.setFileURL(urlConnection.getURL().toExternalForm());
                fetchedfile.setFileBytes(barrostream.toByteArray());
                fetchedfile.setFetchTime(System.currentTimeMillis());

                barrostream.close();
                barrostream = null;

                urlConnection = null;

                return fetchedfile;
            }
        }
        catch(SocketTimeoutException ste)
        {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ste.getMessage());
            System.err.println("[Socket Timeout] " + strFileURL);
            throw ste;
        }
        catch(SocketException se)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + se.getMessage());
                System.err.println("[Connection Error] " + strFileURL);
            }
            throw se;
        }
        catch(FileNotFoundException fnfe)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + fnfe.getMessage());
                System.err.println("[File Not Found] " + strFileURL);
            }
            throw fnfe;
        }
        catch(IOException ioe)
        {
            if(strFileURL.endsWith("/robots.txt") == false)  //Donot unnecessarily log
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioe.getMessage());
                System.err.println("[Server / Connection Error Or Access Denied] " + strFileURL);
            }
            throw ioe;
        }
        catch(NoSuchAlgorithmException ex)
        {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ex.getMessage());
            ex.printStackTrace();
        }
        catch(KeyManagementException kmex)
        {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + kmex.getMessage());
            kmex.printStackTrace();
        }
        finally
        {
            if(urlStream != null)
            {
                try
                {
                    urlStream.close();
                }
                catch(IOException ioex)
                {
                    System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioex.getMessage());
                    ioex.printStackTrace();
                }
            }
        }
        
        return fetchedfile;
    }
    
    //Set retries based on maxRetries and the default retry interval
    public static FetchedFile fetchHttpsWithPost(String strFileURL, String strUserAgent, long maxFileSize, boolean followRedirects, Map<String,String> formParameters, int maxRetries) throws UnsupportedFileSizeException, SocketTimeoutException, SocketException, FileNotFoundException, IOException, InterruptedException
    {
        // Wraps fetchHttpsWithPost; every attempt builds a new TLS context and connection and
        // re-sends the whole form, so a failure after the server received the request can lead to
        // a repeat submission.
        int retryWaitMS = 10000;  //Wait for 10 seconds between retries - By default
        int attempts = 0;
        
        while (true)
        {
            try
            {
                return fetchHttpsWithPost(strFileURL, strUserAgent, maxFileSize, followRedirects, formParameters);
            }
            catch (IOException ioex)
            {
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + ioex.getMessage());
                ioex.printStackTrace();
                attempts++;
                if (attempts > maxRetries)
                {
                    throw ioex;
                }

                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " + "Attempting page fetch again (Retry " + attempts + ") after " + ((double) retryWaitMS / 1000) + " seconds: " + strFileURL);
                Thread.sleep(retryWaitMS);
            }
        }   
    }
}
//End of class - CommonUtil
