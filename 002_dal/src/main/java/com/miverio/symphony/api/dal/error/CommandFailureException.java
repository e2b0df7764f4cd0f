package com.miverio.symphony.api.dal.error;

/**
 * Unchecked exception that carries the address, the request and the response text of a failed
 * command, plus an optional status code, and builds its message from them.
 */
public class CommandFailureException extends RuntimeException {
    private static final long serialVersionUID = -2151939634953164966L;
    private final String address;
    private final String request;
    private final String response;
    /**
     * Set to 0 by the two constructors without a status argument, so 0 here means no status was
     * supplied.
     */
    private final int statusCode;

    public CommandFailureException(String address, String request, String response) {
        // With address "a", request "r" and response "x", the message reads "Error response
        // received from: a. Request: r; response: x".
        super("Error response received from: " + address + ". Request: " + request + "; response: " + response);
        this.address = address;
        this.request = request;
        this.response = response;
        this.statusCode = 0;
    }

    public CommandFailureException(String address, String request, String response, Throwable cause) {
        super("Error response received from: " + address + ". Request: " + request + "; response: " + response, cause);
        this.address = address;
        this.request = request;
        this.response = response;
        this.statusCode = 0;
    }

    public CommandFailureException(String address, String request, String response, int statusCode) {
        // The status sits between request and response in the message, for example "...Request: r;
        // status: 500; response: x".
        super("Error response received from: " + address + ". Request: " + request + "; status: " + statusCode + "; response: " + response);
        this.address = address;
        this.request = request;
        this.response = response;
        this.statusCode = statusCode;
    }

    public CommandFailureException(String address, String request, String response, int statusCode, Throwable cause) {
        super("Error response received from: " + address + ". Request: " + request + "; status: " + statusCode + "; response: " + response, cause);
        this.address = address;
        this.request = request;
        this.response = response;
        this.statusCode = statusCode;
    }

    public String getAddress() {
        return address;
    }

    public String getRequest() {
        return request;
    }

    public String getResponse() {
        return response;
    }

    /**
     * Returns 0 when the exception was built without a status code.
     */
    public int getStatusCode() {
        return statusCode;
    }
}
