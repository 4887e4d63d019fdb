package dalveza.portfolio.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.SystemUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Java interface to the native agent process. A NativeAgent object holds a persistent connection
 * (socket) to the agent process. After reading and writing an interaction, the socket connection is kept
 * alive for reuse later. A pool keeps track of available agent connections. Methods are available to
 * start and stop watching folders, resolve paths etc.
 */
public class NativeAgent
{
    public static class FolderOptions
    {
        public FolderOptions()
        {}

        /**
         * A null identifier is stored as given; the no-argument constructor uses the empty string.
         */
        public FolderOptions (boolean scanOnlyOnce, String identifier)
        {
            this.scanOnlyOnce = scanOnlyOnce;
            this.identifier = identifier;
        }

        public boolean scanOnlyOnce = false;
        public String identifier = "";
    }

    /**
     * Initializes the native agent subsystem. Must be called on startup of an application
     * to properly set the agent's port. Defaults to 2903.
     * @param port The port to connect to the native agent process on.
     */
    public static void initialize( int port )
    {
        NativeAgent.port = port;
    }

    /**
     * Constants for the native agent command types.
     */
    public static final String kCommand_Noop = "noop";
    public static final String kCommand_ShutdownControl = "shutdown control";
    public static final String kCommand_ResolvePath = "resolve path";
    public static final String kCommand_GetBestInternalPath = "get best internal path";
    public static final String kCommand_GetVolumeDiskSpace = "get volume disk space";
    public static final String kCommand_StartWatchingFolder = "start watching folder";
    public static final String kCommand_StopWatchingFolder = "stop watching folder";
    public static final String kCommand_GetFolderTree = "get folder tree";
    public static final String kCommand_GetChangesForFolder = "get changes for folder";
    public static final String kCommand_GetFileCreationDate = "get file creation date";

    /**
     * Key constants for the native agent requests.
     */
    public static final String kRequestKey_Command = "command";
    public static final String kRequestKey_Parameters = "parameters";
    public static final String kRequestKey_Path = "path";
    public static final String kRequestKey_ClientId = "clientId";
    public static final String kRequestKey_RefCount = "refCount";
    public static final String kRequestKey_ChangeNumber = "changeNumber";
    public static final String kRequestKey_ScanOnlyOnce = "scanOnlyOnce";
    public static final String kRequestKey_ScannerIdentifier = "scannerIdentifier";

    /**
     * Key constants for the native agent response.
     */
    public static final String kResponseKey_VersionGuid = "versionGuid";
    public static final String kResponseKey_Flags = "f";
    public static final String kResponseKey_Files = "fi";
    public static final String kResponseKey_Folders = "fo";
    public static final String kResponseKey_Name = "n";
    public static final String kResponseKey_Found = "found";
    public static final String kResponseKey_ChangeNumber = "changeNumber";
    public static final String kResponseKey_ChangesArray = "changes";
    public static final String kResponseKey_ChangeType = "t";
    public static final String kResponseKey_Path = "p";
    public static final String kResponseKey_Modified = "m";
    public static final String kResponseKey_TimeOfChange = "r";
    public static final String kResponseKey_Path2 = "p2";
    public static final String kResponseKey_Size = "size";
    public static final String kResponseKey_CompletelyScanned = "completelyScanned";
    public static final String kResponseKey_CreationDate = "creationDate";

    /**
     * Initiates the connection to the native agent process.
     * @throws IOException
     */
    private void connect() throws IOException
    {
        try {
            // Only the local loopback address is used, on the port set by initialize().
            socket = new Socket ("127.0.0.1", port);
            in = socket.getInputStream ();
            out = socket.getOutputStream ();
        } catch ( IOException ioe ) {
            // The exception is logged and rethrown, so the caller still sees the failure.
            log.error( "Failed to create the native agent socket. The port is unavailable!" );
            throw ioe;
        }
    }

