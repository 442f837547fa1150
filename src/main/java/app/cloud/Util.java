/*
 * Static helpers for copying files and streams, doing date arithmetic and day comparisons in the
 * default time zone, reading and writing UTF-16LE line files, reading plain text, and unzipping.
 * The zip extraction refuses any entry that would land outside the target directory. The methods
 * share no state except the two date bounds, and MIN_DATE serves as the "not set" marker for
 * formatDateTime and UsageLimit.
 */
package app.cloud;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Util {
    /**
     * January 1 of year 1 in the default time zone; formatDateTime and UsageLimit.hasBeenUsed
     * treat any date not after it as unset.
     */
    public static final Date MIN_DATE = new GregorianCalendar(1,0,1).getTime();
    public static final Date MAX_DATE = new GregorianCalendar(9999, 11, 31, 23, 59, 59).getTime();

    public static void copyFile(File source, File target) throws IOException
    {
        // copyStream closes both streams itself, so the close from try-with-resources is a second
        // close.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copyStream(in, out);
        }
    }

    /**
     * Copies 4 KB at a time until read returns 0 or less, and closes both streams even when
     * copying fails.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException
    {
        byte[] buf = new byte[4096];
        int len;
        try {
            while ((len = in.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public static String formatDateTime(Date d)
    {
        // Dates at or before MIN_DATE give an empty string rather than a formatted value.
        if (d.after(MIN_DATE))
            return DateFormat.getDateInstance().format(d) + " " +
                    DateFormat.getTimeInstance().format(d);
        else return "";
    }

    public static int getDayOfWeek(Date date)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Returns 0 for Sunday through 6 for Saturday, in the default time zone.
        return c.get(Calendar.DAY_OF_WEEK)-1;
    }

    public static int getDayOfYear(Date date)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    public static int getMinutesOfDay(Date d)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // For 14:35 this gives 14*60+35 = 875.
        return c.get(Calendar.HOUR_OF_DAY)*60+c.get(Calendar.MINUTE);
    }

    public static int getSecondsOfDay(Date d)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.HOUR_OF_DAY)*60*60+c.get(Calendar.MINUTE)*60+c.get(Calendar.SECOND);
    }

    public static Date addDays(Date date, int days)
    {
        // The 1000L literal makes the last multiplication a long one.
        return new Date(date.getTime() + days*24*60*60*1000L);
    }

    public static Date addMinutes(Date date, int minutes)
    {
        return new Date(date.getTime() + minutes*60*1000);
    }

    public static Date addSeconds(Date date, int seconds)
    {
        return new Date(date.getTime() + seconds*1000);
    }

    public static Date withTime(Date date, int hours, int minutes, int seconds)
    {
        // The deprecated Date fields read and rebuild the day in the default time zone, and
        // milliseconds become zero.
        return new Date(date.getYear(), date.getMonth(), date.getDate(), hours, minutes, seconds);
    }

    public static Date truncateToDay(Date date)
    {
        return new Date(date.getYear(), date.getMonth(), date.getDate());
    }

    public static boolean isSameDay(Date date1, Date date2)
    {
        // Compares calendar days in the default time zone, so 00:01 and 23:59 of the same date
        // count as equal.
        return truncateToDay(date1).compareTo(truncateToDay(date2)) == 0;
    }

    public static boolean isDomainLike(String s) {
        if( isEmpty(s) ) return false;
        s = s.toLowerCase();
        int len = s.length();
        if( len <= 4 ) return false;
        if( s.contains(" ")) return false;
        if( s.startsWith("http:") || s.startsWith("https:") ||
                s.startsWith("www.") || s.endsWith(".com") || s.endsWith(".ru") )
            return true;
        int pos = s.indexOf("/");
        if( pos > 0 ) {
            s = s.substring(0, pos - 1);
            len = pos;
        }
        pos = s.lastIndexOf(".");
        // Otherwise the last dot must start a two- or three-letter ending. site.net (length 8, dot
        // at 4) and abc.de (length 6, dot at 3) are both accepted.
        if( pos == len-4 || pos == len-3) return true;
        return false;
    }

    public static List<String> readLinesUtf16(String filePath) throws IOException
    {
        BufferedReader reader = null;
        List<String> lines = new ArrayList<String>();
        try {
            // Decodes the file as UTF-16 little-endian; readLine strips the line terminators.
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(filePath), "UTF-16le"));
            String line;
            while( true ) {
                line = reader.readLine();
                if (line == null) break;
                lines.add(line);
            }
        } finally {
            if( reader != null) reader.close();
        }
        return lines;
    }

    public static String readFileText(File f) throws IOException
    {
        BufferedReader reader = null;
        StringBuffer buffer = new StringBuffer();
        try {
            reader = new BufferedReader(
                    new FileReader(f));
            String line;
            while( true ) {
                line = reader.readLine();
                if (line == null) break;
                // Each line, the last included, gets a newline, so CRLF input comes back with LF
                // and an empty file gives an empty string.
                buffer.append(line).append('\n');
            }
        } finally {
            if(reader != null) reader.close();
        }
        return buffer.toString();
    }

    public static void unzip(File file, File dir) throws IOException
    {
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            ZipEntry entry;

            byte[] buffer = new byte[8192];
            while((entry = zin.getNextEntry()) != null)
            {
                File outFile = new File(dir, entry.getName());
                // Rejects entries such as ../x whose canonical path leaves dir, before anything is
                // created for them.
                if (!isWithinDir(dir, outFile)) {
                    throw new IOException("MUtil.unzip() Entry is outside of the target directory: " +
                            entry.getName());
                }
                File outDir = outFile;
                // A directory entry creates its own directory; a file entry creates only its
                // parent.
                if( !entry.isDirectory() )
                    outDir = outFile.getParentFile();
                if (!outDir.isDirectory() && !outDir.mkdirs()) {
                    throw new FileNotFoundException("MUtil.unzip() Failed to ensure directory: " +
                            outDir.getAbsolutePath());
                }
                if( entry.isDirectory() ) continue;

                // An existing file at this path is overwritten.
                FileOutputStream fout = new FileOutputStream(outFile);
                try {
                    // read returns -1 at the end of the current entry, so this loop copies one
                    // entry only.
                    for ( int c = zin.read(buffer); c != -1; c = zin.read(buffer) ) {
                        fout.write(buffer, 0, c);
                    }
                }
                finally {
                    fout.close();
                }
            }
        }
        finally {
            zin.close();
        }
    }

    private static boolean isWithinDir(File dir, File file) throws IOException
    {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        // Adding the separator stops a sibling such as /data/out2 from passing as inside
        // /data/out.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    public static void writeBytes(String file_path, byte[] buffer) throws IOException
    {
        FileOutputStream os = null;
        try {
            // Replaces any existing file at that path.
            os = new FileOutputStream(file_path);
            os.write(buffer);
        } finally {
            if(os != null ) os.close();
        }
    }

    public static void writeLinesUtf16(String path, List<String> lines ) throws IOException
    {
        BufferedWriter writer = null;
        try {

            // Each line, the last included, ends with CRLF; the file is truncated first and
            // written without a byte order mark.
            String line_end = "\r\n";
            writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(path, false), "UTF-16le"));
            for( int i = 0 ; i < lines.size() ; i++) {
                writer.write(lines.get(i) + line_end);
            }
        } finally {
            if( writer != null) writer.close();
        }
    }

}
