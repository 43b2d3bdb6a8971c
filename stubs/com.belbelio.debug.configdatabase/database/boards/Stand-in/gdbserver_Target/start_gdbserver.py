# Setup script of the stand-in gdbserver target, run under Jython by the debugger before it connects: starts gdbserver
# (the program on the PATH) on this machine at the port of the Connection tab with the application of the Files tab,
# passes on what it prints (the Target console shows it) and stops it when the debugger is done with the target.
import subprocess
import sys
import threading

api = sys.__targetControlScriptAPI__
params = api.getParameters()
files = 'FILES.DOWNLOAD_DEBUG.RESOURCES.'
apps = [params.get(files + '%d.VALUE' % i) for i in range(params.get(files + 'COUNT') or 0)
        if params.get(files + '%d.TYPE' % i) == 'APP_ON_HOST_TO_DOWNLOAD']
out, err = sys.stdout, sys.stderr
server = subprocess.Popen(['gdbserver', ':%s' % params.get('gdb_port')] + apps[:1],
                          stdout=subprocess.PIPE, stderr=subprocess.PIPE)
line = server.stdout.readline()
while line:
    out.write(line)
    out.flush()
    if line.startswith('Listening on port'):
        break
    line = server.stdout.readline()
if not line:
    err.write(server.stderr.read())
    err.flush()
    raise RuntimeError('gdbserver ended with exit code %d' % server.wait())


def forward(stream, to):
    for text in iter(stream.readline, ''):
        to.write(text)
        to.flush()


for stream, to in ((server.stdout, out), (server.stderr, err)):
    thread = threading.Thread(target=forward, args=(stream, to))
    thread.daemon = True
    thread.start()


def stop():
    if server.poll() is None:
        server.terminate()


api.setShutdownHook(stop)
