#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies left in $1/aars (classes for javac and
# the tests, res/ for aapt), then makes R.java and the resource apk that
# Robolectric reads.
set -euo pipefail
out=$(cd "$1" && pwd)
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/aar-res" "$out/generated-sources/r"
res_args=() pkgs=io.rong.imkit
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dest="$out/classes"
  case "$name" in androidx.test.*) dest="$out/test-classes" ;; esac
  if [ ! -e "$out/aar-res/$name.done" ]; then
    tmp="$out/aar-res/$name"
    rm -rf "$tmp" && mkdir -p "$tmp"
    unzip -qo "$aar" -d "$tmp"
    [ -f "$tmp/classes.jar" ] && { unzip -qo "$tmp/classes.jar" -d "$dest" -x "META-INF/*" || [ $? = 11 ]; }
    touch "$out/aar-res/$name.done"
  fi
  tmp="$out/aar-res/$name"
  if [ -d "$tmp/res" ] && [ -n "$(ls -A "$tmp/res")" ]; then
    res_args+=(-S "$tmp/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
res=()
[ -d "$root/src/main/res" ] && res=(-S "$root/src/main/res")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.obrefen.navier
PROPS
