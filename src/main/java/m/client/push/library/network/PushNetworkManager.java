/*
 * Sends form-style POST requests over HTTP or HTTPS and returns the response body as a string.
 * post joins the map into a "key=value&key=value" body and opens a connection chosen by the URL
 * scheme. It writes the body with a fixed length, accepts only status 200, and passes the
 * connection to readContents, which joins the response lines. The timeout, changed through
 * setTimeout before post is called, applies to both connecting and reading. exWNKoreanEncoder is a
 * separate helper: it logs the string re-decoded between several Korean and Western charsets and
 * returns one ISO-8859-1 to KSC5601 reinterpretation.
 */
package m.client.push.library.network;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import m.client.push.library.common.Logger;
import m.client.push.library.common.PushLog;

/**
 * HTTP / HTTPS POST 요청을 전송한다.
 * 
 */
public class PushNetworkManager {

    private final static String TAG = PushNetworkManager.class
            .getSimpleName();
    /**
     * The value is in milliseconds and is applied separately to the connect timeout and the read
     * timeout, so one request can take up to about twice this long.
     */
    private int timeout = 10000; // default: 10 sec

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * {@code params}를 {@code address}로 POST방식으로 전송한다.
     */
    public String post(String address, Map<String, String> params) throws IOException {
        // bytes stays null only if the URL is invalid, and in that case the method throws before
        // either branch reads its length.
        byte[] bytes = null;
        URL url;
        StringBuilder bodyBuilder = null;
        String receiveData = "";

        try {
            url = new URL(address);

            bodyBuilder = new StringBuilder();
            // params must not be null; an empty map gives an empty body of length 0, and the pair
            // order follows the map's iteration order.
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

            // constructs the POST body using the parameters
            while (iterator.hasNext()) {
                Map.Entry<String, String> param = iterator.next();
                // Keys and values are appended without URL encoding; for example, {a=1, b=2}
                // becomes "a=1&b=2", and a value containing '&' or '=' would split into extra
                // fields.
                bodyBuilder.append(param.getKey()).append('=').append(param.getValue());

                // The separator goes only between pairs, so the body never ends with '&'.
                if (iterator.hasNext()) {
                    bodyBuilder.append('&');
                }
            }

            String body = bodyBuilder.toString();
            // The encoding uses the platform default charset, and the byte count, not the
            // character count, later sets the Content-Length, so multibyte characters are counted
            // correctly.
            bytes = body.getBytes();

            PushLog.i(TAG, "[PushNetworkManager] Posting '" + body + "' to " + url
                    + " timeout " + timeout);
        } catch (MalformedURLException e) {
            // A malformed address becomes an unchecked IllegalArgumentException, so callers that
            // catch only IOException will not catch it.
            throw new IllegalArgumentException("[PushNetworkManager] INVALID URL:: " + address);
        }

        // If the scheme is neither http nor https, neither branch runs, no request is sent and the
        // empty string is returned.
        if (url.getProtocol().equals("http")) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                // Fixed-length mode must be set before getOutputStream; it sends a Content-Length
                // header and streams the body without buffering it.
                conn.setFixedLengthStreamingMode(bytes.length);

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded;charset=UTF-8");
                
                // The Connection: close header is added only on API levels above HONEYCOMB_MR2, so
                // on newer devices each request closes its socket instead of keeping it alive.
                if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 )
            		conn.setRequestProperty( "Connection", "close" );

                // post the request
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();

