import com.sun.n1.sps.client.CommandManager;
import com.sun.n1.sps.client.CommandManagerBuilder;
import com.sun.n1.sps.model.host.Host;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Example of the Java client API: builds a CommandManager on a CLI installation, logs in and
 * prints the hosts. Not part of the product jar; compile and run it against the CLI's
 * lib/sps-api.jar:
 *   java -cp cli/lib/sps-api.jar:. ListHosts cli admin admin
 */
public class ListHosts {
    public static void main(String[] args) throws Exception {
        CommandManagerBuilder builder = new CommandManagerBuilder();
        builder.setCLIInstallationDir(new File(args[0]));
        builder.setTestConnection(true);
        CommandManager cm = builder.build();
        try {
            Map<String, Object> login = new HashMap<String, Object>();
            login.put("-u", args[1]);
            login.put("-p", args[2]);
            cm.execute("udb.login", login);
            Host[] hosts = (Host[]) cm.execute("hdb.h.la", new HashMap<String, Object>());
            for (int i = 0; i < hosts.length; i++) {
                System.out.println(hosts[i].getID() + "  " + hosts[i].getName());
            }
        } finally {
            cm.close();
        }
    }
}
