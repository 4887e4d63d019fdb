#!/usr/bin/env bash
# Makes a server home: the files of an installed server that the code reads under the
# "server.home" preference (and "tomcat.home" = <server home>/applications/tomcat), as input
# of a run. Usage: bash scripts/make-server-home.sh DIR   (DIR is made if missing; files in it
# are overwritten). Each section says which class reads what it makes; add a section for
# each further job that needs the server home, in the same way.
set -euo pipefail
home=${1:?usage: bash scripts/make-server-home.sh DIR}
mkdir -p "$home"
home=$(cd "$home" && pwd)
servers="$home/applications/tomcat/servers"

# --- MediaTypes: applications/media-engine/Bin/PreviewFileExtensions.properties,
# comma-separated lower-case extensions under the keys MediaTypes reads.
mkdir -p "$home/applications/media-engine/Bin"
cat > "$home/applications/media-engine/Bin/PreviewFileExtensions.properties" <<'END'
extensions.image=jpg,jpeg,tif,tiff,png,gif,bmp,psd,eps,pdf
extensions.raw=cr2,nef,dng
extensions.office=doc,docx,xls,xlsx,ppt,pptx
extensions.video=mov,mp4,avi
extensions.audio=mp3,wav,aif
extensions.unsupportedDerivatives=svg
extensions.canEmbedMetadata=jpg,jpeg,tif,tiff,psd
extensions.nativeProcessor=jpg,jpeg,tif,tiff,png,gif,bmp,psd
extensions.simpleRaster=jpg,jpeg,png,gif,bmp
extensions.document-text=pdf,doc,docx
extensions.plain-text=txt,csv
document-text.character-limit=1000000
END

# --- TomcatConfigurator: applications/tomcat/servers/<instance>/conf/server.xml (an HTTP
# connector with redirectPort, an SSL connector with sslProtocol and keystorePass) and
# .../<instance>/lib/log4j2.xml (Property logDir, Logger "dalveza"), for the admin, main and
# media-delegate instances. Log files go to <server home>/logs.
mkdir -p "$home/logs"
tomcat_instance() { # NAME HTTP-PORT SSL-PORT LOG-FILE
  mkdir -p "$servers/$1/conf" "$servers/$1/lib"
  cat > "$servers/$1/conf/server.xml" <<END
<?xml version="1.0" encoding="UTF-8"?>
<Server port="-1" shutdown="SHUTDOWN">
  <Service name="Catalina">
    <Connector port="$2" protocol="HTTP/1.1" connectionTimeout="20000" redirectPort="$3"/>
    <Connector port="$3" protocol="org.apache.coyote.http11.Http11NioProtocol" SSLEnabled="true"
               scheme="https" secure="true" sslProtocol="TLS"
               keystoreFile="conf/keystore" keystorePass="changeit"/>
    <Engine name="Catalina" defaultHost="localhost">
      <Host name="localhost" appBase="webapps"/>
    </Engine>
  </Service>
</Server>
END
  cat > "$servers/$1/lib/log4j2.xml" <<END
<?xml version="1.0" encoding="UTF-8"?>
<Configuration>
  <Properties>
    <Property name="logDir">$home/logs</Property>
  </Properties>
  <Appenders>
    <File name="file" fileName="\${logDir}/$4">
      <PatternLayout pattern="%d %p %c - %m%n"/>
    </File>
  </Appenders>
  <Loggers>
    <Logger name="dalveza" level="info"/>
    <Root level="warn">
      <AppenderRef ref="file"/>
    </Root>
  </Loggers>
</Configuration>
END
}
tomcat_instance admin 8091 9453 admin_server.log
tomcat_instance main 8090 9443 server.log
tomcat_instance media-delegate 8092 9463 media-engine.log

# --- DatasourceConfig: the main instance's conf/Catalina/localhost/ROOT.xml with the
# jdbc/postgres resource: PostgreSQL on 127.0.0.1:5432, database test, user postgres.
mkdir -p "$servers/main/conf/Catalina/localhost"
cat > "$servers/main/conf/Catalina/localhost/ROOT.xml" <<'END'
<?xml version="1.0" encoding="UTF-8"?>
<Context>
  <Resource name="jdbc/postgres" auth="Container" type="javax.sql.DataSource"
            driverClassName="org.postgresql.Driver"
            url="jdbc:postgresql://127.0.0.1:5432/test"
            username="postgres" password=""/>
</Context>
END

# --- NativeAgentManager: applications/native-agent/native-agent (native-agent.exe off macOS),
# the stand-in stubs/native-agent.
mkdir -p "$home/applications/native-agent"
ln -sf "$(cd "$(dirname "$0")/.." && pwd)/stubs/native-agent" "$home/applications/native-agent/native-agent"
ln -sf native-agent "$home/applications/native-agent/native-agent.exe"

# --- ReachoutMessagesManager: applications/rti/reachout-messages, the folder of rch*.txt
# messages it lists (empty here).
mkdir -p "$home/applications/rti/reachout-messages"

# --- The file-based preferences of a run (PortfolioPreferencesInitializer): server.home,
# tomcat.home and the Elasticsearch stand-in's address; kept if there already.
[ -f "$home/.preferences" ] || printf 'server.home=%s\ntomcat.home=%s\nelasticsearch.url=http://127.0.0.1:9200\n' \
  "$home" "$home/applications/tomcat" > "$home/.preferences"
