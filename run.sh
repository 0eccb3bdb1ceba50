#!/usr/bin/env bash
# The start: builds the app, starts the server stand-in (stubs/server) on 127.0.0.1:8900, then runs
# the app under Robolectric, its host here (src/test/java/com/studio/unionp2br/AppHost.java).
# Usage: bash run.sh [--fresh] KEY KEY ...
#   KEY: DPAD_UP DPAD_DOWN DPAD_LEFT DPAD_RIGHT DPAD_CENTER ENTER BACK MENU 0..9, long:KEY,
#        text:WORDS (types into the focused field), wait:MS (lets MS milliseconds pass).
#   --fresh forgets the app's saved data (preferences, files) from earlier runs. The server keeps the
#   sessions it issued in target/stub-sessions, so a saved sign-in stays valid from run to run.
# Prints each step, toasts and activity changes, then the top window's text; the picture of it is
# written to target/screen.png.
set -euo pipefail
cd "$(dirname "$0")"
if [ "${1:-}" = "--fresh" ]; then rm -rf target/app-data; shift; fi
mvn -B -q test-compile
java stubs/server/stubserver/StubServer.java 8900 stubs/data target/stub-sessions > target/stub-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 100); do (exec 3<>/dev/tcp/127.0.0.1/8900) 2>/dev/null && break; sleep 0.1; done
mvn -B -q surefire:test -Dtest=AppHost -DfailIfNoTests=false -Dsurefire.failIfNoSpecifiedTests=false \
    -Dapp.keys="$*" -Dapp.png=target/screen.png -Dapp.data=target/app-data
echo "--- server log: target/stub-server.log"
