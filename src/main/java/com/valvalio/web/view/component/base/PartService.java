/*
 * Engine service for part requests. getLink builds a link whose service context is the page name,
 * followed by the component id path when there is one. service only fetches the service context
 * from the request and writes nothing to the output.
 */
package com.valvalio.web.view.component.base;

import com.valvalio.common.config.GlobalCfg;

import java.io.IOException;

import javax.servlet.ServletException;

import org.apache.tapestry.IComponent;
import org.apache.tapestry.IPage;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.AbstractService;
import org.apache.tapestry.engine.IEngineServiceView;
import org.apache.tapestry.engine.ILink;
import org.apache.tapestry.request.ResponseOutputStream;

/**
 * 类PartService.java的实现描述：部件请求服务
 */
public class PartService extends AbstractService {

    /**
     * The name is read from global configuration once, when the class loads, and falls back to
     * "part".
     */
    public static final String SERVICE_NAME = GlobalCfg.getProperty("service.part.name", "part");

    public ILink getLink(IRequestCycle cycle, IComponent component, Object[] parameters) {

        IPage page = component.getPage();

        String pageName = page.getPageName();
        String idPath = component.getIdPath();

        String[] context;

        // For example, page "Home" with id path "main.list" gives context {"Home", "main.list"},
        // while a null path gives {"Home"}.
        if (idPath != null) {
            context = new String[2];
            context[1] = idPath;
        }
        else {
            context = new String[1];
        }
        context[0] = pageName;

        return constructLink(cycle, SERVICE_NAME, context, parameters, true);
    }

    public void service(IEngineServiceView engine, IRequestCycle cycle, ResponseOutputStream output) throws ServletException, IOException {

        getServiceContext(cycle.getRequestContext());

    }

    public String getName() {
        return SERVICE_NAME;
    }

}
