# Android device scripts of the stand-in database, run under Jython by the launcher and the debugger. Every answer
# comes from adb: the program named by the environment variable ADB, else "adb" on the PATH.
#   --devices                      the attached devices, one a line
#   --details --device=ID          "API level,ABI,second ABI or None,root" of the device
#   --query --app-dir=DIR          the package of the AndroidManifest.xml under DIR, then its activities, one a line
#   --pull-lib --device ID --local-directory DIR
#                                  copies the device's app_process and libc.so into DIR, where the debugger reads symbols
#   --apk APK --device ID [--process-name P]
#                                  installs APK (with --process-name), else checks it is there to attach to
#   --run [--kill] [--root] [--start] --device ID --process-name P [--activity A] --port N
#                                  (re)starts P, forwards port N and attaches gdbserver to P, passing on its output
import os
import subprocess
import sys
from xml.dom import minidom


def options(argv):
    opts = {}
    i = 0
    while i < len(argv):
        arg = argv[i]
        if '=' in arg:
            key, value = arg.split('=', 1)
            opts[key] = value
        elif i + 1 < len(argv) and not argv[i + 1].startswith('--'):
            opts[arg] = argv[i + 1]
            i += 1
        else:
            opts[arg] = True
        i += 1
    return opts


def adb_command(device, args):
    return [os.environ.get('ADB', 'adb')] + (['-s', device] if device else []) + list(args)


def adb(device, *args):
    command = adb_command(device, args)
    try:
        p = subprocess.Popen(command, stdout=subprocess.PIPE, stderr=subprocess.STDOUT)
    except OSError, e:
        raise Exception('Error: cannot run %s: %s' % (command[0], e))
    out = p.communicate()[0]
    if p.returncode != 0:
        raise Exception('Error: %s failed: %s' % (' '.join(command), out.strip()))
    return out


def devices():
    for line in adb(None, 'devices').splitlines()[1:]:
        fields = line.split()
        if len(fields) == 2 and fields[1] == 'device':
            print fields[0]


def details(device):
    prop = lambda name: adb(device, 'shell', 'getprop', name).strip()
    root = 'uid=0(' in adb(device, 'shell', 'id')
    print '%s,%s,%s,%s' % (prop('ro.build.version.sdk'), prop('ro.product.cpu.abi'),
                           prop('ro.product.cpu.abi2') or 'None', 'true' if root else 'false')


def query(app_dir):
    for folder, dirs, files in os.walk(app_dir):
        if 'AndroidManifest.xml' in files:
            manifest = minidom.parse(os.path.join(folder, 'AndroidManifest.xml')).documentElement
            package = manifest.getAttribute('package')
            print package
            for activity in manifest.getElementsByTagName('activity'):
                name = activity.getAttribute('android:name')
                print package + name if name.startswith('.') else name
            return
    raise Exception('Error: no AndroidManifest.xml under %s' % app_dir)


def pull(device, directory):
    adb(device, 'pull', '/system/bin/app_process', directory)
    adb(device, 'pull', '/system/lib/libc.so', directory)


def setup(opts):
    apk = opts['--apk']
    if not os.path.isfile(apk):
        raise Exception('Error: no application package %s' % apk)
    if '--process-name' in opts:
        adb(opts['--device'], 'install', '-r', apk)
    elif adb(opts['--device'], 'get-state').strip() != 'device':
        raise Exception('Error: device %s is not ready' % opts['--device'])


def pid_of(device, process):
    for line in adb(device, 'shell', 'ps').splitlines()[1:]:
        fields = line.split()
        if fields and fields[-1] == process:
            return fields[1]
    raise Exception('Error: %s is not running on %s' % (process, device))


def connect(opts):
    device, process, port = opts['--device'], opts['--process-name'], opts['--port']
    if '--kill' in opts:
        adb(device, 'shell', 'am', 'force-stop', process)
    if '--start' in opts:
        adb(device, 'shell', 'am', 'start', '-n', '%s/%s' % (process, opts['--activity']))
    pid = pid_of(device, process)
    adb(device, 'forward', 'tcp:%s' % port, 'tcp:%s' % port)
    if '--root' in opts:
        adb(device, 'root')
    gdbserver = subprocess.Popen(adb_command(device, ['shell', 'gdbserver', ':' + port, '--attach', pid]),
                                 stdout=subprocess.PIPE, stderr=subprocess.STDOUT)
    for line in iter(gdbserver.stdout.readline, ''):
        sys.stdout.write(line)
        sys.stdout.flush()
    if gdbserver.wait() != 0:
        raise Exception('Error: gdbserver on %s ended with %d' % (device, gdbserver.returncode))


opts = options(sys.argv[1:])
if '--devices' in opts:
    devices()
elif '--details' in opts:
    details(opts['--device'])
elif '--query' in opts:
    query(opts['--app-dir'])
elif '--pull-lib' in opts:
    pull(opts['--device'], opts['--local-directory'])
elif '--apk' in opts:
    setup(opts)
elif '--run' in opts:
    connect(opts)
else:
    raise Exception('Error: unknown request %s' % ' '.join(sys.argv[1:]))
