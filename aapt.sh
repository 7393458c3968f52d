#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of every unpacked AAR on the class
# path, compiles src/main/res with the AARs' res/ through Debian's aapt into R.java (the app's
# package, com.app.login and every AAR's package) and a resource APK, and writes the
# test_config.properties that Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
aars=$target/aars
gen=$target/generated-sources/r
classes=$target/classes
mkdir -p "$gen" "$classes"

res_args=()
packages=com.app.login
for file in "$aars"/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && unzip -q -o "$file" -d "$aar"
    # exit code 11: a classes.jar that holds nothing but META-INF
    if [ -f "$aar/classes.jar" ]; then unzip -q -o "$aar/classes.jar" -d "$classes" -x "META-INF/*" || [ $? = 11 ]; fi
    [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages=$packages:$package
done

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" \
    -J "$gen" -F "$target/resources.ap_"

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.zalvirix.mydrumpad
EOF
