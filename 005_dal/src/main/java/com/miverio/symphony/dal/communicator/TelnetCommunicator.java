/*
 * Connects with the Apache Commons Net TelnetClient, registers any configured option handlers,
 * then drives a prompt-based login before commands are sent. login reads output repeatedly and
 * answers the login and password prompts, which it recognises by the end of the text, until a
 * reply ends with neither. Commands are written with CRLF line endings and their reply is read
 * from the client's input stream. The prompt, protocol and option-handler properties can be set
 * only before init; internalInit checks them and releases any client left over from an earlier
 * init.
 */
package com.miverio.symphony.dal.communicator;

import com.miverio.symphony.dal.util.StringUtils;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import javax.security.auth.login.FailedLoginException;

import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TelnetOptionHandler;

/**
 * Manages a Shell connection over the Telnet protocol
 *
 */
public class TelnetCommunicator extends ShellCommunicator {

	private TelnetClient telnet;
	/**
	 * Compared with endsWith, so it must match the tail of the received text exactly, letter case
	 * included.
	 */
	private String loginPrompt = "Login";
	private String passwordPrompt = "Password";
	private String protocol = "telnet";
	private List<TelnetOptionHandler> optionHandlers;

	public TelnetCommunicator()
	{
		// Telnet's standard port; setPort can still change it before init.
		setPort(23);
	}

	public String getLoginPrompt() {
		return loginPrompt;
	}

	public void setLoginPrompt(String loginPrompt) {
		if (super.isInitialized()) {
			throw new IllegalStateException("Cannot change properties after init() was called");
		}
		this.loginPrompt = loginPrompt;
	}

	public String getPasswordPrompt() {
		return passwordPrompt;
	}

	public void setPasswordPrompt(String passwordPrompt) {
		if (super.isInitialized()) {
			throw new IllegalStateException("Cannot change properties after init() was called");
		}
		this.passwordPrompt = passwordPrompt;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		if (super.isInitialized()) {
			throw new IllegalStateException("Cannot change properties after init() was called");
		}
		this.protocol = protocol;
	}

	public List<TelnetOptionHandler> getOptionHandlers() {
		return optionHandlers;
	}

	public void setOptionHandlers(List<TelnetOptionHandler> optionHandlers) {
		if (super.isInitialized()) {
			throw new IllegalStateException("Cannot change properties after init() was called");
		}
		this.optionHandlers = optionHandlers;
	}

	@Override
	protected void internalInit() throws Exception
	{
		super.internalInit();

		// Make sure we free up a previous session if there is one.
		if(null != this.telnet) {
			this.destroyChannel();
		}

		// A prompt is required because login and doneReadingAfterConnect test every response with
		// endsWith against it.
		if (StringUtils.isNullOrEmpty(loginPrompt, true)) {
			throw new IllegalStateException("Invalid loginPrompt property: "+ loginPrompt + " (must be not emapy string)");
		}

		if (StringUtils.isNullOrEmpty(passwordPrompt, true)) {
			throw new IllegalStateException("Invalid passwordPrompt property: "+ passwordPrompt + " (must be not emapy string)");
		}

		if (protocol == null) {
			protocol = "telnet";
		} else if (!"telnet".equalsIgnoreCase(protocol)){
			throw new IllegalStateException("Invalid protocol property: "+ protocol + " (must be telnet)");
		}
	}

	/**
	 * Trace: a reply ending in "Login" sends the user name, a reply ending in "Password" sends the
	 * password, and a shell prompt ends the loop. Seeing the same prompt again after it has been
	 * answered means the host rejected the credentials, so the loop throws instead of sending them
	 * again.
	 */
	protected void login() throws Exception {
		// Read the initial login screen information, then respond with the username & password
		String responseString;
		boolean loginSent = false, passwordSent = false;
		while(true) {
			responseString = read(null, telnet.getInputStream());
			if(responseString.endsWith(loginPrompt)) {
				if(!loginSent) {
					if(!StringUtils.isNullOrEmpty(login, true)) {
						write(login);
						loginSent = true;
						passwordSent = false;
					} else throw new FailedLoginException("Login failed, username is empty.");
				} else throw new FailedLoginException("Login failed, verify proper credentials.");
			} else if(responseString.endsWith(passwordPrompt)) {
				if(!passwordSent) {
					if (!StringUtils.isNullOrEmpty(password, true)) {
						write(password);
						passwordSent = true;
					} else throw new FailedLoginException("Login failed, password is empty.");
				} else throw new FailedLoginException("Login failed, verify proper credentials.");
			} else break;
		}

		// The whole final response must equal an entry of the list; a response that only contains
		// an error text does not match.
		if(null != loginErrorList && loginErrorList.contains(responseString)) {
			throw new FailedLoginException("Login failed, verify proper credentials.");
		}
	}

	@Override
	protected void createChannel() throws Exception {
		// A new client is built on each connect, and option handlers have to be registered before
		// connect for them to be negotiated.
		telnet = new TelnetClient();
		if(null != optionHandlers) {
			for(TelnetOptionHandler optionHandler : optionHandlers) {
				telnet.addOptionHandler(optionHandler);
			}
		}
		telnet.setConnectTimeout(timeout);
		telnet.connect(host, port);

		// Because login runs here, the channel counts as created only after the login has
		// succeeded.
		this.login(); // may throw an exception if not logged successfully
	}

	@Override
	protected String internalSend(String outputData) throws Exception {
		this.write(outputData);
		return read(outputData, telnet.getInputStream());
	}

	protected void write(String outputData) throws Exception {
		OutputStream os = telnet.getOutputStream();
		// The PrintStream is flushed and not closed, because closing it would also close the
		// client's output stream.
		PrintStream ps = new PrintStream(os);
		// Example: "ls" and "ls\r" both become "ls\r\n", "ls\n" becomes "ls\r\n", and "a\nb\n"
		// becomes "a\r\nb\r\n" because every newline is replaced.
		if(!outputData.endsWith("\r\n")) {
			if(outputData.endsWith("\r")) outputData += "\n";
			else if(outputData.endsWith("\n")) outputData = outputData.replace("\n", "\r\n");
			else outputData += "\r\n";
		}
		ps.print(outputData);
		ps.flush();
	}

	@Override
	protected void destroyChannel() {
		if(null != this.telnet) {
			try {
				// A failed disconnect is only logged; the client is dropped anyway so the next
				// init starts fresh.
				if(this.telnet.isConnected()) {
					this.telnet.disconnect();
				}
			}catch(Exception e) {
				if(logger.isWarnEnabled())
					logger.warn("error seen on destroyChannel", e);
			}
			this.telnet = null;
		}
	}

	@Override
	protected boolean doneReadingAfterConnect(final String response) throws FailedLoginException
	{
		// A login or password prompt also ends the response read after connecting.
		if(response.endsWith(loginPrompt) || response.endsWith(passwordPrompt))
			return true;
		else
			return super.doneReadingAfterConnect(response);
	}
	
	@Override
	protected boolean isChannelConnected()
	{
		// The field is copied to a local first, so a destroyChannel that clears it between the
		// null check and the call cannot cause a NullPointerException.
		final TelnetClient telnetClient = telnet;
		return null != telnetClient && telnetClient.isConnected();
	}
}
