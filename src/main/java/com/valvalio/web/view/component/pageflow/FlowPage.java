package com.valvalio.web.view.component.pageflow;

import com.valvalio.web.BasePage;

/**
 * 流程控制页基类
 */

public abstract class FlowPage extends BasePage {
}
