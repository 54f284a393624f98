#!/bin/sh
# Installs MariaDB from Debian's packages when it is missing, starts it with
# lower_case_table_names=1, and (re)creates the database of db.properties (DB_NAME, by default
# ao_production) with its user, the shipped schema and the stubs/ table.
set -e
cd "$(dirname "$0")/.."
DB_NAME=${DB_NAME:-ao_production}
SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo

if ! command -v mariadbd >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  $SUDO apt-get install -y mariadb-server || { $SUDO apt-get update && $SUDO apt-get install -y mariadb-server; }
fi

CNF=/etc/mysql/mariadb.conf.d/99-talbevex.cnf
if [ ! -f $CNF ]; then
  printf '[mysqld]\nlower_case_table_names=1\n' | $SUDO tee $CNF >/dev/null
  $SUDO service mariadb stop >/dev/null 2>&1 || true
fi
if ! $SUDO mariadb-admin ping >/dev/null 2>&1; then
  $SUDO service mariadb start
fi

$SUDO mariadb <<SQL
DROP DATABASE IF EXISTS \`$DB_NAME\`;
CREATE DATABASE \`$DB_NAME\` CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'ao'@'localhost' IDENTIFIED BY 'ao';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO 'ao'@'localhost';
SQL
$SUDO mariadb "$DB_NAME" < src/main/resources/schema.sql
$SUDO mariadb "$DB_NAME" < stubs/user_.sql
echo "MariaDB ready: database $DB_NAME"
