package com.valvalio.common.util;

import com.valvalio.common.data.IData;

/**
 * Remembers which messages a user has chosen not to see again.
 */
public interface ITips
{
    /** True when the data's staffId has marked the data's content as shown. */
    boolean hasShowContent(IData data);

    /** Runs the user's action (noshow, close, ok) on the message; true when it is done. */
    boolean action(String actionType, IData data);
}
