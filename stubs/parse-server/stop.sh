#!/usr/bin/env bash
# Stops the Parse Server and the PostgreSQL cluster that start.sh started.
cd "$(dirname "$0")"
D=$PWD/.data
if [ -f $D/parse.pid ]; then
  pid=$(cat $D/parse.pid)
  kill "$pid" 2>/dev/null && while kill -0 "$pid" 2>/dev/null; do sleep 0.1; done
  rm -f $D/parse.pid
fi
P=/var/lib/postgresql/cyviro-parse
[ -f $P/pg/PG_VERSION ] && runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D $P/pg -m fast -w stop >/dev/null 2>&1
exit 0
