/*
 * Supplies the Retrofit base URL and a label for the chosen server.
 */
package com.evdetec.api;

import com.evdetec.EvdetecApp;

import retrofit.Endpoint;

public final class EvdetecAPIEndpoint implements Endpoint {

    @Override
    public String getUrl() {
        return getApiUrl();
    }

    @Override
    public String getName() {
        return EvdetecApp.useStatingApiServer() ? "Staging" : "Live";
    }

    /**
     * A set evdetec.api.url system property wins; otherwise the host gets a staging. prefix when
     * the staging server is chosen, with /api as the path.
     */
    public static String getApiUrl()
    {
        // The system property points the app at another API server, such as a local one.
        if (System.getProperty("evdetec.api.url") != null) {
            return System.getProperty("evdetec.api.url");
        }
        StringBuilder sb = new StringBuilder();
        sb.append("https://")
                .append(EvdetecApp.useStatingApiServer() ? "staging." : "")
                .append("evdetec.com").append("/api");
        return sb.toString();
    }
}
