#!/usr/bin/env bash
# Unpacks AARs copied by maven-dependency-plugin, puts their classes on the class paths
# (main AARs -> target/classes, test-only AARs -> target/test-classes), merges/filter res,
# runs Debian aapt (API 29 framework) to build target/resources.ap_ + R.java for the app and
# every library package, compiles R, writes Robolectric's test_config.properties.
set -euo pipefail
T=target
APP_PKG=com.belvetec.ang
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf $T/aar $T/aar-res $T/generated-sources/r $T/r-classes
mkdir -p $T/aar $T/aar-res $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
PKGS=()
RES_ARGS=()
RES_DIRS=()
for f in $T/aars/all/*.aar; do
  n=$(basename "$f" .aar)
  d=$T/aar/$n
  unzip -q -o "$f" -d "$d"
  if [ -f "$T/aars/main/$n.aar" ]; then out=$T/classes; main=1; else out=$T/test-classes; main=0; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
  done
  [ $main = 1 ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    r=$T/aar-res/$n
    cp -r "$d/res" "$r"
    RES_ARGS+=(-S "$r"); RES_DIRS+=("$r")
  fi
done
# aapt from Debian is aapt1 with the API 29 framework: rewrite what it cannot read
python3 tools/filter-res.py "${RES_DIRS[@]}"
rm -rf $T/classes/module-info.class $T/classes/META-INF/versions $T/test-classes/module-info.class $T/test-classes/META-INF/versions
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
echo "aapt: ${#RES_ARGS[@]} res args, extra packages: $(echo "$EXTRA" | tr ':' '\n' | wc -l)"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -I "$FW" -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$EXTRA" > $T/aapt.log 2>&1 || { cat $T/aapt.log | head -50; exit 1; }
python3 tools/fix-r.py $T/generated-sources/r $APP_PKG lStar
# src/main/java/androidx/recyclerview/R.java is the one compiled, with its own ids
rm $T/generated-sources/r/androidx/recyclerview/R.java
find $T/generated-sources/r -name R.java > $T/r-sources.txt
javac -nowarn -encoding UTF-8 -d $T/classes @$T/r-sources.txt
B=$(pwd)
mkdir -p $T/empty-assets
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$B/$T/resources.ap_
android_merged_assets=$B/$T/empty-assets
android_custom_package=$APP_PKG
PROPS
echo "android-res.sh done"
