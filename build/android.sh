#!/bin/bash
# What Maven can't do for an Android app: unpacks the AARs that Maven copied to target/aar,
# puts each AAR's classes.jar on the class path (target/classes, or target/test-classes for
# AARs that only the tests use), and runs Debian's aapt over src/main/res and the AARs' res/
# to make R and the resource package that Robolectric loads (test_config.properties).
set -e
cd "$(dirname "$0")/.."
B=$(pwd)
T=$B/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  d=${aar%.aar} out=$T/classes
  case $aar in */test/*) [ -f "$T/aar/main/${aar##*/}" ] && continue; out=$T/test-classes;; esac
  [ -d "$d" ] && continue
  mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  [ -f "$d/classes.jar" ] && (cd "$out" && jar xf "$d/classes.jar" && rm -rf META-INF)
done
RES="-S src/main/res"
PKGS=""
for d in "$T"/aar/main/*/; do
  [ -d "$d/res" ] || continue
  RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ "$p" = androidx.core ] || PKGS="$PKGS:$p"
done
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml $RES \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=bnb.Time_alerts
PROPS
