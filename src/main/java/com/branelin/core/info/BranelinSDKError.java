/*
 * Error value made through its Builder: newBuilder sets the required client code, the chained
 * setters fill in the rest, and build returns the object. Text fields start empty and the domain
 * code and exception start as 0 and null, so unset parts read as blank rather than null. toString
 * joins every field for logging.
 */
package com.branelin.core.info;

import com.base.IPublic;

/**
 * Error handed to SDK callbacks: the client code and message, the error domain, the server's own
 * code and message, and the exception behind it.
 */
public class BranelinSDKError implements IPublic {

    private String errorDomain = "";
    private int domainCode;
    private String domainMessage = "";
    private int clientCode;
    private String clientMessage = "";
    private Throwable exception;

    public static Builder newBuilder(int clientCode) {
        return new Builder(clientCode);
    }

    public String getErrorDomain() {
        return errorDomain;
    }

    public int getDomainCode() {
        return domainCode;
    }

    public String getDomainMessage() {
        return domainMessage;
    }

    public int getClientCode() {
        return clientCode;
    }

    public String getClientMessage() {
        return clientMessage;
    }

    public Throwable getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "BranelinSDKError{clientCode=" + clientCode
                + ", clientMessage=" + clientMessage
                + ", errorDomain=" + errorDomain
                + ", domainCode=" + domainCode
                + ", domainMessage=" + domainMessage
                + ", exception=" + exception + "}";
    }

    public static class Builder {

        /**
         * build returns this same object, not a copy, so a setter called after build still changes
         * the error already returned, and a builder built twice gives one shared object.
         */
        private final BranelinSDKError error = new BranelinSDKError();

        public Builder(int clientCode) {
            error.clientCode = clientCode;
        }

        public Builder setMessage(String message) {
            // Passing null replaces the empty default with null.
            error.clientMessage = message;
            return this;
        }

        public Builder setDomain(String domain) {
            error.errorDomain = domain;
            return this;
        }

        public Builder setDomainCode(int domainCode) {
            error.domainCode = domainCode;
            return this;
        }

        public Builder setDomainMessage(String domainMessage) {
            error.domainMessage = domainMessage;
            return this;
        }

        public Builder setCause(Throwable cause) {
            error.exception = cause;
            return this;
        }

        public BranelinSDKError build() {
            return error;
        }
    }
}
