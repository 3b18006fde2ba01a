package com.telbeza.testzapp.inapp;

/**
 * Outcome of an in-app billing operation: the response code and a message describing it.
 */
public class IabResult 
{
    int mResponse;
    String mMessage;

    /**
     * Holds the code and message as given; neither is checked or changed.
     */
    public IabResult(int response, String message) 
    {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() 
    { 
        return mMessage; 
    }
}
