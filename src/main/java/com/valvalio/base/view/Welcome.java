package com.valvalio.base.view;

import com.valvalio.web.BasePage;

/**
 * 欢迎页面
 * 
 */
public abstract class Welcome extends BasePage
{
}
