package com.ixdanix.spilsdk.IAP;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * Exception thrown when something goes wrong with in-app billing. An IabException has an
 * associated IabResult object. Use getResult() to get the object.
 */
public class IabException extends Exception {
	IabResult mResult;

	public IabException(IabResult r) {
        this(r, null);
        LoggingUtil.v("Called IabException.constructor(IabResult r)");
    }

	public IabException(int response, String message) {
        this(new IabResult(response, message));
        LoggingUtil.v("Called IabException.constructor(int response, String message)");
    }

	public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        LoggingUtil.v("Called IabException.constructor(IabResult r, Exception cause)");
        mResult = r;
    }

	public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
        LoggingUtil.v("Called IabException.constructor(int response, String message, Exception cause)");
    }

	/** Returns the IabResult object associated with this exception. */
	public IabResult getResult() { return mResult; }
};
