#!/bin/bash
# Stand-in server certificate: makes server.p12 (key + self-signed certificate, 100 years, one
# SAN entry per name in hosts: loopj's hostname check takes no "*.example"), server.crt (PEM,
# for curl) and trust.p12 (the certificate only; -Djavax.net.ssl.trustStore). Rerun when hosts
# changes. usage: stubs/standin/cert.sh
set -euo pipefail
dir=$(dirname "$0")
san=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "dns:%s,", $i}' "$dir/hosts")ip:127.0.0.1
rm -f "$dir/server.p12" "$dir/trust.p12" "$dir/server.crt"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 36500 \
  -dname "CN=stand-in" -ext "SAN=$san" \
  -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias standin -keystore "$dir/server.p12" -storepass changeit -rfc -file "$dir/server.crt"
keytool -importcert -noprompt -alias standin -file "$dir/server.crt" \
  -keystore "$dir/trust.p12" -storetype PKCS12 -storepass changeit
