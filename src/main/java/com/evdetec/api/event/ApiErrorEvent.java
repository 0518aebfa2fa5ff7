/*
 * Describes an API failure as an error type plus optional title and message overrides. Each Type
 * constant pairs a status code with a title string resource and a default message, and
 * getTypeFromStatusCode maps a code to the first matching constant. The event's getTitle and
 * getMessage return an override when it is non-null and non-empty, and otherwise fall back to the
 * type's defaults. So a type must be set before either getter is called.
 */
package com.evdetec.api.event;

import android.content.Context;

import com.evdetec.R;

/**
 * This holds the different event types that are possible to encounter
 *
 */
public class ApiErrorEvent {

    public static enum Type {
        UNKNOWN_ERROR(-1, R.string.unknown_error, "Please try restarting the app."),
        INTERNET_CONNECTION(0, R.string.internet_connection, "Please make sure you are connected to the Internet."),
        UNAUTHORIZED(401, R.string.unauthrorized, "Please check your credentials and try again."),
        FORBIDDEN(403, R.string.unknown_error, "Please try again later."),
        SEMANTIC_ERROR(422, R.string.semantic_error, "Please try again."),
        /**
         * OFFLINE_MODE shares code 0 with INTERNET_CONNECTION, and the lookup stops at the first
         * match in declaration order, so code 0 always yields INTERNET_CONNECTION.
         */
        OFFLINE_MODE(0, R.string.unknown_error, "You have selected offline mode");

        int mStatusCode;
        int mTitleResId;
        String mMessage;

        Type(int statusCode, int titleResId, String message) {
            this.mStatusCode = statusCode;
            this.mTitleResId = titleResId;
            mMessage = message;
        }

        /**
         * Example: 422 returns SEMANTIC_ERROR, while 500 matches no constant and falls back to
         * UNKNOWN_ERROR.
         */
        public static Type getTypeFromStatusCode(int statusCode) {
            Type errorType = Type.UNKNOWN_ERROR;
            for (Type type : Type.values()) {
                if (type.getStatusCode() == statusCode) {
                    errorType = type;
                    break;
                }
            }
            return errorType;
        }

        private String getTitle(Context context) {
            return context.getString(mTitleResId);
        }

        private String getMessage(){
            return mMessage;
        }

        public int getStatusCode() {
            return mStatusCode;
        }
    }

    private String mErrorTitle;
    private String mErrorMessage;
    private Type mErrorType;
    private int mStatus;
    private long mId;

    public ApiErrorEvent(Type type) {
        this.mErrorType = type;
    }

    public String getTitle(Context context) {
        // The fallback resolves the type's title resource through the given Context.
        return mErrorTitle == null || mErrorTitle.isEmpty() ? mErrorType.getTitle(context) : mErrorTitle;
    }

    public int getStatus() {
        return mStatus;
    }

    public long getId() {
        return mId;
    }

    public String getMessage() {
        return mErrorMessage == null || mErrorMessage.isEmpty() ?
                mErrorType.getMessage() : mErrorMessage;
    }

    public Type getErrorType() {
        return mErrorType;
    }

    public void setErrorType(Type errorType) {
        this.mErrorType = errorType;
    }

    public void setTitle(String title) {
        this.mErrorTitle = title;
    }

    public void setMessage(String message) {
        this.mErrorMessage = message;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public void setId(long id) {
        this.mId = id;
    }
}
