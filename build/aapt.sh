#!/usr/bin/env bash
# Unpacks each AAR that Maven resolved (target/aars.txt), puts its classes into target/classes,
# then runs Debian's aapt over the app's and the libraries' resources: R for the app and for every
# library package, and target/resources.ap_ for Robolectric.
set -euo pipefail
out=target
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/aar"
res=() packages=()
while read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    version_dir=$(dirname "$aar"); artifact_dir=$(dirname "$version_dir")
    dir="$out/aar/$(basename "$(dirname "$artifact_dir")")-$(basename "$aar" .aar)"
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    # androidx.core's attributes clash with support-compat's: its code alone is used
    case "$aar" in */androidx/core/*) continue ;; esac
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done < "$out/aars.txt"
extra=$(printf '%s\n' "${packages[@]}" | grep -v '^tools.soft.softwareupdate$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" --extra-packages "$extra"
