/*
 * Runs one shared scenario against SshCommunicator and TelnetCommunicator, each backed by an
 * in-process loopback server that imitates a device shell. Both servers answer command lines
 * through answer(). configure() sets the success list to OK> and the error list to ERR>, so the
 * prompt at the end of the output tells the communicator how a command ended.
 * sendCommandsAndFailLogin runs its steps in a fixed order: connect, send, disconnect, reconnect
 * on send, interrupt, then a refused login, destroying each communicator when it is done.
 */
package com.miverio.symphony.dal.communicator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miverio.symphony.api.dal.dto.control.ConnectionState;
import com.miverio.symphony.api.dal.error.CommandFailureException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import javax.security.auth.login.FailedLoginException;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.Test;

class ShellCommunicatorTest {

    /**
     * Both prompts end with a space and come straight after each answer, with no newline after
     * them.
     */
    private static final String PROMPT = "OK> ";
    private static final String ERROR_PROMPT = "ERR> ";

    /** The device's answer to one command line: its output, then the prompt */
    private static String answer(String line) {
        // wait gets no output at all, so no prompt ever arrives and the client keeps waiting. The
        // interrupt step depends on this.
        if ("wait".equals(line.trim())) {
            return "";
        }
        // For example, show status yields CRLF, result of show status, CRLF, then OK>, while bad
        // yields unknown command followed by ERR>.
        return "bad".equals(line.trim()) ? "\r\nunknown command\r\n" + ERROR_PROMPT : "\r\nresult of " + line.trim() + "\r\n" + PROMPT;
    }

    /** A device shell: a banner with the prompt, then an answer to each line */
    static class DeviceShell implements Command, Runnable {
        private InputStream in;
        private OutputStream out;
        private ExitCallback exitCallback;

        @Override
        public void setInputStream(InputStream in) {
            this.in = in;
        }

        @Override
        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void setErrorStream(OutputStream err) {
        }

        @Override
        public void setExitCallback(ExitCallback callback) {
            this.exitCallback = callback;
        }

        @Override
        public void start(ChannelSession channel, Environment env) {
            // The shell runs on its own thread, so start returns while the session keeps reading
            // input.
            new Thread(this).start();
        }

        @Override
        public void run() {
            try {
                // The banner ends with the prompt, and over SSH that prompt is what the login
                // success list matches.
                out.write(("Welcome\r\n" + PROMPT).getBytes(StandardCharsets.UTF_8));
                out.flush();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    out.write(answer(line).getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (Exception e) {
                // session closed
            }
            // Exit is reported whether input ended or the session failed, so the channel can
            // close.
            exitCallback.onExit(0);
        }

        @Override
        public void destroy(ChannelSession channel) {
        }
    }

    private static <T extends ShellCommunicator> T configure(T communicator, int port, String password) {
        communicator.setHost("127.0.0.1");
        communicator.setPort(port);
        communicator.setLogin("admin");
        communicator.setPassword(password);
        // The timeout of 3000 ms is far longer than the 300 ms after which the scenario interrupts
        // the pending send.
        communicator.setTimeout(3000);
        communicator.setCommandSuccessList(Collections.singletonList(PROMPT));
        communicator.setCommandErrorList(Collections.singletonList(ERROR_PROMPT));
        // The OK> prompt appears both after the SSH banner and after a telnet login, so the same
        // text marks a successful login.
        communicator.setLoginSuccessList(Collections.singletonList(PROMPT));
        return communicator;
    }

    private static void sendCommandsAndFailLogin(ShellCommunicator communicator, ShellCommunicator wrongPassword) throws Exception {
        communicator.init();
        communicator.connect();
        assertEquals(ConnectionState.Connected, communicator.getConnectionStatus().getConnectionState());
        // The output is expected to end with the result line followed by the success prompt.
        assertTrue(communicator.send("show status").endsWith("result of show status\r\n" + PROMPT));
        // bad ends with the error prompt, which the error list turns into CommandFailureException.
        assertThrows(CommandFailureException.class, () -> communicator.send("bad"));
        communicator.disconnect();
        assertEquals(ConnectionState.Disconnected, communicator.getConnectionStatus().getConnectionState());
        // a send after disconnect connects again
        assertTrue(communicator.send("show again").contains("result of show again"));
        // an interrupt while waiting for the answer is thrown, not sent again
        Thread waiting = Thread.currentThread();
        // This thread interrupts the test thread after 300 ms, while the test thread is blocked in
        // send("wait"), which never receives a prompt.
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            waiting.interrupt();
        }).start();
        assertThrows(InterruptedException.class, () -> communicator.send("wait"));
        communicator.destroy();

        wrongPassword.init();
        // A wrong password must fail the connect and leave the state Failed. SSH rejects the
        // password outright, while the telnet server asks for the login again.
        assertThrows(FailedLoginException.class, wrongPassword::connect);
        assertEquals(ConnectionState.Failed, wrongPassword.getConnectionStatus().getConnectionState());
        wrongPassword.destroy();
    }

    @Test
    void sshLogsInSendsAndRefusesAWrongPassword() throws Exception {
        // Port 0 gives a free port, read back through getPort after start, and the host key is
        // generated when needed.
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Only user admin with password secret is accepted.
        sshd.setPasswordAuthenticator((user, password, session) -> "admin".equals(user) && "secret".equals(password));
        sshd.setShellFactory(channel -> new DeviceShell());
        sshd.start();
        try {
            sendCommandsAndFailLogin(configure(new SshCommunicator(), sshd.getPort(), "secret"),
                    configure(new SshCommunicator(), sshd.getPort(), "wrong"));
        } finally {
            sshd.stop(true);
        }
    }

    @Test
    void telnetLogsInSendsAndRefusesAWrongPassword() throws Exception {
        // Each accepted connection gets its own thread, so an earlier session still open does not
        // block a reconnect.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            Thread acceptor = new Thread(() -> {
                // The loop ends when closing the socket at the end of the try makes accept throw.
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        new Thread(() -> serveTelnet(socket)).start();
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            acceptor.start();
            sendCommandsAndFailLogin(configure(new TelnetCommunicator(), server.getLocalPort(), "secret"),
                    configure(new TelnetCommunicator(), server.getLocalPort(), "wrong"));
        }
    }

    /** A device with Login and Password prompts; a wrong password asks for the login again */
    private static void serveTelnet(Socket socket) {
        try (Socket s = socket) {
            OutputStream out = s.getOutputStream();
            // ISO-8859-1 maps each byte to exactly one character in both directions.
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            boolean loggedIn = false;
            while (!loggedIn) {
                // The Login and Password prompts carry no trailing newline or colon.
                out.write("Welcome\r\nLogin".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String user = reader.readLine();
                out.write("Password".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String password = reader.readLine();
                // Both lines must match exactly. Anything else loops back to the banner and the
                // Login prompt.
                loggedIn = Arrays.asList("admin", "secret").equals(Arrays.asList(user, password));
            }
            // The OK> prompt is sent only after a correct login.
            out.write(("\r\n" + PROMPT).getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            String line;
            while ((line = reader.readLine()) != null) {
                out.write(answer(line).getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
        } catch (Exception e) {
            // connection closed
        }
    }
}
