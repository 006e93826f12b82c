#!/usr/bin/env bash
# Makes R (for the app and for every AAR's package) and the resource package that Robolectric
# loads, with Debian's aapt against Debian's framework-res.apk.
set -euo pipefail
aars=$1 gen=$2 target=$3 framework=$4
root=$(cd "$(dirname "$0")/.." && pwd)
# Each AAR is unpacked beside itself; its classes.jar goes into the output folder, which is on
# every class path (Maven puts no AAR on one).
mkdir -p "$target/classes"
for a in "$aars"/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$target/classes" -x 'META-INF/*'
done
res=(-S "$root/src/main/res")
pkgs=()
for a in "$aars"/*.aar; do
  d=${a%.aar}
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -I "$framework" "${res[@]}" \
  --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
props="$target/classes/com/android/tools"
mkdir -p "$props"
cat > "$props/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.brilevan.tlsvpn
PROPS
