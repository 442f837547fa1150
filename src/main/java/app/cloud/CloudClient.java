/*
 * Builds URLs for a remote storage host from a host name, a pin and a parameter, and runs HTTP
 * downloads, body-less POST queries and multipart uploads against them. The public entry points
 * return an empty string for an empty host or pin, otherwise build a URL and hand it to
 * downloadTo, postRequest or upload. Query and upload URLs carry a token from buildGuid, which
 * depends on the current GMT date and on pin characters, and which also rebuilds the shared static
 * log. Failures are caught and returned as message strings, and an empty string from a download or
 * upload means success.
 */
package app.cloud;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class CloudClient {
    /**
     * Path segments: script URLs take the form host/cloud_tb/code/..., and stored files
     * host/cloud_tb/data/....
     */
    static String root_path = "cloud_tb";
    static String data_dir = "data";
    static String code_dir = "code";
    /**
     * mapHost and unmapHost swap between these two names; both are assigned in the static block
     * below.
     */
    public static String CLOUD_HOST;
    public static String CLOUD_HOST_DEFAULT;
    public static String NO_DATA_MESSAGE = "No data found!";
    public static String ERROR_GET_MESSAGE= "Error! Can not get information from the cloud. May be cloud is busy... Try again please";
    public static String ERROR_SEND_MESSAGE = "Error! Can not send information to the cloud. May be cloud is busy... Try again please";
    /**
     * Replaced by each buildGuid call, so it holds only the trace of the most recent token.
     */
    public static StringBuffer log;

    static {
        CLOUD_HOST = "storage.example";
        CLOUD_HOST_DEFAULT = "storage.example";
    }

    static String normalizeUrl(String url)
    {
        if( !Util.isEmpty(url) ) {
            if( !url.startsWith("http://") )
                url = "http://" + url;
            url = url.toLowerCase();
        }
        return url;
    }

    /**
     * Returns an empty string on success and NO_DATA_MESSAGE when the server reports a missing
     * resource. Other failures return the exception message, or ERROR_GET_MESSAGE when that
     * message is empty.
     */
    static String downloadTo(String url, File file)
    {
        url = normalizeUrl(url);
        String ret = "";
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
            FileOutputStream outStream = null;
            try {
                // HttpURLConnection throws FileNotFoundException here for a 404 answer, which the
                // outer catch maps to NO_DATA_MESSAGE.
                InputStream is = conn.getInputStream();
                if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException(conn.getResponseMessage());
                // The older copy is removed only after a successful response, so a failed request
                // leaves the existing file in place.
                if( file.exists() ) file.delete();
                outStream = new FileOutputStream( file );
                // Copies in 1 KB chunks until read reports end of stream.
                byte []buf = new byte[1024];
                int len;
                while( ( (len=is.read(buf)) > 0 ) ) outStream.write(buf, 0, len);
            } finally {
                // Closing in finally releases the file even when copying fails part way; close
                // errors are ignored.
                if( outStream != null ) try {
                    outStream.close();
                } catch (IOException e) {
                }
                conn.disconnect();
            }
        } catch (FileNotFoundException e) {
            ret = NO_DATA_MESSAGE;
        } catch(Exception ex){
            String error = ex.getMessage();
            ret = (Util.isEmpty(error))?ERROR_GET_MESSAGE:error;
        }
        return ret;
    }

    public static String downloadFile(String host, String pin, String param, File file)
    {
        // An empty host or pin gives an empty string without a request, the same value a
        // successful download returns.
        if( Util.isEmpty(host) || Util.isEmpty(pin)) return "";
        return downloadTo(buildDownloadUrl(host, pin, param), file);
    }

    public static String unmapHost(String host)
    {
        // Maps the default name back to CLOUD_HOST, comparing case-insensitively; any other host
        // passes through unchanged.
        return CLOUD_HOST_DEFAULT.equalsIgnoreCase(host) ? CLOUD_HOST : host;
    }

    static String buildQueryUrl(String host, String pin, String param)
    {
        host = stripWww(host);
        host = normalizeUrl(host);
        // D1 is the lowercased pin, D2 a fresh token from buildGuid, and D3 the caller's param as
        // given. The token is partly random, so two calls with the same arguments give different
        // D2 values.
        return host + "/" + root_path + "/" + code_dir + "/tb_c.php" +
                "?D1=" + pin.toLowerCase() +
                "&D2=" + buildGuid(pin.toLowerCase()) +
                "&D3=" + param + "&submit=true";
    }

    static String buildDownloadUrl(String host, String pin, String filename)
    {
        host = stripWww(host);
        String dir1 = pin.toLowerCase().substring(0, 1);
        String dir2 = pin.toLowerCase().substring(1, 2);
        return host + "/" + root_path + "/" + data_dir + "/" + dir1 + "/" + dir2 +
                "/" + pin.toLowerCase() + "/" + filename;
    }

    static String stripWww(String host)
    {
        return host.replace("www.", "");
    }

    /**
     * Produces a 13-digit token plus two pin characters. A three-digit day code from the GMT date
     * is placed at positions offset, offset+3 and offset+6 of a zero-padded random number, and
     * index 0 records offset (1 to 5). The pin needs offset+3 characters, so eight cover every
     * offset; shorter pins make substring throw.
     */
    static String buildGuid(String pin)
    {
        log = new StringBuffer();
        log.append("guid: " + pin + "\n");
        Calendar gmtCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Date date = gmtCal.getTime();
        log.append("gtm: " + date.toString() + "\n");

        int d = gmtCal.get(Calendar.DAY_OF_MONTH);
        int m = gmtCal.get(Calendar.MONTH)+1;
        int y = gmtCal.get(Calendar.YEAR)-2000;
        // Calendar numbers Sunday as 1, so dow runs from 0 for Sunday to 6 for Saturday, the same
        // scheme as Util.getDayOfWeek.
        int dow = gmtCal.get(Calendar.DAY_OF_WEEK)-1;

        log.append("d: " + d + " m: " + m + " y: " + y + " dow: " + dow + "\n");

        int s = 0;
        // For Sunday the 5th of March, dow is 0 and s = 5*3+0 = 15, which is formatted below as
        // 015. For Tuesday the 10th, s = 10*2+13 = 33, which becomes 033.
        switch(dow){
            case 0:
            case 4:
                s = d*m+dow;
                break;
            case 1:
            case 3:
            case 6:
                s = d*y+dow+3;
                break;
            case 2:
            case 5:
                s = d*dow+13;
                break;
        }
        DecimalFormat formatter = new DecimalFormat("000");
        String s1 = formatter.format(s);
        log.append("s1: "+s1+"\n");
        Random r = new Random();
        // Each factor is below 1000, so the product is at most 997002999 and fits an int; the
        // 13-digit format pads it with leading zeros.
        long rand1 = r.nextInt(1000)*r.nextInt(1000)*r.nextInt(1000);
        DecimalFormat formatter2 = new DecimalFormat( "0000000000000" );
        StringBuilder ret = new StringBuilder(formatter2.format(rand1));
        log.append("ret: " + ret + "\n");
        int offset = r.nextInt(5)+1;
        // With offset 2, index 0 becomes 2 and the code digits land at indexes 2, 5 and 8, all
        // inside the 13 characters.
        ret.setCharAt(0, (""+offset).charAt(0));
        ret.setCharAt(offset, s1.charAt(0));
        ret.setCharAt(offset+3, s1.charAt(1));
        ret.setCharAt(offset+6, s1.charAt(2));
        log.append("ret: "+ret+"\n");
        // Appends the pin characters at offset and offset+2; for offset 2 and pin abcdefgh these
        // are c and e.
        return ret.toString() +
                pin.substring(offset, offset+1) +
                pin.substring(offset+1+1, offset+1+2);
    }

    /**
     * Same query layout as buildQueryUrl, but it targets tb_u.php and adds action=upload; D3 names
     * the file on the server.
     */
    static String buildUploadUrl(String host, String pin, String filename)
    {
        host = stripWww(host);
        host = normalizeUrl(host);
        return host + "/" + root_path + "/" + code_dir + "/tb_u.php" +
                "?D1=" + pin.toLowerCase() +
                "&D2=" + buildGuid(pin.toLowerCase()) +
                "&D3=" + filename + "&submit=true&action=upload";
    }

    public static String mapHost(String host)
    {
        // Compares case-insensitively; only CLOUD_HOST is replaced, by CLOUD_HOST_DEFAULT.
        return CLOUD_HOST.equalsIgnoreCase(host) ? CLOUD_HOST_DEFAULT : host;
    }

    /**
     * Returns the response body on HTTP 200, the status message for other codes, and
     * NO_DATA_MESSAGE for a missing resource. Other failures return the exception message, or
     * ERROR_SEND_MESSAGE when that message is empty.
     */
    static String postRequest(String url)
    {
        String ret = "";
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            URL url1 = new URL(url);
            connection = (HttpURLConnection) url1.openConnection();
            try {
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                is = connection.getInputStream();
                int response_code = connection.getResponseCode();
                String response_message = connection.getResponseMessage();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] bbuf = new byte[1024];
                    int len;
                    while ((len = is.read(bbuf)) > 0)
                        baos.write(bbuf, 0, len);
                    // Body bytes are decoded with the platform default charset.
                    response_message = new String(baos.toByteArray());
                }
                ret = response_message;
            }
            finally {
                if( is != null ) try {
                    is.close();
                } catch (IOException e) {
                }
                if( connection != null ) connection.disconnect();
            }
        } catch (FileNotFoundException e) {
            ret = NO_DATA_MESSAGE;
        } catch(Exception ex){
            String error = ex.getMessage();
            ret = (Util.isEmpty(error))?ERROR_SEND_MESSAGE:error;
        }
        return ret;
    }

    public static String query(String host, String pin, String param)
    {
        if( Util.isEmpty(host) || Util.isEmpty(pin)) return "";
        String url = buildQueryUrl(host, pin, param);
        return postRequest(url);
    }

    public static String randomQuery(String host)
    {
        if( Util.isEmpty(host) ) return "";
        Random rand = new Random();
        int r = rand.nextInt(9);
        // The integer additions run before the string concatenation, so r = 3 gives 3000+3+500000
        // = 503003 and the pin 50300312345678901. r stays between 0 and 8.
        String pin = r*1000+r+(r+2)*100000+"12345678901";
        String result = query(host, pin, "17");
        // An empty reply is replaced by ERROR_GET_MESSAGE, so the caller never gets an empty
        // result for a non-empty host.
        if( Util.isEmpty(result) ) result = ERROR_GET_MESSAGE;
        return result;
    }

    /**
     * Returns an empty string when the file does not exist or the server answers HTTP 200.
     * Otherwise it returns the status message, NO_DATA_MESSAGE, or an error text.
     */
    static String upload(String url, File file)
    {
        String ret = "";
        if( !file.exists() ) return ret;
        HttpURLConnection con = null;
        DataOutputStream dataOutputStream = null;
        FileInputStream fileInputStream = null;
        try {
            String filename = file.getName();
            // The same boundary goes into the Content-Type header and around the single file part,
            // so the two must change together.
            final String BOUNDARY = "*****";
            fileInputStream = new FileInputStream(file);
            URL url1 = new URL(url);
            con = (HttpURLConnection) url1.openConnection();
            try {
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false);
                con.setRequestMethod("POST");
                con.setRequestProperty("Connection", "Keep-Alive");
                con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
                dataOutputStream = new DataOutputStream(con.getOutputStream());
                dataOutputStream.writeBytes("--" + BOUNDARY + "\r\n");
                dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + filename + "\"\r\n");
                dataOutputStream.writeBytes("\r\n");
                // Chunk size follows available(), capped at 8 KB; the loop stops once read returns
                // 0 or -1.
                int bytesAvailable = fileInputStream.available();
                int maxBufferSize = 8 * 1024;
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    dataOutputStream.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                dataOutputStream.writeBytes("\r\n");
                dataOutputStream.writeBytes("--" + BOUNDARY + "--" + "\r\n");

                // Reading the response code completes the request; only a non-200 answer changes
                // ret from the empty string.
                int response_code = con.getResponseCode();
                String response_message = con.getResponseMessage();
                if (response_code != HttpURLConnection.HTTP_OK) {
                    ret = response_message;
                }
                dataOutputStream.flush();
            }
            finally {
                if( dataOutputStream != null ) try {
                    dataOutputStream.close();
                } catch (IOException e) {
                }
                if( fileInputStream != null ) try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
                if( con != null ) con.disconnect();
            }
        } catch (FileNotFoundException e) {
            ret = NO_DATA_MESSAGE;
        } catch(Exception ex){
            String error = ex.getMessage();
            ret = (Util.isEmpty(error))?ERROR_SEND_MESSAGE:error;
        }
        return ret;
    }

    public static String uploadFile(String host, String pin, String param, File file)
    {
        if( Util.isEmpty(host) || Util.isEmpty(pin)) return "";
        // param becomes the server-side name in D3, while the local file's own name goes into the
        // multipart header.
        String url = buildUploadUrl(host, pin, param);
        return upload(url, file);
    }

}
