#!/usr/bin/env python3
"""Dev tool (not part of the build): walks the poms of the seed artifacts and prints
the flat <dependency> list for pom.xml (highest version of each artifact wins,
AARs get <type>aar</type>, every entry gets a * exclusion).
Usage: scripts/deps-walk.py scripts/deps-seeds.txt > deps.xml   (seeds: group:artifact:version[:scope] per line)
Missing poms are fetched with Maven itself (a throwaway pom listing them as type pom)."""
import os, re, subprocess, sys, tempfile, xml.etree.ElementTree as ET

M2 = os.path.expanduser('~/.m2/repository')
NS = '{http://maven.apache.org/POM/4.0.0}'
SKIP = re.compile(r'^(org\.jetbrains\.compose\.(?!components)|org\.jetbrains\.androidx\.|org\.jetbrains\.skiko)'
                  r'|^org\.jetbrains\.kotlin:kotlin-(stdlib-common|stdlib-jdk7|stdlib-jdk8|test.*|reflect)$'
                  r'|^org\.jetbrains:annotations$|^com\.google\.guava:listenablefuture$')

def path(g, a, v, ext='pom'):
    return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.{ext}"

def fetch(gavs):
    gavs = [x for x in gavs if not os.path.exists(path(*x))]
    if not gavs:
        return
    d = tempfile.mkdtemp()
    deps = ''.join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>pom</type>"
                   f"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
                   for g, a, v in gavs)
    open(f'{d}/pom.xml', 'w').write(f"""<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>
<groupId>x</groupId><artifactId>x</artifactId><version>1</version><packaging>pom</packaging><dependencies>{deps}</dependencies></project>""")
    subprocess.run(['mvn', '-B', '-q', '-f', f'{d}/pom.xml', '-Dmaven.artifact.threads=8', '-fae', 'dependency:resolve'],
                   stdout=sys.stderr, stderr=sys.stderr)

def t(el, name):
    x = el.find(NS + name) if el is not None else None
    return x.text.strip() if x is not None and x.text else None

cache = {}
def load(g, a, v):
    key = (g, a, v)
    if key in cache:
        return cache[key]
    p = path(g, a, v)
    if not os.path.exists(p) and not os.path.exists(p + '.missing'):
        fetch([key])
    if not os.path.exists(p):
        open(p + '.missing', 'a').close() if os.path.isdir(os.path.dirname(p)) else None
        cache[key] = None
        return None
    root = ET.parse(p).getroot()
    props = {'project.version': v, 'project.groupId': g, 'version': v, 'pom.version': v}
    mgmt = {}
    par = root.find(NS + 'parent')
    if par is not None:
        pp = load(t(par, 'groupId'), t(par, 'artifactId'), t(par, 'version'))
        if pp:
            props.update(pp['props']); mgmt.update(pp['mgmt'])
            props['project.parent.version'] = t(par, 'version')
        props['project.version'] = v; props['version'] = v
    for e in (root.find(NS + 'properties') or []):
        props[e.tag.replace(NS, '')] = (e.text or '').strip()
    def sub(s):
        for _ in range(5):
            if s and '${' in s:
                s = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s)
        return s
    dm = root.find(NS + 'dependencyManagement')
    for d in (dm.find(NS + 'dependencies') if dm is not None and dm.find(NS + 'dependencies') is not None else []):
        mgmt[(sub(t(d, 'groupId')), sub(t(d, 'artifactId')))] = sub(t(d, 'version'))
    deps = []
    ds = root.find(NS + 'dependencies')
    for d in (ds if ds is not None else []):
        if t(d, 'scope') in ('test', 'provided', 'system') or t(d, 'optional') == 'true':
            continue
        dg, da = sub(t(d, 'groupId')), sub(t(d, 'artifactId'))
        dv = sub(t(d, 'version')) or mgmt.get((dg, da))
        if dv:
            dv = dv.strip('[]()').split(',')[0]
            deps.append((dg, da, dv))
    info = {'props': props, 'mgmt': mgmt, 'packaging': sub(t(root, 'packaging')) or 'jar', 'deps': deps}
    cache[key] = info
    return info

def vkey(v):
    return [int(x) if x.isdigit() else -1 for x in re.split(r'[.\-]', v)]

seeds = []
for line in open(sys.argv[1]):
    line = line.split('#')[0].strip()
    if line:
        p = line.split(':')
        seeds.append((p[0], p[1], p[2], p[3] if len(p) > 3 else 'compile'))
pinned = {(g, a): v for g, a, v, s in seeds}
best, scope = {}, {}
todo = [(g, a, v, s) for g, a, v, s in seeds]
while todo:
    fetch([(g, a, pinned.get((g, a), v)) for g, a, v, s in todo])
    nxt = []
    for g, a, v, s in todo:
        if SKIP.search(f'{g}:{a}') or SKIP.search(g):
            continue
        v = pinned.get((g, a), v)
        if a.endswith('-jvm') and load(g, a[:-4] + '-android', v) is not None:
            a = a[:-4] + '-android'  # as Gradle picks for Android: the android variant where one is published
        cur = best.get((g, a))
        old = scope.get((g, a))
        scope[(g, a)] = 'compile' if s == 'compile' or old == 'compile' else s
        if cur and vkey(cur) >= vkey(v):
            if old == scope[(g, a)]:
                continue
            v = cur
        best[(g, a)] = v
        info = load(g, a, v)
        if info is None:
            print(f'MISSING {g}:{a}:{v}', file=sys.stderr)
            continue
        nxt += [(dg, da, dv, s) for dg, da, dv in info['deps']]
    todo = nxt

for (g, a), v in sorted(best.items()):
    info = cache.get((g, a, v))
    if info is None or (g, a + '-android') in best or (g, a + '-jvm') in best:
        continue  # missing, or a multiplatform root whose Android/JVM variant is listed
    typ = '<type>aar</type>' if info['packaging'] == 'aar' else ''
    sc = '' if scope[(g, a)] == 'compile' else f"<scope>{scope[(g, a)]}</scope>"
    print(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{typ}{sc}<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
