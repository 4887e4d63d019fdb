/*
 * Pairs a token with a port number, and offers static helpers to check whether a number is in the
 * TCP port range, whether a port can be bound on this host, and to pick a random free port.
 * randomAvailable draws candidates and probes each one with isAvailable until one binds or 100
 * tries have passed.
 */
package dalveza.esp.dto;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Random;

public class Port {
    
    public static final int MIN_PORT_NUMBER = 1024;
    
    public static final int MAX_PORT_NUMBER = 65535;
    
    protected int port;
    
    protected String token;
    
    public Port() { }
    
    public Port(final String token, final int port) {
        this.token = token;
        this.port = port;
    }
    
    public void setInfo(final String token, final int port) {
        this.token = token;
        this.port = port;
    }
    
    public void setToken(final String token) { this.token = token; }
    public String getToken() { return token; }
    public void setPort(final int port) { this.port = port; }
    public int getPort() { return port; }
    
    public static final int randomAvailable() {
        return Port.randomAvailable(MIN_PORT_NUMBER, MAX_PORT_NUMBER);
    }
    
    /**
     * Each draw gives port = min + nextInt(max - min), so results lie in [min, max - 1]. With the
     * defaults that is 1024 to 65534, so 65535 is never drawn. If min equals max, the range is 0
     * and nextInt throws IllegalArgumentException. After 100 draws with no free port, the last
     * port tried is returned even though it was reported taken.
     */
    private static final int randomAvailable(final int min, final int max) {
        int diff;
        int port = 65535;
        final Random generator = new Random();
        if (min < 1)
            throw new IllegalArgumentException("The minimum value " +
                                               "cannot be less than 1.");
        if (max > MAX_PORT_NUMBER)
            throw new IllegalArgumentException("The maximum value " +
                                               "cannot be greater than 65535.");
        if (min > max)
            throw new IllegalArgumentException("The minimum value " +
                                               "cannot be greater than the maximum.");
        final int range = max - min;
        boolean isAvailable = false;
        int i = 0;
        while (!isAvailable && i < 100) {
            i++;
            diff = generator.nextInt(range);
            port = diff + min;
            isAvailable = Port.isAvailable(port);
        }
        return port;
    }
    
    /**
     * Probes by binding a ServerSocket and closing it at once, so true only means the port was
     * free at that moment. An IOException on bind, or any failure while closing, gives false;
     * other throwables propagate.
     */
    public static boolean isAvailable(final int port)
    {
        ServerSocket s = null;
        boolean ret = false;

        try {
            s = new ServerSocket(port);
            if ( s.isBound() ) {
                ret = true;
            }
        } catch ( IOException e ) { 
            // If exception occured, presumably the port is not available.
            // ret remains false and we return it below.
        } catch ( Throwable e ) {
                throw e;
        } finally {
            if ( null != s) {
                try {
                    s.close();
                } catch ( Exception e ) {
                    ret = false;
                }
            } 
        }
      
        return ret;
    }   

    public static boolean isLegal(final int port)
    {
        // Both ends are inclusive: 1 and 65535 pass, while 0, negatives and 65536 fail.
        if ( ( port > 0 ) && ( port <= MAX_PORT_NUMBER ) ) {
            return true;
        }
        return false;
    }
}
