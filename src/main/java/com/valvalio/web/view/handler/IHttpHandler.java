/*
 * Contract for a request handler that reports its type, content type and charset, carries the
 * request context and visit, produces its content, checks privileges and logs timings.
 */
package com.valvalio.web.view.handler;

import com.valvalio.common.data.IVisit;
import com.valvalio.web.BaseContext;

public interface IHttpHandler
{
    /**
     * Type codes meant to be returned by getType.
     */
    public static final int TYPE_AJAX    = 0;
    public static final int TYPE_CONTENT = 1;

    int getType ();

    String getContentType ();

    String getCharset ();

    BaseContext getContext ();

    void setContext (BaseContext baseContext);

    IVisit getVisit ();

    String getContent ();

    boolean hasPriv (String priv);

    void sendLog (long startTime, String key, long useTime, String message);
}
