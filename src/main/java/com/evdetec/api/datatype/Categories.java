/*
 * Gson target for a response whose "body" is a plain array of categories.
 */
package com.evdetec.api.datatype;

import com.google.gson.annotations.SerializedName;

public class Categories {
  @SerializedName("body")
  public Category[] mCategories;

  public Category[] getCategories() { return mCategories; }
}
