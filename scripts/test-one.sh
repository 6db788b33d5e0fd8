#!/usr/bin/env bash
# Runs the tests named by a surefire -Dtest pattern (e.g. ImportTest or 'ImportTest#emptyPlaylist*'),
# serialized with other builds on this machine, with the stand-ins up. Output: /tmp/test-one-<pid>.log
cd "$(dirname "$0")/.." || exit 1
exec 9>/tmp/smarters-check.lock
flock 9
LOG=/tmp/test-one-$$.log
bash scripts/with-stubs.sh mvn -B -ntp -o test -Dtest="$1" -Dsurefire.failIfNoSpecifiedTests=false > $LOG 2>&1
rc=$?
grep -E "Tests run:|FAIL|Exception|expected|at com\.ralvaro" $LOG | grep -v "^\[WARNING\] file" | head -${MAXLINES:-80}
echo "test-one: mvn exit $rc (full log $LOG, surefire reports in target/surefire-reports)"
