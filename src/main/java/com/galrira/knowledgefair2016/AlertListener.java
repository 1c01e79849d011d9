/*
 * Callback pair handed to alert: before() returns a flag, after() returns nothing.
 */
package com.galrira.knowledgefair2016;

public interface AlertListener{
	boolean before();
	void after();
}
