/*
 * Posts a byte request over a MIDP HttpConnection and returns the reply body as text. sendMessage
 * encodes the text, and transmit runs writeRequest, closes the output, then calls readResponse,
 * ending by closing the streams and the connection. writeRequest sets the headers and writes the
 * body in 1024-byte blocks; on an IOException it may switch to the backup URL and retry once for
 * each kind of failure. The target URL, the connection, both streams and both retry counters are
 * static, so every instance shares them. Only the state field, which tracks how far the current
 * exchange got, belongs to one instance.
 */
package app.sync;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpTransportAgent implements TransportAgent {

    // Values:
    public static String url;

    /**
     * backupUrl replaces the static url after the first connect or send failure, and that change
     * then holds for every instance; url is also overwritten by each constructor call.
     */
    private String backupUrl;
    private String userAgent;
    private boolean busy;
    private boolean forceCookies;

    // Static data:
    private static HttpConnection connection = null;
    /**
     * The open connection and its two streams live in static fields shared by all instances;
     * closeStreams and closeOutput close each one and set it back to null.
     */
    private static InputStream inputStream = null;
    private static DataOutputStream outputStream = null;
    /**
     * Only ever incremented and never reset, so across the life of the class only the first
     * connect failure and the first send failure get a retry; later ones throw TransportException
     * at once.
     */
    private static int connectRetries =0;
    private static int sendRetries =0;

    // Members:
    private int state = 0;

    // States
    private static final int CONNECTING = 0;
    /**
     * During one exchange state moves through CONNECTING, SENDING, RECEIVING and RECEIVED; the
     * catch in writeRequest uses it to tell a connect failure from a send failure, and transmit
     * checks for RECEIVED.
     */
    private static final int SENDING = 1;
    private static final int RECEIVING = 2;
    private static final int RECEIVED = 3;

    /**
     * Only url is checked, and a null url throws NullPointerException before any field changes.
     * The url goes into the static field, so it becomes the target for every instance; with a null
     * backupUrl no failover happens, and with a null userAgent a default User-Agent is built for
     * each request.
     */
    public HttpTransportAgent(String url,
            String backupUrl,
            String userAgent,
            String proxy,
            boolean cookies,
            boolean middleProxy) {
        // Assert values.
        if (url == null) {
            throw new NullPointerException(
                    "TransportAgent: request URL parameter is null"
                    );
        }
        // Initialize members.
        HttpTransportAgent.url = url;
        this.backupUrl = backupUrl;
        this.userAgent = userAgent;
        this.busy = false;
        this.forceCookies = false;
    }

    /**
     * Encodes message with charset, posts it and decodes the reply with the same charset. A null
     * charset means the platform default on the way out and UTF-8 on the way back.
     */
    public final String sendMessage(String message, String charset) {
        byte[] requestData;
        if (charset !=null){
            try {
                requestData = message.getBytes(charset);
            }catch (UnsupportedEncodingException ue){
                // Clearing charset makes the reply decode as UTF-8 as well, instead of with the
                // charset that just failed.
                charset = null;
                requestData = message.getBytes();
                ue.printStackTrace();
            }
        } else {
            requestData = message.getBytes();
        }
        // transmit returns the body, or null when reading hit an IOException, or throws
        // TransportException for connect, send and HTTP status failures.
        byte[]  requestResp = transmit(requestData);

        // Check the response data.
        if (requestResp == null){
            // A null body means readResponse caught an IOException, so it becomes a
            // TransportException here instead of being returned.
            String errorMsg = "Response data null";
            System.out.println(new StringBuffer().append("[sendMessage] ").
                    append(errorMsg).toString());
            throw new TransportException(errorMsg);
        }

        System.out.println(new StringBuffer().append("charset:").append(charset).toString());
        String response = null;
        try{
            // charset is non-null here only when encoding with it succeeded above, so the reply is
            // decoded the same way; the catch below falls back to the platform default.
            if (charset != null){
                response = new String(requestResp, charset);
            } else {
                response = new String(requestResp, "UTF-8");
            }
        }catch (UnsupportedEncodingException ue){
            System.out.println(new StringBuffer().append("Charset ").append(charset).append(" not supported. Using default").toString());
            response = new String(requestResp);
        }
        return response;
    }

    /**
     * Runs one exchange: write, close the output, read. The finally block closes the input, the
     * output and the connection on every path, including a TransportException from writeRequest or
     * readResponse, which is not caught here and reaches the caller.
     */
    private byte[] transmit(byte [] message) {
        // Connect and send.
        byte[] resp = null;
        try {
            writeRequest(message);
            // The request body stream is closed before the reply is read; closeStreams later finds
            // outputStream already null and skips it.
            closeOutput();
            resp = readResponse(null);

            // Both branches return resp. If state is not RECEIVED, readResponse caught an
            // IOException and returned the null that was passed in, so sendMessage will throw.
            if (state == RECEIVED) {
                // All means ok but the way we process the message is our
                // burden here, so from transport point it is ok. Pass to
                // caller to process.
                return resp;
            } else {
                // Fail. Since the transmission was broken it does not make
                // sense send it again.
                return resp;
            }
        } catch (IllegalArgumentException ex) {
            // Connector.open throws IllegalArgumentException for a malformed URL; it is rethrown
            // as TransportException so callers see one exception type.
            String msg = new StringBuffer().
                    append("HttpTransportAgent: invalid argument for connection --> ").
                    append(ex.toString()).
                    toString();
            System.out.println(msg);
            throw new TransportException(msg);
        } finally {
            // Close all I/O.
            closeStreams();
        }
    }

    /**
     * Opens the connection, sets the POST headers and writes the whole body, making at most two
     * passes of the loop. A success breaks out at once, so the body is sent once per call; a
     * failure is handled in the catch according to state, either by one recursive retry or by a
     * TransportException.
     */
    private void writeRequest(byte[] message) {
        for (int count = 0; count < 2; count++) {
            try {
                // Connect...
                state = CONNECTING;
                System.out.println(new StringBuffer().append("HttpTransportAgent url:").append(url).toString());
                connection = (HttpConnection) Connector.open(url,
                        Connector.READ_WRITE
                        );

                // Set up request with the recieved data
                int length = message.length;
                System.out.println(new StringBuffer().append("Length: ").append(length).toString());

                // A userAgent from the constructor wins; when it is null a value is built from the
                // microedition profile and configuration properties, and a missing property shows
                // up as the text null through StringBuffer.append.
                String agent = userAgent;
                String locale = System.getProperty("microedition.locale");
                if (agent == null) {
                    agent = new StringBuffer().
                            append("Profile/").
                            append(System.getProperty("microedition.profiles")).
                            append(" Configuration/").
                            append(System.getProperty("microedition.configuration")).
                            toString();
                }

                String type = "multipart/form-data";

                //setup connection
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Connection",
                        "Close");
                connection.setRequestProperty("Content-Type",
                        type);
                // Content-Length is the exact byte count of message as a decimal string, e.g. 2500
                // for a 2500-byte body.
                connection.setRequestProperty("Content-Length",
                        (new StringBuffer().append("").append(length)).toString());
                connection.setRequestProperty("User-Agent",
                        agent);
                connection.setRequestProperty("Device-Agent",
                        (new StringBuffer().append(System.getProperty("microedition.platform")).append(" ").
                        append(System.getProperty("microedition.profiles")).append(" ").
                        append(System.getProperty("microedition.configuration")).toString()));
                connection.setRequestProperty("Accept-Charset",
                        "UTF-8");

                if (forceCookies){
                    connection.setRequestProperty("x-omt-force-cookies","true");
                }

                // Content-Language is sent only when the platform reports a locale.
                if (locale != null) {
                    connection.setRequestProperty("Content-Language",
                            locale);
                }

                // Initiate streamming for transmission
                state = SENDING;
                // state is already SENDING here, so an IOException from openDataOutputStream or
                // from the writes below takes the send-retry branch.
                outputStream = connection.openDataOutputStream();

                System.out.println(new StringBuffer().append("StreamTransportAgent.writeRequest() ").append("message sent at attempt ").append(count + 1).append(", waiting for response.").toString());
                // The body goes out in full 1024-byte blocks, then one partial block. For 2500
                // bytes ncycles is 2, the blocks start at offsets 0 and 1024, sufixpos ends at
                // 2048 and the tail writes the last 452 bytes. For 1024 bytes there is one block
                // and no tail; for an empty body nothing is written before the flush.
                int sufixpos = 0;
                int ncycles = message.length / 1024;
                System.out.println(new StringBuffer().append("HttpTransportAgent.writeRequest() ").append("segments : ").append(ncycles).toString());
                for (int i = 1; i <= ncycles; i++) {
                    System.out.println(new StringBuffer().append("HttpTransportAgent.writeRequest() ").append("Going to write: ").append(sufixpos).append(" : ").append(i << 10).toString());
                    outputStream.write(message, sufixpos, 1024);
                    // sufixpos is updated after the write, so it holds the start of the next
                    // block; i << 10 is i times 1024.
                    sufixpos = i << 10;
                }
                if (message.length % 1024 != 0) {
                    System.out.println(new StringBuffer().append("HttpTransportAgent.writeRequest() ").append("write remaining : ").append(message.length - (ncycles << 10)).toString());
                    outputStream.write(message, ncycles << 10, message.length - sufixpos);
                }
                outputStream.flush();

                System.out.println(new StringBuffer().append("HttpTransportAgent.writeRequest() ").append("message sent at attempt ").append(count + 1).append(", waiting for response.").toString());
                // Leaves the loop after a complete write; without it the second pass would open a
                // new connection and send the body again.
                break;
            } catch (IOException ioe) {
                ioe.printStackTrace();
                // The failed attempt's streams and connection are closed before any retry, so the
                // recursive call starts with empty static fields.
                closeStreams();

                // state shows where the IOException came from: CONNECTING covers opening the
                // connection and setting the headers, SENDING covers opening the stream and
                // writing.
                if (state == CONNECTING) {
                    System.out.println(new StringBuffer().
                            append("[writeRequest.openConnection] Attempt n.").
                            append(count + 1).
                            append(" failed. Retrying...").
                            toString());
                    if (connectRetries==0){
                        // The first connect failure switches to backupUrl when one was given,
                        // and the change is kept for later requests because url is static.
                        if (backupUrl != null) {
                            url = backupUrl;
                        }
                        connectRetries++;
                        // The recursive call gets its own two-pass loop; connectRetries is now 1,
                        // so another connect failure inside it throws instead of recursing again.
                        writeRequest(message);
                        System.out.println(new StringBuffer().
                                append("chkConCount").
                                append(connectRetries).
                                toString());
                        // The retry has sent the request, so this pass must not send it again.
                        return;
                    }
                    // Reached on a connect failure once connectRetries is no longer zero; the
                    // exception leaves transmit after its finally block has run.
                    throw new TransportException("Network problem: Cannot send the request to the server");
                }
                if (state == SENDING) {
                    System.out.println(new StringBuffer().
                            append("[writeRequest] Attempt n.").
                            append(count + 1).
                            append(" failed. Retrying...").
                            toString());
                    // Same scheme as the connect branch with its own counter, so one connect retry
                    // and one send retry can both happen.
                    if (sendRetries==0){
                        if (backupUrl != null) {
                            url = backupUrl;
                        }
                        sendRetries++;
                        writeRequest(message);
                        System.out.println(new StringBuffer().
                                append("chkConCount1").
                                append(sendRetries).
                                toString());
                        return;
                    }
                    throw new TransportException("Network problem: Cannot send the request to the server");
                }
                continue;
            }
        }
    }

    /**
     * Reads the whole body and sets state to RECEIVED only on HTTP 200 with a completed
     * read. On IOException it logs and returns the argument unchanged; transmit passes null.
     */
    private byte[] readResponse(byte[] response) {
        // The read phase; state reaches RECEIVED only after the full body has been read with
        // status 200.
        state = RECEIVING;

        System.out.println(new StringBuffer().append("Encoding: ").append(connection.getEncoding()).toString());
        System.out.println(new StringBuffer().append("Type: ").append(connection.getType()).toString());

        try {

            inputStream = connection.openInputStream();

            System.out.println("[sendMessage] message received");

            // getLength gives -1 when the server sends no length; the value is only logged, since
            // the loop below reads to end of stream.
            long httpRespLen = connection.getLength();
            System.out.println(new StringBuffer().append("HttpResponse length: ").append(httpRespLen).toString());

            // Read response code
            int responseCode = connection.getResponseCode();
            System.out.println(new StringBuffer().append("[sendMessage] Http Code: ").append(responseCode).toString());

            // Invalid response otherwise
            if (responseCode != HttpConnection.HTTP_OK) {
                // A status other than 200 throws TransportException, which is not an IOException,
                // so it skips the catch below and leaves state at RECEIVING.
                System.out.println(new StringBuffer().append("Http error: code=[").
                        append(responseCode).
                        append("] msg=[").append(connection.getResponseMessage()).
                        append("]").toString());
                String errorCode = new StringBuffer().append(" Http error: code=[").
                        append(responseCode).
                        append("] msg=[").append(connection.getResponseMessage()).
                        append("]").toString();
                throw new TransportException(errorCode);
            } else {
                int ch = 0;
                // The bytes are kept as sent, so sendMessage decodes them with the charset it was
                // given.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                // Reads until read returns -1, copying each chunk of up to 1024 bytes, so a body
                // of any length is collected whatever getLength said.
                while ((ch = inputStream.read(buffer)) >= 0) {
                    bytes.write(buffer, 0, ch);
                }

                response = bytes.toByteArray();

                // This copy is decoded with the platform default encoding and used only for the
                // log.
                System.out.println(new StringBuffer().append("response data ").append(new String(response)).toString());

                state = RECEIVED;
                return response;
            }
        } catch (IOException ioe) {
            String errorCode = new StringBuffer().
                    append("HttpTransportAgent: error reading server response --> ").
                    append(ioe.toString()).
                    toString();
            System.out.println(errorCode);
        }
        return response;
    }

    /**
     * Closes the input stream, the output stream and the connection in that order, each in its own
     * try, so one failing close does not stop the others. A field is set to null only after its
     * close succeeds, so after a failing close it still holds the old object.
     */
    private void closeStreams() {
        // Close input stream
        if (inputStream != null) {
            try {
                inputStream.close();
                inputStream = null;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        // Close output stream
        closeOutput();
        // Close connection
        if (connection != null) {
            try {
                connection.close();
                connection = null;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Static because it touches only the static outputStream; calling it again after a successful
     * close does nothing, since the field is then null.
     */
    private static void closeOutput() {
        // Close output stream.
        if (outputStream != null) {
            try {
                outputStream.close();
                outputStream = null;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }
}
