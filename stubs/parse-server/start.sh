#!/usr/bin/env bash
# Starts the Parse backend stand-in (run as root): PostgreSQL 15 + PostGIS on 127.0.0.1:5433 and
# Parse Server on http://127.0.0.1:1337/parse, installing what is missing; the cluster lives in postgres's
# home (reachable wherever the checkout is), the server's files and logs in .data.
set -e
cd "$(dirname "$0")"
D=$PWD/.data
P=/var/lib/postgresql/cyviro-parse
PG=/usr/lib/postgresql/15/bin
if [ ! -x $PG/postgres ] || [ ! -f /usr/share/postgresql/15/extension/postgis.control ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql-15 postgresql-15-postgis-3 >/dev/null
fi
[ -d node_modules ] || npm ci --no-audit --no-fund
mkdir -p $D/files
[ -f $P/pg/PG_VERSION ] || runuser -u postgres -- mkdir -p $P/pg $P/sock
[ -f $P/pg/PG_VERSION ] || runuser -u postgres -- $PG/initdb -D $P/pg -U postgres --auth=trust -E UTF8 >/dev/null
if ! runuser -u postgres -- $PG/pg_ctl -D $P/pg status >/dev/null 2>&1; then
  runuser -u postgres -- $PG/pg_ctl -D $P/pg -l $P/pg.log -w -o "-c listen_addresses=127.0.0.1 -p 5433 -k $P/sock" start >/dev/null
fi
SQL="psql -qAt -h 127.0.0.1 -p 5433 -U postgres"
[ "$($SQL -c "SELECT 1 FROM pg_database WHERE datname='parse'")" = 1 ] || $SQL -c "CREATE DATABASE parse"
$SQL -d parse -c "SET client_min_messages = warning; CREATE EXTENSION IF NOT EXISTS postgis"
if ! { [ -f $D/parse.pid ] && kill -0 "$(cat $D/parse.pid)" 2>/dev/null; }; then
  nohup node index.js >$D/parse.log 2>&1 &
  echo $! >$D/parse.pid
fi
for _ in $(seq 150); do
  curl -sf http://127.0.0.1:1337/parse/health >/dev/null && exit 0
  sleep 0.2
done
echo "parse-server did not start, see $D/parse.log" >&2
exit 1
