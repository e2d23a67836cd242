/*
 * Moves the per-user visit between the HTTP session, where it is kept under the attribute named by
 * GlobalCfg.getVisitName(), and GlobalContext, which holds the current visit. getVisit(request)
 * copies the session's visit into GlobalContext, createVisit and storeVisit copy it back, and the
 * removeVisit methods clear one side or the other. A private singleton also holds a sub-system
 * code.
 */
package com.valvalio.web.view;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.GlobalContext;
import com.valvalio.common.data.IVisit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class VisitManager {
    private static final transient Logger log = Logger.getLogger(VisitManager.class);
    private static VisitManager manager = null;
    private String subSysCode = null;
    static {
        manager = getInstance();
    }

    private VisitManager() {
    }

    private static synchronized VisitManager getInstance() {
        if (manager == null) {
            manager = new VisitManager();
        }
        return manager;
    }

    public static String getSubSysCode() {
        return manager.subSysCode;
    }

    public static synchronized void setSubSysCode(String subSysCode) {
        manager.subSysCode = subSysCode;
    }

    public static IVisit getVisit() {
        return GlobalContext.get();
    }

    public static void setVisit(IVisit visit) {
        GlobalContext.set(visit);
    }

    public static IVisit getVisit(HttpServletRequest request) {

        // Passing false never creates a session; without a session or a stored visit the method
        // returns null.
        HttpSession session = request.getSession(false);

        if (session != null) {
            Object obj = session.getAttribute(GlobalCfg.getVisitName());
            if (obj != null) {
                GlobalContext.set((IVisit) obj);
                return GlobalContext.get();
            }
            if (log.isDebugEnabled()) {
                log.debug("Get Visit From Session");
            }
        }
        return null;
    }

    public static void createVisit(HttpServletRequest request) {

        // Creates the session if needed and stores whatever GlobalContext holds, so the visit must
        // be set there first.
        HttpSession session = request.getSession(true);

        if (session != null) {
            session.setAttribute(GlobalCfg.getVisitName(), GlobalContext.get());

            if (log.isDebugEnabled()) {
                log.debug("Create Visit");
            }
        }

    }

    public static void storeVisit(HttpServletRequest request) {
        HttpSession session = request.getSession(false);

        if (session != null) {
            IVisit visit = GlobalContext.get();
            // Written back only when changed; the dirty flag is cleared before storing so the
            // session copy reads as clean.
            if (visit != null && visit.isDirty()) {
                visit.clearDirty();
                session.setAttribute(GlobalCfg.getVisitName(), visit);
                if (log.isDebugEnabled()) {
                    log.debug("StoreVisit to Session");
                }
            }
        }
    }

    public static void removeVisit() {
        // Clears only GlobalContext; the session keeps its visit.
        GlobalContext.remove();
    }

    public static void removeVisit(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        if (session != null) {
            session.removeAttribute(GlobalCfg.getVisitName());
            if (log.isDebugEnabled()) {
                log.debug("Remove Visit From Session");
            }
        }
    }

}
