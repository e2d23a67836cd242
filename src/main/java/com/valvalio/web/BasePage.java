/*
 * Base Tapestry page that gives subclasses the servlet request, response and session, a
 * per-request BaseContext created on first use, and helpers built on that context. When a subclass
 * turns browser caching on, rendering is skipped with a 304 if the client's If-None-Match equals
 * the weak ETag. Request data goes from the context into IData maps, and then into IDataInput
 * objects that also carry the current visit and pagination. The translate methods pick a value out
 * of a list of maps. The context, page-flow config and template attrs are cleared on detach or
 * after render, so the next request served by this instance builds them again.
 */
package com.valvalio.web;

import com.valvalio.common.BaseException;
import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataBus;
import com.valvalio.common.data.IDataInput;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.IVisit;
import com.valvalio.common.data.impl.DataHelper;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.Pagination;
import com.valvalio.web.view.VisitManager;
import com.valvalio.web.view.component.base.ValueFormat;
import com.valvalio.web.view.component.pageflow.FlowConfig;
import com.valvalio.web.view.component.pageflow.FlowCreatorFactory;
import com.valvalio.web.view.page.ProtectedPage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Format;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSON;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.request.RequestContext;


public abstract class BasePage extends ProtectedPage
{
    public BasePage()
    {
    }

    public HttpServletRequest getRequest()
    {
        return this.getRequestCycle().getRequestContext().getRequest();
    }

    public HttpServletResponse getResponse()
    {
        return this.getRequestCycle().getRequestContext().getResponse();
    }

    public HttpSession getSession()
    {
        return this.getRequest().getSession();
    }

    /**
     * Subclasses return true to turn on the ETag and Cache-Control handling in renderPage; with
     * the default false, renderPage always renders.
     */
    public boolean enableBrowserCache()
    {
        return false;
    }

    /**
     * The release number is the ETag value, so a cached copy matches until the release number
     * changes.
     */
    public String getEtag()
    {
        return GlobalCfg.getReleaseNumber();
    }

    public int getMaxAge()
    {
        // This is 10080, and it is sent as Cache-Control max-age, which browsers read as seconds.
        return 60 * 24 * 7;
    }

    public void renderPage(IMarkupWriter writer, IRequestCycle cycle)
    {
        boolean isCached = false;
        if (this.enableBrowserCache())
        {
            HttpServletRequest request = getRequest();
            HttpServletResponse response = getResponse();
            // A release number R becomes the weak tag W/"R", and it is compared by exact string
            // equality with the client's If-None-Match.
            String etag = "W/\"" + getEtag() + "\"";
            response.setHeader("Etag", etag);
            response.setHeader("Cache-Control", "max-age=" + getMaxAge());
            
            String match = request.getHeader("If-None-Match");
            
            // a matching weak etag means the client copy is current: answer 304 without rendering
            if (null == match || "".equals(match) || !etag.equals(match))
            {
                // If there is no match, Last-Modified is set to the current time with milliseconds
                // zeroed, because HTTP dates carry whole seconds only.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.MILLISECOND, 0);
                response.setDateHeader("Last-Modified", calendar.getTimeInMillis());
            }
            else
            {
                isCached = true;
                response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                // On a match, the client's own If-Modified-Since value is sent back as
                // Last-Modified.
                response.setHeader("Last-Modified", request.getHeader("If-Modified-Since"));
            }
        }
        // In the 304 case, super.renderPage is not called, so no body is written.
        if (!isCached)
        {
            super.renderPage(writer, cycle);
        }
    }

    /**
     * The context is cleared only when the cycle is not rewinding; the flow config is always
     * cleared, so the next getConfig loads it again.
     */
    public void pageDetached(PageEvent event)
    {
        super.pageDetached(event);
        if (!getRequestCycle().isRewinding())
        {
            context = null;
        }
        this.config = null;
    }

    public IVisit getVisit()
    {
        return VisitManager.getVisit();
    }

    public void setVisit(IVisit visit)
    {
        VisitManager.setVisit(visit);
    }

