#!/usr/bin/env bash
# Builds the library, puts the reader stand-in on the far end of a virtual serial port /dev/COM52
# (socat, as root) and runs ReaderExample against it.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
socat pty,link=/dev/COM52,raw,echo=0 pty,link=/tmp/COM52-reader,raw,echo=0 & SOCAT=$!
trap 'kill $SOCAT $STANDIN 2>/dev/null' EXIT
sleep 1
java -cp "$CP" standin.ReaderStandIn /tmp/COM52-reader & STANDIN=$!
sleep 1
java -cp "$CP" examples/ReaderExample.java COM52
