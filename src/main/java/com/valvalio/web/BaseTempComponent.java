/*
 * Template component base that adds getLabel, which returns the CodeCfg text for a code, or the
 * code itself.
 */
package com.valvalio.web;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.web.view.component.AbstractTempComponent;


abstract public class BaseTempComponent extends AbstractTempComponent
{
    public String getLabel(String code)
    {
        return CodeCfg.getProperty(code, code);
    }
}
