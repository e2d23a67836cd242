package com.valvalio.web;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataInput;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.priv.Priv;

/** A handler for the tests: echoes its input, and has a method no one may call. */
public class TestHandler extends BaseHttpHandler
{
    public int getType()
    {
        return 0;
    }

    /**
     * Grants every privilege but "admin", so secret below is always refused.
     */
    public boolean hasPriv(String privs)
    {
        return !"admin".equals(privs);
    }

    public void echo()
    {
        // Reads the cond_ and more_ groups; with true the prefixes are stripped, so the keys come
        // back as "A" and "B".
        IDataInput input = createDataInput("cond,more", true);
        IData data = new DataMap();
        data.putAll(input.getData());
        data.put("X_PAGENAME", input.getAttr("X_PAGENAME"));
        setAjax(data);
    }

    @Priv(privs = "admin")
    public void secret()
    {
    }
}
