# DTSL configuration of the simulated Cortex-M4 (stand-in; the contract is described in the DTSL stand-in's
# ConfigurationScriptManager). Its capture "FileCapture" takes each source's trace from a file: the file named in
# the DTSL options, or where that is left empty, in the platform parameter dtsl_config_args
# ("etm_file=..., itm_file=..., stm_file=...").
import os

# Core trace formats: encoding, major and minor version.
FORMATS = {'ETMv3': ('ETM', 3, 5), 'ETMv4': ('ETM', 4, 0), 'PTM': ('PTM', 1, 1)}


def option(kind, name, display, description, **more):
    d = dict(kind=kind, name=name, display=display, description=description)
    d.update(more)
    return d


def trace_file(name, display):
    return option('string', 'file', display, 'The file that holds the %s trace bytes' % name, default='',
                  dynamic=True)


class FileTrace(object):

    @staticmethod
    def getOptionList():
        return [option('tabset', 'options', 'Options', 'DTSL options', children=[
            option('group', 'trace', 'Trace', 'Trace capture', children=[
                option('enum', 'capture', 'Trace capture', 'The device that captures trace', default='FileCapture',
                       values=[('FileCapture', 'Trace files'), ('None', 'No trace capture')]),
                option('int', 'buffer_size', 'Trace buffer size (bytes)',
                       'Files longer than this wrap the buffer: their last bytes are kept',
                       default=16 * 1024 * 1024, min=1024, max=1024 * 1024 * 1024),
                option('int', 'clock', 'Timestamp clock (Hz)', 'Frequency of the trace timestamps',
                       default=100000000, min=1, max=4000000000)]),
            option('group', 'sources', 'Trace sources', 'Trace sources and their files', children=[
                option('bool', 'core', 'Core trace', 'Trace the instructions of the Cortex-M4', default=True,
                       children=[
                           trace_file('core', 'Core trace file'),
                           option('enum', 'format', 'Trace format', 'The trace macrocell of the core',
                                  default='ETMv3', values=[(f, f) for f in sorted(FORMATS)]),
                           option('bool', 'cycle_accurate', 'Cycle accurate', 'Cycle-accurate tracing',
                                  default=False),
                           option('bool', 'timestamps', 'Timestamps', 'Timestamps in the trace', default=True)]),
                option('bool', 'itm', 'ITM', 'Instrumentation trace', default=True,
                       children=[trace_file('ITM', 'ITM trace file')]),
                option('bool', 'stm', 'STM', 'System trace (MIPI STPv2)', default=True,
                       children=[trace_file('STM', 'STM trace file')])])])]

    def __init__(self, args):
        # "name=value" arguments name the files for options left empty.
        self.defaults = dict(tuple(s.strip() for s in a.split('=', 1)) for a in args if '=' in a)
        self.values = {}

    def setOptions(self, values):
        self.values = dict(values)

    def value(self, path):
        return self.values.get('options.' + path, '')

    def enabled(self, path):
        return self.value(path) == 'true'

    def file(self, source, default_key):
        f = self.value('sources.%s.file' % source) or self.defaults.get(default_key, '')
        return os.path.abspath(os.path.expanduser(f)) if f else ''

    def getConnectionInfo(self):
        return 'Stand-in debug hardware, trace from files'

    def getClockFrequency(self):
        return int(self.value('trace.clock') or 0) or None

    def getTraceCaptures(self):
        if self.value('trace.capture') != 'FileCapture':
            return []
        encoding, major, minor = FORMATS[self.value('sources.core.format') or 'ETMv3']
        core = dict(name='ETM' if encoding == 'ETM' else encoding, encoding=encoding, device='Cortex-M4',
                    stream=1, file=self.file('core', 'etm_file'), enabled=self.enabled('sources.core'),
                    major=major, minor=minor, thumb2=True, context_id_size=0,
                    cycle_accurate=self.enabled('sources.core.cycle_accurate'),
                    timestamps=self.enabled('sources.core.timestamps'), comparators=4)
        itm = dict(name='ITM', encoding='ITM', device='ITM', stream=2, file=self.file('itm', 'itm_file'),
                   enabled=self.enabled('sources.itm'))
        stm = dict(name='STM', encoding='STM', device='STM', stream=3, file=self.file('stm', 'stm_file'),
                   enabled=self.enabled('sources.stm'))
        return [dict(name='FileCapture', max_size=int(self.value('trace.buffer_size') or 16777216),
                     auto_start=True, sources=[core, itm, stm])]
