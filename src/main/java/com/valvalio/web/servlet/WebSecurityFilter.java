/*
 * Screens each request's data against regular expressions and, at the highest check level, against
 * a per-session token before handing it on. init may replace the two static patterns with
 * configured ones, and falls back to the built-in expressions if those fail to compile. doFilter
 * lowercases and URL-decodes the data text and tests it. A hit or a failed token makes
 * writeOutData answer instead of the chain: ajax requests get a result body, other requests are
 * redirected to the error page. CHECK_LEVEL picks the checks: 1 runs the first pattern only, above
 * 1 adds the second, and exactly 3 adds the token check.
 */
package com.valvalio.web.servlet;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataBus;
import com.valvalio.common.data.impl.DataContext;
import com.valvalio.common.util.MD5Util;
import com.valvalio.web.BaseContext;
import com.valvalio.web.BaseFilter;
import com.valvalio.web.util.BaseUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.Tapestry;

public class WebSecurityFilter extends BaseFilter
{

    private static transient Log log = LogFactory.getLog(WebSecurityFilter.class);

    protected FilterConfig filterConfig;
    // 非法字符校验，只要匹配到其中一项就拦截
    private static String FIRST_LEVEL_ILLEGAL_CHAR_CHECK = "document.cookie|href|script|expression//|select |select/|select\\(|select\\*|insert |insert/|insert\\(|insert\\*|update |update/|update\\(|update\\*|delete |delete/|delete\\(|delete\\*|truncate |truncate/|truncate\\(|truncate\\*|exec |exec/|exec\\(|exec\\*|drop |drop/|drop\\(|drop\\*";
    /**
     * Matches angle brackets, either raw or percent-encoded in either letter case.
     */
    private static String SECOND_LEVEL_ILLEGAL_CHAR_CHECK = "%3C|%3E|%3c|%3e|<|>";

    /**
     * Both patterns are static, so a replacement compiled in init is shared by every instance of
     * this filter.
     */
    private static Pattern FIRST_PATTERN = Pattern.compile(FIRST_LEVEL_ILLEGAL_CHAR_CHECK);
    private static Pattern SECOND_PATTERN = Pattern.compile(SECOND_LEVEL_ILLEGAL_CHAR_CHECK);
    /**
     * Read once at class load, and only the exact text "true" turns gzip on.
     */
    private static final boolean IS_GZIP_AJAX = "true".equals(GlobalCfg.getProperty("gzip.ajax", "false"));
    /**
     * A non-numeric property value makes class initialization fail with NumberFormatException.
     */
    private static final int CHECK_LEVEL = Integer.valueOf(GlobalCfg.getProperty(
            "websecurity.filter.check.level",
            "1"));
    /**
     * Override of init method in Filter Interface
     */
    @Override
    public void init(FilterConfig filterConfig) throws ServletException
    {
        super.init(filterConfig);
        this.filterConfig = filterConfig;
        // A blank or absent property keeps the current first pattern.
        String first_level_char_check = GlobalCfg.getProperty("websecurity.filter.first.char.check", "");
        if (StringUtils.isNotBlank(first_level_char_check))
        {
            try
            {
                FIRST_PATTERN = Pattern.compile(first_level_char_check);
                if (log.isInfoEnabled())
                {
                    log.info("WebSecurityFilter# first char check:" + first_level_char_check);
                }
            }
            catch (Exception ex)
            {
                if (log.isErrorEnabled())
                {
                    log.error("WebSecurityFilter# use default first char check!");
                }
                // A syntax error in the configured expression lands here, because
                // PatternSyntaxException is an Exception, so a bad setting never leaves the filter
                // without a pattern.
                FIRST_PATTERN = Pattern.compile(FIRST_LEVEL_ILLEGAL_CHAR_CHECK);
            }
        }

        String second_illegal_char_check = GlobalCfg.getProperty("websecurity.filter.second.char.check", "");
        // The second pattern is only consulted when CHECK_LEVEL > 1, so below that its setting is
        // not even read.
        if (CHECK_LEVEL > 1 && StringUtils.isNotBlank(second_illegal_char_check))
        {
            try
            {
                SECOND_PATTERN = Pattern.compile(second_illegal_char_check);
                if (log.isInfoEnabled())
                {
                    log.info("WebSecurityFilter# second char check:" + second_illegal_char_check);
                }
            }
            catch (Exception ex)
            {
                if (log.isErrorEnabled())
                {
                    log.error("WebSecurityFilter# use default second char check!");
                }
                SECOND_PATTERN = Pattern.compile(SECOND_LEVEL_ILLEGAL_CHAR_CHECK);
            }
        }
    }

