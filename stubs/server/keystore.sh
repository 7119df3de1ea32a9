#!/bin/sh
# Stand-in TLS keys: a self-signed certificate, presented by the stand-in server (standin/StandInServer.java)
# in place of the real services' ones, for every host in ./hosts and *.wikipedia.org. Usage: keystore.sh DIR
# Creates, only if missing, DIR/stubs.jks (the server's key pair), DIR/stubs-trust.jks (the certificate
# alone, for -Djavax.net.ssl.trustStore), both JKS with password "stubsstubs", and DIR/stubs.pem (for curl).
set -eu
dir=$1
here=$(cd "$(dirname "$0")" && pwd)
pass=stubsstubs
mkdir -p "$dir"
if [ ! -f "$dir/stubs.jks" ]; then
    rm -f "$dir/stubs-trust.jks" "$dir/stubs.pem"
    san=$(sed 's/#.*//' "$here/hosts" | awk '{ for (i = 2; i <= NF; i++) printf "dns:%s,", $i }')
    keytool -genkeypair -noprompt -keystore "$dir/stubs.jks" -storetype JKS -storepass $pass -keypass $pass \
        -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" -ext "SAN=${san}dns:*.wikipedia.org"
fi
if [ ! -f "$dir/stubs-trust.jks" ] || [ ! -f "$dir/stubs.pem" ]; then
    keytool -exportcert -rfc -keystore "$dir/stubs.jks" -storepass $pass -alias stubs -file "$dir/stubs.pem"
    rm -f "$dir/stubs-trust.jks"
    keytool -importcert -noprompt -keystore "$dir/stubs-trust.jks" -storetype JKS -storepass $pass \
        -alias stubs -file "$dir/stubs.pem"
fi
