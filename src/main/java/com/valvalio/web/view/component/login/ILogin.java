/*
 * Declares the string keys under which a system id and a login id are stored.
 */
package com.valvalio.web.view.component.login;

/**
 * [界面组件]扩展接口
 */
public interface ILogin {
    String SYSTEM_ID = "__SID__";
    String LOGIN_ID = "__LOGIN_ID__";
}
