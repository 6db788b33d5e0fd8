#!/usr/bin/env bash
# Compiles the whole tree under a lock (helpers share one target/) and prints only the errors.
#   check.sh [grep-pattern]   only the error lines that match the pattern (e.g. a file name)
cd "$(dirname "$0")/.." || exit 1
exec 9>/tmp/smarters-check.lock
flock 9
mvn -B -ntp -o compile > /tmp/smarters-check.log 2>&1
rc=$?
cp /tmp/smarters-check.log /tmp/smarters-check-last.log
grep -E "^\[ERROR\]|^e: |error:|ERROR:" /tmp/smarters-check.log \
  | grep -v "^\[ERROR\] *$\|Re-run Maven\|Help 1\|full stack trace\|see the full\|^\[ERROR\] -> " \
  | grep -E -- "${1:-.}" | sed 's#file:///work/main/##' | head -${MAXLINES:-400}
echo "check: mvn exit $rc (full log /tmp/smarters-check-last.log)"
