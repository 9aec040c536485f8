package com.teldarel.game.wargame.util;

/** A billing operation's outcome: its response code (0 is success) and a message. */
public class IabResult {
    final int mResponse;
    final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    /**
     * Only response 0 is success. Every other code, Google Play's or the helper's negative ones,
     * is a failure.
     */
    public boolean isSuccess() {
        return mResponse == IabHelper.OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
