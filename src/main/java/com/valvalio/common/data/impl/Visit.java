/*
 * Keeps the logged-in user's values as strings and flags the visit dirty on every set, so its
 * holder knows to store it in the session again. It counts as validated once login_userId holds a
 * non-empty value.
 */
package com.valvalio.common.data.impl;

import com.valvalio.common.data.IVisit;

import java.util.HashMap;
import java.util.Map;

/**
 * The session's visit; it is valid once a login has set login_userId.
 */
public class Visit implements IVisit
{
    private static final long serialVersionUID = -3712745094716297463L;

    private Map<String, String> values = new HashMap<String, String>();

    private boolean dirty;

    public String get(String key)
    {
        return values.get(key);
    }

    public void set(String key, String value)
    {
        values.put(key, value);
        // Marked dirty even when the value is unchanged or null.
        dirty = true;
    }

    public boolean isDirty()
    {
        return dirty;
    }

    public void clearDirty()
    {
        dirty = false;
    }

    public boolean isValidate()
    {
        String userId = values.get("login_userId");
        // A null or empty id both count as not logged in.
        return userId != null && !"".equals(userId);
    }
}
