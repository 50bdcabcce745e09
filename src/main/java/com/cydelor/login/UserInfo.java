/*
 * A Serializable account snapshot with a list of profile image urls. copy returns a new object
 * whose image list is separate, so adding to one list does not change the other.
 */
package com.cydelor.login;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A signed-in account. gender is 1 (male) or 2 (female), 0 while unset; birthTime is in ms,
 * Long.MIN_VALUE while unset.
 */
public class UserInfo implements Serializable {
    /**
     * A fixed serial version, so instances serialized earlier still deserialize while the class
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;
    public String uid;
    public String userName;
    public String token;
    public int gender;
    public long birthTime = Long.MIN_VALUE;
    /**
     * Empty, never null, for a new instance. getHeadImageUrl and copy still accept a null list,
     * which the public field allows.
     */
    public List<String> headImg = new ArrayList<String>();

    public void addHeadImage(String url) {
        // Null and empty urls are skipped, so indexes count only real urls.
        if (url != null && url.length() > 0) {
            headImg.add(url);
        }
    }

    /**
     * null when there is no image at index.
     */
    public String getHeadImageUrl(int index) {
        // For example, with two images, index 2 or -1 gives null.
        if (headImg == null || index < 0 || index >= headImg.size()) {
            return null;
        }
        return headImg.get(index);
    }

    public List<String> getHeadImageList() {
        return headImg;
    }

    public UserInfo copy() {
        UserInfo info = new UserInfo();
        info.uid = uid;
        info.userName = userName;
        info.token = token;
        info.gender = gender;
        info.birthTime = birthTime;
        if (headImg != null) {
            // Strings are immutable, so copying the references is enough to make the two lists
            // independent.
            info.headImg.addAll(headImg);
        }
        return info;
    }
}
