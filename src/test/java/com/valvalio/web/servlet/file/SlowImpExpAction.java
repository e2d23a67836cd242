package com.valvalio.web.servlet.file;

import com.valvalio.common.data.IData;
import com.valvalio.common.util.impl.DefaultImpExpAction;

/** An import whose rows take a while, so the tests can cancel it while it runs. */
public class SlowImpExpAction extends DefaultImpExpAction
{
    /**
     * Each row waits half a second and imports nothing, so a cancel can land while rows remain.
     */
    protected void importRow(IData param, String row) throws Exception
    {
        Thread.sleep(500);
    }
}
