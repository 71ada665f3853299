#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the aars that pom.xml copied into target/aars, puts
# their classes on the classpath, and builds R and target/resources.apk with Debian's aapt.
set -e
cd target
res=(-S ../src/main/res) packages=
for aar in aars/*/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    out=classes
    [[ $aar == aars/test/* ]] && out=test-classes
    unzip -qo "$dir/classes.jar" -d $out
    if [ $out = classes ] && [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
    fi
done
mkdir -p r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "${packages#:}" -I /usr/share/android-framework-res/framework-res.apk \
    -J r -F resources.apk
javac -nowarn --release 8 -d classes $(find r -name R.java)