    /**
     * Public and created on demand by getContext; existContext tests it without creating one.
     */
    public BaseContext context = null;

    public boolean existContext()
    {
        return context != null;
    }

    /**
     * On the first call, builds the context from the current cycle's request and response; later
     * calls in the same request reuse it.
     */
    public BaseContext getContext()
    {
        if (!existContext())
        {
            RequestContext requestContext = getRequestCycle().getRequestContext();
            context = new BaseContext(requestContext.getRequest(), requestContext.getResponse());
        }
        return context;
    }

    public String getLanguage()
    {
        return GlobalCfg.getLanguage();
    }

    public String getCharset()
    {
        return GlobalCfg.getCharset();
    }

    public boolean isProduction()
    {
        return GlobalCfg.isProduction();
    }

    public String getParameter(String key, String defval) throws Exception
    {
        return getContext().getParameter(key, defval);
    }

    public String getParameter(String key) throws Exception
    {
        return getContext().getParameter(key);
    }

    public IData getData(String group, boolean istrim) throws Exception
    {
        return getContext().getData(group, istrim);
    }

    /**
     * Trimming defaults to true.
     */
    public IData getData(String group) throws Exception
    {
        return getData(group, true);
    }

    public IData getData() throws Exception
    {
        return getContext().getData();
    }

    /**
     * These overloads all end in the three-argument form: a null value means all request data,
     * trimming defaults to true, and a null key selects the pagination for no key.
     */
    public IDataInput createDataInput()
    {
        return createDataInput(null, true, null);
    }

    public IDataInput createDataInput(String key)
    {
        return createDataInput(null, true, key);
    }

    public IDataInput createDataInput(String value, String key)
    {
        return createDataInput(value, true, key);
    }

    public IDataInput createDataInput(String value, boolean istrim)
    {
        return createDataInput(value, istrim, null);
    }

    public IDataInput createDataInput(IData data)
    {
        return createDataInput(data, null);
    }

    /**
     * Uses the given map as is, instead of reading request data.
     */
    public IDataInput createDataInput(IData data, String key)
    {
        return DataHelper.createDataInput(this.getVisit(), data, getContext().getPagination(key));
    }

    /**
     * The value names comma-separated groups. For example, "cond,extra" merges getData("cond",
     * istrim) and then getData("extra", istrim) into one DataMap in that order. A null or empty
     * value takes getData() as a whole. The key chooses which pagination from the context goes
     * into the result.
     */
    public IDataInput createDataInput(String value, boolean istrim, String key)
    {
        IData data = new DataMap();
        if (value == null || "".equals(value))
        {
            data.putAll(getContext().getData());
        }
        else
        {
            // String.split does not trim the parts, so "a, b" asks for the group " b".
            String[] vals = value.split(",");
            for (String val : vals)
            {
                data.putAll(getContext().getData(val, istrim));
            }
        }
        return DataHelper.createDataInput(this.getVisit(), data, getContext().getPagination(key));
    }

    public void setAjax(IData data)
    {
        getContext().setAjax(data);
    }

    public void setAjax(IDataset dataset)
    {
        getContext().setAjax(dataset);
    }

    public void setAjax(String key, String val)
    {
        getContext().setAjax(key, val);
    }

    public void setAjax(JSON json)
    {
        getContext().setAjax(json);
    }

    public Pagination getPagination()
    {
        return getContext().getPagination();
    }

    public Pagination getPagination(String key)
    {
        return getContext().getPagination(key);
    }

    /**
     * Cached flow config, reset in pageDetached and cleanupAfterRender; setConfig can supply one
     * directly.
     */
    private FlowConfig config = null;

    /**
     * Loads the config by page name through FlowCreatorFactory. Any exception from the load
     * becomes a BaseException naming <page>.pf. If the factory returns null, nothing is cached and
     * the next call tries again.
     */
    public FlowConfig getConfig()
    {
        if (config == null)
        {
            try
            {
                config = FlowCreatorFactory.create(getPageName());
            }
            catch (Exception ex)
            {
                throw new BaseException("the pageflow config file " + getPageName() + ".pf not exist");
            }
            return config;
        }
        else
        {
            return config;
        }
    }

