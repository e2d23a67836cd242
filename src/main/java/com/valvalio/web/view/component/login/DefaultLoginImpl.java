/*
 * Gives a system id taken from the clock and wraps a login id in a new data bus under the LOGIN_ID
 * key.
 */
package com.valvalio.web.view.component.login;

import com.valvalio.common.data.IDataBus;
import com.valvalio.common.data.impl.DataBus;
import com.valvalio.common.data.impl.DataContext;

import net.sf.json.JSONObject;

public class DefaultLoginImpl implements ILogin {

    public String getSystemId() {
        // Two calls within the same millisecond return the same id.
        return String.valueOf(System.currentTimeMillis());
    }

    public IDataBus getSystemInfo(String logId) {
        IDataBus systemInfo = new DataBus(new DataContext(), new JSONObject());
        systemInfo.getDataObject().put(LOGIN_ID, logId);
        return systemInfo;
    }

}
