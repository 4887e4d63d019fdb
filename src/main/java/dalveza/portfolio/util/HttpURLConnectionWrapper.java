/*
 * Runs one HTTP exchange over a given connection through subclass hooks: preConnect, then
 * handleOutput to send, then handleInput to read. On failure it logs the exception, the response
 * code and the error-stream body, then rethrows the original exception. Once the try block has
 * been entered, the connection is always disconnected at the end.
 */
package dalveza.portfolio.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HttpURLConnectionWrapper {

    private static final Logger log = LoggerFactory.getLogger(HttpURLConnectionWrapper.class);

    /**
     * Shared with subclass hooks, which write to and read from it. It is set only by the
     * constructor.
     */
    protected HttpURLConnection conn;

    protected void preConnect() throws IOException {
        // hook for subclasses
    }

    protected abstract void handleOutput() throws IOException;

    /**
     * Reads the response from the connection.
     * 
     * @throws Exception
     */
    protected abstract void handleInput() throws Exception;

    public HttpURLConnectionWrapper( HttpURLConnection conn ) {
        this.conn = conn;
    }

    public void sendHttpRequest() throws Exception {

        // An exception here is thrown before the try, so it is not logged and disconnect is not
        // called.
        preConnect();

        // Tells the finally block whether the catch path ran. When it did, the input stream is not
        // closed there a second time.
        boolean wasErrorHandled = false;
        try {
            handleOutput();
            handleInput();
            conn.getInputStream().close();
        }
        catch ( Exception e ) {
            try {
                wasErrorHandled = true;
                log.error(e.getMessage(), e);
                // Can itself throw IOException. The inner catch logs that exception, and the
                // original one is still rethrown.
                int responseCode = conn.getResponseCode();
                log.info("HTTP response code: " + responseCode);
                InputStream es = conn.getErrorStream();
                if (es != null) {
                    try(ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                        byte[] buf = new byte[16384];
                        while (true) {
                            // read returns -1 at end of stream, which ends the loop and logs the
                            // body collected so far, decoded as UTF-8.
                            int nbytes = es.read(buf);
                            if (nbytes > 0) {
                                baos.write(buf, 0, nbytes);
                            } else {
                                String errorContent = new String(baos.toByteArray(), "UTF-8");
                                log.error("error content: " + errorContent);
                                break;
                            }
                        }
                    } finally {
                        es.close();
                    }
                } else {
                    log.error("no error stream");
                }
            }
            catch ( IOException ex ) {
                log.error("Exception processing IOException", ex);
            }
            throw e;
        }
        finally {
            if (!wasErrorHandled) {
                try {
                    conn.getInputStream().close();
                } catch (Exception e) {
                    log.error("error closing input stream: " + e.getMessage());
                }
            }
            // Runs on success and on failure, releasing the connection after every request.
            conn.disconnect();
        }
    }
}
