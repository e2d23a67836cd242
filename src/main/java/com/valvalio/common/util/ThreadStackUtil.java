/*
 * Finds a stack frame by name in the current thread's printed stack trace and returns that frame's
 * text.
 */
package com.valvalio.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ThreadStackUtil
{

    public static final String getThreadStackInfo(int level, String className)
    {
        if (level < 0)
        {
            return null;
        }
        // A fresh Throwable records the call stack at this point, and printing it gives text with
        // one "at ..." line per frame.
        Throwable t = new Throwable();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);

        String stack = sw.toString();
        // Uses the last occurrence of className. A result of -1 (not found) returns null.
        int beginIndex = stack.lastIndexOf(className);
        if (beginIndex <= 0)
        {
            return null;
        }
        // Each pass jumps forward to the next "at " marker, one frame further out. If fewer frames
        // remain, the loop stops at the last one found.
        int i = 0;
        for (; i < level; i++)
        {
            int index = stack.indexOf("at ", beginIndex + 1);
            if (index > 0)
            {
                beginIndex = index;
            }
            else
            {
                break;
            }
        }
        int endIndex = stack.indexOf(")", beginIndex);
        if (endIndex < 0)
        {
            return null;
        }
        // Cuts up to and including the closing parenthesis. With level 0 this starts at className
        // itself. With level 1 it starts at the following frame, for example "at a.B.c(B.java:5)",
        // which becomes "a.B.c(B.java:5)" once the three characters of "at " are dropped.
        String s = stack.substring(beginIndex, endIndex + 1);
        if (s.startsWith("at"))
        {
            s = s.substring(3);
        }
        return s;
    }

    public static void main(String[] args)
    {
    }
}
