"""Reads the Safe-Args style *Directions / *Args Kotlin classes and ResourceIds (used by check_nav_graphs.py)."""
import os
import re

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
JAVA = os.path.join(ROOT, 'src', 'main', 'java')
ID_REF = r'(?:[\w.]*?)(?:ResourceIds|R\.id)\.(\w+)'


def strip_comments(s):
    s = re.sub(r'/\*.*?\*/', '', s, flags=re.S)
    return re.sub(r'//[^\n"]*$', '', s, flags=re.M)


def block(s, start):
    """Text of the {...} block whose opening brace is the first one at or after start."""
    i = s.index('{', start)
    depth = 0
    for j in range(i, len(s)):
        if s[j] == '{':
            depth += 1
        elif s[j] == '}':
            depth -= 1
            if depth == 0:
                return s[i:j + 1]
    return s[i:]


def resource_ids():
    s = open(os.path.join(JAVA, 'com/meldatra/sdk/ResourceIds.java')).read()
    return {m.group(1): int(m.group(2)) for m in re.finditer(r'static\s+(?:final\s+)?int\s+(\w+)\s*=\s*(\d+)\s*;', s)}


def kotlin_files(suffix):
    out = []
    for root, _, files in os.walk(JAVA):
        for f in files:
            if f.endswith(suffix + '.kt'):
                out.append(os.path.join(root, f))
    return sorted(out)


def directions():
    """{DirectionsClass: {'actions': {actionId: [(key, putType)]}, 'forwards': [(Holder, fn)]}}"""
    res = {}
    for path in kotlin_files('Directions'):
        s = strip_comments(open(path).read())
        if 'NavDirections' not in s:
            continue
        name = os.path.basename(path)[:-3]
        actions = {}
        for m in re.finditer(r'class\s+\w+\s*\(', s):
            head = s[m.end():m.end() + 2000]
            k = re.match(r'(?:[^{}]*?)\)\s*:\s*NavDirections\s*\{', head, re.S)
            if not k:
                continue
            body = block(s, m.end() + k.end() - 1)
            aid = re.search(ID_REF, body)
            if not aid:
                continue
            keys = re.findall(r'put(\w*)\(\s*"([^"]+)"', body)
            seen = []
            for t, key in keys:
                if key not in [x[0] for x in seen]:
                    seen.append((key, t))
            actions[aid.group(1)] = seen
        for a in re.findall(r'ActionOnlyNavDirections\(\s*' + ID_REF, s):
            actions.setdefault(a, [])
        fwd = sorted(set(re.findall(r'(\w+NavDirections)\.(\w+)\(', s)))
        res[name] = {'path': path, 'actions': actions, 'forwards': fwd}
    return res


GETTERS = {'getInt': 'integer', 'getLong': 'long', 'getBoolean': 'boolean', 'getString': 'string',
           'getLongArray': 'long[]', 'getParcelableArray': 'parcelable[]', 'get': 'custom',
           'getFloat': 'float', 'getIntArray': 'integer[]', 'getStringArray': 'string[]'}


def args_classes():
    """{ArgsClass: {key: {'type': navType, 'required': bool, 'nullable': bool}}} from each fromBundle."""
    res = {}
    for path in kotlin_files('Args'):
        s = strip_comments(open(path).read())
        if 'NavArgs' not in s:
            continue
        name = os.path.basename(path)[:-3]
        m = re.search(r'fun (?:fromBundle|readFromBundle)\s*\(\s*bundle', s)
        if 'fun readFromBundle' in s:
            m = re.search(r'fun readFromBundle\s*\(', s)
        if not m:
            continue
        end = s.find('fun fromSavedStateHandle', m.end())
        end2 = s.find('fun readFromSavedStateHandle', m.end())
        ends = [e for e in (end, end2) if e > 0]
        b = s[m.start():min(ends) if ends else len(s)]
        out = {}
        for key in dict.fromkeys(re.findall(r'containsKey\(\s*"([^"]+)"', b)):
            g = re.search(r'(?<![\w.])(?:bundle\.)?(get\w*)\(\s*"' + re.escape(key) + '"', b)
            t = GETTERS.get(g.group(1), g.group(1)) if g else '?'
            required = ('Required argument \\"%s\\"' % key) in b
            nonnull = ('Argument \\"%s\\" is marked as non-null' % key) in b
            nullable = not nonnull and t in ('string', 'long[]', 'parcelable[]', 'custom', 'integer[]', 'string[]')
            out[key] = {'type': t, 'required': required, 'nullable': nullable}
        res[name] = {'path': path, 'args': out}
    return res
