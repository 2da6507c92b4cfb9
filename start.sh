#!/usr/bin/env bash
# Starts the widget in MicroEmulator's window: builds first when the jars are missing or older than
# the sources, starts the stand-in microblog server on 127.0.0.1:$MICROBLOG_PORT (18080 when unset,
# its data kept in .run/microblog.dat), then runs the emulator with the stand-ins on its classpath and
# as its Java agent, that server as its HTTP proxy, a 240x320 screen, file connections over files/
# and record stores kept in .run/ between runs. Messages sent by SMS go to .run/sms-outbox.txt.
# A file: URL as the first argument (bash start.sh file:///card/sample.jpg) hands that picture to the
# MIDlet when it starts, as the phone's content handler does.
# Needs a display; where there is none: xvfb-run -s "-screen 0 800x600x24" bash start.sh
set -euo pipefail
cd "$(dirname "$0")"
here=$PWD
jar=target/microblog-widget-1.0.2.jar
stubs=target/microblog-widget-1.0.2-stubs.jar

if [ ! -f "$jar" ] || [ ! -f "$stubs" ] || [ -n "$(find pom.xml src stubs -newer "$jar" -print -quit)" ]; then
	mvn -B -q package -DskipTests
fi
if [ ! -f target/emulator.cp ]; then
	mvn -B -q dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/emulator.cp
fi

# MicroEmulator keeps its settings and the record stores under user.home/.microemulator.
mkdir -p .run/.microemulator
cat > .run/.microemulator/config2.xml <<XML
<config><extensions><extension><className>org.microemu.cldc.file.FileSystem</className>
<properties><property name="fsRoot" value="$here/files"/></properties></extension></extensions></config>
XML

port=${MICROBLOG_PORT:-18080}
java -cp "$stubs" standin.MicroblogServer "$port" stubs/seed.txt .run/microblog.dat &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do
	kill -0 $server || exit 1
	sleep 0.2
done

# The MIDlet runs from the system class loader, so that it and the emulator share the stand-ins.
java -javaagent:"$stubs" -Duser.home="$here/.run" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
	-Dstandin.outbox="$here/.run/sms-outbox.txt" -Dstandin.invoke="${1:-}" -cp "$jar:$stubs:$(cat target/emulator.cp)" \
	org.microemu.app.Main --appclassloader system --propertiesjad target/microblog-widget.jad \
	--resizableDevice 240 320 --rms file com.sonyericsson.sina.widget.SinawidgetMIDlet
