/*
 * Reads and writes whole files as bytes, as text, as a list of lines or as a set of lowercased
 * lines, and fetches a URL's bytes through CommonUtil.fetch. The file methods log each failure to
 * standard error, prefixed with the current zoned date-time, and rethrow it; their streams are
 * closed in finally. Both writers use the same rule: an existing file is replaced only when
 * overwrite is true, and a missing file is created first. Their boolean result tells whether data
 * was written, not why it was not. readFileFromURL instead swallows exceptions and returns null.
 */
package net.selvoro.util.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FileIO {


    /**
     * Save data to a binary file that is to be created.
     * @param filePath The file path is either the absolute or relative path of the file that is to be created.
     */

    public static boolean writeBinaryFile(String filePath, byte[] fileData, boolean overwrite) throws FileNotFoundException, IOException, SecurityException {
        // The result stays false on every early return: an existing file with overwrite off, a
        // failed creation, or a path that is not a writable regular file.
        boolean fileWritten = false;

        File file = new File(filePath);
        FileOutputStream fos = null;
        try {
            boolean fileCreated = true;

            // exists and createNewFile are separate calls, so a file that appears in between makes
            // createNewFile return false and the method return false.
            boolean fileExists = file.exists();
            if (fileExists) {
                if (!overwrite) {
                    // file already exists
                    return (fileWritten);
                }
            } else {
                // creating/writing file
                fileCreated = file.createNewFile();
                if (!fileCreated) {
                    return (fileWritten);
                }
            }

            // A directory path passes the exists check when overwrite is true but fails isFile, so
            // nothing is written and false is returned.
            if (file.isFile() && file.canWrite()) {
                // FileOutputStream opened without append truncates an existing file, so
                // overwriting replaces all of its old content.
                fos = new FileOutputStream(file);
                fos.write(fileData);
                fileWritten = true;
            }
        } catch (FileNotFoundException fnfe) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " +fnfe.getMessage());
            throw fnfe;
        } catch (IOException ioe) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " +ioe.getMessage());
            throw ioe;
        } catch (SecurityException se) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " +se.getMessage());
            throw se;
        } finally {
            // A failure on close is only logged and not rethrown, so true can still be returned
            // after a failed close.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                    System.err.println(new GregorianCalendar().toZonedDateTime() + " => " +ioe.getMessage());
                    ioe.printStackTrace();
                }
            }
        }

        return(fileWritten);
    }






    /**
     *
     * @param filePath The file path is either the absolute or relative path of the file that is to be read.
     */
    public static byte[] readBinaryFile(String filePath) throws UnsupportedFileSizeException, FileNotFoundException, IOException {
        byte[] fileData = null;

        FileInputStream fis = null;
        int offset = 0;
        int numRead = 0;
        try {
            File file = new File(filePath);
            // The stream opens before the size check, so a missing file fails here with
            // FileNotFoundException, and an oversized file is rejected while the stream is already
            // open; finally still closes it.
            fis = new FileInputStream(file);

            long fileSize = file.length();
            // A byte array holds at most Integer.MAX_VALUE elements, so larger files are refused;
            // the message gives the size in MiB, for example 3221225472 bytes reports 3072.0 MiB.
            if (fileSize >= Integer.MAX_VALUE) {
                throw new UnsupportedFileSizeException("File Size = " + (fileSize/(1024.0 * 1024.0)) + " MiB");
            }

            int iFileSize = (int) fileSize;
            fileData = new byte[iFileSize];
            // read may return fewer bytes than requested, so the loop advances offset until the
            // array is full or read returns -1 at end of stream; if the file shrank in the
            // meantime, the unread tail stays zero.
            while (offset < fileData.length && (numRead=fis.read(fileData, offset, fileData.length-offset)) >= 0) {
                offset += numRead;
            }
        } catch (FileNotFoundException fnfe) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " +fnfe.getMessage());
            throw fnfe;
        } catch (IOException ioe) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " +ioe.getMessage());
            throw ioe;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                    System.err.println(new GregorianCalendar().toZonedDateTime() + " => " +ioe.getMessage());
                    ioe.printStackTrace();
                }
            }
        }

        return(fileData);
    }


    public static boolean writeTextFile(String filePath, String fileData, boolean overwrite) throws IOException {

        boolean fileWritten = false;

        File file = new File(filePath);
        Writer writer = null;
        try {
            boolean fileCreated = true;

            boolean fileExists = file.exists();
            if (fileExists) {
                if (!overwrite) {
                    // file already exists
                    return (fileWritten);
                }
            } else {
                // creating/writing file
                fileCreated = file.createNewFile();
                if (!fileCreated) {
                    return (fileWritten);
                }
            }

            if (file.isFile() && file.canWrite()) {
                // FileWriter encodes with the platform default charset, so the bytes on disk
                // depend on the host's setting.
                writer = new BufferedWriter(new FileWriter(file));
                writer.write(fileData);
                fileWritten = true;
            }
        } catch (IOException ioe) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " +ioe.getMessage());
            throw ioe;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ioe) {
                    System.err.println(new GregorianCalendar().toZonedDateTime() + " => " +ioe.getMessage());
                    ioe.printStackTrace();
                }
            }
        }
        return(fileWritten);
    }

    public static String readTextFile(String filePath) throws IOException {
        StringBuilder fileData = new StringBuilder();
        String strFileData = null;
        try {
            BufferedReader brinput = new BufferedReader(new FileReader(new File(filePath)));
            String strLine = null;
            try {
                while ((strLine = brinput.readLine()) != null) {
                    // Line terminators are dropped and each line is followed by one space, so
                    // lines a and b become "a b " before the trim.
                    fileData.append(strLine);
                    fileData.append(" ");
                }
            } catch (IOException ioe) {
                // A read failure is logged here and again by the outer catch, so it appears twice
                // on standard error.
                System.err.println(new GregorianCalendar().toZonedDateTime() + " => " +ioe.getMessage());
                throw ioe;
            } finally {
                brinput.close();
            }
            // trim removes the trailing separator and any whitespace at either end of the content;
            // an empty file yields an empty string.
            strFileData = fileData.toString().trim();
        } catch (IOException ioe) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " +ioe.getMessage());
            throw ioe;
        }

        return(strFileData);
    }




    public static List<String> readTextFileAsList(String filePath) throws IOException {
        List<String> fileLines = null;
        BufferedReader brinput = null;
        try {
            brinput = new BufferedReader(new FileReader(new File(filePath)));
            // The list is created only after the file opens, so a file that cannot be opened
            // throws rather than returning an empty list.
            fileLines = new ArrayList<>();
            String strLine = null;
            while ((strLine = brinput.readLine()) != null) {
                // Lines are kept as read, without terminators, with duplicates and blank lines
                // included, in file order.
                fileLines.add(strLine);
            }
        } catch (IOException ioe) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " +ioe.getMessage());
            throw ioe;
        } finally {
            // This close is not guarded, so an IOException from it propagates to the caller.
            if (brinput != null) brinput.close();
        }

        return(fileLines);
    }


    public static Set<String> readTextFileAsSet(String filePath) throws IOException {
        // LinkedHashSet<> preserves the order of objects stored.
        Set<String> fileLines = null;
        BufferedReader brinput = null;
        FileReader fr = null;
        try {
            fr = new FileReader(new File(filePath));
            brinput = new BufferedReader(fr);
            fileLines = new LinkedHashSet<>();
            String strLine = null;
            while ((strLine = brinput.readLine()) != null) {
                // Lowercasing uses the default locale and happens before insertion, so Apple and
                // APPLE collapse into one entry at the position of the first.
                fileLines.add(strLine.toLowerCase());
            }
        } catch (IOException ioe) {
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " +ioe.getMessage());
            throw ioe;
        } finally {
            if (brinput != null) {
                try {
                    // Closing the BufferedReader also closes the wrapped FileReader, so the close
                    // below acts on a reader that is already closed.
                    brinput.close();
                } catch (IOException ioex) {
                    System.err.println(new GregorianCalendar().toZonedDateTime() + " => " +ioex.getMessage());
                }
            }

            if (fr != null) {
                try {
                    fr.close();
                } catch (Exception ioex) {
                    System.err.println(new GregorianCalendar().toZonedDateTime() + " => " +ioex.getMessage());
                }
            }
        }

        return(fileLines);
    }


    public static byte[] readFileFromURL(String strFileURL, String userAgent, long maxFileSize, boolean followRedirects) {
        byte[] fileBytes = null;
        FetchedFile ff = null;

        try {
            // Null comes back both on any exception and when fetch returns null, so callers must
            // check for null rather than catch an exception.
            ff = CommonUtil.fetch(strFileURL, userAgent, maxFileSize, followRedirects);
            if (ff != null) fileBytes = ff.getFileBytes();
        } catch (Exception ex) {
            // Exceptions are printed and swallowed here, unlike the file methods above, which
            // rethrow.
            System.err.println(new GregorianCalendar().toZonedDateTime() + " => " +ex.getMessage()); ex.printStackTrace();
        }

        return(fileBytes);
    }

}
