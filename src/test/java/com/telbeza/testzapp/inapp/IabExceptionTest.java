/*
 * Checks that an IabException built from a response code and a message exposes that message both
 * as its own exception message and through the IabResult it carries.
 */
package com.telbeza.testzapp.inapp;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class IabExceptionTest {

    @Test
    public void carriesItsResultsMessage() {
        IabException exception = new IabException(6, "Purchase failed");

        assertEquals("Purchase failed", exception.getMessage());
        assertEquals("Purchase failed", exception.getResult().getMessage());
    }
}
