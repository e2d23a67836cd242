package com.valvalio.common;

/**
 * Unchecked error of the framework; Utility.error throws it, and the ajax and handler services turn
 * its message into the answer's result code and info.
 */
public class BaseException extends RuntimeException
{
    /**
     * Fixed so that serialized instances stay readable as long as the class keeps this value.
     */
    private static final long serialVersionUID = 4526810716584731221L;

    public BaseException(String message)
    {
        super(message);
    }
}
