/*
 * Event whose typed result is an ArrayList of ApiDataType items.
 */
package com.evdetec.api.event;

import com.evdetec.api.datatype.ApiDataType;

import java.util.ArrayList;

public class RetrieveFollowingsEvent extends BaseEvent<ArrayList<ApiDataType>>{
}
