# Test data: the device scripts of one phone. Each request is answered only as the launcher makes it.
import sys

request = sys.argv[1:]
if request == ['--devices']:
    print 'phone-1'
elif request == ['--details', '--device=phone-1']:
    print '19,armeabi-v7a,None,true'
elif request[:1] == ['--query'] and request[1].startswith('--app-dir='):
    print 'com.example.phone'
    print 'com.example.phone.Main'
else:
    raise Exception('Error: unknown request %s' % ' '.join(request))