    /**
     * Returns true only when a config loads and is non-null; a failed load is turned into false
     * instead of propagating.
     */
    public boolean isPageFlow()
    {
        try
        {
            return getConfig() != null;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public void setConfig(FlowConfig config)
    {
        this.config = config;
    }

    /**
     * A new ValueFormat is built on every call.
     */
    public Format getDateFormat(String pattern)
    {
        return new ValueFormat(ValueFormat.VALUE_TYPE_DATE, pattern);
    }

    public Format getDecimalFormat(String pattern)
    {
        return new ValueFormat(ValueFormat.VALUE_TYPE_DECIMAL, pattern);
    }

    public String formatDate(String pattern, String value)
    {
        return getDateFormat(pattern).format(value);
    }

    public String formatDecimal(String pattern, String value)
    {
        return getDecimalFormat(pattern).format(value);
    }

    /**
     * The IDataBus overloads pass source.getDataArray() on to the matching List overload.
     */
    public String translate(IDataBus source, String[] names, String[] values, String key, String defval)
    {
        return translate(source.getDataArray(), names, values, key, defval);
    }

    public String translate(IDataBus source, String[] names, String[] values, String key)
    {
        return translate(source.getDataArray(), names, values, key, null);
    }

    public String translate(IDataBus source, String name, String value, String key, String defval)
    {
        return translate(source.getDataArray(), new String[]
        { name }, new String[]
        { value }, key, defval);
    }

    public String translate(IDataBus source, String name, String value, String key)
    {
        return translate(source.getDataArray(), new String[]
        { name }, new String[]
        { value }, key, null);
    }

    public String translate(IDataBus source, String key, String defval)
    {
        return translate(source.getDataArray(), key, defval);
    }

    public String translate(IDataBus source, String key)
    {
        return translate(source.getDataArray(), key, null);
    }

    /**
     * Returns the key's value from the first Map in which every names[i] maps to an object equal
     * to values[i]; entries that are not Maps are skipped. For example, with source
     * [{code:"1",name:"A"},{code:"2",name:"B"}], names {"code"}, values {"2"} and key "name", the
     * result is "B"; with values {"3"} it is defval. Null or empty inputs and unequal array
     * lengths return defval at once.
     */
    public String translate(List<?> source, String[] names, String[] values, String key, String defval)
    {
        if (source == null || source.isEmpty() || names == null || names.length == 0 || values == null || values.length == 0 || key == null
                || names.length != values.length)
            return defval;
        Map<?, ?> map;
        int matchCount;
        for (Object obj : source)
        {
            if (obj instanceof Map)
            {
                map = (Map<?, ?>) obj;
                matchCount = 0;
                for (int i = 0; i < values.length; i++)
                {
                    Object actual = map.get(names[i]);
                    // The map value's equals is called with a String, so a stored Integer 2 does
                    // not match "2".
                    if (actual != null && actual.equals(values[i]))
                    {
                        matchCount++;
                    }
                }
                if (matchCount == values.length)
                {
                    Object v = map.get(key);
                    // The first matching row decides the result: if it lacks the key or holds
                    // null, defval is returned and later rows are not searched.
                    if (v == null)
                        return defval;
                    return v.toString();
                }
            }
        }
        return defval;
    }

    public String translate(List<?> source, String[] names, String[] values, String key)
    {
        return translate(source, names, values, key, null);
    }

    public String translate(List<?> source, String name, String value, String key, String defval)
    {
        return translate(source, new String[]
        { name }, new String[]
        { value }, key, defval);
    }

    public String translate(List<?> source, String name, String value, String key)
    {
        return translate(source, new String[]
        { name }, new String[]
        { value }, key, null);
    }

    /**
     * With no filter, the first Map that contains the key wins. A key present with a null value
     * stops the search and returns defval.
     */
    public String translate(List<?> source, String key, String defval)
    {
        if (source == null || source.isEmpty() || key == null)
            return defval;
        Map<?, ?> map;
        for (Object obj : source)
        {
            if (obj instanceof Map)
            {
                map = (Map<?, ?>) obj;
                if (map.containsKey(key))
                {
                    Object v = map.get(key);
                    if (v == null)
                        return defval;
                    return v.toString();
                }
            }
        }
        return defval;
    }

    public String translate(List<?> source, String key)
    {
        return translate(source, key, null);
    }

    /**
     * When CodeCfg has no text for the code, the code itself is returned.
     */
    public String getLabel(String code)
    {
        return CodeCfg.getProperty(code, code);
    }

    public String getLabel(String code, String[] param)
    {
        return CodeCfg.getProperty(code, param, code);
    }

    @Override
    public void redirectTo(String service, String parameters)
    {
        IRequestCycle cycle = getRequestCycle();
        // The target page must be a BasePage, or the cast throws ClassCastException. Calling
        // getContext builds that page's context from the current request before the redirect.
        BasePage page = (BasePage) cycle.getPage(service);
        page.getContext();
        super.redirectTo(service, parameters);
    }

    public String getPageServletPath()
    {
        return getRequestCycle().getRequestContext().getRequestURI();
    }

    @Override
    protected void cleanupAfterRender(IRequestCycle cycle)
    {
        super.cleanupAfterRender(cycle);
        // A new map is assigned instead of clearing the old one, so a map already returned by
        // getAttrs keeps its contents.
        this.attrs = new HashMap<>();
        this.config = null;
    }

    /**
     * Values for the page's template, such as LOGIN_CHECK_FLAG; reset after each render.
     */
    private Map<String, Object> attrs = new HashMap<>();

    public void addAttr(String name, String value)
    {
        attrs.put(name, value);
    }

    public Map<String, Object> getAttrs()
    {
        return attrs;
    }

    /**
     * A hook that does nothing here.
     */
    public void initialize(IRequestCycle cycle) throws Exception
    {
    }

    public void login(IRequestCycle cycle) throws Exception
    {
        // Only switches the cycle to the engine's main page; this method checks no credentials.
        cycle.activate(this.getEngine().getMainPage());
        
    }

    public void logout(IRequestCycle cycle) throws Exception
    {
        // The visit is removed twice: once by the request form and once by the no-argument form of
        // VisitManager.removeVisit. Only then is the login page activated.
        VisitManager.removeVisit(this.getRequest());
        VisitManager.removeVisit();
        cycle.activate(getEngine().getLoginPage());
    }

    public long getRandom()
    {
        // Returns the current time in milliseconds, so two calls within the same millisecond
        // return equal values.
        return System.currentTimeMillis();
    }

    /**
     * Splits at the first "?" and URL-encodes each parameter value with the configured charset;
     * names are left as they are. Pairs without "=" are dropped, and every kept pair is followed
     * by "&". For example, "page?a=x y&b" gives "page?a=x+y&", "a=1" gives "?a=1&", and "k=a=b"
     * gives "k=a%3Db&". Null or empty input is returned unchanged.
     */
    public String encodeUrl(String queryUrl) throws UnsupportedEncodingException
    {
        StringBuilder sb = new StringBuilder();
        String servlet = "";
        String query = "";
        if (null != queryUrl && queryUrl.length() > 0)
        {
            int index = queryUrl.indexOf("?");
            if (index != -1)
            {
                servlet = queryUrl.substring(0, index);
                query = queryUrl.substring(index + 1);
            }
            else
            {
                servlet = "";
                query = queryUrl;
            }
            sb.append(servlet);
            sb.append("?");

            String[] array = query.split("&");
            for (String param : array)
            {
                int i = param.indexOf("=");
                if (i != -1)
                {
                    sb.append(param.substring(0, i));
                    sb.append("=");
                    sb.append(URLEncoder.encode(param.substring(i + 1), GlobalCfg.getCharset()));
                    sb.append("&");
                }
            }

            return sb.toString();
        }
        else
        {
            return queryUrl;
        }
    }
    
    /**
     * A logging hook with an empty body.
     */
    public void sendLog(long start, String key, long cost, String content)
    {

    }
}
