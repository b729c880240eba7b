#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources): unpacks the classes of every AAR
# that copy-dependencies put in target/aars into target/classes, compiles each library's res/ and
# src/main/res with aapt2, links them against Debian's framework-res.apk into target/resources.ap_
# and writes R.java for the app and every library package. The shipped androidx.cardview.R keeps
# its ids through --stable-ids. Last, it tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")"
ROOT=$(pwd); T=$ROOT/target; W=$T/aapt; GEN=$T/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$W" "$GEN"; mkdir -p "$W/zips" "$W/aar" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
links=(); pkgs=()
for aar in "$T"/aars/*.aar; do
  n=$(basename "$aar" .aar); d=$W/aar/$n
  unzip -qqo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null
  done
  [ -d "$d/res" ] || continue
  # API 31 attribute the API 29 framework lacks: keep the R field under a local attribute.
  grep -rl '<attr name="android:lStar"' "$d/res" | xargs -r sed -i 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' || true
  aapt2 compile --dir "$d/res" -o "$W/zips/$n.zip"
  links+=(-R "$W/zips/$n.zip")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ "$p" != androidx.cardview ] && pkgs+=("$p")
done
aapt2 compile --dir src/main/res -o "$W/app.zip"
# androidx.cardview.R ships with the sources: its ids are pinned for the linked table.
awk '/class [a-z]+ \{/ { type = $5 } /static final int [A-Za-z_]+=0x/ && type != "styleable" {
  split($0, kv, "="); name = kv[1]; sub(/.* /, "", name); id = kv[2]; sub(/;.*/, "", id)
  if (type == "style") gsub(/_/, ".", name)
  print "com.ixrovia.forwardingscheduler:" type "/" name " = " id }' src/main/java/androidx/cardview/R.java > "$W/stable-ids.txt"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
# The API 29 framework's validator doesn't know <queries> (API 30): it stays in the manifest as is.
aapt2 link -I "$FW" --manifest src/main/AndroidManifest.xml "${links[@]}" -R "$W/app.zip" --auto-add-overlay --warn-manifest-validation \
  --stable-ids "$W/stable-ids.txt" --java "$GEN" --extra-packages "$extra" -o "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.ixrovia.forwardingscheduler
PROPS
