package com.miverio.symphony.dal.communicator;

import com.miverio.symphony.api.dal.dto.control.ConnectionState;
import com.miverio.symphony.api.dal.error.CommandFailureException;
import com.miverio.symphony.dal.BaseDevice;
import com.miverio.symphony.dal.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.security.auth.login.FailedLoginException;

/**
 * Base Shell session communicator with automatic reconnect.
 */
public abstract class ShellCommunicator extends BaseDevice implements Communicator {
    /**
     * Milliseconds, used both as the initial timeout and as the fallback when setTimeout gets a
     * value of zero or less.
     */
    private static final int DEFAULT_TIMEOUT = 30000;  // after 30 seconds timeout the session
    protected String login;
    protected String password;
    protected List<String> commandErrorList;  // error list to watch out for when sending commands
    protected List<String> commandSuccessList;  // list that when seen means the command was sent successfully
    protected List<String> loginErrorList;  // error list to watch out for when sending the initial login
    protected List<String> loginSuccessList;  // list that when seen means the initial command was sent successfully
    protected int port;
    /**
     * Read timeout property in ms.
     */
    protected int timeout = DEFAULT_TIMEOUT;
    /**
     * Internal input buffer length property.
     */
    private int bufferLength = 4096;  // initial input buffer length
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private final ConnectionStatus status = new ConnectionStatus();

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        // Every property setter throws once init() has run, so the configuration is fixed for the
        // life of the session.
        if (isInitialized()) {
            throw new IllegalStateException("Cannot change properties after init() was called");
        }
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        if (isInitialized()) {
            throw new IllegalStateException("Cannot change properties after init() was called");
        }
        this.password = password;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void setPort(int port) {
        if (isInitialized()) {
            throw new IllegalStateException("Cannot change properties after init() was called");
        }
        this.port = port;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        if (isInitialized()) {
            throw new IllegalStateException("Cannot change properties after init() was called");
        }

        // A zero or negative timeout is not rejected here; it silently becomes 30000 ms.
        if (timeout > 0) {
            this.timeout = timeout;
        } else {
            // if timeout is not set to right value - use default one
            if (logger.isDebugEnabled()) {
                logger.debug("Timeout is not configured - provided value: " + timeout +
                        ". Using default value: " + DEFAULT_TIMEOUT);
            }
            this.timeout = DEFAULT_TIMEOUT;
        }
    }

    public int getBufferLength() {
        return bufferLength;
    }

    public void setBufferLength(int bufferLength) {
        if (isInitialized()) {
            throw new IllegalStateException("Cannot change properties after init() was called");
        }
        this.bufferLength = bufferLength;
    }

    public List<String> getCommandErrorList() {
        return commandErrorList;
    }

    public void setCommandErrorList(List<String> commandErrorList) {
        if (isInitialized()) {
            throw new IllegalStateException("Cannot change properties after init() was called");
        }
        this.commandErrorList = commandErrorList;
    }

    public List<String> getCommandSuccessList() {
        return commandSuccessList;
    }

    public void setCommandSuccessList(List<String> commandSuccessList) {
        if (isInitialized()) {
            throw new IllegalStateException("Cannot change properties after init() was called");
        }
        this.commandSuccessList = commandSuccessList;
    }

    public List<String> getLoginErrorList() {
        return loginErrorList;
    }

    public void setLoginErrorList(List<String> loginErrorList) {
        if (isInitialized()) {
            throw new IllegalStateException("Cannot change properties after init() was called");
        }
        this.loginErrorList = loginErrorList;
    }

    public List<String> getLoginSuccessList() {
        return loginSuccessList;
    }

    public void setLoginSuccessList(List<String> loginSuccessList) {
        if (isInitialized()) {
            throw new IllegalStateException("Cannot change properties after init() was called");
        }
        this.loginSuccessList = loginSuccessList;
    }

