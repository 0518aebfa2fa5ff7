package com.evdetec.api.datatype.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.SerializedName;

/**
 * Used by SharedPrefs to store the user. Only fields with a SerializedName are kept: the others
 * are local values (counts copied in by the getters, values set from the database or a parcel)
 * that the getters work out again from the stored fields.
 */
public class Exclude implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
        return fieldAttributes.getAnnotation(SerializedName.class) == null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
