/*
 * A serializable tag record whose equals and hashCode compare only name, ignoring case; id and
 * isSelected don't affect equality, so "Art" and "art" count as the same tag.
 */
package com.cydelor.challenge.userprofile;

import java.io.Serializable;

public class BaseTagItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;

    public String name;

    public boolean isSelected;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        return this.name.toLowerCase().equals(((BaseTagItem) obj).name.toLowerCase());
    }

    @Override
    public int hashCode() {
        // Matches equals: equal names ignoring case give equal hashes.
        return name.toLowerCase().hashCode();
    }

}
