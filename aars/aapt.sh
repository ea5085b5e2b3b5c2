#!/usr/bin/env bash
# R.java by Debian's aapt, run from a module's folder. "lib": the library's R (non-final ids, like
# any Android library). "app": one link of the app's res, the library's and every AAR's, with R for
# each package, a resource APK, and the config that points Robolectric at both.
set -euo pipefail
aars=$(cd "$(dirname "$0")" && pwd)/target/aar
framework=/usr/share/android-framework-res/framework-res.apk
out=target/generated-sources/r
mkdir -p "$out"
if [ "$1" = lib ]; then
    exec aapt package -f -m --non-constant-id -I $framework -M src/main/AndroidManifest.xml \
        -S src/main/res -J "$out"
fi
res=(-S src/main/res -S ../002_base/src/main/res)
packages=com.quavitec.base
for dir in "$aars"/*/res; do
    [ -n "$(ls -A "$dir")" ] || continue
    res+=(-S "$dir")
    packages+=:$(grep -o 'package="[^"]*"' "$dir/../AndroidManifest.xml" | head -1 | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -I $framework -M src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$packages" -J "$out" -F target/app.ap_
config=target/test-classes/com/android/tools
mkdir -p $config
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/target/app.ap_" > $config/test_config.properties