    @Override
    public void connect() throws Exception {
        if (!isInitialized()) {
            throw new IllegalStateException("ShellCommunicator cannot be used before init() is called");
        }

        if (logger.isTraceEnabled()) {
            logger.trace("Connecting to: " + host + " port: " + port);
        }

        Lock writeLock = lock.writeLock();
        writeLock.lock();

        try {
            // Connecting while the channel is already up does nothing, and the existing status is
            // kept as it is.
            if (!isChannelConnected()) {
                createChannel();
                status.setLastTimestamp(System.currentTimeMillis());
                status.setConnectionState(ConnectionState.Connected);
                status.setLastError(null);
            }
        } catch (Exception e) {

            if (e instanceof InterruptedException) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Interrupted while connecting to: " + host + " port: " + port);
                }
            } else {
                if (logger.isErrorEnabled()) {
                    logger.error("Error connecting to: " + host + " port: " + port, e);
                }
            }

            // On any failure, including interruption, the status becomes Failed and keeps the
            // error. The half-built channel is destroyed, and the original exception is rethrown
            // unchanged.
            status.setLastError(e);
            status.setConnectionState(ConnectionState.Failed);
            destroyChannel();
            throw e;
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public void disconnect() throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Disconnecting from: " + host + " port: " + port);
        }

        Lock writeLock = lock.writeLock();
        writeLock.lock();

        try {
            // Unlike connect and send, this does not require init(), so it can run on a
            // communicator that was never initialized.
            destroyChannel();
            status.setConnectionState(ConnectionState.Disconnected);
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public ConnectionStatus getConnectionStatus() {
        Lock readLock = lock.readLock();
        readLock.lock();

        try {
            // The status is copied under the read lock, so callers get a consistent snapshot and
            // cannot change the internal status.
            return status.copyOf();
        } finally {
            readLock.unlock();
        }
    }

    public String send(String data) throws Exception {
        if (!isInitialized()) {
            throw new IllegalStateException("ShellCommunicator cannot be used before init() is called");
        }

        if (null == data) {
            throw new IllegalArgumentException("Send data is null");
        }

        if (logger.isTraceEnabled()) {
            logger.trace("Sending command: " + data + " to: " + host + " port: " + port);
        }

        Lock writeLock = lock.writeLock();
        writeLock.lock();

        try {
            // The retry inside send(data, true) runs while this write lock is still held, so no
            // other command can slip in between a failed attempt and its retry.
            return send(data, true);
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Create a channel that can be used in subsequent calls to {@link #internalSend(String)}.
     *
     * @throws Exception if channel cannot be created.
     */
    protected abstract void createChannel() throws Exception;

    /**
     * Destroy currently open channel.
     */
    protected abstract void destroyChannel();

    /**
     * Determine if the response after command completely is done being sent.
     *
     * @throws CommandFailureException if some of the watched strings signal command error occurred.
     */
    protected boolean doneReading(String command, String response) throws CommandFailureException {
        // Error strings are checked before success strings, so a response that ends with both
        // counts as a failure. A marker only counts when it is at the very end of the response.
        // internalInit guarantees both lists are non-empty.
        for (String errorString : commandErrorList) {
            if (response.endsWith(errorString)) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Done reading, found error string: " + errorString + " from: " + host + " port: " + port);
                }
                throw new CommandFailureException(host, command, response);
            }
        }
        for (String successString : commandSuccessList) {
            if (response.endsWith(successString)) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Done reading, found success string: " + successString + " from: " + host + " port: " + port);
                }
                return true;
            }
        }
        // Returning false makes read() keep polling until a marker appears or the timeout expires.
        return false;
    }

    /**
     * Determine if the response after an operation completely done is being sent.
     *
     * @throws FailedLoginException if some of the watched strings signal error occurred.
     */
    protected boolean doneReadingAfterConnect(String response) throws FailedLoginException {
        // internalInit does not require loginErrorList, so it may be null. loginSuccessList is
        // required and is used without a check.
        if (null != loginErrorList) {
            for (String errorString : loginErrorList) {
                if (response.endsWith(errorString)) {
                    if (logger.isTraceEnabled()) {
                        logger.trace("Done reading, found error string: " + errorString + " from: " + host + " port: " + port);
                    }
                    throw new FailedLoginException("Login failed: " + response);
                }
            }
        }
        for (String successString : loginSuccessList) {
            if (response.endsWith(successString)) {
                if (logger.isTraceEnabled()) {
                    logger.trace("Done reading, found success string: " + successString + " from: " + host + " port: " + port);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void internalDestroy() {
        if (logger.isTraceEnabled()) {
            logger.trace("Destroying communication channel to: " + host + " port: " + port);
        }

        // The channel is closed before the base class tears down its own state.
        destroyChannel();
        status.setConnectionState(ConnectionState.Disconnected);

        super.internalDestroy();
    }

    @Override
    protected void internalInit() throws Exception {
        super.internalInit();
        // loginErrorList is deliberately left out of these checks, because it is optional.
        if (bufferLength <= 0) {
            throw new IllegalStateException("Invalid bufferLength property: " + bufferLength + " (must be positive number)");
        } else if (port <= 0) {
            throw new IllegalStateException("Invalid port property: " + port + " (must be positive number)");
        } else if (timeout <= 0) {
            throw new IllegalStateException("Invalid timeout property: " + timeout + " (must be positive number)");
        } else if (null == commandSuccessList || commandSuccessList.isEmpty()) {
            throw new IllegalStateException("Invalid commandSuccessList property (must be non-empty list)");
        } else if (null == commandErrorList || commandErrorList.isEmpty()) {
            throw new IllegalStateException("Invalid commandErrorList property (must be non-empty list)");
        } else if (null == loginSuccessList || loginSuccessList.isEmpty()) {
            throw new IllegalStateException("Invalid loginSuccessList property (must be non-empty list)");
        }
    }

    /**
     * Internal send will call one of the channel's send methods and wait for the response to come back.
     * If an error occurs then this should throw an exception.
     *
     * @param data the string to send.
     * @return the string the channel sent back.
     * @throws Exception if send error occurred.
     */
    protected abstract String internalSend(String data) throws Exception;

    /**
     * Find out if the connection is connected.
     *
     * @return true if the channel is connected; false otherwise.
     */
    protected abstract boolean isChannelConnected();

    /**
     * Read the input stream until the accumulated data ends with one of the watched success or error strings,
     * or until the read timeout expires.
     *
     * @param command the command that was sent (null when logging in)
     * @param in a {@link InputStream} connected to some device
     * @return the response from the device
     * @throws Exception An exception is thrown if we didn't finish reading the data in a timely manner.  See {@link #setTimeout(int)}
     */
    protected String read(String command, InputStream in) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug("DEBUG - Shell Communicator reading after command text \"" + command + "\" was sent to host " + host);
        }
        long startTime = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        // count is the number of bytes held in buffer that have not yet been moved into sb.
        byte[] buffer = new byte[bufferLength];
        int count = 0;

        do {
            int numberOfBytesRead = 0;
            // Reading only when available() reports bytes keeps read() from blocking, so the
            // timeout loop stays in control.
            if (in.available() > 0) {
                numberOfBytesRead = in.read(buffer, count, buffer.length - count);
            }
            // A result of -1 from read means end of stream, that is, the remote side closed the
            // connection.
            if (numberOfBytesRead < 0) {
                if (logger.isDebugEnabled()) {
                    logger.debug("DEBUG - Shell Communicator error while reading results, the connection was forcible closed");
                }
                throw new Exception("Connection was forcible closed");
            }
            if (numberOfBytesRead > 0) {
                count += numberOfBytesRead;
            }
            boolean dataIsAvailable = (in.available() > 0);
            // flush the buffer when no more data is pending or the buffer is full
            if (!dataIsAvailable && (count > 0) || (count == buffer.length)) {
                // Bytes are decoded one flush at a time with the platform default charset.
                String chunk = new String(buffer, 0, count);
                sb.append(chunk);
                count = 0;
                // Markers are checked only at a pause and against all text gathered so far. A full
                // buffer may end partway through the output, so it is not checked.
                if (!dataIsAvailable) {
                    String responseString = sb.toString();
                    if (command != null) {
                        if (doneReading(command, responseString)) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("DEBUG - Shell Communicator done reading after command text \"" + command + "\" was sent to host " + host + ".  the response was " + responseString);
                            }
                            return responseString;
                        }
                    } else {
                        // we are connecting
                        if (doneReadingAfterConnect(responseString)) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("DEBUG - Shell Communicator done reading after command text \"" + command + "\" (logging in) was sent to host " + host + ".  the response was " + responseString);
                            }
                            return responseString;
                        }
                    }
                }
            }
            if (!dataIsAvailable) {
                // The 100 ms sleep happens only when nothing is pending, so a burst of output is
                // drained without delay.
                Thread.sleep(100);
            }
        } while (System.currentTimeMillis() - startTime < timeout);
        // Zero-code characters are stripped from the partial response before it goes into the
        // message.
        String errorMsg = String.format("The read operation timed out. Command sent was (null if logging in): %s  Data read so far: %s", command, StringUtils.removeZeroCodeCharacter(sb.toString()));
        if (logger.isDebugEnabled()) {
            logger.debug("DEBUG - Shell Communicator Exception: " + errorMsg);
        }
        throw new IOException(errorMsg);
    }

    /**
     * Send the data and handle some errors.
     *
     * @param data the data to be sent
     * @param retryOnError whether to retry sending this message
     * @return the single response from sending the string command
     * @throws CommandFailureException if there's a response but it's an error according to the {@link #doneReading(String, String)} method.
     * @throws Exception In any other error case
     */
    protected String send(String data, boolean retryOnError) throws Exception {
        // Status is updated here without taking the lock. send(String) holds the write lock around
        // this call.
        try {
            // If the channel was dropped by an earlier failure, it is reconnected here, so send
            // works without a separate connect call.
            if (!isChannelConnected()) {
                createChannel();
                status.setLastTimestamp(System.currentTimeMillis());
                status.setConnectionState(ConnectionState.Connected);
                status.setLastError(null);
            }
            String response = internalSend(data);
            if (logger.isTraceEnabled()) {
                logger.trace("Received response: " + response + " from: " + host + " port: " + port);
            }
            status.setLastTimestamp(System.currentTimeMillis());
            return response;
        } catch (CommandFailureException e) {
            if (logger.isErrorEnabled()) {
                logger.error("Command failed " + data + " to: " + host + " port: " + port +
                        " connection state: " + status.getConnectionState(), e);
            }
            status.setLastTimestamp(System.currentTimeMillis());
            throw e;
        } catch (Exception e) {

            if (e instanceof InterruptedException) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Interrupted while sending command: " + data + " to: " + host + " port: " + port +
                            " connection state: " + status.getConnectionState() + " error: ", e);
                }
            } else {
                if (logger.isErrorEnabled()) {
                    logger.error("Error sending command: " + data + " to: " + host + " port: " + port +
                            " connection state: " + status.getConnectionState() + " error: ", e);
                }
            }

            // Any other failure, such as I/O errors, read timeouts or interruption, marks the
            // status Failed and drops the channel. The retry below then starts with a fresh
            // createChannel().
            status.setLastError(e);
            status.setConnectionState(ConnectionState.Failed);
            destroyChannel();

            // The second call passes false, so there are at most two attempts, and the second
            // failure is rethrown. An interruption is rethrown at once and not retried.
            if (retryOnError && !(e instanceof InterruptedException)) {
                return send(data, false);
            } else {
                throw e;
            }
        }
    }
}
