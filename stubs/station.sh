#!/usr/bin/env bash
# Starts the stand-in for the station's servers (stubs/StationServer.java) on 127.0.0.1:443, runs
# the command given after it, then stops the stand-in. First makes, in .station/ (not committed),
# a self-signed certificate for the hosts that the app names, a trust store holding it, and a hosts
# file mapping those names to 127.0.0.1; the pom gives both to the JVM that runs the app.
# Usage: STATION_ADMIN_KEYS=key1,key2 bash stubs/station.sh <command...>
set -euo pipefail
cd "$(dirname "$0")/.."
D=.station
HOSTS="www.ondaserena.example radio-admin.example www.station-site.example www.radio-station.example www.station.example www.radio.example azuracast.example"
mkdir -p $D
if [ ! -f $D/truststore.p12 ]; then
  rm -f $D/station.p12
  keytool -genkeypair -alias station -keyalg RSA -keysize 2048 -validity 3650 -dname CN=station.example \
    -ext "SAN=$(printf 'dns:%s,' $HOSTS | sed 's/,$//')" -keystore $D/station.p12 -storetype PKCS12 \
    -storepass station -keypass station
  keytool -exportcert -alias station -keystore $D/station.p12 -storepass station -rfc -file $D/station.crt
  keytool -importcert -noprompt -alias station -file $D/station.crt -keystore $D/truststore.p12 \
    -storetype PKCS12 -storepass station
fi
printf '127.0.0.1 %s\n' $HOSTS > $D/hosts
java stubs/StationServer.java $D/station.p12 > $D/server.log 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null || true' EXIT
for _ in $(seq 1 60); do
  grep -q "station stand-in on" $D/server.log && break
  kill -0 $pid 2>/dev/null || { cat $D/server.log; exit 1; }
  sleep 0.5
done
"$@"
