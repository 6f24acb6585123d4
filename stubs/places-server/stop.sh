#!/usr/bin/env bash
# Stops the places/geocode stand-in started by start.sh.
cd "$(dirname "$0")"
[ -f run/server.pid ] || exit 0
pid=$(cat run/server.pid)
kill "$pid" 2>/dev/null && while kill -0 "$pid" 2>/dev/null; do sleep 0.1; done
rm -f run/server.pid
