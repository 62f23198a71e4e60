/*
 * Binds the "name" JSON key to one field through Gson annotations and renders it as
 * Author{name='...'}.
 */
package com.sellanor.inappchat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Author {
    @SerializedName("name")
    @Expose
    private String name;

    @Override
    public String toString() {
        return "Author{" +
                "name='" + name + '\'' +
                '}';
    }
}
