#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AAR
# dependencies into <build>/aar-files/main (compile+runtime) and <build>/aar-files/test (all).
#  1. <build>/main-src: src/main/java less the files named in the exclusion list, stubs/java,
#     and BuildConfig.java
#  2. unzip each AAR to <build>/aars/<name>/; its classes.jar (+ libs/*.jar) into <build>/classes
#     (main AARs) or <build>/test-classes (test-only AARs)
#  3. aapt: app res + main AAR res -> <build>/android/resources.ap_ + R.java (app + library
#     packages), compiled at once into <build>/classes
set -euo pipefail
BASEDIR=$1; TARGET=$2; APP_PKG=$3; EXCLUDED=${4:-/dev/null}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AARS=$TARGET/aars; OUT=$TARGET/android; GEN=$TARGET/generated-sources/r; SRC=$TARGET/main-src
mkdir -p "$OUT" "$GEN" "$TARGET/classes" "$TARGET/test-classes"

# 1. sources: every line of the exclusion list is a path under src/main/java (a file or a folder)
rm -rf "$SRC"; mkdir -p "$SRC"
cp -r "$BASEDIR/src/main/java/." "$SRC/"
if [ -d "$BASEDIR/stubs/java" ]; then cp -r "$BASEDIR/stubs/java/." "$SRC/"; fi
grep -v -e '^#' -e '^[[:space:]]*$' "$EXCLUDED" | while read -r p; do rm -rf "${SRC:?}/$p"; done || true
mkdir -p "$SRC/${APP_PKG//.//}"
cat > "$SRC/${APP_PKG//.//}/BuildConfig.java" <<JAVA
package $APP_PKG;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "$APP_PKG";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
JAVA

explode() {  # $1 = .aar, $2 = classes destination
  local a=$1 dest=$2 n; n=$(basename "$a" .aar)
  if [ ! "$AARS/$n/.done" -nt "$a" ]; then
    rm -rf "${AARS:?}/$n"; mkdir -p "$AARS/$n"; unzip -qo "$a" -d "$AARS/$n"
    # aapt2-only syntax in AAR values -> aapt(1) syntax: <id name="x"/> => <item type="id" name="x"/>
    if [ -d "$AARS/$n/res" ]; then
      find "$AARS/$n/res" -path '*/values*/*.xml' -exec \
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
      # aapt(1) does not resolve forward references to ids in layouts: @id/x => @+id/x
      find "$AARS/$n/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    touch "$AARS/$n/.done"
  fi
  for j in "$AARS/$n/classes.jar" "$AARS/$n"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
  done
}

res_args=(-S "$BASEDIR/src/main/res")
pkgs=()
for a in "$TARGET"/aar-files/main/*.aar; do
  explode "$a" "$TARGET/classes"
  d=$AARS/$(basename "$a" .aar)
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for a in "$TARGET"/aar-files/test/*.aar; do
  [ -f "$TARGET/aar-files/main/$(basename "$a")" ] || explode "$a" "$TARGET/test-classes"
done
# test-only AARs carry Kotlin 1.9 module files that crash kotlinc 1.7
rm -f "$TARGET"/test-classes/META-INF/*.kotlin_module
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v -x "$APP_PKG" | sort -u | paste -sd: -)

assets=()
if [ -d "$BASEDIR/src/main/assets" ]; then assets=(-A "$BASEDIR/src/main/assets"); fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  -F "$OUT/resources.ap_" \
  --extra-packages "$extra"

find "$GEN" -name R.java > "$OUT/r-sources.txt"
javac -nowarn --release 8 -d "$TARGET/classes" @"$OUT/r-sources.txt"
