// Stand-in for a library of the maker that can't be had here: unchecked exception of the utilities.
package com.ralvalor.pki.core.exception;

public class UtilException extends RuntimeException {

    public UtilException(String message, Throwable cause) {
        super(message, cause);
    }
}