    /**
     * Closes the streams of the native agent connection.
     */
    private void disconnect()
    {
        // Each stream is closed in its own try so a failure closing one does not skip the other.
        try {
            if (out != null) out.close();
        } catch (IOException e)
        {
            log.error( "error closing native agent output stream", e );
        }
        try
        {
            if (in != null) in.close();
        } catch (IOException e)
        {
            log.error("error closing native agent input stream", e);
        }
    }

    private boolean error() { return error; }
    private void error(boolean error) { this.error = error; }
    boolean error = false;

    /**
     * Reads the length of a result sent by the native agent.
     *
     * The length is sent as text, terminated by a newline ('\n') or a space.
     *
     * @param in
     * @return length of the result
     * @throws IOException if the stream ends before the length is complete
     */
    private static int readResultLength(InputStream in) throws IOException
    {
        // The length header is read one byte at a time so that no byte of the message body is
        // consumed.
        int result = 0;
        int kMaxResultLengthStringSize = 32;
        byte[] acc = new byte[kMaxResultLengthStringSize];

        int totalBytes = 0;

        while (true)
        {
            // The header may hold at most 32 bytes including the terminator; a longer header would
            // overrun the buffer.
            int bytesRead = in.read(acc, totalBytes, 1);
            byte b = acc[totalBytes];
            // The terminator is checked before the read count, so a byte left from an earlier
            // iteration is never tested: each slot is fresh.
            if (b == '\n' || b == ' ')
            {
                break;
            }
            else if (bytesRead <= 0)
            {
                throw new IOException("invalid result length");
            }
            totalBytes += bytesRead;
        }

        String resultLengthString = new String(acc, 0, totalBytes, "UTF-8");
        // Integer.valueOf throws NumberFormatException on a non-numeric or empty header, which is
        // not an IOException.
        result = Integer.valueOf(resultLengthString);
        return result;
    }

    /**
     * Sends a request to the native agent and receives a response.
     * @param message A string containing a JSON object as per the protocol specified by the native agent.
     * @return A string containing a JSON object as per the protocol specified by the native agent.
     * @throws IOException
     */
    private String sendRequestAndReceiveResponse(String message) throws IOException
    {
        byte[] messageBytes = message.getBytes("UTF-8");
        // The request is framed as its byte length in decimal text plus a newline, then the UTF-8
        // bytes; e.g. "{}" is sent as "2\n{}".
        String header = messageBytes.length + "\n";
        out.write(header.getBytes("UTF-8"));
        out.write(messageBytes);

        int resultLength = readResultLength(in);

        int kDefaultBufferSize = 0x40000; // 256KB.
        // The buffer is capped at 256KB; larger responses are read in several passes.
        int kBufferSize = resultLength < kDefaultBufferSize ? resultLength : kDefaultBufferSize;

        byte[] buf = new byte[kBufferSize];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        while (baos.size() < resultLength)
        {
            // One read may return less than the buffer or overshoot into a next message is not
            // expected, since the agent answers one request at a time.
            int bytesRead = in.read(buf);
            if (bytesRead <= 0)
            {
                // Stream ended early; the length check below reports it.
                break;
            }
            baos.write(buf, 0, bytesRead);
        }

        // Both a short stream and excess bytes are reported here as a protocol error.
        if (baos.size() != resultLength)
        {
            throw new IOException("message protocol error - inaccurate message length");
        }

        return new String(baos.toByteArray(), "UTF-8");
    }

    /**
     * Common method called by every other method to send things off to the native agent
     * process. Several derivative methods use it more-or-less directly.
     * @param request A string containing a JSON object as per the protocol specified by the native agent.
     * @return A JSON response object.
     * @throws IOException
     * @throws JSONException
     */
    public static JSONObject sendNativeAgentRequestReturnJSON( String request ) throws IOException, JSONException {
        return new JSONObject( sendNativeAgentRequest( request ) );
    }

