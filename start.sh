#!/usr/bin/env bash
# Builds Shorthand and starts it in MicroEmulator with the JAD's properties
# (under xvfb-run when there is no display).
set -euo pipefail
cd "$(dirname "$0")"

mvn -q compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt

# Extra MicroEmulator arguments: the SMS stand-in (sms/outbox, sms/inbox; see the README)
# and the system class loader: MicroEmulator's own puts its MIDletTimer, which can lose a task
# scheduled at once, in place of java.util.Timer; so the app's classes run as compiled, from target/classes.
EMULATOR_ARGS=(--impl wma.SmsStandIn --usesystemclassloader)

# The backend stand-in server (stubs/BackendServer.java) on the JAD's Shorthand-Server port,
# serving stubs/data and keeping what is posted in stubs/kept; stopped when the app ends.
PORT=$(sed -n 's/^Shorthand-Server:.*:\([0-9]*\).*$/\1/p' Shorthand.jad)
java -cp target/classes BackendServer "$PORT" stubs/data stubs/kept &
SERVER=$!
trap 'kill $SERVER' EXIT

RUN=(java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main
	"${EMULATOR_ARGS[@]}" --propertiesjad Shorthand.jad Shorthand)
if [ -z "${DISPLAY:-}" ]; then
	RUN=(xvfb-run -a -s "-screen 0 800x600x24" "${RUN[@]}")
fi
"${RUN[@]}"
