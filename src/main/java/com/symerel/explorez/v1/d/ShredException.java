package com.symerel.explorez.v1.d;

/**
 * Unchecked exception with no fields or message of its own.
 */
public class ShredException extends RuntimeException {
	
}