    /**
     * Helper method to send a message to the native agent and return the string response.
     * Calls Pool.instance().acquireNativeAgent() and Pool.instance().releaseNativeAgent(agent) under the hood.
     * @param request
     * @return the response string.
     * @throws IOException
     */
    public static String sendNativeAgentRequest( String request ) throws IOException {
        NativeAgent agent = null;
        try {
            agent = Pool.instance().acquireNativeAgent();
            // Each acquired agent is used by one thread at a time, so its socket carries one
            // request and response pair.
            return agent.sendRequestAndReceiveResponse( request );
        } catch ( IOException ioe ) {
            if ( null != agent ) {
                // Marking the agent as failed makes the release below close it instead of
                // returning it to the pool.
                agent.error(true);
            } else {
                log.error( "The native agent is null, and releaseNativeAgent() would not release." );
            }
            throw ioe;
        } finally {
            // Release runs on success and failure alike; a null agent is ignored by the pool.
            Pool.instance().releaseNativeAgent( agent );
        }
    }

    /**
     * Helper function to add folder options to a JSON parameter section.
     * @param fo
     * @param params
     * @throws JSONException
     */
    public static void addFolderOptionsToParams( FolderOptions fo, JSONObject params ) throws JSONException {
        // A null options object adds no keys, leaving the agent's defaults.
        if ( null != fo ) {
            params.put( kRequestKey_ScanOnlyOnce, fo.scanOnlyOnce );
            params.put( kRequestKey_ScannerIdentifier, fo.identifier );
        }
    }

    /**
     * Helper to ensure well-formed requests.
     * @param command
     * @return a request with the command and an empty parameters object.
     * @throws JSONException
     */
    public static JSONObject makeJsonRequestForNativeAgent (String command ) throws JSONException {
        JSONObject request = new JSONObject();
        request.put( kRequestKey_Command, command);

        JSONObject params = new JSONObject();
        request.put( kRequestKey_Parameters, params);

        return request;
    }

    /**
     * Resolves the path through the native agent. On Linux the path is returned unchanged.
     * @param inPath
     * @return the resolved path.
     * @throws IOException
     */
    public static String resolvePath( String inPath ) throws IOException, JSONException {
        // On Linux the agent is not asked, so no connection is made.
        if ( SystemUtils.IS_OS_LINUX )
            return inPath;
        JSONObject request = makeJsonRequestForNativeAgent( kCommand_ResolvePath );
        JSONObject params = request.getJSONObject(kRequestKey_Parameters);
        params.put( kRequestKey_Path, inPath);
        JSONObject jsonResponse = sendNativeAgentRequestReturnJSON( request.toString() );
        return jsonResponse.getString( kRequestKey_Path);
    }

    /**
     * Asks the native agent for the best internal form of the given path.
     * @param inPath
     * @return the path returned by the agent.
     * @throws IOException
     */
    public static String getBestInternalPath( String inPath ) throws IOException, JSONException {
        JSONObject request = makeJsonRequestForNativeAgent(kCommand_GetBestInternalPath);
        JSONObject params = request.getJSONObject(kRequestKey_Parameters);
        params.put( kRequestKey_Path, inPath);
        JSONObject jsonResponse = sendNativeAgentRequestReturnJSON( request.toString() );
        return jsonResponse.getString( kRequestKey_Path);
    }

    /**
     * Get the free space of the volume containing the folder path provided.
     * @param inPath Points to the path for a particular volume.
     * @return the free space of the volume, in bytes, if it can be determined.
     * @throws IOException
     * @throws org.json.JSONException
     */
    public static long getVolumeDiskspace( String inPath ) throws IOException, JSONException {
        JSONObject request = makeJsonRequestForNativeAgent( kCommand_GetVolumeDiskSpace );
        JSONObject params = request.getJSONObject(kRequestKey_Parameters);
        params.put( kRequestKey_Path, inPath);
        JSONObject jsonResponse = sendNativeAgentRequestReturnJSON( request.toString() );
        // The size arrives as a string and is parsed here; a non-numeric value throws
        // NumberFormatException.
        return Long.valueOf(jsonResponse.getString( kResponseKey_Size));
    }

