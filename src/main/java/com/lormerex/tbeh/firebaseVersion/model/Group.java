/*
 * Holds a shopping group's id, admin id, name and member list as a plain bean. The no-argument
 * constructor and the paired getters and setters let a reader that maps stored fields onto setters
 * fill it one field at a time. The full constructor and setMembersList keep the very list passed
 * in, so later changes made through that list show here too.
 */
package com.lormerex.tbeh.firebaseVersion.model;

import java.io.Serializable;
import java.util.List;

/**
 * A shopping group stored under "Group/<id>". It travels between screens as a Serializable
 * "group" extra.
 */
public class Group implements Serializable {

    private String id;
    private String adminId;
    private String name;
    /**
     * Entries of every status (members, join requests, invitations) share this one list. Java
     * serialization of a Group succeeds only if the list implementation at run time is itself
     * Serializable.
     */
    private List<Members> membersList;

    public Group() {
    }

    public Group(String id, String adminId, String name, List<Members> membersList) {
        this.id = id;
        this.adminId = adminId;
        this.name = name;
        this.membersList = membersList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Members> getMembersList() {
        return membersList;
    }

    public void setMembersList(List<Members> membersList) {
        this.membersList = membersList;
    }
}
