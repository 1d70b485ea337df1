// Stand-in for Facebook SDK 3's GraphUser: a user graph object (id, name, first_name, last_name).
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();

    String getFirstName();

    String getLastName();
}
