#!/bin/bash
# Maven puts no AAR on a class path: unpack each AAR's jars into the class output and,
# for the main AARs, make R and the resource apk with aapt. Usage: build/aapt.sh main|test
set -e
kind=$1
T=target
if [ "$kind" = test ]; then out=$T/test-classes; else out=$T/classes; fi
mkdir -p $out $T/aar
res=() pkgs=()
for a in $T/aars/$kind/*/*.aar; do
  [ -f "$a" ] || continue
  n=$(basename "$a" .aar)
  [ "$kind" = test ] && [ -d $T/aar/main-$n ] && continue
  d=$T/aar/$kind-$n
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/*' 2>/dev/null || true
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
[ "$kind" = test ] && exit 0
mkdir -p $T/generated-sources/r
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
# the checked-in Manifest.java holds the permission class aapt makes from the manifest
rm -f $T/generated-sources/r/com/ralsaren/smarttaillight/Manifest.java
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ralsaren.smarttaillight
P
