package com.valvalio.base.view;

import com.valvalio.web.BasePage;

/**
 * 弹出对话框的base主工程.
 * 
 */
public abstract class ModalHome extends BasePage
{
}