    /**
     * Override of doFilter method in Filter Interface
     */
    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException
    {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse resp = (HttpServletResponse) response;
        IData data = new BaseContext(req, resp).getData();

        String postData = "";
        if (data != null)
        {
            // The text scanned is the data object's toString, so the checks see whatever that
            // representation includes.
            postData = data.toString();
        }
        boolean hasIllegalChar = false;
        if (StringUtils.isNotBlank(postData))
        {
            // Lowercasing happens before decoding, e.g. "SELECT%20*" becomes "select%20*", decodes
            // to "select *", and matches "select ".
            if (FIRST_PATTERN != null && FIRST_PATTERN.matcher(decode(postData.toLowerCase())).find())
            {
                hasIllegalChar = true;
            }
            // Because the encoded forms are listed too, double-encoded input still hits: "%253C"
            // lowercases to "%253c" and decodes to "%3c".
            if (CHECK_LEVEL > 1
                    && SECOND_PATTERN != null
                    && SECOND_PATTERN.matcher(decode(postData.toLowerCase())).find())
            {
                hasIllegalChar = true;
            }
        }
        // The token check runs before the illegal-character result is acted on, so a failed token
        // answers first and returns early.
        if (CHECK_LEVEL == 3)
        {
            // 有用户登录信息，做检查
            if (getVisit().get("login_userId") != null && !getLoginPage().equals(getPageName(req)))
            {
                String service = request.getParameter("service");
                boolean docheck = false;
                // Only services named exactly "ajax" or starting with "direct/" are token-checked.
                // Any other service value, or none, passes this step.
                if (!Tapestry.isBlank(service))
                {
                    if ("ajax".equals(service))
                    {
                        docheck = true;
                    }
                    else if (service.startsWith("direct/"))
                    {
                        docheck = true;
                    }
                }
                if (docheck && !checkFormData(req, resp, data))
                {
                    // 校验失败，错误信息已输出
                    return;
                }
            }
        }
        if (hasIllegalChar)
        {
            // 拦截含非法字符的请求
            if (log.isErrorEnabled())
            {
                log.error("WebSecurityFilter# find illegal data:" + postData);
            }
            String msg = CodeCfg.getProperty("websecurity.filter.char.error", "");
            writeOutData(req, resp, msg);
            return;
        }
        super.doFilter(request, response, chain);
    }

    /**
     * The data URL-decoded, or as it is where it holds a percent sign that starts no escape.
     */
    private static String decode(String data)
    {
        try
        {
            // Besides % escapes, '+' turns into a space, so "select+x" decodes to "select x" and
            // matches "select ".
            return URLDecoder.decode(data);
        }
        catch (IllegalArgumentException e)
        {
            return data;
        }
    }

    /**
     * 做表单数据的校验，是否能返回相应的数据
     */
    protected boolean checkFormData(HttpServletRequest req, HttpServletResponse resp, IData data) throws IOException
    {
        // 从请求数据中取出预留的码
        String randomCode = data.getString("ws_randomCode");
        // 根据登录信息、当前客户端IP和会话生成校验码
        String session = "_" + req.getSession().getId();
        // loginCode uses the IP of this request while checkCode uses the IP stored at login. They
        // are equal only when both IPs match, and the request's ws_randomCode must then equal that
        // hash. A missing code is null, so equals fails.
        String loginCode = MD5Util.hexdigest(getVisit().get("login_userId") + "_" + BaseUtil.getClientIP(req) + "_"
                + getVisit().get("login_time") + session);
        String checkCode = MD5Util.hexdigest(getVisit().get("login_userId")+"_"+getVisit().get("login_ip")+"_"+getVisit().get("login_time") + session);
        if (loginCode.equals(checkCode) && checkCode.equals(randomCode))
        {
            return true;
        }
        else
        {
            String msg = CodeCfg.getProperty("websecurity.filter.expire.error", "");
            writeOutData(req, resp, msg);
        }
        return false;
    }

    /**
     * 输出校验错误的信息
     */
    protected void writeOutData(HttpServletRequest req, HttpServletResponse resp, String msg) throws IOException
    {
        String charset = GlobalCfg.getCharset();
        String serviceType = req.getParameter("service");
        // Only a service parameter of exactly "ajax" gets a body; everything else is redirected by
        // doError.
        if ("ajax".equals(serviceType))
        {
            String outData = buildCheckResult(msg);
            String encoding = req.getHeader("Accept-Encoding");
            boolean canGzip = false;
            // This is a substring test, so any header containing "gzip" counts.
            if (encoding != null && encoding.indexOf("gzip") > -1)
            {
                canGzip = true;
            }
            resp.setContentType("text/plain;charset=" + charset);
            if (outData == null)
            {
                outData = "";
            }
            if (canGzip && IS_GZIP_AJAX)
            {
                resp.setHeader("Content-Encoding", "gzip");
                GZIPOutputStream gz = new GZIPOutputStream(resp.getOutputStream());
                gz.write(outData.getBytes(charset));
                // Closing writes the gzip trailer; without it the client would receive a truncated
                // stream.
                gz.close();
            }
            else
            {
                resp.getOutputStream().write(outData.getBytes(charset));
            }
        }
        else
        {
            this.doError(req, resp, msg);
        }
    }

    /**
     * 生成错误的Json格式的数据
     */
    protected String buildCheckResult(String msg)
    {
        DataBus bus = new DataBus(new DataContext(), null);
        // A result code of "-1" marks the rejection, and the configured message goes into the
        // result info.
        bus.getContext().setResultCode("-1");
        bus.getContext().setResultInfo(msg);
        return bus.toString();
    }

    protected void doError(HttpServletRequest request, HttpServletResponse response, String msg) throws IOException
    {
        // The redirect is relative to the current path. The message is URL-encoded with the
        // configured charset and is empty when the property is missing.
        response.sendRedirect("?service=page/" + super.getErrorPage() + "&message="
                + URLEncoder.encode(msg, GlobalCfg.getCharset()));
    }

    /**
     * Override of destroy method in Filter Interface
     */
    @Override
    public void destroy()
    {
        this.filterConfig = null;
    }
}
