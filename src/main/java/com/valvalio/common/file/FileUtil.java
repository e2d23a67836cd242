package com.valvalio.common.file;

import com.valvalio.common.BaseException;
import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.util.IFileAction;

/**
 * The file store that the fileman.mode setting names; local is the one mode there is.
 */
public class FileUtil
{
    public static IFileAction getFileAction()
    {
        // Any mode other than local throws. Each call makes a new store, which creates the folder
        // again.
        String mode = GlobalCfg.getProperty("fileman.mode", "local");
        if (!"local".equals(mode))
            throw new BaseException("unknown fileman.mode " + mode);
        return new LocalFileAction();
    }
}