    /**
     * Asks the native agent to start watching a folder.
     * This call should be matched with a corresponding stopWatchingFolder() call that references the same folder.
     * @param path The path of the folder to check
     * @return The client id the agent assigned to this watch
     * @throws IOException
     */
    public static String startWatchingFolder(String path, FolderOptions fo) throws IOException, JSONException {
        JSONObject request = makeJsonRequestForNativeAgent( kCommand_StartWatchingFolder );
        JSONObject params = request.getJSONObject( kRequestKey_Parameters );
        params.put( kRequestKey_Path, path );
        // An empty client id is sent so the agent assigns one, which is returned for use with
        // stopWatchingFolder().
        params.put( kRequestKey_ClientId, "" );
        addFolderOptionsToParams( fo, params );
        JSONObject jsonResponse = sendNativeAgentRequestReturnJSON( request.toString() );
        return jsonResponse.getString( kRequestKey_ClientId );
    }

    /**
     * Asks the native agent to stop watching a folder.
     * @param path The path of the folder
     * @param clientId The client id returned by startWatchingFolder()
     * @throws IOException
     */
    public static void stopWatchingFolder(String path, FolderOptions fo, String clientId) throws IOException, JSONException {
        JSONObject request = makeJsonRequestForNativeAgent( kCommand_StopWatchingFolder );
        JSONObject params = request.getJSONObject(kRequestKey_Parameters);
        params.put( kRequestKey_Path, path );
        params.put( kRequestKey_ClientId, clientId );
        addFolderOptionsToParams( fo, params );
        sendNativeAgentRequestReturnJSON( request.toString() );
    }

    /**
     * Determines the creation date of a file, if possible. The caller deals with formatting as seems appropriate.
     * @param path: The path of the file.
     * @return the creation date as reported by the native agent.
     * @throws IOException
     */
    public static long getFileCreationDate(String path) throws IOException, JSONException {
        JSONObject request = makeJsonRequestForNativeAgent( kCommand_GetFileCreationDate );
        JSONObject params = request.getJSONObject(kRequestKey_Parameters);
        params.put( kRequestKey_Path, path );
        JSONObject jsonResponse = sendNativeAgentRequestReturnJSON( request.toString() );
        return jsonResponse.getLong( kResponseKey_CreationDate);
    }

    /**
     * Empties the pool of agent connections, closing each connection.
     */
    public static void emptyPool() {
        Pool.instance().empty();
    }

    /**
     * The default port for the native agent.
     */
    public static final int DEFAULT_PORT = 2903;
    /**
     * Static and shared by all connections; set by initialize() before the first connection is
     * made.
     */
    private static int port = DEFAULT_PORT;

    private Socket socket;
    private InputStream in;
    private OutputStream out;

    /**
     * Internal static class that holds instances of NativeAgent objects and their
     * connections, and supports acquiring and releasing objects for use by the
     * calling code. This is a singleton.
     */
    private static class Pool {
        private static Pool inst = new Pool();

        private static Pool instance () {
            return inst;
        }

        private Set<NativeAgent> agents = new HashSet<NativeAgent> ();

        public synchronized NativeAgent acquireNativeAgent () throws IOException
        {
            NativeAgent result = null;
            // An idle pooled connection is reused if one exists; otherwise a new one is opened
            // while the pool lock is held.
            if (!agents.isEmpty ()) {
                result = agents.iterator ().next ();
                agents.remove (result);
            }
            else {
                result = new NativeAgent();
                result.connect();
            }
            return result;
        }

        /**
         * Not synchronized itself; only the add to the set takes the lock, and a failed agent is
         * closed outside it.
         */
        public void releaseNativeAgent (NativeAgent agent)
        {
            if (null != agent) {
                if (agent.error ()) {
                    agent.disconnect();
                }
                else {
                    addToPool (agent);
                }
            }
        }

        private synchronized void addToPool (NativeAgent agent) {
            agents.add(agent);
        }

        public synchronized void empty ()
        {
            // Closes every idle connection; agents acquired at this time are not in the set and
            // return later through release.
            for (NativeAgent agent : agents) {
                agent.disconnect();
            }
            agents.clear();
        }
    }

    private static final Logger log = LoggerFactory.getLogger (NativeAgent.class);
}
