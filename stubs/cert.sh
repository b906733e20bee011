#!/bin/bash
# Makes <target dir>/stubs.jks: a self-signed key for every host named in stubs/hosts (but localhost).
# The backend replacement serves it; the app's JVM trusts it with
#   -Djavax.net.ssl.trustStore=<target dir>/stubs.jks -Djavax.net.ssl.trustStorePassword=changeit
set -e
target="${1:?usage: bash stubs/cert.sh <target dir>}"
store="$target/stubs.jks"
[ -f "$store" ] && exit 0
mkdir -p "$target"
names=$(awk '!/^#/ {for (i = 2; i <= NF; i++) if ($i != "localhost") printf "%sdns:%s", (n++ ? "," : ""), $i}' "$(dirname "$0")/hosts")
keytool -genkeypair -keystore "$store" -storepass changeit -keypass changeit -alias stubs \
  -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=media-app.example" -ext "SAN=$names" -noprompt
