/*
 * Holds the html string that Gson reads from a JSON "html" field.
 */
package com.evdetec.api.datatype;

import com.google.gson.annotations.SerializedName;

public class EmbedCode {
    @SerializedName("html")
    private String mHtml;

    public String getHtml() {
        return mHtml;
    }

}
