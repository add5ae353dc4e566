/*
 * A single logger named "com.almevel", shared by every static caller.
 */
package com.almevel.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The shared application logger.
 */
public class LogUtil {
    public static final Logger logger = LoggerFactory.getLogger("com.almevel");
}
