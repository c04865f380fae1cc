#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AAR libraries' classes on the class path,
# and makes R with Debian's aapt from the app's resources merged with every library's.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

runtime=$(tr ':' '\n' < "$T/aar-runtime.txt" | sed '/^$/d')
testonly=$(tr ':' '\n' < "$T/aar-test.txt" | sed '/^$/d' | grep -vxF -e "$runtime" || true)

res_args=()
packages=()
unpack() {
    local aar=$1 out=$2 d
    d="$T/aar/$(basename "$aar" .aar)"
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    rm -rf "$out/META-INF"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        # aapt v1 reads an older resource syntax than the libraries are built with
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr name="android:([^"]*)" format="[^"]*"#<attr name="android:\1"#g' \
            -e 's#<attr format="[^"]*" name="android:([^"]*)"#<attr name="android:\1"#g' \
            -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
        res_args+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1) $d/R.txt")
    fi
}
for aar in $runtime; do unpack "$aar" "$T/classes"; done
for aar in $testonly; do unpack "$aar" "$T/test-classes"; done

# Library layouts may use @id/x before any @+id/x: declare every library id once.
ids="$T/aar/ids/res/values"
mkdir -p "$ids"
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    for p in "${packages[@]}"; do awk '$2 == "id" {print $3}' "${p#* }"; done | sort -u \
        | sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'
} > "$ids/ids.xml"

gen="$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res_args[@]}" -S "$T/aar/ids/res" -J "$gen" -F "$T/resources.ap_"

# Library code reads <its package>.R: each gets an R whose classes extend the app's.
sed -i 's/public static final class/public static class/' "$gen/com/jalnonia/app/R.java"
for p in "${packages[@]}"; do
    pkg=${p%% *}
    [ "$pkg" = com.jalnonia.app ] && continue
    dir="$gen/${pkg//.//}"
    [ -f "$dir/R.java" ] && continue
    mkdir -p "$dir"
    {
        echo "package $pkg;"
        echo "public final class R {"
        awk '{print $2}' "${p#* }" | sort -u \
            | sed 's#.*#    public static final class & extends com.jalnonia.app.R.& {}#'
        echo "}"
    } > "$dir/R.java"
done

# Robolectric finds the app's manifest and resources through this file.
cfg="$T/test-classes/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.jalnonia.app
CFG
