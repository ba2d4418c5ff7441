#!/bin/bash
# Maven's generate-sources step: fetches the Android libraries, runs aapt with R.java's ids (target/resources.ap_,
# the libraries' R classes) and writes Robolectric's test_config.properties.
set -euo pipefail; export LC_ALL=C
cd "$(dirname "$0")"
T=$PWD/target PKG=com.torroren.ble FW=/usr/share/android-framework-res/framework-res.apk

# rewrites the AAR res that aapt v1 with the API-29 framework can't read
fix_res() {
  rm -rf $(ls -d "$1"/*-v[3-9][0-9]* "$1"/*-v[1-9][0-9][0-9]* 2>/dev/null)
  local xml; xml=$(find "$1" -name '*.xml')
  if [ -z "$xml" ]; then return 0; fi
  perl -0777 -i -e '
    my %m; for (@ARGV) { open my $h, "<", $_; my $s = <$h>; $m{$1} = $2 while $s =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g }
    while (<>) {
      s/<macro name="[^"]+">[^<]*<\/macro>\s*//g; s/\@macro\/([\w.]+)/$m{$1}/g; s/"\@id\//"\@+id\//g;
      s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item name="$1" type="dimen">$2<\/item>/g; s/<attr name="android:lStar"\s*\/>/<attr format="float" name="android_lStar"\/>/g;
      s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g; s/<attr name="(android:[^"]+)" format="[^"]*"/<attr name="$1"/g;
      print }' $xml
}

# group:artifact:version[:jar] (AAR by default); a group without a dot is under androidx.
AARS="annotation:annotation:1.3.0:jar collection:collection:1.1.0:jar androidx.arch.core:core-common:2.1.0:jar
 lifecycle:lifecycle-common:2.5.1:jar concurrent:concurrent-futures:1.0.0:jar
 constraintlayout:constraintlayout-solver:2.0.4:jar databinding:databinding-common:9.0.0:jar
 org.jetbrains.kotlin:kotlin-stdlib:2.2.10:jar activity:activity:1.6.0 annotation:annotation-experimental:1.3.0
 appcompat:appcompat:1.6.1 appcompat:appcompat-resources:1.6.1 androidx.arch.core:core-runtime:2.1.0
 cardview:cardview:1.0.0 constraintlayout:constraintlayout:2.0.4 coordinatorlayout:coordinatorlayout:1.1.0
 core:core:1.9.0 core:core-ktx:1.8.0 cursoradapter:cursoradapter:1.0.0 customview:customview:1.1.0
 customview:customview-poolingcontainer:1.0.0 databinding:databinding-runtime:9.0.0 databinding:viewbinding:9.0.0
 emoji2:emoji2:1.2.0 emoji2:emoji2-views-helper:1.2.0 fragment:fragment:1.3.6 interpolator:interpolator:1.0.0
 loader:loader:1.0.0 lifecycle:lifecycle-livedata:2.5.1 lifecycle:lifecycle-livedata-core:2.5.1
 lifecycle:lifecycle-runtime:2.5.1 lifecycle:lifecycle-viewmodel:2.5.1 lifecycle:lifecycle-viewmodel-savedstate:2.5.1
 recyclerview:recyclerview:1.3.0 savedstate:savedstate:1.2.0 startup:startup-runtime:1.1.1
 drawerlayout:drawerlayout:1.1.1 dynamicanimation:dynamicanimation:1.0.0 tracing:tracing:1.0.0
 transition:transition:1.2.0 vectordrawable:vectordrawable:1.1.0 vectordrawable:vectordrawable-animated:1.1.0
 viewpager:viewpager:1.0.0 viewpager2:viewpager2:1.0.0 com.google.android.material:material:1.9.0
 com.kongzue.dialogx:DialogX:0.0.49 com.kongzue.dialogx.style:DialogXInterface:5"
fetch() {  # into target/$1, cached in ~/.m2's layout
  rm -rf "${T:?}/$1"; mkdir -p "$T/$1"; local dir=$1 g a v x p f; shift
  for c in "$@"; do
    IFS=: read -r g a v x <<< "$c"; if [[ $g != *.* ]]; then g=androidx.$g; fi; p=${g//.//}/$a/$v/$a-$v.${x:-aar}; f=$HOME/.m2/repository/$p
    if [ ! -s "$f" ]; then curl -sSfL --retry 3 --create-dirs -o "$f.part" "https://repo.maven.apache.org/maven2/$p"; mv "$f.part" "$f"; fi
    cp "$f" "$T/$dir/"
  done
}
fetch aar $AARS
fetch aar-test test:monitor:1.8.0  # Robolectric needs its classes

mkdir -p "$T/classes" "$T/test-classes"; for j in "$T"/aar/*.jar; do unzip -qo "$j" -d "$T/classes" -x 'META-INF/*'; done
res=() pkgs=()
# aapt's first -S wins: reverse order puts material before appcompat before core
for f in $(ls "$T"/aar/*.aar | sort -r); do
  d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi; done
  if [ -d "$d/res" ]; then fix_res "$d/res"; res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
unzip -qo "$T"/aar-test/*.aar classes.jar -d "$T/aar-test" && unzip -qo "$T/aar-test/classes.jar" -d "$T/test-classes"

rm -rf "$T/res-app" && cp -r src/main/res "$T/res-app"
# public.xml: R.java's ids for every id and the resources that src/main/res holds ('.' in a name is '_' in R)
perl -e '
  my (%real, %have); for my $f (glob("src/main/res/values*/*.xml"), @ARGV) { open my $h, "<", $f or next; local $/; my $s = <$h>;
    while ($s =~ /name="([^"]*\.[^"]*)"/g) { (my $k = $1) =~ tr/./_/; $real{$k} = $1 }
    next unless $f =~ /^src/; while ($s =~ /<(\w+)(-array)?\s[^>]*?name="([^"]+)"/g) { (my $k = $3) =~ tr/./_/; $have{($2 ? "array" : $1) . " $k"} = 1 } }
  for (glob("src/main/res/*/*")) { $have{"$1 $2"} = 1 if m{res/(\w+)[^/]*/(\w+)[^/]*$} }
  open my $r, "<", "src/main/java/'"${PKG//.//}"'/R.java" or die; local $/; my $src = <$r>; my $t;
  print qq{<?xml version="1.0" encoding="utf-8"?>\n<resources>\n};
  while ($src =~ /class\s+(\w+)|int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;/g) {
    my ($c, $n, $i) = ($1, $2, $3); if (defined $c) { $t = $c; next } next if $t eq "styleable" or $t ne "id" && !$have{"$t $n"};
    $n = $real{$n} // $n; print qq{  <item type="id" name="$n"/>\n} if $t eq "id";  # @+id alone is too late for <public>
    printf qq{  <public type="%s" name="%s" id="0x%08x"/>\n}, $t, $n, $i =~ /^0x/i ? hex($i) : $i }
  print "</resources>\n"' "$T"/aar/*/res/values/values.xml > "$T/res-app/values/public.xml"

# the libraries' R classes; the app's R.java is committed
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -I "$FW" \
  -S "$T/res-app" "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
rm "$T/generated-sources/r/${PKG//.//}/R.java"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
P
