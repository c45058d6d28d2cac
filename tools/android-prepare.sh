#!/usr/bin/env bash
# Build step (run by Maven at generate-sources): puts the classes of every AAR on the class path,
# makes R with Debian's aapt and writes the test config Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" src/main/assets
unpack() { # $1 aar, $2 classes folder
  local d="$T/aar/$(basename "$1" .aar)"
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null
  done
  return 0
}
res=() pkgs=()
for a in "$T"/aars/main/*.aar; do
  unpack "$a" "$T/classes"
  d="$T/aar/$(basename "$a" .aar)"
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # aapt v1 reads no aapt2 syntax: mend the three forms the libraries use.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
    res+=(-S "$d/res")
  fi
done
for a in "$T"/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.drasato.mbctv
EOT
# A TLS certificate made for this run, for the stand-in of stubs/ (keys.p12) and the test JVM's
# trust store (trust.p12, named by javax.net.ssl.trustStore in pom.xml).
S="$T/stand-in"
rm -rf "$S" && mkdir -p "$S"
keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 2 -dname CN=stand-in \
  -ext SAN=dns:www.googleapis.com,dns:news.example,dns:*.example,dns:localhost \
  -keystore "$S/keys.p12" -storetype PKCS12 -storepass stand-in -keypass stand-in 2>/dev/null
keytool -exportcert -alias stand-in -keystore "$S/keys.p12" -storepass stand-in -file "$S/cert.der" 2>/dev/null
keytool -importcert -noprompt -alias stand-in -file "$S/cert.der" -keystore "$S/trust.p12" \
  -storetype PKCS12 -storepass stand-in 2>/dev/null
