/*
 * Turns a JSON array of user objects into InstaUser instances, in order, inside the constructor.
 * An element that is not an object makes getJSONObject throw JSONException, so no instance is
 * built.
 */
package com.syvalin.zoominstagrampp;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The users of a search response's data array, one InstaUser per element, in the array's order.
 */
public class UserJsonRootPojo {

    private final List<InstaUser> users = new ArrayList<>();

    public UserJsonRootPojo(JSONArray jsonUsers) throws JSONException {
        for (int i = 0; i < jsonUsers.length(); i++) {
            users.add(new InstaUser(jsonUsers.getJSONObject(i)));
        }
    }

    public List<InstaUser> getUsers() {
        return users;
    }
}
