package com.valvalio.common.data;

import java.io.Serializable;

/**
 * The logged-in user's values, kept in the session.
 */
public interface IVisit extends Serializable
{
    String get(String key);

    /** Sets a value and marks the visit dirty, so it is stored in the session again. */
    void set(String key, String value);

    /**
     * Stays true until clearDirty, and tells whether the session needs the visit stored again.
     */
    boolean isDirty();

    void clearDirty();

    /** True once a user has logged in with this visit. */
    boolean isValidate();
}
