#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that copy-dependencies put in target/aar
# (and target/aar-test), pours their classes onto the class path, and links the app's resources
# with theirs through Debian's aapt into R classes and target/resources.ap_ for Robolectric.
# Usage: aapt.sh <target dir> <framework-res.apk>
set -e
t=$1; framework=$2
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res); pkgs=
for kind in aar aar-test; do
  for a in "$t/$kind"/*.aar; do
    [ -e "$a" ] || continue
    d=$t/$kind-unpacked/$(basename "$a" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    dest=$t/classes; [ $kind = aar ] || dest=$t/test-classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -q -o "$j" -d "$dest" -x 'META-INF/*'
    done
    [ $kind = aar ] || continue
    [ -d "$d/res" ] && res+=(-S "$d/res")
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && pkgs=$pkgs${pkgs:+:}$p
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
  --extra-packages "$pkgs" -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=lorverio.cuandollega.smpnuevedejulio\n' \
  "$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > "$t/test-classes/com/android/tools/test_config.properties"
