// Stand-in for the host type com.mojang.logging.LogUtils (skeleton).
package com.mojang.logging;

import org.slf4j.Logger;

public class LogUtils {
    public static Logger getLogger() {
        return null;
    }
}
