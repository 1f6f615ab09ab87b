package com.sun.directory.wps.config.connector.agent;

import com.sun.directory.wps.config.Parameters;

/**
 * What a connector's agent needs at start: its ID, the broker and its topics.
 */
public class AgentInitParams extends Parameters {
}
