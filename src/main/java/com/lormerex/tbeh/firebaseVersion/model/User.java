/*
 * Holds a user profile as a bean that a field-mapping reader can fill through its no-argument
 * constructor and setters. toMap turns it into a partial update: only fields that are not null
 * become map entries. An object filled with just the fields to change, for example one made by the
 * id-only constructor plus a setter, therefore updates those fields and leaves the rest of the
 * stored record alone.
 */
package com.lormerex.tbeh.firebaseVersion.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A profile stored under "User/<userId>".
 */
public class User {

    private String userId;
    private String email;
    private String name;
    private String city;
    private String image;
    private String type;

    public User() {
    }

    /**
     * Every other field stays null, so toMap on this object gives one entry, userId, until more
     * setters are called.
     */
    public User(String userId) {
        this.userId = userId;
    }

    public User(String userId, String email, String name, String city, String image, String type) {
        this.userId = userId;
        this.email = email;
        this.name = name;
        this.city = city;
        this.image = image;
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The fields that were set, for a merge with updateChildren; unset (null) fields are left
     * out so the stored values stay.
     */
    public Map<String, Object> toMap() {
        // A new map on each call. Example: a User with only userId "u1" and city set gives two
        // entries, userId and city. A merge with it leaves the stored email, name, image and type
        // as they were. An empty string is not null, so it is included and overwrites.
        Map<String, Object> map = new HashMap<>();
        if (userId != null) map.put("userId", userId);
        if (email != null) map.put("email", email);
        if (name != null) map.put("name", name);
        if (city != null) map.put("city", city);
        if (image != null) map.put("image", image);
        if (type != null) map.put("type", type);
        return map;
    }
}
