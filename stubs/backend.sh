#!/usr/bin/env bash
# Starts the stand-in for the app's web backend (stubs/Backend.java) on 127.0.0.1:443.
#   bash stubs/backend.sh keys    makes target/stub/backend.p12 and target/stub/truststore.p12 if absent
#   bash stubs/backend.sh [start] does "keys", then runs the server in the foreground
#   bash stubs/backend.sh wait    waits until the server answers on 127.0.0.1:443
# The gson jar comes from $GSON_JAR, else from the local Maven repository.
set -euo pipefail
cd "$(dirname "${BASH_SOURCE[0]}")/.."

STORE=target/stub/backend.p12
TRUST=target/stub/truststore.p12
CERT=target/stub/backend.pem
PASS=changeit

keys() {
    mkdir -p target/stub
    if [ ! -f "$STORE" ]; then
        rm -f "$TRUST" "$CERT"
        local san="" host
        for host in $(awk '!/^[[:space:]]*#/ && NF > 1 { for (i = 2; i <= NF; i++) print $i }' stubs/hosts | sort -u); do
            san="${san}dns:${host},"
        done
        keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
            -storetype PKCS12 -keystore "$STORE" -storepass "$PASS" \
            -dname "CN=localhost, O=Backend stand-in" -ext "SAN=${san}ip:127.0.0.1" >/dev/null
    fi
    if [ ! -f "$CERT" ]; then
        keytool -exportcert -rfc -alias backend -keystore "$STORE" -storetype PKCS12 -storepass "$PASS" -file "$CERT" >/dev/null
    fi
    if [ ! -f "$TRUST" ]; then
        keytool -importcert -noprompt -alias backend -file "$CERT" \
            -storetype PKCS12 -keystore "$TRUST" -storepass "$PASS" >/dev/null
    fi
}

case "${1:-start}" in
    keys)
        keys
        ;;
    start)
        keys
        GSON_JAR="${GSON_JAR:-$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar}"
        if [ ! -f "$GSON_JAR" ]; then
            echo "gson jar not found at $GSON_JAR; fetch it with: mvn -q dependency:get -Dartifact=com.google.code.gson:gson:2.10.1" >&2
            exit 1
        fi
        exec java -cp "$GSON_JAR" stubs/Backend.java "$STORE" "$PASS" stubs/data.json
        ;;
    wait)
        for _ in $(seq 120); do
            (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && exit 0
            sleep 0.5
        done
        echo "the backend stand-in did not start on 127.0.0.1:443" >&2
        exit 1
        ;;
    *)
        echo "usage: bash stubs/backend.sh [keys|start|wait]" >&2
        exit 2
        ;;
esac
