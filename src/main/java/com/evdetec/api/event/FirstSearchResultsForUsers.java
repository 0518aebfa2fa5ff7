/*
 * Event whose typed result is an ArrayList of User objects.
 */
package com.evdetec.api.event;

import com.evdetec.api.datatype.User;

import java.util.ArrayList;

public class FirstSearchResultsForUsers extends BaseEvent<ArrayList<User>>{

}
