#!/usr/bin/env bash
# Resource pipeline of the Maven build (called by maven-antrun in generate-sources):
# unpacks the AARs (their classes onto the class paths), compiles src/main/res with Debian's aapt
# into target/resources.apk and writes the R classes of the AARs' packages. The app's own R is
# src/main/java/.../R.java, so the one aapt writes for the app is dropped.
# Arguments: framework-res.apk, the main AARs, the test AARs (each list space-separated).
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
framework=$1
rm -rf target/aar target/generated-sources/aapt
mkdir -p target/aar target/classes target/test-classes target/generated-sources/aapt

unpack() { # aar, folder its classes go to
  local dir=target/aar/$(basename "$1" .aar)
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$1")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$2" && jar xf "$root/$jar" && rm -rf META-INF/MANIFEST.MF)
  done
  return 0
}

res=(-S src/main/res)
packages=()
for aar in $2; do
  unpack "$aar" target/classes
  dir=target/aar/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in $3; do unpack "$aar" target/test-classes; done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" --auto-add-overlay -m \
  ${extra:+--extra-packages "$extra"} -J target/generated-sources/aapt -F target/resources.apk
rm -f target/generated-sources/aapt/com/oblania/speedDocUserApp/R.java
