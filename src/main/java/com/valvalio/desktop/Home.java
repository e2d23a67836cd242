/*
 * Abstract home page that adds only a no-argument constructor to BasePage.
 */
package com.valvalio.desktop;

import com.valvalio.web.BasePage;

/**
 * 首页
 */
public abstract class Home extends BasePage {
    
    public Home() {
        super();
    }
    
}
