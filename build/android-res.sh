#!/usr/bin/env bash
# Unpacks the AARs, makes R and the resource package with Debian's aapt, and writes the
# AARs' class jars as Maven properties (target/android.properties) and Robolectric's test config.
set -euo pipefail
framework=$1
t=target
rm -rf $t/aar-x $t/generated-sources/r && mkdir -p $t/aar-x $t/generated-sources/r $t/generated-test-resources/com/android/tools
for f in $t/aar/test/*.aar; do unzip -q -o "$f" -d "$t/aar-x/$(basename "$f" .aar)"; done
# aapt v1 reads neither <id name=".."/> nor the API 31 attribute android:lStar (framework-res is API 29).
find $t/aar-x -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
packages=com.ixtafen.lib.pay:com.ixtafen.pay.adapter.ali:com.ixtafen.pay.adapter.wechat:com.ixtafen.service.update
res=(-S src/main/res)
[ -d example/res ] && res=(-S example/res "${res[@]}")
main= test=
for d in $t/aar-x/*/; do
  n=$(basename "$d")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); fi
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] || continue
    test+=:$PWD/$j
    [ -f "$t/aar/main/$n.aar" ] && main+=:$PWD/$j
  done
done
# The manifest names its authorities after ${applicationId}, as a library's does; aapt and Robolectric
# read a manifest as it is, so they get a copy with the package that the build runs under.
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
sed "s/\${applicationId}/$pkg/g" src/main/AndroidManifest.xml > $t/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --non-constant-id -M $t/AndroidManifest.xml "${res[@]}" -I "$framework" \
  --extra-packages "$packages" -J $t/generated-sources/r -F $t/resources.ap_
printf 'aar.main=%s\naar.test=%s\naar.test.csv=%s\n' "${main#:}" "${test#:}" "$(echo "${test#:}" | tr : ,)" > $t/android.properties
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$PWD/$t/resources.ap_" "$PWD/$t/AndroidManifest.xml" "$pkg" > $t/generated-test-resources/com/android/tools/test_config.properties
