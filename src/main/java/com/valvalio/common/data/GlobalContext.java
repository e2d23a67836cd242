package com.valvalio.common.data;

/**
 * Holds the visit of the request the current thread serves.
 */
public class GlobalContext
{
    /**
     * Pool threads serve many requests, so remove must run when a request ends. Otherwise the next
     * request on that thread sees the old visit.
     */
    private static final ThreadLocal<IVisit> visit = new ThreadLocal<IVisit>();

    public static IVisit get()
    {
        return visit.get();
    }

    public static void set(IVisit v)
    {
        visit.set(v);
    }

    public static void remove()
    {
        visit.remove();
    }
}
