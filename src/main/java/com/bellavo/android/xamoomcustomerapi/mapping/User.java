package com.bellavo.android.xamoomcustomerapi.mapping;

import at.rags.morpheus.Annotations.Relationship;
import at.rags.morpheus.Resource;

import com.google.gson.annotations.SerializedName;

/**
 * User resource answered by the login, with the system the user works for.
 */
public class User extends Resource {
    //region properties

    @SerializedName("name")
    private String name;

    @Relationship("system")
    private System system;

    //endregion

    //region constructor

    public User() {}

    //endregion

    //region setter getter

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public System getSystem() {
        return system;
    }

    public void setSystem(System system) {
        this.system = system;
    }

    //endregion
}
