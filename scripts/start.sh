#!/usr/bin/env bash
# Starts the app under Robolectric (the host) with the stand-in servers running.
#   start.sh [keys] [server,username,password or server,token]
#   keys: comma-separated remote keys UP,DOWN,LEFT,RIGHT,CENTER,BACK
# Prints each screen's visible texts; screenshots land in target/screens/.
exec 9>/tmp/smarters-check.lock
flock 9
bash "$(dirname "$0")/with-stubs.sh" mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dkeys="${1:-}" -Dlogin="${2:-}"
