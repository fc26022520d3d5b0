#!/usr/bin/env bash
# Makes, once, a self-signed certificate for the stand-in's host names (target/stub/server.p12,
# served by stubs/ShopServer.java) and a trust store holding it (target/stub/truststore.jks,
# given to the app's JVM as javax.net.ssl.trustStore).
set -euo pipefail
cd "$(dirname "$0")/.."
D=target/stub
[ -f $D/truststore.jks ] && exit 0
mkdir -p $D
rm -f $D/server.p12 $D/server.pem
keytool -genkeypair -alias stub -keyalg EC -groupname secp256r1 -sigalg SHA256withECDSA -validity 3650 \
  -dname "CN=vip.appservice.example" -ext SAN=dns:vip.appservice.example,dns:soft.example \
  -keystore $D/server.p12 -storetype PKCS12 -storepass changeit
keytool -exportcert -rfc -alias stub -keystore $D/server.p12 -storepass changeit -file $D/server.pem
keytool -importcert -noprompt -alias stub -file $D/server.pem -keystore $D/truststore.jks -storetype JKS -storepass changeit
