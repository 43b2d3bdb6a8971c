#!/usr/bin/env bash
# Builds the bundles and starts the Eclipse workbench on them, in the debug perspective.
#   ./start.sh              build, then start on the current display
#   ./start.sh --no-build   start on what the last build left in platform/target/plugins
#   ./start.sh --test       also install the workbench tests (tests/target); they run inside the
#                           workbench, which then closes; the exit code says whether all passed
#                           (TEST_FILTER=<regular expression> runs only the test classes it matches)
# Other arguments go to Eclipse (e.g. -data <workspace folder>; the default is run/workspace).
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
build=1 test=0 args=()
for a in "$@"; do
    case $a in
        --no-build) build=0 ;;
        --test) test=1 ;;
        *) args+=("$a") ;;
    esac
done
[ $build = 0 ] || (cd "$here" && mvn -q -B install -DskipTests)
# The stand-in programs that command devices (gdbserver, adb, the model), found by name on the PATH.
export PATH="$here/stubs/programs:$PATH"
export STANDIN_ADB_DEVICE=${STANDIN_ADB_DEVICE:-$here/run/android-device}

run=$here/run
workspace=$run/workspace
[ $test = 0 ] || workspace=$run/test-workspace
# A reused configuration area does not read a newly added bundle's plugin.xml: write a fresh one.
rm -rf "$run/configuration" "$run/test-report.txt"
[ $test = 0 ] || rm -rf "$workspace"
mkdir -p "$run/configuration"

jars=("$here"/platform/target/plugins/*.jar)
[ $test = 0 ] || jars+=("$here"/tests/target/plugins/*.jar "$here"/tests/target/com.belbelio.debugger.tests-*.jar)
framework= launcher= bundles=
for jar in "${jars[@]}"; do
    bsn=$(unzip -p "$jar" META-INF/MANIFEST.MF | tr -d '\r' | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p')
    case $bsn in
        '') continue ;;     # a plain jar: embedded in the bundle that uses it
        org.eclipse.osgi) framework=$jar; continue ;;
        org.eclipse.equinox.launcher) launcher=$jar; continue ;;
        org.apache.felix.scr|org.eclipse.equinox.common|org.eclipse.equinox.event) start=@2:start ;;
        org.eclipse.core.runtime) start=@4:start ;;
        *) start= ;;
    esac
    bundles+="${bundles:+,}reference:file:$jar$start"
done

cat > "$run/configuration/config.ini" <<INI
osgi.framework=file:$framework
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
osgi.configuration.cascaded=false
eclipse.application=org.eclipse.ui.ide.workbench
INI

java -Ddebugger.test.report="$run/test-report.txt" -Ddebugger.test.filter="${TEST_FILTER:-.*}" \
    -Ddebugger.test.data="$here/tests/data" -jar "$launcher" -configuration "file:$run/configuration/" \
    -data "$workspace" -nosplash -perspective com.belbelio.debugger.ux.debugPerspective "${args[@]}"

if [ $test = 1 ]; then
    # The test runner writes "N passed, N failed" when it is done.
    cat "$run/test-report.txt" 2>/dev/null || { echo "The workbench tests did not run."; exit 1; }
    grep -q '^[1-9][0-9]* passed, 0 failed$' "$run/test-report.txt"
fi
