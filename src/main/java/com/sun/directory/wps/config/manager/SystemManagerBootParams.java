package com.sun.directory.wps.config.manager;

import com.sun.directory.wps.config.Parameters;

/**
 * What the system manager needs at start: how to reach the configuration registry.
 */
public class SystemManagerBootParams extends Parameters {
}
