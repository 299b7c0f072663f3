#!/bin/sh
# Unpacks the AARs that copy-dependencies put in target/aars (classes into target/classes), runs
# Debian's aapt over our resources and theirs (R.java for each package, the resource package
# that Robolectric loads) and writes Robolectric's test_config.properties.
set -e
t="$1"
base=$(pwd)
aars="$t/aars"
gen="$t/generated-sources/r"
mkdir -p "$gen" "$t/classes" "$t/test-classes/com/android/tools"
res=""
pkgs=""
for aar in "$aars"/*.aar; do
  d="${aar%.aar}"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res="$res -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    pkgs="$pkgs${pkgs:+:}$p"
  fi
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml \
  -S src/main/res $res -A src/main/assets --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.sellerio.shop
PROPS
