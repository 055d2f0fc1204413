#!/usr/bin/env bash
# Resource step of the build (run by pom.xml in generate-sources):
# 1. unpacks each AAR that dependency:copy put in target/aar-files: its res, R.txt and manifest to
#    target/aars/<name>, its classes.jar (and libs/*.jar) into target/classes, which is on the compile and
#    test class paths;
# 2. Debian's aapt makes R.java for the app's packages and for each AAR whose classes read their own R,
#    and the resources apk (with the assets and Cordova's cordova.js) and test_config.properties that
#    Robolectric's binary resource mode reads.
set -euo pipefail
cd "$1"
target=${TARGET:-target}
gen=$target/generated-sources/r
aars=$target/aars
framework=/usr/share/android-framework-res/framework-res.apk
manifest=src/main/AndroidManifest.xml
mkdir -p $aars $target/classes
for f in $target/aar-files/*.aar; do
  d=$aars/$(basename "$f" .aar)
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d $target/classes; done
    # Debian's aapt is the older aapt: it reads <id> tags as <item type="id">, takes no format on android: attrs,
    # knows no android:lStar (API 31) and no forward @id reference in a layout.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"/>#<attr name="\1"/>#g; s#<attr name="android:lStar"/>##g; /name="android:lStar"/d' {} + 2>/dev/null || true
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} + 2>/dev/null || true
    touch "$d/.done"
  fi
done
app=$(grep -o 'package="[^"]*"' $manifest | head -1 | cut -d'"' -f2)
pkgs=(com.sellalia com.sellalia.options com.sellalia.hstrade com.sellalia.update com.sellalia.source com.sellalia.hq)
res=(-S src/main/res)
for d in $aars/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"); fi
done
# Assets: the app's, plus Cordova's cordova.js from the npm package that the pom unpacks.
rm -rf $target/assets && cp -r src/main/assets $target/assets
cordova_js=$target/cordova/package/bin/templates/project/assets/www/cordova.js
[ -f $cordova_js ] && mkdir -p $target/assets/www && cp $cordova_js $target/assets/www/
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx "$app" | sort -u | paste -sd:)
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -J "$gen" -M $manifest "${res[@]}" -A $target/assets \
  -I $framework --extra-packages "$extra" -F $target/resources.ap_
# androidx.core's colour state lists read android:lStar (API 31) on SDK 31 and later, which this aapt cannot
# declare (see above): that index is core's own lStar attribute, which holds the same value.
sed -i -E 's#^( *)public static final int ColorStateListItem_lStar = ([0-9]+);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#' $(grep -rl 'ColorStateListItem_lStar = ' "$gen")
mkdir -p $target/test-classes/com/android/tools
cat > $target/test-classes/com/android/tools/test_config.properties <<CFG
android_merged_manifest=$PWD/$manifest
android_merged_assets=$(cd $target && pwd)/assets
android_resource_apk=$(cd $target && pwd)/resources.ap_
android_custom_package=$app
CFG
