#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class paths and links the
# resources with Debian's aapt (see README). The committed R.java is compiled, not aapt's.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar-res $T/gen
packages=()
res_args=()
for aar in $T/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dest=$T/test-classes
  [ -f "$T/aars/main/$name.aar" ] && dest=$T/classes
  work=$T/aar-res/$name
  if [ ! -d "$work" ]; then
    mkdir -p "$work"
    unzip -qo "$aar" -d "$work"
    if [ -f "$work/classes.jar" ]; then unzip -qo "$work/classes.jar" -d "$dest"; fi
    for jar in "$work"/libs/*.jar; do if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi; done
    if [ -d "$work/res" ]; then
      # aapt v1 knows neither <id name=".."/> nor android:lStar (API 31)
      { grep -rl '<id name=' "$work/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g'
      { grep -rl 'android:lStar' "$work/res" || true; } | xargs -r sed -i '/<attr name="android:lStar"/d'
    fi
  fi
  if [ -d "$work/res" ] && [ -s "$work/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -1)")
    res_args+=(-S "$work/res")
  fi
done
rm -rf $T/gen && mkdir -p $T/gen
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -F $T/resources.ap_ -J $T/gen --extra-packages "$(IFS=:; echo "${packages[*]}")"

# The committed R.java keeps its ids: each must be what aapt gave (res/values/public.xml pins them).
app_r=$T/gen/com/example/pc_mouse/R.java
grep -oE '[A-Za-z_]+ = 0x[0-9a-f]+' src/main/java/com/example/pc_mouse/R.java | while read -r field _ id; do
  grep -q "int $field=$id;" "$app_r" || { echo "R.java: $field is not $id in aapt's R" >&2; exit 1; }
done
rm "$app_r"
find $T/gen -name R.java | xargs sed -i -E \
  's/(public static final int ColorStateListItem_lStar = ([0-9]+);)/\1 public static final int ColorStateListItem_android_lStar = \2;/'
find $T/gen -name R.java > $T/gen/sources.txt
javac -nowarn -encoding UTF-8 -d $T/classes @$T/gen/sources.txt

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example.pc_mouse
PROPS
