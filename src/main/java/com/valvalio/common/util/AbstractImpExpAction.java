package com.valvalio.common.util;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IVisit;
import com.valvalio.common.data.impl.DataMap;

/**
 * An asynchronous import or export: callService starts it under a serialize id, and the client
 * polls its progress until it is done.
 */
public abstract class AbstractImpExpAction
{
    /** The servlet's init-params. */
    protected IData config = new DataMap();

    /**
     * Set by setVisit; null until it is called.
     */
    protected IVisit visit;

    public void initConfig(IData servletInitParams)
    {
        // Adds to the settings, so an init-param replaces a key already there.
        config.putAll(servletInitParams);
    }

    public void setVisit(IVisit visit)
    {
        this.visit = visit;
    }

    /** A new id for a job's progress. */
    public String getSerializeId()
    {
        // Each call gives a fresh name, so two jobs started from it don't share a progress entry.
        return Utility.getUniqeName();
    }

    /** Starts the job that the request's data names, under its fileSerializeId. */
    public abstract void callService(IData param) throws Exception;

    /** The job's progress, as JSON text. */
    public abstract String getProgressData(String fileSerializeId) throws Exception;

    public abstract void cancelProgress(IData param) throws Exception;

    /** The polling settings, as JSON text. */
    public abstract String initTimer(IData param) throws Exception;
}
