/*
 * Error code strings that the store class puts under errorCode in purchase error messages sent to
 * Unity.
 */
package com.quadebex.otogi;

/**
 * <p/>
 * Error codes returned from the SDK
 */
public interface ErrorCode {
    String INVALID_SKU = "InvalidSku";
    String SERVER_COMMUNICATION_ERROR = "ServerCommunicationError";
    String PARSE_ERROR = "ParseError";
    String DEVELOPER_ERROR = "DeveloperError";
    String FAILED_TO_RESTORE = "FailedToRestore";
    String BILLING_NOT_SUPPORTED = "BillingNotSupported";
    String UNKNOWN_ERROR = "UnknownError";
}
