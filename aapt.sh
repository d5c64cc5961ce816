# Run by the pom before compiling: unpacks the support library's AARs (copied to target/aars),
# puts their classes into target/classes, and compiles the app's resources with theirs into R
# (for the app and every AAR's package) and the resource APK that Robolectric reads. The classes
# of the test-scoped AARs that Robolectric brings (target/test-aars) go into target/test-classes.
set -e
cd target
res=()
packages=()
for aar in aars/*.aar; do
    dir=aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
for aar in test-aars/*.aar; do
    unzip -p "$aar" classes.jar > test-aars/classes.jar
    unzip -qo test-aars/classes.jar -d test-classes
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F app.ap_
