#!/usr/bin/env bash
# Starts the app the way its host here (Robolectric) does: builds it, creates App and the launcher
# activity from the manifest, follows each screen that is started, prints its class and texts and
# saves a PNG of it under target/screens/ (the runner is src/test/java/ralledex/com/ralledex/StartApp.java).
set -euo pipefail
cd "$(dirname "$0")/.."
bash build-tools/setup.sh >/dev/null
mkdir -p target
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@" 2>target/start.log | grep -E '^(SCREEN|  saved)'
