#!/usr/bin/env bash
# Builds the library, puts the FM reader stand-in on the far end of a virtual serial port
# /dev/COM51 (socat, as root) and runs rfid_fm.Main unchanged. Main keeps running, as its reader
# threads stay alive: stop it with Ctrl-C.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
socat pty,link=/dev/COM51,raw,echo=0 pty,link=/tmp/COM51-reader,raw,echo=0 & SOCAT=$!
trap 'kill $SOCAT $STANDIN 2>/dev/null' EXIT
sleep 1
java -cp "$CP" standin.FMReaderStandIn /tmp/COM51-reader & STANDIN=$!
sleep 1
java -cp "$CP" com.mirerel.rfid_fm.Main
