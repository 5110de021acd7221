#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path and links
# the app's resources with theirs into target/res.ap_ and the R classes.
set -e
cd target
pkgs=com.brisaza:edu.umich.brisaza res=
for aar in aar/*.aar; do
	dir=${aar%.aar}
	rm -rf $dir && unzip -q $aar -d $dir
	for jar in $dir/classes.jar $dir/libs/*.jar; do
		[ -f $jar ] && unzip -qo $jar -d classes -x 'META-INF/*'
	done
	[ -s $dir/R.txt ] && pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)
	[ -d $dir/res ] && res="$res -S $dir/res"
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
	-I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r --extra-packages $pkgs -F res.ap_
