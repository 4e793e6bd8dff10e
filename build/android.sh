#!/usr/bin/env bash
# Android build steps that Maven has no plugin for; pom.xml runs it in generate-sources.
# Unpacks the AARs that Maven copied into target/aar (app) and target/test-aar (tests), puts their
# classes beside the app's or the tests', builds assets/main.db from src/main/sql/main.sql, and
# makes R.java (for the app and each AAR package) and the resource APK with aapt.
set -euo pipefail
target=$1
framework=/usr/share/android-framework-res/framework-res.apk

for pair in aar:classes test-aar:test-classes; do
  mkdir -p "$target/${pair%%:*}" "$target/${pair#*:}"
  for aar in "$target/${pair%%:*}"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$target/${pair#*:}"
    done
  done
done

res=() packages=
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=${packages:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done

rm -rf "$target/assets" && cp -r src/main/assets "$target/assets"
sqlite3 "$target/assets/main.db" < src/main/sql/main.sql

mkdir -p "$target/generated-sources/r"
aapt package -f -m -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --auto-add-overlay -A "$target/assets" -I "$framework" \
  --extra-packages "$packages" -F "$target/app.ap_"
