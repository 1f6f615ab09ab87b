package com.sun.directory.wps.config;

import com.sun.directory.wps.config.manager.SystemManagerBootParams;
import com.sun.directory.wps.setup.ConfigFileGenerator;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The system manager's boot parameters the installer writes are read back equal. */
public class ParametersFileTest {

    @Test
    public void writtenParametersReadBackEqual() throws Exception {
        File dir = Files.createTempDirectory("cfg").toFile();
        File certDir = new File(dir, "certs");
        assertTrue(ConfigFileGenerator.createSystemManagerConfigFile(dir, "host.example", 389,
                "cn=Directory Manager", "pw<&>", "o=sync", 5000, "deploy", Integer.valueOf(636), certDir));

        SystemManagerBootParams expected = new SystemManagerBootParams();
        expected.addParameter("manager.configReg.hostName", "host.example");
        expected.addParameter("manager.configReg.certDBDir", certDir);
        expected.addParameter("manager.configReg.sslOption", Boolean.TRUE);
        expected.addParameter("manager.configReg.hostPort", Integer.valueOf(636));
        expected.addParameter("manager.configReg.userName", "cn=Directory Manager");
        expected.addParameter("manager.configReg.password", "pw<&>");
        expected.addParameter("manager.configReg.suffix", "o=sync");
        expected.addParameter("manager.configReg.retryMS", "5000");
        expected.addParameter("manager.configReg.deploymentPassword", "deploy");

        XMLFileAccessHandler handler = new XMLFileAccessHandler(dir.getPath(), "SystemManagerElDefinitions");
        assertTrue(handler.configObjectExists("SystemManagerBootParams"));
        assertEquals(expected, handler.readConfigObject("SystemManagerBootParams"));
    }
}
