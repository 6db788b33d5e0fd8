#!/usr/bin/env bash
# Runs a command with the stand-in servers of stubs/servers/ up on loopback, and stops them after it.
#   with-stubs.sh <command...>
cd "$(dirname "$0")/.." || exit 1
mkdir -p target
python3 stubs/servers/run.py > target/stubs.log 2>&1 &
stubs=$!
trap 'kill $stubs 2>/dev/null; wait $stubs 2>/dev/null' EXIT
for _ in $(seq 1 100); do
  grep -q ready target/stubs.log 2>/dev/null && break
  kill -0 $stubs 2>/dev/null || { cat target/stubs.log; exit 1; }
  sleep 0.1
done
"$@"
