#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path and
# links the app's resources and assets with theirs through aapt into target/resources.ap_ and R.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"

res_args=()
packages=com.sylebex.dcad
for aar in "$t"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dest=classes
    [ -e "$t/aars/main/$name.aar" ] || dest=test-classes
    dir="$t/aar/$name"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "../../aars/test/$name.aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && (cd "$t/$dest" && jar xf "../../$jar")
    done
    if [ "$dest" = classes ] && [ -d "$dir/res" ]; then
        # aapt v1 rejects <id name="x"/> and a format on attributes of the android namespace.
        find "$dir/res" -name 'values*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
        res_args+=(-S "$dir/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -J "$t/generated-sources/r" -F "$t/resources.ap_"
