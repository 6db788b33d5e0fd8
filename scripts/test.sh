#!/usr/bin/env bash
# Builds the app and runs all tests, with the stand-in servers running.
exec bash "$(dirname "$0")/with-stubs.sh" mvn -B -ntp test "$@"
