#!/usr/bin/env bash
# Private PostgreSQL cluster for the server's store: `bash .ci/pg.sh [start|stop]`, or source it
# (then it starts the cluster and leaves ROX_DB_* set). Installs Debian's postgresql if missing,
# keeps its data under ROX_PG_DIR, listens on 127.0.0.1:ROX_DB_PORT only, and creates the role and
# database the server config names (db.username/db.password/db.instancename).
ROX_PG_DIR=${ROX_PG_DIR:-/tmp/rox-pg}
ROX_DB_PORT=${ROX_DB_PORT:-54329}
ROX_DB_NAME=${ROX_DB_NAME:-rox}
ROX_DB_USER=${ROX_DB_USER:-rox}
ROX_DB_PASSWORD=${ROX_DB_PASSWORD:-rox}
export ROX_PG_DIR ROX_DB_PORT ROX_DB_NAME ROX_DB_USER ROX_DB_PASSWORD

pg_bin() { ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -1; }

# Runs a command as the cluster owner (postgres when we are root).
pg_as() {
    if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi
}

pg_psql() {
    pg_as "$(pg_bin)/psql" -X -q -v ON_ERROR_STOP=1 -h "$ROX_PG_DIR" -p "$ROX_DB_PORT" -d postgres "$@"
}

pg_start() {
    if [ -z "$(pg_bin)" ]; then
        apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql || return 1
    fi
    local bin; bin=$(pg_bin)
    mkdir -p "$ROX_PG_DIR" || return 1
    [ "$(id -u)" = 0 ] && chown postgres:postgres "$ROX_PG_DIR"
    if [ ! -f "$ROX_PG_DIR/data/PG_VERSION" ]; then
        pg_as "$bin/initdb" -D "$ROX_PG_DIR/data" -U postgres --locale=C -E UTF8 \
            --auth-local=trust --auth-host=scram-sha-256 >"$ROX_PG_DIR/initdb.log" 2>&1 \
            || { cat "$ROX_PG_DIR/initdb.log"; return 1; }
    fi
    if ! pg_as "$bin/pg_ctl" -D "$ROX_PG_DIR/data" status >/dev/null 2>&1; then
        pg_as "$bin/pg_ctl" -D "$ROX_PG_DIR/data" -w -t 60 -l "$ROX_PG_DIR/server.log" \
            -o "-p $ROX_DB_PORT -c listen_addresses=127.0.0.1 -c unix_socket_directories=$ROX_PG_DIR -c lc_messages=C" \
            start >/dev/null || { tail -20 "$ROX_PG_DIR/server.log"; return 1; }
    fi
    if [ -z "$(pg_psql -tAc "SELECT 1 FROM pg_roles WHERE rolname='$ROX_DB_USER'")" ]; then
        pg_psql -c "CREATE ROLE $ROX_DB_USER LOGIN PASSWORD '$ROX_DB_PASSWORD'" || return 1
    fi
    if [ -z "$(pg_psql -tAc "SELECT 1 FROM pg_database WHERE datname='$ROX_DB_NAME'")" ]; then
        pg_psql -c "CREATE DATABASE $ROX_DB_NAME OWNER $ROX_DB_USER" || return 1
    fi
    echo "PostgreSQL up: 127.0.0.1:$ROX_DB_PORT db=$ROX_DB_NAME user=$ROX_DB_USER (data $ROX_PG_DIR/data)"
}

pg_stop() {
    local bin; bin=$(pg_bin)
    [ -n "$bin" ] && [ -f "$ROX_PG_DIR/data/PG_VERSION" ] || return 0
    pg_as "$bin/pg_ctl" -D "$ROX_PG_DIR/data" status >/dev/null 2>&1 || return 0
    pg_as "$bin/pg_ctl" -D "$ROX_PG_DIR/data" -w -m fast stop >/dev/null
}

case "${1:-start}" in
    start) pg_start ;;
    stop) pg_stop ;;
    *) echo "usage: pg.sh [start|stop]" >&2; false ;;
esac
