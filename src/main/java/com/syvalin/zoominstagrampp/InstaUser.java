/*
 * Holds the username, full name and picture URL read from one JSON search result, and keeps the
 * raw JSON for toString; it is Serializable so it can travel in an Intent extra.
 */
package com.syvalin.zoominstagrampp;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InstaUser implements Serializable {

    private String username;
    private String fullName;
    private String picture;
    private String rawJson;

    public InstaUser(JSONObject jsonObject) {
        // A missing key stops the try at that point: with no "fullname", both fullName and picture
        // stay null, yet rawJson is still set.
        try {
            username = jsonObject.getString("username");
            fullName = jsonObject.getString("fullname");
            picture = jsonObject.getString("picture");
            jsonObject.getBoolean("verified");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rawJson = jsonObject.toString();
    }

    public String getFullName() {
        return fullName;
    }

    public String getPicture() {
        return picture;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public String toString() {
        return "{\"user\":" + rawJson + "}";
    }
}