                // handle the response
                int status = conn.getResponseCode();
                // Any status other than 200, including other 2xx codes, is treated as a failure
                // and becomes an IOException.
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new IOException("[PushNetworkManager] Post failed with error code " + status);
                }

                receiveData = readContents(conn);
                PushLog.i(TAG, "[PushNetworkManager] Receive DATA: " + receiveData);

            } catch (IOException e) {
                e.printStackTrace();
                // The exception is printed and then rethrown unchanged, and the finally block
                // still disconnects.
                throw e;
            } finally {
                if (conn != null) {
                    // disconnect runs on both success and failure, so no connection outlives this
                    // call.
                    conn.disconnect();
                    conn = null;
                }
            }
        } else if (url.getProtocol().equalsIgnoreCase("https")) {
            HttpsURLConnection conn = null;

            try {
                // The HTTPS branch repeats the HTTP steps on an HttpsURLConnection; both branches
                // must be kept in step when either one changes.
                conn = (HttpsURLConnection) url.openConnection();

                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                conn.setFixedLengthStreamingMode(bytes.length);

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded;charset=UTF-8");

                if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 )
            		conn.setRequestProperty( "Connection", "close" );
                
                // post the request.
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();

                // handle the response.
                int status = conn.getResponseCode();
                // As in the HTTP branch, only 200 counts as success.
                if (status != HttpURLConnection.HTTP_OK) {
                    throw new IOException("[PushNetworkManager] Post failed with error code " + status);
                }

                receiveData = readContents(conn);
                PushLog.i(TAG, "[PushNetworkManager] Receive DATA: " + receiveData);

            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
                }
            }
        }

        return receiveData;
    }

    /**
     * Reads the response as UTF-8 lines and concatenates them with the line breaks dropped, so
     * "a\nb" becomes "ab"; a read error is only logged, and whatever was read before it is
     * returned, possibly an empty string.
     */
    private String readContents(HttpURLConnection connection) {
        BufferedReader in;
        String inputLine;

        StringBuffer sb = new StringBuffer();
        try {
            in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), "UTF-8"));

            while ((inputLine = in.readLine()) != null) {
                sb.append(inputLine);
            }
            in.close();
        } catch (IOException e) {
            PushLog.e(TAG, "[PushNetworkManager] " + e);
        }

        return sb.toString();
    }

    /**
     * Logs the text converted between several Korean encodings and returns it
     * converted from iso-8859-1 bytes to ksc5601.
     */
    public String exWNKoreanEncoder(String jsonStr) {

        // result starts as the input, so if the first conversion throws, the original string is
        // returned; a null jsonStr throws NullPointerException.
        String result = jsonStr;
        try {
            // Each character is turned into one ISO-8859-1 byte and the bytes are decoded as
            // KSC5601, which recovers Korean text whose bytes were earlier misread as Latin-1.
            result = new String(jsonStr.getBytes("iso-8859-1"), "ksc5601");

            // The lines from here on only log the other charset combinations and do not change the
            // returned value; an exception in them still leaves result already converted.
            Logger.i("utf-8 -> euc-kr        : " + new String(jsonStr.getBytes("utf-8"), "euc-kr"));
            Logger.i("utf-8 -> ksc5601       : " + new String(jsonStr.getBytes("utf-8"), "ksc5601"));
            Logger.i("utf-8 -> x-windows-949 : " + new String(jsonStr.getBytes("utf-8"), "x-windows-949"));
            Logger.i("utf-8 -> iso-8859-1    : " + new String(jsonStr.getBytes("utf-8"), "iso-8859-1"));
            Logger.i("iso-8859-1 -> euc-kr        : " + new String(jsonStr.getBytes("iso-8859-1"), "euc-kr"));
            Logger.i("iso-8859-1 -> ksc5601       : " + new String(jsonStr.getBytes("iso-8859-1"), "ksc5601"));
            Logger.i("iso-8859-1 -> x-windows-949 : " + new String(jsonStr.getBytes("iso-8859-1"), "x-windows-949"));
            Logger.i("iso-8859-1 -> utf-8         : " + new String(jsonStr.getBytes("iso-8859-1"), "utf-8"));
            Logger.i("euc-kr -> utf-8         : " + new String(jsonStr.getBytes("euc-kr"), "utf-8"));
            Logger.i("euc-kr -> ksc5601       : " + new String(jsonStr.getBytes("euc-kr"), "ksc5601"));
            Logger.i("euc-kr -> x-windows-949 : " + new String(jsonStr.getBytes("euc-kr"), "x-windows-949"));
            Logger.i("euc-kr -> iso-8859-1    : " + new String(jsonStr.getBytes("euc-kr"), "iso-8859-1"));
            Logger.i("ksc5601 -> euc-kr        : " + new String(jsonStr.getBytes("ksc5601"), "euc-kr"));
            Logger.i("ksc5601 -> utf-8         : " + new String(jsonStr.getBytes("ksc5601"), "utf-8"));
            Logger.i("ksc5601 -> x-windows-949 : " + new String(jsonStr.getBytes("ksc5601"), "x-windows-949"));
            Logger.i("ksc5601 -> iso-8859-1    : " + new String(jsonStr.getBytes("ksc5601"), "iso-8859-1"));
            Logger.i("x-windows-949 -> euc-kr     : " + new String(jsonStr.getBytes("x-windows-949"), "euc-kr"));
            Logger.i("x-windows-949 -> utf-8      : " + new String(jsonStr.getBytes("x-windows-949"), "utf-8"));
            Logger.i("x-windows-949 -> ksc5601    : " + new String(jsonStr.getBytes("x-windows-949"), "ksc5601"));
            Logger.i("x-windows-949 -> iso-8859-1 : " + new String(jsonStr.getBytes("x-windows-949"), "iso-8859-1"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        return result;
    }
}
