/*
 * Writes the page's head element: a meta tag with id ctx that carries page settings as attributes,
 * then script and stylesheet links, then the component body. The ctx meta holds the charset, page
 * name, ajax service name, release number, default button and focus, validation settings, optional
 * redirect settings, and URL parameters whose names come from configuration and whose values come
 * from the request, the session or the configuration. Static flags read at class load decide
 * whether gzip variants may be served, and each request's Accept-Encoding header decides whether
 * they are.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.util.MD5Util;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseComponent;
import com.valvalio.web.util.BaseUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IPage;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class Head extends BaseComponent
{
    /**
     * Read once when the class loads, so later changes to gzip.js or gzip.css are not seen; only
     * the exact string true turns a flag on.
     */
    private static final boolean isGzipJS = "true".equals(GlobalCfg.getProperty("gzip.js", "false"));
    private static final boolean isGzipCSS = "true".equals(GlobalCfg.getProperty("gzip.css", "false"));

    /**
     * Prefix of the language script, e.g. language en gives jcl/i18n/code.en.js.
     */
    private static final String i18nJSName = "i18n/code.";
    
    /**
     * Both redirect settings are read once; when the flag is on, the pattern is written into the
     * ctx meta as pagepartten.
     */
    private static final boolean useRedirect  = "true".equals(GlobalCfg.getProperty("servlet.redirect.iswork", "false"));
    
    private static final String redirect  = GlobalCfg.getProperty("servlet.redirect.pagepattern", "");
    
    public abstract boolean isNoneJs();

    public abstract boolean isNoneCss();

    public abstract boolean isSimpleJs();

    public abstract String getTapestryJs();

    public abstract String getCharset();

    public abstract String getIncludeJs();

    public abstract String getDefaultButton();

    public abstract String getDefaultFocus();

    public abstract String getExtJs();

    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
    {
        // Only the render pass writes output; a rewind produces nothing.
        boolean rewinding = cycle.isRewinding();
        if (!rewinding)
        {
            try
            {
                writer.printRaw("\n");
                writer.begin("head");
                writeMeta(writer, cycle);
                writeScript(writer, cycle);

                // The body comes after the framework scripts and styles, so markup inside the
                // component follows them in the head.
                renderBody(writer, cycle);

                writer.printRaw("\n");
                writer.end("head");
            }
            catch (Exception e)
            {
                // Exceptions are handed to Utility.error and not rethrown here.
                Utility.error(e);
            }
        }

    }

    /**
     * Builds one meta element with id ctx; every name=value pair goes through StringAppender,
     * which HTML-escapes the value.
     */
    private void writeMeta(IMarkupWriter writer, IRequestCycle cycle)
    {
        IPage page = cycle.getPage();
        String pageName = page.getPageName();
        String ajax = AjaxService.SERVICE_NAME;
        StringAppender sb = new StringAppender();
        // 页面字符集配置
        sb.append("\r\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=" + this.getCharset() + "\" />");
        // The charset meta above is raw text; from here on each attribute is an escaped name=value
        // pair on the ctx meta.
        sb.append("\r\n<meta ");
        sb.append("id", "ctx");
        // 当前页面名称
        sb.append("page", pageName);
        // ajax服务页面名称
        sb.append("ajax", ajax);
        sb.append("v", GlobalCfg.getReleaseNumber());
        //设置默认提交按钮
        if (!Tapestry.isBlank(this.getDefaultButton()))
        {
            sb.append("defaultButton", this.getDefaultButton());        
        }
        else
        {
            // A blank default button is still written as an empty attribute, so the attribute is
            // present on every page.
            sb.append("defaultButton", "");   
        }
        
        // 设置默认焦点
        if (!Tapestry.isBlank(this.getDefaultFocus()))
        {
            sb.append("defaultFocus", this.getDefaultFocus());        
        }
        else
        {
            // Same rule as defaultButton: a blank focus still yields an empty defaultFocus
            // attribute.
            sb.append("defaultFocus", "");
        }         
        
        // productmode defaults to true when not configured.
        sb.append("productmode", GlobalCfg.getProperty("productmode", "true"));
        sb.append("oldAjaxJsonData", GlobalCfg.isOldAjaxJsonData()+"");
        // Only at check level 3 is ws_randomCode added: the MD5 hex digest of login user id,
        // client IP, login time and session id joined with underscores; getSession() here creates
        // an HTTP session if the request has none.
        if("3".equals(GlobalCfg.getProperty("websecurity.filter.check.level", "1")))
        {
        	sb.append("ws_randomCode", MD5Util.hexdigest(this.getVisit().get("login_userId") + "_" + BaseUtil.getClientIP(cycle.getRequestContext().getRequest())
                    + "_"+this.getVisit().get("login_time") + "_" + cycle.getRequestContext().getRequest().getSession().getId()));
        }
        sb.append("flowOutScroll", GlobalCfg.getProperty("flow.outscroll", "false"));
        // Validation attributes are optional, unlike the defaults above.
        appendValidate(sb);
        if(useRedirect)
        {
            sb.append("redirect", "true");
            sb.append("pagepartten", redirect);
        }
        // renderInformalParameters is given the appender's own builder, so informal attributes end
        // up inside this meta tag, before the closing />.
        appendParams(cycle, sb);
        renderInformalParameters(sb.getBuilder(), cycle);
        sb.append("/>");
        writer.printRaw(sb.toString());
    }

    /**
     * Adds each validate.* setting only when it is configured and not blank; a missing one leaves
     * no attribute at all.
     */
    private void appendValidate(StringAppender sb)
    {
        String resultMode = GlobalCfg.getProperty("validate.resultMode");
        String displayMode = GlobalCfg.getProperty("validate.displayMode");
        String showTip = GlobalCfg.getProperty("validate.showTip");
        String hiddenTip = GlobalCfg.getProperty("validate.hiddenTip");
        if (StringUtils.isNotBlank(resultMode))
        {
            sb.append("validate_resultMode", resultMode);
        }

        if (StringUtils.isNotBlank(displayMode))
        {
            sb.append("validate_displayMode", displayMode);
        }

        if (StringUtils.isNotBlank(showTip))
        {
            sb.append("validate_showTip", showTip);
        }

        if (StringUtils.isNotBlank(hiddenTip))
        {
            sb.append("validate_hiddenTip", hiddenTip);
        }
    }

    /**
     * Gzip files (.gzjs, .gzcss) are chosen only when Accept-Encoding mentions gzip and the
     * matching config flag is on, e.g. a request sending gzip, deflate with gzip.js true loads
     * jcl/webframe-jcl.gzjs.
     */
    private void writeScript(IMarkupWriter writer, IRequestCycle cycle)
    {
        String encoding = cycle.getRequestContext().getRequest().getHeader("Accept-Encoding");
        boolean canGzip=false;
        // A plain substring test, so any header containing gzip counts.
        if (encoding != null && encoding.indexOf("gzip") > -1)
        {
            canGzip = true;
        }

        boolean gzipJs = canGzip && isGzipJS;
        boolean gzipCss = canGzip && isGzipCSS;

        // noneJs suppresses the core, language, tapestry and ext scripts but not the includeJs
        // list, which is written after this block either way.
        if (!this.isNoneJs())
        {
            writer.printRaw("\r\n<script src=\"" + BaseUtil.combineResourceFilePath("jcl/webframe-jcl"+(gzipJs ? ".gzjs" : ".js"), true, false)
                    + "\" type=\"text/javascript\"></script>");
            // simpleJs keeps only the core library, skipping the language file and the tapestry
            // script; the language file is always plain .js.
            if (!this.isSimpleJs())
            {
                String language = GlobalCfg.getLanguage();
                writer.printRaw("\r\n<script src=\"" + BaseUtil.combineResourceFilePath("jcl/" + i18nJSName + language+".js", true, false)
                        + "\" type=\"text/javascript\"></script>");
                String tapestryJs = getTapestryJs();
                // The tapestry variant comes from getTapestryJs, e.g. x gives
                // jcl/tapestry/webframe-tapestry-x.js.
                writer.printRaw("\r\n<script src=\"" + BaseUtil.combineResourceFilePath("jcl/tapestry/webframe-tapestry-" + tapestryJs+(gzipJs ? ".gzjs" : ".js"), true, false)
                        + "\" type=\"text/javascript\"></script>");
            }

            if (StringUtils.isNotBlank(this.getExtJs()))
            {
                // extJs is a comma list; empty entries, e.g. from a trailing comma, are skipped,
                // names are not trimmed, and each maps to component/ext/<name>.js.
                String[] extJsArr = this.getExtJs().split(",");

                for (String extJs : extJsArr)
                {
                    if (StringUtils.isNotBlank(extJs))
                    {
                        writer.printRaw("\r\n<script src=\"" + BaseUtil.combineResourceFilePath("component/ext/" + extJs + ".js", true, false)
                                + "\" type=\"text/javascript\"></script>");
                    }
                }
            }
        }

        this.writeIncludeJs(writer, cycle);

        if (!this.isNoneCss())
        {

            // The skin comes from ecl.skin, default base, giving ecl/webframe-ecl-base.css.
            String cssVersion = GlobalCfg.getProperty("ecl.skin", "base");

            writer.printRaw("\r\n<link href=\""
                    + BaseUtil.combineResourceFilePath("ecl/webframe-ecl-" + cssVersion + "" + (gzipCss ? ".gzcss" : ".css"), true, false)
                    + "\"  rel=\"stylesheet\" type=\"text/css\"  media=\"screen\"/>");

        }
    }

    /**
     * Writes one script tag per comma-separated entry of includeJs through the one-argument
     * combineResourceFilePath; null or empty writes nothing, and entries are used exactly as
     * given, without trimming or a blank check.
     */
    public void writeIncludeJs(IMarkupWriter writer, IRequestCycle cycle)
    {
        String inc_js = this.getIncludeJs();

        if (inc_js == null || "".equals(inc_js))
        {
            return;
        }

        String[] includes = inc_js.split(",");
        for (String js : includes)
        {

            writer.printRaw("\r\n<script src=\"" + BaseUtil.combineResourceFilePath(js) + "\" type=\"text/javascript\"></script>");

        }
    }

    /**
     * Resolves the names listed in three comma-separated properties into one map, request names
     * first, then session, then global. The map is shared, so a name listed in a later property
     * replaces an earlier value. Each entry becomes a ctx attribute, and urlparams lists every
     * key.
     */
    private void appendParams(IRequestCycle cycle, StringAppender sb)
    {
        String global = GlobalCfg.getProperty("url.parameter.global.names");
        String session = GlobalCfg.getProperty("url.parameter.session.names");
        String request = GlobalCfg.getProperty("url.parameter.request.names");

        Map<String, String> requestMap = new HashMap<String, String>();
        String param = null;
        String[] params = null;

        if (request != null && request.length() > 0)
        {
            params = request.split(",");
            for (int i = 0; i < params.length; i++)
            {
                param = params[i].trim();
                if (param.length() > 0)
                {
                    this.parseRequestParam(requestMap, param, cycle);
                }
            }
        }

        if (session != null && session.length() > 0)
        {
            params = session.split(",");
            for (int i = 0; i < params.length; i++)
            {
                param = params[i].trim();
                if (param.length() > 0)
                {
                    // With no session the name is not added at all, so it is also missing from
                    // urlparams.
                    HttpSession hs = cycle.getRequestContext().getSession();
                    if (hs != null)
                    {
                        this.parseSessionParam(requestMap, param, hs);
                    }
                }
            }
        }

        if (global != null && global.length() > 0)
        {
            params = global.split(",");
            for (int i = 0; i < params.length; i++)
            {
                param = params[i].trim();
                if (param.length() > 0)
                {
                    this.parseGlobalParam(requestMap, param);
                }

            }
        }

        // HashMap order is not defined, so the order of these attributes and of urlparams follows
        // no rule.
        Iterator<String> iter = requestMap.keySet().iterator();
        String name = null;
        String urlparams = "";
        while (iter.hasNext())
        {
            name = iter.next();
            // A key a:b yields an attribute named b while urlparams keeps the full a:b; e.g. keys
            // x and a:b give attributes x and b and urlparams x,a:b in some order.
            int index = name.indexOf(":");
            urlparams += name + ",";
            if(index!=-1){
            	sb.append(name.substring(index+1), requestMap.get(name));
            	continue;
            }
            sb.append(name, requestMap.get(name));
        }
        // The trailing comma is dropped; with no parameters urlparams is an empty string.
        sb.append("urlparams", urlparams.length() == 0 ? "" : urlparams.substring(0, urlparams.length() - 1));
    }
    
    /**
     * Only page, in any letter case, resolves to a built-in value, the current page name; any
     * other name returns null so callers read their own source.
     */
    private String getSystemDefault(String name)
    {
        if("page".equals(name.toLowerCase()))
        {
            return this.getPage().getPageName();
        }
        
        return null;
    }

    /**
     * A plain name stores that request parameter, or an empty string when absent. A name a:b is
     * stored under the full key a:b: it tries a (built-in or request) and falls back to b only if
     * that gives an empty value. E.g. page:p on page Home stores Home; q:r with only r=5 in the
     * request first stores an empty string, then 5.
     */
    private void parseRequestParam(Map<String, String> map, String name, IRequestCycle cycle)
    {
        int index = name.indexOf(":");
        //前一个为全局名，后一个为用户定义名
        if (index == -1)
        {
            // A plain built-in name such as page leaves the map untouched, so it yields no
            // attribute.
            String sysparam = getSystemDefault(name);
            if(sysparam == null)
            {

                String value = cycle.getRequestContext().getParameter(name);
            
                if (value != null && !"".equals(value))
                {
                    map.put(name, value);
                }
                else
                {
                    map.put(name, "");
                }
            }
            
          
        }
        else
        {
            String real = name.substring(0, index);    
            String sysparam = getSystemDefault(real);
            if(sysparam == null)
            {
                String value = cycle.getRequestContext().getParameter(real);
            
                if (value != null && !"".equals(value))
                {
                    map.put(name, value);
                }
                else
                {
                    map.put(name, "");
                }
            }
            else
            {
                map.put(name, sysparam);
            }
            
            // The entry was just written, so this only asks whether the first part produced a
            // non-empty value.
            if(!(map.containsKey(name) && map.get(name)!=null && !"".equals(map.get(name))))
            {
                real = name.substring(index + 1);    
                sysparam = getSystemDefault(real);
                if(sysparam == null)
                {

                    String value = cycle.getRequestContext().getParameter(real);            
                    if (value != null && !"".equals(value))
                    {
                        map.put(name, value);
                    }
                    else
                    {
                        map.put(name, "");
                    } 
                }
                else
                {
                    map.put(name, sysparam);
                }
 
            }
              
        }
    }

    /**
     * Same resolution as parseRequestParam, but values are session attributes turned into strings;
     * an attribute whose string form is empty counts as missing.
     */
    private void parseSessionParam(Map<String, String> map, String name, HttpSession session)
    {
        int index = name.indexOf(":");
        //前一个为全局名，后一个为用户定义名
        if (index == -1)
        {
            String sysparam = getSystemDefault(name);
            if(sysparam == null)
            {
                Object value = session.getAttribute(name);
                if (value != null && !"".equals(value.toString()))
                {
                    map.put(name, value.toString());
                }
                else
                {
                    map.put(name, "");
                }
            }
            
          
        }
        else
        {
            String real = name.substring(0, index);    
            String sysparam = getSystemDefault(real);
            if(sysparam == null)
            {
                Object value = session.getAttribute(real);
                if (value != null && !"".equals(value.toString()))
                {
                    map.put(name, value.toString());
                }
                else
                {
                    map.put(name, "");
                }
            }
            else
            {
                map.put(name, sysparam);
            }
            
            if(!(map.containsKey(name) && map.get(name)!=null && !"".equals(map.get(name))))
            {
                real = name.substring(index + 1);    
                sysparam = getSystemDefault(real);
                if(sysparam == null)
                {
                    Object value = session.getAttribute(real);
                    if (value != null && !"".equals(value.toString()))
                    {
                        map.put(name, value.toString());
                    }
                    else
                    {
                        map.put(name, "");
                    }
                }
                else
                {
                    map.put(name, sysparam);
                }
 
            }
            
   
              
        }
    }

    /**
     * Same resolution again with values from GlobalCfg properties, so a listed name x puts the
     * value of property x into the ctx meta.
     */
    private void parseGlobalParam(Map<String, String> map, String name)
    {
        int index = name.indexOf(":");
        //前一个为全局名，后一个为用户定义名
        if (index == -1)
        {
            String sysparam = getSystemDefault(name);
            if(sysparam == null)
            {
                String value = GlobalCfg.getProperty(name);
                if (value != null && !"".equals(value))
                {
                    map.put(name, value.toString());
                }
                else
                {
                    map.put(name, "");
                }
            }

        }
        else
        {
            String real = name.substring(0, index);    
            String sysparam = getSystemDefault(real);
            if(sysparam == null)
            {
                String value = GlobalCfg.getProperty(real);
                if (value != null && !"".equals(value))
                {
                    map.put(name, value.toString());
                }
                else
                {
                    map.put(name, "");
                }
            }
            else
            {
                map.put(name, sysparam);
            }
            
            if(!(map.containsKey(name) && map.get(name)!=null && !"".equals(map.get(name))))
            {
                real = name.substring(index + 1);    
                sysparam = getSystemDefault(real);
                if(sysparam == null)
                {                
                    String value = GlobalCfg.getProperty(real);
                    if (value != null && !"".equals(value))
                    {
                        map.put(name, value.toString());
                    }
                    else
                    {
                        map.put(name, "");
                    }
                }
                else
                {
                    map.put(name, sysparam);
                }
 
            }
            
              
        }
    }

    /**
     * append(string) adds raw text; append(name, value) adds name="value" plus a space with only
     * the value HTML-escaped, e.g. ("page", "A&B") adds page="A&amp;B"; a null value comes out as
     * the text null.
     */
    class StringAppender
    {

        private StringBuilder sb = new StringBuilder();

        /**
         * Exposes the live builder so renderInformalParameters can write into the same text.
         */
        public StringBuilder getBuilder()
        {
            return sb;
        }

        public StringAppender()
        {
        }

        public StringBuilder append(String string)
        {
            return sb.append(string);
        }

        public StringBuilder append(String name, String value)
        {
            return sb.append(name + "=\"" + StringEscapeUtils.escapeHtml(value)).append("\" ");
        }

        @Override
        public String toString()
        {
            return sb.toString();
        }

    }
}
