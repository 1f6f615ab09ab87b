package com.sun.directory.wps.mq;

import com.sun.directory.wps.config.MQParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A client session with the message-queue broker. The wire format is text lines in UTF-8:
 * "LOGIN user password" (both URL-encoded) answered by "OK" or "DENIED reason", then "PING"
 * answered by "OK", and "CLOSE" to end the session.
 */
public class MQClient {

    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 30000;
    private static final long PING_INTERVAL_MS = 30000;

    private Socket socket;
    private BufferedReader in;
    private Writer out;
    private Timer pingTimer;

    /**
     * Connects to the broker the parameters name and logs in with their user and password.
     * @throws MQClientException if the broker cannot be reached or refuses the login
     */
    public void initialize(MQParams params) throws MQClientException {
        String where = params.getBrokerHost() + ":" + params.getBrokerPort();
        String reply;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(params.getBrokerHost(),
                    Integer.parseInt(params.getBrokerPort())), CONNECT_TIMEOUT_MS);
            socket.setSoTimeout(READ_TIMEOUT_MS);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            reply = request("LOGIN " + URLEncoder.encode(params.getBrokerUser(), "UTF-8") + " "
                    + URLEncoder.encode(params.getBrokerPassword(), "UTF-8"));
        } catch (Exception e) {
            closeSocket();
            throw new MQClientException("Cannot connect to the broker at " + where + ": " + e, e);
        }
        if (!"OK".equals(reply)) {
            closeSocket();
            throw new MQClientException("The broker at " + where + " refused the login of "
                    + params.getBrokerUser() + ": " + reply);
        }
        pingTimer = new Timer(true);
        pingTimer.schedule(new PingMQTask(), PING_INTERVAL_MS, PING_INTERVAL_MS);
    }

    /** Ends the session. */
    public void close() throws MQClientException {
        if (pingTimer != null) {
            pingTimer.cancel();
        }
        if (socket == null || socket.isClosed()) {
            return;
        }
        try {
            synchronized (this) {
                out.write("CLOSE\n");
                out.flush();
            }
        } catch (IOException e) {
            throw new MQClientException("Failed to close the broker session: " + e, e);
        } finally {
            closeSocket();
        }
    }

    private synchronized String request(String line) throws IOException {
        out.write(line + "\n");
        out.flush();
        String reply = in.readLine();
        if (reply == null) {
            throw new IOException("The broker closed the connection.");
        }
        return reply;
    }

    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // Nothing more can be done with it.
        }
    }

    /** Keeps the session alive; a failed ping ends it. */
    class PingMQTask extends TimerTask {
        public void run() {
            try {
                if (!"OK".equals(request("PING"))) {
                    throw new IOException("ping refused");
                }
            } catch (IOException e) {
                cancel();
                closeSocket();
            }
        }
    }
}
