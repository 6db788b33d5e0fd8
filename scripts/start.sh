#!/usr/bin/env bash
# Starts the app under Robolectric (the host) with the stand-in servers running.
#   start.sh [keys] [server,username,password]
#   keys: comma-separated remote keys UP,DOWN,LEFT,RIGHT,CENTER,BACK (LONG_CENTER for a long press)
# Prints each screen's visible texts; screenshots land in target/screens/.
exec bash "$(dirname "$0")/with-stubs.sh" mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dkeys="${1:-}" -Dlogin="${2:-}"
