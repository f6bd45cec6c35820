#!/usr/bin/env bash
# Makes the stand-in server's self-signed certificate (one SAN for every host name in stubs/hosts)
# and the trust store the test JVM is given (pom.xml, surefire argLine). Runs in Maven's
# generate-test-resources phase; does nothing while stubs/hosts is older than the stores.
set -euo pipefail
BASEDIR=${1:?basedir}
OUT=${2:?output dir}
HOSTS="$BASEDIR/stubs/hosts"
mkdir -p "$OUT"
if [ -f "$OUT/trust.jks" ] && [ "$OUT/trust.jks" -nt "$HOSTS" ]; then
  exit 0
fi
rm -f "$OUT/server.p12" "$OUT/trust.jks" "$OUT/server.crt"
san=$(grep -v '^#' "$HOSTS" | awk 'NF>=2 {for (i=2;i<=NF;i++) print "dns:" $i}' | sort -u | paste -sd, -)
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -startdate "2000/01/01 00:00:00" -validity 36500 \
  -dname "CN=stand-in" -ext "SAN=$san,ip:127.0.0.1" \
  -keystore "$OUT/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias standin -keystore "$OUT/server.p12" -storepass changeit -rfc -file "$OUT/server.crt"
keytool -importcert -noprompt -alias standin -file "$OUT/server.crt" -keystore "$OUT/trust.jks" -storetype JKS -storepass changeit
echo "[stand-in] certificate for: $san"
