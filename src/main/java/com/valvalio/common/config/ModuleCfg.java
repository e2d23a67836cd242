package com.valvalio.common.config;

import com.valvalio.common.data.IDataset;

/**
 * The module list of the main frame, read from module.xml on the class path (root module).
 */
public class ModuleCfg
{
    /**
     * Runs the xpath anew on each call against the cached root of module.xml, so each call returns
     * fresh rows.
     */
    public static IDataset getElements(String xpath)
    {
        return XMLConfig.getElements(XMLConfig.getRoot("module.xml"), xpath);
    }
}
