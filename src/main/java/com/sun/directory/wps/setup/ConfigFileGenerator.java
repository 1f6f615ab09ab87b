/*
 * Builds the boot-time configuration files for the central logger, the system manager and a
 * connector agent during setup. Each public method fills a parameter object through addParameter
 * calls and typed setters, turns it into XML with toXMLString, and writes that text as UTF-8 after
 * removing any older file at the target path. The logger and connector files pass the XML through
 * encryptString, which Base64-encodes the Encryptor output; the system manager file is written as
 * XML behind a comment header. Each method returns true after writing and protecting its file, or
 * false when encryption yields null or an IOException is caught and logged; the methods share no
 * state and can be called in any order.
 */
package com.sun.directory.wps.setup;

import com.sun.directory.wps.config.centrallogger.CentralLoggerManagerInitParams;
import com.sun.directory.wps.config.connector.agent.AgentInitParams;
import com.sun.directory.wps.config.connector.agent.TopicParams;
import com.sun.directory.wps.config.manager.SystemManagerBootParams;
import com.sun.directory.wps.config.mq.BasicMQParams;
import com.sun.directory.wps.setup.util.FileUtils;
import com.sun.directory.wps.setup.util.PathManager;
import com.sun.directory.wps.util.Encryptor;
import com.sun.directory.wps.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class ConfigFileGenerator {

    /**
     * Writes CentralLoggerManagerInitParams.enc into destDir. Both intervals are stored as decimal
     * strings under keys ending in MS, and userName serves as both broker user and client ID.
     */
    public static boolean createCentralLoggerConfigFile(
            File destDir,
            String userName,
            String userPwd,
            String mqHostName,
            int mqPort,
            int configRequestInterval,
            int mqRetryInterval,
            String centralLoggerTopicName,
            String centralLoggerTopicKey,
            String systemManagerTopicName,
            String systemManagerTopicKey) {

        // The password is replaced by asterisks so verbose debug output never holds userPwd. Each
        // label puts the equals sign before the name, so a port of 7676 appears as =mqPort7676.
        Log.logVerboseDbg("Creating the central logger's configuration file"
                + "\n\t=destDir" + destDir +
                "\n\t=userName" + userName +
                "\n\t=userPwd" + "********" +
                "\n\t=mqHostName" + mqHostName +
                "\n\t=mqPort" + mqPort +
                "\n\t=configRequestInterval" + configRequestInterval +
                "\n\t=mqRetryInterval" + mqRetryInterval +
                "\n\t=centralLoggerTopicName" + centralLoggerTopicName +
                "\n\t=centralLoggerTopicKey" + centralLoggerTopicKey +
                "\n\t=systemManagerTopicName" + systemManagerTopicName +
                "\n\t=systemManagerTopicKey" + systemManagerTopicKey);

        try {
            File loggerParamsFile =
                    new File(destDir, "CentralLoggerManagerInitParams.enc");

            Log.log("Creating the Central Logger's configuration file at " + loggerParamsFile);

            CentralLoggerManagerInitParams centralLoggerManagerInitParams = new CentralLoggerManagerInitParams();
            centralLoggerManagerInitParams.addParameter("centralLoggerManager.mqRetryIntervalMS", Integer.toString(mqRetryInterval));
            centralLoggerManagerInitParams.addParameter("centralLoggerManager.configRequestIntervalMS", Integer.toString(configRequestInterval));

            // Each topic pairs a name with a key; the system manager's pair goes under
            // sysmgr.topic and the logger's own pair under self.topic.
            TopicParams sysmgrTopic = new TopicParams();
            sysmgrTopic.setTopicName(systemManagerTopicName);
            sysmgrTopic.setTopicKey(systemManagerTopicKey);
            centralLoggerManagerInitParams.addParameter("sysmgr.topic", sysmgrTopic);

            TopicParams selfTopic = new TopicParams();
            selfTopic.setTopicName(centralLoggerTopicName);
            selfTopic.setTopicKey(centralLoggerTopicKey);
            centralLoggerManagerInitParams.addParameter("self.topic", selfTopic);

            // Only host, port, user and password come from the caller; durable and persistent are
            // both off, and flow control is fixed at a count of 100 and a limit of 200.
            BasicMQParams basicMQParams = new BasicMQParams();
            basicMQParams.setBrokerHost(mqHostName);
            basicMQParams.setBrokerPort(new Integer(mqPort).toString());
            basicMQParams.setBrokerUser(userName);
            basicMQParams.setBrokerPassword(userPwd);
            basicMQParams.setClientID(userName);
            basicMQParams.setDurable(false);
            basicMQParams.setPersistent(false);
            basicMQParams.setFlowControlCount("100");
            basicMQParams.setFlowControlLimit("200");

            centralLoggerManagerInitParams.setMQParams(basicMQParams);

            // The XML is built twice, once for encryption and once for the debug log, so the log
            // shows in clear text what the file holds only in encrypted form.
            String encrypedText = encryptString(centralLoggerManagerInitParams.toXMLString());
            Log.logVerboseDbg("Central Logger configuration will contain:\n" + centralLoggerManagerInitParams.toXMLString());
            if (encrypedText == null) {
                System.err.println("Error creating encrypted file");
                return false;
            } else {
                // The old file is removed and a new one created before the stream opens it, so the
                // written content fully replaces any earlier configuration at this path.
                FileUtils.remove(loggerParamsFile);
                loggerParamsFile.createNewFile();
                // The writer is closed in finally so the file handle is released even when write
                // throws; that IOException then reaches the outer catch and the method returns
                // false.
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(loggerParamsFile), "UTF-8"));
                try {
                    out.write(encrypedText);
                } finally {
                    out.close();
                }

                // Both the destination directory and the file are passed to protectFile once
                // writing has finished.
                FileUtils.protectFile(loggerParamsFile.getParentFile());
                FileUtils.protectFile(loggerParamsFile);

                return true;
            }
        } catch (IOException ioEx) {
            // Any IOException from encryption, file creation or writing ends here; it is logged
            // and control falls through to return false, with no removal of a partly written file.
            Log.logException(ioEx);
        }
        return false;
    }

    /**
     * Writes SystemManagerBootParams.cfg into destDir with the settings for reaching the
     * configuration directory: host, port, bindDN as user name, password, suffix, retry interval,
     * certificate directory and deployment password.
     */
    public static boolean createSystemManagerConfigFile(
            File destDir,
            String host,
            int port,
            String bindDN,
            String password,
            String suffix,
            int crRetryInterval,
            String encryptorPassword,
            Integer configDirSSLPort,
            File certDir) {
        try {
            File managerParams =
                    new File(destDir, "SystemManagerBootParams.cfg");

            Log.log("Creating the System Manager's configuration file at " + managerParams);

            SystemManagerBootParams systemManagerBootParams = new SystemManagerBootParams();
            systemManagerBootParams.addParameter("manager.configReg.hostName", host);
            systemManagerBootParams.addParameter("manager.configReg.certDBDir", certDir);
            // A non-null configDirSSLPort turns SSL on and takes the place of the plain port. For
            // example, configDirSSLPort 636 stores sslOption true and hostPort 636, while null
            // stores sslOption false and port as a decimal string, so port is only read in the
            // else branch.
            if (configDirSSLPort != null) {
                systemManagerBootParams.addParameter("manager.configReg.sslOption",new Boolean(true));
                systemManagerBootParams.addParameter("manager.configReg.hostPort", configDirSSLPort);
            } else {
                systemManagerBootParams.addParameter("manager.configReg.sslOption",new Boolean(false));
                systemManagerBootParams.addParameter("manager.configReg.hostPort", new Integer(port).toString());
            }
            systemManagerBootParams.addParameter("manager.configReg.userName", bindDN);
            systemManagerBootParams.addParameter("manager.configReg.password", password);
            systemManagerBootParams.addParameter("manager.configReg.suffix", suffix);
            systemManagerBootParams.addParameter("manager.configReg.retryMS", Integer.toString(crRetryInterval));
            systemManagerBootParams.addParameter("manager.configReg.deploymentPassword", encryptorPassword);

            // Unlike the other two files, this content does not go through encryptString; it is
            // the plain XML preceded by an XML comment header.
            String encrypedText =
                "<!--\n" +
                "     Copyright 2004 Example Vendor. All rights reserved\n" +
                "     Use is subject to license terms.\n" +
                "-->\n" +
                systemManagerBootParams.toXMLString();
            Log.logVerboseDbg("System Manager configuration will contain:\n" + systemManagerBootParams.toXMLString());
            if (encrypedText == null) {
                System.err.println("Error creating encrypted file");
                return false;
            } else {
                // The write sequence matches the logger file: remove, create, write UTF-8, close
                // in finally, then protect the directory and the file.
                FileUtils.remove(managerParams);
                managerParams.createNewFile();
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(managerParams), "UTF-8"));
                try {
                    out.write(encrypedText);
                } finally {
                    out.close();
                }

                FileUtils.protectFile(managerParams.getParentFile());
                FileUtils.protectFile(managerParams);

                return true;
            }
        } catch (IOException ioEx) {
            Log.logException(ioEx);
        }

        return false;
    }

    /**
     * Writes the connector agent's encrypted init file at the path PathManager gives for connID.
     * connID is reused as connector id, broker user and MQ client ID, so those three values always
     * match.
     */
    public static boolean createAgentInitParamsFile(
            PathManager pm,
            String connID,
            String mqBrokerHost,
            int mqBrokerPort,
            String mqBrokerPwd,
            int retryInterval,
            String sysMgrTopicName,
            String sysMgrTopicKey,
            String selfTopicName,
            String selfTopicKey) {

        try {
            Log.logDbg("Creating Connector configuration file"
                    + "\n\tpm=" + pm +
                    "\n\tconnID=" + connID
                    + "\n\tmqBrokerHost=" + mqBrokerHost
                    + "\n\tmqBrokerPort=" + mqBrokerPort
                    + "\n\tmqBrokerPwd=" + "********"
                    + "\n\tretryInterval=" + retryInterval
                    + "\n\tsysMgrTopicName=" + sysMgrTopicName
                    + "\n\tsysMgrTopicKey=" + sysMgrTopicKey
                    + "\n\tselfTopicName=" + selfTopicName
                    + "\n\tselfTopicKey=" + selfTopicKey);
            File agentParams = pm.getConnectorAgentInitParams(connID);
            // The parent directory is created protected before anything is written, so the file
            // below has a directory to go into; afterwards only the file itself is passed to
            // protectFile.
            FileUtils.createProtectedDirectory(agentParams.getParentFile());

            Log.log("Creating the connectors configuration file at " + agentParams);

            AgentInitParams agentInitParams = new AgentInitParams();
            // The version parameter is fixed at 1, and the numeric port and retry interval are
            // stored as decimal strings.
            agentInitParams.addParameter("version", "1");
            agentInitParams.addParameter("connector.id", connID);
            agentInitParams.addParameter("mq.broker.host", mqBrokerHost);
            agentInitParams.addParameter("mq.broker.port", Integer.toString(mqBrokerPort));
            agentInitParams.addParameter("mq.broker.user", connID);
            agentInitParams.addParameter("mq.broker.password", mqBrokerPwd);
            agentInitParams.addParameter("mq.client.id", connID);
            agentInitParams.addParameter("mq.retry.interval", Integer.toString(retryInterval));

            TopicParams sysmgrTopic = new TopicParams();
            sysmgrTopic.setTopicName(sysMgrTopicName);
            sysmgrTopic.setTopicKey(sysMgrTopicKey);
            agentInitParams.addParameter("sysmgr.topic", sysmgrTopic);

            TopicParams selfTopic = new TopicParams();
            selfTopic.setTopicName(selfTopicName);
            selfTopic.setTopicKey(selfTopicKey);
            agentInitParams.addParameter("self.topic", selfTopic);

            // The XML is logged before encryption. If encryptString returns null, the method
            // reports on standard error and returns false before any existing file is removed.
            Log.logVerboseDbg("The connector's configuration file will contain\n " + agentInitParams.toXMLString());
            String encrypedText = encryptString(agentInitParams.toXMLString());
            if (encrypedText == null) {
                System.err.println("Error creating encrypted file");
                return false;
            } else {
                FileUtils.remove(agentParams);
                agentParams.createNewFile();
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(agentParams), "UTF-8"));
                try {
                    out.write(encrypedText);
                } finally {
                    out.close();
                }

                FileUtils.protectFile(agentParams);
                return true;
            }
        } catch (IOException ioEx) {
            // Unlike the other two methods, this one logs the exception with a message naming the
            // file type.
            Log.logException("Failed to create the AgentInitParams : ", ioEx);
        }

        return false;
    }

    /**
     * Encrypts clearData with a freshly initialized Encryptor on every call and returns the bytes
     * as Base64 text, which is what the logger and connector files hold. An IOException propagates
     * to the caller's catch block, and a null result is handled by the caller's null check.
     */
    private static String encryptString(String clearData) throws IOException {
        Encryptor encryptor = new Encryptor();
        encryptor.initialize();
        byte [] encryptedData = encryptor.encryptToBytes(clearData);
        String encryptedString = Utils.base64EncodeToString(encryptedData);
        return encryptedString;
    }

}
