// Stand-in for the message-queue user manager (imqusermgr): keeps the local user file of a broker
// instance ($IMQ_VARHOME/instances/<name>/etc/passwd, lines "user:sha-256 of password:group").
// "imqusermgr add -u user -p password [-g group] [-i instance]", "delete -u user [-i instance]",
// "list [-i instance]".
package stubs.mq;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class UserMgr {

    public static void main(String[] args) throws Exception {
        String cmd = args.length > 0 ? args[0] : "", user = null, password = null, group = "user", name = "imqbroker";
        for (int i = 1; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "-u": user = args[i + 1]; break;
                case "-p": password = args[i + 1]; break;
                // Any group name is written to the file as given, whereas the real imqusermgr
                // accepts only admin, user or anonymous.
                case "-g": group = args[i + 1]; break;
                case "-i": name = args[i + 1]; break;
                default: break;
            }
        }
        File f = new File(Broker.varHome(), "instances/" + name + "/etc/passwd");
        if (!f.isFile()) {
            System.out.println("Error: no user file " + f + "; start the broker instance once first.");
            System.exit(1);
        }
        List<String> lines = new ArrayList<>(Files.readAllLines(f.toPath()));
        if (cmd.equals("list")) {
            lines.forEach(l -> System.out.println(l.split(":")[0] + "\t" + l.split(":")[2]));
            return;
        }
        if (user == null || !(cmd.equals("delete") || (cmd.equals("add") && password != null))) {
            System.out.println("usage: imqusermgr {add -u user -p password [-g group] | delete -u user | list} [-i instance]");
            System.exit(1);
        }
        final String u = user;
        // Delete removes the user without asking, whereas the real tool asks for confirmation
        // unless -f is given.
        boolean existed = lines.removeIf(l -> l.startsWith(u + ":"));
        if (cmd.equals("add")) {
            if (existed) {
                System.out.println("Error: user " + user + " already exists.");
                System.exit(1);
            }
            lines.add(user + ":" + Broker.hash(password) + ":" + group);
        } else if (!existed) {
            System.out.println("Error: no user " + user + ".");
            System.exit(1);
        }
        Files.write(f.toPath(), lines);
        System.out.println("User repository for broker instance " + name + " updated.");
    }
}
