#!/usr/bin/env bash
# Builds the app for Robolectric; Maven calls it (pom.xml) with the resolved class paths:
# TEST_CP (libraries, android-all, target/classes, target/test-classes), TOOL_CP (kotlinc, its
# plugins, hilt-compiler). Steps: AAR classes, aapt (R and the resource apk), kapt (Hilt/Dagger),
# kotlinc, javac, then the tests.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

CP="$TEST_CP:$PWD/$T/aar-classes"
tool() { tr ':' '\n' <<<"$TOOL_CP" | grep "/$1-[0-9]" | head -1; }
KOTLINC=(java -Xmx3g -cp "$TOOL_CP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 -nowarn)
PLUGINS=(-Xplugin="$(tool kotlin-compose-compiler-plugin-embeddable)" -Xplugin="$(tool kotlin-serialization-compiler-plugin-embeddable)")
STAMP=$T/.main-built
if [ -f $STAMP ] && [ -z "$(find src/main stubs/lib pom.xml scripts -newer $STAMP -print -quit)" ]; then
    echo "main classes are up to date"
else
# 1. Classes and resources of the AARs (copied by maven-dependency-plugin into target/aars).
rm -rf $T/aar $T/aar-classes $T/generated $T/kapt
mkdir -p $T/aar
for a in $T/aars/*.aar; do
    unzip -qo "$a" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$T/aar/$(basename "$a" .aar)" 2>/dev/null || true
done
mkdir -p $T/aar-classes $T/generated/r $T/kapt/sources $T/kapt/classes $T/kapt/stubs $T/classes $T/test-classes
PKGS=(); RES=()
for d in $T/aar/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d $T/aar-classes
    done
    if [ -d "$d/res" ]; then
        # aapt v1 takes neither <id name=".."/> in values nor the API 31 attribute android:lStar.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr name="android:lStar"\s*/>##g' {} +
        RES+=(-S "$d/res")
        PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -I $FRAMEWORK \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J $T/generated/r -F $T/resources.ap_

# 2. Compilers.
KT_MAIN=$(find src/main/java stubs/lib -name "*.kt" | sort)
KAPT=plugin:org.jetbrains.kotlin.kapt3
APCP=(); for j in $(tr ':' ' ' <<<"$TOOL_CP"); do APCP+=(-P "$KAPT:apclasspath=$j"); done

# 3. kapt (Hilt, Dagger) reads the Kotlin sources and R, without the committed Dagger/Hilt output.
"${KOTLINC[@]}" -cp "$CP" -Xplugin="$(tool kotlin-annotation-processing-embeddable)" \
    -P "$KAPT:aptMode=stubsAndApt" -P "$KAPT:correctErrorTypes=true" \
    -P "$KAPT:sources=$T/kapt/sources" -P "$KAPT:classes=$T/kapt/classes" -P "$KAPT:stubs=$T/kapt/stubs" \
    "${APCP[@]}" $KT_MAIN $T/generated/r
# The committed copy of a generated file wins over kapt's.
(cd $T/kapt/sources && find . -name '*.java') | while read -r f; do
    [ -f "src/main/java/$f" ] && rm "$T/kapt/sources/$f"
done

# 4. kotlinc, then javac.
"${KOTLINC[@]}" -cp "$CP" "${PLUGINS[@]}" -d $T/classes $KT_MAIN src/main/java $T/kapt/sources $T/generated/r
javac -proc:none -nowarn -encoding UTF-8 -d $T/classes -cp "$T/classes:$CP" \
    $(find src/main/java $T/kapt/sources $T/generated/r -name '*.java')
cp -r $T/kapt/classes/. $T/classes/
touch $STAMP
fi

# 5. Tests, with the site stand-ins they start (stubs/sites); Robolectric finds the manifest and
# the resource apk through test_config.properties.
rm -rf $T/test-classes/com/cyrerio $T/test-classes/stubs
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.cyrerio.manhuagui4a
PROPS
cp stubs/sites/*.json $T/test-classes/
"${KOTLINC[@]}" -cp "$T/classes:$CP" "${PLUGINS[@]}" -d $T/test-classes src/test/java stubs/sites
