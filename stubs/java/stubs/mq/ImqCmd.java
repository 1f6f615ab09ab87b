// Stand-in for the message-queue command utility (imqcmd): "imqcmd -b host:port -u user
// {-p password | -passfile file} shutdown bkr [-f]" or "... query bkr". It logs in to the broker
// stand-in (see Broker for the wire format) and sends the request.
package stubs.mq;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class ImqCmd {

    public static void main(String[] args) throws Exception {
        String broker = "localhost:7676", user = null, password = null, command = "";
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("-b")) {
                broker = args[++i];
            } else if (a.equals("-u")) {
                user = args[++i];
            } else if (a.equals("-p")) {
                password = args[++i];
            } else if (a.equals("-passfile")) {
                Properties p = new Properties();
                Broker.load(p, new File(args[++i]));
                password = p.getProperty("imq.imqcmd.password");
            } else if (a.equals("-javahome") || a.equals("-jrehome")) {
                i++;
            } else if (!a.startsWith("-")) {
                command += (command.isEmpty() ? "" : " ") + a;
            }
        }
        // A missing user name or password ends the run with the usage text, while the real imqcmd
        // prompts for them; only these two requests are accepted.
        if (user == null || password == null || !(command.equals("shutdown bkr") || command.equals("query bkr"))) {
            System.out.println("usage: imqcmd -b host:port -u user {-p password | -passfile file} {shutdown|query} bkr");
            System.exit(1);
        }
        int colon = broker.lastIndexOf(':');
        try (Socket s = new Socket(broker.substring(0, colon), Integer.parseInt(broker.substring(colon + 1)))) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            out.write("LOGIN " + URLEncoder.encode(user, "UTF-8") + " " + URLEncoder.encode(password, "UTF-8") + "\n");
            // The shutdown is sent at once with or without -f, which is dropped as an unknown
            // option; the real tool asks for confirmation before shutting down a broker unless -f
            // is given.
            out.write((command.startsWith("shutdown") ? "SHUTDOWN" : "PING") + "\n");
            out.flush();
            String login = in.readLine(), reply = in.readLine();
            if (!"OK".equals(login) || !"OK".equals(reply)) {
                System.out.println("Error: the broker at " + broker + " refused: " + (!"OK".equals(login) ? login : reply));
                System.exit(1);
            }
            System.out.println(command.startsWith("shutdown") ? "Successfully shutdown the broker."
                    : "The broker at " + broker + " is running.");
        } catch (java.io.IOException e) {
            System.out.println("Error: cannot reach the broker at " + broker + ": " + e);
            System.exit(1);
        }
    }
}
