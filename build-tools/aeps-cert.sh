#!/usr/bin/env bash
# Makes the key pair of the AEPS SDK API server's stand-in (stubs/server/aeps) once per build directory:
# <target>/aeps-server/easypay.p12 holds its private key (never committed) and <target>/generated-res/raw/easypay
# is its public certificate, the app's res/raw/easypay that the SDK's TrustManagerSSLClient pins.
# usage: aeps-cert.sh <target> <java.home>
set -eu
target=$1; keytool=$2/bin/keytool
store=$target/aeps-server/easypay.p12; cert=$target/generated-res/raw/easypay
[ -s "$store" ] && [ -s "$cert" ] && exit 0
mkdir -p "$(dirname "$store")" "$(dirname "$cert")"; rm -f "$store" "$cert"
"$keytool" -genkeypair -alias easypay -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.sdkhost.example \
  -ext SAN=dns:api.sdkhost.example,dns:uat-api.example,dns:prod-api.example \
  -keystore "$store" -storetype PKCS12 -storepass easypay
"$keytool" -exportcert -rfc -alias easypay -keystore "$store" -storepass easypay -file "$cert"
