#!/usr/bin/env bash
# Makes what the stand-in HTTPS servers (stubs/standin) need: a self-signed certificate for both
# hosts (server.p12), a trust store holding it (trust.p12) and a hosts file pointing both names at
# this machine. Usage: standin-certs.sh DIR [IP]
set -euo pipefail
d=$1 ip=${2:-127.0.0.1} pw=standin
mkdir -p "$d"
printf '%s api.login-service.example api.payments.example\n' "$ip" > "$d/hosts"
[ -f "$d/trust.p12" ] && exit 0
rm -f "$d/server.p12" "$d/server.cer"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
  -ext SAN=dns:api.login-service.example,dns:api.payments.example \
  -storetype PKCS12 -keystore "$d/server.p12" -storepass $pw -keypass $pw
keytool -exportcert -alias standin -keystore "$d/server.p12" -storepass $pw -file "$d/server.cer"
keytool -importcert -noprompt -alias standin -file "$d/server.cer" -storetype PKCS12 -keystore "$d/trust.p12" -storepass $pw
