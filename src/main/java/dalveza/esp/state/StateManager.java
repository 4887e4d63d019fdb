/*
 * Works out the main server's lifecycle state from two sources. One is a live HTTP query to a
 * servlet on the local port. The other is a transitional-state file under server.home/data, which
 * setServerTransitionalState writes and deletes. getServerState prefers the file's value while the
 * file exists, and clears the file once the server reports stopped after a stop. A stale starting
 * marker is discarded when no main process is alive.
 */
package dalveza.esp.state;

import dalveza.esp.preferences.PreferencesManager;
import dalveza.esp.system.TomcatConfigurator;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.nio.file.attribute.PosixFilePermissions;

import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateManager {
	private final static Logger log = LoggerFactory.getLogger(StateManager.class);
	
	public static final String STATE_UNKNOWN = "unknown";

	/**
	 * Created eagerly at class load; being protected and non-final, it can be replaced by a
	 * subclass or same-package code, changing what getInstance returns.
	 */
	protected static StateManager instance = new StateManager();
	
	public static StateManager getInstance() {
		return instance;
	}

	/**
	 * Only read and written through its accessors; no method here consults it.
	 */
	String lastTrackedState;
		
	protected StateManager() {
        PreferencesManager prefs = new PreferencesManager();
        prefs.getDefaultPreference("server.home");
	}
	
	public String getServerState() {
        String currentState = STATE_UNKNOWN;
		
		String serverState = getStateFromServer();
		String transitionalState = getServerTranitionalState();
		// With no transitional file, the server's own answer is returned as is, including unknown
		// or stopped.
		if (transitionalState == null) {
		    currentState = serverState;
		} else {
		    // Example: the file says stopping and the server reports stopped, so the file is
		    // deleted but this call still returns stopping; the next call returns stopped from the
		    // server.
		    if (State.Stopped.toString().equals(serverState) && ("stopping".equals(transitionalState))) {
		        setServerTransitionalState(null);
            }
		    currentState = transitionalState;
		}
		
		return currentState;
	}

    /**
     * Returns the server state without contacting the running server.
     * If no transitional state is recorded, 'started' is returned.
     */
    public String getStateLocal() {
        final String transitionalState = getServerTranitionalState();
        if (null == transitionalState) {
            return State.Started.toString();
        }
        
        return transitionalState;
    }

	public String getStateFromServer() {
		// Stays unknown when no port can be found, when the request fails other than by a refused
		// connection, or when the reply lacks a [[...]] marker.
		String returnState = STATE_UNKNOWN;

		String port = null;
		try {
			port = getHttpPort();
			if (null == port) {
				return returnState;
			}
		} catch (final Exception e) {
			return returnState;
		}

		URL espUrl = null;
		try {
			espUrl = new URL("http", "127.0.0.1", Integer.parseInt(port), "/CoreServiceLifecycleServlet");

			final StringBuffer serverResponceBuf = new StringBuffer(1000);
			int bytesRead;
			final byte[] buf = new byte[1000];
			try (InputStream in = espUrl.openStream()) {
				while ((bytesRead = in.read(buf)) >= 0) {
					if (bytesRead > 0) {
						final String tStr = new String(buf, 0, bytesRead);
						serverResponceBuf.append(tStr);
					}
				}
			}
			final String fromServer = serverResponceBuf.toString();

			// Takes the text between the first [[ and the first ]]; for a body like ok [[started]]
			// the result is started.
			final int beginPos = fromServer.indexOf("[[");
			final int endPos = fromServer.indexOf("]]");
			if ((beginPos > -1) && (endPos > -1) && (beginPos < endPos)) {
				returnState = fromServer.substring(beginPos + 2,
						endPos);
			}
		} catch(MalformedURLException e) {
			log.error(e.getMessage(), e);
		} catch(ConnectException e) {
			returnState = State.Stopped.toString();
		} catch(SocketException e) {
			if (log.isDebugEnabled()) {
				log.error(e.getMessage(), e);
			} else {
				log.error(e.getMessage());
			}
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
		
		return returnState;
	}
	
	private Path getTransitionalStatePath() {
		PreferencesManager prefs = new PreferencesManager();
		return Paths.get(prefs.getDefaultPreference("server.home"), "data", "transitionalState");
	}
	
	public String getServerTranitionalState() {
		
	    // Returned when the file exists but reading it throws before a value is stored.
	    String currentState = STATE_UNKNOWN;

		Path transitionalState = getTransitionalStatePath();
		if (transitionalState.toFile().exists()) {
			try {
				currentState = new String(Files.readAllBytes(transitionalState), "UTF-8").trim();
				if (State.Starting.toString().equals(currentState)) {
		            	FileTime ft = Files.getLastModifiedTime(transitionalState);
		            	// A starting marker older than 10 seconds is dropped, and null returned,
		            	// only when no main server process can be found; a fresher one is kept
		            	// without checking.
		            	if ((System.currentTimeMillis() - ft.toMillis()) > 10000) {
		            		if (!checkMainServerProcessId()) {
		            			Files.deleteIfExists(transitionalState);
		            			currentState = null;
		            		}
	            		}
				}
			} catch(IOException ioe) {
				log.error("unable to read transitional state", ioe);
			}
		} else {
		    currentState = null;
		}

		return currentState;
	}
	
	/**
	 * Reports true on Windows without checking. Elsewhere it reads the pid from tomcat.pid and
	 * runs kill -0, whose zero exit status means the process exists and can be signalled. A
	 * missing pid file, a nonzero status or any exception gives false.
	 */
	private boolean checkMainServerProcessId() {
		boolean result = true;
		
		if (!SystemUtils.IS_OS_WINDOWS) {
			PreferencesManager prefs = new PreferencesManager();
			Path pidFile = Paths.get(prefs.getDefaultPreference("tomcat.home"), "servers", "main", "logs", "tomcat.pid");
			if (!Files.exists(pidFile)) {
				result = false;
			} else {
				try {
					String pid = new String(Files.readAllBytes(pidFile), "UTF-8").trim();
					Process p = Runtime.getRuntime().exec(new String[] { "kill", "-0", pid });
					if (0 != p.waitFor()) {
						result = false;
					}
				} catch (Exception e) {
					result = false;
				}
			}
		}
		
		return result;
	}
	
	public void setServerTransitionalState(State state) {
		Path transitionalState = getTransitionalStatePath();
		try {
			// Null removes the marker so getServerTranitionalState returns null again; a missing
			// file is not an error.
			if (state == null) {				
				Files.deleteIfExists(transitionalState);
			} else {
				try (BufferedWriter writer = Files.newBufferedWriter(transitionalState, Charset.forName("UTF-8"))) {
					writer.write(state.toString());
				}
				if (!SystemUtils.IS_OS_WINDOWS) {
					// Makes the file readable and writable by every user; IO errors here and above
					// are logged, not thrown.
					Files.setPosixFilePermissions(transitionalState, PosixFilePermissions.fromString("rw-rw-rw-"));
				}
			}
		} catch(IOException ioe) {
			log.error("unable to set transitional state", ioe);
		}
	}

	public String getLastTrackedState() {
		return lastTrackedState;
	}

	public void setLastTrackedState(String lastTrackedState) {
		this.lastTrackedState = lastTrackedState;
	}
	
	/**
	 * The current-port preference, when set and non-empty, wins over the port configured for the
	 * main Tomcat instance. A -1 port becomes an exception, which getStateFromServer turns into
	 * unknown.
	 */
	private static String getHttpPort() throws Exception {

		// First check for a transitional value
		PreferencesManager prefs = new PreferencesManager();
		final String transitionalPort = prefs.getDefaultPreference("jboss.http.port.current");
		if ((null != transitionalPort) && !"".equals(transitionalPort)) {
			return transitionalPort;
		}
		
		final int portNumber = TomcatConfigurator.getHttpPort(TomcatConfigurator.Instance.main);
		if (-1 == portNumber) {
			throw new Exception("No port found");
		}

		return Integer.toString(portNumber);
	}
}
