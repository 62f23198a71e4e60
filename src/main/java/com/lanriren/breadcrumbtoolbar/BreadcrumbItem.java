/*
 * Carries one title string, readable through its getter, which Java serialization can also write.
 */
package com.lanriren.breadcrumbtoolbar;

import java.io.Serializable;

public class BreadcrumbItem implements Serializable {

    private static final long serialVersionUID = 1090124668787722373L;

    private String title;

    public String getTitle() {
        return title;
    }

}
