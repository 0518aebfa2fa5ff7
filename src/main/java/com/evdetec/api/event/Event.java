/*
 * Adds an outcome flag and an optional exception to a BaseEvent. The outcome stays SUCCESS unless
 * setResultType changes it, and the exception stays null until set.
 */
package com.evdetec.api.event;

public class Event<R> extends BaseEvent<R>{

    public static enum ResultType{
        SUCCESS,
        EXCEPTION
    }

    public ResultType getResultType() {
        return mResultType;
    }

    public void setResultType(ResultType resultType) {
        mResultType = resultType;
    }

    private ResultType mResultType = ResultType.SUCCESS;

    public Exception getException() {
        return mException;
    }

    public void setException(Exception exception) {
        mException = exception;
    }

    private Exception mException;
}
