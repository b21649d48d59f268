#!/usr/bin/env bash
# Builds the app with Maven, then runs mvn with the given arguments (e.g. ./build.sh test).
# Maven puts no AAR on a class path, so this first lists the dependency graph (POMs only), fetches
# every node whose POM is an AAR, lays each AAR's classes.jar (with its libs/*.jar) into
# target/aar-repo as <artifact>-<version>.jar for pom.xml's file repository, and runs Debian's aapt
# over the app's and the libraries' resources: it writes the libraries' R classes and the
# resources.ap_ that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
M2=${M2_REPO:-$HOME/.m2/repository}
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:3.8.1:collect \
    -DoutputFile=$T/collect.txt -DoutputAbsoluteArtifactFilename=false

# Every node whose POM says it is an AAR, as groupId:artifactId:version (lines read
# group:artifact:type[:classifier]:version:scope).
aars=$(grep -E '^ +[^ ]+:[^ ]+:[^ ]+:[^ ]+:[^ ]+' $T/collect.txt | awk -F: '{gsub(/ /,"",$1); print $1":"$2":"(NF == 6 ? $5 : $4)}' |
    sort -u | while IFS=: read -r g a v; do
        pom="$M2/${g//.//}/$a/$v/$a-$v.pom"
        if grep -q "<packaging>aar</packaging>" "$pom" 2>/dev/null; then echo "$g:$a:$v"; fi
    done)

mkdir -p $T/aars
{
    echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
    echo '<groupId>aars</groupId><artifactId>aars</artifactId><version>1</version><packaging>pom</packaging><dependencies>'
    for c in $aars; do
        IFS=: read -r g a v <<< "$c"
        echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar-file</type>"
        echo '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
    done
    echo '</dependencies></project>'
} > $T/aars/pom.xml
mvn -q -B -f $T/aars/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies \
    -DoutputDirectory=files -Dmdep.useRepositoryLayout=true

# Unpack each AAR: classes for the file repository, resources, R.txt and package for aapt.
rm -rf $T/aar-res $T/aar-work
mkdir -p $T/aar-res $T/aar-work
res_args=()
packages=()
for c in $aars; do
    IFS=: read -r g a v <<< "$c"
    rel="${g//.//}/$a/$v"
    work="$T/aar-work/$g.$a"
    unzip -q -o "$T/aars/files/$rel/$a-$v.aar" -d "$work"
    mkdir -p "$T/aar-repo/$rel" "$work/merged"
    (cd "$work/merged" && { [ -f ../classes.jar ] && unzip -q -o ../classes.jar || true; } &&
        for lib in ../libs/*.jar; do [ -f "$lib" ] && unzip -q -o "$lib"; done; true)
    rm -f "$T/aar-repo/$rel/$a-$v.jar"
    (cd "$work/merged" && if [ -n "$(ls -A)" ]; then zip -q -r -X "../merged.jar" .; else
        mkdir -p META-INF && echo "Manifest-Version: 1.0" > META-INF/MANIFEST.MF && zip -q -r -X ../merged.jar .; fi)
    cp "$work/merged.jar" "$T/aar-repo/$rel/$a-$v.jar"
    cp "$T/aars/files/$rel/$a-$v.pom" "$T/aar-repo/$rel/" 2>/dev/null || cp "$M2/$rel/$a-$v.pom" "$T/aar-repo/$rel/"
    if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
        cp -r "$work/res" "$T/aar-res/$g.$a"
        res_args+=(-S "$T/aar-res/$g.$a")
    fi
    if [ -s "$work/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -n 1)")
    fi
done

# aapt v1 knows neither aapt2's <id name=".."/> nor android:lStar (API 31).
find $T/aar-res -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]+)" */>#<item name="\1" type="id"/>#g' {} +
find $T/aar-res -name '*.xml' -exec sed -i '/android:lStar/d' {} +

rm -rf $T/generated-sources/r
mkdir -p $T/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" -J "$(mkdir -p $T/aapt-r && echo $T/aapt-r)" -F $T/resources.ap_ --extra-packages "$extra"
# The checked-in R.java is the app's own; keep only the libraries' R classes.
(cd $T/aapt-r && find . -name R.java ! -path './com/gartetra/videocollagemaker/R.java' -exec cp --parents {} ../generated-sources/r/ \;)
rm -rf $T/aapt-r

mvn -B "$@"
