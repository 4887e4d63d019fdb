/*
 * Holds only a nested enum of fourteen property keys; the outer class has no members.
 */
package dalveza.portfolio.server.dto;

public class AdminProperties {
       public enum Property {
           /**
            * Declaration order fixes each constant's ordinal value.
            */
           brandingSettings, diagnosticDataStatus, directoryServiceDescription, emailServerConfiguration, globalSettings, globalStatistics, licenses, loggingConfig, mediaEngines, serverStatus, ports, backupsConfiguration, backupRestoreStatus, reachoutMessages
       }
}
