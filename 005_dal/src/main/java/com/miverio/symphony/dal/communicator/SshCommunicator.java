/*
 * Opens an interactive shell over SSH with JSch, using the login, password, host, port and timeout
 * held by the parent class, and keeps the channel and its two streams as shared state.
 * createChannel connects a session, opens a "shell" channel on it, wraps its output in a
 * PrintStream and reads the welcome text. internalSend writes one newline-ended command and reads
 * the reply from the same input stream. destroyChannel closes both streams, disconnects the
 * channel and its session and clears the fields. A rejected login becomes a FailedLoginException,
 * and a signature error gets one more connect attempt.
 */
package com.miverio.symphony.dal.communicator;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.InputStream;
import java.io.PrintStream;
import java.security.SignatureException;

import javax.security.auth.login.FailedLoginException;

/**
 * Manages a Shell connection over the SSH protocol
 *
 */
public class SshCommunicator extends ShellCommunicator {
	private Channel channel;
	private PrintStream commandStream;
	private InputStream responseStream;
	private static final int DEFAULT_SSH_PORT = 22;

	private String protocol = "ssh";

	public SshCommunicator()
	{
	}
	
	public void setPort(final int port)
	{
		// Zero or a negative value falls back to the default: setPort(0) stores 22, while
		// setPort(2222) stores 2222.
		if (port > 0)
			super.setPort(port);
		else
		{
			if(logger.isDebugEnabled())
				logger.debug("SSH port is not configured - provided value: " + port + 
						". Using default value: " + DEFAULT_SSH_PORT);
			super.setPort(DEFAULT_SSH_PORT);
		}
	}

	public String getProtocol() {
		return protocol;
	}

	/**
	 * Allowed only before init; internalInit then turns null into "ssh" and rejects anything that
	 * is not "ssh" in any letter case.
	 */
	public void setProtocol(String protocol) {
		if (super.isInitialized()) {
			throw new IllegalStateException("Cannot change properties after init() was called");
		}
		this.protocol = protocol;
	}

	@Override
	protected void createChannel() throws Exception
	{
		// Enables the retry so that a single signature failure gets a second connect attempt.
		createChannel(true);
	}

	@Override
	protected void destroyChannel() {
		// Each close has its own try, so a failure on one stream still lets the other stream, the
		// channel and the session be released. The fields are cleared so isChannelConnected
		// reports false and a second call does nothing.
		if(null != channel) {
			if(null != commandStream) {
				try {
					commandStream.close();
				} catch(Exception e) {
					if(logger.isDebugEnabled())
						logger.debug("DEBUG - SSH client exception thrown while closing " +
								"command stream to host: " + host, e);
				}
				commandStream = null; 
			}
			if(null != responseStream) {
				try {
					responseStream.close();
				} catch(Exception e) {
					if(logger.isDebugEnabled())
						logger.debug("DEBUG - SSH client exception thrown while closing " +
								"response stream to host: " + host, e);
				}
				responseStream = null;
			}
			if(channel.isConnected()) {
				channel.disconnect();
			}
			try {
				// No session field is kept, so the session is reached through the channel and
				// disconnected as well to drop the underlying connection.
				final Session session = channel.getSession();
				if(null != session && session.isConnected()) {
					session.disconnect();
				}
			} catch(Exception e) {
				if(logger.isDebugEnabled())
					logger.debug("DEBUG - SSH client exception thrown while " +
							"disconnecting host: " + host + ".  Error:" + e.getMessage());
			}
			channel = null;
			if(logger.isDebugEnabled())
				logger.debug("DEBUG - SSH client disconnected host: " + host + " successfully");
		}
	}

	@Override
	protected String internalSend(String command) throws Exception {
		// "ls" is sent as "ls\n"; a command that already ends with a newline is sent unchanged.
		if(!command.endsWith("\n")) {
			command += "\n";
		}
		commandStream.print(command);
		if(logger.isDebugEnabled())
			logger.debug("DEBUG - SSH client sending text \"" + command + "\" to host " + host + ", read should be next.");
		// The command is passed to read along with the stream carrying the host's reply.
		return read(command, responseStream);
	}

	@Override
	protected boolean isChannelConnected()
	{
		return null != channel && channel.isConnected();
	}

	protected void internalInit() throws Exception {
		super.internalInit();
		if (protocol == null) {
			protocol = "ssh";
		} else if (!"ssh".equalsIgnoreCase(protocol)){
			throw new IllegalStateException("Invalid protocol property: "+ protocol + " (must be ssh)");
		}
	}
	
	private void createChannel(boolean retryOnError) throws Exception {
		// Let's open a SSH channel.
		try
		{
			// A fresh JSch and session are built on each attempt, so a retry shares no state with
			// the failed attempt.
			final JSch jsch = new JSch();
			final Session session = jsch.getSession(login, host, port);
			session.setPassword(password);
			session.setConfig("StrictHostKeyChecking", "no");
			session.setTimeout(timeout);
			if(logger.isDebugEnabled())
				logger.debug("DEBUG - SSH client connecting to " + host + " on port " + port + " with a timeout of " +
						timeout);
			session.connect(timeout);

			if(!session.isConnected()) {
				if(logger.isDebugEnabled())
					logger.debug("DEBUG - SSH client could not connect a session to " + host);
				throw new RuntimeException("Could not connect session.");
			}

			channel = session.openChannel("shell");
			// The input stream is taken before connect so output the shell sends as soon as it
			// opens is not missed.
			responseStream = channel.getInputStream();
			channel.connect(timeout);

			// Make sure we're connected.
			if(!channel.isConnected()) {
				if(logger.isDebugEnabled())
					logger.debug("DEBUG - SSH client could not open a channel to " + host);
				throw new RuntimeException("Could not connect channel.");
			}

			// Autoflush makes print flush as soon as the text contains a newline, and internalSend
			// always appends one.
			commandStream = new PrintStream(channel.getOutputStream(), true);

			// Read the welcome screen information.
			read(null, responseStream);
		}
		catch(Exception e)
		{
			if(logger.isDebugEnabled())
				logger.debug("DEBUG - SSH client exception thrown while connecting to " + host, e);

			if(e instanceof JSchException)
			{
				// The JSch message is compared exactly; "Auth fail" or "Auth cancel" becomes a
				// FailedLoginException with the original kept as its cause.
				final String errorMessage = e.getMessage();
				if("Auth cancel".equals(errorMessage) || "Auth fail".equals(errorMessage))
				{
					final FailedLoginException authException = new FailedLoginException("Login failed. Check credentials and try again.");
					authException.initCause(e);
					throw authException;
				}
				// Retry once if the failure was caused by a signature error.
				else if(retryOnError && e.getCause() instanceof SignatureException)
				{
					// Passing false limits the work to two attempts in total; a second signature
					// error is rethrown.
					createChannel(false);
					return;
				}
			}

			// Rethrow if it's not an exception that we are able to handle.
			throw e;
		}

		// The retry path returns before this line, because its nested call has already logged its
		// own success.
		if(logger.isDebugEnabled())
			logger.debug("DEBUG - SSH client connected to host: " + host + " successfully");
	}
}
