// Stand-in for the in-app chat window's configuration, under the name the app calls it by
// (com.sellanor.inappchat.a_2): licence, group, visitor name and email, custom parameters.
package com.sellanor.inappchat;

import java.util.HashMap;

public class a_2 {

    private final String licence;
    private final String group;
    private final String visitorName;
    private final String visitorEmail;
    private final HashMap<String, String> params;

    public a_2(String licence, String group, String visitorName, String visitorEmail, HashMap<String, String> params) {
        this.licence = licence;
        this.group = group;
        this.visitorName = visitorName;
        this.visitorEmail = visitorEmail;
        this.params = params;
    }

    @Override
    public String toString() {
        return "licence " + licence + ", group " + group + ", visitor " + visitorName + " <" + visitorEmail + "> " + params;
    }
}
