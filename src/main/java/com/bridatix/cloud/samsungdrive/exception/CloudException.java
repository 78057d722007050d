/*
 * A checked exception that carries only a message, with no cause or error code.
 */
package com.bridatix.cloud.samsungdrive.exception;

public class CloudException extends Exception {

	/** serialVersionUID */
    private static final long serialVersionUID = 7364165275206332134L;

    
    public CloudException(String message) {
        super(message);
    }

}
