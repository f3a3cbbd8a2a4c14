#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and makes R and the resources apk with aapt.
set -euo pipefail
FRAMEWORK_RES=$1
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
RES=(-S src/main/res)
PKGS=()
for scope in main test; do
    dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
    for aar in $T/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=$T/aars/x/$(basename "$aar" .aar)
        rm -rf "$dir"; mkdir -p "$dir"
        (cd "$dir" && jar xf "$(readlink -f "../../$scope/$(basename "$aar")")")
        for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d $dest
        done
        [ $scope = main ] || continue
        [ -d "$dir/res" ] && RES+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
    "${RES[@]}" -A src/main/assets --extra-packages "$EXTRA" \
    -J $T/generated-sources/r -F $T/resources.ap_
