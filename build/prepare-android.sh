#!/bin/sh
# Unpacks the AAR dependencies and links Android resources with aapt2.
# Run by exec-maven-plugin (generate-sources) from the project root.
# Usage: prepare-android.sh [build-dir]   (default: target)
# Input: <build-dir>/aar-classpath.txt (written by maven-dependency-plugin).
set -eu

FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
ROOT=$(pwd)
T=$(realpath -m "${1:-target}")
AARS=$T/aars
R_OUT=$T/generated-sources/r

rm -rf "$AARS" "$R_OUT"
mkdir -p "$AARS" "$R_OUT" "$T/classes"

links=""
packages=""
for aar in $(tr ':' ' ' < "$T/aar-classpath.txt"); do
  dir=$AARS/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  # Classes: classes.jar plus any libs/*.jar.
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
  done
  # Resources
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$dir/res.flata"
    links="$links -R $dir/res.flata"
  fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    packages="${packages:+$packages:}$pkg"
  fi
done

# The app's own resources come last so they override the libraries'.
if [ -d src/main/res ] && [ -n "$(ls -A src/main/res)" ]; then
  aapt2 compile --dir src/main/res -o "$T/app-res.flata"
  links="$links -R $T/app-res.flata"
fi
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"

# shellcheck disable=SC2086
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  $links $assets ${packages:+--extra-packages "$packages"} \
  --java "$R_OUT" -o "$T/app.ap_"

# Tells Robolectric where the manifest and the resources are.
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
PROPS
