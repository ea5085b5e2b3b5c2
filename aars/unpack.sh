#!/usr/bin/env bash
# Unzips each AAR into target/aar/NAME and its classes.jar into target/classes. aapt 10 does not
# know the aapt2 form <id name="x"/>, so it is rewritten as <item type="id" name="x"/>.
set -euo pipefail
cd target && mkdir -p aar classes
for aar in aar-files/*.aar; do
    dir=aar/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' \
        -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
done
true
