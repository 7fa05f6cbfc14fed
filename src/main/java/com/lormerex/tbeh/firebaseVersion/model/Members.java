/*
 * Describes one person attached to a group by id, name, email, status and image, as a bean with a
 * no-argument constructor and setters so stored fields can be mapped onto it. It implements
 * Serializable because Group holds it in membersList, and a Group can only be serialized if every
 * element of that list can.
 */
package com.lormerex.tbeh.firebaseVersion.model;

import java.io.Serializable;

/**
 * One entry of a group's membersList. status is "user" for an accepted member, "request" for a
 * join request and "bind" for an invitation.
 */
public class Members implements Serializable {

    private String id;
    private String name;
    private String email;
    /**
     * A plain string with no check: a value other than user, request or bind is kept as given.
     */
    private String status;
    private String image;

    public Members() {
    }

    public Members(String id, String name, String email, String status, String image) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.status = status;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
