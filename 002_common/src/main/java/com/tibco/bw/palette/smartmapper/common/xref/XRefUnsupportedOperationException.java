package com.tibco.bw.palette.smartmapper.common.xref;

/**
 * XRefUnsupportedOperationException extends XRefException and is thrown if
 * an operation is not supported.
 * 
 */
public class XRefUnsupportedOperationException extends XRefException 
{
	/**
	 * @see java.lang.Exception#Exception()
	 */
	public XRefUnsupportedOperationException() 
	{
		// Each constructor passes its arguments straight to XRefException, so error code, message
		// and cause behave as they do there.
		super();
	}

	/**
	 * @see XRefException#XRefException(String, String, Throwable)
	 */
	public XRefUnsupportedOperationException(
			String errorCode,
			String message, 
			Throwable rootCause)
	{
		super(errorCode, message, rootCause);
	}

	/**
	 * @see XRefException#XRefException(String, String)
	 */
	public XRefUnsupportedOperationException(
			String errorCode,
			String message)
	{
		super(errorCode, message);
	}

	/**
	 * @see java.lang.Exception#Exception(String, Throwable)
	 */
	public XRefUnsupportedOperationException(String message, Throwable rootCause) 
	{
		super(message, rootCause);
	}

	/**
	 * @see java.lang.Exception#Exception(String)
	 */
	public XRefUnsupportedOperationException(String message) 
	{
		super(message);
	}

	/**
	 * @see java.lang.Exception#Exception(Throwable)
	 */
	public XRefUnsupportedOperationException(Throwable rootCause) 
	{
		super(rootCause);
	}

}
