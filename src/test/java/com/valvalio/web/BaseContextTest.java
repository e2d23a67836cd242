/*
 * Tests BaseContext against a mocked servlet request. It covers grouping parameters by a name
 * prefix, building paging from a named parameter group, turning a JSON parameter into a data bus
 * with its context, and writing an ajax answer with its result code and info.
 */
package com.valvalio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataBus;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.Pagination;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.junit.Test;

public class BaseContextTest
{
    /**
     * Builds a context whose request answers from name and value pairs; a value containing "|"
     * becomes several values of one parameter. The count of arguments must be even, or pairs[i +
     * 1] throws.
     */
    static BaseContext context(String... pairs)
    {
        // LinkedHashMap keeps the parameter names in the order given, so the enumeration lists
        // them in that order.
        final Map<String, String[]> params = new LinkedHashMap<String, String[]>();
        for (int i = 0; i < pairs.length; i += 2)
            params.put(pairs[i], pairs[i + 1].split("\\|"));
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getParameterNames()).thenReturn(Collections.enumeration(params.keySet()));
        // All three stubs read the same map, so names, value arrays and single values agree.
        when(request.getParameterValues(org.mockito.ArgumentMatchers.anyString())).thenAnswer(a -> params.get(a.getArgument(0)));
        when(request.getParameter(org.mockito.ArgumentMatchers.anyString())).thenAnswer(a -> {
            String[] v = params.get(a.getArgument(0));
            // As with a servlet request, getParameter gives the first of several values and null
            // for an unknown name.
            return v == null ? null : v[0];
        });
        return new BaseContext(request, mock(HttpServletResponse.class));
    }

    @Test
    public void groupsParametersByPrefixAndFlattensMultipleValues()
    {
        BaseContext ctx = context("cond_NAME", "li", "cond_AGE", "3", "other", "x", "ids", "1|2");
        // With a prefix, getData keeps only the cond_ parameters and drops the prefix, so cond
        // holds NAME and AGE but not other.
        IData cond = ctx.getData("cond");
        assertEquals(2, cond.size());
        assertEquals("li", cond.getString("NAME"));
        // With false as the second argument the prefix stays on the keys.
        assertEquals("3", ctx.getData("cond", false).getString("cond_AGE"));
        // Several values of one parameter are kept together and read back as the list text "[1,
        // 2]".
        assertEquals("[1, 2]", ctx.getData().getString("ids"));
    }

    @Test
    public void pagingComesFromTheNamedGroup()
    {
        // pagin names the group "grid", whose current, pagesize, count and needcount parameters
        // are read.
        Pagination p = context("pagin", "grid", "grid_current", "3", "grid_pagesize", "10", "grid_count", "95", "grid_needcount", "false")
                .getPagination();
        assertEquals(3, p.getCurrent());
        // Page 3 with a size of 10 starts after (3 - 1) * 10 = 20 rows and ends at 30.
        assertEquals(20, p.getStart());
        assertEquals(30, p.getEnd());
        assertEquals(95, p.getCount());
        assertEquals(false, p.isNeedCount());
        // without a known count the count is asked for again
        assertTrue(context("pagin", "grid", "grid_needcount", "false").getPagination().isNeedCount());
        // Without pagin the bare pagesize is read and the page defaults to 1, so the end equals
        // the size, 7.
        Pagination plain = context("pagesize", "7").getPagination();
        assertEquals(1, plain.getCurrent());
        assertEquals(7, plain.getEnd());
        // With no parameters at all, page 1 ends at the default page size.
        assertEquals(Pagination.getDefaultPageSize(), context().getPagination().getEnd());
    }

    @Test
    public void jsonParameterBecomesPublicAndPrivateData()
    {
        // ui holds loose JSON, service and listener name the call, and the paging group g asks for
        // page 2.
        BaseContext ctx = context("ui", "{a:1}", "service", "ajax", "listener", "query", "pagin", "g", "g_current", "2");
        IDataBus bus = ctx.createData("ui");
        // The bus holds two rows, and the first is the parsed ui object.
        assertEquals(2, bus.getDataArray().size());
        assertEquals(1, bus.getDataArray().getJSONObject(0).getInt("a"));
        JSONObject answer = JSONObject.fromObject(bus.toString());
        // The page name in the answer's context joins service and listener with "|".
        assertEquals("ajax|query", answer.getJSONObject("context").getString("com.valvalio.common.pageName"));
        assertEquals(20, answer.getJSONObject("context").getInt("x_paginstart"));
        // Without ui both rows are empty, a value that is not JSON is kept under the parameter's
        // own name in each row, and an empty JSON array still gives one empty row.
        assertEquals("[{},{}]", context().createData("ui").getData().toString());
        assertEquals("[{\"ui\":\"plain\"},{\"ui\":\"plain\"}]", context("ui", "plain").createData("ui").getData().toString());
        assertEquals("[{}]", context("ui", "[]").createData("ui").getData().toString());
    }

    @Test
    public void ajaxAnswerCarriesDataAndResultCode()
    {
        BaseContext ctx = context();
        IData data = new DataMap();
        data.put("FLAG", "x");
        ctx.setAjax(data);
        IDataBus bus = ctx.getAjax();
        bus.getContext().setResultCode("-1");
        bus.getContext().setResultInfo("bad");
        String text = bus.toString();
        // The whole answer is written on a single line.
        assertTrue(text.indexOf('\n') < 0);
        JSONObject answer = JSONObject.fromObject(text);
        assertEquals("x", answer.getJSONObject("data").getString("FLAG"));
        assertEquals("-1", answer.getJSONObject("context").getString("x_resultcode"));
        assertEquals("bad", answer.getJSONObject("context").getString("x_resultinfo"));
        // A fresh context's ajax answer carries result code "0".
        assertEquals("0", JSONObject.fromObject(context().getAjax().toString()).getJSONObject("context").getString("x_resultcode"));
    }
}
