#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project root, with the android-all jar as $1: unpacks the AARs
# copied to target/aar and target/test-aar, runs Debian's aapt (R.java + target/resources.ap_) and writes
# Robolectric's test_config.properties.
set -euo pipefail
T=target X=target/aar-x R=target/generated-sources/r
rm -rf "$X" "$R" "$T/resources.ap_"
mkdir -p "$X/android/res/values" "$R" "$T/classes" "$T/test-classes/com/android/tools"
jar_into() { unzip -qo "$1" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? = 11 ] || { echo "cannot unpack $1" >&2; exit 1; }; }

# AARs: classes.jar and libs/*.jar into the class output, res kept for aapt, packages that read their own R
S=() P=()
for aar in "$T"/aar/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && jar_into "$j" "$T/classes"; done
  [ -d "$d/res" ] && S+=(-S "$d/res")
  [ -s "$d/R.txt" ] && P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
for aar in "$T"/test-aar/*.aar; do
  unzip -qo "$aar" classes.jar -d "$X/test"
  jar_into "$X/test/classes.jar" "$T/test-classes"
done

# aapt v1 rejects some aapt2-era XML: rewrite the unpacked copies
grep -ho '<macro name="[^"]*">[^<]*</macro>' "$X"/*/res/values/values.xml | sed 's/<macro name="\([^"]*\)">\([^<]*\)<.*/\1\t\2/' > "$X/macros.tsv" || true
find "$X" -path '*/res/*' -name '*.xml' -print0 | xargs -0 perl -i -pe '
  BEGIN { open(M, "<", "'"$X"'/macros.tsv"); while (<M>) { chomp; my ($k, $v) = split /\t/; $m{$k} = $v } }
  s{<macro name="[^"]*">[^<]*</macro>}{}g;
  s{\@macro/(\w+)}{$m{$1}}g;
  s{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
  s{<dimen name="([^"]*)">([^<]*%)</dimen>}{<item type="dimen" format="fraction" name="$1">$2</item>}g;
  s{<attr format="[^"]*" name="(android:[^"]*)"}{<attr name="$1"}g;
  s{"\@id/}{"\@+id/}g if $ARGV =~ m{/layout[^/]*/};
  $_ = "" if /windowLayoutInDisplayCutoutMode">always</;'

# framework-res.apk is API 29: a small package `android` pins the newer framework attrs and colours the
# libraries name to their real ids (from the android-all jar)
fw() { javap -constants -cp "$1" "android.R\$$2" | sed -n 's/.* int \([A-Za-z_0-9]*\) = \([0-9]*\);/\1 \2/p'; }
{
  echo '<resources>'
  fw "$1" attr | awk '$2 > 16844294 { printf "<attr name=\"%s\"/><public type=\"attr\" name=\"%s\" id=\"0x%08x\"/>\n", $1, $1, $2 }'
  fw "$1" color | awk '$2 > 17170460 { printf "<color name=\"%s\">#0000</color><public type=\"color\" name=\"%s\" id=\"0x%08x\"/>\n", $1, $1, $2 }'
  echo '</resources>'
} > "$X/android/res/values/values.xml"
echo '<manifest package="android"/>' > "$X/android/AndroidManifest.xml"
aapt package -f -x -M "$X/android/AndroidManifest.xml" -S "$X/android/res" -F "$X/android.apk"  # -x: package id 0x01

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -I "$X/android.apk" \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -J "$R" -F "$T/resources.ap_" 2> "$X/aapt.log" || { cat "$X/aapt.log"; exit 1; }

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=leo.daily.horoscopes
EOF
