#!/usr/bin/env bash
# Builds the library, serves a reader stand-in on the far end of the virtual serial port
# /dev/PORT (socat, as root) and runs a program against it:
#   bash examples/with-stand-in.sh PORT STAND_IN_CLASS PROGRAM [ARGS...]
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=$1
STAND_IN=$2
shift 2
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
socat "pty,link=/dev/$PORT,raw,echo=0" "pty,link=/tmp/$PORT-reader,raw,echo=0" & SOCAT=$!
trap 'kill $SOCAT $SERVING 2>/dev/null' EXIT
sleep 1
java -cp "$CP" "$STAND_IN" "/tmp/$PORT-reader" & SERVING=$!
sleep 1
java -cp "$CP" "$@"
