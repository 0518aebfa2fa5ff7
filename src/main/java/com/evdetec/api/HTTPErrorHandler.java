/*
 * Turns Retrofit failures into sticky ApiErrorEvent posts chosen by HTTP status, and logs selected
 * responses to Crashlytics with their X-Request-Id. handleError picks an event type from the
 * status, adjusts the message per status, and returns the original error unchanged to Retrofit.
 */
package com.evdetec.api;

import android.text.TextUtils;

import com.evdetec.api.datatype.Errors;
import com.evdetec.api.event.ApiErrorEvent;
import com.evdetec.util.LogUtils;
import com.crashlytics.android.Crashlytics;

import de.greenrobot.event.EventBus;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class HTTPErrorHandler implements ErrorHandler
{
    private static final String TAG = HTTPErrorHandler.class.getSimpleName();

    public static void reportAPIError(Response response)
    {
        reportAPIError(response, "");
    }

    /**
     * Scans all headers for X-Request-Id, the last match winning, and logs a Throwable with that
     * id and the response URL; response must not be null.
     */
    public static void reportAPIError(Response response, String customMessage)
    {
        String requestId = "";
        for (Header header : response.getHeaders()) {
            if (header.getName().equals("X-Request-Id")) {
                requestId = header.getValue();
            }
        }
        customMessage = TextUtils.isEmpty(customMessage) ? "" : " --- Custom message " + customMessage;
        Crashlytics.logException(new Throwable("HTTP Status 401 Unauthorised with Request Id " + requestId + " from " + response.getUrl() + customMessage));
    }

    @Override
    public Throwable handleError(RetrofitError retrofitError) {

        // Lets update all the HTTP status logic here at one point.
        int status = 0;

        if (retrofitError != null && retrofitError.getResponse() != null) {
            status = retrofitError.getResponse().getStatus();
        }

        boolean send = true;
        ApiErrorEvent.Type type = ApiErrorEvent.Type.getTypeFromStatusCode(status);

        ApiErrorEvent apiErrorEvent = new ApiErrorEvent(type);
        apiErrorEvent.setStatus(status);

        switch (status) {
            case 401:
                // 401s from the source link and register calls are not reported; all other 401s
                // are. retrofitError is non-null here because a 401 status needs its response.
                if(!retrofitError.getUrl().contains(Method.SOURCE_LINK.getUrl()) && !retrofitError.getUrl().contains(Method.SOURCE_REGISTER.getUrl()))
                    HTTPErrorHandler.reportAPIError(retrofitError.getResponse());
                break;
            case 404:
                apiErrorEvent.setMessage("There was an error. Please try again later");
                break;
            case 410:
                // 410 and 304 post no event, though the error is still returned.
                send = false;
                break;
            case 422:
                // The 422 body is parsed as an Evdetec Response so that its field errors can be
                // shown.
                com.evdetec.api.datatype.Response evdetecResponse = (com.evdetec.api.datatype.Response)retrofitError.getBodyAs(com.evdetec.api.datatype.Response.class);
                // An empty body or one without field errors gives an empty message.
                apiErrorEvent.setMessage(processListOfErrors(evdetecResponse));
                break;
            case 304:
                send = false;
                break;
        }
        if (send) {
            EventBus.getDefault().postSticky(apiErrorEvent);
        }

        LogUtils.e(TAG, "ApiErrorEvent sent! Status: " + status);
        // Returning the same RetrofitError lets the caller's failure path receive it.
        return retrofitError;
    }


    /**
     * Builds one line per field error, grouped in the order email, username, password, account,
     * e.g. two email errors and one password error give three lines each ending in a newline;
     * returns an empty string when the body has no user errors.
     */
    private String processListOfErrors(com.evdetec.api.datatype.Response customError)
    {
        StringBuilder sb = new StringBuilder();
        if (customError != null && customError.getBody().getUser() != null && customError.getBody().getUser().getErrors() != null) {
            Errors errors = customError.getBody().getUser().getErrors();
            if (errors.getEmails() != null) {
                for (String error : errors.getEmails()) {
                    sb.append("* email ").append(error).append("\n");
                }
            }

            if (errors.getUsernames() != null) {
                for (String error : errors.getUsernames()) {
                    sb.append("* username ").append(error).append("\n");
                }
            }

            if (errors.getPasswords() != null) {
                for (String error : errors.getPasswords()) {
                    sb.append("* password ").append(error).append("\n");
                }
            }

            if (errors.getThirdPartyIdentifiers() != null) {
                for (String error : errors.getThirdPartyIdentifiers()) {
                    sb.append("* account ").append(error).append("\n");
                }
            }
        }

        return sb.toString();
    }
}
