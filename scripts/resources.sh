#!/usr/bin/env bash
# Unpacks each AAR that Maven copied, then runs aapt over the app's resources and theirs:
# it writes R.java (the app's and each library's) and the resource package Robolectric loads.
# Usage: resources.sh BUILD_DIR FRAMEWORK_RES_APK
set -euo pipefail
build=$1 framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
res_args=() packages=()
while IFS= read -r aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -q -o "$aar")
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done < <(find "$build/aars" -name '*.aar' | sort)
gen=$build/generated-sources/r
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$gen" -F "$build/resources.ap_" \
  ${extra:+--extra-packages "$extra"}
