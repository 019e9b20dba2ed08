#!/usr/bin/env bash
# Installs (when missing) and starts a local PostgreSQL server, then creates the roles and the
# database that dbcpconfig.xml, dbconparamsecure and the tests name. Safe to run again.
set -e
if ! command -v pg_lsclusters >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
read -r version cluster _ < <(pg_lsclusters --no-header | head -1)
pg_ctlcluster "$version" "$cluster" start 2>/dev/null || true
for i in $(seq 30); do pg_isready -q -h 127.0.0.1 && break; sleep 1; done
pg_isready -h 127.0.0.1
runuser -u postgres -- psql -v ON_ERROR_STOP=1 -q <<'SQL'
DO $$
BEGIN
	IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'selvoro') THEN
		CREATE ROLE selvoro LOGIN;
	END IF;
	IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'selvoro_umlaut') THEN
		CREATE ROLE selvoro_umlaut LOGIN;
	END IF;
END
$$;
ALTER ROLE selvoro PASSWORD 'selvoro-pw';
ALTER ROLE selvoro_umlaut PASSWORD 'pässwort';
SQL
if ! runuser -u postgres -- psql -tAc "SELECT 1 FROM pg_database WHERE datname = 'selvoro'" | grep -q 1; then
	runuser -u postgres -- createdb -O selvoro selvoro
fi
