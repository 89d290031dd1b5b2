#!/usr/bin/env python3
"""Checks the navigation graphs (src/main/res/xml) against the code's *Directions / *Args classes and ResourceIds.

- every action a Directions class creates is reachable from its source destination (on it or on an enclosing graph),
  its id is in ResourceIds, and it points at a destination (or nested graph) of the same graph whose id is in ResourceIds;
- every Bundle key that action writes is declared on the target, with a matching type;
- every argument an Args class reads is declared on its destination (or nested graph), with matching type,
  required/optional and nullability;
- graph resource ids pinned in values/public_navigation.xml equal those in com.meldatra.sdk.Navigation.
Exit status 1 on any error.  Usage: python3 tools/check_nav_graphs.py
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

import navcode

A = '{http://schemas.android.com/apk/res/android}'
P = '{http://schemas.android.com/apk/res-auto}'
RES = os.path.join(navcode.ROOT, 'src', 'main', 'res')
GRAPHS = ('call_navigation', 'vchat_auth_nav', 'vchat_main_nav')
PUT_TYPES = {'Int': 'integer', 'Long': 'long', 'Boolean': 'boolean', 'String': 'string', 'LongArray': 'long[]',
             'Float': 'float', 'IntArray': 'integer[]', 'StringArray': 'string[]'}
errors, notes = [], []


def ref(v):
    return v.split('/', 1)[1] if v else None


class Node:
    def __init__(self, el, parent, graph_file):
        self.el, self.parent, self.file = el, parent, graph_file
        self.id = ref(el.get(A + 'id'))
        self.kind = el.tag
        self.cls = el.get(A + 'name')
        self.args = {a.get(A + 'name'): a for a in el.findall('argument')}
        self.actions = {ref(a.get(A + 'id')): a for a in el.findall('action')}
        self.children = [Node(c, self, graph_file) for c in el if c.tag in ('fragment', 'dialog', 'navigation', 'activity')]

    def walk(self):
        yield self
        for c in self.children:
            yield from c.walk()

    def find_action(self, aid):
        n = self
        while n is not None:
            if aid in n.actions:
                return n, n.actions[aid]
            n = n.parent
        return None, None


def main():
    ids = navcode.resource_ids()
    roots = {}
    for g in GRAPHS:
        path = os.path.join(RES, 'xml', g + '.xml')
        if not os.path.exists(path):
            errors.append('graph file missing: %s' % path)
            continue
        roots[g] = Node(ET.parse(path).getroot(), None, g)
    nodes = [n for r in roots.values() for n in r.walk()]
    by_id = {}
    for n in nodes:
        by_id.setdefault((n.file, n.id), n)
        if n.id not in ids:
            errors.append('%s: id %s not in ResourceIds' % (n.file, n.id))
        for aid in n.actions:
            if aid not in ids:
                errors.append('%s: action id %s not in ResourceIds' % (n.file, aid))
        if n.kind == 'navigation':
            st = ref(n.el.get(P + 'startDestination'))
            if not any(c.id == st for c in n.children):
                errors.append('%s: startDestination %s of %s is not a child' % (n.file, st, n.id))
    by_class = {}
    for n in nodes:
        if n.cls:
            by_class.setdefault(n.cls.rsplit('.', 1)[-1], []).append(n)
            path = os.path.join(navcode.JAVA, *n.cls.split('.'))
            if not (os.path.exists(path + '.kt') or os.path.exists(path + '.java')) and not class_in_package(n.cls):
                notes.append('class not in tree: %s (%s)' % (n.cls, n.id))
    graph_nodes = {n.id: n for n in nodes if n.kind == 'navigation'}

    def arg_type(argel):
        return argel.get(P + 'argType')

    def type_ok(decl, code):
        if code in ('custom', 'parcelable[]'):
            return decl not in PUT_TYPES.values() and (code == 'custom') != decl.endswith('[]')
        return decl == code

    # Directions
    dirs = navcode.directions()
    holders = {'VchatMainNavDirections': 'vchat_main_nav', 'QuickReplyNavDirections': 'quick_reply_nav'}
    checked = set()
    for dname, d in sorted(dirs.items()):
        simple = dname[:-len('Directions')]
        if dname in holders:
            srcs = [graph_nodes[holders[dname]]] if holders[dname] in graph_nodes else []
        else:
            srcs = by_class.get(simple, [])
        if not srcs:
            errors.append('%s: no destination of class %s in any graph' % (dname, simple))
            continue
        acts = {aid: (keys, None) for aid, keys in d['actions'].items()}
        for holder, fn in d['forwards']:
            for aid, keys in dirs.get(holder, {}).get('actions', {}).items():
                if aid[0].lower() + aid[1:] == fn or re.sub(r'_(\w)', lambda m: m.group(1).upper(), aid) == fn:
                    acts[aid] = (keys, holders.get(holder))
        for src in srcs:
            for aid, (keys, via_graph) in acts.items():
                if via_graph and via_graph not in ancestors(src):
                    continue  # a global action re-exposed for this class's copy in another graph
                checked.add(aid)
                if aid not in ids:
                    errors.append('%s: action %s not in ResourceIds' % (dname, aid))
                owner, act = src.find_action(aid)
                if act is None:
                    errors.append('%s/%s: action %s not reachable from %s' % (src.file, dname, aid, src.id))
                    continue
                tid = ref(act.get(P + 'destination'))
                tgt = by_id.get((src.file, tid))
                if tgt is None or tid not in ids:
                    errors.append('%s: action %s -> %s: no such destination in graph/ResourceIds' % (src.file, aid, tid))
                    continue
                for key, put in keys:
                    a = tgt.args.get(key)
                    if a is None:
                        errors.append('%s: action %s writes "%s", not declared on %s' % (src.file, aid, key, tid))
                    elif put in PUT_TYPES and PUT_TYPES[put] != arg_type(a):
                        errors.append('%s: %s."%s" is %s, written as %s by %s' % (src.file, tid, key, arg_type(a), put, aid))
                    elif put == 'ParcelableArray' and not arg_type(a).endswith('[]'):
                        errors.append('%s: %s."%s" should be an array type' % (src.file, tid, key))
    # Args
    for aname, a in sorted(navcode.args_classes().items()):
        simple = aname[:-len('Args')]
        targets = [graph_nodes['quick_reply_nav']] if aname == 'QuickReplyNavArgs' else by_class.get(simple, [])
        if not targets:
            errors.append('%s: no destination of class %s in any graph' % (aname, simple))
        for t in targets:
            for key, spec in a['args'].items():
                el = t.args.get(key)
                if el is None:
                    errors.append('%s: argument "%s" (%s) not declared on %s' % (t.file, key, aname, t.id))
                    continue
                if not type_ok(arg_type(el), spec['type']):
                    errors.append('%s: %s."%s" argType %s, %s reads %s' % (t.file, t.id, key, arg_type(el), aname, spec['type']))
                has_default = el.get(A + 'defaultValue') is not None
                if spec['required'] == has_default:
                    errors.append('%s: %s."%s" default present=%s, %s required=%s' % (t.file, t.id, key, has_default, aname, spec['required']))
                if spec['nullable'] != (el.get(P + 'nullable') == 'true'):
                    errors.append('%s: %s."%s" nullable mismatch with %s' % (t.file, t.id, key, aname))
    in_graphs = {aid for n in nodes for aid in n.actions}
    for aid in sorted(k for k in ids if k.startswith('action') and k not in in_graphs):
        errors.append('ResourceIds action %s is in no graph' % aid)
    for aid in sorted(in_graphs - checked):
        notes.append('action %s created by no Directions class' % aid)
    # graph resource ids
    nav = open(os.path.join(navcode.JAVA, 'com/meldatra/sdk/Navigation.java')).read()
    pub = open(os.path.join(RES, 'values', 'public_navigation.xml')).read()
    for g in GRAPHS:
        m = re.search(r'\b%s\s*=\s*(\d+)' % g, nav)
        p = re.search(r'name="%s"\s+id="(0x[0-9a-fA-F]+)"' % g, pub)
        if not m or not p or int(m.group(1)) != int(p.group(1), 16):
            errors.append('graph %s: Navigation.java and public_navigation.xml disagree' % g)
    for n in notes:
        print('note:', n)
    for e in errors:
        print('ERROR:', e)
    print('%d graphs, %d destinations, %d actions checked, %d errors' % (
        len(roots), sum(1 for n in nodes if n.kind != 'navigation'), len(checked), len(errors)))
    return 1 if errors else 0


def ancestors(n):
    out = []
    while n is not None:
        out.append(n.id)
        n = n.parent
    return out


def class_in_package(fqn):
    pkg, simple = fqn.rsplit('.', 1)
    d = os.path.join(navcode.JAVA, *pkg.split('.'))
    if not os.path.isdir(d):
        return False
    pat = re.compile(r'\bclass\s+%s\b' % simple)
    return any(pat.search(open(os.path.join(d, f), errors='replace').read())
               for f in os.listdir(d) if f.endswith(('.kt', '.java')))


if __name__ == '__main__':
    sys.exit(main())
