/*
 * Runs the device registration dialogue over a binary stream of ints and UTF strings.
 * processCommands reads one int command at a time and replies with a status, a drive list or the
 * result of a registration. It keeps going until an ack command closes the stream or an exception
 * ends the session. A successful registration writes an install config file and calls a
 * notification URL. Each entry point first checks isRegistered, which reads the stored node id,
 * and the static flags are shared by every caller.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

import lorlelin.webTop.client.apps.TheApp;

public class RegistrationLogic {
    public final static String INSTALL_CONF_PATH = "lorlelin_install.conf";

    /**
     * Set to true while a command session is running and reset afterwards whenever success is
     * false.
     */
    private static boolean processing = false;

    public static final String REGISTRATION_URL = "http://127.0.0.1/mio_update_reg.pl";

    public static final int REGISTRATION_TIMEOUT = 15000;

    /**
     * Set from outside through setUpdateInProgress and read when building the status reply.
     */
    private static boolean updateInProgress = false;

    // Reserved characters that are removed from device names
    private static char RESERVED_CHARS[] = { ' ', '`', '~', '!', '@', '#', '$',
            '^', '&', '*', '(', ')', '=', '+', '[', ']', '{', '}', '\\', '|',
            ';', ':', '\'', '"', ',', '<', '>', '/', '?' };

    public RegistrationLogic() {
    }

    /**
     * Opens an outgoing connection and runs the same command loop over it. The socket is closed
     * here only when processCommands returns normally.
     */
    public static void processSocket(String host, int port) {
        if (isRegistered()) {
            System.out
                    .println("Ignoring registration poll due to device already registered");
            return;
        }

        try {
            System.out
                    .println("NASDeviceRegistrationLogic.processRegistration Socket:"
                            + host + ":" + port);
            Socket socket = new Socket(host, port);

            RegistrationLogic.processCommands(socket.getInputStream(),
                    socket.getOutputStream());

            socket.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works on streams that are already connected. RegistrationServer calls it after the handshake
     * byte has been checked.
     */
    public static void processCommands(InputStream iStream, OutputStream oStream) {
        if (isRegistered()) {
            System.out
                    .println("Ignoring registration poll due to device already registered");
            return;
        }

        boolean success = false;
        processing = true;
        try {
            DataOutputStream dos = new DataOutputStream(oStream);
            DataInputStream dis = new DataInputStream(iStream);

            int cmd = 0;

            // The only normal exit is an ack command. Otherwise the loop ends when readInt throws,
            // for example an EOFException when the peer closes, and that exception is caught
            // below.
            do {
                cmd = dis.readInt();
                System.out.println("Got command: " + cmd);
                if (LanProtocol.isAck(cmd)) {
                    System.out.println("Executing command: close socket");
                    LanProtocol.writeClose(dos);
                    dos.close();
                    dis.close();
                    break;
                }

                // Status reply checks run in a fixed order. WAN down gives 54, then 42, then the
                // ifconfig text. An update in progress gives 53 and its percentage. Otherwise the
                // reply is 52 or 51, each followed by 42.
                if (cmd == 50) {
                    System.out.println("Executing command: request status");
                    // respond with registration status
                    if (!isWanUp()) {
                        // Send back some error
                        System.out.println("Responding: WAN Error");
                        dos.writeInt(54);
                        dos.writeInt(42);

                        String netInfo = ProcessRunner.execute("ifconfig",
                                10000);

                        // writeUTF throws if the encoded text is longer than 65535 bytes, and that
                        // ends the session.
                        dos.writeUTF(netInfo);
                    } else if (isUpdateInProgress()) {
                        // update in progress and we have the WAN
                        System.out
                                .println("Responding: version update in progress");
                        dos.writeInt(53);
                        int pctComplete = NasVersionUpdateManager.getInstance()
                                .getPercentComplete();
                        dos.writeInt(pctComplete);

                    } else if (success) {
                        // Was already registered
                        System.out
                                .println("Responding: registration already in progress");
                        dos
                                .writeInt(52);
                        dos.writeInt(42);
                    } else {
                        System.out.println("Responding: ready");
                        // Not busy
                        dos.writeInt(51);
                        dos.writeInt(42);
                    }
                } else if (cmd == 40) {
                    System.out.println("Executing command: directory list");
                    // respond with directory list
                    String[] dirs = ExternalNASDriveManager.getDriveList();

                    // A null drive list throws, which leaves the loop and ends the session without
                    // a reply.
                    if (dirs == null) {
                        throw new Exception("No directories found");
                    }

                    dos.writeInt(41);
                    // The list goes out as its count followed by one UTF string per entry, so an
                    // empty list is sent as just 0.
                    dos.writeInt(dirs.length);
                    for (int i = 0; i < dirs.length; i++) {
                        dos.writeUTF(dirs[i]);
                    }
                } else if (cmd == 42) {
                    System.out.println("Executing command: register");
                    // handle registration, and respond with status
                    String userName = dis.readUTF();
                    String password = dis.readUTF();
                    int deviceID = dis.readInt();
                    String name = dis.readUTF();
                    int targetDeviceID = dis.readInt();
                    String targetName = dis.readUTF();
                    // The target name also serves as the workgroup written to the config file.
                    String workgroup = targetName;

                    // call the registration logic
                    NodeRegistration regNode = new NodeRegistration(
                            TheApp.getTheApp().getSecurityServerURL());

                    // Registration, saving and submitting happen before anything is written or
                    // answered. If any of these steps throws, no config is written, no 43 is sent
                    // and the session ends.
                    regNode.registerNode(targetDeviceID, deviceID, userName,
                            password);
                    regNode.saveNodeMessage();
                    regNode.submitNodeInfo();

                    writeInstallConfig(userName, password, name, workgroup);

                    // 43 is sent only after the config file has been written.
                    dos.writeInt(43);

                    // Runs after the reply. Its failures are caught inside it and do not affect
                    // the session.
                    notifyRegistration();
                }
            } while (true);
        } catch (Exception ex) {
            System.out
                    .println("NASDeviceRegistrationLogic.processRegistration Exception: "
                            + ex);
        }

        // Reports isRegistered, meaning the stored node id, and not the local success flag.
        System.out
                .println("NASDeviceRegistrationLogic.processRegistration Done success: "
                        + isRegistered());

        if (!success) {
            processing = false;
        }
    }

    /** The setting nas.wanCheckUrl points the check at another address (a test's web tier). */
    public static boolean isWanUp() {
        // The WAN counts as up when the fetch returns any non-null string. The nas.wanCheckUrl
        // property replaces the default address.
        return new UrlFetcher(System.getProperty("nas.wanCheckUrl", "https://www.nasvendor.example"), 30000).fetchString() != null;
    }

    /**
     * Returns on the first reserved character it finds. For example, "My Box" gives true because
     * of the space. A null msg throws.
     */
    public static boolean containsSpecialChars(String msg) {
        for (int index = 0; index < RESERVED_CHARS.length; index++) {
            char c = RESERVED_CHARS[index];
            if (msg.indexOf(c) != -1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes every occurrence of each reserved character. For example, "My Box!" becomes "MyBox".
     */
    public static String stripSpecialChars(String msg) {
        for (int index = 0; index < RESERVED_CHARS.length; index++) {
            char c = RESERVED_CHARS[index];
            if (msg.indexOf(c) != -1) {
                msg = StringUtil.replaceAll(msg, c + "", "");
            }
        }

        return msg;
    }

    /**
     * Replaces any existing config file. A null workgroup is written as an empty value, the name
     * loses its reserved characters, and the user name is lowercased. The output is "Key = value"
     * lines followed by a blank line.
     */
    private static void writeInstallConfig(String userName, String password,
            String name, String workgroup) throws Exception {
        if (workgroup == null) {
            workgroup = "";
        }

        if (containsSpecialChars(name)) {
            name = stripSpecialChars(name);
        }

        String username = userName.toLowerCase();

        File file = new File(INSTALL_CONF_PATH);
        // Deleting first means no stale contents remain. A missing file is not an error here.
        file.delete();
        FileOutputStream out = new FileOutputStream(file);
        PrintWriter pw = new PrintWriter(out);

        // Write the properties to the file

        pw.println("Username = " + username);
        pw.println("Password = " + password);
        pw.println("Name = " + name);
        pw.println("Workgroup = " + workgroup);
        pw.println();
        // The flush pushes the lines to out before out is closed directly.
        pw.flush();

        out.close();
    }

    /**
     * Logs and swallows every failure, so the 43 reply already sent stands.
     */
    private static void notifyRegistration() {
        // make a call to the URL
        try {
            System.out
                    .println("Oxford being notified of registration by calling URL: "
                            + REGISTRATION_URL);
            UrlFetcher f = new UrlFetcher(REGISTRATION_URL, REGISTRATION_TIMEOUT);
            String response = f.fetchString();
            System.out.println("Got Registration Response from Oxford: "
                    + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isRegistered() {
        // A node id of -1, which is also the default when none is stored, means the device is not
        // registered.
        return (WebtopProperties.getInstance().getNodeID(-1) != -1);
    }

    public static boolean isUpdateInProgress() {
        return updateInProgress;
    }

    public static void setUpdateInProgress(boolean updateInProgress) {
        RegistrationLogic.updateInProgress = updateInProgress;
    }
}
