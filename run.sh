#!/bin/sh
# Starts the backend stand-in and the app under Robolectric, from its launcher (./run.sh LINK: as the link opens it); type commands (see README).
cd "$(dirname "$0")" && mvn -B -q test-compile </dev/null || exit 1
exec java -Drobolectric.usePreinstrumentedJars=false -Djavax.net.ssl.trustStore=stubs/backend/localhost.p12 \
    -Djavax.net.ssl.trustStorePassword=changeit -Djdk.net.hosts.file=stubs/backend/hosts -cp "target/test-classes:target/classes:$(cat target/aar/test.txt)" \
    com.qualaro.run.AppRunner "$@" 2>target/app-log.txt
