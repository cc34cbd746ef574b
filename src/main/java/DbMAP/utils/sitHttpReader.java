package DbMAP.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads the replies of the map server. A reply is an error code (0 when there is none),
 * followed by the returned values, each one after a '|': for example "0|10.5|20|12|23".
 */
public class sitHttpReader {

    /**
     * @param owner - not used, null at every call
     * @param session - not used, null at every call
     * @param url - the request
     * @return the body of a GET on the URL, or null when it can't be read
     */
    public static String ReadHTTPString(Object owner, Object session, String url) {
        try {
            InputStream is = new URL(url).openStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int len;
                while ((len = is.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                return out.toString("UTF-8");
            } finally {
                is.close();
            }
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * @return 0 when the reply reports no error, else its error code (-1 for a reply that
     * holds none)
     */
    public static int ProcessError(String reply) {
        try {
            return Integer.parseInt(GetField(reply, 0));
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    /**
     * @return the i-th value returned in the reply
     */
    public static String GetReturnedVal(String reply, int i) {
        return GetField(reply, i + 1);
    }

    private static String GetField(String reply, int i) {
        return reply.split("\\|")[i].trim();
    }
}
