#!/usr/bin/env bash
# Turns the AARs (target/aar, copied there by maven-dependency-plugin) into what javac and Robolectric need:
# their classes in target/classes, R.java for the app and each library package, the resource table
# target/resources.ap_ and the class-path file Robolectric reads it from. The AARs' resources are
# filtered first so that Debian's aapt accepts them.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar
unpacked=$target/aar-unpacked
libres=$target/aar-res
gen=$target/generated-sources/r
stamp=$target/aapt.stamp
framework=/usr/share/android-framework-res/framework-res.apk

newest=$(find "$root/src/main/res" "$root/src/main/AndroidManifest.xml" "$aars" -newer "$stamp" -print -quit 2>/dev/null || true)
if [ -f "$stamp" ] && [ -z "$newest" ] && [ -f "$target/resources.ap_" ]; then exit 0; fi

touch "$stamp.next"  # taken before reading the resources, so a file written meanwhile is seen next time
mkdir -p "$target/classes"
rm -rf "$unpacked" "$libres" "$gen"; mkdir -p "$unpacked" "$libres" "$gen"
packages=()
res_args=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name/
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"classes.jar "$dir"libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
    done
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] || continue
    out=$libres/$name
    mkdir -p "$out"
    for sub in "$dir"res/*/; do
        q=$(basename "$sub")
        [[ $q =~ -v3[0-9]($|-) ]] && continue
        cp -r "$sub" "$out/$q"
    done
    find "$out" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    # inside declare-styleable, android: attrs take no format
    find "$out" -path '*/values*/*.xml' -exec perl -0pi -e \
        's#(<declare-styleable.*?</declare-styleable>)#(my $s=$1)=~s{<attr(\s+format="[^"]*")?(\s+name="android:[^"]*")(\s+format="[^"]*")?}{<attr$2}g;$s#gse' {} +
    find "$out" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    packages+=("$pkg")
    res_args+=(-S "$out")
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'com.studio.unionp2br' | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -J "$gen" -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    --extra-packages "$extra" -I "$framework" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.studio.unionp2br
CFG
mv "$stamp.next" "$stamp"
