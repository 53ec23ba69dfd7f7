/*
 * Connects to a running local JVM by process id and returns a JMX MBeanServerConnection to it. The
 * target is attached through the Attach API and its local management agent is started. The
 * connector address is then read from its agent properties, and only if that property is absent is
 * a management agent started with the prepared properties. The attachment is dropped once the
 * address is known, and the connection is opened from the address alone. An IOException or
 * AttachNotSupportedException prints its stack trace to standard error and to the shared log
 * stream and yields null.
 */
package us.ixtaro.scripting;

import com.sun.tools.attach.AttachNotSupportedException;
import com.sun.tools.attach.VirtualMachine;

import java.io.IOException;
import java.io.PrintStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Properties;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import us.ixtaro.osx.LogOut;

class PidConnect {
    /**
     * Agent property key whose value is the JMX service URL of the target VM's local connector.
     */
    static final String CONNECTOR_ADDRESS =
            "com.sun.management.jmxremote.localConnectorAddress";

    /**
     * Second destination for stack traces, next to standard error.
     */
    static final PrintStream syslog = LogOut.getInstance();

    public static MBeanServerConnection pidConnect( String pid) {
        // The work runs inside doPrivileged so that, under a security manager, the attach and
        // connect calls are checked against this class's permissions rather than the caller's; the
        // Object result is cast back to a connection.
        return (MBeanServerConnection) AccessController.doPrivileged(
                new PrivilegedAction<Object>()
                    {
                        @Override
                        public Object run() {
                            try {
                                // attach to the target application
                                VirtualMachine vm = VirtualMachine.attach(pid);
                                // These settings take effect only in the fallback below, where
                                // they configure a management agent on port 3001 without
                                // authentication or SSL.
                                Properties props = new Properties();
                                props.put("com.sun.management.jmxremote.port", "3001");
                                props.put("com.sun.management.jmxremote.authenticate", "false");
                                props.put("com.sun.management.jmxremote.ssl", "false");
                                // Starting the local agent first normally places CONNECTOR_ADDRESS
                                // in the agent properties read next, so the fallback is rarely
                                // taken.
                                vm.startLocalManagementAgent();

                                // get the connector address
                                Properties agentProps = vm.getAgentProperties();
                                String address = (String) agentProps.get(CONNECTOR_ADDRESS);

                                // no connector address, so we start the JMX agent
                                if (address == null) {
                                   vm.startManagementAgent(props);
                                   address = vm.getAgentProperties().
                                      getProperty(PidConnect.CONNECTOR_ADDRESS);
                                   // Checked only when assertions are enabled; otherwise a null
                                   // address goes on to the URL constructor.
                                   assert address != null;
                                }
                                // The attachment is needed only to learn the address; the JMX
                                // connection below depends on the address alone.
                                vm.detach();

                                // establish connection to connector server
                                JMXServiceURL url = new JMXServiceURL(address);
                                JMXConnector c = JMXConnectorFactory.connect(url);
                                return c.getMBeanServerConnection();
                            } catch (IOException ioex) {
                                ioex.printStackTrace();
                                ioex.printStackTrace(syslog);
                            } catch (AttachNotSupportedException atnsex) {
                                atnsex.printStackTrace();
                                atnsex.printStackTrace(syslog);
                            }
                            // Reached only after one of the two caught exceptions, so callers must
                            // handle a null connection; other exceptions propagate.
                            return null;
                        }
                    });
    }
}
