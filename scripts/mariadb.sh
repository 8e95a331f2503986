#!/usr/bin/env bash
# Starts MariaDB on this machine (localhost:3306) if it is not running, and loads the schema into
# the databases that the servers' settings name (lorlelin, and lorlelin_b for Database Central's
# server B), with the user lorlelin/lorlelin. Needs the mariadb-server package and root.
set -euo pipefail
cd "$(dirname "$0")/.."
# the queries spell table names in mixed case
printf '[mysqld]\nlower_case_table_names=1\nbind-address=127.0.0.1\n' > /etc/mysql/mariadb.conf.d/99-lorlelin.cnf
if mariadb-admin ping >/dev/null 2>&1 && [ "$(mariadb -N -e 'select @@lower_case_table_names')" != 1 ]; then
  mariadb-admin shutdown; sleep 2
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
  (mysqld_safe >/dev/null 2>&1 &)
  for i in $(seq 1 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS lorlelin; CREATE DATABASE IF NOT EXISTS lorlelin_b;
  CREATE USER IF NOT EXISTS 'lorlelin'@'localhost' IDENTIFIED BY 'lorlelin';
  CREATE USER IF NOT EXISTS 'lorlelin'@'127.0.0.1' IDENTIFIED BY 'lorlelin';
  GRANT ALL ON lorlelin.* TO 'lorlelin'@'localhost'; GRANT ALL ON lorlelin.* TO 'lorlelin'@'127.0.0.1';
  GRANT ALL ON lorlelin_b.* TO 'lorlelin'@'localhost'; GRANT ALL ON lorlelin_b.* TO 'lorlelin'@'127.0.0.1';
  FLUSH PRIVILEGES;"
if [ -f src/main/resources/db/schema.sql ]; then
  for db in lorlelin lorlelin_b; do mariadb "$db" < src/main/resources/db/schema.sql; done
fi
