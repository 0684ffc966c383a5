/*
 * Checked exception that carries a message string, with fixed message texts for setup, API key,
 * registration, device and certificate failures. The one-string constructor stores the text both
 * as the superclass message and in exceptionText, which getException returns. The no-arg
 * constructor leaves exceptionText at its default of "Exception".
 */
package com.pritavex.sdk.framework;

/**
 * Exception raised by the SDK; keeps its message text.
 */
public class TUException extends Exception {

    /**
     * The message constants are protected, so only subclasses and code in this package can use
     * them when building an exception.
     */
    protected static final String NOT_INITIALIZED = "Initialization Exception. Please initialize the SDK.";
    protected static final String MISSING_API_KEY = "Missing API key. Please initialize with a valid API key.";
    protected static final String INVALID_API_KEY = "Your Tutela API Key is an invalid API key. Please initialize with a valid API key.";
    protected static final String MISSING_APP_REFERENCE = "Missing application reference. Please initialize with application reference.";
    /**
     * Holds two %s placeholders, so it must go through String.format with two arguments before it
     * is passed to the constructor.
     */
    protected static final String MISSING_DECLARATION = "Missing %s declaration. Please add the '%s' to your app manifest.";
    /**
     * Holds one %s placeholder that is filled with the name actually found.
     */
    protected static final String INVALID_SERVICE_NAME = "The service name must be TutelaSDKService but instead it is %s.";
    protected static final String INVALID_SERVICE_CLASS = "The Service passed is NULL or is not extending TutelaSDKService.class.";
    protected static final String MISSING_CONFIG = "TutelaSDKConfig is null. Please add valid TutelaSDKConfig.";
    protected static final String ALREADY_INITIALIZED = "SDK has already been initialized. Please set the configuration before calling initialize methods.";
    protected static final String INVALID_CONTEXT = "Context passed into SDK is missing or not an application context.";
    protected static final String VALUE_OUT_OF_RANGE = "Specified value is below minimum or above maximum threshold. See the Documentation for help.";
    protected static final String DEVICE_NOT_REGISTERED = "This device is currently not registered. Please register the SDK using the API call provided to continue.";
    protected static final String DEVICE_NOT_SUPPORTED = "This device is currently not supported.";
    protected static final String SECURITY_CHECK_FAILED = "Device has failed security check.";
    protected static final String CERTIFICATE_DECODE_FAILED = "The Certificate provided failed during Base64 decode.";
    protected static final String CERTIFICATE_EXPIRED = "The Certificate provided has already expired. Please check the validity of the provided certificate.";
    protected static final String CERTIFICATE_NOT_YET_VALID = "The Certificate provided is not valid yet.";
    protected static final String CERTIFICATE_NOT_BASE64 = "The Certificate provided is not a valid Base64 encoded certificate.";

    /**
     * Stays "Exception" when the no-arg constructor is used, while getMessage then returns null.
     * The field is package-private, so code in this package can overwrite it.
     */
    String exceptionText = "Exception";

    /**
     * No arg constructor
     */
    public TUException() {
        super();
    }

    /**
     * Creates an exception with the given message.
     *
     * @param message - String value.
     */
    public TUException(String message)     {
        super(message);
        // Copying the message keeps getException equal to getMessage; a null message makes both
        // null.
        this.exceptionText = message;
    }

    /**
     * This method return the String value of exception.
     *
     * @return - return the String value of exception.
     *
     */
    public String getException() {
        // Returns the field, not getMessage, so it shows any later reassignment of exceptionText.
        return exceptionText;
    }

}
