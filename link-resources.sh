#!/usr/bin/env bash
# Compiles src/main/res and links it with the manifest into target/resources.apk, giving every
# resource the id that the committed R.java holds (aapt2 --stable-ids).
# Usage: bash link-resources.sh FRAMEWORK_RES_APK
set -euo pipefail
cd "$(dirname "$0")"
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
out=target/aapt
rm -rf "$out" && mkdir -p "$out"
awk '/static final class/ { type = $5 }
     /static final int [a-zA-Z_0-9]+ = -?[0-9]+;/ {
         name = $5; value = $7; sub(";", "", value)
         if (type != "styleable") printf "com.meldalor:%s/%s = 0x%08x\n", type, name, value
     }' src/main/java/com/meldalor/R.java > "$out/stable-ids.txt"
aapt2 compile --dir src/main/res -o "$out/res.zip"
aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml --stable-ids "$out/stable-ids.txt" \
    --auto-add-overlay -o target/resources.apk "$out/res.zip"
