#!/bin/sh
# Android resource step for a plain Maven build; run by exec-maven-plugin in generate-sources,
# after maven-dependency-plugin:build-classpath wrote the AAR lists (in class path order).
#  1. unpack every AAR into target/aar/NNN-name/; extract classes.jar (+ libs/*.jar) of the
#     compile/runtime AARs into target/classes and of test-only AARs (androidx.test:monitor,
#     espresso-idling-resource, ...) into target/test-classes
#  2. run aapt (v1) once over src/main/res + the AARs' res/ dirs: R.java for the app package
#     and (--extra-packages) for every AAR package + EXTRA_PACKAGES, and target/resources.ap_
#  3. write target/test-classes/com/android/tools/test_config.properties for Robolectric
#
# androidx.cardview.R is part of the sources (its ids are fixed in res/values/public.xml): no second one.
# usage: aapt.sh BASEDIR BUILDDIR MAIN_AAR_LIST TEST_AAR_LIST JAR_EXE FRAMEWORK_APK [EXTRA_PACKAGES]
set -eu

BASEDIR=$1
BUILD=$2
MAIN_LIST=$3
TEST_LIST=$4
JAR=$5
FRAMEWORK=$6
EXTRA_PACKAGES=${7:-}

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets
AAR_DIR=$BUILD/aar
GEN=$BUILD/generated-sources/aapt
APK=$BUILD/resources.ap_
CLASSES=$BUILD/classes
TEST_CLASSES=$BUILD/test-classes

if ! command -v aapt >/dev/null 2>&1; then
  echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1
fi
if [ ! -f "$FRAMEWORK" ]; then
  echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1
fi

rm -rf "$AAR_DIR" "$GEN"
mkdir -p "$AAR_DIR" "$GEN" "$CLASSES" "$TEST_CLASSES"

# extract zip $1 into directory $2 (unzip is much faster than starting a JVM per jar)
extract() {
  if command -v unzip >/dev/null 2>&1; then
    unzip -q -o "$1" -d "$2" || [ $? -eq 1 ]  # 1 = warnings only (e.g. empty zip)
  else
    (cd "$2" && "$JAR" xf "$1")
  fi
}

# unpack AAR $1 into a fresh directory $dir and extract its jars into directory $2
n=0
unpack() {
  n=$((n + 1))
  dir=$AAR_DIR/$(printf '%03d' "$n")-$(basename "$1" .aar)
  mkdir -p "$dir"
  extract "$1" "$dir"
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then extract "$j" "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF" "$2/module-info.class"
}

main_aars=$(tr ':' '\n' < "$MAIN_LIST" | grep '\.aar$' || true)
test_aars=$(tr ':' '\n' < "$TEST_LIST" | grep '\.aar$' || true)

# aapt keeps the first definition of a resource (left-most -S): app first, then the AARs
# in class path order (direct dependencies before transitive ones), like Gradle's merger.
set --
if [ -d "$RES" ]; then set -- -S "$RES"; fi
packages=$EXTRA_PACKAGES
for aar in $main_aars; do
  unpack "$aar" "$CLASSES"
  # aapt v1 rejects the <id name="x"/> shorthand of newer AARs (lifecycle 2.3+, savedstate
  # 1.1+, ...): rewrite it to the equivalent <item type="id" name="x"/>
  for f in "$dir"/res/values*/*.xml; do
    if [ -f "$f" ]; then
      sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$f"
    fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    set -- "$@" -S "$dir/res"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ "$pkg" = androidx.cardview ]; then pkg=; fi
  case ":$packages:" in
    *":$pkg:"*) ;;  # already listed
    *) if [ -n "$pkg" ]; then packages=${packages:+$packages:}$pkg; fi ;;
  esac
done

for aar in $test_aars; do
  case " $(echo $main_aars) " in
    *" $aar "*) ;;
    *) unpack "$aar" "$TEST_CLASSES" ;;
  esac
done

if [ -d "$ASSETS" ]; then set -- "$@" -A "$ASSETS"; fi
if [ -n "$packages" ]; then set -- "$@" --extra-packages "$packages"; fi

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK" -J "$GEN" -F "$APK" "$@"

# Robolectric (binary resources) reads this from the test class path
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
EOF
echo "aapt: $n AARs, $(find "$GEN" -name R.java | wc -l) R classes, $APK"
